/*
 * Manages lock rows in the schema's RECLOCK table and decides whether a record may be opened.
 * lockRecord inserts a row keyed by database timestamp, staff id, encoded client IP, record type
 * and id, and returns the timestamp. unLockRecord deletes the row matching that timestamp, staff
 * and IP. isRecordCanOpen reads existing locks on the same record without filtering by staff, so
 * in mode 1 calling it after lockRecord would refuse on the caller's own lock.
 * canAccessAcrossBranch compares the staff branch with the record's branch.
 */
package com.lm.common.recordmanager.recordeditor;

import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.Crypto;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.misc.Messenger;

import java.net.InetAddress;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Display;

public class RecLockHandleForRE {
	public static String msgNoPermission104 = "Not the same branch, no permission 104.";

	/**
	 * Returns the lock's timestamp, which is the only handle unLockRecord needs. It returns null
	 * for modes other than 1 and 2, or on a SQL error.
	 */
	public static Timestamp lockRecord(int lmOperationMode, int recordId, char recType, int staffId) {
		String state = "";
		// mode 1 locks for writing, mode 2 for reading; other modes take no lock
		if (lmOperationMode == 1) {
			state = "w";
		} else if (lmOperationMode == 2) {
			state = "r";
		} else {
			return null;
		}

		InetAddress addr = Config.getClientIp();
		// The same encoding is recomputed in unLockRecord, so the client IP must be unchanged for
		// the delete to match.
		String ip = Crypto.codeIP(addr.getAddress());

		DbParam dbParam = DbConfig.getInstance();
		Timestamp loginTime = null;

		try {
			Logger.getLogger(RecLockHandleForRE.class).info("Process lock record state " + state
					+ ", on record type : " + recType + ", record Id : " + recordId + ", by staff Id = " + staffId);
			// Taking the time from the database before the insert makes the stored LOGIN and the
			// returned value identical.
			ResultSet rs = dbParam.retrieveResultSet("VALUES CURRENT_TIMESTAMP");
			rs.next();
			loginTime = rs.getTimestamp(1);
			dbParam.releaseStatement(rs);
			dbParam.updateRecord("INSERT INTO " + Config.getSchema() + ".RECLOCK (STAFF,LOGIN,IP,REC_TYPE,ID,LOCK_STATE) "
					+ " VALUES (" + staffId + ",'" + DateOperator.timestamp(loginTime, false)
					+ "','" + ip + "','" + recType + "'," + recordId + ",'" + state + "')");
			// Committed at once so other sessions checking RECLOCK see the lock.
			dbParam.commit();
			Logger.getLogger(RecLockHandleForRE.class).info("Timestamp of record lock is : " + DateOperator.timestamp(loginTime, false));
		} catch (SQLException e) {
			Logger.getLogger(RecLockHandleForRE.class).error("SQLException, cannot lock record", e);
			return null;
		} finally {
			dbParam.releaseAllStatement();
		}

		return loginTime;
	}

	public static void unLockRecord(int staffId, Timestamp loginTime) {
		// Lets callers pass lockRecord's result straight through, including its null.
		if (loginTime == null)
			return;

		DbParam dbParam = DbConfig.getInstance();
		try {
			Logger.getLogger(RecLockHandleForRE.class).info("Process unlock record on row that have timestamp : " + DateOperator.timestamp(loginTime,false) 
					+ ", and staff Id :" + staffId);
			dbParam.updateRecord("DELETE FROM " + Config.getSchema() + ".RECLOCK WHERE LOGIN = '" + DateOperator.timestamp(loginTime,false)
					+ "' AND STAFF = " + staffId + " AND IP = '" + Crypto.codeIP(Config.getClientIp().getAddress()) + "'");
			dbParam.commit();
		} catch (SQLException e) {
			// On a SQL error the row is left in place and the error is only logged.
			Logger.getLogger(RecLockHandleForRE.class).error("SQLException, cannot unlock record", e);
		}
	}

	/**
	 * Check is this record accrossing the branch and if yes, may the staff have permission 104?
	 */
	public static boolean canAccessAcrossBranch(int lmOperationMode, int recordId, char recType) {
		// Modes 0 and -1 are always allowed. Branches compare as the first three characters of the
		// staff location, ignoring case. A record that is not found has an empty branch, so only
		// permission 104 lets it through. Authority records (no branch) are always allowed; short
		// locations and SQL errors deny access.
		boolean flag = true;
		if (lmOperationMode == 0 || lmOperationMode == -1)
			return flag;
		DbParam dbParam = DbConfig.getInstance();
		ResultSet rs = null;
		String sql = "";
		try {
			String staffLocation = LmSession.getCurrentStaff().getLocationId();
			String recordBranch = "";
			if(staffLocation == null || staffLocation.length()<3)
				return false;
			// Each record type reads a branch from its own table; items use the first three
			// characters of LOCID.
			if (recType == 'b') {
				sql="SELECT \"BRANCHID\" FROM "+Config.getSchema()+".BIBBASE WHERE \"BIBID\" = "+recordId;
				rs = dbParam.retrieveResultSet(sql);
			} else if (recType == 'i') {
				sql = "SELECT SUBSTR(\"LOCID\",1,3) BRANCHID FROM "+Config.getSchema()+".ITEM WHERE \"ITEMID\" = "+recordId;
				rs = dbParam.retrieveResultSet(sql);
			} else if (recType == 'p') {
				sql = "SELECT \"HOME_BRANCH\" BRANCHID FROM "+Config.getSchema()+".PATRON WHERE \"PTNID\" = "+recordId;
				rs = dbParam.retrieveResultSet(sql);
			} else if (recType == 'h') {
				sql = "SELECT \"BRANCHID\" FROM "+Config.getSchema()+".HOLDBASE WHERE \"HOLDID\" = "+recordId;
				rs = dbParam.retrieveResultSet(sql);
			} else {
				// authority records belong to no branch
				return flag;
			}

		if(rs.next())
				recordBranch =  rs.getString("BRANCHID");
			dbParam.releaseStatement(rs);
			
			// E.g. location ABC12 against branch abc matches ignoring case. Against XYZ, or a NULL
			// branch column, access needs permission 104.
			if (!(staffLocation.substring(0, 3).equalsIgnoreCase(recordBranch))
					&& !LmSession.getCurrentStaff().checkPermission(104)) {
				flag = false;
			}
		} catch (SQLException e) {
			flag = false;
			Logger.getLogger(RecLockHandleForRE.class).error("An error occur while try "+sql,e);
			// The dialog is shown only when a GUI is present; either way the method denies access.
			if(Config.isHasGUI()){
				Messenger.error(Display.getCurrent().getActiveShell(), "There is SQLException, so record will not open");
			}
			return flag;
		}

		finally{
			dbParam.releaseStatement(rs);
		}
		return flag;
	}
	
	
	/**
	 * Check if the requested record can be opened by current user, based on operation and records lock state.
	 */
	public static boolean isRecordCanOpen(int lmOperationMode, int recordId, char recType) {
		boolean flag = true;
		// Modes 0 and -1 skip the lock check entirely.
		if (lmOperationMode == 0 || lmOperationMode == -1)
			return flag;
		
		DbParam dbParam = DbConfig.getInstance();
		ResultSet rs = null;
		String sql = "";
		try {
			sql = "SELECT \"LOCK_STATE\" FROM " + Config.getSchema() + ".RECLOCK WHERE \"ID\" = " + recordId
					+ " AND \"REC_TYPE\" = '" + recType + "'";
			rs = dbParam.retrieveResultSet(sql);
			char state;

			// any existing lock blocks editing; a write lock also blocks viewing
			while (rs.next()) {
				// Only the first character of LOCK_STATE is compared. E.g. mode 2 with rows r and
				// r opens, while any w refuses; mode 1 refuses on any row, and no rows means the
				// record opens.
				state = rs.getString("LOCK_STATE").charAt(0);
				if ((lmOperationMode == 1) || (lmOperationMode == 2 && state == 'w')) {
					return false;
				}
			}

		} catch (SQLException e) {
			flag = false;
			Logger.getLogger(RecLockHandleForRE.class).error("An error occur while try "+sql,e);
			if(Config.isHasGUI()){
				Messenger.error(Display.getCurrent().getActiveShell(), "There is SQLException, so record will not open");
			}
			return flag;
		}

		finally{
			dbParam.releaseStatement(rs);
		}
		return flag;
	}
}
