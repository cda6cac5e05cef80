package com.lm.acquisition.common;

import com.lm.acquisition.common.record.AcqMessageRecord;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Holds session-wide lookup data in static fields; initial() must run before the year list or
 * getAcqMessageRecord is used.
 */
public class AcqSession {
	
	/**
	 * help to communicate with database 
	 */
	private static DbParam db;
	
	/**
	 * String use for creating sql
	 */
	private static String sql;
	
	/**
	 * Contains all of the available year for start to acquisition operation in each session. -
	 * Include only the list of FiscalYear with status 'o' - 
	 * Available during the session
	 */
	private static ArrayList<String> availableFiscalYear = new ArrayList<String>();
	
	/**
	 * Contains all of the message code and detail loaded from the ACQMESSAGE table.
	 * Available during the session
	 */
	private static ArrayList<AcqMessageRecord> acqMessages = new ArrayList<AcqMessageRecord>();
	
	private static ArrayList<String> staffAction = new ArrayList<String>();
	
	public static void initial()
	{
		// db is set first because both loaders below read through it.
		db = DbConfig.getInstance();
		
		AcqDbConnector.initial();
		AcqCodes.initial();
		ResourceTypeOperator.initial();
		VendorOperator.initial();
		
		loadAvailableYear();
		loadAcqMessages();
	}
	
	private static void loadAvailableYear()
	{	
		// Clearing first lets initial() run again without listing a year twice.
		availableFiscalYear.clear();
		// GROUP BY gives one entry per year even when several branches open the same year, in
		// ascending order.
		sql = "SELECT YEAR FROM " + Config.getSchema() + ".FISCAL_YEAR WHERE STATUS = 'o' GROUP BY YEAR ORDER BY YEAR";
		ResultSet rs = null;
		try
		{			
			rs = db.retrieveResultSet(sql);
			while(rs.next())
			{		
				availableFiscalYear.add(rs.getString(1));
			}		
		}
		catch(SQLException e)
		{
			// On failure the error is only logged, so the list stays empty or partly filled.
			Logger.getLogger(AcqSession.class).error("Initial AcqSession : Cannot load available year. sql: " + sql,e);
		}
		finally
		{
			db.releaseStatement(rs);
		}
	}
	
	private static void loadAcqMessages()
	{
		sql = "SELECT MSGCODE, DESCRIPTION, EN_MSG, TH_MSG FROM " + Config.getSchema() + ".ACQMESSAGE ORDER BY MSGCODE";
		ResultSet rs = null;
		try
		{			
			rs = db.retrieveResultSet(sql);
			while(rs.next())
			{		
				AcqMessageRecord message = new AcqMessageRecord();
				message.setMsgCode(rs.getInt("MSGCODE"));
				message.setDescription(rs.getString("DESCRIPTION"));
				message.setEn_Msg(rs.getString("EN_MSG"));
				message.setTh_Msg(rs.getString("TH_MSG"));
				acqMessages.add(message);
			}		
		}
		catch(SQLException e)
		{
			Logger.getLogger(AcqSession.class).error("Initial AcqSession : Cannot load available ACQMESSAGE. sql: " + sql,e);
		}
		finally
		{
			db.releaseStatement(rs);
		}
	}
	
	/**
	 * Returns null when the code was not loaded, including before initial() or after a failed
	 * load.
	 */
	public static AcqMessageRecord getAcqMessageRecord(int msgCode)
	{
		for (int i = 0; i < acqMessages.size(); i++) 
		{
			if(acqMessages.get(i).getMsgCode() == msgCode)
			{
				return acqMessages.get(i);
			}
		}
		return null;
	}
}
