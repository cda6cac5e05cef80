/*
 * Builds the lock monitor view: a read-only combo choosing Record, Record List or Template locks,
 * an all/current client radio group with Refresh, a virtual check table of locks, and Clear
 * Selected and Clear All buttons. The table is backed by an input list the caller owns and shares
 * with the controller. The view empties that list on every interface change, and updateTable
 * resizes the table to it after it is filled. updateInterface decides which controls are enabled
 * from the combo text and a permission flag.
 */
package com.lm.management.monitor;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.lmoperator.TableSortColumn;
import com.lm.common.lmoperator.view.TableOperator;

import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class LockMonitorComposite extends Composite {
	private Combo lockerViewerCombo;
	private Button  clearAllButton, clearSelectedButton, refreshButton,
				currentClientButton, allClientButton;
	private Table table;
	private Label selectTypeLabel;
	private Group chooseScopeGroup;
	
	private ResourceBundle messages;
	
	/**
	 * This is the same list instance the caller passes in; clearTable empties it in place, so
	 * every holder sees the change.
	 */
	private ArrayList<LockMonitorRecord> input;

	public LockMonitorComposite(Composite parent, ArrayList<LockMonitorRecord> input) {
		super(parent, SWT.NONE);
		
		setLayout(new FormLayout());
		
		
		this.input = input;
		
		messages = ResourceBundle.getBundle("com.lm.management.monitor.message.MessagesBundle", new Locale(Config.getLanguage(), Config.getCountry()));
		
		
		this.selectTypeLabel = new Label(this, SWT.NONE);
		final FormData fd_selectTypeLabel = new FormData();
		fd_selectTypeLabel.right = new FormAttachment(0, 95);
		fd_selectTypeLabel.bottom = new FormAttachment(0, 25);
		fd_selectTypeLabel.top = new FormAttachment(0, 5);
		fd_selectTypeLabel.left = new FormAttachment(0, 5);
		selectTypeLabel.setLayoutData(fd_selectTypeLabel);
		
		lockerViewerCombo = new Combo(this, SWT.READ_ONLY);
		lockerViewerCombo.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Passes true because the combo is disabled whenever updateInterface last received
				// allowed as false, so a user selection occurs only while permitted.
				updateInterface(true);
			}
		});
		final FormData fd_lockerViewerCombo = new FormData();
		fd_lockerViewerCombo.bottom = new FormAttachment(selectTypeLabel, 0, SWT.BOTTOM);
		fd_lockerViewerCombo.right = new FormAttachment(selectTypeLabel, 95, SWT.RIGHT);
		fd_lockerViewerCombo.top = new FormAttachment(selectTypeLabel, 0, SWT.TOP);
		fd_lockerViewerCombo.left = new FormAttachment(selectTypeLabel, 5, SWT.RIGHT);
		lockerViewerCombo.setLayoutData(fd_lockerViewerCombo);
		
		chooseScopeGroup = new Group(this, SWT.NONE);
		final FormData fd_chooseScopeGroup = new FormData();
		fd_chooseScopeGroup.bottom = new FormAttachment(0, 85);
		fd_chooseScopeGroup.right = new FormAttachment(100, -5);
		fd_chooseScopeGroup.top = new FormAttachment(selectTypeLabel, 5, SWT.BOTTOM);
		fd_chooseScopeGroup.left = new FormAttachment(selectTypeLabel, 0, SWT.LEFT);
		chooseScopeGroup.setLayoutData(fd_chooseScopeGroup);
		chooseScopeGroup.setLayout(new FormLayout());
		
		allClientButton = new Button(chooseScopeGroup, SWT.RADIO);
		final FormData fd_allClientButton = new FormData();
		fd_allClientButton.bottom = new FormAttachment(0, 25);
		fd_allClientButton.right = new FormAttachment(0, 120);
		fd_allClientButton.top = new FormAttachment(0, 7);
		fd_allClientButton.left = new FormAttachment(0, 5);
		allClientButton.setLayoutData(fd_allClientButton);
		
		currentClientButton = new Button(chooseScopeGroup, SWT.RADIO);
		final FormData fd_currentClientButton = new FormData();
		fd_currentClientButton.bottom = new FormAttachment(allClientButton, 0, SWT.BOTTOM);
		fd_currentClientButton.right = new FormAttachment(allClientButton, 105, SWT.RIGHT);
		fd_currentClientButton.top = new FormAttachment(allClientButton, 0, SWT.TOP);
		fd_currentClientButton.left = new FormAttachment(allClientButton, 5, SWT.RIGHT);
		currentClientButton.setLayoutData(fd_currentClientButton);
		
		refreshButton = new Button(chooseScopeGroup, SWT.NONE);
		final FormData fd_refreshButton = new FormData();
		// Refresh is 70 px wide, pinned to the group's right edge, and its bottom follows the
		// radio row.
		fd_refreshButton.left = new FormAttachment(100, -75);
		fd_refreshButton.bottom = new FormAttachment(currentClientButton, 0, SWT.BOTTOM);
		fd_refreshButton.right = new FormAttachment(100, -5);
		fd_refreshButton.top = new FormAttachment(0, 5);
		refreshButton.setLayoutData(fd_refreshButton);
		
		table = new Table(this, SWT.BORDER | SWT.CHECK | SWT.VIRTUAL);
		final FormData fd_table = new FormData();
		// Stops 34 px above the bottom to leave a row for the clear buttons, which run from 5 px
		// below the table to 5 px above the bottom, 24 px tall.
		fd_table.bottom = new FormAttachment(100, -34);
		fd_table.right = new FormAttachment(100, -5);
		fd_table.top = new FormAttachment(chooseScopeGroup, 5, SWT.BOTTOM);
		fd_table.left = new FormAttachment(chooseScopeGroup, 0, SWT.LEFT);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		TableColumn tcNo = new TableColumn(table, SWT.NONE);
		tcNo.setWidth(21);
		tcNo.setText("#");
		
		TableColumn tcLockdesc = new TableColumn(table, SWT.NONE);
		tcLockdesc.setWidth(212);
		tcLockdesc.setText("Lock description");
		
		TableColumn tcLockid = new TableColumn(table, SWT.NONE);
		tcLockid.setWidth(122);
		tcLockid.setText("Lock id");
		
		TableColumn tcLocktype = new TableColumn(table, SWT.NONE);
		tcLocktype.setWidth(114);
		tcLocktype.setText("Lock type");
		
		TableColumn tcStatus = new TableColumn(table, SWT.NONE);
		tcStatus.setWidth(122);
		tcStatus.setText("Status");
		
		clearAllButton = new Button(this, SWT.NONE);

		
		final FormData fd_clearAllButton = new FormData();
		fd_clearAllButton.bottom = new FormAttachment(100, -5);
		fd_clearAllButton.right = new FormAttachment(table, 0, SWT.RIGHT);
		fd_clearAllButton.top = new FormAttachment(table, 5, SWT.BOTTOM);
		fd_clearAllButton.left = new FormAttachment(100, -95);
		clearAllButton.setLayoutData(fd_clearAllButton);
		
		clearSelectedButton = new Button(this, SWT.NONE);
		
		final FormData fd_clearSelectedButton = new FormData();
		fd_clearSelectedButton.bottom = new FormAttachment(100, -5);
		fd_clearSelectedButton.right = new FormAttachment(clearAllButton, -5, SWT.LEFT);
		fd_clearSelectedButton.top = new FormAttachment(clearAllButton, 0, SWT.TOP);
		// Clear Selected sits left of Clear All with a 5 px gap and is 110 px wide (from 115 to 5
		// px left of it). Clear All spans from 95 px to 5 px from the right edge, so it is 90 px
		// wide.
		fd_clearSelectedButton.left = new FormAttachment(clearAllButton, -115, SWT.LEFT);
		clearSelectedButton.setLayoutData(fd_clearSelectedButton);
		
		// initial runs before ConfigGui.setControlProperties and the sort setup, so the texts,
		// table hooks and combo entries are already in place when those are applied.
		initial();
		ConfigGui.setControlProperties(this);
		
		// The # column is not registered for sorting; lock id goes through setColumnDigit and the
		// other three columns through setColumnText.
		TableSortColumn sort = TableSortColumn.prepareSortTable(table, tcLockdesc);
		sort.setColumnText(tcLockdesc);
		sort.setColumnDigit(tcLockid);
		sort.setColumnText(tcLocktype);
		sort.setColumnText(tcStatus);
	}

	@Override
	public void dispose() {
		super.dispose();
	}
	
	@Override
	protected void checkSubclass() {
		
	}
	
	public void updatePermission(Staff staff) {
		// A null staff throws NullPointerException here, before any control changes.
		boolean allowed = staff.checkPermission(0);
		
		updateInterface(allowed);
	}
	
	public void updateInterface(boolean allowed) {
		// Example: before any combo choice the text is empty, so enabled is false and the scope
		// buttons, Refresh and the table are off, while the combo itself follows allowed. Choosing
		// Record List with allowed true gives enabled true and scopeRecord false, so only All
		// client stays usable.
		boolean enabled = ((lockerViewerCombo.getText().length() > 0) && allowed);
		boolean scopeRecord = lockerViewerCombo.getText().equals(LmMonitor.LOCKSCOPE_RECORD);
		
		lockerViewerCombo.setEnabled(allowed);
		
		allClientButton.setEnabled(enabled);
		currentClientButton.setEnabled(enabled && scopeRecord);
		// Outside Record scope the current-client option is disabled, so all-client is selected to
		// keep isAllClient true for the next query.
		if(!scopeRecord) allClientButton.setSelection(true);
		
		refreshButton.setEnabled(enabled);
		table.setEnabled(enabled);
		// Every call empties the shared list and the table, so a type change or permission update
		// drops the shown locks until input is refilled and updateTable runs.
		clearTable();
	}
	
	/**
	 * The entries are the LmMonitor scope constants, so the combo text compares equal to
	 * LOCKSCOPE_RECORD in updateInterface.
	 */
	private static final String[] lockerViewerKey = {
		LmMonitor.LOCKSCOPE_RECORD,
		LmMonitor.LOCKSCOPE_RECORDLIST,
		LmMonitor.LOCKSCOPE_TEMPLATE
	};
	
	private void initial() {
		// The TableOperator data and right-click menu hooks are attached only when a list was
		// passed; with null input both are skipped.
		if (input != null) {
			TableOperator.addListenerSetData(table, input);
			TableOperator.addTableRightClickSelectionMenu(table, null);
		}
		
		selectTypeLabel.setText(messages.getString("SelectType"));
		chooseScopeGroup.setText(messages.getString("ChooseScope"));
		allClientButton.setText(messages.getString("AllClient"));
		// The default scope is all clients, matching the selection updateInterface forces for
		// non-record scopes.
		allClientButton.setSelection(true);
		currentClientButton.setText(messages.getString("CurrentClient"));
		refreshButton.setText("&Refresh");
		clearAllButton.setText("Clear &All");
		clearSelectedButton.setText("Clear &Selected");
		
		for(int i=0 ; i<lockerViewerKey.length ; i++) {
			lockerViewerCombo.add(lockerViewerKey[i]);
		}
	}
	
	public void addRefreshSelectionListener(SelectionListener listener) {
		refreshButton.addSelectionListener(listener);
	}
	
	public void addClearAllSelectionListener(SelectionListener listener) {
		clearAllButton.addSelectionListener(listener);
	}
	
	public void addClearSelectedSelectionListener(SelectionListener listener) {
		clearSelectedButton.addSelectionListener(listener);
	}
	
	public void clearTable() {
		input.clear();
		// An item count of 0 discards all virtual rows, and both clear buttons are disabled since
		// nothing remains to clear.
		table.setItemCount(0);
		clearAllButton.setEnabled(false);
		clearSelectedButton.setEnabled(false);
	}
	
	public void updateTable() {
		// Resetting the count to 0 before setting input.size() discards cached virtual items, so
		// rows are requested again even when the size is unchanged, for example 3 locks before and
		// after a refresh. The clear buttons are enabled only when at least one record exists.
		table.setItemCount(0);
		table.setItemCount(input.size());
		clearAllButton.setEnabled(input.size() > 0);
		clearSelectedButton.setEnabled(input.size() > 0);
	}
	
	public boolean isAllClient() {
		return allClientButton.getSelection();
	}
	
	public boolean isCurrentClient() {
		return currentClientButton.getSelection();
	}
	
	/**
	 * Returns the combo text, which is one of the three scope keys, or empty before the user picks
	 * one.
	 */
	public String getLockerType() {
		return lockerViewerCombo.getText();
	}
	
	public Table getTable() {
		return table;
	}
}
