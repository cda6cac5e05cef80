/*
 * Copies the current row of a ResultSet into acquisition record objects for AcqDbConnector's
 * loaders, with one static method per record type. Each method reads only the row the caller has
 * already moved to with next(), and leaves the cursor where it is. setPORecord, setRequestRecord,
 * setOrderLoc and setOrderLocFund read columns by position, so they depend on the column order of
 * the SELECT * queries that feed them. setOrderRecord and setVendor read by column name instead.
 * SQLException passes up to the caller, whose catch block logs it.
 */
package com.lm.acquisition.common;

import com.lm.acquisition.common.record.AcqOrderLocRecord;
import com.lm.acquisition.common.record.AcqOrderRecord;
import com.lm.acquisition.common.record.AcqPORecord;
import com.lm.acquisition.common.record.AcqRequestRecord;
import com.lm.acquisition.common.record.OrderLocFundRecord;
import com.lm.acquisition.common.record.VendorRecord;

import java.sql.ResultSet;
import java.sql.SQLException;

public class AcqModelInitializer {
	/**
	 * Private constructor, because only the static setters are used.
	 */
	private AcqModelInitializer(){
		
	}
	
	/**
	 * Expects the 21 PO columns in table order; columns 5, 10 and 11 must be non-null and
	 * non-empty, since only their first character is stored. Exchange rate and price are read as
	 * float.
	 */
	public static void setPORecord(ResultSet rs, AcqPORecord PORecord) throws SQLException{
		PORecord.setPOId(rs.getInt(1));
        PORecord.setCreated(rs.getDate(2));
        PORecord.setUpdated(rs.getDate(3));
        PORecord.setRevision(rs.getInt(4));
        PORecord.setRec_state(rs.getString(5).charAt(0));
        PORecord.setAcqMthId(rs.getInt(6));
        PORecord.setVenId(rs.getInt(7));
        PORecord.setPayTypeId(rs.getInt(8));
        PORecord.setDeliver(rs.getDate(9));
        PORecord.setPO_Type (rs.getString(10).charAt(0));
        PORecord.setPO_Status (rs.getString(11).charAt(0));
        PORecord.setCurrencyType(rs.getString(12));
        PORecord.setExchangeRate(rs.getFloat(13));
        PORecord.setPO_Price(rs.getFloat(14));
        PORecord.setOrder_By(rs.getInt(15));
        PORecord.setClaimRuleId(rs.getInt(16));
        PORecord.setPO_Num(rs.getString(17));
        PORecord.setInvoiceNum(rs.getString(18));
        PORecord.setInvoiceDate(rs.getDate(19));
        PORecord.setInt_Note(rs.getString(20));
        PORecord.setNote(rs.getString(21));
	}
	
	/**
	 * Reads by column name, so the table's column order does not matter here; STATUS must be
	 * non-null and non-empty, since only its first character is stored.
	 */
	public static void setOrderRecord(ResultSet rs, AcqOrderRecord orderRecord, int MODE) throws SQLException{
		orderRecord.setOrderId(rs.getInt("ORDERID"));
        orderRecord.setPOId(rs.getInt("POID"));
        orderRecord.setReqId(rs.getInt("REQID"));
        orderRecord.setBibId(rs.getInt("BIBID"));
        orderRecord.setFull_Price(rs.getFloat("FULL_PRICE"));
        orderRecord.setDiscount(rs.getInt("DISCOUNT"));
        orderRecord.setNet_Price(rs.getFloat("NET_PRICE"));
        orderRecord.setOther_Fee(rs.getFloat("OTHER_FEE"));
        orderRecord.setRenewId(rs.getInt("RENEWID"));
        orderRecord.setStatus(rs.getString("STATUS").charAt(0));
        orderRecord.setNote(rs.getString("NOTE"));
        orderRecord.setTHB_Net(rs.getFloat("THB_NET"));
        orderRecord.setTotalCopy(rs.getInt("TOTALCOPY"));
	}
	
	/**
	 * Column 7 is skipped, so the title comes from column 8; column 6 must be non-empty, since
	 * status keeps only its first character.
	 */
	public static void setRequestRecord(ResultSet rs, AcqRequestRecord requestRecord) throws SQLException{
		requestRecord.setReqId(rs.getInt(1));
        requestRecord.setResId(rs.getInt(2));
        requestRecord.setBibId(rs.getInt(3));
        requestRecord.setCreated(rs.getDate(4));
        requestRecord.setUpdated(rs.getDate(5));
        requestRecord.setStatus(rs.getString(6).charAt(0));
        requestRecord.setTitle(rs.getString(8));
        requestRecord.setAuthor(rs.getString(9));
        requestRecord.setIsn(rs.getString(10));
        requestRecord.setPublisher(rs.getString(11));
        requestRecord.setYear(rs.getInt(12));
        requestRecord.setNumRequest(rs.getInt(13));
        requestRecord.setScore(rs.getInt(14));
        requestRecord.setNumVendor(rs.getInt(15));
	}
	
	/**
	 * Reads ten positional columns; the start and end dates come back as java.sql.Date values.
	 */
	public static void setOrderLoc(ResultSet rs, AcqOrderLocRecord orderLocRecord) throws SQLException{
		orderLocRecord.setOrderLocId(rs.getInt(1));
        orderLocRecord.setOrderId(rs.getInt(2));
        orderLocRecord.setReceive_Loc(rs.getString(3));
        orderLocRecord.setPerm_Shelf(rs.getInt(4));
        orderLocRecord.setTemp_Shelf(rs.getInt(5));
        orderLocRecord.setStart_Date(rs.getDate(6));
        orderLocRecord.setEnd_Date(rs.getDate(7));
        orderLocRecord.setNum_Issue(rs.getInt(8));
        orderLocRecord.setNum_Copy(rs.getInt(9));
        orderLocRecord.setNum_Volume(rs.getInt(10));
	}
	
	/**
	 * Reads three positional columns: order-location id, fund id and amount, the amount through
	 * getInt.
	 */
	public static void setOrderLocFund(ResultSet rs, OrderLocFundRecord orderLocFundRecord) throws SQLException{
		orderLocFundRecord.setOrderLocId(rs.getInt(1));
        orderLocFundRecord.setFundId(rs.getInt(2));
        orderLocFundRecord.setAmount(rs.getInt(3));
	}
	
	/**
	 * The column names match the select list in AcqDbConnector.loadVendor; a null or empty
	 * COMM_PREF would fail at charAt.
	 */
	public static void setVendor(ResultSet rs, VendorRecord vendorRecord) throws SQLException{
		vendorRecord.setVenid(rs.getInt("VENID"));
        vendorRecord.setName(rs.getString("NAME"));
        vendorRecord.setCurrencyType(rs.getString("CURRENCYTYPE"));
        vendorRecord.setDeliver_len(rs.getInt("DELIVER_LEN"));
        // the order notices choose e-mail or a printed letter by it (OrderManagementWorkFlow)
        vendorRecord.setComm_pref(rs.getString("COMM_PREF").charAt(0));
	}
}
