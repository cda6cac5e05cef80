/*
 * Single-character status codes for a suggestion: new request, read, complete.
 */
package com.lm.management.admin.suggestion;

public class SuggestionConstant {
	public static final char STATUS_NEW_REQ = 'n', STATUS_READ = 'r', STATUS_COMPLETE = 'c';
}
