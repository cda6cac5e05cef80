/*
 * Stores one table row as a growable list of column strings and serves it to table widgets through
 * ITableFiller, returning empty text for null or missing columns.
 */
package com.lm.common.misc.model;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.ITableEditor;
import com.lm.common.lmoperator.ITableEditorGUI;
import com.lm.common.lmoperator.ITableFiller;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Shell;

public class StringTableItem implements ITableFiller, ITableEditor {

	protected ArrayList<String> columnValues;
	protected Color background;
	
	/**
	 * Pre-filling empty strings lets setValues and setValue overwrite any of the first maxColumn
	 * columns without growing the list.
	 */
	public StringTableItem(int maxColumn) {
		this.columnValues = new ArrayList<String>();
		
		for (int i = 0; i < maxColumn; i++) {
			this.columnValues.add("");
		}
		
		this.background = null;
	}
	
	public void setBackground(Color background) {
		this.background = background;
	}
	
	@Override
	public Color getBackground(int row) {
		if (background != null) {
			return background;
		} else {
			return Config.getTheme().getBgRowPlain();
		}
	}

	@Override
	public Color[] getBackgrounds() {
		return null;
	}

	@Override
	public int getMaxColumn() {
		return columnValues.size();
	}

	@Override
	public String getValue(int column) {
		if (column < this.columnValues.size()) {
			return replaceNull(this.columnValues.get(column));
		} else {
			return "";
		}
	}

	@Override
	public boolean isChecked() {
		return false;
	}
	
	public void setChecked(boolean isChecked) {
	}
	
	/**
	 * Drops every existing column, leaving a one-column row.
	 */
	public void setValue(String value) {
		this.columnValues.clear();
		this.columnValues.add(value);
	}
	
	/**
	 * For a row of 2 columns and index 4, columns 2, 3 and 4 are added as empty strings before
	 * column 4 is set; a negative index changes nothing.
	 */
	public void setValue(int index, String value) {
		// Pad with empty columns up to the requested index
		for (int i = this.columnValues.size(); i <= index && i >= 0; i++) {
			this.columnValues.add("");
		}
		if (index >=0) {
			this.columnValues.set(index, value);
		}
		
	}
	/**
	 * Uses set rather than add, so passing more values than there are current columns throws
	 * IndexOutOfBoundsException.
	 */
	public void setValues(String[] values){
		for (int i = 0; i < values.length; i++) {
			this.columnValues.set(i, values[i]);
		}
	}
	
	private String replaceNull(String str) {
		if (str == null) {
			return "";
		} else {
			return str;
		}
	}

	@Override
	public String getKeyDisplay() {
		return null;
	}

	@Override
	public Object getObject() {
		return null;
	}

	@Override
	public void setObject(Object obj) {
	}

	@Override
	public ITableEditorGUI getEditor(Shell parent) {
		return null;
	}
	
	@Override
	public String toString() {
		return this.columnValues.toString();
	}
}
