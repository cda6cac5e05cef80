/*
 * Wraps an SWT virtual table whose rows are drawn on demand from a shared list of ITableFiller
 * rows. It adds column setup, sorting, CSV and Excel export from a right-click menu, and
 * double-click popups that show a cell's text or a loaded record. The data list is created once in
 * the constructor and handed to TableOperator's set-data listener and later to the sort helper.
 * For that reason setData changes the list's contents in place, and callers follow it with
 * refreshTable so the widget asks for rows again. Columns must exist before prepareSort, which
 * reads the current column count.
 */
package com.lm.common.misc.view.swt.table;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.TableSortColumn;
import com.lm.common.lmoperator.text.FileOperator;
import com.lm.common.lmoperator.text.SimpleThreadMessage;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.DialogMARCText;
import com.lm.common.misc.dialog.ThreadDialog;
import com.lm.common.misc.model.StringTableItem;
import com.lm.common.misc.model.ThreadProgress;
import com.lm.common.misc.view.swt.ALMControl;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordmanager.RecordOperator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Lm add-on for creating and displaying LMTables.
 * 
 */
public class LMTable extends ALMControl {
	
	/**
	 * Builds a demo window with a three-column editable table, three sample rows and sorting on
	 * column 1, then runs the SWT event loop until the shell is disposed.
	 */
	public static void main(String[] args) {
		try {
			Config.initial('a');
			Display display = Display.getDefault();
			Shell shell = new Shell();
			shell.setSize(650, 500);
			shell.setText("Test LMTable");
			shell.setLayout(new FormLayout());
			LMTable lmTable = new LMTableEditableBasic(shell, SWT.FULL_SELECTION |  SWT.BORDER, new String[] {
					"#","Name","Note" }, new int[] { 50, 150, 200 },
					null);
			lmTable.onPosition(0,50,100,-50,0,50,100,-50);
			// Default sort is column 1, and with no numeric columns given every column sorts as
			// text.
			lmTable.prepareSort(1,null);
			ArrayList<ITableFiller> list = new ArrayList<>();
			StringTableItem item = new StringTableItem(3);
			item.setValues(new String[] {"1","Arun Kasem",""});
			list.add(item);
			item = new StringTableItem(3);
			item.setValues(new String[] {"2","Kasem Kanda",""});
			list.add(item);
			item = new StringTableItem(3);
			item.setValues(new String[] {"3","Chalita Nuan","Fine 200.00 Bt"});
			list.add(item);
			// setData only fills the list; the rows appear once refreshTable sets the item count.
			lmTable.setData(list);
			lmTable.refreshTable();
			shell.open();
			shell.layout();
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Row source for the virtual table; the same list object is given to the set-data listener and
	 * the sorter, so replacing this field would leave them reading the old list.
	 */
	protected List<ITableFiller> data;
	protected Table table;

	public LMTable(Composite parent, int style) {
		super();
		// virtual table: rows are filled on demand from data
		this.control = this.table = new Table(parent, style | SWT.VIRTUAL);
		this.table.setHeaderVisible(true);
		this.table.setLinesVisible(true);
		data = new ArrayList<ITableFiller>();
		// Registers the handler that fills each virtual row from data; it receives this list
		// reference, which is why setData copies into it instead of assigning.
		TableOperator.addListenerSetData(table, data);
		ConfigGui.setControlProperties(control);
	}
	
	/**
	 * Creates one column per name. columnWidth must be at least as long as columnName, and
	 * columnStyles too when it is not null, or the indexing throws; with null styles each column
	 * gets SWT.NULL.
	 */
	public LMTable(Composite parent, int style, String[] columnName, int[] columnWidth, int[] columnStyles) {
		this(parent,style);
		for (int i = 0;i < columnName.length;i++){
			if (columnStyles == null){
				this.addColumn(columnName[i], columnWidth[i], SWT.NULL);
			} else {
				this.addColumn(columnName[i], columnWidth[i], columnStyles[i]);
			}
		}
	}

	/**
	 * add new column to table
	 * 
	 * @param name
	 *            column name
	 * @param width
	 *            column width
	 * @param style
	 *            column style
	 * @return the created column
	 */
	public TableColumn addColumn(String name, int width, int style) {
		TableColumn tc = new TableColumn(table, style);
		tc.setWidth(width);
		tc.setText(name);
		return tc;
	}

	/**
	 * clear all columns.
	 */
	public void clearColumns() {
		TableColumn[] tcs = table.getColumns();
		for (int i = tcs.length - 1; i >= 0; i--) {
			tcs[i].dispose();
		}
	}

	/**
	 * Attaches sorting on defaultColumnIndex over data, then marks each existing column as numeric
	 * if its index appears in numSortIndex and as text otherwise. With 3 columns and numSortIndex
	 * {0}, column 0 sorts by digits and columns 1 and 2 by text; only columns present at call time
	 * are marked.
	 */
	public void prepareSort(int defaultColumnIndex, int[] numSortIndex) {
		TableSortColumn tSort = TableSortColumn.prepareSortTable((Table) control, defaultColumnIndex, this.data);
		for (int i = 0; i < ((Table) control).getColumnCount(); i++) {
			boolean foundNumSort = false;
			if (numSortIndex != null){
				for (int j = 0;j < numSortIndex.length;j++){
					if (numSortIndex[j] == i){
						foundNumSort = true;
						break;
					}
				}
			}
			if (foundNumSort) {
				tSort.setColumnDigit(i);
			} else {
				tSort.setColumnText(i);
			}
		}
	}
	
	/**
	 * Copies inputData into the existing list so the listener and sorter keep seeing it; null
	 * leaves the table with no rows.
	 */
	public void setData(ArrayList<ITableFiller> inputData){
		this.data.clear();
		if (inputData != null){
			this.data.addAll(inputData);
		}
	}
	
	/**
	 * Dropping the count to zero first discards the cached items, so every row is requested again
	 * even when the size is unchanged.
	 */
	public void refreshTable(){
		table.setItemCount(0);
		table.setItemCount(this.data.size());
	}
	
	/**
	 * Returns the live list, so a caller's changes show after the next refreshTable.
	 */
	public List<ITableFiller> getData() {
		return this.data;
	}
	
	public void addSelectionListener(SelectionListener listener){
		this.table.addSelectionListener(listener);
	}

	/**
	 * Column titles in display order, used as the header row when exporting.
	 */
	public String[] getHeader() {
		String[] header = new String[this.table.getColumnCount()];
		for (int i = 0;i < header.length;i++){
			header[i] = this.table.getColumn(i).getText();
		}
		return header;
	}
	
	public void addListener(int swtEventType, Listener listener){
		this.table.addListener(swtEventType, listener);
	}
	
	/**
	 * Each right-click builds a fresh popup with CSV, XLS and XLSX save entries; dataFormats goes
	 * only to the Excel writer, together with the current data and headers.
	 */
	public void addRightClickForSave(String[] dataFormats){
		table.addMenuDetectListener(new MenuDetectListener() {

			@Override
			public void menuDetected(MenuDetectEvent event) {
				Menu menu = new Menu(table.getShell(), SWT.POP_UP);  
				createMenu(menu, "Save csv", "csv", "Comma separated value", false);
				createMenu(menu, "Save xls", "xls", "Excel 2003 worksheet", true);
				createMenu(menu, "Save xlsx", "xlsx", "Excel worksheet", true);
				menu.setLocation(event.x, event.y);  
				menu.setVisible(true); 
			}

			private void createMenu(Menu menu, String menuString, String fileExtension, String fileDescription, boolean isExcel) {
				MenuItem item = new MenuItem(menu, SWT.PUSH);
				item.setText(menuString);
				item.addSelectionListener(new SelectionAdapter(){
				    @Override
				    public void widgetSelected(SelectionEvent e) {
						FileDialog dlg = new FileDialog(table.getShell(), SWT.SAVE);
						dlg.setFilterNames(new String[] { fileDescription });
						dlg.setFilterExtensions(new String[] { "*." + fileExtension });
						String path = dlg.open();
						// A cancelled dialog yields null and nothing is saved.
						if (path != null && path.length() > 0) {
							// The extension is appended only if the path lacks it anywhere:
							// "report" becomes "report.csv", while "report.csv.bak" stays
							// unchanged because it contains ".csv".
							if (!path.contains("." + fileExtension)){
								path += "." + fileExtension; 
							}
							File file = new File(path);
							if (file.exists()){
								// Any answer other than Yes aborts the save.
								int ask = Messenger.ask(table.getShell(), "This file is already exists. Overwrite?");
								if (ask != SWT.YES){
									return;
								}
							}
							boolean saved = false;
							if (isExcel){
								saved = FileOperator.writeToExcel(getData(), getHeader(), dataFormats, file, false);
							} else {
								saved = FileOperator.writeToFile(getData(), getHeader(), file, false);
							}
							if (!saved){
								Messenger.error(table.getShell(), "Error");
							} else {
								Messenger.info(table.getShell(), "Save to " + path + " complete");
							}
						}
				    }
				});
			}  
		});
	}
	
	/**
	 * On double-click, shows the value of specificColumn from the clicked row in a 600x600 dialog
	 * at (100, 100), whichever column was clicked. realColumnOffset maps the table column to the
	 * row's value index: specificColumn 3 with offset 1 reads value 2. A click off any cell shows
	 * a brief "No selection" message.
	 */
	public void prepareBasicDisplayOnDoubleClick(final int specificColumn, final int realColumnOffset) {
		this.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				Point selectedPos = TableOperator.getPosition(table, e);
				// A coordinate of -1 means the click hit no cell.
				if (selectedPos.x == -1 || selectedPos.y == -1) {
					ThreadProgress pObject = new ThreadProgress();
					pObject.setBlinker(new SimpleThreadMessage(new String[] { "No selection" }, new int[] { 2 }, 500, pObject));
					ThreadDialog tDialog = new ThreadDialog(table.getShell(), false);
					tDialog.open(pObject);
				} else {
					// The table row index is used directly as the index into data.
					String selectedText = data.get(selectedPos.y).getValue(specificColumn - realColumnOffset);
					display(selectedText, 600, 600, 100, 100);
				}
			}
		});
	}
	
	/**
	 * Same as the basic variant, but the dialog is given -1, -1 as its location.
	 */
	public void prepareMARCDisplayOnDoubleClick(final int specificColumn, final int realColumnOffset) {
		this.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				Point selectedPos = TableOperator.getPosition(table, e);
				if (selectedPos.x == -1 || selectedPos.y == -1) {
					ThreadProgress pObject = new ThreadProgress();
					pObject.setBlinker(new SimpleThreadMessage(new String[] { "No selection" }, new int[] { 2 }, 500, pObject));
					ThreadDialog tDialog = new ThreadDialog(table.getShell(), false);
					tDialog.open(pObject);
				} else {
					String selectedText = data.get(selectedPos.y).getValue(specificColumn - realColumnOffset);
					display(selectedText, 600, 600, -1, -1);
				}
			}
		});
	}
	
	/**
	 * Reacts only when the clicked column is in specificColumns, which Arrays.binarySearch needs
	 * sorted ascending. If the cell text is all digits, it becomes a record id, the record is
	 * loaded and its text is shown.
	 */
	public void prepareLMRecordDisplayOnDoubleClick(final int[] specificColumns, final int realColumnOffset) {
		this.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				Point selectedPos = TableOperator.getPosition(table, e);
				if (selectedPos.x == -1 || selectedPos.y == -1) {
					ThreadProgress pObject = new ThreadProgress();
					pObject.setBlinker(new SimpleThreadMessage(new String[] { "No selection" }, new int[] { 2 }, 500, pObject));
					ThreadDialog tDialog = new ThreadDialog(table.getShell(), false);
					tDialog.open(pObject);
				} else {
					if (Arrays.binarySearch(specificColumns, selectedPos.x) >= 0) {
						String selectedText = data.get(selectedPos.y).getValue(selectedPos.x - realColumnOffset);
						// Empty or non-digit text does nothing; a digit string beyond int range
						// makes parseInt throw NumberFormatException.
						if (selectedText.matches("\\d+")){
							LMRecord record = LMRecordFactory.createLMRecord('b');
							record.setRecordId(Integer.parseInt(selectedText));
							RecordOperator.loadRecord(record);
							display(record.toString(), 600, 600, -1, -1);
						}
					}					
				}
			}
		});
	}
	
	public int getSelectionIndex(){
		return table.getSelectionIndex();
	}
	
	public int[] getSelectionIndices(){
		return table.getSelectionIndices();
	}
	
	/**
	 * Opens a modal multi-line text dialog of the given size and location holding selectedText.
	 */
	private void display(String selectedText, int width, int height, int x, int y){
		DialogMARCText dlg = new DialogMARCText(table.getShell(), SWT.APPLICATION_MODAL | SWT.TITLE);
		dlg.setMulti(true);
		dlg.setWidth(width);
		dlg.setHeight(height);
		dlg.setLocation(x,y);
		dlg.setInput(selectedText);
		dlg.open();
	}
	
	/**
	 * Each call creates a new editor whose control stretches to the cell width.
	 */
	public TableEditor getTableEditor(){
		TableEditor tableEditor = new TableEditor(table);
		tableEditor.grabHorizontal = true;
		return tableEditor;
	}
	
	public TableItem getItem(int row){
		return table.getItem(row);
	}
	
	public Table getTable(){
		return this.table;
	}
	
	public int getItemCount(){
		return table.getItemCount();
	}
	
}
