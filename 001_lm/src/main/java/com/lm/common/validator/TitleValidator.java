/*
 * Finds bibliographic records whose normalized 245 title equals the normalized form of the given
 * $a$b text. The value is quote-escaped, matched in the title value table, joined through the 245
 * index rows to the base table, and only records whose state is not 'd' are kept. A SQL error is
 * logged and gives null; no match gives an empty array.
 */
package com.lm.common.validator;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.generalsearch.impl.common.FormatSaveValue;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class TitleValidator {
	/*
	 * check duplication by normalized 245 $a$b title
	 */
	public static int[] checkdup(String data245ab) {
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		ArrayList<Integer> tempList = new ArrayList<Integer>();
		// Both sides are compared after the same normalization, so this is an exact match on
		// normalized text, not a partial one.
		String normalizeTitle = FormatSaveValue.normalizeTitle(data245ab);
		// escape quotes for the SQL string literal
		if (normalizeTitle != null)
			normalizeTitle = normalizeTitle.replace("'", "''");
		// No DISTINCT: a record with the title indexed twice under tag 245 appears twice.
		String sql = "SELECT B.\"BIBID\" FROM (" + Config.getSchema() + ".COUNTTITLE A INNER JOIN " + Config.getSchema() + ".IDXTITLE B " +
					 "ON A.\"VALUEID\" = B.\"VALUEID\" ) INNER JOIN " + Config.getSchema() + ".BIBBASE C ON B.\"BIBID\" = C.\"BIBID\" " +
					 "WHERE B.\"TAG\" = '245' AND A.\"VALUE\" = " + "'" + normalizeTitle + "'" + " AND C.\"REC_STATE\" <> 'd' ";
		try {
			rs = db.retrieveResultSet(sql);
			while(rs.next()) {
				tempList.add(new Integer(rs.getInt("BIBID")));
			}
		}catch (SQLException e){
			Logger.getLogger(TitleValidator.class).error("SQLExceltion : " + sql, e);
			return null;
		} finally {
			// Always releases the result set, including before the null return on error.
			db.releaseStatement(rs);
		}
		int[] bibIdIntList = new int[tempList.size()];
		for (int i = 0; i < tempList.size(); i++)
			bibIdIntList[i] = tempList.get(i).intValue();
		
		return bibIdIntList;
	}
}
