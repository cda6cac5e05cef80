/*
 * Turns serial holdings issues, or a pattern plus raw values, into display strings in four modes.
 * The modes are each issue in detail, runs of consecutive issues compressed into ranges, distinct
 * first-level summaries, or one summary range from the first to the last issue. display picks the
 * mode. The public builders gather captions, values and numbering formats from a HoldingsIssue or
 * IssuePattern and pass them to displayEnumeration and displayChronology, which join levels with
 * ':' and format each level through displaySpecificEnumeration and displaySpecificChronology.
 * Alternative numbering follows '=', and chronology sits in parentheses after the enumeration when
 * both are present; all methods are static and share no state.
 */
package com.lm.serials.holdings.display;

import com.lm.serials.common.SerialUtility;
import com.lm.serials.holdings.common.HoldingsIssue;
import com.lm.serials.holdings.common.IssuePattern;
import com.lm.serials.holdings.common.util.HoldingsAbbreviation;
import com.lm.serials.holdings.common.util.NumeralDisplay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HoldingsDisplay {
    /**
     * Summary mode - compressed representation of <B>ONLY</B> enumeration and chronology<B>captions</B>
     */
    public static final int MODE_SUMMARY_COMPRESSED = 0;

    /**
     * Detailed mode - itemized listing of each and every issue in the array
     */
    public static final int MODE_DETAILED_ITEMIZED = 1;

    /**
     * Summary mode - itemized listing of ALL holdings <B>ONLY</B> 1st level enumeration and chronology<B>captions</B>
     */
    public static final int MODE_SUMMARY_ITEMIZED = 2;

    /**
     * Detailed mode - compressed representation of all published/holdings
     */
    public static final int MODE_DETAILED_COMPRESSED = 3;

    // SYMBOL FOR LEVEL SEPARATION
    public static final char SYM_LEVEL_SEPARATOR = ':';

    // SYMBOL FOR NUMBERING FORM COMBINATION
    public static final char SYM_COMBINED = '/';

    // SYMBOL FOR ALTERNATE NUMBERING SCHEME
    public static final char SYM_ALT_NUMBERING = '=';

    // RANGE SYMBOL FOR DETAILED COMPRESSED REPRESENTATION
    public static final char SYM_RANGE = '-';

    // GAP SYMBOL FOR DETAILED COMPRESSED REPRESENTATION
    public static final char SYM_GAP = ',';

    // SYMBOLS FOR ALTERNATE NUMBERING SCHEME AND DETAILED COMPRESSED REPRESENTATION
    public static final char SYM_ENUM_CHRONO_SEPARATOR_OPEN = '(';
    public static final char SYM_ENUM_CHRONO_SEPARATOR_CLOSE = ')';

    public static final char SYM_RANGE_SEPARATOR = ';';

    private HoldingsDisplay() {
        // Use static methods
    }

    /**
     *
     * @param issueArray an array of issues
     * @param mode       one of the modes in <CODE>HoldingsDisplay</CODE>
     * @return the textual representation
     */
    public static String display( HoldingsIssue[] issueArray, int mode ) {

        // Each branch appends entries followed by ',' and then drops the last comma. A mode value
        // matching none of the four constants falls through every branch and returns an empty
        // string.
        StringBuilder result = new StringBuilder();

        if ( mode == MODE_DETAILED_ITEMIZED ) {

            for ( HoldingsIssue issue : issueArray ) {

                String itemizedDisplay = getDetailedDisplay( issue );
                result.append( itemizedDisplay );
                result.append( ',' );
            }

            // Drops the trailing comma. This needs at least one issue: with an empty array the
            // builder is empty and deleteCharAt(-1) throws StringIndexOutOfBoundsException.
            result.deleteCharAt( result.length() - 1 );

        }
        else if ( mode == MODE_DETAILED_COMPRESSED ) {

            // Clusters come back in sorted order, so this mode's output follows the issues'
            // natural ordering rather than the order of issueArray.
            List<List<HoldingsIssue>> allClusters = clusterHoldingsIssueArray( issueArray );

            for ( List<HoldingsIssue> cluster : allClusters ) {

                // A run of one is shown as that single issue, while a longer run shows only its
                // first and last members. For example, clusters [[v.1 no.1, v.1 no.2, v.1 no.3],
                // [v.2 no.1]] give one range followed by one single entry.
                if ( cluster.size() == 1 ) {

                    HoldingsIssue issue = cluster.get( 0 );
                    result.append( getDetailedDisplay( issue ) );
                    result.append( ',' );
                }
                else if ( cluster.size() > 1 ) {

                    HoldingsIssue startIssue = cluster.get( 0 );
                    HoldingsIssue endIssue = cluster.get( cluster.size() - 1 );

                    result.append( getDetailedRangeDisplay( startIssue, endIssue ) );
                    result.append( ',' );
                }
            }

            result.deleteCharAt( result.length() - 1 );

        }
        else if ( mode == MODE_SUMMARY_ITEMIZED ) {

            ArrayList<String> displayValues = new ArrayList<>();

            for ( HoldingsIssue issue : issueArray ) {

                String summaryDisplay = getSummaryDisplay( issue );

                // List.contains keeps first-seen order and drops repeats, so issues sharing the
                // same first-level enumeration and chronology collapse into one entry. An example
                // is several numbers of one volume in one year.
                if ( !displayValues.contains( summaryDisplay ) ) {
                    displayValues.add( summaryDisplay );
                }
            }

            for ( String displayVal : displayValues ) {
                result.append( displayVal );
                result.append( ',' );
            }

            result.deleteCharAt( result.length() - 1 );

        }
        else if ( mode == MODE_SUMMARY_COMPRESSED ) {

            // Uses the array's own first and last elements without sorting, so the caller must
            // pass the issues already in order. An empty array matches neither branch and yields
            // an empty string.
            if ( issueArray.length == 1 ) {

                HoldingsIssue issue = issueArray[ 0 ];
                result.append( getSummaryDisplay( issue ) );
            }
            else if ( issueArray.length > 1 ) {

                HoldingsIssue startIssue = issueArray[ 0 ];
                HoldingsIssue endIssue = issueArray[ issueArray.length - 1];

                result.append( getSummaryRangeDisplay( startIssue, endIssue ) );
            }
        }

        return result.toString();
    }

    /**
     * Separates a sorted array of <CODE>HoldingsIssue</CODE>
     * into differently sized arrays according to which group of arrays were in sequence.
     *
     * @param issueArray an array of issues
     * @return a list of lists containing <CODE>HoldingsIssue</CODE>
     */
    public static List<List<HoldingsIssue>> clusterHoldingsIssueArray( HoldingsIssue[] issueArray ) {

        // Sorting a clone leaves the caller's array order unchanged. Arrays.sort orders by
        // HoldingsIssue's natural ordering.
        HoldingsIssue[] sortedIssueArray = issueArray.clone();

        Arrays.sort( sortedIssueArray );

        ArrayList<List<HoldingsIssue>> resultSets = new ArrayList<>();
        ArrayList<HoldingsIssue> currentSet = new ArrayList<>();

        // Compares each issue with its successor; the last issue has no successor and is added
        // after the loop. The array must be non-empty, since an empty one makes the read after the
        // loop use index -1.
        for ( int i = 0; i < sortedIssueArray.length - 1; i = i + 1 ) {

            // When isPreviousIssueFrom links an issue to its successor the run stays open;
            // otherwise the run closes after adding the current issue. Example: sorted A, B, C, E
            // where only C to E is not linked gives [[A, B, C], [E]].
            boolean isImmediatePrevious = sortedIssueArray[i].isPreviousIssueFrom( sortedIssueArray[i+1] );

            if ( isImmediatePrevious ) {
                currentSet.add( sortedIssueArray[i] );
            }
            else {
                currentSet.add( sortedIssueArray[i] );

                resultSets.add( currentSet );
                currentSet = new ArrayList<>();
            }
        }

        // Closes the last run, which therefore always ends with the final issue. A one-element
        // array skips the loop and gives a single run of one.
        currentSet.add( sortedIssueArray[ sortedIssueArray.length - 1 ] );
        resultSets.add( currentSet );

        return resultSets;
    }

    /**
     *
     * @return a textual representation of a <CODE>HoldingsIssue</CODE>
     * @param issue a holdings issue
     */
    public static String getDetailedDisplay( HoldingsIssue issue ) {

        // Order of parts: enumeration, then '=' and the alternative enumeration, then chronology,
        // then '=' and the alternative chronology. Parentheses wrap the chronology only when some
        // enumeration and some chronology both exist, e.g. v.1:no.2(1990:Jan) with captions v.,
        // no., a blank year caption and a month caption.
        StringBuilder result = new StringBuilder();

        int enumLevels = issue.getLevelsOfEnumeration();
        int altEnumLevels = issue.getLevelsOfAltEnumeration();
        int chronoLevels = issue.getLevelsOfChronology();
        int altChronoLevels = issue.getLevelsOfAltChronology();

        String[] enumCaptions = issue.getEnumerationCaptions();
        String[] altEnumCaptions = issue.getAltEnumerationCaptions();
        String[] chronoCaptions = issue.getChronologyCaptions();
        String[] altChronoCaptions = issue.getAltChronologyCaptions();

        String[] enumValues = issue.getEnumerationAsArray();
        String[] altEnumValues = issue.getAltEnumerationAsArray();
        String[] chronoValues = issue.getChronologyAsArray();
        String[] altChronoValues = issue.getAltChronologyAsArray();

        String[] enumFormat = issue.getEnumDisplayFormat();
        String[] altEnumFormat = issue.getAltEnumDisplayFormat();

        // The main enumeration is appended even when the issue has zero enumeration levels;
        // displayEnumeration then loops zero times and contributes nothing.
        String enumDisplay = displayEnumeration(enumCaptions, enumValues, enumFormat, enumLevels);

        result.append( enumDisplay );

        if ( altEnumLevels > 0 ) {

            result.append( SYM_ALT_NUMBERING );

            String altEnumDisplay =  displayEnumeration(altEnumCaptions, altEnumValues, altEnumFormat, altEnumLevels);
            result.append( altEnumDisplay );
        }

        if ( (enumLevels + altEnumLevels ) > 0 && (chronoLevels + altChronoLevels) > 0 ) {
            result.append( SYM_ENUM_CHRONO_SEPARATOR_OPEN );
        }

        if ( chronoLevels > 0) {

            String chronoDisplay = displayChronology( chronoCaptions, chronoValues, chronoLevels );
            result.append( chronoDisplay );
        }

        if ( altChronoLevels > 0 ) {

            // If only alternative chronology exists, the '=' still comes first, directly after the
            // opening parenthesis.
            result.append( SYM_ALT_NUMBERING );

            String altChronoDisplay = displayChronology( altChronoCaptions, altChronoValues, altChronoLevels );

            result.append( altChronoDisplay );
        }

        if ( (enumLevels + altEnumLevels ) > 0 && (chronoLevels + altChronoLevels) > 0 ) {
            result.append( SYM_ENUM_CHRONO_SEPARATOR_CLOSE );
        }

        return result.toString();
    }

    /**
     *
     * @return a detailed representation of the holdings formula from a pattern and its enumeration and chronology values
     * @param issuePattern a holdings pattern
     * @param enumValues an array of enumeration values
     * @param altEnumValues an array of alternative enumeration values
     * @param chronoValues an array of chronology values
     * @param altChronoValues an array of alternative chronology values
     */
    public static String getDetailedDisplay( IssuePattern issuePattern,
                                             String[] enumValues, String[] altEnumValues,
                                             String[] chronoValues, String[] altChronoValues ) {

        StringBuilder result = new StringBuilder();

        // Level counts come from the pattern's captions, not from the value arrays. findMaxLevel
        // counts up to the last non-blank caption, so each value array must have at least that
        // many entries.
        String[] enumCaptions = issuePattern.getCaptionsEnumeration();
        String[] altEnumCaptions = issuePattern.getAlternativeCaptionsEnumeration();
        String[] chronoCaptions = issuePattern.getCaptionsChronology();
        String[] altChronoCaptions = issuePattern.getAlternativeCaptionsChronology();
        String[] enumDisplayFormatAll = issuePattern.getNumberingScheme();
        // The numbering scheme holds six enumeration formats followed by two alternative ones.
        // copyOfRange pads with null when the scheme is shorter than eight, and a null format
        // sends '+' captions down the ordinal path in displaySpecificEnumeration.
        String[] enumFormat = Arrays.copyOfRange( enumDisplayFormatAll, 0, 6 );
        String[] altEnumFormat = Arrays.copyOfRange( enumDisplayFormatAll, 6, 8 );

        int enumLevels = HoldingsDisplay.findMaxLevel( enumCaptions );
        int altEnumLevels = HoldingsDisplay.findMaxLevel( altEnumCaptions );
        int chronoLevels = HoldingsDisplay.findMaxLevel( chronoCaptions );
        int altChronoLevels = HoldingsDisplay.findMaxLevel( altChronoCaptions );

        String enumDisplay = displayEnumeration( enumCaptions, enumValues, enumFormat, enumLevels );

        result.append( enumDisplay );

        if ( altEnumLevels > 0 ) {

            result.append( SYM_ALT_NUMBERING );

            String altEnumDisplay =  displayEnumeration( altEnumCaptions, altEnumValues, altEnumFormat,altEnumLevels );

            result.append( altEnumDisplay );
        }

        if ( (enumLevels + altEnumLevels ) > 0 && (chronoLevels + altChronoLevels) > 0 ) {
            result.append( SYM_ENUM_CHRONO_SEPARATOR_OPEN );
        }

        if ( chronoLevels > 0) {

            String chronoDisplay = displayChronology( chronoCaptions, chronoValues, chronoLevels );
            result.append( chronoDisplay );
        }

        if ( altChronoLevels > 0 ) {

            result.append( SYM_ALT_NUMBERING );

            String altChronoDisplay = displayChronology( altChronoCaptions, altChronoValues, altChronoLevels );

            result.append( altChronoDisplay );
        }

        if ( (enumLevels + altEnumLevels ) > 0 && (chronoLevels + altChronoLevels) > 0 ) {
            result.append( SYM_ENUM_CHRONO_SEPARATOR_CLOSE );
        }

        return result.toString();
    }

    /**
     * Displays the range from a starting holdings issue to an ending holdings issue
     *
     * @param startIssue The first holdings issue
     * @param endIssue The last holdings issue
     * @return A String range of the start and end holdings issue, to represent numerous issues in a concise way.
     */
    public static String getDetailedRangeDisplay( HoldingsIssue startIssue, HoldingsIssue endIssue ) {

        // Captions, formats and level counts are read from startIssue only, and endIssue supplies
        // just its values. endIssue therefore needs at least as many levels as startIssue. Each
        // part prints start, '-', end at full depth, e.g. v.1:no.1-v.1:no.6.
        StringBuilder result = new StringBuilder();

        int enumLevels = startIssue.getLevelsOfEnumeration();
        int altEnumLevels = startIssue.getLevelsOfAltEnumeration();

        int chronoLevels = startIssue.getLevelsOfChronology();
        int altChronoLevels = startIssue.getLevelsOfAltChronology();

        String[] enumFormat = startIssue.getEnumDisplayFormat();
        String[] altEnumFormat = startIssue.getAltEnumDisplayFormat();

        String[] enumCaptions = startIssue.getEnumerationCaptions();
        String[] altEnumCaptions =  startIssue.getAltEnumerationCaptions();

        String[] chronoCaptions =  startIssue.getChronologyCaptions();
        String[] altChronoCaptions = startIssue.getAltChronologyCaptions();

        String[] enumValuesStart = startIssue.getEnumerationAsArray();
        String[] altEnumValuesStart = startIssue.getAltEnumerationAsArray();
        String[] chronoValuesStart = startIssue.getChronologyAsArray();
        String[] altChronoValuesStart = startIssue.getAltChronologyAsArray();

        String[] enumValuesEnd = endIssue.getEnumerationAsArray();
        String[] altEnumValuesEnd = endIssue.getAltEnumerationAsArray();
        String[] chronoValuesEnd = endIssue.getChronologyAsArray();
        String[] altChronoValuesEnd = endIssue.getAltChronologyAsArray();

        result.append( displayEnumeration( enumCaptions, enumValuesStart, enumFormat, enumLevels) );
        result.append( SYM_RANGE );
        result.append( displayEnumeration( enumCaptions, enumValuesEnd, enumFormat, enumLevels) );

        if ( altEnumLevels > 0 ) {

            result.append( SYM_ALT_NUMBERING );
            result.append( displayEnumeration(altEnumCaptions, altEnumValuesStart, altEnumFormat, altEnumLevels) );
            result.append( SYM_RANGE );
            result.append( displayEnumeration(altEnumCaptions, altEnumValuesEnd, altEnumFormat, altEnumLevels) );
        }

        // Unlike getDetailedDisplay, the parentheses here depend only on the main enumeration and
        // main chronology levels, not the alternative ones.
        if ( enumLevels > 0 && chronoLevels > 0 ) {
            result.append( SYM_ENUM_CHRONO_SEPARATOR_OPEN );
        }

        if ( chronoLevels > 0 ) {

            result.append( displayChronology(chronoCaptions, chronoValuesStart, chronoLevels) );
            result.append( SYM_RANGE );
            result.append( displayChronology(chronoCaptions, chronoValuesEnd, chronoLevels) );

            if ( altChronoLevels > 0 ) { // only if chrono exists
                result.append( SYM_ALT_NUMBERING );
                result.append( displayChronology(altChronoCaptions, altChronoValuesStart, altChronoLevels) );
                result.append( SYM_RANGE );
                result.append( displayChronology(altChronoCaptions, altChronoValuesEnd, altChronoLevels) );
            }
        }

        if ( enumLevels > 0 && chronoLevels > 0 ) {
            result.append( SYM_ENUM_CHRONO_SEPARATOR_CLOSE );
        }

        return result.toString();
    }

    /**
     *
     * @param issue an issue
     * @return Returns the textual representation of an issue, showing only the first level of enumeration and the first level of chronology caption
     */
    public static String getSummaryDisplay( HoldingsIssue issue ) {

        // Always prints one enumeration level and at most one chronology level, whatever depth the
        // issue has. For example, an issue at volume 3, number 2 of 1991 shows only its volume and
        // year.
        StringBuilder result = new StringBuilder();

        int enumLevelsStart = issue.getLevelsOfEnumeration();
        int chronoLevelsStart = issue.getLevelsOfChronology();

        String[] enumCaptionsStart = issue.getEnumerationCaptions();
        String[] chronoCaptionsStart = issue.getChronologyCaptions();

        String[] enumValuesStart = issue.getEnumerationAsArray();
        String[] chronoValuesStart = issue.getChronologyAsArray();

        String[] enumFormatStart = issue.getEnumDisplayFormat();

        // Level 1 is requested even for an issue without enumeration. displayEnumeration stops
        // before printing when the first value is null.
        String enumDisplay = displayEnumeration(enumCaptionsStart, enumValuesStart, enumFormatStart, 1);

        result.append( enumDisplay );

        if ( enumLevelsStart > 0 && chronoLevelsStart > 0 ) {
            result.append( SYM_ENUM_CHRONO_SEPARATOR_OPEN );
        }

        if ( chronoLevelsStart > 0 ) {

            String chronoDisplay = displayChronology(chronoCaptionsStart, chronoValuesStart, 1);

            result.append( chronoDisplay );
        }

        if ( enumLevelsStart > 0 && chronoLevelsStart > 0 ) {
            result.append( SYM_ENUM_CHRONO_SEPARATOR_CLOSE );
        }

        return result.toString();
    }

    /**
     *
     * @param issue an issue
     * @param levelsToPrint the number of levels to print
     * @return the textual representation of the enumeration levels up to the levels to print
     */
    public static String getEnumDisplay( HoldingsIssue issue, int levelsToPrint) {
        // levelsToPrint is an upper bound because printing stops at the first null value. An issue
        // with no enumeration levels gives an empty string without its arrays being read.
        StringBuilder result = new StringBuilder();

        if (issue.getLevelsOfEnumeration() > 0) {
            String[] enumCaptionsStart = issue.getEnumerationCaptions();
            String[] enumValuesStart = issue.getEnumerationAsArray();
            String[] enumFormatStart = issue.getEnumDisplayFormat();

            String enumDisplay = displayEnumeration(enumCaptionsStart, enumValuesStart, enumFormatStart, levelsToPrint);

            result.append(enumDisplay);
        }
        return result.toString();
    }

    /**
     *
     * @param issue an issue
     * @param levelsToPrint the number of levels to print
     * @return the textual representation of the alternative enumeration levels up to the levels to print
     */
    public static String getAltEnumDisplay( HoldingsIssue issue, int levelsToPrint ) {
        // Mirrors getEnumDisplay for the alternative numbering and returns an empty string when
        // the issue has none.
        StringBuilder result = new StringBuilder();

        if (issue.getLevelsOfAltEnumeration() > 0)  {
            String[] altEnumCaptionsStart = issue.getAltEnumerationCaptions();
            String[] altEnumValuesStart = issue.getAltEnumerationAsArray();
            String[] altEnumFormatStart = issue.getAltEnumDisplayFormat();

            String enumDisplay =  displayEnumeration(altEnumCaptionsStart, altEnumValuesStart, altEnumFormatStart, levelsToPrint);
            result.append( enumDisplay );
        }
        return result.toString();
    }

    /**
     *
     * @param issue an issue
     * @param levelsToPrint the number of levels to print
     * @return the textual representation of the chronology levels up to the levels to print
     */
    public static String getChronoDisplay( HoldingsIssue issue, int levelsToPrint ) {
        // Passes no following issue and the option 'n'. The result stays a plain listing only when
        // getLevelCombination answers 9; any other answer reads chronology from the null
        // beforeNextIssue.
        return getChronoDisplay( issue, null, levelsToPrint, 'n' );
    }

    /**
     *
     * @param startIssue The first holdings issue
     * @param beforeNextIssue The last holdings issue before the next holdings issue
     * @param levelsToPrint The number of chronology levels to display
     * @param combineOption The symbol representing whether to allow range display
     * @return a formatted textual equivalent
     */
    public static String getChronoDisplay( HoldingsIssue startIssue,
                                           HoldingsIssue beforeNextIssue,
                                           int levelsToPrint,
                                           char combineOption) {

        // beginLevel is the zero-based level from which start and following values are joined into
        // a range, and every deeper printed level is joined as well.
        int beginLevel = SerialUtility.getLevelCombination( startIssue,
                                                            beforeNextIssue,
                                                            levelsToPrint,
                                                            combineOption );

        StringBuilder result = new StringBuilder();

        boolean noChrono = false;

        String[] chronoCaptionsStart = startIssue.getChronologyCaptions();
        String[] chronoValuesStart = startIssue.getChronologyAsArray();

        String[] chronoValuesNext = null;

        // 9 means no level is combined into a range
        if ( beginLevel != 9 ) {
            chronoValuesNext = beforeNextIssue.getChronologyAsArray();
        }

        // Example: two levels, beginLevel 1, start {1990, 1} and next {1990, 3} give the year
        // 1990, then ':', then the value 1-3. Under a month caption that value becomes the
        // abbreviations of both months around '-'.
        for ( int i = 0; i < levelsToPrint; i = i + 1 ) {

            String chronologyValue = chronoValuesStart[i];

            if ( i >= beginLevel ) {
                chronologyValue += SYM_RANGE + chronoValuesNext[i];
            }

            result.append( displaySpecificChronology(chronoCaptionsStart[i], chronologyValue) );

            if ( i < (levelsToPrint - 1) ) {
                result.append( ':' );
            }

            // A value of "0" at any printed start level blanks the whole result, even though the
            // other levels were already built.
            noChrono = noChrono | chronoValuesStart[i].equals( "0" );
        }

        if ( noChrono ) {
            return "";
        }
        else {
            return result.toString();
        }
    }

    /**
     *Displays the summary info up to the first level of enumeration and chronology
     *
     * @param issuePattern an issue pattern
     * @param enumValues an array of enumeration values
     * @param chronoValues an array of chronology values
     * @return a textual summary of the Serial Issue Pattern
     */
    public static String getSummaryDisplay( IssuePattern issuePattern,
                                            String[] enumValues,
                                            String[] chronoValues) {

        StringBuilder result = new StringBuilder();

        // The full numbering scheme is passed as the format array, but with one level only its
        // first entry is read. Level counts come from the pattern's captions, as in the pattern
        // form of getDetailedDisplay.
        String[] enumCaptions = issuePattern.getCaptionsEnumeration();
        String[] chronoCaptions = issuePattern.getCaptionsChronology();
        String[] enumFormat = issuePattern.getNumberingScheme();

        int enumLevels = HoldingsDisplay.findMaxLevel( enumCaptions );
        int chronoLevels = HoldingsDisplay.findMaxLevel( chronoCaptions );

        String enumDisplay = displayEnumeration( enumCaptions, enumValues, enumFormat, 1 );

        result.append( enumDisplay );

        if ( enumLevels > 0 && chronoLevels > 0 ) {
            result.append( SYM_ENUM_CHRONO_SEPARATOR_OPEN );
        }

        if ( chronoLevels > 0) {

            String chronoDisplay = displayChronology( chronoCaptions, chronoValues, 1 );
            result.append( chronoDisplay );
        }

        if ( enumLevels > 0 && chronoLevels > 0 ) {
            result.append( SYM_ENUM_CHRONO_SEPARATOR_CLOSE );
        }

        return result.toString();
    }

    /**
     *
     * @return the textual representation of the startIssue to endIssue as a range, with the range being a summary compression of all the issues (ie overlapping issues at different levels are suppressed)
     * @param startIssue the start issue
     * @param endIssue the end issue
     */
    public static String getSummaryRangeDisplay(HoldingsIssue startIssue, HoldingsIssue endIssue) {

        // Each part prints levels up to and including the first one where start and end differ,
        // and hides the deeper levels. For example, v.1:no.3 to v.2:no.5 prints v.1-v.2, while
        // v.1:no.3 to v.1:no.5 keeps both levels on each side.
        StringBuilder result = new StringBuilder();

        int enumLevels = startIssue.getLevelsOfEnumeration();
        int altEnumLevels = startIssue.getLevelsOfAltEnumeration();

        int chronoLevels = startIssue.getLevelsOfChronology();
        int altChronoLevels = startIssue.getLevelsOfAltChronology();

        String[] enumFormat = startIssue.getEnumDisplayFormat();
        String[] altEnumFormat = startIssue.getAltEnumDisplayFormat();

        String[] enumCaptions = startIssue.getEnumerationCaptions();
        String[] altEnumCaptions =  startIssue.getAltEnumerationCaptions();

        String[] chronoCaptions =  startIssue.getChronologyCaptions();
        String[] altChronoCaptions = startIssue.getAltChronologyCaptions();

        String[] enumValuesStart = startIssue.getEnumerationAsArray();
        String[] altEnumValuesStart = startIssue.getAltEnumerationAsArray();
        String[] chronoValuesStart = startIssue.getChronologyAsArray();
        String[] altChronoValuesStart = startIssue.getAltChronologyAsArray();

        String[] enumValuesEnd = endIssue.getEnumerationAsArray();
        String[] altEnumValuesEnd = endIssue.getAltEnumerationAsArray();
        String[] chronoValuesEnd = endIssue.getChronologyAsArray();
        String[] altChronoValuesEnd = endIssue.getAltChronologyAsArray();

        // maxLevelToPrint is recomputed for each of the four parts, so each part is cut at its own
        // first difference.
        int maxLevelToPrint = countSimilarLevels(enumValuesStart, enumValuesEnd, enumLevels );

        result.append( displayEnumeration(enumCaptions, enumValuesStart, enumFormat, maxLevelToPrint ) );

        result.append( SYM_RANGE );
        result.append( displayEnumeration(enumCaptions, enumValuesEnd, enumFormat, maxLevelToPrint ) );

        if ( altEnumLevels > 0 ) {

            result.append( SYM_ALT_NUMBERING );

            maxLevelToPrint = countSimilarLevels(altEnumValuesStart, altEnumValuesEnd, altEnumLevels );

            result.append( displayEnumeration(altEnumCaptions, altEnumValuesStart, altEnumFormat, maxLevelToPrint ) );

            result.append( SYM_RANGE );
            result.append( displayEnumeration(altEnumCaptions, altEnumValuesEnd, altEnumFormat, maxLevelToPrint) );
        }

        if ( enumLevels > 0 && chronoLevels > 0 ) {
            result.append( SYM_ENUM_CHRONO_SEPARATOR_OPEN );
        }

        if ( chronoLevels > 0 ) {

            maxLevelToPrint = countSimilarLevels(chronoValuesStart, chronoValuesEnd, chronoLevels );

            result.append( displayChronology(chronoCaptions, chronoValuesStart, maxLevelToPrint) );

            result.append( SYM_RANGE );
            result.append( displayChronology(chronoCaptions, chronoValuesEnd, maxLevelToPrint) );

            // Alternative chronology is shown only nested inside the main chronology, as in
            // getDetailedRangeDisplay.
            if ( altChronoLevels > 0 ) {

                result.append( SYM_ALT_NUMBERING );

                maxLevelToPrint = countSimilarLevels(altChronoValuesStart, altChronoValuesEnd, altChronoLevels );

                result.append( displayChronology(altChronoCaptions, altChronoValuesStart, maxLevelToPrint) );
                result.append( SYM_RANGE );
                result.append( displayChronology(altChronoCaptions, altChronoValuesEnd, maxLevelToPrint) );
            }
        }

        if ( enumLevels > 0 && chronoLevels > 0 ) {
            result.append( SYM_ENUM_CHRONO_SEPARATOR_CLOSE );
        }

        return result.toString();
    }


    /**
     * Stops at the first null value even before reaching levelsToPrint, and writes ':' only when
     * another non-null level follows. So values {1, 4, null} with three levels print two levels
     * joined by one colon. captions and enumFormat must cover every level printed.
     */
    private static String displayEnumeration( String[] captions,
                                              String[] enumValues,
                                              String[] enumFormat,
                                              int levelsToPrint ) {

        StringBuilder result = new StringBuilder();

        for ( int i = 0; i < levelsToPrint && enumValues[i] != null; i = i + 1 ) {

            result.append( displaySpecificEnumeration(captions[i], enumValues[i], enumFormat[i]) );

            if ( i < (levelsToPrint - 1) && enumValues[i+1] != null ) {
                result.append( ':' );
            }
        }

        return result.toString();
    }

    private static String displaySpecificEnumeration(String caption, String enumValue, String enumFormat) {

        StringBuilder result = new StringBuilder();

        // Remove any substrings within parentheses
        if (caption.matches(".*\\(.*\\).*")) {
            // The greedy pattern removes everything from the first '(' to the last ')', so a
            // caption with two bracketed parts also loses the text between them.
            caption = caption.replaceAll("\\(.*\\)", "");
        }

        // A '+' in the caption marks where the number goes. For a null format or these two codes,
        // the '+' is replaced by the number in ordinal form, e.g. a caption '+ ser.' with value 2
        // puts the ordinal of 2 before 'ser.'. The first code is matched exactly, trailing spaces
        // included, and the second ignoring case; other captions print as a prefix followed by the
        // formatted value.
        if (caption.contains("+") && (enumFormat == null ||
                enumFormat.equals("aaan  ") ||
                enumFormat.equalsIgnoreCase("aaArab") )) {

            String value = "";

            // Digit runs are converted one by one while separators such as '/' pass through, so a
            // combined value 3/4 yields two ordinals around '/'.
            for (String valueElement : splitCombinedValue(enumValue)) {
                if (valueElement.matches("\\d+")) {
                    value += NumeralDisplay.getArabicNumeral_Ordinal(Integer.parseInt(valueElement));
                } else {
                    value += valueElement;
                }
            }

            // The spaces padded around the value keep it apart from the caption words, and trim
            // removes only the padding left at either end.
            String resultString = caption.replaceAll("\\+", " " + value + " ");
            result.append( resultString.trim() );
        }
        else {
            result.append( caption );

            String value = "";

            for (String valueElement : splitCombinedValue(enumValue)) {
                if (valueElement.matches("\\d+")) {
                    // Each number is rendered through NumeralDisplay using this level's format
                    // code, so two levels with different codes can show the same number
                    // differently.
                    value += NumeralDisplay.enumerationValueToString(Integer.parseInt(valueElement), enumFormat);
                } else {
                    value += valueElement;
                }
            }

            result.append( value );
        }

        return result.toString();
    }

    /**
     * Unlike displayEnumeration, this does not stop on null values and always prints levelsToPrint
     * levels joined by ':'. Both captions and values must cover every requested level.
     */
    private static String displayChronology( String[] captions,
                                             String[] chronoValues,
                                             int levelsToPrint) {

        StringBuilder result = new StringBuilder();

        for ( int i = 0; i < levelsToPrint; i = i + 1 ) {

            result.append( displaySpecificChronology(captions[i], chronoValues[i]) );

            if ( i < (levelsToPrint - 1) ) {
                result.append( ':' );
            }
        }

        return result.toString();
    }

    private static String displaySpecificChronology(String caption, String chronoValue) {
        StringBuilder result = new StringBuilder();
        boolean isMonth = false;
        boolean isSeason = false;

        // The month and season checks run before parentheses are stripped, and month wins over
        // season. So a caption like 'year(month)' is treated as a month caption even though only
        // 'year' is printed.
        if(caption.toLowerCase().contains("month")){
            isMonth = true;
        } else if(caption.toLowerCase().contains("season")){
            isSeason = true;
        }

        // Remove any substrings within parentheses
        if (caption.matches(".*\\(.*\\).*")) {
            caption = caption.replaceAll("\\(.*\\)", "");
        }

        result.append(caption);

        if (isMonth) {

            String value = "";

            for (String valueElement : splitCombinedValue(chronoValue)) {

                // Each digit run is a month number passed to HoldingsAbbreviation, and separators
                // are kept, so 1/2 becomes two abbreviations joined by '/'.
                if (valueElement.matches("\\d+")) {
                    int monthInt = Integer.parseInt(valueElement);
                    value += HoldingsAbbreviation.getMonthAbbreviate( monthInt );
                }
                else {
                    value += valueElement;
                }
            }

            result.append( value );
        }
        else if (isSeason) {

            String value = "";

            for (String valueElement : splitCombinedValue(chronoValue)) {

                if (valueElement.matches("\\d+")) {

                    int seasonInt = Integer.parseInt(valueElement);

                    // Season codes 21 to 24 map to names. Any other number adds nothing, but
                    // separators around it are kept, so 21/25 gives 'Spring/'.
                    switch (seasonInt) {
                        case 21:
                            value += "Spring";
                            break;

                        case 22:
                            value += "Summer";
                            break;

                        case 23:
                            value += "Autumn";
                            break;

                        case 24:
                            value += "Winter";
                            break;

                        default:
                            break;
                    }
                }
                else {
                    value += valueElement;
                }
            }

            result.append( value );
        }
        else {
            // Captions that are neither month nor season print the raw value unsplit, so letters
            // survive here but are dropped in the month and season paths.
            result.append(chronoValue);
        }

        return result.toString();
    }

    private static int countSimilarLevels( String[] array1, String[] array2, int maxLength) {
        // Returns the 1-based position of the first differing level, so the level where start and
        // end diverge is still printed. Identical arrays return maxLength. Example: {1, 3} against
        // {2, 3} gives 1, and {1, 3} against {1, 5} gives 2.
        for ( int i = 0; i < maxLength; i = i + 1) {
            if ( !array1[i].equals(array2[i]) ) {
                return i + 1;
            }
        }

        return maxLength;
    }

    /**
     * Use a regular expression to split the combined value into its constituent elements
     *
     * @param combinedValue a String of combined values formatted as: menumonic:numbering/menumonic:numbering/menumonic:numbering
     * @return a String[] of the constituent values of the combined string
     */
    public static String[] splitCombinedValue(String combinedValue) {
        // Only digit runs and the characters ':', '.', '/' and '-' are kept; letters, spaces and
        // anything else are dropped. So '12a/3' yields 12, / and 3, and a string with none of
        // these characters yields an empty array.
        Pattern pattern = Pattern.compile("\\d+|[:./-]");
        Matcher matcher = pattern.matcher(combinedValue);

        LinkedList<String> values = new LinkedList<>();

        while (matcher.find()) {
            values.add(matcher.group());
        }

        return values.toArray(new String[]{});
    }

    private static int findMaxLevel(String[] array) {

        if (array == null) {
            return 0;
        }

        // Levels are counted as one past the last non-blank entry, and blank entries before it
        // still count. So {"", "no.", null} gives 2, and a null array or one with only blank or
        // null entries gives 0.
        for (int i = array.length - 1; i >= 0; i = i - 1) {

            if (array[i] != null && !array[i].trim().equals("") ) {
                return i + 1;
            }
        }

        return 0;
    }
}
