/*
 * Builds the inventory-check panel: a file row with Browse and Add buttons, a virtual preview
 * table of records read from a file, call-number and branch limit fields with Process and
 * Post-processing buttons, and a tab folder of three virtual result tables. Loading reads a file
 * through InventoryAction into fileInput and refreshes the preview. The Process and
 * Post-processing handlers are attached from outside, and refreshProcessedTable recounts the
 * result tables from the shared InventoryResult. Every table stores only an item count and pulls
 * its rows from its backing list, so a list must be updated before its table is refreshed.
 */
package com.lm.inventory.v1;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.TableSortColumn;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.inventory.InventoryAction;
import com.lm.inventory.InventoryItemRecord;
import com.lm.inventory.InventoryResult;

import java.util.ArrayList;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class InventoryCheckingComposite extends Composite {
	
	private ResourceBundle messages;
	
	private Table dbTable;
	private Table shelfTable;
	private Table matchedTable;
	
	private CTabFolder resultFolder;
	
	private Label inventoryFileLabel;
	private Button loadButton;
	private Button addButton;
	private Button processButton;
	private Text filepathText;
	private Table fileTable;
	
	/**
	 * Grows across Add loads and is cleared only by Browse; fileTable reads its rows from this
	 * list, and getFileInput hands out the same list.
	 */
	private ArrayList<InventoryItemRecord> fileInput;
	/**
	 * Each result table is bound to the list its getter returned at construction, so any later
	 * results have to reach those same list objects for the tables to show them.
	 */
	private InventoryResult result;
	private CTabItem tabMatched;
	private CTabItem tabShelf;
	private CTabItem tabDb;
	private Text textCallnumLimit;
	private Text textBranchLimit;
	private Button postProcessing;
	
	/**
	 * The bundle must be loaded before createContents, because the table headers, labels and tab
	 * titles read from it.
	 */
	public InventoryCheckingComposite(Composite parent, InventoryResult result) {
		super(parent, SWT.NONE);
		this.result = result;
		this.fileInput = new ArrayList<InventoryItemRecord>();
		messages = ResourceBundle.getBundle("com.lm.inventory.message.MessageBundle", Config.getLocale());
		createContents();
	}

	/**
	 * Builds a six-column virtual table over input; the ID column has zero width, so it stays
	 * hidden but is still there for sorting. Clicking the status header sorts input in place and
	 * reloads the rows. Only the table created without a tab, the file preview, also gets
	 * TableSortColumn sorting on every column.
	 */
	private Table createTable(Composite parent, final CTabItem tab, final ArrayList<InventoryItemRecord> input) {
		final Table table = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		//barcode
		TableColumn barcodeColumn = new TableColumn(table, SWT.NONE);
		barcodeColumn.setWidth(120);
		barcodeColumn.setText(messages.getString("TableHead_Barcode"));
		//status
		final TableColumn statusColumn = new TableColumn(table, SWT.NONE);
		statusColumn.setWidth(100);
		statusColumn.setText(messages.getString("TableHead_Status"));
		//title
		TableColumn titleColumn = new TableColumn(table, SWT.NONE);
		titleColumn.setWidth(380);
		titleColumn.setText(messages.getString("TableHead_Title"));
		//location
		TableColumn branchColumn = new TableColumn(table, SWT.NONE);
		branchColumn.setWidth(150);
		branchColumn.setText(messages.getString("TableHead_Location"));
		//callnum
		TableColumn callnumColumn = new TableColumn(table, SWT.NONE);
		callnumColumn.setWidth(150);
		callnumColumn.setText(messages.getString("TableHead_Callnum"));
		//itemid
		TableColumn itemidColumn = new TableColumn(table, SWT.NONE);
		itemidColumn.setWidth(0);
		itemidColumn.setText("ID");
		// Rows are filled lazily from input, which is captured by reference, so later changes to
		// that same list show up after a refresh.
		TableOperator.addListenerSetData(table, input);
		statusColumn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				table.setSortColumn(statusColumn);
				// The direction alternates: the first click, or any click while not UP, gives UP,
				// and the next gives DOWN.
				if (table.getSortDirection() != SWT.UP) {
					table.setSortDirection(SWT.UP);
				} else {
					table.setSortDirection(SWT.DOWN);
				}
				InventoryAction.sortComparable(input, table.getSortDirection());
				refreshTable(table, input);
			}
		});
		
		if (tab == null) {
			TableSortColumn sorter;
			sorter = TableSortColumn.prepareSortTable(table, barcodeColumn, input);
			sorter.setColumnText(barcodeColumn);
			sorter.setColumnText(statusColumn);
			sorter.setColumnText(titleColumn);
			sorter.setColumnText(branchColumn);
			sorter.setColumnText(callnumColumn);
			sorter.setColumnDigit(itemidColumn);
		}
		// A result table becomes its tab's content; the preview table sits directly on this
		// composite.
		if (tab != null) tab.setControl(table);
		return table;
	}
	
	private void setStyle() {
		this.setBackground(Config.getTheme().getBgBase());
		ConfigGui.setControlProperties(this.getChildren());
		// The path field only displays the file chosen in the dialog.
		this.filepathText.setEditable(false);
		this.resultFolder.setUnselectedImageVisible(false);
		this.resultFolder.setUnselectedCloseVisible(false);
		this.resultFolder.setSingle(false);
		ConfigGui.setCTabFolderOption(resultFolder, 1);
		// Index 0 is the matched tab, because it is the first tab created.
		this.resultFolder.setSelection(0);
	}
	
	private void setDefaultAction() {
		loadButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				load(true);
			}
		});
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				load(false);
			}
		});
	}
	
	/**
	 * clearInput is true for Browse, which replaces the input, and false for Add, which appends to
	 * it. Cancelling the dialog returns null and leaves everything unchanged. Clearing empties
	 * fileInput, disables Post-processing and drops the cached rows of the result tables; the
	 * result lists themselves are left as they are.
	 */
	private void load(boolean clearInput) {
		final FileDialog fd = new FileDialog(this.getShell());
		fd.setText(messages.getString("TitleSelectFile"));
		fd.setFilterExtensions(new String[] {"*.txt","*.*"});
		final String filePath = fd.open();
		if (filePath != null) {
			this.filepathText.setText(filePath);
			if (clearInput) {
				this.fileInput.clear();
				this.postProcessing.setEnabled(false);
				this.matchedTable.clearAll();
				this.shelfTable.clearAll();
				this.dbTable.clearAll();
			}
			
			// A null list adds nothing, but the preview is still refreshed. addAll copies the
			// references, so clearing shelfList afterwards leaves fileInput intact.
			final ArrayList<InventoryItemRecord> shelfList = InventoryAction.prepareBarcodeList(filePath);
			if (shelfList != null) {
				InventoryAction.loadInventory(shelfList, true, false, "", "");
				this.fileInput.addAll(shelfList);
				shelfList.clear();
			}
			// The preview count is capped at 5000. For example, with 12000 records loaded the
			// table shows 5000 rows while fileInput keeps all 12000 for processing. Only the
			// preview's size matters, since the rows are still read from fileInput.
			if (this.fileInput.size() > 5000) {
				ArrayList<InventoryItemRecord> preview = new ArrayList<InventoryItemRecord>();
				for (int i = 0 ; i < 5000; i++) {
					preview.add(this.fileInput.get(i));
				}
				refreshTable(fileTable, preview);
			} else {
				refreshTable(fileTable, this.fileInput);
			}	
		}
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * Top row: label, path field, then Browse and Add on the right. The preview table runs from 34
	 * px down to 45% of the height. The limits row and buttons sit below it, and the result folder
	 * fills the rest. Controls used as form attachments are created before the controls that
	 * attach to them.
	 */
	private void createContents() {
		this.setLayout(new FormLayout());
		{
			fileTable = createTable(this, null, fileInput);
			FormData fd_fileTable = new FormData();
			fd_fileTable.bottom = new FormAttachment(45, 0);
			fd_fileTable.right = new FormAttachment(100, -5);
			fd_fileTable.top = new FormAttachment(0, 34);
			fd_fileTable.left = new FormAttachment(0, 5);
			fileTable.setLayoutData(fd_fileTable);
			
			addButton = new Button(this, SWT.FLAT);
			FormData fd_addButton = new FormData();
			fd_addButton.bottom = new FormAttachment(0, 29);
			fd_addButton.top = new FormAttachment(0, 5);
			fd_addButton.left = new FormAttachment(100, -85);
			fd_addButton.right = new FormAttachment(100, -5);
			addButton.setLayoutData(fd_addButton);
			addButton.setText("&Add");
			
			loadButton = new Button(this, SWT.FLAT);
			FormData fd_loadButton = new FormData();
			fd_loadButton.bottom = new FormAttachment(0, 29);
			fd_loadButton.top = new FormAttachment(0, 5);
			fd_loadButton.left = new FormAttachment(addButton, -85, SWT.LEFT);
			fd_loadButton.right = new FormAttachment(addButton, -5, SWT.LEFT);
			loadButton.setLayoutData(fd_loadButton);
			loadButton.setText("&Browse");
			
			inventoryFileLabel = new Label(this, SWT.NONE);
			FormData fd_inventoryFileLabel = new FormData();
			fd_inventoryFileLabel.top = new FormAttachment(0, 6);
			fd_inventoryFileLabel.bottom = new FormAttachment(0, 29);
			fd_inventoryFileLabel.left = new FormAttachment(0, 5);
			fd_inventoryFileLabel.right = new FormAttachment(0, 105);
			inventoryFileLabel.setLayoutData(fd_inventoryFileLabel);
			inventoryFileLabel.setText(messages.getString("Label_InventoryFile"));
			
			filepathText = new Text(this, SWT.BORDER);
			FormData fd_filepathText = new FormData();
			fd_filepathText.top = new FormAttachment(0, 5);
			fd_filepathText.bottom = new FormAttachment(0, 29);
			fd_filepathText.left = new FormAttachment(inventoryFileLabel, 5, SWT.RIGHT);
			fd_filepathText.right = new FormAttachment(loadButton, -5, SWT.LEFT);
			filepathText.setLayoutData(fd_filepathText);
			
			final Label labelCallnumLimit = new Label(this, SWT.NONE);
			FormData fd_labelCallnumLimit = new FormData();
			fd_labelCallnumLimit.top = new FormAttachment(fileTable, 7, SWT.BOTTOM);
			fd_labelCallnumLimit.bottom = new FormAttachment(fileTable, 29, SWT.BOTTOM);
			fd_labelCallnumLimit.left = new FormAttachment(fileTable, 0, SWT.LEFT);
			fd_labelCallnumLimit.right = new FormAttachment(fileTable, 105, SWT.LEFT);
			labelCallnumLimit.setLayoutData(fd_labelCallnumLimit);
			labelCallnumLimit.setText("Call number limit");
			
			postProcessing = new Button(this, SWT.FLAT);
			FormData fd_btnPostProcess = new FormData();
			fd_btnPostProcess.top = new FormAttachment(fileTable, 5, SWT.BOTTOM);
			fd_btnPostProcess.bottom = new FormAttachment(fileTable, 29, SWT.BOTTOM);
			fd_btnPostProcess.left = new FormAttachment(fileTable, -125, SWT.RIGHT);
			fd_btnPostProcess.right = new FormAttachment(fileTable, 0, SWT.RIGHT);
			postProcessing.setLayoutData(fd_btnPostProcess);
			postProcessing.setText("Post-processing");
			// Disabled until refreshProcessedTable runs, which happens later in this same method.
			postProcessing.setEnabled(false);
			
			processButton = new Button(this, SWT.FLAT);
			FormData fd_processButton = new FormData();
			fd_processButton.top = new FormAttachment(fileTable, 5, SWT.BOTTOM);
			fd_processButton.bottom = new FormAttachment(fileTable, 29, SWT.BOTTOM);
			fd_processButton.left = new FormAttachment(postProcessing, -85, SWT.LEFT);
			fd_processButton.right = new FormAttachment(postProcessing, -5, SWT.LEFT);
			processButton.setLayoutData(fd_processButton);
			processButton.setText("&Process");
			
			textCallnumLimit = new Text(this, SWT.NONE);
			FormData fd_textCallnumLimit = new FormData();
			fd_textCallnumLimit.top = new FormAttachment(fileTable, 5, SWT.BOTTOM);
			fd_textCallnumLimit.bottom = new FormAttachment(fileTable, 29, SWT.BOTTOM);
			fd_textCallnumLimit.left = new FormAttachment(labelCallnumLimit, 5, SWT.RIGHT);
			fd_textCallnumLimit.right = new FormAttachment(50, 0);
			textCallnumLimit.setLayoutData(fd_textCallnumLimit);
			// Process is enabled only when the call-number limit is non-empty or the branch limit
			// is exactly 3 characters long. For example, empty and "ma" disables it, while empty
			// and "mai" enables it. This listener reads textBranchLimit, which is assigned further
			// down; that works because it fires only on edits made later.
			textCallnumLimit.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					boolean filter = textCallnumLimit.getText().length() > 0 || textBranchLimit.getText().length() == 3;
					processButton.setEnabled(filter);
				}
			});
			
			
			final Label labelBranchLimit = new Label(this, SWT.NONE);
			FormData fd_labelBranchLimit = new FormData();
			fd_labelBranchLimit.top = new FormAttachment(labelCallnumLimit, 0, SWT.TOP);
			fd_labelBranchLimit.bottom = new FormAttachment(labelCallnumLimit, 0, SWT.BOTTOM);
			fd_labelBranchLimit.left = new FormAttachment(textCallnumLimit, 5, SWT.RIGHT);
			fd_labelBranchLimit.right = new FormAttachment(textCallnumLimit, 105, SWT.RIGHT);
			labelBranchLimit.setLayoutData(fd_labelBranchLimit);
			labelBranchLimit.setText("Branch limit");
			
			textBranchLimit = new Text(this, SWT.NONE);
			FormData fd_textBranchLimit = new FormData();
			fd_textBranchLimit.top = new FormAttachment(textCallnumLimit, 0, SWT.TOP);
			fd_textBranchLimit.bottom = new FormAttachment(textCallnumLimit, 0, SWT.BOTTOM);
			fd_textBranchLimit.left = new FormAttachment(labelBranchLimit, 5, SWT.RIGHT);
			fd_textBranchLimit.right = new FormAttachment(processButton, -5, SWT.LEFT);
			textBranchLimit.setLayoutData(fd_textBranchLimit);
			textBranchLimit.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					boolean filter = textCallnumLimit.getText().length() > 0 || textBranchLimit.getText().length() == 3;
					processButton.setEnabled(filter);
				}
			});
			// This default fires the branch listener and enables Process, because it is 3
			// characters long.
			textBranchLimit.setText("mai");
			
			resultFolder = new CTabFolder(this, SWT.FLAT | SWT.BORDER);
			FormData fd_resultFolder = new FormData();
			fd_resultFolder.top = new FormAttachment(textCallnumLimit, 5, SWT.BOTTOM);
			fd_resultFolder.bottom = new FormAttachment(100, -5);
			fd_resultFolder.left = new FormAttachment(fileTable, 0, SWT.LEFT);
			fd_resultFolder.right = new FormAttachment(100, -5);
			resultFolder.setLayoutData(fd_resultFolder);
			
			tabMatched = new CTabItem(resultFolder, SWT.NONE);
			// Tab order follows creation order: matched, shelf, database.
			matchedTable = createTable(resultFolder, tabMatched, result.getInventoryAvailable());
			tabShelf = new CTabItem(resultFolder, SWT.NONE);
			shelfTable = createTable(resultFolder, tabShelf, result.getInventoryOnShelf());
			tabDb = new CTabItem(resultFolder, SWT.NONE);
			dbTable = createTable(resultFolder, tabDb, result.getInventoryInDb());
			
			// Sets the initial counts and tab titles, and also enables Post-processing.
			refreshProcessedTable();
		}
		setStyle();
		setDefaultAction();
	}
	
	public void addProcessSelectionListener(SelectionListener listener) {
		processButton.addSelectionListener(listener);
	}
	
	public void addPostProcessSelectionListener(SelectionListener listener) {
		postProcessing.addSelectionListener(listener);
	}
	/**
	 * Setting the count to 0 first drops every cached row, so all rows are fetched again even when
	 * the size is unchanged, as after a sort.
	 */
	private void refreshTable(Table table, ArrayList<InventoryItemRecord> input) {
		table.setItemCount(0);
		table.setItemCount(input.size());
	}
	/**
	 * Each tab title is its message text followed by the list size, and Post-processing is enabled
	 * again.
	 */
	public void refreshProcessedTable() {
		refreshTable(shelfTable, result.getInventoryOnShelf());
		refreshTable(matchedTable, result.getInventoryAvailable());
		refreshTable(dbTable, result.getInventoryInDb());
		tabMatched.setText(messages.getString("TabTitle_Matched") + result.getInventoryAvailable().size());
		tabShelf.setText(messages.getString("TabTitle_Shelf") + result.getInventoryOnShelf().size());
		tabDb.setText(messages.getString("TabTitle_Db") + result.getInventoryInDb().size());
		postProcessing.setEnabled(true);
	}
	public InventoryResult getResult() {
		return this.result;
	}
	public ArrayList<InventoryItemRecord> getFileInput() {
		return this.fileInput;
	}
	public String getCallnumLimit() {
		return textCallnumLimit.getText();
	}
	public String getBranchLimit() {
		return textBranchLimit.getText();
	}
	/**
	 * Returns the live list behind the selected tab. Any other selection gives a new empty list,
	 * which the controller treats as nothing to export.
	 */
	public ArrayList<InventoryItemRecord> getSelectedResult() {
		if (resultFolder.getSelection().equals(tabMatched)) {
			return result.getInventoryAvailable();
		} else if (resultFolder.getSelection().equals(tabDb)) {
			return result.getInventoryInDb();
			
		} else if (resultFolder.getSelection().equals(tabShelf)) {
			return result.getInventoryOnShelf();
		} else return new ArrayList<InventoryItemRecord>();
	}
	/**
	 * Same choice as getSelectedResult, returning the table instead; null when no tab matches.
	 */
	public Table getSelectedTable() {
		if (resultFolder.getSelection().equals(tabMatched)) {
			return matchedTable;
		} else if (resultFolder.getSelection().equals(tabDb)) {
			return dbTable;
		} else if (resultFolder.getSelection().equals(tabShelf)) {
			return shelfTable;
		} else return null;
	}
}
