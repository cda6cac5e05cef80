/*
 * One preview table row: an optional record id, the preview text and whether the row carries a
 * change, shown as the checked state.
 */
package com.lm.catalogue.globalupdate.model;

import com.lm.common.lmoperator.ITableFiller;

import org.eclipse.swt.graphics.Color;

public class GPreview implements ITableFiller {

	private int id=-1;
	private String preview="";
	private boolean include=false;
	
	public GPreview(int id, String field, boolean hasChange) {
		this.id = id;
		// A null field keeps the empty default.
		if (field != null)
			preview = field;
		include = hasChange;
	}
	
	public GPreview(String field, boolean hasChange) {
		this(-1, field, hasChange);
	}
	
	@Override
	public int getMaxColumn() {
		return 2;
	}

	@Override
	public String getValue(int column) {
		switch(column)
        {
	        // Negative ids, such as the -1 from the two-argument constructor, show an empty cell.
	        case 0: return (id > -1)?(String.valueOf(id)):"";
	        case 1: return preview;
        }
        return "";
	}

	@Override
	public boolean isChecked() {
		return include;
	}

	@Override
	public Color getBackground(int index) {
		return null;
	}

	@Override
	public Color[] getBackgrounds() {
		return null;
	}
	
	@Override
	public void setChecked(boolean isChecked) {}
}
