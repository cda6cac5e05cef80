/*
 * Builds a marc4j DataField from HoldingsIssue objects, either for one issue or compressed into a
 * first-to-last range. Subfield 8 always comes first; enumeration, alternative enumeration and
 * chronology levels follow in that order, mapped to codes a–d, g–h and i–k. For each group, levels
 * are emitted from the first until one is missing or empty, and the array is trimmed to that
 * count. Ranges join each level's first and last values through getCompressFormat.
 */
package com.lm.serials.holdings.common;

import java.util.Arrays;

import org.marc4j.marc.DataField;
import org.marc4j.marc.MarcFactory;
import org.marc4j.marc.Subfield;

public class MARCHoldingsCompression
{
    private static final MarcFactory mf = MarcFactory.newInstance();

    private MARCHoldingsCompression(){}

    public static DataField createDataField(HoldingsIssue [] issueArray, String tag, char ind1, char ind2, String link_sf8, String seq_sf8)
    {
        DataField df = mf.newDataField(tag, ind1, ind2);
        // Subfield 8 joins link and sequence with a dot, for example "1" and "2" give "1.2". An
        // empty issue array yields a field holding only this subfield.
        df.addSubfield(mf.newSubfield('8', link_sf8+"."+seq_sf8));
        if(issueArray.length == 1)
        {//Add Single
            HoldingsIssue issue = issueArray[0];
            addSubfield(df, issue);
        }
        else if(issueArray.length > 1)
        {//Add Range
            // Only the first and last issues are used; any issues between them do not affect the
            // field.
            HoldingsIssue startIssue = issueArray[0];
            HoldingsIssue endIssue = issueArray[issueArray.length-1];
            addSubfieldFromRange(df, startIssue, endIssue);
        }
        return df;
    }

    /**
     * A code's position is the level index, so a level count above the code count (4, 2, 3) must
     * not reach a present value, or subfieldCodeList[i] goes out of bounds.
     */
    private static final char [] enumSubfieldCodes = { 'a', 'b', 'c', 'd'};
    private static final char [] altEnumSubfieldCodes = { 'g', 'h'};
    private static final char [] chronologySubfieldCodes = { 'i', 'j', 'k' };

    public static void addSubfield(DataField df, HoldingsIssue issue)
    {
        Subfield[] subfields = createSubfield(enumSubfieldCodes, issue.getEnumerationAsArray(), issue.getLevelsOfEnumeration());
        for (int i = 0; i < subfields.length; i++)
            df.addSubfield((subfields[i]));

        subfields = createSubfield(altEnumSubfieldCodes, issue.getAltEnumerationAsArray(), issue.getLevelsOfAltEnumeration());
        for (int i = 0; i < subfields.length; i++)
            df.addSubfield((subfields[i]));

        subfields = createSubfield(chronologySubfieldCodes, issue.getChronologyAsArray(), issue.getLevelsOfChronology());
        for (int i = 0; i < subfields.length; i++)
            df.addSubfield((subfields[i]));

    }
    
    private static void addSubfieldFromRange(DataField df, HoldingsIssue startIssue, HoldingsIssue endIssue)
    {
        Subfield[] subfields = createSubfieldFromRange(enumSubfieldCodes, startIssue.getEnumerationAsArray(), endIssue.getEnumerationAsArray(), startIssue.getLevelsOfEnumeration());
        for (int i = 0; i < subfields.length; i++)
            df.addSubfield((subfields[i]));

        subfields = createSubfieldFromRange(altEnumSubfieldCodes, startIssue.getAltEnumerationAsArray(), endIssue.getAltEnumerationAsArray(), startIssue.getLevelsOfAltEnumeration());
        for (int i = 0; i < subfields.length; i++)
            df.addSubfield((subfields[i]));

        subfields = createSubfieldFromRange(chronologySubfieldCodes, startIssue.getChronologyAsArray(), endIssue.getChronologyAsArray(), startIssue.getLevelsOfChronology());
        for (int i = 0; i < subfields.length; i++)
            df.addSubfield((subfields[i]));

    }

    private static Subfield[] createSubfield(char [] subfieldCodeList, String[] data, int level)
    {
        // Loop stops at the first level with no data and copyOf trims unused slots; level 3 with
        // data ["12", "3"] yields a=12, b=3 only.
        Subfield[] subfields = new Subfield[level];
        int i = 0;
        for(; i<level; i++)
        {
            if(i >= data.length || data[i] == null || data[i].length() <= 0)
                break;
            subfields[i] = mf.newSubfield(subfieldCodeList[i], data[i]);
        }
        return Arrays.copyOf(subfields, i);
    }

    //BUSINESS RULE COMPRESS LOGIC
    //Equal start and end result in that value
    //Rule one, if start contains dash, use start dash left
    //Rule two, if end contains dash, use end dash right
    //Rule three, join start and end with -
    private static Subfield[] createSubfieldFromRange(char [] subfieldCodeList, String[] beginData, String[] endData, int level)
    {
        Subfield [] subfields = new Subfield[level];
        int i = 0;
        for(; i<level; i++)
        {
            // Begin and end arrays of different lengths produce no subfields at all for this
            // group, since the check fails at i = 0.
            if(beginData.length != endData.length
               || i >= beginData.length
               || beginData[i] == null
               || endData[i] == null
               || beginData[i].length() <= 0
               || endData[i].length() <= 0)
                break;
            subfields[i] = mf.newSubfield(subfieldCodeList[i], getCompressFormat(beginData[i], endData[i]));
        }
        return Arrays.copyOf(subfields, i);
    }

    private static String getCompressFormat(String first, String last)
    {
        // Equal values, compared case-insensitively, give a single value, such as "3" and "3"
        // giving "3".
        if(first.equalsIgnoreCase(last))
            return first;

        String range_sym = "\\-";
        String [] first_arr = first.split(range_sym);
        // "1-2" to "5-6" compresses to "1-6". A value starting with a dash, like "-5", splits into
        // ["", "5"], so the empty left part makes it stay whole.
        if(first_arr.length > 1 && first_arr[0].length() > 0)
            first = first_arr[0];

        String [] last_arr = last.split(range_sym);
        if(last_arr.length > 1 && last_arr[last_arr.length-1].length() > 0)
            last = last_arr[last_arr.length-1];

        // Plain values are joined with a dash, so "1" and "4" give "1-4".
        return first + '-' + last;
    }
}
