/*
 * Holds one reservation-queue entry as four numeric ids plus a pickup branch, several timestamps,
 * a level char, a move reason and a note. The four ids start at -1, and isEmpty treats a record
 * whose ids are all -1 as blank. set copies every field from another record, and clone builds a
 * new instance through set, so both always copy the same fields. toString reports only the ids.
 */
package com.lm.circulation.common.model;

import java.sql.Timestamp;

public class OldReserveQRecord {

	/**
	 * The -1 defaults on these four ids are what isEmpty checks; changing them would make fresh
	 * records count as filled.
	 */
	private int circid = -1; // 借还流通
	private int ptnid = -1; // 借还读者
	private int bibid = -1; // 借还图书
	private int itemid = -1; // 借还副本
	private String pickupbranchid;
	private Timestamp reserve_date; // 预约日期

	private Timestamp last_pickup; // 最后领取日期
	private char level; // 级别
	private Timestamp not_want_after;
	private Timestamp move_date;
	private char move_reason; // 转出理由

	private String note;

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

	public int getBibid() {
		return bibid;
	}

	public void setBibid(int bibid) {
		this.bibid = bibid;
	}

	public int getItemid() {
		return itemid;
	}

	public void setItemid(int itemid) {
		this.itemid = itemid;
	}

	public String getPickupbranchid() {
		return pickupbranchid;
	}

	public void setPickupbranchid(String pickupbranchid) {
		this.pickupbranchid = pickupbranchid;
	}

	public Timestamp getReserve_date() {
		return reserve_date;
	}

	public void setReserve_date(Timestamp reserveDate) {
		this.reserve_date = reserveDate;
	}

	public Timestamp getLast_pickup() {
		return last_pickup;
	}

	public void setLast_pickup(Timestamp lastPickup) {
		this.last_pickup = lastPickup;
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

	public void setNot_want_after(Timestamp notWantAfter) {
		this.not_want_after = notWantAfter;
	}

	public Timestamp getMove_date() {
		return this.move_date;
	}

	public void setMove_date(Timestamp moveDate) {
		this.move_date = moveDate;
	}

	public char getMove_reason() {
		return this.move_reason;
	}

	public void setMove_reason(char moveReason) {
		this.move_reason = moveReason;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * Only the ids appear, for example "Circid:5, Ptnid:-1, Bibid:12, Itemid:-1"; dates, branch
	 * and note are left out.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Circid:").append(getCircid());
		sb.append(", Ptnid:").append(getPtnid());
		sb.append(", Bibid:").append(getBibid());
		sb.append(", Itemid:").append(getItemid());
		return sb.toString();
	}

	/**
	 * The copy is shallow: both records then share the same Timestamp objects, which are mutable,
	 * so changing one shared date through either record shows in both.
	 */
	public void set(OldReserveQRecord record) {
		this.circid = record.circid;
		this.ptnid = record.ptnid;
		this.bibid = record.bibid;
		this.itemid = record.itemid;
		this.pickupbranchid = record.pickupbranchid;
		this.reserve_date = record.reserve_date;
		this.last_pickup = record.last_pickup;
		this.level = record.level;
		this.not_want_after = record.not_want_after;
		this.move_date = record.move_date;
		this.move_reason = record.move_reason;
		this.note = record.note;

	}

	/**
	 * Does not call super.clone, so the class needs no Cloneable. Any field added later must also
	 * be copied in set to survive cloning.
	 */
	public Object clone() {
		OldReserveQRecord obj = new OldReserveQRecord();
		obj.set(this);
		return obj;
	}

	/**
	 * Looks only at the ids. A record with a note or dates but all four ids at -1 still counts as
	 * empty.
	 */
	public boolean isEmpty() {
		if (circid == -1 && ptnid == -1 && bibid == -1 && itemid == -1)
			return true;
		else
			return false;
	}

}
