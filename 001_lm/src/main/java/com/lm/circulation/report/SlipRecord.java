/*
 * Carries the text fields printed on a slip; each field starts as an empty string, so a getter
 * returns null only after its setter was given null.
 */
package com.lm.circulation.report;

/**
 * Data printed on slips, such as transit slip and reserve slip
 * @module: Slip Record
 */
public class SlipRecord {
	/**
	 * Fields are protected so subclasses can read and set them directly without the setters.
	 */
	protected String title			= "";
	/**
	 * The date is kept as ready-to-print text; no parsing or formatting happens here.
	 */
	protected String current_date	= "";
	protected String item_title		= "";
	protected String item_barcode	= "";
	protected String item_location	= "";		//options
	protected String checkin_branch = "";		//transit slip	
	
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	
	public String getCurrent_date() { return current_date; }
	public void setCurrent_date(String current_date) {
		this.current_date = current_date;
	}
	
	public String getItem_title() { return item_title; }
	public void setItem_title(String item_title) {
		this.item_title = item_title;
	}
	
	public String getItem_barcode() { return item_barcode; }
	public void setItem_barcode(String item_barcode) { this.item_barcode = item_barcode; }
	
	public String getItem_location() { return item_location; }
	public void setItem_location(String item_location) {
		this.item_location = item_location;
	}
	
	public String getCheckin_branch() { return checkin_branch; }
	public void setCheckin_branch(String checkin_branch) {
		this.checkin_branch = checkin_branch;
	}
}
