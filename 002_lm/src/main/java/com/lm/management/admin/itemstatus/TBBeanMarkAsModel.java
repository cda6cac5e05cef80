package com.lm.management.admin.itemstatus;

/**
 * One row of the "mark as" table of the item status tab: the item and who marked it.
 * All values are kept as display strings.
 */
public class TBBeanMarkAsModel {

    private String itemIdStr;
    private String barcode;
    private String title;
    private String callNum;
    private String location;
    private String staff;

    public TBBeanMarkAsModel() {

    }

    public String getItemIdStr() {
        return itemIdStr;
    }

    public void setItemIdStr(String itemIdStr) {
        this.itemIdStr = itemIdStr;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCallNum() {
        return callNum;
    }

    public void setCallNum(String callNum) {
        this.callNum = callNum;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getStaff() {
        return staff;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }
}
