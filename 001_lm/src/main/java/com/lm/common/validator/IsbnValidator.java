/*
 * Finds bibliographic records whose stored normalized ISBN equals the one in subfield a of a 020
 * field. checkdup pulls out $a, and checkBibISBNDup normalizes it, joins the value, index and base
 * tables of the configured schema, and collects BIBIDs of records whose state is not 'd'. Null
 * input or a SQL failure gives null; no match gives an empty array.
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

public class IsbnValidator {

/*
 * 	同じ正規化済みISBN文字列が登録されていたらDupとする
*/
	/**
	 * 	020 $a のISBNで重複書誌を検索する
	 * @param data 020 field data with subfields
	 * @return bibid list, or null on SQL error or null input
	 */
	public static int[] checkdup(String data) {
		if (data != null) {
			String sfAdata = MarcFieldOperator.getSubfieldDataFromREDetailPattern(data, 'a');
			int[] bibIdDupList = checkBibISBNDup(sfAdata);
			return bibIdDupList;
		}
		return null;
	}
	/*
	 *ISBNの比較 check duplication by ISBN data
	 */
	private static int[] checkBibISBNDup(String data020a) {
		String isbn = FormatSaveValue.normalizeISN(data020a);
		// escape quotes for the SQL string literal
		if (isbn != null)
			isbn = isbn.replace("'", "''");
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		ArrayList<Integer> tempList = new ArrayList<Integer>();
		// Joins values to index rows by VALUEID, then to records by BIBID; there is no DISTINCT,
		// so a record indexed twice under the value is listed twice.
		String sql = "SELECT C.\"BIBID\" FROM (" + Config.getSchema() + ".COUNTISN A " +
				"INNER JOIN " + Config.getSchema() + ".IDXISN B " +
				"ON A.\"VALUEID\" = B.\"VALUEID\") INNER JOIN " + Config.getSchema() + ".BIBBASE C " +
				" ON B.\"BIBID\" = C.\"BIBID\" WHERE C.\"REC_STATE\" <> 'd' AND TAG = '020' AND " +
				" A.\"VALUE\" = " +
				"'" + isbn + "'";
		try {
			rs = db.retrieveResultSet(sql);
			while(rs.next()) {
				tempList.add(new Integer(rs.getInt("BIBID")));
			}
		}catch (SQLException e){
			Logger.getLogger(IsbnValidator.class).error("SQLException : " + sql, e);
			return null;
		} finally {
			// Runs on both paths, so the result set is released even before the SQL error path
			// returns null.
			db.releaseStatement(rs);
		}
		// Copies BIBIDs into an int array in row order.
		int[] bibIdList = new int[tempList.size()];
		for (int i = 0; i < tempList.size(); i++)
			bibIdList[i] = tempList.get(i).intValue();
		
		return bibIdList;
	}
}
