/*
 * Row model for a ten-column table of outstanding reservations. Every displayed value, including
 * queue order and the dates, is held as a string set by the caller. getValue returns each field as
 * it is, so a null field is returned as null instead of being replaced as in ClearHoldShelfRecord.
 * Every row gets the theme's plain background and can never be checked.
 */
package com.lm.circulation.reservation.main;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.ITableFiller;

import org.eclipse.swt.graphics.Color;

class OutstandingRecord implements ITableFiller
{
	/**
	 * circid and itemid are not among the displayed columns.
	 */
	private int    circid;
	private int    itemid;
	private String title;
	private String call_num;
	private String accession;
	private String locname;
	private String level;
	private String name;
	/**
	 * Queue order and both dates are held as text, so they reach the table exactly as they were
	 * set, and any number or date formatting must happen before the setter.
	 */
	private String qorder;
	private String notWantAfter;
	private String lastPickup;
	private String clearReserve;
	
	public int getItemid() {
		return itemid;
	}

	public void setItemid(int itemid) {
		this.itemid = itemid;
	}

	public int getCircid() {
		return circid;
	}

	public void setCircid(int circid) {
		this.circid = circid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCall_num() {
		return call_num;
	}

	public void setCall_num(String call_num) {
		this.call_num = call_num;
	}
	
	public String getAccession() {
		return accession;
	}

	public void setAccession(String accession) {
		this.accession = accession;
	}

	public String getLocname() {
		return locname;
	}

	public void setLocname(String locname) {
		this.locname = locname;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getQorder() {
		return qorder;
	}

	public void setQorder(String qorder) {
		this.qorder = qorder;
	}

	public String getNotWantAfter() {
		return notWantAfter;
	}

	public void setNotWantAfter(String notWantAfter) {
		this.notWantAfter = notWantAfter;
	}

	public String getLastPickup() {
		return lastPickup;
	}

	public void setLastPickup(String lastPickup) {
		this.lastPickup = lastPickup;
	}

	public String getClearReserve() {
		return clearReserve;
	}

	public void setClearReserve(String clearReserve) {
		this.clearReserve = clearReserve;
	}

	@Override
	public boolean isChecked() 
	{
		return false;
	}

	@Override
	public void setChecked(boolean isChecked) 
	{
	}
	@Override
	public Color getBackground(int index)
	{
		// The same plain color for every index and every record, whatever the reservation dates.
		return Config.getTheme().getBgRowPlain();
	}
	@Override
	public Color[] getBackgrounds()
	{
		return null;
	}
	
	@Override
	public int getMaxColumn()
	{
		// Ten columns, matching cases 0 to 9 in getValue.
		return 10;
	}

	@Override
	public String getValue(int column)
	{
		// Column order is title, call number, accession, location, level, name, queue order,
		// not-want-after, last pickup, clear reserve. An out-of-range index gives an empty string.
		switch(column)
		{
			case 0:
				return this.getTitle();
			case 1:
				return this.getCall_num();
			case 2:
				return this.getAccession();
			case 3:
				return this.getLocname();
			case 4:
				return this.getLevel();
			case 5:
				return this.getName();
			case 6:
				return this.getQorder();
			case 7:
				return this.getNotWantAfter();
			case 8:
				return this.getLastPickup();	
			case 9:
				return this.getClearReserve();
			default:
				return "";
		}
	}
}
