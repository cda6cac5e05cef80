/*
 * Exercises LMHoldingsManager: getting the instance, creating an empty holdings record, adding
 * MARC field strings to it one at a time or building a record from an array of them, and rendering
 * records as text. Each field string is a tag, a tab, two indicator characters and then $-prefixed
 * subfields. Two of the tests only print output and assert nothing, so they pass unless an
 * exception is thrown.
 */
package com.lm.serials.holdings.test;

import com.lm.common.record.LMRecord;
import com.lm.serials.holdings.ILMHoldingsManager;
import com.lm.serials.holdings.LMHoldingsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Before;
import org.junit.Test;

public class TestLMHoldingsManager {

    private ILMHoldingsManager lmHoldingsManager;

    @Before
    public void setUp() throws Exception {lmHoldingsManager = LMHoldingsManager.createInstance();}

    @Test
    public void testCreateInstance() {
        LMHoldingsManager obj1 = LMHoldingsManager.createInstance();
        assertNotNull("creating singleton LMHoldingsManager object", obj1);
        // Two separate createInstance results must compare equal; distinct unequal instances fail
        // here.
        assertEquals("testing same object for singleton", obj1, lmHoldingsManager);
    }

    @Test
    public void testCreateEmptyHoldingsRecord() {
        LMRecord obj1 = lmHoldingsManager.createEmptyHoldingsRecord();
        System.out.println(obj1);
        System.out.println("-------------------------------------");
        // No assertion is made: the test passes as long as creating the record and reading its id
        // do not throw.
        System.out.println(obj1.getRecordId());
    }

    @Test
    public void testParseMARCField() {
        final LMRecord record = lmHoldingsManager.createEmptyHoldingsRecord();
        // A new record must start with zero data fields, so the count checked after parsing equals
        // exactly the number of fields added.
        assertEquals("Test empty MARC record before parsing.", 0, record.getMarcField().getRecord().getDataFields().size());

        String[] MARCFields = {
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
                "878	##$82.1$aADF1383-1-3$pA14809813780"};
        for (String field : MARCFields) {
            // The return value, if any, is ignored; the test reads the result only from the record
            // passed in.
            lmHoldingsManager.parseMARCField(record, field);
        }

        System.out.println(record.getMarcField().getRecord().getDataFields().size());
        // Each of the eleven strings must become one data field, so repeated tags such as the two
        // 855 lines and two 863 lines must be kept as separate fields, not merged.
        assertEquals("Test same number of MARC fields are inserted.", MARCFields.length, record.getMarcField().getRecord().getDataFields().size());
    }

    @Test
    public void createHoldingsRecordFromMARCFieldArray() {
        String[] MARCFields = {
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
                "878	##$82.1$aADF1383-1-3$pA14809813780"};
        // The array variant must produce the same eleven fields as parsing them one by one; here
        // the first argument is 0.
        final LMRecord record =  lmHoldingsManager.createHoldingsRecordFromMARCFieldArray(0, MARCFields);
        assertNotNull("test not null", record);
        System.out.println(record.getMarcField().getRecord().getDataFields().size());
        assertEquals("Test same number of MARC fields are inserted.", MARCFields.length, record.getMarcField().getRecord().getDataFields().size());
    }


    @Test
    public void testDisplayRecord() {
        // Each inner array holds the fields for one record. Every record gets a single 853 line
        // with different indicators and subfield sets.
        String listOfMARCs[][] = new String[][]
                                             {
                                                 {"853	01$82$anew ser.:v."},
                                                 {"853	03$81$a(unit)"},
                                                 {"853	03$81$av.$bno."},
                                                 {"853	20$81$av.$bno.$u12$vr$i(year)$j(month)$wm$x11"},
                                                 {"853	23$81$av.$bno.$u4$vr$i(year)$j(season)$wq$x21"},
                                                 {"853	02$av.$bno.$u52$vr$wc$x07$ypw00mo,00th$yod0101,0704,1225$yow0901mo,1104th"},
                                                 {"853	02$81$av.$bno.$u6$vr$ws$x01,02,03,04,05,06,07,08,09,10,11,12$ypw02we,04we$yce21/3,4/6"},
                                                 {"853	02$81.0$av.$bno.l$u92$vc$i(year)$j(month)$wd$x01,04,07,10$ycd0704/0705,1224/1225$yce2185/186,358/359$nBased on v. 11, no. 2172/2173, December 24/December 25, 2001."}
                                             };

      final LMHoldingsManager lmHoldingsManager = LMHoldingsManager.createInstance();

      final LMRecord[] listOfMARCRecords = new LMRecord[listOfMARCs.length];

      for (int i = 0 ; i < listOfMARCs.length ; i++) {
        listOfMARCRecords[i] = lmHoldingsManager.createHoldingsRecordFromMARCFieldArray(i, listOfMARCs[i]);
      }
      for (LMRecord record : listOfMARCRecords)
      {
        // Output goes only to the console; the test fails only if building or displaying a record
        // throws.
        System.out.println(lmHoldingsManager.displayRecord(record));
      }
    }
}
