/*
 * Reads, updates and deletes rows of the HANDLING table in the configured schema through one
 * shared DbParam, with HANDLINGCODE as the key. updateRecord and deleteRecord build SQL text, run
 * it through db.updateRecord and return its count, or 0 when nothing is sent. Neither commits, so
 * callers must follow them with commitOperation. loadHandling turns every row, ordered by code,
 * into a HandlingRecord.
 */
package com.lm.common.dboperator;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.HandlingRecord;
import com.lm.common.lmoperator.ITableFiller;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class HandlingOperator {

    private static final DbParam db = DbConfig.getInstance();

    public static int updateRecord(HandlingRecord oldRecord, HandlingRecord newRecord) throws SQLException {
        if (oldRecord != null && newRecord != null) {
            // Records that compare equal under HandlingRecord.equals send no SQL and return 0, the
            // same result as a null argument.
            if (!oldRecord.equals(newRecord)) {
                // The row is found by the old record's code, and the code column itself is never
                // rewritten; only the three text columns take the new record's values.
                String sql = "UPDATE " + Config.getSchema() + ".HANDLING" + " SET" + " DESCRIPTION = "
                        + sqlString(newRecord.getDescription()) + ", EN_MSG = "
                        + sqlString(newRecord.getEn_msg()) + ", TH_MSG = "
                        + sqlString(newRecord.getTh_msg()) + " WHERE " + " HANDLINGCODE = "
                        + oldRecord.getHandlingcode();
                return db.updateRecord(sql);
            }
        }
        return 0;
    }

    // Doubles single quotes so the value can be embedded in an SQL string literal
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    // Renders a value as a quoted SQL string literal, or NULL when the value is null
    private static String sqlString(String value) {
        return value == null ? "NULL" : "'" + escapeQuotes(value) + "'";
    }

    public static int deleteRecord(HandlingRecord record) throws SQLException {
        if (record != null) {
            String sql = "DELETE FROM " + Config.getSchema() + ".HANDLING" + " WHERE " + " HANDLINGCODE = "
                    + record.getHandlingcode();
            return db.updateRecord(sql);
        }
        return 0;
    }

    public static ArrayList<ITableFiller> loadHandling() {

        ArrayList<ITableFiller> list = new ArrayList<ITableFiller>();

        String sql = "SELECT HANDLINGCODE,DESCRIPTION,EN_MSG,TH_MSG" + " FROM " + Config.getSchema() + ".HANDLING" + " ORDER BY HANDLINGCODE";

        ResultSet rs = null;
        try {
            rs = db.retrieveResultSet(sql);
            while (rs.next()) {
                HandlingRecord record = new HandlingRecord();
                record.setHandlingcode(rs.getInt("HANDLINGCODE"));
                record.setDescription(rs.getString("DESCRIPTION"));
                record.setEn_msg(rs.getString("EN_MSG"));
                record.setTh_msg(rs.getString("TH_MSG"));
                list.add(record);
            }
        } catch (SQLException e) {
            // On SQLException the list keeps any rows read so far and then gets one record whose
            // description is "ERROR", so callers see the failure in the result instead of an
            // exception.
            HandlingRecord record = new HandlingRecord();
            record.setDescription("ERROR");
            list.add(record);
            Logger.getLogger(HandlingOperator.class).error("Error occur.", e);
        } finally {
            // Runs on success and failure alike; rs is still null here if retrieveResultSet itself
            // threw.
            db.releaseStatement(rs);
        }
        return list;
    }

    /**
     * Commits pending work on the shared DbParam, including the updates and deletes issued above.
     */
    public static void commitOperation() throws SQLException {
        db.commit();
    }

}
