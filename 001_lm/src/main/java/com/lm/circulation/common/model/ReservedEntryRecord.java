package com.lm.circulation.common.model;

import java.sql.Timestamp;

/**
 * A reservation entry whose status is one of the single-character codes below. The ids start at -1
 * so that a new record reads as empty through isEmpty.
 */
public class ReservedEntryRecord {

	/**
	 * These codes are what rentry_status holds. ClearReserveShelfRecord turns each one into
	 * display text, so a new code here also needs a branch there or it shows as blank.
	 */
	public static final char STATUS_OUT_OF_LIB = 'o';
	public static final char STATUS_IN_LIB_SHELF = 'l';
	public static final char STATUS_ON_ORDER = 'r';
	public static final char STATUS_AT_RESERVE_SHELF = 's';
	public static final char STATUS_TO_RESERVE_SHEFT = 't';
	public static final char STATUS_QEMPTY_AT_RESERVE_SHELF = 'e';
	public static final char STATUS_QEMPTY_TO_ANOTHER_BRANCH = 'q';
	public static final char STATUS_REMOVED = 'c';

	/**
	 * -1 means unset. isEmpty depends on rentryid, bibid and itemid all keeping this value until
	 * they are assigned.
	 */
	private int rentryid = -1;
	private int bibid = -1;
	private int itemid = -1;
	private String itembranchid;
	private String pickupbranchid;
	private char rentry_status;
	private Timestamp cutoff_date;
	private int num_queue;
	private int current_qorder;

	/**
	 * @return the rentryid
	 */
	public int getRentryid() {
		return rentryid;
	}

	/**
	 * @param rentryid
	 *            the rentryid to set
	 */
	public void setRentryid(int rentryid) {
		this.rentryid = rentryid;
	}

	/**
	 * @return the bibid
	 */
	public int getBibid() {
		return bibid;
	}

	/**
	 * @param bibid
	 *            the bibid to set
	 */
	public void setBibid(int bibid) {
		this.bibid = bibid;
	}

	/**
	 * @return the itemid
	 */
	public int getItemid() {
		return itemid;
	}

	/**
	 * @param itemid
	 *            the itemid to set
	 */
	public void setItemid(int itemid) {
		this.itemid = itemid;
	}

	/**
	 * @return the itembranchid
	 */
	public String getItembranchid() {
		return itembranchid;
	}

	/**
	 * @param itembranchid
	 *            the itembranchid to set
	 */
	public void setItembranchid(String itembranchid) {
		this.itembranchid = itembranchid;
	}

	/**
	 * @return the pickupbranchid
	 */
	public String getPickupbranchid() {
		return pickupbranchid;
	}

	/**
	 * @param pickupbranchid
	 *            the pickupbranchid to set
	 */
	public void setPickupbranchid(String pickupbranchid) {
		this.pickupbranchid = pickupbranchid;
	}

	/**
	 * @return the rentry_status
	 */
	public char getRentry_status() {
		return rentry_status;
	}

	/**
	 * @param rentry_status
	 *            the rentry_status to set
	 */
	public void setRentry_status(char rentry_status) {
		this.rentry_status = rentry_status;
	}

	/**
	 * @return the cutoff_date
	 */
	public Timestamp getCutoff_date() {
		return cutoff_date;
	}

	/**
	 * @param cutoff_date
	 *            the cutoff_date to set
	 */
	public void setCutoff_date(Timestamp cutoff_date) {
		this.cutoff_date = cutoff_date;
	}

	/**
	 * @return the num_queue
	 */
	public int getNum_queue() {
		return num_queue;
	}

	/**
	 * @param num_queue
	 *            the num_queue to set
	 */
	public void setNum_queue(int num_queue) {
		this.num_queue = num_queue;
	}

	/**
	 * @return the current_qorder
	 */
	public int getCurrent_qorder() {
		return current_qorder;
	}

	/**
	 * @param current_qorder
	 *            the current_qorder to set
	 */
	public void setCurrent_qorder(int current_qorder) {
		this.current_qorder = current_qorder;
	}

	@Override
	public String toString() {
		return "ReservedEntryRecord [rentryid=" + rentryid + ", bibid=" + bibid + ", itemid=" + itemid +
				", itembranchid=" + itembranchid + ", pickupbranchid=" + pickupbranchid +
				", rentry_status=" + rentry_status + ", cutoff_date=" + cutoff_date + ", num_queue=" + num_queue +
				", current_qorder=" + current_qorder + "]";
	}

	/**
	 * Copies every field from rentry, which must not be null. The Timestamp and String references
	 * are shared rather than duplicated, so changing the cutoff_date object through one record is
	 * seen by the other.
	 */
	public void set(ReservedEntryRecord rentry) {
		this.rentryid = rentry.rentryid;
		this.bibid = rentry.bibid;
		this.itemid = rentry.itemid;
		this.itembranchid = rentry.itembranchid;
		this.pickupbranchid = rentry.pickupbranchid;
		this.rentry_status = rentry.rentry_status;
		this.cutoff_date = rentry.cutoff_date;
		this.num_queue = rentry.num_queue;
		this.current_qorder = rentry.current_qorder;
	}
	
	@Override
	public Object clone() {
		ReservedEntryRecord record = new ReservedEntryRecord();
		record.set(this);
		return record;
	}

	/**
	 * True only while all three ids are still -1. Setting any one of them makes the record
	 * non-empty, even if the other fields were never filled.
	 */
	public boolean isEmpty() {
		if (rentryid == -1 && bibid == -1 && itemid == -1) {
			return true;
		}
		return false;
	}

}
