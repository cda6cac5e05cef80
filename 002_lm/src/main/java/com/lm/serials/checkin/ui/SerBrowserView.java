/*
 * Composite that fills itself, with a 5-pixel margin on each side, with one tab folder holding at
 * most one browser tab and one summary tab. Each open method disposes the earlier tab of its kind,
 * adds a new tab showing the given view and selects it.
 */
package com.lm.serials.checkin.ui;

import com.lm.common.config.ConfigGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Tab folder holding a browser tab and a summary tab.
 */
public class SerBrowserView extends Composite {
	
	private CTabFolder serBrowserTabFolder;
	private CTabItem browserTabItem = null;
	private CTabItem summaryTabItem = null;
	
	public SerBrowserView (Composite parent, int style)
	{
		super(parent, style);
		setLayout(new FormLayout());
		createContent();
	}
	
	private void createContent()
	{
		serBrowserTabFolder = new CTabFolder(this, SWT.FLAT);
		serBrowserTabFolder.setSimple(false);
		serBrowserTabFolder.setSingle(false);
		
		ConfigGui.setControlProperties(this);
		ConfigGui.setCTabFolderOption(serBrowserTabFolder, 1);
		
		FormData foldeForm = new FormData();
		foldeForm.bottom = new FormAttachment(100, -5);
		foldeForm.right  = new FormAttachment(100, -5);
		foldeForm.top    = new FormAttachment(0, 5);
		foldeForm.left   = new FormAttachment(0, 5);
		
		serBrowserTabFolder.setLayoutData(foldeForm);
	}
	
	/**
	 * The view must already have the tab folder as parent, since setControl rejects controls with
	 * any other parent; getCTabFolder gives callers that parent.
	 */
	public void openBrowserTab(Composite browserView, String tabTitle)
	{
		if(browserTabItem != null)
			browserTabItem.dispose();
		
		browserTabItem = new CTabItem(serBrowserTabFolder, SWT.NONE);
		browserTabItem.setText(tabTitle);
		browserTabItem.setControl(browserView);
		serBrowserTabFolder.setSelection(browserTabItem);
	}
	
	public void openSummaryTab(Composite summaryView, String tabTitle)
	{
		if(summaryTabItem != null)
			summaryTabItem.dispose();
		
		summaryTabItem = new CTabItem(serBrowserTabFolder, SWT.NONE);
		summaryTabItem.setText(tabTitle);
		summaryTabItem.setControl(summaryView);
		serBrowserTabFolder.setSelection(summaryTabItem);
	}
	
	public CTabFolder getCTabFolder(){
		return serBrowserTabFolder;
	}
	
	/**
	 * This empty override turns off SWT's subclass check for this Composite subclass.
	 */
	@Override
	protected void checkSubclass() {
		
	}
	
	/**
	 * Null until openSummaryTab first runs; after a replacement it returns the new tab.
	 */
	public CTabItem getSummaryTabItem()
	{
		return summaryTabItem;
	}
}
