/*
 * Caches the rows of the CIRCITEMSTATUS table as CircItemStatusRecord objects in one static list
 * and answers, per single-character item status, whether a circulation operation is allowed, can
 * be overridden, or whether the status may be changed from or to. initial() or refreshData() must
 * run before any query method, because every query goes through find(), which walks the shared
 * list. A refresh builds a complete new list and swaps it in only after every row has been read,
 * so queries never see a half-filled list. An unknown status makes every query return false.
 */
package com.lm.common.recordmetadata;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class CircItemStatusAbility {

    /**
     * Ordered by ITEM_STATUS as the query sorts it. It is null until initial() runs. If two rows
     * share a status character, find() returns the earlier one.
     */
    private static List<CircItemStatusRecord> itemStatusList;

    /**
     * True once a load has completed successfully.
     */
    private static boolean loaded;

    /**
     * Loads until a load succeeds; later calls return true without reloading.
     */
    public static boolean initial() {
        // After a failed load, loaded stays false and the empty list created below remains. Every
        // query then returns false until a later initial() or refreshData() call succeeds.
        if (!loaded) {
            if (itemStatusList == null) {
                itemStatusList = new ArrayList<CircItemStatusRecord>();
            }
            // The first load's outcome is the return value, so a caller such as
            // MetadataRefresher.createMetadata() learns whether the table could be read.
            return refreshData();
        }
        return true;
    }

    /**
     * Rows are read into a new list that replaces the cache only on success, so after an
     * SQLException the previous list is kept and false is returned. Every column except FLAG is
     * read with charAt(0), so a null or
     * empty value throws an exception that is not caught here. Only a lowercase 'y' counts as
     * true.
     */
    public static boolean refreshData() {
        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;
        try {
            rs = db.retrieveResultSet("SELECT * FROM " +
                    Config.getSchema() + "." +
                    "CIRCITEMSTATUS"
                    + " ORDER BY ITEM_STATUS");
            // read into a new list so a refresh replaces previously loaded statuses
            List<CircItemStatusRecord> newList = new ArrayList<CircItemStatusRecord>();
            while (rs.next()) {
                CircItemStatusRecord record = new CircItemStatusRecord();
                record.setItemStatus(rs.getString("ITEM_STATUS").charAt(0));
                // CHECKOUT is kept as a raw character, not a boolean, because it has two
                // meaningful values. 'y' allows checkout in isAllowToOperate, and 'p' allows it
                // only through isAllowForOverride.
                record.setCheckOut(rs.getString("CHECKOUT").charAt(0));
                if (rs.getString("CHECKIN").charAt(0) == 'y') {
                    record.setCheckIn(true);
                } else {
                    record.setCheckIn(false);
                }
                if (rs.getString("BLKCHECKIN").charAt(0) == 'y') {
                    record.setBlkCheckIn(true);
                } else {
                    record.setBlkCheckIn(false);
                }
                if (rs.getString("RENEW").charAt(0) == 'y') {
                    record.setRenew(true);
                } else {
                    record.setRenew(false);
                }
                if (rs.getString("CLM_RTN").charAt(0) == 'y') {
                    record.setClmRtn(true);
                } else {
                    record.setClmRtn(false);
                }
                // RESERVE has three states. 'y' sets both reserve and reserveItem, 'c' sets only
                // reserveItem, and anything else sets neither. For example, with 'c' operation 5
                // returns false and operation 11 returns true.
                if (rs.getString("RESERVE").charAt(0) == 'y') {
                    record.setReserve(true);
                    record.setReserveItem(true);
                } else if (rs.getString("RESERVE").charAt(0) == 'c') {
                    record.setReserve(false);
                    record.setReserveItem(true);
                } else {
                    record.setReserve(false);
                    record.setReserveItem(false);
                }
                if (rs.getString("MISSING").charAt(0) == 'y') {
                    record.setMissing(true);
                } else {
                    record.setMissing(false);
                }
                if (rs.getString("LOST").charAt(0) == 'y') {
                    record.setLost(true);
                } else {
                    record.setLost(false);
                }
                if (rs.getString("RECALL").charAt(0) == 'y') {
                    record.setRecall(true);
                } else {
                    record.setRecall(false);
                }
                if (rs.getString("CHECKIN_INLIBUSAGE").charAt(0) == 'y') {
                    record.setCheckin_inlibusage(true);
                } else {
                    record.setCheckin_inlibusage(false);
                }

                // Under JDBC, getInt returns 0 for SQL NULL. That value matches none of the flags
                // 1, 2 or 3 tested by changeItemStatusFrom and changeItemStatusTo.
                record.setFlag(rs.getInt("FLAG"));
                newList.add(record);
            }
            // The swap happens only after the loop completes. An SQLException partway through
            // leaves the previous list and loaded flag untouched.
            itemStatusList = newList;
            loaded = true;
            return true;
        } catch (SQLException e) {
            Logger.getLogger(CircItemStatusAbility.class).error(
                    "SQLException on SELECT * FROM CIRCITEMSTATUS @CircItemStatus.refreshData()", e);
            return false;
        } finally {
            db.releaseStatement(rs);
        }
    }

    /**
     * Operation codes are 0 to 8, 10 and 11. Code 9 and any other value reach the default case and
     * return false. For checkout only 'y' counts, so a 'p' status returns false here and must be
     * checked with isAllowForOverride.
     */
    public static boolean isAllowToOperate(char itemStatus, int operationCode) {
        CircItemStatusRecord checkCurrent = find(itemStatus);
        if (checkCurrent == null) {
            return false;
        }
        switch (operationCode) {
            case 0: // check out
                if (checkCurrent.getCheckOutAbility() == 'y') {
                    return true;
                } else {
                    return false;
                }
            case 1: // check in
                return checkCurrent.isCheckIn();
            case 2: // block check in
                return checkCurrent.isBlkCheckIn();
            case 3: // renew
                return checkCurrent.isRenew();
            case 4: // claim returned
                return checkCurrent.isClmRtn();
            case 5: // reserve
                return checkCurrent.isReserve();
            case 6: // missing
                return checkCurrent.isMissing();
            case 7: // lost
                return checkCurrent.isLost();
            case 8: // recall
                return checkCurrent.isRecall();
            case 10: // check in of in-library usage
                return checkCurrent.isCheckin_inlibusage();
            case 11: // reserve item
                return checkCurrent.isReserveItem();
            default:
                return false;
        }
    }

    /**
     * Only checkout (code 0) can be overridden, and only when the status row's CHECKOUT character
     * is 'p'. Any other code, or an unknown status, returns false.
     */
    public static boolean isAllowForOverride(char itemStatus, int operationCode) {
        if (operationCode == 0) {
            CircItemStatusRecord record = find(itemStatus);
            if (record != null && (record.getCheckOutAbility() == 'p')) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear scan comparing status characters, returning the first match or null. It requires the
     * list to be non-null, so initial() must have run first.
     */
    private static CircItemStatusRecord find(char itemStatus) {
        for (int i = 0; i < itemStatusList.size(); i++) {
            if (itemStatusList.get(i).getItemStatus() == itemStatus) {
                return itemStatusList.get(i);
            }
        }
        return null;
    }

    /**
     * A status with flag 3 returns true both here and from changeItemStatusTo.
     */
    public static boolean changeItemStatusFrom(char currentStatus) {
        CircItemStatusRecord cur = find(currentStatus);
        if (cur != null) {
            // flag 1: change from, flag 3: change both ways
            if ((cur.getFlag() == 1) ||
                    (cur.getFlag() == 3)) {
                return true;
            }
        }
        return false;
    }

    public static boolean changeItemStatusTo(char newStatus) {
        CircItemStatusRecord cur = find(newStatus);
        if (cur != null) {
            // flag 2: change to, flag 3: change both ways
            if ((cur.getFlag() == 2) ||
                    (cur.getFlag() == 3)) {
                return true;
            }
        }
        return false;
    }
}
