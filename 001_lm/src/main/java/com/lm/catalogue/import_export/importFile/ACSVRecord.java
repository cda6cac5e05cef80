/*
 * Holds one CSV import record as a map from label to text value plus a type character. getValue
 * returns the stored value or null when the label was never added, and getFileExtension gives
 * "csv". The other interface getters return a constant 0 or null.
 */
package com.lm.catalogue.import_export.importFile;

import java.util.HashMap;

public class ACSVRecord implements NonMarcImportRecord {
	private char recType;
	/**
	 * addField puts into this map, so adding a label twice keeps only the last value.
	 */
	private HashMap<String, String> fields = new HashMap<String, String>();
		
	public void addField(String label, String value) {
		fields.put(label, value);
	}
	public void setRecType(char recType) {
		this.recType = recType;
	}
	
	public char getRecType() {
		return recType;
	}

	public String getFileExtension() {
		return "csv";
	}
	
	public String getValue(String key) {
		if(fields.containsKey(key)) 
			return fields.get(key);
		 else 
			return null;
	}
	public int getId() {
		return 0;
	}
	public String getCreated() {
		return null;
	}
	public String getFixedFieldValue(String label) {
		return null;
	}
	public String getLastUpd() {
		
		return null;
	}
	public String getRevision() {
		
		return null;
	}
	public String getVarFieldValue(String label) {
		
		return null;
	}

}
