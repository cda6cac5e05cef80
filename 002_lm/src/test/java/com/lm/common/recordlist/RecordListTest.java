/*
 * Calls RecordListManager as the record list browser and editor do, on three books imported once.
 * Each test creates its own slot through create, which normalizes the slot id, initializes it and
 * writes a profile. The tests then fill, copy, subtract, lock or empty the slot and check the
 * counts the manager reports. The last test opens the profile dialog on a slot set through
 * RecordListConstants.
 */
package com.lm.common.recordlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lm.catalogue.import_export.CatalogueFixture;
import com.lm.common.misc.model.StringTableInfo;
import com.lm.common.recordlist.editor.RecordListProfileDlg;
import com.lm.tools.Screens;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Record lists through RecordListManager, as the record list browser and editor call it:
 * a list slot is created, filled, copied, read back, locked and emptied (CATRLIST procedures).
 */
public class RecordListTest {
	/**
	 * Ids of the three imported books, in import order, shared by every test.
	 */
	private static List<Integer> books;

	@BeforeClass
	public static void start() throws Exception {
		CatalogueFixture.start();
		books = CatalogueFixture.importBooks(CatalogueFixture.book("List one", "Lister, A", "2020"),
				CatalogueFixture.book("List two", "Lister, B", "2021"), CatalogueFixture.book("List three", "Lister, C", "2022"));
	}

	private static RecordListManager manager() {
		// A single instance, so every test works on the same manager.
		return RecordListManager.getInstance();
	}

	private static String create(String slot, String name) {
		// The slot number becomes the manager's record list id, which is used for every later
		// call.
		String id = manager().getNormalizedRecordListID(slot);
		manager().initialRecordListID(id);
		// The profile holds the list name, the record type "b" and the logged-in user id; creation
		// must succeed.
		assertTrue(manager().createRecordListProfile(id, new String[] { name, "b", String.valueOf(manager().getLoginUserID()) }));
		return id;
	}

	private static String ids(Integer... ids) {
		// Space-separated ids with a trailing space, e.g. ids(5, 7) gives "5 7 ".
		StringBuilder s = new StringBuilder();
		for (Integer id : ids) {
			s.append(id).append(' ');
		}
		return s.toString();
	}

	@Test(timeout = 120000)
	public void aListIsCreatedFilledCopiedAndEmptied() throws Exception {
		String first = create("1", "New books");
		// Adds the first two books to the first list.
		manager().insertIntoDB(new String[] { ids(books.get(0), books.get(1)), null }, first);
		// Syncs the working list with the record list table before counting.
		manager().syncRecordListXXXWithRecordListTable(first);
		assertEquals("2", manager().getCountOfRecordID(first));
		// The name just used now counts as a duplicate.
		assertTrue(manager().isRecordListNameDuplicated("New books"));

		// Two slots; retrieveRecordListData writes the record count into the first.
		List<Object> count = new ArrayList<Object>(Arrays.asList("", ""));
		StringTableInfo rows = manager().retrieveRecordListData(first, count);
		assertEquals("2", count.get(0));
		// Rows come back in list order, with BIBID and DISPLAY columns.
		assertEquals(String.valueOf(books.get(0)), rows.tableGetItem(0).getValue(rows.getColumnIndex("BIBID")));
		assertTrue(rows.tableGetItem(1).getValue(rows.getColumnIndex("DISPLAY")).startsWith("List two"));

		// copying adds the records the target lacks
		String second = create("2", "Reading list");
		manager().insertIntoDB(new String[] { ids(books.get(1), books.get(2)) }, second);
		// The second list holds books 1 and 2. Copying the first list (0 and 1) adds only book 0,
		// giving 3.
		assertTrue(manager().copyRecordListXXX(first, second));
		assertEquals("3", manager().getCountOfRecordID(second));

		// taking ids out, then emptying the slot
		assertTrue(manager().substractWithDB(new String[] { ids(books.get(0)) }, second));
		assertEquals("2", manager().getCountOfRecordID(second));
		assertTrue(manager().emptyRecordListProfile(second));
		assertEquals("0", manager().getCountOfRecordID(second));
		// Once emptied, the name is free again.
		assertFalse(manager().isRecordListNameDuplicated("Reading list"));
	}

	@Test(timeout = 120000)
	public void aLockedListIsNotLockedAgainNorCreated() throws Exception {
		String id = create("3", "Locked list");
		assertTrue(manager().setLockRecordListTable(id));
		// A second lock on a locked list fails.
		assertFalse(manager().setLockRecordListTable(id));
		// While locked, the slot can't be created again or emptied.
		assertFalse(manager().createRecordListProfile(id, new String[] { "Other", "b", "1" }));
		assertFalse(manager().emptyRecordListProfile(id));
		assertTrue(manager().setUnLockRecordListTable(id));
		// After an unlock the list can be locked again; it is then unlocked for the next test.
		assertTrue(manager().setLockRecordListTable(id));
		manager().setUnLockRecordListTable(id);
	}

	@Test(timeout = 120000)
	public void theEditorDropsRecordsThatNoLongerExist() throws Exception {
		String id = create("4", "Check list");
		// 99999 is an id no imported book has.
		manager().insertIntoDB(new String[] { ids(books.get(0), books.get(2), 99999) }, id);
		ArrayList<Object> inList = new ArrayList<Object>();
		ArrayList<Object> existing = new ArrayList<Object>();
		manager().retrieveDataRecordList(id, inList);
		manager().compareData("b", id, existing);
		// The list still holds all three ids.
		assertEquals(3, inList.size());
		// compareData keeps only the ids whose records exist, in list order.
		assertEquals(Arrays.asList((Object) String.valueOf(books.get(0)), String.valueOf(books.get(2))), existing);
	}

	/** The editor's profile dialog offers the list's name for renaming (OK would store what it shows). */
	@Test(timeout = 120000)
	public void theProfileDialogShowsTheListsName() throws Exception {
		CatalogueFixture.startGui();
		// The dialog reads the list's id, name and type from these static fields, so they are set
		// before it opens.
		RecordListConstants.recordListID = create("5", "Profile list");
		RecordListConstants.recordListName = "Profile list";
		RecordListConstants.recordType = "b";
		Display display = Display.getDefault();
		Shell parent = new Shell(display);
		final String[] shown = new String[1];
		// Runs once the dialog is open. It reads the first Text of each child shell of the parent,
		// then presses Cancel so nothing is stored.
		display.asyncExec(() -> {
			for (Shell open : parent.getShells()) {
				shown[0] = Screens.all(open, Text.class).get(0).getText();
				Screens.click(Screens.button(open, "&Cancel"));
			}
		});
		new RecordListProfileDlg(parent).open();
		parent.dispose();
		assertEquals("Profile list", shown[0]);
	}
}
