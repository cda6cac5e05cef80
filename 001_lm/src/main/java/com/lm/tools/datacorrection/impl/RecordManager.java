/*
 * Purges an inclusive BIBID range and the rows tied to it. The IDs are first copied into a session
 * temporary table so item and bibliographic records can be loaded with IN subqueries. Those loads
 * must run before the first commit, because the table empties on commit. Item rows are then
 * deleted and committed, each bibliographic record is removed through RecordOperator with its own
 * commit, and last the range is cleared from the history tables and BIBBASE. A SQLException rolls
 * back only the work done since the last commit and is rethrown unchecked.
 */
package com.lm.tools.datacorrection.impl;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.record.LMRecord;
import com.lm.common.recordmanager.LMRecordLoader;
import com.lm.common.recordmanager.RecordOperator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class RecordManager {
	/**
	 * Shared connection for all static methods. The temporary table belongs to this connection's
	 * session, so declaring, filling and reading it must all go through db.
	 */
	private static DbParam db = DbConfig.getInstance();
	private static final String TEMP_TABLENAME = "TEMP_TABLEMANAGE";
	private static final String TEMP_COLUMNNAME = "TEMP_ID";

	//Xoa biblio theo di~ng bib id
	public static ArrayList<String> getPurgeBibliographicStatement(int bibIdBegin, int bibIdEnd) {
       
        // The range is inclusive at both ends, so 100..105 covers six BIBIDs. If bibIdBegin is
        // greater than bibIdEnd, nothing is selected.
        ArrayList<String> statementSQLs = new ArrayList<String>();
        String sql = "";
        // createTempTable fills SESSION.TEMP_TABLEMANAGE with the BIBIDs of the range. Its boolean
        // result is not checked, so an empty range just yields no items or bibs below.
        try{

        	//TEMP_ID là cai id phục vụ cho việc xóa, VD các cau xóa bibid in (select tmp_id)

            createTempTable(db, "SELECT BIBID FROM " + Config.getSchema() + ".BIBBASE WHERE BIBID >= " + bibIdBegin + " AND BIBID <= " + bibIdEnd);
            LMRecordLoader lmRecordLoader = new LMRecordLoader(db);
            
            //Lay ra cac ban ghi item
            Map<Integer, LMRecord> items;
            // Both loads read the temporary table, so they must stay ahead of the commit below.
            items = lmRecordLoader.loadRecords('i', "SELECT * FROM " + Config.getSchema() + ".ITEM WHERE BIBID IN (SELECT " + TEMP_COLUMNNAME + " FROM SESSION." + TEMP_TABLENAME + ") ORDER BY ITEMID", "", "ITEMID");
            
            //Lay ra cac ban ghi biblio
            Map<Integer, LMRecord> bibs;
            bibs = lmRecordLoader.loadRecords('b', "SELECT * FROM " + Config.getSchema() + ".BIBBASE WHERE BIBID IN (SELECT " + TEMP_COLUMNNAME + " FROM SESSION." + TEMP_TABLENAME + ") ORDER BY BIBID",
                            "SELECT * FROM " + Config.getSchema() + ".BIBTAG WHERE BIBID IN (SELECT " + TEMP_COLUMNNAME + " FROM SESSION." + TEMP_TABLENAME + ") ORDER BY BIBID,TAG,ORDER",
                            "BIBID");                              

            // The temporary table was declared ON COMMIT DELETE ROWS, so this commit empties it.
            // Everything after this works from the items and bibs maps already loaded.
            db.commit();

            //===================================== Xoa item============================
            //Xoa bib item
            Iterator<Integer> it = items.keySet().iterator();
            // First pass removes each item's BIBITEM link and its 'i' call-number index entry.
            while (it.hasNext()) {
            	LMRecord item = items.get(it.next());
                
                // Delete bibitem
                sql = "DELETE FROM " + Config.getSchema() + ".BIBITEM WHERE ITEMID = " + item.getRecordId();
                db.updateRecord(sql);
                
                // Delete call number index
                sql = "DELETE FROM " + Config.getSchema() + ".IDXLCCALL WHERE REC_TYPE = 'i' AND ID = " + item.getRecordId();
                db.updateRecord(sql);
                
            }
            
            //Xoa cac thong tin vat ly item 
            it = items.keySet().iterator();
            // Second pass deletes an item's invalid and update history rows before the ITEM row
            // itself. All item deletions become durable together at the next commit.
            while (it.hasNext()) {
            	LMRecord item = items.get(it.next());
                int itemid = item.getRecordId();
                
                sql = "DELETE FROM " + Config.getSchema() + ".ITEMINVALIDHIST WHERE ITEMID = " + itemid;
                db.updateRecord(sql);
                
                //Delete item update history
                sql = "DELETE FROM " + Config.getSchema() + ".ITEMUPDATEHIST WHERE ITEMID = " + itemid;
                db.updateRecord(sql);
                
                //Delete item
                sql = "DELETE FROM " + Config.getSchema() + ".ITEM WHERE ITEMID = " + itemid;
                db.updateRecord(sql);
                
            }
            db.commit();
            
            //==========================================Xoa biblio=================
            it = bibs.keySet().iterator();
            // Each bibliographic record is deleted and committed on its own, so a failure partway
            // leaves the earlier ones already gone.
            while (it.hasNext()) {
            	LMRecord bib = bibs.get(it.next());

                RecordOperator.deleteRecord(bib.getRecordId(), 'b', true);
                db.commit();
            }               

            //===================== Xoa bibinvalidhist =========
            sql = "DELETE FROM " + Config.getSchema() + ".BIBINVALIDHIST WHERE BIBID >= " + bibIdBegin + " AND BIBID <= " + bibIdEnd;
            // These deletes use the original bounds rather than the loaded maps, so they also
            // reach history rows in the range whose BIBID had no record loaded above.
            db.updateRecord(sql);
            db.commit();
            
            //===================== Xoa bibupdatehist==========
            sql = "DELETE FROM " + Config.getSchema() + ".BIBUPDATEHIST WHERE BIBID >= " + bibIdBegin + " AND BIBID <= " + bibIdEnd;
            db.updateRecord(sql);
            db.commit();
            
            //========================Xoa biblio============
            sql = "DELETE FROM " + Config.getSchema() + ".BIBBASE WHERE BIBID >= " + bibIdBegin + " AND BIBID <= " + bibIdEnd;
            // Final sweep of BIBBASE over the range, after RecordOperator has handled each loaded
            // record.
            db.updateRecord(sql);
            db.commit();
           
        }
        catch(SQLException sqle) {
            sqle.printStackTrace();
            try {
                // A rollback undoes only the statements since the last commit; phases already
                // committed stay deleted.
                db.rollback();
            } catch (Exception rollbackError) {
                Logger.getLogger(RecordManager.class).error("Cannot roll back purge", rollbackError);
            }
            // Callers see an unchecked exception that wraps the SQLException.
            throw new RuntimeException("Purge of bibliographic records failed", sqle);
        }
        
        return statementSQLs;
    }
	/**
	 * Declares SESSION.TEMP_TABLEMANAGE with one INTEGER column, not logged, whose rows are
	 * dropped at each commit. If the declaration fails, it rolls back and empties the existing
	 * table instead, returning false if that also fails. It then inserts the rows of querySQLforID
	 * and returns true only when at least one row went in.
	 */
	private static boolean createTempTable(DbParam db, String querySQLforID) throws SQLException {
		String sql = "";

		Logger.getLogger(RecordManager.class).info("Create GLOBAL Temporary table");
		try {
			sql = "DECLARE GLOBAL TEMPORARY TABLE SESSION." + TEMP_TABLENAME + "(" + TEMP_COLUMNNAME + " INTEGER NOT NULL) ON COMMIT DELETE ROWS NOT LOGGED";
			db.updateRecord(sql);
		} catch (SQLException sqle) {
			Logger.getLogger(RecordManager.class).error("Cannot create temporary table", sqle);
			db.rollback();

			try {
				sql = "DELETE FROM SESSION." + TEMP_TABLENAME;
				db.updateRecord(sql);
			} catch (SQLException sqle2) {
				Logger.getLogger(RecordManager.class).error("Cannot clear data from temporary table", sqle2);
				db.rollback();
				return false;
			}

		}

		Logger.getLogger(RecordManager.class).info("Acquire ID...");
		// The query is wrapped as INSERT INTO ... (query), so querySQLforID must yield a single
		// integer column to fit TEMP_ID.
		sql = "INSERT INTO SESSION." + TEMP_TABLENAME + " (" + querySQLforID + ")";
		if (db.updateRecord(sql) > 0) {
			return true;
		} else {
			return false;
		}
	}
}
