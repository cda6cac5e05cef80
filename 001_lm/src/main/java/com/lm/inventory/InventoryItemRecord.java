package com.lm.inventory;

import com.lm.common.config.Config;
import com.lm.common.dboperator.ItemStatusOperator;
import com.lm.common.lmoperator.ITableFiller;

import org.eclipse.swt.graphics.Color;

/**
 * Represents a physical copy of a book and used to compare to figures from
 * shelf. Implements <code>#Comparable</code> in order to use
 * <code>#java.util.Arrays.sort()</code> method, sorted by item status.
 * 
 * <p>
 * Equality of <code>#InventoryItemRecord</code> considers only
 * <code>#barcode</code>.
 * </p>
 * 
 *  
 * @see java.util.Arrays
 */
public class InventoryItemRecord implements ITableFiller,
		Comparable<InventoryItemRecord> {

	/** The unique identification from the external label */
	private String barcode = "";

	/** Item status */
	private char item_status = ' ';

	/** The id in database for change update */
	private int itemid = 0;

	/** The corresponding bibliographical record */
	private String title = "";

	/** Location of an inventory item record on the shelf */
	private String location;
	
	/** Call Number of an inventory item record on the shelf */
	private String callnum;
	/**
	 * @return the location
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * @param location
	 *            the location to set
	 */
	public void setLocation(String location) {
		this.location = location;
	}

	public InventoryItemRecord() {
	}

	public InventoryItemRecord(String barcode) {
		this();
		this.barcode = barcode;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public char getItem_status() {
		return item_status;
	}

	public void setItem_status(char item_status) {
		this.item_status = item_status;
	}

	public int getItemid() {
		return itemid;
	}

	public void setItemid(int itemid) {
		this.itemid = itemid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Compare two <code>#InventoryItemRecord</code> by
	 * <code>#barcode</code> disregarding surrounding whitespace
	 */
	public boolean equals(Object obj) {
		if (obj == null || !obj.getClass().equals(InventoryItemRecord.class)) {
			return false;
		}
		InventoryItemRecord i = (InventoryItemRecord) obj;
		if (this.barcode == null || i.barcode == null
				|| !this.barcode.trim().equals(i.barcode.trim())) {
			return false;
		}
		return true;
	}

	/**
	 * @return (barcode) i.e. <code>[Barcode ABC123]</code>
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[Barcode ").append(barcode).append("]");
		return sb.toString();
	}

	/**
	 * @return Color of the background in each row of table by
	 *         <code>#Theme.getBgRowPlain()</code>
	 * @see ITableFiller#getBackground(int)
	 */
	public Color getBackground(int column) {
		return Config.getTheme().getBgRowPlain();
	}

	/**
	 * @return NULL.
	 */
	public Color[] getBackgrounds() {
		return null;
	}

	/**
	 * @return 6
	 * @see ITableFiller
	 */
	public int getMaxColumn() {
		return 6;
	}

	/**
	 * 
	 * @param column
	 *            indicating the value for the parameter.
	 * @return String
	 */
	public String getValue(int column) {
		switch (column) {
		case 0:
			if (barcode != null) {
				return barcode;
			} else {
				return "";
			}
		case 1:
			return new StringBuilder().append(item_status)
					.append(" - ").append(
							ItemStatusOperator
									.getItemStatusValue(item_status))
					.toString();
		case 2:
			if (title != null) {
				return title;
			} else {
				return "";
			}
		case 3:
			if (location != null) {
				return location;
			} else {
				return "";
			}
		case 4:
			if (callnum != null) {
				return callnum;
			} else {
				return "";
			}
		case 5:
			if (itemid > 0) {
				return String.valueOf(itemid);
			} else {
				return "";
			}
		default:
			return "";
		}
	}

	/**
	 * @return false always
	 * @see ITableFiller#isChecked()
	 */
	public boolean isChecked() {
		return false;
	}

	/**
	 * @param e
	 *            other element to compare
	 * @return - <code>this.item_status - e.item_status</code>
	 */
	public int compareTo(InventoryItemRecord e) {
		return this.item_status - e.item_status;
	}

	/**
	 * @param isChecked
	 *            ignored
	 * @see ITableFiller#setChecked(boolean)
	 */
	public void setChecked(boolean isChecked) {

	}

	/**
	 * @return the callnum
	 */
	public String getCallnum() {
		return callnum;
	}

	/**
	 * @param callnum
	 *            the callnum to set
	 */
	public void setCallnum(String callnum) {
		this.callnum = callnum;
	}
}
