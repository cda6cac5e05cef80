package com.lm.circulation.coursereserve.impl;

import com.lm.circulation.common.model.CourseRecord;

/**
 * Course record extended with the number of items
 * on reserve for the course.
 */

public class CourseReserveRecord extends CourseRecord {
	/**
	 * This is only a stored count and nothing here keeps it in line with the actual items. It is 0
	 * until set.
	 */
	private int itemCount; 
	
	/**
	 * next set of methods are getters/setters to manage
	 * itemCount property
	 */
	public void setItemCount(int count) {
		itemCount = count;
	}
	
	public int getItemCount() {
		return itemCount;
	}	
}
