package com.lm.common.db.procedures;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Stored procedures of schema CATAUTH (authority control), Java procedures in DB2's convention,
 * declared in db/02_search.sql. An authority record is read from its tags (AUTHTAG) and from the
 * author and subject index rows its headings and tracings wrote: REC_TYPE 'a' (or 'c') for the
 * 1XX heading, 'r' for a 4XX see-from tracing, 'n', 'g' (broader) and 'h' (narrower) for 5XX
 * see-also tracings (RecordOperatorExt.prepareIdxUpdate).
 */
public class CATAUTH {

	private static final String S = "LMINST.";

	/**
	 * HEADING_INFO(authId, 'author' | 'subject', OUT 008 data, OUT heading, OUT heading tag),
	 * read by AuthorityControlComp: 008/09 tells an established heading from a reference.
	 */
	public static void HEADING_INFO(Integer authId, String type, String[] code, String[] heading, String[] tag) throws SQLException {
		Connection c = connection();
		code[0] = field008(c, authId);
		String[] h = heading(c, authId, label(type));
		heading[0] = h[0];
		tag[0] = h[1];
	}

	/**
	 * SEE_TRACING(authId, 'author' | 'subject'): the tracings of the record, one row each of kind
	 * (r, n, g, h) and text.
	 */
	public static void SEE_TRACING(Integer authId, String type, ResultSet[] rs) throws SQLException {
		Connection c = connection();
		String label = label(type);
		List<Object[]> rows = new ArrayList<Object[]>();
		PreparedStatement ps = c.prepareStatement("SELECT I.REC_TYPE, C.DISPLAY FROM " + S + "IDX" + label + " I JOIN " + S + "COUNT" + label
				+ " C ON C.VALUEID = I.VALUEID WHERE I.ID = ? AND I.REC_TYPE IN ('r', 'n', 'g', 'h') ORDER BY I.TAG, C.DISPLAY");
		try {
			ps.setInt(1, authId == null ? 0 : authId);
			ResultSet r = ps.executeQuery();
			while (r.next()) {
				rows.add(new Object[] { r.getString(1), r.getString(2) });
			}
		} finally {
			ps.close();
		}
		rs[0] = GNSEARCH.values(c, new String[] { "REC_TYPE", "DISPLAY" }, new int[] { Types.VARCHAR, Types.VARCHAR }, rows);
	}

	/**
	 * VIEW_AUTH_DETAIL(authId, OUT 008 data, OUT heading, OUT heading tag), read by
	 * ViewAuthDetailDialog, with three result sets: the tracings (tag, text), the broader terms
	 * and the narrower terms (text).
	 */
	public static void VIEW_AUTH_DETAIL(Integer authId, String[] leader, String[] heading, String[] tag, ResultSet[] tracings,
			ResultSet[] broader, ResultSet[] narrower) throws SQLException {
		Connection c = connection();
		leader[0] = field008(c, authId);
		String[] h = heading(c, authId, "AUTHOR");
		if (h[0].length() == 0) {
			h = heading(c, authId, "SUBJECT");
		}
		heading[0] = h[0];
		tag[0] = h[1];
		List<Object[]> all = new ArrayList<Object[]>();
		List<Object[]> up = new ArrayList<Object[]>();
		List<Object[]> down = new ArrayList<Object[]>();
		for (String label : new String[] { "AUTHOR", "SUBJECT" }) {
			PreparedStatement ps = c.prepareStatement("SELECT I.TAG, C.DISPLAY, I.REC_TYPE FROM " + S + "IDX" + label + " I JOIN " + S + "COUNT"
					+ label + " C ON C.VALUEID = I.VALUEID WHERE I.ID = ? AND I.REC_TYPE IN ('r', 'n', 'g', 'h') ORDER BY I.TAG, C.DISPLAY");
			try {
				ps.setInt(1, authId == null ? 0 : authId);
				ResultSet r = ps.executeQuery();
				while (r.next()) {
					all.add(new Object[] { r.getString(1), r.getString(2) });
					if ("g".equals(r.getString(3))) {
						up.add(new Object[] { r.getString(2) });
					} else if ("h".equals(r.getString(3))) {
						down.add(new Object[] { r.getString(2) });
					}
				}
			} finally {
				ps.close();
			}
		}
		tracings[0] = GNSEARCH.values(c, new String[] { "TAG", "DISPLAY" }, new int[] { Types.VARCHAR, Types.VARCHAR }, all);
		broader[0] = GNSEARCH.values(c, new String[] { "DISPLAY" }, new int[] { Types.VARCHAR }, up);
		narrower[0] = GNSEARCH.values(c, new String[] { "DISPLAY" }, new int[] { Types.VARCHAR }, down);
	}

	/** The 008 of the record, 40 characters long (blank when it has none). */
	private static String field008(Connection c, Integer authId) throws SQLException {
		String data = "";
		PreparedStatement ps = c.prepareStatement("SELECT DATA FROM " + S + "AUTHTAG WHERE AUTHID = ? AND TAG = '008'");
		try {
			ps.setInt(1, authId == null ? 0 : authId);
			ResultSet r = ps.executeQuery();
			if (r.next() && r.getString(1) != null) {
				data = r.getString(1);
			}
		} finally {
			ps.close();
		}
		StringBuilder sb = new StringBuilder(data);
		while (sb.length() < 40) {
			sb.append(' ');
		}
		return sb.toString();
	}

	/** The heading (1XX) of the record in an index: {text, tag}, both blank when it has none. */
	private static String[] heading(Connection c, Integer authId, String label) throws SQLException {
		PreparedStatement ps = c.prepareStatement("SELECT C.DISPLAY, I.TAG FROM " + S + "IDX" + label + " I JOIN " + S + "COUNT" + label
				+ " C ON C.VALUEID = I.VALUEID WHERE I.ID = ? AND I.REC_TYPE <> 'b' AND I.TAG LIKE '1%' ORDER BY I.TAG");
		try {
			ps.setInt(1, authId == null ? 0 : authId);
			ResultSet r = ps.executeQuery();
			if (r.next()) {
				return new String[] { r.getString(1), r.getString(2) };
			}
		} finally {
			ps.close();
		}
		return new String[] { "", "" };
	}

	private static String label(String type) {
		return type != null && type.trim().equalsIgnoreCase("subject") ? "SUBJECT" : "AUTHOR";
	}

	private static Connection connection() throws SQLException {
		return DriverManager.getConnection("jdbc:default:connection");
	}
}
