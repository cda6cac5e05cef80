/*
 * Keeps item-related tables in step with item records: BIBITEM links, the per-type call-number
 * count and index tables, and some BIBBASE header columns. initial must run before saveBibItem or
 * updateBibHeader, because it prepares the static statements those methods reuse on the shared
 * DbParam. saveBibItem handles a new item and updateItem reconciles the old and new values of an
 * edited item. Both add index entries with REC_TYPE 'i' and find or create the count row by
 * normalized call number. Table names come from CallNumberVerify according to the call-number
 * type.
 */
package com.lm.common.recordmanager.savespecific;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.record.DeltaRecord;
import com.lm.common.record.FixedField;
import com.lm.common.record.LMRecord;
import com.lm.common.recordmanager.IndexOperator;
import com.lm.common.validator.CallNumberVerify;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

/**
 * Spec: 新增或更新item後，針對與item有關的檔(BIBITEM、BIBBASE、IDX_CALLN_*等)做更新<br>
 */
public class ItemRelatedOperator {
	
	/**
	 * Prepared once by initial and reused by every call; they stay null until initial runs.
	 */
	private static PreparedStatement querySelectBib, queryInsertBibItem, updateBibHeader;
	
	private ItemRelatedOperator(){}
		
	public static void initial() throws SQLException{
		DbParam db = DbConfig.getInstance();
		// WITH UR reads without waiting for locks, so uncommitted BIBBASE rows are visible.
		querySelectBib = db.prepareStatement(
				"SELECT \"BIBID\" FROM " + Config.getSchema() + ".BIBBASE WHERE \"BIBID\" = ? WITH UR");
				
		queryInsertBibItem = db.prepareStatement(
				"INSERT INTO "+Config.getSchema()+".BIBITEM "
				+ "(\"BIBID\",\"ITEMID\",\"ITEM_CALL_NUM\",\"ITEM_CALL_TYPE\")"
				+ " VALUES(?,?,?,?)");
		
		// Parameters 1 to 9 are filled in this order by updateBibHeader.
		updateBibHeader = db.prepareStatement(
				"UPDATE " + Config.getSchema() + ".BIBBASE SET "
				+ "CAT_DATE = ?,CREATED = ?,UPDATED = ?,REVISION = ?,REC_STATE = ?"
				+ ",BRANCHID = ?, COUNTRY = ?, LANG = ?"
				+ " WHERE BIBID = ?");
	}
	
	/**
	 * 新增item後與item相關之檔案(BIBITEM及call number索引)的更新<br>
	 * @param deltaRecord 新增的item記錄
	 * @return	int <li>1 更新成功<li>-1 更新失敗
	 */
	public static int saveBibItem(DeltaRecord deltaRecord){
		
		int itemId = deltaRecord.getRecordId();	
		// A non-numeric BIBID throws NumberFormatException, which this method does not catch.
		int bibId = Integer.parseInt(deltaRecord.getNewFix().getValue("BIBID"));
		DbParam db = DbConfig.getInstance();
		ResultSet rs=null, rs2=null;
		
		try{
			querySelectBib.setInt(1, bibId);
			rs = querySelectBib.executeQuery();
			// Continues only when the bib exists in BIBBASE; otherwise it returns -1 and writes
			// nothing.
			if(rs.next()){
				String itemCallNum = deltaRecord.getNewVar().getValue("CALL_NUM");
				String itemNormCallNum = IndexOperator.normalizeCallNumber(itemCallNum);
				// A blank type is kept when the call number is empty and is stored in BIBITEM as "
				// ".
				char itemCallType = ' ';
				
				// An empty call number skips the count and index tables; only the BIBITEM row is
				// written.
				if(itemCallNum.length() > 0){
					itemCallType = CallNumberVerify.getCallNumberType(itemCallNum);
					int valueId = 0;
					
					String sql = "SELECT VALUEID FROM " +  Config.getSchema() +"." + CallNumberVerify.getCountCallNumTable(itemCallType)
												+ " WHERE VALUE = '" + itemNormCallNum.replace("'", "''") + "'";
					rs = db.retrieveResultSet(sql);
					
					if(rs.next()){
						valueId = rs.getInt("VALUEID");
					}else{
						// DB2 SELECT FROM NEW TABLE inserts the row and returns its VALUEID in one
						// statement. The new row starts with COUNT 0 and keeps the unnormalized
						// text as DISPLAY.
						sql = "SELECT VALUEID FROM NEW TABLE"
								+ " (INSERT INTO " + Config.getSchema() +"." + CallNumberVerify.getCountCallNumTable(itemCallType)
								+ " (VALUE, DISPLAY, COUNT)"
								+ " VALUES('" + itemNormCallNum.replace("'", "''") + "', '" + itemCallNum.replace("'", "''") + "', 0))"; 
						rs2 = db.retrieveResultSet(sql);
						if(rs2.next()){
							valueId = rs2.getInt("VALUEID");
						}else{
							// Returns without writing the index row or BIBITEM; the finally block
							// still releases both result sets.
							return -1;
						}
						db.releaseStatement(rs2);
							
					}
					db.releaseStatement(rs);
					
					sql = "INSERT INTO " + Config.getSchema() +"." + CallNumberVerify.getIdxCallNumTable(itemCallType) 
								+ "(VALUEID, ID, TAG, REC_TYPE)"
							+ " VALUES(" + valueId + ", " + itemId + ", '', 'i')";
								
					if (db.updateRecord(sql) < 0)
						return -1;
				}
				
				// BIBITEM is written last, so it exists only if the index step succeeded or was
				// skipped.
				queryInsertBibItem.setInt(1, bibId);
				queryInsertBibItem.setInt(2, itemId);				
				queryInsertBibItem.setString(3, itemCallNum);
				queryInsertBibItem.setString(4, itemCallType + "");
				
				queryInsertBibItem.executeUpdate();
				
				return 1;
			}
			else
				return -1;
		}
		catch(SQLException e){
			// SQL errors are logged and fall through to the -1 at the end.
			Logger.getLogger(ItemRelatedOperator.class).error("Insert bibitem fail.", e);
		}
		finally{
			db.releaseStatement(rs);
			db.releaseStatement(rs2);
		}

		return -1;
	}
	
	/**
	 * 以DeltaRecord更新update item後與item相關之檔案(BIBITEM及其他索引，例如idx_calln_*等)<br><br>
	 * 更新包括:<br>
	 * 1.item call number 更新<br>
	 * 2.變更BIBID<br>
	 * 3.更新call number索引<br>
	 * @param deltaRecord
	 * @return	int <li>1 更新成功<li>-1 更新失敗
	 */
	public static int updateItem(DeltaRecord deltaRecord){
		int itemId = deltaRecord.getRecordId();
		
		// The BIBITEM text is compared raw, while the index tables compare the normalized forms.
		int oldBibId = Integer.parseInt(deltaRecord.getOldFix().getValue("BIBID"));
		String oldItemCallNum = deltaRecord.getOldVar().getValue("CALL_NUM");
		String oldItemNormCallNum = IndexOperator.normalizeCallNumber(oldItemCallNum);
		char oldItemCallType = CallNumberVerify.getCallNumberType(oldItemCallNum);
		
		int newBibId = Integer.parseInt(deltaRecord.getNewFix().getValue("BIBID"));
		String newItemCallNum = deltaRecord.getNewVar().getValue("CALL_NUM");
		String newItemNormCallNum = IndexOperator.normalizeCallNumber(newItemCallNum);
		char newItemCallType = CallNumberVerify.getCallNumberType(newItemCallNum);
		
		DbParam db = DbConfig.getInstance();
		String sql = "";
		ResultSet rs=null;
		
		try{
			// update BibItem
			if(!newItemCallNum.equals(oldItemCallNum)){
				sql = "UPDATE " + Config.getSchema() + ".BIBITEM"
					+ " SET ITEM_CALL_NUM = '" + newItemCallNum.replace("'", "''") + "'";
				// ITEM_CALL_TYPE is rewritten only when the type changed.
				if(newItemCallType != oldItemCallType)
					sql += ", ITEM_CALL_TYPE = '" + newItemCallType + "'";
				sql += " WHERE ITEMID = " + itemId;
				
				if(db.updateRecord(sql) < 0){
					Logger.getLogger(ItemRelatedOperator.class).error("UpdateItem: Cannot update BIBITEM");
					return -1;
				}
				
			}
			// update bibitem bibid
			if(newBibId != oldBibId){
				sql = "SELECT BIBID FROM " + Config.getSchema() + ".BIBITEM"
						+ " WHERE ITEMID = " + itemId + " AND BIBID = " + newBibId;
				rs = db.retrieveResultSet(sql);
				// If the item is already linked to the new bib, the old link is deleted instead of
				// moved, which avoids a duplicate pair. Example: item 7 linked to bibs 3 and 5,
				// moving from 3 to 5, deletes the (7, 3) row.
				if(rs.next())
					sql = "DELETE FROM " + Config.getSchema() + ".BIBITEM"
						+ " WHERE ITEMID = " + itemId
						+ " AND BIBID = " + oldBibId;
				else
					sql = "UPDATE " + Config.getSchema() + ".BIBITEM SET BIBID = " + newBibId 
							+ " WHERE ITEMID = " + itemId
							+ " AND BIBID = " + oldBibId;
				db.releaseStatement(rs);
				if(db.updateRecord(sql) < 0){
					Logger.getLogger(ItemRelatedOperator.class).error("UpdateItem: Cannot update BIBID of BIBITEM");
					return -1;
				}
			}
			// If the normalized forms match, the BIBITEM changes above stand and the index tables
			// are left as they are.
			if(newItemNormCallNum.equals(oldItemNormCallNum))
				return 1;
			
			// Old and new tables differ when the call-number type changed.
			String oldCountTable = Config.getSchema() + "." +CallNumberVerify.getCountCallNumTable(oldItemCallType);
			String newCountTable = Config.getSchema() + "." +CallNumberVerify.getCountCallNumTable(newItemCallType);
			String oldIdxTable = Config.getSchema() + "." +CallNumberVerify.getIdxCallNumTable(oldItemCallType);
			String newIdxTable = Config.getSchema() + "." +CallNumberVerify.getIdxCallNumTable(newItemCallType);
			
			// == 有索書號 & call number有變更
			if(oldItemNormCallNum.length() > 0){
				int valueId;
				
				sql = "SELECT VALUEID, COUNT FROM " + oldCountTable
					+ " WHERE VALUE = '" + oldItemNormCallNum.replace("'", "''") + "'";
				rs = db.retrieveResultSet(sql);
				// 找不到已存在的原索書號
				if(!rs.next()){
					db.releaseStatement(rs);
					Logger.getLogger(ItemRelatedOperator.class).error("UpdateItem: Cannot delete count table record, record does not exist");
					// 刪除IDX檔內的該筆資料
					sql = "DELETE FROM " + oldIdxTable + " WHERE REC_TYPE = 'i' AND ID = " + itemId;
					if(db.updateRecord(sql) < 0)
						Logger.getLogger(ItemRelatedOperator.class).error("UpdateItem: Cannot delete item record entry in idx table, record does not exist");
				}
				// 該筆索書號存在:刪除找到的原索書號記錄等
				else{
					valueId = rs.getInt("VALUEID");
					int count = rs.getInt("COUNT");
					db.releaseStatement(rs);
					
					sql = "DELETE FROM " + oldIdxTable + " WHERE VALUEID = " + valueId
							+ " AND REC_TYPE = 'i' AND ID = " + itemId;
					// A failed delete is only logged; the method goes on to add the new entry.
					if(db.updateRecord(sql) < 0){
						Logger.getLogger(ItemRelatedOperator.class).error("UpdateItem: Cannot delete item record entry in idx table, record does not exist");
					}
					// 計數為0且index內已無此call number時刪除count table記錄
					if(count == 0){
						sql = "SELECT VALUEID FROM " + oldIdxTable + " WHERE VALUEID = " + valueId;
						rs = db.retrieveResultSet(sql);
						
						if(!rs.next()){
							sql = "DELETE FROM " + oldCountTable + " WHERE VALUEID = " + valueId;
							if(db.updateRecord(sql) < 0)
								Logger.getLogger(ItemRelatedOperator.class).error("UpdateItem: Cannot delete count table record of old call number, record does not exist");
						}
						db.releaseStatement(rs);
					}
				}
			}
			
			// Clearing the call number removes the old entry and adds none.
			if(newItemNormCallNum.length() > 0){
				int valueId;
				sql = "SELECT VALUEID FROM " + newCountTable
					+ " WHERE VALUE = '" + newItemNormCallNum.replace("'", "''") + "'";
				rs = db.retrieveResultSet(sql);
				if(rs.next()){
					valueId = rs.getInt("VALUEID");
					db.releaseStatement(rs);
				}else{
					db.releaseStatement(rs);
					sql = "SELECT VALUEID FROM NEW TABLE"
							+ " (INSERT INTO " + newCountTable 
							+ "(VALUE, DISPLAY, COUNT)"
							+ " VALUES('" + newItemNormCallNum.replace("'", "''") + "', '" + newItemCallNum.replace("'", "''") + "', 0))";
					rs = db.retrieveResultSet(sql);
					if(rs.next()){
						valueId = rs.getInt("VALUEID");
						db.releaseStatement(rs);
					}else{
						Logger.getLogger(ItemRelatedOperator.class).error("UpdateItem: Cannot insert count table record of new call number");
						// Releases every statement on the shared DbParam, not just this result
						// set.
						db.releaseAllStatement();
						return -1;
					}				
				}
				
				sql = "INSERT INTO " + newIdxTable + "(VALUEID, ID, TAG, REC_TYPE)" 
					+ " VALUES(" + valueId + ", " + itemId + ", '', 'i')";
				if(db.updateRecord(sql) < 0){
					Logger.getLogger(ItemRelatedOperator.class).error("UpdateItem: Cannot insert idx table record of new call number");
					return -1;
				}
			}
		}
		catch(SQLException e){
			db.releaseAllStatement();
			Logger.getLogger(ItemRelatedOperator.class).error("UpdateItem: Exception occurs", e);
			return -1;
		}
		finally{
			// Runs on every return path, including the early returns.
			db.releaseStatement(rs);
		}
		
		return 1;
	}
	
	/**
	 * 更新BIBBASE中之某些狀態，如:REC_STATE(刪除狀態)、REVISION(修正次數)、UPDATED(更新日期時間)
	 * @param r 書目記錄
	 * @return 更新成功傳回true，否則傳回false
	 */
	public static boolean updateBibHeader(LMRecord r){
		FixedField fix = r.getFixedField();
		try{
			// CAT_DATE is parsed as a date; CREATED and UPDATED include the time.
			updateBibHeader.setDate(1, DateOperator.convertToDate(fix.getValue("CAT_DATE"), "yyyy-MM-dd"));
			updateBibHeader.setTimestamp(2, new Timestamp(DateOperator.convertToDate(fix.getValue("CREATED"), "yyyy-MM-dd HH:mm:ss").getTime()));
			updateBibHeader.setTimestamp(3, new Timestamp(DateOperator.convertToDate(fix.getValue("UPDATED"), "yyyy-MM-dd HH:mm:ss").getTime()));
			String revision = fix.getValue("REVISION");
			// Only a string of digits is used, for example "12" gives 12, while null or "1a" gives
			// 1. A digit string too long for an int throws NumberFormatException, a subclass of
			// IllegalArgumentException, so the method returns false.
			if(revision != null && revision.matches("\\d+")){
				updateBibHeader.setInt(4, Integer.parseInt(revision));
			}
			else
				updateBibHeader.setInt(4, 1);
			updateBibHeader.setString(5, fix.getValue("REC_STATE"));
			updateBibHeader.setString(6, fix.getValue("BRANCHID"));
			
			updateBibHeader.setString(7, fix.getValue("COUNTRY"));
			updateBibHeader.setString(8, fix.getValue("LANG"));
			
			updateBibHeader.setInt(9, r.getRecordId());
			// The update count is ignored, so true is returned even when no BIBBASE row has this
			// BIBID.
			updateBibHeader.executeUpdate();
			
			return true;
		}
		catch(IllegalArgumentException e){
			Logger.getLogger(ItemRelatedOperator.class).error("IlleganArgument for updateBibHeader.", e);
		}
		catch(SQLException e){
			Logger.getLogger(ItemRelatedOperator.class).error("SQLException for updateBibHeader.", e);
		}
		
		return false;
	}
	
	
}
