/*
 * Carries a numeric template error code alongside a message name. It extends Throwable directly,
 * so catch (Exception) blocks do not catch it.
 */
package com.lm.catalogue.template.common;

public class TemplateException extends Throwable {
		
	private static final long serialVersionUID = 1L;
	private int templateErrorCode;
	public TemplateException(int code, String msgName){
		super(msgName);
		setTemplateErrorCode(code);
	}
	public int getTemplateErrorCode() {
		return templateErrorCode;
	}
	public void setTemplateErrorCode(int templateErrorCode) {
		this.templateErrorCode = templateErrorCode;
	}
	
}
