package com.lm.catalogue.import_export;

import com.lm.LmTestEnvironment;
import com.lm.catalogue.import_export.common.ImportExportObject;
import com.lm.catalogue.import_export.common.ImportWorkflow;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.recordmanager.RecordFixture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.marc4j.MarcStreamWriter;
import org.marc4j.marc.DataField;
import org.marc4j.marc.MarcFactory;
import org.marc4j.marc.Record;

/**
 * Test data of the catalogue tests: a fresh database with admin signed in, and bibliographic
 * records brought in as a cataloguer does, through the ISO 2709 import of Import/Export.
 */
public final class CatalogueFixture {
	private static final MarcFactory MARC = MarcFactory.newInstance();

	private CatalogueFixture() {
	}

	public static void start() throws Exception {
		LmTestEnvironment.start();
		if (LmSession.getCurrentStaff() == null || LmSession.getCurrentStaff().getStaffId() != 1) {
			LmSession.getAuthentication().signinStaff("admin", "admin", false);
		}
	}

	/** The same for the tests of screens: RecordFixture.startGui, the program's own start-up. */
	public static void startGui() throws Exception {
		RecordFixture.startGui();
	}

	public static Connection db() {
		return DbConfig.getInstance().getConnection();
	}

	/** A book record with its title (245 $a), author (100 $a) and year (260 $c). */
	public static Record book(String title, String author, String year) {
		Record r = MARC.newRecord("00000nam a2200000 a 4500");
		r.addVariableField(MARC.newControlField("008", "240101s" + year + "    th            000 0 eng d"));
		DataField f100 = MARC.newDataField("100", '1', ' ');
		f100.addSubfield(MARC.newSubfield('a', author));
		r.addVariableField(f100);
		DataField f245 = MARC.newDataField("245", '1', '0');
		f245.addSubfield(MARC.newSubfield('a', title));
		r.addVariableField(f245);
		DataField f260 = MARC.newDataField("260", ' ', ' ');
		f260.addSubfield(MARC.newSubfield('a', "Bangkok :"));
		f260.addSubfield(MARC.newSubfield('b', "LM Press,"));
		f260.addSubfield(MARC.newSubfield('c', year + "."));
		r.addVariableField(f260);
		return r;
	}

	/** Writes the records to a new ISO 2709 file (UTF-8). */
	public static File marcFile(Record... records) throws IOException {
		File file = File.createTempFile("books", ".mrc");
		file.deleteOnExit();
		try (OutputStream out = new FileOutputStream(file)) {
			MarcStreamWriter writer = new MarcStreamWriter(out, "UTF-8");
			for (Record r : records) {
				writer.write(r);
			}
			writer.close();
		}
		return file;
	}

	/** The import of Import/Export as the import button runs it: main records of type b. */
	public static ImportExportObject importObject(File marc) {
		ImportExportObject object = new ImportExportObject();
		object.setImportType('2');
		object.setRecordType('b', ' ');
		object.setCharEncoding("UTF-8");
		object.setMarcFilePath(marc.getPath());
		object.setNonmarcFilePath("");
		return object;
	}

	/** Imports the books and returns their new BIBIDs, in file order. */
	public static List<Integer> importBooks(Record... books) throws Exception {
		List<Integer> before = bibIds();
		new ImportWorkflow(null, importObject(marcFile(books))).doit();
		List<Integer> ids = bibIds();
		ids.removeAll(before);
		return ids;
	}

	public static String title(int bibId) throws SQLException {
		try (PreparedStatement ps = db().prepareStatement("SELECT TITLE FROM LMINST.BIBBASE WHERE BIBID = ?")) {
			ps.setInt(1, bibId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/** Every BIBID, lowest first (records imported with their own id may be above the new ones). */
	private static List<Integer> bibIds() throws SQLException {
		List<Integer> ids = new ArrayList<Integer>();
		try (ResultSet rs = db().createStatement().executeQuery("SELECT BIBID FROM LMINST.BIBBASE ORDER BY BIBID")) {
			while (rs.next()) {
				ids.add(rs.getInt(1));
			}
		}
		return ids;
	}
}
