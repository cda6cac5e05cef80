package com.lm.common.record;

import com.lm.common.lmoperator.text.UTF8tool;
import com.lm.common.recordmanager.IndexOperator;

/**
 * One index entry of a record: tag, full display text and its normalized value. Both texts are cut
 * to the length allowed for the search type.
 */
public class IndexUpdateRecord {

	/**
	 * Search type of the index record
	 */
	protected char searchType=' ';
	
	/**
	 * For supporting index records approach
	 */
	protected char recType=' ';
	protected int recordId=0;
	protected String tag="";
	
	/**
	 * Int type value id, 
	 * -1 for valueid doesn't require
	 */
	protected int valueId=-1;
	
	/**
	 * From Marc/NonMarc field, varchar type
	 */
	protected String display=null; //Full value
	protected String value=null; //Normalized
	
	/**
	 * Type of the index record
	 */
	protected char idxRecordType=' ';

	protected IndexUpdateRecord(){
	}
	
	/**
	 * @param recType, record type
	 * @param recordId, value of the 'RECORDID' field
	 * @param searchType, searchType char
	 * @param tag, Tag of the definition record
	 * @param displayExtendedSpace, The value of this index record
	 * @param actionType, type of the index record
	 * @return IndexUpdateRecord, Success return the object, otherwise return null
	 */
	public static IndexUpdateRecord createIndex(char recType,
					int recordId,
					char searchType,
					String tag,
					String displayExtendedSpace,
					char actionType) {
	
		// A null or empty display gives no record; callers get null and must check.
		if( displayExtendedSpace!=null && displayExtendedSpace.length()>0 )
		{
	    	IndexUpdateRecord record = new IndexUpdateRecord();
	    	record.recType=recType;
	    	record.recordId=recordId;
	    	record.searchType=searchType;
	    	record.tag=tag;
	    	// The display is cut before normalizing, so the normalized value is built from the
	    	// stored text only.
	    	record.display = UTF8tool.getString(displayExtendedSpace, IndexOperator.correctLength(searchType));
	    	record.idxRecordType=actionType;
			record.value=IndexOperator.normalize(record.display,searchType); //Normalized
			// The normalized value is cut again to the same limit, so both strings fit the length
			// for this search type.
			record.value=UTF8tool.getString(record.value,IndexOperator.correctLength(searchType));
			
			return record;
		}
		return null;
	}
	
	// Copy of this index record with the given record id
	public IndexUpdateRecord copyTo(int recordId) {
		// Unlike createIndex, which leaves valueId at -1, the copy keeps this record's valueId.
		// Strings are shared.
		IndexUpdateRecord record = new IndexUpdateRecord();
    	record.recordId=recordId;
		record.recType=this.recType;
		record.valueId=this.valueId;
		record.searchType=this.searchType;
		record.tag=this.tag;
		record.display=this.display;
		record.idxRecordType=this.idxRecordType;
		record.value=this.value;
		return record;
	}

	public String getDisplay() {
		return display;
	}
	
	public int getRecordId() {
		return recordId;
	}
	
	public char getRectype() {
		return recType;
	}
	
	public char getSearchType() {
		return searchType;
	}

	public String getTag() {
		return tag;
	}
	
	public int getValueId() {
		return valueId;
	}
	
	/**
	 * Only the display is cut here; value is left as it is.
	 */
	public void correctDisplayLength(){
		int length = IndexOperator.correctLength(searchType);
		display = UTF8tool.getString(display,length);
	}

	public void setValueId(int valueId) {
		this.valueId=valueId;
	}
	
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("[IdxUpdate] recordType:"+idxRecordType+" SearchType:"+searchType);
		buffer.append(" Tag:"+tag+" ValueId:"+valueId+" Display:"+display+"]");
		return buffer.toString();
	}
	
	public char getIdxRecordType() {
		return idxRecordType;
	}
	
	/**
	 * @return true if the tag or the display (ignoring case) differs
	 */
	public boolean hasChange(IndexUpdateRecord newIdxRecord) {
	    
	    // If either display is null, this reports no change, even when the tags differ.
	    if (display == null || newIdxRecord.display == null)
		return false;
	
	    // The tag comparison is case-sensitive. The display comparison below ignores case.
	    if (!this.getTag().equals(newIdxRecord.getTag())) // diff tag
		return true;
	
	    if(!display.equalsIgnoreCase(newIdxRecord.display))
		return true; //same tag, different display
	
	    return false; // return the same
	}
	
	public String getValue(){
		return value;
	}
}
