/*
 * Pairs a fund's current balances with the amount one operation takes from it, funduse, and works
 * out the balances after that draw. For example paid 100, reserve 500, remain 900 and funduse 50
 * give new values 150, 450 and 850. amountChange is a separate running total built up through
 * addAmountChange.
 */
package com.lm.acquisition.common.record;

import com.lm.acquisition.common.FundOperator;

public class FundUsage extends FundRecord {
	private double funduse;
	private double amountChange;

	/**
	 * Loads the fund through FundOperator and copies its name, paid, reserve and remain; amount
	 * and display are not copied, so they keep the default of 0.
	 */
	public FundUsage(int fundId, double fundUse) {
		this.setFundId(fundId);
		this.setFunduse(fundUse);
		FundRecord loaded = FundOperator.getFundRecord(fundId);

		this.setName(loaded.getName());
		this.setPaid(loaded.getPaid());
		this.setReserve(loaded.getReserve());
		this.setRemain(loaded.getRemain());
		amountChange = 0;
	}

	/**
	 * Copies the given fund with funduse 0, so the new paid, reserve and remain equal the current
	 * ones until setFunduse is called.
	 */
	public FundUsage(FundRecord fund) {
		this.setFundId(fund.getFundId());
		this.setFunduse(0);
		this.setName(fund.getName());
		this.setPaid(fund.getPaid());
		this.setAmount(fund.getAmount());
		this.setReserve(fund.getReserve());
		this.setRemain(fund.getRemain());
		this.setDisplay(0);
		amountChange = 0;
	}

	public double getFunduse() {
		return funduse;
	}

	public void setFunduse(double funduse) {
		this.funduse = funduse;
	}

	public double getNewPaid() {
		return getPaid() + funduse;
	}

	public double getNewReserve() {
		return getReserve() - funduse;
	}

	public double getNewRemain() {
		return getRemain() - funduse;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();

		buf.append("\n" + "#" + this.getFundId() + "-" + this.getName() + " $" + this.getAmount() + " ___"
				+ "Paid:Res:Rem " + this.getNewPaid() + ":" + this.getNewReserve() + ":" + this.getNewRemain());
		return buf.toString();
	}

	public double getAmountChange() {
		return amountChange;
	}

	/**
	 * Adds to the running total, which both constructors start at 0.
	 */
	public void addAmountChange(double amountChange) {
		this.amountChange += amountChange;
	}

}
