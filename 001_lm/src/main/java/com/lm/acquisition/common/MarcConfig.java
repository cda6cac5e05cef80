/*
 * Holds a tag and a subfield code parsed from a string whose first three characters are the tag
 * and whose fourth is the code.
 */
package com.lm.acquisition.common;

public class MarcConfig 
{
	private String tag;
	private char subfieldcode;
	
	public MarcConfig(String configString)
	{
		tag = configString.substring(0, 3);
		subfieldcode = configString.charAt(3);
	}

	/**
	 * @return the tag
	 */
	public String getTag() {
		return tag;
	}

	/**
	 * @return the subfieldcode
	 */
	public char getSubfieldcode() {
		return subfieldcode;
	}
	
}
