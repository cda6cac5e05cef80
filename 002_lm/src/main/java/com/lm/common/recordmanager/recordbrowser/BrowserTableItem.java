/*
 * Holds one row of record-browser results as an ordered list of strings and serves it to a table
 * through ITableFiller, mapping each display column onto a list position according to the record
 * type. Callers append values with addData in a fixed order, then the table reads them back
 * through getValue for columns up to getMaxColumn. Only types 'b' and 'i' yield values. Check
 * state and colours are not kept.
 */
package com.lm.common.recordmanager.recordbrowser;

import com.lm.common.lmoperator.ITableFiller;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Color;

public class BrowserTableItem  implements ITableFiller{
	
	public static final int MAX_COLUMN_BIB = 5;
	public static final int MAX_COLUMN_ITEM = 11;	
	
	public static final int BIB_ROW = 0;
	public static final int BIB_DISPLAY = 1;
	public static final int BIB_ENTRY = 2;
	public static final int BIB_BIBID = 3;
	public static final int BIB_VALUEID = 4;
	
	public static final int ITEM_ROW = 0;
	public static final int ITEM_ITEMID = 1;
	public static final int ITEM_DISPLAY = 2;
	public static final int ITEM_BIBID = 3;
	public static final int ITEM_TITLE = 4;
	public static final int ITEM_BARCODE = 5;
	public static final int ITEM_LOCATION = 6;
	public static final int ITEM_CALLNUMBER = 7;
	public static final int ITEM_ACCESSION = 8;
	public static final int ITEM_DUE_DATE = 9;
	public static final int ITEM_STATUS = 10;
	
	/**
	 * 'b' selects the bib column mapping and 'i' the item mapping; any other type reports zero
	 * columns and returns empty strings.
	 */
	private char rectype=' ';
	private ArrayList<String> resultlist=new ArrayList<String>();
	
	public BrowserTableItem(char recordtype) {
		rectype=recordtype;
	}
	
	/**
	 * Null input and the exact string "null  " (two trailing spaces) are both stored as empty
	 * text. The order of calls fixes each value's list index, which getValue depends on.
	 */
	public void addData(String data) {
		if (data==null) {
			resultlist.add("");
		} else if (data.equals("null  ")) {
			resultlist.add("");
		} else {
			resultlist.add(data);
		}
	}
	
	@Override
	public String getValue(int column) {
		switch (column) {
			case 0:
				if (rectype=='b') { //Bib record
					return resultlist.get(0); // BIB_ROW = 0;				
				} else if (rectype=='i') {
					return resultlist.get(0);
				} else return "";
			case 1:
				if (rectype=='b') { //Bib record
					return resultlist.get(1); // BIB_DISPLAY = 1;
				} else if (rectype=='i') {
					return resultlist.get(2);
				} else return "";
			case 2:
				if (rectype=='b') { //Bib record
					return resultlist.get(2); // BIB_ENTRY = 2;
				} else if (rectype=='i') {
					return resultlist.get(5);
				} else return "";			
			case 3:
				if (rectype=='b') { //Bib record
					return resultlist.get(3); // BIB_BIBID = 3;
				} else if (rectype=='i') {
					return resultlist.get(6);
				} else return "";			
			case 4:
				if (rectype=='b') { //Bib record
					return resultlist.get(4); // BIB_VALUEID = 4;
				} else if (rectype=='i') {
					return resultlist.get(3);
				} else return "";			
			case 5:
				if (rectype=='i') { //Item record
					return resultlist.get(1);
				} else return "";
			case 6:
				if (rectype=='i') { //Item record
					return resultlist.get(9); // ITEM_LOCATION = 6;
				} else return "";			
			case 7:
				if (rectype=='i') { //Item record
					return resultlist.get(10); // ITEM_CALLNUMBER = 7;
				} else return "";			
			case 8:
				if (rectype=='i') { //Item record
					return resultlist.get(4); // ITEM_ACCESSION = 8;
				} else return "";			
			case 9:
				if (rectype=='i') { //Item record
					return resultlist.get(7); // ITEM_DUE_DATE = 9;
				} else return "";		
			case 10:
				if (rectype=='i') { //Item record
					return resultlist.get(8); // ITEM_STATUS = 10;
				} else return "";			
		}
		// Columns outside 0 to 10 fall through to an empty string.
		return "";
	}

	@Override
	public int getMaxColumn() {
		if (rectype=='b') { //Bib record
			return MAX_COLUMN_BIB;
		} else if (rectype=='i') { //Item record
			return MAX_COLUMN_ITEM;
		}
		return 0;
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

	@Override
	public String toString() {
		return "BrowserTableItem [resultlist=" + resultlist + "]";
	}

	/**
	 * Only the values are dropped; rectype stays, so the item can be refilled for the same record
	 * type.
	 */
	public void clear() {
		resultlist.clear();
	}
}
