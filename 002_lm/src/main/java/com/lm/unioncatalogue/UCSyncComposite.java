/*
 * Shows one page of union catalogue update-history records for a chosen sync status and lets the
 * user apply a clear ('c') or update ('u') action to those records through
 * UCSyncWorkflow.manualUpdateUCSync. The constructor builds the widgets, registers the listeners
 * and then loads page 1. Every refresh goes through setDataToTable, which fetches the current
 * filter and page from UCDbConnector, turns each record into a table row and then sets which
 * buttons are enabled. The shared ucUpdateHistRecordList is index-aligned with the table rows, and
 * checked-row collection and Edit Bib both rely on that. After each action the transaction is
 * committed, and the table reloads only if the commit succeeds.
 */
package com.lm.unioncatalogue;

import com.lm.catalogue.newedit.model.RecordIdList;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.model.StringTableItem;
import com.lm.common.misc.view.swt.LMButton;
import com.lm.common.misc.view.swt.LMCombo;
import com.lm.common.misc.view.swt.LMGroup;
import com.lm.common.misc.view.swt.LMLabel;
import com.lm.common.misc.view.swt.LMText;
import com.lm.common.misc.view.swt.table.LMTable;
import com.lm.common.recordmanager.recordeditor.lite.RELiteOperator;

import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

/**
 * A Composite subclass, which is allowed because checkSubclass is overridden below to do nothing.
 */
public class UCSyncComposite extends Composite {

	/**
	 * The parent's shell, used as the owner of confirmation and error dialogs and of the record
	 * editor opened by Edit Bib.
	 */
	protected Shell shell;

	private LMButton				btnClearAll;
	private LMButton				btnSelectedClear;
	private LMButton				btnUpdateAll;
	private LMButton				btnSelectedUpdate;
	private LMCombo					cmbFilter;
	private LMTable					tblUCSync;
	private LMButton				btnEditBid;
	private LMButton					btnPrevious;
	private LMButton					btnNext;
	private LMText					txtPage;

	/**
	 * Status codes stored as combo data, one per filter; loadDataByFilter passes the selected code
	 * straight to getUcUpdateHistFromDB.
	 */
	private final char				FILTER_VALUE_WAIT					= 'w';
	private final char				FILTER_VALUE_SYNC					= 's';
	private final char				FILTER_VALUE_CENCEL					= 'c';
	private final char				FILTER_VALUE_IGNORE					= 'i';
	private final char				FILTER_VALUE_AUTO_RETRY				= 'a';
	private final char				FILTER_VALUE_ERROR_AND_WAIT			= 'e';

	/**
	 * Display names for the filter combo, written here as fixed strings rather than read from the
	 * resource bundle.
	 */
	private final String				FILTER_NAME_WAIT							= "Waiting";
	private final String				FILTER_NAME_SYNC							= "Synchronized";
	private final String				FILTER_NAME_CENCEL							= "Cancel";
	private final String				FILTER_NAME_IGNORE							= "Ignore";
	private final String				FILTER_NAME_AUTO_RETRY						= "Auto Retry";
	private final String				FILTER_NAME_ERROR_AND_WAIT						= "Error and wait";

	/**
	 * Records on the page currently shown. Each reload replaces the list, and element i always
	 * backs table row i.
	 */
	private ArrayList<UCUpdateHistRecord>	ucUpdateHistRecordList			= new ArrayList<>();
	/**
	 * Page number counted from 1 and kept in step with the text in txtPage; it is sent with the
	 * filter code on every fetch.
	 */
	private int										currentPageNumber				= 1;

	private ResourceBundle	messages;

	public UCSyncComposite(Composite parent) {
		super(parent, SWT.NONE);

		// The bundle is loaded before createContents because the labels, group titles and column
		// headers read their text from it.
		messages = ResourceBundle.getBundle("com.lm.unioncatalogue.message.UCResourceBundle", new Locale(Config.getLanguage(),Config.getCountry()));

		this.shell = parent.getShell();
		this.setBackground(Config.getTheme().getBgBase());
		this.setLayout(new FormLayout());
		this.createContents();
		this.registerEvent();

		// Loads the first page using the combo's initial filter, which also sets the first enabled
		// state of the buttons.
		this.setDataToTable();
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	private void createContents() {
		/* lblFilter */
		LMLabel lblFilter = new LMLabel(this, SWT.NONE, messages.getString("Label.Filter"));
		lblFilter.onPosition(0, 5, 0, 29, 0, 5, 0, 55);

		/* cmbFilter */
		cmbFilter = new LMCombo(this, SWT.READ_ONLY | SWT.BORDER, null, null, 0);
		cmbFilter.attachRightOf(lblFilter, 0, 0, 5, 150);

		ArrayList<String> filterDisplay = new ArrayList<>();
		ArrayList<Object> filterData = new ArrayList<>();

		filterDisplay.add(FILTER_NAME_WAIT);
		filterData.add(FILTER_VALUE_WAIT);

		filterDisplay.add(FILTER_NAME_SYNC);
		filterData.add(FILTER_VALUE_SYNC);

		filterDisplay.add(FILTER_NAME_CENCEL);
		filterData.add(FILTER_VALUE_CENCEL);

		filterDisplay.add(FILTER_NAME_IGNORE);
		filterData.add(FILTER_VALUE_IGNORE);

		filterDisplay.add(FILTER_NAME_AUTO_RETRY);
		filterData.add(FILTER_VALUE_AUTO_RETRY);

		filterDisplay.add(FILTER_NAME_ERROR_AND_WAIT);
		filterData.add(FILTER_VALUE_ERROR_AND_WAIT);

		// The display list and data list are passed in parallel, so the name at index i carries
		// the status code at the same index.
		cmbFilter.setData(filterDisplay, filterData, 0);

		LMGroup grpClear = new LMGroup(this, SWT.NONE, messages.getString("Group.ClearUCSync"));
		grpClear.onPosition(0, 5, 0, 59, 100, -130, 100, -5);

		btnClearAll = new LMButton(grpClear.getComposite(), SWT.NONE, "All", null);
		btnClearAll.onPosition(0, 5, 0, 29, -1, 0, 0, 115);

		btnSelectedClear = new LMButton(grpClear.getComposite(), SWT.NONE, "Selected", null);
		btnSelectedClear.attachDetailedLeftOf(btnClearAll, 0, 0, btnClearAll, 0, 0, null, -1, 0, btnClearAll, 0, -5);

		LMGroup grpUpdate = new LMGroup(this, SWT.NONE, messages.getString("Group.UpdateUCSync"));
		grpUpdate.attachLeftOf(grpClear, 0, 0, -130, -5);

		btnUpdateAll = new LMButton(grpUpdate.getComposite(), SWT.NONE, "All", null);
		btnUpdateAll.onPosition(0, 5, 0, 29, -1, 0, 0, 115);

		btnSelectedUpdate = new LMButton(grpUpdate.getComposite(), SWT.NONE, "Selected", null);
		btnSelectedUpdate.attachDetailedLeftOf(btnUpdateAll, 0, 0, btnUpdateAll, 0, 0, null, -1, 0, btnUpdateAll, 0, -5);

		// SWT.CHECK puts a checkbox on each row, which getCheckedUCUpdateHistRecordList reads; the
		// selection index is used by Edit Bib.
		tblUCSync = new LMTable(this, SWT.FULL_SELECTION | SWT.BORDER | SWT.CHECK);
		tblUCSync.attachDetailedBottomOf(grpClear, 0, 5, null, 100, -35, null, 0, 5, null, 100, -5);

		// The nine columns, in order, match the values 0 to 8 copied from each record in
		// getUcUpdateHistITableFillerList, so the two must be changed together.
		tblUCSync.addColumn(messages.getString("Table.UpdateType"), 120, SWT.NONE);
		tblUCSync.addColumn(messages.getString("Table.BibId"), 100, SWT.NONE);
		tblUCSync.addColumn(messages.getString("Table.Revision"), 80, SWT.NONE);
		tblUCSync.addColumn(messages.getString("Table.Title"), 200, SWT.NONE);
		tblUCSync.addColumn(messages.getString("Table.Updated"), 100, SWT.NONE);
		tblUCSync.addColumn(messages.getString("Table.ByStaff"), 100, SWT.NONE);
		tblUCSync.addColumn(messages.getString("Table.UCSyncStatus"), 100, SWT.NONE);
		tblUCSync.addColumn(messages.getString("Table.NumberRetry"), 100, SWT.NONE);
		tblUCSync.addColumn(messages.getString("Table.ErrorMessage"), 110, SWT.NONE);

		TableOperator.addTableRightClickSelectionMenu(tblUCSync.getTable(), null);

		btnEditBid = new LMButton(this, SWT.NONE, "Edit Bib", null);
		btnEditBid.attachDetailedBottomOf(null, -1, 0, tblUCSync, 100, 30, null, -1, 0, tblUCSync, 0, 0);

		btnPrevious = new LMButton(this, SWT.NONE, "Previous", null);
		btnPrevious.attachDetailedBottomOf(tblUCSync, 0, 5, null, -1, 0, tblUCSync, 0, 0, null, -1, 0);

		txtPage = new LMText(this, SWT.CENTER | SWT.BORDER);
		txtPage.attachRightOf(btnPrevious, 0, 0, 5, 45);
		// Starts at "1" to match the initial currentPageNumber.
		txtPage.setText("1");
		
		btnNext = new LMButton(this, SWT.NONE, "Next", null);
		btnNext.attachDetailedRightOf(btnPrevious, 0, 0, btnPrevious, 0, 0, txtPage, 0, 5, null, -1, 0);

		layout();
	}

	private void registerEvent() {
		btnClearAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// "All" covers every record in ucUpdateHistRecordList, which holds only the page
				// currently loaded for the current filter.
				int answer = Messenger.ask(shell, messages.getString("Ask.ClearAll"));
				if (answer == SWT.YES) {
					// After the change the transaction is committed; the table is reloaded only when
					// the commit succeeds.
					UCSyncWorkflow.manualUpdateUCSync(ucUpdateHistRecordList, 'c');

					if (commitOrReport())
						setDataToTable();
				}
			}

		});

		btnSelectedClear.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// Checked rows are mapped back to records by row index; an empty result shows an
				// error and skips the confirmation.
				ArrayList<UCUpdateHistRecord> checkedUCUpdateHistRecordList = getCheckedUCUpdateHistRecordList();

				if (checkedUCUpdateHistRecordList.size() != 0) {

					int answer = Messenger.ask(shell, messages.getString("Ask.ClearSelected"));
					if (answer == SWT.YES) {
						UCSyncWorkflow.manualUpdateUCSync(checkedUCUpdateHistRecordList, 'c');

						if (commitOrReport())
							setDataToTable();
					}
				}
				else {
					Messenger.error(shell, messages.getString("Error.NoSelectedItem"));
				}
			}
		});

		btnUpdateAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int answer = Messenger.ask(shell, messages.getString("Ask.UpdateAll"));
				if (answer == SWT.YES) {
					UCSyncWorkflow.manualUpdateUCSync(ucUpdateHistRecordList, 'u');

					if (commitOrReport())
						setDataToTable();
				}
			}
		});

		btnSelectedUpdate.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ArrayList<UCUpdateHistRecord> checkedUCUpdateHistRecordList = getCheckedUCUpdateHistRecordList();

				if (checkedUCUpdateHistRecordList.size() != 0) {
					int answer = Messenger.ask(shell, messages.getString("Ask.UpdateSelected"));
					if (answer == SWT.YES) {
						UCSyncWorkflow.manualUpdateUCSync(checkedUCUpdateHistRecordList, 'u');

						if (commitOrReport())
							setDataToTable();
					}
				}	
				else {
					Messenger.error(shell, messages.getString("Error.NoSelectedItem"));
				}
			}
		});
		
		btnEditBid.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The selection index picks the record directly from ucUpdateHistRecordList,
				// because rows and list elements share positions.
				int selectedIndex = tblUCSync.getSelectionIndex();
				UCUpdateHistRecord ucUpdateHistRecord = ucUpdateHistRecordList.get(selectedIndex);
				int bibId = ucUpdateHistRecord.getBibId();

				// The editor gets a record id list with only this bib id, so the edit covers this
				// single record.
				RecordIdList recordIdList = new RecordIdList();
				recordIdList.addRecordId(bibId);

				RELiteOperator reLiteOperator = new RELiteOperator(shell);
				reLiteOperator.editRecord('b', bibId, recordIdList);

				// Reloads after editRecord returns so that any changed status or revision appears,
				// and Edit Bib goes back to disabled.
				setDataToTable();

			}
		});
		
		tblUCSync.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Edit Bib is enabled only once a row is selected; each reload disables it again
				// through enableButton.
				if (tblUCSync.getSelectionIndex() != -1){
					btnEditBid.setEnabled(true);
				}
			}
		});

		cmbFilter.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Changing the filter goes back to page 1, since the old page number may be past
				// the end of the new result set.
				currentPageNumber = 1;
				txtPage.setText(String.valueOf(currentPageNumber));
				setDataToTable();
			}
		});

		btnPrevious.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Works from the text field's value. The result is held at 1 or higher, so
				// pressing Previous on page 1 computes 0 and reloads page 1.
				currentPageNumber = Integer.parseInt(txtPage.getText()) - 1;
				if (currentPageNumber < 1)
					currentPageNumber = 1;

				txtPage.setText(String.valueOf(currentPageNumber));
				setDataToTable();
			}
		});

		btnNext.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only a lower bound applies to paging; Next adds one to the shown page and
				// fetches that page.
				currentPageNumber = Integer.parseInt(txtPage.getText()) + 1;
				txtPage.setText(String.valueOf(currentPageNumber));
				setDataToTable();
			}
		});

		txtPage.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// Dropping one leading "-" before the digit check lets negative input through so
				// it can be reset to 1. For example "-3" passes as "3", parses to -3 and becomes
				// page 1. Empty or non-numeric text shows an error and restores the last valid
				// page number.
				if (NumberUtils.isDigits(StringUtils.removeStart(txtPage.getText(), "-"))) {
					currentPageNumber = Integer.parseInt(txtPage.getText());
					if (currentPageNumber < 1) {
						currentPageNumber = 1;
						txtPage.setText(String.valueOf(currentPageNumber));
					}
					setDataToTable();
				}
				else {
					Messenger.error(shell, messages.getString("Error.PageNumberNotNumber"));
					txtPage.setText(String.valueOf(currentPageNumber));
				}
			}
		});

	}

	private void loadDataByFilter() {
		// The combo's data is a boxed Character from filterData, so the cast unboxes it for
		// comparison with the filter constants.
		char selectedFilter = (char) cmbFilter.getData();

		if (selectedFilter == FILTER_VALUE_WAIT) {
			ucUpdateHistRecordList = UCDbConnector.getUcUpdateHistFromDB('w', currentPageNumber);
		}
		else if (selectedFilter == FILTER_VALUE_SYNC) {
			ucUpdateHistRecordList = UCDbConnector.getUcUpdateHistFromDB('s', currentPageNumber);
		}		
		else if (selectedFilter == FILTER_VALUE_CENCEL) {
			ucUpdateHistRecordList = UCDbConnector.getUcUpdateHistFromDB('c', currentPageNumber);
		}		
		else if (selectedFilter == FILTER_VALUE_IGNORE) {
			ucUpdateHistRecordList = UCDbConnector.getUcUpdateHistFromDB('i', currentPageNumber);
		}		
		else if (selectedFilter == FILTER_VALUE_AUTO_RETRY) {
			ucUpdateHistRecordList = UCDbConnector.getUcUpdateHistFromDB('a', currentPageNumber);
		}
		else if (selectedFilter == FILTER_VALUE_ERROR_AND_WAIT) {
			ucUpdateHistRecordList = UCDbConnector.getUcUpdateHistFromDB('e', currentPageNumber);
		}
		else {
			// An unknown code is only logged, and ucUpdateHistRecordList keeps whatever the
			// previous load put there.
			Logger.getLogger(UCSyncWorkflow.class).error("Not support this filter value. filter value =" + selectedFilter);
		}
	}

	private void enableButtonByFilter() {
		
		// Disables everything first, so filters outside the three listed below, such as
		// Synchronized, Cancel and Ignore, leave the action buttons off.
		enableButton(false);
		
		char selectedFilter = (char) cmbFilter.getData();

		// Uses non-short-circuit | on booleans; all three comparisons run, but the result matches
		// ||.
		if (selectedFilter == FILTER_VALUE_WAIT | selectedFilter == FILTER_VALUE_AUTO_RETRY | selectedFilter == FILTER_VALUE_ERROR_AND_WAIT) {
			enableButton(true);
		}
	}

	/**
	 * Commits the manual update. A failure is logged, rolled back and shown to the user.
	 */
	private boolean commitOrReport() {
		// Commits through the shared DbConfig instance and rolls back on that same instance.
		// Returning false lets each caller skip the reload, so the old rows stay on screen after a
		// failed commit.
		try {
			DbParam db = DbConfig.getInstance();
			db.commit();
			return true;
		} catch (Exception e1) {
			Logger.getLogger(UCSyncWorkflow.class).error("Error while commit.", e1);
			DbConfig.getInstance().rollback();
			Messenger.error(shell, "Error while commit.");
			return false;
		}
	}

	private void setDataToTable() {
		// The table's current data is cleared before the new page is loaded into the list.
		tblUCSync.getData().clear();
		loadDataByFilter();
		ArrayList<ITableFiller> ucUpdateHistITableFillerList = getUcUpdateHistITableFillerList();
		tblUCSync.setData(ucUpdateHistITableFillerList);
		tblUCSync.refreshTable();
		// Must run after loadDataByFilter, because enableButton checks the size of the newly
		// loaded list.
		this.enableButtonByFilter();
	}

	private ArrayList<ITableFiller> getUcUpdateHistITableFillerList() {

		ArrayList<ITableFiller> returnList = new ArrayList<>();

		// With no records this returns null instead of an empty list, and setDataToTable passes
		// that null to tblUCSync.setData.
		if (ucUpdateHistRecordList.size() == 0) {
			return null;
		}

		for (int i = 0; i < ucUpdateHistRecordList.size(); i++) {
			UCUpdateHistRecord ucUpdateHistRecord = ucUpdateHistRecordList.get(i);

			// Each row is sized by the record's column count, and the nine values are copied
			// one-to-one into the table's columns.
			StringTableItem item = new StringTableItem(ucUpdateHistRecord.getMaxColumn());
			item.setValue(0, ucUpdateHistRecord.getValue(0));
			item.setValue(1, ucUpdateHistRecord.getValue(1));
			item.setValue(2, ucUpdateHistRecord.getValue(2));
			item.setValue(3, ucUpdateHistRecord.getValue(3));
			item.setValue(4, ucUpdateHistRecord.getValue(4));
			item.setValue(5, ucUpdateHistRecord.getValue(5));
			item.setValue(6, ucUpdateHistRecord.getValue(6));
			item.setValue(7, ucUpdateHistRecord.getValue(7));
			item.setValue(8, ucUpdateHistRecord.getValue(8));

			returnList.add(item);
		}

		return returnList;
	}	
	
	private void enableButton(boolean setting) {
		// An empty page forces every action button off whatever the filter, so the All actions
		// never run on an empty list from here.
		if (ucUpdateHistRecordList.size() == 0) {
			setting = false;
		}
		
		btnClearAll.setEnabled(setting);
		btnSelectedClear.setEnabled(setting);
		btnSelectedUpdate.setEnabled(setting);
		btnUpdateAll.setEnabled(setting);
		// Edit Bib is turned off on every call; only the table's selection listener turns it back
		// on.
		btnEditBid.setEnabled(false);
	}

	private ArrayList<UCUpdateHistRecord> getCheckedUCUpdateHistRecordList() {
		ArrayList<UCUpdateHistRecord> checkedUcUpdateHistRecordList = new ArrayList<>();

		// Walks the table rows in order and adds the record at the same index for each checked
		// row, relying on the list and table having been filled together.
		for (int i = 0; i < tblUCSync.getItemCount(); i++) {

			TableItem tblItemUCSync = tblUCSync.getItem(i);

			if (tblItemUCSync.getChecked()) {
				checkedUcUpdateHistRecordList.add(ucUpdateHistRecordList.get(i));
			}
		}
		return checkedUcUpdateHistRecordList;
	}
	
}
