/*
 * Extends an item/title row with check-in details: the patron checking in, the next patron and the
 * last pickup time, plus fine and circulation ids and a full amount. getValue replaces columns 3,
 * 5 and 6 with these details and leaves every other column to the item row. toString appends the
 * same details to the item's own text.
 */
package com.lm.circulation.checkin.impl;

import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.text.DateOperator;

import java.sql.Timestamp;

public class BulkCheckinRecord extends ItemTitleRecord implements ITableFiller {
	private String patronCheckin;
	private String patronNext;
	private Timestamp lastPickup;
	private int fineid;
	private double fullAmount;
	private int circid;
	
	public String getPatronCheckin() {
		return patronCheckin;
	}

	public void setPatronCheckin(String patronCheckin) {
		this.patronCheckin = patronCheckin;
	}

	public String getPatronNext() {
		return patronNext;
	}

	public void setPatronNext(String patronNext) {
		this.patronNext = patronNext;
	}

	public Timestamp getLastPickup() {
		return lastPickup;
	}

	public void setLastPickup(Timestamp lastPickup) {
		this.lastPickup = lastPickup;
	}

	public int getFineid() {
		return fineid;
	}

	public void setFineid(int fineid) {
		this.fineid = fineid;
	}

	public double getFullAmount() {
		return fullAmount;
	}

	public void setFullAmount(double fullAmount) {
		this.fullAmount = fullAmount;
	}

	public int getCircid() {
		return circid;
	}

	public void setCircid(int circid) {
		this.circid = circid;
	}

	@Override
	public int getMaxColumn() {
		// Covers columns 0 to 6, so the override at column 6 is the last column shown.
		return 7;
	}

	@Override
	public String getValue(int columnIndex) {
		switch (columnIndex) {
		case 3:
			return getPatronCheckin();
		case 5:
			return getPatronNext();
		case 6:
			return DateOperator.toDateTimeLocaleString(getLastPickup());
		default:
			return super.getValue(columnIndex);
		}
	}

	@Override
	public String toString() {
		StringBuffer b = new StringBuffer();
		b.append(" [" + "Patron checkin " + getValue(3) + "] ");
		b.append(" [" + "Patron next " + getValue(5) + "]"); 
		b.append(" [" + "Last pickup " + getValue(6) + "]"); 
		// getFine is inherited from the item row, and string concatenation prints a null fine as
		// "null".
		b.append(" [" + "Fine (if possible)" + getFine() + "]");
		
		return super.toString() + b.toString();
	}
}
