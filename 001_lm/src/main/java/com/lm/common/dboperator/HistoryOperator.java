/*
 * Appends audit rows to history tables that are chosen per record type. The type character picks
 * the history table and the id column, and RecordType.getBaseTableName supplies the base table
 * whose REVISION is copied. insertRevisionHistory reads the revision first and then inserts it.
 * insertValidateHistory embeds the same select as a subquery in one INSERT. Both commit only when
 * isCommit is true and return -1 for an unknown type or an SQL error.
 */
package com.lm.common.dboperator;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.UTF8tool;
import com.lm.common.misc.RecordType;
import com.lm.common.validator.impl.ValidatorMessage;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class HistoryOperator {

    /**
     * Returns 1 when a history row is inserted, and -1 otherwise, which includes the case where no
     * base row matches recId and updatedCount stays 0.
     */
    public int insertRevisionHistory(char recType, int recId, int staffId, char actionCode, int targetId, boolean isCommit) {
        int updatedCount = 0;

        String tableName = null;
        String idColumn = null;

        // Only types a, b, h, i and p are supported; any other character returns -1 before the
        // database is touched.
        switch (recType) {
            case 'a':
                tableName = "AUTHUPDATEHIST";
                idColumn = "AUTHID";
                break;
            case 'b':
                tableName = "BIBUPDATEHIST";
                idColumn = "BIBID";
                break;
            case 'h':
                tableName = "HOLDUPDATEHIST";
                idColumn = "HOLDID";
                break;
            case 'i':
                tableName = "ITEMUPDATEHIST";
                idColumn = "ITEMID";
                break;
            case 'p':
                tableName = "PTNUPDATEHIST";
                idColumn = "PTNID";
                break;
            default:
                return -1;
        }

        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;

        try {
            String selectRevision = "SELECT REVISION FROM " +
                                    Config.getSchema() + "." + RecordType.getBaseTableName(recType) +
                                    " WHERE " + idColumn + " = " + recId;

            rs = db.retrieveResultSet(selectRevision);

            // Only the first row is used. With no row nothing is inserted, but the commit below
            // still runs when isCommit is set.
            if (rs.next()) {
                int revision = rs.getInt("REVISION");
                // For recType 'b', recId 42, staffId 7, actionCode 'u', targetId 0 and revision 3
                // this gives INSERT INTO
                // schema.BIBUPDATEHIST(BIBID,STAFFID,ACTION,DATE,TARGETID,REVISION)
                // VALUES(42,7,'u',CURRENT_TIMESTAMP,0,3).
                updatedCount = db.updateRecord("INSERT INTO " + Config.getSchema() + "." + tableName + "(" + idColumn + ","
                        + "STAFFID,ACTION,DATE,TARGETID,REVISION) VALUES(" + recId + "," + staffId + "," + "'" + actionCode
                        + "'" + "," + "CURRENT_TIMESTAMP" + "," + targetId + "," + revision + ")");
            }

            // When isCommit is false, the insert stays pending so the caller can commit it
            // together with other work.
            if (isCommit) {
                db.commit();
            }
        } catch (SQLException e) {
            Logger.getLogger(HistoryOperator.class).error("Error insert " + tableName, e);
            // Reset so the method reports -1 even when the insert succeeded and only the commit
            // failed.
            updatedCount = 0;
        } finally {
            db.releaseStatement(rs);
        }

        if (updatedCount > 0) {
            return 1;
        }
        return -1;
    }

    /**
     * Supports only types a, b and i, and returns the update count as it comes back. A scalar
     * subquery that finds no base row yields NULL for REVISION rather than skipping the insert.
     */
    public int insertValidateHistory(char recType, int recId, int charErrorType, String strErrorDetail, boolean isCommit) {
        String tableName = null;
        String idColumn = null;

        switch (recType) {
            case 'a':
                tableName = "AUTHINVALIDHIST";
                idColumn = "AUTHID";
                break;
            case 'b':
                tableName = "BIBINVALIDHIST";
                idColumn = "BIBID";
                break;
            case 'i':
                tableName = "ITEMINVALIDHIST";
                idColumn = "ITEMID";
                break;
            default:
                return -1;
        }

        DbParam db = DbConfig.getInstance();

        // Declared outside the try so the catch block can log the statement text; it is still
        // empty if the failure came before assignment.
        String sql = "";

        try {
            String selectRevision = "SELECT REVISION FROM " +
                                    Config.getSchema() + "." + RecordType.getBaseTableName(recType) +
                                    " WHERE " + idColumn + " = " + recId;

            // The error code comes from ValidatorMessage.getInvalidHistCode. The detail is cut by
            // UTF8tool.getString with limit 256 first, and its quotes are doubled afterwards.
            sql = "INSERT INTO " + Config.getSchema() + "." + tableName + "(" +
                  idColumn + ",REVISION,ERROR_TYPE,ERROR_DETAIL) VALUES(" +
                  recId + ",(" + selectRevision + ")," +
                  "'" + ValidatorMessage.getInvalidHistCode(charErrorType, recType) + "'," +
                  "'" + escapeQuotes(UTF8tool.getString(strErrorDetail, 256)) + "')";

            int state = db.updateRecord(sql);

            if (isCommit) {
                db.commit();
            }

            return state;
        } catch (SQLException e) {
            Logger.getLogger(HistoryOperator.class).error("Error SQL : " + sql, e);
            // A failed commit also ends up here and gives -1.
            return -1;
        }
    }

    // Doubles single quotes so the value can be embedded in an SQL string literal
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
