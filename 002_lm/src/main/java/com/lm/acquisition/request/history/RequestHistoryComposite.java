/*
 * Shows acquisition request history in a virtual table, filtered by type, status and visibility,
 * with buttons to refresh, hide one row, purge one row or purge all rows. Each filter combo stores
 * a code under its display text, and loadDataList reads those codes to fetch rows from
 * RequestOperator into dataList. The table's set-data listener and the column sorter both work on
 * that same list. Every action and filter change ends in refreshTable, which reloads the list,
 * resets the virtual item count and recomputes which buttons are enabled from the selection, the
 * visibility filter and the current staff's permissions.
 */
package com.lm.acquisition.request.history;

import com.lm.acquisition.common.RequestOperator;
import com.lm.acquisition.common.record.AcqRequestRecord;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.TableSortColumn;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;

import java.sql.SQLException;
import java.util.ArrayList;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * This subwindow manages acquisition software's own acquisition request table.
 */
public class RequestHistoryComposite extends Composite {

	/**
	 * Message bundle in the configured language.
	 */
	private ResourceBundle messages = ResourceBundle.getBundle(
			"com.lm.acquisition.request.message.ResourceBundle",
			new Locale(Config.getLanguage(), Config.getCountry()));

	/**
	 * Each filter combo stores its code under its display text via setData(item, code), so the
	 * selected code is read back with getData(getText()); loadDataList and updateBtnEnabled depend
	 * on this pairing.
	 */
	private Combo typeFilterCombo;
	private Combo statusFilterCombo;
	private Combo visibilityFilterCombo;

	private Table table;
	private Button btnRefresh;
	private Button btnHide;
	private Button btnPurge;
	private Button btnPurgeAll;

	/**
	 * Backing rows for the virtual table, shared by reference with TableOperator's set-data
	 * listener and the column sorter, so it is always cleared and refilled in place and never
	 * replaced.
	 */
	private ArrayList<ITableFiller> dataList;

	/**
	 * All combos and buttons are built before refreshTable runs, because loadDataList and
	 * updateBtnEnabled read them on that first call.
	 */
	public RequestHistoryComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());

		dataList = new ArrayList<ITableFiller>();

		Label filterLbl = new Label(this, SWT.NONE);
		FormData fd_filterLbl = new FormData();
		fd_filterLbl.top = new FormAttachment(0, 15);
		fd_filterLbl.left = new FormAttachment(0, 5);
		fd_filterLbl.right = new FormAttachment(0, 40);
		filterLbl.setLayoutData(fd_filterLbl);
		filterLbl.setText(messages.getString("Label.Type"));

		typeFilterCombo = new Combo(this, SWT.READ_ONLY);
		FormData fd_filterCombo = new FormData();
		fd_filterCombo.top = new FormAttachment(filterLbl, -5, SWT.TOP);
		fd_filterCombo.left = new FormAttachment(filterLbl, 5, SWT.RIGHT);
		fd_filterCombo.right = new FormAttachment(filterLbl, 85, SWT.RIGHT);
		typeFilterCombo.setLayoutData(fd_filterCombo);
		// Text and code arrays are walked by the same index, so reqTypeCode_list must be at least
		// as long as reqTypeText_list.
		for (int i = 0; i < AcqRequestRecord.reqTypeText_list.length; i++) {
			String item = AcqRequestRecord.reqTypeText_list[i];
			typeFilterCombo.add(item);
			typeFilterCombo.setData(item, AcqRequestRecord.reqTypeCode_list[i]);
		}
		// A selection must exist before the first refresh: with none, getText returns no item key,
		// getData returns null, and loadDataList cannot read a code.
		typeFilterCombo.select(0);

		Label statusFilterLbl = new Label(this, SWT.NONE);
		FormData fd_statusFilterLbl = new FormData();
		fd_statusFilterLbl.top = new FormAttachment(filterLbl, 0, SWT.TOP);
		fd_statusFilterLbl.left = new FormAttachment(typeFilterCombo, 70,
				SWT.RIGHT);
		statusFilterLbl.setLayoutData(fd_statusFilterLbl);
		statusFilterLbl.setText(messages.getString("Label.Status"));

		statusFilterCombo = new Combo(this, SWT.READ_ONLY);
		FormData fd_statusFilterCombo = new FormData();
		fd_statusFilterCombo.top = new FormAttachment(typeFilterCombo, 0,
				SWT.TOP);
		fd_statusFilterCombo.left = new FormAttachment(statusFilterLbl, 5,
				SWT.RIGHT);
		statusFilterCombo.setLayoutData(fd_statusFilterCombo);
		for (int i = 0; i < AcqRequestRecord.reqHistoryText_list.length; i++) {
			String item = AcqRequestRecord.reqHistoryText_list[i];
			statusFilterCombo.add(item);
			statusFilterCombo.setData(item,
					AcqRequestRecord.reqHistoryCode_list[i]);
		}
		statusFilterCombo.select(0);

		Label visibilityFilterLbl = new Label(this, SWT.NONE);
		FormData fd_visibilityFilterLbl = new FormData();
		fd_visibilityFilterLbl.top = new FormAttachment(statusFilterLbl, 0,
				SWT.TOP);
		fd_visibilityFilterLbl.left = new FormAttachment(statusFilterCombo,
				70, SWT.RIGHT);
		visibilityFilterLbl.setLayoutData(fd_visibilityFilterLbl);
		visibilityFilterLbl.setText(messages.getString("Label.Visibility"));

		visibilityFilterCombo = new Combo(this, SWT.READ_ONLY);
		FormData fd_visibilityFilterCombo = new FormData();
		fd_visibilityFilterCombo.top = new FormAttachment(statusFilterCombo, 0,
				SWT.TOP);
		fd_visibilityFilterCombo.left = new FormAttachment(
				visibilityFilterLbl, 5, SWT.RIGHT);
		visibilityFilterCombo.setLayoutData(fd_visibilityFilterCombo);
		// Visibility codes are single letters and only their first character is read: 'n' for
		// Normal, 'h' for Hidden.
		String item = "Normal";
		visibilityFilterCombo.add(item);
		visibilityFilterCombo.setData(item, "n");
		item = "Hidden";
		visibilityFilterCombo.add(item);
		visibilityFilterCombo.setData(item, "h");
		visibilityFilterCombo.select(0);

		// With SWT.VIRTUAL, rows are filled on demand by the set-data listener from dataList, so
		// the item count controls what is shown.
		table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION
				| SWT.VIRTUAL);
		FormData fd_table = new FormData();
		fd_table.top = new FormAttachment(typeFilterCombo, 15, SWT.BOTTOM);
		fd_table.left = new FormAttachment(0, 5);
		// The table stretches with the composite but leaves 34 pixels at the bottom for the button
		// row attached beneath it.
		fd_table.bottom = new FormAttachment(100, -34);
		fd_table.right = new FormAttachment(100, -5);
		table.setLayoutData(fd_table);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		btnRefresh = new Button(this, SWT.FLAT);
		FormData fd_btnRefresh = new FormData();
		fd_btnRefresh.top = new FormAttachment(table, 6);
		fd_btnRefresh.left = new FormAttachment(table, 0, SWT.LEFT);
		fd_btnRefresh.right = new FormAttachment(table, 80, SWT.LEFT);
		btnRefresh.setLayoutData(fd_btnRefresh);
		btnRefresh.setText("Re&fresh");

		btnPurgeAll = new Button(this, SWT.FLAT);
		FormData fd_btnPurgeAll = new FormData();
		fd_btnPurgeAll.top = new FormAttachment(table, 6);
		fd_btnPurgeAll.right = new FormAttachment(table, 0, SWT.RIGHT);
		btnPurgeAll.setLayoutData(fd_btnPurgeAll);
		btnPurgeAll.setText("Purge All");

		btnPurge = new Button(this, SWT.FLAT);
		FormData fd_btnPurge = new FormData();
		fd_btnPurge.top = new FormAttachment(table, 6);
		fd_btnPurge.right = new FormAttachment(btnPurgeAll, -6);
		btnPurge.setLayoutData(fd_btnPurge);
		btnPurge.setText("Purge");
		// Purge and Hide start disabled because no row is selected yet; updateBtnEnabled changes
		// them later.
		btnPurge.setEnabled(false);

		btnHide = new Button(this, SWT.FLAT);
		FormData fd_btnHide = new FormData();
		fd_btnHide.top = new FormAttachment(table, 6);
		// Hide sits 24 pixels left of Purge, so from right to left the row reads Purge All, Purge,
		// Hide, with Refresh alone on the left.
		fd_btnHide.right = new FormAttachment(btnPurge, -24);
		btnHide.setLayoutData(fd_btnHide);
		btnHide.setText("Hide");
		btnHide.setEnabled(false);

		ConfigGui.setControlProperties(this);

		// Registered before refreshTable sets the item count, so the first rows that become
		// visible already have a listener to fill them.
		TableOperator.addListenerSetData(table, dataList);

		// The table has no columns yet, so this first call also builds them through createColumn.
		refreshTable();

		addListener();
	}

	/**
	 * Create the table columns and set up column sorting.
	 */
	protected void createColumn() {
		// The first column has zero width, so anything the filler writes to column 0 stays out of
		// view, and the visible data starts at column 1.
		TableColumn tableColumn = new TableColumn(table, SWT.NONE);
		tableColumn.setWidth(0);

		TableColumn tblclmnTitle = new TableColumn(table, SWT.NONE);
		tblclmnTitle.setWidth(230);
		tblclmnTitle.setText(messages.getString("Table.Title"));

		TableColumn tblclmnAuthor = new TableColumn(table, SWT.NONE);
		tblclmnAuthor.setWidth(150);
		tblclmnAuthor.setText(messages.getString("Table.Author"));

		TableColumn tblclmnIsbnIssn = new TableColumn(table, SWT.NONE);
		tblclmnIsbnIssn.setWidth(120);
		tblclmnIsbnIssn.setText(messages.getString("Table.Isn"));

		TableColumn tblclmnYear = new TableColumn(table, SWT.NONE);
		tblclmnYear.setWidth(55);
		tblclmnYear.setAlignment(SWT.CENTER);
		tblclmnYear.setText(messages.getString("Table.Year"));

		TableColumn tblclmnNoOfRequest = new TableColumn(table, SWT.NONE);
		tblclmnNoOfRequest.setWidth(110);
		tblclmnNoOfRequest.setAlignment(SWT.RIGHT);
		tblclmnNoOfRequest
				.setText(messages.getString("Table.NoOfRequest"));

		TableColumn tblclmnScore = new TableColumn(table, SWT.NONE);
		tblclmnScore.setWidth(60);
		tblclmnScore.setAlignment(SWT.RIGHT);
		tblclmnScore.setText(messages.getString("Table.Score"));

		TableColumn tblclmnFromPatron = new TableColumn(table, SWT.NONE);
		tblclmnFromPatron.setWidth(120);
		tblclmnFromPatron.setText(messages.getString("Table.FromPatron"));

		TableColumn tblclmnCreateDate = new TableColumn(table, SWT.NONE);
		tblclmnCreateDate.setWidth(100);
		tblclmnCreateDate.setText(messages.getString("Table.ProcessDate"));

		TableColumn tblclmnStaff = new TableColumn(table, SWT.NONE);
		tblclmnStaff.setWidth(120);
		tblclmnStaff.setText(messages.getString("Table.Staff"));

		TableColumn tblclmnType = new TableColumn(table, SWT.NONE);
		tblclmnType.setWidth(100);
		tblclmnType.setText(messages.getString("Table.Type"));

		TableColumn tblclmnStatus = new TableColumn(table, SWT.NONE);
		tblclmnStatus.setWidth(100);
		tblclmnStatus.setText(messages.getString("Table.Status"));

		// Sorting reorders the data list; the process date column is the
		// initial sort column.
		TableSortColumn sorter = TableSortColumn
				.prepareSortTableReorderData(table, tblclmnCreateDate, dataList,
						false);
		// Columns are registered for either text or digit sorting; only the request count and
		// score columns use the digit comparison.
		sorter.setColumnText(tblclmnTitle);
		sorter.setColumnText(tblclmnAuthor);
		sorter.setColumnText(tblclmnIsbnIssn);
		sorter.setColumnText(tblclmnYear);
		sorter.setColumnDigit(tblclmnNoOfRequest);
		sorter.setColumnDigit(tblclmnScore);
		sorter.setColumnText(tblclmnFromPatron);
		sorter.setColumnText(tblclmnCreateDate);
		sorter.setColumnText(tblclmnStaff);
		sorter.setColumnText(tblclmnType);
		sorter.setColumnText(tblclmnStatus);
	}

	/**
	 * Update the purge buttons according to the staff's permissions.
	 * 
	 * @param staff is the staff who currently uses the system.
	 */
	public void updatePermission(Staff staff) {
		// Purge rights come from either permission 630 or 631. Purge also needs a selected row,
		// while Purge All does not.
		boolean purgeEnable = staff.checkPermission(630)
				|| staff.checkPermission(631);
		// The next call to updateBtnEnabled recomputes this from the session's staff, not from the
		// staff passed here.
		btnPurge.setEnabled(table.getSelectionCount() > 0 && purgeEnable);
		btnPurgeAll.setEnabled(purgeEnable);
	}

	/**
	 * Refresh table.
	 */
	public void refreshTable() {
		// Columns are built only when the table has none, so repeated refreshes do not add
		// duplicate columns.
		if (table.getColumnCount() == 0)
			createColumn();
		// Cleared and refilled in place because the set-data listener and the sorter hold this
		// same list.
		dataList.clear();
		dataList.addAll(loadDataList());
		// Dropping to zero first discards the cached virtual rows. Without it, a refresh from 5
		// rows to 5 rows would keep showing the old text at indexes 0 to 4.
		table.setItemCount(0);
		table.setItemCount(dataList.size());
		// Emptying the table also drops the selection, so this leaves Hide and Purge disabled
		// until a row is picked again.
		updateBtnEnabled();
	}

	/**
	 * Load data list.
	 * 
	 * @return a list of request
	 */
	protected ArrayList<AcqRequestRecord> loadDataList() {
		// The type code is passed as a whole String, while status and visibility are cut to their
		// first character. For example, choosing Hidden yields 'h'. Argument order is status,
		// type, mode, visibility.
		String typeFilter = typeFilterCombo
				.getData(typeFilterCombo.getText()).toString();
		char statusFilter = statusFilterCombo
				.getData(statusFilterCombo.getText()).toString().charAt(0);
		char visibilityFilter = visibilityFilterCombo.getData(
				visibilityFilterCombo.getText()).toString().charAt(0);
		return RequestOperator.loadRequests(
				statusFilter, typeFilter,
				AcqRequestRecord.MODE_HISTORY, visibilityFilter);
	}

	/**
	 * Add listener.
	 */
	private void addListener() {
		btnHide.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only a YES answer runs the action and reloads the table; any other answer leaves
				// the data and the view unchanged.
				if (Messenger.ask(getShell(),
						messages.getString("AskTitle.ConfirmHide"),
						messages.getString("Ask.ConfirmHide")) == SWT.YES) {
					hideRequest();
					refreshTable();
				}
			}
		});

		btnPurge.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (Messenger.ask(getShell(),
						messages.getString("AskTitle.ConfirmPurge"),
						messages.getString("Ask.ConfirmPurge")) == SWT.YES) {
					purge();
					refreshTable();
				}
			}
		});

		btnPurgeAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (Messenger.ask(getShell(),
						messages.getString("AskTitle.ConfirmPurgeAll"),
						messages.getString("Ask.ConfirmPurgeAll")) == SWT.YES) {
					purgeAll();
					refreshTable();
				}
			}
		});

		// A selection change only re-evaluates the buttons and does not reload any rows.
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateBtnEnabled();
			}
		});

		// Any filter change reloads from the database at once, which also clears the current
		// selection.
		typeFilterCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				refreshTable();
			}
		});

		statusFilterCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				refreshTable();
			}
		});

		visibilityFilterCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				refreshTable();
			}
		});

		btnRefresh.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				refreshTable();
			}
		});
	}

	/**
	 * Update the enability of each button according to available permission.
	 */
	private void updateBtnEnabled() {
		// Hide needs a selected row and the 'n' visibility filter. Purge needs a selected row plus
		// either permission. Purge All needs only the permission.
		boolean table_selected = table.getSelectionCount() > 0;
		// The staff is read from the session on each call, so the result of updatePermission lasts
		// only until the next selection change or refresh.
		boolean purgeEnable = LmSession.getCurrentStaff().checkPermission(630)
				|| LmSession.getCurrentStaff().checkPermission(631);
		boolean show_normal_visibility = visibilityFilterCombo
				.getData(visibilityFilterCombo.getText()).toString()
				.charAt(0) == 'n';

		btnHide.setEnabled(table_selected && show_normal_visibility);

		btnPurgeAll.setEnabled(purgeEnable);
		btnPurge.setEnabled(table_selected && purgeEnable);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Composite#checkSubclass()
	 */
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Hide selected request.
	 * 
	 * @return 1 if hiding is successful.
	 *         -1 if hiding caught an error.
	 */
	private int hideRequest() {
		// The selection index maps straight into dataList because the sorter reorders the list
		// itself. Hide is enabled only while a row is selected, so the index is not -1 here.
		DbParam db = DbConfig.getInstance();
		AcqRequestRecord selected = (AcqRequestRecord) dataList.get(table
				.getSelectionIndex());
		// A result of exactly 1 counts as success and is committed; any other value is rolled
		// back. If the commit throws, the error is logged and control falls through to the shared
		// error dialog.
		if (RequestOperator.hideRequest(
				selected.getReqId()) == 1) {
			try {
				db.commit();
				// "$" in the message is replaced by the affected-row count, which is always 1 for
				// a single hide.
				Messenger.info(getShell(), messages.getString("Info.Hide")
						.replace("$", "1"));
				return 1;
			} catch (SQLException e) {
				Logger.getLogger(getClass()).error(
						messages.getString("Error.Hide"), e);
			}
		} else
			db.rollback();
		// Reached both after a rollback and after a failed commit, and in either case the method
		// returns -1.
		Messenger.error(getShell(), messages.getString("Error.Hide"));
		return -1;
	}

	/**
	 * Purge selected request.
	 * 
	 * @return 1 if deletion is successful.
	 *         -1 if deletion caught an error.
	 */
	private int purge() {
		DbParam db = DbConfig.getInstance();
		// Follows the same index rule as hideRequest: Purge is enabled only while a row is
		// selected.
		AcqRequestRecord selected = (AcqRequestRecord) dataList.get(table
				.getSelectionIndex());
		if (RequestOperator.purgeRequest(
				selected.getReqId()) == 1) {
			try {
				db.commit();
				Messenger.info(getShell(), messages.getString("Info.Purge")
						.replace("$", "1"));
				return 1;
			} catch (SQLException e) {
				Logger.getLogger(getClass()).error(
						messages.getString("Error.Purge"), e);
			}
		} else
			db.rollback();
		Messenger.error(getShell(), messages.getString("Error.Purge"));
		return -1;
	}

	/**
	 * Purge all request.
	 * 
	 * @return 1 if purge is successful.
	 *         -1 if purge caught an error.
	 */
	private int purgeAll() {
		// This method does no commit or rollback of its own. Success means a positive count, so
		// when nothing is purged, 0 is reported as an error.
		int purged = RequestOperator.purgeAllRequest();
		if (purged > 0) {
			// For example, 12 purged rows turn "$" into "12" in the confirmation message.
			Messenger.info(getShell(), messages.getString("Info.Purge")
					.replace("$", String.valueOf(purged)));
			return 1;
		} else {
			Messenger.error(getShell(),
					messages.getString("Error.PurgeAll"));
			return -1;
		}
	}
}
