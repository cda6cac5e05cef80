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

	@BeforeClass
	public static void setUp() throws Exception {
		CirculationFixture.start();
	}

	private static String barcodeOf(int item) throws Exception {
		return CirculationFixture.value("SELECT BARCODE FROM LMINST.ITEM WHERE ITEMID = ?", item);
	}

	@Test
	public void anOfflineCheckOutIsReplayedWithItsOwnDates() throws Exception {
		CirculationFixture.patron("Filler");
		int ptn = CirculationFixture.patron("Offline");
		int item = CirculationFixture.item("Lent while offline");
		String patronBarcode = CirculationFixture.value("SELECT BARCODE FROM LMINST.PATRON WHERE PTNID = ?", ptn);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String lent = format.format(new Date(System.currentTimeMillis() - 3600000L));
		String due = format.format(new Date(System.currentTimeMillis() + 10L * 86400000L));

		Shell shell = new Shell(Display.getDefault());
		try {
			// the rows OfflineComp loads from the offline file
			Table table = new Table(shell, SWT.NONE);
			for (int i = 0; i < 6; i++) {
				new TableColumn(table, SWT.NONE);
			}
			new TableItem(table, SWT.NONE).setText(new String[] { "1", "Check Out", barcodeOf(item), patronBarcode, lent, due });
			new SyncDB().synchronize(table);
		} finally {
			shell.dispose();
		}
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
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String lent = format.format(new Date(System.currentTimeMillis() - 3600000L));
		String due = format.format(new Date(System.currentTimeMillis() + 10L * 86400000L));

		SyncDB sync = new SyncDB();
		Shell shell = new Shell(Display.getDefault());
		try {
			Table table = new Table(shell, SWT.NONE);
			for (int i = 0; i < 6; i++) {
				new TableColumn(table, SWT.NONE);
			}
			new TableItem(table, SWT.NONE).setText(new String[] { "1", "Check Out", barcodeOf(item), patronBarcode, lent, due });
			new TableItem(table, SWT.NONE).setText(new String[] { "2", "Check Out", "NOSUCHBARCODE", patronBarcode, lent, due });
			sync.synchronize(table);
		} finally {
			shell.dispose();
		}
		String unknown = sync.getReport().get(1);
		assertTrue(unknown, unknown.contains("Invalid item") && unknown.endsWith(",-"));
	}

	@Test
	public void aShelfScanSplitsIntoMatchedOnShelfOnlyAndInCatalogueOnly() throws Exception {
		int scanned = CirculationFixture.item("Scanned and catalogued");
		int missing = CirculationFixture.item("Catalogued, not on the shelf");
		ArrayList<InventoryItemRecord> scan = new ArrayList<InventoryItemRecord>();
		scan.add(new InventoryItemRecord(barcodeOf(scanned)));
		scan.add(new InventoryItemRecord("NOSUCHBARCODE"));
		assertTrue(InventoryAction.loadInventory(scan, true, false, "", ""));
		ArrayList<InventoryItemRecord> catalogue = new ArrayList<InventoryItemRecord>();
		assertTrue(InventoryAction.loadInventory(catalogue, false, true, "", "MAI"));

		InventoryResult result = InventoryAction.compare(scan, catalogue);
		assertTrue(result.getInventoryAvailable().contains(new InventoryItemRecord(barcodeOf(scanned))));
		assertTrue(result.getInventoryOnShelf().contains(new InventoryItemRecord("NOSUCHBARCODE")));
		assertTrue(result.getInventoryInDb().contains(new InventoryItemRecord(barcodeOf(missing))));
	}

	/** An item whose record has no title is listed with an empty title; the load goes on. */
	@Test
	public void anItemOfAnUntitledRecordIsListed() throws Exception {
		int untitled = CirculationFixture.item(null);
		ArrayList<InventoryItemRecord> catalogue = new ArrayList<InventoryItemRecord>();
		assertTrue(InventoryAction.loadInventory(catalogue, false, true, "", "MAI"));

		InventoryItemRecord record = catalogue.get(catalogue.indexOf(new InventoryItemRecord(barcodeOf(untitled))));
		assertEquals("", record.getTitle());
	}
}
