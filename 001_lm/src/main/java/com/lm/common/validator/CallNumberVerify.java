/*
 * Sorts a call number string into one of four type codes by regular expression and maps each code
 * to the names of its count and index tables. getCallNumberType tries the LC shape first, then
 * narrows to NLM by the leading letters, then tries Dewey, and falls back to other. Null or empty
 * input yields the blank code, which both table methods turn into an empty string.
 */
package com.lm.common.validator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CallNumberVerify {
	public final static char CALL_NUM_LCCALL = 'l';
	public final static char CALL_NUM_DEWEY = 'd';		//Dewey Decimal Classification Call Number
	public final static char CALL_NUM_NLM = 'n';
	public final static char CALL_NUM_OTHER = 'o';
	public final static char NOT_CALL_NUM = ' ';

	// For LC call number
	private static Pattern lccallPattern = Pattern.compile("\\p{Alpha}{1,3}\\s{0,2}\\d{1,4}(\\.(\\p{Alpha}?)\\d{1,4})*\\s.*");
	// For Dewey call number
	private static Pattern deweyPattern = Pattern.compile("\\d{3}(\\.\\d{1,3})?\\s.*");
	// For NLM call number
	private static Pattern nlmHeadPattern = Pattern.compile("([wW]|([qQ][s-zS-Z])).*");

	/**
	 * No default case, so the blank code or any unknown char returns "".
	 */
	public static String getCountCallNumTable(char callNumType) {
		String tableName = "";
		switch (callNumType) {
			case CallNumberVerify.CALL_NUM_LCCALL:
				tableName = "COUNTLCCALL";
				break;
			case CallNumberVerify.CALL_NUM_DEWEY:
				tableName = "COUNTDDCALL";
				break;
			case CallNumberVerify.CALL_NUM_NLM:
				tableName = "COUNTNLMCALL";
				break;
			case CallNumberVerify.CALL_NUM_OTHER:
				tableName = "COUNTOTCALL";
				break;
		}
		return tableName;
	}

	public static String getIdxCallNumTable(char callNumType) {
		String tableName = "";
		switch (callNumType) {
			case CallNumberVerify.CALL_NUM_LCCALL:
				tableName = "IDXLCCALL";
				break;
			case CallNumberVerify.CALL_NUM_DEWEY:
				tableName = "IDXDDCALL";
				break;
			case CallNumberVerify.CALL_NUM_NLM:
				tableName = "IDXNLMCALL";
				break;
			case CallNumberVerify.CALL_NUM_OTHER:
				tableName = "IDXOTCALL";
				break;
		}
		return tableName;
	}

	public static char getCallNumberType(String callNumber) {
		if (callNumber == null || callNumber.length() == 0) {
			return NOT_CALL_NUM;
		}
		// The whole string must fit: 1–3 letters, up to two spaces, 1–4 digits, optional dotted
		// parts, then whitespace and anything, e.g. "QA 76.9 .D3".
		Matcher lcMatch = lccallPattern.matcher(callNumber);
		if (lcMatch.matches()) {
			//LC call
			Matcher nlmMatch = nlmHeadPattern.matcher(callNumber);
			// NLM is only tested inside LC matches: "QS 504 .B2" gives 'n' while "QA 76 .B2" stays
			// 'l'.
			if (nlmMatch.matches()) {
				//NLM call
				return CALL_NUM_NLM;
			}
			return CALL_NUM_LCCALL;
		}
		// Exactly three digits, optional one to three decimals, then whitespace, so "025.3 S12" is
		// Dewey but a bare "025.3" falls to other.
		Matcher deweyMatch = deweyPattern.matcher(callNumber);
		if (deweyMatch.matches()) {
			//Dewey call number
			return CALL_NUM_DEWEY;
		}
		//other call
		return CALL_NUM_OTHER;
	}
}
