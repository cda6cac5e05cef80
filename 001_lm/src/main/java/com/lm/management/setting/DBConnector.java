package com.lm.management.setting;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.recordmetadata.MetadataRefresher;
import com.lm.common.recordmetadata.RecFieldCodeRecord;
import com.lm.common.recordmetadata.SearchRecField;

import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Database connector for System Setting module
 *
 */
public class DBConnector {

	/**
	 * Field names never offered in the system setting, even when they pass the other tests in
	 * loadRecField.
	 */
	private static final String[] excludeRFNames = { "LOCID", "BRANCHID", "DEPT" };
	
	
	/**
	 * Connection to database
	 */
	private static DbParam db = DbConfig.getInstance();

	/**
	 * Determine the field name to skip in the system setting
	 * 
	 * @param name
	 *            Field name to check to skip
	 * @return true if this field requested to skip
	 */
	private static boolean isExcludeRFName(String name) {
		// Exact, case-sensitive match. A null name throws NullPointerException.
		for (int j = 0; j < excludeRFNames.length; j++) {
			if (name.equals(excludeRFNames[j])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Double the single quotes so the value stays inside its SQL string literal
	 */
	private static String escapeQuote(String value) {
		// For example, O'Neil becomes O''Neil. A null value is returned as null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Load Record Field information to data container
	 * 
	 * @param recType Bibliography/Authority RecType
	 */
	public static void loadRecField(char recType) {
		// Keeps only fields that are not excluded, have data type 'c' or 'e', entered 'l' and
		// field type 'f'. RecFieldList is not cleared here, so each call appends again.
		com.lm.common.recordmetadata.RecFieldRecord record[] = SearchRecField.getInstance().getRecFieldRecords( recType);
		for (int i = 0; i < record.length; i++) {
			if ((!isExcludeRFName(record[i].getRFName())) 
					&& 
					(record[i].getDataType() == 'c' || record[i].getDataType() == 'e')
					&&
					(record[i].getEntered() == 'l')
					&&
					(record[i].getFieldType() == 'f')
				) {
				// recType + "" makes a one-character string, and RecFieldList.add reads it back
				// with charAt(0).
				RecFieldList.add(record[i].getFieldId(), recType + "", record[i].getRFName(), record[i]
						.getDefaultDesc());
			}
		}
	}
	/**
	 * Load Record Field Code from Database
	 * @param fieldID
	 */
	public static boolean loadRecFieldCode(String fieldID) {
		// Cleared first so the list holds only the codes of this field. The list is filled from
		// SearchRecField even when the refresh result is false, and that result is what gets
		// returned.
		FieldSettingList.clear();
		// force metadata to reload records from database immediately
		boolean check = MetadataRefresher.refresh();
		// fieldID must be a decimal integer string, otherwise NumberFormatException is thrown
		// after the list was already cleared.
		RecFieldCodeRecord record[] = SearchRecField.getInstance().getRecFieldCodeList( Integer.parseInt(fieldID));
		for (int i = 0; i < record.length; i++) {
			FieldSettingList.add(record[i].getFieldId(), record[i].getCode(), record[i]
					.getEngDesc(), record[i].getThaiDesc(), record[i].getEditable() + "");
		}
		return check;
	}
	/**
	 * Edit the description from Table list
	 * @param record new record data
	 * @param oldRecord old record data
	 */
	public static void editRecord(FieldSettingRecord record,
			FieldSettingRecord oldRecord) {
		// The row is matched on the old field id and code, and only the two descriptions change.
		String sql = "UPDATE "
				+ Config.getSchema()
				+ ".RECFIELDCODE SET \"EN_DESC\"='"
				+ escapeQuote(record.getEngDescription())
				+ "',\"TH_DESC\"='"
				+ escapeQuote(record.getThaiDescription())
				+ "' WHERE \"FIELDID\"="
				+ oldRecord.getFieldID()
				+ " AND \"CODE\"='" + escapeQuote(oldRecord.getCode()) +  "'";
		
		// Each statement is committed on its own. On SQLException the SQL is logged and rolled
		// back, and the caller is not told.
		try {
			db.updateRecord(sql);
			db.commit();
		} catch (SQLException e) {
			Logger.getLogger(DBConnector.class).error(CommonMessage.getMessageSQLException(sql), e);
			db.rollback();
		}
	}
	/**
	 * Add the new record to Table list
	 * @param record new record data
	 */
	public static void addRecord(FieldSettingRecord record) {
		// Codes added here always get EDITABLE 'y'.
		String sql = "INSERT INTO "
				+ Config.getSchema()
				+ ".RECFIELDCODE (\"FIELDID\",\"CODE\",\"EN_DESC\",\"TH_DESC\",\"EDITABLE\") VALUES("
				+ record.getFieldID() + ",'" + escapeQuote(record.getCode()) + "','"
				+ escapeQuote(record.getEngDescription()) + "','"
				+ escapeQuote(record.getThaiDescription()) + "','y')";
		try {
			db.updateRecord(sql);
			db.commit();
		} catch (SQLException e) {
			Logger.getLogger(DBConnector.class).error(CommonMessage.getMessageSQLException(sql), e);
			db.rollback();
		}
		
	}
	/**
	 * Delete the record from Table list
	 * @param record old record data
	 */
	public static void deleteRecord(FieldSettingRecord record) {
		String sql = "DELETE FROM "
				+ Config.getSchema() + ".RECFIELDCODE WHERE \"FIELDID\"="
				+ record.getFieldID() + " AND \"CODE\"='"
				+ escapeQuote(record.getCode()) + "'";
		
		try {
			db.updateRecord(sql);
			db.commit();
		} catch (SQLException e) {
			Logger.getLogger(DBConnector.class).error(CommonMessage.getMessageSQLException(sql), e);
			db.rollback();
		}
		
	}
}
