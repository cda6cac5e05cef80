/*
 * Pairs a location id with its name, both kept as strings and passed in and out unchanged by the
 * accessors.
 */
package com.lm.common.help;

/**
 * A location listed by the help window.
 */
public class HelpRecordDisplay {
	private String locId;
	private String locName;

	public String getLocId() {
		return locId;
	}

	public void setLocId(String locId) {
		this.locId = locId;
	}

	public String getLocName() {
		return locName;
	}

	public void setLocName(String locName) {
		this.locName = locName;
	}
}
