/*
 * Holds one requested resource as a table row: bibliographic fields, request count and score, plus
 * publisher, requester, resource type and pricing fields. The model's request queries set only id,
 * title, author, ISBN, year, request count and score. The other fields keep their defaults unless
 * set elsewhere. getValue renders twelve columns, formatting the numbers and describing the
 * resource type in the configured language.
 */
package com.lm.acquisition.request.quotation.model;

import com.lm.acquisition.common.ResourceTypeOperator;
import com.lm.common.config.Config;
import com.lm.common.lmoperator.ITableFiller;

import org.eclipse.swt.graphics.Color;

public class QuotationRequestRecord implements ITableFiller
{
	private int reqId= -1;
	private String title= "";
	private String author= "";
	private String isbn= "";
	private String year= "";
	private int noOfRequest= 0;
	private int score= 0;
	private String publisher = "";
	private String requestBy = "";
	/**
	 * Resource type code passed to ResourceTypeOperator for column 8; it defaults to 1.
	 */
	private int resType = 1;
	private double fullprice = 0.00;
	private int discount = 0;
	private double netprice = 0.00;

	public QuotationRequestRecord()
	{

	}

	public int getReqId()
	{
		return reqId;
	}

	public void setReqId(int reqId)
	{
		this.reqId = reqId;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getAuthor()
	{
		return author;
	}

	public void setAuthor(String author)
	{
		this.author = author;
	}

	public String getIsbn()
	{
		return isbn;
	}

	public void setIsbn(String isbn)
	{
		this.isbn = isbn;
	}

	public String getYear()
	{
		return year;
	}

	public void setYear(String year)
	{
		this.year = year;
	}

	public int getNoOfRequest()
	{
		return noOfRequest;
	}

	public void setNoOfRequest(int noOfRequest)
	{
		this.noOfRequest = noOfRequest;
	}

	public int getScore()
	{
		return score;
	}

	public void setScore(int score)
	{
		this.score = score;
	}

	public String getPublisher()
	{
		return publisher;
	}

	public void setPublisher(String publisher)
	{
		this.publisher = publisher;
	}

	public String getRequestBy()
	{
		return requestBy;
	}

	/**
	 * Trims the text and collapses each run of whitespace to one space, so "  Ann \t Lee " is
	 * stored as "Ann Lee". A null argument throws at trim.
	 */
	public void setRequestBy(String requestBy)
	{
		requestBy = requestBy.trim();
		String requestBySpace = requestBy.replaceAll("[\\s]+", " ");
		this.requestBy = requestBySpace;
	}
	
	public int getResType() {
	        return resType;
	}

	public void setResType(int resType) {
	        this.resType = resType;
	}   
	  
	public double getFullprice() {
	        return fullprice;
	}
	  
	public void setFullprice(double fullprice) {
	        this.fullprice = fullprice;
	}

	public int getDiscount() {
	        return discount;
	}

	public void setDiscount(int discount) {
	        this.discount = discount;
	}

	public double getNetprice() {
	        return netprice;
	}

	public void setNetprice(double netprice) {
	        this.netprice = netprice;
	}
	

	/**
	 * Columns 0 to 11 are title, author, ISBN, year, request count, score, publisher, requester,
	 * resource type, full price, discount and net price. Any other index gives an empty string.
	 */
	@Override
	public String getValue(int column)
	{
		String returnedValue = "";
		switch (column)
		{
			case 0:
				returnedValue = this.getTitle();
				break;
			case 1:
				returnedValue = this.getAuthor();
				break;
			case 2:
				returnedValue = this.getIsbn();
				break;
			case 3:
				returnedValue = this.getYear();
				break;
			case 4:
				returnedValue = String.valueOf(this.getNoOfRequest());
				break;
			case 5:
				returnedValue = String.valueOf(this.getScore());
				break;
			case 6:
				returnedValue = this.getPublisher();
				break;
			case 7:
				returnedValue = this.getRequestBy();
				break;
			case 8:
				// The language "th" uses getTh_desc; any other language uses getEn_desc.
				if (Config.getLanguage().equals("th")) {
					returnedValue = ResourceTypeOperator.getTh_desc(this.getResType());
				} else {
					returnedValue = ResourceTypeOperator.getEn_desc(this.getResType());
				}
				break;
			case 9:
				// Shows two decimals in the default locale, so a full price of 1234.5 shows as
				// "1234.50".
				returnedValue = String.format("%.2f", this.getFullprice());
				break;
			case 10:
				// A discount of 15 shows as "15%".
				returnedValue = String.valueOf(this.getDiscount()) + "%";
				break;
			case 11:
				returnedValue = String.format("%.2f", this.getNetprice());
				break;
			default:
				returnedValue = "";
		}
		return returnedValue;
	}

	@Override
	public int getMaxColumn()
	{
		return 12;
	}

	/**
	 * No checked state is kept: isChecked always returns false, and setChecked does nothing.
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
	 * Every row uses the same plain theme color, and getBackgrounds returns null instead of
	 * per-column colors.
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
