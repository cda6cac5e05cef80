/*
 * Shows stored book suggestions in a checkbox table and lets the user delete or import the checked
 * rows, or edit the selected row. The constructor builds the widgets, wires the listeners, then
 * loads the data. After each action, setDataToTable reloads the record list from
 * MSBookSuggestDbConnector so that bookSuggestRecordList stays index-aligned with the table rows.
 * Checked rows and the current selection are both mapped to records by their row index in that
 * list. Each record gets its own commit or rollback.
 */
package com.lm.managesuggestion;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.model.StringTableItem;
import com.lm.common.misc.view.swt.LMButton;
import com.lm.common.misc.view.swt.table.LMTable;

import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

public class ManageSuggestionComposite extends Composite {
	protected Shell shell;
	// Buttons, Table
	private LMButton btnDeleteSelected;
	private LMButton btnImportSelected;
	private LMTable tblBookSuggest;
	private LMButton btnEdit;
	private LMButton btnClose;
	// Value
	private ArrayList<MSBookSuggestRecord> bookSuggestRecordList = new ArrayList<>();
	/**
	 * Record of the last selected row, handed to the edit dialog; it is not cleared on reload, but
	 * btnEdit is disabled after every reload until a row is selected again.
	 */
	private MSBookSuggestRecord selectedBookSuggestRecord = null;
	
	private ResourceBundle messages;

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 */
	public ManageSuggestionComposite(Composite parent) {
		super(parent, SWT.NONE);
		// General setting
		this.shell = parent.getShell();
		// Bundle name and locale come from Config; ResourceBundle.getString throws if a key used
		// for the columns or messages is missing from it.
		this.messages = ResourceBundle.getBundle("com.lm.managesuggestion.message.ManageSuggestionResourceBundle", new Locale(Config.getLanguage(), Config.getCountry()));
		this.setBackground(Config.getTheme().getBgBase());
		this.setLayout(new FormLayout());

		// Create Contents
		createContents();
		// createContents must run first because registerEvent and setDataToTable use the buttons
		// and table it creates.
		registerEvent();
		setDataToTable();
	}

	private void createContents() {
		
		// Create buttons
		btnDeleteSelected = new LMButton(this, SWT.NONE, "Delete Selected", null);
		btnDeleteSelected.onPosition(0, 5, 0, 29, -1, 0, 100, -5);
		
		btnImportSelected = new LMButton(this, SWT.NONE, "Import Selected", null);
		btnImportSelected.attachDetailedLeftOf(btnDeleteSelected, 0, 0, btnDeleteSelected, 0, 0, null, -1, 0, btnDeleteSelected, 0, -5);
		
		// Create Table
		tblBookSuggest = new LMTable(this, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION);
		
		tblBookSuggest.attachDetailedBottomOf(btnDeleteSelected, 0, 5, null, 100, -35, null, 0, 5, null, 100, -5);
		//Create table column
		tblBookSuggest.addColumn(messages.getString("Table.Author"), 100, SWT.NONE);	// 0
		tblBookSuggest.addColumn(messages.getString("Table.Title"), 100, SWT.NONE);		// 1
		tblBookSuggest.addColumn(messages.getString("Table.Edition"), 100, SWT.NONE);	// 2
		tblBookSuggest.addColumn(messages.getString("Table.Publisher"), 100, SWT.NONE);	// 3
		tblBookSuggest.addColumn(messages.getString("Table.Isn"), 100, SWT.NONE);		// 4
		tblBookSuggest.addColumn(messages.getString("Table.Year"), 100, SWT.NONE);		// 5
		tblBookSuggest.addColumn(messages.getString("Table.Submit_By"), 100, SWT.NONE);	// 6
		tblBookSuggest.addColumn(messages.getString("Table.Submit_Time"), 100, SWT.NONE);	// 7
		tblBookSuggest.addColumn(messages.getString("Table.Note"), 100, SWT.NONE);		// 8
		tblBookSuggest.addColumn(messages.getString("Table.For_Branch"), 100, SWT.NONE);		// 9
		tblBookSuggest.addColumn(messages.getString("Table.PtnId"), 100, SWT.NONE);		// 10
		// Create popup menu
		TableOperator.addTableRightClickSelectionMenu(tblBookSuggest.getTable(), null);
		
		// Close button
		btnClose = new LMButton(this, SWT.NONE, "Close", null);
		// Close and Edit are positioned relative to the table, so the table has to exist before
		// they are created.
		btnClose.attachDetailedBottomOf(null, -1, 0, tblBookSuggest, 100, 30, null, -1, 0, tblBookSuggest, 0, 0);
		
		// Edit button
		btnEdit = new LMButton(this, SWT.NONE, "Edit Book Suggest", null);
		btnEdit.attachDetailedLeftOf(btnClose, 0, 0, btnClose, 0, 0, null, -1, 0, btnClose, 0, -5);
		
		
		//Set properties
		ConfigGui.setControlProperties(shell);
	}

	private void registerEvent() {
		// Register event
		btnDeleteSelected.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Check if no data selected
				ArrayList<MSBookSuggestRecord> checkedBookSuggestRecordList = getCheckedBookSuggestRecordList();
				// An empty checked list stops here with an error, before any confirmation or
				// database call.
				if(checkedBookSuggestRecordList.size() == 0){
					Messenger.error(shell, messages.getString("Error.NoSelectedData"));
					return;
				}
				// Ask for delete confirmation
				int answer = Messenger.ask(shell, messages.getString("Ask.DeleteCheckedRecord"));
				// Any answer other than SWT.YES cancels without touching the database.
				if(answer != SWT.YES){
					return;
				}
				// Delete selected bookSuggest in database
				for (int i = 0; i < checkedBookSuggestRecordList.size(); i++) {
					// A -1 status rolls back only this record and the loop moves on to the next
					// one; every other status commits this record on its own.
					int dbStatus = MSBookSuggestDbConnector.deleteBookSuggestFromDB(checkedBookSuggestRecordList.get(i));
					if (dbStatus == -1) {
						MSBookSuggestDbConnector.rollBackDB();
						// Do no show any warning here;
					} else {
						MSBookSuggestDbConnector.commitDB();
					}
				}				
				//Update table
				setDataToTable();
			}
		});

		btnImportSelected.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Check if no data selected
				ArrayList<MSBookSuggestRecord> checkedBookSuggestRecordList = getCheckedBookSuggestRecordList();
				if(checkedBookSuggestRecordList.size() == 0){
					Messenger.error(shell, messages.getString("Error.NoSelectedData"));
					return;
				}
				// Ask for import confirmation
				int answer = Messenger.ask(shell, messages.getString("Ask.ImportCheckedRecord"));
				if(answer != SWT.YES){
					return;
				}
				// Import selected bookSuggest
				MSBookSuggestRecord bookSuggestRecord;
				for (int i = 0; i < checkedBookSuggestRecordList.size(); i++) {
					bookSuggestRecord = checkedBookSuggestRecordList.get(i);
					// Records that fail checkBeforeImport are skipped without a message and
					// reappear in the table after the reload.
					boolean canImport = bookSuggestRecord.checkBeforeImport();
					// Import bookSuggest if suitable
					if(canImport){
						// Create New ACQ Request
						boolean createRequestSuccess = ManageSuggestWorkflow.createACQRequest(bookSuggestRecord);
						// If the request cannot be created, pending changes are rolled back and
						// the suggestion is kept, so it is never deleted without a request.
						if(createRequestSuccess == false){
							MSBookSuggestDbConnector.rollBackDB();
							continue;
						}
						// Delete this bookSuggest in local database
						int dbStatus = MSBookSuggestDbConnector.deleteBookSuggestFromDB(bookSuggestRecord);
						// Deletion only follows a successful request; this record's commit or
						// rollback is decided here.
						if (dbStatus == -1) {
							MSBookSuggestDbConnector.rollBackDB();
							// Do no show any warning here;
						} else {
							MSBookSuggestDbConnector.commitDB();
						}
					}
				}				
				//Update table
				setDataToTable();
			}
		});

		btnEdit.addSelectionListener(new SelectionAdapter() {
			// btnEdit is enabled only by the table selection listener, which sets
			// selectedBookSuggestRecord first, so the dialog receives the record of the selected
			// row.
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Open Edit Book Suggest Dialog
				EditBookSuggestDialog editBookSuggestDialog = new EditBookSuggestDialog(shell, selectedBookSuggestRecord);
				editBookSuggestDialog.open();
				// Update Table
				setDataToTable();
			}
		});
		// Table selection listener
		tblBookSuggest.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// With no selected row the index is -1, which would make the list lookup below
				// throw.
				if(tblBookSuggest.getSelectionIndex() == -1){
					return;
				}
				btnEdit.setEnabled(true);
				// Selection index maps straight to the record list because rows are filled in list
				// order.
				selectedBookSuggestRecord = bookSuggestRecordList.get(tblBookSuggest.getSelectionIndex());
			}
		});

		// Close button event
		btnClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Disposes the whole containing shell, not only this composite.
				shell.dispose();
			}
		});

	}
	
	/**
	 * Replaces the record list with a fresh database read and rebuilds the rows; it runs at
	 * startup and after each action, and it disables btnEdit because the old selection no longer
	 * applies.
	 */
	private void setDataToTable(){
		// Clear old data
		tblBookSuggest.getData().clear();
		// Get data from database;
		bookSuggestRecordList = MSBookSuggestDbConnector.getBookSuggestRecordListFromDB();
		// Create table filler and export it
		ArrayList<ITableFiller> bookSuggestITableFillerList = getBookSuggestITableFillerList();
		// With no records this passes null, because getBookSuggestITableFillerList returns null
		// for an empty list.
		tblBookSuggest.setData(bookSuggestITableFillerList);
		// Update to table
		tblBookSuggest.refreshTable();
		btnEdit.setEnabled(false);
	}
	
	// Create table fillers from the book suggest records
	private ArrayList<ITableFiller> getBookSuggestITableFillerList(){
		ArrayList<ITableFiller> returnList = new ArrayList<>();
		
		// Check if no value
		if(bookSuggestRecordList.size() == 0){
			// An empty record list yields null rather than an empty list.
			return null;
		}
		MSBookSuggestRecord bookSuggestRecord;
		StringTableItem item;
		for (int i = 0; i < bookSuggestRecordList.size(); i++) {
			bookSuggestRecord = bookSuggestRecordList.get(i);
			// Each row holds getMaxColumn values, and indexes 0 to 10 are copied in column order;
			// for example, index 4 fills the Table.Isn column.
			item = new StringTableItem(bookSuggestRecord.getMaxColumn());
			item.setValue(0, bookSuggestRecord.getValue(0));
			item.setValue(1, bookSuggestRecord.getValue(1));
			item.setValue(2, bookSuggestRecord.getValue(2));
			item.setValue(3, bookSuggestRecord.getValue(3));
			item.setValue(4, bookSuggestRecord.getValue(4));
			item.setValue(5, bookSuggestRecord.getValue(5));
			item.setValue(6, bookSuggestRecord.getValue(6));
			item.setValue(7, bookSuggestRecord.getValue(7));
			item.setValue(8, bookSuggestRecord.getValue(8));
			item.setValue(9, bookSuggestRecord.getValue(9));
			item.setValue(10, bookSuggestRecord.getValue(10));
			
			returnList.add(item);
		}
		
		return returnList;
	}
	
	/**
	 * Walks the table rows in order and takes the record at the same index for each checked row;
	 * for example, rows 0 and 2 checked give records 0 and 2 of bookSuggestRecordList.
	 */
	private ArrayList<MSBookSuggestRecord> getCheckedBookSuggestRecordList(){
		ArrayList<MSBookSuggestRecord> checkedBookSuggestRecordList = new ArrayList<>();
		
		TableItem tblItemBookSuggest;
		for (int i = 0; i < tblBookSuggest.getItemCount(); i++) {
			tblItemBookSuggest = tblBookSuggest.getItem(i);
			if(tblItemBookSuggest.getChecked() == true){
				checkedBookSuggestRecordList.add(bookSuggestRecordList.get(i));
			}
		}
		
		return checkedBookSuggestRecordList;
	}
}
