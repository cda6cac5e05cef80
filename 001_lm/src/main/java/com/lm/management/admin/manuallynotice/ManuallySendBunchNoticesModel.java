/*
 * Mutable holder for five settings: a branch id string, an int class id and three single chars,
 * each with a plain getter and setter. The setters store whatever they are given, with no range or
 * null checks.
 */
package com.lm.management.admin.manuallynotice;

public class ManuallySendBunchNoticesModel {

    private String filterBranchId;
    private int filterPtnClassId;
    private char filterCommPref;
    private char majorType;
    private char subType;

    /**
     * A new instance starts with the branch id "???", class id 0 and the chars 'a', 'o' and '0',
     * so every getter returns a defined value before any setter runs.
     */
    public ManuallySendBunchNoticesModel() {
        filterBranchId = "???";
        filterPtnClassId = 0;
        filterCommPref = 'a';
        majorType = 'o';
        subType = '0';
    }

    public String getFilterBranchId() {
        return filterBranchId;
    }

    public void setFilterBranchId(String filterBranchId) {
        this.filterBranchId = filterBranchId;
    }

    public int getFilterPtnClassId() {
        return filterPtnClassId;
    }

    public void setFilterPtnClassId(int filterPtnClassId) {
        this.filterPtnClassId = filterPtnClassId;
    }

    public char getFilterCommPref() {
        return filterCommPref;
    }

    public void setFilterCommPref(char filterCommPref) {
        this.filterCommPref = filterCommPref;
    }

    public char getMajorType() {
        return majorType;
    }

    public void setMajorType(char majorType) {
        this.majorType = majorType;
    }

    public char getSubType() {
        return subType;
    }

    public void setSubType(char subType) {
        this.subType = subType;
    }
}
