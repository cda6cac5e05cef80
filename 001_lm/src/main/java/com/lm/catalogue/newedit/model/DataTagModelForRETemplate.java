/*
 * Carries one data tag for the template view as plain fields, each getter returning what its
 * setter stored.
 */
package com.lm.catalogue.newedit.model;

/**
 * A data tag of a record as the template view shows it.
 */
public class DataTagModelForRETemplate {
	private String tag;
	/**
	 * With no initializer, ind1 and ind2 start as the char value 0, not a blank, while tag and
	 * data start as null.
	 */
	private char ind1;
	private char ind2;
	private String data;
	private int group;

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

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}
}
