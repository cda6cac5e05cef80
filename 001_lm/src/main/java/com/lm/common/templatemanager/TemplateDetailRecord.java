/*
 * A mutable holder for one row of the TEMPLATEDETAIL table; TemplateManager creates one per row
 * and fills every field through the setters. The row ties a field or MARC entry to a template and
 * carries its display order, grouping, indicators, default value and mandatory code.
 */
package com.lm.common.templatemanager;

public class TemplateDetailRecord {
	private int tmplId;
	private int fieldId;
	private int recMarcId;
	/**
	 * Only the first character of FIELD_TYPE is kept; TemplateManager filters on 'f', 'v', 'd',
	 * 'c' and 'p' and picks the lookup key by this value.
	 */
	private char fieldType;
	private int order;
	private int group;
	/**
	 * Only the first characters of IND1 and IND2 are kept; TemplateManager's indicator getters
	 * return them widened to int.
	 */
	private char indicator1;
	private char indicator2;
	/**
	 * Taken straight from the DEFAULT column, so it is null when that column is SQL NULL.
	 */
	private String defaultValue;
	/**
	 * Only the first character of MANDATORY is kept; no values are checked here.
	 */
	private char mandatory;


	public String getDefaultValue() {
		return defaultValue;
	}
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	public int getFieldId() {
		return fieldId;
	}
	public void setFieldId(int fieldId) {
		this.fieldId = fieldId;
	}
	public char getFieldType() {
		return fieldType;
	}
	public void setFieldType(char fieldType) {
		this.fieldType = fieldType;
	}
	public int getGroup() {
		return group;
	}
	public void setGroup(int group) {
		this.group = group;
	}
	public char getIndicator1() {
		return indicator1;
	}
	public void setIndicator1(char indicator1) {
		this.indicator1 = indicator1;
	}
	public char getIndicator2() {
		return indicator2;
	}
	public void setIndicator2(char indicator2) {
		this.indicator2 = indicator2;
	}
	public char getMandatory() {
		return mandatory;
	}
	public void setMandatory(char mandatory) {
		this.mandatory = mandatory;
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	public int getRecMarcId() {
		return recMarcId;
	}
	public void setRecMarcId(int recMarcId) {
		this.recMarcId = recMarcId;
	}
	public int getTmplId() {
		return tmplId;
	}
	public void setTmplId(int tmplId) {
		this.tmplId = tmplId;
	}
}
