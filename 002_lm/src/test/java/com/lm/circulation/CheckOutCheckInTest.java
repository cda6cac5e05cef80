/*
 * Runs the check-out and check-in workflows directly, with no window. Each helper loads the patron
 * into PatronSession, builds a CirculationRecord from the item and patron read through
 * ModelDbConnector, and runs the workflow. It then calls DatabaseCommit.finish, passing whether
 * the result was 1. Tests make their own patrons and items through CirculationFixture and check
 * the resulting rows in ITEM, CIRCTRAN, PATRON, FINETRAN and CIRCOVERRIDE.
 */
package com.lm.circulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lm.circulation.checkin.impl.CheckinWorkflow;
import com.lm.circulation.checkout.impl.CheckOutWorkflow;
import com.lm.circulation.common.impl.DatabaseCommit;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.impl.PatronSession;
import com.lm.circulation.common.model.CirculationRecord;
import com.lm.circulation.utility.CirculationChecker;
import com.lm.circulation.utility.PatronCheckerRecord;
import com.lm.common.config.LmSession;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import org.junit.BeforeClass;
import org.junit.Test;

/** A patron session, check-out by the loan rule, check-in with an overdue fine. */
public class CheckOutCheckInTest {

	@BeforeClass
	public static void setUp() throws Exception {
		// Signs admin in and starts the patron session that every helper reads through
		// PatronSession.getSession().
		CirculationFixture.start();
	}

	static int checkOut(int ptnId, int itemId) {
		return checkOut(ptnId, itemId, 0);
	}

	/** Mode 0 asks the staff about each rule the loan breaks (no window here: refused), mode 2 overrides. */
	static int checkOut(int ptnId, int itemId, int mode) {
		// The helpers need the patron loaded into the session first; a failed load fails the test
		// here rather than inside the workflow.
		assertTrue(PatronSession.LoadPatron(ptnId));
		CirculationRecord record = new CirculationRecord(ModelDbConnector.retrieveItem(itemId),
				ModelDbConnector.retrievePatron(ptnId), mode);
		record.setPatronClass(PatronSession.getSession().getPatronClassRecord());
		record.setStaff(LmSession.getCurrentStaff());
		// 1 means the loan was made; any other value is returned unchanged, such as the -21 that
		// the expired-card test expects.
		int result = new CheckOutWorkflow(null).checkOutOnline(record, PatronSession.getSession(), null);
		DatabaseCommit.finish(result == 1, false);
		return result;
	}

	static int checkIn(int ptnId, int itemId) {
		assertTrue(PatronSession.LoadPatron(ptnId));
		// Unlike checkOut, the patron record comes from the session that was just loaded, and the
		// record is built with mode 1.
		CirculationRecord record = new CirculationRecord(ModelDbConnector.retrieveItem(itemId),
				PatronSession.getSession().getPatronRecord(), 1);
		record.setStaff(LmSession.getCurrentStaff());
		int result = new CheckinWorkflow(null).checkInOnline(record, PatronSession.getSession(), null);
		DatabaseCommit.finish(result == 1, false);
		return result;
	}

	@Test
	public void checkOutGivesTheLoanRuleDueDateAndCheckInCloses() throws Exception {
		int ptn = CirculationFixture.patron("Borrower");
		int item = CirculationFixture.item("Check out and in");

		assertEquals(1, checkOut(ptn, item));
		assertEquals("o", CirculationFixture.value("SELECT ITEM_STATUS FROM LMINST.ITEM WHERE ITEMID = ?", item));
		String due = CirculationFixture.value("SELECT DUE FROM LMINST.CIRCTRAN WHERE ITEMID = ? AND PTNID = ? AND STATUS = 'o'", item, ptn);
		// The expected due date is today plus 14 days (14 × 86400000 ms), and only its yyyy-MM-dd
		// part, the first 10 characters of DUE, is compared.
		String expected = new SimpleDateFormat("yyyy-MM-dd").format(new Timestamp(System.currentTimeMillis() + 14L * 86400000L));
		assertEquals(expected, due.substring(0, 10));
		assertEquals("1", CirculationFixture.value("SELECT CUR_CHKOUT FROM LMINST.PATRON WHERE PTNID = ?", ptn));

		assertEquals(1, checkIn(ptn, item));
		// back on the shelf after the branch's shelving time (status 'b', then 'a')
		assertEquals("b", CirculationFixture.value("SELECT ITEM_STATUS FROM LMINST.ITEM WHERE ITEMID = ?", item));
		assertEquals("0", CirculationFixture.value("SELECT COUNT(*) FROM LMINST.CIRCTRAN WHERE ITEMID = ? AND STATUS = 'o'", item));
		assertEquals("0", CirculationFixture.value("SELECT CUR_CHKOUT FROM LMINST.PATRON WHERE PTNID = ?", ptn));
	}

	@Test
	public void lateCheckInChargesTheDailyFine() throws Exception {
		int ptn = CirculationFixture.patron("Late");
		int item = CirculationFixture.item("Returned late");
		assertEquals(1, checkOut(ptn, item));
		// The loan's due date and the item's due date are both moved back 17 days, so the check-in
		// below comes late for both.
		CirculationFixture.update("UPDATE LMINST.CIRCTRAN SET DUE = DATEADD('DAY', -17, DUE) WHERE ITEMID = ? AND STATUS = 'o'", item);
		CirculationFixture.update("UPDATE LMINST.ITEM SET DUE_DATE = DATEADD('DAY', -17, DUE_DATE) WHERE ITEMID = ?", item);

		assertEquals(1, checkIn(ptn, item));
		// Sums every overdue row (CHARGE_TYPE 'o') for this patron and item, with a tolerance of
		// 0.001; the patron's OWED must then equal the same 15.0.
		assertEquals(15.0, Double.parseDouble(CirculationFixture.value(
				"SELECT SUM(AMT) FROM LMINST.FINETRAN WHERE PTNID = ? AND ITEMID = ? AND CHARGE_TYPE = 'o'", ptn, item)), 0.001);
		assertEquals(15.0, Double.parseDouble(CirculationFixture.value("SELECT OWED FROM LMINST.PATRON WHERE PTNID = ?", ptn)), 0.001);
	}

	/** A patron checked by barcode (no patron id given) is shown with the loan on the card. */
	@Test
	public void aPatronCheckedByBarcodeShowsTheLoan() throws Exception {
		int ptn = CirculationFixture.patron("Checked");
		int item = CirculationFixture.item("Checked loan");
		assertEquals(1, checkOut(ptn, item));

		// No patron id (-1) and no item are given, so the patron is found only by the barcode read
		// back from PATRON.
		PatronCheckerRecord checked = CirculationChecker.checkPatron(-1, null,
				CirculationFixture.value("SELECT BARCODE FROM LMINST.PATRON WHERE PTNID = ?", ptn));
		assertEquals(ptn, checked.getPatron().getPtnid());
		assertEquals(1, checked.getCircsCount());
		assertEquals(item, checked.getItem(item).getItemid());
	}

	/** The year-to-date counts of an item last lent in an earlier year start again with its first loan of this year. */
	@Test
	public void theFirstCheckOutOfTheYearStartsTheYearToDateCounts() throws Exception {
		int ptn = CirculationFixture.patron("New year");
		int item = CirculationFixture.item("Lent last year");
		// The last check-out is dated a year back, with counts of 4 and 3, so the next check-out
		// falls in a new year.
		CirculationFixture.update("UPDATE LMINST.ITEM SET CHKOUT_DATE = DATEADD('YEAR', -1, CURRENT_TIMESTAMP),"
				+ " YTDCHKOUT = 4, YTDRENEW = 3 WHERE ITEMID = ?", item);

		assertEquals(1, checkOut(ptn, item));
		// "1 0" shows both counts restarted: the check-out count is 1 for this loan and the
		// renewal count is 0.
		assertEquals("1 0", CirculationFixture.value("SELECT YTDCHKOUT || ' ' || YTDRENEW FROM LMINST.ITEM WHERE ITEMID = ?", item));
	}

	@Test
	public void anExpiredCardBlocksCheckOutUntilTheStaffOverrides() throws Exception {
		int ptn = CirculationFixture.patron("Expired");
		int item = CirculationFixture.item("Blocked loan");
		CirculationFixture.update("UPDATE LMINST.PATRON SET EXP_DATE = DATEADD('DAY', -1, CURRENT_DATE) WHERE PTNID = ?", ptn);

		// In the default mode 0 there is no one to ask, so the expired card refuses the loan and
		// the item stays 'a'.
		assertEquals(-21, checkOut(ptn, item));
		assertEquals("a", CirculationFixture.value("SELECT ITEM_STATUS FROM LMINST.ITEM WHERE ITEMID = ?", item));

		// Mode 2 overrides the refusal, and the override is stored against the new CIRCTRAN row
		// with code 'e'.
		assertEquals(1, checkOut(ptn, item, 2));
		assertEquals("e", CirculationFixture.value("SELECT CO.ORIDE_CODE FROM LMINST.CIRCOVERRIDE CO JOIN LMINST.CIRCTRAN CT"
				+ " ON CO.CIRCID = CT.CIRCID WHERE CT.ITEMID = ?", item));
	}
}
