/*
 * Holds one currency's code, two descriptions and an exchange rate, and exposes them as a
 * two-column table row through ITableFiller. Column 0 joins the code and the English description,
 * and column 1 is the rate as text. Checked state and background colours are not kept.
 */
package com.lm.acquisition.request.common;

import com.lm.common.lmoperator.ITableFiller;

import org.eclipse.swt.graphics.Color;

public class CurrencyRateRecord implements ITableFiller {
	private String currencyCode;
	private String en_Desc;
	private String th_Desc;
	private double exchangeRate;
	
	public CurrencyRateRecord() {
	}
	
	/**
	 * The Thai description stays null under this constructor; only setTh_Desc fills it.
	 */
	public CurrencyRateRecord(String code, String en_desc, double rate) {
		this.currencyCode = code;
		this.en_Desc = en_desc;
		this.exchangeRate = rate;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getEn_Desc() {
		return en_Desc;
	}

	public void setEn_Desc(String en_Desc) {
		this.en_Desc = en_Desc;
	}

	public String getTh_Desc() {
		return th_Desc;
	}

	public void setTh_Desc(String th_Desc) {
		this.th_Desc = th_Desc;
	}

	public double getExchangeRate() {
		return exchangeRate;
	}

	public void setExchangeRate(double exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	@Override
	public String getValue(int column) {
		// Example: code "USD", description "US Dollar" and rate 35.5 give "USD - US Dollar" and
		// "35.5". A null code or description prints as "null" inside the joined text.
		switch(column) {
			case 0 : return currencyCode + " - "+ en_Desc;
			case 1 : return String.valueOf(exchangeRate);
		}
		// Any other column, negatives included, yields an empty string.
		return "";
	}

	@Override
	public int getMaxColumn() {
		// Must stay equal to the number of cases handled in getValue.
		return 2;
	}

	@Override
	public void setChecked(boolean isChecked) {
	}

	@Override
	public boolean isChecked() {
		return false;
	}

	@Override
	public Color getBackground(int row) {
		return null;
	}

	@Override
	public Color[] getBackgrounds() {
		return null;
	}

}
