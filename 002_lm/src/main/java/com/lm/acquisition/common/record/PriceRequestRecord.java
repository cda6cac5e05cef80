package com.lm.acquisition.common.record;

import java.sql.Timestamp;
import java.util.Date;

/**
 * One row of PRICEREQUEST: a price request (quotation request) and the dates its quotations are
 * valid from and to.
 */
public class PriceRequestRecord {
	private int priceReqId = -1;
	private Date startDate;
	private Date endDate;

	public void setPriceReqId(int priceReqId) {
		this.priceReqId = priceReqId;
	}
	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Timestamp startDate) {
		this.startDate = startDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Timestamp endDate) {
		this.endDate = endDate;
	}
}
