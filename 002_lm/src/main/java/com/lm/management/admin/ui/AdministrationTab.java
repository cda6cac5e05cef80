/*
 * Hosts the library administration area as a component inside an outer tab. The component fills
 * its assigned tab item and builds an inner tab folder with seven pages, including the purge
 * pages. The LmComponentContext passed in supplies that outer tab item: the constructor installs
 * this composite as its content, show() brings it to the front, and close() disposes it. Tab
 * labels come from a locale-specific resource bundle. The first page is selected after
 * construction.
 */
package com.lm.management.admin.ui;

import com.lm.LmComponent;
import com.lm.LmComponentContext;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.dboperator.bean.Staff;
import com.lm.management.admin.adminsettings.ui.AdminAndSettingsTab;
import com.lm.management.admin.itemclass.ui.ItemClassEditor;
import com.lm.management.admin.itemstatus.ui.ItemStatusTab;
import com.lm.management.admin.locationeditor.ui.LocationTab;
import com.lm.management.admin.noticeeditor.ui.NoticeTab;
import com.lm.management.admin.patron.ui.PatronTab;
import com.lm.management.admin.purge.ui.PurgeTab;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public class AdministrationTab extends Composite implements LmComponent {
	ResourceBundle messages;
	/**
	 * Set only by close(), and reported by isClosed().
	 */
	private boolean closed = false;
	/**
	 * Holds the outer tab item this component lives in; show() and close() reach it through
	 * getParentTab().
	 */
	private LmComponentContext context;
	
	public AdministrationTab(Composite parent, LmComponentContext context) {
		super(parent, SWT.NONE);
		
		this.context = context;
		// Makes this composite the content of the hosting tab item before any child controls are
		// built.
		this.context.getParentTab().setControl(AdministrationTab.this);
		
		this.setBackground(Config.getTheme().getBgBase());
		this.setLayout(new FormLayout());
	
		// Set messages
		messages = ResourceBundle.getBundle("com.lm.management.admin.message.MessagesBundleAdministrationTab", 
			new Locale(Config.getLanguage(), Config.getCountry()));
		
		final CTabFolder tabFolder = new CTabFolder(this, SWT.BORDER | SWT.FLAT);
		
		FormData fd_tabFolder = new FormData();
		// Offsets from the 0% edge give the folder a fixed size: 896 − 5 = 891 pixels wide and 659
		// − 5 = 654 pixels tall. It does not follow resizes of this composite.
		fd_tabFolder.bottom = new FormAttachment(0, 659);
		fd_tabFolder.top = new FormAttachment(0, 5);
		fd_tabFolder.right = new FormAttachment(0, 896);
		fd_tabFolder.left = new FormAttachment(0, 5);
		tabFolder.setLayoutData(fd_tabFolder);
		// Uses theme gradient 1, whereas PurgeTab uses gradient 2 for its nested folder.
		tabFolder.setSelectionBackground(Config.getTheme().getColorTabGradient(1), new int[] {100}, true);
		
		// 建立tab - 索書號
		CTabItem locationTabItem = new CTabItem(tabFolder, SWT.NONE);
		locationTabItem.setText(messages.getString("Location"));
		LocationTab locationTab = new LocationTab(tabFolder, SWT.NONE);
		locationTabItem.setControl(locationTab);

		// 建立tab - 通知單
		CTabItem noticeTabItem = new CTabItem(tabFolder, SWT.NONE);
		noticeTabItem.setText(messages.getString("Notice"));
		NoticeTab noticeTab = new NoticeTab(tabFolder, SWT.NONE);
		noticeTabItem.setControl(noticeTab);
		
		// 建立tab - 讀者相關
		CTabItem patronTabItem = new CTabItem(tabFolder, SWT.NONE);
		patronTabItem.setText(messages.getString("Patron"));
		PatronTab patronTab = new PatronTab(tabFolder, SWT.NONE);
		patronTabItem.setControl(patronTab);
		
		// 建立tab - 館藏類型
		CTabItem itemClassTabItem = new CTabItem(tabFolder, SWT.NONE);
		itemClassTabItem.setText(messages.getString("Item Class"));
		ItemClassEditor itemTab = new ItemClassEditor(tabFolder, SWT.NONE);
		itemClassTabItem.setControl(itemTab);
		
		// 建立tab - 在架狀態
		CTabItem itemStatusTabItem = new CTabItem(tabFolder, SWT.NONE);
		itemStatusTabItem.setText(messages.getString("Item Status"));
		ItemStatusTab itemStatusTab = new ItemStatusTab(tabFolder, SWT.NONE);
		itemStatusTabItem.setControl(itemStatusTab);
		
		// 建立tab - 系統執行
		CTabItem purgeTabItem = new CTabItem(tabFolder, SWT.NONE);
		purgeTabItem.setText(messages.getString("Purge"));
		// PurgeTab does its own per-page permission gating through LmSession once it is created
		// here.
		PurgeTab purgeTab = new PurgeTab(tabFolder, SWT.NONE);
		purgeTabItem.setControl(purgeTab);
		
		// 建立tab - 帳號與設定
		CTabItem adminAndSettingTabItem = new CTabItem(tabFolder, SWT.NONE);
		adminAndSettingTabItem.setText(messages.getString("Admin && Setting"));
		AdminAndSettingsTab adminSettingTab = new AdminAndSettingsTab(tabFolder, SWT.NONE);
		adminAndSettingTabItem.setControl(adminSettingTab);

		// 更改屬性
		ConfigGui.setControlProperties(this);
		ConfigGui.setControlProperties(tabFolder);
		 
		// 選到第一個tab		
		tabFolder.setSelection(0);
	}

	public void dispose() {
		super.dispose();
	}

	@Override
	protected void checkSubclass() {

	}

	@Override
	public void show() {
		// Selects the hosting tab in its own folder and then scrolls that folder so the tab is
		// visible.
		context.getParentTab().getParent().setSelection(context.getParentTab());
		context.getParentTab().getParent().showSelection();
	}

	@Override
	public int close() {
		// Marks the component closed, disposes the hosting tab item unless it is already disposed
		// (which also disposes this composite as its content), and returns 1.
		closed = true;
		if(closed){
			if(!context.getParentTab().isDisposed()){
				context.getParentTab().dispose();
			}
			return 1;
		}
		else{
			return 0;
		}
	}

	/**
	 * Stays false until close() has been called.
	 */
	@Override
	public boolean isClosed() {
		return closed;
	}

	/**
	 * Takes no action with the staff. Access control for the purge pages happens inside PurgeTab
	 * against LmSession.
	 */
	@Override
	public void updatePermission(Staff staff) {
		
	}

	/**
	 * Always reports no unsaved changes, so closing is never held back for this component.
	 */
	@Override
	public boolean checkDirty() {
		return false;
	}
}
