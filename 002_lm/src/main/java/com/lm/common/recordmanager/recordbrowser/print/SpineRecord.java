package com.lm.common.recordmanager.recordbrowser.print;

/**
 * A spine label: the title and call number of an item.
 */
public class SpineRecord {
	private String title;
	private String callNum;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCallNum() {
		return callNum;
	}

	public void setCallNum(String callNum) {
		this.callNum = callNum;
	}
}
