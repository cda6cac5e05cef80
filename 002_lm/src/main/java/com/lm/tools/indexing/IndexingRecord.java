/*
 * Holds one index entry for a record, with the tag, value, display and value id inherited from
 * IndexUpdateRecord plus a use count. It presents the entry as a table row through ITableFiller.
 */
package com.lm.tools.indexing;

import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.record.IndexUpdateRecord;

import org.eclipse.swt.graphics.Color;

public class IndexingRecord extends IndexUpdateRecord implements ITableFiller {
	private int count;
	/**
	 * Number of table columns: 4 from the six-argument constructor, or 5 when a count is given.
	 */
	private int maxCol = 4;
	
	/**
	 * Leaves count at 0 and maxCol at 4, so no count column is reported.
	 */
	public IndexingRecord(char recType, int recordId, char searchType, String tag, String value, String display) {
		super();
		this.recType = recType;
		this.recordId = recordId;
		this.searchType = searchType;
		this.tag = tag;
		this.value = value;
		this.display = display;
	}
	public IndexingRecord(char recType, int recordId, char searchType, String tag, String value, String display, int count) {
		this(recType, recordId, searchType, tag, value, display);
		maxCol = 5;
		this.count = count;
	}
	@Override
	public String getValue(int column) {
		switch (column) {
		case 0:
			if (this.getValueId() == -1)
				return "";
			else
				return String.valueOf(this.getValueId());
		case 1:
			return this.getTag();
		case 2:
			return this.getDisplay();
		case 3:
			return this.getValue();
		case 4:
			return String.valueOf(this.count);
		}
		return "";
	}
	
	@Override
	public int getMaxColumn() {
		return maxCol;
	}
	/**
	 * Rows cannot be checked: setChecked ignores its argument, and isChecked always returns false.
	 */
	@Override
	public void setChecked(boolean isChecked) {
	}
	@Override
	public boolean isChecked() {
		return false;
	}
	@Override
	public Color getBackground(int row) {
		return null;
	}
	@Override
	public Color[] getBackgrounds() {
		return null;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
}
