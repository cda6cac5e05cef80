/*
 * Holds one index entry (tag, search type, value id, value and display) as a leaf tree row with no
 * children or parent. Its colorState starts at -1 and setMatched moves it to 1 or 0, and both
 * isChecked and getBackground read it. A row reports checked and takes theme row colour 6 only
 * after a match, takes colour 0 after a failed match, and has no colour before any comparison.
 */
package com.lm.tools.indexing;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.ITreeFiller;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Color;

/**
 * Index record for checking duplicate index or compare indexes with current data
 */
public class ConflictIndexRecord implements ITreeFiller{

	private int recordId;
	private String tag;
	private char searchType;
	private int valueId;
	private String value;
	private String display;

	// -1 = not compared, 0 = not matched, 1 = matched
	private int colorState;
	
	public ConflictIndexRecord(int recordId, String tag, char searchType, int valueId, String value, String display){
		this.recordId = recordId;
		this.tag = tag;
		this.searchType = searchType;
		this.valueId = valueId;
		this.value = value;
		this.display = display;
		
		this.colorState = -1;
	}
	
	@Override
	public ArrayList<ITreeFiller> getChildrenItems() {
		return null;
	}

	@Override
	public ITreeFiller getParentItem() {
		return null;
	}

	@Override
	public int getMaxColumn() {
		return 4;
	}

	@Override
	public boolean isChecked() {
		if(colorState == 1){
			return true;
		}
		return false;
	}
	
	@Override
	public void setChecked(boolean isChecked) {}

	@Override
	public Color getBackground(int row) {
		if(colorState == 1){
			return Config.getTheme().getBgRowMultiColor(6);
		}
		if(colorState == 0){
			return Config.getTheme().getBgRowMultiColor(0);
		}
		return null;
	}

	@Override
	public Color[] getBackgrounds() {
		return null;
	}

	@Override
	public String getValue(int column) {
		switch (column) {
		case 0:
			if(this.tag != null)
				return this.tag;
			break;
		case 1:
			break;
		// Cases 2 and 3 have no break, so a null value falls through to display, and a null
		// display falls through to the empty string of default.
		case 2:
			if(this.value != null)
				return this.value;
		case 3:
			if(this.display != null)
				return this.display;
		default:
			return "";
		}
		
		// Reached by column 1, and by column 0 when tag is null, so the row shows the search type
		// as a one-character string such as "t".
		return Character.toString(this.searchType);
	}
	
	public int getRecordId(){
		return this.recordId;
	}
	
	public String getTag(){
		return this.tag;
	}
	
	public char getSearchType(){
		return this.searchType;
	}
	
	public int getValueId(){
		return this.valueId;
	}
	
	public String getValue(){
		return this.value;
	}
	
	public String getDisplay(){
		return this.display;
	}

	public void setMatched(boolean matched) {
		if(matched)
			this.colorState = 1;
		else
			this.colorState = 0;
	}

}
