/*
 * Drives the record editor's screens and RecordOperator against the database that setUp starts
 * once, then checks what was stored by querying the base, tag and index tables through
 * RecordFixture.value. Records come from the default templates through RecordFixture, whose save
 * commits. Edits load a record, clone it, change the clone and pass both to saveRecord. Screen
 * tests build a Shell on the default Display, drive widgets found through Screens, and dispose the
 * shell at the end. A dialog that blocks is answered by code queued with display.asyncExec before
 * the call that opens it.
 */
package com.lm.common.recordmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lm.catalogue.import_export.common.LMImportRecord;
import com.lm.common.config.LmSession;
import com.lm.common.db.Db2DbParam;
import com.lm.common.db.DbConfig;
import com.lm.common.dboperator.HeadingChangeOperator;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.catalogue.newedit.model.RecordIdList;
import com.lm.common.recordmanager.lmrecordviewer.LMRecordViewerComposite;
import com.lm.common.recordmanager.lmrecordviewer.summary.HoldingSerialSummary;
import com.lm.common.recordmanager.lmrecordviewer.tagviewer.DataTagComp;
import com.lm.common.recordmanager.recordeditor.ACommonAllGroupImplSuper;
import com.lm.common.recordmanager.recordeditor.REContext;
import com.lm.common.recordmanager.recordeditor.REController;
import com.lm.common.recordmanager.recordeditor.RecLockHandleForRE;
import com.lm.common.recordmanager.recordeditor.commonui.OPACPreviewDialog;
import com.lm.common.recordmanager.recordeditor.detail.DetailView;
import com.lm.common.recordmanager.recordeditor.template.DataTagTmplGroup;
import com.lm.common.recordmanager.recordeditor.template.TemplateView;
import com.lm.common.validator.LMValidator;
import com.lm.common.validator.bean.ValidateResultRecord;
import com.lm.serials.checkin.CheckInController;
import com.lm.tools.Screens;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;
import org.marc4j.marc.ControlField;
import org.marc4j.marc.DataField;
import org.marc4j.marc.MarcFactory;
import org.marc4j.marc.Record;

/**
 * Records made from the default templates (or without one) and saved, edited and deleted
 * as the record editor does it (its template and detail views, RecordOperator: base and tag
 * tables, index tables), and the record locks the editor holds.
 */
public class RecordEditTest {

	/** The program's start: the editor's views below are its screens. */
	@BeforeClass
	public static void setUp() throws Exception {
		// Runs once for the class: the session, the signed-in admin and the connection it leaves
		// are shared by every test below, including the staff id the lock tests read.
		RecordFixture.startGui();
	}

	/**
	 * Counts index rows joined to the value table row holding this exact value, so a value no
	 * record uses any more gives "0". Callers pass the title lowercased and without its leading
	 * article, as "platypus puzzle" for "The platypus puzzle".
	 */
	private static String titleCount(String normalizedTitle) throws Exception {
		return RecordFixture.value("SELECT COUNT(*) FROM LMINST.IDXTITLE I JOIN LMINST.COUNTTITLE C ON C.VALUEID = I.VALUEID"
				+ " WHERE C.VALUE = ?", normalizedTitle);
	}

	@Test
	public void newRecordsOfEveryTypeAreSavedFromTheirTemplates() throws Exception {
		// RecordFixture.book commits the save, so the queries below see the new rows on the shared
		// connection.
		int bib = RecordFixture.book("The platypus puzzle", "Monotreme, Max");
		assertEquals("The platypus puzzle", RecordFixture.value("SELECT TITLE FROM LMINST.BIBBASE WHERE BIBID = ?", bib));
		assertEquals("m", RecordFixture.value("SELECT BIB_STATUS FROM LMINST.BIBBASE WHERE BIBID = ?", bib));
		// The 19 matches the 19 characters of "The platypus puzzle", so the 245 $a entry starts at
		// 1 and covers the whole title.
		assertEquals("[a1,19]", RecordFixture.value("SELECT POSITION FROM LMINST.BIBTAG WHERE BIBID = ? AND TAG = '245'", bib));
		assertEquals("1", titleCount("platypus puzzle"));
		// The author value is stored without its comma and lowercased: "Monotreme, Max" becomes
		// "monotreme max".
		assertEquals("1", RecordFixture.value("SELECT COUNT FROM LMINST.COUNTAUTHOR WHERE VALUE = 'monotreme max'"));

		// An authority from its default template with the same 100 heading as the book above, so
		// both share one author value.
		LMRecord auth = RecordFixture.fromTemplate('a');
		RecordFixture.field(auth, "100", '1', ' ', "a", "Monotreme, Max");
		int authId = RecordFixture.save(auth);
		// "n" is the state of a normal record, as the kelp forest test below also checks.
		assertEquals("n", RecordFixture.value("SELECT REC_STATE FROM LMINST.AUTHBASE WHERE AUTHID = ?", authId));
		// the authority heading is indexed under the author value of the bibliographic record
		assertEquals("1", RecordFixture.value("SELECT COUNT(*) FROM LMINST.IDXAUTHOR I JOIN LMINST.COUNTAUTHOR C"
				+ " ON C.VALUEID = I.VALUEID WHERE C.VALUE = 'monotreme max' AND I.ID = ? AND I.REC_TYPE <> 'b'", authId));

		LMRecord hold = RecordFixture.fromTemplate('h');
		// The holdings record is tied to the book through its fixed BIBID field before the save;
		// HOLDBASE keeps that link.
		hold.getFixedField().setValue("BIBID", String.valueOf(bib));
		RecordFixture.field(hold, "852", ' ', ' ', "a", "Main library", "b", "Stacks");
		int holdId = RecordFixture.save(hold);
		assertEquals(String.valueOf(bib), RecordFixture.value("SELECT BIBID FROM LMINST.HOLDBASE WHERE HOLDID = ?", holdId));

		// RecordFixture.item also gives the item the call number "PZ7 .T4".
		int item = RecordFixture.item(bib, "39000000000099");
		assertEquals(String.valueOf(bib), RecordFixture.value("SELECT BIBID FROM LMINST.BIBITEM WHERE ITEMID = ?", item));
		assertEquals("a", RecordFixture.value("SELECT ITEM_STATUS FROM LMINST.ITEM WHERE ITEMID = ?", item));
	}

	/** The indicators of a tag of a record, as "ind1ind2". */
	private static String indicators(int bib, String tag) throws Exception {
		// The two indicator columns joined, so a blank indicator shows as a space: " 4" is a blank
		// first and a 4 second.
		return RecordFixture.value("SELECT IND1 || IND2 FROM LMINST.BIBTAG WHERE BIBID = ? AND TAG = ?", bib, tag);
	}

	@Test
	public void aBookKeepsTheIndicatorsOfItsTemplate() throws Exception {
		// New, template 1 (Book): the template view shows it, the cataloguer types in the lines
		Shell shell = new Shell(Display.getDefault());
		TemplateView view = new TemplateView(shell, SWT.NONE, 'b', null);
		view.setLMRecordDataToScreen(RecordFixture.fromTemplate('b'), new RecordIdList(), 0, 1);
		// Column 0 holds the line label as "tag|code". The pattern picks the $a lines of the five
		// tags and writes text ending in that label, so each line gets distinct, non-empty data.
		// RecordFixture.save drops template lines left empty, so only these reach the database,
		// with the indicators the template gave them.
		for (TableItem line : Screens.all(view.getDataTagGroup(), Table.class).get(0).getItems()) {
			if (line.getText(0).matches("(245|050|082|490|650)\\|a")) {
				line.setText(DataTagTmplGroup.COLUMN_DATA, "Ocean currents " + line.getText(0));
			}
		}
		// The record is read back from the table, so what is saved is what the screen held.
		int bib = RecordFixture.save(view.getLMRecordDataFromScreen());
		shell.dispose();
		// Each expected pair is "ind1ind2" from the template, none of them typed by the test.
		assertEquals(" 4", indicators(bib, "050"));
		assertEquals("04", indicators(bib, "082"));
		assertEquals("0 ", indicators(bib, "490"));
		assertEquals(" 0", indicators(bib, "650"));
	}

	@Test
	public void aBookWithAShort008IsToldSoBySaveValidation() throws Exception {
		// Save: the validator's findings for a record whose 008 came in cut short
		LMRecord record = RecordFixture.fromTemplate('b');
		RecordFixture.field(record, "245", '1', '0', "a", "The reef census");
		// The 008 is cut to its first 20 characters before validation.
		ControlField f008 = (ControlField) record.getMarcField().getRecord().getVariableField("008");
		f008.setData(f008.getData().substring(0, 20));
		ValidateResultRecord[] findings = LMValidator.validateLMRecord(record, 0, 1);
		// contains depends on how ValidateResultRecord defines equals; the finding is expected
		// under the 008 tag.
		assertTrue(Arrays.asList(findings).contains(new ValidateResultRecord(-10, "TAG 008")));
	}

	@Test
	public void aRecordWithoutTemplateIsSaved() throws Exception {
		// New, "Continue without template": the detail view, a tag added, no type of material given
		LMRecord record = LMRecordFactory.createLMRecord('b');
		// The same reset fromTemplate does, but no template is loaded, so the record has only what
		// the factory gives it.
		LMRecordFactory.resetLMRecordSomeField(record);
		Shell shell = new Shell(Display.getDefault());
		DetailView view = new DetailView(shell, SWT.NONE, 'b', null);
		view.setLMRecordDataToScreen(record, new RecordIdList(), 0);
		// A row is tag, first indicator, second indicator, and data with each subfield code after
		// a '|'.
		view.getDataTagGroup().addRowOfData(new String[] { "245", "1", "0", "|aThe kelp forest" }, 0);
		int bib = RecordFixture.save(view.getLMRecordDataFromScreen());
		shell.dispose();
		assertEquals("The kelp forest", RecordFixture.value("SELECT TITLE FROM LMINST.BIBBASE WHERE BIBID = ?", bib));
		// a normal record (the union catalogue step after the save reads its state)
		assertEquals("n", RecordFixture.value("SELECT REC_STATE FROM LMINST.BIBBASE WHERE BIBID = ?", bib));
	}

	@Test
	public void sortingLinesOfTheSameTextKeepsTheIndicatorsOfEach() throws Exception {
		// The detail view: two 246 lines of the same text with other indicators, one selected, Sort
		LMRecord record = LMRecordFactory.createLMRecord('b');
		LMRecordFactory.resetLMRecordSomeField(record);
		Shell shell = new Shell(Display.getDefault());
		DetailView view = new DetailView(shell, SWT.NONE, 'b', null);
		view.setLMRecordDataToScreen(record, new RecordIdList(), 0);
		view.getDataTagGroup().addRowOfData(new String[] { "245", "1", "0", "|aThe reef guide" }, 0);
		// Both 246 lines carry the same text and differ only in the first indicator, 1 and 3.
		view.getDataTagGroup().addRowOfData(new String[] { "246", "1", "0", "|aReef guide" }, 0);
		view.getDataTagGroup().addRowOfData(new String[] { "246", "3", "0", "|aReef guide" }, 0);
		// The listeners are attached after the rows are in and before Sort is clicked.
		view.addEventListenerForSubComposite();
		// Row 1 is selected before Sort, as a cataloguer would select it.
		Screens.all(view.getDataTagGroup(), Table.class).get(0).setSelection(1);
		Screens.click(Screens.button(view.getDataTagGroup(), "Sort"));
		int bib = RecordFixture.save(view.getLMRecordDataFromScreen());
		shell.dispose();
		// One row of each indicator shows that sorting did not merge or overwrite the two lines of
		// equal text.
		assertEquals("1", RecordFixture.value("SELECT COUNT(*) FROM LMINST.BIBTAG WHERE BIBID = ? AND TAG = '246' AND IND1 = '1'", bib));
		assertEquals("1", RecordFixture.value("SELECT COUNT(*) FROM LMINST.BIBTAG WHERE BIBID = ? AND TAG = '246' AND IND1 = '3'", bib));
	}

	@Test
	public void editingATitleMovesTheRecordToTheNewIndexValue() throws Exception {
		int bib = RecordFixture.book("The echidna atlas", null);
		LMRecord original = LMRecordFactory.createLMRecord('b');
		original.setRecordId(bib);
		assertEquals(RecordOperator.STATE_LOAD_COMPLETE, RecordOperator.loadRecord(original));
		// The clone is what gets changed; the untouched original is passed next to it so
		// saveRecord can tell which index values to drop.
		LMRecord edited = (LMRecord) original.clone();
		DataField title = (DataField) edited.getMarcField().getRecord().getVariableField("245");
		title.getSubfield('a').setData("The echidna gazetteer");

		SaveReport report = RecordOperator.saveRecord(original, edited, false, HeadingChangeOperator.CHANGE_FROM_EDIT);
		assertEquals(RecordOperator.STATE_SAVE_COMPLETE, report.getStatus());
		// The test commits, as RecordFixture.save does after its own saves.
		DbConfig.getInstance().commit();
		// The old value loses its index row and the new one gains it: "echidna atlas" goes to 0
		// and "echidna gazetteer" to 1.
		assertEquals("0", titleCount("echidna atlas"));
		assertEquals("1", titleCount("echidna gazetteer"));
		assertEquals("The echidna gazetteer", RecordFixture.value("SELECT TITLE FROM LMINST.BIBBASE WHERE BIBID = ?", bib));

		// saving without a change saves nothing
		LMRecord again = (LMRecord) edited.clone();
		// A clone of the saved state differs in nothing, so the save reports STATE_SAVE_NOCHANGE.
		assertEquals(RecordOperator.STATE_SAVE_NOCHANGE, RecordOperator.saveRecord(edited, again, false,
				HeadingChangeOperator.CHANGE_FROM_EDIT).getStatus());
	}

	@Test
	public void anItemWithItsOwnCallNumberKeepsItsGroupWhenTheRecordGetsOne() throws Exception {
		int bib = RecordFixture.book("The dugong digest", null);
		int item = RecordFixture.item(bib, "3000777");
		// The item's group is read before the edit, while only the item has a call number.
		String group = RecordFixture.value("SELECT CALLGRPID FROM LMINST.ITEM WHERE ITEMID = ?", item);
		LMRecord original = LMRecordFactory.createLMRecord('b');
		original.setRecordId(bib);
		assertEquals(RecordOperator.STATE_LOAD_COMPLETE, RecordOperator.loadRecord(original));
		LMRecord edited = (LMRecord) original.clone();
		// Adds 050 $a QL737 $b .S63 with indicators blank and 4, giving the record its own call
		// number.
		edited.getMarcField().addMarcDataTag("050", new char[] { 'a', 'b' }, new String[] { "QL737", ".S63" }, ' ', '4');

		assertEquals(RecordOperator.STATE_SAVE_COMPLETE,
				RecordOperator.saveRecord(original, edited, false, HeadingChangeOperator.CHANGE_FROM_EDIT).getStatus());
		DbConfig.getInstance().commit();
		// the item's group still comes from its own call number (PZ7 .T4), not from the record's
		assertEquals(group, RecordFixture.value("SELECT CALLGRPID FROM LMINST.ITEM WHERE ITEMID = ?", item));
	}

	@Test
	public void deletedRecordLeavesTheIndexAndKeepsItsBaseRow() throws Exception {
		int bib = RecordFixture.book("The bilby bulletin", null);
		// Deletion goes through a SaveReport like a save, and the test commits it.
		assertEquals(RecordOperator.STATE_SAVE_COMPLETE, RecordOperator.deleteRecord(bib, 'b', false).getStatus());
		DbConfig.getInstance().commit();
		// The base row stays, marked "d"; only the title's index row goes.
		assertEquals("d", RecordFixture.value("SELECT REC_STATE FROM LMINST.BIBBASE WHERE BIBID = ?", bib));
		assertEquals("0", titleCount("bilby bulletin"));
		// a record that is not there cannot be deleted
		assertFalse(RecordOperator.deleteRecord(987654, 'b', false).getStatus() == RecordOperator.STATE_SAVE_COMPLETE);
	}

	@Test
	public void theOpacPreviewOfABookWithNoAuthorOrFormatShowsItsLanguage() throws Exception {
		// the editor's OPAC preview: no main entry, other author or known format, a language
		LMRecord bib = RecordFixture.fromTemplate('b');
		RecordFixture.field(bib, "245", '1', '0', "a", "Tide tables");
		// A blank BIB_STATUS and a language code, with no 100, 700 or other author field filled.
		bib.getFixedField().setValue("BIB_STATUS", " ");
		bib.getFixedField().setValue("LANG", "eng");
		final Display display = Display.getDefault();
		final Shell shell = new Shell(display);
		final StringBuilder shown = new StringBuilder();
		// open runs until the dialog is closed, so this check is queued first and runs while the
		// preview is up. It finds the preview by its parent shell, records every label text
		// followed by '/', and closes the preview so open returns.
		display.asyncExec(() -> {
			for (Shell preview : display.getShells()) {
				if (preview.getParent() == shell) {
					for (Label label : Screens.all(preview, Label.class)) {
						shown.append(label.getText()).append('/');
					}
					preview.close();
				}
			}
		});
		try {
			new OPACPreviewDialog(shell, SWT.NONE).open(bib);
		} finally {
			shell.dispose();
		}
		// The slashes on both sides mean some label other than the first reads exactly "English".
		assertTrue(shown.toString(), shown.toString().contains("/English/"));
	}

	@Test
	public void anEdited863LineGetsTheSequenceAfter10OfItsLink() throws Exception {
		// the holdings viewer's data tags: an 863 line without $8 beside lines 1.9 and 1.10, edited
		LMRecord hold = RecordFixture.fromTemplate('h');
		// Two 863 lines linked to 1, with sequences 9 and 10; the third line has no $8.
		hold.getMarcField().addMarcDataTag("863", new char[] { '8', 'a' }, new String[] { "1.9", "9" }, ' ', ' ');
		hold.getMarcField().addMarcDataTag("863", new char[] { '8', 'a' }, new String[] { "1.10", "10" }, ' ', ' ');
		hold.getMarcField().addMarcDataTag("863", new char[] { 'a' }, new String[] { "11" }, ' ', ' ');
		Shell shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		DataTagComp tags = new DataTagComp(shell, 0, 'h');
		tags.loadData(tags.convertDataFields(hold, null, true));
		shell.setSize(800, 400);
		shell.open();
		// Drains pending events so the table is laid out before cell bounds are read.
		while (shell.getDisplay().readAndDispatch()) {
		}
		Table table = Screens.all(tags, Table.class).get(0);
		// a click on the last line's Data opens its edit box; closing the box numbers its $8
		int line = table.getItemCount() - 1;
		// Column 3 is the data column, the one read back below.
		Rectangle cell = table.getItem(line).getBounds(3);
		Event click = new Event();
		click.x = cell.x + 5;
		click.y = cell.y + cell.height / 2;
		click.button = 1;
		// A left-button press 5 pixels into the data cell, halfway down, as a real click would
		// land.
		table.notifyListeners(SWT.MouseDown, click);
		// Disposing the edit box ends the edit, which is what numbers the line's $8.
		Screens.all(table, Text.class).get(0).dispose();
		String data = table.getItem(line).getText(3);
		shell.dispose();
		// The sequences under link 1 are 9 and 10. The highest, taken as a number, is 10, so the
		// new line gets 11, as "1.11". Compared as text, "1.9" would rank above "1.10".
		assertEquals("|81.11|a11", data);
	}

	@Test
	public void anIssueLineWithoutSubfield8IsShownOnTheGeneralTab() throws Exception {
		// the holdings viewer: an 863 line typed without $8
		LMRecord hold = RecordFixture.fromTemplate('h');
		hold.getMarcField().addMarcDataTag("863", new char[] { 'a' }, new String[] { "12" }, ' ', ' ');
		Shell shell = new Shell(Display.getDefault());
		try {
			LMRecordViewerComposite viewer = new LMRecordViewerComposite(shell, SWT.NONE, 0, 'h');
			assertTrue(viewer.show(hold));
			// The first DataTagComp in the viewer is the General tab's.
			Table general = Screens.all(Screens.all(viewer, DataTagComp.class).get(0), Table.class).get(0);
			TableItem last = general.getItem(general.getItemCount() - 1);
			// Tag and data columns joined: the typed line is last and still has no $8.
			assertEquals("863|a12", last.getText(0) + last.getText(3));
		} finally {
			shell.dispose();
		}
	}

	@Test
	public void rightClickingACallNumberLeavesNoStatementOpen() throws Exception {
		// the item editor's call number: a right-click lists the call numbers starting with its $a
		RecordFixture.item(RecordFixture.book("The manatee manual", null), "3000888");
		Shell shell = new Shell(Display.getDefault());
		StyledText callNumber = new StyledText(shell, SWT.NONE);
		callNumber.setText("|aPZ7");
		ACommonAllGroupImplSuper.addRightClickForCallNumField(callNumber, true);
		// Reads the static mapStmts map of Db2DbParam by reflection, so its size can be compared
		// before and after the lookup.
		Field statements = Db2DbParam.class.getDeclaredField("mapStmts");
		statements.setAccessible(true);
		int open = ((Map<?, ?>) statements.get(null)).size();
		// MenuDetect is the right-click event the call number field listens for.
		callNumber.notifyListeners(SWT.MenuDetect, new Event());
		int left = ((Map<?, ?>) statements.get(null)).size();
		shell.dispose();
		// An equal size means the lookup left no new entry in the map.
		assertEquals(open, left);
	}

	/** A Z39.50 record the browser hands to the editor is stamped when it is taken, not when the first one was. */
	@Test
	public void aZ3950RecordTakenLaterIsStampedWhenItIsTaken() throws Exception {
		// A record with only a leader, as the browser can hand over.
		Record z39 = MarcFactory.newInstance().newRecord("00000nam a2200000 a 4500");
		// The first record is made and discarded, and the pause makes the next one's time differ
		// from it.
		new LMImportRecord(z39, 0, 'b');
		Thread.sleep(50);
		String taken = DateOperator.timestamp(new Date(), false);

		String created = new LMImportRecord(z39, 0, 'b').getLMRecord().getFixedField().getValue("CREATED");
		// The two stamps are compared as text. The second record must be stamped no earlier than
		// the moment taken between the two.
		assertTrue("created " + created + ", taken " + taken, created.compareTo(taken) >= 0);
	}

	/** A save report holding a base-table and a tag-table error tells of those two, not of a savepoint failure. */
	@Test
	public void aSaveReportTellsOnlyOfTheErrorsAddedToIt() {
		SaveReport report = new SaveReport();
		report.addError(SaveReport.ERROR_SAVE_BASE);
		report.addError(SaveReport.ERROR_SAVE_TAG);
		// Only the two errors added are reported; ERROR_CANNOT_CREATE_SAVEPOINT was never added.
		assertTrue(report.hasError(SaveReport.ERROR_SAVE_TAG));
		assertFalse(report.hasError(SaveReport.ERROR_CANNOT_CREATE_SAVEPOINT));
	}

	@Test
	public void editorLocksKeepOthersFromEditing() throws Exception {
		int bib = RecordFixture.book("The dingo diaries", null);
		int staff = LmSession.getCurrentStaff().getStaffId();
		// The messages below name the modes: 1 edit, 2 view, 0 a new record.
		assertTrue(RecLockHandleForRE.isRecordCanOpen(1, bib, 'b'));

		// The Timestamp returned identifies the lock and is what unLockRecord needs to release it.
		Timestamp write = RecLockHandleForRE.lockRecord(1, bib, 'b', staff);
		assertNotNull(write);
		assertFalse("edit while being edited", RecLockHandleForRE.isRecordCanOpen(1, bib, 'b'));
		assertFalse("view while being edited", RecLockHandleForRE.isRecordCanOpen(2, bib, 'b'));
		// A new record is never blocked by another staff's lock.
		assertTrue("new record", RecLockHandleForRE.isRecordCanOpen(0, bib, 'b'));
		RecLockHandleForRE.unLockRecord(staff, write);

		// A view lock lets others view but not edit.
		Timestamp read = RecLockHandleForRE.lockRecord(2, bib, 'b', staff);
		assertTrue("view while being viewed", RecLockHandleForRE.isRecordCanOpen(2, bib, 'b'));
		assertFalse("edit while being viewed", RecLockHandleForRE.isRecordCanOpen(1, bib, 'b'));
		RecLockHandleForRE.unLockRecord(staff, read);
		assertTrue(RecLockHandleForRE.isRecordCanOpen(1, bib, 'b'));
		// Mode 0 takes no lock, so there is nothing to release.
		assertNull(RecLockHandleForRE.lockRecord(0, bib, 'b', staff));
	}

	@Test
	public void aRecordOpenedAgainAfterTheSummaryIsLockedAgain() throws Exception {
		// A record open in the detail view (view mode: no question on leaving), Summary View, then
		// the editor again
		int bib = RecordFixture.book("The wallaby way", null);
		LMRecord record = LMRecordFactory.createLMRecord('b');
		record.setRecordId(bib);
		assertEquals(RecordOperator.STATE_LOAD_COMPLETE, RecordOperator.loadRecord(record));
		REContext context = new REContext();
		// Template -1 and expected view 'd' open the loaded record in the detail view, with a
		// one-entry list whose current row is this record.
		context.setTemplateId(-1);
		context.setRecType('b');
		context.setCurrentRecord(record);
		// The original is a clone, so edits to the current record leave it unchanged.
		context.setOriginalRecord((LMRecord) record.clone());
		context.setExpectedView('d');
		context.setOperationMode(2);
		RecordIdList list = new RecordIdList();
		list.addRecordId(bib);
		list.setCurrentRowIndexFromSearchResult(0);
		context.setRecordIdList(list);
		Shell shell = new Shell(Display.getDefault());
		REController editor = new REController(shell, SWT.NONE, context);
		// Opening the editor takes the edit lock, so another edit is refused.
		editor.openRecordEditor();
		assertFalse(RecLockHandleForRE.isRecordCanOpen(1, bib, 'b'));
		// Leaving for the summary releases the lock.
		Screens.click(Screens.button(Screens.all(shell, DetailView.class).get(0), "&Summary View"));
		assertTrue(RecLockHandleForRE.isRecordCanOpen(1, bib, 'b'));
		// the summary's Edit ends in openRecordEditor with the record in the detail view
		context.setExpectedView('d');
		editor.openRecordEditor();
		assertFalse(RecLockHandleForRE.isRecordCanOpen(1, bib, 'b'));
		shell.dispose();
	}

	@Test
	public void authorityAndHoldingsRecordsOpenForEditing() throws Exception {
		LMRecord auth = RecordFixture.fromTemplate('a');
		RecordFixture.field(auth, "150", ' ', ' ', "a", "Wombats");
		int authId = RecordFixture.save(auth);
		// an authority record belongs to no branch; a holdings record to the staff's own
		assertTrue(RecLockHandleForRE.canAccessAcrossBranch(1, authId, 'a'));
		assertTrue(RecLockHandleForRE.canAccessAcrossBranch(2, authId, 'a'));
		LMRecord hold = RecordFixture.fromTemplate('h');
		RecordFixture.field(hold, "852", ' ', ' ', "a", "Main library", "h", "QL737 .M3");
		// The holdings record is saved with an 852 location and call number, then checked for
		// editing.
		assertTrue(RecLockHandleForRE.canAccessAcrossBranch(1, RecordFixture.save(hold), 'h'));
	}

	@Test
	public void holdingsFromTheTemplateIsListedUnderItsTitle() throws Exception {
		// Serial > CheckIn: the title's Summary, Record type Holdings, New, template 3, the wizard
		int bib = RecordFixture.book("The seagrass quarterly", null);
		final Display display = Display.getDefault();
		Shell shell = new Shell(display);
		CheckInController summary = new CheckInController(shell, bib);
		// The first Combo on the summary tab is the Record type list.
		Combo type = Screens.all(summary.summaryTab, Combo.class).get(0);
		type.select(type.indexOf("Holdings"));
		// SWT's select does not send a Selection event, so it is fired here for the tab to react.
		type.notifyListeners(SWT.Selection, null);
		// New opens the template selector and waits in its loop. This runnable runs there and
		// queues the inner one before pressing Select, so the inner one runs in the wizard Select
		// opens. Queued later, it would run after the wizard had closed.
		display.asyncExec(() -> {
			display.asyncExec(() -> {
				// the wizard: the 852 typed, Finish
				Shell wizard = shell(display, "Test Wizard");
				for (Text text : Screens.all(wizard, Text.class)) {
					// The 852 line appears with empty $a, $b and $h.
					if (text.getText().equals("|a|b|h")) {
						text.setText("|aMAI|bStacks|hQC1");
					}
				}
				Screens.click(Screens.button(wizard, "&Finish"));
			});
			Screens.click(Screens.button(shell(display, "Template selector"), "&Select"));
		});
		Screens.click(Screens.button(summary.summaryTab, "&New"));
		final String[] findings = new String[1];
		save(display, shell, findings);
		assertEquals("the template's 008 is accepted", "OK", findings[0]);
		// The new holdings record is listed once under the title.
		assertEquals(1, new HoldingSerialSummary().getdataTable(bib).size());
		// the saved record is edited from now on: a change saved again is an edit of it
		for (TableItem line : Screens.all(Screens.all(shell, DataTagComp.class).get(0), Table.class).get(0).getItems()) {
			if (line.getText(0).equals("852")) {
				// Column 3 holds the data; this changes the $h to QC2.
				line.setText(3, "|aMAI|bStacks|hQC2");
			}
		}
		save(display, shell, findings);
		int hold = Integer.parseInt(RecordFixture.value("SELECT HOLDID FROM LMINST.HOLDBASE WHERE BIBID = ?", bib));
		// The second save is logged as an edit, so the record was not created twice.
		assertEquals("1", RecordFixture.value("SELECT COUNT(*) FROM LMINST.HOLDUPDATEHIST WHERE HOLDID = ? AND ACTION = 'e'", hold));
		// Close with no further change closes the tab
		LMRecordViewerComposite viewer = Screens.all(shell, LMRecordViewerComposite.class).get(0);
		// Nothing changed after the second save, so Close closes the tab without asking.
		assertFalse(viewer.isDirty());
		Screens.click(Screens.button(viewer, "&Close"));
		assertTrue(viewer.isDisposed());
		shell.dispose();
	}

	/** Save: the validator's findings, Close&Save. */
	private static void save(final Display display, Shell shell, final String[] findings) {
		// Save opens the validation dialog and waits in its loop. This queued runnable keeps the
		// first cell of its table and presses Close&Save to let the save go on. In the label, &&
		// is a literal ampersand and the single & marks the mnemonic.
		display.asyncExec(() -> {
			Shell check = shell(display, "Summary validate result dialog");
			findings[0] = Screens.all(check, Table.class).get(0).getItem(0).getText(0);
			Screens.click(Screens.button(check, "Close&&&Save"));
		});
		Screens.click(Screens.button(shell, "&Save"));
	}

	private static Shell shell(Display display, String title) {
		// Looks among the display's shells for an exact title match; the first match wins.
		for (Shell shell : display.getShells()) {
			if (title.equals(shell.getText())) {
				return shell;
			}
		}
		// Fails the test with the title that was looked for when no such window is open.
		throw new AssertionError("no window " + title);
	}
}
