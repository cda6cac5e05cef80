/*
 * Covers renewals, due dates over closed days, fine collection and the bill adjustment dialog. The
 * renew helper loads the patron session, builds a CirculationRecord from it, runs
 * RenewWorkflow.renewOnline, and hands finish true only when the result is 1. The day helper gives
 * yyyy-MM-dd for a day relative to now, which the tests compare with the first ten characters of
 * stored timestamps. dueInThreeDays moves the open CIRCTRAN due date and ITEM.DUE_DATE together so
 * both stay in step.
 */
package com.lm.circulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lm.circulation.checkedout.impl.LostItemRecord;
import com.lm.circulation.checkedout.impl.RenewWorkflow;
import com.lm.circulation.checkedout.ui.AdjustBillDialog;
import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.common.impl.DatabaseCommit;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.impl.PatronSession;
import com.lm.circulation.common.model.CirculationRecord;
import com.lm.circulation.common.model.FineRecord;
import com.lm.circulation.fine.impl.CollectFine;
import com.lm.circulation.fine.impl.FineAction;
import com.lm.common.config.LmSession;
import com.lm.tools.Screens;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;

/** Renew within the loan rule's limit, due dates over closed days, fines paid. */
public class LoanAndFineTest {

	@BeforeClass
	public static void setUp() throws Exception {
		CirculationFixture.start();
	}

	private static int renew(int ptn, int item) {
		assertTrue(PatronSession.LoadPatron(ptn));
		// PatronSession.LoadPatron must succeed first; the record takes its patron and class from
		// that session.
		CirculationRecord record = new CirculationRecord(PatronSession.getSession().getPatronRecord(),
				PatronSession.getSession().getPatronClassRecord(), ModelDbConnector.retrieveItem(item), 3);
		record.setStaff(LmSession.getCurrentStaff());
		int result = new RenewWorkflow().renewOnline(record);
		// finish gets true only for a result of 1, the same success code the tests assert.
		DatabaseCommit.finish(result == 1, false);
		return result;
	}

	private static String day(int daysFromToday) {
		// The L makes the product a long. For 25 days, 25 * 86,400,000 = 2,160,000,000, which
		// would overflow an int.
		return new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + daysFromToday * 86400000L));
	}

	private static void dueInThreeDays(int item) throws Exception {
		// Midnight today plus 3 days puts the loan inside the rule's last-7-days renewal window.
		CirculationFixture.update("UPDATE LMINST.CIRCTRAN SET DUE = DATEADD('DAY', 3, CAST(CURRENT_DATE AS TIMESTAMP)) WHERE ITEMID = ? AND STATUS = 'o'", item);
		CirculationFixture.update("UPDATE LMINST.ITEM SET DUE_DATE = DATEADD('DAY', 3, CAST(CURRENT_DATE AS TIMESTAMP)) WHERE ITEMID = ?", item);
	}

	@Test
	public void renewInTheRulesWindowUpToItsRenewalLimit() throws Exception {
		int ptn = CirculationFixture.patron("Renewer");
		int item = CirculationFixture.item("Renewed twice");
		assertEquals(1, CheckOutCheckInTest.checkOut(ptn, item));
		// the rule lets a loan be renewed in its last 7 days only
		assertEquals(-33, renew(ptn, item));

		dueInThreeDays(item);
		assertEquals(1, renew(ptn, item));
		// The new due date is 14 days from today, not from the old due date; counting from the old
		// date would give day 17.
		assertEquals(day(14), CirculationFixture.value(
				"SELECT DUE FROM LMINST.CIRCTRAN WHERE ITEMID = ? AND STATUS = 'o'", item).substring(0, 10));
		dueInThreeDays(item);
		assertEquals(1, renew(ptn, item));
		assertEquals("2", CirculationFixture.value("SELECT NUM_RENEW FROM LMINST.ITEM WHERE ITEMID = ?", item));
		// and twice at most
		dueInThreeDays(item);
		// Only "not renewed" is checked here, not which refusal code comes back.
		assertTrue(renew(ptn, item) != 1);
		assertEquals("2", CirculationFixture.value("SELECT NUM_RENEW FROM LMINST.ITEM WHERE ITEMID = ?", item));
	}

	@Test
	public void renewingAnOverdueLoanClearsItsStoredOverdueLevel() throws Exception {
		int ptn = CirculationFixture.patron("Overdue renewer");
		int item = CirculationFixture.item("Renewed after a notice");
		assertEquals(1, CheckOutCheckInTest.checkOut(ptn, item));
		dueInThreeDays(item);
		// An overdue level of 2 is forced onto the item so the renew has a stored level to clear.
		CirculationFixture.update("UPDATE LMINST.ITEM SET ODUE_LVL = 2 WHERE ITEMID = ?", item);
		assertEquals(1, renew(ptn, item));
		assertEquals("0", CirculationFixture.value("SELECT ODUE_LVL FROM LMINST.ITEM WHERE ITEMID = ?", item));
	}

	@Test
	public void dueDateFallingOnAClosedDayMovesToTheNextOpenDay() throws Exception {
		int ptn = CirculationFixture.patron("Closed day");
		int item = CirculationFixture.item("Due on a holiday");
		// The closed date is 14 days ahead, exactly where a 14-day loan checked out today would
		// fall due.
		CirculationFixture.update("INSERT INTO LMINST.DAYSCLOSED (LOCID, TYPE, DOW, \"DATE\") VALUES ('??????', 'd', 0, ?)",
				Date.valueOf(day(14)));
		// refreshCalendar follows each change to DAYSCLOSED, here and in finally, so checkout sees
		// the added closed day and later tests don't.
		CircSession.refreshCalendar();
		try {
			assertEquals(1, CheckOutCheckInTest.checkOut(ptn, item));
			// The due date lands on day 14, which is closed, so it moves to day 15.
			assertEquals(day(15), CirculationFixture.value(
					"SELECT DUE FROM LMINST.CIRCTRAN WHERE ITEMID = ? AND STATUS = 'o'", item).substring(0, 10));
		} finally {
			CirculationFixture.update("DELETE FROM LMINST.DAYSCLOSED WHERE \"DATE\" = ?", Date.valueOf(day(14)));
			CircSession.refreshCalendar();
		}
	}

	@Test
	public void collectingPaysTheFineAndWaivingClearsTheRest() throws Exception {
		int ptn = CirculationFixture.patron("Payer");
		int item = CirculationFixture.item("Fined");
		assertEquals(1, CheckOutCheckInTest.checkOut(ptn, item));
		// Moving due 18 days back makes the loan overdue, so the check-in below charges a fine.
		CirculationFixture.update("UPDATE LMINST.CIRCTRAN SET DUE = DATEADD('DAY', -18, DUE) WHERE ITEMID = ? AND STATUS = 'o'", item);
		CirculationFixture.update("UPDATE LMINST.ITEM SET DUE_DATE = DATEADD('DAY', -18, DUE_DATE) WHERE ITEMID = ?", item);
		assertEquals(1, CheckOutCheckInTest.checkIn(ptn, item));
		double owed = Double.parseDouble(CirculationFixture.value("SELECT OWED FROM LMINST.PATRON WHERE PTNID = ?", ptn));
		// The fine must be above 5 so that paying 5 leaves a balance for the waiver step. For
		// example, an owed 8 becomes 3.
		assertTrue(owed > 5);

		assertTrue(PatronSession.LoadPatron(ptn));
		ArrayList<FineRecord> fines = new ArrayList<FineRecord>();
		// Only the first fine record is passed to collectFine.
		fines.add(PatronSession.getSession().getFineRecordList().get(0));
		CollectFine payment = new CollectFine();
		payment.setMaxLimit(owed);
		payment.setPatronPaid(5);
		FineAction.collectFine(fines, payment, PatronSession.getSession());
		DatabaseCommit.finish(true, false);
		// The payment must show in both PATRON.OWED and FINETRAN.UNPAID.
		assertEquals(owed - 5, Double.parseDouble(CirculationFixture.value("SELECT OWED FROM LMINST.PATRON WHERE PTNID = ?", ptn)), 0.001);
		assertEquals(owed - 5, Double.parseDouble(CirculationFixture.value("SELECT UNPAID FROM LMINST.FINETRAN WHERE PTNID = ?", ptn)), 0.001);

		// The patron is reloaded so the fine list reflects the payment just committed.
		assertTrue(PatronSession.LoadPatron(ptn));
		fines.clear();
		fines.add(PatronSession.getSession().getFineRecordList().get(0));
		CollectFine waiver = new CollectFine();
		waiver.setMaxLimit(owed - 5);
		waiver.setPatronPaid(0);
		// A waive with nothing paid and the remaining balance as the limit should bring OWED to 0.
		waiver.setWithWaive(true);
		FineAction.collectFine(fines, waiver, PatronSession.getSession());
		DatabaseCommit.finish(true, false);
		assertEquals(0, Double.parseDouble(CirculationFixture.value("SELECT OWED FROM LMINST.PATRON WHERE PTNID = ?", ptn)), 0.001);
	}

	@Test
	public void aFeeFieldClearedInTheAdjustBillDialogWaitsForItsNewValue() throws Exception {
		CirculationFixture.guiSettings();
		LostItemRecord lost = new LostItemRecord(null, ModelDbConnector.retrieveItem(CirculationFixture.item("Lost")), null);
		// The fine starts at 20, so ending at 12 shows the typed value was taken.
		lost.getFine().setFine(20);
		Display display = Display.getDefault();
		Shell parent = new Shell(display);
		// The scripted steps are set up before open() below, which shows the "Adjust bill" dialog
		// they act on.
		Screens.whenOpen(display, "Adjust bill", dialog -> {
			Text itemCost = Screens.all(dialog, Text.class).get(1);
			itemCost.setText("");
			// FocusOut is sent by hand because no real focus change happens. The first Adjust is
			// clicked with the field empty, and the second after 12 is typed.
			itemCost.notifyListeners(SWT.FocusOut, new Event());
			Screens.click(Screens.button(dialog, "&Adjust"));
			itemCost.setText("12");
			Screens.click(Screens.button(dialog, "&Adjust"));
		});
		try {
			assertTrue(new AdjustBillDialog(parent, lost).open());
		} finally {
			parent.dispose();
		}
		assertEquals(12, lost.getFine().getFine(), 0.001);
	}
}
