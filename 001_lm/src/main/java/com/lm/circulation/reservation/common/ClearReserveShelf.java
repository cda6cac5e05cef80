/*
 * Clears the reserve shelf for one item branch pattern as soon as the object is constructed. It
 * first runs the workflow's expired-queue check. It then settles reserved entries that have no
 * queued patrons and item status 'h', and marks the items of entries in status 't' with item
 * status 'j'. Both groups come back as one list from getClearRecords(), and getStatus() tells how
 * far the work got.
 */
package com.lm.circulation.reservation.common;

import com.lm.circulation.common.record.ClearReserveShelfRecord;
import com.lm.circulation.reservation.ReserveWorkflow;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class ClearReserveShelf {

    // status
    /** clear the reserve shelf completely */
    public static final int STATUS_COMPLETE = 0;

    /** error check expire the reserved entry */
    public static final int STATUS_ERROR_CHECKEXPIRE = -1;

    /** error in determining the item status */
    public static final int STATUS_ERROR_DETERMINE_ITEMSTATUS = -2;

    /** error in removing the reserved entry */
    public static final int STATUS_ERROR_REMOVE_RESERVEDENTRY = -3;

    /** error in loading the reserved entry */
    public static final int STATUS_ERROR_LOAD_RESERVEDENTRY = -4;

    /** unknown error, e.g. a failed SQL statement */
    public static final int STATUS_ERROR_UNKNOWN = -5;

    /** status not started yet */
    public static final int STATUS_NOT_STARTED = -6;

    /**
     * Stays STATUS_NOT_STARTED only while doAction runs. An error code set during the first pass
     * is never overwritten by STATUS_COMPLETE.
     */
    private int status = STATUS_NOT_STARTED;

    /**
     * Filled by doAction. After a SQLException it holds only the rows read before the failure.
     */
    private ArrayList<ClearReserveShelfRecord> clearRecords = new ArrayList<>();

    private ReserveWorkflow rWorkflow = new ReserveWorkflow();

    /**
     * Start doAction().
     * 
     * @param branch item branch id
     * @param filterCondition filter condition
     */
    public ClearReserveShelf(final String branch, final int filterCondition) {
        // Field initializers run before this body, so rWorkflow and clearRecords already exist
        // when doAction uses them. Callers only read the getters afterwards.
        doAction(branch, filterCondition);
    }

    /**
     * Do clear.
     * 
     * @param itemBranchId item branch id pattern
     * @param filterCondition filter condition
     */
    private void doAction(final String itemBranchId, final int filterCondition)
    {
        // db and rs live outside the try so the finally block can release a result set that an
        // exception left open.
        DbParam db = DbConfig.getInstance();
        String sql = "";
        ResultSet rs = null;
        // The value is used as a LIKE pattern, so a wildcard such as % selects entries of several
        // branches. Quotes are doubled first.
        String branchLiteral = escapeSql(itemBranchId);
        try {
            // Nothing is read or changed unless the expiry check returns 0. Otherwise clearRecords
            // stays empty.
            if (checkExpire(filterCondition, itemBranchId) == 0)
            {
                // When the pickup branch is three spaces, the first three characters of the item's
                // LOCID stand in for it. Barcode and accession are blank when ITEMID is -1.
                sql = "SELECT RE.RENTRYID,RE.ITEMID, BB.TITLE, "
                        + "CIRCMMON.CALLNUM_LOOKUP(IT.CALL_NUM,RE.BIBID) AS CALL_NUM, "
                        + "CASE WHEN IT.ITEMID != -1 THEN IT.BARCODE ELSE '' END BARCODE, "
                        + "CASE WHEN IT.ITEMID != -1 THEN IT.ACCESSION ELSE '' END ACCESSION, "
                        + "RE.RENTRY_STATUS CUR_STATUS, CASE WHEN RE.PICKUPBRANCHID = '   ' THEN "
                        + "SUBSTR(IT.LOCID,1,3) ELSE RE.PICKUPBRANCHID END PICKUP_BRANCH "
                        + "FROM " + Config.getSchema() + ".RESERVEDENTRY RE LEFT JOIN " + Config.getSchema()
                        + ".ITEM IT ON RE.ITEMID = IT.ITEMID JOIN " + Config.getSchema()
                        + ".BIBBASE BB ON RE.BIBID = BB.BIBID "
                        + "WHERE RE.ITEMBRANCHID LIKE '" + branchLiteral + "' AND RE.NUM_QUEUE = 0 "
                        + "AND IT.ITEM_STATUS = 'h' ORDER BY BB.TITLE,RE.RENTRYID";
                rs = db.retrieveResultSet(sql);
                // Rows are copied out and the result set is released before any update, so no
                // statement runs while this cursor is open.
                ArrayList<ClearReserveShelfRecord> noQueueRecords = new ArrayList<>();
                while (rs.next()) {
                    ClearReserveShelfRecord record = new ClearReserveShelfRecord(
                            rs.getInt("RENTRYID"), rs.getInt("ITEMID"), rs.getString("TITLE"),
                            rs.getString("CALL_NUM"), rs.getString("BARCODE"), rs.getString("ACCESSION"),
                            -1, "No queue", rs.getString("CUR_STATUS"), rs.getString("PICKUP_BRANCH"));
                    noQueueRecords.add(record);
                }
                db.releaseStatement(rs);

                for (int i = 0; i < noQueueRecords.size(); i++) {
                    ClearReserveShelfRecord rentry = noQueueRecords.get(i);
                    // Only the first character of CUR_STATUS is compared, so the column must be
                    // non-empty. An empty or null value throws a runtime exception that the
                    // SQLException handler does not catch.
                    char rentry_status = rentry.getCur_Status().charAt(0);
                    if (rentry_status == RentryStatusOperator.STATUS_QUEUE_EMPTY_AND_RESERVESHELF) {
                        // The item status is asked for the configured session branch
                        // (Config.getBranch()), not for the itemBranchId argument.
                        char returnedStatus = rWorkflow.determineItemStatus(Config.getBranch(), rentry.getItemid());
                        // A blank answer means no status could be determined. The loop stops, and
                        // later entries stay unprocessed but are still reported.
                        if (returnedStatus != ' ') {
                            sql = "UPDATE " + Config.getSchema() + ".ITEM SET ITEM_STATUS = '"
                                    + returnedStatus + "' WHERE ITEMID = " + rentry.getItemid();
                            db.updateRecord(sql);

                            sql = "DELETE FROM " + Config.getSchema() + ".RESERVEDENTRY WHERE RENTRYID = "
                                    + rentry.getRentryid();
                            // Only the delete's row count is checked. If no row is removed, the
                            // loop stops after the item update has already been written.
                            if (db.updateRecord(sql) <= 0) {
                                status = STATUS_ERROR_REMOVE_RESERVEDENTRY;
                                break;
                            }
                        } else {
                            status = STATUS_ERROR_DETERMINE_ITEMSTATUS;
                            break;
                        }
                    } else if (rentry_status == RentryStatusOperator.STATUS_QUEUE_EMPTY_AND_ANOTHER_LOC) {
                        sql = "UPDATE " + Config.getSchema() + ".ITEM SET ITEM_STATUS = 'i' WHERE ITEMID = "
                                        + rentry.getItemid();
                        db.updateRecord(sql);
                        sql = "UPDATE " + Config.getSchema() + ".RESERVEDENTRY SET "
                                + "RENTRY_STATUS = 'q' WHERE RENTRYID = " + rentry.getRentryid();
                        db.updateRecord(sql);
                    }
                }
                // Joins the queue row at CURRENT_QORDER and its patron, so CUR_PATRON reads like
                // 'A B-(42)', or blank when CURRENT_QORDER is -1. This query runs even after a
                // loop error.
                sql = "SELECT RE.RENTRYID,RE.ITEMID, BB.TITLE, "
                        + "CIRCMMON.CALLNUM_LOOKUP(IT.CALL_NUM,RE.BIBID) AS CALL_NUM, "
                        + "CASE WHEN IT.ITEMID != -1 THEN IT.BARCODE ELSE '' END BARCODE, "
                        + "IT.ACCESSION, RQ.PTNID, CASE WHEN RE.CURRENT_QORDER != -1 THEN "
                        + "PT.FNAME||' '||PT.LNAME||'-('||PT.PTNID||')' ELSE '' END CUR_PATRON, "
                        + "RE.RENTRY_STATUS CUR_STATUS, CASE WHEN RE.PICKUPBRANCHID = '   ' THEN "
                        + "SUBSTR(IT.LOCID,1,3) ELSE RE.PICKUPBRANCHID END PICKUP_BRANCH "
                        + "FROM " + Config.getSchema() + ".RESERVEDENTRY RE LEFT JOIN " + Config.getSchema()
                        + ".RESERVEQ RQ ON RE.RENTRYID = RQ.RENTRYID AND RE.CURRENT_QORDER = RQ.QORDER "
                        + "LEFT JOIN " + Config.getSchema() + ".ITEM IT ON RE.ITEMID = IT.ITEMID JOIN "
                        + Config.getSchema() + ".BIBBASE BB ON RE.BIBID = BB.BIBID LEFT JOIN "
                        + Config.getSchema() + ".PATRON PT ON RQ.PTNID = PT.PTNID "
                        + "WHERE RE.ITEMBRANCHID LIKE '" + branchLiteral + "' AND "
                        + "RE.RENTRY_STATUS = 't' ORDER BY BB.TITLE,RE.RENTRYID";
                rs = db.retrieveResultSet(sql);

                while (rs.next()) {
                    // getInt gives 0 for a NULL PTNID, which happens when no queue row matches.
                    // The status column shows the raw code, e.g. 'In transit to reserve shelf -
                    // (t)'.
                    ClearReserveShelfRecord record = new ClearReserveShelfRecord(rs.getInt("RENTRYID"),
                            rs.getInt("ITEMID"), rs.getString("TITLE"), rs.getString("CALL_NUM"),
                            rs.getString("BARCODE"), rs.getString("ACCESSION"), rs.getInt("PTNID"),
                            rs.getString("CUR_PATRON"), "In transit to reserve shelf - ("
                                    + rs.getString("CUR_STATUS") + ")",
                            rs.getString("PICKUP_BRANCH"));
                    clearRecords.add(record);
                }
                db.releaseStatement(rs);
                // Each in-transit entry's item gets status 'j'. The update counts are not checked.
                for (int i = 0; i < clearRecords.size(); i++) {
                    ClearReserveShelfRecord rentry = clearRecords.get(i);
                    sql = "UPDATE " + Config.getSchema() + ".ITEM SET ITEM_STATUS = 'j' "
                            + "WHERE ITEMID = " + rentry.getItemid();
                    db.updateRecord(sql);
                }
                // In-transit records come first, then the no-queue records, each group ordered by
                // title and then entry id.
                clearRecords.addAll(noQueueRecords);
                // Only an untouched status becomes complete, so an error from the first pass
                // survives the second pass.
                if (status == STATUS_NOT_STARTED) {
                    status = STATUS_COMPLETE;
                }
                return;
            } else {
                status = STATUS_ERROR_CHECKEXPIRE;
                return;
            }
        } catch (SQLException e) {
            // sql holds the most recently built statement, which is the one being run or read when
            // the exception arose.
            Logger.getLogger(getClass()).error("SQLException for : '" + sql + "'", e);
            status = STATUS_ERROR_UNKNOWN;
            return;
        } finally {
            db.releaseStatement(rs);
        }
    }

    /**
     * Doubles single quotes so the value can be placed inside an SQL string literal.
     * 
     * @param value raw value, may be null
     * @return escaped value, or null if value is null
     */
    private static String escapeSql(final String value) {
        if (value == null) {
            return null;
        }
        // Example: ab'c% becomes ab''c%, which keeps the quote inside the SQL literal.
        return value.replace("'", "''");
    }

    /**
     * Check any reserve queue expired for all reserved entry hold in reserve
     * shelf at this location.
     * 
     * @param filterCondition filter condition
     * @param branch current location
     * @return 0 is success, -1 otherwise
     */
    private int checkExpire(final int filterCondition, final String branch) {
        // Passes the filter, a fixed -3 and the branch to the workflow, and folds any nonzero
        // result into -1.
        if (rWorkflow.checkExpiredReserveQueue(filterCondition, -3, branch) == 0)
        {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Once the constructor has returned, this is STATUS_COMPLETE or a negative error code, never
     * STATUS_NOT_STARTED.
     */
    public int getStatus() {
        return status;
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public ArrayList<ClearReserveShelfRecord> getClearRecords() {
        return clearRecords;
    }
}
