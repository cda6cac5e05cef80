package com.lm.managesuggestion;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/** 
 * Connector for Manage Suggestion of Book Suggestion module
 *
 */
public class MSBookSuggestDbConnector {

	private MSBookSuggestDbConnector() {
	}
	/**
	 * Shared by all methods and reassigned by each of them. commitDB and rollBackDB use the
	 * instance set last, so one of the other methods must run before them or db is null.
	 */
	private static DbParam db;
	/**
	 * Set by the select and delete methods. updateBookSuggestToDB builds its own local sql.
	 */
	private static String sql;

	/**
	 * Double the single quotes so the value stays inside its SQL string literal
	 */
	private static String escapeQuote(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/** 
	 * Get the book suggestion record list from "Book Suggestion" table
	 * @return
	 */
	public static ArrayList<MSBookSuggestRecord> getBookSuggestRecordListFromDB() {
		db = DbConfig.getInstance();
		// These column names must match the ones read in MSBookSuggestRecord.setBookSuggestRecord.
		sql = "SELECT ID, AUTHOR, TITLE, EDITION, PUBLISHER, ISN, YEAR, SUBMIT_BY " +
		", SUBMIT_TIME, STATUS, NOTE, FOR_BRANCH, PTNID FROM " + Config.getSchema() + ".BOOKSUGGEST";
		
		ArrayList<MSBookSuggestRecord> bookSuggestRecordList = new ArrayList<MSBookSuggestRecord>();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			// An SQLException is logged, not thrown, and the rows read so far are returned,
			// possibly none.
			while (rs.next()) {
				MSBookSuggestRecord bookSuggestRecord = new MSBookSuggestRecord();
				bookSuggestRecord.setBookSuggestRecord(rs);
				bookSuggestRecordList.add(bookSuggestRecord);
			}
		} catch (SQLException e1) {
			Logger.getLogger(MSBookSuggestDbConnector.class)
					.error("Error while execute sql : '" + sql + "'", e1);
		}finally{
			// Runs on both success and failure.
			db.releaseStatement(rs);
		}
		return bookSuggestRecordList;
	}

	/** 
	 * Delete the composite book suggestion node from 'Book Suggestion' table
	 * @param bookSuggestRecord
	 * @return 1 on successful 
	 */
	public static int deleteBookSuggestFromDB(
			MSBookSuggestRecord bookSuggestRecord) {
		db = DbConfig.getInstance();
		// call to database for deletion
		try {

			DbParam db = DbConfig.getInstance();

			// The id is an int, so it needs no quoting.
			sql = "DELETE FROM " + Config.getSchema()
					+ ".BOOKSUGGEST WHERE ID = " + bookSuggestRecord.getId();

			// check number of updated record

			if (db.updateRecord(sql) <= 0) {
				return -1;
			}

			// if update to database success
			return 1;
		} catch (SQLException e1) {
			Logger.getLogger(MSBookSuggestDbConnector.class)
					.error("Error while execute sql : '" + sql + "'", e1);
		} 
		return -1;
	}

	/**  
	 * Update Book suggestion information to 'Book Suggestion' table
	 * @param bookSuggestRecord
	 * @return 1 on successful
	 */
	public static int updateBookSuggestToDB(
			MSBookSuggestRecord bookSuggestRecord) {

		db = DbConfig.getInstance();
		// build sql statement for updating data in 'Book Suggestion' table
		String sql = "UPDATE " + Config.getSchema() + ".BOOKSUGGEST "
				+ "SET AUTHOR = '" + escapeQuote(bookSuggestRecord.getAuthor()) + "'"
				+ ", TITLE = '" + escapeQuote(bookSuggestRecord.getTitle()) + "'"
				+ ", EDITION = '" + escapeQuote(bookSuggestRecord.getEdition()) + "'"
				+ ", PUBLISHER = '" + escapeQuote(bookSuggestRecord.getPublisher()) + "'"
				+ ", ISN = '" + escapeQuote(bookSuggestRecord.getIsn()) + "'" + ", YEAR = '"
				+ escapeQuote(bookSuggestRecord.getYear()) + "'" + ", NOTE = '"
				+ escapeQuote(bookSuggestRecord.getNote()) + "'" + ", FOR_BRANCH = '"
				+ escapeQuote(bookSuggestRecord.getBranch()) + "'"
				+ " WHERE ID = " + bookSuggestRecord.getId() ;

		// call to database for updating record
		try {

			DbParam db = DbConfig.getInstance();

			// check number of updated record

			if (db.updateRecord(sql) <= 0) {
				return -1;
			}
		} catch (SQLException e1) {
			Logger.getLogger(MSBookSuggestDbConnector.class).error(
					"Error while execute sql : '" + sql + "'", e1); 
			return -1;
		}
		// if update to database success
		return 1;
	}

	/**
	 * Commit database
	 */
	public static void commitDB() {
		try {
			db.commit();
		} catch (SQLException e) {
			Logger.getLogger(MSBookSuggestDbConnector.class).error(
					"Error while commit BookSuggest", e);
		}
	}

	/**
	 * Rollback database
	 */
	public static void rollBackDB() {
		db.rollback();
	}

}
