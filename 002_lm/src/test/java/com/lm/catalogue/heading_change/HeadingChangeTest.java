/*
 * Drives the heading-change report screen end to end: after the program's GUI start and the import
 * of one book, it builds the controller inside a tab of a fresh shell, ticks the new-headings
 * option, presses every ">>" button, then asks for the report. A runnable queued with asyncExec
 * before that click reads the report dialog once its loop pumps events, copying columns 2 to 6 of
 * each row and closing it. The rows naming the imported BIBID are then checked for their heading
 * text, an empty catalogue date, the module and the staff member.
 */
package com.lm.catalogue.heading_change;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lm.LmComponentContext;
import com.lm.catalogue.import_export.CatalogueFixture;
import com.lm.tools.Screens;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.Test;

/**
 * Heading-change report: the headings that records brought into the catalogue are
 * listed by type, with the module and the staff member that made them; records not yet
 * catalogued are listed too.
 */
public class HeadingChangeTest {

	/**
	 * Returns every Button under the control whose text equals the given text exactly, mnemonic
	 * ampersand included; the list is empty when none matches, so a caller's get(0) then throws
	 * IndexOutOfBoundsException.
	 */
	private static List<Button> buttons(Control in, String text) {
		List<Control> all = new ArrayList<Control>();
		all.addAll(Screens.all(in, Button.class));
		List<Button> found = new ArrayList<Button>();
		for (Control c : all) {
			if (text.equals(((Button) c).getText())) {
				found.add((Button) c);
			}
		}
		return found;
	}

	@Test(timeout = 180000)
	public void newHeadingsOfImportedRecordsAreListed() throws Exception {
		CatalogueFixture.startGui();
		// importBooks returns only the BIBIDs that are new, so books.get(0) is this book's id.
		final List<Integer> books = CatalogueFixture.importBooks(CatalogueFixture.book("Heading report", "Heading, Anna", "2017"));

		final Display display = Display.getDefault();
		Shell shell = new Shell(display);
		CTabFolder folder = new CTabFolder(shell, SWT.NONE);
		HeadingChangeController controller = new HeadingChangeController(folder, new LmComponentContext(new CTabItem(folder, SWT.NONE)));
		// The view is taken as the control of the folder's first tab, the item handed to the
		// controller through the context.
		Control view = folder.getItem(0).getControl();

		// The label is looked up in the controller's own messages, so the match holds in whatever
		// language those messages are.
		Button newHeadings = buttons(view, HeadingChangeController.getMessages().getString("HEAD_FIRST")).get(0);
		newHeadings.setSelection(true);
		// every branch, heading type, module and staff member
		for (Button all : buttons(view, ">>")) {
			// A null event is allowed here: SWT creates an empty Event for the listeners.
			all.notifyListeners(SWT.Selection, null);
		}

		final List<String> rows = new ArrayList<String>();
		// Queued before the click so it runs while the report dialog is processing events; if no
		// dialog with that title appears, rows stays empty and the size assertion fails with the
		// row list as its message.
		display.asyncExec(new Runnable() {
			public void run() {
				for (Shell dialog : display.getShells()) {
					if ("Heading Change Report".equals(dialog.getText())) {
						List<Control> tables = new ArrayList<Control>();
						tables.addAll(Screens.all(dialog, Table.class));
						// Each row becomes five cells joined by "|", e.g. "New
						// Heading|...||Import|System Administrator" when the fourth cell, the
						// catalogue date, is empty.
						for (TableItem item : ((Table) tables.get(0)).getItems()) {
							rows.add(item.getText(2) + "|" + item.getText(3) + "|" + item.getText(4) + "|" + item.getText(5) + "|"
									+ item.getText(6));
						}
						dialog.close();
					}
				}
			}
		});
		buttons(view, "&Create Report").get(0).notifyListeners(SWT.Selection, null);

		List<String> mine = new ArrayList<String>();
		for (String row : rows) {
			// The space after the id keeps id 12 from matching a row for 123.
			if (row.contains("From: " + books.get(0) + " ")) {
				mine.add(row);
			}
		}
		// Two rows are expected: one for the 100 author heading and one for the 245 title heading.
		assertEquals(rows.toString(), 2, mine.size());
		String all = mine.toString();
		assertTrue(all, all.contains("New Heading|Record Type: BIB, Type: AUTHOR, Field: 100 [a1,13]\nIndexed as: Heading, Anna"));
		assertTrue(all, all.contains("Type: TITLE, Field: 245"));
		// not catalogued: no catalogue date; made by the import, by the signed-in staff member
		assertTrue(all, mine.get(0).endsWith("||Import|System Administrator"));
		// The controller is closed before its shell is disposed.
		controller.close();
		shell.dispose();
	}
}
