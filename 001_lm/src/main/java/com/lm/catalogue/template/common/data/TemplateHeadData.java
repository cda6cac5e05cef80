/*
 * Header of a template: its id, staff id, record and material type, last update time, name, enDesc
 * and thDesc texts, and the shareable and locked flags. It offers a field-by-field equality check
 * and a deep copy.
 */
package com.lm.catalogue.template.common.data;

import java.sql.Timestamp;

public class TemplateHeadData 
{
	private int 		id;
	private int 		staffID;
	private char 		recordType;
	private char 		typeMat;
	private Timestamp 	lastUpdate;
	/**
	 * The strings start empty and the flags start at 'n' so a new instance can be compared and
	 * cloned; equals and clone both need these strings to be non-null.
	 */
	private String 		name = "";
	private String		enDesc = "";
	private String		thDesc = "";
	private char		shareable = 'n';
	private char		locked = 'n';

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
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public Timestamp getLastUpdate() {
		return lastUpdate;
	}
	public void setLastUpdate(Timestamp lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
	public char getLocked() {
		return locked;
	}
	public void setLocked(char locked) {
		this.locked = locked;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public char getRecordType() {
		return recordType;
	}
	public void setRecordType(char recordType) {
		this.recordType = recordType;
	}
	public char getShareable() {
		return shareable;
	}
	public void setShareable(char shareable) {
		this.shareable = shareable;
	}
	public int getStaffID() {
		return staffID;
	}
	public void setStaffID(int staffID) {
		this.staffID = staffID;
	}
	public char getTypeMat() {
		return typeMat;
	}
	public void setTypeMat(char typeMat) {
		this.typeMat = typeMat;
	}
	/**
	 * Overload, not Object.equals: compares id, name, both descriptions, record type, material
	 * type and shareable, and leaves out staffID, lastUpdate and locked.
	 */
	public boolean equals(TemplateHeadData data)
	{
		if (this.getEnDesc().equals(data.getEnDesc()) 
				&& this.getThDesc().equals(data.getThDesc())
				&& this.getId() == data.getId()
				&& this.getName().equals(data.getName())
				&& this.getRecordType() == data.getRecordType()
				&& this.getShareable() == data.getShareable()
				&& this.getTypeMat() == data.getTypeMat()) 
		{
			return true;
		}
		return false;
	}
	
	@Override
	public TemplateHeadData clone()
	{
		TemplateHeadData newInstance  = new TemplateHeadData();
		
		newInstance.setEnDesc(new String(this.enDesc));
		newInstance.setId(this.id);
		// A null timestamp stays null; otherwise a new Timestamp is built from getTime, which
		// keeps milliseconds but not finer nanoseconds.
		if (this.lastUpdate == null) newInstance.setLastUpdate(null);
		else newInstance.setLastUpdate(new Timestamp(this.lastUpdate.getTime()));
		newInstance.setLocked(this.locked);
		newInstance.setName(new String(this.name));
		newInstance.setRecordType(this.recordType);
		newInstance.setShareable(this.shareable);
		newInstance.setStaffID(this.staffID);
		newInstance.setThDesc(new String(this.thDesc));
		newInstance.setTypeMat(this.typeMat);
		
		return newInstance;
	}
}
