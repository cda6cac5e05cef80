package com.lm.circulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lm.LmTestEnvironment;
import com.lm.circulation.common.impl.DatabaseCommit;
import com.lm.circulation.common.impl.LoanRuleManager;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.impl.PatronSession;
import com.lm.circulation.reservation.Reservation;
import com.lm.circulation.reservation.ReserveWorkflow;
import com.lm.circulation.reservation.common.ReserveAction;
import com.lm.circulation.reservation.common.ReserveRecord;
import com.lm.circulation.reservation.main.BibInformationRecord;
import com.lm.circulation.reservation.main.ReservationDetailCompositeModel;
import com.lm.common.dboperator.bean.LoanRuleRecord;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Item holds queue in the order placed; cancelling moves the next patron up; Up
 * at the hold desk moves a title hold ahead of the one before it.
 */
public class HoldTest {

	@BeforeClass
	public static void setUp() throws Exception {
		CirculationFixture.start();
	}

	static boolean placeItemHold(int ptn, int item) {
		return placeHold(ptn, 'i', item);
	}

	/** A hold as the hold screens place it: level 'i' on an item, 'b' on a title. */
	private static boolean placeHold(int ptn, char level, int id) {
		assertTrue(PatronSession.LoadPatron(ptn));
		ReserveRecord hold = new ReserveRecord();
		hold.setLevel(level);
		hold.setPtnid(ptn);
		hold.setItemid(level == 'i' ? id : -1);
		hold.setBibid(level == 'i' ? -1 : id);
		hold.setBranch(""); // as the hold screens give an item hold: no branch restriction
		hold.setPickupBranchid("MAI");
		boolean placed = new ReserveAction(PatronSession.getSession(), null).addReserveQ(hold, "MAI001");
		DatabaseCommit.finish(placed, false);
		return placed;
	}

	private static String queueOrder(int ptn, int item) throws Exception {
		return CirculationFixture.value("SELECT RQ.QORDER FROM LMINST.RESERVEQ RQ JOIN LMINST.RESERVEDENTRY RE"
				+ " ON RQ.RENTRYID = RE.RENTRYID WHERE RE.ITEMID = ? AND RQ.PTNID = ?", item, ptn);
	}

	@Test
	public void holdsQueueInOrderAndCancellingMovesTheNextPatronUp() throws Exception {
		int borrower = CirculationFixture.patron("Borrower");
		int first = CirculationFixture.patron("First");
		int second = CirculationFixture.patron("Second");
		int item = CirculationFixture.item("Wanted");
		assertEquals(1, CheckOutCheckInTest.checkOut(borrower, item));

		assertTrue(placeItemHold(first, item));
		assertTrue(placeItemHold(second, item));
		assertEquals("1", queueOrder(first, item));
		assertEquals("2", queueOrder(second, item));
		assertEquals("s", CirculationFixture.value("SELECT ITEM_STATUS FROM LMINST.ITEM WHERE ITEMID = ?", item));
		assertEquals("1", CirculationFixture.value("SELECT CUR_RESERVE FROM LMINST.PATRON WHERE PTNID = ?", first));
		// the same patron cannot hold the same item twice
		assertTrue(!placeItemHold(first, item));

		assertEquals(0, new ReserveWorkflow().removeReservation('i', item, first, 's', -3));
		DatabaseCommit.finish(true, false);
		assertEquals(null, queueOrder(first, item));
		assertEquals("0", CirculationFixture.value("SELECT CUR_RESERVE FROM LMINST.PATRON WHERE PTNID = ?", first));
		assertEquals("2", CirculationFixture.value("SELECT CURRENT_QORDER FROM LMINST.RESERVEDENTRY WHERE ITEMID = ?", item));

		// returned, the item goes to the hold shelf for the patron now first in the queue
		assertEquals(1, CheckOutCheckInTest.checkIn(borrower, item));
		assertEquals("h", CirculationFixture.value("SELECT ITEM_STATUS FROM LMINST.ITEM WHERE ITEMID = ?", item));
		assertNotNull(CirculationFixture.value("SELECT RQ.LAST_PICKUP FROM LMINST.RESERVEQ RQ JOIN LMINST.RESERVEDENTRY RE"
				+ " ON RQ.RENTRYID = RE.RENTRYID WHERE RE.ITEMID = ? AND RQ.PTNID = ?", item, second));
	}

	/** A hold on a loaned item recalls it: the 14-day loan is cut to the rule's 7 recall days (no minimum length). */
	@Test
	public void aHoldOnALoanedItemShortensTheLoanToTheRecallDate() throws Exception {
		int item = CirculationFixture.item("Recalled");
		assertEquals(1, CheckOutCheckInTest.checkOut(CirculationFixture.patron("Recalled from"), item));
		assertTrue(placeItemHold(CirculationFixture.patron("Recalling"), item));
		String recallDay = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 7L * 86400000L));
		assertEquals(recallDay, CirculationFixture.value("SELECT DUE_DATE FROM LMINST.ITEM WHERE ITEMID = ?", item).substring(0, 10));
		assertEquals(recallDay, CirculationFixture.value("SELECT DUE FROM LMINST.CIRCTRAN WHERE ITEMID = ? AND STATUS = 'o'", item).substring(0, 10));
	}

	/** A hold cancelled under a loan rule with a pickup-cancel fee: the fee is added to what the patron owes, and the hold
	 * transaction waits for it as 'p'. */
	@Test
	public void cancellingAHoldWithAPickupCancelFeeChargesThePatron() throws Exception {
		int ptn = CirculationFixture.patron("Fee");
		int item = CirculationFixture.item("Fee on cancel");
		assertTrue(placeItemHold(ptn, item));
		LoanRuleRecord rule = LoanRuleManager.getRule(Integer.parseInt(
				CirculationFixture.value("SELECT RULEID FROM LMINST.CIRCTRAN WHERE PTNID = ?", ptn)));
		double fee = rule.getPick_cncl_fine();
		rule.setPick_cncl_fine(5);
		try {
			assertEquals(0, new ReserveWorkflow().removeReservation('i', item, ptn, 's', -3));
			DatabaseCommit.finish(true, false);
		} finally {
			rule.setPick_cncl_fine(fee);
		}
		assertEquals(5, Double.parseDouble(CirculationFixture.value("SELECT OWED FROM LMINST.PATRON WHERE PTNID = ?", ptn)), 0.001);
		assertEquals("p", CirculationFixture.value("SELECT STATUS FROM LMINST.CIRCTRAN WHERE PTNID = ?", ptn));
	}

	/** The reservation detail screen of a title names each item's location in the language LM runs in (English here). */
	@Test
	public void theReservationDetailOfATitleNamesTheLocationInEnglish() throws Exception {
		int item = CirculationFixture.item("Shelved in the stacks");
		CirculationFixture.update("INSERT INTO LMINST.LOCATION (LOCID, EN_NAME, TH_NAME) VALUES ('MAI009', 'Stacks', 'Stacks (th)')");
		CirculationFixture.update("UPDATE LMINST.ITEM SET LOCID = 'MAI009' WHERE ITEMID = ?", item);
		ReservationDetailCompositeModel detail = new ReservationDetailCompositeModel();
		detail.setBibid(Integer.parseInt(CirculationFixture.value("SELECT BIBID FROM LMINST.ITEM WHERE ITEMID = ?", item)));
		assertEquals("Stacks", ((BibInformationRecord) detail.bibSummaryTab().get(0)).getLocation());
	}

	@Test
	public void upOnTheHoldDeskSwapsTheTwoPatronsOfTheTitleQueue() throws Exception {
		int first = CirculationFixture.patron("First");
		int second = CirculationFixture.patron("Second");
		int bib = Integer.parseInt(CirculationFixture.value("SELECT BIBID FROM LMINST.ITEM WHERE ITEMID = ?",
				CirculationFixture.item("Queued title")));
		assertTrue(placeHold(first, 'b', bib));
		assertTrue(placeHold(second, 'b', bib));

		// the "Bib-level reservation" tab of the title, the second patron's row selected, Up
		ReserveRecord row = ModelDbConnector.retrieveReserveQueue('b', -1, bib, true).get(1);
		assertEquals(second, row.getPtnid());
		assertEquals(1, Reservation.changeReserveOrder(row.getPtnid(), row.getReserveId(), row.getLevel(), -1));
		assertEquals(second, ModelDbConnector.retrieveReserveQueue('b', -1, bib, true).get(0).getPtnid());
		// kept: another connection sees the new order
		assertEquals(1, LmTestEnvironment.count("SELECT QORDER FROM LMINST.RESERVEQ WHERE PTNID = " + second));
		assertEquals(2, LmTestEnvironment.count("SELECT QORDER FROM LMINST.RESERVEQ WHERE PTNID = " + first));
	}

	/** A hold placed with no not-want-after date is kept as "always wanted": exactly 2100-01-01 00:00:00. */
	@Test
	public void anAlwaysWantedHoldStoresTheAlwaysWantTimeExactly() throws Exception {
		int ptn = CirculationFixture.patron("Always");
		assertTrue(placeItemHold(ptn, CirculationFixture.item("Always wanted")));
		assertEquals("1", CirculationFixture.value("SELECT COUNT(*) FROM LMINST.RESERVEQ WHERE PTNID = ?"
				+ " AND NOT_WANT_AFTER = TIMESTAMP '2100-01-01 00:00:00'", ptn));
	}

	/** Editing a hold whose note is empty keeps the note empty (NULL), not the text "null". */
	@Test
	public void editingAHoldWithNoNoteStoresNoNote() throws Exception {
		int ptn = CirculationFixture.patron("Noteless");
		assertTrue(placeItemHold(ptn, CirculationFixture.item("Edited hold")));
		ReserveRecord hold = new ReserveRecord();
		hold.setPtnid(ptn);
		hold.setCircid(Integer.parseInt(CirculationFixture.value("SELECT CIRCID FROM LMINST.RESERVEQ WHERE PTNID = ?", ptn)));
		hold.setNot_want_after(Reservation.getAlwaysWantTime());
		assertTrue(new ReserveAction(PatronSession.getSession(), null).editReserveQ(hold));
		DatabaseCommit.finish(true, false);
		assertEquals(null, CirculationFixture.value("SELECT NOTE FROM LMINST.RESERVEQ WHERE PTNID = ?", ptn));
	}
}
