/*
 * Stored procedures behind the record editor: an item's circulation history, deleting a record's
 * editing history, and call number suggestions. Each procedure works on the caller's own
 * connection from connection(). Tables are named with the S prefix. ITEMCIRCHIST runs the same
 * query on the current and the archived loan tables, filters and counts the rows in Java, and
 * merges them. BROWSE_CALL_NUM merges bibliographic tag data and item call numbers into one list
 * keyed by display text. Both build their result sets by handing plain rows and column types to
 * GNSEARCH.values.
 */
package com.lm.common.db.procedures;

import com.lm.circulation.common.code.CodeCircdetail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stored procedures of schema CATRCEDT (record editing), Java procedures in DB2's convention,
 * declared in db/02_search.sql.
 */
public class CATRCEDT {

	/**
	 * Every table name is appended to this schema prefix, so S + "OLD" + "CIRCTRAN" gives
	 * LMINST.OLDCIRCTRAN.
	 */
	private static final String S = "LMINST.";

	/**
	 * ITEMCIRCHIST(itemId, language, circulation type codes ("oir"), from, to): the circulation
	 * history of an item (ItemCircHistoryComposite), current and closed loans: one row a
	 * transaction (circulation id, patron, date, type, staff, branch), then the count of each type.
	 * An empty from or to leaves that end open.
	 */
	public static void ITEMCIRCHIST(Integer itemId, String lang, String circTypes, String from, String to, ResultSet[] history,
			ResultSet[] totals) throws SQLException {
		Connection c = connection();
		List<Object[]> rows = new ArrayList<Object[]>();
		Map<String, Integer> count = new LinkedHashMap<String, Integer>();
		String types = circTypes == null ? "" : circTypes;
		// The empty prefix reads the current loan tables and "OLD" the archived ones. A pair is
		// skipped when either of its tables is absent, so the history still comes back from
		// whichever pair exists.
		for (String prefix : new String[] { "", "OLD" }) {
			if (!exists(c, prefix + "CIRCTRAN") || !exists(c, prefix + "CIRCDETAIL")) {
				continue;
			}
			StringBuilder sql = new StringBuilder("SELECT T.CIRCID, COALESCE(P.BARCODE, CAST(T.PTNID AS VARCHAR)), D.\"DATE\", D.CIRC_TYPE, "
					+ "COALESCE(ST.LOGIN, CAST(D.STAFFID AS VARCHAR)), D.BRANCHID FROM " + S + prefix + "CIRCTRAN T JOIN " + S + prefix
					+ "CIRCDETAIL D ON D.CIRCID = T.CIRCID LEFT JOIN " + S + "PATRON P ON P.PTNID = T.PTNID LEFT JOIN " + S
					+ "STAFF ST ON ST.STAFFID = D.STAFFID WHERE T.ITEMID = ?");
			List<Object> params = new ArrayList<Object>();
			// A null item id is bound as 0.
			params.add(itemId == null ? 0 : itemId);
			if (from != null && from.trim().length() > 0) {
				sql.append(" AND D.\"DATE\" >= ?");
				// Timestamp.valueOf accepts only yyyy-mm-dd hh:mm:ss[.f…] and throws
				// IllegalArgumentException for a date alone.
				params.add(Timestamp.valueOf(from.trim()));
			}
			if (to != null && to.trim().length() > 0) {
				sql.append(" AND D.\"DATE\" <= ?");
				params.add(Timestamp.valueOf(to.trim()));
			}
			sql.append(" ORDER BY D.\"DATE\"");
			PreparedStatement ps = c.prepareStatement(sql.toString());
			try {
				for (int i = 0; i < params.size(); i++) {
					ps.setObject(i + 1, params.get(i));
				}
				ResultSet r = ps.executeQuery();
				while (r.next()) {
					String type = r.getString(4);
					// The type filter runs here, not in SQL. A row is kept only when the first
					// character of its CIRC_TYPE occurs in circTypes, so a null or empty circTypes
					// yields no rows.
					if (type == null || types.indexOf(type.charAt(0)) < 0) {
						continue;
					}
					rows.add(new Object[] { r.getString(1), r.getString(2), r.getString(3), CodeCircdetail.getFullDesc(type.charAt(0), true, " - "),
							r.getString(5), r.getString(6) });
					// Counts are keyed by the full CIRC_TYPE text. The LinkedHashMap keeps the
					// order in which each type first appears, and the totals rows follow that
					// order.
					count.put(type, count.containsKey(type) ? count.get(type) + 1 : 1);
				}
			} finally {
				ps.close();
			}
		}
		// Each query sorts only its own rows, so the merged list is sorted again by the date
		// column, compared as strings.
		rows.sort((a, b) -> String.valueOf(a[2]).compareTo(String.valueOf(b[2])));
		history[0] = GNSEARCH.values(c, new String[] { "CIRCID", "PATRON", "DATE", "CIRCULATION", "STAFF", "BRANCHID" }, new int[] {
				Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR }, rows);
		List<Object[]> sums = new ArrayList<Object[]>();
		for (Map.Entry<String, Integer> e : count.entrySet()) {
			sums.add(new Object[] { e.getKey(), e.getValue() });
		}
		totals[0] = GNSEARCH.values(c, new String[] { "CIRC_TYPE", "TOTAL" }, new int[] { Types.VARCHAR, Types.INTEGER }, sums);
	}

	/**
	 * DELETE_HISTORY(record type, record id, from, to): deletes the editing history of a record
	 * (BIB/AUTH/HOLD/ITEM/PTNUPDATEHIST) between two days (yyyy-mm-dd, both included).
	 */
	public static void DELETE_HISTORY(String recType, String recId, String from, String to) throws SQLException {
		String table;
		String id;
		// A null or empty recType becomes ' ', which reaches the default case and fails with
		// SQLSTATE 22023.
		switch (recType == null || recType.length() == 0 ? ' ' : recType.charAt(0)) {
		case 'a':
			table = "AUTHUPDATEHIST";
			id = "AUTHID";
			break;
		case 'b':
			table = "BIBUPDATEHIST";
			id = "BIBID";
			break;
		case 'h':
			table = "HOLDUPDATEHIST";
			id = "HOLDID";
			break;
		case 'i':
			table = "ITEMUPDATEHIST";
			id = "ITEMID";
			break;
		case 'p':
			table = "PTNUPDATEHIST";
			id = "PTNID";
			break;
		default:
			throw new SQLException("CATRCEDT.DELETE_HISTORY: unknown record type '" + recType + "'", "22023");
		}
		PreparedStatement ps = connection().prepareStatement("DELETE FROM " + S + table + " WHERE " + id + " = ? AND \"DATE\" >= ? AND \"DATE\" <= ?");
		try {
			// recId must parse as an int once trimmed.
			ps.setInt(1, Integer.parseInt(recId.trim()));
			// Padding the from day to 00:00:00 and the to day to 23:59:59 keeps both whole days in
			// the range.
			ps.setTimestamp(2, Timestamp.valueOf(from.trim() + " 00:00:00"));
			ps.setTimestamp(3, Timestamp.valueOf(to.trim() + " 23:59:59"));
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * BROWSE_CALL_NUM(call number prefix with %): call numbers already given that start with it,
	 * offered by the editor's call number fields: DISPLAY, DATA and POSITION of the call number
	 * fields of bibliographic records (050, 060, 082, 090, 099), and item call numbers (no
	 * POSITION).
	 */
	public static void BROWSE_CALL_NUM(String pattern, ResultSet[] rs) throws SQLException {
		Connection c = connection();
		Map<String, Object[]> found = new LinkedHashMap<String, Object[]>();
		// Each of the two queries returns at most 20 rows, so the list holds at most 40 entries.
		PreparedStatement ps = c.prepareStatement("SELECT DISTINCT DATA, POSITION FROM " + S + "BIBTAG WHERE TAG IN ('050', '060', '082', '090', '099')"
				+ " AND DATA LIKE ? ORDER BY DATA FETCH FIRST 20 ROWS ONLY");
		try {
			ps.setString(1, pattern);
			ResultSet r = ps.executeQuery();
			while (r.next()) {
				String display = display(r.getString(1), r.getString(2));
				// Entries are keyed by display text, so a later tag row with the same display
				// replaces an earlier one.
				found.put(display, new Object[] { display, r.getString(1), r.getString(2) });
			}
		} finally {
			ps.close();
		}
		ps = c.prepareStatement("SELECT DISTINCT CALL_NUM FROM " + S + "ITEM WHERE CALL_NUM LIKE ? ORDER BY CALL_NUM FETCH FIRST 20 ROWS ONLY");
		try {
			ps.setString(1, pattern);
			ResultSet r = ps.executeQuery();
			while (r.next()) {
				// An item call number is added only when no entry already has that text as its
				// key. Its DATA equals the call number and its POSITION is empty.
				if (!found.containsKey(r.getString(1))) {
					found.put(r.getString(1), new Object[] { r.getString(1), r.getString(1), "" });
				}
			}
		} finally {
			ps.close();
		}
		List<Object[]> rows = new ArrayList<Object[]>(found.values());
		// The merged entries are sorted by display text.
		rows.sort((a, b) -> String.valueOf(a[0]).compareTo(String.valueOf(b[0])));
		rs[0] = GNSEARCH.values(c, new String[] { "DISPLAY", "DATA", "POSITION" }, new int[] { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR },
				rows);
	}

	/** Subfield data of a tag row joined by spaces ("[a1,4][b5,7]" marks where each subfield ends). */
	private static String display(String data, String position) {
		if (position == null || position.length() == 0) {
			return data;
		}
		StringBuilder sb = new StringBuilder();
		int start = 0;
		// Each match yields the end offset that follows a comma, capped at the data length. For
		// example, data "QA76.J38" with position "[a1,4][b5,8]" gives ends 4 and 8, producing
		// "QA76" then ".J38", joined as "QA76 .J38". An end not past the previous one is skipped,
		// and if no piece is found the data comes back unchanged.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile(",(\\d+)\\]").matcher(position);
		while (m.find()) {
			int end = Math.min(Integer.parseInt(m.group(1)), data.length());
			if (end > start) {
				sb.append(sb.length() == 0 ? "" : " ").append(data.substring(start, end).trim());
			}
			start = end;
		}
		return sb.length() == 0 ? data : sb.toString();
	}

	private static boolean exists(Connection c, String table) throws SQLException {
		// The table name is matched within schema LMINST, and any row returned counts as the table
		// existing.
		ResultSet t = c.getMetaData().getTables(null, "LMINST", table, null);
		try {
			return t.next();
		} finally {
			t.close();
		}
	}

	/**
	 * "jdbc:default:connection" is the connection of the SQL statement that called the procedure,
	 * so the procedure's work shares that session.
	 */
	private static Connection connection() throws SQLException {
		return DriverManager.getConnection("jdbc:default:connection");
	}
}
