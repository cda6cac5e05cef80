/*
 * Opens the system summary dialog and compares its staff count with a direct count of the STAFF
 * table. An async task copies each CLabel text and closes the dialog, so open returns.
 */
package com.lm.common.misc.dialog.recorddisplay;

import static org.junit.Assert.assertTrue;

import com.lm.ControlCenter;
import com.lm.LmTestEnvironment;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * System information: the summary counts what the database holds.
 */
public class SystemSummaryDialogTest {

	@Test(timeout = 120000)
	public void summaryCountsTheStaff() throws Exception {
		LmTestEnvironment.startDatabase();
		// Must succeed before the dialog can read its figures.
		assertTrue(ControlCenter.prepareConfiguration(0));
		final Display display = Display.getDefault();
		final List<String> texts = new ArrayList<String>();
		// Runs inside the dialog's event loop. Disposing the shell ends open.
		display.asyncExec(new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.getText().contains("System Summary")) {
						for (Control control : shell.getChildren()) {
							if (control instanceof CLabel) {
								texts.add(((CLabel) control).getText());
							}
						}
						shell.dispose();
					}
				}
			}
		});
		new SystemSummaryDialog(new Shell(display)).open();
		int staff;
		// Counted after the dialog closes; the label must read "#Staff : n" for that same count.
		try (Connection c = DriverManager.getConnection(LmTestEnvironment.url, "lm", "lm");
				ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM LMINST.STAFF")) {
			rs.next();
			staff = rs.getInt(1);
		}
		assertTrue(texts.toString(), texts.contains("#Staff : " + staff));
	}
}
