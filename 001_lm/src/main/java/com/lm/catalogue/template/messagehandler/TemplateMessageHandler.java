/*
 * Hands out one shared message source for each kind: error, editor or browser. Each source is
 * built on its first request and stored in a static field, so later calls reuse it and its loaded
 * bundle. Because the constructors are protected, callers outside this package reach the sources
 * through these methods.
 */
package com.lm.catalogue.template.messagehandler;

/**
 * Message Handler Engine for template
 */
public class TemplateMessageHandler {
	private static ITemplateMessage errorMessage;
	private static ITemplateMessage editorMessage;
	private static ITemplateMessage browserMessage;
	
	/**
	 * Message for error
	 */
	public static ITemplateMessage error() {
		if (errorMessage == null) {
			errorMessage = new TemplateErrorMessage();
		}
		return errorMessage;
	}
	
	/**
	 * Message for editor
	 */
	public static ITemplateMessage editor() {
		if (editorMessage == null) {
			editorMessage = new TemplateEditorMessage();
		}
		return editorMessage;
	}
	
	/**
	 * Message for browser
	 */
	public static ITemplateMessage browser() {
		if (browserMessage == null) {
			browserMessage = new TemplateBrowserMessage();
		}
		return browserMessage;
	}
}
