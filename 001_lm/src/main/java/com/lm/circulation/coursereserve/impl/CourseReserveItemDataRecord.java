package com.lm.circulation.coursereserve.impl;

/**
 * Holds a course reserve record together with
 * a course reserve item record.
 */

public class CourseReserveItemDataRecord {
	
	/**
	 * Both parts are created up front, so neither field is null on a new instance. The fields have
	 * package access only.
	 */
	CourseReserveRecord courseRecord = new CourseReserveRecord();
	CourseReserveItemRecord itemCourseRecord = new CourseReserveItemRecord();

}
