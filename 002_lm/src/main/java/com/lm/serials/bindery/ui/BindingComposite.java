/*
 * Builds an SWT panel that shows serial issues ready for binding, or single items picked for
 * treatment, in a virtual table, and passes the selected rows to a contact dialog. The field mode
 * holds the panel's state: 2 means the table holds binding suggestions built by refreshBinding
 * from database queries, and 3 means it holds treatment items added one at a time by
 * addItemToTable. Both modes share bindTreatRecords, which the sorter, the set-data listener and
 * the right-click menus all read by row index. After each change to that list the table's item
 * count must be reset. The right-click listener builds both popup menus and shows the one that
 * matches the current mode.
 */
package com.lm.serials.bindery.ui;

import com.lm.circulation.common.impl.ModelInitializer;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.TableSortColumn;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.serials.bindery.impl.BindingWorkflow;
import com.lm.serials.common.BindTreatmentTableRecord;
import com.lm.serials.common.IssueRecord;
import com.lm.serials.common.SerialUtility;
import com.lm.serials.holdings.common.HoldingsIssue;
import com.lm.serials.holdings.common.IssuePattern;
import com.lm.serials.holdings.display.HoldingsDisplay;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class BindingComposite extends Composite {
	
	/**
	 * Owner shell source for every popup menu and dialog this panel opens.
	 */
	Composite parent;
	/**
	 * 2 means the rows are binding suggestions and 3 means treatment items; the constructor and
	 * Refresh set 2, and addItemToTable switches to 3.
	 */
	int mode;
	/**
	 * Backing list for the virtual table, where row i is element i; it is handed to the sorter and
	 * data listener once in createContents, so it is cleared and refilled in place and never
	 * replaced by a new list.
	 */
	ArrayList<BindTreatmentTableRecord> bindTreatRecords;
	/**
	 * Item id returned by the treatment search dialog; addItemToTable resets it to -1 after every
	 * attempt.
	 */
	int itemid;
	Table table;
	
	public BindingComposite(Composite parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * The messages and menuListener field initializers run right after super(...), so both already
	 * exist when createContents uses them; the list is created before createContents because the
	 * table setup captures it.
	 */
	public BindingComposite(Composite parent, int style) {
		super(parent, style);
		mode = 2;
		this.parent = parent;
		itemid = -1;
		bindTreatRecords = new ArrayList<>();
		createContents();
	}
	
	/**
	 * Every group, label, column and menu text is read from this bundle, chosen by the configured
	 * language and country.
	 */
	private ResourceBundle messages = ResourceBundle.getBundle("com.lm.serials.bindery.message.MessageBindingResources", 
			new Locale(Config.getLanguage(), Config.getCountry()));
	
	protected void createContents() {
		// The two groups sit side by side, one ending 5 pixels left of the middle and the other
		// starting 5 pixels right of it; the table is attached below the binding group and fills
		// the rest.
		setLayout(new FormLayout());
		
		Group bindGroup = new Group(this, SWT.SHADOW_ETCHED_IN);
		bindGroup.setBackground(Config.getTheme().getBgBase());
		FormData fd_grBind = new FormData();
		fd_grBind.top = new FormAttachment(0, 10);
		fd_grBind.left = new FormAttachment(0, 10);
		fd_grBind.right = new FormAttachment(50, -5);
		fd_grBind.height = 80;
		bindGroup.setLayoutData(fd_grBind);
		bindGroup.setLayout(new FormLayout());
		bindGroup.setText(messages.getString("Binding"));
		
		Group treatGroup = new Group(this, SWT.SHADOW_ETCHED_IN);
		treatGroup.setBackground(Config.getTheme().getBgBase());
		FormData fd_grTreat = new FormData();
		fd_grTreat.top = new FormAttachment(0, 10);
		fd_grTreat.left = new FormAttachment(50, 5);
		fd_grTreat.right = new FormAttachment(100, -10);
		fd_grTreat.height = 80;
		treatGroup.setLayoutData(fd_grTreat);
		treatGroup.setLayout(new FormLayout());
		treatGroup.setText(messages.getString("Treatment"));
		
		/**
		 * Binding Group Contents
		 */
		Button btRefresh = new Button(bindGroup, SWT.FLAT);
		FormData fd_btRefresh = new FormData();
		fd_btRefresh.top = new FormAttachment(0, 10);
		fd_btRefresh.left = new FormAttachment(0, 10);
		fd_btRefresh.width = 100;
		btRefresh.setLayoutData(fd_btRefresh);
		btRefresh.setFont(Config.getTheme().getFontBold());
		btRefresh.setText("&Refresh");
		
		Label lbRefresh = new Label(bindGroup, SWT.NONE);
		FormData fd_lbRefresh = new FormData();
		fd_lbRefresh.top = new FormAttachment(0, 15);
		fd_lbRefresh.left = new FormAttachment(btRefresh, 10);
		lbRefresh.setLayoutData(fd_lbRefresh);
		lbRefresh.setFont(Config.getTheme().getFontText());
		lbRefresh.setBackground(Config.getTheme().getBgBase());
		lbRefresh.setText(messages.getString("RefreshSuggestBind"));
		
		Button btSearchBinding = new Button(bindGroup, SWT.FLAT);
		FormData fd_btSearchBinding = new FormData();
		fd_btSearchBinding.top = new FormAttachment(btRefresh, 10);
		fd_btSearchBinding.left = new FormAttachment(0, 10);
		fd_btSearchBinding.width = 100;
		btSearchBinding.setLayoutData(fd_btSearchBinding);
		btSearchBinding.setFont(Config.getTheme().getFontBold());
		btSearchBinding.setText("Search");
		
		Label lbSearchBinding = new Label(bindGroup, SWT.NONE);
		FormData fd_lbSearchBinding = new FormData();
		fd_lbSearchBinding.top = new FormAttachment(btRefresh, 15);
		fd_lbSearchBinding.left = new FormAttachment(btRefresh, 10);
		lbSearchBinding.setLayoutData(fd_lbSearchBinding);
		lbSearchBinding.setFont(Config.getTheme().getFontText());
		lbSearchBinding.setBackground(Config.getTheme().getBgBase());
		lbSearchBinding.setText(messages.getString("SearchSerial"));
		
		/**
		 * Treatment Group Contents
		 */
		final Button btSearchTreatment = new Button(treatGroup, SWT.FLAT);
		FormData fd_btSearchTreatment = new FormData();
		fd_btSearchTreatment.top = new FormAttachment(0, 10);
		fd_btSearchTreatment.left = new FormAttachment(0, 10);
		fd_btSearchTreatment.width = 100;
		btSearchTreatment.setLayoutData(fd_btSearchTreatment);
		btSearchTreatment.setFont(Config.getTheme().getFontBold());
		btSearchTreatment.setText("Search");
		
		final Label lbSearchTreatment = new Label(treatGroup, SWT.NONE);
		FormData fd_lbSearchTreatment = new FormData();
		fd_lbSearchTreatment.top = new FormAttachment(0, 15);
		fd_lbSearchTreatment.left = new FormAttachment(btSearchTreatment, 10);
		lbSearchTreatment.setLayoutData(fd_lbSearchTreatment);
		lbSearchTreatment.setFont(Config.getTheme().getFontText());
		lbSearchTreatment.setBackground(Config.getTheme().getBgBase());
		lbSearchTreatment.setText(messages.getString("SearchItem"));
		
		/**
		 * Table Contents
		 */
		table = new Table(this, SWT.FULL_SELECTION | SWT.BORDER | SWT.VIRTUAL | SWT.MULTI);
		FormData fd_table = new FormData();
		fd_table.top = new FormAttachment(bindGroup, 20);
		fd_table.left = new FormAttachment(0, 10);
		fd_table.bottom = new FormAttachment(100, -20);
		fd_table.right = new FormAttachment(100, -10);
		table.setLayoutData(fd_table);
		table.setLayout(new FormLayout());
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		TableColumn COLUMN_ID = new TableColumn(table, SWT.NONE);
		COLUMN_ID.setText(messages.getString("Table.Bibid"));
		COLUMN_ID.setWidth(100);
		
		TableColumn COLUMN_TITLE = new TableColumn(table, SWT.NONE);
		COLUMN_TITLE.setText(messages.getString("Table.Title"));
		COLUMN_TITLE.setWidth(250);
		
		TableColumn COLUMN_NUMCOPY = new TableColumn(table, SWT.NONE);
		COLUMN_NUMCOPY.setText(messages.getString("Table.NumCopy"));
		COLUMN_NUMCOPY.setWidth(150);
		
		TableColumn COLUMN_VOLUME = new TableColumn(table, SWT.NONE);
		COLUMN_VOLUME.setText(messages.getString("Table.Enum"));
		COLUMN_VOLUME.setWidth(300);
		
		TableColumn COLUMN_COMPRESSED = new TableColumn(table, SWT.NONE);
		COLUMN_COMPRESSED.setText(messages.getString("Table.Display"));
		COLUMN_COMPRESSED.setWidth(300);
		
		//make the table sortable
		TableSortColumn sorter = TableSortColumn.prepareSortTableReorderData(table, COLUMN_ID, bindTreatRecords, false);
		sorter.setColumnText(COLUMN_ID);
		sorter.setColumnText(COLUMN_TITLE);
		sorter.setColumnText(COLUMN_NUMCOPY);
		sorter.setColumnText(COLUMN_VOLUME);
		sorter.setColumnText(COLUMN_COMPRESSED);
		
		//set the data in the table
		TableOperator.addListenerSetData(table, bindTreatRecords);
		
		// key to show popup menu upon click of right mouse button anywhere on the table
		table.addListener(SWT.MenuDetect, menuListener);
		
		// All three action buttons depend on permission 515; the table and its right-click menus
		// are not gated here.
		if(LmSession.hasPermission(515)) {
			btRefresh.setEnabled(true);
			btSearchBinding.setEnabled(true);
			btSearchTreatment.setEnabled(true);
		}
		else {
			btRefresh.setEnabled(false);
			btSearchBinding.setEnabled(false);
			btSearchTreatment.setEnabled(false);
		}
		
		btRefresh.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Refresh forces binding mode, so after treatment items were added the popup
				// switches back to the binding menu.
				mode = 2;
				refreshBinding();
			}
		});
		
		btSearchBinding.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Runs a chain of three dialogs: a return of 0 from the search, or null from the
				// filter dialog, ends the chain early; the issue selection result is not used and
				// the table is not reloaded.
				SerialSearchDialog searchDlgView = new SerialSearchDialog(getShell(), messages.getString("SearchSerial"), "Se&lect", 'c');
				int chkinid = searchDlgView.open();
				if (chkinid == 0) return;

				char unitType = searchDlgView.getUnitType();
				IssueFilterDialog filterDlg = new IssueFilterDialog(getShell());
				ArrayList<Integer> filters = filterDlg.open();
				if (filters == null) return;
				
				IssueSelectionDialog selectDlg = new IssueSelectionDialog(getShell(), chkinid, unitType, filters);
				selectDlg.open();
			}
		});
		
		/**
		 * Search Item Button
		 */
		btSearchTreatment.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				SerialSearchDialog searchDlgView = new SerialSearchDialog(getShell(), messages.getString("SearchItem"), "&Add", 'i');
				// addItemToTable treats 0 as nothing chosen and skips the lookup.
				itemid = searchDlgView.open();
				// add selected item to the table.
				addItemToTable();
			}
		});
	}
	/**
	 * Disposes the last popup before building a new one so only one exists at a time; with no rows
	 * selected, no menu appears.
	 */
	Listener menuListener = new Listener() {
		Menu shownMenu;
		
		@Override
		public void handleEvent(Event event) {
			if (shownMenu != null && !shownMenu.isDisposed()) {
				shownMenu.dispose();
			}
			int selection = table.getSelectionCount();
			if (selection > 0) {
				//Create binding menu upon right-click
				Menu bindMenu = new Menu(parent.getShell(), SWT.POP_UP);
				MenuItem menuBinding = new MenuItem(bindMenu, SWT.PUSH);
				menuBinding.setText(messages.getString("Menu.Binding"));
				menuBinding.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Collects the records behind the selected rows by their indices, relying
						// on table row i being list element i.
						ArrayList<BindTreatmentTableRecord> selectedRecs = new ArrayList<>();
						for(int i = 0; i < table.getSelectionCount(); i++) {
							selectedRecs.add(bindTreatRecords.get(table.getSelectionIndices()[i]));
						}
						BindingContactInfoDialog dialog = new BindingContactInfoDialog(parent.getShell());
						// Binding passes 2 and 'b'; when the dialog returns true, the suggestions
						// are rebuilt from the database.
						if(dialog.open(selectedRecs, 2, 'b')) {
							refreshBinding();
						}
					}
				});
				MenuItem menuManualBind = new MenuItem(bindMenu, SWT.PUSH);
				menuManualBind.setText(messages.getString("Menu.ManualBind"));
				menuManualBind.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						
						// Opens one issue selection dialog per selected row, one after another;
						// nothing is reloaded afterwards.
						for (int i = 0; i < table.getSelectionCount(); i++) {
							// open dialog for selecting issues to bind
							IssueSelectionDialog dialog = new IssueSelectionDialog(parent.getShell(), 
									bindTreatRecords.get(table.getSelectionIndices()[i]), 'b');
							dialog.open();
						}
					}
				});
				bindMenu.setLocation(event.x, event.y);

				// Create Treatment menu upon right-click
				Menu treatMenu = new Menu(parent.getShell(), SWT.POP_UP);
				MenuItem menuRepair = new MenuItem(treatMenu, SWT.PUSH);
				menuRepair.setText(messages.getString("Menu.Repair"));
				menuRepair.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						ArrayList<BindTreatmentTableRecord> selectedRecs = new ArrayList<>();
						for(int i = 0; i < table.getSelectionCount(); i++) {
							selectedRecs.add(bindTreatRecords.get(table.getSelectionIndices()[i]));
						}
						BindingContactInfoDialog dialog = new BindingContactInfoDialog(parent.getShell());
						// Each treatment entry passes 3 and its own letter; on true the list is
						// emptied rather than reloaded, since treatment rows exist only in memory.
						if(dialog.open(selectedRecs, 3, 'r')) {
							clearTable();
						}
					}
				});
				MenuItem menuCovering = new MenuItem(treatMenu, SWT.PUSH);
				menuCovering.setText(messages.getString("Menu.Covering"));
				menuCovering.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						ArrayList<BindTreatmentTableRecord> selectedRecs = new ArrayList<>();
						for(int i = 0; i < table.getSelectionCount(); i++) {
							selectedRecs.add(bindTreatRecords.get(table.getSelectionIndices()[i]));
						}
						BindingContactInfoDialog dialog = new BindingContactInfoDialog(parent.getShell());
						if(dialog.open(selectedRecs, 3, 'c')) {
							clearTable();
						}
					}
				});
				MenuItem menuScanning = new MenuItem(treatMenu, SWT.PUSH);
				menuScanning.setText(messages.getString("Menu.Scanning"));
				menuScanning.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						ArrayList<BindTreatmentTableRecord> selectedRecs = new ArrayList<>();
						for(int i = 0; i < table.getSelectionCount(); i++) {
							selectedRecs.add(bindTreatRecords.get(table.getSelectionIndices()[i]));
						}
						BindingContactInfoDialog dialog = new BindingContactInfoDialog(parent.getShell());
						if(dialog.open(selectedRecs, 3, 's')) {
							clearTable();
						}
					}
				});
				MenuItem menuOthers = new MenuItem(treatMenu, SWT.PUSH);
				menuOthers.setText(messages.getString("Menu.Others"));
				menuOthers.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						ArrayList<BindTreatmentTableRecord> selectedRecs = new ArrayList<>();
						for(int i = 0; i < table.getSelectionCount(); i++) {
							selectedRecs.add(bindTreatRecords.get(table.getSelectionIndices()[i]));
						}
						BindingContactInfoDialog dialog = new BindingContactInfoDialog(parent.getShell());
						if(dialog.open(selectedRecs, 3, 'o')) {
							clearTable();
						}
					}
				});
				treatMenu.setLocation(event.x, event.y);
				
				// Both menus were built above; only the one for the current mode is shown and kept
				// in shownMenu, and the other is disposed at once.
				if (mode == 2) {
					bindMenu.setVisible(true);
					treatMenu.dispose();
					shownMenu = bindMenu;
				} else {
					bindMenu.dispose();
					treatMenu.setVisible(true);
					shownMenu = treatMenu;
				}
			}
		}
	};
	
	/**
	 * Add single item to the treatment pane
	 */
	private void addItemToTable() {
		// item id is not set
		if (itemid == 0) return;
		
		// if the item is already in the table, returns immediately.
		for(int i = 0; i < bindTreatRecords.size(); i++) {
			// An item already in the list is not added twice, and itemid is left unchanged in that
			// case.
			if(bindTreatRecords.get(i).getItemid() == itemid) return;
		}
		
		DbParam db = DbConfig.getInstance();
		BindTreatmentTableRecord bindTreatRecord = null;
		
		ResultSet rs = null;
		boolean error = false;
		// If the ITEM table has no row, the status stays '-', which is not in the invalid list, so
		// the item passes the status check.
		String sql = "SELECT ITEM_STATUS FROM " + Config.getSchema() + ".ITEM WHERE ITEMID = " + itemid;
		
		try {
			rs = db.retrieveResultSet(sql);
			char itemstatus = '-';
			
			if (rs.next()) {
				// Only the first character of the status string is compared.
				itemstatus = rs.getString("ITEM_STATUS").charAt(0);
			}
			// The first statement is released before rs is reused; the finally block releases the
			// last one.
			db.releaseStatement(rs);
			
			// An item with an invalid status is dropped, but itemid is still reset below.
			if (!isItemStatusValid(itemstatus)) {
				// item is not valid for binding
				error = true;
			} else {
				bindTreatRecord = new BindTreatmentTableRecord();
				bindTreatRecord.setItemid(itemid);
				// Treatment rows start with an empty enumeration and one copy; no chkinid or issue
				// ids are set.
				bindTreatRecord.setEnum_chrono("");
				bindTreatRecord.setNum_copy(1);
				
				// Stays -1 if the item has no BIBITEM row, and that value is passed on to the
				// title lookup.
				int bibid = -1;
				sql = "SELECT BIBID FROM " + Config.getSchema() + ".BIBITEM WHERE ITEMID = " + itemid;
				rs = db.retrieveResultSet(sql);
				if (rs.next()) {
					bibid = rs.getInt("BIBID");
				}
				
				bindTreatRecord.setBibid(bibid);
				bindTreatRecord.setTitle(BindingWorkflow.retrieveTitle(bibid));
			}
		} catch (Exception e) {
			Logger.getLogger(this.getClass()).error("Exception.", e);
			error = true;
		} finally {
			db.releaseStatement(rs);
		}
		// Reset the status of itemid
		itemid = -1;
		// On any failure nothing is added and the mode does not change.
		if(error) {
			return;
		}
		
		// The first item added in binding mode replaces all suggestions, and later items are
		// appended. For example, with 5 suggestions shown, adding item 42 leaves [42] in mode 3,
		// and adding 43 gives [42, 43].
		if (mode == 2) {
			// switch to the treatment mode
			mode = 3;
			bindTreatRecords.clear();
		}
		
		bindTreatRecords.add(bindTreatRecord);
		refreshTable();
	}
	
	/**
     * Determines if the given item status is valid for binding.
     * 
     * @param itemstatus (char) The item status.
     * @return true if item status is valid for binding, otherwise returns false.
     */
    private boolean isItemStatusValid(final char itemstatus) {
    	// The list is rebuilt on every call, and matching is case-sensitive: only these lowercase
    	// letters make a status invalid.
    	ArrayList<Character> invalidStatus = new ArrayList<>();
    	invalidStatus.add('f');
    	invalidStatus.add('g');
		invalidStatus.add('h');
		invalidStatus.add('i');
		invalidStatus.add('j');
		invalidStatus.add('l');
		invalidStatus.add('m');
		invalidStatus.add('o');
		invalidStatus.add('p');
		invalidStatus.add('r');
		invalidStatus.add('s');
    	invalidStatus.add('i');
    	
    	return !invalidStatus.contains(itemstatus);
    }

	/**
	 * Clears the table.
	 */
	private void clearTable() {
		// Dropping the count to 0 before setting the real size makes the virtual table discard its
		// cached rows and request every row again.
		bindTreatRecords.clear();
		table.setItemCount(0);
		table.setItemCount(bindTreatRecords.size());
	}
	
	private void refreshTable() {
		table.setItemCount(0);
		table.setItemCount(bindTreatRecords.size());
	}

	/**
	 * Refreshes the tab composite.
	 */
	private void refreshBinding() {
		// Order matters: retrieveData only appends, so the list is cleared first, and the count is
		// reset only after the list is complete.
		bindTreatRecords.clear();
		retrieveData();
		table.setItemCount(0);
		table.setItemCount(bindTreatRecords.size());
	}

	/**
	 * Retrieves the data from database for binding.
	 */
	private void retrieveData() {
		ArrayList<Integer> chkinids = new ArrayList<Integer>();
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		
		// Candidate check-ins have unit type 'b', bind more than one issue and have at least one
		// received issue; distinct keeps each once, in ascending id order.
		String sql = "select distinct ci.CHKINID from " + Config.getSchema() + ".checkin ci join " +
					Config.getSchema() + ".issue is on ci.CHKINID = is.CHKINID AND ci.UNIT_TYPE = is.UNIT_TYPE " +
					"where ci.UNIT_TYPE = 'b' AND ISSUE_BIND > 1 " +
					"AND NUM_RECEIVED > 0 order by ci.CHKINID";
		
		try {
			rs = db.retrieveResultSet(sql);
			
			while(rs.next()) {
				chkinids.add(rs.getInt("CHKINID"));
			}
			db.releaseStatement(rs);
			
			for (int i = 0; i < chkinids.size(); i++) {
				int chkinid = chkinids.get(i);
				int bibid = -1;
				int issue_bind = -1;
				int bind_delay = -1;
				String marc85xdata = "";
				
				int issue_count = 0;
				int max_order = -1;
				HashMap<Integer, IssueRecord> issueOrderMap = null;
				
				// If no row matches, issue_bind and bind_delay stay -1 and bibid stays -1.
				sql = "select ISSUE_BIND, BIND_DELAY, BIBID, MARC_85X from " + Config.getSchema() + ".checkin " +
						"where UNIT_TYPE = 'b' AND ISSUE_BIND > 1 " +
						"AND CHKINID = " + chkinid;
				
				rs = db.retrieveResultSet(sql);
				if (rs.next()) {
					issue_bind = rs.getInt("ISSUE_BIND");
					bind_delay = rs.getInt("BIND_DELAY");
					bibid = rs.getInt("BIBID");
					marc85xdata = rs.getString("MARC_85X");
				}
				db.releaseStatement(rs);
				
				// Counts ISSUECOPY rows with status 'a', so an issue with two available copies
				// adds 2 to issue_count.
				sql = "select count(is.ISSUEID) count from " + Config.getSchema() + ".checkin ci join " +
						Config.getSchema() + ".issue is on ci.CHKINID = is.CHKINID AND ci.UNIT_TYPE = is.UNIT_TYPE " +
						"join " + Config.getSchema() + ".ISSUECOPY ic on is.ISSUEID = ic.ISSUEID " +
						"where ci.UNIT_TYPE = 'b' AND ISSUE_BIND > 1 AND NUM_RECEIVED > 0 " +
						"AND ic.STATUS = 'a' " +
						"AND ci.CHKINID = " + chkinid;
				
				rs = db.retrieveResultSet(sql);
				if (rs.next()) {
					issue_count = rs.getInt("COUNT");
				}
				db.releaseStatement(rs);
				
				// Pre-filter before loading issues: with issue_bind 4 and bind_delay 2, at least 6
				// available copies are needed; insertBindSuggest still checks the exact orders.
				if (issue_count >= issue_bind + bind_delay) {
					// Loads every received issue with an available copy, ordered by ORDER, into
					// IssueRecord objects.
					sql = "select DISTINCT is.* from " + Config.getSchema() + ".checkin ci join " +
							Config.getSchema() + ".issue is on ci.CHKINID = is.CHKINID AND ci.UNIT_TYPE = is.UNIT_TYPE " +
							"join " + Config.getSchema() + ".ISSUECOPY ic on is.ISSUEID = ic.ISSUEID " +
							"where ci.UNIT_TYPE = 'b' AND IS.NUM_RECEIVED > 0 " +
							"AND ic.STATUS = 'a' " +
							"AND ci.CHKINID = " + chkinid + " order by is.ORDER";
					
					rs = db.retrieveResultSet(sql);
					ArrayList<IssueRecord> issues = ModelInitializer.setModel(rs, IssueRecord.class);
					db.releaseStatement(rs);
					
					// Maps each issue by its order number, so a later issue with the same order
					// replaces an earlier one; max_order ends as the highest order seen.
					issueOrderMap = new HashMap<>();
					for (int j = 0; j < issues.size(); j++) {
						issueOrderMap.put(issues.get(j).getOrder(), issues.get(j));
						
						if (max_order < issues.get(j).getOrder()) {
							max_order = issues.get(j).getOrder();
						}
					}
					
					// Appends any suggestions for this check-in straight to bindTreatRecords.
					insertBindSuggest(bibid, marc85xdata, issueOrderMap, issue_bind, bind_delay, max_order);
				}
			}
		} catch (Exception e) {
			Logger.getLogger(this.getClass()).error("Exception.", e);
		} finally {
			// The rollback runs after every run, successful or not, closing any transaction opened
			// by these reads.
			db.rollback();
			db.releaseStatement(rs);
		}
	}

	/**
	 * Builds the binding suggestions and adds them to the table records.
	 * 
	 * @param bibid (int) the bibid.
	 * @param marc85xdata (String) the MARC 85x data.
	 * @param map (HashMap&lt;Integer,IssueRecord&gt;) The issue record map keyed by order.
	 * @param issue_bind (int) The number of issues that are to bind together.
	 * @param bind_delay (int) The number of issues that should be delayed before binding.
	 * @param max_order (int) The max order number.
	 */
	private void insertBindSuggest(int bibid, String marc85xdata, HashMap<Integer, IssueRecord> map, int issue_bind, int bind_delay, int max_order) throws Exception {
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		
		try {
			// Walks order numbers in blocks of issue_bind starting at 1, so with issue_bind 3 the
			// blocks start at 1, 4, 7 and so on, while the start is below max_order.
			for(int i = 1; i < max_order; i += issue_bind) {
				boolean hasIssue = true;
				
				// check issues for binding
				for(int j = i; j < i+issue_bind && hasIssue; j++) {
					hasIssue = map.containsKey(j);
				}
				
				if(!hasIssue) continue;
				
				// check issues for binding back delay
				for(int j = (i+issue_bind); j < (i+issue_bind+bind_delay) && hasIssue; j++) {
					hasIssue = map.containsKey(j);
				}
				
				if (!hasIssue) continue;
				
				// save binding suggestion
				IssueRecord firstissue = map.get(i);
				BindTreatmentTableRecord bindRec = new BindTreatmentTableRecord();
				bindRec.setBibid(bibid);
				bindRec.setTitle(BindingWorkflow.retrieveTitle(bibid));
				bindRec.setChkinid(firstissue.getChkinid());
				
				ArrayList<Integer> issueids = new ArrayList<>();
				StringBuffer allEnum = new StringBuffer();
				// The copy count starts from the first issue and is lowered to the smallest count
				// in the block, so counts 2, 1 and 2 give 1; 999 remains only if no count row
				// comes back.
				int minCopy = 999;
				String sql = "select count(issuecopyid) num_copy from " + Config.getSchema() +
						".ISSUECOPY where ISSUEID = " + firstissue.getIssueid() + " " +
						"AND STATUS = 'a'";
				rs = db.retrieveResultSet(sql);
				if (rs.next()) {
					minCopy = rs.getInt("num_copy");
				}
				db.releaseStatement(rs);
				
				// The same 85x pattern, parsed per block, shapes each holdings entry in the block.
				IssuePattern issuePattern = IssuePattern.parseIssuePatternFromString(marc85xdata);
				HoldingsIssue[] holdingGrp = new HoldingsIssue[issue_bind];
				for (int j = i; j < i+issue_bind; j++) {
					IssueRecord issue = map.get(j);

					int numCopy = 999;
					sql = "select count(issuecopyid) num_copy from " + Config.getSchema() +
							".ISSUECOPY where ISSUEID = " + issue.getIssueid() + " " +
							"AND STATUS = 'a'";
					rs = db.retrieveResultSet(sql);
					if (rs.next()) {
						numCopy = rs.getInt("num_copy");
					}
					db.releaseStatement(rs);
					
					if (minCopy > numCopy) {
						minCopy = numCopy;
					}
					
					allEnum.append(issue.getNormEnum() + " ");
					issueids.add(issue.getIssueid());
					
					String data86x = issue.getMarc_86x();
					// Enumeration, alternative enumeration and chronology are taken from the
					// issue's 863 data in its 86x field and copied with clone before being set.
					String[] enumeration = SerialUtility.getEnumeration("863", data86x).clone();
					String[] altEnumeration = SerialUtility.getAltEnumeration("863", data86x).clone();
					String[] chronology = SerialUtility.getChronology("863", data86x).clone();
					
					// Slot j-i puts the block's issues in array positions 0 to issue_bind-1.
					holdingGrp[j-i] = HoldingsIssue.createHoldingsIssue(issuePattern);
					holdingGrp[j-i].setEnumeration(enumeration);
					holdingGrp[j-i].setAltEnumeration(altEnumeration);
					holdingGrp[j-i].setChronology(chronology);
				}
				// The whole block's holdings are turned into one display string for the Display
				// column.
				String display = HoldingsDisplay.display(holdingGrp, 3);
				bindRec.setCompressed_enum(display);
				
				bindRec.setNum_copy(minCopy);
				// Joins the block's normalized enumerations, each followed by a space, so the text
				// ends with a space.
				bindRec.setEnum_chrono(allEnum.toString());
				bindRec.setIssueids(issueids);
				bindTreatRecords.add(bindRec);
			}
		} catch (Exception e) {
			// Passes the error up, so retrieveData logs it and skips every remaining check-in.
			throw e;
		} finally {
			db.releaseStatement(rs);
		}
	}
}
