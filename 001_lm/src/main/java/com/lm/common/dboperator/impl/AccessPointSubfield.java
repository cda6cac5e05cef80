package com.lm.common.dboperator.impl;

/**
 * Where one subfield lies in an access point's DATA: its code and its start and end offsets.
 */
public class AccessPointSubfield {
	private char subfield;
	private int start;
	private int end;

	public char getSubfield() {
		return subfield;
	}

	public void setSubfield(char subfield) {
		this.subfield = subfield;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}
}
