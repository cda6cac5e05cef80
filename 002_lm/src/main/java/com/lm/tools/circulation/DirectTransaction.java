/*
 * Records a loan directly in the database. The public checkout checks that the item and patron
 * exist and that the item has no open loan, then finds the loan rule. The private overload inserts
 * a CIRCTRAN row and a CIRCDETAIL row and sets the item's due date. The result is the new
 * circulation id, or -1 on any failure.
 */
package com.lm.tools.circulation;

import com.lm.circulation.common.impl.LoanRuleManager;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.model.CircTranRecord;
import com.lm.circulation.common.model.ItemRecord;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class DirectTransaction {
	private DbParam db = DbConfig.getInstance();

	/**
	 * Returns -1 if the item or patron is missing, or if an open ('o') transaction exists; the log
	 * says whether this patron or another holds it. The first three characters of fromLocation
	 * become the branch id, so fromLocation must be at least three long.
	 */
	public int checkout(int ptnid, int itemid, String chkout_date,
			String due_date, int staffid, String fromLocation) {
		int circid = -1;
		ItemRecord item = ModelDbConnector.retrieveItem(itemid);
		if (item != null) {
			PatronRecord patron = ModelDbConnector.retrievePatron(ptnid);
			if (patron != null) {
				CircTranRecord circ = ModelDbConnector.retrieveCircTran(
						itemid, ptnid, 'o');
				if (circ != null) {
					if (circ.getPtnid() == ptnid) {
						Logger
								.getLogger(getClass())
								.error("Currently check out .c" + circ.getCircid());
					} else {
						Logger
								.getLogger(getClass())
								.error("Someone check out .c" + circ.getCircid() + " .p" + ptnid + " .i" + itemid);
					}
					return -1;
				}

				int ruleid = LoanRuleManager.getRuleID(item.getItemclassid(),
						patron.getPtnclassid(), fromLocation);
				circid = checkout(ptnid, itemid, ruleid, chkout_date, due_date,
						staffid, fromLocation.substring(0, 3));
			}
		}
		return circid;
	}

	/**
	 * A -1 id or a null date stops before any write. The transaction row goes first because its
	 * circid keys the detail row. If a later write fails, rollback is called and the outer catch
	 * returns -1.
	 */
	private int checkout(int ptnid, int itemid, int ruleid, String chkout_date,
			String due_date, int staffid, String branchid) {
		try {
			if (itemid == -1 || ptnid == -1 || ruleid == -1
					|| chkout_date == null || due_date == null)
				return -1;

			int circid = circtran(-1, itemid, ptnid, ruleid, due_date,
					'o');
			if (circid == -1)
				return -1;

			try {
				circdetail(circid, chkout_date, 'o', staffid,
						branchid);
				db
						.updateRecord("UPDATE " + Config.getSchema()
								+ ".ITEM SET DUE_DATE = '" + escape(due_date)
								+ "' WHERE ITEMID = " + itemid);
			} catch (SQLException e) {
				// Roll back the rows written for this circid so no open checkout is left behind.
				db.rollback();
				throw e;
			}

			return circid;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * With circid -1 the insert is wrapped in SELECT FROM NEW TABLE, so the new CIRCID comes back
	 * from the same statement. Any other circid is inserted explicitly and returned unchanged. The
	 * result set is released in finally either way.
	 */
	private int circtran(int circid, int itemid, int ptnid, int ruleid,
			String due, char status) throws SQLException {
		if (circid == -1) {
			DbParam db = DbConfig.getInstance();
			ResultSet rs = null;
			try {
				rs = db
						.retrieveResultSet("SELECT CIRCID FROM NEW TABLE (INSERT INTO "
								+ Config.getSchema()
								+ ".CIRCTRAN(ITEMID,PTNID,RULEID,DUE,STATUS) "
								+ "VALUES("
								+ itemid
								+ ","
								+ ptnid
								+ ","
								+ ruleid
								+ ",'"
								+ escape(due)
								+ "','"
								+ status
								+ "'"
								+ "))");
				if (rs.next()) {
					int tmpCircid = rs.getInt(1);
					return tmpCircid;
				}
			} catch (SQLException e) {
				throw e;
			} finally {
				db.releaseStatement(rs);
			}
			return -1;
		} else {
			db
					.updateRecord("INSERT INTO "
							+ Config.getSchema()
							+ ".CIRCTRAN(CIRCID,ITEMID,PTNID,RULEID,DUE,STATUS) "
							+ "VALUES(" + circid + "," + itemid + "," + ptnid
							+ "," + ruleid + ",'" + escape(due) + "','" + status + "')");
			return circid;
		}
	}

	/**
	 * A null date becomes CURRENT_TIMESTAMP; escape returns null for null, so building strDate
	 * first does not throw.
	 */
	private int circdetail(int circid, String date, char circ_type,
			int staffid, String branchid) throws SQLException {
		String strDate = "'" + escape(date) + "'";
		if (date == null)
			strDate = "CURRENT_TIMESTAMP";

		return db.updateRecord("INSERT INTO " + Config.getSchema()
				+ ".CIRCDETAIL(CIRCID,DATE,CIRC_TYPE,STAFFID,BRANCHID) "
				+ "VALUES(" + circid + "," + strDate + ",'" + circ_type + "',"
				+ staffid + ",'" + escape(branchid) + "')");
	}

	// Doubles single quotes so the value can be embedded in an SQL string literal.
	private static String escape(String value) {
		if (value == null)
			return null;
		return value.replace("'", "''");
	}
}
