package com.lm.serials.impl;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.SQLException;

import org.apache.log4j.Logger;

public class DeleteCheckinWorkflow
{
	private int result = -1;
	
	/**
	 * Deletes the check-in, then its CHECKINORDER rows, under one commit. Only the first delete's
	 * count is returned, or -1 when a delete or the commit fails.
	 */
	public int delete(int chkinid)
	{
		DbParam db = DbConfig.getInstance();
		
		try
		{
			String sql = "DELETE FROM " + Config.getSchema() + ".CHECKIN" + " WHERE CHKINID = " + chkinid;
			result = db.updateRecord(sql);

		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return -1;
		}
		
		try
		{
			String sql = "DELETE FROM " + Config.getSchema() + ".CHECKINORDER" + " WHERE CHKINID = " + chkinid;
			db.updateRecord(sql);
			db.commit();
		}
		catch (SQLException e)
		{
			Logger.getLogger(DeleteCheckinWorkflow.class).error("Error in delete checkin process.", e);
			db.rollback();
			result = -1;
		}		
		return result;
	}
	
}
