/*
 * Adapts one closed-day entry, held in a DaysClosedRecord, to the string-array form that the
 * master rows use. setAllField parses five strings in column order into the record, and
 * getAllField writes them back out in the same order. The typed setters write through to that same
 * record, and setDCId also refreshes the row key. clone copies the record, key and pending action,
 * so a set can keep an unchanged snapshot in its old list beside the live row.
 */
package com.lm.management.admin.model;

import com.lm.LMSize;
import com.lm.common.dboperator.bean.DaysClosedRecord;

import java.sql.Date;

/**
 * The row of a DaysClosed table.
 * The value of a specified field order is  according to database. The array to
 * set <code>AllField</code> of Daysclosed record has to have values follow these order.
 * Don't forget to implement <code>clone()</code> function.
 */
public class DaysClosedRow extends AMasterRow {

    /** Constructs this and assigns value for some properties. */
    public DaysClosedRow() {
        super();
        columnCount = LMSize.DAYSCLOSED_COLUMN_COUNT;
        // Each typed getter and setter below casts this inherited field, so it must always hold a
        // DaysClosedRecord.
        record = new DaysClosedRecord();
    }
    
    @Override
    public void setAllField(String[] arg) {
        // A shorter array is ignored and the record stays unchanged. Only indexes 0 to 4 are read,
        // and bad numbers or an empty type string throw from parseInt or charAt.
        if (arg.length < columnCount) return;
        ((DaysClosedRecord)record).setDCId(Integer.parseInt(arg[0]));
        ((DaysClosedRecord)record).setLocId(arg[1]);
        ((DaysClosedRecord)record).setType(arg[2].charAt(0));
        ((DaysClosedRecord)record).setDow(Integer.parseInt(arg[3]));
        
        // A null entry clears the date. Otherwise Date.valueOf needs yyyy-mm-dd text and throws
        // IllegalArgumentException for anything else.
        if (arg[4] != null){
            ((DaysClosedRecord)record).setDate(Date.valueOf(arg[4]));
        } else {
            ((DaysClosedRecord)record).setDate(null);
        }
        // The key follows the parsed id as decimal text, so an id of 7 gives the key "7".
        setKey(Integer.toString(((DaysClosedRecord)record).getDCId()));
    }

    @Override
    public String[] getAllField() {
        String[] temp = new String[columnCount];
        temp[0] = ((DaysClosedRecord)record).getDCId() + "";
        temp[1] = ((DaysClosedRecord)record).getLocId() + "";
        temp[2] = ((DaysClosedRecord)record).getType() + "";
        temp[3] = ((DaysClosedRecord)record).getDow() + "";
        // A missing date stays null instead of becoming text, so the array can be passed back to
        // setAllField.
        temp[4] = (((DaysClosedRecord)record).getDate() == null) ? null
                    : ((DaysClosedRecord)record).getDate().toString();

        return temp;
    }

    public void setDCId(int dcId) {
        ((DaysClosedRecord)record).setDCId(dcId);
        // Keeps the key equal to the id, so a lookup by key still finds this row after the id
        // changes.
        setKey(Integer.toString(dcId));
    }

    public int getDCId() {
        return ((DaysClosedRecord)record).getDCId();
    }

    public String getLocid() {
        return ((DaysClosedRecord)record).getLocId();
    }

    public void setLocid(String locid) {
        ((DaysClosedRecord)record).setLocId(locid);
    }

    public char getType() {
        return ((DaysClosedRecord)record).getType();
    }

    public void setType(char type) {
        ((DaysClosedRecord)record).setType(type);
    }

    public int getDow() {
        return ((DaysClosedRecord)record).getDow();
    }

    public void setDow(int dow) {
        ((DaysClosedRecord)record).setDow(dow);
    }

    public Date getDate() {
        return ((DaysClosedRecord)record).getDate();
    }

    public void setDate(Date date) {
        ((DaysClosedRecord)record).setDate(date);
    }

    @Override
    public DaysClosedRow clone(){
        DaysClosedRow newRow = new DaysClosedRow();
        newRow.setOrdinaryRecord(((DaysClosedRecord)record).clone());
        // The key is rebuilt from the copied record's id, so it matches the clone's own data.
        newRow.setKey(Integer.toString(newRow.getDCId()));
        newRow.setKindActionPerform(kindAction);
        
        return newRow;
    }

    @Override
    public DaysClosedRecord getOrdinaryRecord() {
        return (DaysClosedRecord)record;
    }
}
