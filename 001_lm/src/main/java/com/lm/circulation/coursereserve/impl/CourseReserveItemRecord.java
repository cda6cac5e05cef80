package com.lm.circulation.coursereserve.impl;

import com.lm.circulation.common.model.CourseItemRecord;

/**
 * Course item record extended with the title,
 * call number and barcode of the item.
 */

public class CourseReserveItemRecord extends CourseItemRecord {
	/**
	 * These three fields add item details to what CourseItemRecord holds.
	 */
	private String title; 
	private String call_num; 
	private String barcode; 
	
	/**
	 * next set of methods are getters/setters to manage
	 * titlename property
	 */
	public void setTitle(String titleName) {
		this.title = titleName;
	}
	
	public String getTitle() {
		return title;
	}	
	
	/**
	 * next set of methods are getters/setters to manage
	 * callnum property
	 */
	public void setCallNum(String callNum) {
		// The property is spelled callNum in the accessors and call_num in the field.
		this.call_num = callNum;
	}
	
	public String getCallNum() {
		return call_num;
	}
	
	/**
	 * next set of methods are getters/setters to manage
	 * barcode property
	 */
	public void setBarcode(String barCode) {
		this.barcode = barCode;
	}
	
	/**
	 * The getter is spelled getBarCode while the setter is setBarcode, so callers must use these
	 * exact names.
	 */
	public String getBarCode() {
		return barcode;
	}
}
