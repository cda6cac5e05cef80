package com.lm.common.recordmanager.iso2709;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lm.LmTestEnvironment;
import com.lm.tools.ToolRecords;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.marc4j.MarcStreamReader;
import org.marc4j.marc.DataField;
import org.marc4j.marc.Record;

/**
 * MarcExport: the first run takes the database from its arguments and keeps it in
 * config.cfg; each run exports the bibliographic records changed since the one before, with the
 * record's base data in 991.
 */
public class MarcExportTest {

	@Test
	public void eachRunExportsTheRecordsChangedSinceTheLastOne() throws Exception {
		LmTestEnvironment.start();
		File marc = new File("marc");
		File[] earlier = marc.listFiles();
		for (int i = 0; earlier != null && i < earlier.length; i++) {
			earlier[i].delete();
		}
		new File("config.cfg").delete();
		int first = ToolRecords.bib("Exported first", "9780000000035", "QA1 .B2");
		Thread.sleep(1100);

		new MarcExport(new String[] { LmTestEnvironment.url, "lm", "lm", "LMINST" });
		File[] runs = marc.listFiles();
		assertEquals(1, runs.length);
		List<Record> exported = read(runs[0]);
		assertEquals(1, exported.size());
		assertEquals(String.valueOf(first), exported.get(0).getControlNumber().replaceFirst("^0+", ""));
		DataField base = (DataField) exported.get(0).getVariableField("991");
		assertEquals("MAI", base.getSubfield('e').getData());
		assertEquals("Exported first", ((DataField) exported.get(0).getVariableField("245")).getSubfield('a').getData());

		Thread.sleep(1100);
		int second = ToolRecords.bib("Exported second", "9780000000042", "QA1 .B3");
		Thread.sleep(1100);
		// no arguments: the database and the time of the last run come from config.cfg
		new MarcExport(new String[0]);
		File latest = null;
		for (File f : marc.listFiles()) {
			if (!f.equals(runs[0])) {
				latest = f;
			}
		}
		assertTrue(latest.getName().startsWith("bu"));
		exported = read(latest);
		assertEquals(1, exported.size());
		assertEquals(String.valueOf(second), exported.get(0).getControlNumber().replaceFirst("^0+", ""));
	}

	@Test
	public void aRunThatCouldNotWriteItsRecordsLeavesTheirExportToTheNextRun() throws Exception {
		LmTestEnvironment.start();
		File marc = new File("marc");
		File[] earlier = marc.listFiles();
		for (int i = 0; earlier != null && i < earlier.length; i++) {
			earlier[i].delete();
		}
		String since = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		Thread.sleep(1100);
		int bib = ToolRecords.bib("Written later", "9780000000189", "QA1 .B4");
		Thread.sleep(1100);

		try {
			// the folder of the exported files can't be written: a file has its name
			marc.delete();
			marc.createNewFile();
			try {
				new MarcExport(new String[] { LmTestEnvironment.url, "lm", "lm", "LMINST", since });
			} finally {
				marc.delete();
			}
			assertEquals(since.replaceAll("[- :]", ""), Files.readAllLines(new File("config.cfg").toPath()).get(4));

			new MarcExport(new String[0]);
			File[] runs = marc.listFiles();
			assertEquals(1, runs.length);
			List<Record> exported = read(runs[0]);
			assertEquals(1, exported.size());
			assertEquals(String.valueOf(bib), exported.get(0).getControlNumber().replaceFirst("^0+", ""));
		} finally {
			// gone, so the other case's first run exports only its own records
			try (Connection c = DriverManager.getConnection(LmTestEnvironment.url, "lm", "lm"); Statement st = c.createStatement()) {
				st.executeUpdate("DELETE FROM LMINST.BIBBASE WHERE BIBID = " + bib);
			}
		}
	}

	/** A config.cfg whose export mode is none of 1-3 exports nothing and keeps the time of the last run. */
	@Test
	public void anUnknownExportModeKeepsTheTimeOfTheLastRun() throws Exception {
		LmTestEnvironment.start();
		File config = new File("config.cfg");
		Files.write(config.toPath(), Arrays.asList(LmTestEnvironment.url, "lm", "lm", "LMINST", "20260101000000", "DEBUG", "4"));

		new MarcExport(new String[0]);
		assertEquals("20260101000000", Files.readAllLines(config.toPath()).get(4));
	}

	private static List<Record> read(File file) throws Exception {
		List<Record> records = new ArrayList<Record>();
		try (FileInputStream in = new FileInputStream(file)) {
			MarcStreamReader reader = new MarcStreamReader(in, "UTF-8");
			while (reader.hasNext()) {
				records.add(reader.next());
			}
		}
		return records;
	}
}
