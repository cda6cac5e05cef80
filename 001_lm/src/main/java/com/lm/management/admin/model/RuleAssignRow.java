/*
 * Wraps one RuleAssignRecord, made of four integer fields and the string LocId, as a row of an
 * AMasterSet table and converts it to and from a string array. The key is the Order value written
 * as decimal text. So only setOrder and setAllField recompute the key, and the other setters leave
 * it alone.
 */
package com.lm.management.admin.model;

import com.lm.LMSize;
import com.lm.common.dboperator.bean.RuleAssignRecord;

public class RuleAssignRow extends AMasterRow
{
    public RuleAssignRow()
    {
        columnCount = LMSize.RULEASSIGN_COLUMN_COUNT;
        record = new RuleAssignRecord();
    }

    @Override
    public void setAllField(String[] fields)
    {
        // With too few fields nothing is set and the key keeps its previous value. Fields 0, 1, 2
        // and 4 go through Integer.parseInt, and a non-numeric value throws NumberFormatException
        // after the earlier fields are already stored.
        if (fields.length < columnCount)
            return;
        
        ((RuleAssignRecord)record).setOrder(Integer.parseInt(fields[0]));
        ((RuleAssignRecord)record).setItemClassId(Integer.parseInt(fields[1]));
        ((RuleAssignRecord)record).setPtnClassId(Integer.parseInt(fields[2]));
        ((RuleAssignRecord)record).setLocId(fields[3]);
        ((RuleAssignRecord)record).setRuleId(Integer.parseInt(fields[4]));
        // The key is set last, so a parse failure above leaves the old key on a partly changed
        // record. Example: for {"5","2","3","A1","7"} the key becomes "5".
        setKey(((RuleAssignRecord)record).getOrder() + "");
    }
    
    @Override
    public String [] getAllField()
    {
        String[] temp = new String[columnCount];
        
        // The integers become decimal strings, so order 5 gives "5". LocId is passed through
        // unchanged, so a null LocId stays null.
        temp[0] = ((RuleAssignRecord)record).getOrder() + "";
        temp[1] = ((RuleAssignRecord)record).getItemClassId() + "";
        temp[2] = ((RuleAssignRecord)record).getPtnClassId() + "";
        temp[3] = ((RuleAssignRecord)record).getLocId();
        temp[4] = ((RuleAssignRecord)record).getRuleId() + "";
        return temp;
    }

    public int getOrder()
    {
        return ((RuleAssignRecord)record).getOrder();
    }

    public void setOrder(int order)
    {
        ((RuleAssignRecord)record).setOrder(order);
        // The key follows the order, so any change of order must go through this setter to keep
        // lookups correct.
        setKey(order + "");
    }

    public int getItemClassId()
    {
        return ((RuleAssignRecord)record).getItemClassId();
    }

    public void setItemClassId(int itemClassId)
    {
        ((RuleAssignRecord)record).setItemClassId(itemClassId);
    }

    public int getPtnClassId()
    {
        return ((RuleAssignRecord)record).getPtnClassId();
    }

    public void setPtnClassId(int ptnClassId)
    {
        ((RuleAssignRecord)record).setPtnClassId(ptnClassId);
    }

    public String getLocId()
    {
        return ((RuleAssignRecord)record).getLocId();
    }

    public void setLocId(String locId)
    {
        ((RuleAssignRecord)record).setLocId(locId);
    }

    public int getRuleId()
    {
        return ((RuleAssignRecord)record).getRuleId();
    }

    public void setRuleId(int ruleId)
    {
        ((RuleAssignRecord)record).setRuleId(ruleId);
    }

    @Override
    public RuleAssignRow clone()
    {
        RuleAssignRow row = new RuleAssignRow();
        row.setOrdinaryRecord(((RuleAssignRecord)record).clone());
        // The clone's key is rebuilt from its own copied order, which gives the same key as the
        // original.
        row.setKey(Integer.toString(row.getOrder()));
        row.setKindActionPerform(kindAction);
        return row;
    }

    @Override
    public RuleAssignRecord getOrdinaryRecord()
    {
        return (RuleAssignRecord) record;
    }
}
