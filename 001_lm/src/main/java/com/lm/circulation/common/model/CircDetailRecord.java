/*
 * Mutable holder for a detail row keyed by circid, with staffid, a one-character circ_type, a
 * timestamp and a branch id, plus value-based equals and a readable toString.
 */
package com.lm.circulation.common.model;

import com.lm.common.recordmanager.LMComparator;

import java.sql.Timestamp;

public class CircDetailRecord {

	/**
	 * Both default to 0 when never set.
	 */
	private int     circid, staffid;

	private char    circ_type;
	
	private Timestamp date;
	private String  branchid;

	public int getCircid() {
		return circid;
	}
	public void setCircid(int circid) {
		this.circid = circid;
	}
	public Timestamp getDate() {
		return date;
	}
	public void setDate(Timestamp date) {
		this.date = date;
	}
	public char getCirc_type() {
		return circ_type;
	}
	public void setCirc_type(char circ_type) {
		this.circ_type = circ_type;
	}
	public int getStaffid() {
		return staffid;
	}
	public void setStaffid(int staffid) {
		this.staffid = staffid;
	}
	public String getBranchid() {
		return branchid;
	}
	public void setBranchid(String branchid) {
		this.branchid = branchid;
	}

	/**
	 * Compares all five fields, dates through LMComparator.equalsTimestamp and branch ids with
	 * String.equals; &= does not short-circuit, so every comparison runs even after a mismatch.
	 */
	@Override
	public boolean equals(Object obj) {
		CircDetailRecord target = (CircDetailRecord)obj;
		
		boolean isSame = true;
		isSame &= getCircid() == target.getCircid();
		isSame &= LMComparator.equalsTimestamp(getDate(), (target.getDate()));
		isSame &= getCirc_type() == target.getCirc_type();
		isSame &= getStaffid() == target.getStaffid();
		isSame &= getBranchid()
				.equals(target.getBranchid());

		return isSame;
	}

	@Override
	public String toString() {
		
		
		StringBuffer sb = new StringBuffer();
		// The greedy regex drops everything up to the last dot, so
		// com.lm.circulation.common.model.CircDetailRecord prints as
		// [CircDetailRecord]{CircId:...}.
		sb.append("["+ getClass().getName().replaceAll(".+\\.", "")+"]");
		sb.append("{");
		sb.append("CircId:").append(getCircid()).append(",");
		sb.append("CircType:").append(getCirc_type()).append(",");
		sb.append("StaffId:").append(getStaffid()).append(",");
		sb.append("BranchId:").append(getBranchid()).append(",");
		sb.append("DATE:").append(getDate());
		sb.append("}");
		return sb.toString();
	}

	
}
