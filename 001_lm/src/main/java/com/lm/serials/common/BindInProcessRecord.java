/*
 * Holds one row of a bindings-in-process table and serves it through ITableFiller, where getValue
 * turns a column index from 0 to 7 into display text. Identifiers and counts are printed with
 * String.valueOf, the three timestamps are formatted by DateOperator or shown blank when null, and
 * column 6 builds a status label from both status and treatment. The getters and setters store
 * values as given, and the check-state and background members hold no state.
 */
package com.lm.serials.common;

import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.text.DateOperator;

import java.sql.Timestamp;
import java.util.Date;

import org.eclipse.swt.graphics.Color;

/**
 * data model for table of bindings in process.
 */
public class BindInProcessRecord implements ITableFiller {
    /**
     * being bound
     */
    public final static char BIND_STATUS_BEING_BOUND = 'b';
    /**
     * complete
     */
    public final static char BIND_STATUS_COMPLETE = 'c';
    /**
     * cancel
     */
    public final static char BIND_STATUS_CANCEL = 'l';
    /**
     * overdue
     */
    public final static char BIND_STATUS_OVERDUE = 'o';

    /**
     * Starts at -1 from the constructor until a caller sets a real id; column 0 prints it as is,
     * so an unset record shows "-1".
     */
    private int bibid;
    private String title;
    private int num_copy;
    private String enum_chrono;
    private Timestamp shipTimestamp;
    private Timestamp expectTimestamp;
    /**
     * The constructor sets this to BIND_STATUS_BEING_BOUND, whose char 'b' is also the treatment
     * code getValue matches, so a new record shows "Being bound" in column 6.
     */
    private char treatment;      //  r=repair, o=other treatment, b=bind, c=cover, s=scan

    /**
     * <ul>
     * <li>'b'--Being bound
     * <li>'c'--Completed, received
     * <li>'l'--Cancelled, received individual issues back
     * <li>'o'--Overdue
     * </ul>
     */
    private char status;
    /**
     * Stays null until set, and column 7 then shows an empty string.
     */
    private Timestamp lastClaimTimestamp;
    private int bindtranid;
    /**
     * Not set by the constructor, so it is null until setNote is called; no table column shows it.
     */
    private String note;

    /**
     * Ids start at -1, strings at "", the copy count at 1 and every timestamp at null, so each
     * column except an unmatched status prints without a null check.
     */
    public BindInProcessRecord() {
        bibid = -1;
        title = "";
        num_copy = 1;
        enum_chrono = "";
        shipTimestamp = null;
        expectTimestamp = null;
        treatment = BIND_STATUS_BEING_BOUND;
        status = BIND_STATUS_BEING_BOUND;
        lastClaimTimestamp = null;
        bindtranid = -1;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lm.common.lmoperator.ITableFiller#getMaxColumn()
     */
    @Override
    public int getMaxColumn() {
        // Eight columns, matching cases 0 to 7 in getValue.
        return 8;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lm.common.lmoperator.ITableFiller#isChecked()
     */
    @Override
    public boolean isChecked() {
        // Always false, and setChecked ignores its argument, so a table cannot keep a check mark
        // on this row.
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
        // Null for every row, and getBackgrounds is null too, so no colours are supplied.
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
        // Used only by column 6.
        String full_status;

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
                // The Timestamp becomes a java.util.Date through its millisecond value before
                // formatting; a null field yields "" instead of calling the formatter.
                if (this.shipTimestamp != null)
                    return DateOperator.toDateTimeLocaleString(new Date(shipTimestamp.getTime()));
                return "";
            case 5:
                if (this.expectTimestamp != null)
                    return DateOperator.toDateTimeLocaleString(new Date(this.expectTimestamp.getTime()));
                return "";
            case 6:
                full_status = "";

                // Only the 'b' status looks at treatment. For example, status 'b' with treatment
                // 's' gives "Being scan", while status 'c' gives "Completed, received" whatever
                // the treatment. A 'b' status whose treatment is none of the five codes keeps the
                // empty string.
                if (status == BIND_STATUS_BEING_BOUND) {
                    if (treatment == 'b') {
                        full_status = "Being bound";
                    } else if (treatment == 'r') {
                        full_status = "Being repair";
                    } else if (treatment == 's') {
                        full_status = "Being scan";
                    } else if (treatment == 'c') {
                        full_status = "Being cover";
                    } else if (treatment == 'o') {
                        full_status = "Being treatment";
                    }
                } else if (status == BIND_STATUS_COMPLETE) {
                    full_status = "Completed, received";
                } else if (status == BIND_STATUS_CANCEL) {
                    full_status = "Cancelled, received individual issues back";
                } else if (status == BIND_STATUS_OVERDUE) {
                    full_status = "Overdue";
                }

                // A status outside the four constants also leaves this as "".
                return full_status;

            case 7:
                if (lastClaimTimestamp != null)
                    return DateOperator.toDateTimeLocaleString(new Date(lastClaimTimestamp.getTime()));
                return "";
            default:
                break;
        }
        // Any column outside 0 to 7, negative ones included, falls through to here and returns
        // null rather than "".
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

    public Timestamp getExpectTimestamp() {
        return expectTimestamp;
    }

    public void setExpectTimestamp(Timestamp expectTimestamp) {
        this.expectTimestamp = expectTimestamp;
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
        // No check is made; a char other than the four BIND_STATUS constants is stored and shows a
        // blank status column.
        this.status = status;
    }

    /**
     * @return the lastClaimTimestamp
     */
    public Timestamp getLastClaimTimestamp() {
        return lastClaimTimestamp;
    }

    /**
     * @param lastClaimTimestamp the lastClaimTimestamp to set
     */
    public void setLastClaimTimestamp(Timestamp lastClaimTimestamp) {
        this.lastClaimTimestamp = lastClaimTimestamp;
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

    /**
     * @return the treatment
     */
    public char getTreatment() {
        return treatment;
    }

    /**
     * @param treatment the treatment to set
     */
    public void setTreatment(char treatment) {
        // Accepted without checks; only 'b', 'r', 's', 'c' and 'o' produce a label, and only while
        // status is 'b'.
        this.treatment = treatment;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

}
