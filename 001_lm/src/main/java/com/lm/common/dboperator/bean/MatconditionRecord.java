/*
 * Holds one condition code with two descriptions and an editable flag, and fills four table
 * columns through getValue. The other ITableFiller methods report no check state and no background
 * colours.
 */
package com.lm.common.dboperator.bean;

import com.lm.common.lmoperator.ITableFiller;

import org.eclipse.swt.graphics.Color;

public class MatconditionRecord implements ITableFiller {
	private int condcode;
	private String en_desc;
	private String th_desc;
	private char editable;

	public int getCondcode() {
		return condcode;
	}

	public void setCondcode(int condcode) {
		this.condcode = condcode;
	}

	public String getEn_desc() {
		return en_desc;
	}

	public void setEn_desc(String en_desc) {
		this.en_desc = en_desc;
	}

	public String getTh_desc() {
		return th_desc;
	}

	public void setTh_desc(String th_desc) {
		this.th_desc = th_desc;
	}

	public char getEditable() {
		return editable;
	}

	public void setEditable(char editable) {
		this.editable = editable;
	}

	/**
	 * en_desc and th_desc start null, so they must be set before columns 1 or 2 are read, or
	 * length() throws NullPointerException. An empty en_desc shows as "-Empty-", an empty th_desc
	 * shows as "", and an index outside 0 to 3 returns null.
	 */
	public String getValue(int column) {
		switch (column) {
		case 0:
			return "" + this.condcode;
		case 1:
			if (en_desc.length() == 0) {
				return "-Empty-";
			}
			return this.en_desc;
		case 2:
			if (th_desc.length() == 0) {
				return "";
			}
			return this.th_desc;
		case 3:
			return "" + editable;
		default:
			return null;
		}
	}

	public String toString() {
		return "[CondCode:" + getCondcode() + " En Description:"
				+ getEn_desc() + " Th Description:" + getTh_desc()
				+ " Editable:" + getEditable() + "]";
	}

	@Override
	public int getMaxColumn() {
		return 4;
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
