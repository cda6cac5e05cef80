package com.lm.catalogue.heading_change;

/**
 * One row of the heading change report: the change type, the heading entry, the cataloguing
 * date of its record, the module and staff that made the change and the date of the change.
 */
public class HeadingChangeRecord {
	private String type;
	private String entry;
	private String catDate;
	private String module;
	private String staff;
	private String entryDate;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getEntry() {
		return entry;
	}

	public void setEntry(String entry) {
		this.entry = entry;
	}

	public String getCatDate() {
		return catDate;
	}

	public void setCatDate(String catDate) {
		this.catDate = catDate;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getStaff() {
		return staff;
	}

	public void setStaff(String staff) {
		this.staff = staff;
	}

	public String getEntryDate() {
		return entryDate;
	}

	public void setEntryDate(String entryDate) {
		this.entryDate = entryDate;
	}
}
