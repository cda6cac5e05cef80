/*
 * One row of the column-setting table. With a tab name it is a title row that shows that name in
 * column 0 only. With a null tab name it is a toggle row: the comma list becomes column labels,
 * and each label gets one boolean decoded from an int mask. In that mask the first label is the
 * highest bit and the last label bit 0. Enabled labels appear in brackets, and getNewState encodes
 * the booleans back the same way. Example: seven labels with mask 65 (64 + 1) enable the first and
 * last.
 */
package com.lm.circulation.admin;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.ITableFiller;

import org.eclipse.swt.graphics.Color;

class ColumnSettings implements ITableFiller {
	
	String tabName = null;
	int fixedColumn;
	
	/**
	 * Kept unchanged so initState can restore the loaded mask at any time.
	 */
	int originalState;
	
	/**
	 * Both arrays stay null on title rows.
	 */
	boolean[] currentState;
	
	String[] columns;
	
	
	public ColumnSettings(String tabName, int columnVerifyInt, String columns, int fixedColumn) {
		this.tabName = tabName;
		this.fixedColumn = fixedColumn;
		
		originalState = columnVerifyInt;
		
		if (isTypeClick()) {
			this.columns = columns.split(",");
			currentState = new boolean[this.columns.length];
			
			initState();
		}
	}

	
	public void initState() {
		if (isTypeClick()) {
			int leftMost = columns.length - 1;
			
			for (int i = 0; i <= leftMost; i++) {
				// With seven labels, i = 0 gets 2^6 = 64 and i = 6 gets 1.
				int standValue = (int)Math.pow(2, leftMost - i);
				currentState[i] = hasColumn(originalState, standValue);
			}
		}
	}
	
	
	public void toggle(int column) {
		// Indexes at or past the label count are ignored.
		if (column < columns.length) {
			if (currentState[column]) {
				currentState[column] = false;
			}
			else {
				currentState[column] = true;
			}
		}
	}
	
	
	private boolean isTypeClick() {
		if (tabName == null) {
			return true;
		}
		else 
			return false;
	}
	
	
	public int getNewState() {
		int leftMost = columns.length - 1;
		
		int state = 0;
		
		for (int i = 0; i < currentState.length; i++) {
			if (currentState[i]) {
				// Math.pow yields a double; the compound += narrows the sum back to int.
				state += Math.pow(2, leftMost - i);
			}
		}
		
		return state;
	}
	
	
	private boolean hasColumn(int columnState, int specifiedColumn) {
		// True only when every bit of specifiedColumn is set.
		if ((columnState & specifiedColumn) == specifiedColumn) {
			return true;
		}
		else {
			return false;
		}
	}


	@Override
	public String getValue(int column) {
		if (isTypeClick()) {
			if (column < columns.length) {
				if (currentState[column]) {
					return "[" + columns[column] + "]";
				}
				else {
					return columns[column];
				}
			}
			
			return "";
		}
		else {
			if (column == 0) {
				return tabName;
			}
			
			return "";
		}
	}


	@Override
	public int getMaxColumn() {
		// Matches the nine columns the settings dialog creates.
		return 9;
	}


	@Override
	public boolean isChecked() {
		return false;
	}


	@Override
	public Color getBackground(int row) {
		// In the dialog's layout, odd rows are the toggle rows.
		if (row % 2 == 1) {
			return Config.getTheme().getBgRowSelectable();
		}
		else {
			return Config.getTheme().getBgRowPlain();
		}
	}


	@Override
	public Color[] getBackgrounds() {
		return null;
	}


	@Override
	public void setChecked(boolean isChecked) {
		
	}

}
