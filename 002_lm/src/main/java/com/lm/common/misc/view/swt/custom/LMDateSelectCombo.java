/*
 * A combo of relative date choices such as Today, Yesterday or Last month, chosen by OR-ing the
 * DATE_ flags. The constructor walks one Calendar from today, and for each flag it adds a display
 * label, a Date and the flag into parallel lists. offsetToday records how many days the calendar
 * has moved away from today, and each block first undoes that offset. getBeginDate and getEndDate
 * read the flag of the selected row and widen its Date to the bounds of that week, month or year.
 */
package com.lm.common.misc.view.swt.custom;

import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.misc.view.swt.LMCombo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.eclipse.swt.widgets.Composite;

public class LMDateSelectCombo extends LMCombo {
    /**
     * The flags are single bits, so several can be combined with | in dayInclude.
     */
    public static final int DATE_TODAY = 1 << 3;
    public static final int DATE_THISWEEK = 1 << 4;
    public static final int DATE_YESTERDAY = 1 << 5;
    public static final int DATE_PREVLIST = 1 << 6;
    public static final int DATE_LASTWEEK = 1 << 7;
    public static final int DATE_LASTMONTH = 1 << 8;
    public static final int DATE_LASTYEAR = 1 << 9;

    /**
     * One flag per combo row, in row order. It tells the date methods which kind of row is
     * selected.
     */
    private ArrayList<Integer> includeList;
    private int dayIncludeType;

    public LMDateSelectCombo(Composite parent, int style, Date today, int dayInclude) {
        super(parent, style, null, null, 0);
        this.dayIncludeType = dayInclude;
        this.includeList = new ArrayList<Integer>();

        // Today is handled first, so when it is included its row index is 0.
        int todayIndex = 0;
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTime(today);

        ArrayList<String> dateDisplay = new ArrayList<String>();
        ArrayList<Object> dateObject = new ArrayList<Object>();
        int offsetToday = 0;

        if (has(LMDateSelectCombo.DATE_TODAY)) {
            // Each block first returns the calendar to today by undoing the offset left by the
            // previous block.
            cal.add(Calendar.DAY_OF_YEAR, (offsetToday * -1));
            offsetToday = 0;
            todayIndex = dateDisplay.size();

            cal.add(Calendar.DAY_OF_YEAR, offsetToday);
            dateDisplay.add("Today");
            dateObject.add(cal.getTime());

            includeList.add(LMDateSelectCombo.DATE_TODAY);
        }
        if (has(LMDateSelectCombo.DATE_THISWEEK)) {
            cal.add(Calendar.DAY_OF_YEAR, (offsetToday * -1));
            offsetToday = 0;

            cal.add(Calendar.DAY_OF_YEAR, offsetToday);
            dateDisplay.add("This week");
            dateObject.add(cal.getTime());

            includeList.add(LMDateSelectCombo.DATE_THISWEEK);
        }
        if (has(LMDateSelectCombo.DATE_YESTERDAY)) {
            cal.add(Calendar.DAY_OF_YEAR, (offsetToday * -1));
            // Yesterday sits one day before today. The offset is kept so the next block can undo
            // it.
            offsetToday = -1;

            cal.add(Calendar.DAY_OF_YEAR, offsetToday);
            dateDisplay.add("Yesterday");
            dateObject.add(cal.getTime());
            includeList.add(LMDateSelectCombo.DATE_YESTERDAY);
        }
        // This adds single-date rows reaching back seven days. If Yesterday is already listed, the
        // loop skips that day and starts at i=1, giving 6 rows for days 2..7 back. Otherwise it
        // adds 7 rows for days 1..7 back. Either way offsetToday ends at -7.
        if (has(LMDateSelectCombo.DATE_PREVLIST)) {
            cal.add(Calendar.DAY_OF_YEAR, (offsetToday * -1));
            offsetToday = 0;

            int i = 0;
            if (has(LMDateSelectCombo.DATE_YESTERDAY)) {
                i = 1;
                offsetToday--;
                cal.add(Calendar.DAY_OF_YEAR, -1);
            }
            for (; i < 7; i++) {
                offsetToday--;
                cal.add(Calendar.DAY_OF_YEAR, -1);
                // The label is the formatted date, and the row value is the same instant.
                dateDisplay.add(DateOperator.toDateString(cal.getTime()));
                dateObject.add(cal.getTime());
                includeList.add(LMDateSelectCombo.DATE_PREVLIST);
            }
        }
        if (has(LMDateSelectCombo.DATE_LASTWEEK)) {
            cal.add(Calendar.DAY_OF_YEAR, (offsetToday * -1));
            // A date one week back. The begin and end methods later snap it to that week's Monday
            // and Sunday.
            offsetToday = -7;

            cal.add(Calendar.DAY_OF_YEAR, offsetToday);
            dateDisplay.add("Last week");
            dateObject.add(cal.getTime());

            includeList.add(LMDateSelectCombo.DATE_LASTWEEK);
        }
        if (has(LMDateSelectCombo.DATE_LASTMONTH)) {
            cal.add(Calendar.DAY_OF_YEAR, (offsetToday * -1));
            offsetToday = 0;
            // Month arithmetic is used instead of days so that the result lands in the previous
            // calendar month.
            cal.add(Calendar.MONTH, -1);

            dateDisplay.add("Last month");
            dateObject.add(cal.getTime());
            includeList.add(LMDateSelectCombo.DATE_LASTMONTH);
            // offsetToday stays 0 here.
            cal.add(Calendar.MONTH, 1);
        }
        // This is the last block, so the year step is never undone.
        if (has(LMDateSelectCombo.DATE_LASTYEAR)) {
            cal.add(Calendar.DAY_OF_YEAR, (offsetToday * -1));
            offsetToday = 0;
            cal.add(Calendar.YEAR, -1);
            dateDisplay.add("Last year");
            dateObject.add(cal.getTime());
            includeList.add(LMDateSelectCombo.DATE_LASTYEAR);
        }

        this.setData(dateDisplay, dateObject, todayIndex);
    }

    /**
     * True when the selected row's flag contains every bit of dateIncludeType. Each row holds a
     * single flag, so a combined argument such as DATE_TODAY|DATE_YESTERDAY matches no row.
     */
    public boolean isMatchDateInclude(int dateIncludeType) {
        int seledcted = this.getSelectionIndex();
        if ((includeList.get(seledcted) & dateIncludeType) == dateIncludeType) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only date fields are changed, so the time of day from the stored Date is kept. Today,
     * Yesterday and single-date rows fall through the switch unchanged.
     */
    public Date getBeginDate() {
        Calendar cal = Calendar.getInstance(Locale.US);
        // Because Monday is the first day of the week, setting DAY_OF_WEEK stays inside a
        // Monday-to-Sunday week. From a Wednesday, begin moves back two days to Monday and end
        // moves forward four days to Sunday.
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setTime((Date) this.getData());

        switch (includeList.get(getSelectionIndex())) {
            case LMDateSelectCombo.DATE_THISWEEK:
                cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                break;
            case LMDateSelectCombo.DATE_LASTWEEK:
                cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                break;
            case LMDateSelectCombo.DATE_LASTMONTH:
                cal.set(Calendar.DAY_OF_MONTH, 1);
                break;
            case LMDateSelectCombo.DATE_LASTYEAR:
                cal.set(Calendar.DAY_OF_YEAR, 1);
                break;
        }
        return cal.getTime();

    }

    public Date getEndDate() {
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setTime((Date) this.getData());

        switch (includeList.get(getSelectionIndex())) {
            case LMDateSelectCombo.DATE_THISWEEK:
                cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                break;
            case LMDateSelectCombo.DATE_LASTWEEK:
                cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                break;
            case LMDateSelectCombo.DATE_LASTMONTH:
                // getActualMaximum gives the length of that month, for example 29 for a leap-year
                // February.
                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DATE));
                break;
            case LMDateSelectCombo.DATE_LASTYEAR:
                // This is 365 or 366 depending on the year of the stored date.
                cal.set(Calendar.DAY_OF_YEAR, cal.getActualMaximum(Calendar.DAY_OF_YEAR));
                break;
        }
        return cal.getTime();
    }

    /**
     * True only when all bits of daySpecific are set in the constructor's dayInclude mask.
     */
    private boolean has(int daySpecific) {
        if ((dayIncludeType & daySpecific) == daySpecific) {
            return true;
        } else {
            return false;
        }
    }

}
