/*
 * Runs binding end to end against the database SerialFixture prepares. A bindery is inserted and a
 * quarterly title gets two predicted issues, each checked in. BindingWorkflow then sends both
 * issues to the bindery, and checkinBound brings them back as one bound issue. IssueListSession
 * must be loaded for the check-in record before its issues are read. Every assertion reads the
 * tables directly through SerialFixture queries, and the shell serves as the parent for
 * CheckinWorkflow and checkinBound.
 */
package com.lm.serials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lm.circulation.common.model.BinderyRecord;
import com.lm.common.config.LmSession;
import com.lm.common.dboperator.BinderyOperator;
import com.lm.common.db.DbConfig;
import com.lm.serials.bindery.impl.BindingWorkflow;
import com.lm.serials.checkin.impl.CheckinWorkflow;
import com.lm.serials.common.BindInProcessRecord;
import com.lm.serials.common.BindTreatmentTableRecord;
import com.lm.serials.common.IssueListSession;
import com.lm.serials.common.IssueRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * Binding: two received issues, each with two copies, sent to a bindery as the binding
 * slip's Save does (the first available copy of each goes), then the bound volume checked in from
 * the in-process list: the copies become one bound issue and the process moves to the history.
 */
public class BindingTest {

	/**
	 * The timeout is 180000 ms, three minutes.
	 */
	@Test(timeout = 180000)
	public void issuesBoundAndTheVolumeCheckedIn() throws Exception {
		SerialFixture.start();
		// a bindery, as the administration's bindery editor saves it
		BinderyRecord bindery = new BinderyRecord();
		bindery.setBinderyid(0);
		bindery.setName("City Bindery");
		bindery.setLang('e');
		// The insert is committed so that loadBindery reads it from the database.
		assertEquals(1, BinderyOperator.insertRecord(bindery));
		DbConfig.getInstance().commit();
		// The bindery is reloaded so it carries the id the database gave it rather than the 0 set
		// above; the first row loaded is taken as the new one.
		bindery = (BinderyRecord) BinderyOperator.loadBindery(-1).get(0);

		int bibid = SerialFixture.serial("Bound Quarterly");
		int chkinid = SerialFixture.checkin(bibid, 'q', 4, null, 2, false);
		// Two issues of two copies each are predicted, starting 2024-01-01.
		SerialFixture.predict(chkinid, 2, 2, -1, 2024, 1, 1, "1", "1");
		assertEquals(IssueListSession.COMPLETE_LOAD, IssueListSession.loadNewSession(chkinid, 'b'));
		Shell shell = new Shell(Display.getDefault());
		ArrayList<Integer> issueids = new ArrayList<Integer>();
		for (IssueRecord issue : IssueListSession.getIssueListRecord().getIssues()) {
			// Both copies of each issue are received, and 0 is the success result.
			assertEquals(0, new CheckinWorkflow(shell).checkin(issue, LmSession.getSystemDate(), -1, 2, false, ""));
			issueids.add(issue.getIssueid());
		}

		// Binding: the title's two issues go to the bindery
		BindTreatmentTableRecord volume = new BindTreatmentTableRecord();
		volume.setBibid(bibid);
		volume.setIssueids(issueids);
		ArrayList<BindTreatmentTableRecord> volumes = new ArrayList<BindTreatmentTableRecord>();
		volumes.add(volume);
		Calendar shipped = Calendar.getInstance();
		Calendar expected = (Calendar) shipped.clone();
		// The bindery is expected to return the volume 30 days after shipping.
		expected.add(Calendar.DAY_OF_MONTH, 30);
		// The call should return 1 for the single volume passed in.
		assertEquals(1, new BindingWorkflow().bindingAndTreatment(BindingWorkflow.MODE_BIND, volumes, bindery, shipped, expected,
				"MAI", "red cloth", BindingWorkflow.TREAT_BINDING));
		// Rows come per issue in order, then per copy: copy 1 of each issue changes to status 's',
		// while copy 2 keeps the 'a' it got at check-in.
		assertEquals(Arrays.asList("1 s", "2 a", "1 s", "2 a"), SerialFixture.column("SELECT C.COPY_NUM || ' ' || C.STATUS FROM"
				+ " LMINST.ISSUECOPY C JOIN LMINST.ISSUE I ON C.ISSUEID = I.ISSUEID WHERE I.CHKINID = ? ORDER BY I.\"ORDER\", C.COPY_NUM", chkinid));

		// In process: the bound volume comes back
		ArrayList<BindInProcessRecord> inProcess = new ArrayList<BindInProcessRecord>();
		// Exactly one process is expected, so nothing else may be in process in the database at
		// this point.
		BindingWorkflow.retrieveBindInProcess(inProcess);
		assertEquals(1, inProcess.size());
		BindInProcessRecord process = inProcess.get(0);
		assertEquals(bibid, process.getBibid());
		assertEquals("Bound Quarterly", process.getTitle());
		// The two issues' enumerations are joined, each one followed by a space.
		assertEquals("v.1:no.1 v.1:no.2 ", process.getEnum_chrono());
		assertEquals(0, new BindingWorkflow().checkinBound(shell, process, 0, 'a'));

		// The bound issue is found by its issue count of 2 and the merged range v.1:no.1-2.
		String bound = SerialFixture.value("SELECT BNDISSUEID FROM LMINST.BOUNDISSUE WHERE NUM_ISSUE = 2 AND ENUM = 'v.1:no.1-2'");
		assertTrue(bound != null);
		// After the bound check-in, copy 1 of each issue holds status 'b' and the bound issue's
		// id, while copy 2 stays 'a' with -1.
		assertEquals(Arrays.asList("1 b " + bound, "2 a -1", "1 b " + bound, "2 a -1"), SerialFixture.column("SELECT C.COPY_NUM || ' '"
				+ " || C.STATUS || ' ' || C.BNDISSUEID FROM LMINST.ISSUECOPY C JOIN LMINST.ISSUE I ON C.ISSUEID = I.ISSUEID"
				+ " WHERE I.CHKINID = ? ORDER BY I.\"ORDER\", C.COPY_NUM", chkinid));
		// The transaction's row is gone from BINDTRAN, and ARCBINDTRAN now holds it with status
		// 'c' and the note given at binding.
		assertEquals(null, SerialFixture.value("SELECT BINDTRANID FROM LMINST.BINDTRAN WHERE BINDTRANID = ?", process.getBindtranid()));
		assertEquals("c red cloth", SerialFixture.value("SELECT STATUS || ' ' || NOTE FROM LMINST.ARCBINDTRAN WHERE BINDTRANID = ?",
				process.getBindtranid()));
		shell.dispose();
	}
}
