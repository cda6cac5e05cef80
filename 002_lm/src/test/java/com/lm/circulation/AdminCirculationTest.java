package com.lm.circulation;

import static org.junit.Assert.assertEquals;

import com.lm.LmComponentContext;
import com.lm.LmTestEnvironment;
import com.lm.circulation.admin.AdminCirculationComp;
import com.lm.common.recordmanager.RecordFixture;
import com.lm.management.admin.archive.impl.ArchiveQueryImpl;
import com.lm.tools.Screens;

import java.sql.Connection;
import java.sql.DriverManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Admin runs "Archive old transactions" of Admin Circulation (its permission is declared and
 * given to admin): the finished transactions before the date move to the ARC* tables.
 */
public class AdminCirculationTest {

	@BeforeClass
	public static void setUp() throws Exception {
		CirculationFixture.start();
		CirculationFixture.guiSettings();
	}

	@Test
	public void adminArchivesTheTransactionsBeforeTheDate() throws Exception {
		// a loan and a claim finished in 2001, before the dialog's date (the end of the year before last)
		CirculationFixture.update("INSERT INTO LMINST.OLDCIRCTRAN (CIRCID, ITEMID, PTNID, RULEID, DUE, STATUS)"
				+ " VALUES (900001, 1, 1, 1, '2001-01-31 12:00:00', 'i')");
		CirculationFixture.update("INSERT INTO LMINST.OLDCLAIM (CLAIMID, VENID, BRANCHID, LEVEL, LAST_SENT)"
				+ " VALUES (900001, 1, 'MAI', 't', '2001-01-31 12:00:00')");
		final Display display = Display.getDefault();
		Shell shell = new Shell(display);
		CTabFolder folder = new CTabFolder(shell, SWT.NONE);
		new AdminCirculationComp(folder, new LmComponentContext(new CTabItem(folder, SWT.NONE)));
		List tasks = Screens.all(shell, List.class).get(0);
		tasks.setSelection(tasks.indexOf(AdminCirculationComp.TASK_OLD_TO_ARCHIVE));

		// OK in the date dialog, then OK in the dialog of the counts it opens
		display.asyncExec(() -> {
			for (Shell open : display.getShells()) {
				if ("Move Data to Archive".equals(open.getText())) {
					display.asyncExec(() -> Screens.click(Screens.button(open.getShells()[0], "&OK")));
					Screens.click(Screens.button(open, "&OK"));
					open.close();
				}
			}
		});
		// "Archive completed!" (and, without the permission, the message saying so): Enter closes it
		Thread answer = RecordFixture.answerTheMessage(display);
		try {
			Screens.click(Screens.button(shell, "&Select"));
		} finally {
			answer.interrupt();
			shell.dispose();
		}
		assertEquals("i", CirculationFixture.value("SELECT STATUS FROM LMINST.ARCCIRCTRAN WHERE CIRCID = 900001"));
		assertEquals(null, CirculationFixture.value("SELECT STATUS FROM LMINST.OLDCIRCTRAN WHERE CIRCID = 900001"));
		assertEquals("t", CirculationFixture.value("SELECT LEVEL FROM LMINST.ARCCLAIM WHERE CLAIMID = 900001"));
	}

	@Test
	public void aLoanThatCannotLeaveTheOldTableIsNotArchivedTwice() throws Exception {
		CirculationFixture.update("INSERT INTO LMINST.OLDCIRCTRAN (CIRCID, ITEMID, PTNID, RULEID, DUE, STATUS)"
				+ " VALUES (900002, 1, 1, 1, '2001-02-28 12:00:00', 'i')");
		// another session holds the old loan while the archive runs, so its removal fails after the copy
		try (Connection other = DriverManager.getConnection(LmTestEnvironment.url, "lm", "lm")) {
			other.setAutoCommit(false);
			other.createStatement().executeUpdate("UPDATE LMINST.OLDCIRCTRAN SET STATUS = 'i' WHERE CIRCID = 900002");
			assertEquals(-1, new ArchiveQueryImpl().archiveUpdate("2001-12-31"));
			other.rollback();
		}
		assertEquals("0", CirculationFixture.value("SELECT COUNT(*) FROM LMINST.ARCCIRCTRAN WHERE CIRCID = 900002"));
		// archived again once the other session is done: the loan is moved exactly once
		new ArchiveQueryImpl().archiveUpdate("2001-12-31");
		assertEquals("1", CirculationFixture.value("SELECT COUNT(*) FROM LMINST.ARCCIRCTRAN WHERE CIRCID = 900002"));
		assertEquals(null, CirculationFixture.value("SELECT STATUS FROM LMINST.OLDCIRCTRAN WHERE CIRCID = 900002"));
	}
}
