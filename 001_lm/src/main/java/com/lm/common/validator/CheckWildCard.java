/*
 * Compares branch codes position by position, with '?' in the pattern matching any character, and
 * cuts both sides to their first three characters; isMatchMyBranch uses the configured branch as
 * the checked value.
 */
package com.lm.common.validator;

import com.lm.common.config.Config;

public class CheckWildCard {
	public static boolean isMatch(String match, String check) {
		// Once past the end of a shorter check it returns true, so "AB?" matches "AB"; check
		// characters beyond the pattern's length are ignored.
		for (int i = 0; i < match.length(); i++) {
			if (check.length() < match.length() && i > check.length() -1)
				return true;
			if (match.charAt(i) != '?' && check.charAt(i) != match.charAt(i))
				return false;
		}
		return true;
	}
	public static boolean isMatchMyBranch(String match) {
		String myBranch = Config.getBranch();
		String check = "";
		if (match.length() > 3)
		    check = match.substring(0, 3);
		else
			check = match;
		return CheckWildCard.isMatch(check, myBranch);
	}
	public static boolean isMatchBranch(String match, String check) {
		String match2 = "";
		if (match.length() > 3)
		    match2 = match.substring(0, 3);
		else
			match2 = match;
		String check2 = "";
		if (check.length() > 3)
		    check2 = check.substring(0, 3);
		else
			check2 = check;		
		return CheckWildCard.isMatch(match2, check2);
	}
}
