/*
 * Reads acquisition rows from the database and builds record objects, filling each one from a
 * ResultSet through AcqModelInitializer. Purchase orders load as a tree: loadPORecord or
 * loadPORecords reads PO rows and attaches their ORDER rows. Each order then gets its request with
 * its patron requests, and its ORDERLOC rows with their fund rows, at one query per parent at each
 * level. initial() must run first to set the shared connection. Failures are logged rather than
 * thrown, and every statement is released in a finally block.
 */
package com.lm.acquisition.common;

import com.lm.acquisition.common.record.AcqMethodRecord;
import com.lm.acquisition.common.record.AcqOrderLocFundRecord;
import com.lm.acquisition.common.record.AcqOrderLocRecord;
import com.lm.acquisition.common.record.AcqOrderRecord;
import com.lm.acquisition.common.record.AcqPORecord;
import com.lm.acquisition.common.record.AcqRequestRecord;
import com.lm.acquisition.common.record.OrderRecord;
import com.lm.acquisition.common.record.ResourceTypeRecord;
import com.lm.acquisition.common.record.VendorRecord;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * This class is used to load acquisition data from database
 * @category Acquisition
 * 
 */

public class AcqDbConnector {
    
    /**
     * Set by initial() and used by every loader, so a call made before initial() ends in a
     * NullPointerException.
     */
    private static DbParam db;
    /**
     * Holds the query text most recently built by loadRequest, loadPORecord(s), loadOrderRecord,
     * loadRequestRecord, loadPatronRequest or loadOrderLoc. Nested calls overwrite it, so an outer
     * catch logs whatever query was built last.
     */
    private static String sql;
    /**
     * Private constructor, because the class is used only through its static methods.
     */
    private AcqDbConnector() {}
    
    public static void initial() {
        db = DbConfig.getInstance();
    }
    
    /**
     * Returns a new, empty record when no row has this REQID or the query fails, so callers always
     * get a non-null object.
     */
    public static AcqRequestRecord loadRequest(int reqId) {
        sql = "SELECT * FROM " + Config.getSchema() + ".REQUEST WHERE REQID =" + reqId;
        AcqRequestRecord record = new AcqRequestRecord();
        ResultSet rs = null;
        try {
            rs = db.retrieveResultSet(sql);
            if (rs.next()) {
            	AcqModelInitializer.setRequestRecord(rs, record);
                // Patron requests load only after the row is copied in, since their query uses the
                // record's request id.
                loadPatronRequest(record);
            }
        } catch (SQLException e) {
             Logger.getLogger(AcqDbConnector.class).error("Error while execute sql : '" + sql +"'", e);
        }finally{
            db.releaseStatement(rs);
        }
        
        return record;
    }
    
    public static  AcqPORecord loadPORecord(int POId){
        sql = "SELECT * FROM "+Config.getSchema()+".PO WHERE POID ="+POId ;
        AcqPORecord PORecord = new AcqPORecord();
        ResultSet rs = null;
        try{
            rs = db.retrieveResultSet(sql);
            // Only the first matching row is used; with no row, the returned record stays empty
            // and has no orders.
            if(rs.next()){
            	AcqModelInitializer.setPORecord(rs, PORecord);
                loadOrderRecord(PORecord);
            }
        }catch(SQLException e){
            Logger.getLogger(AcqDbConnector.class).error("Error while execute sql : '" + sql +"'", e);
        }finally{
            db.releaseStatement(rs);
        }
        
        return PORecord;
    }
    
    
    /**
     * Returns every PO in POID order, each with its full order tree, and an empty list when the
     * table is empty.
     */
    public static  ArrayList<AcqPORecord> loadPORecords(char status){
        sql = "SELECT * FROM "+Config.getSchema()+".PO ORDER BY POID";
        ArrayList<AcqPORecord> POList = new ArrayList<AcqPORecord>();
        ResultSet rs = null;
        try{
            rs = db.retrieveResultSet(sql);
            while(rs.next()){
                AcqPORecord PORecord = new AcqPORecord();
               	AcqModelInitializer.setPORecord(rs, PORecord);
                // Each PO issues its own order query, and each order issues further queries, so
                // the total number of queries grows with the number of POs and orders.
                loadOrderRecord(PORecord);
                POList.add(PORecord);
            }
        }catch(SQLException e){
            Logger.getLogger(AcqDbConnector.class).error("Error while execute sql : '" + sql +"'", e);
        }finally{
            db.releaseStatement(rs);
        }
        
       return POList;
    }
    
    /**
     * Attaches the PO's orders with their children; a null list means the order query failed, and
     * the PO is then left without orders.
     */
    private static void loadOrderRecord(AcqPORecord PORecord){
        ArrayList<OrderRecord> orders = loadOrderRecord(PORecord.getPOId(), true);
        if(orders == null)
            return;
        Iterator<OrderRecord> it = orders.iterator();
        // The cast holds because loadOrderRecord only ever creates AcqOrderRecord objects.
        while(it.hasNext())
            PORecord.addOrder((AcqOrderRecord)it.next());
    }
    
    /**
     * Fills the request object the order already holds, found by the order's REQID, and then its
     * patron requests.
     */
    private static void loadRequestRecord(AcqOrderRecord orderRecord) {
        sql = "SELECT * FROM "+Config.getSchema()+".REQUEST WHERE REQID = " + orderRecord.getReqId();
        ResultSet rs = null;
        try{
            rs = db.retrieveResultSet(sql);
            while(rs.next()){
            	AcqModelInitializer.setRequestRecord(rs, orderRecord.getRequest());
                loadPatronRequest(orderRecord.getRequest());
            }
        }catch(SQLException e){
            Logger.getLogger(AcqDbConnector.class).error("Error while execute sql : '" + sql +"'", e);
        }finally{
            db.releaseStatement(rs);
        }
        
    }
    private static void loadPatronRequest(AcqRequestRecord reqRecord) {
        sql = "SELECT * FROM "+Config.getSchema()+".PATRONREQUEST WHERE REQID = " + reqRecord.getReqId();
        ResultSet rs = null;
        try{
            rs = db.retrieveResultSet(sql);
            while(rs.next()){
                // Reads columns 1 to 7 by position; columns 5 and 6 must be non-null and
                // non-empty, because only their first character is kept.
                reqRecord.addPatronRequest(rs.getInt(1),rs.getInt(2),rs.getInt(3),rs.getDate(4),rs.getString(5).charAt(0),rs.getString(6).charAt(0), rs.getString(7));
            }
        }catch(SQLException e){
            Logger.getLogger(AcqDbConnector.class).error("Error while execute sql : '" + sql +"'", e);
        }finally{
            db.releaseStatement(rs);
        }
        
    }
    private static void loadOrderLoc(AcqOrderRecord orderRecord){
        // Each ORDERLOC row gets its fund rows loaded before it is attached to the order.
        sql = "SELECT * FROM "+ Config.getSchema() +".ORDERLOC WHERE ORDERID = " + orderRecord.getOrderId();
        ResultSet rs = null;
        try{
            rs = db.retrieveResultSet(sql);
            while(rs.next()){
            	AcqOrderLocRecord orderLocRecord = new AcqOrderLocRecord();
                AcqModelInitializer.setOrderLoc(rs, orderLocRecord);
                loadOrderLocFund(orderLocRecord);
                orderRecord.addOrderLoc(orderLocRecord);
            }
        }catch(SQLException e){
            Logger.getLogger(AcqDbConnector.class).error("Error while execute sql : '" + sql +"'", e);
        }finally{
            db.releaseStatement(rs);
        }
        
    }
    
    
    private static void loadOrderLocFund(AcqOrderLocRecord orderLoc) {
        // This local sql shadows the static field, so this query is never written to it;
        // loadVendor, getExchangeRate, loadResourceType and loadAcqMethod do the same.
        String sql = "SELECT * FROM "+ Config.getSchema()+".ORDERLOC_FUND WHERE ORDERLOCID = " + orderLoc.getOrderLocId();
        ResultSet rs = null;
        try{
            rs = db.retrieveResultSet(sql);
            while(rs.next()){
                AcqOrderLocFundRecord orderLocFundRecord = new AcqOrderLocFundRecord();
                AcqModelInitializer.setOrderLocFund(rs, orderLocFundRecord);
                orderLoc.addOrderLocFund(orderLocFundRecord);
            }
        }catch(SQLException e){
            Logger.getLogger(AcqDbConnector.class).error("Error while execute sql : '" + sql +"'", e);
        }finally{
            db.releaseStatement(rs);
        }
    }
    
    /**
     * With withChildren false, only bare order rows come back, without requests or locations.
     * Returns an empty list when no order has this POID, and null when the query fails.
     */
    public static ArrayList<OrderRecord> loadOrderRecord(int POId, boolean withChildren) {
        sql ="SELECT * FROM "+Config.getSchema()+".ORDER WHERE POID = "+ POId ;
        ArrayList<OrderRecord> orderList = new ArrayList<OrderRecord>();
        ResultSet rs = null;
        try{
            rs = db.retrieveResultSet(sql);
            while(rs.next()){
                AcqOrderRecord orderRecord = new AcqOrderRecord(2);
                AcqModelInitializer.setOrderRecord(rs, orderRecord,2);
                if(withChildren){
                    loadRequestRecord(orderRecord);
                    loadOrderLoc(orderRecord);
                }
                orderList.add(orderRecord);
            }
        }catch(SQLException e){
            // Null rather than a partial list signals the failure, and the private loadOrderRecord
            // checks for it.
            orderList = null;
            Logger.getLogger(AcqDbConnector.class).error("Error while execute sql : '" + sql +"'", e);
        }finally{
            db.releaseStatement(rs);
        }
        return orderList;
    }
    
    public static ArrayList<VendorRecord> loadVendor() {
        // The explicit column list matches the names that setVendor reads.
        String sql = "SELECT VENID,NAME,CURRENCYTYPE,DELIVER_LEN,COMM_PREF FROM "+ Config.getSchema() + ".VENDOR" ;
        ArrayList<VendorRecord> vendorList = new ArrayList<VendorRecord>();
        ResultSet rs = null;
        try{
            rs = db.retrieveResultSet(sql);
            while(rs.next()){
                VendorRecord vendorRecord = new VendorRecord();
                AcqModelInitializer.setVendor(rs, vendorRecord);
                vendorList.add(vendorRecord);
            }
        }catch(SQLException e){
            // The list is not cleared here, so any rows read before a failure are still returned.
            Logger.getLogger(AcqDbConnector.class).error("Error while execute sql : '" + sql +"'", e);
        }finally{
            db.releaseStatement(rs);
        }
		return vendorList;
    }
    
    /**
     * Returns 1 when no rate row exists or the query fails; if several rows match, the last one
     * read wins. A null currencyType becomes the text "null" through String.valueOf.
     */
    public static double getExchangeRate(String currencyType){
        double exchangeRate = 1;
        // quotes are doubled so the value stays inside the SQL string literal
        String sql = "SELECT EXCHANGERATE FROM " + Config.getSchema() + ".CURRENCY_RATE WHERE CURRENCYCODE = '" + String.valueOf(currencyType).replace("'", "''") + "'";
        ResultSet rs = null;
        try{
        	rs = db.retrieveResultSet(sql);
        	while(rs.next())
        		exchangeRate = rs.getDouble(1);
        }catch(SQLException e){
        	Logger.getLogger(AcqDbConnector.class).error("Error while execute sql : '" + sql +"'", e);
        }finally{
        	db.releaseStatement(rs);
        }
		return exchangeRate;
    }
    
    public static ArrayList<ResourceTypeRecord> loadResourceType() {
        ArrayList<ResourceTypeRecord> data = new ArrayList<ResourceTypeRecord>();
        // Rows come back in code order; PUB_TYPE must be non-null and non-empty, because only its
        // first character is kept.
        String sql = "SELECT RESTYPECODE,PUB_TYPE,EN_DESC,TH_DESC FROM "+ Config.getSchema() +".RESOURCE_TYPE ORDER BY RESTYPECODE";
        ResultSet rs = null;
        try{
            rs = db.retrieveResultSet(sql);
            while(rs.next()){
            	ResourceTypeRecord record = new ResourceTypeRecord();
            	record.setResTypeCode(rs.getInt("RESTYPECODE"));
            	record.setPub_type(rs.getString("PUB_TYPE").charAt(0));
            	record.setEn_desc(rs.getString("EN_DESC"));
            	record.setTh_desc(rs.getString("TH_DESC"));
                data.add(record);
            }
        }catch(SQLException e){
        	Logger.getLogger(AcqDbConnector.class).error("Cannot load metadata RESOURCE_TYPE", e);
        	// Clearing drops any rows read before the failure, so callers get either the full
        	// table or an empty list.
        	data.clear();
        }finally{
            db.releaseStatement(rs);
        }
		return data;
    }
    
    public static ArrayList<AcqMethodRecord> loadAcqMethod(){
        ArrayList<AcqMethodRecord> data = new ArrayList<AcqMethodRecord>();
        // The WHERE clause leaves out rows with an empty English description; STATE keeps only its
        // first character.
        String sql = "SELECT ACQMTHID, EN_DESC, TH_DESC, STATE FROM "+ Config.getSchema() +".ACQMETHOD WHERE EN_DESC != '' ORDER BY ACQMTHID";
        ResultSet rs = null;
        try{
            rs = db.retrieveResultSet(sql);
            while(rs.next()){
            	AcqMethodRecord record = new AcqMethodRecord();
            	record.setAcqmthId(rs.getInt("ACQMTHID"));
            	record.setState(rs.getString("STATE").charAt(0));
            	record.setEn_desc(rs.getString("EN_DESC"));
            	record.setTh_desc(rs.getString("TH_DESC"));
                data.add(record);
            }
        }catch(SQLException e){
        	Logger.getLogger(AcqDbConnector.class).error("Cannot load metadata ACQMETHOD",e);
        	// As in loadResourceType, a failure yields an empty list, and AcqCodes then caches no
        	// acquisition methods.
        	data.clear();
        }finally{
            db.releaseStatement(rs);
        }
		return data;
    }
  
}
