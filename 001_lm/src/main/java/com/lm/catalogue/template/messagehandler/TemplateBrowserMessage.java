/*
 * Loads the template browser message bundle for the configured language and country once, at
 * construction, and hands it out only through getResourceBundle, because code lookup in this class
 * always gives the placeholder.
 */
package com.lm.catalogue.template.messagehandler;

import com.lm.common.config.Config;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A basic implementation of template browser message
 */
public class TemplateBrowserMessage implements ITemplateMessage {
	private final ResourceBundle messages;
	
	protected TemplateBrowserMessage() {
		messages = ResourceBundle.getBundle(
				"com.lm.catalogue.template.browser.message.MessagesBundle", new Locale(
						Config.getLanguage(), Config.getCountry()));

	}
	
	/**
	 * Not used; always returns "???"
	 */
	@Deprecated
	public String getMessage(int messageCode) {
		return "???";
	}

	public ResourceBundle getResourceBundle() {
		return messages;
	}
}
