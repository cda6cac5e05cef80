/*
 * Checks offline transaction replay and the inventory comparison against the shared circulation
 * database. The replay tests build an SWT table of six-column rows, shaped like the offline file,
 * and hand it to SyncDB.synchronize. They then read the database, or the SyncDB report, back. The
 * inventory tests load a scan list and a catalogue list through InventoryAction.loadInventory.
 * InventoryAction.compare then splits them into items in both lists, on the shelf only, and in the
 * catalogue only.
 */
package com.lm.circulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lm.ciroffline.impl.SyncDB;
import com.lm.inventory.InventoryAction;
import com.lm.inventory.InventoryItemRecord;
import com.lm.inventory.InventoryResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.junit.BeforeClass;
import org.junit.Test;

/** Replaying offline transactions, and checking a shelf scan against the catalogue. */
public class OfflineAndInventoryTest {

	/**
	 * Runs once for the class, so the patrons and items each test creates stay in the same
	 * database for the tests after it; each test looks up only the ids it made itself.
	 */
	@BeforeClass
	public static void setUp() throws Exception {
		CirculationFixture.start();
	}

	private static String barcodeOf(int item) throws Exception {
		// The barcode comes back as a string, which is the form both the offline rows and
		// InventoryItemRecord take.
		return CirculationFixture.value("SELECT BARCODE FROM LMINST.ITEM WHERE ITEMID = ?", item);
	}

	/** A date of the offline file, the given milliseconds from now, as OfflineComp writes it. */
	private static String offlineDate(long fromNow) {
		// The pattern always yields 19 characters in the default time zone, e.g. "2024-05-01
		// 13:00:00". A negative offset gives a past time.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + fromNow));
	}

	/**
	 * Replays the rows (number, transaction, item barcode, patron barcode, date, due date) as
	 * OfflineComp loads them from the offline file; returns the SyncDB, which holds the report.
	 */
	private static SyncDB replay(String[]... rows) {
		// The report the tests read is filled by synchronize on this object.
		SyncDB sync = new SyncDB();
		// The table needs a parent shell; disposing the shell later disposes the table with it.
		Shell shell = new Shell(Display.getDefault());
		try {
			Table table = new Table(shell, SWT.NONE);
			// Six columns, one for each field of a row; setText on a row fills the columns in
			// order.
			for (int i = 0; i < 6; i++) {
				new TableColumn(table, SWT.NONE);
			}
			for (String[] row : rows) {
				new TableItem(table, SWT.NONE).setText(row);
			}
			// Runs while the table still exists, because the shell is disposed right after it.
			sync.synchronize(table);
		} finally {
			// In the finally block, so a failing replay still leaves no shell open for later
			// tests.
			shell.dispose();
		}
		return sync;
	}

	@Test
	public void anOfflineCheckOutIsReplayedWithItsOwnDates() throws Exception {
		CirculationFixture.patron("Filler");
		int ptn = CirculationFixture.patron("Offline");
		int item = CirculationFixture.item("Lent while offline");
		String patronBarcode = CirculationFixture.value("SELECT BARCODE FROM LMINST.PATRON WHERE PTNID = ?", ptn);
		// One hour before now, for the lending time.
		String lent = offlineDate(-3600000L);
		// Ten days after now, for the due date.
		String due = offlineDate(10L * 86400000L);

		replay(new String[] { "1", "Check Out", barcodeOf(item), patronBarcode, lent, due });
		// Only the first 19 characters of the stored DUE are compared, the length of an
		// offlineDate string, so anything the database string adds after the seconds is ignored.
		// The row's own due date must be kept, not one the loan rules would work out.
		assertEquals(due, CirculationFixture.value(
				"SELECT DUE FROM LMINST.CIRCTRAN WHERE ITEMID = ? AND PTNID = ? AND STATUS = 'o'", item, ptn).substring(0, 19));
		assertEquals("o", CirculationFixture.value("SELECT ITEM_STATUS FROM LMINST.ITEM WHERE ITEMID = ?", item));
	}

	/** The report line of a row whose item is not found shows no item status, not the row before's. */
	@Test
	public void anOfflineRowWithAnUnknownItemReportsNoItemStatus() throws Exception {
		int item = CirculationFixture.item("Lent before an unknown one");
		String patronBarcode = CirculationFixture.value("SELECT BARCODE FROM LMINST.PATRON WHERE PTNID = ?",
				CirculationFixture.patron("Offline twice"));
		String lent = offlineDate(-3600000L);
		String due = offlineDate(10L * 86400000L);

		// Two rows in one replay; the second row's item barcode matches no item.
		SyncDB sync = replay(new String[] { "1", "Check Out", barcodeOf(item), patronBarcode, lent, due },
				new String[] { "2", "Check Out", "NOSUCHBARCODE", patronBarcode, lent, due });
		// Index 1 is the report line of the second row.
		String unknown = sync.getReport().get(1);
		// The line must name the invalid item and end in ",-", so no item status from the first
		// row carries into it.
		assertTrue(unknown, unknown.contains("Invalid item") && unknown.endsWith(",-"));
	}

	@Test
	public void aShelfScanSplitsIntoMatchedOnShelfOnlyAndInCatalogueOnly() throws Exception {
		int scanned = CirculationFixture.item("Scanned and catalogued");
		int missing = CirculationFixture.item("Catalogued, not on the shelf");
		ArrayList<InventoryItemRecord> scan = new ArrayList<InventoryItemRecord>();
		// The scan holds a catalogued item's barcode and one that matches no item.
		scan.add(new InventoryItemRecord(barcodeOf(scanned)));
		scan.add(new InventoryItemRecord("NOSUCHBARCODE"));
		assertTrue(InventoryAction.loadInventory(scan, true, false, "", ""));
		ArrayList<InventoryItemRecord> catalogue = new ArrayList<InventoryItemRecord>();
		// The catalogue list is loaded with the flags reversed and with the "MAI" value; the
		// missing item is created but never scanned.
		assertTrue(InventoryAction.loadInventory(catalogue, false, true, "", "MAI"));

		InventoryResult result = InventoryAction.compare(scan, catalogue);
		// contains uses equals, so each check relies on a record built from a barcode alone
		// equaling the record that was loaded or compared.
		assertTrue(result.getInventoryAvailable().contains(new InventoryItemRecord(barcodeOf(scanned))));
		assertTrue(result.getInventoryOnShelf().contains(new InventoryItemRecord("NOSUCHBARCODE")));
		assertTrue(result.getInventoryInDb().contains(new InventoryItemRecord(barcodeOf(missing))));
	}

	/** An item whose record has no title is listed with an empty title; the load goes on. */
	@Test
	public void anItemOfAnUntitledRecordIsListed() throws Exception {
		// A null title gives an item whose record has no title.
		int untitled = CirculationFixture.item(null);
		ArrayList<InventoryItemRecord> catalogue = new ArrayList<InventoryItemRecord>();
		assertTrue(InventoryAction.loadInventory(catalogue, false, true, "", "MAI"));

		// If the item were not listed, indexOf would give -1 and get would throw, failing the
		// test.
		InventoryItemRecord record = catalogue.get(catalogue.indexOf(new InventoryItemRecord(barcodeOf(untitled))));
		assertEquals("", record.getTitle());
	}
}
