/*
 * Mutable holder for one row keyed by bibid, with a branch id, created and updated timestamps, a
 * revision counter, twelve single-character codes, eight text fields and a cat_date. Getters
 * return fields directly; every String setter maps null to the empty string, while the char, int
 * and date setters store values unchanged.
 */
package com.lm.circulation.common.model;

import java.sql.Timestamp;
import java.util.Date;

public class BibbaseRecord {
	
	private int bibid;
	private String branchid;
	/**
	 * java.sql.Timestamp keeps nanoseconds, unlike the java.util.Date used for cat_date; all three
	 * are stored by reference, not copied.
	 */
	private Timestamp created, updated;
	private int revision;
	private char rec_state, bib_status, rec_status, mat_type, bib_lvl, type_ctrl
			, char_coding, encode_lvl, cat_form, link_req, type_mat, nat_cont;
	/**
	 * These start as null, so a getter returns null until its setter has run at least once; only
	 * after that is the value guaranteed non-null.
	 */
	private String  country, lang, year
						, edition, title, branch_list, int_note, note;
	private Date cat_date;

	public int getBibid() {
		return bibid;
	}
	public void setBibid(int bibid) {
		this.bibid = bibid;
	}
	public String getBranchid() {
		return branchid;
	}
	public void setBranchid(String branchid) {
		// Null becomes "", e.g. setBranchid(null) makes getBranchid() return "" so callers can
		// call String methods on it without a null check.
		if(branchid == null)
			this.branchid = "";
		else
			this.branchid = branchid;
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
	public void setRec_state(char rec_state) {
		this.rec_state = rec_state;
	}
	public char getBib_status() {
		return bib_status;
	}
	public void setBib_status(char bib_status) {
		this.bib_status = bib_status;
	}
	public Date getCat_date() {
		return cat_date;
	}
	public void setCat_date(Date cat_date) {
		this.cat_date = cat_date;
	}
	public char getRec_status() {
		return rec_status;
	}
	public void setRec_status(char rec_status) {
		this.rec_status = rec_status;
	}
	public char getMat_type() {
		return mat_type;
	}
	public void setMat_type(char mat_type) {
		this.mat_type = mat_type;
	}
	public char getBib_lvl() {
		return bib_lvl;
	}
	public void setBib_lvl(char bib_lvl) {
		this.bib_lvl = bib_lvl;
	}
	public char getType_ctrl() {
		return type_ctrl;
	}
	public void setType_ctrl(char type_ctrl) {
		this.type_ctrl = type_ctrl;
	}
	public char getChar_coding() {
		return char_coding;
	}
	public void setChar_coding(char char_coding) {
		this.char_coding = char_coding;
	}
	public char getEncode_lvl() {
		return encode_lvl;
	}
	public void setEncode_lvl(char encode_lvl) {
		this.encode_lvl = encode_lvl;
	}
	public char getCat_form() {
		return cat_form;
	}
	public void setCat_form(char cat_form) {
		this.cat_form = cat_form;
	}
	public char getLink_req() {
		return link_req;
	}
	public void setLink_req(char link_req) {
		this.link_req = link_req;
	}
	public char getType_mat() {
		return type_mat;
	}
	public void setType_mat(char type_mat) {
		this.type_mat = type_mat;
	}
	public char getNat_cont() {
		return nat_cont;
	}
	public void setNat_cont(char nat_cont) {
		this.nat_cont = nat_cont;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		if(country == null)
			this.country = "";
		else
			this.country = country;
	}
	public String getLang() {
		return lang;
	}
	public void setLang(String lang) {
		if(lang == null)
			this.lang = "";
		else
			this.lang = lang;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		// Year is plain text: any string is accepted without parsing or range check, and null
		// turns into "".
		if(year == null)
			this.year = "";
		else
			this.year = year;
	}
	public String getEdition() {
		return edition;
	}
	public void setEdition(String edition) {
		if(edition == null)
			this.edition = "";
		else
			this.edition = edition;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		if(title == null)
			this.title = "";
		else
			this.title = title;
	}
	public String getBranch_list() {
		return branch_list;
	}
	public void setBranch_list(String branch_list) {
		// branch_list is kept as one String; nothing here splits or checks its contents.
		if(branch_list == null)
			this.branch_list = "";
		else
			this.branch_list = branch_list;
	}
	public String getInt_note() {
		return int_note;
	}
	public void setInt_note(String int_note) {
		if(int_note == null)
			this.int_note = "";
		else
			this.int_note = int_note;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		// After this, a note set to null and a note explicitly set to "" look the same to callers.
		if(note == null)
			this.note = "";
		else
			this.note = note;
	}
	
	
	
	
	
	
	
}
