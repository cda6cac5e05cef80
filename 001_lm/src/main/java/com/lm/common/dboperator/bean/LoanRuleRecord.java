/*
 * Holds one loan rule as a flat set of mutable values: counts and limits as ints, flags as chars,
 * amounts as doubles, message numbers as ints, plus a name and a note. Each field has a plain
 * getter and setter with no checks, so any value is stored exactly as given, including negatives
 * and null Strings. clone makes an independent copy by calling the no-argument constructor and
 * then each setter in turn, and it gives the copy its own name and note String objects.
 */
package com.lm.common.dboperator.bean;

/**
 * Instances are mutable and do not override equals, so two records holding the same values are
 * still unequal unless a caller compares them field by field.
 */
public class LoanRuleRecord {
	/**
	 * Fields without an initializer start at 0, 0.0 or (char) 0 until a setter runs. Nothing marks
	 * a field as unset, so a zero read back looks the same as a zero that was stored.
	 */
	private int ruleid;
	/**
	 * name is the only field with a starting value, an empty String, so a new record can be cloned
	 * even if setName was never called.
	 */
	private String name = new String();
	private char type;
	private int regular_len;
	private int renew_len;
	private int recall_len;
	private int before_renew;
	private int min_len;
	private int grace_len;
	private int pickup_len;
	private int warn_due;
	/**
	 * The six odueN counts and the six odueN_msg numbers further down are separate fields; nothing
	 * in this class keeps them in step, and clone copies each one on its own line.
	 */
	private int odue1;
	private int odue2;
	private int odue3;
	private int odue4;
	private int odue5;
	private int odue6;
	private int max_renew;
	private int max_loan;
	/**
	 * The three char flags are stored as raw characters. The class limits them to no set of
	 * values, and a flag that was never set reads as (char) 0.
	 */
	private char reservable;
	private char in_away_branch;
	private char allow_photo;
	/**
	 * The fine and fee amounts are doubles, so any sums built from them carry binary
	 * floating-point rounding.
	 */
	private double regular_fine;
	private double recall_fine;
	private double pick_cncl_fine;
	private double max_fine;
	private int max_fine_day;
	private int grace_missing;
	private double reserve_fee;
	private double process_fee;
	private double bill_fee;
	private double photo_fee;
	private double photo_proc_fee;
	private int warn_due_msg;
	private int odue1_msg;
	private int odue2_msg;
	private int odue3_msg;
	private int odue4_msg;
	private int odue5_msg;
	private int odue6_msg;
	private int reserve_msg;
	private int recall_msg;
	private int pickup_msg;
	private int pick_cncl_msg;
	private int rsv_cncl_msg;
	/**
	 * note has no initializer, so it stays null until setNote is called; clone handles that case
	 * separately.
	 */
	private String note;
	
	/**
	 * Leaves every field at its starting value. clone calls this constructor and then overwrites
	 * each field, so any work added here also runs for every copy.
	 */
	public LoanRuleRecord(){
		
	}
	public int getRuleid() {
		return ruleid;
	}
	public void setRuleid(int ruleid) {
		this.ruleid = ruleid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public char getType() {
		return type;
	}
	public void setType(char type) {
		this.type = type;
	}
	public int getRegular_len() {
		return regular_len;
	}
	public void setRegular_len(int regular_len) {
		this.regular_len = regular_len;
	}
	public int getRenew_len() {
		return renew_len;
	}
	public void setRenew_len(int renew_len) {
		this.renew_len = renew_len;
	}
	public int getRecall_len() {
		return recall_len;
	}
	public void setRecall_len(int recall_len) {
		this.recall_len = recall_len;
	}
	public int getBefore_renew() {
		return before_renew;
	}
	public void setBefore_renew(int before_renew) {
		this.before_renew = before_renew;
	}
	public int getMin_len() {
		return min_len;
	}
	public void setMin_len(int min_len) {
		this.min_len = min_len;
	}
	public int getGrace_len() {
		return grace_len;
	}
	public void setGrace_len(int grace_len) {
		this.grace_len = grace_len;
	}
	public int getPickup_len() {
		return pickup_len;
	}
	public void setPickup_len(int pickup_len) {
		this.pickup_len = pickup_len;
	}
	public int getWarn_due() {
		return warn_due;
	}
	public void setWarn_due(int warn_due) {
		this.warn_due = warn_due;
	}
	public int getOdue1() {
		return odue1;
	}
	public void setOdue1(int odue1) {
		this.odue1 = odue1;
	}
	public int getOdue2() {
		return odue2;
	}
	public void setOdue2(int odue2) {
		this.odue2 = odue2;
	}
	public int getOdue3() {
		return odue3;
	}
	public void setOdue3(int odue3) {
		this.odue3 = odue3;
	}
	public int getOdue4() {
		return odue4;
	}
	public void setOdue4(int odue4) {
		this.odue4 = odue4;
	}
	public int getOdue5() {
		return odue5;
	}
	public void setOdue5(int odue5) {
		this.odue5 = odue5;
	}
	public int getOdue6() {
		return odue6;
	}
	public void setOdue6(int odue6) {
		this.odue6 = odue6;
	}
	public int getMax_renew() {
		return max_renew;
	}
	public void setMax_renew(int max_renew) {
		this.max_renew = max_renew;
	}
	public int getMax_loan() {
		return max_loan;
	}
	public void setMax_loan(int max_loan) {
		this.max_loan = max_loan;
	}
	public char getReservable() {
		return reservable;
	}
	public void setReservable(char reservable) {
		this.reservable = reservable;
	}
	public char getIn_away_branch() {
		return in_away_branch;
	}
	public void setIn_away_branch(char in_away_branch) {
		this.in_away_branch = in_away_branch;
	}
	public char getAllow_photo() {
		return allow_photo;
	}
	public void setAllow_photo(char allow_photo) {
		this.allow_photo = allow_photo;
	}
	public double getRegular_fine() {
		return regular_fine;
	}
	public void setRegular_fine(double regular_fine) {
		this.regular_fine = regular_fine;
	}
	public double getRecall_fine() {
		return recall_fine;
	}
	public void setRecall_fine(double recall_fine) {
		this.recall_fine = recall_fine;
	}
	public double getPick_cncl_fine() {
		return pick_cncl_fine;
	}
	public void setPick_cncl_fine(double pick_cncl_fine) {
		this.pick_cncl_fine = pick_cncl_fine;
	}
	public double getMax_fine() {
		return max_fine;
	}
	public void setMax_fine(double max_fine) {
		this.max_fine = max_fine;
	}
	public int getMax_fine_day() {
		return max_fine_day;
	}
	public void setMax_fine_day(int max_fine_day) {
		this.max_fine_day = max_fine_day;
	}
	public int getGrace_missing() {
		return grace_missing;
	}
	public void setGrace_missing(int grace_missing) {
		this.grace_missing = grace_missing;
	}
	public double getReserve_fee() {
		return reserve_fee;
	}
	public void setReserve_fee(double reserve_fee) {
		this.reserve_fee = reserve_fee;
	}
	public double getProcess_fee() {
		return process_fee;
	}
	public void setProcess_fee(double process_fee) {
		this.process_fee = process_fee;
	}
	public double getBill_fee() {
		return bill_fee;
	}
	public void setBill_fee(double bill_fee) {
		this.bill_fee = bill_fee;
	}
	public double getPhoto_fee() {
		return photo_fee;
	}
	public void setPhoto_fee(double photo_fee) {
		this.photo_fee = photo_fee;
	}
	public double getPhoto_proc_fee() {
		return photo_proc_fee;
	}
	public void setPhoto_proc_fee(double photo_proc_fee) {
		this.photo_proc_fee = photo_proc_fee;
	}
	public int getWarn_due_msg() {
		return warn_due_msg;
	}
	public void setWarn_due_msg(int warn_due_msg) {
		this.warn_due_msg = warn_due_msg;
	}
	public int getOdue1_msg() {
		return odue1_msg;
	}
	public void setOdue1_msg(int odue1_msg) {
		this.odue1_msg = odue1_msg;
	}
	public int getOdue2_msg() {
		return odue2_msg;
	}
	public void setOdue2_msg(int odue2_msg) {
		this.odue2_msg = odue2_msg;
	}
	public int getOdue3_msg() {
		return odue3_msg;
	}
	public void setOdue3_msg(int odue3_msg) {
		this.odue3_msg = odue3_msg;
	}
	public int getOdue4_msg() {
		return odue4_msg;
	}
	public void setOdue4_msg(int odue4_msg) {
		this.odue4_msg = odue4_msg;
	}
	public int getOdue5_msg() {
		return odue5_msg;
	}
	public void setOdue5_msg(int odue5_msg) {
		this.odue5_msg = odue5_msg;
	}
	public int getOdue6_msg() {
		return odue6_msg;
	}
	public void setOdue6_msg(int odue6_msg) {
		this.odue6_msg = odue6_msg;
	}
	public int getReserve_msg() {
		return reserve_msg;
	}
	public void setReserve_msg(int reserve_msg) {
		this.reserve_msg = reserve_msg;
	}
	public int getRecall_msg() {
		return recall_msg;
	}
	public void setRecall_msg(int recall_msg) {
		this.recall_msg = recall_msg;
	}
	public int getPickup_msg() {
		return pickup_msg;
	}
	public void setPickup_msg(int pickup_msg) {
		this.pickup_msg = pickup_msg;
	}
	public int getPick_cncl_msg() {
		return pick_cncl_msg;
	}
	public void setPick_cncl_msg(int pick_cncl_msg) {
		this.pick_cncl_msg = pick_cncl_msg;
	}
	public int getRsv_cncl_msg() {
		return rsv_cncl_msg;
	}
	public void setRsv_cncl_msg(int rsv_cncl_msg) {
		this.rsv_cncl_msg = rsv_cncl_msg;
	}
	/**
	 * Returns null if setNote was never called.
	 */
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	
	/**
	 * Overrides Object.clone with a covariant return type but never calls super.clone, so the
	 * class needs neither Cloneable nor CloneNotSupportedException handling. Each of the 46 fields
	 * is copied through its setter. A field added later needs its own line here, or the copy keeps
	 * that field's default value. name must be non-null at this point, because new String(name)
	 * throws NullPointerException on null.
	 */
	public LoanRuleRecord clone()
	{
		LoanRuleRecord n = new LoanRuleRecord();
		
		n.setRuleid(ruleid);
		// new String gives the copy its own name object, so changes made through one record's
		// reference cannot reach the other.
		n.setName(new String(name));
		n.setType(type);
		n.setRegular_len(regular_len);
		n.setRenew_len(renew_len);
		n.setRecall_len(recall_len);
		n.setBefore_renew(before_renew);
		n.setMin_len(min_len);
		n.setGrace_len(grace_len);
		n.setPickup_len(pickup_len);
		n.setWarn_due(warn_due);
		n.setOdue1(odue1);
		n.setOdue2(odue2);
		n.setOdue3(odue3);
		n.setOdue4(odue4);
		n.setOdue5(odue5);
		n.setOdue6(odue6);
		n.setMax_renew(max_renew);
		n.setMax_loan(max_loan);
		n.setReservable(reservable);
		n.setIn_away_branch(in_away_branch);
		n.setAllow_photo(allow_photo);
		n.setRegular_fine(regular_fine);
		n.setRecall_fine(recall_fine);
		n.setPick_cncl_fine(pick_cncl_fine);
		n.setMax_fine(max_fine);
		n.setMax_fine_day(max_fine_day);
		n.setGrace_missing(grace_missing);
		n.setReserve_fee(reserve_fee);
		n.setProcess_fee(process_fee);
		n.setBill_fee(bill_fee);
		n.setPhoto_fee(photo_fee);
		n.setPhoto_proc_fee(photo_proc_fee);
		n.setWarn_due_msg(warn_due_msg);
		n.setOdue1_msg(odue1_msg);
		n.setOdue2_msg(odue2_msg);
		n.setOdue3_msg(odue3_msg);
		n.setOdue4_msg(odue4_msg);
		n.setOdue5_msg(odue5_msg);
		n.setOdue6_msg(odue6_msg);
		n.setReserve_msg(reserve_msg);
		n.setRecall_msg(recall_msg);
		n.setPickup_msg(pickup_msg);
		n.setPick_cncl_msg(pick_cncl_msg);
		n.setRsv_cncl_msg(rsv_cncl_msg);
		// note starts null, so a null note is copied as null. Otherwise new String gives the
		// copy its own String object.
		n.setNote(note == null ? null : new String(note));
		

		return n;
	}
}
