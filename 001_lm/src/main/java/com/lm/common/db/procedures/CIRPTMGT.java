package com.lm.common.db.procedures;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * SQL functions of schema CIRPTMGT (patron management), declared in db/04_circulation.sql.
 */
public class CIRPTMGT {

	/**
	 * VALUES CIRPTMGT.VALIDPTN_DELETE(ptnId): whether a patron may be deleted, as
	 * PatronManagementLogic reads it: -1 the patron owes money, -2 the patron has items checked
	 * out, -3 the patron has holds, 1 nothing stands in the way. It runs in the database server,
	 * which passes its connection as the first argument.
	 */
	public static int VALIDPTN_DELETE(Connection conn, int ptnId) throws SQLException {
		if (count(conn, "SELECT COUNT(*) FROM LMINST.PATRON WHERE PTNID = ? AND OWED > 0", ptnId) > 0) {
			return -1;
		}
		if (count(conn, "SELECT COUNT(*) FROM LMINST.CIRCTRAN WHERE PTNID = ? AND STATUS IN ('o', 'p')", ptnId) > 0) {
			return -2;
		}
		if (count(conn, "SELECT COUNT(*) FROM LMINST.RESERVEQ WHERE PTNID = ?", ptnId) > 0) {
			return -3;
		}
		return 1;
	}

	private static int count(Connection conn, String sql, int ptnId) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setInt(1, ptnId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getInt(1) : 0;
			}
		}
	}
}
