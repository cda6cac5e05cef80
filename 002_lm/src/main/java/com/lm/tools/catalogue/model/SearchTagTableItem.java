/*
 * Holds one search hit for display as a table row: a record number, a title and a list of tag
 * entries. A table operator reads cells through getValue by column index 0 to 2. The check-state
 * and colour methods return fixed defaults.
 */
package com.lm.tools.catalogue.model;

import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.recordmanager.MarcTagDb;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Color;

public class SearchTagTableItem implements ITableFiller {
	private int bibid;
	private String title = "";
	private ArrayList<MarcTagDb> tags = new ArrayList<MarcTagDb>();

	/**
	 * Column 2 writes each tag as the tag, a space, both indicators with a blank shown as '#', a
	 * space, then the subfield data, and separates entries with ", ". For example, indicators ' '
	 * and '0' print as "#0". Any column outside 0 to 2 gives an empty string.
	 */
	public String getValue(int column) {
		switch (column) {
			case 0 :
				return String.valueOf(bibid);
			case 1 :
				return title;
			case 2 :
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < tags.size(); i++) {
					MarcTagDb mdb = tags.get(i);
					buffer.append(mdb.getTag());
					buffer.append(" ");
					if (mdb.getInd1() == ' ') {
						buffer.append('#');
					} else {
						buffer.append(mdb.getInd1());
					}
					if (mdb.getInd2() == ' ') {
						buffer.append('#');
					} else {
						buffer.append(mdb.getInd2());
					}
					buffer.append(new StringBuilder(" ").append(mdb.getDataWithSubfield()).toString());
					if (i < tags.size() - 1) {
						buffer.append(", ");
					}
				}
				return buffer.toString();
		}
		return "";
	}

	public int getMaxColumn() {
		return 3;
	}

	public boolean isChecked() {
		return false;
	}

	public Color getBackground(int row) {
		return null;
	}

	public Color[] getBackgrounds() {
		return null;
	}

	public void setChecked(boolean isChecked) {
	}

	public int getBibid() {
		return bibid;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Returns the field itself, so callers fill the list in place; there is no setter for it.
	 */
	public ArrayList<MarcTagDb> getTags() {
		return tags;
	}

	public void setBibid(int bibid) {
		this.bibid = bibid;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Two items are equal when their bibid values match; the title and tags are ignored.
	 */
	public boolean equals(Object obj)
	{
		if(((SearchTagTableItem) obj).bibid == bibid)
			return true;
		return false;
	}
}
