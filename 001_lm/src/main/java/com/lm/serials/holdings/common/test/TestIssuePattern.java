/*
 * Unit tests that turn MARC holdings field strings into records with LMHoldingsManager, parse an
 * IssuePattern from each, and check values derived from it. Before each test, setUp builds 29
 * single-field records, indexed 0 to 28, and stores the first parsed pattern of each at the same
 * index. Every expected-result array must therefore line up entry for entry with listOfMARCs. Most
 * tests reduce an array returned by IssuePattern to a count of set entries and compare it with the
 * expected value for that index. The last test compares whole pattern code strings.
 */
package com.lm.serials.holdings.common.test;

import com.lm.common.record.LMRecord;
import com.lm.serials.holdings.ILMHoldingsManager;
import com.lm.serials.holdings.LMHoldingsManager;
import com.lm.serials.holdings.common.IssuePattern;
import com.lm.serials.holdings.common.RegularityPattern;
import com.lm.serials.holdings.pattern.model.PatternCode;

import java.util.List;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class TestIssuePattern {

	LMRecord fullMARCRecord;
	
	LMRecord[] listOfMARCRecords;
	
	/**
	 * First IssuePattern parsed from the record at the same index of listOfMARCRecords; every test
	 * reads patterns only through this array.
	 */
	IssuePattern[] listOfIssuePattern;
	

	@Before
	public void setUp() throws Exception {
		// Fields in MARC text form: tag, a tab, two indicator characters (# for blank), then
		// subfields each introduced by $ and a one-character code.
		String[] fullMARC = {
			"852	01$aCaOON$bChem$hQD79.C454$iLSS",
			"853	33$81$av.$i(year)",
			"855	##$81$av.$i(year)$osubject index",
			"855	##$82$av.$i(year)$oauthor index",
			"863	40$81.1$a1-8$i1973-1982",
			"863	40$81.2$a9$i1983",
			"865	41$81.1$a2$i1982/1983",
			"865	41$82.1$a2$i1982/1983",
			"876	##$81.2$aADF1383-1-1$pA14802938478",
			"878	##$81.1$aADF1383-1-2$pA14809183075",
			"878	##$82.1$aADF1383-1-3$pA14809813780"
		};

		// Each inner array holds one 853 field. Its position is the index that every expected
		// array and assertion message refers to, so inserting or reordering entries shifts all
		// expected results.
		String[][] listOfMARCs = {
			{
			"853	01$82$anew ser.:v."
			},{
			"853	03$81$a(unit)"
			},
			
			{
			"853	03$81$av.$bno."
			},
			
			{
			"853	20$81$av.$bissue$i(year)$j(month)$k(day)$ww$zaaarab"
			},
			
			{
			"853	20$81$av.$bno.$u12$vr$i(year)$j(month)$wm$x11"
			},
			
			{
			"853	23$81$av.$bno.$u4$vr$i(year)$j(season)$wq$x21"
			},
			
			{
			"853	22$81$av.$bno.$u04$vr$i(year)$j(month)$wq$x12$tc"
			},
			
			{
			"853	00$81$a(year)$w4"
			},
			
			{
			"853	00$81$av.$bsect.$u12$vr$cno.$u7$vr$dpt.$uvar$vr$i(year)$j(month)$k(day)$lweek$wd$x01"
			},
			
			{
			"853	02$av.$i(year)$wg$ypyyyy1/yyy2"
			},
			
			{
			"853	20$81$av.$bno.$u2$vr$i(year)$j(month)$k(day)$wj$ypd01,10,20"
			},
			
			{
			"853	02$81.0$av.$bno.$u6$vr$i(year)$j(month)$wb$ype21,3,5,7,9,11"
			},
			
			{
			"853	10$81$av.$bno.$u8$vr$i(year)$j(month)$wm$x01$ypm01/02,03,04,05,06/07,08/09,10,11/12"
			},
			
			{
			"853	20$81$av.$bno.$u48$vr$ww$x0101$yow05we"
			},
			
			{
			"853	20$81$av.$bno.$u48$vr$ww$x0101$yow05we$zaaan##"
			},
			
			{
			"853	03$81$av.$bno.$ww$yow01,0699we,0700we,0801we,0802we,0803we,0804we,98we,99we"
			},
			
			{
			"853	03$81$av.$bno.$ww$yow0100we,0699we,0700we,0801we, 0802we,0803we,0804we,98we,99we"
			},
			
			{
			"853	20$81$av.$bno.$u48$vr$ww$x0101$yow05we"
			},
			
			{
			"853	02$81$av.$bno.$u52$vc$ww$yce251/52"
			},
			
			{
			"853	20$81.0$a(year)$b(month)$c(day)$ww$ycw1203/1204"
			},
			
			{
			"853	02$81.0$av.$bno.$u11$vr$i(year)$j(month)$w11$ycm07/08"
			},

			{
			"853	02$av.$bno.$u6$vr$we$ypw02we,04we$yce21/3,4/6"
			},
			
			{
			"853	02$81.0$av.$bno.$u12$vr$i(year)$j(month)$wm$yce27/8$yom08"
			},
			
			{
			"853	02$81.0$av.$bno.$u12$vr$i(year)$j(month)$wm$yce27/8$ycm07/08"
			},
			
			{
			"853	02$81.0$av.$bno.$u51$vc$i(year)$j(month)$ww$ycw1204/1205$yce251/52"
			},
			
			{
			"853	03$av.$bno.$u12$vr$i(year)$j(month)$wm$x01$ypw02we$ypw0402th,0501we"
			},
			
			{
			"853	02$av.$bno.$u52$vr$wc$x07$ypw00mo,00th$yod0101,0704,1225$yow0901mo,1104th"
			},
			
			{
			"853	02$81$av.$bno.$u6$vr$ws$x01,02,03,04,05,06,07,08,09,10,11,12$ypw02we,04we$yce21/3,4/6"
			},
			
			{
			"853	02$81.0$av.$bno.l$u92$vc$i(year)$j(month)$wd$x01,04,07,10$ycd0704/0705,1224/1225$yce2185/186,358/359$nBased on v. 11, no. 2172/2173, December 24/December 25, 2001."
			
			}
		};
		
		ILMHoldingsManager lmHoldingsManager = LMHoldingsManager.createInstance();
		
		fullMARCRecord  = lmHoldingsManager.createHoldingsRecordFromMARCFieldArray(0, fullMARC);
		
		listOfMARCRecords = new LMRecord[listOfMARCs.length];
		// Records are built in the same order as listOfMARCs, and the loop index is passed to the
		// manager along with each field array.
		for(int i = 0; i < listOfMARCs.length; i++){
			listOfMARCRecords[i] = lmHoldingsManager.createHoldingsRecordFromMARCFieldArray(i, listOfMARCs[i]);
		}
		
		listOfIssuePattern = new IssuePattern[listOfMARCRecords.length];
		for(int i = 0; i < listOfMARCRecords.length; i++){
			// Only the first pattern of each record is kept; if parsing returns an empty list,
			// get(0) throws and every test in the class fails in setup.
			List<IssuePattern> resultList = IssuePattern.parseIssuePatternFromLMRecord(listOfMARCRecords[i]);
			listOfIssuePattern[i] = resultList.get(0);
		}
	}

	@Test
	public void testParseIssuePatternFromLMRecord() {
		for(int i = 0; i < listOfMARCRecords.length; i++){
			Assert.assertNotNull("test null", listOfIssuePattern[i]);
		}
	}

	@Test
	public void testGetCalendarChangeList() {
		// The counts match the number of comma-separated values in each field's $x subfield: entry
		// 4 ($x11) expects 1, entry 27 with twelve $x values expects 12, entry 28 ($x01,04,07,10)
		// expects 4, and fields with no $x expect 0.
		int[] expectedResult = {
			0, 0, 0, 0, 1,
			1, 1, 0, 1, 0, 
			0, 0, 1, 1, 1,
			0, 0, 1, 0, 0, 
			0, 0, 0, 0, 0, 
			1, 1, 12, 4
		};
		
		for(int i = 0; i < listOfMARCRecords.length; i++){
			IssuePattern issuePattern = listOfIssuePattern[i];
			
			Assert.assertEquals("Test CalendarList #" + i, expectedResult[i], issuePattern.getCalendarChangeList().size());
		}
	}

	@Test
	public void testGetRegularityPatternList() {
		// The counts match the number of $y subfields: entries 0 to 8 have none, entry 21 has two
		// and entry 26 has three.
		int[] expectedResult = {
			0, 0, 0, 0, 0,
			0, 0, 0, 0, 1,
			1, 1, 1, 1, 1,
			1, 1, 1, 1, 1, 
			1, 2, 2, 2, 2,
			2, 3, 2, 2
		};
		
		for(int i = 0; i < listOfMARCRecords.length; i++){
			IssuePattern issuePattern = listOfIssuePattern[i];
			List<RegularityPattern> regPatterList = issuePattern.getRegularityPatternList();
			Assert.assertEquals("Test RegularityPattern #" + i, expectedResult[i], regPatterList.size());
		}
	}

	@Test
	public void testGetCaptionsEnumeration() {
		// The counts match the $a to $h caption subfields per field, for example entry 8 ($a, $b,
		// $c, $d) expects 4 and entry 19 ($a, $b, $c) expects 3.
		int[] expectedResult = {
			1, 1, 2, 2, 2,
			2, 2, 1, 4, 1, 
			2, 2, 2, 2, 2,
			2, 2, 2, 2, 3, 
			2, 2, 2, 2, 2,
			2, 2, 2, 2
		};
		
		for(int i = 0; i < listOfMARCRecords.length; i++){
			IssuePattern issuePattern = listOfIssuePattern[i];
			String[] actualResult = issuePattern.getCaptionsEnumeration();
			int j = 0;
			// Counts only the leading run of non-null entries and stops at the first null, so a
			// non-null entry after a gap is not counted.
			while(j < actualResult.length && actualResult[j] != null){
				j++;
			}
			Assert.assertEquals("Test getCaptionsEnumeration #" + i, expectedResult[i], j);
		}
	}

	@Test
	public void testGetAlternativeCaptionsEnumeration() {
		// The array is zero-filled, so every record is expected to yield no alternative captions;
		// its fixed length of 29 must grow with listOfMARCs.
		int[] expectedResult = new int[29];
		
		for(int i = 0; i < listOfMARCRecords.length; i++){
			IssuePattern issuePattern = listOfIssuePattern[i];
			String[] actualResult = issuePattern.getAlternativeCaptionsEnumeration();
			int j = 0;
			while(j < actualResult.length && actualResult[j] != null){
				j++;
			}
			Assert.assertEquals("Test getAlternativeCaptionsEnumeration #" + i, expectedResult[i], j);
		}
	}

	@Test
	public void testGetCaptionsChronology() {
		// The counts match the $i to $l chronology subfields. Entry 8 ($i, $j, $k, $l) expects 4,
		// while entries 7 and 19, which hold (year) in $a, expect 0.
		int[] expectedResult = {
			0, 0, 0, 3, 2,
			2, 2, 0, 4, 1, 
			3, 2, 2, 0, 0,
			0, 0, 0, 0, 0, 
			2, 0, 2, 2, 2,
			2, 0, 0, 2
		};
		
		for(int i = 0; i < listOfMARCRecords.length; i++){
			IssuePattern issuePattern = listOfIssuePattern[i];
			String[] actualResult = issuePattern.getCaptionsChronology();
			int j = 0;
			while(j < actualResult.length && actualResult[j] != null){
				j++;
			}
			Assert.assertEquals("Test getCaptionsChronology #" + i, expectedResult[i], j);
		}
	}

	@Test
	public void testGetAlternativeCaptionsChronology() {
		int[] expectedResult = new int[29];
		
		for(int i = 0; i < listOfMARCRecords.length; i++){
			IssuePattern issuePattern = listOfIssuePattern[i];
			String[] actualResult = issuePattern.getAlternativeCaptionsChronology();
			int j = 0;
			while(j < actualResult.length && actualResult[j] != null){
				j++;
			}
			Assert.assertEquals("Test getAlternativeCaptionsChronology #" + i, expectedResult[i], j);
		}
	}

	@Test
	public void testGetUnitsPerHigherLevel() {
		// Non-zero entries correspond to $u subfields: entry 8 has $u12, $u7 and $uvar and expects
		// 3, so the var value must also come out non-zero.
		int[] expectedResult = {
			0, 0, 0, 0, 1,
			1, 1, 0, 3, 0, 
			1, 1, 1, 1, 1,
			0, 0, 1, 1, 0, 
			1, 1, 1, 1, 1,
			1, 1, 1, 1
		};
		
		for(int i = 0; i < listOfMARCRecords.length; i++){
			IssuePattern issuePattern = listOfIssuePattern[i];
			int[] actualResult = issuePattern.getUnitsPerHigherLevel();
			int counter = 0;
			for(int j = 0; j < actualResult.length; j++){
				if(actualResult[j] != 0){
					counter++;
				}
			}
			Assert.assertEquals("Test getUnitsPerHigherLevel #" + i, expectedResult[i], counter);
		}
	}

	@Test
	public void testGetIsNumberingRestart() {
		// True entries correspond to $v subfields with value r; fields with $vc, such as entries
		// 18, 24 and 28, expect 0.
		int[] expectedResult = {
			0, 0, 0, 0, 1,
			1, 1, 0, 3, 0, 
			1, 1, 1, 1, 1,
			0, 0, 1, 0, 0, 
			1, 1, 1, 1, 0,
			1, 1, 1, 0
		};
		
		for(int i = 0; i < listOfMARCRecords.length; i++){
			IssuePattern issuePattern = listOfIssuePattern[i];
			boolean[] actualResult = issuePattern.getIsNumberingRestart();
			int counter = 0;
			for(int j = 0; j < actualResult.length; j++){
				if(actualResult[j]){
					counter++;
				}
			}
			Assert.assertEquals("Test getIsNumberingRestart #" + i, expectedResult[i], counter);
		}
	}

	@Test
	public void testGetNumberingScheme() {
		// Only entries 3 and 14, the two fields carrying a $z subfield, expect a scheme.
		int[] expectedResult = {
			0, 0, 0, 1, 0,
			0, 0, 0, 0, 0, 
			0, 0, 0, 0, 1,
			0, 0, 0, 0, 0, 
			0, 0, 0, 0, 0,
			0, 0, 0, 0
		};
		
		for(int i = 0; i < listOfMARCRecords.length; i++){
			IssuePattern issuePattern = listOfIssuePattern[i];
			String[] actualResult = issuePattern.getNumberingScheme();
			int counter = 0;
			// Unlike the caption tests, this counts every non-null entry anywhere in the array,
			// not just a leading run.
			for(int j = 0; j < actualResult.length; j++){
				if(actualResult[j] != null){
					counter++;
				}
			}
			Assert.assertEquals("Test testGetNumberingScheme #" + i, expectedResult[i], counter);
		}
	}

	@Test
	public void testTranslateToPatternCode() {
		// The strings are compared with PatternCode.toString(), so any change to its formatting
		// changes every entry. Segments are joined by a bar. A numeric $w shows up as a trailing
		// segment: entry 7 ($w4) ends with +4n and entry 20 ($w11) ends with +11n.
		String[] expectedResult = {			
			"+1m|[1,2,3,4,5,6,7,8,9,10,11,12]m|[1]d", 		//#0
			"+1m|[1,2,3,4,5,6,7,8,9,10,11,12]m|[1]d", 		//#1
			"+1m|[1,2,3,4,5,6,7,8,9,10,11,12]m|[1]d", 		//#2
			"+1w|[2]D", 									//#3...			
			"+1m|[1,2,3,4,5,6,7,8,9,10,11,12]m|[1]d", 		//#4
			"+3m|[1,4,7,10]m|[1]d", 							//#5
			"+3m|[1,4,7,10]m|[1]d", 							//#6
			"+3m|[1,4,7,10]m|[1]d|+4n", 						//#7
			"+1d", 											//#8
			"+2y|[1]m|[1]d", 								//#9
			"+10d|[1,11,21]d", 								//#10
			"+2m|[1,3,5,7,9,11]m|[1]d",						//#11
			"+1m|[1,2,3,4,5,6,7,8,9,10,11,12]m|[1]d", 		//#12...	
			"+1w|[2]D", 									//#13
			"+1w|[2]D", 									//#14
			"+1w|[2]D", 									//#15
			"+1w|[2]D", 									//#16
			"+1w|[2]D", 									//#17
			"+1w|[2]D", 									//#18
			"+1w|[2]D", 									//#19...	
			"+1m|[1,2,3,4,5,6,7,8,9,10,11,12]m|[1]d|+11n",	//#20
			"+2w|[1,3]w|[2]D", 								//#21
			"+1m|[1,2,3,4,5,6,7,8,9,10,11,12]m|[1]d", 		//#22
			"+1m|[1,2,3,4,5,6,7,8,9,10,11,12]m|[1]d",		//#23...	
			"+1w|[2]D", 									//#24
			"+1m|[1,2,3,4,5,6,7,8,9,10,11,12]m|[1]d", 		//#25
			"+4D|[2,6]D", 									//#26
			"+15d|[1,16]d", 								//#27
			"+1d", 											//#28
		};
		for(int i = 0; i < listOfMARCRecords.length; i++){
			IssuePattern issuePattern = listOfIssuePattern[i];
			PatternCode actualResult = issuePattern.translateToPatternCode();
			Assert.assertEquals("Test translateToPatternCode #" + i, expectedResult[i], actualResult.toString());
		}

	}
	
	/**
	 * Joins values with commas and no trailing separator; an empty array gives an empty string.
	 */
	private String arrayToString(int[] array){
		StringBuilder result = new StringBuilder();
		for(int i = 0; i < array.length; i++){
			result.append(array[i]);
			if(i < array.length - 1){
				result.append(",");
			}
		}
		return result.toString();
	}
	
	/**
	 * Each element is appended as true or false, comma-separated.
	 */
	private String arrayToString(boolean[] array){
		StringBuilder result = new StringBuilder();
		for(int i = 0; i < array.length; i++){
			result.append(array[i]);
			if(i < array.length - 1){
				result.append(",");
			}
		}
		return result.toString();
	}
	
	/**
	 * StringBuilder appends a null element as the text null, so the output does not tell a null
	 * apart from that literal string.
	 */
	private String arrayToString(String[] array){
		StringBuilder result = new StringBuilder();
		for(int i = 0; i < array.length; i++){
			result.append(array[i]);
			if(i < array.length - 1){
				result.append(",");
			}
		}
		return result.toString();
	}

}
