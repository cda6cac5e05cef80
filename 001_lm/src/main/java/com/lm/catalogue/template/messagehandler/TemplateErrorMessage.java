/*
 * Loads the template error bundle for the configured locale and maps two codes to text: 200 to the
 * error title and 900 to the SQL error message. Every other code returns "???", and a missing key
 * makes getString throw MissingResourceException.
 */
package com.lm.catalogue.template.messagehandler;

import com.lm.common.config.Config;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A basic implementation of template error
 */
public class TemplateErrorMessage implements ITemplateMessage {
	private final ResourceBundle messages;
	
	protected TemplateErrorMessage() {
		messages = ResourceBundle.getBundle(
				"com.lm.catalogue.template.message.ErrorMessage", new Locale(
						Config.getLanguage(), Config.getCountry()));

	}
	
	public String getMessage(int messageCode) {
		String message = "???";
		switch (messageCode) {
			case 200: message = messages.getString("TitleError");
						break;
			case 900: message = messages.getString("MSGErrorSQL");
		}
		return message;
	}

	public ResourceBundle getResourceBundle() {
		return messages;
	}
}
