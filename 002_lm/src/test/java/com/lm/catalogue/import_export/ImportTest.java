package com.lm.catalogue.import_export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Import (job 44): an ISO 2709 file becomes catalogue records.
 */
public class ImportTest {

	@BeforeClass
	public static void start() throws Exception {
		CatalogueFixture.start();
	}

	@Test(timeout = 120000)
	public void iso2709FileBecomesBibliographicRecords() throws Exception {
		List<Integer> ids = CatalogueFixture.importBooks(
				CatalogueFixture.book("Import one", "Author, One", "2021"),
				CatalogueFixture.book("Import two", "Author, Two", "2022"));
		assertEquals(2, ids.size());
		assertTrue(CatalogueFixture.title(ids.get(0)).startsWith("Import one"));
		assertTrue(CatalogueFixture.title(ids.get(1)).startsWith("Import two"));
	}
}
