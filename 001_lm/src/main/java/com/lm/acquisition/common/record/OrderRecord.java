/*
 * Holds one order's ids, full and net price, discount, other fee, status code, note, converted net
 * amount and counts in private fields. A new instance starts with bibId and reasonId at -1,
 * totalCopy at 1, a blank status and zeroed prices. The copy constructor, set and clone all copy
 * the whole field set from another record. status is meant to carry one of the ORDER_ character
 * codes, but setStatus accepts any char.
 */
package com.lm.acquisition.common.record;

public class OrderRecord {
	private int orderId;
	private int POId;
	private int reqId;
	private int bibId;
	private double full_Price;
	private int discount;
	private double net_Price;
	private double other_Fee;
	private int renewId;
	private char status;
	private String note;
	private double THB_Net;
	private int totalCopy;
	private int resType;
	private int numPiece;
	private int reasonId;


	public int getResType() {
		return resType;
	}

	public void setResType(final int resType) {
		this.resType = resType;
	}

	/**
	 * Single-character status codes; the no-argument constructor sets status to a space, which
	 * matches none of them until setStatus is called.
	 */
	public static final char ORDER_NEW = 'n';
	public static final char ORDER_SEND_ORDER = 's';
	public static final char ORDER_LATE = 'l';
	public static final char ORDER_CLAIM = 'c';
	public static final char ORDER_INSPECTION = 'p';
	public static final char ORDER_FINISH = 'f';
	public static final char ORDER_DELETE = 'd';

	/**
	 * The fields not assigned here (orderId, POId, reqId, other_Fee, renewId, resType and note)
	 * keep the Java defaults of 0 and null.
	 */
	public OrderRecord() {
		bibId = -1;
		full_Price = 0.0;
		discount = 0;
		net_Price = 0.0;
		status = ' ';
		THB_Net = 0.0;
		totalCopy = 1;
		numPiece = 0;
		reasonId = -1;
	}

	/**
	 * copy constructor
	 */
	public OrderRecord(final OrderRecord record) {
		set(record);
	}

	/**
	 * Assigns all sixteen fields from the arguments, so none of the no-argument constructor's
	 * defaults, such as bibId -1 or totalCopy 1, apply on this path.
	 */
	public OrderRecord(final int orderId, final int POId, final int reqId, final int bibId, final double full_Price, final int discount, final double net_Price,
			final double other_Fee, final int renewId, final char status, final String note, final double THB_Net, final int totalCopy, final int resType, final int numPiece, final int reasonId) {
		this.orderId = orderId;
		this.POId = POId;
		this.reqId = reqId;
		this.bibId = bibId;
		this.full_Price = full_Price;
		this.discount = discount;
		this.net_Price = net_Price;
		this.other_Fee = other_Fee;
		this.renewId = renewId;
		this.status = status;
		this.note = note;
		this.THB_Net = THB_Net;
		this.totalCopy = totalCopy;
		this.resType = resType;
		this.numPiece = numPiece;
		this.reasonId = reasonId;
	}

	// getters and setters

	public int getOrderId() {
		return orderId;
	}

	public int getPOId() {
		return POId;
	}

	public int getReqId() {
		return reqId;
	}

	public int getBibId() {
		return bibId;
	}

	public double getFull_Price() {
		return full_Price;
	}

	public int getDiscount() {
		return discount;
	}

	public double getNet_Price() {
		return net_Price;
	}

	public double getOther_Fee() {
		return other_Fee;
	}

	public int getRenewId() {
		return renewId;
	}

	public char getStatus() {
		return status;
	}

	public String getNote() {
		return note;
	}

	public void setOrderId(final int orderId) {
		this.orderId = orderId;
	}

	public void setPOId(final int pOId) {
		POId = pOId;
	}

	public void setReqId(final int reqId) {
		this.reqId = reqId;
	}

	public void setBibId(final int bibId) {
		this.bibId = bibId;
	}

	public void setFull_Price(final double full_Price) {
		this.full_Price = full_Price;
	}

	public void setDiscount(final int discount) {
		this.discount = discount;
	}

	public void setNet_Price(final double net_Price) {
		this.net_Price = net_Price;
	}

	public void setOther_Fee(final double other_Fee) {
		this.other_Fee = other_Fee;
	}

	public void setRenewId(final int renewId) {
		this.renewId = renewId;
	}

	public void setStatus(final char status) {
		this.status = status;
	}

	public void setNote(final String note) {
		this.note = note;
	}

	public double getTHB_Net() {
		return THB_Net;
	}

	public void setTHB_Net(final double THB_Net) {
		this.THB_Net = THB_Net;
	}

	public int getTotalCopy() {
		return totalCopy;
	}

	public void setTotalCopy(final int TotalCopy) {
		totalCopy = TotalCopy;
	}

	/**
	 * Copies all sixteen fields, including resType, numPiece and reasonId, which have no shown
	 * setter grouped with the rest; the note string is shared, and a null record throws
	 * NullPointerException on the first assignment.
	 */
	public void set(final OrderRecord record) {
		orderId = record.orderId;
		POId = record.POId;
		reqId = record.reqId;
		bibId = record.bibId;
		full_Price = record.full_Price;
		discount = record.discount;
		net_Price = record.net_Price;
		other_Fee = record.other_Fee;
		renewId = record.renewId;
		status = record.status;
		note = record.note;
		THB_Net = record.THB_Net;
		totalCopy = record.totalCopy;
		resType = record.resType;
		numPiece = record.numPiece;
		reasonId = record.reasonId;
	}

	/**
	 * clone the order record
	 */
	@Override
	protected OrderRecord clone() throws CloneNotSupportedException {
		// Builds the copy with the no-argument constructor and then set, so Object.clone is never
		// called and the declared exception is not thrown here; every default from the constructor
		// is overwritten by set.
		final OrderRecord order = new OrderRecord();
		order.set(this);
		return order;
	}

	public int getNumPiece(){
		return numPiece;
	}

	public int getReasonId() {
		return reasonId;
	}

	public void setNumPiece(int numPiece) {
		this.numPiece = numPiece;
	}

	public void setReasonId(int reasonId) {
		this.reasonId = reasonId;
	}


}
