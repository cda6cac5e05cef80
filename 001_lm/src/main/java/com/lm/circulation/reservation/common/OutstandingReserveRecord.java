/*
 * Holds one outstanding reservation as display strings and serves them to a table through
 * ITableFiller. getValue(column) maps columns 0 to 11 onto the fields and turns null into an empty
 * string, and getMaxColumn() reports those 12 columns. Every row uses the theme's plain background
 * and keeps no checkbox state. The setters store each value as given.
 */
package com.lm.circulation.reservation.common;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.ITableFiller;

import org.eclipse.swt.graphics.Color;

public class OutstandingReserveRecord implements ITableFiller {

    /**
     * All twelve fields are pre-formatted strings, dates and queue order included, so getValue
     * does no conversion or formatting.
     */
    private String ptnname;
    private String level;
    private String title;
    private String call_num;
    private String accession;
    private String itemBranchName;
    private String pickupBranchName;
    private String qorder;
    private String reserve_date;
    private String last_pickup;
    private String not_want_after;
    private String cutoff_date;

    /**
     * Get value by specified column.
     * 
     * @param column column number within range 0 to maxColumn
     * @return value
     */
    @Override
    public String getValue(final int column) {
        // Column order differs from field order: title, call number, accession, item branch,
        // pickup branch, level, patron name, queue order, reserve date, not-want-after, cutoff
        // date, last pickup.
        String returnedValue;
        switch (column) {
        case 0: {
            returnedValue = getTitle();
            break;
        }
        case 1: {
            returnedValue = getCall_num();
            break;
        }
        case 2: {
            returnedValue = getAccession();
            break;
        }
        case 3: {
            returnedValue = getItemBranchName();
            break;
        }
        case 4: {
            returnedValue = getPickupBranchName();
            break;
        }
        case 5: {
            returnedValue = getLevel();
            break;
        }
        case 6: {
            returnedValue = getPtnname();
            break;
        }
        case 7: {
            returnedValue = getQorder();
            break;
        }
        case 8: {
            returnedValue = getReserve_date();
            break;
        }
        case 9: {
            returnedValue = getNot_want_after();
            break;
        }
        case 10: {
            returnedValue = getCutoff_date();
            break;
        }
        case 11: {
            returnedValue = getLast_pickup();
            break;
        }
        // Any column outside 0 to 11, negative ones included, yields an empty string rather than
        // an exception.
        default: {
            returnedValue = "";
            break;
        }
        }
        // Unset fields come back as an empty string, so a table never gets null from this method.
        if (returnedValue == null) {
            return "";
        }
        return returnedValue;
    }

    /**
     * Get max column.
     * 
     * @return max column for the filler
     */
    @Override
    public int getMaxColumn() {
        // Must equal the number of switch cases in getValue (0 to 11). Adding a column means
        // changing both.
        return 12;
    }

    /**
     * Get isChecked flag status if any table column implements checkbox.
     * 
     * @return isChecked flag status
     */
    @Override
    public boolean isChecked() {
        // Always false, and setChecked ignores its argument, so this record keeps no checkbox
        // state.
        return false;
    }

    /**
     * Set isChecked flag status if any table column implements checkbox.
     * 
     * @param isChecked flag status
     */
    @Override
    public void setChecked(final boolean isChecked) {
    }

    /**
     * Get color background for the row.
     * 
     * @param row row index
     * @return color background
     */
    @Override
    public Color getBackground(final int row) {
        // The row index is ignored, so every row gets the same plain theme colour.
        return Config.getTheme().getBgRowPlain();
    }

    /**
     * Get colors background for multiple columns.
     * 
     * @return colors background for multiple columns
     */
    @Override
    public Color[] getBackgrounds() {
        // Returns null rather than an array, so no per-column colours are supplied.
        return null;
    }

    public String getPtnname() {
        return ptnname;
    }

    public void setPtnname(final String ptnname) {
        this.ptnname = ptnname;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(final String level) {
        this.level = level;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getCall_num() {
        return call_num;
    }

    public void setCall_num(final String call_num) {
        this.call_num = call_num;
    }

    public String getAccession() {
        return accession;
    }

    public void setAccession(final String accession) {
        this.accession = accession;
    }

    public String getQorder() {
        return qorder;
    }

    public void setQorder(final String qorder) {
        this.qorder = qorder;
    }

    public String getReserve_date() {
        return reserve_date;
    }

    public void setReserve_date(final String reserve_date) {
        this.reserve_date = reserve_date;
    }

    public String getLast_pickup() {
        return last_pickup;
    }

    public void setLast_pickup(final String last_pickup) {
        this.last_pickup = last_pickup;
    }

    public String getNot_want_after() {
        return not_want_after;
    }

    public void setNot_want_after(final String not_want_after) {
        this.not_want_after = not_want_after;
    }

    public String getItemBranchName() {
        return itemBranchName;
    }

    public String getPickupBranchName() {
        return pickupBranchName;
    }

    public void setItemBranchName(final String itemBranchName) {
        this.itemBranchName = itemBranchName;
    }

    public void setPickupBranchName(final String pickupBranchName) {
        this.pickupBranchName = pickupBranchName;
    }

    public String getCutoff_date() {
        return cutoff_date;
    }

    public void setCutoff_date(final String cutoff_date) {
        this.cutoff_date = cutoff_date;
    }
}
