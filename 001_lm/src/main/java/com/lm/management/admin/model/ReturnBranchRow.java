/*
 * Wraps one ReturnBranchRecord as a row of an AMasterSet table and converts its two branch IDs to
 * and from a string array of columnCount cells. The row key is the item branch ID followed
 * directly by the return branch ID. Each setter that changes an ID recomputes the key, so key
 * lookups in the owning set match the current values.
 */
package com.lm.management.admin.model;

import com.lm.LMSize;
import com.lm.common.dboperator.bean.ReturnBranchRecord;

public class ReturnBranchRow extends AMasterRow
{
    public ReturnBranchRow()
    {
        columnCount = LMSize.RETURNBRANCH_COLUMN_COUNT;
        record = new ReturnBranchRecord();
    }

    @Override
    public void setAllField(String[] fields)
    {
        // A short array is ignored without an error, so the record and the key keep their previous
        // values.
        if (fields.length < columnCount)
            return;
        
        ((ReturnBranchRecord)record).setItemBranchId(fields[0]);
        ((ReturnBranchRecord)record).setReturnBranchId(fields[1]);
        // Example: fields {"B01", "B02"} give the key "B01B02".
        setKey(fields[0] + fields[1]);
    }
    
    @Override
    public String [] getAllField()
    {
        // Only cells 0 and 1 are filled, and any further cells up to columnCount stay null.
        String[] temp = new String[columnCount];
        temp[0] = ((ReturnBranchRecord)record).getItemBranchId();
        temp[1] = ((ReturnBranchRecord)record).getReturnBranchId();
        return temp;
    }

    public String getItemBranchId()
    {
        return ((ReturnBranchRecord)record).getItemBranchId();
    }

    public void setItemBranchId(String itemBranchId)
    {
        ((ReturnBranchRecord)record).setItemBranchId(itemBranchId);
        // A null return branch ID counts as empty here. During a load the item ID is set first, so
        // the key is briefly just the item ID until setReturnBranchId runs.
        setKey(itemBranchId + (((ReturnBranchRecord)record).getReturnBranchId() == null ? "" : ((ReturnBranchRecord)record).getReturnBranchId()));
    }

    public String getReturnBranchId()
    {
        return ((ReturnBranchRecord)record).getReturnBranchId();
    }

    public void setReturnBranchId(String returnBranchId)
    {
        ((ReturnBranchRecord)record).setReturnBranchId(returnBranchId);
        setKey(((ReturnBranchRecord)record).getItemBranchId() + "" == null ? "" : ((ReturnBranchRecord)record).getItemBranchId() + returnBranchId);
    }
    
    @Override
    public ReturnBranchRow clone()
    {
        ReturnBranchRow row = new ReturnBranchRow();
        // The copy gets a cloned record, the same key and the same action flag, and the sets keep
        // such copies in oldList as the last saved state.
        row.setOrdinaryRecord(((ReturnBranchRecord)record).clone());
        row.setKey(row.getItemBranchId() + row.getReturnBranchId());
        row.setKindActionPerform(kindAction);
        return row;
    }
    
    @Override
    public ReturnBranchRecord getOrdinaryRecord()
    {
        return (ReturnBranchRecord) record;
    }
}
