package com.lm.circulation.common.impl;
import com.lm.circulation.common.model.CircTranRecord;
import com.lm.circulation.common.model.FineRecord;
import com.lm.circulation.common.model.FineTranRecord;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.circulation.common.model.ReserveQRecord;
import com.lm.circulation.common.model.ReservedEntryRecord;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.PatronClassRecord;
import com.lm.serials.common.BoundIssueRecord;
import com.lm.serials.common.CheckInOrderRecord;
import com.lm.serials.common.CheckInRecord;
import com.lm.serials.common.IssueCopyRecord;
import com.lm.serials.common.IssueRecord;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Runs database lookups for patrons, circulation transactions, fines,
 * check-ins, reserves and issues.
 */
public class ModelDbConnector {
	private static String sql = "";

	/**
	 * Joins the circulation row for the item and status to its patron. Only the first matching row
	 * is returned, and null is returned when nothing matched or the query failed.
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
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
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

	public static PatronRecord retrievePatron(int ptnid) {
		PatronRecord patron = null;

		// The WHERE clause is appended with no leading space, so the text from
		// getQueryStringPatron must end in whitespace.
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

	private static String col = "";
	public static CircTranRecord retrieveCircTran(int circid) {
		// The circid is passed negated as both itemid and ptnid with a blank status, and the
		// overload reads that pattern back as a CIRCID lookup. For example, circid 42 becomes
		// itemid = ptnid = -42, which queries CIRCID = 42. A circid of 0 is not negative after
		// negation, so it falls through to ITEMID = 0 AND PTNID = 0 AND STATUS = ' '.
		return retrieveCircTran(-circid, -circid, ' ');
	}

	public static CircTranRecord retrieveCircTran(int itemid, int ptnid,
			char circtran_status) {
		CircTranRecord circtran = null;

		col = ModelInitializer.CIRCTRAN_METADATA.getColumnSelect();
		sql = "SELECT " + col
				+ " FROM " + Config.getSchema() + ".CIRCTRAN";
		// A negative itemid equal to ptnid with a blank status selects by CIRCID = -itemid, the
		// encoding produced by retrieveCircTran(int). Any other combination filters on all three
		// columns, and only the first matching row is returned.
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

	public static Vector<CircTranRecord> retrieveCircTrans(int itemid, int ptnid,
			char circtran_status) {
		Vector<CircTranRecord> circtran = new Vector<CircTranRecord>();

		col = ModelInitializer.CIRCTRAN_METADATA.getColumnSelect();
		sql = "SELECT " + col
				+ " FROM " + Config.getSchema() + ".CIRCTRAN";
		// This uses the same CIRCID encoding as retrieveCircTran. Here every matching row is kept,
		// and on an SQL error the vector is cleared, so callers get an empty vector rather than
		// null.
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
			// The fine result set is released before the nested item and paid-list lookups run.
			// The finally block releases rs again on every path.
			db.releaseStatement(rs);

			if (fine == null) {
				return fine;
			}
			// An itemid of -1 means the fine has no item, so no title is looked up.
			if (fine.getItemid() != -1) {
				ItemTitleRecord item_title = retrieveItem(fine.getItemid());
				fine.setTitle(item_title.getTitle());
			}
			// If the paid list cannot be loaded, the whole fine is discarded and null is returned.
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

	public static FineRecord retrieveFineRecord(int ptnid,
			int itemid, int circid, char chargeType) {
		FineRecord fine = null;

		sql = "SELECT " + ModelInitializer.FINETRAN_METADATA.getColumnSelect()
				+ " FROM " + Config.getSchema()
				+ ".FINETRAN WHERE \"PTNID\" = " + ptnid;

		// Passing -1 for itemid or circid, or a blank chargeType, leaves that column unfiltered.
		// With several matches, only the first row becomes the fine.
		if (itemid != -1) {
			sql += " AND \"ITEMID\" = " + itemid;
		}
		if (circid != -1) {
			sql += " AND \"CIRCID\" = " + circid;
		}
		if (chargeType != ' ') {
			sql += " AND \"CHARGE_TYPE\" = " + chargeType;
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

	public static CheckInOrderRecord retrieveCheckInOrder(int checkinid, int orderid) {
		ArrayList<CheckInOrderRecord> row = retrieveCheckInOrders(checkinid, orderid);
		// Null is returned both when the lookup failed and when no order matched.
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
	 * Returns null on an SQL error and an empty list when nothing matched. An orderid of -1
	 * returns every order of the check-in.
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
	 * Matches on both circid and rentryid. Only the first row is returned, or null when nothing
	 * matched or the query failed.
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
	 * Matches on circid alone, so when several queue rows share it, only the first returned is
	 * used.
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

	public static ArrayList<IssueRecord> retrieveIssueByCheckinId(int checkinid) {
		// The blank unit type passed here only matches ISSUE rows whose UNIT_TYPE is a blank.
		// Issues not marked for showing are included.
		return retrieveIssues(checkinid, ' ', true);
	}

	public static ArrayList<IssueRecord> retrieveIssues(int checkinid, char unit_type, boolean includeNotShow) {
		ArrayList<IssueRecord> issueArr = new ArrayList<IssueRecord>();
		IssueRecord issue = null;

		sql = "SELECT " + ModelInitializer.ISSUE_METADATA.getColumnSelect()
				+ " FROM " + Config.getSchema()
				+ ".ISSUE WHERE CHKINID = " + checkinid
				+ " AND UNIT_TYPE = '" + unit_type + "'";
		// When includeNotShow is false, only issues with SHOW = 'y' are kept.
		if (!includeNotShow) {
			sql += " AND SHOW = 'y'";
		}

		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			// ORDER BY is added only to this first query, so the string held in sql never carries
			// it.
			rs = db.retrieveResultSet(sql + " ORDER BY ORDER");
			List<?> list = ModelInitializer.setModel(rs, IssueRecord.class);
			db.releaseStatement(rs);
			if (list != null) {
				issueArr.addAll((List<IssueRecord>) list);
			}

			// Each issue gets its copies ordered by NUM_PIECE, and then its claim counts. If an
			// SQL error occurs partway through, the issues loaded so far are still returned.
			for (int i = 0; i < issueArr.size(); i++) {
				issue = (IssueRecord) issueArr.get(i);
				sql = "SELECT " + ModelInitializer.ISSUECOPY_METADATA.getColumnSelect()
						+ " FROM " + Config.getSchema()
						+ ".ISSUECOPY WHERE \"ISSUEID\" = " + issue.getIssueid() + " ORDER BY NUM_PIECE";

				rs = db.retrieveResultSet(sql);
				list = ModelInitializer.setModel(rs, IssueCopyRecord.class);
				if (list != null) {
					issue.getIssuecopies().addAll((List<IssueCopyRecord>) list);
				}
				db.releaseStatement(rs);

				// mark claimed copies with their claim-sent count
				sql =
					"SELECT ic.ISSUECOPYID,ic.STATUS,ci.CLAIM_SENT " +
					"FROM " + Config.getSchema() + ".ISSUECOPY ic " +
					"JOIN " + Config.getSchema() + ".CLAIMISSUE ci ON ic.ORDERID = ci.ORDERID AND ic.ISSUEID = ci.ISSUEID " +
					"WHERE ic.ISSUEID = " + issue.getIssueid();

				rs = db.retrieveResultSet(sql);
				// Here list holds the copies just loaded for this issue. Only copies with status
				// 'c' take a CLAIM_SENT value, and the first copy with a matching id ends the
				// search for that row.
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
	 * Only issues with exactly one copy, received once, whose copy has status 'b' contribute their
	 * bound issue. GROUP BY yields each BNDISSUEID once. On an SQL error the list comes back empty
	 * rather than null.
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

}
