/*
 * Builds the record list browser panel: a title label at top left, a nine-column table in the
 * middle and a command bar along the bottom. All three are placed with form attachments and
 * coloured from the configured theme. Display texts are read from a resource bundle before any
 * widget exists, so the table headers, combo items and title come out localized. Once the table is
 * built, the constructor hands itself to MainCompositeLogic, which fills the table and wires the
 * listeners, and then fills the command bar's filter combo. A browser composite passed to
 * setRecordListBrowser is shared with the command bar and is notified by the logic after each
 * table refresh.
 */
package com.lm.common.recordlist.browser;

import com.lm.common.config.Config;
import com.lm.common.recordlist.RecordListManager;
import com.swtdesigner.SWTResourceManager;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class MainComposite extends Composite {
	/**
	 * These lookups are field initializers, which run after the Composite super constructor
	 * returns but before the constructor body, so appLang is ready by the time initializeLanguage
	 * runs.
	 */
	private RecordListManager recordListManager = RecordListManager.getInstance();
	protected ResourceBundle appLang = recordListManager.getEnvLanguage("com.lm.common.recordlist.browser.message.MessagesBundle");
	
	/**
	 * Each text field starts out holding its own bundle key and is overwritten by
	 * initializeLanguage. ResourceBundle.getString throws MissingResourceException for an absent
	 * key rather than leaving this default in place.
	 */
	private String RECLIST_BROWSER_NO_COLUMN = "RECLIST_BROWSER_NO_COLUMN";
	private String RECLIST_BROWSER_NAME_COLUMN = "RECLIST_BROWSER_NAME_COLUMN";
	private String RECLIST_BROWSER_TYPE_COLUMN = "RECLIST_BROWSER_TYPE_COLUMN";
	private String RECLIST_BROWSER_CREATOR_COLUMN = "RECLIST_BROWSER_CREATOR_COLUMN";
	private String RECLIST_BROWSER_NUMC_COLUMN = "RECLIST_BROWSER_NUMC_COLUMN";
	private String RECLIST_BROWSER_STATUS_COLUMN = "RECLIST_BROWSER_STATUS_COLUMN";
	private String RECLIST_BROWSER_DATED_COLUMN = "RECLIST_BROWSER_DATED_COLUMN";
	
	private String RECLIST_BROWSER_ALL_COMBO_ITEM = "RECLIST_BROWSER_ALL_COMBO_ITEM";
	private String RECLIST_BROWSER_USED_COMBO_ITEM = "RECLIST_BROWSER_ALL_COMBO_ITEM";
	private String RECLIST_BROWSER_EMPTY_COMBO_ITEM = "RECLIST_BROWSER_ALL_COMBO_ITEM";
	
	private String RECLIST_BROWSER_MAIN_TITLE = "RECLIST_BROWSER_MAIN_TITLE";
	
	private Label recordListBrowserLabel;
	protected Table recordListTable;
	protected MainCompositeLogic mainCompLogic;
	/**
	 * Filled by MainCompositeLogic.refreshTable with the rows of the latest refresh, in table
	 * order.
	 */
	protected TableItem tableItem[];
	protected CmdBarComp cmdBarComp;
	/**
	 * Null until setRecordListBrowser is called; while it is null, a table refresh fires no open
	 * event.
	 */
	protected RListBrowserComposite listManagerComposite;

	protected TableColumn noTableColumn;
	protected TableColumn nameTableColumn;
	protected TableColumn typeTableColumn; 
	protected TableColumn ownerTableColumn; 
	protected TableColumn recordsTableColumn; 
	protected TableColumn statusTableColumn; 
	protected TableColumn updatedTableColumn; 
	/**
	 * Cells at indexes 7 and 8 of each row; refreshTable reads index 7 to recount the records of a
	 * list.
	 */
	protected TableColumn recordIDColumn;
	protected TableColumn ownerIDColumn;

	public MainComposite(Composite parent, int style) {
    	super(parent, style);
    	this.setLayout(new FillLayout());
    	
    	// Must come before createTable and setComponentsLanguage, which read the localized strings
    	// this call stores.
    	initializeLanguage();
    	
    	setFont(SWTResourceManager.getFont("", 10, SWT.NORMAL));
    	
    	setBackground(Config.getTheme().getBgBase());
    	setForeground(Config.getTheme().getBgBase());
    	setLayout(new FormLayout());
   
		// The command bar hangs from the bottom edge. Its top is 40 px and its bottom 12 px above
		// the composite's bottom, giving a 28 px strip inset 5 px on the left and right.
		cmdBarComp = new CmdBarComp(this, org.eclipse.swt.SWT.NONE);
		final FormData formData_cmdBarComp = new FormData();
		formData_cmdBarComp.top = new FormAttachment(100, -40);
		formData_cmdBarComp.bottom = new FormAttachment(100, -12);
		formData_cmdBarComp.right = new FormAttachment(100, -5);
		formData_cmdBarComp.left = new FormAttachment(0, 5);
		cmdBarComp.setLayoutData(formData_cmdBarComp);
		
		recordListBrowserLabel = new Label(this, SWT.NONE);
		recordListBrowserLabel.setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 14, SWT.BOLD));
		final FormData formData_recordListBrowserLabel = new FormData();
		recordListBrowserLabel.setBackground(Config.getTheme().getBgBase());
		formData_recordListBrowserLabel.bottom = new FormAttachment(0, 25);
		formData_recordListBrowserLabel.right = new FormAttachment(0, 200);
		formData_recordListBrowserLabel.top = new FormAttachment(0, 5);
		formData_recordListBrowserLabel.left =new FormAttachment(0, 10);
		recordListBrowserLabel.setLayoutData(formData_recordListBrowserLabel);
		// Placeholder only; setComponentsLanguage replaces it with the bundle title at the end of
		// the constructor.
		recordListBrowserLabel.setText("Record List Browser");
		
		createTable();
		// Created only after the table and command bar exist, because the logic constructor fills
		// the table at once and attaches listeners to both.
		mainCompLogic = new MainCompositeLogic(this);
		
		setComponentsLanguage();
	}
	
	/**
	 * Columns are created in the order the logic writes cells: 0 number, 1 name, 2 type, 3
	 * creator, 4 record count, 5 status, 6 update date, then the hidden 7 and 8. Reordering them
	 * here would put every cell under the wrong header.
	 */
	public void createTable() {
		recordListTable = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
		final FormData formData_recordListTable = new FormData();
		// The table runs from 35 px below the top to 45 px above the bottom, leaving a 5 px gap
		// above the command bar, whose top sits 40 px above the bottom.
		formData_recordListTable.bottom = new FormAttachment(100, -45);
		formData_recordListTable.right = new FormAttachment(100, -5);
		formData_recordListTable.top = new FormAttachment(0, 35);
		formData_recordListTable.left = new FormAttachment(0, 5);
		recordListTable.setLayoutData(formData_recordListTable);
		recordListTable.setLinesVisible(true);
		recordListTable.setHeaderVisible(true);
		
		recordListTable.setFont(Config.getTheme().getFontText());
		recordListTable.setBackground(Config.getTheme().getBgTable());
		
		noTableColumn = new TableColumn(recordListTable, SWT.NONE);
		noTableColumn.setText(RECLIST_BROWSER_NO_COLUMN);
		
		nameTableColumn = new TableColumn(recordListTable, SWT.NONE);
		nameTableColumn.setText(RECLIST_BROWSER_NAME_COLUMN);
		
		typeTableColumn = new TableColumn(recordListTable, SWT.NONE);
		typeTableColumn.setText(RECLIST_BROWSER_TYPE_COLUMN);
		
		ownerTableColumn = new TableColumn(recordListTable, SWT.NONE);
		ownerTableColumn.setText(RECLIST_BROWSER_CREATOR_COLUMN);
		
		recordsTableColumn = new TableColumn(recordListTable, SWT.NONE);
		recordsTableColumn.setText(RECLIST_BROWSER_NUMC_COLUMN);
		
		statusTableColumn = new TableColumn(recordListTable, SWT.NONE);
		statusTableColumn.setText(RECLIST_BROWSER_STATUS_COLUMN);
		
		updatedTableColumn = new TableColumn(recordListTable, SWT.NONE);
		updatedTableColumn.setText(RECLIST_BROWSER_DATED_COLUMN);
		
		// hidden columns holding the record list id and the creator id
		recordIDColumn = new TableColumn(recordListTable, SWT.NONE);
		// Zero width and no resizing keep the ids out of view, while their cell text stays
		// readable through TableItem.getText.
		recordIDColumn.setWidth(0);
		recordIDColumn.setText("");
		recordIDColumn.setResizable(false);
		
		ownerIDColumn = new TableColumn(recordListTable, SWT.NONE);
		ownerIDColumn.setWidth(0);
		ownerIDColumn.setText("");
		ownerIDColumn.setResizable(false);
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}
	
	/**
	 * Runs once from the constructor. Widgets created after this call take these values; the label
	 * created before it still needs setComponentsLanguage.
	 */
	private void initializeLanguage() {
		RECLIST_BROWSER_NO_COLUMN				= appLang.getString("RECLIST_BROWSER_NO_COLUMN");
		RECLIST_BROWSER_NAME_COLUMN 			= appLang.getString("RECLIST_BROWSER_NAME_COLUMN");
		RECLIST_BROWSER_TYPE_COLUMN 			= appLang.getString("RECLIST_BROWSER_TYPE_COLUMN");
		RECLIST_BROWSER_CREATOR_COLUMN 			= appLang.getString("RECLIST_BROWSER_CREATOR_COLUMN");
		RECLIST_BROWSER_NUMC_COLUMN   			= appLang.getString("RECLIST_BROWSER_NUMC_COLUMN");
		RECLIST_BROWSER_STATUS_COLUMN     		= appLang.getString("RECLIST_BROWSER_STATUS_COLUMN");
		RECLIST_BROWSER_DATED_COLUMN        	= appLang.getString("RECLIST_BROWSER_DATED_COLUMN");
		
		RECLIST_BROWSER_ALL_COMBO_ITEM      	= appLang.getString("RECLIST_BROWSER_ALL_COMBO_ITEM");
		RECLIST_BROWSER_USED_COMBO_ITEM       	= appLang.getString("RECLIST_BROWSER_USED_COMBO_ITEM");
		RECLIST_BROWSER_EMPTY_COMBO_ITEM     	= appLang.getString("RECLIST_BROWSER_EMPTY_COMBO_ITEM");
		
		RECLIST_BROWSER_MAIN_TITLE = appLang.getString("RECLIST_BROWSER_MAIN_TITLE");

	}
	
	/**
	 * Clears the filter combo first so that repeated calls do not add duplicates, then shows the
	 * All entry as the starting filter. The logic's refreshByDisplayFilter later maps this text
	 * back to a status code.
	 */
	private void setComponentsLanguage() {
		cmdBarComp.filterCombo.removeAll();
		cmdBarComp.filterCombo.setText(RECLIST_BROWSER_ALL_COMBO_ITEM);
		cmdBarComp.filterCombo.add(RECLIST_BROWSER_ALL_COMBO_ITEM);
		cmdBarComp.filterCombo.add(RECLIST_BROWSER_USED_COMBO_ITEM);
		cmdBarComp.filterCombo.add(RECLIST_BROWSER_EMPTY_COMBO_ITEM);
		
		recordListBrowserLabel.setText(RECLIST_BROWSER_MAIN_TITLE);
	}
	
	/**
	 * Keeps the browser for the notification sent after each refresh and passes it on to the
	 * command bar.
	 */
	protected void setRecordListBrowser(RListBrowserComposite Composite) {
		listManagerComposite = Composite;
		cmdBarComp.setRecordListBrowser(listManagerComposite);
	}
}
