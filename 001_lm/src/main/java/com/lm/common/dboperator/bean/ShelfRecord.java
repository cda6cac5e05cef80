/*
 * A shelf row bean holding an id, a location id and English and Thai names. It is exposed to table
 * code through ITableFiller as four read-only columns.
 */
package com.lm.common.dboperator.bean;

import com.lm.common.lmoperator.ITableFiller;

import org.eclipse.swt.graphics.Color;

public class ShelfRecord implements ITableFiller{
	private int shelfid;
	private String locid;
	private String en_name;
	private String th_name;
	
	public int getShelfid() {
		return shelfid;
	}
	
	public void setShelfid(int shelfid) {
		this.shelfid = shelfid;
	}
	
	public String getLocid() {
		return locid;
	}
	
	public void setLocid(String locid) {
		this.locid = locid;
	}
	
	public String getEn_name() {
		return en_name;
	}
	
	public void setEn_name(String en_name) {
		this.en_name = en_name;
	}
	
	public String getTh_name() {
		return th_name;
	}
	
	public void setTh_name(String th_name) {
		this.th_name = th_name;
	}
	
	public String toString(){
		return "[ShelfID:"+getShelfid()+
		" LocID:"+getLocid()+
		" En_Name:"+getEn_name()+
		" Th_Name:"+getTh_name()+"]";
	}

	/**
	 * Column 0 is the shelf id as text, 1 the location id, 2 the English name and 3 the Thai name;
	 * any other index returns null. These four cases must stay in step with getMaxColumn.
	 */
	public String getValue(int i) {
		switch(i){
		case 0: return String.valueOf(shelfid);
		case 1: return locid;
		case 2: return en_name;
		case 3: return th_name;
		}
		return null;
	}

	public int getMaxColumn() {
		return 4;
	}

	/**
	 * There is no check state: isChecked always returns false and setChecked ignores its argument.
	 */
	public boolean isChecked() {
		return false;
	}

	public void setChecked(boolean checked) {
	}

	/**
	 * Returns null for every column, and getBackgrounds also returns null.
	 */
	public Color getBackground(int col) {
		return null;
	}

	public Color[] getBackgrounds() {
		return null;
	}
	
}
