/*
 * Drives the inventory screens through Screens against a started database. Inv59FilePreProcess
 * creates shelves from the names of scan files. Inv57ItemLoadComposite reads a scan file, matches
 * its barcodes to items and saves inventory rows, InvBatchLoad does the same for files taken from
 * a folder, and Inv57ItemExploreComposite lists an item's inventories by barcode. start runs first
 * and loads the settings and sessions the screens read. Results are checked in INVSHELF57,
 * INVITEM57 and ITEM through number, which opens a connection of its own, while some tests set up
 * rows or an uncommitted change on a second connection.
 */
package com.lm.inventory.v2;

import static com.lm.common.recordmanager.RecordFixture.answerTheMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lm.LmTestEnvironment;
import com.lm.authentication.view.SigningView;
import com.lm.circulation.common.impl.CircSession;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.inventory.common.Inv57ItemExploreComposite;
import com.lm.inventory.common.Inv57ItemLoadComposite;
import com.lm.inventory.common.Inv59FilePreProcess;
import com.lm.inventory.common.InvBatchLoad;
import com.lm.inventory.common.InvProcessRecord;
import com.lm.tools.Screens;
import com.lm.tools.ToolRecords;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Inventory tracking: shelves prepared from the scan files' names, a shelf's scan file
 * matched against the items and saved once a year, an item's inventories tracked by barcode.
 */
public class InventoryTest {

	/** The settings, session and circulation data as Inventory2015 loads them. */
	@BeforeClass
	public static void start() throws Exception {
		// Done in the order used at program start: database, Config, blinker, LmSession, then
		// CircSession.
		LmTestEnvironment.startDatabase();
		Config.initial('a');
		// run is called directly on this thread, not scheduled.
		Config.getPobject().getBlinker().run();
		LmSession.initial();
		CircSession.LoadSession();
	}

	@Test
	public void scannedShelfIsSavedOncePerYearAndTracked() throws Exception {
		int bib = ToolRecords.bib("Shelf reading", "9780000000011", "QA1 .A1");
		int first = ToolRecords.item(bib, "20000000000001");
		int second = ToolRecords.item(bib, "20000000000002");
		File folder = Files.createTempDirectory("inventory").toFile();
		File scan = new File(folder, "12-3 A.txt");
		// Four lines: the two items' barcodes, "abc", which is not 14 digits, and a 14-digit
		// barcode with no item; the last two must end up in the not-saved report.
		Files.write(scan.toPath(), "20000000000001\r\n20000000000002\r\nabc\r\n29999999999999\r\n".getBytes(StandardCharsets.UTF_8));
		File notSaved = new File("NotSavedBarcode.txt");
		// Deleted first so that a file left by an earlier run can't satisfy the report check.
		notSaved.delete();

		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		// Prepare Shelf: the file names give shelf 12-3, saved for branch "mai"
		Inv59FilePreProcess prepare = new Inv59FilePreProcess(shell, SWT.NONE);
		// The first StyledText takes the folder to read.
		Screens.all(prepare, StyledText.class).get(0).setText(folder.getPath());
		Screens.click(Screens.button(prepare, "Read Files"));
		Screens.click(Screens.button(prepare, "CHK shelf"));
		Screens.click(Screens.button(prepare, "SAVE"));
		// The new shelf's id, read on a separate connection, so Prepare Shelf must have committed
		// it.
		int shelf = number("SELECT SHELFID FROM LMINST.INVSHELF57 WHERE SHELFNAME = '12-3' AND BRANCHID = 'mai'");

		// Main: read the shelf's scan file, match, save under the first shelf and staff listed
		Inv57ItemLoadComposite main = new Inv57ItemLoadComposite(shell, SWT.NONE);
		// The first StyledText of Main takes the scan file path.
		Screens.all(main, StyledText.class).get(0).setText(scan.getPath());
		Screens.click(Screens.button(main, "Read BAR"));
		Screens.click(Screens.button(main, "Match"));
		Screens.click(Screens.button(main, "Save"));
		// Each matched item gets an INVITEM57 row under the shelf and staff 1, and its
		// ITEM.INV_DATE is set.
		assertEquals(2, number("SELECT COUNT(*) FROM LMINST.INVITEM57 WHERE SHELFID = " + shelf + " AND STAFFID = 1 AND ITEMID IN (" + first + "," + second + ")"));
		assertEquals(2, number("SELECT COUNT(*) FROM LMINST.ITEM WHERE INV_DATE IS NOT NULL AND ITEMID IN (" + first + "," + second + ")"));
		String report = new String(Files.readAllBytes(notSaved.toPath()), StandardCharsets.UTF_8);
		assertTrue(report, report.contains("abc") && report.contains("29999999999999"));

		// the same shelf read again in the same year adds nothing
		Screens.click(Screens.button(main, "Read BAR"));
		Screens.click(Screens.button(main, "Match"));
		Screens.click(Screens.button(main, "Save"));
		// Counted by item only, with no shelf or staff filter, so a duplicate row saved anywhere
		// would raise the count above 2.
		assertEquals(2, number("SELECT COUNT(*) FROM LMINST.INVITEM57 WHERE ITEMID IN (" + first + "," + second + ")"));

		// Tracking Barcode: the item's inventory, by staff and shelf
		Inv57ItemExploreComposite tracking = new Inv57ItemExploreComposite(shell, SWT.NONE);
		// Setting the text alone runs the lookup; no button is clicked.
		Screens.all(tracking, StyledText.class).get(0).setText("20000000000001");
		Table inventories = Screens.all(tracking, Table.class).get(0);
		assertEquals(1, inventories.getItemCount());
		// Column 3 of the row holds the shelf id.
		assertEquals(String.valueOf(shelf), inventories.getItem(0).getText(3));
		shell.dispose();
	}

	/** The read counts ("0 Bars", "0 Nons") double-clicked before any Read BAR: no list to show, no failure. */
	@Test
	public void theReadCountsDoubleClickedBeforeReadBarShowNothing() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		try {
			Inv57ItemLoadComposite main = new Inv57ItemLoadComposite(shell, SWT.NONE);
			// Shell count before the double-clicks; the same count afterwards means no dialog or
			// window was opened.
			int shells = Display.getDefault().getShells().length;
			int counts = 0;
			for (CLabel count : Screens.all(main, CLabel.class)) {
				// Only the two count labels carry these texts at first; counts confirms both were
				// found and clicked.
				if (count.getText().equals("0 Bars") || count.getText().equals("0 Nons")) {
					count.notifyListeners(SWT.MouseDoubleClick, new Event());
					counts++;
				}
			}
			assertEquals(2, counts);
			assertEquals(shells, Display.getDefault().getShells().length);
		} finally {
			shell.dispose();
		}
	}

	/** Tracking Barcode: a barcode not found after one that was lists no inventory. */
	@Test
	public void aBarcodeNotFoundAfterAFoundOneListsNoInventory() throws Exception {
		int bib = ToolRecords.bib("Tracked once", "9780000000035", "QA3 .C3");
		int item = ToolRecords.item(bib, "20000000000021");
		try (Connection c = DriverManager.getConnection(LmTestEnvironment.url, "lm", "lm"); Statement s = c.createStatement()) {
			// Committed on its own connection so the screen sees the row; shelf 1 and staff 1 are
			// used directly.
			s.executeUpdate("INSERT INTO LMINST.INVITEM57(SHELFID,STAFFID,BARCODE,ITEMID,INV_DATE) VALUES(1,1,'20000000000021'," + item + ",CURRENT_TIMESTAMP)");
			c.commit();
		}
		Shell shell = new Shell(Display.getDefault());
		try {
			Inv57ItemExploreComposite tracking = new Inv57ItemExploreComposite(shell, SWT.NONE);
			StyledText barcode = Screens.all(tracking, StyledText.class).get(0);
			Table inventories = Screens.all(tracking, Table.class).get(0);
			barcode.setText("20000000000021");
			assertEquals(1, inventories.getItemCount());
			// The unknown barcode must clear the row found before rather than leave it in the
			// table.
			barcode.setText("29999999999998");
			assertEquals(0, inventories.getItemCount());
		} finally {
			shell.dispose();
		}
	}

	/** Main: Read BAR on a path that names no file reads nothing. */
	@Test
	public void aPathThatNamesNoFileReadsNoBarcode() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		try (Connection c = DriverManager.getConnection(LmTestEnvironment.url, "lm", "lm"); Statement s = c.createStatement()) {
			// A shelf is listed, so the missing file is the only reason nothing is read.
			s.executeUpdate("INSERT INTO LMINST.INVSHELF57(BRANCHID,SHELFNAME) VALUES('mai','6-1')");
			c.commit();
			Inv57ItemLoadComposite main = new Inv57ItemLoadComposite(shell, SWT.NONE);
			// The file is named inside a new temporary folder, so it never exists.
			Screens.all(main, StyledText.class).get(0).setText(new File(Files.createTempDirectory("scans").toFile(), "missing.txt").getPath());
			Screens.click(Screens.button(main, "Read BAR"));
			// Nothing was read, so Match stays disabled.
			assertFalse(Screens.button(main, "Match").isEnabled());
		} finally {
			shell.dispose();
		}
	}

	/** Main: a file read after a match that has no barcode line leaves Save off. */
	@Test
	public void aReadWithNoBarcodeAfterAMatchLeavesNothingToSave() throws Exception {
		File scan = File.createTempFile("matched", ".txt");
		Files.write(scan.toPath(), "20000000000041\r\n".getBytes(StandardCharsets.UTF_8));
		File none = File.createTempFile("none", ".txt");
		// The second file's only line is not 14 digits, so it holds no barcode.
		Files.write(none.toPath(), "abc\r\n".getBytes(StandardCharsets.UTF_8));
		Shell shell = new Shell(Display.getDefault());
		try (Connection c = DriverManager.getConnection(LmTestEnvironment.url, "lm", "lm"); Statement s = c.createStatement()) {
			s.executeUpdate("INSERT INTO LMINST.INVSHELF57(BRANCHID,SHELFNAME) VALUES('mai','5-1')");
			c.commit();
			Inv57ItemLoadComposite main = new Inv57ItemLoadComposite(shell, SWT.NONE);
			StyledText file = Screens.all(main, StyledText.class).get(0);
			file.setText(scan.getPath());
			Screens.click(Screens.button(main, "Read BAR"));
			Screens.click(Screens.button(main, "Match"));
			// The second read replaces the matched file; Save must not stay enabled from the
			// earlier match.
			file.setText(none.getPath());
			Screens.click(Screens.button(main, "Read BAR"));
			assertFalse(Screens.button(main, "Save").isEnabled());
		} finally {
			shell.dispose();
		}
	}

	/** Main's Read BAR and Batch's + with a shelf name that lists no shelf (as before any Prepare Shelf): told, nothing read or added. */
	@Test
	public void aShelfNameThatListsNoShelfIsToldAndNothingIsTaken() throws Exception {
		File folder = Files.createTempDirectory("noshelf").toFile();
		File scan = new File(folder, "9-9 Z.txt");
		Files.write(scan.toPath(), "20000000000051\r\n".getBytes(StandardCharsets.UTF_8));
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			Inv57ItemLoadComposite main = new Inv57ItemLoadComposite(shell, SWT.NONE);
			Screens.all(main, StyledText.class).get(0).setText(scan.getPath());
			// The shelf name is set after the path, to a name that no INVSHELF57 row has.
			Screens.all(main, CCombo.class).get(0).setText("no such shelf");
			// The helper's thread starts before the click, because the click waits in a message
			// box until it is answered; interrupt stops the thread once the click has returned.
			Thread answer = answerTheMessage(display);
			Screens.click(Screens.button(main, "Read BAR"));
			answer.interrupt();
			assertFalse(Screens.button(main, "Match").isEnabled());

			InvBatchLoad batch = new InvBatchLoad(shell, SWT.NONE);
			Screens.all(batch, StyledText.class).get(0).setText(folder.getPath());
			// Load lists the folder's one scan file.
			Screens.click(Screens.button(batch, "Load"));
			Screens.all(batch, CCombo.class).get(0).setText("no such shelf");
			List loaded = Screens.all(batch, List.class).get(0);
			loaded.select(0);
			answer = answerTheMessage(display);
			Screens.click(Screens.button(batch, "+"));
			answer.interrupt();
			// + moves a file out of the loaded list when it succeeds (the batch test below moves
			// it back with -), so one remaining file shows nothing was taken.
			assertEquals(1, loaded.getItemCount());
		} finally {
			shell.dispose();
		}
	}

	/** Main: Save while another staff member's unsaved change holds the item; nothing of it is left for a later commit. */
	@Test
	public void anItemThatCannotBeSavedLeavesNoRowForTheNextCommit() throws Exception {
		int item = ToolRecords.item(ToolRecords.bib("Held shelf", "9780000000042", "QA4 .D4"), "20000000000031");
		File scan = File.createTempFile("held", ".txt");
		Files.write(scan.toPath(), "20000000000031\r\n".getBytes(StandardCharsets.UTF_8));
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try (Connection other = DriverManager.getConnection(LmTestEnvironment.url, "lm", "lm"); Statement s = other.createStatement()) {
			// Autocommit is off: the shelf insert is committed, but the later ITEM update stays
			// open and holds the item.
			other.setAutoCommit(false);
			s.executeUpdate("INSERT INTO LMINST.INVSHELF57(BRANCHID,SHELFNAME) VALUES('mai','4-1')");
			other.commit();
			Inv57ItemLoadComposite main = new Inv57ItemLoadComposite(shell, SWT.NONE);
			Screens.all(main, StyledText.class).get(0).setText(scan.getPath());
			Screens.click(Screens.button(main, "Read BAR"));
			Screens.click(Screens.button(main, "Match"));
			// Made after Match, so Save runs into the other transaction's uncommitted change.
			s.executeUpdate("UPDATE LMINST.ITEM SET INV_DATE = NULL WHERE ITEMID = " + item);
			Thread answer = answerTheMessage(display);
			Screens.click(Screens.button(main, "Save"));
			answer.interrupt();
			// Rolled back only after Save has returned.
			other.rollback();
		} finally {
			shell.dispose();
		}
		// Commits the program's connection; an INVITEM57 insert left pending by the failed Save
		// would be committed here and counted.
		DbConfig.getInstance().commit();
		assertEquals(0, number("SELECT COUNT(*) FROM LMINST.INVITEM57 WHERE ITEMID = " + item));
	}

	@Test
	public void aBatchFileSavedAgainAddsNoRowsTwice() throws Exception {
		int bib = ToolRecords.bib("Batch shelf", "9780000000028", "QA2 .B2");
		int first = ToolRecords.item(bib, "20000000000011");
		int second = ToolRecords.item(bib, "20000000000012");
		File folder = Files.createTempDirectory("batch").toFile();
		// The file name gives shelf 7-1, inserted just below.
		Files.write(new File(folder, "7-1 B.txt").toPath(), "20000000000011\r\n20000000000012\r\n".getBytes(StandardCharsets.UTF_8));
		try (Connection c = DriverManager.getConnection(LmTestEnvironment.url, "lm", "lm"); Statement s = c.createStatement()) {
			s.executeUpdate("INSERT INTO LMINST.INVSHELF57(BRANCHID,SHELFNAME) VALUES('mai','7-1')");
			c.commit();
		}

		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		// Batch Load: the folder loaded, its file added (+) and saved; then taken back (-), added and saved again
		InvBatchLoad batch = new InvBatchLoad(shell, SWT.NONE);
		Screens.all(batch, StyledText.class).get(0).setText(folder.getPath());
		List loaded = Screens.all(batch, List.class).get(0);
		List prepared = Screens.all(batch, List.class).get(1);
		StyledText status = Screens.all(batch, StyledText.class).get(1);
		Screens.click(Screens.button(batch, "Load"));
		// Run 1 adds the file and saves it; run 2 first takes it back from the prepared list with
		// -, then adds and saves it again.
		for (int run = 1; run <= 2; run++) {
			if (run == 2) {
				prepared.select(0);
				Screens.click(Screens.button(batch, "-"));
			}
			loaded.select(0);
			Screens.click(Screens.button(batch, "+"));
			Screens.click(Screens.button(batch, "Save"));
			final int finished = run;
			// Waits until "FINISHED!" has appeared once for each run; split with -1 gives one more
			// part than the number of occurrences, so run 2 needs two occurrences, or three parts.
			Screens.waitFor(display, () -> status.getText().split("FINISHED!", -1).length > finished);
		}
		shell.dispose();
		// Two saves of the same file still leave one row for each item.
		assertEquals(2, number("SELECT COUNT(*) FROM LMINST.INVITEM57 WHERE ITEMID IN (" + first + "," + second + ")"));
	}

	@Test
	public void scanFileNameNamesTheShelfAndOnlyFourteenDigitLinesAreBarcodes() throws Exception {
		InvProcessRecord named = new InvProcessRecord("12-3 A.txt");
		// "12-3 A.txt" gives groups "12" and "3" and the tail " A", keeping its leading space; a
		// name without that pattern gives an empty first group.
		assertEquals(Arrays.asList("12", "3", " A"), Arrays.asList(named.getGrp1(), named.getGrp2(), named.getTail()));
		assertEquals("", new InvProcessRecord("shelf.txt").getGrp1());

		File scan = File.createTempFile("scan", ".txt");
		// A 14-digit line, one padded with spaces that still matches, "abc", an empty line and
		// "1234": two barcodes and two non-matches, with the empty line in neither list.
		Files.write(scan.toPath(), "12345678901234\r\n 12345678901235 \r\nabc\r\n\r\n1234\r\n".getBytes(StandardCharsets.UTF_8));
		InvProcessRecord record = new InvProcessRecord(scan.getPath());
		record.read();
		assertEquals(Arrays.asList("12345678901234", "12345678901235"), record.getMatched());
		assertEquals(Arrays.asList("abc", "1234"), record.getNonMatched());
	}

	@Test
	public void anotherReleaseDoesNotStart() throws Exception {
		try (Connection c = DriverManager.getConnection(LmTestEnvironment.url, "lm", "lm"); Statement s = c.createStatement()) {
			// The value is changed only for this run of main and set back to 2.3 in finally,
			// whether main returns or throws.
			s.executeUpdate("UPDATE LMINST.LMCONFIG SET VALUE = '2.4' WHERE CONFIGID = 7");
			c.commit();
			try {
				// returns before the sign-in window opens
				Inventory2015.main(new String[0]);
			} finally {
				s.executeUpdate("UPDATE LMINST.LMCONFIG SET VALUE = '2.3' WHERE CONFIGID = 7");
				c.commit();
			}
		}
		// No shell is left, so no window was opened.
		assertEquals(0, Display.getDefault().getShells().length);
	}

	@Test
	public void wrongPasswordIsToldBeforeTheProgramEnds() throws Exception {
		final Display display = Display.getDefault();
		// One-element arrays so that the lambdas can set them.
		final boolean[] signingIn = new boolean[1];
		final boolean[] told = new boolean[1];
		// Queued now and run by the event loop of main once the sign-in window exists.
		display.asyncExec(() -> {
			for (Shell shell : display.getShells()) {
				for (SigningView signing : Screens.all(shell, SigningView.class)) {
					signing.setLogin("admin");
					signing.setPassword("wrong");
					// F00100 is a message box: the sign-in waits in it until it is answered
					display.timerExec(100, () -> told[0] = signingIn[0]);
					Thread answer = answerTheMessage(display);
					signingIn[0] = true;
					Screens.click(Screens.button(signing, "Sign &In"));
					signingIn[0] = false;
					answer.interrupt();
				}
			}
		});
		Inventory2015.main(new String[0]);
		// Shells left after main returns are disposed so that later tests start with none.
		for (Shell shell : display.getShells()) {
			shell.dispose();
		}
		// True only if the message came while the sign-in was still running.
		assertTrue(told[0]);
	}

	/**
	 * Returns the first column of the first row of the query; the connection is opened for each
	 * call and closed afterwards, and the assert fails with the SQL as its message when no row
	 * comes back.
	 */
	private static int number(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(LmTestEnvironment.url, "lm", "lm");
				ResultSet rs = c.createStatement().executeQuery(sql)) {
			assertTrue(sql, rs.next());
			return rs.getInt(1);
		}
	}
}
