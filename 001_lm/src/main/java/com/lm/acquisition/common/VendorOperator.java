/*
 * Keeps an in-memory list of vendors, filled by initial() from AcqDbConnector.loadVendor(), and
 * finds vendors by id through a linear scan. It also runs a direct SQL UPDATE on the PRICEVENDOR
 * table to set the exchange rate for one price request and vendor pair.
 */
package com.lm.acquisition.common;

import com.lm.acquisition.common.record.VendorRecord;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class VendorOperator {
	private static ArrayList<VendorRecord> data = new ArrayList<VendorRecord>();
	
	 
	public static void initial(){
		clear();
		data.addAll( AcqDbConnector.loadVendor() );
	}

	private static void clear(){
		data.clear();
	}
	
	/**
	 * Returns the first vendor whose venid matches, or null when no vendor has that id or
	 * initial() has not run.
	 */
	public static VendorRecord getVendor(int vendorId){
		for(int i = 0; i < data.size(); i++){
			VendorRecord record = data.get(i);
			if( record.getVenid() == vendorId ){
				return record;
			}
		}
		return null;
	}
	
	/**
	 * A fresh array on each call, in list order. The records in it are the cached objects
	 * themselves.
	 */
	public static VendorRecord[] getDataSet() {
		VendorRecord[] result = new VendorRecord[data.size()];
		for(int i = 0; i < data.size(); i++) {
			result[i] = data.get(i);
		}
		return result;
	}
	
	/**
	 * Reduces the driver's row count to a flag: 1 if any row changed, even several, and 0 if none
	 * did. A SQLException is logged together with the SQL text and also returns 0, so callers
	 * cannot tell a failure from a missing row.
	 */
	public static int updatePriceVendorExchangeRate(int priceReqId,int venId,double exchangeRate){
		final DbParam db = DbConfig.getInstance();
		final String sql = new StringBuilder()
			.append("UPDATE ").append(Config.getSchema()).append(".PRICEVENDOR ")
			.append("SET EXCHANGERATE = ").append(exchangeRate)
			.append(" WHERE PRICEREQID = ").append(priceReqId)
			.append(" AND VENID = ").append(venId)
			.toString();
		try {
			int result = db.updateRecord(sql);
			if(result > 0){ // success
				return 1;
			}else{ //not success
				return 0;
			}
		} catch (SQLException e) {
			Logger.getLogger(VendorOperator.class).error(
					new StringBuilder()
						.append("Cannot update exchange rate for PRICEVENDOR, sql : '")
						.append(sql).append("'")
						.toString(), e);
			return 0;
		}
	}
	
}
