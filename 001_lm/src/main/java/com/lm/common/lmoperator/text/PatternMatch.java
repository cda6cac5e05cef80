/*
 * Wraps one compiled regular expression and keeps the last matcher it made, so matcher(String)
 * must be called before find, start, end or group, which all act on that matcher.
 */
package com.lm.common.lmoperator.text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternMatch {
	protected String tagPattern;
	protected Pattern pattern;
	protected Matcher matcher;

	public PatternMatch(String tagPattern) {
		this.tagPattern = tagPattern;
		pattern = Pattern.compile(tagPattern);
	}

	/**
	 * Each call replaces the stored matcher, restarting any earlier search.
	 */
	public Matcher matcher(String inputText) {
		matcher = pattern.matcher(inputText);
		return matcher;
	}

	public boolean find() {
		return matcher.find();
	}

	public int start(int group) {
		return matcher.start(group);
	}

	public int end(int group) {
		return matcher.end(group);
	}

	public String group(int group) {
		return matcher.group(group);
	}
}
