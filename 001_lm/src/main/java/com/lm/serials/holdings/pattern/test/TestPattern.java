/*
 * Runs the serial-issue prediction end to end and checks its output. Each test passes one MARC 853
 * field string to the holdings manager, which fills an empty record. It reads the first issue
 * pattern back out of that record, builds a start issue dated 2011/12/05 with a given enumeration,
 * and asks Pattern.predict for the next ten issues. It then compares the predicted published
 * dates, and in the advanced tests the flattened enumerations too, with fixed expected arrays.
 * setUp replaces the shared formatter and manager before every test, and all start and expected
 * dates go through that one formatter. testGetMaximumWeek only prints Calendar week figures.
 */
package com.lm.serials.holdings.pattern.test;

import com.lm.common.record.LMRecord;
import com.lm.serials.holdings.ILMHoldingsManager;
import com.lm.serials.holdings.LMHoldingsManager;
import com.lm.serials.holdings.common.HoldingsIssue;
import com.lm.serials.holdings.common.IssuePattern;
import com.lm.serials.holdings.pattern.Pattern;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * This class tests the pattern prediction algorithm.
 *
 */
public class TestPattern {

	/**
	 * Sample 853 fields, each row holding one string at column 0: the tag, a tab, two indicator
	 * characters, then subfields each introduced by '$'. Tests pick rows by index, for example
	 * exampleMARC853[4][0], and pair each index with hard-coded expectations. Inserting, removing
	 * or reordering rows therefore changes which pattern a test runs without changing what it
	 * expects; new rows belong at the end.
	 */
	String exampleMARC853[][] = {
			{"853\t01$82$anew ser.:v."},
			{"853\t03$81$a(unit)"},
			{"853\t03$81$av.$bno."},
			{"853\t20$81$av.$bissue$i(year)$j(month)$k(day)$ww$zaaarab"},
			{"853\t20$81$av.$bno.$u12$vr$i(year)$j(month)$wm$x11"},
			{"853\t23$81$av.$bno.$u4$vr$i(year)$j(season)$wq$x21"},
			{"853\t22$81$av.$bno.$u04$vr$i(year)$j(month)$wq$x12$tc"},
			{"853\t00$81$a(year)$w4"},
			{"853\t00$81$av.$bsect.$u12$vr$cno.$u7$vr$dpt.$uvar$vr$i(year)$j(month)$k(day)$lweek$wd$x01"},
			{"853\t02$av.$i(year)$wg$ypyyyy1/yyy2"},
			{"853\t20$81$av.$bno.$u2$vr$i(year)$j(month)$k(day)$wj$ypd01,10,20"},
			{"853\t02$81.0$av.$bno.$u6$vr$i(year)$j(month)$wb$ype21,3,5,7,9,11"},
			{"853\t10$81$av.$bno.$u8$vr$i(year)$j(month)$wm$x01$ypm01/02,03,04,05,06/07,08/09,10,11/12"},
			{"853\t20$81$av.$bno.$u48$vr$ww$x0101$yow05we"},
			{"853\t20$81$av.$bno.$u48$vr$ww$x0101$yow05we$zaaan##"},
			{"853\t03$81$av.$bno.$ww$yow01,0699we,0700we,0801we,0802we,0803we,0804we,98we,99we"},
			{"853\t03$81$av.$bno.$ww$yow0100we,0699we,0700we,0801we, 0802we,0803we,0804we,98we,99we"},
			{"853\t20$81$av.$bno.$u48$vr$ww$x0101$yow05we"},
			{"853\t02$81$av.$bno.$u52$vc$ww$yce251/52"},
			{"853\t20$81.0$a(year)$b(month)$c(day)$ww$ycw1203/1204"},
			{"853\t02$81.0$av.$bno.$u11$vr$i(year)$j(month)$w11$ycm07/08"},
			{"853\t02$av.$bno.$u6$vr$we$ypw02we,04we$yce21/3,4/6"},
			{"853\t02$81.0$av.$bno.$u12$vr$i(year)$j(month)$wm$yce27/8$yom08"},
			{"853\t02$81.0$av.$bno.$u12$vr$i(year)$j(month)$wm$yce27/8$ycm07/08"},
			{"853\t02$81.0$av.$bno.$u51$vc$i(year)$j(month)$ww$ycw1204/1205$yce251/52"},
			{"853\t03$av.$bno.$u12$vr$i(year)$j(month)$wm$x01$ypw02we$ypw0402th,0501we"},
			{"853\t02$av.$bno.$u52$vr$wc$x07$ypw00mo,00th$yod0101,0704,1225$yow0901mo,1104th"},
			{"853\t02$81$av.$bno.$u6$vr$ws$x01,02,03,04,05,06,07,08,09,10,11,12$ypw02we,04we$yce21/3,4/6"},
			{"853\t02$81.0$av.$bno.l$u92$vc$i(year)$j(month)$wd$x01,04,07,10$ycd0704/0705,1224/1225$yce2185/186,358/359$nBased on v. 11, no. 2172/2173, December 24/December 25, 2001."}				
	};
	
	/**
	 * Assigned in setUp before every test; creates the empty record and parses the 853 string into
	 * it, the first two steps of each prediction pipeline below.
	 */
	ILMHoldingsManager lmHoldingsManager;
	/**
	 * Parses every start and expected date with one pattern in the default time zone, so each
	 * becomes local midnight of that day. Date equality compares milliseconds, so a predicted date
	 * that carries any time of day, or was built in another time zone, fails the array comparison
	 * even on the right calendar day.
	 */
	SimpleDateFormat dateFormatter ;

	/**
	 * Takes an array of String enumerations and returns its list form, e.g. "[1, 2]".
	 */
	private String enumArrayToString(String[] enumeration){
		// Turns each issue's per-level values into one String, so a run of ten enumerations fits a
		// flat String[] that one assertArrayEquals can check. Levels are joined with ", " inside
		// brackets: {"2","7/8"} gives "[2, 7/8]" and an empty array gives "[]". Expected and
		// actual sides must both pass through here for the texts to match.
		return Arrays.asList(enumeration).toString();
	}

	/**
	 * Output only: prints each date as day, abbreviated month and year, such as 01/Jan/2012, with
	 * month text from the default locale; it plays no part in any assertion.
	 */
	private void printArrayOfDates(Date[] dateArray){
		// A formatter local to this call and separate from dateFormatter, so the printed form can
		// differ from the yyyy/MM/dd pattern used to build the dates.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MMM/yyyy");		
		for(Date date: dateArray)
			System.out.println("[+Date] "+ dateFormat.format(date) );		
	}

	/**
	 * Prints each flattened enumeration on its own line so it can be read next to the dates
	 * printed just before it.
	 */
	private void printArrayOfString(String[] strArray){
		for(String str: strArray)
			System.out.println("[+Enum] "+ str );		
	}

	/**
	 * Runs before every test method, so each test gets a new formatter and whatever
	 * LMHoldingsManager.createInstance returns at that point; no test relies on state left by
	 * another.
	 */
	@Before
	public void setUp() throws Exception {
		// Every literal date string in the tests is written in this yyyy/MM/dd form; changing the
		// pattern without rewriting those strings makes the parses throw ParseException or produce
		// other dates.
		dateFormatter =  new SimpleDateFormat("yyyy/MM/dd");
		// Must be set before any test builds a record, which is why it sits in setUp rather than
		// in each test.
		lmHoldingsManager = LMHoldingsManager.createInstance();		
	}


	/**
	 * Prints Calendar's week-of-month bounds for twelve consecutive months, then week-of-year
	 * figures for 2011/12/05; it contains no assertion, so it fails only if a call throws, and its
	 * printed months depend on the day it runs.
	 */
	@Test
    public void testGetMaximumWeek() {
		// Starts at the current moment, so the first month printed is the current month.
		Calendar calendar = Calendar.getInstance();
		int maximum, actualMaximum, leastMaximum;
		
		// Get Maximum, Actual Maximum and Least Maximum week of month for each month		
		for(int i=0; i<12; i++){
			// getMaximum and getLeastMaximum give the field's bounds over all dates, so they print
			// the same pair every pass; only getActualMaximum changes with the month the calendar
			// is set to.
			maximum = calendar.getMaximum(Calendar.WEEK_OF_MONTH);
			actualMaximum = calendar.getActualMaximum(Calendar.WEEK_OF_MONTH);
			leastMaximum = calendar.getLeastMaximum(Calendar.WEEK_OF_MONTH);			
			System.out.println( dateFormatter.format(calendar.getTime()) +" : (max,atualMax,leastMax)"
			 +" : (" +maximum+","+actualMaximum +","+leastMaximum + ")"
			 + calendar.get(Calendar.WEEK_OF_MONTH));
			// Moves forward one month per pass. Adding to MONTH keeps the day of month when it
			// exists and otherwise clamps to the month's last day, so a January 31 start becomes
			// February 28 or 29 and stays there.
			calendar.add(Calendar.MONTH, 1);
		}
		
		// Get Actual Maximum Week of year
		calendar.set(2011,Calendar.DECEMBER,5);
		// Week-of-year numbering depends on the default locale's first day of week and minimal
		// days in the first week, so these printed numbers can differ between machines.
		System.out.println("Max weeks in 2011=" +  calendar.getActualMaximum(Calendar.WEEK_OF_YEAR));
		System.out.println(dateFormatter.format(calendar.getTime()) + " is in Week #" + 
		calendar.get(Calendar.WEEK_OF_YEAR) + " of year");
		
	}
	
	/**
	 * Monthly case from row 4: from the 2011/12/05 start with {"1","1"}, ten first-of-month dates
	 * are expected, 2012/01/01 through 2012/10/01. The start issue itself is not among the
	 * results, and only dates are asserted.
	 */
	@Test
    public void testPredictBasic_1() throws ParseException {
        // Row 4 carries two enumeration captions, v. and no., which is why the seed enumeration
        // has two values.
        String lmHoldingsStr = exampleMARC853[4][0];
		System.out.println("test case #1: " + lmHoldingsStr);
		// Every test seeds this same start date. 2011/12/05 is a Monday, which is why the weekly
		// cases expect Monday dates throughout.
		Date startDate = dateFormatter.parse( "2011/12/05");
		String[] enumeration = {"1","1"};
		// Trace: the next first of a month after 2011/12/05 is 2012/01/01, and each later entry
		// adds one month, so the tenth is 2012/10/01.
		Date[] expectedResultArray = new Date[]{
			dateFormatter.parse("2012/01/01"), dateFormatter.parse("2012/02/01"), 
			dateFormatter.parse("2012/03/01"), dateFormatter.parse("2012/04/01"), 
			dateFormatter.parse("2012/05/01"), dateFormatter.parse("2012/06/01"),
			dateFormatter.parse("2012/07/01"), dateFormatter.parse("2012/08/01"),
			dateFormatter.parse("2012/09/01"), dateFormatter.parse("2012/10/01")
		};
		// Start of the pipeline shared by every prediction test: an empty record must exist before
		// parseMARCField can fill it from the 853 string.
		LMRecord lmRecord = lmHoldingsManager.createEmptyHoldingsRecord();
		lmHoldingsManager.parseMARCField(lmRecord, lmHoldingsStr);		
		// Reads the issue patterns back out of the filled record. Only the first is used, and an
		// empty list would throw IndexOutOfBoundsException at get(0).
		List<IssuePattern> issuePatternList =  IssuePattern.parseIssuePatternFromLMRecord(lmRecord);
		IssuePattern issuePattern = issuePatternList.get(0);
		// The start issue is built from the pattern, so the prediction follows that pattern. Its
		// date and enumeration are set next, before predict is called, because prediction begins
		// from them.
		HoldingsIssue startIssue = HoldingsIssue.createHoldingsIssue(issuePattern); 
		startIssue.setPublishedDate(startDate);
		startIssue.setEnumeration(enumeration);
		// Asks for ten issues after the start. Each expected array holds exactly ten entries, so a
		// longer or shorter result fails on length.
		List<HoldingsIssue> resultList = Pattern.predict(startIssue, 10);
		// Collect the predicted dates
		Date[] publishedDateArray = new Date[resultList.size()];
		// Sizing the array from resultList.size() means a wrong count shows as a length mismatch
		// in the assertion, not as an ArrayIndexOutOfBoundsException here.
		int issueID=0;
		// Copies dates in list order. The assertion compares position by position, so predictions
		// must come back in publication order.
		for(HoldingsIssue issue: resultList)
		{
			publishedDateArray[issueID++]= issue.getPublishedDate();			
		}		
		
        // Printed before asserting, so the actual sequence reaches the console even when the
        // comparison fails.
        printArrayOfDates(publishedDateArray);
		// assertArrayEquals checks length first, then each pair with equals. The message carries
		// the 853 string so a failure names the pattern that broke.
		Assert.assertArrayEquals("Predicted date results ("+ lmHoldingsStr +") are incorrect.",
								 expectedResultArray, publishedDateArray);  		
		
		// Reached only when the assertion above passes.
		System.out.println(":::::::::::::::PASSED!");		
    }
	
	/**
	 * Quarterly case from row 5: the same start gives 2012/01/01, then steps of three months. The
	 * year rolls from 2012/10/01 to 2013/01/01, and the tenth issue is 2014/04/01.
	 */
	@Test
    public void testPredictBasic_2() throws ParseException {
        // Row 5 names season as its second chronology caption, yet the expected values are still
        // first-of-month instants for January, April, July and October.
        String lmHoldingsStr = exampleMARC853[5][0];
		System.out.println("test case #2: "  + lmHoldingsStr);
		Date startDate = dateFormatter.parse( "2011/12/05");
		// The seed enumeration is set, but no enumeration is compared afterward; only the dates
		// are asserted here.
		String[] enumeration = {"1","1"};
		Date[] expectedResultArray = new Date[]{
			dateFormatter.parse("2012/01/01"), dateFormatter.parse("2012/04/01"), 
			dateFormatter.parse("2012/07/01"), dateFormatter.parse("2012/10/01"), 
			dateFormatter.parse("2013/01/01"), dateFormatter.parse("2013/04/01"),
			dateFormatter.parse("2013/07/01"), dateFormatter.parse("2013/10/01"),
			dateFormatter.parse("2014/01/01"), dateFormatter.parse("2014/04/01")
		};
		LMRecord lmRecord = lmHoldingsManager.createEmptyHoldingsRecord();
		lmHoldingsManager.parseMARCField(lmRecord, lmHoldingsStr);		
		List<IssuePattern> issuePatternList =  IssuePattern.parseIssuePatternFromLMRecord(lmRecord);
		IssuePattern issuePattern = issuePatternList.get(0);
		HoldingsIssue startIssue = HoldingsIssue.createHoldingsIssue(issuePattern); 
		startIssue.setPublishedDate(startDate);
		startIssue.setEnumeration(enumeration);
		// Same pipeline as testPredictBasic_1; only the 853 row and the expected dates differ.
		List<HoldingsIssue> resultList = Pattern.predict(startIssue, 10);
		// Collect the predicted dates
		Date[] publishedDateArray = new Date[resultList.size()];
		int issueID=0;
		for(HoldingsIssue issue: resultList)
		{
			publishedDateArray[issueID++]= issue.getPublishedDate();			
		}		

        printArrayOfDates(publishedDateArray);
		// A failure message names the pattern string, which is row 5 here, so it can be matched
		// back to the array.
		Assert.assertArrayEquals("Predicted date results ("+ lmHoldingsStr +") are incorrect.",
								 expectedResultArray, publishedDateArray);  		
		System.out.println(":::::::::::::::PASSED!");		
    }

	/**
	 * Daily case from row 8: ten consecutive days, 2011/12/06 to 2011/12/15, are expected. The
	 * first prediction is the day after the start, not the start itself.
	 */
	@Test
    public void testPredictBasic_3() throws ParseException {
        String lmHoldingsStr = exampleMARC853[8][0];
		System.out.println("test case #3: "  + lmHoldingsStr);
		Date startDate = dateFormatter.parse( "2011/12/05");
		// One value per caption in row 8 (v., sect., no., pt.), so this seed has four entries.
		String[] enumeration = {"1","2","3","4"};
		// Trace: 2011/12/05 plus one day each time gives 2011/12/06 as the first and 2011/12/15 as
		// the tenth.
		Date[] expectedResultArray = new Date[]{	
			dateFormatter.parse("2011/12/06"), 			
			dateFormatter.parse("2011/12/07"),
			dateFormatter.parse("2011/12/08"),			
			dateFormatter.parse("2011/12/09"),
			dateFormatter.parse("2011/12/10"), 			
			dateFormatter.parse("2011/12/11"),
			dateFormatter.parse("2011/12/12"), 			
			dateFormatter.parse("2011/12/13"),
			dateFormatter.parse("2011/12/14"),			
			dateFormatter.parse("2011/12/15")
		};
		LMRecord lmRecord = lmHoldingsManager.createEmptyHoldingsRecord();
		lmHoldingsManager.parseMARCField(lmRecord, lmHoldingsStr);		
		List<IssuePattern> issuePatternList =  IssuePattern.parseIssuePatternFromLMRecord(lmRecord);
		IssuePattern issuePattern = issuePatternList.get(0);
		HoldingsIssue startIssue = HoldingsIssue.createHoldingsIssue(issuePattern); 
		startIssue.setPublishedDate(startDate);
		startIssue.setEnumeration(enumeration);
		// The four-level seed goes through the same calls as the two-level cases; nothing here
		// checks that the levels advance.
		List<HoldingsIssue> resultList = Pattern.predict(startIssue, 10);
		// Collect the predicted dates
		Date[] publishedDateArray = new Date[resultList.size()];
		int issueID=0;
		for(HoldingsIssue issue: resultList)
		{
			publishedDateArray[issueID++]= issue.getPublishedDate();			
		}

        printArrayOfDates(publishedDateArray);
		Assert.assertArrayEquals("Predicted date results ("+ lmHoldingsStr +") are incorrect.",
								 expectedResultArray, publishedDateArray);  
		System.out.println(":::::::::::::::PASSED!");		
    }
	
	/**
	 * Biennial case on an inline string that differs from row 9 only by its leading $81 subfield
	 * and by the "av" caption without a period. It expects the same dates as
	 * testPredictAdvanced_1.
	 */
	@Test
    public void testPredictBasic_4() throws ParseException {
        String lmHoldingsStr = "853\t02$81$av$i(year)$wg$ypyyyy1/yyy2";
		System.out.println("test case #4: "  + lmHoldingsStr);
		Date startDate = dateFormatter.parse( "2011/12/05");
		// A single value, matching the single enumeration caption in the string.
		String[] enumeration = {"1"};
		// Trace: January 1 of every second year, from 2013/01/01 to 2031/01/01. No 2012 date
		// appears, and ten steps of two years span 2013 to 2031.
		Date[] expectedResultArray = new Date[]{	
			dateFormatter.parse("2013/01/01"), 			
			dateFormatter.parse("2015/01/01"),
			dateFormatter.parse("2017/01/01"),			
			dateFormatter.parse("2019/01/01"),
			dateFormatter.parse("2021/01/01"), 			
			dateFormatter.parse("2023/01/01"),
			dateFormatter.parse("2025/01/01"), 			
			dateFormatter.parse("2027/01/01"),
			dateFormatter.parse("2029/01/01"),			
			dateFormatter.parse("2031/01/01")
		};
		LMRecord lmRecord = lmHoldingsManager.createEmptyHoldingsRecord();
		lmHoldingsManager.parseMARCField(lmRecord, lmHoldingsStr);		
		List<IssuePattern> issuePatternList =  IssuePattern.parseIssuePatternFromLMRecord(lmRecord);
		IssuePattern issuePattern = issuePatternList.get(0);
		HoldingsIssue startIssue = HoldingsIssue.createHoldingsIssue(issuePattern); 
		startIssue.setPublishedDate(startDate);
		startIssue.setEnumeration(enumeration);		
		// Only dates are asserted here; testPredictAdvanced_1 checks the enumeration for the same
		// frequency.
		List<HoldingsIssue> resultList = Pattern.predict(startIssue, 10);
		// Collect the predicted dates
		Date[] publishedDateArray = new Date[resultList.size()];
		int issueID=0;
		for(HoldingsIssue issue: resultList)
		{
			publishedDateArray[issueID++]= issue.getPublishedDate();			
		}
        printArrayOfDates(publishedDateArray);
		Assert.assertArrayEquals("Predicted date results ("+ lmHoldingsStr +") are incorrect.",
								 expectedResultArray, publishedDateArray);  
		System.out.println(":::::::::::::::PASSED!");		
    }
	
	/**
	 * Weekly case with no chronology captions: starting from Monday 2011/12/05, every following
	 * Monday is expected, with no gaps.
	 */
	@Test
    public void testPredictBasic_5() throws ParseException {
        // Only one caption and a frequency subfield, the simplest string in this file.
        String lmHoldingsStr = "853\t00$81$av.$ww";
		System.out.println("test case #5: "  + lmHoldingsStr);
		Date startDate = dateFormatter.parse( "2011/12/05");
		String[] enumeration = {"1"};
		// Trace: add seven days each time. 2011/12/26 plus seven crosses the year to 2012/01/02,
		// and the tenth date is 2012/02/13.
		Date[] expectedResultArray = new Date[]{	
			dateFormatter.parse("2011/12/12"), 			
			dateFormatter.parse("2011/12/19"),
			dateFormatter.parse("2011/12/26"),			
			dateFormatter.parse("2012/01/02"),
			dateFormatter.parse("2012/01/09"), 			
			dateFormatter.parse("2012/01/16"),
			dateFormatter.parse("2012/01/23"), 			
			dateFormatter.parse("2012/01/30"),
			dateFormatter.parse("2012/02/06"),			
			dateFormatter.parse("2012/02/13")
		};
		LMRecord lmRecord = lmHoldingsManager.createEmptyHoldingsRecord();
		lmHoldingsManager.parseMARCField(lmRecord, lmHoldingsStr);		
		List<IssuePattern> issuePatternList =  IssuePattern.parseIssuePatternFromLMRecord(lmRecord);
		IssuePattern issuePattern = issuePatternList.get(0);
		HoldingsIssue startIssue = HoldingsIssue.createHoldingsIssue(issuePattern); 
		startIssue.setPublishedDate(startDate);
		startIssue.setEnumeration(enumeration);
		// Ten weekly steps; none of the expected dates falls outside a Monday.
		List<HoldingsIssue> resultList = Pattern.predict(startIssue, 10);
		// Collect the predicted dates
		Date[] publishedDateArray = new Date[resultList.size()];
		int issueID=0;
		for(HoldingsIssue issue: resultList)
		{
			publishedDateArray[issueID++]= issue.getPublishedDate();			
		}		

        printArrayOfDates(publishedDateArray);
		Assert.assertArrayEquals("Predicted date results ("+ lmHoldingsStr +") are incorrect.",
								 expectedResultArray, publishedDateArray);  
		System.out.println(":::::::::::::::PASSED!");		
    }
	
	/**
	 * Three-times-a-month case: expected dates fall on the 1st, 11th and 21st.
	 * testPredictAdvanced_2 instead lists days 01,10,20 explicitly and so expects the 1st, 10th
	 * and 20th.
	 */
	@Test
    public void testPredictBasic_6() throws ParseException {
        String lmHoldingsStr = "853\t20$81$av.$bno.$u2$vr$i(year)$j(month)$k(day)$wj";
		System.out.println("test case #6: "  + lmHoldingsStr);
		// From 2011/12/05, the next of those days in December are the 11th and 21st, and
		// 2012/01/01 follows.
		Date startDate = dateFormatter.parse( "2011/12/05");
		String[] enumeration = {"1","1"};
		// Trace: three dates a month, so ten dates run from 2011/12/11 through 2012/03/11.
		Date[] expectedResultArray = new Date[]{	
			dateFormatter.parse("2011/12/11"), 			
			dateFormatter.parse("2011/12/21"),
			dateFormatter.parse("2012/01/01"), 			
			dateFormatter.parse("2012/01/11"), 			
			dateFormatter.parse("2012/01/21"),
			dateFormatter.parse("2012/02/01"), 			
			dateFormatter.parse("2012/02/11"), 			
			dateFormatter.parse("2012/02/21"),
			dateFormatter.parse("2012/03/01"), 			
			dateFormatter.parse("2012/03/11")
		};
		LMRecord lmRecord = lmHoldingsManager.createEmptyHoldingsRecord();
		lmHoldingsManager.parseMARCField(lmRecord, lmHoldingsStr);		
		List<IssuePattern> issuePatternList =  IssuePattern.parseIssuePatternFromLMRecord(lmRecord);
		IssuePattern issuePattern = issuePatternList.get(0);
		HoldingsIssue startIssue = HoldingsIssue.createHoldingsIssue(issuePattern); 
		startIssue.setPublishedDate(startDate);
		startIssue.setEnumeration(enumeration);		
		// The enumeration seed {"1","1"} is not checked; $u2 in the string has no effect on what
		// is asserted here.
		List<HoldingsIssue> resultList = Pattern.predict(startIssue, 10);
		// Collect the predicted dates
		Date[] publishedDateArray = new Date[resultList.size()];
		int issueID=0;
		for(HoldingsIssue issue: resultList)
		{
			publishedDateArray[issueID++]= issue.getPublishedDate();			
		}
        printArrayOfDates(publishedDateArray);
		Assert.assertArrayEquals("Predicted date results ("+ lmHoldingsStr +") are incorrect.",
								 expectedResultArray, publishedDateArray);
		System.out.println(":::::::::::::::PASSED!");
    }
	
	/**
	 * Row 7 has one caption, (year), and the frequency $w4. The seed enumeration is the year
	 * itself.
	 */
	@Test
    public void testPredictBasic_7() throws ParseException {
        String lmHoldingsStr = exampleMARC853[7][0];
		System.out.println("test case #7: "  + lmHoldingsStr);
		Date startDate = dateFormatter.parse( "2011/12/05");
		// The single level holds the year "2011", not a volume number.
		String[] enumeration = {"2011"};
		// Same ten dates as testPredictBasic_2: the first of January, April, July and October from
		// 2012 to 2014/04/01.
		Date[] expectedResultArray = new Date[]{	
			dateFormatter.parse("2012/01/01"), dateFormatter.parse("2012/04/01"),
			dateFormatter.parse("2012/07/01"), dateFormatter.parse("2012/10/01"),
			dateFormatter.parse("2013/01/01"), dateFormatter.parse("2013/04/01"),
			dateFormatter.parse("2013/07/01"), dateFormatter.parse("2013/10/01"),
			dateFormatter.parse("2014/01/01"), dateFormatter.parse("2014/04/01")		
		};
		LMRecord lmRecord = lmHoldingsManager.createEmptyHoldingsRecord();
		lmHoldingsManager.parseMARCField(lmRecord, lmHoldingsStr);		
		List<IssuePattern> issuePatternList =  IssuePattern.parseIssuePatternFromLMRecord(lmRecord);
		IssuePattern issuePattern = issuePatternList.get(0);
		HoldingsIssue startIssue = HoldingsIssue.createHoldingsIssue(issuePattern); 
		startIssue.setPublishedDate(startDate);
		startIssue.setEnumeration(enumeration);		
		// The frequency here is a count per year rather than a letter code, and it gives the same
		// dates as the quarterly row 5.
		List<HoldingsIssue> resultList = Pattern.predict(startIssue, 10);
		// Collect the predicted dates
		Date[] publishedDateArray = new Date[resultList.size()];
		int issueID=0;
		for(HoldingsIssue issue: resultList)
		{
			publishedDateArray[issueID++]= issue.getPublishedDate();			
		}
        printArrayOfDates(publishedDateArray);
		Assert.assertArrayEquals("Predicted date results ("+ lmHoldingsStr +") are incorrect.",
								 expectedResultArray, publishedDateArray);
		System.out.println(":::::::::::::::PASSED!");
    }
	
	/**
	 * Five-a-year case, $w5: expected dates are the first of January, March, May, July and
	 * September. 2013/01/01 then restarts the cycle.
	 */
	@Test
    public void testPredictBasic_8() throws ParseException {
        // Inline string with one caption and a numeric frequency, unlike row 7's $w4.
        String lmHoldingsStr = "853\t00$81$av.$w5";
		System.out.println("test case #8: "  + lmHoldingsStr);
		Date startDate = dateFormatter.parse( "2011/12/05");
		String[] enumeration = {"1"};
		// Trace: no November issue appears, so the gap from 2012/09/01 to 2013/01/01 is four
		// months while the others are two.
		Date[] expectedResultArray = new Date[]{	
			dateFormatter.parse("2012/01/01"), dateFormatter.parse("2012/03/01"),
			dateFormatter.parse("2012/05/01"), dateFormatter.parse("2012/07/01"),
			dateFormatter.parse("2012/09/01"), dateFormatter.parse("2013/01/01"),
			dateFormatter.parse("2013/03/01"), dateFormatter.parse("2013/05/01"),
			dateFormatter.parse("2013/07/01"), dateFormatter.parse("2013/09/01"),
		};
		LMRecord lmRecord = lmHoldingsManager.createEmptyHoldingsRecord();
		lmHoldingsManager.parseMARCField(lmRecord, lmHoldingsStr);		
		List<IssuePattern> issuePatternList =  IssuePattern.parseIssuePatternFromLMRecord(lmRecord);
		IssuePattern issuePattern = issuePatternList.get(0);
		HoldingsIssue startIssue = HoldingsIssue.createHoldingsIssue(issuePattern); 
		startIssue.setPublishedDate(startDate);
		startIssue.setEnumeration(enumeration);		
		// Only dates are compared; the seed enumeration {"1"} is not checked.
		List<HoldingsIssue> resultList = Pattern.predict(startIssue, 10);
		// Collect the predicted dates
		Date[] publishedDateArray = new Date[resultList.size()];
		int issueID=0;
		for(HoldingsIssue issue: resultList)
		{
			publishedDateArray[issueID++]= issue.getPublishedDate();			
		}
        printArrayOfDates(publishedDateArray);
		Assert.assertArrayEquals("Predicted date results ("+ lmHoldingsStr +") are incorrect.",
								 expectedResultArray, publishedDateArray);
		System.out.println(":::::::::::::::PASSED!");
    }
		
	// !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
	// !!!!			Advanced Test Cases
	// !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!	
	@Test
    public void testPredictAdvanced_1() throws ParseException {
		// First test that also checks enumerations, on row 9: the single level advances by one per
		// issue, "1" to "2" up to "11", while dates step two years from 2013/01/01 with no restart
		// of numbering.
		String lmHoldingsStr = exampleMARC853[9][0];
        String testName = "test advanced case #1: " + lmHoldingsStr;
		System.out.println(testName);
		
		// Setup data 
		Date startDate = dateFormatter.parse( "2011/12/05");
		// One level, because row 9 has a single enumeration caption.
		String[] enumeration = {"1"};		
		
		Date[] expectedResultDateArray = new Date[]{	
			dateFormatter.parse("2013/01/01"), 			
			dateFormatter.parse("2015/01/01"),
			dateFormatter.parse("2017/01/01"),			
			dateFormatter.parse("2019/01/01"),
			dateFormatter.parse("2021/01/01"), 			
			dateFormatter.parse("2023/01/01"),
			dateFormatter.parse("2025/01/01"), 			
			dateFormatter.parse("2027/01/01"),
			dateFormatter.parse("2029/01/01"),			
			dateFormatter.parse("2031/01/01")
		};
		// Each expected enumeration is flattened with enumArrayToString, so it compares as text
		// such as "[2]" against the actual side flattened the same way.
		String[] expectedResultEnumerationArray = new String[]{	
			enumArrayToString(new String[]{"2"}), 			
			enumArrayToString(new String[]{"3"}),
			enumArrayToString(new String[]{"4"}),			
			enumArrayToString(new String[]{"5"}),
			enumArrayToString(new String[]{"6"}), 			
			enumArrayToString(new String[]{"7"}),
			enumArrayToString(new String[]{"8"}), 			
			enumArrayToString(new String[]{"9"}),
			enumArrayToString(new String[]{"10"}),			
			enumArrayToString(new String[]{"11"})
		};
		
		// Create Computer's predictions
		LMRecord lmRecord = lmHoldingsManager.createEmptyHoldingsRecord();
		lmHoldingsManager.parseMARCField(lmRecord, lmHoldingsStr);		
		List<IssuePattern> issuePatternList =  IssuePattern.parseIssuePatternFromLMRecord(lmRecord);
		IssuePattern issuePattern = issuePatternList.get(0);
		HoldingsIssue startIssue = HoldingsIssue.createHoldingsIssue(issuePattern); 
		startIssue.setPublishedDate(startDate);
		startIssue.setEnumeration(enumeration);		
		// Same call and count as the basic tests. The result now feeds two parallel arrays.
		List<HoldingsIssue> resultList = Pattern.predict(startIssue, 10);

		// Load into array		
		Date[] actualResultDateArray = new Date[resultList.size()];
		// Parallel to the date array: index i in both holds the same predicted issue, so the two
		// assertions check the same issues in the same order.
		String[] actualResultEnumerationArray = new String[resultList.size()];
		
		int issueID=0;
		for(HoldingsIssue issue: resultList)
		{
			actualResultDateArray[issueID]= issue.getPublishedDate();
			// getEnumerationAsArray gives one string per level, and flattening it here puts it in
			// the form of the expected array.
			actualResultEnumerationArray[issueID]= enumArrayToString(issue.getEnumerationAsArray());
			issueID++;
		}

		// Confirm both predictions
        printArrayOfDates(actualResultDateArray);
        printArrayOfString(actualResultEnumerationArray);
		// Dates are asserted first, so a date failure stops the method before the enumeration
		// comparison runs.
		Assert.assertArrayEquals("Predicted 'DATE' results ("+ lmHoldingsStr +") are incorrect.",
								 expectedResultDateArray, actualResultDateArray);
		Assert.assertArrayEquals("Predicted 'ENUM' results ("+ lmHoldingsStr +") are incorrect.",
								 expectedResultEnumerationArray, actualResultEnumerationArray);
		System.out.println(":::::::::::::::PASSED!");		
    }
	
	/**
	 * Explicit days $ypd01,10,20 with $u3: dates fall on the 1st, 10th and 20th. The second level
	 * cycles 1, 2, 3 before the first level increments.
	 */
	@Test
    public void testPredictAdvanced_2() throws ParseException {
        String lmHoldingsStr = "853\t20$81$av.$bno.$u3$vr$i(year)$j(month)$k(day)$wj$ypd01,10,20";
		System.out.println("test advanced case #2: " + lmHoldingsStr);
		Date startDate = dateFormatter.parse( "2011/12/05");
		// Seeded at volume 12, number 1, so the first prediction is {"12","2"} on 2011/12/10.
		String[] enumeration = {"12","1"};
		
		// After the 5th the next listed day in December is the 10th, then the 20th, then
		// 2012/01/01, giving three issues a month.
		Date[] expectedResultDateArray = new Date[]{	
			dateFormatter.parse("2011/12/10"), dateFormatter.parse("2011/12/20"), 
			dateFormatter.parse("2012/01/01"), dateFormatter.parse("2012/01/10"), 
			dateFormatter.parse("2012/01/20"), dateFormatter.parse("2012/02/01"),
			dateFormatter.parse("2012/02/10"), dateFormatter.parse("2012/02/20"),
			dateFormatter.parse("2012/03/01"), dateFormatter.parse("2012/03/10")
		};
		// Trace: {"12","3"} on 2011/12/20 is followed by {"13","1"} on 2012/01/01. Number 3 is the
		// top of the range set by $u3, so the volume advances and the number restarts at 1.
		String[] expectedResultEnumerationArray = new String[]{	
			enumArrayToString(new String[]{"12","2"}), 			
			enumArrayToString(new String[]{"12","3"}),
			enumArrayToString(new String[]{"13","1"}),			
			enumArrayToString(new String[]{"13","2"}),
			enumArrayToString(new String[]{"13","3"}), 			
			enumArrayToString(new String[]{"14","1"}),
			enumArrayToString(new String[]{"14","2"}), 			
			enumArrayToString(new String[]{"14","3"}),
			enumArrayToString(new String[]{"15","1"}),			
			enumArrayToString(new String[]{"15","2"})
		};
		
		LMRecord lmRecord = lmHoldingsManager.createEmptyHoldingsRecord();
		lmHoldingsManager.parseMARCField(lmRecord, lmHoldingsStr);		
		List<IssuePattern> issuePatternList =  IssuePattern.parseIssuePatternFromLMRecord(lmRecord);
		IssuePattern issuePattern = issuePatternList.get(0);
		HoldingsIssue startIssue = HoldingsIssue.createHoldingsIssue(issuePattern); 
		startIssue.setPublishedDate(startDate);
		startIssue.setEnumeration(enumeration);		
		// Ten issues cover three months plus one, ending {"15","2"} on 2012/03/10.
		List<HoldingsIssue> resultList = Pattern.predict(startIssue, 10);

		// Load into array		
		Date[] actualResultDateArray = new Date[resultList.size()];
		String[] actualResultEnumerationArray = new String[resultList.size()];
		
		int issueID=0;
		for(HoldingsIssue issue: resultList)
		{
			actualResultDateArray[issueID]= issue.getPublishedDate();
			actualResultEnumerationArray[issueID]= enumArrayToString(issue.getEnumerationAsArray());
			issueID++;
		}

        printArrayOfDates(actualResultDateArray);
        printArrayOfString(actualResultEnumerationArray);
		Assert.assertArrayEquals("Predicted 'DATE' results ("+ lmHoldingsStr +") are incorrect.",
								 expectedResultDateArray, actualResultDateArray);
		Assert.assertArrayEquals("Predicted 'ENUM' results ("+ lmHoldingsStr +") are incorrect.",
								 expectedResultEnumerationArray, actualResultEnumerationArray);
		System.out.println(":::::::::::::::PASSED!");		
    }

	/**
	 * Row 12, eight issues a year with combined months. The groups 01/02, 03, 04, 05, 06/07,
	 * 08/09, 10 and 11/12 give eight dates a year, each dated at the first month of its group.
	 */
	@Test
    public void testPredictAdvanced_3() throws ParseException {
        String lmHoldingsStr = exampleMARC853[12][0];
		System.out.println("test advanced case #3: " + lmHoldingsStr );
		Date startDate = dateFormatter.parse( "2011/12/05");
		// Seed {"1","8"} is the last number of volume 1 under $u8, so the first prediction rolls
		// straight to {"2","1"}.
		String[] enumeration = {"1","8"};
		// Trace: 2012 yields January, March, April, May, June, August, October and November, which
		// is eight dates. 2013 begins again on 2013/01/01.
		Date[] expectedResultDateArray = new Date[]{	
			dateFormatter.parse("2012/01/01"), dateFormatter.parse("2012/03/01"), 
			dateFormatter.parse("2012/04/01"), dateFormatter.parse("2012/05/01"), 
			dateFormatter.parse("2012/06/01"), dateFormatter.parse("2012/08/01"),
			dateFormatter.parse("2012/10/01"), dateFormatter.parse("2012/11/01"),
			dateFormatter.parse("2013/01/01"), dateFormatter.parse("2013/03/01")
		};
		// {"2","8"} on 2012/11/01 is followed by {"3","1"} on 2013/01/01, so the volume changes
		// exactly as the month groups wrap.
		String[] expectedResultEnumerationArray = new String[]{	
			enumArrayToString(new String[]{"2","1"}),
			enumArrayToString(new String[]{"2","2"}), 			
			enumArrayToString(new String[]{"2","3"}),
			enumArrayToString(new String[]{"2","4"}),			
			enumArrayToString(new String[]{"2","5"}),
			enumArrayToString(new String[]{"2","6"}), 			
			enumArrayToString(new String[]{"2","7"}),
			enumArrayToString(new String[]{"2","8"}), 			
			enumArrayToString(new String[]{"3","1"}),
			enumArrayToString(new String[]{"3","2"})			
		};
		
		LMRecord lmRecord = lmHoldingsManager.createEmptyHoldingsRecord();
		lmHoldingsManager.parseMARCField(lmRecord, lmHoldingsStr);		
		List<IssuePattern> issuePatternList =  IssuePattern.parseIssuePatternFromLMRecord(lmRecord);
		IssuePattern issuePattern = issuePatternList.get(0);
		HoldingsIssue startIssue = HoldingsIssue.createHoldingsIssue(issuePattern); 
		startIssue.setPublishedDate(startDate);
		startIssue.setEnumeration(enumeration);		
		// The combined months show only in the dates; every expected enumeration is a single
		// number.
		List<HoldingsIssue> resultList = Pattern.predict(startIssue, 10);

		// Load into array			
		Date[] actualResultDateArray = new Date[resultList.size()];
		String[] actualResultEnumerationArray = new String[resultList.size()];
		
		int issueID=0;
		for(HoldingsIssue issue: resultList)
		{
			actualResultDateArray[issueID]= issue.getPublishedDate();
			actualResultEnumerationArray[issueID]= enumArrayToString(issue.getEnumerationAsArray());
			issueID++;
		}

		
        printArrayOfDates(actualResultDateArray);
        printArrayOfString(actualResultEnumerationArray);
		Assert.assertArrayEquals("Predicted 'DATE' results ("+ lmHoldingsStr +") are incorrect.",
				 				 expectedResultDateArray, actualResultDateArray);
		Assert.assertArrayEquals("Predicted 'ENUM' results ("+ lmHoldingsStr +") are incorrect.",
								expectedResultEnumerationArray, actualResultEnumerationArray);
		System.out.println(":::::::::::::::PASSED!");	
    }
	
	/**
	 * Row 11, bimonthly with $u6: expected dates are the first of each odd month. The second level
	 * runs 1 to 6 per volume.
	 */
	@Test
    public void testPredictAdvanced_4() throws ParseException {
        String lmHoldingsStr = exampleMARC853[11][0];
		System.out.println("test advanced case #4: " + lmHoldingsStr);
		Date startDate = dateFormatter.parse( "2011/12/05");
		// Seeded at number 6, the top of the range, which forces an immediate rollover to
		// {"2","1"} on 2012/01/01.
		String[] enumeration = {"1","6"};
		// Trace: 2012/01/01 plus two months each time gives six dates in 2012, ending 2012/11/01,
		// then 2013/01/01.
		Date[] expectedResultDateArray = new Date[]{	
			dateFormatter.parse("2012/01/01"), dateFormatter.parse("2012/03/01"), 
			dateFormatter.parse("2012/05/01"), dateFormatter.parse("2012/07/01"), 
			dateFormatter.parse("2012/09/01"), dateFormatter.parse("2012/11/01"),
			dateFormatter.parse("2013/01/01"), dateFormatter.parse("2013/03/01"),
			dateFormatter.parse("2013/05/01"), dateFormatter.parse("2013/07/01")
		};
		// {"2","6"} on 2012/11/01 is followed by {"3","1"} on 2013/01/01, so six issues fill one
		// volume, and one volume matches one year here.
		String[] expectedResultEnumerationArray = new String[]{			
			enumArrayToString(new String[]{"2","1"}),
			enumArrayToString(new String[]{"2","2"}), 			
			enumArrayToString(new String[]{"2","3"}),
			enumArrayToString(new String[]{"2","4"}),			
			enumArrayToString(new String[]{"2","5"}),
			enumArrayToString(new String[]{"2","6"}), 			
			enumArrayToString(new String[]{"3","1"}),
			enumArrayToString(new String[]{"3","2"}), 			
			enumArrayToString(new String[]{"3","3"}),
			enumArrayToString(new String[]{"3","4"})			
		};
		
		LMRecord lmRecord = lmHoldingsManager.createEmptyHoldingsRecord();
		lmHoldingsManager.parseMARCField(lmRecord, lmHoldingsStr);		
		List<IssuePattern> issuePatternList =  IssuePattern.parseIssuePatternFromLMRecord(lmRecord);
		IssuePattern issuePattern = issuePatternList.get(0);
		HoldingsIssue startIssue = HoldingsIssue.createHoldingsIssue(issuePattern); 
		startIssue.setPublishedDate(startDate);
		startIssue.setEnumeration(enumeration);		
		// The month list in row 11 names the same odd months the expected dates use.
		List<HoldingsIssue> resultList = Pattern.predict(startIssue, 10);

		// Load into array		
		Date[] actualResultDateArray = new Date[resultList.size()];
		String[] actualResultEnumerationArray = new String[resultList.size()];
		
		int issueID=0;
		for(HoldingsIssue issue: resultList)
		{
			actualResultDateArray[issueID]= issue.getPublishedDate();
			actualResultEnumerationArray[issueID]= enumArrayToString(issue.getEnumerationAsArray());
			issueID++;
		}

		
        printArrayOfDates(actualResultDateArray);
        printArrayOfString(actualResultEnumerationArray);
		Assert.assertArrayEquals("Predicted 'DATE' results ("+ lmHoldingsStr +") are incorrect.",
				 				 expectedResultDateArray, actualResultDateArray);
		Assert.assertArrayEquals("Predicted 'ENUM' results ("+ lmHoldingsStr +") are incorrect.",
								expectedResultEnumerationArray, actualResultEnumerationArray);
		System.out.println(":::::::::::::::PASSED!");	
    }

	/**
	 * Row 19, whose captions are year, month and day. Each expected enumeration mirrors its own
	 * date in unpadded form.
	 */
	@Test
    public void testPredictAdvanced_5() throws ParseException {
        String lmHoldingsStr = exampleMARC853[19][0];
		System.out.println("test advanced case #5: " + lmHoldingsStr);
		Date startDate = dateFormatter.parse( "2011/12/05");
		// The seed values equal the parts of the start date 2011/12/05.
		String[] enumeration = {"2011","12","5"};	
		// The weekly Monday sequence has a single gap: 2011/12/12 is followed by 2011/12/26, with
		// no 2011/12/19. The rest step seven days to 2012/02/20.
		Date[] expectedResultDateArray = new Date[]{	
			dateFormatter.parse("2011/12/12"), dateFormatter.parse("2011/12/26"), 
			dateFormatter.parse("2012/01/02"), dateFormatter.parse("2012/01/09"), 
			dateFormatter.parse("2012/01/16"), dateFormatter.parse("2012/01/23"),
			dateFormatter.parse("2012/01/30"), dateFormatter.parse("2012/02/06"),
			dateFormatter.parse("2012/02/13"), dateFormatter.parse("2012/02/20")
		};
		// Trace: 2012/01/02 must come out as {"2012","1","2"} with no leading zeros, so "01" would
		// fail the string comparison.
		String[] expectedResultEnumerationArray = new String[]{			
			enumArrayToString(new String[]{"2011","12","12"}),
			enumArrayToString(new String[]{"2011","12","26"}), 			
			enumArrayToString(new String[]{"2012","1","2"}),
			enumArrayToString(new String[]{"2012","1","9"}),			
			enumArrayToString(new String[]{"2012","1","16"}),
			enumArrayToString(new String[]{"2012","1","23"}), 			
			enumArrayToString(new String[]{"2012","1","30"}),
			enumArrayToString(new String[]{"2012","2","6"}), 			
			enumArrayToString(new String[]{"2012","2","13"}),
			enumArrayToString(new String[]{"2012","2","20"})			
		};
		
		LMRecord lmRecord = lmHoldingsManager.createEmptyHoldingsRecord();
		lmHoldingsManager.parseMARCField(lmRecord, lmHoldingsStr);		
		List<IssuePattern> issuePatternList =  IssuePattern.parseIssuePatternFromLMRecord(lmRecord);
		IssuePattern issuePattern = issuePatternList.get(0);
		HoldingsIssue startIssue = HoldingsIssue.createHoldingsIssue(issuePattern); 
		startIssue.setPublishedDate(startDate);
		startIssue.setEnumeration(enumeration);		
		// Only one week is absent in the whole run; the other nine issues are seven days apart.
		List<HoldingsIssue> resultList = Pattern.predict(startIssue, 10);

		// Load into array		
		Date[] actualResultDateArray = new Date[resultList.size()];
		String[] actualResultEnumerationArray = new String[resultList.size()];
		
		int issueID=0;
		for(HoldingsIssue issue: resultList)
		{
			actualResultDateArray[issueID]= issue.getPublishedDate();
			actualResultEnumerationArray[issueID]= enumArrayToString(issue.getEnumerationAsArray());
			issueID++;
		}

		
        printArrayOfDates(actualResultDateArray);
        printArrayOfString(actualResultEnumerationArray);
		Assert.assertArrayEquals("Predicted 'DATE' results ("+ lmHoldingsStr +") are incorrect.",
				 				 expectedResultDateArray, actualResultDateArray);
		Assert.assertArrayEquals("Predicted 'ENUM' results ("+ lmHoldingsStr +") are incorrect.",
								expectedResultEnumerationArray, actualResultEnumerationArray);
		System.out.println(":::::::::::::::PASSED!");	
    }
	
	/**
	 * Row 20, monthly with $u11 and combined months 07/08. 2012/07/01 is followed by 2012/09/01,
	 * so ten issues cover January to July and September to November.
	 */
	@Test
    public void testPredictAdvanced_6() throws ParseException {
        String lmHoldingsStr = exampleMARC853[20][0];
		System.out.println("test advanced case #6: " + lmHoldingsStr);
		Date startDate = dateFormatter.parse( "2011/12/05");
		// Seed {"1","11"} sits at the $u11 limit, so the first prediction starts volume 2.
		String[] enumeration = {"1","11"};
		// No expected date falls in August 2012.
		Date[] expectedResultDateArray = new Date[]{	
			dateFormatter.parse("2012/01/01"), dateFormatter.parse("2012/02/01"), 
			dateFormatter.parse("2012/03/01"), dateFormatter.parse("2012/04/01"), 
			dateFormatter.parse("2012/05/01"), dateFormatter.parse("2012/06/01"),
			dateFormatter.parse("2012/07/01"), dateFormatter.parse("2012/09/01"),
			dateFormatter.parse("2012/10/01"), dateFormatter.parse("2012/11/01")
		};
		// Trace: the July issue is numbered "7", not "7/8", and September gets "8". Volume 2
		// therefore reaches "10" on 2012/11/01; compare testPredictAdvanced_11, where the combined
		// numbering shows as "7/8".
		String[] expectedResultEnumerationArray = new String[]{			
			enumArrayToString(new String[]{"2","1"}),
			enumArrayToString(new String[]{"2","2"}), 			
			enumArrayToString(new String[]{"2","3"}),
			enumArrayToString(new String[]{"2","4"}),			
			enumArrayToString(new String[]{"2","5"}),
			enumArrayToString(new String[]{"2","6"}), 			
			enumArrayToString(new String[]{"2","7"}),
			enumArrayToString(new String[]{"2","8"}), 			
			enumArrayToString(new String[]{"2","9"}),
			enumArrayToString(new String[]{"2","10"})			
		};
		
		LMRecord lmRecord = lmHoldingsManager.createEmptyHoldingsRecord();
		lmHoldingsManager.parseMARCField(lmRecord, lmHoldingsStr);		
		List<IssuePattern> issuePatternList =  IssuePattern.parseIssuePatternFromLMRecord(lmRecord);
		IssuePattern issuePattern = issuePatternList.get(0);
		HoldingsIssue startIssue = HoldingsIssue.createHoldingsIssue(issuePattern); 
		startIssue.setPublishedDate(startDate);
		startIssue.setEnumeration(enumeration);		
		// The combined months in row 20 affect the dates only; the numbers still advance by one
		// per issue.
		List<HoldingsIssue> resultList = Pattern.predict(startIssue, 10);

		// Load into array		
		Date[] actualResultDateArray = new Date[resultList.size()];
		String[] actualResultEnumerationArray = new String[resultList.size()];
		
		int issueID=0;
		for(HoldingsIssue issue: resultList)
		{
			actualResultDateArray[issueID]= issue.getPublishedDate();
			actualResultEnumerationArray[issueID]= enumArrayToString(issue.getEnumerationAsArray());
			issueID++;
		}		
        
        printArrayOfDates(actualResultDateArray);
        printArrayOfString(actualResultEnumerationArray);
		Assert.assertArrayEquals("Predicted 'DATE' results ("+ lmHoldingsStr +") are incorrect.",
				 			 expectedResultDateArray, actualResultDateArray);
		Assert.assertArrayEquals("Predicted 'ENUM' results ("+ lmHoldingsStr +") are incorrect.",
							expectedResultEnumerationArray, actualResultEnumerationArray);
		System.out.println(":::::::::::::::PASSED!");		
    }

	/**
	 * Row 18, weekly with continuous numbering and combined numbers 51/52. The combined issue
	 * takes the place of two numbers, and numbering then carries on without a volume change.
	 */
	@Test
    public void testPredictAdvanced_7() throws ParseException {
        String lmHoldingsStr = exampleMARC853[18][0];
		System.out.println("test advanced case #7: " + lmHoldingsStr);
		Date startDate = dateFormatter.parse( "2011/12/05");
		// Seeded at 50, so the combined pair 51/52 is the very next number.
		String[] enumeration = {"1","50"};
		// No issue is expected on 2011/12/19. 2011/12/12 is followed by 2011/12/26, and weekly
		// Mondays follow from then on.
		Date[] expectedResultDateArray = new Date[]{	
			dateFormatter.parse("2011/12/12"), dateFormatter.parse("2011/12/26"), 
			dateFormatter.parse("2012/01/02"), dateFormatter.parse("2012/01/09"), 
			dateFormatter.parse("2012/01/16"), dateFormatter.parse("2012/01/23"),
			dateFormatter.parse("2012/01/30"), dateFormatter.parse("2012/02/06"),
			dateFormatter.parse("2012/02/13"), dateFormatter.parse("2012/02/20")
		};
		
		// Trace: {"1","51/52"}, then 53 on 2011/12/26. The number rises by one each week to 61 on
		// 2012/02/20, going past $u52 while the volume stays "1".
		String[] expectedResultEnumerationArray = new String[]{			
			enumArrayToString(new String[]{"1","51/52"}),
			enumArrayToString(new String[]{"1","53"}), 			
			enumArrayToString(new String[]{"1","54"}),
			enumArrayToString(new String[]{"1","55"}),			
			enumArrayToString(new String[]{"1","56"}),
			enumArrayToString(new String[]{"1","57"}), 			
			enumArrayToString(new String[]{"1","58"}),
			enumArrayToString(new String[]{"1","59"}), 			
			enumArrayToString(new String[]{"1","60"}),
			enumArrayToString(new String[]{"1","61"})			
		};
		
		LMRecord lmRecord = lmHoldingsManager.createEmptyHoldingsRecord();
		lmHoldingsManager.parseMARCField(lmRecord, lmHoldingsStr);		
		List<IssuePattern> issuePatternList =  IssuePattern.parseIssuePatternFromLMRecord(lmRecord);
		IssuePattern issuePattern = issuePatternList.get(0);
		HoldingsIssue startIssue = HoldingsIssue.createHoldingsIssue(issuePattern); 
		startIssue.setPublishedDate(startDate);
		startIssue.setEnumeration(enumeration);		
		// The volume level never changes in these ten issues, though numbering passes 52.
		List<HoldingsIssue> resultList = Pattern.predict(startIssue, 10);

		// Load into array		
		Date[] actualResultDateArray = new Date[resultList.size()];
		String[] actualResultEnumerationArray = new String[resultList.size()];
		
		int issueID=0;
		for(HoldingsIssue issue: resultList)
		{
			actualResultDateArray[issueID]= issue.getPublishedDate();
			actualResultEnumerationArray[issueID]= enumArrayToString(issue.getEnumerationAsArray());
			issueID++;
		}		
		
        printArrayOfDates(actualResultDateArray);
        printArrayOfString(actualResultEnumerationArray);
		Assert.assertArrayEquals("Predicted 'DATE' results ("+ lmHoldingsStr +") are incorrect.",
				 			 expectedResultDateArray, actualResultDateArray);
		Assert.assertArrayEquals("Predicted 'ENUM' results ("+ lmHoldingsStr +") are incorrect.",
							expectedResultEnumerationArray, actualResultEnumerationArray);
		System.out.println(":::::::::::::::PASSED!");		
    }

	/**
	 * Row 14, with a calendar change set to January 1. The first issue of 2012 starts a new volume
	 * even though $u48 is far from reached.
	 */
	@Test
    public void testPredictAdvanced_8() throws ParseException {
        String lmHoldingsStr = exampleMARC853[14][0];
		System.out.println("test advanced case #8: " + lmHoldingsStr);
		Date startDate = dateFormatter.parse( "2011/12/05");
		// Seeded at volume 2, number 2.
		String[] enumeration = {"2","2"};
		// Every Monday from 2011/12/12 to 2012/02/13, with no gaps; no omitted Wednesday can fall
		// on these Mondays.
		Date[] expectedResultDateArray = new Date[]{	
			dateFormatter.parse("2011/12/12"), dateFormatter.parse("2011/12/19"), 
			dateFormatter.parse("2011/12/26"), dateFormatter.parse("2012/01/02"), 
			dateFormatter.parse("2012/01/09"),dateFormatter.parse("2012/01/16"),
			dateFormatter.parse("2012/01/23"), dateFormatter.parse("2012/01/30"),
			dateFormatter.parse("2012/02/06"), dateFormatter.parse("2012/02/13")
		};
		// Trace: volume 2 reaches number 5 on 2011/12/26. 2012/01/02 then starts {"3","1"}, and
		// numbering rises weekly to {"3","7"} on 2012/02/13.
		String[] expectedResultEnumerationArray = new String[]{			
			enumArrayToString(new String[]{"2","3"}),
			enumArrayToString(new String[]{"2","4"}), 			
			enumArrayToString(new String[]{"2","5"}),
			enumArrayToString(new String[]{"3","1"}),			
			enumArrayToString(new String[]{"3","2"}),
			enumArrayToString(new String[]{"3","3"}), 			
			enumArrayToString(new String[]{"3","4"}),
			enumArrayToString(new String[]{"3","5"}), 			
			enumArrayToString(new String[]{"3","6"}),
			enumArrayToString(new String[]{"3","7"})
			
		};
		
		LMRecord lmRecord = lmHoldingsManager.createEmptyHoldingsRecord();
		lmHoldingsManager.parseMARCField(lmRecord, lmHoldingsStr);		
		List<IssuePattern> issuePatternList =  IssuePattern.parseIssuePatternFromLMRecord(lmRecord);
		IssuePattern issuePattern = issuePatternList.get(0);
		HoldingsIssue startIssue = HoldingsIssue.createHoldingsIssue(issuePattern); 
		startIssue.setPublishedDate(startDate);
		startIssue.setEnumeration(enumeration);
		// The $zaaan## subfield in row 14 is parsed with the rest of the field; only dates and
		// enumerations are checked.
		List<HoldingsIssue> resultList = Pattern.predict(startIssue, 10);

		// Load into array		
		Date[] actualResultDateArray = new Date[resultList.size()];
		String[] actualResultEnumerationArray = new String[resultList.size()];
		
		int issueID=0;
		for(HoldingsIssue issue: resultList)
		{
			actualResultDateArray[issueID]= issue.getPublishedDate();
			actualResultEnumerationArray[issueID]= enumArrayToString(issue.getEnumerationAsArray());
			issueID++;
		}

		
        printArrayOfDates(actualResultDateArray);
        printArrayOfString(actualResultEnumerationArray);
		Assert.assertArrayEquals("Predicted 'DATE' results ("+ lmHoldingsStr +") are incorrect.",
				 				 expectedResultDateArray, actualResultDateArray);
		Assert.assertArrayEquals("Predicted 'ENUM' results ("+ lmHoldingsStr +") are incorrect.",
								expectedResultEnumerationArray, actualResultEnumerationArray);
		System.out.println(":::::::::::::::PASSED!");		
    }

	/**
	 * Row 16 has no $u limit and no calendar change. Starting from {"1","50"}, the second level
	 * runs 51 through 60 across the year end without changing volume.
	 */
	@Test
    public void testPredictAdvanced_9() throws ParseException {
        String lmHoldingsStr = exampleMARC853[16][0];
		System.out.println("test advanced case #9: " + lmHoldingsStr);
		Date startDate = dateFormatter.parse( "2011/12/05");
		// Same seed as testPredictAdvanced_7, which makes the effect of row 18's $u52, $vc and
		// combined 51/52 easy to compare.
		String[] enumeration = {"1","50"};
		
		// Every Monday with no gaps. The Wednesday entries in row 16 cannot coincide with these
		// Monday dates.
		Date[] expectedResultDateArray = new Date[]{	
			dateFormatter.parse("2011/12/12"), dateFormatter.parse("2011/12/19"), 
			dateFormatter.parse("2011/12/26"), dateFormatter.parse("2012/01/02"), 
			dateFormatter.parse("2012/01/09"),dateFormatter.parse("2012/01/16"),
			dateFormatter.parse("2012/01/23"), dateFormatter.parse("2012/01/30"),
			dateFormatter.parse("2012/02/06"), dateFormatter.parse("2012/02/13")
		};
		String[] expectedResultEnumerationArray = new String[]{			
			enumArrayToString(new String[]{"1","51"}),
			enumArrayToString(new String[]{"1","52"}), 			
			enumArrayToString(new String[]{"1","53"}),
			enumArrayToString(new String[]{"1","54"}),			
			enumArrayToString(new String[]{"1","55"}),
			enumArrayToString(new String[]{"1","56"}), 			
			enumArrayToString(new String[]{"1","57"}),
			enumArrayToString(new String[]{"1","58"}), 			
			enumArrayToString(new String[]{"1","59"}),
			enumArrayToString(new String[]{"1","60"})			
		};
		
		LMRecord lmRecord = lmHoldingsManager.createEmptyHoldingsRecord();
		lmHoldingsManager.parseMARCField(lmRecord, lmHoldingsStr);		
		List<IssuePattern> issuePatternList =  IssuePattern.parseIssuePatternFromLMRecord(lmRecord);
		IssuePattern issuePattern = issuePatternList.get(0);
		HoldingsIssue startIssue = HoldingsIssue.createHoldingsIssue(issuePattern); 
		startIssue.setPublishedDate(startDate);
		startIssue.setEnumeration(enumeration);		
		// Unlike testPredictAdvanced_8, 2012/01/02 brings no volume change here.
		List<HoldingsIssue> resultList = Pattern.predict(startIssue, 10);

		// Load into array		
		Date[] actualResultDateArray = new Date[resultList.size()];
		String[] actualResultEnumerationArray = new String[resultList.size()];
		
		int issueID=0;
		for(HoldingsIssue issue: resultList)
		{
			actualResultDateArray[issueID]= issue.getPublishedDate();
			actualResultEnumerationArray[issueID]= enumArrayToString(issue.getEnumerationAsArray());
			issueID++;
		}

		
        printArrayOfDates(actualResultDateArray);
        printArrayOfString(actualResultEnumerationArray);
		Assert.assertArrayEquals("Predicted 'DATE' results ("+ lmHoldingsStr +") are incorrect.",
				 				 expectedResultDateArray, actualResultDateArray);
		Assert.assertArrayEquals("Predicted 'ENUM' results ("+ lmHoldingsStr +") are incorrect.",
								expectedResultEnumerationArray, actualResultEnumerationArray);
		System.out.println(":::::::::::::::PASSED!");		
    }

	/**
	 * Row 21: numbers come out as the combined triples 1/3 and 4/6 under $u6, so each volume takes
	 * two issues. Every expected date is a Wednesday.
	 */
	@Test
    public void testPredictAdvanced_10() throws ParseException {
        String lmHoldingsStr = exampleMARC853[21][0];
		System.out.println("test advanced case #10: " + lmHoldingsStr);
		Date startDate = dateFormatter.parse( "2011/12/05");
		// Seeded with the second triple, the last of volume 11, so the first prediction starts
		// volume 12.
		String[] enumeration = {"11","4/6"};
		// Trace: 2012/01/25 and 2012/03/07 for volume 12, 2012/04/25 and 2012/06/06 for volume 13,
		// and so on. The tenth issue is 2013/03/06.
		Date[] expectedResultDateArray = new Date[]{	
			dateFormatter.parse("2012/01/25"), dateFormatter.parse("2012/03/07"), 
			dateFormatter.parse("2012/04/25"), dateFormatter.parse("2012/06/06"), 
			dateFormatter.parse("2012/07/25"),dateFormatter.parse("2012/09/05"),
			dateFormatter.parse("2012/10/24"), dateFormatter.parse("2012/12/05"),
			dateFormatter.parse("2013/01/23"), dateFormatter.parse("2013/03/06")
		};
		// Pairs {"N","1/3"} and {"N","4/6"} repeat with N rising from 12 to 16, which is five
		// volumes in ten issues.
		String[] expectedResultEnumerationArray = new String[]{			
			enumArrayToString(new String[]{"12","1/3"}),
			enumArrayToString(new String[]{"12","4/6"}), 			
			enumArrayToString(new String[]{"13","1/3"}),
			enumArrayToString(new String[]{"13","4/6"}),			
			enumArrayToString(new String[]{"14","1/3"}),
			enumArrayToString(new String[]{"14","4/6"}), 			
			enumArrayToString(new String[]{"15","1/3"}),
			enumArrayToString(new String[]{"15","4/6"}), 			
			enumArrayToString(new String[]{"16","1/3"}),
			enumArrayToString(new String[]{"16","4/6"})			
		};
		
		LMRecord lmRecord = lmHoldingsManager.createEmptyHoldingsRecord();
		lmHoldingsManager.parseMARCField(lmRecord, lmHoldingsStr);		
		List<IssuePattern> issuePatternList =  IssuePattern.parseIssuePatternFromLMRecord(lmRecord);
		IssuePattern issuePattern = issuePatternList.get(0);
		HoldingsIssue startIssue = HoldingsIssue.createHoldingsIssue(issuePattern); 
		startIssue.setPublishedDate(startDate);
		startIssue.setEnumeration(enumeration);
		// The $yce21/3,4/6 subfield governs the labels checked below; its numbers also appear
		// literally in the expected strings.
		List<HoldingsIssue> resultList = Pattern.predict(startIssue, 10);

		// Load into array		
		Date[] actualResultDateArray = new Date[resultList.size()];
		String[] actualResultEnumerationArray = new String[resultList.size()];
		
		int issueID=0;
		for(HoldingsIssue issue: resultList)
		{
			actualResultDateArray[issueID]= issue.getPublishedDate();
			actualResultEnumerationArray[issueID]= enumArrayToString(issue.getEnumerationAsArray());
			issueID++;
		}
		
        printArrayOfDates(actualResultDateArray);
        printArrayOfString(actualResultEnumerationArray);
		Assert.assertArrayEquals("Predicted 'DATE' results ("+ lmHoldingsStr +") are incorrect.",
								 expectedResultDateArray, actualResultDateArray);
		Assert.assertArrayEquals("Predicted 'ENUM' results ("+ lmHoldingsStr +") are incorrect.",
								expectedResultEnumerationArray, actualResultEnumerationArray);		
		System.out.println(":::::::::::::::PASSED!");		
    }

	/**
	 * Row 22, monthly with $u12 and combined numbers 7/8. The July 2012 issue is numbered "7/8",
	 * no August issue is expected, and 2012/09/01 carries "9".
	 */
	@Test
    public void testPredictAdvanced_11() throws ParseException {
        String lmHoldingsStr = exampleMARC853[22][0];
		System.out.println("test advanced case #11: " + lmHoldingsStr);
		Date startDate = dateFormatter.parse( "2011/12/05");
		// Seeded at number 12, the $u12 limit, so volume 2 starts on 2012/01/01.
		String[] enumeration = {"1","12"};
		// Trace: January to July, then September, October and November 2012. The tenth issue is
		// 2012/11/01.
		Date[] expectedResultDateArray = new Date[]{	
			dateFormatter.parse("2012/01/01"), dateFormatter.parse("2012/02/01"), 
			dateFormatter.parse("2012/03/01"), dateFormatter.parse("2012/04/01"), 
			dateFormatter.parse("2012/05/01"),dateFormatter.parse("2012/06/01"),
			dateFormatter.parse("2012/07/01"), dateFormatter.parse("2012/09/01"),
			dateFormatter.parse("2012/10/01"), dateFormatter.parse("2012/11/01")
		};
		// "7/8" appears as one level's string, so it flattens to "[2, 7/8]". The numbering
		// continues from 9, not from 8.
		String[] expectedResultEnumerationArray = new String[]{			
			enumArrayToString(new String[]{"2","1"}),
			enumArrayToString(new String[]{"2","2"}), 			
			enumArrayToString(new String[]{"2","3"}),
			enumArrayToString(new String[]{"2","4"}),			
			enumArrayToString(new String[]{"2","5"}),
			enumArrayToString(new String[]{"2","6"}), 			
			enumArrayToString(new String[]{"2","7/8"}),
			enumArrayToString(new String[]{"2","9"}), 			
			enumArrayToString(new String[]{"2","10"}),
			enumArrayToString(new String[]{"2","11"})			
		};
		
		LMRecord lmRecord = lmHoldingsManager.createEmptyHoldingsRecord();
		lmHoldingsManager.parseMARCField(lmRecord, lmHoldingsStr);		
		List<IssuePattern> issuePatternList =  IssuePattern.parseIssuePatternFromLMRecord(lmRecord);
		IssuePattern issuePattern = issuePatternList.get(0);
		HoldingsIssue startIssue = HoldingsIssue.createHoldingsIssue(issuePattern); 
		startIssue.setPublishedDate(startDate);
		startIssue.setEnumeration(enumeration);		
		// Row 22 also lists $yom08; the expected sequence has no August date either way.
		List<HoldingsIssue> resultList = Pattern.predict(startIssue, 10);

		// Load into array		
		Date[] actualResultDateArray = new Date[resultList.size()];
		String[] actualResultEnumerationArray = new String[resultList.size()];
		
		int issueID=0;
		for(HoldingsIssue issue: resultList)
		{
			actualResultDateArray[issueID]= issue.getPublishedDate();
			actualResultEnumerationArray[issueID]= enumArrayToString(issue.getEnumerationAsArray());
			issueID++;
		}

		
        printArrayOfDates(actualResultDateArray);
        printArrayOfString(actualResultEnumerationArray);
		Assert.assertArrayEquals("Predicted 'DATE' results ("+ lmHoldingsStr +") are incorrect.",
								 expectedResultDateArray, actualResultDateArray);
		Assert.assertArrayEquals("Predicted 'ENUM' results ("+ lmHoldingsStr +") are incorrect.",
								expectedResultEnumerationArray, actualResultEnumerationArray);		
		System.out.println(":::::::::::::::PASSED!");		
    }
	
	/**
	 * Row 23 replaces row 22's $yom08 with $ycm07/08. The expected dates and enumerations are
	 * identical to testPredictAdvanced_11, so both forms must produce the same ten issues.
	 */
	@Test
    public void testPredictAdvanced_12() throws ParseException {
        String lmHoldingsStr = exampleMARC853[23][0];
		System.out.println("test advanced case #12: " + lmHoldingsStr);
		Date startDate = dateFormatter.parse( "2011/12/05");
		// Same seed as testPredictAdvanced_11, so any difference in output comes from the changed
		// subfield alone.
		String[] enumeration = {"1","12"};
		Date[] expectedResultDateArray = new Date[]{	
			dateFormatter.parse("2012/01/01"), dateFormatter.parse("2012/02/01"), 
			dateFormatter.parse("2012/03/01"), dateFormatter.parse("2012/04/01"), 
			dateFormatter.parse("2012/05/01"),dateFormatter.parse("2012/06/01"),
			dateFormatter.parse("2012/07/01"), dateFormatter.parse("2012/09/01"),
			dateFormatter.parse("2012/10/01"), dateFormatter.parse("2012/11/01")
		};
		String[] expectedResultEnumerationArray = new String[]{			
			enumArrayToString(new String[]{"2","1"}),
			enumArrayToString(new String[]{"2","2"}), 			
			enumArrayToString(new String[]{"2","3"}),
			enumArrayToString(new String[]{"2","4"}),			
			enumArrayToString(new String[]{"2","5"}),
			enumArrayToString(new String[]{"2","6"}), 			
			enumArrayToString(new String[]{"2","7/8"}),
			enumArrayToString(new String[]{"2","9"}), 			
			enumArrayToString(new String[]{"2","10"}),
			enumArrayToString(new String[]{"2","11"})			
		};
		
		LMRecord lmRecord = lmHoldingsManager.createEmptyHoldingsRecord();
		lmHoldingsManager.parseMARCField(lmRecord, lmHoldingsStr);		
		List<IssuePattern> issuePatternList =  IssuePattern.parseIssuePatternFromLMRecord(lmRecord);
		IssuePattern issuePattern = issuePatternList.get(0);
		HoldingsIssue startIssue = HoldingsIssue.createHoldingsIssue(issuePattern); 
		startIssue.setPublishedDate(startDate);
		startIssue.setEnumeration(enumeration);		
		// If this diverges from testPredictAdvanced_11, the combined-month subfield is being
		// applied differently from the omitted-month subfield.
		List<HoldingsIssue> resultList = Pattern.predict(startIssue, 10);

		// Load into array		
		Date[] actualResultDateArray = new Date[resultList.size()];
		String[] actualResultEnumerationArray = new String[resultList.size()];
		
		int issueID=0;
		for(HoldingsIssue issue: resultList)
		{
			actualResultDateArray[issueID]= issue.getPublishedDate();
			actualResultEnumerationArray[issueID]= enumArrayToString(issue.getEnumerationAsArray());
			issueID++;
		}

		
        printArrayOfDates(actualResultDateArray);
        printArrayOfString(actualResultEnumerationArray);
		Assert.assertArrayEquals("Predicted 'DATE' results ("+ lmHoldingsStr +") are incorrect.",
								 expectedResultDateArray, actualResultDateArray);
		Assert.assertArrayEquals("Predicted 'ENUM' results ("+ lmHoldingsStr +") are incorrect.",
								expectedResultEnumerationArray, actualResultEnumerationArray);		
		System.out.println(":::::::::::::::PASSED!");		
    }

	/**
	 * Inline string equal to row 24 except that $vr replaces $vc. After {"1","51/52"} on
	 * 2011/12/12, numbering restarts in a new volume rather than continuing.
	 */
	@Test
    public void testPredictAdvanced_13() throws ParseException {
        String lmHoldingsStr = "853\t02$81.0$av.$bno.$u51$vr$i(year)$j(month)$ww$ycw1204/1205$yce251/52";
		System.out.println("test advanced case #13: " + lmHoldingsStr);
		Date startDate = dateFormatter.parse( "2011/12/05");
		// Seeded at 50, so 51/52 comes next and reaches the $u51 limit in one issue.
		String[] enumeration = {"1","50"};
		// No issue is expected on 2011/12/19 or 2011/12/26. 2011/12/12 is followed by 2012/01/02,
		// then weekly Mondays to 2012/02/27.
		Date[] expectedResultDateArray = new Date[]{	
			dateFormatter.parse("2011/12/12"), dateFormatter.parse("2012/01/02"), 
			dateFormatter.parse("2012/01/09"), dateFormatter.parse("2012/01/16"), 
			dateFormatter.parse("2012/01/23"),dateFormatter.parse("2012/01/30"),
			dateFormatter.parse("2012/02/06"), dateFormatter.parse("2012/02/13"),
			dateFormatter.parse("2012/02/20"), dateFormatter.parse("2012/02/27")
		};
		// Trace: {"2","1"} on 2012/01/02 and up by one each week to {"2","9"} on 2012/02/27.
		// Compare testPredictAdvanced_7, where continuous numbering keeps volume 1.
		String[] expectedResultEnumerationArray = new String[]{			
			enumArrayToString(new String[]{"1","51/52"}),
			enumArrayToString(new String[]{"2","1"}), 			
			enumArrayToString(new String[]{"2","2"}),
			enumArrayToString(new String[]{"2","3"}),			
			enumArrayToString(new String[]{"2","4"}),
			enumArrayToString(new String[]{"2","5"}), 			
			enumArrayToString(new String[]{"2","6"}),
			enumArrayToString(new String[]{"2","7"}), 			
			enumArrayToString(new String[]{"2","8"}),
			enumArrayToString(new String[]{"2","9"})			
		};
		
		LMRecord lmRecord = lmHoldingsManager.createEmptyHoldingsRecord();
		lmHoldingsManager.parseMARCField(lmRecord, lmHoldingsStr);		
		List<IssuePattern> issuePatternList =  IssuePattern.parseIssuePatternFromLMRecord(lmRecord);
		IssuePattern issuePattern = issuePatternList.get(0);
		HoldingsIssue startIssue = HoldingsIssue.createHoldingsIssue(issuePattern); 
		startIssue.setPublishedDate(startDate);
		startIssue.setEnumeration(enumeration);		
		// The string is written inline rather than taken from the array, since no row holds this
		// variant.
		List<HoldingsIssue> resultList = Pattern.predict(startIssue, 10);

		// Load into array		
		Date[] actualResultDateArray = new Date[resultList.size()];
		String[] actualResultEnumerationArray = new String[resultList.size()];
		
		int issueID=0;
		for(HoldingsIssue issue: resultList)
		{
			actualResultDateArray[issueID]= issue.getPublishedDate();
			actualResultEnumerationArray[issueID]= enumArrayToString(issue.getEnumerationAsArray());
			issueID++;
		}

		
        printArrayOfDates(actualResultDateArray);
        printArrayOfString(actualResultEnumerationArray);

		Assert.assertArrayEquals("Predicted 'DATE' results ("+ lmHoldingsStr +") are incorrect.",
								 expectedResultDateArray, actualResultDateArray);
		Assert.assertArrayEquals("Predicted 'ENUM' results ("+ lmHoldingsStr +") are incorrect.",
								expectedResultEnumerationArray, actualResultEnumerationArray);
		System.out.println(":::::::::::::::PASSED!");		
    }

	/**
	 * Row 25, monthly: volume 2 begins on 2012/01/11 with one issue each month. The issue day
	 * inside each month comes from the two $ypw subfields.
	 */
	@Test
    public void testPredictAdvanced_14() throws ParseException {
        String lmHoldingsStr = exampleMARC853[25][0];
		System.out.println("test advanced case #14: " + lmHoldingsStr);
		Date startDate = dateFormatter.parse( "2011/12/05");
		// Seeded at 12, the $u12 limit, so the first prediction starts volume 2.
		String[] enumeration = {"1","12"};
		// Trace: every expected date is a Wednesday except 2012/04/12, the second Thursday of
		// April. 2012/05/02 is the first Wednesday of May.
		Date[] expectedResultDateArray = new Date[]{	
			dateFormatter.parse("2012/01/11"), dateFormatter.parse("2012/02/08"), 
			dateFormatter.parse("2012/03/07"), dateFormatter.parse("2012/04/12"), 
			dateFormatter.parse("2012/05/02"),dateFormatter.parse("2012/06/06"),
			dateFormatter.parse("2012/07/11"), dateFormatter.parse("2012/08/08"),
			dateFormatter.parse("2012/09/05"), dateFormatter.parse("2012/10/10")
		};
		// The enumerations are plain, from {"2","1"} to {"2","10"}; the special April and May days
		// do not affect numbering.
		String[] expectedResultEnumerationArray = new String[]{			
			enumArrayToString(new String[]{"2","1"}),
			enumArrayToString(new String[]{"2","2"}), 			
			enumArrayToString(new String[]{"2","3"}),
			enumArrayToString(new String[]{"2","4"}),			
			enumArrayToString(new String[]{"2","5"}),
			enumArrayToString(new String[]{"2","6"}), 			
			enumArrayToString(new String[]{"2","7"}),
			enumArrayToString(new String[]{"2","8"}), 			
			enumArrayToString(new String[]{"2","9"}),
			enumArrayToString(new String[]{"2","10"})			
		};
		
		LMRecord lmRecord = lmHoldingsManager.createEmptyHoldingsRecord();
		lmHoldingsManager.parseMARCField(lmRecord, lmHoldingsStr);		
		List<IssuePattern> issuePatternList =  IssuePattern.parseIssuePatternFromLMRecord(lmRecord);
		IssuePattern issuePattern = issuePatternList.get(0);
		HoldingsIssue startIssue = HoldingsIssue.createHoldingsIssue(issuePattern); 
		startIssue.setPublishedDate(startDate);
		startIssue.setEnumeration(enumeration);		
		// Only the issue days vary from month to month; every month from January to October 2012
		// has exactly one issue.
		List<HoldingsIssue> resultList = Pattern.predict(startIssue, 10);

		// Load into array		
		Date[] actualResultDateArray = new Date[resultList.size()];
		String[] actualResultEnumerationArray = new String[resultList.size()];
		
		int issueID=0;
		for(HoldingsIssue issue: resultList)
		{
			actualResultDateArray[issueID]= issue.getPublishedDate();
			actualResultEnumerationArray[issueID]= enumArrayToString(issue.getEnumerationAsArray());
			issueID++;
		}

		
        printArrayOfDates(actualResultDateArray);
        printArrayOfString(actualResultEnumerationArray);
		Assert.assertArrayEquals("Predicted 'DATE' results ("+ lmHoldingsStr +") are incorrect.",
								 expectedResultDateArray, actualResultDateArray);
		Assert.assertArrayEquals("Predicted 'ENUM' results ("+ lmHoldingsStr +") are incorrect.",
								expectedResultEnumerationArray, actualResultEnumerationArray);		
		System.out.println(":::::::::::::::PASSED!");		
    }

	/**
	 * Row 26, twice weekly: dates alternate Thursday and Monday from 2011/12/08. The second level
	 * runs to 52 before the volume advances.
	 */
	@Test
	public void testPredictAdvanced_15() throws ParseException {
		String lmHoldingsStr = exampleMARC853[26][0];
		System.out.println("test advanced case #15: " + lmHoldingsStr);
		Date startDate = dateFormatter.parse( "2011/12/05");
		// Seeded at 46, so six numbers remain before 52.
		String[] enumeration = {"2","46"};
		// Trace: Thursday 2011/12/08, Monday 2011/12/12, and so on. 2011/12/26 and 2012/01/02,
		// both Mondays, are expected issues.
		Date[] expectedResultDateArray = new Date[]{	
			dateFormatter.parse("2011/12/08"), dateFormatter.parse("2011/12/12"), 
			dateFormatter.parse("2011/12/15"), dateFormatter.parse("2011/12/19"), 
			dateFormatter.parse("2011/12/22"), dateFormatter.parse("2011/12/26"),
			dateFormatter.parse("2011/12/29"), dateFormatter.parse("2012/01/02"),
			dateFormatter.parse("2012/01/05"), dateFormatter.parse("2012/01/09")
		};
		// {"2","52"} on 2011/12/26 is followed by {"3","1"} on 2011/12/29, so the volume changes
		// when the number passes 52, not at the year end.
		String[] expectedResultEnumerationArray = new String[]{			
			enumArrayToString(new String[]{"2","47"}),
			enumArrayToString(new String[]{"2","48"}), 			
			enumArrayToString(new String[]{"2","49"}),
			enumArrayToString(new String[]{"2","50"}),			
			enumArrayToString(new String[]{"2","51"}),
			enumArrayToString(new String[]{"2","52"}), 			
			enumArrayToString(new String[]{"3","1"}),
			enumArrayToString(new String[]{"3","2"}), 			
			enumArrayToString(new String[]{"3","3"}),
			enumArrayToString(new String[]{"3","4"})			
		};
		
		LMRecord lmRecord = lmHoldingsManager.createEmptyHoldingsRecord();
		lmHoldingsManager.parseMARCField(lmRecord, lmHoldingsStr);		
		List<IssuePattern> issuePatternList =  IssuePattern.parseIssuePatternFromLMRecord(lmRecord);
		IssuePattern issuePattern = issuePatternList.get(0);
		HoldingsIssue startIssue = HoldingsIssue.createHoldingsIssue(issuePattern); 
		startIssue.setPublishedDate(startDate);
		startIssue.setEnumeration(enumeration);		
		// Only the first pattern is used, though row 26 carries several $y subfields; all of them
		// belong to that one field.
		List<HoldingsIssue> resultList = Pattern.predict(startIssue, 10);

		// Load into array		
		Date[] actualResultDateArray = new Date[resultList.size()];
		String[] actualResultEnumerationArray = new String[resultList.size()];
		
		int issueID=0;
		for(HoldingsIssue issue: resultList)
		{
			actualResultDateArray[issueID]= issue.getPublishedDate();
			actualResultEnumerationArray[issueID]= enumArrayToString(issue.getEnumerationAsArray());
			issueID++;
		}
		
		
        printArrayOfDates(actualResultDateArray);
        printArrayOfString(actualResultEnumerationArray);
		Assert.assertArrayEquals("Predicted 'DATE' results ("+ lmHoldingsStr +") are incorrect.",
								 expectedResultDateArray, actualResultDateArray);
		Assert.assertArrayEquals("Predicted 'ENUM' results ("+ lmHoldingsStr +") are incorrect.",
								expectedResultEnumerationArray, actualResultEnumerationArray);		
		System.out.println(":::::::::::::::PASSED!");		
	}

	/**
	 * Row 28, daily with continuous numbering and $u92. From {"4","66"} each day adds one,
	 * reaching 76 on 2011/12/15.
	 */
	@Test
    public void testPredictAdvanced_17() throws ParseException {
        String lmHoldingsStr = exampleMARC853[28][0];
		System.out.println("test advanced case #17: " + lmHoldingsStr);
		Date startDate = dateFormatter.parse( "2011/12/05");
		// Number 66 is well below 92, so no volume change can occur in ten days.
		String[] enumeration = {"4","66"};
		// The combined date pairs in row 28 fall in July and late December, outside 2011/12/06 to
		// 2011/12/15, so every day here is a separate issue.
		Date[] expectedResultDateArray = new Date[]{
			dateFormatter.parse("2011/12/06"),
			dateFormatter.parse("2011/12/07"),
			dateFormatter.parse("2011/12/08"),
			dateFormatter.parse("2011/12/09"),
			dateFormatter.parse("2011/12/10"),
			dateFormatter.parse("2011/12/11"),
			dateFormatter.parse("2011/12/12"),
			dateFormatter.parse("2011/12/13"),
			dateFormatter.parse("2011/12/14"),
			dateFormatter.parse("2011/12/15"),
		};
		// Ten single numbers in order, with no combined values such as "2172/2173".
		String[] expectedResultEnumerationArray = new String[]{			
			enumArrayToString(new String[]{"4","67"}),
			enumArrayToString(new String[]{"4","68"}), 			
			enumArrayToString(new String[]{"4","69"}),
			enumArrayToString(new String[]{"4","70"}),			
			enumArrayToString(new String[]{"4","71"}),
			enumArrayToString(new String[]{"4","72"}), 			
			enumArrayToString(new String[]{"4","73"}),
			enumArrayToString(new String[]{"4","74"}), 			
			enumArrayToString(new String[]{"4","75"}),
			enumArrayToString(new String[]{"4","76"})
		};
		
		LMRecord lmRecord = lmHoldingsManager.createEmptyHoldingsRecord();
		lmHoldingsManager.parseMARCField(lmRecord, lmHoldingsStr);		
		List<IssuePattern> issuePatternList =  IssuePattern.parseIssuePatternFromLMRecord(lmRecord);
		IssuePattern issuePattern = issuePatternList.get(0);
		HoldingsIssue startIssue = HoldingsIssue.createHoldingsIssue(issuePattern); 
		startIssue.setPublishedDate(startDate);
		startIssue.setEnumeration(enumeration);		
		// Row 28's $n note text is parsed along with the field; it has no effect on what is
		// compared.
		List<HoldingsIssue> resultList = Pattern.predict(startIssue, 10);

		// Load into array		
		Date[] actualResultDateArray = new Date[resultList.size()];
		String[] actualResultEnumerationArray = new String[resultList.size()];
		
		int issueID=0;
		for(HoldingsIssue issue: resultList)
		{
			actualResultDateArray[issueID]= issue.getPublishedDate();
			actualResultEnumerationArray[issueID]= enumArrayToString(issue.getEnumerationAsArray());
			issueID++;
		}

		
		// Confirm both predictions
        printArrayOfDates(actualResultDateArray);
        printArrayOfString(actualResultEnumerationArray);
		Assert.assertArrayEquals("Predicted 'DATE' results ("+ lmHoldingsStr +") are incorrect.",
				 expectedResultDateArray, actualResultDateArray);
		Assert.assertArrayEquals("Predicted 'ENUM' results ("+ lmHoldingsStr +") are incorrect.",
		expectedResultEnumerationArray, actualResultEnumerationArray);
		System.out.println(":::::::::::::::PASSED!");		
    }

	/**
	 * Like row 14 but with omitted Mondays set by $yow05mo. 2011/12/26, 2012/01/30 and 2012/02/27
	 * are absent, so ten issues reach 2012/03/05.
	 */
	@Test
	public void testPredictAdvanced_18() throws ParseException {
	    String lmHoldingsStr = "853\t20$81$av.$bno.$u48$vr$ww$x0101$yow05mo$zaaan##";
		System.out.println("test advanced case #8: " + lmHoldingsStr);
		Date startDate = dateFormatter.parse( "2011/12/05");
		// Same seed as testPredictAdvanced_8, which makes the removed dates the only difference in
		// the run.
		String[] enumeration = {"2","2"};
		// Trace: 2011/12/12 and 2011/12/19, then a two-week gap to 2012/01/02. 2012/01/23 is
		// followed by 2012/02/06, and 2012/02/20 by 2012/03/05.
		Date[] expectedResultDateArray = new Date[]{	
		dateFormatter.parse("2011/12/12"), dateFormatter.parse("2011/12/19"), 
		dateFormatter.parse("2012/01/02"), dateFormatter.parse("2012/01/09"), 
		dateFormatter.parse("2012/01/16"),dateFormatter.parse("2012/01/23"),
		dateFormatter.parse("2012/02/06"), dateFormatter.parse("2012/02/13"),
		dateFormatter.parse("2012/02/20"), dateFormatter.parse("2012/03/05")
		};
		// Because 2011/12/26 is gone, {"2","4"} is the last number of volume 2, and 2012/01/02
		// still starts {"3","1"}. Numbering then runs to {"3","8"}.
		String[] expectedResultEnumerationArray = new String[]{			
			enumArrayToString(new String[]{"2","3"}),
			enumArrayToString(new String[]{"2","4"}), 			
			enumArrayToString(new String[]{"3","1"}),
			enumArrayToString(new String[]{"3","2"}),			
			enumArrayToString(new String[]{"3","3"}),
			enumArrayToString(new String[]{"3","4"}), 			
			enumArrayToString(new String[]{"3","5"}),
			enumArrayToString(new String[]{"3","6"}), 			
			enumArrayToString(new String[]{"3","7"}),
			enumArrayToString(new String[]{"3","8"})
		
		};
		
		LMRecord lmRecord = lmHoldingsManager.createEmptyHoldingsRecord();
		lmHoldingsManager.parseMARCField(lmRecord, lmHoldingsStr);		
		List<IssuePattern> issuePatternList =  IssuePattern.parseIssuePatternFromLMRecord(lmRecord);
		IssuePattern issuePattern = issuePatternList.get(0);
		HoldingsIssue startIssue = HoldingsIssue.createHoldingsIssue(issuePattern); 
		startIssue.setPublishedDate(startDate);
		startIssue.setEnumeration(enumeration);
		// The calendar change to January 1 still applies even though one of the omitted dates
		// falls in the last week of December.
		List<HoldingsIssue> resultList = Pattern.predict(startIssue, 10);

		// Load into array		
		Date[] actualResultDateArray = new Date[resultList.size()];
		String[] actualResultEnumerationArray = new String[resultList.size()];
		
		int issueID=0;
		for(HoldingsIssue issue: resultList)
		{
		actualResultDateArray[issueID]= issue.getPublishedDate();
		actualResultEnumerationArray[issueID]= enumArrayToString(issue.getEnumerationAsArray());
		issueID++;
		}

		
		// Confirm both predictions
        printArrayOfDates(actualResultDateArray);
        printArrayOfString(actualResultEnumerationArray);
		Assert.assertArrayEquals("Predicted 'DATE' results ("+ lmHoldingsStr +") are incorrect.",
			 				 expectedResultDateArray, actualResultDateArray);
		Assert.assertArrayEquals("Predicted 'ENUM' results ("+ lmHoldingsStr +") are incorrect.",
			expectedResultEnumerationArray, actualResultEnumerationArray);
		System.out.println(":::::::::::::::PASSED!");		
	}

}
