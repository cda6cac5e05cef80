/*
 * Turns the integer validation codes below into three forms: a fixed label string, a one-character
 * history code, and a localized message looked up in a resource bundle. The three lookups are
 * independent static methods, and all of them share the same constant set from OK (0) down to
 * DATA_TRUNCATION (-10). Only getMessage reads the bundle. That bundle is loaded once, when the
 * class is initialized, for the language and country that Config reports at that moment.
 */
package com.lm.common.validator.impl;

import com.lm.common.config.Config;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This class used for translations text of all the validation events
 *
 */

public class ValidatorMessage
{
	/**
	 * Built once in static initialization, so later changes to Config's language or country are
	 * not seen. If no bundle matches the base name, ResourceBundle.getBundle throws
	 * MissingResourceException, and class initialization fails.
	 */
	private static ResourceBundle messages	= ResourceBundle.getBundle("com.lm.common.validator.message.MessagesBundleValidator",
																								 new Locale(Config.getLanguage(), Config.getCountry()));

	/**
	 * Codes are zero or negative, and each later one is one lower. A new code needs a case in all
	 * three methods below, or it falls to their defaults.
	 */
	public static final int	OK											= 0;
	public static final int	DUPLICATE								= -1;
	public static final int	MANDATORY_MISSING				= -2;
	public static final int	MANDATORY_MISSING_BY_TEMPLATE		= -3;
	public static final int	INVALID_DATA_TYPE				= -4;
	public static final int	INCORRECT_INDICATOR1			= -5;
	public static final int	INCORRECT_INDICATOR2			= -6;
	public static final int	INCORRECT_SUBFIELD				= -7;
	public static final int	INCORRECT_TAG					= -8;
	public static final int DATA_CONFLICT = -9;
	public static final int DATA_TRUNCATION = -10;
	
	/**
	 * @param	code		= the number of the validation event	   
	 * @return			the messege of event 
	 */
	protected static String getCodeDescription(int code)
	{
		// OK, and any code not listed, returns the four-letter text "null", not a null reference.
		String output = "null";
		
		switch(code)
		{
			case OK:
				break;
			case DUPLICATE:
				output = "DUPLICATE";
				break;
			case MANDATORY_MISSING:
				output = "MANDATORY_MISSING";
				break;
			case MANDATORY_MISSING_BY_TEMPLATE:
				// This label is shortened and does not match the constant's name, so callers
				// comparing labels must use "MAN_TMPL_MISSING".
				output = "MAN_TMPL_MISSING";
				break;
			case INVALID_DATA_TYPE:
				output = "INVALID_DATA_TYPE";
				break;
			case INCORRECT_INDICATOR1:
				output = "INCORRECT_INDICATOR1";
				break;
			case INCORRECT_INDICATOR2:
				output = "INCORRECT_INDICATOR2";
				break;
			case INCORRECT_SUBFIELD:
				output = "INCORRECT_SUBFIELD";
				break;
			case INCORRECT_TAG:
				output = "INCORRECT_TAG";
				break;
			case DATA_CONFLICT:
				output = "DATA_CONFLICT";
				break;
			case DATA_TRUNCATION:
				output= "DATA_TRUNCATION";
				break;	
		}
		return output;
	}

	/**
	 * @param	errCode		= number of the validation event	   
	 * @param	recordType	= type of record	   
	 * @return			the type of event 
	 */
	public static char getInvalidHistCode(int errCode, char recordType)
	{
		// 'o' is returned for OK, DATA_TRUNCATION and any unlisted code. recordType is not read,
		// so the same errCode always gives the same char.
		char code = 'o';
		
		switch(errCode)
		{
			
			// Both mandatory-missing variants fall through to the same 'm'. In the same way,
			// DATA_CONFLICT and INVALID_DATA_TYPE share 'c', and both indicator errors share 'i'.
			case MANDATORY_MISSING_BY_TEMPLATE :
				case MANDATORY_MISSING :
				code = 'm';
				break;
				
			case INCORRECT_SUBFIELD :
				code = 's';
				break;
				
			case INCORRECT_TAG :
				code = 't';
				break;
			
			case DATA_TRUNCATION :
				code = 'o';
				break;
			case DATA_CONFLICT :
			case INVALID_DATA_TYPE :
				code = 'c';
				break;
			case INCORRECT_INDICATOR1 :	
			case INCORRECT_INDICATOR2 :	
				code = 'i';
				break;
	
			case DUPLICATE :
				code = 'd';
				break;
		}
	 	return code;
	}
	
	/**
	 * @param	errorCode		= number of the validation event		   
	 * @param	option			= message that add from out side    
	 * @return			the message of event 
	 */
	public static String getMessage(int errorCode, String option)
	{
		// An unlisted code returns this empty string, and option is then not appended. For a
		// listed code, a null option is concatenated as the text "null". If the bundle lacks the
		// key, getString throws MissingResourceException.
		String output = new String();

		if (errorCode == OK)
		{
			output = messages.getString("OK") + option;	
		}
		else if (errorCode == DUPLICATE)
		{
			output = messages.getString("DUPLICATE") + option;	
		}
		else if (errorCode == MANDATORY_MISSING)
		{
			output = messages.getString("MANDATORY_MISSING") + option;	
		}
		else if (errorCode == MANDATORY_MISSING_BY_TEMPLATE)
		{
			output = messages.getString("MANDATORY_MISSING_BY_TEMPLATE") + option;	
		}
		else if (errorCode == INVALID_DATA_TYPE)
		{
			output = messages.getString("INVALID_DATA_TYPE") + option;	
		}
		else if (errorCode == INCORRECT_INDICATOR1)
		{
			output = messages.getString("INCORRECT_INDICATOR1") + option;	
		}
		else if (errorCode == INCORRECT_INDICATOR2)
		{
			output = messages.getString("INCORRECT_INDICATOR2") + option;	
		}
		else if (errorCode == INCORRECT_SUBFIELD)
		{
			output = messages.getString("INCORRECT_SUBFIELD") + option;	
		}
		else if (errorCode == INCORRECT_TAG)
		{
			output = messages.getString("INCORRECT_TAG") + option;	
		}
		else if (errorCode == DATA_CONFLICT)
		{
			output = messages.getString("DATA_CONFLICT") + option;	
		}
		else if (errorCode == DATA_TRUNCATION)
		{
			output = messages.getString("DATA_TRUNCATION") + option;	
		}

		return output;
	}
}
