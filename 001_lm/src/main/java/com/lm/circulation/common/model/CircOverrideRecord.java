/*
 * Mutable holder for an override row: circid, staffid, a one-character oride_code and a timestamp,
 * with equals comparing all four values.
 */
package com.lm.circulation.common.model;

import com.lm.common.recordmanager.LMComparator;

import java.sql.Timestamp;

public class CircOverrideRecord {
	
	private int circid, staffid;

	private Timestamp date;
	private char oride_code;

	public int getStaffid() {
		return staffid;
	}
	public void setStaffid(int staffid) {
		this.staffid = staffid;
	}
	public int getCircid() {
		return circid;
	}
	public void setCircid(int circid) {
		this.circid = circid;
	}
	public char getOride_code() {
		return oride_code;
	}
	public void setOride_code(char oride_code) {
		this.oride_code = oride_code;
	}
	public Timestamp getDate() {
		return date;
	}
	public void setDate(Timestamp ndate) {
		date = ndate;
	}
	
	
	
	/**
	 * Equal when circid, oride_code and staffid match exactly and LMComparator.equalsTimestamp
	 * accepts the two dates; every comparison runs because &= does not short-circuit.
	 */
	@Override
	public boolean equals(Object obj) {
		CircOverrideRecord target = (CircOverrideRecord)obj;
		boolean equals = true;
		equals &= getCircid() == target.getCircid();
		equals &= getOride_code() == target.getOride_code();
		equals &= getStaffid() == target.getStaffid();
		equals &= LMComparator.equalsTimestamp(getDate(), target.getDate());
		
		return equals;
	}

	
	
}
