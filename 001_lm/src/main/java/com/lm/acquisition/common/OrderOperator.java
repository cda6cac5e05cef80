/*
 * Keeps acquisition data (purchase orders, their order lines, requests, delivery locations, fund
 * splits, vendors and receipt records) in the database, using SQL text built by hand against the
 * configured schema. Every statement runs on the shared DbParam from DbConfig.getInstance(), so
 * writes made by successive calls stay in one transaction until something commits or rolls back.
 * Most writers return a new id, the record's id or 1 on success and -1 on failure, after logging
 * any SQLException. Loaders build a tree: a PO holds its orders, each order holds its request
 * (with patron requests) and its locations (with fund rows). createPO, the two receiveMonograph
 * methods, receiveNonMonograph and checkFinishPO chain these helpers, and these are the only
 * methods that commit or roll back.
 */
package com.lm.acquisition.common;

import com.ibm.icu.text.SimpleDateFormat;
import com.lm.acquisition.common.record.AcqOrderLocFundRecord;
import com.lm.acquisition.common.record.AcqOrderLocRecord;
import com.lm.acquisition.common.record.AcqOrderRecord;
import com.lm.acquisition.common.record.AcqPORecord;
import com.lm.acquisition.common.record.AcqRequestRecord;
import com.lm.acquisition.common.record.PatronRequestRecord;
import com.lm.acquisition.common.record.PriceVendorRecord;
import com.lm.acquisition.common.record.ReceiveInfo;
import com.lm.acquisition.common.record.VendorRecord;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.common.config.Config;
import com.lm.common.config.LmConfig;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.HeadingChangeOperator;
import com.lm.common.dboperator.bean.BranchRecord;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmanager.SaveReport;
import com.lm.common.recordmetadata.BranchAndLocation;
import com.lm.management.admin.model.BranchRow;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Holds no instance state; every member is static. The only shared state is the DbParam singleton
 * and the session's current staff, which the history writers read on each call.
 */
public class OrderOperator {

	/**
	 * Codes written to POUPDATEHIST.ACTION by insertPOUpdateHist. Each one is concatenated into
	 * SQL as a single quoted character, so each must stay one char with no quote in it.
	 */
	public static char PO_ACTION_EDIT = 'e';
	public static char PO_ACTION_CREATE = 'c';
	public static char PO_ACTION_TRANSPORT = 't';
	public static char PO_ACTION_REMAINING = 'm';
	public static char PO_ACTION_CHANGE_EXCHANGERATE = 'r';
	public static char PO_ACTION_SEND_ORDER = 'a';
	public static char PO_ACTION_LATE = 'l';
	public static char PO_ACTION_PAID = 'p';
	public static char PO_ACTION_REGISTERED = 'i';
	public static char PO_ACTION_FINISH = 'x';
	public static char PO_ACTION_DELETE = 'd';
	public static char PO_ACTION_EDIT_DETAIL = 'f';
	
	/**
	 * Codes written to ORDERUPDATEHIST.ACTION by insertOrderHist. ORDER_ACTION_CREATE is also
	 * stored as an order's STATUS in createPO, while the receive methods write 'x' as history but
	 * set the status column to 'f'.
	 */
	public static char ORDER_ACTION_BY_TRANSFER = 'i';
	public static char ORDER_ACTION_CREATE = 'c';
	public static char ORDER_ACTION_EDIT_ORDER = 'e';
	public static char ORDER_ACTION_EDIT_LOCFUND = 'm';
	public static char ORDER_ACTION_TRANSFER_FISCAL = 't';
	public static char ORDER_ACTION_DELETE = 'd';
	public static char ORDER_ACTION_FINISH = 'x';
	
	/**
	 * Already quoted and comma separated, so it can be passed as the status argument of
	 * loadPOList, where prepareLoadPOList places it unchanged inside IN ( ).
	 */
	public static String PO_STATUS = "'c','o','l','p'";
	
	/**
	 * Builds a PO from the vendor quote and the given orders, inserts it, then inserts each order
	 * under the new POID with a create history row for both. Returns the new POID, or -1 if the PO
	 * insert fails or any order insert fails. It rolls back only on an order failure and never
	 * commits, so on success the caller must commit. Each order in orderList is changed in place:
	 * it gets status 'c', one copy, a request reloaded from REQUEST, a bib if it had none, and
	 * finally its new order id.
	 */
	public static int createPO(ArrayList<AcqOrderRecord> orderList, PriceVendorRecord priceVendor,
			String branchID , String year, Date deliver, int priceRequestID) {
		AcqPORecord PORecord = new AcqPORecord();
		int POId = -1;
		PORecord.setManualCreate();
		PORecord.setOrder_By(LmSession.getCurrentStaff().getStaffId());
		PORecord.setVenId(priceVendor.getVenId());
		PORecord.setCurrencyType(priceVendor.getCurrencyType());
		PORecord.setExchangeRate(priceVendor.getExchangeRate());
		PORecord.setDeliver(deliver);
		PORecord.setPOYear(year);
		PORecord.setPriceRequestID(priceRequestID);
		PORecord.setBranchID(branchID);
		for (int i = 0; i < orderList.size(); i++) {
			AcqOrderRecord orderRecord = orderList.get(i);
			orderRecord.setStatus(ORDER_ACTION_CREATE);
			orderRecord.setTotalCopy(1);
			// The request must be loaded before createBib, because createBib builds the
			// bibliographic record from the order's request fields.
			loadRequest(orderRecord);
			System.out.println("TITLE IS " + orderRecord.getRequest().getTitle()); 
			// A negative BibId marks an order that has no bib yet. createBib's return replaces it,
			// and that return is -1 if setting RESTYPE on the new bib fails.
			if (orderRecord.getBibId() < 0) {
				orderRecord.setBibId(createBib(orderRecord));
			}
			PORecord.addOrder(orderList.get(i));
		}
		// The price is summed only when there are orders, so an empty list inserts a PO with
		// whatever price the new record starts with.
		if (orderList.size() != 0) {
			PORecord.calPOPrice();
		}
		POId = insertPO(PORecord);
		// When insertPO returns -1, no history or order rows are written and -1 is returned
		// without a rollback.
		if (POId != -1) {
			PORecord.setPOId(POId);
			// **create histupdatePO
			insertPOUpdateHist(POId, PO_ACTION_CREATE);
			// Walks the PO's own order list, which holds the same objects added above, so the ids
			// set here are visible through orderList too.
			for (int i = 0; i < PORecord.countOrder(); i++) {
				AcqOrderRecord OrderRecord = PORecord.getOrderRecord(i);
				int orderId = insertOrder(OrderRecord, POId, OrderRecord.getReqId());
				if (orderId == -1) {
					// Rolls back the shared connection's uncommitted work, which includes the PO
					// row, its history row and any orders already inserted in this loop.
					DbConfig.getInstance().rollback();
					return -1;
				}
				OrderRecord.setOrderId(orderId);
				insertOrderHist(orderId, ORDER_ACTION_CREATE);
			}
		}
		return POId;
	}

	/**
	 * Inserts the PO and reads the generated POID back in the same statement through SELECT ...
	 * FROM NEW TABLE (INSERT ...). Returns that id, or -1 if no row comes back or SQL fails. Dates
	 * go through convertNull (NULL or a quoted yyyy-MM-dd). Text goes through escape or normalize
	 * so that single quotes are doubled. Int_Note and Note must be non-null, because normalize
	 * calls replaceAll on them. Nothing is committed here.
	 */
	public static int insertPO(AcqPORecord PORecord) {
		String Deliver = convertNull(PORecord.getDeliver());
		String InvoiceDate = convertNull(PORecord.getInvoiceDate());
		String sql = "SELECT POID FROM NEW TABLE (INSERT INTO " + Config.getSchema() + ".PO "
				+ "(CREATED, UPDATED, REVISION, REC_STATE, ACQMTHID, VENID, " + "PAYTYPEID, DELIVER, "
				+ "PO_TYPE, PO_STATUS, CURRENCYTYPE, EXCHANGERATE, PO_PRICE, ORDER_BY, "
				+ "CLAIMRULEID, PO_NUM, INVOICE_NUM, INVOICE_DATE, INT_NOTE, NOTE, POYEAR,PRICEREQID,BRANCHID) "
				+ "VALUES(CURRENT_TIMESTAMP,CURRENT_TIMESTAMP, " + PORecord.getRevision() + ", '"
				+ PORecord.getRec_state() + "', " + PORecord.getAcqMthId() + ", " + PORecord.getVenId() + ", "
				+ PORecord.getPayTypeId() + ", " + Deliver + ", '" + PORecord.getPO_Type() + "', '"
				+ PORecord.getPO_Status() + "', '" + escape(PORecord.getCurrencyType()) + "', " + PORecord.getExchangeRate()
				+ ", " + PORecord.getPO_Price() + ", " + PORecord.getOrder_By() + ", " + PORecord.getClaimRuleId()
				+ ", '" + escape(PORecord.getPO_Num()) + "', '" + escape(PORecord.getInvoiceNum()) + "', " + InvoiceDate + ", '"
				+ normalize(PORecord.getInt_Note()) + "', '" + normalize(PORecord.getNote()) + "', '" + escape(PORecord.getPOYear()) + "', "+ PORecord.getPriceReqID() + ", '"+ escape(PORecord.getBranchID()) + "'))";

		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		int POId;
		try {
			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				if (String.valueOf(rs.getString("POID")) != "") {
					POId = Integer.parseInt(String.valueOf(rs.getString("POID")));
					return POId;
				}
			}
		} catch (SQLException e) {
			Logger.getLogger(OrderOperator.class).error("Error while execute sql : '" + sql + "'", e);
		} finally {
			// Runs in finally, so the result set is released on the early return with the id as
			// well as on failure.
			db.releaseStatement(rs);
		}
		return -1;
	}

	/**
	 * Overwrites every PO column by POID and stamps UPDATED with the database time. REVISION is
	 * written exactly as held in the record; nothing increments it. Returns the POID when at least
	 * one row changed, and -1 when none did (for example an unknown POID) or on SQL error.
	 */
	public static int updatePO(AcqPORecord PORecord) {
		String Deliver = convertNull(PORecord.getDeliver());
		String InvoiceDate = convertNull(PORecord.getInvoiceDate());
		String sql = "UPDATE " + Config.getSchema() + ".PO SET " + "UPDATED=CURRENT_TIMESTAMP, REVISION="
				+ PORecord.getRevision() + ", REC_STATE='" + PORecord.getRec_state() + "', ACQMTHID="
				+ PORecord.getAcqMthId() + ", VENID=" + PORecord.getVenId() + ", PAYTYPEID=" + PORecord.getPayTypeId()
				+ ", DELIVER=" + Deliver + ", PO_TYPE='" + PORecord.getPO_Type() + "', PO_STATUS='"
				+ PORecord.getPO_Status() + "', CURRENCYTYPE='" + escape(PORecord.getCurrencyType()) + "', EXCHANGERATE="
				+ PORecord.getExchangeRate() + ", PO_PRICE=" + PORecord.getPO_Price() + ", ORDER_BY="
				+ PORecord.getOrder_By() + ", CLAIMRULEID=" + PORecord.getClaimRuleId() + ", PO_NUM='"
				+ escape(PORecord.getPO_Num()) + "', INVOICE_NUM='" + escape(PORecord.getInvoiceNum()) + "', INVOICE_DATE="
				+ InvoiceDate + ",INT_NOTE='" + normalize(PORecord.getInt_Note()) + "', NOTE='"
				+ normalize(PORecord.getNote()) + "', POYEAR='" + escape(PORecord.getPOYear()) + "', PRICEREQID="+
				PORecord.getPriceReqID() +" ,BRANCHID='" + escape(PORecord.getBranchID()) +"'" +
				" WHERE POID=" + PORecord.getPOId();
		try {
			DbParam db = DbConfig.getInstance();
			if (db.updateRecord(sql) > 0)
				return PORecord.getPOId();
		} catch (SQLException e) {
			Logger.getLogger(OrderOperator.class).error("Error while execute sql : '" + sql + "'", e);
		}
		return -1;
	}

	/**
	 * Appends one PO history row with the database timestamp and the current session staff.
	 * Returns 1 or -1. The session must have a current staff, since its id is read first.
	 */
	public static int insertPOUpdateHist(int POId, char action) {
		int staffId = LmSession.getCurrentStaff().getStaffId();
		String sql = "INSERT INTO " + Config.getSchema() + ".POUPDATEHIST (POId,DATE,ACTION,STAFFID)" + "VALUES ("
				+ POId + ", CURRENT_TIMESTAMP, '" + action + "', " + staffId + ")";
		try {
			DbParam db = DbConfig.getInstance();
			if (db.updateRecord(sql) > 0)
				return 1;
		} catch (SQLException e) {
			Logger.getLogger(OrderOperator.class).error("Error while execute sql : '" + sql + "'", e);
		}
		return -1;
	}

	/**
	 * Gives a continuation PO the send-order date of the PO it continues. It writes an 'm' history
	 * row dated at the original's latest 'a' date, then a second 'm' row at the current time
	 * through insertPOUpdateHist. Example: original sent on day D, so the continuation gets ('m',
	 * D) and ('m', now) and the method returns 1. Returns -1 if the original has no 'a' row, if
	 * the first insert fails, or if the second insert fails.
	 */
	public static int continuePOHist(int originalPO, int continuePO){
		int staffId = LmSession.getCurrentStaff().getStaffId();
		// MAX over no matching rows still yields one row with NULL, which getDate turns into null,
		// so the null check is what detects a PO that was never sent.
		Date orderDate = loadOrderedDate(originalPO, PO_ACTION_SEND_ORDER);
		
		int tuple = -1;
		if (orderDate != null){
			String sql = "INSERT INTO " + Config.getSchema() + ".POUPDATEHIST (POId,DATE,ACTION,STAFFID)" + "VALUES ("
					+ continuePO + ", '" + DateOperator.timestamp(orderDate,false) + "', '" + PO_ACTION_REMAINING + "', " + staffId + ")";
			try {
				DbParam db = DbConfig.getInstance();
				if (db.updateRecord(sql) > 0)
					tuple = insertPOUpdateHist(continuePO, PO_ACTION_REMAINING);
			} catch (SQLException e) {
				Logger.getLogger(OrderOperator.class).error("Error while execute sql : '" + sql + "'", e);
			}
		}
		
		return tuple;
	}
	
	/**
	 * Inserts an order under the given PO and request and reads back the generated ORDERID in the
	 * same statement. On success it also fills in the bib's resource type when that type is still
	 * unset; the result of that update is ignored. Returns the id, or -1. Note must be non-null
	 * because of normalize.
	 */
	public static int insertOrder(AcqOrderRecord order, int POId, int reqId) {
		String sql = "SELECT ORDERID FROM NEW TABLE (INSERT INTO " + Config.getSchema() + ".ORDER "
				+ "(POID, REQID, BIBID, FULL_PRICE, DISCOUNT, " + "NET_PRICE,OTHER_FEE, RENEWID, STATUS, "
				+ "NOTE, THB_NET, TOTALCOPY, RESTYPE, REASONID, NUMPIECE)" + "VALUES (" + POId + ", " + reqId + ", "
				+ order.getBibId() + ", " + order.getFull_Price() + ", " + order.getDiscount() + ", "
				+ order.getNet_Price() + ", " + order.getOther_Fee() + ", " + order.getRenewId() + ", '"
				+ order.getStatus() + "', '" + normalize(order.getNote()) + "', " + order.getTHB_Net() + "," + order.getTotalCopy() + "," + order.getResType()  + "," + order.getReasonId() + "," + order.getNumPiece() + "))";
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		int ORDERID;


		try {
			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				if (String.valueOf(rs.getString("ORDERID")) != "") {
					ORDERID = Integer.parseInt(String.valueOf(rs.getString("ORDERID")));
					updateResType(order.getResType(), order.getBibId());
					return ORDERID;
				}
			}
			
		} catch (SQLException e) {
			Logger.getLogger(OrderOperator.class).error("Error while execute sql : '" + sql + "'", e);
		} finally {
			db.releaseStatement(rs);
		}
		return -1;
	}

	/**
	 * Rewrites the price, status, note, copy, type, reason and piece columns of one order, keyed
	 * by ORDERID. POID, REQID and BIBID are left as they are; moveOrder changes POID. Returns the
	 * order id when a row changed, otherwise -1.
	 */
	public static int updateOrder(AcqOrderRecord orderRecord) {
		String sql = "UPDATE " + Config.getSchema() + ".ORDER SET " + "Full_PRICE="
				+ orderRecord.getFull_Price() + ", DISCOUNT=" + orderRecord.getDiscount() + ", NET_PRICE="
				+ orderRecord.getNet_Price() + ", OTHER_FEE=" + orderRecord.getOther_Fee() + ", RENEWID='"
				+ orderRecord.getRenewId() + "', STATUS='" + orderRecord.getStatus() + "', NOTE='"
				+ normalize(orderRecord.getNote()) + "', THB_NET=" + orderRecord.getTHB_Net() + ", TOTALCOPY=" + orderRecord.getTotalCopy() + ", RESTYPE="+ orderRecord.getResType() + ", REASONID="+orderRecord.getReasonId()+", NUMPIECE="+orderRecord.getNumPiece()+" WHERE ORDERID="
				+ orderRecord.getOrderId();
		try {
			DbParam db = DbConfig.getInstance();
			if (db.updateRecord(sql) > 0)
				return orderRecord.getOrderId();
		} catch (SQLException e) {
			Logger.getLogger(OrderOperator.class).error("Error while execute sql : '" + sql + "'", e);
		}
		return -1;
	}

	/**
	 * Moves an order to the PO whose id is already set in the record, so setPOId must be called
	 * first. Returns the order id, or -1 when no row matched.
	 */
	public static int moveOrder(AcqOrderRecord orderRecord) {
		String sql = "UPDATE " + Config.getSchema() + ".ORDER SET POID=" + orderRecord.getPOId()
				+ " WHERE ORDERID=" + orderRecord.getOrderId();
		try {
			DbParam db = DbConfig.getInstance();
			if (db.updateRecord(sql) > 0)
				return orderRecord.getOrderId();
		} catch (SQLException e) {
			Logger.getLogger(OrderOperator.class).error("Error while execute sql : '" + sql + "'", e);
		}
		return -1;
	}

	/**
	 * Appends one order history row stamped with the database time and the session staff. Returns
	 * 1 or -1.
	 */
	public static int insertOrderHist(int orderId, char action) {
		int staffId = LmSession.getCurrentStaff().getStaffId();
		String sql = "INSERT INTO " + Config.getSchema() + ".ORDERUPDATEHIST (ORDERID,DATE,ACTION,STAFFID)"
				+ "VALUES (" + orderId + ", CURRENT_TIMESTAMP, '" + action + "', " + staffId + ")";
		try {
			DbParam db = DbConfig.getInstance();
			if (db.updateRecord(sql) > 0)
				return 1;
		} catch (SQLException e) {
			Logger.getLogger(OrderOperator.class).error("Error while execute sql : '" + sql + "'", e);
		}
		return -1;
	}

	/**
	 * Returns the latest history DATE for the PO and action, read with getDate so any time of day
	 * is dropped. Returns null when no such row exists or the query fails. The aggregate yields
	 * one row, so only that row is read.
	 */
	public static Date loadOrderedDate(int poId, char action){
		Date orderedDate = null;
		String sql = "SELECT MAX(DATE) AS MAXDATE FROM " + Config.getSchema() 
				+ ".POUPDATEHIST WHERE POID = " + poId + " AND ACTION = '" + action + "'";
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);

			while (rs.next()) {
				orderedDate = rs.getDate("MAXDATE");
				return orderedDate;
			}
		} catch (SQLException e) {
			Logger.getLogger(OrderOperator.class).error("Error while execute sql : '" + sql + "'", e);
		} finally {
			db.releaseStatement(rs);
		}
		return orderedDate;
	}
	
	/**
	 * Loads one order by id together with its request and its locations and funds. Returns null
	 * when the id is not found or any SQL error occurs, even if the record was partly filled.
	 */
	public static AcqOrderRecord loadOrder(int orderId) {
		AcqOrderRecord orderRecord = null;

		String sql = "SELECT * FROM " + Config.getSchema() + ".ORDER WHERE ORDERID = " + orderId;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			if (rs.next()) {
				orderRecord = new AcqOrderRecord(3);
				orderRecord.setOrderId(rs.getInt("ORDERID"));
				orderRecord.setPOId(rs.getInt("POID"));
				orderRecord.setReqId(rs.getInt("REQID"));
				orderRecord.setBibId(rs.getInt("BIBID"));

				// The price is formatted by StringOperator.toDecimalString and parsed back, so the
				// stored Double is whatever that formatter renders rather than the raw column
				// value.
				Double full_Price = Double.parseDouble(StringOperator.toDecimalString(rs.getDouble("FULL_PRICE"), false));
				orderRecord.setFull_Price(full_Price);

				orderRecord.setDiscount(rs.getInt("DISCOUNT"));

				Double net_Price = Double.parseDouble(StringOperator.toDecimalString(rs.getDouble("NET_PRICE"), false));
				orderRecord.setNet_Price(net_Price);

				orderRecord.setOther_Fee(rs.getDouble("OTHER_FEE"));
				orderRecord.setRenewId(rs.getInt("RENEWID"));
				// Takes only the first character, so STATUS must be a non-empty value for this
				// row.
				orderRecord.setStatus(rs.getString("STATUS").charAt(0));
				orderRecord.setNote(rs.getString("NOTE"));

				Double THB_Net = Double.parseDouble(StringOperator.toDecimalString(rs.getDouble("THB_NET"), false));
				orderRecord.setTHB_Net(THB_Net);
				orderRecord.setTotalCopy(rs.getInt("TOTALCOPY"));
				orderRecord.setResType(rs.getInt("RESTYPE"));
				orderRecord.setReasonId(rs.getInt("REASONID"));
				orderRecord.setNumPiece(rs.getInt("NUMPIECE"));

				// Children are loaded while this result set is still open; each helper opens and
				// releases its own result set on the shared DbParam.
				loadRequest(orderRecord);
				loadOrderLoc(orderRecord);
			}
		} catch (SQLException e) {
			Logger.getLogger(OrderOperator.class).error("Error while execute sql : '" + sql + "'", e);
			orderRecord = null;
		} finally {
			db.releaseStatement(rs);
		}

		return orderRecord;
	}

	/**
	 * Inserts a REQUEST row from the order's request and reads back the generated REQID through
	 * NEW TABLE. BIBID comes from the order, not from the request record. Created and Updated are
	 * written with time of day, in US locale, so both must be non-null. Returns the new id or -1;
	 * nothing is committed.
	 */
	public static int insertRequest(AcqOrderRecord order) {
		
		SimpleDateFormat spdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		
		String sql = "SELECT REQID AS REQUESTID FROM NEW TABLE (" + "INSERT INTO " + Config.getSchema() + ".REQUEST "
				+ "(RESID, BIBID, CREATED, UPDATED, STATUS, " + "TITLE, AUTHOR, ISN, PUBLISHER," + " YEAR,"
				+ " NUMREQUEST, SCORE, NUMVENDOR, FIRSTPATRON, LASTSTAFFID, TYPE)" + "VALUES (" + order.getRequest().getResId()
				+ "," + order.getBibId() + "," + "'" + spdf.format(order.getRequest().getCreated()) + "'," + "'" + spdf.format(order.getRequest().getUpdated())
				+ "'" + "," + "'" + order.getRequest().getStatus() + "'," + "'" + normalize(order.getRequest().getTitle()) + "'," +
				"'" + normalize(order.getRequest().getAuthor()) + "'," +
				"'" + escape(order.getRequest().getIsn()) + "'," +
				"'" + normalize(order.getRequest().getPublisher()) + "'," +
				order.getRequest().getYear() + "," +
				order.getRequest().getNumRequest() + "," +
				order.getRequest().getScore() + "," +
				order.getRequest().getNumVendor() + "," +
				order.getRequest().getFirstPatron() + "," +
				order.getRequest().getLastStaffId() + "," +
				"'" + escape(order.getRequest().getType()) + "'" + "))";
		
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		int REQID;

		try {
			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				if (String.valueOf(rs.getString("REQUESTID")) != "") {
					REQID = Integer.parseInt(rs.getString("REQUESTID"));
					return REQID;
				}
			}
		} catch (SQLException e) {
			Logger.getLogger(OrderOperator.class).error("Error while execute sql : '" + sql + "'", e);
		} finally {
			db.releaseStatement(rs);
		}
		return -1;

	}

	/**
	 * Rewrites a request by REQID and stamps UPDATED with the database time. CREATED and TYPE are
	 * not touched. Returns 1 when a row changed, otherwise -1.
	 */
	public static int updateRequest(AcqRequestRecord RequestRecord) {
		SimpleDateFormat spdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		String staffid;
		// If reading the session staff throws for any reason, LASTSTAFFID is written as SQL NULL
		// instead of stopping the update.
		try {
			staffid=String.valueOf(LmSession.getCurrentStaff().getStaffId());
		} catch (Exception e) {
			staffid="NULL";
		}
		
		String sql = "UPDATE " + Config.getSchema() + ".REQUEST " + "SET "
				+ "RESID=" + RequestRecord.getResId() + ", "
				+ "BIBID=" + RequestRecord.getBibId() + ", " 
				+ "UPDATED=CURRENT_TIMESTAMP, "
				+ "STATUS='" + RequestRecord.getStatus() + "', "
				+ "TITLE='" + normalize(RequestRecord.getTitle()) + "', "
				+ "AUTHOR='" + normalize(RequestRecord.getAuthor()) + "', "
				+ "ISN='" + escape(RequestRecord.getIsn()) + "', "
				+ "PUBLISHER='" + normalize(RequestRecord.getPublisher()) + "', "
				+ "YEAR=" + RequestRecord.getYear() + ", "
				+ "NUMREQUEST=" + RequestRecord.getNumRequest() + ", "
				+ "SCORE=" + RequestRecord.getScore() + ", "
				+ "NUMVENDOR=" + RequestRecord.getNumVendor() + ", "
				+ "FIRSTPATRON=" + RequestRecord.getFirstPatron() + ", "
				+ "LASTSTAFFID=" + staffid + " "
				+ "WHERE " + "REQID=" + RequestRecord.getReqId();
		try {
			DbParam db = DbConfig.getInstance();
			if (db.updateRecord(sql) > 0)
				return 1;
		} catch (SQLException e) {
			Logger.getLogger(OrderOperator.class).error("Error while execute sql : '" + sql + "'", e);
		}
		return -1;
	}

	/**
	 * Links one patron to a request as a PATRONREQUEST row. The request date is kept with time of
	 * day and must be non-null. Returns 1 or -1.
	 */
	public static int insertPatronRequest(PatronRequestRecord patronReq, int reqId) {
		SimpleDateFormat spdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		String sql = "INSERT INTO " + Config.getSchema() + ".PATRONREQUEST "
				+ "(REQID,PTNID,STAFFID," + "REQUESTDATE,"
				+ "NOTIFYSTATUS,RESERVATION," 
				+"BRANCHID)" +
				"VALUES (" + reqId + ", "
				+ patronReq.getPtnId() + ", "
				+ patronReq.getStaffId() + ", " + "'"
				+ spdf.format(patronReq.getRequestDate()) + "', " + "'"
				+ patronReq.getNotifyStatus() + "', '"
				+ patronReq.getReservation() + "', '"
				+ escape(patronReq.getBranchId()) + "')";

		try {
			DbParam db = DbConfig.getInstance();
			if (db.updateRecord(sql) > 0)
				return 1;
		} catch (SQLException e) {
			Logger.getLogger(OrderOperator.class).error("Error while execute sql : '" + sql + "'", e);
		}
		return -1;
	}

	/**
	 * Inserts a delivery location for an order, reads back its ORDERLOCID, then inserts each of
	 * its fund rows under that id. Example: a location with two funds gives one ORDERLOC row and
	 * two ORDERLOC_FUND rows, and returns the new id. A failed fund insert returns -1 at once,
	 * leaving the rows already written for the caller to roll back.
	 */
	public static int insertOrderLoc(AcqOrderLocRecord orderLocRecord) {
		int orderLocId = -1;

		// Start and end dates are stored as dates without time, and both must be non-null.
		SimpleDateFormat spdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

		String sql = "SELECT ORDERLOCID AS ORDERLOCID FROM NEW TABLE (" + "INSERT INTO " + Config.getSchema()
				+ ".ORDERLOC " + "(ORDERID, RECEIVE_LOC, PERM_SHELF, TEMP_SHELF, START_DATE, END_DATE" +
				", NUM_ISSUE, NUM_COPY, NUM_VOLUME, HANDLINGCODE) " + "VALUES ("
				+ orderLocRecord.getOrderId() + ",'"
				+ escape(orderLocRecord.getReceive_Loc()) + "',"
				+ orderLocRecord.getPerm_Shelf() + ","
				+ orderLocRecord.getTemp_Shelf() + ","
				+ "'" + spdf.format(orderLocRecord.getStart_Date()) + "',"
				+ "'" + spdf.format(orderLocRecord.getEnd_Date()) + "',"
				+ orderLocRecord.getNum_Issue() + "," + orderLocRecord.getNum_Copy() + ","
				+ orderLocRecord.getNum_Volume() + "," + orderLocRecord.getHandlingCode() + "))";

		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;

		try {
			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				if (String.valueOf(rs.getString("ORDERLOCID")) != "") {
					orderLocId = rs.getInt("ORDERLOCID");
					break;
				}
			}
		} catch (SQLException e) {
			Logger.getLogger(OrderOperator.class).error("Error while execute sql : '" + sql + "'", e);
			return -1;
		} finally {
			db.releaseStatement(rs);
		}

		// Runs after the result set is released, so the fund inserts do not overlap the open
		// cursor.
		for (int i = 0; i < orderLocRecord.countOrderLocFund(); i++) {
			if (insertOrderFund(orderLocRecord.getOrderLocFund(i), orderLocId) == -1) {
				return -1;
			}
		}
		return orderLocId;
	}

	/**
	 * Updates shelf, date, count and handling columns of one location, keyed by ORDERLOCID.
	 * RECEIVE_LOC, ORDERID and the fund rows are left as they are; the fund methods below change
	 * those rows. Returns the location id or -1.
	 */
	public static int updateOrderLoc(AcqOrderLocRecord orderLoc) {
		SimpleDateFormat spdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

		String sql = "UPDATE " + Config.getSchema() + ".ORDERLOC SET " + "PERM_SHELF="
				+ orderLoc.getPerm_Shelf() + ", TEMP_SHELF=" + orderLoc.getTemp_Shelf()
				+ ", START_DATE=" + "'" + spdf.format(orderLoc.getStart_Date()) + "'" + ", END_DATE="
				+ "'" + spdf.format(orderLoc.getEnd_Date()) + "'"+ ", NUM_ISSUE=" + orderLoc.getNum_Issue()
				+ ", NUM_COPY=" + orderLoc.getNum_Copy() + ", NUM_VOLUME="+ orderLoc.getNum_Volume() +
				", HANDLINGCODE=" + orderLoc.getHandlingCode()
				+ " WHERE ORDERLOCID=" + orderLoc.getOrderLocId();

		try {
			DbParam db = DbConfig.getInstance();
			if (db.updateRecord(sql) > 0)
				return orderLoc.getOrderLocId();
		} catch (SQLException e) {
			Logger.getLogger(OrderOperator.class).error("Error while execute sql : '" + sql + "'", e);
		}

		return -1;
	}

	/**
	 * Re-points a location to the order id set in the record. On success it returns that order id,
	 * not the location id.
	 */
	public static int moveOrderLoc(AcqOrderLocRecord orderLocRecord) {
		String sql = "UPDATE " + Config.getSchema() + ".ORDERLOC SET " + "ORDERID="
				+ orderLocRecord.getOrderId() + " WHERE ORDERLOCID="
				+ orderLocRecord.getOrderLocId();
		try {
			DbParam db = DbConfig.getInstance();
			if (db.updateRecord(sql) > 0)
				return orderLocRecord.getOrderId();
		} catch (SQLException e) {
			Logger.getLogger(OrderOperator.class).error("Error while execute sql : '" + sql + "'", e);
		}
		return -1;
	}

	/**
	 * Deletes the location row and then its fund rows. The value returned reflects only the second
	 * delete's row count.
	 */
	public static int deleteOrderLoc(int orderLocId) {
		String sql = "DELETE FROM " + Config.getSchema() + ".ORDERLOC WHERE ORDERLOCID = " + orderLocId;
		try {
			DbParam db = DbConfig.getInstance();
			db.updateRecord(sql);

			sql = "DELETE FROM " + Config.getSchema() + ".ORDERLOC_FUND WHERE ORDERLOCID = " + orderLocId;
			if (db.updateRecord(sql) > 0)
				return 1;
		} catch (SQLException e) {
			Logger.getLogger(OrderOperator.class).error("Error while execute sql : '" + sql + "'", e);
		}

		return -1;
	}

	/**
	 * Adds one fund amount for a location. The location's id is passed in rather than read from
	 * the fund record, because insertOrderLoc learns it only after its own insert.
	 */
	public static int insertOrderFund(AcqOrderLocFundRecord orderFund, int orderLocId) {
		String sql = "INSERT INTO " + Config.getSchema() + ".ORDERLOC_FUND "
				+ "(ORDERLOCID, FUNDID, AMOUNT)" + "VALUES (" + orderLocId
				+ "," + orderFund.getFundId() + "," + orderFund.getAmount()
				+ ")";
		try {
			DbParam db = DbConfig.getInstance();
			if (db.updateRecord(sql) > 0)
				return 1;
		} catch (SQLException e) {
			Logger.getLogger(OrderOperator.class).error("Error while execute sql : '" + sql + "'", e);
		}
		return -1;
	}

	/**
	 * Changes the amount of one fund row, identified by the pair of ORDERLOCID and FUNDID. Returns
	 * 1, or -1 when no such pair exists.
	 */
	public static int updateOrderFund(AcqOrderLocFundRecord orderFund) {
		String sql = "UPDATE " + Config.getSchema() + ".ORDERLOC_FUND SET AMOUNT = "
				+ orderFund.getAmount() + " WHERE ORDERLOCID = " + orderFund.getOrderLocId()
				+ " AND FUNDID = " + orderFund.getFundId();
		try {
			DbParam db = DbConfig.getInstance();
			if (db.updateRecord(sql) > 0)
				return 1;
		} catch (SQLException e) {
			Logger.getLogger(OrderOperator.class).error("Error while execute sql : '" + sql + "'", e);
		}
		return -1;
	}

	/**
	 * Removes one fund row by ORDERLOCID and FUNDID. Returns 1, or -1 when nothing matched.
	 */
	public static int deleteOrderFund(AcqOrderLocFundRecord orderFund) {
		String sql = "DELETE FROM " + Config.getSchema() + ".ORDERLOC_FUND " + " WHERE ORDERLOCID = "
				+ orderFund.getOrderLocId() + " AND FUNDID = " + orderFund.getFundId();
		try {
			DbParam db = DbConfig.getInstance();
			if (db.updateRecord(sql) > 0)
				return 1;
		} catch (SQLException e) {
			Logger.getLogger(OrderOperator.class).error("Error while execute sql : '" + sql + "'", e);
		}
		return -1;
	}
	
	/**
	 * Rewrites a vendor by VENID. CREATED and UPDATED are written from the record's own dates as
	 * yyyy-MM-dd, so both must be non-null; unlike the other updates, the database time is not
	 * used. Returns 1 when a row changed, otherwise -1. The error log names the vendor id rather
	 * than the SQL.
	 */
	public static int updateVendor(VendorRecord VendorRecord1){
		
		SimpleDateFormat spdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String sql = "UPDATE " + Config.getSchema() + ".VENDOR SET "
				+ "CREATED='" + spdf.format(VendorRecord1.getCreated()) + "', " 
				+ "UPDATED='" +  spdf.format(VendorRecord1.getUpdated()) + "', " 
				+ "REVISION=" + VendorRecord1.getRevision() + ", " 
				+ "REC_STATE='" + VendorRecord1.getRec_state() + "', " 
				// PASSWORD is left alone: the vendor records read here do not load it (ENCRYPTed by
				// the vendor dialog), so writing it back would blank the vendor's password.
				+ "VEN_CODE='" + escape(VendorRecord1.getVen_code()) + "', "
				+ "VEN_CODE2='" + escape(VendorRecord1.getVen_code2()) + "', "
				+ "VENDOR_TYPE='" + escape(VendorRecord1.getVen_type()) + "', "
				+ "COUNTRY='" + escape(VendorRecord1.getCountry()) + "', "
				+ "DELIVER_LEN=" + VendorRecord1.getDeliver_len() + ", "
				+ "CURRENCYTYPE='" + escape(VendorRecord1.getCurrencyType()) + "', "
				+ "TOTAL_ORDER=" + VendorRecord1.getTotal_order() + ", "
				+ "ONGOING_ORDER=" + VendorRecord1.getOngoing_order() + ", "
				+ "CANCEL_ORDER=" + VendorRecord1.getCancel_order() + ", "
				+ "ITEM_DELIVER=" + VendorRecord1.getItem_deliver() + ", "
				+ "NUM_CLAIM=" + VendorRecord1.getNum_claim() + ", "
				+ "ORDER_CLAIM=" + VendorRecord1.getOrder_claim() + ", "
				+ "LATE_LEN=" + VendorRecord1.getLate_len() + ", "
				+ "RUSH_LEN=" + VendorRecord1.getRush_len() + ", "
				+ "REPEAT_LEN=" + VendorRecord1.getRepeat_len() + ", "
				+ "DISCOUNT=" + VendorRecord1.getDiscount() + ", "
				+ "CANCELLED_AMNT=" + VendorRecord1.getCancelled_amnt() + ", "
				+ "UNPAID_AMNT=" + VendorRecord1.getUnpaid_amnt() + ", "
				+ "PAID_AMNT=" + VendorRecord1.getPaid_amnt() + ", "
				+ "LANG='" + escape(VendorRecord1.getLang()) + "', "
				+ "NAME='" + normalize(VendorRecord1.getName()) + "', "
				+ "ACCT_NUM='" + normalize(VendorRecord1.getAcct_num()) + "', "
				+ "TAX_NUMBER='" + escape(VendorRecord1.getTax_number()) + "', "
				+ "CONTACT_NAME='" + normalize(VendorRecord1.getContact_name()) + "', "
				+ "ADDRESS1='" + normalize(VendorRecord1.getAddress1()) + "', "
				+ "ADDRESS2='" + normalize(VendorRecord1.getAddress2()) + "', "
				+ "PHONE1='" + escape(VendorRecord1.getPhone1()) + "', "
				+ "PHONE2='" + escape(VendorRecord1.getPhone2()) + "', "
				+ "FAX='" + escape(VendorRecord1.getFax()) + "', "
				+ "EMAIL='" + escape(VendorRecord1.getEmail()) + "', "
				+ "URL='" + normalize(VendorRecord1.getUrl()) + "', "
				+ "INT_NOTE='" + normalize(VendorRecord1.getInt_note()) + "', "
				+ "NOTE='" + normalize(VendorRecord1.getNote()) + "' "
				+ "WHERE VENID =" + VendorRecord1.getVenid();
		
		try {
			DbParam db = DbConfig.getInstance();
			if (db.updateRecord(sql) > 0)
				return 1;
		} catch (SQLException e) {
			Logger.getLogger(OrderOperator.class).error("Error while updating vendor " + VendorRecord1.getVenid(), e);
		}
		return -1;
	
	}
	
	/**
	 * Sets a bib's resource type only while it is still -1, so the first order fixes it. Example:
	 * a bib at -1 gets an order of type 2 and becomes 2; a later order of type 3 leaves it at 2.
	 */
	private static int updateResType(int resType, int bibid) {
		String sql = "UPDATE " + Config.getSchema() + ".BIBBASE SET RESTYPE=" + resType + " WHERE BIBID=" + bibid + " AND RESTYPE = -1";
		try {
			DbParam db = DbConfig.getInstance();
			if (db.updateRecord(sql) > 0)
				return 1;
		} catch (SQLException e) {
			Logger.getLogger(OrderOperator.class).error("Error while execute sql : '" + sql + "'", e);
		}
		return -1;
	}
	
	/**
	 * Copies the current row into a new PO record; the caller moves the cursor. REC_STATE, PO_TYPE
	 * and PO_STATUS must be non-empty because their first character is taken. CREATED and UPDATED
	 * are read with getDate, so time of day is lost.
	 */
	private static AcqPORecord loadDatatoPORecord(ResultSet rs) throws SQLException {
		AcqPORecord PORecord = new AcqPORecord();

		PORecord.setPOId(rs.getInt("POID"));
		PORecord.setCreated(rs.getDate("CREATED"));
		PORecord.setUpdated(rs.getDate("UPDATED"));
		PORecord.setRevision(rs.getInt("REVISION"));
		PORecord.setRec_state(rs.getString("REC_STATE").charAt(0));
		PORecord.setAcqMthId(rs.getInt("ACQMTHID"));
		PORecord.setVenId(rs.getInt("VENID"));
		PORecord.setPayTypeId(rs.getInt("PAYTYPEID"));
		PORecord.setDeliver(rs.getDate("DELIVER"));
		PORecord.setPO_Type(rs.getString("PO_TYPE").charAt(0));
		PORecord.setPO_Status(rs.getString("PO_STATUS").charAt(0));
		PORecord.setCurrencyType(rs.getString("CURRENCYTYPE"));
		PORecord.setExchangeRate(rs.getDouble("EXCHANGERATE"));

		Double po_Price = Double.parseDouble(StringOperator.toDecimalString(rs.getDouble("PO_PRICE"), false));
		PORecord.setPO_Price(po_Price);

		PORecord.setOrder_By(rs.getInt("ORDER_BY"));
		PORecord.setClaimRuleId(rs.getInt("CLAIMRULEID"));
		PORecord.setPO_Num(rs.getString("PO_NUM"));
		PORecord.setInvoiceNum(rs.getString("INVOICE_NUM"));
		PORecord.setInvoiceDate(rs.getDate("INVOICE_DATE"));
		PORecord.setInt_Note(rs.getString("INT_NOTE"));
		PORecord.setNote(rs.getString("NOTE"));
		PORecord.setPOYear(rs.getString("POYEAR"));
		PORecord.setPriceRequestID(rs.getInt("PRICEREQID"));
		PORecord.setBranchID(rs.getString("BRANCHID"));
		
		return PORecord;
	}

	/**
	 * Loads one PO with its orders built in the given mode. When the POID is not found or SQL
	 * fails, it returns a fresh AcqPORecord from the no-arg constructor rather than null.
	 */
	public static AcqPORecord loadPO(int POId, int orderMode) {
		String sql = "SELECT * FROM " + Config.getSchema() + ".PO WHERE POID =" + POId;

		AcqPORecord PORecord = new AcqPORecord();
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				PORecord = loadDatatoPORecord(rs);
				loadOrder(PORecord, orderMode);
			}
		} catch (SQLException e) {
			Logger.getLogger(OrderOperator.class).error("Error while execute sql : '" + sql + "'", e);
		} finally {
			db.releaseStatement(rs);
		}
		return PORecord;
	}

	/**
	 * Loads every PO for a year, optionally filtered by status list and branch, newest POID first,
	 * each with its orders fully loaded. This costs several queries per order. A failure part way
	 * returns the POs loaded so far.
	 */
	public static ArrayList<AcqPORecord> loadPOList(String status, String year, int orderMode, String branchId) {
		// prepareLoadPOList takes year before status, the reverse of this method's parameters, so
		// the arguments are swapped here on purpose.
		String sql = prepareLoadPOList( year, status, branchId);
		ArrayList<AcqPORecord> POList = new ArrayList<AcqPORecord>();
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {

			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				AcqPORecord PORecord = new AcqPORecord();
				PORecord = loadDatatoPORecord(rs);
				loadOrder(PORecord, orderMode);
				POList.add(PORecord);
			}
		} catch (SQLException e) {
			Logger.getLogger(OrderOperator.class).error("Error while execute sql : '" + sql + "'", e);
		} finally {
			db.releaseStatement(rs);
		}
		return POList;
	}
	
	/**
	 * Builds the PO list query. status goes into IN ( ) unchanged, so it must already be a quoted
	 * list such as PO_STATUS. An empty status drops that filter; a null status throws. Example:
	 * status "'c','o'" and branch "abc" give WHERE POYEAR = '<year>' AND PO_STATUS IN ('c','o')
	 * AND BRANCHID = 'abc' ORDER BY POID DESC.
	 */
	private static String prepareLoadPOList(String year, String status, String branchId) {
		String sql = "";
		String store = "SELECT * FROM " + Config.getSchema() + ".PO WHERE POYEAR = '" + escape(year) + "' ";
		if(!status.equals("")){
			store = store.concat(" AND PO_STATUS IN (" + status + ")");
		}
		if(branchId != null && branchId.length() > 0){
			store = store.concat(" AND BRANCHID = '" + escape(branchId) + "' ");
		} 
		sql = store.concat(" ORDER BY POID DESC");
		
		return sql;
	}

	/**
	 * Adds to the PO every order whose status is not 'd', each with its request, locations and
	 * funds, each built with the given mode. No ORDER BY is used, so the order of the list comes
	 * from the database. An SQL error leaves the orders read so far attached.
	 */
	private static void loadOrder(AcqPORecord PORecord, int Mode) {		
		String sql = "SELECT * FROM " + Config.getSchema() + ".ORDER WHERE POID = " + PORecord.getPOId()
				+ " AND STATUS != '" + 'd' + "'";

		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				AcqOrderRecord orderRecord = new AcqOrderRecord(Mode);
				orderRecord.setOrderId(rs.getInt("ORDERID"));
				orderRecord.setPOId(rs.getInt("POID"));
				orderRecord.setReqId(rs.getInt("REQID"));
				orderRecord.setBibId(rs.getInt("BIBID"));
				Double full_Price = Double.parseDouble(StringOperator.toDecimalString(rs.getDouble("FULL_PRICE"), false));
				orderRecord.setFull_Price(full_Price);
				orderRecord.setDiscount(rs.getInt("DISCOUNT"));
				Double net_Price = Double.parseDouble(StringOperator.toDecimalString(rs.getDouble("NET_PRICE"), false));
				orderRecord.setNet_Price(net_Price);
				orderRecord.setOther_Fee(rs.getDouble("OTHER_FEE"));
				orderRecord.setRenewId(rs.getInt("RENEWID"));
				orderRecord.setStatus(rs.getString("STATUS").charAt(0));
				orderRecord.setNote(rs.getString("NOTE"));
				Double THB_Net = Double
						.parseDouble(StringOperator.toDecimalString(rs.getDouble("THB_NET"), false));
				orderRecord.setTHB_Net(THB_Net);
				orderRecord.setTotalCopy(rs.getInt("TOTALCOPY"));
				orderRecord.setResType(rs.getInt("RESTYPE"));
				orderRecord.setReasonId(rs.getInt("REASONID"));
				orderRecord.setNumPiece(rs.getInt("NUMPIECE"));

				loadRequest(orderRecord);
				loadOrderLoc(orderRecord);
				PORecord.addOrder(orderRecord);
			}
		} catch (SQLException e) {
			Logger.getLogger(OrderOperator.class).error("Error while execute sql : '" + sql + "'", e);
		} finally {
			db.releaseStatement(rs);
		}
	}

	/**
	 * Fills the order's existing request object in place, so getRequest must be non-null. When no
	 * REQUEST row matches, the object keeps its previous values. TYPE and LASTSTAFFID are not read
	 * back. Patron requests are appended for each row found.
	 */
	public static void loadRequest(AcqOrderRecord orderRecord) {
		String sql = "SELECT * FROM " + Config.getSchema() + ".REQUEST " + "WHERE REQID = "
				+ orderRecord.getReqId();
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			AcqRequestRecord requestRecord = orderRecord.getRequest();
			while (rs.next()) {
				requestRecord.setReqId(rs.getInt("REQID"));
				requestRecord.setResId(rs.getInt("RESID"));
				requestRecord.setBibId(rs.getInt("BIBID"));
				requestRecord.setCreated(rs.getDate("CREATED"));
				requestRecord.setUpdated(rs.getDate("UPDATED"));
				requestRecord.setStatus(rs.getString("STATUS").charAt(0));
				requestRecord.setTitle(rs.getString("TITLE"));
				requestRecord.setAuthor(rs.getString("AUTHOR"));
				requestRecord.setIsn(rs.getString("ISN"));
				requestRecord.setPublisher(rs.getString("PUBLISHER"));
				requestRecord.setYear(rs.getInt("YEAR"));
				requestRecord.setNumRequest(rs.getInt("NUMREQUEST"));
				requestRecord.setScore(rs.getInt("SCORE"));

				requestRecord.setNumVendor(rs.getInt("NUMVENDOR"));
				requestRecord.setFirstPatron(rs.getInt("FIRSTPATRON"));

				loadPatronRequest(requestRecord);
			}
		} catch (SQLException e) {
			Logger.getLogger(OrderOperator.class).error("Error while execute sql : '" + sql + "'", e);
		} finally {
			db.releaseStatement(rs);
		}
	}

	/**
	 * Appends each PATRONREQUEST row for the request. NOTIFYSTATUS and RESERVATION must be
	 * non-empty because their first character is taken.
	 */
	private static void loadPatronRequest(AcqRequestRecord requestRecord) {
		String sql = "SELECT * FROM " + Config.getSchema() + ".PATRONREQUEST "
				+ "WHERE REQID = " + requestRecord.getReqId();

		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				requestRecord.addPatronRequest(rs.getInt("REQID"), rs.getInt("PTNID"), rs.getInt("STAFFID"),
						rs.getDate("REQUESTDATE"), rs.getString("NOTIFYSTATUS").charAt(0), rs
								.getString("RESERVATION").charAt(0), rs.getString("BRANCHID"));
			}
		} catch (SQLException e) {
			Logger.getLogger(OrderOperator.class).error("Error while execute sql : '" + sql + "'", e);
		} finally {
			db.releaseStatement(rs);
		}
	}

	/**
	 * Builds one location record per ORDERLOC row of the order, loads its funds, and appends it to
	 * the order.
	 */
	private static void loadOrderLoc(AcqOrderRecord orderRecord) {
		String sql = "SELECT * FROM " + Config.getSchema() + ".ORDERLOC " + "WHERE ORDERID = "
				+ orderRecord.getOrderId();

		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				AcqOrderLocRecord orderLoc = new AcqOrderLocRecord();
				orderLoc.setOrderLocId(rs.getInt("ORDERLOCID"));
				orderLoc.setOrderId(rs.getInt("ORDERID"));
				orderLoc.setReceive_Loc(rs.getString("RECEIVE_LOC"));
				orderLoc.setPerm_Shelf(rs.getInt("PERM_SHELF"));
				orderLoc.setTemp_Shelf(rs.getInt("TEMP_SHELF"));
				orderLoc.setStart_Date(rs.getDate("START_DATE"));
				orderLoc.setEnd_Date(rs.getDate("END_DATE"));
				orderLoc.setNum_Issue(rs.getInt("NUM_ISSUE"));
				orderLoc.setNum_Copy(rs.getInt("NUM_COPY"));
				orderLoc.setNum_Volume(rs.getInt("NUM_VOLUME"));
				orderLoc.setHandlingCode(rs.getInt("HANDLINGCODE"));

				loadOrderLocFund(orderLoc);
				orderRecord.addOrderLoc(orderLoc);
			}
		} catch (SQLException e) {
			Logger.getLogger(OrderOperator.class).error("Error while execute sql : '" + sql + "'", e);
		} finally {
			db.releaseStatement(rs);
		}
	}

	/**
	 * Appends one fund record per ORDERLOC_FUND row. The amount goes through toDecimalString and
	 * back, like the prices.
	 */
	private static void loadOrderLocFund(AcqOrderLocRecord orderLoc) {
		String sql = "SELECT * FROM " + Config.getSchema() + ".ORDERLOC_FUND "
				+ "WHERE ORDERLOCID = " + orderLoc.getOrderLocId();
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				AcqOrderLocFundRecord orderLocFund = new AcqOrderLocFundRecord();
				orderLocFund.setOrderLocId(rs.getInt("ORDERLOCID"));
				orderLocFund.setFundId(rs.getInt("FUNDID"));

				Double amount = Double.parseDouble(StringOperator.toDecimalString(rs.getDouble("AMOUNT"), false));
				orderLocFund.setAmount(amount);
				orderLoc.addOrderLocFund(orderLocFund);
			}
		} catch (SQLException e) {
			Logger.getLogger(OrderOperator.class).error("Error while execute sql : '" + sql + "'", e);
		} finally {
			db.releaseStatement(rs);
		}
	}

	/**
	 * Gives a SQL date literal for direct use in the statement: null becomes the unquoted word
	 * null (SQL NULL), and a date becomes a quoted yyyy-MM-dd with the time dropped.
	 */
	private static String convertNull(Date input) {
		if (input == null) {
			return "null";
		}

		SimpleDateFormat spdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		return "'" + spdf.format(input) + "'";
	}

	/**
	 * Creates a bibliographic record for an order that has none. It starts from the template
	 * chosen by the order's resource type, lets ResourceConvertor fill fields from the request
	 * using the type's publication type, saves the record, then sets BIBBASE.RESTYPE on it.
	 * Returns the new record id, or -1 if that RESTYPE update throws.
	 */
	public static int createBib(AcqOrderRecord OrderRecord) {
		LMRecord record = LMRecordFactory.createLMRecord('b');
		int tmpId = getTemplateId(OrderRecord.getResType());
		RecordOperator.loadRecordFromTemplate(record, tmpId);
		ResourceConvertor marcConf = new ResourceConvertor();
		char pubType = ResourceTypeOperator.getPubType(OrderRecord.getResType());
		marcConf.compressToLMRecord(OrderRecord.getRequest(), record, pubType, OrderRecord.getResType());
		RecordOperator.saveRecord(record, true, HeadingChangeOperator.CHANGE_FROM_CREATE);
		String sql = "UPDATE " + Config.getSchema() + ".BIBBASE " + "SET RESTYPE = "
				+ OrderRecord.getResType() + " WHERE BIBID = " + record.getRecordId();
		try {
			DbParam db = DbConfig.getInstance();
			db.updateRecord(sql);
		} catch (SQLException e) {
			Logger.getLogger(OrderOperator.class).error("Error while execute sql : '" + sql + "'", e);
			return -1;
		}
		return record.getRecordId();
	}

	/**
	 * Picks a template id from config value 17, split on '/'. Types 1 to 5 choose positions 0 to
	 * 4, and any other type uses position 0. Example: "10/11/12/13/14" with type 3 gives 12, and
	 * with type 7 gives 10. The value needs as many parts as the highest type requested.
	 */
	private static int getTemplateId(int resType) {
		String[] tmpConf = LmConfig.getValue(17).split("/");
		if (resType == 1)
			return Integer.parseInt(tmpConf[0]);
		else if (resType == 2)
			return Integer.parseInt(tmpConf[1]);
		else if (resType == 3)
			return Integer.parseInt(tmpConf[2]);
		else if (resType == 4)
			return Integer.parseInt(tmpConf[3]);
		else if (resType == 5)
			return Integer.parseInt(tmpConf[4]);
		else
			return Integer.parseInt(tmpConf[0]);

	}

	/**
	 * Doubles every single quote so the text can sit inside a SQL string literal: it's becomes
	 * it''s. Throws on null input.
	 */
	private static String normalize(String input) {
		input = input.replaceAll("'", "''");
		return input;
	}

	/**
	 * Does the same as normalize but takes any object through String.valueOf, so numbers and chars
	 * pass and null becomes the text null.
	 */
	private static String escape(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Merges two search results by BibId. Every first-list entry is kept in its order; for each,
	 * the first second-list entry with the same bib is removed, and the rest of secondList is
	 * appended. Example: first [bib 1, bib 2] and second [bib 2, bib 3] give [1, 2 (from first),
	 * 3]. The caller's secondList is changed by the removals.
	 */
	public static ArrayList<AcqOrderRecord> mergeSearchList(ArrayList<AcqOrderRecord> firstList, ArrayList<AcqOrderRecord> secondList) {
		ArrayList<AcqOrderRecord> resultList = new ArrayList<AcqOrderRecord>();

		for (int i = 0; i < firstList.size(); i++) {
			if (secondList.size() != 0) {
				for (int j = 0; j < secondList.size(); j++) {
					if (firstList.get(i).getBibId() == secondList.get(j).getBibId()) {
						resultList.add(firstList.get(i));
						secondList.remove(j);
						break;
					} else if (j + 1 == secondList.size()) {
						resultList.add(firstList.get(i));
					}
				}
			} else {
				resultList.add(firstList.get(i));
			}
		}
		for (int i = 0; i < secondList.size(); i++) {
			resultList.add(secondList.get(i));
		}

		for (int i = 0; i < resultList.size(); i++) {
			// Prints each merged entry to standard output.
			System.out.println("BY MERGE " + resultList.get(i).getBibId() + "," + resultList.get(i).getResType());
		}
		return resultList;
	}

	/**
	 * In one statement, marks as 'f' every order of the PO that has status 'p' and a resource type
	 * whose PUB_TYPE is 'd', and reads back their ids through FINAL TABLE. It writes a finish
	 * history row for each, then commits. Returns false after a rollback on SQLException. A
	 * history insert returning -1 does not stop the commit.
	 */
	public static boolean receiveNonMonograph(int poId) {
		DbParam db = DbConfig.getInstance();

		String sql = "";
		ResultSet rs = null;
		try {
			sql = "SELECT ORDERID FROM FINAL TABLE (UPDATE " 
				+ Config.getSchema() + ".ORDER SET " 
				+ "Status = '" + 'f' + "'"
				+ " WHERE ORDERID IN (SELECT ORDERID FROM " + Config.getSchema() + ".ORDER ord" 
				+ " JOIN " + Config.getSchema() + ".RESOURCE_TYPE rt ON ord.RESTYPE = rt.RESTYPECODE"
				+ " WHERE ord.Status = '" + 'p' + "'" 
				+ " AND rt.PUB_TYPE = 'd'" 
				+ " AND ord.POID = " + poId + "))";			
			rs = db.retrieveResultSet(sql);
			while (rs.next()){
				insertOrderHist(rs.getInt("ORDERID"),  ORDER_ACTION_FINISH);
			}
			db.commit();
			return true;
			
		} catch (SQLException e) {
			db.rollback();
			Logger.getLogger(ResourceTypeOperator.class).error("Cannot finish order, sql:" + sql, e);
			return false;
		} finally {
			db.releaseStatement(rs);
		}
	}

	/**
	 * Receives an order across all its locations: one new item per copy, saved, then the order is
	 * set to 'f' with its NUMPIECE, a finish history row is written, and all is committed. Returns
	 * the saved items, or an empty list after a rollback. With zero copies nothing is saved, saved
	 * stays null, and the order is left untouched without a commit.
	 */
	@Deprecated
	public static ArrayList<LMRecord> receiveMonograph(AcqOrderRecord order, double exchangeRate) { // receive monograph
		DbParam db = DbConfig.getInstance();
		String sql = "";
		ArrayList<LMRecord> newItems = new ArrayList<LMRecord>();
		ArrayList<AcqOrderLocRecord> orderlocs = order.getOrderLocList();
		
		List<LMRecord> items = RecordOperator.loadAttachedRecord(order.getBibId(), 'i');
		// Copy numbers continue from the highest numeric COPY_NUM among all of the bib's items.
		// Example: existing "1", "3" and "x" give 3, and two locations with 2 and 1 copies then
		// produce copies 4, 5 and 6.
		int maxCopy = 0;
		// search for max COPY_NUM in the attached items
		for(int i=0; i<items.size(); i++){
			String copy_num = items.get(i).getFixedField().getValue("COPY_NUM");
			if(copy_num.matches("\\d+")){
				maxCopy = Math.max(maxCopy, Integer.parseInt(copy_num));
			}
		}
		for(int i=0; i<orderlocs.size(); i++){
			AcqOrderLocRecord orderloc = orderlocs.get(i);
			for(int j=0; j<orderloc.getNum_Copy(); j++){
				LMRecord newItem = LMRecordFactory.createLMRecord('i', null, order.getBibId());
				LMRecordFactory.resetLMRecordSomeField(newItem);
				
				newItem.getFixedField().setValue("REC_STATE", "s");
				newItem.getFixedField().setValue("BIBID", String.valueOf(order.getBibId()));
				newItem.getFixedField().setValue("LOCID", orderloc.getReceive_Loc() );
				newItem.getFixedField().setValue("COPY_NUM", String.valueOf( ++maxCopy ) );
				// The price is the order's full price times the exchange rate, in local terms:
				// 12.5 at rate 30 gives 375, then formatted by toDecimalString.
				newItem.getFixedField().setValue("PRICE", StringOperator.toDecimalString( order.getFull_Price()*exchangeRate,false) );
				newItem.getFixedField().setValue("BARCODE", LMRecordFactory.genNewItemBarcode() );
				// item status is set to 'c' by default
				newItem.getFixedField().setValue("ITEM_STATUS", "c");
				newItem.getFixedField().setValue("INT_NOTE", "From order " + order.getOrderId() + " by patron " + order.getRequest().getPatronName());
				newItems.add(newItem);
			}
		}

		Logger.getLogger(OrderOperator.class).debug("Receive order " + order.getOrderId());
		// save each new item
		SaveReport saved = null;
		for(int i = 0; i< newItems.size(); i++){
			saved = RecordOperator.saveRecord(newItems.get(i), true, HeadingChangeOperator.CHANGE_FROM_CREATE);
			// The first failed save rolls back and empties the list, so the caller sees no items
			// and the order status is not changed.
			if(!saved.isSaved()){
				DbConfig.getInstance().rollback();
				newItems.clear();
				break;
			}
		}
		if(saved!=null && saved.isSaved()){
			try {
				// change order status 
				sql = "UPDATE " + Config.getSchema() + ".ORDER SET Status = '" + 'f' + "'" 
				                 + ", NUMPIECE = " + order.getNumPiece()
					+ " WHERE ORDERID = " + order.getOrderId();
				if(db.updateRecord(sql) > 0){
					// update history
					if(insertOrderHist(order.getOrderId(),  ORDER_ACTION_FINISH) == -1){
						db.rollback();
						newItems.clear();
					}else{
						db.commit();
						order.setStatus('f');
					}
				}else{
					db.rollback();
					newItems.clear();
				}
			} catch (SQLException e) {
				db.rollback();
				Logger.getLogger(OrderOperator.class).error("Cannot finish order, sql:" + sql, e);
				newItems.clear();
			}
		}
		return newItems;
	}

	/**
	 * Receives one location of an order. It builds items for that location, saves them, sets the
	 * order to 'f' with its NUMPIECE, writes a finish history row and one ORDERRECEIVE row per
	 * item, then commits and returns the items. Any failure rolls back and returns an empty list.
	 * As in the older overload, zero items means no status change and no commit.
	 */
	public static ArrayList<LMRecord> receiveMonograph(AcqOrderRecord order, AcqOrderLocRecord orderLoc, double exchangeRate, int startVolume) { // receive monograph
		DbParam db = DbConfig.getInstance();
		String sql = "";
		ArrayList<LMRecord> newItems = new ArrayList<LMRecord>();
		
		List<LMRecord> items = RecordOperator.loadAttachedRecord(order.getBibId(), 'i');
		int maxCopy = 0;
		// search for max COPY_NUM in the attached items
		for(int i=0; i<items.size(); i++){
			LMRecord item = items.get(i);
			// Only items already at the same receive location (ignoring case) count toward the
			// highest copy number, so each location numbers its copies on its own.
			if( item.getFixedField().getValue("LOCID").equalsIgnoreCase(orderLoc.getReceive_Loc())){
				String copy_num = item.getFixedField().getValue("COPY_NUM");
				if(copy_num.matches("\\d+")){
					maxCopy = Math.max(maxCopy, Integer.parseInt(copy_num));
				}
			}
			
		}
		// prepare a list of items to be attached to this bib
		for(int j=0; j<orderLoc.getNum_Copy(); j++){
			LMRecord newItem = LMRecordFactory.createLMRecord('i', null, order.getBibId());
			LMRecordFactory.resetLMRecordSomeField(newItem);
			
			newItem.getFixedField().setValue("REC_STATE", "s");
			newItem.getFixedField().setValue("BIBID", String.valueOf(order.getBibId()));
			newItem.getFixedField().setValue("LOCID", orderLoc.getReceive_Loc() );
			newItem.getFixedField().setValue("COPY_NUM", String.valueOf( ++maxCopy ) );
			newItem.getFixedField().setValue("PRICE", StringOperator.toDecimalString( order.getFull_Price()*exchangeRate,false) );
			newItem.getFixedField().setValue("ITEM_STATUS", String.valueOf('c'));
			
			String int_Note = "From order " + order.getOrderId();
			// The note names the request's first patron when that patron can be loaded; otherwise
			// it names only the order.
			if(order.getRequest() != null){
				// get the first patron's name from the db
				PatronRecord ptn = ModelDbConnector.retrievePatron(order.getRequest().getFirstPatron());
				if(ptn != null){
					int_Note+= " by patron " + ptn.getFname() + " " + ptn.getLname() ;
				}else{
					int_Note = "From order " + order.getOrderId();
				}
			}
			newItem.getVarNonMARCField().setValue("INT_NOTE", int_Note);
			// check and add volume if it exists
			if( startVolume != -1 && orderLoc.getNum_Volume() > 0 ){
				for(int i=0; i<orderLoc.getNum_Volume(); i++){
					// Each pass clones before setting VOLUME, so the list holds separate records;
					// reusing one object would leave every entry with the last volume.
					newItem = (LMRecord) newItem.clone();
					newItem.getVarNonMARCField().setValue("VOLUME", String.valueOf(i+startVolume));
					//add the new item with volume after clone to the attached item list
					newItems.add(newItem);
				}
			}else{
				//add the new item to the attached item list
				newItems.add(newItem);
			}
		}

		Logger.getLogger(OrderOperator.class).debug("Receive order " + order.getOrderId());
		
		// for each add new item attached to this bib
		SaveReport saved = null;
		for(int i = 0; i< newItems.size(); i++){
			saved = RecordOperator.saveRecord(newItems.get(i), true, HeadingChangeOperator.CHANGE_FROM_CREATE);
			// if a new item cannot be saved to db, rollback
			if(!saved.isSaved()){
				DbConfig.getInstance().rollback();
				newItems.clear();
				break;
			}
		}
		if(saved!=null && saved.isSaved()){
			try {
				// change order status to finish
				sql = "UPDATE " + Config.getSchema() + ".ORDER SET Status = '" + 'f' + "'" +
								", NUMPIECE = " + order.getNumPiece() +
								" WHERE ORDERID = " + order.getOrderId();
				if(db.updateRecord(sql) > 0){
					// update history
					if(insertOrderHist(order.getOrderId(),  ORDER_ACTION_FINISH) == -1){
						db.rollback();
						newItems.clear();
					}else{
						// tells the system about the received order
						for(int i=0; i<newItems.size(); i++){
							// Writes one ORDERRECEIVE row per saved item. An SQLException here
							// goes to the catch, which rolls back the shared connection and
							// empties the list.
							receiveOrder(order.getOrderId(), newItems.get(i).getRecordId(), db);
						}
						db.commit();
						order.setStatus('f');
						return newItems;
					}
				}else{
					db.rollback();
					newItems.clear();
				}
			} catch (SQLException e) {
				db.rollback();
				Logger.getLogger(OrderOperator.class).error("Cannot finish order, sql:" + sql, e);
				newItems.clear();
			}
		}
		return newItems;
	}
	
	/**
	 * Records that an item came from an order, stamped with the database time, the session staff
	 * and the configured branch. It throws instead of logging, so the caller's catch can roll back
	 * the whole receipt.
	 */
	private static int receiveOrder(int orderId, int itemId, DbParam db) throws SQLException{
		String sql = "INSERT INTO " + Config.getSchema() + ".ORDERRECEIVE(ORDERID,ITEMID,DATE,STAFFID,BRANCHID)" + 
			" VALUES(" + orderId + "," + itemId + ",CURRENT_TIMESTAMP,"+LmSession.getCurrentStaff().getStaffId()+"," +
					"'"+Config.getBranch()+"')";
		return db.updateRecord(sql);
	}

	/**
	 * Finishes a PO once all of its orders are 'f' or 'd'. It sets PO_STATUS to 'f', writes a
	 * finish history row, marks the requests of its 'f' orders as 'f', and commits. Returns 1 both
	 * when it finishes the PO and when orders remain open; returns -1 when the PO update touches
	 * no row or SQL fails. Example: orders f, d, p count one open order and change nothing; orders
	 * f, d finish the PO. A PO with no orders counts zero and is finished.
	 */
	public static int checkFinishPO(int poid) {
		String sql = "SELECT COUNT(ORDERID) FROM " + Config.getSchema() + ".ORDER WHERE STATUS NOT IN ('f','d') AND POID = " + poid;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			int count=0;
			if (rs.next()) {
				count = rs.getInt(1);
			}
			if (count != 0){
				return 1;
			}
			sql = "SELECT ORDERID FROM " + Config.getSchema() + ".ORDER WHERE STATUS IN ('f') AND POID = " + poid;
			sql = "UPDATE " + Config.getSchema() + ".PO SET PO_STATUS = 'f' WHERE POID = " + poid;
			if(db.updateRecord(sql) != 0){
				// The history insert's result is not checked; the request update and commit go
				// ahead either way.
				insertPOUpdateHist(poid, OrderOperator.PO_ACTION_FINISH);
				// the requests of its received orders are finished ('f'), as Request History lists them
				try (PreparedStatement ps = db.prepareStatement("UPDATE " + Config.getSchema() + ".REQUEST SET STATUS = 'f', UPDATED = CURRENT_TIMESTAMP, LASTSTAFFID = ?"
						+ " WHERE REQID IN (SELECT REQID FROM " + Config.getSchema() + ".ORDER WHERE STATUS = 'f' AND POID = ?)")) {
					ps.setInt(1, LmSession.getCurrentStaff().getStaffId());
					ps.setInt(2, poid);
					ps.executeUpdate();
				}
				// the receive dialog closes here: nothing after it commits the finished PO
				db.commit();
				return 1;
			}
		} catch (SQLException e) {
			Logger.getLogger(OrderOperator.class).error("Cannot finish PO, sql: '" + sql + "'", e);
			return -1;
		} finally {
			db.releaseStatement(rs);
		}
		return -1;
	}

	/**
	 * Inserts each received item's id into a table named RECLIST followed by reclist, so reclist
	 * "A" writes to RECLISTA. The first failure returns -1 and keeps the earlier inserts. Nothing
	 * is committed here.
	 */
	public static int addToList(ArrayList<ReceiveInfo> receivedItem, String reclist) {
		String sql = "INSERT INTO " + Config.getSchema() + ".RECLIST"
				+ reclist + "(RECID) VALUES(";
		DbParam db = DbConfig.getInstance();
		for (int i = 0;i < receivedItem.size(); i++){
			try {
				db.updateRecord(sql + receivedItem.get(i).getId() + ")");
			} catch (SQLException e) {
				Logger.getLogger(OrderOperator.class).error("Cannot add item to Reclist, sql:" + sql, e);
				return -1;
			}
		}
		return 1;
	}

	
	/**
	 * Lists the branches the current staff may pick. The staff branch is the first three
	 * characters of the staff's location id, so that id needs at least three. Holders of
	 * permission 612 on the configured branch get every branch except the ids "???" and "zzz"; all
	 * other staff get only the branch matching their own prefix, or an empty list.
	 */
	public static ArrayList<BranchRecord> getBranchByStaff(){
		ArrayList<BranchRecord> allBranchList = loadAllBranch();
		ArrayList<BranchRecord> branchList = new ArrayList<BranchRecord>();
		String staffBranch = LmSession.getCurrentStaff().getLocationId().substring(0, 3);
		
		boolean permission = LmSession.getCurrentStaff().checkPermission(612, Config.getBranch());
		
		if(permission){
			for(int i = 0; i < allBranchList.size();i++){
				if(!allBranchList.get(i).getBranchId().equals("???") && !allBranchList.get(i).getBranchId().equals("zzz")){
					branchList.add(allBranchList.get(i));
				}
			}
			return branchList;
		}else{
			for(int i = 0; i < allBranchList.size();i++){
				if(allBranchList.get(i).getBranchId().equals(staffBranch)){
					branchList.add(allBranchList.get(i));
				}
			}
			return branchList;
		}
	}
	
	/**
	 * Copies the id and both names of each branch row into a new BranchRecord, keeping the order
	 * of the data set.
	 */
	private static ArrayList<BranchRecord> loadAllBranch(){
		BranchRow[] branchs = BranchAndLocation.getBranchSet().getDataSet();
		ArrayList<BranchRecord> branchList = new ArrayList<BranchRecord>();
		
		for (int i = 0; i < branchs.length; i++) {
			BranchRecord branch = new BranchRecord();
			branch.setBranchId(branchs[i].getBranchId());
			branch.setEn_Name(branchs[i].getEn_Name());
			branch.setTh_Name(branchs[i].getTh_Name());
			branchList.add(branch);
		}
		return branchList;
	}
}
