/*
 * Shows every ITEM row whose ITEMID appears in CIRCTRAN or RESERVEQ, with ITEMID -1 left out on
 * both sides, sorted by ITEMID. Each row is coloured by the first character of its REC_STATE.
 */
package com.lm.tools.tester.pek.debug;

import com.lm.common.config.Config;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.swt.custom.CTabItem;

public class CircitemDebugComp extends DebugComposite {

	public CircitemDebugComp(CTabItem parent, String title, String[] filterIds) {
		// The UNION merges the ids from both tables, so an item found in both is still listed
		// once.
		super(parent, "SELECT * FROM ITEM IT WHERE IT.ITEMID IN " +
				"(SELECT DISTINCT(CT.ITEMID) FROM CIRCTRAN CT " +
				"WHERE CT.ITEMID <> -1 " +
				"UNION " +
				"SELECT DISTINCT(RT.ITEMID) FROM RESERVEQ RT " +
				"WHERE RT.ITEMID <> -1) " +
				"ORDER BY IT.ITEMID",
				title, filterIds);
	}

	@Override
	protected void prepareRowColor(ResultSet rs) throws SQLException {
		// Rows whose REC_STATE starts with 'd' or 's' get the non-selectable background, and all
		// other rows get the plain one. charAt(0) requires REC_STATE to be non-null and non-empty.
		if (rs.getString("REC_STATE").charAt(0) == 'd' || rs.getString("REC_STATE").charAt(0) == 's') {
			addColor(Config.getTheme().getBgRowNonSelectable());
		} else {
			addColor(Config.getTheme().getBgRowPlain());
		}

	}

}
