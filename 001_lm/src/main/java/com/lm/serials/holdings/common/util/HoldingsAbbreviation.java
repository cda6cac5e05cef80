package com.lm.serials.holdings.common.util;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The Holdings abbreviation is collect the string abbreviation table for month using in holdings by using ResourceBundle to switching between thai and english language
 */
public class HoldingsAbbreviation {
	
	/**
	 * Both fields are static, so setLanguage switches the table for every caller at once; the
	 * static block fills them before first use.
	 */
	private static String language = "en";
	public final static String LANG_ENGLISH = "en";
	public final static String LANG_THAI = "th";
	private static ResourceBundle propertiesMonth;

	static{
		setLanguage(LANG_ENGLISH); //initiate the default abbreviation table using English
	}
	
	// define the private constructor to prevent the instance creation
	private HoldingsAbbreviation() {};

	public static String getCurrentLanguage(){
		return language;
	}
	
	/**
	 * Set language mean switching between thai and english abbreviation table
	 * @param lang
	 */
	public static void setLanguage(String lang){
		language = lang;
		// An unknown language code still loads a table, since getBundle falls back to the default
		// locale and then to the base bundle.
		propertiesMonth = ResourceBundle.getBundle("com.lm.serials.holdings.resource.HoldingsMonthAbbr",new Locale(lang)); //switch the resource bundle file
	}
	/**
	 * For the parameter value
	 * 1 = January
	 * 2 = February
	 * 3 = March
	 * 4 = April
	 * 5 = May
	 * 6 = June
	 * 7 = July
	 * 8 = August
	 * 9 = September
	 * 10 = October
	 * 11 = November
	 * 12 = December
	 * The parameter out of range will be convet to smallest or largest accordingly
	 * @param month - int value of month
	 * @return Abbreviate string of month using in holdings display
	 */
	public static String getMonthAbbreviate(int month){
		month --; //modify month begin from 1 -> 12 to index begin from 0 -> 11 (January = 0 - December = 11) match with resource key index
		if(month<0)month = 0; //Modify month index out of range from -1 to 0
		if(month>11)month = 11; //Modify month index out of range from 12 to 11
		// Each bundle must define month_abbr_0 to month_abbr_11, or getString throws
		// MissingResourceException. Example: 0 reads month_abbr_0, 13 reads month_abbr_11.
		return propertiesMonth.getString("month_abbr_"+month);
	}
	
	/**
	 * For the parameter value
	 * 1 = January
	 * 2 = February
	 * 3 = March
	 * 4 = April
	 * 5 = May
	 * 6 = June
	 * 7 = July
	 * 8 = August
	 * 9 = September
	 * 10 = October
	 * 11 = November
	 * 12 = December
	 * The parameter out of range will be convet to smallest or largest accordingly
	 * @param month - int value of month
	 * @return Full name of month using in holdings display
	 */
	public static String getMonthFullWord(int month){
		month --; //modify month begin from 1 -> 12 to index begin from 0 -> 11 (January = 0 - December = 11) match with resource key index
		if(month<0)month = 0; //Modify month index out of range from -1 to 0
		if(month>11)month = 11; //Modify month index out of range from 12 to 11
		// Same clamping as getMonthAbbreviate, over the keys month_full_0 to month_full_11.
		return propertiesMonth.getString("month_full_"+month);
	}
}
