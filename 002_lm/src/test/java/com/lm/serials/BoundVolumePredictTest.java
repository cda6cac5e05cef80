/*
 * Binds two single-copy issues, checks the bound volume in, and then predicts one more issue for
 * the same check-in record. It then reads the ISSUE rows to confirm that the volume shows only its
 * first issue and that the new issue is ordered after both bound ones. Binderies and in-process
 * rows from other tests can share the database, so this test finds its own bindery by name and its
 * own process by bibid.
 */
package com.lm.serials;

import static org.junit.Assert.assertEquals;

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
 * Binding then prediction: a bound volume of single copies shows as its first
 * issue (the others are hidden), and an issue predicted afterwards is ordered after all of them.
 */
public class BoundVolumePredictTest {
	@Test(timeout = 180000)
	public void issuePredictedAfterABoundVolumeFollowsItsHiddenIssues() throws Exception {
		SerialFixture.start();
		BinderyRecord bindery = new BinderyRecord();
		bindery.setBinderyid(0);
		bindery.setName("Corner Bindery");
		bindery.setLang('e');
		assertEquals(1, BinderyOperator.insertRecord(bindery));
		// The insert is committed so the loadBindery loop below can see it.
		DbConfig.getInstance().commit();
		int bibid = SerialFixture.serial("Bound Single Copies");
		int chkinid = SerialFixture.checkin(bibid, 'q', 4, null, 2, false);
		// Two issues of one copy each are predicted, starting 2024-01-01.
		SerialFixture.predict(chkinid, 2, 1, -1, 2024, 1, 1, "2", "1");
		assertEquals(IssueListSession.COMPLETE_LOAD, IssueListSession.loadNewSession(chkinid, 'b'));
		Shell shell = new Shell(Display.getDefault());
		BindTreatmentTableRecord volume = new BindTreatmentTableRecord();
		volume.setBibid(bibid);
		// The list of issue ids starts empty and is filled while each issue is checked in.
		volume.setIssueids(new ArrayList<Integer>());
		for (IssueRecord issue : IssueListSession.getIssueListRecord().getIssues()) {
			assertEquals(0, new CheckinWorkflow(shell).checkin(issue, LmSession.getSystemDate(), -1, 1, false, ""));
			volume.getIssueids().add(issue.getIssueid());
		}
		ArrayList<BindTreatmentTableRecord> volumes = new ArrayList<BindTreatmentTableRecord>(Arrays.asList(volume));
		// The bindery is picked by name because other rows may come first; if several match, the
		// last one wins.
		for (Object row : BinderyOperator.loadBindery(-1)) {
			if ("Corner Bindery".equals(((BinderyRecord) row).getName())) {
				bindery = (BinderyRecord) row;
			}
		}
		// Shipping and expected dates are both the current time, and the note is empty.
		assertEquals(1, new BindingWorkflow().bindingAndTreatment(BindingWorkflow.MODE_BIND, volumes, bindery,
				Calendar.getInstance(), Calendar.getInstance(), "MAI", "", BindingWorkflow.TREAT_BINDING));
		ArrayList<BindInProcessRecord> inProcess = new ArrayList<BindInProcessRecord>();
		BindingWorkflow.retrieveBindInProcess(inProcess);
		for (BindInProcessRecord process : inProcess) {
			// Only this title's process is checked in, leaving processes from other tests
			// untouched.
			if (process.getBibid() == bibid) {
				assertEquals(0, new BindingWorkflow().checkinBound(shell, process, 0, 'a'));
			}
		}
		// the volume shows as its first issue; the next issue is ordered after the second
		SerialFixture.predict(chkinid, 1, 1, -1, 2024, 7, 1, "2", "3");
		// Sorting by ISSUEID gives creation order: the first bound issue is order 1 and shown, the
		// second is order 2 and hidden, and the new issue is order 3 and shown.
		assertEquals(Arrays.asList("1 y", "2 n", "3 y"), SerialFixture.column("SELECT \"ORDER\" || ' ' || SHOW FROM LMINST.ISSUE"
				+ " WHERE CHKINID = ? ORDER BY ISSUEID", chkinid));
		shell.dispose();
	}
}
