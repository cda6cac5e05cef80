/*
 * Adds a fund name to one order-location fund allocation and shows it as a two-column table row:
 * "id - name" and amount. The name is looked up from FundOperator whenever it is read.
 */
package com.lm.acquisition.common.record;

import com.lm.acquisition.common.FundOperator;
import com.lm.common.lmoperator.ITableFiller;

import org.eclipse.swt.graphics.Color;

public class AcqOrderLocFundRecord extends OrderLocFundRecord implements ITableFiller {

	//RELATION OF ORDER_LOCATION_FUND TO FUND
	private String name;
	
	public AcqOrderLocFundRecord() {
		name = "";
	}
	
	/**
	 * set() copies the base record's fields. The cached name is then copied by hand, because set()
	 * does not cover it.
	 */
	public AcqOrderLocFundRecord(AcqOrderLocFundRecord orderLocFundRecord) {
		set(orderLocFundRecord);
		this.name = orderLocFundRecord.name;
	}
	
	/**
	 * Overwrites the stored name with the current name from FundOperator on every call, so a value
	 * given through setName lasts only until the next getName.
	 */
	public String getName(){	
		FundRecord fundRecord;
		fundRecord = FundOperator.getFundRecord(getFundId());
		name = fundRecord.getName();
		return name;
	}

	public void setName(String name){
		this.name = name;
	}
	
	@Override
	public String getValue(int column) {
		switch(column) {
			case 0:
				return new StringBuilder().append( getFundId() ).append(" - ").append( getName() ).toString();
			case 1:
				return String.valueOf( getAmount() );
			default:
				return "";
		}
	}

	@Override
	public int getMaxColumn() {
		return 2;
	}

	@Override
	public boolean isChecked() {
		return false;
	}

	@Override
	public void setChecked(boolean isChecked) {
		
	}
	
	@Override
	public Color getBackground(int row) {
		return null;
	}

	@Override
	public Color[] getBackgrounds() {
		return null;
	}
	
	/**
	 * The fund id and name are joined with no separator. For example, fund 12 named "Books" at
	 * order location 3 gives "---Fund---:12Books o(3) $" followed by the amount.
	 */
	public String toString(){
		StringBuffer buf = new StringBuffer();
		buf.append(new StringBuilder().append("---Fund---:").append(getFundId()).toString());
		if(getName() != null){
			buf.append(getName());
		}
		buf.append(new StringBuilder().append(" o(").append(getOrderLocId()).append(")").append(" $").append(getAmount()).toString());
		return buf.toString();
	}
}
