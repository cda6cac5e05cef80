/*
 * Holds one MARC-style record as a type character, a numeric id and three field containers for
 * fixed fields, MARC fields and variable non-MARC fields. The constructor builds each container
 * empty for the record type. clone rebuilds the fixed and variable containers value by value,
 * clones the MARC part and places all three in a fresh record from LMRecordFactory.
 * addFixedFieldToMarc copies selected fixed and variable values into a new 991 data field and
 * hands it to the MARC container.
 */
package com.lm.common.record;

import org.marc4j.marc.DataField;
import org.marc4j.marc.MarcFactory;

public class MarcRecord implements LMRecord {
	/**
	 * Starts at 0 until setRecordId assigns a value; clone carries it over to the copy.
	 */
	protected int recId;
	protected char recType;
	
	protected FixedField fixedField;
	protected MarcField marcField;
	protected VarNonMARCField varNonMarcField;
	
	/**
	 * Protected, so code outside the package and its subclasses cannot call it directly; clone
	 * goes through LMRecordFactory instead.
	 */
	protected MarcRecord(char recordType) {
		recType = recordType;
		recId = 0;
		this.fixedField = new FixedField(recordType);
		this.marcField = new MarcField(recordType);
		this.varNonMarcField = new VarNonMARCField(recordType);
	}
	
	public char getRecordType() {
		return recType;
	}
	
	public int getRecordId() {
		return recId;
	}
	public void setRecordId(int id) {
		recId = id;
	}

	public FixedField getFixedField() {
		return fixedField;
	}
	public void setFixedField(FixedField fixedField) {
		this.fixedField = fixedField;
	}
	public MarcField getMarcField() {
		return marcField;
	}
	public void setMarcField(MarcField marcField) {
		this.marcField = marcField;
	}
	public VarNonMARCField getVarNonMARCField() {
		return varNonMarcField;
	}
	public void setVarNonMARCField(VarNonMARCField varNonMarcField) {
		this.varNonMarcField = varNonMarcField;
	}
	
	/** Display for trouble shooting
	 * 
	 */
	public String toString() {
		StringBuffer buff = new StringBuffer();
		// The header line shows type and id, followed by each container's own toString output in
		// fixed, MARC, variable order.
		buff.append(":/_Marc Record (" + recType +")["+ recId + "]\n" );
		buff.append(fixedField); 
		buff.append(marcField);
		buff.append(varNonMarcField);
		return buff.toString();
	}	

	/** Clone
	 * 
	 */
	public Object clone() {
		// Copying values name by name into a new container gives the clone its own FixedField
		// object rather than this record's.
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
        
        // The MARC part is copied through its own clone method, so how deep that copy goes depends
        // on MarcField.
        MarcField mf = (MarcField) (marcField.clone());
        
        // The factory picks the concrete record from recType; the containers it builds are then
        // replaced by the copies made above.
        LMRecord lmRecord = LMRecordFactory.createLMRecord(recType);
        lmRecord.setRecordId(recId);
        lmRecord.setFixedField(ff);
        lmRecord.setVarNonMARCField(vf);
        lmRecord.setMarcField(mf);
        
        return lmRecord;
	}
	
	/** add fixed field data to Marc field (Tag:991)
	 * 
	 */
	public void addFixedFieldToMarc() {
        // Subfield codes a to t each map to one fixed field name and u to y to one variable field
        // name; names without a value are skipped, so a record with REVISION unset gets no b
        // subfield.
        MarcFactory fac = MarcFactory.newInstance();
        // Both indicators are blank.
        DataField df = fac.newDataField("991", ' ', ' ');
        this.addFixedField(fac, df, 'a',"BIB_STATUS");
        this.addFixedField(fac, df, 'b',"REVISION");
        this.addFixedField(fac, df, 'c',"CREATED");
        this.addFixedField(fac, df, 'd',"UPDATED");
        this.addFixedField(fac, df, 'e',"BRANCHID");
        this.addFixedField(fac, df, 'f',"REC_STATE");
        this.addFixedField(fac, df, 'g',"CAT_DATE");
        this.addFixedField(fac, df, 'h',"REC_STATUS");
        this.addFixedField(fac, df, 'i',"MAT_TYPE");
        this.addFixedField(fac, df, 'j',"BIB_LVL");
        this.addFixedField(fac, df, 'k',"TYPE_CTRL");
        this.addFixedField(fac, df, 'l',"CHAR_CODING");
        this.addFixedField(fac, df, 'm',"ENCODE_LVL");
        this.addFixedField(fac, df, 'n',"CAT_FORM");
        this.addFixedField(fac, df, 'o',"LINK_REQ");
        this.addFixedField(fac, df, 'p',"TYPE_MAT");
        this.addFixedField(fac, df, 'q',"NAT_CONT");
        this.addFixedField(fac, df, 'r',"COUNTRY");
        this.addFixedField(fac, df, 's',"LANG");
        this.addFixedField(fac, df, 't',"YEAR");
        
        this.addVarField(fac, df, 'u',"EDITION");
        this.addVarField(fac, df, 'v',"TITLE");
        this.addVarField(fac, df, 'w',"BRANCH_LIST");
        this.addVarField(fac, df, 'x',"INT_NOTE");
        this.addVarField(fac, df, 'y',"NOTE");

        // The data field is filled completely before it is handed to the MARC container.
        this.getMarcField().addMarcDataTag(df);
	}
	/**
	 * A null value for the name leaves the data field untouched.
	 */
	private void addFixedField(MarcFactory fac, DataField df,
			char subfieldCode, String fieldName) {
        if (this.getFixedField().getValue(fieldName) != null) {
            df.addSubfield(fac.newSubfield(subfieldCode, this.getFixedField().getValue(fieldName)));
        }
	}
	/**
	 * Same rule as addFixedField, but reads from the variable non-MARC container.
	 */
	private void addVarField(MarcFactory fac, DataField df,
			char subfieldCode, String fieldName) {
        if (this.getVarNonMARCField().getValue(fieldName) != null) {
            df.addSubfield(fac.newSubfield(subfieldCode, this.getVarNonMARCField().getValue(fieldName)));
        }
	}
}
