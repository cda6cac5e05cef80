/*
 * Holds one budget fund: its ids, its parent fund, its paid, reserved and remaining amounts, a
 * status character and a change flag. The default constructor gives -1 for the fund, parent and
 * fiscal ids, FUND_NEW status and zero amounts; the full constructor sets every field from its
 * arguments.
 */
package com.lm.acquisition.common.record;

import java.sql.Timestamp;

public class FundRecord {
	private int fundId;
	private int parentFund;
	private int fiscalId;
	private Timestamp created;
	private Timestamp updated;
	private char status;
	private String name;
	private double amount;
	private double paid;
	private double reserve;
	private double remain;
	private double display;
	private int flag; // 0 for nothing changes 1 for not new record but to be updated 2 for new record
	private int level;

	/**
	 * Single-character status codes stored in status; a new record starts as FUND_NEW.
	 */
	public final static char FUND_NEW	 	= 'n';
	public final static char FUND_SUBFUND_ONLY	= 'c';
	public final static char FUND_ORDER_ONLY	= 'u';
	public final static char FUND_EMPTY			= 'e';
	public final static char FUND_CLOSED		= 'x';
	public final static char FUND_DELETED	 	= 'd';	

	/**
	 * These flags are plain values, not bits: 0x3 equals 0x1 | 0x2, so flags must be compared with
	 * == rather than combined. The last two values go beyond those listed on the flag field.
	 */
	public final static int FLAG_NO_UPDATE		= 0x0;
	public final static int FLAG_UPDATED_RECORD	= 0x1;
	public final static int FLAG_NEW_RECORD		= 0x2;
	public final static int FLAG_DELETED_RECORD	= 0x3;
	public final static int FLAG_CHILD_UPDATE	= 0x4;

	public FundRecord() {
		// -1 is the unset value for all three ids.
		fundId = -1;
		parentFund = -1;
		fiscalId = -1;
		created = null;
		updated = null;
		status = FUND_NEW;
		name = null;
		amount = 0;
		paid = 0;
		reserve = 0;
		remain = 0;
		display = 0;
		flag = FLAG_NO_UPDATE;
		level = 0;
	}

	/**
	 * The parameters take level before flag, the reverse of the field order, so callers must pass
	 * them in this order.
	 */
	public FundRecord(int fundId, int parentFund, int fiscalId, Timestamp created, Timestamp updated,
			char status, String name, double amount, double paid, double reserve, double remain, double display, int level, int flag) {
		super();
		this.fundId = fundId;
		this.parentFund = parentFund;
		this.fiscalId = fiscalId;
		this.created = created;
		this.updated = updated;
		this.status = status;
		this.name = name;
		this.amount = amount;
		this.paid = paid;
		this.reserve = reserve;
		this.remain = remain;
		this.display = display;
		this.flag = flag;
		this.level = level;
	}
	
	public int getFundId() {
		return fundId;
	}
	public void setFundId(int fundId) {
		this.fundId = fundId;
	}
	public int getParentFund() {
		return parentFund;
	}
	public void setParentFund(int parentFund) {
		this.parentFund = parentFund;
	}
	public int getFiscalId() {
		return fiscalId;
	}
	public void setFiscalId(int fiscalId) {
		this.fiscalId = fiscalId;
	}
	public Timestamp getCreated() {
		return created;
	}
	public void setCreated(Timestamp created) {
		this.created = created;
	}
	public Timestamp getUpdated() {
		return updated;
	}
	public void setUpdated(Timestamp updated) {
		this.updated = updated;
	}
	public char getStatus() {
		return status;
	}
	public void setStatus(char status) {
		this.status = status;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public double getAmount() {
		return amount;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	public double getPaid() {
		return paid;
	}
	public void setPaid(double paid) {
		this.paid = paid;
	}
	public double getReserve() {
		return reserve;
	}
	public void setReserve(double reserve) {
		this.reserve = reserve;
	}
	public double getRemain() {
		return remain;
	}
	public void setRemain(double remain) {
		this.remain = remain;
	}
	public double getDisplay() {
		return display;
	}
	public void setDisplay(double display) {
		this.display = display;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}

}
