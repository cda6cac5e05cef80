/*
 * Represents one requested resource as a table row. Column 0 is the request title, loaded through
 * RequestOperator, and each later column is one vendor's net price. The vendor records are kept in
 * the order given, so column k shows vendor k-1, and setPrice updates them by vendor id.
 */
package com.lm.acquisition.request.common;

import com.lm.acquisition.common.RequestOperator;
import com.lm.acquisition.common.record.AcqRequestRecord;
import com.lm.acquisition.common.record.PriceResourceRecord;
import com.lm.acquisition.common.record.PriceTableRecord;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.text.StringOperator;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Color;

class PriceTable implements ITableFiller{
	private AcqRequestRecord request;
	private ArrayList<PriceTableRecord> vens;

	public PriceTable(PriceResourceRecord req, ArrayList<PriceTableRecord> vens) {
		// The list is copied but the records are not, so setPrice changes the same
		// PriceTableRecord objects the caller passed in.
		this.vens = new ArrayList<PriceTableRecord>(vens);
		request = new AcqRequestRecord();
		request.setReqId(req.getReqId());
		RequestOperator.loadRequestRecord(request);
	}

	public int getReqId() {
		return request.getReqId();
	}

	public void setPrice(int venId, double fullprice, int discount,
			double netprice) {
		// An unknown vendor id is ignored and nothing changes.
		PriceTableRecord ven = findPriceTableRecord(venId);
		if (ven != null) {
			ven.setFull_price(fullprice);
			ven.setDiscount(discount);
			ven.setNet_price(netprice);
		}
	}

	public PriceTableRecord findPriceTableRecord(int venId) {
		for (int i = 0; i < vens.size(); i++) {
			PriceTableRecord ven = vens.get(i);
			if (ven.getVenId() == venId) {
				return ven;
			}
		}
		return null;
	}

	@Override
	public String getValue(int column) {
		if (column == 0)
			return request.getTitle();
		else if (column < getMaxColumn()) {
			// Example: with three vendors getMaxColumn is 4, so column 2 shows the net price of
			// the second vendor record.
			return StringOperator.toDecimalString(vens.get(column - 1).getNet_price(),false);
		}
		return "";
	}

	@Override
	public int getMaxColumn() {
		// One title column plus one column per vendor.
		return vens.size() + 1;
	}

	@Override
	public boolean isChecked() {
		return false;
	}

	@Override
	public Color getBackground(int column) {
		return null;
	}

	@Override
	public Color[] getBackgrounds() {
		return null;
	}

	@Override
	public void setChecked(boolean isChecked) {
	}
}
