/*
 * Runs IndexViewerApp without its main. Each test makes the start-up calls main makes, builds the
 * window with createContents, and drives it through Screens. A search typed into the Text whose
 * parent is the IndexComposite fills the result table that sits directly on the shell. Selecting a
 * row fills the index tables and turns R on or off. Pressing R raises a message, which a thread
 * from answerTheMessage is started to answer. Database changes and checks use separate JDBC
 * connections, and update commits each change so the program's connection sees it.
 */
package com.lm.tools.indexing;

import static com.lm.LmTestEnvironment.count;
import static com.lm.common.recordmanager.RecordFixture.answerTheMessage;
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

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * IndexViewerApp: a record found by index shows its stored index rows and the rows its
 * data gives; R rebuilds the stored ones.
 */
public class IndexViewerTest {

	@Test
	public void foundRecordShowsItsIndexAndRRebuildsIt() throws Exception {
		LmTestEnvironment.start();
		int bib = ToolRecords.bib("Viewed index", "9780000000127", "QA6 .G1");
		// Only the subject rows are removed and the title row stays, so R must add back exactly
		// what is missing.
		update("DELETE FROM LMINST.IDXSUBJECT WHERE ID = " + bib + " AND REC_TYPE = 'b'");

		// the program's start, as its main does it
		Config.initial('a');
		RecordOperator.initial();
		StringOperator.initial();
		DateOperator.initial();
		AccesspointOperator.initial();
		IndexViewerApp app = new IndexViewerApp();
		app.createContents();
		Display display = Display.getDefault();

		// The search field is the first Text whose parent class is named IndexComposite.
		Text words = Screens.all(app.shlIndexViewerApplication, Text.class).stream()
				.filter(t -> t.getParent().getClass().getSimpleName().equals("IndexComposite")).findFirst().get();
		words.setText("Viewed index");
		// Results may appear only once events are dispatched, which is why waitFor follows.
		Screens.click(Screens.button(app.shlIndexViewerApplication, "&Search"));
		// the result list: the table right under the search
		final Table results = Screens.all(app.shlIndexViewerApplication, Table.class).stream()
				.filter(t -> t.getParent() == app.shlIndexViewerApplication).findFirst().get();
		// Exactly one result row is expected for this title.
		Screens.waitFor(display, () -> results.getItemCount() == 1);
		results.select(0);
		// select sends no Selection event, so it is fired by hand to show the record's index
		// tables.
		results.notifyListeners(SWT.Selection, new Event());
		// DB Index: the subject row is missing; New Index: the record's data gives one
		assertEquals(0, Screens.all(app.shlIndexViewerApplication, Table.class).stream()
				.filter(t -> t.getColumnCount() == 5 && "SUBJECT".equals(t.getColumn(2).getText())).findFirst().get().getItemCount());

		// Started before the click, because the click runs R's handler on this thread; it is
		// interrupted afterwards so it stops waiting.
		Thread answer = answerTheMessage(display);
		Screens.click(Screens.button(app.shlIndexViewerApplication, "R"));
		answer.interrupt();
		// The window is closed before the database is checked.
		app.shlIndexViewerApplication.dispose();
		// The subject row is back, and the title row that was never deleted has not been doubled.
		assertEquals(1, count("SELECT COUNT(*) FROM LMINST.IDXSUBJECT WHERE ID = " + bib + " AND REC_TYPE = 'b'"));
		assertEquals(1, count("SELECT COUNT(*) FROM LMINST.IDXTITLE WHERE BIBID = " + bib));
	}

	@Test
	public void aRebuildThatFailsLeavesTheStoredIndexAsItWas() throws Exception {
		LmTestEnvironment.start();
		// Nothing is deleted here; the record starts fully indexed.
		int bib = ToolRecords.bib("Held subject", "9780000000158", "QA6 .G2");

		Config.initial('a');
		RecordOperator.initial();
		StringOperator.initial();
		DateOperator.initial();
		AccesspointOperator.initial();
		IndexViewerApp app = new IndexViewerApp();
		app.createContents();
		Display display = Display.getDefault();

		Text words = Screens.all(app.shlIndexViewerApplication, Text.class).stream()
				.filter(t -> t.getParent().getClass().getSimpleName().equals("IndexComposite")).findFirst().get();
		words.setText("Held subject");
		Screens.click(Screens.button(app.shlIndexViewerApplication, "&Search"));
		final Table results = Screens.all(app.shlIndexViewerApplication, Table.class).stream()
				.filter(t -> t.getParent() == app.shlIndexViewerApplication).findFirst().get();
		Screens.waitFor(display, () -> results.getItemCount() == 1);
		results.select(0);
		results.notifyListeners(SWT.Selection, new Event());

		// another staff member's save holds the count row of the record's subject while R runs,
		// so R fails after it deleted the record's index rows
		try (Connection other = DriverManager.getConnection(LmTestEnvironment.url, "lm", "lm"); Statement s = other.createStatement()) {
			// With autocommit off, the update below keeps its row lock until the rollback.
			other.setAutoCommit(false);
			// Setting COUNT to itself changes no data but locks the record's subject count row.
			s.executeUpdate("UPDATE LMINST.COUNTSUBJECT SET COUNT = COUNT WHERE VALUEID IN (SELECT VALUEID FROM LMINST.IDXSUBJECT WHERE ID = " + bib + " AND REC_TYPE = 'b')");
			Thread answer = answerTheMessage(display);
			Screens.click(Screens.button(app.shlIndexViewerApplication, "R"));
			answer.interrupt();
			// The lock is released only after R has already failed on it.
			other.rollback();
		}
		// the next commit on the program's connection keeps the index as it was
		DbConfig.getInstance().commit();
		// Both counts are still 1, so the deletes made by the failed R were undone rather than
		// committed.
		assertEquals(1, count("SELECT COUNT(*) FROM LMINST.IDXTITLE WHERE BIBID = " + bib));
		assertEquals(1, count("SELECT COUNT(*) FROM LMINST.IDXSUBJECT WHERE ID = " + bib + " AND REC_TYPE = 'b'"));

		// R again, the row no longer held: the record's index is rebuilt, not emptied
		Thread answer = answerTheMessage(display);
		// The same record is still selected, so R works on it again, this time without the lock.
		Screens.click(Screens.button(app.shlIndexViewerApplication, "R"));
		answer.interrupt();
		app.shlIndexViewerApplication.dispose();
		// After a successful rebuild each index still has its one row.
		assertEquals(1, count("SELECT COUNT(*) FROM LMINST.IDXTITLE WHERE BIBID = " + bib));
		assertEquals(1, count("SELECT COUNT(*) FROM LMINST.IDXSUBJECT WHERE ID = " + bib + " AND REC_TYPE = 'b'"));
	}

	@Test
	public void aDoubleClickOnTheListBeforeTheFirstSearchDoesNothing() throws Exception {
		LmTestEnvironment.start();
		Config.initial('a');
		RecordOperator.initial();
		StringOperator.initial();
		DateOperator.initial();
		AccesspointOperator.initial();
		IndexViewerApp app = new IndexViewerApp();
		app.createContents();
		Table results = Screens.all(app.shlIndexViewerApplication, Table.class).stream()
				.filter(t -> t.getParent() == app.shlIndexViewerApplication).findFirst().get();
		// A double-click sent before any search must neither fail nor fill the list.
		results.notifyListeners(SWT.MouseDoubleClick, new Event());
		assertEquals(0, results.getItemCount());
		app.shlIndexViewerApplication.dispose();
	}

	@Test
	public void aRowOfSeveralRecordsPickedAfterARecordDisablesR() throws Exception {
		LmTestEnvironment.start();
		// Two records with the same title share one title row; the third title only begins with
		// the same words.
		ToolRecords.bib("Twice kept", "9780000000165", "QA6 .G3");
		ToolRecords.bib("Twice kept", "9780000000172", "QA6 .G4");
		ToolRecords.bib("Twice kept alone", "9780000000189", "QA6 .G5");

		Config.initial('a');
		RecordOperator.initial();
		StringOperator.initial();
		DateOperator.initial();
		AccesspointOperator.initial();
		IndexViewerApp app = new IndexViewerApp();
		app.createContents();
		Display display = Display.getDefault();

		Text words = Screens.all(app.shlIndexViewerApplication, Text.class).stream()
				.filter(t -> t.getParent().getClass().getSimpleName().equals("IndexComposite")).findFirst().get();
		words.setText("Twice kept");
		Screens.click(Screens.button(app.shlIndexViewerApplication, "&Search"));
		final Table results = Screens.all(app.shlIndexViewerApplication, Table.class).stream()
				.filter(t -> t.getParent() == app.shlIndexViewerApplication).findFirst().get();
		// Two rows are expected: the shared title and the longer one.
		Screens.waitFor(display, () -> results.getItemCount() == 2);
		// the title of two records is listed under record id 0
		int shared = results.getItem(0).getText(3).equals("0") ? 0 : 1;
		// 1 - shared picks the other row, which belongs to a single record.
		results.select(1 - shared);
		results.notifyListeners(SWT.Selection, new Event());
		// R is enabled for a row that names one record.
		assertTrue(Screens.button(app.shlIndexViewerApplication, "R").isEnabled());
		results.select(shared);
		results.notifyListeners(SWT.Selection, new Event());
		// After moving to the shared row, R is turned off again.
		assertFalse(Screens.button(app.shlIndexViewerApplication, "R").isEnabled());
		app.shlIndexViewerApplication.dispose();
	}

	/**
	 * Runs one statement on its own connection and commits, so the program's connection sees the
	 * change.
	 */
	private static void update(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(LmTestEnvironment.url, "lm", "lm"); Statement s = c.createStatement()) {
			s.executeUpdate(sql);
			c.commit();
		}
	}
}
