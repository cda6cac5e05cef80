/*
 * Finds bibliographic records whose stored normalized ISSN equals the one in subfield a of a 022
 * field. checkdup extracts $a, and checkBibISSNDup normalizes it with the same routine used for
 * ISBNs, searches the shared ISN value and index tables restricted to tag 022, and keeps records
 * whose state is not 'd'. Null input or a SQL error gives null, and no hits give an empty array.
 */
package com.lm.common.validator;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.generalsearch.impl.common.FormatSaveValue;
import com.lm.common.lmoperator.text.MarcFieldOperator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class IssnValidator {

/*
 * 	同じ正規化済みISSN文字列が登録されていたらDupとする
*/
	/**
	 * 	022 $a のISSNで重複書誌を検索する
	 * @param data 022 field data with subfields
	 * @return bibid list, or null on SQL error or null input
	 */
	public static int[] checkdup(String data) {
		if (data != null) {
			String sfAdata = MarcFieldOperator.getSubfieldDataFromREDetailPattern(data, 'a');
			int[] bibIdDupList = checkBibISSNDup(sfAdata);
			return bibIdDupList;
		}
		return null;
	}
	/*
	 *ISSNの比較 check duplication by ISSN data
	 */
	private static int[] checkBibISSNDup(String data022a) {
		String issn = FormatSaveValue.normalizeISN(data022a);
		// escape quotes for the SQL string literal
		if (issn != null)
			issn = issn.replace("'", "''");
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		ArrayList<Integer> tempList = new ArrayList<Integer>();
		// The 022 condition sits on the index table, so ISBN rows holding the same normalized
		// value do not count.
		String sql = "SELECT C.\"BIBID\" FROM (" + Config.getSchema() + ".COUNTISN A " +
				" INNER JOIN " + Config.getSchema() + ".IDXISN B " +
				"ON A.\"VALUEID\" = B.\"VALUEID\") INNER JOIN " + Config.getSchema() + ".BIBBASE C " +
				"ON B.\"BIBID\" = C.\"BIBID\" " +
				" WHERE  C.\"REC_STATE\" <> 'd' AND B.\"TAG\" = '022' AND " + 
				"(A.\"VALUE\" = " + "'" + issn + "'" + ")";
		try {
			rs = db.retrieveResultSet(sql);
			while(rs.next()) {
				tempList.add(new Integer(rs.getInt("BIBID")));
			}
		}catch (SQLException e){
			Logger.getLogger(IssnValidator.class).error("SQLException : " + sql, e);
			return null;
		} finally {
			// Releases the result set on success and on the SQL error return alike.
			db.releaseStatement(rs);
		}
		int[] bibIdList = new int[tempList.size()];
		for (int i = 0; i < tempList.size(); i++)
			bibIdList[i] = tempList.get(i).intValue();
		
		return bibIdList;
	}
}
