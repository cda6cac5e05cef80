/*
 * Holds the settings for one statistics run: activity codes, branch list, date range, transaction
 * and date-grouping codes, an optional specific field, and whether to split by branch. Callers
 * fill it through the setters and read it back; there are no checks or derived values.
 */
package com.lm.circulation.statreport.model;

import java.util.ArrayList;
import java.util.Date;

/**
 * The Class CirctranStatisticConfigRecord.
 * Configuration record to run fetching information from the database for activity and fine report.
 */
public class CirctranStatisticConfigRecord {

	private String activityCodes;
	private ArrayList<String> branches = new ArrayList<String>();
	private char transactionType;
	private char groupByDate;
	private String specificField;
	private Date fromDate, toDate;

	/**
	 * Set only by the constructor. With no setter, a record made for one statistic type cannot be
	 * switched to another.
	 */
	private char statisticType;
	private boolean groupByBranch;
	
	/**
	 * Codes are single chars that repeat across groups ('i' is both TRANSACTION_INCOMPLETE and
	 * GROUPBY_ITEM), so compare a field only with the constants of its own group.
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
	public static final char TYPE_FINE = 'f';

	/**
	 * Starts with empty activity codes, an empty branch list and no branch split. The transaction
	 * and date-grouping codes start as blanks; the blank date code equals DATE_TYPE_NONE. Dates
	 * and the specific field stay null until set.
	 */
	public CirctranStatisticConfigRecord(char statisticType)
	{
		this.statisticType = statisticType;
		this.groupByBranch = false;
		this.activityCodes = "";
		this.transactionType = ' ';
		this.groupByDate = ' ';
	}
	
	public String getActivityCodes() {
		return activityCodes;
	}
	
	public void setActivityCodes(String activityCodes) {
		this.activityCodes = activityCodes;
	}
	
	/**
	 * Returns the stored list itself, so adding to it changes this record.
	 */
	public ArrayList<String> getBranches() {
		return branches;
	}
	
	public void setBranches(ArrayList<String> branches) {
		this.branches = branches;
	}
	
	public char getTransactionType() {
		return transactionType;
	}
	
	public void setTransactionType(char transactionType) {
		this.transactionType = transactionType;
	}
	
	public char getGroupByDate() {
		return groupByDate;
	}
	
	public void setGroupByDate(char groupByDate) {
		this.groupByDate = groupByDate;
	}
	
	public String getSpecificField() {
		return specificField;
	}
	
	public void setSpecificField(String specificField) {
		this.specificField = specificField;
	}
	
	public Date getFromDate() {
		return fromDate;
	}
	
	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}
	
	public Date getToDate() {
		return toDate;
	}
	
	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}

	public char getStatisticType() {
		return statisticType;
	}

	public boolean isGroupByBranch() {
		return groupByBranch;
	}

	public void setGroupByBranch(boolean groupByBranch) {
		this.groupByBranch = groupByBranch;
	}
	
	
}
