/*
 * Builds a new holdings record of type 'h' for a branch and a bibliographic record id, and seeds
 * its fixed fields with starting codes and both timestamps. Two non-MARC note fields are also set
 * to empty strings.
 */
package com.lm.common.record;

import com.lm.common.config.LmSession;
import com.lm.common.lmoperator.text.DateOperator;

import java.util.Date;

/**
 * Holdings Record
 */
public class HoldingsRecord extends MarcRecord {
	public HoldingsRecord(String branchid, int bibid){
		super('h');
		fixedField.setValue("BRANCHID", branchid);
		// The bibliographic id is stored as decimal text, like every other fixed-field value.
		fixedField.setValue("BIBID", String.valueOf(bibid));
		fixedField.setValue("VENID", "-1");
		// The system date is read once, so CREATED and UPDATED start out equal.
		Date systemDate = LmSession.getSystemDate();
		fixedField.setValue("CREATED", DateOperator.timestamp(systemDate, false));
		fixedField.setValue("UPDATED", DateOperator.timestamp(systemDate, false));
		fixedField.setValue("REVISION", "-1");
		fixedField.setValue("REC_STATE", "n");
		fixedField.setValue("HOLD_STATUS", "n");
		fixedField.setValue("REC_STATUS", "n");
		fixedField.setValue("MAT_TYPE", "u");
		fixedField.setValue("CHAR_CODING", "a");
		fixedField.setValue("ENCODE_LVL", "1");
		fixedField.setValue("ITEM_INFO", "i");
		// The location ids and notes are set to empty strings rather than left absent, so getValue
		// returns "" for them instead of null.
		fixedField.setValue("LOCID", "");
		fixedField.setValue("TEMPLOCID", "");
		varNonMarcField.setValue("INT_NOTE", "");
		varNonMarcField.setValue("NOTE", "");
	}
}
