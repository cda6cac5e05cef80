/*
 * Static helpers that build SQL text by string concatenation and run it through DbParam against
 * the circulation, fine, reserve and serials tables. Lookups fetch their own DbParam from
 * DbConfig.getInstance() and map rows to record beans with ModelInitializer.setModel. They release
 * the result set in a finally block and report a caught SQLException as null, an empty collection
 * or zero. Insert and update methods take a caller-supplied DbParam and a comma-separated column
 * list, emit a value for each recognised column, and return a boolean; they never commit, so the
 * caller owns the transaction, while updateIssueCopyStatus commits on its own. The move methods
 * chain these inserts and deletes to copy finished fines, circulation transactions and claims into
 * the OLD tables and then remove the live rows, returning false at the first step that fails. The
 * static fields sql and col are shared by all callers and rewritten on each use.
 */
package com.lm.circulation.common.impl;
import com.lm.acquisition.common.record.VendorRecord;
import com.lm.circulation.common.model.CircDetailRecord;
import com.lm.circulation.common.model.CircOverrideRecord;
import com.lm.circulation.common.model.CircTranRecord;
import com.lm.circulation.common.model.FinePaidTranRecord;
import com.lm.circulation.common.model.FineRecord;
import com.lm.circulation.common.model.FineTranRecord;
import com.lm.circulation.common.model.ItemRecord;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.circulation.common.model.OldReserveQRecord;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.circulation.common.model.ReserveQRecord;
import com.lm.circulation.common.model.ReservedEntryRecord;
import com.lm.circulation.reservation.common.ReserveRecord;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.PatronClassRecord;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.misc.RecordType;
import com.lm.serials.common.BoundIssueRecord;
import com.lm.serials.common.CheckInOrderRecord;
import com.lm.serials.common.CheckInRecord;
import com.lm.serials.common.ClaimEventRecord;
import com.lm.serials.common.ClaimIssueRecord;
import com.lm.serials.common.ClaimRecord;
import com.lm.serials.common.HoldTagRecord;
import com.lm.serials.common.IssueCopyRecord;
import com.lm.serials.common.IssueRecord;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import org.apache.log4j.Logger;

/**
 * Runs database lookups for patrons, circulation transactions, fines,
 * check-ins, reserves and issues.
 */
public class ModelDbConnector {
	/**
	 * Statement text shared by most methods here: each one overwrites it before running a query,
	 * and many catch blocks log it, so a log entry shows the last statement built by any caller. A
	 * method that calls another, such as retrieveFineRecord calling loadPaidList, is left holding
	 * the callee's text. getOverDueCount declares a local sql, and the methods that use a
	 * StringBuilder or StringBuffer build their own text, so none of these touch this field.
	 */
	private static String sql = "";

	/**
	 * Finds the patron on the CIRCTRAN row for the item whose STATUS equals the given character;
	 * PATRON is reached through CIRCTRAN.PTNID. There is no ORDER BY, so when several transactions
	 * match, the first row the database returns wins. Returns null when no row matches or the
	 * query fails; the ITEM join adds no selected column.
	 */
	public static PatronRecord retrievePatron(int itemid, char status) {
		PatronRecord patron = null;

		sql = "SELECT PT.*"
			+ " FROM " + Config.getSchema() + ".CIRCTRAN AS CT"
			+ " LEFT JOIN " + Config.getSchema() + ".ITEM AS IT ON CT.ITEMID = IT.ITEMID"
			+ " LEFT JOIN " + Config.getSchema() + ".PATRON AS PT ON CT.PTNID = PT.PTNID"
			+ " WHERE CT.ITEMID = " + itemid
			+ " AND CT.STATUS = '" + status + "'";

		DbParam db = DbConfig.getInstance();
		// rs is declared outside the try so the finally block can pass it to releaseStatement
		// whether or not the query succeeded.
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			// setModel maps every returned row to a bean of the given class; only the first
			// element is kept.
			List<?> list = ModelInitializer.setModel(rs, PatronRecord.class);
			if (list != null && list.size() > 0) {
				patron = (PatronRecord) list.get(0);
			}
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error("Retrirve patron error [item:" + itemid + "]",
					e);
			patron = null;
		} finally {
			db.releaseStatement(rs);
		}
		return patron;
	}

	/**
	 * Loads one patron by PTNID using the column list from getQueryStringPatron. That builder ends
	 * with a space, which lets "WHERE" be appended directly. Returns null when the patron is not
	 * found or on SQLException.
	 */
	public static PatronRecord retrievePatron(int ptnid) {
		PatronRecord patron = null;

		sql = getQueryStringPatron()
				+ "WHERE PATRON.\"PTNID\" = " + ptnid;

		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			List<?> list = ModelInitializer.setModel(rs, PatronRecord.class);
			if (list != null && list.size() > 0) {
				patron = (PatronRecord) list.get(0);
			}
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error("Retrirve patron error [ptnid:" + ptnid + "]", e);
			patron = null;
		} finally {
			db.releaseStatement(rs);
		}
		return patron;
	}

	/**
	 * Shared column list that several methods here fill from ModelInitializer metadata before a
	 * select or before a copy into an OLD table. The insert and update methods take a parameter
	 * with the same name, which hides this field inside them.
	 */
	private static String col = "";
	/**
	 * Encodes a CIRCID lookup as the three-argument form, with itemid and ptnid both set to
	 * -circid and a blank status; that method recognises this combination as the id case. Example:
	 * circid 42 becomes (-42, -42, ' ') and yields WHERE "CIRCID" = 42. A circid of 0 or below
	 * does not give a negative itemid, so it falls into the item/patron/status branch; circid 0,
	 * for example, gives ITEMID = 0 AND PTNID = 0 AND STATUS = ' '.
	 */
	public static CircTranRecord retrieveCircTran(int circid) {
		return retrieveCircTran(-circid, -circid, ' ');
	}

	/**
	 * Returns the first CIRCTRAN row for the item, patron and status, or the row with a given
	 * CIRCID when called in the encoded form that the one-argument overload produces. Returns null
	 * when nothing matches or on SQLException.
	 */
	public static CircTranRecord retrieveCircTran(int itemid, int ptnid,
			char circtran_status) {
		CircTranRecord circtran = null;

		col = ModelInitializer.CIRCTRAN_METADATA.getColumnSelect();
		sql = "SELECT " + col
				+ " FROM " + Config.getSchema() + ".CIRCTRAN";
		// All three conditions must hold together. A negative itemid alone, or a blank status with
		// non-negative ids, still takes the item/patron/status branch.
		if (itemid < 0 && itemid == ptnid && circtran_status == ' ') {
			// Negating again restores the positive id, so itemid -42 gives CIRCID = 42.
			sql += " WHERE \"CIRCID\" = " + -itemid;
		} else {
			sql += " WHERE \"ITEMID\" = " + itemid
					+ " AND \"PTNID\" = " + ptnid
					+ " AND STATUS = '" + circtran_status + "'";
		}

		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			List<?> list = ModelInitializer.setModel(rs, CircTranRecord.class);
			if (list != null && list.size() > 0) {
				circtran = (CircTranRecord) list.get(0);
			}
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error("Retrirve circtran error [item:" + itemid + ",ptnid:" +
					ptnid + "]", e);
			circtran = null;
		} finally {
			db.releaseStatement(rs);
		}
		return circtran;
	}

	/**
	 * Runs the same query as retrieveCircTran but keeps every matching row, in database order, in
	 * a new Vector. An empty Vector means either no match or a failed query; the catch clears
	 * anything already added, so a partial result never leaves the method.
	 */
	public static Vector<CircTranRecord> retrieveCircTrans(int itemid, int ptnid,
			char circtran_status) {
		Vector<CircTranRecord> circtran = new Vector<CircTranRecord>();

		col = ModelInitializer.CIRCTRAN_METADATA.getColumnSelect();
		sql = "SELECT " + col
				+ " FROM " + Config.getSchema() + ".CIRCTRAN";
		if (itemid < 0 && itemid == ptnid && circtran_status == ' ') {
			sql += " WHERE \"CIRCID\" = " + -itemid;
		} else {
			sql += " WHERE \"ITEMID\" = " + itemid
					+ " AND \"PTNID\" = " + ptnid
					+ " AND STATUS = '" + circtran_status + "'";
		}

		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			List<?> list = ModelInitializer.setModel(rs, CircTranRecord.class);
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++)
					circtran.add((CircTranRecord) list.get(i));
			}
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error("Retrirve circtran error [item:" + itemid + ",ptnid:" +
					ptnid + "]", e);
			circtran.clear();
		} finally {
			db.releaseStatement(rs);
		}
		return circtran;
	}

	/**
	 * Loads one PATRONCLASS row by id with all of its columns; returns null when the row is absent
	 * or on SQLException.
	 */
	public static PatronClassRecord retrievePatronClass(int ptnclassid) {
		PatronClassRecord ptn_class = null;

		sql = "SELECT * FROM " + Config.getSchema()
				+ ".PATRONCLASS WHERE \"PTNCLASSID\" = " + ptnclassid;

		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			List<?> list = ModelInitializer.setModel(rs, PatronClassRecord.class);
			if (list != null && list.size() > 0) {
				ptn_class = (PatronClassRecord) list.get(0);
			}
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error("Retrirve patron class error [ptnclassid:" + ptnclassid + "]",
					e);
			ptn_class = null;
		} finally {
			db.releaseStatement(rs);
		}
		return ptn_class;
	}

	/**
	 * Builds a FineRecord from the FINETRAN row with this id, then fills in the item title and the
	 * paid transactions. The result set is released before the follow-up lookups, which run their
	 * own queries and overwrite the shared sql text. Returns null when the fine is missing, the
	 * query fails or loadPaidList fails; a missing item only leaves the title unset.
	 */
	public static FineRecord retrieveFineRecord(int fineid) {
		FineRecord fine = null;

		sql = "SELECT " + ModelInitializer.FINETRAN_METADATA.getColumnSelect()
				+ " FROM " + Config.getSchema()
				+ ".FINETRAN WHERE \"FINEID\" = " + fineid;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			List<?> list = ModelInitializer.setModel(rs, FineTranRecord.class);
			if (list != null && list.size() > 0) {
				fine = new FineRecord();
				fine.set((FineTranRecord) list.get(0));
			}
			db.releaseStatement(rs);

			if (fine == null) {
				return fine;
			}
			// An itemid of -1 skips the title lookup. Any other value goes through
			// retrieveItem(int), which fetches DbConfig.getInstance() itself rather than using db.
			if (fine.getItemid() != -1) {
				ItemTitleRecord item_title = retrieveItem(fine.getItemid());
				if (item_title != null)
					fine.setTitle(item_title.getTitle());
			}
			// The paid list is treated as part of the result: if it cannot be loaded, the whole
			// fine is discarded rather than returned without its payments.
			if (!loadPaidList(fine)) {
				fine = null;
			}

		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error("Retrirve patron class error [fineid:" + fineid + "]",
					e);
			fine = null;
		} finally {
			db.releaseStatement(rs);
		}
		return fine;
	}

	/**
	 * Finds one fine for the patron, narrowed by whichever of item, circulation and charge type
	 * are given; -1 for an id and ' ' for the charge type leave that filter out. Example: (7, -1,
	 * 42, 'x') gives WHERE "PTNID" = 7 AND "CIRCID" = 42 AND "CHARGE_TYPE" = 'x'. With no ORDER
	 * BY, the first of several matches is whichever row the database returns. The title and paid
	 * list are then loaded as in the id overload.
	 */
	public static FineRecord retrieveFineRecord(int ptnid,
			int itemid, int circid, char chargeType) {
		FineRecord fine = null;

		sql = "SELECT " + ModelInitializer.FINETRAN_METADATA.getColumnSelect()
				+ " FROM " + Config.getSchema()
				+ ".FINETRAN WHERE \"PTNID\" = " + ptnid;

		if (itemid != -1) {
			sql += " AND \"ITEMID\" = " + itemid;
		}
		if (circid != -1) {
			sql += " AND \"CIRCID\" = " + circid;
		}
		if (chargeType != ' ') {
			// literal quotes the char and doubles any single quote, so a charge type that is
			// itself a quote character becomes ''''.
			sql += " AND \"CHARGE_TYPE\" = " + literal(chargeType);
		}

		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			List<?> list = ModelInitializer.setModel(rs, FineTranRecord.class);
			if (list != null && list.size() > 0) {
				fine = new FineRecord();
				fine.set((FineTranRecord) list.get(0));
			}
			db.releaseStatement(rs);

			if (fine == null) {
				return fine;
			}
			if (fine.getItemid() != -1) {
				ItemTitleRecord item_title = retrieveItem(fine.getItemid());
				if (item_title != null)
					fine.setTitle(item_title.getTitle());
			}
			if (!loadPaidList(fine)) {
				fine = null;
			}

		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error("Retrirve patron class error [ptn,it,circ:" + ptnid + "," + itemid +
					"," + circid + "]", e);
			fine = null;
		} finally {
			db.releaseStatement(rs);
		}
		return fine;
	}

	/**
	 * Matches both CHKINID and UNIT_TYPE; updateCHECKIN uses the same pair as its key. Returns
	 * null when no row matches or on SQLException.
	 */
	public static CheckInRecord retrieveCheckIn(int checkinid, char type) {
		CheckInRecord checkin = null;

		sql = "SELECT " + ModelInitializer.CHECKIN_METADATA.getColumnSelect()
				+ " FROM " + Config.getSchema()
				+ ".CHECKIN WHERE \"CHKINID\" = " + checkinid
				+ " AND \"UNIT_TYPE\" = '" + type + "'";

		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			List<?> list = ModelInitializer.setModel(rs, CheckInRecord.class);
			if (list != null && list.size() > 0) {
				checkin = (CheckInRecord) list.get(0);
			}
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error("Retrirve checkin error [checkinid: " + checkinid + ", unit_type: "
					+ type + "]", e);
			checkin = null;
		} finally {
			db.releaseStatement(rs);
		}
		return checkin;
	}

	/**
	 * Returns the first row from retrieveCheckInOrders, or null. It returns null both when the
	 * lookup failed and when it found nothing, so callers cannot tell the two apart. With orderid
	 * -1 this is the first of all the orders on the check-in.
	 */
	public static CheckInOrderRecord retrieveCheckInOrder(int checkinid, int orderid) {
		ArrayList<CheckInOrderRecord> row = retrieveCheckInOrders(checkinid, orderid);
		if (row != null) {
			if (row.size() > 0) {
				return row.get(0);
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * Lists CHECKINORDER rows for a check-in, optionally narrowed to one ORDERID; -1 returns them
	 * all. Unlike the single-row lookups, an empty list means no rows and null means the query
	 * failed.
	 */
	public static ArrayList<CheckInOrderRecord> retrieveCheckInOrders(int checkinid, int orderid) {
		ArrayList<CheckInOrderRecord> rows = new ArrayList<CheckInOrderRecord>();

		sql = "SELECT " + ModelInitializer.CHECKINORDER_METADATA.getColumnSelect() + " FROM " +
				Config.getSchema() + ".CHECKINORDER" +
				" WHERE \"CHKINID\" = " + checkinid;
		if (orderid != -1) {
			sql += " AND \"ORDERID\" = " + orderid;
		}

		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			List<?> list = ModelInitializer.setModel(rs, CheckInOrderRecord.class);
			if (list != null && list.size() > 0) {
				rows.addAll((List<CheckInOrderRecord>)list);
			}
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error("Retrirve checkinorder error [checkinid: " + checkinid + ", orderid: "
					+ orderid + "]", e);
			rows = null;
		} finally {
			db.releaseStatement(rs);
		}
		return rows;
	}

	/**
	 * Loads one RESERVEDENTRY row by id. The statement is written to the debug log before it runs.
	 * Returns null when the row is absent or on failure.
	 */
	public static ReservedEntryRecord retrieveReservedEntry(int rentryid) {
		ReservedEntryRecord r_entry = null;

		sql = "SELECT " + ModelInitializer.RESERVEDENTRY_METADATA.getColumnSelect()
				+ " FROM " + Config.getSchema()
				+ ".RESERVEDENTRY WHERE \"RENTRYID\" = " + rentryid;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			Logger.getLogger(ModelDbConnector.class).debug("Retreive reservedentry sql : [" + sql + "]");
			rs = db.retrieveResultSet(sql);
			List<?> list = ModelInitializer.setModel(rs, ReservedEntryRecord.class);
			if (list != null && list.size() > 0) {
				r_entry = (ReservedEntryRecord) list.get(0);
			}
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error("Retrirve reservedentry error [rentryid: " + rentryid + "]",
					e);
			r_entry = null;
		} finally {
			db.releaseStatement(rs);
		}
		return r_entry;
	}

	/**
	 * Returns the first RESERVEQ row matching both CIRCID and RENTRYID, or null when none matches
	 * or on SQLException.
	 */
	public static ReserveQRecord retrieveNewReserveQ(int circid, int rentryid) {
		ReserveQRecord reserveQ = null;

		sql = "SELECT " + ModelInitializer.RESERVEQ_METADATA.getColumnSelect()
				+ " FROM " + Config.getSchema()
				+ ".RESERVEQ WHERE \"CIRCID\" = " + circid
				+ " AND \"RENTRYID\" = " + rentryid;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;

		try {
			rs = db.retrieveResultSet(sql);
			List<?> list = ModelInitializer.setModel(rs, ReserveQRecord.class);
			if (list != null && list.size() > 0) {
				reserveQ = (ReserveQRecord) list.get(0);
			}
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error("Retrirve reserveQ error [circid: " + circid + "]" +
					" [rentryid: " + rentryid + "]", e);
			reserveQ = null;
		} finally {
			db.releaseStatement(rs);
		}
		return reserveQ;
	}

	/**
	 * Returns the first RESERVEQ row for the CIRCID alone. There is no ORDER BY, so when one
	 * transaction has several queue rows, the database decides which comes first.
	 */
	public static ReserveQRecord retrieveNewReserveQ(int circid) {
		ReserveQRecord reserveQ = null;

		sql = "SELECT " + ModelInitializer.RESERVEQ_METADATA.getColumnSelect()
				+ " FROM " + Config.getSchema()
				+ ".RESERVEQ WHERE \"CIRCID\" = " + circid;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;

		try {
			rs = db.retrieveResultSet(sql);
			List<?> list = ModelInitializer.setModel(rs, ReserveQRecord.class);
			if (list != null && list.size() > 0) {
				reserveQ = (ReserveQRecord) list.get(0);
			}
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error("Retrirve reserveQ error [circid: " + circid + "]",
					e);
			reserveQ = null;
		} finally {
			db.releaseStatement(rs);
		}
		return reserveQ;
	}

	/**
	 * Loads one ISSUE row by id, without its copies; retrieveIssues is the path that also fills in
	 * issue copies. Returns null when the row is absent or on failure.
	 */
	public static IssueRecord retrieveIssue(int issueid) {
		IssueRecord issue = null;

		sql = "SELECT " + ModelInitializer.ISSUE_METADATA.getColumnSelect()
				+ " FROM " + Config.getSchema()
				+ ".ISSUE WHERE \"ISSUEID\" = " + issueid;

		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			List<?> list = ModelInitializer.setModel(rs, IssueRecord.class);
			if (list != null && list.size() > 0) {
				issue = (IssueRecord) list.get(0);
			}
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error("Retrirve issue error [issueid: " + issueid, e);
			issue = null;
		} finally {
			db.releaseStatement(rs);
		}
		return issue;
	}

	/**
	 * Delegates with a blank unit type and includeNotShow true. It therefore returns the
	 * check-in's issues whose UNIT_TYPE is ' ', whatever their SHOW value.
	 */
	public static ArrayList<IssueRecord> retrieveIssueByCheckinId(int checkinid) {
		return retrieveIssues(checkinid, ' ', true);
	}

	/**
	 * Loads the check-in's issues ordered by the ORDER column. For each issue it then loads the
	 * copies ordered by NUM_PIECE and copies CLAIM_SENT onto claimed copies. The issues are
	 * fetched and released first, after which each issue costs two more queries on the same
	 * DbParam. On SQLException the error is logged at info level and the issues gathered so far
	 * are returned, so the list can be partial but is never null.
	 */
	public static ArrayList<IssueRecord> retrieveIssues(int checkinid, char unit_type, boolean includeNotShow) {
		ArrayList<IssueRecord> issueArr = new ArrayList<IssueRecord>();
		IssueRecord issue = null;

		sql = "SELECT " + ModelInitializer.ISSUE_METADATA.getColumnSelect()
				+ " FROM " + Config.getSchema()
				+ ".ISSUE WHERE CHKINID = " + checkinid
				+ " AND UNIT_TYPE = '" + unit_type + "'";
		// With includeNotShow false, only rows whose SHOW is 'y' are kept.
		if (!includeNotShow) {
			sql += " AND SHOW = 'y'";
		}

		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql + " ORDER BY ORDER");
			List<?> list = ModelInitializer.setModel(rs, IssueRecord.class);
			// The issue result set is freed before the per-issue loop reuses rs for the copy and
			// claim queries.
			db.releaseStatement(rs);
			if (list != null) {
				issueArr.addAll((List<IssueRecord>) list);
			}

			for (int i = 0; i < issueArr.size(); i++) {
				issue = issueArr.get(i);
				sql = "SELECT " + ModelInitializer.ISSUECOPY_METADATA.getColumnSelect()
						+ " FROM " + Config.getSchema()
						+ ".ISSUECOPY WHERE \"ISSUEID\" = " + issue.getIssueid() + " ORDER BY NUM_PIECE";

				rs = db.retrieveResultSet(sql);
				list = ModelInitializer.setModel(rs, IssueCopyRecord.class);
				if (list != null) {
					// The loaded copies are appended to the list held by the issue record. list
					// now refers to these copies and is reused by the claim matching below.
					issue.getIssuecopies().addAll((List<IssueCopyRecord>) list);
				}
				db.releaseStatement(rs);

				// mark claimed copies with their claim-sent count
				sql =
					"SELECT ic.ISSUECOPYID,ic.STATUS,ci.CLAIM_SENT " +
					"FROM " + Config.getSchema() + ".ISSUECOPY ic " +
					"JOIN " + Config.getSchema() + ".CLAIMISSUE ci ON ic.ORDERID = ci.ORDERID AND ic.ISSUEID = ci.ISSUEID " +
					"WHERE ic.ISSUEID = " + issue.getIssueid();

				// Each joined row names a copy together with the CLAIM_SENT of a CLAIMISSUE that
				// has the same ORDERID and ISSUEID. The inner loop scans the copies for that id,
				// sets the count only if the copy's status is 'c', and stops at the first hit.
				// Example: a row (ISSUECOPYID 15, CLAIM_SENT 2) sets claimSent 2 on copy 15 when
				// its status is 'c'; a copy with any other status keeps its loaded value. The cost
				// is the number of rows times the number of copies per issue.
				rs = db.retrieveResultSet(sql);
				while (rs.next()) {
					INNER_FOR:
					for (int j = 0; j < list.size(); j++) {
						IssueCopyRecord issuecopy = (IssueCopyRecord) list.get(j);
						if (issuecopy.getIssuecopyid() == rs.getInt("ISSUECOPYID") &&
								issuecopy.getStatus() == 'c') {
							issuecopy.setClaimSent(rs.getInt("CLAIM_SENT"));
							break INNER_FOR;
						}
					}
				}
				db.releaseStatement(rs);
			}
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).info("Retrirve issues by checkin error [checkinid: " + checkinid,
					e);
			issue = null;
		} finally {
			db.releaseStatement(rs);
		}
		return issueArr;
	}

	/**
	 * Returns the BOUNDISSUE rows referenced by copies with status 'b' whose issue has NUM_COPY =
	 * 1 and NUM_RECEIVED = 1, for this check-in and unit type. The GROUP BY in the subquery yields
	 * each BNDISSUEID once, and IN returns each bound issue row at most once. The list is empty,
	 * never null, when nothing matches or the query fails.
	 */
	public static ArrayList<BoundIssueRecord> retrieveBoundIssues(int checkinid, char unit_type) {
		ArrayList<BoundIssueRecord> boundissues = new ArrayList<BoundIssueRecord>();

		sql = "select " + ModelInitializer.BOUNDISSUE_METADATA.getColumnSelect() + " from " + Config.getSchema()
				+ ".BOUNDISSUE where BNDISSUEID in "
				+ "(select BNDISSUEID from " + Config.getSchema() + ".ISSUE is join " + Config.getSchema()
				+ ".ISSUECOPY ic on is.ISSUEID = ic.ISSUEID where is.NUM_COPY = 1 AND is.NUM_RECEIVED = 1"
				+ " AND ic.STATUS = 'b'"
				+ " AND is.CHKINID = " + checkinid
				+ " AND UNIT_TYPE = '" + unit_type + "'"
				+ " GROUP BY ic.BNDISSUEID)";

		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			List<?> list = ModelInitializer.setModel(rs, BoundIssueRecord.class);
			if (list != null) {
				boundissues.addAll((List<BoundIssueRecord>) list);
			}
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error("Retrirve boundissues by checkin error [checkinid: " + checkinid,
					e);
		} finally {
			db.releaseStatement(rs);
		}

		return boundissues;
	}


	/**
	 * Loads one CLAIM row by id; returns null when the row is absent or on failure.
	 */
	public static ClaimRecord retrieveClaim(int claimid) {
		ClaimRecord ret = null;
		sql = "SELECT "+ModelInitializer.CLAIM_METADATA.getColumnSelect()
		+" FROM "+Config.getSchema()+".CLAIM"
		+" WHERE \"CLAIMID\" = "+claimid;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			List list =  ModelInitializer.setModel(rs, ClaimRecord.class);
			if (list != null && list.size() > 0)
				ret = (ClaimRecord)list.get(0);
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error("Retrirve claim error [claimid: "+claimid, e);
			ret = null;
		} finally {
			db.releaseStatement(rs);
		}
		return ret;
	}

	/**
	 * Loads one CLAIMISSUE row by CLMISSUEID; returns null when the row is absent or on failure.
	 */
	public static ClaimIssueRecord retrieveClaimIssue(int claimissueid) {
		ClaimIssueRecord ret = null;
		sql = "SELECT "+ModelInitializer.CLAIMISSUE_METADATA.getColumnSelect()
		+" FROM "+Config.getSchema()+".CLAIMISSUE"
		+" WHERE \"CLMISSUEID\" = "+claimissueid;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			List list =  ModelInitializer.setModel(rs, ClaimIssueRecord.class);
			if (list != null && list.size() > 0)
				ret = (ClaimIssueRecord)list.get(0);
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error("Retrirve claim error [claimissueid: "+claimissueid, e);
			ret = null;
		} finally {
			db.releaseStatement(rs);
		}
		return ret;
	}

	/**
	 * Loads the paid transactions of the given fine into it.
	 */
	private static boolean loadPaidList(FineRecord fine) {
		// Appends every FINEPAIDTRAN row with the fine's id to the fine through addPaid, in
		// database order. Returns true once the rows are read, including for a fine with no
		// payments. Returns false only on SQLException, which is raised before any row is added.
		boolean ret = false;
		sql = "SELECT " + ModelInitializer.FINEPAIDTRAN_METADATA.getColumnSelect()
		+" FROM " +Config.getSchema()+".FINEPAIDTRAN"
		+" WHERE \"FINEID\" = "+fine.getFineid();
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			ArrayList list = ModelInitializer.setModel(rs, FinePaidTranRecord.class);
			Iterator it = list.iterator();
			while (it.hasNext()) {
				FinePaidTranRecord rec = (FinePaidTranRecord)it.next();
				fine.addPaid(rec);
			}
			ret = true;
		}catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error("Retrirve patron class error [fineid:"+fine.getFineid()+"]", e);
			ret = false;
		}finally {
			db.releaseStatement(rs);
		}
		return ret;
	}


	/******************************************************
	 *  Function to update late status for ISSUECOPY.STATUS
	 * @param checkinId checkin ID, or -1 for all checkins
	 ******************************************************/
	public static boolean updateIssueCopyStatus(int checkinId) {
		// Works in two phases. First it collects the copies with STATUS 'e' whose issue's EXPECTED
		// date is before the current date. Then it sets each of them to 'l' with its own UPDATE
		// and commits the batch on the same DbParam. This is the only method in the class that
		// commits. checkinId -1 covers all check-ins; any other value limits the scan to that
		// check-in.
		boolean ret = false;
		ModelDbConnector.sql = "SELECT IS.ISSUEID,IC.ISSUECOPYID"
		+" FROM "+Config.getSchema()+".ISSUECOPY IC JOIN "+Config.getSchema()+".ISSUE IS ON IC.ISSUEID = IS.ISSUEID"+
		" WHERE IS.EXPECTED < CURRENT_DATE AND IC.STATUS = 'e'";
		if (checkinId != -1)
			ModelDbConnector.sql +=" AND IS.CHKINID = "+checkinId ;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(ModelDbConnector.sql);
			ArrayList<IssueCopyRecord> lateIssues = new ArrayList<IssueCopyRecord>();
			while (rs.next()) {
				IssueCopyRecord copy = new IssueCopyRecord();
				copy.setIssueid(rs.getInt("ISSUEID"));
				copy.setIssuecopyid(rs.getInt("ISSUECOPYID"));
				lateIssues.add(copy);
			}
			// The select's result set is released before any UPDATE runs, so no cursor over
			// ISSUECOPY stays open while its rows change.
			db.releaseStatement(rs);
			// sql now holds the UPDATE prefix, and each copy id is appended to it in turn.
			// Example: copies 10 and 11 produce "... SET STATUS = 'l' WHERE ISSUECOPYID = 10" and
			// then "... = 11", followed by a single commit.
			ModelDbConnector.sql ="UPDATE "+Config.getSchema() +".ISSUECOPY SET STATUS = 'l' WHERE ISSUECOPYID = ";
			for (int i=0; i<lateIssues.size();i++) {
				db.updateRecord(ModelDbConnector.sql + lateIssues.get(i).getIssuecopyid());
			}
			// The commit runs only after every update has succeeded. An SQLException in any update
			// skips the commit and returns false; the log line then shows only the UPDATE prefix
			// held in sql.
			db.commit();
			ret = true;
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).info("Update late copy occurs an error [checkinId:"+checkinId+"] "+ModelDbConnector.sql, e);
			ret = false;
		} finally {
			db.releaseStatement(rs);

		}
		return ret;
	}

	/**
	 * The public insert wrappers each prefix the configured schema to a live or OLD table name and
	 * delegate to the private builder for that record type, so a live table and its archive share
	 * one value-building routine.
	 */
	public static boolean insertFINETRAN(FineTranRecord record, String col, DbParam db) {
		return insertFINE(Config.getSchema()+".FINETRAN", record, col, db);
	}

	public static boolean insertOLDFINETRAN(FineTranRecord record, String col, DbParam db) {
		return insertFINE(Config.getSchema()+".OLDFINETRAN", record, col, db);
	}

	public static boolean insertCIRCTRAN(CircTranRecord record, String col, DbParam db) {
		return insertCIRC(Config.getSchema()+".CIRCTRAN", record, col, db);
	}

	public static boolean insertOLDCIRCTRAN(CircTranRecord record, String col, DbParam db) {
		return insertCIRC(Config.getSchema()+".OLDCIRCTRAN", record, col, db);
	}

	public static boolean insertCIRCDETAIL(CircDetailRecord record, String col, DbParam db) {
		// Resolves to the four-argument private overload, which takes the table name first. The
		// CIRCOVERRIDE, CLAIM, CLAIMEVENT and CLAIMISSUE wrappers resolve the same way.
		return insertCIRCDETAIL(Config.getSchema()+".CIRCDETAIL", record, col, db);
	}

	public static boolean insertOLDCIRCDETAIL(CircDetailRecord record, String col, DbParam db) {
		return insertCIRCDETAIL(Config.getSchema()+".OLDCIRCDETAIL", record, col, db);
	}

	public static boolean insertCIRCOVERRIDE(CircOverrideRecord record, String col, DbParam db) {
		return insertCIRCOVERRIDE(Config.getSchema()+".CIRCOVERRIDE", record, col, db);
	}

	public static boolean insertFINEPAIDTRAN(FinePaidTranRecord record, String col, DbParam db) {
		return insertFINEPAID(Config.getSchema()+".FINEPAIDTRAN", record, col, db);
	}

	public static boolean insertOLDFINEPAIDTRAN(FinePaidTranRecord record, String col, DbParam db) {
		return insertFINEPAID(Config.getSchema()+".OLDFINEPAIDTRAN", record, col, db);
	}

	public static boolean insertCLAIM(ClaimRecord record, String col, DbParam db) {
		return insertCLAIM(Config.getSchema()+".CLAIM", record, col, db);
	}

	public static boolean insertOLDCLAIM(ClaimRecord record, String col, DbParam db) {
		return insertCLAIM(Config.getSchema()+".OLDCLAIM", record, col, db);
	}

	public static boolean insertCLAIMEVENT(ClaimEventRecord record, String col, DbParam db) {
		return insertCLAIMEVENT(Config.getSchema()+".CLAIMEVENT", record, col, db);
	}

	public static boolean insertOLDCLAIMEVENT(ClaimEventRecord record, String col, DbParam db) {
		return insertCLAIMEVENT(Config.getSchema()+".OLDCLAIMEVENT", record, col, db);
	}

	public static boolean insertCLAIMISSUE(ClaimIssueRecord record, String col, DbParam db) {
		return insertCLAIMISSUE(Config.getSchema()+".CLAIMISSUE", record, col, db);
	}

	public static boolean insertOLDCLAIMISSUE(ClaimIssueRecord record, String col, DbParam db) {
		return insertCLAIMISSUE(Config.getSchema()+".OLDCLAIMISSUE", record, col, db);
	}

	/**
	 * Inserts the listed columns of the fine record; when FINEID is not among them,
	 * the generated id is read back into the record.
	 */
	private static boolean insertFINE(String table,FineTranRecord record,String col,DbParam db) {
		// Each name in col is trimmed and matched case-insensitively, and its value is appended at
		// the same position, so col is used verbatim as the INSERT column list. Any name outside
		// the recognised set makes the method return false before a statement is built. Numbers
		// are appended unquoted, chars and text are quoted with embedded quotes doubled, and DATE
		// goes through timestamp(), which yields SQL null for a null timestamp.
		String val = "";
		String[] column = col.split(",");
		boolean selectId = true;
		int execute = -1;
		for (int i=0;i<column.length;i++) {
			if (i > 0)
				val += ",";
			if (column[i].trim().equalsIgnoreCase("FINEID")) {
				val += record.getFineid();
				selectId = false;
			}
			else if (column[i].trim().equalsIgnoreCase("LOCID"))
				val += "'"+String.valueOf(record.getLocid()).replace("'", "''")+"'";
			else if (column[i].trim().equalsIgnoreCase("PTNID"))
				val += record.getPtnid();
			else if (column[i].trim().equalsIgnoreCase("ITEMID"))
				val += record.getItemid();
			else if (column[i].trim().equalsIgnoreCase("CIRCID"))
				val += record.getCircid();
			else if (column[i].trim().equalsIgnoreCase("DATE"))
				val += timestamp(record.getDate());
			else if (column[i].trim().equalsIgnoreCase("FINE"))
				val += record.getFine();
			else if (column[i].trim().equalsIgnoreCase("PROC_FEE"))
				val += record.getProc_fee();
			else if (column[i].trim().equalsIgnoreCase("BILL_FEE"))
				val += record.getBill_fee();
			else if (column[i].trim().equalsIgnoreCase("OTHER_FEE"))
				val += record.getOther_fee();
			else if (column[i].trim().equalsIgnoreCase("CHARGE_TYPE"))
				val += "'"+String.valueOf(record.getCharge_type()).replace("'", "''")+"'";
			else if (column[i].trim().equalsIgnoreCase("AMT"))
				val += record.getAmt();
			else if (column[i].trim().equalsIgnoreCase("UNPAID"))
				val += record.getUnpaid();
			else if (column[i].trim().equalsIgnoreCase("NOTE"))
				val += "'"+String.valueOf(record.getNote()).replace("'", "''")+"'";
			else
				return false;
		}
		// Example: col "PTNID,AMT" with ptnid 7 and amt 2.5 gives INSERT INTO
		// schema.FINETRAN(PTNID,AMT) VALUES(7,2.5). Because FINEID is absent, this statement then
		// takes the id-returning path.
		sql = "INSERT INTO "+table+"("+col+") VALUES("+val+")";

		if (selectId) {
			// Wrapping the INSERT in SELECT ... FROM NEW TABLE returns the inserted row, so one
			// round trip both inserts the fine and yields the generated FINEID. No returned row
			// counts as failure.
			sql = "SELECT \"FINEID\" FROM NEW TABLE (" + sql+")";
			ResultSet rs = null;
			try {
				rs = db.retrieveResultSet(sql);
				if (rs.next())
					record.setFineid(rs.getInt("FINEID"));
				else
					return false;
			} catch (SQLException e) {
				Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : "+sql, e);
				return false;
			} finally {
				db.releaseStatement(rs);
			}
			return true;
		}else {
			try {
				execute = db.updateRecord(sql);
			} catch (SQLException e) {
				Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : "+sql, e);
				execute = -1;
			}
		}
		// updateRecord's row count decides the result: 0 rows, or a caught SQLException (count
		// -1), gives false.
		if (execute > 0)
			return true;
		return false;

	}

	/**
	 * Inserts the listed columns of the circulation record; when CIRCID is not among them,
	 * the generated id is read back into the record.
	 */
	private static boolean insertCIRC(String table,CircTranRecord record,String col,DbParam db) {
		// Follows the same scheme as insertFINE for CIRCTRAN. The recognised names are CIRCID,
		// ITEMID, PTNID, RULEID, DUE and STATUS; any other name returns false before anything is
		// sent to the database. DUE goes through timestamp(), so a null due date is written as SQL
		// null.
		String val = "";
		String[] column = col.split(",");
		boolean selectId = true;
		for (int i=0;i<column.length;i++) {
			if (i > 0)
				val += ",";
			if (column[i].trim().equalsIgnoreCase("CIRCID")) {
				val += record.getCircid();
				selectId = false;
			}
			else if (column[i].trim().equalsIgnoreCase("ITEMID"))
				val += record.getItemid();
			else if (column[i].trim().equalsIgnoreCase("PTNID"))
				val += record.getPtnid();
			else if (column[i].trim().equalsIgnoreCase("RULEID"))
				val += record.getRuleid();
			else if (column[i].trim().equalsIgnoreCase("DUE"))
				val += timestamp(record.getDue());
			else if (column[i].trim().equalsIgnoreCase("STATUS"))
				val += "'"+String.valueOf(record.getStatus()).replace("'", "''")+"'";
			else
				return false;
		}
		sql = "INSERT INTO "+table+"("+col+") VALUES("+val+")";
		if (selectId) {
			sql = "SELECT \"CIRCID\" FROM NEW TABLE (" + sql+")";
			ResultSet rs = null;
			try {
				rs= db.retrieveResultSet(sql);
				if (rs.next())
					record.setCircid(rs.getInt("CIRCID"));
				else
					return false;
			} catch (SQLException e) {
				Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : "+sql, e);
				return false;
			} finally {
				db.releaseStatement(rs);
			}
			return true;
		}else {
			int execute = -1;
			try {
				execute = db.updateRecord(sql);
			} catch (SQLException e) {
				Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : "+sql, e);			
				execute = -1;
			}
			if (execute > 0)
				return true;
			return false;
		}
	}


	/**
	 * Inserts a detail row with no id read-back, so every column value comes from the record; an
	 * unknown name returns false. CIRC_TYPE and BRANCHID are quoted, and DATE goes through
	 * timestamp(). Returns true only when the INSERT reports at least one row.
	 */
	private static boolean insertCIRCDETAIL(String table,CircDetailRecord record,String col,DbParam db) {
		String val = "";
		String[] column = col.split(",");
		for (int i=0;i<column.length;i++) {
			if (i > 0)
				val += ",";
			if (column[i].trim().equalsIgnoreCase("CIRCID"))
				val += record.getCircid();
			else if (column[i].trim().equalsIgnoreCase("DATE"))
				val += timestamp(record.getDate());
			else if (column[i].trim().equalsIgnoreCase("CIRC_TYPE"))
				val += "'"+String.valueOf(record.getCirc_type()).replace("'", "''")+"'";
			else if (column[i].trim().equalsIgnoreCase("STAFFID"))
				val += record.getStaffid();
			else if (column[i].trim().equalsIgnoreCase("BRANCHID"))
				val += "'"+String.valueOf(record.getBranchid()).replace("'", "''")+"'";
			else
				return false;
		}
		sql = "INSERT INTO "+table+"("+col+") VALUES("+val+")";
		int execute = -1;
		try {
			execute = db.updateRecord(sql);
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : "+sql, e);
			execute = -1;
		}
		if (execute > 0)
			return true;
		return false;
	}

	/**
	 * Inserts an override row using the same pattern. It recognises only STAFFID, CIRCID,
	 * ORIDE_CODE and DATE, returns false for any other name, and needs a positive row count to
	 * succeed.
	 */
	private static boolean insertCIRCOVERRIDE(String table,CircOverrideRecord record,String col,DbParam db) {
		String val = "";
		String[] column = col.split(",");
		for (int i=0;i<column.length;i++) {
			if (i > 0)
				val += ",";
			if (column[i].trim().equalsIgnoreCase("STAFFID"))
				val += record.getStaffid();
			else if (column[i].trim().equalsIgnoreCase("CIRCID"))
				val += record.getCircid();
			else if (column[i].trim().equalsIgnoreCase("ORIDE_CODE"))
				val += "'"+String.valueOf(record.getOride_code()).replace("'", "''")+"'";
			else if (column[i].trim().equalsIgnoreCase("DATE"))
				val += timestamp(record.getDate());
			else
				return false;
		}
		sql = "INSERT INTO "+table+"("+col+") VALUES("+val+")";
		int execute = -1;
		try {
			execute = db.updateRecord(sql);
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : "+sql, e);			
			execute = -1;
		}
		if (execute > 0)
			return true;
		return false;
	}

	/**
	 * Inserts a payment row into the live or archive table. FINEID is written as the record holds
	 * it, with no read-back. PAY_DATE goes through timestamp(), and an unknown column name returns
	 * false.
	 */
	private static boolean insertFINEPAID(String table,FinePaidTranRecord record,String col,DbParam db) {
		String val = "";
		String[] column = col.split(",");
		for (int i=0;i<column.length;i++) {
			if (i > 0)
				val += ",";
			if (column[i].trim().equalsIgnoreCase("FINEID"))
				val += record.getFineid();
			else if (column[i].trim().equalsIgnoreCase("PAY_DATE"))
				val += timestamp(record.getPay_date());
			else if (column[i].trim().equalsIgnoreCase("PAY_TYPE"))
				val += "'"+String.valueOf(record.getPay_type()).replace("'", "''")+"'";
			else if (column[i].trim().equalsIgnoreCase("AMT"))
				val += record.getAmt();
			else if (column[i].trim().equalsIgnoreCase("STAFFID"))
				val += record.getStaffid();
			else
				return false;
		}
		sql = "INSERT INTO "+table+"("+col+") VALUES("+val+")";
		int execute = -1;
		try {
			execute = db.updateRecord(sql);
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : "+sql, e);
			execute = -1;
		}
		if (execute > 0)
			return true;
		return false;
	}



    //----------------------------------------------------
    // Quote a value as an SQL character literal
    //----------------------------------------------------
    private static String literal(Object value) {
    	// Wraps String.valueOf(value) in single quotes and doubles any embedded quotes, so it's
    	// becomes 'it''s'. A null argument becomes the quoted text 'null', not SQL NULL;
    	// timestamp() and date() are the helpers that emit a bare null.
    	return "'" + String.valueOf(value).replace("'", "''") + "'";
    }
    
    //----------------------------------------------------
    // Add CLAIM record into db
    //----------------------------------------------------
    private static boolean insertCLAIM(String dbname, ClaimRecord clm, String columns, DbParam db) {
    	// Builds a CLAIM insert from the listed columns. BRANCHID and LEVEL are quoted through
    	// literal, and the counts are written as numbers. When CLAIMID is not listed, the INSERT
    	// is wrapped so that the generated CLAIMID is read back into clm.
    	String values = "";
    	String[] colName = columns.split(",");
    	boolean getClaimId = true;
    	for (int i=0; i<colName.length; i++) {
    		if (i>0) {values += ",";}
    		if (colName[i].trim().equalsIgnoreCase("CLAIMID")) {
	    		values += clm.getClaimid();
	    		getClaimId = false;
    		} else 
    		if (colName[i].trim().equalsIgnoreCase("VENID")) {
	    		values += clm.getVenid();
    		} else if (colName[i].trim().equalsIgnoreCase("BRANCHID")) {
	    		values += literal(clm.getBranchid());
    		} else if (colName[i].trim().equalsIgnoreCase("LEVEL")) {
	    		values += literal(clm.getLevel());
    		} else if (colName[i].trim().equalsIgnoreCase("NUM_EMAIL")) {
	    		values += clm.getNum_email();
    		} else if (colName[i].trim().equalsIgnoreCase("NUM_PRINT")) {
	    		values += clm.getNum_print();
    		} else if (colName[i].trim().equalsIgnoreCase("LAST_SENT")) {
    			// A null LAST_SENT appends the four characters null through string concatenation,
    			// which the database reads as SQL NULL. Otherwise the value is written as quoted
    			// DateOperator date-time text.
    			if (clm.getLast_sent() == null)
    				values += (String)null;
    			else
        			values += "'" + DateOperator.toDateTimeString(clm.getLast_sent()) + "'";
    		}
    	}
    	sql = "INSERT INTO " + dbname + "(" + columns + ") VALUES(" + values + ")";
    	if (getClaimId) {
    		sql = "SELECT \"CLAIMID\" FROM NEW TABLE (" + sql + ")";
    		ResultSet rs = null;
	        try {
	            rs = db.retrieveResultSet(sql);
	            if (rs.next()) {
	            	clm.setClaimid(rs.getInt("CLAIMID"));
	            } else {
	            	return false;
	            }
	        } catch (SQLException sqle) {
	        	Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : "+sql, sqle);
	            return false;
	        } finally {
	        	db.releaseStatement(rs);
	        }
	        return true;
    	} else {
	        int n = -1;
	        try {
                n = db.updateRecord(sql);
            } catch (SQLException sqle) {
            	Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : "+sql, sqle);
                n = -1;
            }
            if (n>0) {
                return true;
            } else {
                return false;
            }
    	}
    }

    //----------------------------------------------------
    // Add CLAIMEVENT record into db
    //----------------------------------------------------
    private static boolean insertCLAIMEVENT(String dbname, ClaimEventRecord ce, String columns, DbParam db) {
    	// Inserts a claim event with no id read-back. DATE is formatted with
    	// DateOperator.toDateTimeString and quoted, and TYPE and INFO go through literal. Success
    	// needs a positive row count.
    	String values = "";
    	String[] colName = columns.split(",");
    	for (int i=0; i<colName.length; i++) {
    		if (i>0) {values += ",";}
    		if (colName[i].trim().equalsIgnoreCase("CLAIMID")) {
	    		values += ce.getClaimid();
    		} else if (colName[i].trim().equalsIgnoreCase("DATE")) {
	    		values += "'" + DateOperator.toDateTimeString(ce.getDate()) + "'";
    		} else if (colName[i].trim().equalsIgnoreCase("STAFFID")) {
	    		values += ce.getStaffid();
    		} else if (colName[i].trim().equalsIgnoreCase("TYPE")) {
	    		values += literal(ce.getType());
    		} else if (colName[i].trim().equalsIgnoreCase("INFO")) {
	    		values += literal(ce.getInfo());
    		}
    	}
    	sql = "INSERT INTO " + dbname + "(" + columns + ") VALUES(" + values + ")";
        int n = -1;
        try {
            n = db.updateRecord(sql);
        } catch (SQLException sqle) {
        	Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : "+sql, sqle);
            n = -1;
        }
        if (n>0) {
            return true;
        } else {
            return false;
        }
    }

    //----------------------------------------------------
    // Add CLAIMISSUE record into db
    //----------------------------------------------------
    private static boolean insertCLAIMISSUE(String dbname, ClaimIssueRecord ci, String columns, DbParam db) {
    	// getId starts true and nothing in the loop clears it. Every call therefore wraps the
    	// INSERT and writes the CLMISSUEID the database returns back into ci, including calls
    	// whose column list names CLMISSUEID. FIRST_SENT and LAST_SENT become SQL NULL when they
    	// are null.
    	String values = "";
    	boolean getId = true;
    	String[] colName = columns.split(",");
    	for (int i=0; i<colName.length; i++) {
    		if (i>0) {values += ",";}
    		if (colName[i].trim().equalsIgnoreCase("CLMISSUEID")) {
	    		values += ci.getClmissueid();
    		} else 
    		if (colName[i].trim().equalsIgnoreCase("CLAIMID")) {
	    		values += ci.getClaimid();
    		} else if (colName[i].trim().equalsIgnoreCase("VENID")) {
	    		values += ci.getVenid();
    		} else if (colName[i].trim().equalsIgnoreCase("BIBID")) {
	    		values += ci.getBibid();
    		} else if (colName[i].trim().equalsIgnoreCase("ISSUEID")) {
	    		values += ci.getIssueid();
    		} else if (colName[i].trim().equalsIgnoreCase("ORDERID")) {
	    		values += ci.getOrderid();
    		} else if (colName[i].trim().equalsIgnoreCase("CLAIMRULEID")) {
	    		values += ci.getClaimruleid();
    		} else if (colName[i].trim().equalsIgnoreCase("CLAIM_SENT")) {
	    		values += ci.getClaimsent();
    		} else if (colName[i].trim().equalsIgnoreCase("FIRST_SENT")) {
    			if (ci.getFirst_sent() == null)
    				values += (String)null;
    			else
	    			values += "'" + DateOperator.toDateTimeString(ci.getFirst_sent()) + "'";
    		} else if (colName[i].trim().equalsIgnoreCase("LAST_SENT")) {
    			if (ci.getLast_sent() == null)
    				values += (String)null;
    			else
	    			values += "'" + DateOperator.toDateTimeString(ci.getLast_sent()) + "'";
    		} else if (colName[i].trim().equalsIgnoreCase("SUPPRESS")) {
	    		values += literal(ci.getSuppress());
    		} else if (colName[i].trim().equalsIgnoreCase("STATUS")) {
	    		values += literal(ci.getStatus());
    		}
    	}
    	sql = "INSERT INTO " + dbname + "(" + columns + ") VALUES(" + values + ")";
    	if (getId) {
    		sql = "SELECT \"CLMISSUEID\" FROM NEW TABLE (" + sql + ")";
    		ResultSet rs = null;
	        try {
	            rs = db.retrieveResultSet(sql);
	            if (rs.next()) {
	            	ci.setClmissueid(rs.getInt("CLMISSUEID"));
	            } else {
	            	return false;
	            }
	        } catch (SQLException sqle) {
	        	Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : "+sql, sqle);
	            return false;
	        } finally {
	        	db.releaseStatement(rs);
	        }
	        return true;
    	} else {
	        int n = -1;
	        try {
                n = db.updateRecord(sql);
            } catch (SQLException sqle) {
            	Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : "+sql, sqle);
                n = -1;
            }
            if (n>0) {
                return true;
            } else {
                return false;
            }
    	}
    }
    
    //----------------------------------------------------
    // Insert record into OLDRESERVEQ table
    //----------------------------------------------------
    public static boolean insertOLDRESERVEQ(OldReserveQRecord orq, String columns, DbParam db) {
    	// Archives a reserve-queue entry into OLDRESERVEQ. Dates go through timestamp(), so null
    	// dates become SQL NULL. When CIRCID is not listed, the generated CIRCID is read back into
    	// orq; otherwise the given value is written.
    	String dbname = Config.getSchema()+".OLDRESERVEQ";
    	String values = "";
    	boolean getCircId = true;
    	String[] colName = columns.split(",");
    	for (int i=0; i<colName.length; i++) {
    		if (i>0) {values += ",";}
    		if (colName[i].trim().equalsIgnoreCase("CIRCID")) {
	    		values += orq.getCircid();
	    		getCircId = false;
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("PTNID")) {
	    		values += orq.getPtnid();
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("ITEMID")) {
	    		values += orq.getItemid();
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("BIBID")) {
	    		values += orq.getBibid();
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("PICKUPBRANCHID")) {
	    		values += literal(orq.getPickupbranchid());
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("RESERVE_DATE")) {
                values += timestamp(orq.getReserve_date());
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("LAST_PICKUP")) {
                values += timestamp(orq.getLast_pickup());
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("LEVEL")) {
	    		values += literal(orq.getLevel());
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("NOT_WANT_AFTER")) {
	    		values += timestamp(orq.getNot_want_after());
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("MOVE_DATE")) {
                values += timestamp(orq.getMove_date());
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("MOVE_REASON")) {
	    		values += literal(orq.getMove_reason());
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("NOTE")) {
	    		values += literal(orq.getNote());
    		}
    	}
    	sql = "INSERT INTO " + dbname + "(" + columns + ") VALUES(" + values + ")";
    	if (getCircId) {
    		sql = "SELECT \"CIRCID\" FROM NEW TABLE (" + sql + ")";
    		ResultSet rs = null;
	        try {
	            rs = db.retrieveResultSet(sql);
	            if (rs.next()) {
	            	orq.setCircid(rs.getInt("CIRCID"));
	            } else {
	            	return false;
	            }
	        } catch (SQLException sqle) {
	        	Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : "+sql, sqle);
	            return false;
	        } finally {
	        	db.releaseStatement(rs);
	        }
	        return true;
    	} else {
	        int n = -1;
	        try {
                n = db.updateRecord(sql);
            } catch (SQLException sqle) {
            	Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : "+sql, sqle);
                n = -1;
            }
            if (n>0) {
                return true;
            } else {
                return false;
            }
    	}
    }
    
    //----------------------------------------------------
    // Insert record into CHECKIN table
    //----------------------------------------------------
    public static boolean insertCHECKIN(CheckInRecord ci, String columns, DbParam db) {
    	// Inserts a check-in. getId is cleared only when CHKINID is listed; without it, the
    	// generated CHKINID is read back into ci through the NEW TABLE wrapper. Text and char
    	// columns, including CREATED, go through literal, while numeric columns are written bare.
    	String dbname = Config.getSchema()+".CHECKIN";
    	String values = "";
    	boolean getId = true;
    	String[] colName = columns.split(",");
    	for (int i=0; i<colName.length; i++) {
    		if (i>0) {values += ",";}
    		if (colName[i].trim().equalsIgnoreCase("CHKINID")) {
	    		values += ci.getChkinid();
	    		getId = false;
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("UNIT_TYPE")) {
	    		values += literal(ci.getUnit_type());
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("BIBID")) {
	    		values += ci.getBibid();
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("HOLDID")) {
	    		values += ci.getHoldid();
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("BRANCHID")) {
	    		values += literal(ci.getBranchid());
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("CLAIMRULEID")) {
	    		values += ci.getClaimruleid();
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("CREATED")) {
	    		values += literal(ci.getCreated());
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("STATUS")) {
	    		values += literal(ci.getStatus());
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("ISSUE_BIND")) {
	    		values += ci.getIssue_bind();
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("BIND_DELAY")) {
	    		values += ci.getBind_delay();
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("MARC_85X")) {
	    		values += literal(ci.getMarc_85x());
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("LINK_SF8")) {
	    		values += ci.getLink_sf8();
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("PERM_LINK_SF8")) {
	    		values += ci.getPerm_link_sf8();
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("SHIFTDAY")) {
	    		values += ci.getShiftday();
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("PUBLIC")) {
	    		values += literal(ci.getPublic());
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("UPDATE_HOLDINGS")) {
	    		values += literal(ci.getUpdate_holdings());
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("PATTERN_VIEW")) {
	    		values += literal(ci.getPattern_view());
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("COMBINEOPTION")) {
	    		values += literal(ci.getCombine_option());
    		}
    	}
    	sql = "INSERT INTO " + dbname + "(" + columns + ") VALUES(" + values + ")";
    	if (getId) {
    		sql = "SELECT \"CHKINID\" FROM NEW TABLE (" + sql + ")";
    		ResultSet rs = null;
	        try {
	            rs = db.retrieveResultSet(sql);
	            if (rs.next()) {
	            	ci.setChkinid(rs.getInt("CHKINID"));
	            } else {
	            	return false;
	            }
	        } catch (SQLException sqle) {
	        	Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : "+sql, sqle);
	            return false;
	        } finally {
	        	db.releaseStatement(rs);
	        }
	        return true;
    	} else {
	        int n = -1;
	        try {
                n = db.updateRecord(sql);
            } catch (SQLException sqle) {
            	Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : "+sql, sqle);
                n = -1;
            }
            if (n>0) {
                return true;
            } else {
                return false;
            }
    	}
    }

    //----------------------------------------------------
    // Insert record into CHECKINORDER table
    //----------------------------------------------------
    public static boolean insertCHECKINORDER(CheckInOrderRecord ci, String columns, DbParam db) {
    	// Inserts an order row under a check-in. START_DATE and END_DATE are formatted with
    	// DateOperator.toDateString and quoted. A listed CHKINID is written as given; without it,
    	// the INSERT is wrapped and the CHKINID the database returns is stored in ci.
    	String dbname = Config.getSchema()+".CHECKINORDER";
    	String values = "";
    	boolean getId = true;
    	String[] colName = columns.split(",");
    	for (int i=0; i<colName.length; i++) {
    		if (i>0) {values += ",";}
    		if (colName[i].trim().equalsIgnoreCase("CHKINID")) {
	    		values += ci.getChkinid();
	    		getId = false;
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("ORDERID")) {
	    		values += ci.getOrderid();
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("HANDLINGCODE")) {
	    		values += ci.getHandlingcode();
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("PERM_SHELF")) {
	    		values += ci.getPerm_shelf();
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("TEMP_SHELF")) {
	    		values += ci.getTemp_shelf();
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("START_DATE")) {
	    		values += "'" + DateOperator.toDateString(ci.getStart_date()) + "'";
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("END_DATE")) {
	    		values += "'" + DateOperator.toDateString(ci.getEnd_date()) + "'";
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("NUM_ISSUE")) {
	    		values += ci.getNum_issue();
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("NUM_COPY")) {
	    		values += ci.getNum_copy();
    		}
    	}
    	sql = "INSERT INTO " + dbname + "(" + columns + ") VALUES(" + values + ")";
    	if (getId) {
    		sql = "SELECT \"CHKINID\" FROM NEW TABLE (" + sql + ")";
    		ResultSet rs = null;
	        try {
	            rs = db.retrieveResultSet(sql);
	            if (rs.next()) {
	            	ci.setChkinid(rs.getInt("CHKINID"));
	            } else {
	            	return false;
	            }
	        } catch (SQLException sqle) {
	        	Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : "+sql, sqle);
	            return false;
	        } finally {
	        	db.releaseStatement(rs);
	        }
	        return true;
    	} else {
	        int n = -1;
	        try {
                n = db.updateRecord(sql);
            } catch (SQLException sqle) {
            	Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : "+sql, sqle);
                n = -1;
            }
            if (n>0) {
                return true;
            } else {
                return false;
            }
    	}
    }



	/**
	 * Inserts an issue record
	 * @param record
	 * @param col
	 * @param db
	 * @return <code>true</code>  if the record has been inserted successfully
	 *         <code>false</code>  if the record has not been inserted
	 */
	public static boolean insertISSUE(IssueRecord record, String col, DbParam db)
	{
		// Builds the value list with quote() for text and char fields and bare numbers for the
		// rest. EXPECTED is written as the quoted String.valueOf form of the record's value,
		// whereas updateISSUE formats it with DateOperator.toDateString.
		String table = Config.getSchema() + ".ISSUE";
		String val = "";
		String column[] = col.split(",");
		// the generated id is read back only when no ISSUEID column is given
		boolean selectId = true;
		for(int i = 0; i < column.length; i++)
		{
			if(i > 0)
			{
				val = val + ",";
			}
			if(column[i].trim().equalsIgnoreCase("ISSUEID"))
			{
				val = val + record.getIssueid();
				selectId = false;
			}
			else if(column[i].trim().equalsIgnoreCase("CHKINID"))
			{
				val = val + record.getChkinid();
			}
			else if(column[i].trim().equalsIgnoreCase("UNIT_TYPE"))
			{
				val = val + quote(record.getUnit_type());
			}
			else if(column[i].trim().equalsIgnoreCase("NUM_COPY"))
			{
				val = val + record.getNum_copy();
			}
			else if(column[i].trim().equalsIgnoreCase("NUM_RECEIVED"))
			{
				val = val + record.getNum_received();
			}
			else if(column[i].trim().equalsIgnoreCase("ORDER"))
			{
				val = val + record.getOrder();
			}
			else if(column[i].trim().equalsIgnoreCase("MARC_86X"))
			{
				val = val + quote(record.getMarc_86x());
			}
			else if(column[i].trim().equalsIgnoreCase("ENUM"))
			{
				val = val + quote(record.getNormEnum());
			}
			else if(column[i].trim().equalsIgnoreCase("ALTENUM"))
			{
				val = val + quote(record.getAltEnum());
			}
			else if(column[i].trim().equalsIgnoreCase("CHRONO"))
			{
				val = val + quote(record.getChrono());
			}
			else if(column[i].trim().equalsIgnoreCase("SHOW"))
			{
				val = val + quote(record.getShow());
			}
			else if(column[i].trim().equalsIgnoreCase("EXPECTED"))
			{
				val = val + quote(record.getExpected());
			}
			else if(column[i].trim().equalsIgnoreCase("LINK_SF8"))
			{
				val = val + record.getLink_sf8();
			}
			else if(column[i].trim().equalsIgnoreCase("SEQ_SF8"))
			{
				val = val + record.getSeq_sf8();
			}
			else if(column[i].trim().equalsIgnoreCase("URL"))
			{
				val = val + quote(record.getUrl());
			}
		}
		sql = "INSERT INTO " + table + "(" + col + ") VALUES(" + val + ")";
		if(selectId)
		{
			sql = "SELECT \"ISSUEID\" FROM NEW TABLE (" + sql + ")";
			ResultSet rs = null;
			try
			{
				rs = db.retrieveResultSet(sql);
				// The loop returns on the first row, so it acts as a single check; an empty result
				// gives false.
				while(rs.next())
				{
					record.setIssueid(rs.getInt("ISSUEID"));
					return true;
				}
				return false;
			}
			catch(SQLException e)
			{
				Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException") + "\nSQL : " + sql, e);
				return false;
			}
			finally
			{
				db.releaseStatement(rs);
			}
		}
		int execute = -1;
		try
		{
			execute = db.updateRecord(sql);
		}
		catch(SQLException e)
		{
			Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException") + "\nSQL : " + sql, e);
			execute = -1;
		}
		if(execute > 0)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Inserts a HoldTag record
	 * @param record
	 * @param col
	 * @param db
	 * @return <code>true</code>  if the record has been inserted
	 *         <code>false</code>  if the record has not been inserted
	 */
	public static boolean insertHOLDTAG(HoldTagRecord record, String col, DbParam db)
	{
		// Inserts one HOLDTAG line. TAG, POSITION, IND1, IND2 and DATA are quoted, and ORDER is
		// written as a number. updateHOLDTAG later finds the row by HOLDID, TAG and ORDER
		// together.
		String table = Config.getSchema() + ".HOLDTAG";
		String val = "";
		String column[] = col.split(",");
		// the generated id is read back only when no HOLDID column is given
		boolean selectId = true;
		for(int i = 0; i < column.length; i++)
		{
			if(i > 0)
			{
				val = val + ",";
			}
			if(column[i].trim().equalsIgnoreCase("HOLDID"))
			{
				val = val + record.getHoldid();
				selectId = false;
			}
			else if(column[i].trim().equalsIgnoreCase("TAG"))
			{
				val = val + quote(record.getTag());
			}
			else if(column[i].trim().equalsIgnoreCase("ORDER"))
			{
				val = val + record.getOrder();
			}
			else if(column[i].trim().equalsIgnoreCase("POSITION"))
			{
				val = val + quote(record.getPosition());
			}
			else if(column[i].trim().equalsIgnoreCase("IND1"))
			{
				val = val + quote(record.getInd1());
			}
			else if(column[i].trim().equalsIgnoreCase("IND2"))
			{
				val = val + quote(record.getInd2());
			}
			else if(column[i].trim().equalsIgnoreCase("DATA"))
			{
				val = val + quote(record.getData());
			}
		}
		sql = "INSERT INTO " + table + "(" + col + ") VALUES(" + val + ")";
		if(selectId)
		{
			sql = "SELECT \"HOLDID\" FROM NEW TABLE (" + sql + ")";
			ResultSet rs = null;
			try
			{
				rs = db.retrieveResultSet(sql);
				while(rs.next())
				{
					record.setHoldid(rs.getInt("HOLDID"));
					return true;
				}
				return false;
			}
			catch(SQLException e)
			{
				Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException") + "\nSQL : " + sql, e);
				return false;
			}
			finally
			{
				db.releaseStatement(rs);
			}
		}
		int execute = -1;
		try
		{
			execute = db.updateRecord(sql);
		}
		catch(SQLException e)
		{
			Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException") + "\nSQL : " + sql, e);
			execute = -1;
		}
		if(execute > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns <code>true</code>  if the finetran record has been updated
	 * <code>false</code>  if the finetran record has not been updated
	 */
	public static boolean updateFINETRAN(FineTranRecord record, String col, DbParam db)
	{
		// The FINETRAN and OLDFINETRAN update wrappers share updateFINE, and the CIRCTRAN pair
		// share updateCIRC; only the table name differs.
		String table = Config.getSchema() + ".FINETRAN";
		return updateFINE(table, record, col, db);
	}

	/**
	 * Returns <code>true</code>  if the oldfinetran record has been updated
	 * <code>false</code>  if the oldfinetran record has not been updated
	 */
	public static boolean updateOLDFINETRAN(FineTranRecord record, String col, DbParam db)
	{
		String table = Config.getSchema() + ".OLDFINETRAN";
		return updateFINE(table, record, col, db);
	}

	/**
	 * Returns <code>true</code>  if the circtran record has been updated
	 * <code>false</code>  if the circtran record has not been updated
	 */
	public static boolean updateCIRCTRAN(CircTranRecord record, String col, DbParam db)
	{
		String table = Config.getSchema() + ".CIRCTRAN";
		return updateCIRC(table, record, col, db);
	}

	/**
	 * Returns <code>true</code>  if the oldcirctran record has been updated
	 * <code>false</code>  if the oldcirctran record has not been updated
	 */
	public static boolean updateOLDCIRCTRAN(CircTranRecord record, String col, DbParam db)
	{
		String table = Config.getSchema() + ".OLDCIRCTRAN";
		return updateCIRC(table, record, col, db);
	}
	
	/**
	 * Returns <code>true</code>  if the patron record has been updated
	 * <code>false</code>  if the patron record has not been updated
	 */
	public static boolean updatePatron(PatronRecord record, String col, DbParam db)
	{
		// Builds "name=value" pairs in col order and updates the PATRON row whose PTNID is the
		// record's. The name in the SET clause is taken untrimmed from col, while matching uses
		// the trimmed name, so spaces in the list carry into the SQL. Example: col "OWED,DEBIT"
		// with 12.5 and 0.0 for patron 7 gives SET OWED=12.5,DEBIT=0.0 WHERE "PTNID" = 7.
		// BLOCK_UNTIL and EXP_DATE use date() and the timestamp columns use timestamp(), so null
		// values there become SQL NULL.
		String val = "";
		String column[] = col.split(",");
		for(int i = 0; i < column.length; i++)
		{
			if(i > 0)
			{
				val = val + ",";
			}
			val = val + column[i] + "=";
			if(column[i].trim().equalsIgnoreCase("PTNID"))
			{
				val = val + record.getPtnid();
			}
			else if(column[i].trim().equalsIgnoreCase("PTNCLASSID"))
			{
				val = val + record.getPtnclassid();
			}
			else if(column[i].trim().equalsIgnoreCase("DEPT"))
			{
				val = val + quote(record.getDept());
			}
			else if(column[i].trim().equalsIgnoreCase("RFID"))
			{
				val = val + quote(record.getRfid());
			}
			else if(column[i].trim().equalsIgnoreCase("UNIVID"))
			{
				val = val + quote(record.getUnivid());
			}
			else if(column[i].trim().equalsIgnoreCase("CREATED"))
			{
				val = val + timestamp(record.getCreated());
			}
			else if(column[i].trim().equalsIgnoreCase("UPDATED"))
			{
				val = val + timestamp(record.getUpdated());
			}
			else if(column[i].trim().equalsIgnoreCase("REVISION"))
			{
				val = val + record.getRevision();
			}
			else if(column[i].trim().equalsIgnoreCase("REC_STATE"))
			{
				val = val + quote(record.getRec_state());
			}
			else if(column[i].trim().equalsIgnoreCase("PTNGROUP"))
			{
				val = val + record.getPtngroup();
			}
			else if(column[i].trim().equalsIgnoreCase("PTN_CODE"))
			{
				val = val + quote(record.getPtn_code());
			}
			else if(column[i].trim().equalsIgnoreCase("PTN_CODE2"))
			{
				val = val + quote(record.getPtn_code2());
			}
			else if(column[i].trim().equalsIgnoreCase("PHOTO_URL"))
			{
				val = val + quote(record.getPhoto_url());
			}
			else if(column[i].trim().equalsIgnoreCase("BLOCK_UNTIL"))
			{
				val = val + date(record.getBlock_until());
			}
			else if(column[i].trim().equalsIgnoreCase("LAST_CIRC"))
			{
				val = val + timestamp(record.getLast_circ());
			}
			else if(column[i].trim().equalsIgnoreCase("CLM_RTN"))
			{
				val = val + record.getClm_rtn();
			}
			else if(column[i].trim().equalsIgnoreCase("CUR_CHKOUT"))
			{
				val = val + record.getCur_chkout();
			}
			else if(column[i].trim().equalsIgnoreCase("CUR_RESERVE"))
			{
				val = val + record.getCur_reserve();
			}
			else if(column[i].trim().equalsIgnoreCase("EXP_DATE"))
			{
				val = val + date(record.getExp_date());
			}
			else if(column[i].trim().equalsIgnoreCase("HIGH_ODUE"))
			{
				val = val + record.getHigh_odue();
			}
			else if(column[i].trim().equalsIgnoreCase("ILL_REQ"))
			{
				val = val + record.getIll_req();
			}
			else if(column[i].trim().equalsIgnoreCase("LANG"))
			{
				val = val + quote(record.getLang());
			}
			else if(column[i].trim().equalsIgnoreCase("MAN_BLK"))
			{
				val = val + quote(record.getMan_blk());
			}
			else if(column[i].trim().equalsIgnoreCase("OWED"))
			{
				val = val + record.getOwed();
			}
			else if(column[i].trim().equalsIgnoreCase("DEBIT"))
			{
				val = val + record.getDebit();
			}
			else if(column[i].trim().equalsIgnoreCase("PHOTO_USE"))
			{
				val = val + record.getPhoto_use();
			}
			else if(column[i].trim().equalsIgnoreCase("TOT_PAYMENT"))
			{
				val = val + record.getTot_payment();
			}
			else if(column[i].trim().equalsIgnoreCase("TOT_CHKOUT"))
			{
				val = val + record.getTot_chkout();
			}
			else if(column[i].trim().equalsIgnoreCase("TOT_RENEW"))
			{
				val = val + record.getTot_renew();
			}
			else if(column[i].trim().equalsIgnoreCase("PTN_MSG"))
			{
				val = val + record.getPtn_msg();
			}
			else if(column[i].trim().equalsIgnoreCase("COMM_PREF"))
			{
				val = val + quote(record.getCommPref());
			}
			else if(column[i].trim().equalsIgnoreCase("BARCODE"))
			{
				val = val + quote(record.getBarcode());
			}
			else if(column[i].trim().equalsIgnoreCase("HOME_BRANCH"))
			{
				val = val + quote(record.getHome_branchVar());
			}
			else if(column[i].trim().equalsIgnoreCase("TITLE"))
			{
				val = val + quote(record.getTitle());
			}
			else if(column[i].trim().equalsIgnoreCase("FNAME"))
			{
				val = val + quote(record.getFname());
			}
			else if(column[i].trim().equalsIgnoreCase("LNAME"))
			{
				val = val + quote(record.getLname());
			}
			else if(column[i].trim().equalsIgnoreCase("ADDRESS1"))
			{
				val = val + quote(record.getAddress1());
			}
			else if(column[i].trim().equalsIgnoreCase("ADDRESS2"))
			{
				val = val + quote(record.getAddress2());
			}
			else if(column[i].trim().equalsIgnoreCase("ADDRESS3"))
			{
				val = val + quote(record.getAddress3());
			}
			else if(column[i].trim().equalsIgnoreCase("PHONE1"))
			{
				val = val + quote(record.getPhone1());
			}
			else if(column[i].trim().equalsIgnoreCase("PHONE2"))
			{
				val = val + quote(record.getPhone2());
			}
			else if(column[i].trim().equalsIgnoreCase("EMAIL"))
			{
				val = val + quote(record.getEmail());
			}
			else if(column[i].trim().equalsIgnoreCase("PASSWORD"))
			{
				val = val + quote(record.getPassword());
			}
			else if(column[i].trim().equalsIgnoreCase("INT_NOTE"))
			{
				val = val + quote(record.getInt_note());
			}
			else if(column[i].trim().equalsIgnoreCase("NOTE"))
			{
				val = val + quote(record.getNote());
			}
		}
		// PTNID is both a settable column and the key. Listing it rewrites the key with the same
		// value that the WHERE clause already uses.
		sql = "UPDATE " + Config.getSchema() + ".PATRON SET " + val + " WHERE \"PTNID\" = " + record.getPtnid();
		int execute = -1;
		try
		{
			execute = db.updateRecord(sql);
		}
		catch(SQLException e)
		{
			Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException") + "\nSQL : " + sql, e);
			execute = -1;
		}
		if(execute > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns <code>true</code>  if the patron record has been updated
	 * <code>false</code>  if the patron record has not been updated
	 */
	public static boolean updatePatronPaid(int ptnid, double subtractOwed, double subtractDebit, DbParam db, Timestamp updateLastCirc)
	{
		// Applies amounts relative to the stored balances rather than writing absolute values, so
		// they are subtracted from whatever OWED and DEBIT hold when the statement runs. The
		// parentheses keep a negative amount valid: subtractOwed -3.0 gives OWED = OWED - (-3.0),
		// which raises the balance by 3. A non-null updateLastCirc is written in its
		// Timestamp.toString form; null leaves LAST_CIRC unchanged.
		sql = "UPDATE " + Config.getSchema() + ".PATRON "
					+ "SET OWED = OWED - (" + subtractOwed + ")"
					+ ", DEBIT = DEBIT - (" + subtractDebit + ")";
				if(updateLastCirc != null)
					sql += ", LAST_CIRC = '" + updateLastCirc + "'";
				sql += " WHERE PTNID = " + ptnid;
		int execute = -1;
		try
		{
			execute = db.updateRecord(sql);
		}
		catch(SQLException e)
		{
			Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException") + "\nSQL : " + sql, e);
			execute = -1;
		}
		if(execute > 0)
		{
			return true;
		}
		return false;
	}
	/**
	 * Returns <code>true</code>  if the <code>table</code> table is updated
	 * <code>false</code>  if the <code>table</code> table is not updated
	 */
	private static boolean updateFINE(String table, FineTranRecord record, String col, DbParam db)
	{
		// Shared body of updateFINETRAN and updateOLDFINETRAN. It writes SET pairs in col order
		// and targets the row in the given table with the record's FINEID. Success needs at least
		// one updated row, so a FINEID with no matching row returns false.
		String val = "";
		String column[] = col.split(",");
		for(int i = 0; i < column.length; i++)
		{
			if(i > 0)
			{
				val = val + ",";
			}
			val = val + column[i] + "=";
			if(column[i].trim().equalsIgnoreCase("FINEID"))
			{
				val = val + record.getFineid();
			}
			else if(column[i].trim().equalsIgnoreCase("LOCID"))
			{
				val = val + quote(record.getLocid());
			}
			else if(column[i].trim().equalsIgnoreCase("PTNID"))
			{
				val = val + record.getPtnid();
			}
			else if(column[i].trim().equalsIgnoreCase("ITEMID"))
			{
				val = val + record.getItemid();
			}
			else if(column[i].trim().equalsIgnoreCase("CIRCID"))
			{
				val = val + record.getCircid();
			}
			else if(column[i].trim().equalsIgnoreCase("DATE"))
			{
				val = val + timestamp(record.getDate());
			}
			else if(column[i].trim().equalsIgnoreCase("FINE"))
			{
				val = val + record.getFine();
			}
			else if(column[i].trim().equalsIgnoreCase("PROC_FEE"))
			{
				val = val + record.getProc_fee();
			}
			else if(column[i].trim().equalsIgnoreCase("BILL_FEE"))
			{
				val = val + record.getBill_fee();
			}
			else if(column[i].trim().equalsIgnoreCase("OTHER_FEE"))
			{
				val = val + record.getOther_fee();
			}
			else if(column[i].trim().equalsIgnoreCase("CHARGE_TYPE"))
			{
				val = val + quote(record.getCharge_type());
			}
			else if(column[i].trim().equalsIgnoreCase("AMT"))
			{
				val = val + record.getAmt();
			}
			else if(column[i].trim().equalsIgnoreCase("UNPAID"))
			{
				val = val + record.getUnpaid();
			}
			else if(column[i].trim().equalsIgnoreCase("NOTE"))
			{
				val = val + quote(record.getNote());
			}
		}
		sql = "UPDATE " + table + " SET " + val + " WHERE \"FINEID\" = " + record.getFineid();
		int execute = -1;
		try
		{
			execute = db.updateRecord(sql);
		}
		catch(SQLException e)
		{
			Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException") + "\nSQL : " + sql, e);
			execute = -1;
		}
		if(execute > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns the value as an SQL string literal, with embedded quotes doubled
	 */
	private static String quote(Object value)
	{
		// Quotes the same way as literal: single quotes around String.valueOf(value) with embedded
		// quotes doubled, and null turns into the text 'null'.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}


	/**
	 * Builds and runs SQL UPDATE statements for circulation, check-in, issue,
	 * issue copy and item records, setting only the columns named in a
	 * comma-separated list.
	 */

	//***********************************************************************
	// circtran 共通動作
	//***********************************************************************

	/**
	 * 共通部分──指定したカラムのアップデート。
	 * @param table 更新対象のテーブル名
	 * @param record 実際の DB 反映処理に使う CIRC のレコード
	 * @param col 実際に書き換える必要のあるもののカラム名
	 * @param db DB 接続情報
	 * @return boolean UPDATE (true → OK/false → NG)
	 */
	private static boolean updateCIRC(
			String table,
			CircTranRecord record,
			String col,
			DbParam db) {

	    // Updates the listed CIRCTRAN columns of the row with the record's CIRCID in the given
	    // table. DUE goes through timestamp() and STATUS through literal. Returns true only when
	    // the update touches at least one row.
	    String val = "";
	    String [] column = col.split(",");
	    for(int i = 0; i < column.length; i++){
		if (i > 0) {
		    val += ",";
		}
		val += column[i] + "=";
		if (column[i].trim().equalsIgnoreCase("CIRCID")) {
		    val+=record.getCircid();
		} else if (column[i].trim().equalsIgnoreCase("ITEMID")) {
		    val+=record.getItemid();
		} else if (column[i].trim().equalsIgnoreCase("PTNID")) {
		    val+=record.getPtnid();
		} else if (column[i].trim().equalsIgnoreCase("RULEID")) {
		    val+=record.getRuleid();
		} else if (column[i].trim().equalsIgnoreCase("DUE")) {
		    val+=timestamp(record.getDue());
		} else if (column[i].trim().equalsIgnoreCase("STATUS")) {
		    val+=literal(record.getStatus());
		}
	    }
	    sql = "UPDATE " + table
	      + " SET " + val
	      + " WHERE \"CIRCID\" = " + record.getCircid();

	    int execute = -1;

	    try {
	    execute = db.updateRecord(sql);
		}catch(SQLException e){
			Logger.getLogger(ModelDbConnector.class).error(
					CommonMessage.getString("UnexpectedSQLException")
					+ "\nSQL : " + sql, e);
			execute = -1;
		}

	    if(execute > 0){
	    	return true;
		}else{
			return false;
		}
	}

	//***********************************************************************
	// checkin 共通処理
	//***********************************************************************

	/**
	 * 共通部分──指定したカラムのアップデート。 for Serials
	 * @param record 実際の DB 反映処理に使う CHECKIN のレコード
	 * @param col 実際に書き換える必要のあるもののカラム名
	 * @param db DB 接続情報
	 * @return boolean UPDATE (true → OK/false → NG)
	 */
	public static boolean updateCHECKIN(
			CheckInRecord record,
			String col,
			DbParam db) {
		// Keys the update by CHKINID plus UNIT_TYPE, both read from the record, as retrieveCheckIn
		// does. Because the key uses the record's current UNIT_TYPE, listing UNIT_TYPE cannot move
		// a row to another unit type: the WHERE clause already looks for the new value. Zero
		// matching rows returns false.
		String table = Config.getSchema() + ".CHECKIN";
	    String val = "";
	    String [] column = col.split(",");
	    for(int i = 0; i < column.length; i++){
		if (i > 0) {
		    val += ",";
		}
		val += column[i] + "=";
		if( column[i].trim().equalsIgnoreCase("CHKINID")) {
			val+=record.getChkinid();
		}else if( column[i].trim().equalsIgnoreCase("UNIT_TYPE")) {
			val+=literal(record.getUnit_type());
		}else if( column[i].trim().equalsIgnoreCase("BIBID")) {
			val+=record.getBibid();
		}else if( column[i].trim().equalsIgnoreCase("HOLDID")) {
			val+=record.getHoldid();
		}else if( column[i].trim().equalsIgnoreCase("BRANCHID")) {
			val+=literal(record.getBranchid());
		}else if( column[i].trim().equalsIgnoreCase("CLAIMRULEID")) {
			val+=record.getClaimruleid();
		}else if( column[i].trim().equalsIgnoreCase("CREATED")) {
			val+=literal(record.getCreated());
		}else if( column[i].trim().equalsIgnoreCase("STATUS")) {
			val+=literal(record.getStatus());
		}else if( column[i].trim().equalsIgnoreCase("ISSUE_BIND")) {
			val+=record.getIssue_bind();
		}else if( column[i].trim().equalsIgnoreCase("BIND_DELAY")) {
			val+=record.getBind_delay();
		}else if( column[i].trim().equalsIgnoreCase("MARC_85X")) {
			val+=literal(record.getMarc_85x());
		}else if( column[i].trim().equalsIgnoreCase("LINK_SF8")) {
			val+=record.getLink_sf8();
		}else if( column[i].trim().equalsIgnoreCase("PERM_LINK_SF8")) {
			val+=record.getPerm_link_sf8();
		}else if( column[i].trim().equalsIgnoreCase("SHIFTDAY")) {
			val+=record.getShiftday();
		}else if( column[i].trim().equalsIgnoreCase("PUBLIC")) {
			val+=literal(record.getPublic());
		}else if( column[i].trim().equalsIgnoreCase("UPDATE_HOLDINGS")) {
			val+=literal(record.getUpdate_holdings());
		}else if( column[i].trim().equalsIgnoreCase("PATTERN_VIEW")) {
			val+=literal(record.getPattern_view());
		}else if( column[i].trim().equalsIgnoreCase("COMBINEOPTION")) {
			val+=literal(record.getCombine_option());
		}
	    }
	    sql = "UPDATE " + table
	      + " SET " + val
	      + " WHERE \"CHKINID\" = " + record.getChkinid()
	      + " AND \"UNIT_TYPE\" = " + literal(record.getUnit_type());

	    int execute = -1;

	    try{
	    execute = db.updateRecord(sql);
		}catch(SQLException e){
		Logger.getLogger(ModelDbConnector.class).error
		(CommonMessage.getString("UnexpectedSQLException")
			+ "\nSQL : " + sql, e);
			execute = -1;
		}

		if(execute > 0){
			return true;
		}else{
			return false;
		}
	}
	//***********************************************************************
	// issue 共通動作
	//***********************************************************************

	/**
	 * 共通部分──指定したカラムのアップデート。
	 * @param record 実際の DB 反映処理に使う ISSUE のレコード
	 * @param col 実際に書き換える必要のあるもののカラム名
	 * @param db DB 接続情報
	 * @return boolean UPDATE (true → OK/false → NG)
	 */
	public static boolean updateISSUE(
			IssueRecord record,
			String col,
			DbParam db) {

		// Updates one ISSUE row by ISSUEID. EXPECTED is formatted with DateOperator.toDateString
		// and then quoted, and the text columns go through literal.
		String table = Config.getSchema() + ".ISSUE";
	    String val = "";
	    String [] column = col.split(",");
	    for(int i = 0; i < column.length; i++){
		if (i > 0) {
		    val += ",";
		}
		val += column[i] + "=";
		if( column[i].trim().equalsIgnoreCase("ISSUEID")) {
			val+=record.getIssueid();
		}else if( column[i].trim().equalsIgnoreCase("CHKINID")) {
			val+=record.getChkinid();
		}else if( column[i].trim().equalsIgnoreCase("UNIT_TYPE")) {
			val+=literal(record.getUnit_type());
		}else if( column[i].trim().equalsIgnoreCase("NUM_COPY")) {
			val+=record.getNum_copy();
		}else if( column[i].trim().equalsIgnoreCase("NUM_RECEIVED")) {
			val+=record.getNum_received();
		}else if( column[i].trim().equalsIgnoreCase("ORDER")) {
			val+=record.getOrder();
		}else if( column[i].trim().equalsIgnoreCase("MARC_86X")) {
			val+=literal(record.getMarc_86x());
		}else if( column[i].trim().equalsIgnoreCase("ENUM")) {
			val+=literal(record.getNormEnum());
		}else if( column[i].trim().equalsIgnoreCase("ALTENUM")) {
			val+=literal(record.getAltEnum());
		}else if( column[i].trim().equalsIgnoreCase("CHRONO")) {
			val+=literal(record.getChrono());
		}else if( column[i].trim().equalsIgnoreCase("SHOW")) {
			val+=literal(record.getShow());
		}else if( column[i].trim().equalsIgnoreCase("EXPECTED")) {
			val+=literal(DateOperator.toDateString(record.getExpected()));
		}else if( column[i].trim().equalsIgnoreCase("LINK_SF8")) {
			val+=record.getLink_sf8();
		}else if( column[i].trim().equalsIgnoreCase("SEQ_SF8")) {
			val+=record.getSeq_sf8();
		}else if( column[i].trim().equalsIgnoreCase("URL")) {
			val+=literal(record.getUrl());
		}
	    }
	    sql = "UPDATE " + table
	      + " SET " + val
	      + " WHERE \"ISSUEID\" = " + record.getIssueid();

	    int execute = -1;

	    try{
	    execute = db.updateRecord(sql);
		}catch(SQLException e){
		Logger.getLogger(ModelDbConnector.class).error
		(CommonMessage.getString("UnexpectedSQLException")
			+ "\nSQL : " + sql, e);
			execute = -1;
		}

		if(execute > 0){
			return true;
		}else{
			return false;
		}
	}

	//***********************************************************************
	// issueCopy 共通処理
	//***********************************************************************

	/**
	 * 共通部分──指定したカラムのアップデート。for Serials
	 * @param record 実際の DB 反映処理に使う ISSUECOPY のレコード
	 * @param col 実際に書き換える必要のあるもののカラム名
	 * @param db DB 接続情報
	 * @return boolean UPDATE (true → OK/false → NG)
	 */
	public static boolean updateISSUECOPY(
			IssueCopyRecord record,
			String col,
			DbParam db) {

		// Updates one ISSUECOPY row by ISSUECOPYID. RECEIVED becomes SQL NULL when the record has
		// none, while SHOWDATE is always formatted through DateOperator. STATUS and NOTE are
		// quoted, and the other columns are written as numbers.
		String table = Config.getSchema() + ".ISSUECOPY";
	    String val = "";
	    String [] column = col.split(",");
	    for(int i = 0; i < column.length; i++){
		if (i > 0) {
		    val += ",";
		}
		val += column[i] + "=";
		if( column[i].trim().equalsIgnoreCase("ISSUECOPYID")) {
			val+=record.getIssuecopyid();
		}else if( column[i].trim().equalsIgnoreCase("ISSUEID")) {
			val+=record.getIssueid();
		}else if( column[i].trim().equalsIgnoreCase("COPY_NUM")) {
			val+=record.getCopy_num();
		}else if( column[i].trim().equalsIgnoreCase("BNDISSUEID")) {
			val+=record.getBndissueid();
		}else if( column[i].trim().equalsIgnoreCase("ORDERID")) {
			val+=record.getOrderid();
		}else if( column[i].trim().equalsIgnoreCase("ITEMID")) {
			val+=record.getItemid();
		}else if( column[i].trim().equalsIgnoreCase("SHOWDATE")) {
			val+=literal(DateOperator.toDateString(record.getShowdate()));
		}else if( column[i].trim().equalsIgnoreCase("RECEIVED")) {
			// Appending a null String writes the word null, which sets RECEIVED to SQL NULL in the
			// database.
			if(record.getReceived() != null){
			val+=literal(DateOperator.toDateString(record.getReceived()));
			}else{
			val+=(String)null;
			}
		}else if( column[i].trim().equalsIgnoreCase("RECEIVED_BY")) {
			val+=record.getRecieved_by();
		}else if( column[i].trim().equalsIgnoreCase("CONDITION")) {
			val+=record.getCondition();
		}else if( column[i].trim().equalsIgnoreCase("STATUS")) {
			val+=literal(record.getStatus());
		}else if( column[i].trim().equalsIgnoreCase("NUM_PIECE")) {
			val+=record.getNum_piece();
		}else if( column[i].trim().equalsIgnoreCase("NOTE")) {
			val+=literal(record.getNote());
		}
	    }
	    sql = "UPDATE " + table
	      + " SET " + val
	      + " WHERE \"ISSUECOPYID\" = " + record.getIssuecopyid();

	    int execute = -1;
	    try{
		    execute = db.updateRecord(sql);
		}catch(SQLException e){
		    Logger.getLogger(ModelDbConnector.class).error
		(CommonMessage.getString("UnexpectedSQLException")
			+ "\nSQL : " + sql, e);
		    execute = -1;
		}
		if(execute > 0){
	    	return true;
		}else{
			return false;
		}
	}

	//***********************************************************************
	// 以下、よく使う共通処理
	//***********************************************************************


	/**
	 * 指定したレコードの指定したカラムをアップデートするメソッド。<br>
	 * @param newRecord 実際の DB 反映処理に使う ITEM のレコード
	 * @param col 実際に書き換える必要のあるもののカラム名
	 * @param db DB 接続情報
	 * @return boolean UPDATE (true → OK/false → NG)
	 */
	public static boolean updateITEM(
			ItemRecord newRecord,
			String col,
			DbParam db) {
	    // Updates one ITEM row by ITEMID with the listed columns. Listing UPDATED ignores the
	    // record and sets CURRENT_TIMESTAMP on the database side. RECALL_DATE, ODUE_DATE and
	    // INV_DATE go through date() and the other dates through timestamp(), and both give SQL
	    // NULL for null.
	    String val = "";
	    String [] column = col.split(",");
	    for(int i = 0; i < column.length; i++){
		if (i > 0) {
		    val += ",";
		}
		val += column[i] + "=";
		if( column[i].trim().equalsIgnoreCase("ITEMCLASSID")) {
			val+=newRecord.getItemclassid();
		}else if( column[i].trim().equalsIgnoreCase("RFID")) {
			val+=literal(newRecord.getRfid());
		}else if( column[i].trim().equalsIgnoreCase("LOCID")) {
			val+=literal(newRecord.getLocid());
		}else if( column[i].trim().equalsIgnoreCase("PTNID")) {
			val+=newRecord.getPtnid();
		}else if( column[i].trim().equalsIgnoreCase("BIBID")) {
			val+=newRecord.getBibid();
		}else if( column[i].trim().equalsIgnoreCase("STAFFID")) {
			val+=newRecord.getStaffid();
		}else if( column[i].trim().equalsIgnoreCase("BIB_COUNT")) {
			val+=newRecord.getBib_count();
		}else if( column[i].trim().equalsIgnoreCase("CREATED")) {
			val+=timestamp(newRecord.getCreated());
		}else if( column[i].trim().equalsIgnoreCase("UPDATED")) {
			val+="CURRENT_TIMESTAMP";
		}else if( column[i].trim().equalsIgnoreCase("REVISION")) {
			val+=newRecord.getRevision();
		}else if( column[i].trim().equalsIgnoreCase("REC_STATE")) {
			val+=literal(newRecord.getRec_state());
		}else if( column[i].trim().equalsIgnoreCase("ITEM_STATUS")) {
			val+=literal(newRecord.getItem_status());
		}else if( column[i].trim().equalsIgnoreCase("ITEM_CODE")) {
			val+=literal(newRecord.getItem_code());
		}else if( column[i].trim().equalsIgnoreCase("BARCODE")) {
			val+=literal(newRecord.getBarcode());
		}else if( column[i].trim().equalsIgnoreCase("CALL_NUM")) {
			val+=literal(newRecord.getCall_num());
		}else if( column[i].trim().equalsIgnoreCase("ACCESSION")) {
			val+=literal(newRecord.getAccession());
		}else if( column[i].trim().equalsIgnoreCase("COPY_NUM")) {
			val+=newRecord.getCopy_num();
		}else if( column[i].trim().equalsIgnoreCase("PRICE")) {
			val+=newRecord.getPrice();
		}else if( column[i].trim().equalsIgnoreCase("COURSE_RULEID")) {
			val+=newRecord.getCourse_ruleid();
		}else if( column[i].trim().equalsIgnoreCase("CIRC_MSG")) {
			val+=literal(newRecord.getCirc_msg());
		}else if( column[i].trim().equalsIgnoreCase("OPAC_MSG")) {
			val+=literal(newRecord.getOpac_msg());
		}else if( column[i].trim().equalsIgnoreCase("CHKOUT_DATE")) {
			val+=timestamp(newRecord.getChkOut_date());
		}else if( column[i].trim().equalsIgnoreCase("CHKIN_DATE")) {
			val+=timestamp(newRecord.getChkIn_date());
		}else if( column[i].trim().equalsIgnoreCase("DUE_DATE")) {
			val+=timestamp(newRecord.getDue_date());
		}else if( column[i].trim().equalsIgnoreCase("RECALL_DATE")) {
			val+=date(newRecord.getRecall_date());
		}else if( column[i].trim().equalsIgnoreCase("ODUE_DATE")) {
			val+=date(newRecord.getOdue_date());
		}else if( column[i].trim().equalsIgnoreCase("ODUE_LVL")) {
			val+=newRecord.getOdue_lvl();
		}else if( column[i].trim().equalsIgnoreCase("INV_DATE")) {
			val+=date(newRecord.getInv_date());
		}else if( column[i].trim().equalsIgnoreCase("NUM_RENEW")) {
			val+=newRecord.getNum_renew();
		}else if( column[i].trim().equalsIgnoreCase("INTL_USE")) {
			val+=newRecord.getIntl_use();
		}else if( column[i].trim().equalsIgnoreCase("NUM_PHOTO")) {
			val+=newRecord.getNum_photo();
		}else if( column[i].trim().equalsIgnoreCase("YTDCHKOUT")) {
			val+=newRecord.getYtdchkout();
		}else if( column[i].trim().equalsIgnoreCase("YTDRENEW")) {
			val+=newRecord.getYtdrenew();
		}else if( column[i].trim().equalsIgnoreCase("TOT_CHKOUT")) {
			val+=newRecord.getTot_chkout();
		}else if( column[i].trim().equalsIgnoreCase("TOT_RENEW")) {
			val+=newRecord.getTot_renew();
		}else if( column[i].trim().equalsIgnoreCase("VOLUME")) {
			val+=literal(newRecord.getVolume());
		}else if( column[i].trim().equalsIgnoreCase("INT_NOTE")) {
			val+=literal(newRecord.getInt_note());
		}else if( column[i].trim().equalsIgnoreCase("NOTE")) {
			val+=literal(newRecord.getNote());
		}
	    }
	    sql = "UPDATE " + Config.getSchema() + ".ITEM"
	      + " SET " + val
	      + " WHERE \"ITEMID\" = " + newRecord.getItemid();

	    int execute = -1;
	   try{
	    execute = db.updateRecord(sql);

		}catch(SQLException e){
	       Logger.getLogger(ModelDbConnector.class).error
	       (CommonMessage.getString("UnexpectedSQLException")
				+ "\nSQL : " + sql, e);
			execute = -1;
		}

		 if(execute > 0){
	    	return true;
		}else{
			return false;
	    }
	}


	
	/**
	 * Updates one HOLDTAG line located by HOLDID, TAG and ORDER taken from the record. As with
	 * updateCHECKIN, listing TAG or ORDER sets them to the values the WHERE clause already
	 * searches for, so this method cannot change a line's tag or order.
	 */
	public static boolean updateHOLDTAG(HoldTagRecord record, String col, DbParam db)
	{
		String table = Config.getSchema() + ".HOLDTAG";
		String val = "";
		String[] column = col.split(",");
		for(int i = 0 ; i < column.length; i++)
		{
			if( i > 0)
			{
				val += ",";
			}
			val += column[i] + "=";
			if(column[i].trim().equalsIgnoreCase("HOLDID"))
			{
				val += record.getHoldid();
			}
			else if(column[i].trim().equalsIgnoreCase("TAG"))
			{
				val += literal(record.getTag());
			}
			else if(column[i].trim().equalsIgnoreCase("ORDER"))
			{
				val += record.getOrder();
			}
			else if(column[i].trim().equalsIgnoreCase("POSITION"))
			{
				val += literal(record.getPosition());
			}
			else if(column[i].trim().equalsIgnoreCase("IND1"))
			{
				val += literal(record.getInd1());
			}
			else if(column[i].trim().equalsIgnoreCase("IND2"))
			{
				val += literal(record.getInd2());
			}
			else if(column[i].trim().equalsIgnoreCase("DATA"))
			{
				val += literal(record.getData());
			}
		}
		sql = "UPDATE " + table + " SET " + val + " WHERE \"HOLDID\" = " + record.getHoldid()
				+ " AND \"TAG\" = " + literal(record.getTag()) + " AND \"ORDER\" = " + record.getOrder();
		int execute = -1;
		try {
			execute = db.updateRecord(sql);
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : " + sql, e);
			execute = -1;
		}
		if(execute > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Updates one CLAIM row by CLAIMID. LAST_SENT is written as quoted DateOperator date-time
	 * text, and BRANCHID and LEVEL go through literal. Success needs at least one updated row.
	 */
	public static boolean updateCLAIM(ClaimRecord record, String col, DbParam db) {
		String val = "";
		String table = Config.getSchema() + ".CLAIM";
		String[] column = col.split(",");
		for(int i = 0 ; i < column.length; i++)
		{
			if( i > 0)
			{
				val += ",";
			}
			val += column[i] + "=";
			if(column[i].trim().equalsIgnoreCase("CLAIMID"))
			{
				val += record.getClaimid();
			}
			else if(column[i].trim().equalsIgnoreCase("VENID"))
			{
				val += record.getVenid();
			}
			else if(column[i].trim().equalsIgnoreCase("BRANCHID"))
			{
				val += literal(record.getBranchid());
			}
			else if(column[i].trim().equalsIgnoreCase("LEVEL"))
			{
				val += literal(record.getLevel());
			}
			else if(column[i].trim().equalsIgnoreCase("NUM_EMAIL"))
			{
				val += record.getNum_email();
			}
			else if(column[i].trim().equalsIgnoreCase("NUM_PRINT"))
			{
				val += record.getNum_print();
			}
			else if(column[i].trim().equalsIgnoreCase("LAST_SENT"))
			{
				val += "'" + DateOperator.toDateTimeString(record.getLast_sent()) +"'";
			}

		}
		sql = "UPDATE " + table + " SET " + val + " WHERE \"CLAIMID\" = " + record.getClaimid();
		int execute = -1;
		try {
			execute = db.updateRecord(sql);
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : " + sql, e);
			execute = -1;
		}
		if(execute > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Updates one CLAIMISSUE row by CLMISSUEID. FIRST_SENT and LAST_SENT are written as quoted
	 * DateOperator date-time text, and SUPPRESS and STATUS go through literal.
	 */
	public static boolean updateCLAIMISSUE(ClaimIssueRecord record, String col,
			DbParam db) {
		String val = "";
		String table = Config.getSchema() + ".CLAIMISSUE";
		String[] column = col.split(",");
		for(int i = 0 ; i < column.length; i++)
		{
			if( i > 0)
			{
				val += ",";
			}
			val += column[i] + "=";
			if(column[i].trim().equalsIgnoreCase("CLMISSUEID"))
			{
				val += record.getClmissueid();
			}
			else if(column[i].trim().equalsIgnoreCase("CLAIMID"))
			{
				val += record.getClaimid();
			}
			else if(column[i].trim().equalsIgnoreCase("VENID"))
			{
				val += record.getVenid();
			}
			else if(column[i].trim().equalsIgnoreCase("BIBID"))
			{
				val += record.getBibid();
			}
			else if(column[i].trim().equalsIgnoreCase("ISSUEID"))
			{
				val += record.getIssueid();
			}
			else if(column[i].trim().equalsIgnoreCase("ORDERID"))
			{
				val += record.getOrderid();
			}
			else if(column[i].trim().equalsIgnoreCase("CLAIMRULEID"))
			{
				val += record.getClaimruleid();
			}
			else if(column[i].trim().equalsIgnoreCase("CLAIM_SENT"))
			{
				val += record.getClaimsent();
			}
			else if(column[i].trim().equalsIgnoreCase("FIRST_SENT"))
			{
				val += "'" + DateOperator.toDateTimeString(record.getFirst_sent()) +"'";
			}
			else if(column[i].trim().equalsIgnoreCase("LAST_SENT"))
			{
				val += "'" + DateOperator.toDateTimeString(record.getLast_sent()) +"'";
			}
			else if(column[i].trim().equalsIgnoreCase("SUPPRESS"))
			{
				val += literal(record.getSuppress());
			}
			else if(column[i].trim().equalsIgnoreCase("STATUS"))
			{
				val += literal(record.getStatus());
			}

		}
		sql = "UPDATE " + table + " SET " + val + " WHERE \"CLMISSUEID\" = " + record.getClmissueid();
		int execute = -1;
		try {
			execute = db.updateRecord(sql);
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : " + sql, e);
			execute = -1;
		}
		if(execute > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Archives a fine and its payments with no condition on balance or circulation, all on the
	 * caller's DbParam. The fine goes to OLDFINETRAN and each paid row to OLDFINEPAIDTRAN; then
	 * the live payment rows and the fine row are deleted. A failed insert returns false at once.
	 * The row counts of the deletes are not checked, so only an SQLException among them turns the
	 * result false.
	 */
	public static boolean moveFINEonly(FineRecord fine, DbParam db)
	{
		boolean moved = true;
		if(moved)
		{
			// The column lists come from the table metadata, so each archive copy carries the
			// columns that list names; the insert builders return false on any name they do not
			// recognise.
			col = ModelInitializer.FINETRAN_METADATA
					.getColumnSelect();
			if(!insertOLDFINETRAN(fine, col, db)) return false;

			col = ModelInitializer.FINEPAIDTRAN_METADATA
					.getColumnSelect();
			ArrayList<FinePaidTranRecord> paids = fine.getFinePaidList();
			for(int i=0; i < paids.size(); i++)
			{
				if(!insertOLDFINEPAIDTRAN(paids.get(i), col, db)) return false;
			}
			try
			{
				// The payment delete runs only when payments were archived. It comes before the
				// fine delete, so the payment rows carrying this FINEID are removed before the
				// fine row itself.
				if(paids.size() > 0)
				{
					sql = "DELETE FROM " + Config.getSchema() + ".FINEPAIDTRAN WHERE \"FINEID\" = " + fine.getFineid();
					db.updateRecord(sql);
				}

				sql = "DELETE FROM " + Config.getSchema() + ".FINETRAN WHERE \"FINEID\" = " + fine.getFineid();
				db.updateRecord(sql);
			}
			catch (SQLException e)
			{
				Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : " + sql, e);
				moved = false;
			}
		}
		return moved;
	}

	/**
	 * Archives a fully paid fine and, when it was the last fine on a circulation transaction with
	 * status 'p', archives that transaction too. The steps run in order: payments are copied to
	 * OLDFINEPAIDTRAN and deleted, the fine is copied to OLDFINETRAN and deleted, then the
	 * remaining fines on the CIRCID are counted. Each step must succeed or the method returns
	 * false at once, leaving the statements already run to the caller's transaction.
	 */
	public static boolean moveCompleteFINE(FineRecord fine, CircTranRecord circ,
			DbParam db) {
		boolean moved = true;

		// Only an unpaid amount of exactly 0 passes; any other value, positive or negative,
		// refuses the move.
		if(fine.getUnpaid() != 0) return false;

		// Charge types 'c', 'p' and 't' may be archived without a transaction; every other type
		// needs a positive CIRCID and a non-null circ.
		if(fine.getCharge_type() == 'c' || fine.getCharge_type() == 'p' || fine.getCharge_type() == 't')
		{
			// these charge types need no circulation record
		}
		else
		{
			if(fine.getCircid() <= 0) return false;
			if(circ == null) return false;
		}

		col = ModelInitializer.FINEPAIDTRAN_METADATA.getColumnSelect();
		sql = "";
		ArrayList list = fine.getFinePaidList();
		// nopaid skips both the archive loop and the payment delete, so a fine with no payments
		// needs no FINEPAIDTRAN rows.
		boolean nopaid = list.size() == 0;
		if(!nopaid)
		{
			for(int i=0; i < list.size(); i++)
			{
				FinePaidTranRecord record = (FinePaidTranRecord)list.get(i);
				moved &= insertOLDFINEPAIDTRAN(record, col , db);
				if(!moved) return false;
			}

			sql="DELETE FROM " + Config.getSchema() + ".FINEPAIDTRAN WHERE FINEID = " + fine.getFineid();
			int execute = -1;
			try {
				execute = db.updateRecord(sql);
			} catch (SQLException e) {
				Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : " + sql, e);
				execute = -1;
			}
			// A delete that removes no payment rows counts as failure, even though payments were
			// listed on the fine.
			if(execute <= 0) return false;
		}

		if(moved)
		{
			col = ModelInitializer.FINETRAN_METADATA
									.getColumnSelect();
			moved &= insertOLDFINETRAN(fine, col, db);
			if(!moved) return false;

			sql = "DELETE FROM " + Config.getSchema() + ".FINETRAN WHERE \"FINEID\" = " + fine.getFineid();
			int execute = -1;
			try {
				execute = db.updateRecord(sql);
			} catch (SQLException e) {
				Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : " + sql, e);
				execute = -1;
			}
			// The fine row must actually be deleted; a FINEID with no live row stops the method
			// here.
			moved &= (execute > 0);
			if(!moved) return false;

			// check CIRCID
			if(fine.getCircid() > 0 && circ.getStatus() == 'p')
			{
				// Counts the fines still open on the same CIRCID now that this one is deleted.
				// Example: fines 5 and 6 share CIRCID 42, whose transaction has status 'p'.
				// Archiving 5 leaves a count of 1, so transaction 42 stays. Archiving 6 later
				// gives 0, and moveCompleteCIRC then archives 42 on the same DbParam. A count
				// above zero, or a status other than 'p', leaves the result true.
				sql = "SELECT COUNT(FINEID) AS \"COUNT\" FROM " + Config.getSchema()
						+ ".FINETRAN" + " WHERE CIRCID = " + fine.getCircid();
				ResultSet rs = null;
				try
				{
					rs = db.retrieveResultSet(sql);
					if( rs.next() && rs.getInt("COUNT") == 0 )
					{
						return moveCompleteCIRC(circ, db);
					}
				}
				catch (SQLException e)
				{
					Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : " + sql, e);
					moved = false;
				}
				finally
				{
					db.releaseStatement(rs);
				}
			}
		}
		return moved;
	}

	/**
	 * Archives a circulation transaction. Its CIRCDETAIL rows are copied to OLDCIRCDETAIL and
	 * deleted, then the transaction is copied to OLDCIRCTRAN and deleted. The detail delete must
	 * remove at least one row, so a transaction with no detail rows returns false before CIRCTRAN
	 * is touched.
	 */
	public static boolean moveCompleteCIRC(CircTranRecord record, DbParam db)
	{
		boolean moved = true;
		// select the details of CircID
		sql = "SELECT * FROM " + Config.getSchema() + ".CIRCDETAIL WHERE \"CIRCID\" = " + record.getCircid();
		ResultSet rs = null;
		ArrayList dList = null;
		try {
			rs = db.retrieveResultSet(sql);
			dList = ModelInitializer.setModel(rs, CircDetailRecord.class);
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : " + sql, e);
			return false;
		} finally {
			db.releaseStatement(rs);
		}

		// if the details exist, move it to detail old table and delete from CIRCDETAIL
		if (dList != null) {
			// col is reloaded from the CIRCDETAIL metadata because the shared field may still hold
			// another table's list.
			col = ModelInitializer.CIRCDETAIL_METADATA.getColumnSelect();
			for (int i = 0; i < dList.size(); i++) {
				CircDetailRecord dRecord = (CircDetailRecord) dList.get(i);
				moved &= insertOLDCIRCDETAIL(dRecord, col, db);
				if(!moved) return false;
			}
		}
		sql = "DELETE FROM " + Config.getSchema() + ".CIRCDETAIL WHERE CIRCID = "+ record.getCircid();
		int execute = -1;
		try {
			execute = db.updateRecord(sql);
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : " + sql, e);
			execute = -1;
		}
		moved &= (execute > 0);
		if(!moved) return false;

        // change status to 'c' for maintain consistency
        if(record.getStatus() != 'c') record.setStatus('c');

        // move to old circ table and delete from circtran
		col = ModelInitializer.CIRCTRAN_METADATA.getColumnSelect();
		// The record passed in has been changed in place: its status is now 'c', which is the
		// value copied into OLDCIRCTRAN and the value left in the caller's object.
		moved &= insertOLDCIRCTRAN(record, col, db);
		if(!moved) return false;

		sql = "DELETE FROM " + Config.getSchema() + ".CIRCTRAN WHERE \"CIRCID\" = " + record.getCircid();
		try {
			execute = db.updateRecord(sql);
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : " + sql, e);
			execute = -1;
		}
		moved &= (execute > 0);
		return moved;
	}

	/**
	 * Archives a claim in three stages, children first: the CLAIMEVENT rows, then the CLAIMISSUE
	 * rows, then the CLAIM row, each copied to its OLD table and then deleted. Every delete must
	 * remove at least one row. A claim without events or without claim issues therefore stops
	 * midway with false, leaving the stages already run to the caller's transaction.
	 */
	public static boolean moveCompleteCLAIM(ClaimRecord record, DbParam db)
	{
		boolean moved = true;
		// select the CLAIMEVENT on CLAIMID and move them to the old event table
		sql = "SELECT * FROM " + Config.getSchema() + ".CLAIMEVENT WHERE \"CLAIMID\" = " + record.getClaimid();
		ResultSet rs = null;
		ArrayList dList = null;
		try {
			rs = db.retrieveResultSet(sql);
			dList = ModelInitializer.setModel(rs, ClaimEventRecord.class);
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : " + sql, e);
			return false;
		} finally {
			db.releaseStatement(rs);
		}

		// if the details exist, move it to detail old table and delete from CLAIMEVENT
		if (dList != null) {
			col = ModelInitializer.CLAIMEVENT_METADATA.getColumnSelect();
			for (int i = 0; i < dList.size(); i++) {
				ClaimEventRecord dRecord = (ClaimEventRecord) dList.get(i);
				moved &= insertOLDCLAIMEVENT(dRecord, col, db);
				if(!moved) return false;
			}
		}
		sql = "DELETE FROM " + Config.getSchema() + ".CLAIMEVENT WHERE CLAIMID = "+ record.getClaimid();
		int execute = -1;
		try {
			execute = db.updateRecord(sql);
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : " + sql, e);
			execute = -1;
		}
		moved &= (execute > 0);
		if(!moved) return false;

		//  select the CLAIMISSUE on CLAIMID and move them to the old issue table
		sql = "SELECT * FROM " + Config.getSchema() + ".CLAIMISSUE WHERE \"CLAIMID\" = " + record.getClaimid();
		ArrayList iList = null;
		try {
			rs = db.retrieveResultSet(sql);
			iList = ModelInitializer.setModel(rs, ClaimIssueRecord.class);
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : " + sql, e);
			return false;
		} finally {
			db.releaseStatement(rs);
		}

		// if the details exist, move it to detail old table and delete from CLAIMISSUE
		if (iList != null) {
			col = ModelInitializer.CLAIMISSUE_METADATA.getColumnSelect();
			for (int i = 0; i < iList.size(); i++) {
				ClaimIssueRecord iRecord = (ClaimIssueRecord) iList.get(i);
				// insertOLDCLAIMISSUE always reads back the id that the archive insert returns, so
				// each iRecord's CLMISSUEID is replaced with the OLDCLAIMISSUE value.
				moved &= insertOLDCLAIMISSUE(iRecord, col,db);
				if(!moved) return false;
			}
		}
		sql = "DELETE FROM " + Config.getSchema() + ".CLAIMISSUE WHERE CLAIMID = "+ record.getClaimid();
		execute = -1;
		try {
			execute = db.updateRecord(sql);
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : " + sql, e);
			execute = -1;
		}
		moved &= (execute > 0);
		if(!moved) return false;

		// move the claim to the old claim table and delete it from CLAIM
		col = ModelInitializer.CLAIM_METADATA.getColumnSelect();
		moved &= insertOLDCLAIM(record, col, db);
		if(!moved) return false;

		sql = "DELETE FROM " + Config.getSchema() + ".CLAIM WHERE \"CLAIMID\" = " + record.getClaimid();
		try {
			execute = db.updateRecord(sql);
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : " + sql, e);
			execute = -1;
		}
		moved &= (execute > 0);
		return moved;
	}

	/**
	 * Returns the quoted DateOperator.toDateString text for a date, or a bare null so the column
	 * is set to SQL NULL.
	 */
	private static String date(Date date)
	{
		if(date != null)
		{
			return "'" + DateOperator.toDateString(date) + "'";
		}
		else
		{
			return "null";
		}
	}

	/**
	 * Returns the quoted DateOperator.timestamp(time, false) text, or a bare null for SQL NULL. It
	 * supplies the timestamp columns of the fine, circulation, detail, override, payment, reserve
	 * archive, patron and item statements.
	 */
	private static String timestamp(Timestamp time)
	{
		if(time != null)
		{
			return "'" + DateOperator.timestamp(time, false) + "'";
		}
		else
		{
			return "null";
		}
	}

	/**
	 * Runs the item-with-title query with the given condition appended after WHERE, using its own
	 * DbParam. Returns the mapped list, or null on SQLException.
	 */
	private static ArrayList<ItemTitleRecord> getItemRecord(String whereClause)
	{
		DbParam dbms = DbConfig.getInstance();
		ArrayList<ItemTitleRecord> items = null;
		String queryString = getQueryStringItemTitle() + " WHERE " + whereClause;
		ResultSet rs = null;
		try
		{
			rs = dbms.retrieveResultSet(queryString);

			items = ModelInitializer.setModel(rs, ItemTitleRecord.class);
		}
		catch (SQLException e)
		{
			Logger.getLogger(ModelDbConnector.class).error("SQLException : " + queryString, e);
			items = null;
		}
		finally
		{
			dbms.releaseStatement(rs);
		}
		return items;
	}
	
	/**
	 * Counts the patron's CIRCTRAN rows with status 'o' whose DUE is already past. The local sql
	 * hides the shared field, so this method leaves the field untouched. Returns 0 both for no
	 * rows and for a failed query.
	 */
	public static int getOverDueCount(int ptnid)
	{
		DbParam dbms = DbConfig.getInstance();
		String sql = "select count(CIRCID) from " + Config.getSchema()+".CIRCTRAN where PTNID = " + ptnid+" and STATUS = 'o' and DUE < current_timestamp";
		int count = 0;
		ResultSet rs = null;
		try
		{
			rs = dbms.retrieveResultSet(sql);
			if( rs.next() )
			{
				count = rs.getInt(1);
			}
		}
		catch (SQLException e)
		{
			Logger.getLogger(ModelDbConnector.class).error("SQLException : " + sql, e);
		}
		finally
		{
			dbms.releaseStatement(rs);
		}
		return count;
	}



	/**
	 * get count of pending pickups according to Ptnid
	 * 
	 * @param ptnid
	 * @return
	 */
	public static int getPickupCount(int ptnid) {
		// Counts the patron's RESERVEQ rows whose LAST_PICKUP is set and is not yet past. Returns
		// 0 when there are none or on failure.
		DbParam dbms = DbConfig.getInstance();

		StringBuilder sql = new StringBuilder("select count(CIRCID) from ");
		sql.append(Config.getSchema());
		sql.append(".RESERVEQ where PTNID = ");
		sql.append(ptnid);
		sql.append(" and LAST_PICKUP is not null and LAST_PICKUP >= current_timestamp");

		int count = 0;
		ResultSet rs = null;

		try {
			rs = dbms.retrieveResultSet(sql.toString());

			if (rs.next()) {
				count = rs.getInt(1);
			}
		} catch (SQLException se) {
			Logger.getLogger(ModelDbConnector.class).error("SQLException : " + sql.toString(), se);
		} finally {
			dbms.releaseStatement(rs);
		}

		return count;
	}

	/**
	 * get pickup date according to ItemId
	 * 
	 * @param itemid
	 * @return
	 */
	public static Timestamp getPickupDate(int itemid) {
		// Returns LAST_PICKUP from the first reserve-queue row that is joined to a reserved entry
		// for the item and has a pickup date set. When several rows qualify, the database decides
		// which comes first. Returns null when none qualifies or on failure.
		DbParam db = DbConfig.getInstance();

		StringBuilder sql = new StringBuilder("select LAST_PICKUP");
		sql.append(" from ").append(Config.getSchema()).append(".RESERVEDENTRY re");
		sql.append(" join ").append(Config.getSchema()).append(".reserveq rq");
		sql.append(" on re.RENTRYID = rq.RENTRYID");
		sql.append(" where re.itemid");
		sql.append(" = ").append(itemid);
		sql.append(" and rq.LAST_PICKUP");
		sql.append(" is not null");

		ResultSet rs = null;
		Timestamp pickup = null;

		try {
			rs = db.retrieveResultSet(sql.toString());

			if (rs.next()) {
				pickup = rs.getTimestamp(1);
			}
		} catch (SQLException se) {
			Logger.getLogger(ModelDbConnector.class).error("SQLException : " + sql.toString(), se);
		} finally {
			db.releaseStatement(rs);
		}

		return pickup;
	}

	/**
	 * Query Item List Builder
	 * 
	 * @return
	 */
	public static String getQueryStringItemTitle() {
		// Builds the SELECT shared by the item lookups. Every ITEMTITLE metadata column is taken
		// from ITEM except two: CALL_NUM is computed by CIRCMMON.CALLNUM_LOOKUP, and TITLE is read
		// from BIBBASE with null replaced by ''. The LEFT JOIN keeps items that have no
		// bibliographic row; those get an empty title.
		StringBuffer values = new StringBuffer("SELECT ");

		String[] columnName = ModelInitializer.ITEMTITLE_METADATA.getColumnNames();
		for (int i = 0; i < columnName.length; i++) {
			if (i > 0)
				values.append(',');
			if (columnName[i].equals("CALL_NUM"))
				values.append("CIRCMMON.CALLNUM_LOOKUP(ITEM.CALL_NUM,ITEM.BIBID) AS CALL_NUM");
			else if (columnName[i].equals("TITLE"))
				values.append("CASE WHEN BIBBASE.TITLE IS NULL THEN '' ELSE BIBBASE.TITLE END AS TITLE");
			else
				values.append("ITEM." + columnName[i]);

		}

		values.append(" FROM ").append(Config.getSchema()).append(".ITEM");
		values.append(" ITEM LEFT JOIN ").append(Config.getSchema()).append(".BIBBASE");
		values.append(" BIBBASE ON ITEM.BIBID = BIBBASE.BIBID ");
		return values.toString();
	}

	/**
	 * get reserveq list from reserved entry
	 * 
	 * @param rentryid
	 * @param ptnid
	 * @return
	 */
	public static ReserveRecord retrieveReserveWithPickup(int rentryid, int ptnid) {
		// Returns this patron's reserve-queue entry on this reserved entry that has a pickup date,
		// joined with the patron name, item and title data. PNAME, BARCODE and TITLE default to ''
		// when the joined value is null. Returns null when nothing matches or the query fails.
		StringBuffer sql = new StringBuffer("SELECT ");
		String[] columns = ModelInitializer.getColumnForSelect(ModelInitializer.RESERVEQ_METADATA).split(",");
		for (int i = 0; i < columns.length; i++) {
			if (i > 0)
				sql.append(",");
			sql.append("RQ." + columns[i]);
		}
		sql.append(", CASE WHEN PT.FNAME IS NULL THEN '' ELSE PT.FNAME || ' ' || PT.LNAME END AS PNAME");
		sql.append(", CASE WHEN IT.BARCODE IS NULL THEN '' ELSE IT.BARCODE END AS BARCODE");
		sql.append(", CIRCMMON.CALLNUM_LOOKUP(IT.CALL_NUM, IT.BIBID) AS CALL_NUM");
		sql.append(", IT.ACCESSION");
		sql.append(", IT.ITEM_STATUS, CASE WHEN BT.TITLE IS NULL THEN '' ELSE BT.TITLE END AS TITLE");
		sql.append(", RE.ITEMID, RE.BIBID");
		sql.append(" FROM ").append(Config.getSchema()).append(".RESERVEQ AS RQ ");
		sql.append("LEFT JOIN ").append(Config.getSchema()).append(".RESERVEDENTRY AS RE ON RQ.RENTRYID = RE.RENTRYID");
		sql.append(" LEFT JOIN ").append(Config.getSchema()).append(".ITEM AS IT ON RE.ITEMID = IT.ITEMID");
		sql.append(" LEFT JOIN ").append(Config.getSchema()).append(".PATRON AS PT ON RQ.PTNID = PT.PTNID");
		sql.append(" LEFT JOIN ").append(Config.getSchema()).append(".BIBBASE AS BT ON IT.BIBID = BT.BIBID");
		String where = " WHERE RQ.RENTRYID = " + rentryid + " AND RQ.PTNID = " + ptnid + " AND RQ.LAST_PICKUP IS NOT NULL";
		ArrayList<ReserveRecord> records = retrieveReserveRecord(sql.toString() + where.toString());
		if (records == null)
			return null;
		if (records.size() > 0)
			return records.get(0);
		return null;
	}

	/**
	 * Retrieves list of vendor records
	 * 
	 * @return an ArrayList of vendor records
	 */
	public static ArrayList<VendorRecord> retrieveVendorRecordList() {
		// Lists every vendor whose REC_STATE is not 'd'; returns null on failure.
		ArrayList<VendorRecord> list = null;
		sql = "SELECT " + ModelInitializer.VENDOR_METADATA.getColumnSelect() + " FROM " + Config.getSchema() + ".VENDOR WHERE REC_STATE != 'd'";
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			list = ModelInitializer.setModel(rs, VendorRecord.class);
		} catch (SQLException se) {
			Logger.getLogger(ModelDbConnector.class).error("Retrieve Vendor list error. " + sql, se);
			list = null;
		} finally {
			db.releaseStatement(rs);
		}

		return list;
	}

	/**
	 * Loads one VENDOR row by VENID; returns null when the row is absent or on failure.
	 */
	public static VendorRecord retrieveVendorRecord(int vendorid) {
		VendorRecord record = null;
		sql = "SELECT " + ModelInitializer.VENDOR_METADATA.getColumnSelect() + " FROM " + Config.getSchema() + ".VENDOR WHERE \"VENID\" = " + vendorid;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;

		try {
			rs = db.retrieveResultSet(sql);
			List list = ModelInitializer.setModel(rs, VendorRecord.class);
			if (list != null && list.size() > 0) {
				record = (VendorRecord) list.get(0);
			}
		} catch (SQLException se) {
			Logger.getLogger(ModelDbConnector.class).error("Retrieve Vendor error [VendorID: " + vendorid, se);
			record = null;
		} finally {
			db.releaseStatement(rs);
		}

		return record;
	}

	/**
	 * Query Patron List Builder
	 * 
	 * @return
	 */
	public static String getQueryStringPatron() {
		// Builds a SELECT of every PATRON metadata column qualified by the PATRON alias. It ends
		// with a trailing space so callers can append "WHERE ..." directly, as retrievePatron(int)
		// does.
		StringBuffer values = new StringBuffer("SELECT ");

		String[] columnName = ModelInitializer.PATRON_METADATA.getColumnNames();
		for (int i = 0; i < columnName.length; i++) {
			if (i > 0)
				values.append(',');
			values.append("PATRON." + columnName[i]);
		}

		values.append(" FROM ").append(Config.getSchema()).append(".PATRON");
		values.append(" PATRON ");
		return values.toString();
	}

	/**
	 * Retrieve ItemTitle records by Bib ID
	 * 
	 * @param bibid
	 * @return
	 */
	public static ArrayList<ItemTitleRecord> retrieveItemFromBibId(int bibid) {
		// Returns every item of the bibliographic record, each with its title; returns null on
		// failure.
		return getItemRecord("ITEM.BIBID = " + bibid);
	}

	/**
	 * Retrieve ItemTitle record by Item Barcode
	 * 
	 * @param barcode
	 * @return
	 */
	public static ItemTitleRecord retrieveItem(String barcode) {
		ModelInitializer.ITEMTITLE_METADATA.getColumnNames();
		// Quotes are doubled so the barcode stays inside the SQL string literal
		String safeBarcode = barcode == null ? null : barcode.replace("'", "''");
		// A null barcode gives ITEM.BARCODE = 'null', which matches only the literal text null.
		// The first item found is returned, or null when there is none or the query fails.
		ArrayList<ItemTitleRecord> items = getItemRecord("ITEM.BARCODE = '" + safeBarcode + "'");
		if (items != null && items.size() > 0 && items.get(0) != null) {
			ItemTitleRecord item = items.get(0);
			items.clear();
			return item;
		}
		return null;
	}

	/**
	 * Retrieve ItemTitle record by Item ID
	 * 
	 * @param itemid
	 * @return
	 */
	public static ItemTitleRecord retrieveItem(int itemid) {
		// Returns the first item with this ITEMID, or null when there is none or on failure.
		ArrayList<ItemTitleRecord> items = getItemRecord("ITEM.ITEMID = " + itemid);
		if (items != null && items.size() > 0 && items.get(0) != null) {
			ItemTitleRecord item = items.get(0);
			items.clear();
			return item;
		}
		return null;
	}

	/**
	 * Runs an already-built reserve query and maps the rows to ReserveRecord; returns null on
	 * SQLException. The parameter hides the shared sql field.
	 */
	private static ArrayList<ReserveRecord> retrieveReserveRecord(String sql) {
		DbParam db = DbConfig.getInstance();
		ArrayList<ReserveRecord> reserves = null;
		ResultSet rs = null;

		try {
			rs = db.retrieveResultSet(sql.toString());
			reserves = ModelInitializer.setModel(rs, ReserveRecord.class);
		} catch (SQLException se) {
			Logger.getLogger(ModelDbConnector.class).error("SQLException : " + sql.toString(), se);
			reserves = null;
		} finally {
			db.releaseStatement(rs);
		}

		return reserves;
	}

	/**
	 * get reserveq list from reserved entry
	 * 
	 * @param level
	 * @param ptnid: -1 is all
	 * @param reserveid: -1 is all
	 * @param onlyMatchLevel:
	 *            return only the reserveq belonged a spec level method
	 * @return
	 */
	public static ArrayList<ReserveRecord> retrieveReserveQueue(char level, int ptnid, int reserveid, boolean onlyMatchLevel) {
		// Lists reserve-queue rows with patron, item and title data, ordered by QORDER. ptnid -1
		// drops the patron filter and reserveid -1 drops the reserve filter; onlyMatchLevel
		// applies only together with a reserve id. The reserve column is RE. followed by
		// RecordType.getPrefixId(...) and ID, where level 'l' uses the prefix for 'b'. Conditions
		// are collected with a leading " AND" so that the first one can be turned into WHERE.
		StringBuffer sql = new StringBuffer("SELECT ");
		String[] columns = ModelInitializer.getColumnForSelect(ModelInitializer.RESERVEQ_METADATA).split(",");
		for (int i = 0; i < columns.length; i++) {
			if (i > 0)
				sql.append(",");
			sql.append("RQ." + columns[i]);
		}
		sql.append(", CASE WHEN PT.FNAME IS NULL THEN '' ELSE PT.FNAME || ' ' || PT.LNAME END AS PNAME");
		sql.append(", CASE WHEN IT.BARCODE IS NULL THEN '' ELSE IT.BARCODE END AS BARCODE");
		sql.append(", CIRCMMON.CALLNUM_LOOKUP(IT.CALL_NUM, IT.BIBID) AS CALL_NUM");
		sql.append(", CASE WHEN IT.ACCESSION IS NULL THEN '' ELSE IT.ACCESSION END AS ACCESSION");
		sql.append(", CASE WHEN IT.ITEM_STATUS IS NULL THEN '-' ELSE IT.ITEM_STATUS END AS ITEM_STATUS");
		sql.append(", CASE WHEN BT.TITLE IS NULL THEN '' ELSE BT.TITLE END AS TITLE");
		sql.append(", RE.ITEMID, RE.BIBID");
		sql.append(" FROM ").append(Config.getSchema()).append(".RESERVEQ AS RQ ");
		sql.append("LEFT JOIN ").append(Config.getSchema()).append(".RESERVEDENTRY AS RE ON RQ.RENTRYID = RE.RENTRYID");
		sql.append(" LEFT JOIN ").append(Config.getSchema()).append(".ITEM AS IT ON RE.ITEMID = IT.ITEMID");
		sql.append(" LEFT JOIN ").append(Config.getSchema()).append(".PATRON AS PT ON RQ.PTNID = PT.PTNID");
		sql.append(" LEFT JOIN ").append(Config.getSchema()).append(".BIBBASE AS BT ON IT.BIBID = BT.BIBID");

		StringBuffer where = new StringBuffer();
		if (ptnid != -1) {
			where.append(" AND RQ.PTNID = " + ptnid);
		}
		if (reserveid != -1) {
			if (level == 'l') {
				where.append(" AND RE.");
				where.append(RecordType.getPrefixId('b'));
				where.append("ID = ").append(reserveid);
			} else {
				where.append(" AND RE.");
				where.append(RecordType.getPrefixId(level));
				where.append("ID = ").append(reserveid);
			}

			if (onlyMatchLevel)
				where.append(" AND RQ.LEVEL = '").append(level).append("'");
		}

		// Turn the leading " AND" into " WHERE"
		if (where.length() > 0)
			where.replace(0, 4, " WHERE");

		// Example: ptnid 7 with reserveid -1 gives WHERE RQ.PTNID = 7. With both -1, where stays
		// empty and the whole queue is returned.
		return retrieveReserveRecord(sql.toString() + where.toString() + " ORDER BY RQ.QORDER");
	}

	/**
	 * get reserveq list from reserved entry
	 * 
	 * @param circid
	 * @param rentryid
	 * @return
	 */
	public static ArrayList<ReserveRecord> retrieveReserveQueueButNot(int circid, int rentryid) {
		// Lists queue rows on the same CIRCID but on other reserved entries, ordered by entry and
		// then by queue position. The condition is never empty, so the AND-to-WHERE replacement
		// always applies.
		StringBuffer sql = new StringBuffer("SELECT ");
		String[] columns = ModelInitializer.getColumnForSelect(ModelInitializer.RESERVEQ_METADATA).split(",");
		for (int i = 0; i < columns.length; i++) {
			if (i > 0)
				sql.append(",");
			sql.append("RQ." + columns[i]);
		}
		sql.append(", CASE WHEN PT.FNAME IS NULL THEN '' ELSE PT.FNAME || ' ' || PT.LNAME END AS PNAME");
		sql.append(", CASE WHEN IT.BARCODE IS NULL THEN '' ELSE IT.BARCODE END AS BARCODE");
		sql.append(", CIRCMMON.CALLNUM_LOOKUP(IT.CALL_NUM, IT.BIBID) AS CALL_NUM");
		sql.append(", IT.ACCESSION");
		sql.append(", IT.ITEM_STATUS, CASE WHEN BT.TITLE IS NULL THEN '' ELSE BT.TITLE END AS TITLE");
		sql.append(", RE.ITEMID, RE.BIBID");
		sql.append(" FROM ").append(Config.getSchema()).append(".RESERVEQ AS RQ ");
		sql.append("LEFT JOIN ").append(Config.getSchema()).append(".RESERVEDENTRY AS RE ON RQ.RENTRYID = RE.RENTRYID");
		sql.append(" LEFT JOIN ").append(Config.getSchema()).append(".ITEM AS IT ON RE.ITEMID = IT.ITEMID");
		sql.append(" LEFT JOIN ").append(Config.getSchema()).append(".PATRON AS PT ON RQ.PTNID = PT.PTNID");
		sql.append(" LEFT JOIN ").append(Config.getSchema()).append(".BIBBASE AS BT ON IT.BIBID = BT.BIBID");

		StringBuffer where = new StringBuffer();
		where.append(" AND RQ.CIRCID = " + circid + " AND RQ.RENTRYID != " + rentryid);

		if (where.length() > 0)
			where.replace(0, 4, " WHERE");

		return retrieveReserveRecord(sql.toString() + where.toString() + " ORDER BY RQ.RENTRYID,RQ.QORDER");
	}

	/**
	 * 
	 * @param rentryid:
	 *            reserved entry
	 * @return
	 */
	public static ArrayList<ReservedEntryRecord> retrieveReservedEntryButNot(int rentryid) {
		// Returns the other reserved entries of the same bibliographic record whose ITEMID differs
		// from the given entry's, ordered by RENTRYID. The list is empty when the entry itself is
		// missing or nothing matches, and null only on SQLException. The first step calls
		// retrieveReservedEntry, which overwrites the shared sql before it is rebuilt here.
		ArrayList<ReservedEntryRecord> records = new ArrayList<ReservedEntryRecord>();
		ReservedEntryRecord current = retrieveReservedEntry(rentryid);
		if (current == null)
			return records;

		// Retrieve Reserved Item
		sql = "SELECT " + ModelInitializer.RESERVEDENTRY_METADATA.getColumnSelect() + " FROM " + Config.getSchema() + ".RESERVEDENTRY";
		sql += " WHERE BIBID = " + current.getBibid();
		sql += " AND ITEMID != " + current.getItemid();
		sql += " ORDER BY RENTRYID";

		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;

		try {
			rs = db.retrieveResultSet(sql.toString());
			List list = ModelInitializer.setModel(rs, ReservedEntryRecord.class);

			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++)
					records.add((ReservedEntryRecord) (list.get(i)));
				return records;
			}
		} catch (SQLException se) {
			Logger.getLogger(ModelDbConnector.class).error("Retrirve reservedentry error [rentryid: " + rentryid + "]", se);
			return null;
		} finally {
			db.releaseStatement(rs);
		}

		return records;
	}
}
