/*
 * Runs the Z39.50 import end to end against a local server started on a free port over a
 * two-record MARC file, with the localhost row of Z39CONNECTION pointed at that port before the
 * GUI starts. The dialog steps are queued with asyncExec before ImportFromZWorkflow.doit, so they
 * run once its search dialog processes events. They open the search parameters, tick the first
 * target, type a title word and search; pick then polls with timerExec until results are listed,
 * ticks the first and imports it. Only the first record may then be in BIBBASE.
 */
package com.lm.catalogue.import_export;

import static org.junit.Assert.assertEquals;

import com.lm.LmTestEnvironment;
import com.lm.catalogue.import_export.common.ImportExportObject;
import com.lm.catalogue.import_export.common.ImportFromZWorkflow;
import com.lm.tools.Screens;

import java.io.File;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * Import from Z39.50: the cataloguer searches the Z39.50 target of Z39CONNECTION (the
 * stand-in target of stubs, serving a MARC file) and imports the record picked.
 */
public class Z3950ImportTest {

	/**
	 * The first button whose text matches exactly, or null when none does, so shellWith can test
	 * for a dialog.
	 */
	private static Button button(Control in, String text) {
		List<Control> found = new ArrayList<Control>();
		found.addAll(Screens.all(in, Button.class));
		for (Control c : found) {
			if (text.equals(((Button) c).getText())) {
				return (Button) c;
			}
		}
		return null;
	}

	/**
	 * Finds a dialog by a button it holds rather than by its title; the first undisposed shell
	 * with such a button wins.
	 */
	private static Shell shellWith(Display display, String buttonText) {
		for (Shell shell : display.getShells()) {
			if (!shell.isDisposed() && button(shell, buttonText) != null) {
				return shell;
			}
		}
		return null;
	}

	@Test(timeout = 180000)
	public void aRecordFoundByZ3950IsImported() throws Exception {
		File marc = CatalogueFixture.marcFile(CatalogueFixture.book("Remote records", "Far, A", "2013"),
				CatalogueFixture.book("Nearby shelves", "Near, B", "2012"));
		final int port;
		// Binding port 0 lets the system pick a free port, which the server thread then takes.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Thread target = new Thread(() -> {
			try {
				standin.z3950.Server.main(new String[] { String.valueOf(port), marc.getPath() });
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		target.setDaemon(true);
		target.start();
		// The database is started first so the port can be written before startGui starts the
		// program.
		LmTestEnvironment.startDatabase();
		try (Connection c = DriverManager.getConnection(LmTestEnvironment.url, "lm", "lm")) {
			c.createStatement().executeUpdate("UPDATE LMINST.Z39CONNECTION SET PORT = '" + port + "' WHERE IP = 'localhost'");
		}
		CatalogueFixture.startGui();

		final Display display = Display.getDefault();
		// the search dialog: search parameters (the target and a title word), search, tick, import
		display.asyncExec(new Runnable() {
			public void run() {
				Shell search = shellWith(display, "Z39.50 search parameters...");
				// Queued before the parameters button is pressed, so it runs inside the parameters
				// dialog's own loop.
				display.asyncExec(new Runnable() {
					public void run() {
						Shell parameters = shellWith(display, "&OK");
						List<Control> tables = new ArrayList<Control>();
						tables.addAll(Screens.all(parameters, Table.class));
						((Table) tables.get(0)).getItem(0).setChecked(true);
						List<Control> texts = new ArrayList<Control>();
						texts.addAll(Screens.all(parameters, Text.class));
						((Text) texts.get(0)).setText("remote");
						button(parameters, "&OK").notifyListeners(SWT.Selection, null);
					}
				});
				button(search, "Z39.50 search parameters...").notifyListeners(SWT.Selection, null);
				button(search, "&Search").notifyListeners(SWT.Selection, null);
				// Up to 50 tries 200 ms apart, about ten seconds, for results to arrive.
				pick(display, search, 50);
			}
		});
		ImportExportObject object = CatalogueFixture.importObject(marc);
		object.setFlagRetrieveFromZ(true);
		// doit needs a parent shell: the active one, or a new shell when none is active.
		new ImportFromZWorkflow(display.getActiveShell() == null ? new Shell(display) : display.getActiveShell(), object).doit();

		try (ResultSet rs = CatalogueFixture.db().createStatement().executeQuery(
				"SELECT COUNT(*) FROM LMINST.BIBBASE WHERE TITLE LIKE 'Remote records%'")) {
			rs.next();
			assertEquals(1, rs.getInt(1));
		}
		try (ResultSet rs = CatalogueFixture.db().createStatement().executeQuery(
				"SELECT COUNT(*) FROM LMINST.BIBBASE WHERE TITLE LIKE 'Nearby shelves%'")) {
			rs.next();
			// The file's second record, "Nearby shelves", must not have been imported.
			assertEquals(0, rs.getInt(1));
		}
	}

	/** Once the records found are listed, ticks the first and imports it. */
	private static void pick(final Display display, final Shell search, final int tries) {
		List<Control> tables = new ArrayList<Control>();
		tables.addAll(Screens.all(search, Table.class));
		Table found = (Table) tables.get(tables.size() - 1);
		// With no rows yet it reschedules itself 200 ms later with one try fewer; once tries reach
		// 0 it goes on, and getItem(0) fails on an empty table.
		if (found.getItemCount() == 0 && tries > 0) {
			display.timerExec(200, () -> pick(display, search, tries - 1));
			return;
		}
		found.getItem(0).setChecked(true);
		button(search, "&Import").notifyListeners(SWT.Selection, null);
	}
}
