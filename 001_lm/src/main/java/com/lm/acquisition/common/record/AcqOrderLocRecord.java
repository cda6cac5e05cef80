/*
 * Represents one receiving location of an order, along with the fund allocations that pay for it.
 * It shows five table columns: location, copies, issues, volumes and fund count. The copy
 * constructor makes a new AcqOrderLocFundRecord for each fund, so changes to the copy's funds do
 * not reach the source. Fund totals and the single-fund check are built from the same list.
 */
package com.lm.acquisition.common.record;

import com.lm.common.lmoperator.ITableFiller;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Color;

public class AcqOrderLocRecord extends OrderLocRecord implements ITableFiller{
	/**
	 * Created empty by every constructor, so it is never null.
	 */
	protected ArrayList<AcqOrderLocFundRecord> orderLocFundList;

	public AcqOrderLocRecord(){
		orderLocFundList = new ArrayList<AcqOrderLocFundRecord>();
	}
	
	/**
	 * this() runs first so the list exists before the loop adds the copied funds to it.
	 */
	public AcqOrderLocRecord(AcqOrderLocRecord orderLocRecord){
		this();
		set(orderLocRecord);
		for(int i=0; i<orderLocRecord.getOrderLocFundCount(); i++) {
			orderLocFundList.add(new AcqOrderLocFundRecord(orderLocRecord.getOrderLocFund(i)));
		}
	}
	
	public void addOrderLocFund(AcqOrderLocFundRecord orderLocFund){
		orderLocFundList.add(orderLocFund);
	}
	
	public AcqOrderLocFundRecord getOrderLocFund(int index){
		return orderLocFundList.get(index);
	}
	
	public int countOrderLocFund(){
		return orderLocFundList.size();
	}
	
	public void removeOrderLocFund(int index) {
		orderLocFundList.remove(index);
	}
	
	public void removeOrderLocFund(AcqOrderLocFundRecord orderLocFund) {
		orderLocFundList.remove(orderLocFund);
	}
	
	/**
	 * Returns the live list, the same one that add, remove and count work on.
	 */
	public ArrayList<AcqOrderLocFundRecord> getFundList() {
		return orderLocFundList;
	}
	
	@Override
	public String getValue(int column) {
		switch(column) {
			case 0:
				return getReceive_Loc();
			case 1:
				return String.valueOf(getNum_Copy());
			case 2:
				return String.valueOf(getNum_Issue());
			case 3:
				return String.valueOf(getNum_Volume());
			case 4:
				return String.valueOf( countOrderLocFund() );
			default:	// Nothing
				return "";
		}
	}
	
	@Override
	public int getMaxColumn() {
		return 5;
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
	/*
	 * Return the fund id if it has single fund 
	 * Return  0 if it has no fund, -1 if it has more than one
	 */
	public int hasSingleFund() {
		// Checks before assigning, so any second entry returns -1, even one with the same fund id.
		// For example, funds [7] give 7 and funds [7, 7] give -1.
		int lastFund = -1;

		for(int i = 0; i < orderLocFundList.size(); i++) {
			final OrderLocFundRecord fund = orderLocFundList.get(i);

			if(lastFund != -1) {
				return -1;
			}

			lastFund = fund.getFundId();
		}

		if(lastFund == -1) {
			return 0;
		}
		return lastFund;
	}

	public int getOrderLocFundCount(){
		return orderLocFundList.size();
	}
	
	/**
	 * One line for the location, then one line for each fund, each fund taken from its own
	 * toString.
	 */
	public String toString(){
		StringBuffer buf = new StringBuffer();
		buf.append(new StringBuilder().append("---ORDERLOC---")
				.append("ID:").append(getOrderLocId())
				.append(" OrderID:").append(getOrderId())
				.append(" LOC:").append(getReceive_Loc()).append(" #").append(getNum_Copy()).toString());
		for(int i=0; i<orderLocFundList.size(); i++){
			buf.append(new StringBuilder().append("\n").append(orderLocFundList.get(i).toString()).toString());
		}
		return buf.toString();
	}
	
	/**
	 * Sums the amounts of all fund entries. A location with no funds gives 0.
	 */
	public double getTotalFundUse(){
		double totalFundUse = 0;
		
		for(int i=0; i<countOrderLocFund(); i++){
			totalFundUse += getOrderLocFund(i).getAmount();
		}
		
		return totalFundUse;
	}
}
