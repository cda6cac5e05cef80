/*
 * Keeps an in-memory list of resource types and answers lookups by numeric code or English
 * description. initial() clears the list and reloads it from AcqDbConnector.loadResourceType().
 * Every lookup scans the list in order, so it should run only after initial(). Lookups that find
 * nothing return fallbacks ("Not found", 'n' or 0) rather than throwing. updateRecord writes
 * straight to the RESOURCE_TYPE table in the configured schema and does not touch the cached list
 * itself.
 */
package com.lm.acquisition.common;

import com.lm.acquisition.common.record.ResourceTypeRecord;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.SQLException;
import java.util.ArrayList;

public class ResourceTypeOperator {
	/**
	 * Shared by all static methods. It is emptied and refilled as a whole by initial(), and
	 * getResTypeList hands out this same list.
	 */
	private static ArrayList<ResourceTypeRecord> data = new ArrayList<ResourceTypeRecord>();
	/**
	 * Fetched once, when the class is loaded, and used only by updateRecord.
	 */
	private static DbParam db = DbConfig.getInstance();
	
	private ResourceTypeOperator(){
	}
	
	public static void initial(){
		clear();
		data.addAll(AcqDbConnector.loadResourceType());
	}
	
	private static void clear(){
		data.clear();
	}
	
	/**
	 * Linear scan that returns the first record with a matching code, so duplicate codes resolve
	 * to the earliest one loaded. Returns null when nothing matches, and the public getters turn
	 * that into their fallback values.
	 */
	private static ResourceTypeRecord getResourceType(int restypecode){
		for(int i = 0; i < data.size(); i++){
			ResourceTypeRecord record = data.get(i);
			if(record.getResTypeCode() == restypecode){
				return record;
			}
		}
		return null;
	}
	
	public static String getEn_desc(int restypecode){
		ResourceTypeRecord record = getResourceType(restypecode);
		if(record != null){
			return record.getEn_desc();
		}
		return "Not found";
	}
	
	public static String getTh_desc(int restypecode){
		ResourceTypeRecord record = getResourceType(restypecode);
		if(record != null){
			return record.getTh_desc();
		}
		return "Not found";
	}
	
	/**
	 * Returns 'n' for an unknown code, the same way the description getters return "Not found".
	 */
	public static char getPubType(int restypecode){
		ResourceTypeRecord record = getResourceType(restypecode);
		if(record != null){
			return record.getPub_type();
		}
		return 'n';
	}

	/**
	 * Index i of the result matches index i of getDataSet(), because both read the list in the
	 * same order.
	 */
	public static String[] getEn_descAll(){
		String[] result = new String[data.size()];
		for(int i = 0; i < data.size(); i++){
			result[i] = data.get(i).getEn_desc();
		}
		return result;
	}
	
	/**
	 * Exact, case-sensitive match on the English description, and the first match wins. Returns 0
	 * when there is no match, for example for "Book" against a stored "Books".
	 */
	public static int getCodeByEn(String En_Desc){
		final int resCode = 0;
		for(int i=0; i<data.size(); i++ ){
			if(data.get(i).getEn_desc().equals(En_Desc)){
				return data.get(i).getResTypeCode();
			}
		}
		return resCode;
	}
	
	/**
	 * Returns 0 without touching the database when either record is null or the two are equal by
	 * equals(). Otherwise it returns the row count from db.updateRecord.
	 */
	public static int updateRecord(ResourceTypeRecord oldRecord,ResourceTypeRecord newRecord) throws SQLException{
		if((oldRecord == null) || (newRecord == null) || (oldRecord.equals(newRecord))) {
			return 0; 
		}
		// The WHERE clause uses the old record's code and the new record's code is never read, so
		// this can change the type and descriptions but not the code. Descriptions go through
		// escapeSql. Pub type is a single char written between quotes.
		String sql = new StringBuilder()
			.append("UPDATE ")
			.append(Config.getSchema())
			.append(".RESOURCE_TYPE ")
			.append("SET")
			.append(" PUB_TYPE = '").append( newRecord.getPub_type() ).append("'")
			.append(", EN_DESC = '").append( escapeSql(newRecord.getEn_desc()) ).append("'")
			.append(", TH_DESC = '").append( escapeSql(newRecord.getTh_desc()) ).append("'")
			.append(" WHERE ")
			.append(" RESTYPECODE = ").append( oldRecord.getResTypeCode() )
			.toString();
		return db.updateRecord(sql);
	}

	// Doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public static ResourceTypeRecord[] getDataSet() {
		ResourceTypeRecord[] result = new ResourceTypeRecord[data.size()];
		for(int i = 0; i < data.size(); i++) {
			result[i] = data.get(i);
		}
		return result;
	}

	/**
	 * Returns the live cache rather than a copy, so a caller's changes show up in every lookup
	 * until the next initial().
	 */
	public static ArrayList<ResourceTypeRecord> getResTypeList() {
		return data;
	}
}
