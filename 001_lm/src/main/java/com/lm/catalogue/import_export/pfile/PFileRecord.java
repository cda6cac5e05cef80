/*
 * Holds the header values and the fixed, variable and MARC field data of one parsed pfile record
 * behind the NonMarcImportRecord interface. Fixed and variable fields are kept in maps keyed by
 * label, and MARC tags in an ordered list. A lookup of a label that is absent returns an empty
 * string rather than null.
 */
package com.lm.catalogue.import_export.pfile;

import com.lm.catalogue.import_export.importFile.NonMarcImportRecord;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pfile record is a holder for the data from one record in a pfile
 */
public class PFileRecord implements NonMarcImportRecord{
	private char recType;
	private int id;
	private String lastUpd;
	private String created;
	private String revision;
	private HashMap<String, String> fixedFields;
	private HashMap<String, String> varFields;
	private ArrayList<String> marcTags;

	public PFileRecord(char recType, int id, String lastUpd, String created, String revision){
		this.recType = recType;
		this.id = id;
		this.lastUpd = lastUpd;
		this.created = created;
		this.revision = revision;

		this.fixedFields = new HashMap<String, String>();
		this.varFields = new HashMap<String, String>();
		this.marcTags = new ArrayList<String>();
	}

	/**
	 * A repeated label replaces the earlier value, unlike addVarField.
	 */
	public void addFixedField(String label, String value){
		this.fixedFields.put(label, value);
	}

	@Override
	public String getFixedFieldValue(String label){
		if (this.fixedFields.containsKey(label)){
			return this.fixedFields.get(label);
		}

		return "";
	}

	public void addVarField(String label, String value){
		String varData;

		// Repeated labels accumulate: adding "a" then "b" under one label stores "a\nb".
		if (this.varFields.containsKey(label)){
			varData = this.varFields.get(label);
			varData += "\n" + value;
			this.varFields.put(label, varData);
		}else{
			this.varFields.put(label, value);
		}
	}

	public void addMarcTag(String tag, String inds, String data){
		this.marcTags.add(tag + inds + data);
	}

	public void appendMarcTag(String tag, String data){
		// Extends only the most recent tag, and only when its first three characters equal tag;
		// otherwise data is dropped. This call must follow at least one addMarcTag, since on an
		// empty list index is -1 and get throws IndexOutOfBoundsException.
		int index = this.marcTags.size() - 1;
		String existData = this.marcTags.get(index);
		if (existData.substring(0, 3).equals(tag)){
			existData += data;
			this.marcTags.set(index, existData);
		}
	}

	@Override
	public String getVarFieldValue(String label){
			if (this.varFields.containsKey(label)){
			return this.varFields.get(label);
		}
		return "";
	}

	/**
	 * This lookup first checks fixed fields for the value and if fails looks in var fields
	 * @param key
	 * @return
	 */
	@Override
	public String getValue(String key){
		String tmp = getFixedFieldValue(key);
		// A fixed field stored as an empty string is treated like a missing one, so the variable
		// field with the same label is returned instead.
		return tmp.equals("")?getVarFieldValue(key):tmp;
	}
	
	@Override
	public char getRecType(){
		return this.recType;
	}

	@Override
	public int getId(){
		return this.id;
	}

	@Override
	public String getLastUpd(){
		return this.lastUpd;
	}

	@Override
	public String getCreated(){
		return this.created;
	}

	@Override
	public String getRevision(){
		return this.revision;
	}

	@Override
	public String toString(){
		return "RecType:" + this.recType + " Id: " + this.id + " LastUpd: " + this.lastUpd + " Created: " + this.created + " Revision: " + this.revision +
			 "\nFixed field list: " + this.fixedFields.toString() +
			 "\nVar field list: " + this.varFields.toString() +
			 "\nMarc tag: " + this.marcTags.toString();
	}

	@Override
	public String getFileExtension() {
		return "p";
	}
}
