/*
 * Loads the branch table into rows and writes pending row changes back. refreshFromDB reads every
 * branch, ordered by id, into currentList and puts a cloned copy into oldList. Callers then add,
 * edit or mark rows through the base class. saveToDB sends one insert, update or delete per marked
 * row through BranchOperator, commits, and rebuilds both lists from the rows that remain. Keeping
 * oldList aligned by index is what lets an update pass the old and new values together.
 */
package com.lm.management.admin.model;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.BranchOperator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class BranchSet extends AMasterSet {

    /**
     * Column names are quoted, and the schema comes from Config.getSchema() when the set is
     * constructed, so a later schema change needs a new BranchSet.
     */
    private final String SQL_REFRESH =
            (new StringBuilder("SELECT ")).append("\"BRANCHID\",").append("\"EN_NAME\",").append("\"TH_NAME\",").append("\"ADDRESS\",").append("\"EMAIL\",").append("\"DUE_EXPIRE\",").append("\"ONIGHT_GRACE\",").append("\"HOLIDAY_FINE\",").append("\"HOLIDAY_DUE\",").append("\"HOLIDAY_PICKUP\",").append("\"SHELF_LEN\",").append("\"MOBILE_CHKOUT\" FROM ").append(Config.getSchema()).append(".BRANCH ").append("ORDER BY \"BRANCHID\"").toString();

    public BranchSet() {
    }

    /**
     * Copies the undeleted rows into a BranchRow array; the cast holds as long as only BranchRow
     * objects are added to this set.
     */
    public BranchRow[] getDataSet() {
        AMasterRow list[] = getDataSetAsMasterRow();
        BranchRow listKub[] = new BranchRow[list.length];
        for (int i = 0; i < list.length; i++) {
            listKub[i] = (BranchRow) list[i];
        }

        return listKub;
    }

    /**
     * Typed form of getRowAsMasterRow; rows marked deleted are returned as well.
     */
    public BranchRow getRow(String key) {
        int index = findRow(key);
        if (index == -1) {
            return null;
        } else {
            return (BranchRow) currentList.get(index);
        }
    }

    /**
     * Replaces both lists and drops any pending marks. BranchOperator.checkBranchCorrect runs
     * before reading. On SQLException the error is only logged, and the lists keep their previous
     * contents. A null or empty value in a char column throws an unchecked exception that this
     * catch does not handle.
     */
    public void refreshFromDB() {
        BranchOperator.checkBranchCorrect();
        ArrayList<AMasterRow> tempList = new ArrayList<AMasterRow>();
        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;
        try {
            rs = db.retrieveResultSet(SQL_REFRESH);
            while (rs.next()) {
                BranchRow newRecord = new BranchRow();
                newRecord.setBranchId(rs.getString("BRANCHID"));
                newRecord.setEn_Name(rs.getString("EN_NAME"));
                newRecord.setTh_Name(rs.getString("TH_NAME"));
                newRecord.setAddress(rs.getString("ADDRESS"));
                newRecord.setEmail(rs.getString("EMAIL"));
                newRecord.setDue_Expire(rs.getString("DUE_EXPIRE").charAt(0));
                // getInt returns 0 for a SQL NULL, so a missing grace value loads as 0; the same
                // holds for SHELF_LEN below.
                newRecord.setONight_Grace(rs.getInt("ONIGHT_GRACE"));
                newRecord.setHoliday_Fine(rs.getString("HOLIDAY_FINE").charAt(0));
                newRecord.setHoliday_Due(rs.getString("HOLIDAY_DUE").charAt(0));
                newRecord.setHoliday_Pickup(rs.getString("HOLIDAY_PICKUP").charAt(0));
                newRecord.setShelf_Len(rs.getInt("SHELF_LEN"));
                newRecord.setMobile_chkout(rs.getString("MOBILE_CHKOUT").charAt(0));
                tempList.add(newRecord);
            }

        } catch (SQLException e) {
            Logger.getLogger(getClass()).error("Error occur while refresh BranchSet.", e);
            return;
        } finally {
            // Releases the result set whether the loop finishes or the catch returns early.
            db.releaseStatement(rs);
        }
        currentList.clear();
        oldList.clear();
        for (int i = 0; i < tempList.size(); i++) {
            currentList.add(tempList.get(i));
            // oldList gets its own BranchRow objects from clone, each built around
            // BranchRecord.clone, and saveToDB reads them as the old values.
            oldList.add(((BranchRow) tempList.get(i)).clone());
        }

        rowCount = tempList.size();
    }

    /**
     * Writes the marked rows by index. The old values for an update come from oldList at the same
     * index, which holds because added rows append at the end and deleted rows stay in place until
     * this method runs. After the commit deleted rows are dropped, the rest are set to NO_ACTION,
     * and the snapshot is retaken. On SQLException the error is only logged, the writes are rolled
     * back and the pending marks stay.
     */
    public void saveToDB() {
        ArrayList<AMasterRow> tempList = new ArrayList<AMasterRow>();
        try {

            for (int i = 0; i < currentList.size(); i++) {
                if (((BranchRow) currentList.get(i)).getKindActionPerform() == ActionPerformMarker.ACTION_ADD) {
                    BranchOperator.insertRecord(((BranchRow) currentList.get(i)).getOrdinaryRecord());

                } else if (((BranchRow) currentList.get(i)).getKindActionPerform() == ActionPerformMarker.ACTION_DELETE) {
                    BranchOperator.deleteRecord(((BranchRow) currentList.get(i)).getBranchId());

                } else if (((BranchRow) currentList.get(i)).getKindActionPerform() == ActionPerformMarker.ACTION_UPDATE) {
                    // A row added after the last snapshot and then edited by updateRow is marked
                    // UPDATE but has no matching old row. For example, with 3 loaded rows an
                    // appended row sits at index 3, and 3 >= 3, so it is inserted instead of
                    // updated.
                    if (i >= oldList.size()) {
                        BranchOperator.insertRecord(((BranchRow) currentList.get(i)).getOrdinaryRecord());
                    } else {
                        BranchOperator.updateRecord(((BranchRow) oldList.get(i)).getOrdinaryRecord(),
                                ((BranchRow) currentList.get(i)).getOrdinaryRecord());
                    }

                }
                // Deleted rows are not copied to tempList, so after the commit they leave both
                // lists; every other row, marked or not, keeps its position.
                if (((BranchRow) currentList.get(i)).getKindActionPerform() == ActionPerformMarker.ACTION_DELETE) {
                    continue;
                }
                BranchRow newRecord = new BranchRow();
                newRecord = (BranchRow) currentList.get(i);
                tempList.add(newRecord);
            }
            // Commits after every insert, delete and update has run, before the lists are
            // rebuilt.
            BranchOperator.commitOperation();
            currentList.clear();
            oldList.clear();
            for (int i = 0; i < tempList.size(); i++) {
                // Added rows now count as loaded rows, and their clones extend oldList so the
                // indexes line up again for the next save.
                tempList.get(i).setKindActionPerform(ActionPerformMarker.NO_ACTION);
                currentList.add(tempList.get(i));
                oldList.add(((BranchRow) tempList.get(i)).clone());
            }
            rowCount = tempList.size();
        } catch (SQLException e) {
            Logger.getLogger(getClass()).error("Error Save Branch to DB", e);
            DbConfig.getInstance().rollback();
        }
    }

    /**
     * If rowList is shorter than columnCount, setAllField leaves the new record as constructed,
     * and the row is still appended with whatever branch id that record holds as its key.
     */
    public void addRow(String rowList[]) {
        BranchRow newRow = new BranchRow();
        newRow.setAllField(rowList);
        newRow.setKindActionPerform(ActionPerformMarker.ACTION_ADD);
        newRow.setKey(newRow.getBranchId());
        super.addRow(newRow);
    }

    /**
     * Manual run against the configured database: it refreshes, prints the loaded branches, then
     * adds one row from an 8-entry array and saves it.
     */
    public static void main(String args[]) {
        BranchSet branchSet = new BranchSet();
        branchSet.refreshFromDB();
        BranchRow branchArray[] = branchSet.getDataSet();
        System.out.println(branchArray.length);
        for (int i = 0; i < branchArray.length; i++) {
            System.out.println((new StringBuilder(String.valueOf(branchArray[i].getBranchId()))).append("|").append(branchArray[i].getEn_Name()).append("|").append(branchArray[i].getAddress()).append("|").append(branchArray[i].getEmail()).append("|").append(branchArray[i].getDue_Expire()).append("|").append(branchArray[i].getONight_Grace()).append("|").append(branchArray[i].getHoliday_Fine()).append("|").append(branchArray[i].getHoliday_Due()).toString());
        }

        String input[] = new String[8];
        input[0] = "cc";
        input[1] = "object o";
        input[2] = "someplace";
        input[3] = "user@mail.example";
        input[4] = "y";
        input[5] = "12";
        input[6] = "n";
        input[7] = "y";
        branchSet.addRow(input);
        branchSet.saveToDB();
    }
}
