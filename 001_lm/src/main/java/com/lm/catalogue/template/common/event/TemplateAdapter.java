/*
 * Abstract callbacks the editor uses to open the browser or a template, or to close.
 */
package com.lm.catalogue.template.common.event;

import com.lm.catalogue.template.common.data.TemplateData;

public abstract class TemplateAdapter {
	
	public abstract void openBrowser(char recordType);

	public abstract void openEditor(TemplateData template);
	
	public abstract int close();
	
}
