/*
 * Holds one record field for the field setting screen: its numeric id, one-character record type,
 * name and description, each set through a setter; nothing is checked or derived.
 */
package com.lm.management.setting;

/**
 * Data container to store one Record Field (RECFIELD) for the Field Setting screen
 *
 */
public class RecFieldRecord {
	/**
	 * Stays 0 until setFieldID is called.
	 */
	private int fieldID;
	private char recType;
	private String rfName;
	private String description;

	public RecFieldRecord() {

	}

	public int getFieldID() {
		return fieldID;
	}

	public void setFieldID(int fieldID) {
		this.fieldID = fieldID;
	}

	public void setRecType(char recType) {
		this.recType = recType;
	}

	public String getRfName() {
		return rfName;
	}

	public void setRfName(String rfName) {
		this.rfName = rfName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
