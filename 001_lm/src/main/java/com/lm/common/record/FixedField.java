package com.lm.common.record;

import com.lm.common.recordmetadata.RecFieldRecord;
import com.lm.common.recordmetadata.SearchRecField;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * 
 * <p>Title: FixedField</p>
 * <p>Description: Storage Fixed Field Record </p>
 */
public class FixedField {
	
	private char recordType;
	/**
	 * A Hashtable rejects null keys and values, so setValue with a null name or value throws
	 * NullPointerException.
	 */
	private Hashtable fixedFieldTable;
	
	/**
	 * Constructor
	 * @param recordType
	 */
	public FixedField(char recordType){
		this.recordType = recordType;
		this.fixedFieldTable = new Hashtable ();
	}
	
	/**
	 * get the Record Type
	 * @return
	 */
	public char getRecordType(){
		return recordType;
	}
	
	/**
	 * get RFname from Metadata for this record type
	 * @return RecFieldRecord[]
	 */
	public RecFieldRecord[] getAllRequiredFixedFieldFromMetadata(){
		// Uses the one-argument lookup, unlike DeltaRecord, which passes an extra true flag.
		return SearchRecField.getInstance().getRecFieldRecordsForFixedField(recordType);
	}
	
	/**
	 * set the value of specific fixed field 
	 * @param fixedFieldName
	 * @param value
	 */
	public void setValue(String fixedFieldName, String value){
		fixedFieldTable.put(fixedFieldName, value);
	}
	
	/**
	 * remove specific fixed field
	 * @param fixedFieldName
	 */
	public void remove(String fixedFieldName){
		fixedFieldTable.remove(fixedFieldName);
	}
	
	/**
	 * get the value of specific fixed field
	 * @param fixedFieldName
	 * @return String
	 */
	public String getValue(String fixedFieldName){
		// Returns null for a name that was never set or was removed.
		return (String) fixedFieldTable.get(fixedFieldName);
	}
	
	/**
	 * get RFName Array in different RecordType
	 * @return String[]
	 */
	 public String[] getAllFixedFieldName(){
	 	 // Order follows the table's key set, which is unspecified. getAllValue and
	 	 // getAllStoredRecField line up with this array only if the table is not changed between
	 	 // the calls.
	 	 Object[] allName=fixedFieldTable.keySet().toArray();
		 String[] allNameString = new String[allName.length];
		 for(int i=0;i<allName.length;i++){
		 	allNameString[i]=(String)allName[i];
		 }
		return allNameString;
	 } 
	 
	 /**
	  * get value Array of fixed field according to the RFName Array
	  * @return String[]
	  */
	 public String[] getAllValue(){
	 	Object[] allName=fixedFieldTable.keySet().toArray();
		 String[] allValueString = new String[allName.length];
		 
		 for(int i=0;i<allName.length;i++){
		 	allValueString[i] =  (String) fixedFieldTable.get ( (String)allName[i] );
		 }
		 return allValueString;
	 }
	 
	 /**
	  * get RecField Array of fixed field according to the RFName Array
	  * @return RecFieldRecord[]
	  */
	 public RecFieldRecord[] getAllStoredRecField(){
	 	Object[] allName=fixedFieldTable.keySet().toArray();
		 RecFieldRecord[] allRecField = new RecFieldRecord[allName.length];
		 SearchRecField searchRecField = SearchRecField.getInstance();
		 for(int i = 0; i < allName.length; i++){
		 	allRecField[i] =  searchRecField.getRecFieldRecord(recordType, (String)allName[i]);
		 }
		 return allRecField;
	 }
	 
	/**
	 * @return String
	 */
	@Override
	public String toString(){
		StringBuffer buff = new StringBuffer();
		String key;
        buff.append(":/__F-Field"+ "\n");
		for (Iterator keys = fixedFieldTable.keySet().iterator(); keys.hasNext();) {
			key = keys.next().toString();
			buff.append("Key:'" + key + "' ,Value: '"
					+ fixedFieldTable.get(key) + "'\n");
		}
		return buff.toString();
	}
}
