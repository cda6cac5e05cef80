/*
 * A reservation record widened with item-level display data: author, bib call number, location
 * name, due date, reserve count and barcode. Both constructors first run the superclass no-arg
 * constructor, which fetches the database handle. The full constructor puts the location id in the
 * superclass and sends the item id through the overridden setItemid, so this class and the
 * superclass each hold the same item id.
 */
package com.lm.circulation.reservation.main;

import java.sql.Timestamp;

public class BibInformationRecord extends BibItemReserveRecord
{
	private String author;
	private String bib_callnumber;
	private String locname;
	private Timestamp due_date;
	private int	num_reserve;
	private int itemid;
	private String barcode;
	
	public BibInformationRecord(String barcode, String loc_name, Timestamp due_date, int count_reserve, String locid, int itemid)
	{
		// By this point the implicit super() call has already run connectDB.
		super.setLocId(locid);
		this.barcode = barcode;
		this.locname = loc_name;
		this.due_date = due_date;
		this.num_reserve = count_reserve;
		// The setter is used instead of a direct assignment so the superclass copy, which
		// getReserveId reads, is set too.
		this.setItemid(itemid);
	}
	
	public BibInformationRecord()
	{
	}
	
	public void setAuther(String author)
	{
		this.author = author;
	}
	
	public String getAuthor()
	{
		return this.author;
	}
	
	public void setBibCallNumber(String bib_call)
	{
		bib_callnumber = bib_call;
	}
	
	public String getBibCallNumber()
	{
		return bib_callnumber;
	}
	
	public String getLocation()
	{
		return locname;
	}
	
	public Timestamp getDueDate()
	{
		return due_date;
	}
	
	public int getNum_Reserve()
	{
		return num_reserve;
	}

	/**
	 * The override keeps the item id in this class's field and also passes it to the superclass field.
	 */
	@Override
	public int getItemid()
	{
		return itemid;
	}

	@Override
	public void setItemid(int itemid)
	{
		// Set the superclass field first so getReserveId, which reads the superclass itemid, sees
		// the same value that getItemid returns here.
		super.setItemid(itemid);
		this.itemid = itemid;
	}

	public String getBarcode()
	{
		return barcode;
	}

	public void setBarcode(String barcode)
	{
		this.barcode = barcode;
	}
}
