package com.lm.common.db.procedures;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Stored procedures and SQL functions of schema CIRCMMON (circulation common), Java procedures in
 * DB2's convention, declared in db/04_circulation.sql. REGEXMATCH, the schema's function of
 * record searches, lives here too.
 */
public class CIRCMMON {

	/**
	 * CALL CIRCMMON.GET_RETURN_STATUS(itemId, OUT status): the status an item takes when it comes
	 * back to the shelf (check-in without a hold, unmarking an item status): 'o' while a loan of
	 * it is still open, otherwise 'a' (available).
	 */
	public static void GET_RETURN_STATUS(int itemId, String[] status) throws SQLException {
		Connection conn = DriverManager.getConnection("jdbc:default:connection");
		try (PreparedStatement ps = conn.prepareStatement(
				"SELECT COUNT(*) FROM LMINST.CIRCTRAN WHERE ITEMID = ? AND STATUS = 'o'")) {
			ps.setInt(1, itemId);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				status[0] = rs.getInt(1) > 0 ? "o" : "a";
			}
		}
	}

	/**
	 * CALL CIRCMMON.PTN_S_LOAD(ptnId): everything a patron session shows, as eight result sets in
	 * the order PatronSession reads them: the patron, the patron's class, the patron's open
	 * transactions (loans, pending and holds), their details, the patron's fines with item titles,
	 * the payments of those fines, the patron's holds with item and title, and every item those
	 * rows name with its title (and its call number or its title's, CALLNUM_LOOKUP). A missing patron gives an empty first result set.
	 */
	public static void PTN_S_LOAD(int ptnId, ResultSet[] patron, ResultSet[] patronClass, ResultSet[] circTran,
			ResultSet[] circDetail, ResultSet[] fines, ResultSet[] finePaid, ResultSet[] reserves, ResultSet[] items)
			throws SQLException {
		Connection conn = DriverManager.getConnection("jdbc:default:connection");
		patron[0] = query(conn, "SELECT * FROM LMINST.PATRON WHERE PTNID = ?", ptnId);
		patronClass[0] = query(conn, "SELECT PC.* FROM LMINST.PATRONCLASS PC JOIN LMINST.PATRON P"
				+ " ON P.PTNCLASSID = PC.PTNCLASSID WHERE P.PTNID = ?", ptnId);
		circTran[0] = query(conn, "SELECT * FROM LMINST.CIRCTRAN WHERE PTNID = ? ORDER BY CIRCID", ptnId);
		circDetail[0] = query(conn, "SELECT CD.* FROM LMINST.CIRCDETAIL CD JOIN LMINST.CIRCTRAN CT"
				+ " ON CD.CIRCID = CT.CIRCID WHERE CT.PTNID = ? ORDER BY CD.CIRCID, CD.\"DATE\"", ptnId);
		fines[0] = query(conn, "SELECT FT.*, CASE WHEN BT.TITLE IS NULL THEN '' ELSE BT.TITLE END AS TITLE"
				+ " FROM (LMINST.FINETRAN FT LEFT JOIN LMINST.ITEM IT ON FT.ITEMID = IT.ITEMID)"
				+ " LEFT JOIN LMINST.BIBBASE BT ON IT.BIBID = BT.BIBID WHERE FT.PTNID = ? ORDER BY FT.FINEID", ptnId);
		finePaid[0] = query(conn, "SELECT FP.* FROM LMINST.FINEPAIDTRAN FP JOIN LMINST.FINETRAN FT"
				+ " ON FP.FINEID = FT.FINEID WHERE FT.PTNID = ? ORDER BY FP.FINEID, FP.PAY_DATE", ptnId);
		reserves[0] = query(conn, "SELECT RQ.CIRCID, RQ.PTNID, RE.ITEMID, RE.BIBID, RQ.RENTRYID, RQ.PICKUPBRANCHID,"
				+ " RQ.RESERVE_DATE, RQ.LAST_PICKUP, RQ.NOT_WANT_AFTER, RQ.LEVEL, RQ.QORDER, RQ.NOTE,"
				+ " COALESCE(P.FNAME, '') || ' ' || COALESCE(P.LNAME, '') AS PNAME,"
				+ " COALESCE(IT.BARCODE, '') AS BARCODE,"
				+ " COALESCE(CIRCMMON.CALLNUM_LOOKUP(IT.CALL_NUM, RE.BIBID), '') AS CALL_NUM,"
				+ " COALESCE(IT.ACCESSION, '') AS ACCESSION, COALESCE(IT.ITEM_STATUS, ' ') AS ITEM_STATUS,"
				+ " COALESCE(BB.TITLE, '') AS TITLE"
				+ " FROM LMINST.RESERVEQ RQ JOIN LMINST.RESERVEDENTRY RE ON RQ.RENTRYID = RE.RENTRYID"
				+ " JOIN LMINST.PATRON P ON RQ.PTNID = P.PTNID"
				+ " LEFT JOIN LMINST.ITEM IT ON RE.ITEMID = IT.ITEMID"
				+ " LEFT JOIN LMINST.BIBBASE BB ON RE.BIBID = BB.BIBID"
				+ " WHERE RQ.PTNID = ? ORDER BY RQ.CIRCID, RQ.RENTRYID", ptnId);
		StringBuilder itemColumns = new StringBuilder();
		try (PreparedStatement ps = conn.prepareStatement("SELECT * FROM LMINST.ITEM WHERE 1 = 0");
				ResultSet rs = ps.executeQuery()) {
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				String column = rs.getMetaData().getColumnLabel(i);
				itemColumns.append(column.equals("CALL_NUM") ? "CIRCMMON.CALLNUM_LOOKUP(IT.CALL_NUM, IT.BIBID) AS CALL_NUM"
						: "IT.\"" + column + "\"").append(", ");
			}
		}
		items[0] = query(conn, "SELECT " + itemColumns + "BT.TITLE FROM LMINST.ITEM IT JOIN LMINST.BIBBASE BT ON BT.BIBID = IT.BIBID"
				+ " WHERE IT.ITEMID IN (SELECT ITEMID FROM LMINST.CIRCTRAN WHERE PTNID = ?"
				+ " UNION SELECT ITEMID FROM LMINST.FINETRAN WHERE PTNID = ?"
				+ " UNION SELECT RE.ITEMID FROM LMINST.RESERVEQ RQ JOIN LMINST.RESERVEDENTRY RE"
				+ " ON RQ.RENTRYID = RE.RENTRYID WHERE RQ.PTNID = ?) ORDER BY IT.ITEMID", ptnId, ptnId, ptnId);
	}

	/**
	 * CALL CIRCMMON.FINE_ADD_PHOTO(locId, ptnId, fee, note, time): charges a patron for photocopies:
	 * a photocopy fine (charge type 'p') of the fee, unpaid, and the patron's amount owed, number
	 * of photocopy uses and last circulation time raised accordingly. time is the text of a
	 * timestamp ("yyyy-mm-dd hh:mm:ss.f").
	 */
	public static void FINE_ADD_PHOTO(String locId, int ptnId, double fee, String note, String time) throws SQLException {
		Timestamp when = Timestamp.valueOf(time.replace("'", "").trim());
		Connection conn = DriverManager.getConnection("jdbc:default:connection");
		try (PreparedStatement ps = conn.prepareStatement("INSERT INTO LMINST.FINETRAN (LOCID, PTNID, ITEMID, CIRCID,"
				+ " \"DATE\", FINE, PROC_FEE, BILL_FEE, OTHER_FEE, CHARGE_TYPE, AMT, UNPAID, NOTE)"
				+ " VALUES (?, ?, -1, -1, ?, 0, 0, 0, ?, 'p', ?, ?, ?)")) {
			ps.setString(1, locId);
			ps.setInt(2, ptnId);
			ps.setTimestamp(3, when);
			ps.setDouble(4, fee);
			ps.setDouble(5, fee);
			ps.setDouble(6, fee);
			ps.setString(7, note == null ? "" : note);
			ps.executeUpdate();
		}
		try (PreparedStatement ps = conn.prepareStatement("UPDATE LMINST.PATRON SET OWED = OWED + ?,"
				+ " PHOTO_USE = PHOTO_USE + 1, LAST_CIRC = ? WHERE PTNID = ?")) {
			ps.setDouble(1, fee);
			ps.setTimestamp(2, when);
			ps.setInt(3, ptnId);
			if (ps.executeUpdate() != 1) {
				throw new SQLException("CIRCMMON.FINE_ADD_PHOTO: no patron " + ptnId, "02000");
			}
		}
	}

	/**
	 * CIRCMMON.CALLNUM_LOOKUP(callNum, bibId), a function used in SELECT lists: the call number an
	 * item shows, its own when it has one, else the call number of its bibliographic record. It
	 * runs in the database server, which passes its connection as the first argument.
	 */
	public static String CALLNUM_LOOKUP(Connection conn, String callNum, Integer bibId) throws SQLException {
		if ((callNum != null && callNum.trim().length() > 0) || bibId == null) {
			return callNum;
		}
		try (PreparedStatement ps = conn.prepareStatement("SELECT CALL_NUM FROM LMINST.BIBBASE WHERE BIBID = ?")) {
			ps.setInt(1, bibId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() && rs.getString(1) != null ? rs.getString(1) : callNum;
			}
		}
	}

	/**
	 * &lt;schema&gt;.REGEXMATCH(pattern, value), a function used in WHERE clauses as
	 * {@code REGEXMATCH(..) = 1}: 1 when the regular expression finds a match in the value, else 0
	 * (also for a NULL value or a pattern that does not compile).
	 */
	public static int REGEXMATCH(String pattern, String value) {
		if (pattern == null || value == null) {
			return 0;
		}
		try {
			return Pattern.compile(pattern).matcher(value).find() ? 1 : 0;
		} catch (PatternSyntaxException e) {
			return 0;
		}
	}

	private static ResultSet query(Connection conn, String sql, int... ids) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < ids.length; i++) {
			ps.setInt(i + 1, ids[i]);
		}
		return ps.executeQuery();
	}
}
