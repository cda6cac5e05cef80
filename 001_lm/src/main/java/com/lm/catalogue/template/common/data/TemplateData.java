/*
 * Holds one catalogue template: a head plus five sections of detail entries (fixed, 008, control,
 * MARC and non-MARC fields) and an int mode that starts at -1. Both constructors go through
 * initial, which stores the head and creates empty sections; the control and MARC sections receive
 * the head's record type. Setters can replace a section whole, equals compares the head and then
 * each section, and clone copies each of them.
 */
package com.lm.catalogue.template.common.data;

public class TemplateData {

	private TemplateHeadData head;

	private TemplateDataFixField fixFields;

	private TemplateData008Field c008Fields;

	private TemplateDataControlField controlFields;

	private TemplateDataMarcField marcFields;

	private TemplateDataNonMarcField nonMarcFields;

	private int mode = -1;

	/**
	 * Builds a new head with id -1 from the record type and material type.
	 */
	public TemplateData(char recordType, char typeMat) {
		TemplateHeadData head = new TemplateHeadData();
		head.setRecordType(recordType);
		head.setTypeMat(typeMat);
		head.setId(-1);

		initial(head);
	}
	
	public TemplateData(TemplateHeadData head) {
		initial(head);
	}

	/**
	 * Stores the given head object itself, not a copy, so its record type should already be set:
	 * the control and MARC sections read it here.
	 */
	private void initial(TemplateHeadData head) {
		this.head = head;

		fixFields = new TemplateDataFixField();
		c008Fields = new TemplateData008Field();
		controlFields = new TemplateDataControlField(head.getRecordType());
		marcFields = new TemplateDataMarcField(head.getRecordType());
		nonMarcFields = new TemplateDataNonMarcField();
	}

	public TemplateHeadData getHead() {
		return head;
	}

	public void setFixedFields(TemplateDataFixField tdff) {
		this.fixFields = tdff;
	}

	public TemplateDataFixField getFixFields() {
		return fixFields;
	}

	public void set008Fields(TemplateData008Field td8f) {
		this.c008Fields = td8f;
	}

	public TemplateData008Field get008Fields() {
		return c008Fields;
	}

	public void setControlFields(TemplateDataControlField tdcf) {
		this.controlFields = tdcf;
	}

	public TemplateDataControlField getControlFields() {
		return controlFields;
	}

	public void setMarcFields(TemplateDataMarcField tdmf) {
		this.marcFields = tdmf;
	}

	public TemplateDataMarcField getMarcFields() {
		return marcFields;
	}

	public void setNonMarcFields(TemplateDataNonMarcField non) {
		this.nonMarcFields = non;
	}

	public TemplateDataNonMarcField getNonMarcFields() {
		return this.nonMarcFields;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
	
	/**
	 * Takes a TemplateData argument, so it overloads rather than overrides Object.equals; the
	 * check stops at the first part that differs.
	 */
	public boolean equals(TemplateData data) {
		boolean equals = false;
		
		if (getHead().equals(data.getHead())
				&& getFixFields().equals(data.getFixFields())
				&& get008Fields().equals(data.get008Fields())
				&& getControlFields().equals(data.getControlFields())
				&& getMarcFields().equals(data.getMarcFields())
				&& getNonMarcFields().equals(data.getNonMarcFields())) {
			equals = true;
		}
		
		return equals;
	}
	
	public Object clone() {
		// The constructor creates empty sections, and the setters below then replace them with
		// clones of this object's sections.
		TemplateData newInstance = new TemplateData(head.clone());
		
		newInstance.setMode(this.mode);
		newInstance.setFixedFields(this.fixFields.clone());
		newInstance.set008Fields(this.c008Fields.clone());
		newInstance.setControlFields(this.controlFields.clone());
		newInstance.setMarcFields(this.marcFields.clone());
		newInstance.setNonMarcFields(this.nonMarcFields.clone());
		
		return newInstance;
	}
 
}
