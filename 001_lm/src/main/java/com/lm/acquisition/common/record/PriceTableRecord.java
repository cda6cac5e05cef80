/*
 * Holds one price entry that ties a request and a vendor to a full price, discount, net price,
 * status, note and resource type. The constructor sets the ids to -1, zeroes the prices, and sets
 * status to 'a' and note to an empty string. toString gives a short tag of vendor, request and net
 * price.
 */
package com.lm.acquisition.common.record;

public class PriceTableRecord {
	private int priceReqId = -1;
	private int reqId;
	private int venId;
	private double full_price;
	private int discount;
	private double net_price;
	private char status;
	private String note;
	private int resType;
	private int priceId;

	/**
	 * priceReqId is already -1 from its field initializer; priceId is set through its setter
	 * rather than assigned directly, so the id fields start at -1 and the prices at 0.0.
	 */
	public PriceTableRecord() {
		setPriceId(-1);
		reqId = -1;
		venId = -1;
		full_price = 0.0;
		discount = 0;
		net_price = 0.0;
		status = 'a';
		note = "";
		setResType(0);
	}

	/**
	 * @return id of price request
	 */
	public int getPriceReqId() {
		return priceReqId;
	}

	/**
	 * @param priceReqId set the priceReqId
	 */
	public void setPriceReqId(final int priceReqId) {
		this.priceReqId = priceReqId;
	}

	/**
	 * @return get the request id
	 */
	public int getReqId() {
		return reqId;
	}

	/**
	 * @param reqId set the request id
	 */
	public void setReqId(final int reqId) {
		this.reqId = reqId;
	}

	/**
	 * @return vendor id
	 */
	public int getVenId() {
		return venId;
	}

	public void setVenId(final int venId) {
		this.venId = venId;
	}

	public double getFull_price() {
		return full_price;
	}

	public void setFull_price(final double full_price) {
		this.full_price = full_price;
	}

	public int getDiscount() {
		return discount;
	}

	public void setDiscount(final int discount) {
		this.discount = discount;
	}

	public double getNet_price() {
		return net_price;
	}

	public void setNet_price(final double net_price) {
		this.net_price = net_price;
	}

	public char getStatus() {
		return status;
	}

	public void setStatus(final char status) {
		this.status = status;
	}

	public String getNote() {
		return note;
	}

	public void setNote(final String note) {
		this.note = note;
	}

	/**
	 * @return the resType
	 */
	public int getResType() {
		return resType;
	}

	/**
	 * @param resType the resType to set
	 */
	public void setResType(final int resType) {
		this.resType = resType;
	}
	
	public int getPriceId() {
		return priceId;
	}

	public void setPriceId(int priceId) {
		this.priceId = priceId;
	}

	@Override
	public String toString() {
		// For example, venId 5, reqId 12 and net_price 150.0 give "[V5,R12, $150.0]"; the double
		// is appended in Java's default format, so there is no rounding or currency formatting.
		return new StringBuilder("[V").append(venId).append(",R").append(reqId).append(", $").append(net_price).append("]").toString();
	}



}
