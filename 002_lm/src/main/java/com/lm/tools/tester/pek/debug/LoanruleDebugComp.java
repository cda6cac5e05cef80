/*
 * Lists the whole LOANRULE table ordered by RULEID, with every row plain-coloured.
 */
package com.lm.tools.tester.pek.debug;

import com.lm.common.config.Config;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.swt.custom.CTabItem;

public class LoanruleDebugComp extends DebugComposite {

	public LoanruleDebugComp(CTabItem parent,String title, String[] filterIds) {
		super(parent, "SELECT * FROM LOANRULE ORDER BY RULEID", title, filterIds);
		// Loan rules are not filtered by item, patron or circulation ids, so refresh shows all
		// rows.
		useCommonFilter = false;
	}

	@Override
	protected void prepareRowColor(ResultSet rs) throws SQLException {
		addColor(Config.getTheme().getBgRowPlain());
	}
}
