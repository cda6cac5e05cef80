/*
 * Writes changed patron class settings to the PATRONCLASS table, emitting only the columns whose
 * values differ between the old and new record. The DbParam comes from initial() or from the first
 * updateRecord call. Updates are not committed until commitOperation runs.
 */
package com.lm.common.dboperator;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.PatronClassRecord;

import java.sql.SQLException;

public class PatronClassOperator {
	private static DbParam db;
	
	public static void initial() {
		db = DbConfig.getInstance();
	}
	
	public static void updateRecord(PatronClassRecord oldRecord, PatronClassRecord newRecord) throws SQLException {
		if(db == null) {
			db = DbConfig.getInstance();
		}
		// foundDiff records whether a SET clause was already written, so each later clause is
		// preceded by a comma and no statement is sent when nothing changed.
		boolean foundDiff = false;
		
		StringBuffer sqlUpdate = new StringBuffer(new StringBuilder("UPDATE ").append(Config.getSchema()).append(".PATRONCLASS SET ").toString());
		
		if(oldRecord.getPtnClassId() != newRecord.getPtnClassId()) {
			sqlUpdate.append(new StringBuilder(" \"PTNCLASSID\" = ").append(newRecord.getPtnClassId()).toString());
			foundDiff = true;
		}
		// Names are compared after trimming but written untrimmed, with single quotes doubled; a
		// null name on either record throws NullPointerException.
		if(oldRecord.getName().trim().equals(newRecord.getName().trim()) == false) {
			if(foundDiff) {
				sqlUpdate.append(",");
			}
			else {
				foundDiff = true;
			}
			
			sqlUpdate.append(new StringBuilder(" \"NAME\" = '").append(newRecord.getName().replaceAll("'", "''")).append("' ").toString());
		}
		if(oldRecord.getBlock_Length() != newRecord.getBlock_Length()) {
			if(foundDiff) {
				sqlUpdate.append(",");
			}
			else {
				foundDiff = true;
			}
			
			sqlUpdate.append(new StringBuilder(" \"BLOCK_LENGTH\" = ").append(newRecord.getBlock_Length()).toString());
		}
		if(oldRecord.getMax_All_Loan() != newRecord.getMax_All_Loan()) {
			if(foundDiff) {
				sqlUpdate.append(",");
			}
			else {
				foundDiff = true;
			}
			
			sqlUpdate.append(new StringBuilder(" \"MAX_ALL_LOAN\" = ").append(newRecord.getMax_All_Loan()).toString());
		}
		if(oldRecord.getMax_Reserve() != newRecord.getMax_Reserve()) {
			if(foundDiff) {
				sqlUpdate.append(",");
			}
			else {
				foundDiff = true;
			}
			
			sqlUpdate.append(new StringBuilder(" \"MAX_RESERVE\" = ").append(newRecord.getMax_Reserve()).toString());
		}
		if(oldRecord.getMax_Fine_Block() != newRecord.getMax_Fine_Block()) {
			if(foundDiff) {
				sqlUpdate.append(",");
			}
			else {
				foundDiff = true;
			}
			
			sqlUpdate.append(new StringBuilder(" \"MAX_FINE_BLOCK\" = ").append(newRecord.getMax_Fine_Block()).toString());
		}
		if(oldRecord.getMax_Odue_Block() != newRecord.getMax_Odue_Block()) {
			if(foundDiff) {
				sqlUpdate.append(",");
			}
			else {
				foundDiff = true;
			}
			
			sqlUpdate.append(new StringBuilder(" \"MAX_ODUE_BLOCK\" = ").append(newRecord.getMax_Odue_Block()).toString());
		}
		if(oldRecord.getAcqscore() != newRecord.getAcqscore()) {
			if(foundDiff) {
				sqlUpdate.append(",");
			}
			else {
				foundDiff = true;
			}
			
			sqlUpdate.append(new StringBuilder(" \"ACQSCORE\" = ").append(newRecord.getAcqscore()).toString());
		}
		
		if(foundDiff) {
			// The WHERE uses the old id, so a changed PTNCLASSID can be applied. For example, name
			// A to B and MAX_RESERVE 2 to 3 gives SET "NAME" = 'B' , "MAX_RESERVE" = 3 WHERE
			// "PTNCLASSID" = the old id.
			sqlUpdate.append(new StringBuilder(" WHERE \"PTNCLASSID\" = ").append(oldRecord.getPtnClassId()).toString());
			db.updateRecord(sqlUpdate.toString());	// 1 : updated
			// commit operation is done in manually manner 
		}
	}
	
	public static void commitOperation() throws SQLException {
		// db is null until initial() or updateRecord has run; before that, this throws
		// NullPointerException.
		db.commit();
	}
}
