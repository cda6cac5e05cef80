/*
 * Holds one reserve-queue entry as a mutable bean. Its three id fields start at -1, and isEmpty()
 * treats the record as empty only while all three still hold that value. set() copies every field
 * from another record, and clone() builds a fresh record and fills it through set().
 */
package com.lm.circulation.common.model;

import java.sql.Timestamp;

public class ReserveQRecord {
	/**
	 * -1 means no id has been assigned. isEmpty() checks this field together with ptnid and
	 * circid.
	 */
	private int rentryid = -1;
	private int ptnid = -1;
	private char level;
	private String pickupBranchid;
	private Timestamp last_pickup;
	private Timestamp reserve_date;
	private int qorder;
	private String note;
	private Timestamp not_want_after;
	private int circid = -1;

	public int getCircid() {
		return circid;
	}

	public void setCircid(int circid) {
		this.circid = circid;
	}

	public int getPtnid() {
		return ptnid;
	}

	public void setPtnid(int ptnid) {
		this.ptnid = ptnid;
	}

	public Timestamp getReserve_date() {
		return reserve_date;
	}

	public void setReserve_date(Timestamp reserve_date) {
		this.reserve_date = reserve_date;
	}

	public Timestamp getLast_pickup() {
		return last_pickup;
	}

	public void setLast_pickup(Timestamp last_pickup) {
		this.last_pickup = last_pickup;
	}

	public char getLevel() {
		return level;
	}

	public void setLevel(char level) {
		this.level = level;
	}

	public Timestamp getNot_want_after() {
		return not_want_after;
	}

	public void setNot_want_after(Timestamp not_want_after) {
		this.not_want_after = not_want_after;
	}

	public int getQorder() {
		return qorder;
	}

	public void setQorder(int qorder) {
		this.qorder = qorder;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
	
	public String toString(){
		return "Circid:"+ getCircid() + ", Ptnid:"+ getPtnid() +", RentryId:"+getRentryid()+", PickupBranchId:"+getPickupBranchid() + " | Queue:"+ getQorder();
	}
	
	/**
	 * Assigns fields directly, so both records share the same Timestamp objects. record must not
	 * be null, or the first read throws NullPointerException.
	 */
	public void set(ReserveQRecord record){
		ptnid=record.ptnid;
		level=record.level;;
		rentryid=record.rentryid;;
		pickupBranchid=record.pickupBranchid;;
		last_pickup=record.last_pickup;;
		reserve_date=record.reserve_date;
		qorder=record.qorder;
		note=record.note;
		not_want_after=record.not_want_after;
		circid=record.circid;
	}
	
	public Object clone() {
		ReserveQRecord obj=new ReserveQRecord();
		obj.set(this);
		return obj;
	}
	
	/**
	 * One assigned id is enough to make the record non-empty. A record with only circid set to 7
	 * returns false.
	 */
	public boolean isEmpty(){
		if(ptnid==-1 && rentryid==-1 && circid==-1) return true;
		else return false;
	}

	public String getPickupBranchid() {
		return pickupBranchid;
	}

	public void setPickupBranchid(String pickupBranchid) {
		this.pickupBranchid = pickupBranchid;
	}

	public int getRentryid() {
		return rentryid;
	}

	public void setRentryid(int rentryid) {
		this.rentryid = rentryid;
	}
}
