package com.lm.acquisition.common;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.DateOperator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import org.apache.log4j.Logger;

public class PatronRequestOperator
{
	/**
	 * This is fetched once when the class is loaded, so DbConfig must be usable before this class
	 * is first touched.
	 */
	private static final DbParam db = DbConfig.getInstance();
	
	/*doubles single quotes so a value can be placed inside an sql string literal*/
	private static String escapeQuotes(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * 
	 * @param reqId
	 * @param ptnId
	 * @param staffId
	 * @param requestDate
	 * @param notifyStatus
	 * @param reservation
	 * @return positive integer equal to ptnId is inserting is completed 0 is insert is not success -1 is something wrong
	 */
	public static int insertRecord(int reqId, int ptnId, int staffId, Date requestDate, char notifyStatus, char reservation, String branchId)
	{		
		String sql = "";
		
		// A null requestDate stores the database's current time.
		String date = "CURRENT_TIMESTAMP";
		
		if (requestDate != null)
			date = "'" + DateOperator.toDateString(requestDate) + "'";
		
		sql = "INSERT INTO " + Config.getSchema() + ".PATRONREQUEST"
					  + "(REQID, PTNID, STAFFID, "
					  		+ "REQUESTDATE, NOTIFYSTATUS, RESERVATION, BRANCHID) "
					  + "VALUES(" + reqId + ", " + ptnId + ", " + staffId + ", " + date + ", '" + notifyStatus + "', '" + reservation + "', '" + escapeQuotes(branchId) + "')";
		
		try 
		{
			if(db.updateRecord(sql) > 0)
				return ptnId;
			else
				return 0;
		} 
		catch (SQLException e) 
		{
			// a duplicate row (-803) means the patron is already in the request
			if (e.getErrorCode() != -803)
			{
				Logger.getLogger(PatronRequestOperator.class).error("Cannot insert PATRONREQUEST by sql : " + sql, e);
				return -1;
			}
			else
				return ptnId;
		}
	}
	
	/**
	 * Removes every patron of the request. A reqid of zero or less does nothing and returns 0;
	 * otherwise it returns the deleted row count, or -1 on error.
	 */
	public static int deleteRecordbyreqid(int reqid)
	{
		if(reqid > 0)
		{
			String sql = "DELETE " + Config.getSchema() + ".PATRONREQUEST "
					+ "WHERE REQID = " + reqid; 
			
			System.out.println("inserting sql : " + sql);
			try 
			{
				return db.updateRecord(sql);
			} 
			catch (SQLException e) 
			{
				Logger.getLogger(PatronRequestOperator.class).error("Cannot delete PATRONREQUEST by reqId sql : " + sql, e);
				return -1;
			}
		}
		else
			return 0;
	}
	
	/**
	 * check that patron request have only one patron or not
	 * @param reqId id of PATRONREQUEST table
	 * @return true if have one false if have more than one
	 */
	public static boolean isSingglePatronRequest(int reqId)
	{
		String sql = "";
		
		sql = "SELECT COUNT(PTNID) "
					  + "FROM " + Config.getSchema() + ".PATRONREQUEST "
					  + "WHERE REQID = " + reqId;
		
		boolean isSingle = false;
		
		ResultSet rs = null;
		
		try 
		{
			rs = db.retrieveResultSet(sql);
			
			if (rs.next())
			{
				// No row or a count of zero also gives false, so false does not always mean more
				// than one patron.
				isSingle = (rs.getInt(1) == 1);
			}
		} 
		catch (SQLException e) 
		{
			Logger.getLogger(PatronRequestOperator.class).error("Cannot delete PATRONREQUEST by sql : " + sql, e);
		}
		finally
		{
			db.releaseStatement(rs);
		}
		return isSingle;
	}
	
	/**
	 * delete single patron from patron request
	 * @param reqId
	 * @param ptnId
	 * @return 1 if delete completed 0 if delete is uncompleted
	 */
	public static int removePatron(int reqId, int ptnId)
	{
		String sql = "";
		sql = "DELETE FROM " + Config.getSchema() + ".PATRONREQUEST "
				  + "WHERE REQID = " + reqId 
				  + " AND PTNID = " + ptnId;
		
		try 
		{
			if (db.updateRecord(sql) > 0)
				return 1;
			else
				return 0;
		} 
		catch (SQLException e) 
		{
			Logger.getLogger(PatronRequestOperator.class).error("Cannot delete PATRONREQUEST by sql : " + sql, e);
			return 0;
		}
	}
	
	/**
	 * Counts this patron's rows across all requests; -1 means the query failed.
	 */
	public static int countRequest(int ptnId)
	{
		int count = 1;
		
		String sql = "";
		
		sql = "SELECT COUNT(PTNID) "
					  + "FROM " + Config.getSchema() + ".PATRONREQUEST "
					  + "WHERE PTNID = " + ptnId;
		
		ResultSet rs = null;
		
		try 
		{
			rs = db.retrieveResultSet(sql);
			
			if (rs.next())
			{
				count = rs.getInt(1);
			}
		} 
		catch (SQLException e) 
		{
			Logger.getLogger(PatronRequestOperator.class).error("Cannot delete PATRONREQUEST by sql : " + sql, e);
			count = -1;
		}
		finally
		{
			db.releaseStatement(rs);
		}
		return count;
	}
	/**
	 * Gives the number of matching rows, expected to be 0 or 1; -1 means the query failed.
	 */
	public static int existPatron(int reqId, int ptnId)
	{
		int exist = 1;
		
		String sql = "";
		
		sql = "SELECT COUNT(PTNID) "
					  + "FROM " + Config.getSchema() + ".PATRONREQUEST "
					  + "WHERE REQID = " + reqId
					  + " AND PTNID = " + ptnId;
		
		ResultSet rs = null;
		
		try 
		{
			rs = db.retrieveResultSet(sql);
			
			if (rs.next())
			{
				exist = rs.getInt(1);
			}
		} 
		catch (SQLException e) 
		{
			Logger.getLogger(PatronRequestOperator.class).error("Cannot delete PATRONREQUEST by sql : " + sql, e);
			exist = -1;
		}
		finally
		{
			db.releaseStatement(rs);
		}
		return exist;
	}
	/**
	 * None of the methods above call commit; call this after a group of changes.
	 */
	public static void commitOperation() throws SQLException
	{
		db.commit();
	}
}
