/*
 * Places a ReportComp in a tab of a new shell and selects the first predefined report, firing
 * Selection by hand. It then queues a runnable that fills every Text of the "Set Parameter" dialog
 * with today's date and presses its OK. After that it presses Report and checks the column labels
 * and rows of the result table. The queued runnable only finds the dialog because it runs during
 * event dispatch while the Report click is still in progress.
 */
package com.lm.catalogue.report;

import static org.junit.Assert.assertEquals;

import com.lm.LmComponentContext;
import com.lm.catalogue.import_export.CatalogueFixture;
import com.lm.tools.Screens;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * Predefined SQL reports: the catalogue's report screen runs a report of REPORTQUERY
 * with the parameters asked for and lists its rows under the report's column labels.
 */
public class ReportTest {

	/**
	 * Collects every control of the given type under the parent. With a null text it returns the
	 * first one. With a text, only a Button whose label equals it is returned, so tables and
	 * combos must be looked up with null. Returns null when nothing matches.
	 */
	private static Control find(Control in, Class<? extends Control> type, String text) {
		List<Control> found = new ArrayList<Control>();
		found.addAll(Screens.all(in, type));
		for (Control c : found) {
			if (text == null || (c instanceof Button && text.equals(((Button) c).getText()))) {
				return c;
			}
		}
		return null;
	}

	@Test(timeout = 180000)
	public void aReportAsksItsDatesAndListsTheRecords() throws Exception {
		CatalogueFixture.startGui();
		List<Integer> books = CatalogueFixture.importBooks(CatalogueFixture.book("Report one", "Reporter, A", "2015"),
				CatalogueFixture.book("Report two", "Reporter, B", "2016"));

		final Display display = Display.getDefault();
		Shell shell = new Shell(display);
		CTabFolder folder = new CTabFolder(shell, SWT.NONE);
		ReportComp report = new ReportComp(folder, new LmComponentContext(new CTabItem(folder, SWT.NONE)), 'c');

		Combo reports = (Combo) find(report, Combo.class, null);
		assertEquals("Bibliographic records created in a period", reports.getItem(0));
		reports.select(0);
		reports.notifyListeners(SWT.Selection, null);

		// Both books are imported during this test, so a period whose start and end are both
		// today's yyyy-MM-dd date covers them.
		final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Posted before the Report click, so it runs once the parameter dialog is open and
		// dispatching events, not immediately.
		display.asyncExec(new Runnable() {
			public void run() {
				for (Shell dialog : display.getShells()) {
					if ("Set Parameter".equals(dialog.getText())) {
						List<Control> texts = new ArrayList<Control>();
						texts.addAll(Screens.all(dialog, Text.class));
						for (Control t : texts) {
							((Text) t).setText(today);
						}
						find(dialog, Button.class, "&OK").notifyListeners(SWT.Selection, null);
					}
				}
			}
		});
		find(report, Button.class, "Report").notifyListeners(SWT.Selection, null);

		Table table = (Table) find(report, Table.class, null);
		assertEquals("Title", table.getColumn(2).getText());
		// Exactly the two imported books are expected, in import order.
		assertEquals(2, table.getItemCount());
		// Column 1 holds the bib id, compared as text.
		assertEquals(String.valueOf(books.get(0)), table.getItem(0).getText(1));
		// Only the first 10 characters are compared, which is the length of "Report two", so
		// anything after the title in the cell is ignored.
		assertEquals("Report two", table.getItem(1).getText(2).substring(0, 10));
		shell.dispose();
	}
}
