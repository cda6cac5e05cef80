/*
 * Holds one scanned barcode as a four-column table row with its shelf, staff, item and
 * inventory-date fields, each id starting at -1.
 */
package com.lm.inventory.common;

import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.misc.model.StringTableItem;

import java.util.Date;

public class InvItem extends StringTableItem {
	private int shelfId = -1;
	private int staffid = -1;
	private String 	barcode;
	private int 	itemid = -1;
	private Date 	inv_date;
	
	public InvItem(String barcode) {
		/** always constant */
		super(4);

		setBarcode(barcode);
	}
	@Override
	public String getValue(int column){
		// Column 0 shows "n/a" until a date is set, column 2 shows "i" plus the id or "-1" when
		// unset, and column 3 falls through to the value stored by setShelf.
		if(column == 0) {
			if(getInv_date() == null) {
				return "n/a";
			} else {
				return "Last " + DateOperator.toDateLocaleString(getInv_date());
			}
		} else if(column == 1) {
			return getBarcode();
		} else if(column == 2) {
			if(itemid != -1) {
				return "i" + getItemid();
			} else {
				return String.valueOf(getItemid());
			}
		}
		return super.getValue(column);
	}

	public void setShelf(String shelf) {
		setValue(3, shelf);
	}
	/**
	 * True when the barcode is anything but exactly fourteen digits: "12345678901234" gives false,
	 * "A123" gives true.
	 */
	public boolean isItem() {
		return !barcode.matches("\\d{14}");

	}
	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public int getItemid() {
		return itemid;
	}
	public void setItemid(int itemid) {
		this.itemid = itemid;
	}
	public int getStaffid() {
		return staffid;
	}
	public void setStaffid(int staffid) {
		this.staffid = staffid;
	}
	public int getShelfId() {
		return shelfId;
	}
	public void setShelfId(int shelfId) {
		this.shelfId = shelfId;
	}
	public Date getInv_date() {
		return inv_date;
	}
	public void setInv_date(Date inv_date) {
		this.inv_date = inv_date;
	}
}
