/*
 * Runs consistency checks on one reserve entry, reading rows from the RESERVEDENTRY, ITEM and
 * RESERVEQ tables in the configured schema and comparing them. Every public method takes a reserve
 * entry id, runs two queries in turn with the DbParam instance, releases each result set in a
 * finally block, and returns 0 when the values agree and -1 when they differ or a query throws
 * SQLException.
 */
package com.lm.circulation.reservation;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class ReserveCheck {

	public int checkStatus(int rentryId){
		// These defaults stay when no row is found; a status of '\0' then falls to the default
		// case and yields -1.
		int itemId = 0;
		char rentryStatus = '\0';
		char itemStatus=  '\0';
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		String sql="";
		
		// get itemId and RentryStatus
		try{
			sql="SELECT ITEMID,RENTRY_STATUS FROM "+Config.getSchema()+".RESERVEDENTRY"
				+ " WHERE RENTRYID ="+rentryId;
			rs = db.retrieveResultSet(sql);
			if(rs.next()){
				itemId = rs.getInt("ITEMID");
				rentryStatus = rs.getString("RENTRY_STATUS").charAt(0);
			}
		}catch (SQLException e) {
			Logger.getLogger(this.getClass()).error("Check status is fail by sql : "+sql,e);
			return -1;
		}finally{
			db.releaseStatement(rs);
		}
		
		// get status of item
		try{
			// The item lookup uses the id read above, so with no reserve entry row it looks for
			// item 0.
			sql="SELECT ITEM_STATUS FROM "+Config.getSchema()+".ITEM"
				+ " WHERE ITEMID ="+itemId;
			rs = db.retrieveResultSet(sql);
			if(rs.next()){
				itemStatus = rs.getString("ITEM_STATUS").charAt(0);
			}
		}catch (SQLException e) {
			Logger.getLogger(this.getClass()).error("Check item status is fail by sql :"+sql,e);
			return -1;
		}finally{
			db.releaseStatement(rs);
		}
		
		// 0 when the item status matches the reserve entry status
		switch(rentryStatus){
			// Each reserve entry status accepts only certain item statuses: c needs o, a, b or d;
			// s and e need h; o and l need s; q needs i; t needs h or j; r passes only when the
			// stored item id is -1.
			case 'c':
				if(itemStatus!='o'&&itemStatus!='a'&&itemStatus!='b'&&itemStatus!='d'){
					break;
				}
				return 0;
				
			case 'r':
				if(itemId==-1&&rentryStatus=='r'){
					return 0;
				}
				break;
				
			case 's':
				if(itemStatus=='h'){
					return 0;
				}
				break;
				
			case 'o':
				if(itemStatus=='s'){
					return 0;
				}
				break;
				
			case 'e':
				if(itemStatus=='h'){
					return 0;
				}
				break;
				
			case 'q':
				if(itemStatus=='i'){
					return 0;
				}
				break;
				
			case 't':
				if(itemStatus!='h'&&itemStatus!='j'){
					break;
				}
				return 0;
				
			case 'l':
				if(itemStatus=='s'){
					return 0;
				}
				break;
				
			// Any other reserve entry status, including the '\0' left when no row was read, fails.
			default:
				return -1;
		}
		
		return -1;
		
	}
	
	public int checkNumQueue(int rentryId){
		// Different defaults keep a missing row from counting as a match: an entry with no row
		// leaves -1, which never equals a count.
		int numQueue = -1;
		int countQueue = -2;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		String sql="";
		//get num_queue
		try{
			sql="SELECT NUM_QUEUE FROM "+Config.getSchema()+".RESERVEDENTRY"
				+ " WHERE RENTRYID ="+rentryId;
			rs = db.retrieveResultSet(sql);
			if(rs.next()){
				numQueue = rs.getInt("NUM_QUEUE");
			}
		}catch (SQLException e) {
			Logger.getLogger(this.getClass()).error("Queue number is fail",e);
			return -1;
		}finally{
			db.releaseStatement(rs);
		}
		
		//get count queue
		try{
			String SQL_compare="SELECT COUNT(RENTRYID) COUNT_QUEUE FROM "+Config.getSchema()+".RESERVEQ"
				+ " WHERE RENTRYID = "+rentryId;
			rs = db.retrieveResultSet(SQL_compare);
			if(rs.next()){
				countQueue = rs.getInt("COUNT_QUEUE");
			}
		}catch (SQLException e) {
			Logger.getLogger(this.getClass()).error("Queue count is fail",e);
			return -1;
		}finally{
			db.releaseStatement(rs);
		}
		
		//compare numQueue
		if(numQueue==countQueue){
			return 0;
		}else{
			return -1;
		}
	}
	
	public int checkQOrder(int rentryId){
		int curQOrder = -1;
		int qOrder = -2;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		String sql="";
		//get current order
		try{
			sql="SELECT CURRENT_QORDER FROM "+Config.getSchema()+".RESERVEDENTRY"
				+ " WHERE RENTRYID = "+rentryId;
			rs = db.retrieveResultSet(sql);
			if(rs.next()){
				curQOrder = rs.getInt("CURRENT_QORDER");
			}
		}catch (SQLException e) {
			Logger.getLogger(this.getClass()).error("Current order is fail",e);
			return -1;
		}finally{
			db.releaseStatement(rs);
		}
		
		//Queue Order
		try{
			String SQL_compare="SELECT QORDER FROM "+Config.getSchema()+".RESERVEQ"
				+ " WHERE RENTRYID = "+rentryId+" ORDER BY QORDER";
			rs = db.retrieveResultSet(SQL_compare);
			// Only the first row is read, so with the ascending ORDER BY this is the lowest QORDER
			// in the entry's queue.
			if(rs.next()){
				qOrder = rs.getInt("QORDER");
			}
		}catch (SQLException e) {
			Logger.getLogger(this.getClass()).error("Queue order is fail",e);
			return -1;
		}finally{
			db.releaseStatement(rs);
		}
		
		//compare queueOrder
		if(curQOrder==qOrder){
			return 0;
		}else{
			return -1;
		}
	}
	
	public int checkPickupLocation(int rentryId){
		String curPickupLocation="";
		String firstPickupLocation="";
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		String sql="";
		//get current branchId
		try{
			sql="SELECT PICKUPBRANCHID FROM "+Config.getSchema()+".RESERVEDENTRY"
				+ " WHERE RENTRYID = "+rentryId;
			rs = db.retrieveResultSet(sql);
			if(rs.next()){
				curPickupLocation = rs.getString("PICKUPBRANCHID");
			}
		}catch (SQLException e) {
			Logger.getLogger(this.getClass()).error("Pick up branch id is fail",e);
			return -1;
		}finally{
			db.releaseStatement(rs);
		}
		
		//get first pickupBranchId
		try{
			String SQL_compare="SELECT PICKUPBRANCHID FROM "+Config.getSchema()+".RESERVEQ"
				+ " WHERE RENTRYID = "+rentryId+" ORDER BY QORDER";
			rs = db.retrieveResultSet(SQL_compare);
			// Ordering by QORDER makes this the pickup branch of the first queued request, which
			// must equal the entry's own branch.
			if(rs.next()){
				firstPickupLocation = rs.getString("PICKUPBRANCHID");
			}
		}catch (SQLException e) {
			Logger.getLogger(this.getClass()).error("Order pick up branch is fail",e);
			return -1;
		}finally{
			db.releaseStatement(rs);
		}
		
		if(curPickupLocation.equals(firstPickupLocation)){
			return 0;
		}else{
			return -1;
		}
	}
	
	public int checkReserveBiblevel(int rentryId){
		int circId = -1;
		int countCircId = -1;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		String sql="";
		
		//get CircId
		try{
			// With no ORDER BY, the circulation id comes from whichever queue row the database
			// returns first; with no row it stays -1.
			sql = "SELECT CIRCID FROM "+ Config.getSchema()+".RESERVEQ"
				+ " WHERE RENTRYID = "+rentryId;
			rs = db.retrieveResultSet(sql);
			if(rs.next()){
				circId = rs.getInt("CIRCID");
			}
		}catch(SQLException e){
			Logger.getLogger(this.getClass()).error("Circulation reserve bib lavel is fail",e);
			return -1;
		}finally{
			db.releaseStatement(rs);
		}
		
		try{
			sql = "SELECT COUNT(CIRCID) COUNT_CIRCID FROM "+ Config.getSchema()+".RESERVEQ"
				+ " WHERE CIRCID = " + circId;
			rs = db.retrieveResultSet(sql);
			if(rs.next()){
				countCircId = rs.getInt("COUNT_CIRCID");
			}
		}catch(SQLException e){
			Logger.getLogger(this.getClass()).error("Selected the count circulation id is fail",e);
			return -1;
		}finally{
			db.releaseStatement(rs);
		}

		// Passes only when exactly one queue row across all entries carries that circulation id.
		if(countCircId==1){
			return 0;
		}else{
			return -1;
		}
	}
	
	
}
