package com.lm.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lm.circulation.common.impl.CheckOpen;
import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.common.impl.LibOpen;
import com.lm.common.db.DbConfig;
import com.lm.management.admin.model.HoursOpenRow;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The library calendar the Administration tab keeps (CIRADMIN procedures, as the days
 * closed and hours open editors call them) and what circulation reads from it.
 */
public class CalendarTest {
	/** A branch of these tests only, so that other tests' loans keep their calendar. */
	private static final String LOC = "CAL001";

	@BeforeClass
	public static void setUp() throws Exception {
		ManagementFixture.start();
	}

	private static Date nextMonday() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 7);
		while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return c.getTime();
	}

	private static String day(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	private static void call(String procedure, Object... params) throws Exception {
		DbConfig.getInstance().executeSP(procedure, ManagementFixture.params(params));
		DbConfig.getInstance().commit();
		CircSession.LoadSession();
	}

	@Test
	public void closedDaysMoveTheNextOpenDate() throws Exception {
		Date monday = nextMonday();
		assertTrue(CheckOpen.isOpen(LOC, monday));

		// closed every Monday (1 = Monday .. 7 = Sunday) at the branch, and on one date of the year
		call("CIRADMIN.INSERTDAYSCLOSED", "CAL???", "w", "1", null);
		Calendar tuesday = Calendar.getInstance();
		tuesday.setTime(monday);
		tuesday.add(Calendar.DAY_OF_MONTH, 1);
		call("CIRADMIN.INSERTDAYSCLOSED", LOC, "d", "-1", day(tuesday.getTime()));

		assertFalse(CheckOpen.isOpen(LOC, monday));
		assertEquals(day(new Date(monday.getTime() + 2 * 86400000L)), day(LibOpen.getNextOpenDate(monday, LOC)));
		assertTrue(CheckOpen.isOpen("MAI001", monday));

		for (String dcId : ManagementFixture.column("SELECT DCID FROM LMINST.DAYSCLOSED WHERE LOCID LIKE 'CAL%'")) {
			call("CIRADMIN.DELETEDAYSCLOSED", dcId);
		}
		assertTrue(CheckOpen.isOpen(LOC, monday));
	}

	@Test
	public void hoursOpenKeepTheirOrderWithoutGaps() throws Exception {
		Date monday = nextMonday();
		int count = CircSession.getHoursOpenSet().getDataSet().length;
		// the editor's Add: the new entry takes the count plus one
		call("CIRADMIN.INSERTHOURSOPEN", String.valueOf(count + 1), "CAL???", "w", "1", null, "09:00:00", "17:00:00");
		call("CIRADMIN.INSERTHOURSOPEN", String.valueOf(count + 2), LOC, "w", "1", null, "10:00:00", "12:00:00");
		// later entries decide: the location's own hours
		assertFalse(CheckOpen.isOpen(LOC, monday, 9, 30));
		assertTrue(CheckOpen.isOpen(LOC, monday, 11, 0));
		assertTrue(CheckOpen.isOpen("CAL002", monday, 9, 30));

		// Up on the last entry: the branch-wide hours come last and decide
		call("CIRADMIN.UPDATEORDERHOURSOPEN", String.valueOf(count + 2), String.valueOf(count + 1));
		assertTrue(CheckOpen.isOpen(LOC, monday, 9, 30));

		// Edit the times, then delete the first of the two: the other moves up
		call("CIRADMIN.UPDATEHOURSOPEN", String.valueOf(count + 2), "08:00:00", "18:00:00");
		call("CIRADMIN.DELETEHOURSOPEN", String.valueOf(count + 1));
		HoursOpenRow[] rows = CircSession.getHoursOpenSet().getDataSet();
		assertEquals(count + 1, rows.length);
		HoursOpenRow last = rows[rows.length - 1];
		assertEquals(count + 1, last.getOrder());
		assertEquals("CAL???", last.getLocid());
		assertEquals("08:00:00", last.getOpen());

		call("CIRADMIN.DELETEHOURSOPEN", String.valueOf(count + 1));
		assertEquals(count, CircSession.getHoursOpenSet().getDataSet().length);
	}
}
