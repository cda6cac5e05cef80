/*
 * Keeps the whole text of a Matcher's current match as a String, read once at construction.
 */
package com.lm.common.lmoperator.text;

import java.util.regex.Matcher;

/**
 * One match found by StringOperator.getMatcher.
 */
public class RegexMatcherResult {
	private String matchedText;

	public RegexMatcherResult(Matcher matcher) {
		this.matchedText = matcher.group();
	}

	public String getMatchedText() {
		return matchedText;
	}
}
