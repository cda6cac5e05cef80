/*
 * Records how much of one order location is paid from one fund, with three change flags indexed by
 * FUND_CREATE, FUND_UPDATE and FUND_DELETE. set and setOrderLocFund copy only the location id,
 * fund id and amount.
 */
package com.lm.acquisition.common.record;

public class OrderLocFundRecord {
	private int orderLocId; // fk
	private int fundId;
	private double amount;
	public static int FUND_CREATE = 0;
	public static int FUND_UPDATE = 1;
	public static int FUND_DELETE = 2;

	/**
	 * Indexed by the three FUND_ constants; a position outside 0 to 2 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private boolean[] fundChanged = new boolean[3];

	public void setOrderLocFund(OrderLocFundRecord orderLocFund) {
		set(orderLocFund);
	}

	public boolean getFundChanged(int position) {
		return fundChanged[position];
	}

	public void setFundChanged(boolean fundChanged, int position) {
		this.fundChanged[position] = fundChanged;
	}

	/**
	 * Resets all three change flags to false.
	 */
	public void clearFundChaged() {
		fundChanged[FUND_CREATE] = false;
		fundChanged[FUND_UPDATE] = false;
		fundChanged[FUND_DELETE] = false;
	}

	public int getOrderLocId() {
		return orderLocId;
	}

	public void setOrderLocId(int orderLocId) {
		this.orderLocId = orderLocId;
	}

	public int getFundId() {
		return fundId;
	}

	public void setFundId(int fundId) {
		this.fundId = fundId;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	/**
	 * Leaves fundChanged as it is, so copying a record never carries its change flags across.
	 */
	public void set(OrderLocFundRecord orderLocFundRecord) {
		this.orderLocId = orderLocFundRecord.orderLocId;
		this.fundId = orderLocFundRecord.fundId;
		this.amount = orderLocFundRecord.amount;
	}

}
