package com.lm.serials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lm.LmTestEnvironment;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.serials.checkin.ui.CopySearchDialog;
import com.lm.serials.checkin.ui.CreateCheckInRecordDialog;
import com.lm.serials.checkin.ui.OrderRecDialog;
import com.lm.serials.common.CheckInRecord;
import com.lm.serials.impl.ActivateWorkflow;
import com.lm.serials.impl.DeactivateWorkflow;
import com.lm.serials.impl.DeleteCheckinWorkflow;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * Check-in record with its caption and frequency pattern: the summary's New makes the
 * holdings record and the check-in record, whose pattern goes to the holdings as an 853 field;
 * a second check-in record on the same holdings replaces the active one; the pattern dialog's
 * Copy search closed without a choice copies nothing.
 */
public class CheckInRecordTest {

	@Test(timeout = 180000)
	public void newCheckinRecordKeepsItsPatternInTheHoldingsAndReplacesTheActiveOne() throws Exception {
		SerialFixture.start();
		int bibid = SerialFixture.serial("Pattern Monthly");
		int chkinid = SerialFixture.checkin(bibid, 'm', 12, "pd15", 6, false);

		CheckInRecord checkin = ModelDbConnector.retrieveCheckIn(chkinid, 'b');
		assertEquals('a', checkin.getStatus());
		assertEquals("MAI", checkin.getBranchid());
		assertEquals(1, checkin.getClaimruleid());
		assertEquals(6, checkin.getIssue_bind());
		assertEquals("$82001$av.$bno.$u12$vc$i(year)$j(month)$wm$ypd15", checkin.getMarc_85x());
		assertEquals(2001, checkin.getLink_sf8());

		int holdid = checkin.getHoldid();
		assertEquals(String.valueOf(bibid), SerialFixture.value("SELECT BIBID FROM LMINST.HOLDBASE WHERE HOLDID = ?", holdid));
		assertTrue(SerialFixture.column("SELECT TAG FROM LMINST.HOLDTAG WHERE HOLDID = ?", holdid).containsAll(Arrays.asList("004", "853")));
		assertEquals(String.valueOf(bibid), SerialFixture.value("SELECT DATA FROM LMINST.HOLDTAG WHERE HOLDID = ? AND TAG = '004'", holdid));
		assertTrue(SerialFixture.value("SELECT DATA FROM LMINST.HOLDTAG WHERE HOLDID = ? AND TAG = '853'", holdid).startsWith("2001"));

		// a second check-in record on the same holdings: the active one is deactivated first
		final Display display = Display.getDefault();
		Shell parent = new Shell(display);
		display.asyncExec(new Runnable() {
			public void run() {
				Shell dialog = SerialFixture.shell(display, "Create Checkin Record");
				display.asyncExec(new Runnable() {
					public void run() {
						Shell duplicate = SerialFixture.shell(display, "Duplicate active Check in");
						display.asyncExec(new Runnable() {
							public void run() {
								SerialFixture.press(SerialFixture.shell(display, "Define Check In caption and frequency pattern dialog"), "&Cancel");
							}
						});
						Button another = SerialFixture.find(duplicate, Button.class, "Deactivate it and create another");
						another.setSelection(true);
						SerialFixture.press(duplicate, "Continue");
					}
				});
				// the title's holdings record is offered, so no new one is made
				assertTrue(!SerialFixture.find(dialog, Button.class, "Create holdings record").getSelection());
				SerialFixture.press(dialog, "&Continue");
			}
		});
		new CreateCheckInRecordDialog(parent, SWT.NONE).open(bibid);

		assertEquals(CheckInRecord.STATUS_INACTIVE, ModelDbConnector.retrieveCheckIn(chkinid, 'b').getStatus());

		// the pattern dialog's Copy: its search closed without a choice gives no record to copy
		display.asyncExec(new Runnable() {
			public void run() {
				SerialFixture.shell(display, "Search").close();
			}
		});
		assertEquals(0, new CopySearchDialog(parent, "Search", "Se&lect", 'c').open());
		parent.dispose();

		anActivationThatFailsLeavesTheActiveCheckinRecordActive();
		aDeleteThatFailsKeepsTheCheckinRecordsOrders();
		anOrderSearchListsTheTitlesOwnOrders();
	}

	/**
	 * Activate (the summary's Deactivate button on an inactive record) that fails on the record's
	 * row: the active check-in record of the title stays active.
	 */
	private static void anActivationThatFailsLeavesTheActiveCheckinRecordActive() throws Exception {
		int bibid = SerialFixture.serial("Reactivated Monthly");
		int old = SerialFixture.checkin(bibid, 'm', 12, null, 1, false);
		assertEquals(1, new DeactivateWorkflow().deActivate(old));
		int active = SerialFixture.checkin(bibid, 'm', 12, null, 1, false);
		// another staff member's unsaved change holds the old record's row, so Activate fails
		// after it switched the active one off
		try (Connection other = DriverManager.getConnection(LmTestEnvironment.url, "lm", "lm")) {
			other.setAutoCommit(false);
			other.createStatement().executeUpdate("UPDATE LMINST.CHECKIN SET STATUS = STATUS WHERE CHKINID = " + old);
			assertEquals(-1, new ActivateWorkflow().activate(old));
			other.rollback();
		}
		assertEquals("a", SerialFixture.value("SELECT STATUS FROM LMINST.CHECKIN WHERE CHKINID = ?", active));
	}

	/**
	 * Delete (the summary's Delete button on an inactive record) that fails on the record's row:
	 * the record keeps its check-in orders.
	 */
	private static void aDeleteThatFailsKeepsTheCheckinRecordsOrders() throws Exception {
		int chkinid = SerialFixture.checkin(SerialFixture.serial("Undeleted Monthly"), 'm', 12, null, 1, false);
		SerialFixture.update("INSERT INTO LMINST.CHECKINORDER (CHKINID, ORDERID, NUM_ISSUE, NUM_COPY) VALUES (?, 1, 12, 1)", chkinid);
		assertEquals(1, new DeactivateWorkflow().deActivate(chkinid));
		// another staff member's unsaved change holds the record's row, so its delete fails
		try (Connection other = DriverManager.getConnection(LmTestEnvironment.url, "lm", "lm")) {
			other.setAutoCommit(false);
			other.createStatement().executeUpdate("UPDATE LMINST.CHECKIN SET STATUS = STATUS WHERE CHKINID = " + chkinid);
			assertEquals(-1, new DeleteCheckinWorkflow().delete(chkinid));
			other.rollback();
		}
		assertEquals("1", SerialFixture.value("SELECT COUNT(*) FROM LMINST.CHECKINORDER WHERE CHKINID = ?", chkinid));
	}

	/**
	 * Search in the check-in order dialog of a title (the orders' Add): the title's own received
	 * orders are listed, not another title's.
	 */
	private static void anOrderSearchListsTheTitlesOwnOrders() throws Exception {
		int bibid = SerialFixture.serial("Ordered Monthly");
		int orderid = SerialFixture.key("INSERT INTO LMINST.\"ORDER\" (BIBID, STATUS) VALUES (?, 'f')", bibid);
		SerialFixture.key("INSERT INTO LMINST.\"ORDER\" (BIBID, STATUS) VALUES (?, 'f')", SerialFixture.serial("Other Monthly"));
		final Display display = Display.getDefault();
		final String[][] listed = new String[1][];
		Shell parent = new Shell(display);
		display.asyncExec(new Runnable() {
			public void run() {
				Shell dialog = SerialFixture.shell(display, "Add/Edit Order Record");
				SerialFixture.press(dialog, "&Search");
				listed[0] = SerialFixture.find(SerialFixture.find(dialog, Group.class, null), Combo.class, null).getItems();
				SerialFixture.press(dialog, "&Cancel");
			}
		});
		new OrderRecDialog(parent, bibid).open();
		parent.dispose();
		assertEquals(Arrays.asList("n/a", String.valueOf(orderid)), Arrays.asList(listed[0]));
	}
}
