/*
 * Checks that an OPAC brief layout saved with DBConnector.setOpacDisplay comes back from
 * loadOpacDisplay in its order, and that a save failing partway leaves the earlier layout in
 * place. Both tests write to the same "b" layout in one shared database, so each test first saves
 * its own layout before it checks anything.
 */
package com.lm.management.opacdisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lm.LmTestEnvironment;
import com.lm.common.db.DbConfig;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The OPAC's brief display layout saved as the OPAC Display screen saves it, and loaded
 * back in its order.
 */
public class OpacDisplayTest {

	@BeforeClass
	public static void setUp() throws Exception {
		// Starts the database once for the whole class, before any test runs.
		LmTestEnvironment.start();
	}

	/**
	 * Every property except order, tag and description is fixed, so the rows built here differ
	 * only in those three, and both language descriptions get the same text.
	 */
	private static DisplayRecord field(int order, String tag, String description) {
		DisplayRecord record = new DisplayRecord();
		record.setFieldType('m');
		record.setRecordType('b');
		record.setFieldId(0);
		record.setTag(tag);
		record.setsubfieldList("a");
		record.setOrder(order);
		record.setIndex("");
		record.setDspShow("All");
		record.setEngDesc(description);
		record.setThaiDesc(description);
		return record;
	}

	@Test
	public void briefDisplayIsSavedAndLoadedInOrder() throws Exception {
		ArrayList<DisplayRecord> bib = new ArrayList<DisplayRecord>();
		bib.add(field(1, "245", "Title"));
		bib.add(field(2, "100", "Author"));
		// An empty item list is saved with the layout, which is why the load below must return no
		// item rows.
		assertTrue(DBConnector.setOpacDisplay("b", bib, new ArrayList<DisplayRecord>()));

		ArrayList<DisplayRecord> loadedBib = new ArrayList<DisplayRecord>();
		ArrayList<DisplayRecord> loadedItem = new ArrayList<DisplayRecord>();
		assertTrue(DBConnector.loadOpacDisplay("b", loadedBib, loadedItem));
		assertEquals(2, loadedBib.size());
		// Joining three getters checks in one assertion that the first loaded row is the order-1
		// field, with its tag, English description and display setting intact.
		assertEquals("245 Title All", loadedBib.get(0).getTag() + " " + loadedBib.get(0).getEngDesc() + " " + loadedBib.get(0).getDspShow());
		assertEquals("100", loadedBib.get(1).getTag());
		assertEquals(0, loadedItem.size());
	}
	@Test
	public void failedSaveKeepsTheSavedLayout() throws Exception {
		ArrayList<DisplayRecord> bib = new ArrayList<DisplayRecord>();
		bib.add(field(1, "245", "Title"));
		assertTrue(DBConnector.setOpacDisplay("b", bib, new ArrayList<DisplayRecord>()));
		// a description longer than its column fails the insert after the old rows were deleted
		ArrayList<DisplayRecord> changed = new ArrayList<DisplayRecord>();
		changed.add(field(1, "100", "Author"));
		// "Subject" repeated 40 times is 7 × 40 = 280 characters, so this second row is the one
		// whose insert fails.
		changed.add(field(2, "650", "Subject".repeat(40)));
		assertFalse(DBConnector.setOpacDisplay("b", changed, new ArrayList<DisplayRecord>()));
		// The commit makes permanent anything the failed save left pending, so the load below
		// would show a delete that had not been undone.
		DbConfig.getInstance().commit();

		ArrayList<DisplayRecord> loadedBib = new ArrayList<DisplayRecord>();
		assertTrue(DBConnector.loadOpacDisplay("b", loadedBib, new ArrayList<DisplayRecord>()));
		// A single row with tag 245 means the first save survived and neither row of the failed
		// save was kept.
		assertEquals(1, loadedBib.size());
		assertEquals("245", loadedBib.get(0).getTag());
	}
}
