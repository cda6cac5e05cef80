/*
 * Represents one data record as a top-level tree row whose children are its tag rows; it has no
 * parent and ignores check toggling. The background highlights the row only when every tag row
 * reports checked and the record title equals the display of the tag 245 entry indexed with search
 * type 't'. So the colour depends on state held by the children.
 */
package com.lm.tools.indexing;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.ITreeFiller;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Color;

public class ConflictDataRecord implements ITreeFiller{

	private char recordType;
	private int recordid;
	private String title;
	private ArrayList<ITreeFiller> tags;
	
	public ConflictDataRecord(char recordType, int recordid, String title){
		this.recordType = recordType;
		this.recordid = recordid;
		this.title = title;
		this.tags = new ArrayList<ITreeFiller>();
	}
	
	@Override
	public ArrayList<ITreeFiller> getChildrenItems() {
		return this.tags;
	}

	@Override
	public ITreeFiller getParentItem() {
		return null;
	}

	@Override
	public Color getBackground(int row) {
		// Stays empty when no child is a 245 tag with search type 't'; if several match, the last
		// one wins.
		String idxTitle = "";
		boolean correct = true;
		for(ITreeFiller tag : this.tags){
			// Each child must be a ConflictTagRecord, otherwise this cast throws
			// ClassCastException.
			ConflictTagRecord tagRecord = (ConflictTagRecord) tag;
			if(tagRecord.getIdx().getSearchType() == 't' && tagRecord.getIdx().getTag().equals("245"))
				idxTitle = tagRecord.getIdx().getDisplay(); 
			
			if(!tagRecord.isChecked())
				correct &= false;
		}
		// With no children the loop leaves correct true and idxTitle empty, so only an empty title
		// would match.
		if(correct && this.title != null && this.title.equals(idxTitle))
			return Config.getTheme().getBgRowMultiColor(1);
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
	public String getValue(int column) {
		switch (column) {
		case 0:
			// Example: record type 'b' and id 12 give ".b12"; column 1 gives the title, while
			// other columns or a null title give an empty string.
			return (new StringBuilder(".")).append(this.recordType).append(String.valueOf(this.recordid)).toString();
		case 1:
			if(this.title != null)
				return this.title;
			break;
		}
		
		return "";
	}

	@Override
	public boolean isChecked() {
		return false;
	}

	@Override
	public void setChecked(boolean isChecked) {
	}
	
	/**
	 * Returns the recordType.
	 * @return char
	 */
	public char getRecordType() {
		return this.recordType;
	}
	
	/**
	 * Returns the recordid.
	 * @return int
	 */
	public int getRecordid() {
		return this.recordid;
	}
	
	/**
	 * Returns the title.
	 * @return String
	 */
	public String getTitle() {
		return this.title;
	}
	
	public String toString() {
		return (new StringBuilder()).append(recordType).append(recordid).append(" - ").append(title).toString();
	}

}
