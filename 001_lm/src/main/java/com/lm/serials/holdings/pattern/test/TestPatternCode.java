/*
 * JUnit 4 tests that fix the text form of PatternCode and the conversions into it. The toString
 * tests build one code through its setters and check the rendered string after each change. The
 * parsing test feeds strings through parseCode and expects them back unchanged. The translation
 * tests convert IssuePattern and RegularityPattern objects and compare the results with codes or
 * strings built from parseCode. The optimize test checks how a list of codes is merged, and each
 * test creates its own objects, so no state is shared between tests.
 */
package com.lm.serials.holdings.pattern.test;

import com.lm.serials.holdings.common.IssuePattern;
import com.lm.serials.holdings.common.RegularityPattern;
import com.lm.serials.holdings.pattern.model.PatternCode;
import com.lm.serials.holdings.pattern.model.PatternCodeValue;
import com.lm.serials.holdings.pattern.model.PatternCodeValueCombination;
import com.lm.serials.holdings.pattern.model.PatternCodeValueSingle;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import org.junit.Before;
import org.junit.Test;

public class TestPatternCode {

	/**
	 * Runs before each test but prepares nothing; every test below constructs its own PatternCode
	 * or pattern objects as locals.
	 */
	@Before
	public void setUp() throws Exception {
	}
	
	/**
	 * One PatternCode is reused, so each assertion sees every setter applied so far and the
	 * expected strings grow step by step.
	 */
	@Test
	@SuppressWarnings("null")
	public void testToString_Increment(){
		PatternCode p = new PatternCode();
		assertEquals("empty PatternCode must be blank", "", p.toString());
		p.setFrequencyPerYear(11);
		// Positive values are expected with an explicit plus sign followed by the unit letter,
		// here n for frequency per year.
		assertEquals("Test Frequency Per Year (possitive)", "+11n", p.toString());
		p.setFrequencyPerYear(-3);
		assertEquals("Test Frequency Per Year (Negatively)", "-3n", p.toString());
		p.setFrequencyPerYear(0);
		// Zero counts as unset, so the n segment disappears instead of printing +0n.
		assertEquals("Test Frequency Per Year (blank)", "", p.toString());
		p.setYearIncrement(3);
		assertEquals("Test Year Increment", "+3y", p.toString());
		p.setYearIncrement(-3);
		assertEquals("Test Year Increment Negatively", "-3y", p.toString());
		p.setMonthIncrement(2);
		// Segments are joined with a vertical bar, and the year segment comes before the month
		// segment.
		assertEquals("Test Month Increment", "-3y|+2m", p.toString());
		p.setMonthIncrement(-2);
		assertEquals("Test Month Increment", "-3y|-2m", p.toString());
		p.setDayIncrement(1);
		assertEquals("Test Day Increment", "-3y|-2m|+1d", p.toString());
		p.setDayIncrement(-1);
		assertEquals("Test Day Increment", "-3y|-2m|-1d", p.toString());
		p.setWeekIncrement(2);
		// Week is set after day yet rendered before it, so output order comes from PatternCode and
		// not from the order of setter calls: y, m, w, d, then D.
		assertEquals("Test Week Increment", "-3y|-2m|+2w|-1d", p.toString());
		p.setDayOfWeekIncrement(3);
		// Upper-case D is a separate segment from lower-case d and is rendered after it.
		assertEquals("Test DayOfWeek Increment", "-3y|-2m|+2w|-1d|+3D", p.toString());
	}
	
	/**
	 * Fixed values render as a bracketed, comma-separated list followed by the unit letter; as in
	 * the increment test, one object accumulates state across the assertions.
	 */
	@Test
	@SuppressWarnings("null")
	public void testToString_Fixed(){
		PatternCode p = new PatternCode();
		assertEquals("empty PatternCode must be blank", "", p.toString());
		p.setYearFixed(
			new PatternCodeValueSingle[]{
				new PatternCodeValueSingle(2005)
				,new PatternCodeValueSingle(2007)
				,new PatternCodeValueSingle(2009)
			}
		);
		assertEquals("Test Year Fixed", "[2005,2007,2009]y", p.toString());
		p.setMonthFixed(
			new PatternCodeValueSingle[]{
				new PatternCodeValueSingle(1)
				,new PatternCodeValueSingle(4)
				,new PatternCodeValueSingle(7)
				,new PatternCodeValueSingle(10)
			}
		);
		assertEquals("Test Month Fixed", "[2005,2007,2009]y|[1,4,7,10]m", p.toString());
		// Passing null clears the fixed list and drops the whole segment; the cast fixes which
		// setter parameter type a bare null binds to.
		p.setYearFixed((PatternCodeValue[]) null);
		assertEquals("Test setting Year Fixed to null", "[1,4,7,10]m", p.toString());
		p.setMonthFixed((PatternCodeValue[]) null);
		assertEquals("Test setting Month Fixed to null", "", p.toString());
		p.setWeekFixed(
			new PatternCodeValueSingle[]{
				new PatternCodeValueSingle(1)
				,new PatternCodeValueSingle(3)
			}
		);
		assertEquals("Test Week Fixed", "[1,3]w", p.toString());
		p.setDayOfWeekFixed(
			new PatternCodeValueSingle[]{
				new PatternCodeValueSingle(2)
			}
		);
		assertEquals("Test DayOfWeek Fixed", "[1,3]w|[2]D", p.toString());
		p.setDayFixed(
			new PatternCodeValueSingle[]{
				new PatternCodeValueSingle(1)
				, new PatternCodeValueSingle(16)
			}
		);
		// Day values are set last but are expected between the w and D segments.
		assertEquals("Test Day Fixed", "[1,3]w|[1,16]d|[2]D", p.toString());
		p.setEnumFixed(
			new PatternCodeValueSingle[]{
				new PatternCodeValueSingle(1)
				,new PatternCodeValueSingle(2)
				,new PatternCodeValueSingle(3)
				,new PatternCodeValueSingle(4)
				,new PatternCodeValueSingle(5)
			}
		);
		// Enumeration values are expected with a 2 before e even though this test never sets a
		// level, so that prefix comes from PatternCode itself.
		assertEquals("Test Enum Fixed", "[1,3]w|[1,16]d|[2]D|[1,2,3,4,5]2e", p.toString());
	}
	
	/**
	 * Follows the same steps as the fixed test but with pairs, each of which is expected to print
	 * as (a/b) inside the brackets.
	 */
	@Test
	@SuppressWarnings("null")
	public void testToString_FixedCombination(){
		PatternCode p = new PatternCode();
		assertEquals("empty PatternCode must be blank", "", p.toString());
		p.setYearFixed(
			new PatternCodeValueCombination[]{
				new PatternCodeValueCombination(2002, 2003)
				,new PatternCodeValueCombination(1, 2)
			}
		);
		// The pairs were passed as 2002/2003 then 1/2, but the expected text lists them in
		// ascending order rather than in array order.
		assertEquals("Test Year Combination Fixed", "[(1/2),(2002/2003)]y", p.toString());
		p.setMonthFixed(
			new PatternCodeValueCombination[]{
				new PatternCodeValueCombination(11, 12)
			}
		);
		assertEquals("Test Month Combination Fixed", "[(1/2),(2002/2003)]y|[(11/12)]m", p.toString());
		p.setYearFixed((PatternCodeValue[]) null);
		// Clearing the years leaves only the month segment, with no leading separator.
		assertEquals("Test setting Year Combination Fixed to null", "[(11/12)]m", p.toString());
		p.setMonthFixed((PatternCodeValue[]) null);
		assertEquals("Test setting Month Combination Fixed to null", "", p.toString());
		p.setWeekFixed(
			new PatternCodeValueCombination[]{
				new PatternCodeValueCombination(4, 5)
			}
		);
		assertEquals("Test Week Combination Fixed", "[(4/5)]w", p.toString());
		p.setDayOfWeekFixed(
			new PatternCodeValueCombination[]{
				new PatternCodeValueCombination(2, 4)
			}
		);
		assertEquals("Test DayOfWeek Combination Fixed", "[(4/5)]w|[(2/4)]D", p.toString());
		p.setDayFixed(
			new PatternCodeValueCombination[]{
				new PatternCodeValueCombination(1, 15)
				, new PatternCodeValueCombination(16, 31)
			}
		);
		assertEquals("Test Day Combination Fixed", "[(4/5)]w|[(1/15),(16/31)]d|[(2/4)]D", p.toString());
		p.setEnumFixed(
			new PatternCodeValueCombination[]{
				new PatternCodeValueCombination(1, 3)
			}
		);
		assertEquals("Test Enumeration Combination Fixed", "[(4/5)]w|[(1/15),(16/31)]d|[(2/4)]D|[(1/3)]2e", p.toString());
	}
	
	/**
	 * An empty string and null must both give a PatternCode whose text is empty, so parseCode must
	 * return an object rather than null for missing input.
	 */
	@Test
	public void testParsingPatternCode(){
		PatternCode p = null;
		p = PatternCode.parseCode("");
		assertEquals("Test Parsing Blank", "", p.toString());
		p = PatternCode.parseCode(null);
		assertEquals("Test Parsing Blank", "", p.toString());
		// Each case must round-trip exactly through parseCode and toString, so every string has to
		// be written in the segment order and formatting that toString produces.
		String[] testCases = {
			"+3y",
			"-3y",
			"-3y|+2m",
			"-3y|-2m",
			"-3y|-2m|+1d",
			"-3y|-2m|-1d",
			"-3y|-2m|+2w|-1d",
			"-3y|-2m|+2w|-1d|+3D",
			"[2005,2007,2009]y",
			"[2005,2007,2009]y|[1,4,7,10]m",
			"[0,3,6,9]m",
			"[1,3]w",
			"[1,3]w|[2]D",
			"[1,3]w|[1,16]d|[2]D",
			"[1,3]w|[1,16]d|[2]D|[1,2,3,4,5]2e",
			"[(2002/2003),(1/2)]y",
			"[(2002/2003),(1/2)]y|[(11/12)]m",
			"[(11/12)]m",
			"[(4/5)]w",
			"[(4/5)]w|[(2/4)]D",
			"[(4/5)]w|[(1/15),(16/31)]d|[(2/4)]D",
			"[(4/5)]w|[(1/15),(16/31)]d|[(2/4)]D|[(1/3)]2e"
			};
		// The case text goes into the failure message, so a failing string can be identified
		// directly.
		for(String testCase: testCases){
			assertEquals(
					"Test Parsing \"" + testCase + "\"",
					testCase,
					PatternCode.parseCode(testCase).toString()
			);
		}
	}
	
	/**
	 * Maps each single-letter frequency code of an IssuePattern to the PatternCode parsed from the
	 * matching expected string.
	 */
	@Test
	public void testTranslateToPatternCode(){
		IssuePattern[] testCases_IssuePattern = new IssuePattern[17];
		// A new IssuePattern[17] holds only nulls, so every slot is filled before the setters are
		// called.
		for(int i = 0; i < testCases_IssuePattern.length; i++){
			testCases_IssuePattern[i] = new IssuePattern();
		}
		testCases_IssuePattern[0].setFrequency('a');
		testCases_IssuePattern[1].setFrequency('b');
		testCases_IssuePattern[2].setFrequency('c');
		testCases_IssuePattern[3].setFrequency('d');
		testCases_IssuePattern[4].setFrequency('e');
		testCases_IssuePattern[5].setFrequency('f');
		testCases_IssuePattern[6].setFrequency('g');
		testCases_IssuePattern[7].setFrequency('h');
		testCases_IssuePattern[8].setFrequency('i');
		testCases_IssuePattern[9].setFrequency('j');
		testCases_IssuePattern[10].setFrequency('k');
		testCases_IssuePattern[11].setFrequency('m');
		testCases_IssuePattern[12].setFrequency('q');
		testCases_IssuePattern[13].setFrequency('s');
		testCases_IssuePattern[14].setFrequency('t');
		testCases_IssuePattern[15].setFrequency('w');
		testCases_IssuePattern[16].setFrequency('x');
		
		// Row i is the expected code for case i, so both arrays must keep the same length and
		// order. For example, case 1 ('b') expects +2m|[1,3,5,7,9,11]m|[1]d: a two-month increment
		// together with six fixed odd months and fixed day 1.
		PatternCode[] expectedResult_IssuePattern = {
		PatternCode.parseCode("+1y|[1]m|[1]d"),
		PatternCode.parseCode("+2m|[1,3,5,7,9,11]m|[1]d"),
		PatternCode.parseCode("+4D|[2,6]D"),
		PatternCode.parseCode("+1d"),
		PatternCode.parseCode("+2w|[1,3]w|[2]D"),
		PatternCode.parseCode("+6m|[1,7]m|[1]d"),
		PatternCode.parseCode("+2y|[1]m|[1]d"),
		PatternCode.parseCode("+3y|[1]m|[1]d"),
		PatternCode.parseCode("+2D|[2,4,6]D"),
		PatternCode.parseCode("+10d|[1,11,21]d"),
		PatternCode.parseCode("+1d"),
		PatternCode.parseCode("+1m|[1,2,3,4,5,6,7,8,9,10,11,12]m|[1]d"),
		PatternCode.parseCode("+3m|[1,4,7,10]m|[1]d"),
		PatternCode.parseCode("+15d|[1,16]d"),
		PatternCode.parseCode("+4m|[1,5,9]m|[1]d"),
		PatternCode.parseCode("+1w|[2]D"),
		PatternCode.parseCode(""), //Weird Frequency = No Pattern Code
		};
		// assertEquals compares through PatternCode.equals; each expected value is a separately
		// parsed instance, so a match is possible only with a value-based equals and not with
		// object identity.
		for(int i = 0; i < testCases_IssuePattern.length; i++){
			PatternCode translatedPatternCode = testCases_IssuePattern[i].translateToPatternCode();
			assertEquals(
					"Testing translating from IssuePattern to PatternCode",
					expectedResult_IssuePattern[i],
					translatedPatternCode
			);
		}
	}
	
	/**
	 * Each case is an array of RegularityPattern objects whose translated lists are joined in
	 * array order and compared as strings, so both the content and the order of the produced codes
	 * matter.
	 */
	@Test
	public void testTranslateToPatternCode_Advanced(){
		//RegularityPattern Test Cases
		RegularityPattern[][] testCases_RegularityPattern = new RegularityPattern[18][];
		// Case 0 holds a single year pair value and is expected to become one fixed year
		// combination, [(1/2)]y.
		testCases_RegularityPattern[0] = new RegularityPattern[1];
		testCases_RegularityPattern[0][0] = new RegularityPattern();
		testCases_RegularityPattern[0][0].setPublicationCode('p');
		testCases_RegularityPattern[0][0].setChronologyCode('y');
		testCases_RegularityPattern[0][0].addToValueList("yyy1/yyy2");
		testCases_RegularityPattern[1] = new RegularityPattern[1];
		testCases_RegularityPattern[1][0] = new RegularityPattern();
		testCases_RegularityPattern[1][0].setPublicationCode('p');
		testCases_RegularityPattern[1][0].setChronologyCode('d');
		testCases_RegularityPattern[1][0].addToValueList("01");
		testCases_RegularityPattern[1][0].addToValueList("10");
		testCases_RegularityPattern[1][0].addToValueList("20");
		// Case 2 sets enumeration level 2, which shows up in the expected output as the 2 before
		// e.
		testCases_RegularityPattern[2] = new RegularityPattern[1];
		testCases_RegularityPattern[2][0] = new RegularityPattern();
		testCases_RegularityPattern[2][0].setPublicationCode('p');
		testCases_RegularityPattern[2][0].setChronologyCode('e');
		testCases_RegularityPattern[2][0].setEnumerationLevel((short)2);
		testCases_RegularityPattern[2][0].addToValueList("1");
		testCases_RegularityPattern[2][0].addToValueList("3");
		testCases_RegularityPattern[2][0].addToValueList("5");
		testCases_RegularityPattern[2][0].addToValueList("7");
		testCases_RegularityPattern[2][0].addToValueList("9");
		testCases_RegularityPattern[2][0].addToValueList("11");
		// Case 3 mixes pairs and single values in one list; the expected output keeps them in
		// input order within one month segment: [(1/2),3,4,5,(6/7),(8/9),10,(11/12)]m.
		testCases_RegularityPattern[3] = new RegularityPattern[1];
		testCases_RegularityPattern[3][0] = new RegularityPattern();
		testCases_RegularityPattern[3][0].setPublicationCode('p');
		testCases_RegularityPattern[3][0].setChronologyCode('m');
		testCases_RegularityPattern[3][0].addToValueList("01/02");
		testCases_RegularityPattern[3][0].addToValueList("03");
		testCases_RegularityPattern[3][0].addToValueList("04");
		testCases_RegularityPattern[3][0].addToValueList("05");
		testCases_RegularityPattern[3][0].addToValueList("06/07");
		testCases_RegularityPattern[3][0].addToValueList("08/09");
		testCases_RegularityPattern[3][0].addToValueList("10");
		testCases_RegularityPattern[3][0].addToValueList("11/12");
		testCases_RegularityPattern[4] = new RegularityPattern[1];
		testCases_RegularityPattern[4][0] = new RegularityPattern();
		testCases_RegularityPattern[4][0].setPublicationCode('o');
		testCases_RegularityPattern[4][0].setChronologyCode('w');
		testCases_RegularityPattern[4][0].addToValueList("05we");
		// Case 5 values split into a two-digit month, a two-digit week and a weekday suffix;
		// 0100we is expected as [1]m|[0]w|[4]D, and 98we, which has no month part, as [98]w|[4]D.
		// Each value yields its own code.
		testCases_RegularityPattern[5] = new RegularityPattern[1];
		testCases_RegularityPattern[5][0] = new RegularityPattern();
		testCases_RegularityPattern[5][0].setPublicationCode('o');
		testCases_RegularityPattern[5][0].setChronologyCode('w');
		testCases_RegularityPattern[5][0].addToValueList("0100we");
		testCases_RegularityPattern[5][0].addToValueList("0699we");
		testCases_RegularityPattern[5][0].addToValueList("0700we");
		testCases_RegularityPattern[5][0].addToValueList("0801we");
		testCases_RegularityPattern[5][0].addToValueList("0802we");
		testCases_RegularityPattern[5][0].addToValueList("0803we");
		testCases_RegularityPattern[5][0].addToValueList("0804we");
		testCases_RegularityPattern[5][0].addToValueList("98we");
		testCases_RegularityPattern[5][0].addToValueList("99we");
		testCases_RegularityPattern[6] = new RegularityPattern[1];
		testCases_RegularityPattern[6][0] = new RegularityPattern();
		testCases_RegularityPattern[6][0].setPublicationCode('o');
		testCases_RegularityPattern[6][0].setChronologyCode('m');
		testCases_RegularityPattern[6][0].addToValueList("05");
		testCases_RegularityPattern[7] = new RegularityPattern[1];
		testCases_RegularityPattern[7][0] = new RegularityPattern();
		testCases_RegularityPattern[7][0].setPublicationCode('c');
		testCases_RegularityPattern[7][0].setChronologyCode('e');
		testCases_RegularityPattern[7][0].setEnumerationLevel((short)2);
		testCases_RegularityPattern[7][0].addToValueList("51/52");
		// Case 8 pairs two weeks in the same month, 1203/1204, and expects one code with the month
		// written once and the weeks paired: [12]m|[(3/4)]w.
		testCases_RegularityPattern[8] = new RegularityPattern[1];
		testCases_RegularityPattern[8][0] = new RegularityPattern();
		testCases_RegularityPattern[8][0].setPublicationCode('c');
		testCases_RegularityPattern[8][0].setChronologyCode('w');
		testCases_RegularityPattern[8][0].addToValueList("1203/1204");
		testCases_RegularityPattern[9] = new RegularityPattern[1];
		testCases_RegularityPattern[9][0] = new RegularityPattern();
		testCases_RegularityPattern[9][0].setPublicationCode('c');
		testCases_RegularityPattern[9][0].setChronologyCode('m');
		testCases_RegularityPattern[9][0].addToValueList("07/08");
		// From here on a case can hold several patterns; case 10 expects two codes from the first
		// pattern, one per week value, then one enumeration code from the second pattern.
		testCases_RegularityPattern[10] = new RegularityPattern[2];
		testCases_RegularityPattern[10][0] = new RegularityPattern();
		testCases_RegularityPattern[10][0].setPublicationCode('p');
		testCases_RegularityPattern[10][0].setChronologyCode('w');
		testCases_RegularityPattern[10][0].addToValueList("02we");
		testCases_RegularityPattern[10][0].addToValueList("04we");
		testCases_RegularityPattern[10][1] = new RegularityPattern();
		testCases_RegularityPattern[10][1].setPublicationCode('c');
		testCases_RegularityPattern[10][1].setChronologyCode('e');
		testCases_RegularityPattern[10][1].setEnumerationLevel((short)2);
		testCases_RegularityPattern[10][1].addToValueList("1/3");
		testCases_RegularityPattern[10][1].addToValueList("4/6");
		testCases_RegularityPattern[11] = new RegularityPattern[2];
		testCases_RegularityPattern[11][0] = new RegularityPattern();
		testCases_RegularityPattern[11][0].setPublicationCode('c');
		testCases_RegularityPattern[11][0].setChronologyCode('e');
		testCases_RegularityPattern[11][0].setEnumerationLevel((short)2);
		testCases_RegularityPattern[11][0].addToValueList("7/8");
		testCases_RegularityPattern[11][1] = new RegularityPattern();
		testCases_RegularityPattern[11][1].setPublicationCode('o');
		testCases_RegularityPattern[11][1].setChronologyCode('m');
		testCases_RegularityPattern[11][1].addToValueList("08");
		testCases_RegularityPattern[12] = new RegularityPattern[2];
		testCases_RegularityPattern[12][0] = new RegularityPattern();
		testCases_RegularityPattern[12][0].setPublicationCode('c');
		testCases_RegularityPattern[12][0].setChronologyCode('e');
		testCases_RegularityPattern[12][0].setEnumerationLevel((short)2);
		testCases_RegularityPattern[12][0].addToValueList("7/8");
		testCases_RegularityPattern[12][1] = new RegularityPattern();
		testCases_RegularityPattern[12][1].setPublicationCode('c');
		testCases_RegularityPattern[12][1].setChronologyCode('m');
		testCases_RegularityPattern[12][1].addToValueList("07/08");
		testCases_RegularityPattern[13] = new RegularityPattern[2];
		testCases_RegularityPattern[13][0] = new RegularityPattern();
		testCases_RegularityPattern[13][0].setPublicationCode('c');
		testCases_RegularityPattern[13][0].setChronologyCode('w');
		testCases_RegularityPattern[13][0].addToValueList("1204/1205");
		testCases_RegularityPattern[13][1] = new RegularityPattern();
		testCases_RegularityPattern[13][1].setPublicationCode('c');
		testCases_RegularityPattern[13][1].setChronologyCode('e');
		testCases_RegularityPattern[13][1].setEnumerationLevel((short)2);
		testCases_RegularityPattern[13][1].addToValueList("51/52");
		// Case 14 shows the suffix mapping the expectations rely on: we gives 4D and th gives 5D,
		// so 0402th is expected as [4]m|[2]w|[5]D.
		testCases_RegularityPattern[14] = new RegularityPattern[2];
		testCases_RegularityPattern[14][0] = new RegularityPattern();
		testCases_RegularityPattern[14][0].setPublicationCode('p');
		testCases_RegularityPattern[14][0].setChronologyCode('w');
		testCases_RegularityPattern[14][0].addToValueList("02we");
		testCases_RegularityPattern[14][1] = new RegularityPattern();
		testCases_RegularityPattern[14][1].setPublicationCode('p');
		testCases_RegularityPattern[14][1].setChronologyCode('w');
		testCases_RegularityPattern[14][1].addToValueList("0402th");
		testCases_RegularityPattern[14][1].addToValueList("0501we");
		// Case 15 has three patterns; 00mo is expected as [0]w|[2]D with the zero month dropped,
		// and a day value such as 0704 as [7]m|[4]d.
		testCases_RegularityPattern[15] = new RegularityPattern[3];
		testCases_RegularityPattern[15][0] = new RegularityPattern();
		testCases_RegularityPattern[15][0].setPublicationCode('p');
		testCases_RegularityPattern[15][0].setChronologyCode('w');
		testCases_RegularityPattern[15][0].addToValueList("00mo");
		testCases_RegularityPattern[15][0].addToValueList("00th");
		testCases_RegularityPattern[15][1] = new RegularityPattern();
		testCases_RegularityPattern[15][1].setPublicationCode('o');
		testCases_RegularityPattern[15][1].setChronologyCode('d');
		testCases_RegularityPattern[15][1].addToValueList("0101");
		testCases_RegularityPattern[15][1].addToValueList("0704");
		testCases_RegularityPattern[15][1].addToValueList("1225");
		testCases_RegularityPattern[15][2] = new RegularityPattern();
		testCases_RegularityPattern[15][2].setPublicationCode('o');
		testCases_RegularityPattern[15][2].setChronologyCode('w');
		testCases_RegularityPattern[15][2].addToValueList("0901mo");
		testCases_RegularityPattern[15][2].addToValueList("1104th");
		testCases_RegularityPattern[16] = new RegularityPattern[2];
		testCases_RegularityPattern[16][0] = new RegularityPattern();
		testCases_RegularityPattern[16][0].setPublicationCode('p');
		testCases_RegularityPattern[16][0].setChronologyCode('w');
		testCases_RegularityPattern[16][0].addToValueList("02we");
		testCases_RegularityPattern[16][0].addToValueList("04we");
		testCases_RegularityPattern[16][1] = new RegularityPattern();
		testCases_RegularityPattern[16][1].setPublicationCode('c');
		testCases_RegularityPattern[16][1].setChronologyCode('e');
		testCases_RegularityPattern[16][1].setEnumerationLevel((short)2);
		testCases_RegularityPattern[16][1].addToValueList("1/3");
		testCases_RegularityPattern[16][1].addToValueList("4/6");
		// Case 17 pairs consecutive dates within one month, so 0704/0705 is expected as
		// [7]m|[(4/5)]d.
		testCases_RegularityPattern[17] = new RegularityPattern[2];
		testCases_RegularityPattern[17][0] = new RegularityPattern();
		testCases_RegularityPattern[17][0].setPublicationCode('c');
		testCases_RegularityPattern[17][0].setChronologyCode('d');
		testCases_RegularityPattern[17][0].addToValueList("0704/0705");
		testCases_RegularityPattern[17][0].addToValueList("1224/1225");
		testCases_RegularityPattern[17][1] = new RegularityPattern();
		testCases_RegularityPattern[17][1].setPublicationCode('c');
		testCases_RegularityPattern[17][1].setChronologyCode('e');
		testCases_RegularityPattern[17][1].setEnumerationLevel((short)2);
		testCases_RegularityPattern[17][1].addToValueList("185/186");
		testCases_RegularityPattern[17][1].addToValueList("358/359");
		
		// Row caseNo lists, in order, every code string the patterns of case caseNo should
		// produce; the number of rows must match the 18 cases.
		String[][] expectedResult_RegularityPattern = {
		{"[(1/2)]y"},
		{"[1,10,20]d"},
		{"[1,3,5,7,9,11]2e"},
		{"[(1/2),3,4,5,(6/7),(8/9),10,(11/12)]m"},
		{"[5]w|[4]D"},
		{
			"[1]m|[0]w|[4]D",
			"[6]m|[99]w|[4]D",
			"[7]m|[0]w|[4]D",
			"[8]m|[1]w|[4]D",
			"[8]m|[2]w|[4]D",
			"[8]m|[3]w|[4]D",
			"[8]m|[4]w|[4]D",
			"[98]w|[4]D",
			"[99]w|[4]D"
		},
		{"[5]m"},
		{"[(51/52)]2e"},
		{"[12]m|[(3/4)]w"},
		{"[(7/8)]m"},
		{"[2]w|[4]D", "[4]w|[4]D", "[(1/3),(4/6)]2e"},
		{"[(7/8)]2e", "[8]m"},
		{"[(7/8)]2e", "[(7/8)]m"},
		{"[12]m|[(4/5)]w", "[(51/52)]2e"},
		{"[2]w|[4]D", "[4]m|[2]w|[5]D", "[5]m|[1]w|[4]D"},
		{"[0]w|[2]D", "[0]w|[5]D", "[1]m|[1]d", "[7]m|[4]d", "[12]m|[25]d", "[9]m|[1]w|[2]D", "[11]m|[4]w|[5]D" },
		{"[2]w|[4]D", "[4]w|[4]D", "[(1/3),(4/6)]2e"},
		{"[7]m|[(4/5)]d", "[12]m|[(24/25)]d", "[(185/186),(358/359)]2e"}
		};
		
		//Test
		for(int caseNo = 0; caseNo < testCases_RegularityPattern.length; caseNo++){
			RegularityPattern[] testcase = testCases_RegularityPattern[caseNo];
			System.out.println("Testing translating RegularityPattern #" + caseNo + ":");
			// Collects the codes from all patterns of the case, so the comparison covers their
			// combined order.
			List<PatternCode> actualResultList = new ArrayList<PatternCode>();
			for(RegularityPattern aRegPattern: testcase){
				System.out.println(aRegPattern.toString());
				actualResultList.addAll(aRegPattern.translateToPatternCode());
			}
			// The codes are converted to strings so that assertArrayEquals compares rendered text
			// and does not depend on PatternCode.equals.
			String[] actualResultStrArray = new String[actualResultList.size()];
			for(int i = 0; i < actualResultList.size(); i++){
				actualResultStrArray[i] = actualResultList.get(i).toString();
			}
			// Prints the actual codes in the same quoted, braced form used for the expected rows,
			// so a mismatch can be checked against the table above.
			printStringArray(actualResultStrArray);
			// assertArrayEquals checks the length first and then each element by position, so an
			// extra, missing or reordered code fails.
			assertArrayEquals(
				"Testing translating RegularityPattern #" + caseNo + " to PatternCode",
				expectedResult_RegularityPattern[caseNo],
				actualResultStrArray
			);
			System.out.println("------------------------------------------------");
		}
	}

	/**
	 * optimize is expected to merge codes that differ only in one segment's fixed values and to
	 * leave unrelated codes as they are.
	 */
	@Test
	public void testOptimizePatternCode(){
		ArrayList<PatternCode> patternCodeList = new ArrayList<PatternCode>();
		patternCodeList.add(PatternCode.parseCode("[2]w|[4]D"));
		patternCodeList.add(PatternCode.parseCode("[4]w|[4]D"));
		patternCodeList.add(PatternCode.parseCode("[(1/3),(4/6)]2e"));
		
		// The first two inputs differ only in their week list and are expected to merge into
		// [2,4]w|[4]D, while the enumeration code passes through unchanged.
		List<PatternCode> result = PatternCode.optimize(patternCodeList);
		System.out.println("Test Optimize: " + patternCodeList.toString() + " >>>>> " + result.toString());
		// The result is compared through List.toString, so the order of the returned codes is part
		// of the expectation.
		assertEquals(
			"Test optimize PatternCode",
			"[[2,4]w|[4]D, [(1/3),(4/6)]2e]",
			result.toString()
		);

		//Optimization Test 2
		ArrayList<PatternCode> patternCodeList2 = new ArrayList<PatternCode>();
		patternCodeList2.add(PatternCode.parseCode("[1]m|[0]w|[4]D"));
		patternCodeList2.add(PatternCode.parseCode("[6]m|[4]w|[4]D"));
		patternCodeList2.add(PatternCode.parseCode("[7]m|[0]w|[4]D"));
		patternCodeList2.add(PatternCode.parseCode("[8]m|[1]w|[4]D"));
		patternCodeList2.add(PatternCode.parseCode("[8]m|[2]w|[4]D"));
		patternCodeList2.add(PatternCode.parseCode("[8]m|[3]w|[4]D"));
		patternCodeList2.add(PatternCode.parseCode("[8]m|[4]w|[4]D"));
		patternCodeList2.add(PatternCode.parseCode("[98]w|[4]D"));
		patternCodeList2.add(PatternCode.parseCode("[99]w|[4]D"));
		
		// Expected merges: [1]m|[0]w and [7]m|[0]w share weeks and become [1,7]m|[0]w|[4]D;
		// [6]m|[4]w and [8]m|[4]w become [6,8]m|[4]w|[4]D; the other three month-8 codes merge
		// their weeks into [8]m|[1,2,3]w|[4]D; the two codes without a month become [98,99]w|[4]D.
		List<PatternCode> result2 = PatternCode.optimize(patternCodeList2);
		System.out.println("Test Optimize: " + patternCodeList2.toString() + " >>>>> " + result2.toString());
		// The expected string puts the code without a month first, so any change in the order in
		// which optimize returns its merged groups breaks this assertion.
		assertEquals(
				"Test optimize PatternCode",
				"[[98,99]w|[4]D, [1,7]m|[0]w|[4]D, [6,8]m|[4]w|[4]D, [8]m|[1,2,3]w|[4]D]",
				result2.toString()
		);
		
	}
	
	/**
	 * Prints each string in double quotes, separated by commas without spaces and enclosed in
	 * braces, then a newline; an empty array prints {}.
	 */
	private void printStringArray(String[] strArray){
		System.out.print('{');
		for(int i = 0; i < strArray.length; i++){
			String str = strArray[i];
			// Only the last element is printed without a trailing comma.
			if(i < strArray.length - 1){
				System.out.print(
					'"' + str + '"' + ','
				);
			}else{
				System.out.print(
					'"' + str + '"'
				);
			}
			
		}
		// println with a char prints the closing brace and ends the line.
		System.out.println('}');
	}
	
}
