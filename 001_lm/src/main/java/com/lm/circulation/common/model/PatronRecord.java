/*
 * Holds one patron's data as a mutable bean, with a flag telling whether any data has been stored
 * in it. Construction runs clear(), which fills the fields it covers with blank defaults and then
 * marks the record empty again. After that, nearly every setter turns the flag off. clone() and
 * set() copy another record's fields in slightly different ways. equals() compares almost every
 * field, while hashCode() uses only the id.
 */
package com.lm.circulation.common.model;

import com.lm.common.recordmanager.LMComparator;

import java.sql.Date;
import java.sql.Timestamp;

public class PatronRecord {

	/**
	 * This is the record's identity: hashCode() returns it and equals() checks it first. clear()
	 * resets it to 0.
	 */
	private int ptnid;
	private int ptnclassid;
	private String rfid;
	private String univid;
	private Timestamp created;
	private Timestamp updated;
	private int revision;
	private char rec_state;
	private int ptngroup;
	private String dept;
	private char ptn_code;
	private char ptn_code2;
	private String photo_url;
	private Date block_until;
	private Timestamp last_circ;
	private int clm_rtn;
	private int cur_chkout;
	private int cur_reserve;
	private Date exp_date;
	private int high_odue;
	private int ill_req;
	private char lang;
	private char man_blk;
	private double owed;
	private double debit;
	private int photo_use;
	private int tot_chkout;
	private double tot_payment;
	private int tot_renew;
	/**
	 * clear() resets this to -1, while the other counters go to 0.
	 */
	private int ptn_msg;
	private String barcode;
	/**
	 * clear(), set() and equals() all skip this field, and setting it leaves the empty flag alone.
	 * Only clone() carries it over.
	 */
	private String home_branch;
	/**
	 * Setting this leaves the empty flag unchanged, so a record holding only a title still reports
	 * isEmpty().
	 */
	private String title;
	private String fname;
	private String lname;
	private String address1;
	private String address2;
	private String address3;
	private String phone1;
	private String phone2;
	private String email;
	/**
	 * clone() and set() copy this, but equals() does not compare it.
	 */
	private String password;
	private String int_note;
	private String note;
	private char commPref;
	/**
	 * Starts true. It turns false as soon as any setter other than setTitle, setCommPref,
	 * setHome_branchVar or setEmpty stores a value. clear() and set() assign it directly after
	 * their setter calls, because those calls leave it false.
	 */
	private boolean empty=true;
	
	/**
	 * clear() gives every String field it covers "" rather than null. equals() relies on this when
	 * it calls equals on this record's strings.
	 */
	public PatronRecord() {
		super();
		clear();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public char getCommPref() {
		return commPref;
	}

	public void setCommPref(char commPref) {
		this.commPref = commPref;
	}

	public String getAddress1() {
		return address1;
	}

	public String getAddress2() {
		return address2;
	}

	public String getAddress3() {
		return address3;
	}

	public String getBarcode() {
		return barcode;
	}

	public Date getBlock_until() {
		return block_until;
	}

	public int getClm_rtn() {
		return clm_rtn;
	}

	public Timestamp getCreated() {
		return created;
	}

	public int getCur_chkout() {
		return cur_chkout;
	}

	public int getCur_reserve() {
		return cur_reserve;
	}

	public double getDebit() {
		return debit;
	}

	public String getDept() {
		return dept;
	}

	public String getEmail() {
		return email;
	}

	/**
	 * Returns the flag only and does not inspect field values, so a record filled with blanks
	 * through the setters reads as not empty.
	 */
	public boolean isEmpty() {
		return empty;
	}

	public Date getExp_date() {
		return exp_date;
	}

	public String getFname() {
		return fname;
	}

	public int getHigh_odue() {
		return high_odue;
	}

	public int getIll_req() {
		return ill_req;
	}

	public String getInt_note() {
		return int_note;
	}

	public char getLang() {
		return lang;
	}

	public Timestamp getLast_circ() {
		return last_circ;
	}

	public String getLname() {
		return lname;
	}

	public char getMan_blk() {
		return man_blk;
	}

	public String getNote() {
		return note;
	}

	public double getOwed() {
		return owed;
	}

	public String getPassword() {
		return password;
	}

	public String getPhone1() {
		return phone1;
	}

	public String getPhone2() {
		return phone2;
	}

	public String getPhoto_url() {
		return photo_url;
	}

	public int getPhoto_use() {
		return photo_use;
	}

	public char getPtn_code2() {
		return ptn_code2;
	}

	public char getPtn_code() {
		return ptn_code;
	}

	public int getPtn_msg() {
		return ptn_msg;
	}

	public int getPtnclassid() {
		return ptnclassid;
	}

	public int getPtngroup() {
		return ptngroup;
	}

	public int getPtnid() {
		return ptnid;
	}

	public char getRec_state() {
		return rec_state;
	}

	public int getRevision() {
		return revision;
	}

	public String getRfid() {
		return rfid;
	}

	public int getTot_chkout() {
		return tot_chkout;
	}

	public double getTot_payment() {
		return tot_payment;
	}

	public int getTot_renew() {
		return tot_renew;
	}

	public String getUnivid() {
		return univid;
	}

	public Timestamp getUpdated() {
		return updated;
	}

	/**
	 * Each setter from here on marks the record as holding data, except setHome_branchVar and
	 * setEmpty.
	 */
	public void setAddress1(String address1) {
		this.address1 = address1;
		setEmpty(false);
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
		setEmpty(false);
	}

	public void setAddress3(String address3) {
		this.address3 = address3;
		setEmpty(false);
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
		setEmpty(false);
	}
	
	public String getHome_branchVar() {
		return home_branch;
	}

	public void setHome_branchVar(String home_branch) {
		this.home_branch = home_branch;
	}

	public void setBlock_until(Date block_until) {
		this.block_until = block_until;
		setEmpty(false);
	}

	public void setClm_rtn(int clm_rtn) {
		this.clm_rtn = clm_rtn;
		setEmpty(false);
	}

	public void setCreated(Timestamp created) {
		this.created = created;
		setEmpty(false);
	}

	public void setCur_chkout(int cur_chkout) {
		this.cur_chkout = cur_chkout;
		setEmpty(false);
	}

	public void setCur_reserve(int cur_reserve) {
		this.cur_reserve = cur_reserve;
		setEmpty(false);
	}

	public void setDebit(double debit) {
		this.debit = debit;
		setEmpty(false);
	}

	public void setDept(String dept) {
		this.dept = dept;
		setEmpty(false);
	}

	public void setEmail(String email) {
		this.email = email;
		setEmpty(false);
	}

	/**
	 * This is the only way to set the flag back to true. clone() calls it to copy the source's
	 * flag after its other setter calls have cleared it.
	 */
	public void setEmpty(boolean empty) {
		this.empty = empty;
	}

	public void setExp_date(Date exp_date) {
		this.exp_date = exp_date;
		setEmpty(false);
	}

	public void setFname(String fname) {
		this.fname = fname;
		setEmpty(false);
	}

	public void setHigh_odue(int high_odue) {
		this.high_odue = high_odue;
		setEmpty(false);
	}

	public void setIll_req(int ill_req) {
		this.ill_req = ill_req;
		setEmpty(false);
	}

	public void setInt_note(String int_note) {
		this.int_note = int_note;
		setEmpty(false);
	}

	public void setLang(char lang) {
		this.lang = lang;
		setEmpty(false);
	}

	public void setLast_circ(Timestamp last_circ) {
		this.last_circ = last_circ;
		setEmpty(false);
	}

	public void setLname(String lname) {
		this.lname = lname;
		setEmpty(false);
	}

	public void setMan_blk(char man_blk) {
		this.man_blk = man_blk;
		setEmpty(false);
	}

	public void setNote(String note) {
		this.note = note;
		setEmpty(false);
	}

	public void setOwed(double owed) {
		this.owed = owed;
		setEmpty(false);
	}

	public void setPassword(String password) {
		this.password = password;
		setEmpty(false);
	}

	public void setPhone1(String phone1) {
		this.phone1 = phone1;
		setEmpty(false);
	}

	public void setPhone2(String phone2) {
		this.phone2 = phone2;
		setEmpty(false);
	}

	public void setPhoto_url(String photo_url) {
		this.photo_url = photo_url;
		setEmpty(false);
	}

	public void setPhoto_use(int photo_use) {
		this.photo_use = photo_use;
		setEmpty(false);
	}

	public void setPtn_code2(char ptn_code2) {
		this.ptn_code2 = ptn_code2;
		setEmpty(false);
	}

	public void setPtn_code(char ptn_code) {
		this.ptn_code = ptn_code;
		setEmpty(false);
	}

	public void setPtn_msg(int ptn_msg) {
		this.ptn_msg = ptn_msg;
		setEmpty(false);
	}

	public void setPtnclassid(int ptnclassid) {
		this.ptnclassid = ptnclassid;
		setEmpty(false);
	}

	public void setPtngroup(int ptngroup) {
		this.ptngroup = ptngroup;
		setEmpty(false);
	}

	public void setPtnid(int ptnid) {
		this.ptnid = ptnid;
		setEmpty(false);
	}

	public void setRec_state(char rec_state) {
		this.rec_state = rec_state;
		setEmpty(false);
	}

	public void setRevision(int revision) {
		this.revision = revision;
		setEmpty(false);
	}

	public void setRfid(String rfid) {
		this.rfid = rfid;
		setEmpty(false);
	}

	public void setTot_chkout(int tot_chkout) {
		this.tot_chkout = tot_chkout;
		setEmpty(false);
	}

	public void setTot_payment(double tot_payment) {
		this.tot_payment = tot_payment;
		setEmpty(false);
	}

	public void setTot_renew(int tot_renew) {
		this.tot_renew = tot_renew;
		setEmpty(false);
	}

	public void setUnivid(String univid) {
		this.univid = univid;
		setEmpty(false);
	}

	public void setUpdated(Timestamp updated) {
		this.updated = updated;
		setEmpty(false);
	}
	
	/**
	 * Builds a cleared record and copies each field through the setters. Date and Timestamp
	 * objects are therefore shared with this record, not duplicated, so mutating one through such
	 * an object shows in both. Unlike set(), it keeps last_circ, home_branch and commPref.
	 */
	public Object clone() {
		PatronRecord pat=new PatronRecord();
		pat.setAddress1(this.getAddress1());
		pat.setAddress2(this.getAddress2());
		pat.setAddress3(this.getAddress3());
		pat.setBarcode(this.getBarcode());
		pat.setBlock_until(this.getBlock_until());
		pat.setClm_rtn(this.getClm_rtn());
		pat.setCreated(this.getCreated());
		pat.setCur_chkout(this.getCur_chkout());
		pat.setCur_reserve(this.getCur_reserve());
		pat.setDebit(this.getDebit());
		pat.setDept(this.getDept());
		pat.setEmail(this.getEmail());
		pat.setExp_date(this.getExp_date());
		pat.setTitle(this.getTitle());
		pat.setFname(this.getFname());
		pat.setLname(this.getLname());
		pat.setHigh_odue(this.getHigh_odue());
		pat.setIll_req(this.getIll_req());
		pat.setInt_note(this.getInt_note());
		pat.setLang(this.getLang());
		pat.setLast_circ(this.getLast_circ());
		pat.setMan_blk(this.getMan_blk());
		pat.setNote(this.getNote());
		pat.setOwed(this.getOwed());
		pat.setPassword(this.getPassword());
		pat.setPhone1(this.getPhone1());
		pat.setPhone2(this.getPhone2());
		pat.setPhoto_url(this.getPhoto_url());
		pat.setPhoto_use(this.getPhoto_use());
		pat.setPtn_code(this.getPtn_code());
		pat.setPtn_code2(this.getPtn_code2());
		pat.setPtn_msg(this.getPtn_msg());
		pat.setPtnclassid(this.getPtnclassid());
		pat.setPtngroup(this.getPtngroup());
		pat.setPtnid(this.getPtnid());
		pat.setRec_state(this.getRec_state());
		pat.setRevision(this.getRevision());
		pat.setRfid(this.getRfid());
		pat.setTot_chkout(this.getTot_chkout());
		pat.setTot_payment(this.getTot_payment());
		pat.setTot_renew(this.getTot_renew());
		pat.setUnivid(this.getUnivid());
		pat.setUpdated(this.getUpdated());
		pat.setHome_branchVar(this.getHome_branchVar());
		pat.setCommPref(this.getCommPref());
		// Must come last, because every earlier setter call set the flag to false. Copying it here
		// makes the clone of an empty record empty too.
		pat.setEmpty(this.isEmpty());
		return pat;
	}
	
	/**
	 * Always compares with the id included. Records that match in every other field but differ in
	 * ptnid are unequal, which keeps equals consistent with hashCode().
	 */
	public boolean equals(Object obj){
		return equals(obj, true);
	} 

	/**
	 * Uses only ptnid, so equal records, which must share ptnid, hash alike. Records with the same
	 * id but different data land in the same bucket yet stay unequal.
	 */
	public int hashCode(){
		return ptnid;
	}

	/**
	 * Requires exactly the same class, so a subclass instance never equals a PatronRecord. The
	 * first mismatching field returns false. Password, home_branch, commPref and the empty flag
	 * are not compared. With withId false, the ptnid check is skipped.
	 */
	private boolean equals(Object obj, boolean withId) {
		if (obj != null && obj.getClass().equals(this.getClass())) {
			PatronRecord pat = (PatronRecord) obj;
			if (withId)
				if (ptnid != pat.getPtnid())
					return false;
			if (ptnclassid != pat.getPtnclassid())
				return false;
			// String fields are compared by calling equals on this record's value, so each must be
			// non-null here, as clear() leaves them. A null on this side throws
			// NullPointerException; a null on the other side only yields false.
			if (!rfid.equals(pat.getRfid()))
				return false;
			if (!univid.equals(pat.getUnivid()))
				return false;
			// Date and time fields go through LMComparator.equalsTimestamp rather than equals.
			// This includes the Date fields block_until and exp_date.
			if (!LMComparator.equalsTimestamp(created, pat
					.getCreated()))
				return false;
			if (!LMComparator.equalsTimestamp(updated, pat
					.getUpdated()))
				return false;
			if (revision != pat.getRevision())
				return false;
			if (rec_state != pat.getRec_state())
				return false;
			if (ptngroup != pat.getPtngroup())
				return false;
			if (!dept.equals(pat.getDept()))
				return false;
			if (ptn_code != pat.getPtn_code())
				return false;
			if (ptn_code2 != pat.getPtn_code2())
				return false;
			if (!photo_url.equals(pat.getPhoto_url()))
				return false;
			if (!LMComparator.equalsTimestamp(block_until, pat
					.getBlock_until()))
				return false;
			if (!LMComparator.equalsTimestamp(last_circ, pat
					.getLast_circ()))
				return false;
			if (clm_rtn != pat.getClm_rtn())
				return false;
			if (cur_chkout != pat.getCur_chkout())
				return false;
			if (cur_reserve != pat.getCur_reserve())
				return false;
			if (!LMComparator.equalsTimestamp(exp_date, pat
					.getExp_date()))
				return false;
			if (high_odue != pat.getHigh_odue())
				return false;
			if (ill_req != pat.getIll_req())
				return false;
			if (lang != pat.getLang())
				return false;
			if (man_blk != pat.getMan_blk())
				return false;
			// Amounts use exact double equality, so values differing only by rounding, such as
			// 0.1+0.2 against 0.3, make the records unequal.
			if (owed != pat.getOwed())
				return false;
			if (debit != pat.getDebit())
				return false;
			if (photo_use != pat.getPhoto_use())
				return false;
			if (tot_payment != pat.getTot_payment())
				return false;
			if (tot_chkout != pat.getTot_chkout())
				return false;
			if (tot_renew != pat.getTot_renew())
				return false;
			if (ptn_msg != pat.getPtn_msg())
				return false;
			if (!barcode.equals(pat.getBarcode()))
				return false;
			if (!title.equals(pat.getTitle()))
				return false;
			if (!fname.equals(pat.getFname()))
				return false;
			if (!lname.equals(pat.getLname()))
				return false;
			if (!address1.equals(pat.getAddress1()))
				return false;
			if (!address2.equals(pat.getAddress2()))
				return false;
			if (!address3.equals(pat.getAddress3()))
				return false;
			if (!phone1.equals(pat.getPhone1()))
				return false;
			if (!phone2.equals(pat.getPhone2()))
				return false;
			if (!email.equals(pat.getEmail()))
				return false;
			if (!int_note.equals(pat.getInt_note()))
				return false;
			if (!note.equals(pat.getNote()))
				return false;

			return true;
		} else
			return false;
	}

	/**
	 * Strings become "", dates become null, counters and amounts become 0, char codes become a
	 * space, and ptn_msg becomes -1. home_branch and commPref keep whatever they held before.
	 */
	public void clear() {
		setAddress1("");
		setAddress2("");
		setAddress3("");
		setBarcode("");
		setBlock_until(null);
		setClm_rtn(0);
		setCreated(null);
		setCur_chkout(0);
		setCur_reserve(0);
		setDebit(0.0);
		setDept("");
		setEmail("");
		setExp_date(null);
		setTitle("");
		setFname("");
		setLname("");
		setHigh_odue(0);
		setIll_req(0);
		setInt_note("");
		setLang(' ');
		setLast_circ(null);
		setMan_blk(' ');
		setNote("");
		setOwed(0.0);
		setPassword("");
		setPhone1("");
		setPhone2("");
		setPhoto_url("");
		setPhoto_use(0);
		setPtn_code(' ');
		setPtn_code2(' ');
		setPtn_msg(-1);
		setPtnclassid(0);
		setPtngroup(0);
		setPtnid(0);
		setRec_state(' ');
		setRevision(0);
		setRfid("");
		setTot_chkout(0);
		setTot_payment(0.0);
		setTot_renew(0);
		setUnivid("");
		setUpdated(null);
		// Must stay after the setter calls, since each of them marked the record non-empty.
		empty=true;
	}

	/**
	 * Does nothing when patron is null. Four dates are copied as new objects through getDate and
	 * getTimestamp, so later changes to the source's date objects don't reach this record.
	 * last_circ is set to null instead of copied, and home_branch and commPref keep this record's
	 * own values.
	 */
	public void set(final PatronRecord patron) {
		if (patron != null) {
			setAddress1(patron.getAddress1());
			setAddress2(patron.getAddress2());
			setAddress3(patron.getAddress3());
			setBarcode(patron.getBarcode());
			setBlock_until(getDate(patron.getBlock_until()));
			setClm_rtn(patron.getClm_rtn());
			setCreated(getTimestamp(patron.getCreated()));
			setCur_chkout(patron.getCur_chkout());
			setCur_reserve(patron.getCur_reserve());
			setDebit(patron.getDebit());
			setDept(patron.getDept());
			setEmail(patron.getEmail());
			setExp_date(getDate(patron.getExp_date()));
			setTitle(patron.getTitle());
			setFname(patron.getFname());
			setLname(patron.getLname());
			setHigh_odue(patron.getHigh_odue());
			setIll_req(patron.getIll_req());
			setInt_note(patron.getInt_note());
			setLang(patron.getLang());
			setLast_circ(null);
			setMan_blk(patron.getMan_blk());
			setNote(patron.getNote());
			setOwed(patron.getOwed());
			setPassword(patron.getPassword());
			setPhone1(patron.getPhone1());
			setPhone2(patron.getPhone2());
			setPhoto_url(patron.getPhoto_url());
			setPhoto_use(patron.getPhoto_use());
			setPtn_code(patron.getPtn_code());
			setPtn_code2(patron.getPtn_code2());
			setPtn_msg(patron.getPtn_msg());
			setPtnclassid(patron.getPtnclassid());
			setPtngroup(patron.getPtngroup());
			setPtnid(patron.getPtnid());
			setRec_state(patron.getRec_state());
			setRevision(patron.getRevision());
			setRfid(patron.getRfid());
			setTot_chkout(patron.getTot_chkout());
			setTot_payment(patron.getTot_payment());
			setTot_renew(patron.getTot_renew());
			setUnivid(patron.getUnivid());
			setUpdated(getTimestamp(patron.getUpdated()));
			// Set regardless of patron.isEmpty(), so copying an empty record still yields a
			// non-empty one.
			empty=false;
		}
	}
	
	/**
	 * Returns a new Date with the same millisecond value, or null for null, so the copy doesn't
	 * share the source's mutable object.
	 */
	private Date getDate(Date date){
		if(date != null)
			return new Date(date.getTime());
		else return null;
	}
	
	/**
	 * Rebuilds from getTime(), which carries whole milliseconds only, so any finer nanoseconds are
	 * dropped. For example, 12:00:00.123456789 comes back as 12:00:00.123.
	 */
	private Timestamp getTimestamp(Timestamp date){
		if(date != null)
			return new Timestamp(date.getTime());
		else return null;
	}
	
	
	/**
	 * Lists a subset of fields in brackets. Null dates print as empty text through get(), and
	 * password and int_note are not shown.
	 */
	public String toString(){
		StringBuffer buffer=new StringBuffer();
		buffer.append("[");
		buffer.append("Ptnid:"+getPtnid()+",");
		buffer.append("Fname:"+getFname()+",");
		buffer.append("Lname:"+getLname()+",");
		buffer.append("UnivID:"+getUnivid()+",");
		buffer.append("RfId/Barcode:"+getRfid()+"/"+getBarcode()+",");
		buffer.append("HomeBranch:"+getHome_branchVar()+",");
		buffer.append("Cur_out/res:"+getCur_chkout()+"/"+getCur_reserve()+",");
		buffer.append("ClaimRTN:"+getClm_rtn()+",");
		buffer.append("Owed:"+getOwed()+",");
		buffer.append("HiOdue:"+getHigh_odue()+",");
		buffer.append("ManBlk:"+getMan_blk()+",");
		buffer.append("BlkUntil:"+get(getBlock_until())+",");
		buffer.append("EXP_DATE:"+get(getExp_date()));
		buffer.append("Note:"+getNote()+",");
		buffer.append("]");
		
		return buffer.toString();
	}
	
	/**
	 * Turns null into "", so an unset date prints as nothing rather than the word null.
	 */
	private String get(Object value){
		if(value==null) return "";
		else return value.toString();
	}
}
