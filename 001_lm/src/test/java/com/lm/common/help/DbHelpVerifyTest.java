package com.lm.common.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lm.LmTestEnvironment;
import com.lm.common.recordmetadata.RecFieldCodeRecord;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The help window: MARC tag help and the language and country code lists.
 */
public class DbHelpVerifyTest {

	@BeforeClass
	public static void start() throws Exception {
		LmTestEnvironment.start();
	}

	@Test
	public void marcTagHelp() {
		String[] detail = new String[2];
		assertTrue(DbHelpVerify.SelectMarcTag("856", "b", detail));
		assertEquals("Electronic location and access", detail[0]);
		assertTrue(detail[1], detail[1].startsWith("$u Uniform Resource Identifier  $z Public note  $y Link text"));
		assertTrue(DbHelpVerify.SelectMarcTag("150", "a", detail));
		assertEquals("Heading - topical term", detail[0]);
	}

	@Test
	public void languageHelpListsLanguagesNotCountries() {
		for (RecFieldCodeRecord language : DbHelpVerify.selectLanguage("")) {
			assertFalse(language.getEngDesc().equals("Thailand"));
		}
		assertEquals("English", DbHelpVerify.selectLanguage("eng")[0].getEngDesc());
		assertEquals("Thailand", DbHelpVerify.selectCountry("th")[0].getEngDesc());
	}
}
