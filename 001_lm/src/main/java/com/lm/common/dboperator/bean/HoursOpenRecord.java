/*
 * Holds one opening-hours entry for a location: an order number, a type char, a day-of-week
 * number, an optional date, and open and close times kept as strings. clone returns a copy that
 * shares no mutable state with the original.
 */
package com.lm.common.dboperator.bean;

import java.sql.Date;

public class HoursOpenRecord {
	private int orderVar;
	private String locIdVar = new String();
	private char typeVar;
	private int dowVar;
	private Date dateVar;
	private String openVar = new String();
	private String closeVar = new String();
	
	public String getLocId()
	{
		return this.locIdVar;
	}
	public void setLocId(String locId)
	{
		this.locIdVar = locId;
	}
	public int getOrder(){
		return this.orderVar;
	}
	public void setOrder(int order){
		this.orderVar = order;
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
	
	public String getOpen()
	{
		return this.openVar;
	}
	public void setOpen(String open)
	{
		this.openVar = open;
	}
	
	public String getClose()
	{
		return this.closeVar;
	}
	public void setClose(String close)
	{
		this.closeVar = close;
	}
	
	/**
	 * The Date is rebuilt from its millisecond value because java.sql.Date is mutable, and a null
	 * date stays null. The open and close strings are shared, as String objects cannot change.
	 */
	public HoursOpenRecord clone(){
		HoursOpenRecord nRecord = new HoursOpenRecord();
		nRecord.setOrder(this.orderVar);
		nRecord.setLocId(new String(this.locIdVar));
		nRecord.setType(this.typeVar);
		nRecord.setDow(this.dowVar);
		nRecord.setDate(dateVar == null ? null : new Date(this.dateVar.getTime()));
		nRecord.setOpen(this.openVar);
		nRecord.setClose(this.closeVar);
		return nRecord;
	}

	
}
