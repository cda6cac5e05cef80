/*
 * Holds the filter settings for a pending-notice run: a notice type, a location id, patron-class
 * and item-class ids, and a date range. The generate flag is fixed at construction. The TYPE_
 * constants list the notice kinds as single characters.
 */
package com.lm.management.admin.pendingnotice;

import java.util.Date;

public class PendingNoticeOption {

	/**
	 * These are chars, while the type field is a String, so callers must convert, for example with
	 * String.valueOf.
	 */
	public final static char TYPE_NEARDUE = 'n', TYPE_1OVERDUE = '1',
			TYPE_2OVERDUE = '2', TYPE_3OVERDUE = '3', TYPE_4OVERDUE = '4',
			TYPE_5OVERDUE = '5', TYPE_6OVERDUE = '6', TYPE_PICKUP = 'p', TYPE_PICK_CANCEL = 'c',
			TYPE_RECALL = 'r', TYPE_FINE_UNPAID = 'f',
			TYPE_FINE_OVERDUE = 'd', TYPE_FINE_MANUAL = 'm',
			TYPE_FINE_PHOTO = 'y', TYPE_FINE_LOSS = 'l',
			TYPE_FINE_RESERVE = 'v', TYPE_FINE_OTHER = 'o';

	private String type;
	private String locid;
	private int ptnclassid;
	private int itemclassid;
	private Date fromDate;
	private Date toDate;
	/**
	 * There is no setter, so this flag can only be chosen through the constructor.
	 */
	private boolean generate;

	/**
	 * Both class ids start at -1 rather than the int default 0, so "not set" can be told apart
	 * from id 0; type, locid and the dates stay null.
	 */
	public PendingNoticeOption(boolean generate) {
		this.generate = generate;
		ptnclassid = -1;
		itemclassid = -1;
	}

	/**
	 * Calling toString on the field throws NullPointerException if setType has not been called
	 * yet.
	 */
	public String getType() {
		return type.toString();
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLocid() {
		return locid;
	}

	public void setLocid(String locid) {
		this.locid = locid;
	}

	/**
	 * This delegates to Object.toString, giving the class name and hash code, not the option
	 * values.
	 */
	public String toString() {
		return super.toString();
	}

	public boolean isGenerate() {
		return generate;
	}

	public int getPtnclassid() {
		return ptnclassid;
	}

	public void setPtnclassid(int ptnclassid) {
		this.ptnclassid = ptnclassid;
	}

	public int getItemclassid() {
		return itemclassid;
	}

	public void setItemclassid(int itemclassid) {
		this.itemclassid = itemclassid;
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
}
