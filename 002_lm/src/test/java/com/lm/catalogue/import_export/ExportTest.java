/*
 * Tests the export classes directly against two books imported once for the whole class, plus two
 * Import/Export screens. Most cases write to a temp file through BibExport or ItemExport and read
 * it back, either with marc4j or as UTF-8 text. The screen cases build their own shell and finish
 * through closeScreen, which restores the fixture's session for the cases that follow. The Z39.50
 * case starts a MARC server on a free port in a daemon thread and points the localhost row of
 * Z39CONNECTION at it before opening ExportView.
 */
package com.lm.catalogue.import_export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lm.ControlCenter;
import com.lm.LmTestEnvironment;
import com.lm.catalogue.import_export.common.ImportExportObject;
import com.lm.catalogue.import_export.library.BibExport;
import com.lm.catalogue.import_export.library.ItemExport;
import com.lm.catalogue.import_export.ui.ExportView;
import com.lm.catalogue.import_export.ui.ImportExportComposite;
import com.lm.common.config.LmSession;
import com.lm.common.recordmanager.RecordFixture;
import com.lm.common.validator.LMValidator;
import com.lm.tools.Screens;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;
import org.marc4j.MarcStreamReader;
import org.marc4j.marc.DataField;
import org.marc4j.marc.MarcFactory;
import org.marc4j.marc.Record;

/**
 * Export of bibliographic records as the export button runs it (BibExport): ISO 2709,
 * MARC lines and the non-MARC (CSV) form; the Import/Export screen's own choices.
 */
public class ExportTest {
	/**
	 * BIBIDs of "Export one" and "Export two" in file order, set once in start; records added by
	 * later cases are not in it, though "export whole" still writes them.
	 */
	private static List<Integer> books;

	@BeforeClass
	public static void start() throws Exception {
		CatalogueFixture.start();
		books = CatalogueFixture.importBooks(CatalogueFixture.book("Export one", "Exporter, A", "2019"),
				CatalogueFixture.book("Export two", "Exporter, B", "2020"));
	}

	/**
	 * The exporters take record ids as a Vector of strings; a fresh copy is built on each call.
	 */
	private static Vector<String> ids() {
		Vector<String> ids = new Vector<String>();
		for (Integer id : books) {
			ids.add(String.valueOf(id));
		}
		return ids;
	}

	@Test(timeout = 120000)
	public void selectedRecordsAreWrittenAsIso2709() throws Exception {
		File file = File.createTempFile("export", ".mrc");
		// The records come back in the order of the ids given, so the first read is "Export one".
		assertTrue(new BibExport().exportISO2709(file.getPath(), ids(), "UTF-8"));
		MarcStreamReader reader = new MarcStreamReader(new FileInputStream(file), "UTF-8");
		Record first = reader.next();
		assertEquals("Export one", ((DataField) first.getVariableField("245")).getSubfield('a').getData());
		Record second = reader.next();
		assertEquals("Export two", ((DataField) second.getVariableField("245")).getSubfield('a').getData());
		// No third record proves only the selected two were written.
		assertFalse(reader.hasNext());

		// "export whole" writes every bibliographic record
		File all = File.createTempFile("export", ".mrc");
		assertTrue(new BibExport().exportISO2709All(all.getPath(), "UTF-8"));
		int count = 0;
		// The loop advances with next() as its update step; at least two is expected because other
		// cases and earlier runs add records too.
		for (MarcStreamReader r = new MarcStreamReader(new FileInputStream(all), "UTF-8"); r.hasNext(); r.next()) {
			count++;
		}
		assertTrue(count >= 2);
	}

	@Test(timeout = 120000)
	public void marcLinesAndCsvCarryTheTagsAndTheBaseFields() throws Exception {
		File marc = File.createTempFile("export", ".txt");
		assertTrue(new BibExport().exportMarc(marc.getPath(), ids()));
		String lines = new String(Files.readAllBytes(marc.toPath()), StandardCharsets.UTF_8);
		// In MARC lines each field is quoted cell by cell, tag then its two indicators, e.g.
		// "245","1","0" for the title that CatalogueFixture.book writes with indicators 1 and 0.
		assertTrue(lines, lines.contains("\"245\",\"1\",\"0\""));
		// The BIBID line has two empty indicator cells before the id, e.g. "BIBID",,,"42" for
		// record 42.
		assertTrue(lines, lines.contains("\"BIBID\",,,\"" + books.get(1) + "\""));

		File csv = File.createTempFile("export", ".csv");
		assertTrue(new BibExport().exportNonMarcOne(csv.getPath(), ids()));
		List<String> rows = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
		assertTrue(String.join("\n", rows), String.join("\n", rows).contains("Export two"));
	}

	@Test(timeout = 120000)
	public void marcOneLineKeepsEveryValueUnderItsHeader() throws Exception {
		File one = File.createTempFile("export", ".csv");
		assertTrue(new BibExport().exportMarcOne(one.getPath(), ids()));
		List<String> rows = Files.readAllLines(one.toPath(), StandardCharsets.UTF_8);
		// The header row gives each column's quoted name and position; rows.get(2) is the second
		// book's row, the header being row 0.
		List<String> header = Arrays.asList(rows.get(0).split(","));
		String[] second = rows.get(2).split(",");
		// an imported record has no cataloguing date: an empty cell, and the title stays under TITLE
		assertEquals("\"\"", second[header.indexOf("\"CAT_DATE\"")]);
		// The title is compared with the stored TITLE from the database, not with the 245 text
		// that was imported.
		assertEquals("\"" + CatalogueFixture.title(books.get(1)) + "\"", second[header.indexOf("\"TITLE\"")]);
	}

	@Test(timeout = 120000)
	public void aRepeatedOneLineExportReplacesTheFile() throws Exception {
		File one = File.createTempFile("export", ".csv");
		assertTrue(new BibExport().exportMarcOne(one.getPath(), ids()));
		assertTrue(new BibExport().exportMarcOne(one.getPath(), ids()));
		// the header and one row a record, not the first export's rows as well
		assertEquals(3, Files.readAllLines(one.toPath(), StandardCharsets.UTF_8).size());
	}

	/** An item's note with quotes in it is written as CSV writes such a value: each quote doubled. */
	@Test(timeout = 120000)
	public void anItemNoteWithQuotesStaysOneCsvValue() throws Exception {
		// Adds an item to "Export one" and keeps its ITEMID for the update and the export.
		int item = RecordFixture.item(books.get(0), "EXPQ1");
		try (PreparedStatement ps = CatalogueFixture.db().prepareStatement("UPDATE LMINST.ITEM SET NOTE = ? WHERE ITEMID = ?")) {
			ps.setString(1, "Signed \"first\" copy");
			ps.setInt(2, item);
			ps.executeUpdate();
		}
		// The note is committed before ItemExport reads the item.
		CatalogueFixture.db().commit();
		File csv = File.createTempFile("items", ".csv");
		// The temp file is removed so the export creates it, and its first line is the item's row.
		csv.delete();
		assertTrue(new ItemExport().exportNonMarc(csv.getPath(), new Vector<String>(List.of(String.valueOf(item)))));
		String line = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8).get(0);
		// Example: Signed "first" copy is written as "Signed ""first"" copy", with a comma on each
		// side.
		assertTrue(line, line.contains(",\"Signed \"\"first\"\" copy\","));
	}

	@Test(timeout = 120000)
	public void anyMarc21TagIsExportedWithItsDescription() throws Exception {
		Record r = CatalogueFixture.book("Export three", "Exporter, C", "2021");
		DataField f740 = MarcFactory.newInstance().newDataField("740", '0', ' ');
		f740.addSubfield(MarcFactory.newInstance().newSubfield('a', "A related title"));
		r.addVariableField(f740);
		Vector<String> ids = new Vector<String>();
		// The book with its 740 field is imported alone, and its id is the only one exported.
		ids.add(String.valueOf(CatalogueFixture.importBooks(r).get(0)));
		File csv = File.createTempFile("export", ".csv");
		assertTrue(new BibExport().exportNonMarc(csv.getPath(), ids));
		String text = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8);
		// The non-MARC export writes each tag with its description, here the one for 740.
		assertTrue(text, text.contains("\"Added entry - uncontrolled related/analytical title\""));
		// an authority see-from tracing of a surname (400, indicator 1 '1') passes the validator
		assertTrue(LMValidator.isIndicator1Valid('1', "400", 'a'));
		// a standard subfield of a common tag (020 $q, qualifying information) passes its subfield check
		assertTrue(LMValidator.isSubfieldValid('q', "020", 'b'));
	}

	@Test(timeout = 120000)
	public void aReimportedRecordWithItsIdTagIsExportedAsCsv() throws Exception {
		// the ISO 2709 export writes the record id in 907 $a; the import keeps that tag
		File iso = File.createTempFile("export", ".mrc");
		// The first record of this export is "Export one", whose id is books.get(0).
		assertTrue(new BibExport().exportISO2709(iso.getPath(), ids(), "UTF-8"));
		Record exported = new MarcStreamReader(new FileInputStream(iso), "UTF-8").next();
		Vector<String> ids = new Vector<String>();
		// The reimported record gets a new BIBID but keeps the 907 written by the export.
		ids.add(String.valueOf(CatalogueFixture.importBooks(exported).get(0)));
		File csv = File.createTempFile("export", ".csv");
		assertTrue(new BibExport().exportNonMarc(csv.getPath(), ids));
		String text = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8);
		// The 907 cell carries blank indicators and "a:" followed by the first book's original id.
		assertTrue(text, text.contains("\"Local record number\",\" \",\" \",\"a:" + books.get(0) + "\""));
	}

	/**
	 * A window for the Import/Export screen, on the program's own start; closeScreen goes back to
	 * the daemon's settings the other cases run on. Screen cases run on the test thread (no
	 * timeout), the one thread of the display.
	 */
	private static Shell screen() throws Exception {
		// The case stops here when the program fails to start, instead of running screens on a
		// half-configured program.
		if (!ControlCenter.prepareConfiguration(0)) {
			throw new IllegalStateException("LM did not start");
		}
		LmSession.getAuthentication().signinStaff("admin", "admin", false);
		return new Shell(Display.getDefault());
	}

	private static void closeScreen(Shell shell) throws Exception {
		shell.dispose();
		// Restores the daemon's setup; start signs admin in again only when the current staff id
		// is not 1.
		CatalogueFixture.start();
	}

	@Test
	public void theRemovingTagDialogShowsAndKeepsTheTagsSavedBefore() throws Exception {
		final Shell shell = screen();
		try {
			ImportExportObject object = new ImportExportObject();
			ImportExportComposite view = new ImportExportComposite(shell, object);
			new ImportExportController(view, object);
			// Set after the controller is wired, so the dialog must read the value already saved
			// in the object.
			object.setRemoveTag("590,690");
			// the dialog of the tags: what it shows, then OK
			final List<String> shown = new ArrayList<String>();
			// Queued before the click so it runs inside the dialog's loop: it records the first
			// text field's value and presses OK.
			shell.getDisplay().asyncExec(() -> {
				for (Shell open : shell.getDisplay().getShells()) {
					if (open.getText().startsWith("Enter tags to be removed")) {
						shown.add(Screens.all(open, Text.class).get(0).getText());
						Screens.click(Screens.button(open, "OK"));
					}
				}
			});
			Screens.click(Screens.button(view, "Removing Tag"));
			// One entry also shows that exactly one dialog with that title was open.
			assertEquals(Arrays.asList("590,690"), shown);
			assertEquals("590,690", object.getRemoveTag());
		} finally {
			closeScreen(shell);
		}
	}

	@Test
	public void aZ3950SearchLeavesOnlyIso2709ToChoose() throws Exception {
		// the stand-in Z39.50 target of Z39CONNECTION, serving one record
		File marc = CatalogueFixture.marcFile(CatalogueFixture.book("Remote export", "Far, A", "2013"));
		final int port;
		// Binding port 0 lets the system choose a free port; closing the socket leaves that port
		// for the server thread.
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
		// A daemon thread, so the running server does not keep the JVM alive after the tests.
		target.setDaemon(true);
		target.start();
		// A separate connection as lm writes the chosen port, as text, into the row for localhost.
		try (Connection c = DriverManager.getConnection(LmTestEnvironment.url, "lm", "lm")) {
			c.createStatement().executeUpdate("UPDATE LMINST.Z39CONNECTION SET PORT = '" + port + "' WHERE IP = 'localhost'");
		}
		Shell shell = screen();
		try {
			ExportView view = new ExportView(shell);
			Button iso2709 = Screens.button(view, "ISO2709");
			Button marcOneLine = Screens.button(view, "Marc(1 line)");
			// the cataloguer picks MARC on one line, then searches the Z39.50 target for a title word
			iso2709.setSelection(false);
			marcOneLine.setSelection(true);
			// The selection is set first, then the click lets the view's listeners see MARC on one
			// line chosen.
			Screens.click(marcOneLine);
			// The first combo offering "Z3950" is taken as the search strategy; select() sends no
			// event by itself, so Modify is sent by hand.
			for (Combo strategy : Screens.all(view, Combo.class)) {
				if (strategy.indexOf("Z3950") >= 0) {
					strategy.select(strategy.indexOf("Z3950"));
					strategy.notifyListeners(SWT.Modify, new Event());
					break;
				}
			}
			final Display display = shell.getDisplay();
			// Any other open shell is taken to be the parameters dialog: the first target is
			// ticked, "remote" typed into the first text field, and OK pressed.
			display.asyncExec(() -> {
				for (Shell parameters : display.getShells()) {
					if (parameters != shell && !parameters.isDisposed()) {
						Screens.all(parameters, Table.class).get(0).getItem(0).setChecked(true);
						Screens.all(parameters, Text.class).get(0).setText("remote");
						Screens.click(Screens.button(parameters, "&OK"));
					}
				}
			});
			Screens.click(Screens.button(view, "Z39.50 search parameters..."));
			Screens.click(Screens.button(view, "&Search"));
			List<Table> tables = Screens.all(view, Table.class);
			// The last table in the view is the result list; waitFor pumps the display until a row
			// appears.
			Table found = tables.get(tables.size() - 1);
			Screens.waitFor(display, () -> found.getItemCount() > 0);

			// After a Z39.50 search only ISO2709 stays selected; both one-line formats are
			// disabled.
			assertTrue(iso2709.getSelection());
			assertFalse(marcOneLine.getSelection());
			assertFalse(marcOneLine.getEnabled());
			assertFalse(Screens.button(view, "Non-Marc(1 line)").getEnabled());
		} finally {
			closeScreen(shell);
		}
	}
}
