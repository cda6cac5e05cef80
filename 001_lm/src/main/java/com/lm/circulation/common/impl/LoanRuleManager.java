/*
 * Resolves loan rules from the session's cached rule assignments and loan rule set. getRuleID
 * matches item class, patron class and location to a rule id. getRule turns that id into the rule
 * record and gives null for -1. The item and patron overloads only unpack the class ids and the
 * location.
 */
package com.lm.circulation.common.impl;

import com.lm.circulation.common.model.ItemRecord;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.common.config.Config;
import com.lm.common.dboperator.bean.LoanRuleRecord;
import com.lm.management.admin.model.LoanRuleSet;
import com.lm.management.admin.model.RuleAssignRow;
import com.lm.management.admin.model.RuleAssignSet;

import org.apache.log4j.Logger;

public class LoanRuleManager {

    public static LoanRuleRecord getRule(ItemRecord item, PatronRecord patron) {
        return getRule(item.getItemclassid(), patron.getPtnclassid(), item
                .getLocid()
                + "");
    }

    /**
     * The value -1 is getRuleID's no-match result. Any other id is looked up in the session's
     * LoanRuleSet under its string form.
     */
    public static LoanRuleRecord getRule(int ruleId) {
        if (ruleId == -1) {
            return null;
        } else {
            LoanRuleSet ruleSet = CircSession.getLoanRuleSet();
            return ruleSet.getRow(ruleId + "").getOrdinaryRecord();
        }
    }

    public static LoanRuleRecord getRule(int itemClassId, int patronClassId,
            String branchOrLocId) {
        int ruleId = getRuleID(itemClassId, patronClassId, branchOrLocId);
        return getRule(ruleId);
    }

    public static int getRuleID(ItemRecord item, PatronRecord patron) {
        return getRuleID(item.getItemclassid(), patron.getPtnclassid(), item
                .getLocid()
                + "");
    }

    public static int getRuleID(int itemClassId, int patronClassId,
            String branchOrLocId) {
        // Only locations of 3 or 6 characters are searched; any other length gives -1. Rows are
        // scanned from last to first, so a later assignment wins. Patron class 0 matches any
        // patron class. A location matches exactly, by its first three characters plus "???", or
        // by "??????". For example, "ABC123" matches "ABC123", "ABC???" and "??????".
        if (branchOrLocId.length() == 6 || branchOrLocId.length() == 3) {
            RuleAssignSet ruleAssSet = CircSession.getRuleAssignSet();
            RuleAssignRow[] records = ruleAssSet.getDataSet();
            for (int i = records.length - 1; i >= 0; i--) {
                if (records[i].getItemClassId() == itemClassId
                        && (records[i].getPtnClassId() == patronClassId || records[i]
                                .getPtnClassId() == 0)
                        && (records[i].getLocId().equals(branchOrLocId)
                                || records[i].getLocId().equals(
                                        branchOrLocId.substring(0, 3) + "???") || records[i]
                                .getLocId().equals("??????"))) {
                    return records[i].getRuleId();
                }
            }
        }
        return -1;
    }

    /**
     * Only initializes Config with 'a' and logs any exception.
     */
    public static void main(String[] args) {
        try {
            Config.initial('a');
        } catch (Exception e) {
            Logger.getLogger(LoanRuleManager.class).error("Error occur.", e);
        }
    }
}
