/*
 * Shows the rows of the current record list with their barcodes, filters them by barcode length,
 * and writes a newly generated barcode to the ITEM table for every row that passes the filter.
 * open builds the inherited dialog, reshapes it, and then loads data. refreshData passes the
 * list's rows to updateList, which fills allList. updateFilterList copies the matching rows into
 * filteredList, and refreshTable sizes the table from it. The SetData listener then fills each row
 * from filteredList on demand. The generate action walks that same filteredList, committing or
 * rolling back each row separately, and then reloads everything.
 */
package com.lm.common.recordlist.browser;

import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.HistoryOperator;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.model.StringTableInfo;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordlist.RecordListConstants;
import com.lm.common.recordlist.editor.CurrentRecordDlg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class AutoGenDlg extends CurrentRecordDlg {
	private Combo filterCombo;
	private Label filterLabel;
	private Button generateButton;
	protected TableColumn barcodeTableColumn;
	/**
	 * Rebuilt from scratch on each refresh. filteredList holds fresh copies of the rows that pass
	 * the current filter, and both the table rows and the barcode generation read only from
	 * filteredList.
	 */
	private ArrayList<AutoGenRecord> allList = new ArrayList<AutoGenRecord>();
	private ArrayList<AutoGenRecord> filteredList = new ArrayList<AutoGenRecord>();
	
	public AutoGenDlg(Shell parent) {
		super(parent, SWT.NONE);
	}

	/**
	 * The dialog is built only when no live shell exists, and the call then blocks in the event
	 * loop until the shell is disposed. The returned shell is therefore already disposed.
	 */
	public Object open() {
		if (shell == null || shell.isDisposed()) {
			initialize();
			createContents();
			ModifyContents();
			initializeLanguage();
			setComponentsLanguage();
			addEvent();
			DialogOperator.placeDialogInCenter(getParent(),shell);
			shell.open();
			shell.layout();
			// Loading runs after the shell is open, so the wait cursor that refreshData sets
			// appears on a visible window.
			refreshData();
			Display display = getParent().getDisplay();
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
		}
		return shell;
	}
	/**
	 * Hides the inherited buttons this dialog does not use and adds the generate button and the
	 * barcode filter. All of them sit on the bottom edge with a 5-pixel margin.
	 */
	private void ModifyContents() {
		shell.setText("Auto Generate Barcodes");
		emptyButton.setVisible(false);
		removeButton.setVisible(false);
		printAllButton.setVisible(false);
		viewButton.setVisible(false);
		submitButton.setVisible(false);
		generateButton = new Button(shell, SWT.FLAT);
		generateButton.setFont(Config.getTheme().getFontBold()); 
		// Stays disabled until refreshTable finds at least one row to act on.
		generateButton.setEnabled(false);
		generateButton.setVisible(true);
		FormData formData_generateButton = new FormData();
		formData_generateButton.bottom = new FormAttachment(100, -5);
		formData_generateButton.top = new FormAttachment(100, -5-24);
		formData_generateButton.right = new FormAttachment(0, 495);
		formData_generateButton.left = new FormAttachment(0, 390);
		generateButton.setLayoutData(formData_generateButton);
		generateButton.setText("&Gen Barcode");

		filterLabel = new Label(shell, SWT.NONE);
		filterLabel.setFont(Config.getTheme().getFontText()); 
		FormData formData_filterLabel = new FormData();
		formData_filterLabel.bottom = new FormAttachment(100, -5);
		formData_filterLabel.top = new FormAttachment(100, -5-20);
		formData_filterLabel.right = new FormAttachment(0, 60);
		formData_filterLabel.left = new FormAttachment(0, 5);
		filterLabel.setLayoutData(formData_filterLabel);
		filterLabel.setBackground(Config.getTheme().getBgBase());
		filterLabel.setText("barcode:");
		filterCombo = new Combo(shell, SWT.NONE);
		// The item texts are matched literally in updateFilterList, so renaming an item here also
		// means changing the comparison there. Index 0 makes "Empty" the default filter.
		filterCombo.setItems(new String[] {"Empty", "Incorrect Length", "Correct Length", "All"});
		filterCombo.select(0);
		FormData formData_filterCombo = new FormData();
		formData_filterCombo.bottom = new FormAttachment(100, -5);
		formData_filterCombo.top = new FormAttachment(100, -5-24);
		formData_filterCombo.right = new FormAttachment(0, 200);
		formData_filterCombo.left = new FormAttachment(0, 64);
		filterCombo.setLayoutData(formData_filterCombo);
		filterCombo.setFont(Config.getTheme().getFontText());
		filterCombo.setVisibleItemCount(7);
		
		addTableColumn();
	}
	
	/**
	 * The first column has zero width and cannot be resized, so the row number the SetData
	 * listener may write there stays hidden.
	 */
	private void addTableColumn() {
		
		noTableColumn = new TableColumn(table, SWT.NONE);
		noTableColumn.setWidth(0);
		noTableColumn.setResizable(false);
		
		barcodeTableColumn = new TableColumn(table, SWT.NONE);
		barcodeTableColumn.setText("BARCODE");
		barcodeTableColumn.setWidth(110);
		
		titleTableColumn = new TableColumn(table, SWT.NONE);
		titleTableColumn.setWidth(255);
		titleTableColumn.setText("Title");
		
		idTableColumn = new TableColumn(table, SWT.NONE);
		idTableColumn.setWidth(65);
		idTableColumn.setText("Id");
	}
	
	private void addEvent() {
		filterCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateFilterList();
			}
		});
		printAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				printReport();
			}
		});
		refreshButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				refreshData();
			}
		});
		generateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int response = Messenger.ask(shell,
						appLang.getString("RECLIST_EDITOR_MSG_BARGEN"),
						appLang.getString("RECLIST_EDITOR_MSG8"));

				// Any answer other than yes closes the whole dialog instead of just cancelling the
				// generation.
				if (response == SWT.YES) {
					UpdateBarCode();
				} else {
					shell.dispose();
				}
			}
		});
		
		closeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});

		// The listener keeps this list reference, which works because filteredList is only cleared
		// and refilled, never reassigned.
		addListenerSetDataNonStatic(table, filteredList);
	}
	
	
	/**
	 * Reads which list to show from the static RecordListConstants values, so the dialog follows
	 * whatever list was last stored there. The arrow cursor is restored even when updateList
	 * throws, because that SQLException is caught before the reset.
	 */
	private void refreshData() {
		shell.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_WAIT));
		recordListName = RecordListConstants.recordListName;
		recordListID = RecordListConstants.recordListID;
		recordType = RecordListConstants.recordType;
		
		if (nameText != null) {
			nameText.setText(recordListName);
		}
		
		ArrayList<String> count = new ArrayList<String>();
		count.add("");
		count.add("");
		String recordExp = recordListManager.getSearch(recordListID);
		recordExpText.setText(recordExp);
		StringTableInfo result = recordListManager.retrieveRecordListData(recordListID, count);
		
		recordTypeText.setText(recordListManager.ConRecToReadable(recordType));
		
		try {
			updateList(result);
		} catch (SQLException e) {
			e.printStackTrace();
		}	

		shell.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
		
	}
	
	/**
	 * Picks the id column from the record type: b gives BIBID, i gives ITEMID, a gives AUTHID, p
	 * gives PTNID. Any other type keeps BIBID. Patron rows take their display text from NAME; all
	 * other types use DISPLAY.
	 */
	private void updateList(StringTableInfo rs) throws SQLException
	{
		String idField = "BIBID";
		String barcodeField = "BARCODE";
		
		if (recordType.equals("b"))
		{
			idField = "BIBID";
		}
		else if (recordType.equals("i"))
		{
			idField = "ITEMID";
		}
		else if (recordType.equals("a"))
		{
			idField = "AUTHID";
		}
		else if (recordType.equals("p"))
		{
			idField = "PTNID";
		}
		
		String displayField;
		if( recordType.equals("p"))
			displayField = "NAME";
		else
			displayField = "DISPLAY";
		allList.clear();
		
		// Column positions are looked up once, and each row's values are then read by position.
		int barcodeIndex = rs.getColumnIndex(barcodeField);
		int displayIndex = rs.getColumnIndex(displayField);
		int idIndex = rs.getColumnIndex(idField);
		
		for(int i=0; i< rs.tableSize(); i++)
		{
			ITableFiller item = rs.tableGetItem(i);
			AutoGenRecord listItem = new AutoGenRecord();
			listItem.setBarcode(item.getValue(barcodeIndex));
			listItem.setDisplay(item.getValue(displayIndex));
			listItem.setId(item.getValue(idIndex));
			allList.add(listItem);
		}
		updateFilterList();
	}
	
	/**
	 * The combo can be edited, so typed text that matches none of the four items leaves the filter
	 * empty. updateFilterList then matches no branch and shows zero rows.
	 */
	private void updateFilterList() {
		String filter = "";
		
		if (filterCombo.getText().equals("All")) {
			filter = "a";
		} else if (filterCombo.getText().equals("Empty")) {
			filter = "e";
		} else if (filterCombo.getText().equals("Incorrect Length")) {
			filter = "i";
		} else if (filterCombo.getText().equals("Correct Length")) {
			filter = "c";
		}  

		updateFilterList(filter);
	}
	
	private void updateFilterList(String filter)
	{
	
		// Cleared in place so the list the SetData listener holds sees the new contents.
		filteredList.clear();

		if (filter.equals("a")) {
			for(int i=0; i< allList.size(); i++)
			{
				AutoGenRecord allListItem = allList.get(i);
				AutoGenRecord filteredListItem = new AutoGenRecord();
				filteredListItem.setBarcode(allListItem.getBarcode());
				filteredListItem.setDisplay(allListItem.getDisplay());
				filteredListItem.setId(allListItem.getId());
				filteredList.add(filteredListItem);
			}
		} else if (filter.equals("e")) {
			for(int i=0; i< allList.size(); i++)
			{
				AutoGenRecord allListItem = allList.get(i);
				if (allListItem.getBarcode().length() == 0)
				{
					AutoGenRecord filteredListItem = new AutoGenRecord();
					filteredListItem.setBarcode(allListItem.getBarcode());
					filteredListItem.setDisplay(allListItem.getDisplay());
					filteredListItem.setId(allListItem.getId());
					filteredList.add(filteredListItem);
				}
			}
		} else if (filter.equals("i")) {
			for(int i=0; i< allList.size(); i++)
			{
				AutoGenRecord allListItem = allList.get(i);
				// Any non-empty barcode that is not exactly 14 characters counts as incorrect. For
				// example, "12345" (length 5) lands here, while "" goes to Empty and a
				// 14-character value goes to Correct Length.
				if (allListItem.getBarcode().length() != 14
						&& allListItem.getBarcode().length() > 0)
				{
					AutoGenRecord filteredListItem = new AutoGenRecord();
					filteredListItem.setBarcode(allListItem.getBarcode());
					filteredListItem.setDisplay(allListItem.getDisplay());
					filteredListItem.setId(allListItem.getId());
					filteredList.add(filteredListItem);
				}
			}
		} else if (filter.equals("c")) {
			for(int i=0; i< allList.size(); i++)
			{
				AutoGenRecord allListItem = allList.get(i);
				if (allListItem.getBarcode().length() == 14)
				{
					AutoGenRecord filteredListItem = new AutoGenRecord();
					filteredListItem.setBarcode(allListItem.getBarcode());
					filteredListItem.setDisplay(allListItem.getDisplay());
					filteredListItem.setId(allListItem.getId());
					filteredList.add(filteredListItem);
				}
			}
		} 
		refreshTable();
	}
	
	private void refreshTable()
	{
		// Dropping to zero items before setting the real count discards every existing row. Rows
		// are then rebuilt from filteredList instead of keeping text from the previous filter.
		table.setItemCount(0);

		table.setItemCount(filteredList.size());

		recordsText.setText(Integer.toString(table.getItemCount()));
		// The generate and print buttons are enabled only while at least one row is shown.
		if (table.getItemCount() > 0)
		{
			generateButton.setEnabled(true);
			printAllButton.setEnabled(true);
		}
		else
		{
			generateButton.setEnabled(false);
			printAllButton.setEnabled(false);
		}
}
	
	/**
	 * Fills a table row when SWT asks for its data. The row's index selects the element of input,
	 * which must be an ITableFiller for the cast to succeed.
	 */
	public void addListenerSetDataNonStatic(final Table table, final List input) {

		table.addListener(SWT.SetData, new Listener() {
			public void handleEvent(Event e) {
				TableItem item = (TableItem) e.item;
				int index = table.indexOf(item);
				ITableFiller filler = (ITableFiller) input.get(index);
				int shiftColumn = 0;

				if (table == null){
					Logger.getLogger(TableOperator.class).error("null table");
				}

				if (filler == null){
					Logger.getLogger(TableOperator.class).error("null filler");
				}

				// When the table has more columns than the filler supplies values, column 0 gets
				// the 1-based row number and each value moves one column right. For example, with
				// four columns and a filler of three, the first row shows "1" and then its three
				// values.
				if(table.getColumnCount() > filler.getMaxColumn()){

					shiftColumn = 1;

					item.setText(String.valueOf(index+1));

				}

				for (int i = 0; i < filler.getMaxColumn(); i++) {
					item.setText(i + shiftColumn, filler.getValue(i));
				}

				if (TableOperator.isSelectable(table)){

					item.setChecked(filler.isChecked());


				}

				// A whole-row background from the filler takes precedence. Only when it is null
				// are the per-cell colours applied, and null cells are skipped.
				Color bg = filler.getBackground(index);
				if(bg != null)
					item.setBackground(bg);
				else{
					Color []bgs = filler.getBackgrounds();
					if(bgs != null){
						for(int c = 0; c< bgs.length; c++){
							if(bgs[c] != null){
								item.setBackground(c, bgs[c]);

							}
						}
						return;
					}
				}



			}
		});
	}

	/**
	 * For each filtered row, generates a barcode, updates the ITEM row whose ITEMID is the row's
	 * id, and increments REVISION. A revision history entry is written for every row the update
	 * touched. Each row is committed or rolled back on its own, so earlier rows stay saved if a
	 * later one fails.
	 */
	private void UpdateBarCode() {
		String newBarCode = "";
		String itemID = "";
		int successCount = 0;

		HistoryOperator historyOper = new HistoryOperator();

		for(int i=0; i<filteredList.size(); i++) {
		
			newBarCode = LMRecordFactory.genNewItemBarcode();
			itemID = filteredList.get(i).getId();
			String sql = new StringBuilder().append("UPDATE ").append(
							Config.getSchema()).append(".ITEM SET BARCODE = '")
							.append(newBarCode)
							.append("', REVISION = REVISION+1 WHERE ITEMID=")
							.append(itemID).toString();
			
			try {
				DbParam db2Dbms =DbConfig.getInstance();
				// An update count of zero skips both commit and rollback and does not count as a
				// success.
				if(db2Dbms.updateRecord(sql) > 0) {
					//Write revision history
					int itemIDint = Integer.parseInt(itemID);
					int isSuccess = historyOper.insertRevisionHistory(
							'i',
							itemIDint,
							LmSession.getCurrentStaff().getStaffId(),
							'e',
							-1,
							true);
					// The barcode change is committed only together with its history entry; if
					// inserting the history entry fails, the update is rolled back.
					if ( isSuccess >0 ) {
						db2Dbms.commit();
						successCount++;
					} else {
						db2Dbms.rollback();
						
					} 
				} 
			
			} catch (SQLException e) {
				Logger.getLogger(this.getClass()).error(
						new StringBuilder().append("SQLException while execute \n")
						.append(sql).toString(), e);
			}
		}
		
		// Reports successes against the number of rows attempted. For example, "Success: 3 From 5"
		// means two rows were not committed.
		Messenger.info(shell,
				appLang.getString("RECLIST_EDITOR_MSG_UPDATE"),
				new StringBuilder().append(appLang.getString("RECLIST_EDITOR_MSG5"))
				.append("\nSuccess: ")
				.append(successCount)
				.append(" From ")
				.append(filteredList.size())
				.toString());
		// Reloading re-applies the current filter. Under "Empty", for instance, rows that now have
		// barcodes drop out of the table.
		refreshData();
	}
}
