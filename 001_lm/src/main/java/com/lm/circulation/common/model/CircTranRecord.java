/*
 * Mutable holder for one transaction row linking circid, itemid, ptnid and ruleid with a status
 * character and a due timestamp. setDue truncates due to whole seconds, and set and clone give the
 * copy its own due Timestamp instead of sharing the source's.
 */
package com.lm.circulation.common.model;

import com.lm.common.recordmanager.LMComparator;

import java.sql.Timestamp;

public class CircTranRecord {

	private int     circid, ruleid;
	private Timestamp due;

	private int itemid, ptnid;
	private char status;
	
	public int getCircid() {
		return circid;
	}
	public void setCircid(int ncircid) {
		circid = ncircid;
	}
	public int getItemid() {
		return itemid;
	}
	public void setItemid(int nitemid) {
		itemid = nitemid;
	}
	public int getPtnid() {
		return ptnid;
	}
	public void setPtnid(int nptnid) {
		ptnid = nptnid;
	}
	public int getRuleid() {
		return ruleid;
	}
	public void setRuleid(int nruleid) {
		ruleid = nruleid;
	}
	public Timestamp getDue() {
		return due;
	}
	public void setDue(Timestamp ndue) {
		// The caller's object itself is stored and then truncated, so a Timestamp at 10:00:00.750
		// passed in also becomes 10:00:00.0 for the caller.
		due = ndue;
		// keep due time at whole-second precision
		if( due != null && due.getNanos() > 0 ){
			due.setNanos(0); 
		}
	}
	
	public char getStatus() {
		return status;
	}
	public void setStatus(char nstatus) {
		status = nstatus;
	}
	
										/**
										 * Copies all six fields from circtran; due is rebuilt from
										 * its millisecond time, so setDue's truncation touches
										 * only the new object, not the source.
										 */
										public void set(CircTranRecord circtran){
										setStatus(circtran.getStatus());
										setCircid(circtran.getCircid());
										setRuleid(circtran.getRuleid());
										if( circtran.getDue() != null){
											setDue(new Timestamp(circtran.getDue().getTime()));
										}else{
											setDue(null);
										}
										setPtnid(circtran.getPtnid() );
										setItemid(circtran.getItemid() );
										}

										/**
										 * Builds the copy by hand instead of Object.clone, copying
										 * the same six fields as set; callers receive Object and
										 * must cast.
										 */
										@Override
	public Object clone() {
		CircTranRecord cr = new CircTranRecord();
		cr.setCircid(this.getCircid());
		cr.setDue(this.getDue() == null ? null : new Timestamp(this.getDue().getTime()));
		cr.setItemid(this.getItemid());
		cr.setPtnid(this.getPtnid());
		cr.setRuleid(this.getRuleid());
		cr.setStatus(this.getStatus());
		
		return cr;
	}

	/**
	 * Equal when all six fields match, with due compared through LMComparator.equalsTimestamp; all
	 * comparisons run since &= does not short-circuit.
	 */
	@Override
	public boolean equals(Object obj) {
		CircTranRecord target = (CircTranRecord)obj;
		
		boolean equal = true;
		equal &= getCircid() == target.getCircid();
		equal &= getItemid() == target.getItemid();
		equal &= getPtnid() == target.getPtnid();
		equal &= getRuleid() == target.getRuleid();
		equal &= LMComparator.equalsTimestamp(getDue() , target.getDue());
		equal &= getStatus() == target.getStatus();

		return equal;
	}

	@Override
	public String toString() {
		
		StringBuffer sb = new StringBuffer();
		// Same layout as the detail record's toString: the simple class name in brackets, then the
		// fields in braces, due last.
		sb.append("["+ getClass().getName().replaceAll(".+\\.", "")+"]");
		sb.append("{");
		sb.append("CircId:").append(getCircid()).append(",");
		sb.append("ItemId:").append(getItemid()).append(",");
		sb.append("PtnId:").append(getPtnid()).append(",");
		sb.append("RuleId:").append(getRuleid()).append(",");
		sb.append("Status:").append(getStatus()).append(",");
		sb.append("DUE:").append(getDue());
		sb.append("}");
		return sb.toString();
	}

	


}
