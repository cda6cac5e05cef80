/*
 * Handles the quotation side of acquisition in the PRICE* tables. requestQuotation opens or
 * updates a price request and copies the chosen vendors, with their currency data, into
 * PRICEVENDOR. It then links the chosen requests in PRICERESOURCE and marks them 'p', running each
 * step only if the previous one succeeded. The other methods record or remove vendor prices,
 * adjust or submit a vendor's quotation, or cancel the whole request. All methods share one
 * DbParam and report status as ints, with -1 for failure.
 */
package com.lm.acquisition.request.impl;

import com.lm.acquisition.common.record.PriceTableRecord;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.DateOperator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.log4j.Logger;

public class QuotationWorkflow {
	private DbParam db = DbConfig.getInstance();

	public int requestQuotation(ArrayList<Integer> checked_req, ArrayList<Integer> checked_vendor, Calendar startdate, Calendar enddate) {
		return requestQuotation(-1, checked_req, checked_vendor, startdate, enddate);
	}

	/**
	 * Returns the price request id on success and -1 otherwise. Both lists must be non-empty,
	 * because get(0) is called on each. Passing -1 as exist_pricereqid creates a PRICEREQUEST;
	 * passing an existing id overwrites its dates. A failed step stops the rest, but nothing in
	 * this method undoes steps that already ran.
	 */
	public int requestQuotation(int exist_pricereqid, ArrayList<Integer> checked_req, ArrayList<Integer> checked_vendor, Calendar startdate, Calendar enddate) {
		int error = 0;
		int pricereqid = exist_pricereqid;
		
		// INSERT NEW PRICE REQUEST IF NO PRICEID
		String sql = "";
		if (pricereqid == -1) {
			// SELECT FROM NEW TABLE (INSERT ...) returns the generated PRICEREQID in the same
			// statement; the new row starts with status 'n'.
			sql = new StringBuilder("SELECT PRICEREQID FROM NEW TABLE (INSERT INTO ").append(Config.getSchema()).append(".PRICEREQUEST (STARTDATE, ENDDATE, STATUS) ").append("VALUES ('")
					.append(DateOperator.CalendarToSqlDate(startdate, true)).append("', '").append(DateOperator.CalendarToSqlDate(enddate, true)).append("', 'n'))").toString();
			
			ResultSet rs = null;
			try {
				rs = db.retrieveResultSet(sql);
				if (rs.next()) {
					pricereqid = rs.getInt("PRICEREQID");
				} else {
					error = -1;
				}
			} catch (SQLException e) {
				error = -1;
				Logger.getLogger(this.getClass()).error("Error occur in insert new PRICEREQUEST process.", e);
			} finally {
				db.releaseStatement(rs);
			}
		} else {
			sql = new StringBuilder("UPDATE ").append(Config.getSchema()).append(".PRICEREQUEST SET ")
					.append("STARTDATE = '").append(DateOperator.CalendarToSqlDate(startdate, true)).append("', ")
					.append("ENDDATE = '").append(DateOperator.CalendarToSqlDate(enddate, true)).append("' ")
					.append("WHERE PRICEREQID = ").append(pricereqid).toString();
			try {
				int row = db.updateRecord(sql);
				// The id must match exactly one PRICEREQUEST row, or every later step is skipped.
				if (row == 1) {
					error = 0;
				} else {
					error = -1;
				}
			} catch (SQLException e) {
				error = -1;
				Logger.getLogger(this.getClass()).error("Error occur in update existing PRICEREQUEST process.", e);
			}
		}
		
		// INSERT VENDOR TO PRICE VENDOR
		if (error == 0) {
			// Joins the ids into an IN list; for example [3, 7, 9] becomes "3,7,9".
			String vendorids = checked_vendor.get(0).toString();
			for (int i = 1; i < checked_vendor.size(); i++) {
				vendorids = new StringBuilder(vendorids).append(",").toString();
				vendorids = new StringBuilder(vendorids).append(checked_vendor.get(i)).toString();
			}
			
			try {
				// Currency and exchange rate come from CURRENCY_RATE through an inner join, so a
				// vendor with no matching currency row inserts nothing.
				sql = new StringBuilder("INSERT INTO ").append(Config.getSchema()).append(".PRICEVENDOR (PRICEREQID, VENID, CURRENCYTYPE, EXCHANGERATE, STATUS, DELIVER_LEN) ").append("SELECT ")
						.append(pricereqid).append(" AS PRICEREQID, VENID, CURRENCYTYPE, EXCHANGERATE, 'n' AS STATUS, DELIVER_LEN ")
						.append("FROM ").append(Config.getSchema()).append(".VENDOR V JOIN ").append(Config.getSchema()).append(".CURRENCY_RATE CR ").append("ON V.CURRENCYTYPE = CR.CURRENCYCODE WHERE VENID in (")
						.append(vendorids).append(")").toString();
				System.out.println(sql);
				int row = db.updateRecord(sql);
				System.out.println(row);
				// Needs one inserted row per listed vendor. Vendors [3, 7, 7], or a vendor missing
				// its currency row, give 2 rows against a size of 3, and the step fails.
				if (row == checked_vendor.size()) {
					error = 0;
				} else {
					//INSERT NOT MATCH ROW
					error = -1;
				}
			} catch (SQLException e) {
				error = -1;
				Logger.getLogger(this.getClass()).error("Error occur while insert PRICEVENDOR.", e);
			}
		}
		
		// INSERT REQID TO PRICE RESOURCE
		if (error == 0) {
			int row = 0;
			try {
				for (int i = 0; i < checked_req.size(); i++) {
					// MERGE inserts the (PRICEREQID, REQID) pair only when it is absent, so
					// rerunning this with an existing price request adds no duplicates.
					sql = new StringBuilder("MERGE INTO ").append(Config.getSchema()).append(".PRICERESOURCE pr ").append("USING TABLE(VALUES(")
							.append(pricereqid).append(", ").append(checked_req.get(i)).append(")) ").append("t1(PRICEREQID, REQID) ")
							.append("ON pr.PRICEREQID = t1.PRICEREQID AND pr.REQID = t1.REQID ").append("WHEN NOT MATCHED THEN ").append("INSERT (PRICEREQID, REQID) ")
							.append("VALUES (t1.PRICEREQID, t1.REQID)").toString();
					System.out.println(sql);
					row += db.updateRecord(sql);
				}
				// The row total is only printed and never checked, so pairs that already existed
				// do not fail this step.
				System.out.println(row);
			} catch (SQLException e) {
				error = -1;
				Logger.getLogger(this.getClass()).error("Error occur while insert PRICERESOURCE.", e);
			}
		}
		
		// UPDATE REQUEST STATUS
		if (error == 0) {
			String reqids = checked_req.get(0).toString();
			for (int i = 1; i < checked_req.size(); i++) {
				reqids = new StringBuilder(reqids).append(",").toString();
				reqids = new StringBuilder(reqids).append(checked_req.get(i)).toString();
			}
			sql = new StringBuilder("UPDATE ").append(Config.getSchema()).append(".REQUEST SET STATUS = 'p'").append(" WHERE REQID in (")
					.append(reqids).append(")").toString();
			System.out.println(sql);
			try {
				int row = db.updateRecord(sql);
				// Duplicate request ids update fewer rows than the list size and fail here. On
				// success, error takes the price request id, which becomes the return value.
				if(row == checked_req.size()){
					// NO_ERROR
					error = pricereqid;
				}else{
					// ERROR
					error = -1;
				}
			} catch (SQLException e) {
				error = -1;
				Logger.getLogger(this.getClass()).error("Error occur while update status of REQUEST.", e);
			}
		}
	
		return error;
	}
	
	/**
	 * Upserts one PRICETABLE row per record, keyed on price request, request, vendor and resource
	 * type. A matching row gets new prices and note; otherwise a row is inserted with status 'a'.
	 * It returns 0 only when the affected-row total equals the list size, so an empty list returns
	 * 0. An SQL error stops the loop at the failing record.
	 */
	public int insertQuotationItems(ArrayList<PriceTableRecord> priceTableRecords) {
		int error = -1;
		
		String sql = "";
		int row = 0;
		try {
			for (int i = 0; i < priceTableRecords.size(); i++) {
				PriceTableRecord rec = priceTableRecords.get(i);
				// A null note is stored as an empty string, and single quotes are doubled so they
				// stay inside the literal.
				String note = rec.getNote() == null ? "" : rec.getNote().replaceAll("'", "''");
				
				sql = new StringBuilder("MERGE INTO ").append(Config.getSchema()).append(".PRICETABLE pt USING ")
					.append("TABLE(VALUES('").append(rec.getPriceReqId()).append("','").append(rec.getReqId())
					.append("','").append(rec.getVenId()).append("','").append(rec.getResType()).append("')) ")
					.append("pt2(PRICEREQID,REQID,VENID,RESTYPE)").append("ON (pt.PRICEREQID = pt2.PRICEREQID AND ")
					.append("pt.REQID = pt2.REQID ").append("AND pt.VENID = pt2.VENID AND pt.RESTYPE = pt2.RESTYPE) ")
					.append("WHEN MATCHED THEN ").append("UPDATE SET pt.FULL_PRICE= ").append(rec.getFull_price())
					.append(", pt.DISCOUNT= ").append(rec.getDiscount()).append(", ")
					.append("pt.NET_PRICE= ").append(rec.getNet_price()).append(", pt.NOTE= '").append(note).append("' ")
					.append("WHEN NOT MATCHED THEN ").append("INSERT (PRICEREQID, REQID, ")
					.append("VENID, RESTYPE, FULL_PRICE, DISCOUNT, NET_PRICE, STATUS, NOTE) ")
					.append("VALUES (").append(rec.getPriceReqId()).append(", ").append(rec.getReqId())
					.append(", ").append(rec.getVenId()).append(", ").append(rec.getResType()).append(", ")
					.append(rec.getFull_price()).append(", ").append(rec.getDiscount()).append(", ")
					.append(rec.getNet_price()).append(", 'a', '").append(note).append("')").toString();

				row += db.updateRecord(sql);
			}
		} catch (SQLException e) {
			error = -1;
			Logger.getLogger(this.getClass()).error("Error while do insertQuotationItems, insert PRICETABLE.", e);
		}
		
		if (row == priceTableRecords.size()) {
			error = 0;
		}
		
		return error;
	}

	/**
	 * Deletes PRICETABLE rows by PRICEID. It returns -1 for a null list, and 0 only when the
	 * deleted total equals the list size. For example, ids [4, 5] with only 4 present, or ids [4,
	 * 4], delete 1 row against 2 and return -1.
	 */
	public int removeQuotationItems(ArrayList<Integer> priceIdList) {
		int error = -1;
		if (priceIdList == null) {
			return error;
		}
		
		String sql = "";
		int row = 0;
		try {
			for (int i = 0; i < priceIdList.size(); i++) {
				int priceid = priceIdList.get(i);
				sql = new StringBuilder("DELETE FROM ").append(Config.getSchema()).append(".PRICETABLE")
						.append(" WHERE PRICEID = ").append(priceid).toString();

				row += db.updateRecord(sql);
			}
		} catch (SQLException e) {
			error = -1;
			Logger.getLogger(this.getClass()).error("Error while do removeQuotationItems, remove PRICETABLE.", e);
		}
		
		if (row == priceIdList.size()) {
			error = 0;
		}
		
		return error;
	}
	
	/**
	 * Returns 0 if any PRICEVENDOR row for this price request and vendor was updated, else -1. A
	 * null currencyType is appended by StringBuilder as the text null, so the column receives
	 * 'null'.
	 */
	public int updateQuotation(int pricereqid, int vendorid, double exchangeRate, String currencyType, int deliverLen) {
		int error = -1;
		
		String sql = "";
		int row = 0;
			sql = new StringBuilder("UPDATE ").append(Config.getSchema())
				.append(".PRICEVENDOR ").append("SET EXCHANGERATE = ").append(exchangeRate)
				.append(", CURRENCYTYPE = '").append(currencyType == null ? null : currencyType.replaceAll("'", "''")).append("', DELIVER_LEN = ").append(deliverLen).append(" ")
				.append(" WHERE PRICEREQID = ").append(pricereqid).append(" AND VENID = ").append(vendorid).toString();

			try {
				row = db.updateRecord(sql);
				if (row > 0) {
					error = 0;
				}
			} catch (SQLException e) {
				error = -1;
				Logger.getLogger(this.getClass()).error(new StringBuilder("Error while do updateQuotation: ").append(sql).toString(), e);
			}

		return error;
	}
	
	/**
	 * Returns 0 if any row was changed to status 's', else -1.
	 */
	public int submitQuotation(int pricereqid, int vendorid) {
		int error = -1;
		
		String sql = "";
		int row = 0;
			sql = new StringBuilder("UPDATE ").append(Config.getSchema())
				.append(".PRICEVENDOR SET STATUS = 's' WHERE PRICEREQID = ").append(pricereqid).append(" AND VENID = ").append(vendorid).toString();

			try {
				row = db.updateRecord(sql);
				if (row > 0) {
					error = 0;
				}
			} catch (SQLException e) {
				error = -1;
				Logger.getLogger(this.getClass()).error("Error while do submitQuotation, update PRICEVENDOR.STATUS to 's'.", e);
			}
		
		return error;
	}
	
	/**
	 * Deletes a price request and everything tied to it, then commits, or rolls back on SQL error.
	 * The REQUEST reset must run before PRICERESOURCE is emptied, because its subquery reads that
	 * table, and PRICEREQUEST is deleted last. The method returns the row count of that final
	 * delete, or 0 on error.
	 */
	public int cancelQuotation(int pricereqid){
		String sql = "";
		int row = 0;
		
		try {
			sql = new StringBuilder("DELETE FROM ").append(Config.getSchema())
					.append(".PRICEVENDOR WHERE PRICEREQID=")
					.append(pricereqid)
					.toString();
			row = db.updateRecord(sql);
			
			sql = new StringBuilder("DELETE FROM ").append(Config.getSchema())
					.append(".PRICETABLE WHERE PRICEREQID=")
					.append(pricereqid)
					.toString();
			row = db.updateRecord(sql);
			
			sql = new StringBuilder("UPDATE ").append(Config.getSchema())
					.append(".REQUEST SET STATUS = 'n' ")
					.append("WHERE REQID IN (")
					.append("SELECT REQID FROM ").append(Config.getSchema())
					.append(".PRICERESOURCE WHERE PRICEREQID=")
					.append(pricereqid)
					.append(")")
					.toString();
			row = db.updateRecord(sql);
			
			sql = new StringBuilder("DELETE FROM ").append(Config.getSchema())
					.append(".PRICERESOURCE WHERE PRICEREQID=")
					.append(pricereqid)
					.toString();
			row = db.updateRecord(sql);
			
			sql = new StringBuilder("DELETE FROM ").append(Config.getSchema())
					.append(".PRICEREQUEST WHERE PRICEREQID=")
					.append(pricereqid)
					.toString();
			row = db.updateRecord(sql);
			
			db.commit();
		} catch (SQLException e) {
			row = 0;

			db.rollback();
			Logger.getLogger(this.getClass()).error("Error cancel quotation.", e);
		}
		
		return row;
	}
	
}
