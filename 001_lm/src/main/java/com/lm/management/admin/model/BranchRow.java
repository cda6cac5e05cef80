/*
 * Adapts a BranchRecord to the generic row interface. setAllField and getAllField convert between
 * the record and a string array in a fixed column order, writing chars as their first character
 * and ints as decimal text. The other accessors pass straight through to the record. Only
 * setBranchId and setAllField keep the row key equal to the branch id. clone builds a separate row
 * for the snapshot that the set keeps for updates.
 */
package com.lm.management.admin.model;

import com.lm.LMSize;
import com.lm.common.dboperator.bean.BranchRecord;

public class BranchRow extends AMasterRow {

    public BranchRow() {
        // Every accessor casts record to BranchRecord, so record must stay a BranchRecord; passing
        // another type to setOrdinaryRecord makes later calls throw ClassCastException.
        columnCount = LMSize.BRANCH_COLUMN_COUNT;
        record = new BranchRecord();
    }

    /**
     * Reads entries 0 to 11 in column order. Entries 5, 7, 8, 9 and 11 keep only their first char,
     * so "yes" stores 'y' and an empty string throws StringIndexOutOfBoundsException. Entries 6
     * and 10 go through Integer.parseInt, so "12" stores 12 and "abc" throws
     * NumberFormatException.
     */
    public void setAllField(String arg[]) {
        // An array shorter than columnCount is ignored without error, and the row keeps its old
        // values.
        if (arg.length < columnCount) {
            return;
        }
        ((BranchRecord) record).setBranchId(arg[0]);
        ((BranchRecord) record).setEn_Name(arg[1]);
        ((BranchRecord) record).setTh_Name(arg[2]);
        ((BranchRecord) record).setAddress(arg[3]);
        ((BranchRecord) record).setEmail(arg[4]);
        ((BranchRecord) record).setDue_Expire(arg[5].charAt(0));
        ((BranchRecord) record).setONight_Grace(Integer.parseInt(arg[6]));
        ((BranchRecord) record).setHoliday_Fine(arg[7].charAt(0));
        ((BranchRecord) record).setHoliday_Due(arg[8].charAt(0));
        ((BranchRecord) record).setHoliday_Pickup(arg[9].charAt(0));
        ((BranchRecord) record).setShelf_Len(Integer.parseInt(arg[10]));
        ((BranchRecord) record).setMobile_chkout(arg[11].charAt(0));
        // The key is taken from the record after it is filled, so a lookup by the new branch id
        // finds this row.
        setKey(((BranchRecord) record).getBranchId());
    }

    public String[] getAllField() {
        String temp[] = new String[columnCount];
        temp[0] = ((BranchRecord) record).getBranchId();
        temp[1] = ((BranchRecord) record).getEn_Name();
        temp[2] = ((BranchRecord) record).getTh_Name();
        temp[3] = ((BranchRecord) record).getAddress();
        temp[4] = ((BranchRecord) record).getEmail();
        // Appending to a StringBuilder turns the char or int into text, so a grace of 12 becomes
        // "12" and the resulting array is one that setAllField accepts back.
        temp[5] = new StringBuilder().append(((BranchRecord) record).getDue_Expire()).toString();
        temp[6] = new StringBuilder().append(((BranchRecord) record).getONight_Grace()).toString();
        temp[7] = new StringBuilder().append(((BranchRecord) record).getHoliday_Fine()).toString();
        temp[8] = new StringBuilder().append(((BranchRecord) record).getHoliday_Due()).toString();
        temp[9] = new StringBuilder().append(((BranchRecord) record).getHoliday_Pickup()).toString();
        temp[10] = new StringBuilder().append(((BranchRecord) record).getShelf_Len()).toString();
        temp[11] = new StringBuilder().append(((BranchRecord) record).getMobile_chkout()).toString();
        return temp;
    }

    public void setBranchId(String arg) {
        ((BranchRecord) record).setBranchId(arg);
        // The other setters leave the key alone; only a branch id change has to reach the key that
        // findRow compares.
        setKey(arg);
    }

    public String getBranchId() {
        return ((BranchRecord) record).getBranchId();
    }

    public void setEn_Name(String arg) {
        ((BranchRecord) record).setEn_Name(arg);
    }

    public String getEn_Name() {
        return ((BranchRecord) record).getEn_Name();
    }

    public void setTh_Name(String arg) {
        ((BranchRecord) record).setTh_Name(arg);
    }

    public String getTh_Name() {
        return ((BranchRecord) record).getTh_Name();
    }

    public void setAddress(String arg) {
        ((BranchRecord) record).setAddress(arg);
    }

    public String getAddress() {
        return ((BranchRecord) record).getAddress();
    }

    public void setEmail(String arg) {
        ((BranchRecord) record).setEmail(arg);
    }

    public String getEmail() {
        return ((BranchRecord) record).getEmail();
    }

    public void setDue_Expire(char arg) {
        ((BranchRecord) record).setDue_Expire(arg);
    }

    public char getDue_Expire() {
        return ((BranchRecord) record).getDue_Expire();
    }

    public void setONight_Grace(int arg) {
        ((BranchRecord) record).setONight_Grace(arg);
    }

    public int getONight_Grace() {
        return ((BranchRecord) record).getONight_Grace();
    }

    public void setHoliday_Fine(char arg) {
        ((BranchRecord) record).setHoliday_Fine(arg);
    }

    public char getHoliday_Fine() {
        return ((BranchRecord) record).getHoliday_Fine();
    }

    public void setHoliday_Due(char arg) {
        ((BranchRecord) record).setHoliday_Due(arg);
    }

    public char getHoliday_Due() {
        return ((BranchRecord) record).getHoliday_Due();
    }

    public void setHoliday_Pickup(char arg) {
        ((BranchRecord) record).setHoliday_Pickup(arg);
    }

    public char getHoliday_Pickup() {
        return ((BranchRecord) record).getHoliday_Pickup();
    }

    public void setShelf_Len(int arg) {
        ((BranchRecord) record).setShelf_Len(arg);
    }

    public int getShelf_Len() {
        return ((BranchRecord) record).getShelf_Len();
    }

    public void setMobile_chkout(char arg) {
        ((BranchRecord) record).setMobile_chkout(arg);
    }

    public char getMobile_chkout() {
        return ((BranchRecord) record).getMobile_chkout();
    }

    /**
     * Builds the copy without super.clone, so no Cloneable interface is needed. It wraps
     * BranchRecord.clone, reads the key back from that copy and keeps the same action code.
     */
    public BranchRow clone() {
        BranchRow row = new BranchRow();
        row.setOrdinaryRecord(((BranchRecord) record).clone());
        row.setKey(row.getBranchId());
        row.setKindActionPerform(kindAction);
        return row;
    }

    public BranchRecord getOrdinaryRecord() {
        return (BranchRecord) record;
    }
}
