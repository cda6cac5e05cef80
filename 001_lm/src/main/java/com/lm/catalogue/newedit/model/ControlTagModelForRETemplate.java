package com.lm.catalogue.newedit.model;

/**
 * A control tag of a record as the template view shows it.
 */
public class ControlTagModelForRETemplate {
	private String tag;
	private String data;
	private int group;

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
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
