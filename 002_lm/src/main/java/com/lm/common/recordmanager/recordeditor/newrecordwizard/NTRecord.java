/*
 * Holds the settings of one tag row, which callers fill and read only through getters and setters.
 * No field is checked or derived, so unset chars stay the char zero, ints stay zero and strings
 * stay null.
 */
package com.lm.common.recordmanager.recordeditor.newrecordwizard;

/**
 * A tag row of the new record wizard.
 */
public class NTRecord {
	private String tag;
	private char ind1;
	private char ind2;
	private String subfield;
	private String deFault;
	/**
	 * A char rather than a boolean. This class gives its values no meaning.
	 */
	private char mandatory;
	private int group;
	private int order;
	private String position;
	/**
	 * Its accessors are getRFName and setRFName, capitalised unlike the field, so JavaBeans
	 * introspection names this property RFName.
	 */
	private String rfName;
	private String enDesc;

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public char getInd1() {
		return ind1;
	}

	public void setInd1(char ind1) {
		this.ind1 = ind1;
	}

	public char getInd2() {
		return ind2;
	}

	public void setInd2(char ind2) {
		this.ind2 = ind2;
	}

	public String getSubfield() {
		return subfield;
	}

	public void setSubfield(String subfield) {
		this.subfield = subfield;
	}

	public String getDeFault() {
		return deFault;
	}

	public void setDeFault(String deFault) {
		this.deFault = deFault;
	}

	public char getMandatory() {
		return mandatory;
	}

	public void setMandatory(char mandatory) {
		this.mandatory = mandatory;
	}

	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getRFName() {
		return rfName;
	}

	public void setRFName(String rfName) {
		this.rfName = rfName;
	}

	public String getEnDesc() {
		return enDesc;
	}

	public void setEnDesc(String enDesc) {
		this.enDesc = enDesc;
	}
}
