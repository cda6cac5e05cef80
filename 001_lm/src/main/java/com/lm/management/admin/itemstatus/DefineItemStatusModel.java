/*
 * Extends CircItemStatusRecord with two plain string fields, enDesc and thDesc, each with a getter
 * and a setter.
 */
package com.lm.management.admin.itemstatus;

import com.lm.common.recordmetadata.CircItemStatusRecord;

public class DefineItemStatusModel extends CircItemStatusRecord {
	private String enDesc;
	private String thDesc;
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

}
