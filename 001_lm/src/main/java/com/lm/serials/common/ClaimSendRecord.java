/*
 * Pairs a claim id with its list of ClaimIssueRecord entries. set copies the id and refills this
 * object's own list from the source's, so clone gets a separate list holding the same issue
 * objects. equals compares the id and the lists through ClaimIssueRecord.equals.
 */
package com.lm.serials.common;

import java.util.ArrayList;

/**
 * The class is used to store a claim with its issues.
 */
public class ClaimSendRecord {
    private int claimid = -1;
    /**
     * The list object is never replaced, so a list returned by getIssues sees later setIssues and
     * addIssues changes.
     */
    private ArrayList<ClaimIssueRecord> issues = new ArrayList<ClaimIssueRecord>();

    public int getClaimid() {
        return claimid;
    }

    public void setClaimid(int claimid) {
        this.claimid = claimid;
    }

    public ArrayList<ClaimIssueRecord> getIssues() {
        return issues;
    }

    public void setIssues(ArrayList<ClaimIssueRecord> issues) {
        this.issues.clear();
        this.issues.addAll(issues);
    }

    public void addIssues(ClaimIssueRecord issue) {
        this.issues.add(issue);
    }

    /**
     * Set all the properties of the current record as the properties of the
     * parameter.
     * 
     * @param claimSendRecord
     *            The parameter.
     */
    public void set(ClaimSendRecord claimSendRecord) {
        setClaimid(claimSendRecord.claimid);
        setIssues(claimSendRecord.issues);
    }

    public String toString() {
        // Only the id is printed; the issues are left out.
        return new StringBuilder("ClaimID: ").append(this.getClaimid())
                .toString();
    }

    public ClaimSendRecord clone() {
        ClaimSendRecord newClaimSendRecord = new ClaimSendRecord();
        newClaimSendRecord.set(this);

        return newClaimSendRecord;
    }

    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj instanceof ClaimSendRecord) {
            ClaimSendRecord out = (ClaimSendRecord) obj;
            if (claimid != out.claimid) {
                return false;
            }
            // ArrayList equality depends on order, so the same issues in a different order are
            // unequal.
            if (!issues.equals(out.issues)) {
                return false;
            }

            return true;
        } else {
            return false;
        }
    }
}
