/*
 * Holds one table row as a fixed-length array of strings, one per column, and serves it to the
 * table through ITableFiller. It reports no check state and no colours, returning false and null.
 */
package com.lm.common.misc.view.tableeditor;

import com.lm.common.lmoperator.ITableFiller;

import org.eclipse.swt.graphics.Color;

public class TableEditorRecord implements ITableFiller {

	private String[] dataColumn;
	
	public TableEditorRecord(int columnCount) {
		// Values start as null until set.
		this.dataColumn = new String[columnCount];
	}

	/* (non-Javadoc)
	 * @see com.lm.common.lmoperator.ITableFiller#getValue(int)
	 */
	public String getValue(int column) {
		// An index outside 0 to length-1 gives null instead of throwing.
		if ((column < dataColumn.length) && (column >= 0)) {
			return dataColumn[column];					
		} else {
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see com.lm.common.lmoperator.ITableFiller#getMaxColumn()
	 */
	public int getMaxColumn() {
		return dataColumn.length;
	}

	/* (non-Javadoc)
	 * @see com.lm.common.lmoperator.ITableFiller#isChecked()
	 */
	public boolean isChecked() {
		return false;
	}
	
	public void setChecked(boolean isChecked) {
	}

	/* (non-Javadoc)
	 * @see com.lm.common.lmoperator.ITableFiller#getBackground(int)
	 */
	public Color getBackground(int col) {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.lm.common.lmoperator.ITableFiller#getBackgrounds()
	 */
	public Color[] getBackgrounds() {
		return null;
	}
	
	public void setValue(int index, String data) {
		// No bounds check is done, so an index outside the array throws
		// ArrayIndexOutOfBoundsException.
		dataColumn[index] = data;
	}
	
	public String toString() {
		return java.util.Arrays.toString(dataColumn);
	}
	
	public TableEditorRecord clone() {
		// The copy gets its own array holding the same strings, so setValue on it leaves this
		// record unchanged.
		TableEditorRecord newRecord = new TableEditorRecord(this.getMaxColumn());
		for (int i=0; i<this.getMaxColumn(); i++) {
			newRecord.setValue(i, this.getValue(i));
		}
		return newRecord;		
	}
	
}
