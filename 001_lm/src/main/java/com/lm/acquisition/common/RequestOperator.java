/*
 * Reads and writes acquisition requests in the REQUEST table and their patron links in
 * PATRONREQUEST, building SQL strings on the configured schema and running them through DbParam.
 * Loaders fill AcqRequestRecord objects and then run a second query per request to attach its
 * patron requests. Insert and update recompute SCORE and NUMREQUEST through updateScore afterward.
 * Merge, hide, purge and status changes act on request ids, and purgeAllRequest commits or rolls
 * back after each purge. Search methods look up existing bibliographic records through title,
 * author and ISN index tables, or earlier requests, returning AcqOrderRecord lists.
 */
package com.lm.acquisition.common;

import com.lm.acquisition.common.record.AcqOrderRecord;
import com.lm.acquisition.common.record.AcqPatronRequestRecord;
import com.lm.acquisition.common.record.AcqRequestRecord;
import com.lm.acquisition.common.record.RequestRecord;
import com.lm.common.config.Config;
import com.lm.common.config.LmConfig;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.recordmanager.IndexOperator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Shell;

public class RequestOperator {

	/**
	 * Selection values for loadRequests: r lists STATUS n, a lists STATUS a, h lists both c and f,
	 * f lists only f and c lists only c.
	 */
	public final static char TYPE_REQUESTED = 'r';
	public final static char TYPE_APPROVED = 'a';
	public final static char TYPE_HISTORY = 'h';
	public final static char TYPE_HISTORY_FINISH = 'f';
	public final static char TYPE_HISTORY_CANCEL = 'c';
	
	/**
	 * Values matched against the VISIBILITY column; hideRequest writes h, and loadRequests filters
	 * on one of the two.
	 */
	public final static char VISIBILITY_NORMAL = 'n';
	public final static char VISIBILITY_HIDDEN = 'h';
	/**
	 * DbParam used by most methods here; several methods instead call DbConfig.getInstance() into
	 * a local variable of the same name.
	 */
	private static final DbParam db = DbConfig.getInstance();
	
	/**
	 * Doubles single quotes so the value can be embedded in an SQL string literal.
	 * A null value is kept as null.
	 */
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Lists only requests with VISIBILITY n.
	 */
	public static ArrayList<AcqRequestRecord> loadRequests(char Type, String source_type, String displayMode) {
		return loadRequests(Type, source_type, displayMode, VISIBILITY_NORMAL);
	}
	
	/**
	 * source_type must be non-empty because its first character is read. The visibility clause
	 * starts with AND, so Type must match one of the five constants or source_type must start with
	 * o, b or l to supply the WHERE first. Example: TYPE_APPROVED with source_type "x" and hidden
	 * visibility gives WHERE STATUS = 'a' AND VISIBILITY='h'.
	 */
	public static ArrayList<AcqRequestRecord> loadRequests(char Type, String source_type, String displayMode, char visibility) {
		
		ArrayList<AcqRequestRecord> list = new ArrayList<AcqRequestRecord>();
		String sql = "";
		String condition = "";
		ResultSet rs = null;
		
		//check user select
		if (Type == TYPE_REQUESTED) {
			condition = "WHERE STATUS = 'n' ";
		} else if (Type == TYPE_APPROVED) {
			condition = "WHERE STATUS = 'a' ";
		} else if (Type == TYPE_HISTORY) {
			condition = "WHERE STATUS IN ('c','f') ";
		} else if (Type == TYPE_HISTORY_FINISH) {
			condition = "WHERE STATUS IN ('f') ";
		} else if (Type == TYPE_HISTORY_CANCEL) {
			condition = "WHERE STATUS IN ('c') ";
		}
		
		// Only the first character decides whether a TYPE filter is added, but the whole
		// source_type string is compared with TYPE.
		if (source_type.charAt(0)=='o' || source_type.charAt(0)=='b' || source_type.charAt(0)=='l'){
			if (condition.length()>0){
				condition += " AND "; 
			} else {
				condition += " WHERE ";
			}
			condition += " TYPE = '" + escapeQuotes(source_type) + "' ";
		}
		if (visibility == RequestOperator.VISIBILITY_NORMAL) {
			condition += " AND VISIBILITY='n' ";
		} else {
			condition += " AND VISIBILITY='h' ";
		}
		
		// The LEFT JOIN keeps requests whose LASTSTAFFID has no STAFF row; STAFFNAME is then "-",
		// because COALESCE turns both missing names into empty strings.
		sql = "SELECT R.REQID, R.RESID, R.BIBID, R.CREATED, R.UPDATED, R.STATUS, R.TITLE, R.AUTHOR," +
			" R.ISN, R.PUBLISHER, R.YEAR, R.NUMREQUEST, R.SCORE, R.NUMVENDOR, R.FIRSTPATRON, R.LASTSTAFFID, R.TYPE, " +
			"CONCAT(CONCAT(COALESCE(S.FNAME, ''), '-'), COALESCE(S.LNAME, '')) STAFFNAME " +
			"FROM " + Config.getSchema() + ".REQUEST R " +
			"LEFT JOIN " + Config.getSchema() +".STAFF S ON R.LASTSTAFFID = S.STAFFID " +
			condition + " "
			+ "ORDER BY REQID ASC";
		try {
			rs = db.retrieveResultSet(sql);
			AcqRequestRecord record;
			while(rs.next()) {
				record = new AcqRequestRecord(displayMode);
				
				record.setReqId(rs.getInt("REQID"));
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
				record.setFirstPatron(rs.getInt("FIRSTPATRON"));
				record.setType(rs.getString("TYPE").charAt(0));
				record.setStaffName(rs.getString("STAFFNAME"));
				
				// One extra PATRONREQUEST query runs for each request row; failures there are only
				// logged, and the record is still added.
				retrievePatronRequests(record);
				
				list.add(record);
			}
		} catch (SQLException e) {
			
			// Rows already read stay in the list, and a placeholder row carrying the error title
			// is appended, so the caller sees the problem in the list instead of an exception.
			AcqRequestRecord record = new AcqRequestRecord();
			record.setTitle("ERROR!!! Please restart program.");
			list.add(record);
			Logger.getLogger(RequestOperator.class.getName()).error("Can't load requested", e);
		} finally {
			db.releaseStatement(rs);
		}
		
		return list;
	}
	
	/**
	 * Attaches each PATRONREQUEST row for the record's REQID, oldest REQUESTDATE first. The inner
	 * join to PATRON leaves out patron requests with no matching PATRON row. FULLNAME becomes "-"
	 * when FNAME is null, and PTNCLASS becomes "n/a" when the patron has no class.
	 */
	private static void retrievePatronRequests(AcqRequestRecord record) {
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		String sql = "SELECT PR.REQID,PR.PTNID,PR.STAFFID,PR.REQUESTDATE,PR.NOTIFYSTATUS,PR.RESERVATION,PR.BRANCHID," +
				"case when PT.FNAME is not null then PT.FNAME||' '||PT.LNAME else '-' end FULLNAME, PT.UNIVID, " +
				"CASE WHEN PCS.NAME IS NULL THEN 'n/a' ELSE PCS.NAME END PTNCLASS " +
			"FROM " + Config.getSchema() + ".PATRONREQUEST PR JOIN " + Config.getSchema() + 
			".PATRON PT ON PR.PTNID = PT.PTNID " +
			"LEFT JOIN " + Config.getSchema() + ".PATRONCLASS PCS ON PT.PTNCLASSID = PCS.PTNCLASSID " +
			"WHERE PR.REQID = " + record.getReqId() +" ORDER BY PR.REQUESTDATE ASC";
		
		try {
			rs = db.retrieveResultSet(sql);

			AcqPatronRequestRecord ptnRequest;
			while(rs.next()) {
				ptnRequest = record.addPatronRequest(rs.getInt("REQID"), rs.getInt("PTNID"),
						rs.getInt("STAFFID"), rs.getDate("REQUESTDATE"),
						rs.getString("NOTIFYSTATUS").charAt(0), rs.getString("RESERVATION").charAt(0),
						rs.getString("BRANCHID"));
				ptnRequest.setName(rs.getString("FULLNAME"));
				ptnRequest.setUnivid(rs.getString("UNIVID"));
				ptnRequest.setPtnclass(rs.getString("PTNCLASS"));
			}
			
		} catch (SQLException e) {
			Logger.getLogger(RequestOperator.class.getName()).error("Can't retrieve patron's name", e);
		} finally {
			db.releaseStatement(rs);
		}
	}
	
	/**
	 * Just insert reqest term.
	 * @param record
	 * @return reqid if success
	 */
	public static int insertRequestRecord(RequestRecord record) {
		// Returns -1 for null input, for an insert that yields no row, and on SQLException;
		// otherwise it returns the new REQID, which is also stored in the record.
		if (record == null) {
			return -1;
		}
		String sql = "";
		ResultSet rs = null;
		// A record without a creation time uses the database CURRENT_TIMESTAMP, and a LASTSTAFFID
		// of 0 is written as SQL null.
		String datetimeStr = "CURRENT_TIMESTAMP";
		if(record.getCreated() != null) {
			datetimeStr = "'" + DateOperator.toDateTimeString(record.getCreated()) + "'";
		} 
		String staffidStr = "null";
		if(record.getLastStaffId() != 0) {
			staffidStr = String.valueOf(record.getLastStaffId());
		}
		try {
			if (record == null)
				return -1;
			// The INSERT is wrapped in SELECT REQID FROM NEW TABLE so the generated key comes back
			// in the same statement. STATUS is always n, and NUMREQUEST and SCORE start at 0 until
			// updateScore rewrites them. Title, author and publisher are trimmed and their quotes
			// doubled; ISN is quote-escaped but not trimmed.
			sql = "SELECT REQID FROM NEW TABLE (INSERT INTO " + Config.getSchema() + ".REQUEST" +
					" (RESID, BIBID, CREATED, UPDATED, STATUS, " + 
					"TITLE, AUTHOR, ISN, PUBLISHER, YEAR, " +
					"NUMREQUEST, SCORE, NUMVENDOR, FIRSTPATRON, LASTSTAFFID)" +
					" VALUES(" 
					+ record.getResId() + ", "
					+ record.getBibId() + ", "
					+ datetimeStr + ", "
					+ "CURRENT_TIMESTAMP, "
					+ "'n'"
					+ ", '" + record.getTitle().trim().replaceAll("'", "''") + "'"
					+ ", '" + record.getAuthor().trim().replaceAll("'", "''") + "'"
					+ ", '" + escapeQuotes(record.getIsn()) + "'"
					+ ", '" + record.getPublisher().trim().replaceAll("'", "''") + "'"
					+ ", " + record.getYear()
					+ ", " + "0"
					+ ", " + "0"
					+ ", " + record.getNumVendor()
					+ ", " + record.getFirstPatron()
					+ ", " + staffidStr
					+ "))";
			Logger.getLogger(RequestOperator.class).debug("inserting sql : " + sql);
			rs = db.retrieveResultSet(sql);
			if (!rs.next()) {
				return -1;
			}
			int reqid = rs.getInt("REQID");
			record.setReqId(reqid);
			// Runs after the REQID is known because updateScore selects patron requests by that
			// id.
			updateScore(record);
			return reqid;
		} catch (SQLException e) {
			Logger.getLogger(RequestOperator.class).error("cannot insert by sql : " + sql, e);
			return -1;
		} finally {
			db.releaseStatement(rs);
		}
	}
	
	/**
	 * Just update requet term.
	 * @param newRecord New Request Record
	 * @return reqid if success
	 */
	public static int updateRequestRecord(RequestRecord newRecord) {
		String sql = "";
		try {
			if (newRecord == null) {
				return -1;
			}
			sql = "UPDATE " + Config.getSchema() + ".REQUEST SET" +
					" RESID=" + newRecord.getResId() +
					", BIBID=" + newRecord.getBibId() +
					", UPDATED='" + DateOperator.toDateTimeString(
							newRecord.getUpdated()) + "'" +
					", STATUS='" + newRecord.getStatus() + "'" +
					", TITLE='" + newRecord.getTitle().trim().replaceAll("'", "''") + "'" +
					", AUTHOR='" + newRecord.getAuthor().trim().replaceAll("'", "''") + "'" +
					", ISN='" + escapeQuotes(newRecord.getIsn()) + "'" +
					", PUBLISHER='" + newRecord.getPublisher().trim().replaceAll("'", "''") + "'" +
					", YEAR=" + newRecord.getYear() +
					", NUMVENDOR=" + newRecord.getNumVendor() +
					", FIRSTPATRON=" + newRecord.getFirstPatron() +
					" WHERE REQID = " + newRecord.getReqId();
			int updated = db.updateRecord(sql);
			if (updated <= 0) {
				return 0;
			}
			// SCORE and NUMREQUEST are not in the SET list; they are recomputed from PATRONREQUEST
			// here instead.
			updateScore(newRecord);
			return newRecord.getReqId();
		} catch (SQLException e) {
			Logger.getLogger(RequestOperator.class).error("cannot update by sql : " + sql, e);
			return -1;
		}
	}
	
	/**
	 * Moves the source request's patron requests onto the destination and then deletes the source
	 * REQUEST row, returning 1 on success and -1 on any failed step. The steps run in order, with
	 * no commit or rollback here, so a -1 part way leaves the earlier deletes and inserts to the
	 * caller's transaction handling.
	 */
	public static int mergeRequestRecord(int sourceReqId,int destinationReqId) {
		String sql = "";
		ResultSet rs=null;
		ArrayList<AcqPatronRequestRecord> patronRequests=null;
		AcqPatronRequestRecord patron;
		// Both flags start true, so a request with no PATRONREQUEST rows counts as staff-only.
		boolean sourceStaff=true,destinationStaff=true;
		
		try{
			sql="SELECT PTNID,REQID FROM "+Config.getSchema()+".PATRONREQUEST WHERE REQID IN ("+sourceReqId+","+destinationReqId+")";
			rs=db.retrieveResultSet(sql);
			// Each row overwrites its request's flag, so the flag reflects the last row read for
			// that REQID. The query has no ORDER BY, so rows come back in no set order.
			while(rs.next()){
				if(rs.getInt("REQID")==sourceReqId)
						sourceStaff=rs.getInt("PTNID")==-1;
				else
					destinationStaff=rs.getInt("PTNID")==-1;
			}
			db.releaseStatement(rs);
			
			// When both requests hold only the staff entry (PTNID -1), the source's entry is
			// dropped instead of being copied. If the source has no rows at all, this delete
			// removes nothing and the merge stops with -1.
			if(sourceStaff&&destinationStaff){
				//remove staff request from source request.
				sql="DELETE FROM "+Config.getSchema()+".PATRONREQUEST WHERE PTNID = -1 AND REQID = "+sourceReqId;
				if(db.updateRecord(sql)<=0){
					Logger.getLogger(RequestOperator.class).debug("MERGE_REQUEST Cannot remove ptnid from source request.");
					return -1;
				}
			}
			
			//remove duplicate patron id
			sql="DELETE FROM "+Config.getSchema()+".PATRONREQUEST WHERE REQID = "+sourceReqId+" AND PTNID IN "+
				"(SELECT PTNID FROM "+Config.getSchema()+".PATRONREQUEST WHERE REQID = "+destinationReqId+")";
			if(db.updateRecord(sql)<0){
				Logger.getLogger(RequestOperator.class).debug("MERGE_REQUEST Cannot remove duplicated ptnid from source request.");
				return -1;
			}
			
			// load patron request from source request
			patronRequests=loadPatronRequest(sourceReqId);
			if(patronRequests==null){
				return -1;
			}
			if(patronRequests.size()>0){
				// assign patron request to destination request.
				for(int i=0;i<patronRequests.size();i++){
					patron=patronRequests.get(i);
					// Each patron row is copied with INSERT ... SELECT, so STAFFID, dates and
					// flags carry over unchanged. Each copy must insert exactly one row.
					sql="INSERT INTO "+Config.getSchema()+".PATRONREQUEST(REQID,PTNID,STAFFID,REQUESTDATE,NOTIFYSTATUS,RESERVATION,BRANCHID) "+
						"SELECT "+destinationReqId+",PTNID,STAFFID,REQUESTDATE,NOTIFYSTATUS,RESERVATION,BRANCHID FROM "+
								Config.getSchema()+".PATRONREQUEST WHERE REQID = "+sourceReqId+
								" AND PTNID = "+patron.getPtnId();
					if(db.updateRecord(sql)!=1){
						return -1;
					}
				}
			
				// Removed patron request from source request.
				sql="DELETE FROM "+ Config.getSchema()+".PATRONREQUEST WHERE REQID = "+sourceReqId;
				// The delete count must equal the number of rows copied, which confirms that no
				// source row was left behind.
				if(db.updateRecord(sql)!=patronRequests.size()){
					return -1;
				}
			}
			//remove source request term
			sql="DELETE FROM "+Config.getSchema()+".REQUEST WHERE REQID = "+sourceReqId;
			if(db.updateRecord(sql)!=1){
				return -1;
			}
			
			return 1;
		} catch (SQLException e) {
			Logger.getLogger(RequestOperator.class).error("cannot update by sql : " + sql, e);
			return -1;
		} finally {
			db.releaseStatement(rs);
		}
		
	}
	/**
	 * update first request (patron)
	 * @param newRecord
	 * @return
	 */
	public static int updateFirstPatron(RequestRecord newRecord) {
		String sql = "";
		try {
			if (newRecord == null) {
				return -1;
			}
			sql = "UPDATE " + Config.getSchema() + ".REQUEST SET" +
					"  FIRSTPATRON=" + newRecord.getFirstPatron() +
					" WHERE REQID = " + newRecord.getReqId();
			db.updateRecord(sql);
			return 1;
		} catch (SQLException e) {
			Logger.getLogger(RequestOperator.class).error("cannot update by sql : "
					+ sql, e);
			return -1;
		}
	}
	
	/**
	 * Always reports the request as not active.
	 * @param reqId
	 * @return false
	 */
	public static boolean isActiveRequest(int reqId) {
		return false;
	}
	
	/**
	 * 
	 * @param reqId
	 * @return -2:wrong input
	 * 			-1:cannot update
	 * 			0:fail updating
	 * 			1:completed
	 */
	public static int hideRequest(int reqId) {
		// Only history requests (STATUS c or f) can be hidden. If no such row exists, id stays -1,
		// fails the match against reqId, and the method returns -1.
		if (reqId < 1) {
			return -2;
		}
		
		String sql = "";
		ResultSet rs = null;
		int id;
		try {
			
			sql="SELECT REQID FROM "+Config.getSchema()+".REQUEST "+
					"WHERE REQID = "+ reqId +" AND STATUS in ('c','f')";	
							
			rs = db.retrieveResultSet(sql);
			id = -1;
			if (rs.next()) {
				id = rs.getInt("REQID");
			}
			
			if(id != reqId) {
				return -1;
			}
			
			// Records the current session's staff as the last editor; LmSession must have a
			// current staff.
			sql = "UPDATE " + Config.getSchema() + ".REQUEST SET" +
					" LASTSTAFFID=" + LmSession.getCurrentStaff().getStaffId() +
					", VISIBILITY= 'h'" +
					" WHERE REQID = " + id;
			int updated = db.updateRecord(sql);
			if (updated <= 0) {
				return 0;
			}
			return 1;
		} catch (SQLException e) {
			Logger.getLogger(RequestOperator.class)
				.error("cannot update by sql : " + sql, e);
		} finally {
			db.releaseStatement(rs);
		}
		return -1;
	}
	
	/**
	 * Deletes one request and its dependent rows. It returns 0 for reqId -1, -1 on SQLException
	 * and 1 otherwise, whatever the delete counts were. No commit happens here; purgeAllRequest
	 * commits or rolls back around each call.
	 */
	public static int purgeRequest(int reqId) {
		//purge pricerequest
		String sql = "";
		int priceReqId = -1;
		ResultSet rs = null;
		try {
			if (reqId == -1 || isActiveRequest(reqId)) {
				return 0;
			}
			//get pricereqid
			sql = "SELECT PRICEREQID FROM " + Config.getSchema() + ".PRICERESOURCE" +
				" WHERE REQID = " + reqId;
			rs = db.retrieveResultSet(sql);
			// Only the first PRICERESOURCE row's PRICEREQID is used when the request appears in
			// several.
			if (rs.next()) {
				priceReqId = rs.getInt("PRICEREQID");
			}
			db.releaseStatement(rs);
			
			if (priceReqId != -1) {
				// PRICETABLE and PRICERESOURCE rows are removed for the whole price request, not
				// only for this reqId.
				sql = "DELETE FROM " + Config.getSchema() + ".PRICETABLE" +
					" WHERE PRICEREQID = " + priceReqId;
				db.updateRecord(sql);
				

				sql = "DELETE FROM " + Config.getSchema() + ".PRICERESOURCE" +
					" WHERE PRICEREQID = " + priceReqId;
				db.updateRecord(sql);
				
				sql = "SELECT PRICEREQID FROM " + Config.getSchema() + ".PRICERESOURCE" +
				" WHERE PRICEREQID = " + priceReqId;
				rs = db.retrieveResultSet(sql);
				
				// PRICEVENDOR and PRICEREQUEST for the price request are removed only when no
				// PRICERESOURCE row still refers to it.
				if (!rs.next()) {
					sql = "DELETE FROM " + Config.getSchema() + ".PRICEVENDOR" +
					" WHERE PRICEREQID = " + priceReqId;
					db.updateRecord(sql);
				
					sql = "DELETE FROM " + Config.getSchema() + ".PRICEREQUEST" +
					" WHERE PRICEREQID = " + priceReqId;
					db.updateRecord(sql);
				}
				
				db.releaseStatement(rs);
			}
			
			//delete form patron request
			sql = "DELETE FROM " + Config.getSchema() + ".PATRONREQUEST WHERE REQID = " + reqId;
			db.updateRecord(sql);
			
			//delete from request
			sql = "DELETE FROM " + Config.getSchema() + ".REQUEST WHERE REQID = " + reqId;
			db.updateRecord(sql);
			
		} catch (SQLException e) {
			Logger.getLogger(RequestOperator.class)
			.error("cannot purge request by sql : " + sql, e);
			return -1;
		} finally {
			db.releaseStatement(rs);
		}
		
		return 1;
	}
	
	/**
	 * Purges every request with STATUS c or f, whatever its VISIBILITY, and returns how many
	 * purges returned 1. The ids are collected before any delete starts. Each request is then
	 * committed or rolled back on its own. Example: ids 4, 7 and 9 where 7 fails give two commits,
	 * one rollback and a result of 2. An SQLException, including one from commit or rollback,
	 * returns -1 and skips the remaining ids.
	 */
	public static int purgeAllRequest() {
		String sql = "";
		ArrayList<Integer> reqIds = new ArrayList<Integer>();
		int complete = 0;
		ResultSet rs = null;
		try {
			sql = "SELECT REQID FROM " + Config.getSchema() +".REQUEST WHERE STATUS = 'c'" +
					" OR STATUS = 'f'";
			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				reqIds.add(rs.getInt("REQID"));
			}
			db.releaseStatement(rs);
			
			for(int i = 0; i < reqIds.size(); i++) {
				if (purgeRequest(reqIds.get(i)) == 1) {
					complete++;
					db.commit();
				} else {
					db.rollback();
				}
			}
		} catch (SQLException e) {
			Logger.getLogger(RequestOperator.class)
				.error("cannot purgeAll request by sql : " + sql, e);
			return -1;
		} finally {
			db.releaseStatement(rs);
		}
		return complete;
	}
	
	/**
	 * Returns the REQID of a request linked to bibid, or -1 when there is none or on error. With
	 * several matches, the unordered query decides which one is returned.
	 */
	public static int getReqid(int bibid) {
		
		int reqid = -1;
		String sql ="SELECT REQID FROM " + Config.getSchema() + ".REQUEST " +
				"WHERE BIBID = " + bibid;
		Logger.getLogger(RequestOperator.class).debug("get reqid SQL :"+sql);
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			if(rs.next()) {
				reqid = rs.getInt("REQID");
			}
		} catch (SQLException e) {
			Logger.getLogger(RequestOperator.class.getName()).error("Can't load record", e);
		} finally {
			db.releaseStatement(rs);
		}
		return reqid;
	}
	
	/**
	 * Fills the given record from the row with its REQID and reloads its patron requests. Returns
	 * false only on SQLException. A missing row still returns true and leaves the record
	 * unchanged. Unlike loadRequests, it sets LASTSTAFFID but not FIRSTPATRON or TYPE.
	 */
	public static boolean loadRequestRecord(AcqRequestRecord record) {
			
		String sql = "SELECT R.REQID, R.RESID, R.BIBID, R.CREATED, R.UPDATED, R.STATUS, R.TITLE, R.AUTHOR," +
				" R.ISN, R.PUBLISHER, R.YEAR, R.NUMREQUEST, R.SCORE, R.NUMVENDOR, " +
				"R.FIRSTPATRON, R.LASTSTAFFID, R.TYPE, " +
				"CONCAT(CONCAT(COALESCE(S.FNAME, ''), '-'), COALESCE(S.LNAME, '')) STAFFNAME " +
				"FROM " + Config.getSchema() + ".REQUEST R " +
				"LEFT JOIN " + Config.getSchema() +".STAFF S ON R.LASTSTAFFID = S.STAFFID " +
				"WHERE REQID = " + record.getReqId();
			
		ResultSet rs = null;
		
		try {
			rs = db.retrieveResultSet(sql);
			if(rs.next()) {
				record.setReqId(rs.getInt("REQID"));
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
				record.setLastStaffId(rs.getInt("LASTSTAFFID"));
				record.setStaffName(rs.getString("STAFFNAME"));
				
				retrievePatronRequests(record);
			}
		} catch (SQLException e) {
			Logger.getLogger(RequestOperator.class.getName()).error("Can't load record", e);
			return false;
		} finally {
			db.releaseStatement(rs);
		}
		
		return true;
	}

	/**
	 * SCORE is the sum of ACQSCORE over the request's patron classes, with null class scores
	 * ignored, and NUMREQUEST is the number of patron requests. Example: three patron requests
	 * whose classes score 2, 5 and none give SCORE 7 and NUMREQUEST 3. The record is updated first
	 * and then written to REQUEST. Errors are only logged.
	 */
	public static void updateScore(RequestRecord record) {
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		String sql = "SELECT PR.REQID,COUNT(PR.REQID) CNT,CASE WHEN SUM(PCS.ACQSCORE) IS NULL THEN 0 ELSE SUM(PCS.ACQSCORE) END SCORE "+
			"FROM "+Config.getSchema()+".PATRONREQUEST PR " +
			"LEFT JOIN "+ Config.getSchema()+".PATRON PT ON PR.PTNID = PT.PTNID "+
			"LEFT JOIN "+Config.getSchema()+".PATRONCLASS PCS ON PT.PTNCLASSID = PCS.PTNCLASSID "+
			"WHERE PR.REQID = "+record.getReqId()+" GROUP BY PR.REQID";
		
		try {
			rs = db.retrieveResultSet(sql);
			// With no patron requests the grouped query returns no row, so the record's existing
			// score and count are written back unchanged.
			if(rs.next()) {
				record.setScore(rs.getInt("SCORE"));
				// A total of 0 forces NUMREQUEST to 0 even when patron rows exist. For example,
				// two patrons whose classes have no ACQSCORE are stored as 0 and 0.
				if(record.getScore() == 0){
					record.setNumRequest(0);
				} else {
					record.setNumRequest(rs.getInt("CNT"));
				}
			}
			db.releaseStatement(rs);
			sql = "UPDATE " + Config.getSchema() + ".REQUEST SET" +
					" SCORE = " + record.getScore() +
					", NUMREQUEST = " + record.getNumRequest() +
					" WHERE REQID = " + record.getReqId();
			db.updateRecord(sql);
		} catch (SQLException e) {
			Logger.getLogger(RequestOperator.class.getName()).error("Can't update request's score, sql : "
					+ sql, e);
		} finally {
			db.releaseStatement(rs);
		}
	}

	/**
	 * Sets the new status, stamps UPDATED with the database clock and records the session's
	 * current staff. Returns -1 when no row matches or on SQLException, and 1 otherwise.
	 */
	public static int changeStatus(int reqid, char status) {
		int staffid= LmSession.getCurrentStaff().getStaffId();
		String sql = "UPDATE " + Config.getSchema() + ".REQUEST" +
			" SET UPDATED=CURRENT_TIMESTAMP, STATUS = '" + status +
			"', LASTSTAFFID = " + staffid + " "+
			" WHERE REQID = " + reqid;
		Logger.getLogger(RequestOperator.class).debug("Update status sql : " + sql);
		try {
			if (db.updateRecord(sql) <= 0) {
				return -1;
			}
			return 1;
		} catch (SQLException e) {
			Logger.getLogger(RequestOperator.class.getName()).
				error("Can't update request status", e);
			return -1;
		}
		
	}
	
	/**
	 * Returns an empty list when the request has no patron rows and null on SQLException;
	 * mergeRequestRecord uses the null to abort. The LEFT JOINs keep patron requests without a
	 * PATRON row, named "-". Only the patron id, name, class and univid are set.
	 */
	public static ArrayList<AcqPatronRequestRecord> loadPatronRequest(int reqid) {

		ArrayList<AcqPatronRequestRecord> list = new ArrayList<AcqPatronRequestRecord>();
		ResultSet rs = null;

		String sql = "SELECT PR.PTNID, P.UNIVID, P.FNAME, P.LNAME, PC.NAME as CLASS FROM " +
						   Config.getSchema() + ".PATRONREQUEST PR " +
				"LEFT JOIN " + Config.getSchema() + ".PATRON P ON PR.PTNID = P.PTNID " +
				"LEFT JOIN " + Config.getSchema() + ".PATRONCLASS PC ON PC.PTNCLASSID=P.PTNCLASSID "+
				"WHERE PR.REQID = " + reqid;
		AcqPatronRequestRecord record;
		try {
			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				record = new AcqPatronRequestRecord();
				record.setName(rs.getString("FNAME") == null ? "-" : rs.getString("FNAME") + " " + rs.getString("LNAME"));
				record.setPtnclass(rs.getString("CLASS"));
				record.setPtnId(rs.getInt("PTNID"));
				record.setUnivid(rs.getString("UNIVID"));
				list.add(record);
			}
		} catch (SQLException e) {
			list = null;
			Logger.getLogger(RequestOperator.class.getName())
				.error("Can't load patron", e);
		} finally {
			db.releaseStatement(rs);
		}

		return list;
	}

	/**
	 * search the resource that already in system, show in order search box.
	 * 
	 * @param searchData request record
	 * @param resType
	 * @param parent
	 * @param viewOnly
	 * @return
	 */
	public static ArrayList<AcqOrderRecord> searchResource(RequestRecord searchData, int resType, Shell parent, boolean viewOnly) {
		
		ArrayList<AcqOrderRecord> searchList = new ArrayList<AcqOrderRecord>();
		
		boolean resourceTypeEnable = LmConfig.getValue(23).equals("y");
		LmConfig.getValue(24).equals("y");
		
		//check bibId
		int bibId = searchData.getBibId();
		
		if(bibId != -1){
			if(resourceTypeEnable){
				// only search when the record's resType differs; otherwise nothing is listed
				if(!checkResTypeByBibId(bibId,resType)){
					searchList = searchResource(searchData,resType);
				}
			}else{
				//System setting resourceType enable = no
				searchList = searchResource(searchData,-1);
			}
		}else{
			if(resourceTypeEnable){
				searchList = searchResource(searchData,resType);
			}else{						
				searchList = searchResource(searchData,-1);
			}
		}
		return searchList;
	}


	/**
	 * The ISN takes priority, then title alone when author is empty, then title and author
	 * together. Each value is normalized by IndexOperator with its own kind letter before
	 * comparison. Example: ISN "", author "" and a title give a title-only search.
	 */
	public static ArrayList<AcqOrderRecord> searchResource(RequestRecord searchData, int resType) {
		ArrayList<AcqOrderRecord> searchedList = new ArrayList<AcqOrderRecord>();
		String searchTitle = IndexOperator.normalize(searchData.getTitle(), 't');
		String searchAuthor = IndexOperator.normalize(searchData.getAuthor(), 'a');
		String searchISN = IndexOperator.normalize(searchData.getIsn(), 'i');

		// A normalized ISN of exactly "978" is treated as empty, so the title or author branch is
		// used instead.
		if(searchISN.equals("978")){
			searchISN = "";
		}
		if(searchISN.length() != 0){
			searchedList = searchBibIdByISN(searchISN, resType);
		} else if(searchAuthor.length() == 0){
			searchedList = searchBibIdByTitle(searchTitle, resType);
		} else {
			searchedList = searchBibIdByTitleAuthor(searchTitle, searchAuthor, resType);
		}

		return searchedList;
	}

	/**
	 * search order in system(past, present)
	 * @param searchData
	 * @return
	 */
	public static ArrayList<AcqOrderRecord> searchRequest(RequestRecord searchData) {

		DbParam db = DbConfig.getInstance();
		ArrayList<AcqOrderRecord> orderList = new ArrayList<AcqOrderRecord>();
		String sql = "SELECT REQID,RESID,BIBID,STATUS,TITLE,YEAR,CREATED FROM "+
			Config.getSchema()+".REQUEST WHERE ("+
			" (LCASE(AUTHOR) LIKE '"+searchData.getAuthor().toLowerCase().replaceAll("'", "''")+"'"+
			" AND LCASE(TITLE) LIKE '"+searchData.getTitle().toLowerCase().replaceAll("'", "''")+"')";
		if (searchData.getIsn().length() > 0) {
			sql += " OR ISN LIKE '" + escapeQuotes(searchData.getIsn()) + "'";
		}
		sql += ") AND STATUS IN ('n','a','p','o') "+
			"AND REQID != " + searchData.getReqId() + " ORDER BY CREATED, STATUS";

		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			if (rs.next()) {
				do {
					if(String.valueOf(rs.getString("BIBID")) != "") {
		
						AcqOrderRecord orderRecord = new AcqOrderRecord(4);
						orderRecord.setBibId(rs.getInt("BIBID"));
						orderRecord.setResType(rs.getInt("RESID"));
						orderRecord.getRequest().setTitle(rs.getString("TITLE"));
						orderRecord.getRequest().setYear(rs.getInt("YEAR"));
						orderRecord.setReqId(rs.getInt("REQID"));
						orderRecord.setStatus(rs.getString("STATUS").charAt(0));
						// The creation date is carried to the caller as a formatted string in the
						// note field.
						orderRecord.setNote(DateOperator.toDateString(rs.getDate("CREATED")));
						orderList.add(orderRecord);
					}
				} while(rs.next());
			}
		} catch(SQLException e) {
			Logger.getLogger(OrderOperator.class).error(
					"Error while execute sql : '"+sql+"'", e);
			orderList = null;
		} finally {
			db.releaseStatement(rs);
		}

		return orderList;
	}

	/**
	 * Returns true only when BIBBASE has a row with both this bib id and this resource type; no
	 * row or an SQLException returns false, which lets searchResource go on to search.
	 */
	public static boolean checkResTypeByBibId(int bibId, int resType){
		String sql = "SELECT * FROM " + Config.getSchema() + ".BIBBASE"
		+ " WHERE BIBID = " + bibId
		+ " AND RESTYPE = " + resType;

		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			if (rs.next()) {
				return true;
			} else {
				return false;
			}			
		} catch (SQLException e) {
			Logger.getLogger(OrderOperator.class).error(
					"Error while execute sql : '" + sql + "'", e);
			return false;						
		}finally{
			db.releaseStatement(rs);
		}
	}

	/**
	 * The CTE collects bib ids whose tag 245 title index value equals the normalized title
	 * exactly. The outer query then reads those bibs, narrowed by RESTYPE unless resType is -1. On
	 * SQLException the rows read so far are returned and the error is logged.
	 */
	public static ArrayList<AcqOrderRecord> searchBibIdByTitle(String searchTitle, int resType) {
		
		/**Title search**/
		DbParam db = DbConfig.getInstance();

		ArrayList<AcqOrderRecord> orderList = new ArrayList<AcqOrderRecord>();
		String sql = "with searchTitle as (select distinct(bibid) from "
		+ Config.getSchema() + ".idxtitle idx join " + Config.getSchema() + ".counttitle cnt "
		+ "on idx.VALUEID = cnt.VALUEID where cnt.VALUE = '" + escapeQuotes(searchTitle) + "' and tag = '245') "
		
		+ "select BIBID,RESTYPE,TITLE,YEAR from " + Config.getSchema() + ".bibbase "
		+ "where bibid in (select bibid from searchTitle)";

		if(resType != -1){
			sql = sql.concat(" AND RESTYPE =" + resType);
		}
		
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			if (rs.next()) {
				do {
					if(String.valueOf(rs.getString("BIBID")) != "") {

						AcqOrderRecord orderRecord = new AcqOrderRecord(4);
						orderRecord.setBibId(rs.getInt("BIBID"));
						orderRecord.setResType(rs.getInt("RESTYPE"));
						orderRecord.getRequest().setTitle(rs.getString("TITLE"));
						
						String yearStr = rs.getString("YEAR");
						// YEAR is parsed only when it is all digits; otherwise the request keeps
						// its default year.
						if (yearStr != null && yearStr.matches("\\d+"))
							orderRecord.getRequest().setYear(Integer.parseInt(yearStr));
						
						orderList.add(orderRecord);	
					}

				} while(rs.next());
			}
		} catch(SQLException e) {
			Logger.getLogger(OrderOperator.class).error(
					"Error while execute sql : '" + sql + "'", e);
		} finally {
			db.releaseStatement(rs);
		}

		return orderList;
	}

	/**
	 * Keeps only bibs whose title matches and that also have an author index entry of record type
	 * b, with a tag starting with 1 and a value equal to the normalized author. The author CTE is
	 * limited to the title CTE's ids, so both conditions must hold.
	 */
	public static ArrayList<AcqOrderRecord> searchBibIdByTitleAuthor(String searchTitle, String searchAuthor, int resType) {

		DbParam db = DbConfig.getInstance();
		ArrayList<AcqOrderRecord> orderList = new ArrayList<AcqOrderRecord>();
		String sql = "with searchTitle as (select distinct(bibid) from "
			+ Config.getSchema() + ".idxtitle idx join " + Config.getSchema() + ".counttitle cnt "
			+ "on idx.VALUEID = cnt.VALUEID where cnt.VALUE = '" + escapeQuotes(searchTitle) + "' and tag = '245') "
			+ ", searchAuthor as (select id from " + Config.getSchema() + ".idxauthor idx join "
			+ Config.getSchema() + ".countauthor cnt on idx.VALUEID = cnt.VALUEID where substr(tag,1,1) = '1' and REC_TYPE ='b' "
			+ "and cnt.VALUE = '" + escapeQuotes(searchAuthor) +"' and id in (select bibid from searchTitle)) "
			+ "select BIBID,RESTYPE,TITLE,YEAR from " + Config.getSchema() + ".bibbase "
			+ "where bibid in (select id from searchAuthor)";

		if(resType != -1){
			sql = sql.concat(" AND RESTYPE =" + resType);
		}
		
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			if (rs.next()) {
				do {
					if(String.valueOf(rs.getString("BIBID")) != "") {

						AcqOrderRecord orderRecord = new AcqOrderRecord(4);
						orderRecord.setBibId(rs.getInt("BIBID"));
						orderRecord.setResType(rs.getInt("RESTYPE"));
						orderRecord.getRequest().setTitle(rs.getString("TITLE"));
						
						String yearStr = rs.getString("YEAR");
						if (yearStr.matches("\\d+"))
							orderRecord.getRequest().setYear(Integer.parseInt(yearStr));
						
						orderList.add(orderRecord);	
					}

				} while(rs.next());
			}
		} catch(SQLException e) {
			Logger.getLogger(OrderOperator.class).error(
					"Error while execute sql : '" + sql + "'", e);
		} finally {
			db.releaseStatement(rs);
		}

		return orderList;
	}

	/**
	 * The normalized ISN is compared with LIKE rather than equality, so wildcard characters in it
	 * widen the match. The resType and YEAR handling follow the title search.
	 */
	public static ArrayList<AcqOrderRecord> searchBibIdByISN(String searchISN, int resType) {
		
		DbParam db = DbConfig.getInstance();
		ArrayList<AcqOrderRecord> orderList = new ArrayList<AcqOrderRecord>();
		String sql = "WITH searchISN AS (SELECT DISTINCT(bibid) FROM " + Config.getSchema() + ".IDXISN idx "
				+ "JOIN " + Config.getSchema() + ".COUNTISN cnt ON idx.VALUEID = cnt.VALUEID "
				+ "WHERE cnt.VALUE LIKE '" + escapeQuotes(searchISN) + "') "
				+ "SELECT BIBID,RESTYPE,TITLE,YEAR FROM " + Config.getSchema() + ".BIBBASE "
				+ "WHERE bibid in (select bibid FROM searchISN)";
				
		if(resType != -1){
			sql = sql.concat(" AND RESTYPE =" + resType);
		}
		
		ResultSet rs = null;
		try {				
			rs = db.retrieveResultSet(sql);

			if (rs.next()) {
				do {
					if(String.valueOf(rs.getString("BIBID")) != "") {
						AcqOrderRecord orderRecord = new AcqOrderRecord(4);
						orderRecord.setBibId(rs.getInt("BIBID"));
						orderRecord.setResType(rs.getInt("RESTYPE"));
						orderRecord.getRequest().setTitle(rs.getString("TITLE"));
						
						String yearStr = rs.getString("YEAR");
						if (yearStr.matches("\\d+"))
							orderRecord.getRequest().setYear(Integer.parseInt(yearStr));
						
						orderList.add(orderRecord);	
					}
				} while(rs.next());
			}
		} catch(SQLException e) {
			Logger.getLogger(OrderOperator.class).error(
					"Error while execute sql : '" + sql + "'", e);
		} finally {
			db.releaseStatement(rs);
		}

		return orderList;
	}
}
