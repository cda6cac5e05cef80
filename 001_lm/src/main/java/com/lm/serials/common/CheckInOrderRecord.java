/*
 * Holds one check-in order row. Ids, handling code and shelves default to -1, the two counts to 1,
 * and both dates to the time of construction. The date setters copy the milliseconds into the
 * record's own Date objects instead of keeping the caller's, so set and clone leave the copy with
 * dates separate from the source. The getters, however, return those internal Date objects.
 */
package com.lm.serials.common;

import java.util.Date;

/**
 * data model associate with table CHECKINORDER.
 */
public class CheckInOrderRecord {
    private int chkinid;
    private int orderid;
    private int handlingcode;
    private int perm_shelf;
    private int temp_shelf;
    private Date start_date;
    private Date end_date;
    private int num_issue;
    private int num_copy;

    public CheckInOrderRecord() {
        chkinid = -1;
        orderid = -1;
        handlingcode = -1;
        perm_shelf = -1;
        temp_shelf = -1;

        // Each record owns these two Date objects for life; the setters change them in place.
        // Because the getters return the same objects, changing a returned Date changes this
        // record.
        start_date = new Date();
        end_date = new Date();
        num_issue = 1;
        num_copy = 1;
    }

    public int getChkinid() {
        return chkinid;
    }

    public void setChkinid(int chkinid) {
        this.chkinid = chkinid;
    }

    public int getOrderid() {
        return orderid;
    }

    public void setOrderid(int orderid) {
        this.orderid = orderid;
    }

    public int getHandlingcode() {
        return handlingcode;
    }

    public void setHandlingcode(int handlingcode) {
        this.handlingcode = handlingcode;
    }

    public int getPerm_shelf() {
        return perm_shelf;
    }

    public void setPerm_shelf(int perm_shelf) {
        this.perm_shelf = perm_shelf;
    }

    public int getTemp_shelf() {
        return temp_shelf;
    }

    public void setTemp_shelf(int temp_shelf) {
        this.temp_shelf = temp_shelf;
    }

    public Date getStart_date() {
        return start_date;
    }

    public void setStart_date(Date start_date) {
        // Copies only the millisecond value, so later changes to the argument do not reach this
        // record; a null argument throws NullPointerException.
        this.start_date.setTime(start_date.getTime());
    }

    public Date getEnd_date() {
        return end_date;
    }

    public void setEnd_date(Date end_date) {
        this.end_date.setTime(end_date.getTime());
    }

    public int getNum_issue() {
        return num_issue;
    }

    public void setNum_issue(int num_issue) {
        this.num_issue = num_issue;
    }

    public int getNum_copy() {
        return num_copy;
    }

    public void setNum_copy(int num_copy) {
        this.num_copy = num_copy;
    }

    /**
     * Routes the dates through setStart_date and setEnd_date, so they are copied by value, not
     * shared. A null argument throws NullPointerException on the first field read.
     */
    public void set(CheckInOrderRecord checkInOrderRecord) {
        setChkinid(checkInOrderRecord.chkinid);
        setOrderid(checkInOrderRecord.orderid);
        setHandlingcode(checkInOrderRecord.handlingcode);
        setPerm_shelf(checkInOrderRecord.perm_shelf);
        setTemp_shelf(checkInOrderRecord.temp_shelf);
        setStart_date(checkInOrderRecord.start_date);
        setEnd_date(checkInOrderRecord.end_date);
        setNum_issue(checkInOrderRecord.num_issue);
        setNum_copy(checkInOrderRecord.num_copy);
    }

    @Override
    public String toString() {
        // The dates print through Date.toString, in the JVM's default time zone.
        return "ChkInId:" + getChkinid() + ", OrderId:" + getOrderid()
                + ", HandlingCode:" + getHandlingcode() + ", Perm_Shelf:"
                + getPerm_shelf() + ", Temp_Shelf:" + getTemp_shelf()
                + ", Start_Date:" + getStart_date() + ", End_Date:" + getEnd_date()
                + ", Num_Issue:" + getNum_issue() + ", Num_Copy:" + getNum_copy();
    }

    @Override
    public CheckInOrderRecord clone() {
        CheckInOrderRecord newCheckInOrderRecord;

        // The new record first gets current-time dates from the constructor; set then overwrites
        // them with the source's values.
        newCheckInOrderRecord = new CheckInOrderRecord();
        newCheckInOrderRecord.set(this);
        return newCheckInOrderRecord;
    }
}
