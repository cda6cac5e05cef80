/*
 * Builds one item-status page: a six-column table and Add, Remove and Edit notes buttons. All of
 * these are handed to a SubItemStatusTabImpl created for the page's status character, and that
 * object performs every button action and fills the table when showTable is called. Initial button
 * states come first from the status character, then from permissions 170 (add and remove) and 112
 * (edit notes). The table's selection listener repeats that sequence each time the selection
 * changes. For status 'n' the table and Edit notes are hidden and Remove does not depend on a
 * selection. For status 'l' Remove is hidden.
 */
package com.lm.management.admin.itemstatus.ui;

import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.management.admin.itemstatus.SubItemStatusTabImpl;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class SubItemStatusTab extends Composite {

	// initialize table column numbers
	public static final int COLUMN_ITEMID = 0;
	public static final int COLUMN_BARCODE = 1;
	public static final int COLUMN_TITLE = 2;
	public static final int COLUMN_CALLNUM = 3;
	public static final int COLUMN_LOCATION = 4;
	public static final int COLUMN_STAFF = 5;
	public static final int COLUMN_COUNT = 6;

	// members
	private SubItemStatusTabImpl myImpl;
	private Table table;
	
	/**
	 * markAsStatus is final so the table listener can test it on every selection.
	 */
	public SubItemStatusTab (Composite parent, int style, final char markAsStatus) {
		super (parent, style);
		setBackground(Config.getTheme().getBgBase());
		setLayout(new FormLayout());
		
		// set the language resource
		ResourceBundle messages = ResourceBundle.getBundle(
				"com.lm.management.admin.itemstatus.message.MessagesBundleItemStatus",
				new Locale(Config.getLanguage(), Config.getCountry()));
		
		// VIRTUAL lets the table create its items lazily, and FULL_SELECTION highlights the whole
		// row rather than only the first cell.
		table = new Table(this, SWT.VIRTUAL | SWT.BORDER | SWT.FULL_SELECTION);
		table.setFont(Config.getTheme().getFontText());
		FormData fd_table = new FormData();
		// Stops 35 pixels above the bottom, leaving room for the 24-pixel button row that sits 29
		// to 5 pixels above the bottom edge.
		fd_table.bottom = new FormAttachment(100, -35);
		fd_table.top = new FormAttachment(0, 5);
		fd_table.right = new FormAttachment(100, -5);
		fd_table.left = new FormAttachment(0, 5);
		table.setLayoutData(fd_table);
		table.setLayout(new FormLayout());
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		// build table columns
		TableColumn itemIdCol = new TableColumn(table, SWT.NONE);
		itemIdCol.setWidth(120);
		itemIdCol.setText(messages.getString("SubSubTab.itemId"));

		TableColumn barcodeCol = new TableColumn(table, SWT.NONE);
		barcodeCol.setWidth(150);
		barcodeCol.setText(messages.getString("SubSubTab.barcode"));

		TableColumn titleCol = new TableColumn(table, SWT.NONE);
		titleCol.setWidth(200);
		titleCol.setText(messages.getString("SubSubTab.title"));

		TableColumn callCol = new TableColumn(table, SWT.NONE);
		callCol.setWidth(120);
		callCol.setText(messages.getString("SubSubTab.callNumber"));

		TableColumn locationCol = new TableColumn(table, SWT.NONE);
		locationCol.setWidth(120);
		locationCol.setText(messages.getString("SubSubTab.location"));

		TableColumn staffCol = new TableColumn(table, SWT.NONE);
		staffCol.setWidth(120);
		staffCol.setText(messages.getString("SubSubTab.staff"));
		
		final Button addButton = new Button(this, SWT.FLAT);
		FormData fd_addButton = new FormData();
		fd_addButton.bottom = new FormAttachment(100, -5);
		fd_addButton.top = new FormAttachment(100, -29);
		// Add spans x 5 to 70 and Remove spans 75 to 140, leaving a 5-pixel gap between them.
		fd_addButton.right = new FormAttachment(0, 70);
		fd_addButton.left = new FormAttachment(0, 5);
		addButton.setLayoutData(fd_addButton);
		addButton.setFont(Config.getTheme().getFontBold());
		addButton.setBackground(Config.getTheme().getBgBase());
		addButton.setText("&Add");
		
		final Button removeButton = new Button(this, SWT.FLAT);
		FormData fd_removeButton = new FormData();
		fd_removeButton.bottom = new FormAttachment(100, -5);
		fd_removeButton.top = new FormAttachment(100, -29);
		fd_removeButton.right = new FormAttachment(0, 140);
		fd_removeButton.left = new FormAttachment(0, 75);
		removeButton.setLayoutData(fd_removeButton);
		removeButton.setFont(Config.getTheme().getFontBold());
		removeButton.setBackground(Config.getTheme().getBgBase());
		removeButton.setText("&Remove");
		
		final Button editNotesButton = new Button(this, SWT.FLAT);
		FormData fd_editNotesButton = new FormData();
		// Pinned to the table's right edge and 75 pixels wide, so it tracks the table width, and
		// aligned vertically with the Remove button.
		fd_editNotesButton.left = new FormAttachment(table, -75, SWT.RIGHT);
		fd_editNotesButton.bottom = new FormAttachment(removeButton, 0, SWT.BOTTOM);
		fd_editNotesButton.right = new FormAttachment(table, 0, SWT.RIGHT);
		fd_editNotesButton.top = new FormAttachment(removeButton, 0, SWT.TOP);
		editNotesButton.setLayoutData(fd_editNotesButton);
		editNotesButton.setText("&Edit notes");
		editNotesButton.setFont(Config.getTheme().getFontBold());
		editNotesButton.setBackground(Config.getTheme().getBgBase());
		
		// adjust button status based on current status
		
		// disable remove button first (for all tabs except non-circulating)
		if (markAsStatus != 'n') removeButton.setEnabled(false);
		// Disabled until the table listener sees a selected row.
		editNotesButton.setEnabled(false);
		
		// check permissions to enable/disable actions if necessary
		if (!LmSession.hasPermission(170)) {
			addButton.setEnabled(false);
			removeButton.setEnabled(false);
		}
		if (!LmSession.hasPermission(112)) editNotesButton.setEnabled(false);
		
		// hide components based on current item status
		if (markAsStatus == 'n') {
			table.setVisible(false);
			editNotesButton.setVisible(false);
		} else if (markAsStatus == 'l') {
			// For 'l' the Remove button stays created but hidden, and its enabled state still
			// changes on selection.
			removeButton.setVisible(false);
		}
		
		// instantiate the instance of the implementation class
		myImpl = new SubItemStatusTabImpl(markAsStatus);
		myImpl.setAddButtonInstance(addButton);
		myImpl.setRemoveButtonInstance(removeButton);
		myImpl.setResourceBundleInstance(messages);
		myImpl.setTableInstance(table);
		// The shell is taken from the parent.
		myImpl.setShellInstance(parent.getShell());
		myImpl.setStyleInstance(style);
		
		
		// add buttons listeners	
		
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				myImpl.addButtonClick();
			}
		});
		
		
		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				myImpl.removeButtonClick();
			}
		});
		
		editNotesButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				myImpl.editNotesButtonClick();
				
			}
		});
		
		// add action listeners
		
		table.addSelectionListener(new SelectionAdapter () {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Skipped for 'n', whose Remove state does not depend on a selection and whose
				// Edit notes button is hidden.
				if (markAsStatus != 'n') {
					// An index of -1 means no row is selected, so both row actions are disabled
					// again.
					if (table.getSelectionIndex() > -1) {
						removeButton.setEnabled(true);
						editNotesButton.setEnabled(true);
					} else {
						removeButton.setEnabled(false);
						editNotesButton.setEnabled(false);
					}
				}
				
				// check permissions to enable/disable actions if necessary
				if (!LmSession.hasPermission(170)) {
					addButton.setEnabled(false);
					removeButton.setEnabled(false);
				}
				if (!LmSession.hasPermission(112)) editNotesButton.setEnabled(false);
				
				
			}
		});
	}

	/**
	 * Only delegates; child widgets are disposed along with the composite.
	 */
	public void dispose () {
		super.dispose();
	}

	protected void checkSubclass () {
		// this function does nothing, with the blank implementation
		// to override the default security one that may disable the subclassing
	}
	
	/**
	 * This function is called by the parent tab to populate the table component.
	 */
	public void showTable() {
		// ItemStatusTab calls this when the user switches to this page; loading the rows is left
		// entirely to the implementation object.
		myImpl.showTable();
	}
	
}
