/*
 * Shows circulation transactions joined to their item, bibliographic title and patron first name.
 * Reserve-queue entries at level 'b' whose linked transaction has status 'r' are merged in with
 * UNION, and the result is sorted by CIRCID. Each row is coloured by its due date and status.
 */
package com.lm.tools.tester.pek.debug;

import com.lm.common.config.Config;
import com.lm.common.config.LmSession;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.swt.custom.CTabItem;

public class CirctranDebugComp extends DebugComposite {

	public CirctranDebugComp(CTabItem parent, String title, String[] filterIds) {
		// UNION drops rows that repeat across the two branches. The second branch left-joins from
		// RESERVEQ, but its CT.STATUS = 'r' test keeps only queue rows that have a matching
		// CIRCTRAN row.
		super(
				parent,
				"(SELECT " +
					"CT.CIRCID,CT.ITEMID,CT.PTNID,CT.RULEID " +
					",CT.DUE,CT.STATUS,PT.FNAME AS NAME, BT.TITLE " +
					"FROM CIRCTRAN CT,ITEM IT,BIBBASE BT,PATRON PT " +
					"WHERE BT.BIBID = IT.BIBID " +
					"AND CT.ITEMID = IT.ITEMID " +
					"AND PT.PTNID = CT.PTNID)"+
					" UNION " +
				"(SELECT DISTINCT(RQ.CIRCID),CT.ITEMID,CT.PTNID,CT.RULEID " +
					",CT.DUE,CT.STATUS,PT.FNAME AS NAME, BT.TITLE " +
					"FROM RESERVEQ RQ " +
					"LEFT JOIN BIBBASE BT ON RQ.BIBID = BT.BIBID " +
					"LEFT JOIN PATRON PT ON RQ.PTNID = PT.PTNID " +
					"LEFT JOIN CIRCTRAN CT ON RQ.CIRCID = CT.CIRCID " +
					"WHERE CT.STATUS = 'r' " +
					"AND RQ.LEVEL = 'b') " +
				"ORDER BY CIRCID",
				title, filterIds);
	}

	@Override
	protected void prepareRowColor(ResultSet rs) throws SQLException {

		// A row gets the alert colour only if DUE is non-null, DUE is earlier than the session's
		// system date, and STATUS starts with 'o'. For example, DUE yesterday with status 'o' is
		// alert, while status 'p' or any other status is plain.
		if (rs.getTimestamp("DUE") != null &&
				rs.getTimestamp("DUE").before(LmSession.getSystemDate()) &&
				rs.getString("STATUS").charAt(0) == 'o') {
			addColor(Config.getTheme().getBgRowAlert()); // Overdue Status
		} else if(rs.getString("STATUS").charAt(0) == 'p'){
			addColor(Config.getTheme().getBgRowPlain()); // PickUp Status
		} else {
			addColor(Config.getTheme().getBgRowPlain());
		}

	}
}
