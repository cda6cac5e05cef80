package com.lm.management.admin.model;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * The set of local days closed holiday data.
 */
public class DaysClosedSet extends AMasterSet {

    /**
     * ORDER and DATE are reserved words in SQL, so the names are quoted, which also makes them
     * case-sensitive. Rows sort by location, then by month and day ignoring the year, then by day
     * of week.
     */
    private final String SQL_REFRESH = "SELECT \"DCID\",\"LOCID\","
            + "\"TYPE\",\"DOW\",\"DATE\" "
            + "FROM " + Config.getSchema() + ".DAYSCLOSED "
            + "ORDER BY \"LOCID\","
            + "MONTH(\"DATE\"),"
            + "DAY(\"DATE\"), "
            + "\"DOW\"";

    /**
     * Gets an array of <code>DaysClosedRow</code> of current record.
     * @return An array of <code>DaysClosedRow</code> of current record.
     */
    public DaysClosedRow[] getDataSet() {
        // Each row is cast, so anything other than a DaysClosedRow in the set causes a
        // ClassCastException.
        AMasterRow[] list = getDataSetAsMasterRow();
        DaysClosedRow[] listKub = new DaysClosedRow[list.length];

        for (int i = 0; i < list.length; i++) {
            listKub[i] = (DaysClosedRow) list[i];
        }
        return listKub;
    }

    /**
     * Gets an <code>DaysClosedRow</code> from Daysclosed list.
     * @param key The primary key of the specified row.
     * @return A specified <code>DaysClosedRow</code> row matching the
     * specified key, or <code>null</code> if no row matching that value in the
     * record.
     */
    public DaysClosedRow getRow(String key) {
        int index = findRow(key);

        if (index == -1) {
            return null;
        }
        // Returns the live row from currentList, not a copy, so changes to it change the set.
        return (DaysClosedRow) currentList.get(index);
    }

    @Override
    public void refreshFromDB() {
        ArrayList<AMasterRow> tempList = new ArrayList<AMasterRow>();

        // get data from database.
        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;
        // Rows are collected first. If reading fails partway, the error is logged and the lists
        // below keep their previous contents.
        try {
            rs = db.retrieveResultSet(SQL_REFRESH);
            while (rs.next()) {
                DaysClosedRow record = new DaysClosedRow();
                record.setDCId(rs.getInt("DCID"));
                record.setLocid(rs.getString("LOCID"));
                // A null or empty TYPE throws here and is not caught by the SQLException handler.
                record.setType(rs.getString("TYPE").charAt(0));
                record.setDow(rs.getInt("DOW"));
                record.setDate(rs.getDate("DATE"));
                tempList.add(record);
            }
        } catch (SQLException e) {
            Logger.getLogger(getClass()).error("Error occur while refresh "
                    + "DaysClosedSet.", e);
            return;
        } finally {
            db.releaseStatement(rs);
        }

        // copy data from temp to the current and old row lists
        currentList.clear();
        oldList.clear();
        for (int i = 0; i < tempList.size(); i++) {
            currentList.add(tempList.get(i));
            // oldList gets clones so that later edits to currentList rows leave the snapshot
            // untouched.
            oldList.add(((DaysClosedRow) tempList.get(i)).clone());
        }
        rowCount = tempList.size();
    }

    /**
     * The set is read-only: this and the other mutators below do nothing.
     */
    @Deprecated
    @Override
    public void saveToDB() {
    }

    @Deprecated
    @Override
    public void addRow(String[] rowList) {
    }

    @Deprecated
    @Override
    public void deleteRow(String key) {
    }

    @Deprecated
    @Override
    public void updateRow(String key, String[] rowList) {
    }
}
