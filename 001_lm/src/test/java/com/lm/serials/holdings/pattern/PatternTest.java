package com.lm.serials.holdings.pattern;

import static org.junit.Assert.assertEquals;

import com.lm.LmTestEnvironment;
import com.lm.serials.holdings.LMHoldingsManager;
import com.lm.serials.holdings.common.HoldingsIssue;
import com.lm.serials.holdings.common.IssuePattern;
import com.lm.serials.holdings.display.MARCHoldingsDisplay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The prediction rules the check-in's Predict rests on (Pattern.predict from a check-in record's
 * 85x pattern): the dates of each frequency with their enumeration, month ends, and the published,
 * omitted and combined codes of supplements and irregular titles.
 */
public class PatternTest {

	@BeforeClass
	public static void start() throws Exception {
		LmTestEnvironment.start();
	}

	private static List<String> predict(String marc85x, String published, String[] enumeration, int count) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
		HoldingsIssue start = HoldingsIssue.createHoldingsIssue(IssuePattern.parseIssuePatternFromString(marc85x));
		start.setPublishedDate(format.parse(published));
		start.setEnumeration(enumeration);
		List<String> issues = new ArrayList<String>();
		for (HoldingsIssue issue : Pattern.predict(start, count)) {
			issues.add(format.format(issue.getPublishedDate()) + " " + String.join(":", issue.getEnumerationAsArray()));
		}
		return issues;
	}

	@Test
	public void frequenciesGiveTheirDatesAndNumbering() throws Exception {
		// monthly, twelve numbers to a volume that restarts
		assertEquals(Arrays.asList("2024/12/01 1:12", "2025/01/01 2:1", "2025/02/01 2:2"),
				predict("$81$av.$bno.$u12$vr$i(year)$j(month)$wm", "2024/11/01", new String[] { "1", "11" }, 3));
		// quarterly: January, April, July, October
		assertEquals(Arrays.asList("2024/04/01 3:2", "2024/07/01 3:3", "2024/10/01 3:4", "2025/01/01 4:1"),
				predict("$81$av.$bno.$u4$vr$i(year)$j(season)$wq", "2024/01/15", new String[] { "3", "1" }, 4));
		// weekly on Mondays, numbers continuing through the year
		assertEquals(Arrays.asList("2024/01/08 1:2", "2024/01/15 1:3"),
				predict("$81$av.$bno.$u52$vr$i(year)$j(month)$k(day)$ww", "2024/01/01", new String[] { "1", "1" }, 2));
		// six a year (a number for frequency): every other month
		assertEquals(Arrays.asList("2024/03/01 1:2", "2024/05/01 1:3"),
				predict("$81$av.$bno.$u6$vr$i(year)$j(month)$w6", "2024/01/01", new String[] { "1", "1" }, 2));
		// annual: one number a year
		assertEquals(Arrays.asList("2025/01/01 6", "2026/01/01 7"),
				predict("$81$av.$i(year)$wa", "2024/03/01", new String[] { "5" }, 2));
	}

	@Test
	public void aDayPastTheMonthsEndFallsOnItsLastDay() throws Exception {
		// published on the 31st: February (leap year), April and June end earlier
		assertEquals(Arrays.asList("2024/02/29 1:2", "2024/03/31 1:3", "2024/04/30 1:4", "2024/05/31 1:5", "2024/06/30 1:6"),
				predict("$81$av.$bno.$u12$vr$i(year)$j(month)$wm$ypd31", "2024/01/31", new String[] { "1", "1" }, 5));
		// twice a month on the 15th and the last day
		assertEquals(Arrays.asList("2023/02/15 1:3", "2023/02/28 1:4", "2023/03/15 1:5"),
				predict("$81$av.$bno.$u24$vr$i(year)$j(month)$ws$ypd15,31", "2023/01/31", new String[] { "1", "2" }, 3));
	}

	@Test
	public void publishedOmittedAndCombinedCodesShapeSupplementsAndIrregularTitles() throws Exception {
		// an annual supplement published in June
		assertEquals(Arrays.asList("2025/06/01 2025", "2026/06/01 2026"),
				predict("$81$a(year)$wa$ypm06", "2024/06/01", new String[] { "2024" }, 2));
		// a quarterly published in March, June, September and December
		assertEquals(Arrays.asList("2024/06/01 1:2", "2024/09/01 1:3", "2024/12/01 1:4", "2025/03/01 2:1"),
				predict("$81$av.$bno.$u4$vr$i(year)$j(month)$wq$ypm03,06,09,12", "2024/03/01", new String[] { "1", "1" }, 4));
		// no August issue
		assertEquals(Arrays.asList("2024/09/01 1:8", "2024/10/01 1:9"),
				predict("$81$av.$bno.$u12$vr$i(year)$j(month)$wm$yom08", "2024/07/01", new String[] { "1", "7" }, 2));
		// July/August combined in one issue: the next is September's
		assertEquals(Arrays.asList("2024/07/01 1:7", "2024/09/01 1:8"),
				predict("$81$av.$bno.$u12$vr$i(year)$j(month)$wm$ycm07/08", "2024/06/01", new String[] { "1", "6" }, 2));
	}

	@Test
	public void aPatternWrittenToItsFieldReadsBackEachLevelsUnits() throws Exception {
		// twelve numbers to a volume that restarts, each level with its numbering scheme, as an 853 field and back
		IssuePattern pattern = IssuePattern.parseIssuePatternFromString("$81$av.$zr$bno.$u12$vr$za$i(year)$j(month)$wm");
		IssuePattern read = IssuePattern.parseIssuePatternFromMARCTag(1, IssuePattern.parseMarcTagFromIssuePattern(pattern, 'b'));
		assertEquals(Arrays.toString(pattern.getUnitsPerHigherLevel()), Arrays.toString(read.getUnitsPerHigherLevel()));
		assertEquals(Arrays.toString(pattern.getIsNumberingRestart()), Arrays.toString(read.getIsNumberingRestart()));
		assertEquals(Arrays.toString(pattern.getNumberingScheme()), Arrays.toString(read.getNumberingScheme()));
	}

	@Test
	public void anAlternativeNumberingKeepsItsOwnScheme() throws Exception {
		// volume and number in arabic, the whole number alongside them in roman
		IssuePattern pattern = IssuePattern.parseIssuePatternFromString("$81$av.$bno.$u12$vr$za$gno.$zr$i(year)$wm");
		assertEquals("[null, a, null, null, null, null, r, null]", Arrays.toString(pattern.getNumberingScheme()));
	}

	@Test
	public void aBasicAndAnIndexPatternOfTheSameLinkAreBothRead() throws Exception {
		// the volumes' pattern and their annual index's, each with link number 1
		List<IssuePattern> patterns = IssuePattern.parseIssuePatternFromLMRecord(LMHoldingsManager.createInstance().createHoldingsRecordFromMARCFieldArray(1,
				new String[] { "853\t20$81$av.$bno.$u12$vr$i(year)$j(month)$wm", "855\t20$81$av.$i(year)$wa" }));
		assertEquals(2, patterns.size());
	}

	@Test
	public void aLocationWhoseLinkCarriesItsFieldLinkTypeIsShown() throws Exception {
		// the main library's location, link number 1 with its field link type
		assertEquals("Location: MAI\n", MARCHoldingsDisplay.display852(LMHoldingsManager.createInstance().createHoldingsRecordFromMARCFieldArray(1,
				new String[] { "852\t##$81\\x$aMAI" })));
	}
}
