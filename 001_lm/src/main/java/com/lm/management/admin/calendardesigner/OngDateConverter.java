/*
 * Converts between "yyyy-mm-dd" strings, "mm/dd/yyyy" strings, Date and Timestamp values, builds
 * quoted timestamp literals, and maps day numbers to localized day names. The string-to-string
 * methods split on the separator and reorder the parts. The Date-based methods read fields from a
 * US-locale Calendar and zero-pad the month and day. Every member is static, and main prints
 * sample outputs.
 */
package com.lm.management.admin.calendardesigner;

import com.lm.common.config.Config;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

public class OngDateConverter
{
	/**
	 * Private, so the class is used only through its static methods.
	 */
	private OngDateConverter()
	{
		
	}
	public static Date sqlDateToDateObject(String input)
	{
		Date ongDate = new Date();
		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
		try
		{
			// yyyy-mm-dd is reordered to mm/dd/yyyy for the US short-date parser. Input with fewer
			// than two dashes throws ArrayIndexOutOfBoundsException, while a ParseException leaves
			// the current time from the initial new Date() as the result.
			String[] temp = input.split("-");
			ongDate = df.parse(temp[1]+"/"+temp[2]+"/"+temp[0]);
		}	
		catch(ParseException e)
		{
			e.printStackTrace();
		}
		return ongDate;
	}
	public static Timestamp sqlTimestampToTimestampObject(String input)
	{
		Calendar c = Calendar.getInstance(Locale.US);
		// Reads fixed positions, so the input must be at least 23 characters laid out like the
		// sample in main. For "...23:21:59.396902" the hour is "23", minute "21", second "59" and
		// milliseconds "396"; fraction digits after the third are dropped.
		c.setTime(OngDateConverter.sqlDateToDateObject(input.substring(0, 10)));
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(input.substring(11, 13)));
		c.set(Calendar.MINUTE, Integer.parseInt(input.substring(14, 16)));
		c.set(Calendar.SECOND, Integer.parseInt(input.substring(17, 19)));
		c.set(Calendar.MILLISECOND, Integer.parseInt(input.substring(20, 23)));		
		return new Timestamp(c.getTimeInMillis());
		
	}
	public static String dateToSQLDateString(Date inputDate)
	{
		Calendar c = Calendar.getInstance(Locale.US);
		c.setTime(inputDate);		
		String tempYear = Integer.toString(c.get(Calendar.YEAR));
		// Calendar months start at 0, hence the +1. One-digit values get a leading zero, so month
		// index 1 gives "02" and day 7 gives "07".
		String tempM = Integer.toString(c.get(Calendar.MONTH)+1);
		if(tempM.length()==1)
		{
			tempM = "0"+tempM;
		}
		String tempD = Integer.toString(c.get(Calendar.DAY_OF_MONTH));
		if(tempD.length()==1)
		{
			tempD = "0"+tempD;
		}
		return tempYear+"-"+tempM+"-"+tempD;
	}
	
	public static String dateToJavaDateString(Date inputDate)
	{
		Calendar c = Calendar.getInstance(Locale.US);
		c.setTime(inputDate);
		String tempYear = Integer.toString(c.get(Calendar.YEAR));
		String tempM = Integer.toString(c.get(Calendar.MONTH)+1);
		if(tempM.length()==1)
		{
			tempM = "0"+tempM;
		}
		String tempD = Integer.toString(c.get(Calendar.DAY_OF_MONTH));
		if(tempD.length()==1)
		{
			tempD = "0"+tempD;
		}
		// Uses the same padded fields as dateToSQLDateString, in month/day/year order.
		return tempM+"/"+tempD+"/"+tempYear;
	}
	
	public static String javaDateStringToSQLDateString(String javaDate)
	{
		String[] temp = javaDate.split("/");
		// Only reorders the parts, with no padding or checking, so a one-digit month stays one
		// digit.
		return temp[2]+"-"+temp[0]+"-"+temp[1];
	}
	
    public static String sqlDateStringToJavaDateString(String SQLDate)
    {
        String[] temp = SQLDate.split("-");
        return temp[1]+"/"+temp[2]+"/"+temp[0];
    }
    
    private static String get2digits(int value)
	{
		// Pads 0 to 9 to two digits, so 5 becomes "05".
		if (value < 10)
			return ("0" + String.valueOf(value));
		else
			return String.valueOf(value);
	}

	public static String date2Timestamp(Date date)
	{
		if(date==null)
		{
			// Returns an unquoted null so the result can be placed straight into SQL text.
			return "null";
		}
		Timestamp tt = new Timestamp(date.getTime());

		Calendar c = Calendar.getInstance(Locale.US);
		c.setTimeInMillis(tt.getTime());
		// The date and hour are joined by a dash and the time parts by dots, and the fraction is
		// six digits of microseconds. A Date carries only milliseconds, so 396 ms gives nanos of
		// 396000000 and a fraction of "396000".
		String timestamp = "'" + String.valueOf(c.get(Calendar.YEAR)) + "-" + get2digits(c.get(Calendar.MONTH) + 1) + "-"
				+ get2digits(c.get(Calendar.DAY_OF_MONTH)) + "-" + get2digits(c.get(Calendar.HOUR_OF_DAY)) + "." + get2digits(c.get(Calendar.MINUTE))
				+ "." + get2digits(c.get(Calendar.SECOND)) + "." + String.format(Locale.US, "%06d", tt.getNanos() / 1000) + "'";

		return timestamp;
	}
	
	public static String dayOfWeekToDayName(int dowClosed)
	{
		// The bundle is loaded on every call for the configured language and country; a missing
		// key throws MissingResourceException.
		ResourceBundle messages = ResourceBundle.getBundle("com.lm.common.message.MessagesBundleLMDateConverter",new Locale(Config.getLanguage(),Config.getCountry()));  
		String result = new String();
		// 0 maps to the "Everyday" key and 1 to 7 run from Monday to Sunday; any other value gives
		// an empty string.
		if(dowClosed==0)
		{
			result = messages.getString("Everyday");
		}
		else if(dowClosed==1)
		{
			result = messages.getString("Monday");
		}
		else if(dowClosed==2)
		{
			result = messages.getString("Tuesday");
		}
		else if(dowClosed==3)
		{
			result = messages.getString("Wednesday");
		}
		else if(dowClosed==4)
		{
			result = messages.getString("Thursday");
		}
		else if(dowClosed==5)
		{
			result = messages.getString("Friday");
		}
		else if(dowClosed==6)
		{
			result = messages.getString("Saturday");
		}
		else if(dowClosed==7)
		{
			result = messages.getString("Sunday");
		}
		else
		{
			result = "";
		}
		return result;
	}
	public static void main(String[] args) {
		try
		{
			Config.initial('a');
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// -1 and 8 fall outside 0 to 7, so they exercise the empty-string branch.
		for(int i=-1;i<9;i++)
		{
			System.out.println(OngDateConverter.dayOfWeekToDayName(i));
		}
		
		System.out.println(date2Timestamp(new Date()));
		Date otherDay = new Date();
		// Month index 1 is a one-digit month, which exercises the zero padding in both formatters.
		otherDay.setMonth(1);
		System.out.println(dateToSQLDateString(otherDay));
		System.out.println(dateToJavaDateString(otherDay));
		System.out.println(dateToSQLDateString(new Date()));
		System.out.println(dateToJavaDateString(new Date()));
		System.out.println(sqlTimestampToTimestampObject("2008-06-01 23:21:59.396902").toString());
	}
	
}
