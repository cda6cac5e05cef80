/*
 * Builds a temporary MARC file of two holdings records, each linked through 999 $a to a
 * bibliographic record made for the test. It imports the file through the ImportHoldings window
 * and checks the holdings and history rows in the database. It then exports through ExportApp and
 * reads the exported file back. The window's path and shell are private fields, so reflection sets
 * the path and reads the shell instead of using the native file dialog. Each click that shows a
 * message runs while a background answering thread is alive, and that thread is interrupted once
 * the click returns.
 */
package com.lm.catalogue.import_export.holdings;

import static com.lm.LmTestEnvironment.count;
import static com.lm.common.recordmanager.RecordFixture.answerTheMessage;
import static org.junit.Assert.assertEquals;

import com.lm.LmTestEnvironment;
import com.lm.common.config.Config;
import com.lm.tools.Screens;
import com.lm.tools.ToolRecords;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;
import org.marc4j.MarcStreamReader;
import org.marc4j.MarcStreamWriter;
import org.marc4j.marc.DataField;
import org.marc4j.marc.MarcFactory;
import org.marc4j.marc.Record;

/**
 * ImportHoldings and ExportApp: holdings records read from an ISO 2709 file are saved
 * under the bibliographic record their 999 $a names; the export writes every holdings record with
 * its bibid in 999 $a.
 */
public class HoldingsTest {

	@Test
	public void importedHoldingsAreSavedAndExportedWithTheirBibid() throws Exception {
		LmTestEnvironment.start();
		// The returned bib id serves twice: as the 999 $a text written into each holdings record,
		// and as the BIBID filter of the count queries further down.
		int bib = ToolRecords.bib("Serial title", "9780000000110", "QA5 .F1");
		File in = File.createTempFile("holdings", ".mrc");
		MarcFactory f = MarcFactory.newInstance();
		try (FileOutputStream out = new FileOutputStream(in)) {
			MarcStreamWriter writer = new MarcStreamWriter(out, "UTF-8");
			// The two records differ only in 866 $a, so the export can be checked for both values
			// and their order.
			for (String volumes : new String[] { "v.1-v.5", "v.6-v.9" }) {
				Record r = f.newRecord("00000nx  a2200000un 4500");
				r.addVariableField(f.newControlField("008", "2012011u    8   4001aa   0      0901128"));
				DataField held = f.newDataField("866", ' ', '0');
				held.addSubfield(f.newSubfield('a', volumes));
				r.addVariableField(held);
				DataField link = f.newDataField("999", ' ', ' ');
				// The bib id goes into 999 $a as decimal text, the form the import reads to find
				// the bibliographic record.
				link.addSubfield(f.newSubfield('a', String.valueOf(bib)));
				r.addVariableField(link);
				writer.write(r);
			}
			// Closing the writer inside the try block completes the file before ImportHoldings
			// opens it.
			writer.close();
		}

		// ImportHoldings' start, then OK on the file its "..." dialog (native) gives
		Config.initial('a');
		Config.getPobject().getBlinker().run();
		ImportHoldings importing = new ImportHoldings();
		importing.createContents();
		// the path that dialog sets
		Field path = ImportHoldings.class.getDeclaredField("path");
		path.setAccessible(true);
		path.set(importing, in.getPath());
		// The thread is started before the click so that any message the import shows is answered
		// while the click is still running.
		Thread answer = answerTheMessage(Display.getDefault());
		Screens.click(Screens.button(windowShell(importing), "OK"));
		answer.interrupt();
		// One HOLDBASE row for each of the two records in the file.
		assertEquals(2, count("SELECT COUNT(*) FROM LMINST.HOLDBASE WHERE BIBID = " + bib));
		// Each imported holdings record is expected to have exactly one history row with action
		// 'i'.
		assertEquals(2, count("SELECT COUNT(*) FROM LMINST.HOLDUPDATEHIST H JOIN LMINST.HOLDBASE B ON B.HOLDID = H.HOLDID WHERE B.BIBID = " + bib + " AND H.ACTION = 'i'"));

		// MainExportSerial's window: a file path, Export
		File exported = File.createTempFile("serials", ".mrc");
		ExportApp exporting = new ExportApp();
		exporting.createContents();
		// The first Text of the export shell is taken to be the output path field.
		Screens.all(exporting.shell, Text.class).get(0).setText(exported.getPath());
		answer = answerTheMessage(Display.getDefault());
		Screens.click(Screens.button(exporting.shell, "Export"));
		answer.interrupt();
		List<String> volumes = new ArrayList<String>();
		try (FileInputStream read = new FileInputStream(exported)) {
			MarcStreamReader reader = new MarcStreamReader(read, "UTF-8");
			while (reader.hasNext()) {
				Record r = reader.next();
				volumes.add(((DataField) r.getVariableField("866")).getSubfield('a').getData());
				// A record can carry several 999 fields; the assertion reads only the last one for
				// the bibid.
				DataField last = (DataField) r.getVariableFields("999").get(r.getVariableFields("999").size() - 1);
				assertEquals(String.valueOf(bib), last.getSubfield('a').getData());
			}
		}
		// Export order must match the order the records were written in the input file.
		assertEquals(List.of("v.1-v.5", "v.6-v.9"), volumes);
	}

	/**
	 * Reads the private shell of the import window; a reflection failure becomes an
	 * AssertionError, so the test fails without declaring checked exceptions.
	 */
	private static org.eclipse.swt.widgets.Shell windowShell(ImportHoldings window) {
		try {
			Field shell = ImportHoldings.class.getDeclaredField("shell");
			shell.setAccessible(true);
			return (org.eclipse.swt.widgets.Shell) shell.get(window);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
