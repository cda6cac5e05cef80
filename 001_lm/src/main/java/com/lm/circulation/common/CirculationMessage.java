/*
 * Looks up localized text for circulation screens and codes from six resource bundles, one per
 * message group. initial() loads every bundle for the locale built from Config's language and
 * country. Each public getter passes its own bundle to getMessage, which does the lookup and turns
 * any failure into an empty string. getName maps a bundle back to its base name only to label log
 * lines, so initial() has to run before any getter is used.
 */
package com.lm.circulation.common;

import com.lm.common.config.Config;

import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class CirculationMessage {
	private static final String commonSource = "com.lm.circulation.common.message.CommonMessages";
	private static final String errorSource = "com.lm.circulation.common.message.ErrorMessages";
	private static final String overrideSource = "com.lm.circulation.common.message.OverrideMessages";
	private static final String codesSource = "com.lm.circulation.common.message.CirculationCodes";
	private static final String fineSource = "com.lm.circulation.fine.message.CirculationFine";
	private static final String checkoutSource = "com.lm.circulation.checkout.message.MessagesBundleCheckOut";
	//the bundles are loaded by initial()
	private static ResourceBundle commonMessages = null;
	private static ResourceBundle errorMessages = null;
	private static ResourceBundle overrideMessages = null;	
	private static ResourceBundle codesMessages = null;	
	private static ResourceBundle fineMessages = null;
	private static ResourceBundle checkoutMessages = null;
	
	/**
	 * Each call reloads all six bundles, so the language and country read from Config at that
	 * moment apply to every later lookup.
	 */
	public static void initial(){
		commonMessages = ResourceBundle.getBundle(commonSource,new Locale(Config.getLanguage(),Config.getCountry()));
		errorMessages = ResourceBundle.getBundle(errorSource,new Locale(Config.getLanguage(),Config.getCountry()));
		overrideMessages = ResourceBundle.getBundle(overrideSource,new Locale(Config.getLanguage(),Config.getCountry()));
		codesMessages = ResourceBundle.getBundle(codesSource,new Locale(Config.getLanguage(),Config.getCountry()));
		fineMessages = ResourceBundle.getBundle(fineSource,new Locale(Config.getLanguage(),Config.getCountry()));
		checkoutMessages = ResourceBundle.getBundle(checkoutSource,new Locale(Config.getLanguage(),Config.getCountry()));
	}
	
	public static String getCommonMessage(String key){
		return getMessage(commonMessages,key);
	}
	public static String getErrorMessage(String key){
		return getMessage(errorMessages,key);
	}
	public static String getOverrideMessage(String key){
		return getMessage(overrideMessages,key);
	}
	public static String getCodeDescription(String key){
		return getMessage(codesMessages,key);
	}
	public static String getFineMessage(String key){
		return getMessage(fineMessages,key);
	}	
	public static String getCheckoutMessage(String key){
		return getMessage(checkoutMessages,key);
	}
	
	/**
	 * A null or empty key, or a key the bundle lacks (getString throws), is logged with the
	 * bundle's base name and yields an empty string, so callers get "" rather than null or an
	 * exception when text is missing.
	 */
	private static String getMessage(ResourceBundle bundle,String key){
		if(key==null || key.length()==0){
			Logger.getLogger(CirculationMessage.class).error("Key is null for bundle ["+getName(bundle)+"]");
			return "";
		}
		try{
			String value = bundle.getString(key);
			return value;
		}catch (Exception ex){
			Logger.getLogger(CirculationMessage.class).error("Exception occurs while finding key '"+key+"' in ["+getName(bundle)+"]");
			return "";			
		}
	}
		
	/**
	 * Compares the bundle against each loaded field in the order shown and returns the base name
	 * of the first match; a bundle matching none of them is logged as Unknown.
	 */
	private static String getName(ResourceBundle bundle){
		if(bundle.equals(commonMessages)){
			return commonSource;
		}else if(bundle.equals(errorMessages)){
			return errorSource;
		}else if(bundle.equals(overrideMessages)){
			return overrideSource;
		}else if(bundle.equals(codesMessages)){
			return codesSource;
		}else if(bundle.equals(fineMessages)){
			return fineSource;
		}else if(bundle.equals(checkoutMessages)){
			return checkoutSource;
		}
		return "Unknown";
	}
}
