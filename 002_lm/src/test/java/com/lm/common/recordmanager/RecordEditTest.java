package com.lm.common.recordmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.dboperator.HeadingChangeOperator;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordmanager.recordeditor.RecLockHandleForRE;

import java.sql.Timestamp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.marc4j.marc.DataField;

/**
 * Job 35: records made from the default templates and saved, edited and deleted as the record
 * editor does it (RecordOperator: base and tag tables, index tables), and the record locks the
 * editor holds.
 */
public class RecordEditTest {

	@BeforeClass
	public static void setUp() throws Exception {
		RecordFixture.start();
	}

	private static String titleCount(String normalizedTitle) throws Exception {
		return RecordFixture.value("SELECT COUNT(*) FROM LMINST.IDXTITLE I JOIN LMINST.COUNTTITLE C ON C.VALUEID = I.VALUEID"
				+ " WHERE C.VALUE = ?", normalizedTitle);
	}

	@Test
	public void newRecordsOfEveryTypeAreSavedFromTheirTemplates() throws Exception {
		int bib = RecordFixture.book("The platypus puzzle", "Monotreme, Max");
		assertEquals("The platypus puzzle", RecordFixture.value("SELECT TITLE FROM LMINST.BIBBASE WHERE BIBID = ?", bib));
		assertEquals("m", RecordFixture.value("SELECT BIB_STATUS FROM LMINST.BIBBASE WHERE BIBID = ?", bib));
		assertEquals("[a1,19]", RecordFixture.value("SELECT POSITION FROM LMINST.BIBTAG WHERE BIBID = ? AND TAG = '245'", bib));
		assertEquals("1", titleCount("platypus puzzle"));
		assertEquals("1", RecordFixture.value("SELECT COUNT FROM LMINST.COUNTAUTHOR WHERE VALUE = 'monotreme max'"));

		LMRecord auth = RecordFixture.fromTemplate('a');
		RecordFixture.field(auth, "100", '1', ' ', "a", "Monotreme, Max");
		int authId = RecordFixture.save(auth);
		assertEquals("n", RecordFixture.value("SELECT REC_STATE FROM LMINST.AUTHBASE WHERE AUTHID = ?", authId));
		// the authority heading is indexed under the author value of the bibliographic record
		assertEquals("1", RecordFixture.value("SELECT COUNT(*) FROM LMINST.IDXAUTHOR I JOIN LMINST.COUNTAUTHOR C"
				+ " ON C.VALUEID = I.VALUEID WHERE C.VALUE = 'monotreme max' AND I.ID = ? AND I.REC_TYPE <> 'b'", authId));

		LMRecord hold = RecordFixture.fromTemplate('h');
		hold.getFixedField().setValue("BIBID", String.valueOf(bib));
		RecordFixture.field(hold, "852", ' ', ' ', "a", "Main library", "b", "Stacks");
		int holdId = RecordFixture.save(hold);
		assertEquals(String.valueOf(bib), RecordFixture.value("SELECT BIBID FROM LMINST.HOLDBASE WHERE HOLDID = ?", holdId));

		int item = RecordFixture.item(bib, "39000000000099");
		assertEquals(String.valueOf(bib), RecordFixture.value("SELECT BIBID FROM LMINST.BIBITEM WHERE ITEMID = ?", item));
		assertEquals("a", RecordFixture.value("SELECT ITEM_STATUS FROM LMINST.ITEM WHERE ITEMID = ?", item));
	}

	@Test
	public void editingATitleMovesTheRecordToTheNewIndexValue() throws Exception {
		int bib = RecordFixture.book("The echidna atlas", null);
		LMRecord original = LMRecordFactory.createLMRecord('b');
		original.setRecordId(bib);
		assertEquals(RecordOperator.STATE_LOAD_COMPLETE, RecordOperator.loadRecord(original));
		LMRecord edited = (LMRecord) original.clone();
		DataField title = (DataField) edited.getMarcField().getRecord().getVariableField("245");
		title.getSubfield('a').setData("The echidna gazetteer");

		SaveReport report = RecordOperator.saveRecord(original, edited, false, HeadingChangeOperator.CHANGE_FROM_EDIT);
		assertEquals(RecordOperator.STATE_SAVE_COMPLETE, report.getStatus());
		DbConfig.getInstance().commit();
		assertEquals("0", titleCount("echidna atlas"));
		assertEquals("1", titleCount("echidna gazetteer"));
		assertEquals("The echidna gazetteer", RecordFixture.value("SELECT TITLE FROM LMINST.BIBBASE WHERE BIBID = ?", bib));

		// saving without a change saves nothing
		LMRecord again = (LMRecord) edited.clone();
		assertEquals(RecordOperator.STATE_SAVE_NOCHANGE, RecordOperator.saveRecord(edited, again, false,
				HeadingChangeOperator.CHANGE_FROM_EDIT).getStatus());
	}

	@Test
	public void deletedRecordLeavesTheIndexAndKeepsItsBaseRow() throws Exception {
		int bib = RecordFixture.book("The bilby bulletin", null);
		assertEquals(RecordOperator.STATE_SAVE_COMPLETE, RecordOperator.deleteRecord(bib, 'b', false).getStatus());
		DbConfig.getInstance().commit();
		assertEquals("d", RecordFixture.value("SELECT REC_STATE FROM LMINST.BIBBASE WHERE BIBID = ?", bib));
		assertEquals("0", titleCount("bilby bulletin"));
		// a record that is not there cannot be deleted
		assertFalse(RecordOperator.deleteRecord(987654, 'b', false).getStatus() == RecordOperator.STATE_SAVE_COMPLETE);
	}

	@Test
	public void editorLocksKeepOthersFromEditing() throws Exception {
		int bib = RecordFixture.book("The dingo diaries", null);
		int staff = LmSession.getCurrentStaff().getStaffId();
		assertTrue(RecLockHandleForRE.isRecordCanOpen(1, bib, 'b'));

		Timestamp write = RecLockHandleForRE.lockRecord(1, bib, 'b', staff);
		assertNotNull(write);
		assertFalse("edit while being edited", RecLockHandleForRE.isRecordCanOpen(1, bib, 'b'));
		assertFalse("view while being edited", RecLockHandleForRE.isRecordCanOpen(2, bib, 'b'));
		assertTrue("new record", RecLockHandleForRE.isRecordCanOpen(0, bib, 'b'));
		RecLockHandleForRE.unLockRecord(staff, write);

		Timestamp read = RecLockHandleForRE.lockRecord(2, bib, 'b', staff);
		assertTrue("view while being viewed", RecLockHandleForRE.isRecordCanOpen(2, bib, 'b'));
		assertFalse("edit while being viewed", RecLockHandleForRE.isRecordCanOpen(1, bib, 'b'));
		RecLockHandleForRE.unLockRecord(staff, read);
		assertTrue(RecLockHandleForRE.isRecordCanOpen(1, bib, 'b'));
		assertNull(RecLockHandleForRE.lockRecord(0, bib, 'b', staff));
	}

	@Test
	public void authorityAndHoldingsRecordsOpenForEditing() throws Exception {
		LMRecord auth = RecordFixture.fromTemplate('a');
		RecordFixture.field(auth, "150", ' ', ' ', "a", "Wombats");
		int authId = RecordFixture.save(auth);
		// an authority record belongs to no branch; a holdings record to the staff's own
		assertTrue(RecLockHandleForRE.canAccessAcrossBranch(1, authId, 'a'));
		assertTrue(RecLockHandleForRE.canAccessAcrossBranch(2, authId, 'a'));
		LMRecord hold = RecordFixture.fromTemplate('h');
		RecordFixture.field(hold, "852", ' ', ' ', "a", "Main library", "h", "QL737 .M3");
		assertTrue(RecLockHandleForRE.canAccessAcrossBranch(1, RecordFixture.save(hold), 'h'));
	}
}
