package com.lm.circulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.lm.circulation.common.model.NoticeRecord;
import com.lm.circulation.notice.CircNoticeOperator;
import com.lm.common.config.Config;
import com.lm.common.config.LmConfig;
import com.lm.common.config.impl.ThemeFileLoader;
import com.lm.common.misc.Messenger;
import com.lm.management.admin.adminsettings.task.manuallynotice.PatronListToSendBunchNoticesDialog;
import com.lm.management.admin.manuallynotice.ManuallySendBunchNoticesModel;
import com.lm.management.admin.pendingnotice.PendingNoticeAction;
import com.lm.management.admin.pendingnotice.PendingNoticeOption;
import com.lm.management.admin.pendingnotice.ui.PendingNoticeOptionDialog;
import com.lm.tools.Screens;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.mail.internet.MimeMessage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A hold ready for pickup is mailed to the patron through the SMTP server of LMCONFIG 3,
 * and today's pending notices list it with its text; "Print all selected" offers its letter, as
 * "Send notice" does for a letter patron.
 */
public class NoticeTest {

	/** The settings as the daemon loads them, plus the colour theme the notice windows load. */
	@BeforeClass
	public static void setUp() throws Exception {
		CirculationFixture.start();
		Field field = Config.class.getDeclaredField("theme");
		field.setAccessible(true);
		if (field.get(null) == null) {
			ThemeFileLoader theme = new ThemeFileLoader("default");
			theme.initial();
			field.set(null, theme);
		}
	}

	/** The notices the pending-notice window lists with its default options (all types, today). */
	private static ArrayList<NoticeRecord> pendingNoticesOfToday(final Display display) {
		display.asyncExec(new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if ("Pending Notice".equals(shell.getText())) {
						for (Control control : shell.getChildren()) {
							if (control instanceof Button && "Show".equals(((Button) control).getText())) {
								control.notifyListeners(SWT.Selection, null);
								return;
							}
						}
					}
				}
			}
		});
		PendingNoticeOption option = new PendingNoticeOptionDialog(new Shell(display), false).open();
		ArrayList<NoticeRecord> notices = new ArrayList<NoticeRecord>();
		new PendingNoticeAction(option, notices).show();
		return notices;
	}

	/** The item lent to the borrower, held for the holder and checked in: it waits on the hold shelf. */
	private static void waitingOnTheHoldShelf(int borrower, int holder, int item) {
		assertEquals(1, CheckOutCheckInTest.checkOut(borrower, item));
		assertTrue(HoldTest.placeItemHold(holder, item));
		assertEquals(1, CheckOutCheckInTest.checkIn(borrower, item));
	}

	/** A GreenMail SMTP server on a free port, started, that LMCONFIG 3 points at. */
	private static GreenMail mailServer() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		GreenMail smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		assertTrue(LmConfig.save(3, "localhost;" + port));
		return smtp;
	}

	@Test
	public void aHoldReadyForPickupIsMailedAndListedWithItsText() throws Exception {
		GreenMail smtp = mailServer();
		try {
			int borrower = CirculationFixture.patron("Borrower");
			int holder = CirculationFixture.patron("Holder");
			CirculationFixture.update("UPDATE LMINST.PATRON SET COMM_PREF = 'e', EMAIL = 'holder@library.test' WHERE PTNID = ?", holder);
			int item = CirculationFixture.item("Notice wanted");
			waitingOnTheHoldShelf(borrower, holder, item);
			assertTrue(smtp.waitForIncomingEmail(10000, 1));
			MimeMessage mail = smtp.getReceivedMessages()[0];
			assertEquals("holder@library.test", mail.getAllRecipients()[0].toString());
			assertEquals("Hold ready for pickup", mail.getSubject());
			assertTrue(GreenMailUtil.getBody(mail).contains("Notice wanted is waiting for you at the hold shelf of Main library"));

			NoticeRecord listed = null;
			for (NoticeRecord notice : pendingNoticesOfToday(Display.getDefault())) {
				if (notice.getPtnId() == holder) {
					listed = notice;
				}
			}
			assertNotNull(listed);
			assertEquals(7, listed.getMsgCode());
			assertTrue(new CircNoticeOperator().prepareBodyMessage(listed).contains("Notice wanted is waiting for you"));

			// "Print all selected": the notice dialog offers Print Letter for this e-mail patron
			assertTrue(offersPrintLetter(listed, true));
		} finally {
			smtp.stop();
		}
	}

	/** LMCONFIG 90 on (its row made if missing): the bunch notices dialog's messages close by themselves. */
	private static void messagesCloseByThemselves() throws Exception {
		CirculationFixture.update("MERGE INTO LMINST.LMCONFIG (CONFIGID, EN_DESC, TH_DESC, VALUE) KEY (CONFIGID)"
				+ " VALUES (90, 'Messages close by themselves', 'Messages close by themselves', 'true')");
		LmConfig.save(90, "true"); // reloads the settings: the dialog's messages close by themselves
		Messenger.initial();
	}

	/** LMCONFIG 90 back off, the messages reloaded with it. */
	private static void messagesStayOpen() {
		LmConfig.save(90, "false");
		Messenger.initial();
	}

	/**
	 * The bunch notices' patron list of the major type (all branches, classes, preferences) with
	 * only the patron's row ticked, mailed with &Email.
	 */
	private static void mailBunchNotices(char majorType, final int ptnId) {
		final Display display = Display.getDefault();
		display.asyncExec(new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if ("Patrons to send notices to".equals(shell.getText())) {
						for (TableItem row : Screens.all(shell, Table.class).get(0).getItems()) {
							row.setChecked(row.getText(0).startsWith(ptnId + " - "));
						}
						Screens.click(Screens.button(shell, "&Email"));
						shell.close();
						return;
					}
				}
				display.asyncExec(this);
			}
		});
		ManuallySendBunchNoticesModel model = new ManuallySendBunchNoticesModel(); // all branches, classes, preferences
		model.setMajorType(majorType);
		new PatronListToSendBunchNoticesDialog(new Shell(display)).open(model);
	}

	/**
	 * A hold waiting on the hold shelf, ticked in the bunch notices' patron list (holds, all
	 * patrons), is mailed with its pickup place and last pickup date and time.
	 */
	@Test
	public void bunchNoticesMailAWaitingHoldWithItsPickupPlace() throws Exception {
		GreenMail smtp = mailServer();
		try {
			messagesCloseByThemselves();
			int borrower = CirculationFixture.patron("Borrower");
			int holder = CirculationFixture.patron("Bunch");
			CirculationFixture.update("UPDATE LMINST.PATRON SET EMAIL = 'bunch@library.test' WHERE PTNID = ?", holder);
			int item = CirculationFixture.item("Bunch wanted");
			waitingOnTheHoldShelf(borrower, holder, item);

			mailBunchNotices('h', holder); // "0 - Pickups and pickup cancellations"
			assertEquals(1, smtp.getReceivedMessages().length);
			String lastPickup = CirculationFixture.value("SELECT LAST_PICKUP FROM LMINST.RESERVEQ WHERE PTNID = ?", holder);
			String body = GreenMailUtil.getBody(smtp.getReceivedMessages()[0]);
			assertTrue(body.contains("MAI") && body.contains("Please pick it up by " + lastPickup.substring(0, 19) + "."));
		} finally {
			messagesStayOpen();
			smtp.stop();
		}
	}

	/** An unpaid fine, ticked in the bunch notices' patron list (fines, all patrons), is mailed. */
	@Test
	public void bunchNoticesMailAnUnpaidFine() throws Exception {
		GreenMail smtp = mailServer();
		try {
			messagesCloseByThemselves();
			int fined = CirculationFixture.patron("Fined");
			CirculationFixture.update("UPDATE LMINST.PATRON SET EMAIL = 'fined@library.test' WHERE PTNID = ?", fined);
			int item = CirculationFixture.item("Fined for");
			CirculationFixture.update("INSERT INTO LMINST.FINETRAN (LOCID, PTNID, ITEMID, \"DATE\", CHARGE_TYPE, AMT, UNPAID)"
					+ " VALUES ('MAI001', ?, ?, CURRENT_TIMESTAMP, 'c', 30, 30)", fined, item);

			mailBunchNotices('f', fined); // every kind of unpaid fine
			assertEquals(1, smtp.getReceivedMessages().length);
			assertEquals("fined@library.test", smtp.getReceivedMessages()[0].getAllRecipients()[0].toString());
		} finally {
			messagesStayOpen();
			smtp.stop();
		}
	}

	/** Whether the notice dialog of "Print all selected" (forcePrint) or "Send notice" offers Print Letter. */
	private static boolean offersPrintLetter(NoticeRecord notice, boolean forcePrint) {
		ArrayList<NoticeRecord> selected = new ArrayList<NoticeRecord>();
		selected.add(notice);
		notice.setChecked(true);
		final boolean[] printLetter = { false };
		final Display display = Display.getDefault();
		display.asyncExec(() -> {
			for (Shell shell : display.getShells()) {
				for (Button button : Screens.all(shell, Button.class)) {
					if ("&Print Letter".equals(button.getText())) {
						printLetter[0] = button.getVisible();
						shell.close();
						return;
					}
				}
			}
		});
		new PendingNoticeAction(null, selected).sendNotice(forcePrint);
		return printLetter[0];
	}

	/**
	 * "Send notice" on the check-in's notice of a patron of the default preference, letter;
	 * the generator's pickup notice of the same hold.
	 */
	@Test
	public void aLetterPatronsNoticeIsSentAsALetter() throws Exception {
		int borrower = CirculationFixture.patron("Borrower");
		int holder = CirculationFixture.patron("Letter");
		int item = CirculationFixture.item("Letter wanted");
		waitingOnTheHoldShelf(borrower, holder, item);
		NoticeRecord listed = null;
		for (NoticeRecord notice : pendingNoticesOfToday(Display.getDefault())) {
			if (notice.getPtnId() == holder) {
				listed = notice;
			}
		}
		assertEquals('r', listed.getMethod());
		assertTrue(offersPrintLetter(listed, false));

		// the generate mode: the hold waiting on the shelf gives a pickup notice naming its item
		PendingNoticeOption option = new PendingNoticeOption(true);
		option.setType("p");
		new PendingNoticeAction(option, new ArrayList<NoticeRecord>()).generate();
		assertEquals(String.valueOf(item), CirculationFixture.value("SELECT D.ITEMID FROM LMINST.NOTICEDETAIL D"
				+ " JOIN LMINST.NOTICE N ON N.NOTICEID = D.NOTICEID WHERE N.PTNID = ? AND N.TYPE = 'p'", holder));
	}

	/** Runs the generate mode of the pending notices for the given notice types. */
	private static void generate(String types) {
		PendingNoticeOption option = new PendingNoticeOption(true);
		option.setType(types);
		new PendingNoticeAction(option, new ArrayList<NoticeRecord>()).generate();
	}

	/**
	 * Generate mode: a loan warned before its due date and then overdue gets its first
	 * overdue notice once, however often the generator runs.
	 */
	@Test
	public void anOverdueLoanIsNoticedOnceForItsOverdueLevel() throws Exception {
		int ptn = CirculationFixture.patron("Overdue");
		int item = CirculationFixture.item("Kept too long");
		assertEquals(1, CheckOutCheckInTest.checkOut(ptn, item));
		CirculationFixture.update("UPDATE LMINST.CIRCTRAN SET DUE = ? WHERE ITEMID = ? AND STATUS = 'o'",
				new Timestamp(System.currentTimeMillis() + 12L * 3600000L), item);
		generate("n"); // due within a day: the due-soon notice
		CirculationFixture.update("UPDATE LMINST.CIRCTRAN SET DUE = ? WHERE ITEMID = ? AND STATUS = 'o'",
				new Timestamp(System.currentTimeMillis() - 3L * 86400000L), item);
		generate("1"); // overdue level 1 (the rule's ODUE1 is 1 day)
		generate("1");
		assertEquals("1", CirculationFixture.value("SELECT COUNT(*) FROM LMINST.NOTICE WHERE PTNID = ? AND TYPE = 'n'", ptn));
		assertEquals("1", CirculationFixture.value("SELECT COUNT(*) FROM LMINST.NOTICE WHERE PTNID = ? AND TYPE = '1'", ptn));
	}

	/** The pending notices shown with no notice type chosen keep to the chosen dates. */
	@Test
	public void noticesOutsideTheDatesAreNotShownWithoutAType() throws Exception {
		int ptn = CirculationFixture.patron("Dated");
		CirculationFixture.update("INSERT INTO LMINST.NOTICE (CREATED, LASTSENT, PTNID, MSGCODE, METHOD, TYPE)"
				+ " VALUES (CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, ?, 7, 'e', 'p')", ptn);
		PendingNoticeOption option = new PendingNoticeOption(false);
		option.setType(""); // a type radio chosen with no entry of its combo
		option.setFromDate(new Timestamp(System.currentTimeMillis() - 3L * 86400000L));
		option.setToDate(new Timestamp(System.currentTimeMillis() - 2L * 86400000L));
		Shell shell = new Shell(Display.getDefault());
		ArrayList<NoticeRecord> notices = new ArrayList<NoticeRecord>();
		try {
			new PendingNoticeAction(option, notices).show();
		} finally {
			shell.dispose();
		}
		for (NoticeRecord notice : notices) {
			assertTrue(notice.getPtnId() != ptn);
		}
	}
}
