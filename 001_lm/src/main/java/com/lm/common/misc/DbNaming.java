/*
 * Builds schema-qualified table names, supplies quoted column lists for the base and tag tables
 * chosen by a one-letter record type, and reads the current time from the database. The schema is
 * read from Config once, when the class initializes, and every qualified name is that schema, a
 * dot and a table name. The column lists are ready to paste into SQL, and getConditionOfTagTable
 * cuts its result out of the tag lists.
 */
package com.lm.common.misc;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import org.apache.log4j.Logger;

public class DbNaming {
	private static final String DOT = ".";
	/**
	 * Fixed at class initialization, so a schema changed in Config afterwards is not picked up
	 * here.
	 */
	private static final String SCHEMAS = Config.getSchema();

	private static final String TABLE_STAFF = "STAFF";
	private static final String TABLE_PERMISSION = "PERMISSION";
	private static final String TABLE_STAFFPERMISSION = "STAFFPERMISSION";
	private static final String TABLE_STAFFGROUP = "STAFFGROUP";
	private static final String TABLE_STAFFLOGIN = "STAFFLOGIN";
	private static final String TABLE_LOCATION = "LOCATION";
	
	/**
	 * Each list is comma-separated, double-quoted identifiers with no spaces. Quoting lets
	 * reserved words such as ORDER and YEAR be used as column names.
	 */
	private static final String COLUMNS_BIBBASE = "\"BRANCHID\",\"CREATED\",\"UPDATED\",\"REVISION\",\"REC_STATE\",\"BIB_STATUS\",\"CAT_DATE\",\"REC_STATUS\",\"MAT_TYPE\",\"BIB_LVL\",\"TYPE_CTRL\",\"CHAR_CODING\",\"ENCODE_LVL\",\"CAT_FORM\",\"LINK_REQ\",\"TYPE_MAT\",\"NAT_CONT\",\"COUNTRY\",\"LANG\",\"YEAR\",\"EDITION\",\"BRANCH_LIST\",\"INT_NOTE\",\"NOTE\",\"CALLGRPID\",\"CALL_NUM\"";
	private static final String COLUMNS_AUTHBASE = "\"CREATED\",\"UPDATED\",\"REVISION\",\"REC_STATE\",\"AUTH_STATUS\",\"REC_STATUS\",\"MAT_TYPE\",\"CHAR_CODING\",\"ENCODE_LVL\",\"INT_NOTE\",\"NOTE\"";
	private static final String COLUMNS_HOLDBASE = "\"BRANCHID\",\"BIBID\",\"VENID\",\"CREATED\",\"UPDATED\",\"REVISION\",\"REC_STATE\",\"HOLD_STATUS\",\"REC_STATUS\",\"MAT_TYPE\",\"CHAR_CODING\",\"ENCODE_LVL\",\"ITEM_INFO\",\"LOCID\",\"TEMPLOCID\",\"INT_NOTE\",\"NOTE\"";
	
	/**
	 * The three tag lists differ only in their first column. getConditionOfTagTable depends on
	 * "ORDER" appearing in each and being followed by a comma.
	 */
	private static final String COLUMNS_AUTHTAG = "\"AUTHID\",\"TAG\",\"ORDER\",\"POSITION\",\"IND1\",\"IND2\",\"DATA\"";
	private static final String COLUMNS_BIBTAG = "\"BIBID\",\"TAG\",\"ORDER\",\"POSITION\",\"IND1\",\"IND2\",\"DATA\""; 
	private static final String COLUMNS_HOLDTAG = "\"HOLDID\",\"TAG\",\"ORDER\",\"POSITION\",\"IND1\",\"IND2\",\"DATA\"";
	
	private static final String COLUMNS_ITEM = "\"ITEMCLASSID\",\"RFID\",\"LOCID\",\"PTNID\",\"BIBID\",\"STAFFID\",\"BIB_COUNT\",\"CREATED\",\"UPDATED\",\"REVISION\",\"REC_STATE\",\"ITEM_STATUS\",\"ITEM_CODE\",\"BARCODE\",\"CALL_NUM\",\"ACCESSION\",\"COPY_NUM\",\"PRICE\",\"COURSE_RULEID\",\"CIRC_MSG\",\"OPAC_MSG\",\"CHKOUT_DATE\",\"CHKIN_DATE\",\"DUE_DATE\",\"RECALL_DATE\",\"ODUE_DATE\",\"ODUE_LVL\",\"INV_DATE\",\"NUM_RENEW\",\"INTL_USE\",\"NUM_PHOTO\",\"YTDCHKOUT\",\"YTDRENEW\",\"TOT_CHKOUT\",\"TOT_RENEW\",\"VOLUME\",\"INT_NOTE\",\"NOTE\"";
	private static final String COLUMNS_PATRON = "\"PTNCLASSID\",\"RFID\",\"UNIVID\",\"CREATED\",\"UPDATED\",\"REVISION\",\"REC_STATE\",\"PTNGROUP\",\"DEPT\",\"PTN_CODE\",\"PTN_CODE2\",\"PHOTO_URL\",\"BLOCK_UNTIL\",\"LAST_CIRC\",CLM_RTN,\"CUR_CHKOUT\",\"CUR_RESERVE\",\"EXP_DATE\",\"HIGH_ODUE\",\"ILL_REQ\",\"LANG\",\"MAN_BLK\",\"OWED\",\"DEBIT\",\"PHOTO_USE\",\"TOT_PAYMENT\",\"TOT_CHKOUT\",\"TOT_RENEW\",\"PTN_MSG\",\"COMM_PREF\",\"HOME_BRANCH\",\"BARCODE\",\"TITLE\",\"FNAME\",\"LNAME\",\"ADDRESS1\",\"ADDRESS2\",\"ADDRESS3\",\"PHONE1\",\"PHONE2\",\"EMAIL\",\"INT_NOTE\",\"NOTE\"";

	public static final String getSCHEMAS() {
		return SCHEMAS;
	}
	/**
	 * These getters return the bare table name; the getSQL_ methods below add the schema.
	 */
	final public static String getTABLE_PERMISSION(){
		return TABLE_PERMISSION;
	}
	final public static String getTABLE_STAFF(){
		return TABLE_STAFF;
	}
	final public static String getTABLE_STAFFGROUP(){
		return TABLE_STAFFGROUP;
	}
	final public static String getTABLE_STAFFPERMISSION(){
		return TABLE_STAFFPERMISSION;
	}
	final public static String getTABLE_STAFFLOGIN(){
		return TABLE_STAFFLOGIN;
	}
	final public static String getTABLE_LOCATION(){
		return TABLE_LOCATION;
	}

	/**
	 * If the schema were LM, this would return LM.PERMISSION.
	 */
	final public static String getSQL_PERMISSION() {
		return getSQL_TABLE(TABLE_PERMISSION);
	}

	final public static String getSQL_STAFF() {
		return getSQL_TABLE(TABLE_STAFF);
	}

	final public static String getSQL_STAFFGROUP() {
		return getSQL_TABLE(TABLE_STAFFGROUP);
	}

	final public static String getSQL_STAFFPERMISSION() {
		return getSQL_TABLE(TABLE_STAFFPERMISSION);
	}

	final public static String getSQL_STAFFLOGIN() {
		return getSQL_TABLE(TABLE_STAFFLOGIN);
	}

	final public static String getSQL_LOCATION() {
		return getSQL_TABLE(TABLE_LOCATION);
	}
	
	/**
	 * Plain concatenation with no quoting. A null schema would give "null.PERMISSION".
	 */
	final private static String getSQL_TABLE(String table) {
		return SCHEMAS + DOT + table;
	}

	/**
	 * Reads the time from the database server, so callers share one clock instead of each client's
	 * local time.
	 */
	public static final Timestamp getSystemTimestamp() {
		// A VALUES statement evaluates CURRENT_TIMESTAMP without querying a table and returns it
		// as a single row.
		String sql = "VALUES CURRENT_TIMESTAMP";
		ResultSet rs = null;
		DbParam db = DbConfig.getInstance();
		try {
			rs = db.retrieveResultSet(sql);
			// The statement yields one row, so the first next() moves onto it and column 1 holds
			// the timestamp.
			rs.next();
			Timestamp tmp = rs.getTimestamp(1);
			return tmp;
		} catch (SQLException e) {
			// On a SQL failure the error is logged and the local machine time is returned instead
			// of throwing, so callers cannot tell which clock was used.
			Logger.getLogger(DbNaming.class).error("Error occur.", e);
			return new Timestamp(new Date().getTime());
		} finally {
			// Runs on both the success and the failure path, after the return value has been
			// computed.
			db.releaseStatement(rs);
		}
	}

	/**
	 * a - AUTHBASE table b - BIBBASE table h - HOLDBASE table
	 * i - ITEM table p - PATRON table
	 */
	public static final String getColumnOfBaseTable(char recordType) {
		// The comparison is case-sensitive: 'A' or any letter not listed returns null, so callers
		// must check for null before building SQL.
		if (recordType == 'a') {
			return COLUMNS_AUTHBASE;
		} else if (recordType == 'b') {
			return COLUMNS_BIBBASE;
		} else if (recordType == 'h') {
			return COLUMNS_HOLDBASE;
		} else if (recordType == 'i') {
			return COLUMNS_ITEM;
		} else if (recordType == 'p') {
			return COLUMNS_PATRON;
		}
		return null;
	}

	/**
	 * a - AUTHTAG table b - BIBTAG table h - HOLDTAG table
	 */
	public static final String getColumnOfTagTable(char recordType) {
		// Only the a, b and h types have tag tables; 'i', 'p' and any other character return null.
		if (recordType == 'a') {
			return COLUMNS_AUTHTAG;
		} else if (recordType == 'b') {
			return COLUMNS_BIBTAG;
		} else if (recordType == 'h') {
			return COLUMNS_HOLDTAG;
		}
		return null;
	}
	
	/**
	 * a - AUTHTAG table b - BIBTAG table h - HOLDTAG table
	 */
	public static final String getConditionOfTagTable(char recordType) {
		if (recordType == 'a') {
			// Keeps everything up to the first comma after ORDER. For the AUTHTAG list, indexOf
			// finds ORDER, the next comma follows its closing quote, and the result is
			// "AUTHID","TAG","ORDER" with the quotes kept.
			return COLUMNS_AUTHTAG.substring(0, COLUMNS_AUTHTAG.indexOf(",", COLUMNS_AUTHTAG.indexOf("ORDER")));
		} else if (recordType == 'b') {
			return COLUMNS_BIBTAG.substring(0, COLUMNS_BIBTAG.indexOf(",", COLUMNS_BIBTAG.indexOf("ORDER")));
		} else if (recordType == 'h') {
			return COLUMNS_HOLDTAG.substring(0, COLUMNS_HOLDTAG.indexOf(",", COLUMNS_HOLDTAG.indexOf("ORDER")));
		}
		return null;
	}
}
