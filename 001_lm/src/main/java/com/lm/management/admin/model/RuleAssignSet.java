/*
 * Holds the RULEASSIGN table in memory as RuleAssignRow objects, ordered by the ORDER column, and
 * writes pending edits back to it. refreshFromDB replaces currentList and oldList from the table,
 * and oldList holds clones as the last-saved image. saveToDB walks currentList and sends an
 * insert, delete or update through RuleAssignOperator for each flagged row. It then commits and
 * rebuilds both lists from the rows not deleted, with their flags cleared. An update pairs each
 * row with the oldList entry at the same index.
 */
package com.lm.management.admin.model;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.RuleAssignOperator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class RuleAssignSet extends AMasterSet
{
    /**
     * ORDER is an SQL reserved word, so it is quoted, and results are sorted by it, which is the
     * same value the row key uses.
     */
    private final String SQL_REFRESH = "SELECT \"ORDER\",\"ITEMCLASSID\",\"PTNCLASSID\",\"LOCID\",\"RULEID\" FROM "
            + Config.getSchema() + ".RULEASSIGN ORDER BY \"ORDER\"";
    
    public RuleAssignRow[] getDataSet()
    {
        // Returns a new array with each entry cast to RuleAssignRow, so a row of another type
        // would throw ClassCastException.
        AMasterRow[] list = this.getDataSetAsMasterRow();        
        RuleAssignRow[] listKub = new RuleAssignRow[list.length];
        
        for(int i=0; i<list.length; i++)
            listKub[i] = (RuleAssignRow) list[i];
        
        return listKub;
    }
    
    public RuleAssignRow getRow(String key)
    {
        int index = findRow(key);
        // An unknown key gives null, and a found row is the live object in currentList.
        if (index == -1)
            return null;
        
        return (RuleAssignRow)currentList.get(index);
    }

    @Override
    public void refreshFromDB()
    {
        ArrayList<AMasterRow> tempList = new ArrayList<AMasterRow>();
        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;
        
        try
        {
            // Rows go into tempList first, so a failure during the read leaves the current lists
            // unchanged.
            rs = db.retrieveResultSet(SQL_REFRESH);

            while (rs.next())
            {
                RuleAssignRow newRow = new RuleAssignRow();
                // getInt returns 0 for an SQL NULL, so a NULL order would give the key "0".
                newRow.setOrder(rs.getInt("ORDER"));
                // JDBC matches column labels without regard to case, so mixed-case names such as
                // "ItemClassId" still find these columns.
                newRow.setItemClassId(rs.getInt("ItemClassId"));
                newRow.setPtnClassId(rs.getInt("PtnClassId"));
                newRow.setLocId(rs.getString("LocId"));
                newRow.setRuleId(rs.getInt("RuleId"));

                tempList.add(newRow);
            }
        }
        catch (SQLException e)
        {
            Logger.getLogger(getClass()).error("Error occur while refresh RuleAssignSet.", e);
            return;
        }
        finally
        {
            db.releaseStatement(rs);
        }
        // This is skipped after an SQLException, so the set then keeps the rows it held before.
        currentList.clear();
        oldList.clear();

        for (int i=0; i<tempList.size(); i++)
        {
            currentList.add(tempList.get(i));
            // oldList gets separate row objects made by clone, and these serve as the previous
            // state for later updates.
            oldList.add(((RuleAssignRow)tempList.get(i)).clone());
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
                // 1 = insert, 2 = delete, 3 = update, 0 = unchanged
                if (((RuleAssignRow)currentList.get(i)).getKindActionPerform() == 1)
                {
                    RuleAssignOperator.insertRecord(((RuleAssignRow)currentList.get(i)).getOrdinaryRecord());
                }
                else if (((RuleAssignRow)currentList.get(i)).getKindActionPerform() == 2)
                {
                    // A delete is identified by the order alone, while an insert sends the whole
                    // record.
                    RuleAssignOperator.deleteRecord(((RuleAssignRow)currentList.get(i)).getOrder());
                }
                else if (((RuleAssignRow)currentList.get(i)).getKindActionPerform() == 3)
                {
                    // The previous state is taken from oldList at the same index i, which is
                    // correct only while both lists keep the same row at the same position.
                    // Example: a row loaded at position 3 is updated using oldList[3] and
                    // currentList[3].
                    RuleAssignOperator.updateRecord(((RuleAssignRow)oldList.get(i)).getOrdinaryRecord(),
                                                  ((RuleAssignRow)currentList.get(i)).getOrdinaryRecord());
                }

                // Deleted rows are dropped. All others are kept and reset to 0 after the commit,
                // so the next save sends nothing for them.
                if (((RuleAssignRow)currentList.get(i)).getKindActionPerform() != 2)
                {
                    AMasterRow newRecord = new RuleAssignRow();
                    // tempList gets the very row object from currentList, so a caller holding that
                    // row sees its flag reset below.
                    newRecord = currentList.get(i);

                    tempList.add(newRecord);
                }               
            }

            // Commit runs before the lists are rebuilt. An SQLException skips the rebuild.
            RuleAssignOperator.commitOperation();

            currentList.clear();
            oldList.clear();

            for (int i=0; i<tempList.size(); i++)
            {
                // Resetting the flag also means the next update of this row compares against the
                // fresh clone added to oldList here.
                tempList.get(i).setKindActionPerform(0);
                currentList.add(tempList.get(i));
                oldList.add(((RuleAssignRow)tempList.get(i)).clone());
            }

            rowCount = tempList.size();
        }
        catch (SQLException e)
        {
            Logger.getLogger(getClass()).error("Error Save PatronClass to DB", e);
            // The lists and flags are left unchanged here, so a later saveToDB sends the same
            // insert, delete and update calls again.
            DbConfig.getInstance().rollback();
        }
    }

    @Override
    public void addRow(String []rowList)
    {
        AMasterRow newRow = new RuleAssignRow();
        newRow.setAllField(rowList);
        newRow.setKindActionPerform(1);
        // This repeats what setAllField does on success, and it also gives a key from the record's
        // current order when a short array was ignored.
        newRow.setKey(Integer.toString(((RuleAssignRow)newRow).getOrder()));
        super.addRow(newRow);
    }
}
