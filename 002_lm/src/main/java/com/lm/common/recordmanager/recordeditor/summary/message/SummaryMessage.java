/*
 * Loads the MessagesBundle resource bundle from this class's own package, using the language and
 * country set in Config.
 */
package com.lm.common.recordmanager.recordeditor.summary.message;

import com.lm.common.config.Config;

import java.util.Locale;
import java.util.ResourceBundle;

public class SummaryMessage {
	static private String getLocation() {
		return SummaryMessage.class.getPackage().getName() + ".MessagesBundle";
	}

	static public ResourceBundle getInstance(){
		return ResourceBundle.getBundle(getLocation(), new Locale(Config.getLanguage(), Config.getCountry()));
	}
}
