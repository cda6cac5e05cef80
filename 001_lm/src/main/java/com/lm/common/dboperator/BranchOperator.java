/*
 * Keeps the BRANCH table in step with branch records by building plain SQL text from the schema
 * name in Config and running it through one shared DbParam handle. Each write method fetches that
 * handle on first use and escapes text fields by doubling single quotes. The write methods leave
 * the transaction open, so the caller decides when to call commitOperation; checkBranchCorrect is
 * the exception and commits its own inserts. Updates compare an old and a new record, write only
 * the columns that differ, and key the row on the old branch id. getDescription reads from the
 * branch set held by BranchAndLocation instead of querying BRANCH.
 */
package com.lm.common.dboperator;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.BranchRecord;
import com.lm.common.recordmetadata.BranchAndLocation;
import com.lm.management.admin.model.BranchRow;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class BranchOperator {

	/**
	 * Shared by every static method here. It stays null until initial() or the first write method
	 * assigns it, and commitOperation relies on that having happened.
	 */
	private static DbParam db;

	public static void initial() {
		db = DbConfig.getInstance();
	}

	/**
	 * <li>This method made to insert record of (???) and (zzz) to BRANCH table
	 * if any of them is missing.
	 */
	public static void checkBranchCorrect(){
		// Fetches the handle lazily, so this check also works when initial() was never called.
		if (db == null) {
			db = DbConfig.getInstance();
		}
		ResultSet rs = null;
		
		try{
			StringBuilder sqlBuff = new StringBuilder("SELECT COUNT(*) FROM ");
			sqlBuff.append(Config.getSchema());
			// COUNT(*) always returns exactly one row, so the rs.next() below needs no result
			// check and getInt(1) reads the count.
			sqlBuff.append(".BRANCH WHERE BRANCHID = '???'");
			rs = db.retrieveResultSet(sqlBuff.toString());
			rs.next();
			if (rs.getInt(1) == 0){
				Logger.getLogger(BranchOperator.class).warn(
						"Missing BranchId : \"???\" in BRANCH table in database, this branchId is use for meaning of every-branch\n" 
						+"So program will automatic insert branchId \"???\" to BRANCH table ");
				sqlBuff = new StringBuilder("INSERT INTO ");
				sqlBuff.append(Config.getSchema());
				sqlBuff.append(".BRANCH (BRANCHID,EN_NAME,TH_NAME,ADDRESS,EMAIL," );
				sqlBuff.append("DUE_EXPIRE,ONIGHT_GRACE,HOLIDAY_FINE,HOLIDAY_DUE,HOLIDAY_PICKUP,SHELF_LEN,MOBILE_CHKOUT)" );
				// Inserts the '???' row with blank address and email, 30 for ONIGHT_GRACE and 0
				// for SHELF_LEN. It then commits at once instead of waiting for the caller.
				sqlBuff.append("VALUES('???','All branches','ทุกสถานที่',' ',' ','y',30,'y','y','y',0,'n')");
				db.updateRecord(sqlBuff.toString());
				db.commit();
			}//end if rs.getInt()==0

			// Releases the first query's statement before rs is pointed at the second query; the
			// finally block releases only whatever rs refers to last.
			db.releaseStatement(rs);
			sqlBuff = new StringBuilder("SELECT COUNT(*) FROM ");
			sqlBuff.append(Config.getSchema());
			sqlBuff.append(".BRANCH WHERE BRANCHID = 'zzz'");
			rs = db.retrieveResultSet(sqlBuff.toString());
			rs.next();
			if (rs.getInt(1) == 0){
				Logger.getLogger(BranchOperator.class).warn(
						"Missing BranchId : \"zzz\" in BRANCH table in database, this branchId is use for meaning of multiple-branch\n" 
						+"So program will automatic insert branchId \"zzz\" to BRANCH table ");
				sqlBuff = new StringBuilder("INSERT INTO ");
				sqlBuff.append(Config.getSchema());
				sqlBuff.append(".BRANCH (BRANCHID,EN_NAME,TH_NAME,ADDRESS,EMAIL," );
				sqlBuff.append("DUE_EXPIRE,ONIGHT_GRACE,HOLIDAY_FINE,HOLIDAY_DUE,HOLIDAY_PICKUP,SHELF_LEN,MOBILE_CHKOUT)" );
				sqlBuff.append(" VALUES('zzz','Multiple branches','หลายสถานที่',' ',' ','y',30,'y','y','y',0,'n')");
				db.updateRecord(sqlBuff.toString());
				db.commit();
			}//end if rs.getInt()==0
		}catch(SQLException e){
			// The error is logged and not rethrown, so callers get no signal that either row may
			// still be missing.
			Logger.getLogger(BranchOperator.class).error("Error occurred.", e);
		}finally{
			db.releaseStatement(rs);	
		}
	}// CheckBranchCorrect()

	/**
	 * Builds one INSERT that lists all twelve columns in a fixed order. Text fields and the
	 * DUE_EXPIRE, HOLIDAY_FINE, HOLIDAY_DUE, HOLIDAY_PICKUP and MOBILE_CHKOUT values are quoted,
	 * while ONIGHT_GRACE and SHELF_LEN go in as bare numbers.
	 */
	public static void insertRecord(BranchRecord record) throws SQLException {
		// prepare database connection
		if (db == null) {
			db = DbConfig.getInstance();
		}

		StringBuilder sqlBuff = new StringBuilder("INSERT INTO ");
		sqlBuff.append(Config.getSchema());
		sqlBuff.append(".BRANCH (BRANCHID,EN_NAME,TH_NAME,ADDRESS,EMAIL," );
		sqlBuff.append("DUE_EXPIRE,ONIGHT_GRACE,HOLIDAY_FINE,HOLIDAY_DUE,HOLIDAY_PICKUP,SHELF_LEN,MOBILE_CHKOUT)" );
		sqlBuff.append("VALUES('");
		// Doubling each single quote keeps the value inside its SQL literal. For example, the name
		// test' kpn is written as 'test'' kpn'.
		sqlBuff.append(record.getBranchId().replaceAll("'", "''"));
		sqlBuff.append("','");
		sqlBuff.append(record.getEn_Name().replaceAll("'", "''"));
		sqlBuff.append("','");
		sqlBuff.append(record.getTh_Name().replaceAll("'", "''"));
		sqlBuff.append("','");
		sqlBuff.append(record.getAddress().replaceAll("'", "''"));
		sqlBuff.append("','");
		// Only email goes through String.valueOf, so a null email becomes the text null; a null in
		// the other text fields makes replaceAll throw NullPointerException.
		sqlBuff.append(String.valueOf(record.getEmail()).replace("'", "''"));
		sqlBuff.append("','");
		sqlBuff.append(record.getDue_Expire());
		sqlBuff.append("',");
		sqlBuff.append(record.getONight_Grace());
		sqlBuff.append(",'");
		sqlBuff.append(record.getHoliday_Fine());
		sqlBuff.append("','");
		sqlBuff.append(record.getHoliday_Due());
		sqlBuff.append("','");
		sqlBuff.append(record.getHoliday_Pickup());
		sqlBuff.append("',");
		sqlBuff.append(record.getShelf_Len());
		sqlBuff.append(",'");
		sqlBuff.append(record.getMobile_chkout());
		sqlBuff.append("')");
		// Runs the statement without committing; call commitOperation afterwards to make it stick.
		db.updateRecord(sqlBuff.toString());
	}// end insertRecord()
	
	/**
	 * Removes the branch row, then every RETURNBRANCH row that names the branch on either side.
	 * These are two separate statements, and neither is committed here.
	 */
	public static void deleteRecord(String branchId) throws SQLException {
		// prepare database connection
		if (db == null) {
			db = DbConfig.getInstance();
		}

		// String.valueOf turns a null id into the text null, so a null argument matches a branch
		// literally named null instead of throwing.
		String safeBranchId = String.valueOf(branchId).replace("'", "''");

		StringBuilder sqlBuff = new StringBuilder();
		sqlBuff.append("DELETE FROM ");
		sqlBuff.append(Config.getSchema());
		sqlBuff.append(".BRANCH WHERE \"BRANCHID\"='");
		sqlBuff.append(safeBranchId);
		sqlBuff.append("'");
		db.updateRecord(sqlBuff.toString());

		sqlBuff = new StringBuilder();
		sqlBuff.append("DELETE FROM ");
		sqlBuff.append(Config.getSchema());
		sqlBuff.append(".RETURNBRANCH WHERE \"ITEMBRANCHID\" = '");
		sqlBuff.append(safeBranchId);
		sqlBuff.append("' OR \"RETURNBRANCHID\" = '");
		sqlBuff.append(safeBranchId);
		sqlBuff.append("'");
		db.updateRecord(sqlBuff.toString());
	}// end deleteRecord()

	/**
	 * Builds an UPDATE whose SET list holds only the columns that changed between oldRecord and
	 * newRecord. It targets the row by the old id, so the branch id itself can be renamed, and it
	 * runs nothing when no column changed.
	 */
	public static void updateRecord(BranchRecord oldRecord, BranchRecord newRecord) throws SQLException {
		// prepare database connection
		if (db == null) {
			db = DbConfig.getInstance();
		}

		// Records whether a SET clause has been written yet, so each later clause knows to put a
		// comma before itself.
		boolean foundDiff = false;
		// prepare SQL query statement
		StringBuffer sqlUpdate = new StringBuffer();
		sqlUpdate.append("UPDATE ");
		sqlUpdate.append(Config.getSchema());
		sqlUpdate.append(".BRANCH SET ");

		// The branch id is compared as is, while the text fields below are compared after trim().
		// A change only in the surrounding spaces of a name, address or email is therefore not
		// written.
		if (!oldRecord.getBranchId().equals(newRecord.getBranchId())) {
			sqlUpdate.append(" \"BRANCHID\" = '");
			sqlUpdate.append(newRecord.getBranchId().replaceAll("'", "''"));
			sqlUpdate.append("' ");
			foundDiff = true;
		}

		if (!oldRecord.getEn_Name().trim().equals(newRecord.getEn_Name().trim())) {
			if (foundDiff == true) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append(" \"EN_NAME\" = '");
			sqlUpdate.append(newRecord.getEn_Name().replaceAll("'", "''"));
			sqlUpdate.append("' ");
		}

		if (!oldRecord.getTh_Name().trim().equals(newRecord.getTh_Name().trim())) {
			if (foundDiff == true) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append(" \"TH_NAME\" = '");
			sqlUpdate.append(newRecord.getTh_Name().replaceAll("'", "''"));
			sqlUpdate.append("' ");
		}

		if (!oldRecord.getAddress().trim().equals(newRecord.getAddress().trim())) {
			if (foundDiff == true) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append(" \"ADDRESS\" = '");
			sqlUpdate.append(newRecord.getAddress().replaceAll("'", "''"));
			sqlUpdate.append("' ");
		}

		if (!oldRecord.getEmail().trim().equals(newRecord.getEmail().trim())) {
			if (foundDiff == true) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append(" \"EMAIL\" = '");
			sqlUpdate.append(newRecord.getEmail().replaceAll("'", "''"));
			sqlUpdate.append("' ");
		}

		// Flag and number fields are compared with !=, so any change in value is written.
		if (oldRecord.getDue_Expire() != newRecord.getDue_Expire()) {
			if (foundDiff == true) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append(" \"DUE_EXPIRE\" = '");
			sqlUpdate.append(newRecord.getDue_Expire());
			sqlUpdate.append("' ");
		}

		if (oldRecord.getONight_Grace() != newRecord.getONight_Grace()) {
			if (foundDiff == true) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			// ONIGHT_GRACE and SHELF_LEN are written unquoted as numbers, unlike the quoted flag
			// fields.
			sqlUpdate.append(" \"ONIGHT_GRACE\" = ");
			sqlUpdate.append(newRecord.getONight_Grace());
			sqlUpdate.append(" ");
		}

		if (oldRecord.getHoliday_Fine() != newRecord.getHoliday_Fine()) {
			if (foundDiff == true) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append(" \"HOLIDAY_FINE\" = '");
			sqlUpdate.append(newRecord.getHoliday_Fine());
			sqlUpdate.append("' ");
		}

		if (oldRecord.getHoliday_Due() != newRecord.getHoliday_Due()) {
			if (foundDiff == true) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append(" \"HOLIDAY_DUE\" = '");
			sqlUpdate.append(newRecord.getHoliday_Due());
			sqlUpdate.append("' ");
		}

		if (oldRecord.getHoliday_Pickup() != newRecord.getHoliday_Pickup()) {
			if (foundDiff == true) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append(" \"HOLIDAY_PICKUP\" = '");
			sqlUpdate.append(newRecord.getHoliday_Pickup());
			sqlUpdate.append("' ");
		}

		if (oldRecord.getShelf_Len() != newRecord.getShelf_Len()) {
			if (foundDiff == true) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append(" \"SHELF_LEN\" = ");
			sqlUpdate.append(newRecord.getShelf_Len());
			sqlUpdate.append(" ");
		}

		
		if (oldRecord.getMobile_chkout() != newRecord.getMobile_chkout()){
			if (foundDiff == true) {
				sqlUpdate.append(",");
			}else{
				foundDiff = true;
			}
			sqlUpdate.append(" \"MOBILE_CHKOUT\" = '");
			sqlUpdate.append(newRecord.getMobile_chkout());
			sqlUpdate.append("' ");
		}
		
		// Example: for branch kpn, if only the address changes to In Underground and ONIGHT_GRACE
		// changes from 0 to 20, the statement becomes UPDATE schema.BRANCH SET "ADDRESS" = 'In
		// Underground' , "ONIGHT_GRACE" = 20 WHERE "BRANCHID" = 'kpn'. With no differences the SET
		// list stays empty and nothing is sent.
		if (foundDiff == true) {
			sqlUpdate.append(" WHERE \"BRANCHID\" = '");
			sqlUpdate.append(oldRecord.getBranchId().replaceAll("'", "''"));
			sqlUpdate.append("'");

			// execute statement
			db.updateRecord(sqlUpdate.toString());
		}
	}// end updateRecord()

	/**
	 * Commits whatever the write methods have sent. db is used without a null check, so initial()
	 * or a write method must have run first.
	 */
	public static void commitOperation() throws SQLException {
		db.commit();
	}// end commitOperation()

	/**
	 * <li>This method used for find Description (Branch) for branch specify
	 * <li>return Branch Description if found according branchId pass in into
	 * this method. return blank String if not found any Branch according
	 * branchId.
	 * @param branchId
	 * @return String
	 */
	public static String getDescription(String branchId){
		// Looks the id up in the branch set from BranchAndLocation, not in the BRANCH table.
		BranchRow branch = BranchAndLocation.getBranchSet().getRow(branchId);
		
		if (branch != null){
			// Any language setting other than th, in any letter case, falls back to the English
			// name.
			if (Config.getLanguage().equalsIgnoreCase("th")){
				return branch.getTh_Name();
			}else{
				return branch.getEn_Name();
			}
		}//end if (branch != null)
		
		// An id with no row in the branch set yields an empty string.
		return "";
	}// end getDescription()
	
	
	// for TEST!!!!!
	public static void main(String[] args) {
		try {
			// Manual test run: a Config failure is only logged, so the run carries on and later
			// database calls may then fail.
			Config.initial('a');
		} catch (Exception e) {
			Logger.getLogger(BranchOperator.class).error("Error occurred.", e);
		}

		BranchOperator.initial();

		//insert---------------------------------------------------------------------------------
		BranchRecord branchRecord = new BranchRecord();
		branchRecord.setBranchId("kpn");
		// The quote in this name exercises the quote doubling in insertRecord.
		branchRecord.setEn_Name("test' kpn");
		branchRecord.setTh_Name("[kpn]Test Thainame");
		branchRecord.setAddress("On Earth");
		branchRecord.setEmail("xx@yy");
		branchRecord.setDue_Expire('y');
		branchRecord.setONight_Grace(0);
		branchRecord.setHoliday_Fine('y');
		branchRecord.setHoliday_Due('y');
		branchRecord.setHoliday_Pickup('y');
		branchRecord.setShelf_Len(0);
		
		BranchRecord newRecord = new BranchRecord();
		newRecord.setBranchId("kol");
		newRecord.setEn_Name("test kol");
		newRecord.setTh_Name("[kol]Test Thainame");
		newRecord.setAddress("On NaMeg");
		newRecord.setEmail("zz@aa");
		newRecord.setDue_Expire('n');
		newRecord.setONight_Grace(10);
		newRecord.setHoliday_Fine('n');
		newRecord.setHoliday_Due('n');
		newRecord.setHoliday_Pickup('n');
		newRecord.setShelf_Len(10);

		//set for update---------------------------------------------------------------------------------
		BranchRecord testRecord = branchRecord.clone();
		testRecord.setAddress("In Underground");
		testRecord.setONight_Grace(20);

		try {
			// Inserts and commits the kpn branch; a SQLException from either step is logged.
			insertRecord(branchRecord);
			commitOperation();
		} catch (SQLException e) {
			Logger.getLogger(BranchOperator.class).error("Error occurred.", e);
		}

	}// end main

}// end class BranchOperator
