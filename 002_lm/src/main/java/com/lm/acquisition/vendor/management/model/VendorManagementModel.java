/*
 * Reads and changes vendor rows with plain SQL through the shared DbParam from DbConfig, putting
 * the configured schema before each table name. The listing turns each VENDOR row into a
 * VendorManagementRecord with readable type and status text. Deletion first asks
 * checkDeleteRelatedData whether active prices or open orders exist. Depending on LmConfig entry
 * 22, it then either flags the vendor as deleted or removes the vendor together with its dependent
 * rows. toggleRecState flips a vendor between states n and s, and each write path commits after
 * its last statement and rolls back on SQLException.
 */
package com.lm.acquisition.vendor.management.model;

import com.lm.common.config.Config;
import com.lm.common.config.LmConfig;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.recordmetadata.RecFieldCodeRecord;
import com.lm.common.recordmetadata.SearchRecField;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class VendorManagementModel {

	private DbParam db;

	public VendorManagementModel() {
		db = DbConfig.getInstance();
	}

	/**
	 * Retrieve vendor list records from the database
	 */
	public ArrayList<VendorManagementRecord> getVendorManagementRecords() {

		ArrayList<VendorManagementRecord> records = new ArrayList<VendorManagementRecord>();

		String sql = new StringBuilder()
				.append("SELECT VENID, VENDOR_TYPE, NAME, REC_STATE, NUM_CLAIM FROM ")
			    .append(Config.getSchema()).append(".VENDOR WHERE REC_STATE in ('n', 's', 't')").toString();
		ResultSet rs = null;

		try {
			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				VendorManagementRecord record = new VendorManagementRecord();
				record.setVendorId(rs.getInt("VENID"));
				record.setVender_name(rs.getString("NAME"));
				record.setVendorType(getVendorType(rs.getString("VENDOR_TYPE")));
				record.setTotalClaim(rs.getInt("NUM_CLAIM"));
				record.setStatus(getStatusText(rs.getString("REC_STATE")));
				records.add(record);
			}
		} catch (SQLException e) {
			Logger.getLogger(getClass()).error("Error retrieving vendor list.",
					e);
		} finally {
			// Called in finally so the statement is released on both the success path and the
			// error path.
			db.releaseStatement(rs);
		}
		return records;
	}

	/**
	 * Delete vendor from the database
	 */
	public int deleteVendor(int venid) {

		String sql = "";
		int row = 0;

		// Nothing is changed when related data exists; the method then returns -1.
		boolean noRelate = checkDeleteRelatedData(venid);

		if (noRelate) {

			// When entry 22 is "0" the vendor row is kept and only flagged with state d; when it
			// is "1" the row is removed; for any other value neither branch runs and 0 is
			// returned.
			if (LmConfig.getValue(22).equals("0")) {

				try {
                    // remove vendor resources
                    sql = new StringBuilder().append("DELETE FROM ").append(Config.getSchema()).append(".VENDORRESOURCE WHERE VENID=").append(venid).toString();
                    row = db.updateRecord(sql);
					
					// flag delete
					sql = new StringBuilder()
							.append("UPDATE ").append(Config.getSchema())
							.append(".VENDOR SET REC_STATE='d' WHERE VENID=")
							.append(venid).toString();
					// row now holds the count from this update, for example 1 for an existing
					// vendor, replacing the VENDORRESOURCE count.
					row = db.updateRecord(sql);
					db.commit();

				} catch (SQLException e) {
					row = 0;
					db.rollback();
					Logger.getLogger(getClass()).error(
							"Error retrieving vendor list.", e);
				}

			} else if (LmConfig.getValue(22).equals("1")) {

				try {
                    
                    // remove vendor prices
                    sql = new StringBuilder().append("DELETE FROM ").append(Config.getSchema()).append(".PRICEVENDOR WHERE VENID=").append(venid).toString();
                    row = db.updateRecord(sql);
					
					// remove from transaction table
					sql = new StringBuilder()
							.append("DELETE FROM ").append(Config.getSchema())
							.append(".PRICETABLE WHERE VENID=").append(venid)
							.toString();
					row = db.updateRecord(sql);
					
					// remove vendor resources
					sql = new StringBuilder().append("DELETE FROM ").append(Config.getSchema()).append(".VENDORRESOURCE WHERE VENID=").append(venid).toString();
					row = db.updateRecord(sql);
					
					// remove order items from order table
					sql = new StringBuilder()
							.append("DELETE FROM ")
							.append(Config.getSchema())
							.append(".ORDER WHERE POID in (")
							.append("SELECT POID FROM ").append(Config.getSchema()).append(".PO WHERE VENID=")
							.append(venid).append(")").toString();
					// ORDER lines are found through a subquery on PO, so this statement must run
					// before the PO rows are deleted, or the subquery would match nothing.
					row = db.updateRecord(sql);

					// remove PO from po table
					sql = new StringBuilder()
							.append("DELETE FROM ").append(Config.getSchema())
							.append(".PO WHERE VENID=").append(venid)
							.toString();
					row = db.updateRecord(sql);
					
					// remove acquisition notice items
					sql = new StringBuilder()
							.append("DELETE FROM ").append(Config.getSchema())
							.append(".ACQNOTICEDETAIL WHERE NOTICEID in (")
							.append("SELECT NOTICEID FROM ").append(Config.getSchema()).append(".ACQNOTICE WHERE VENID=")
							.append(venid).append(")").toString();
					// Like the order lines, the notice details are found through ACQNOTICE and
					// must be deleted before the notices themselves.
					row = db.updateRecord(sql);
					
					// remove acquisition notice from acqnotice table
					sql = new StringBuilder()
							.append("DELETE FROM ").append(Config.getSchema())
							.append(".ACQNOTICE WHERE VENID=").append(venid)
							.toString();
					row = db.updateRecord(sql);
					
					// remove the vendor itself
					sql = new StringBuilder()
							.append("DELETE FROM ").append(Config.getSchema())
							.append(".VENDOR WHERE VENID=").append(venid)
							.toString();
					// The returned count comes from this VENDOR delete alone, so a missing vendor
					// yields 0 even when child rows were removed.
					row = db.updateRecord(sql);
					db.commit();

				} catch (SQLException e) {
					row = 0;
					db.rollback();
					Logger.getLogger(getClass()).error(
							"Error retrieving vendor list.", e);
				}
			}
		} else {
			// -1 tells the caller that related data blocked the deletion, which is distinct from 0
			// for a failure.
			row = -1;
		}
		return row;
	}

	/**
	 * Check if there are any active price entries or open orders related to
	 * the specified vendor ID.
	 * 
	 * @param venid
	 * @return true if no entry make concern
	 */
	private boolean checkDeleteRelatedData(int venid) {

		// Starts as false, so every path that does not reach a PO count of zero reports that
		// related data exists.
		boolean noEntry = false;
		String sql = "";
		ResultSet rs = null;
		int row = -1;

		// check PRICETABLE
		try {
			sql = new StringBuilder().append("SELECT COUNT(PRICEREQID) cnt FROM ").append(Config.getSchema()).append(".PRICETABLE WHERE VENID = ").append(venid).append(" AND STATUS = 'a'").toString();
			rs = db.retrieveResultSet(sql);
			if (rs.next()) {
				row = rs.getInt("cnt");
			}
		} catch (SQLException e) {
			row = -1;
			Logger.getLogger(getClass()).error(
					"Error checking PRICETABLE entries.", e);
		} finally {
			db.releaseStatement(rs);
		}

		// The PO check runs only when the price query succeeded and counted no active entry; a
		// query error or an empty result leaves row at -1, and the method returns false.
		if (row == 0) {

			row = -1;
			// check PO
			try {
				// POs whose status is d or f are not counted; any other status blocks deletion.
				sql = new StringBuilder().append("SELECT COUNT(POID) cnt FROM ").append(Config.getSchema()).append(".PO WHERE VENID = ").append(venid).append(" AND PO_STATUS not in ('d', 'f')").toString();
				rs = db.retrieveResultSet(sql);
				if (rs.next()) {
					row = rs.getInt("cnt");
				}

				if (row == 0) {
					noEntry = true;
				}
			} catch (SQLException e) {
				noEntry = false;
				Logger.getLogger(getClass()).error(
						"Error checking PO entries.", e);
			} finally {
				db.releaseStatement(rs);
			}
		}
		
		return noEntry;
	}

	/**
	 * Change record state of a vendor between 'suppressed' and 'activated' modes.
	 */
	public int toggleRecState(int venid) {

		String sql = new StringBuilder().append("SELECT REC_STATE FROM ").append(Config.getSchema()).append(".VENDOR WHERE VENID = ").append(venid).toString();
		ResultSet rs = null;
		int row = 0;
		char rec_state = '-';

		try {

			rs = db.retrieveResultSet(sql);
			// If no vendor row matches, rec_state stays '-' and the method returns 0 without
			// updating anything.
			while (rs.next()) {
				rec_state = rs.getString("REC_STATE").charAt(0);
			}
			
			char new_rec_state = '-';
			if (rec_state == 'n') new_rec_state = 's';
			else if (rec_state == 's') new_rec_state = 'n';
			// Example: state n becomes s and the update usually returns 1; any other state returns
			// here, the finally block still releases the result set, and no commit is issued.
			if (new_rec_state == '-') return 0;

			sql = new StringBuilder()
					.append("UPDATE ").append(Config.getSchema())
					.append(".VENDOR SET REC_STATE='").append(new_rec_state).append("' WHERE VENID=")
					.append(venid).toString();
			row = db.updateRecord(sql);
			db.commit();

		} catch (SQLException e) {
			row = 0;
			db.rollback();
			Logger.getLogger(getClass()).error(
					"Error retrieving vendor list.", e);
		} finally {
			db.releaseStatement(rs);
		}

		return row;
	}
	
	/**
	 * Retrieve corresponding vendor type text from the given vendor_code
	 * 
	 * @param vendor_code
	 * @return vendor type from RecField system
	 */
	private String getVendorType(String vendor_code) {

		String vendorType = "Not Specified";

		RecFieldCodeRecord rfc = SearchRecField.getInstance()
				.getRecFieldCodeRecord('v', "VENDOR_TYPE", vendor_code);
		// Language "en" selects the English description and every other language gets the Thai
		// one; both branches replace the "Not Specified" default.
		if (Config.getLanguage().equals("en")) {
			vendorType = rfc.getEngDesc();
		} else {
			vendorType = rfc.getThaiDesc();
		}

		return vendorType;
	}

	private String getStatusText(String state) {
		String text = "";
		// Any other state, such as t, which the listing also selects, yields an empty string.
		if (state.equals("n")) text = "Active";
		else if (state.equals("s")) text = "Suppressed";
		return text;
	}
}
