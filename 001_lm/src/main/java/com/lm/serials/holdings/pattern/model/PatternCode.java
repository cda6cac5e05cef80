package com.lm.serials.holdings.pattern.model;

import com.lm.serials.holdings.common.MARCHoldingsConstant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * A representation/model of one line of MARC21 holdings pattern data.
 */
public class PatternCode {
	/**
	 * Index i pairs with DAYOFWEEK_STRING_CODES[i], and the values match Calendar.SUNDAY (1)
	 * through Calendar.SATURDAY (7). The two tables must stay in the same order.
	 */
	private final static int[] dayOfWeekIntCodes = { 1, 2, 3, 4, 5, 6, 7 };

	/**
	 * The levels are numbered contiguously from finest (0) to coarsest (5). The level loop in
	 * optimize() walks these ints from detail to highest level, so reordering or renumbering them
	 * changes which levels are compared.
	 */
	public final static int LEVEL_NONE = -1;
	public final static int LEVEL_DAYOFWEEK = 0;
	public final static int LEVEL_DAY = 1;
	public final static int LEVEL_WEEK = 2;
	public final static int LEVEL_MONTH = 3;
	public final static int LEVEL_YEAR = 4;
	public final static int LEVEL_ENUM = 5;

	private int yearIncrement = 0;
	private int monthIncrement = 0;
	private int weekIncrement = 0;
	private int dayIncrement = 0;
	private int dayOfWeekIncrement = 0;
	private int frequencyPerYear = 0;

	private PatternCodeValue[] yearFixed = null;
	private PatternCodeValue[] monthFixed = null;
	private PatternCodeValue[] weekFixed = null;
	private PatternCodeValue[] dayFixed = null;
	private PatternCodeValue[] dayOfWeekFixed = null;
	private PatternCodeValue[] enumFixed = null;

	/**
	 * Written into and read back from the string form as one digit.
	 */
	private int enumFixedLevel = LEVEL_WEEK; // default is on the week level

	/**
	 * Generates a string representation of a PatternCodeValue-array, using the toString()-method of the
	 * PatternCodeValue-elements
	 * 
	 * @param array
	 * @return
	 */
	private final String printArray(PatternCodeValue[] array) {
		StringBuilder result = new StringBuilder();
		result.append("[");

		// Every element must be non-null, since each one's toString() is called.
		for (PatternCodeValue each : array) {
			result.append(each.toString());
			result.append(",");
		}

		// The trailing comma only exists when at least one element was appended.
		if (array.length > 0) {
			result.deleteCharAt(result.length() - 1);
		}

		result.append("]");

		return result.toString();
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();

		if (yearIncrement != 0) {
			// Segments are written in the order y, m, w, d, D, n, e, each ending with '|'. For
			// example, year increment 1 and month increment -2 give "+1y|-2m". parseCode does not
			// depend on this order.
			result.append(yearIncrement > 0 ? "+" + yearIncrement + "y|" : yearIncrement + "y|");
		}
		if ((yearFixed != null) && (yearFixed.length > 0)) {
			result.append(printArray(yearFixed));
			result.append("y|");
		}

		if (monthIncrement != 0) {
			result.append(monthIncrement > 0 ? "+" + monthIncrement + "m|" : monthIncrement + "m|");
		}
		if ((monthFixed != null) && (monthFixed.length > 0)) {
			result.append(printArray(monthFixed));
			result.append("m|");
		}

		if (weekIncrement != 0) {
			result.append(weekIncrement > 0 ? "+" + weekIncrement + "w|" : weekIncrement + "w|");
		}
		if ((weekFixed != null) && (weekFixed.length > 0)) {
			result.append(printArray(weekFixed));
			result.append("w|");
		}

		if (dayIncrement != 0) {
			result.append(dayIncrement > 0 ? "+" + dayIncrement + "d|" : dayIncrement + "d|");
		}
		if ((dayFixed != null) && (dayFixed.length > 0)) {
			result.append(printArray(dayFixed));
			result.append("d|");
		}

		if (dayOfWeekIncrement != 0) {
			result.append(dayOfWeekIncrement > 0 ? "+" + dayOfWeekIncrement + "D|" : dayOfWeekIncrement
					+ "D|");
		}
		if ((dayOfWeekFixed != null) && (dayOfWeekFixed.length > 0)) {
			result.append(printArray(dayOfWeekFixed));
			result.append("D|");
		}

		if (frequencyPerYear != 0) {
			result.append(frequencyPerYear > 0 ? "+" + frequencyPerYear + "n|" : frequencyPerYear + "n|");
		}

		if ((enumFixed != null) && (enumFixed.length > 0)) {
			result.append(printArray(enumFixed));
			// The enum level digit goes between the closing bracket and the 'e'.
			result.append(enumFixedLevel + "e|");
		}

		// Drops the final '|'. A code with nothing set stays an empty string.
		if (result.length() > 1) {
			result.deleteCharAt(result.length() - 1);
		}

		return result.toString();
	}

	/**
	 * Parses a one-line pattern code in the format produced by toString().
	 * 
	 * Please check the exception warnings, because there are possibilities where your given input cannot be parsed.
	 * 
	 * 
	 * @param code
	 * @return The PatternCode representation of the given String, an empty PatternCode if the String is null or empty
	 * @throws NumberFormatException
	 *             if the string doesn't contain the correct representation of an integer value at the correct position
	 * @throws StringIndexOutOfBoundsException
	 *             - if a component of the given string is too short.
	 * 
	 */
	public static PatternCode parseCode(String code) {
		if ((code == null) || (code.trim().length() == 0)) {
			return new PatternCode();
		}

		PatternCode patternCode = new PatternCode();

		// split the single code into their components.
		String[] subCodeList = code.split("\\|");

		for (String subCode : subCodeList) {
			if (subCode.contains("[")) {
				// [..]-Reihen (fixe Werte) muessen extra geparsed werden
				char type = subCode.charAt(subCode.length() - 1);

				// wenn es ein enumFixed ist, wird die enum-Ebene abgespeichert
				if (type == 'e') {
					// The enum level is read from exactly one character before the 'e', so only
					// single-digit levels survive a toString/parseCode round trip. It is assigned
					// directly and does not pass through setEnumFixedLevel.
					char levelChar = subCode.charAt(subCode.length() - 2);
					patternCode.enumFixedLevel = Integer.parseInt(levelChar + "");

					subCode = subCode.substring(0, subCode.length() - 2);
				}
				else {
					subCode = subCode.substring(0, subCode.length() - 1);
				}

				subCode = subCode.replaceAll("\\[|\\]", "");

				if (subCode.trim().length() == 0) {
					return patternCode;
				}

				// Entries are separated by commas, so a single entry must not contain a comma of
				// its own.
				String[] entries = subCode.split(",");
				PatternCodeValue[] entriesValue = new PatternCodeValue[entries.length];

				for (int i = 0; i < entries.length; i++) {
					entriesValue[i] = PatternCodeValue.parse(entries[i].trim());
				}

				// stored unsorted, as given in the code
				switch (type) {
					case 'y':
						patternCode.yearFixed = entriesValue;
						break;
					case 'm':
						patternCode.monthFixed = entriesValue;
						break;
					case 'w':
						patternCode.weekFixed = entriesValue;
						break;
					case 'd':
						patternCode.dayFixed = entriesValue;
						break;
					case 'D':
						patternCode.dayOfWeekFixed = entriesValue;
						break;
					case 'e':
						patternCode.enumFixed = entriesValue;
						break;
					default:
						break;

				}
			}
			else {
				// alle anderen Felder sind Inkremente; das letzte Zeichen gibt den Typ an,
				// unbekannte Typen werden ignoriert
				char type = subCode.charAt(subCode.length() - 1);
				// The last character selects the field, and unknown type characters are skipped.
				// An empty segment, such as between "||", or a type letter with no number reaches
				// charAt and throws StringIndexOutOfBoundsException.
				subCode = subCode.substring(0, subCode.length() - 1);

				// Plusse werden ignoriert
				if (subCode.charAt(0) == '+') {
					subCode = subCode.substring(1);
				}

				int entry = Integer.parseInt(subCode);

				switch (type) {
					case 'y':
						patternCode.setYearIncrement(entry);
						break;
					case 'm':
						patternCode.setMonthIncrement(entry);
						break;
					case 'w':
						patternCode.setWeekIncrement(entry);
						break;
					case 'd':
						patternCode.setDayIncrement(entry);
						break;
					case 'D':
						patternCode.setDayOfWeekIncrement(entry);
						break;
					case 'n':
						patternCode.setFrequencyPerYear(entry);
						break;
					default:
						break;
				}
			}
		}

		return patternCode;
	}


	public int getYearIncrement() {
		return yearIncrement;
	}

	public void setYearIncrement(int yearIncrement) {
		this.yearIncrement = yearIncrement;
	}

	public int getMonthIncrement() {
		return monthIncrement;
	}

	public void setMonthIncrement(int monthIncrement) {
		this.monthIncrement = monthIncrement;
	}

	public int getWeekIncrement() {
		return weekIncrement;
	}

	public void setWeekIncrement(int weekIncrement) {
		this.weekIncrement = weekIncrement;
	}

	public int getDayIncrement() {
		return dayIncrement;
	}

	public void setDayIncrement(int dayIncrement) {
		this.dayIncrement = dayIncrement;
	}

	public int getDayOfWeekIncrement() {
		return dayOfWeekIncrement;
	}

	public void setDayOfWeekIncrement(int dayOfWeekIncrement) {
		this.dayOfWeekIncrement = dayOfWeekIncrement;
	}

	public int getFrequencyPerYear() {
		return frequencyPerYear;
	}

	public void setFrequencyPerYear(int frequencyPerYear) {
		this.frequencyPerYear = frequencyPerYear;
	}

	/** Returns the fixed values of the given LEVEL_*-level, or null for an unknown level. */
	public PatternCodeValue[] getFixedValuesByLevel(int levelOfFixed) {
		switch (levelOfFixed) {
			case LEVEL_DAYOFWEEK:
				return getDayOfWeekFixed();
			case LEVEL_DAY:
				return getDayFixed();
			case LEVEL_WEEK:
				return getWeekFixed();
			case LEVEL_MONTH:
				return getMonthFixed();
			case LEVEL_YEAR:
				return getYearFixed();
			case LEVEL_ENUM:
				return getEnumFixed();

			default:
				return null;
		}
	}

	/**
	 * Sets the fixed values for the given level (0-5). To link the parameter with the fixed value level take the
	 * following constants:
	 * <ul>
	 * <li>PatternCode.LEVEL_DAYOFWEEK</li>
	 * <li>PatternCode.LEVEL_DAY</li>
	 * <li>PatternCode.LEVEL_WEEK</li>
	 * <li>PatternCode.LEVEL_MONTH</li>
	 * <li>PatternCode.LEVEL_YEAR</li>
	 * <li>PatternCode.LEVEL_ENUM</li>
	 * </ul>
	 * 
	 * 
	 * @param inputFixedValues
	 *            The PatternCodeValue-array that should be set
	 * @param levelOfFixed
	 *            The level of focus of the fixed values.
	 */
	public void setFixedValuesByLevel(int levelOfFixed, PatternCodeValue[] inputFixedValues) {
		// Unknown levels are ignored. The given array is sorted in place and kept by reference.
		switch (levelOfFixed) {
			case LEVEL_DAYOFWEEK:
				setDayOfWeekFixed(inputFixedValues);
				break;
			case LEVEL_DAY:
				setDayFixed(inputFixedValues);
				break;
			case LEVEL_WEEK:
				setWeekFixed(inputFixedValues);
				break;
			case LEVEL_MONTH:
				setMonthFixed(inputFixedValues);
				break;
			case LEVEL_YEAR:
				setYearFixed(inputFixedValues);
				break;
			case LEVEL_ENUM:
				setEnumFixed(inputFixedValues);
				break;

			default:
				break;
		}
	}


	public PatternCodeValue[] getYearFixed() {
		return yearFixed;
	}

	/**
	 * Sorts the caller's array in place and keeps that same array, so later changes by the caller
	 * show up here.
	 */
	public void setYearFixed(PatternCodeValue[] yearFixed) {
		if (yearFixed != null) {
			Arrays.sort(yearFixed);
		}
		this.yearFixed = yearFixed;
	}

	/**
	 * The caller's int array is also reordered by this sort.
	 */
	public void setYearFixed(int[] yearFixed) {
		if (yearFixed != null) {
			Arrays.sort(yearFixed);
		}
		this.yearFixed = PatternCodeValue.createPatternCodeValueSingleArrayFromIntArray(yearFixed);
	}

	public PatternCodeValue[] getMonthFixed() {
		return monthFixed;
	}


	public void setMonthFixed(PatternCodeValue[] monthFixed) {
		if (monthFixed != null) {
			Arrays.sort(monthFixed);
		}
		this.monthFixed = monthFixed;
	}

	public void setMonthFixed(int[] monthFixed) {
		if (monthFixed != null) {
			Arrays.sort(monthFixed);
		}
		this.monthFixed = PatternCodeValue.createPatternCodeValueSingleArrayFromIntArray(monthFixed);
	}


	public PatternCodeValue[] getWeekFixed() {
		return weekFixed;
	}

	public void setWeekFixed(PatternCodeValue[] weekFixed) {
		if (weekFixed != null) {
			Arrays.sort(weekFixed);
		}
		this.weekFixed = weekFixed;
	}

	public void setWeekFixed(int[] weekFixed) {
		if (weekFixed != null) {
			Arrays.sort(weekFixed);
		}
		this.weekFixed = PatternCodeValue.createPatternCodeValueSingleArrayFromIntArray(weekFixed);
	}


	public PatternCodeValue[] getDayFixed() {
		return dayFixed;
	}

	public void setDayFixed(PatternCodeValue[] dayFixed) {
		if (dayFixed != null) {
			Arrays.sort(dayFixed);
		}
		this.dayFixed = dayFixed;
	}

	public void setDayFixed(int[] dayFixed) {
		if (dayFixed != null) {
			Arrays.sort(dayFixed);
		}
		this.dayFixed = PatternCodeValue.createPatternCodeValueSingleArrayFromIntArray(dayFixed);
	}

	public PatternCodeValue[] getDayOfWeekFixed() {
		return dayOfWeekFixed;
	}

	/**
	 * @param dayOfWeekFixed
	 *            - Please note that the day-of-week-value has to be represented by an integer.<br>
	 *            This integer has to be choosen like in java.util.Calendar, in this case for example
	 *            Calendar.MONDAY (Monday has number 2)
	 */
	public void setDayOfWeekFixed(PatternCodeValue[] dayOfWeekFixed) {
		if (dayOfWeekFixed != null) {
			Arrays.sort(dayOfWeekFixed);
		}
		this.dayOfWeekFixed = dayOfWeekFixed;
	}

	/**
	 * @param dayOfWeekFixed
	 *            - Please note that the day-of-week-value has to be represented by an integer.<br>
	 *            This integer has to be choosen like in java.util.Calendar, in this case for example
	 *            Calendar.MONDAY (Monday has number 2)
	 */
	public void setDayOfWeekFixed(int[] dayOfWeekFixed) {
		if (dayOfWeekFixed != null) {
			Arrays.sort(dayOfWeekFixed);
		}
		this.dayOfWeekFixed = PatternCodeValue.createPatternCodeValueSingleArrayFromIntArray(dayOfWeekFixed);

	}


	public PatternCodeValue[] getEnumFixed() {
		return enumFixed;
	}

	public void setEnumFixed(PatternCodeValue[] enumFixed) {
		if (enumFixed != null) {
			Arrays.sort(enumFixed);
		}
		this.enumFixed = enumFixed;
	}

	public void setEnumFixed(int[] enumFixed) {
		if (enumFixed != null) {
			Arrays.sort(enumFixed);
		}
		this.enumFixed = PatternCodeValue.createPatternCodeValueSingleArrayFromIntArray(enumFixed);
	}


	public int getEnumFixedLevel() {
		return enumFixedLevel;
	}

	public void setEnumFixedLevel(int enumFixedLevel) {
		// Values outside 1 to 8 are ignored silently, leaving the previous level in place.
		if (1 <= enumFixedLevel & enumFixedLevel <= 8) {
			this.enumFixedLevel = enumFixedLevel;
		}
	}

	/**
	 * 
	 * Tests whether the string-representation of the object equals the string-representation of another PatternCode
	 * 
	 * @param other
	 *            - The PatternCode to test for equality
	 * @return - <code>true</code>if both PatternCodes are identical<br>
	 *         - <code>false</code>if both PatternCodes are not identical or the instance of other is not a PatternCode
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof PatternCode)) {
			return false;
		}

		// Equality follows toString(), so the order of fixed values matters, and null and empty
		// fixed arrays compare equal. Parsed arrays keep their input order while the setters sort,
		// so two codes with the same values can differ here.
		return toString().equals(other.toString());
	}

	public boolean hasYearFixed() {
		if ((yearFixed == null) || (yearFixed.length <= 0)) {
			return false;
		}
		return true;
	}

	public boolean hasYearCombinationFixed() {
		if (hasYearFixed()) {
			for (PatternCodeValue entry : yearFixed) {
				if (entry.isCombinationValue()) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	public boolean hasMonthFixed() {
		if ((monthFixed == null) || (monthFixed.length <= 0)) {
			return false;
		}
		return true;
	}

	public boolean hasMonthCombinationFixed() {
		if (hasMonthFixed()) {
			for (PatternCodeValue entry : monthFixed) {
				if (entry.isCombinationValue()) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	public boolean hasWeekFixed() {
		if ((weekFixed == null) || (weekFixed.length <= 0)) {
			return false;
		}
		return true;
	}

	public boolean hasWeekCombinationFixed() {
		if (hasWeekFixed()) {
			for (PatternCodeValue entry : weekFixed) {
				if (entry.isCombinationValue()) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	public boolean hasDayFixed() {
		if ((dayFixed == null) || (dayFixed.length <= 0)) {
			return false;
		}
		return true;
	}

	public boolean hasDayCombinationFixed() {
		if (hasDayFixed()) {
			for (PatternCodeValue entry : dayFixed) {
				if (entry.isCombinationValue()) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	public boolean hasDayOfWeekFixed() {
		if ((dayOfWeekFixed == null) || (dayOfWeekFixed.length <= 0)) {
			return false;
		}
		return true;
	}

	public boolean hasDayOfWeekCombinationFixed() {
		if (hasDayOfWeekFixed()) {
			for (PatternCodeValue entry : dayOfWeekFixed) {
				if (entry.isCombinationValue()) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	public boolean hasEnumFixed() {
		if ((enumFixed == null) || (enumFixed.length <= 0)) {
			return false;
		}
		return true;
	}

	public boolean hasEnumCombinationFixed() {
		if (hasEnumFixed()) {
			for (PatternCodeValue entry : enumFixed) {
				if (entry.isCombinationValue()) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * An empty list gives false, and a null list throws NullPointerException.
	 */
	public static boolean hasAnyYearFixedInList(List<PatternCode> patternCodeList) {
		for (PatternCode patternCode : patternCodeList) {
			if (patternCode.hasYearFixed()) {
				return true;
			}
		}

		return false;
	}

	public static boolean hasAnyMonthFixedInList(List<PatternCode> patternCodeList) {
		for (PatternCode patternCode : patternCodeList) {
			if (patternCode.hasMonthFixed()) {
				return true;
			}
		}

		return false;
	}

	public static boolean hasAnyWeekFixedInList(List<PatternCode> patternCodeList) {
		for (PatternCode patternCode : patternCodeList) {
			if (patternCode.hasWeekFixed()) {
				return true;
			}
		}

		return false;
	}

	public static boolean hasAnyDayFixedInList(List<PatternCode> patternCodeList) {
		for (PatternCode patternCode : patternCodeList) {
			if (patternCode.hasDayFixed()) {
				return true;
			}
		}

		return false;
	}

	public static boolean hasAnyDayOfWeekFixedInList(List<PatternCode> patternCodeList) {
		for (PatternCode patternCode : patternCodeList) {
			if (patternCode.hasDayOfWeekFixed()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * @param dayOfWeek
	 *            - represented by the MARC21-day-of-week-code
	 * @return - a Day-of-week-integer-representation that was chosen like java.util.Calendar did<br>
	 *         - Calendar.MONDAY -> 2 - SUNDAY -> 1<br>
	 *         - default value will be Monday (Calendar.MONDAY)
	 */
	public static int translateDayOfWeekMARCCodeToInteger(String dayOfWeek) {
		for (int i = 0; i < 7; i++) {
			// A null dayOfWeek throws NullPointerException. A code with no match falls through to
			// Monday.
			if (dayOfWeek.equalsIgnoreCase(MARCHoldingsConstant.DAYOFWEEK_STRING_CODES[i])) {
				return dayOfWeekIntCodes[i];
			}
		}

		return Calendar.MONDAY;
	}

	/**
	 * @param season
	 *            - the season-encoding-code (21-24)
	 * @return - the first month of the season as a PatternCode month (1-12): 21 -> 3, 22 -> 6, 23 -> 9, 24 -> 12;
	 *         default is 3<br>
	 */
	public static int translateSeasonMARCCodeToMonth(String season) {
		// A non-numeric season throws NumberFormatException. Any number other than 21-24 maps to
		// March.
		int s = Integer.parseInt(season);

		if (s == 21) {
			return 3;
		}
		else if (s == 22) {
			return 6;
		}
		else if (s == 23) {
			return 9;
		}
		else if (s == 24) {
			return 12;
		}

		return 3;
	}

	/**
	 * Determines the season code of the quarter the given date falls in: January-March -> 24, April-June -> 21,
	 * July-September -> 22, October-December -> 23.
	 * 
	 * @param date
	 * @return the season code (21-24)
	 */
	public static int translateDateToSeason(Date date) {
		Calendar inputCal = Calendar.getInstance(Locale.US);
		inputCal.setTime(date);

		Calendar springCal = Calendar.getInstance(Locale.US);
		springCal.clear();
		springCal.set(inputCal.get(Calendar.YEAR), Calendar.JANUARY, 1);
		Calendar summerCal = Calendar.getInstance(Locale.US);
		summerCal.clear();
		summerCal.set(inputCal.get(Calendar.YEAR), Calendar.APRIL, 1);
		Calendar autumnCal = Calendar.getInstance(Locale.US);
		autumnCal.clear();
		autumnCal.set(inputCal.get(Calendar.YEAR), Calendar.JULY, 1);
		Calendar winterCal = Calendar.getInstance(Locale.US);
		winterCal.clear();
		winterCal.set(inputCal.get(Calendar.YEAR), Calendar.OCTOBER, 1);

		if (!springCal.after(inputCal) && summerCal.after(inputCal)) {
			return 24;
		}
		else if (!summerCal.after(inputCal) && autumnCal.after(inputCal)) {
			return 21;
		}
		else if (!autumnCal.after(inputCal) && winterCal.after(inputCal)) {
			return 22;
		}

		return 23;
	}

	/**
	 * PatternCode starts counting with 1 and finishes with 12. java.util.Calendar starts counting with 0 and finishes
	 * with 11.
	 * 
	 * @param patternCodeMonth
	 *            - The month as an integer from 1-12
	 * @return - The same month as an integer counting from 0-11
	 */
	public static int translatePatternCodeMonthToJavaMonth(int patternCodeMonth) {
		// Values outside 1-12 map to January instead of failing.
		switch (patternCodeMonth) {
			case 1:
				return Calendar.JANUARY;
			case 2:
				return Calendar.FEBRUARY;
			case 3:
				return Calendar.MARCH;
			case 4:
				return Calendar.APRIL;
			case 5:
				return Calendar.MAY;
			case 6:
				return Calendar.JUNE;
			case 7:
				return Calendar.JULY;
			case 8:
				return Calendar.AUGUST;
			case 9:
				return Calendar.SEPTEMBER;
			case 10:
				return Calendar.OCTOBER;
			case 11:
				return Calendar.NOVEMBER;
			case 12:
				return Calendar.DECEMBER;
			default:
				return Calendar.JANUARY;
		}
	}

	/**
	 * PatternCode starts counting with 1 and finishes with 12. java.util.Calendar starts counting with 0 and finishes
	 * with 11.
	 * 
	 * @param javaMonth
	 *            - The month as an integer from 0-11
	 * @return - The same month as an integer from 1-12
	 */
	public static int translateJavaMonthToPatternCodeMonth(int javaMonth) {
		// Values outside 0-11 map to 1 instead of failing.
		switch (javaMonth) {
			case Calendar.JANUARY:
				return 1;
			case Calendar.FEBRUARY:
				return 2;
			case Calendar.MARCH:
				return 3;
			case Calendar.APRIL:
				return 4;
			case Calendar.MAY:
				return 5;
			case Calendar.JUNE:
				return 6;
			case Calendar.JULY:
				return 7;
			case Calendar.AUGUST:
				return 8;
			case Calendar.SEPTEMBER:
				return 9;
			case Calendar.OCTOBER:
				return 10;
			case Calendar.NOVEMBER:
				return 11;
			case Calendar.DECEMBER:
				return 12;
			default:
				return 1;
		}
	}

	/**
	 * 
	 * @return <code>-1<code> - if there are no actual increments in this PatternCode.
	 * @return <code>0-4<code> - returns the constan value LEVEL_*-constant-value that is the representative of the
	 *         level of the increment
	 */
	public int getIncrementLevel() {
		if (getDayOfWeekIncrement() != 0) {
			return LEVEL_DAYOFWEEK;
		}
		else if (getDayIncrement() != 0) {
			return LEVEL_DAY;
		}
		else if (getWeekIncrement() != 0) {
			return LEVEL_WEEK;
		}
		else if (getMonthIncrement() != 0) {
			return LEVEL_MONTH;
		}
		else if (getYearIncrement() != 0) {
			return LEVEL_YEAR;
		}

		return LEVEL_NONE;
	}

	/**
	 * 
	 * @return the lowest LEVEL_*-level that contains fixed values, LEVEL_NONE if there are none
	 */
	public int getDetailLevel() {
		if (hasDayOfWeekFixed()) {
			return LEVEL_DAYOFWEEK;
		}
		else if (hasDayFixed()) {
			return LEVEL_DAY;
		}
		else if (hasWeekFixed()) {
			return LEVEL_WEEK;
		}
		else if (hasMonthFixed()) {
			return LEVEL_MONTH;
		}
		else if (hasYearFixed()) {
			return LEVEL_YEAR;
		}
		else if (hasEnumFixed()) {
			return LEVEL_ENUM;
		}

		return LEVEL_NONE;
	}

	/**
	 * 
	 * @return <code>-1<code> - if there are no actual fixed values in the PatternCode<br>
	 * @return <code>0-5<code> - the constant value that represents the highest PatternCode level that contains a fixed
	 *         value
	 */
	public int getHighestLevel() {
		if (hasEnumFixed()) {
			return LEVEL_ENUM;
		}
		else if (hasYearFixed()) {
			return LEVEL_YEAR;
		}
		else if (hasMonthFixed()) {
			return LEVEL_MONTH;
		}
		else if (hasWeekFixed()) {
			return LEVEL_WEEK;
		}
		else if (hasDayFixed()) {
			return LEVEL_DAY;
		}
		else if (hasDayOfWeekFixed()) {
			return LEVEL_DAYOFWEEK;
		}

		return LEVEL_NONE;
	}

	/**
	 * Converts a given week-level PatternCodeValue to a correct number for the date. The values 97 to 99 are counted
	 * back from the last week of the month of the given date (99 is the last week).
	 * 
	 * Other values are returned unchanged in a new PatternCodeValue.
	 * 
	 * @param weekCode
	 *            The current week-value
	 * @param currentDate
	 *            The current date of the ExpectedPublicationPattern
	 * @return The given weekCode that is set to a exact number of weeks in a month.
	 */
	public static PatternCodeValue convertWeekCodeToActualWeekNumber(PatternCodeValue weekCode, Date currentDate) {
		Calendar cal = Calendar.getInstance(Locale.US);
		cal.setTime(currentDate);
		// Locale.US fixes Sunday as the first day of the week and decides how many WEEK_OF_MONTH
		// rows a month has, so changing the locale can shift which week 99 means.
		int maxWeek = cal.getActualMaximum(Calendar.WEEK_OF_MONTH);

		if (!weekCode.isCombinationValue()) {
			int value = weekCode.getValue();

			if ((97 <= value) && (value <= 99)) {
				// Counts back from the last week of the month. With maxWeek 5, 99 becomes 5, 98
				// becomes 4 and 97 becomes 3. In a month that spans 6 weeks, 99 becomes 6.
				value = maxWeek - (99 - value);
			}

			return new PatternCodeValueSingle(value);
		}
		else {
			// The cast relies on every value that reports isCombinationValue() being a
			// PatternCodeValueCombination.
			int startVal = ((PatternCodeValueCombination) weekCode).getStartValue();
			int endVal = ((PatternCodeValueCombination) weekCode).getEndValue();

			if ((97 <= startVal) && (startVal <= 99)) {
				startVal = maxWeek - (99 - startVal);
			}
			if ((97 <= endVal) && (endVal <= 99)) {
				endVal = maxWeek - (99 - endVal);
			}

			return new PatternCodeValueCombination(startVal, endVal);
		}
	}

	public static List<PatternCode> optimize(List<PatternCode> patternCodeList) {
		ArrayList<PatternCode> tempPatternCodeList = new ArrayList<PatternCode>();
		tempPatternCodeList.addAll(patternCodeList);
		// Sorting by highest level and then detail level puts the codes that can merge next to
		// each other. That is what lets the inner loop stop at the first code whose levels differ.
		Collections.sort(tempPatternCodeList, new Comparator<PatternCode>() {

			@Override
			public int compare(PatternCode o1, PatternCode o2) {
				if (o1.getHighestLevel() != o2.getHighestLevel()) {
					return new Integer(o1.getHighestLevel()).compareTo(o2.getHighestLevel());
				}
				else {
					return new Integer(o1.getDetailLevel()).compareTo(o2.getDetailLevel());
				}
			}
		});

		ArrayList<PatternCode> optimizedList = new ArrayList<PatternCode>();

		for (int i = 0; i < tempPatternCodeList.size(); i++) {

			// abbruch, sobald hoechster level oder detail level der folgenden elemente nicht gleich ist
			// -- dann koennen die folgenden Objekte keine Optimierung haben

			PatternCode thisPCode = tempPatternCodeList.get(i);

			// Each kept code is rebuilt from its string form, so the merge below never changes the
			// PatternCode objects in the caller's list. All returned elements are new objects.
			thisPCode = parseCode(thisPCode.toString()); // erstellt eine neue Referenz

			for (int j = i + 1; j < tempPatternCodeList.size(); j++) {
				PatternCode otherPCode = tempPatternCodeList.get(j);

				if ((thisPCode.getHighestLevel() != otherPCode.getHighestLevel())
						|| (thisPCode.getDetailLevel() != otherPCode.getDetailLevel())) {
					break;
				}

				int countSimilarLevels = 0;
				int differentLevelIndex = 0;

				// OPTIMIERUNGSKRITERIUM fuer zwei Objekte:
				// vom DetailLevel bis zum HighestLevel werden die fixen Werte verglichen.
				// Stimmen die Objekte bis auf genau ein Level ueberein, werden die Eintraege von otherPCode
				// auf diesem Level in thisPCode eingefuegt und otherPCode aus der Liste entfernt.

				for (int level = thisPCode.getDetailLevel(); level <= thisPCode.getHighestLevel(); level++) {
					PatternCodeValue[] thisFixed = thisPCode.getFixedValuesByLevel(level);
					PatternCodeValue[] otherFixed = otherPCode.getFixedValuesByLevel(level);

					// Levels inside the span that are null in both codes count as equal, because
					// Arrays.equals(null, null) is true. Element order also counts here.
					if (Arrays.equals(thisFixed, otherFixed)) {
						countSimilarLevels++;
					}
					else {
						differentLevelIndex = level;
					}
				}

				// Merging happens only when exactly one level in the span from detail to highest
				// level differs. For example, with detail level 3 and highest level 4 the span has
				// 2 levels, so exactly 1 must be equal.
				if (countSimilarLevels == thisPCode.getHighestLevel() - thisPCode.getDetailLevel() + 1 - 1) {
					PatternCodeValue[] mergedArray = PatternCode.mergePatternCodeOnSpecificLevel(
							differentLevelIndex,
							thisPCode, otherPCode);

					// The setter sorts the merged array. Duplicates from both codes are kept.
					thisPCode.setFixedValuesByLevel(differentLevelIndex, mergedArray);

					tempPatternCodeList.remove(j); // aus der Liste entfernen, damit sie nicht nochmals
															// verwendet wird -> sie wurde optimiert

					j--; // da das Element rausgenommen wird,
						 // ist das naechste Element nun an der gleichen Stelle und muss noch getestet
						 // werden.
				}
			}



			optimizedList.add(thisPCode);
		}

		return optimizedList;
	}


	public static PatternCodeValue[] mergePatternCodeOnSpecificLevel(int levelToMerge, PatternCode first,
			PatternCode second) {
		PatternCodeValue[] firstFixedArray = first.getFixedValuesByLevel(levelToMerge);
		PatternCodeValue[] secondFixedArray = second.getFixedValuesByLevel(levelToMerge);

		PatternCodeValue[] result = PatternCode.mergePatternCodeValueArray(firstFixedArray, secondFixedArray);

		return result;
	}

	/**
	 * Concatenates both arrays; if one of them is null, a copy of the other one is returned.
	 * 
	 * @param firstArray
	 * @param secondArray
	 * @return
	 */
	public static PatternCodeValue[] mergePatternCodeValueArray(PatternCodeValue[] firstArray,
			PatternCodeValue[] secondArray) {
		// At least one argument must be non-null, otherwise secondArray.clone() throws
		// NullPointerException. The clone is shallow, so the elements are shared.
		if (firstArray == null) {
			return secondArray.clone();
		}
		else if (secondArray == null) {
			return firstArray.clone();
		}

		// da beide Arrays nicht null sind, ist klar, dass das endArray beide Laengen hat

		PatternCodeValue[] mergedArray = new PatternCodeValue[firstArray.length + secondArray.length];

		// The first array's entries come first, then the second's. For example, [1,2] and [2,5]
		// give [1,2,2,5], keeping the duplicate and not sorting.
		for (int i = 0; i < mergedArray.length; i++) {
			if (i < firstArray.length) {
				mergedArray[i] = firstArray[i];
			}
			else {
				mergedArray[i] = secondArray[i - firstArray.length];
			}
		}

		return mergedArray;
	}


}
