/*
 * Exercises the union catalogue queue against a server started in-process. Each book is imported,
 * loaded and entered into the queue as a fresh save. The newest LMINST.UCUPDATEHIST row for that
 * book gives its status, retry count and note. Counting the server's records before and after
 * shows whether anything was sent, and finally blocks undo configuration and rule changes.
 */
package com.lm.unioncatalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lm.catalogue.import_export.CatalogueFixture;
import com.lm.common.config.LmConfig;
import com.lm.common.misc.Messenger;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.tools.Screens;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Union catalogue sync queue: a saved bibliographic record enters the queue by the union
 * catalogue rules and is sent to the union catalogue server (standin.uc.Server on this machine)
 * when a rule says so or when the queue's "send now" is pressed.
 */
public class UCSyncTest {
	/**
	 * Shared by all tests of the class; started once in start and stopped in stop.
	 */
	private static standin.uc.Server server;

	@BeforeClass
	public static void start() throws Exception {
		CatalogueFixture.start();
		server = new standin.uc.Server("lm", "lm", null);
		int port = server.start(0);
		// Points the union catalogue setting at the local server, using whichever port start
		// returned.
		assertTrue(LmConfig.save(26, "http://localhost:" + port + "/uc"));
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/** The record as the editor has just saved it, passed to the union catalogue process. */
	private static int savedBook(String title) throws Exception {
		int bibId = CatalogueFixture.importBooks(CatalogueFixture.book(title, "Union, A", "2017")).get(0);
		LMRecord record = LMRecordFactory.createLMRecord('b');
		record.setRecordId(bibId);
		// A return of -1 means the record failed to load.
		assertTrue(RecordOperator.loadRecord(record) != -1);
		UCSyncWorkflow.enterUCProcessByNewBib(record);
		CatalogueFixture.db().commit();
		return bibId;
	}

	private static String[] queued(int bibId) throws Exception {
		// Ordering by DATE descending makes the first row the newest entry for the bib; a bib with
		// no entry fails the test at rs.next.
		try (PreparedStatement ps = CatalogueFixture.db().prepareStatement(
				"SELECT STATUS, NUMRETRY, NOTE FROM LMINST.UCUPDATEHIST WHERE BIBID = ? ORDER BY \"DATE\" DESC")) {
			ps.setInt(1, bibId);
			try (ResultSet rs = ps.executeQuery()) {
				assertTrue(rs.next());
				return new String[] { rs.getString(1), rs.getString(2), rs.getString(3) };
			}
		}
	}

	private static ArrayList<UCUpdateHistRecord> waiting(int bibId, char status) {
		ArrayList<UCUpdateHistRecord> found = new ArrayList<UCUpdateHistRecord>();
		// Other tests' books may be queued with the same status, so only entries of this bib are
		// kept.
		for (UCUpdateHistRecord r : UCDbConnector.getUcUpdateHistFromDB(status, 1)) {
			if (r.getBibId() == bibId) {
				found.add(r);
			}
		}
		return found;
	}

	@Test(timeout = 120000)
	public void aRecordWithoutRuleWaitsAndIsSentByUpdateNow() throws Exception {
		int bibId = savedBook("Waiting for the union catalogue");
		assertEquals("w", queued(bibId)[0]);
		int held = server.records.size();

		ArrayList<UCUpdateHistRecord> list = waiting(bibId, 'w');
		assertEquals(1, list.size());
		// Passing 'u' sends the waiting entry; afterwards its status is 's' and the server holds
		// one more record.
		UCSyncWorkflow.manualUpdateUCSync(list, 'u');
		CatalogueFixture.db().commit();
		assertEquals("s", queued(bibId)[0]);
		assertEquals(held + 1, server.records.size());
	}

	@Test(timeout = 120000)
	public void aFailedLogOnLeavesTheRecordForAnotherTry() throws Exception {
		int bibId = savedBook("Refused by the union catalogue");
		// A wrong value in setting 29 makes the log-on fail; the finally restores "lm" even if the
		// call throws, so later tests can still send.
		assertTrue(LmConfig.save(29, "wrong"));
		try {
			UCSyncWorkflow.manualUpdateUCSync(waiting(bibId, 'w'), 'u');
			CatalogueFixture.db().commit();
		} finally {
			LmConfig.save(29, "lm");
		}
		String[] row = queued(bibId);
		assertEquals("a", row[0]);
		assertEquals("1", row[1]);
		assertEquals("Wrong user name or password", row[2]);
	}

	@Test(timeout = 120000)
	public void anActiveRuleSendsAtOnceAndAClearedRecordStays() throws Exception {
		// Activates the first stored rule with one condition, so a book matching it is sent on
		// saving instead of waiting.
		UCRuleRecord rule = UCDbConnector.getUCRuleRecordListFromDB().get(0);
		rule.setUcRuleType('i');
		rule.setUCRuleName("Books");
		rule.setStatus('a');
		assertEquals(1, UCDbConnector.updateUCRuleRecord(rule));
		UCRuleAssignRecord condition = new UCRuleAssignRecord(rule.getUcRuleId());
		condition.setCondOrder(1);
		condition.setFieldId(209);
		condition.setCode("a");
		assertEquals(1, UCDbConnector.insertUCRuleAssignRecord(condition));
		CatalogueFixture.db().commit();
		try {
			int held = server.records.size();
			int sent = savedBook("Sent at once");
			assertEquals("s", queued(sent)[0]);
			assertEquals(held + 1, server.records.size());
		} finally {
			// Removes the condition and deactivates the rule so books saved afterwards wait again,
			// as the other tests expect.
			UCDbConnector.deleteUCRuleAssignByUCRuleId(rule.getUcRuleId());
			rule.setUCRuleName("NULL");
			rule.setStatus('i');
			UCDbConnector.updateUCRuleRecord(rule);
			CatalogueFixture.db().commit();
		}

		int cleared = savedBook("Never sent");
		// With 'c' in place of 'u', the entry ends with status 'c'.
		UCSyncWorkflow.manualUpdateUCSync(waiting(cleared, 'w'), 'c');
		CatalogueFixture.db().commit();
		assertEquals("c", queued(cleared)[0]);
	}

	/** The queue screen's page field, left with a page number typed with a decimal point. */
	@Test
	public void aDecimalPageNumberIsRefusedAndThePageStays() throws Exception {
		CatalogueFixture.startGui();
		try {
			Shell shell = new Shell(Display.getDefault());
			UCSyncComposite view = new UCSyncComposite(shell);
			Text page = null;
			// The page field is found as the text showing "1"; if several show it, the last one
			// found is used.
			for (Text text : Screens.all(view, Text.class)) {
				if ("1".equals(text.getText())) {
					page = text;
				}
			}
			page.setText("1.5");
			// The page check runs when the field loses focus, so the focus-out event is fired by
			// hand.
			page.notifyListeners(SWT.FocusOut, new Event());
			assertEquals("1", page.getText());
			shell.dispose();
		} finally {
			// the other cases run as the daemon does (messages only logged), on threads of their own
			LmConfig.save(90, "false");
			Messenger.initial();
			CatalogueFixture.start();
		}
	}
}
