package com.lm.common.db.procedures;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Stored procedures of schema CATIDX (catalogue index), Java procedures in DB2's convention,
 * declared in db/01_core.sql.
 */
public class CATIDX {

	/**
	 * Search types and the label of their tables: 'a' gives COUNTAUTHOR and IDXAUTHOR. Authority
	 * and bibliographic records share these tables.
	 */
	private static final String SEARCH_TYPES = "ailndostw";
	private static final String[] LABELS = { "AUTHOR", "ISN", "LCCALL", "NLMCALL", "DDCALL", "OTCALL", "SUBJECT", "TITLE", "WORD" };
	/** Index tables with columns VALUEID, ID, TAG, REC_TYPE; the others have VALUEID, BIBID, TAG. */
	private static final String GENERAL_TYPES = "alndos";

	/**
	 * CALL CATIDX.UPDATECOUNT(recType, searchType, valueId), run by StatementCache.updateCount
	 * after index rows of the value were added or removed: sets COUNT of the value's count row to
	 * the number of bibliographic records indexed under it. Authority index rows are not counted
	 * (AccesspointOperator: an authority heading starts at 0 and adds no count), so the count is
	 * the same whichever record type changed. The word count table has no COUNT column.
	 *
	 * @param recType record type whose index rows changed ('a', 'b', 'h')
	 * @param searchType search type of the index ('a', 'i', 'l', 'd', 'n', 'o', 's', 't', 'w')
	 * @param valueId VALUEID of the count row
	 */
	public static void UPDATECOUNT(String recType, String searchType, int valueId) throws SQLException {
		int type = searchType == null || searchType.length() != 1 ? -1 : SEARCH_TYPES.indexOf(searchType.charAt(0));
		if (type < 0) {
			throw new SQLException("CATIDX.UPDATECOUNT: unknown search type '" + searchType + "'", "22023");
		}
		if (searchType.charAt(0) == 'w') {
			return;
		}
		String counted = GENERAL_TYPES.indexOf(searchType.charAt(0)) >= 0
				? "SELECT COUNT(DISTINCT ID) FROM LMINST.IDX" + LABELS[type] + " WHERE VALUEID = ? AND REC_TYPE = 'b'"
				: "SELECT COUNT(DISTINCT BIBID) FROM LMINST.IDX" + LABELS[type] + " WHERE VALUEID = ?";
		Connection conn = DriverManager.getConnection("jdbc:default:connection");
		try (PreparedStatement update = conn.prepareStatement(
				"UPDATE LMINST.COUNT" + LABELS[type] + " SET COUNT = (" + counted + ") WHERE VALUEID = ?")) {
			update.setInt(1, valueId);
			update.setInt(2, valueId);
			update.executeUpdate();
		}
	}
}
