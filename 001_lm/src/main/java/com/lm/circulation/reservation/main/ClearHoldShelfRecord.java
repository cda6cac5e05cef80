/*
 * Row model for a hold-shelf clearing table: it holds an item's title, call number, accession,
 * barcode, location, patron name, status and next patron, and shows them as eight columns through
 * ITableFiller. Callers fill every display value as a string through setters. getValue maps a
 * column index to one field and shows "n/a" for a null one. Rows get no background colors and no
 * selection state.
 */
package com.lm.circulation.reservation.main;

import com.lm.common.lmoperator.ITableFiller;

import org.eclipse.swt.graphics.Color;

class ClearHoldShelfRecord implements ITableFiller{
	/**
	 * getValue shows neither ptnid nor itemid, and toString prints only itemid.
	 */
	private int ptnid;
	private int itemid;
	private String barcode;
	private String callNum;
	private String accession;
	private String title;
	private String name;
	private String locname;
	private String itemStatus;
	private String nextPatron;
	
	public int getItemid() {
		return itemid;
	}

	public void setItemid(int itemid) {
		this.itemid = itemid;
	}

	public String getBarcode() {
		return barcode;
	}
	
	public String getCallNum() {
		return callNum;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getName() {
		return name;
	}
	
	public String getLocname() {
		return locname;
	}
	
	public String getItemStatus() {
		return itemStatus;
	}
	
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	
	public void setCallNum(String callNum) {
		this.callNum = callNum;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setLocname(String locname) {
		this.locname = locname;
	}
	
	public void setItemStatus(String itemStatus) {
		this.itemStatus = itemStatus;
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
		// Returns no color for any row or index, unlike the date-based coloring in ReserveRecord.
		return null;
	}
	@Override
	public Color[] getBackgrounds()
	{
		return null;
	}
	
	@Override
	public int getMaxColumn()
	{
		// Eight columns, matching cases 0 to 7 in getValue.
		return 8;
	}

	@Override
	public String getValue(int column)
	{
		String returnedValue = "";
		
		// Column order is title, call number, accession, barcode, location, patron name, item
		// status, next patron.
		switch(column)
		{
			case 0:
				returnedValue = this.getTitle();
				break;
			case 1:
				returnedValue = this.getCallNum();
				break;
			case 2:
				returnedValue = this.getAccession();
				break;	
			case 3:
				returnedValue = this.getBarcode();
				break;
			case 4:
				returnedValue = this.getLocname();
				break;	
			case 5:
				returnedValue = this.getName();
				break;	
			case 6:
				returnedValue = this.getItemStatus();
				break;
			case 7:
				returnedValue = this.getNextPatron();
				break;	
			default:
				// An index beyond 7 yields an empty string rather than "n/a", because this value
				// is not null.
				returnedValue = "";
				break;
		}

		// Only a null field reaches this branch; an empty string passes through as blank.
		if(returnedValue == null)
		{
			return "n/a";
		}
		
		return returnedValue;
	}

	public String getAccession() 
	{
		return accession;
	}

	public void setAccession(String accession) 
	{
		this.accession = accession;
	}

	public String getNextPatron() 
	{
		return nextPatron;
	}

	public void setNextPatron(String nextPatron) 
	{
		this.nextPatron = nextPatron;
	}
	
	public void setPtnid(int ptnid)
	{
		this.ptnid = ptnid;
	}
	
	public int getPtnid()
	{
		return this.ptnid;
	}
	
	@Override
	public String toString()
	{
		// Getters return raw fields, so unset values print as "null": itemid 12 with no names
		// gives "Itemid : 12, Patron : null, Next : null".
		StringBuffer buffer = new StringBuffer();
		buffer.append("Itemid : " + this.getItemid());
		buffer.append(", Patron : " + this.getName());
		buffer.append(", Next : " + this.getNextPatron());
		return buffer.toString();
	}
}
