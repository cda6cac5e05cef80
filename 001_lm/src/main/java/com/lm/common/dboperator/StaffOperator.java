package com.lm.common.dboperator;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.Permission;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.text.Crypto;
import com.lm.common.misc.DbNaming;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class StaffOperator {
	private static String sql = "current operating";
	private static String columnsStaff = "STAFFID,STAFFGROUPID,LOCID,HONORIFIC,FNAME,LNAME,LANG,LOGIN,PASSWORD,PREF,ADDRESS,PHONE1,PHONE2,NOTE";
	private static DbParam db = DbConfig.getInstance();
	private static String msg = "";
	public static ResourceBundle messages = CommonMessage.getStaffMessages();
	private static Logger logger = Logger.getLogger(StaffOperator.class);
	
	/**
	 * Save Staff this method will check the validity first e.g. this
	 * loginname is duplicated or not, etc. and return with what action it done.
	 * 
	 * @param staff
	 *            Staff object which make sureful data.
	 * @return number as a result of action
	 * @see Staff
	 */
	public static int saveStaff(Staff staff) {
		if (staff == null) {
			return -1;
		}
		if (staff.getStaffId() > 0)
			return editStaff(staff);
		else
			return newStaff(staff);
	}

	/**
	 * check whether a staff with the given id exists.
	 * @param pk the staff id to look for
	 * @return number as a result or a status code of action
	 */
	static int isAvailable(int pk) {
		if(pk <= 0)
			return 0;
		sql = "SELECT COUNT(\"STAFFID\") FROM "+DbNaming.getSQL_STAFF()+
									" WHERE \"STAFFID\" = "+pk;
		ResultSet rs = null;
		try{
		rs = db.retrieveResultSet(sql);
		if(!rs.next() || rs.getInt(1) <= 0)
			return 0;
		}catch(SQLException se){
			logger.error("Cannot count staff. " + sql,se);
			return -1;
		}finally{
			db.releaseStatement(rs);
		}
		return 1;
	}

	private static int isAvailable(String login) {
		if(login == null) return -1;
		sql = "SELECT COUNT(\"LOGIN\") FROM "+DbNaming.getSQL_STAFF()+
								" WHERE \"LOGIN\" = '"+escapeSQL(login)+"'";
		ResultSet rs = null;
		try{
		rs = db.retrieveResultSet(sql);
		if(!rs.next() || rs.getInt(1) <= 0)
			return 0;
		}catch(SQLException se){
			logger.error("Cannot count stafflogin. " + sql,se);
			return -1;
		}finally{
			db.releaseStatement(rs);
		}
		return 1;
	}

	/**
	 * to retrieve the full name of a staff from DB by Staff ID.
	 * @param staffid is staff ID in the system
	 * @return full name of the staff with specific staffid. if not found, this method will return "" (empty String) but null.
	 */
	public static String getStaffName(int staffid) {
		Staff staff = Staff.createInstance();
		staff.setStaffId(staffid);
		if(loadStaff(staff) == 1){
		return staff.getFullName();
		}else
			return "";
	}
	
	/**
	 * to retrieve all staff.
	 * @return array of Staff contain at least one element or null
	 */
	public static Staff[] getAllStaff() {
		Staff[] staffList = null;
		
		sql = "SELECT "+columnsStaff+" FROM "+DbNaming.getSQL_STAFF()+" ORDER BY STAFFID ASC";
		db = DbConfig.getInstance();
		ArrayList<Staff> list = new ArrayList<Staff>();
		ResultSet rs = null;
		try{
			rs = db.retrieveResultSet(sql);
			while(rs.next()){ 
				Staff staff = Staff.createInstance();
				setStaff(staff, rs);
				list.add(staff);
			}
			
			if(list.size() > 0){
				staffList = new Staff[list.size()];
				for(int i=0; i < staffList.length; i++)
					staffList[i] = list.get(i);
				return staffList;
			}else{
				staffList = null;
				return staffList;
			}
		}catch(SQLException se){
			logger.error("Cannot retrieve staff. "+sql, se);
			staffList = null;
			return staffList;
		}finally{
			db.releaseStatement(rs);
		}
	}
	
	/**
	 * change staff Password.
	 * @param staff who is new password will be changed.
	 * @param newPasswordWithOutHash
	 * @return number as a result or a status code of action
	 */
	public static int changeStaffPassword(Staff staff, String newPasswordWithOutHash) {
		if(staff == null || newPasswordWithOutHash == null) {
			logger.error(CommonMessage.getMessage("F80412"));
			return -1;
		}
		msg = "\nLoginname '"+ staff.getLogin()+"' StaffId : "+staff.getStaffId();
		if(isAvailable(staff.getStaffId()) == 1){
			staff.setPasswordWithSha1(newPasswordWithOutHash);
			sql = "UPDATE "+DbNaming.getSQL_STAFF()+" SET "+
					"\"PASSWORD\""+" = '"+staff.getPassword()+"'"+
					" WHERE "+"\"STAFFID\""+" = "+staff.getStaffId();
			db = DbConfig.getInstance();
			try{
				int recordsUpdated = db.updateRecord(sql);
				if(recordsUpdated > 0){
					db.commit(); //OK, and correct
					return 1;
				}else{
					db.rollback();
					logger.error(new StringBuilder(String.valueOf(CommonMessage.getMessage("F80410".substring(1)))).append("\n")
								  .append(msg).toString(), null);
					return 0;
				}
			}catch(SQLException sqle){
				logger.error(new StringBuilder(String.valueOf(CommonMessage.getMessage("F80411"))).append(msg).toString(), sqle);
				return -1;
			}
			
		}else{
			return -1;
		}
	}
	
	/**
	 * load all details of staff that all field will be updated via received param.
	 * @param staff is staff who is load details by give id or login
	 * @return number as a result or a status code of action
	 */
	public static int loadStaff(Staff staff){
		return loadStaffWithCheck(staff, false);
	}
	
	/**
	 * load all details of staff by login and password.
	 * @param staff is staff who is load details
	 * @param login login name, compared in lower case
	 * @param password password without hash
	 * @return number as a result or a status code of action
	 */
	public static int loadStaff(Staff staff, String login, String password){
		String lowercase_login = login.toLowerCase();
		staff.setLogin(lowercase_login);
		staff.setPasswordWithSha1(password);
		return loadStaffWithCheck(staff, true);
	}
	
	/**
	 * load all details of staff that all field will be updated via received param.
	 * @param staff is staff who is load details by give id or login
	 * @return number as a result or a status code of action
	 */
	private static int loadStaffWithCheck(Staff staff, boolean withAuthentication){
		// to check mandatory field
		if (staff == null || (!withAuthentication && staff.getStaffId() <= 0)
				|| (withAuthentication && (staff.getLogin() == null || staff.getPassword() == null))) { return -1; }
		
		if(withAuthentication){
			if(isAvailable(staff.getLogin()) > 0) // Y: the record bean is in database.
				sql = getSQLQueryStaff(staff, true);
			else
				return -1;
		}else{ //to check by staff ID
			if(isAvailable(staff.getStaffId()) == 1) // Y: the record bean is in database.
				sql = getSQLQueryStaff(staff, false);
			else
				return -1;
		}
		db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);  // to load staffs detail
			if (rs.next()) {
				setStaff(staff, rs);
				Permission sPerm = PermissionOperator.loadPermission(staff.getStaffId());
				staff.setPermList(sPerm);
			} else
				return -1;
		} catch (SQLException e) {
			logger.error("Cannot retrieve staff. "+ sql, e);
			return -1;
		}finally{
			db.releaseStatement(rs);
		}
		
		return 1;
	}

	/**
	 * delete a staff from system this medthod will do the following steps 1. try
	 * to delete the record 2. if success try to delete all dependent one (for
	 * example level of permission for this staff) 3. if step 2 is failed the
	 * step 1 needs rollback 4. if step 2 is success step 1 needs commit.
	 * @param staffid the will be delete from system
	 * @return code number as a result or a status code of action
	 */
	public static int deleteStaff(int staffid) {
		int recordsUpdated = 0;
		int status = isAvailable(staffid);
		if (status == 1){	//To delete profile
			sql = "DELETE FROM "+DbNaming.getSQL_STAFF()+
							" WHERE "+"\"STAFFID\""+" = "+staffid;
			db = DbConfig.getInstance(); 
			try{
				recordsUpdated = db.updateRecord(sql);
				if (recordsUpdated > 0){
					if (PermissionOperator.updatePermission(new Permission(), staffid) == -1){
						logger.error(new StringBuilder(String.valueOf(CommonMessage.getMessage("F80427".substring(1)))).append("\n")
								  .append(msg).toString(), null);
						db.rollback();
						return 0;
					}
					db.commit();
					return 1;
				}else{
					logger.error(new StringBuilder(String.valueOf(CommonMessage.getMessage("F80422".substring(1)))).append("\n")
												  .append(msg).toString(), null);
					db.rollback();
					return -1;
				}
			}catch(SQLException sqle){
				msg = "SQLException : "+sql;
				logger.error(new StringBuilder(String.valueOf(CommonMessage.getMessage("F80428".substring(1)))).append("\n")
											  .append(msg).toString(), sqle);
				db.rollback();
				return -4;
			}
		}else if(status == 0){
			msg = "Id "+staffid;
			logger.error(new StringBuilder(String.valueOf(CommonMessage.getMessage("F80406".substring(1)))).append("\n")
										  .append(msg).toString(), null);
			return -2;
		}else{ 
			msg = "SQLException : "+sql;
			logger.error(new StringBuilder(String.valueOf(CommonMessage.getMessage("F80402".substring(1)))).append("\n")
										  .append(msg).toString(), null);
			return -3;
		}
	}
	
	private static int newStaff(Staff staff) {
		int status = isAvailable(staff.getLogin());
		
		if (status == 1){ // dulicate
			msg = "Login "+staff.getLogin();
			return -1;
		}			
		else if (status == -1){
			msg = "SQLException : \"" + sql + "\"";
			db.rollback();
			return -1;
		}

		sql = getSQLInsertStaff(staff);

		sql= "SELECT "+"\"STAFFID\""+" FROM NEW TABLE ("+sql+")";
		db = DbConfig.getInstance();
		ResultSet rs = null;
		int id;
		try{
			rs = db.retrieveResultSet(sql);
			if(rs.next()) {
					id  = rs.getInt("STAFFID");
					if(PermissionOperator.updatePermission(staff.getPermList(), id)==-1){
						db.rollback();
						return -1;
					}
					db.commit();
					staff.setStaffId(id);
					return 1;
			}else{
				db.rollback();
				return -1;
			}				
		}catch(SQLException sqle){
			msg  = "\nSQLException : \""+sql+"\"";
			logger.error("SQLException on StaffOperator.newStaff() that try to insert to STAFF table"+msg,sqle);
			db.rollback();
			return -1;
		}finally{
			db.releaseStatement(rs);
		}
	}
	
	/**
	 * Update staff and staff level of permission.
	 * 
	 * @param staff object which carry info to be updated
	 * @return int status of process
	 */
	private static int editStaff(Staff staff) {
		int status = isAvailable(staff.getStaffId());
		
		if(status == 1){
			sql = getSQLUpdateStaff(staff);
			db = DbConfig.getInstance();
			
			try{
				int recordsUpdated = db.updateRecord(sql);
				
				if(recordsUpdated > 0){
					if(PermissionOperator.updatePermission(staff.getPermList(), staff.getStaffId())==-1){ 
						 db.rollback(); 
						 return -1; //"Cannot updatePermission(). " 
					} 
					db.commit();
					return 1;
				}else{ 
					db.rollback();
					return -1; //"Cannot edit profile. " 
				}
			}catch(SQLException sqle){
				msg  = "SQLException : \""+sql+"\"";
				db.rollback();
				return -1; //"Cannot edit profile. "
			}
		}else if(status == 0){ 
			 msg =  "Id "+staff.getStaffId();
			 return -1; //"Cannot edit profile because it is not available. "
		}else{ 
			 msg = "SQLException : \""+sql+"\"";
			 return -1; //"Cannot edit profile. "
		}
	} //end editStaff method
	
	//return Staff information
	private static void setStaff(Staff staff, ResultSet rs) throws SQLException{
		if(staff == null || rs == null)
			throw new NullPointerException("ResultSet rs is null");
		staff.setStaffId(rs.getInt("STAFFID"));
		staff.setHonorific(rs.getString("HONORIFIC"));
		staff.setStaffName(rs.getString("FNAME"));
		staff.setStaffLastname(rs.getString("LNAME"));
		staff.setLogin(rs.getString("LOGIN"));
		staff.setPref(rs.getString("PREF"));
		staff.setGroupId(rs.getInt("STAFFGROUPID"));
		staff.setLocationId(rs.getString("LOCID"));
		staff.setAddress(rs.getString("ADDRESS"));
		staff.setPhone1(rs.getString("PHONE1"));
		staff.setPhone2(rs.getString("PHONE2"));
		staff.setLanguage(rs.getString("LANG").charAt(0));
		staff.setNote(rs.getString("NOTE"));
	}
	
	// doubles single quotes so the value can be placed inside a quoted SQL literal
	private static String escapeSQL(String value){
		return value == null ? null : value.replace("'", "''");
	}
	
	private static String getSQLInsertStaff(Staff staff){
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO "+DbNaming.getSQL_STAFF());
		sb.append("("+columnsStaff.substring(columnsStaff.indexOf(',')+1)+")");
		sb.append(" VALUES("+staff.getGroupId()+",'"+escapeSQL(staff.getLocationId()));
		sb.append("','"+escapeSQL(staff.getHonorific()));
		sb.append("','"+escapeSQL(staff.getStaffName())+"','"+escapeSQL(staff.getStaffLastname()));
		sb.append("','"+staff.getLanguage()+"','"+escapeSQL(staff.getLogin()));
		sb.append("','"+staff.getPassword()+"','"+escapeSQL(staff.getPref())+"','"+escapeSQL(staff.getAddress()));
		sb.append("','"+escapeSQL(staff.getPhone1())+"','"+escapeSQL(staff.getPhone2()));
		sb.append("','"+escapeSQL(staff.getNote())+"')");
		return sb.toString();
	}
	
	private static String getSQLUpdateStaff(Staff staff){
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE "+DbNaming.getSQL_STAFF());
		sb.append(" SET \"STAFFGROUPID\" = "+staff.getGroupId());
		sb.append(", \"LOCID\" = '"+escapeSQL(staff.getLocationId())+"'");
		sb.append(", \"HONORIFIC\" = '"+escapeSQL(staff.getHonorific())+"'");
		sb.append(", \"FNAME\" = '"+escapeSQL(staff.getStaffName())+"'");
		sb.append(", \"LNAME\" = '"+escapeSQL(staff.getStaffLastname())+"'");
		sb.append(", \"LANG\" = '"+staff.getLanguage()+"'");
		sb.append(", \"LOGIN\" = '"+escapeSQL(staff.getLogin())+"'");
		sb.append(", \"PREF\" = '"+escapeSQL(staff.getPref())+"'");
		sb.append(", \"ADDRESS\" = '"+escapeSQL(staff.getAddress())+"'");
		sb.append(", \"PHONE1\" = '"+escapeSQL(staff.getPhone1())+"'");
		sb.append(", \"PHONE2\" = '"+escapeSQL(staff.getPhone2()) +"'");
		sb.append(", \"NOTE\" = '"+escapeSQL(staff.getNote()) +"'");
		sb.append(" WHERE \"STAFFID\" = "+staff.getStaffId());
		return sb.toString();
	}
	
	private static String getSQLQueryStaff(Staff staff, boolean withAuthen){
		if(withAuthen)
			return "SELECT "+columnsStaff
					+" FROM "+DbNaming.getSQL_STAFF()+
								" WHERE "+"\"LOGIN\" = '"+escapeSQL(staff.getLogin())+"' AND "+
										"\"PASSWORD\" = '"+staff.getPassword()+"'";
		else
			return "SELECT "+columnsStaff+" FROM "+DbNaming.getSQL_STAFF()+
								" WHERE "+"\"STAFFID\" = "+staff.getStaffId();
	}
	
	/**
	 * clean up data in loginstaff table that this client ip is used by.
	 */
	public static void initial() throws SQLException{
		String ip = Crypto.codeIP(Config.getClientIp().getAddress());
		String sql = "UPDATE "+Config.getSchema()+".STAFFLOGIN"+
								" SET \"LOGOUT\" = \"LOGIN\""+
								" WHERE \"LOGOUT\" IS NULL AND "+
											"\"IP\" = '"+ip+"' AND "+
											"\"BRANCHID\" = '"+Config.getBranch()+"'";
		int complete = DbConfig.getInstance().updateRecord(sql);
		if(complete > 0){
			logger.info("Clear all crash user from current client."+complete);
		}
	}
}
