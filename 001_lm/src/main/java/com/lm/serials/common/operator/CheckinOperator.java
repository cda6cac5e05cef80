/*
 * Writes one CHECKIN row by comparing a prior and a current CheckInRecord. A missing prior record
 * means insert, a missing current record means delete, and two unequal records mean an update
 * keyed by the prior record's CHKINID. Each statement is built as text: string columns are quoted
 * and escaped through sqlText, and numeric columns are appended as they are. save returns 1 on
 * success, 0 when there is nothing to write and -1 on failure, and releases any result set it
 * opened before returning.
 */
package com.lm.serials.common.operator;

import com.lm.common.config.Config;
import com.lm.common.db.DbParam;
import com.lm.serials.common.CheckInRecord;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class CheckinOperator {
	
	private DbParam db;
	
	public CheckinOperator(DbParam db) {
		super();
		this.db = db;
	}

	/**
	 * Doubles single quotes so a value can sit inside a quoted SQL literal, so O'Neil becomes
	 * O''Neil. A null value turns into the four-letter text null, which is then stored as a quoted
	 * string rather than as SQL NULL.
	 */
	private static String sqlText(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	public int save(CheckInRecord oldRecord, CheckInRecord newRecord) {

		String sql = "";
		ResultSet rs = null;
		try {
			if (oldRecord == null && newRecord != null) {
				// Insert
				sql = new StringBuilder("INSERT INTO ").append(Config.getSchema())
				.append(".CHECKIN(UNIT_TYPE,BIBID,HOLDID,BRANCHID,CLAIMRULEID,CREATED")
				.append(",STATUS,ISSUE_BIND,BIND_DELAY,MARC_85X,LINK_SF8,PERM_LINK_SF8")
				.append(",SHIFT_DAY,PUBLIC,UPDATE_HOLDINGS,PATTERN_VIEW)")
				.append(" VALUES('").append(sqlText(newRecord.getUnit_type()))
				.append("',").append(newRecord.getBibid()).append(",")
				.append(newRecord.getHoldid()).append(",'")
				.append(sqlText(newRecord.getBranchid())).append("',")
				.append(newRecord.getClaimruleid()).append(",CURRENT_TIMESTAMP")
				.append(",'").append(sqlText(newRecord.getStatus())).append("',")
				.append(newRecord.getIssue_bind()).append(",")
				.append(newRecord.getBind_delay()).append(",'")
				.append(sqlText(newRecord.getMarc_85x())).append("',")
				.append(newRecord.getLink_sf8()).append(",")
				.append(newRecord.getPerm_link_sf8()).append(",")
				.append(newRecord.getShiftday()).append(",'")
				.append(sqlText(newRecord.getPublic())).append("','")
				.append(sqlText(newRecord.getUpdate_holdings())).append("','")
				.append(sqlText(newRecord.getPattern_view())).append("')")
				.toString();
				// Wrapping the INSERT in SELECT ... FROM NEW TABLE returns the generated CHKINID
				// in the same round trip. Here the key is used only to judge success and is not
				// written back to newRecord.
				rs = db.retrieveResultSet(new StringBuilder("SELECT CHKINID FROM NEW TABLE (").append(sql).append(")").toString());
				int chkinid = -1;
				if (rs.next()) {
					chkinid = rs.getInt(1);
				}
				db.releaseStatement(rs);
				if (chkinid>0) {
					return 1;
				}
				return -1;
			}
			if (oldRecord != null && newRecord != null &&
					!oldRecord.equals(newRecord)) {
				// Update
				sql = new StringBuilder("UPDATE ").append(Config.getSchema()).append(".CHECKIN SET ")
				.append("UNIT_TYPE = '").append(sqlText(newRecord.getUnit_type()))
				.append("', BIBID = ").append(newRecord.getBibid())
				.append(", HOLDID = ").append(newRecord.getHoldid())
				.append(", BRANCHID = '").append(sqlText(newRecord.getBranchid()))
				.append("', CLAIMRULEID = ").append(newRecord.getClaimruleid())
				.append(", STATUS = '").append(sqlText(newRecord.getStatus()))
				.append("', ISSUE_BIND = ").append(newRecord.getIssue_bind())
				.append(", BIND_DELAY = ").append(newRecord.getBind_delay())
				.append(", MARC_85X = '").append(sqlText(newRecord.getMarc_85x()))
				.append("', LINK_SF8 = ").append(newRecord.getLink_sf8())
				.append(", PERM_LINK_SF8 = ").append(newRecord.getPerm_link_sf8())
				.append(", SHIFT_DAY = ").append(newRecord.getShiftday())
				.append(", PUBLIC = '").append(sqlText(newRecord.getPublic()))
				.append("', UPDATE_HOLDINGS = '").append(sqlText(newRecord.getUpdate_holdings()))
				.append("', PATTERN_VIEW = '").append(sqlText(newRecord.getPattern_view())).append("'")
				.append(" WHERE CHKINID = ").append(oldRecord.getChkinid())
				.toString();
				int chkinid = db.updateRecord(sql);
				if (chkinid >0) {
					return 1;
				}
				return -1;
			}
			// Reached when both records are null, or when both are present and equal; in either
			// case no statement runs.
			if (oldRecord == null || newRecord != null) {
				// Nothing to do
				return 0;
			}
			// Delete
			sql = new StringBuilder("DELETE FROM ")
			.append(Config.getSchema())
			.append(".CHECKIN WHERE CHKINID = ")
			.append(oldRecord.getChkinid()).toString();
			// The delete's row count is not checked, so deleting an id that matches no row still
			// returns 1.
			db.updateRecord(sql);
		} catch(SQLException e) {
			Logger.getLogger(getClass()).error(
					new StringBuilder("Cannot save CHECKIN with sql '").append(sql)
					.append("'").toString());
			return -1;
		} finally {
			db.releaseStatement(rs);
		}
		return 1;
	}
}
