/*
 * Tracks up to maxSlot staff signed in at once on one client, kept as a stack in a fixed array
 * that is filled from the top index downward. Sign-in authenticates into the next free slot
 * through LoginHistoryOperator, and only the first sign-in is primary. Sign-out releases only the
 * current, most recently signed-in staff, and only after an open STAFFLOGIN row is found for it.
 * Permission checks go to the current staff, and outcomes are shown through Messenger codes when
 * showMessage is set.
 */
package com.lm.authentication;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.LoginHistoryOperator;
import com.lm.common.dboperator.StaffOperator;
import com.lm.common.dboperator.bean.Permission;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.exception.AuthenticationException;
import com.lm.common.lmoperator.text.Crypto;
import com.lm.common.misc.Messenger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class AuthenticationObject {

	/*Class field*/
	private Staff[] availableSlot = null;
	/**
	 * maxSlot is the sign-in capacity. The array has one extra entry, index maxSlot, which signin
	 * never fills; it serves as the current staff while nobody is signed in.
	 */
	private int maxSlot = 2;
	/**
	 * Counts signed-in staff, from 0 to maxSlot; slot maxSlot-usedSlot holds the current staff.
	 */
	private int usedSlot = 0;
	
	/**
	 * Initial instance data.
	 */
	public AuthenticationObject() {
		usedSlot = 0;
		// Every entry gets a blank Staff so lookups never hit null. signin passes these objects to
		// authenticate rather than replacing them.
		availableSlot = new Staff[maxSlot+1];
		for(int i=0; i<=maxSlot; i++) {
			availableSlot[i] = Staff.createInstance();
		}
	}
	
	/**
	 * Indicate current staff.
	 */
	public Staff getCurrentStaff() {
		if (usedSlot >= 0 && usedSlot <= maxSlot) {
			// With maxSlot 2, nobody signed in gives the blank slot 2, one sign-in gives slot 1
			// and two give slot 0.
			return availableSlot[getAvailableSlot()]; 
		}
		return null;
	}
	
	/**
	 * Indicate all staff.
	 */
	public Staff[] getAllStaff() {
		if (usedSlot > 0 && usedSlot <= maxSlot) {
			Staff[] allStaff = new Staff[usedSlot];
			for (int i=0;i<usedSlot;i++) {
				// Reads from slot maxSlot-1 downward, so the result runs from earliest to latest
				// sign-in; two signed in give {slot 1, slot 0}.
				allStaff[i] = availableSlot[maxSlot-i-1];
			}
			return allStaff;
		}
		return null;
	}
	
	/**
	 * Indicate available slot.
	 */
	public int getAvailableSlot() {
		return getMaxSlot()-getUsedSlot();
	}

	/**
	 * Indicate maximum slot.
	 */
	public int getMaxSlot() {
		return maxSlot;
	}
	
	/**
	 * Indicate number of used slot.
	 */
	public int getUsedSlot() {
		return usedSlot;
	}

	/**
	 * Actions while staff is signing in.
	 * @param login Login name
	 * @param password Password
	 */
	public int signinStaff(String login, String password, boolean showMessage) {
		
		if (getAvailableSlot() > 0){
			boolean primary = usedSlot == 0?true:false;
			
			if (!primary){
				// Compares the login, ignoring case, with slots 1 to usedSlot; a match returns -2
				// before any authentication.
				for(int i=1; i<(usedSlot+1); i++) {
					if (availableSlot[i].getLogin().equalsIgnoreCase(login)){
						return -2;
					}
				}
			}
			
			// The slot just below the current one goes to the operator. usedSlot grows only on
			// status 1, so a failed attempt leaves that slot free for the next try.
			int status = LoginHistoryOperator.authenticate(availableSlot[getAvailableSlot()-1], login, password, primary);
			
			if (status == 1) {
				reportState("S00100", "", showMessage);
				usedSlot++;
				return 1;
			} else {
				reportState("F00100", "", showMessage);
				return -1;
			}
		} else {
			// Every slot is taken, so the exception is built only to carry the message that is
			// reported before returning -3.
			AuthenticationException exception = new AuthenticationException(getMaxSlot(), StaffOperator.class);
			reportState("F00102", exception.getMessage(), exception, showMessage);
			return -3;
		}
	}
	
	/**
	 * Actions while staff is signing out.
	 * @param staff The staff who will be signed out.
	 */
	
	public int signoutStaff(Staff staff) {
		return signoutStaff(staff, true);
	}
	
	/**
	 * Returns -1 when nobody is signed in, the staff is not the current one or has no open login
	 * row. Otherwise it returns 1, even if the sign-out query throws.
	 */
	public int signoutStaff(Staff staff, boolean showMessage) {		
		if (usedSlot > 0) {
			// Signing out the last remaining staff is the primary sign-out.
			boolean primary = usedSlot == 1?true:false;
			
			try
			{
				// Either check failing returns -1 before the slots are touched. The open row must
				// match the staff id, login time, client IP and branch.
				if (staff.getStaffId() != getCurrentStaff().getStaffId() || !isAlreadySigned(staff)) return -1;
				
				int status = LoginHistoryOperator.signOut(staff, primary);
				
				if (status == 1) {
					reportState("S00101", new StringBuilder("Login '").append(staff.getLogin()).append("'").toString(), showMessage);
				} else
					reportState("F00101", new StringBuilder("Login '").append(staff.getLogin()).append("'").toString(), showMessage);
			}
			catch (SQLException e)
			{
				// The failure is only logged, and the current slot below is still released.
				Logger.getLogger(getClass()).error("Exception while select from STAFFLOGIN with specified staff", e);
			}
			
			// Blanks the most recently filled slot, the current staff's, for reuse.
			availableSlot[getAvailableSlot()].clear();
			usedSlot--;
			return 1;
		} else {
			reportState("F00104", new StringBuilder("Login '").append(staff.getLogin()).append("'").toString(), showMessage);
			return -1;
		}
	}
	
	//---------------------//
	//Check Permission section
	//---------------------//
	public boolean checkCurrentPermission(int permid) {
		boolean checked = false;
		// getCurrentStaff yields the blank placeholder rather than null when nobody is signed in,
		// so the check then runs against that blank Staff.
		if (availableSlot != null && getCurrentStaff() != null) {
			checked = getCurrentStaff().checkPermission(permid); 
		} else {
			checked = false;
		}
		return checked;
	}
	
	public boolean checkCurrentPermission(Permission permission, boolean requiredAll) {
		// A null permission gives false before any staff lookup.
		if (availableSlot != null && permission != null && getCurrentStaff() != null) {
			return getCurrentStaff().checkPermission(permission, requiredAll);
		} else {
			return false;
		}
	}
	
	private boolean isAlreadySigned(Staff staff) throws SQLException
	{
		DbParam db = DbConfig.getInstance();
		
		String ip = Crypto.codeIP(Config.getClientIp().getAddress());
		
		String sql = new StringBuilder("SELECT COUNT(STAFFID) FROM ").append(Config.getSchema())
		.append(".STAFFLOGIN WHERE ").append("\"STAFFID\" = ? AND ").append("\"LOGOUT\" IS NULL AND ")
		.append("\"LOGIN\" = ? AND ").append("\"IP\" = '").append(ip).append("' AND ")
		.append("\"BRANCHID\" = '").append(Config.getBranch()).append("'")
		.toString();

		// Staff id and login time are bound as parameters, while the encoded IP, schema and branch
		// are part of the SQL text.
		PreparedStatement querySelectStaff = db.prepareStatement(sql);
		ResultSet rs = null;
		try
		{
			querySelectStaff.setInt(1, staff.getStaffId());
			querySelectStaff.setTimestamp(2, staff.getLoginTime());
			
			rs = querySelectStaff.executeQuery();
			
			// COUNT returns one row; any count above zero means an open session exists.
			if (rs.next())
			{
				if (rs.getInt(1) > 0)
					return true;
				else
					return false;
			}
			else
				return false;
		}
		finally
		{
			// Runs even when a setter or the query throws.
			if (rs != null) rs.close();
			querySelectStaff.close();
		}
	}
	
	private void reportState(String code, String extension, boolean showMessage) {
		
		reportState(code, extension, null, showMessage);
	}
	
	private void reportState(String code, String extension, Throwable throwable, boolean showMessage) {
		
		// With showMessage false nothing is shown, and callers rely on the return code alone.
		if (showMessage)
		{
			if (throwable != null)
				Messenger.showCode(code, extension, getClass(),  throwable);
			else
				Messenger.showCode(code, extension, getClass());
		}
	}
}
