package com.lm.common.dboperator;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.ACQStateRecord;
import com.lm.common.lmoperator.ITableFiller;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * AcquistionOperator is operator for Acquisition method and Acq State
 *
 */
public class AcquistionOperator {

    /**
     * Fetched once at class load; every method here works on this instance and its transaction.
     */
    private static final DbParam db = DbConfig.getInstance();

    //==========================Acquisition State =============================
    /**
     * Update some record in the acqstate.
     *
     * @param oldRecord The located record. If not found, return 0
     * @param newRecord The updated record. If not update, return 0
     * @return The number of rows updated
     */
    public static int updateACQState(ACQStateRecord oldRecord, ACQStateRecord newRecord, String idColumnName, String tableName) throws SQLException {

        // Returns 0 when there is nothing to update, including when both records are equal.
        if (oldRecord == null || newRecord == null || oldRecord.equals(newRecord)) {
            return 0;
        }

        // Schema, table, id column and id are concatenated into the SQL text; only the three
        // values below are bound parameters.
        String sql = new StringBuilder("UPDATE ").append(Config.getSchema()).append(".").append(tableName).append(" SET")
                .append(" EN_DESC = ?")
                .append(", TH_DESC = ?")
                .append(", STATE = ?")
                .append(" WHERE ")
                .append(" ").append(idColumnName).append(" = ").append(oldRecord.getAcqStateId())
                .toString();
        PreparedStatement ps = db.prepareStatement(sql);
        try {
            // String.valueOf writes a null reference as the text "null", not SQL NULL.
            ps.setString(1, String.valueOf(newRecord.getEn_desc()));
            ps.setString(2, String.valueOf(newRecord.getTh_desc()));
            ps.setString(3, String.valueOf(newRecord.getState()));
            // Not committed here; callers must call commitOperation().
            return ps.executeUpdate();
        } finally {
            ps.close();
        }

    }

    /**
     * Load the ACQState into an ArrayList. Note, the returned is a generic
     * model, but the effective model is ACQStateRecord
     *
     * @return ArrayList<ITableFiller>
     */
    public static ArrayList<ITableFiller> loadACQMethod(String idColumnName, String tableName) {

        ArrayList<ITableFiller> list = new ArrayList<ITableFiller>();
        String sql = new StringBuilder("SELECT ").append(idColumnName).append(" AS ID, EN_DESC, TH_DESC, STATE FROM ").append(Config.getSchema()).append(".")
                .append(tableName).append("  ORDER BY ").append(idColumnName).toString();

        ResultSet rs = null;
        try {
            rs = db.retrieveResultSet(sql);
            while (rs.next()) {
                ACQStateRecord record = new ACQStateRecord();
                record.setAcqStateId(rs.getInt(1));
                record.setEn_desc(rs.getString(2));
                record.setTh_desc(rs.getString(3));
                // Only the first character of STATE is kept. A null or empty STATE throws a
                // runtime exception, which the SQLException handler below does not catch.
                record.setState(rs.getString(4).charAt(0));
                list.add(record);
            }
        } catch (SQLException e) {
            // On a SQL error, one placeholder record with EN_DESC "ERROR" is appended after any
            // rows already read, so the list is never empty on failure.
            ACQStateRecord record = new ACQStateRecord();
            record.setEn_desc("ERROR");
            list.add(record);
            Logger.getLogger(AcquistionOperator.class).error("Error occurred.", e);
        } finally {
            db.releaseStatement(rs);
        }
        return list;
    }

    public static void commitOperation() throws SQLException {
        db.commit();
    }
}
