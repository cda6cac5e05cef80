/*
 * Declares a template editor view that exposes its composite and height, accepts layout-update
 * listeners, and refreshes either the whole view or one section at a time. It also shows message
 * dialogs.
 */
package com.lm.catalogue.template.common;

import com.lm.catalogue.template.common.event.UpdateLayoutAdapter;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public interface ITemplateEditorView {
	
	public Composite getComposite();

	public void addUpdateParentLayout(UpdateLayoutAdapter adapter);

	public void refresh();
	
	public void refreshHead();
	
	public void refreshFixField();
	
	public void refresh008Field();
	
	public void refreshControlField();
	
	public void refreshMarcField();
	
	public void refreshNonMarcField();
	
	public int getHeight();
	
	public int showMessage(int dialogType, List msg);
	public int showMessage(int dialogType, String msg);
}
