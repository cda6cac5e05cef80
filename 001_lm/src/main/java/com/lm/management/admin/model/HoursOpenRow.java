/*
 * Adapts one opening-hours entry, held in an HoursOpenRecord, to the string-array form that the
 * master rows use. setAllField parses seven strings in column order: order, location, type, day of
 * week, optional date, open and close. getAllField returns them in that same order. The typed
 * setters write straight to the record, and setOrder also refreshes the row key, because the order
 * number serves as this row's key. clone gives the sets an independent copy with the same record
 * data, key and pending action.
 */
package com.lm.management.admin.model;

import com.lm.LMSize;
import com.lm.common.dboperator.bean.HoursOpenRecord;

import java.sql.Date;

/**
 * The row of a HoursOpen table.
 * The value of a specified field order is  according to database. The array to
 * set <code>AllField</code> of HoursOpen record has to have values follow these order.
 * Don't forget to implement <code>clone()</code> function.
 */
public class HoursOpenRow extends AMasterRow {

    /** Constructs this and assigns value for some properties. */
    public HoursOpenRow() {
        super();
        // Each typed accessor casts this inherited field, so it must always hold an
        // HoursOpenRecord.
        record = new HoursOpenRecord();
        columnCount = LMSize.HOURSOPEN_COLUMN_COUNT;
    }
    
    @Override
    public void setAllField(String[] arg) {
        // An array shorter than columnCount is ignored and nothing changes. parseInt, charAt and
        // Date.valueOf throw on malformed numbers, an empty type or a date not in yyyy-mm-dd form.
        if (arg.length < columnCount) return;
        ((HoursOpenRecord)record).setOrder(Integer.parseInt(arg[0]));
        ((HoursOpenRecord)record).setLocId(arg[1]);
        ((HoursOpenRecord)record).setType(arg[2].charAt(0));
        ((HoursOpenRecord)record).setDow(Integer.parseInt(arg[3]));
        
        if (arg[4] != null){
            ((HoursOpenRecord)record).setDate(Date.valueOf(arg[4]));
        } else {
            ((HoursOpenRecord)record).setDate(null);
        }
        ((HoursOpenRecord)record).setOpen(arg[5]);
        ((HoursOpenRecord)record).setClose(arg[6]);
        // The key is the order as decimal text, so an order of 3 gives the key "3".
        setKey(Integer.toString(((HoursOpenRecord)record).getOrder()));
    }

    @Override
    public String[] getAllField() {
        String[] temp = new String[columnCount];
        temp[0] = ((HoursOpenRecord)record).getOrder() + "";
        temp[1] = ((HoursOpenRecord)record).getLocId() + "";
        temp[2] = ((HoursOpenRecord)record).getType() + "";
        temp[3] = ((HoursOpenRecord)record).getDow() + "";
        // A null date is returned as null rather than text, so setAllField can take the array back
        // and keep the date empty.
        temp[4] = (((HoursOpenRecord)record).getDate() == null) ? null
                    : ((HoursOpenRecord)record).getDate().toString();
        temp[5] = ((HoursOpenRecord)record).getOpen() + "";
        temp[6] = ((HoursOpenRecord)record).getClose() + "";

        return temp;
    }

    public String getLocid() {
        return ((HoursOpenRecord)record).getLocId();
    }

    public void setLocid(String locId) {
        ((HoursOpenRecord)record).setLocId(locId);
    }

    public int getOrder() {
        return ((HoursOpenRecord)record).getOrder();
    }

    public void setOrder(int order) {
        ((HoursOpenRecord)record).setOrder(order);
        // Keeps the key in step with the order, so a lookup by key follows the new value.
        setKey(Integer.toString(order));
    }

    public char getType() {
        return ((HoursOpenRecord)record).getType();
    }

    public void setType(char type) {
        ((HoursOpenRecord)record).setType(type);
    }

    public int getDow() {
        return ((HoursOpenRecord)record).getDow();
    }

    public void setDow(int dow) {
        ((HoursOpenRecord)record).setDow(dow);
    }

    public Date getDate() {
        return ((HoursOpenRecord)record).getDate();
    }

    public void setDate(Date date) {
        ((HoursOpenRecord)record).setDate(date);
    }

    public String getOpen() {
        return ((HoursOpenRecord)record).getOpen();
    }

    public void setOpen(String open) {
        ((HoursOpenRecord)record).setOpen(open);
    }

    public String getClose() {
        return ((HoursOpenRecord)record).getClose();
    }

    public void setClose(String close) {
        ((HoursOpenRecord)record).setClose(close);
    }

    @Override
    public HoursOpenRow clone(){
        HoursOpenRow newRow = new HoursOpenRow();
        newRow.setOrdinaryRecord(((HoursOpenRecord)record).clone());
        // The key is recomputed from the copied record, so the clone's key and order always agree.
        newRow.setKey(Integer.toString(newRow.getOrder()));
        // The pending action is carried over, so the copy reports the same add, edit or delete
        // state as this row.
        newRow.setKindActionPerform(kindAction);
        
        return newRow;
    }

    @Override
    public HoursOpenRecord getOrdinaryRecord() {
        return (HoursOpenRecord)record;
    }
}
