/*
 * Reads quotation data from the configured schema and turns each result row into a record object
 * for table display. Each query is built as a SQL string, run through the DbParam from
 * DbConfig.getInstance(), and read row by row, and its statement is released in a finally block.
 * For the request and vendor lists, a price request id of -1 means no id filter, and the query
 * selects by status instead. SQL errors are logged, not thrown, so callers get -1, a partial or
 * empty list, or null from the open-id list.
 */
package com.lm.acquisition.request.quotation.model;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class QuotationManagementModel {

	private DbParam db;

	public QuotationManagementModel() {
		this.db = DbConfig.getInstance();
	}

	/**
	 * Returns the PTNID of the first patron whose first name, one space and last name equal
	 * fullname exactly, or -1 when nothing matches or the query fails. "Ann Lee" matches FNAME
	 * "Ann" with LNAME "Lee" but not "Ann  Lee" with two spaces.
	 */
	public int searchPatronFromName(String fullname) {
		// Escape single quotes so the name cannot break out of the SQL literal
		String safeName = fullname == null ? null : fullname.replace("'", "''");
		String sql = "SELECT PTNID FROM " + Config.getSchema() + ".PATRON "
				+ "WHERE FNAME CONCAT ' ' CONCAT LNAME = '" + safeName
				+ "' FETCH FIRST 1 ROW ONLY";
		ResultSet rs = null;
		int ptnid = -1;
		try {
			rs = this.db.retrieveResultSet(sql);
			if (rs.next()) {
				ptnid = rs.getInt("PTNID");
			}
		} catch (SQLException e) {
			Logger.getLogger(this.getClass()).error(
					"Error retrieving ptnid from patron fullname.", e);
		} finally {
			this.db.releaseStatement(rs);
		}
		return ptnid;
	}

	/**
	 * Lists open price requests (status 'n') with three counts each: resources, all vendors, and
	 * vendors at status 's'. A request with 3 resources and 4 vendors, one at 's', gives NUMREQ 3,
	 * TOTALVENDOR 4 and SUBMITTEDVENDOR 1.
	 */
	public ArrayList<QuotationManagementRecord> getQuotationManagementRecords() {
		ArrayList<QuotationManagementRecord> records = new ArrayList<QuotationManagementRecord>();

		// T1 and T2 are inner-joined, so a price request with no resource row or no vendor row is
		// left out. T3 is left-joined, and the CASE turns its missing count into 0 when no vendor
		// has submitted. The unqualified STATUS in the WHERE clause can only come from
		// PRICEREQUEST, because the CTEs expose no such column.
		String sql = "WITH T1 AS (SELECT PRICEREQID, COUNT(REQID) AS NUMREQ FROM "
				+ Config.getSchema()
				+ ".PRICERESOURCE GROUP BY PRICEREQID), "
				+ "T2 AS (SELECT PRICEREQID, COUNT(VENID) AS TOTALVENDOR FROM "
				+ Config.getSchema()
				+ ".PRICEVENDOR GROUP BY PRICEREQID), "
				+ "T3 AS (SELECT PRICEREQID, COUNT(VENID) AS SUBMITTEDVENDOR FROM "
				+ Config.getSchema()
				+ ".PRICEVENDOR WHERE STATUS = 's' GROUP BY PRICEREQID) "
				+ "SELECT PR.PRICEREQID, PR.STARTDATE, PR.ENDDATE, T1.NUMREQ, "
				+ "T2.TOTALVENDOR, "
				+ "CASE WHEN T3.SUBMITTEDVENDOR IS NULL THEN 0 ELSE "
				+ "T3.SUBMITTEDVENDOR END AS SUBMITTEDVENDOR FROM "
				+ Config.getSchema()
				+ ".PRICEREQUEST PR "
				+ "JOIN T1 ON PR.PRICEREQID = T1.PRICEREQID " + "JOIN T2 ON "
				+ "T1.PRICEREQID = T2.PRICEREQID " + "LEFT JOIN T3 ON "
				+ "T1.PRICEREQID = T3.PRICEREQID WHERE STATUS = 'n' "
				+ "ORDER BY T1.PRICEREQID";

		ResultSet rs = null;
		try {
			rs = this.db.retrieveResultSet(sql);
			while (rs.next()) {
				QuotationManagementRecord record = new QuotationManagementRecord();
				record.setPriceReqId(rs.getInt("PRICEREQID"));
				record.setStartDate(rs.getTimestamp("STARTDATE"));
				record.setEndDate(rs.getTimestamp("ENDDATE"));
				record.setNoOfRequest(rs.getInt("NUMREQ"));
				record.setNoOfTotalVendor(rs.getInt("TOTALVENDOR"));
				record.setNoOfSubmittedVendor(rs.getInt("SUBMITTEDVENDOR"));
				records.add(record);
			}
		} catch (SQLException e) {
			// On a SQL error, the rows added so far are kept and returned.
			Logger.getLogger(this.getClass()).error(
					"Error retrieving Quotation list.", e);
		} finally {
			this.db.releaseStatement(rs);
		}
		return records;
	}

	public ArrayList<QuotationRequestRecord> getQuotationRequestRecords() {
		return getQuotationRequestRecords(-1);
	}

	/**
	 * With a price request id, returns the requests linked to it through PRICERESOURCE, ordered by
	 * REQID. An id of -1 selects requests with status 'a' instead, so -1 cannot serve as a real
	 * id.
	 */
	public ArrayList<QuotationRequestRecord> getQuotationRequestRecords(
			int pricereqid) {
		ArrayList<QuotationRequestRecord> records = new ArrayList<QuotationRequestRecord>();
		String sql = "SELECT REQID, TITLE, AUTHOR, ISN, YEAR, NUMREQUEST, "
				+ "SCORE FROM " + Config.getSchema() + ".REQUEST ";
		if (pricereqid != -1) {
			sql += "WHERE REQID IN (SELECT REQID FROM " + Config.getSchema()
					+ ".PRICERESOURCE WHERE PRICEREQID = " + pricereqid + ")";
		} else {
			sql += "WHERE STATUS = 'a'";
		}
		sql += " ORDER BY REQID";

		ResultSet rs = null;
		try {
			rs = this.db.retrieveResultSet(sql);
			while (rs.next()) {
				QuotationRequestRecord record = new QuotationRequestRecord();
				record.setReqId(rs.getInt("REQID"));
				record.setTitle(rs.getString("TITLE"));
				record.setAuthor(rs.getString("AUTHOR"));
				record.setIsbn(rs.getString("ISN"));
				record.setYear(rs.getString("YEAR"));
				record.setNoOfRequest(rs.getInt("NUMREQUEST"));
				record.setScore(rs.getInt("SCORE"));
				records.add(record);
			}
		} catch (SQLException e) {
			Logger.getLogger(this.getClass()).error(
					"Error retrieving Request list.", e);
		} finally {
			this.db.releaseStatement(rs);
		}
		return records;
	}

	/**
	 * Returns the requests whose REQID is in reqids. An empty list returns an empty result without
	 * running a query. A null list selects status 'n', not the 'a' used by the no-argument
	 * overload.
	 */
	public ArrayList<QuotationRequestRecord> getQuotationRequestRecords(
			ArrayList<Integer> reqids) {
		ArrayList<QuotationRequestRecord> records = new ArrayList<QuotationRequestRecord>();
		String sql = "SELECT REQID, TITLE, AUTHOR, ISN, YEAR, NUMREQUEST, "
				+ "SCORE FROM " + Config.getSchema() + ".REQUEST ";
		String ids_string = "";
		if (reqids != null && reqids.isEmpty()) {
			return records;
		}
		try {
			// Joins the ids with commas, so [4, 7, 9] gives "4,7,9". A null list throws at get(0)
			// and is caught below, and so does a null first element.
			ids_string = reqids.get(0).toString();
			for (int i = 1; i < reqids.size(); i++) {
				ids_string += ",";
				ids_string += reqids.get(i);
			}
			sql += "WHERE REQID IN (" + ids_string + ")";
		} catch (java.lang.NullPointerException e) {
			// A null id list falls back to all requests with status 'n'
			Logger.getLogger(this.getClass()).error(
					"Request array is null, now loading all request.", e);
			sql += "WHERE STATUS = 'n'";
		}

		sql += " ORDER BY REQID";

		ResultSet rs = null;
		try {
			rs = this.db.retrieveResultSet(sql);
			while (rs.next()) {
				QuotationRequestRecord record = new QuotationRequestRecord();
				record.setReqId(rs.getInt("REQID"));
				record.setTitle(rs.getString("TITLE"));
				record.setAuthor(rs.getString("AUTHOR"));
				record.setIsbn(rs.getString("ISN"));
				record.setYear(rs.getString("YEAR"));
				record.setNoOfRequest(rs.getInt("NUMREQUEST"));
				record.setScore(rs.getInt("SCORE"));
				records.add(record);
			}
		} catch (SQLException e) {
			Logger.getLogger(this.getClass()).error(
					"Error retrieving Request list.", e);
		} finally {
			this.db.releaseStatement(rs);
		}
		return records;
	}

	public ArrayList<QuotationVendorRecord> getQuotationVendorRecords() {
		return getQuotationVendorRecords(-1);
	}

	/**
	 * With a price request id, returns the vendors attached to it in PRICEVENDOR, ordered by
	 * VENID. An id of -1 selects every vendor with REC_STATE 'n' instead.
	 */
	public ArrayList<QuotationVendorRecord> getQuotationVendorRecords(
			int pricereqid) {
		ArrayList<QuotationVendorRecord> records = new ArrayList<QuotationVendorRecord>();
		String sql = "SELECT VENID, NAME, TOTAL_ORDER, PAID_AMNT, INT_NOTE "
				+ "FROM " + Config.getSchema() + ".VENDOR ";
		if (pricereqid != -1) {
			sql += "WHERE VENID IN (SELECT VENID FROM " + Config.getSchema()
					+ ".PRICEVENDOR WHERE PRICEREQID = " + pricereqid + ")";
		} else {
			sql += "WHERE REC_STATE = 'n'";
		}
		sql += " ORDER BY VENID ASC";

		ResultSet rs = null;
		try {
			rs = this.db.retrieveResultSet(sql);
			while (rs.next()) {
				QuotationVendorRecord record = new QuotationVendorRecord();
				record.setVenId(rs.getInt("VENID"));
				record.setName(rs.getString("NAME"));
				record.setTotalOrder(rs.getInt("TOTAL_ORDER"));
				// getDouble reads SQL NULL as 0.0, and the primitive is boxed into the record's
				// Double field.
				record.setTotalPayment(rs.getDouble("PAID_AMNT"));
				record.setNote(rs.getString("INT_NOTE"));
				records.add(record);
			}
		} catch (SQLException e) {
			Logger.getLogger(this.getClass()).error(
					"Error retrieving Vendor list.", e);
		} finally {
			this.db.releaseStatement(rs);
		}
		return records;
	}

	/**
	 * Returns the ids of price requests with status 'n' in ascending order. Unlike the other
	 * queries, a SQL error returns null rather than a partial list, so callers must check for null
	 * before iterating.
	 */
	public ArrayList<Integer> retrieveOpenPriceReqIdList() {
		ArrayList<Integer> priceReqIdList = new ArrayList<Integer>();
		String sql = "SELECT PRICEREQID FROM " + Config.getSchema()
				+ ".PRICEREQUEST WHERE STATUS = 'n' ORDER BY PRICEREQID ASC";
		ResultSet rs = null;
		try {
			rs = this.db.retrieveResultSet(sql);
			while (rs.next()) {
				priceReqIdList.add(rs.getInt("PRICEREQID"));
			}
		} catch (SQLException e) {
			priceReqIdList = null;
			Logger.getLogger(this.getClass()).error(
					"Error retrieving Open PriceReqId List.", e);
		} finally {
			this.db.releaseStatement(rs);
		}
		return priceReqIdList;
	}

}
