package com.lm.tools.marc;

import static org.junit.Assert.assertEquals;

import com.lm.LmTestEnvironment;
import com.lm.catalogue.import_export.CatalogueFixture;
import com.lm.common.config.Config;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.tools.Screens;
import com.lm.tools.ToolRecords;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.Test;
import org.marc4j.marc.DataField;
import org.marc4j.marc.MarcFactory;
import org.marc4j.marc.Record;

/**
 * MARCProcessing: the records of an ISO 2709 file are checked against the catalogue by
 * ISBN, LC call number and title; the result is saved to processed.csv.
 */
public class MARCProcessingTest {

	/**
	 * The records written to an ISO 2709 file, processed.csv deleted, then, in MARCProcessing
	 * started as its main starts it, the file loaded, processed and saved; returns the program,
	 * its shell still open.
	 */
	private static MARCProcessing processAndSave(Record... records) throws Exception {
		File file = CatalogueFixture.marcFile(records);
		new File("processed.csv").delete();

		// the program's start, as its main does it
		Config.initial('a');
		RecordOperator.initial();
		StringOperator.initial();
		MARCProcessing app = new MARCProcessing();
		app.createContents();
		Screens.all(app.shell, StyledText.class).get(0).setText(file.getPath());
		Screens.click(Screens.button(app.shell, "load"));
		// runs the check in its progress dialog until it ends
		Screens.click(Screens.button(app.shell, "process"));
		Screens.click(Screens.button(app.shell, "save"));
		return app;
	}

	@Test
	public void loadedRecordsAreCheckedForDuplicatesAndSaved() throws Exception {
		LmTestEnvironment.start();
		int bib = ToolRecords.bib("Duplicate checking", "9780000000073", "QA3 .D4");
		MARCProcessing app = processAndSave(record("9780000000073", "QA3 .D4", "Duplicate checking"),
				record("9780000000080", "QA9 .Z9", "Something new"));
		app.shell.dispose();

		List<String> rows = Files.readAllLines(new File("processed.csv").toPath(), StandardCharsets.UTF_8);
		assertEquals(2, rows.size());
		String id = "\"" + bib + "\"";
		assertEquals("\"-\",\"020: 9780000000073\"," + id + ",\"QA3 .D4\"," + id + ",\"Duplicate checking\"," + id, rows.get(0));
		assertEquals("\"-\",\"020: 9780000000080\",\"n\",\"QA9 .Z9\",\"n\",\"Something new\",\"n\"", rows.get(1));
	}

	@Test
	public void aSavedTitleWithACommaLoadsBackWhole() throws Exception {
		LmTestEnvironment.start();
		MARCProcessing app = processAndSave(record("9780000000141", "QA8 .P4", "Peace, love and books"));
		// with no file chosen, process loads processed.csv back
		Screens.all(app.shell, StyledText.class).get(0).setText("");
		Screens.click(Screens.button(app.shell, "process"));
		TableItem row = Screens.all(app.shell, Table.class).get(1).getItem(0);
		assertEquals("QA8 .P4", row.getText(4));
		assertEquals("Peace, love and books", row.getText(6));
		app.shell.dispose();
	}

	private static Record record(String isbn, String call, String title) {
		MarcFactory f = MarcFactory.newInstance();
		Record r = f.newRecord("00000nam a2200000 a 4500");
		r.addVariableField(f.newControlField("008", "200101s2020    th            000 0 eng d"));
		String[][] fields = { { "020", isbn }, { "050", call }, { "245", title } };
		for (String[] field : fields) {
			DataField d = f.newDataField(field[0], ' ', ' ');
			d.addSubfield(f.newSubfield('a', field[1]));
			r.addVariableField(d);
		}
		return r;
	}
}
