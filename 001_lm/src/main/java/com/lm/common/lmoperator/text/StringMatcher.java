package com.lm.common.lmoperator.text;

public class StringMatcher {

	/**
	 * To check if the input String is a number.
	 * 
	 * Postconditions: true - string is number; false - otherwise
	 */
    public static boolean isNumeric(String txt) 
	{
    	// if input string is null value, return false;
    	if (txt == null){
    		return false;
    	}
    	else{
    		// \d* also matches the empty string, so "" counts as numeric, while signs and decimal
    		// points do not.
    		return txt.matches("\\d*");
    	}
	}
}
