/*
 * Holds one vendor row for the management table and supplies its cells through ITableFiller.
 * getValue maps column indexes 0 to 4 to id, name, type, total claims and status, which matches
 * the five columns reported by getMaxColumn.
 */
package com.lm.acquisition.vendor.management.model;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.ITableFiller;

import org.eclipse.swt.graphics.Color;

public class VendorManagementRecord implements ITableFiller {

	private String vender_name = "";
	/**
	 * Stays -1 until setVendorId stores a VENID read from the database.
	 */
	private int vendorId = -1;
	private String vendor_type = "";
	private int total_cliam = 0; // accumulative value
	private String status = "";

	/**
	 * Get vendor name
	 */
	public String getVender_name() {
		return vender_name;
	}

	/**
	 * Set vendor name
	 */
	public void setVender_name(String vender_name) {
		this.vender_name = vender_name;
	}

	/**
	 * Get vendor id
	 */
	public int getVendorId() {
		return vendorId;
	}

	/**
	 * Set vendor id
	 */
	public void setVendorId(int vendorId) {
		this.vendorId = vendorId;
	}

	/**
	 * Get vendor type
	 */
	public String getVendorType() {
		return vendor_type;
	}

	/**
	 * Set vendor type
	 */
	public void setVendorType(String vendor_type) {
		this.vendor_type = vendor_type;
	}

	/**
	 * Get vendor's cumulative claims
	 */
	public int getTotalClaim() {
		return this.total_cliam;
	}

	/**
	 * Set vendor's cumulative claims
	 */
	public void setTotalClaim(int total_claim) {
		this.total_cliam = total_claim;
	}

	public String getValue(int column) {

		String returnedValue = "";

		switch (column) {
		case 0:
			returnedValue = String.valueOf(getVendorId());
			break;
		case 1:
			returnedValue = getVender_name();
			break;
		case 2:
			returnedValue = getVendorType();
			break;
		case 3:
			returnedValue = String.valueOf(getTotalClaim());
			break;
		case 4:
			returnedValue = getStatus();
			break;
		default:
			// An index outside 0 to 4 gives an empty cell rather than an error.
			returnedValue = "";
			break;
		}
		return returnedValue;
	}
	
	/**
	 * Get status of this vendor
	 */
	public String getStatus() {
		return this.status;
	}

	/**
	 * Set status of this vendor
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Checking is not supported: this setter ignores its argument and isChecked always returns
	 * false.
	 */
	public void setChecked(boolean isChecked) {
	}

	public boolean isChecked() {
		return false;
	}

	public int getMaxColumn() {
		return 5;
	}

	public Color getBackground(int row) {
		// Every row gets the theme's plain background, whatever row index is passed in.
		return Config.getTheme().getBgRowPlain();
	}

	public Color[] getBackgrounds() {
		return null;
	}
}
