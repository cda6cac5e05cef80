/*
 * A mutable holder for one row of the TEMPLATE table, which TemplateManager creates and fills
 * through the setters for each row it loads. Besides the plain accessors, getDefaultDesc picks
 * between the two stored descriptions using the language that Config reports.
 */
package com.lm.common.templatemanager;

import com.lm.common.config.Config;

import java.sql.Timestamp;

public class TemplateRecord {

	private int tmplId;
	private int staffId;
	private char recType;
	private char typeMat;
	/**
	 * The getter and setter for this field are named getUpdatedTimestamp and setUpdatedTimestamp,
	 * not after the field.
	 */
	private Timestamp updated;
	private String tmplName;
	private String enDesc;
	private String thDesc;
	/**
	 * TemplateManager treats the template as shared only when this is lowercase 'y'.
	 */
	private char sharable;

	public String getEnDesc() {
		return enDesc;
	}

	public void setEnDesc(String enDesc) {
		this.enDesc = enDesc;
	}

	public String getThDesc() {
		return thDesc;
	}

	public void setThDesc(String thDesc) {
		this.thDesc = thDesc;
	}

	/**
	 * Returns thDesc only when Config.getLanguage() equals exactly "th"; any other value,
	 * including "TH", gives enDesc.
	 */
	public String getDefaultDesc() {
		return ( Config.getLanguage().equals("th") ) ? thDesc : enDesc;
	}

	public char getRecType() {
		return recType;
	}

	public void setRecType(char recType) {
		this.recType = recType;
	}

	public char getSharable() {
		return sharable;
	}

	public void setSharable(char sharable) {
		this.sharable = sharable;
	}

	public int getStaffId() {
		return staffId;
	}

	public void setStaffId(int staffId) {
		this.staffId = staffId;
	}

	public int getTmplId() {
		return tmplId;
	}

	public void setTmplId(int tmplId) {
		this.tmplId = tmplId;
	}

	public String getTmplName() {
		return tmplName;
	}

	public void setTmplName(String tmplName) {
		this.tmplName = tmplName;
	}

	public char getTypeMat() {
		return typeMat;
	}

	public void setTypeMat(char typeMat) {
		this.typeMat = typeMat;
	}

	public Timestamp getUpdatedTimestamp() {
		return updated;
	}

	public void setUpdatedTimestamp(Timestamp updated) {
		this.updated = updated;
	}

}
