package com.lm.serials.common;

import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.text.DateOperator;

import java.sql.Timestamp;
import java.util.Date;

import org.eclipse.swt.graphics.Color;

/**
 * data model for table of completed binding.
 */
public class BindingHistoryRecord implements ITableFiller {
    /**
     * Each row shows one finished binding; unlike BindInProcessRecord, no treatment, expected date
     * or claim date is kept.
     */
    private int bibid;
    private String title;
    private int num_copy;
    private String enum_chrono;
    private Timestamp shipTimestamp;

    /**
     * <ul>
     * <li>'b'--Being bound
     * <li>'c'--Completed, received
     * <li>'l'--Cancelled, received individual issues back
     * <li>'o'--Overdue
     * </ul>
     */
    private char status;
    private String contractor;
    private int bindtranid;

    /**
     * bindtranid is not assigned here, so it keeps Java's default of 0, not the -1 used in
     * BindInProcessRecord.
     */
    public BindingHistoryRecord() {
        bibid = -1;
        title = "";
        num_copy = 1;
        enum_chrono = "";
        shipTimestamp = null;
        // History rows default to completed. Status codes are shared with BindInProcessRecord, so
        // both tables read the same characters.
        status = BindInProcessRecord.BIND_STATUS_COMPLETE;
        contractor = "";
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lm.common.lmoperator.ITableFiller#getMaxColumn()
     */
    @Override
    public int getMaxColumn() {
        // Seven columns, matching cases 0 to 6 in getValue.
        return 7;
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
        String full_status;
        // Column order is bibid, title, copies, enum/chrono, shipped, status and contractor. Any
        // other index returns null.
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
                // A null ship time shows as an empty cell.
                if (shipTimestamp != null)
                    return DateOperator.toDateTimeLocaleString(new Date(shipTimestamp.getTime()));
                return "";
            case 5:
                full_status = "";

                // No treatment is stored here, so status 'b' always reads "Being bound". An
                // unknown code gives "".
                if (status == BindInProcessRecord.BIND_STATUS_BEING_BOUND) {
                    full_status = "Being bound";
                } else if (status == BindInProcessRecord.BIND_STATUS_COMPLETE) {
                    full_status = "Completed, received";
                } else if (status == BindInProcessRecord.BIND_STATUS_CANCEL) {
                    full_status = "Cancelled, received individual issues back";
                } else if (status == BindInProcessRecord.BIND_STATUS_OVERDUE) {
                    full_status = "Overdue";
                }

                return full_status;
            case 6:
                return contractor;
            default:
                break;
        }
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


    public Timestamp getShipTimestamp() {
        return shipTimestamp;
    }

    public void setShipTimestamp(Timestamp shipTimestamp) {
        this.shipTimestamp = shipTimestamp;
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
     * @return the contractor
     */
    public String getContractor() {
        return contractor;
    }

    /**
     * @param contractor the contractor to set
     */
    public void setContractor(String contractor) {
        this.contractor = contractor;
    }

    /**
     * @return the bindtranid
     */
    public int getBindtranid() {
        return bindtranid;
    }

    /**
     * @param bindtranid the bindtranid to set
     */
    public void setBindtranid(int bindtranid) {
        this.bindtranid = bindtranid;
    }

}
