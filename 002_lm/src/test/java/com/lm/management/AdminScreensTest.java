/*
 * Drives the admin screens on a real SWT display against the test database. Each test seeds rows
 * through ManagementFixture, builds or opens a screen, presses its buttons by label, and then
 * checks the screen's table rows or the stored rows. A modal dialog blocks inside open(), so
 * checks that must run while it shows are queued with whenOpen or asyncExec and run by that
 * dialog's own event loop. Message boxes are answered by a helper thread from RecordFixture. The
 * static display is set once in setUp, and settle drains pending events after every click so that
 * tables are filled before they are read.
 */
package com.lm.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lm.LmComponentContext;
import com.lm.LmTestEnvironment;
import com.lm.circulation.admin.MainCircSettingDialog;
import com.lm.common.recordmanager.RecordFixture;
import com.lm.common.dboperator.LoginHistoryOperator;
import com.lm.common.dboperator.bean.Staff;
import com.lm.management.loginhistory.LoginHistory;
import com.lm.management.admin.adminsettings.task.scattable.ScatTableFormDialog;
import com.lm.management.admin.adminsettings.task.scattable.ScatTableImpl;
import com.lm.management.admin.adminsettings.task.suggestion.SuggestionDialog;
import com.lm.management.admin.model.CircNoticeSet;
import com.lm.management.admin.noticeeditor.ui.NoticeMessageEditorDialog;
import com.lm.management.admin.patroncommn.ui.MainPatronCommnDialog;
import com.lm.management.admin.purge.expiredpatron.ui.PurgeExpiredPatronTab;
import com.lm.management.admin.purge.opacstat.ui.PurgeOpacSearchStatTab;
import com.lm.management.monitor.LockMonitorComposite;
import com.lm.management.monitor.LockMonitorController;
import com.lm.management.monitor.LockMonitorRecord;
import com.lm.management.validation.SystemValidation;
import com.lm.sip2.util.SIP2Monitoring;
import com.lm.tools.Screens;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Admin tasks through their screens: the lock monitor, the record validation
 * report, the expired-patron purge list, the main circulation columns, the call-number groups, the
 * OPAC suggestions and the SIP2 transaction monitor.
 */
public class AdminScreensTest {

	/**
	 * Shared by every test and set once in setUp; all widget calls below run on the thread that
	 * owns it, except the posts and syncExec calls made from helper threads.
	 */
	private static Display display;

	@BeforeClass
	public static void setUp() throws Exception {
		RecordFixture.startGui();
		display = Display.getDefault();
	}

	/**
	 * Looks for the first button, in the order Screens.all returns them, whose text equals the
	 * label exactly, mnemonic ampersand included (for example "&Refresh"). It fires a Selection
	 * event instead of a real mouse click and then drains the event queue. If no button matches,
	 * the test fails with AssertionError.
	 */
	private static void click(Composite parent, String text) {
		for (Button button : Screens.all(parent, Button.class)) {
			if (text.equals(button.getText())) {
				// A null event is allowed here; SWT creates a fresh one for the listeners.
				button.notifyListeners(SWT.Selection, null);
				settle();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/**
	 * readAndDispatch returns false once nothing is pending, so this never blocks. Events posted
	 * later, such as timers or work from other threads, are not waited for.
	 */
	private static void settle() {
		while (display.readAndDispatch()) {
			// let the tables ask for their rows
		}
	}

	/**
	 * A fresh top-level shell whose FillLayout lets the one composite built on it fill 1000 by 600
	 * pixels; the caller disposes it.
	 */
	private static Shell shell() {
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setSize(1000, 600);
		return shell;
	}

	/** Hands check the dialog titled title once it is open, then closes the dialog if check did not. */
	private static void whenOpen(final String title, final Consumer<Shell> check) {
		// The runnable runs in whatever event loop is active, which during a modal open() is the
		// dialog's own loop. Until a visible shell with the title exists, it re-queues itself on
		// every pass. There is no limit, so a title that never appears keeps it queued.
		display.asyncExec(new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					// Shells that are created but not yet opened are skipped, so the check never
					// sees a half-built dialog.
					if (title.equals(shell.getText()) && shell.isVisible()) {
						// Drained before the check so the dialog's tables have asked for their
						// rows.
						settle();
						try {
							check.accept(shell);
						} finally {
							if (!shell.isDisposed()) {
								shell.close();
							}
						}
						// Returning without re-queuing ends the polling.
						return;
					}
				}
				display.asyncExec(this);
			}
		});
	}

	@Test
	public void lockMonitorListsAndReleasesRecordLocks() throws Exception {
		// A fresh id, so that the row searched for below can only be this test's lock.
		int id = ManagementFixture.next();
		// A record lock of type 'b' held by staff 1 from another IP; the table is expected to show
		// staff 1 as "System Administrator".
		ManagementFixture.update("INSERT INTO LMINST.RECLOCK (STAFF, LOGIN, IP, REC_TYPE, ID, LOCK_STATE)"
				+ " VALUES (1, CURRENT_TIMESTAMP, 'elsewhere', 'b', ?, 'l')", id);
		Shell shell = shell();
		ArrayList<LockMonitorRecord> input = new ArrayList<LockMonitorRecord>();
		LockMonitorComposite view = new LockMonitorComposite(shell, input);
		// Constructed only for the listeners it attaches to the view; the test keeps no reference
		// to it.
		new LockMonitorController(view, input);
		shell.open();
		// The first combo selects the lock type; "Record" covers the row just inserted.
		Combo type = Screens.all(view, Combo.class).get(0);
		type.select(type.indexOf("Record"));
		click(view, "&Refresh");

		Table table = view.getTable();
		// Stays -1 unless column 2 of some row holds the id; when several rows match, the last one
		// is kept.
		int row = -1;
		for (int i = 0; i < table.getItemCount(); i++) {
			if (String.valueOf(id).equals(table.getItem(i).getText(2))) {
				row = i;
			}
		}
		assertTrue("lock listed", row >= 0);
		assertEquals("System Administrator", table.getItem(row).getText(1));
		// setChecked sends no event; only the checked state marks the row for Clear Selected.
		table.getItem(row).setChecked(true);
		click(view, "Clear &Selected");
		// The lock row itself is gone from the database, not just from the table.
		assertEquals("0", ManagementFixture.value("SELECT COUNT(*) FROM LMINST.RECLOCK WHERE ID = ?", id));
		shell.dispose();
	}

	/** A patron of class 1 at MAI, "Old" name, barcode "B" + name, whose card expired on 2020-01-31; returns its PTNID. */
	private static int expiredPatron(String name) throws Exception {
		return ManagementFixture.insert("INSERT INTO LMINST.PATRON (PTNCLASSID, BARCODE, FNAME, LNAME, HOME_BRANCH, EXP_DATE,"
				+ " CREATED, UPDATED) VALUES (1, ?, 'Old', ?, 'MAI', DATE '2020-01-31', CURRENT_TIMESTAMP,"
				+ " CURRENT_TIMESTAMP)", "B" + name, name);
	}

	@Test
	public void expiredPatronsWithoutDepartmentAreListed() throws Exception {
		// The unique name lets the check find this run's patron among rows that earlier runs left
		// behind.
		String name = "Expired" + ManagementFixture.next();
		expiredPatron(name);
		Shell shell = shell();
		PurgeExpiredPatronTab tab = new PurgeExpiredPatronTab(shell, SWT.NONE);
		shell.open();
		click(tab, "&Generate");

		// Column 1 holds first and last name, possibly padded, hence the trim; column 6 holds the
		// expiry date.
		Table table = Screens.all(tab, Table.class).get(0);
		boolean listed = false;
		for (int i = 0; i < table.getItemCount(); i++) {
			// |= keeps the flag true once any row has matched.
			listed |= ("Old " + name).equals(table.getItem(i).getText(1).trim())
					&& "2020-01-31".equals(table.getItem(i).getText(6));
		}
		assertTrue(listed);
		shell.dispose();
	}

	/** A list of the expired patrons with loans stays unpurgeable when the show type is switched without Generate. */
	@Test
	public void expiredPatronsWithLoansCannotBePurgedAfterTheShowTypeChanges() throws Exception {
		String name = "Borrower" + ManagementFixture.next();
		int ptn = expiredPatron(name);
		// An open loan on a new item, status 'o', turns this expired patron into one with a
		// problem.
		ManagementFixture.update("INSERT INTO LMINST.CIRCTRAN (ITEMID, PTNID, RULEID, DUE, STATUS) VALUES (?, ?, 1,"
				+ " CURRENT_TIMESTAMP, 'o')", ManagementFixture.item(1, "MAI001", "Still on loan"), ptn);
		Shell shell = shell();
		PurgeExpiredPatronTab tab = new PurgeExpiredPatronTab(shell, SWT.NONE);
		shell.open();
		// The second combo is the show type.
		Combo showType = Screens.all(tab, Combo.class).get(1);
		showType.select(2); // expired with problem
		click(tab, "&Generate");
		showType.select(1); // expired without problem, not generated again
		// Combo.select sends no Selection event, so the listener is fired by hand, as a user's
		// choice would fire it.
		showType.notifyListeners(SWT.Selection, new Event());

		Table table = Screens.all(tab, Table.class).get(0);
		for (int i = 0; i < table.getItemCount(); i++) {
			// Column 0 holds the patron id.
			if (String.valueOf(ptn).equals(table.getItem(i).getText(0))) {
				table.getItem(i).setChecked(true);
			}
		}
		// Lets the tab react to the new check, as a click on the row would.
		table.notifyListeners(SWT.Selection, new Event());
		assertFalse(Screens.button(tab, "&Purge Them!!!").isEnabled());
		shell.dispose();
	}

	/** The OPAC search statistics purge: a checked row takes no stored row of another search mode with it. */
	@Test
	public void purgedSearchStatisticKeepsTheRowsOfOtherModes() throws Exception {
		// The same search value is stored under modes 'b' and 'a'; only the listed 'b' row may be
		// purged.
		final String value = "Purged" + ManagementFixture.next();
		for (String mode : new String[] { "b", "a" }) {
			ManagementFixture.update("INSERT INTO LMINST.OPACSRCHSTAT (SEARCH_MODE, SEARCH_TYPE, SEARCH_INDEX, SEARCH_VALUE,"
					+ " RESULT_SIZE, \"TIMESTAMP\") VALUES (?, 'e', 't', ?, 1, TIMESTAMP '2024-01-02 03:04:05')", mode, value);
		}
		Shell shell = shell();
		PurgeOpacSearchStatTab tab = new PurgeOpacSearchStatTab(shell, SWT.NONE);
		shell.open();
		Screens.all(tab, Combo.class).get(0).select(1); // basic search only
		click(tab, "&Generate");

		Table table = Screens.all(tab, Table.class).get(0);
		for (int i = 0; i < table.getItemCount(); i++) {
			// Every row is set, not only the match, so that rows of earlier runs are left
			// unchecked.
			table.getItem(i).setChecked(value.equals(table.getItem(i).getText(3)));
		}
		table.notifyListeners(SWT.Selection, new Event());
		// Purge, Yes, then OK on "complete"
		Thread answer = RecordFixture.pressOnTheMessage(display, "Yes", "OK");
		click(tab, "&Purge Them!!!");
		// Stops the helper in case it is still waiting for a box.
		answer.interrupt();
		// column returns the matching values as a list, so "[a]" means exactly one row is left,
		// the one of mode 'a'.
		assertEquals("[a]", ManagementFixture.column("SELECT SEARCH_MODE FROM LMINST.OPACSRCHSTAT WHERE SEARCH_VALUE = ?",
				value).toString());
		shell.dispose();
	}

	@Test
	public void mainCirculationColumnsAreToggledAndSaved() throws Exception {
		// The first comma-separated field of setting 60 is an integer; the test expects the toggle
		// to flip bit 4 of it and to leave the rest unchanged.
		final String before = ManagementFixture.value("SELECT \"VALUE\" FROM LMINST.LMCONFIG WHERE CONFIGID = 60");
		whenOpen("Circulation Tab Column Setting", new Consumer<Shell>() {
			public void accept(Shell dialog) {
				// double-click the fifth column (Fine) of the check-out row
				Table table = Screens.all(dialog, Table.class).get(0);
				// Row 1 is the check-out row; row 0 is not touched.
				table.setSelection(1);
				// Column index 4 is the fifth column.
				Rectangle cell = table.getItem(1).getBounds(4);
				Event e = new Event();
				// The point lies 2 pixels inside the cell, so the table's hit test lands in that
				// cell and not on its border.
				e.x = cell.x + 2;
				e.y = cell.y + 2;
				e.button = 1;
				table.notifyListeners(SWT.MouseDoubleClick, e);
				settle();
				click(dialog, "&Save");
			}
		});
		// Blocks until the queued check saves, or until whenOpen closes the dialog.
		new MainCircSettingDialog(new Shell(display)).open();
		String after = ManagementFixture.value("SELECT \"VALUE\" FROM LMINST.LMCONFIG WHERE CONFIGID = 60");
		// Worked example: a first field of 13 must become 13 ^ 4 = 9, and 9 must become 13 again.
		// A value without a comma would make substring(-1) below throw.
		int old = Integer.parseInt(before.split(",")[0]);
		assertEquals(old ^ 4, Integer.parseInt(after.split(",")[0]));
		assertEquals(before.substring(before.indexOf(',')), after.substring(after.indexOf(',')));
	}

	@Test
	public void opacSuggestionsAreListed() throws Exception {
		// The suffix makes the text unique, so a leftover row cannot satisfy the check.
		final String text = "Open on Sundays " + ManagementFixture.next();
		ManagementFixture.update("INSERT INTO LMINST.SUGGESTION (SUGGESTION, SUBMIT_BY, SUBMIT_TIME)"
				+ " VALUES (?, 'Jane', CURRENT_TIMESTAMP)", text);
		// A one-element array, because the anonymous class can only capture effectively final
		// locals but still needs to report its result.
		final boolean[] listed = new boolean[1];
		whenOpen("Suggestion", new Consumer<Shell>() {
			public void accept(Shell shell) {
				Table table = Screens.all(shell, Table.class).get(0);
				for (int i = 0; i < table.getItemCount(); i++) {
					// Column 3 shows the suggestion text.
					listed[0] |= text.equals(table.getItem(i).getText(3));
				}
			}
		});
		new SuggestionDialog(new Shell(display)).open();
		assertTrue(listed[0]);
	}

	@Test
	public void callNumberGroupIsSavedWithItsSortForm() throws Exception {
		// Group id 20 is fixed; the assertions below read that id back.
		ScatTableImpl group = new ScatTableImpl();
		group.setcallGrpId(20);
		group.setcallFrom("");
		group.setcallTo("");
		group.setDescription("");
		whenOpen("Call Number range's Form", new Consumer<Shell>() {
			public void accept(Shell shell) {
				// The code, range end and description are the first three text fields, in that
				// order.
				List<Text> texts = Screens.all(shell, Text.class);
				texts.get(0).setText("QA76");
				texts.get(1).setText("QA76.9");
				texts.get(2).setText("Computer science");
				click(shell, "&Save");
			}
		});
		new ScatTableFormDialog(new Shell(display), SWT.NONE, group).open();
		// One query joins the three columns with '|', so a single comparison checks them all.
		assertEquals("Computer science|QA76|QA76.9", ManagementFixture.value("SELECT DESCRIPTION || '|' || CALL_FROM || '|'"
				+ " || CALL_TO FROM LMINST.CALLGROUP WHERE CALLGRPID = 20"));
		// The form must also store a sort form of the start call number, beside the text as typed.
		assertTrue(ManagementFixture.value("SELECT NCALL_FROM FROM LMINST.CALLGROUP WHERE CALLGRPID = 20").length() > 0);
	}

	@Test
	public void sip2MonitorListsTheLoansOfTheSip2Staff() throws Exception {
		// the SIP2 server records its loans under the staff member of LMCONFIG 47
		String staff = ManagementFixture.value("SELECT \"VALUE\" FROM LMINST.LMCONFIG WHERE CONFIGID = 47");
		int ptnId = ManagementFixture.patron(1, "Selfcheck", "e");
		int itemId = ManagementFixture.item(1, "MAI001", "Loaned at the kiosk");
		int circId = ManagementFixture.insert("INSERT INTO LMINST.CIRCTRAN (ITEMID, PTNID, RULEID, DUE, STATUS)"
				+ " VALUES (?, ?, 1, DATEADD('DAY', 14, CURRENT_TIMESTAMP), 'c')", itemId, ptnId);
		ManagementFixture.update("INSERT INTO LMINST.CIRCDETAIL (CIRCID, \"DATE\", CIRC_TYPE, STAFFID, BRANCHID)"
				+ " VALUES (?, CURRENT_TIMESTAMP, 'c', ?, 'MAI')", circId, Integer.parseInt(staff.trim()));
		final String id = String.valueOf(circId);
		final String[] row = new String[1];
		// Unlike whenOpen, this rereads the monitor's table every 100 ms until the loan shows or
		// 100 passes have counted, about ten seconds, and then closes the shell so open() returns.
		// Passes are only counted once the shell is visible.
		display.asyncExec(new Runnable() {
			int tries = 0;

			public void run() {
				for (Shell shell : display.getShells()) {
					if ("SIP2 Transaction Monitoring".equals(shell.getText()) && shell.isVisible()) {
						Table table = Screens.all(shell, Table.class).get(0);
						for (int i = 0; i < table.getItemCount(); i++) {
							if (id.equals(table.getItem(i).getText(0))) {
								// Column 4 shows the item's title followed by its id in brackets.
								row[0] = table.getItem(i).getText(4);
							}
						}
						if (row[0] != null || ++tries > 100) {
							shell.close();
							return;
						}
					}
				}
				display.timerExec(100, this);
			}
		});
		new SIP2Monitoring(new Shell(display)).open();
		// row[0] stays null when the loan never appeared, and then this fails.
		assertEquals("Loaned at the kiosk (" + itemId + ")", row[0]);
	}

	@Test
	public void deletedLoginHistoryLeavesTheListAndEveryConnection() throws Exception {
		Staff staff = Staff.createInstance();
		// Both calls return 1 on success; after them there is at least one signed-out session to
		// list and delete.
		assertEquals(1, LoginHistoryOperator.authenticate(staff, "admin", "admin", false));
		assertEquals(1, LoginHistoryOperator.signOut(staff, false));
		Shell shell = shell();
		CTabFolder view = new CTabFolder(shell, SWT.NONE);
		// The screen is built into a tab folder, with the context handed a new tab item, as the
		// main window's tabs would be.
		new LoginHistory(view, new LmComponentContext(new CTabItem(view, SWT.NONE)));
		shell.open();
		click(view, "&Search");
		Table list = Screens.all(view, Table.class).get(0);
		// The search must list at least the session just signed out before Delete can remove it.
		assertTrue(list.getItemCount() > 0);
		// Delete, Yes, then OK on "deleted"
		Thread answer = RecordFixture.pressOnTheMessage(display, "Yes", "OK");
		click(view, "&Delete");
		answer.interrupt();
		// the list is searched again: only the sessions never signed out are left
		assertEquals(LmTestEnvironment.count("SELECT COUNT(*) FROM LMINST.STAFFLOGIN"), list.getItemCount());
		// No signed-out session is left in the table, whichever connection made it.
		assertEquals(0, LmTestEnvironment.count("SELECT COUNT(*) FROM LMINST.STAFFLOGIN WHERE LOGOUT IS NOT NULL"));
		shell.dispose();
	}

	@Test
	public void validationReportIsSavedToTheChosenFile() throws Exception {
		// An item whose bibliographic record has no MARC fields, so the validation has findings to
		// report for it.
		int id = ManagementFixture.item(1, "MAI001", "No MARC fields");
		final String bibId = ManagementFixture.value("SELECT BIBID FROM LMINST.BIBITEM WHERE ITEMID = ?", id);
		// A unique name in the temp directory, so runs do not read each other's reports.
		final File report = new File(System.getProperty("java.io.tmpdir"), "validation" + ManagementFixture.next() + ".csv");
		Shell shell = shell();
		CTabFolder view = new CTabFolder(shell, SWT.NONE);
		new SystemValidation(view, new LmComponentContext(new CTabItem(view, SWT.NONE)));
		shell.open();
		Combo type = Screens.all(view, Combo.class).get(0);
		type.select(1); // bibliographic
		// Fired by hand, since select alone sends no Selection event.
		type.notifyListeners(SWT.Selection, new Event());
		Screens.all(view, Text.class).get(0).setText("");
		click(view, "&Start validation");
		// the path typed into the native save dialog once it shows, then Enter
		Thread typing = new Thread() {
			public void run() {
				final boolean[] shows = new boolean[1];
				// Polls every 500 ms, and asks through syncExec because widgets may only be
				// queried on the display's thread.
				while (!shows[0]) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						return;
					}
					display.syncExec(() -> shows[0] = !RecordFixture.nativeDialogs("GtkFileChooserDialog").isEmpty());
				}
				// visible comes before the dialog is mapped and takes the keyboard focus
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
				// Each character, then '\r', is posted as a KeyDown and KeyUp pair. display.post
				// injects them as native input to the focused window; the CR key code makes the
				// last pair press Enter.
				for (char c : (report.getPath() + "\r").toCharArray()) {
					for (int t : new int[] { SWT.KeyDown, SWT.KeyUp }) {
						Event key = new Event();
						key.type = t;
						key.character = c;
						key.keyCode = c == '\r' ? SWT.CR : 0;
						display.post(key);
					}
				}
			}
		};
		// Started before the click, because the click blocks while the native save dialog is
		// modal.
		typing.start();
		click(view, "Save &report");
		// Waits until the whole path and Enter are typed; the file is read only after this.
		typing.join();
		// The report file is removed when the JVM exits.
		report.deleteOnExit();
		// the record's row as the screen lists it: its id and its two findings
		assertTrue(Files.readAllLines(report.toPath()).contains("\"" + bibId.trim() + "\",\"2\""));
		shell.dispose();
	}

	/** Through the patron messages screen: a filter that matches nothing empties the list. */
	@Test
	public void patronMessagesFilterWithoutMatchesEmptiesTheList() throws Exception {
		// A patron with one question message received from them, so the unfiltered list has at
		// least one row.
		int ptn = ManagementFixture.patron(1, "Asker" + ManagementFixture.next(), "e");
		ManagementFixture.insert("INSERT INTO LMINST.PATRONCOMMN (PTNID, DATE_RECV, SUBJECT_RECV, MSG_RECV, MSG_TYPE,"
				+ " STATUS) VALUES (?, CURRENT_TIMESTAMP, 'Opening hours', 'Are you open on Sunday?', 'q', 'u')", ptn);
		final String nobody = "Nobody" + ManagementFixture.next();
		// -1 marks a count the check never set, so a dialog that never opened fails both
		// assertions.
		final int[] rows = { -1, -1 };
		whenOpen("Patron communications", new Consumer<Shell>() {
			public void accept(Shell shell) {
				Table table = Screens.all(shell, Table.class).get(0);
				rows[0] = table.getItemCount();
				Combo filter = Screens.all(shell, Combo.class).get(0);
				filter.select(filter.indexOf("Patron name"));
				filter.notifyListeners(SWT.Selection, new Event());
				Screens.all(shell, Text.class).get(0).setText(nobody);
				click(shell, "&Filter");
				rows[1] = table.getItemCount();
			}
		});
		Shell parent = new Shell(display);
		// open blocks until whenOpen closes the dialog.
		new MainPatronCommnDialog(parent).open(false);
		parent.dispose();
		assertTrue(rows[0] >= 1);
		assertEquals(0, rows[1]);
	}

	/** The Notice tab's Add through its dialog: a new notice message without a code is not accepted. */
	@Test
	public void aNoticeMessageWithoutACodeIsNotAdded() throws Exception {
		whenOpen("Notice message", new Consumer<Shell>() {
			public void accept(Shell shell) {
				List<Text> texts = Screens.all(shell, Text.class);
				// Field 0, the code, is left empty; only the second and third fields are filled.
				texts.get(1).setText("Reminder");
				texts.get(2).setText("Please come by.");
				click(shell, "OK");
			}
		});
		CircNoticeSet notices = new CircNoticeSet();
		notices.refreshFromDB();
		Shell parent = new Shell(display);
		Object result = new NoticeMessageEditorDialog(parent, SWT.NONE).open(notices);
		parent.dispose();
		// A null result means the dialog added no notice.
		assertNull(result);
	}
}
