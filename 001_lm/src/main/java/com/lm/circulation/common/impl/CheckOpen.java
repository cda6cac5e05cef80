/*
 * Decides whether a library location is open, first for a whole day against the closed-days
 * calendar and then for a given hour and minute against the opening-hours calendar. Both checks
 * read the row arrays that CircSession holds in memory, so CircSession.LoadSession or
 * refreshCalendar must have run first. A row applies when its location id equals locid, equals the
 * first three characters of locid plus "???", or is "??????". Each row is either a date row (type
 * 'd') or a weekday row.
 */
package com.lm.circulation.common.impl;

import com.lm.management.admin.calendardesigner.OngDateConverter;
import com.lm.management.admin.model.DaysClosedRow;
import com.lm.management.admin.model.HoursOpenRow;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

/**
 * This class support the method for checking
 * the date is open or not
 */
public class CheckOpen {

    /**
     * Protected, so the static methods are normally called on the class, though main still creates
     * an instance.
     */
    protected CheckOpen() {
    }

    //call this method for both hourly and daily
    //param i_date is a java.util.Date
    /**
     * The function use for
     * the date and time is open or not
     */
    public static boolean isOpen(String locid, Date i_date, int hour, int min) {
        // A day listed as closed ends the check at once, before any opening hours are read.
        if (!isOpen(locid, i_date)) {
            return false;
        } else {
            String para_date = OngDateConverter.dateToSQLDateString(i_date);

            String tmp_open = new String();
            String tmp_close = new String();

            HoursOpenRow[] o_hours = CircSession.getHoursOpenSet().getDataSet();

            // Rows are walked from the end, so when several rows apply, the last matching one
            // decides the answer.
            for (int i = o_hours.length - 1; i >= 0; i--) {

                if (o_hours[i].getLocid().equalsIgnoreCase(locid)
                        || o_hours[i].getLocid().equalsIgnoreCase(locid.substring(0, 3) + "???")
                        || o_hours[i].getLocid().equalsIgnoreCase("??????")) {

                    // A date row whose month and day differ from i_date does not end the search.
                    // The loop moves on to earlier rows without trying that row's weekday.
                    if (o_hours[i].getType() == 'd') {
                        //check only mm/dd format
                        if (OngDateConverter.dateToSQLDateString(o_hours[i].getDate()).substring(5, 10)
                                .equalsIgnoreCase(para_date.substring(5, 10))) {
                            tmp_open = o_hours[i].getOpen();
                            tmp_close = o_hours[i].getClose();

                            // Open and close strings are read as "HH:MM": hours from characters
                            // 0-1 and minutes from 3-4, so other layouts can throw during parsing.
                            int open_hour = Integer.parseInt(tmp_open.substring(0, 2));
                            int open_min = Integer.parseInt(tmp_open.substring(3, 5));

                            int close_hour = Integer.parseInt(tmp_close.substring(0, 2));
                            int close_min = Integer.parseInt(tmp_close.substring(3, 5));

                            // Example with open 09:30 and close 17:00: times from 10:00 to 16:59
                            // pass here, 09:15 fails the open-minute test, 17:00 passes and 17:01
                            // fails the close-minute test, and 18:00 reaches the final false. When
                            // the open and close hours are equal, only the open-minute test is
                            // reached.
                            if (hour > open_hour && hour < close_hour) {
                                return true;

                            } else if (hour == open_hour) {

                                if (open_min <= min) {
                                    return true;
                                } else {
                                    return false;
                                }

                            } else if (hour == close_hour) {

                                if (close_min >= min) {
                                    return true;
                                } else {
                                    return false;
                                }

                            } else {
                                return false;
                            }

                        }
                    }

                    else if ((i_date.getDay() == o_hours[i].getDow())
                            || (o_hours[i].getDow() == 7 && i_date.getDay() == 0)
                            || o_hours[i].getDow() == 0) {
                        // Weekday rows match Date.getDay (0 is Sunday, 6 is Saturday) directly. A
                        // dow of 7 also means Sunday, and a dow of 0 matches every day.
                        tmp_open = o_hours[i].getOpen();
                        tmp_close = o_hours[i].getClose();

                        int open_hour = Integer.parseInt(tmp_open.substring(0, 2));
                        int open_min = Integer.parseInt(tmp_open.substring(3, 5));

                        int close_hour = Integer.parseInt(tmp_close.substring(0, 2));
                        int close_min = Integer.parseInt(tmp_close.substring(3, 5));

                        // Prints the times of the chosen weekday row to standard out.
                        System.out.println("open : " + open_hour + ":" + open_min);
                        System.out.println("close : " + close_hour + ":" + close_min);

                        if (hour > open_hour && hour < close_hour) {
                            return true;
                        } else if (hour == open_hour) {
                            if (open_min <= min) {
                                return true;
                            } else {
                                return false;
                            }
                        } else if (hour == close_hour) {

                            if (close_min >= min) {
                                return true;
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    }
                }
            }
        }
        // When no row applies to the location there is no hour limit, so a day that is not closed
        // counts as open at any time.
        return true;
    }

    /**
     * The function use for
     * the date is open or not
     */
    public static boolean isOpen(String locid, Date i_date) {
        String para_date = OngDateConverter.dateToSQLDateString(i_date);
        DaysClosedRow[] o_days = CircSession.getDaysClosedSet().getDataSet();

        // Any matching row returns false at once, so the scan order does not change the result.
        for (int i = o_days.length - 1; i >= 0; i--) {

            if (o_days[i].getLocid().equalsIgnoreCase(locid)
                    || o_days[i].getLocid().equalsIgnoreCase(locid.substring(0, 3) + "???")
                    || o_days[i].getLocid().equalsIgnoreCase("??????")) {

                if (o_days[i].getType() == 'd') {
                    // Only characters 5 to 9 of the converted strings are compared, which for a
                    // yyyy-mm-dd string is the month and day. A date row therefore closes that day
                    // in every year.
                    if (OngDateConverter.dateToSQLDateString(o_days[i].getDate()).substring(5, 10)
                            .equalsIgnoreCase(para_date.substring(5, 10))) {
                        return false;
                    }
                } else {
                    // Here a dow of 0 matches only Sunday, unlike the hour check, where 0 matches
                    // every day; a dow of 7 also matches Sunday.
                    if (i_date.getDay() == o_days[i].getDow()) {
                        return false;
                    } else if ((o_days[i].getDow() == 7 && i_date.getDay() == 0)) {
                        return false;
                    }

                }
            }
        }
        // Days with no matching closed row are open.
        return true;
    }

    /**
     * Manual check: parses a US short-format date, loads the session data from the database, and
     * prints whether location "otwoi" is open on that day.
     */
    public static void main(String[] args) {
        Date ongDate = new Date();
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT,
                Locale.US);
        try {
            ongDate = df.parse("08/26/2006");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        System.out.println("" + ongDate);
        // Must come before isOpen, which reads the closed-days set that LoadSession fills.
        CircSession.LoadSession();
        CheckOpen chk = new CheckOpen();
        System.out.println("" + chk.isOpen("otwoi", ongDate));
    }
}
