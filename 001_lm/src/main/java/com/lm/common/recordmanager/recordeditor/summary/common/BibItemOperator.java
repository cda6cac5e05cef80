/*
 * Reads and changes the links between bibliographic and item records in the BIBITEM table. The two
 * getters first collect the linked IDs and release the result set. They then build and load a full
 * record for each ID through the record factory and RecordOperator. The add and remove methods
 * hand the write to RecordOperator, and add first checks for an existing link.
 */
package com.lm.common.recordmanager.recordeditor.summary.common;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordmanager.RecordOperator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class BibItemOperator {
	/**
	 * Returns loaded item records for bibID in query order, or an empty list when none are linked.
	 * SQL errors are rethrown after the result set is released.
	 */
	public static List getItem(int bibID) throws SQLException {
		ArrayList itemID = new ArrayList();
		ArrayList record = new ArrayList();
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet("SELECT ITEMID FROM " + Config.getSchema() + ".BIBITEM WHERE BIBID = " + bibID);
			while (rs.next()) {
				itemID.add(new Integer(rs.getInt("ITEMID")));
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			db.releaseStatement(rs);
		}

		for (int i = 0; i < itemID.size(); i++) {
			LMRecord newRecord = LMRecordFactory.createLMRecord('i');
			newRecord.setRecordId(((Integer) itemID.get(i)).intValue());
			RecordOperator.loadRecord(newRecord);
			record.add(newRecord);
		}

		return record;
	}

	/**
	 * Get the bib records the item is attached to
	 */
	public static List getBib(int itemID) throws SQLException {
		ArrayList bibID = new ArrayList();
		ArrayList record = new ArrayList();
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet("SELECT BIBID FROM " + Config.getSchema() + ".BIBITEM WHERE ITEMID = " + itemID);
			while (rs.next()) {
				bibID.add(new Integer(rs.getInt("BIBID")));
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			db.releaseStatement(rs);
		}

		for (int i = 0; i < bibID.size(); i++) {
			LMRecord newRecord = LMRecordFactory.createLMRecord('b');
			newRecord.setRecordId(((Integer) bibID.get(i)).intValue());
			RecordOperator.loadRecord(newRecord);
			record.add(newRecord);
		}

		return record;
	}

	public static int addBibItem(int bibID, int itemID) {
		DbParam dbms = null;
		ResultSet rs = null;
		try {
			dbms = DbConfig.getInstance();
			// if the attachment has already been there, ignore it
			rs = dbms.retrieveResultSet("SELECT BIBID FROM " + Config.getSchema() + ".BIBITEM WHERE BIBID = " + bibID
					+ " AND ITEMID = " + itemID);
			// An existing link returns 0 without writing anything, so callers can tell it apart
			// from a new attachment, which returns attachRecord's result.
			if (rs.next()) {
				// return ok
				return 0;
			}
			// insert record to Bibitem table
			return RecordOperator.attachRecord(bibID, 'i', itemID);
		} catch (SQLException e) {
			// Query failures are logged and reported as -1 rather than thrown, unlike in the
			// getters.
			Logger.getLogger(BibItemOperator.class)
					.error("Cannot retreive bibitem. b" + bibID + ", i" + itemID, e);
			return -1;
		} finally {
			dbms.releaseStatement(rs);
		}
	}

	public static int removeBibItem(int bibID, int itemID) {
		return RecordOperator.detachRecord(bibID, 'i', itemID);
	}
}
