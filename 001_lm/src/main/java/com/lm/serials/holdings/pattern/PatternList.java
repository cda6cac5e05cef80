package com.lm.serials.holdings.pattern;

import com.lm.serials.holdings.common.util.NumeralDisplay;

/**
 * Item tables of the pattern combos of the check-in screens. Callers read a combo's selection
 * index straight into the code table beside its label table, so each label table runs in the same
 * order as its codes: numFormat with numSche, freList with MARCHoldingsConstant.FREQ_SET, dayList
 * with MARCHoldingsConstant.DAYOFWEEK_STRING_CODES, monthList with monthNum, weekList with
 * weekNum and seasonList with seasonNum. dateList29/30/31 and weekNo are shown and written as they
 * are.
 */
public class PatternList {

	/**
	 * Numbering schemes ($z) written for the numFormat entry of the same index. Index 0 is the
	 * default scheme.
	 */
	public static final String[] numSche = {
		NumeralDisplay.NUMBERING_SCHEME_NUMBER_ARABIC,
		NumeralDisplay.NUMBERING_SCHEME_NUMBER_ROMAN,
		NumeralDisplay.NUMBERING_SCHEME_NUMBER_THAI,
		NumeralDisplay.NUMBERING_SCHEME_LETTER_LATIN_LOWERCASE,
		NumeralDisplay.NUMBERING_SCHEME_LETTER_LATIN_UPPERCASE,
		NumeralDisplay.NUMBERING_SCHEME_LETTER_THAI
	};

	public static final String[] numFormat = {
		"Arabic numerals",
		"Roman numerals",
		"Thai numerals",
		"Latin letters, lower case",
		"Latin letters, upper case",
		"Thai letters"
	};

	/**
	 * Index 0 is continuous ($vc) and index 1 restart ($vr).
	 */
	public static final String[] numContinuity = {
		"Continuous",
		"Restart"
	};

	/**
	 * One label per code of MARCHoldingsConstant.FREQ_SET, in that order.
	 */
	public static final String[] freList = {
		"Annual",
		"Bimonthly",
		"Semiweekly",
		"Daily",
		"Biweekly",
		"Semiannual",
		"Biennial",
		"Triennial",
		"Three times a week",
		"Three times a month",
		"Continuously updated",
		"Monthly",
		"Quarterly",
		"Semimonthly",
		"Three times a year",
		"Weekly",
		"Completely irregular"
	};

	/**
	 * Chronology of a regularity pattern ($y): daily, weekly, monthly, seasonal, yearly and by
	 * enumeration level.
	 */
	public static final String[] patList = {
		"Daily",
		"Weekly",
		"Monthly",
		"Seasonal",
		"Yearly",
		"Enumeration"
	};

	/**
	 * Publishing choice of the basic view: day of week, date of month, month and date.
	 */
	public static final String[] dayType = {
		"Day",
		"Date",
		"Month/Date"
	};

	/**
	 * Days of week from Sunday, as MARCHoldingsConstant.DAYOFWEEK_STRING_CODES.
	 */
	public static final String[] dayList = {
		"Sunday",
		"Monday",
		"Tuesday",
		"Wednesday",
		"Thursday",
		"Friday",
		"Saturday"
	};

	public static final String[] monthList = {
		"January",
		"February",
		"March",
		"April",
		"May",
		"June",
		"July",
		"August",
		"September",
		"October",
		"November",
		"December"
	};

	public static final String[] monthNum = {
		"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"
	};

	public static final String[] dateList29 = {
		"01", "02", "03", "04", "05", "06", "07", "08", "09", "10",
		"11", "12", "13", "14", "15", "16", "17", "18", "19", "20",
		"21", "22", "23", "24", "25", "26", "27", "28", "29"
	};

	public static final String[] dateList30 = {
		"01", "02", "03", "04", "05", "06", "07", "08", "09", "10",
		"11", "12", "13", "14", "15", "16", "17", "18", "19", "20",
		"21", "22", "23", "24", "25", "26", "27", "28", "29", "30"
	};

	public static final String[] dateList31 = {
		"01", "02", "03", "04", "05", "06", "07", "08", "09", "10",
		"11", "12", "13", "14", "15", "16", "17", "18", "19", "20",
		"21", "22", "23", "24", "25", "26", "27", "28", "29", "30",
		"31"
	};

	/**
	 * Weeks of month: every week (MARCHoldingsConstant.WEEK_EVERY), first to fifth, then third to
	 * last, next to last and last (97-99).
	 */
	public static final String[] weekList = {
		"Every week",
		"First week",
		"Second week",
		"Third week",
		"Fourth week",
		"Fifth week",
		"Third to last week",
		"Next to last week",
		"Last week"
	};

	public static final String[] weekNum = {
		"00", "01", "02", "03", "04", "05", "97", "98", "99"
	};

	/**
	 * Week numbers of the year for a week given alone.
	 */
	public static final String[] weekNo = {
		"01", "02", "03", "04", "05", "06", "07", "08", "09", "10",
		"11", "12", "13", "14", "15", "16", "17", "18", "19", "20",
		"21", "22", "23", "24", "25", "26", "27", "28", "29", "30",
		"31", "32", "33", "34", "35", "36", "37", "38", "39", "40",
		"41", "42", "43", "44", "45", "46", "47", "48", "49", "50",
		"51", "52", "53"
	};

	/**
	 * Seasons as MARCHoldingsConstant.SPRING to WINTER (21-24).
	 */
	public static final String[] seasonList = {
		"Spring",
		"Summer",
		"Autumn",
		"Winter"
	};

	public static final String[] seasonNum = {
		"21", "22", "23", "24"
	};

	private PatternList() {}
}
