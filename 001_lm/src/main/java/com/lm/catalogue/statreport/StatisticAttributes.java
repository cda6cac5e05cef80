/*
 * Defines single-character codes for statistic report options: how records are grouped, which kind
 * of query runs, and the time resolution (year, month or date).
 */
package com.lm.catalogue.statreport;

public class StatisticAttributes {
	
	// GROUPBY
	public static final char GROUPBY_ALLRECORD  		= 'a';
	public static final char GROUPBY_STAFF				= 's';
	public static final char GROUPBY_LOCATION			= 'l';
	
	// Query Type
	public static final char QUERYTYPE_PERIODIC			= 'p';
	public static final char QUERYTYPE_FIELDSTATISTIC	= 'f';
	
	// Time Resolution
	public static final char TIMERESOLUTION_YEAR		= 'y';
	public static final char TIMERESOLUTION_MONTH		= 'm';
	public static final char TIMERESOLUTION_DATE		= 'd';

}
