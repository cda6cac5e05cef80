/*
 * Holds one vendor as a table row with its id, name, order count, paid amount and note.
 * QuotationManagementModel fills it, and getValue renders four columns that leave the id out.
 */
package com.lm.acquisition.request.quotation.model;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.ITableFiller;

import org.eclipse.swt.graphics.Color;

public class QuotationVendorRecord implements ITableFiller
{
	private int venId= -1;
	private String name= "";
	private int totalOrder= 0;
	/**
	 * A boxed Double, so it can hold null; getValue then renders the text "null".
	 */
	private Double totalPayment= 0.0;
	private String Note= "";
	

	public QuotationVendorRecord()
	{
		
	}

	public int getVenId()
	{
		return venId;
	}

	public void setVenId(int venId)
	{
		this.venId = venId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
	
	public int getTotalOrder()
	{
		return totalOrder;
	}
	
	public void setTotalOrder(int totalOrder)
	{
		this.totalOrder = totalOrder;
	}
	
	
	public Double getTotalPayment()
	{
		return totalPayment;
	}
	
	public void setTotalPayment(Double totalPayment)
	{
		this.totalPayment = totalPayment;
	}

	public String getNote()
	{
		return Note;
	}
	
	public void setNote(String note)
	{
		Note = note;
	}
	
	/**
	 * Columns are name, order count, payment and note. The payment uses Double's default text, so
	 * 1500 shows as "1500.0". Any other index gives an empty string.
	 */
	@Override
	public String getValue(int column)
	{
		String returnedValue= "";
		switch (column)
		{
			case 0:
				returnedValue= this.getName();
				break;
			case 1:
				returnedValue= String.valueOf(this.getTotalOrder());
				break;
			case 2:
				returnedValue= String.valueOf(this.getTotalPayment());
				break;
			case 3:
				returnedValue= this.getNote();
				break;
			default:
				returnedValue= "";
				break;
		}
		return returnedValue;
	}

	@Override
	public int getMaxColumn()
	{
		return 4;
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
	
	/**
	 * Every row uses the same plain theme color, and getBackgrounds supplies no per-column colors.
	 */
	@Override
	public Color getBackground(int row)
	{
		return Config.getTheme().getBgRowPlain();
	}
	
	@Override
	public Color[] getBackgrounds()
	{
		return null;
	}
}
