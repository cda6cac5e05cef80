/*
 * Forms the middle tree level: one MARC tag of a data record, with the data record as parent and a
 * list of index rows as children. The constructor builds the tag's index entry from the subfields
 * named in subfieldList and from the parent's record type and id. The parent's getBackground later
 * reads this entry and isChecked. Check state and background both come from the first child, so
 * they stay empty until a caller adds children through the live list returned by
 * getRemainingIndex.
 */
package com.lm.tools.indexing;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.ITreeFiller;
import com.lm.common.record.IndexUpdateRecord;
import com.lm.common.recordmanager.MarcTagDb;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Color;
import org.marc4j.marc.VariableField;

/**
 * This class is used for marking the value id of repeated search records.
 */
public class ConflictTagRecord implements ITreeFiller{
	private ConflictDataRecord parent;
	private ArrayList<ITreeFiller> remainingIndex;
	private MarcTagDb tagData;
	private IndexUpdateRecord idx;

	/**
	 *  @param parent is the data record this tag belongs to
	 */
	public ConflictTagRecord(ConflictDataRecord parent, MarcTagDb tagData, char searchType, String subfieldList){
		this.parent = parent;
		this.remainingIndex = new ArrayList<ITreeFiller>();
		this.tagData = tagData; 
		String indexValue = tagData.getDataExtendSpace(subfieldList);
		// The parent's record type is passed twice, as the first and the last argument of
		// createIndex.
		this.idx = IndexUpdateRecord.createIndex(parent.getRecordType(), parent.getRecordid(), searchType, tagData.getTag(), indexValue, parent.getRecordType());
	}
	
	
	@Override
	public Color getBackground(int row) {
		// Checked rows use theme row colour 4; an unchecked row with children shows the first
		// child's colour instead.
		if(this.isChecked())
			return Config.getTheme().getBgRowMultiColor(4);
		else if(this.remainingIndex.size() > 0)
			return this.remainingIndex.get(0).getBackground(row);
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
			if(this.idx != null)
				return this.idx.getTag();
			break;
		case 1:
			break;
		case 2:
			// Without breaks, a non-null idx returns its value for column 2 and its display for
			// column 3.
			if(this.idx != null)
				return this.idx.getValue();
		case 3:
			if(this.idx != null)
				return this.idx.getDisplay();
		default:
			return "";
		}
		
		// Column 1 lands here and shows the search type of the index entry.
		return Character.toString(this.idx.getSearchType());
	}

	@Override
	public boolean isChecked() {
		// Only the first child counts, so further children do not affect this row's check state.
		if(this.remainingIndex.size() > 0)
			return this.remainingIndex.get(0).isChecked();
		return false;
	}


	@Override
	public void setChecked(boolean isChecked) {
	}


	@Override
	public ArrayList<ITreeFiller> getChildrenItems() {
		return this.remainingIndex;
	}


	@Override
	public ITreeFiller getParentItem() {
		return this.parent;
	}
	
	public IndexUpdateRecord getIdx(){
		return this.idx;
	}
	
	public ITreeFiller getParent(){
		return this.parent;
	}
	
	public ArrayList<ITreeFiller> getRemainingIndex(){
		return this.remainingIndex;
	}
	
	public String toString(){
		if(this.idx == null)
			return "null";
		return this.idx.toString();
	}

	public VariableField getVariableField(){
		return this.tagData.getVariableField();
	}

	public MarcTagDb getTagData() {
		return tagData;
	}
}
