package com.lm.common.db.procedures;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Stored procedures of schema CIRADMIN (circulation administration: library calendar, year-to-date
 * statistics, bunch notices, patron messages, item status lists), Java procedures in DB2's
 * convention, declared in db/08_management.sql. Branch ids are three characters; a location id
 * is its branch id and three more, "???" standing for every location of a branch and "??????"
 * (branch "???") for every branch.
 */
public class CIRADMIN {

	// ---------------------------------------------------------------- opening hours (HoursOpenEditorImpl)

	/**
	 * CALL CIRADMIN.INSERTHOURSOPEN(order, locId, type, dow, date, open, close): a new entry of
	 * opening hours at the given order (the end of the list), weekly (type 'w', dow 1 = Monday ..
	 * 7 = Sunday) or for one day of the year (type 'd', dow -1, date yyyy-mm-dd of which month and day
	 * count). Times are hh:mm:ss.
	 */
	public static void INSERTHOURSOPEN(String order, String locId, String type, String dow, String date, String open,
			String close) throws SQLException {
		CIRLOANR.update(DriverManager.getConnection("jdbc:default:connection"),
				"INSERT INTO LMINST.HOURSOPEN (\"ORDER\", LOCID, TYPE, DOW, \"DATE\", OPEN, CLOSE) VALUES (?, ?, ?, ?, ?, ?, ?)",
				Integer.parseInt(order.trim()), locId, type, Integer.parseInt(dow.trim()), date(date), open, close);
	}

	/** CALL CIRADMIN.UPDATEHOURSOPEN(order, open, close): new times of the entry at order. */
	public static void UPDATEHOURSOPEN(String order, String open, String close) throws SQLException {
		CIRLOANR.update(DriverManager.getConnection("jdbc:default:connection"),
				"UPDATE LMINST.HOURSOPEN SET OPEN = ?, CLOSE = ? WHERE \"ORDER\" = ?", open, close,
				Integer.parseInt(order.trim()));
	}

	/**
	 * CALL CIRADMIN.DELETEHOURSOPEN(order): removes the entry and moves the later ones up, so the
	 * orders stay 1..n (a new entry takes the count plus one).
	 */
	public static void DELETEHOURSOPEN(String order) throws SQLException {
		int o = Integer.parseInt(order.trim());
		Connection conn = DriverManager.getConnection("jdbc:default:connection");
		CIRLOANR.update(conn, "DELETE FROM LMINST.HOURSOPEN WHERE \"ORDER\" = ?", o);
		CIRLOANR.closeGap(conn, "LMINST.HOURSOPEN", o);
	}

	/** CALL CIRADMIN.UPDATEORDERHOURSOPEN(order, newOrder): the up/down buttons, two entries swap. */
	public static void UPDATEORDERHOURSOPEN(String order, String newOrder) throws SQLException {
		CIRLOANR.swap(DriverManager.getConnection("jdbc:default:connection"), "LMINST.HOURSOPEN",
				Integer.parseInt(order.trim()), Integer.parseInt(newOrder.trim()));
	}

	// ---------------------------------------------------------------- days closed (DaysClosedEditorImpl)

	/**
	 * CALL CIRADMIN.INSERTDAYSCLOSED(locId, type, dow, date): the library closes every week on dow
	 * (type 'w') or on one day of the year (type 'd', dow -1, date yyyy-mm-dd).
	 */
	public static void INSERTDAYSCLOSED(String locId, String type, String dow, String date) throws SQLException {
		CIRLOANR.update(DriverManager.getConnection("jdbc:default:connection"),
				"INSERT INTO LMINST.DAYSCLOSED (LOCID, TYPE, DOW, \"DATE\") VALUES (?, ?, ?, ?)", locId, type,
				Integer.parseInt(dow.trim()), date(date));
	}

	/** CALL CIRADMIN.DELETEDAYSCLOSED(dcId). */
	public static void DELETEDAYSCLOSED(String dcId) throws SQLException {
		CIRLOANR.update(DriverManager.getConnection("jdbc:default:connection"),
				"DELETE FROM LMINST.DAYSCLOSED WHERE DCID = ?", Integer.parseInt(dcId.trim()));
	}

	// ---------------------------------------------------------------- year-to-date statistics

	/**
	 * CALL CIRADMIN.RESET_YTD(branchId, staffId): the year's checkout and renewal counts of the
	 * items of a branch ("???": of every branch) start again at 0; the items record the staff
	 * member who reset them.
	 */
	public static void RESET_YTD(String branchId, int staffId) throws SQLException {
		CIRLOANR.update(DriverManager.getConnection("jdbc:default:connection"),
				"UPDATE LMINST.ITEM SET YTDCHKOUT = 0, YTDRENEW = 0, STAFFID = ? WHERE ? = '???' OR LEFT(LOCID, 3) = ?",
				staffId, branchId, branchId);
	}

	// ---------------------------------------------------------------- bunch notices (PatronListToSendBunchNoticesDialogImpl)

	private static final String[] FINE_TYPES = { "", "o", "c", "p", "l", "m", "d", "r", "t" };
	private static final String[] FINE_LABELS = { "", "Overdue fine", "Manual charge", "Photocopy fee", "Lost item",
			"Missing item", "Damaged item", "Hold fee", "Other fee" };
	private static final String[] COLUMNS = { "FULLPATRON", "FULLCOMM_PREF", "UNIVID", "BARCODE", "RFID", "NOTICE_TYPE",
			"RELATED_ITEMID", "RELATED_CIRCID", "RELATED_FINEID" };

	/**
	 * CALL CIRADMIN.BUNCHNOTICES(branchId, ptnClassId, commPref, majorType, subType): the patrons
	 * a notice of one kind is due to, one row a loan, hold or fine with the columns of COLUMNS.
	 * NOTICE_TYPE is the kind ("o3 - ...") the notice takes: majorType 'o' loans at overdue level
	 * 1..6 (the loan rule's ODUE1..ODUE6 days, or minutes for hourly rules, after the due time;
	 * a recalled item is at level 1 from its due time) or about to be due (7, WARN_DUE before it),
	 * 'h' holds waiting on the hold shelf (1) or not picked up in time (2), 'f' unpaid fines of a
	 * charge type (1 overdue, 2 manual charge, 3 photocopy, 4 lost, 5 missing, 6 damage, 7 hold,
	 * 8 other). Sub-type '0' takes every kind of the major type. Filters: the branch of the item,
	 * hold pickup or fine ("???" any), the patron class (0 any) and the patron's communication
	 * preference ('a' any).
	 */
	public static void BUNCHNOTICES(String branchId, int ptnClassId, String commPref, String majorType, String subType,
			ResultSet[] result) throws SQLException {
		Connection conn = DriverManager.getConnection("jdbc:default:connection");
		char major = majorType == null || majorType.isEmpty() ? 'o' : majorType.charAt(0);
		int sub = subType == null || subType.isEmpty() ? 0 : subType.charAt(0) - '0';
		String patron = "P.PTNID || ' - ' || COALESCE(P.FNAME, '') || ' ' || COALESCE(P.LNAME, '') AS FULLPATRON, P.COMM_PREF,"
				+ " COALESCE(P.UNIVID, '') AS UNIVID, COALESCE(P.BARCODE, '') AS BARCODE, COALESCE(P.RFID, '') AS RFID";
		String filter = " AND (? = 0 OR P.PTNCLASSID = ?) AND (? = 'a' OR P.COMM_PREF = ?)";
		String pref = commPref == null || commPref.isEmpty() ? "a" : commPref.substring(0, 1);
		List<Object[]> rows = new ArrayList<Object[]>();
		Timestamp now = new Timestamp(System.currentTimeMillis());
		if (major == 'o') {
			String sql = "SELECT " + patron + ", CT.CIRCID, CT.ITEMID, CT.DUE, LR.TYPE, LR.WARN_DUE, LR.ODUE1, LR.ODUE2,"
					+ " LR.ODUE3, LR.ODUE4, LR.ODUE5, LR.ODUE6, IT.ITEM_STATUS"
					+ " FROM LMINST.CIRCTRAN CT JOIN LMINST.LOANRULE LR ON CT.RULEID = LR.RULEID"
					+ " JOIN LMINST.ITEM IT ON CT.ITEMID = IT.ITEMID JOIN LMINST.PATRON P ON CT.PTNID = P.PTNID"
					+ " WHERE CT.STATUS = 'o' AND (? = '???' OR LEFT(IT.LOCID, 3) = ?)" + filter + " ORDER BY P.PTNID, CT.CIRCID";
			try (PreparedStatement ps = prepare(conn, sql, branchId, branchId, ptnClassId, ptnClassId, pref, pref);
					ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					int level = overdueLevel(rs.getTimestamp("DUE"), rs.getString("TYPE"), rs.getInt("WARN_DUE"),
							new int[] { rs.getInt("ODUE1"), rs.getInt("ODUE2"), rs.getInt("ODUE3"), rs.getInt("ODUE4"),
									rs.getInt("ODUE5"), rs.getInt("ODUE6") },
							"rs".indexOf(rs.getString("ITEM_STATUS")) >= 0, now);
					if (level > 0 && (sub == 0 || sub == level)) {
						rows.add(row(rs, "o" + level + " - " + (level == 7 ? "Due soon" : "Overdue, level " + level),
								rs.getInt("ITEMID"), rs.getInt("CIRCID"), -1));
					}
				}
			}
		} else if (major == 'h') {
			String sql = "SELECT " + patron + ", RQ.CIRCID, RQ.ITEMID, RQ.LAST_PICKUP"
					+ " FROM LMINST.RESERVEQ RQ JOIN LMINST.PATRON P ON RQ.PTNID = P.PTNID"
					+ " WHERE RQ.LAST_PICKUP IS NOT NULL AND (? = '???' OR RQ.PICKUPBRANCHID = ?)" + filter
					+ " ORDER BY P.PTNID, RQ.CIRCID";
			try (PreparedStatement ps = prepare(conn, sql, branchId, branchId, ptnClassId, ptnClassId, pref, pref);
					ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					int kind = rs.getTimestamp("LAST_PICKUP").before(now) ? 2 : 1;
					if (sub == 0 || sub == kind) {
						rows.add(row(rs, "h" + kind + " - " + (kind == 1 ? "Hold ready for pickup" : "Hold not picked up"),
								rs.getInt("ITEMID"), rs.getInt("CIRCID"), -1));
					}
				}
			}
		} else if (major == 'f') {
			String sql = "SELECT " + patron + ", F.FINEID, F.ITEMID, F.CIRCID, F.CHARGE_TYPE"
					+ " FROM LMINST.FINETRAN F JOIN LMINST.PATRON P ON F.PTNID = P.PTNID"
					+ " WHERE F.UNPAID > 0 AND (? = '???' OR LEFT(F.LOCID, 3) = ?)" + filter + " ORDER BY P.PTNID, F.FINEID";
			try (PreparedStatement ps = prepare(conn, sql, branchId, branchId, ptnClassId, ptnClassId, pref, pref);
					ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					int kind = java.util.Arrays.asList(FINE_TYPES).indexOf(rs.getString("CHARGE_TYPE"));
					if (kind > 0 && (sub == 0 || sub == kind)) {
						int itemId = rs.getInt("ITEMID");
						int itemOrNone = rs.wasNull() ? -1 : itemId;
						int circId = rs.getInt("CIRCID");
						rows.add(row(rs, "f" + kind + " - " + FINE_LABELS[kind], itemOrNone, rs.wasNull() ? -1 : circId,
								rs.getInt("FINEID")));
					}
				}
			}
		}
		result[0] = values(conn, COLUMNS, rows);
	}

	/**
	 * The overdue level of a loan at now: 1..6 once the sum of ODUE1..ODUEn has passed since due
	 * (days, or minutes when the rule's TYPE is not 'd'; a level of -1 is not used and ends the
	 * levels), 7 in the WARN_DUE before due, 0 otherwise. A recalled item is at level 1 from its due
	 * time.
	 */
	static int overdueLevel(Timestamp due, String type, int warnDue, int[] odue, boolean recalled, Timestamp now) {
		int unit = "d".equals(type) ? Calendar.DAY_OF_MONTH : Calendar.MINUTE;
		if (now.before(due)) {
			return warnDue != -1 && !now.before(add(due, unit, -warnDue)) ? 7 : 0;
		}
		int level = 0;
		int sum = 0;
		for (int i = 0; i < odue.length && odue[i] != -1; i++) {
			sum += odue[i];
			boolean reached = (i == 0 && recalled) || now.after(add(due, unit, sum));
			if (!reached) {
				break;
			}
			level = i + 1;
		}
		return level;
	}

	private static Timestamp add(Timestamp t, int unit, int amount) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t.getTime());
		c.add(unit, amount);
		return new Timestamp(c.getTimeInMillis());
	}

	private static Object[] row(ResultSet rs, String noticeType, int itemId, int circId, int fineId) throws SQLException {
		String pref = rs.getString("COMM_PREF");
		String label = "e".equals(pref) ? "E-mail" : "l".equals(pref) ? "Letter" : "p".equals(pref) ? "Phone" : "";
		return new Object[] { rs.getString("FULLPATRON"), pref + " - " + label, rs.getString("UNIVID"),
				rs.getString("BARCODE"), rs.getString("RFID"), noticeType, String.valueOf(itemId),
				String.valueOf(circId), String.valueOf(fineId) };
	}

	// ---------------------------------------------------------------- patron messages (DBConnectorForPatronCommn)

	/**
	 * CALL CIRADMIN.SELECT_PHOTOCOPY(filterType, filter): the patron messages (PATRONCOMMN), newest
	 * first, with MSGID, PTN_FULL ("id - name"), SUBJECT_RECV, MSG_FULL ("p - Photocopy request"),
	 * DATE_RECV, STATUS_FULL ("u - Unread") and MSG_RECV. filterType: 'a' all, 'i' patron id,
	 * 'n' part of the patron's name, 's' status code, 'd' received between "from|to" (yyyy-mm-dd,
	 * either may be empty).
	 */
	public static void SELECT_PHOTOCOPY(String filterType, String filter, ResultSet[] result) throws SQLException {
		Connection conn = DriverManager.getConnection("jdbc:default:connection");
		char type = filterType == null || filterType.isEmpty() ? 'a' : filterType.charAt(0);
		String text = filter == null ? "" : filter.trim();
		String where = "";
		List<Object> values = new ArrayList<Object>();
		if (type == 'i') {
			where = " WHERE C.PTNID = ?";
			values.add(Integer.parseInt(text));
		} else if (type == 'n') {
			where = " WHERE UPPER(COALESCE(P.FNAME, '') || ' ' || COALESCE(P.LNAME, '')) LIKE ?";
			values.add("%" + text.toUpperCase() + "%");
		} else if (type == 's') {
			where = " WHERE C.STATUS = ?";
			values.add(text.isEmpty() ? "" : text.substring(0, 1).toLowerCase());
		} else if (type == 'd') {
			String[] range = (text + " ").split("\\|", -1);
			where = " WHERE (? = '' OR C.DATE_RECV >= CAST(? AS TIMESTAMP)) AND (? = '' OR C.DATE_RECV <= CAST(? AS TIMESTAMP))";
			String from = range[0].trim();
			String to = range.length > 1 ? range[1].trim() : "";
			values.add(from);
			values.add(from.isEmpty() ? null : from + " 00:00:00");
			values.add(to);
			values.add(to.isEmpty() ? null : to + " 23:59:59");
		}
		String sql = "SELECT C.MSGID, C.PTNID || ' - ' || COALESCE(P.FNAME, '') || ' ' || COALESCE(P.LNAME, '') AS PTN_FULL,"
				+ " COALESCE(C.SUBJECT_RECV, '') AS SUBJECT_RECV,"
				+ " C.MSG_TYPE || ' - ' || CASE C.MSG_TYPE WHEN 'c' THEN 'Comment' WHEN 'q' THEN 'Question'"
				+ " WHEN 'p' THEN 'Photocopy request' WHEN 'l' THEN 'Interlibrary loan request' ELSE '' END AS MSG_FULL,"
				+ " CAST(C.DATE_RECV AS VARCHAR(30)) AS DATE_RECV,"
				+ " C.STATUS || ' - ' || CASE C.STATUS WHEN 'u' THEN 'Unread' WHEN 'p' THEN 'Pending' WHEN 'r' THEN 'Replied'"
				+ " WHEN 'c' THEN 'Complete' ELSE '' END AS STATUS_FULL, COALESCE(C.MSG_RECV, '') AS MSG_RECV"
				+ " FROM LMINST.PATRONCOMMN C LEFT JOIN LMINST.PATRON P ON C.PTNID = P.PTNID" + where
				+ " ORDER BY C.DATE_RECV DESC, C.MSGID DESC";
		result[0] = prepare(conn, sql, values.toArray()).executeQuery();
	}

	// ---------------------------------------------------------------- item statuses (SubItemStatusTabImpl)

	/**
	 * CALL CIRADMIN.SELECT_ITEMSTATUS_CHANGE(lang, status): the items (not deleted) in an item
	 * status, with ITEMID, BARCODE, TITLE, CALL_NUM, FULL_LOC ("locId - name", Thai name for lang
	 * "th") and FULL_STAFF ("staffId - name" of the staff member who last changed the item).
	 */
	public static void SELECT_ITEMSTATUS_CHANGE(String lang, String status, ResultSet[] result) throws SQLException {
		String name = lang != null && lang.toLowerCase().startsWith("t") ? "TH_NAME" : "EN_NAME";
		String sql = "SELECT I.ITEMID, I.BARCODE, B.TITLE, I.CALL_NUM,"
				+ " I.LOCID || CASE WHEN L." + name + " IS NULL THEN '' ELSE ' - ' || L." + name + " END AS FULL_LOC,"
				+ " CASE WHEN S.STAFFID IS NULL THEN '' ELSE S.STAFFID || ' - ' || COALESCE(S.FNAME, '') || ' ' || COALESCE(S.LNAME, '') END AS FULL_STAFF"
				+ " FROM LMINST.ITEM I LEFT JOIN LMINST.BIBBASE B ON I.BIBID = B.BIBID"
				+ " LEFT JOIN LMINST.LOCATION L ON I.LOCID = L.LOCID LEFT JOIN LMINST.STAFF S ON I.STAFFID = S.STAFFID"
				+ " WHERE I.ITEM_STATUS = ? AND I.REC_STATE <> 'd' ORDER BY I.ITEMID";
		result[0] = prepare(DriverManager.getConnection("jdbc:default:connection"), sql, status).executeQuery();
	}

	// ---------------------------------------------------------------- helpers

	private static Date date(String yyyymmdd) {
		return yyyymmdd == null || yyyymmdd.trim().isEmpty() ? null : Date.valueOf(yyyymmdd.trim());
	}

	private static PreparedStatement prepare(Connection conn, String sql, Object... values) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			ps.setObject(i + 1, values[i]);
		}
		return ps;
	}

	/** Rows made here, returned as a result set of text columns. */
	private static ResultSet values(Connection conn, String[] columns, List<Object[]> rows) throws SQLException {
		StringBuilder sql = new StringBuilder("SELECT * FROM (VALUES ");
		List<Object> values = new ArrayList<Object>();
		boolean empty = rows.isEmpty();
		if (empty) {
			rows = new ArrayList<Object[]>();
			rows.add(new Object[columns.length]);
		}
		for (int r = 0; r < rows.size(); r++) {
			sql.append(r == 0 ? "(" : ", (");
			for (int c = 0; c < columns.length; c++) {
				sql.append(c == 0 ? "" : ", ").append("CAST(? AS VARCHAR(1000))");
				values.add(rows.get(r)[c]);
			}
			sql.append(")");
		}
		sql.append(") T(").append(String.join(", ", columns)).append(")");
		if (empty) {
			sql.append(" WHERE 1 = 0");
		}
		return prepare(conn, sql.toString(), values.toArray()).executeQuery();
	}
}
