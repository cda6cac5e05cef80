/*
 * Holds six patron fields that callers set one by one and read back through matching getters.
 * Nothing is checked or derived, so an unset status stays the char zero and unset strings stay
 * null.
 */
package com.lm.circulation.patronmanagement.data;

/**
 * One row of the patron search result: the few patron fields the search table shows.
 */
public class PatronBriefData {
	/**
	 * A numeric key, unlike universityID and barcode, which are kept as text. It is 0 until it is
	 * set.
	 */
	private int patronID;
	private String universityID;
	private String name;
	private String barcode;
	private String patronClass;
	private char status;

	public int getPatronID() {
		return patronID;
	}
	public void setPatronID(int patronID) {
		this.patronID = patronID;
	}
	public String getUniversityID() {
		return universityID;
	}
	public void setUniversityID(String universityID) {
		this.universityID = universityID;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getBarcode() {
		return barcode;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	public String getPatronClass() {
		return patronClass;
	}
	public void setPatronClass(String patronClass) {
		this.patronClass = patronClass;
	}
	public char getStatus() {
		return status;
	}
	public void setStatus(char status) {
		this.status = status;
	}
}
