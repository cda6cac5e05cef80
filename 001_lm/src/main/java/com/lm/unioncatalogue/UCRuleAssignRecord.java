/*
 * Describes one condition row of a rule: the rule id, the condition's position in that rule, a
 * field id and a code. It fills a table through ITableFiller and is loaded from a ResultSet row.
 * The field id is shown as a field name, looked up in the record-field list fetched when the
 * object is created.
 */
package com.lm.unioncatalogue;

import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.recordmetadata.RecFieldRecord;
import com.lm.common.recordmetadata.SearchRecField;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.swt.graphics.Color;

public class UCRuleAssignRecord implements ITableFiller {
	
	private int ucRuleId;
	/**
	 * Condition position within the rule; the one-argument constructor leaves it at 0.
	 */
	private int condOrder;
	private int fieldId;
	private String code;
	
	public static final int POSITION_FIELD_ID = 0;
	public static final int POSITION_CODE = 1;
	
	private SearchRecField recfield = SearchRecField.getInstance();
	/**
	 * Runs before either constructor body, so each new instance fetches this array once. getValue
	 * then searches it to turn a field id into a display name.
	 */
	private RecFieldRecord[] recFieldRecods = recfield.getRecFieldRecordsForFixedField('b');
	
	public UCRuleAssignRecord(int ucRuleId) {
		this.ucRuleId = ucRuleId;
	}
	
	public UCRuleAssignRecord(int ucRuleId, int condOrder) {
		this.ucRuleId = ucRuleId;
		this.condOrder = condOrder;
	}

	public int getUcRuleId() {
		return ucRuleId;
	}

	public void setUcRuleId(int ucRuleId) {
		this.ucRuleId = ucRuleId;
	}

	public int getCondOrder() {
		return condOrder;
	}

	public void setCondOrder(int condOrder) {
		this.condOrder = condOrder;
	}
	
	public int getFieldId() {
		return fieldId;
	}

	public void setFieldId(int fieldId) {
		this.fieldId = fieldId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		// Trims surrounding spaces so padded database values such as "ab  " are stored as "ab",
		// while null passes through unchanged.
		this.code = code == null ? null : code.trim();
	}
	
	/* Implementation of ItableFiller class starts here */
	@Override
	public String getValue(int column) {
		
		switch (column) {
		case POSITION_FIELD_ID:
			// A field id of 0 means no field is set; it is shown as the placeholder and the lookup
			// is skipped.
			if (getFieldId() == 0)								return "--empty--";
			
			// Linear scan that returns the first entry with a matching id. For example, if fieldId
			// is 5 and entry 2 has id 5, that entry's name is returned; if no entry matches, the
			// placeholder is shown.
			for (int i = 0; i < recFieldRecods.length; i++) {
				if (getFieldId() == recFieldRecods[i].getFieldId())			return recFieldRecods[i].getRFName();
			}
			return "--empty--";

		case POSITION_CODE:
			if (getCode() == null)								return "--empty--";
			
			return getCode();
	
		}
		// A column index with no case, such as 2 out of the reported 3, displays as an empty
		// string.
		return "";
	}

	@Override
	public int getMaxColumn() {
		return 3;
	}

	@Override
	public boolean isChecked() {
		return false;
	}

	@Override
	public void setChecked(boolean isChecked) {
		// not used
	}

	@Override
	public Color getBackground(int row) {
		return null;
	}

	@Override
	public Color[] getBackgrounds() {
		return null;
	}
	
	/* Common functions for UCRuleAssignRecord starts here */		
	public void setUCRuleAssignRecord(ResultSet rs) throws SQLException {
		// Reads each column by name, so the query must return UCRULEID, CONDORDER, FIELDID and
		// CODE. A SQL NULL in an int column comes back from getInt as 0, and for FIELDID that then
		// shows as "--empty--".
		this.setUcRuleId(rs.getInt("UCRULEID"));
		this.setCondOrder(rs.getInt("CONDORDER"));
		this.setFieldId(rs.getInt("FIELDID"));
		this.setCode(rs.getString("CODE"));
	}
  
}
