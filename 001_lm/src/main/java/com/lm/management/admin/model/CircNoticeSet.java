/*
 * Loads the notice message table into rows ordered by message code and writes pending row changes
 * back through CircNoticeOperator. refreshFromDB fills currentList and puts an index-aligned
 * cloned copy into oldList. saveToDB walks currentList and issues one insert, delete or update per
 * marked row. It commits once, then keeps the undeleted rows as the new loaded state.
 */
package com.lm.management.admin.model;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.CircNoticeOperator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class CircNoticeSet extends AMasterSet {

    /**
     * The schema is read from Config.getSchema() when the set is constructed and stays fixed in
     * this string afterwards.
     */
    private final String SQL_REFRESH = (new StringBuilder("SELECT ")).append("\"MSGCODE\",").append("\"DESCRIPTION\",").append("\"EN_MSG\",").append("\"TH_MSG\" ").append("FROM ").append(Config.getSchema()).append(".CIRCNOTICE ").append("ORDER BY \"MSGCODE\"").toString();

    public CircNoticeSet() {
    }

    /**
     * Returns only undeleted rows, cast to CircNoticeRow; the cast relies on this set holding only
     * rows of that type.
     */
    public CircNoticeRow[] getDataSet() {
        AMasterRow list[] = getDataSetAsMasterRow();
        CircNoticeRow listKub[] = new CircNoticeRow[list.length];
        for (int i = 0; i < list.length; i++) {
            listKub[i] = (CircNoticeRow) list[i];
        }

        return listKub;
    }

    /**
     * Typed lookup by key string, which is the decimal message code; rows marked deleted are still
     * found.
     */
    public CircNoticeRow getRow(String key) {
        int index = findRow(key);
        if (index == -1) {
            return null;
        } else {
            return (CircNoticeRow) currentList.get(index);
        }
    }

    /**
     * Replaces both lists and drops pending marks. On SQLException the error is only logged, and
     * the lists keep their previous contents.
     */
    public void refreshFromDB() {
        ArrayList<AMasterRow> tempList = new ArrayList<AMasterRow>();
        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;
        try {
            rs = db.retrieveResultSet(SQL_REFRESH);
            while (rs.next()) {
                CircNoticeRow newRow = new CircNoticeRow();
                // setMsgCode also sets the key, and getInt gives 0 for a SQL NULL code, so such a
                // row gets the key "0".
                newRow.setMsgCode(rs.getInt("MSGCODE"));
                newRow.setDescription(rs.getString("DESCRIPTION"));
                newRow.setEn_Msg(rs.getString("EN_MSG"));
                newRow.setTh_Msg(rs.getString("TH_MSG"));
                tempList.add(newRow);
            }

        } catch (SQLException e) {
            Logger.getLogger(getClass()).error("Error occur while refresh CircNoticeSet.", e);
            return;
        } finally {
            // Runs on every exit from the try, including the early return in the catch.
            db.releaseStatement(rs);
        }
        currentList.clear();
        oldList.clear();
        for (int i = 0; i < tempList.size(); i++) {
            currentList.add(tempList.get(i));
            // Each clone sits at the same index as its row, which saveToDB relies on when it pairs
            // old and new records for an update.
            oldList.add(((CircNoticeRow) tempList.get(i)).clone());
        }

        rowCount = tempList.size();
    }

    /**
     * Same flow as BranchSet.saveToDB. Operations run in list order, and updates take their old
     * values from oldList at the same index. After the commit deleted rows are dropped, the rest
     * are reset to NO_ACTION, and the snapshot is retaken. On SQLException the error is only
     * logged, the writes are rolled back and the pending marks stay.
     */
    public void saveToDB() {
        ArrayList<AMasterRow> tempList = new ArrayList<AMasterRow>();
        try {

            for (int i = 0; i < currentList.size(); i++) {
                if (((CircNoticeRow) currentList.get(i)).getKindActionPerform() == ActionPerformMarker.ACTION_ADD) {
                    CircNoticeOperator.insertRecord(((CircNoticeRow) currentList.get(i)).getOrdinaryRecord());
                } else if (((CircNoticeRow) currentList.get(i)).getKindActionPerform() == ActionPerformMarker.ACTION_DELETE) {
                    CircNoticeOperator.deleteRecord(((CircNoticeRow) currentList.get(i)).getMsgCode());
                } else if (((CircNoticeRow) currentList.get(i)).getKindActionPerform() == ActionPerformMarker.ACTION_UPDATE) {
                    // Pairs the current record with the snapshot at the same index, so the old
                    // values are those from the last refresh or save, not from just before each
                    // edit.
                    CircNoticeOperator.updateRecord(((CircNoticeRow) oldList.get(i)).getOrdinaryRecord(),
                            ((CircNoticeRow) currentList.get(i)).getOrdinaryRecord());
                }
                // Unmarked rows and marked rows other than deletes stay in tempList in their
                // original order.
                if (((CircNoticeRow) currentList.get(i)).getKindActionPerform() == ActionPerformMarker.ACTION_DELETE) {
                    continue;
                }
                CircNoticeRow newRecord = new CircNoticeRow();
                newRecord = (CircNoticeRow) currentList.get(i);
                tempList.add(newRecord);
            }
            // Commits after every insert, delete and update has run, before the lists are
            // rebuilt.
            CircNoticeOperator.commitOperation();
            currentList.clear();
            oldList.clear();
            for (int i = 0; i < tempList.size(); i++) {
                // Clearing the marks after the commit means the next save sends only changes made
                // from this point on.
                tempList.get(i).setKindActionPerform(ActionPerformMarker.NO_ACTION);
                currentList.add(tempList.get(i));
                oldList.add(((CircNoticeRow) tempList.get(i)).clone());
            }
            rowCount = tempList.size();
        } catch (SQLException e) {
            Logger.getLogger(getClass()).error("Error Save Notice to DB", e);
            DbConfig.getInstance().rollback();
        }
    }

    /**
     * rowList needs at least columnCount entries to be used; a shorter one leaves the record as
     * constructed, yet the row is still appended and counted.
     */
    public void addRow(String rowList[]) {
        CircNoticeRow newRow = new CircNoticeRow();
        newRow.setAllField(rowList);
        newRow.setKindActionPerform(ActionPerformMarker.ACTION_ADD);
        newRow.setKey(Integer.toString(newRow.getMsgCode()));
        super.addRow(newRow);
    }
}
