/*
 * Models one serial issue as its enumeration (up to six basic and two alternative levels) and its
 * chronology (up to four basic levels and one alternative level). The issue pattern fixes how many
 * levels are used. The factories must run initialize before any setter, because the setters and
 * getters rely on the level counts and pattern captions it stores. setPublishedDate turns a date
 * into chronology values, and getPublishedDateFromChronology turns them back into a date.
 * generateNextEnumeration and generateNextIssue predict the following issue by incrementing with
 * carry, applying fixed combinations and calendar-change resets. compareTo orders issues by
 * enumeration first, then by chronology.
 */
package com.lm.serials.holdings.common;

import com.lm.common.lmoperator.text.DateOperator;
import com.lm.serials.common.IssueListSession;
import com.lm.serials.holdings.display.HoldingsDisplay;
import com.lm.serials.holdings.pattern.Pattern;
import com.lm.serials.holdings.pattern.model.PatternCode;
import com.lm.serials.holdings.pattern.model.PatternCodeValue;
import com.lm.serials.holdings.pattern.model.PatternCodeValueCombination;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The storage arrays always have fixed sizes of 6, 2, 4 and 1 slots. Only the first max*Levels
 * slots of each are meaningful, and every getter trims its result to that count.
 */
public class HoldingsIssue implements Comparable<HoldingsIssue> {
    private IssuePattern issuePattern = null;
    private Date publishedDate = null;
    private String[] enumeration = null;
    private String[] altEnumeration = null;
    private String[] chronology = null;
    private String[] altChronology = null;

    /**
     * Each count is the number of leading non-null captions of the matching caption array in the
     * pattern, computed once in initialize.
     */
    private int maxEnumLevels = 0;
    private int maxAltEnumLevels = 0;
    private int maxChronoLevels = 0;
    private int maxAltChronoLevels = 0;


    /**
     * Demo: builds two consecutive issues from one parsed pattern and sets their chronology by
     * hand. A null published date means no chronology is derived. It then prints the pair through
     * HoldingsDisplay with four different second arguments.
     */
    public static void main ( String[] args ) {
        IssuePattern basicPattern = IssuePattern.parseIssuePatternFromString("$82001$ano.$i(year)$j(month)$k(day)$wd$yodsu");

        HoldingsIssue currentIssue = HoldingsIssue.createHoldingsIssue(basicPattern, null, new String[]{"1"}, new String[]{});
        // "1/2" is a combined value; getFirstOfStringValue reads it as 1 when issues are compared.
        currentIssue.setChronology(new String[]{"2012", "1/2", "1"});

        HoldingsIssue nextIssue = HoldingsIssue.createHoldingsIssue(basicPattern, null, new String[]{"2"}, new String[]{});
        nextIssue.setChronology(new String[]{"2012", "3/4", "1"});

        System.out.println(HoldingsDisplay.display(new HoldingsIssue[]{currentIssue, nextIssue}, 0));
        System.out.println(HoldingsDisplay.display(new HoldingsIssue[]{currentIssue, nextIssue}, 3));
        System.out.println(HoldingsDisplay.display(new HoldingsIssue[]{currentIssue, nextIssue}, 2));
        System.out.println(HoldingsDisplay.display(new HoldingsIssue[]{currentIssue, nextIssue}, 1));
    }

    /**
     * The constructor is private, so the two factories are the only way to get an instance, and
     * initialize always runs on it first.
     */
    private HoldingsIssue() {}

    /**
     * Returns null for a null pattern. Otherwise every value slot starts null until a setter fills
     * it.
     */
    public static HoldingsIssue createHoldingsIssue(IssuePattern issuePattern) {
        if (issuePattern == null)
            return null;

        HoldingsIssue newObject = new HoldingsIssue();
        newObject.initialize(issuePattern);

        return newObject;
    }

    /**
     * initialize has to come first, because setPublishedDate reads the pattern and
     * maxChronoLevels. A null date leaves the chronology slots null. An alternative array whose
     * length differs from the alternative level count (including null) is ignored by
     * setAltEnumeration.
     */
    public static HoldingsIssue createHoldingsIssue(IssuePattern issuePattern, Date publishedDate, String[] enumeration, String[] altEnumeration) {
        if (issuePattern == null)
            return null;

        HoldingsIssue newObject = new HoldingsIssue();
        newObject.initialize(issuePattern);
        newObject.setPublishedDate(publishedDate);
        newObject.setEnumeration(enumeration);
        newObject.setAltEnumeration(altEnumeration);

        return newObject;
    }

    private void initialize(IssuePattern issuePattern) {
        this.issuePattern = issuePattern;

        /**
         * Calculate the dimensions of this object: the number of levels
         *  is the count of leading non-null captions of the issue pattern.
         */
        String[] captionsEnum = this.issuePattern.getCaptionsEnumeration();
        // The loop stops at the first null caption. For example, captions {"v.", "no.", null, ...}
        // give 2 levels. The caption array itself must not be null, since its length is read.
        this.maxEnumLevels = 0;
        for (this.maxEnumLevels = 0; this.maxEnumLevels < captionsEnum.length; this.maxEnumLevels++)
            if (captionsEnum[this.maxEnumLevels] == null)
                break;
        // A fixed six slots. setEnumeration(String[]) writes by index, so callers must pass at
        // most six values.
        this.enumeration = new String[6];

        String[] altCaptionsEnum = issuePattern.getAlternativeCaptionsEnumeration();
        this.maxAltEnumLevels = 0;
        for (this.maxAltEnumLevels = 0; this.maxAltEnumLevels < altCaptionsEnum.length; this.maxAltEnumLevels++)
            if (altCaptionsEnum[this.maxAltEnumLevels] == null)
                break;
        this.altEnumeration = new String[2];

        String[] captionsChrono = issuePattern.getCaptionsChronology();
        this.maxChronoLevels = 0;
        for (this.maxChronoLevels = 0; this.maxChronoLevels < captionsChrono.length; this.maxChronoLevels++)
            if (captionsChrono[this.maxChronoLevels] == null)
                break;
        this.chronology = new String[4];

        String[] altCaptionsChrono = issuePattern.getAlternativeCaptionsChronology();
        this.maxAltChronoLevels = 0;
        for (this.maxAltChronoLevels = 0; this.maxAltChronoLevels < altCaptionsChrono.length; this.maxAltChronoLevels++)
            if (altCaptionsChrono[this.maxAltChronoLevels] == null)
                break;
        this.altChronology = new String[1];
    }

    public IssuePattern getIssuePattern() {
        return issuePattern;
    }

    /**
     * Sets calendar fields from chronology values, choosing the field by the parenthesised keyword
     * in each caption. Fields whose captions match no keyword are left as they were. Only the
     * first maxLength captions are read; these are non-null by the way the level counts are built.
     */
    private void parseDateBackFromChronologyStringArray(String[] chronoCaptions,
                                                        String[] chronologyValues,
                                                        int maxLength,
                                                        Calendar outputCalendar) {
        if ((chronoCaptions != null) && (maxLength > 0)) {
            int season = -1;
            boolean hasMonthSet = false;
            boolean hasDateSet = false;

            for (int i = 0; i < maxLength; i++) {
                String caption = chronoCaptions[i].toLowerCase();
                if (caption.contains("(year)")) {
                    // This reverses the addToUSYear offset that parseDateIntoChronology adds. A
                    // combined value such as "2011/2012" contributes its first year, 2011.
                    int year = HoldingsIssue.getFirstOfStringValue(chronologyValues[i]) - IssueListSession.addToUSYear();
                    outputCalendar.set(Calendar.YEAR, year);
                } else if (caption.contains("(season)")) {
                    season = HoldingsIssue.getFirstOfStringValue(chronologyValues[i]);
                } else if (caption.contains("(month)")) {
                    hasMonthSet = true;
                    outputCalendar.set(Calendar.MONTH,
                            PatternCode.translatePatternCodeMonthToJavaMonth(
                                    HoldingsIssue.getFirstOfStringValue(chronologyValues[i])));
                } else if (caption.contains("(day)")) {
                    hasDateSet = true;
                    outputCalendar.set(Calendar.DATE, HoldingsIssue.getFirstOfStringValue(chronologyValues[i]));
                } else if (caption.contains("(hour)")) {
                    // A value such as "14:30" sets hour 14 and minute 30. A bare "9" sets 09:00.
                    // Other shapes leave the time unchanged.
                    if (chronologyValues[i].matches("\\d+[:.-/]\\d+")) {
                        outputCalendar.set(Calendar.HOUR_OF_DAY, HoldingsIssue.getFirstOfStringValue(chronologyValues[i]));
                        outputCalendar.set(Calendar.MINUTE, HoldingsIssue.getLastOfStringValue(chronologyValues[i]));
                    } else if (chronologyValues[i].matches("\\d+")) {
                        outputCalendar.set(Calendar.HOUR_OF_DAY, HoldingsIssue.getFirstOfStringValue(chronologyValues[i]));
                        outputCalendar.set(Calendar.MINUTE, 0);
                    }
                }
            }
            // A season only decides the month when no month caption was seen. Codes 21 to 24 map
            // to March, June, September and December, and the day defaults to 20. For example,
            // values "2012" and "22" give June 20 (year shifted by the offset). An unknown season
            // code leaves the month alone but still sets day 20 when no day was given.
            if ((season != -1) && (!hasMonthSet)) {
                switch (season) {
                    case 21: outputCalendar.set(Calendar.MONTH, Calendar.MARCH);  break;
                    case 22: outputCalendar.set(Calendar.MONTH, Calendar.JUNE);   break;
                    case 23: outputCalendar.set(Calendar.MONTH, Calendar.SEPTEMBER); break;
                    case 24: outputCalendar.set(Calendar.MONTH, Calendar.DECEMBER); break;
                }
                if (!hasDateSet) {
                    outputCalendar.set(Calendar.DATE, 20);
                }
            }
        }
    }

    public Date getPublishedDate() {
        return publishedDate;
    }

    /**
     * Starts from January 1, 2000, keeping the current time of day, so any field the chronology
     * lacks keeps that default. For example, a chronology with only a year gives January 1 of that
     * year. The alternative chronology is applied second, so it overrides fields the basic one
     * already set.
     */
    public Date getPublishedDateFromChronology() {
        Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.set(2000, 0, 1);

        String[] captionChronoArray = this.issuePattern.getCaptionsChronology();
        String[] altCaptionChronoArray = this.issuePattern.getAlternativeCaptionsChronology();

        parseDateBackFromChronologyStringArray(captionChronoArray, chronology, maxChronoLevels, calendar);
        parseDateBackFromChronologyStringArray(altCaptionChronoArray, altChronology, maxAltChronoLevels, calendar);

        return calendar.getTime();
    }

    /**
     * Stores the date even when it is null. A null date leaves the chronology untouched; otherwise
     * both chronology arrays are rebuilt from scratch, discarding earlier values.
     */
    public void setPublishedDate(Date publishedDate) {
        this.publishedDate = publishedDate;
        if (publishedDate == null)
            return;

        Calendar calendar = Calendar.getInstance(Locale.US);
        DateOperator.setDate(calendar, publishedDate);

        String[] captionChronoArray = this.issuePattern.getCaptionsChronology();
        String[] altCaptionChronoArray = this.issuePattern.getAlternativeCaptionsChronology();

        if ((captionChronoArray != null) && (maxChronoLevels > 0)) {
            this.chronology = new String[4];
            // Pre-filling with "0" means a level whose caption matches no date keyword still ends
            // up with "0" rather than null.
            Arrays.fill(this.chronology, 0, maxChronoLevels, "0"); /* chronolgy's length may be bigger than captionsChronology's length */
            parseDateIntoChronology(calendar, captionChronoArray, this.chronology, maxChronoLevels);
        }
        if ((altCaptionChronoArray != null) && (maxAltChronoLevels > 0)) {
            this.altChronology = new String[1];
            Arrays.fill(this.altChronology, 0, maxAltChronoLevels, "0"); /* altChronolgy's length may be bigger than altCaptionsChronology's length */
            parseDateIntoChronology(calendar, altCaptionChronoArray, this.altChronology, maxAltChronoLevels);
        }
    }

    /**
     * Writes date parts into chronoValues by keyword, for the first maxLength captions. The checks
     * run in the order year, season, month, day, hour, and the first keyword contained in a
     * caption wins. Unlike the reverse parse, parentheses are not required.
     * generateNextEnumeration also calls this with enumeration captions, so date-named enumeration
     * levels receive date values.
     */
    private void parseDateIntoChronology (Calendar publishedCalendar, String[] chronoCaptions, String[] chronoValues, int maxLength) {
        if ((chronoCaptions != null) && (maxLength > 0)) {
            for (int i = 0; i < maxLength; i++) {
                String caption = chronoCaptions[i].toLowerCase();
                if (caption.toLowerCase().contains("year")) {
                    chronoValues[i] = String.valueOf(publishedCalendar.get(Calendar.YEAR) + IssueListSession.addToUSYear());
                } else if (caption.toLowerCase().contains("season")) {
                    /*
                        Season   Months
                        ------   ------
                        Spring   March, April, May
                        Summer   June, July, August
                        Fall     September, October, November
                        Winter   December, January, February
                    */

                    Calendar seasonCal = Calendar.getInstance(Locale.US);
                    // Zeroing the time makes each season boundary midnight. A date at 00:00 on
                    // March 1 is therefore not before the boundary and counts as spring.
                    seasonCal.set(Calendar.HOUR_OF_DAY, 0);
                    seasonCal.set(Calendar.MINUTE, 0);
                    seasonCal.set(Calendar.SECOND, 0);
                    seasonCal.set(Calendar.MILLISECOND, 0);
                    Date[] seasonStartDates = new Date[4]; // Spring, Summer, Fall, Winter

                    // Start dates of the seasons in the year of publication
                    seasonCal.set(publishedCalendar.get(Calendar.YEAR), Calendar.MARCH, 1);
                    seasonStartDates[0] = seasonCal.getTime();
                    seasonCal.set(publishedCalendar.get(Calendar.YEAR), Calendar.JUNE, 1);
                    seasonStartDates[1] = seasonCal.getTime();
                    seasonCal.set(publishedCalendar.get(Calendar.YEAR), Calendar.SEPTEMBER, 1);
                    seasonStartDates[2] = seasonCal.getTime();
                    seasonCal.set(publishedCalendar.get(Calendar.YEAR), Calendar.DECEMBER, 1);
                    seasonStartDates[3] = seasonCal.getTime();
            
                    // For example, 2012-07-15 is on or after June 1 but before September 1, so it
                    // gets 22. Dates before March 1 or on or after December 1 both get 24.
                    Date publishedDate = publishedCalendar.getTime();
                    if (publishedDate.before(seasonStartDates[0])) {
                        // Winter
                        chronoValues[i] = String.valueOf(24);
                    } else if (publishedDate.before(seasonStartDates[1])) {
                        // Spring
                        chronoValues[i] = String.valueOf(21);
                    } else if (publishedDate.before(seasonStartDates[2])) {
                        // Summer
                        chronoValues[i] = String.valueOf(22);
                    } else if (publishedDate.before(seasonStartDates[3])) {
                        // Fall
                        chronoValues[i] = String.valueOf(23);
                    } else {
                        // Winter
                        chronoValues[i] = String.valueOf(24);
                    }
                } else if (caption.toLowerCase().contains("month")) {
                    chronoValues[i] = String.valueOf(PatternCode.translateJavaMonthToPatternCodeMonth(publishedCalendar.get(Calendar.MONTH)));
                } else if (caption.toLowerCase().contains("day")) {
                    chronoValues[i] = String.valueOf(publishedCalendar.get(Calendar.DAY_OF_MONTH));
                } else if (caption.toLowerCase().contains("hour")) {
                    // Hour and minute are not zero-padded, so 9:05 becomes "9:5". The reverse
                    // parse still reads this as hour 9, minute 5.
                    String time = String.valueOf(publishedCalendar.get(Calendar.HOUR_OF_DAY)) + ":" + publishedCalendar.get(Calendar.MINUTE);
                    chronoValues[i] = time;
                }
            }
        }
    }

    /**
     * The level counts are fixed by initialize and never change afterwards.
     */
    public int getLevelsOfEnumeration() {
        return maxEnumLevels;
    }

    public int getLevelsOfAltEnumeration() {
        return maxAltEnumLevels;
    }

    public int getLevelsOfChronology() {
        return maxChronoLevels;
    }

    public int getLevelsOfAltChronology() {
        return maxAltChronoLevels;
    }

    /**
     * Returns only the used leading captions, in a new array sized to the level count.
     */
    public String[] getEnumerationCaptions () {
        String[] result = new String[maxEnumLevels];
        String[] fullEnum = this.issuePattern.getCaptionsEnumeration();
        for (int i=0; i<maxEnumLevels; i++) {
            result[i] = fullEnum[i];
        }
        return result;
    }

    public String[] getAltEnumerationCaptions () {
        String[] result = new String[maxAltEnumLevels];
        String[] fullAltEnum = this.issuePattern.getAlternativeCaptionsEnumeration();
        for (int i=0; i<maxAltEnumLevels; i++) {
            result[i] = fullAltEnum[i];
        }
        return result;
    }

    public String[] getChronologyCaptions () {
        String[] result = new String[maxChronoLevels];
        String[] fullChrono = this.issuePattern.getCaptionsChronology();
        for (int i=0; i<maxChronoLevels; i++) {
            result[i] = fullChrono[i];
        }
        return result;
    }

    public String[] getAltChronologyCaptions () {
        String[] result = new String[maxAltChronoLevels];
        String[] fullAltChrono = this.issuePattern.getAlternativeCaptionsChronology();
        for (int i=0; i<maxAltChronoLevels; i++) {
            result[i] = fullAltChrono[i];
        }
        return result;
    }

    /**
     * A level outside 0 to levels-1 is silently ignored.
     */
    public void setEnumeration (int level, String value) {
        if ((level >= 0) && (level < getLevelsOfEnumeration())) {
            this.enumeration[level] = value;
        }
    }

    /**
     * Copies values until the first null entry, so {"3", null, "9"} sets only level 0. Slots
     * beyond the copied ones keep their earlier values. The level count is not checked here.
     */
    public void setEnumeration (String[] value) {
        if (value == null)
            return;
        for (int i=0; (i<value.length) && (value[i] != null); i++) {
            this.enumeration[i] = value[i];
        }
    }

    public void setAltEnumeration (int level, String value) {
        if ((level >= 0) && (level < getLevelsOfAltEnumeration())) {
            this.altEnumeration[level] = value;
        }
    }

    /**
     * Unlike setEnumeration, this is all-or-nothing: an array whose length is not exactly the
     * alternative level count is ignored entirely. This is why the demo's empty array has no
     * effect when alternative levels exist.
     */
    public void setAltEnumeration (String[] value) {
        if ((value == null) || (value.length != getLevelsOfAltEnumeration()))
            return;
        for (int i=0; i<getLevelsOfAltEnumeration(); i++) {
            this.altEnumeration[i] = value[i];
        }
    }

    /**
     * Same copy-until-null rule as setEnumeration. The alternative chronology has no array setter
     * and is only filled through setPublishedDate.
     */
    public void setChronology(String[] value) {
        if (value == null)
            return;
        for (int i=0; (i<value.length) && (value[i] != null); i++) {
            this.chronology[i] = value[i];
        }
    }


    /**
     * Returns a new array trimmed to the level count, so callers can modify it without changing
     * this issue.
     */
    public String[] getEnumerationAsArray() {
        String[] result = new String[maxEnumLevels];
        for (int i=0; i<maxEnumLevels; i++) {
            result[i] = this.enumeration[i];
        }
        return result;
    }

    public String[] getAltEnumerationAsArray() {
        String[] result = new String[maxAltEnumLevels];
        for (int i=0; i<maxAltEnumLevels; i++) {
            result[i] = this.altEnumeration[i];
        }
        return result;
    }

    public String[] getChronologyAsArray() {
        String[] result = new String[maxChronoLevels];
        for (int i=0; i<maxChronoLevels; i++) {
            result[i] = this.chronology[i];
        }
        return result;
    }

    public String[] getAltChronologyAsArray() {
        String[] result = new String[maxAltChronoLevels];
        for (int i=0; i<maxAltChronoLevels; i++) {
            result[i] = this.altChronology[i];
        }
        return result;
    }


    /**
     * The numbering scheme uses the same eight-slot layout as the enumeration: basic levels at 0
     * to 5, alternative levels at 6 and 7.
     */
    public String[] getEnumDisplayFormat() {
        String[] result = new String[maxEnumLevels];
        String[] numberingScheme = this.issuePattern.getNumberingScheme();

        for (int i=0; i<maxEnumLevels; i++) {
            result[i] = numberingScheme[i];
        }
        return result;
    }

    public String[] getAltEnumDisplayFormat() {
        String[] result = new String[maxAltEnumLevels];
        String[] numberingScheme = this.issuePattern.getNumberingScheme();

        for (int i=0; i<maxAltEnumLevels; i++) {
            result[i] = numberingScheme[i+6];
        }
        return result;
    }

    @Override public String toString() {
        return HoldingsDisplay.getDetailedDisplay(this);
    }



    /**
     * Generate the enumeration of the next issue, given specific date.
     * Use incrementValuesInStringArray() to move to the next number.
     * Fixed enumeration combinations of the regularity patterns and
     * calendar changes ($x) are applied as well.
     * 
     * The result has 8 elements: basic enumeration at 0-5,
     * alternative enumeration at 6-7.
     */
    public String[] generateNextEnumeration (IssuePattern issuePattern,
                                             String[] currentEnum,
                                             String[] currentAltEnum,
                                             Date dateOfNewIssue) {
        // The layout of units, restart flags and result is shared: slots 0 to 5 are basic
        // enumeration and slots 6 and 7 are alternative enumeration.
        String[] result = new String[8];
        int[] unitsPerHigherLevel = issuePattern.getUnitsPerHigherLevel();
        boolean[] numberingRestart = issuePattern.getIsNumberingRestart();



        /**
         * Increment the basic enumeration, using units per higher level and numbering restart.
         */
        String[] oldEnum = currentEnum;
        // Increments a clone so the caller's array stays unchanged. oldEnum keeps the
        // pre-increment values that checkCalendarChange needs.
        currentEnum = currentEnum.clone();
        incrementValuesInStringArray (currentEnum, Arrays.copyOfRange(numberingRestart, 0, 6),
                                      Arrays.copyOfRange(unitsPerHigherLevel, 0, 6));
        if (dateOfNewIssue != null) {
            Calendar calendar = Calendar.getInstance(Locale.US);
            calendar.setTime(dateOfNewIssue);
            String[] enumCaptions = issuePattern.getCaptionsEnumeration();
            // Runs after the increment, so a level whose caption names a date part takes the new
            // issue's date value instead of the incremented number. The captions must be non-null
            // up to currentEnum.length.
            parseDateIntoChronology(calendar, enumCaptions, currentEnum, currentEnum.length);
        }



        /**
         * Regularities may carry fixed enumeration combinations.
         * A value matching such a combination is replaced by "start/end".
         */
        for (RegularityPattern regPattern : issuePattern.getRegularityPatternList()) {
            // getEnumFixedLevel is one-based, hence the -1. A value is only tested while it is
            // still purely digits, so once a combination has replaced it, later combinations no
            // longer match it. For example, a combination with start 5 and end 6 that matches 5
            // turns the value into "5/6". The next increment then reads the last part and gives 7.
            for (PatternCode inputPatternCode : regPattern.translateToPatternCode()) {
                if (inputPatternCode.hasEnumCombinationFixed()) {
                    int enumLevel = inputPatternCode.getEnumFixedLevel() - 1;
                    for (PatternCodeValue enumFixed : inputPatternCode.getEnumFixed()) {
                        PatternCodeValueCombination enumFixedComb = (PatternCodeValueCombination)enumFixed;
                        if ((currentEnum[enumLevel].matches("\\d+")) &&
                            (enumFixedComb.match(Integer.parseInt(currentEnum[enumLevel])))) {
                                currentEnum[enumLevel] = enumFixedComb.getStartValue() + "/" + enumFixedComb.getEndValue();
                        }
                    }
                }
            }
        }


        /**
         * Check if $x exists in the pattern.
         * If so, reset the enumeration to new starting point at the date given.
         */
        List<Integer> calChangeList = issuePattern.getCalendarChangeList();
        // A calendar-change match replaces the whole incremented basic enumeration, including any
        // fixed-combination result. Without a date, no calendar change is checked.
        if ((calChangeList != null) && (calChangeList.size() > 0) && (dateOfNewIssue != null)) {
            String[] enumFromCalendarChangeCheck =
                checkCalendarChange(issuePattern, dateOfNewIssue, oldEnum);
            if (enumFromCalendarChangeCheck != null) {
                currentEnum = enumFromCalendarChangeCheck;
            }
        }


        /**
         * Increment the alternative enumeration as well.
         */
        if ((currentAltEnum != null) && (currentAltEnum.length > 0)) {
            // The alternative enumeration increments on its own, using slots 6 and 7 of the units
            // and restart flags. It never carries into the basic levels.
            currentAltEnum = currentAltEnum.clone();
            incrementValuesInStringArray (currentAltEnum, Arrays.copyOfRange(numberingRestart, 6, 8),
                    Arrays.copyOfRange(unitsPerHigherLevel, 6, 8));
            if (dateOfNewIssue != null) {
                Calendar calendar = Calendar.getInstance(Locale.US);
                calendar.setTime(dateOfNewIssue);
                String[] altEnumCaptions = issuePattern.getAlternativeCaptionsEnumeration();
                parseDateIntoChronology(calendar, altEnumCaptions, currentAltEnum, currentAltEnum.length);
            }
        }



        /**
         * Merge basic&supl enum, and alternative enum.
         */
        for (int i=0; (i<6) && (i < currentEnum.length); i++) {
            result[i] = currentEnum[i];
        }
        for (int i=0; (i<2) && (i < currentAltEnum.length); i++) {
            result[i+6] = currentAltEnum[i];
        }


        return result;
    }


    /**
     * Returns a reset enumeration when the new issue's date hits one of the pattern's
     * calendar-change codes, or null when none matches. The first matching code wins.
     */
    private String[] checkCalendarChange(IssuePattern issuePattern, Date dateOfNewIssue, String[] enumOfLastIssue) {
        boolean[] numberingRestart = issuePattern.getIsNumberingRestart();
        List<Integer> calChangeList = issuePattern.getCalendarChangeList();

        Calendar newIssueCal = Calendar.getInstance(Locale.US);
        newIssueCal.setTime(dateOfNewIssue);

        String[] resultEnum = new String[enumOfLastIssue.length];
        boolean matchCalendarChange = false;

        /* Conditions where we shouldn't reset enumeration to a new value */
        if (dateOfNewIssue == null)
            return null;
        if (calChangeList == null)
            return null;
        if (calChangeList.size() == 0)
            return null;


        /**
         * When the new issue falls on a calendar change, the first level is the
         * last issue's value increased by 1 and restarting levels begin at 1.
         */
        for (Integer integer : calChangeList) {
            int calChange = integer;

            // Find out if issue date is after or before a calendar change, e.g. $x1 (January), $x21 (Spring)
            if ((1 <= calChange) && (calChange <= 12)) {
                // Codes 1 to 12 are months and match when the new issue falls in that month.
                int month = PatternCode.translateJavaMonthToPatternCodeMonth(newIssueCal.get(Calendar.MONTH));
                matchCalendarChange = (month == calChange);
            } else if ((21 <= calChange) && (calChange <= 24)) {
                int currentSeason = PatternCode.translateDateToSeason(newIssueCal.getTime());
                matchCalendarChange = (calChange == currentSeason);
            } else if ((100 < calChange) && (calChange <= 1231)) {
                // Other codes are read as MMDD. For example, 701 becomes July 1 of the new issue's
                // year at midnight. With a predicted previous issue on 2012-06-15 and a new issue
                // on 2012-07-01 this matches. Codes in none of the three ranges never match.
                int month = calChange / 100;
                int day = calChange % 100;
                month = PatternCode.translatePatternCodeMonthToJavaMonth(month);

                // Construct changing date with year of new issue date
                Calendar changeDate = Calendar.getInstance(Locale.US);
                changeDate.clear();
                changeDate.set(newIssueCal.get(Calendar.YEAR), month, day);

                // Check if changing date lies between previous issue and new issue
                Date prevDate = Pattern.predictPreviousIssueDateByBasic(issuePattern, newIssueCal.getTime());
                Calendar prevCalendar = Calendar.getInstance(Locale.US);
                prevCalendar.setTime(prevDate);
                // The change date counts for the first issue on or after it, so a previous issue on
                // the change date does not count again.
                matchCalendarChange = ((prevCalendar.before(changeDate)) && (!newIssueCal.before(changeDate)));
            }
            if (matchCalendarChange)
            break;
        }
        if (matchCalendarChange) {
            System.out.println("*** Match calendar change ($x) ***");
            // The first level becomes the last number of the previous first level plus one, so "3"
            // becomes "4" and "3/4" becomes "5". Levels with a restart flag begin at 1, and the
            // others keep their previous values.
            int val = HoldingsIssue.getLastOfStringValue(enumOfLastIssue[0]) + 1;
            resultEnum[0] = String.valueOf(val);
            for (int enumIter=1; enumIter<enumOfLastIssue.length; enumIter++) {
                if (numberingRestart[enumIter]) {
                    resultEnum[enumIter] = String.valueOf(1);
                } else {
                    resultEnum[enumIter] = enumOfLastIssue[enumIter];
                }
            }
            return resultEnum;
        }
        return null;
    }

    /**
     * Works on trimmed copies of this issue's values, so this issue is not changed.
     */
    public String[] generateNextEnumeration(Date dateOfNewIssue) {
        String[] currentEnum = this.getEnumerationAsArray();
        String[] currentAltEnum = this.getAltEnumerationAsArray();
        return this.generateNextEnumeration(issuePattern, currentEnum, currentAltEnum, dateOfNewIssue);
    }

    /**
     * Increments in place from the lowest level (the last index) upward, stopping at the first
     * level that does not carry. The top level never carries. A units value of 0 disables carrying
     * for that level.
     */
    private static void incrementValuesInStringArray (String[] values,
                                          boolean[] numberingRestart,
                                          int[] unitsPerHigherLevel) {
        int enumVal;

        for (int i = values.length - 1; i >= 0; i--) {
            enumVal = 1;
            // The last number of a combined value is used, so "3/4" becomes 5.
            enumVal = HoldingsIssue.getLastOfStringValue(values[i]) + 1;
            values[i] = String.valueOf(enumVal);

            /* Restarting level exceeded its units: start at 1 and carry to the higher level */
            if ((i > 0) &&
                (numberingRestart != null) &&
                (numberingRestart[i]) &&
                (unitsPerHigherLevel != null) &&
                (unitsPerHigherLevel[i] > 0) &&
                (enumVal > unitsPerHigherLevel[i])) {
                    values[i] = String.valueOf(1);
                    continue;
            } else if ((i > 0) &&
                       (numberingRestart != null) &&
                       (!numberingRestart[i]) &&
                       (unitsPerHigherLevel != null) &&
                       (unitsPerHigherLevel[i] > 0) &&
                       (enumVal > unitsPerHigherLevel[i]) &&
                       ((enumVal % unitsPerHigherLevel[i]) == 1)) {
                /* Continuous numbering entered a new higher unit: carry to the higher level */
                continue;
            }
            break;
        }
    }

    /**
     * Splits the eight-slot result back into the used basic levels and slots 6 onward for the
     * alternative levels. The factory then derives the chronology from the date. The alternative
     * array stays null when there are no alternative levels, which the setter ignores.
     */
    public HoldingsIssue generateNextIssue (Date dateOfNewIssue) {
        String[] nextFullEnum = this.generateNextEnumeration(dateOfNewIssue);
        String[] nextEnum = null;   /* Main enumeration array */
        String[] nextAltEnum = null; /* Alternative enumeration array */

        nextEnum = Arrays.copyOf(nextFullEnum, this.getLevelsOfEnumeration());
        if (this.getLevelsOfAltEnumeration() > 0)
            nextAltEnum = Arrays.copyOfRange(nextFullEnum, 6, 6 + this.getLevelsOfAltEnumeration());

        return HoldingsIssue.createHoldingsIssue(this.issuePattern, dateOfNewIssue, nextEnum, nextAltEnum);
    }

    public boolean isPreviousIssueFrom(HoldingsIssue otherIssue) {
        // Predicting without a date skips date-derived levels and calendar changes, though fixed
        // combinations still apply. The other issue's raw slots are laid out in the same
        // eight-slot form, with unused slots null on both sides.
        String[] nextEnum = this.generateNextEnumeration(null);
        String[] otherNextEnum = new String[8];

        for (int i=0; (i<6) && (i<otherIssue.enumeration.length); i++) {
            otherNextEnum[i] = otherIssue.enumeration[i];
        }
        for (int i=0; (i<2) && (i<otherIssue.altEnumeration.length); i++) {
            otherNextEnum[6+i] = otherIssue.altEnumeration[i];
        }

        return Arrays.equals(nextEnum, otherNextEnum);
    }

    /**
     * Equality needs equal patterns and element-wise equal value arrays. The published date is not
     * compared.
     */
    @Override public boolean equals (Object o) {
        if (o instanceof HoldingsIssue) {
            if (this.issuePattern.equals(((HoldingsIssue)o).issuePattern)) {
                boolean isEqual = true;
                isEqual = isEqual && Arrays.equals(this.enumeration, ((HoldingsIssue)o).enumeration);
                isEqual = isEqual && Arrays.equals(this.altEnumeration, ((HoldingsIssue)o).altEnumeration);
                isEqual = isEqual && Arrays.equals(this.chronology, ((HoldingsIssue)o).chronology);
                isEqual = isEqual && Arrays.equals(this.altChronology, ((HoldingsIssue)o).altChronology);
                return isEqual;
            }
            return false;
        }
        return false;
    }

    @Override public int hashCode() {
        // The pattern is left out of the hash, which stays consistent with equals, since equal
        // issues have equal arrays.
        return Arrays.deepHashCode(new Object[]{enumeration, altEnumeration, chronology, altChronology});
    }

    /**
     * Compares level by level up to the larger level count. A null value sorts before a non-null
     * one, and only the first number of a value counts, so "3/4" compares as 3. A non-numeric
     * value makes the comparison return -1 after printing the exception.
     */
    @Override public int compareTo (HoldingsIssue other) {
        int maxEnumLevels = Math.max(this.maxEnumLevels, other.maxEnumLevels);
        for (int i=0; i<maxEnumLevels; i++) {
            try {
                if (this.enumeration[i] == null) {
                    if (other.enumeration[i] == null)
                        continue;
                    return -1;
                } else if (other.enumeration[i] == null) {
                    return 1;
                }
                int thisEnum = HoldingsIssue.getFirstOfStringValue(this.enumeration[i]);
                int otherEnum = HoldingsIssue.getFirstOfStringValue(other.enumeration[i]);
                if (thisEnum == otherEnum) {
                    continue;
                } else {
                    return new Integer(thisEnum).compareTo(otherEnum);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return -1;
            }
        }


        // When the enumerations are equal, an issue without chronology levels sorts before one
        // that has them.
        if ((this.maxChronoLevels == 0) && (other.maxChronoLevels > 0)) {
            return -1;
        } else if ((this.maxChronoLevels > 0) && (other.maxChronoLevels == 0)) {
            return 1;
        }
        int maxChronolevels = Math.max(this.maxChronoLevels, other.maxChronoLevels);
        for (int i=0; i<maxChronolevels; i++) {
            try {
                if (this.chronology[i] == null) {
                    if (other.chronology[i] == null)
                        continue;
                    return -1;
                } else if (other.chronology[i] == null) {
                    return 1;
                }
                int thisChrono = HoldingsIssue.getFirstOfStringValue(this.chronology[i]);
                int otherChrono = HoldingsIssue.getFirstOfStringValue(other.chronology[i]);
                if (thisChrono == otherChrono) {
                    continue;
                } else {
                    return new Integer(thisChrono).compareTo(otherChrono);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return -1;
            }
        }

        return 0;
    }

    /**
     * Pure digits are parsed directly; otherwise the string is split on ':', '.', '/' or '-' and
     * the first part is used. For example, "2011/2012" gives 2011. A non-numeric part throws
     * NumberFormatException.
     */
    private static int getFirstOfStringValue (String string) {
        if (string.matches("\\d+")) {
            return Integer.parseInt(string);
        }
        String[] strArr = string.split("[:./-]");
        return Integer.parseInt(strArr[0]);
    }

    /**
     * Same splitting as getFirstOfStringValue, but returns the last part, so "3/4" gives 4 and
     * "2011/2012" gives 2012.
     */
    private static int getLastOfStringValue (String string) {
        if (string.matches("\\d+")) {
            return Integer.parseInt(string);
        }
        String[] strArr = string.split("[:./-]");
        return Integer.parseInt(strArr[strArr.length - 1]);
    }
}
