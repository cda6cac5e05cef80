/*
 * Declares what a template browser view provides: its SWT composite, a refresh, and message
 * dialogs.
 */
package com.lm.catalogue.template.common;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public interface ITemplateBrowserView {
	public Composite getComposite();
	public void refresh();
	public int showMessage(int dialogType, List msg);
	public int showMessage(int dialogType, String msg);
}
