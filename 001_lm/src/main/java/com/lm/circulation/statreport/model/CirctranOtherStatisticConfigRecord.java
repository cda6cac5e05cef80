package com.lm.circulation.statreport.model;

import java.util.ArrayList;
import java.util.Date;

/**
 * The Class CirctranOtherStatisticConfigRecord.
 * Configuration record for other circulation transaction statistics.
 */
public class CirctranOtherStatisticConfigRecord {
	
	/**
	 * This has no statistic type, branch grouping or TRANSACTION_ constants, and uses one
	 * specificField in place of separate row and column fields.
	 */
	private String activityCodes;
	private ArrayList<String> branches = new ArrayList<String>();
	private char transactionType;
	private char groupByDate;
	private String specificField;
	/**
	 * specificField and both dates start null until set.
	 */
	private Date fromDate, toDate;
	
	// group by constants
	public static final char GROUPBY_NONE = ' ';
	/**
	 * These use the same letters as the matching constants in CircStatisticConfigRecord, so values
	 * from either class compare equal.
	 */
	public static final char GROUPBY_ITEM = 'i';
	// date time group by constants
	public static final char DATE_TYPE_HOUR = 'h';
	public static final char DATE_TYPE_DAY = 'd';
	public static final char DATE_TYPE_MONTH = 'm';
	public static final char DATE_TYPE_YEAR = 'y';
	public static final char DATE_TYPE_NONE = ' ';
	
	/**
	 * Instantiates a new circtran other statistic config record.
	 */
	public CirctranOtherStatisticConfigRecord()
	{
		// activityCodes starts empty, not null. transactionType and groupByDate start as ' ', the
		// value of DATE_TYPE_NONE and GROUPBY_NONE.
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
		// The given reference is kept, and a null here makes getBranches return null.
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
	 * Gets the specific field.
	 * 
	 * @return the specific field
	 */
	public String getSpecificField() {
		return specificField;
	}
	
	/**
	 * Sets the specific field.
	 * 
	 * @param specificField
	 *            the new specific field
	 */
	public void setSpecificField(String specificField) {
		this.specificField = specificField;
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
	
}
