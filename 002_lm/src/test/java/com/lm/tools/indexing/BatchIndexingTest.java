package com.lm.tools.indexing;

import static com.lm.LmTestEnvironment.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lm.LmTestEnvironment;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.dboperator.AccesspointOperator;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.tools.Screens;
import com.lm.tools.ToolRecords;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.junit.Test;

/**
 * BatchIndexingApp: Check counts the records by year, Start re-indexes them year by year,
 * rewriting only the records whose stored index differs from the one their data gives.
 */
public class BatchIndexingTest {

	@Test
	public void startRebuildsTheIndexRowsARecordLacks() throws Exception {
		LmTestEnvironment.start();
		int bib = ToolRecords.bib("Batch indexed", "9780000000059", "QA2 .C3");
		int untouched = ToolRecords.bib("Left alone", "9780000000066", "QA2 .C4");
		update("DELETE FROM LMINST.IDXSUBJECT WHERE ID = " + bib + " AND REC_TYPE = 'b'");
		update("DELETE FROM LMINST.IDXTITLE WHERE BIBID = " + bib);

		// the program's start, as its main does it
		Config.initial('a');
		AccesspointOperator.initial();
		RecordOperator.initial();
		StringOperator.initial();
		DateOperator.initial();
		final BatchIndexingApp app = new BatchIndexingApp();
		app.createContents();
		Display display = Display.getDefault();
		final Table years = Screens.all(app.shlBatchIndexing, Table.class).get(0);
		Screens.click(Screens.button(app.shlBatchIndexing, "Check"));
		Screens.waitFor(display, () -> years.getItemCount() == 1);
		assertEquals("2", years.getItem(0).getText(1));

		Screens.click(Screens.button(app.shlBatchIndexing, "Start"));
		// the status line, after the "Status: " caption
		List<CLabel> labels = Screens.all(app.shlBatchIndexing, CLabel.class);
		final CLabel status = labels.get(labels.indexOf(labels.stream().filter(l -> "Status: ".equals(l.getText())).findFirst().get()) + 1);
		Screens.waitFor(display, () -> "Finish".equals(status.getText()));
		app.shlBatchIndexing.dispose();

		assertEquals(1, count("SELECT COUNT(*) FROM LMINST.IDXTITLE WHERE BIBID = " + bib));
		assertEquals(1, count("SELECT COUNT(*) FROM LMINST.IDXSUBJECT WHERE ID = " + bib + " AND REC_TYPE = 'b'"));
		assertEquals(1, count("SELECT COUNT(*) FROM LMINST.IDXTITLE WHERE BIBID = " + untouched));
		// the subject both records share counts both again
		assertTrue(count("SELECT MAX(C.COUNT) FROM LMINST.COUNTSUBJECT C JOIN LMINST.IDXSUBJECT I ON I.VALUEID = C.VALUEID WHERE I.ID = " + bib) >= 2);
	}

	@Test
	public void aRecordWhoseTitleWasEditedGetsTheNewTitle() throws Exception {
		LmTestEnvironment.start();
		int bib = ToolRecords.bib("Old title", "9780000000134", "QA2 .C5");
		// the record's 245 now reads otherwise than its stored index and title
		update("UPDATE LMINST.BIBTAG SET DATA = 'New title' WHERE BIBID = " + bib + " AND TAG = '245'");

		Config.initial('a');
		AccesspointOperator.initial();
		RecordOperator.initial();
		assertTrue(new Indexing().reindex('b', bib));
		assertEquals(1, count("SELECT COUNT(*) FROM LMINST.BIBBASE WHERE BIBID = " + bib + " AND TITLE = 'New title'"));
		// deleted, so the other case's Check counts only its own records
		update("UPDATE LMINST.BIBBASE SET REC_STATE = 'd' WHERE BIBID = " + bib);
	}

	@Test
	public void aReindexThatFailsLeavesTheStoredIndexAsItWas() throws Exception {
		LmTestEnvironment.start();
		int bib = ToolRecords.bib("Held title", "9780000000165", "QA2 .C6");
		update("UPDATE LMINST.BIBTAG SET DATA = 'Edited title' WHERE BIBID = " + bib + " AND TAG = '245'");

		Config.initial('a');
		AccesspointOperator.initial();
		RecordOperator.initial();
		// another staff member's save holds the count row of the record's subject, so the
		// reindex fails after it deleted the record's index rows
		try (Connection other = DriverManager.getConnection(LmTestEnvironment.url, "lm", "lm"); Statement s = other.createStatement()) {
			other.setAutoCommit(false);
			s.executeUpdate("UPDATE LMINST.COUNTSUBJECT SET COUNT = COUNT WHERE VALUEID IN (SELECT VALUEID FROM LMINST.IDXSUBJECT WHERE ID = " + bib + " AND REC_TYPE = 'b')");
			assertFalse(new Indexing().reindex('b', bib));
			other.rollback();
		}
		// the next commit on the program's connection keeps the index as it was
		DbConfig.getInstance().commit();
		assertEquals(1, count("SELECT COUNT(*) FROM LMINST.IDXTITLE WHERE BIBID = " + bib));
		assertEquals(1, count("SELECT COUNT(*) FROM LMINST.IDXSUBJECT WHERE ID = " + bib + " AND REC_TYPE = 'b'"));
		update("UPDATE LMINST.BIBBASE SET REC_STATE = 'd' WHERE BIBID = " + bib);
	}

	@Test
	public void aRecordWhoseCallNumberIsNowDeweyIsIndexedUnderDewey() throws Exception {
		LmTestEnvironment.start();
		int bib = ToolRecords.bib("Dewey call number", "9780000000172", "QA2 .C7");
		// the record's call number now sits in 082 (Dewey) where its stored index has it in 050
		update("UPDATE LMINST.BIBTAG SET TAG = '082', DATA = '025.431' WHERE BIBID = " + bib + " AND TAG = '050'");

		Config.initial('a');
		AccesspointOperator.initial();
		RecordOperator.initial();
		assertTrue(new Indexing().reindex('b', bib));
		assertEquals(0, count("SELECT COUNT(*) FROM LMINST.IDXLCCALL WHERE ID = " + bib + " AND REC_TYPE = 'b'"));
		assertEquals(1, count("SELECT COUNT(*) FROM LMINST.IDXDDCALL I JOIN LMINST.COUNTDDCALL C ON C.VALUEID = I.VALUEID WHERE I.ID = " + bib
				+ " AND I.REC_TYPE = 'b' AND C.DISPLAY = '025.431' AND C.COUNT = 1"));

		// the Dewey number edited: the old entry goes, the new one comes
		update("UPDATE LMINST.BIBTAG SET DATA = '025.432' WHERE BIBID = " + bib + " AND TAG = '082'");
		assertTrue(new Indexing().reindex('b', bib));
		assertEquals(1, count("SELECT COUNT(*) FROM LMINST.IDXDDCALL I JOIN LMINST.COUNTDDCALL C ON C.VALUEID = I.VALUEID WHERE I.ID = " + bib
				+ " AND I.REC_TYPE = 'b' AND C.DISPLAY = '025.432'"));
		assertEquals(1, count("SELECT COUNT(*) FROM LMINST.IDXDDCALL WHERE ID = " + bib + " AND REC_TYPE = 'b'"));
		assertEquals(0, count("SELECT COUNT FROM LMINST.COUNTDDCALL WHERE DISPLAY = '025.431'"));
		update("UPDATE LMINST.BIBBASE SET REC_STATE = 'd' WHERE BIBID = " + bib);
	}

	private static void update(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(LmTestEnvironment.url, "lm", "lm"); Statement s = c.createStatement()) {
			s.executeUpdate(sql);
			c.commit();
		}
	}
}
