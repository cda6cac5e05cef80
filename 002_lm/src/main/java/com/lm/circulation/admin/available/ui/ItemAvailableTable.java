/*
 * Holds one available-item row as plain fields set through setters, and serves them to a table
 * filler by column index, with getMaxColumn bounding the indices asked for. The row never reports
 * itself checked, ignores setChecked, and returns null for both background lookups.
 */
package com.lm.circulation.admin.available.ui;

import com.lm.common.lmoperator.ITableFiller;

import org.eclipse.swt.graphics.Color;

/**
 * One row of the ItemAvailableDialog table. getValue supplies the seven columns in table order:
 * the hidden item id, row number, barcode, title, call number, location and status.
 */
public class ItemAvailableTable implements ITableFiller {
	private int no;
	private int itemid;
	private String barcode;
	private String title;
	private String callnum;
	private String location;
	private String status;

	public int getNo() {
		return no;
	}

	public void setNo(int no) {
		this.no = no;
	}

	public int getItemid() {
		return itemid;
	}

	public void setItemid(int itemid) {
		this.itemid = itemid;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCallnum() {
		return callnum;
	}

	public void setCallnum(String callnum) {
		this.callnum = callnum;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String getValue(int column) {
		// The int fields are turned into text here, so an itemid of 42 shows as "42" in column 0.
		// Any index outside 0 to 6 gives an empty string rather than an error.
		switch (column) {
			case 0: return String.valueOf(itemid);
			case 1: return String.valueOf(no);
			case 2: return barcode;
			case 3: return title;
			case 4: return callnum;
			case 5: return location;
			case 6: return status;
			default: return "";
		}
	}

	@Override
	public int getMaxColumn() {
		// Must match the cases in getValue: seven columns, indices 0 to 6.
		return 7;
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
}
