/*
 * Exercises HoldingsDisplay, which renders serial holdings issues as text. Each test parses a MARC
 * 853 pattern string through the holdings manager into a record, takes the first IssuePattern
 * parsed from it, builds HoldingsIssue objects carrying enumeration values and a published date,
 * and compares the rendered string with an expected one. setUp fills a shared array of two
 * complete volumes that testDisplay uses, while the other tests build their own patterns and
 * issues and share only the manager. The integer passed to display picks the form, as the
 * assertion messages name it: 0 summary-compressed, 1 detailed-itemized, 2 summary-itemized, 3
 * detailed-compressed.
 */
package com.lm.serials.holdings.display.test;

import com.lm.common.record.LMRecord;
import com.lm.serials.holdings.ILMHoldingsManager;
import com.lm.serials.holdings.LMHoldingsManager;
import com.lm.serials.holdings.common.HoldingsIssue;
import com.lm.serials.holdings.common.IssuePattern;
import com.lm.serials.holdings.display.HoldingsDisplay;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import org.junit.Before;
import org.junit.Test;

public class TestHoldingsDisplay {
    /**
     * Eight issues, v.1 and v.2 with four numbers each, dated quarterly from January 1999; setUp
     * rebuilds them before every test, so a test may change them freely.
     */
    private HoldingsIssue[] issueArrays;
    /**
     * Created in setUp and reused by every test to turn an 853 string into a record from which
     * IssuePattern is parsed.
     */
    private ILMHoldingsManager lmHoldingsManager;

	@Before
	public void setUp() throws Exception {
        // In MARC 853, $u4 and $vr give four numbers per volume with numbering restarting each
        // volume, and $i and $j label the chronology as year and month.
        String marc853String = "853\t$81$av.$bno.$vr$u4$i(year)$j(month)";
        // Shorthand 863 values read by position below, not by subfield code, so each entry must
        // keep the order a, b, i, j.
        String[] marc863StringArray = {"$a1$b1$i1999$j01", "$a1$b2$i1999$j04","$a1$b3$i1999$j07","$a1$b4$i1999$j10",
                                       "$a2$b1$i2000$j01", "$a2$b2$i2000$j04","$a2$b3$i2000$j07","$a2$b4$i2000$j10"};
        lmHoldingsManager = LMHoldingsManager.createInstance();
        LMRecord  MARCRecords = lmHoldingsManager.createHoldingsRecordFromMARCFieldArray(0,new String[]{marc853String});
        IssuePattern  issuePattern = IssuePattern.parseIssuePatternFromLMRecord(MARCRecords).get(0);
        Calendar calendar = Calendar.getInstance();
        issueArrays = new HoldingsIssue[marc863StringArray.length];
        for(int i=0; i<marc863StringArray.length; i++){
            issueArrays[i] = HoldingsIssue.createHoldingsIssue(issuePattern);
            // Splitting "$a1$b2$i1999$j04" on a literal dollar sign gives "", "a1", "b2", "i1999",
            // "j04"; the empty first element is why indexing starts at 1, and substring(1) drops
            // the subfield letter.
            String[] parsedData = marc863StringArray[i].split("\\$");
            String[] enumData = new String[2];
            enumData[0] = parsedData[1].substring(1);
            enumData[1] = parsedData[2].substring(1);
            // Calendar months are zero-based, so "04" becomes 3, which is April; the day is fixed
            // at 1 and the time of day keeps whatever getInstance returned.
            calendar.set(Integer.parseInt(parsedData[3].substring(1)), Integer.parseInt(parsedData[4].substring(1))-1, 1);
            issueArrays[i].setEnumeration(enumData);
            // getTime returns a new Date on each call, so reusing one Calendar across iterations
            // leaves earlier issues unaffected.
            issueArrays[i].setPublishedDate(calendar.getTime());
        }
	}

    /* test display operation
     */
    @Test
    public void testDisplay(){
        // Detailed-itemized lists every issue with both enumeration levels and year:month, joined
        // by commas.
        String detailedDisplay = HoldingsDisplay.display(issueArrays, 1);
        assertEquals("Test detailed display", "v.1:no.1(1999:Jan.),v.1:no.2(1999:Apr.),v.1:no.3(1999:July),v.1:no.4(1999:Oct.),v.2:no.1(2000:Jan.),v.2:no.2(2000:Apr.),v.2:no.3(2000:July),v.2:no.4(2000:Oct.)", detailedDisplay);
        // Summary-compressed keeps only the first level and the year, joining first and last with
        // a hyphen because no issue is missing.
        String summaryDisplay = HoldingsDisplay.display(issueArrays, 0);
        assertEquals("Test summary display", "v.1-v.2(1999-2000)", summaryDisplay);
        // With only the first issue, start and end coincide, so the summary shows no hyphen.
        HoldingsIssue[] singleIssueArray = Arrays.copyOf(issueArrays, 1);
        String summaryDisplaySingle = HoldingsDisplay.display(singleIssueArray, 0);
        assertEquals("Test summary display", "v.1(1999)", summaryDisplaySingle);
    }

    /* test detailed itemized display  operation
     */
    @Test
    public void testGetItemizedDisplay(){
        // Same as the setUp pattern but without $u and $v, which these single-issue checks do not
        // need.
        String marc853String = "853\t$81$av.$bno.$i(year)$j(month)";
        LMRecord  MARCRecords = lmHoldingsManager.createHoldingsRecordFromMARCFieldArray(0,new String[]{marc853String});
        IssuePattern  issuePattern = IssuePattern.parseIssuePatternFromLMRecord(MARCRecords).get(0);
        String[] enumData = {"1", "1"};
        Calendar calendar = Calendar.getInstance();
        calendar.set(1999, 0, 1);
        // This overload takes the date and enumeration directly; the trailing argument is passed
        // as null.
        HoldingsIssue issue = HoldingsIssue.createHoldingsIssue(issuePattern, calendar.getTime(), enumData, null);
        assertEquals("test $a1$b1$i1999$j01", "v.1:no.1(1999:Jan.)", HoldingsDisplay.getDetailedDisplay(issue));
        // Month index 2 is March; only the chronology changes, so the expected text differs from
        // the previous assertion only in the month.
        calendar.set(1999, 2, 1);
        HoldingsIssue issue2 = HoldingsIssue.createHoldingsIssue(issuePattern, calendar.getTime(), enumData, null);
        assertEquals("test $a1$b1$i1999$j01", "v.1:no.1(1999:Mar.)", HoldingsDisplay.getDetailedDisplay(issue2));
    }


    /* test summary display operation
     */
    @Test
    public void testGetSummaryDisplay(){
        String marc853String = "853\t$81$av.$bno.$i(year)$j(month)";
        LMRecord  MARCRecords = lmHoldingsManager.createHoldingsRecordFromMARCFieldArray(0,new String[]{marc853String});
        IssuePattern  issuePattern = IssuePattern.parseIssuePatternFromLMRecord(MARCRecords).get(0);
        String[] enumData = {"1", "1"};
        Calendar calendar = Calendar.getInstance();
        calendar.set(1999, 0, 1);
        HoldingsIssue issue = HoldingsIssue.createHoldingsIssue(issuePattern, calendar.getTime(), enumData, null);
        // The summary form drops the second level and the month, so January and March issues of
        // the same volume give the same text.
        assertEquals("test $a1$b1$i1999$j01", "v.1(1999)", HoldingsDisplay.getSummaryDisplay(issue));
        calendar.set(1999, 2, 1);
        HoldingsIssue issue2 = HoldingsIssue.createHoldingsIssue(issuePattern, calendar.getTime(), enumData, null);
        assertEquals("test $a1$b1$i1999$j03", "v.1(1999)", HoldingsDisplay.getSummaryDisplay(issue2));
    }

    /* test summary range display  operation
    */
    @Test
    public void testGetSummaryRangeDisplay(){
        String marc853String = "853\t$81$av.$bno.$i(year)$j(month)";
        LMRecord  MARCRecords = lmHoldingsManager.createHoldingsRecordFromMARCFieldArray(0,new String[]{marc853String});
        IssuePattern  issuePattern = IssuePattern.parseIssuePatternFromLMRecord(MARCRecords).get(0);
        String[] enumData = {"1", "1"};
        Calendar calendar = Calendar.getInstance();
        calendar.set(1999, 0, 1);
        // Start is v.1:no.1 in January 1999 and end is v.3:no.2 in March 2000.
        HoldingsIssue issue_start = HoldingsIssue.createHoldingsIssue(issuePattern, calendar.getTime(), enumData, null);
        String[] enumData2 = {"3", "2"};
        calendar.set(2000, 2, 1);
        HoldingsIssue issue_end = HoldingsIssue.createHoldingsIssue(issuePattern, calendar.getTime(), enumData2, null);
        // The volumes differ, so the expected range shows only first-level values, and the years
        // differ, so it shows years only.
        assertEquals("test summary range", "v.1-v.3(1999-2000)", HoldingsDisplay.getSummaryRangeDisplay(issue_start, issue_end));
        // Same volume as the start, so the expected range now carries both levels to tell the two
        // ends apart.
        issue_end.setEnumeration(new String[]{"1","3"});
        assertEquals("test summary range", "v.1:no.1-v.1:no.3(1999-2000)", HoldingsDisplay.getSummaryRangeDisplay(issue_start, issue_end));
        // The calendar still holds 2000-03-01; setting the year gives 1999-03-01, and with both
        // ends in one year the expected chronology adds months.
        calendar.set(Calendar.YEAR, 1999);
        issue_end.setPublishedDate(calendar.getTime());

        assertEquals("test summary range", "v.1:no.1-v.1:no.3(1999:Jan.-1999:Mar.)", HoldingsDisplay.getSummaryRangeDisplay(issue_start, issue_end));
    }

    /* test summary display operation using as-is
     */
    @Test
    public void testGetSummaryRangeDisplayAsIs(){
        String marc853String = "853\t$81$av.$bno.$zaaThai$i(year)$j(month)";
        LMRecord  MARCRecords = lmHoldingsManager.createHoldingsRecordFromMARCFieldArray(0,new String[]{marc853String});
        IssuePattern  issuePattern = IssuePattern.parseIssuePatternFromLMRecord(MARCRecords).get(0);
        // Enumeration and chronology values are already ranges, passed as is rather than built
        // from issues.
        String[] enumData = {"1-3", "1-10"};
        String[] chronoData = {"1997-1999", "1-12"};
        // Month values "1-12" are expected as "Jan.-Dec.", so each side of the hyphen is rendered
        // separately; the second level is expected in different digits from the input, following
        // the $z subfield in the pattern.
        String display = HoldingsDisplay.getDetailedDisplay(issuePattern,enumData,null,chronoData,null);
        assertEquals("TestDisplay AsIs ", "v.1-3:no.๑-๑๐(1997-1999:Jan.-Dec.)", display);
        // The summary keeps the first level and the year range and drops the second level and
        // months.
        display = HoldingsDisplay.getSummaryDisplay(issuePattern,enumData, chronoData);
        assertEquals("TestDisplay AsIs ", "v.1-3(1997-1999)", display);
    }

    /* test using with season.
     */
    @Test
    public void testSeason(){
        // Chronology $j is labelled (season), so month values are expected to render as season
        // names rather than month abbreviations.
        String marc853String = "853\t23$81$aเล่มที่ $zaaThai$bฉบับที่ $u4$vr$zbbThai$i(year)$j(season)$wq$x21";
        LMRecord  MARCRecords = lmHoldingsManager.createHoldingsRecordFromMARCFieldArray(0,new String[]{marc853String});
        IssuePattern  issuePattern = IssuePattern.parseIssuePatternFromLMRecord(MARCRecords).get(0);
        Calendar calendar = Calendar.getInstance();
        calendar.set(1999, 0, 1);
        HoldingsIssue issue = HoldingsIssue.createHoldingsIssue(issuePattern, calendar.getTime(), new String[]{"1","2"}, null);
        // One issue is reused and only its date is changed, so each iteration checks a single
        // month.
        for (int i=0; i<12; i++){
            calendar.set(Calendar.MONTH, i);
            issue.setPublishedDate(calendar.getTime());
            // Calendar.MARCH is 2, JUNE 5, SEPTEMBER 8 and DECEMBER 11, so months 0-2 expect
            // Winter, 3-5 Spring, 6-8 Summer and 9-11 Autumn, and every i from 0 to 11 reaches one
            // branch.
            if(i<=Calendar.MARCH){
                assertEquals("test season chrono:month #" + i  + " = Winter", "เล่มที่ ๑:ฉบับที่ ข(1999:Winter)", issue.toString());
            }else if (i<=Calendar.JUNE){
                assertEquals("test season chrono:month #" + i  + " = Spring", "เล่มที่ ๑:ฉบับที่ ข(1999:Spring)", issue.toString());
            }else if (i<=Calendar.SEPTEMBER){
                assertEquals("test season chrono:month #" + i  + " = Summer", "เล่มที่ ๑:ฉบับที่ ข(1999:Summer)", issue.toString());
            }else if (i<=Calendar.DECEMBER){
                assertEquals("test season chrono:month #" + i  + " = Autumn", "เล่มที่ ๑:ฉบับที่ ข(1999:Autumn)", issue.toString());
            }
        }
    }

    @Test
    public void testDisplayOrdinal() {
        // Here the first enumeration level is labelled (year) and the second caption begins with a
        // plus sign; the expected text shows the value followed by an ordinal suffix.
        String marc853String = "853\t$81$a(year)$b+qtr.";
        LMRecord  MARCRecords = lmHoldingsManager.createHoldingsRecordFromMARCFieldArray(0,new String[]{marc853String});
        IssuePattern  issuePattern = IssuePattern.parseIssuePatternFromLMRecord(MARCRecords).get(0);
        String[] enumData = {"1982", "1"};
        // No published date is given, and the pattern has no chronology, so output comes from
        // enumeration alone.
        HoldingsIssue  issue = HoldingsIssue.createHoldingsIssue(issuePattern, null, enumData, null);
        String result = HoldingsDisplay.display(new HoldingsIssue[]{issue}, 1);
        assertEquals("Test display ordinal numeral","1982:1st qtr.", result);
    }


    /* test array generated from splitting a combined field value
     */
    @Test
    public void testSplit(){
        String input = "1";
        // A value without a hyphen stays a single element, while a range splits into start, the
        // hyphen itself and end, as the second case expects.
        String[] output = HoldingsDisplay.splitCombinedValue(input);
        String[] expectedOutput = {"1"};
        assertArrayEquals("test split single value", expectedOutput, output);
        input = "1-12";
        output = HoldingsDisplay.splitCombinedValue(input);
        expectedOutput = new String[]{"1","-","12"};
        assertArrayEquals("test split combined value", expectedOutput, output);
    }

    @Test
    public void testClusterHoldingsIssueArray(){
        String marc853String = "853\t$81$av.$bno.$vr$u4$i(year)$j(month)";
        // v.1 lacks no.4, v.2 lacks no.2 and v.3 lacks no.2, which creates the gaps the clusters
        // are split on.
        String[] marc863StringArray = {"$a1$b1$i1999$j01", "$a1$b2$i1999$j04","$a1$b3$i1999$j07",
                "$a2$b1$i2000$j01", "$a2$b3$i2000$j07","$a2$b4$i2000$j10",
                "$a3$b1$i2001$j01", "$a3$b3$i2001$j07","$a3$b4$i2001$j10"};
        // Traced: v.1:no.1-3 (3), then v.2:no.1 alone (1), then v.2:no.3, v.2:no.4, v.3:no.1 (3),
        // because with four numbers per volume v.2:no.4 runs straight into v.3:no.1, then
        // v.3:no.3-4 (2).
        int[] expectedGroupSize = {3, 1, 3, 2};
        LMRecord  MARCRecords = lmHoldingsManager.createHoldingsRecordFromMARCFieldArray(0,new String[]{marc853String});
        IssuePattern  issuePattern = IssuePattern.parseIssuePatternFromLMRecord(MARCRecords).get(0);
        Calendar calendar = Calendar.getInstance();
        HoldingsIssue[] issueArray = new HoldingsIssue[marc863StringArray.length];
        for(int i=0; i<marc863StringArray.length; i++){
            issueArray[i] = HoldingsIssue.createHoldingsIssue(issuePattern);
            String[] parsedData = marc863StringArray[i].split("\\$");
            String[] enumData = new String[2];
            enumData[0] = parsedData[1].substring(1);
            enumData[1] = parsedData[2].substring(1);
            calendar.set(Integer.parseInt(parsedData[3].substring(1)), Integer.parseInt(parsedData[4].substring(1))-1, 1);
            issueArray[i].setEnumeration(enumData);
            issueArray[i].setPublishedDate(calendar.getTime());
        }
        java.util.List<java.util.List<HoldingsIssue>>  issueClusters =   HoldingsDisplay.clusterHoldingsIssueArray(issueArray);
        assertEquals("Test clustering count of HoldingsIssue", expectedGroupSize.length, issueClusters.size());
        for(int i =0; i<issueClusters.size(); i++){
            java.util.List<HoldingsIssue> issueCluster = issueClusters.get(i);
            assertEquals("Test clustering #" + i + " of HoldingsIssue" , expectedGroupSize[i], issueCluster.size());
        }
    }

    @Test
    public void testDisplayWhenContainMissing(){
        // The pattern has no $i or $j, so the dates set below do not appear in any expected
        // output.
        String marc853String = "853\t$81$av.$bno.$vr$u4"; // no chrono
        String[] marc863StringArray = {"$a1$b1$i1999$j01", "$a1$b2$i1999$j04","$a1$b3$i1999$j07",
                "$a2$b1$i2000$j01", "$a2$b3$i2000$j07","$a2$b4$i2000$j10",
                "$a3$b1$i2001$j01", "$a3$b3$i2001$j07","$a3$b4$i2001$j10"};
        LMRecord  MARCRecords = lmHoldingsManager.createHoldingsRecordFromMARCFieldArray(0,new String[]{marc853String});
        IssuePattern  issuePattern = IssuePattern.parseIssuePatternFromLMRecord(MARCRecords).get(0);
        Calendar calendar = Calendar.getInstance();
        HoldingsIssue[] issueArray = new HoldingsIssue[marc863StringArray.length];
        for(int i=0; i<marc863StringArray.length; i++){
            issueArray[i] = HoldingsIssue.createHoldingsIssue(issuePattern);
            String[] parsedData = marc863StringArray[i].split("\\$");
            String[] enumData = new String[2];
            enumData[0] = parsedData[1].substring(1);
            enumData[1] = parsedData[2].substring(1);
            calendar.set(Integer.parseInt(parsedData[3].substring(1)), Integer.parseInt(parsedData[4].substring(1))-1, 1);
            issueArray[i].setEnumeration(enumData);
            issueArray[i].setPublishedDate(calendar.getTime());
        }
        String display = HoldingsDisplay.display(issueArray, 1);
        assertEquals("Test DisplayMissing: Detailed-Itemized", "v.1:no.1,v.1:no.2,v.1:no.3,v.2:no.1,v.2:no.3,v.2:no.4,v.3:no.1,v.3:no.3,v.3:no.4", display);
        display = HoldingsDisplay.display(issueArray, 3);
        // Compressed ranges follow the same four clusters as testClusterHoldingsIssueArray, and
        // the lone v.2:no.1 is written without a hyphen.
        assertEquals("Test DisplayMissing: Detailed-Compressed", "v.1:no.1-v.1:no.3,v.2:no.1,v.2:no.3-v.3:no.1,v.3:no.3-v.3:no.4", display);
        display = HoldingsDisplay.display(issueArray, 2);
        // Summary-itemized keeps one entry per volume, so the missing numbers inside volumes do
        // not show.
        assertEquals("Test DisplayMissing: Summary-Itemized", "v.1,v.2,v.3", display);
        display = HoldingsDisplay.display(issueArray, 0);
        // Summary-compressed expects one range across all three volumes, because each volume has
        // at least one issue and the gaps are only within volumes.
        assertEquals("Test DisplayMissing: Summary-Compressed", "v.1-v.3", display);
    }

}
