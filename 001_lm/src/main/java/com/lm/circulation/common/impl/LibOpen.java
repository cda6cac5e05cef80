package com.lm.circulation.common.impl;

import com.lm.common.dboperator.bean.HoursOpenRecord;
import com.lm.management.admin.calendardesigner.OngDateConverter;
import com.lm.management.admin.model.BranchRow;
import com.lm.management.admin.model.BranchSet;
import com.lm.management.admin.model.HoursOpenRow;
import com.lm.management.admin.model.HoursOpenSet;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Static open-day and open-hour helpers built on isOpen and the hours and branch tables held in
 * CircSession.
 */
public class LibOpen extends CheckOpen {

    private LibOpen() {
    }

    public static void initial() {
        new LibOpen();
    }
    
    /**
     * get next open date if input date is closed
     */
    public static Date getNextOpenDate(Date date, String locID) {
        // Returns the input date itself when it is already open. The loop never ends if no later
        // date is open.
        GregorianCalendar nextOpen = new GregorianCalendar();
        nextOpen.setTime(date);    
        while( !isOpen(locID, nextOpen.getTime()))
            nextOpen.add(Calendar.DAY_OF_MONTH, 1);
        return nextOpen.getTime();
    }

    /**
     * get next open hour if input date is closed
     */
    public static String getNextOpenHour(Date date, String locID) {
        Date nextOpenDate = getNextOpenDate(date, locID);
        return getHoursOpen(locID, nextOpenDate).getOpen();

    }

    /**
     * get next close hour if input date is closed
     */
    public static String getNextCloseHour(Date date, String locID) {
        Date nextCloseDate = getNextOpenDate(date, locID);
        return getHoursOpen(locID, nextCloseDate).getClose();
    }

    public static int[] getAllOpenDatesInMonth(String locID, int month, int year) {
        // month is 1-based and converted to Calendar's 0-based month. The result lists open day
        // numbers in ascending order, e.g. {2, 3, 5}.
        GregorianCalendar calDay = new GregorianCalendar(year, month - 1, 1);
        int totaldays = calDay.getActualMaximum(Calendar.DAY_OF_MONTH);
        int[] tmpListDays = new int[totaldays];
        int index = 0;
        // check open date of input month of year
        for (int i = 0; i < totaldays; i++) {
            Date checkDate = calDay.getTime();
            if (isOpen(locID, checkDate)) {
                tmpListDays[index] = i + 1;
                index++;
            }
            calDay.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Trimmed to the number of open days, so a month with none gives an empty array.
        int[] listDays = new int[index];
        for (int j = 0; j < index; j++)
            listDays[j] = tmpListDays[j];
        return listDays;
    }

    /**
     * get backward date from current date and number of days. If holidays are
     * counted, go back numberOfDay days; if the day reached is closed, go back
     * until an open date is found. </p>If holidays are not counted, start from
     * the day before current date and go back until numberOfDay open days
     * have been counted; if the day reached is closed, go back until an open
     * date is found. Returns null if locId is shorter than 3 characters.
     */
    public static Date getBackwardDate(String locId, int numberOfDay,
            Date currentDate) {
        if (locId.length() < 3)
            return null;
        GregorianCalendar bwCalendar = new GregorianCalendar();
        bwCalendar.setTime(currentDate);
        String branchID = locId.substring(0, 3);
        BranchSet branchSet = CircSession.getBranchSet();
        BranchRow branchRecord = branchSet.getRow(branchID);

        // For 'y', closed days count toward the distance. For example, the 10th going back 3 days
        // gives the 7th, or an earlier date if the 7th is closed. For a value other than 'y' or
        // 'n', the date is returned unchanged.
        if (branchRecord.getHoliday_Fine() == 'y') {
            bwCalendar.add(Calendar.DAY_OF_MONTH, -1 * numberOfDay);
            // search for the previous open date if bwCalendar is a closed date
            while (!isOpen(locId, bwCalendar.getTime())) {
                bwCalendar.add(Calendar.DAY_OF_MONTH, -1);
            }
        }

        else if (branchRecord.getHoliday_Fine() == 'n') {
            int tmpDay = 0;
            // begin from current date -1
            bwCalendar.add(Calendar.DAY_OF_MONTH, -1);
            // loop until the number of open days is reached
            while (tmpDay < numberOfDay) {
                // check open date, then go back 1 day if more open days are needed
                if (isOpen(locId, bwCalendar.getTime()))
                    tmpDay++;
                if (tmpDay < numberOfDay)
                    bwCalendar.add(Calendar.DAY_OF_MONTH, -1);
            }
            // if stopped at a closed date, search for previous open date
            while (!isOpen(locId, bwCalendar.getTime())) {
                bwCalendar.add(Calendar.DAY_OF_MONTH, -1);
            }
        }
        return bwCalendar.getTime();
    }

    public static String getBackwardCloseHour(String locID, int day,
            Date curDate) {
        // get the open hours
        String backwardCloseHour = null;
        Date backwardDate = getBackwardDate(locID, day, curDate);
        HoursOpenRecord hourOpenRecord = getHoursOpen(locID, backwardDate);
        backwardCloseHour = hourOpenRecord.getClose();
        return backwardCloseHour;
    }

    /**
     * Returns 0 when passedDate is not earlier than curDate. With Holiday_Fine 'n', closed days
     * are subtracted from the calendar-day difference.
     */
    public static int getBackwardDay(String locID, Date passedDate,
            Date curDate) {
        int backwardDay = 0;
        String branchID = locID.substring(0, 3);
        BranchSet branchSet = CircSession.getBranchSet();
        BranchRow branchRecord = branchSet.getRow(branchID);

        GregorianCalendar passedCal = new GregorianCalendar();
        passedCal.setTime(passedDate);
        GregorianCalendar curCal = new GregorianCalendar();
        curCal.setTime(curDate);

        long countHoliday = 0;

        if (passedCal.compareTo(curCal) < 0) {
            int passedYear = passedCal.get(Calendar.YEAR);
            int curYear = curCal.get(Calendar.YEAR);
            if (passedYear == curYear) {
                // Same year: day 40 minus day 10 gives 30.
                countHoliday = curCal.get(Calendar.DAY_OF_YEAR)
                        - passedCal.get(Calendar.DAY_OF_YEAR);
            } else {
                // Across years: days left in the passed year, plus full years in between, plus the
                // day of year in the current year. Dec 30 (day 364 of 365) to Jan 2 gives 1 + 0 +
                // 2 = 3.
                int passDayCount = passedCal.getActualMaximum(Calendar.DAY_OF_YEAR) - passedCal.get(Calendar.DAY_OF_YEAR);
                int curDayCount = curCal.get(Calendar.DAY_OF_YEAR);
                int inBetweenDayCount = 0;
                // Adds the full length of every year strictly between the two, so a leap year adds
                // 366.
                if (curYear - passedYear >= 2) {
                    do {
                        passedCal.add(Calendar.YEAR, 1);
                        inBetweenDayCount += passedCal.getActualMaximum(Calendar.DAY_OF_YEAR);
                    } while (passedCal.get(Calendar.YEAR) < curYear - 1);
                }
                
                countHoliday = passDayCount + inBetweenDayCount + curDayCount;
            }
        }

        if (branchRecord.getHoliday_Fine() == 'y') {
            backwardDay = (int) countHoliday;
        } else if (branchRecord.getHoliday_Fine() == 'n') {
            int numHoliday = 0;

            // loop to the number of days for counting holiday
            for (int tmpDay = 0; tmpDay < (int) countHoliday; tmpDay++) {
                // go back 1 day and count it if it is a closed date
                curCal.add(Calendar.DAY_OF_MONTH, -1);
                // Checks the countHoliday days before curDate. With curDate the 10th and a count
                // of 3, it checks the 9th, 8th and 7th.
                if (!isOpen(locID, curCal.getTime()))
                    numHoliday++;
            }
            backwardDay = (int) countHoliday - numHoliday;
        }

        return backwardDay;
    }

    /**
     * check whether the library is open at the current system date & time
     */
    public static boolean isTodayOpenDateTime(String locID) {
        Date todayDate = CircSession.getSystemUtilDate();

        Calendar c = Calendar.getInstance(Locale.US);
        c.setTime(todayDate);
        c.get(Calendar.HOUR_OF_DAY);
        c.get(Calendar.MINUTE);
        // Uses the 0–23 hour and the minute of the system date.
        return isOpen(locID, todayDate, c.get(Calendar.HOUR_OF_DAY), c
                .get(Calendar.MINUTE));
    }

    // check only date of today
    public static boolean isTodayOpenDate(String locID) {
        return isOpen(locID, CircSession.getSystemUtilDate());
    }

    public static String getTodayOpenHour(String locID) {
        return getOpenHourOfSpecificDate(CircSession.getSystemUtilDate(), locID);
    }

    public static String getTodayCloseHour(String locID) {
        return getCloseHourOfSpecificDate(CircSession.getSystemUtilDate(),
                locID);
    }

    public static String getOpenHourOfSpecificDate(Date date, String locID) {
        return getHoursOpen(locID, date).getOpen();
    }

    public static String getCloseHourOfSpecificDate(Date date, String locID) {
        return getHoursOpen(locID, date).getClose();
    }

    public static Calendar getForwardCalendar(String locID, int day, Date curDate) {
        GregorianCalendar forwardCal = new GregorianCalendar();
        forwardCal.setTime(curDate);
        String branchID = locID.substring(0, 3);
        BranchSet branchSet = CircSession.getBranchSet();
        BranchRow branchRecord = branchSet.getRow(branchID);

        // 'y' adds day calendar days, then moves on to the next open date. For 'n', only open days
        // are counted: from Friday the 10th with day 2, and the 11th and 12th closed, the result
        // is the 14th. Other values return curDate unchanged.
        if (branchRecord.getHoliday_Due() == 'y') {
            forwardCal.add(Calendar.DAY_OF_MONTH, day);
            // search for the next open date if forwardCal is a closed date
            while (!isOpen(locID, forwardCal.getTime())) {
                forwardCal.add(Calendar.DAY_OF_MONTH, 1);
            }
            return forwardCal;

        }

        else if (branchRecord.getHoliday_Due() == 'n') {
            int tmpDay = 0;
            // loop until the number of open days is reached
            while (tmpDay < day) {
                // add 1 day and check open date
                forwardCal.add(Calendar.DAY_OF_MONTH, 1);
                if (isOpen(locID, forwardCal.getTime()))
                    tmpDay++;
            }
            // if stopped at a closed date, search for next open date
            while (!isOpen(locID, forwardCal.getTime())) {
                forwardCal.add(Calendar.DAY_OF_MONTH, 1);
            }
            return forwardCal;
        }
        return forwardCal;
    }

    public static String getForwardCloseHour(String locID, int day, Date curDate) {
        // get the open hours
        String forwardCloseHour = null;
        Date forwardDate = getForwardCalendar(locID, day, curDate).getTime();
        HoursOpenRecord hourOpenRecord = getHoursOpen(locID, forwardDate);
        forwardCloseHour = hourOpenRecord.getClose();
        return forwardCloseHour;
    }

    public static int getForwardDay(String locID, Date date, Date curDate) {
        int forwardDay = 0;
        String branchID = locID.substring(0, 3);
        BranchSet branchSet = CircSession.getBranchSet();
        BranchRow branchRecord = branchSet.getRow(branchID);

        GregorianCalendar dateCal = new GregorianCalendar();
        dateCal.setTime(date);
        GregorianCalendar curCal = new GregorianCalendar();
        curCal.setTime(curDate);
        long diffMillis = dateCal.getTimeInMillis() - curCal.getTimeInMillis();
        // Counts whole 24-hour periods, truncated: 36 hours gives 1. A date before curDate gives a
        // negative count, and the 'n' loop then does not run.
        long countHoliday = diffMillis / (24 * 60 * 60 * 1000);

        if (branchRecord.getHoliday_Due() == 'y') {
            forwardDay = (int) countHoliday;
        } else if (branchRecord.getHoliday_Due() == 'n') {
            int numHoliday = 0;

            // loop to the number of days for counting holiday
            for (int tmpDay = 0; tmpDay < (int) countHoliday; tmpDay++) {
                // go forward 1 day and count it if it is a closed date
                curCal.add(Calendar.DAY_OF_MONTH, 1);
                if (!isOpen(locID, curCal.getTime()))
                    numHoliday++;
            }
            forwardDay = (int) countHoliday - numHoliday;
        }
        return forwardDay;
    }

    /**
     * get hours open from HoursOpenSet
     */
    private static HoursOpenRecord getHoursOpen(String locID, Date date) {

        GregorianCalendar dateCal = new GregorianCalendar();
        dateCal.setTime(date);
        String paraDate = OngDateConverter.dateToSQLDateString(date);

        HoursOpenSet hourOpen = CircSession.getHoursOpenSet();
        HoursOpenRow[] hourOpenRecord = hourOpen.getDataSet();

        HoursOpenRecord getHour = new HoursOpenRecord();

        // Scans from the last row, so later rows take precedence. A row matches the exact
        // location, the branch followed by "???", or "??????".
        for (int i = hourOpenRecord.length - 1; i >= 0; i--) {
            if (hourOpenRecord[i].getLocid().equals(locID)
                    || hourOpenRecord[i].getLocid().equals(
                            locID.substring(0, 3) + "???")
                    || hourOpenRecord[i].getLocid().equals("??????")) {

                if (hourOpenRecord[i].getType() == 'd') {
                    // Compares characters 5 to 9 of both formatted dates, not the whole string.
                    if (OngDateConverter
                            .dateToSQLDateString(hourOpenRecord[i].getDate())
                            .substring(5, 10).equalsIgnoreCase(
                                    paraDate.substring(5, 10))) {
                        getHour.setOpen(hourOpenRecord[i].getOpen());
                        getHour.setClose(hourOpenRecord[i].getClose());
                        return getHour;
                    }
                }

                else {
                    // Sunday gives 0 and Saturday 6. A table dow of 7 matches Sunday, and dow 0
                    // matches any day.
                    int weightedDay = dateCal.get(Calendar.DAY_OF_WEEK) - 1;
                    if ((weightedDay > 0 && weightedDay == hourOpenRecord[i]
                            .getDow())
                            || (hourOpenRecord[i].getDow() == 7 && weightedDay == 0)
                            || (hourOpenRecord[i].getDow() == 0)) {
                        getHour.setOpen(hourOpenRecord[i].getOpen());
                        getHour.setClose(hourOpenRecord[i].getClose());
                        return getHour;

                    }
                }
            }
        }
        // if there is no matching open hours, use first hour open
        getHour.setOpen(hourOpenRecord[0].getOpen());
        getHour.setClose(hourOpenRecord[0].getClose());
        return getHour;

    }
}
