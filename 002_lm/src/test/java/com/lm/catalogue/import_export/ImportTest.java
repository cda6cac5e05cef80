package com.lm.catalogue.import_export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lm.catalogue.import_export.common.ImportExportObject;
import com.lm.catalogue.import_export.common.ImportWorkflow;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.marc4j.marc.DataField;
import org.marc4j.marc.MarcFactory;
import org.marc4j.marc.Record;

/**
 * Import (job 44): an ISO 2709 file becomes catalogue records; a duplicate that carries the id of
 * its record replaces it; a file that is no MARC file brings nothing in.
 */
public class ImportTest {
	private static final MarcFactory MARC = MarcFactory.newInstance();

	@BeforeClass
	public static void start() throws Exception {
		CatalogueFixture.start();
	}

	@Test(timeout = 120000)
	public void iso2709FileBecomesBibliographicRecords() throws Exception {
		List<Integer> ids = CatalogueFixture.importBooks(
				CatalogueFixture.book("Import one", "Author, One", "2021"),
				CatalogueFixture.book("Import two", "Author, Two", "2022"));
		assertEquals(2, ids.size());
		assertTrue(CatalogueFixture.title(ids.get(0)).startsWith("Import one"));
		assertTrue(CatalogueFixture.title(ids.get(1)).startsWith("Import two"));
	}

	@Test(timeout = 120000)
	public void aDuplicateCarryingTheIdOfItsRecordReplacesIt() throws Exception {
		int id = CatalogueFixture.importBooks(CatalogueFixture.book("Duplicate title", "Twice, A", "2018")).get(0);

		Record again = CatalogueFixture.book("Duplicate title", "Twice, A", "2018");
		DataField f035 = MARC.newDataField("035", ' ', ' ');
		f035.addSubfield(MARC.newSubfield('a', "(LM)" + id));
		again.addVariableField(f035);
		DataField note = MARC.newDataField("500", ' ', ' ');
		note.addSubfield(MARC.newSubfield('a', "Second edition note."));
		again.addVariableField(note);
		ImportExportObject object = CatalogueFixture.importObject(CatalogueFixture.marcFile(again));
		object.setIdOption(35);
		object.setCheckIdDuplication(true);
		object.setReplaceOption(1);
		new ImportWorkflow(null, object).doit();

		assertEquals(1, count("SELECT COUNT(*) FROM LMINST.BIBBASE WHERE TITLE LIKE 'Duplicate title%' AND REC_STATE <> 'd'"));
		assertEquals(1, count("SELECT COUNT(*) FROM LMINST.BIBTAG WHERE BIBID = " + id + " AND TAG = '500'"));
	}

	@Test(timeout = 120000)
	public void aFileThatIsNoMarcFileImportsNothing() throws Exception {
		File file = File.createTempFile("notmarc", ".mrc");
		Files.write(file.toPath(), "These are not MARC records.".getBytes(StandardCharsets.UTF_8));
		int before = count("SELECT COUNT(*) FROM LMINST.BIBBASE");
		new ImportWorkflow(null, CatalogueFixture.importObject(file)).doit();
		assertEquals(before, count("SELECT COUNT(*) FROM LMINST.BIBBASE"));
	}

	private static int count(String sql) throws Exception {
		try (ResultSet rs = CatalogueFixture.db().createStatement().executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}
}
