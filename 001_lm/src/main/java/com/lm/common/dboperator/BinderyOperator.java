package com.lm.common.dboperator;

import com.lm.circulation.common.impl.ModelInitializer;
import com.lm.circulation.common.model.BinderyRecord;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.ITableFiller;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Static CRUD helpers for the BINDERY table. All of them share one DbParam instance, and nothing
 * is committed until commitOperation().
 */
public class BinderyOperator {

    private static final DbParam db = DbConfig.getInstance();

    /**
     * Insert a new Bindery row
     *
     * @param record BinderyRecord. Only inserted when its id is 0
     * @return The number of rows inserted, -1 if nothing was inserted
     */
    public static int insertRecord(BinderyRecord record) throws SQLException {
        // Only records with id 0 count as new; anything else returns -1 without touching the
        // database.
        if (record == null || record.getBinderyid() != 0) {
            return -1;
        }
        // BINDERYID is not in the column list, so its value is left to the table.
        String sql = new StringBuilder("INSERT INTO ").append(Config.getSchema()).append(".BINDERY")
                .append(" (NAME, SHIPPING_ADDR, PAYMENT_ADDR, CONTACT, EMAIL, PHONE1, PHONE2")
                .append(", LANG, BIND_PERIOD, NEXT_CLAIM, CLAIM_MESSAGE, NOTE)")
                .append(" VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")
                .toString();

        PreparedStatement ps = db.prepareStatement(sql);
        try {
            ps.setString(1, record.getName());
            ps.setString(2, record.getShipping_addr());
            ps.setString(3, record.getPayment_addr());
            ps.setString(4, record.getContact());
            ps.setString(5, record.getEmail());
            ps.setString(6, record.getPhone1());
            ps.setString(7, record.getPhone2());
            ps.setString(8, String.valueOf(record.getLang()));
            // Bound with setObject rather than String.valueOf, so these two are not turned into
            // the text "null".
            ps.setObject(9, record.getBind_period());
            ps.setObject(10, record.getNext_claim());
            ps.setString(11, record.getClaim_message());
            ps.setString(12, record.getNote());
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    /**
     * Update some record in the bindery
     *
     * @param oldRecord The located record. If not found, return -1
     * @param newRecord The updated record. If not update, return -1
     * @return The number of rows updated
     */
    public static int updateRecord(BinderyRecord oldRecord, BinderyRecord newRecord) throws SQLException {

        // Returns -1 when nothing is to be done, unlike the 0 returned by
        // AcquistionOperator.updateACQState.
        if (oldRecord == null || newRecord == null || oldRecord.equals(newRecord)) {
            return -1;
        }

        // The row is found by the old record's id, so an id in newRecord is ignored and cannot
        // change BINDERYID.
        String sql = new StringBuilder("UPDATE ").append(Config.getSchema()).append(".BINDERY SET")
                .append(" NAME = ?")
                .append(", SHIPPING_ADDR = ?")
                .append(", PAYMENT_ADDR = ?")
                .append(", CONTACT = ?")
                .append(", EMAIL = ?")
                .append(", PHONE1 = ?")
                .append(", PHONE2 = ?")
                .append(", LANG = ?")
                .append(", BIND_PERIOD = ?")
                .append(", NEXT_CLAIM = ?")
                .append(", CLAIM_MESSAGE = ?")
                .append(", NOTE = ?")
                .append(" WHERE ")
                .append(" BINDERYID = ").append(oldRecord.getBinderyid()).toString();
        PreparedStatement ps = db.prepareStatement(sql);
        try {
            ps.setString(1, newRecord.getName());
            ps.setString(2, newRecord.getShipping_addr());
            ps.setString(3, newRecord.getPayment_addr());
            ps.setString(4, newRecord.getContact());
            ps.setString(5, newRecord.getEmail());
            ps.setString(6, newRecord.getPhone1());
            ps.setString(7, newRecord.getPhone2());
            ps.setString(8, String.valueOf(newRecord.getLang()));
            ps.setObject(9, newRecord.getBind_period());
            ps.setObject(10, newRecord.getNext_claim());
            ps.setString(11, newRecord.getClaim_message());
            ps.setString(12, newRecord.getNote());
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    /**
     * Delete a BinderyRecord from the current system
     *
     * @param record The located record. If null, return -1
     * @return The number of rows deleted
     */
    public static int deleteRecord(BinderyRecord record) throws SQLException {
        if (record == null) {
            return -1;
        }

        // The id is concatenated into the SQL; statement handling and logging are left to
        // DbParam.updateRecord.
        String sql = new StringBuilder("DELETE FROM ").append(Config.getSchema()).append(".BINDERY").append(" WHERE ")
                .append(" BINDERYID = ").append(record.getBinderyid()).toString();
        return db.updateRecord(sql);
    }

    /**
     * Load a BinderyRecord from the database.
     *
     * @param record The BinderyRecord filled with data
     * @return true if the record was found
     */
    public static boolean loadRecord(BinderyRecord record) {
        // record must not be null, because its id is read before any check.
        ArrayList<ITableFiller> binders = null;
        // An id of -1 loads every row. The row with the lowest BINDERYID is then copied, since the
        // query is ordered by it.
        binders = loadBindery(record.getBinderyid());

        // An empty or null list means no row has that id.
        if (binders != null && binders.size() != 0) {
            record.set((BinderyRecord) binders.get(0));
            return true;
        }
        return false;
    }

    /**
     * Load the Bindery into an ArrayList. Note, the returned is a generic
     * model, but the effective model is BinderyRecord
     *
     * @param specificId If this id = -1 load all. If this id != -1 will load
     * the specific block (used in loadRecord function)
     * @return ArrayList<ITableFiller>
     */
    public static ArrayList<ITableFiller> loadBindery(int specificId) {

        ArrayList<ITableFiller> list = new ArrayList<ITableFiller>();
        // For example, 5 gives " WHERE BINDERYID = 5"; -1 drops the condition and selects all
        // rows.
        String condition = new StringBuilder(" WHERE BINDERYID = ").append(specificId).toString();
        if (specificId == -1) {
            condition = "";
        }
        String sql = new StringBuilder("SELECT BINDERYID, NAME, SHIPPING_ADDR, PAYMENT_ADDR, CONTACT, EMAIL, PHONE1, PHONE2, LANG, BIND_PERIOD, NEXT_CLAIM, CLAIM_MESSAGE, NOTE FROM ")
                .append(Config.getSchema()).append(".BINDERY ")
                .append(condition)
                .append(" ORDER BY BINDERYID").toString();

        ResultSet rs = null;
        try {
            rs = db.retrieveResultSet(sql);
            // On a SQL error the empty list from above is returned, so a failure looks the same as
            // no rows.
            list = ModelInitializer.setModel(rs, BinderyRecord.class);
        } catch (SQLException e) {
            Logger.getLogger(BinderyOperator.class).error("Error retrieve Binderys from DB.", e);
        } finally {
            db.releaseStatement(rs);
        }
        return list;
    }

    /**
     * Commits every pending change on the shared connection, not only this class's changes.
     */
    public static void commitOperation() throws SQLException {
        db.commit();
    }

    public static void rollback() {
        db.rollback();
    }
}
