package com.lm.tools.configuration;

import static org.junit.Assert.assertEquals;

import com.lm.LmTestEnvironment;
import com.lm.common.config.Config;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.Test;

/**
 * The settings editor (job 88): the local settings page and one page per LMCONFIG group, which
 * lists the group's rows as the program reads them.
 */
public class ConfigurationTest {

	@Test(timeout = 120000)
	public void pagesListTheSettingsOfEachGroup() throws Exception {
		LmTestEnvironment.startDatabase();
		final Display display = Display.getDefault();
		final int[] rows = new int[] { -1 };
		final String[] pages = new String[1];
		final String[] acquisitionColumn = new String[1];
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
							list.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
						}
					}
					for (Control control : shell.getChildren()) {
						if (control instanceof CTabFolder) {
							CTabFolder folder = (CTabFolder) control;
							rows[0] = findTable(folder.getItem(1).getControl()).getItemCount();
							// the acquisition page shows its tables' columns, rows or not
							acquisitionColumn[0] = findTable(folder.getItem(6).getControl()).getColumn(0).getText();
						}
					}
					shell.dispose();
					return;
				}
			}
		});
		// the program's start: settings, start-up loading, then the window until it closes
		Configuration.main(new String[0]);

		assertEquals("General,Management,Records,Catalogue,Circulation,Other,Acquisition", pages[0]);
		try (Connection c = DriverManager.getConnection(LmTestEnvironment.url, "lm", "lm");
				ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM LMINST.LMCONFIG WHERE CONFIGID BETWEEN 0 AND 99")) {
			rs.next();
			assertEquals(rs.getInt(1), rows[0]);
		}
		assertEquals("POID", acquisitionColumn[0]);
		assertEquals("LMINST", Config.getSchema());
	}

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
