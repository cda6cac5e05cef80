/*
 * Writes CIRCNOTICE rows as plain SQL text through a shared DbParam handle that each write method
 * fetches on first use, doubling single quotes in the text fields. Updates send only the columns
 * that differ between an old and a new record and match the row by the old message code. No method
 * commits except commitOperation, which the caller invokes after its writes.
 */
package com.lm.common.dboperator;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.CircNoticeRecord;

import java.sql.SQLException;

public class CircNoticeOperator {

	private static DbParam db;

	public static void initial() {
		db = DbConfig.getInstance();
	}

	public static void insertRecord(CircNoticeRecord record) throws SQLException {
		// prepare database connection
		if (db == null) {
			db = DbConfig.getInstance();
		}

		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("INSERT INTO ");
		sqlBuffer.append(Config.getSchema());
		// No column list is given, so the four values are matched to the table's columns by
		// position.
		sqlBuffer.append(".CIRCNOTICE VALUES(");
		sqlBuffer.append(record.getMsgCode());
		sqlBuffer.append(",'");
		sqlBuffer.append(record.getDescription().replaceAll("'", "''"));
		sqlBuffer.append("','");
		sqlBuffer.append(record.getEn_Msg().replaceAll("'", "''"));
		sqlBuffer.append("','");
		sqlBuffer.append(record.getTh_Msg().replaceAll("'", "''"));
		sqlBuffer.append("')");
		db.updateRecord(sqlBuffer.toString());
	}//end insertRecord()

	public static void deleteRecord(int msgCode) throws SQLException {
		// prepare database connection
		if (db == null) {
			db = DbConfig.getInstance();
		}

		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("DELETE FROM ");
		sqlBuffer.append(Config.getSchema());
		// The message code is numeric and appended unquoted.
		sqlBuffer.append(".CIRCNOTICE WHERE \"MSGCODE\"=");
		sqlBuffer.append(msgCode);
		db.updateRecord(sqlBuffer.toString());
	}// end deleteRecord()

	public static void updateRecord(CircNoticeRecord oldRecord, CircNoticeRecord newRecord) throws SQLException {
		// prepare database connection
		if (db == null) {
			db = DbConfig.getInstance();
		}

		boolean foundDiff = false;
		// prepare SQL query statement
		StringBuffer sqlUpdate = new StringBuffer();
		sqlUpdate.append("UPDATE ");
		sqlUpdate.append(Config.getSchema());
		sqlUpdate.append(".CIRCNOTICE SET ");

		// foundDiff tells each later check whether a comma must go before its SET clause.
		if (oldRecord.getMsgCode() != newRecord.getMsgCode()) {
			sqlUpdate.append(" \"MSGCODE\" = ");
			sqlUpdate.append(newRecord.getMsgCode());
			sqlUpdate.append(" ");
			foundDiff = true;
		}

		// Text is compared after trim(), so a change only in leading or trailing spaces is not
		// written.
		if (!oldRecord.getDescription().trim().equals(newRecord.getDescription().trim())) {
			if (foundDiff == true) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append(" \"DESCRIPTION\" = '");
			sqlUpdate.append(newRecord.getDescription().replaceAll("'", "''"));
			sqlUpdate.append("' ");
		}//end if

		if (!oldRecord.getEn_Msg().trim().equals(newRecord.getEn_Msg().trim())) {
			if (foundDiff == true) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append(" \"EN_MSG\" = '");
			sqlUpdate.append(newRecord.getEn_Msg().replaceAll("'", "''"));
			sqlUpdate.append("' ");
		}//end if

		if (!oldRecord.getTh_Msg().trim().equals(newRecord.getTh_Msg().trim())) {
			if (foundDiff == true) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append(" \"TH_MSG\" = '");
			sqlUpdate.append(newRecord.getTh_Msg().replaceAll("'", "''"));
			sqlUpdate.append("' ");
		}//end if
	
		// The WHERE uses the old code, so a changed MSGCODE renumbers the existing row. With no
		// differences nothing is executed.
		if (foundDiff == true) {
			sqlUpdate.append(" WHERE \"MSGCODE\" = ");
			sqlUpdate.append(oldRecord.getMsgCode());

			// execute statement
			db.updateRecord(sqlUpdate.toString());
		}
	}//end updateRecord()

	/**
	 * db is not null-checked here, so initial() or a write method must run first.
	 */
	public static void commitOperation() throws SQLException {
		db.commit();
	}
}//end class
