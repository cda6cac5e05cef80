/*
 * Carries the eight fields of one bound-issue row with plain getters and setters. set copies every
 * field from another record, clone builds a new record and fills it through set, and toString
 * lists all fields in one line.
 */
package com.lm.serials.common;

/**
 * data model associate with table BndIssue.
 */
public class BoundIssueRecord {
    private int bndIssueId;
    private int num_issue;
    private int itemid;
    private String marc86x;
    private String normenum;
    private String altenum;
    private String chrono;
    private String note;

    public int getBndIssueId() {
        return bndIssueId;
    }

    public int getNum_issue() {
        return num_issue;
    }

    public int getItemid() {
        return itemid;
    }

    public String getMarc86x() {
        return marc86x;
    }

    public String getNormenum() {
        return normenum;
    }

    public String getAltenum() {
        return altenum;
    }

    public String getChrono() {
        return chrono;
    }

    public String getNote() {
        return note;
    }

    public void setBndIssueId(int bndIssueId) {
        this.bndIssueId = bndIssueId;
    }

    public void setNum_issue(int num_issue) {
        this.num_issue = num_issue;
    }

    public void setItemid(int itemid) {
        this.itemid = itemid;
    }

    public void setMarc86x(String marc86x) {
        this.marc86x = marc86x;
    }

    /**
     * The argument is named stdenum but is stored in normenum.
     */
    public void setNormenum(String stdenum) {
        this.normenum = stdenum;
    }

    public void setAltenum(String altenum) {
        this.altenum = altenum;
    }

    public void setChrono(String chrono) {
        this.chrono = chrono;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Reads the other record's fields directly, so a null argument throws NullPointerException.
     * String fields end up shared with the source, which is harmless because Strings cannot
     * change.
     */
    public void set(BoundIssueRecord boundIssueRecord) {
        setBndIssueId(boundIssueRecord.bndIssueId);
        setNum_issue(boundIssueRecord.num_issue);
        setItemid(boundIssueRecord.itemid);
        setMarc86x(boundIssueRecord.marc86x);
        setNormenum(boundIssueRecord.normenum);
        setAltenum(boundIssueRecord.altenum);
        setChrono(boundIssueRecord.chrono);
        setNote(boundIssueRecord.note);
    }

    @Override
    public String toString() {
        // String concatenation prints an unset String field as "null".
        return "BndIssueId:" + getBndIssueId() + ", Num_Issue:" + getNum_issue()
                + ", ItemId:" + getItemid() + ",Marc86X:" + getMarc86x()
                + ", NormEnum:" + getNormenum() + ", AltEnum:" + getAltenum()
                + ", Chrono:" + getChrono() + ", Note:" + getNote();
    }


    /**
     * Does not use Object.clone, so it needs no Cloneable and throws no
     * CloneNotSupportedException, and its return type is narrowed to BoundIssueRecord.
     */
    @Override
    public BoundIssueRecord clone() {
        BoundIssueRecord newBoundIssueRecord;

        newBoundIssueRecord = new BoundIssueRecord();
        newBoundIssueRecord.set(this);
        return newBoundIssueRecord;
    }

}
