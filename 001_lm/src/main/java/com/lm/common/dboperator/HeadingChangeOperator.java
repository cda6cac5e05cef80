/*
 * Logs heading value changes into HEADINGCHG through a single prepared INSERT that is built
 * lazily. initial() runs the private constructor once, which sets isLoaded and prepares the
 * statement; insertHeadingChange calls initial() itself, so callers need not. DATE comes from the
 * database clock, and the other columns come from the arguments, the session's current staff, the
 * configured branch and the encoded client IP.
 */
package com.lm.common.dboperator;

import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.AccesspointRecord;
import com.lm.common.lmoperator.text.Crypto;

import java.sql.PreparedStatement;

public class HeadingChangeOperator {
    private static DbParam db = DbConfig.getInstance();
    private static boolean isLoaded = false;

    private static PreparedStatement queryInsertHeadingChg;

    /**
     * These tags are written into CHG_BY as one-character strings; CHANGE_FROM_DEV, a space, turns
     * logging off instead.
     */
    public static char CHANGE_FROM_IMPORT = 'i';
    public static char CHANGE_FROM_CREATE = 'c';
    public static char CHANGE_FROM_EDIT = 'e';
    public static char CHANGE_FROM_GLOBAL = 'g';
    public static char CHANGE_FROM_DEV = ' ';

    /**
     * The constructor is run only for its effects on the static fields; the instance is discarded.
     */
    @SuppressWarnings("unused")
    private HeadingChangeOperator() throws Exception {
        isLoaded = true;
        queryInsertHeadingChg = db.prepareStatement("INSERT INTO " + Config.getSchema() + ".HEADINGCHG " +
                "(\"RECID\",\"STAFFID\",\"BRANCHID\",\"VALUEID\",\"HEAD_TYPE\",\"REC_TYPE\"," +
                "\"CHG_TYPE\",\"CHG_BY\",\"DATE\",\"IP\") " +
                "VALUES (?,?,?,?,?,?,?,?,CURRENT_TIMESTAMP,?)");
    }

    public static void initial() throws Exception {
        if (!isLoaded) {
            new HeadingChangeOperator();
        }
    }

    public static int insertHeadingChange(int recID, char recType, char searchType, int valueID, char chgType, char chgBy)
            throws Exception {
        // Returns 1 as if a row had been written, without preparing the statement or touching the
        // database.
        if (chgBy == CHANGE_FROM_DEV) {
            return 1;
        }
        initial();

        int result = 0;
        // Only search types for which AccesspointOperator.isCountLong is true are logged; all
        // others return 0.
        if (AccesspointOperator.isCountLong(searchType)) {

            queryInsertHeadingChg.setInt(1, recID);
            queryInsertHeadingChg.setInt(2, LmSession.getCurrentStaff().getStaffId());
            queryInsertHeadingChg.setString(3, Config.getBranch());
            queryInsertHeadingChg.setInt(4, valueID);
            // Each char argument becomes a one-character string by concatenation with an empty
            // string.
            queryInsertHeadingChg.setString(5, searchType + "");
            queryInsertHeadingChg.setString(6, recType + "");
            queryInsertHeadingChg.setString(7, chgType + "");
            queryInsertHeadingChg.setString(8, chgBy + "");
            // The client address bytes go through Crypto.codeIP before they are stored.
            queryInsertHeadingChg.setString(9, Crypto.codeIP(Config.getClientIp().getAddress()));

            result = queryInsertHeadingChg.executeUpdate();
        }
        return result;
    }

    /**
     * Returns true whenever the call does not throw, even when no row was written because of the
     * dev tag or the search type; any exception is swallowed and gives false.
     */
    public static boolean insertHeadingChange(int recID, AccesspointRecord record, int valueID, char chgType, char chgBy) {
        try {
            insertHeadingChange(recID, record.getRecType(), record.getSearchType(), valueID, chgType, chgBy);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
