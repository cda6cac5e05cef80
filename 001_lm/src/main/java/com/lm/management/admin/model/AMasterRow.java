/*
 * Base for one editable table row: it wraps a record object, a string key that the row sets use
 * for lookup, and a pending-action code that starts at NO_ACTION. Subclasses supply the field
 * conversion and must call setKey themselves, because setOrdinaryRecord leaves the key unchanged.
 */
package com.lm.management.admin.model;

public abstract class AMasterRow {

    protected Object record;
    protected String key;
    protected int kindAction;
    protected int columnCount;

    public AMasterRow() {
        kindAction = ActionPerformMarker.NO_ACTION;
    }

    public abstract void setAllField(String[] arg);

    public abstract String[] getAllField();

    public void setKey(String arg) {
        this.key = arg;
    }

    public void setKindActionPerform(int code) {
        kindAction = code;
    }

    public int getKindActionPerform() {
        return kindAction;
    }

    public String getKey() {
        return key;
    }

    public Object getOrdinaryRecord() {
        return record;
    }

    public void setOrdinaryRecord(Object record) {
        this.record = record;
    }
}
