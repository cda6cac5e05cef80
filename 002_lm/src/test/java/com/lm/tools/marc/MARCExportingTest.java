/*
 * Drives MARCExporting end to end on two newly created records. The screen actions are queued with
 * asyncExec before app.open, so they run inside its event loop, and disposing the shell lets open
 * return. The test then reads back the written ISO 2709 page and its bibid list and compares them
 * with the created ids in order.
 */
package com.lm.tools.marc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lm.LmTestEnvironment;
import com.lm.common.config.Config;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.misc.view.swt.LMStyledText;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.tools.Screens;
import com.lm.tools.ToolRecords;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;
import org.marc4j.MarcStreamReader;

/**
 * MARCExporting: Refresh counts the bibliographic records that are not deleted, Save as
 * writes them in pages: an ISO 2709 file and the list of their bibids.
 */
public class MARCExportingTest {

	@Test
	public void everyRecordIsWrittenToTheChosenFile() throws Exception {
		LmTestEnvironment.start();
		final int first = ToolRecords.bib("Exported page one", "9780000000097", "QA4 .E1");
		final int second = ToolRecords.bib("Exported page two", "9780000000103", "QA4 .E2");
		final String path = new File(Files.createTempDirectory("export").toFile(), "bibs").getPath();

		// the program's start, as its main does it
		Config.initial('a');
		RecordOperator.initial();
		StringOperator.initial();
		DateOperator.initial();
		final MARCExporting app = new MARCExporting();
		final Display display = Display.getDefault();
		display.asyncExec(new Runnable() {
			public void run() {
				// The second styled text of the shell is the one Refresh writes its counts to.
				final StyledText info = Screens.all(app.shell, StyledText.class).get(1);
				Screens.click(Screens.button(app.shell, "Refresh"));
				Screens.waitFor(display, () -> info.getText().contains("page(s)"));
				assertTrue(info.getText(), info.getText().contains("Found 2 bibliographic(s)"));
				// what Save as runs once the file dialog has given the path
				LMStyledText progress = new LMStyledText(app.shell, SWT.NONE);
				// Starts the export thread directly with the temporary path, skipping the file
				// dialog; the test then waits for releaseStatement in the progress text before
				// closing the shell.
				app.new ProcessThread(progress, path).start();
				Screens.waitFor(display, () -> progress.getText().contains("releaseStatement"));
				app.shell.dispose();
			}
		});
		app.open();

		List<String> ids = new ArrayList<String>();
		// The page file's name is the chosen path followed by "_0 to 1" and the extension.
		try (FileInputStream in = new FileInputStream(path + "_0 to 1.mrc")) {
			MarcStreamReader reader = new MarcStreamReader(in, "UTF-8");
			while (reader.hasNext()) {
				// Control numbers may carry leading zeros, so those are stripped before comparing
				// with the bib ids.
				ids.add(reader.next().getControlNumber().replaceFirst("^0+", ""));
			}
		}
		assertEquals(List.of(String.valueOf(first), String.valueOf(second)), ids);
		String list = new String(Files.readAllBytes(new File(path + "_0 to 1.txt").toPath()), StandardCharsets.UTF_8);
		assertEquals("--- page 1 ---\n[" + first + ", " + second + "]\n", list);
	}
}
