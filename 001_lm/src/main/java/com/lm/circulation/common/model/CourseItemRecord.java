package com.lm.circulation.common.model;

import java.util.Date;

/**
 * <p>
 * Title: CourseItemRecord.java
 * </p>
 */

public class CourseItemRecord {
	/**
	 * Ties a course to an item between begin and end. The Date objects are kept as passed in, not
	 * copied, so callers share them.
	 */
	private int courseid;
	private int itemid;
	private Date begin;
	private Date end;

	/**
	 * @param courseid
	 *            the courseid to set
	 */
	public void setCourseid(int courseid) {
		this.courseid = courseid;
	}

	/**
	 * @return the courseid
	 */
	public int getCourseid() {
		return courseid;
	}

	/**
	 * @param itemid
	 *            the itemid to set
	 */
	public void setItemid(int itemid) {
		this.itemid = itemid;
	}

	/**
	 * @return the itemid
	 */
	public int getItemid() {
		return itemid;
	}

	/**
	 * @param begin
	 *            the begin to set
	 */
	public void setBegin(Date begin) {
		this.begin = begin;
	}

	/**
	 * @return the begin
	 */
	public Date getBegin() {
		return begin;
	}

	/**
	 * @param end
	 *            the end to set
	 */
	public void setEnd(Date end) {
		this.end = end;
	}

	/**
	 * @return the end
	 */
	public Date getEnd() {
		return end;
	}

}
