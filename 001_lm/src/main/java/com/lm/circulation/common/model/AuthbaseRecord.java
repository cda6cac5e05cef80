/*
 * Mutable holder for one row keyed by authid: two dates, a revision counter, six single-character
 * codes and two notes, each read and written through a getter and setter pair that stores the
 * value unchanged with no validation.
 */
package com.lm.circulation.common.model;

import java.util.Date;

public class AuthbaseRecord {
	
	private int authid;
	/**
	 * The setters keep the caller's Date objects by reference, so changing one afterwards also
	 * changes what this record returns.
	 */
	private Date created, updated;
	private int revision;
	private char rec_state, auth_status, rec_status, mat_type, char_coding, encode_lvl;

	/**
	 * Null is stored as given here, so getInt_note and getNote may return null.
	 */
	private String int_note, note;
	
	
	public int getAuthid() {
		return authid;
	}
	public void setAuthid(int authid) {
		this.authid = authid;
	}
	public Date getCreated() {
		return created;
	}
	public void setCreated(Date created) {
		this.created = created;
	}
	public Date getUpdated() {
		return updated;
	}
	public void setUpdated(Date updated) {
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
	public char getAuth_status() {
		return auth_status;
	}
	public void setAuth_status(char auth_status) {
		this.auth_status = auth_status;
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
