package com.lm.acquisition.common.record;

/**
 * Links a price request id to a request id. The no-arg constructor leaves both at 0, not -1.
 */
public class PriceResourceRecord {

	private int priceReqId;
	private int reqId;

	public PriceResourceRecord() {
	}

	public PriceResourceRecord(int priceReqId, int reqId) {
		super();
		this.priceReqId = priceReqId;
		this.reqId = reqId;
	}

	/**
	 * @return the priceReqId
	 */
	public int getPriceReqId() {
		return priceReqId;
	}

	/**
	 * @param priceReqId the priceReqId to set
	 */
	public void setPriceReqId(final int priceReqId) {
		this.priceReqId = priceReqId;
	}

	/**
	 * @return the reqId
	 */
	public int getReqId() {
		return reqId;
	}

	/**
	 * @param reqId the reqId to set
	 */
	public void setReqId(final int reqId) {
		this.reqId = reqId;
	}


}
