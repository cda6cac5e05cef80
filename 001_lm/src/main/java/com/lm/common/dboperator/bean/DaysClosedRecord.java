/*
 * Holds one closed-day entry for a location: an id, a location id, a type char, a day-of-week
 * number and an optional date. clone produces a fully independent copy.
 */
package com.lm.common.dboperator.bean;

import java.sql.Date;

public class DaysClosedRecord {
	
	private int dcIdVar;
	private String locIdVar = new String();
	private char typeVar;
	private int dowVar;
	private Date dateVar;
	
	public void setDCId(int dcId){
		this.dcIdVar = dcId;
	}
	public int getDCId(){
		return this.dcIdVar;
	}
	
	public String getLocId()
	{
		return this.locIdVar;
	}
	public void setLocId(String locId)
	{
		this.locIdVar = locId;
	}
	
	public char getType()
	{
		return this.typeVar;
	}
	public void setType(char type)
	{
		this.typeVar = type;
	}
	
	public int getDow()
	{
		return this.dowVar;
	}
	public void setDow(int dow)
	{
		this.dowVar = dow;
	}
	
	public Date getDate()
	{
		return this.dateVar;
	}
	public void setDate(Date date)
	{
		this.dateVar = date;
	}
	
	public DaysClosedRecord clone(){
		DaysClosedRecord nRecord = new DaysClosedRecord();
		nRecord.setDCId(this.dcIdVar);
		nRecord.setLocId(new String(this.locIdVar));
		nRecord.setType(this.typeVar);
		nRecord.setDow(this.dowVar);
		// java.sql.Date is mutable, so the copy gets its own Date built from the same millisecond
		// value. A null date stays null.
		nRecord.setDate(dateVar == null ? null : new Date(this.dateVar.getTime()));
		return nRecord;
	}
}
