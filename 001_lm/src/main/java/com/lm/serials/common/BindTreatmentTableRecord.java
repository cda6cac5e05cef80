package com.lm.serials.common;

import com.lm.common.lmoperator.ITableFiller;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Color;

/**
 * data model associated with the Binding Treatment treatmentIssueTable.
 */
public class BindTreatmentTableRecord implements ITableFiller {
    /**
     * Ids start at -1, copies at 1 and text fields empty. chkinid and itemid are set to -1 in the
     * constructor.
     */
    private int bibid = -1;
    private String title = "";
    private int num_copy = 1;
    private String enum_chrono = "";
    private String compressed_enum = "";
    private int chkinid;
    private int itemid;
    private ArrayList<Integer> issueids;

    public BindTreatmentTableRecord() {
        setChkinid(-1);
        itemid = -1;
        // issueids stays null until set, so callers of getIssueids must handle null.
        setIssueids(null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lm.common.lmoperator.ITableFiller#getMaxColumn()
     */
    @Override
    public int getMaxColumn() {
        // Matches cases 0 to 4 in getValue.
        return 5;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lm.common.lmoperator.ITableFiller#getValue(int)
     */
    @Override
    public String getValue(int column) {
        // Column 4 shows compressed_enum beside the full enum_chrono. chkinid, itemid and issueids
        // are never displayed. Indexes outside 0 to 4 return null.
        switch (column) {
            case 0:
                return String.valueOf(bibid);
            case 1:
                return title;
            case 2:
                return String.valueOf(num_copy);
            case 3:
                return enum_chrono;
            case 4:
                return compressed_enum;
            default:
                break;
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lm.common.lmoperator.ITableFiller#isChecked()
     */
    @Override
    public boolean isChecked() {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lm.common.lmoperator.ITableFiller#setChecked(boolean)
     */
    @Override
    public void setChecked(boolean isChecked) {
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.lm.common.lmoperator.ITableFiller#getBackground(int)
     */
    @Override
    public Color getBackground(int row) {
        return null;
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.lm.common.lmoperator.ITableFiller#getBackgrounds()
     */
    @Override
    public Color[] getBackgrounds() {
        return null;
    }

    /**
     * @return the bibid
     */
    public int getBibid() {
        return bibid;
    }

    /**
     * @param bibid the bibid to set
     */
    public void setBibid(int bibid) {
        this.bibid = bibid;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the num_copy
     */
    public int getNum_copy() {
        return num_copy;
    }

    /**
     * @param num_copy the num_copy to set
     */
    public void setNum_copy(int num_copy) {
        this.num_copy = num_copy;
    }

    /**
     * @return the enum_chrono
     */
    public String getEnum_chrono() {
        return enum_chrono;
    }

    /**
     * @param enum_chrono the enum_chrono to set
     */
    public void setEnum_chrono(String enum_chrono) {
        this.enum_chrono = enum_chrono;
    }

    /**
     * @return the issueids
     */
    public ArrayList<Integer> getIssueids() {
        // Returns the stored list itself, so a caller that changes it changes this record.
        return issueids;
    }

    /**
     * @param issueids the issueids to set
     */
    public void setIssueids(ArrayList<Integer> issueids) {
        // Keeps the caller's list by reference; no copy is made.
        this.issueids = issueids;
    }

    /**
     * @return the itemid
     */
    public int getItemid() {
        return itemid;
    }

    /**
     * @param itemid the itemid to set
     */
    public void setItemid(int itemid) {
        this.itemid = itemid;
    }

    /**
     * @return the chkinid
     */
    public int getChkinid() {
        return chkinid;
    }

    /**
     * @param chkinid the chkinid to set
     */
    public void setChkinid(int chkinid) {
        this.chkinid = chkinid;
    }

    public String getCompressed_enum() {
        return compressed_enum;
    }

    public void setCompressed_enum(String compressed_enum) {
        this.compressed_enum = compressed_enum;
    }

}
