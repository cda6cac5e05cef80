/*
 * Runs a serial claim from end to end. A local SMTP server is started on a free port and
 * registered as configuration row 3. A monthly serial then gets a vendor order, a check-in order
 * and two predicted issues whose copies come out late. Those copies go through ClaimWorkflow's
 * claim steps, and the claim is e-mailed through EmailClaimDialog, whose Send button is pressed by
 * a task queued before the dialog's blocking open. The received message and the claim rows are
 * checked, then a vendor reply is recorded and read back from the claim tables.
 */
package com.lm.serials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.lm.LmTestEnvironment;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.common.db.DbConfig;
import com.lm.serials.claim.EmailClaimDialog;
import com.lm.serials.common.CheckInOrderRecord;
import com.lm.serials.common.ClaimIssueRecord;
import com.lm.serials.common.ClaimSendRecord;
import com.lm.serials.common.ClaimVendorRecord;
import com.lm.serials.common.IssueCopyRecord;
import com.lm.serials.common.IssueListSession;
import com.lm.serials.common.IssueRecord;
import com.lm.serials.impl.ClaimWorkflow;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;

import javax.mail.internet.MimeMessage;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * Serial claims: the late copies of a check-in order are claimed from its vendor as the
 * issue list's Claim does (claim issues, a title-level claim, the claim e-mailed through the SMTP
 * server of LMCONFIG 3), and the vendor's reply is recorded as the claim window's Vendor reply
 * does.
 */
public class SerialClaimTest {

	@Test(timeout = 180000)
	public void lateIssuesClaimedByMailAndTheReplyRecorded() throws Exception {
		int port;
		// Binding port 0 and closing the socket at once yields a free port that GreenMail can then
		// bind.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		GreenMail smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		LmTestEnvironment.startDatabase();
		try (Connection c = DriverManager.getConnection(LmTestEnvironment.url, "lm", "lm")) {
			// Configuration 3 holds the mail server as host and port separated by a semicolon,
			// e.g. "localhost;2525". It is set before SerialFixture.start, which loads the
			// program's settings.
			c.createStatement().executeUpdate("UPDATE LMINST.LMCONFIG SET VALUE = 'localhost;" + port + "' WHERE CONFIGID = 3");
		}
		SerialFixture.start();

		int bibid = SerialFixture.serial("Claimed Monthly");
		// the order of the subscription (acquisition's rows: a vendor, its purchase order, the
		// finished order and where it is received)
		int venid = SerialFixture.key("INSERT INTO LMINST.VENDOR (CREATED, UPDATED, REVISION, REC_STATE, COMM_PREF, LANG, NAME,"
				+ " CONTACT_NAME, EMAIL) VALUES (CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 1, 'n', 'e', 'e', 'Serial Agency',"
				+ " 'Sales', 'agency@localhost')");
		// The purchase order is open ('o') with claim rule 1 at branch MAI. The vendor row above
		// carries the e-mail address the claim is sent to.
		int poid = SerialFixture.key("INSERT INTO LMINST.PO (CREATED, UPDATED, VENID, PO_STATUS, CLAIMRULEID, BRANCHID)"
				+ " VALUES (CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, ?, 'o', 1, 'MAI')", venid);
		int orderid = SerialFixture.key("INSERT INTO LMINST.\"ORDER\" (POID, BIBID, STATUS) VALUES (?, ?, 'f')", poid, bibid);
		SerialFixture.key("INSERT INTO LMINST.ORDERLOC (ORDERID, RECEIVE_LOC) VALUES (?, 'MAI001')", orderid);

		// A monthly check-in record with 12 issues per volume, no published-on code, one issue per
		// bound volume and no holdings update.
		int chkinid = SerialFixture.checkin(bibid, 'm', 12, null, 1, false);
		// its check-in order, saved with the check-in record (OrderRecDialog, OK)
		CheckInOrderRecord order = new CheckInOrderRecord();
		order.setChkinid(chkinid);
		order.setOrderid(orderid);
		order.setNum_issue(12);
		order.setNum_copy(1);
		// The column list names the CHECKINORDER columns to write. The insert must return true and
		// is committed before the issue list is loaded.
		assertTrue(ModelDbConnector.insertCHECKINORDER(order, "CHKINID,ORDERID,HANDLINGCODE,PERM_SHELF,TEMP_SHELF,START_DATE,END_DATE,NUM_ISSUE,NUM_COPY",
				DbConfig.getInstance()));
		DbConfig.getInstance().commit();
		// Predicts 2 issues with 1 copy each for this order, starting 1 January 2024 with
		// enumeration 1 and 1. That first issue appears in the mail below as v.1:no.1 / 2024:Jan.
		SerialFixture.predict(chkinid, 2, 1, orderid, 2024, 1, 1, "1", "1");

		// Claim on the selected late issues
		assertEquals(IssueListSession.COMPLETE_LOAD, IssueListSession.loadNewSession(chkinid, 'b'));
		ArrayList<IssueCopyRecord> late = new ArrayList<IssueCopyRecord>();
		for (IssueRecord issue : IssueListSession.getIssueListRecord().getIssues()) {
			for (IssueCopyRecord copy : issue.getIssuecopies()) {
				// Only copies marked late ('l') that belong to an order (orderid not -1) are
				// collected for the claim.
				if (copy.getStatus() == 'l' && copy.getOrderid() != -1) {
					late.add(copy);
				}
			}
		}
		assertEquals(2, late.size());
		ClaimWorkflow work = new ClaimWorkflow();
		ArrayList<ClaimIssueRecord> claimIssues = work.refreshClaimByIssue(late);
		assertEquals(2, claimIssues.size());
		work.generateClaimByIssue(claimIssues);
		ArrayList<ClaimSendRecord> sends = new ArrayList<ClaimSendRecord>();
		ArrayList<ClaimVendorRecord> vendors = new ArrayList<ClaimVendorRecord>();
		// manageClaim fills the two empty lists passed in: sends for sendClaim, and vendors for
		// the e-mail dialog, one vendor here.
		work.manageClaim(chkinid, 'b', late, sends, vendors);
		assertEquals(1, vendors.size());
		assertEquals("agency@localhost", vendors.get(0).getEmail());
		// one title-level claim of the vendor holds both issues
		String claimid = SerialFixture.value("SELECT CLAIMID FROM LMINST.CLAIM WHERE VENID = ?", venid);
		assertEquals(Arrays.asList(claimid, claimid), SerialFixture.column("SELECT CLAIMID FROM LMINST.CLAIMISSUE WHERE BIBID = ?", bibid));
		assertEquals("t", SerialFixture.value("SELECT LEVEL FROM LMINST.CLAIM WHERE CLAIMID = ?", claimid));

		// sent by e-mail
		for (ClaimSendRecord send : sends) {
			work.sendClaim(ClaimWorkflow.MODE_EMAIL, send);
		}
		final Display display = Display.getDefault();
		// A task queued with asyncExec runs only once the event loop turns, which happens inside
		// the dialog's open below, so the window is up when the task looks for it.
		display.asyncExec(new Runnable() {
			public void run() {
				Shell email = SerialFixture.shell(display, "E-mail claim");
				// the dialog reports the sending in a message box, closed with Enter
				SerialFixture.pressEnterLater(display);
				SerialFixture.press(email, "&Send");
			}
		});
		// open blocks until the dialog is closed; the mail must then arrive within 10 seconds.
		new EmailClaimDialog(new Shell(display)).open(vendors.get(0));
		assertTrue(smtp.waitForIncomingEmail(10000, 1));
		MimeMessage mail = smtp.getReceivedMessages()[0];
		assertEquals("agency@localhost", mail.getAllRecipients()[0].toString());
		String body = GreenMailUtil.getBody(mail);
		assertTrue(body, body.contains("Claimed Monthly / v.1:no.1 / 2024:Jan."));
		assertTrue(body, body.contains("The following issues have not reached us."));
		// After sending, both copies of the order are 'c', each claim issue shows one claim sent
		// with status 's', and the claim counts one e-mail.
		assertEquals(Arrays.asList("c", "c"), SerialFixture.column("SELECT STATUS FROM LMINST.ISSUECOPY WHERE ORDERID = ?", orderid));
		assertEquals(Arrays.asList("1 s", "1 s"), SerialFixture.column("SELECT CLAIM_SENT || ' ' || STATUS FROM LMINST.CLAIMISSUE"
				+ " WHERE CLAIMID = ?", claimid));
		assertEquals("1", SerialFixture.value("SELECT NUM_EMAIL FROM LMINST.CLAIM WHERE CLAIMID = ?", claimid));

		// the vendor's reply
		work.vendorReply(ModelDbConnector.retrieveClaim(Integer.parseInt(claimid)), "Reprinting, shipped next month.");
		// The rollback comes before the checks, so they see only what vendorReply committed.
		DbConfig.getInstance().rollback();
		assertEquals("Reprinting, shipped next month.",
				SerialFixture.value("SELECT INFO FROM LMINST.CLAIMEVENT WHERE CLAIMID = ? AND TYPE = 'r'", claimid));
		// The reply moves both claim issues to status 'r'.
		assertEquals(Arrays.asList("r", "r"), SerialFixture.column("SELECT STATUS FROM LMINST.CLAIMISSUE WHERE CLAIMID = ?", claimid));
		smtp.stop();
	}
}
