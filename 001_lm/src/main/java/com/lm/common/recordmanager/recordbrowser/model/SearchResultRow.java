/*
 * Immutable holder for one result row: a record id, a value id and how many records it stands for;
 * RecordIdList sets the unused id to -1.
 */
package com.lm.common.recordmanager.recordbrowser.model;

public class SearchResultRow {
	
	private int recordId;
	
	private int valueId;
	
	private int count;
	
	public SearchResultRow(int recordId, int valueId, int count){
		this.recordId = recordId;
		this.valueId = valueId;
		this.count = count;		
	}

	public int getCount() {
		return count;
	}

	public int getRecordId() {
		return recordId;
	}

	public int getValueId() {
		return valueId;
	}
	
	
}
