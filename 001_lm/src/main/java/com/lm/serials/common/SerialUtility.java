package com.lm.serials.common;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.record.LMRecord;
import com.lm.common.recordmanager.MarcTagDb;
import com.lm.common.recordmetadata.RecFieldCodeRecord;
import com.lm.common.recordmetadata.SearchRecField;
import com.lm.serials.holdings.common.HoldingsIssue;
import com.lm.serials.holdings.common.IssuePattern;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.marc4j.marc.DataField;

/**
 * This class provite the method to supports the operation of Serial Module.
 *
 */
public class SerialUtility
{
    /**
     * The three arrays are parallel: unitTypeList[i] selects tag85x[i] and tag86x[i]. Entries must
     * stay in the same order, and the arrays must have the same length.
     */
    private static final String[] tag85x         = { "853", "854", "855" };
    private static final String[] tag86x         = { "863", "864", "865" };
    private static final char[]   unitTypeList   = { 'b', 's', 'i' };

    private static boolean        isLoad         = false;
    /**
     * Shared lookup state that initial rebuilds on every status lookup. Position i in status_all,
     * description_EN and description_TH describes the same code.
     */
    private static ArrayList      description_TH = new ArrayList();
    private static ArrayList      description_EN = new ArrayList();
    private static String         status_all     = "";

    private SerialUtility()
    {
    }

    /**
     * Get tag 853, 854, 855 to represent the unit type.
     * @param unitType unit type character. ( Basic / Supplement / Index )
     * @return String 853, 854 or 855 that represnting unit type, or an empty string if unitType is unknown.
     */
    public static String getTag85xByUnitType(char unitType)
    {
        for (int i = 0; i < tag85x.length; i++)
        {
            if (unitTypeList[i] == unitType)
                return tag85x[i];
        }
        return "";
    }

    /**
     * Get tag 863, 864, 865 to represent the unit type.
     * @param unitType unit type character. ( Basic / Supplement / Index )
     * @return String 863, 864 or 865 that represnting unit type, or an empty string if unitType is unknown.
     */
    public static String getTag86xByUnitType(char unitType)
    {
        for (int i = 0; i < tag86x.length; i++)
        {
            if (unitTypeList[i] == unitType)
                return tag86x[i];
        }
        return "";
    }

    /**
     * Create new link number in MarcTagDb.
     * @param holdRecord holding record that contains this holding information.
     * @param matchedPattern MarcTagDb for easy editing.
     * @return
     */
    public static MarcTagDb createNewLink(LMRecord holdRecord, MarcTagDb matchedPattern)
    {
        // The next link after the largest one within 1001..2000 (findMaxLink_Sf8 gives -1 when
        // there is none, and 1001 is used); null when 2000 is taken.
        int newLink = findMaxLink_Sf8(holdRecord, matchedPattern.getTag(), 1001, 2000) + 1;
        if (newLink > 2000)
            return null;
        if(newLink == 0)
            newLink = 1001;
        // Replaces the leading six characters of the pattern data, taken as "|8" plus a four-digit
        // link, and keeps the rest. Example: "|81001|av.|bno." with newLink 1003 becomes
        // "|81003|av.|bno.". Every value in 1001..2000 has four digits, so no padding is needed.
        String dataWithNewLink = "|8" + newLink + matchedPattern.getDataWithSubfield().substring(6);

        // A new MarcTagDb is returned, and matchedPattern is left unchanged.
        MarcTagDb retiredPattern = new MarcTagDb(matchedPattern.getTag(), matchedPattern.getInd1(), matchedPattern.getInd2(), dataWithNewLink);
        return retiredPattern;
    }

    /**
     * Returns the largest subfield 8 link of this tag within startZone..endZone, or -1 if there is
     * none. Only values of exactly four digits count, so a link.sequence value such as "1001.3" is
     * skipped. Every field of this tag is expected to carry subfield 8.
     */
    private static int findMaxLink_Sf8(LMRecord holdRecord, String tag, int startZone, int endZone)
    {
        int max_link = -1;
        List listOf85x = holdRecord.getMarcField().getRecord().getVariableFields(tag);
        for (int i = 0; i < listOf85x.size(); i++)
        {
            String sf8_data = ((DataField) listOf85x.get(i)).getSubfield('8').getData();
            if (sf8_data.length() > 0 && sf8_data.matches("\\d{4}"))
            {
                int link = Integer.parseInt(sf8_data);
                if (link >= startZone && link <= endZone)
                    max_link = Math.max(max_link, link);
            }
        }
        return max_link;
    }

    /**
     * Get Maximum Sequence Number of a a link.
     * @param holdRecord Record of the holding that having the tag 853/854/855 and the link number(link_sf8).
     * @param tag tag literal (853/854/855).
     * @param link_sf8 a link number in range 1001 to 2000 that connected between 853-863.
     * @return int Max Number of sequence. -1 if a database error occurred.
     */
    public static int getMaxSeq_Sf8(LMRecord holdRecord, String tag, int link_sf8)
    {
        DbParam db = DbConfig.getInstance();
        int max_seq = 0;
        List listOf85x = holdRecord.getMarcField().getRecord().getVariableFields(tag);
        for (int i = 0; i < listOf85x.size(); i++)
        {
            String sf8_data = ((DataField) listOf85x.get(i)).getSubfield('8').getData();
            // Matches link.sequence values for this link, for example "1001.12" for link 1001.
            // substring(5) skips the four-digit link and the dot, which yields 12.
            if (sf8_data.matches(StringOperator.fillZero(link_sf8, 4) + "\\.\\d+"))
            {
                int seq = Integer.parseInt(sf8_data.substring(5));
                max_seq = Math.max(max_seq, seq);
            }
        }

        ResultSet rs = null;
        try
        {
            // The database maximum covers issues of this holding's check-ins that have the same
            // link and unit type. The larger of it and the record's maximum is returned, or 0 if
            // neither source has any. Only an SQLException gives -1.
            rs = db.retrieveResultSet("SELECT MAX(SEQ_SF8)" + " FROM " + Config.getSchema() + ".ISSUE II" + " JOIN " + Config.getSchema() + ".CHECKIN CK"
                    + " ON II.CHKINID = CK.CHKINID" + " AND II.UNIT_TYPE = CK.UNIT_TYPE" + " WHERE CK.HOLDID = " + holdRecord.getRecordId() + " AND CK.LINK_SF8 = "
                    + link_sf8);
            // An aggregate without GROUP BY always returns one row. MAX is NULL when no issue
            // matches, which the null check below handles.
            rs.next();
            String max_seqStr = rs.getString(1);
            if (max_seqStr != null)
                return Math.max(max_seq, Integer.parseInt(max_seqStr));
            else
                return max_seq;
        }
        catch (SQLException e)
        {
            Logger.getLogger(SerialUtility.class).error("Cannot find max seq_sf8 for holdid = " + holdRecord.getRecordId() + ", link_sf8 = " + link_sf8, e);
            return -1;
        }
        finally
        {
            // Runs after the returns above, so the result set is released on every path.
            db.releaseStatement(rs);
        }
    }

    /**
     * Get Maximum Sequence Number of a ArrayList.
     * @param sessionIssues ArrayList of IssueRecord for get max sequence number.
     * @return Return maximum number of sequence of IssueRecord.
     */
    public static int getMaxSeq_Sf8(ArrayList<IssueRecord> sessionIssues)
    {
        // Returns 0 for an empty list. Issues still at the default -1 never raise the result.
        int seq_sf8 = 0;
        for(int i = 0; i < sessionIssues.size(); i++)
        {
            seq_sf8 = Math.max(seq_sf8, sessionIssues.get(i).getSeq_sf8());
        }
        return seq_sf8;
    }

    /**
     * Parse data in IssueRecord to HoldingsIssue Array.
     * @param tag The tag representing the unit type.
     * @param isslist IssueRecord list.
     * @param chkinrec CheckInRecord the contains IssueRecord.
     * @return HoldingsIssue[] An array of holdings isssue.
     */
    public static HoldingsIssue[] createHoldingIssGrp(String tag, ArrayList<IssueRecord> isslist, CheckInRecord chkinrec)
    {
        // Creates one HoldingsIssue per IssueRecord, in the same order. The issue pattern is
        // parsed once from the check-in's 85x.
        HoldingsIssue[] holdingGrp = new HoldingsIssue[isslist.size()];

        IssuePattern issPattern = IssuePattern.parseIssuePatternFromString(chkinrec.getMarc_85x());

        String[] enumeration = new String[6];
        String[] altEnumeration = new String[2];
        String[] chronology = new String[4];
        Date publishDate = new Date();

        for (int i = 0; i < isslist.size(); i++)
        {
            enumeration = SerialUtility.getEnumeration(tag, isslist.get(i).getMarc_86x()).clone();
            altEnumeration = SerialUtility.getAltEnumeration(tag, isslist.get(i).getMarc_86x()).clone();
            chronology = SerialUtility.getChronology(tag, isslist.get(i).getMarc_86x()).clone();
            // The publish date is the expected date moved back by the check-in's shift days.
            publishDate = SerialUtility.getPublishDate(isslist.get(i).getExpected(), chkinrec.getShiftday()).getTime();

            holdingGrp[i] = HoldingsIssue.createHoldingsIssue(issPattern, publishDate, enumeration, altEnumeration);
            holdingGrp[i].setChronology(chronology);
        }
        return holdingGrp;
    }

    /**
     * Obtain subfield a-f in string.
     * @param tag tag for separate the star
     * @param tag86x tag86x string.
     * @return String[] of data in subfield a-f
     */
    public static String[] getEnumeration(String tag, String tag86x)
    {
        String[] enumeration = new String[6];
        int maxEnum = 0;

        char ind1 = '4';
        char ind2 = '1';
        // '$' delimiters are turned into '|' so MarcTagDb can read the subfields. The indicators
        // are not read here; only subfield data is.
        MarcTagDb marctag = new MarcTagDb(tag, ind1, ind2, tag86x.replaceAll("\\$", "|"));
        if (marctag.contains('a'))
        {
            enumeration[0] = marctag.getData("a");
            maxEnum++;
        }
        if (marctag.contains('b'))
        {
            enumeration[1] = marctag.getData("b");
            maxEnum++;
        }
        if (marctag.contains('c'))
        {
            enumeration[2] = marctag.getData("c");
            maxEnum++;
        }
        if (marctag.contains('d'))
        {
            enumeration[3] = marctag.getData("d");
            maxEnum++;
        }
        if (marctag.contains('e'))
        {
            enumeration[4] = marctag.getData("e");
            maxEnum++;
        }
        if (marctag.contains('f'))
        {
            enumeration[5] = marctag.getData("f");
            maxEnum++;
        }

        // Trimmed to the number of subfields found. A string with only a and b gives two elements,
        // and one with none of a-f gives an empty array.
        enumeration = Arrays.copyOf(enumeration, maxEnum);
        return enumeration;
    }

    /**
     * Obtain subfield g-h in string.
     * @param tag tag for separate the star.
     * @param tag86x tag86x string.
     * @return String[] of data in subfield g-h.
     */
    public static String[] getAltEnumeration(String tag, String tag86x)
    {
        String[] altEnumeration = new String[2];
        int maxAltEnum = 0;

        char ind1 = '4';
        char ind2 = '1';
        MarcTagDb marctag = new MarcTagDb(tag, ind1, ind2, tag86x.replaceAll("\\$", "|"));

        if (marctag.contains('g'))
        {
            altEnumeration[0] = marctag.getData("g");
            maxAltEnum++;
        }
        if (marctag.contains('h'))
        {
            altEnumeration[1] = marctag.getData("h");
            maxAltEnum++;
        }

        // Trimmed to the count found; this is empty when neither g nor h is present.
        altEnumeration = Arrays.copyOf(altEnumeration, maxAltEnum);
        return altEnumeration;
    }

    /**
     * Obtain subfield i-k in string.
     * @param tag tag for separate the star
     * @param tag86x String tag86x string.
     * @return String[] of data in subfield i-k.
     */
    public static String[] getChronology(String tag, String tag86x)
    {
        String[] chrono = new String[3];
        int maxChrono = 0;

        char ind1 = '4';
        char ind2 = '1';
        MarcTagDb marctag = new MarcTagDb(tag, ind1, ind2, tag86x.replaceAll("\\$", "|"));

        if (marctag.contains('i'))
        {
            chrono[0] = marctag.getData("i");
            maxChrono++;
        }
        if (marctag.contains('j'))
        {
            chrono[1] = marctag.getData("j");
            maxChrono++;
        }
        if (marctag.contains('k'))
        {
            chrono[2] = marctag.getData("k");
            maxChrono++;
        }

        // Trimmed to the count found; this is empty when none of i, j or k is present.
        chrono = Arrays.copyOf(chrono, maxChrono);
        return chrono;
    }

    /**
     * Obtain subfield x in string.
     * @param tag tag for separate the star
     * @param tag86x String tag86x string.
     * @return String of data in subfield x.
     */
    public static String getPublicNote(String tag, String tag86x)
    {
        // Stays empty when the 86x has no subfield x.
        String publicNote = "";

        char ind1 = '4';
        char ind2 = '1';
        MarcTagDb marctag = new MarcTagDb(tag, ind1, ind2, tag86x.replaceAll("\\$", "|"));

        if (marctag.contains('x'))
        {
            publicNote = marctag.getData("x");
        }

        return publicNote;
    }

    /**
     * Obtain subfield z in String.
     * @param tag 863-865 tag literal string.
     * @param tag86x tag86x string.
     * @return String of data in subfield z.
     */
    public static String getPrivateNote(String tag, String tag86x)
    {
        String privateNote = "";

        char ind1 = '4';
        char ind2 = '1';
        MarcTagDb marctag = new MarcTagDb(tag, ind1, ind2, tag86x.replaceAll("\\$", "|"));

        if (marctag.contains('z'))
        {
            privateNote = marctag.getData("z");
        }

        return privateNote;
    }

    /**
     * Get published day of the issue by subtracting the Expected Day by number of day of shiftday.
     * @param expectedDay Expected Day
     * @param shiftday Number of Shift Day
     * @return Return Calendar of Published Date.
     */
    public static Calendar getPublishDate(Date expectedDay, int shiftday)
    {
        // add, unlike roll, carries into month and year. Expected 3 January with shiftday 5 gives
        // 29 December of the previous year. A negative shiftday moves the date later.
        Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.setTime(expectedDay);
        calendar.add(Calendar.DAY_OF_YEAR, -shiftday);
        return calendar;
    }

    /**
     * Return name of the unit status.
     * @param status Item Character A of Unit Status.
     * @return String Name of item status.
     */
    public static String getStatusName(char status)
    {
        // Unknown status characters give an empty string.
        String name = "";
        if (status == 'e')
            name = "Expected";
        else if (status == 'a')
            name = "Arrived";
        else if (status == 'c')
            name = "Claimed";
        else if (status == 'b')
            name = "Bound";
        else if (status == 's')
            name = "To Bind";
        else if (status == 'l')
            name = "Late";
        else if (status == 'p')
            name = "Late(NC)";
        return name;
    }

    /**
     * Return name of the unit type.
     * @param type Item Character A of Unit Type.
     * @return String Name of item status.
     */
    public static String getUnitTypeName(char type)
    {
        String name = "";
        if (type == 'b')
            name = "basic";
        else if (type == 's')
            name = "supplementary";
        else if (type == 'i')
            name = "index";
        return name;
    }

    /**
     * Returns true if can't find any issue colleced .
     * @param chkinid checkinid for search
     * @return boolean return false if the CHECKIN status is arrived or the CHECKIN
     *         has any issue, return true other vice.
     */
    public static boolean checkinDeletable(int chkinid)
    {
        // Returns false if the check-in status starts with 'a' or if any ISSUE row refers to this
        // check-in. Returns true otherwise, including when no CHECKIN row exists or a query fails
        // with SQLException.
        String sql;
        String text;
        int count;

        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;
        try
        {
            sql = "SELECT STATUS FROM " + Config.getSchema() + ".CHECKIN " + "WHERE CHKINID = " + chkinid;
            rs = db.retrieveResultSet(sql);
            if (rs.next())
            {
                text = rs.getString("STATUS");
                if (text.charAt(0) == 'a')
                    return false;
            }

            // The first result set is released here before rs is reassigned. The finally block
            // releases only the second one.
            db.releaseStatement(rs);
            sql = "SELECT COUNT(ISSUEID) AS COUNT FROM " + Config.getSchema() + ".ISSUE " + "WHERE CHKINID = " + chkinid;
            rs = db.retrieveResultSet(sql);
            // if query doesnt work, may not be any issues
            if (!rs.next())
                return true;
            count = rs.getInt("COUNT");
            if (count > 0)
                return false;
        }
        catch (SQLException e)
        {
            Logger.getLogger(SerialUtility.class).debug("Can't delete check in table", e);
            return true;
        }
        finally
        {
            db.releaseStatement(rs);
        }

        return true;
    }

    /**
     * Return status character of input value.
     * @param recType
     * @param rfName
     * @param value
     * @return char
     */
    public static synchronized char getStatusChar(char recType, String rfName, String value)
    {
        // The lookup lists are rebuilt on every call. The value is searched in the current
        // language's descriptions, then in the other language's, and its position picks the code.
        // The first match wins, and ' ' means no match.
        initial(recType, rfName);
        int index = indexOfDescription(value);
        if (index == -1)
            return ' ';
        return status_all.charAt(index);
    }

    /**
     * Return status description of input status character.
     * @param recType
     * @param rfName
     * @param status
     * @return String
     */
    public static synchronized String getStatusValue(char recType, String rfName, char status)
    {
        initial(recType, rfName);
        int index = status_all.indexOf(status);
        if (index == -1)
            return "";
        // The description comes back in the current language. An unknown status character gives an
        // empty string.
        return getDescription(Config.getLanguage(), false).get(index).toString();
    }

    /**
     * Initialize fields for all description characters and codes.
     * @param recType
     * @param rfName
     */
    private static void initial(char recType, String rfName)
    {
        status_all = "";
        description_EN.clear();
        description_TH.clear();

        RecFieldCodeRecord[] codes = SearchRecField.getInstance().getRecFieldCodeList(recType, rfName);
        for (int i = 0; i < codes.length; i++)
        {
            // Indexing status_all by list position relies on each code adding exactly one
            // character.
            status_all += codes[i].getCode();
            description_EN.add(codes[i].getEngDesc());
            description_TH.add(codes[i].getThaiDesc());
        }
    }

    /**
     * Returns the index of the first occurrence of string.
     * @param description
     * @return index of description.
     */
    private static int indexOfDescription(String description)
    {
        int index = getDescription(Config.getLanguage(), false).indexOf(description);
        if (index == -1)
            index = getDescription(Config.getLanguage(), true).indexOf(description);
        return index;
    }

    /**
     * Return appropriate List for the ct value.
     * @param lang language string.
     * @param opposite boolean.
     * @return List of appropriate ArrayList.
     */
    private static List getDescription(String lang, boolean opposite)
    {
        // Any language other than "th" (case ignored) uses English. opposite swaps the two lists.
        if (lang.equalsIgnoreCase("th"))
        {
            if (opposite)
                return description_EN;
            else
                return description_TH;
        }
        else
        {
            if (opposite)
                return description_TH;
            else
                return description_EN;
        }
    }

    /**
     * Obtain chronology values with combination.
     * @param checkInRecord CheckInRecord containing the fields related to Giving Months and Combine Level.
     * @param startIssue HoldingsIssue as start issue.
     * @param beforeNextIssue HoldingsIssue as before next issue.
     * @return Chronology values, combined from the level of combination onwards.
     */
    public static String[] getChronologyValues(CheckInRecord checkInRecord, HoldingsIssue startIssue, HoldingsIssue beforeNextIssue)
    {
        // Levels before beginLevel keep the start issue's value. From beginLevel on, start and
        // next values are joined with '-'. Example: start {2020, 01}, next {2020, 03} and
        // beginLevel 1 give {"2020", "01-03"}. beforeNextIssue must not be null here, although
        // getLevelCombination accepts null.
        String[] values = new String[startIssue.getLevelsOfChronology()];
        int beginLevel = getLevelCombination(startIssue, beforeNextIssue, startIssue.getLevelsOfChronology(), checkInRecord.getCombine_option());

        String chronologyValue;
        String[] chronoValues_start = startIssue.getChronologyAsArray();
        String[] chronoValues_next = beforeNextIssue.getChronologyAsArray();

        for (int i = 0; i < values.length; i++)
        {
            chronologyValue = chronoValues_start[i];
            if (i >= beginLevel)
            {
                chronologyValue = chronologyValue + '-' + chronoValues_next[i];
            }
            values[i] = chronologyValue;
        }

        return values;
    }

    /**
     * Obtain the level the value of chronology will combined together.
     * @param startIssue HoldingsIssue as start issue.
     * @param beforeNextIssue HoldingsIssue as before next issue.
     * @param levelsToRetrieve Levels of Chronology.
     * @param combine_option option of combination.
     * @return Level of Combination of Chronology.
     */
    public static int getLevelCombination(HoldingsIssue startIssue, HoldingsIssue beforeNextIssue, int levelsToRetrieve, char combine_option)
    {
        /* reject case: not combine */
        if (combine_option == 'n')
            return 9;

        // 9 is the no-combination result and lies above any level index used. It is returned for
        // option 'n', when there is no next issue, and when no difference qualifies.
        if (beforeNextIssue != null)
        {
            String[] chronoValues_start = startIssue.getChronologyAsArray();
            String[] chronoValues_next = beforeNextIssue.getChronologyAsArray();
            boolean beginCombine = false;

            for (int i = 0; i < levelsToRetrieve; i++)
            {
                // Option 'y' combines from the first level that differs. Otherwise the frequency
                // limits where that difference may be: a, g and h allow level 0 only, the other
                // listed codes allow level 0 or 1, and any other frequency never combines. A
                // deeper first difference ends in 9. Example: frequency 'a' with start {2020, 01}
                // and next {2020, 03} first differs at level 1, so 9 is returned.
                if (!beginCombine && !chronoValues_start[i].equals(chronoValues_next[i]))
                {
                    /* forced combine */
                    if (combine_option == 'y')
                        return i;

                    /* automatic combination */
                    switch (startIssue.getIssuePattern().getFrequency())
                    {
                    /* 1st-level only */
                    case 'a':
                    case 'g':
                    case 'h':
                        if (i < 1)
                            return i;
                        break;
                    /* 1st-2nd level */
                    case 'b':
                    case 'c':
                    case 'e':
                    case 'f':
                    case 'i':
                    case 'j':
                    case 'k':
                    case 'm':
                    case 'q':
                    case 's':
                    case 't':
                    case 'w':
                        if (i < 2)
                            return i;
                        break;
                    default:
                        beginCombine = false;
                    }
                }
            }
            // not found level has different value
            return 9;
        }
        // not found beforeNextIssue
        return 9;
    }

}
