/*
 * Holds a record with no MARC part: a type character, a numeric id, a fixed-field container and a
 * variable non-MARC container, both built empty for the type. clone copies both containers value
 * by value into a fresh record obtained from LMRecordFactory.
 */
package com.lm.common.record;

public class NonMarcRecord implements LMRecord {
	private int recId;
	private char recType;
	
	private FixedField fixedField;
	private VarNonMARCField varNonMarcField;
	
	protected NonMarcRecord(char recordType) {
		recType = recordType;
		recId = 0;
		this.fixedField = new FixedField(recordType);
		this.varNonMarcField = new VarNonMARCField(recordType);
	}
	
	public char getRecordType() {
		return recType;
	}
	
	public FixedField getFixedField() {
		return fixedField;
	}
	public void setFixedField(FixedField fixedFieldData) {
		this.fixedField = fixedFieldData;
	}

	public VarNonMARCField getVarNonMARCField() {
		return varNonMarcField;
	}
	public void setVarNonMARCField(VarNonMARCField varNonMarcField) {
		this.varNonMarcField = varNonMarcField;
	}

	/**
	 * There is no MARC part: the getter always returns null and the setter discards its argument,
	 * so callers must check for null.
	 */
	public MarcField getMarcField() {
		return null;
	}
	public void setMarcField(MarcField marcField) {
	}

	public int getRecordId() {
		return recId;
	}
	public void setRecordId(int id) {
		recId = id;
	}
	
	/** Display for trouble shooting
	 * 
	 */
	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append(":/_Non-Marc Record (" + recType +")["+ recId + "]\n" );
		buff.append(fixedField); 
		buff.append(varNonMarcField);
		return buff.toString();
	}	

	/** Clone
	 * 
	 */
	public Object clone() {
		// Filling fresh containers name by name gives the clone its own FixedField and
		// VarNonMARCField objects.
		FixedField ff = new FixedField(recType);
        String [] rfNames = fixedField.getAllFixedFieldName();
        for (int i=0; i<rfNames.length; i++) {
        	ff.setValue(rfNames[i], fixedField.getValue(rfNames[i]));
        }
        
		VarNonMARCField vf = new VarNonMARCField(recType);
        rfNames = varNonMarcField.getAllVarNonMARCFieldName();
        for (int i=0; i<rfNames.length; i++) {
        	vf.setValue(rfNames[i], varNonMarcField.getValue(rfNames[i]));
        }
        
        // No MARC field is set on the copy; the factory decides the concrete class from recType.
        LMRecord lmRecord = LMRecordFactory.createLMRecord(recType);
        lmRecord.setRecordId(recId);
        lmRecord.setFixedField(ff);
        lmRecord.setVarNonMARCField(vf);
        
        return lmRecord;
	}
}
