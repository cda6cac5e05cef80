/*
 * Checks SerialUtility.createNewLink on a check-in 853 pattern linked 2001: the copy takes the
 * link one above the highest already in 1001-2000, or 1001 when none is, and nothing is made once
 * 2000 is taken; for example, existing links 2001 and 1001 give 1002.
 */
package com.lm.serials.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lm.LmTestEnvironment;

import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordmanager.MarcTagDb;

/** Retiring issues links them to a copy of their pattern with a link of its own (1001-2000). */
public class SerialUtilityTest {

	@BeforeClass
	public static void start() throws Exception {
		LmTestEnvironment.start();
	}

	/**
	 * Builds a holdings record with one 853 field per link, all with the same pattern subfields.
	 */
	private static LMRecord holdings(String... links) {
		LMRecord rec = LMRecordFactory.createLMRecord('h');
		for (String link : links)
			rec.getMarcField().addMarcDataTag(MarcTagDb.prepareDataField("853", '1', '0', "$8" + link + "$av.$bno.$u12$vc$i(year)$j(month)$wm"));
		return rec;
	}

	@Test
	public void retiredPatternTakesTheNextFreeLink() {
		MarcTagDb checkinPattern = new MarcTagDb("853", '1', '0', "|82001|av.|bno.|u12|vc|i(year)|j(month)|wm");

		MarcTagDb first = SerialUtility.createNewLink(holdings("2001"), checkinPattern);
		// Only the $8 link changes, from 2001 to 1001; every other subfield is copied as it
		// stands.
		assertEquals("|81001|av.|bno.|u12|vc|i(year)|j(month)|wm", first.getDataWithSubfield());

		assertEquals("1002", SerialUtility.createNewLink(holdings("2001", "1001"), checkinPattern).getData("8"));
		assertNull("no link left", SerialUtility.createNewLink(holdings("2001", "2000"), checkinPattern));
	}
}
