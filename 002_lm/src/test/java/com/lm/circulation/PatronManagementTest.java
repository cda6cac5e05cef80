package com.lm.circulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lm.circulation.common.impl.PatronSession;
import com.lm.circulation.patronmanagement.MergePatron;
import com.lm.circulation.patronmanagement.PatronManagementLogic;
import com.lm.common.dboperator.HeadingChangeOperator;
import com.lm.common.db.DbConfig;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordmanager.RecordFixture;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.tools.Screens;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A patron who owes nothing and has nothing on loan or on hold is deleted; the
 * patron message (a notice code, -1 for none) is kept through the editor and shown by Main Circulation.
 */
public class PatronManagementTest {

	@BeforeClass
	public static void setUp() throws Exception {
		CirculationFixture.start();
		CirculationFixture.guiSettings();
	}

	@Test
	public void aPatronWithNothingOutstandingIsDeleted() throws Exception {
		int ptn = CirculationFixture.patron("Leaving");
		Shell shell = new Shell(Display.getDefault());
		try {
			assertTrue(new PatronManagementLogic().deletePatron(ptn, shell));
		} finally {
			shell.dispose();
		}
		String state = CirculationFixture.value("SELECT REC_STATE FROM LMINST.PATRON WHERE PTNID = ?", ptn);
		assertTrue("patron left as " + state, state == null || "d".equals(state));
	}

	@Test
	public void mergingAfterSwapKeepsTheFieldsOfTheSecondPatron() throws Exception {
		int primary = CirculationFixture.patron("Kept");
		int secondary = CirculationFixture.patron("Chosen");
		// both have borrowed before (the merge keeps the later last circulation)
		CirculationFixture.update("UPDATE LMINST.PATRON SET LAST_CIRC = CURRENT_TIMESTAMP WHERE PTNID IN (?, ?)", primary, secondary);
		final Display display = Display.getDefault();
		Shell shell = new Shell(display);
		// the merge dialog: Swap, so the second patron's fields are on the left, then OK
		display.asyncExec(() -> {
			for (Shell dialog : display.getShells()) {
				if (dialog.getText().startsWith("Merge patrons")) {
					Screens.click(Screens.button(dialog, "&Swap"));
					Screens.click(Screens.button(dialog, "&OK"));
				}
			}
		});
		try {
			assertEquals(1, MergePatron.mergePatronBase(shell, primary, secondary));
		} finally {
			shell.dispose();
		}
		assertEquals("Chosen", CirculationFixture.value("SELECT LNAME FROM LMINST.PATRON WHERE PTNID = ?", primary));
	}

	@Test
	public void aPatronMessageIsKeptThroughEditAndCopy() throws Exception {
		// New, template "5 - Patron", names typed in, Save
		LMRecord patron = LMRecordFactory.createLMRecord('p');
		LMRecordFactory.resetLMRecordSomeField(patron);
		RecordOperator.loadRecordFromTemplate(patron, 5);
		patron.getVarNonMARCField().setValue("BARCODE", "PM51");
		patron.getVarNonMARCField().setValue("LNAME", "Messaged");
		int ptn = RecordFixture.save(patron);
		assertEquals("-1", CirculationFixture.value("SELECT PTN_MSG FROM LMINST.PATRON WHERE PTNID = ?", ptn));

		// Edit: notice 10 picked for PTN_MSG, Save; Main Circulation reads it
		LMRecord original = LMRecordFactory.createLMRecord('p');
		original.setRecordId(ptn);
		assertEquals(RecordOperator.STATE_LOAD_COMPLETE, RecordOperator.loadRecord(original));
		LMRecord edited = (LMRecord) original.clone();
		edited.getFixedField().setValue("PTN_MSG", "10");
		assertEquals(RecordOperator.STATE_SAVE_COMPLETE,
				RecordOperator.saveRecord(original, edited, false, HeadingChangeOperator.CHANGE_FROM_EDIT).getStatus());
		DbConfig.getInstance().commit();
		assertTrue(PatronSession.LoadPatron(ptn));
		assertEquals(10, PatronSession.getSession().getPatronRecord().getPtn_msg());

		// Copy: the copy starts with no message
		LMRecord copy = (LMRecord) edited.clone();
		LMRecordFactory.resetLMRecordSomeField(copy);
		copy.getVarNonMARCField().setValue("BARCODE", "PM52");
		assertEquals("-1", CirculationFixture.value("SELECT PTN_MSG FROM LMINST.PATRON WHERE PTNID = ?", RecordFixture.save(copy)));
	}
}
