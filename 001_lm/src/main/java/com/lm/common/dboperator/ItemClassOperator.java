/*
 * Writes changes to an ITEMCLASS row by comparing an old and a new record and putting only the
 * differing columns into the SET clause. db is fetched on the first update if initial() was not
 * called; commitOperation uses db unchecked, so it needs initial() or an earlier update to have
 * run.
 */
package com.lm.common.dboperator;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.ItemClassRecord;

import java.sql.SQLException;

public class ItemClassOperator {
    private static DbParam db;

    public static void initial() {
        db = DbConfig.getInstance();
    }

    public static void updateRecord(ItemClassRecord oldRecord, ItemClassRecord newRecord) throws SQLException {
        if (db == null) {
            db = DbConfig.getInstance();
        }
        boolean foundDiff = false;

        StringBuffer sqlUpdate = new StringBuffer("UPDATE " + Config.getSchema() + ".ITEMCLASS " + "SET ");
        if (oldRecord.getItemClassId() != newRecord.getItemClassId()) {
            sqlUpdate.append(" \"ITEMCLASSID\" = " + newRecord.getItemClassId());
            foundDiff = true;
        }

        // Names are compared trimmed, so whitespace-only changes send nothing, but the untrimmed
        // new name is what gets written.
        if (!oldRecord.getIcName().trim().equals(newRecord.getIcName().trim())) {
            if (foundDiff) {
                sqlUpdate.append(",");
            } else {
                foundDiff = true;
            }
            sqlUpdate.append(" \"ICNAME\" = '" + newRecord.getIcName().replaceAll("\'", "\'\'") + "' ");
        }

        // Old id 5 with name "Book" and new id 6 with name "Book" give UPDATE schema.ITEMCLASS SET
        // "ITEMCLASSID" = 6 WHERE "ITEMCLASSID" = 5. With no difference, no SQL is sent.
        if (foundDiff) {
            // The WHERE clause uses the old id, so the row is still found when the id itself
            // changes.
            sqlUpdate.append(" WHERE \"ITEMCLASSID\" = " + oldRecord.getItemClassId());
            db.updateRecord(sqlUpdate.toString());
        }
    }

    public static void commitOperation() throws SQLException {
        db.commit();
    }
}
