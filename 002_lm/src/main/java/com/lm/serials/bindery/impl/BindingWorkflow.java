/*
 * Runs the life cycle of binding and treatment processes. Each process is one BINDTRAN row with
 * BINDDETAIL rows for its items or issue copies. Sending inserts the BINDTRAN row, reads its
 * generated BINDTRANID back, then adds detail rows and changes ISSUECOPY and ITEM statuses.
 * Editing and claiming change only the BINDTRAN row. Check-in and cancel restore the copies and
 * items, then copy BINDTRAN and BINDDETAIL into ARCBINDTRAN and ARCBINDDETAIL and delete the
 * originals. Writes end with an explicit commit or rollback, except claimBinding. The static
 * readers build BindInProcessRecord lists with title and enumeration text.
 */
package com.lm.serials.bindery.impl;

import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.impl.ModelInitializer;
import com.lm.circulation.common.model.BinderyRecord;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.HistoryOperator;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmanager.SaveReport;
import com.lm.common.recordmanager.recordeditor.lite.RELiteOperator;
import com.lm.common.recordmetadata.BranchAndLocation;
import com.lm.serials.bindery.ui.InProcessComposite;
import com.lm.serials.common.BindInProcessRecord;
import com.lm.serials.common.BindTreatmentTableRecord;
import com.lm.serials.common.CheckInRecord;
import com.lm.serials.common.IssueRecord;
import com.lm.serials.common.SerialUtility;
import com.lm.serials.holdings.common.HoldingsIssue;
import com.lm.serials.holdings.common.IssuePattern;
import com.lm.serials.holdings.common.MARCHoldingsCompression;
import com.lm.serials.holdings.display.HoldingsDisplay;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.marc4j.marc.DataField;

/**
 * Binding and treatment workflow: sending items out, editing, claiming, checking in and cancelling processes.
 * 
 */
public class BindingWorkflow {
	
	// Binding parameter flag, DELETE_INDIVIDUAL_ITEMS: delete individual items of the issues attached to
	// 										CREATE_BOUND_ITEM: create bound issue
	final public static int DELETE_INDIVIDUAL_ITEMS = 1, CREATE_BOUND_ITEM = 2;
	
	// MODE_EDIT: edit binding record
	// MODE_BIND: for BIND mode
	// MODE_TREAT: for TREATMENT mode
	final public static int MODE_EDIT = 1, MODE_BIND = 2, MODE_TREAT = 3;
	
	// treatment types stored in BINDTRAN.TREATMENT
	// TREAT_BINDING: binding (b)
	// TREAT_COVER: 	cover (c)
	// TREAT_REPAIR: 	repair (r)
	// TREAT_SCAN: 	scan (s)
	// TREAT_OTHERS: 	others (o)
	// note that following char value cannot be the same
	final public static char TREAT_BINDING = 'b', TREAT_COVER = 'c', TREAT_REPAIR = 'r', TREAT_SCAN = 's', TREAT_OTHERS = 'o';
	
	/**
	 * The instance methods send all their SQL through this one handle and end each unit of work
	 * with its commit or rollback. The static methods below fetch their own handle from
	 * DbConfig.getInstance().
	 */
	private DbParam db = DbConfig.getInstance();

	/**
	 * this function is to send items for binding or treatment
	 * @param mode 				BINDING or TREATMENT
	 * @param bindTreatRecords 	information of the processes
	 * @param binder 				information of binder
	 * @param shipDate 				shipping date
	 * @param expectDate		expected return date
	 * @param recieveBranch 	branch code of the returning branch
	 * @param note					note
	 * @param treat_type		treatment type-> b:binding, c:cover, r:repair, s:scan, o:others
	 * @return 						number of processes added successfully
	 */
	public int bindingAndTreatment(int mode, ArrayList<BindTreatmentTableRecord> bindTreatRecords, 
									BinderyRecord binder,
									Calendar shipDate, Calendar expectDate, 
									String recieveBranch, String note, char treat_type){
		// Counts the processes created. For example, three records in bind mode where two binding
		// calls return 0 give 2. Any mode other than MODE_BIND or MODE_TREAT returns 0 without
		// touching the database.
		int result = 0;
		// In bind mode each table record becomes its own BINDTRAN process, built from its issue
		// ids and bib id.
		if(mode == MODE_BIND){
			for(int i = 0; i < bindTreatRecords.size(); i++){
				int bind_result = binding(bindTreatRecords.get(i).getIssueids(), bindTreatRecords.get(i).getBibid(), binder, 
						 		           shipDate, expectDate, recieveBranch, note);
				// Only a return of 0 counts; the -1 (database error) and -2 (bad input) returns
				// are ignored here.
				if(bind_result == 0)
					result++;
			}
		}
		else if(mode == MODE_TREAT){ // from treatment
			// * all records go into one treatment process
			int bind_result = treatment(bindTreatRecords, binder, shipDate, expectDate,
					 		           recieveBranch, note, treat_type);	
			if(bind_result == 0)
				result++;
			
		}
		return result;
	}
	
	/**
	 * @param bindTreatRecords 	information of the processes
	 * @param binder 				information of binder
	 * @param shipDate 				shipping date
	 * @param expectDate		expected return date
	 * @param recieveBranch 	branch code of the returning branch
	 * @param note					note
	 * @param treat_type		treatment type-> b:binding, c:cover, r:repair, s:scan, o:others
	 * @return 						success:0, else errors
	 */
	private int treatment(ArrayList<BindTreatmentTableRecord> bindTreatRecords, BinderyRecord binder, 
									    Calendar shipDate, Calendar expectDate, String recieveBranch, 
									    String note, char treat_type){
		// Return codes: -2 for rejected input, -1 when a database step fails, 0 otherwise.
		int result = 0;
		// REC_TYPE 'i' marks an item-based process; cancelBinding reads this column back and takes
		// its item path for 'i'.
		char rectype = 'i'; // for INDIVIDUAL ITEM in binddetail
		// These checks only ever set -2 and nothing resets it, so any one failed check stops all
		// database work.
		if(bindTreatRecords == null || bindTreatRecords.size() == 0 || binder == null)
			result = -2;
		if(recieveBranch == null)
			result = -2;
		else{
			// The receiving branch must have at least three characters, and longer codes are cut
			// to their first three. For example, "MAIN1" is stored as "MAI".
			if(recieveBranch.length() < 3)
				result = -2;
			if(recieveBranch.length() > 3)
				recieveBranch = recieveBranch.substring(0, 3);
		}
		if( result == 0){
			int bindtranid = -1;
			ResultSet rs = null;
			// Wraps the INSERT in SELECT ... FROM NEW TABLE so the generated BINDTRANID comes back
			// in the same statement. The new row gets the current staff as ORDER_BY, COST 0,
			// RECEIVED_BY -1, NUM_CLAIM 0, null RECEIVED and LAST_CLAIM, and STATUS 'b'. Single
			// quotes in the branch and note are doubled, and String.valueOf turns a null note into
			// the text "null".
			String sql = "SELECT BINDTRANID FROM NEW TABLE(" +
							"INSERT INTO " + Config.getSchema() + ".BINDTRAN " +
							"(BINDERYID, REC_TYPE, TREATMENT, SHIPPED, EXPECTED, ORDER_BY, COST, " +
								"RECEIVE_BRANCH, RECEIVED, RECEIVED_BY, NUM_CLAIM, LAST_CLAIM, STATUS, NOTE) " +
							"VALUES " +
							"(" + binder.getBinderyid() + ", '" + rectype + "', " +
								"'" + treat_type + "', " +
								"'" + DateOperator.CalendarToSqlDate(shipDate) + "', " + 
									"'" + DateOperator.CalendarToSqlDate(expectDate) + "', " + 
								LmSession.getCurrentStaff().getStaffId()+ ", "+
								"0, " + "'" + recieveBranch.replace("'", "''") + "', " +
								"null, " + "-1, " + "0, " +
									"null, " + "'b', " +
								"'" + String.valueOf(note).replace("'", "''") + "'))";
			try {
				rs = db.retrieveResultSet(sql);
				// If no row comes back, bindtranid stays -1 and the detail loop below is skipped.
				if(rs.next())
					bindtranid = rs.getInt("BINDTRANID");
				if(bindtranid != -1){
					int update_result = 1;
					// The loop stops at the first insert or update that reports no affected row.
					for(int i = 0; i < bindTreatRecords.size() && update_result > 0; i++){
						// Treatment rows are tied to items rather than issue copies, so ISSUEID is
						// stored as -1 and COPY_NUM as 1.
						sql = "INSERT INTO " + Config.getSchema() + ".BINDDETAIL " +
								"(BINDTRANID, BIBID, ITEMID, ISSUEID, COPY_NUM) " +
								"VALUES (" +
								bindtranid + ", " + 
								bindTreatRecords.get(i).getBibid() + ", " + 
								bindTreatRecords.get(i).getItemid() + ", " + 
								-1 + ", " +
								1 + ")";
						update_result = db.updateRecord(sql);
						if(update_result > 0){
							// item in process = p
							sql = "UPDATE " + Config.getSchema() + ".ITEM SET ITEM_STATUS = 'p' " +
									"WHERE ITEMID = " + bindTreatRecords.get(i).getItemid();
							update_result = db.updateRecord(sql);
						}
					}
					// Commits only when every detail insert and item update affected a row.
					// Otherwise the process row and the details written so far are all rolled back
					// together.
					if(update_result > 0){
						db.commit();
						result = 0;
					}
					else{
						db.rollback();
						result = -1;
					}
				}
			} catch (SQLException e) {
				result = -1;
				db.rollback();
				Logger.getLogger(BindingWorkflow.class).error("SQL Error in treatment process",e);
			}
			finally{
				// Runs on every path; the result set is the one from the key-returning INSERT.
				db.releaseStatement(rs);
			}
		}
		return result;
	}
	
	/**
	 * 
	 * @param issueids  		IDs of issues for binding
	 * @param bibid 				bib ID 
	 * @param binder 			binder information
	 * @param shipDate 			date to ship to binder
	 * @param expectDate 	date expected return from binder
	 * @param recieveBranch branch to receive the piece
	 * @return success:0, else: errors
	 */
	private int binding(ArrayList<Integer> issueids, int bibid, BinderyRecord binder, 
						Calendar shipDate, 
						Calendar expectDate, String recieveBranch, String note){
		// Return codes match treatment: -2 for rejected input, -1 for an SQLException, 0
		// otherwise.
		int result = 0;
		// REC_TYPE 's' sends cancelBinding down its serial path, which restores ISSUECOPY rows
		// rather than only items.
		char rectype = 's'; 	// for SERIAL, 
		char treatment = 'b'; 	// for binding
		// Same input checks and branch-code cut as in treatment: an empty issue list, a null
		// binder or a branch code shorter than three characters gives -2.
		if(issueids == null || issueids.size() == 0 || binder == null)
			result = -2;
		if(recieveBranch == null)
			result = -2;
		else{
			if(recieveBranch.length() < 3)
				result = -2;
			if(recieveBranch.length() > 3)
				recieveBranch = recieveBranch.substring(0, 3);
		}
	
		if( result == 0){
			int bindtranid = -1;
			ResultSet rs = null;
			// Same key-returning insert as in treatment, except REC_TYPE is 's' and TREATMENT is
			// fixed to 'b'.
			String sql = "SELECT BINDTRANID FROM NEW TABLE(" +
							"INSERT INTO " + Config.getSchema() + ".BINDTRAN " +
							"(BINDERYID, REC_TYPE, TREATMENT, SHIPPED, EXPECTED, ORDER_BY, COST, " +
								"RECEIVE_BRANCH, RECEIVED, RECEIVED_BY, NUM_CLAIM, LAST_CLAIM, STATUS, NOTE) " +
							"VALUES " +
							"(" + binder.getBinderyid() + ", '" + rectype + "', " +
								"'" + treatment + "', " +
								"'" + DateOperator.CalendarToSqlDate(shipDate) + "', " + 
									"'" + DateOperator.CalendarToSqlDate(expectDate) + "', " + 
								LmSession.getCurrentStaff().getStaffId()+ ", "+
								"0, " + "'" + recieveBranch.replace("'", "''") + "', " +
								"null, " + "-1, " + "0, " +
									"null, " + "'b', " +
								"'" + String.valueOf(note).replace("'", "''") + "'))";
			try {
				rs = db.retrieveResultSet(sql);
				if(rs.next())
					bindtranid = rs.getInt("BINDTRANID");
				// Released at once because rs is reused for the copy lookup inside the loop.
				db.releaseStatement(rs);
				if(bindtranid != -1){
					for(int i = 0; i < issueids.size(); i++){
						// the smallest available copy number for this issue
						int itemid = -1, copy_num = -1;
						// Chooses the copy with the smallest COPY_NUM that has STATUS 'a' and
						// BNDISSUEID -1. For example, copies 1 ('s'), 2 ('a') and 3 ('a') give
						// copy 2. If no copy qualifies, itemid and copy_num stay -1 and are
						// written as they are.
						sql = "SELECT ITEMID, COPY_NUM from " + Config.getSchema() + ".ISSUECOPY " +
								"where ISSUEID = " + issueids.get(i) + " and COPY_NUM in " +
									"(select min(copy_num) from "+ Config.getSchema() + ".ISSUECOPY " +
									"where ISSUEID = " + issueids.get(i) + " AND STATUS = 'a' " +
									"and BNDISSUEID = -1)";
						
						rs = db.retrieveResultSet(sql);
						if(rs.next()){
							itemid = rs.getInt("ITEMID");
							copy_num = rs.getInt("COPY_NUM");			
						}
						db.releaseStatement(rs);
						// update binddetail
						sql = "INSERT INTO " + Config.getSchema() + ".BINDDETAIL " +
								"(BINDTRANID, BIBID, ITEMID, ISSUEID, COPY_NUM) " +
								"VALUES (" +
								bindtranid + ", " + bibid + ", " + 
								itemid + ", " + 
								issueids.get(i) + ", " + copy_num + ")";
						// The counts returned by these three updates are not checked. Only an
						// SQLException leads to the rollback below.
						db.updateRecord(sql);
						// update issuecopy
						sql = "UPDATE " + Config.getSchema() + ".ISSUECOPY SET STATUS = 's' " +
								"WHERE ISSUEID = " + issueids.get(i) + " AND COPY_NUM = " + copy_num;
						db.updateRecord(sql);
						// update item
						// * issue copy has status = 's'
						// * its item has status = 'g'
						if(itemid != -1){
							sql = "UPDATE " + Config.getSchema() + ".ITEM SET ITEM_STATUS = 'g' " +
									"WHERE ITEMID = " + itemid;
							db.updateRecord(sql);
						}
					}
				}
				// The commit runs whether or not a BINDTRANID was read back.
				db.commit();
			} catch (SQLException e) {
				result = -1;
				db.rollback();
				Logger.getLogger(BindingWorkflow.class).error("SQL Error in binding process",e);
			}
			finally{
				db.releaseStatement(rs);
			}
		}
		return result;
	}

	/**
	 * 
	 * @param bindtranid 	BINDTRAN ID
	 * @param expCalendar 	expected return date
	 * @param note 				note
	 * @return success:0, else: errors
	 */
	public int editBinding(int bindtranid, Calendar expCalendar, String note){
		// Stays -1 when no BINDTRAN row matches, and in that case nothing is committed or rolled
		// back. A null note is stored as the text "null".
		int result = -1;
		String sql = "UPDATE " + Config.getSchema() + ".BINDTRAN SET EXPECTED = '" + 
						DateOperator.CalendarToSqlDate(expCalendar) + "', " +
						"NOTE = '" + String.valueOf(note).replace("'", "''") + "' " +
						"WHERE BINDTRANID = " + bindtranid;
		try {
			if(db.updateRecord(sql) > 0){
				db.commit();
				result = 0;
			}
		} catch (SQLException e) {
			result = -1;
			db.rollback();
			Logger.getLogger(BindingWorkflow.class).error("SQL Error in binding process",e);
		}		
		return result;
	}
	
	/**
	 * 
	 * @param bindtranids 	ArrayList of BINDTRAN ID
	 * @param expCalendar 		expected return date
	 * @param note 			note
	 * @return success:0, else: errors
	 */
	public int editBinding(ArrayList<Integer> bindtranids, Calendar expCalendar, String note){
		// Counts the ids whose row was updated, then commits only if every id matched. For
		// example, with three ids of which two match, it returns 2 and neither commits nor rolls
		// back. Callers should treat any nonzero return as failure. An empty list commits and
		// returns 0.
		int result = 0;
		try {
			for(int i=0;i<bindtranids.size();i++){
				String sql = "UPDATE " + Config.getSchema() + ".BINDTRAN SET EXPECTED = '" + 
										DateOperator.CalendarToSqlDate(expCalendar) + "', " +
										"NOTE = '" + String.valueOf(note).replace("'", "''") + "' " +
								"WHERE BINDTRANID = " + bindtranids.get(i);
				if(db.updateRecord(sql) > 0){
					result++;
				}
			}
			if(result==bindtranids.size()){
				db.commit();
				result = 0;
			}
		} catch (SQLException e) {
			result = -1;
			db.rollback();
			Logger.getLogger(BindingWorkflow.class).error("SQL Error in edit multiple binding process",e);
		}		
		return result;
	}
	
	/**
	 * 
	 * @param bindtranid 	BINDTRAN ID
	 * @param claimCalendar 	claim date
	 * @return success:0 else error:-1
	 */
	public int claimBinding(int bindtranid, Calendar claimCalendar){
		// Adds one to NUM_CLAIM and sets LAST_CLAIM to the given date, for one process.
		int result = -1;
		String sql = "UPDATE " + Config.getSchema() + ".BINDTRAN SET NUM_CLAIM = NUM_CLAIM+1, " +
						"LAST_CLAIM = '" + 
						DateOperator.CalendarToSqlDate(claimCalendar) + "' " +
						"WHERE BINDTRANID = " + bindtranid;
		try {
			// Not committed here: ClaimBindingDialog commits the claims of one Save together.
			if(db.updateRecord(sql) > 0){
				result = 0;
			}
		} catch (SQLException e) {
			result = -1;
			db.rollback();
			Logger.getLogger(BindingWorkflow.class).error("SQL Error in claim binding process",e);
		}		
		return result;
	}
	
	/**
	 * 
	 * @param parent 				parent composite
	 * @param boundRecord issue information
	 * @param paramFlag  	     = DELETE_INDIVIDUAL_ITEMS / CREATE_BOUND_ITEM 
	 * @param itemStatus 		status for individual item
	 * @return success:0, else error: <0
	 */
	public int checkinBound(Composite parent, BindInProcessRecord boundRecord, int paramFlag,
																																				char itemStatus){
		// -2 is returned for a null record, and also when a step affects no row, because result
		// stays -2 until the final commit.
		int result = -2;

		// One timestamp serves as both the SHOWDATE of every returned copy and the base of the
		// shelving deadline.
		Calendar now = Calendar.getInstance(Locale.US);
		if(boundRecord == null) return result;
		// Stays -1 unless CREATE_BOUND_ITEM is set, in which case BOUNDISSUE.ITEMID is stored as
		// -1.
		int bounditemid = -1;
		int bibid = boundRecord.getBibid(); // for the bound item
		int num_issue = 0;
		// Setting BINDTRAN STATUS to 'c' comes first. If no row matches, update_result is not
		// positive, every later block is skipped, and the finally block rolls back.
		String sql = "UPDATE " + Config.getSchema() + ".BINDTRAN SET STATUS = 'c' " +
						"WHERE BINDTRANID = " + boundRecord.getBindtranid();
		ResultSet rs = null;
		int update_result = -1;
		// These totals collect the circulation counters of deleted items so the new bound item can
		// carry them. For example, two items with TOT_CHKOUT 4 and 6 give the bound item 10.
		int NUM_RENEW = 0, INTL_USE = 0, NUM_PHOTO = 0, YTDCHKOUT = 0, YTDRENEW = 0, TOT_CHKOUT = 0, TOT_RENEW = 0;
		try {
			update_result = db.updateRecord(sql);
			if(update_result > 0){
				/**** from binddetail ****/
				sql = "select ITEMID, ISSUEID, COPY_NUM from " + Config.getSchema() + ".BINDDETAIL " +
						"where BINDTRANID = " + boundRecord.getBindtranid();
				// All detail rows are read into parallel lists first, so the result set can be
				// released before the per-copy statements run.
				rs = db.retrieveResultSet(sql);
				ArrayList<Integer> itemids = new ArrayList<Integer>(), 
								   issueids = new ArrayList<Integer>(), copynums = new ArrayList<Integer>();
				while(rs.next()){
					itemids.add(rs.getInt("ITEMID"));
					issueids.add(rs.getInt("ISSUEID"));
					copynums.add(rs.getInt("COPY_NUM"));
				}
				num_issue = issueids.size();
				db.releaseStatement(rs);
				// Stops at the first copy whose update fails. An empty detail set leaves
				// update_result at the positive count from the BINDTRAN update.
				for(int i = 0; i < issueids.size() && update_result > 0; i++){
					/**** update ISSUECOPY ****/
					// status = b, showdate = now
					sql = "UPDATE " + Config.getSchema() + ".ISSUECOPY SET STATUS = '" + 'b' + "', " +
							"SHOWDATE = '" + DateOperator.CalendarToSqlDate(now) + "' " +
							"WHERE ISSUEID = " + issueids.get(i) + " AND COPY_NUM = " + copynums.get(i);
					update_result = db.updateRecord(sql);
					// Item work is skipped for detail rows with ITEMID -1, meaning the copy had no
					// linked item.
					if(itemids.get(i) != -1 && update_result > 0){
						// A bit test, so a paramFlag of 3 both deletes the individual items and
						// creates the bound item.
						if((paramFlag & DELETE_INDIVIDUAL_ITEMS) == DELETE_INDIVIDUAL_ITEMS){// delete
							/**** delete ITEM ****/
							sql = "select NUM_RENEW, INTL_USE, NUM_PHOTO, YTDCHKOUT, YTDRENEW, TOT_CHKOUT, TOT_RENEW " +
									"from " + Config.getSchema() + ".item where itemid = " + itemids.get(i);
							rs = db.retrieveResultSet(sql);
							if(rs.next()){
								NUM_RENEW += rs.getInt("NUM_RENEW");
								INTL_USE += rs.getInt("INTL_USE");
								NUM_PHOTO += rs.getInt("NUM_PHOTO");
								YTDCHKOUT += rs.getInt("YTDCHKOUT");
								YTDRENEW += rs.getInt("YTDRENEW");
								TOT_CHKOUT += rs.getInt("TOT_CHKOUT");
								TOT_RENEW += rs.getInt("TOT_RENEW");
							}
							db.releaseStatement(rs);
							// A report status of 1 is taken as success. The deletion is then
							// written to revision history, and the copy's ITEMID is set to -1 so
							// it no longer points at the deleted item.
							SaveReport report = RecordOperator.deleteRecord(itemids.get(i), 'i',true);
							if(report.getStatus()==1){
								/**** save history ****/ 
								(new HistoryOperator()).insertRevisionHistory('i', itemids.get(i), LmSession.getCurrentStaff().getStaffId(), 'd', 0, false);
								sql = "UPDATE " + Config.getSchema() + ".ISSUECOPY SET ITEMID = -1 " +
										"WHERE ISSUEID = " + issueids.get(i) + " AND COPY_NUM = " + copynums.get(i);
								update_result = db.updateRecord(sql);
							}else
								update_result=0;
						}
						else{// update_status
							/**** update ITEM ****/
							sql = "UPDATE " + Config.getSchema() + ".ITEM SET ITEM_STATUS = '" + itemStatus + "' " +
									"WHERE ITEMID = " + itemids.get(i);
							update_result = db.updateRecord(sql);
							/**** if status = b, insert to shelving ****/
							if(itemStatus == 'b' && update_result > 0){
								int shelflen = BranchAndLocation.getBranchSet().getRow(Config.getBranch()).getShelf_Len();
								Calendar shelvedby = (Calendar)now.clone();				  
								shelvedby.add(Calendar.HOUR, shelflen);
								sql = "INSERT INTO " + Config.getSchema() + ".SHELVING " +
										"(ITEMID, SHELVED_BY) " +
										"VALUES (" + itemids.get(i) + ", '" +
										DateOperator.CalendarToSqlDate(shelvedby) +
										"')";
								update_result = db.updateRecord(sql);
							}
						}
					}
				}
			}
			/**** issues from the bound record *****/
			ArrayList<IssueRecord> issues = null;
			if(update_result > 0){
				// The bound issues are read in their ORDER column order, so index 0 is the first
				// issue and supplies the check-in data below.
				sql = "select * from " + Config.getSchema() + ".ISSUE WHERE ISSUEID in " +
						"(select issueid from " + Config.getSchema() + ".binddetail " +
						"where bindtranid = " + boundRecord.getBindtranid() + ") order by order asc";
				rs = db.retrieveResultSet(sql);
				issues = ModelInitializer.setModel(rs, IssueRecord.class);
				db.releaseStatement(rs);
				if(issues != null){
					// Finds the largest copy count among the bound issues.
					int max_numcopy = 0;
					for(int i = 0; i < issues.size(); i++){
						if(issues.get(i).getNum_copy() > max_numcopy)
							max_numcopy = issues.get(i).getNum_copy();
					}
					// especially for multi-volume in one issue
					if(max_numcopy == 1){
						for(int i = 1; i < issues.size() && update_result > 0; i++){
							update_result = 0;
							sql = "UPDATE " + Config.getSchema() + ".ISSUE SET SHOW = 'n' " +
									"WHERE ISSUEID = " + issues.get(i).getIssueid();
							update_result = db.updateRecord(sql);
						}
					}
					
				}
			}
			/**** MARC 85x & 86x ****/
			String newTag86x = "", boundEnum = "", boundAltEnum = "", boundChrono = "";
			if(update_result > 0){
				// The check-in record is looked up from the first issue's check-in id and unit
				// type. A null record sets update_result to 0 and stops all later steps.
				CheckInRecord chkinrec = ModelDbConnector.retrieveCheckIn(
						issues.get(0).getChkinid(), issues.get(0).getUnit_type());
				if(chkinrec != null){
					// 86x tag for the unit type
					String tag86x = SerialUtility.getTag86xByUnitType(issues.get(0).getUnit_type());
					// create a group of holdings issues
					HoldingsIssue[] holdIss = SerialUtility.createHoldingIssGrp(tag86x, issues, chkinrec).clone();
					// compress the group into one 86x field
					DataField compressedDF = MARCHoldingsCompression.createDataField(holdIss,
							tag86x, ' ', ' ', String.valueOf(issues.get(0).getLink_sf8()), String.valueOf(issues.get(0).getSeq_sf8()));
					// 86x tag field without indicators
					newTag86x = compressedDF.getSubfields().toString().replaceAll("[\\s,\\[\\]]*", "");
					// The enumeration pattern comes from the check-in record's 85x string and is
					// used to rebuild one holdings issue from the compressed 86x text.
					IssuePattern issuePattern = IssuePattern.parseIssuePatternFromString(chkinrec.getMarc_85x());
					// get enum, altenum, chrono into single display string
					String[] enumeration = SerialUtility.getEnumeration(tag86x, newTag86x).clone(),
							 altEnumeration = SerialUtility.getAltEnumeration(tag86x, newTag86x).clone(),
							 chronology = SerialUtility.getChronology(tag86x, newTag86x).clone();
					// The publish date is the first issue's expected date shifted by the check-in
					// record's shift days.
					Date publishDate = SerialUtility.getPublishDate(
													issues.get(0).getExpected(), chkinrec.getShiftday()).getTime();
					// set enum, altenum and chrono
					HoldingsIssue holdIssue = HoldingsIssue.createHoldingsIssue(
										issuePattern,
										publishDate,
										enumeration,
										altEnumeration);
					holdIssue.setChronology(chronology);
					// display strings of enumeration, alternative enumeration and chronology
					boundEnum = HoldingsDisplay.getEnumDisplay(holdIssue, holdIssue.getLevelsOfEnumeration());
					boundAltEnum = HoldingsDisplay.getAltEnumDisplay(holdIssue, holdIssue.getLevelsOfAltEnumeration());
					boundChrono = HoldingsDisplay.getChronoDisplay(holdIssue, null, holdIssue.getLevelsOfChronology(),
							chkinrec.getCombine_option());
					// Reset to plain success so the later blocks see a positive value whatever the
					// last loop left behind.
					update_result = 1;
				}
				else
					update_result = 0;
			}
			
			/**** if checked, create bound item ****/
			if(update_result > 0 && (paramFlag & CREATE_BOUND_ITEM) == CREATE_BOUND_ITEM){
				// add bound record in LMRecord
				LMRecord record = LMRecordFactory.createLMRecord('i');
				LMRecordFactory.resetLMRecordSomeField(record);
				record.getFixedField().setValue("BIBID", ""+bibid);
				record.getFixedField().setValue("ITEM_STATUS", ""+itemStatus);
				record.getFixedField().setValue("NUM_RENEW", String.valueOf(NUM_RENEW));
				record.getFixedField().setValue("INTL_USE", String.valueOf(INTL_USE));
				record.getFixedField().setValue("NUM_PHOTO", String.valueOf(NUM_PHOTO));
				record.getFixedField().setValue("YTDCHKOUT", String.valueOf(YTDCHKOUT));
				record.getFixedField().setValue("YTDRENEW", String.valueOf(YTDRENEW));
				record.getFixedField().setValue("TOT_CHKOUT", String.valueOf(TOT_CHKOUT));
				record.getFixedField().setValue("TOT_RENEW", String.valueOf(TOT_RENEW));
				record.getVarNonMARCField().setValue("VOLUME", boundEnum);
				RELiteOperator dlg = new RELiteOperator(parent.getShell());
				bounditemid = dlg.openRELiteWithData('i', 0, null, 0, record);
				// The editor returns the new item id; any value that is not positive cancels the
				// rest of the check-in.
				if(bounditemid > 0)
					update_result = 1;
				else
					update_result = 0;
			}
			
			/**** get boundissueid back ****/
			if(update_result > 0){
				// Inserts the BOUNDISSUE row and reads back its generated BNDISSUEID in one
				// statement, as in the send methods. NUM_ISSUE is the count of detail rows read
				// earlier.
				sql = "SELECT BNDISSUEID FROM NEW TABLE (" +
						"INSERT INTO " + Config.getSchema() + ".BOUNDISSUE " +
						"(NUM_ISSUE, ITEMID, MARC_86X, ENUM, ALTENUM, CHRONO, NOTE) " +
						"VALUES (" + num_issue + ", " + bounditemid + ", '" +
									 String.valueOf(newTag86x).replace("'", "''") + "', '" +
									 String.valueOf(boundEnum).replace("'", "''") + "', '" +
									 String.valueOf(boundAltEnum).replace("'", "''") + "', '" +
									 String.valueOf(boundChrono).replace("'", "''") + "', '')" +
								" )";
				rs = db.retrieveResultSet(sql);
				int boundissueid = -1;
				if(rs.next()){
					boundissueid = rs.getInt("BNDISSUEID");
				}
				db.releaseStatement(rs);
				if(boundissueid != -1){
					update_result = 1; // temporary state result
					/**** update ISSUECOPY ****/
					if(update_result > 0){
						// The detail rows are read again because the earlier lists are local to
						// the first block.
						sql = "select ISSUEID, COPY_NUM from " + Config.getSchema() + ".BINDDETAIL " +
						"where BINDTRANID = " + boundRecord.getBindtranid();
						rs = db.retrieveResultSet(sql);
						ArrayList<Integer> issueids = null, copynums = null;
						issueids = new ArrayList<Integer>(); 
						copynums = new ArrayList<Integer>();
						while(rs.next()){
							issueids.add(rs.getInt("ISSUEID"));
							copynums.add(rs.getInt("COPY_NUM"));
						}
						db.releaseStatement(rs);
						// Linking each copy to the bound issue makes BNDISSUEID no longer -1, so
						// binding never picks these copies again.
						for(int i = 0; i < issueids.size() && update_result > 0; i++){
							sql = "UPDATE " + Config.getSchema() + ".ISSUECOPY " +
									"SET BNDISSUEID = " + boundissueid + " " +
									"WHERE ISSUEID = " + issueids.get(i) + " AND COPY_NUM = " + copynums.get(i);
							update_result = db.updateRecord(sql);
						}
					}	
				}
				else
					update_result = 0;
			}
			/**** move BINDTRAN ****/
			if(update_result > 0){
				update_result = -1;
				sql = "INSERT INTO " + Config.getSchema() + ".ARCBINDTRAN (SELECT * FROM " +
						Config.getSchema() + ".BINDTRAN " +
						"WHERE BINDTRANID = " + boundRecord.getBindtranid() + ")";
				update_result = db.updateRecord(sql);
				/**** move BINDDETAIL ****/
				if(update_result > 0){
					update_result = -1;
					sql = "INSERT INTO " + Config.getSchema() + ".ARCBINDDETAIL (SELECT * FROM " +
							Config.getSchema() + ".BINDDETAIL " +
							"WHERE BINDTRANID = " + boundRecord.getBindtranid() + ")";
					update_result = db.updateRecord(sql);
				}
				if(update_result > 0){
					update_result = -1;
					sql = "DELETE FROM " + Config.getSchema() + ".BINDDETAIL" +
							" WHERE BINDTRANID = " + boundRecord.getBindtranid();
					update_result = db.updateRecord(sql);
				}
				if(update_result > 0){
					update_result = -1;
					sql = "DELETE FROM " + Config.getSchema() + ".BINDTRAN" +
							" WHERE BINDTRANID = " + boundRecord.getBindtranid();
					update_result = db.updateRecord(sql);
				}
				
				// update success
				if(update_result > 0){
					// The single commit makes every change from the status update onward land
					// together.
					db.commit();
					result = 0;
				}
				
			}
		} catch (Exception e) {
			result = -1;
			Logger.getLogger(BindingWorkflow.class).error("Error in checkin binding process.",e);
		}
		finally{
			// Rolls back both on an exception (-1) and on any step that affected no row (-2).
			if(result < 0)
				db.rollback();
			db.releaseStatement(rs);
		}
		return result;
	}
	
	/**
	 * cancel the processes in the list
	 * @param cancelRecords
	 * @param itemStatus status of the cancelled item 
	 * @return number of processes cancelled successfully
	 */
	public int cancelBinding(ArrayList<BindInProcessRecord> cancelRecords, char itemStatus){
		// Each process is cancelled in its own transaction, so earlier successes stay committed
		// when a later one fails; the count of successes is returned.
		int result = 0;
		for(int i = 0; i < cancelRecords.size(); i++){
			int cancel_result = cancelBinding(cancelRecords.get(i), itemStatus);
			if(cancel_result == 0)
				result++;
		}
		return result;
	}
	
	/**
	 * cancel a process; its BINDTRAN status is set to 'l' before it is archived
	 * @param cancelRecord information of the process
	 * @param itemStatus status of the item after processes cancelled 
	 * @return success:0, fail <0
	 */
	public int cancelBinding(BindInProcessRecord cancelRecord, char itemStatus){
		// Codes: -2 for a null record or a step that affects no row, -1 for an exception, 0 on
		// success.
		int result = -2;
		Calendar now = Calendar.getInstance(Locale.US);
		if(cancelRecord == null) return result;
		String sql = "UPDATE " + Config.getSchema() + ".BINDTRAN SET STATUS = 'l' " +
						"WHERE BINDTRANID = " + cancelRecord.getBindtranid();
		ResultSet rs = null;
		int update_result = -1;
		try {
			update_result = db.updateRecord(sql);
			if(update_result > 0){
				// get rec_type from bindtran
				sql = "select REC_TYPE from " + Config.getSchema() + 
						".BINDTRAN where BINDTRANID = " + cancelRecord.getBindtranid();
				rs = db.retrieveResultSet(sql);
				// Defaults to the item path if the REC_TYPE row is not found. Treatment writes 'i'
				// and binding writes 's'.
				char rectype = 'i';
				if(rs.next())
					rectype = rs.getString("REC_TYPE").charAt(0);
				db.releaseStatement(rs);
				// Treatment processes hold only items, so only their statuses are restored, and
				// shelving rows are added as in check-in.
				if(rectype == 'i'){ // * treatment, from item
					sql = "select ITEMID from " + Config.getSchema() + ".BINDDETAIL " +
							"where BINDTRANID = " + cancelRecord.getBindtranid();
					rs = db.retrieveResultSet(sql);
					ArrayList<Integer> itemids = new ArrayList<Integer>();
					while(rs.next())
						itemids.add(rs.getInt("ITEMID"));
					db.releaseStatement(rs);
					for(int i = 0; i < itemids.size() && update_result > 0; i++){
						int itemid = itemids.get(i);
						/**** update ITEM ****/
						sql = "UPDATE " + Config.getSchema() + ".ITEM SET ITEM_STATUS = '" + itemStatus + "' " +
								"WHERE ITEMID = " + itemid;
						update_result = db.updateRecord(sql);
						/**** if status = b, insert to shelving ****/
						if(itemStatus == 'b' && update_result > 0){
							// The shelving deadline is now plus the session branch's shelf length
							// in hours.
							int shelflen = BranchAndLocation.getBranchSet().getRow(Config.getBranch()).getShelf_Len();
							Calendar shelvedby = (Calendar)now.clone();				  
							shelvedby.add(Calendar.HOUR, shelflen);
							sql = "INSERT INTO " + Config.getSchema() + ".SHELVING " +
									"(ITEMID, SHELVED_BY) " +
									"VALUES (" + itemid + ", '" +
									DateOperator.CalendarToSqlDate(shelvedby) +
									"')";
							update_result = db.updateRecord(sql);
						}
					}
				}else{ // * bind, from serial
					/**** from binddetail ****/
					sql = "select ISSUEID, COPY_NUM from " + Config.getSchema() + ".BINDDETAIL " +
							"where BINDTRANID = " + cancelRecord.getBindtranid() +
							" ORDER BY COPY_NUM";
					rs = db.retrieveResultSet(sql);
					// restore issuecopy according to binding copy number
					int issueid = -1, copynum = -1;
					// Starts positive so the loop runs. An empty detail set ends later at the
					// archive step, which copies no rows.
					update_result = 1;
					// rs.next() runs before the result check, so one extra row may be consumed
					// after a failure; this has no effect because the loop exits.
					while(rs.next() && update_result > 0){
						 issueid = rs.getInt("ISSUEID");
						 copynum = rs.getInt("COPY_NUM");
						/**** update ISSUECOPY ****/
						// status = a
						sql = "UPDATE " + Config.getSchema() + ".ISSUECOPY SET STATUS = '" + 'a' + "' " +
								"WHERE ISSUEID = " + issueid + " AND COPY_NUM = " + copynum;
						update_result = db.updateRecord(sql);
						if(update_result > 0){
							/**** update ITEM ****/
							// get itemid when copy_num = copynum and issueid = issueid
							sql = "SELECT ITEMID FROM " + Config.getSchema() + ".ISSUECOPY " +
									"WHERE ISSUEID = " + issueid + " " +
									"AND COPY_NUM = " + copynum;
							ResultSet rsitemid = null;
							int itemid = -1;
							// An SQLException here is logged and swallowed. itemid then stays -1
							// and the item update is skipped, while the cancel goes on.
							try {
								rsitemid = db.retrieveResultSet(sql);
								if(rsitemid.next()){
									itemid = rsitemid.getInt("ITEMID");
								}
							} catch (SQLException e1) {
								Logger.getLogger(getClass()).error("An error occur.", e1);	
							}
							finally{
								db.releaseStatement(rsitemid);
							}
							if(itemid != -1){
								sql = "UPDATE " + Config.getSchema() + ".ITEM SET ITEM_STATUS = '" + itemStatus + "' " +
										"WHERE ITEMID = " +itemid;
								update_result = db.updateRecord(sql);
								// * if status = b, insert to shelving
								if(itemStatus == 'b' && update_result > 0){
									int shelflen = BranchAndLocation.getBranchSet().getRow(Config.getBranch()).getShelf_Len();
									Calendar shelvedby = (Calendar)now.clone();				  
									shelvedby.add(Calendar.HOUR, shelflen);
									sql = "INSERT INTO " + Config.getSchema() + ".SHELVING " +
											"(ITEMID, SHELVED_BY) " +
											"VALUES (" + itemid + ", '" +
											DateOperator.CalendarToSqlDate(shelvedby) +
											"')";
									update_result = db.updateRecord(sql);
								}
							 }
						}
					}
					db.releaseStatement(rs);
				} // else bind
				// Archiving runs as in checkinBound: the process row and its details are copied to
				// the archive tables, details are deleted before the process row, and each step
				// needs the one before to affect a row.
				if(update_result > 0){
					update_result = -1;
					sql = "INSERT INTO " + Config.getSchema() + ".ARCBINDTRAN (SELECT * FROM " +
							Config.getSchema() + ".BINDTRAN " +
							"WHERE BINDTRANID = " + cancelRecord.getBindtranid() + ")";
					update_result = db.updateRecord(sql);
					/**** move BINDDETAIL ****/
					if(update_result > 0){
						update_result = -1;
						sql = "INSERT INTO " + Config.getSchema() + ".ARCBINDDETAIL (SELECT * FROM " +
								Config.getSchema() + ".BINDDETAIL " +
								"WHERE BINDTRANID = " + cancelRecord.getBindtranid() + ")";
						update_result = db.updateRecord(sql);
					}
					if(update_result > 0){
						update_result = -1;
						sql = "DELETE FROM " + Config.getSchema() + ".BINDDETAIL" +
								" WHERE BINDTRANID = " + cancelRecord.getBindtranid();
						update_result = db.updateRecord(sql);
					}
					if(update_result > 0){
						update_result = -1;
						sql = "DELETE FROM " + Config.getSchema() + ".BINDTRAN" +
								" WHERE BINDTRANID = " + cancelRecord.getBindtranid();
						update_result = db.updateRecord(sql);
					}
					// update success
					if(update_result > 0){
						db.commit();
						result = 0;
					}
					
				}
			}
		} catch (Exception e) {
			result = -1;
			Logger.getLogger(BindingWorkflow.class).error("Error in cancel binding process.",e);
		}
		finally{
			if(result < 0)
				db.rollback();
			db.releaseStatement(rs);
		}
		return result;
	}

	/**
	 * checkin from treatment process
	 * @param shell the parent Shell
	 * @param treatRecord treatment record
	 * @param itemStatus status of the item 
	 * @return success:0, else error: <0
	 */
	public int checkinTreatment(Shell shell, BindInProcessRecord treatRecord, char itemStatus){
		// Codes match cancelBinding: -2 for a null record or a step that affects no row, -1 for an
		// exception, 0 on success.
		int result = -2;

		Calendar now = Calendar.getInstance(Locale.US);
		if(treatRecord == null) return result;
		// STATUS 'c' is written first, so the copy to ARCBINDTRAN below carries it.
		String sql = "UPDATE " + Config.getSchema() + ".BINDTRAN SET STATUS = 'c' " +
						"WHERE BINDTRANID = " + treatRecord.getBindtranid();
		ResultSet rs = null;
		int update_result = -1;
		try {
			update_result = db.updateRecord(sql);
			if(update_result > 0){
				/**** from binddetail ****/
				sql = "select ITEMID from " + Config.getSchema() + ".BINDDETAIL " +
						"where BINDTRANID = " + treatRecord.getBindtranid();
				rs = db.retrieveResultSet(sql);
				ArrayList<Integer> itemids = new ArrayList<Integer>();
				while(rs.next()){
					itemids.add(rs.getInt("ITEMID"));
				}
				// Each item gets the chosen status. For 'b' a SHELVING row is added with
				// SHELVED_BY at now plus the session branch's shelf length in hours.
				for(int i = 0; i < itemids.size() && update_result > 0; i++){
					int itemid = itemids.get(i);
					/**** update ITEM ****/
					sql = "UPDATE " + Config.getSchema() + ".ITEM SET ITEM_STATUS = '" + itemStatus + "' " +
							"WHERE ITEMID = " + itemid;
					update_result = db.updateRecord(sql);
					/**** if status = b, insert to shelving ****/
					if(itemStatus == 'b' && update_result > 0){
						int shelflen = BranchAndLocation.getBranchSet().getRow(Config.getBranch()).getShelf_Len();
						Calendar shelvedby = (Calendar)now.clone();				  
						shelvedby.add(Calendar.HOUR, shelflen);
						sql = "INSERT INTO " + Config.getSchema() + ".SHELVING " +
								"(ITEMID, SHELVED_BY) " +
								"VALUES (" + itemid + ", '" +
								DateOperator.CalendarToSqlDate(shelvedby) +
								"')";
						update_result = db.updateRecord(sql);
					}
				}
			}
			/**** move BINDTRAN ****/
			if(update_result > 0){
				update_result = -1;
				sql = "INSERT INTO " + Config.getSchema() + ".ARCBINDTRAN (SELECT * FROM " +
						Config.getSchema() + ".BINDTRAN " +
						"WHERE BINDTRANID = " + treatRecord.getBindtranid() + ")";
				update_result = db.updateRecord(sql);
				/**** move BINDDETAIL ****/
				if(update_result > 0){
					update_result = -1;
					sql = "INSERT INTO " + Config.getSchema() + ".ARCBINDDETAIL (SELECT * FROM " +
							Config.getSchema() + ".BINDDETAIL " +
							"WHERE BINDTRANID = " + treatRecord.getBindtranid() + ")";
					update_result = db.updateRecord(sql);
				}
				if(update_result > 0){
					update_result = -1;
					sql = "DELETE FROM " + Config.getSchema() + ".BINDDETAIL" +
							" WHERE BINDTRANID = " + treatRecord.getBindtranid();
					update_result = db.updateRecord(sql);
				}
				if(update_result > 0){
					update_result = -1;
					sql = "DELETE FROM " + Config.getSchema() + ".BINDTRAN" +
							" WHERE BINDTRANID = " + treatRecord.getBindtranid();
					update_result = db.updateRecord(sql);
				}
				// update success
				if(update_result > 0){
					db.commit();
					result = 0;
				}
				
			}
		} catch (Exception e) {
			result = -1;
			Logger.getLogger(BindingWorkflow.class).error("Error in cancel binding process.",e);
		}
		finally{
			// Rolls back on an exception and on any step that affected no row.
			if(result < 0)
				db.rollback();
			db.releaseStatement(rs);
		}
		return result;
		
	}
	
	/**
	 * Appends to the caller's list rather than replacing it. It also writes: every process whose
	 * EXPECTED is already past gets STATUS 'o', committed at the end.
	 */
	public static void retrieveBindInProcess(ArrayList<BindInProcessRecord> inProcessRecords){
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		String sql = "select BINDTRANID, TREATMENT, SHIPPED, EXPECTED, STATUS, LAST_CLAIM, NOTE from " +
				Config.getSchema() + ".BINDTRAN ORDER BY BINDTRANID";
		try {
			rs = db.retrieveResultSet(sql);
			while(rs.next()){
				BindInProcessRecord record = new BindInProcessRecord();
				record.setBindtranid(rs.getInt("BINDTRANID"));
				// TREATMENT and STATUS are single-character codes, so only their first character
				// is kept.
				record.setTreatment(rs.getString("TREATMENT").charAt(0));
				record.setShipTimestamp(rs.getTimestamp("SHIPPED"));
				record.setExpectTimestamp(rs.getTimestamp("EXPECTED"));
				record.setStatus(rs.getString("STATUS").charAt(0));
				record.setLastClaimTimestamp(rs.getTimestamp("LAST_CLAIM"));
				record.setNote(rs.getString("NOTE"));
				inProcessRecords.add(record);
			}
			db.releaseStatement(rs);
			// find bibid
			for(int i = 0; i < inProcessRecords.size(); i++){
				sql = "select distinct BIBID from " + Config.getSchema() + ".BINDDETAIL " +
						"where BINDTRANID = " + inProcessRecords.get(i).getBindtranid();
				rs = db.retrieveResultSet(sql);
				int bibid = -1;
				// Only the first distinct BIBID returned is kept, even if a process spans several
				// bibs.
				if(rs.next())
					bibid = rs.getInt("BIBID");
				db.releaseStatement(rs);
				// find enum-chrono
				StringBuffer allEnum = new StringBuffer(); 
				// The ENUM values of the bound issues are joined in ORDER order, each followed by
				// a space. For example, "v.1" and "v.2" give "v.1 v.2 ". Treatment processes store
				// ISSUEID -1, so their text is normally empty.
				sql = "select ENUM, CHRONO  from " + Config.getSchema() + ".ISSUE " +
						"where ISSUEID in " +
						"(select ISSUEID from " + Config.getSchema() + ".BINDDETAIL " +
						"where BINDTRANID = " + inProcessRecords.get(i).getBindtranid() + ") ORDER BY ORDER";
				rs = db.retrieveResultSet(sql);
				while(rs.next()){
					allEnum.append(rs.getString("ENUM")+" ");
				}
				db.releaseStatement(rs);
				inProcessRecords.get(i).setBibid(bibid);
				inProcessRecords.get(i).setEnum_chrono(allEnum.toString());
				inProcessRecords.get(i).setTitle(retrieveTitle(inProcessRecords.get(i).getBibid()));
			}
			
			// set status according to the expected date
			Date nowDate = new Date(); // now
			for(int i = 0; i < inProcessRecords.size(); i++){
				// Compares against the current time, not the current day, so a process due earlier
				// today is already past.
				if(inProcessRecords.get(i).getExpectTimestamp().before(nowDate)){
					inProcessRecords.get(i).setStatus('o');
					sql = "UPDATE " + Config.getSchema() + ".BINDTRAN SET STATUS = '" +
							inProcessRecords.get(i).getStatus() + "' " +
							"WHERE BINDTRANID = " + inProcessRecords.get(i).getBindtranid();
					db.updateRecord(sql);
				}
			}
			// One commit covers all the status updates made above.
			db.commit();
		} catch (Exception e) {
			db.rollback();
			Logger.getLogger(InProcessComposite.class).error("Error in retrieve in-process binding data.",e);
		}
		finally{
			db.releaseStatement(rs);
		}
	}
	
	/**
	 * Retrieve in_process records from database (relate to selectedIssues: ArrayList<Integer>)
	 * @param selectedIssues
	 * @return ArrayList<BindInProcessRecord>
	 */
	public ArrayList<BindInProcessRecord> getRelatedBindInProcess(ArrayList<Integer> selectedIssues){
		// Each selected issue yields at most one record, and issues already covered by an earlier
		// record are skipped. For example, selecting issues 10, 11 and 20, where process 5 holds
		// 10 and 11, gives one query for 10, skips 11, and queries again for 20.
		ArrayList<BindInProcessRecord> inProcessRecords = new ArrayList<BindInProcessRecord>();
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		String sql = "";
		ArrayList<Integer> lastAddedIssueId = new ArrayList<Integer>();
		try {
			for(int i=0;i<selectedIssues.size();i++){
				Integer issueid =selectedIssues.get(i);
				// if this issue is already added, skip it
				if(lastAddedIssueId.indexOf(issueid)!=-1)
					continue;
				// The join with ISSUE keeps only detail rows with a matching issue, so item-only
				// rows (ISSUEID -1) do not appear.
				sql = "select bt.BINDTRANID, bt.TREATMENT, bt.SHIPPED, bt.EXPECTED, bt.STATUS, "+
								"bt.LAST_CLAIM, bd.BIBID, bd.ISSUEID, is.ENUM "+
								"FROM "+Config.getSchema()+".BINDDETAIL bd "+
								"JOIN "+Config.getSchema()+".BINDTRAN bt ON bd.BINDTRANID = bt.BINDTRANID "+
								"JOIN "+Config.getSchema()+".ISSUE is ON bd.ISSUEID = is.ISSUEID " +
								"WHERE bt.BINDTRANID in (SELECT BINDTRANID FROM "+Config.getSchema()+".BINDDETAIL WHERE ISSUEID = "+issueid+")"+
								" ORDER BY bt.BINDTRANID,bd.ISSUEID";	
				rs = db.retrieveResultSet(sql);

				// The record takes its fields from the first row. The do-while then walks every
				// remaining row, adding each ENUM and marking each ISSUEID as covered, so rows
				// from any other process holding the same issue join this record too.
				if(rs.next()){
					BindInProcessRecord record = new BindInProcessRecord();
					record.setBindtranid(rs.getInt("BINDTRANID"));
					record.setTreatment(rs.getString("TREATMENT").charAt(0));
					record.setShipTimestamp(rs.getTimestamp("SHIPPED"));
					record.setExpectTimestamp(rs.getTimestamp("EXPECTED"));
					record.setStatus(rs.getString("STATUS").charAt(0));
					record.setLastClaimTimestamp(rs.getTimestamp("LAST_CLAIM"));
					record.setBibid(rs.getInt("BIBID"));
					StringBuffer allEnum = new StringBuffer();
					do{
						allEnum.append(rs.getString("ENUM")+" ");
						lastAddedIssueId.add(rs.getInt("ISSUEID"));
					}while(rs.next());
					record.setEnum_chrono(allEnum.toString());
					// retrieveTitle may throw; the catch below logs it and returns whatever
					// records were built so far.
					record.setTitle(BindingWorkflow.retrieveTitle(record.getBibid()));
					inProcessRecords.add(record);					
				}
				db.releaseStatement(rs);
			}
			return inProcessRecords;
		} catch (Exception e) {
			Logger.getLogger(InProcessComposite.class).error("Error in retrieve in process binding data.",e);
		}
		finally{
			db.releaseStatement(rs);
		}
		return inProcessRecords;
 
   	}
	
	/**
	 * Returns the BIBBASE title, or an empty string if no row has that bib id. An SQLException is
	 * passed on after the result set is released.
	 */
	public static String retrieveTitle(int bibid) throws Exception{
		String title = "";
		String sql = "select title from "+Config.getSchema()+".BIBBASE where BIBID = "+bibid;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			if(rs.next()){
				title = rs.getString("TITLE");
			}
		} catch (SQLException e) {
			throw e;
		}
		finally{
			db.releaseStatement(rs);
		}
		return title;
	}
}
