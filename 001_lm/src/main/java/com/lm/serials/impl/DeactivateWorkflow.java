/*
 * Sets one check-in's STATUS to 'o' and commits.
 */
package com.lm.serials.impl;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.SQLException;

import org.apache.log4j.Logger;

public class DeactivateWorkflow
{
	private int result = -1;
	
	public int deActivate(int chkinid)
	{
		DbParam db = DbConfig.getInstance();
		
		try
		{
			String sql = "UPDATE " + Config.getSchema() + ".CHECKIN SET STATUS = " + '\'' + 'o'
							+ "\' WHERE CHKINID = " + chkinid;
			result = db.updateRecord(sql);
			db.commit();
		}
		catch (SQLException e)
		{
			// No rollback is made here, and the field is returned unchanged, so it may hold an
			// earlier update count rather than -1.
			Logger.getLogger(DeactivateWorkflow.class).error("Error in checkin deactivate process.", e);
		}
		return result;
	}
}
