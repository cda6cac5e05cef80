package com.lm.common.dboperator;

import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.Permission;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.misc.DbNaming;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Holds one static, shared list of all permissions, loaded from the permission table. The
 * constructor exists only to create that list.
 */
public class PermissionOperator {

	/** Sql statement */
	private static String sql = "current operating";

	/** column in Permission Table */
	private static String columnsPermission = "PERMID,EN_DESC,TH_DESC";
	/** column in Table Staff vs Permission */
	private static String columnsStaffPermission = "STAFFID,PERMID,SCOPE";

	/** DB Connection */
	private static DbParam db = null;

	/** permission list loaded from database */
	private static Permission permissions = null;

	/** message */
	private static String msg = "";

	/**
	 * initialized shared process. 
	 */
	private PermissionOperator() {
		// This replaces the shared list. Only initial() calls it, and only while isInitial() is
		// false.
		permissions = new Permission();
	}

	/**
	 * This method initial shared reference and object
	 * 
	 * @throws Exception Cannot load permission
	 */
	public static void initial() throws Exception{
		// An empty permission table leaves isInitial() false. reload() still returns 1 in that
		// case, so initial() does not throw, but every later call rebuilds the list and queries
		// the table again.
		if(!isInitial()) {
			new PermissionOperator();
			if(reload()==-1)
				throw new Exception("Cannot load permission.");
		}
	}

	/**
	 * This method load list of permission from database.
	 * 
	 * @return 1 : success, -1 : fail.
	 */
	public static int reload() {
		db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			sql = new StringBuilder("SELECT ").append(columnsPermission)
			.append(" FROM ").append(DbNaming.getSQL_PERMISSION())
			.append(" ORDER BY PERMID ASC").toString();

			rs = db.retrieveResultSet(sql);
			// The cached list is cleared only when at least one row comes back. An empty result
			// keeps whatever the cache already held.
			if(rs.next()) {
				permissions.clear();
				do {
					addMetadata(rs.getInt("PERMID"),
							rs.getString("EN_DESC"),
							rs.getString("TH_DESC"));
				} while(rs.next()); // end while
			}
		} catch (SQLException e) {
			msg = new StringBuilder("\nSQLException : \"").append(sql).append("\"").toString();
			Logger.getLogger(PermissionOperator.class).error(new StringBuilder(String.valueOf(CommonMessage.getMessage(
					"F80601".substring(1)))).append("\n")
					.append(msg).toString(), e);
			return -1;
		} finally {
			// The statement is released whether the load succeeds or fails.
			db.releaseStatement(rs);
		}
		return 1;
	}

	/**
	 * This method will check initial status.
	 * 
	 * @return true : keep data in memory, false : never load data before.
	 */
	public static boolean isInitial() {
		if(permissions!=null && permissions.size() > 0)	
			return true;
		return false;
	}

	/**
	 * This method load permission record of a staff from database.
	 * 
	 * @param staffid You want to load permission.
	 * @return Permission Object, null : staff not available or error.
	 */
	public static Permission loadPermission(int staffid) {
		Permission permission = null;

		// check staffid for available.
		if(StaffOperator.isAvailable(staffid)>0) {
			db = DbConfig.getInstance();
			ResultSet rs = null;
			try {
				sql = new StringBuilder("SELECT \"PERMID\",\"SCOPE\" FROM ")
				.append(DbNaming.getSQL_STAFFPERMISSION())
				.append(" WHERE \"STAFFID\" = ").append(staffid)
				.append(" ORDER BY \"PERMID\" ASC").toString();

				// load data
				db = DbConfig.getInstance();
				rs = db.retrieveResultSet(sql);
				if(rs.next()) {
					permission = new Permission();
					do {
						// Only the first character of SCOPE is kept. For example, "all" is stored
						// as 'a'.
						permission.add(rs.getInt("PERMID"),
								rs.getString("SCOPE").charAt(0));
					} while(rs.next());
				} else {
					permission = new Permission();
				}
			} catch (SQLException e) {
				msg = new StringBuilder("\nSQLException : \"").append(sql).append("\"").toString();
				Logger.getLogger(PermissionOperator.class).error(
						new StringBuilder(String.valueOf(CommonMessage.getMessage("F80603")))
						.append(msg).toString(), e);
				return null;
			} finally {
				db.releaseStatement(rs);
			}
		}

		// return
		return permission;
	}

	/**
	 * This method will check permission that exist in database or not.
	 * 
	 * @param id Permission code value.
	 * @return 1 : data available, 0 : data not available, -1 : problem.
	 */
	public static int isAvailable(int id) {
		// An id of zero or below counts as absent, and no query is run.
		if(id<=0)
			return 0;
		
		sql = new StringBuilder("SELECT COUNT(\"PERMID\") FROM ")
		.append(DbNaming.getSQL_PERMISSION())
		.append(" WHERE \"PERMID\" = ").append(id).toString();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			// COUNT returns one row. Any count above zero means the permission exists.
			if(rs.next() && rs.getInt(1)>0)
				return 1;
			return 0;
		} catch (SQLException e) {
			Logger.getLogger(PermissionOperator.class).error(new StringBuilder("Cannot count permission. ").append(sql).toString(), e);
			return -1;
		} finally {
			db.releaseStatement(rs);
		}
	}

	/** 
	 * This method update permission assignment to database.
	 * 
	 * @param permission Permission object.
	 * @param staffId Target user
	 * @return 1 : update success, 0 : nothing changed, -1 : error
	 */
	public static int updatePermission(Permission permission, int staffId) {
		if(permission != null){
			try {
				// skip the update when the stored permission is the same
				Permission permissionDB = loadPermission(staffId);
				// If the stored assignment equals the requested one, nothing is written and 0 is
				// returned. If the stored assignment cannot be loaded (null), the update goes
				// ahead.
				if(permissionDB!=null && permissionDB.equal(permission))
					return 0;

				db = DbConfig.getInstance();
				// delete old permisson 
				sql = new StringBuilder("DELETE FROM ").append(DbNaming.getSQL_STAFFPERMISSION())
						.append(" WHERE \"STAFFID\" = ").append(staffId).toString();
				// All existing rows for this staff are deleted before the inserts. An empty
				// Permission therefore leaves the staff with no rows. Unlike editPermission, this
				// method issues no commit or rollback.
				db.updateRecord(sql);

				// check available permission
				if(permission!=null && permission.size()>0) {

					// insert new permission
					for(int i=0; i<permission.size(); i++) {
						// insert
						sql = new StringBuilder("INSERT INTO ").append(DbNaming.getSQL_STAFFPERMISSION())
								.append("(").append(columnsStaffPermission).append(")")
								.append(" VALUES(").append(staffId).append(",")
								.append(permission.getId(i)).append(",'")
								.append(permission.getScope(i).toLowerCase().charAt(0)).append("')").toString();
						db.updateRecord(sql);
					}
				} 

				return 1;
			} catch (SQLException e) {
				msg = new StringBuilder("\nSQLException : \"").append(sql).append("\"").toString();
				Logger.getLogger(PermissionOperator.class).error(
						new StringBuilder(String.valueOf(CommonMessage.getMessage("80622")))
						.append(msg).toString(), e);
				return -1;
			}
		} else {
			return -1;
		}
	}

	/** 
	 * This method update permission information assignment to database.
	 * 
	 * @param id Permission Id
	 * @param description of permission.
	 * @return 1 : update success, 0 : update fail, -1 : error
	 */
	public static int editPermission(int id, String description) {
		int status;

		if(description!=null) {
			status = isAvailable(id);

			if(status==1) {
				try {
					db = DbConfig.getInstance();
					StringBuilder sb = new StringBuilder("UPDATE ").append(DbNaming.getSQL_PERMISSION());
					
					// Single quotes are doubled for the SQL literal, so O'Neil becomes O''Neil.
					// Only EN_DESC changes. The in-memory list is not updated until reload() runs.
					sb.append(" SET EN_DESC").append(" ='").append(description.replace("'", "''")).append("'");
					sb.append(" WHERE \"PERMID\" = ").append(id);
					sql = sb.toString();

					// update
					int recordUpdate = db.updateRecord(sql);
					// The change is committed only when at least one row changed. Otherwise it is
					// rolled back and 0 is returned.
					if(recordUpdate > 0) {
						db.commit();
						return 1;
					} else {
						Logger.getLogger(PermissionOperator.class).error(new StringBuilder(String.valueOf(CommonMessage.getMessage(
								"F80620".substring(1)))).append("\n").append((Object) null).toString());
						db.rollback();
						return 0;
					}
				} catch (SQLException e) {
					msg = new StringBuilder("\nSQLException : \"").append(sql).append("\"").toString();
					Logger.getLogger(PermissionOperator.class).error(new StringBuilder(String.valueOf(CommonMessage.getMessage(
							"F80621"))).append(msg).toString(), e);
					db.rollback();
					return -1;
				}
			} else if (status==-1) {
				msg = new StringBuilder("\nPermission id ").append(id).toString();
				Logger.getLogger(PermissionOperator.class).error(new StringBuilder(String.valueOf(CommonMessage.getMessage(
						"F80602"))).append(msg).toString());
				// A rollback is issued here even though this method wrote nothing.
				db.rollback();
				return -1;
			} else {
				msg = new StringBuilder("\nPermission id ").append(id).toString();
				Logger.getLogger(PermissionOperator.class).error(new StringBuilder(String.valueOf(CommonMessage.getMessage(
						"F80604"))).append(msg).toString());
				db.rollback();
				return -1;
			}
		} else {
			Logger.getLogger(PermissionOperator.class).error(CommonMessage.getMessage(
					"F80623"));
			return -1;
		}
	}

	/**
	 * This method add permission to global memory.
	 * 
	 * @param permissionId Permission Code
	 * @param enDescription Description of this permission
	 * @param thDescription Description of this permission
	 */
	private static void addMetadata(int permissionId, String enDescription, String thDescription) {
		permissions.add(permissionId, enDescription, thDescription);
	}

	/**
	 * This method return all permission that available. 
	 * 
	 * @return permission List that holding in memory, null : list is empty.
	 */
	public static Permission getAll() {
		// An empty list gives null, not an empty Permission.
		if(permissions.size()==0)
			return null;
		return permissions;
	}

	/**
	 * This method return permission code by given permission name.
	 * 
	 * @param permName permission name.
	 * @return permission code, null : not found that permission code.
	 */
	public static String getId(String permName) {
		int index = permissions.indexOf(permName);
		if(index>-1)return permissions.getId(index);
		return null;
	}

	/**
	 * This method return permission name by given permission code.
	 * 
	 * @param id Permission code
	 * @return permission name, null : permission not found.
	 */
	public static String getDescription(int id) {
		int index = permissions.indexOf(id);
		if(index>-1) {
			return permissions.getDescription(index);
		}
		return null;
	}

	public static String getEnDescription(int id) {
		// Unlike getDescription, there is no check for an unknown id. The index from indexOf is
		// passed on as it is.
		return permissions.getEnDescription(permissions.indexOf(id));
	}

	public static String getThDescription(int id) {
		return permissions.getThDescription(permissions.indexOf(id));
	}

	public static int getGroupIndex(String strId) {
		// A non-numeric strId makes Integer.parseInt throw NumberFormatException. The group is the
		// first character of the three-width string.
		String id = StringOperator.getIntegerString(Integer.parseInt(strId), 3);
		return Integer.parseInt(id.substring(0, 1));
	}

	/**
	 * This method return currently permission as Array object,
	 * assignment of true from this array, is user able to do these permission.
	 * 
	 * @param permissions permission source, this will compare with all permission in system.
	 * @return current permissions. true : account can do that permission, false : unable.
	 */
	public static boolean[] toArray(Permission permissions) {
		// The parameter hides the static list, so the cache is named in full here. Entry i matches
		// cache entry i, and the array length always equals the cache size. A null argument gives
		// null.
		boolean all[] = new boolean[PermissionOperator.permissions.size()];
		if(permissions!=null) {
			for(int i=0; i<all.length; i++) {
				all[i] = permissions.containIds(PermissionOperator.permissions.getId(i), true);
			}	
		} else { 
			all =  null;
		}
		return all;
	}

	/**
	 * This method return description of a permission scope ('a' = All, 'h' = Home).
	 * @param scope scope code
	 * @return "All", "Home", "-" = Not set or undefined.
	 */
	public static String getScopeDescription(String scope) {
		// Null, empty, and any first character other than lowercase 'a' or 'h' all give "-". The
		// check is case-sensitive, so "A" gives "-".
		if(scope!=null && !(scope==null || scope.length()==0)) {
			if(scope.charAt(0) == 'a')
				return "All";
			else if(scope.charAt(0) == 'h')
				return "Home";
		}
		return "-";
	}

}
