/*
 * Finds open circulation transactions for one item or one patron and shifts their due dates, and
 * the dates of their detail rows, by a signed number of days. The search fields feed iSearch and
 * pSearch, which resolve the typed key into the item or patron fields. The Search button passes
 * those to searchCirctran, which fills rootList with one CirctranX per transaction and gives each
 * one its CircdetailX children. The two virtual tables draw their rows from rootList and
 * childList, and row selection copies the chosen transaction's details into childList. A double
 * click on the date field turns a calendar pick into a day count, and Move writes that count
 * through updateDb before applying it to the records held in memory.
 */
package com.lm.tools.circulation.tab;

import com.ibm.icu.util.Calendar;
import com.lm.circulation.common.CirculationMessage;
import com.lm.circulation.common.code.CodeCircdetail;
import com.lm.circulation.common.code.CodeCirctran;
import com.lm.circulation.common.impl.ModelInitializer;
import com.lm.circulation.common.model.CircDetailRecord;
import com.lm.circulation.common.model.CircTranRecord;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.StaffOperator;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.dboperator.impl.ColumnMetadata;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.LmCalendar;
import com.lm.common.misc.dialog.pCalendar;
import com.lm.common.recordmanager.IndexOperator;
import com.lm.tools.common.ui.SelectionTable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * The item and patron fields carry the search criteria from the two lookup methods to
 * performSearch, so a lookup must come before Search.
 */
public class ModifyCirculation extends ATabTool {
	private Table detailTable;
	private Table table;
	private Button moveButton;
	private Button searchButton;
	private Label patronLabel;
	private Text txtPatron;
	private Text txtItem;
	private Text txtDate;
	
	/**
	 * Set only by pSearch and iSearch; null means no criterion, which performSearch turns into -1.
	 */
	private PatronRecord patron = null;
	private ItemTitleRecord item = null;

	/**
	 * Due date of the selected transaction, replaced by the date picked in the calendar; the move
	 * itself uses the day count in txtDate, not this field.
	 */
	private Date dueDate = null;
	/**
	 * One CirctranX per open transaction found; this same list instance is bound to table, so it
	 * is cleared and refilled in place rather than reassigned.
	 */
	private ArrayList<ITableFiller> rootList;
	/**
	 * CircdetailX rows of the selected transaction, bound to detailTable the same way rootList is
	 * bound to table.
	 */
	private ArrayList<ITableFiller> childList;
	
	/**
	 * The constructor replaces this default with Config.getSchema(); it prefixes every table name
	 * in the SQL built here.
	 */
	private String schema = "LMINST";
	private Label iDisplay;
	private Label pDisplay;

	/**
	 * Loaded once when the tab is built; searchCirctran looks up each detail's staff id in this
	 * array, and ids not in it show as "(id)".
	 */
	private final Staff[] staffs = StaffOperator.getAllStaff();
	
	public ModifyCirculation(Composite parent) {
		super(parent, "Modify Circulation");
		schema = Config.getSchema();

		// Both lists must exist before createContents runs, because it binds them to the two
		// tables.
		rootList = new ArrayList<ITableFiller>();
		childList = new ArrayList<ITableFiller>();
		
		createContents();
	}

	protected void createContents() {
		// Each control is placed with FormData attached either to the composite's edges (percent
		// plus offset) or to a neighbouring control.
		setLayout(new FormLayout());

		Label itemLabel = new Label(this, SWT.NONE);
		FormData fd_itemLabel = new FormData();
		fd_itemLabel.bottom = new FormAttachment(0, 25);
		fd_itemLabel.right = new FormAttachment(0, 105);
		fd_itemLabel.top = new FormAttachment(0, 5);
		fd_itemLabel.left = new FormAttachment(0, 5);
		itemLabel.setLayoutData(fd_itemLabel);
		itemLabel.setText("Item");

		txtItem = new Text(this, SWT.BORDER);
		// Pressing Enter in the field (default selection) runs the same item lookup as the i
		// Search button.
		txtItem.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				iSearch(txtItem.getText());
			}
		});
		FormData fd_txtItem = new FormData();
		fd_txtItem.bottom = new FormAttachment(itemLabel, 0, SWT.BOTTOM);
		fd_txtItem.right = new FormAttachment(0, 310);
		fd_txtItem.top = new FormAttachment(itemLabel, 0, SWT.TOP);
		fd_txtItem.left = new FormAttachment(itemLabel, 5, SWT.RIGHT);
		txtItem.setLayoutData(fd_txtItem);

		patronLabel = new Label(this, SWT.NONE);
		FormData fd_patronLabel = new FormData();
		fd_patronLabel.bottom = new FormAttachment(itemLabel, 25, SWT.BOTTOM);
		fd_patronLabel.right = new FormAttachment(itemLabel, 0, SWT.RIGHT);
		fd_patronLabel.top = new FormAttachment(itemLabel, 5, SWT.BOTTOM);
		fd_patronLabel.left = new FormAttachment(itemLabel, 0, SWT.LEFT);
		patronLabel.setLayoutData(fd_patronLabel);
		patronLabel.setText("Patron");

		txtPatron = new Text(this, SWT.BORDER);
		// Pressing Enter runs the same patron lookup as the p Search button.
		txtPatron.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				pSearch(txtPatron.getText());
			}
		});
		FormData fd_txtPatron = new FormData();
		fd_txtPatron.bottom = new FormAttachment(patronLabel, 0, SWT.BOTTOM);
		fd_txtPatron.right = new FormAttachment(txtItem, 0, SWT.RIGHT);
		fd_txtPatron.top = new FormAttachment(txtItem, 5, SWT.BOTTOM);
		fd_txtPatron.left = new FormAttachment(patronLabel, 5, SWT.RIGHT);
		txtPatron.setLayoutData(fd_txtPatron);


		Button iSearchButton = new Button(this, SWT.NONE);
		iSearchButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				iSearch(txtItem.getText());
			}
		});
		FormData fd_iSearchButton = new FormData();
		fd_iSearchButton.bottom = new FormAttachment(txtItem, 0, SWT.BOTTOM);
		fd_iSearchButton.right = new FormAttachment(0, 400);
		fd_iSearchButton.top = new FormAttachment(txtItem, 0, SWT.TOP);
		fd_iSearchButton.left = new FormAttachment(txtItem, 5, SWT.RIGHT);
		iSearchButton.setLayoutData(fd_iSearchButton);
		iSearchButton.setText("i Search");

		Button pSearchButton = new Button(this, SWT.NONE);
		pSearchButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				pSearch(txtPatron.getText());
			}
		});
		FormData fd_pSearchButton = new FormData();
		fd_pSearchButton.bottom = new FormAttachment(txtPatron, 0, SWT.BOTTOM);
		fd_pSearchButton.right = new FormAttachment(iSearchButton, 0, SWT.RIGHT);
		fd_pSearchButton.top = new FormAttachment(iSearchButton, 5, SWT.BOTTOM);
		fd_pSearchButton.left = new FormAttachment(txtPatron, 5, SWT.RIGHT);
		pSearchButton.setLayoutData(fd_pSearchButton);
		pSearchButton.setText("p Search");
		
		// Shows the title of the item found by iSearch; pDisplay below shows the found patron's
		// first and last name.
		iDisplay = new Label(this, SWT.BORDER);
		FormData fd_iDisplay = new FormData();
		fd_iDisplay.bottom = new FormAttachment(iSearchButton, 0, SWT.BOTTOM);
		fd_iDisplay.right = new FormAttachment(100, -5);
		fd_iDisplay.top = new FormAttachment(iSearchButton, 0, SWT.TOP);
		fd_iDisplay.left = new FormAttachment(iSearchButton, 5, SWT.RIGHT);
		iDisplay.setLayoutData(fd_iDisplay);
		iDisplay.setText("Item ...");
		
		pDisplay = new Label(this, SWT.BORDER);
		FormData fd_pDisplay = new FormData();
		fd_pDisplay.bottom = new FormAttachment(pSearchButton, 0, SWT.BOTTOM);
		fd_pDisplay.right = new FormAttachment(iDisplay, 0, SWT.RIGHT);
		fd_pDisplay.top = new FormAttachment(iDisplay, 5, SWT.BOTTOM);
		fd_pDisplay.left = new FormAttachment(pSearchButton, 5, SWT.RIGHT);
		pDisplay.setLayoutData(fd_pDisplay);
		pDisplay.setText("Patron ...");

		// VIRTUAL means rows are filled on demand from rootList by the listener added through
		// TableOperator, so changing the item count is what redraws the table.
		table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The selection index is used directly as an index into rootList, which works
				// because the rows are drawn in rootList order.
				int index = table.getSelectionIndex();
				// The date field is disabled first and enabled again only when a real row is
				// selected.
				txtDate.setEnabled(false);
				if (index != -1) {
					txtDate.setEnabled(true);
					moveButton.setEnabled(true);

					CirctranX circtran = (CirctranX) rootList.get(index);
					childList.clear();
					childList.addAll(circtran.getCircDetails());

					dueDate = circtran.getCirctran().getDue();
					// Each new selection resets the shift to zero days, so a count picked for one
					// transaction is not carried over to another.
					txtDate.setText("0");
					
					// Setting the count to 0 and then to the size makes the virtual table drop its
					// cached rows and ask for data again, even when the size is unchanged.
					detailTable.setItemCount(0);
					detailTable.setItemCount(childList.size());
				}
			}
		});
		FormData fd_table = new FormData();
		fd_table.bottom = new FormAttachment(70, 0);
		fd_table.right = new FormAttachment(100, -5);
		fd_table.top = new FormAttachment(patronLabel, 5, SWT.BOTTOM);
		fd_table.left = new FormAttachment(patronLabel, 0, SWT.LEFT);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		TableColumn rowNum = new TableColumn(table, SWT.NONE);
		rowNum.setWidth(40);
		rowNum.setText("#");
		
		TableColumn titleTableColumn = new TableColumn(table, SWT.NONE);
		titleTableColumn.setWidth(250);
		titleTableColumn.setText(CommonMessage.getString("Text.title"));

		TableColumn loanRuleTableColumn = new TableColumn(table, SWT.NONE);
		loanRuleTableColumn.setWidth(100);
		loanRuleTableColumn.setText("Loanrule");

		TableColumn courseRuleTableColumn = new TableColumn(table, SWT.NONE);
		courseRuleTableColumn.setWidth(100);
		courseRuleTableColumn.setText("Courserule");

		TableColumn dueDateTableColumn = new TableColumn(table, SWT.NONE);
		dueDateTableColumn.setWidth(150);
		dueDateTableColumn.setText(CirculationMessage.getCommonMessage("Text.duedate"));

		TableColumn statusTableColumn = new TableColumn(table, SWT.NONE);
		statusTableColumn.setWidth(100);
		statusTableColumn.setText(CommonMessage.getString("Text.status"));

		TableColumn accessionTableColumn = new TableColumn(table, SWT.NONE);
		accessionTableColumn.setWidth(100);
		accessionTableColumn.setText("Patron");
		
		// Registers the SetData listener that draws table rows from rootList.
		TableOperator.addListenerSetData(table,rootList);

		detailTable = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		FormData fd_detailTable = new FormData();
		fd_detailTable.bottom = new FormAttachment(100, -5);
		fd_detailTable.right = new FormAttachment(100, -5);
		fd_detailTable.top = new FormAttachment(table, 5, SWT.BOTTOM);
		// The left edge is attached to patronLabel's right edge, which leaves the strip below the
		// main table free for Search, the day field and Move.
		fd_detailTable.left = new FormAttachment(patronLabel, 0, SWT.RIGHT);
		detailTable.setLayoutData(fd_detailTable);
		detailTable.setLinesVisible(true);
		detailTable.setHeaderVisible(true);

		TableColumn circTypeColumn = new TableColumn(detailTable, SWT.NONE);
		circTypeColumn.setWidth(100);
		circTypeColumn.setText("Circ_type");

		TableColumn circDateTableColumn = new TableColumn(detailTable, SWT.NONE);
		circDateTableColumn.setWidth(200);
		circDateTableColumn.setText("Date");

		TableColumn branchTableColumn = new TableColumn(detailTable, SWT.NONE);
		branchTableColumn.setWidth(100);
		branchTableColumn.setText("Branch");

		TableColumn staffTableColumn = new TableColumn(detailTable, SWT.NONE);
		staffTableColumn.setWidth(150);
		staffTableColumn.setText("Staff");
		
		TableOperator.addListenerSetData(detailTable,childList);

		searchButton = new Button(this, SWT.NONE);
		searchButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				performSearch();
			}
		});
		FormData fd_searchButton = new FormData();
		fd_searchButton.right = new FormAttachment(patronLabel, 0, SWT.RIGHT);
		fd_searchButton.left = new FormAttachment(0, 5);
		fd_searchButton.top = new FormAttachment(table, 5, SWT.BOTTOM);
		fd_searchButton.bottom = new FormAttachment(table, 25, SWT.BOTTOM);
		searchButton.setLayoutData(fd_searchButton);
		searchButton.setText("Search");

		// Read-only, so only the calendar double click and the code set it; it holds a signed day
		// count, not a date.
		txtDate = new Text(this, SWT.BORDER|SWT.READ_ONLY);
		txtDate.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				int index = table.getSelectionIndex();
				if (index == -1) {
					return;
				}
				
				CirctranX circtran = (CirctranX) rootList.get(index);
				// Reads the stored due date again, so the difference is always measured from the
				// transaction's due date and not from an earlier pick.
				dueDate = circtran.getCirctran().getDue();

				pCalendar pickCalendar = new LmCalendar(getShell());
				pickCalendar.setType(4);
				pickCalendar.setDate_separator("-");
				pickCalendar.setDayCloseType(0);
				pickCalendar.setDate(dueDate);
				String result = pickCalendar.open();
				// Only a non-empty result from the calendar updates the day count; otherwise the
				// field keeps its value.
				if (result.length() > 0) {
					Calendar newDue = Calendar.getInstance(Locale.US);
					Calendar oldDue = Calendar.getInstance(Locale.US);
					newDue.setTime(pickCalendar.getDate());
					oldDue.setTime(dueDate);
					
					// number of days between the old and the picked due date, across year boundaries
					int diff = 0;
					// Picked date in an earlier year: add the days left in the picked year to the
					// old date's day of year, then add every full year in between, then negate.
					// Example: picked day 362 of a 365-day year, old day 3 of the next year gives
					// 365 - 362 + 3 = 6, no years in between, so the result is -6.
					if (oldDue.get(Calendar.YEAR) > newDue.get(Calendar.YEAR)) {
						int diffYear = oldDue.get(Calendar.YEAR) - newDue.get(Calendar.YEAR)-1;
						diff = newDue.getActualMaximum(Calendar.DAY_OF_YEAR) - newDue.get(Calendar.DAY_OF_YEAR) + oldDue.get(Calendar.DAY_OF_YEAR);
						// Moves newDue forward one year at a time and adds that year's length, so
						// a leap year in between counts as 366 days.
						for (int i=0; i<diffYear; i++) {
							newDue.add(Calendar.YEAR, 1);
							diff = diff + newDue.getActualMaximum(Calendar.DAY_OF_YEAR);
						}
						diff = -diff;
					} else if (oldDue.get(Calendar.YEAR) < newDue.get(Calendar.YEAR)) {
						int diffYear = newDue.get(Calendar.YEAR) - oldDue.get(Calendar.YEAR)-1;
						diff = oldDue.getActualMaximum(Calendar.DAY_OF_YEAR) - oldDue.get(Calendar.DAY_OF_YEAR) + newDue.get(Calendar.DAY_OF_YEAR);
						for (int i=0; i<diffYear; i++) {
							oldDue.add(Calendar.YEAR, 1);
							diff = diff + oldDue.getActualMaximum(Calendar.DAY_OF_YEAR);
						}
					} else {
						// Same year: plain day-of-year difference, e.g. 40 - 30 = 10. Only day
						// numbers are compared, so the time of day never changes the count.
						diff = newDue.get(Calendar.DAY_OF_YEAR) - oldDue.get(Calendar.DAY_OF_YEAR);
					}

					// The field shows the signed count that Move and updateDb will use.
					dueDate = pickCalendar.getDate();
					txtDate.setText(String.valueOf(diff));
				}
			}
		});
		FormData fd_txtDate = new FormData();
		fd_txtDate.right = new FormAttachment(patronLabel, 0, SWT.RIGHT);
		fd_txtDate.left = new FormAttachment(0, 5);
		fd_txtDate.top = new FormAttachment(searchButton, 5, SWT.BOTTOM);
		fd_txtDate.bottom = new FormAttachment(searchButton, 25, SWT.BOTTOM);
		txtDate.setLayoutData(fd_txtDate);

		moveButton = new Button(this, SWT.NONE);
		moveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = table.getSelectionIndex();
				// Move acts only when a row is selected and the field holds an optional minus sign
				// followed by digits, such as "-3" or "12".
				if (index != -1 && txtDate.getText().matches("-?\\d+") ) {
					int diffDay = Integer.parseInt(txtDate.getText());
					CirctranX circtranx = (CirctranX) rootList.get(index);
					try {
						// The database is updated first. On SQLException the change is rolled
						// back, a message is shown, and the records in memory are left as they
						// were, so the tables still match the database.
						updateDb(circtranx);
					} catch (SQLException e1) {
						Logger.getLogger(getClass()).error("An error occur.", e1);
						DbConfig.getInstance().rollback();
						Messenger.showCustom(getShell(), SWT.NONE, "Update failed", "Could not update the due dates.");
						return;
					}

					// After the commit, the same count is added to the due date of the transaction
					// and the item, and then to each detail date. The tables show the new values
					// without a new query. Example: due on day 100 with diffDay 7 becomes day 107,
					// and Calendar.add rolls into the next year when needed.
					Calendar calendar = Calendar.getInstance(Locale.US);
					calendar.setTime(circtranx.getCirctran().getDue());
					calendar.add(Calendar.DAY_OF_YEAR, diffDay);
					Timestamp dueTimeStamp = new Timestamp(calendar.getTimeInMillis());
					circtranx.getCirctran().setDue(dueTimeStamp);
					circtranx.getItem().setDue_date(dueTimeStamp);

					for (int i=0; i<circtranx.getCircDetails().size(); i++) {
						// The cast holds because searchCirctran adds only CircdetailX objects to
						// these lists.
						CircDetailRecord cd = ((CircdetailX)circtranx.getCircDetails().get(i)).getCircDetailRecord();
						calendar.setTime(cd.getDate());
						calendar.add(Calendar.DAY_OF_YEAR, diffDay);
						Timestamp dateTimestamp = new Timestamp(calendar.getTimeInMillis());
						cd.setDate(dateTimestamp);
					}
					
					// refresh redraws from rootList, clears the selection and empties the detail
					// table; the day count stays in the field.
					refresh();
				}
			}
		});
		FormData fd_moveButton = new FormData();
		fd_moveButton.right = new FormAttachment(patronLabel, 0, SWT.RIGHT);
		fd_moveButton.left = new FormAttachment(0, 5);
		fd_moveButton.top = new FormAttachment(txtDate, 5, SWT.BOTTOM);
		fd_moveButton.bottom = new FormAttachment(txtDate, 25, SWT.BOTTOM);
		moveButton.setLayoutData(fd_moveButton);
		moveButton.setText("Move");

		Calendar.getInstance(Locale.US);
		// The starting state has no due date and a shift of zero days.
		dueDate = null;
		txtDate.setText("0");
		
		// Called after every control exists, so getChildren returns all the direct children
		// created above.
		ConfigGui.setControlProperties(this);
		ConfigGui.setControlProperties(getChildren());
	}

	public void dispose() {
		super.dispose();
	}
	
	/**
	 * Overridden empty so SWT's subclass check does not reject this class.
	 */
	protected void checkSubclass() {
	}

	/**
	 * Clears the selection, redraws every row from rootList and sets the detail table to zero
	 * rows; childList itself is not cleared. Always returns true.
	 */
	public boolean refresh() {
		table.deselectAll();
		table.setItemCount(0);
		table.setItemCount(rootList.size());
		
		detailTable.setItemCount(0);
		return true;
	}

	/**
	 * -1 marks a missing criterion. When both are set, searchCirctran uses the item and ignores
	 * the patron.
	 */
	private void performSearch() {
		int itemid = -1;
		int ptnid = -1;
		if (item != null) {
			itemid = item.getItemid();
		}
		if (patron != null) {
			ptnid = patron.getPtnid();
		}
		searchCirctran(itemid,ptnid);
		
		// The old selection is gone after a new search, so the day count and Move are reset and
		// disabled until a row is chosen.
		dueDate = null;
		txtDate.setText("0");
		txtDate.setEnabled(false);
		moveButton.setEnabled(false);
	}
	
	/**
	 * Key forms: "b:" plus digits matches the start of a barcode, digits alone match an item id,
	 * "t:" searches the title index and "s:" the subject index. An empty key clears item and shows
	 * "No match"; any other key runs no query and leaves item as it was.
	 */
	public void iSearch(String searchKey) {
		StringBuffer sql = new StringBuffer();
		boolean error = false;
		if (searchKey.matches("") ) {
			error = true;
			item = null;
		} else
		if ( searchKey.matches("b:\\d+") ) {
			sql.append("SELECT IT.*,BB.TITLE FROM ").append(schema).append(".ITEM IT");
			sql.append(" LEFT JOIN ").append(schema).append(".BIBBASE BB ON IT.BIBID = BB.BIBID");
			sql.append(" WHERE BARCODE LIKE '").append(searchKey.substring(2)).append("%'");
		} else 
		if ( searchKey.matches("\\d+") ) {
			sql.append("SELECT IT.*,BB.TITLE FROM ").append(schema).append(".ITEM IT");
			sql.append(" LEFT JOIN ").append(schema).append(".BIBBASE BB ON IT.BIBID = BB.BIBID");
			sql.append(" WHERE IT.ITEMID = ").append(searchKey);
		} else 
		if ( searchKey.matches("t:.+") ) {
			sql.append("SELECT IT.*,BB.TITLE FROM ").append(schema).append(".IDXTITLE IDX");
			sql.append(" JOIN ").append(schema).append(".COUNTTITLE CNT ON IDX.VALUEID = CNT.VALUEID");
			// The title text is normalized by IndexOperator, quotes are doubled, and a trailing %
			// makes the match a prefix match.
			sql.append(" AND CNT.VALUE LIKE '").append(IndexOperator.normalize(searchKey.substring(2), 't').replace("'", "''")).append("%'");
			sql.append(" LEFT JOIN ").append(schema).append(".BIBBASE BB ON IDX.BIBID = BB.BIBID");
			sql.append(" LEFT JOIN ").append(schema).append(".ITEM IT ON BB.BIBID = IT.BIBID");
		} else 
		if ( searchKey.matches("s:.+") ) {
			sql.append("SELECT IT.*,BB.TITLE FROM ").append(schema).append(".IDXSUBJECT IDX");
			sql.append(" JOIN ").append(schema).append(".COUNTSUBJECT CNT ON IDX.VALUEID = CNT.VALUEID");
			sql.append(" AND CNT.VALUE LIKE '").append(IndexOperator.normalize(searchKey.substring(2), 's').replace("'", "''")).append("%'");
			// Subject index rows are joined to BIBBASE only when their REC_TYPE is 'b'.
			sql.append(" LEFT JOIN ").append(schema).append(".BIBBASE BB ON IDX.REC_TYPE = 'b'");
			sql.append(" AND IDX.ID = BB.BIBID");
			sql.append(" LEFT JOIN ").append(schema).append(".ITEM IT ON BB.BIBID = IT.BIBID");
		} else {
			error = true;
		}
		
		boolean notFound = false;
		if (!error) {
			// The same ORDER BY is added to every query form, so both runs below return rows in
			// the same order.
			sql.append(" ORDER BY IT.ITEMID");
			
			DbParam db =  DbConfig.getInstance();
			ResultSet rs = null;
			try {
				// The query runs twice: once into typed ItemTitleRecord objects, and once into
				// Item maps that SelectionTable can list. The chosen row is mapped back to its
				// record by ITEMID.
				rs = db.retrieveResultSet(sql.toString());
				ArrayList<ITableFiller> itemTitles = ModelInitializer.setModel(rs, ItemTitleRecord.class);
				db.releaseStatement(rs);
				
				rs = db.retrieveResultSet(sql.toString());
				ArrayList<ITableFiller> items = new ArrayList<ITableFiller>();
				while (rs.next()) {
					items.add(new Item(rs));
				}
				
				// notFound is set to true before matching and is cleared only when the id is found
				// in itemTitles. So zero rows, or a cancelled picker (index -1), end with "Item
				// not found".
				item = null;
				notFound = true;
				// With more than one row the user picks one. The loop does not break, so if
				// several records share that ITEMID, the last one wins.
				if (items.size() > 1) {
					SelectionTable selections = new SelectionTable(getShell(), items, ModelInitializer.ITEMTITLE_METADATA.getColumnNames(), false);
					int index = selections.openSingleSelection();
					if (index != -1) {
						String itemid = ((Item) items.get(index)).getData("ITEMID");
						for (int i=0; i<itemTitles.size(); i++) {
							if (((ItemTitleRecord)itemTitles.get(i)).getItemid() == Integer.parseInt(itemid)) {
								item = (ItemTitleRecord) itemTitles.get(i);
								notFound = false;
							}
						}
					}
				} else if (items.size() > 0) {
					String itemid = ((Item) items.get(0)).getData("ITEMID");
					for (int i=0; i<itemTitles.size(); i++) {
						if (((ItemTitleRecord)itemTitles.get(i)).getItemid() == Integer.parseInt(itemid)) {
							item = (ItemTitleRecord) itemTitles.get(i);
							notFound = false;
						}
					}
				}
			} catch (SQLException e) {
				Logger.getLogger(getClass()).error("An error occur.", e);
			} finally {
				// Releases the second result set, even when an exception was thrown.
				db.releaseStatement(rs);
			}
		}
		
		if (item != null) {
			iDisplay.setText(item.getTitle());
		} else {
			if (notFound) {
				Messenger.showCustom(getShell(), SWT.NONE, "Item not found", "Not found.");
			} else {
				Messenger.showCustom(getShell(), SWT.NONE, "No matched item", "No match.");
			}
		}
	}
	
	/**
	 * Key forms: "u:" or "b:" plus digits match the start of UNIVID or BARCODE, digits alone match
	 * a patron id, and "f:", "l:" and "n:" match the start of the first name, the last name or
	 * "first last". Quotes are doubled in the name forms.
	 */
	public void pSearch(String searchKey) {
		StringBuffer sql = new StringBuffer();
		boolean error = false;
		if (searchKey.matches("") ) {
			error = true;
			patron = null;
		} else
		if ( searchKey.matches("u:\\d+") ) {
			sql.append("SELECT PTN.* FROM ").append(schema).append(".PATRON PTN");
			sql.append(" WHERE UNIVID LIKE '").append(searchKey.substring(2)).append("%'");
		} else 
		if ( searchKey.matches("b:\\d+") ) {
			sql.append("SELECT PTN.* FROM ").append(schema).append(".PATRON PTN");
			sql.append(" WHERE BARCODE LIKE '").append(searchKey.substring(2)).append("%'");
		} else 
		if ( searchKey.matches("\\d+") ) {
			sql.append("SELECT PTN.* FROM ").append(schema).append(".PATRON PTN");
			sql.append(" WHERE PTNID = ").append(searchKey);
		} else 
		if ( searchKey.matches("f:.+") ) {
			sql.append("SELECT PTN.* FROM ").append(schema).append(".PATRON PTN");
			sql.append(" WHERE FNAME LIKE '").append(searchKey.substring(2).replace("'", "''")).append("%'");
		} else 
		if ( searchKey.matches("l:.+") ) {
			sql.append("SELECT PTN.* FROM ").append(schema).append(".PATRON PTN");
			sql.append(" WHERE LNAME LIKE '").append(searchKey.substring(2).replace("'", "''")).append("%'");
		} else 
		if ( searchKey.matches("n:.+") ) {
			sql.append("SELECT PTN.* FROM ").append(schema).append(".PATRON PTN");
			sql.append(" WHERE FNAME || ' ' || LNAME LIKE '").append(searchKey.substring(2).replace("'", "''")).append("%'");
		} else {
			error = true;
		}
		// Unlike iSearch, every key clears the previous patron, including an unrecognised one.
		patron = null;

		boolean notFound = false;
		if (!error) {
			sql.append(" ORDER BY PTN.PTNID");
			
			DbParam db =  DbConfig.getInstance();
			ResultSet rs = null;
			try {
				rs = db.retrieveResultSet(sql.toString());
				ArrayList<ITableFiller> patronRecords = ModelInitializer.setModel(rs, PatronRecord.class);
				db.releaseStatement(rs);

				rs = db.retrieveResultSet(sql.toString());
				ArrayList<ITableFiller> patrons = new ArrayList<ITableFiller>();
				while (rs.next()) {
					patrons.add(new Patron(rs));
				}

				// Same matching rule as iSearch: no rows or a cancelled picker end with "Patron
				// not found", and among records with the same PTNID the last one wins.
				notFound = true;
				if (patrons.size() > 1) {
					SelectionTable selections = new SelectionTable(getShell(), patrons, ModelInitializer.PATRON_METADATA.getColumnNames(), false);
					int index = selections.openSingleSelection();
					if (index != -1) {
						String ptnid = ((Patron) patrons.get(index)).getData("PTNID");
						for (int i=0; i<patronRecords.size(); i++) {
							if (((PatronRecord)patronRecords.get(i)).getPtnid() == Integer.parseInt(ptnid)) {
								patron = (PatronRecord) patronRecords.get(i);
								notFound = false;
							}
						}
					}
				} else if (patrons.size() > 0) {
					String ptnid = ((Patron) patrons.get(0)).getData("PTNID");
					for (int i=0; i<patronRecords.size(); i++) {
						if (((PatronRecord)patronRecords.get(i)).getPtnid() == Integer.parseInt(ptnid)) {
							patron = (PatronRecord) patronRecords.get(i);
							notFound = false;
						}
					}
				}
			} catch (SQLException e) {
				Logger.getLogger(getClass()).error("An error occur.", e);
			} finally {
				db.releaseStatement(rs);
			}
		}
		
		if (patron != null) {
			pDisplay.setText(patron.getFname()+" "+patron.getLname());
		} else {
			if (notFound) {
				Messenger.showCustom(getShell(), SWT.NONE, "Patron not found", "Not found.");
			} else {
				Messenger.showCustom(getShell(), SWT.NONE, "No matched patron", "No match.");
			}
		}
	}

	/**
	 * Adds the count from txtDate as a number of days to the item's due date, the transaction's
	 * due date and every detail date of that CIRCID. The caller must check the text first, as the
	 * Move handler does. The commit runs only after all three updates; a failure throws before it,
	 * and the caller rolls back. Always returns true.
	 */
	public boolean updateDb(CirctranX circtranx) throws SQLException {
		DbParam db =  DbConfig.getInstance();
		db.updateRecord("UPDATE "+schema+".ITEM SET DUE_DATE = DUE_DATE + ("+txtDate.getText()+") DAYS WHERE ITEMID = "+circtranx.getItem().getItemid());
		db.updateRecord("UPDATE "+schema+".CIRCTRAN SET DUE = DUE + ("+txtDate.getText()+") DAYS WHERE CIRCID = "+circtranx.getCircid());
		db.updateRecord("UPDATE "+schema+".CIRCDETAIL SET DATE = DATE + ("+txtDate.getText()+") DAYS WHERE CIRCID = "+circtranx.getCircid());
		db.commit();
		return true;
	}
	
	/**
	 * rootList is cleared first; with no criterion at all the method returns with rootList empty
	 * and runs no query.
	 */
	public void searchCirctran(int itemid, int ptnid) {
		rootList.clear();
		if (itemid == -1 && ptnid == -1) {
			return;
		}
		
		StringBuffer sql = new StringBuffer();
		StringBuffer where = new StringBuffer();
		StringBuffer order = new StringBuffer();
		
		sql.append("SELECT CT.* FROM ").append(schema).append(".CIRCTRAN CT");
		where.append(" WHERE CT.ITEMID <> -1 AND CT.STATUS = 'o' AND ");
		if ( itemid != -1 ) {
			where.append(" CT.ITEMID = ").append(itemid);
			order.append(" ORDER BY CT.CIRCID,CT.ITEMID,CT.PTNID");
		} else {
			where.append(" CT.PTNID = ").append(ptnid);
			order.append(" ORDER BY CT.CIRCID,CT.PTNID,CT.ITEMID");
		}

		DbParam db =  DbConfig.getInstance();
		ResultSet rs = null;
		try {
			// Transactions, their items with titles, their patrons and their detail rows are
			// fetched separately and joined in memory by id.
			rs = db.retrieveResultSet(sql.toString()+where.toString()+order.toString());
			ArrayList<ITableFiller> circtrans = ModelInitializer.setModel(rs, CircTranRecord.class);
			db.releaseStatement(rs);
			
			sql.delete(0, sql.length());
			sql.append("SELECT IT.*,BB.TITLE FROM ").append(schema).append(".CIRCTRAN CT");
			sql.append(" LEFT JOIN ").append(schema).append(".ITEM IT ON CT.ITEMID = IT.ITEMID");
			sql.append(" LEFT JOIN ").append(schema).append(".BIBBASE BB ON IT.BIBID = BB.BIBID");
			rs = db.retrieveResultSet(sql.toString()+where.toString()+order.toString());
			
			ArrayList<ITableFiller> items = ModelInitializer.setModel(rs,ItemTitleRecord.class);
			db.releaseStatement(rs);

			sql.delete(0, sql.length());
			sql.append("SELECT PT.* FROM ").append(schema).append(".CIRCTRAN CT");
			sql.append(" LEFT JOIN ").append(schema).append(".PATRON PT ON CT.PTNID = PT.PTNID");
			rs = db.retrieveResultSet(sql.toString()+where.toString()+order.toString());
			
			ArrayList<ITableFiller> patrons = ModelInitializer.setModel(rs,PatronRecord.class);
			db.releaseStatement(rs);
			
			sql.delete(0, sql.length());
			sql.append("SELECT CD.* FROM ").append(schema).append(".CIRCDETAIL CD");
			sql.append(" LEFT JOIN ").append(schema).append(".CIRCTRAN CT ON CD.CIRCID = CT.CIRCID");
			// Details are ordered by CIRCID and DATE, so each transaction's children are added in
			// date order.
			rs = db.retrieveResultSet(sql.toString()+where.toString()+" ORDER BY CD.CIRCID,CD.DATE");
			
			ArrayList<ITableFiller> circdetails = ModelInitializer.setModel(rs,CircDetailRecord.class);

			// Each transaction takes the first item and the first patron with a matching id, and
			// every detail with its CIRCID; the cost grows with transactions times rows.
			for (int i=0; i<circtrans.size(); i++) {
				CircTranRecord ct = (CircTranRecord) circtrans.get(i);
				
				ItemTitleRecord it = null;
				for (int j=0; j<items.size(); j++) {
					ItemTitleRecord temp = (ItemTitleRecord) items.get(j);
					if (ct.getItemid() == temp.getItemid()) {
						it = temp;
						break;
					}
				}

				PatronRecord pt = null;
				for (int j=0; j<patrons.size(); j++) {
					PatronRecord temp = (PatronRecord) patrons.get(j);
					if (ct.getPtnid() == temp.getPtnid()) {
						pt = temp;
						break;
					}
				}
				
				CirctranX ctx = new CirctranX(ct,it,pt);
				
				for (int j=0; j<circdetails.size(); j++) {
					CircDetailRecord temp = (CircDetailRecord) circdetails.get(j);
					if (ct.getCircid() == temp.getCircid()) {
						Staff st = null;
						// A staff id of -1 skips the lookup; an id not found in staffs also leaves
						// st null, and the row then shows "(id)".
						if (temp.getStaffid() != -1) {
							for (int k=0; k<staffs.length; k++) {
								if (temp.getStaffid() == staffs[k].getStaffId()) {
									st = staffs[k];
									break;
								}
							}
						}
						ctx.getCircDetails().add(new CircdetailX(temp, st));
					}
				}
				
				rootList.add(ctx);
			}
		} catch (SQLException e) {
			Logger.getLogger(getClass()).error("An error occur.", e);
		} finally {
			// Releases the last result set; each earlier one was released right after it was read.
			db.releaseStatement(rs);
		}
		// Runs after any search past the early return, even after an SQL error, and redraws
		// whatever rootList holds.
		refresh();
	}

	/**
	 * Row model for the main table: a transaction with its item and patron, plus a detail list
	 * that searchCirctran fills after construction. The Move handler changes these records in
	 * place.
	 */
	class CirctranX implements ITableFiller {
		private final String[] columns = new String[]{"TITLE", "LOANRULE", "COURSE_RULE", "DUE_DATE", "STATUS", "PATRON"};
		private CircTranRecord circTran;
		private ArrayList<ITableFiller> circDetails;
		private ItemTitleRecord item;
		private PatronRecord patron;

		public CirctranX(CircTranRecord circTran, ItemTitleRecord item, PatronRecord patron) {
			this.circTran = circTran;
			this.patron = patron;
			this.item = item;
			
			circDetails = new ArrayList<ITableFiller>();
		}
		
		public String[] getColumns() {
			return columns;
		}
		public int getCircid() {
			return circTran.getCircid();
		}
		public CircTranRecord getCirctran() {
			return circTran;
		}
		public ArrayList<ITableFiller> getCircDetails() {
			return circDetails;
		}
		public Color getBackground(int row) {
			return null;
		}
		public Color[] getBackgrounds() {
			return null;
		}
		public int getMaxColumn() {
			return columns.length;
		}
		/**
		 * Values by column: title, loan rule id, course rule id from the item, due timestamp,
		 * status code with its description, and the patron's first name.
		 */
		public String getValue(int column) {
			switch (column) {
				case 0 : return item.getTitle();
				case 1 : return String.valueOf(circTran.getRuleid());
				case 2 : return String.valueOf(item.getCourse_ruleid());
				case 3 : return circTran.getDue().toString();
				case 4 : return circTran.getStatus()+" - "+CodeCirctran.getStatusDescription(circTran.getStatus());
				case 5 : return patron.getFname();
				default: return "";
			}
		}
		public boolean isChecked() {
			return false;
		}

		public ItemTitleRecord getItem() {
			return item;
		}
		public PatronRecord getPatron() {
			return patron;
		}
		
		public void setChecked(boolean isChecked) {
		}
		
	}

	/**
	 * Row model for the detail table; staff is null when the detail's staff id had no match.
	 */
	class CircdetailX implements ITableFiller {
		private final String[] columns = new String[]{"CIRC_TYPE", "DATE", "BRANCH", "STAFF"};
		private Staff staff;
		private CircDetailRecord circDetail;
		public CircdetailX (CircDetailRecord circDetail, Staff staff) {
			this.circDetail = circDetail;
			this.staff = staff;
		}
		public CircDetailRecord getCircDetailRecord() {
			return circDetail;
		}
		public String[] getColumns() {
			return columns;
		}
		public Color getBackground(int row) {
			return null;
		}
		public Color[] getBackgrounds() {
			return null;
		}
		public int getMaxColumn() {
			return columns.length;
		}
		public String getValue(int column) {
			switch (column) {
				// The circulation type is formatted by CodeCircdetail with " - " as the separator.
				case 0 : return CodeCircdetail.getFullDesc(circDetail.getCirc_type(),true," - ");
				case 1 : return circDetail.getDate().toString();
				case 2 : return circDetail.getBranchid();
				case 3 : if ( staff != null ) {
							return staff.getFullName();
						 } else {
							return "("+circDetail.getStaffid()+")";
						 }
				default: return "";
			}
		}
		public boolean isChecked() {
			return false;
		}
		public void setChecked(boolean isChecked) {
		}
		
	}

	/**
	 * Generic row that stores each metadata column of the cursor's current row as a string, keyed
	 * by column name. The caller must have moved the cursor with rs.next(). getValue finds the
	 * name at the given index, so column order follows the metadata.
	 */
	class CmnObjectRecord implements ITableFiller {
		private HashMap<String, String> data;
		protected ColumnMetadata rsmd;
		public CmnObjectRecord(ResultSet rs, ColumnMetadata rsmd) throws SQLException {
			this.rsmd = rsmd;
			data = new HashMap<String, String>();
			for (int i=0 ; i<rsmd.getColumnNames().length ; i++) {
				// Per JDBC, getString throws SQLException when a metadata column name is not in
				// the result set.
				data.put(rsmd.getColumnNames()[i], rs.getString(rsmd.getColumnNames()[i]));
			}
		}
		
		public String getData(String key) {
			return data.get(key);
		}
		
        public Color getBackground(int row) {
            return null;
        }

        public Color[] getBackgrounds() {
            return null;
        }

        public int getMaxColumn() {
				return rsmd.getColumnNames().length;
        }

        public String getValue(int column) {
				return data.get(rsmd.getColumnNames()[column]);
        }

		public boolean isChecked() {
			return false;
		}
		public void setChecked(boolean isChecked) {}
	}

	class Circtran extends CmnObjectRecord {
		public Circtran(ResultSet rs) throws SQLException {
			super(rs, ModelInitializer.CIRCTRAN_METADATA);
		}
	}

	/**
	 * Row for the item picker in iSearch, laid out by ITEMTITLE_METADATA, from which ITEMID is
	 * read back.
	 */
	class Item extends CmnObjectRecord {
		public Item(ResultSet rs) throws SQLException {
			super(rs,ModelInitializer.ITEMTITLE_METADATA);
		}
	}

	/**
	 * Row for the patron picker in pSearch, laid out by PATRON_METADATA, from which PTNID is read
	 * back.
	 */
	class Patron extends CmnObjectRecord {
		public Patron(ResultSet rs) throws SQLException {
			super(rs,ModelInitializer.PATRON_METADATA);
		}
	}

}
