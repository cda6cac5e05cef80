/*
 * Counts, for each of nine source tables, the rows whose date column is on or before a given date.
 * The counts come back in the same order as the table field, so a caller can pair num[i] with
 * getTable()[i].
 */
package com.lm.management.admin.archive.impl;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class RecordQueryImpl {
	
	private String[] table = {"OLDCIRCTRAN","OLDCIRCDETAIL","OLDFINETRAN","OLDFINEPAIDTRAN","OLDRESERVEQ","INLIBUSAGE","OLDCLAIM","OLDCLAIMEVENT","OLDCLAIMISSUE"};

	public int[] getRecord(String date){
		int[] num = new int[table.length];
		
		// Holds each table's date column by index, so it must stay aligned with the table field.
		String[] column = {"DUE","DATE","DATE","PAY_DATE","RESERVE_DATE","DATE","LAST_SENT","DATE","LAST_SENT"};
		
		// escape quotes so the date stays a single SQL literal
		date = date == null ? null : date.replace("'", "''");
		
		DbParam db;
		ResultSet rs;
		String sql;
		
		for(int i=0;i<num.length;i++){
			
			sql = "SELECT COUNT("+column[i]+") AS NUM FROM "+Config.getSchema()+"."+table[i]+
          	" WHERE "+column[i]+" <= '"+date+"'";
			rs = null;
			db = DbConfig.getInstance();
			try {
				rs = db.retrieveResultSet(sql);
				while (rs.next()){
					// COUNT returns a single row; an entry whose query throws keeps its default
					// value of 0.
					num[i] = Integer.parseInt(rs.getString("NUM"));
				}			
			} catch (SQLException e) {
				Logger.getLogger(getClass()).error("Error for SQL : "+sql,e);
			} finally {
				db.releaseStatement(rs);
			}
		}

		return num;
	}

	/**
	 * Returns the field array itself rather than a copy.
	 */
	public String[] getTable() {
		return table;
	}
}
