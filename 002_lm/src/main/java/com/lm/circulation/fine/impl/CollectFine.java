/*
 * Tracks one fine-collection run. The patron's payment, capped at maxLimit, is the amount
 * available; each addUpdate call adds the amount applied to one fine and any waived remainder to
 * the totals, and appends a FineCollectingRecord to the update list. FineAction.collectFine reads
 * getRemaining before each fine to decide how much to apply, then calls addUpdate with the fine as
 * it stood before payment.
 */
package com.lm.circulation.fine.impl;

import com.lm.circulation.common.model.FineRecord;
import com.lm.circulation.common.model.PatronRecord;

import java.util.ArrayList;

public class CollectFine {
    // Patron paid amount
    private double patronPaid;
    // max limit allowed to collect
    private double maxLimit;
    private double collected;
    private double waived;
    private String note;
    // if true, print receipt after collecting fine
    private boolean withPrint;
    // if true, waive the unpaid remainder of each fine
    private boolean withWaive;
    // record collecting amount and waive update
    private ArrayList<FineCollectingRecord> updatedList = new ArrayList<FineCollectingRecord>();
    // new patron information
    private PatronRecord newPatronInfo;

    public CollectFine() {
    }

    public double getWaived() {
        return waived;
    }

    public void setWaived(double waived) {
        this.waived = waived;
    }

    public double getCollected() {
        return collected;
    }

    public void setCollected(double collected) {
        this.collected = collected;
    }

    public boolean isWithWaive() {
        return withWaive;
    }

    public void setWithWaive(boolean withWaive) {
        this.withWaive = withWaive;
    }

    public boolean isWithPrint() {
        return withPrint;
    }

    public void setWithPrint(boolean withPrint) {
        this.withPrint = withPrint;
    }

    public double getMaxLimit() {
        return maxLimit;
    }

    public void setMaxLimit(double maxLimit) {
        this.maxLimit = maxLimit;
    }

    /**
     * Caps the payment at maxLimit: patronPaid 50 with maxLimit 30 gives 30, while patronPaid 20
     * gives 20. maxLimit starts at 0, so a positive payment yields 0 until it is set.
     */
    public double getCollectAmount() {
        if (this.patronPaid > this.maxLimit) {
            return this.maxLimit;
        }
        return this.patronPaid;
    }

    public void setPatronPaid(double patronPaid) {
        this.patronPaid = patronPaid;
    }

    public double getPatronPaid() {
        return this.patronPaid;
    }

    /**
     * Money still free for further fines: a collect amount of 30 with 12 already collected returns
     * 18.
     */
    public double getRemaining() {
        return this.getCollectAmount() - collected;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return this.note;
    }

    public ArrayList<FineCollectingRecord> getUpdatedList() {
        return this.updatedList;
    }

    /**
     * Expects the fine in its pre-payment state. Unpaid 12 with amt 5 and waiving on adds 7 to
     * waived. The list entry keeps the waive flag in force at this call.
     */
    public void addUpdate(FineRecord fine, double amt) {
        this.collected += amt;
        if (isWithWaive() && fine.getUnpaid() >= amt) {
            this.waived += fine.getUnpaid() - amt;
        }
        this.updatedList.add(new FineCollectingRecord(fine, amt, this.isWithWaive()));
    }

    public PatronRecord getNewPatronInfo() {
        return newPatronInfo;
    }

    public void setNewPatronInfo(PatronRecord newPatronInfo) {
        this.newPatronInfo = newPatronInfo;
    }

}
