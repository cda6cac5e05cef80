/*
 * Exercises purchase requests: creating, listing, cancelling, merging, the per-patron limit,
 * turning mobile suggestions into requests, and replying to requesters. Requests come from
 * AcqFixture.request, and their ids are looked up in lists returned by
 * RequestOperator.loadRequests with a type, the first request type code and a mode. The contains
 * helper scans such a list. Results are confirmed by reading LMINST tables back as strings. The
 * reply test changes LMCONFIG entries 3 and 90 and resets both in a finally block, so the SMTP
 * setting and message behaviour seen by later tests are not left altered.
 */
package com.lm.acquisition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lm.acquisition.common.AcqCodes;
import com.lm.acquisition.common.AcqSession;
import com.lm.acquisition.common.RequestOperator;
import com.lm.acquisition.common.record.AcqRequestRecord;
import com.lm.acquisition.request.RequestWorkflow;
import com.lm.acquisition.request.requested.RequestReplyDialog;
import com.lm.common.config.LmConfig;
import com.lm.common.db.DbConfig;
import com.lm.common.misc.Messenger;
import com.lm.managesuggestion.MSBookSuggestDbConnector;
import com.lm.managesuggestion.MSBookSuggestRecord;
import com.lm.managesuggestion.ManageSuggestWorkflow;
import com.lm.tools.Screens;

import java.net.ServerSocket;
import java.util.ArrayList;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.BeforeClass;
import org.junit.Test;

/** Purchase requests, the duplicate check, cancelling, history, mobile suggestions. */
public class RequestTest {

	@BeforeClass
	public static void start() throws Exception {
		AcqFixture.start();
	}

	@Test
	public void requestIsListedCancelledAndMovesToHistory() throws Exception {
		int ptn = AcqFixture.patron("Requester");
		int reqId = AcqFixture.request("Distributed Systems " + AcqFixture.seq(), "978" + AcqFixture.seq(), ptn);
		assertTrue(reqId > 0);
		// The requested list takes three arguments, while the history list below also takes a
		// visibility argument.
		assertTrue(contains(RequestOperator.loadRequests(RequestOperator.TYPE_REQUESTED, AcqRequestRecord.reqTypeCode_list[0], AcqRequestRecord.MODE_REQUESTED), reqId));
		assertEquals(String.valueOf(ptn), AcqFixture.value("SELECT PTNID FROM LMINST.PATRONREQUEST WHERE REQID = ?", reqId));

		// The return value 1 means one request was cancelled. The commit makes the change visible
		// before both lists are reloaded.
		assertEquals(1, RequestWorkflow.cancelRequest(reqId));
		DbConfig.getInstance().commit();

		assertTrue(contains(RequestOperator.loadRequests(RequestOperator.TYPE_HISTORY_CANCEL, AcqRequestRecord.reqTypeCode_list[0], AcqRequestRecord.MODE_HISTORY, RequestOperator.VISIBILITY_NORMAL), reqId));
		assertTrue(!contains(RequestOperator.loadRequests(RequestOperator.TYPE_REQUESTED, AcqRequestRecord.reqTypeCode_list[0], AcqRequestRecord.MODE_REQUESTED), reqId));
	}

	@Test
	public void sameIsbnJoinsTheOpenRequest() throws Exception {
		// Both requests share this ISBN with a 979 prefix. The second call returns the first
		// request's id, and two PATRONREQUEST rows show that both patrons joined that request.
		String isn = "979" + AcqFixture.seq();
		int first = AcqFixture.request("Compilers", isn, AcqFixture.patron("First"));
		int second = AcqFixture.request("Compilers, 2nd printing", isn, AcqFixture.patron("Second"));

		assertEquals(first, second);
		assertEquals("2", AcqFixture.value("SELECT COUNT(*) FROM LMINST.PATRONREQUEST WHERE REQID = ?", first));
	}

	@Test
	public void mobileSuggestionBecomesARequest() throws Exception {
		int ptn = AcqFixture.patron("Mobile");
		String title = "Suggested " + AcqFixture.seq();
		// The suggestion row is inserted directly with status n. The loop then finds it by its
		// unique title. If no record matches, suggestion stays null and the calls below receive
		// null.
		AcqFixture.update("INSERT INTO LMINST.BOOKSUGGEST (AUTHOR, TITLE, EDITION, PUBLISHER, ISN, YEAR, SUBMIT_BY,"
				+ " SUBMIT_TIME, STATUS, NOTE, FOR_BRANCH, PTNID) VALUES ('Knuth', ?, '1', 'AW', ?, '2011', 'Mobile',"
				+ " CURRENT_TIMESTAMP, 'n', '', 'MAI', ?)", title, "978" + AcqFixture.seq(), ptn);
		MSBookSuggestRecord suggestion = null;
		for (MSBookSuggestRecord record : MSBookSuggestDbConnector.getBookSuggestRecordListFromDB()) {
			if (title.equals(record.getTitle())) {
				suggestion = record;
			}
		}

		// The request is created first and the suggestion is deleted after, then committed. The
		// checks that follow need both the request linked to the patron and the suggestion row
		// removed.
		assertTrue(ManageSuggestWorkflow.createACQRequest(suggestion));
		MSBookSuggestDbConnector.deleteBookSuggestFromDB(suggestion);
		MSBookSuggestDbConnector.commitDB();

		assertEquals(String.valueOf(ptn), AcqFixture.value("SELECT PR.PTNID FROM LMINST.REQUEST R JOIN LMINST.PATRONREQUEST PR"
				+ " ON R.REQID = PR.REQID WHERE R.TITLE = ?", title));
		assertEquals("0", AcqFixture.value("SELECT COUNT(*) FROM LMINST.BOOKSUGGEST WHERE TITLE = ?", title));
	}

	/** Merge moves the patrons of a request that shares none with the other, as they were, and removes it. */
	@Test
	public void mergeMovesThePatronsToTheOtherRequest() throws Exception {
		int ptn = AcqFixture.patron("Merged");
		int source = AcqFixture.request("Networks " + AcqFixture.seq(), "978" + AcqFixture.seq(), ptn);
		int destination = AcqFixture.request("Computer Networks " + AcqFixture.seq(), "978" + AcqFixture.seq(), AcqFixture.patron("Kept"));

		// The return value 1 is the merge result. The destination then holds two patron rows and
		// the source request row is gone.
		assertEquals(1, RequestOperator.mergeRequestRecord(source, destination));
		DbConfig.getInstance().commit();

		assertEquals("2", AcqFixture.value("SELECT COUNT(*) FROM LMINST.PATRONREQUEST WHERE REQID = ?", destination));
		// STAFFID and BRANCHID are joined into one string, so "1 MAI" checks both moved values in
		// a single query.
		assertEquals("1 MAI", AcqFixture.value("SELECT STAFFID || ' ' || BRANCHID FROM LMINST.PATRONREQUEST WHERE REQID = ? AND PTNID = ?", destination, ptn));
		assertEquals("0", AcqFixture.value("SELECT COUNT(*) FROM LMINST.REQUEST WHERE REQID = ?", source));
	}

	/** A patron's purchase requests stop at LMCONFIG 21 (5 as shipped); another patron's still go in. */
	@Test
	public void aPatronsRequestsStopAtTheConfiguredMaximum() throws Exception {
		int ptn = AcqFixture.patron("Frequent");
		// The loop count has to equal the configured maximum. If LMCONFIG 21 changes, this count
		// and the -1 expected for the next request change with it.
		for (int i = 0; i < 5; i++) {
			assertTrue(AcqFixture.request("Wish " + AcqFixture.seq(), "978" + AcqFixture.seq(), ptn) > 0);
		}
		assertEquals(-1, AcqFixture.request("One wish too many " + AcqFixture.seq(), "978" + AcqFixture.seq(), ptn));
		// A new patron is still accepted, which shows the limit is counted per patron rather than
		// across all requests.
		assertTrue(AcqFixture.request("First wish " + AcqFixture.seq(), "978" + AcqFixture.seq(), AcqFixture.patron("Seldom")) > 0);
	}

	/** The cancel reasons are listed once each, also after the Acquisition window opened again. */
	@Test
	public void cancelReasonsAreListedOnceAfterTheWindowOpensAgain() throws Exception {
		AcqSession.initial(); // as AcquisitionWindow does each time it opens
		// Both sides are strings. A list that repeated reasons after initial ran again would be
		// longer than the REASON row count.
		assertEquals(AcqFixture.value("SELECT COUNT(*) FROM LMINST.REASON"), String.valueOf(AcqCodes.getReasonList().size()));
	}

	/**
	 * Reply to the requesters (Request Reply, Send) while the mail server is down: the reply is
	 * not kept, also when the next step commits.
	 */
	@Test
	public void aReplyThatCouldNotBeMailedIsNotKept() throws Exception {
		int ptn = AcqFixture.patron("Replied");
		AcqFixture.update("UPDATE LMINST.PATRON SET EMAIL = 'replied@localhost' WHERE PTNID = ?", ptn);
		int reqId = AcqFixture.request("Replied " + AcqFixture.seq(), "978" + AcqFixture.seq(), ptn);
		AcqRequestRecord request = null;
		for (AcqRequestRecord record : RequestOperator.loadRequests(RequestOperator.TYPE_REQUESTED, AcqRequestRecord.reqTypeCode_list[0], AcqRequestRecord.MODE_REQUESTED)) {
			if (record.getReqId() == reqId) {
				request = record;
			}
		}
		int port;
		// Port 0 lets the system pick a free port. The socket closes at the end of the try block,
		// so the port is known to be unused when it is written into the mail setting.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// The current mail server setting is kept here so the finally block can put it back.
		String smtp = LmConfig.getValue(3);
		LmConfig.save(3, "localhost;" + port); // nothing listens there
		// The MERGE makes sure LMCONFIG row 90 exists before LmConfig.save writes its value.
		// Messenger.initial is then called so it is set up again after the change.
		AcqFixture.update("MERGE INTO LMINST.LMCONFIG (CONFIGID, EN_DESC, TH_DESC, VALUE) KEY (CONFIGID)"
				+ " VALUES (90, 'Messages close by themselves', 'Messages close by themselves', 'true')");
		LmConfig.save(90, "true");
		Messenger.initial();
		final Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			// The handler is registered before the dialog opens. It presses Send once a window
			// titled "Request Reply" appears.
			Screens.whenOpen(display, "Request Reply", dialog -> Screens.click(Screens.button(dialog, "Send")));
			new RequestReplyDialog(shell).open(request);
		} finally {
			shell.dispose();
			LmConfig.save(3, smtp);
			LmConfig.save(90, "false");
			Messenger.initial();
		}
		// The commit comes after the failed send, so a reply row written by the dialog would have
		// been kept. A count of 0 shows none was.
		DbConfig.getInstance().commit();

		assertEquals("0", AcqFixture.value("SELECT COUNT(*) FROM LMINST.REQUESTREPLY WHERE REQID = ?", reqId));
	}

	/**
	 * Linear scan that returns true on the first record with a matching request id.
	 */
	private static boolean contains(ArrayList<AcqRequestRecord> list, int reqId) {
		for (AcqRequestRecord record : list) {
			if (record.getReqId() == reqId) {
				return true;
			}
		}
		return false;
	}
}
