/*
 * Holds one rule's header: id, type, name, notification mode, email and status. It fills five
 * table columns through ITableFiller. Single-letter codes are translated into display words, and
 * the condition-count column queries UCDbConnector each time it is drawn. Rows are loaded with
 * setUCRuleRecord, and setDataToDefault resets a record for a new entry.
 */
package com.lm.unioncatalogue;

import com.lm.common.lmoperator.ITableFiller;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.swt.graphics.Color;

public class UCRuleRecord implements ITableFiller {
	
	/**
	 * -1 marks a rule that has not been loaded from a row; setDataToDefault does not change it.
	 */
	private int ucRuleId = -1;
	private char ucRuleType;
	private String ucRuleName;
	/**
	 * One of the NOTIFY_ letters; this class only stores and resets it and does not display it.
	 */
	private char notify;
	private String email;
	private char status;
	
	public static final int POSITION_UC_RULE_ID = 0;
	public static final int POSITION_UC_RULE_NAME = 1;
	public static final int POSITION_UC_RULE_TYPE = 2;
	public static final int POSITION_NUMBER_OF_CONDITION = 3;
	public static final int POSITION_STATUS = 4;
	
	public static final char TYPE_IMMEDIATE = 'i';
	public static final char TYPE_WAIT_LIST = 'w';
	public static final char TYPE_NOT_SYNC =  'n';
	
	public static final char NOTIFY_SEND_TO_RECORDER = 'y';
	public static final char NOTIFY_NOT_SEND = 'n';
	public static final char NOTIFY_SEND_TO_CONFIG_EMAIL = 's';
	public static final char NOTIFY_SEND_TO_BOTH = 'b';

	public static final char STATUS_ACTIVE = 'a';	
	public static final char STATUS_INACTIVE = 'i';
	
	public int getUcRuleId() {
		return ucRuleId;
	}

	public void setUcRuleId(int ucRuleId) {
		this.ucRuleId = ucRuleId;
	}

	public char getUcRuleType() {
		return ucRuleType;
	}

	public void setUcRuleType(char ucRuleType) {
		this.ucRuleType = ucRuleType;
	}

	public String getUCRuleName() {
		return ucRuleName;
	}

	public void setUCRuleName(String ruleName) {
		this.ucRuleName = ruleName;
	}

	public char getNotify() {
		return notify;
	}

	public void setNotify(char notify) {
		this.notify = notify;
	}
	
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public char getStatus() {
		return status;
	}

	public void setStatus(char status) {
		this.status = status;
	}
	
	/* Implementation of ItableFiller class starts here */
	@Override
	public void setChecked(boolean isChecked) {
		/* Not used */
	}
	
	@Override
	public String getValue(int column) {
		
		switch (column) {
		case POSITION_UC_RULE_ID:
			// Shown even when it is the unsaved -1 id.
			return String.valueOf(this.getUcRuleId());

		case POSITION_UC_RULE_NAME:
			if (this.getUCRuleName() == null)	return "--empty--";
			
			return this.getUCRuleName();

		case POSITION_UC_RULE_TYPE:
			// Any letter other than the three TYPE_ constants, including an unset field, falls
			// through to "Invalid Type".
			if (this.getUcRuleType() == TYPE_IMMEDIATE)	return "Immediate";
			if (this.getUcRuleType() == TYPE_WAIT_LIST)		return "Wait List";
			if (this.getUcRuleType() == TYPE_NOT_SYNC)		return "Not Sync";

			return "Invalid Type";

		case POSITION_NUMBER_OF_CONDITION:
			// Calls the database for every cell render of this column; see getConditionCount.
			return this.getConditionCount();

		case POSITION_STATUS:
			// Same pattern as the type column: only 'a' and 'i' map to words.
			if (this.getStatus() == STATUS_ACTIVE)	return "Active";
			if (this.getStatus() == STATUS_INACTIVE)	return "Inactive";

			return "Invalid Status";		
		}
		// Reached only for a column outside 0 to 4.
		return "";
	}

	@Override
	public int getMaxColumn() {
		return 5;
	}

	@Override
	public boolean isChecked() {
		return false;
	}

	@Override
	public Color getBackground(int row) {
		return null;
	}

	@Override
	public Color[] getBackgrounds() {
		return null;
	}
	
	/* Common functions for UCRuleRecord starts here */	
	public void setUCRuleRecord(ResultSet rs) throws SQLException {
		this.setUcRuleId(rs.getInt("UCRULEID"));
		// charAt(0) keeps only the first letter and needs a non-null, non-empty string. A NULL or
		// empty UCRULE_TYPE, NOTIFY or STATUS column throws a NullPointerException or
		// StringIndexOutOfBoundsException.
		this.setUcRuleType(rs.getString("UCRULE_TYPE").charAt(0));
		this.setUCRuleName(rs.getString("RULENAME"));
		this.setNotify(rs.getString("NOTIFY").charAt(0));
		this.setEmail(rs.getString("EMAIL"));
		this.setStatus(rs.getString("STATUS").charAt(0));	
	}
	
	/**
	 * Resets everything except the id to the values for a new rule: not synced, no name, inactive,
	 * no notification and no email.
	 */
	public void setDataToDefault() {
		setUcRuleType(TYPE_NOT_SYNC);
		setUCRuleName(null);
		setStatus(STATUS_INACTIVE);
		setNotify(NOTIFY_NOT_SEND);
		setEmail(null);
	}
	
	private String getConditionCount() {
		int condCount = 0;		
		
		// A null name stands for an unset rule, so the count stays 0 without a query. For example,
		// right after setDataToDefault the column shows "0".
		if (this.getUCRuleName() != null)	condCount = UCDbConnector.getUCRuleAssignRecordCount(this.getUcRuleId());
		
		return Integer.toString(condCount);
	}
	
}
