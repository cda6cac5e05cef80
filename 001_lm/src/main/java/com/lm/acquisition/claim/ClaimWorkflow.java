/*
 * Runs a claim workflow for overdue purchase orders against the database through a DbParam from
 * DbConfig. refreshClaim marks overdue open POs and their orders late ('l') and queues one
 * CLAIMISSUE per eligible order. generateClaim attaches issues whose CLAIMID is -1 to an existing
 * or new CLAIM. sendClaim records an email or print send, moving issues to 's' and late orders to
 * 'c'. vendorReply moves sent issues to 'r', and cancelClaim sets issues to 'c' and turns 'c'
 * orders back to 'l'. Each workflow method ends with its own commit or rollback.
 */
package com.lm.acquisition.claim;

import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.impl.ModelInitializer;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.serials.common.ClaimEventRecord;
import com.lm.serials.common.ClaimIssueRecord;
import com.lm.serials.common.ClaimRecord;
import com.lm.serials.common.ClaimSendRecord;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Logger;

public class ClaimWorkflow {

	public static final char MODE_EMAIL = 'e';
	public static final char MODE_PRINT = 'p';

	/**
	 * Every method except getBranchID runs its SQL and its commit or rollback through this field.
	 */
	private DbParam db = DbConfig.getInstance();

	/**
	 * Runs three phases and commits them together: it marks overdue POs late, marks their orders
	 * late, then queues claim issues for late orders whose rule auto-claims in the given mode. Any
	 * SQLException rolls back the whole run and is only logged, so callers get no error. The
	 * finally block releases both result sets.
	 */
	public void refreshClaim(char mode, int staffid) {
		String sql = "";
		ResultSet rs = null;
		ResultSet rs_check = null;

		try {
			sql = "SELECT POID from " + Config.getSchema() + ".PO WHERE PO_STATUS = 'o' AND DELIVER < DATE(CURRENT TIMESTAMP)";
			rs = db.retrieveResultSet(sql);

			// POIDs are copied into a list and the result set is released before any update runs,
			// which frees rs for the per-PO ORDER query below.
			ArrayList<Integer> poids = new ArrayList<Integer>();
			while (rs.next())
				poids.add(rs.getInt("POID"));
			db.releaseStatement(rs);

			for (int i = 0; i < poids.size(); i++) {
				int poid = poids.get(i);
				sql = "UPDATE " + Config.getSchema() + ".PO SET PO_STATUS = 'l' WHERE POID = " + poid;
				int row = db.updateRecord(sql);
				// A history row is written only when exactly one row was updated; a PO or order
				// with no matching row gets none.
				if (row == 1) {
					sql = "INSERT INTO " + Config.getSchema() + ".POUPDATEHIST (POID, DATE, ACTION, STAFFID) VALUES" + "("
				              + poid +", CURRENT TIMESTAMP, 'l', "+ staffid + ")";
					row = db.updateRecord(sql);
				}

				sql = "SELECT ORDERID FROM " + Config.getSchema() + ".ORDER WHERE POID = " + poid;
				rs = db.retrieveResultSet(sql);
				while (rs.next()) {
					int orderid = rs.getInt("ORDERID");
					sql = "UPDATE " + Config.getSchema() + ".ORDER SET STATUS = 'l' WHERE ORDERID = " + orderid;
					row = db.updateRecord(sql);
					if (row == 1) {
						sql = "INSERT INTO " + Config.getSchema() + ".ORDERUPDATEHIST (ORDERID, DATE, ACTION, STAFFID) VALUES" + "("
					              + orderid +", CURRENT TIMESTAMP, 'l', "+ staffid + ")";
						row = db.updateRecord(sql);
					}
				}
				db.releaseStatement(rs);

			}

			ArrayList<ClaimIssueRecord> claimIssueList = new ArrayList<ClaimIssueRecord>();
			// This phase takes every PO now in 'l', including ones marked late on earlier runs, so
			// the CLAIMISSUE check below is what stops duplicates. CLAIMDATE is DELIVER plus the
			// rule's FIRST_CLAIM days. For example, a PO delivered 10 days ago with FIRST_CLAIM 7
			// has a claim date 3 days ago.
			sql = "SELECT po.VENID, o.ORDERID, o.BIBID, po.CLAIMRULEID, po.DELIVER + cr.FIRST_CLAIM DAY AS CLAIMDATE FROM "
					+ Config.getSchema() + ".PO po JOIN " + Config.getSchema() + ".ORDER o ON po.POID = o.POID " + "JOIN "
					+ Config.getSchema() + ".CLAIMRULE cr ON po.CLAIMRULEID = cr.CLAIMRULEID " + "WHERE po.PO_STATUS = 'l' AND cr.AUTO_CLAIM = '"
					+ mode + "'";
			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				// compareTo <= 0 keeps claim dates on or before the session's system date, so a
				// claim date equal to that date qualifies.
				if (getDate(rs.getString("CLAIMDATE")).compareTo(LmSession.getSystemDate()) <= 0) {
					int orderid = rs.getInt("ORDERID");
					sql = "SELECT CLMISSUEID from " + Config.getSchema() + ".CLAIMISSUE WHERE ORDERID = " + orderid;
					rs_check = db.retrieveResultSet(sql);
					// An order that already has any CLAIMISSUE row is skipped, which keeps this
					// path to at most one issue per order.
					if (!rs_check.next()) {
						ClaimIssueRecord rec = new ClaimIssueRecord();
						rec.setVenid(rs.getInt("VENID"));
						rec.setOrderid(rs.getInt("ORDERID"));
						rec.setBibid(rs.getInt("BIBID"));
						rec.setClaimruleid(rs.getInt("CLAIMRULEID"));
						claimIssueList.add(rec);
					}
					db.releaseStatement(rs_check);
				}
			}

			// Only VENID, ORDERID, BIBID and CLAIMRULEID were set on each record; the other listed
			// columns get whatever a new ClaimIssueRecord holds.
			for (int i = 0; i < claimIssueList.size(); i++)
				ModelDbConnector.insertCLAIMISSUE(claimIssueList.get(i),
						"CLAIMID,VENID,BIBID,ISSUEID,ORDERID,CLAIMRULEID,CLAIM_SENT,FIRST_SENT,LAST_SENT,SUPPRESS,STATUS", db);

			db.commit();
		} catch (SQLException e) {
			db.rollback();
			Logger.getLogger(ClaimWorkflow.class).error("Error in refresh claim process.", e);
		} finally {
			db.releaseStatement(rs);
			db.releaseStatement(rs_check);
		}
	}

	/**
	 * Loads issues with CLAIMID -1 whose rule has the given LEVEL, then gives each one a claim.
	 * Level 't' reuses a claim with the same order and vendor, 'v' reuses any claim of that
	 * vendor, and any other level adds no filter, so the first claim of that level is reused. When
	 * none matches, a new claim is created with an 'n' event, and the vendor's NUM_CLAIM goes up
	 * by one. Take two unassigned 'v' issues from one vendor with no claim yet: the first creates
	 * a claim, and the second then finds it through the join within the same transaction.
	 */
	public void generateClaim(char level) {
		ResultSet rs = null;
		try {
			String sql = "SELECT ci.* FROM " + Config.getSchema() + ".CLAIMISSUE ci JOIN " + Config.getSchema() + ".CLAIMRULE cr ON ci.CLAIMRULEID = cr.CLAIMRULEID " + 
		                     "WHERE cr.LEVEL = '"+ level + "' AND ci.CLAIMID = -1";
		
			rs = db.retrieveResultSet(sql);
			@SuppressWarnings("unchecked")
			ArrayList<ClaimIssueRecord> claimIssueList = (ArrayList<ClaimIssueRecord>) ModelInitializer.setModel(rs, ClaimIssueRecord.class);
			db.releaseStatement(rs);

			for (int i = 0; i < claimIssueList.size(); i++) {
				ClaimIssueRecord claimIssue = claimIssueList.get(i);
				// Look up an existing claim of the same level for this order/vendor
				sql = "SELECT ci.CLAIMID FROM " + Config.getSchema() + ".CLAIM c LEFT JOIN "+ Config.getSchema() + 
				          ".CLAIMISSUE ci ON c.CLAIMID = ci.CLAIMID "+ "WHERE c.LEVEL = '"+ level + "'";
				String query = "";
				if (level == 't')
					query = " AND ci.ORDERID = " + claimIssue.getOrderid() + " AND c.VENID = " + claimIssue.getVenid();
				else if (level == 'v')
					query = " AND c.VENID = " + claimIssue.getVenid();
				sql += query;

				rs = db.retrieveResultSet(sql);
				if (rs.next()) {
					int claimid = rs.getInt("CLAIMID");
					claimIssue.setClaimid(claimid);
					ModelDbConnector.updateCLAIMISSUE(claimIssue, "CLAIMID", db);
				} else {
					ClaimRecord claim = new ClaimRecord();
					claim.setVenid(claimIssue.getVenid());
					claim.setBranchid(Config.getBranch());
					claim.setLevel(level);

					ClaimEventRecord event = new ClaimEventRecord();
					event.setDate(LmSession.getSystemDate());
					// The event gets staff -1 here, while the other event writers use the
					// session's current staff.
					event.setStaffid(-1);
					event.setType('n');

					ModelDbConnector.insertCLAIM(claim, "VENID,BRANCHID,LEVEL,NUM_EMAIL,NUM_PRINT,LAST_SENT", db);
					// The ID is read from the record after insertCLAIM, and the same value links
					// both the issue and the event.
					claimIssue.setClaimid(claim.getClaimid());
					ModelDbConnector.updateCLAIMISSUE(claimIssue, "CLAIMID", db);

					event.setClaimid(claim.getClaimid());
					ModelDbConnector.insertCLAIMEVENT(event, "CLAIMID,DATE,STAFFID,TYPE,INFO", db);

					sql = "UPDATE " + Config.getSchema() + ".VENDOR SET NUM_CLAIM = NUM_CLAIM +1 WHERE VENID = " + claimIssue.getVenid();
					db.updateRecord(sql);
				}
				db.releaseStatement(rs);
			}
			// One commit covers every issue in the loop; a SQLException anywhere rolls back all of
			// them.
			db.commit();
		} catch (SQLException e) {
			db.rollback();
			Logger.getLogger(ClaimWorkflow.class).error("Error in generate claim process.", e);
		} finally {
			db.releaseStatement(rs);
		}
	}

	/**
	 * Neither suppress nor unSuppress issues a commit itself.
	 */
	public void suppress(ClaimIssueRecord record) {
		record.setSuppress('y');
		ModelDbConnector.updateCLAIMISSUE(record, "SUPPRESS", db);
	}

	public void unSuppress(ClaimIssueRecord record) {
		record.setSuppress('n');
		ModelDbConnector.updateCLAIMISSUE(record, "SUPPRESS", db);
	}

	/**
	 * Loads the claim, sets its last-sent date to the system date and adds one to NUM_EMAIL or
	 * NUM_PRINT by mode. A mode other than 'e' or 'p' changes neither count and leaves the event
	 * type unset. Errors on the order updates are logged per issue and the loop carries on. There
	 * is no rollback: one commit at the end keeps whatever succeeded.
	 */
	public void sendClaim(char mode, ClaimSendRecord record) {
		ClaimRecord claim = ModelDbConnector.retrieveClaim(record.getClaimid());

		ClaimEventRecord event = new ClaimEventRecord();

		claim.setLast_sent(LmSession.getSystemDate());

		if (mode == MODE_EMAIL) {
			claim.setNum_email(claim.getNum_email() + 1);
			event.setType('e');
		} else if (mode == MODE_PRINT) {
			claim.setNum_print(claim.getNum_print() + 1);
			event.setType('p');
		}

		event.setClaimid(record.getClaimid());
		event.setDate(LmSession.getSystemDate());
		event.setStaffid(LmSession.getCurrentStaff().getStaffId());

		ModelDbConnector.insertCLAIMEVENT(event, "CLAIMID,DATE,STAFFID,TYPE,INFO", db);
		ModelDbConnector.updateCLAIM(claim, "NUM_EMAIL,NUM_PRINT,LAST_SENT", db);

		for (int i = 0; i < record.getIssues().size(); i++) {
			ClaimIssueRecord cIssue = new ClaimIssueRecord();
			cIssue.set(record.getIssues().get(i));
			// Only issues with SUPPRESS 'n' change, yet every issue is written back below, so
			// suppressed ones keep their values. For example, an issue with CLAIM_SENT 1 and
			// FIRST_SENT set gets CLAIM_SENT 2 and keeps its FIRST_SENT, because it is filled only
			// when null.
			if (cIssue.getSuppress() == 'n') {
				cIssue.setLast_sent(LmSession.getSystemDate());
				if (cIssue.getFirst_sent() == null)
					cIssue.setFirst_sent(cIssue.getLast_sent());
				cIssue.setStatus('s');
				cIssue.setClaimsent(cIssue.getClaimsent() + 1);
			}
			ModelDbConnector.updateCLAIMISSUE(cIssue, "CLAIM_SENT,FIRST_SENT,LAST_SENT,STATUS", db);

			String sql;
			try {
				// The order goes from late 'l' to 'c' only if it is still 'l', whether or not its
				// issue was suppressed.
				sql = "UPDATE " + Config.getSchema() + ".ORDER SET STATUS = '" + 'c' + "' WHERE ORDERID = " + cIssue.getOrderid()
						+ " AND ORDERID = " + cIssue.getOrderid() + " AND STATUS = '" + 'l' + "'";
				db.updateRecord(sql);
			} catch (SQLException e) {
				Logger.getLogger(ClaimWorkflow.class).error("Error in send claim process.", e);
			}
		}
		try {
			db.commit();
		} catch (SQLException e) {
			Logger.getLogger(ClaimWorkflow.class).error("Error in send claim process.", e);
		}
	}

	/**
	 * Logs the vendor's content as an 'r' event, then moves each of the claim's issues from 's' to
	 * 'r'. Issues in any other status are left alone.
	 */
	public void vendorReply(ClaimRecord record, String content) {
		ClaimEventRecord event = new ClaimEventRecord();
		event.setClaimid(record.getClaimid());
		event.setDate(LmSession.getSystemDate());
		event.setStaffid(LmSession.getCurrentStaff().getStaffId());
		event.setType('r');
		event.setInfo(content);

		ModelDbConnector.insertCLAIMEVENT(event, "CLAIMID,DATE,STAFFID,TYPE,INFO", db);

		ResultSet rs = null;
		try {
			String sql = "SELECT CLMISSUEID FROM " + Config.getSchema() + ".CLAIMISSUE " + "WHERE CLAIMID = " + record.getClaimid();
			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				String sql1 = "UPDATE " + Config.getSchema() + ".CLAIMISSUE SET STATUS = '" + 'r' + "' WHERE CLMISSUEID = "
						+ rs.getInt("CLMISSUEID") + " AND STATUS = '" + 's' + "'";
				db.updateRecord(sql1);
			}
			db.commit();
		} catch (SQLException e) {
			db.rollback();
			Logger.getLogger(ClaimWorkflow.class).error("Error in vendor reply process.", e);
		} finally {
			db.releaseStatement(rs);
		}
	}

	/**
	 * Sets every issue of the claim to 'c' whatever its status, returns their 'c' orders to 'l'
	 * and logs a 'c' event. moveCompleteCLAIM then decides the outcome: false rolls back all of
	 * these changes.
	 */
	public void cancelClaim(ClaimRecord claim) {
		ResultSet rs = null;
		try {
			String sql = "UPDATE " + Config.getSchema() + ".CLAIMISSUE SET STATUS = '" + 'c' + "' WHERE CLAIMID = "
					+ claim.getClaimid();
			db.updateRecord(sql);

			sql = "SELECT ORDERID FROM " + Config.getSchema() + ".CLAIMISSUE " + "WHERE CLAIMID = " + claim.getClaimid();
			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				String sql1 = "UPDATE " + Config.getSchema() + ".ORDER SET STATUS = '" + 'l' + "' WHERE ORDERID = "
						+ rs.getInt("ORDERID") + " AND STATUS = '" + 'c' + "'";
				db.updateRecord(sql1);
			}

			ClaimEventRecord event = new ClaimEventRecord();
			event.setClaimid(claim.getClaimid());
			event.setDate(LmSession.getSystemDate());
			event.setStaffid(LmSession.getCurrentStaff().getStaffId());
			event.setType('c');

			ModelDbConnector.insertCLAIMEVENT(event, "CLAIMID,DATE,STAFFID,TYPE,INFO", db);

			if (ModelDbConnector.moveCompleteCLAIM(claim, db))
				db.commit();
			else
				db.rollback();
		} catch (SQLException e) {
			db.rollback();
			Logger.getLogger(ClaimWorkflow.class).error("Error in cancel claim process.", e);
		} finally {
			db.releaseStatement(rs);
		}
	}

	/**
	 * Finds the branch of the check-in matched to the issue on both CHKINID and UNIT_TYPE, reading
	 * only the first row. It returns an empty string when there is no match or the query fails. It
	 * uses its own DbConfig instance rather than the field and never commits.
	 */
	public String getBranchID(int issueid) {
		DbParam db = DbConfig.getInstance();
		String id = "";
		ResultSet rs = null;
		try {
			String sql = "SELECT C.BRANCHID FROM " + Config.getSchema() + ".ISSUE I JOIN " + Config.getSchema() + ".CHECKIN C ON " +
			             "I.CHKINID = C.CHKINID AND I.UNIT_TYPE = C.UNIT_TYPE WHERE I.ISSUEID = " + issueid;
			rs = db.retrieveResultSet(sql);
			if (rs.next())
				id = rs.getString("BRANCHID");
		} catch (SQLException e) {
			Logger.getLogger(this.getClass()).error("Can't get branch ID from database", e);
		} finally {
			db.releaseStatement(rs);
		}

		return id;
	}

	private Date getDate(String date) {
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe.
		// Parsing reads the leading yyyy-MM-dd part, and a failure is logged at debug level and
		// returns null.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		Date sDate = null;
		try {
			sDate = sdf.parse(date);
		} catch (ParseException e) {
			Logger.getLogger(this.getClass()).debug("Can't get date", e);
		}
		return sDate;
	}
}
