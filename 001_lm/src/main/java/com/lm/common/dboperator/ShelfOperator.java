/*
 * Inserts, updates, deletes and reads rows of the SHELF table in the configured schema, keyed by
 * shelf id and holding a location id and two names. One DbParam handle is fetched when the class
 * loads and shared by every method, and commitOperation commits through it. The write methods
 * return the count from updateRecord, or 0 when their input checks fail, and pass SQLException to
 * the caller. The read methods catch it and report failure through their return value instead.
 */
package com.lm.common.dboperator;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.ShelfRecord;
import com.lm.common.lmoperator.ITableFiller;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * The Class ShelfOperator.
 */
public class ShelfOperator {

	/**
	 * Fetched once when the class is initialized and never replaced, unlike the lazily set handles
	 * of the other operators.
	 */
	private final static DbParam db = DbConfig.getInstance();

	/**
	 * Insert record.
	 * 
	 * @param record
	 *            the ShelfRecord
	 * @throws SQLException
	 *             the SQLException
	 */
	public static int insertRecord(ShelfRecord record) throws SQLException {

		int idx = 0;
		// A null record or a shelf id of 0 or below is skipped and reported as 0 rows inserted.
		if(record!= null && record.getShelfid() > 0){
			// Text columns are quoted with single quotes doubled; the shelf id is written as a
			// bare number.
			String sql = new StringBuilder("INSERT INTO ").append(Config.getSchema()).append(".SHELF")
			.append(" (SHELFID")
			.append(", LOCID")
			.append(", EN_NAME")
			.append(", TH_NAME")
			.append(")").append(" VALUES(")
			.append(record.getShelfid())
			.append(", '").append(String.valueOf(record.getLocid()).replace("'", "''"))
			.append("', '").append(String.valueOf(record.getEn_name()).replace("'", "''"))
			.append("', '").append(String.valueOf(record.getTh_name()).replace("'", "''"))
			.append("')").toString();
			idx = db.updateRecord(sql);
			
		}
		return idx;
	}

	/**
	 * Update record.
	 * 
	 * @param oldRecord
	 *            the ShelfRecord
	 * @param newRecord
	 *            the ShelfRecord
	 * @throws SQLException
	 *             the SQLException
	 */
	public static int updateRecord(ShelfRecord oldRecord,
			ShelfRecord newRecord) throws SQLException {
		int idx = 0;
		// Records that are equal under ShelfRecord.equals are skipped and give 0; otherwise every
		// column is rewritten, not only the changed ones.
		if (oldRecord != null && newRecord != null && ! oldRecord.equals(newRecord)) {

			// The row is found by the old shelf id, so this update can also change the shelf id
			// itself.
			String sql = new StringBuilder("UPDATE ")
			.append(Config.getSchema()).append(".SHELF SET")
			.append(" SHELFID")
			.append(" = ").append(newRecord.getShelfid())
			.append(", LOCID")
			.append(" = '").append(String.valueOf(newRecord.getLocid()).replace("'", "''"))
			.append("', EN_NAME")
			.append(" = '").append(String.valueOf(newRecord.getEn_name()).replace("'", "''"))
			.append("'").append(", TH_NAME")
			.append(" = '").append(String.valueOf(newRecord.getTh_name()).replace("'", "''"))
			.append("'").append(" WHERE ")
			.append(" SHELFID")
			.append(" = ").append(oldRecord.getShelfid())
			.toString();
			idx = db.updateRecord(sql);
		}
		return idx;
	}

	/**
	 * Delete record.
	 * 
	 * @param record
	 *            the ShelfRecord
	 * @throws SQLException
	 *             the SQLException
	 */
	public static int deleteRecord(ShelfRecord record) throws SQLException {
		int idx = 0;
		// Only the shelf id picks the row; the other fields of the record are ignored.
		if (record != null) {
			String sql = new StringBuilder("DELETE FROM ")
			.append(Config.getSchema()).append(".SHELF")
			.append(" WHERE ").append(" SHELFID")
			.append(" = ").append(record.getShelfid()).toString();
			idx = db.updateRecord(sql);
		}
		return idx;
	}

	/**
	 * Load shelf record by its shelf id.
	 * 
	 * @param record
	 *            The shelf record
	 * @return false if a database error occurs, otherwise true
	 */
	public static boolean loadRecord(ShelfRecord record) {

		// The record is both input and output: its shelf id selects the row and the setters fill
		// it in place, so record must not be null.
		String sql = new StringBuilder("SELECT ")
		.append("SHELFID, ")
		.append("LOCID, ")
		.append("EN_NAME, ")
		.append("TH_NAME FROM ")
		.append(Config.getSchema()).append(".SHELF")
		.append(" WHERE SHELFID = ")
		.append(record.getShelfid()).append(" ORDER BY ")
		.append("SHELFID").toString();

		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);

			// If no row matches, the record is left as it was and true is still returned, so a
			// missing shelf looks the same as a found one.
			if (rs.next()) {
				record.setShelfid(rs.getInt("SHELFID"));
				record.setLocid(rs.getString("LOCID"));
				record.setEn_name(rs.getString("EN_NAME"));
				record.setTh_name(rs.getString("TH_NAME"));
			}
		} catch (SQLException e) {
			Logger.getLogger(ShelfOperator.class).error(
					new StringBuilder("Error occur. ")
							.append(sql).toString(), e);
			return false;
		} finally {
			// Runs on both success and error, so the statement is released before either return.
			db.releaseStatement(rs);
		}
		return true;
	}

	/**
	 * Load shelf.
	 * 
	 * @return the array list
	 */
	public static ArrayList<ITableFiller> loadShelf() {

		ArrayList<ITableFiller> list = new ArrayList<ITableFiller>();
		ShelfRecord record;

		String sql = new StringBuilder("SELECT ")
		.append("SHELFID, ")
		.append("LOCID, ")
		.append("EN_NAME, ")
		.append("TH_NAME FROM ")
		.append(Config.getSchema()).append(".SHELF")
		.append(" ORDER BY SHELFID").toString();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);

			// Each row becomes a new ShelfRecord; an empty table gives an empty list.
			while (rs.next()) {
				record = new ShelfRecord();
				record.setShelfid(rs.getInt("SHELFID"));
				record.setLocid(rs.getString("LOCID"));
				record.setEn_name(rs.getString("EN_NAME"));
				record.setTh_name(rs.getString("TH_NAME"));
				list.add(record);
			}
			return list;
		} catch (SQLException e) {
			// On error, a record with shelf id -1 is appended after any rows already read, so
			// callers detect failure by looking for that id.
			record = new ShelfRecord();
			record.setShelfid(-1);
			list.add(record);
			Logger.getLogger(ShelfOperator.class).error(
					new StringBuilder("Error occur. ")
							.append(sql).toString(), e);
			return list;
		} finally {
			db.releaseStatement(rs);
		}
	}

	/**
	 * Commit operation.
	 * 
	 * @throws SQLException
	 *             the SQLException
	 */
	public static void commitOperation() throws SQLException {
		// Commits whatever the write methods have sent through the shared handle.
		db.commit();
	}

}
