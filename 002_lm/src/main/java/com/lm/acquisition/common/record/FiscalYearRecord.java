package com.lm.acquisition.common.record;

import java.sql.Timestamp;
import java.util.Date;

/**
 * One row of FISCAL_YEAR with the amount and remaining money of its funds. A new record has fiscal
 * id -1 (not yet stored) and status 'n', the status a new fiscal year is stored with.
 */
public class FiscalYearRecord {
	private int fiscalId;
	private String year;
	private String branchId;
	private Timestamp created;
	private Timestamp updated;
	private char status;
	private Date startDate;
	private Date endDate;
	private double amount;
	private double remain;

	public FiscalYearRecord() {
		fiscalId = -1;
		status = 'n';
		amount = 0;
		remain = 0;
	}

	public FiscalYearRecord(int fiscalId, String year, String branchId, Timestamp created, Timestamp updated,
			char status, Date startDate, Date endDate, double amount, double remain) {
		super();
		this.fiscalId = fiscalId;
		this.year = year;
		this.branchId = branchId;
		this.created = created;
		this.updated = updated;
		this.status = status;
		this.startDate = startDate;
		this.endDate = endDate;
		this.amount = amount;
		this.remain = remain;
	}

	public int getFiscalId() {
		return fiscalId;
	}
	public void setFiscalId(int fiscalId) {
		this.fiscalId = fiscalId;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public String getBranchId() {
		return branchId;
	}
	public void setBranchId(String branchId) {
		this.branchId = branchId;
	}
	public char getStatus() {
		return status;
	}
	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public double getAmount() {
		return amount;
	}
	public double getRemain() {
		return remain;
	}
}
