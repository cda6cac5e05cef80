/*
 * Holds one row of the monitoring query and renders it for the table. The constructor copies
 * columns by label from the current ResultSet row. getValue turns column indexes 0 to 6 into
 * display text, and getBackground picks the row color from the circulation status. Rows are never
 * checkable: isChecked always returns false and setChecked does nothing.
 */
package com.lm.sip2.util;

import com.lm.circulation.common.code.CodeCirctran;
import com.lm.common.config.Config;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.recordmetadata.BranchAndLocation;
import com.lm.management.admin.model.BranchRow;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import org.eclipse.swt.graphics.Color;

public class SIP2Transaction implements ITableFiller {

    /**
     * The query is built once when the class initializes, so Config.getSchema() must already
     * return the schema by then. It ends with "cd.STAFFID = " and callers append the staff id. The
     * aliases PTNBAR, PATRON and ITEMBAR are the labels the constructor reads.
     */
    public static final String query = "select cd.CIRCID,cd.DATE,ct.PTNID,pt.BARCODE PTNBAR,pt.TITLE||pt.FNAME||' '||pt.LNAME patron,cd.CIRC_TYPE,"
            + "ct.ITEMID,it.BARCODE ITEMBAR,it.ITEM_STATUS,bb.TITLE,cd.BRANCHID,ct.STATUS,cd.STAFFID,st.LOGIN from " + Config.getSchema() + ".CIRCTRAN ct join " + Config.getSchema() + ".CIRCDETAIL cd on ct.CIRCID = cd.CIRCID join " + Config.getSchema() + ".ITEM it on ct.ITEMID = it.ITEMID join " + Config.getSchema() + ".BIBBASE bb on it.BIBID = bb.BIBID join " + Config.getSchema() + ".PATRON pt on ct.PTNID = pt.PTNID left join " + Config.getSchema() + ".STAFF st on cd.STAFFID = st.STAFFID where cd.STAFFID = ";
    private int circid;
    private Date date;
    private int ptnid;
    private String ptnBarcode;
    private String ptnName;
    private char circType;
    private int itemid;
    private String itemBarcode;
    private char item_status;
    private String itemTitle;
    private String branchId;
    private char circtranStatus;
    private int staffid;
    private String staff;

    /**
     * Reads only the current row and never advances the cursor. Each single-character code keeps
     * the first character of its column, so a NULL in CIRC_TYPE, ITEM_STATUS or STATUS makes
     * getString return null and charAt throw NullPointerException.
     */
    public SIP2Transaction(ResultSet rs) throws SQLException {
        circid = rs.getInt("CIRCID");
        date = rs.getDate("DATE");
        ptnid = rs.getInt("PTNID");
        ptnBarcode = rs.getString("PTNBAR");
        ptnName = rs.getString("PATRON");
        circType = rs.getString("CIRC_TYPE").charAt(0);
        itemid = rs.getInt("ITEMID");
        itemBarcode = rs.getString("ITEMBAR");
        item_status = rs.getString("ITEM_STATUS").charAt(0);
        itemTitle = rs.getString("TITLE");
        branchId = rs.getString("BRANCHID");
        circtranStatus = rs.getString("STATUS").charAt(0);
        staffid = rs.getInt("STAFFID");
        // LOGIN comes from a left join and is null when no staff row matches; column 6 then reads
        // "null (id)".
        staff = rs.getString("LOGIN");
    }

    /**
     * The cases follow the monitor's header order. For example, item id 17 gives "<title> (17)" in
     * column 4, and any index outside 0 to 6 gives an empty string.
     */
    public String getValue(int column) {
        switch (column) {
            case 0:
                return String.valueOf(getCircid());
            case 1:
                return DateOperator.toDateTimeString(date);
            case 2:
                return getPtnName() + " (" + getPtnid() + ")";
            case 3:
                return CodeCirctran.getCircTypeDescription(getCircType());
            case 4:
                return getItemTitle() + " (" + getItemid() + ")";
            case 5:
                // The branch set is searched each time this cell is rendered. A match gives
                // "<id>-" followed by getEn_Name(); otherwise the cell holds only the id.
                BranchRow branch = BranchAndLocation.getBranchSet().getRow(getBranchId());
                if (branch != null) {
                    return getBranchId() + "-" + branch.getEn_Name();
                }
                return getBranchId();
            case 6:
                return getStaff() + " (" + getStaffid() + ")";
            default:
                return "";
        }
    }

    public int getMaxColumn() {
        // Seven, matching cases 0 to 6 in getValue.
        return 7;
    }

    public boolean isChecked() {
        return false;
    }

    public Color getBackground(int row) {
        // The row index is ignored. Status 'c' or 'f' gets the theme's non-selectable row color,
        // and every other status gets the plain row color.
        return getCirctranStatus() == 'c' || getCirctranStatus() == 'f' ? Config.getTheme().getBgRowNonSelectable() : Config.getTheme().getBgRowPlain();
    }

    public Color[] getBackgrounds() {
        return null;
    }

    public int getCircid() {
        return circid;
    }

    public Date getDate() {
        return date;
    }

    public int getPtnid() {
        return ptnid;
    }

    public String getPtnBarcode() {
        return ptnBarcode;
    }

    public String getPtnName() {
        return ptnName;
    }

    public char getCircType() {
        return circType;
    }

    public int getItemid() {
        return itemid;
    }

    public String getItemBarcode() {
        return itemBarcode;
    }

    public char getItem_status() {
        return item_status;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public String getBranchId() {
        return branchId;
    }

    public char getCirctranStatus() {
        return circtranStatus;
    }

    public int getStaffid() {
        return staffid;
    }

    public String getStaff() {
        return staff;
    }

    public void setChecked(boolean isChecked) {
    }
}
