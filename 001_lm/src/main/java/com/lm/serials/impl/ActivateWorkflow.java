/*
 * Makes one check-in the active one for its bib and branch. activate looks up the check-in now
 * marked 'a' for the same BIBID and BRANCHID, sets that one to 'o' and the given one to 'a', and
 * commits both updates together, rolling back if either fails.
 */
package com.lm.serials.impl;

import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.serials.common.CheckInRecord;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class ActivateWorkflow
{
	/**
	 * Kept as a field; a failed update or commit sets it to -1.
	 */
	private int result = -1;
	
	/**
	 * Returns the row count of the second update, or -1 when the lookup, either update or the
	 * commit fails.
	 */
	public int activate(int chkinid)
	{
		DbParam db = DbConfig.getInstance();
		
		int active = findActivateCheckin(chkinid);
		// A lookup result of 0, meaning no active check-in was found, passes this check, so the
		// first update then targets CHKINID 0.
		if (active < 0)
		{
			return -1;
		}
		
		try
		{
			String sql = "UPDATE " + Config.getSchema() + ".CHECKIN SET STATUS = " + '\'' + 'o'
							+ "\' WHERE CHKINID = " + active;
			result = db.updateRecord(sql);
			
			sql = "UPDATE " + Config.getSchema() + ".CHECKIN SET STATUS = " + '\'' + 'a'
						+ "\' WHERE CHKINID = " + chkinid;
			result = db.updateRecord(sql);
			db.commit();
		}
		catch (SQLException e)
		{
			Logger.getLogger(ActivateWorkflow.class).error("Error in checkin activate process.", e);
			db.rollback();
			result = -1;
		}
		return result;
	}
	
	private int findActivateCheckin(int chkinid)
	{
		CheckInRecord checkin = ModelDbConnector.retrieveCheckIn(chkinid, 'b');
		ResultSet rs = null;
		DbParam db = DbConfig.getInstance();
		int id = 0;
		
		try
		{
			String sql = "SELECT DISTINCT CHKINID FROM " + Config.getSchema()
						+ ".CHECKIN WHERE BIBID = " + checkin.getBibid()
						+ " AND BRANCHID = \'" + checkin.getBranchid()
						+ "\' AND STATUS = \'" + 'a' + "\'";
			rs = db.retrieveResultSet(sql);
			
			// If several rows match, the last one read wins; with no match, id stays 0.
			while (rs.next())
			{
				id = rs.getInt("CHKINID");
			}
		}
		catch (SQLException e)
		{
			Logger.getLogger(ActivateWorkflow.class).error("Error in checkin activate process.", e);
			id = -1;
		}
		finally
		{
			db.releaseStatement(rs);
		}
		return id;
	}
}
