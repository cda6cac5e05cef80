/*
 * Runs against the started test database. The MARC tag, language and country lookups of
 * DbHelpVerify must return the shipped descriptions. DbParam must still release the statements and
 * result sets of its first connection after a second connection is made and closed, and after a
 * later call fails to prepare.
 */
package com.lm.common.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lm.LmTestEnvironment;
import com.lm.common.config.Config;
import com.lm.common.db.DBMSFinder;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.recordmetadata.RecFieldCodeRecord;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The help window: MARC tag help and the language and country code lists; and the database
 * access they go through.
 */
public class DbHelpVerifyTest {

	@BeforeClass
	public static void start() throws Exception {
		// The database starts only once per run, but configuration and session are loaded again
		// for each class.
		LmTestEnvironment.start();
	}

	@Test
	public void marcTagHelp() {
		String[] detail = new String[2];
		// detail receives the tag's name in [0] and its subfield help in [1]; the second lookup
		// overwrites the same array.
		assertTrue(DbHelpVerify.SelectMarcTag("856", "b", detail));
		assertEquals("Electronic location and access", detail[0]);
		assertTrue(detail[1], detail[1].startsWith("$u Uniform Resource Identifier  $z Public note  $y Link text"));
		assertTrue(DbHelpVerify.SelectMarcTag("150", "a", detail));
		assertEquals("Heading - topical term", detail[0]);
	}

	@Test
	public void languageHelpListsLanguagesNotCountries() {
		// With an empty code, no returned language may carry the country name Thailand, which
		// selectCountry gives for th below.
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
		// The result set is opened before the second connection exists; releaseStatement must
		// still find and close it afterwards.
		ResultSet rs = db.retrieveResultSet("SELECT VALUE FROM LMINST.LMCONFIG");
		another().close();
		assertTrue(db.releaseStatement(rs));
	}

	@Test
	public void aSecondConnectionLeavesTheFirstOnesCallsToCloseAtCommit() throws Exception {
		DbParam db = DbConfig.getInstance();
		db.executeSP("CIRCMMON.GET_RETURN_STATUS", new ArrayList<Object>(Arrays.asList(1)), new ArrayList<Object>(Arrays.asList("")));
		// cstmt_share is private, so reflection reads the callable statement executeSP left open,
		// to check that commit closes it.
		Field callable = DbParam.class.getDeclaredField("cstmt_share");
		callable.setAccessible(true);
		Statement call = (Statement) callable.get(db);
		another().close();
		db.commit();
		assertTrue(call.isClosed());
	}

	@Test
	public void aCallThatCannotBePreparedLeavesTheEarlierCallsResultOpen() throws Exception {
		DbParam db = DbConfig.getInstance();
		ResultSet rs = db.getSPResult("CATRCEDT.BROWSE_CALL_NUM", new ArrayList<Object>(Arrays.asList("%")));
		try {
			// A procedure name with a space cannot be prepared; the earlier result must stay
			// readable and releasable.
			db.getSPResult("CATRCEDT.NO SUCH");
			fail();
		} catch (SQLException expected) {
		}
		rs.next();
		assertTrue(db.releaseStatement(rs));
	}

	@Test
	@SuppressWarnings("deprecation")
	public void aConnectionThatRanNoProcedureHasNoMoreResults() {
		DbParam fresh = another();
		try {
			assertFalse(fresh.getMoreResults());
		} finally {
			fresh.close();
		}
	}
}
