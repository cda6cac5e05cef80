/*
 * Builds the item-status definition panel: a bordered table with thirteen localized column headers
 * above a right-aligned row of Add, Edit and Delete buttons. Loading rows and all button behaviour
 * are delegated to a DefineStatusSubTabImpl. The constructor hands that impl the shell, the three
 * buttons, the resource bundle and the table, and then asks it to fill the table. After that,
 * selecting a row calls the impl's enable check and each button click calls the matching impl
 * handler.
 */
package com.lm.management.admin.itemstatus.ui;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.management.admin.itemstatus.DefineStatusSubTabImpl;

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

public class DefineStatusSubTab extends Composite {
	private Table table1;
	private ResourceBundle messages;
	private final Button deleteButton;
	private final Button addButton;
	private final Button editButton;
	/**
	 * Created once per sub-tab and kept in a field because the anonymous listeners below call into
	 * it for every action.
	 */
	private DefineStatusSubTabImpl impl;
	public DefineStatusSubTab(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());
		
		// The locale comes from the configured language and country, and every column header below
		// is looked up in this bundle. A key missing from the bundle and its fallbacks makes
		// getString throw MissingResourceException, and the panel is not built.
		messages = ResourceBundle.getBundle("com.lm.management.admin.itemstatus.message.MessagesBundleItemStatus",new Locale(Config.getLanguage(),Config.getCountry()));
		
		// FULL_SELECTION lets a click anywhere in a row select the whole row, which fires the
		// selection listener registered below.
		table1 = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
		FormData fd_table1 = new FormData();
		// The bottom edge sits 35 px above the composite's bottom, which fits the 25 px button row
		// (from -30 to -5) plus a 5 px gap.
		fd_table1.bottom = new FormAttachment(100, -35);
		fd_table1.right = new FormAttachment(100, -5);
		fd_table1.top = new FormAttachment(0, 5);
		fd_table1.left = new FormAttachment(0, 5);
		table1.setLayoutData(fd_table1);
		table1.setLinesVisible(true);
		table1.setHeaderVisible(true);
		
		// The order of these column creations sets the column indexes, from 0 for item status to
		// 12 for the flag column.
		TableColumn colItemStatus = new TableColumn(table1, SWT.NONE);
		colItemStatus.setWidth(100);
		colItemStatus.setText(messages.getString("DefineStatusSubTab.colItemStatus"));
		
		TableColumn colEnDesc = new TableColumn(table1, SWT.NONE);
		colEnDesc.setWidth(100);
		colEnDesc.setText(messages.getString("DefineStatusSubTab.colEnDesc"));
		
		TableColumn colThDesc = new TableColumn(table1, SWT.NONE);
		colThDesc.setWidth(100);
		colThDesc.setText(messages.getString("DefineStatusSubTab.colThDesc"));
		
		TableColumn colCheckOut = new TableColumn(table1, SWT.NONE);
		colCheckOut.setWidth(100);
		colCheckOut.setText(messages.getString("DefineStatusSubTab.colCheckOut"));
		
		TableColumn colCheckIn = new TableColumn(table1, SWT.NONE);
		colCheckIn.setWidth(100);
		colCheckIn.setText(messages.getString("DefineStatusSubTab.colCheckIn"));
		
		TableColumn colBlkCheckIn = new TableColumn(table1, SWT.NONE);
		colBlkCheckIn.setWidth(100);
		colBlkCheckIn.setText(messages.getString("DefineStatusSubTab.colBlkCheckIn"));

		TableColumn colRenew = new TableColumn(table1, SWT.NONE);
		colRenew.setWidth(100);
		colRenew.setText(messages.getString("DefineStatusSubTab.colRenew"));

		TableColumn colClm_Rtn = new TableColumn(table1, SWT.NONE);
		colClm_Rtn.setWidth(100);
		colClm_Rtn.setText(messages.getString("DefineStatusSubTab.colClm_Rtn"));
		
		
		TableColumn colReserve = new TableColumn(table1, SWT.NONE);
		colReserve.setWidth(100);
		colReserve.setText(messages.getString("DefineStatusSubTab.colReserve"));
		
		
		TableColumn colMissing = new TableColumn(table1, SWT.NONE);
		colMissing.setWidth(100);
		colMissing.setText(messages.getString("DefineStatusSubTab.colMissing"));


		TableColumn colLost = new TableColumn(table1, SWT.NONE);
		colLost.setWidth(100);
		colLost.setText(messages.getString("DefineStatusSubTab.colLost"));

		TableColumn colRecall = new TableColumn(table1, SWT.NONE);
		colRecall.setWidth(100);
		colRecall.setText(messages.getString("DefineStatusSubTab.colRecall"));

		TableColumn colFlag = new TableColumn(table1, SWT.NONE);
		colFlag.setWidth(100);
		colFlag.setText(messages.getString("DefineStatusSubTab.colFlag"));
		
		deleteButton= new Button(this, SWT.FLAT);
		FormData fd_deleteButton = new FormData();
		fd_deleteButton.left = new FormAttachment(100, -100);
		fd_deleteButton.top = new FormAttachment(100, -30);
		fd_deleteButton.bottom = new FormAttachment(100, -5);
		// Delete runs from 100 px left of the right edge to the table's right edge, which is 5 px
		// in, so it is 95 px wide.
		fd_deleteButton.right = new FormAttachment(table1, 0, SWT.RIGHT);
		deleteButton.setLayoutData(fd_deleteButton);
		// The ampersand makes the next letter the keyboard mnemonic, so Alt+D presses the button.
		// Edit and Add do the same with E and A.
		deleteButton.setText("&Delete");
		
		editButton = new Button(this, SWT.FLAT);
		FormData fd_editButton = new FormData();
		fd_editButton.left = new FormAttachment(100, -200);
		fd_editButton.bottom = new FormAttachment(deleteButton, 0, SWT.BOTTOM);
		// Edit ends 5 px left of Delete and starts 200 px from the right edge, so it is also 95 px
		// wide. Add repeats this against Edit at 300 px.
		fd_editButton.right = new FormAttachment(deleteButton, -5, SWT.LEFT);
		fd_editButton.top = new FormAttachment(deleteButton, 0, SWT.TOP);
		editButton.setLayoutData(fd_editButton);
		editButton.setText("&Edit");
		
		addButton = new Button(this, SWT.FLAT);
		FormData fd_addButton = new FormData();
		fd_addButton.left = new FormAttachment(100, -300);
		fd_addButton.bottom = new FormAttachment(editButton, 0, SWT.BOTTOM);
		fd_addButton.right = new FormAttachment(editButton, -5, SWT.LEFT);
		fd_addButton.top = new FormAttachment(editButton, 0, SWT.TOP);
		addButton.setLayoutData(fd_addButton);
		addButton.setText("&Add");
		
		ConfigGui.setControlProperties(this);
		
		// This is applied to the composite first and then to each direct child, so the table and
		// the three buttons get the same settings as the panel.
		ConfigGui.setControlProperties(this.getChildren());
		
		impl = new DefineStatusSubTabImpl();
		impl.setShell(parent.getShell());
		impl.setAddButton(this.addButton);
		impl.setEditButton(this.editButton);
		impl.setDeleteButton(this.deleteButton);
		impl.setMessages(this.messages);
		impl.setTable(this.table1);
		// Every widget and the bundle are handed to the impl before this call, so the rows are
		// filled only after the impl has its full set of references.
		impl.refreshDataToTableScreen();
		
		table1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Runs on every selection change in the table, so button enablement follows the
				// current row.
				impl.checkEnableButton();
			}
		});
		
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				impl.addButtonClick();
			}
		});
		
		editButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				impl.editButtonClick();
			}
		});
		
		deleteButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				impl.deleteButtonClick();
			}
		});
	}
	
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}
}
