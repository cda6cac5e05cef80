package com.lm.common.recordmanager.recordeditor.impl;

/**
 * A fixed field's name with the value on screen, as the print templates read it.
 */
public class FixedNameValueBean {
	private String name;
	private String value;

	public FixedNameValueBean(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
