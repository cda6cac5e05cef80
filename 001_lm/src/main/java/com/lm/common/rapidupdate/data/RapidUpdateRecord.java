/*
 * Holds one record's id, a status code with its description, and three lists of field name, old
 * value and new value. add fills the three lists together, so index i in each list refers to the
 * same change, and size() gives the count for all three.
 */
package com.lm.common.rapidupdate.data;

import java.util.ArrayList;

public class RapidUpdateRecord {
    int recordID;
    /**
     * Stays -1 until setStatus is called, so -1 means no status has been set yet.
     */
    int status = -1;
    String statusDesc = new String();
    ArrayList<String> fields = new ArrayList<String>();
    ArrayList<String> oldValues = new ArrayList<String>();
    ArrayList<String> newValues = new ArrayList<String>();

    public RapidUpdateRecord(int recordID) {
        this.recordID = recordID;
    }

    public int getRecordID() {
        return recordID;
    }

    public void setRecordID(int recordID) {
        this.recordID = recordID;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    /**
     * A null field throws NullPointerException in new String(field) before anything is added, so
     * the three lists stay the same length.
     */
    public void add(String field, String oldValue, String newValue) {
        fields.add(new String(field));
        // Null values are stored as empty strings, so getOldValue and getNewValue never return
        // null.
        oldValues.add(oldValue == null ? "" : oldValue);
        newValues.add(newValue == null ? "" : newValue);
    }

    public String getField(int i) {
        return fields.get(i);
    }

    public String getOldValue(int i) {
        return oldValues.get(i);
    }

    public String getNewValue(int i) {
        return newValues.get(i);
    }

    public int size() {
        return fields.size();
    }
}
