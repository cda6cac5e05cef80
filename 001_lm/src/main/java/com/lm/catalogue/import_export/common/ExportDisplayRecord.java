/*
 * Wraps one record as a table row through ITableFiller, in one of two modes: built from a numeric
 * id, or built from a MARC Record with no id. The mode is fixed at construction as useFlag.
 */
package com.lm.catalogue.import_export.common;

import com.lm.common.lmoperator.ITableFiller;

import org.eclipse.swt.graphics.Color;
import org.marc4j.marc.Record;

public class ExportDisplayRecord implements ITableFiller {
	
	private int id;
	private String display1;
	private String display2;
	
	private Record marc;
	private char recordType;
	private boolean useFlag;
	
	/**
	 * Used by both public constructors to set the type and mode. useFlag is false for the id form
	 * and true for the Record form.
	 */
	private ExportDisplayRecord(char recordType, boolean useFlag){
		this.recordType = recordType;
		this.useFlag = useFlag;
	}
	
	public ExportDisplayRecord(char recordType, int idAdd, String display1Add, String display2Add){
		this(recordType, false);
		
		this.id = idAdd;
		this.marc = null;
		this.display1 = display1Add;
		this.display2 = display2Add;
	}
	
	/**
	 * Record form: id is set to -1 but never shown, because column 0 stays blank in this mode.
	 */
	public ExportDisplayRecord(char recordType, Record marcAdd, String display1Add, String display2Add){
		this(recordType, true);
		
		this.id = -1;
		this.marc = marcAdd;
		this.display1 = display1Add;
		this.display2 = display2Add;
	}
	
	@Override
	public Color getBackground(int column) {
		return null;
	}

	@Override
	public Color[] getBackgrounds() {
		return null;
	}

	@Override
	public int getMaxColumn() {
		return 5;
	}

	/**
	 * Column 0 shows the id as text only in id mode, so 42 gives "42". Columns 1 and 2 give
	 * display1 and display2 in either mode, with null turned into "". Columns 3 and 4, which
	 * getMaxColumn allows, give "".
	 */
	@Override
	public String getValue(int col) {
		String result = "";
		
		switch(col) {
		case 0:
			if (this.useFlag) {
				result = "";
			} else {
				result = String.valueOf(this.id);
			}
			break;
		case 1:
			if (this.useFlag) {
				if (this.display1 == null) {
					result = "";
				} else {
					result = this.display1;
				}
			} else {
				result = this.display1;
			}
			
			if (result == null) {
				result = "";
			}
			break;
		case 2:
			if (this.useFlag) {
				result = this.display2;
			} else {
				if (this.display2 == null) {
					result = "";
				} else {
					result = this.display2;
				}
			}
			
			if (result == null) {
				result = "";
			}
			break;
		default:
			result = "";
		}
		
		return result;
	}

	/**
	 * Rows never report as checked, and setChecked ignores its argument.
	 */
	@Override
	public boolean isChecked() {
		return false;
	}

	@Override
	public void setChecked(boolean checked) {}

	public Record getMarc() {
		return marc;
	}

	public char getRecordType() {
		return recordType;
	}

	public boolean isUseFlag() {
		return useFlag;
	}

}
