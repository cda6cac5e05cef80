/*
 * Static lookups for help screens. Two methods run SQL against the configured schema through the
 * shared DbParam and report success as a boolean. Two more return country or language code records
 * from SearchRecField. The SQL methods build query text by string concatenation and pass each
 * caller value through escapeSql first. The SQL methods log failures and return false, while the
 * code-record methods log and then rethrow.
 */
package com.lm.common.help;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.recordmetadata.RecFieldCodeRecord;
import com.lm.common.recordmetadata.SearchRecField;

import java.sql.ResultSet;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class DbHelpVerify {

	/**
	 * Doubles single quotes so the value stays inside its SQL string literal.
	 */
	private static String escapeSql(String value) {
		// Null passes through as null. For example, O'Brien becomes O''Brien.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * dataDetail must hold at least two slots. Slot 0 gets the explanation and slot 1 the detail.
	 * If several rows match, the last row wins; if none match, the array is left unchanged and
	 * true is still returned.
	 */
	public static boolean SelectMarcTag(String tag, String type,
			String[] dataDetail) {
		boolean isPassed = true;

		DbParam db2Dbms = DbConfig.getInstance();
		ResultSet rs = null;
		try {

			rs = db2Dbms.retrieveResultSet("SELECT \"EXPLANATION\""
					+ ", \"DETAIL\" FROM " + Config.getSchema()
					+ ".MARCHELP WHERE \"REC_TYPE\"= '" + escapeSql(type)
					+ "' AND \"TAG\" ='" + escapeSql(tag) + "'");

			while (rs.next()) {
				dataDetail[0] = rs.getString("EXPLANATION");
				dataDetail[1] = rs.getString("DETAIL");
			}

		} catch (Exception e) {
			Logger.getLogger(DbHelpVerify.class).error("Error occur.", e);
			isPassed = false;
		} finally {
			// The finally block releases the result set on success and on failure.
			db2Dbms.releaseStatement(rs);
		}

		return isPassed;
	}

	/**
	 * langRecord receives one HelpRecordDisplay per matching row. A null code throws inside the
	 * try, so it is logged and false is returned.
	 */
	public static boolean SelectLocation(String code, ArrayList langRecord) {
		boolean isPassed = true;
		DbParam db2Dbms = DbConfig.getInstance();
		ResultSet rs = null;

		try {
			HelpRecordDisplay record = null;
			// An empty code lists every location without a WHERE clause.
			if (code.length() == 0) {
				rs = db2Dbms.retrieveResultSet("SELECT \"LOCID\""
						+ ", \"LOCNAME\" FROM " + Config.getSchema()
						+ ".LOCATION");
				while (rs.next()) {
					record = new HelpRecordDisplay();
					record.setLocId(rs.getString("LOCID"));
					record.setLocName(rs.getString("LOCNAME"));
					langRecord.add(record);
				}
				// This branch releases and returns early, and the finally block still runs on the
				// way out.
				db2Dbms.releaseStatement(rs);
				return isPassed;
			}
			// A non-empty code is a prefix match: "MA" becomes LIKE 'MA%'.
			rs = db2Dbms.retrieveResultSet("SELECT \"LOCID\""
					+ ", \"LOCNAME\" FROM " + Config.getSchema() + ".LOCATION "
					+ "WHERE \"LOCID\" LIKE '" + escapeSql(code) + "%'");
			while (rs.next()) {
				record = new HelpRecordDisplay();
				record.setLocId(rs.getString("LOCID"));
				record.setLocName(rs.getString("LOCNAME"));
				langRecord.add(record);
			}
			db2Dbms.releaseStatement(rs);

		} catch (Exception e) {
			Logger.getLogger(DbHelpVerify.class).error("Error occur.", e);
			isPassed = false;
		} finally {
			db2Dbms.releaseStatement(rs);
		}

		return isPassed;
	}

	/**
	 * An empty code returns the full b COUNTRY list. Any other code returns a one-element array
	 * holding the record for that code.
	 */
	public static RecFieldCodeRecord[] selectCountry(String code) {
		RecFieldCodeRecord[] myRecFieldCode = null;
		try {
			if (code.length() == 0) {
				SearchRecField mySearchRecField = SearchRecField.getInstance();
				myRecFieldCode = mySearchRecField
						.getRecFieldCodeList('b', "COUNTRY");
			} else {
				SearchRecField mySearchRecField = SearchRecField.getInstance();
				myRecFieldCode = new RecFieldCodeRecord[1];
				myRecFieldCode[0] = mySearchRecField.getRecFieldCodeRecord('b',
						"COUNTRY", code);
			}
		} catch (Exception e) {

			Logger.getLogger(DbHelpVerify.class).error("Error occur.", e);
			// Unlike the boolean methods, a failure here is rethrown unchecked, with the cause
			// kept, so callers see it instead of getting a null array.
			throw new RuntimeException("Country code lookup failed.", e);
		}
		return myRecFieldCode;
	}

	/**
	 * Same pattern as selectCountry but for the LANG field. A null code fails at length() and is
	 * rethrown as a RuntimeException.
	 */
	public static RecFieldCodeRecord[] selectLanguage(String code) {
		RecFieldCodeRecord[] myRecFieldCode = null;
		try {
			if (code.length() == 0) {
				SearchRecField mySearchRecField = SearchRecField.getInstance();
				myRecFieldCode = mySearchRecField
						.getRecFieldCodeList('b', "LANG");
			} else {
				SearchRecField mySearchRecField = SearchRecField.getInstance();
				myRecFieldCode = new RecFieldCodeRecord[1];
				myRecFieldCode[0] = mySearchRecField.getRecFieldCodeRecord('b',
						"LANG", code);
			}
		} catch (Exception e) {

			Logger.getLogger(DbHelpVerify.class).error("Error occur.", e);
			throw new RuntimeException("Language code lookup failed.", e);
		}
		return myRecFieldCode;
	}

}
