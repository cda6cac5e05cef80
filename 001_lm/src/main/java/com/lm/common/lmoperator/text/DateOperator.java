package com.lm.common.lmoperator.text;

import com.lm.common.config.Config;
import com.lm.common.config.LmSession;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Logger;

public class DateOperator {
	
	/**
	 * One Calendar shared by every method here; each call overwrites its time, and fields not set
	 * explicitly carry over from the previous call.
	 */
	private static Calendar cal = Calendar.getInstance(Locale.US); 
	public static DateFormat formatterLocaleDate;
	public static DateFormat formatterLocaleTime;
	public static DateFormat formatterLocaleDateTime;
	public static SimpleDateFormat usDateSlashFormatter;
	public static SimpleDateFormat usDateHyphenFormatter;
	public static SimpleDateFormat nonusDateSlashFormatter;
	public static SimpleDateFormat nonusDateHyphenFormatter;
	
	/**
	 * Must run before any formatter field is used; they stay null until then. The locale
	 * formatters use Config.getLocale() as it stands at this call.
	 */
	public static void initial() {
		formatterLocaleDate = DateFormat.getDateInstance(DateFormat.MEDIUM, Config.getLocale());
		formatterLocaleTime = DateFormat.getTimeInstance(DateFormat.MEDIUM, Config.getLocale());
		formatterLocaleDateTime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Config.getLocale());
		
		usDateSlashFormatter = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
		// Non-lenient, so parsing 2023/02/30 fails instead of rolling over to March 2.
		usDateSlashFormatter.setLenient(false);
		usDateHyphenFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		usDateHyphenFormatter.setLenient(false);
		// A th_TH locale gives SimpleDateFormat a Buddhist calendar, so years print in that era:
		// 2024-01-15 formats as 2567-01-15.
		nonusDateSlashFormatter = new SimpleDateFormat("yyyy/MM/dd", new Locale("th", "TH"));
		nonusDateSlashFormatter.setLenient(false);
		nonusDateHyphenFormatter = new SimpleDateFormat("yyyy-MM-dd", new Locale("th", "TH"));
		nonusDateHyphenFormatter.setLenient(false);
	}

	/**
	 * This will change the original date instance that passed
	 */
	public static synchronized void addDay(Date date, int incrementNum) {
		
		// Mutates the argument. Days carry into month and year, so Jan 31 plus 1 gives Feb 1.
		cal.setTimeInMillis(date.getTime());
		cal.add(Calendar.DAY_OF_MONTH, incrementNum);
		date.setTime(cal.getTimeInMillis());
	}
		
	/**
	 * Hours 0–24 and minutes and seconds 0–60 pass, ends included. Null or non-numeric input
	 * throws NumberFormatException.
	 */
	public static boolean isCorrectTime(String strHour, String strMin, String strSec) {
		int hour = Integer.parseInt(strHour);
		int min = Integer.parseInt(strMin);
		int sec = Integer.parseInt(strSec);
		
		if((hour > 24) || (hour < 0)) {
			return false;
		} else if((min > 60) || (min < 0)) {
			return false;
		} else if ((sec > 60) || (sec < 0)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Validates day and month against the current system year.
	 */
	public static boolean isCorrectDate(String strDay, String strMonth) {
		return isCorrectDate(strDay, strMonth, null, true);
	}
	
	public static boolean isCorrectDate(String strDay, String strMonth, String strYear) {
		return isCorrectDate(strDay, strMonth, strYear, false);
	}
	
	/**
	 * Returns false, after logging, when day, month or the needed year is null or not all digits.
	 */
	private static synchronized boolean isCorrectDate(String strDay, String strMonth, String strYear, boolean currentYear) {
		int maxDayofMonth;
		
		// Digits-only input still throws NumberFormatException in parseInt if it exceeds int
		// range.
		if((strDay != null) && strDay.matches("\\d+")) {
			if((strMonth != null) && strMonth.matches("\\d+")) {
				// Takes the year from the session system date; month and day are set below.
				if(currentYear) {
					cal.setTime(LmSession.getSystemDate());
				} else {
					if((strYear != null) && strYear.matches("\\d+")) {
						cal.set(Calendar.YEAR, Integer.parseInt(strYear));	
					} else {
						Logger.getLogger(DateOperator.class).error("strYear is " + strYear);
						return false;
					}
				}
				
				// getActualMaximum(MONTH) is 11 for a Gregorian calendar, so months up to 12 pass.
				if (Integer.parseInt(strMonth) >= 1 && Integer.parseInt(strMonth) <= cal.getActualMaximum(Calendar.MONTH)+1) {
					// avoid rolling into the next month when the current day exceeds the target month's length
					cal.set(Calendar.DAY_OF_MONTH, 1);
					cal.set(Calendar.MONTH, Integer.parseInt(strMonth)-1);	
				} else {
					Logger.getLogger(DateOperator.class).error("Month(" + strMonth + ") exceed maximum(" + cal.getActualMaximum(Calendar.MONTH)+ ").");
					return false;
				}
				
				// Depends on the year set above: February gives 29 in 2024 and 28 in 2023.
				maxDayofMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
				if(Integer.parseInt(strDay) >= 1 && Integer.parseInt(strDay) <= maxDayofMonth)
					return true;
				else { 
					Logger.getLogger(DateOperator.class).error("Day(" + strDay + ") exceed maximum(" + cal.getActualMaximum(Calendar.DAY_OF_MONTH) + ").");
					return false;
				}
			} else
				Logger.getLogger(DateOperator.class).error("strMonth is " + strMonth);
		} else
			Logger.getLogger(DateOperator.class).error("strDay is " + strDay);
		return false;
	}
	
	/**
	 * Any separator other than '/' gives the hyphen form.
	 */
	public static synchronized String toDateString(Date date, char separater) {
		String value;
		if(separater=='/'){
			value = usDateSlashFormatter.format(date);
		}else{
			value = usDateHyphenFormatter.format(date);
		}
		return value;
	}
	
	public static synchronized String toDateString(Date date, Locale locale, char separater){
		
		String value;
		// Only an exact Locale.US match uses the US formatters; every other locale uses the th_TH
		// ones.
		if(locale.equals(Locale.US)){
			value = toDateString(date, separater);
		}else {
			if(separater=='/'){
				value = nonusDateSlashFormatter.format(date);
			}else{
				value = nonusDateHyphenFormatter.format(date);
			}
		}
		return value;
	}

	public static String toDateString(Date date) {
		return toDateString(date,'-');
	}
	
	/**
	 * @return date and time in format YYYY-MM-DD hh:mm:ss, or null if date is null
	 */
	public static String toDateTimeString(Date date) {
		String w_date = null;
		
		if(date != null){
			w_date = timestamp(date, false);
			// Cuts off everything from the last '.', e.g. "2024-03-05 08:07:09.12" becomes
			// "2024-03-05 08:07:09".
			w_date = w_date.substring(0, w_date.lastIndexOf("."));
		}
		return w_date;
	}
	
	/**
	 * @param date, yes if the millisecond field is set to zero
	 * @return date and time in format YYYY-MM-DD hh:mm:ss.SSS
	 */
	public static synchronized String timestamp(Date date, boolean zeroMilliSec) {
		String DAY_OF_MONTH, MONTH, YEAR, HOUR_OF_DAY, MINUTE, SECOND;		
		String w_date = null;
		
		if(date != null){
			cal.setTime(date);
			
			DAY_OF_MONTH = StringOperator.fillFront('0', String.valueOf(cal.get(Calendar.DAY_OF_MONTH)), 2);
			MONTH = StringOperator.fillFront('0',(String.valueOf((cal.get(Calendar.MONTH) + 1))), 2);
			YEAR = StringOperator.fillFront('0', String.valueOf(cal.get(Calendar.YEAR)), 4);
			HOUR_OF_DAY = StringOperator.fillFront('0', String.valueOf(cal.get(Calendar.HOUR_OF_DAY)), 2);
			MINUTE = StringOperator.fillFront('0', String.valueOf(cal.get(Calendar.MINUTE)), 2);
			SECOND = StringOperator.fillFront('0', String.valueOf(cal.get(Calendar.SECOND)), 2);
			
			w_date = YEAR + "-" + MONTH + "-" + DAY_OF_MONTH;
			w_date = w_date + " " + HOUR_OF_DAY + ":" + MINUTE + ":" + SECOND ;
			if (zeroMilliSec)
				w_date = w_date + ".0";
			else
				w_date = w_date + "." + StringOperator.fillFront('0', String.valueOf(cal.get(Calendar.MILLISECOND)), 3);
		}
		return w_date;
	}

	public static synchronized String time(Date date) {
		cal.setTime(date);
		return StringOperator.fillNumberZero(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)), 2) + ":"
			   + StringOperator.fillNumberZero(String.valueOf(cal.get(Calendar.MINUTE)), 2)  + ":" 
			   + StringOperator.fillNumberZero(String.valueOf(cal.get(Calendar.SECOND)), 2);
	}

	public static synchronized int year(Date date) {
		cal.setTime(date);
		return cal.get(Calendar.YEAR);
	}
	
	public static synchronized int month(Date date) {
		cal.setTime(date);
		return cal.get(Calendar.MONTH) + 1; /* January is 0 */
	}
	
	public static synchronized int dayOfMonth(Date date) {
		cal.setTime(date);
		return cal.get(Calendar.DAY_OF_MONTH);
	}
	
	public static String getDisplayDate(Date date) {
		return toDateString(date);
	}
	
	public static String getDisplayDateTime(Date date) {
		return toDateTimeString(date);
	}
	
	
	/**
	 * @param dateStr -- must match pattern specified by second argurment. 
	 * 					 Only English used allowed in 'pattern'
	 * @param pattern -- if strict validation for date format needed, supply strict pattern e.g., MM/dd/yyyy
	 * 					 instead of M/d/yy
	 *  
	 * @return -- java.sql.Date if date string is valid according to the pattern, otherwise null 
	 * @see SimpleDateFormat
	 */
	public static java.sql.Date convertToDate(String dateStr, String pattern) {
		try {
			// Built per call because the pattern varies. Locale.US makes month and day names parse
			// in English.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.US);		
			simpleDateFormat.setLenient(false);
			return new java.sql.Date(simpleDateFormat.parse(dateStr).getTime());
		} catch (ParseException pe) {
			return null;
		} catch (NullPointerException ne) {
			return null;
		} catch (IllegalArgumentException ie) {
			return null;
		}
	}
	
	/**
	 * @return formatted system date in string yyyy-mm-dd
	 */
	public static synchronized String getSystemDateString() {
		return usDateHyphenFormatter.format(LmSession.getSystemDate());
	}
	
	public static synchronized boolean validateDateString(String dateValue) {
		try {
			usDateHyphenFormatter.parse(dateValue);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}
	
	/**
	 * @return the parsed date, or null if it cannot be parsed
	 */
	public static Date parseDate(String year, String month, String day) {
		// This formatter is lenient, so 2023/2/30 parses as March 2 and single-digit fields are
		// accepted.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
		Date startDate = null;
		try {
			startDate = dateFormatter.parse(year + "/" + month + "/" + day);
		} catch(ParseException e) {
			Logger.getLogger(DateOperator.class).error("Cannot parse date (yyyy/MM/dd): " + year + "/" + month + "/" + day, e);
			startDate = null;
		}
		return startDate;
	}
	
	/**
	 * @param sDate
	 * @return timestamp from sDate
	 * if sDate cannot be parsed, return null.
	 */
	public static synchronized Timestamp parseDateLocale(String sDate) {

		try {
			// Expects the MEDIUM date style of the locale set in initial().
			return new Timestamp(formatterLocaleDate.parse(sDate).getTime());
		} catch (ParseException e) {
			Logger.getLogger(StringOperator.class).error("Parse timestamp error.", e);
			return null;
		}
	}

	/**
	 * @param date
	 * @return locale-formatted date and time String of such date
	 * if input param is null, return blank(length=0) String.
	 */
	public static synchronized String toDateTimeLocaleString(Date date) {
		if (date == null)
			return "";
		return formatterLocaleDateTime.format(date);
	}

	/**
	 * @param date
	 * @return locale-formatted time String of such date
	 * if input param is null, return blank(length=0) String.
	 */
	public static synchronized String toTimeLocaleString(Date date) {
		if (date == null)
			return "";
		return formatterLocaleTime.format(date);
	}

	/**
	 * @param date
	 * @return locale-formatted date String of such date
	 * if input param is null, return blank(length=0) String.
	 */
	public static synchronized String toDateLocaleString(Date date) {
		if (date == null)
			return "";
		return formatterLocaleDate.format(date);
	}
	
	/**
	 * @param Calendar, boolean zeroTime. "yes" for set time to zero
	 * @return Date String in format yyyy-mm-dd hh:mm:ss.fffffffff
	 */
	public static String CalendarToSqlDate(Calendar calendar, boolean zeroTime) {
		// Changes the caller's calendar.
		if (zeroTime) {
			calendar.set(Calendar.HOUR_OF_DAY , 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND , 0);
			calendar.set(Calendar.MILLISECOND , 0);
		}
		return CalendarToSqlDate(calendar);
	}
	
	/**
	 * @return Date String in format yyyy-mm-dd hh:mm:ss.fffffffff, or null if calendar is null
	 */
	public static String CalendarToSqlDate(Calendar calendar) {
		try {			
			Timestamp t = new Timestamp(calendar.getTimeInMillis());
			// Timestamp.toString trims trailing zero nanos, so midnight prints as "2024-03-05
			// 00:00:00.0".
			return t.toString();
		} catch (NullPointerException e) {
			Logger.getLogger(StringOperator.class).error("Calendar is null.", e);
			return null;
		}
	}
	
	/**
	 * Assign date of date to calendar
	 * @param calendar
	 * @param date
	 */
	public static void setDate(Calendar calendar, Date date) {
		// The clone keeps the caller's time zone and calendar type, so the fields are read in the
		// same system. The caller's calendar ends at midnight of that date.
		Calendar cal = (Calendar)calendar.clone();
		cal.setTime(date);
		calendar.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
		        	 cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}
	
	/**
	 * Compare date1 with date2
	 * Time will be ignored
	 * @param date1
	 * @param date2
	 * @return
	 * if result = 0 then date1 == date2
	 * if result = -1 then date1 < date2
	 * if result = 1 then date1 > date2
	 */
	public static int compareDate(Date date1, Date date2) {
		Calendar dt1 = Calendar.getInstance(Locale.US);
		dt1.setTimeInMillis(date1.getTime());
		dt1.set(Calendar.HOUR_OF_DAY, 0);
		dt1.set(Calendar.MINUTE, 0);
		dt1.set(Calendar.SECOND, 0);
		dt1.set(Calendar.MILLISECOND, 0);
		
		// Cloned from dt1 so both dates are truncated in the same zone. A null date throws
		// NullPointerException.
		Calendar dt2 = (Calendar)dt1.clone();
		dt2.setTimeInMillis(date2.getTime());
		dt2.set(Calendar.HOUR_OF_DAY, 0);
		dt2.set(Calendar.MINUTE, 0);
		dt2.set(Calendar.SECOND, 0);
		dt2.set(Calendar.MILLISECOND, 0);
		
		return dt1.compareTo(dt2);
	}
}
