/*
 * Holds a purchase-order header: dates, revision, record state, method, vendor, payment type,
 * status and type codes, currency and exchange rate, price, order and invoice numbers, notes, a
 * price-request link and a branch. poId and priceRequestID start at -1, and every other field
 * keeps its Java default until set or setManualCreate fills it. setManualCreate fills the defaults
 * for a record built by hand and stamps both dates from LmSession.getSystemDate. set copies every
 * field from another record through its getters, and plusRevision raises revision by one.
 */
package com.lm.acquisition.common.record;

import com.lm.common.config.LmSession;

import java.util.Date;

public class PORecord {
	private int poId;
	private Date created;
	private Date updated;
	private int revision;
	private char rec_state;
	private int acqMthId;
	private int venId;
	private int payTypeId;
	private Date deliver;
	private char po_Type;
	private String poYear;
	private char po_Status;
	private String currencyType;
	private double exchangeRate;
	private double po_Price;
	private int order_By;
	private int claimRuleId;
	private String po_Num;
	private String invoiceNum;
	private Date invoiceDate;
	private String int_Note;
	private String note;
	/**
	 * -1 is kept until setPriceRequestID is called; set copies whatever value the source holds.
	 */
	private int priceRequestID = -1;
	private String branchID;

	/**
	 * Only poId is given a value; every other field without an initializer stays 0, null or the
	 * zero char until setManualCreate or set runs.
	 */
	public PORecord() {
		poId = -1;
	}

	/**
	 * Single-character status codes; setManualCreate writes 'c', which equals PO_STATUS_CREATE.
	 */
	public static final char PO_STATUS_CREATE = 'c';
	public static final char PO_STATUS_DELETE = 'd';
	public static final char PO_STATUS_PURCHASE = 'o';
	public static final char PO_STATUS_LATE = 'l';
	public static final char PO_STATUS_PROCESS = 'p';
	public static final char PO_STATUS_POST = 's';
	public static final char PO_STATUS_FINISH = 'f';

	public int getPOId() {
		return poId;
	}

	public Date getCreated() {
		return created;
	}

	public Date getUpdated() {
		return updated;
	}

	public int getRevision() {
		return revision;
	}

	public char getRec_state() {
		return rec_state;
	}

	public int getAcqMthId() {
		return acqMthId;
	}

	public int getVenId() {
		return venId;
	}

	public int getPayTypeId() {
		return payTypeId;
	}

	public Date getDeliver() {
		return deliver;
	}

	public char getPO_Type() {
		return po_Type;
	}

	public char getPO_Status() {
		return po_Status;
	}

	public String getCurrencyType() {
		return currencyType;
	}

	public double getExchangeRate() {
		return exchangeRate;
	}

	public double getPO_Price() {
		return po_Price;
	}

	public int getOrder_By() {
		return order_By;
	}

	public int getClaimRuleId() {
		return claimRuleId;
	}

	public String getPO_Num() {
		return po_Num;
	}

	public String getInvoiceNum() {
		return invoiceNum;
	}

	public Date getInvoiceDate() {
		return invoiceDate;
	}

	public String getInt_Note() {
		return int_Note;
	}

	public String getNote() {
		return note;
	}

	public String getBranchID() {
		return branchID;
	}

	public void setBranchID(String branchID) {
		this.branchID = branchID;
	}

	public void setPOId(final int pOId) {
		poId = pOId;
	}

	public void setCreated(final Date created) {
		this.created = created;
	}

	public void setUpdated(final Date updated) {
		this.updated = updated;
	}

	public void setRevision(final int revision) {
		this.revision = revision;
	}

	public void setRec_state(final char rec_state) {
		this.rec_state = rec_state;
	}

	public void setAcqMthId(final int acqMthId) {
		this.acqMthId = acqMthId;
	}

	public void setVenId(final int venId) {
		this.venId = venId;
	}

	public void setPayTypeId(final int payTypeId) {
		this.payTypeId = payTypeId;
	}

	public void setDeliver(final Date deliver) {
		this.deliver = deliver;
	}

	public void setPO_Type(final char pO_Type) {
		po_Type = pO_Type;
	}

	public void setPO_Status(final char pO_Status) {
		po_Status = pO_Status;
	}

	public void setCurrencyType(final String currencyType) {
		this.currencyType = currencyType;
	}

	public void setExchangeRate(final double exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	public void setPO_Price(final double pO_Price) {
		po_Price = pO_Price;
	}

	public void setOrder_By(final int order_By) {
		this.order_By = order_By;
	}

	public void setClaimRuleId(final int claimRuleId) {
		this.claimRuleId = claimRuleId;
	}

	public void setPO_Num(final String pO_Num) {
		po_Num = pO_Num;
	}

	public void setInvoiceNum(final String invoiceNum) {
		this.invoiceNum = invoiceNum;
	}

	public void setInvoiceDate(final Date invoiceDate) {
		this.invoiceDate = invoiceDate;
	}

	public void setInt_Note(final String int_Note) {
		this.int_Note = int_Note;
	}

	public void setNote(final String note) {
		this.note = note;
	}



	/**
	 * @return poYear
	 */
	public String getPOYear() {
		return poYear;
	}

	/**
	 * @param pOYear the poYear to set
	 */
	public void setPOYear(final String pOYear) {
		poYear = pOYear;
	}

	/**
	 * The getter and setter names differ (getPriceReqID, setPriceRequestID), but both read or
	 * write priceRequestID.
	 */
	public int getPriceReqID(){
		return this.priceRequestID;
	}
	
	public void setPriceRequestID(int priceReqID){
		this.priceRequestID = priceReqID;
	}
	
	/**
	 * set the default values of a manually created PORecord
	 */
	public void setManualCreate() {
		// The system date is read once and used for both created and updated, so the two are equal
		// right after this call.
		final Date time = LmSession.getSystemDate();
		created = time;
		updated = time;
		// A manual record starts at revision 1; each plusRevision call then adds one.
		revision = 1;
		rec_state = 'n';
		acqMthId = 1;
		payTypeId = 1;
		// deliver and invoiceDate are cleared to null, while the text fields below get a single
		// space rather than null.
		deliver = null;
		po_Type = 'b';
		// 'c' is PO_STATUS_CREATE.
		po_Status = 'c';
		order_By = -1;
		claimRuleId = 1;
		po_Num = " ";
		invoiceNum = " ";
		invoiceDate = null;
		int_Note = " ";
		// poId, venId, currencyType, exchangeRate, po_Price, poYear, priceRequestID and branchID
		// are not touched here, so they keep whatever the record already held.
		note = " ";
	}

	/**
	 * Copies all 24 fields through the source's getters; the Date objects are shared by reference,
	 * and a null record throws NullPointerException on the first line.
	 */
	public void set(final PORecord record) {
		poId = record.getPOId();
		created = record.getCreated();
		updated = record.getUpdated();
		revision = record.getRevision();
		rec_state = record.getRec_state();
		acqMthId = record.getAcqMthId();
		venId = record.getVenId();
		payTypeId = record.getPayTypeId();
		deliver = record.getDeliver();
		po_Type = record.getPO_Type();
		po_Status = record.getPO_Status();
		currencyType = record.getCurrencyType();
		exchangeRate = record.getExchangeRate();
		po_Price = record.getPO_Price();
		order_By = record.getOrder_By();
		claimRuleId = record.getClaimRuleId();
		po_Num = record.getPO_Num();
		invoiceNum = record.getInvoiceNum();
		invoiceDate = record.getInvoiceDate();
		int_Note = record.getInt_Note();
		note = record.getNote();
		poYear = record.getPOYear();
		priceRequestID = record.getPriceReqID();
		branchID = record.getBranchID();
	}

	/**
	 * raise the revision by 1
	 */
	public void plusRevision(){
		// For example, revision 1 becomes 2; there is no upper bound check.
		revision++;
	}
}
