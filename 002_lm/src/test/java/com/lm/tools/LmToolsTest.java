/*
 * Runs the LmTools command line against the test database and checks which index rows it rewrites.
 * One bib record is made for the whole class and is indexed when it is saved. Each test changes
 * that record's stored rows directly over JDBC, calls main, and then counts or reads the rows to
 * see what main did. Both tests share the one record, so the reindex test ends by rebuilding the
 * title row it removed.
 */
package com.lm.tools;

import static com.lm.LmTestEnvironment.count;
import static org.junit.Assert.assertEquals;

import com.lm.LmTestEnvironment;
import com.lm.common.recordmanager.IndexOperator;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * LmTools: "reindex b<bibid>" rebuilds a record's index rows, "relccall <id>" recomputes
 * the sort value of an LC call number; other arguments only print the usage.
 */
public class LmToolsTest {

	/**
	 * Bibid of the record both tests use; it is set once in start.
	 */
	private static int bib;

	@BeforeClass
	public static void start() throws Exception {
		// Must run first, because ToolRecords saves through the environment it starts.
		LmTestEnvironment.start();
		bib = ToolRecords.bib("Reindexed title", "9780000000028", "QA76.73 .J38");
	}

	@Test
	public void reindexRebuildsTheIndexOfOneRecord() throws Exception {
		// Saving the record wrote exactly one title row, so the row deleted next is the one
		// reindex has to bring back.
		assertEquals(1, count("SELECT COUNT(*) FROM LMINST.IDXTITLE WHERE BIBID = " + bib));
		update("DELETE FROM LMINST.IDXTITLE WHERE BIBID = " + bib);

		LmTools.main(new String[] { "reindex", "b" + bib });
		assertEquals(1, count("SELECT COUNT(*) FROM LMINST.IDXTITLE WHERE BIBID = " + bib));

		update("DELETE FROM LMINST.IDXTITLE WHERE BIBID = " + bib);
		// a record type other than a, b, h, or no id: usage only
		LmTools.main(new String[] { "reindex", "x" + bib });
		// The id carries no record-type letter; per the class comment, this only prints the usage.
		LmTools.main(new String[] { "reindex", "2020", "500" });
		// Neither of the two calls above wrote a title row, so the count stays at 0 after the
		// delete.
		assertEquals(0, count("SELECT COUNT(*) FROM LMINST.IDXTITLE WHERE BIBID = " + bib));
		// Puts the title row back so the shared record is fully indexed again.
		LmTools.main(new String[] { "reindex", "b" + bib });
	}

	@Test
	public void relccallRecomputesTheSortValue() throws Exception {
		// count is used here to read one integer: the VALUEID of the record's LC call index row,
		// which keys its COUNTLCCALL row.
		int valueId = count("SELECT VALUEID FROM LMINST.IDXLCCALL WHERE ID = " + bib + " AND REC_TYPE = 'b'");
		// This value differs from the normalized call number, so the VALUE assertion below passes
		// only if relccall rewrote it.
		update("UPDATE LMINST.COUNTLCCALL SET VALUE = 'stale' WHERE VALUEID = " + valueId);

		LmTools.main(new String[] { "relccall", String.valueOf(valueId) });
		try (Connection c = DriverManager.getConnection(LmTestEnvironment.url, "lm", "lm");
				ResultSet rs = c.createStatement().executeQuery("SELECT VALUE, DISPLAY FROM LMINST.COUNTLCCALL WHERE VALUEID = " + valueId)) {
			rs.next();
			// DISPLAY keeps the call number as it was entered, while VALUE must equal
			// IndexOperator.normalizeCallNumber applied to the same text.
			assertEquals("QA76.73 .J38", rs.getString("DISPLAY"));
			assertEquals(IndexOperator.normalizeCallNumber("QA76.73 .J38"), rs.getString("VALUE"));
		}
	}


	/**
	 * Runs one statement on its own connection and commits it, so the change is visible to the
	 * connection LmTools uses.
	 */
	private static void update(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(LmTestEnvironment.url, "lm", "lm"); Statement s = c.createStatement()) {
			s.executeUpdate(sql);
			c.commit();
		}
	}
}
