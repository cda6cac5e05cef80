/*
 * Keeps the money columns of the FUND table in step with acquisition steps, and reads funds and
 * open fiscal years for selection. Each write method first reloads the fund with getFundRecord. It
 * then derives new reserve, remain, paid or display values from that record and writes them back
 * in one UPDATE built as a string, with names passed through escapeQuotes. Reads build SELECT
 * strings against the configured schema and map rows into FundRecord objects or year strings. They
 * release the result set in finally, and log errors instead of throwing them.
 */
package com.lm.acquisition.common;

import com.lm.acquisition.common.record.FundRecord;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class FundOperator 
{
	/*doubles single quotes so a value can be placed inside an sql string literal*/
	private static String escapeQuotes(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Adds amount to the fund's reserve, and a negative amount lowers it. Returns 1 when the
	 * UPDATE changes a row, otherwise -1, which also covers a SQLException. Example: a reserve of
	 * 100 plus 50 gives 150.
	 */
	public static int reserveFund(int fundId, double amount)
	{
		FundRecord fundRecord = getFundRecord(fundId);
		
		/*update reserve field*/
		double newReserve = fundRecord.getReserve() + amount;
		
		/*status 'n' when nothing is reserved and nothing has been spent, otherwise 'u'*/
		char status = 'u';
		// This is an exact double comparison: status becomes 'n' only when the reserve is exactly
		// 0.0 and remain still equals amount.
		if (newReserve == 0.0 && (fundRecord).getAmount() == (fundRecord).getRemain()  )
			status = 'n';
		
		DbParam db = DbConfig.getInstance();
		
		String sql = "";
		
		// The name is written back as read, so in effect only status and reserve change.
		sql = "UPDATE " + Config.getSchema() + ".FUND SET " 
				+ "NAME = '" + escapeQuotes(fundRecord.getName()) + "', "
				+ "STATUS = '" + status + "', "
				+ "RESERVE = " + newReserve + ", "
				+ "UPDATED = CURRENT_TIMESTAMP "
				+ "WHERE FUNDID = " + fundRecord.getFundId();
		System.out.println(sql);
		try 
		{
			if (db.updateRecord(sql) > 0)
			{
				return 1;
			}
			else
				return -1;
		} 
		catch (SQLException e) 
		{
			Logger.getLogger(Class.class).info("Can't update fund", e);
			return -1;
		}
	}
	
	/**
	 * Moves amount from reserved to spent: reserve and remain drop by amount and paid rises by it.
	 * Returns 1 for an updated row and -1 for no row or a SQLException. Returns -2 without writing
	 * when remain would fall below zero, e.g. remain 30 minus amount 50 gives -20.
	 */
	public static int paid(int fundId, double amount)
	{
		FundRecord fundRecord = getFundRecord(fundId);
		
		int exceedFundInt = 0;		

		/*update reserve, paid and remain field*/
		double newReserve = fundRecord.getReserve() - amount;
		double newRemain = fundRecord.getRemain() - amount;
		double newPaid = fundRecord.getPaid() + amount;
		
		/*in case that there are less amount than using*/
		if (newRemain < (exceedFundInt))
			return -2;
		
		DbParam db = DbConfig.getInstance();
		
		String sql = "";
		
		sql = "UPDATE " + Config.getSchema() + "." + "FUND SET "
				+ "RESERVE = " + newReserve + ", " 
				+ "REMAIN = " + newRemain + ", "
				+ "PAID = " + newPaid + ", "
				+ "UPDATED = CURRENT_TIMESTAMP "
				+ "WHERE FUNDID = " + fundRecord.getFundId();
		try 
		{
			if(db.updateRecord(sql) > 0)
			{
				return 1;
			}

			else
				return -1;
		} 
		catch (SQLException e) 
		{
			Logger.getLogger(Class.class).info("Can't update fund, sql : " + sql, e);
			return -1;
		}
	}
	
	/**
	 * Sets DISPLAY to reserve minus amount and leaves reserve itself unchanged. The update count
	 * is ignored and a SQLException is only logged, so the caller gets no sign of failure.
	 */
	public static void postInvoice(int fundId, double amount)
	{
		FundRecord fundRecord = getFundRecord(fundId);

		/*update display field*/
		double newDisplay = fundRecord.getReserve() - amount;
		
		DbParam db = DbConfig.getInstance();
		
		String sql = "";
		
		sql = "UPDATE " + Config.getSchema() + ".FUND SET " 
				+ "NAME = '" + escapeQuotes(fundRecord.getName()) + "', "
				+ "DISPLAY = " + newDisplay + ", "
				+ "UPDATED = CURRENT_TIMESTAMP "
				+ "WHERE FUNDID = " + fundRecord.getFundId();
		System.out.println(sql);
		try 
		{
			db.updateRecord(sql);
		} 
		catch (SQLException e) 
		{
			Logger.getLogger(Class.class).info("Can't update fund", e);
		}
	}
	
	/*
	 * year open only i can reference
	 */
	public static ArrayList<FundRecord> getReservableFund(String year)
	{
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		ArrayList<FundRecord> fundRecords = new ArrayList<FundRecord>();
		
		String condition = "";
		// Staff without permission 612 for the configured branch see only fiscal years of their
		// own branch, taken from the first three characters of their location id. The prefix zzz
		// returns an empty list without querying.
		if(!LmSession.getCurrentStaff().checkPermission(612, Config.getBranch()))
		{
			String branchId = LmSession.getCurrentStaff().getLocationId().substring(0, 3);
			if (branchId.equals("zzz"))
			{
				return fundRecords;
			}
			else
			{
				condition = " AND fy.BRANCHID = '" + branchId + "'";
			}
		}
		
		// For every caller, only fiscal years whose date range contains today qualify.
		condition += " AND CURRENT_DATE BETWEEN fy.STARTDATE AND fy.ENDDATE";
		
		String sql = "SELECT fn.FUNDID, fn.PARENTFUND, fn.FISCALID, fn.CREATED, fn.UPDATED, fn.STATUS, fn.NAME, fn.AMOUNT, fn.PAID, fn.RESERVE, fn.REMAIN, fn.DISPLAY, fn.LEVEL FROM " + Config.getSchema() + ".FUND fn "
				   + "JOIN "  + Config.getSchema() + ".FISCAL_YEAR fy ON fn.FISCALID = fy.FISCALID "
		   		   + "WHERE fn.STATUS IN ('" + 'u' + "', '" + 'n' + "') "
		   		   + "AND fy.YEAR = '" + escapeQuotes(year) + "' "
		   		   + "AND fy.STATUS = 'o'" + condition;
		try 
		{
			rs = db.retrieveResultSet(sql);
			while (rs.next())
			{
				FundRecord fundRecord = null;
				fundRecord = new FundRecord(rs.getInt("FUNDID"), 
											rs.getInt("PARENTFUND"), 
											rs.getInt("FISCALID"), 
											rs.getTimestamp("CREATED"), 
											rs.getTimestamp("UPDATED"), 
											rs.getString("STATUS").charAt(0),
											rs.getString("NAME"), 
											rs.getDouble("AMOUNT"), 
											rs.getDouble("PAID"), 
											rs.getDouble("RESERVE"), 
											rs.getDouble("REMAIN"), 
											rs.getDouble("DISPLAY"), 
											rs.getInt("LEVEL"), 
											0);
				fundRecords.add(fundRecord);
			}	
		} 
		catch (Exception e) 
		{
			Logger.getLogger(Class.class).info("Can't retrieve fund record", e);
		}
		finally
		{
			db.releaseStatement(rs);
		}
		
		return fundRecords;
	}
	
	
	/*
	 * look up a single fund by its id
	 */
	public static FundRecord getFundRecord(int fundId)
	{
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		// Stays null when no row matches or the query fails; if several rows matched, the last one
		// read wins.
		FundRecord fundRecord = null;

		String sql = "SELECT PARENTFUND, FISCALID, CREATED, UPDATED, STATUS, NAME, AMOUNT, PAID, RESERVE, REMAIN, DISPLAY, LEVEL FROM "
						+ Config.getSchema() + ".FUND "
						+ "WHERE FUNDID = '" + fundId + "'";
		try
		{
			rs = db.retrieveResultSet(sql);
			while (rs.next())
			{
				fundRecord = new FundRecord(fundId, rs.getInt("PARENTFUND"), rs.getInt("FISCALID"), 
											rs.getTimestamp("CREATED"), rs.getTimestamp("UPDATED"), 
											rs.getString("STATUS").charAt(0), rs.getString("NAME"), rs.getDouble("AMOUNT"),
											rs.getDouble("PAID"), rs.getDouble("RESERVE"), rs.getDouble("REMAIN"), 
											rs.getDouble("DISPLAY"), rs.getInt("LEVEL"), 0);
			}
			
		}
		catch (Exception e) 
		{
			Logger.getLogger(Class.class).info("Can't retrieve fund record", e);
		}
		finally
		{
			db.releaseStatement(rs);
		}
		
		return fundRecord;
	}
	
	/**
	 * Returns each open year once, newest first, or an empty list on no match or error.
	 */
	public static ArrayList<String> getAllOpenYear()
	{
		ArrayList<String> years = new ArrayList<String>();
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		
		String sql = "SELECT DISTINCT YEAR "
					  + "FROM " + Config.getSchema() + ".FISCAL_YEAR "
					  + "WHERE STATUS = 'o' "
					  + "ORDER BY YEAR DESC";
		try 
		{
			rs = db.retrieveResultSet(sql);
			while (rs.next())
			{
				years.add(rs.getString("YEAR"));
			}	
		} 
		catch (Exception e) 
		{
			Logger.getLogger(Class.class).info("Can't get years from fiscal year.", e);
		}
		finally
		{
			db.releaseStatement(rs);
		}
		
		return years;
	}
	
	/**
	 * Returns an empty string when no open year is found or the query fails.
	 */
	public static String getOpenYearByBranchId(String branchId)
	{
		String year = "";
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		
		String sql = "SELECT DISTINCT YEAR "
					  + "FROM " + Config.getSchema() + ".FISCAL_YEAR "
					  + "WHERE STATUS = 'o' "
					  + "AND BRANCHID = '" + escapeQuotes(branchId) + "'"
					  + "ORDER BY YEAR DESC";
		try 
		{
			rs = db.retrieveResultSet(sql);
			// Each row overwrites year, so with several open years in descending order the
			// earliest year is returned.
			while (rs.next())
			{
				year = rs.getString("YEAR");
			}	
		} 
		catch (Exception e) 
		{
			Logger.getLogger(Class.class).info("Can't get year by branchId from fiscal year.", e);
		}
		finally
		{
			db.releaseStatement(rs);
		}
		
		return year;
	}
}
