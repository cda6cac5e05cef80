package com.lm.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lm.circulation.admin.MainCircSettingDialog;
import com.lm.common.recordmanager.RecordFixture;
import com.lm.management.admin.adminsettings.task.suggestion.SuggestionDialog;
import com.lm.management.admin.purge.expiredpatron.ui.PurgeExpiredPatronTab;
import com.lm.management.monitor.LockMonitorComposite;
import com.lm.management.monitor.LockMonitorController;
import com.lm.management.monitor.LockMonitorRecord;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 14, 23, 29 and 32 through their screens: the lock monitor, the expired-patron purge list,
 * the main circulation columns and the OPAC suggestions.
 */
public class AdminScreensTest {

	private static Display display;

	@BeforeClass
	public static void setUp() throws Exception {
		RecordFixture.startGui();
		display = Display.getDefault();
	}

	private static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control control : parent.getChildren()) {
			if (type.isInstance(control)) {
				found.add(type.cast(control));
			}
			if (control instanceof Composite) {
				found.addAll(find((Composite) control, type));
			}
		}
		return found;
	}

	private static void click(Composite parent, String text) {
		for (Button button : find(parent, Button.class)) {
			if (text.equals(button.getText())) {
				button.notifyListeners(SWT.Selection, null);
				settle();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	private static void settle() {
		while (display.readAndDispatch()) {
			// let the tables ask for their rows
		}
	}

	private static Shell shell() {
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setSize(1000, 600);
		return shell;
	}

	/** Runs check on the dialog titled title once it is open, then closes it. */
	private static void whenOpen(final String title, final Runnable check) {
		display.asyncExec(new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (title.equals(shell.getText()) && shell.isVisible()) {
						settle();
						try {
							check.run();
						} finally {
							shell.close();
						}
						return;
					}
				}
				display.asyncExec(this);
			}
		});
	}

	@Test
	public void lockMonitorListsAndReleasesRecordLocks() throws Exception {
		int id = ManagementFixture.next();
		ManagementFixture.update("INSERT INTO LMINST.RECLOCK (STAFF, LOGIN, IP, REC_TYPE, ID, LOCK_STATE)"
				+ " VALUES (1, CURRENT_TIMESTAMP, 'elsewhere', 'b', ?, 'l')", id);
		Shell shell = shell();
		ArrayList<LockMonitorRecord> input = new ArrayList<LockMonitorRecord>();
		LockMonitorComposite view = new LockMonitorComposite(shell, input);
		new LockMonitorController(view, input);
		shell.open();
		Combo type = find(view, Combo.class).get(0);
		type.select(type.indexOf("Record"));
		click(view, "&Refresh");

		Table table = view.getTable();
		int row = -1;
		for (int i = 0; i < table.getItemCount(); i++) {
			if (String.valueOf(id).equals(table.getItem(i).getText(2))) {
				row = i;
			}
		}
		assertTrue("lock listed", row >= 0);
		assertEquals("System Administrator", table.getItem(row).getText(1));
		table.getItem(row).setChecked(true);
		click(view, "Clear &Selected");
		assertEquals("0", ManagementFixture.value("SELECT COUNT(*) FROM LMINST.RECLOCK WHERE ID = ?", id));
		shell.dispose();
	}

	@Test
	public void expiredPatronsWithoutDepartmentAreListed() throws Exception {
		String name = "Expired" + ManagementFixture.next();
		ManagementFixture.update("INSERT INTO LMINST.PATRON (PTNCLASSID, BARCODE, FNAME, LNAME, HOME_BRANCH, EXP_DATE,"
				+ " CREATED, UPDATED) VALUES (1, ?, 'Old', ?, 'MAI', DATE '2020-01-31', CURRENT_TIMESTAMP,"
				+ " CURRENT_TIMESTAMP)", "B" + name, name);
		Shell shell = shell();
		PurgeExpiredPatronTab tab = new PurgeExpiredPatronTab(shell, SWT.NONE);
		shell.open();
		click(tab, "&Generate");

		Table table = find(tab, Table.class).get(0);
		boolean listed = false;
		for (int i = 0; i < table.getItemCount(); i++) {
			listed |= ("Old " + name).equals(table.getItem(i).getText(1).trim())
					&& "2020-01-31".equals(table.getItem(i).getText(6));
		}
		assertTrue(listed);
		shell.dispose();
	}

	@Test
	public void mainCirculationColumnsAreToggledAndSaved() throws Exception {
		final String before = ManagementFixture.value("SELECT \"VALUE\" FROM LMINST.LMCONFIG WHERE CONFIGID = 60");
		whenOpen("Circulation Tab Column Setting", new Runnable() {
			public void run() {
				Shell dialog = display.getActiveShell();
				for (Shell shell : display.getShells()) {
					if ("Circulation Tab Column Setting".equals(shell.getText())) {
						dialog = shell;
					}
				}
				// double-click the fifth column (Fine) of the check-out row
				Table table = find(dialog, Table.class).get(0);
				table.setSelection(1);
				Rectangle cell = table.getItem(1).getBounds(4);
				Event e = new Event();
				e.x = cell.x + 2;
				e.y = cell.y + 2;
				e.button = 1;
				table.notifyListeners(SWT.MouseDoubleClick, e);
				settle();
				click(dialog, "&Save");
			}
		});
		new MainCircSettingDialog(new Shell(display)).open();
		String after = ManagementFixture.value("SELECT \"VALUE\" FROM LMINST.LMCONFIG WHERE CONFIGID = 60");
		int old = Integer.parseInt(before.split(",")[0]);
		assertEquals(old ^ 4, Integer.parseInt(after.split(",")[0]));
		assertEquals(before.substring(before.indexOf(',')), after.substring(after.indexOf(',')));
	}

	@Test
	public void opacSuggestionsAreListed() throws Exception {
		final String text = "Open on Sundays " + ManagementFixture.next();
		ManagementFixture.update("INSERT INTO LMINST.SUGGESTION (SUGGESTION, SUBMIT_BY, SUBMIT_TIME)"
				+ " VALUES (?, 'Jane', CURRENT_TIMESTAMP)", text);
		final boolean[] listed = new boolean[1];
		whenOpen("Suggestion", new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if ("Suggestion".equals(shell.getText())) {
						Table table = find(shell, Table.class).get(0);
						for (int i = 0; i < table.getItemCount(); i++) {
							listed[0] |= text.equals(table.getItem(i).getText(3));
						}
					}
				}
			}
		});
		new SuggestionDialog(new Shell(display)).open();
		assertTrue(listed[0]);
	}
}
