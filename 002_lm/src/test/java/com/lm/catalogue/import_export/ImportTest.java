/*
 * Runs ImportWorkflow with no shell over temp files built from CatalogueFixture records, then
 * checks the outcome with SQL on the LMINST tables. Each case starts from importObject's defaults
 * and changes only what it tests: duplicate ids and replacement, items read from a MARC tag, or
 * import type '3' with a P file and a value mapping. The P file's text is built by line and
 * pFileHeader, which pad each value out to a fixed column. One case instead drives
 * FieldMappingComposite, and count runs a query that returns a single number.
 */
package com.lm.catalogue.import_export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lm.catalogue.import_export.common.ImportExportObject;
import com.lm.catalogue.import_export.common.ImportWorkflow;
import com.lm.catalogue.import_export.common.ValueMapping;
import com.lm.catalogue.import_export.ui.FieldMappingComposite;
import com.lm.tools.Screens;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.BeforeClass;
import org.junit.Test;
import org.marc4j.marc.DataField;
import org.marc4j.marc.MarcFactory;
import org.marc4j.marc.Record;

/**
 * Import: an ISO 2709 file becomes catalogue records; a duplicate that carries the id of
 * its record replaces it; a file that is no MARC file brings nothing in; the items of an INNOPAC P
 * file join the records of the MARC file imported with it; a record that cannot be saved is written
 * to a file of its own beside the imported one; blank subfields are dropped and the others
 * trimmed.
 */
public class ImportTest {
	private static final MarcFactory MARC = MarcFactory.newInstance();

	@BeforeClass
	public static void start() throws Exception {
		// Runs once for the class; records from earlier cases stay in the database, so each case
		// finds its own by a distinct title or by id.
		CatalogueFixture.start();
	}

	@Test(timeout = 120000)
	public void iso2709FileBecomesBibliographicRecords() throws Exception {
		List<Integer> ids = CatalogueFixture.importBooks(
				CatalogueFixture.book("Import one", "Author, One", "2021"),
				CatalogueFixture.book("Import two", "Author, Two", "2022"));
		assertEquals(2, ids.size());
		// Only the start of the stored TITLE is compared.
		assertTrue(CatalogueFixture.title(ids.get(0)).startsWith("Import one"));
		assertTrue(CatalogueFixture.title(ids.get(1)).startsWith("Import two"));
	}

	@Test(timeout = 120000)
	public void aDuplicateCarryingTheIdOfItsRecordReplacesIt() throws Exception {
		// The first import gives the id that the duplicate's 035 refers to.
		int id = CatalogueFixture.importBooks(CatalogueFixture.book("Duplicate title", "Twice, A", "2018")).get(0);

		Record again = CatalogueFixture.book("Duplicate title", "Twice, A", "2018");
		DataField f035 = MARC.newDataField("035", ' ', ' ');
		// The 035 $a is "(LM)" followed by the id, e.g. "(LM)57" for record 57.
		f035.addSubfield(MARC.newSubfield('a', "(LM)" + id));
		again.addVariableField(f035);
		DataField note = MARC.newDataField("500", ' ', ' ');
		note.addSubfield(MARC.newSubfield('a', "Second edition note."));
		again.addVariableField(note);
		ImportExportObject object = CatalogueFixture.importObject(CatalogueFixture.marcFile(again));
		// The id is read from tag 035, and the duplicate check with replace option 1 must
		// overwrite the existing record rather than add a second.
		object.setIdOption(35);
		object.setCheckIdDuplication(true);
		object.setReplaceOption(1);
		new ImportWorkflow(null, object).doit();

		// One live record (REC_STATE other than 'd') with this title, and the 500 note under the
		// original id, show that the record was replaced in place.
		assertEquals(1, count("SELECT COUNT(*) FROM LMINST.BIBBASE WHERE TITLE LIKE 'Duplicate title%' AND REC_STATE <> 'd'"));
		assertEquals(1, count("SELECT COUNT(*) FROM LMINST.BIBTAG WHERE BIBID = " + id + " AND TAG = '500'"));
	}

	@Test(timeout = 120000)
	public void aBlankSubfieldIsDroppedAndTheOneAfterItTrimmed() throws Exception {
		Record book = CatalogueFixture.book("Spaced book", "Spaced, A", "2016");
		DataField f300 = MARC.newDataField("300", ' ', ' ');
		f300.addSubfield(MARC.newSubfield('a', "xii, 200 p. :"));
		f300.addSubfield(MARC.newSubfield('b', " "));
		// $b holds only a space, and $c has a space on each side.
		f300.addSubfield(MARC.newSubfield('c', " 24 cm. "));
		book.addVariableField(f300);
		int id = CatalogueFixture.importBooks(book).get(0);

		try (ResultSet rs = CatalogueFixture.db().createStatement().executeQuery(
				"SELECT DATA FROM LMINST.BIBTAG WHERE BIBID = " + id + " AND TAG = '300'")) {
			assertTrue(rs.next());
			// The stored DATA joins the kept subfields with no codes: blank $b gone, $c trimmed to
			// "24 cm.".
			assertEquals("xii, 200 p. :24 cm.", rs.getString(1));
		}
	}

	@Test(timeout = 120000)
	public void aFileThatIsNoMarcFileImportsNothing() throws Exception {
		File file = File.createTempFile("notmarc", ".mrc");
		// Plain text with no MARC leader.
		Files.write(file.toPath(), "These are not MARC records.".getBytes(StandardCharsets.UTF_8));
		int before = count("SELECT COUNT(*) FROM LMINST.BIBBASE");
		new ImportWorkflow(null, CatalogueFixture.importObject(file)).doit();
		assertEquals(before, count("SELECT COUNT(*) FROM LMINST.BIBBASE"));
	}

	@Test(timeout = 120000)
	public void aRecordThatCannotBeSavedIsSetAsideInTheFolderOfTheFile() throws Exception {
		// items from tag 992: the default mapping reads the item's check-in date from $p
		Record book = CatalogueFixture.book("Set aside book", "Aside, A", "2017");
		// The default mapping reads the check-in date from $p, so this value makes the record fail
		// to save.
		DataField item = MARC.newDataField("992", ' ', ' ');
		item.addSubfield(MARC.newSubfield('p', "not a date"));
		book.addVariableField(item);
		// A folder of its own, so folder.list sees only this case's files.
		File folder = Files.createTempDirectory("import").toFile();
		File file = new File(folder, "aside.mrc");
		Files.copy(CatalogueFixture.marcFile(book).toPath(), file.toPath());
		ImportExportObject object = CatalogueFixture.importObject(file);
		object.setFlagMarcItemImport(true);
		object.setMarcItemTag("992");
		new ImportWorkflow(null, object).doit();

		assertEquals(0, count("SELECT COUNT(*) FROM LMINST.BIBBASE WHERE TITLE LIKE 'Set aside book%'"));
		// The set-aside file's name holds "incomplete_" before the imported file's name.
		String[] setAside = folder.list((dir, name) -> name.contains("incomplete_aside.mrc"));
		assertEquals(1, setAside.length);
	}

	/** A line of a P file: each text starts at the column given before it. */
	private static String line(Object... columnsAndTexts) {
		// Takes pairs of column and text: pads with spaces up to the column, then appends the
		// text; a column already passed adds no padding. Example: line(0, "BARCODE", 13,
		// "31000000001") puts six spaces after BARCODE so the number starts at column 13.
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < columnsAndTexts.length; i += 2) {
			while (b.length() < (Integer) columnsAndTexts[i]) {
				b.append(' ');
			}
			b.append(columnsAndTexts[i + 1]);
		}
		return b.append('\n').toString();
	}

	private static String pFileHeader(char type, int id) {
		// The record type and number start at column 1, e.g. 'b' and 1000001 give "b1000001".
		return line(1, type + String.valueOf(id), 23, "LAST UPDATED: 15-01-24", 46, "CREATED: 10-01-24", 64, "REVISIONS: 2");
	}

	@Test(timeout = 120000)
	public void itemsOfAPFileJoinTheRecordsOfItsMarcFile() throws Exception {
		// the MARC file carries the INNOPAC record number in 907 $a, the P file the same number
		Record book = CatalogueFixture.book("P file book", "Innopac, A", "2019");
		DataField f907 = MARC.newDataField("907", ' ', ' ');
		f907.addSubfield(MARC.newSubfield('a', ".b1000001x"));
		book.addVariableField(f907);
		// A line of underscores begins each record of the P file.
		String sep = "______________________________________________________________________________\n";
		String pFile = sep + pFileHeader('b', 1000001)
				+ line(0, "LANG:eng", 26, "LOCATION:main", 52, "BCODE3:-")
				+ line(0, "245  10 P file book")
				+ sep + pFileHeader('i', 2000001)
				+ line(0, "LOCATION:main", 26, "I TYPE:1", 52, "STATUS:-")
				+ line(0, "COPY #:1", 26, "PRICE:1,250.00")
				+ line(0, "BARCODE", 13, "31000000001")
				+ sep + pFileHeader('i', 2000002)
				+ line(0, "LOCATION:main", 26, "I TYPE:2", 52, "STATUS:-")
				+ line(0, "COPY #:2")
				+ line(0, "BARCODE", 13, "31000000002");
		File p = File.createTempFile("items", ".txt");
		p.deleteOnExit();
		// The P file is written as ISO-8859-1 bytes.
		Files.write(p.toPath(), pFile.getBytes(StandardCharsets.ISO_8859_1));

		ImportExportObject object = CatalogueFixture.importObject(CatalogueFixture.marcFile(book));
		// Import type '3' reads the P file beside the MARC file, with b and i records, matched by
		// the number in 907.
		object.setImportType('3');
		object.setRecordType('b', 'i');
		object.setIdOption(907);
		object.setNonmarcFilePath(p.getPath());
		// the cataloguer maps the INNOPAC location code to a location of this library
		object.getValueMapping().remove(new ValueMapping('i', "LOCID", new ArrayList<String>(), new ArrayList<String>()));
		object.getValueMapping().add(new ValueMapping('i', "LOCID", new ArrayList<String>(Arrays.asList("main")),
				new ArrayList<String>(Arrays.asList("MAI001"))));
		new ImportWorkflow(null, object).doit();

		// The record keeps BIBID 1000001, the number carried by both 907 $a and the P file's b
		// header.
		assertEquals(1, count("SELECT COUNT(*) FROM LMINST.BIBBASE WHERE BIBID = 1000001 AND TITLE LIKE 'P file book%'"));
		try (ResultSet rs = CatalogueFixture.db().createStatement().executeQuery(
				"SELECT BARCODE, LOCID, ITEMCLASSID, COPY_NUM, PRICE FROM LMINST.ITEM WHERE BIBID = 1000001 ORDER BY BARCODE")) {
			StringBuilder items = new StringBuilder();
			while (rs.next()) {
				// Prices are stripped of trailing zeros, so 1250.00 prints as 1250.
				items.append(rs.getString(1)).append(',').append(rs.getString(2)).append(',').append(rs.getInt(3)).append(',')
						.append(rs.getInt(4)).append(',').append(rs.getBigDecimal(5).stripTrailingZeros().toPlainString()).append(';');
			}
			// Ordered by barcode: copy 1 with item class 1 and price 1,250.00, then copy 2 with
			// class 2 and, lacking a price line, 0; both at MAI001.
			assertEquals("31000000001,MAI001,1,1,1250;31000000002,MAI001,2,2,0;", items.toString());
		}
	}

	@Test(timeout = 120000)
	public void anEncodingTypedIntoTheMappingPanelIsTheOneImportedWith() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		// marcFile with no records gives an empty file; the panel only needs a path.
		ImportExportObject object = CatalogueFixture.importObject(CatalogueFixture.marcFile());
		new FieldMappingComposite(shell, object);
		// Only the text of the first combo is set; the object must follow it with no other step.
		Screens.all(shell, Combo.class).get(0).setText("TIS-620");
		assertEquals("TIS-620", object.getCharEncoding());
		shell.dispose();
	}

	/**
	 * Returns the first column of the first row, so the query must yield a row.
	 */
	private static int count(String sql) throws Exception {
		try (ResultSet rs = CatalogueFixture.db().createStatement().executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}
}
