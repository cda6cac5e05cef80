/*
 * Reads and updates price-request data through one shared DbParam connection: price-table rows,
 * vendor quotes, linked requests, request details and price-request dates. Each read builds its
 * SQL from the Config schema and integer IDs, copies the ResultSet rows into record objects, logs
 * any SQLException, still returns what it gathered, and releases the statement in finally. The two
 * write methods run several statements and then one commit. prepareQuotationRequestNotice builds a
 * QuotationRequestNoticeRecord from vendor and request lookups.
 */
package com.lm.acquisition.request.model;

import com.lm.acquisition.common.RequestOperator;
import com.lm.acquisition.common.record.AcqRequestRecord;
import com.lm.acquisition.common.record.PriceRequestRecord;
import com.lm.acquisition.common.record.PriceResourceRecord;
import com.lm.acquisition.common.record.PriceTableRecord;
import com.lm.acquisition.common.record.PriceVendorRecord;
import com.lm.acquisition.common.record.RequestRecord;
import com.lm.acquisition.common.record.ResourceInfo;
import com.lm.acquisition.common.record.VendorRecord;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.DateOperator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class PriceRequestModel {
	/**
	 * Every method here goes through this connection; each read hands its ResultSet to
	 * releaseStatement in finally, and the write methods call commit after their updates.
	 */
	private DbParam db = DbConfig.getInstance();

	/**
	 * Returns the PRICETABLE rows for the price request in the order the database gives them; on
	 * SQLException the rows read so far are still returned. VENID is selected, but only the
	 * two-argument overload copies it into the record.
	 */
	public ArrayList<PriceTableRecord> getPriceRequestTableRecords(int priceReqId) {
		ArrayList<PriceTableRecord> records = new ArrayList<PriceTableRecord>();

		String sql = "SELECT PRICEID, REQID, VENID, RESTYPE, FULL_PRICE, DISCOUNT, NET_PRICE, STATUS, NOTE FROM "
				+ Config.getSchema() + ".PRICETABLE" + " WHERE PRICEREQID = " + priceReqId;
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			// Each row becomes a new record whose priceReqId comes from the argument, not from a
			// column.
			while (rs.next()) {
				PriceTableRecord priceReq = new PriceTableRecord();

				priceReq.setPriceReqId(priceReqId);
				priceReq.setPriceId(rs.getInt("PRICEID"));
				priceReq.setReqId(rs.getInt("REQID"));
				priceReq.setResType(rs.getInt("RESTYPE"));
				priceReq.setFull_price(rs.getFloat("FULL_PRICE"));
				priceReq.setDiscount(rs.getInt("DISCOUNT"));
				priceReq.setNet_price(rs.getFloat("NET_PRICE"));
				// STATUS is kept as a single character, the first one of the column value.
				priceReq.setStatus(rs.getString("STATUS").charAt(0));
				priceReq.setNote(rs.getString("NOTE"));
				records.add(priceReq);
			}
		} catch (SQLException e) {
			Logger.getLogger(this.getClass()).error("Error retrieving price table.", e);
		} finally {
			db.releaseStatement(rs);
		}

		return records;
	}
	
	/**
	 * Same query narrowed to one request ID, and this version also fills venId.
	 */
	public ArrayList<PriceTableRecord> getPriceRequestTableRecords(int priceReqId, int reqId) {
		ArrayList<PriceTableRecord> records = new ArrayList<PriceTableRecord>();

		String sql = "SELECT PRICEID, REQID, VENID, RESTYPE, FULL_PRICE, DISCOUNT, NET_PRICE, STATUS, NOTE FROM "
				+ Config.getSchema() + ".PRICETABLE" + " WHERE PRICEREQID = " + priceReqId + " AND REQID = " + reqId;
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				PriceTableRecord priceReq = new PriceTableRecord();

				priceReq.setPriceReqId(priceReqId);
				priceReq.setPriceId(rs.getInt("PRICEID"));
				priceReq.setReqId(rs.getInt("REQID"));
				priceReq.setVenId(rs.getInt("VENID"));
				priceReq.setResType(rs.getInt("RESTYPE"));
				priceReq.setFull_price(rs.getFloat("FULL_PRICE"));
				priceReq.setDiscount(rs.getInt("DISCOUNT"));
				priceReq.setNet_price(rs.getFloat("NET_PRICE"));
				priceReq.setStatus(rs.getString("STATUS").charAt(0));
				priceReq.setNote(rs.getString("NOTE"));
				records.add(priceReq);
			}
		} catch (SQLException e) {
			Logger.getLogger(this.getClass()).error("Error retrieving price table.", e);
		} finally {
			db.releaseStatement(rs);
		}

		return records;
	}

	/**
	 * Keyed by vendor ID. The inner join with VENDOR leaves out PRICEVENDOR rows that have no
	 * matching vendor, and a later row with the same VENID replaces the earlier one in the map.
	 */
	public Map<Integer, PriceVendorRecord> getPriceVendorRecords(int priceReqId) {
		Map<Integer, PriceVendorRecord> records = new HashMap<Integer, PriceVendorRecord>();

		String sql = "SELECT PV.VENID, PV.CURRENCYTYPE, PV.EXCHANGERATE, VD.NAME, PV.DELIVER_LEN FROM "
				+ Config.getSchema() + ".PRICEVENDOR PV JOIN " + Config.getSchema() + ".VENDOR VD"
				+ " ON PV.VENID = VD.VENID" + " WHERE PV.PRICEREQID = " + priceReqId;
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				PriceVendorRecord priceVen = new PriceVendorRecord();

				priceVen.setPriceReqId(priceReqId);
				priceVen.setVenId(rs.getInt("VENID"));
				priceVen.setCurrencyType(rs.getString("CURRENCYTYPE"));
				priceVen.setExchangeRate(rs.getFloat("EXCHANGERATE"));
				priceVen.setName(rs.getString("NAME"));
				priceVen.setDeliverLen(rs.getInt("DELIVER_LEN"));
				records.put(rs.getInt("VENID"), priceVen);
			}
		} catch (SQLException e) {
			Logger.getLogger(this.getClass()).error("Error retrieving price vendor.", e);
		} finally {
			db.releaseStatement(rs);
		}

		return records;
	}

	/**
	 * Never returns null. With no matching row the fresh record comes back with both IDs unset,
	 * and with several rows the last row's values win because the loop overwrites them.
	 */
	public PriceVendorRecord getPriceVendorRecord(int priceReqId, int venId) {
		PriceVendorRecord priceVen = new PriceVendorRecord();

		String sql = "SELECT CURRENCYTYPE, EXCHANGERATE FROM " + Config.getSchema() + ".PRICEVENDOR"
				+ " WHERE PRICEREQID = " + priceReqId + " AND VENID = " + venId;
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				priceVen.setPriceReqId(priceReqId);
				priceVen.setVenId(venId);
				priceVen.setCurrencyType(rs.getString("CURRENCYTYPE"));
				priceVen.setExchangeRate(rs.getFloat("EXCHANGERATE"));
			}
		} catch (SQLException e) {
			Logger.getLogger(this.getClass()).error("Error retrieving price vendor.", e);
		} finally {
			db.releaseStatement(rs);
		}

		return priceVen;
	}

	/**
	 * Each record carries only the price-request ID and one linked request ID.
	 */
	public ArrayList<PriceResourceRecord> getPriceResourceRecords(int priceReqId) {
		ArrayList<PriceResourceRecord> records = new ArrayList<PriceResourceRecord>();

		String sql = "SELECT REQID FROM " + Config.getSchema() + ".PRICERESOURCE" + " WHERE PRICEREQID = " + priceReqId;
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				PriceResourceRecord priceVen = new PriceResourceRecord();

				priceVen.setPriceReqId(priceReqId);
				priceVen.setReqId(rs.getInt("REQID"));
				records.add(priceVen);
			}
		} catch (SQLException e) {
			Logger.getLogger(this.getClass()).error("Error retrieving price resource.", e);
		} finally {
			db.releaseStatement(rs);
		}

		return records;
	}

	public String getRequestTitle(int reqId) {
		// Delegates to getRequestRecord, so an unknown reqId yields the title of an unfilled
		// record rather than an error.
		String title = getRequestRecord(reqId).getTitle();

		return title;
	}

  /**
	 * Get Request record
	 * 
	 * @param reqId Request ID
   * @return the request record
	 */
	public RequestRecord getRequestRecord(int reqId) {
		// Unlike getPriceRequestRecord, this stays non-null even when no row matches or the query
		// fails; a miss shows only through unset fields such as reqId.
		RequestRecord record = new RequestRecord();

		String sql = "SELECT RESID, BIBID, CREATED, UPDATED, STATUS, TITLE, AUTHOR, ISN, PUBLISHER, YEAR, "
				+ "NUMREQUEST, SCORE, NUMVENDOR, FIRSTPATRON " + " FROM " + Config.getSchema()
				+ ".REQUEST WHERE REQID = " + reqId;
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			if (rs.next()) {
				record.setReqId(reqId);
				record.setResId(rs.getInt("RESID"));
				record.setBibId(rs.getInt("BIBID"));
				record.setCreated(rs.getTimestamp("CREATED"));
				record.setUpdated(rs.getTimestamp("UPDATED"));
				record.setStatus(rs.getString("STATUS").charAt(0));
				record.setTitle(rs.getString("TITLE"));
				record.setAuthor(rs.getString("AUTHOR"));
				record.setIsn(rs.getString("ISN"));
				record.setPublisher(rs.getString("PUBLISHER"));
				record.setYear(rs.getInt("YEAR"));
				record.setNumRequest(rs.getInt("NUMREQUEST"));
				record.setScore(rs.getInt("SCORE"));
				record.setNumVendor(rs.getInt("NUMVENDOR"));
			}
		} catch (SQLException e) {
			Logger.getLogger(this.getClass()).error("Error retrieving request record.", e);
		} finally {
			db.releaseStatement(rs);
		}
		return record;
	}

	/**
	 * Get Price-request record
	 * 
	 * @param pricereqid Price-request ID
   * @return the price request record
	 */	
	public PriceRequestRecord getPriceRequestRecord(int pricereqid) {
		// null signals both "no such price request" and a query failure; the catch resets it so a
		// record filled only partway is not returned.
		PriceRequestRecord record = null;

		String sql = "SELECT STARTDATE, ENDDATE FROM " + Config.getSchema() + ".PRICEREQUEST" + " WHERE PRICEREQID = "
				+ pricereqid;
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			if (rs.next()) {
				record = new PriceRequestRecord();
				record.setPriceReqId(pricereqid);
				record.setStartDate(rs.getTimestamp("STARTDATE"));
				record.setEndDate(rs.getTimestamp("ENDDATE"));
			}
		} catch (SQLException e) {
			record = null;
			Logger.getLogger(this.getClass()).error("Error retrieving PriceRequest record.", e);
		} finally {
			db.releaseStatement(rs);
		}
		return record;
	}
	
	/**
	 * Deletes the requests' PRICERESOURCE and PRICETABLE rows and sets their REQUEST status to 'a'
	 * with a new UPDATED time. Commit runs only after all three statements succeed; if one throws,
	 * the error is logged, commit is skipped and the caller is not told.
	 */
	public void rollBackPriceRequest(ArrayList<Integer> unSelectReqId) {
		String stringReqIds = "";

		// Builds the IN list, e.g. [3, 7, 9] becomes "3, 7, 9"; no separator follows the last
		// element.
		for (int i = 0; i < unSelectReqId.size(); i++) {
			stringReqIds = stringReqIds + unSelectReqId.get(i);
			if (i != unSelectReqId.size() - 1) {
				stringReqIds = stringReqIds + ", ";
			}
		}

		String sqlRmvPriceRes = "DELETE FROM " + Config.getSchema() + ".PRICERESOURCE" + " WHERE REQID IN ("
				+ stringReqIds + ")";
		String sqlRmvPriceTable = "DELETE FROM " + Config.getSchema() + ".PRICETABLE" + " WHERE REQID IN ("
				+ stringReqIds + ")";
		String sqlUpdateReqStatus = "UPDATE " + Config.getSchema() + ".REQUEST" + " SET STATUS = '"
				+ 'a' + "'" + ", UPDATED = CURRENT_TIMESTAMP" + " WHERE REQID IN ("
				+ stringReqIds + ")";

		try {
			db.updateRecord(sqlRmvPriceRes);
			db.updateRecord(sqlRmvPriceTable);
			db.updateRecord(sqlUpdateReqStatus);
			db.commit();
		} catch (SQLException e) {
			Logger.getLogger(this.getClass()).error("Can't remove price resource.", e);
		}
	}

	/**
	 * PRICEREQUEST status becomes 'f', the selected requests become 'o' in REQUEST, and their
	 * PRICETABLE rows become 'u'. The PRICETABLE update matches on REQID alone, so rows for those
	 * requests under other price requests change as well.
	 */
	public void completePriceRequest(int priceReqId, ArrayList<Integer> selectedReqId) {
		String stringReqIds = "";

		for (int i = 0; i < selectedReqId.size(); i++) {
			stringReqIds = stringReqIds + selectedReqId.get(i);
			if (i != selectedReqId.size() - 1) {
				stringReqIds = stringReqIds + ", ";
			}
		}

		String sqlUpdatePriceRequest = "UPDATE " + Config.getSchema() + ".PRICEREQUEST"
				+ " SET STATUS = 'f' WHERE PRICEREQID =" + priceReqId;
		String sqlUpdateReqStatus = "UPDATE " + Config.getSchema() + ".REQUEST" + " SET STATUS = '"
				+ 'o' + "' ,UPDATED = CURRENT_TIMESTAMP WHERE REQID IN (" + stringReqIds + ")";
		String sqlUpdatePriceTable = "UPDATE " + Config.getSchema() + ".PRICETABLE"
				+ " SET STATUS = 'u' WHERE REQID IN (" + stringReqIds + ")";

		try {
			db.updateRecord(sqlUpdatePriceRequest);
			// With no selected requests the IN list would be empty, so both request-level updates
			// are skipped and only the price-request status changes before commit.
			if (!selectedReqId.isEmpty()) {
				db.updateRecord(sqlUpdateReqStatus);
				db.updateRecord(sqlUpdatePriceTable);
			}
			db.commit();
		} catch (SQLException e) {
			Logger.getLogger(this.getClass()).error("Can't remove price resource.", e);
		}
	}
	
	/**
	 * Returns null when the vendor lookup finds nothing; otherwise both dates are formatted with
	 * DateOperator.toDateLocaleString before being stored.
	 */
	public QuotationRequestNoticeRecord prepareQuotationRequestNotice(int pricereqid, int venid, ArrayList<Integer> reqids, Calendar startdate, Calendar enddate) {
		VendorRecord vendor = ModelDbConnector.retrieveVendorRecord(venid);
		if (vendor == null)
		  return null;
		
		QuotationRequestNoticeRecord quotationRequestNoticeRecord = new QuotationRequestNoticeRecord();
		
		quotationRequestNoticeRecord.setPricereqid(pricereqid);
		quotationRequestNoticeRecord.setVendor(vendor);
		quotationRequestNoticeRecord.setStartdate(DateOperator.toDateLocaleString(startdate.getTime()));
		quotationRequestNoticeRecord.setEnddate(DateOperator.toDateLocaleString(enddate.getTime()));

		ArrayList<ResourceInfo> resources = new ArrayList<ResourceInfo>();
		// Each ID is loaded into an AcqRequestRecord, and IDs for which loadRequestRecord returns
		// false are dropped, so the notice can list fewer resources than reqids, in the same
		// relative order.
		for (int i=0; i<reqids.size(); i++) {
		  AcqRequestRecord rec = new AcqRequestRecord();
		  rec.setReqId(reqids.get(i));
		  if (RequestOperator.loadRequestRecord(rec))
		    resources.add(rec);
		}
		quotationRequestNoticeRecord.setResources(resources);
		
		return quotationRequestNoticeRecord;
	}
}
