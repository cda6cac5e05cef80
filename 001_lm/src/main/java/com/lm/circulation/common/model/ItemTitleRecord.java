/*
 * Extends the item record with a title, a fine amount and a renewal marker, and exposes it as a
 * seven-column table row through ITableFiller. getValue turns each column into display text. It
 * reads a configuration entry to choose which identifier column 2 shows, and uses the rule type to
 * choose date-only or date-and-time formatting. getBackground gives a row the alert colour once
 * its due date lies before the session's system date. checkLastRenew must be called with the
 * circulation transactions and details before getValue if column 6 is to show a renewal, since
 * lastRenew is only set there.
 */
package com.lm.circulation.common.model;

import com.lm.circulation.common.code.CodeCircdetail;
import com.lm.circulation.common.impl.CircSession;
import com.lm.common.config.Config;
import com.lm.common.config.LmConfig;
import com.lm.common.dboperator.ItemStatusOperator;
import com.lm.common.dboperator.LocationOperator;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.text.StringOperator;

import java.util.List;

import org.eclipse.swt.graphics.Color;

public class ItemTitleRecord extends ItemRecord implements ITableFiller {

    private String title;
    private double fine;
    private CircDetailRecord lastRenew;
    /**
     * 'd' selects date-only formatting in getValue column 3, and any other value gives date and
     * time. Neither set nor clone copies it.
     */
    private char additionalRuleType = 'd';

    public ItemTitleRecord() {
        super();
        title = "";
        fine = 0;
    }

    public double getFine() {
        return fine;
    }

    public void setFine(double fine) {
        this.fine = fine;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * This overload is chosen when the argument's static type is ItemTitleRecord. It copies the
     * base fields, title and fine, but not lastRenew or the rule type.
     */
    public void set(ItemTitleRecord item) {
        if (item != null) {
            set((ItemRecord) item);

            this.setTitle(item.getTitle());
            this.setFine(item.getFine());
        }
    }

    public void setAdditionalRuleType(char additionalRuleType) {
        this.additionalRuleType = additionalRuleType;
    }

    public Object clone() {
        // super.clone returns a plain ItemRecord with its own date copies. Because item's static
        // type is ItemRecord, the set call below picks set(ItemRecord), so only the base fields
        // and the title reach the new object. fine stays 0 from the constructor and the rule type
        // is back to 'd'.
        ItemRecord item = (ItemRecord) super.clone();

        ItemTitleRecord itemT = new ItemTitleRecord();
        itemT.set(item);

        itemT.setTitle(this.getTitle());

        return itemT;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[");
        buffer.append("ItemId:" + this.getItemid() + ",");
        buffer.append("ItemClassId:" + this.getItemclassid() + ",");
        buffer.append("RFId:" + this.getRfid() + ",");
        buffer.append("LocationId:" + this.getLocid() + ",");
        buffer.append("PtnId:" + this.getPtnid() + ",");
        buffer.append("BibId:" + this.getBibid() + ",");
        buffer.append("StaffId:" + this.getStaffid() + ",");
        buffer.append("BibCount:" + this.getBib_count() + ",");
        buffer.append("RecState:" + this.getRec_state() + ",");
        buffer.append("ItemStatus:" + this.getItem_status() + ",");
        buffer.append("Barcode:" + this.getBarcode() + ",");
        buffer.append("CallNum:" + this.getCall_num() + ",");
        buffer.append("OUT:" + this.getChkOut_date() + ",");
        buffer.append("IN:" + this.getChkIn_date() + ",");
        buffer.append("DUE:" + this.getDue_date() + ",");
        buffer.append("TITLE:" + this.getTitle());
        buffer.append("]");
        return buffer.toString();
    }

    public Color getBackground(int rowIndex) {
        // A null due date never counts as overdue, and before is strict, so a due date equal to
        // the system date still gets the normal background.
        if (getDue_date() != null && getDue_date().before(CircSession.getSystemDate()))
            return Config.getTheme().getBgRowAlert();

        return Config.getTheme().getBgTable();
    }

    public Color[] getBackgrounds() {
        return null;
    }

    public int getMaxColumn() {
        return 7;
    }

    public String getValue(int column) {
        switch (column) {
            case 0: // Title
                return get(getTitle());
            case 1: // Call Number
                return get(getCall_num());
            case 2: // Item identifier chosen by configuration
                // The setting is matched by substring in the order ACCESSION, BARCODE, ITEMID, so
                // a value containing both ACCESSION and BARCODE shows the accession. An empty
                // setting also shows the accession.
                String str = LmConfig.getValue(12);
                if (str.length() > 0) {
                    if (str.contains("ACCESSION"))
                        return get(getAccession());
                    if (str.contains("BARCODE"))
                        return get(getBarcode());
                    if (str.contains("ITEMID"))
                        return get(String.valueOf(getItemid()));
                } else {
                    return get(getAccession());
                }
                // an unrecognised setting falls through to the due date
            case 3: // Due Date
                // With no due date, the cell shows the checkout and checkin dates joined by " - ",
                // and the rule type picks the same date-only or date-and-time format for both
                // ends.
                if (getDue_date() != null) {
                    if (additionalRuleType == 'd')
                        return DateOperator.toDateLocaleString(getDue_date());
                    return DateOperator.toDateTimeLocaleString(getDue_date());
                }

                if (additionalRuleType == 'd')
                    return DateOperator.toDateLocaleString(getChkOut_date()) + " - "
                            + DateOperator.toDateLocaleString(getChkIn_date());
                return DateOperator.toDateTimeLocaleString(getChkOut_date()) + " - "
                        + DateOperator.toDateTimeLocaleString(getChkIn_date());
            case 4: // Fine
                return StringOperator.toDecimalString(getFine(), false);
            case 5: // Location
                return LocationOperator.getDescription(getLocid());
            case 6: // Status
                // A renewal found by checkLastRenew replaces the item status with the description
                // of circ type 'r'.
                if (lastRenew != null)
                    return CodeCircdetail.getFullDesc('r', false, null);
                return ItemStatusOperator.getItemStatusValue(getItem_status());
        }
        return null;
    }

    public boolean isChecked() {
        return false;
    }

    public void setChecked(boolean bool) {
        // do nothing
    }

    protected String get(String str) {
        if (str == null)
            return "";
        return str;
    }

    /**
     * check if this item was renewed
     */
    public void checkLastRenew(List<CircTranRecord> circtrans, List<CircDetailRecord> circdetails) {
        // Cleared first so that a call which returns early never keeps a renewal from an earlier
        // call.
        lastRenew = null;

        // only items with status 'o' or 's'
        if (getItem_status() != 'o' && getItem_status() != 's')
            return;

        CircDetailRecord foundRenew = null;
        if (circtrans == null || circdetails == null)
            return;

        // fetch circid from circ transactions
        int circid = -1;
        // Only the first transaction with this item's id is used. If none matches, circid stays -1
        // and only details with circid -1 can match.
        for (int i = 0; i < circtrans.size(); i++) {
            if (circtrans.get(i).getItemid() == getItemid()) {
                circid = circtrans.get(i).getCircid();
                break;
            }
        }

        // fetch last renew from circ details
        for (int i = circdetails.size() - 1; i >= 0; i--) {
            // Walking from the end, the first renew ('r' or 'n') met is kept. Reaching an 'o'
            // detail then accepts it, or returns with nothing if no renew came after that
            // checkout. For details [o, r, n] the result is n, for [r, o] it is null, and with no
            // 'o' at all it stays null.
            if (circdetails.get(i).getCircid() == circid) {
                if (circdetails.get(i).getCirc_type() == 'o') {
                    if (foundRenew == null)
                        return;
                    // renew condition is ok
                    lastRenew = foundRenew;
                } else if (circdetails.get(i).getCirc_type() == 'r' || circdetails.get(i).getCirc_type() == 'n') {
                    if (foundRenew == null)
                        foundRenew = circdetails.get(i);
                }
            }
        }
    }

}
