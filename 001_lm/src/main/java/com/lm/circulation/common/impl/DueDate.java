/*
 * Computes loan due dates and overdue lengths from a loan rule, using LibOpen for the library
 * calendar. Daily loans ('d') count open days and fall due at 23:59:59. Hourly ('h', 'i') and
 * overnight ('o') loans work in hours or opening times. Every due date is pulled back to before
 * the expiry date.
 */
package com.lm.circulation.common.impl;

import com.lm.circulation.common.model.ItemRecord;
import com.lm.common.dboperator.bean.LoanRuleRecord;
import com.lm.management.admin.model.BranchRow;
import com.lm.management.admin.model.BranchSet;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * The is for find the due date.
 */
public class DueDate {

    /**
     * The constructor exists for its side effect of initializing LibOpen, and initial() builds an
     * instance only to trigger it.
     */
    private DueDate() {
        //Init LibOpen
        LibOpen.initial();

    }

    public static void initial() {
        new DueDate();
    }

    /**
     * Compute the overdue length for each circulation item in days/hours
     * @param date
     * @param itemRecord
     * @param ruleRecord
     */
    public static int getOverDueLength(Date date, ItemRecord itemRecord, LoanRuleRecord ruleRecord) {
        int overDueLength = 0;

        char loanType = ruleRecord.getType();

        // Daily loans count days through LibOpen.getBackwardDay. Loan types other than 'd', 'h',
        // 'i' and 'o' give 0.
        if (loanType == 'd') {
            //Compute overdue length for daily loan in days
            overDueLength = LibOpen.getBackwardDay(itemRecord.getLocid(),
                    itemRecord.getDue_date(), date);

        } else if (loanType == 'h' || loanType == 'i' || loanType == 'o') {

            // Counts whole hours, truncated toward zero. A due time of 10:00 and a date of 12:59
            // give 2. A date 30 minutes before the due time gives 0, and dates earlier than that
            // give negative counts.
            overDueLength = (int) ((date.getTime() - itemRecord.getDue_date().getTime()) / (60 * 60 * 1000));
            Logger.getLogger(DueDate.class).debug("Compute overdue length for hourly/overnight loan = " + overDueLength);

        }

        return overDueLength;

    }

    /**
     * Compute the due date for each circulation item.
     * @param curDate
     * @param itemStatus
     * @param queueLength
     * @param ruleRecord
     * @param locid
     * @param expDate
     */
    public static Calendar getDueDate(Date curDate, char itemStatus, int queueLength,
            LoanRuleRecord ruleRecord, String locid, Date expDate) {
        Calendar dueDate = null;
        char loanType = ruleRecord.getType();	//Store loan type
        int len = 0;	//Store loan length

        // Status 'r' uses the recall length, 'h' with a waiting queue uses the minimum length, and
        // 'o' or 's' use the renewal length. Anything else, including 'h' with an empty queue,
        // uses the regular length.
        if (itemStatus == 'r') {
            len = ruleRecord.getRecall_len();
        } else if (itemStatus == 'h' && queueLength > 0) {
            len = ruleRecord.getMin_len();
        } else if (itemStatus == 'o' ||
                itemStatus == 's') {
            len = ruleRecord.getRenew_len();
        } else {
            len = ruleRecord.getRegular_len();
        }

        if (loanType == 'd') {

            //Compute due date for daily loan in days
            dueDate = LibOpen.getForwardCalendar(locid, len, curDate);
            // Daily loans fall due at the last second of the day that LibOpen counts forward to.
            dueDate.set(Calendar.HOUR_OF_DAY, 23);
            dueDate.set(Calendar.MINUTE, 59);
            dueDate.set(Calendar.SECOND, 59);

        } else if ((loanType == 'h') || (loanType == 'i')) {

            Calendar c = Calendar.getInstance(Locale.US);
            c.setTime(curDate);
            c.add(Calendar.HOUR_OF_DAY, len);

            // When curDate plus len hours is not an open time, the due time becomes today's
            // closing time from LibOpen. It is set on a fresh calendar taken from the current
            // clock, not on curDate.
            if (LibOpen.isOpen(locid, c.getTime(), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)) == false) {
                c = Calendar.getInstance(Locale.US);
                String sCloseHour = LibOpen.getCloseHourOfSpecificDate(c.getTime(), locid);
                try {
                    // The time string is split on ':' into hour, minute and second. If parsing
                    // fails, the error is logged and the calendar keeps the fields set before the
                    // failure.
                    StringTokenizer st = new StringTokenizer(sCloseHour, ":");
                    if (st.hasMoreTokens()) {
                        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(st.nextToken()));
                        c.set(Calendar.MINUTE, Integer.parseInt(st.nextToken()));
                        c.set(Calendar.SECOND, Integer.parseInt(st.nextToken()));
                    }
                } catch (Exception e) {
                    Logger.getLogger(DueDate.class).error("Error occur in getDueDate.", e);
                }
            }
            dueDate = c;


        } else if (loanType == 'o') {

            //Compute due date for overnight loan in days
            dueDate = Calendar.getInstance(Locale.US);
            // Overnight loans fall due at the next opening date and hour after curDate, with the
            // hour read as "HH:MM:SS", plus the branch grace.
            dueDate.setTime(LibOpen.getNextOpenDate(curDate, locid));

            String nextOpenHour = LibOpen.getNextOpenHour(curDate, locid);

            try {
                StringTokenizer st = new StringTokenizer(nextOpenHour, ":");
                if (st.hasMoreTokens()) {
                    dueDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(st.nextToken()));
                    dueDate.set(Calendar.MINUTE, Integer.parseInt(st.nextToken()));
                    dueDate.set(Calendar.SECOND, Integer.parseInt(st.nextToken()));
                }
            } catch (Exception e) {
                Logger.getLogger(DueDate.class).error("Error occur.", e);
            }
            //Add grace
            BranchSet branchSet = CircSession.getBranchSet();
            BranchRow branchRecord = null;
            String branchid = locid;
            // The branch id is the first three characters of locid when locid is longer than
            // three; otherwise locid itself is used.
            if (locid != null && locid.length() > 3) {
                branchid = locid.substring(0, 3);
            }
            branchRecord = branchSet.getRow(branchid);
            // Example: a next opening of 09:00:00 with a 15-minute overnight grace gives 09:15:00.
            dueDate.add(Calendar.MINUTE, branchRecord.getONight_Grace());

        }

        // Loan types other than 'd', 'h', 'i' and 'o' leave dueDate null, so callers must pass one
        // of those. A due date after expDate is capped: daily loans move to 23:59:59 on the day
        // before expDate, and other loans to one second before expDate.
        if (dueDate.getTime().after(expDate)) {
            dueDate.setTime(expDate);

            if (loanType == 'd') {
                dueDate.add(Calendar.DATE, -1);
                dueDate.set(Calendar.HOUR_OF_DAY, 23);
                dueDate.set(Calendar.MINUTE, 59);
                dueDate.set(Calendar.SECOND, 59);
            } else {
                dueDate.add(Calendar.SECOND, -1);
            }
        }

        // Milliseconds are zeroed, so the result has whole-second precision.
        dueDate.set(Calendar.MILLISECOND, 0);

        return dueDate;
    }
}
