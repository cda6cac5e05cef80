/*
 * Holds one CIRCITEMSTATUS row as filled by CircItemStatusAbility.refreshData(), one field per
 * column, with getters used by its permission checks. Fields that are never set keep Java
 * defaults: false, 0, and the zero character.
 */
package com.lm.common.recordmetadata;

public class CircItemStatusRecord {

    private char itemStatus;
    /**
     * Not a boolean. It stores the raw column character, where 'y' and 'p' are the values
     * CircItemStatusAbility tests.
     */
    private char checkOut;
    private boolean checkIn;
    private boolean blkCheckIn;
    private boolean renew;
    private boolean clmRtn;
    /**
     * reserve and reserve_item both come from the single RESERVE column. Value 'c' sets only
     * reserve_item.
     */
    private boolean reserve;
    private boolean missing;
    private boolean lost;
    private boolean recall;
    private boolean checkin_inlibusage;
    private boolean reserve_item;
    /**
     * 1 means the status may be changed from, 2 that it may be changed to, and 3 that both are
     * allowed.
     */
    private int flag;

    /**
     * @return Returns the checkin_inlibusage.
     */
    public boolean isCheckin_inlibusage() {
        return checkin_inlibusage;
    }

    /**
     * @param checkin_inlibusage The checkin_inlibusage to set.
     */
    public void setCheckin_inlibusage(boolean checkin_inlibusage) {
        this.checkin_inlibusage = checkin_inlibusage;
    }

    // *************** GETTER & SETTTERS *****************************
    public char getItemStatus() {
        return this.itemStatus;
    }

    public void setItemStatus(char itemStatus) {
        this.itemStatus = itemStatus;
    }

    /**
     * Returns the raw checkOut character under a different name. Callers compare it with 'y' or
     * 'p' rather than treating it as true or false.
     */
    public char getCheckOutAbility() {
        return this.checkOut;
    }

    public void setCheckOut(char checkOut) {
        this.checkOut = checkOut;
    }

    public boolean isCheckIn() {
        return checkIn;
    }

    public void setCheckIn(boolean checkIn) {
        this.checkIn = checkIn;
    }

    public boolean isBlkCheckIn() {
        return blkCheckIn;
    }

    public void setBlkCheckIn(boolean blkCheckIn) {
        this.blkCheckIn = blkCheckIn;
    }

    public boolean isRenew() {
        return renew;
    }

    public void setRenew(boolean renew) {
        this.renew = renew;
    }

    public boolean isClmRtn() {
        return clmRtn;
    }

    public void setClmRtn(boolean clmRtn) {
        this.clmRtn = clmRtn;
    }

    public boolean isReserve() {
        return reserve;
    }

    public void setReserve(boolean reserve) {
        this.reserve = reserve;
    }

    public boolean isMissing() {
        return missing;
    }

    public void setMissing(boolean missing) {
        this.missing = missing;
    }

    public boolean isLost() {
        return lost;
    }

    public void setLost(boolean lost) {
        this.lost = lost;
    }

    public boolean isRecall() {
        return recall;
    }

    public void setRecall(boolean recall) {
        this.recall = recall;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Answers operation code 11 in CircItemStatusAbility. It is true for RESERVE values 'y' and
     * 'c'.
     */
    public boolean isReserveItem() {
        return reserve_item;
    }

    public void setReserveItem(boolean reserve_item) {
        this.reserve_item = reserve_item;
    }
}
