/*
 * Holds one bindery contact record and lets it be shown as a table row through ITableFiller.
 * Fields start at defaults (-1 for the ints, "" for text, 'e' for lang), so a freshly built record
 * holds no null until a setter passes one. getValue and getMaxColumn together describe six display
 * columns, getBackground hands row striping to the configured theme, and set copies another record
 * field by field.
 */
package com.lm.circulation.common.model;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.ITableFiller;

import org.eclipse.swt.graphics.Color;

public class BinderyRecord
														implements ITableFiller
					{

	/**
	 * -1 marks an id or period not yet assigned; getValue(0) shows it as "-1".
	 */
	private int binderyid = -1, next_claim = -1,   bind_period = -1;
	private String   name ="", shipping_addr = "", payment_addr = ""
													, contact = "", email = ""
													, phone1 = ""
													, phone2 = ""
													;
	private char lang = 'e';
	private String claim_message = "", note = ""; 
	
	public BinderyRecord(){
		
	}
	
	public int getBinderyid() {
		return binderyid;
	}
	public void setBinderyid(int binderyid) {
		this.binderyid = binderyid;
	}
	public String getName() {
		return name;
	}
	/**
	 * No null guard here or in the other String setters, so the "" defaults can be replaced by
	 * null.
	 */
	public void setName(String name) {
		this.name = name;
	}
	public String getShipping_addr() {
		return shipping_addr;
	}
	public void setShipping_addr(String shipping_addr) {
		this.shipping_addr = shipping_addr;
	}
	public String getPayment_addr() {
		return payment_addr;
	}
	public void setPayment_addr(String payment_addr) {
		this.payment_addr = payment_addr;
	}
	public String getContact() {
		return contact;
	}
	public void setContact(String contact) {
		this.contact = contact;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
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
	public char getLang() {
		return lang;
	}
	public void setLang(char lang) {
		this.lang = lang;
	}
	public int getBind_period() {
		return bind_period;
	}
	public void setBind_period(int bind_period) {
		this.bind_period = bind_period;
	}
	public int getNext_claim() {
		return next_claim;
	}
	public void setNext_claim(int next_claim) {
		this.next_claim = next_claim;
	}
	public String getClaim_message() {
		return claim_message;
	}
	public void setClaim_message(String claim_message) {
		this.claim_message = claim_message;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * Only id, name, contact, email, phones and note appear; addresses, lang, periods and claim
	 * message are left out, e.g. "[BinderyID:3 Name:X contact: email: phone:1, 2 note:]".
	 */
	@Override
	public String toString() {
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("[");
		sb.append("BinderyID:").append(getBinderyid()).append(" ");
		sb.append("Name:").append(getName()).append(" ");
		sb.append("contact:").append(getContact()).append(" ");
		sb.append("email:").append(getEmail()).append(" ");
		sb.append("phone:").append(getPhone1()).append(", ").append(getPhone2()).append(" ");
		sb.append("note:").append(getNote());
		sb.append("]");
		
		return sb.toString();
	}
	
	/**
	 * Overwrites every field, binderyid included, with the values of bindery, sharing its String
	 * references.
	 */
	public void set(BinderyRecord bindery){
		this.setBinderyid(bindery.getBinderyid());
		this.setName(bindery.getName());
		this.setShipping_addr(bindery.getShipping_addr());
		this.setPayment_addr(bindery.getPayment_addr());
		this.setContact(bindery.getContact());
		this.setEmail(bindery.getEmail());
		this.setPhone1(bindery.getPhone1());
		this.setPhone2(bindery.getPhone2());
		this.setLang(bindery.getLang());
		this.setBind_period(bindery.getBind_period());
		this.setNext_claim(bindery.getNext_claim());
		this.setClaim_message(bindery.getClaim_message());
		this.setNote(bindery.getNote());
	}


	/**
	 * The column index picks the field; any index outside 0..5 falls through to null.
	 */
	@Override
	public String getValue(int col) {
		
		switch(col){
		case 0: return String.valueOf(getBinderyid());
		case 1: return getName();
		case 2: return getContact();
		case 3: return getEmail();
		// Both phones share one column joined by ", ", e.g. phone1 "555" and phone2 "" give "555,
		// ".
		case 4: return new StringBuilder().append(getPhone1()).append(", ").append(getPhone2()).toString();
		case 5: return getNote();
		}
				
		return null;
	}
	
	@Override
	public int getMaxColumn() {
		return 6;
	}
	
	@Override
	public Color getBackground(int row) {
		// Row colour comes from the theme's strip colour for this row index, not from record data.
		return Config.getTheme().getBgRowStrip(row);
	}

	@Override
	public Color[] getBackgrounds() {
		return null;
	}

	/**
	 * Checked state is not kept: isChecked always returns false and setChecked ignores its
	 * argument.
	 */
	@Override
	public boolean isChecked() {
		return false;
	}

	@Override
	public void setChecked(boolean isChecked) {
		
	}

}
