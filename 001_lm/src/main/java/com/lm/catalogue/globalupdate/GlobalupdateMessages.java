/*
 * Holds the global-update resource bundle for the configured language and country. initial must
 * run before getString, because messages stays null until then.
 */
package com.lm.catalogue.globalupdate;

import com.lm.common.config.Config;

import java.util.Locale;
import java.util.ResourceBundle;

public class GlobalupdateMessages {

	private static ResourceBundle messages;

	private GlobalupdateMessages() {
	}

	public static void initial() {
		messages = ResourceBundle.getBundle("com.lm.catalogue.globalupdate.message.MessagesBundle", new Locale(
				Config.getLanguage(), Config.getCountry()));
	}

	public static String getString(String key) {
		return messages.getString(key);
	}
}
