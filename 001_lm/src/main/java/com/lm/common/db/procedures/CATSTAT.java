package com.lm.common.db.procedures;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stored procedures of schema CATSTAT (catalogue statistics), Java procedures in DB2's convention,
 * declared in db/03_catalogue.sql. GET_CATSTAT lists the saved queries (QueryManagementComp);
 * BIBCATSTAT, AUTHCATSTAT and ITEMCATSTAT compute one report of a saved query (ReportViewComp).
 * <p>
 * A report is a record field of code values (RECFIELD, data type 'e', e.g. MAT_TYPE), or for
 * bibliographic records LC_CALL (class letters of the LC call numbers indexed), YEAR (BIBBASE.YEAR)
 * or HISTORY (actions of the record history). The rows are those ReportViewComp shows and its
 * charts read (DataSetFactory), COPIES last:
 * <ul>
 * <li>field statistics (query type 'f'): CODE, DESCRIPTION, COPIES; LC_CALL and YEAR: CODE, COPIES,
 * PERCENT (ReportViewComp sorts by the first three columns)</li>
 * <li>periodic ('p'), all records ('a'): PERIOD first; by staff ('s') or location ('l'): STAFF or
 * LOCATION, then PERIOD. PERIOD is yyyy, mm/yyyy or yyyy-mm-dd by the time resolution y, m, d of
 * the query, over the date field (CREATED or UPDATED) from dateFrom to dateTo, both included.</li>
 * </ul>
 * Deleted records are left out. When the session holds the records of the query's search
 * (SESSION.SEARCHRESULT, column ID), only those are counted.
 */
public class CATSTAT {

	/** CALL CATSTAT.GET_CATSTAT(): the saved queries with the first name of their staff. */
	public static void GET_CATSTAT(ResultSet[] rs) throws SQLException {
		Connection conn = DriverManager.getConnection("jdbc:default:connection");
		rs[0] = conn.createStatement().executeQuery("SELECT C.CATSTATID, C.CSNAME, C.UPDATED, COALESCE(S.FNAME, '') FNAME"
				+ " FROM LMINST.CATSTAT C LEFT JOIN LMINST.STAFF S ON S.STAFFID = C.STAFFID ORDER BY C.CATSTATID");
	}

	/** CALL CATSTAT.BIBCATSTAT(recType, queryType, timeRes, dateField, report, dateFrom, dateTo, groupMode, lang). */
	public static void BIBCATSTAT(String recType, String queryType, String timeRes, String dateField, String report,
			Date dateFrom, Date dateTo, String groupMode, String lang, ResultSet[] rs) throws SQLException {
		rs[0] = stat('b', queryType, timeRes, dateField, report, dateFrom, dateTo, groupMode, lang);
	}

	/** CALL CATSTAT.AUTHCATSTAT(queryType, timeRes, dateField, report, dateFrom, dateTo, groupMode, lang). */
	public static void AUTHCATSTAT(String queryType, String timeRes, String dateField, String report,
			Date dateFrom, Date dateTo, String groupMode, String lang, ResultSet[] rs) throws SQLException {
		rs[0] = stat('a', queryType, timeRes, dateField, report, dateFrom, dateTo, groupMode, lang);
	}

	/** CALL CATSTAT.ITEMCATSTAT(queryType, timeRes, dateField, report, dateFrom, dateTo, groupMode, lang). */
	public static void ITEMCATSTAT(String queryType, String timeRes, String dateField, String report,
			Date dateFrom, Date dateTo, String groupMode, String lang, ResultSet[] rs) throws SQLException {
		rs[0] = stat('i', queryType, timeRes, dateField, report, dateFrom, dateTo, groupMode, lang);
	}

	private static ResultSet stat(char recType, String queryType, String timeRes, String dateField, String report,
			Date dateFrom, Date dateTo, String groupMode, String lang) throws SQLException {
		Connection conn = DriverManager.getConnection("jdbc:default:connection");
		String base, id, hist, location;
		switch (recType) {
		case 'b': base = "BIBBASE"; id = "BIBID"; hist = "BIBUPDATEHIST"; location = "R.BRANCHID"; break;
		case 'a': base = "AUTHBASE"; id = "AUTHID"; hist = "AUTHUPDATEHIST"; location = "''"; break;
		default: base = "ITEM"; id = "ITEMID"; hist = "ITEMUPDATEHIST"; location = "R.LOCID"; break;
		}
		boolean periodic = "p".equalsIgnoreCase(queryType);
		char group = periodic && groupMode != null && groupMode.length() > 0 ? Character.toLowerCase(groupMode.charAt(0)) : 'a';
		String desc = "TH".equalsIgnoreCase(lang) ? "TH_DESC" : "EN_DESC";
		List<Object> params = new ArrayList<>();

		// the records counted: not deleted, within the search, within the period
		StringBuilder where = new StringBuilder(" WHERE R.REC_STATE <> 'd'");
		if (hasTable(conn, "SESSION", "SEARCHRESULT")) {
			where.append(" AND R.").append(id).append(" IN (SELECT ID FROM SESSION.SEARCHRESULT)");
		}
		String date = null;
		if (periodic) {
			if (dateField == null || !dateField.matches("CREATED|UPDATED")) {
				throw new SQLException("CATSTAT: date field must be CREATED or UPDATED, not '" + dateField + "'", "22023");
			}
			date = "R." + dateField;
			if (dateFrom != null) {
				where.append(" AND ").append(date).append(" >= ?");
				params.add(dateFrom);
			}
			if (dateTo != null) {
				where.append(" AND ").append(date).append(" < DATEADD(DAY, 1, CAST(? AS DATE))");
				params.add(dateTo);
			}
		}

		// the key columns before the report's own: staff or location, then period
		List<String> keys = new ArrayList<>();
		StringBuilder from = new StringBuilder(" FROM LMINST.").append(base).append(" R");
		if (group == 's') {
			// the staff of the record's history entry of that date: its creation or its latest change
			String which = "CREATED".equals(dateField) ? "MIN" : "MAX";
			from.append(" LEFT JOIN LMINST.").append(hist).append(" H0 ON H0.").append(id).append(" = R.").append(id)
					.append(" AND H0.\"DATE\" = (SELECT ").append(which).append("(H1.\"DATE\") FROM LMINST.").append(hist)
					.append(" H1 WHERE H1.").append(id).append(" = R.").append(id).append(")")
					.append(" LEFT JOIN LMINST.STAFF S0 ON S0.STAFFID = H0.STAFFID");
			keys.add("COALESCE(S0.LOGIN, '-') STAFF");
		} else if (group == 'l') {
			keys.add("COALESCE(" + location + ", '-') LOCATION");
		}
		if (periodic) {
			keys.add(period(date, timeRes) + " PERIOD");
		}

		String rep = report == null ? "" : report.trim().toUpperCase();
		String[] code; // expression of the code, and its description (null: no description column)
		if (recType == 'b' && rep.equals("LC_CALL")) {
			from.append(" JOIN LMINST.IDXLCCALL X ON X.ID = R.BIBID AND X.REC_TYPE = 'b'")
					.append(" JOIN LMINST.COUNTLCCALL V ON V.VALUEID = X.VALUEID");
			code = new String[] { "COALESCE(NULLIF(REGEXP_SUBSTR(UPPER(TRIM(V.DISPLAY)), '^[A-Z]+'), ''), '-')", null };
		} else if (recType == 'b' && rep.equals("YEAR")) {
			code = new String[] { "COALESCE(NULLIF(TRIM(R.YEAR), ''), '-')", null };
		} else if (recType == 'b' && rep.equals("HISTORY")) {
			from.append(" JOIN LMINST.").append(hist).append(" HX ON HX.").append(id).append(" = R.").append(id);
			code = new String[] { "HX.ACTION", "CASE HX.ACTION WHEN 'c' THEN 'Create record' WHEN 'e' THEN 'Edit record'"
					+ " WHEN 'd' THEN 'Delete record' WHEN 'i' THEN 'Import record' WHEN 'm' THEN 'Merge record' ELSE HX.ACTION END" };
		} else {
			int fieldId = fieldId(conn, recType, rep);
			from.append(" LEFT JOIN LMINST.RECFIELDCODE RC ON RC.FIELDID = ").append(fieldId).append(" AND RC.CODE = R.").append(rep);
			code = new String[] { "COALESCE(R." + rep + ", '')", "COALESCE(RC." + desc + ", '')" };
		}

		StringBuilder select = new StringBuilder("SELECT ");
		StringBuilder groupBy = new StringBuilder();
		for (String k : keys) {
			select.append(k).append(", ");
			groupBy.append(k.substring(0, k.lastIndexOf(' '))).append(", ");
		}
		select.append(code[0]).append(" CODE, ");
		groupBy.append(code[0]);
		if (code[1] != null) {
			select.append(code[1]).append(" DESCRIPTION, ");
			groupBy.append(", ").append(code[1]);
		}
		// history counts its entries, the other reports their records
		String copies = rep.equals("HISTORY") ? "COUNT(*)" : "COUNT(DISTINCT R." + id + ")";
		select.append(copies).append(" COPIES");
		if (code[1] == null && keys.isEmpty()) {
			// the report view needs three columns: the share of each code, in per cent
			select.append(", CAST(").append(copies).append(" * 100.0 / SUM(").append(copies).append(") OVER () AS DECIMAL(5, 2)) PERCENT");
		}
		String sql = select.toString() + from + where + " GROUP BY " + groupBy + " ORDER BY " + groupBy;

		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < params.size(); i++) {
			ps.setObject(i + 1, params.get(i));
		}
		return ps.executeQuery();
	}

	/** The period text of a date: yyyy, mm/yyyy or yyyy-mm-dd (DataSetFactory reads these forms). */
	private static String period(String date, String timeRes) {
		switch (timeRes == null || timeRes.isEmpty() ? 'y' : Character.toLowerCase(timeRes.charAt(0))) {
		case 'm': return "LPAD(CAST(MONTH(" + date + ") AS VARCHAR), 2, '0') || '/' || CAST(YEAR(" + date + ") AS VARCHAR)";
		case 'd': return "CAST(CAST(" + date + " AS DATE) AS VARCHAR)";
		default: return "CAST(YEAR(" + date + ") AS VARCHAR)";
		}
	}

	/** FIELDID of a code field of the record type (RECFIELD, data type 'e'). */
	private static int fieldId(Connection conn, char recType, String name) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(
				"SELECT FIELDID FROM LMINST.RECFIELD WHERE REC_TYPE = ? AND RFNAME = ? AND DATA_TYPE = 'e'")) {
			ps.setString(1, String.valueOf(recType));
			ps.setString(2, name);
			try (ResultSet r = ps.executeQuery()) {
				if (r.next()) {
					return r.getInt(1);
				}
			}
		}
		throw new SQLException("CATSTAT: '" + name + "' is no code field of record type " + recType, "22023");
	}

	private static boolean hasTable(Connection conn, String schema, String table) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(
				"SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?")) {
			ps.setString(1, schema);
			ps.setString(2, table);
			try (ResultSet r = ps.executeQuery()) {
				return r.next() && r.getInt(1) > 0;
			}
		}
	}
}
