package com.lm.management.admin.model;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * The set of local hours open data.
 */
public class HoursOpenSet extends AMasterSet {

    /**
     * The names are quoted because ORDER and DATE are SQL reserved words, and quoting also makes
     * them case-sensitive. Rows come back sorted by ORDER, which is also each row's key.
     */
    private final String SQL_REFRESH = "SELECT \"ORDER\",\"LOCID\","
            + "\"TYPE\",\"DOW\",\"DATE\","
            + "\"OPEN\",\"CLOSE\" "
            + "FROM " + Config.getSchema() + ".HOURSOPEN "
            + "ORDER BY \"ORDER\"";

    /**
     * Gets an array of <code>HoursOpenRow</code> of current record.
     * @return An array of <code>HoursOpenRow</code> of current record.
     */
    public HoursOpenRow[] getDataSet() {
        AMasterRow[] list = getDataSetAsMasterRow();
        HoursOpenRow[] listKub = new HoursOpenRow[list.length];

        for (int i = 0; i < list.length; i++) {
            listKub[i] = (HoursOpenRow) list[i];
        }
        return listKub;
    }

    /**
     * Gets an <code>HoursOpenRow</code> from HoursOpen list.
     * @param key The primary key of the specified row.
     * @return A specified <code>HoursOpenRow</code> row matching the specified
     * key, or <code>null</code> if no row matching that value in the record.
     */
    public HoursOpenRow getRow(String key) {
        int index = findRow(key);

        if (index == -1) {
            return null;
        }
        // Returns the row held in currentList itself, not a copy.
        return (HoursOpenRow) currentList.get(index);
    }

    @Override
    public void refreshFromDB() {
        ArrayList<AMasterRow> tempList = new ArrayList<AMasterRow>();
        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;
        // On an SQLException the lists keep their previous contents. The exception is only
        // logged.
        try {
            rs = db.retrieveResultSet(SQL_REFRESH);
            while (rs.next()) {
                HoursOpenRow row = new HoursOpenRow();
                row.setOrder(rs.getInt("ORDER"));
                row.setLocid(rs.getString("LOCID"));
                // A null or empty TYPE throws here, outside the SQLException handler.
                row.setType(rs.getString("TYPE").charAt(0));
                row.setDow(rs.getInt("DOW"));
                // JDBC matches column labels without regard to case, so "Date" reads the DATE
                // column.
                row.setDate(rs.getDate("Date"));
                row.setOpen(rs.getString("OPEN"));
                row.setClose(rs.getString("CLOSE"));
                tempList.add(row);
            }
        } catch (SQLException e) {
            Logger.getLogger(getClass()).error("Error occur while refresh "
                    + "HoursOpenSet.", e);
            return;
        } finally {
            db.releaseStatement(rs);
        }

        currentList.clear();
        oldList.clear();
        for (int i = 0; i < tempList.size(); i++) {
            currentList.add(tempList.get(i));
            // Clones keep oldList independent of later edits to the live rows.
            oldList.add(((HoursOpenRow) tempList.get(i)).clone());
        }
        rowCount = tempList.size();
    }

    /**
     * The set is read-only, so the mutators below are no-ops.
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
