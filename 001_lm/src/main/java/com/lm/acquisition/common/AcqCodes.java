/*
 * Caches acquisition lookup data in static maps and lists, and turns single-letter status codes
 * into display labels. initial() loads three code sets: reasons from its own REASON query,
 * handling codes from HandlingOperator, and acquisition methods from AcqDbConnector.loadAcqMethod.
 * Each set is kept twice, in a map keyed by id for lookups and in a list for iteration. The
 * getters read these shared fields, so initial() must run first. AcqDbConnector.initial() must run
 * before it, because loadAcqMethod uses that class's own connection field.
 */
package com.lm.acquisition.common;

import com.lm.acquisition.claim.ClaimWorkflow;
import com.lm.acquisition.common.record.AcqMethodRecord;
import com.lm.acquisition.common.record.ReasonRecord;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.HandlingOperator;
import com.lm.common.dboperator.bean.HandlingRecord;
import com.lm.common.lmoperator.ITableFiller;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Master codes Model tied to Acquisition
 * @category Acquisition
 *
 */

public class AcqCodes {
    /**
     * Set by initial(); only the reason query uses it directly.
     */
    private static DbParam db;
    /**
     * Each map and the list beside it hold the same record objects; the map answers lookups by id
     * and the list keeps load order.
     */
    private static Map<Integer,ReasonRecord> reasonMap = new HashMap<Integer,ReasonRecord>();
    private static Map<Integer,HandlingRecord> handlingMap = new HashMap<Integer,HandlingRecord>();
    private static Map<Integer,AcqMethodRecord> acqMethodMap = new HashMap<Integer,AcqMethodRecord>();
    private static ArrayList<ReasonRecord> reasonList = new ArrayList<ReasonRecord>();
    private static ArrayList<HandlingRecord> handlingList = new ArrayList<HandlingRecord>();
    private static ArrayList<AcqMethodRecord> acqMethodList = new ArrayList<AcqMethodRecord>();

    
    public static void initial(){
        db = DbConfig.getInstance();
        //Load reason
        reasonMap.clear();
        reasonList.clear();
        ResultSet rs = null;
        try {
                
                rs = db.retrieveResultSet("SELECT REASONID,EN_DESC,TH_DESC FROM "+Config.getSchema() + ".REASON ORDER BY REASONID");
                // ORDER BY REASONID gives the list ascending id order; if an id repeated, the map
                // would keep the last record while the list kept every one.
                while(rs.next()){
                    ReasonRecord reason = new ReasonRecord(rs.getInt("REASONID"),rs.getString("EN_DESC"),rs.getString("TH_DESC"));
                    reasonMap.put(rs.getInt("REASONID"),reason);
                    reasonList.add(reason);
                }
        } catch (SQLException e) {
                // If the query fails, the reason cache stays empty or partly filled, and loading
                // still goes on to handling codes and methods.
                Logger.getLogger(ClaimWorkflow.class).error("Error occur.", e);
        }finally {
                db.releaseStatement(rs);
        }
        handlingMap.clear();
        handlingList.clear();
        ArrayList<ITableFiller> handls = HandlingOperator.loadHandling();
        for (int i = 0; i < handls.size(); i++) {
            // The cast expects loadHandling to return HandlingRecord objects behind its
            // ITableFiller element type.
            HandlingRecord handl = (HandlingRecord) handls.get(i);
            handlingMap.put(handl.getHandlingcode(),handl);
            handlingList.add(handl);
        }
        acqMethodMap.clear();
        acqMethodList.clear();
        // loadAcqMethod returns an empty list when its query fails, so this cache is then simply
        // empty.
        ArrayList<AcqMethodRecord> acqMethods = AcqDbConnector.loadAcqMethod();
        for(int i=0; i<acqMethods.size(); i++){
            acqMethodMap.put(acqMethods.get(i).getAcqmthId(),acqMethods.get(i));
            acqMethodList.add(acqMethods.get(i));
        }
    }
    
    /**
     * Returns the cached list itself rather than a copy, so the next initial() clears and refills
     * the list callers already hold.
     */
    public static ArrayList<ReasonRecord> getReasonList(){
        return reasonList;
    }
    public static ArrayList<HandlingRecord> getHandlingList(){
    	return handlingList;
    }
    public static ArrayList<AcqMethodRecord> getAcqMethodList(){
        return acqMethodList;
    }
    
    /**
     * Returns null for a code that was not loaded, as getReason and getAcqMethd also do.
     */
    public static HandlingRecord getHandlingCode(int handlingCode){
    	return handlingMap.get(handlingCode);
    }
    public static ReasonRecord getReason(int reasonId){
        return reasonMap.get(reasonId);
    }
    public static AcqMethodRecord getAcqMethd(int acqMthId){
        return acqMethodMap.get(acqMthId);
    }
    
    /**
     * Any letter not listed maps to an empty string, as in every decoder below; here 'c' and 'd'
     * mean Claimed and Canceled, but in getPOStatus they mean Created and Deleted.
     */
    public static String getOrderStatus(char code){
        switch (code){
            case 'c' : return "Claimed";
            case 'd' : return "Canceled";
            case 'f' : return "Finished";
            case 'i' : return "Paid";
            case 'l' : return "Late";
            case 'n' : return "New";
            case 's' : return "On Order";
            default :  return "";
        }
    }
    
    public static String getPOStatus(char code){
        switch (code){
            case 'c' : return "Created";
            case 'd' : return "Deleted";
            case 'f' : return "Finished";
            case 'l' : return "Late";
            case 'o' : return "Ordered";
            case 'p' : return "Paid";
            default :  return "";
        }
    }
    
    public static String getRequestStatus(char status){
        switch (status){
            case 'a' : return "approved";
            case 'c' : return "cancel";
            case 'f' : return "finish";
            case 'n' : return "normal";
            case 'o' : return "on order";
            case 'p' : return "pending";
            default  : return "";
        }
    }
    public static String getRequestType(char type){
        switch(type){
            case 'b' : return "Bookfair";
            case 'l' : return "By Librarian";
            case 'o' : return "OPAC/Mobile";
            default  : return "";
        }
    }
    public static String getFiscalYearStatus(char status){
        switch(status){
            case 'c' : return "Closed";
            case 'n' : return "New";
            case 'o' : return "Open";
            default  : return "";
        }
    }
}
