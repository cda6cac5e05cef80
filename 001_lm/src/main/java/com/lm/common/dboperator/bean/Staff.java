/*
 * Holds one staff member's profile, login data and Permission set, and answers permission checks
 * against the branch or location that Config reports. Instances are made only through
 * createInstance and start with staffId -1. They are filled through setters or copied from another
 * Staff with setValue. setPasswordWithSha1 stores the Crypto.sha1 digest, while
 * setPasswordWithoutSha1, which setValue uses, stores the given string unchanged.
 */
package com.lm.common.dboperator.bean;

import com.lm.common.config.Config;
import com.lm.common.dboperator.LocationOperator;
import com.lm.common.dboperator.StaffGroupOperator;
import com.lm.common.lmoperator.text.Crypto;
import com.lm.common.lmoperator.text.UTF8tool;

import java.sql.Timestamp;

import org.apache.log4j.Logger;

public class Staff {
	private int staffId = -1; 		// can check that this instance initialized or not
	private int groupId = -1;
	private String locId = "";
	private String honorific = "";
	private String staffFName = ""; //staffName
	private String staffLName = ""; //staffLastname
	private char lang = 'e'; 
	private String login = "";
	private String password = "";
	/**
	 * The first character drives isWarning; the default starts with 'y', so a new Staff is in
	 * warning mode.
	 */
	private String pref = "y---------------";
	private String address = "";
	private String phone1 = "";
	private String phone2 = "";
	private String note = "";
	private Timestamp loginTime = null;
	private Permission permList = new Permission();
	
	/**
	 * Private so that instances come only from createInstance.
	 */
	private Staff() {
		staffId = -1; 		// can check that this instance initialized or not
	}
	
	public static Staff createInstance() {
		Staff staff = new Staff();
		
		return staff;
	}
	
	public boolean checkPermission(int permId) {
		return checkPermission(permId, Config.getBranch());
	}

	/**
	 * A scope whose first character is 'a' grants the permission at any branch. Otherwise it is
	 * granted only when the first three characters of locId equal branchId; for example, locId
	 * "012..." with branchId "012" returns true. The matching entry must have a non-empty scope
	 * and locId must have at least three characters, or charAt and substring throw.
	 */
	public boolean checkPermission(int permId, String branchId) {
		int indx = 0;
		String scope = "";
		
		indx = permList.indexOf(permId);
		if(indx > -1 ) {
			scope = permList.getScope(indx);
			if(scope.charAt(0) == 'a')
				return true;
			else if (locId.substring(0, 3).equals(branchId)) //check branch id
				return true;
		} else
			return false;
		return false;
	}

	/**
	 * homeLocation is true only when locId equals Config.getLocation(), ignoring case; a null
	 * locId gives false. An empty perms set returns true in both modes.
	 */
	public boolean checkPermission(Permission perms, boolean matchAll) { //if matchAll, every permid must match
		boolean homeLocation = false;
		if (getLocationId()==null)
			homeLocation=false;
		else
			homeLocation = getLocationId().equalsIgnoreCase(Config.getLocation());
		
		if (matchAll)
			return permList.containsAll(perms, homeLocation);
		else
			return permList.containsSome(perms, homeLocation);
	}

	public final String getAddress() {
		return address;
	}

	public final int getGroupId() {
		return groupId;
	}
	
	public final String getGroupName() {
		return StaffGroupOperator.getName(groupId);
	}

	public final char getLanguage() {
		return lang;
	}

	public final String getNote() {
		return note;
	}
	
	public final String getLocationId() {
		return locId;
	}
	
	public final String getLocationName() {
		return LocationOperator.getDescription(locId);
	}

	public final String getLogin() {
		return login;
	}

	public final String getPassword() {
		return password;
	}

	public String getPref() {
		return pref;
	}

	public final Permission getPermList() {
		return permList;
	}

	public final String getPhone1() {
		return phone1;
	}

	public final String getPhone2() {
		return phone2;
	}

	public final int getStaffId() {
		return staffId;
	}

	public final String getStaffLastname() {
		return staffLName;
	}

	public final String getStaffName() {
		return staffFName;
	}

	/**
	 * Joins first and last name with one space, so an empty last name leaves a trailing space.
	 */
	public final String getFullName() {
		StringBuffer buffer = new StringBuffer();

		buffer.append(getStaffName());
		buffer.append(' ');
		buffer.append(getStaffLastname());

		return buffer.toString();
	}

	public void setAddress(String tmpAddress) {
		address = tmpAddress;
	}

	public void setGroupId(int tmpGroupId) {
		groupId = tmpGroupId;
	}

	public void setLanguage(char l){
		lang = l;
	}
	
	public void setNote(String tmpNote) {
		note = tmpNote;
	}
	
	public void setLocationId(String tempLocationID) {
		locId = tempLocationID;
	}

	public void setLogin(String tmpLogin) {
		login = tmpLogin;
	}

	/**
	 * If hashing throws, the error is logged and password becomes null, so hasPassword then
	 * returns false.
	 */
	public void setPasswordWithSha1(String tmpPassword) { // password hashed with sha1
		try {
			password = Crypto.sha1(tmpPassword);
		} catch(Exception e) {
			Logger.getLogger(getClass()).warn("Error on staff password digest.", e);
			password = null;
		}
	}
	
	public void setPasswordWithoutSha1(String tmpPassword) { // password already hashed
			password = tmpPassword;
	}

	public void setPref(String tmpPref) {
		pref = tmpPref;
	}

	public void setPermList(Permission tmpPermList) {
		permList = tmpPermList;
	}

	public void setPhone1(String tmpPhone1) {
		phone1 = tmpPhone1;
	}

	public void setPhone2(String tmpPhone2) {
		phone2 = tmpPhone2;
	}

	public void setStaffId(int tmpStaffId) {
		staffId = tmpStaffId;
	}

	public void setStaffLastname(String tmpStaffLastname) {
		staffLName = tmpStaffLastname;
	}

	public void setStaffName(String tmpStaffName) {
		staffFName = tmpStaffName;
	}

	/**
	 * Reset values differ from the field defaults: groupId becomes 0 instead of -1, lang becomes '
	 * ' instead of 'e', and note becomes "Note". loginTime is left unchanged. permList is cleared
	 * in place, so any Permission reference obtained earlier through getPermList is emptied as
	 * well.
	 */
	public void clear() {
		staffId = -1;
		locId = "";
		staffFName = "";
		staffLName = "";
		honorific = "";
		
		login = "";
		password = "";
		
		pref = "y---------------";
		setGroupId(0);
		address = "";
		phone1 = "";
		phone2 = "";
		
		lang = ' ';
		note = "Note";
		
		permList.clear();
	}
	
	/**
	 * True only when pref starts with 'y'. An empty pref throws.
	 */
	public boolean isWarning() {
		if(pref.charAt(0) == 'y' )
			return true;
		else
			return false;
	}
	
	/**
	 * Copies every field except loginTime. The password is copied only when newStaff has a
	 * non-empty one, so otherwise the current password is kept. permList keeps its own object: it
	 * is cleared and refilled with add(Permission), so entries with a scope get their descriptions
	 * from PermissionOperator. A null argument changes nothing and returns false.
	 */
	public boolean setValue(Staff newStaff) {
		Permission perm;
		
		if(newStaff != null) {
			setStaffId(newStaff.getStaffId());
			setHonorific(newStaff.getHonorific());
			setStaffName(newStaff.getStaffName());
			setStaffLastname(newStaff.getStaffLastname());
			setLogin(newStaff.getLogin());
			setGroupId(newStaff.getGroupId());
			setLocationId(newStaff.getLocationId());
			setPref(newStaff.getPref());
			setAddress(newStaff.getAddress());
			setPhone1(newStaff.getPhone1());
			setPhone2(newStaff.getPhone2());
			setLanguage(newStaff.getLanguage());
			setNote(newStaff.getNote());
			if(newStaff.getPassword() != null && newStaff.getPassword().length() > 0)
				setPasswordWithoutSha1(newStaff.getPassword());
			permList.clear();
			perm = newStaff.getPermList();
			if(perm != null)
				permList.add(perm);
			
			return true;
		} else
			return false;
	}

	/**
	 * Requires non-empty honorific, first name, last name and login, a non-empty password, and
	 * groupId of 0 or more. After clear, groupId is 0 and passes that test.
	 */
	public boolean informationComplete() { 
		boolean data = true;
		
		data = data && (getHonorific() != null && getHonorific().length() > 0);
		data = data && (getStaffName() != null && getStaffName().length() > 0);
		data = data && (getStaffLastname() != null && getStaffLastname().length() > 0);
		data = data && (getLogin() != null && getLogin().length() > 0);
		data = data && (hasPassword());
		data = data && (getGroupId() > -1);
		
		return data;
	}
	
	/**
	 * Always returns true.
	 */
	public boolean lengthEnough() {
		boolean data = true;
		
		return data;
	}
	
	/**
	 * Reads the honorific through getHonorific, so a null honorific becomes "" before
	 * UTF8tool.getString is applied with 32.
	 */
	public void automaticLength() {
		honorific = UTF8tool.getString(getHonorific(), 32);
	}
	
	public boolean hasPassword() {
		if (getPassword() != null && getPassword().length() > 0) return true;
		else return false;
	}
	
	/**
	 * Lists id, full name, login, group id and location id; the password, contact details and
	 * permissions are left out.
	 */
	public String toString(){
		StringBuffer str = new StringBuffer();
		
		str.append("Id : " + getStaffId());
		str.append("\nName : " + getFullName());
		str.append("\nLogin : "+ getLogin());
		str.append("\nGroup Id : "+getGroupId());
		str.append("\nLocation Id : "+getLocationId());
		
		return str.toString();
	}

	public Timestamp getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(Timestamp loginTime) {
		this.loginTime = loginTime;
	}

	/**
	 * setHonorific accepts null; this getter turns null into "" so callers can call length() on
	 * the result.
	 */
	public String getHonorific() {
		if(null != honorific){
			return honorific;
		} else {
			return "";
		}
	}

	public void setHonorific(String honorific) {
		this.honorific = honorific;
	}
	
}
