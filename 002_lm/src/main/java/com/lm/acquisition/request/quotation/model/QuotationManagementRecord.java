/*
 * Holds one row of the quotation management table: a price request id, its start and end dates,
 * and its resource and vendor counts. QuotationManagementModel fills it from a query. The
 * ITableFiller methods render it as five text columns with no checkbox state.
 */
package com.lm.acquisition.request.quotation.model;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.text.DateOperator;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.eclipse.swt.graphics.Color;

public class QuotationManagementRecord implements ITableFiller
{
	private int priceReqId= -1;
	/**
	 * Both calendars are created in the constructor and never replaced; the setters only change
	 * the time they hold.
	 */
	private Calendar startdate= null, enddate= null;
	private int noOfRequest= 0;
	private int noOfSubmittedVendor= 0;
	private int noOfTotalVendor= 0;
	
	public QuotationManagementRecord()
	{
		this.startdate= GregorianCalendar.getInstance(Locale.US);
		this.enddate= GregorianCalendar.getInstance(Locale.US);
	}
	
	/**
	 * Returns the live calendar, so changing it changes this record.
	 */
	public Calendar getStartDate()
	{
		return this.startdate;
	}
	
	/**
	 * Copies the timestamp's instant into the existing calendar rather than storing the Timestamp
	 * itself.
	 */
	public void setStartDate(Timestamp start)
	{
		this.startdate.setTime(start);
	}
	
	public Calendar getEndDate()
	{
		return this.enddate;
	}
	
	public void setEndDate(Timestamp end)
	{
		this.enddate.setTime(end);
	}
	
	public int getPriceReqId()
	{
		return priceReqId;
	}
	
	public void setPriceReqId(int priceReqId)
	{
		this.priceReqId = priceReqId;
	}
	
	/**
	 * Formats the start and end dates with DateOperator.toDateLocaleString and joins them with " -
	 * ".
	 */
	public String getValidity()
	{
		String validity= "";
		validity= DateOperator.toDateLocaleString(this.startdate.getTime()) + " - " + DateOperator.toDateLocaleString(this.enddate.getTime());
		return validity;
	}
	
	public int getNoOfRequest()
	{
		return this.noOfRequest;
	}
	
	public void setNoOfRequest(int noOfRequest)
	{
		this.noOfRequest = noOfRequest;
	}
	
	public int getNoOfSubmittedVendor()
	{
		return this.noOfSubmittedVendor;
	}
	
	public void setNoOfSubmittedVendor(int noOfSubmittedVendor)
	{
		this.noOfSubmittedVendor = noOfSubmittedVendor;
	}
	
	public int getNoOfTotalVendor()
	{
		return this.noOfTotalVendor;
	}
	
	public void setNoOfTotalVendor(int noOfTotalVendor)
	{
		this.noOfTotalVendor = noOfTotalVendor;
	}

	/**
	 * Columns are id, validity, request count, submitted vendors, then total vendors. Any index
	 * outside 0 to 4 gives an empty string.
	 */
	@Override
	public String getValue(int column)
	{
		String returnedValue= "";
		switch (column)
		{
			case 0:
				returnedValue= String.valueOf(this.getPriceReqId());
				break;
			case 1:
				returnedValue= this.getValidity();
				break;
			case 2:
				returnedValue= String.valueOf(this.getNoOfRequest());
				break;
			case 3:
				returnedValue= String.valueOf(this.getNoOfSubmittedVendor());
				break;
			case 4:
				returnedValue= String.valueOf(this.getNoOfTotalVendor());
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
		return 5;
	}

	/**
	 * Rows never report as checked, and setChecked ignores its argument.
	 */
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
	 * Every row uses the theme's plain background, whatever the row index. getBackgrounds supplies
	 * no per-column colors and returns null.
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
