/*
 * Static helpers that reshape values before saving: zero padding and bib IDs, splitting data by a
 * bracketed position spec, keeping only digits, normalizing text and titles, reducing ISBN-like
 * strings to a key, and building fixed-width call numbers.
 */
package com.lm.common.generalsearch.impl.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>Title: FormatSaveValue</p>
 * <p>Description: Helpers to format and normalize values before saving.</p>
 */

public class FormatSaveValue {

	private static final String REGEX_ISBN = "[0-9\\-]+x?";
	private static final String REGEX_ISBN_KMUTT = "[0-9\\-]+x?.*";

	private static String REGEX;
	private static String REGEX1;

	/**
	 * Cuts data at each ",stop]" position and labels each piece with the character after "["; a
	 * piece starts where the previous one ended, so start numbers in the spec are not read. For
	 * example, "HelloWorld" with "[a0,5][b5,9]" gives "a:Hello|b:Worl".
	 */
	public static String insertSubFieldSeparator(String data, String position) {
		String header="";
		int start = 0, stop;
		REGEX = ",\\d+\\]";
		REGEX1 = "\\[.\\d+,";
		// These are local to each call, so concurrent calls do not share them.
		String temp = "";
		boolean found = false;

		// Compile and use regular expression
		Pattern pattern = Pattern.compile(REGEX);
		Matcher matcher = pattern.matcher(position);

		Pattern pattern1 = Pattern.compile(REGEX1);
		Matcher matcher1 = pattern1.matcher(position);

		// Check all occurrences
		while (matcher.find() && matcher1.find()) {
			stop = Integer.parseInt(position.substring(matcher.start() + 1, matcher.end() - 1));
			header = position.substring(matcher1.start() + 1, matcher1.start() + 2);
			temp = temp + header + ":" + data.substring(start, stop) + "|";
			start = stop;
			found = true;
		}
		// drop the trailing separator
		if (temp.length() > 0) {
			temp = temp.substring(0, temp.length() - 1);
		}

		if (!found) {
			System.out.println("No match found.");
		}
		return temp;
	}

	/**
	 * fillZero(42, 5) gives "00042"; a value already at least length characters long comes back
	 * unchanged.
	 */
	public static String fillZero(int value, int length) {
		String result = Integer.toString(value);
		int n = length - result.length();
		for (int i = 0; i < n; i++) {
			result = "0" + result;
		}

		return (result);
	}

	/**
	 * 42 gives ".b0000042x".
	 */
	public static String getBibID(int bibid) {
		return (".b" + fillZero(bibid,7) + "x");
	}
	
	/**
	 * Keeps only ASCII digits, in order: "ab-12 3" gives "123".
	 */
	public static String getNumber(String s)
	{
		String res = "";
		char c = ' ';
		for ( int i=0; i < s.length(); i++ ) {
			c = s.charAt(i);
			if ( c>='0' && c<='9' ) {
				res += c;
			}
		}
		return res;
	}

	/**
	 * Normalize the value
	 *  - remove invalid characters
	 *  - convert uppercase to lowercase
	 * @param value the value to normalize
	 * @return the normalized value
	 */
	public static String normalize(String value) {
		// remove some invalid characters
		value = value.replaceAll("'", "");
		// Each run of listed characters becomes one space, so "Don't-Stop!" ends as "dont stop".
		value = value.replaceAll("[\"!\\-* ^=\\(\\)\\[\\]{}<>,.;:?\\\\/\\|]+", " ");

		// convert string to lowercase
		value = value.toLowerCase();

		// trim left and right
		value = value.trim();

		return value;
	}

	/** normalize title */
	public static String normalizeTitle(String value) {
		String result = normalize(value);

		// remove leading a,an,the
		result = result.replaceAll("^((the )|(an )|(a ))+", "");

		return result;
	}

	/**
	 * Input not starting with digits or hyphens yields "".
	 */
	public static String normalizeISN(String value) {
		String result = value.toLowerCase();

		if(value.matches(REGEX_ISBN_KMUTT)) {
			Matcher mt = Pattern.compile(REGEX_ISBN).matcher(value);

			mt.find();
			result = mt.group(0).replaceAll("-", "");

			// "0-19-852663-6" becomes "0198526636", gains the 978 prefix and is cut to
			// "978019852663"; 7 or 8 characters keep the first 7.
			if (result.length() != 12 && result.length() != 13) {
				if ((result.length() == 7) || (result.length() == 8))
					result = result.substring(0, 7);
				else {
					if (result.indexOf("978") != 0)
						result = "978" + result;
					if (result.length() >= 13)
						result= result.substring(0, 12);
				}
			} else {
				if (result.matches("((^978)|(^979)).*"))
					result = result.substring(0, 12);
				else if (result.matches("^977.*"))
					result = result.substring(3, 10);
			}

			return result;
		} else {
			return "";
		}
	}

	/**
	 * Input with no match, which needs a final run of exactly four digits, is returned as given,
	 * without lower-casing.
	 */
	public static String normalizeCallNumber(String value) {

		//constant define
		int MAX_DIGIT_GROUP = 4;
		String PADDING_DIGIT = "0000";
		int MAX_ALPHA_GROUP = 3;
		String PADDING_ALPHA = "000";
		int MAX_GROUPS = 16; //max alpha_groups + max digit_gloup

		StringBuilder sb = new StringBuilder();

		String input = value;

		input = input.toLowerCase().trim();

		// break the call number down into alternating alphabetic and numeric groups
		Pattern pattern = Pattern.compile("([a-zA-Z]{1,3})(\\d{1,4})[\\. ]*([\\D&&\\S]{0,3})(\\d{0,4})[\\. ]*([\\D&&\\S]{0,3})(\\d{0,4})[\\. ]*([\\D&&\\S]{0,3})(\\d{0,4})[\\. ]*([\\D&&\\S]{0,3})(\\d{0,4})[\\. ]*([\\D&&\\S]{0,3})(\\d{0,4})[\\. ]*([\\D&&\\S]{0,3})(\\d{0,4})[\\. ]*([\\D&&\\S]{0,3})(\\d{4})\\D*");

		Matcher matcher = pattern.matcher(input);

		String[] valuesArray = new String[MAX_GROUPS];
		if (matcher.find()) {

			for (int i = 1; i <= MAX_GROUPS; i++) {
				String groupStr = matcher.group(i);
				valuesArray[i - 1] = groupStr;
			}

			// Stops at the last non-empty slot among 1–14; if it has no digits, it is copied into
			// slot 14 and slot i is cleared.
			for (int i = 14; i >= 1; i--) {
				if (valuesArray[i].matches("")) {
					continue;
				} else if (valuesArray[i].matches("\\D+")) {

					valuesArray[14] = valuesArray[i];
					valuesArray[i] = "";
				}
				break;
			}

			for (int i = 0; i < MAX_GROUPS; i++) {

				String thisValue = valuesArray[i];

				if (i % 2 == 0) { //alphabet
					//padding right
					String temp = (thisValue + PADDING_ALPHA).substring(0, MAX_ALPHA_GROUP);
					// Each ASCII letter, '0' or punctuation character gains "00": "qa" pads to
					// "qa0" and becomes "q00a00000"; digit slots keep their last four characters,
					// so "76" gives "0076".
					temp = temp.replaceAll("([0a-zA-Z\\p{Punct}])","$100");
					valuesArray[i] = temp;

				} else { //number
					//padding left
					String temp = PADDING_DIGIT + thisValue;
					temp = temp.substring(temp.length() - MAX_DIGIT_GROUP);
					valuesArray[i] = temp;
				}

				sb.append(valuesArray[i]);
			}

			return sb.toString();
		} else {
			return value;
		}

	}



}
