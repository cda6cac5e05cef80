/*
 * Opens the help window on a fresh shell, in its location mode and its country mode. It reads the
 * results from the static tables HelpOnline exposes. It drives the search field and button with
 * the Screens helpers.
 */
package com.lm.common.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lm.common.recordmanager.RecordFixture;
import com.lm.tools.Screens;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The help window as Help MARC opens it from a field: its Location and Country tabs.
 */
public class HelpOnlineTest {

	@BeforeClass
	public static void start() throws Exception {
		// Starts the GUI fixture once for both tests.
		RecordFixture.startGui();
	}

	@Test
	public void locationSearchListsTheLocationsAndSaysWhenNoneIsFound() {
		final Display display = Display.getDefault();
		Shell shell = new Shell(display);
		// Built with the LOCID tab and code "MAI", the window fills the location table right away.
		new HelpOnline(shell, SWT.NONE, HelpOnline.LOCID, "MAI");
		Table locations = HelpOnline.tableLocation;
		assertEquals(1, locations.getItemCount());
		assertEquals("MAI001", locations.getItem(0).getText(0));
		assertEquals("Main library, general collection", locations.getItem(0).getText(1));

		// an unknown code: the list empties and the not-found message shows (it closes by itself)
		final String[] shown = new String[1];
		// The not-found message runs its own loop, so this timer, 100 ms later, reads it while it
		// is open. It picks up the text containing " -- ".
		display.timerExec(100, () -> {
			for (Shell open : display.getShells()) {
				for (Text text : Screens.all(open, Text.class)) {
					if (text.getText().contains(" -- ")) {
						shown[0] = text.getText();
					}
				}
			}
		});
		// The search field is the first Text next to the table.
		Screens.all(locations.getParent(), Text.class).get(0).setText("XYZ");
		Screens.click(Screens.button(locations.getParent(), "&Search"));
		assertEquals(0, locations.getItemCount());
		assertTrue(shown[0], shown[0].startsWith("Nothing was found for the code typed."));
		shell.dispose();
	}

	@Test
	public void countryListHasEachCodeOnce() {
		Shell shell = new Shell(Display.getDefault());
		new HelpOnline(shell, SWT.NONE, HelpOnline.COUNTRY);
		Table countries = HelpOnline.tableCountry;
		// Search with the field as the window opened it.
		Screens.click(Screens.button(countries.getParent(), "&Search"));
		Set<String> codes = new HashSet<String>();
		for (int i = 0; i < countries.getItemCount(); i++) {
			// Set.add returns false for a code seen before, so a duplicate fails with that code as
			// the message; codes are trimmed first.
			assertTrue(countries.getItem(i).getText(0), codes.add(countries.getItem(i).getText(0).trim()));
		}
		assertTrue(codes.contains("th"));
		shell.dispose();
	}
}
