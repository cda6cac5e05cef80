package com.lm.common.db.procedures;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Stored procedures of schema CATRLIST (record lists), Java procedures in DB2's convention,
 * declared in db/03_catalogue.sql. A record list is a row of LMINST.RECORDLIST (RECLISTID, REC_TYPE
 * b/i/a/p, STATUS e empty, n used, l locked); its record ids are kept in its own table
 * LMINST.RECLIST<id> (RECID), where <id> is the list id as RecordListManager writes it ("007").
 */
public class CATRLIST {

	/** Base table and id column of each record type of a list. */
	private static String[] base(String type) throws SQLException {
		switch (type == null ? ' ' : Character.toLowerCase(type.charAt(0))) {
		case 'b': return new String[] { "LMINST.BIBBASE", "BIBID" };
		case 'i': return new String[] { "LMINST.ITEM", "ITEMID" };
		case 'a': return new String[] { "LMINST.AUTHBASE", "AUTHID" };
		case 'p': return new String[] { "LMINST.PATRON", "PTNID" };
		default: throw new SQLException("CATRLIST: unknown record type '" + type + "'", "22023");
		}
	}

	/** Table of a list: the id is part of a name, so digits only. */
	private static String table(String listId) throws SQLException {
		if (listId == null || !listId.matches("\\d+")) {
			throw new SQLException("CATRLIST: invalid record list id '" + listId + "'", "22023");
		}
		return "LMINST.RECLIST" + listId;
	}

	/**
	 * CALL CATRLIST.INIT_RECLISTXXX(listId): makes the list's table when it doesn't exist yet
	 * (RecordListManager.getCountOfRecordID calls it for a list that has none).
	 */
	public static void INIT_RECLISTXXX(String listId) throws SQLException {
		Connection conn = DriverManager.getConnection("jdbc:default:connection");
		try (Statement st = conn.createStatement()) {
			st.execute("CREATE TABLE IF NOT EXISTS " + table(listId) + " (RECID INTEGER NOT NULL PRIMARY KEY)");
		}
	}

	/**
	 * CALL CATRLIST.INSERT_RECID(listId, ids): adds the ids (a group of ids separated by blanks, as
	 * TableUtil.normalizeID makes them; null for an empty group) that the list doesn't hold yet.
	 */
	public static void INSERT_RECID(String listId, String ids) throws SQLException {
		String sql = "MERGE INTO " + table(listId) + " (RECID) KEY (RECID) VALUES (?)";
		each(sql, ids);
	}

	/** CALL CATRLIST.SUBSTRACT_RECID(listId, ids): takes the ids out of the list. */
	public static void SUBSTRACT_RECID(String listId, String ids) throws SQLException {
		each("DELETE FROM " + table(listId) + " WHERE RECID = ?", ids);
	}

	private static void each(String sql, String ids) throws SQLException {
		if (ids == null || ids.trim().isEmpty()) {
			return;
		}
		Connection conn = DriverManager.getConnection("jdbc:default:connection");
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (String id : ids.trim().split("\\s+")) {
				try {
					ps.setInt(1, Integer.parseInt(id));
				} catch (NumberFormatException e) {
					throw new SQLException("CATRLIST: invalid record id '" + id + "'", "22018");
				}
				ps.executeUpdate();
			}
		}
	}

	/**
	 * CALL CATRLIST.COPY_RECLISTXXX(from, to): adds the records of list "from" to list "to"
	 * (records "to" holds already stay once).
	 */
	public static void COPY_RECLISTXXX(String from, String to) throws SQLException {
		INIT_RECLISTXXX(to);
		Connection conn = DriverManager.getConnection("jdbc:default:connection");
		try (Statement st = conn.createStatement()) {
			st.executeUpdate("MERGE INTO " + table(to) + " (RECID) KEY (RECID) SELECT RECID FROM " + table(from));
		}
	}

	/**
	 * CALL CATRLIST.COMPAREDATA(type, listId): the ids of the list that are still records of the
	 * type (not deleted), one column; the record list editor drops the others from the list.
	 */
	public static void COMPAREDATA(String type, String listId, ResultSet[] rs) throws SQLException {
		String[] base = base(type);
		String deleted = "LMINST.PATRON".equals(base[0]) ? "" : " AND B.REC_STATE <> 'd'";
		Connection conn = DriverManager.getConnection("jdbc:default:connection");
		rs[0] = conn.createStatement().executeQuery("SELECT L.RECID FROM " + table(listId) + " L JOIN " + base[0]
				+ " B ON B." + base[1] + " = L.RECID" + deleted + " ORDER BY L.RECID");
	}

	/**
	 * CALL CATRLIST.RECORDLIST_SEARCH(listId, mode, count OUT, status OUT): the records of the list
	 * with the columns the record list screens read: BIBID, DISPLAY (title) of a bibliographic
	 * list; ITEMID, DISPLAY (title of the item's record), BARCODE of an item list; AUTHID, DISPLAY
	 * (heading) of an authority list; PTNID, NAME of a patron list. count = number of rows (text), status
	 * "OK". Deleted records are left out.
	 */
	public static void RECORDLIST_SEARCH(String listId, String mode, String[] count, String[] status, ResultSet[] rs)
			throws SQLException {
		Connection conn = DriverManager.getConnection("jdbc:default:connection");
		String type;
		try (PreparedStatement ps = conn.prepareStatement("SELECT REC_TYPE FROM LMINST.RECORDLIST WHERE RECLISTID = ?")) {
			ps.setInt(1, Integer.parseInt(listId));
			try (ResultSet r = ps.executeQuery()) {
				if (!r.next()) {
					throw new SQLException("CATRLIST: no record list " + listId, "02000");
				}
				type = r.getString(1);
			}
		}
		INIT_RECLISTXXX(listId);
		String list = table(listId);
		String select;
		switch (Character.toLowerCase(type.charAt(0))) {
		case 'b':
			select = "SELECT B.BIBID, COALESCE(B.TITLE, '') DISPLAY FROM " + list + " L JOIN LMINST.BIBBASE B ON B.BIBID = L.RECID"
					+ " WHERE B.REC_STATE <> 'd' ORDER BY B.BIBID";
			break;
		case 'i':
			select = "SELECT I.ITEMID, COALESCE(B.TITLE, '') DISPLAY, COALESCE(I.BARCODE, '') BARCODE FROM " + list
					+ " L JOIN LMINST.ITEM I ON I.ITEMID = L.RECID LEFT JOIN LMINST.BIBBASE B ON B.BIBID = I.BIBID"
					+ " WHERE I.REC_STATE <> 'd' ORDER BY I.ITEMID";
			break;
		case 'a':
			select = "SELECT A.AUTHID, COALESCE((SELECT T.DATA FROM LMINST.AUTHTAG T WHERE T.AUTHID = A.AUTHID AND T.TAG LIKE '1%'"
					+ " ORDER BY T.TAG, T.\"ORDER\" FETCH FIRST 1 ROW ONLY), '') DISPLAY FROM " + list
					+ " L JOIN LMINST.AUTHBASE A ON A.AUTHID = L.RECID WHERE A.REC_STATE <> 'd' ORDER BY A.AUTHID";
			break;
		case 'p':
			select = "SELECT P.PTNID, TRIM(COALESCE(P.FNAME, '') || ' ' || COALESCE(P.LNAME, '')) NAME FROM " + list
					+ " L JOIN LMINST.PATRON P ON P.PTNID = L.RECID ORDER BY P.PTNID";
			break;
		default:
			throw new SQLException("CATRLIST: unknown record type '" + type + "'", "22023");
		}
		try (Statement st = conn.createStatement(); ResultSet r = st.executeQuery("SELECT COUNT(*) FROM (" + select + ") X")) {
			r.next();
			count[0] = String.valueOf(r.getInt(1));
		}
		status[0] = "OK";
		rs[0] = conn.createStatement().executeQuery(select);
	}
}
