package com.lm.common.lmoperator.text;

import com.lm.common.config.Config;

import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Texts shared by every module: common words and titles (getString), the messages of the
 * status codes such as F00100 (getMessage; a code without its leading letter gives the text
 * that is logged) and the staff texts.
 */
public class CommonMessage {
	private static final String stringSource = "com.lm.common.lmoperator.text.message.CommonStrings";
	private static final String messageSource = "com.lm.common.lmoperator.text.message.CommonMessages";
	private static final String staffSource = "com.lm.common.lmoperator.text.message.StaffMessages";
	private static ResourceBundle strings = null;
	private static ResourceBundle messages = null;

	/**
	 * Loads the bundles in the language of Config; runs again after the language changes.
	 */
	public static void initial() {
		strings = ResourceBundle.getBundle(stringSource, getLocale());
		messages = ResourceBundle.getBundle(messageSource, getLocale());
	}

	public static String getString(String key) {
		if (strings == null) {
			initial();
		}
		return lookUp(strings, key);
	}

	public static String getMessage(String code) {
		if (messages == null) {
			initial();
		}
		return lookUp(messages, code);
	}

	public static String getMessageException() {
		return getString("UnexpectedException");
	}

	public static String getMessageSQLException(String detail) {
		if (detail == null) {
			return getString("UnexpectedSQLException");
		}
		return getString("UnexpectedSQLException") + "\n" + detail;
	}

	public static ResourceBundle getStaffMessages() {
		return ResourceBundle.getBundle(staffSource, getLocale());
	}

	private static Locale getLocale() {
		return new Locale(Config.getLanguage(), Config.getCountry());
	}

	/**
	 * A key the bundle lacks is logged and gives "".
	 */
	private static String lookUp(ResourceBundle bundle, String key) {
		try {
			return bundle.getString(key);
		} catch (Exception ex) {
			Logger.getLogger(CommonMessage.class).error("Cannot find key '" + key + "' in " + bundle.getBaseBundleName());
			return "";
		}
	}
}
