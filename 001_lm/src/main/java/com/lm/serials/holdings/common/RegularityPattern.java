/*
 * Holds one regularity pattern (a publication code, a chronology code, an enumeration level and a
 * list of string values) and renders it three ways: a readable string, a normalized string
 * starting with "$y", and a list of PatternCode objects built by PatternCode.parseCode. The
 * chronology code picks how values are read in each rendering, and the enumeration level is used
 * only when that code is 'e'. compareTo orders patterns by publication code and then by chronology
 * code, ignoring values, while equals also compares the level and the value list. The value list
 * is changed in place through the add, remove and clear methods.
 */
package com.lm.serials.holdings.common;

import com.lm.serials.holdings.pattern.model.PatternCode;

import java.util.ArrayList;
import java.util.List;

public class RegularityPattern implements
		java.lang.Comparable<RegularityPattern> {

	/**
	 * Default 'p'. It is the first sort key in compareTo and the first character after "$y" in the
	 * normalized string.
	 */
	protected char publicationCode = 'p'; // p for published, c for combined,
										// o for omitted
	protected char chronologyCode = 'm'; // d for daily, w for weekly, s for
									// seasonal, m for monthly, y for yearly, e
									// for enumeration

	protected List<String> valueList;
	/**
	 * Printed or emitted only for chronology 'e', but equals compares it whatever the chronology.
	 */
	protected int enumerationLevel = 2;

	public RegularityPattern() {
		// Starts empty rather than null, so adding, scanning and translating work on a new
		// instance.
		this.valueList = new ArrayList<String>();
	}

	public boolean isEnumeration() {
		if (this.chronologyCode == 'e') {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * A code outside the handled letters adds nothing for that part. For example, the defaults
	 * with values "01" and "07" give "Regularity(Published)Chronology Month:[01, 07]".
	 */
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append("Regularity");

		switch (this.publicationCode) {
		case 'c':
			result.append("(Combined)");
			break;
		case 'p':
			result.append("(Published)");
			break;
		case 'o':
			result.append("(Omitted)");
			break;
		}

		if (isEnumeration()) {
			result.append("Enumeration Level " + this.enumerationLevel
					+ ":");
		} else {
			switch (this.chronologyCode) {
			case 'd':
				result.append("Chronology Day:");
				break;
			case 'w':
				result.append("Chronology Week:");
				break;
			case 's':
				result.append("Chronology Season:");
				break;
			case 'm':
				result.append("Chronology Month:");
				break;
			case 'y':
				result.append("Chronology Year:");
				break;
			}
		}

		result.append(this.valueList.toString());

		return result.toString();
	}

	public char getPublicationCode() {
		return this.publicationCode;
	}

	public void setPublicationCode(char code) {
		this.publicationCode = code;
	}

	public char getChronologyCode() {
		return this.chronologyCode;
	}

	public void setChronologyCode(char code) {
		this.chronologyCode = code;
	}

	public int getEnumerationLevel() {
		return this.enumerationLevel;
	}

	public void setEnumerationLevel(int level) {
		this.enumerationLevel = level;
	}

	/**
	 * Returns the live list, not a copy, so changes made by the caller change this pattern and its
	 * equality.
	 */
	public List<String> getValueList() {
		return this.valueList;
	}

	public void clearValueList() {
		this.valueList.clear();
	}

	public void addToValueList(String value) {
		this.valueList.add(value);
	}

	/**
	 * Calls List.remove(int), so it removes by position, and an index outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public void removeFromValueList(int index) {
		this.valueList.remove(index);
	}

	/**
	 * Different publication codes order as p before c before o. Equal publication codes order by
	 * chronology as y, s, m, w, d, e. For example, published yearly against published monthly
	 * returns -1. Values are never compared, so two patterns with different values can compare as
	 * 0 while equals is false.
	 */
	@Override
	public int compareTo(RegularityPattern otherRegPattern) {
		if (this.publicationCode == otherRegPattern.publicationCode) {
			if (this.chronologyCode == otherRegPattern.chronologyCode) {
				return 0;
			} else if (this.chronologyCode == 'y') {
				return -1;
			} else if (otherRegPattern.chronologyCode == 'y') {
				return 1;
			} else if (this.chronologyCode == 's') {
				return -1;
			} else if (otherRegPattern.chronologyCode == 's') {
				return 1;
			} else if (this.chronologyCode == 'm') {
				return -1;
			} else if (otherRegPattern.chronologyCode == 'm') {
				return 1;
			} else if (this.chronologyCode == 'w') {
				return -1;
			} else if (otherRegPattern.chronologyCode == 'w') {
				return 1;
			} else if (this.chronologyCode == 'd') {
				return -1;
			} else if (otherRegPattern.chronologyCode == 'd') {
				return 1;
			} else if (this.chronologyCode == 'e') {
				return -1;
			} else if (otherRegPattern.chronologyCode == 'e') {
				return 1;
			}
		} else if (this.publicationCode == 'p') {
			return -1;
		} else if (otherRegPattern.publicationCode == 'p') {
			return 1;
		} else if (this.publicationCode == 'c') {
			return -1;
		} else if (otherRegPattern.publicationCode == 'c') {
			return 1;
		} else if (this.publicationCode == 'o') {
			return -1;
		} else if (otherRegPattern.publicationCode == 'o') {
			return 1;
		}

		// Reached only when a code is none of the listed letters.
		return -1;
	}

	/**
	 * Check if there is any field in this regularity group contains combination
	 * 
	 * @return true if there is at least one combination, false otherwise
	 */
	public boolean containsCombination() {
		// A slash inside a value, as in "01/02", marks a combination.
		for (String date : this.valueList) {
			if (date.contains("/")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For a given RegularityPattern r, parse normalized regularity pattern
	 * string for it
	 * 
	 * @return normalized regularity pattern string
	 */
	public String parseStringFromRegularityPattern() {
		// For example, enumeration level 2 with values "1" and "3" gives "$ype21,3". The defaults
		// with "01" and "07" give "$ypm01,07", and an empty list gives just "$ypm".
		StringBuilder result = new StringBuilder();
		result.append("$y");
		result.append(this.publicationCode);
		result.append(this.chronologyCode);
		if (this.chronologyCode == 'e') {
			result.append(this.enumerationLevel);
		}

		for (int i = 0; i < this.valueList.size(); i++) {
			result.append(this.valueList.get(i));
			result.append(",");
		}

		// Drops the trailing comma, which is present only when there is at least one value.
		if (this.valueList.isEmpty()) {
			return result.toString();
		}
		return result.substring(0, result.length() - 1).toString();
	}

	@Override
	public boolean equals(Object other) {

		// instanceof is false for null, so null is never equal.
		if (!(other instanceof RegularityPattern)) {
			return false;
		}

		RegularityPattern otherRegPattern = (RegularityPattern) other;
		boolean isEqual = true;

		isEqual = isEqual
				&& this.publicationCode == otherRegPattern.publicationCode;
		isEqual = isEqual
				&& this.chronologyCode == otherRegPattern.chronologyCode;
		isEqual = isEqual
				&& this.enumerationLevel == otherRegPattern.enumerationLevel;
		if (valueList != null) {
			isEqual = isEqual
					&& this.valueList.equals(otherRegPattern.valueList);
		}
		return isEqual;
	}

	/**
	 * Given a regularity pattern, translate to a pattern code
	 * @return pattern code
	 */
	public List<PatternCode> translateToPatternCode() {
		List<PatternCode> resultList = new ArrayList<PatternCode>();
		
		// Day values fall into three groups. Day numbers and day-number ranges are gathered into
		// one day-of-month code, and weekday codes into one day-of-week code. Each month-day value
		// adds its own code at once, so those codes come first in the result. A value that matches
		// none of the patterns is skipped.
		if (this.chronologyCode == 'd') { // normalize N(date)
			List<String> dayNumList = new ArrayList<String>();
			List<String> dayOfWeekList = new ArrayList<String>();
			for (String day : this.valueList) {
				// parseInt drops leading zeros, so "05" is stored as "5".
				if (day.matches("\\d\\d")) { // date is day of month
													// represented numerically
					// dd
					dayNumList.add(Integer.parseInt(day) + "");
				} else if (day.matches("\\D\\D")) {
					// day of week code

					int dayOfWeek = PatternCode
							.translateDayOfWeekMARCCodeToInteger(day);
					dayOfWeekList.add(dayOfWeek + "");
				} else if (day.matches("\\d\\d/\\d\\d")) {
					// dd/dd
					
					int start = Integer.parseInt(day.substring(0, 2));
					// For example, "01/15" becomes "(1/15)".
					int end = Integer.parseInt(day.substring(3, 5));
					dayNumList.add("(" + start + "/" + end + ")");
				}else if (day.matches("\\D\\D/\\D\\D")) {
					// day of week code / day of week code
					int start = PatternCode
							.translateDayOfWeekMARCCodeToInteger(day.substring(0, 2));
					int end = PatternCode
							.translateDayOfWeekMARCCodeToInteger(day.substring(3, 5));
					dayOfWeekList.add("(" + start + "/" + end + ")");
				} else if (day.matches("\\d\\d\\d\\d")) {
					// mmdd
					int month = Integer.parseInt(day.substring(0, 2));
					int dayInt = Integer.parseInt(day.substring(2, 4));
					// For example, "0315" becomes "[3]m|[15]d".
					resultList.add(PatternCode.parseCode("[" + month
							+ "]m|[" + dayInt + "]d"));
				} else if (day.matches("\\d\\d\\d\\d/\\d\\d\\d\\d")) {
					// mmdd/mmdd
					int month1 = Integer.parseInt(day.substring(0, 2));
					int day1 = Integer.parseInt(day.substring(2, 4));
					int month2 = Integer.parseInt(day.substring(5, 7));
					int day2 = Integer.parseInt(day.substring(7, 9));
					// "0301/0315" gives "[3]m|[(1/15)]d". "0301/0402" gives "[(3/4)]m|[(1/2)]d".
					if (month1 == month2) {
						resultList.add(PatternCode.parseCode("["
								+ month1 + "]m" + "|[(" + day1
								+ "/" + day2 + ")]d"));
					} else {
						resultList.add(PatternCode.parseCode("[("
								+ month1 + "/" + month2
								+ ")]m|[(" + day1 + "/" + day2 + ")]d"));
					}
				}
			}
			// For example, "01", "15" and "01/15" become "[1,15,(1/15)]d". The commas go only
			// between entries.
			if (dayNumList.size() != 0) {
				StringBuilder pCodeStr = new StringBuilder();
				for (int i = 0; i < dayNumList.size(); i++) {
					pCodeStr.append(dayNumList.get(i));
					if(i < dayNumList.size() - 1){
						pCodeStr.append(",");
					}
				}
				pCodeStr.append("]d");
				resultList.add(PatternCode.parseCode("[" + pCodeStr.toString()));
			}
			if (dayOfWeekList.size() != 0) {
				StringBuilder pCodeStr = new StringBuilder();
				for (int i = 0; i < dayOfWeekList.size(); i++) {
					pCodeStr.append(dayOfWeekList.get(i));
					if(i < dayOfWeekList.size() - 1){
						pCodeStr.append(",");
					}
				}
				// Upper-case D marks day of week here, where lower-case d above marks day of
				// month.
				pCodeStr.append("]D");
				resultList.add(PatternCode.parseCode("[" + pCodeStr.toString()));

			}
			return resultList;
		} else if (this.chronologyCode == 'w') {
			// Each weekly value becomes its own PatternCode. The regexes match whole strings of
			// different shapes, so at most one branch fits a value.
			for (String value : this.valueList) {

				if (value.matches("\\d\\d\\D\\D")) {
					// wwdd

					int week = Integer.parseInt(value.substring(0, 2));
					int dayOfWeek = PatternCode
							.translateDayOfWeekMARCCodeToInteger(value
									.substring(2, 4));
					resultList.add(PatternCode.parseCode("[" + week
							+ "]w|[" + dayOfWeek + "]D"));

				} else if (value.matches("\\d\\d\\d\\d\\D\\D")) {
					// mmwwdd
					int month = Integer.parseInt(value.substring(0, 2));
					int week = Integer.parseInt(value.substring(2, 4));
					int dayOfWeek = PatternCode
							.translateDayOfWeekMARCCodeToInteger(value
									.substring(4, 6));
					resultList.add(PatternCode
							.parseCode("[" + month + "]m|[" + week
									+ "]w|[" + dayOfWeek + "]D"));
				} else if (value.matches("\\d\\d\\d\\d")) {
					// mmww
					int month = Integer.parseInt(value.substring(0, 2));
					int week = Integer.parseInt(value.substring(2, 4));
					resultList.add(PatternCode.parseCode("[" + month
							+ "]m|[" + week + "]w"));
				} else if (value.matches("\\d\\d\\D\\D/\\d\\d\\D\\D")) {
					// wwdd/wwdd

					int week1 = Integer.parseInt(value.substring(0, 2));
					int dayOfWeek1 = PatternCode
							.translateDayOfWeekMARCCodeToInteger(value
									.substring(2, 4));
					int week2 = Integer.parseInt(value.substring(5, 7));
					int dayOfWeek2 = PatternCode
							.translateDayOfWeekMARCCodeToInteger(value
									.substring(7, 9));
					// Ranges in the weekly branch are written as "a/b" with no parentheses, unlike
					// the "(a/b)" form in the day branch.
					if (week1 == week2) {
						resultList.add(PatternCode.parseCode("["
								+ week1 + "]w|[" + dayOfWeek1 + "/"
								+ dayOfWeek2 + "]D"));
					} else {
						resultList.add(PatternCode.parseCode("[" + week1
								+ "/" + week2 + "]w|[" + dayOfWeek1 + "/"
								+ dayOfWeek2 + "]D"));
					}
				} else if (value.matches("\\d\\d\\d\\d\\D\\D/\\d\\d\\d\\d\\D\\D")) {
					// mmwwdd/mmwwdd
					int month1 = Integer.parseInt(value.substring(0, 2));
					int week1 = Integer.parseInt(value.substring(2, 4));
					int dayOfWeek1 = PatternCode
							.translateDayOfWeekMARCCodeToInteger(value
									.substring(4, 6));

					int month2 = Integer.parseInt(value.substring(7, 9));
					int week2 = Integer.parseInt(value.substring(9, 11));
					int dayOfWeek2 = PatternCode
							.translateDayOfWeekMARCCodeToInteger(value
									.substring(11, 13));
					// An equal month or week is written once. Only the parts that differ are
					// written as ranges.
					if (month1 == month2 && week1 == week2) {
						resultList.add(PatternCode.parseCode("["
								+ month1 + "]m|[" + week1 + "]w|["
								+ dayOfWeek1 + "/" + dayOfWeek2
								+ "]D"));
					} else if (month1 == month2) {
						resultList.add(PatternCode.parseCode("["
								+ month1 + "]m|[" + week1 + "/" + week2
								+ "]w|[" + dayOfWeek1 + "/" + dayOfWeek2
								+ "]D"));
					} else if (week1 == week2) {
						resultList.add(PatternCode.parseCode("["
								+ month1 + "/" + month2 + "]m|[" + week1
								+ "]w|[" + dayOfWeek1 + "/" + dayOfWeek2
								+ "]D"));
					} else {
						resultList.add(PatternCode.parseCode("["
								+ month1 + "/" + month2 + "]m|[" + week1
								+ "/" + week2 + "]w|[" + dayOfWeek1 + "/"
								+ dayOfWeek2 + "]D"));
					}

				} else if (value.matches("\\d\\d\\d\\d/\\d\\d\\d\\d")) {
					// mmww/mmww
					int month1 = Integer.parseInt(value.substring(0, 2));
					int week1 = Integer.parseInt(value.substring(2, 4));
					int month2 = Integer.parseInt(value.substring(5, 7));
					int week2 = Integer.parseInt(value.substring(7, 9));

					// For example, "0101/0101" gives "[1]m|[1/1]w" and "0101/0203" gives
					// "[1/2]m|[1/3]w".
					if (month1 == month2) {
						resultList.add(PatternCode.parseCode("["
								+ month1 + "]m|[" + week1 + "/" + week2
								+ "]w"));
					} else {
						resultList.add(PatternCode.parseCode("["
								+ month1 + "/" + month2 + "]m|[" + week1
								+ "/" + week2 + "]w"));
					}

				}
			}
			return resultList;
		} else if (this.chronologyCode == 'm') {
			// Month values keep their leading zeros because they are appended as given. "01", "07"
			// and "01/02" give "[01,07,(01/02)]m", and an empty list gives "[]m".
			StringBuilder pCodeStr = new StringBuilder();
			for (int i = 0; i < this.valueList.size(); i++) {
				String value = this.valueList.get(i);
				// A comma is added after a matched value only if it is not the last one. A value
				// that does not match adds no text and no comma.
				if (value.matches("\\d\\d")) {
					// mm
					pCodeStr.append(value);
					if(i < this.valueList.size() - 1){
						pCodeStr.append(",");
					}
					
				} else if (value.matches("\\d\\d/\\d\\d")) {
					// mm/nn
					
					pCodeStr.append("(" + value + ")");
					
					if(i < this.valueList.size() - 1){
						pCodeStr.append(",");
					}
				}
			}
			resultList.add(PatternCode.parseCode("[" + pCodeStr.toString() + "]m"));
			return resultList;
		} else if (this.chronologyCode == 's') {
			// Each two-digit season code becomes a month through
			// PatternCode.translateSeasonMARCCodeToMonth. A pair becomes "(m1/m2)".
			StringBuilder pCodeStr = new StringBuilder();
			for (int i = 0; i < this.valueList.size(); i++) {
				String value = this.valueList.get(i);
				if (value.matches("\\d\\d")) {
					// season code
					int month = PatternCode.translateSeasonMARCCodeToMonth(value);
					pCodeStr.append(month);
					if(i < this.valueList.size() - 1){
						pCodeStr.append(",");
					}				
				} else if (value.matches("\\d\\d/\\d\\d")) {
					// season code / season code
					int month1 = PatternCode
							.translateSeasonMARCCodeToMonth(value
									.substring(0, 2));
					int month2 = PatternCode
							.translateSeasonMARCCodeToMonth(value
									.substring(3, 5));
					pCodeStr.append("(" + month1 + "/" + month2 + ")");
					
					if(i < this.valueList.size() - 1){
						pCodeStr.append(",");
					}
				}
			}
		
			// Every season code gets the same day, 20, so the result has the form
			// "[m1,m2]m|[20]d".
			resultList.add(PatternCode.parseCode("[" + pCodeStr.toString() + "]m|[20]d"));
			return resultList;
		} else if (this.chronologyCode == 'y') {
			StringBuilder pCodeStr = new StringBuilder();
			for (int i = 0; i < this.valueList.size(); i++) {
				String year = this.valueList.get(i);
				// In this branch the comma after a value is added whether or not the value
				// matched.
				if (year.matches("\\d\\d\\d\\d")) {
					pCodeStr.append(year);
				} else if (year.matches("\\d\\d\\d\\d/\\d\\d\\d\\d")) {
					pCodeStr.append("(" + year + ")");
				} else if (year.matches("yy../yy..")) {
					year = year.replaceAll("y", "");
					pCodeStr.append("(" + year + ")");
				}
				if(i < this.valueList.size() - 1){
					pCodeStr.append(",");
				}
			}
			
			// For example, "2001" and "2002/2003" give "[2001,(2002/2003)]y".
			resultList.add(PatternCode.parseCode("[" + pCodeStr.toString() + "]y"));
			return resultList;
		} else if (this.chronologyCode == 'e') {
			// Enumeration values are copied as they are, and any value with a slash is wrapped in
			// parentheses.
			StringBuilder pCodeStr = new StringBuilder();

			for (int i = 0; i < this.valueList.size(); i++) {
				String value = this.valueList.get(i);
				if (value.contains("/")) {
					pCodeStr.append("(" + value + ")");
				}else{
					pCodeStr.append(value);
				}
				
				if(i < this.valueList.size() - 1){
					pCodeStr.append(",");
				}
			}
			// The level goes just before 'e'. For example, level 2 with "1" and "3/4" gives
			// "[1,(3/4)]2e".
			resultList.add(PatternCode.parseCode("[" + pCodeStr.toString() + "]" + this.enumerationLevel + "e"));

			return resultList;
		}

		// A chronology code other than d, w, m, s, y or e returns an empty list.
		return resultList;
	}

	
}
