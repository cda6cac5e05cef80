/*
 * Drives the Configuration program through its real main. Before calling main, each test queues
 * work on the SWT display with asyncExec; that work runs once main is pumping events. It finds the
 * shell titled Configuration, reads or edits its controls, and then closes the window by disposing
 * it or pressing OK, so that main returns. Results come out through one-element arrays, because
 * the runnables cannot assign the test's local variables. After main returns, the test compares
 * what it saw with LMCONFIG, config.xml and Config.
 */
package com.lm.tools.configuration;

import static org.junit.Assert.assertEquals;

import com.lm.LmTestEnvironment;
import com.lm.common.config.Config;
import com.lm.common.config.LmConfig;
import com.lm.tools.Screens;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * The settings editor: the local settings page and one page per LMCONFIG group, which
 * lists the group's rows as the program reads them.
 */
public class ConfigurationTest {

	@Test
	public void pagesListTheSettingsOfEachGroup() throws Exception {
		LmTestEnvironment.startDatabase();
		final Display display = Display.getDefault();
		// Starts at -1 so that "never read" can be told apart from an empty table.
		final int[] rows = new int[] { -1 };
		final String[] pages = new String[1];
		final String[] acquisitionColumn = new String[1];
		// Runs on the display thread; if no Configuration shell exists when it runs, the loop
		// finds nothing and the runnable is not queued again.
		display.asyncExec(new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (!"Configuration".equals(shell.getText())) {
						continue;
					}
					for (Control control : shell.getChildren()) {
						if (control instanceof List) {
							List list = (List) control;
							pages[0] = String.join(",", list.getItems());
							// the Management page: LMCONFIG 0-99
							list.select(1);
							// select does not send a Selection event, so the listener is notified
							// by hand to switch to the Management page.
							list.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
						}
					}
					for (Control control : shell.getChildren()) {
						if (control instanceof CTabFolder) {
							CTabFolder folder = (CTabFolder) control;
							// Tab 1 corresponds to list entry 1 (Management); its row count is
							// compared after main with the LMCONFIG rows 0 to 99.
							rows[0] = findTable(folder.getItem(1).getControl()).getItemCount();
							// the acquisition page shows its tables' columns, rows or not
							acquisitionColumn[0] = findTable(folder.getItem(6).getControl()).getColumn(0).getText();
						}
					}
					// Closing the only window ends main, so the assertions below can run.
					shell.dispose();
					return;
				}
			}
		});
		// the program's start: settings, start-up loading, then the window until it closes
		Configuration.main(new String[0]);

		// The page names appear in list order, joined with commas.
		assertEquals("General,Management,Records,Catalogue,Circulation,Other,Acquisition", pages[0]);
		try (Connection c = DriverManager.getConnection(LmTestEnvironment.url, "lm", "lm");
				ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM LMINST.LMCONFIG WHERE CONFIGID BETWEEN 0 AND 99")) {
			rs.next();
			assertEquals(rs.getInt(1), rows[0]);
		}
		assertEquals("POID", acquisitionColumn[0]);
		// The schema comes from the settings main loaded at start.
		assertEquals("LMINST", Config.getSchema());
	}

	@Test
	public void okSavesTheGeneralAndTheCentralSettings() throws Exception {
		LmTestEnvironment.startDatabase();
		// A relative path, resolved against the working directory; pressing OK rewrites this file,
		// so its bytes are kept here and written back in finally.
		Path file = Paths.get("config/config.xml");
		byte[] shipped = Files.readAllBytes(file);
		try (Connection c = DriverManager.getConnection(LmTestEnvironment.url, "lm", "lm")) {
			// Adds a second location, so the General page has a location other than the current
			// one to pick.
			c.createStatement().executeUpdate("INSERT INTO LMINST.LOCATION VALUES ('MAI002', 'Reference', 'Reference')");
		}
		final Display display = Display.getDefault();
		final String[] shown = new String[1];
		display.asyncExec(() -> {
			for (Shell shell : display.getShells()) {
				if ("Configuration".equals(shell.getText())) {
					CTabFolder folder = Screens.all(shell, CTabFolder.class).get(0);
					// General: the database of config.xml; the client's location changed
					Control general = folder.getItem(0).getControl();
					shown[0] = Screens.all(general, Text.class).get(0).getText();
					// The second List on the General page is the one holding the location codes.
					List locations = Screens.all(general, List.class).get(1);
					locations.select(locations.indexOf("MAI002"));
					// Management: a value edited in the table, then Update
					Control management = folder.getItem(1).getControl();
					Table table = findTable(management);
					for (int i = 0; i < table.getItemCount(); i++) {
						// Column 0 holds the config id and column 3 its value; only the row for id
						// 48 is edited.
						if ("48".equals(table.getItem(i).getText(0))) {
							table.getItem(i).setText(3, "Branch library");
						}
					}
					// Update stores the Management table edits, and OK then saves the General page
					// and closes the window.
					Screens.click(Screens.button(management, "&Update"));
					Screens.click(Screens.button(shell, "OK"));
				}
			}
		});
		try {
			Configuration.main(new String[0]);
			assertEquals(LmTestEnvironment.url.substring("jdbc:db2://".length(), LmTestEnvironment.url.lastIndexOf('/')), shown[0]);
			// LmConfig reads the value back, so the table edit reached the central LMCONFIG
			// settings.
			assertEquals("Branch library", LmConfig.getValue(48));
			// the program's next start reads the saved location
			Config.initial('a');
			assertEquals("MAI002", Config.getLocation());
			// The saved database name is the test URL with ":currentSchema=LMINST;" appended.
			assertEquals(LmTestEnvironment.url + ":currentSchema=LMINST;", Config.getDbName());
		} finally {
			Files.write(file, shipped);
			// Reloads the restored file so that later tests see the shipped settings.
			Config.initial('a');
		}
	}

	/**
	 * Searches depth-first and returns the first Table under control, or null if there is none.
	 */
	private static Table findTable(Control control) {
		if (control instanceof Table) {
			return (Table) control;
		}
		if (control instanceof org.eclipse.swt.widgets.Composite) {
			for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
				Table table = findTable(child);
				if (table != null) {
					return table;
				}
			}
		}
		return null;
	}
}
