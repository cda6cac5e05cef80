package com.lm.management.admin.model;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.ItemClassOperator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * The set of local itemclass data.
 */
public class ItemClassSet extends AMasterSet {

    /**
     * Rows are sorted by id, which is also the row key.
     */
    private final String SQL_REFRESH = "SELECT \"ITEMCLASSID\",\"ICNAME\" "
            + "FROM " + Config.getSchema() + ".ITEMCLASS "
            + "ORDER BY \"ITEMCLASSID\"";

    /**
     * Gets an array of <code>ItemClassRow</code> of current record.
     * @return An array of <code>ItemClassRow</code> of current record.
     */
    public ItemClassRow[] getDataSet() {
        AMasterRow[] list = getDataSetAsMasterRow();
        ItemClassRow[] listKub = new ItemClassRow[list.length];

        for (int i = 0; i < list.length; i++) {
            listKub[i] = (ItemClassRow) list[i];
        }
        return listKub;
    }

    /**
     * Gets an <code>ItemClassRow</code> from ItemClass list.
     * @param key The primary key of the specified row.
     * @return A specified <code>ItemClassRow</code> row matching the specified
     * key, or <code>null</code> if no row matching that value in the record.
     */
    public ItemClassRow getRow(String key) {
        int index = findRow(key);

        if (index == -1) {
            return null;
        }
        return (ItemClassRow) currentList.get(index);
    }

    @Override
    public void refreshFromDB() {
        ArrayList<AMasterRow> tempList = new ArrayList<AMasterRow>();

        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;
        try {
            // On an SQLException the lists keep their previous contents. The error is only logged.
            rs = db.retrieveResultSet(SQL_REFRESH);
            while (rs.next()) {
                ItemClassRow newRow = new ItemClassRow();
                newRow.setItemClassId(rs.getInt("ITEMCLASSID"));
                newRow.setIcName(rs.getString("ICNAME"));
                tempList.add(newRow);
            }
        } catch (SQLException e) {
            Logger.getLogger(getClass()).error("Error occur while refresh "
                    + "ItemClassSet.", e);
            return;
        } finally {
            db.releaseStatement(rs);
        }

        currentList.clear();
        oldList.clear();
        for (int i = 0; i < tempList.size(); i++) {
            currentList.add(tempList.get(i));
            // Clones give oldList a snapshot that later edits to currentList rows do not touch.
            oldList.add(((ItemClassRow) tempList.get(i)).clone());
        }
        rowCount = tempList.size();
    }

    /**
     * Walks currentList and oldList by the same index, so oldList must hold each row's pre-edit
     * copy at the matching position. Any SQLException from an update or the commit is logged, not
     * rethrown.
     */
    @Override
    public void saveToDB() {
        ArrayList<AMasterRow> tempList = new ArrayList<AMasterRow>();

        try {
            for (int i = 0; i < currentList.size(); i++) {
                // only edited rows (action 3) are written back to the database
                if (((ItemClassRow) currentList.get(i)).getKindActionPerform() == 3) {
                    // The old record identifies the stored row, and the current one supplies the
                    // new values.
                    ItemClassOperator.updateRecord(((ItemClassRow) oldList.get(i)).getOrdinaryRecord(),
                            ((ItemClassRow) currentList.get(i)).getOrdinaryRecord());
                }

                // rows marked with action 2 are dropped from the lists
                if (((ItemClassRow) currentList.get(i)).getKindActionPerform() == 2) {
                    continue;
                }

                AMasterRow newRecord = new ItemClassRow();
                newRecord = currentList.get(i);
                tempList.add(newRecord);

            }

            ItemClassOperator.commitOperation();

            // The lists are rebuilt after the commit. Every kept row, including one added with
            // action 1, is reset to action 0; the same object stays in currentList.
            currentList.clear();
            oldList.clear();
            for (int i = 0; i < tempList.size(); i++) {
                tempList.get(i).setKindActionPerform(0);
                currentList.add(tempList.get(i));
                oldList.add(((ItemClassRow) tempList.get(i)).clone());
            }
            rowCount = tempList.size();

        } catch (SQLException e) {
            Logger.getLogger(getClass()).error("Error Save ItemClass to DB", e);
            DbConfig.getInstance().rollback();
        }
    }

    /**
     * New rows are marked with action 1. If rowList is shorter than columnCount, setAllField
     * changes nothing and the key comes from the record's current id.
     */
    @Override
    public void addRow(String[] rowList) {
        AMasterRow newRow = new ItemClassRow();
        newRow.setAllField(rowList);
        newRow.setKindActionPerform(1);
        newRow.setKey(Integer.toString(((ItemClassRow) newRow).getItemClassId()));
        super.addRow(newRow);
    }

    public static void main(String[] args) {
        ItemClassSet itemClassSet = new ItemClassSet();

        itemClassSet.refreshFromDB();
        ItemClassRow[] itemClassArray = itemClassSet.getDataSet();
        System.out.println(itemClassArray.length);
        for (int i = 0; i < itemClassArray.length; i++) {
            System.out.println(itemClassArray[i].getItemClassId() + "|"
                    + itemClassArray[i].getIcName());
        }

        // ItemClassRow.setAllField reads only indexes 0 and 1. The other entries stay null.
        String[] input = new String[8];
        input[0] = "5";
        input[1] = "object o";
        itemClassSet.updateRow("5", input);
        itemClassSet.saveToDB();
    }
}
