/*
 * Loads the template editor message bundle for the configured locale at construction and turns
 * numeric message codes into bundle text. The codes fall into three bands: 300–318 for labels and
 * column headings, 400–403 for add-dialog titles and 904–908 for validation errors. Each code maps
 * to exactly one bundle key.
 */
package com.lm.catalogue.template.messagehandler;

import com.lm.common.config.Config;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A basic implementation of template editor message
 */
public class TemplateEditorMessage implements ITemplateMessage {
	private final ResourceBundle messages;
	
	/**
	 * ResourceBundle.getBundle throws MissingResourceException when no bundle can be found for the
	 * base name, so construction fails rather than leaving the field null.
	 */
	protected TemplateEditorMessage() {
		messages = ResourceBundle.getBundle(
				"com.lm.catalogue.template.editor.message.MessagesBundle", new Locale(
						Config.getLanguage(), Config.getCountry()));

	}
	
	/**
	 * Returns the bundle text for a listed code. For example, 305 looks up the key ColumnOrder,
	 * while an unlisted code such as 319 or 900 matches no case and returns the "???" placeholder.
	 * A listed code whose key is absent from the bundle makes getString throw
	 * MissingResourceException instead.
	 */
	public String getMessage(int messageCode) {
		String message = "???";
		switch (messageCode) {
			case 300: message = messages.getString("TextRecordType");
						break;
			case 301: message = messages.getString("TextTypeMat");
						break;
			case 302: message = messages.getString("TextTemplateName");
						break;
			case 303: message = messages.getString("TextDescription");
						break;
			case 304: message = messages.getString("TextShareable");
						break;
			case 305: message = messages.getString("ColumnOrder");
						break;
			case 306: message = messages.getString("ColumnPosition");
						break;
			case 307: message = messages.getString("ColumnDefaultValue");
						break;
			case 308: message = messages.getString("ColumnMandatory");
						break;
			case 309: message = messages.getString("ColumnField");
						break;
			case 310: message = messages.getString("ColumnGroup");
						break;
			case 311: message = messages.getString("ColumnSubField");
						break;
			case 312: message = messages.getString("ColumnIndicator1");
						break;
			case 313: message = messages.getString("ColumnIndicator2");
						break;
			case 314: message = messages.getString("TitleNewDialog");
						break;
			case 315: message = messages.getString("MSGSuccessful");
						break;
			case 316: message = messages.getString("TextSaveSuccessful");
						break;
			case 317: message = messages.getString("TemplateBusy");
						break;
			case 318: message = messages.getString("TextThDesc");
					break;
			case 400: message = messages.getString("TitleAdd008PositionDialog");
						break;
			case 401: message = messages.getString("TitleAddCtrlFieldDialog");
						break;
			case 402: message = messages.getString("TitleAddDataFieldDialog");
						break;
			case 403: message = messages.getString("TitleAddVarNonMARCDialog");
						break;
			case 904: message = messages.getString("MSGErrorMustHavePosition9"); 
						break;
			case 905: message = messages.getString("MSGErrorMustHave1xx"); 
						break;
			case 906: message = messages.getString("MSGErrorMustHave008"); 
						break;
			case 907: message = messages.getString("MSGErrorEmptyTemplateName"); 
						break;
			case 908: message = messages.getString("MSGErrorMustHave245"); 
			}
		return message;
	}

	/**
	 * Exposes the same bundle, so callers can read keys that have no numeric code.
	 */
	public ResourceBundle getResourceBundle() {
		return messages;
	}
}
