/*
 * Carries one access point setting, on top of what SettingsRecord supplies: a search type, a tag,
 * a subfield list and a record type.
 */
package com.lm.common.dboperator.bean;

import com.lm.catalogue.settings.SettingsRecord;

/**
 * This Class is a bean Class using for to keep 
 * 		the database data of the accesspoint table of database.
 */
public class AccesspointRecord extends SettingsRecord {
	
	private char searchType;
	private String tag; 
	private String subfieldList;
	private char recType;
	public static final String SEARCH_TYPE = "Search Type";
	public static final String TAG = "Tag";
	public static final String SUBFIELD_LIST = "Subfield List";
	/**
	 * Property names in display order. Index 0 is an empty string, so the three named properties
	 * sit at indexes 1 to 3.
	 */
	static final String[] PROPS = {"", SEARCH_TYPE, TAG, SUBFIELD_LIST };
	
	
	public void setSearchType(char searchType) {
		this.searchType = searchType;
	}
	public char getSearchType() {
		return searchType;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getTag() {
		return tag;
	}
	
	public void setSubfieldList(String subfieldList) {
		this.subfieldList = subfieldList;
	}
	public String getSubfieldList() {
		return subfieldList;
	}
	
	public void setRecType(char recType) {
		this.recType = recType;
	}
	public char getRecType() {
		return recType;
	}
	
	/**
	 * Returns the shared static array itself, not a copy, so a change made through it is seen by
	 * every caller.
	 */
	public static String[] getPROPS(){
		return PROPS;
	}

	public String toString(){
		return "[ACCESSPOINT " + recType + "] Search Type:" + searchType + " TAG:" + tag + " SUBFIELDS:" + subfieldList;
	}
}
