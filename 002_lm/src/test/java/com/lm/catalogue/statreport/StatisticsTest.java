/*
 * Imports three books, plus a fourth that falls outside the search range, and writes saved queries
 * straight into CATSTAT. Each query's search is "b:RANGE:" followed by the ids of the first and
 * third book. Each query is opened in a ReportViewComp, where table() selects a report by name and
 * returns the visible result table. rows() flattens that table into text for the assertions. The
 * three checks run in order from one test method, because they all depend on the static books list
 * being assigned first.
 */
package com.lm.catalogue.statreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lm.catalogue.import_export.CatalogueFixture;
import com.lm.common.config.LmSession;
import com.lm.tools.Screens;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.Test;

/**
 * Catalogue statistics: a saved query is run in the report view (ReportViewComp, CATSTAT
 * procedures) over the records its search finds, and a report's chart opens.
 */
public class StatisticsTest {
	/**
	 * Assigned in the test before any query() call, since query() reads elements 0 and 2.
	 */
	private static List<Integer> books;

	/** A query as the query editor saves it; returns its id. */
	private static String query(String name, char queryType, char timeRes, char group, boolean dates) throws Exception {
		// With dates set, the period runs from January 1 of last year to December 31 of this year;
		// otherwise both bounds are null.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		try (PreparedStatement ps = CatalogueFixture.db().prepareStatement("INSERT INTO LMINST.CATSTAT (CSNAME, UPDATED, STAFFID,"
				+ " REC_TYPE, QUERY_TYPE, DATE_FIELD, TIME_RES, DATE_FROM, DATE_TO, SEARCH, GROUP_MODE) VALUES (?, CURRENT_TIMESTAMP,"
				+ " ?, 'b', ?, 'CREATED', ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS)) {
			ps.setString(1, name);
			ps.setInt(2, LmSession.getCurrentStaff().getStaffId());
			ps.setString(3, String.valueOf(queryType));
			ps.setString(4, String.valueOf(timeRes));
			ps.setString(5, dates ? (year - 1) + "-01-01" : null);
			ps.setString(6, dates ? year + "-12-31" : null);
			// For example, books 10, 11 and 12 give "b:RANGE:10:12", which covers the three books
			// but not the one imported after them.
			ps.setString(7, "b:RANGE:" + books.get(0) + ":" + books.get(2));
			ps.setString(8, String.valueOf(group));
			ps.executeUpdate();
			// The insert is committed before the generated id is returned, so the view or editor
			// that loads the id finds the row.
			try (ResultSet keys = ps.getGeneratedKeys()) {
				keys.next();
				CatalogueFixture.db().commit();
				return keys.getString(1);
			}
		}
	}

	/** The report view's table of a report, found by the report's place in the report list. */
	private static Table table(ReportViewComp view, String report) {
		List<Control> lists = new ArrayList<Control>();
		lists.addAll(Screens.all(view, org.eclipse.swt.widgets.List.class));
		// the second list names the reports (the first is the query's summary)
		org.eclipse.swt.widgets.List names = (org.eclipse.swt.widgets.List) lists.get(1);
		// SWT does not fire Selection on a programmatic setSelection, so the event is sent by hand
		// to make the view show that report.
		names.setSelection(names.indexOf(report));
		names.notifyListeners(SWT.Selection, null);
		List<Control> tables = new ArrayList<Control>();
		tables.addAll(Screens.all(view, Table.class));
		// Returns the first visible table, which is the one the selected report shows; null if
		// none is visible.
		for (Control t : tables) {
			if (t.getVisible()) {
				return (Table) t;
			}
		}
		return null;
	}

	private static String rows(Table table) {
		StringBuilder s = new StringBuilder();
		for (TableItem item : table.getItems()) {
			for (int i = 0; i < table.getColumnCount(); i++) {
				// Cells are joined by commas and each row ends with ";", so a row with cells a and
				// 3 becomes "a,3;".
				s.append(item.getText(i)).append(i + 1 < table.getColumnCount() ? "," : ";");
			}
		}
		return s.toString();
	}

	@Test(timeout = 180000)
	public void savedQueriesAreRunAndCharted() throws Exception {
		CatalogueFixture.startGui();
		books = CatalogueFixture.importBooks(CatalogueFixture.book("Stat one", "Counter, A", "1991"),
				CatalogueFixture.book("Stat two", "Counter, B", "1992"), CatalogueFixture.book("Stat three", "Counter, C", "1992"));
		// a record the queries' search (the three above) does not find, so it is not counted
		CatalogueFixture.importBooks(CatalogueFixture.book("Stat outside", "Counter, D", "1993"));
		fieldStatisticsCountTheRecordsAndChartThem();
		aPeriodicQueryCountsByStaffAndYear();
		aQueryOpenedAndSavedInTheEditorKeepsItsGroupMode();
	}

	private void fieldStatisticsCountTheRecordsAndChartThem() throws Exception {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		ReportViewComp view = new ReportViewComp(shell, SWT.NONE, query("Years", 'f', 'y', 'a', false));
		Table types = table(view, "MAT_TYPE");
		// The table text is the failure message, so a mismatch shows the actual rows.
		assertTrue(rows(types), rows(types).startsWith("a,"));
		// The last cell of the last row must be 3, the count of the three books in range.
		assertTrue(rows(types), rows(types).endsWith(",3;"));
		assertEquals("COPIES", types.getColumn(types.getColumnCount() - 1).getText());
		// records without a year count under "-", with their share
		Table years = table(view, "YEAR");
		// A single row: no year, count 3, share 100.00.
		assertEquals("-,3,100.00;", rows(years));

		// The shell count taken before the click lets the next check prove that exactly one new
		// shell, the chart, opened.
		int shells = display.getShells().length;
		// Selects MAT_TYPE again because YEAR was the last report selected, and the chart uses the
		// selected report.
		table(view, "MAT_TYPE");
		List<Control> buttons = new ArrayList<Control>();
		buttons.addAll(Screens.all(view, Button.class));
		for (Control b : buttons) {
			if ("View chart".equals(((Button) b).getText())) {
				b.notifyListeners(SWT.Selection, null);
			}
		}
		// The chart is taken to be the last shell the display lists.
		Shell chart = display.getShells()[display.getShells().length - 1];
		assertEquals(shells + 1, display.getShells().length);
		assertEquals("Chart for MAT_TYPE", chart.getText());
		List<Control> folders = new ArrayList<Control>();
		folders.addAll(Screens.all(chart, CTabFolder.class));
		assertEquals(1, ((CTabFolder) folders.get(0)).getItemCount());
		chart.dispose();
		shell.dispose();
	}

	private void aPeriodicQueryCountsByStaffAndYear() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		ReportViewComp view = new ReportViewComp(shell, SWT.NONE, query("By staff", 'p', 'y', 's', true));
		Table history = table(view, "HISTORY");
		String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		assertNotNull(history);
		// The history table must contain a row for staff admin in the current year with action i,
		// "Import record".
		assertTrue(rows(history), rows(history).contains("admin," + year + ",i,Import record,"));
		Table types = table(view, "MAT_TYPE");
		// Grouped by staff and year, each MAT_TYPE row begins with the staff name and the year.
		assertTrue(rows(types), rows(types).startsWith("admin," + year + ",a,"));
		shell.dispose();
	}

	private void aQueryOpenedAndSavedInTheEditorKeepsItsGroupMode() throws Exception {
		String id = query("Edited", 'p', 'y', 's', true);
		Shell shell = new Shell(Display.getDefault());
		new QueryEditorComp(shell, SWT.NONE, id);
		// Saving without edits must write back the group mode the query was loaded with.
		Screens.click(Screens.button(shell, "Save"));
		try (ResultSet rs = CatalogueFixture.db().createStatement().executeQuery(
				"SELECT GROUP_MODE FROM LMINST.CATSTAT WHERE CATSTATID = " + id)) {
			rs.next();
			assertEquals("s", rs.getString(1));
		}
	}
}
