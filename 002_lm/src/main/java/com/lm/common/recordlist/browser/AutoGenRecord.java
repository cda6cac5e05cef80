package com.lm.common.recordlist.browser;

/**
 * One record offered by AutoGenDlg: its id, barcode and display text.
 */
public class AutoGenRecord {
	private String id;
	private String barcode;
	private String display;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}
}
