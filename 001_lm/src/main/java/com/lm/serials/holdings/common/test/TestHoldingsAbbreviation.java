/*
 * Checks that HoldingsAbbreviation turns month numbers 1 to 12 into abbreviated and full month
 * names in English and Thai. Each test selects a language through the static setLanguage call,
 * then compares getMonthAbbreviate or getMonthFullWord against fixed strings. Because the language
 * is set through a static call, a choice made in one test can carry into the next. So every test
 * sets the language before asserting, and the Thai tests and tearDown switch back to English.
 */
package com.lm.serials.holdings.common.test;

import com.lm.serials.holdings.common.util.HoldingsAbbreviation;

import junit.framework.TestCase;

import org.junit.After;

/**
 * Extends the JUnit 3 TestCase, so each public void method whose name starts with test is
 * discovered and run, with setUp before it and tearDown after it.
 */
public class TestHoldingsAbbreviation extends TestCase {

	/**
	 * Builds no fixtures, because each test sets the language it needs.
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	public void testGetMonthAbbreviateEnglish() {
		// Sets English explicitly, so the result does not depend on which test ran before this
		// one.
		HoldingsAbbreviation.setLanguage("en");

		// The first argument is only the failure message; the second is the expected value and the
		// third the actual one. Months are numbered from 1, so 1 gives "Jan." and 12 gives "Dec.".
		assertEquals("Jan.", "Jan.", HoldingsAbbreviation.getMonthAbbreviate(1));
		assertEquals("Feb.", "Feb.", HoldingsAbbreviation.getMonthAbbreviate(2));
		assertEquals("Mar.", "Mar.", HoldingsAbbreviation.getMonthAbbreviate(3));
		assertEquals("Apr.", "Apr.", HoldingsAbbreviation.getMonthAbbreviate(4));
		// The expected English forms are not uniform: May, June and July have no trailing period,
		// and September shortens to the four-letter "Sept.".
		assertEquals("May", "May", HoldingsAbbreviation.getMonthAbbreviate(5));
		assertEquals("June", "June", HoldingsAbbreviation.getMonthAbbreviate(6));
		assertEquals("July", "July", HoldingsAbbreviation.getMonthAbbreviate(7));
		assertEquals("Aug.", "Aug.", HoldingsAbbreviation.getMonthAbbreviate(8));
		assertEquals("Sept.", "Sept.", HoldingsAbbreviation.getMonthAbbreviate(9));
		assertEquals("Oct.", "Oct.", HoldingsAbbreviation.getMonthAbbreviate(10));
		assertEquals("Nov.", "Nov.", HoldingsAbbreviation.getMonthAbbreviate(11));
		assertEquals("Dec.", "Dec.", HoldingsAbbreviation.getMonthAbbreviate(12));
	}

	public void testGetMonthAbbreviateThai() {
		HoldingsAbbreviation.setLanguage("th");

		// The expected Thai values are written as Unicode escapes, while the message stays an
		// English month name so that a failure shows which month broke.
		assertEquals("Jan.", "\u0E21.\u0E04.", HoldingsAbbreviation.getMonthAbbreviate(1));
		assertEquals("Feb.", "\u0E01.\u0E1E.", HoldingsAbbreviation.getMonthAbbreviate(2));
		assertEquals("Mar.", "\u0E21\u0E35.\u0E04.", HoldingsAbbreviation.getMonthAbbreviate(3));
		assertEquals("Apr.", "\u0E40\u0E21.\u0E22.", HoldingsAbbreviation.getMonthAbbreviate(4));
		assertEquals("May.", "\u0E1E.\u0E04.", HoldingsAbbreviation.getMonthAbbreviate(5));
		assertEquals("Jun.", "\u0E21\u0E34.\u0E22.", HoldingsAbbreviation.getMonthAbbreviate(6));
		assertEquals("Jul.", "\u0E01.\u0E04.", HoldingsAbbreviation.getMonthAbbreviate(7));
		assertEquals("Aug.", "\u0E2A.\u0E04.", HoldingsAbbreviation.getMonthAbbreviate(8));
		assertEquals("Sep.", "\u0E01.\u0E22.", HoldingsAbbreviation.getMonthAbbreviate(9));
		assertEquals("Oct.", "\u0E15.\u0E04.", HoldingsAbbreviation.getMonthAbbreviate(10));
		assertEquals("Nov.", "\u0E1E.\u0E22.", HoldingsAbbreviation.getMonthAbbreviate(11));
		assertEquals("Dec.", "\u0E18.\u0E04.", HoldingsAbbreviation.getMonthAbbreviate(12));
		// Restores English when every assertion passes; if an assertion fails, this line is
		// skipped and tearDown does the reset instead.
		HoldingsAbbreviation.setLanguage("en");
	}

	public void testGetMonthFullWordEnglish() {
		HoldingsAbbreviation.setLanguage("en");

		assertEquals("January", "January", HoldingsAbbreviation.getMonthFullWord(1));
		assertEquals("February", "February", HoldingsAbbreviation.getMonthFullWord(2));
		assertEquals("March", "March", HoldingsAbbreviation.getMonthFullWord(3));
		assertEquals("April", "April", HoldingsAbbreviation.getMonthFullWord(4));
		assertEquals("May", "May", HoldingsAbbreviation.getMonthFullWord(5));
		assertEquals("June", "June", HoldingsAbbreviation.getMonthFullWord(6));
		assertEquals("July", "July", HoldingsAbbreviation.getMonthFullWord(7));
		assertEquals("August", "August", HoldingsAbbreviation.getMonthFullWord(8));
		assertEquals("September", "September", HoldingsAbbreviation.getMonthFullWord(9));
		assertEquals("October", "October", HoldingsAbbreviation.getMonthFullWord(10));
		assertEquals("November", "November", HoldingsAbbreviation.getMonthFullWord(11));
		assertEquals("December", "December", HoldingsAbbreviation.getMonthFullWord(12));
	}

	public void testGetMonthFullWordThai() {
		HoldingsAbbreviation.setLanguage("th");

		// In the Thai full-word checks, the message is the same escaped string as the expected
		// value.
		assertEquals("\u0E21\u0E01\u0E23\u0E32\u0E04\u0E21", "\u0E21\u0E01\u0E23\u0E32\u0E04\u0E21", HoldingsAbbreviation.getMonthFullWord(1));
		assertEquals("\u0E01\u0E38\u0E21\u0E20\u0E32\u0E1E\u0E31\u0E19\u0E18\u0E4C", "\u0E01\u0E38\u0E21\u0E20\u0E32\u0E1E\u0E31\u0E19\u0E18\u0E4C",
				HoldingsAbbreviation.getMonthFullWord(2));
		assertEquals("\u0E21\u0E35\u0E19\u0E32\u0E04\u0E21", "\u0E21\u0E35\u0E19\u0E32\u0E04\u0E21", HoldingsAbbreviation.getMonthFullWord(3));
		assertEquals("\u0E40\u0E21\u0E29\u0E32\u0E22\u0E19", "\u0E40\u0E21\u0E29\u0E32\u0E22\u0E19", HoldingsAbbreviation.getMonthFullWord(4));
		assertEquals("\u0E1E\u0E24\u0E29\u0E20\u0E32\u0E04\u0E21", "\u0E1E\u0E24\u0E29\u0E20\u0E32\u0E04\u0E21", HoldingsAbbreviation.getMonthFullWord(5));
		assertEquals("\u0E21\u0E34\u0E16\u0E38\u0E19\u0E32\u0E22\u0E19", "\u0E21\u0E34\u0E16\u0E38\u0E19\u0E32\u0E22\u0E19",
				HoldingsAbbreviation.getMonthFullWord(6));
		assertEquals("\u0E01\u0E23\u0E01\u0E0E\u0E32\u0E04\u0E21", "\u0E01\u0E23\u0E01\u0E0E\u0E32\u0E04\u0E21", HoldingsAbbreviation.getMonthFullWord(7));
		assertEquals("\u0E2A\u0E34\u0E07\u0E2B\u0E32\u0E04\u0E21", "\u0E2A\u0E34\u0E07\u0E2B\u0E32\u0E04\u0E21", HoldingsAbbreviation.getMonthFullWord(8));
		assertEquals("\u0E01\u0E31\u0E19\u0E22\u0E32\u0E22\u0E19", "\u0E01\u0E31\u0E19\u0E22\u0E32\u0E22\u0E19", HoldingsAbbreviation.getMonthFullWord(9));
		assertEquals("\u0E15\u0E38\u0E25\u0E32\u0E04\u0E21", "\u0E15\u0E38\u0E25\u0E32\u0E04\u0E21", HoldingsAbbreviation.getMonthFullWord(10));
		assertEquals("\u0E1E\u0E24\u0E28\u0E08\u0E34\u0E01\u0E32\u0E22\u0E19", "\u0E1E\u0E24\u0E28\u0E08\u0E34\u0E01\u0E32\u0E22\u0E19",
				HoldingsAbbreviation.getMonthFullWord(11));
		assertEquals("\u0E18\u0E31\u0E19\u0E27\u0E32\u0E04\u0E21", "\u0E18\u0E31\u0E19\u0E27\u0E32\u0E04\u0E21", HoldingsAbbreviation.getMonthFullWord(12));

		HoldingsAbbreviation.setLanguage("en");
	}

	/**
	 * Runs after every test because it overrides TestCase.tearDown, which the JUnit 3 runner calls
	 * even when the test fails. This leaves English selected for whichever test runs next.
	 */
	@After
	public void tearDown() {
		HoldingsAbbreviation.setLanguage("en");
	}
}
