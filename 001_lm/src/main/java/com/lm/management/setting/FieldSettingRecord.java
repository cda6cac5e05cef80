/*
 * Holds one code row of a record field: the field id, the code, English and Thai descriptions and
 * an editable flag. FieldSettingList builds it, the System Setting table shows it and DBConnector
 * reads it to build its SQL.
 */
package com.lm.management.setting;

import com.lm.common.config.Config;

/**
 * Data container to store the Field information for Field Setting  
 * 
 */
public class FieldSettingRecord {
	private int fieldID;
	private String code;
	private String Description;
	private String thaiDescription;
	private char editable;

	public static final String FIELDID = "Field ID";
	public static final String CODE = "Code";
	public static final String DESCRIPTION = "Description";
	public static final String THAI_DESCRIPTION = "Thai Description";
	public static final String EDITABLE = "Editable";

	/**
	 * Table column properties in display order; index 0 is the unnamed check column, and Thai
	 * description is not among them.
	 */
	static final String[] PROPS = { "", FIELDID, CODE, DESCRIPTION, EDITABLE };

	public FieldSettingRecord() {

	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getThaiDescription() {
		return thaiDescription;
	}

	public void setThaiDescription(String description) {
		this.thaiDescription = description;
	}

	public String getEngDescription() {
		return Description;
	}

	/**
	 * Returns the Thai description when the configured language is "th" in any letter case,
	 * otherwise the English one; for example, language "TH" returns thaiDescription.
	 */
	public String getDefaultDescription() {
		String lang = Description;
		if(Config.getLanguage().equalsIgnoreCase("th")) {
			lang = thaiDescription;
		}
		return lang;
	}

	public void setEngDescription(String description) {
		this.Description = description;
	}

	public char getEditable() {
		return editable;
	}

	public void setEditable(char editable) {
		this.editable = editable;
	}

	public int getFieldID() {
		return fieldID;
	}

	public void setFieldID(int fieldID) {
		this.fieldID = fieldID;
	}

}
