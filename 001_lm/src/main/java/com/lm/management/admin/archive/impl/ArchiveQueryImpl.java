/*
 * Moves rows dated on or before a cutoff out of nine source tables into matching archive tables,
 * one table at a time. The four arrays are read by the same index, so position i gives the source
 * table, archive table, date column and copied column list; they must keep the same length and
 * order. For each table, an INSERT ... SELECT copies the matching rows and a DELETE with the same
 * WHERE removes them. A commit then closes that table's work, so a failure rolls back only the
 * current table and the loop goes on to the next one.
 */
package com.lm.management.admin.archive.impl;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.SQLException;

import org.apache.log4j.Logger;

public class ArchiveQueryImpl {
	public int archiveUpdate(String date){
		int check = 0;
		
		String[] table = {"OLDCIRCTRAN","OLDCIRCDETAIL","OLDFINETRAN","OLDFINEPAIDTRAN","OLDRESERVEQ","INLIBUSAGE","OLDCLAIM","OLDCLAIMEVENT","OLDCLAIMISSUE"};
		String[] arc = {"ARCCIRCTRAN","ARCCIRCDETAIL","ARCFINETRAN","ARCFINEPAIDTRAN","ARCRESERVEQ","ARCINLIBUSAGE","ARCCLAIM","ARCCLAIMEVENT","ARCCLAIMISSUE"};
		String[] dateCol = {"DUE","DATE","DATE","PAY_DATE","RESERVE_DATE","DATE","LAST_SENT","DATE","LAST_SENT"};
		String[] column = {
				"CIRCID,ITEMID,PTNID,RULEID,DUE,STATUS",
				"CIRCID,DATE,CIRC_TYPE,STAFFID,BRANCHID",
				"FINEID,LOCID,PTNID,ITEMID,CIRCID,DATE,FINE,PROC_FEE,BILL_FEE,OTHER_FEE,CHARGE_TYPE,AMT,UNPAID,NOTE",
				"FINEID,PAY_DATE,PAY_TYPE,AMT,STAFFID",
				"CIRCID,PTNID,BIBID,ITEMID,PICKUPBRANCHID,RESERVE_DATE,LAST_PICKUP,LEVEL,NOT_WANT_AFTER,MOVE_DATE,MOVE_REASON,NOTE",
				"ITEMID,BRANCHID,STAFFID,DATE,TYPE",
				"CLAIMID,VENID,BRANCHID,LEVEL,NUM_EMAIL,NUM_PRINT,LAST_SENT",
				"CLAIMID,DATE,STAFFID,TYPE,INFO",
				"CLMISSUEID,CLAIMID,VENID,BIBID,ISSUEID,ORDERID,CLAIMRULEID,CLAIM_SENT,FIRST_SENT,LAST_SENT,SUPPRESS,STATUS"};
		
		// escape quotes so the date stays a single SQL literal
		date = date == null ? null : date.replace("'", "''");
		
		DbParam db;
		String sql = "";
		
		int numTable = table.length;
		boolean failed = false;
		for(int i=0;i<numTable;i++){
			try {
				db = DbConfig.getInstance();
				// copy old rows into the archive table, then remove them from the source table
				sql = "INSERT INTO "+Config.getSchema()+"."+arc[i]+"("+column[i]+") "+
				"SELECT "+column[i]+" FROM "+Config.getSchema()+"."+table[i]+
				" WHERE "+dateCol[i]+" <= '"+date+"'";
				check = db.updateRecord(sql) ;
				// A -1 from the copy skips the delete, so rows that were not archived stay in the
				// source table; the commit below still runs either way.
				if(check!=-1){
					sql = "DELETE FROM "+Config.getSchema()+"."+table[i]+
					" WHERE "+dateCol[i]+" <= '"+date+"'";
					check = db.updateRecord(sql) ;
				}
				db.commit();				
			} catch (SQLException e) {
				Logger.getLogger(getClass()).error("error execute sql : "+sql, e); 
				DbConfig.getInstance().rollback();
				// failed is set only on an exception; a -1 returned by updateRecord without an
				// exception is carried only in check.
				failed = true;
			} 			
		}
		
		// Returns -1 if any table failed, otherwise the last statement's result.
		return failed ? -1 : check;		
	}
}
