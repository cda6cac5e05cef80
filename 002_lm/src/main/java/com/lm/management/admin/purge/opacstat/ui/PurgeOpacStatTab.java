/*
 * Fills the composite, with a 5 px margin, with a themed CTabFolder holding two purge tabs: the
 * search-statistics tab and the export-statistics tab. Tab titles come from the same purge message
 * bundle.
 */
package com.lm.management.admin.purge.opacstat.ui;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public class PurgeOpacStatTab extends Composite {
	
	private ResourceBundle messages;

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public void dispose() {
		super.dispose();
	}
	
	public PurgeOpacStatTab(Composite parent, int style) {
		super(parent, style);
		
		setLayout(new FormLayout());
		
		this.messages = ResourceBundle.getBundle("com.lm.management.admin.purge.message.MessagesBundlePurgeModule", new Locale(Config.getLanguage(), Config.getCountry()));
		
		CTabFolder tabFolder = new CTabFolder(this, SWT.BORDER | SWT.FLAT);
		FormData fd_tabFolder = new FormData();
		fd_tabFolder.bottom = new FormAttachment(100, -5);
		fd_tabFolder.right = new FormAttachment(100, -5);
		fd_tabFolder.top = new FormAttachment(0, 5);
		fd_tabFolder.left = new FormAttachment(0, 5);
		tabFolder.setLayoutData(fd_tabFolder);
		// Tab colours are taken from Config.getTheme(), so they follow the configured theme.
		tabFolder.setSelectionBackground(Config.getTheme().getColorTabGradient(2), new int[] {100}, true);
		tabFolder.setForeground(Config.getTheme().getColorTextNorm());
		tabFolder.setBackground(Config.getTheme().getBgBase());
		
		CTabItem opacSrchStatTabItem = new CTabItem(tabFolder, SWT.NONE);
		opacSrchStatTabItem.setText(messages.getString("PurgeOpacStatTab.opacSrchStatTabItem"));
		
		// Each tab's content is created with tabFolder as its parent, which CTabItem.setControl
		// requires.
		PurgeOpacSearchStatTab searchTab = new PurgeOpacSearchStatTab(tabFolder, SWT.NONE);
		opacSrchStatTabItem.setControl(searchTab);
		
		CTabItem opacExpStatTabItem = new CTabItem(tabFolder, SWT.NONE);
		opacExpStatTabItem.setText(messages.getString("PurgeOpacStatTab.opacExpStatTabItem"));
		
		PurgeOpacExportStatTab exportTab = new PurgeOpacExportStatTab(tabFolder, SWT.NONE);
		opacExpStatTabItem.setControl(exportTab);
		
		ConfigGui.setControlProperties(this);
		ConfigGui.setControlProperties(this.getChildren());
		// Both tab contents are children of the folder, not of this composite, so this third call
		// is the one that reaches them.
		ConfigGui.setControlProperties(tabFolder.getChildren());
		
		// The search-statistics tab is shown first.
		tabFolder.setSelection(0);
	}

}
