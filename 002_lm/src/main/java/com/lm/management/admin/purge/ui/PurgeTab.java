/*
 * Builds the purge section of the administration screen: a tab folder with five pages, one per
 * kind of stored record that can be purged. Each page is its own composite, created as a child of
 * the folder and attached to a tab item, with the tab labels read from a locale-specific resource
 * bundle. The pages are gated by staff permission through LmSession. The first page is gated once
 * at construction, and after that a selection listener re-checks the matching permission each time
 * a tab is chosen. A denied page is disabled and a warning is shown.
 */
package com.lm.management.admin.purge.ui;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmSession;
import com.lm.common.misc.Messenger;
import com.lm.management.admin.purge.expiredpatron.ui.PurgeExpiredPatronTab;
import com.lm.management.admin.purge.headingchange.ui.PurgeHeadingChangeTab;
import com.lm.management.admin.purge.oldcircfinetran.ui.PurgeOldCircAndFineTranTab;
import com.lm.management.admin.purge.opacstat.ui.PurgeOpacStatTab;
import com.lm.management.admin.purge.purgefine.ui.PurgeFineTab;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public class PurgeTab extends Composite {	
	/**
	 * Positions of the pages in the folder. These must match the order in which the tab items are
	 * created below (0 through 4), because the listener finds the page by comparing
	 * getSelectionIndex() against them.
	 */
	private static int INDEX_EXPIRE_PTN = 0;
	private static int INDEX_OPAC_STAT = 1;
	private static int INDEX_OLD_CIRC_N_FINE_TRAN = 2;
	private static int INDEX_HEADING_CHG = 3;
	private static int INDEX_FINE = 4;
	
	/**
	 * Permission codes passed to LmSession.hasPermission when the matching page is shown.
	 */
	private static final int EXPIRE_PTN_PERM = 128;
	private static final int OPAC_STAT_PERM = 400;
	private static final int CIRC_N_FINE_TRAN_PERM = 335;
	private static final int HEADING_CHG_PERM = 227;
	
	/**
	 * Messages
	 */
	private ResourceBundle messages;
		
	/**
	 * Left empty so SWT's subclass check raises no error for this Composite subclass.
	 */
	@Override
	protected void checkSubclass() {
	}
	
	public PurgeTab(Composite parent, int style) {
		super(parent, style);	
		
		setLayout(new FormLayout());
		
		// The locale comes from Config's language and country. A key missing from the bundle makes
		// getString throw MissingResourceException while the constructor runs.
		messages = ResourceBundle.getBundle("com.lm.management.admin.purge.message.MessagesBundlePurgeModule", 
			new Locale(Config.getLanguage(), Config.getCountry()));
		
		CTabFolder tabFolder = new CTabFolder(this, SWT.BORDER | SWT.FLAT);
		// Attaching to 0% and 100% with 5-pixel offsets keeps the folder inset by 5 pixels on
		// every side and lets it grow and shrink with this composite.
		FormData fd_tabFolder = new FormData();
		fd_tabFolder.bottom = new FormAttachment(100, -5);
		fd_tabFolder.right = new FormAttachment(100, -5);
		fd_tabFolder.top = new FormAttachment(0, 5);
		fd_tabFolder.left = new FormAttachment(0, 5);
		tabFolder.setLayoutData(fd_tabFolder);
		// A vertical gradient from the theme fills the selected tab, with the single 100 marking
		// where the gradient ends.
		tabFolder.setSelectionBackground(Config.getTheme().getColorTabGradient(2), new int[] {100}, true);
 		tabFolder.setForeground(Config.getTheme().getColorTextNorm());
		tabFolder.setBackground(Config.getTheme().getBgBase());
		
		// 過期讀者資料
		CTabItem expiredPatronTabItem = new CTabItem(tabFolder, SWT.NONE);
		expiredPatronTabItem.setText(messages.getString("PurgeTab.expiredPatronTabItem"));
		
		// Each page composite is parented to the tab folder and then bound with setControl, so the
		// folder shows it only while its tab is selected.
		PurgeExpiredPatronTab expiredPatronTab = new PurgeExpiredPatronTab(tabFolder, SWT.NONE);
		expiredPatronTabItem.setControl(expiredPatronTab);
		
		// OPAC搜尋紀錄
		CTabItem opacStatTabItem = new CTabItem(tabFolder, SWT.NONE);
		opacStatTabItem.setText(messages.getString("PurgeTab.opacStatTabItem"));

		PurgeOpacStatTab opacTab = new PurgeOpacStatTab(tabFolder, SWT.NONE);
		opacStatTabItem.setControl(opacTab);
		
		// 舊流通紀錄 + 舊罰款記錄
		CTabItem circAndFineTranTabItem = new CTabItem(tabFolder, SWT.NONE);
		circAndFineTranTabItem.setText(messages.getString("PurgeTab.circAndFineTranTabItem"));

		PurgeOldCircAndFineTranTab oldCircTab = new PurgeOldCircAndFineTranTab(tabFolder, SWT.NONE);
		circAndFineTranTabItem.setControl(oldCircTab);
		
		// 已刪除書目ID(系統訂正記錄)
		CTabItem headingChangeTabItem = new CTabItem(tabFolder, SWT.NONE);
		headingChangeTabItem.setText(messages.getString("PurgeTab.headingChangeTabItem"));
		
		PurgeHeadingChangeTab headingChangeTab = new PurgeHeadingChangeTab(tabFolder, SWT.NONE);
		headingChangeTabItem.setControl(headingChangeTab);
		
		// 已刪除罰款紀錄
		CTabItem fineTabItem = new CTabItem(tabFolder, SWT.NONE);
		fineTabItem.setText(messages.getString("PurgeTab.fineTabItem"));
		
		PurgeFineTab purgeFineTab = new PurgeFineTab(tabFolder, SWT.NONE);
		fineTabItem.setControl(purgeFineTab);
		
		// 更改屬性
		ConfigGui.setControlProperties(this);
		ConfigGui.setControlProperties(this.getChildren());
		ConfigGui.setControlProperties(tabFolder.getChildren());
		
		// 預設選到第一個tab
		expiredPatronTab.setEnabled(LmSession.hasPermission(EXPIRE_PTN_PERM));
		tabFolder.setSelection(0);
		
		// Add listener for check permission
		tabFolder.addSelectionListener(new SelectionAdapter() {
			// Runs on each user tab change and checks the permission again, so a change in the
			// session's permissions takes effect on the next selection. For example, choosing the
			// third tab gives index 2, which matches INDEX_OLD_CIRC_N_FINE_TRAN. Code 335 is then
			// checked, and oldCircTab is disabled with a warning if the permission is not held.
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// 過期讀者資料
				if (tabFolder.getSelectionIndex() == INDEX_EXPIRE_PTN) {
					boolean permitted = LmSession.hasPermission(EXPIRE_PTN_PERM);
					expiredPatronTab.setEnabled(permitted);
					if (permitted == false) {
						// The same "msgboxNoPermission" text is used for every denied page, shown
						// in a warning dialog over the folder's shell.
						Messenger.warn(tabFolder.getShell(), messages.getString("msgboxNoPermission"));
					}
				} else if (tabFolder.getSelectionIndex() == INDEX_OPAC_STAT) {
					// OPAC搜尋紀錄
					boolean permitted = LmSession.hasPermission(OPAC_STAT_PERM);
					opacTab.setEnabled(permitted);
					if (permitted == false) {
						Messenger.warn(tabFolder.getShell(), messages.getString("msgboxNoPermission"));
					}
				} else if (tabFolder.getSelectionIndex() == INDEX_OLD_CIRC_N_FINE_TRAN) {
					// 舊流通紀錄 + 舊罰款記錄
					boolean permitted = LmSession.hasPermission(CIRC_N_FINE_TRAN_PERM);
					oldCircTab.setEnabled(permitted);
					if (permitted == false) {
						Messenger.warn(tabFolder.getShell(), messages.getString("msgboxNoPermission"));
					}
				} else if (tabFolder.getSelectionIndex() == INDEX_HEADING_CHG) {
					// 已刪除書目ID(系統訂正記錄)
					boolean permitted = LmSession.hasPermission(HEADING_CHG_PERM);
					headingChangeTab.setEnabled(permitted);
					if (permitted == false) {
						Messenger.warn(tabFolder.getShell(), messages.getString("msgboxNoPermission"));
					}
				} else if (tabFolder.getSelectionIndex() == INDEX_FINE) {
					// 已刪除罰款紀錄
				}
			}
		});
	}
	
	/**
	 * Disposing this composite also disposes the tab folder and its page composites, since SWT
	 * disposes children with their parent.
	 */
	public void dispose() {
		super.dispose();
	}
}
