/*
 * Wraps a patron, an item, a circulation transaction and a fine as one row of a lost or missing
 * items table. Through ITableFiller it supplies nine text columns and a row colour based on item
 * status. Cell values come from the item and fine parts, and clone builds a separate copy by
 * cloning each part that is present.
 */
package com.lm.circulation.checkedout.impl;

import com.lm.circulation.common.model.CircTranRecord;
import com.lm.circulation.common.model.CirculationRecord;
import com.lm.circulation.common.model.FineRecord;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.common.config.Config;
import com.lm.common.dboperator.ItemStatusOperator;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.text.StringOperator;

import org.eclipse.swt.graphics.Color;

public class LostItemRecord extends CirculationRecord implements
		ITableFiller {
	// FULL constructor
	public LostItemRecord(PatronRecord patron, ItemTitleRecord item,
			CircTranRecord circTran) {
		super(item, patron, -1);
		super.setCirctran(circTran);
		// A fresh FineRecord is attached so the fee columns read from an empty fine rather than a
		// missing one.
		super.setFine(new FineRecord());
	}
	
	private LostItemRecord(int n) {
		super(n);
	}

	/**
	 * The colour depends only on the item's status, not on the row index; any status other than
	 * the two checked here gets the plain background.
	 */
	@Override
	public Color getBackground(int row) {
		// 'm' = missing, 'l' = lost
		if (getItem().getItem_status() == 'm')
			return Config.getTheme().getBgRowAlert();
		else if (getItem().getItem_status() == 'l')
			return Config.getTheme().getBgRowNonSelectable();
		else
			return Config.getTheme().getBgRowPlain();
	}

	@Override
	public Color[] getBackgrounds() {
		return null;
	}

	@Override
	public boolean isChecked() {
		return false;
	}

	public void setChecked(boolean b) {
	}

	@Override
	public int getMaxColumn() {
		// Matches cases 0 to 8 in getValue.
		return 9;
	}

	@Override
	public String getValue(int columIndex) {
		// Any NullPointerException, such as from a null item or fine, yields an empty cell instead
		// of propagating to the table.
		try {
			switch (columIndex) {
			case 0:
				return get(getItem().getBarcode());
			case 1:
				return get(getItem().getCall_num());
			case 2:
				return get(getItem().getTitle());
			case 3:
				return StringOperator.toDecimalString(getItem().getPrice(),
						false);
			case 4:
				return StringOperator.toDecimalString(getFine()
						.getProc_fee(), false);
			case 5:
				return StringOperator.toDecimalString(getFine()
						.getBill_fee(), false);
			case 6:
				return StringOperator.toDecimalString(getFine()
						.getOther_fee(), false);
			case 7:
				return StringOperator.toDecimalString(getFine().getAmt(),
						false);
			case 8:
				return ItemStatusOperator.getItemStatusValue(getItem().getItem_status());
			default:
				return "";
			}
		}
		catch (NullPointerException e) {
			return "";
		}
	}
	
	/**
	 * Turns null or empty text into "-", so an item without a call number shows "-" rather than a
	 * blank cell.
	 */
	private String get(String s) {
		if (s == null || s.length() == 0) {
			return "-";
		}
		return s;
	}
	
	public void set(LostItemRecord record) {
		this.setPatron(record.getPatron());
		this.setItem(record.getItem());
		this.setCirctran(record.getCirctran());
		this.setFine(record.getFine());
	}
	
	public Object clone() {
		LostItemRecord clone = new LostItemRecord(-1);
		if (this.getPatron() != null) {
			clone.setPatron((PatronRecord) this.getPatron().clone());
		}
		if (this.getItem() != null) {
			clone.setItem((ItemTitleRecord) this.getItem().clone());
		}
		if (this.getCirctran() != null) {
			clone.setCirctran((CircTranRecord) this.getCirctran().clone());
		}
		if (this.getFine() != null) {
			clone.setFine((FineRecord) this.getFine().clone());
		}
		return clone;
	}
}
