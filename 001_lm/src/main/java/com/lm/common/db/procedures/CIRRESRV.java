package com.lm.common.db.procedures;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Stored procedures of schema CIRRESRV (holds), Java procedures in DB2's convention, declared in
 * db/04_circulation.sql.
 * <p>
 * The hold tables as ReserveWorkflow keeps them: a hold of a patron is a CIRCTRAN row of status
 * 'r' (ITEMID -1 for a title-level hold); RESERVEDENTRY has one row per reserved item (ITEMID -1
 * while the title has no item), with the number of patrons queued (NUM_QUEUE) and the queue
 * position now served (CURRENT_QORDER); RESERVEQ has one row per hold and entry, with the hold's
 * CIRCID and its position QORDER (first = 1).
 */
public class CIRRESRV {

	/** Item error flags of RQ_ITEM_VER (OverrideCode.ITEM_*). */
	private static final int ITEM_INVALID_ITEM_STATUS = 1;
	private static final int ITEM_NOT_RESERVABLE = 2;
	private static final int ITEM_OUT_BY_PATRON = 4;
	private static final int ITEM_RESERVED_BY_PATRON = 8;

	/**
	 * CALL CIRRESRV.DETERMINE_ITEMSTATUS_OF_RESERVING(itemId, currentStatus, OUT error): the item
	 * of a new hold: a checked-out item ('o') becomes reserved and checked out ('s'); other
	 * statuses stay. error 0, or -1 when there is no such item.
	 */
	public static void DETERMINE_ITEMSTATUS_OF_RESERVING(int itemId, String currentStatus, int[] error)
			throws SQLException {
		Connection conn = DriverManager.getConnection("jdbc:default:connection");
		String status = itemStatus(conn, itemId);
		if (status == null) {
			error[0] = -1;
			return;
		}
		if (status.equals("o")) {
			setItemStatus(conn, itemId, "s");
		}
		error[0] = 0;
	}

	/**
	 * CALL CIRRESRV.DETERMINE_ITEMSTATUS_OF_CANCEL(itemId, rentryStatus, OUT error): the item of
	 * a hold entry whose queue became empty: reserved and checked out ('s') goes back to checked
	 * out ('o'); an item on or on its way to the hold shelf ('h', 'j') goes back to available.
	 * error 0, or -1 when there is no such item.
	 */
	public static void DETERMINE_ITEMSTATUS_OF_CANCEL(int itemId, String rentryStatus, int[] error) throws SQLException {
		Connection conn = DriverManager.getConnection("jdbc:default:connection");
		String status = itemStatus(conn, itemId);
		if (status == null) {
			error[0] = -1;
			return;
		}
		if (status.equals("s")) {
			setItemStatus(conn, itemId, "o");
		} else if (status.equals("h") || status.equals("j")) {
			setItemStatus(conn, itemId, "a");
		}
		error[0] = 0;
	}

	/**
	 * CALL CIRCRESRV.RQ_ITEM_VER(itemId, ptnId, bibId, branch, level, OUT itemError): whether a
	 * patron may place a hold on an item (level 'i', itemId) or a title (other levels, bibId):
	 * the OR of ITEM_* flags, 0 when the hold may be placed. A title may be held while it has no
	 * item (on order).
	 */
	public static void RQ_ITEM_VER(int itemId, int ptnId, int bibId, String branch, String level, int[] itemError)
			throws SQLException {
		Connection conn = DriverManager.getConnection("jdbc:default:connection");
		int error = 0;
		boolean itemLevel = "i".equals(level);
		List<int[]> items = items(conn, itemLevel ? itemId : -1, itemLevel ? -1 : bibId);
		if (itemLevel && items.isEmpty()) {
			error |= ITEM_INVALID_ITEM_STATUS;
		}
		int patronClass = patronClass(conn, ptnId);
		boolean anyReservable = items.isEmpty();
		for (int[] item : items) {
			String statusOk = one(conn, "SELECT CS.RESERVE FROM LMINST.ITEM IT JOIN LMINST.CIRCITEMSTATUS CS"
					+ " ON CS.ITEM_STATUS = IT.ITEM_STATUS WHERE IT.ITEMID = ?", item[0]);
			String reservable = one(conn, "SELECT RESERVABLE FROM LMINST.LOANRULE WHERE RULEID = ?",
					ruleId(conn, item[0], patronClass));
			boolean ok = statusOk != null && !statusOk.equals("n") && (reservable == null || !reservable.equals("n"));
			anyReservable |= ok;
			if (itemLevel && (statusOk == null || statusOk.equals("n"))) {
				error |= ITEM_INVALID_ITEM_STATUS;
			}
			if (itemLevel && reservable != null && reservable.equals("n")) {
				error |= ITEM_NOT_RESERVABLE;
			}
			if (count(conn, "SELECT COUNT(*) FROM LMINST.CIRCTRAN WHERE STATUS = 'o' AND ITEMID = ?"
					+ " AND PTNID = ?", item[0], ptnId) > 0) {
				error |= ITEM_OUT_BY_PATRON;
			}
		}
		if (!itemLevel && !anyReservable) {
			error |= ITEM_NOT_RESERVABLE;
		}
		String held = itemLevel ? "RE.ITEMID = ?" : "RE.BIBID = ?";
		if (count(conn, "SELECT COUNT(*) FROM LMINST.RESERVEQ RQ JOIN LMINST.RESERVEDENTRY RE"
				+ " ON RQ.RENTRYID = RE.RENTRYID WHERE RQ.PTNID = ? AND " + held, ptnId, itemLevel ? itemId : bibId) > 0) {
			error |= ITEM_RESERVED_BY_PATRON;
		}
		itemError[0] = error;
	}

	/**
	 * CALL CIRRESRV.RQ_PLACERQ(ptnId, reserveId, branch, pickupBranch, locId, override, level,
	 * staffId, notWantAfter, note, OUT circId): places a hold: the hold transaction (CIRCTRAN
	 * status 'r', its detail, one override row per override code), the patron queued at the end
	 * of the entry of the item (level 'i': reserveId is the item) or of every item of the title
	 * (other levels: reserveId is the title; level 'l' only items of the branch; a title without
	 * items gets an on-order entry), entries made where missing, items out on loan marked
	 * reserved, and the patron's hold count raised. circId is the new CIRCID, 0 on failure.
	 */
	public static void RQ_PLACERQ(int ptnId, int reserveId, String branch, String pickupBranch, String locId,
			String override, String level, int staffId, Timestamp notWantAfter, String note, int[] circId)
			throws SQLException {
		Connection conn = DriverManager.getConnection("jdbc:default:connection");
		circId[0] = 0;
		boolean itemLevel = "i".equals(level);
		int bibId = itemLevel ? count(conn, "SELECT BIBID FROM LMINST.ITEM WHERE ITEMID = ?", reserveId) : reserveId;
		List<int[]> items = items(conn, itemLevel ? reserveId : -1, itemLevel ? -1 : bibId);
		if ("l".equals(level) && branch != null) {
			List<int[]> inBranch = new ArrayList<int[]>();
			for (int[] item : items) {
				String loc = one(conn, "SELECT LOCID FROM LMINST.ITEM WHERE ITEMID = ?", item[0]);
				if (loc != null && loc.startsWith(branch)) {
					inBranch.add(item);
				}
			}
			items = inBranch;
		}
		if (itemLevel && items.isEmpty()) {
			return;
		}
		int patronClass = patronClass(conn, ptnId);
		int ruleId = items.isEmpty() ? -1 : ruleId(conn, items.get(0)[0], patronClass);
		Timestamp now = new Timestamp(System.currentTimeMillis());

		int circ;
		try (PreparedStatement ps = conn.prepareStatement(
				"INSERT INTO LMINST.CIRCTRAN (ITEMID, PTNID, RULEID, DUE, STATUS) VALUES (?, ?, ?, NULL, 'r')",
				Statement.RETURN_GENERATED_KEYS)) {
			ps.setInt(1, itemLevel ? reserveId : -1);
			ps.setInt(2, ptnId);
			ps.setInt(3, ruleId);
			ps.executeUpdate();
			try (ResultSet keys = ps.getGeneratedKeys()) {
				keys.next();
				circ = keys.getInt(1);
			}
		}
		try (PreparedStatement ps = conn.prepareStatement(
				"INSERT INTO LMINST.CIRCDETAIL (CIRCID, \"DATE\", CIRC_TYPE, STAFFID, BRANCHID) VALUES (?, ?, 'v', ?, ?)")) {
			ps.setInt(1, circ);
			ps.setTimestamp(2, now);
			ps.setInt(3, staffId);
			// the branch where the hold was placed (the staff location's), as the other transactions record it
			ps.setString(4, locId == null || locId.length() < 3 ? locId : locId.substring(0, 3));
			ps.executeUpdate();
		}
		if (override != null) {
			for (char code : override.trim().toCharArray()) {
				try (PreparedStatement ps = conn.prepareStatement(
						"INSERT INTO LMINST.CIRCOVERRIDE (CIRCID, \"DATE\", ORIDE_CODE, STAFFID) VALUES (?, ?, ?, ?)")) {
					ps.setInt(1, circ);
					ps.setTimestamp(2, now);
					ps.setString(3, String.valueOf(code));
					ps.setInt(4, staffId);
					ps.executeUpdate();
				}
			}
		}

		List<Integer> entries = new ArrayList<Integer>();
		if (items.isEmpty()) {
			entries.add(entry(conn, bibId, -1, null, pickupBranch, "r"));
		}
		for (int[] item : items) {
			String status = itemStatus(conn, item[0]);
			String loc = one(conn, "SELECT LOCID FROM LMINST.ITEM WHERE ITEMID = ?", item[0]);
			String itemBranch = loc == null || loc.length() < 3 ? loc : loc.substring(0, 3);
			entries.add(entry(conn, bibId, item[0], itemBranch, pickupBranch,
					"o".equals(status) || "s".equals(status) || "r".equals(status) ? "o" : "l"));
			if ("o".equals(status)) {
				setItemStatus(conn, item[0], "s");
			}
		}
		for (int rentryId : entries) {
			int qorder = count(conn, "SELECT COALESCE(MAX(QORDER), 0) + 1 FROM LMINST.RESERVEQ WHERE RENTRYID = ?", rentryId);
			update(conn, "INSERT INTO LMINST.RESERVEQ (CIRCID, PTNID, RENTRYID, ITEMID, PICKUPBRANCHID, RESERVE_DATE,"
					+ " LAST_PICKUP, LEVEL, NOT_WANT_AFTER, QORDER, NOTE)"
					+ " VALUES (?, ?, ?, (SELECT ITEMID FROM LMINST.RESERVEDENTRY WHERE RENTRYID = ?), ?, ?, NULL, ?, ?, ?, ?)",
					circ, ptnId, rentryId, rentryId, pickupBranch, now, level, notWantAfter, qorder, note == null ? "" : note);
			update(conn, "UPDATE LMINST.RESERVEDENTRY SET NUM_QUEUE = NUM_QUEUE + 1,"
					+ " CURRENT_QORDER = CASE WHEN CURRENT_QORDER < 1 THEN ? ELSE CURRENT_QORDER END"
					+ " WHERE RENTRYID = ?", qorder, rentryId);
		}
		update(conn, "UPDATE LMINST.PATRON SET CUR_RESERVE = CUR_RESERVE + 1 WHERE PTNID = ?", ptnId);
		circId[0] = circ;
	}

	/**
	 * CALL CIRRESRV.RQ_MANAGE(ptnId, reserveId, level, increment, OUT result): moves the patron's
	 * hold of that level on reserveId (level 'i': the item, other levels: the title) up
	 * (increment &lt; 0) or down (&gt; 0) in the queues it waits in, swapping places with the
	 * neighbour. result: the number of queues changed, 0 when there was nothing to swap with. The
	 * new order is committed here: the hold desk commits nothing after Up/Down.
	 */
	public static void RQ_MANAGE(int ptnId, int reserveId, String level, int increment, int[] result) throws SQLException {
		Connection conn = DriverManager.getConnection("jdbc:default:connection");
		int changed = 0;
		List<int[]> rows = new ArrayList<int[]>();
		try (ResultSet rs = query(conn, "SELECT RQ.RENTRYID, RQ.QORDER, RQ.CIRCID FROM LMINST.RESERVEQ RQ"
				+ " JOIN LMINST.RESERVEDENTRY RE ON RQ.RENTRYID = RE.RENTRYID WHERE RQ.PTNID = ? AND RQ.LEVEL = ? AND "
				+ ("i".equals(level) ? "RE.ITEMID = ?" : "RE.BIBID = ?"), ptnId, level, reserveId)) {
			while (rs.next()) {
				rows.add(new int[] { rs.getInt(1), rs.getInt(2), rs.getInt(3) });
			}
		}
		for (int[] row : rows) {
			String neighbour = "SELECT CIRCID, QORDER FROM LMINST.RESERVEQ WHERE RENTRYID = ?"
					+ (increment < 0 ? " AND QORDER < ? ORDER BY QORDER DESC" : " AND QORDER > ? ORDER BY QORDER")
					+ " FETCH FIRST ROW ONLY";
			int otherCirc;
			int otherOrder;
			try (PreparedStatement ps = conn.prepareStatement(neighbour)) {
				ps.setInt(1, row[0]);
				ps.setInt(2, row[1]);
				try (ResultSet rs = ps.executeQuery()) {
					if (!rs.next()) {
						continue;
					}
					otherCirc = rs.getInt(1);
					otherOrder = rs.getInt(2);
				}
			}
			update(conn, "UPDATE LMINST.RESERVEQ SET QORDER = ? WHERE RENTRYID = ? AND CIRCID = ?", otherOrder, row[0], row[2]);
			update(conn, "UPDATE LMINST.RESERVEQ SET QORDER = ? WHERE RENTRYID = ? AND CIRCID = ?", row[1], row[0], otherCirc);
			changed++;
		}
		conn.commit();
		result[0] = changed;
	}

	/**
	 * CALL CIRRESRV.GETFIRSTRQ_PICKUP(itemId, staffId, branch, OUT ptnIds, OUT circId, OUT
	 * pickupLoc, OUT pickupLen): the patron first in the item's queue who has not been offered it
	 * yet and still wants it: ptnIds is that patron's id ("-1" when there is none), circId the
	 * hold's CIRCID, pickupLoc the pickup branch and pickupLen the pick-up days of the hold's loan
	 * rule.
	 */
	public static void GETFIRSTRQ_PICKUP(int itemId, int staffId, String branch, String[] ptnIds, int[] circId,
			String[] pickupLoc, int[] pickupLen) throws SQLException {
		Connection conn = DriverManager.getConnection("jdbc:default:connection");
		ptnIds[0] = "-1";
		circId[0] = -1;
		pickupLoc[0] = null;
		pickupLen[0] = -1;
		try (PreparedStatement ps = conn.prepareStatement("SELECT RQ.PTNID, RQ.CIRCID, RQ.PICKUPBRANCHID,"
				+ " COALESCE(LR.PICKUP_LEN, 0) FROM LMINST.RESERVEQ RQ JOIN LMINST.RESERVEDENTRY RE"
				+ " ON RQ.RENTRYID = RE.RENTRYID LEFT JOIN LMINST.CIRCTRAN CT ON CT.CIRCID = RQ.CIRCID"
				+ " LEFT JOIN LMINST.LOANRULE LR ON LR.RULEID = CT.RULEID"
				+ " WHERE RE.ITEMID = ? AND RQ.LAST_PICKUP IS NULL AND RQ.QORDER > 0"
				+ " AND (RQ.NOT_WANT_AFTER IS NULL OR RQ.NOT_WANT_AFTER > CURRENT_TIMESTAMP)"
				+ " ORDER BY RQ.QORDER FETCH FIRST ROW ONLY")) {
			ps.setInt(1, itemId);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					ptnIds[0] = String.valueOf(rs.getInt(1));
					circId[0] = rs.getInt(2);
					pickupLoc[0] = rs.getString(3);
					pickupLen[0] = rs.getInt(4);
				}
			}
		}
	}

	/**
	 * CALL CIRRESRV.RQ_CANCEL_FROMQ(itemId, staffId, branch, OUT pickupIds, OUT cancelIds, OUT
	 * status): takes every patron out of the item's queue (the item is recalled or leaves
	 * circulation): their queue rows go to OLDRESERVEQ (reason 's'), holds left without a queue
	 * are closed and the patrons' hold counts lowered, the item's entry is removed and the item
	 * status set back. cancelIds lists the patrons whose hold was cancelled, pickupIds those whose
	 * hold still waits on another item; status 1, or 0 when the item has no queue.
	 */
	public static void RQ_CANCEL_FROMQ(int itemId, int staffId, String branch, String[] pickupIds, String[] cancelIds,
			int[] status) throws SQLException {
		Connection conn = DriverManager.getConnection("jdbc:default:connection");
		pickupIds[0] = "";
		cancelIds[0] = "";
		status[0] = 0;
		List<int[]> queued = new ArrayList<int[]>();
		try (ResultSet rs = query(conn, "SELECT RQ.CIRCID, RQ.PTNID,"
				+ " RQ.RENTRYID FROM LMINST.RESERVEQ RQ JOIN LMINST.RESERVEDENTRY RE ON RQ.RENTRYID = RE.RENTRYID"
				+ " WHERE RE.ITEMID = ? ORDER BY RQ.QORDER", itemId)) {
			while (rs.next()) {
				queued.add(new int[] { rs.getInt(1), rs.getInt(2), rs.getInt(3) });
			}
		}
		if (queued.isEmpty()) {
			return;
		}
		StringBuilder pickup = new StringBuilder();
		StringBuilder cancel = new StringBuilder();
		for (int[] q : queued) {
			removeQueueRow(conn, q[0], q[2], "s");
			StringBuilder list;
			if (count(conn, "SELECT COUNT(*) FROM LMINST.RESERVEQ WHERE CIRCID = ?", q[0]) == 0) {
				closeHold(conn, q[0], q[1]);
				list = cancel;
			} else {
				list = pickup;
			}
			list.append(list.length() > 0 ? "," : "").append(q[1]);
		}
		update(conn, "DELETE FROM LMINST.RESERVEDENTRY WHERE ITEMID = ?", itemId);
		int[] error = new int[1];
		DETERMINE_ITEMSTATUS_OF_CANCEL(itemId, "c", error);
		pickupIds[0] = pickup.toString();
		cancelIds[0] = cancel.toString();
		status[0] = 1;
	}

	/**
	 * CALL CIRRESRV.RQ_REMOVE(circId, locId, staffId, OUT result): takes a hold out of every queue
	 * it waits in (reason 'c') and closes it. result "ptnId" followed, for each item whose queue
	 * the hold led, by ",y&lt;itemId&gt;" when another patron now waits for the item (it stays on
	 * the hold shelf) or ",n&lt;itemId&gt;" when nobody does (it leaves the hold shelf); "" when
	 * there is no such hold.
	 */
	public static void RQ_REMOVE(int circId, String locId, int staffId, String[] result) throws SQLException {
		Connection conn = DriverManager.getConnection("jdbc:default:connection");
		result[0] = "";
		List<int[]> rows = new ArrayList<int[]>();
		try (ResultSet rs = query(conn, "SELECT RQ.PTNID, RQ.RENTRYID,"
				+ " RE.ITEMID, RQ.QORDER, RE.CURRENT_QORDER FROM LMINST.RESERVEQ RQ JOIN LMINST.RESERVEDENTRY RE"
				+ " ON RQ.RENTRYID = RE.RENTRYID WHERE RQ.CIRCID = ?", circId)) {
			while (rs.next()) {
				rows.add(new int[] { rs.getInt(1), rs.getInt(2), rs.getInt(3), rs.getInt(4), rs.getInt(5) });
			}
		}
		if (rows.isEmpty()) {
			return;
		}
		StringBuilder out = new StringBuilder().append(rows.get(0)[0]);
		for (int[] row : rows) {
			removeQueueRow(conn, circId, row[1], "c");
			if (row[3] == row[4] && row[2] != -1) {
				out.append(count(conn, "SELECT COUNT(*) FROM LMINST.RESERVEQ WHERE RENTRYID = ?", row[1]) > 0 ? ",y" : ",n")
						.append(row[2]);
			}
		}
		closeHold(conn, circId, rows.get(0)[0]);
		result[0] = out.toString();
	}

	/**
	 * Moves one queue row to OLDRESERVEQ and out of the queue; the entry's count and current
	 * position follow, and an entry left without patrons is removed (its item status set back).
	 */
	private static void removeQueueRow(Connection conn, int circId, int rentryId, String reason) throws SQLException {
		update(conn, "INSERT INTO LMINST.OLDRESERVEQ (CIRCID, PTNID, BIBID, ITEMID, PICKUPBRANCHID, RESERVE_DATE,"
				+ " LAST_PICKUP, LEVEL, NOT_WANT_AFTER, MOVE_DATE, MOVE_REASON, NOTE)"
				+ " SELECT RQ.CIRCID, RQ.PTNID, RE.BIBID, RE.ITEMID, RQ.PICKUPBRANCHID, RQ.RESERVE_DATE, RQ.LAST_PICKUP,"
				+ " RQ.LEVEL, RQ.NOT_WANT_AFTER, CURRENT_TIMESTAMP, ?, RQ.NOTE"
				+ " FROM LMINST.RESERVEQ RQ JOIN LMINST.RESERVEDENTRY RE ON RQ.RENTRYID = RE.RENTRYID"
				+ " WHERE RQ.CIRCID = ? AND RQ.RENTRYID = ?", reason, circId, rentryId);
		update(conn, "DELETE FROM LMINST.RESERVEQ WHERE CIRCID = ? AND RENTRYID = ?", circId, rentryId);
		int left = count(conn, "SELECT COUNT(*) FROM LMINST.RESERVEQ WHERE RENTRYID = ?", rentryId);
		if (left == 0) {
			int itemId = count(conn, "SELECT ITEMID FROM LMINST.RESERVEDENTRY WHERE RENTRYID = ?", rentryId);
			update(conn, "DELETE FROM LMINST.RESERVEDENTRY WHERE RENTRYID = ?", rentryId);
			if (itemId > 0) {
				int[] error = new int[1];
				DETERMINE_ITEMSTATUS_OF_CANCEL(itemId, "c", error);
			}
		} else {
			update(conn, "UPDATE LMINST.RESERVEDENTRY SET NUM_QUEUE = ?, CURRENT_QORDER ="
					+ " (SELECT MIN(QORDER) FROM LMINST.RESERVEQ WHERE RENTRYID = ?) WHERE RENTRYID = ?", left, rentryId, rentryId);
		}
	}

	/** Closes a hold transaction (moves it to OLDCIRCTRAN) and lowers the patron's hold count. */
	private static void closeHold(Connection conn, int circId, int ptnId) throws SQLException {
		update(conn, "INSERT INTO LMINST.OLDCIRCDETAIL SELECT * FROM LMINST.CIRCDETAIL WHERE CIRCID = ?", circId);
		update(conn, "DELETE FROM LMINST.CIRCDETAIL WHERE CIRCID = ?", circId);
		update(conn, "INSERT INTO LMINST.OLDCIRCTRAN (CIRCID, ITEMID, PTNID, RULEID, DUE, STATUS)"
				+ " SELECT CIRCID, ITEMID, PTNID, RULEID, DUE, 'c' FROM LMINST.CIRCTRAN WHERE CIRCID = ?", circId);
		update(conn, "DELETE FROM LMINST.CIRCTRAN WHERE CIRCID = ?", circId);
		update(conn, "UPDATE LMINST.PATRON SET CUR_RESERVE = CASE WHEN CUR_RESERVE > 0 THEN CUR_RESERVE - 1 ELSE 0 END"
				+ " WHERE PTNID = ?", ptnId);
	}

	/** The entry of an item (or of a title without item), made with the given status when missing. */
	private static int entry(Connection conn, int bibId, int itemId, String itemBranch, String pickupBranch,
			String status) throws SQLException {
		int found = count(conn, "SELECT COALESCE(MIN(RENTRYID), -1) FROM LMINST.RESERVEDENTRY WHERE BIBID = ?"
				+ " AND ITEMID = ? AND RENTRY_STATUS <> 'c'", bibId, itemId);
		if (found != -1) {
			return found;
		}
		try (PreparedStatement ps = conn.prepareStatement("INSERT INTO LMINST.RESERVEDENTRY (BIBID, ITEMID,"
				+ " ITEMBRANCHID, PICKUPBRANCHID, RENTRY_STATUS, CUTOFF_DATE, NUM_QUEUE, CURRENT_QORDER)"
				+ " VALUES (?, ?, ?, ?, ?, NULL, 0, -1)", Statement.RETURN_GENERATED_KEYS)) {
			ps.setInt(1, bibId);
			ps.setInt(2, itemId);
			ps.setString(3, itemBranch);
			ps.setString(4, pickupBranch);
			ps.setString(5, status);
			ps.executeUpdate();
			try (ResultSet keys = ps.getGeneratedKeys()) {
				keys.next();
				return keys.getInt(1);
			}
		}
	}

	/** Items {itemId} of one item (itemId != -1) or of a title, live records only. */
	private static List<int[]> items(Connection conn, int itemId, int bibId) throws SQLException {
		List<int[]> list = new ArrayList<int[]>();
		String where = itemId != -1 ? "ITEMID = ?" : "BIBID = ?";
		try (ResultSet rs = query(conn, "SELECT ITEMID FROM LMINST.ITEM WHERE " + where
				+ " AND REC_STATE <> 'd' ORDER BY ITEMID", itemId != -1 ? itemId : bibId)) {
			while (rs.next()) {
				list.add(new int[] { rs.getInt(1) });
			}
		}
		return list;
	}

	private static int patronClass(Connection conn, int ptnId) throws SQLException {
		return count(conn, "SELECT COALESCE(MAX(PTNCLASSID), 0) FROM LMINST.PATRON WHERE PTNID = ?", ptnId);
	}

	/**
	 * The loan rule of an item for a patron class as LoanRuleManager finds it: the last rule
	 * assignment of the item class for the patron class (or 0, any) and the item's location, its
	 * branch ("MAI???") or any location ("??????"); -1 when none applies.
	 */
	private static int ruleId(Connection conn, int itemId, int patronClass) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement("SELECT RA.RULEID FROM LMINST.RULEASSIGN RA, LMINST.ITEM IT"
				+ " WHERE IT.ITEMID = ? AND RA.ITEMCLASSID = IT.ITEMCLASSID AND RA.PTNCLASSID IN (?, 0)"
				+ " AND (RA.LOCID = IT.LOCID OR RA.LOCID = SUBSTR(IT.LOCID, 1, 3) || '???' OR RA.LOCID = '??????')"
				+ " ORDER BY RA.\"ORDER\" DESC FETCH FIRST ROW ONLY")) {
			ps.setInt(1, itemId);
			ps.setInt(2, patronClass);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getInt(1) : -1;
			}
		}
	}

	private static String itemStatus(Connection conn, int itemId) throws SQLException {
		return one(conn, "SELECT ITEM_STATUS FROM LMINST.ITEM WHERE ITEMID = ?", itemId);
	}

	private static void setItemStatus(Connection conn, int itemId, String status) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(
				"UPDATE LMINST.ITEM SET ITEM_STATUS = ?, UPDATED = CURRENT_TIMESTAMP WHERE ITEMID = ?")) {
			ps.setString(1, status);
			ps.setInt(2, itemId);
			ps.executeUpdate();
		}
	}

	/** The result of a query with parameters; closing it closes its statement. */
	private static ResultSet query(Connection conn, String sql, Object... params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		ps.closeOnCompletion();
		return ps.executeQuery();
	}

	private static String one(Connection conn, String sql, Object... params) throws SQLException {
		try (ResultSet rs = query(conn, sql, params)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	private static int count(Connection conn, String sql, Object... params) throws SQLException {
		try (ResultSet rs = query(conn, sql, params)) {
			return rs.next() ? rs.getInt(1) : -1;
		}
	}

	private static void update(Connection conn, String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			ps.executeUpdate();
		}
	}
}
