/*
 * Calls the CIRADMIN stored procedures and the admin model classes directly, the way the admin
 * screens do, on the database that ManagementFixture.start prepares once. Tests edit loan rules
 * 243 and 244 through LoanRuleSet (refreshFromDB, updateRow, saveToDB), seed patrons, items,
 * loans, fines and holds, and then read the procedures' result sets or the stored rows. The counts
 * asserted for patron class 251 hold only while this test's patrons are the only ones in it.
 */
package com.lm.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lm.circulation.common.impl.CircSession;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.dboperator.ItemStatusOperator;
import com.lm.management.admin.blockreserve.impl.BlockReserveImpl;
import com.lm.management.admin.model.LoanRuleSet;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The item status lists, blocking holds, the reset of the year-to-date
 * statistics, and the patron list of the bunch notices (the CIRADMIN procedures as the screens call them).
 */
public class AdminTasksTest {
	private static final int RULE = 243;
	private static final int PATRON_CLASS = 251;

	@BeforeClass
	public static void setUp() throws Exception {
		ManagementFixture.start();
	}

	/**
	 * Creates a new item and puts it on an open loan under RULE. Its due time is dueInHours from
	 * now, so a negative value makes the loan overdue. Returns the new loan id.
	 */
	private static int loan(int ptnId, int dueInHours) throws Exception {
		int item = ManagementFixture.item(1, "MAI001", "Bunch notice " + ptnId);
		return ManagementFixture.insert("INSERT INTO LMINST.CIRCTRAN (ITEMID, PTNID, RULEID, DUE, STATUS)"
				+ " VALUES (?, ?, ?, DATEADD('HOUR', ?, CURRENT_TIMESTAMP), 'o')", item, ptnId, RULE, dueInHours);
	}

	/** The patron list dialog: one row a notice, columns as the dialog reads them. */
	private static List<String> notices(int ptnClassId, String commPref, String major, String sub) throws Exception {
		// The arguments are passed in the order the procedure takes them, led by the "???"
		// location argument.
		List<Object> args = ManagementFixture.params("???", Integer.valueOf(ptnClassId), commPref, major, sub);
		List<String> rows = new ArrayList<String>();
		ResultSet rs = DbConfig.getInstance().getSPResult("CIRADMIN.BUNCHNOTICES", args);
		while (rs.next()) {
			// Each row becomes "patron-id notice-kind pref circid", for example "12 o1 l 34": the
			// patron id before " - ", the first two characters of the notice type, the first
			// character of the preference, then the loan id.
			rows.add(rs.getString("FULLPATRON").split(" - ")[0] + " " + rs.getString("NOTICE_TYPE").substring(0, 2) + " "
					+ rs.getString("FULLCOMM_PREF").charAt(0) + " " + rs.getString("RELATED_CIRCID"));
		}
		// Released after the rows are read, since the strings above were taken from the open
		// result set.
		DbConfig.getInstance().releaseStatement(rs);
		return rows;
	}

	@Test
	public void bunchNoticesListTheNoticesDueByOverdueLevel() throws Exception {
		// a loan rule whose first notice is 1 day after due, the second 3 days later, no more;
		// warning 2 days before due
		LoanRuleSet rules = CircSession.getLoanRuleSet();
		rules.refreshFromDB();
		String[] fields = rules.getRowAsStringList(String.valueOf(RULE));
		fields[1] = "Notices";
		fields[2] = "d";
		fields[10] = "2";
		fields[11] = "1";
		fields[12] = "3";
		// Fields 13 to 16 set to -1 leave no later levels, so a loan past the second notice gets
		// no higher level.
		for (int i = 13; i <= 16; i++) {
			fields[i] = "-1";
		}
		rules.updateRow(String.valueOf(RULE), fields);
		rules.saveToDB();

		// Worked levels: Late's loan is 2 days overdue, past the 1-day first notice, so o1.
		// Later's loan is 5 days overdue, past 1 + 3 = 4 days, so o2. Soon's loan is due in 1 day,
		// inside the 2-day warning, so o7. Soon's loan due in 5 days gets no notice.
		int late = ManagementFixture.patron(PATRON_CLASS, "Late", "l");
		int later = ManagementFixture.patron(PATRON_CLASS, "Later", "e");
		int soon = ManagementFixture.patron(PATRON_CLASS, "Soon", "l");
		int first = loan(late, -48);
		int second = loan(later, -24 * 5);
		int warned = loan(soon, 24);
		loan(soon, 24 * 5);
		// An unpaid charge of type 'c' for Late; it is the one fine notice expected below.
		ManagementFixture.insert("INSERT INTO LMINST.FINETRAN (LOCID, PTNID, \"DATE\", CHARGE_TYPE, AMT, UNPAID)"
				+ " VALUES ('MAI001', ?, CURRENT_TIMESTAMP, 'c', 40, 40)", late);

		List<String> overdue = notices(PATRON_CLASS, "a", "o", "0");
		assertEquals(3, overdue.size());
		assertTrue(overdue.contains(late + " o1 l " + first));
		assertTrue(overdue.contains(later + " o2 e " + second));
		assertTrue(overdue.contains(soon + " o7 l " + warned));

		// filters: one level, one communication preference
		assertEquals(1, notices(PATRON_CLASS, "a", "o", "2").size());
		// Only Late and Soon prefer 'l', so the filter leaves 2 of the 3 overdue notices.
		assertEquals(2, notices(PATRON_CLASS, "l", "o", "0").size());
		// fines: a manual charge is kind 2
		List<String> fines = notices(PATRON_CLASS, "a", "f", "2");
		assertEquals(1, fines.size());
		assertTrue(fines.get(0).startsWith(late + " f2 l"));
		// No patron of the class has a fine of kind 1.
		assertEquals("[]", notices(PATRON_CLASS, "a", "f", "1").toString());
		// holds: one waiting on the hold shelf names its item
		int holder = ManagementFixture.patron(PATRON_CLASS, "Holder", "e");
		int held = ManagementFixture.item(1, "MAI001", "Bunch hold");
		// An entry in status 's', with bibliographic id -1, is the hold waiting on the shelf that
		// the notice must name.
		int entry = ManagementFixture.insert("INSERT INTO LMINST.RESERVEDENTRY (BIBID, ITEMID, RENTRY_STATUS) VALUES (-1, ?, 's')", held);
		ManagementFixture.update("INSERT INTO LMINST.RESERVEQ (CIRCID, PTNID, RENTRYID, ITEMID, PICKUPBRANCHID, LEVEL, QORDER, LAST_PICKUP)"
				+ " VALUES (-1, ?, ?, ?, 'MAI', 'i', 1, DATEADD('DAY', 3, CURRENT_TIMESTAMP))", holder, entry, held);
		ResultSet rs = DbConfig.getInstance().getSPResult("CIRADMIN.BUNCHNOTICES", ManagementFixture.params("???", PATRON_CLASS, "a", "h", "0"));
		assertTrue(rs.next());
		assertEquals(holder + " h1 " + held, rs.getString("FULLPATRON").split(" - ")[0] + " "
				+ rs.getString("NOTICE_TYPE").substring(0, 2) + " " + rs.getString("RELATED_ITEMID"));
		DbConfig.getInstance().releaseStatement(rs);
	}

	@Test
	public void blockHoldsMakesShortDayLoansUnreservable() throws Exception {
		LoanRuleSet rules = CircSession.getLoanRuleSet();
		rules.refreshFromDB();
		String[] fields = rules.getRowAsStringList("244");
		fields[1] = "Two days";
		fields[2] = "d";
		fields[3] = "2";
		// Index 19 set to 'y' makes the rule reservable, so block has something to turn off.
		fields[19] = "y";
		rules.updateRow("244", fields);
		rules.saveToDB();

		// Block holds for day loans of at most 3 days
		assertTrue(new BlockReserveImpl().block(3, true));
		// Rule 244 lends for 2 days, within the limit of 3, so it is blocked; rule 1 is expected
		// to stay reservable.
		assertEquals("n", ManagementFixture.value("SELECT RESERVABLE FROM LMINST.LOANRULE WHERE RULEID = 244"));
		assertEquals("y", ManagementFixture.value("SELECT RESERVABLE FROM LMINST.LOANRULE WHERE RULEID = 1"));
	}

	@Test
	public void resetYtdClearsTheItemsOfTheBranch() throws Exception {
		int here = ManagementFixture.item(1, "RYT001", "Counted here");
		int elsewhere = ManagementFixture.item(1, "MAI001", "Counted elsewhere");
		ManagementFixture.update("UPDATE LMINST.ITEM SET YTDCHKOUT = 5, YTDRENEW = 2 WHERE ITEMID IN (?, ?)", here, elsewhere);

		// Resets the branch "RYT" on behalf of the current staff member; the commit makes the
		// change visible to the checks below.
		DbConfig.getInstance().executeSP("CIRADMIN.RESET_YTD",
				ManagementFixture.params("RYT", Integer.valueOf(LmSession.getCurrentStaff().getStaffId())));
		DbConfig.getInstance().commit();

		// Both counters are zeroed, and the staff id is set to 1, which this test takes to be the
		// id of the current staff member.
		assertEquals("0 0 1", ManagementFixture.value("SELECT YTDCHKOUT || ' ' || YTDRENEW || ' ' || STAFFID FROM LMINST.ITEM WHERE ITEMID = ?", here));
		// The item at MAI001 keeps its count, so the reset stays inside its branch.
		assertEquals("5", ManagementFixture.value("SELECT YTDCHKOUT FROM LMINST.ITEM WHERE ITEMID = ?", elsewhere));
	}

	@Test
	public void itemStatusTabListsTheMarkedItemsAndTheirReturnStatus() throws Exception {
		int item = ManagementFixture.item(1, "MAI001", "Library use only");
		ManagementFixture.update("UPDATE LMINST.ITEM SET ITEM_STATUS = 'u', STAFFID = 1 WHERE ITEMID = ?", item);

		// Lists the items in status 'u', with labels in "en".
		ResultSet rs = DbConfig.getInstance().getSPResult("CIRADMIN.SELECT_ITEMSTATUS_CHANGE", ManagementFixture.params("en", "u"));
		String row = null;
		while (rs.next()) {
			if (rs.getInt("ITEMID") == item) {
				// Only the parts before " - " are compared, so the descriptive text after them
				// does not matter.
				row = rs.getString("TITLE") + " | " + rs.getString("FULL_LOC").split(" - ")[0] + " | "
						+ rs.getString("FULL_STAFF").split(" - ")[0];
			}
		}
		DbConfig.getInstance().releaseStatement(rs);
		assertEquals("Library use only | MAI001 | 1", row);
		// Remove: an item on no loan goes back to available
		assertEquals('a', ItemStatusOperator.determineReturnStatus(item));
	}
}
