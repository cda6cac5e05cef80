package com.lm.common.db.procedures;

import com.lm.common.generalsearch.impl.common.FormatSaveValue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stored procedures of schema GNSEARCH (general search), Java procedures in DB2's convention,
 * declared in db/02_search.sql. SearchEngine calls XXX_SEARCH with the text form of a
 * SearchExpression ("b:INDEX:TITLE:ANY:"cat"&"hat"[limitrecordlist:"3"][operator:...]") and the
 * result mode (NORMAL or BROWSE); the value of an INDEX search arrives normalized by
 * FormatSearchValue (ANY: quoted words joined by & and |, wildcards as % and _; EXACT: one
 * lower-case text). Index searches read the COUNT and IDX tables IndexOperator writes when a record
 * is saved (COUNTxxx.VALUE is the value normalized by FormatSaveValue, DISPLAY the text shown).
 * OUT: the number of rows found and a status text; the result set has the columns its callers read:
 * <ul>
 * <li>b NORMAL: DISPLAY, BIBID, TITLE; b BROWSE: DISPLAY, ENTRY, BIBID, VALUEID (an index search
 * gives one row per index value, ENTRY records under it; BIBID is 0 for a value of several)</li>
 * <li>a NORMAL: DISPLAY, AUTHID; a BROWSE: DISPLAY, ENTRY, AUTHID, VALUEID</li>
 * <li>i: ITEMID, DISPLAY, BIBID, TITLE, BARCODE, LOCATION, CALLNUMBER, ACCESSION, DUE_DATE, STATUS</li>
 * <li>p: PTNID, UNIVID, NAME, BARCODE, CLASS, STATUS</li>
 * <li>h: HOLDID, DISPLAY, BIBID, TITLE, LOCATION; c: DISPLAY, CHKINID, UNIT_TYPE, BRANCHID, TITLE;
 * s: ISSUEID, DISPLAY, CHKINID, TITLE</li>
 * </ul>
 * At most LMCONFIG 1 rows are returned.
 */
public class GNSEARCH {

	private static final String S = "LMINST.";
	private static final String NOT_FOUND = "No matching records found.";
	private static final String ESC = " ESCAPE '\\'";

	// ------------------------------------------------------------------ procedures

	public static void BIB_SEARCH(String expr, String mode, int[] count, String[] status, ResultSet[] rs) throws SQLException {
		search('b', expr, mode, count, status, rs);
	}

	public static void ITEM_SEARCH(String expr, String mode, int[] count, String[] status, ResultSet[] rs) throws SQLException {
		search('i', expr, mode, count, status, rs);
	}

	public static void AUTH_SEARCH(String expr, String mode, int[] count, String[] status, ResultSet[] rs) throws SQLException {
		search('a', expr, mode, count, status, rs);
	}

	public static void PTN_SEARCH(String expr, String mode, int[] count, String[] status, ResultSet[] rs) throws SQLException {
		search('p', expr, mode, count, status, rs);
	}

	public static void HOLDING_SEARCH(String expr, String mode, int[] count, String[] status, ResultSet[] rs) throws SQLException {
		search('h', expr, mode, count, status, rs);
	}

	public static void ISSUE_SEARCH(String expr, String mode, int[] count, String[] status, ResultSet[] rs) throws SQLException {
		search('s', expr, mode, count, status, rs);
	}

	public static void CHECKIN_SEARCH(String expr, String mode, int[] count, String[] status, ResultSet[] rs) throws SQLException {
		search('c', expr, mode, count, status, rs);
	}

	/** Records of one index value of a browse result (RBController, RecordIdList): DISPLAY, ENTRY, BIBID, VALUEID. */
	public static void BIB_SEARCH_BROWSE(String expr, Integer valueId, int[] count, String[] status, ResultSet[] rs) throws SQLException {
		searchBrowse('b', expr, valueId, count, status, rs);
	}

	/** Records of one index value of a browse result: DISPLAY, ENTRY, AUTHID, VALUEID. */
	public static void AUTH_SEARCH_BROWSE(String expr, Integer valueId, int[] count, String[] status, ResultSet[] rs) throws SQLException {
		searchBrowse('a', expr, valueId, count, status, rs);
	}

	/**
	 * The page of records before ('p') or after ('n') a record id, in record id order.
	 */
	public static void PRVNXT_RECID(String prevNext, String recType, Integer recId, String mode, int[] count, String[] status,
			ResultSet[] rs) throws SQLException {
		Connection c = connection();
		char type = first(recType);
		Query q = new Query(type, mode);
		boolean next = first(prevNext) != 'p';
		Base base = base(type);
		List<Integer> ids = ints(c, "SELECT " + base.id + " FROM " + S + base.table + " WHERE " + base.id + (next ? " > ?" : " < ?")
				+ base.alive + " ORDER BY " + base.id + (next ? "" : " DESC") + " FETCH FIRST " + max(c) + " ROWS ONLY", recId == null ? 0 : recId);
		if (!next) {
			java.util.Collections.reverse(ids);
		}
		finish(c, q, records(ids), count, status, rs);
	}

	public static void PRVNXT_BIB_INDEX(String prevNext, String value, String indexType, String mode, int[] count, String[] status,
			ResultSet[] rs) throws SQLException {
		prevNextIndex('b', prevNext, value, indexType, mode, count, status, rs);
	}

	public static void PRVNXT_ITEM_INDEX(String prevNext, String value, String indexType, String mode, int[] count, String[] status,
			ResultSet[] rs) throws SQLException {
		prevNextIndex('i', prevNext, value, indexType, mode, count, status, rs);
	}

	public static void PRVNXT_AUTH_INDEX(String prevNext, String value, String indexType, String mode, int[] count, String[] status,
			ResultSet[] rs) throws SQLException {
		prevNextIndex('a', prevNext, value, indexType, mode, count, status, rs);
	}

	public static void PRVNXT_PTN_INDEX(String prevNext, String value, String indexType, String mode, int[] count, String[] status,
			ResultSet[] rs) throws SQLException {
		prevNextIndex('p', prevNext, value, indexType, mode, count, status, rs);
	}

	public static void PRVNXT_HOLDING_INDEX(String prevNext, String value, String indexType, String mode, int[] count,
			String[] status, ResultSet[] rs) throws SQLException {
		prevNextIndex('h', prevNext, value, indexType, mode, count, status, rs);
	}

	public static void PRVNXT_ISSUE_INDEX(String prevNext, String value, String indexType, String mode, int[] count, String[] status,
			ResultSet[] rs) throws SQLException {
		prevNextIndex('s', prevNext, value, indexType, mode, count, status, rs);
	}

	// ------------------------------------------------------------------ the search

	/** One row of a result: a record, or (browse of a bib/auth index) an index value with its records. */
	static final class Row {
		final List<Integer> ids = new ArrayList<Integer>();
		String display;
		int valueId;

		Row(int id, String display, int valueId) {
			if (id > 0) {
				ids.add(id);
			}
			this.display = display;
			this.valueId = valueId;
		}
	}

	/** A parsed search expression. */
	static final class Query {
		final char type;
		final boolean browse;
		String strategy = "";
		String index = "";
		boolean exact;
		String value = "";
		String value2 = "";
		int limitList = -1;
		final List<String[]> criteria = new ArrayList<String[]>();

		Query(char type, String mode) {
			this.type = type;
			this.browse = mode != null && mode.trim().equalsIgnoreCase("BROWSE");
		}
	}

	private static final Pattern LIMIT = Pattern.compile("\\[\\s*limitrecordlist:\"\\s*(\\d+)\\s*\"\\s*\\]");
	private static final Pattern CRITERION = Pattern.compile("\\[\\s*operator:\"(.*?)\"\\s*type:\"(.*?)\"\\s*field:\"(.*?)\"\\s*datatype:\"(.*?)\"\\s*condition:\"(.*?)\"\\s*value1:\"(.*?)\"\\s*value2:\"(.*?)\"\\s*\\]");

	/** Reads the text form of SearchExpression (and of its AdvancedCriteria). */
	static Query parse(char type, String expr, String mode) throws SQLException {
		Query q = new Query(type, mode);
		if (expr == null || expr.trim().length() == 0) {
			throw new SQLException("GNSEARCH: empty search expression", "22023");
		}
		String basic = expr;
		int bracket = expr.indexOf('[');
		if (bracket >= 0) {
			basic = expr.substring(0, bracket);
			String advanced = expr.substring(bracket);
			Matcher m = LIMIT.matcher(advanced);
			if (m.find()) {
				q.limitList = Integer.parseInt(m.group(1));
			}
			m = CRITERION.matcher(advanced);
			while (m.find()) {
				q.criteria.add(new String[] { m.group(1).trim(), m.group(2).trim(), m.group(3).trim().toUpperCase(), m.group(5).trim(),
						m.group(6), m.group(7) });
			}
		}
		String[] e = basic.split(":", -1);
		if (e.length < 3) {
			throw new SQLException("GNSEARCH: invalid search expression '" + expr + "'", "22023");
		}
		q.strategy = e[1].trim().toUpperCase();
		if (q.strategy.equals("INDEX")) {
			if (e.length < 5) {
				throw new SQLException("GNSEARCH: invalid index search '" + expr + "'", "22023");
			}
			q.index = e[2].trim().toUpperCase();
			q.exact = e[3].trim().equalsIgnoreCase("EXACT");
			q.value = join(e, 4);
		} else if (q.strategy.equals("RANGE")) {
			q.value = e[2].trim();
			q.value2 = e.length > 3 ? e[3].trim() : "";
		} else {
			q.value = e[2].trim();
		}
		return q;
	}

	private static void search(char type, String expr, String mode, int[] count, String[] status, ResultSet[] rs) throws SQLException {
		Connection c = connection();
		Query q = parse(type, expr, mode);
		List<Row> rows;
		if (q.strategy.equals("RECORDID")) {
			rows = records(existing(c, type, numbers(q.value)));
		} else if (q.strategy.equals("RANGE")) {
			Base base = base(type);
			rows = records(ints(c, "SELECT " + base.id + " FROM " + S + base.table + " WHERE " + base.id + " BETWEEN ? AND ?" + base.alive
					+ " ORDER BY " + base.id, number(q.value), number(q.value2)));
		} else if (q.strategy.equals("RECORDLIST")) {
			rows = records(existing(c, type, recordList(c, number(q.value))));
		} else if (q.strategy.equals("INDEX")) {
			rows = index(c, q, null);
		} else {
			throw new SQLException("GNSEARCH: strategy " + q.strategy + " is not searched in the database", "22023");
		}
		finish(c, q, filter(c, q, rows), count, status, rs);
	}

	private static void searchBrowse(char type, String expr, Integer valueId, int[] count, String[] status, ResultSet[] rs)
			throws SQLException {
		Connection c = connection();
		Query q = parse(type, expr, "BROWSE");
		List<Row> rows = new ArrayList<Row>();
		char searchType = q.strategy.equals("INDEX") ? searchType(type, q.index) : 0;
		if (searchType != 0 && valueId != null) {
			for (Integer id : existing(c, type, indexIds(c, type, searchType, valueId))) {
				rows.add(new Row(id, null, valueId));
			}
		}
		rows = filter(c, q, rows);
		// the records of the value, each as a row of its own
		finish(c, q, rows, count, status, rs);
	}

	private static void prevNextIndex(char type, String prevNext, String value, String indexType, String mode, int[] count,
			String[] status, ResultSet[] rs) throws SQLException {
		Connection c = connection();
		Query q = new Query(type, mode);
		q.strategy = "INDEX";
		q.index = indexType == null ? "" : indexType.trim().toUpperCase();
		q.exact = true;
		q.value = value == null ? "" : value;
		finish(c, q, index(c, q, first(prevNext) == 'p' ? "<" : ">"), count, status, rs);
	}

	/**
	 * Rows of an index search. page: null for a search, "&gt;" / "&lt;" for the page after / before
	 * the value.
	 */
	private static List<Row> index(Connection c, Query q, String page) throws SQLException {
		char type = q.type;
		if (type == 'b' || type == 'a') {
			char st = searchType(type, q.index);
			if (st == 0) {
				throw new SQLException("GNSEARCH: unknown index " + q.index + " of record type " + type, "22023");
			}
			if (st == 'w') {
				return records(keyword(c, q));
			}
			List<Row> entries = entries(c, q, st, page);
			if (q.browse) {
				return entries;
			}
			// one row per record, under the display of the first value it was found by
			List<Row> rows = new ArrayList<Row>();
			Set<Integer> seen = new LinkedHashSet<Integer>();
			for (Row entry : entries) {
				for (Integer id : entry.ids) {
					if (seen.add(id)) {
						rows.add(new Row(id, entry.display, entry.valueId));
					}
				}
			}
			return rows;
		}
		if (q.index.equals("TITLE")) {
			// records attached to the bibliographic records of the title index
			Query bib = new Query('b', "NORMAL");
			bib.strategy = "INDEX";
			bib.index = "TITLE";
			bib.exact = q.exact;
			bib.value = q.value;
			List<Integer> bibIds = new ArrayList<Integer>();
			for (Row r : index(c, bib, page)) {
				bibIds.addAll(r.ids);
			}
			return records(attached(c, type, bibIds));
		}
		String column = column(type, q.index);
		if (column == null) {
			throw new SQLException("GNSEARCH: unknown index " + q.index + " of record type " + type, "22023");
		}
		Base base = base(type);
		String v = unescape(q.value).toLowerCase().trim();
		String sql = "SELECT " + base.id + " FROM " + S + base.table + " WHERE ";
		List<Integer> ids;
		if (page != null) {
			sql += "LOWER(" + column + ")" + page + " ?" + base.alive + " ORDER BY LOWER(" + column + ")" + (page.equals("<") ? " DESC" : "")
					+ ", " + base.id + " FETCH FIRST " + max(c) + " ROWS ONLY";
			ids = ints(c, sql, v);
			if (page.equals("<")) {
				java.util.Collections.reverse(ids);
			}
		} else if (q.exact || q.value.indexOf('"') < 0) {
			ids = ints(c, sql + "LOWER(" + column + ") LIKE ?" + ESC + base.alive + " ORDER BY LOWER(" + column + "), " + base.id,
					like(v) + "%");
		} else {
			List<Object> params = new ArrayList<Object>();
			String where = tokens(q.value, "LOWER(" + column + ")", params);
			ids = ints(c, sql + where + base.alive + " ORDER BY LOWER(" + column + "), " + base.id, params.toArray());
		}
		return records(ids);
	}

	/**
	 * Values of a bibliographic or authority index (COUNT table) that match, in value order, each
	 * with the ids of its records.
	 */
	private static List<Row> entries(Connection c, Query q, char st, String page) throws SQLException {
		String label = label(st);
		List<Object> params = new ArrayList<Object>();
		String where;
		String order = " ORDER BY VALUE, DISPLAY, VALUEID";
		if (page != null) {
			where = "VALUE " + page + " ?";
			params.add(saveForm(q.value, st));
			if (page.equals("<")) {
				order = " ORDER BY VALUE DESC, DISPLAY DESC, VALUEID DESC";
			}
		} else if (q.exact || q.value.indexOf('"') < 0) {
			String v = saveForm(q.value, st);
			if (q.browse) {
				where = "VALUE >= ?";
				params.add(v);
			} else {
				where = "VALUE LIKE ?" + ESC;
				params.add(like(v) + "%");
			}
		} else {
			where = tokens(q.value, "VALUE", params);
		}
		int max = max(c);
		List<Row> entries = new ArrayList<Row>();
		PreparedStatement ps = c.prepareStatement("SELECT VALUEID, DISPLAY FROM " + S + "COUNT" + label + " WHERE " + where + order);
		try {
			set(ps, params.toArray());
			ResultSet r = ps.executeQuery();
			while (r.next() && entries.size() < max) {
				Row entry = new Row(0, r.getString(2), r.getInt(1));
				entry.ids.addAll(existing(c, q.type, indexIds(c, q.type, st, entry.valueId)));
				if (!filter(c, q, entry)) {
					continue;
				}
				entries.add(entry);
			}
		} finally {
			ps.close();
		}
		if (page != null && page.equals("<")) {
			java.util.Collections.reverse(entries);
		}
		return entries;
	}

	/** Bibliographic records whose keyword index values hold every word (ANY search). */
	private static List<Integer> keyword(Connection c, Query q) throws SQLException {
		String sql = "SELECT DISTINCT I.BIBID FROM " + S + "IDXWORD I JOIN " + S + "COUNTWORD W ON W.VALUEID = I.VALUEID WHERE ";
		Set<Integer> result = null;
		List<List<String[]>> groups = parseTokens(q.exact ? "\"" + q.value.replace("\"", "") + "\"" : q.value);
		List<Set<Integer>> excluded = new ArrayList<Set<Integer>>();
		for (List<String[]> group : groups) {
			Set<Integer> ids = new LinkedHashSet<Integer>();
			boolean negated = false;
			for (String[] token : group) {
				List<Object> params = new ArrayList<Object>();
				String cond = word("W.VALUE", token[1], params);
				ids.addAll(ints(c, sql + cond + " ORDER BY I.BIBID", params.toArray()));
				negated = token[0] != null;
			}
			if (negated) {
				excluded.add(ids);
			} else if (result == null) {
				result = ids;
			} else {
				result.retainAll(ids);
			}
		}
		if (result == null) {
			return new ArrayList<Integer>();
		}
		for (Set<Integer> ex : excluded) {
			result.removeAll(ex);
		}
		return existing(c, 'b', result);
	}

	/** Ids of the records indexed under a value. */
	private static List<Integer> indexIds(Connection c, char type, char st, int valueId) throws SQLException {
		String label = label(st);
		if ("alndos".indexOf(st) >= 0) {
			return ints(c, "SELECT DISTINCT ID FROM " + S + "IDX" + label + " WHERE VALUEID = ? AND REC_TYPE " + (type == 'b' ? "= 'b'" : "<> 'b'")
					+ " ORDER BY ID", valueId);
		}
		return ints(c, "SELECT DISTINCT BIBID FROM " + S + "IDX" + label + " WHERE VALUEID = ? ORDER BY BIBID", valueId);
	}

	// ------------------------------------------------------------------ filters

	/** The rows whose records pass the record-list limit and the advanced criteria. */
	private static List<Row> filter(Connection c, Query q, List<Row> rows) throws SQLException {
		if (q.limitList < 0 && q.criteria.isEmpty()) {
			return rows;
		}
		List<Row> kept = new ArrayList<Row>();
		for (Row row : rows) {
			if (filter(c, q, row)) {
				kept.add(row);
			}
		}
		return kept;
	}

	/** Keeps the ids of the row that pass; false when none is left. */
	private static boolean filter(Connection c, Query q, Row row) throws SQLException {
		if (q.limitList >= 0) {
			row.ids.retainAll(recordList(c, q.limitList));
		}
		if (!q.criteria.isEmpty() && !row.ids.isEmpty()) {
			Set<Integer> pass = null;
			for (String[] cr : q.criteria) {
				Set<Integer> match = criterion(c, q.type, cr, row.ids);
				if (pass == null) {
					pass = match;
				} else if (cr[0].equalsIgnoreCase("OR")) {
					pass.addAll(match);
				} else {
					pass.retainAll(match);
				}
			}
			row.ids.retainAll(pass);
		}
		return !row.ids.isEmpty();
	}

	/**
	 * The ids among the given ones whose record (or, for an associated record type, a record
	 * attached to it) meets one advanced criterion: operator, type, field (a MARC tag or a column of
	 * the record's base table, as RECFIELD names it), condition, value1, value2.
	 */
	private static Set<Integer> criterion(Connection c, char type, String[] cr, Collection<Integer> ids) throws SQLException {
		char in = cr[1].length() > 0 ? Character.toLowerCase(cr[1].charAt(0)) : type;
		String field = cr[2];
		Base of = base(in);
		String link;
		if (in == type) {
			link = "X." + of.id;
		} else if (type == 'b' && (in == 'i' || in == 'h')) {
			link = "X.BIBID";
		} else if (in == 'b' && (type == 'i' || type == 'h' || type == 'c')) {
			link = "Y." + base(type).id;
		} else {
			throw new SQLException("GNSEARCH: criteria of record type " + in + " do not apply to record type " + type, "22023");
		}
		String from = S + of.table + " X" + (link.startsWith("Y.") ? " JOIN " + S + base(type).table + " Y ON Y.BIBID = X.BIBID" : "");
		List<Object> params = new ArrayList<Object>();
		String target;
		if (field.matches("\\d{3}")) {
			if (in == 'i' || in == 'p' || in == 'c' || in == 's') {
				throw new SQLException("GNSEARCH: record type " + in + " has no MARC tags", "22023");
			}
			from += " JOIN " + S + of.tagTable + " T ON T." + of.id + " = X." + of.id + " AND T.TAG = ?";
			params.add(field);
			target = "LOWER(T.DATA)";
		} else if (field.matches("[A-Z_][A-Z_0-9]*")) {
			target = "X.\"" + field + "\"";
		} else {
			throw new SQLException("GNSEARCH: invalid field " + field, "22023");
		}
		String cond = cr[3].toLowerCase();
		String v1 = cr[4], v2 = cr[5];
		String where;
		if (cond.equals("has") || cond.equals("has not")) {
			where = (cond.equals("has") ? "" : "NOT ") + "LOWER(CAST(" + target + " AS VARCHAR)) LIKE ?" + ESC;
			params.add("%" + like(v1.toLowerCase()) + "%");
		} else if (cond.equals("between") || cond.equals("not within")) {
			where = target + (cond.equals("between") ? "" : " NOT") + " BETWEEN ? AND ?";
			params.add(v1);
			params.add(v2);
		} else if (cond.matches("=|!=|<>|<|>|<=|>=")) {
			where = target + " " + (cond.equals("!=") ? "<>" : cond) + " ?";
			params.add(target.startsWith("LOWER") ? v1.toLowerCase() : v1);
		} else {
			throw new SQLException("GNSEARCH: unknown condition " + cr[3], "22023");
		}
		Set<Integer> match = new LinkedHashSet<Integer>(ints(c, "SELECT DISTINCT " + link + " FROM " + from + " WHERE " + where, params.toArray()));
		match.retainAll(ids);
		return match;
	}

	// ------------------------------------------------------------------ result

	/** Counts, cuts to LMCONFIG 1 rows and builds the result set of the record type and mode. */
	private static void finish(Connection c, Query q, List<Row> rows, int[] count, String[] status, ResultSet[] rs) throws SQLException {
		count[0] = rows.size();
		status[0] = rows.isEmpty() ? NOT_FOUND : rows.size() + " found.";
		int max = max(c);
		if (rows.size() > max) {
			rows = new ArrayList<Row>(rows.subList(0, max));
		}
		rs[0] = build(c, q.type, q.browse, rows);
	}

	private static ResultSet build(Connection c, char type, boolean browse, List<Row> rows) throws SQLException {
		List<Object[]> data = new ArrayList<Object[]>();
		switch (type) {
		case 'b':
		case 'a': {
			for (Row row : rows) {
				int id = row.ids.size() == 1 ? row.ids.get(0) : 0;
				String title = id > 0 ? (type == 'b' ? title(c, id) : heading(c, id)) : null;
				String display = row.display != null ? row.display : title;
				if (browse) {
					data.add(new Object[] { display, row.ids.size(), id, row.valueId });
				} else if (type == 'b') {
					data.add(new Object[] { display, id, title });
				} else {
					data.add(new Object[] { display, id });
				}
			}
			String idName = type == 'b' ? "BIBID" : "AUTHID";
			if (browse) {
				return values(c, new String[] { "DISPLAY", "ENTRY", idName, "VALUEID" }, new int[] { Types.VARCHAR, Types.INTEGER,
						Types.INTEGER, Types.INTEGER }, data);
			}
			return type == 'b' ? values(c, new String[] { "DISPLAY", idName, "TITLE" }, new int[] { Types.VARCHAR, Types.INTEGER,
					Types.VARCHAR }, data) : values(c, new String[] { "DISPLAY", idName }, new int[] { Types.VARCHAR, Types.INTEGER }, data);
		}
		case 'i':
			return detail(c, rows, "SELECT I.ITEMID, COALESCE(B.TITLE, I.CALL_NUM, I.BARCODE) AS DISPLAY, I.BIBID, B.TITLE, I.BARCODE, I.LOCID AS LOCATION, "
					+ "COALESCE(I.CALL_NUM, B.CALL_NUM) AS CALLNUMBER, I.ACCESSION, I.DUE_DATE, I.ITEM_STATUS AS STATUS FROM " + S
					+ "ITEM I LEFT JOIN " + S + "BIBBASE B ON B.BIBID = I.BIBID WHERE I.ITEMID = ?", new String[] { "ITEMID", "DISPLAY",
					"BIBID", "TITLE", "BARCODE", "LOCATION", "CALLNUMBER", "ACCESSION", "DUE_DATE", "STATUS" }, new int[] { Types.INTEGER,
					Types.VARCHAR, Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
					Types.TIMESTAMP, Types.VARCHAR });
		case 'p':
			return detail(c, rows, "SELECT P.PTNID, P.UNIVID, TRIM(COALESCE(P.TITLE, '') || ' ' || COALESCE(P.FNAME, '') || ' ' || "
					+ "COALESCE(P.LNAME, '')) AS NAME, P.BARCODE, C.NAME AS CLASS, P.MAN_BLK AS STATUS FROM " + S + "PATRON P LEFT JOIN " + S
					+ "PATRONCLASS C ON C.PTNCLASSID = P.PTNCLASSID WHERE P.PTNID = ?", new String[] { "PTNID", "UNIVID", "NAME", "BARCODE",
					"CLASS", "STATUS" }, new int[] { Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
					Types.VARCHAR });
		case 'h':
			return detail(c, rows, "SELECT H.HOLDID, B.TITLE AS DISPLAY, H.BIBID, B.TITLE, H.LOCID AS LOCATION FROM " + S + "HOLDBASE H LEFT JOIN "
					+ S + "BIBBASE B ON B.BIBID = H.BIBID WHERE H.HOLDID = ?", new String[] { "HOLDID", "DISPLAY", "BIBID", "TITLE",
					"LOCATION" }, new int[] { Types.INTEGER, Types.VARCHAR, Types.INTEGER, Types.VARCHAR, Types.VARCHAR });
		case 'c':
			return detail(c, rows, "SELECT B.TITLE AS DISPLAY, K.CHKINID, K.UNIT_TYPE, K.BRANCHID, B.TITLE FROM " + S + "CHECKIN K LEFT JOIN " + S
					+ "BIBBASE B ON B.BIBID = K.BIBID WHERE K.CHKINID = ?", new String[] { "DISPLAY", "CHKINID", "UNIT_TYPE", "BRANCHID",
					"TITLE" }, new int[] { Types.VARCHAR, Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR });
		case 's':
			return detail(c, rows, "SELECT S.ISSUEID, TRIM(COALESCE(S.ENUM, '') || ' ' || COALESCE(S.CHRONO, '')) AS DISPLAY, S.CHKINID, B.TITLE FROM "
					+ S + "ISSUE S JOIN " + S + "CHECKIN K ON K.CHKINID = S.CHKINID LEFT JOIN " + S
					+ "BIBBASE B ON B.BIBID = K.BIBID WHERE S.ISSUEID = ?", new String[] { "ISSUEID", "DISPLAY", "CHKINID", "TITLE" },
					new int[] { Types.INTEGER, Types.VARCHAR, Types.INTEGER, Types.VARCHAR });
		default:
			throw new SQLException("GNSEARCH: unknown record type " + type, "22023");
		}
	}

	/** One row per record, read with a query of one record. */
	private static ResultSet detail(Connection c, List<Row> rows, String sql, String[] names, int[] types) throws SQLException {
		List<Object[]> data = new ArrayList<Object[]>();
		PreparedStatement ps = c.prepareStatement(sql);
		try {
			for (Row row : rows) {
				for (Integer id : row.ids) {
					ps.setInt(1, id);
					ResultSet r = ps.executeQuery();
					if (r.next()) {
						Object[] values = new Object[names.length];
						for (int i = 0; i < names.length; i++) {
							values[i] = r.getObject(i + 1);
						}
						data.add(values);
					}
					r.close();
				}
			}
		} finally {
			ps.close();
		}
		return values(c, names, types, data);
	}

	/**
	 * A result set of the given rows, in their order, as a query over a VALUES list: the statement
	 * stays open for the caller.
	 */
	static ResultSet values(Connection c, String[] names, int[] types, List<Object[]> data) throws SQLException {
		StringBuilder row = new StringBuilder("(CAST(? AS INTEGER)");
		StringBuilder select = new StringBuilder("SELECT ");
		StringBuilder alias = new StringBuilder("T(SEQ");
		for (int i = 0; i < names.length; i++) {
			row.append(", CAST(? AS ").append(sqlType(types[i])).append(')');
			select.append(i == 0 ? "" : ", ").append("C").append(i).append(" AS \"").append(names[i]).append('"');
			alias.append(", C").append(i);
		}
		row.append(')');
		alias.append(')');
		StringBuilder sql = new StringBuilder(select).append(" FROM (VALUES ");
		int n = Math.max(1, data.size());
		for (int i = 0; i < n; i++) {
			sql.append(i == 0 ? "" : ", ").append(row);
		}
		sql.append(") ").append(alias).append(data.isEmpty() ? " WHERE SEQ > 0" : "").append(" ORDER BY SEQ");
		PreparedStatement ps = c.prepareStatement(sql.toString());
		int p = 1;
		for (int i = 0; i < n; i++) {
			ps.setInt(p++, i);
			for (int j = 0; j < names.length; j++) {
				Object v = data.isEmpty() ? null : data.get(i)[j];
				if (v == null) {
					ps.setNull(p++, types[j]);
				} else {
					ps.setObject(p++, v);
				}
			}
		}
		return ps.executeQuery();
	}

	private static String sqlType(int type) {
		switch (type) {
		case Types.INTEGER:
			return "INTEGER";
		case Types.TIMESTAMP:
			return "TIMESTAMP";
		default:
			return "VARCHAR(4000)";
		}
	}

	// ------------------------------------------------------------------ record types

	/** Base table of a record type: table, id column, condition of a record not deleted, tag table. */
	static final class Base {
		final String table, id, alive, tagTable;

		Base(String table, String id, String alive, String tagTable) {
			this.table = table;
			this.id = id;
			this.alive = alive;
			this.tagTable = tagTable;
		}
	}

	static Base base(char type) throws SQLException {
		switch (type) {
		case 'b':
			return new Base("BIBBASE", "BIBID", " AND REC_STATE <> 'd'", "BIBTAG");
		case 'a':
			return new Base("AUTHBASE", "AUTHID", " AND REC_STATE <> 'd'", "AUTHTAG");
		case 'h':
			return new Base("HOLDBASE", "HOLDID", " AND REC_STATE <> 'd'", "HOLDTAG");
		case 'i':
			return new Base("ITEM", "ITEMID", " AND REC_STATE <> 'd'", null);
		case 'p':
			return new Base("PATRON", "PTNID", " AND REC_STATE <> 'd'", null);
		case 'c':
			return new Base("CHECKIN", "CHKINID", "", null);
		case 's':
			return new Base("ISSUE", "ISSUEID", "", null);
		default:
			throw new SQLException("GNSEARCH: unknown record type " + type, "22023");
		}
	}

	/** Search type of an index of the bibliographic and authority indexes (AccesspointOperator). */
	static char searchType(char type, String index) {
		String[] names = { "TITLE", "AUTHOR", "SUBJECT", "KEYWORD", "ISBN", "LCCALL", "DDCALL", "NLMCALL", "OTCALL", "AUTHOR_NAME",
				"AUTHOR_SUBJECT" };
		String types = "taswildnoas";
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(index) && (type == 'b' || "as".indexOf(types.charAt(i)) >= 0)) {
				return types.charAt(i);
			}
		}
		return 0;
	}

	private static String label(char st) {
		switch (st) {
		case 'a':
			return "AUTHOR";
		case 'i':
			return "ISN";
		case 'l':
			return "LCCALL";
		case 'd':
			return "DDCALL";
		case 'n':
			return "NLMCALL";
		case 'o':
			return "OTCALL";
		case 's':
			return "SUBJECT";
		case 't':
			return "TITLE";
		default:
			return "WORD";
		}
	}

	/** Column searched by an index of the other record types. */
	private static String column(char type, String index) {
		if (type == 'i') {
			return index.equals("BARCODE") ? "BARCODE" : index.equals("CALLNUMBER") ? "CALL_NUM" : index.equals("ACCESSION") ? "ACCESSION" : null;
		}
		if (type == 'p') {
			if (index.equals("FULLNAME") || index.equals("NAME")) {
				return "TRIM(COALESCE(FNAME, '') || ' ' || COALESCE(LNAME, ''))";
			}
			return index.matches("FNAME|LNAME|BARCODE|UNIVID") ? index : null;
		}
		return null;
	}

	/** Records of type i, h, c or s attached to the given bibliographic records, in their order. */
	private static List<Integer> attached(Connection c, char type, List<Integer> bibIds) throws SQLException {
		Base base = base(type);
		String sql;
		if (type == 's') {
			sql = "SELECT S.ISSUEID FROM " + S + "ISSUE S JOIN " + S + "CHECKIN K ON K.CHKINID = S.CHKINID WHERE K.BIBID = ? ORDER BY S.ISSUEID";
		} else {
			sql = "SELECT " + base.id + " FROM " + S + base.table + " WHERE BIBID = ?" + base.alive + " ORDER BY " + base.id;
		}
		Set<Integer> ids = new LinkedHashSet<Integer>();
		for (Integer bibId : bibIds) {
			ids.addAll(ints(c, sql, bibId));
		}
		return new ArrayList<Integer>(ids);
	}

	/** The given ids of records that exist and are not deleted, in the given order. */
	private static List<Integer> existing(Connection c, char type, Collection<Integer> ids) throws SQLException {
		Base base = base(type);
		List<Integer> found = new ArrayList<Integer>();
		PreparedStatement ps = c.prepareStatement("SELECT 1 FROM " + S + base.table + " WHERE " + base.id + " = ?" + base.alive);
		try {
			for (Integer id : ids) {
				ps.setInt(1, id);
				ResultSet r = ps.executeQuery();
				if (r.next() && !found.contains(id)) {
					found.add(id);
				}
				r.close();
			}
		} finally {
			ps.close();
		}
		return found;
	}

	/** Record ids of a record list (table RECLISTnnn, the id of three digits or more as RecordListManager names it). */
	private static Set<Integer> recordList(Connection c, int listId) throws SQLException {
		Set<Integer> ids = new LinkedHashSet<Integer>();
		String table = "RECLIST" + String.format("%03d", listId);
		ResultSet t = c.getMetaData().getTables(null, "LMINST", table, null);
		boolean exists = t.next();
		t.close();
		if (exists) {
			ids.addAll(ints(c, "SELECT RECID FROM " + S + table + " ORDER BY RECID"));
		}
		return ids;
	}

	private static String title(Connection c, int bibId) throws SQLException {
		List<String> t = strings(c, "SELECT TITLE FROM " + S + "BIBBASE WHERE BIBID = ?", bibId);
		return t.isEmpty() ? null : t.get(0);
	}

	/** The heading (1XX field, subfields joined by spaces) of an authority record. */
	private static String heading(Connection c, int authId) throws SQLException {
		List<String> h = strings(c, "SELECT DISPLAY FROM " + S + "COUNTAUTHOR A JOIN " + S + "IDXAUTHOR I ON I.VALUEID = A.VALUEID WHERE I.ID = ? "
				+ "AND I.REC_TYPE <> 'b' AND I.TAG LIKE '1%' UNION ALL SELECT DISPLAY FROM " + S + "COUNTSUBJECT A JOIN " + S
				+ "IDXSUBJECT I ON I.VALUEID = A.VALUEID WHERE I.ID = ? AND I.REC_TYPE <> 'b' AND I.TAG LIKE '1%'", authId, authId);
		return h.isEmpty() ? null : h.get(0);
	}

	private static List<Row> records(Collection<Integer> ids) {
		List<Row> rows = new ArrayList<Row>();
		for (Integer id : ids) {
			rows.add(new Row(id, null, 0));
		}
		return rows;
	}

	// ------------------------------------------------------------------ values and words

	/** The search value as the index stores it (FormatSaveValue), without LIKE escapes. */
	static String saveForm(String value, char st) {
		String v = unescape(value.replace("\"", " ")).trim();
		switch (st) {
		case 't':
			return FormatSaveValue.normalizeTitle(v);
		case 'i':
			String isn = FormatSaveValue.normalizeISN(v);
			return isn.length() > 0 ? isn : v.toLowerCase();
		case 'l':
			// FormatSearchValue has given the leading part of the normalized call number
			return v.toLowerCase();
		default:
			return FormatSaveValue.normalize(v);
		}
	}

	/** Removes the escapes FormatSearchValue puts before literal % and _. */
	static String unescape(String value) {
		return value.replace("\\%", "%").replace("\\_", "_");
	}

	/** Escapes the LIKE wildcards of a literal text. */
	static String like(String value) {
		return value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
	}

	/**
	 * Parses the ANY form of FormatSearchValue: quoted words or phrases, each maybe after "not",
	 * joined by &amp; (and) or | (or). Returns the AND-groups of OR-alternatives; a token is
	 * {"not" or null, LIKE pattern}.
	 */
	static List<List<String[]>> parseTokens(String value) {
		List<List<String[]>> groups = new ArrayList<List<String[]>>();
		List<String[]> group = new ArrayList<String[]>();
		int i = 0;
		while (i < value.length()) {
			int open = value.indexOf('"', i);
			if (open < 0) {
				break;
			}
			String before = value.substring(i, open).trim();
			if (before.startsWith("|") && !group.isEmpty()) {
				before = before.substring(1).trim();
			} else if (!group.isEmpty()) {
				groups.add(group);
				group = new ArrayList<String[]>();
			}
			int close = value.indexOf('"', open + 1);
			if (close < 0) {
				close = value.length();
			}
			String word = value.substring(open + 1, close).trim();
			if (word.length() > 0) {
				group.add(new String[] { before.toLowerCase().endsWith("not") ? "not" : null, word });
			}
			i = close + 1;
		}
		if (!group.isEmpty()) {
			groups.add(group);
		}
		return groups;
	}

	/** SQL condition of the ANY form on a column (each word as a whole word of it). */
	private static String tokens(String value, String column, List<Object> params) {
		StringBuilder where = new StringBuilder();
		for (List<String[]> group : parseTokens(value)) {
			where.append(where.length() == 0 ? "(" : " AND (");
			for (int i = 0; i < group.size(); i++) {
				where.append(i == 0 ? "" : " OR ").append(group.get(i)[0] != null ? "NOT " : "").append(word(column, group.get(i)[1], params));
			}
			where.append(')');
		}
		return where.length() == 0 ? "1 = 0" : where.toString();
	}

	/** A word (a LIKE pattern, its literal % and _ escaped) as a whole word of a column. */
	private static String word(String column, String word, List<Object> params) {
		params.add(word);
		params.add(word + " %");
		params.add("% " + word);
		params.add("% " + word + " %");
		return "(" + column + " LIKE ?" + ESC + " OR " + column + " LIKE ?" + ESC + " OR " + column + " LIKE ?" + ESC + " OR " + column
				+ " LIKE ?" + ESC + ")";
	}

	// ------------------------------------------------------------------ helpers

	private static Connection connection() throws SQLException {
		return DriverManager.getConnection("jdbc:default:connection");
	}

	/** LMCONFIG 1: the most rows a search returns. */
	static int max(Connection c) throws SQLException {
		List<String> v = strings(c, "SELECT VALUE FROM " + S + "LMCONFIG WHERE CONFIGID = 1");
		try {
			return v.isEmpty() ? 500 : Math.max(1, Integer.parseInt(v.get(0).trim()));
		} catch (NumberFormatException e) {
			return 500;
		}
	}

	private static List<Integer> ints(Connection c, String sql, Object... params) throws SQLException {
		List<Integer> list = new ArrayList<Integer>();
		PreparedStatement ps = c.prepareStatement(sql);
		try {
			set(ps, params);
			ResultSet r = ps.executeQuery();
			while (r.next()) {
				list.add(r.getInt(1));
			}
		} finally {
			ps.close();
		}
		return list;
	}

	private static List<String> strings(Connection c, String sql, Object... params) throws SQLException {
		List<String> list = new ArrayList<String>();
		PreparedStatement ps = c.prepareStatement(sql);
		try {
			set(ps, params);
			ResultSet r = ps.executeQuery();
			while (r.next()) {
				list.add(r.getString(1));
			}
		} finally {
			ps.close();
		}
		return list;
	}

	private static void set(PreparedStatement ps, Object[] params) throws SQLException {
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
	}

	private static List<Integer> numbers(String value) {
		List<Integer> ids = new ArrayList<Integer>();
		for (String s : value.split("[^0-9]+")) {
			if (s.length() > 0 && s.length() < 10) {
				ids.add(Integer.parseInt(s));
			}
		}
		return ids;
	}

	private static int number(String value) throws SQLException {
		List<Integer> n = numbers(value);
		if (n.isEmpty()) {
			throw new SQLException("GNSEARCH: '" + value + "' is not a record id", "22023");
		}
		return n.get(0);
	}

	private static char first(String s) {
		return s == null || s.length() == 0 ? ' ' : Character.toLowerCase(s.charAt(0));
	}

	private static String join(String[] e, int from) {
		StringBuilder sb = new StringBuilder();
		for (int i = from; i < e.length; i++) {
			sb.append(i == from ? "" : ":").append(e[i]);
		}
		return sb.toString();
	}
}
