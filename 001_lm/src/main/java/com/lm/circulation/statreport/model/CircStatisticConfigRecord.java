package com.lm.circulation.statreport.model;

import java.util.ArrayList;
import java.util.Date;

/**
 * The Class CircStatisticConfigRecord.
 * Configuration record for building a circulation statistics report.
 * 
 */
public class CircStatisticConfigRecord {
	
	private String activityCodes;
	private ArrayList<String> branches = new ArrayList<String>();
	private char transactionType;
	private char groupByDate;
	private String rowField;
	private String columnField;
	/**
	 * The dates, rowField and columnField start null until set.
	 */
	private Date fromDate, toDate;

	/**
	 * This is set only by the constructor, as there is no setter.
	 */
	private char statisticType;
	private boolean groupByBranch;
	
	/**
	 * Code letters repeat across groups ('i', 'c', 'a' and ' ' each appear more than once), so a
	 * value means something only against the constants of its own field.
	 */
	public static final char TRANSACTION_COMPLETE = 'c';
	public static final char TRANSACTION_INCOMPLETE = 'i';
	public static final char TRANSACTION_ALL = 'a';
	
	public static final char GROUPBY_NONE = ' ';
	public static final char GROUPBY_ITEM = 'i';
	public static final char GROUPBY_PATRON = 'p';
	
	public static final char DATE_TYPE_HOUR = 'h';
	public static final char DATE_TYPE_DAY = 'd';
	public static final char DATE_TYPE_MONTH = 'm';
	public static final char DATE_TYPE_YEAR = 'y';
	public static final char DATE_TYPE_NONE = ' ';
	
	public static final char TYPE_ACTIVITY = 'a';
	public static final char TYPE_CROSS = 'c';
	
	public static final char GROUPBY_TYPE_DATETIME = 't';
	public static final char GROUPBY_TYPE_FIELD = 'f';
	public static final char GROUPBY_TYPE_CALLNUM = 'c';
	
	/**
	 * Instantiates a new circ statistic config record.
	 * 
	 * @param statisticType
	 *            the statistic type
	 */
	public CircStatisticConfigRecord(char statisticType)
	{
		// Defaults are no branch grouping, empty activity codes (not null) and ' ' for transaction
		// type and date grouping. ' ' equals DATE_TYPE_NONE but none of the TRANSACTION_ codes.
		this.statisticType = statisticType;
		this.groupByBranch = false;
		this.activityCodes = "";
		this.transactionType = ' ';
		this.groupByDate = ' ';
	}
	
	/**
	 * Gets the activity codes.
	 * 
	 * @return the activity codes
	 */
	public String getActivityCodes() {
		return activityCodes;
	}
	
	/**
	 * Sets the activity codes.
	 * 
	 * @param activityCodes
	 *            the new activity codes
	 */
	public void setActivityCodes(String activityCodes) {
		this.activityCodes = activityCodes;
	}
	
	/**
	 * Gets the branches.
	 * 
	 * @return the branches
	 */
	public ArrayList<String> getBranches() {
		// This returns the held list itself, so changes by the caller alter this record.
		return branches;
	}
	
	/**
	 * Sets the branches.
	 * 
	 * @param branches
	 *            the new branches
	 */
	public void setBranches(ArrayList<String> branches) {
		// The given list is kept as is, and a null here makes getBranches return null.
		this.branches = branches;
	}
	
	/**
	 * Gets the transaction type.
	 * 
	 * @return the transaction type
	 */
	public char getTransactionType() {
		return transactionType;
	}
	
	/**
	 * Sets the transaction type.
	 * 
	 * @param transactionType
	 *            the new transaction type
	 */
	public void setTransactionType(char transactionType) {
		this.transactionType = transactionType;
	}
	
	/**
	 * Gets the group by date.
	 * 
	 * @return the group by date
	 */
	public char getGroupByDate() {
		return groupByDate;
	}
	
	/**
	 * Sets the group by date.
	 * 
	 * @param groupByDate
	 *            the new group by date
	 */
	public void setGroupByDate(char groupByDate) {
		this.groupByDate = groupByDate;
	}
	
	/**
	 * Gets the row field.
	 * 
	 * @return the row field
	 */
	public String getRowField() {
		return rowField;
	}
	
	/**
	 * Sets the row field.
	 * 
	 * @param rowField
	 *            the new row field
	 */
	public void setRowField(String rowField) {
		this.rowField = rowField;
	}
	
	/**
	 * Gets the column field.
	 * 
	 * @return the column field
	 */
	public String getColumnField() {
		return columnField;
	}
	
	/**
	 * Sets the column field.
	 * 
	 * @param columnField
	 *            the new column field
	 */
	public void setColumnField(String columnField) {
		this.columnField = columnField;
	}
	
	/**
	 * Gets the from date.
	 * 
	 * @return the from date
	 */
	public Date getFromDate() {
		return fromDate;
	}
	
	/**
	 * Sets the from date.
	 * 
	 * @param fromDate
	 *            the new from date
	 */
	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}
	
	/**
	 * Gets the to date.
	 * 
	 * @return the to date
	 */
	public Date getToDate() {
		return toDate;
	}
	
	/**
	 * Sets the to date.
	 * 
	 * @param toDate
	 *            the new to date
	 */
	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}

	/**
	 * Gets the statistic type.
	 * 
	 * @return the statistic type
	 */
	public char getStatisticType() {
		return statisticType;
	}

	/**
	 * Checks if is group by branch.
	 * 
	 * @return true, if is group by branch
	 */
	public boolean isGroupByBranch() {
		return groupByBranch;
	}

	/**
	 * Sets the group by branch.
	 * 
	 * @param groupByBranch
	 *            the new group by branch
	 */
	public void setGroupByBranch(boolean groupByBranch) {
		this.groupByBranch = groupByBranch;
	}
}
