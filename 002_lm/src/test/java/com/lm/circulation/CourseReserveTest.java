/*
 * Drives course reserves through DBConnector and reads the results back with SQL. A course is
 * created with setCourseReserve and its id is looked up by code. Items are then added with
 * addCourseItem, using the same eight-slot array that updateCourseItem takes. The first test
 * checks the rule id and the course item list. The second changes one item's dates and confirms
 * that only that row's END changed.
 */
package com.lm.circulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lm.circulation.coursereserve.impl.DBConnector;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

/** A course is added, an item put on its reserve list takes the course's loan rule. */
public class CourseReserveTest {

	@BeforeClass
	public static void setUp() throws Exception {
		CirculationFixture.start();
	}

	@Test
	public void anItemOnACourseListTakesTheCourseLoanRule() throws Exception {
		// code, name, semester, year, lecturer, note, level: the course editor's fields
		assertTrue(DBConnector.setCourseReserve(new String[] { "CR61", "Reserved reading", "1", "2026", "Dr Test", "", "u" }));
		// Each test uses its own course code (CR61 here, CR62 below), so this lookup finds exactly
		// the course just made even though both tests share one database.
		int course = Integer.parseInt(CirculationFixture.value("SELECT COURSEID FROM LMINST.COURSE WHERE CODE = 'CR61'"));
		int item = CirculationFixture.item("On reserve");

		// item id, -, -, begin, end, -, loan rule, course id: what the reserve parameters give
		assertTrue(DBConnector.addCourseItem(new String[] { String.valueOf(item), "", "", "2026-01-01", "2026-12-31", "", "1",
				String.valueOf(course) }));

		// The expected 1 is the "1" passed in the seventh slot of addCourseItem's array; changing
		// one without the other breaks the test.
		assertEquals(1, DBConnector.getCourseRuleId(item));
		ArrayList<com.lm.circulation.common.model.CourseItemRecord> items = DBConnector.getCourseItems(course);
		assertEquals(1, items.size());
		assertEquals(item, items.get(0).getItemid());
	}

	@Test
	public void newDatesForOneItemLeaveTheOtherItemsOfTheCourseAlone() throws Exception {
		assertTrue(DBConnector.setCourseReserve(new String[] { "CR62", "Two items", "1", "2026", "Dr Test", "", "u" }));
		int course = Integer.parseInt(CirculationFixture.value("SELECT COURSEID FROM LMINST.COURSE WHERE CODE = 'CR62'"));
		int first = CirculationFixture.item("First on reserve");
		int second = CirculationFixture.item("Second on reserve");
		for (int item : new int[] { first, second }) {
			assertTrue(DBConnector.addCourseItem(new String[] { String.valueOf(item), "", "", "2026-01-01", "2026-12-31", "", "1",
					String.valueOf(course) }));
		}

		// The first slot picks the row to change and the last names the course, as in
		// addCourseItem; only the begin and end dates differ from the earlier call.
		assertTrue(DBConnector.updateCourseItem(new String[] { String.valueOf(first), "", "", "2026-02-01", "2026-06-30", "", "1",
				String.valueOf(course) }));
		// END is quoted because it is a reserved word in SQL. substring(0, 10) keeps the
		// yyyy-MM-dd part of the returned timestamp text.
		assertEquals("2026-06-30", CirculationFixture.value("SELECT \"END\" FROM LMINST.COURSEITEM WHERE ITEMID = ?", first).substring(0, 10));
		assertEquals("2026-12-31", CirculationFixture.value("SELECT \"END\" FROM LMINST.COURSEITEM WHERE ITEMID = ?", second).substring(0, 10));
	}
}
