/*
 * Stores variable non-MARC field values by name in a Hashtable for one record type and pairs them
 * with field metadata from the SearchRecField singleton. Name, value and metadata arrays are
 * rebuilt from the table's key set on each call, so their order follows Hashtable iteration, not
 * insertion.
 */
package com.lm.common.record;

import com.lm.common.recordmetadata.RecFieldRecord;
import com.lm.common.recordmetadata.SearchRecField;

import java.util.Hashtable;
import java.util.Iterator;

public class VarNonMARCField {
	private char recordType; 
	/**
	 * Keys are field names and values their strings; Hashtable rejects null keys and null values
	 * with a NullPointerException.
	 */
	private Hashtable varFieldTable;
	
	/**
	 * Being private, it keeps other classes from creating an instance without a record type.
	 */
	@SuppressWarnings("unused")
	private VarNonMARCField(){}
	
	public VarNonMARCField(char recordType) {
		this.recordType = recordType;
		varFieldTable = new Hashtable<>();
	}
	public char getRecordType() {
		return recordType;
	}
	
	/**
	 * Lists metadata for the record type regardless of which values are stored.
	 */
	public RecFieldRecord [] getAllRequiredVariableFieldFromMetadata() {
		return SearchRecField.getInstance().getRecFieldRecordsForVariableField(recordType);
	}
	
	/**
	 * Replaces any value already stored under the same name.
	 */
	public void setValue(String varFieldName, String value) {
		varFieldTable.put(varFieldName,value);
	}

	public void remove(String varFieldName) {
		varFieldTable.remove(varFieldName);
	}
	
	public String getValue(String varFieldName) {
		return (String) varFieldTable.get(varFieldName);
	}
	
	public String[] getAllVarNonMARCFieldName() {
        Object [] allName = varFieldTable.keySet().toArray();
        String [] allNameString = new String [allName.length];
        for (int i=0; i<allName.length;i++) {
        	allNameString[i] = (String) allName[i];
        }
        return allNameString;	
	}
	
	public String[] getAllValue() {
        Object [] allName = varFieldTable.keySet().toArray();
        String [] allValueString = new String [allName.length];
        for (int i=0; i<allName.length;i++) {
        	// Each key is looked up again in the same pass, so every value matches the key at that
        	// index.
        	allValueString[i] = (String) varFieldTable.get((String)allName[i]);
        }
        return allValueString;	
	}
	
	/**
	 * Makes one metadata lookup per stored name, in key-set order, so the array length equals the
	 * number of stored names.
	 */
	public RecFieldRecord[] getAllStoredRecField() {
        Object [] allName = varFieldTable.keySet().toArray();
        RecFieldRecord [] allRecField = new RecFieldRecord [allName.length];
        SearchRecField searchRecField = SearchRecField.getInstance();
        for (int i=0; i<allName.length;i++) {
        	allRecField[i] = searchRecField.getRecFieldRecord(recordType, (String)allName[i]);
        }
        return allRecField;
	}
	
	/** Display for trouble shooting
	 * 
	 */
	public String toString() {
		StringBuffer buff = new StringBuffer();
        buff.append(":/__V-Field\n");
        
		Iterator keys = varFieldTable.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next().toString();
			buff.append("Key:'" + key + "' ,Value: '" + varFieldTable.get(key) + "'\n");
		}
		return buff.toString();
	}	
	
}
