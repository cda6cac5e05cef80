/*
 * Holds one branch's settings: its id, names, address and email, plus flags and counts for due
 * dates, grace, holidays, pickup, shelf length and mobile checkout. Every string starts as an
 * empty string rather than null, and clone builds an independent copy field by field.
 */
package com.lm.common.dboperator.bean;

public class BranchRecord {
	/**
	 * Starting at an empty string lets clone pass the field to new String without a null check.
	 * The same holds for the other four strings.
	 */
	private String branchId = new String();
	private String en_Name = new String();
	private String th_Name = new String();
	private String address = new String();
	private String email = new String();
	private char due_Expire;
	private int oNight_Grace;
	private char holiday_Fine;
	private char holiday_Due;
	private char holiday_Pickup;
	private int shelf_Len;
	private char mobile_chkout;
	
	public String getBranchId(){
		return branchId;
	}
	public void setBranchId(String arg){
		branchId = arg;
	}
	
	public String getEn_Name(){
		return en_Name;
	}
	public void setEn_Name(String arg){
		en_Name = arg;
	}
	
	public String getTh_Name(){
		return th_Name;
	}
	public void setTh_Name(String arg){
		th_Name = arg;
	}
	
	public String getAddress(){
		return address;
	}
	public void setAddress(String arg){
		address = arg;
	}
	
	public String getEmail(){
		return email;
	}
	public void setEmail(String arg){
		email = arg;
	}
	
	public char getDue_Expire(){
		return due_Expire;
	}
	public void setDue_Expire(char arg){
		due_Expire = arg;
	}
	
	public int getONight_Grace(){
		return oNight_Grace;
	}
	public void setONight_Grace(int arg){
		oNight_Grace = arg;
	}
	
	public char getHoliday_Fine(){
		return holiday_Fine;
	}
	public void setHoliday_Fine(char arg){
		holiday_Fine = arg;
	}
	
	public char getHoliday_Due(){
		return holiday_Due;
	}
	public void setHoliday_Due(char arg){
		holiday_Due = arg;
	}
	
	public void setHoliday_Pickup(char arg){
		this.holiday_Pickup = arg;
	}
	public char getHoliday_Pickup(){
		return holiday_Pickup;
	}
	
	public void setShelf_Len(int arg){
		this.shelf_Len = arg;
	}
	public int getShelf_Len(){
		return this.shelf_Len;
	}
	
	public char getMobile_chkout() {
		return mobile_chkout;
	}
	public void setMobile_chkout(char mobile_chkout) {
		this.mobile_chkout = mobile_chkout;
	}
	/**
	 * Builds the copy through the setters rather than Object.clone, so no Cloneable contract is
	 * involved. Each string is rebuilt with new String, which requires the five string fields to
	 * be non-null. The chars and ints copy by value.
	 */
	public BranchRecord clone(){
		BranchRecord bRecord = new BranchRecord();
		
		bRecord.setBranchId(new String(branchId));
		bRecord.setEn_Name(new String(en_Name));
		bRecord.setTh_Name(new String(th_Name));
		bRecord.setAddress(new String(address));
		bRecord.setEmail(new String(email));
		bRecord.setDue_Expire(due_Expire);
		bRecord.setONight_Grace(oNight_Grace);
		bRecord.setHoliday_Fine(holiday_Fine);
		bRecord.setHoliday_Due(holiday_Due);
		bRecord.setHoliday_Pickup(holiday_Pickup);
		bRecord.setShelf_Len(shelf_Len);
		bRecord.setMobile_chkout(mobile_chkout);
				
		return bRecord;
	}
}
