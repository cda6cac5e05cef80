package com.lm.common.recordmanager.recordeditor.summary;

import static org.junit.Assert.assertEquals;

import com.lm.LmTestEnvironment;
import com.lm.common.db.DbConfig;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordmanager.RecordFixture;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.catalogue.newedit.model.RecordIdList;
import com.lm.common.recordmanager.recordeditor.REContext;
import com.lm.common.recordmanager.recordeditor.summary.common.data.SummaryData;
import com.lm.common.recordmanager.recordeditor.summary.common.dialog.CopyMultiItemDialog;
import com.lm.tools.Screens;

import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The record summary lists the items attached to a bibliographic record (SummaryData,
 * which the summary's item list and its Print read); an item deleted in the browser (marked
 * deleted, still linked) leaves the list, and the summary of a deleted record says so. Copies of
 * an item (CopyMultiItemDialog) are saved at once.
 */
public class SummaryDataTest {

	/** The program's start: the copy dialog is one of its screens. */
	@BeforeClass
	public static void setUp() throws Exception {
		RecordFixture.startGui();
	}

	@Test
	public void summaryListsTheAttachedItemsOfARecord() throws Exception {
		int bib = RecordFixture.book("The quokka quarterly", "Smith, Ann");
		int first = RecordFixture.item(bib, "3000331");
		int second = RecordFixture.item(bib, "3000332");

		LMRecord record = LMRecordFactory.createLMRecord('b');
		record.setRecordId(bib);
		RecordOperator.loadRecord(record);
		REContext context = new REContext();
		context.setCurrentRecord(record);
		context.setRecType('b');
		RecordIdList list = new RecordIdList();
		list.addRecordId(bib);
		context.setRecordIdList(list);
		SummaryData summary = new SummaryData(context);

		summary.refreshItems();
		assertEquals(SummaryData.STATUS_NORMAL, summary.getStatus());
		assertEquals("[" + first + ", " + second + "]", ids(summary.getItemList()));
		assertEquals("3000332", ((LMRecord) summary.getItemList().get(1)).getVarNonMARCField().getValue("BARCODE"));

		RecordOperator.deleteRecord(first, 'i', false);
		DbConfig.getInstance().commit();
		summary.refreshItems();
		assertEquals("[" + second + "]", ids(summary.getItemList()));

		RecordOperator.deleteRecord(second, 'i', false);
		RecordOperator.deleteRecord(bib, 'b', false);
		DbConfig.getInstance().commit();
		RecordOperator.loadRecord(record);
		assertEquals(SummaryData.STATUS_RECORDDELETED, summary.getStatus());
	}

	@Test
	public void copiesOfAnItemAreSavedAtOnce() throws Exception {
		int bib = RecordFixture.book("The tide tables", null);
		int item = RecordFixture.item(bib, "3000341");
		copyOnce(bib, item);
		// read on a connection of its own: committed
		assertEquals(2, LmTestEnvironment.count("SELECT COUNT(*) FROM LMINST.BIBITEM WHERE BIBID = " + bib));
	}

	@Test
	public void copiesOfAnItemKeepTheLeadingZerosOfItsBarcode() throws Exception {
		// barcodes of the configured 14 digits (LMCONFIG 311), numbered with leading zeros
		int bib = RecordFixture.book("The lagoon log", null);
		int item = RecordFixture.item(bib, "00000000004711");
		copyOnce(bib, item);
		assertEquals("00000000004712", RecordFixture.value("SELECT BARCODE FROM LMINST.ITEM WHERE BIBID = ? AND ITEMID <> ?", bib, item));
	}

	/** "Copy this item several times?": the copy dialog, Generate (one copy), Create. */
	private static void copyOnce(int bib, int item) {
		final Shell shell = new Shell(Display.getDefault());
		Display.getDefault().asyncExec(() -> {
			Screens.click(Screens.button(shell.getShells()[0], "&Generate"));
			Screens.click(Screens.button(shell.getShells()[0], "C&reate"));
		});
		new CopyMultiItemDialog(shell).open(bib, item);
		shell.dispose();
	}

	private static String ids(List items) {
		StringBuilder s = new StringBuilder("[");
		for (Object o : items) {
			s.append(s.length() > 1 ? ", " : "").append(((LMRecord) o).getRecordId());
		}
		return s.append("]").toString();
	}
}
