/*
 * Drives the material condition dialog through SWT events: a runnable queued before open() waits
 * for the list shell, selects the first "-Empty-" row, queues a second runnable that fills and
 * saves the editor, clicks Add, then pumps events and reads the row back before closing the list
 * so open() returns. Both runnables re-queue themselves until their shell is visible; the
 * two-minute timeout ends a run where one never appears.
 */
package com.lm.management;

import static org.junit.Assert.assertEquals;

import com.lm.common.recordmanager.RecordFixture;
import com.lm.management.admin.adminsettings.task.matcondition.MatconditionListDialog;
import com.lm.tools.Screens;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * Material conditions: Add on an empty slot opens the editor; after Save the list (a
 * virtual table showing its rows) is read again and shows the new condition.
 */
public class MaterialConditionListTest {

	private static Shell shell(Display display, String title) {
		for (Shell shell : display.getShells()) {
			if (title.equals(shell.getText()) && shell.isVisible()) {
				return shell;
			}
		}
		return null;
	}

	/**
	 * Matches the text exactly, mnemonic ampersand included, and fires Selection on the first such
	 * button.
	 */
	private static void click(Composite parent, String text) {
		for (Button button : Screens.all(parent, Button.class)) {
			if (text.equals(button.getText())) {
				button.notifyListeners(SWT.Selection, null);
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	@Test(timeout = 120000)
	public void addedConditionShowsInTheReloadedList() throws Exception {
		RecordFixture.startGui();
		final Display display = Display.getDefault();
		// A one-element array lets the anonymous runnable hand its result out to the assertions.
		final String[] shown = new String[1];
		display.asyncExec(new Runnable() {
			public void run() {
				final Shell list = shell(display, "Material Condition");
				if (list == null) {
					display.asyncExec(this);
					return;
				}
				final Table table = Screens.all(list, Table.class).get(0);
				int slot = 0;
				// If no row reads "-Empty-", getItem past the last row throws.
				while (!"-Empty-".equals(table.getItem(slot).getText(1))) {
					slot++;
				}
				final int row = slot;
				// setSelection sends no event, so Selection is fired by hand for the dialog to see
				// the chosen row.
				table.setSelection(row);
				table.notifyListeners(SWT.Selection, null);
				// Queued before Add is clicked, so it is already waiting when the editor opens.
				display.asyncExec(new Runnable() {
					public void run() {
						Shell editor = shell(display, "Matcondition Editor");
						if (editor == null) {
							display.asyncExec(this);
							return;
						}
						List<Text> texts = Screens.all(editor, Text.class);
						texts.get(1).setText("Torn pages");
						texts.get(2).setText("Torn pages");
						click(editor, "&Save");
					}
				});
				click(list, "&Add");
				// Dispatches until no event is pending.
				while (display.readAndDispatch()) {
					// let the table ask for its rows again
				}
				shown[0] = table.getItem(row).getText(1);
				list.close();
			}
		});
		new MatconditionListDialog(new Shell(display), SWT.NONE).open();
		assertEquals("Torn pages", shown[0]);
		assertEquals("Torn pages", ManagementFixture.value("SELECT EN_DESC FROM LMINST.MATCONDITION WHERE EN_DESC = ?",
				"Torn pages"));
	}
}
