/*
 * Inserts, rewrites, deletes and reads CLAIMRULE rows as ClaimRuleRecord objects, building the SQL
 * as text against the Config schema. The DbParam handle is fetched once, when the class loads, and
 * kept final. Write methods return the count from db.updateRecord, or 0 when their guard skips the
 * statement, and they leave committing to commitOperation. Readers catch SQLException themselves
 * and report failure through a false result or an ERROR entry in the list.
 */
package com.lm.common.dboperator;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.ClaimRuleRecord;
import com.lm.common.lmoperator.ITableFiller;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class ClaimRuleOperator {
	
	/**
	 * Assigned during class initialisation, so DbConfig must be ready before this class is first
	 * used.
	 */
	private static final DbParam db = DbConfig.getInstance();
	
	public static int insertRecord(ClaimRuleRecord record) throws SQLException{
		int result = 0;
		// Records that are null or have an id of 0 or below are skipped, and 0 is returned.
		if (record != null && record.getClaimruleid() > 0){
			// Ids and claim counts go in unquoted, while LEVEL and AUTO_CLAIM are quoted. Text
			// fields pass through String.valueOf, so a null text becomes the word null, and they
			// have their single quotes doubled.
			String sql = "INSERT INTO "+ Config.getSchema() +".CLAIMRULE"
						+" (CLAIMRULEID, NAME"
						+", FIRST_CLAIM, REPEAT_CLAIM"
						+", MAX_CLAIM, LEVEL, AUTO_CLAIM"
						+", EN_FIRST_TEXT, TH_FIRST_TEXT"
						+", EN_REPEAT_TEXT, TH_REPEAT_TEXT)"
						+" VALUES("+ record.getClaimruleid()
						+",'" + String.valueOf(record.getName()).replace("'", "''") +"',"
						+ record.getFirst_claim() +"," + record.getRepeat_claim() +","
						+ record.getMax_claim() + ",'" + record.getLevel() +"',"
						+ "'" + record.getAuto_claim() +"','"
						+ String.valueOf(record.getEn_first_text()).replace("'", "''") +"','"
						+ String.valueOf(record.getTh_first_text()).replace("'", "''") +"'"
						+",'"+ String.valueOf(record.getEn_repeat_text()).replace("'", "''")
						+"','"+ String.valueOf(record.getTh_repeat_text()).replace("'", "''") +"')";
			result = db.updateRecord(sql);
		}
		return result;
	}//insertRecord
	
	public static int updateRecord(ClaimRuleRecord oldRecord, ClaimRuleRecord newRecord) throws SQLException{
		int result = 0;
		// Skips the write when either record is null or ClaimRuleRecord.equals reports the two
		// records equal. Otherwise every column except CLAIMRULEID is rewritten, not just the
		// changed ones, on the row found by the old id.
		if (oldRecord != null && newRecord != null && !oldRecord.equals(newRecord)){
			String sql = "UPDATE "+ Config.getSchema() +".CLAIMRULE"
							+" SET"
							+" NAME = '" +String.valueOf(newRecord.getName()).replace("'", "''") +"'"
							+", FIRST_CLAIM = " +newRecord.getFirst_claim()
							+", REPEAT_CLAIM = " +newRecord.getRepeat_claim()
							+", MAX_CLAIM = " +newRecord.getMax_claim()
							+", LEVEL = '" +newRecord.getLevel() +"'"
							+", AUTO_CLAIM = '" +newRecord.getAuto_claim() +"'"
							+", EN_FIRST_TEXT = '" +String.valueOf(newRecord.getEn_first_text()).replace("'", "''") +"'"
							+", TH_FIRST_TEXT = '" +String.valueOf(newRecord.getTh_first_text()).replace("'", "''") +"'"
							+", EN_REPEAT_TEXT = '" +String.valueOf(newRecord.getEn_repeat_text()).replace("'", "''") +"'"
							+", TH_REPEAT_TEXT = '" +String.valueOf(newRecord.getTh_repeat_text()).replace("'", "''") +"'"
							+" WHERE "
							+" CLAIMRULEID = " + oldRecord.getClaimruleid();
			result = db.updateRecord(sql);
		}
		return result;
	}//updateRecord
	
	public static int deleteRecord(ClaimRuleRecord record) throws SQLException{
		int result = 0;
		// Only the id of the passed record is used; a null record returns 0.
		if (record != null){
			String sql = "DELETE FROM "+ Config.getSchema() +".CLAIMRULE"
							+" WHERE "
							+" CLAIMRULEID = " + record.getClaimruleid();
			result = db.updateRecord(sql);
		}
		return result;
	}//deleteRecord
	
	/**
	 * Fills the passed record in place from the row with its id. Returns true when the query ran,
	 * even if no row matched and the record was left unchanged, and false only on SQLException.
	 */
	public static boolean loadRecord(ClaimRuleRecord record){
		//select the rule with the record's id
		String sql = "SELECT CLAIMRULEID,NAME,FIRST_CLAIM,REPEAT_CLAIM,MAX_CLAIM,LEVEL,AUTO_CLAIM,EN_FIRST_TEXT,TH_FIRST_TEXT,EN_REPEAT_TEXT,TH_REPEAT_TEXT"
					+" FROM "+ Config.getSchema() +".CLAIMRULE"
				    +" WHERE CLAIMRULEID = " + record.getClaimruleid()
				    +" ORDER BY CLAIMRULEID";
		ResultSet rs = null;
		try{
			rs = db.retrieveResultSet(sql);
			if (rs.next()){
				record.setClaimruleid(rs.getInt("CLAIMRULEID"));
				record.setName(rs.getString("NAME"));
				record.setFirst_claim(rs.getInt("FIRST_CLAIM"));
				record.setRepeat_claim(rs.getInt("REPEAT_CLAIM"));
				record.setMax_claim(rs.getInt("MAX_CLAIM"));
				// LEVEL and AUTO_CLAIM keep only their first character, so these columns must hold
				// at least one character for the read to succeed.
				record.setLevel(rs.getString("LEVEL").charAt(0));
				record.setAuto_claim(rs.getString("AUTO_CLAIM").charAt(0));
				record.setEn_first_text(rs.getString("EN_FIRST_TEXT"));
				record.setTh_first_text(rs.getString("TH_FIRST_TEXT"));
				record.setEn_repeat_text(rs.getString("EN_REPEAT_TEXT"));
				record.setTh_repeat_text(rs.getString("TH_REPEAT_TEXT"));
			}
		}catch(SQLException e){
			Logger.getLogger(ClaimRuleOperator.class).error("Error occur.", e);
			return false;
		}finally{
			db.releaseStatement(rs);
		}
		return true;
	}//loadRecord
	
	/**
	 * Returns every rule ordered by id, each as a ClaimRuleRecord in an ITableFiller list; an
	 * empty table gives an empty list.
	 */
	public static ArrayList<ITableFiller> loadClaimRule(){
		ArrayList<ITableFiller> list = new ArrayList<ITableFiller>();
		//select all rules
		String sql = "SELECT CLAIMRULEID,NAME,FIRST_CLAIM,REPEAT_CLAIM,MAX_CLAIM,LEVEL,AUTO_CLAIM,EN_FIRST_TEXT,TH_FIRST_TEXT,EN_REPEAT_TEXT,TH_REPEAT_TEXT"
					+" FROM "+ Config.getSchema() +".CLAIMRULE"
				    +" ORDER BY CLAIMRULEID";
		ResultSet rs = null;
		try{
			rs = db.retrieveResultSet(sql);
			while (rs.next()){
				ClaimRuleRecord record = new ClaimRuleRecord();
				record.setClaimruleid(rs.getInt("CLAIMRULEID"));
				record.setName(rs.getString("NAME"));
				record.setFirst_claim(rs.getInt("FIRST_CLAIM"));
				record.setRepeat_claim(rs.getInt("REPEAT_CLAIM"));
				record.setMax_claim(rs.getInt("MAX_CLAIM"));
				record.setLevel(rs.getString("LEVEL").charAt(0));
				record.setAuto_claim(rs.getString("AUTO_CLAIM").charAt(0));
				record.setEn_first_text(rs.getString("EN_FIRST_TEXT"));
				record.setTh_first_text(rs.getString("TH_FIRST_TEXT"));
				record.setEn_repeat_text(rs.getString("EN_REPEAT_TEXT"));
				record.setTh_repeat_text(rs.getString("TH_REPEAT_TEXT"));
				list.add(record);
			}
		}catch(SQLException e){
			// On a query error a record named ERROR is appended after any rows already read, so
			// the caller receives a marker instead of an exception.
			ClaimRuleRecord record = new ClaimRuleRecord();
			record.setName("ERROR");
			list.add(record);
			Logger.getLogger(ClaimRuleOperator.class).error("Error occur.", e);
		}finally{
			// The statement is released whether or not the read succeeded.
			db.releaseStatement(rs);
		}
		return list;
	}//loadClaimRule
	
	/**
	 * Commits the writes above, which do not commit themselves.
	 */
	public static void commitOperation() throws SQLException{
		db.commit();
	}//commit
}
