package com.lm.serials.holdings.common;

/**
 * Code values for holdings data. Values repeat across groups, for example 'd' is both daily
 * frequency and day chronology, so compare a value only within its own group.
 */
public class MARCHoldingsConstant
{
    //Season
    public static final int SPRING     = 21; //Spring
    /**
     * Seasons use 21 to 24, outside the month range 1 to 12, so one numeric field can hold either
     * without ambiguity.
     */
    public static final int SUMMER     = 22; //Summer
    public static final int AUTUMN     = 23; //Autumn
    public static final int WINTER     = 24; //Winter
    //Month
    public static final int JANUARY    =  1; //January
    public static final int FEBRUARY   =  2; //February
    public static final int MARCH      =  3; //March
    public static final int APRIL      =  4; //April
    public static final int MAY        =  5; //May
    public static final int JUNE       =  6; //June
    public static final int JULY       =  7; //July
    public static final int AUGUST     =  8; //August
    public static final int SEPTEMBER  =  9; //September
    public static final int OCTOBER    = 10; //October
    public static final int NOVEMBER   = 11; //November
    public static final int DECEMBER   = 12; //December
    //Week
    public static final int WEEK_LAST           = 99;
    public static final int WEEK_NEXT_TO_LAST   = 98;
    public static final int WEEK_THIRD_TO_LAST  = 97;
    /**
     * 0 means every week, not a week number.
     */
    public static final int WEEK_EVERY          =  0; //Every Week
    public static final int WEEK_FIRST          =  1; //First Week
    public static final int WEEK_SECOND         =  2; //Second Week
    public static final int WEEK_THIRD          =  3; //Third Week
    public static final int WEEK_FOURTH         =  4; //Fourth Week
    public static final int WEEK_FIFTH          =  5; //Fifth Week
    //DayOfWeek
    public static final int SUNDAY     = 1; //Sunday
    /**
     * Days run from 1 for Sunday to 7 for Saturday.
     */
    public static final int MONDAY     = 2; //Monday
    public static final int TUESDAY    = 3; //Tuesday
    public static final int WEDNESDAY  = 4; //Wednesday
    public static final int THURSDAY   = 5; //Thursday
    public static final int FRIDAY     = 6; //Friday
    public static final int SATURDAY   = 7; //Saturday
    /**
     * The index is the day value minus one, so MONDAY (2) maps to "mo" at index 1.
     */
    public static final String [] DAYOFWEEK_STRING_CODES = { "su", "mo", "tu", "we", "th", "fr", "sa" };

    //Frequency Codes
    public static final char FREQ_ANNUAL               = 'a'; //Annual
    public static final char FREQ_BIMONTHLY            = 'b'; //Bimonthly
    public static final char FREQ_SEMIWEEKLY           = 'c'; //Semiweekly
    public static final char FREQ_DAILY                = 'd'; //Daily
    public static final char FREQ_BIWEEKLY             = 'e'; //Biweekly
    public static final char FREQ_SEMIANNUAL           = 'f'; //Semiannual (twice a year)
    public static final char FREQ_BIENNIAL             = 'g'; //Biennial (every two years)
    public static final char FREQ_TRIENNIAL            = 'h'; //Triennial (every three years)
    public static final char FREQ_THREE_TIMES_A_WEEK   = 'i'; //three times a week
    public static final char FREQ_THREE_TIMES_A_MONTH  = 'j'; //three times a month
    public static final char FREQ_CONTINUOUSLY_UPDATED = 'k'; //continuously updated
    public static final char FREQ_MONTHLY              = 'm'; //Monthly
    public static final char FREQ_QUARTERLY            = 'q'; //Quarterly
    public static final char FREQ_SEMIMONTHLY          = 's'; //Semimonthly
    public static final char FREQ_THREE_TIMES_A_YEAR   = 't'; //three times a year
    public static final char FREQ_WEEKLY               = 'w'; //Weekly
    public static final char FREQ_COMPLETELY_IRREGULAR = 'x'; //Completely irregular
    /**
     * Holds every frequency letter above. FREQ_NUMBER is not in it, so a membership test on this
     * set rejects 'n'.
     */
    public static final char [] FREQ_SET = new char [] { FREQ_ANNUAL,
                                                                 FREQ_BIMONTHLY,
                                                                 FREQ_SEMIWEEKLY,
                                                                 FREQ_DAILY,
                                                                 FREQ_BIWEEKLY,
                                                                 FREQ_SEMIANNUAL,
                                                                 FREQ_BIENNIAL,
                                                                 FREQ_TRIENNIAL,
                                                                 FREQ_THREE_TIMES_A_WEEK,
                                                                 FREQ_THREE_TIMES_A_MONTH,
                                                                 FREQ_CONTINUOUSLY_UPDATED,
                                                                 FREQ_MONTHLY,
                                                                 FREQ_QUARTERLY,
                                                                 FREQ_SEMIMONTHLY,
                                                                 FREQ_THREE_TIMES_A_YEAR,
                                                                 FREQ_WEEKLY,
                                                                 FREQ_COMPLETELY_IRREGULAR
                                                    };


    public static final char FREQ_NUMBER               = 'n';

    /**
     * Negative so these markers are never mistaken for a real count of units.
     */
    public static final int BIB_UNITS_PER_NEXT_LEVEL_VARIES = -1;
    public static final int BIB_UNITS_PER_NEXT_LEVEL_UNDETERMINED = -2;



    //Compression/Expansion Codes
    public static final char COMPRESSEXPAND_CANNOT_COMPRESS_EXPAND = '0'; //Cannot Compress or Expand
    public static final char COMPRESSEXPAND_COMPRESS_NOT_EXPAND = '1'; //Compress Not Expand
    public static final char COMPRESSEXPAND_COMPRESS_EXPAND = '2'; //Compress or Expand
    public static final char COMPRESSEXPAND_UNKNOWN = '3'; //Unknown
    /**
     * A space marks undefined or no information here and in several groups below. Trimming a code
     * string would lose it.
     */
    public static final char COMPRESSEXPAND_UNDEFINED = ' '; //Undefined

    //Caption Evaluation Codes
    public static final char CAPTIONEVALUATION_VERIFIED_ALL_LEVELS_PRESENT = '0'; //Verified, all levels present
    /**
     * 0 and 1 are verified, 2 and 3 unverified. An odd code means one or more levels are absent.
     */
    public static final char CAPTIONEVALUATION_VERIFIED_NOT_ALL_LEVELS_PRESENT = '1'; //Verified, one or more levels not present
    public static final char CAPTIONEVALUATION_UNVERIFIED_ALL_LEVELS_PRESENT = '2'; //Unverified, all levels present
    public static final char CAPTIONEVALUATION_UNVERIFIED_NOT_ALL_LEVELS_PRESENT = '3'; //Unverified, one or more levels not present
    public static final char CAPTIONEVALUATION_UNDEFINED = ' '; //Undefined

    //Holdings Level Codes
    public static final char HOLDINGSLEVEL_3       = '3'; //3 issue level
    public static final char HOLDINGSLEVEL_4       = '4'; //4 item level
    /**
     * Its value is '5', so a test against HOLDINGSLEVEL_4 alone will not match it.
     */
    public static final char HOLDINGSLEVEL_4_PIECE_DESIGNATION = '5'; //4 item level, piece designation required
    public static final char HOLDINGSLEVEL_NO_INFORMATION = ' ';

    //Holdings Form Codes
    public static final char HOLDINGSFORM_COMPRESSED = '0';
    /**
     * Even codes are compressed and odd ones uncompressed. 2 and 3 add the textual form.
     */
    public static final char HOLDINGSFORM_UNCOMPRESSED = '1';
    public static final char HOLDINGSFORM_COMPRESSED_TEXTUAL = '2';
    public static final char HOLDINGSFORM_UNCOMPRESSED_TEXTUAL = '3';
    public static final char HOLDINGSFORM_ITEM_NOT_PUBLISHED = '4';
    public static final char HOLDINGSFORM_NO_INFORMATION = ' ';

    //Type of Record Codes
    public static final char PUBLICATION_COMBINED = 'c'; //Combined Holdings
    public static final char PUBLICATION_PUBLISHED = 'p'; //Published Holdings
    public static final char PUBLICATION_OMITTED = 'o'; //Omitted Holdings

    //Chronology Codes
    public static final char CHRONOLOGYCODE_DAY         = 'd'; //Day
    public static final char CHRONOLOGYCODE_MONTH       = 'm'; //Month/Year
    public static final char CHRONOLOGYCODE_SEASON      = 's'; //Season
    public static final char CHRONOLOGYCODE_WEEK        = 'w'; //Week
    public static final char CHRONOLOGYCODE_YEAR        = 'y'; //Year
    public static final char CHRONOLOGYCODE_ENUMERATION = 'e';

    /**
     * Holds only constants and is never instantiated.
     */
    private MARCHoldingsConstant(){}
    
}
