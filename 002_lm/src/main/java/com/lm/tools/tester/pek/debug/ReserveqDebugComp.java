/*
 * Lists the reservation queue with the patron's first name and the bibliographic title, and marks
 * each row by whether the reservation is still wanted. The LEFT JOINs keep reservations whose
 * item, bib record or patron has no match, leaving NAME or TITLE null.
 */
package com.lm.tools.tester.pek.debug;

import com.lm.common.config.Config;
import com.lm.common.config.LmSession;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.swt.custom.CTabItem;

public class ReserveqDebugComp extends DebugComposite {

	public ReserveqDebugComp(CTabItem parent, String title, 
							String[] filterIds) {
		super(parent, 
				"SELECT RT.*,PT.FNAME AS NAME,BT.TITLE " +
				"FROM RESERVEQ RT " +
				"LEFT JOIN ITEM IT " +
				"ON RT.ITEMID = IT.ITEMID " +
				"LEFT JOIN BIBBASE BT " +
				"ON IT.BIBID = BT.BIBID " +
				"LEFT JOIN PATRON PT " +
				"ON RT.PTNID = PT.PTNID " +
				"ORDER BY RT.CIRCID", title, filterIds);
	}

	@Override
	protected void prepareRowColor(ResultSet rs) throws SQLException {
		// A NOT_WANT_AFTER later than the session's system date gets the plain background; one
		// equal to or before it gets the alert background.
		if(rs.getTimestamp("NOT_WANT_AFTER").after(LmSession.getSystemDate())) {
			addColor(Config.getTheme().getBgRowPlain());
		} else {
			addColor(Config.getTheme().getBgRowAlert());
		}		
	}
}
