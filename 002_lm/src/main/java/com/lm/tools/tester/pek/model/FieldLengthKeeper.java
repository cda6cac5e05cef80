/*
 * Tracks, for each field of one record type, the longest value seen by character count and by
 * encoded length. The constructor sizes one UTFLength array for fixed fields and one for variable
 * fields from that type's record-field definitions. It keeps their names in lists whose positions
 * index the arrays. Numeric tags get a separate 1000-slot array. Each set call feeds a value to
 * both maxima of its slot, and each get call returns that slot.
 */
package com.lm.tools.tester.pek.model;

import com.lm.common.recordmetadata.RecFieldRecord;
import com.lm.common.recordmetadata.SearchRecField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FieldLengthKeeper {
	private UTFLength[] tagKeeper; 	
	private UTFLength[] fixedFieldKeeper;
	private UTFLength[] varFieldKeeper;
	
	/**
	 * Names in definition order, so fixName.indexOf(name) is the slot in fixedFieldKeeper; varName
	 * works the same way for varFieldKeeper.
	 */
	private List fixName = new ArrayList();
	private List varName = new ArrayList();
	
	public FieldLengthKeeper(char recordtype) {
		// only authority, bibliographic and holding records carry numeric tags
		if (recordtype == 'a' || 
				recordtype == 'b' ||
				recordtype == 'h' ) {		
			// One slot per three-digit tag, 000 to 999. For other record types this array stays
			// null, so the tag methods need one of these types.
			tagKeeper = new UTFLength[1000];
			Arrays.setAll(tagKeeper, index -> new UTFLength());
		}
		RecFieldRecord[] fix = SearchRecField.getInstance().getRecFieldRecordsForFixedField(recordtype);		
		for(int i = 0; i < fix.length; i++){ fixName.add(fix[i].getRFName()); }
		fixedFieldKeeper = new UTFLength[fix.length];
		Arrays.setAll(fixedFieldKeeper, index -> new UTFLength());
		
		RecFieldRecord[] var = SearchRecField.getInstance().getRecFieldRecordsForVariableField(recordtype);
		for(int i = 0; i < var.length; i++){ varName.add(var[i].getRFName()); }
		varFieldKeeper = new UTFLength[var.length];
		Arrays.setAll(varFieldKeeper, index -> new UTFLength());		
	}
	
	public void setTagKeeper(String tag,String data) {
		// The tag string is parsed as its number, e.g. "245" uses slot 245; a non-numeric tag
		// throws NumberFormatException.
		tagKeeper[Integer.parseInt(tag)].maxCharacterLength(data);
		tagKeeper[Integer.parseInt(tag)].maxUTFLength(data);		
	}
	
	public void setFixKeeper(String rfName,String data) {	
		// A name not among the definitions gives index -1 and an ArrayIndexOutOfBoundsException;
		// the same holds in setVarKeeper and both name getters.
		fixedFieldKeeper[fixName.indexOf(rfName)].maxCharacterLength(data);
		fixedFieldKeeper[fixName.indexOf(rfName)].maxUTFLength(data);
	}
		
	public void setVarKeeper(String rfName,String data) {
		varFieldKeeper[varName.indexOf(rfName)].maxCharacterLength(data);
		varFieldKeeper[varName.indexOf(rfName)].maxUTFLength(data);		
	}
	
	
	public UTFLength getTagKeeper(int tagNumber) { return tagKeeper[tagNumber]; }
	public UTFLength getFixKeeper(String rfName) { return fixedFieldKeeper[fixName.indexOf(rfName)]; }
	public UTFLength getVarKeeper(String rfName) { return varFieldKeeper[varName.indexOf(rfName)]; }
	
	public String toString() { return ""; }
}
