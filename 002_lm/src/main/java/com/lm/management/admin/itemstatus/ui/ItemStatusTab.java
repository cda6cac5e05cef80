/*
 * Builds the item status admin page as a tab folder that fills the composite, leaving a 5-pixel
 * margin. It holds five SubItemStatusTab pages, created with status characters 'u', 'n', 'p', 'm'
 * and 'l', plus one DefineStatusSubTab. Tab labels come from a resource bundle chosen by the
 * configured language and country. The selection listener maps the folder's selection index back
 * to a page through the INDEX_ constants. Those constants must therefore follow the order in which
 * the tab items are created. Switching to the library-use, repair, missing or lost tab reloads
 * that page's table through showTable.
 */
package com.lm.management.admin.itemstatus.ui;

import com.lm.common.config.Config;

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

/**
 * This is the class that handles the main tab, which holds the 6 sub tabs.
 */
public class ItemStatusTab extends Composite {

	/**
	 * Resolved once in the constructor and used there for the tab labels.
	 */
	private ResourceBundle messages;
	
	// tab index constants
	public static final int INDEX_MARK_LIB_USE = 0;
	/**
	 * Each value is the position at which the matching CTabItem is added below, so reordering the
	 * tabs means renumbering these.
	 */
	public static final int INDEX_MARK_NON_CIR = 1;
	public static final int INDEX_MARK_REPAIR = 2;
	public static final int INDEX_MARK_MISSING = 3;
	public static final int INDEX_MARK_LOST = 4;
	public static final int INDEX_DEFINE_STATUS = 5;
	
	/**
	 * Create the composite.
	 * 
	 * @param parent the parent component
	 * @param style style of this component
	 */
	public ItemStatusTab (Composite parent, int style) {
		super (parent, style);
		setBackground(Config.getTheme().getBgBase());
		setLayout(new FormLayout());
		
		// Declared final so the selection listener can ask it for the current index.
		final CTabFolder tabFolder = new CTabFolder(this, SWT.FLAT | SWT.BORDER);
		FormData fd_tabFolder = new FormData();
		fd_tabFolder.bottom = new FormAttachment(100, -5);
		fd_tabFolder.right = new FormAttachment(100, -5);
		fd_tabFolder.top = new FormAttachment(0, 5);
		fd_tabFolder.left = new FormAttachment(0, 5);
		tabFolder.setLayoutData(fd_tabFolder);
		tabFolder.setSelectionBackground(Config.getTheme().getColorTabGradient(2), new int[] { 100 }, true);
		tabFolder.setForeground(Config.getTheme().getColorTextNorm());
		tabFolder.setBackground(Config.getTheme().getBgBase());
		
		// A key missing from this bundle makes getString throw MissingResourceException, which
		// would abort the constructor.
		messages = ResourceBundle.getBundle(
				"com.lm.management.admin.itemstatus.message.MessagesBundleItemStatus",
				new Locale(Config.getLanguage(), Config.getCountry()));
		
		CTabItem libraryUseTabItem = new CTabItem(tabFolder, SWT.NONE);
		libraryUseTabItem.setText(messages.getString("ItemStatusTab.tabLibraryUse"));
		libraryUseTabItem.setFont(Config.getTheme().getFontText());
		// The character given to each page is the status that page manages, and it is handed on to
		// that page's SubItemStatusTabImpl.
		final SubItemStatusTab libUseTab = new SubItemStatusTab(tabFolder, SWT.NONE, 'u');
		libraryUseTabItem.setControl(libUseTab);
		
		CTabItem nonCirTabItem = new CTabItem(tabFolder, SWT.NONE);
		nonCirTabItem.setText(messages.getString("ItemStatusTab.tabNonCir"));
		nonCirTabItem.setFont(Config.getTheme().getFontText());
		// This page is never refreshed by the listener below, because index 1 matches none of its
		// branches.
		final SubItemStatusTab nonCirTab = new SubItemStatusTab(tabFolder, SWT.NONE, 'n');
		nonCirTabItem.setControl(nonCirTab);
		
		CTabItem repairTabItem = new CTabItem(tabFolder, SWT.NONE);
		repairTabItem.setText(messages.getString("ItemStatusTab.tabRepair"));
		repairTabItem.setFont(Config.getTheme().getFontText());
		final SubItemStatusTab repairTab = new SubItemStatusTab(tabFolder, SWT.NONE, 'p');
		repairTabItem.setControl(repairTab);
		
		CTabItem missingTabItem = new CTabItem(tabFolder, SWT.NONE);
		missingTabItem.setText(messages.getString("ItemStatusTab.tabMissing"));
		missingTabItem.setFont(Config.getTheme().getFontText());
		final SubItemStatusTab missingTab = new SubItemStatusTab(tabFolder, SWT.NONE, 'm');
		missingTabItem.setControl(missingTab);
		
		CTabItem lostTabItem = new CTabItem(tabFolder, SWT.NONE);
		lostTabItem.setText(messages.getString("ItemStatusTab.tabLost"));
		lostTabItem.setFont(Config.getTheme().getFontText());
		final SubItemStatusTab lostTab = new SubItemStatusTab(tabFolder, SWT.NONE, 'l');
		lostTabItem.setControl(lostTab);
		
		CTabItem defineStatusTabItem = new CTabItem(tabFolder, SWT.NONE);
		defineStatusTabItem.setText(messages.getString("ItemStatusTab.tabDefineStatus"));
		defineStatusTabItem.setFont(Config.getTheme().getFontText());
		// The define-status page is a different class and has no showTable call in the listener.
		final DefineStatusSubTab defineStatusTab = new DefineStatusSubTab(tabFolder, SWT.NONE);
		defineStatusTabItem.setControl(defineStatusTab);
		
		tabFolder.addSelectionListener(new SelectionAdapter () {
			public void widgetSelected (SelectionEvent event) {
				// populate the table when user switched to that tab
				
				if (tabFolder.getSelectionIndex() == INDEX_MARK_LIB_USE) {
					libUseTab.showTable();
				} else if (tabFolder.getSelectionIndex() == INDEX_MARK_REPAIR) {
					repairTab.showTable();
				} else if (tabFolder.getSelectionIndex() == INDEX_MARK_MISSING) {
					missingTab.showTable();
				} else if (tabFolder.getSelectionIndex() == INDEX_MARK_LOST) {
					lostTab.showTable();
				}
			}
		});
		
		// set the default tab to be this tab
		tabFolder.setSelection(INDEX_DEFINE_STATUS);
		
	}

	/**
	 * Only delegates; disposing the composite also disposes the tab folder and every page inside
	 * it.
	 */
	public void dispose () {
		
		super.dispose();
	}

	protected void checkSubclass () {
		// this function does nothing, with the blank implementation
		// to override the default security one that may disable the subclassing
		
	}

}
