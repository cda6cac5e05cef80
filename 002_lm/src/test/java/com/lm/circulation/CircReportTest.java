package com.lm.circulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lm.circulation.statreport.model.CircStatisticConfigRecord;
import com.lm.circulation.statreport.model.CirctranStatisticConfigRecord;
import com.lm.circulation.statreport.ui.MultiActSingleFieldDialog;
import com.lm.circulation.statreport.ui.SingleActCrossFieldsDialog;
import com.lm.circulation.statreport.wizard.SingleActCrossFieldsConfig;
import com.lm.common.lmoperator.ITreeFiller;
import com.lm.common.lmoperator.view.TreeManager;
import com.lm.common.misc.model.StringTreeItem;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.junit.BeforeClass;
import org.junit.Test;

/** The activity report counts the loans of the period the wizard sets (today, by hour). */
public class CircReportTest {

	@BeforeClass
	public static void setUp() throws Exception {
		CirculationFixture.start();
	}

	/** 00:00 of today, at now's seconds (and milliseconds): where the wizard's "Today" starts. */
	private static Calendar midnight() {
		Calendar from = Calendar.getInstance();
		from.set(Calendar.HOUR_OF_DAY, 0);
		from.set(Calendar.MINUTE, 0);
		return from;
	}

	/** 23:59 of the day of from, at from's seconds: where the wizard's "Today" ends. */
	private static Date lastMinuteOf(Calendar from) {
		Calendar to = (Calendar) from.clone();
		to.set(Calendar.HOUR_OF_DAY, 23);
		to.set(Calendar.MINUTE, 59);
		return to.getTime();
	}

	/**
	 * The SQL that the report dialog made by dialogOn builds in its private prepareQuery, with the
	 * config set as its activityConfig.
	 */
	private static String preparedQuery(Function<Shell, Dialog> dialogOn, Object config) throws Exception {
		Shell shell = new Shell(Display.getDefault());
		try {
			Dialog dialog = dialogOn.apply(shell);
			Field field = dialog.getClass().getDeclaredField("activityConfig");
			field.setAccessible(true);
			field.set(dialog, config);
			Method query = dialog.getClass().getDeclaredMethod("prepareQuery");
			query.setAccessible(true);
			return (String) query.invoke(dialog);
		} finally {
			shell.dispose();
		}
	}

	/** What the report counts this hour for an activity and a branch ("???" all), as the wizard's "Today" sets it. */
	private static int countedThisHour(String activity, String branch) throws Exception {
		// what the wizard's "Today" gives: from 00:00 to 23:59 of today
		CirctranStatisticConfigRecord config = new CirctranStatisticConfigRecord(CirctranStatisticConfigRecord.TYPE_ACTIVITY);
		config.setActivityCodes(activity);
		ArrayList<String> branches = new ArrayList<String>();
		branches.add(branch);
		config.setBranches(branches);
		config.setTransactionType(CirctranStatisticConfigRecord.TRANSACTION_ALL);
		config.setGroupByDate(CirctranStatisticConfigRecord.DATE_TYPE_HOUR);
		Calendar from = midnight();
		from.set(Calendar.SECOND, 0);
		config.setFromDate(from.getTime());
		config.setToDate(lastMinuteOf(from));
		String sql = preparedQuery(shell -> new MultiActSingleFieldDialog(shell, SWT.NONE), config);

		Calendar now = Calendar.getInstance();
		String hour = now.get(Calendar.HOUR_OF_DAY) + "-" + now.get(Calendar.DAY_OF_MONTH) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.YEAR);
		int counted = 0;
		try (Statement st = CirculationFixture.db().createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				if (hour.equals(rs.getString("FDATE")) && activity.equals(rs.getString("CIRC_TYPE"))) {
					counted = rs.getInt("COUNTC");
				}
			}
		}
		return counted;
	}

	@Test
	public void todaysCheckOutIsCountedInItsHour() throws Exception {
		assertEquals(1, CheckOutCheckInTest.checkOut(CirculationFixture.patron("Counted"), CirculationFixture.item("Counted today")));
		int loans = countedThisHour("o", "???");
		assertTrue("check-outs counted this hour: " + loans, loans >= 1);
	}

	/** A hold placed by staff at MAI001 counts for branch MAI. */
	@Test
	public void aHoldPlacedAtMaiIsCountedForMai() throws Exception {
		assertTrue(HoldTest.placeItemHold(CirculationFixture.patron("Holding"), CirculationFixture.item("Held at MAI")));
		int holds = countedThisHour("v", "MAI");
		assertTrue("holds counted for MAI this hour: " + holds, holds >= 1);
	}

	/** The cross report over current and old loans counts each loan, not each pair of classes once. */
	@Test
	public void theCrossReportOfAllLoansCountsEveryLoan() throws Exception {
		assertEquals(1, CheckOutCheckInTest.checkOut(CirculationFixture.patron("Crossed"), CirculationFixture.item("Crossed one")));
		assertEquals(1, CheckOutCheckInTest.checkOut(CirculationFixture.patron("Crossed"), CirculationFixture.item("Crossed two")));
		CircStatisticConfigRecord config = new CircStatisticConfigRecord(CircStatisticConfigRecord.TYPE_CROSS);
		config.setActivityCodes("o");
		config.getBranches().add("???");
		config.setTransactionType(CircStatisticConfigRecord.TRANSACTION_ALL);
		config.setColumnField("ITEMCLASSID");
		config.setRowField("PTNCLASSID");
		Calendar from = midnight(); // its seconds left at now's
		config.setFromDate(from.getTime());
		config.setToDate(lastMinuteOf(from));
		String sql = preparedQuery(shell -> new SingleActCrossFieldsDialog(shell, SWT.NONE), config);
		int loans = 0;
		try (Statement st = CirculationFixture.db().createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				if ("1".equals(rs.getString("D_COL").trim()) && "1".equals(rs.getString("D_ROW").trim())) {
					loans = rs.getInt("D_COUNT");
				}
			}
		}
		assertTrue("loans of class 1 items to class 1 patrons today: " + loans, loans >= 2);
	}

	/** Next up to the summary and Finish in the cross report's wizard keep its column and row. */
	@Test
	public void theCrossReportWizardKeepsItsColumnAndRow() throws Exception {
		CirculationFixture.guiSettings();
		CircStatisticConfigRecord config = new CircStatisticConfigRecord(CircStatisticConfigRecord.TYPE_CROSS);
		config.setColumnField("DEPT");
		config.setRowField("ITEMCLASSID");
		Shell shell = new Shell(Display.getDefault());
		try {
			SingleActCrossFieldsConfig wizard = new SingleActCrossFieldsConfig(config,
					ResourceBundle.getBundle("com.lm.circulation.statreport.message.StatReportLang"));
			wizard.addPages();
			wizard.createPageControls(shell);
			wizard.getNextPage(wizard.getPage("Cross by (field)"));
			assertTrue(wizard.performFinish());
		} finally {
			shell.dispose();
		}
		assertEquals("DEPT", config.getColumnField());
		assertEquals("ITEMCLASSID", config.getRowField());
	}

	/** A result tree whose manager is asked for its listener before it is given the rows shows them. */
	@Test
	public void aResultTreeGivenItsRowsAfterItsListenerShowsThem() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		try {
			Tree tree = new Tree(shell, SWT.VIRTUAL);
			new TreeColumn(tree, SWT.NONE);
			TreeManager manager = new TreeManager(tree);
			manager.addListener(TreeManager.SET_DATA);
			ArrayList<ITreeFiller> rows = new ArrayList<ITreeFiller>();
			StringTreeItem row = new StringTreeItem(null, 1);
			row.setValue(0, "Check out");
			rows.add(row);
			manager.setInputArray(rows);
			tree.setItemCount(rows.size());
			assertEquals("Check out", tree.getItem(0).getText(0));
		} finally {
			shell.dispose();
		}
	}
}
