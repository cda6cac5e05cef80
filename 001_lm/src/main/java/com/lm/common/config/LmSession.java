package com.lm.common.config;

import com.lm.authentication.AuthenticationObject;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.Permission;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.recordmanager.lock.RecordLockOperator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * System session.
 */
public class LmSession {	
	/** Session ID */
	private final static int sessionId = (int) Math.round(Math.random()*(Integer.MAX_VALUE));
	
	/** Session login object */	
	public static AuthenticationObject authenObject = null;
	
	/** Starting timestamp */
	private static Calendar startTimestamp;
	
	/** Difference between workstation and database timestamp */
	private static long diffTimestamp = 0;
	
	/**
	 *  Initialize class
	 *  @return	true if initialize class successfully,
	 *  		otherwise false
	 */
	public static boolean initial()
	{	
		//--- initializing variable ---
		authenObject = new AuthenticationObject();
		
		//--- initializing starting and date time difference ---
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			// The local time is read before the query, so query latency is counted in the offset.
			// The offset is database time minus local time, for example 10:00:05 minus 10:00:00
			// gives 5000 ms, and it is positive when the database clock is ahead.
			Calendar localTimestamp   = Calendar.getInstance(Locale.US);
			startTimestamp = Calendar.getInstance(Locale.US);
			rs = db.retrieveResultSet("VALUES(CURRENT_TIMESTAMP)");
			// With no row returned, startTimestamp keeps the local time and diffTimestamp keeps
			// its earlier value, which is 0 on the first call.
			if (rs.next()) {
				startTimestamp.setTime(rs.getTimestamp(1));
				diffTimestamp = startTimestamp.getTimeInMillis() - localTimestamp.getTimeInMillis();
			}
			Logger.getLogger(LmSession.class).debug("Load session "+sessionId);
		} catch (SQLException e) {
			Logger.getLogger(LmSession.class).error("Cannot retrieve timestamp from DB.",e);
			return false;
		} finally {
			db.releaseStatement(rs);
		}
		
		
		return true;
	}
	
	/**
	 * Get current system date.
	 * @return	Retrieved system date,
	 * 			null otherwise
	 */
	public static Date getSystemDate()
	{
		DbParam db = DbConfig.getInstance();
		if (db == null) {
			Logger.getLogger(LmSession.class).error("LMSession is Offline - cannon connect to database.");
			return null;
		}
		
		// This returns one row per LMCONFIG row and only the first is read, so an empty LMCONFIG
		// table gives null.
		String sql = "SELECT CURRENT_TIMESTAMP FROM "+Config.getSchema()+".LMCONFIG";
		
		ResultSet rs = null;
		
		try {
			rs = db.retrieveResultSet(sql);
			
			Date date = null; 
			if (rs.next())
				date = rs.getTimestamp(1);
			
			return date;
		} catch (SQLException e) {
			Logger.getLogger(LmSession.class).error("Cannot load system date from DB",e);
		} finally {
			db.releaseStatement(rs);
		}
		
		return null;
	}	
	
	/**
	 * Retrieve Authentication object.
	 * @return Retrieved object
	 */
	public static AuthenticationObject getAuthentication()
	{
		return authenObject;
	}
	
	/**
	 * Retrieve session id.
	 * @return Retrieved session id
	 */
	public static final int getSessionId()
	{
		// This is drawn once at class load from 0 to Integer.MAX_VALUE; two sessions can draw the
		// same number.
		return sessionId;
	}
	
	/**
	 * Retrieve current staff.
	 * @return Object of current staff
	 */
	public static Staff getCurrentStaff()
	{
		// With no authentication object, a new Staff from createInstance is returned instead of
		// null.
		if (authenObject != null) {
			return authenObject.getCurrentStaff();
		}
		return Staff.createInstance();
	}
	
	/**
	 * Get signed-in staff from authentication objects.
	 * @param staffId	Staff ID
	 * @return	Object of signed-in staff
	 */
	public static Staff getSignedStaff(int staffId)
	{
		// Only the first getUsedSlot() entries are searched, and null is returned when none match.
		for (int i = 0; i < authenObject.getUsedSlot(); i++) {
			if (authenObject.getAllStaff()[i].getStaffId() == staffId)
				return authenObject.getAllStaff()[i];
		}
		return null;
	}
	
	/**
	 * Check permission of current staff.
	 * @param permId	Permission Id
	 * @param branchId	Branch Code
	 * @return	True if current staff has permission
	 */
	public static boolean hasPermission(int permId, String branchId)
	{
		// This overload checks the current staff whether or not the module is online.
		return authenObject.getCurrentStaff().checkPermission(permId, branchId);
	}
	
	/**
	 * Check permission of current staff.
	 * @param permId	Permission Id
	 * @return	True if current staff has permission
	 */
	public static boolean hasPermission(int permId)
	{
		// When the module is offline, every permission check returns true.
		if (Config.getModule().isOnline())
			return authenObject.checkCurrentPermission(permId);
		else
			return true;
	}
	
	/**
	 * Check permission of current staff.
	 * @param permission	Permission object
	 * @param requiredAll	Required all permission
	 * @return	True if current staff has permission
	 */
	public static boolean hasPermission(Permission permission, boolean requiredAll)
	{
		if (Config.getModule().isOnline())
			return authenObject.checkCurrentPermission(permission, requiredAll);
		else
			return true;
	}
	
	/**
	 * Clear record locks held from before.
	 */
	public static void clearLockOnOpen() {
		RecordLockOperator.clearPreviouslyLocked();
	}

}
