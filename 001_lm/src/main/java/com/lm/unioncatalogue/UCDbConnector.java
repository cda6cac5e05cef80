package com.lm.unioncatalogue;

import com.lm.common.config.Config;
import com.lm.common.config.LmConfig;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Static SQL helpers for the union-catalogue tables, all under the schema from Config.getSchema().
 * Values are concatenated into the SQL text; only strings passed through escapeQuotes have their
 * quotes doubled. Every update, insert or delete returns -1 both on an SQLException and when no
 * row is affected.
 */
public class UCDbConnector {
	/**
	 * Reassigned by each call. Methods that declare a local sql or db shadow these fields.
	 */
	private static DbParam db;
	private static String sql;

	/*
	 * *********************************************************************
	 * UCRULE Handling
	 * *********************************************************************
	 */

	/**
	 * Retrieves UCRule records from UCRULE table.
	 *
	 * @return ArrayList<UCRuleRecord> of UCRULE records, empty or partial on error.
	 */
	public static ArrayList<UCRuleRecord> getUCRuleRecordListFromDB() {
		db = DbConfig.getInstance();
		sql = (new StringBuilder()).append("SELECT UCRULEID, UCRULE_TYPE, RULENAME, NOTIFY, EMAIL, STATUS")
			.append(" FROM ").append(Config.getSchema()).append(".UCRULE")
			.toString();

		ArrayList<UCRuleRecord> ucRuleRecordList = new ArrayList<UCRuleRecord>();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				UCRuleRecord ucRuleRecord = new UCRuleRecord();
				ucRuleRecord.setUCRuleRecord(rs);
				ucRuleRecordList.add(ucRuleRecord);
			}

		} catch (SQLException e1) {
			Logger.getLogger(UCDbConnector.class).error("Error while execute sql : '" + sql + "'", e1);
		} finally {
			// Releases the statement even when reading fails. The rows read before the error are
			// still returned.
			db.releaseStatement(rs);
		}
		return ucRuleRecordList;
	}

	/**
	 * Retrieves avariable UCRule records from UCRULE table. Avariable is record that's RULENAME != 'NULL'.
	 *
	 * @return ArrayList<UCRuleRecord> list of UCRule records that has RULENAME != 'NULL'
	 */
	public static ArrayList<UCRuleRecord> getAvariableUCRuleRecordListFromDB() {
		db = DbConfig.getInstance();
		sql = (new StringBuilder()).append("SELECT UCRULEID, UCRULE_TYPE, RULENAME, NOTIFY, EMAIL, STATUS")
			.append(" FROM ").append(Config.getSchema()).append(".UCRULE")
			.append(" WHERE RULENAME != 'NULL'")
			.append(" ORDER BY UCRULEID")
			.toString();

		ArrayList<UCRuleRecord> ucRuleRecordList = new ArrayList<UCRuleRecord>();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				UCRuleRecord ucRuleRecord = new UCRuleRecord();
				ucRuleRecord.setUCRuleRecord(rs);
				ucRuleRecordList.add(ucRuleRecord);
			}

		} catch (SQLException e1) {
			Logger.getLogger(UCDbConnector.class).error("Error while execute sql : '" + sql + "'", e1);
		} finally {
			db.releaseStatement(rs);
		}
		return ucRuleRecordList;
	}

	/*
	 * *********************************************************************
	 * UCRULEASSIGN Handling
	 * *********************************************************************
	 */

	/**
	 * Retrieves UCRule assign records from UCRULEASSIGN table.
	 *
	 * @param ucRuleRecordId is id of UCRulerecord in UCRULE table.
	 * @return ArrayList<UCRuleAssignRecord> list of assigned conditions of UCRule
	 */
	public static ArrayList<UCRuleAssignRecord> getUCRuleAssignRecordListFromDB(int ucRuleRecordId) {
		db = DbConfig.getInstance();
		sql = (new StringBuilder()).append("SELECT UCRULEID, CONDORDER, FIELDID, CODE")
			.append(" FROM ").append(Config.getSchema()).append(".UCRULEASSIGN")
			.append(" WHERE UCRULEID = ").append(ucRuleRecordId)
			.append(" ORDER BY CONDORDER")
			.toString();

		ArrayList<UCRuleAssignRecord> ucRuleAssignRecordList = new ArrayList<UCRuleAssignRecord>();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				UCRuleAssignRecord ucRuleAssignRecord = new UCRuleAssignRecord(ucRuleRecordId);
				ucRuleAssignRecord.setUCRuleAssignRecord(rs);
				ucRuleAssignRecordList.add(ucRuleAssignRecord);
			}

		} catch (SQLException e1) {
			Logger.getLogger(UCDbConnector.class).error("Error while execute sql : '" + sql + "'", e1);
		} finally {
			db.releaseStatement(rs);
		}
		return ucRuleAssignRecordList;
	}

	/**
	 * Updates UCRule record to UCRULE table.
	 *
	 * @param ucRuleRecord is UCRule record need to update.
	 * @return 1 if succeed, otherwise -1.
	 */
	public static int updateUCRuleRecord(UCRuleRecord ucRuleRecord) {
		db = DbConfig.getInstance();
		String ucRuleName = null;
		if(ucRuleRecord.getUCRuleName() != null)
			ucRuleName = (new StringBuilder()).append("'").append(escapeQuotes(ucRuleRecord.getUCRuleName())).append("'").toString();
		String sql = (new StringBuilder()).append("UPDATE ").append(Config.getSchema()).append(".UCRULE")
			.append(" SET UCRULE_TYPE='").append(ucRuleRecord.getUcRuleType())
			.append("', RULENAME=").append(ucRuleName)
			.append(", STATUS='").append(ucRuleRecord.getStatus())
			.append("' WHERE UCRULEID=").append(ucRuleRecord.getUcRuleId())
			.toString();
		
		try {
			DbParam db = DbConfig.getInstance();
			// Zero affected rows, such as for an unknown UCRULEID, is reported as -1, the same as
			// an SQL error.
			if (db.updateRecord(sql) <= 0)
				return -1;

		} catch (SQLException e1) {
			Logger.getLogger(UCDbConnector.class).error("Error while execute sql : '" + sql + "'", e1);
			return -1;
		}
		return 1;
	}

	/**
	 * Updates UCRule assign condition records ordering from UCRULEASSIGN table.
	 *
	 * @param ucRuleAssignRecord is UCRule assign record need to update.
	 * @return 1 if succeed, otherwise -1.
	 */
	public static int updateUCRuleAssignCondOrder(UCRuleAssignRecord ucRuleAssignRecord) {
		db = DbConfig.getInstance();
		// Rows are matched by rule id, field id and code, and every matching row gets the new
		// order.
		String sql = (new StringBuilder()).append("UPDATE ").append(Config.getSchema()).append(".UCRULEASSIGN")
			.append(" SET CONDORDER=").append(ucRuleAssignRecord.getCondOrder())
			.append(" WHERE UCRULEID=").append(ucRuleAssignRecord.getUcRuleId())
			.append(" AND FIELDID=").append(ucRuleAssignRecord.getFieldId())
			.append(" AND CODE='").append(escapeQuotes(ucRuleAssignRecord.getCode())).append("'")
			.toString();
		try {
			DbParam db = DbConfig.getInstance();
			if (db.updateRecord(sql) <= 0)
				return -1;

		} catch (SQLException e1) {
			Logger.getLogger(UCDbConnector.class).error("Error while execute sql : '" + sql + "'", e1);
			return -1;
		}
		return 1;
	}

	/**
	 * Deletes UCRule assign conditions record from UCRULEASSIGN table.
	 *
	 * @param ucRuleAssignRecord is UCRule assign record need to delete.
	 * @return 1 if succeed, otherwise -1.
	 */
	public static int deleteUCRuleAssignRecord(UCRuleAssignRecord ucRuleAssignRecord) {
		db = DbConfig.getInstance();
		try {
			DbParam db = DbConfig.getInstance();
			sql = (new StringBuilder()).append("DELETE")
				.append(" FROM ").append(Config.getSchema()).append(".UCRULEASSIGN")
				.append(" WHERE UCRULEID=").append(ucRuleAssignRecord.getUcRuleId())
				.append(" AND FIELDID=").append(ucRuleAssignRecord.getFieldId())
				.append(" AND CODE='").append(escapeQuotes(ucRuleAssignRecord.getCode())).append("'")
				.toString();
			if(db.updateRecord(sql) <= 0)
				return -1;
			
		} catch (SQLException e1) {
			Logger.getLogger(UCDbConnector.class).error("Error while execute sql : '" + sql + "'", e1);
			return -1;
		}
		return 1;
	}


	/**
	 * Deletes UCRule assign conditions record by UCRule id from UCRULEASSIGN table.
	 *
	 * @param ucRuleRecordId is id of UCRule record in UCRULEASSIGN table.
	 * @return 1 if succeed, otherwise -1.
	 */
	public static int deleteUCRuleAssignByUCRuleId(int ucRuleRecordId) {
		db = DbConfig.getInstance();
		try {
			DbParam db = DbConfig.getInstance();
			sql = (new StringBuilder()).append("DELETE")
				.append(" FROM ").append(Config.getSchema()).append(".UCRULEASSIGN")
				.append(" WHERE UCRULEID=").append(ucRuleRecordId)
				.toString();
			// A rule with no assigned conditions deletes nothing and so returns -1.
			if(db.updateRecord(sql) <= 0)
				return -1;
			
		} catch (SQLException e1) {
			Logger.getLogger(UCDbConnector.class).error("Error while execute sql : '" + sql + "'", e1);
			return -1;
		}
		return 1;
	}

	/**
	 * Inserts UCRule assign record to UCRULEASSIGN table.
	 *
	 * @param ucRuleAssignRecord is UCRule assign condition record need to insert.
	 * @return 1 if succeed, otherwise -1.
	 */
	public static int insertUCRuleAssignRecord(UCRuleAssignRecord ucRuleAssignRecord) {
		db = DbConfig.getInstance();
		String sql = (new StringBuilder()).append("INSERT INTO ").append(Config.getSchema()).append(".UCRULEASSIGN ")
			.append("( UCRULEID, CONDORDER, FIELDID, CODE )")
			.append("VALUES ( ")
			.append(ucRuleAssignRecord.getUcRuleId()).append(", ")
			.append(ucRuleAssignRecord.getCondOrder()).append(", ")
			.append(ucRuleAssignRecord.getFieldId()).append(", ")
			.append("'").append(escapeQuotes(ucRuleAssignRecord.getCode())).append("'")
			.append(")")
			.toString();
		try {
			DbParam db = DbConfig.getInstance();
			if(db.updateRecord(sql) <= 0)
				return -1;

		} catch (SQLException e1) {
			Logger.getLogger(UCDbConnector.class).error("Error while execute sql : '" + sql + "'", e1);
			return -1;
		}
		return 1;
	}

	/*
	 * *********************************************************************
	 * UCUPDATEHIST Handling
	 * *********************************************************************
	 */

	/**
	 * Sets status 'i' on older revisions of the record that are still waiting, abandoned or in error.
	 *
	 * @return 1 if succeed, otherwise -1.
	 */
	public static int updateOldUCUpdateHistRecord(UCUpdateHistRecord ucUpdateHistRecord) {
		db = DbConfig.getInstance();
		// Only revisions lower than this record's, and only those in status w, a or e, are
		// changed.
		String sql = (new StringBuilder()).append("UPDATE ").append(Config.getSchema()).append(".UCUPDATEHIST")
			.append(" SET STATUS='").append('i').append("', DATE = CURRENT_TIMESTAMP ")
			.append(" WHERE BIBID=").append(ucUpdateHistRecord.getBibId())
			.append(" AND REVISION<").append(ucUpdateHistRecord.getRevision())
			.append(" AND STATUS in ( ")
			.append("'").append('w').append("', ")
			.append("'").append('a').append("', ")
			.append("'").append('e').append("'")
			.append(" )")
			.toString();
		try {
			DbParam db = DbConfig.getInstance();
			// Returns -1 when no older pending revision exists, not only on an SQL error.
			if (db.updateRecord(sql) <= 0) 
				return -1;

		} catch (SQLException e1) {
			Logger.getLogger(UCDbConnector.class).error("Error while execute sql : '" + sql + "'", e1);
			return -1;
		}
		return 1;
	}

	/**
	 * Inserts UCUpdateHist record to UCUPDATEHIST table.
	 *
	 * @param ucUpdateHistRecord is UCUpdateHist record need to insert.
	 * @return If success 1, otherwise -1.
	 */
	public static int insertUCUpdateHistRecord(UCUpdateHistRecord ucUpdateHistRecord) {
		// Changes the caller's record. A null note would otherwise be written as the text null
		// inside the quotes, since escapeQuotes passes null through.
		if(ucUpdateHistRecord.getNote() == null)
			ucUpdateHistRecord.setNote("");
		db = DbConfig.getInstance();
		String sql = (new StringBuilder()).append("INSERT INTO ").append(Config.getSchema()).append(".UCUPDATEHIST ")
			.append("( BIBID, REVISION, UCTYPE, DATE, UCRULEID, STAFFID, STATUS, NUMRETRY, NOTE )")
			.append("VALUES ( ")
			.append(ucUpdateHistRecord.getBibId()).append(", ")
			.append(ucUpdateHistRecord.getRevision()).append(", ")
			.append("'").append(ucUpdateHistRecord.getUcUpdateHistType())
			.append("', CURRENT_TIMESTAMP ")
			.append(", ").append(ucUpdateHistRecord.getUcRuleId())
			.append(", ").append(ucUpdateHistRecord.getStaffId())
			.append(", '").append(ucUpdateHistRecord.getStatus()).append("', ")
			.append(ucUpdateHistRecord.getNumRetry()).append(", ")
			.append("'").append(escapeQuotes(ucUpdateHistRecord.getNote())).append("'")
			.append(" )")
			.toString();
		try {
			DbParam db = DbConfig.getInstance();
			if(db.updateRecord(sql) <= 0)
				return -1;

		} catch (SQLException e1) {
			Logger.getLogger(UCDbConnector.class).error("Error while execute sql : '" + sql + "'", e1);
			return -1;
		}
		return 1;
	}

	/**
	 * Retrieves records from UCUPDATEHIST table by status.
	 * Limit records to 25 per page unless page is -1.
	 * Order by date recent to old.
	 *
	 * @param ucUpdateHistStatus is status of UCUpdateHistRecord to get.
	 * @return ArrayList<UCUpdateHistRecord> list of UCUpdateHistRecord.
	 */
	public static ArrayList<UCUpdateHistRecord> getUcUpdateHistFromDB(char ucUpdateHistStatus, int page) {
		// Pages start at 1: page 3 gives offset 50 and "LIMIT 50, 25", which is rows 51 to 75.
		// Page -1 skips the LIMIT and returns every matching row.
		int limit = 25;
		int offset = (page - 1) * limit;
		
		db = DbConfig.getInstance();
		sql = (new StringBuilder()).append("SELECT BIBID, REVISION, UCTYPE, DATE, UCRULEID, STAFFID, STATUS, NUMRETRY, NOTE")
			.append(" FROM ").append(Config.getSchema()).append(".UCUPDATEHIST")
			.append(" WHERE STATUS ='").append(ucUpdateHistStatus).append("'")
			.toString();
		// For 'a', rows whose NUMRETRY exceeds LmConfig value 31 are left out.
		if(ucUpdateHistStatus == 'a')
			sql = (new StringBuilder()).append(sql).append(" AND NUMRETRY <= ").append(LmConfig.getValue(31)).toString();
		if(ucUpdateHistStatus == 'e')
			sql = (new StringBuilder()).append(sql).append(" OR NUMRETRY > ").append(LmConfig.getValue(31)).toString();
		// Newest first. The ordering is appended before LIMIT, as SQL requires.
		sql = (new StringBuilder()).append(sql).append(" ORDER BY DATE DESC").toString();
		// IF NOT EQUALS -1 THEN PAGINATION IS OPEN
		if(page != -1)
			sql = (new StringBuilder()).append(sql).append(" LIMIT ").append(offset).append(", ").append(limit).toString();

		ArrayList<UCUpdateHistRecord> ucUpdateHistRecordList = null;
		ResultSet rs = null;
		try {
			// The list is created before the query runs, so the result is never null. On an error
			// it holds the rows read so far.
			ucUpdateHistRecordList = new ArrayList<UCUpdateHistRecord>();
			rs = db.retrieveResultSet(sql);

			while (rs.next()) {
				UCUpdateHistRecord ucUpdateHistRecord = new UCUpdateHistRecord();
				ucUpdateHistRecord.setUCUpdateHistRecord(rs);
				ucUpdateHistRecordList.add(ucUpdateHistRecord);
			}

		} catch (SQLException e1) {
			Logger.getLogger(UCDbConnector.class).error("Error while execute sql : '" + sql + "'", e1);
		} finally {
			db.releaseStatement(rs);
		}

		return ucUpdateHistRecordList;
	}

	/**
	 * Updates status, retry count and note of a record in UCUPDATEHIST table.
	 *
	 * @param ucUpdateHistRecord is UCUpdateHist record need to update.
	 * @return If success 1, otherwise -1.
	 */
	public static int updateUCUpdateHistStatus(UCUpdateHistRecord ucUpdateHistRecord) {
		db = DbConfig.getInstance();
		// Same null-note default as the insert; it also changes the caller's record.
		if(ucUpdateHistRecord.getNote() == null)
			ucUpdateHistRecord.setNote("");
		String sql = (new StringBuilder()).append("UPDATE ").append(Config.getSchema()).append(".UCUPDATEHIST")
			.append(" SET STATUS='").append(ucUpdateHistRecord.getStatus())
			.append("', NUMRETRY= ").append(ucUpdateHistRecord.getNumRetry())
			.append(", NOTE = '").append(escapeQuotes(ucUpdateHistRecord.getNote()))
			.append("', DATE = CURRENT_TIMESTAMP ")
			.append(" WHERE BIBID = ").append(ucUpdateHistRecord.getBibId())
			.append(" AND REVISION = ").append(ucUpdateHistRecord.getRevision())
			.toString();
		try {
			DbParam db = DbConfig.getInstance();
			if (db.updateRecord(sql) <= 0)
				return -1;
		} catch (SQLException e1) {
			Logger.getLogger(UCDbConnector.class).error("Error while execute sql : '" + sql + "'", e1);
			return -1;
		}
		return 1;
	}

	/*
	 * *********************************************************************
	 * Other Handling
	 * *********************************************************************
	 */

	/**
	 * Gets rows count of UCRule records in UCRULEASSIGN table.
	 *
	 * @param ucRuleRecordId is id of UCRule record in UCRULEASSIGN table.
	 * @return int of number UCRuleId in UCRULEASSIGN table
	 */
	public static int getUCRuleAssignRecordCount(int ucRuleRecordId) {
		db = DbConfig.getInstance();
		sql = (new StringBuilder()).append("SELECT COUNT( UCRULEID ) AS COUNDCOUNT")
			.append(" FROM ").append(Config.getSchema()).append(".UCRULEASSIGN")
			.append(" WHERE UCRULEID = ").append(ucRuleRecordId)
			.toString();

		int coundCount = 0;
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			// COUNT yields a single row. The method returns 0 if the query fails.
			while (rs.next()) {
				coundCount = rs.getInt("COUNDCOUNT");
			}

		} catch (SQLException e1) {
			Logger.getLogger(UCDbConnector.class).error("Error while execute sql : '" + sql + "'", e1);
		} finally {
			db.releaseStatement(rs);
		}

		return coundCount;
	}
	/**
	 * Stores a new text value for one LMCONFIG entry. Returns -1 when configId matches no row or
	 * on an SQL error.
	 */
	public static int updateLMConfig(int configId, String configValue) {
		db = DbConfig.getInstance();
		String sql = (new StringBuilder()).append("UPDATE ").append(Config.getSchema()).append(".LMCONFIG")
			.append(" SET VALUE='").append(escapeQuotes(configValue)).append("'")
			.append(" WHERE CONFIGID = ").append(configId)
			.toString();
		try{
			DbParam db = DbConfig.getInstance();
			if(db.updateRecord(sql) <= 0)
				return -1;
		} catch (SQLException e1) {
			Logger.getLogger(UCDbConnector.class).error("Error while execute sql : '" + sql + "'", e1);
			return -1;
		}
		return 1;
	}

	/** Doubles single quotes so the value can be placed inside an SQL string literal. */
	private static String escapeQuotes(String value) {
		// Null stays null. Inside quotes it would be written as the text null, which is why notes
		// are defaulted to empty first.
		if (value == null)
			return null;
		return value.replace("'", "''");
	}
	
	/**
	 * Only static methods; the class is never instantiated.
	 */
	private UCDbConnector(){}
}
