/*
 * Checks whether a circulation record's item may be handled for its patron and reports each failed
 * check as a character flag in a CircOverride. verify picks a loan rule, either from the
 * transaction's rule id or by matching item and patron, and counts the patron's open loans in the
 * item class. It then sets one flag per failed check. Every query goes through selectCount, which
 * turns no row or a SQLException into -1. countBusyItem is a separate count that callers may run
 * on the same record.
 */
package com.lm.circulation.common.impl;

import com.lm.circulation.common.code.CircOverride;
import com.lm.circulation.common.model.CircTranRecord;
import com.lm.circulation.common.model.CirculationRecord;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.LoanRuleRecord;
import com.lm.common.recordmetadata.CircItemStatusAbility;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Locale;

import org.apache.log4j.Logger;

public class ItemVerify {

    private CirculationRecord record;

    /**
     * This flag set is reused across calls. verify clears it and returns this same instance, so a
     * result kept from an earlier call changes when verify runs again.
     */
    private CircOverride verifyCode;

    public ItemVerify(CirculationRecord record) {
        this.record = record;
        verifyCode = new CircOverride();
    }

    public CircOverride verify() {

        verifyCode.removeAll();

        ItemTitleRecord item = record.getItem();
        PatronRecord patron = record.getPatron();
        CircTranRecord circtran = record.getCirctran();

        // If either the item or the patron is missing, no check runs and the caller gets null, not
        // an empty flag set.
        if (item == null || patron == null) {
            return null;
        }

        int countItemInClass = countItemInClass(item.getItemclassid(), patron
                .getPtnid());

        LoanRuleRecord rule = null;

        // A rule id of -1 on the transaction means none is stored, so the rule is matched again
        // from item class, patron class and location.
        if (circtran != null && circtran.getRuleid() != -1) {
            rule = LoanRuleManager.getRule(circtran.getRuleid());
        } else {
            rule = LoanRuleManager.getRule(item, patron);
        }

        // A failed count or a missing rule returns a fresh set holding only '@'. The other checks
        // are then not run.
        if (countItemInClass == -1 || rule == null) {
            return new CircOverride(new char[] { '@' });
        }

        // verify the number of loaned item
        if (countItemInClass >= rule.getMax_loan()) {
            verifyCode.set('c', true);
        }

        // verify the number of renewed item
        // in circtran, all values of num_renew are equal
        // so we only verify from ITEM table
        if (item.getNum_renew() >= rule.getMax_renew()) {
            verifyCode.set('w', true);
        }

        // check overdue
        if (item.getDue_date() == null) {
            verifyCode.set('d', true);
        } else {
            Calendar currentCal = Calendar.getInstance(Locale.US);
            currentCal.setTime(LmSession.getSystemDate());
            Calendar renewCal = (Calendar) currentCal.clone();
            renewCal.setTime(item.getDue_date());

            // The due date is moved back by before_renew, counted in days when the rule type is
            // 'd' and in hours otherwise. The lenient calendar rolls across month and year ends.
            // Example: due 10 March, type 'd', before_renew 3 gives 7 March. On 5 March the
            // current date is before that, so 't' is set.
            if (rule.getType() == 'd') {
                renewCal.set(Calendar.DAY_OF_YEAR, (renewCal
                        .get(Calendar.DAY_OF_YEAR) - rule.getBefore_renew()));
            } else {
                renewCal.set(Calendar.HOUR, (renewCal.get(Calendar.HOUR) - rule
                        .getBefore_renew()));
            }

            if (currentCal.before(renewCal)) {
                verifyCode.set('t', true);
            }
        }

        // verify reservable
        if (rule.getReservable() != 'y') {
            verifyCode.set('n', true);
        }

        if (!CircItemStatusAbility.isAllowToOperate(item.getItem_status(),
                record.getMode())) {
            verifyCode.set('s', true);
        }

        if (!LibOpen.isTodayOpenDate(Config.getLocation()))
            verifyCode.set('l', true);

        // The queue check runs only for status 's'. isReservedByOther gives NUM_QUEUE minus one,
        // so a queue of 2 sets 'v'. A queue of 1, or a missing row (-1), sets nothing.
        if (item.getItem_status() == 's') {
            if (isReservedByOther(item.getItemid(), patron.getPtnid()) > 0) {
                verifyCode.set('v', true);
            }
        }
        return verifyCode;
    }

    /**
     * Counts joined CIRCTRAN and ITEM rows with status 'o' whose item is in the given class and
     * whose ITEM.PTNID is this patron. It gives -1 on failure.
     */
    private int countItemInClass(int itemclassid, int ptnid) {
        String sqlStr = "SELECT COUNT(IT.ITEMID)"
                + " FROM "
                + Config.getSchema()
                + ".CIRCTRAN CT,"
                + Config.getSchema()
                + ".ITEM IT"
                + " WHERE CT.STATUS = 'o'"
                + " AND CT.ITEMID = IT.ITEMID"
                + " AND IT.ITEMCLASSID = "
                + itemclassid // check in a specification classes
                + " AND IT.PTNID = " + ptnid;
        String action = "CountItemInClass[itemClassId(" + itemclassid
                + "):ptnId(" + ptnid + ")]";
        return selectCount(sqlStr, action);
    }

    private int isReservedByOther(int itemid, int ptnid) {
        String sqlStr = "SELECT NUM_QUEUE-1 FROM " + Config.getSchema()
                + ".RESERVEDENTRY WHERE ITEMID = " + itemid;
        String action = "CheckReservedByOther[itemId(" + itemid + "):ptnId("
                + ptnid + ")]";
        return selectCount(sqlStr, action);
    }

    /**
     * Returns the first column of the first row. It returns -1 when there is no row or a
     * SQLException is logged. The statement is released on every path.
     */
    private int selectCount(String sql, String actionFrom) {
        ResultSet rs = null;
        DbParam db = DbConfig.getInstance();
        try {
            rs = db.retrieveResultSet(sql);
            if (rs.next()) {
                return rs.getInt(1);
            } else {
                return -1;
            }
        } catch (SQLException e) {
            Logger.getLogger(ItemVerify.class).error(
                    "SQL Exception from " + actionFrom + " : " + sql, e);
        } finally {
            db.releaseStatement(rs);
        }
        return -1;
    }

    /**
     * Returns 1 without a query when the item or patron is absent or either id is 0. Otherwise it
     * counts this patron's open transactions on items of the same bibid with an equal VOLUME,
     * giving -1 on failure.
     */
    public int countBusyItem() {
        if (record.getItem() == null || record.getPatron() == null
                || record.getItem().getItemid() == 0
                || record.getPatron().getPtnid() == 0) {
            return 1;
        } else {
            int itemid = record.getItem().getItemid();
            int bibid = record.getItem().getBibid();
            int ptnid = record.getPatron().getPtnid();
            // escape quotes so the volume text cannot break out of the literal
            String volumn = String.valueOf(record.getItem().getVolume()).replace("'", "''");

            String sqlStr = "(" + "SELECT COUNT(CT.ITEMID)" + " FROM "
                    + Config.getSchema() + ".CIRCTRAN CT" +
                    " LEFT JOIN " + Config.getSchema() + ".ITEM I ON CT.ITEMID = I.ITEMID" 
                    + " WHERE CT.PTNID = " +ptnid + 
                    " AND I.ITEMID" + " IN (" + "SELECT ITEMID FROM "
                    + Config.getSchema() + ".BIBITEM WHERE BIBID = " + bibid
                    + ")" + " AND I.VOLUME = '" + volumn + "'"
                    + " AND CT.STATUS = '" + 'o' + "')";
            String action = "CountBusyItem[itemId(" + itemid + "):ptnId("
                    + ptnid + ")]";
            return selectCount(sqlStr, action);
        }
    }
}
