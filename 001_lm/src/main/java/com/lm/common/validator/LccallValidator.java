/*
 * Finds bibliographic records whose stored 050 data begins with the normalized LC call number from
 * subfield a. checkdup extracts $a, and checkBibLCCallDup normalizes it, searches BIBTAG directly
 * with a prefix LIKE, and gathers the BIBIDs. Null input or a SQL error returns null; no rows
 * return an empty array.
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

public class LccallValidator {
    /**
     * 	050 $a のLC請求記号で重複書誌を検索する
     * @param data 050 field data with subfields
     * @return bibid list, or null on SQL error or null input
     */
    public static int[] checkdup(String data) {
        if (data != null) {
            String sfAdata = MarcFieldOperator.getSubfieldDataFromREDetailPattern(data, 'a');
            int[] bibIdDupList = checkBibLCCallDup(sfAdata);
            return bibIdDupList;
        }
        return null;
    }
    /*
     *LC請求記号の比較 check duplication by LC call number prefix in BIBTAG
     */
    private static int[] checkBibLCCallDup(String data050a) {
        String lcCall = FormatSaveValue.normalizeCallNumber(data050a);
        // escape quotes for the SQL string literal
        if (lcCall != null)
            lcCall = lcCall.replace("'", "''");
        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;
        ArrayList<Integer> tempList = new ArrayList<Integer>();
        // Appending % makes this a prefix match, so a value "QA76" also hits stored "QA76.9 ...".
        // No join to the base table means no record-state filter applies here.
        String sql = "SELECT \"BIBID\" FROM " + Config.getSchema() + ".BIBTAG " + "WHERE \"TAG\" = '050' AND \"DATA\" LIKE '" + lcCall + "%'";
        try {
            rs = db.retrieveResultSet(sql);
            while(rs.next()) {
                tempList.add(new Integer(rs.getInt("BIBID")));
            }
        }catch (SQLException e){
            Logger.getLogger(LccallValidator.class).error("SQLException : " + sql, e);
            return null;
        } finally {
            // Frees the result set whether the loop finished or the error path returned.
            db.releaseStatement(rs);
        }
        int[] bibIdList = new int[tempList.size()];
        for (int i = 0; i < tempList.size(); i++)
            bibIdList[i] = tempList.get(i).intValue();

        return bibIdList;
    }
}
