/*
 * Reads and writes local MARC tags stored across RECMARCTAG, RECMARCIND and RECMARCSUBFIELD,
 * building LocalTagRecord objects with their indicator lists for the settings screen. Every method
 * builds its SQL by string concatenation, quoting text values with escape, and runs it through the
 * one shared DbParam. loadRecords queries the tags first and then, for each tag, its indicators.
 * The write methods commit on success, roll back on the failures they detect, and otherwise return
 * the result of MetadataRefresher.refresh(). deleteRecord calls haveUse first and refuses any tag
 * found in AUTHTAG or BIBTAG.
 */
package com.lm.catalogue.settings.localtag;

import com.lm.catalogue.settings.SettingsDBConnector;
import com.lm.catalogue.settings.SettingsRecord;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.recordmetadata.MetadataRefresher;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class LocalTagDBConnector implements SettingsDBConnector {
	
	/**
	 * Shared by all methods: queries, updates, savepoints, commit and rollback all go through this
	 * one DbParam, which the constructor takes from DbConfig.getInstance().
	 */
	private DbParam db;
	
	public LocalTagDBConnector(){
		db = DbConfig.getInstance();
	}
	
	/**
	 * Doubles single quotes so a value can be placed inside a quoted SQL literal.
	 */
	private static String escape(String value){
		// For example, O'Neil becomes O''Neil, so the value stays inside its quotes; a null value
		// is passed back as null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Appends one LocalTagRecord to itemsList for each matching tag of the given record type and
	 * returns true. If anything throws, it logs the error and returns false, and any records added
	 * before the failure stay in the list.
	 */
	public boolean loadRecords(ArrayList itemsList, char recType) {
		
		boolean isPassed = true;
		ResultSet rsTag = null; //for Field
		ResultSet rsInd = null; //for Indicator
		
		try{
			// The filter keeps tags that contain a 9 anywhere, except 490. For example, 590 and
			// 949 would be read, while 245 and 490 would not.
			String sqlTag = "SELECT \"TAG\",\"EN_DESC\",\"TH_DESC\",\"REPEATABLE\"," +
					"\"DEFAULT_IND1\",\"IND1_EN_DESC\",\"IND1_TH_DESC\",\"DEFAULT_IND2\"," +
					"\"IND2_EN_DESC\",\"IND2_TH_DESC\",\"SUBFIELDS\" FROM "+ Config.getSchema() +".RECMARCTAG WHERE " +
					"\"REC_TYPE\"='"+recType+"' AND \"TAG\" <>'490'" +
							" AND \"TAG\"" +
							" LIKE '%9%'" +
							" ORDER BY \"TAG\"";
			String sqlInd = "";
			
			
			rsTag = this.db.retrieveResultSet(sqlTag);
			while(rsTag.next()){
				LocalTagRecord record = new LocalTagRecord();
				
				//read tag detail
				record.setTag(rsTag.getString("TAG"));
				record.setRecType(recType);
				// These charAt(0) reads throw on a null or empty column, which sends the whole
				// load to the catch and makes it return false.
				record.setRepeatable(rsTag.getString("REPEATABLE").charAt(0));
				record.setEngDesc(rsTag.getString("EN_DESC"));
				record.setThaiDesc(rsTag.getString("TH_DESC"));
				record.setDefaultInd1(rsTag.getString("DEFAULT_IND1").charAt(0));
				record.setInd1EngDesc(rsTag.getString("IND1_EN_DESC"));
				record.setInd1ThaiDesc(rsTag.getString("IND1_TH_DESC"));
				record.setDefaultInd2(rsTag.getString("DEFAULT_IND2").charAt(0));
				record.setInd2EngDesc(rsTag.getString("IND2_EN_DESC"));
				record.setInd2ThaiDesc(rsTag.getString("IND2_TH_DESC"));
				record.setSubfields(rsTag.getString("SUBFIELDS"));
				
				//get ind1 and ind2
				sqlInd = "SELECT \"POSITION\", \"VALUE\", \"EN_DESC\", \"TH_DESC\" FROM " +
					Config.getSchema() + ".RECMARCIND WHERE \"REC_TYPE\"='"+recType+"' AND \"TAG\"='"+escape(rsTag.getString("TAG"))+
					"' ORDER BY \"POSITION\" ASC";
				
				rsInd = this.db.retrieveResultSet(sqlInd);
				
				while(rsInd.next()){
					LocalTagIndicator ind = new LocalTagIndicator();
					ind.setEngDesc(rsInd.getString("EN_DESC"));
					ind.setPosition(rsInd.getString("POSITION").charAt(0));
					ind.setThaiDesc(rsInd.getString("TH_DESC"));
					ind.setValue(rsInd.getString("VALUE").charAt(0));
					
					// Position '1' goes to the first indicator list, and any other position
					// character goes to the second.
					if(ind.getPosition() == '1'){
						record.addInd1(ind);
					}else{
						record.addInd2(ind);
					}
					
				}// end ind while
				
				this.db.releaseStatement(rsInd);
				itemsList.add(record);
			}//while(rsTag)
			
			
			this.db.releaseStatement(rsTag);
			
		}catch (Exception e) {
			Logger.getLogger(this.getClass()).error("Load record is fail",e);
			isPassed = false;
		} finally{
			db.releaseStatement(rsTag);
			db.releaseStatement(rsInd);
		}
		
		return isPassed;
	}
	
	/**
	 * Inserts the tag row, then one RECMARCSUBFIELD row for each subfield letter, then the
	 * indicator rows from both lists, and commits. Failures surface as exceptions with the
	 * messages AddFailed, AddDuplicated or Rollback.
	 */
	public boolean addRecord(SettingsRecord settingsRecord) throws Exception {
		LocalTagRecord record = (LocalTagRecord)settingsRecord;
		ResultSet rs = null;
		
		try{
			/*
			 * Add the tag to RECMARCTAG, then add one RECMARCSUBFIELD row
			 * for each subfield letter typed, each with id MAX(RECMARCID) + 1.
			 */
			String subfields = record.getSubfields().trim();
			
			
			int result = db.updateRecord("INSERT INTO " + Config.getSchema()+".RECMARCTAG " +
					"(REC_TYPE,TAG,REPEATABLE,EN_DESC,TH_DESC,DEFAULT_IND1," +
					"IND1_EN_DESC,IND1_TH_DESC,DEFAULT_IND2,IND2_EN_DESC," +
					"IND2_TH_DESC,SUBFIELDS) " +
					"VALUES('"+
							record.getRecType()+"','"+
							escape(record.getTag())+"','"+
							record.getRepeatable()+"','"+
							escape(record.getEngDesc())+"','"+
							escape(record.getThaiDesc())+"','"+
							record.getDefaultInd1()+"','"+
							escape(record.getInd1EngDesc())+"','"+
							escape(record.getInd1ThaiDesc())+"','"+
							record.getDefaultInd2()+"','"+
							escape(record.getInd2EngDesc())+"','"+
							escape(record.getInd2ThaiDesc())+"','"+
							escape(record.getSubfields().trim())+"')");
			
			// From here on, result is reused as a running count of the subfield rows inserted.
			if(result > 0){
				result = 0;
				
				for(int i=0;i<subfields.length();i++){
					String sql = "SELECT MAX(RECMARCID) FROM "+ Config.getSchema() +".RECMARCSUBFIELD";
					rs = db.retrieveResultSet(sql);
					rs.next();
					// Each id comes from MAX(RECMARCID), read again before every letter. With a
					// maximum of 120 and subfields xz, x gets 121 and z gets 122. On an empty
					// table MAX is SQL NULL, which getInt reads as 0, so the first id is 1.
					int marcid = rs.getInt(1) + 1;	
					db.releaseStatement(rs);	
					
					char subfield = subfields.charAt(i);
					
					// Both descriptions are the tag plus the letter, e.g. tag 949 with subfields xz
					// gives 949x and 949z, with a blank TYPE_MAT and -1 for position and length.
					result = result + (db.updateRecord("INSERT INTO " + Config.getSchema()+".RECMARCSUBFIELD " +
							"(\"RECMARCID\",\"REC_TYPE\",\"TAG\",\"SUBFIELD\",\"TYPE_MAT\",\"POSITION\",\"LENGTH\"" +
							",\"EN_DESC\",\"TH_DESC\",\"HELP\") " +
							"VALUES("+marcid+",'"+
							record.getRecType()+"','"+
							escape(record.getTag())+"','"+
							subfield+"',"+
							"' "+"',"+
							"-1,-1"+","+
							"'"+escape(record.getTag())+subfield+"','"+escape(record.getTag())+subfield+"','Help unavailable')"));
					
					db.setSavePoint();
				}	
			}
			
			// Covers a failed tag insert too: result stays 0, below the number of letters, so the
			// add is rolled back.
			if(result < subfields.length()){
				db.rollback();
				throw new Exception("AddFailed");
			}else{
				// This branch runs whenever the count is not below the number of letters. With
				// blank subfields both are 0, so the indicators are inserted whatever the tag
				// insert returned.
				for(int i=0;i<record.getInd1List().size();i++){
					LocalTagIndicator ind = new LocalTagIndicator();
					ind = (LocalTagIndicator) record.getInd1List().get(i);
					
					// Each indicator row takes its record type and tag from the indicator itself,
					// not from the record.
					result = db.updateRecord("INSERT INTO " + Config.getSchema()+".RECMARCIND" +
					"(\"REC_TYPE\",\"TAG\",\"POSITION\",\"VALUE\",\"EN_DESC\",\"TH_DESC\") " +
					"VALUES('"+ind.getRecType()+
					"','"+escape(ind.getTag())+
					"','"+ind.getPosition()+
					"','"+ind.getValue()+
					"','"+escape(ind.getEngDesc())+
					"','"+escape(ind.getThaiDesc())+"')");
				}
				
				for(int i=0;i<record.getInd2List().size();i++){
					LocalTagIndicator ind = (LocalTagIndicator)record.getInd2List().get(i);
					
					result = db.updateRecord("INSERT INTO " + Config.getSchema()+".RECMARCIND" +
					"(\"REC_TYPE\",\"TAG\",\"POSITION\",\"VALUE\",\"EN_DESC\",\"TH_DESC\") " +
					"VALUES('"+ind.getRecType()+
					"','"+escape(ind.getTag())+
					"','"+ind.getPosition()+
					"','"+ind.getValue()+
					"','"+escape(ind.getEngDesc())+
					"','"+escape(ind.getThaiDesc())+"')");
				}
			}
			db.commit();
		}catch(SQLException e){
			// A duplicate key (error code -803 with SQLSTATE 23505) becomes "AddDuplicated". This
			// path rolls back but does not log.
			if(e.getErrorCode() == -803 && e.getSQLState().indexOf("23505") > -1){
				db.rollback();
				throw new Exception("AddDuplicated",e);
			}
			Logger.getLogger(this.getClass()).error("Add record is fail",e);
			db.rollback();
			throw new Exception("Rollback",e);
		}finally{
			db.releaseStatement(rs);
		}
		// This line is reached only after the commit, so the method returns whatever
		// MetadataRefresher.refresh() reports.
		return MetadataRefresher.refresh();
	}
	
	/**
	 * Updates the tag row found by record type and tag, then deletes all of its indicators and
	 * reinserts them from both lists, so an indicator removed from a list also leaves RECMARCIND.
	 * REC_TYPE and TAG themselves are not changed, and the RECMARCSUBFIELD rows stay as they are
	 * even when the SUBFIELDS text changes.
	 */
	public boolean editRecord(SettingsRecord settingsRecord, SettingsRecord oldRecord)	throws Exception {
		LocalTagRecord record = (LocalTagRecord)settingsRecord;
		int result = 0;
		try{
			/*
			 * Update the tag row, then replace all of its indicators.
			 */
			result = db.updateRecord("UPDATE "+ Config.getSchema() +".RECMARCTAG SET " +
					"\"EN_DESC\" = '"+escape(record.getEngDesc())+"', "+
					"\"TH_DESC\" = '"+escape(record.getThaiDesc())+"', "+
					"\"REPEATABLE\" = '"+record.getRepeatable()+"', "+
					"\"DEFAULT_IND1\" = '"+record.getDefaultInd1()+"', "+
					"\"IND1_EN_DESC\" = '"+escape(record.getInd1EngDesc())+"', "+
					"\"IND1_TH_DESC\" = '"+escape(record.getInd1ThaiDesc())+"', "+
					"\"DEFAULT_IND2\" = '"+record.getDefaultInd2()+"', "+
					"\"IND2_EN_DESC\" = '"+escape(record.getInd2EngDesc())+"', "+
					"\"IND2_TH_DESC\" = '"+escape(record.getInd2ThaiDesc())+"' ," +
					"\"SUBFIELDS\" = '"+escape(record.getSubfields())+"' "+
					"WHERE \"REC_TYPE\" ='"+record.getRecType()+"' AND " +
					"\"TAG\"='"+escape(record.getTag())+"'");
			
			// Exactly one row must match; 0 means no tag with this record type and tag exists. The
			// EditFailed exception is not an SQLException, so it passes the catch below unchanged.
			if(result != 1){
				db.rollback();
				throw new Exception("EditFailed");
			}else{
				
				// A tag with no indicators deletes 0 rows here, and the count is not checked.
				result = db.updateRecord("DELETE FROM " + Config.getSchema()+".RECMARCIND " +
						"WHERE REC_TYPE='"+record.getRecType()+"' AND TAG='"+escape(record.getTag())+"'"
						);
				
				for(int i=0;i<record.getInd1List().size();i++){
					LocalTagIndicator ind = (LocalTagIndicator) record.getInd1List().get(i);
					
					result = db.updateRecord("INSERT INTO " + Config.getSchema()+".RECMARCIND" +
					"(\"REC_TYPE\",\"TAG\",\"POSITION\",\"VALUE\",\"EN_DESC\",\"TH_DESC\") " +
					"VALUES('"+ind.getRecType()+
					"','"+escape(ind.getTag())+
					"','"+ind.getPosition()+
					"','"+ind.getValue()+
					"','"+escape(ind.getEngDesc())+
					"','"+escape(ind.getThaiDesc())+"')");
				}
				
				for(int i=0;i<record.getInd2List().size();i++){
					LocalTagIndicator ind = (LocalTagIndicator)record.getInd2List().get(i);
					
					result = db.updateRecord("INSERT INTO " + Config.getSchema()+".RECMARCIND" +
					"(\"REC_TYPE\",\"TAG\",\"POSITION\",\"VALUE\",\"EN_DESC\",\"TH_DESC\") " +
					"VALUES('"+ind.getRecType()+
					"','"+escape(ind.getTag())+
					"','"+ind.getPosition()+
					"','"+ind.getValue()+
					"','"+escape(ind.getEngDesc())+
					"','"+escape(ind.getThaiDesc())+"')");
				}
			}
			db.commit();
		}catch(SQLException e){
			// Any SQLException rolls the work back and is rethrown as Rollback, without the
			// original exception as its cause.
			db.rollback();
			throw new Exception("Rollback");
		}
		
		return MetadataRefresher.refresh();
	}
	
	/**
	 * Only the first element of selectedRecord is used. Its fields are copied into a new
	 * LocalTagRecord before the usage check and the deletes.
	 */
	public boolean deleteRecord(ArrayList selectedRecord) throws Exception {
		LocalTagRecord record = new LocalTagRecord();
		record.setRecType(((LocalTagRecord)selectedRecord.get(0)).getRecType());
		record.setDefaultInd1(((LocalTagRecord)selectedRecord.get(0)).getDefaultInd1());
		record.setDefaultInd2(((LocalTagRecord)selectedRecord.get(0)).getDefaultInd2());
		record.setEngDesc(((LocalTagRecord)selectedRecord.get(0)).getEngDesc());
		record.setInd1EngDesc(((LocalTagRecord)selectedRecord.get(0)).getInd1EngDesc());
		record.setInd1ThaiDesc(((LocalTagRecord)selectedRecord.get(0)).getInd1ThaiDesc());
		record.setInd2EngDesc(((LocalTagRecord)selectedRecord.get(0)).getInd2EngDesc());
		record.setInd2ThaiDesc(((LocalTagRecord)selectedRecord.get(0)).getInd2ThaiDesc());
		record.setRepeatable(((LocalTagRecord)selectedRecord.get(0)).getRepeatable());
		record.setSubfields(((LocalTagRecord)selectedRecord.get(0)).getSubfields());
		record.setThaiDesc(((LocalTagRecord)selectedRecord.get(0)).getThaiDesc());
		record.setTag(((LocalTagRecord)selectedRecord.get(0)).getTag());
								
		// The check runs before any delete, so a tag found in AUTHTAG or BIBTAG leaves the
		// database untouched and throws CantDelete.
		if(haveUse(record)){
			throw new Exception("CantDelete");
		}
		
		ResultSet rs = null;
		try{
			
			/*
			 * Read the tag's subfields from RECMARCTAG, delete all of its
			 * subfield rows, then the tag row and its indicators.
			 */
			
			String subfields = "";
			rs = db.retrieveResultSet("SELECT \"SUBFIELDS\" FROM "+ Config.getSchema() +".RECMARCTAG" +
					" WHERE \"REC_TYPE\" = '"+record.getRecType()+"'" +
					" AND \"TAG\" = '"+escape(record.getTag())+"'");
			// The SUBFIELDS text is read only to compare its length with the number of subfield
			// rows deleted below.
			rs.next();
			subfields = rs.getString(1).trim();
			db.releaseStatement(rs);
			
			if(subfields == null){
				db.rollback();
				throw new Exception("DeleteFailed");
			}else{

				int result = 0;
				
				result = result + db.updateRecord("DELETE FROM " + Config.getSchema()+ ".RECMARCSUBFIELD " +
						"WHERE \"REC_TYPE\" = '"+record.getRecType()+"'" +
						" AND \"TAG\" = '"+escape(record.getTag())+"'");
				
				db.setSavePoint();
				
				// A shortfall only logs a warning and the delete goes on. For example, subfields
				// abc with two rows deleted logs a delete count of 2 from 3.
				if(result < subfields.length()){
					Logger.getLogger(this.getClass()).warn("subfields:"+subfields+" has found and delete:"+result+" from "+subfields.trim().length());
				}

				result = db.updateRecord("DELETE FROM " + Config.getSchema()+".RECMARCTAG " +
							"WHERE \"REC_TYPE\" ='"+record.getRecType()+"' " +
							"AND \"TAG\" = '"+escape(record.getTag())+"'");
				
				
				if(result != 1){
					db.rollback();
					throw new Exception("DeleteFailed");
				}

				// The indicator rows are deleted last and their count is not checked, so a tag
				// without indicators still commits.
				result = db.updateRecord("DELETE FROM " + Config.getSchema()+".RECMARCIND " +
				"WHERE REC_TYPE='"+record.getRecType()+"' AND TAG='"+escape(record.getTag())+"'"
				);
				db.commit();
			
			}
		}catch(SQLException e){
			db.rollback();
			throw new Exception("Rollback",e);
		}finally{
			db.releaseStatement(rs);
		}
		
		return MetadataRefresher.refresh();
	}
	
	/**
	 * Checks whether the tag is used in the authority or bibliographic tag table.
	 * @param record the tag to check
	 * @return true if the tag is referenced
	 */
	private boolean haveUse(LocalTagRecord record){
		// Record type a is looked up in AUTHTAG and every other type in BIBTAG. The match is on
		// TAG alone, so any row with that tag counts as a use.
		String table = "" ;
		
		if(record.getRecType() == 'a'){
			table = "AUTHTAG";
		}else{
			table = "BIBTAG";
		}
		
		
		ResultSet rs = null;
		try{
			String sql = "SELECT * FROM "+ Config.getSchema() +"."+table+" WHERE " +
					"\"TAG\" = '"+escape(record.getTag())+"'";
			
			rs = db.retrieveResultSet(sql);
			
			if(rs.next()){
				return true;
			}
			
		}catch(Exception e){
			// A failed query is logged and counted as not in use, so deleteRecord then goes ahead
			// with the delete.
			Logger.getLogger(this.getClass()).error("Check method has referrence to another is fail",e);
			return false;
		}finally{
			db.releaseStatement(rs);
		}
		return false;
	}


	/**
	 * This overload reads nothing and returns false; rows are loaded only through
	 * loadRecords(ArrayList, char).
	 */
	public boolean loadRecords(ArrayList itemsList) throws Exception {
		return false;
	}


	/**
	 * Does nothing; edits are saved through editRecord(SettingsRecord, SettingsRecord).
	 */
	public void editRecord(SettingsRecord record) throws Exception {
		
	}
	
}
