/*
 * Keeps a pattern for bracketed tokens like [a1,5], read as code a, begin 1, end 5, plus lists for
 * those parts.
 */
package com.lm.tools;

import java.util.ArrayList;

class LMMarcPosition {
	// find field position
	private final String positionPattern = "\\[([a-z0-9])(\\d{1,}),(\\d{1,})\\]";
	StringBuffer subfields = new StringBuffer();
	ArrayList<Integer> begins = new ArrayList<Integer>();
	ArrayList<Integer> ends = new ArrayList<Integer>();
	public LMMarcPosition(String position) {
	}


	public String getPosition() {
		return null;
	}
}
