/*
 * Holds a location id and two name Strings, en_Name and th_Name, each starting as an empty String,
 * with plain setters and getters.
 */
package com.lm.common.dboperator.bean;

public class LocationRecord {
	private String locId = new String();
	private String en_Name = new String();
	private String th_Name = new String();

	public void setLocId(String locId) {
		this.locId = locId;
	}

	public String getLocId() {
		return locId;
	}

	public void setEn_Name(String en_Name) {
		this.en_Name = en_Name;
	}

	public String getEn_Name() {
		return en_Name;
	}

	public void setTh_Name(String th_Name) {
		this.th_Name = th_Name;
	}

	public String getTh_Name() {
		return th_Name;
	}
	/**
	 * The copy shares the locId object but gets new name Strings. Both names must be non-null, or
	 * new String throws NullPointerException.
	 */
	public LocationRecord clone()
	{
		LocationRecord outRecord = new LocationRecord();
		outRecord.setLocId(locId);
		outRecord.setEn_Name(new String(en_Name));
		outRecord.setTh_Name(new String(th_Name));
		return outRecord;
	}	
}
