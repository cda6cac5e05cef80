/*
 * Builds test records in memory, filling them the way the record editor does, and saves each one
 * with RecordOperator.saveRecord. Each save must report status 1 and is then committed on
 * DbConfig's shared connection, so that separate JDBC connections in the tests can see the rows.
 * bib fills every fixed field, two non-MARC notes and MARC tags 008, 020, 050, 100, 245 and 650.
 * item adds a copy linked to a given bibid. Each method returns the id the record holds after its
 * save.
 */
package com.lm.tools;

import com.lm.common.db.DbConfig;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordmanager.RecordOperator;

import static org.junit.Assert.assertEquals;

/**
 * Records for the tools' tests, saved through the record code the record editor runs
 * (RecordOperator.saveRecord) and committed. Needs LmTestEnvironment.start().
 */
public final class ToolRecords {

	/**
	 * Only static helpers; the class is never instantiated.
	 */
	private ToolRecords() {
	}

	/** A book with title, ISBN and LC call number; returns its bibid. */
	public static int bib(String title, String isbn, String lcCall) throws Exception {
		LMRecord rec = LMRecordFactory.createLMRecord('b');
		// Every fixed field gets a value, empty strings included, and YEAR is 2020 for each bib
		// made here.
		String[][] fixed = { { "BRANCHID", "MAI" }, { "REVISION", "1" }, { "REC_STATE", "n" }, { "BIB_STATUS", "m" },
				{ "REC_STATUS", "n" }, { "MAT_TYPE", "a" }, { "BIB_LVL", "m" }, { "TYPE_CTRL", " " }, { "CHAR_CODING", "a" },
				{ "ENCODE_LVL", " " }, { "CAT_FORM", "a" }, { "LINK_REQ", " " }, { "TYPE_MAT", "a" }, { "NAT_CONT", "" },
				{ "COUNTRY", "th" }, { "LANG", "eng" }, { "YEAR", "2020" }, { "EDITION", "" }, { "BRANCH_LIST", "" },
				{ "CREATED", "" }, { "UPDATED", "" } };
		for (String[] f : fixed) {
			rec.getFixedField().setValue(f[0], f[1]);
		}
		rec.getVarNonMARCField().setValue("INT_NOTE", "");
		rec.getVarNonMARCField().setValue("NOTE", "");
		rec.getMarcField().addMarcCtrlTag("008", "200101s2020    th            000 0 eng d");
		rec.getMarcField().addMarcDataTag("020", new char[] { 'a' }, new String[] { isbn }, ' ', ' ');
		// The lcCall passed in goes to 050 $a; the record's LC call index row and its COUNTLCCALL
		// DISPLAY value come from this tag.
		rec.getMarcField().addMarcDataTag("050", new char[] { 'a' }, new String[] { lcCall }, ' ', '4');
		rec.getMarcField().addMarcDataTag("100", new char[] { 'a' }, new String[] { "Smith, John." }, '1', ' ');
		// 245 $a gives the title that the IDXTITLE row is built from.
		rec.getMarcField().addMarcDataTag("245", new char[] { 'a' }, new String[] { title }, '1', '0');
		// Every bib gets the same 650 subject, so bibs made here share one subject value and its
		// count row.
		rec.getMarcField().addMarcDataTag("650", new char[] { 'a' }, new String[] { "Libraries" }, ' ', '0');
		// A status other than 1 fails the test here, before anything is committed.
		assertEquals(1, RecordOperator.saveRecord(rec, true, 'a').getStatus());
		DbConfig.getInstance().commit();
		// This is read only after saveRecord, so it is the id under which the rows were stored.
		return rec.getRecordId();
	}

	/** An available item of the bib with the barcode; returns its itemid. */
	public static int item(int bibid, String barcode) throws Exception {
		LMRecord rec = LMRecordFactory.createLMRecord('i');
		// BIBID ties the item to its bib, and ITEM_STATUS "a" is the available state the method
		// comment refers to.
		String[][] fixed = { { "BIBID", String.valueOf(bibid) }, { "ITEMCLASSID", "1" }, { "LOCID", "MAI001" },
				{ "COPY_NUM", "1" }, { "PRICE", "100" }, { "ITEM_STATUS", "a" }, { "REC_STATE", "n" }, { "REVISION", "1" },
				{ "ITEM_CODE", " " }, { "CIRC_MSG", "n" }, { "OPAC_MSG", "n" } };
		for (String[] f : fixed) {
			rec.getFixedField().setValue(f[0], f[1]);
		}
		// CALL_NUM is the same fixed text for every item, whatever the bib's own 050.
		String[][] var = { { "BARCODE", barcode }, { "CALL_NUM", "QA76.73 .J38" }, { "VOLUME", "" }, { "ACCESSION", "" },
				{ "RFID", "" }, { "INT_NOTE", "" }, { "NOTE", "" } };
		for (String[] v : var) {
			rec.getVarNonMARCField().setValue(v[0], v[1]);
		}
		assertEquals(1, RecordOperator.saveRecord(rec, true, 'a').getStatus());
		DbConfig.getInstance().commit();
		return rec.getRecordId();
	}
}
