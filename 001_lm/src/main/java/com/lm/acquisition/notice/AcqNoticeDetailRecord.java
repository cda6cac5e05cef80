/*
 * Holds four integer ids for one notice detail row, read and written through plain getters and
 * setters; AcqNoticeRecord keeps a list of these in its details field.
 */
package com.lm.acquisition.notice;

/**
 * Java object that represent the noticedetail relational table.
 */
public class AcqNoticeDetailRecord {
	/**
	 * Each id starts at 0 until its setter runs, and no setter checks the value.
	 */
	private int noticeId = 0;
	private int circId = 0;
	private int itemId = 0;
	private int fineId = 0;
	
	public int getNoticeId() {
		return noticeId;
	}
	public void setNoticeId(int noticeId) {
		this.noticeId = noticeId;
	}
	public int getCircId() {
		return circId;
	}
	public void setCircId(int circId) {
		this.circId = circId;
	}
	public int getItemId() {
		return itemId;
	}
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}
	public int getFineId() {
		return fineId;
	}
	public void setFineId(int fineId) {
		this.fineId = fineId;
	}
	
	
}
