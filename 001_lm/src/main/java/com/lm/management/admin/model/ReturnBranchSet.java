/*
 * Holds the RETURNBRANCH table in memory as ReturnBranchRow objects and writes pending edits back
 * to it. refreshFromDB replaces both lists with the table's rows and keeps clones in oldList.
 * Callers then add rows, which are flagged for insert, or flag rows for delete. saveToDB sends an
 * insert or delete through ReturnBranchOperator for each flagged row, commits, and rebuilds the
 * lists from the remaining rows with every flag cleared. currentList, oldList and rowCount come
 * from AMasterSet, and both load and save change them together.
 */
package com.lm.management.admin.model;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.ReturnBranchOperator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class ReturnBranchSet extends AMasterSet
{
    /**
     * The schema is read from Config once, when the set is constructed, and the rows come back
     * sorted by item branch ID.
     */
    private final String SQL_REFRESH = "SELECT \"ITEMBRANCHID\",\"RETURNBRANCHID\" FROM "
            + Config.getSchema() + ".RETURNBRANCH ORDER BY \"ITEMBRANCHID\"";
    
    public ReturnBranchRow[] getDataSet()
    {
        // Returns a new array with each entry cast to ReturnBranchRow, so a row of another type in
        // the set would throw ClassCastException here.
        AMasterRow[] list = this.getDataSetAsMasterRow();        
        ReturnBranchRow[] listKub = new ReturnBranchRow[list.length];
        
        for(int i=0; i<list.length; i++)
            listKub[i] = (ReturnBranchRow) list[i];
        
        return listKub;
    }
    
    public ReturnBranchRow getRow(String key)
    {
        int index = findRow(key);
        // An unknown key gives null rather than an exception. A found row is the live object in
        // currentList, so edits made to it change the set.
        if (index == -1)
            return null;
        
        return (ReturnBranchRow)currentList.get(index);
    }

    @Override
    public void refreshFromDB()
    {
        ArrayList<AMasterRow> tempList = new ArrayList<AMasterRow>();
        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;        
        
        try
        {
            // Rows are collected in tempList first, so a failure partway through the result set
            // leaves the current lists untouched.
            rs = db.retrieveResultSet(SQL_REFRESH);

            while (rs.next())
            {
                ReturnBranchRow newRecord = new ReturnBranchRow();
                // The item ID is set before the return ID, so the key built by the second setter
                // is the item ID plus the return ID.
                newRecord.setItemBranchId(rs.getString("ITEMBRANCHID"));
                newRecord.setReturnBranchId(rs.getString("RETURNBRANCHID"));

                tempList.add(newRecord);
            }
        }
        catch (SQLException e)
        {
            // The error is only logged, and the lists keep their previous contents.
            Logger.getLogger(getClass()).error("Error occur while refresh ReturnBranchSet.", e);
            return;
        }
        finally
        {
            // This runs on success and also before the early return in the catch block, so the
            // statement is released either way.
            db.releaseStatement(rs);
        }
        // This is skipped after an SQLException, so the set then keeps the rows it held before.
        currentList.clear();
        oldList.clear();

        for (int i=0; i<tempList.size(); i++)
        {
            currentList.add(tempList.get(i));
            // oldList holds separate row objects made by clone, not the objects that sit in
            // currentList.
            oldList.add(((ReturnBranchRow)tempList.get(i)).clone());
        }

        rowCount = tempList.size();
    }

    @Override
    public void saveToDB()
    {
        ArrayList<AMasterRow> tempList = new ArrayList<AMasterRow>();
        try
        {
            for (int i=0; i<currentList.size(); i++)
            {
                // 1 = insert, 2 = delete, 0 = unchanged
                if (((ReturnBranchRow)currentList.get(i)).getKindActionPerform() == 1)
                {
                    // Insert and delete both receive the whole record rather than a key.
                    ReturnBranchOperator.insertRecord(((ReturnBranchRow)currentList.get(i)).getOrdinaryRecord());
                }
                else if (((ReturnBranchRow)currentList.get(i)).getKindActionPerform() == 2)
                {
                    ReturnBranchOperator.deleteRecord(((ReturnBranchRow)currentList.get(i)).getOrdinaryRecord());
                }

                // Deleted rows are dropped. Every other row is kept and reset to 0 after the
                // commit, including one with a flag other than 1 or 2, which gets no database call.
                if (((ReturnBranchRow)currentList.get(i)).getKindActionPerform() != 2)
                {
                    AMasterRow newRecord = new ReturnBranchRow();
                    // tempList gets the very row object from currentList, so a caller holding that
                    // row sees its flag reset to 0 below.
                    newRecord = currentList.get(i);

                    tempList.add(newRecord);
                }               
            }

            // Commit runs before the lists are rebuilt. An SQLException skips the rebuild, so
            // the flags stay as they were.
            ReturnBranchOperator.commitOperation();

            currentList.clear();
            oldList.clear();

            for (int i=0; i<tempList.size(); i++)
            {
                // Clearing the flag after a successful commit stops the next save from repeating
                // the same insert.
                tempList.get(i).setKindActionPerform(0);
                currentList.add(tempList.get(i));
                oldList.add(((ReturnBranchRow)tempList.get(i)).clone());
            }

            rowCount = tempList.size();
        }
        catch (SQLException e)
        {
            Logger.getLogger(getClass()).error("Error Save PatronClass to DB", e);
            // The lists and flags are left unchanged here, so calling saveToDB again sends the
            // same inserts and deletes once more.
            DbConfig.getInstance().rollback();
        }
    }

    @Override
    public void addRow(String []rowList)
    {
        AMasterRow newRow = new ReturnBranchRow();
        newRow.setAllField(rowList);
        // setAllField may have ignored a short array, yet the row is still flagged 1, so it would
        // be inserted with whatever record it holds.
        newRow.setKindActionPerform(1);
        super.addRow(newRow);
    }    
}
