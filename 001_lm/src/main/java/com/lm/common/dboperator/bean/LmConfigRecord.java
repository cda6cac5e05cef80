/*
 * Holds one configuration entry with an id, English and Thai descriptions and a value string, and
 * shows it as four text columns in a table through ITableFiller.
 */
package com.lm.common.dboperator.bean;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.ITableFiller;

import org.eclipse.swt.graphics.Color;

public class LmConfigRecord implements ITableFiller {

	private int id;
	private String enDesc;
	private String thDesc;
	private String value;

	public LmConfigRecord(int id, String enDesc, String thDesc, String value) {
		this.id = id;
		this.enDesc = enDesc;
		this.thDesc = thDesc;
		this.value = value;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getEnDesc() {
		return enDesc;
	}

	public void setEnDesc(String enDesc) {
		this.enDesc = enDesc;
	}

	public String getThDesc() {
		return thDesc;
	}

	public void setThDesc(String thDesc) {
		this.thDesc = thDesc;
	}
	
	/**
	 * Returns the raw value field; the table reads the same field as column 3 through
	 * getValue(int).
	 */
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Takes the theme's striped row color for the given index instead of one fixed color.
	 */
	public Color getBackground(int index) {
		return Config.getTheme().getBgRowStrip(index);
	}

	@Override
	public Color[] getBackgrounds() {
		return null;
	}

	@Override
	public int getMaxColumn() {
		return 4; // started from 0 to 3
	}

	@Override
	public String getValue(int column) {
		// Columns 0 to 3 are id, English text, Thai text and value, the last three returned as
		// stored. Any other column gives an empty string.
		switch (column) {
		case 0:
			return String.valueOf(getId());
		case 1:
			return enDesc;
		case 2:
			return thDesc;
		case 3:
			return value;
		}
		return "";
	}

	@Override
	public boolean isChecked() {

		return false;
	}

	@Override
	public void setChecked(boolean isChecked) {
		// do nothing

	}

}
