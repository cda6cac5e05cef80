/*
 * Holds two circulation option flags, both false until their setters are called.
 */
package com.lm.common.config.model;

public class OptionCircRecord {

	private boolean showPrintReseveQ;
	private boolean includeOldItemInfomation;
	
	public boolean isShowPrintReseveQ() {
		return showPrintReseveQ;
	}
	public void setShowPrintReseveQ(boolean showPrintReseveQ) {
		this.showPrintReseveQ = showPrintReseveQ;
	}
	public boolean isIncludeOldItemInfomation() {
		return includeOldItemInfomation;
	}
	public void setIncludeOldItemInfomation(boolean includeOldItemInfomation) {
		this.includeOldItemInfomation = includeOldItemInfomation;
	}
}
