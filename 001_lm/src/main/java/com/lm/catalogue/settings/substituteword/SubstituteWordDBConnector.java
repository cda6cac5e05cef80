/*
 * Reads and updates rows of the SUBSTITUTE table in the configured schema, where each row pairs a
 * one-character SUBID with a PHRASE. loadRecords appends one SubstituteWordRecord per row, ordered
 * by SUBID, to the caller's list and reports any failure through its boolean result rather than
 * throwing. editRecord rewrites a single phrase, located by SUBID, and commits only when exactly
 * one row changed.
 */
package com.lm.catalogue.settings.substituteword;

import com.lm.catalogue.settings.SettingsDBConnector;
import com.lm.catalogue.settings.SettingsRecord;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class SubstituteWordDBConnector implements SettingsDBConnector{

	private DbParam db;
	
	public SubstituteWordDBConnector(){
		// get DB instance
		db = DbConfig.getInstance();	
	}
	
	public boolean loadRecords(ArrayList itemsList) {
		boolean isPassed=true;
		
		String sql;
		ResultSet rs = null;
		try {
			sql = new StringBuilder(
					"SELECT \"SUBID\",\"PHRASE\" FROM ").append(
					Config.getSchema()).append(".SUBSTITUTE").append(
					" ORDER BY \"SUBID\"").toString();
	
			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				SubstituteWordRecord record = new SubstituteWordRecord();
				// Only the first character of SUBID is kept. A null or empty SUBID throws here,
				// and the catch below then makes the load return false, while rows added before it
				// stay in itemsList.
				record.setSubID(rs.getString("SUBID").charAt(0));
				record.setPhrase(rs.getString("PHRASE"));
				
				itemsList.add(record);
			}
			db.releaseStatement(rs);
			
		} catch (Exception e) {
			Logger.getLogger(this.getClass()).error("Load record is fail",e);
			isPassed=false;
		} finally  {
			db.releaseStatement(rs); 
		}
		return isPassed;
		
	}
	
	public void editRecord(SettingsRecord getRecord) throws Exception {
		SubstituteWordRecord record = (SubstituteWordRecord) getRecord;
		String sql;
		
		try {
			// escape single quotes so the phrase stays inside its SQL literal
			String phrase = record.getPhrase();
			if (phrase != null) {
				phrase = phrase.replace("'", "''");
			}
			sql = new StringBuilder("UPDATE ").append(Config.getSchema())
					.append(".SUBSTITUTE SET ").append("\"PHRASE\" = '")
					.append(phrase).append("' ").append(
							"WHERE \"SUBID\" ='").append(record.getSubID())
					.append("'").toString();

			int result = db.updateRecord(sql);
			
			// A count of zero (no matching SUBID) or more than one is rolled back and reported as
			// EditFailed. That exception is not an SQLException, so it passes the catch below
			// unchanged.
			if (result == 1) { // update only 1 content
				db.commit();
			} else {
				db.rollback();
				throw new Exception("EditFailed");
			}
		} catch (SQLException e) {
			// A database error also rolls back, and the caller sees only the message Rollback.
			db.rollback();
			throw new Exception("Rollback");
		}
		
	}

	public boolean addRecord(SettingsRecord record) throws Exception {
		return true;
	}

	public boolean deleteRecord(ArrayList data) throws Exception {
		return true;
	}

	
	
	
}
