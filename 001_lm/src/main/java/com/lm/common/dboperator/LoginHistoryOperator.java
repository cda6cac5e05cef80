/*
 * Records staff sign-ins and sign-outs in the STAFFLOGIN table, and lets callers list or purge
 * that history, optionally within a login-date range. authenticate checks credentials through
 * StaffOperator. addLoginHistory then inserts a row and copies the database-assigned login time
 * into the Staff. signOut later runs the statement prepared by initial(), matching staff id, that
 * login time, mode, client IP and branch to stamp the logout, so initial() must run before any
 * signOut. Every method shares the static sql and db fields.
 */
package com.lm.common.dboperator;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.LoginHistoryRecord;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.text.Crypto;
import com.lm.common.lmoperator.text.DateOperator;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Shell;

public class LoginHistoryOperator {
	/**
	 * Shared by every method: it is overwritten with each statement built and is reused as the
	 * error log text.
	 */
	private static String sql = "current operating";
	private static DbParam db = DbConfig.getInstance();
	
	/**
	 * The schema is read once at class initialisation, so these statements keep it even if Config
	 * later changes. This one lists all logins, oldest first.
	 */
	public final static String SQL_SEARCHLOGHIS = new StringBuilder("SELECT S.HONORIFIC,S.FNAME, S.LNAME,S.LOGIN AS SLOGIN, L.LOGIN , " +
														"L.LOGOUT,L.MODE,L.IP, B.EN_NAME AS BRANCH FROM ").append(Config.getSchema())
																												.append(".STAFFLOGIN L").append(" INNER JOIN ").append(Config.getSchema())
																												.append(".STAFF S ON L.STAFFID = S.STAFFID INNER JOIN ").append(Config.getSchema())
																												.append(".BRANCH B").append(" ON L.BRANCHID = B.BRANCHID ORDER BY L.LOGIN").toString();
	/**
	 * Its two date placeholders are filled as quoted text by prepareDateToSQL rather than bound.
	 */
	public final static String SQL_SEARCHLOGHIS_SPECIFY = new StringBuilder("SELECT S.HONORIFIC,S.FNAME, S.LNAME,S.LOGIN AS SLOGIN, L.LOGIN, " +
			  											"L.LOGOUT,L.MODE,L.IP, B.EN_NAME AS BRANCH FROM ").append(Config.getSchema()).append(".STAFFLOGIN L INNER JOIN ").append(Config.getSchema())
																												.append(".STAFF S").append(" ON L.STAFFID = S.STAFFID INNER JOIN ").append(Config.getSchema())
																												.append(".BRANCH B ON L.BRANCHID = B.BRANCHID").append(" WHERE DATE(L.LOGIN) BETWEEN ? AND ? ORDER BY L.LOGIN").toString();
	/**
	 * Removes closed sessions, those with a logout time; the ERROR variants below remove sessions
	 * never given one.
	 */
	public final static String SQL_DELETELOGHIS = new StringBuilder("DELETE FROM ").append(Config.getSchema()).append(".STAFFLOGIN WHERE LOGOUT IS NOT NULL").toString();
	public final static String SQL_DELETELOGHIS_SPECIFY = new StringBuilder("DELETE FROM ").append(Config.getSchema()).append(".STAFFLOGIN WHERE (DATE(LOGIN) BETWEEN ? AND ?)")
																									.append(" AND (LOGOUT IS NOT NULL)").toString();
	public final static String SQL_DELETELOGHISERROR = new StringBuilder("DELETE FROM ").append(Config.getSchema()).append(".STAFFLOGIN WHERE LOGOUT IS NULL").toString();
	public final static String SQL_DELETELOGHISERROR_SPECIFY = new StringBuilder("DELETE FROM ").append(Config.getSchema()).append(".STAFFLOGIN WHERE (DATE(LOGIN) BETWEEN ? AND ?)")
																										.append(" AND (LOGOUT IS NULL)").toString();
	/**
	 * Null until initial() runs, so signOut depends on initial() being called first.
	 */
	private static PreparedStatement updateLogout;
	
	public static ArrayList<LoginHistoryRecord> searchLoginHistory(Shell parent, Date from, Date to, int limit) {
		// The date range and the row limit apply only when both dates are given; otherwise all
		// rows come back and limit is ignored.
		if(from != null && to != null) {
			sql = LoginHistoryOperator.prepareDateToSQL(SQL_SEARCHLOGHIS_SPECIFY, from, to, limit);
		}
		else {
			sql = SQL_SEARCHLOGHIS;
		}
		
		db = DbConfig.getInstance();
		ResultSet rs = null;
		ArrayList<LoginHistoryRecord> list = new ArrayList<LoginHistoryRecord>();
		LoginHistoryRecord data = null;
		
		try {
			rs = db.retrieveResultSet(sql);
			
			if(rs.next()) {
				int count = 0;
				
				do {
					// Rows are numbered from 1 in result order. MODE must be non-empty, since
					// charAt(0) would throw a runtime exception that the SQLException handler does
					// not catch.
					data = new LoginHistoryRecord(++count,
												  rs.getString("HONORIFIC"),
												  rs.getString("FNAME"),
												  rs.getString("LNAME"),
												  rs.getTimestamp("LOGIN"),
												  rs.getTimestamp("LOGOUT"),
												  rs.getString("MODE").charAt(0),
												  rs.getString("IP"),
												  rs.getString("BRANCH"));
					list.add(data);
				}
				while(rs.next());
			}
			
			db.commit();
		}
		catch(SQLException e) {
			// A failure yields an empty list, not the rows read so far.
			list.clear();
			Logger.getLogger(LoginHistoryOperator.class).error(CommonMessage.getMessageSQLException(sql),e);
		}
		finally {
			db.releaseStatement(rs);
		}
		
		return list;
	}
	
	public static int deleteNormalLoginHistory() {
		return LoginHistoryOperator.deleteNormalLoginHistory(null, null);
	}
	public static int deleteNormalLoginHistory(Date from, Date to) {
		if(from != null && to != null) {
			sql = LoginHistoryOperator.prepareDateToSQL(SQL_DELETELOGHIS_SPECIFY, from, to, -1);
		}
		else {
			sql = SQL_DELETELOGHIS;
		}
		
		return deleteLoginHistory(sql);
	}
	
	public static int deleteErrorLoginHistory() {
		return LoginHistoryOperator.deleteErrorLoginHistory(null, null);
	}
	public static int deleteErrorLoginHistory(Date from, Date to) {
		if(from != null && to != null) {
			sql = LoginHistoryOperator.prepareDateToSQL(SQL_DELETELOGHISERROR_SPECIFY, from, to, -1);
		}
		else {
			sql = SQL_DELETELOGHISERROR;
		}
		
		return deleteLoginHistory(sql);
	}
	
	/**
	 * Collapses the row count to 1 if any rows were deleted, 0 if none matched, and -1 on error.
	 */
	public static int deleteLoginHistory(String sql) {
		// Commits right after the statement runs; if the statement throws, the method returns -1
		// without logging. Purging 37 rows therefore returns 1.
		db = DbConfig.getInstance();
		int status = -1;
		
		try {
			status = db.updateRecord(sql);
			db.commit();
			
			if(status > 0) {
				status = 1;
			}
			else if(status == 0) {
				status = 0;
			}
			else {
				status = -1;
			}
		}
		catch(SQLException e) {
			status = -1;
		}
		return status;
	}
	
	public static String prepareDateToSQL(String SQL, Date from, Date to, int limit) {
		// If either date, the SQL or a '?' is missing, the text comes back unchanged, placeholders
		// included.
		if(from != null && to != null && SQL != null && SQL.indexOf("?") > -1) {
			// Placeholders fill left to right: first the quoted from date, then the quoted to
			// date; with a single '?' the second replacement has nothing to replace.
			SQL = SQL.replaceFirst("\\?", new StringBuilder("'").append(DateOperator.toDateString(from)).append("'").toString());
			SQL = SQL.replaceFirst("\\?", new StringBuilder("'").append(DateOperator.toDateString(to)).append("'").toString());
			
			if(limit > 0) {
				// For example, limit 50 appends " FETCH FIRST 50 ROW ONLY"; a zero or negative
				// limit adds nothing.
				SQL = new StringBuilder(SQL).append(" FETCH FIRST ").append(limit).append(" ROW ONLY").toString();
			}
		}
		return SQL;
	}

	// add login history
	static int addLoginHistory(Staff staff, char mode) {		
		// Inserts an open session (LOGOUT NULL, LOGIN set by the database) with staff id, mode,
		// encoded IP and branch; authenticate decides commit or rollback from the return value.
		sql = new StringBuilder("INSERT INTO ").append(Config.getSchema()).append(".STAFFLOGIN(").append("\"STAFFID\",\"LOGIN\",\"LOGOUT\",\"MODE\",\"IP\",\"BRANCHID\"")
				   .append(") VALUES(").append(staff.getStaffId()).append(",CURRENT_TIMESTAMP,NULL").append(",'").append(mode).append("','")
				   .append(Crypto.codeIP(Config.getClientIp().getAddress())).append("'").append(",'").append(Config.getBranch()).append("')").toString();
		// read back the generated login time of the inserted row
		sql = new StringBuilder("SELECT \"LOGIN\" FROM NEW TABLE (").append(sql).append(")").toString();
		db = DbConfig.getInstance();

		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);

			if(rs.next()) {
				// addLogoutHistory later matches on this exact timestamp, so the Staff must keep
				// it until signOut.
				Timestamp time = rs.getTimestamp(1);
				if(time != null) {
					staff.setLoginTime(time);
				}
				else {
					return -1;
				}
			}
			else {
				return -1;
			}
		}
		catch(SQLException e) {
			Logger.getLogger(LoginHistoryOperator.class).error(CommonMessage.getMessageSQLException(sql),e);
			return -1;
		}
		finally {
			db.releaseStatement(rs);
		}

		return 1;
	}

	static int addLogoutHistory(Staff staff, char mode) {
		try {
			// Parameter order follows the WHERE clause built in initial(); IP and branch were
			// fixed into the text then. If no row matches, for example because the mode differs,
			// the result is -1.
			updateLogout.setInt(1, staff.getStaffId());
			updateLogout.setTimestamp(2, staff.getLoginTime());
			updateLogout.setString(3, String.valueOf(mode));
			int recordsUpdated = updateLogout.executeUpdate();

			if(recordsUpdated <= 0) {
				return -1;
			}
		}
		catch(SQLException e) {
			Logger.getLogger(LoginHistoryOperator.class).debug(CommonMessage.getMessageSQLException(null),e);
			return -1;
		}

		return 1;
	}

	public static void initial() throws SQLException {
		// Client IP and branch are written into the text here, so Config changes take effect only
		// when initial() runs again.
		String ip = Crypto.codeIP(Config.getClientIp().getAddress());
		sql = new StringBuilder("UPDATE ").append(Config.getSchema()).append(".STAFFLOGIN SET \"LOGOUT\" = CURRENT_TIMESTAMP")
										  .append(" WHERE \"STAFFID\" = ? AND \"LOGIN\" = ? AND \"MODE\" = ? AND ")
										  .append("\"IP\" = '").append(ip).append("'").append(" AND \"BRANCHID\" = '").append(Config.getBranch()).append("'").toString();
		updateLogout = DbConfig.getInstance().prepareStatement(sql);
	}
	public static int authenticate(Staff staff, String login, String password, boolean primary) {
		char mode = ' ';

		// The same 'p' or 's' must reach signOut, because the logout UPDATE matches on MODE.
		if(primary) {
			mode = 'p';
		}
		else {
			mode = 's';
		}

		int status = 1;

		// set default for development
		if(Config.isDebug() && password == null) {
			staff.setStaffId(Integer.parseInt(login));
			status = StaffOperator.loadStaff(staff);
		}
		else {
			status = StaffOperator.loadStaff(staff, login, password);
		}

		// Any loadStaff result other than 1 counts as failure and clears the Staff.
		if(status != 1) {
			staff.clear();
			return -1;
		}

		try {
			db = DbConfig.getInstance();
			status = addLoginHistory(staff, mode);

			if(status == -1) {
				db.rollback();
				return -1;
			}
			db.commit();
		}
		catch(SQLException e) {
			Logger.getLogger(LoginHistoryOperator.class).error(CommonMessage.getMessageSQLException("Cannot add login history."),e);
			return -1;
		}

		return 1;
	}

	public static int signOut(Staff staff, boolean primary) {
		char mode = ' ';
		if(primary) {
			mode = 'p';
		}
		else {
			mode = 's';
		}

		int status = -1;
		if(staff != null) {
			try {
				db = DbConfig.getInstance();
				// Pending work on the connection is rolled back first, so the commit below covers
				// only the logout update.
				db.rollback();

				status = addLogoutHistory(staff, mode);
				if(status == -1) {
					db.rollback();
					return -1;
				}

				db.commit();
			}
			catch(SQLException e) {
				Logger.getLogger(LoginHistoryOperator.class).error(CommonMessage.getMessageSQLException("Cannot update login history."),e);
				return -1;
			}
		}
		else {
			Logger.getLogger(LoginHistoryOperator.class).debug("Cannot signout null staff.");
			return -1;
		}
		return 1;
	}
}
