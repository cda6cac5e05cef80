package com.lm.common.misc.model;

public class RecFieldAndValue {
	
	private String rfName;
	private String value;
	private String valuedesc;
	private char datatype;
	
	/**
	 * Both arguments must be non-null because new String throws otherwise. The setters accept
	 * null. valuedesc starts null and datatype starts as char zero.
	 */
	public RecFieldAndValue(String rfName, String value) {
		this.rfName = new String(rfName);
		this.value = new String(value);
	}

	/**
	 * @return the rfName
	 */
	public String getRfName() {
		return rfName;
	}

	/**
	 * @param rfName the rfName to set
	 */
	public void setRfName(String rfName) {
		this.rfName = rfName;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * @return the valuedesc
	 */
	public String getValuedesc() {
		return valuedesc;
	}

	/**
	 * @param valuedesc the valuedesc to set
	 */
	public void setValuedesc(String valuedesc) {
		this.valuedesc = valuedesc;
	}

	/**
	 * @return the datatype
	 */
	public char getDatatype() {
		return datatype;
	}

	/**
	 * @param datatype the datatype to set
	 */
	public void setDatatype(char datatype) {
		this.datatype = datatype;
	}

	
}
