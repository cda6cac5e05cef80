/*
 * One template entry, used both for MARC subfields (type 'd', with recordMarcId, group and
 * indicators) and for non-MARC fields (type 'v', with fieldId). Its tag comes from the subfield
 * id, and the list classes compare it to find which tag and group an entry belongs to.
 */
package com.lm.catalogue.template.common.data;

import com.lm.common.recordmetadata.SearchRecMarcSubfield;

public class TemplateDetailData 
{
	private int 		fieldId;
	private int 		recmarcId;
	private char 		fieldType;
	private int 		order;
	private int 		group;
	private char 		indicator1;
	private char 		indicator2;
	private String 		defaultValue;
	private char		mandatory;
	private String		tag;
	/**
	 * Defaults to true; the MARC list never changes it.
	 */
	private boolean		editable = true;
	
	public int getFieldId() {
		return fieldId;
	}
	public int getRecordMarcId() {
		return recmarcId;
	}
	public char getFieldType() {
		return fieldType;
	}
	public int getOrder() {
		return order;
	}
	public int getGroup() {
		return group;
	}
	public char getIndicator1() {
		return indicator1;
	}
	public char getIndicator2() {
		return indicator2;
	}
	public String getDefaultValue() {
		return defaultValue;
	}
	public char getMandatory() {
		return mandatory;
	}
	public String getTag() {
		return tag;
	}
	public boolean getEditable() {
		return editable;
	}
	public void setFieldId(int fieldID) {
		fieldId = fieldID;
	}
	/**
	 * Ids above 0 take their tag from the SearchRecMarcSubfield lookup, while 0 and negative ids,
	 * such as the -1 of non-MARC entries, get an empty tag.
	 */
	public void setRecordMarcId(int recordMarcID)
	{
		recmarcId = recordMarcID;
		if (recordMarcID > 0) tag = SearchRecMarcSubfield.getInstance().getTag(recordMarcID);
		else tag = "";
	}
	public void setFieldType(char fieldType) {
		this.fieldType = fieldType;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	public void setGroup(int group) {
		this.group = group;
	}
	public void setIndicator1(char indicator1) {
		this.indicator1 = indicator1;
	}
	public void setIndicator2(char indicator2) {
		this.indicator2 = indicator2;
	}
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	public void setMandatory(char mandatory) {
		this.mandatory = mandatory;
	}
	public void setTag(String tag)
	{
		this.tag = new String(tag);
	}
	public void setEditable(boolean editable) {this.editable = editable;}
	/**
	 * Overload, not Object.equals: ignores tag and editable, and needs a non-null defaultValue on
	 * this side.
	 */
	public boolean equals(TemplateDetailData data)
	{
		boolean equals = true;
		if (!this.getDefaultValue().equals(data.getDefaultValue()) 
				|| this.getFieldId() != data.getFieldId()
				|| this.getFieldType() != data.getFieldType()
				|| this.getGroup() != data.getGroup()
				|| this.getIndicator1() != data.getIndicator1()
				|| this.getIndicator2() != data.getIndicator2()
				|| this.getMandatory() != data.getMandatory()
				|| this.getOrder() != data.getOrder()
				|| this.getRecordMarcId() != data.getRecordMarcId())
		{
			equals = false;
		}
		
		return equals;
	}
	
	@Override
	public TemplateDetailData clone()
	{
		TemplateDetailData newInstance = new TemplateDetailData();
		// Copying defaultValue and tag with new String needs both to be non-null.
		newInstance.setDefaultValue(new String(defaultValue));
		newInstance.setEditable(this.editable);
		newInstance.setFieldId(this.fieldId);
		newInstance.setFieldType(this.fieldType);
		newInstance.setGroup(this.group);
		newInstance.setIndicator1(this.indicator1);
		newInstance.setIndicator2(this.indicator2);
		newInstance.setMandatory(this.mandatory);
		newInstance.setOrder(this.order);
		newInstance.setRecordMarcId(this.recmarcId);
		// Runs after setRecordMarcId so that a tag set directly on the original replaces the one
		// the id lookup produced.
		newInstance.setTag(new String(this.tag));
		return newInstance;
	}
	
}
