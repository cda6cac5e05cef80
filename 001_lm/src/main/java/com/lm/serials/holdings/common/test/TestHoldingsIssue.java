/*
 * Exercises HoldingsIssue against IssuePattern objects parsed from holdings caption fields. Before
 * each test, setUp rebuilds ten parallel fixtures. Each caption field string becomes an LMRecord
 * through the holdings manager, that record is parsed into IssuePattern objects of which the first
 * is kept, and a HoldingsIssue is created from the pattern with a published date and enumeration
 * values. Most tests loop over the fixture array and compare against expected arrays indexed by
 * the same position, covering level counts, itemized text, next-enumeration generation, equality,
 * ordering and dates. The last test builds its own eleven-issue run to check the previous-issue
 * relation.
 */
package com.lm.serials.holdings.common.test;

import com.lm.common.record.LMRecord;
import com.lm.serials.holdings.ILMHoldingsManager;
import com.lm.serials.holdings.LMHoldingsManager;
import com.lm.serials.holdings.common.HoldingsIssue;
import com.lm.serials.holdings.common.IssuePattern;
import com.lm.serials.holdings.display.HoldingsDisplay;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * All three arrays are parallel: index i in each refers to the same caption row, so reordering the
 * rows in setUp breaks every expected-result array below.
 */
public class TestHoldingsIssue {
	private LMRecord[] listOfMARCRecords;
	private IssuePattern[] listOfIssuePattern;
	private HoldingsIssue[] issueArray;

	/**
	 * Runs before every test, so tests that call setters on fixture issues cannot affect one
	 * another.
	 */
	@Before
	public void setUp() throws Exception {
		// Each row holds one 853 caption field: tag, a tab, two indicator characters, then
		// "$"-prefixed subfields. As in the MARC holdings format, $a to $h carry enumeration
		// captions and $i to $m chronology captions, which the level counts expected below follow;
		// row 7, for example, has $a to $d and $i to $l, giving 4 and 4.
		String[][] listOfMARCs = {
				// [0] no issue structure -NGO
				{ "853\t01$82$anew ser.:v." },

				// [1] one single level enum -US
				{ "853\t03$81$a(unit)" },

				// [2] two levels enum: v.,no. -DE,US,UK
				{ "853\t03$81$av.$bno." },

				// [3] three enum levels: v.,issue,&chrono -DE,AU
				{ "853\t20$81$av.$bissue$i(year)$j(month)$k(day)$ww$zaaarab" },

				// [4] enums&chrono in Capt. US, Gb
				{ "853\t20$81$av.$bno.$u12$vr$i(year)$j(month)$wm$x11" },

				// [5] enums&seasonal chrono in Gb
				{ "853\t23$81$av.$bno.$u4$vr$i(year)$j(season)$wq$x21" },

				// [6] chrono by year only
				{ "853\t00$81$a(year)$w4" },

				// [7]four enum levels: v.,sect.,no.& pt -DE,AU
				{ "853\t00$81$av.$bsect.$u12$vr$cno.$u7$vr$dpt.$uvar$vr$i(year)$j(month)$k(day)$lweek$wd$x01" },

				// [8] enum&chrono within Capt. in Thailand
				{ "853\t23$81$a\u0e40\u0e25\u0e48\u0e21\u0e17\u0e35\u0e48 $zaaThai$b\u0e09\u0e1a\u0e31\u0e1a\u0e17\u0e35\u0e48 $u4$vr$zbbThai$i(year)$j(season)$wq$x21" },

				// [9] in un-alternative, count-up item only
				{ "853\t03$81$av.$bno.$zaarn##$i(year)$j(month)" }
		};

		// create all MARC records for testing
		ILMHoldingsManager lmHoldingsManager = LMHoldingsManager.createInstance();

		listOfMARCRecords = new LMRecord[listOfMARCs.length];
		for (int i = 0; i < listOfMARCs.length; i++) {
			// The loop index is passed as the first argument, so record i is built from row i.
			listOfMARCRecords[i] = lmHoldingsManager.createHoldingsRecordFromMARCFieldArray(i, listOfMARCs[i]);
		}

		// create IssuePattern and list of issues
		listOfIssuePattern = new IssuePattern[listOfMARCRecords.length];
		// create list of issuePattern
		for (int i = 0; i < listOfMARCRecords.length; i++) {
			List<IssuePattern> resultList = IssuePattern.parseIssuePatternFromLMRecord(listOfMARCRecords[i]);
			// Only the first parsed pattern is kept; each row holds a single caption field.
			listOfIssuePattern[i] = resultList.get(0);
		}

		// ----creating test dates----
		Calendar calendar = Calendar.getInstance();
		// Calendar months are zero-based, so 1 is February: 14 Feb 2012. The time of day stays at
		// the moment getInstance ran, so these dates match others only at day precision or when
		// copied from a fixture.
		calendar.set(2012, 1, 14);

		// create list of HoldingsIssue for testing
		issueArray = new HoldingsIssue[listOfMARCs.length];
		// Rows 0 to 7 all share the February date; the enumeration strings supply one value per
		// enumeration level, such as four values for row 7.
		issueArray[0] = HoldingsIssue.createHoldingsIssue(listOfIssuePattern[0], calendar.getTime(),
				new String[] { "1" }, null);

		issueArray[1] = HoldingsIssue.createHoldingsIssue(listOfIssuePattern[1], calendar.getTime(),
				new String[] { "1" }, null);
		issueArray[2] = HoldingsIssue.createHoldingsIssue(listOfIssuePattern[2], calendar.getTime(), new String[] { "1",
				"2" }, null);
		issueArray[3] = HoldingsIssue.createHoldingsIssue(listOfIssuePattern[3], calendar.getTime(), new String[] { "1",
				"2" }, null);
		issueArray[4] = HoldingsIssue.createHoldingsIssue(listOfIssuePattern[4], calendar.getTime(), new String[] { "1",
				"2" }, null);
		issueArray[5] = HoldingsIssue.createHoldingsIssue(listOfIssuePattern[5], calendar.getTime(), new String[] { "1",
				"2" }, null);
		issueArray[6] = HoldingsIssue.createHoldingsIssue(listOfIssuePattern[6], calendar.getTime(),
				new String[] { "1994" }, null);
		issueArray[7] = HoldingsIssue.createHoldingsIssue(listOfIssuePattern[7], calendar.getTime(), new String[] { "1",
				"2", "3", "4" }, null);
		// change date to Oct. but still 2012 for this thai one
		calendar.set(2012, 9, 10);
		// The calendar was moved to month 9, 10 Oct 2012, just above, so issues 8 and 9 carry that
		// date; testGetPublishedDate relies on this split.
		issueArray[8] = HoldingsIssue.createHoldingsIssue(listOfIssuePattern[8], calendar.getTime(), new String[] { "1",
				"2" }, null);
		// "2/3" is a single combined value for the second level, not two levels.
		issueArray[9] = HoldingsIssue.createHoldingsIssue(listOfIssuePattern[9], calendar.getTime(), new String[] { "1",
				"2/3" }, null);
	}

	/**
	 * The one-argument factory returns null for a null pattern, while the four-argument factory
	 * still builds an issue when date and both value arrays are null.
	 */
	@Test
	public void testCreatingHoldingsIssueWithNull() {
		Assert.assertNull("Test creating: with null input", HoldingsIssue.createHoldingsIssue(null));
		Assert.assertNotNull("Test creating: with null inputs",
				HoldingsIssue.createHoldingsIssue(listOfIssuePattern[0], null, null, null));
	}

	/**
	 * With no enumeration values given, the issue still reports one enumeration level, and each
	 * array getter returns an array whose length equals its level count rather than null.
	 */
	@Test
	public void testEnum0() {
		IssuePattern issuePattern = listOfIssuePattern[0];
		HoldingsIssue issue = HoldingsIssue.createHoldingsIssue(issuePattern, null, null, null);
		Assert.assertEquals("Test getLevels: one enum", 1, issue.getLevelsOfEnumeration());
		Assert.assertEquals("Test getLevels: zero alt enum", 0, issue.getLevelsOfAltEnumeration());
		Assert.assertEquals("Test getLevels: zero chronology", 0, issue.getLevelsOfChronology());
		Assert.assertEquals("Test getLevels: zero alt chronology", 0, issue.getLevelsOfAltChronology());

		Assert.assertEquals("Test get length: one enum", 1, issue.getEnumerationAsArray().length);
		Assert.assertEquals("Test get length: zero alt enum", 0, issue.getAltEnumerationAsArray().length);
		Assert.assertEquals("Test get length: zero chronology", 0, issue.getChronologyAsArray().length);
		Assert.assertEquals("Test get length: zero alt chronology", 0, issue.getAltChronologyAsArray().length);

	}

	@Test
	public void testEnum1() {
		IssuePattern issuePattern = listOfIssuePattern[1];
		HoldingsIssue issue = HoldingsIssue.createHoldingsIssue(issuePattern, new Date(), new String[] { "1" }, null);

		Assert.assertEquals("Test getLevels: one enum", 1, issue.getLevelsOfEnumeration());
		Assert.assertEquals("Test getLevels: zero alt enum", 0, issue.getLevelsOfAltEnumeration());
		Assert.assertEquals("Test getLevels: zero chronology", 0, issue.getLevelsOfChronology());
		Assert.assertEquals("Test getLevels: zero alt chronology", 0, issue.getLevelsOfAltChronology());

		Assert.assertEquals("Test get length: one enum", 1, issue.getEnumerationAsArray().length);
		Assert.assertEquals("Test get length: zero alt enum", 0, issue.getAltEnumerationAsArray().length);
		Assert.assertEquals("Test get length: zero chronology", 0, issue.getChronologyAsArray().length);
		Assert.assertEquals("Test get length: zero alt chronology", 0, issue.getAltChronologyAsArray().length);

		// The stored enumeration equals the array passed in.
		Assert.assertArrayEquals("Test enum value", new String[] { "1" }, issue.getEnumerationAsArray());

		// tests default format
		Assert.assertEquals("Test default display format", null, issue.getEnumDisplayFormat()[0]);

		// test two different display format
		String itemizedDisplay = HoldingsDisplay.getDetailedDisplay(issue);
		// For this single-level pattern, both renderings are just the value, with no caption text
		// in front.
		String summaryDisplay = HoldingsDisplay.getSummaryDisplay(issue);
		Assert.assertEquals("Test itemized display", "1", itemizedDisplay);
		Assert.assertEquals("Test summary display", "1", summaryDisplay);
	}

	@Test
	public void testToString() {
		// Itemized text joins levels with ":" and puts chronology in parentheses, also ":"-joined;
		// month 2 renders as "Feb.", a season row renders as "Winter", and row 0's caption text
		// "new ser.:v." precedes the value.
		Assert.assertEquals("Test .toString() to display in itemized format", "new ser.:v.1", issueArray[0].toString());
		Assert.assertEquals("Test .toString() to display in itemized format", "1", issueArray[1].toString());
		Assert.assertEquals("Test .toString() to display in itemized format", "v.1:no.2", issueArray[2].toString());
		Assert.assertEquals("Test .toString() to display in itemized format", "v.1:issue2(2012:Feb.:14)",
				issueArray[3].toString());
		Assert.assertEquals("Test .toString() to display in itemized format", "v.1:no.2(2012:Feb.)",
				issueArray[4].toString());
		Assert.assertEquals("Test .toString() to display in itemized format", "v.1:no.2(2012:Winter)",
				issueArray[5].toString());
		Assert.assertEquals("Test .toString() to display in itemized format", "1994", issueArray[6].toString());
		Assert.assertEquals("Test .toString() to display in itemized format", "v.1:sect.2:no.3:pt.4(2012:Feb.:14:week0)",
				issueArray[7].toString());
		// The expected text is compared character by character with the escapes as written,
		// including the digits rendered for the enumeration values.
		Assert.assertEquals("Test .toString() to display in itemized format",
				"\u0e40\u0e25\u0e48\u0e21\u0e17\u0e35\u0e48 \u0e51:\u0e09\u0e1a\u0e31\u0e1a\u0e17\u0e35\u0e48 \u0e02(2012:Autumn)",
				issueArray[8].toString());
		// The combined value "2/3" is expected back as "ii/iii", with each part converted
		// separately.
		Assert.assertEquals("Test .toString() to display in itemized format", "v.1:no.ii/iii(2012:Oct.)",
				issueArray[9].toString());
	}

	@Test
	public void testGetLevelsOfEnumeration() {
		// Row 6 puts "(year)" in $a, so it counts as one enumeration level and, below, zero
		// chronology levels.
		int[] expectedResult = { 1, 1, 2, 2, 2, 2, 1, 4, 2, 2 };
		for (int i = 0; i < issueArray.length; i++) {
			HoldingsIssue issue = issueArray[i];
			Assert.assertEquals("Test getLevelsOfEnumeration #" + i, expectedResult[i], issue.getLevelsOfEnumeration());
		}
	}

	@Test
	public void testGetLevelsOfAltEnumeration() {
		// default values - i.e. no alt enum for all issues in this test
		int[] expectedResult = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		for (int i = 0; i < issueArray.length; i++) {
			HoldingsIssue issue = issueArray[i];
			Assert.assertEquals("Test getLevelsOfAltEnumeration #" + i, expectedResult[i],
					issue.getLevelsOfAltEnumeration());
		}
	}

	@Test
	public void testGetLevelsOfChronology() {
		// order must be like the 10 issues
		int[] expectedResult = { 0, 0, 0, 3, 2, 2, 0, 4, 2, 2 };
		// Rows 4 and 5 have $i and $j only, so 2; row 3 has $i to $k, so 3.
		for (int i = 0; i < issueArray.length; i++) {
			HoldingsIssue issue = issueArray[i];
			Assert.assertEquals("Test getLevelsOfChronology #" + i, expectedResult[i], issue.getLevelsOfChronology());
		}
	}

	@Test
	public void testGetLevelsOfAltChronology() {
		// default values - i.e. no alt chronology for all issues in this test
		int[] expectedResult = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		for (int i = 0; i < issueArray.length; i++) {
			HoldingsIssue issue = issueArray[i];
			Assert.assertEquals("Test getLevelsOfAltChronology #" + i, expectedResult[i],
					issue.getLevelsOfAltChronology());
		}
	}

	@Test
	public void testCombinedEnumeration() {
		String[] expectedResult = { "1", "2/3" };
		// The combined value is kept as the literal string "2/3".
		Assert.assertArrayEquals("Test Combined Enum: values", expectedResult, issueArray[9]
				.getEnumerationAsArray());

		// the generated enumeration has 8 slots, unused ones stay null
		expectedResult = new String[] { "1", "4", null, null, null, null, null, null };

		// From "2/3" the next second-level value is "4", one past the last part of the combined
		// value; the returned array is wider than the level count, with trailing nulls.
		Assert.assertArrayEquals("Test Combined Enum: values", expectedResult, issueArray[9]
				.generateNextEnumeration(null));
	}

	@Test
	public void testGenerateNextEnumeration() {
		// Pattern 5 has $u4 on the second level, so that level counts 1 to 4 and then rolls over
		// into the next first-level value.
		HoldingsIssue issue = HoldingsIssue.createHoldingsIssue(listOfIssuePattern[5]);
		Calendar calendar = Calendar.getInstance();
		// The current time serves as the published date; this test checks only enumeration values.
		issue.setPublishedDate(calendar.getTime());
		issue.setEnumeration(new String[] { "1", "1" });
		String[] actualResult = issue.getEnumerationAsArray();
		Assert.assertArrayEquals("default val=1,1", new String[] { "1", "1" }, actualResult);

		// 20 volumes times 4 numbers gives 80 pairs; skipping (1,1) leaves 79 steps, ending at
		// "20","4". For example, after "1","4" the next call must give "2","1".
		for (int i = 1; i <= 20; i++) {
			for (int j = 1; j <= 4; j++) {
				if (i == 1 && j == 1)
					continue;// don't test the default value
				actualResult = issue.generateNextEnumeration(null);
				// Truncating to the level count drops the trailing null slots, so the array
				// compares equal to a two-element expectation and is fed back as the base for the
				// next call.
				actualResult = Arrays.copyOf(actualResult, issue.getLevelsOfEnumeration());
				issue.setEnumeration(actualResult);
				Assert.assertArrayEquals("testGenerateNextEnumeration val=" + i + "," + j,
						new String[] { i + "", j + "" }, actualResult);

			}
		}
	}

	/**
	 * Copies the exact published date of issueArray[7], time of day included, and reuses its
	 * pattern and values, so the new issue must equal that fixture and no other.
	 */
	@Test
	public void testEquals() {
		// based on [7]four so issueArray[7]
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(issueArray[7].getPublishedDate());
		HoldingsIssue theIssue = HoldingsIssue.createHoldingsIssue(listOfIssuePattern[7],
				calendar.getTime(), new String[] { "1", "2", "3", "4" }, null);

		for (int i = 0; i < issueArray.length; i++) {
			HoldingsIssue issue = issueArray[i];
			if (i != 7) {
				Assert.assertFalse("test equals [" + i + "]->false", theIssue.equals(issue));
			} else {
				Assert.assertTrue("test equals [" + i + "]->true", theIssue.equals(issue));
			}
		}
	}

	@Test
	public void testCompareTo() {
		// first create a modified issue only with new date
		Calendar calendar = Calendar.getInstance();
		// Starts from a copy of fixture 9's date and values, so equals is true and compareTo gives
		// 0 before anything is changed.
		HoldingsIssue refIssue = issueArray[9];
		calendar.setTime(refIssue.getPublishedDate());

		HoldingsIssue theIssue = HoldingsIssue.createHoldingsIssue(listOfIssuePattern[9], calendar.getTime(),
				 new String[] { "1", "2/3" }, null);

		Assert.assertTrue("test equals -->true", theIssue.equals(refIssue));
		Assert.assertEquals("test compareTo-->0", 0, theIssue.compareTo(refIssue));

		calendar.add(Calendar.MONTH, 1);
		theIssue.setPublishedDate(calendar.getTime());
		// The expectations are exactly 1 and -1, not just a sign.
		Assert.assertEquals("test later date compareTo--> +1", 1, theIssue.compareTo(refIssue));

		// Minus two months from one month later leaves the issue one month earlier than the
		// reference.
		calendar.add(Calendar.MONTH, -2);
		theIssue.setPublishedDate(calendar.getTime());
		Assert.assertEquals("test before date compareTo--> -1", -1, theIssue.compareTo(refIssue));

		// now set the date to be equal again and change the 2nd enum
		calendar.add(Calendar.MONTH, 1);// now dates are equal
		theIssue.setPublishedDate(calendar.getTime());
		// With equal dates, the order follows the enumeration: "1","1" sorts before "1","2/3", and
		// "1","4" after it.
		theIssue.setEnumeration(new String[] { "1", "1" });
		Assert.assertEquals("test enum compareTo--> -1", -1, theIssue.compareTo(refIssue));

		theIssue.setEnumeration(new String[] { "1", "4" });
		Assert.assertEquals("test enum compareTo--> +1", 1, theIssue.compareTo(refIssue));

	}

	/**
	 * Sorts a clone so the fixture array keeps its order. The position found by indexOf, which
	 * uses equals, is expected to be the original index at each sorted position; this needs all
	 * ten fixtures to be unequal, as testEquals shows.
	 */
	@Test
	public void testSort() {
		HoldingsIssue[] copyArray = issueArray.clone();
		Arrays.sort(copyArray);
		// Sorted order by original index: 0, 1, 2, 4, 3, 9, 8, 5, 7, 6.
		int[] expectedResult = { 0, 1, 2, 4, 3, 9, 8, 5, 7, 6 };
		List<HoldingsIssue> originalList = Arrays.asList(issueArray);

		for (int i = 0; i < copyArray.length; i++) {
			HoldingsIssue issue = copyArray[i];

			// assert
			int foundAt = originalList.indexOf(issue);
			Assert.assertEquals("Test Sort for " + printHoldingsIssueAsArray(issue) + " ---> #" + expectedResult[i],
					expectedResult[i], foundAt);
		}
	}

	@Test
	public void testGetPublishedDate() {
		// Formatting at day precision hides the time-of-day part that Calendar.getInstance leaves
		// in every fixture date.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MMM/yyyy");
		Calendar calendar = Calendar.getInstance();
		calendar.set(2012, 1, 14);
		String feb14_2012 = dateFormat.format(calendar.getTime());
		calendar.set(2012, 9, 10);
		String oct10_2012 = dateFormat.format(calendar.getTime());

		String[] expectedResult = { feb14_2012, feb14_2012, feb14_2012, feb14_2012, feb14_2012, feb14_2012, feb14_2012,
				feb14_2012, oct10_2012, oct10_2012 };
		for (int i = 0; i < issueArray.length; i++) {
			HoldingsIssue issue = issueArray[i];
			Assert.assertEquals("Test date first set #" + i, expectedResult[i], dateFormat.format(issue
					.getPublishedDate()));
		}
	}

	/**
	 * Expected dates derived from chronology values alone: Jan 1 2000 when the issue has no
	 * chronology levels, the full date when year, month and day exist, and the first of the month
	 * for year and month only.
	 */
	@Test
	public void testGetPublishedDateFromChronology() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MMM/yyyy");

		Calendar calendar = Calendar.getInstance();
		calendar.set(2000, 0, 1);
		String defaultDate = dateFormat.format(calendar.getTime()); //January is 0
		
		calendar.set(2012, 1, 14);
		String feb14_2012 = dateFormat.format(calendar.getTime());
		
		calendar.set(2012, 1, 1);
		String feb14_2012_yearmonth_only = dateFormat.format(calendar.getTime());
		
		// For a season chronology the expected day is the 20th of a season month: Winter on row 5
		// gives 20 Dec 2012, and Autumn on row 8 gives 20 Sep 2012 (month 8). The variable names
		// do not describe these values.
		calendar.set(2012, 11, 20);
		String feb14_2012_yearseason_only = dateFormat.format(calendar.getTime());
		
		// Setting DAY_OF_MONTH after the full set turns 10 Oct into 1 Oct, which is the
		// year-and-month expectation for row 9.
		calendar.set(2012, 9, 10);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		String oct10_2012_yearmonth_only = dateFormat.format(calendar.getTime());
		
		calendar.set(2012, 8, 20);
		String oct10_2012_yearseason_only = dateFormat.format(calendar.getTime());
		
		//Note: the default year for no ranges of chronology is the year 2000

		String[] expectedResult = {defaultDate, defaultDate, defaultDate, 
		                           feb14_2012, 
		                           feb14_2012_yearmonth_only, 
		                           feb14_2012_yearseason_only, 
		                           defaultDate, feb14_2012, 
		                           oct10_2012_yearseason_only, oct10_2012_yearmonth_only};
		for (int i = 0; i < issueArray.length; i++) {
			HoldingsIssue issue = issueArray[i];
			Assert.assertEquals("Test date first set #" + i, expectedResult[i], dateFormat
					.format(issue.getPublishedDateFromChronology()));
		}
	}

	/**
	 * Builds a failure message as the itemized text, then each enumeration value followed by ":",
	 * then the chronology values in brackets; fixture 1 gives "1(1:[])".
	 */
	private String printHoldingsIssueAsArray(HoldingsIssue issue) {
		StringBuilder result = new StringBuilder();
		result.append(issue.toString());

		result.append('(');

		for (String enumeration : issue.getEnumerationAsArray()) {
			result.append(enumeration);
			result.append(':');
		}

		result.append('[');

		for (String chrono : issue.getChronologyAsArray()) {
			result.append(chrono);
			result.append(':');
		}
		result.append(']');
		result.append(')');

		return result.toString();
	}

	/**
	 * Builds its own local issueArray, hiding the field, of eleven quarterly issues: $u4 limits
	 * "no." to four per volume.
	 */
	@Test
	public void testIsPreviousIssueFrom() {
		// set up an Holding Issue
		String marc853String = "853\t$81$av.$bno.$vr$u4$i(year)$j(month)";
		// Volume 3 starts at number 2, so entries 7 (v.2 no.4, Oct 2000) and 8 (v.3 no.2, Apr
		// 2001) leave a gap where v.3 no.1 is missing.
		String[] marc863StringArray = new String[] {
				// 1st date
				"$a1$b1$i1999$j01", "$a1$b2$i1999$j04", "$a1$b3$i1999$j07", "$a1$b4$i1999$j10",
				// 2nd
				"$a2$b1$i2000$j01", "$a2$b2$i2000$j04", "$a2$b3$i2000$j07", "$a2$b4$i2000$j10",
				// missing the 1st issue
				"$a3$b2$i2001$j04", "$a3$b3$i2001$j07", "$a3$b4$i2001$j10" };
		// parse IssuePattern
		LMRecord MARCRecords = LMHoldingsManager.createInstance().createHoldingsRecordFromMARCFieldArray(0,
				new String[] { marc853String });
		IssuePattern issuePattern = IssuePattern.parseIssuePatternFromLMRecord(MARCRecords).get(0);

		Calendar calendar = Calendar.getInstance();
		HoldingsIssue[] issueArray = new HoldingsIssue[marc863StringArray.length];
		for (int i = 0; i < marc863StringArray.length; i++) {
			issueArray[i] = HoldingsIssue.createHoldingsIssue(issuePattern);
			// Splitting "$a1$b1$i1999$j01" on "$" gives "", "a1", "b1", "i1999", "j01"; the empty
			// first element is why the data starts at index 1, and substring(1) drops each
			// subfield code.
			String[] parsedData = marc863StringArray[i].split("\\$");
			String[] enumData = new String[2];
			enumData[0] = parsedData[1].substring(1);
			enumData[1] = parsedData[2].substring(1);
			// set calendar
			calendar.set(Integer.parseInt(parsedData[3].substring(1)),
					Integer.parseInt(parsedData[4].substring(1)) - 1, 1);
			// The calendar set just above subtracts 1 from the month because Calendar months are
			// zero-based, and pins the day to 1.
			issueArray[i].setEnumeration(enumData);
			issueArray[i].setPublishedDate(calendar.getTime());
		}

		// real test
		// the gap after #7 must not count as a previous issue
		for (int i = 0; i < issueArray.length - 1; i++) {
			// For every adjacent pair except 7 and 8, the earlier issue is the previous one of the
			// later, never the reverse.
			if (i != 7) {
				Assert.assertTrue("Test isPreviousIssueFrom #" + i + " for true", issueArray[i]
						.isPreviousIssueFrom(issueArray[i + 1]));

				Assert.assertFalse("Test isPreviousIssueFrom #" + i + " for false", issueArray[i + 1]
						.isPreviousIssueFrom(issueArray[i]));
			} else {
				// Across the gap the relation must fail in both directions.
				Assert.assertFalse("Test isPreviousIssueFrom #" + i + " for false", issueArray[i]
						.isPreviousIssueFrom(issueArray[i + 1]));

				Assert.assertFalse("Test isPreviousIssueFrom #" + i + " for false", issueArray[i + 1]
						.isPreviousIssueFrom(issueArray[i]));
			}
		}
	}
}
