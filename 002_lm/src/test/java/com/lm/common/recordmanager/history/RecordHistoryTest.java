/*
 * Exercises three CATRCEDT procedures on data that each test makes for itself: an item's
 * circulation history filtered by type codes and dates, deletion of a record's update history
 * between two days, and a browse of call numbers by prefix. Rows come from RecordFixture,
 * HistoryOperator or plain SQL and are committed before the procedure is called through DbParam.
 * Results are flattened by rows into "|"-joined strings for comparison. Where a procedure returns
 * two result sets, the test moves to the next set on the same ResultSet before releasing its
 * statement.
 */
package com.lm.common.recordmanager.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.HistoryOperator;
import com.lm.common.record.LMRecord;
import com.lm.common.recordmanager.RecordFixture;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The record editor's history and call number helpers (CATRCEDT): an item's
 * circulation history by type and dates, deleting editing history between two days, and the call
 * numbers offered while typing one.
 */
public class RecordHistoryTest {

	@BeforeClass
	public static void setUp() throws Exception {
		RecordFixture.start();
	}

	/**
	 * Reads every remaining row of rs and joins its first columns with "|"; a row (o, 1) read with
	 * columns 2 gives "o|1". db is not used, and the statement is left open for the caller.
	 */
	private static List<String> rows(DbParam db, ResultSet rs, int columns) throws Exception {
		List<String> rows = new ArrayList<String>();
		while (rs.next()) {
			StringBuilder row = new StringBuilder();
			for (int i = 1; i <= columns; i++) {
				row.append(i == 1 ? "" : "|").append(rs.getString(i));
			}
			rows.add(row.toString());
		}
		return rows;
	}

	@Test
	public void itemCirculationHistoryByTypeAndDates() throws Exception {
		int bib = RecordFixture.book("History of the quoll", null);
		int item = RecordFixture.item(bib, "39000000000123");
		Connection c = DbConfig.getInstance().getConnection();
		try (Statement s = c.createStatement()) {
			// One loan, 9101, for the new item; its details fall on Jan 10 (o), Jan 20 (r) and Mar
			// 1 (i).
			s.executeUpdate("INSERT INTO LMINST.CIRCTRAN (CIRCID, ITEMID, PTNID, RULEID, DUE, STATUS) VALUES (9101, " + item
					+ ", 0, 1, TIMESTAMP '2024-02-01 00:00:00', 'o')");
			s.executeUpdate("INSERT INTO LMINST.CIRCDETAIL (CIRCID, \"DATE\", CIRC_TYPE, STAFFID, BRANCHID) VALUES"
					+ " (9101, TIMESTAMP '2024-01-10 10:00:00', 'o', 1, 'MAI'), (9101, TIMESTAMP '2024-01-20 10:00:00', 'r', 1, 'MAI'),"
					+ " (9101, TIMESTAMP '2024-03-01 10:00:00', 'i', 1, 'MAI')");
		}
		// Committed so the procedure sees the rows.
		c.commit();

		DbParam db = DbConfig.getInstance();
		List<Object> in = new ArrayList<Object>();
		in.add(item);
		in.add("en");
		// The filter "or" with a January range leaves the o and r rows; the Mar 1 i row is
		// dropped.
		in.add("or");
		in.add("2024-01-01 00:00:00");
		in.add("2024-01-31 23:59:59");
		ResultSet rs = db.getSPResult("CATRCEDT.ITEMCIRCHIST", in);
		List<String> history = rows(db, rs, 6);
		assertEquals(2, history.size());
		// The first row is the Jan 10 one; staff 1 shows by name as admin, followed by the branch.
		assertTrue(history.get(0), history.get(0).startsWith("9101|0|2024-01-10 10:00:00"));
		assertTrue(history.get(0), history.get(0).endsWith("|admin|MAI"));
		// The second row's type column shows the code followed by " - ".
		assertTrue(history.get(1), history.get(1).contains("|r - "));
		assertTrue(db.hasMoreResult(rs));
		rs = db.getNextResultSet(rs);
		// The second result set counts the rows of each type: one o and one r.
		assertEquals(List.of("o|1", "r|1"), rows(db, rs, 2));
		db.releaseStatement(rs);
	}

	@Test
	public void deleteHistoryRemovesTheDaysGiven() throws Exception {
		int bib = RecordFixture.book("History of the possum", null);
		// One history row dated today; the insert below adds a second one dated 2020-05-05.
		new HistoryOperator().insertRevisionHistory('b', bib, 1, 'c', 0, true);
		Connection c = DbConfig.getInstance().getConnection();
		try (Statement s = c.createStatement()) {
			s.executeUpdate("INSERT INTO LMINST.BIBUPDATEHIST (BIBID, STAFFID, ACTION, \"DATE\", TARGETID, REVISION)"
					+ " VALUES (" + bib + ", 1, 'c', TIMESTAMP '2020-05-05 12:00:00', 0, 1)");
		}
		c.commit();
		// Today's date as the database writes it, used as both the start and the end of the span.
		String today = RecordFixture.value("VALUES CAST(CURRENT_DATE AS VARCHAR)");

		List<Object> in = new ArrayList<Object>();
		in.add("b");
		// The id goes in as a string.
		in.add(String.valueOf(bib));
		in.add(today);
		in.add(today);
		DbConfig.getInstance().executeSP("CATRCEDT.DELETE_HISTORY", in);
		// Only today's row is deleted, leaving the 2020 row.
		assertEquals("1", RecordFixture.value("SELECT COUNT(*) FROM LMINST.BIBUPDATEHIST WHERE BIBID = ?", bib));
		assertEquals("2020-05-05 12:00:00", RecordFixture.value("SELECT \"DATE\" FROM LMINST.BIBUPDATEHIST WHERE BIBID = ?", bib));
	}

	@Test
	public void callNumbersStartingWithTheTextTyped() throws Exception {
		LMRecord bib = RecordFixture.fromTemplate('b');
		RecordFixture.field(bib, "245", '1', '0', "a", "Call numbers of the dunnart");
		// DISPLAY joins subfields a and b with a space; DATA joins them without one.
		RecordFixture.field(bib, "050", ' ', '4', "a", "QL737.M3", "b", "D86");
		RecordFixture.save(bib);

		DbParam db = DbConfig.getInstance();
		List<Object> in = new ArrayList<Object>();
		// The trailing % makes the text a prefix pattern.
		in.add("QL737%");
		ResultSet rs = db.getSPResult("CATRCEDT.BROWSE_CALL_NUM", in);
		List<String> found = new ArrayList<String>();
		while (rs.next()) {
			found.add(rs.getString("DISPLAY") + "|" + rs.getString("DATA") + "|" + rs.getString("POSITION"));
		}
		db.releaseStatement(rs);
		// POSITION gives each subfield's 1-based start and end in DATA: "QL737.M3" spans 1 to 8
		// and "D86" spans 9 to 11.
		assertEquals(List.of("QL737.M3 D86|QL737.M3D86|[a1,8][b9,11]"), found);
	}
}
