/*
 * Holds one row of state data with an id, English and Thai descriptions and a one-character state,
 * and feeds it to a table through ITableFiller. The table gets four columns from getMaxColumn and
 * pulls each cell as text from getValue. Checking and row colors are not supported, so those
 * methods return false or null and setChecked ignores its argument.
 */
package com.lm.common.dboperator.bean;

import com.lm.common.lmoperator.ITableFiller;

import org.eclipse.swt.graphics.Color;

public class ACQStateRecord implements ITableFiller {

	public static final char STATE_SYSTEM = 's';
	public static final char STATE_EDITABLE = 'l';
	public static final char STATE_EMPTY = 'e';
	private int acqStateId;
	private String en_desc;
	private String th_desc;
	private char state;

	
	public int getAcqStateId() {
		return acqStateId;
	}
	public void setAcqStateId(int acqStateId) {
		this.acqStateId = acqStateId;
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

	public char getState() {
		return state;
	}
	public void setState(char state) {
		this.state = state;
	}
	
	@Override
	public String getValue(int column){
		// Columns 0 to 3 map to id, English text, Thai text and state. An empty description is
		// replaced with a fixed placeholder so the cell is never blank. Any other column number
		// yields null.
		switch (column) {
		case 0:
			return String.valueOf(acqStateId);
		case 1:
			if (en_desc.length() == 0) {
				return "-Empty-";
			} else {
				return en_desc;
			}
		case 2:
			if (th_desc.length() == 0) {
				return "ว่าง";
			} else {
				return th_desc;
			}
		case 3:
			return String.valueOf(state);
		default:
			return null;
		}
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

	@Override
	public int getMaxColumn() {
		return 4;
	}

	@Override
	public void setChecked(boolean isChecked) {
		
	}
	
	public String toString(){
		return "[ACQMTHID:" + getAcqStateId() + " En Description:" 
				+ getEn_desc() + " Th Description:" + getTh_desc() + " State:" + getState() + "]";
	}
}
