package com.lm.acquisition.common.record;

import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.text.StringOperator;

import org.eclipse.swt.graphics.Color;

/**
 * Vendor entry of a price request, shown as a two-column table row through ITableFiller.
 */
public class PriceVendorRecord implements ITableFiller {

	private int venId;
	private int priceReqId;
	private String currencyType;
	private double exchangeRate;
	private String name;
	private int deliverLen; 

	public static final char STATUS_NEW = 'n';
	public static final char STATUS_SUBMIT = 's';

	public PriceVendorRecord() {
	}

	/**
	 * exchangeRate arrives as a float and is widened to double. For example, 0.1f is stored as
	 * 0.10000000149011612, not 0.1.
	 */
	public PriceVendorRecord(int venId, int priceReqId, String currencyType, float exchangeRate, String name, int deliverLen) {
		super();
		this.venId = venId;
		this.priceReqId = priceReqId;
		this.currencyType = currencyType;
		this.exchangeRate = exchangeRate;
		this.name = name;
		this.deliverLen = deliverLen;
	}

	/**
	 * @return the venId
	 */
	public int getVenId() {
		return venId;
	}

	/**
	 * @param venId the venId to set
	 */
	public void setVenId(final int venId) {
		this.venId = venId;
	}

	/**
	 * @return the priceReqId
	 */
	public int getPriceReqId() {
		return priceReqId;
	}

	/**
	 * @param priceReqId the priceReqId to set
	 */
	public void setPriceReqId(final int priceReqId) {
		this.priceReqId = priceReqId;
	}

	/**
	 * @return the currencyType
	 */
	public String getCurrencyType() {
		return currencyType;
	}

	/**
	 * @param currencyType the currencyType to set
	 */
	public void setCurrencyType(final String currencyType) {
		this.currencyType = currencyType;
	}

	/**
	 * @return the exchangeRate
	 */
	public float getExchangeRate() {
		// Narrowed to float on every read, so a double given to setExchangeRate loses precision
		// here.
		return (float)exchangeRate;
	}

	/**
	 * @param exchangeRate the exchangeRate to set
	 */
	public void setExchangeRate(final double exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * @return the deliverLen
	 */
	public int getDeliverLen() {
		return deliverLen;
	}

	/**
	 * @param deliverLen the deliverLen to set
	 */
	public void setDeliverLen(int deliverLen) {
		this.deliverLen = deliverLen;
	}

	@Override
	public String getValue(int column) {
		// Column 0 shows currency and name, e.g. "USD - Vendor", and a null in either part prints
		// as "null". Every other column, even out of range, shows the exchange rate.
		if(column == 0){
			return new StringBuilder(String.valueOf(currencyType)).append(" - ").append(name).toString();
		}else{
			return StringOperator.toDecimalString(exchangeRate, false);
		}
	}

	@Override
	public Color getBackground(int column) {
		return null;
	}

	@Override
	public int getMaxColumn() {
		// Must agree with getValue, which gives text for columns 0 and 1.
		return 2;
	}

	@Override
	public boolean isChecked() {
		return false;
	}

	@Override
	public void setChecked(boolean bool) {

	}

	@Override
	public Color[] getBackgrounds() {
		return null;
	}

}
