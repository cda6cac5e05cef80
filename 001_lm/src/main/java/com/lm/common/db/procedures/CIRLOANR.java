package com.lm.common.db.procedures;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Stored procedures of schema CIRLOANR (loan rules and their assignment), Java procedures in DB2's
 * convention, declared in db/08_management.sql. RULEASSIGN rows are matched in "ORDER", which the
 * Administration screens keep as 1..n without gaps.
 */
public class CIRLOANR {

	/**
	 * CALL CIRLOANR.DELETERULEASSIGN(order), RuleAssignOperator.deleteRecord: removes the
	 * assignment at that order and moves the ones after it up by one, so the orders stay 1..n.
	 */
	public static void DELETERULEASSIGN(String order) throws SQLException {
		int o = Integer.parseInt(order.trim());
		Connection conn = DriverManager.getConnection("jdbc:default:connection");
		update(conn, "DELETE FROM LMINST.RULEASSIGN WHERE \"ORDER\" = ?", o);
		closeGap(conn, "LMINST.RULEASSIGN", o);
	}

	/**
	 * CALL CIRLOANR.UPDATEORDERRULEASSIGN(order, newOrder), the up/down buttons of the rule
	 * assigner: the assignment at order takes newOrder and the one at newOrder (if any) takes
	 * order.
	 */
	public static void UPDATEORDERRULEASSIGN(String order, String newOrder) throws SQLException {
		swap(DriverManager.getConnection("jdbc:default:connection"), "LMINST.RULEASSIGN",
				Integer.parseInt(order.trim()), Integer.parseInt(newOrder.trim()));
	}

	/**
	 * CALL CIRLOANR.DELETELOANRULE(ruleId), LoanRuleListImpl.deleteButtonClick, after the loans and
	 * the assignments of the rule were moved to another rule. Loan rules are a fixed list of slots
	 * that the editor fills ("Add" on a slot with an empty name), so the rule's slot is emptied:
	 * it gets an empty name and the default values again.
	 */
	public static void DELETELOANRULE(String ruleId) throws SQLException {
		int id = Integer.parseInt(ruleId.trim());
		Connection conn = DriverManager.getConnection("jdbc:default:connection");
		update(conn, "DELETE FROM LMINST.LOANRULE WHERE RULEID = ?", id);
		update(conn, "INSERT INTO LMINST.LOANRULE (RULEID, NAME, NOTE) VALUES (?, '', '')", id);
	}

	/**
	 * Exchanges the "ORDER" values a and b of a table whose "ORDER" is its key. With no entry at b
	 * (up on the first, down on the last) the list stays as it is.
	 */
	static void swap(Connection conn, String table, int a, int b) throws SQLException {
		if (a == b || update(conn, "UPDATE " + table + " SET \"ORDER\" = -1 WHERE \"ORDER\" = ?", b) == 0) {
			return;
		}
		update(conn, "UPDATE " + table + " SET \"ORDER\" = ? WHERE \"ORDER\" = ?", b, a);
		update(conn, "UPDATE " + table + " SET \"ORDER\" = ? WHERE \"ORDER\" = -1", a);
	}

	/**
	 * Moves the rows after the deleted order up by one. The key "ORDER" passes through negative
	 * values so that no two rows hold the same order in between.
	 */
	static void closeGap(Connection conn, String table, int deleted) throws SQLException {
		update(conn, "UPDATE " + table + " SET \"ORDER\" = -\"ORDER\" WHERE \"ORDER\" > ?", deleted);
		update(conn, "UPDATE " + table + " SET \"ORDER\" = -\"ORDER\" - 1 WHERE \"ORDER\" < 0");
	}

	static int update(Connection conn, String sql, Object... values) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			return ps.executeUpdate();
		}
	}
}
