package com.lm.circulation.reservation.main;

import com.lm.circulation.common.record.ClearReserveShelfRecord;
import com.lm.circulation.reservation.common.ClearReserveShelf;
import com.lm.circulation.reservation.common.OutstandingReserveRecord;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.BranchOperator;
import com.lm.common.lmoperator.text.DateOperator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * <p>Title: ShelfManagementModel.java</p>
 *
 * <p>Description: This class defines the model of Composite view</p>
 *
 */
public class ShelfManagementModel {
	/**<b>Description</b><br>
	 * Connection of database
	 */
	private DbParam v_dbms = null;
	
	/**<b>Description</b><br>
	 * Constructs a ShelfManagementModel object
	 */
	public ShelfManagementModel() {
		// The connection here is used for commit and rollback, and by viewQueueReserve.
		v_dbms = DbConfig.getInstance();
	}
	
	/**<b>Description</b><br>
	 * Clears the reserve or hold shelf in the given branch.
	 * @param branchid String containing the
	 * branch code.
	 * @param invoke int passed on to ClearReserveShelf
	 * @return Array List of ClearReserveShelfRecord objects, an empty list if
	 * clearing did not succeed, or null on a database error
	 * @see com.lm.circulation.reservation.common.ClearReserveShelf
	 */
	public ArrayList<ClearReserveShelfRecord> clearReserve(
			String branchid, int invoke) {
		// The three results have distinct meanings: the records on success, an empty list when the
		// clear status is non-zero, and null on SQLException. The controller tells an error apart
		// only by null.
		ArrayList<ClearReserveShelfRecord> emptyResult =
				new ArrayList<ClearReserveShelfRecord>();

		try {
			ClearReserveShelf clearReserveShelf =
					new ClearReserveShelf(branchid, invoke);
			// The records are read before the commit. A non-zero status rolls back whatever the
			// clear changed.
			if (clearReserveShelf.getStatus() == 0) {
				ArrayList<ClearReserveShelfRecord> results =
						clearReserveShelf.getClearRecords();
				v_dbms.commit();
				return results;
			} else {
				v_dbms.rollback();
				return emptyResult;
			}
		} catch (SQLException e) {
			Logger.getLogger(getClass()).error("Cannot clear reserve shelf.", e);
			return null;
		}
	}

	/**<b>Description</b><br>
	 * Gets a list of OutstandingReserveRecord objects.  These represent
	 * outstanding reservation data for reserves remaining on the records
	 * for a specified pickup branch.  The records retrieved can further
	 * be filtered based on the characteristics specified in the filter flag.
	 * @param branchid String containing the branch code.
	 * @param filter_flag int containing the filter identifier.
	 * @return ArrayList of OutstandingReserveRecord objects or NULL if the
	 * query fails
	 * @see com.lm.circulation.reservation.common.OutstandingReserveRecord
	 */
	public ArrayList<OutstandingReserveRecord> getOutStandingReserve(
			String branchid,
			int filter_flag) {
		DbParam db = DbConfig.getInstance();
		ArrayList<OutstandingReserveRecord> records =
				new ArrayList<OutstandingReserveRecord>();

		String sql = prepareViewOutstandingSql(branchid, filter_flag);
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				OutstandingReserveRecord rec = new OutstandingReserveRecord();
				rec.setTitle(rs.getString("TITLE"));
				rec.setCall_num(rs.getString("CALL_NUM"));
				rec.setAccession(rs.getString("ACCESSION"));
				rec.setItemBranchName(
						BranchOperator.getDescription(rs.getString("ITEMBRANCHID")));
				rec.setPickupBranchName(
						BranchOperator.getDescription(rs.getString("PICKUPBRANCHID")));
				rec.setLevel(rs.getString("LEVEL"));
				rec.setPtnname(rs.getString("PTNNAME"));
				rec.setQorder(rs.getString("QORDER"));
				rec.setReserve_date(
						DateOperator.toDateTimeLocaleString(rs.getTimestamp("RESERVE_DATE")));
				rec.setNot_want_after(
						DateOperator.toDateTimeLocaleString(rs.getTimestamp("NOT_WANT_AFTER")));
				rec.setCutoff_date(
						DateOperator.toDateTimeLocaleString(rs.getTimestamp("CUTOFF_DATE")));
				// LAST_PICKUP may be null, in which case it stays unset on the record. The other
				// three timestamps are converted unconditionally.
				if(rs.getTimestamp("LAST_PICKUP") != null) {
					rec.setLast_pickup(
							DateOperator.toDateTimeLocaleString(rs.getTimestamp("LAST_PICKUP")));
				}
				records.add(rec);
			}
		} catch (SQLException e) {
			// Null means the query failed. An empty list means no rows matched.
			records = null;
			Logger.getLogger(getClass()).error("SQLException on retrieve reserve records @ShelfManagementModelNew.getOutStandingReserve()", e);
		} finally {
			db.releaseStatement(rs);
		}
		return records;
	}
	
	public ArrayList<QueueReserveRecord> viewQueueReserve(String stringQuery) {
		ArrayList<QueueReserveRecord> list = new ArrayList<QueueReserveRecord>();
		ResultSet rs = null;
		
		try {
			rs = v_dbms.retrieveResultSet(stringQuery);
			while(rs.next()) {
				QueueReserveRecord element = new QueueReserveRecord();
				element.setId(rs.getString("ID"));
				element.setTitle(rs.getString("TITLE"));
				element.setCount(rs.getString("CNT"));
				list.add(element);
			}
		} catch (Exception e) {
			// Rows read before a failure are discarded, so the caller sees an error exactly as it
			// would see no matches.
			list.clear();
			Logger.getLogger(getClass()).error("Error occur.", e);
		} finally {
			v_dbms.releaseStatement(rs);
		}
		return list;
		
	}
	
	/**<b>Description</b><br>
	 * Generates the SQL command for viewing outstanding reserve information
	 * @param branchid String containing the branch code
	 * @param flag int containing the code to specify the
	 * action desired.
	 * @return String containing the SQL statement with the parameters
	 * embedded within the statement.
	 */
	private String prepareViewOutstandingSql(String branchid, int flag) {
				
		// Item-level ('i') rows keep their ITEMID. Bib-level ('b') rows get ITEMID -1, and UNION
		// plus GROUP BY reduce them to one row per distinct queue entry.
		StringBuffer buff = new StringBuffer();
		buff.append(
				"with t1 as (" 
		+ "select rq.PTNID, rq.LEVEL, re.BIBID, re.ITEMID, re.ITEMBRANCHID, " 
		+ "rq.PICKUPBRANCHID, rq.RESERVE_DATE, rq.LAST_PICKUP, "
		+ "rq.NOT_WANT_AFTER, rq.QORDER, re.CUTOFF_DATE, re.RENTRY_STATUS "
		+ "FROM " + Config.getSchema() + ".RESERVEQ rq "
		+ "JOIN " + Config.getSchema() + ".RESERVEDENTRY re ON rq.RENTRYID = re.RENTRYID "
		+ "WHERE rq.LEVEL = 'i'"
		+ " GROUP BY rq.PTNID, rq.LEVEL, re.BIBID, re.ITEMID, re.ITEMBRANCHID"
		+ ", rq.PICKUPBRANCHID, rq.RESERVE_DATE, rq.LAST_PICKUP, "
		+ "rq.NOT_WANT_AFTER, rq.QORDER, re.CUTOFF_DATE, re.RENTRY_STATUS"
		+ " UNION "
		+ "SELECT rq.PTNID, rq.LEVEL, re.BIBID, -1 ITEMID, re.ITEMBRANCHID"
		+ ", rq.PICKUPBRANCHID, rq.RESERVE_DATE, rq.LAST_PICKUP, "
		+ "rq.NOT_WANT_AFTER, rq.QORDER, re.CUTOFF_DATE, re.RENTRY_STATUS"
		+ " FROM " + Config.getSchema() + ".RESERVEQ rq "
		+ "JOIN " + Config.getSchema() + ".RESERVEDENTRY re ON rq.RENTRYID = re.RENTRYID"
		+ " WHERE rq.LEVEL = 'b' GROUP BY rq.PTNID, rq.LEVEL, re.BIBID, re.ITEMBRANCHID"
				+ ", rq.PICKUPBRANCHID, rq.RESERVE_DATE, "
				+ "rq.LAST_PICKUP, rq.NOT_WANT_AFTER, rq.QORDER, re.CUTOFF_DATE, re.RENTRY_STATUS) "
		);
		buff.append(
				"select t1.*, CIRCMMON.CALLNUM_LOOKUP(it.CALL_NUM,it.BIBID) AS CALL_NUM, " 
				+ "it.ACCESSION, bb.TITLE, ptn.FNAME || ' ' || ptn.LNAME AS ptnname "
				+ "from t1 LEFT JOIN " + Config.getSchema() + ".BIBBASE bb ON t1.BIBID = bb.BIBID "
				+ "LEFT JOIN " + Config.getSchema() + ".ITEM it ON t1.ITEMID = it.ITEMID "
				+ "LEFT JOIN " + Config.getSchema() + ".PATRON ptn ON t1.PTNID = ptn.PTNID "
				);
		// quotes are doubled so the branch code stays inside the literal
		buff.append(
				" WHERE t1.PICKUPBRANCHID LIKE '" + String.valueOf(branchid).replace("'", "''") + "' ");
		
		//Determine if we are filtering by Hold item Shelf
		if ((flag & 8) > 0) {
			buff.append("AND ((t1.last_pickup IS NULL) OR (t1.last_pickup > CURRENT TIMESTAMP)) ");
		} else if ((flag & 0x10) > 0) {
			buff.append("AND ((t1.last_pickup IS NOT NULL) AND (t1.last_pickup <= CURRENT TIMESTAMP)) ");
		}
		//Determine if we are filtering by did the user say not want after
		if ((flag & 1) > 0) {
			buff.append("AND  (t1.not_want_after > CURRENT TIMESTAMP) ");
		} else if ((flag & 2) > 0) {
			// Besides the expiry test, this also drops rows equal to the fixed timestamp literal.
			buff.append("AND (t1.not_want_after <= CURRENT TIMESTAMP) AND (t1.not_want_after <> '2100-01-01 00:00:00' ) ");
		}
		//Determine if we want filter of stack or pulled records
		if ((flag & 0x80) > 0) {
			buff.append("AND  (t1.RENTRY_STATUS in ('o','l','r','t')) ");
		} else if ((flag & 0x100) > 0) {
			buff.append("AND (t1.RENTRY_STATUS = 's') ");
		}
		// Rows come out grouped per item, in queue order within each item.
		buff.append(" ORDER BY t1.ITEMID, t1.QORDER");
		return buff.toString();
	}
	
	/**
	 * 'i' counts queues per item and fetches the title through ITEM. 'b' and 'l' count per bib.
	 * minQueue is inclusive, so 3 returns entries with 3 or more in the queue.
	 */
	public String retrieveQueueReserve(char level, int minQueue) {
		
		StringBuffer buff = new StringBuffer();
		if(level == 'i') {
			
			buff.append(
					"with res as (select re.ITEMID ID," 
					+ "re.NUM_QUEUE from " 
					+ Config.getSchema() + "." + "RESERVEQ rq join "
					+ Config.getSchema() + "." + "RESERVEDENTRY re on rq.RENTRYID = re.RENTRYID where rq.LEVEL = 'i'"
					);
			buff.append(
					" group by re.ITEMID,re.NUM_QUEUE) select ID,bb.TITLE,"
					+ "NUM_QUEUE CNT from res join " + Config.getSchema() + "." + "ITEM it on res.ID = it.ITEMID join " 
					+ Config.getSchema() + "." + "BIBBASE bb on it.BIBID = bb.BIBID where NUM_QUEUE >= " + minQueue
					);
			
		}
		else {
			
			buff.append(
					"with res as (select re.BIBID ID,"
							+ "re.NUM_QUEUE from "
							+ Config.getSchema() + "." + "RESERVEQ rq join "
							+ Config.getSchema() + "." + "RESERVEDENTRY re on rq.RENTRYID = re.RENTRYID where rq.LEVEL = "
					);
			
			if(level == 'b') {
				buff.append("'b'");
			}
			else if(level == 'l') {
				buff.append("'l'");
			}
			
			buff.append(
					" group by re.BIBID,re.NUM_QUEUE) select ID,bb.TITLE,"
					+ "NUM_QUEUE CNT from res join " + Config.getSchema() + "." + "BIBBASE bb on res.ID = bb.BIBID where NUM_QUEUE >= " 
							+ minQueue
					);
					
			}
		
		return buff.toString();
		
	}

}
