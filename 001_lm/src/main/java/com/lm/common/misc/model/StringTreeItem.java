/*
 * Stores one tree node as a fixed-size array of column strings plus a parent link and a child
 * list, serving both to tree widgets through ITreeFiller.
 */
package com.lm.common.misc.model;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.ITreeFiller;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Color;

public class StringTreeItem implements ITreeFiller {

	protected String[] columnValue;
	protected Color background;
	
	protected ITreeFiller parent;
	protected ArrayList<ITreeFiller> children;
	
	public StringTreeItem(ITreeFiller parent){
		this(parent, 1);
	}
	
	/**
	 * The column count is fixed here; later writes cannot widen the node, and unset columns read
	 * as empty text.
	 */
	public StringTreeItem(ITreeFiller parent, int maxColumn) {
		this.parent = parent;
		this.columnValue = new String[maxColumn];
		this.children = new ArrayList<ITreeFiller>();
		
		this.background = null;
	}
	
	public void setBackground(Color background) {
		this.background = background;
	}
	
	public void addChildItem(ITreeFiller child){
		this.children.add(child);
	}

	public void addChildItem(int index, ITreeFiller child) {
		this.children.add(index, child);		
	}

	@Override
	public ArrayList<ITreeFiller> getChildrenItems() {
		return this.children;
	}

	@Override
	public ITreeFiller getParentItem() {
		return this.parent;
	}

	@Override
	public Color getBackground(int row) {
		if (background != null) {
			return this.background;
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
		return columnValue.length;
	}

	@Override
	public String getValue(int column) {
		if (column < this.columnValue.length) {
			return getValue(this.columnValue[column]);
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
	 * Writes column 0, so the node needs at least one column or this throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setValue(String value) {
		this.columnValue[0] = value;
	}
	
	/**
	 * Indexes outside the array are ignored silently, whereas StringTableItem pads its row
	 * instead.
	 */
	public void setValue(int index, String value) {
		if (index >= 0 && index < this.columnValue.length) {
			this.columnValue[index] = value;
		}
	}
	
	private String getValue(String str) {
		if (str == null) {
			return "";
		} else {
			return str;
		}
	}
}
