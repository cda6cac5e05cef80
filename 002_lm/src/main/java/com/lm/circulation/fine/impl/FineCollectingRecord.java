/*
 * Copies a fine and pairs it with the amount applied in the latest collection and whether the
 * remainder was waived, for printing receipt lines. getLabelForPrint builds the description, and
 * getValueForPrint returns the one column chosen by an INDEX constant.
 */
package com.lm.circulation.fine.impl;

import com.lm.circulation.common.code.CodeFineTran;
import com.lm.circulation.common.model.FineRecord;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.common.lmoperator.text.StringOperator;

public class FineCollectingRecord extends FineRecord {

    /**
     * Column selectors passed to getValueForPrint.
     */
    public static final int INDEX_AMOUNT = 0;
    public static final int INDEX_UNPAID = 1;
    public static final int INDEX_PAID = 2;
    public static final int INDEX_REMAIN = 3;

    // the amount paid by user of the last collecting process
    private double amountOfLastPayment = 0;
    private boolean waived = false;

    public FineCollectingRecord(FineRecord fineRecord, double amountOfLastPayment, boolean waived) {
        super.set(fineRecord);
        this.amountOfLastPayment = amountOfLastPayment;
        this.waived = waived;
    }

    public double getAmountOfLastPayment() {
        return amountOfLastPayment;
    }

    public boolean isWaived() {
        return this.waived;
    }

    public String getLabelForPrint(ItemTitleRecord item) {
        StringBuffer buffer = new StringBuffer();

        buffer.append("(" + String.valueOf(this.getFineid()) + ")");
        buffer.append(CodeFineTran.getChargeTypeDescription(this.getCharge_type()));
        if (item != null) {
            buffer.append("-" + item.getTitle());
        }
        // The waived marker matches the REMAIN column, which prints 0 for waived fines.
        if (this.isWaived()) {
            buffer.append(" (waived)");
        }

        return buffer.toString();
    }

    /**
     * An unknown index yields an empty string. Only the amount column is printed without decimal
     * formatting.
     */
    public String getValueForPrint(int index) {
        switch (index) {
        case INDEX_AMOUNT:
            return String.valueOf(this.getAmt());
        case INDEX_UNPAID:
            return StringOperator.toDecimalString(this.getUnpaid(), true);
        case INDEX_PAID:
            return StringOperator.toDecimalString(this.amountOfLastPayment, true);
        case INDEX_REMAIN:
            // if waived, no remaining
            if (this.isWaived()) {
                return StringOperator.toDecimalString(0, true);
            }
            // Unpaid holds the value before this payment, so unpaid 12 with a last payment of 5
            // prints 7 in decimal form.
            return StringOperator.toDecimalString(this.getUnpaid() - this.amountOfLastPayment, true);
        default:
            return "";
        }
    }

}
