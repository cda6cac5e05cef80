package com.lm.common.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lm.LmTestEnvironment;
import com.lm.common.config.Config;
import com.lm.common.db.DBMSFinder;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.recordmetadata.RecFieldCodeRecord;

import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The help window: MARC tag help and the language and country code lists; and the database
 * access they go through.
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

	/** A second connection, as DbConfig makes one when the first stops answering. */
	private static DbParam another() {
		return DBMSFinder.getDBMSManager(Config.getDbDatabase(), Config.getDbDrivers(), Config.getDbName(), Config.getDbUser(), Config.getDbPassword());
	}

	@Test
	public void aSecondConnectionLeavesTheFirstOnesResultSetsToRelease() throws Exception {
		DbParam db = DbConfig.getInstance();
		ResultSet rs = db.retrieveResultSet("SELECT VALUE FROM LMINST.LMCONFIG");
		another().close();
		assertTrue(db.releaseStatement(rs));
	}
}
