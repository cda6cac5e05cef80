/*
 * One row of a table showing a bib id, its title and its MARC tags, served to the table as three
 * column strings through ITableFiller. The row cannot be checked: setChecked does nothing and
 * isChecked is always false, and no background colors are given. Two rows are equal when their bib
 * ids match.
 */
package com.lm.tools.datacorrection.model;

import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.recordmanager.MarcTagDb;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Color;

public class SearchTagTableItem implements ITableFiller {
	private int bibid;
	private String title = "";
	private ArrayList<MarcTagDb> tags = new ArrayList<MarcTagDb>();
	
	@Override
	public void setChecked(boolean updateOrIgnore) {
	}

	@Override
	public String getValue(int index) {
		switch (index) {
		case 0:
			return String.valueOf(bibid);
		case 1:
			return title;
		case 2:
			StringBuffer buffer = new StringBuffer();
			for(int i = 0; i < tags.size(); i++){
				MarcTagDb mdb = tags.get(i);
				buffer.append(mdb.getTag());
				buffer.append(" ");
				// A blank indicator is shown as '#', so tag 245 with indicators '1' and ' ' starts
				// as "245 1# " before its subfield data.
				if(mdb.getInd1() == ' '){
					buffer.append('#');
				} else {
					buffer.append(mdb.getInd1());
				}
				if(mdb.getInd2() == ' '){
					buffer.append('#');
				} else {
					buffer.append(mdb.getInd2());
				}
				buffer.append(" " + mdb.getDataWithSubfield());
				
				// Thêm dấu , (nếu cần)
				if(i < tags.size() - 1){
					buffer.append(", ");
				}
			}
			return buffer.toString();
		}
		// Any index other than 0, 1 or 2 gives an empty string.
		return "";
	}

	@Override
	public int getMaxColumn() {
		return 3;
	}

	@Override
	public boolean isChecked() {
		return false;
	}

	@Override
	public Color getBackground(int col) {
		return null;
	}

	@Override
	public Color[] getBackgrounds() {
		return null;
	}

	public int getBibid() {
		return bibid;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Returns the list itself, so changes made through it show up in column 2; the class has no
	 * other way to add tags.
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
	
	@Override
	public boolean equals(Object record) {
		if(((SearchTagTableItem)record).bibid == bibid)
			return true;
		return false;
	}
}
