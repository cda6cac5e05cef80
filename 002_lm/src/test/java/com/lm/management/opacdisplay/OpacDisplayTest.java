package com.lm.management.opacdisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lm.LmTestEnvironment;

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
		LmTestEnvironment.start();
	}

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
		assertTrue(DBConnector.setOpacDisplay("b", bib, new ArrayList<DisplayRecord>()));

		ArrayList<DisplayRecord> loadedBib = new ArrayList<DisplayRecord>();
		ArrayList<DisplayRecord> loadedItem = new ArrayList<DisplayRecord>();
		assertTrue(DBConnector.loadOpacDisplay("b", loadedBib, loadedItem));
		assertEquals(2, loadedBib.size());
		assertEquals("245 Title All", loadedBib.get(0).getTag() + " " + loadedBib.get(0).getEngDesc() + " " + loadedBib.get(0).getDspShow());
		assertEquals("100", loadedBib.get(1).getTag());
		assertEquals(0, loadedItem.size());
	}
}
