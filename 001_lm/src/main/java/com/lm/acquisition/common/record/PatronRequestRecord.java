/*
 * Holds one patron request: request id, patron id, staff id, request date, notify and reservation
 * flags, and branch. The no-argument constructor starts both flags at 'n'; the full constructor
 * and setPatronRequest take every field from arguments or from another record. The flags are plain
 * chars, so the setters also accept values other than the 'y' and 'n' constants.
 */
package com.lm.acquisition.common.record;

import java.util.Date;

public class PatronRequestRecord {

	/**
	 * Both constant pairs use the same 'y' and 'n' characters.
	 */
	public static final char NOTIFY_YES = 'y';
	public static final char NOTIFY_NO = 'n';
	public static final char RESERVATION_YES = 'y';
	public static final char RESERVATION_NO = 'n';

	protected int reqId;
	protected int ptnId;
	protected int staffId;
	protected Date requestDate;
	protected char notifyStatus;
	protected char reservation;
	protected String branchId;
	
	/**
	 * Only the two flags are set here; the ids stay 0, and requestDate and branchId stay null.
	 */
	public PatronRequestRecord() {
		super();
		notifyStatus = NOTIFY_NO;
		reservation = RESERVATION_NO;
	}
	
	public PatronRequestRecord(int reqId, int ptnId, int staffId,
			Date requestDate, char notifyStatus, char reservation,
			String branchId) {
		super();
		this.reqId = reqId;
		this.ptnId = ptnId;
		this.staffId = staffId;
		this.requestDate = requestDate;
		this.notifyStatus = notifyStatus;
		this.reservation = reservation;
		this.branchId = branchId;
	}

	/**
	 * Copies all seven fields through the source's getters; requestDate is shared by reference,
	 * and a null argument throws NullPointerException.
	 */
	public void setPatronRequest(PatronRequestRecord ptnPatronRecord) {
		this.reqId = ptnPatronRecord.getReqId();
		this.ptnId = ptnPatronRecord.getPtnId();
		this.staffId = ptnPatronRecord.getStaffId();
		this.requestDate = ptnPatronRecord.getRequestDate();
		this.notifyStatus = ptnPatronRecord.getNotifyStatus();
		this.reservation = ptnPatronRecord.getReservation();
		this.branchId = ptnPatronRecord.getBranchId();
	}

	public int getReqId() {
		return reqId;
	}

	public int getPtnId() {
		return ptnId;
	}

	public int getStaffId() {
		return staffId;
	}

	public Date getRequestDate() {
		return requestDate;
	}

	public char getNotifyStatus() {
		return notifyStatus;
	}

	public char getReservation() {
		return reservation;
	}

	public String getBranchId() {
		return branchId;
	}

	/**
	 * @param reqId the reqId to set
	 */
	public void setReqId(final int reqId) {
		this.reqId = reqId;
	}

	/**
	 * @param ptnId the ptnId to set
	 */
	public void setPtnId(final int ptnId) {
		this.ptnId = ptnId;
	}

	/**
	 * @param staffId the staffId to set
	 */
	public void setStaffId(final int staffId) {
		this.staffId = staffId;
	}

	/**
	 * @param requestDate the requestDate to set
	 */
	public void setRequestDate(final Date requestDate) {
		this.requestDate = requestDate;
	}

	/**
	 * @param notifyStatus the notifyStatus to set
	 */
	public void setNotifyStatus(final char notifyStatus) {
		this.notifyStatus = notifyStatus;
	}

	/**
	 * @param reservation the reservation to set
	 */
	public void setReservation(final char reservation) {
		this.reservation = reservation;
	}

	/**
	 * @param branchId the branchId to set
	 */
	public void setBranchId(final String branchId) {
		this.branchId = branchId;
	}

	
	
	
	
	
}
