package com.lm.catalogue.newedit.print;

import static org.junit.Assert.assertEquals;

import com.lm.common.recordmanager.RecordFixture;
import com.lm.catalogue.newedit.model.RecordIdList;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.Test;

/**
 * The barcode labels of the items found in the browser, printed from the barcode dialog
 * (BarcodeDialog, its barcode type question and the report window). The dialogs are answered as
 * a user would: tick the item, Print barcode, OK.
 */
public class BarcodeLabelPrintTest {

	@Test(timeout = 120000)
	public void barcodeLabelOfATickedItemIsPrinted() throws Exception {
		RecordFixture.startGui();
		int bib = RecordFixture.book("The platypus papers", "Smith, Ann");
		int item = RecordFixture.item(bib, "3000111");
		RecordIdList found = new RecordIdList();
		found.addRecordId(item);

		final Display display = Display.getDefault();
		final List<String> seen = new ArrayList<String>();
		final BarcodeDialog[] dialog = new BarcodeDialog[1];
		// Display.dispatchEvents is set while Shell.open() waits for the window to be mapped, running
		// timers meanwhile (long on a busy machine): the dialog isn't laid out yet, so no look then
		final Field waitingForMap = Display.class.getDeclaredField("dispatchEvents");
		waitingForMap.setAccessible(true);
		display.timerExec(300, new Runnable() {
			public void run() {
				// the next look is due before a button opens its (blocking) dialog
				display.timerExec(300, this);
				try {
					if (waitingForMap.get(display) != null) {
						return;
					}
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
				for (Shell shell : display.getShells()) {
					if (shell.isDisposed() || !shell.isVisible()) {
						continue;
					}
					String title = shell.getText();
					if ("Barcode and spine labels".equals(title) && !seen.contains(title)) {
						seen.add(title);
						Table table = find(shell, Table.class, null);
						seen.add(table.getItem(0).getText(5));
						table.getItem(0).setChecked(true);
						dialog[0].refresh();
						press(shell, "Print &barcode");
					} else if ("Select barcode type".equals(title)) {
						seen.add(title);
						press(shell, "&OK");
					} else if ("BarcodeType1".equals(title)) {
						Label pages = find(shell, Label.class, "1 / 1");
						seen.add(title + " " + (pages == null ? "" : pages.getText()));
						shell.close();
						for (Shell other : display.getShells()) {
							if ("Barcode and spine labels".equals(other.getText())) {
								other.close();
							}
						}
						display.timerExec(-1, this);
						return;
					}
				}
			}
		});
		new BrowserPrint(null, null, found);
		dialog[0] = new BarcodeDialog(new Shell(display));
		dialog[0].open(found);

		assertEquals("[Barcode and spine labels, 3000111, Select barcode type, BarcodeType1 1 / 1]", seen.toString());
	}

	private static void press(Shell shell, String text) {
		find(shell, Button.class, text).notifyListeners(SWT.Selection, null);
	}

	/** The first control of the class under the composite (with the text, if given). */
	private static <T extends Control> T find(Control parent, Class<T> type, String text) {
		if (type.isInstance(parent)) {
			String own = parent instanceof Button ? ((Button) parent).getText()
					: parent instanceof Label ? ((Label) parent).getText() : null;
			if (text == null || text.equals(own)) {
				return type.cast(parent);
			}
		}
		if (parent instanceof org.eclipse.swt.widgets.Composite) {
			for (Control child : ((org.eclipse.swt.widgets.Composite) parent).getChildren()) {
				T found = find(child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
