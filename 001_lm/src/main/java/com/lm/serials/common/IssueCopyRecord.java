/*
 * Holds one copy of a serial issue: its links to the issue, bound issue, order and item, its show
 * and received dates, its receiver, condition, status, piece count, note and claimSent value.
 * Status is a single char drawn from the STATUS_ constants, and getStatusDisplay maps each one to
 * an English label. Both Date setters copy the time into a Date the record owns, so a record made
 * by set or clone can have its dates changed without affecting the source.
 */
package com.lm.serials.common;

import java.util.Date;

public class IssueCopyRecord
{
	/**
	 * Values stored in status; for example, STATUS_LATE_NO_CLAIM 'p' is displayed as "Late(NC)".
	 */
	public static final char STATUS_EXPECTED = 'e';
	public static final char STATUS_ARRIVED = 'a';
	public static final char STATUS_CLAIM = 'c';
	public static final char STATUS_BOUND = 'b';
	public static final char STATUS_SENT_TO_BINDERY = 's';
	public static final char STATUS_LATE = 'l';
	public static final char STATUS_LATE_NO_CLAIM = 'p';

	private int issuecopyid;
	private int issueid; // primary key <issues>
	private int copy_num; // 1st copy, 2nd copy
	private int bndissueid;
	private int orderid;
	private int itemid;
	private Date showdate;
	private Date received;
	private int received_by;
	private int condition;
	private char status;
	private int num_piece;
	private String note;
	private int claimSent;
	
	/**
	 * The link ids, condition and received_by start at -1, and showdate starts at the current
	 * time. issuecopyid, issueid, copy_num and num_piece keep the Java default of 0, and status
	 * keeps the zero char, for which getStatusDisplay returns null.
	 */
	public IssueCopyRecord()
	{
		itemid = -1;
		condition = -1;
		bndissueid = -1;
		orderid = -1;

		showdate = new Date();
		received = null;
		received_by = -1;
		note = "";
		claimSent = 0;
	}
	
	public int getIssueid()
	{
		return issueid;
	}

	public void setIssueid(int issueid) 
	{
		this.issueid = issueid;
	}

	public int getCopy_num()
	{
		return copy_num;
	}

	public void setCopy_num(int copy_num)
	{
		this.copy_num = copy_num;
	}

	public int getBndissueid()
	{
		return bndissueid;
	}
	public void setBndissueid(int bndissueid)
	{
		this.bndissueid = bndissueid;
	}

	public int getOrderid() 
	{
		return orderid;
	}
	public void setOrderid(int orderid) 
	{
		this.orderid = orderid;
	}

	public int getItemid() 
	{
		return itemid;
	}
	public void setItemid(int itemid)
	{
		this.itemid = itemid;
	}

	public Date getReceived() 
	{
		return received;
	}
	/**
	 * Null clears the date. Otherwise the time is copied into this record's own Date, which is
	 * created if needed, so later changes to the caller's Date do not reach this record;
	 * getReceived still returns that internal Date itself.
	 */
	public void setReceived(Date date)
	{
		if(date == null)
		{
			received = null;
		}
		else
		{
			if(received == null)
			{
				received = new Date();
			}
			received.setTime(date.getTime());
		}
	}

	public int getRecieved_by()
	{
		return received_by;
	}
	public void setRecieved_by(int recieved_by) 
	{
		this.received_by = recieved_by;
	}

	public int getCondition() 
	{
		return condition;
	}
	public void setCondition(int condition) 
	{
		this.condition = condition;
	}

	public int getNum_piece() 
	{
		return num_piece;
	}
	public void setNum_piece(int num_piece)
	{
		this.num_piece = num_piece;
	}


	public String getNote() 
	{
		return note;
	}
	public void setNote(String note) 
	{
		this.note = note;
	}
	
	public int getIssuecopyid()
	{
		return issuecopyid;
	}
	public void setIssuecopyid(int issuecopyid) 
	{
		this.issuecopyid = issuecopyid;
	}

	public Date getShowdate() 
	{
		return showdate;
	}
	/**
	 * Follows the same copy-by-value rule as setReceived; after a null, showdate stays null until
	 * a non-null date is set.
	 */
	public void setShowdate(Date date) 
	{
		if(date == null)
		{
			showdate = null;
		}
		else
		{
			if(showdate == null)
			{
				showdate = new Date();
			}
			showdate.setTime(date.getTime());
		}
	}

	public char getStatus() 
	{
		return status;
	}
	public void setStatus(char status) 
	{
		this.status = status;
	}

	/**
	 * Copies all fourteen fields through the setters, so both dates are copied by value instead of
	 * shared.
	 */
	public void set(IssueCopyRecord issueCopyRecord)
	{
		setIssuecopyid(issueCopyRecord.issuecopyid);
		setIssueid(issueCopyRecord.issueid);
		setCopy_num(issueCopyRecord.copy_num);
		setBndissueid(issueCopyRecord.bndissueid);
		setOrderid(issueCopyRecord.orderid);
		setItemid(issueCopyRecord.itemid);
		setShowdate(issueCopyRecord.showdate);
		setReceived(issueCopyRecord.received);
		setRecieved_by(issueCopyRecord.received_by);
		setCondition(issueCopyRecord.condition);
		setStatus(issueCopyRecord.status);
		setNum_piece(issueCopyRecord.num_piece);
		setNote(issueCopyRecord.note);
		setClaimSent(issueCopyRecord.claimSent);
	}

	public String getStatusDisplay()
	{
		switch(status)
		{
		case STATUS_ARRIVED:
			return "Arrived";
		case STATUS_BOUND:
			return "Bound";
		case STATUS_CLAIM:
			return "Claimed";
		case STATUS_EXPECTED:
			return "Expected";
		case STATUS_LATE:
			return "Late";
		case STATUS_LATE_NO_CLAIM:
			return "Late(NC)";
		case STATUS_SENT_TO_BINDERY:
			return "To Bind";
		default:
			return null;
		}
	}

	/**
	 * Uses the same mapping as the instance method for a status char that is not held in a record;
	 * an unknown char returns null, so callers that show the label must handle that case.
	 */
	public static String getStatusDisplay(char status)
	{
		switch(status)
		{
		case STATUS_ARRIVED:
			return "Arrived";
		case STATUS_BOUND:
			return "Bound";
		case STATUS_CLAIM:
			return "Claimed";
		case STATUS_EXPECTED:
			return "Expected";
		case STATUS_LATE:
			return "Late";
		case STATUS_LATE_NO_CLAIM:
			return "Late(NC)";
		case STATUS_SENT_TO_BINDERY:
			return "To Bind";
		default:
			return null;
		}
	}
	public IssueCopyRecord clone()
	{
		IssueCopyRecord issueCopyRecord = new IssueCopyRecord();
		issueCopyRecord.set(this);
		return issueCopyRecord;
	}

	/**
	 * Leaves out claimSent.
	 */
	@Override
	public String toString() {
		return "IssueCopyRecord [issuecopyid=" + issuecopyid + ", issueid="
				+ issueid + ", copy_num=" + copy_num + ", bndissueid="
				+ bndissueid + ", orderid=" + orderid + ", itemid=" + itemid
				+ ", showdate=" + showdate + ", received=" + received
				+ ", received_by=" + received_by + ", condition=" + condition
				+ ", status=" + status + ", num_piece=" + num_piece
				+ ", note=" + note + "]";
	}

	/**
	 * Compares eleven fields and skips issuecopyid, issueid and claimSent, so records of different
	 * issues whose other data matches compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj instanceof IssueCopyRecord) {
			IssueCopyRecord out = (IssueCopyRecord) obj;
			if (this.bndissueid != out.bndissueid) {
				return false;
			}

			if (this.condition != out.condition) {
				return false;
			}
			if (this.copy_num != out.copy_num) {
				return false;
			}

			if (this.itemid != out.itemid) {
				return false;
			}

			if (!this.note.equals(out.note)) {
				return false;
			}
			if (this.num_piece != out.num_piece) {
				return false;
			}
			if (this.orderid != out.orderid) {
				return false;
			}

			// Together with the next check, this treats two null received dates as equal without
			// calling equals on null; showdate gets the same treatment below in a single
			// expression.
			if (this.received == null && out.received != null) {
				return false;
			}

			if (this.received != null && !this.received.equals(out.received)) {
				return false;
			}

			if (this.received_by != out.received_by) {
				return false;
			}

			if (this.showdate == null ? out.showdate != null : !this.showdate.equals(out.showdate)) {
				return false;
			}

			if (this.status != out.status) {
				return false;
			}
			return true;
		}
		return false;
	}

	public int getClaimSent() {
		return claimSent;
	}

	public void setClaimSent(int claimSent) {
		this.claimSent = claimSent;
	}
	
	
}
