/*
 * Holds one vendor as plain fields, each read and written through a getter and setter pair.
 * Nothing here checks, converts or validates a value, so each setter stores exactly what it is
 * given and the matching getter returns it. A caller that passes null to a String setter replaces
 * the empty default, and that getter then returns null.
 */
package com.lm.acquisition.common.record;

import java.sql.Timestamp;

/**
 * One row of the VENDOR table; the field names follow its columns. venid starts at -1 (a vendor not
 * yet stored), text at empty (the country at "th": the vendor form looks the country code up when it
 * fills itself from this record) and the code characters at ' '. A new vendor is in rec_state 'n', and
 * its four lengths start at 50 days, the values the vendor form shows for a new vendor, because the
 * form is filled from this record. The vendor type is read with getVen_type and set with
 * setVendor_type (column VENDOR_TYPE). PASSWORD is written by the vendor dialog on its own and is
 * not loaded into this record.
 */
public class VendorRecord {
	private int venid = -1;
	/**
	 * These have no initializer, so created and updated stay null until their setters run; code
	 * that formats them for a new record must handle null.
	 */
	private Timestamp created;
	private Timestamp updated;
	/**
	 * Starts at 0 and changes only through setRevision; nothing in this class increments it.
	 */
	private int revision = 0;
	private char rec_state = 'n';
	/**
	 * Only getPassword reads this field and no method writes it, so every instance returns the
	 * empty string it starts with.
	 */
	private String password = "";
	private char ven_code = ' ';
	private char ven_code2 = ' ';
	private char vendor_type = ' ';
	private String country = "th";
	private int deliver_len = 50;
	/**
	 * Starts empty, unlike country, so a new record has no currency until setCurrencyType is
	 * called.
	 */
	private String currencyType = "";
	/**
	 * The order and claim counters start at 0 and change only through their setters; none is
	 * derived from another, so total_order is not kept equal to any sum of the rest.
	 */
	private int total_order = 0;
	private int ongoing_order = 0;
	private int cancel_order = 0;
	private int item_deliver = 0;
	private int num_claim = 0;
	private int order_claim = 0;
	private int late_len = 50;
	private int rush_len = 50;
	private int repeat_len = 50;
	/**
	 * An int, so only whole numbers can be stored; a fractional discount would have to be rounded
	 * by the caller before setDiscount.
	 */
	private int discount = 0;
	/**
	 * The three amounts start at 0.0 and are stored as given; no method here adds them up or keeps
	 * them in step with the order counters.
	 */
	private double cancelled_amnt = 0;
	private double unpaid_amnt = 0;
	private double paid_amnt = 0;
	private char lang = ' ';
	private String name = "";
	private String acct_num = "";
	private String tax_number = "";
	private String contact_name = "";
	private String address1 = "";
	private String address2 = "";
	private String phone1 = "";
	private String phone2 = "";
	private String fax = "";
	private String email = "";
	/**
	 * A char cannot hold null, so comm_pref, lang and the code fields report the blank ' ' they
	 * start with until a setter stores another character.
	 */
	private char comm_pref = ' ';
	private String url = "";
	private String int_note = "";
	private String note = "";

	public int getVenid() {
		return venid;
	}
	public void setVenid(int venid) {
		this.venid = venid;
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
	public int getRevision() {
		return revision;
	}
	public void setRevision(int revision) {
		this.revision = revision;
	}
	public char getRec_state() {
		return rec_state;
	}
	/**
	 * Accepts any char; 'n' is the only state this class itself ever sets, as the initial value.
	 */
	public void setRec_state(char rec_state) {
		this.rec_state = rec_state;
	}
	public String getPassword() {
		return password;
	}
	public char getVen_code() {
		return ven_code;
	}
	public void setVen_code(char ven_code) {
		this.ven_code = ven_code;
	}
	public char getVen_code2() {
		return ven_code2;
	}
	public void setVen_code2(char ven_code2) {
		this.ven_code2 = ven_code2;
	}
	public char getVen_type() {
		return vendor_type;
	}
	public void setVendor_type(char vendor_type) {
		this.vendor_type = vendor_type;
	}
	public String getCountry() {
		return country;
	}
	/**
	 * Replaces the "th" default; the code is kept exactly as passed, with no trimming or case
	 * change.
	 */
	public void setCountry(String country) {
		this.country = country;
	}
	public int getDeliver_len() {
		return deliver_len;
	}
	public void setDeliver_len(int deliver_len) {
		// This and the other three length setters take any int, including 0 or a negative value,
		// since no bounds are checked here.
		this.deliver_len = deliver_len;
	}
	public String getCurrencyType() {
		return currencyType;
	}
	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}
	public int getTotal_order() {
		return total_order;
	}
	public void setTotal_order(int total_order) {
		this.total_order = total_order;
	}
	public int getOngoing_order() {
		return ongoing_order;
	}
	public void setOngoing_order(int ongoing_order) {
		this.ongoing_order = ongoing_order;
	}
	public int getCancel_order() {
		return cancel_order;
	}
	public void setCancel_order(int cancel_order) {
		this.cancel_order = cancel_order;
	}
	public int getItem_deliver() {
		return item_deliver;
	}
	public void setItem_deliver(int item_deliver) {
		this.item_deliver = item_deliver;
	}
	public int getNum_claim() {
		return num_claim;
	}
	public void setNum_claim(int num_claim) {
		this.num_claim = num_claim;
	}
	public int getOrder_claim() {
		return order_claim;
	}
	public void setOrder_claim(int order_claim) {
		this.order_claim = order_claim;
	}
	public int getLate_len() {
		return late_len;
	}
	public void setLate_len(int late_len) {
		this.late_len = late_len;
	}
	public int getRush_len() {
		return rush_len;
	}
	public void setRush_len(int rush_len) {
		this.rush_len = rush_len;
	}
	public int getRepeat_len() {
		return repeat_len;
	}
	public void setRepeat_len(int repeat_len) {
		this.repeat_len = repeat_len;
	}
	public int getDiscount() {
		return discount;
	}
	public void setDiscount(int discount) {
		this.discount = discount;
	}
	public double getCancelled_amnt() {
		return cancelled_amnt;
	}
	public void setCancelled_amnt(double cancelled_amnt) {
		this.cancelled_amnt = cancelled_amnt;
	}
	public double getUnpaid_amnt() {
		return unpaid_amnt;
	}
	public void setUnpaid_amnt(double unpaid_amnt) {
		this.unpaid_amnt = unpaid_amnt;
	}
	public double getPaid_amnt() {
		return paid_amnt;
	}
	public void setPaid_amnt(double paid_amnt) {
		this.paid_amnt = paid_amnt;
	}
	public char getLang() {
		return lang;
	}
	public void setLang(char lang) {
		this.lang = lang;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAcct_num() {
		return acct_num;
	}
	public void setAcct_num(String acct_num) {
		this.acct_num = acct_num;
	}
	public String getTax_number() {
		return tax_number;
	}
	public void setTax_number(String tax_number) {
		this.tax_number = tax_number;
	}
	public String getContact_name() {
		return contact_name;
	}
	public void setContact_name(String contact_name) {
		this.contact_name = contact_name;
	}
	public String getAddress1() {
		return address1;
	}
	public void setAddress1(String address1) {
		this.address1 = address1;
	}
	public String getAddress2() {
		return address2;
	}
	public void setAddress2(String address2) {
		this.address2 = address2;
	}
	public String getPhone1() {
		return phone1;
	}
	public void setPhone1(String phone1) {
		this.phone1 = phone1;
	}
	public String getPhone2() {
		return phone2;
	}
	public void setPhone2(String phone2) {
		this.phone2 = phone2;
	}
	public String getFax() {
		return fax;
	}
	public void setFax(String fax) {
		this.fax = fax;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public char getComm_pref() {
		return comm_pref;
	}
	public void setComm_pref(char comm_pref) {
		this.comm_pref = comm_pref;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getInt_note() {
		return int_note;
	}
	public void setInt_note(String int_note) {
		this.int_note = int_note;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
}
