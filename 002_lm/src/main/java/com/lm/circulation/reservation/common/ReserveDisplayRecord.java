/*
 * Wraps one reservation as a table row. The first record supplies every shown column and the row
 * colour, while a list of related records sharing its circid supplies the count in column 8. The
 * list starts with the first record itself, so a new row counts 1. addReserves moves matching
 * entries out of a caller's list into this one.
 */
package com.lm.circulation.reservation.common;

import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.reservation.Reservation;
import com.lm.common.config.Config;
import com.lm.common.config.LmConfig;
import com.lm.common.dboperator.BranchOperator;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.text.DateOperator;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import org.eclipse.swt.graphics.Color;

public class ReserveDisplayRecord implements ITableFiller {
	private ReserveRecord firstRecord;
	private ArrayList<ReserveRecord> reserveList;
	
	public ReserveDisplayRecord(ReserveRecord record) {
		this.firstRecord = record;
		this.reserveList = new ArrayList<ReserveRecord>();
		
		if (this.firstRecord != null)
			this.reserveList.add(this.firstRecord);
	}

	public ReserveRecord getMainRecord() {
		return firstRecord;
	}
	
	public ArrayList<ReserveRecord> getRelatedRecord() {
		return new ArrayList<ReserveRecord>(reserveList);
	}
	
	public void addReserves(ArrayList<ReserveRecord> reserveList) {
		// Walks backwards so that removing index i does not shift entries still to be checked.
		// Matches are taken out of the caller's list; for example, five entries with two matches
		// leave three.
		if (this.firstRecord != null && reserveList != null && reserveList.size() > 0) {
			for (int i = reserveList.size()-1; i >= 0; i--) {
				if (reserveList.get(i).getCircid() == this.firstRecord.getCircid()) {
					this.reserveList.add(reserveList.get(i));
					reserveList.remove(i);
				}
			}
		}
	}
	
	/**
	 * Adds without any circid check, unlike addReserves.
	 */
	public void addReserveRecord(ReserveRecord reserveRecord) {
		if (reserveRecord != null)
			reserveList.add(reserveRecord);
	}
	
	public int getCircid() {
		if (firstRecord != null) {			
			return firstRecord.getCircid();
		} else {
			return 0;
		}
	}
	
	@Override
	public Color getBackground(int row) {
		// A missing or past not-want-after date shows as an alert. Otherwise, a last-pickup date
		// shows colour 1 until that date passes and an alert after it. With neither, the row is
		// plain.
		Date current = CircSession.getSystemDate();
		if (this.firstRecord == null)
			return Config.getTheme().getBgRowPlain();
		// hold
		if (this.firstRecord.getNot_want_after() == null || this.firstRecord.getNot_want_after().before(current)) {
			return Config.getTheme().getBgRowAlert();
		} else if (this.firstRecord.getLast_pickup() != null) {
			// available
			if (this.firstRecord.getLast_pickup().after(current)) {
				return Config.getTheme().getBgRowMultiColor(1);
			} else {
				//expired
				return Config.getTheme().getBgRowAlert();
			}
		} else {
			//on Q
			return Config.getTheme().getBgRowPlain();
		}
	}

	@Override
	public Color[] getBackgrounds() {
		return null;
	}
	
	@Override
	public int getMaxColumn() {
		return 9;
	}

	@Override
	public String getValue(int column) {
		String returned = null;
	
		// A row without a record shows empty cells, except 0 in column 7.
		if (this.firstRecord == null)
			if (column == 7)
				return "0";
			else 
				return "";
		
		switch (column) 
		{
		case 0:
			returned = String.valueOf(this.firstRecord.getLevel());
			break;
		case 1:
			returned = this.firstRecord.getTitle();
			break;
		case 2:
			returned = this.firstRecord.getCallNum();
			break;
		case 3: 
			// Column 3 shows the first of ACCESSION, BARCODE or ITEMID named in configuration
			// value 12, or the accession when that value is empty; a value naming none of them
			// leaves the cell empty. The cell is also blanked unless the reservation is item level
			// with a last-pickup date.
			String extraField = LmConfig.getValue(12);
			if (extraField.length() > 0) {
				if (extraField.contains("ACCESSION")) {
					returned = this.firstRecord.getAccession();
				} else if (extraField.contains("BARCODE")) {
					returned = this.firstRecord.getBarcode();
				} else if (extraField.contains("ITEMID")) {
					returned = String.valueOf(this.firstRecord.getItemid());
				}
			} else {
				returned = this.firstRecord.getAccession();
			}
			if (!(this.firstRecord.getLevel() == 'i' && this.firstRecord.getLast_pickup() != null)) {
				returned = "";
			}
			break;
		case 4:
			returned = BranchOperator.getDescription(this.firstRecord.getPickupBranchid());
			break;
		case 5:
			// Nanoseconds are cleared before comparing, so only a stored date equal to the
			// always-want time with zero nanoseconds shows Always want.
			Timestamp t = Reservation.getAlwaysWantTime();
			t.setNanos(0);
			if (this.firstRecord.getNot_want_after() != null && this.firstRecord.getNot_want_after().equals(t))
				returned = "Always want";
			else 
				returned = DateOperator.toDateTimeLocaleString(this.firstRecord.getNot_want_after());

			break;
		case 6:
			returned = DateOperator.toDateTimeLocaleString(this.firstRecord.getLast_pickup());
			break;
		case 7:
			returned = "";
			break;
		case 8: 
			// Counts the first record plus every related record collected through addReserves or
			// addReserveRecord.
			returned = String.valueOf(this.reserveList.size());
			break;
		}
		
		if (returned == null) return "";
		else return returned;
	}

	@Override
	public boolean isChecked() {
		return false;
	}

	@Override
	public void setChecked(boolean isChecked) {
		
	}
	
	@Override
	public String toString() {
		if (this.firstRecord != null)
			return this.firstRecord.toString();
		else
			return "";
	}
}
