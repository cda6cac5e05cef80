/*
 * Adds and removes rows of the RETURNBRANCH table in the configured schema, each row pairing an
 * item branch id with a return branch id. All methods share one static DbParam handle, which
 * initial sets or the first write sets lazily, and commitOperation commits through that same
 * handle.
 */
package com.lm.common.dboperator;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.ReturnBranchRecord;

import java.sql.SQLException;

public class ReturnBranchOperator {

	private static DbParam db;
	
	public static void initial(){
		db = DbConfig.getInstance();
	}
	
	public static void insertRecord(ReturnBranchRecord record) throws SQLException{
		// Fetching the handle here lets writes work even when initial was never called.
		if(db==null)
			db = DbConfig.getInstance();
		
		// Both ids are written as quoted text with each single quote doubled, so O'Neil becomes
		// 'O''Neil'.
		String strSql = new StringBuilder("INSERT INTO ")
		.append(Config.getSchema())
		.append(".RETURNBRANCH (ITEMBRANCHID,RETURNBRANCHID) VALUES(")
		.append("'").append(String.valueOf(record.getItemBranchId()).replace("'", "''")).append("'")
		.append(",'").append(String.valueOf(record.getReturnBranchId()).replace("'", "''")).append("'")
		.append(")").toString();		
	
		db.updateRecord(strSql);
	}
		
	public static void deleteRecord(ReturnBranchRecord record) throws SQLException{
		if(db==null)
			db = DbConfig.getInstance();
		
		// Removes only the row matching both ids, quoted the same way as in insertRecord.
		String strDel = new StringBuilder("DELETE FROM ")
		.append(Config.getSchema())
		.append(".RETURNBRANCH WHERE \"ITEMBRANCHID\" = '")
		.append(String.valueOf(record.getItemBranchId()).replace("'", "''")).append("'")
		.append(" AND \"RETURNBRANCHID\" = '")
		.append(String.valueOf(record.getReturnBranchId()).replace("'", "''")).append("'").toString();

		db.updateRecord(strDel);
		
	}
	
	public static void commitOperation() throws SQLException{
		// A null handle means no write has gone through this class, so there is nothing to commit.
		if(db!=null)
			db.commit();
	}
}
