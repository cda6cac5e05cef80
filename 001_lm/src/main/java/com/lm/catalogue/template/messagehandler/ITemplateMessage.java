package com.lm.catalogue.template.messagehandler;

import java.util.ResourceBundle;

/**
 * Message source for the template module
 */
public interface ITemplateMessage {
	/**
	 * Return message by message code
	 * @param messageCode the message code
	 * @return the message text
	 */
	public String getMessage(int messageCode);
	
	/**
	 * Return the message bundle which encapsulates message text
	 */
	public ResourceBundle getResourceBundle();
}
