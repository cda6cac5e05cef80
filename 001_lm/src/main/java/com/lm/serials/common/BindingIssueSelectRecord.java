package com.lm.serials.common;

import com.lm.common.lmoperator.ITableFiller;

import org.eclipse.swt.graphics.Color;

/**
 * data model associate with treatmentIssueTable of TreatmentTabPage.
 */
public class BindingIssueSelectRecord implements ITableFiller {
    /**
     * issueId is never shown in any column.
     */
    private int issueId;
    private String title;
    private int num_copy;
    private String enum_chrono;
    /**
     * issue copy status, shown through IssueCopyRecord.getStatusDisplay
     */
    private char status;


    /**
     * Copies default to 0 here, unlike 1 in the other binding records. Status starts as 'e'.
     */
    public BindingIssueSelectRecord() {
        setIssueId(-1);
        title = "";
        num_copy = 0;
        enum_chrono = "";
        status = 'e';
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lm.common.lmoperator.ITableFiller#getMaxColumn()
     */
    @Override
    public int getMaxColumn() {
        // Four columns, matching cases 0 to 3 in getValue.
        return 4;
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

    /*
     * (non-Javadoc)
     * 
     * @see com.lm.common.lmoperator.ITableFiller#getBackground(int)
     */
    @Override
    public Color getBackground(int row) {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lm.common.lmoperator.ITableFiller#getBackgrounds()
     */
    @Override
    public Color[] getBackgrounds() {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lm.common.lmoperator.ITableFiller#getValue(int)
     */
    @Override
    public String getValue(int column) {
        // Title comes first and there is no bibid column. Any other index returns null.
        switch (column) {
            case 0:
                return title;
            case 1:
                return enum_chrono;
            case 2:
                return String.valueOf(num_copy);
            case 3:
                // Status text is produced by IssueCopyRecord.getStatusDisplay instead of being
                // mapped here.
                return IssueCopyRecord.getStatusDisplay(status);
            default:
                break;
        }
        return null;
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
     * @return the status
     */
    public char getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(char status) {
        this.status = status;
    }

    /**
     * @return the issueId
     */
    public int getIssueId() {
        return issueId;
    }

    /**
     * @param issueId the issueId to set
     */
    public void setIssueId(int issueId) {
        this.issueId = issueId;
    }

}
