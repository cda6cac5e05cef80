/*
 * Keeps an in-memory cache of staff groups as id and name pairs, loaded from the staff group
 * table, and runs the existence, insert, update, delete and staff-name queries against the
 * database. All state is static and shared: the last SQL text, the database handle, the cached
 * group container and the last log detail. initial() creates the container once, then reload()
 * fills it ordered by id; getAll, getId and getName read only that cache, so initial() must run
 * first. editGroup, newGroup and deleteGroup first check existence through isAvailable, then
 * commit or roll back, and never touch the cache.
 */
package com.lm.common.dboperator;

import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.StaffGroup;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.misc.DbNaming;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * StaffGroupOperator class is an operator for StaffGroup.
 * 
 */

public class StaffGroupOperator {

	/**
	 * Every query method overwrites this, and the error branches log it back. So in editGroup's
	 * and deleteGroup's status -1 branches, the logged text is the count query that isAvailable
	 * built.
	 */
	private static String sql = "current operating";
	/**
	 * Id first, then name: newGroup keeps only the text after the first comma, so an insert names
	 * just "SGNAME" and the database supplies the id.
	 */
	private static String columnsGroup = "\"STAFFGROUPID\",\"SGNAME\"";
	private static String columnHonorific = "\"HONORIFIC\"";
	private static String columnStaffFName = "\"FNAME\"";
	private static String columnStaffLName = "\"LNAME\"";
	private static String columnStaffGroupId = "\"STAFFGROUPID\"";
	private static DbParam db = null;
	/**
	 * The cache that reload fills; it stays null until initial() or reload() creates it.
	 */
	private static StaffGroup groups = null;
	/**
	 * Detail text appended after the coded message in log entries; it is reassigned before each
	 * use.
	 */
	private static String msg = "";

	/**
	 * Creates the shared group container.
	 */
	private StaffGroupOperator() {
		// The constructor exists only for this side effect; initial() discards the instance it
		// creates.
		groups = new StaffGroup();
	}

	/**
	 * Call for the start reload a value.
	 */
	public static void initial() throws Exception {
		// Skips work once the cache holds at least one group. If the table is empty the cache
		// stays empty, so every later call queries again.
		if (!isInitial()) {
			new StaffGroupOperator();
			reload();
		}
	}

	/**
	 * Force reload method
	 */
	public static void reload() {
		db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			sql = "SELECT " + columnsGroup + " FROM "
					+ DbNaming.getSQL_STAFFGROUP()
					+ " ORDER BY \"STAFFGROUPID\" ASC";
			rs = db.retrieveResultSet(sql);
			// The cache is cleared only when the query returns at least one row. An empty result
			// leaves the old entries in place rather than emptying the cache.
			if (rs.next()) {
				if (groups == null) {
					groups = new StaffGroup();
				}
				groups.removeAll();
				do {
					add(rs.getInt("STAFFGROUPID"), rs.getString("SGNAME"));
				} while (rs.next());
			}
		} catch (SQLException e) {
			msg = "SQLException : \"" + sql + "\"";
			Logger.getLogger(StaffGroupOperator.class).error(
					CommonMessage.getMessage("F80501".substring(1)) + "\n"
							+ msg, e);
		} finally {
			// Runs on success and on SQLException alike, so the statement is released either way.
			db.releaseStatement(rs);
		}
	}

	/**
	 * Return true if STAFF GROUP is ready.
	 */
	public static boolean isInitial() {
		if (groups != null && groups.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Doubles single quotes so the value can be placed inside a SQL string
	 * literal.
	 */
	private static String escapeQuote(String value) {
		// For example, O'Neil becomes O''Neil, which keeps the quote inside the literal.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Return whether the group id exists: 1 if found, 0 if not, -1 on error.
	 * 
	 * @param groupid
	 *            int
	 * @return int
	 */
	private static int isAvailable(int groupid) {
		// Negative ids are reported as not found without querying.
		if (groupid < 0) {
			return 0;
		}
		sql = "SELECT COUNT(\"STAFFGROUPID\") FROM "
				+ DbNaming.getSQL_STAFFGROUP() + " WHERE "
				+ DbNaming.getSQL_STAFFGROUP() + "." + " \"STAFFGROUPID\" = "
				+ groupid;
		db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			if (rs.next()) {
				// COUNT always yields one row, so the value decides it: 0 falls through to return
				// 0, and anything above 0 returns 1.
				if (rs.getInt(1) > 0) {
					return 1;
				}
			}
		} catch (SQLException e) {
			Logger.getLogger(StaffGroupOperator.class).error(
					"Cannot count staffgroup. " + sql, e);
			return -1;
		} finally {
			db.releaseStatement(rs);
		}
		return 0;
	}

	/**
	 * Return whether the group name exists: 1 if found, 0 if not, -1 on
	 * error.
	 * 
	 * @param groupname
	 *            String
	 * @return int
	 */
	private static int isAvailable(String groupname) {
		// A null name is reported as -1, the same as a query failure, so newGroup maps it to -3.
		if (groupname == null) {
			msg = "Groupname is null";
			Logger.getLogger(StaffGroupOperator.class).error(
					CommonMessage.getMessage("F80503".substring(1)) + "\n"
							+ msg, null);
			return -1;
		}
		sql = "SELECT COUNT(\"SGNAME\") FROM " + DbNaming.getSQL_STAFFGROUP()
				+ " WHERE " + DbNaming.getSQL_STAFFGROUP() + "."
				+ "\"SGNAME\"" + " = '" + escapeQuote(groupname) + "'";
		db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			if (rs.next()) {
				if (rs.getInt(1) > 0) {
					return 1;
				}
			}
		} catch (SQLException e) {
			Logger.getLogger(StaffGroupOperator.class).error(
					"Cannot count staffgroup. " + sql, e);
			return -1;
		} finally {
			db.releaseStatement(rs);
		}
		return 0;
	}

	/**
	 * Edit group name
	 * 
	 * @param groupid
	 *            int
	 * @param groupname
	 *            String
	 * @return int
	 */
	public static int editGroup(int groupid, String groupname) {
		// Results are 1 when renamed, 0 when no row changed, -4 on an update SQLException, -3 when
		// the existence check failed, and -1 when the id is absent or negative.
		int status = isAvailable(groupid);
		if (status == 1) {
			// update name
			sql = "UPDATE " + DbNaming.getSQL_STAFFGROUP() + " SET " + "\""
					+ "SGNAME" + "\"" + " = '" + escapeQuote(groupname) + "'"
					+ " WHERE " + "\"" + "STAFFGROUPID" + "\""
					+ " = " + groupid;

			db = DbConfig.getInstance();
			try {
				// The update is committed only when at least one row changed; otherwise it is
				// rolled back.
				int recordsUpdated = db.updateRecord(sql);
				if (recordsUpdated > 0) {
					db.commit();
					return 1;
				} else {
					Logger.getLogger(StaffOperator.class).error(
							CommonMessage.getMessage("F80521".substring(1))
									+ "\n" + null, null);
					db.rollback();
					return 0;
				}
			} catch (SQLException e) {
				msg = "SQLException when edit groupname.";
				Logger.getLogger(StaffGroupOperator.class).error(
						CommonMessage.getMessage(msg.substring(1)) + "\n" + msg,
						null);
				db.rollback();
				return -4;
			}
		} else if (status == -1) {
			msg = "SQLException : \"" + sql + "\"";
			Logger.getLogger(StaffGroupOperator.class).error(
					CommonMessage.getMessage("F80502".substring(1)) + "\n"
							+ msg, null);
			return -3;
		} else {
			msg = "Group id " + groupid;
			Logger.getLogger(StaffGroupOperator.class).error(
					CommonMessage.getMessage("F80505".substring(1)) + "\n"
							+ msg, null);
			return -1;
		}
	}

	/**
	 * Add new StaffGroup data.
	 * 
	 * @param group
	 *            StaffGroup
	 * @return int
	 */
	public static int newGroup(StaffGroup group) {
		// The name comes from description index 0 of the given group. Results are 1 on insert, 0
		// when no id came back, -1 on an insert SQLException, -3 when the check failed, and -2
		// when the name already exists.
		int available = isAvailable(group.getDescription(0));
		if (available == 0) {
			String name = group.getDescription(0);
			// For a name "Nurses" this builds INSERT INTO <staff group table>("SGNAME")
			// VALUES('Nurses').
			sql = "INSERT INTO " + DbNaming.getSQL_STAFFGROUP() + "("
					+ columnsGroup.substring(columnsGroup.indexOf(',') + 1)
					+ ")" + " VALUES(" + "'" + escapeQuote(name) + "'" + ")";
			// Wrapping the insert in SELECT ... FROM NEW TABLE lets one statement both insert the
			// row and return the generated STAFFGROUPID.
			sql = "SELECT \"STAFFGROUPID\" FROM NEW TABLE (" + sql + ")";
			db = DbConfig.getInstance();
			ResultSet rs = null;
			try {
				rs = db.retrieveResultSet(sql);
				if (rs.next()) {
					int id = rs.getInt("STAFFGROUPID");
					// The commit comes after the id is read. The passed group then receives the
					// new id paired with the name.
					db.commit();
					group.remove(-1);
					group.add(id, name);
					return 1;
				} else {
					Logger.getLogger(StaffOperator.class).error(
							CommonMessage.getMessage("F80520".substring(1))
									+ "\n" + null, null);
					db.rollback();
					return 0;
				}
			} catch (SQLException e) {
				msg = "SQLException : \"" + sql + "\"";
				Logger.getLogger(StaffOperator.class).error(
						CommonMessage.getMessage("F80523".substring(1)) + "\n"
								+ msg, null);
				db.rollback();
				return -1;
			} finally {
				db.releaseStatement(rs);
			}
		} else if (available == -1) {
			msg = "SQLException : \"" + sql + "\"";
			Logger.getLogger(StaffOperator.class).error(
					CommonMessage.getMessage("F80503".substring(1)) + "\n"
							+ msg, null);
			return -3;
		} else {
			msg = "SQLException : \"" + sql + "\"";
			Logger.getLogger(StaffOperator.class).error(
					CommonMessage.getMessage("F80504".substring(1)) + "\n"
							+ msg, null);
			return -2;
		}
	}

	/**
	 * delete group
	 * 
	 * @param groupid
	 *            int
	 * @return int
	 */
	public static int deleteGroup(int groupid) {
		// Results are 1 when deleted, 2 when no row was removed, -4 on a delete SQLException, -3
		// when the check failed, and -1 when the id is absent or negative.
		int status = isAvailable(groupid);
		if (status == 1) {
			sql = "DELETE FROM " + DbNaming.getSQL_STAFFGROUP() + " WHERE "
					+ "\"" + "STAFFGROUPID" + "\"" + " = "
					+ groupid;
			db = DbConfig.getInstance();
			try {
				int recordsUpdated = db.updateRecord(sql);
				if (recordsUpdated > 0) {
					db.commit();
					return 1;
				} else {
					db.rollback();
					return 2;
				}
			} catch (SQLException e) {
				msg = "SQLException : \"" + sql + "\"";
				Logger.getLogger(StaffOperator.class).error(
						CommonMessage.getMessage("F80525".substring(1)) + "\n"
								+ msg, null);
				db.rollback();
				return -4;
			}
		} else if (status == -1) {
			msg = "SQLException : \"" + sql + "\"";
			Logger.getLogger(StaffOperator.class).error(
					CommonMessage.getMessage("F80502".substring(1)) + "\n"
							+ msg, null);
			return -3;
		} else {
			msg = "Group id " + groupid;
			Logger.getLogger(StaffOperator.class).error(
					CommonMessage.getMessage("F80506".substring(1)) + "\n"
							+ msg, null);
			return -1;
		}
	}

	/**
	 * return all staff's name queried from their group id.
	 * 
	 * @param groupid
	 *            int
	 * @return String[] staffNameList
	 */
	public static String[] loadStaffFromGroup(int groupid) {
		// Returns null when the id is not found or the check fails. It also returns null on an
		// SQLException during loading, because the array is built only after the loop ends.
		if (isAvailable(groupid) == 1) {
			String[] staffNameList = null;
			ArrayList<String> resultList = new ArrayList<String>();
			db = DbConfig.getInstance();
			ResultSet rs = null;
			try {
				sql = "SELECT " + columnHonorific + "," + columnStaffFName
						+ "," + columnStaffLName + " FROM "
						+ DbNaming.getSQL_STAFF() + " WHERE "
						+ columnStaffGroupId + " = " + groupid
						+ " ORDER BY " + columnStaffFName;
				rs = db.retrieveResultSet(sql);
				while (rs.next()) {
					String honorific = rs.getString(1);
					// For example, honorific "Dr", first name "Ann" and last name "Lee" give "Dr
					// Ann Lee". A null or empty honorific gives "Ann Lee".
					if (honorific != null && honorific.length() > 0) {
						resultList.add(honorific + " "
								+ rs.getString(2) + " "
								+ rs.getString(3));
					} else {
						resultList.add(rs.getString(2) + " "
								+ rs.getString(3));
					}
				}
				// Names keep the query's order by first name; a group with no staff yields an
				// empty array, not null.
				staffNameList = new String[resultList.size()];
				for (int i = 0; i < staffNameList.length; i++) {
					staffNameList[i] = resultList.get(i).toString();
				}
			} catch (SQLException e) {
				Logger.getLogger(StaffGroupOperator.class).fatal(
						"Cannot load staff group.", e);
			} finally {
				db.releaseStatement(rs);
			}
			return staffNameList;
		}
		return null;
	}

	/**
	 * Add new STAFF GROUP value.
	 */
	private static void add(int groupid, String groupName) {
		// Relies on groups already existing; reload creates it before adding.
		groups.add(groupid, groupName);
	}

	/**
	 * Return the all values in this STAFF GROUP.
	 * 
	 * @return StaffGroup
	 */
	public static final StaffGroup getAll() {
		// Returns the cached container itself, which is null before initial() or reload() has run.
		return groups;
	}

	/**
	 * Return staff group identify related to group name.
	 * 
	 * @param groupName
	 *            String
	 * @return int
	 */
	public static int getId(String groupName) {
		// Looks only in the cache, so a group added through newGroup is found only after reload().
		// Returns -1 when the name is not cached.
		int foundIndex = groups.indexOf(groupName);
		if (foundIndex < 0) {
			return -1;
		}
		return groups.getId(foundIndex);
	}

	/**
	 * Return staff group name related to group id.
	 * 
	 * @param groupId
	 *            String
	 * @return String
	 */
	public static String getName(String groupId) {
		// A non-numeric groupId makes Integer.parseInt throw NumberFormatException. An id not in
		// the cache yields "".
		int foundIndex = groups.indexOf(Integer.parseInt(groupId, 10));
		if (foundIndex < 0) {
			return "";
		}
		return groups.getDescription(foundIndex);
	}

	/**
	 * Return staff group name related to group id.
	 * 
	 * @param groupId
	 *            int
	 * @return String
	 */
	public static String getName(int groupId) {
		// Converts to text only to reuse the String overload, which parses it back.
		return getName(String.valueOf(groupId));
	}

}
