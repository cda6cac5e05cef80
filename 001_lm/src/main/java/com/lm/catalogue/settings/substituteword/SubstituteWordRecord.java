/*
 * Holds one substitute-word row, a single-character ID and its phrase, together with the property
 * names used to address its table columns.
 */
package com.lm.catalogue.settings.substituteword;

import com.lm.catalogue.settings.SettingsRecord;

public class SubstituteWordRecord extends SettingsRecord{
	private char subID;
	private String phrase;
	
	final static String SUB_ID = "Sub ID";
	final static String PHRASE = "Phrase";
	
	
	/**
	 * Index 0 is an empty placeholder, so that SUB_ID and PHRASE sit at indexes 1 and 2, matching
	 * the label provider's columns.
	 */
	final static String[] PROPS = {"",SUB_ID, PHRASE};
	
	
	public void setSubID(char subID){
		this.subID = subID;
	}
	
	public char getSubID(){
		return subID;
	}
	
	
	public void setPhrase(String phrase){
		this.phrase = phrase;
	}
	
	public String getPhrase(){
		return phrase;
	}
	
	public static String[] getPROPS(){
		return PROPS;
	}
}
