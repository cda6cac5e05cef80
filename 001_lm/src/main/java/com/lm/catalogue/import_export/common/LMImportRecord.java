package com.lm.catalogue.import_export.common;

import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.text.UTF8tool;
import com.lm.common.record.FixedField;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.record.MarcField;
import com.lm.common.record.VarNonMARCField;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmetadata.RecFieldCodeRecord;
import com.lm.common.recordmetadata.SearchRecField;

import java.util.Date;
import java.util.List;

import org.marc4j.marc.ControlField;
import org.marc4j.marc.DataField;
import org.marc4j.marc.Leader;
import org.marc4j.marc.Record;
import org.marc4j.marc.Subfield;

/**
 * Record built from an external format such as MARC21.
 *
 */
public class LMImportRecord {
	private LMRecord lmRecord = null;
	private Record marc4jRecord = null;

	
	/**
	 * Create a LM Record from a Marc4j Record
	 * @param marc4jRecord
	 * @param recordId LM record Id
	 * @param recType authority or bibliographic record
	 */
	public LMImportRecord(Record marc4jRecord, int recordId, char recType) {
		// Only types 'a' and 'b' are filled in below. Any other type ends up with only its record
		// id set.
		this.lmRecord = LMRecordFactory.createLMRecord(recType);
		lmRecord.setRecordId(recordId);
		this.marc4jRecord = marc4jRecord;
		// Must run after marc4jRecord is assigned, because the conversion reads it.
		setMarc4jRecordToLMRecord();
	}
	
	/**
	 * Get details from marc4j record and load them into this record.
	 */
	private void setMarc4jRecordToLMRecord() {
		
		Leader leader = marc4jRecord.getLeader();
		// Stamped with the time of this record; DefaultValue's dates are those of the class's
		// first use, hours or days before in a long-running program.
		Date now = new Date();

		
		switch(lmRecord.getRecordType()) {
		case 'a':
			// fixed fields
			FixedField fix = new FixedField('a');
			fix.setValue("CREATED", DateOperator.timestamp(now, false));
			fix.setValue("UPDATED", DateOperator.timestamp(now, false));
			fix.setValue("REVISION", DefaultValue.AUTH_F_REVISION);
			fix.setValue("REC_STATE", DefaultValue.AUTH_F_REC_STATE);
			fix.setValue("AUTH_STATUS", DefaultValue.AUTH_F_AUTH_STATUS);
			fix.setValue("REC_STATUS", new StringBuilder().append(leader.getRecordStatus()).toString());
			fix.setValue("MAT_TYPE", new StringBuilder().append(leader.getTypeOfRecord()).toString());
			fix.setValue("CHAR_CODING", new StringBuilder().append(leader.getCharCodingScheme()).toString());
			// getImplDefined2 covers leader positions 17 to 19, and index 0 is position 17.
			fix.setValue("ENCODE_LVL", new StringBuilder().append(leader.getImplDefined2()[0]).toString());
			
			// var non-marc fields
			VarNonMARCField varField = new VarNonMARCField('a');
			varField.setValue("INT_NOTE", DefaultValue.AUTH_V_INT_NOTE);
			varField.setValue("NOTE", DefaultValue.AUTH_V_NOTE);

			// set fixed & var non-marc fields
			lmRecord.setFixedField(fix);
			lmRecord.setVarNonMARCField(varField);
			
			// marc field
			MarcField mf = new MarcField('a');
			mf.setLeader(leader);
			// All control fields and then all data fields are copied unchanged and in record
			// order, so the full MARC content is kept next to the derived fixed fields.
			List cfList = marc4jRecord.getControlFields();
			List dfList = marc4jRecord.getDataFields();
			for (int i=0; i<cfList.size(); i++) {
				mf.addMarcCtrlTag((ControlField) cfList.get(i));
			}
			for (int i=0; i<dfList.size(); i++) {
				mf.addMarcDataTag((DataField) dfList.get(i));
			}
			// set marc field
			lmRecord.setMarcField(mf);
			break;

		case 'b':
			// fixed fields
			String branchId = DefaultValue.BIB_F_BRANCHID;
			boolean branchOk = false;

			// look for branchId
			DataField df = (DataField) marc4jRecord.getVariableField("852");
			if (df != null) {
				Subfield sf = df.getSubfield('b');
				// Only values of at least three characters are used, and only their first three
				// characters are compared, e.g. "ABCD" gives "ABC".
				if (sf != null && sf.getData().length()>=3) {
					branchId = sf.getData().substring(0, 3);
					// check branchId is valid
					RecFieldCodeRecord[] rfCodeRecords = SearchRecField.getInstance().getRecFieldCodeList('b', "BRANCHID");
					for(int i=0; i<rfCodeRecords.length; i++) {
						if (branchId.equals(rfCodeRecords[i].getCode())) {
							branchOk = true;
						}
					}
				}
			}
			// A missing, short or unlisted branch code falls back to the default.
			if (!branchOk) {
				branchId = DefaultValue.BIB_F_BRANCHID;
			}

			fix = new FixedField('b');
			fix.setValue("BRANCHID", branchId);
			fix.setValue("CREATED", DateOperator.timestamp(now, false));
			fix.setValue("UPDATED", DateOperator.timestamp(now, false));
			fix.setValue("REVISION", DefaultValue.BIB_F_REVISION);
			fix.setValue("REC_STATE", DefaultValue.BIB_F_REC_STATE);
			fix.setValue("BIB_STATUS", DefaultValue.BIB_F_BIB_STATUS);
			fix.setValue("CAT_DATE", DateOperator.toDateString(now));
			fix.setValue("REC_STATUS", new StringBuilder().append(leader.getRecordStatus()).toString());
			fix.setValue("MAT_TYPE", new StringBuilder().append(leader.getTypeOfRecord()).toString());
			// Index 0 is leader position 07 (bibliographic level) and index 1 is position 08.
			char[] pos7_8 = leader.getImplDefined1();
			fix.setValue("BIB_LVL", new StringBuilder().append(pos7_8[0]).toString());
			fix.setValue("TYPE_CTRL", new StringBuilder().append(pos7_8[1]).toString());
			fix.setValue("CHAR_CODING", new StringBuilder().append(leader.getCharCodingScheme()).toString()); // 9
			char[] pos17_18_19 = leader.getImplDefined2();
			fix.setValue("ENCODE_LVL", new StringBuilder().append(pos17_18_19[0]).toString());
			fix.setValue("CAT_FORM", new StringBuilder().append(pos17_18_19[1]).toString());
			fix.setValue("LINK_REQ", new StringBuilder().append(pos17_18_19[2]).toString());

			// calculate TypeMat in 008 field
			char typeMat008 = RecordOperator.getBibTypeMatFromLeader6_7(leader.getTypeOfRecord(), pos7_8[0]);
			fix.setValue("TYPE_MAT", new StringBuilder().append(typeMat008).toString());
			char natCont = DefaultValue.BIB_F_NAT_CONT.charAt(0);
			
			// natCont also depends on 008 field values.
			if (typeMat008 == 'b') {
				// pos 24 in 008 contains NatCont
				ControlField cf = (ControlField) marc4jRecord.getVariableField("008");
				// Index 24 exists only when 008 has at least 25 characters. Otherwise the default
				// nature-of-contents value is kept.
				if (cf != null && cf.getData().length()>24) {
					natCont = cf.getData().charAt(24);
				}
			}
				
			fix.setValue("NAT_CONT", new StringBuilder().append(natCont).toString());
			fix.setValue("COUNTRY", DefaultValue.BIB_F_COUNTRY);
			fix.setValue("LANG", DefaultValue.BIB_F_LANGUAGE);
			// look for year in 260
			String year = DefaultValue.BIB_F_YEAR;
			df = (DataField) marc4jRecord.getVariableField("260");
			if (df != null) {
				Subfield sf = df.getSubfield('c');
				if (sf != null) {
					year = sf.getData();
					if (year.length() > 6)
						year = year.substring(0, 6); // keep only 6 first characters
				} 
			}
			fix.setValue("YEAR", year);

			// var non-marc fields
			varField = new VarNonMARCField('b');
			// look for edition in 250
			String edition = DefaultValue.BIB_V_EDITION;
			df = (DataField) marc4jRecord.getVariableField("250");
			if (df != null) {
				Subfield sf = df.getSubfield('a');
				if (sf != null) {
					edition = sf.getData(); 
				}
			}			
			varField.setValue("EDITION", edition);
			
		    // concat 245 subfields a, b, & c to make a title.
			String title = "";
			df = (DataField) marc4jRecord.getVariableField("245");

			if (df != null) {
				Subfield sf = df.getSubfield('a');
				if (sf != null) {
					title += sf.getData(); 
				}
				sf = df.getSubfield('b');
				if (sf != null) {
					title += sf.getData(); 
				}
				sf = df.getSubfield('c');
				if (sf != null) {
					title += sf.getData(); 
				}
			    // truncate 
				title = UTF8tool.getString(title, 512);
			}
					
			varField.setValue("TITLE", title);
			varField.setValue("BRANCH_LIST", DefaultValue.BIB_V_BRANCH_LIST);
			varField.setValue("INT_NOTE", DefaultValue.BIB_V_INT_NOTE);
			varField.setValue("NOTE", DefaultValue.BIB_V_NOTE);
			
			
			// set fixed & var non-marc fields
			lmRecord.setFixedField(fix);
			lmRecord.setVarNonMARCField(varField);
			
			// marc field
			mf = new MarcField('b');
			mf.setLeader(leader);
			cfList = marc4jRecord.getControlFields();
			dfList = marc4jRecord.getDataFields();
			for (int i=0; i<cfList.size(); i++) {
				mf.addMarcCtrlTag((ControlField) cfList.get(i));
			}
			for (int i=0; i<dfList.size(); i++) {
				mf.addMarcDataTag((DataField) dfList.get(i));
			}
			// set marc field
			lmRecord.setMarcField(mf);
			
		    break;
		default:
			break;
		}
	}
	
	public LMRecord getLMRecord() {
		return lmRecord;
	}
}
