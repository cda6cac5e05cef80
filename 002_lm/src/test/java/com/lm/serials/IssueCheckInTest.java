package com.lm.serials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lm.common.config.LmSession;
import com.lm.common.recordmanager.RecordFixture;
import com.lm.serials.checkin.impl.CheckinWorkflow;
import com.lm.serials.checkin.issue.ui.CheckInDialog;
import com.lm.serials.checkin.issue.ui.DeleteIssueCopyDialog;
import com.lm.serials.checkin.issue.ui.IssueEditorDialog;
import com.lm.serials.common.IssueCopyRecord;
import com.lm.serials.common.IssueListSession;
import com.lm.serials.common.IssueRecord;
import com.lm.tools.ToolRecords;

import java.util.Arrays;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * Issue check-in: issues predicted from a monthly published on the 31st, the first one
 * checked in (its 863 goes to the holdings, which the record updates), a copy added to the second
 * as the issue list's Insert issue copy does, the third one expected later (Edit issue: its copy
 * follows), a check-in cancelled again, an edit undone before Save, two copies checked in
 * through the Check-in dialog's typed quantity, and a copy deleted with its item; then an issue of
 * a title with no language checked in with an item made for its copy.
 */
public class IssueCheckInTest {

	@Test(timeout = 180000)
	public void predictedIssuesCheckedInAndCopiesEdited() throws Exception {
		SerialFixture.start();
		int bibid = SerialFixture.serial("Month End Monthly");
		int chkinid = SerialFixture.checkin(bibid, 'm', 12, "pd31", 1, true);
		SerialFixture.predict(chkinid, 4, 1, -1, 2024, 1, 31, "1", "1");

		assertEquals(Arrays.asList("v.1:no.1 2024:Jan. 2024-01-31", "v.1:no.2 2024:Feb. 2024-02-29", "v.1:no.3 2024:Mar. 2024-03-31",
				"v.1:no.4 2024:Apr. 2024-04-30"),
				SerialFixture.column("SELECT ENUM || ' ' || CHRONO || ' ' || CAST(CAST(EXPECTED AS DATE) AS VARCHAR) FROM LMINST.ISSUE"
						+ " WHERE CHKINID = ? ORDER BY \"ORDER\"", chkinid));
		// expected long ago: the copies are late
		assertEquals(Arrays.asList("l", "l", "l", "l"), SerialFixture.column("SELECT C.STATUS FROM LMINST.ISSUECOPY C JOIN LMINST.ISSUE I"
				+ " ON C.ISSUEID = I.ISSUEID WHERE I.CHKINID = ? ORDER BY I.\"ORDER\"", chkinid));

		// check in the first issue (Check-in dialog, OK)
		assertEquals(IssueListSession.COMPLETE_LOAD, IssueListSession.loadNewSession(chkinid, 'b'));
		IssueRecord first = IssueListSession.getIssueListRecord().getIssues().get(0);
		Shell shell = new Shell(Display.getDefault());
		assertEquals(0, new CheckinWorkflow(shell).checkin(first, LmSession.getSystemDate(), -1, 1, false, "arrived with a supplement"));
		assertEquals("1", SerialFixture.value("SELECT NUM_RECEIVED FROM LMINST.ISSUE WHERE ISSUEID = ?", first.getIssueid()));
		assertEquals("a", SerialFixture.value("SELECT STATUS FROM LMINST.ISSUECOPY WHERE ISSUEID = ?", first.getIssueid()));
		int holdid = Integer.parseInt(SerialFixture.value("SELECT HOLDID FROM LMINST.CHECKIN WHERE CHKINID = ?", chkinid));
		assertTrue(SerialFixture.value("SELECT DATA FROM LMINST.HOLDTAG WHERE HOLDID = ? AND TAG = '863'", holdid).startsWith("2001.1"));

		// a second copy of the second issue (Insert issue copy, saved with the session)
		assertEquals(IssueListSession.COMPLETE_LOAD, IssueListSession.loadNewSession(chkinid, 'b'));
		IssueListSession.addRevision(1);
		IssueRecord second = IssueListSession.getIssueListRecord().getIssues().get(1);
		IssueCopyRecord copy = new IssueCopyRecord();
		copy.setIssuecopyid(-(second.getNum_copy() + 1));
		copy.setIssueid(second.getIssueid());
		copy.setCopy_num(second.getNum_copy() + 1);
		copy.setShowdate(second.getExpected());
		copy.setStatus('l');
		copy.setNote("gift copy");
		second.getIssuecopies().add(copy);
		second.setNum_copy(second.getIssuecopies().size());
		assertTrue(IssueListSession.saveRevision());
		assertEquals(Arrays.asList("1 l ", "2 l gift copy"), SerialFixture.column("SELECT COPY_NUM || ' ' || STATUS || ' ' || NOTE"
				+ " FROM LMINST.ISSUECOPY WHERE ISSUEID = ? ORDER BY COPY_NUM", second.getIssueid()));
		assertEquals("2", SerialFixture.value("SELECT NUM_COPY FROM LMINST.ISSUE WHERE ISSUEID = ?", second.getIssueid()));

		// the third issue expected later (Edit issue, OK, saved as the issue list does): its copy follows
		assertEquals(IssueListSession.COMPLETE_LOAD, IssueListSession.loadNewSession(chkinid, 'b'));
		IssueRecord third = IssueListSession.getIssueListRecord().getIssues().get(2);
		final IssueEditorDialog editor = new IssueEditorDialog(shell, third, 1, bibid);
		final Display display = shell.getDisplay();
		display.asyncExec(new Runnable() {
			public void run() {
				try {
					java.lang.reflect.Field field = IssueEditorDialog.class.getDeclaredField("expectedDateText");
					field.setAccessible(true);
					((Text) field.get(editor)).setText("2024/05/15");
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
				SerialFixture.press(SerialFixture.shell(display, "Edit issue"), "&OK");
			}
		});
		IssueRecord edited = editor.open();
		IssueListSession.addRevision(2);
		IssueListSession.getIssueListRecord().getIssues().set(2, edited);
		assertTrue(IssueListSession.saveRevision());
		assertEquals("2024-05-15 2024-05-15", SerialFixture.value("SELECT CAST(CAST(I.EXPECTED AS DATE) AS VARCHAR) || ' '"
				+ " || CAST(CAST(C.SHOWDATE AS DATE) AS VARCHAR) FROM LMINST.ISSUE I JOIN LMINST.ISSUECOPY C ON C.ISSUEID = I.ISSUEID"
				+ " WHERE I.ISSUEID = ?", third.getIssueid()));

		// cancelling the first issue's check-in makes its copy late again and takes its 863 away
		assertEquals(IssueListSession.COMPLETE_LOAD, IssueListSession.loadNewSession(chkinid, 'b'));
		assertEquals(0, new CheckinWorkflow(shell).cancelCheckin(IssueListSession.getIssueListRecord().getIssues().get(0)));
		assertEquals("l", SerialFixture.value("SELECT STATUS FROM LMINST.ISSUECOPY WHERE ISSUEID = ?", first.getIssueid()));
		assertEquals(null, SerialFixture.value("SELECT DATA FROM LMINST.HOLDTAG WHERE HOLDID = ? AND TAG = '863'", holdid));

		// the issue list's Undo before Save: the undone note is neither kept nor saved by a further Save
		assertEquals(IssueListSession.COMPLETE_LOAD, IssueListSession.loadNewSession(chkinid, 'b'));
		int fourth = IssueListSession.getIssueListRecord().getIssues().get(3).getIssueid();
		IssueListSession.addRevision(1);
		IssueListSession.getIssueListRecord().getIssues().get(3).getIssuecopies().get(0).setNote("kept");
		IssueListSession.addRevision(1);
		IssueListSession.getIssueListRecord().getIssues().get(3).getIssuecopies().get(0).setNote("undone");
		IssueListSession.undoRevision();
		assertTrue(IssueListSession.saveRevision());
		assertEquals("kept", IssueListSession.getIssueListRecord().getIssues().get(3).getIssuecopies().get(0).getNote());
		assertTrue(IssueListSession.saveRevision());
		assertEquals("kept", SerialFixture.value("SELECT NOTE FROM LMINST.ISSUECOPY WHERE ISSUEID = ?", fourth));

		// the Check-in dialog with 2 typed into the quantity: both copies of the second issue arrive
		assertEquals(IssueListSession.COMPLETE_LOAD, IssueListSession.loadNewSession(chkinid, 'b'));
		display.asyncExec(new Runnable() {
			public void run() {
				Shell dialog = SerialFixture.shell(display, "Check in");
				SerialFixture.find(dialog, CCombo.class, null).setText("2");
				SerialFixture.press(dialog, "&OK");
			}
		});
		new CheckInDialog(shell).open(LmSession.getSystemDate(), IssueListSession.getIssueListRecord().getIssues().get(1), false, true);
		assertEquals("2", SerialFixture.value("SELECT NUM_RECEIVED FROM LMINST.ISSUE WHERE ISSUEID = ?", second.getIssueid()));
		assertEquals(Arrays.asList("a", "a"), SerialFixture.column("SELECT STATUS FROM LMINST.ISSUECOPY WHERE ISSUEID = ?", second.getIssueid()));

		// its first copy deleted with its item (Delete both, Yes, saved with the session): the item
		// stays deleted, and the kept copy is number 1
		int itemid = ToolRecords.item(bibid, "S0000001");
		assertEquals(1, SerialFixture.update("UPDATE LMINST.ISSUECOPY SET ITEMID = ? WHERE ISSUEID = ? AND COPY_NUM = 1", itemid,
				second.getIssueid()));
		assertEquals(IssueListSession.COMPLETE_LOAD, IssueListSession.loadNewSession(chkinid, 'b'));
		IssueRecord withItem = IssueListSession.getIssueListRecord().getIssues().get(1);
		display.asyncExec(new Runnable() {
			public void run() {
				SerialFixture.press(SerialFixture.shell(display, "Deleting issue copy"), "Delete &both issue copy and item records");
			}
		});
		Thread yes = RecordFixture.pressOnTheMessage(display, "Yes");
		IssueRecord kept = new DeleteIssueCopyDialog(shell, withItem, withItem.getIssuecopies().get(0)).open();
		yes.interrupt();
		IssueListSession.addRevision(3);
		IssueListSession.getIssueListRecord().getIssues().set(1, kept);
		assertTrue(IssueListSession.saveRevision());
		assertEquals("d", SerialFixture.value("SELECT REC_STATE FROM LMINST.ITEM WHERE ITEMID = ?", itemid));
		assertEquals(Arrays.asList(withItem.getIssuecopies().get(1).getIssuecopyid() + " 1"), SerialFixture.column(
				"SELECT ISSUECOPYID || ' ' || COPY_NUM FROM LMINST.ISSUECOPY WHERE ISSUEID = ?", second.getIssueid()));

		anIssueOfATitleWithoutALanguageGetsItsItem(shell);
		aCheckinWhoseLocationIsCancelledLeavesTheHoldingsAsTheyWere(shell);
		shell.dispose();
	}

	/**
	 * A title with no language (BIBBASE.LANG null) whose issue is checked in with an item made for
	 * the copy, its location picked in the location dialog: the item gets item class 12.
	 */
	private static void anIssueOfATitleWithoutALanguageGetsItsItem(final Shell shell) throws Exception {
		int bibid = SerialFixture.serial("Unlabelled Monthly");
		int chkinid = SerialFixture.checkin(bibid, 'm', 12, null, 1, false);
		SerialFixture.predict(chkinid, 1, 1, -1, 2024, 1, 1, "1", "1");
		SerialFixture.update("UPDATE LMINST.BIBBASE SET LANG = NULL WHERE BIBID = ?", bibid);

		assertEquals(IssueListSession.COMPLETE_LOAD, IssueListSession.loadNewSession(chkinid, 'b'));
		IssueRecord issue = IssueListSession.getIssueListRecord().getIssues().get(0);
		shell.getDisplay().asyncExec(new Runnable() {
			public void run() {
				for (Shell dialog : shell.getShells()) {
					if (!dialog.isDisposed() && dialog.isVisible()) {
						SerialFixture.find(dialog, Table.class, null).select(0);
						SerialFixture.press(dialog, "&Ok");
					}
				}
			}
		});
		assertEquals(0, new CheckinWorkflow(shell).checkin(issue, LmSession.getSystemDate(), -1, 1, true, ""));
		assertEquals("12", SerialFixture.value("SELECT T.ITEMCLASSID FROM LMINST.ITEM T JOIN LMINST.ISSUECOPY C ON C.ITEMID = T.ITEMID"
				+ " WHERE C.ISSUEID = ?", issue.getIssueid()));
	}

	/**
	 * The first issue of an order checked in with an item made for its copy, the Location dialog
	 * cancelled: the check-in fails and the holdings get no 863 for the issue.
	 */
	private static void aCheckinWhoseLocationIsCancelledLeavesTheHoldingsAsTheyWere(Shell shell) throws Exception {
		int bibid = SerialFixture.serial("Cancelled Monthly");
		int orderid = SerialFixture.key("INSERT INTO LMINST.\"ORDER\" (BIBID, STATUS) VALUES (?, 'f')", bibid);
		SerialFixture.key("INSERT INTO LMINST.ORDERLOC (ORDERID, RECEIVE_LOC) VALUES (?, 'MAI001')", orderid);
		int chkinid = SerialFixture.checkin(bibid, 'm', 12, null, 1, true);
		SerialFixture.predict(chkinid, 1, 1, orderid, 2024, 1, 1, "1", "1");

		assertEquals(IssueListSession.COMPLETE_LOAD, IssueListSession.loadNewSession(chkinid, 'b'));
		final Display display = shell.getDisplay();
		display.asyncExec(new Runnable() {
			public void run() {
				SerialFixture.press(SerialFixture.shell(display, "Location Selector"), "Cancel");
			}
		});
		IssueRecord issue = IssueListSession.getIssueListRecord().getIssues().get(0);
		assertEquals(-1, new CheckinWorkflow(shell).checkin(issue, LmSession.getSystemDate(), orderid, 1, true, ""));
		assertEquals(null, SerialFixture.value("SELECT T.DATA FROM LMINST.HOLDTAG T JOIN LMINST.CHECKIN C ON C.HOLDID = T.HOLDID"
				+ " WHERE C.CHKINID = ? AND T.TAG = '863'", chkinid));
	}
}
