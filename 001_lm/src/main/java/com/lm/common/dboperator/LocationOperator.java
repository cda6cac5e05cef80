package com.lm.common.dboperator;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.LocationRecord;
import com.lm.common.recordmetadata.BranchAndLocation;
import com.lm.management.admin.model.LocationRow;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * <p>
 * Provide database operation for maintain location record
 * </p>
 */
public class LocationOperator {

	private LocationOperator() {

	}

	/**
	 * Set default value of static attribute
	 */
	private static DbParam db = DbConfig.getInstance();

	/**
	 * Insert New Location record
	 * 
	 * @param record
	 *            location record to insert
	 * @throws SQLException
	 *             if insert operation problem occur
	 */
	public static void insertRecord(LocationRecord record) throws SQLException {
		if (db == null) {
			db = DbConfig.getInstance();
		}
		StringBuffer sql = new StringBuffer("INSERT INTO ");
		sql.append(Config.getSchema());
		sql.append(".LOCATION VALUES('");
		sql.append(record.getLocId().replaceAll("'", "''"));
		sql.append("','");
		sql.append(record.getEn_Name().replaceAll("'", "''"));
		sql.append("','");
		sql.append(record.getTh_Name().replaceAll("'", "''"));
		sql.append("')");
		db.updateRecord(sql.toString());
	}

	/**
	 * Delete Location record
	 * 
	 * @param locId
	 *            id of that location
	 * @throws SQLException
	 *             if delete operation problem occur
	 */
	public static void deleteRecord(String locId) throws SQLException {
		if (db == null) {
			db = DbConfig.getInstance();
		}
		db.updateRecord(("DELETE FROM " + Config.getSchema()
				+ ".LOCATION WHERE " + "\"LOCID\"= '"
				+ locId.replaceAll("'", "''") + "'"));
	}

	/**
	 * Update record by set new value
	 * 
	 * @param oldRecord
	 *            value that use to update
	 * @param newRecord
	 *            newValue that use to update
	 * @throws SQLException
	 *             if update operation problem occur
	 */
	public static void updateRecord(LocationRecord oldRecord,
			LocationRecord newRecord) throws SQLException {
		if (db == null) {
			db = DbConfig.getInstance();
		}

		boolean foundDiff = false;
		StringBuffer sqlUpdate = new StringBuffer();

		sqlUpdate.append("UPDATE " + Config.getSchema() + ".LOCATION SET ");
		if (!oldRecord.getLocId().equals(newRecord.getLocId())) {
			sqlUpdate.append(" \"LOCID\" = '"
					+ newRecord.getLocId().replaceAll("'", "''") + "' ");
			foundDiff = true;
		}
		if (!oldRecord.getEn_Name().equals(newRecord.getEn_Name())) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append(" \"EN_NAME\" = '"
					+ newRecord.getEn_Name().replaceAll("'", "''") + "' ");
		}
		if (!oldRecord.getTh_Name().equals(newRecord.getTh_Name())) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append(" \"TH_NAME\" = '"
					+ newRecord.getTh_Name().replaceAll("'", "''") + "' ");
		}

		if (foundDiff) {
			sqlUpdate.append(" WHERE \"LOCID\" = '"
					+ oldRecord.getLocId().replaceAll("'", "''") + "'");
			db.updateRecord(sqlUpdate.toString());
		}
	}

	/**
	 * Commit transaction operation on database
	 * 
	 * @throws SQLException
	 *             if commit operation problem occur
	 */
	public static void commitOperation() throws SQLException {
		db.commit();
	}
        
        /**
         * Getting default column's name 
         * @return name of the column 
         */
	public static String getDefaultColumnName() {
		if (Config.getLanguage().equalsIgnoreCase("th")) {
			return "TH_NAME";
		} else {
			return "EN_NAME";
		}
	}
        /**
         * Getting all Location records
         * @return list of Location records
         */
        
	public static ArrayList<LocationRow> getAllLocationRecords() {
		return new ArrayList<LocationRow>(Arrays.asList(BranchAndLocation.getLocationSet()
				.getDataSet()));
	}
        /**
         * Getting english name of the location
         * @param locID id of location
         * @return english name of the location
         */
        
	public static String getEn_Name(String locID) {
		LocationRow location = BranchAndLocation.getLocationSet().getRow(locID);
		return location != null ? location.getEn_Name() : "";
	}
        
        /**
         * Getting name of the location depend on language setup 
         * @param locationId id of location 
         * @return name of the location depend on language setup 
         */
	public static String getDescription(String locationId) {
		LocationRow location = BranchAndLocation.getLocationSet().getRow(locationId);
		return location != null ? Config.getLanguage().equalsIgnoreCase("th") ? location.getTh_Name() : location.getEn_Name() : "";
	}

}
