package com.lm.common.recordlist.editor;

import com.lm.common.db.DbConfig;
import com.lm.common.generalsearch.IGeneralSearch;
import com.lm.common.generalsearch.ISearchListener;
import com.lm.common.misc.Messenger;
import com.lm.common.recordlist.RecordListConstants;
import com.lm.common.recordlist.RecordListManager;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;

/**
 * This class is Main logic.
 */
public class MainCompositeLogic {
	/**
	 * Instance of class MainComposite
	 */
	private MainComposite mainComp;

	/**
	 * Instance of record list manager
	 * 
	 * @see com.lm.common.recordlist.RecordListManager
	 */
	private static RecordListManager recordListManager;

	/**
	 * Record List Name
	 */
	private String recordListName;

	/**
	 * Record List ID
	 */
	private String recordListID;

	/**
	 * Type of this record list
	 */
	private String recordListType;

	/**
	 * Instance of a Class TableUtil
	 * 
	 * @see com.lm.common.recordlist.editor.TableUtil
	 */
	private TableUtil tableUtil;

	/**
	 * <p> Save Searching Expression. </p>
	 */
	private static String lastedSearchExp = "";

	/**
	 * Instance of RecordListProfileDlg
	 * 
	 * @see com.lm.common.recordlist.editor.RecordListProfileDlg
	 */
	private RecordListProfileDlg recordListProfileDlg;

	/**
	 * Instance of currentRecordsDlg class of CurrentRecordDlg
	 * 
	 * @see com.lm.common.recordlist.editor.CurrentRecordDlg
	 */
	private static CurrentRecordDlg currentRecordsDlg;

	/**
	 * differentiate whether saving or not.
	 */
	private boolean isSaveSearch = Boolean.FALSE;

	/**
	 * Type of Search
	 */
	private String typeSearch = null;

	/**
	 * language resource bundle for internationalization
	 */
	protected ResourceBundle appLang;

	/**
	 * Constructor
	 * 
	 * @param comp
	 *            Instance of class MainComposite
	 */
	public MainCompositeLogic(MainComposite comp) {
		mainComp = comp;

		mainComp.generalSearch.setResultMode("NORMAL");

		// initialize() must run first, because updateGeneralSearchRecType and refreashData both
		// use the static recordListManager it assigns.
		initialize();
		updateGeneralSearchRecType();

		refreashData();

		// When the control is adjusted, adjust the scale of table
		mainComp.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				adjustScaleOfTable();
			}
		});

		// Action event when user click setting profile button
		mainComp.profileSettingButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				recordListProfileDlg = new RecordListProfileDlg(mainComp.getShell());

				recordListProfileDlg.open();

				// Re-reads RecordListConstants after open() returns, so a type or ID set while the
				// dialog was open reaches the search composite and the text fields.
				updateGeneralSearchRecType();

				refreashData();
			}
		});

		// Action event when user click remove button
		mainComp.removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				initializeLanguage();

				int index = mainComp.resultsetTable.getSelectionIndex();

				// getSelectionIndex returns -1 when no row is selected.
				if (index == -1) {
					Messenger.error(mainComp.getShell(),
							appLang.getString("RECLIST_EDITOR_ERROR_MSG"),
							appLang.getString("RECLIST_EDITOR_MSG_REMOVE"));
					return;
				}

				tableUtil.removeSelectedTableItems(mainComp.resultsetTable,
						TableUtil.HAVE_ID);

				// If the items in table is 0, disable all buttons
				if (mainComp.resultsetTable.getItemCount() == 0) {
					setButton();
				}
			}
		});

		// Action event when user click remove all button
		mainComp.removeAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				initializeLanguage();

				int response = Messenger.ask(mainComp.getShell(),
						appLang.getString("RECLIST_EDITOR_MSG_REMOVEALL_CONFIRM"),
						appLang.getString("RECLIST_EDITOR_MSG_REMOVEALL"));

				if (response == SWT.NO) {
					return;
				}

				mainComp.resultsetTable.removeAll();
				setButton();
			}
		});

		// Action event when user click detail button
		mainComp.detailButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ArrayList<Object> recordListData = new ArrayList<Object>();
				ArrayList<Object> RecordData = new ArrayList<Object>();
				ArrayList<Object> recordListId = new ArrayList<Object>();
				boolean dup = Boolean.FALSE;

				String type = null;

				initializeLanguage();

				// Maps the readable type name to its one-letter code. Any name other than
				// Authority, Item or Bibliographic maps to "p".
				if (recordListManager.ConRecToReadable(recordListType).equals("Authority")) {
					type = "a";
				} else if (recordListManager.ConRecToReadable(recordListType).equals("Item")) {
					type = "i";
				} else if (recordListManager.ConRecToReadable(recordListType).equals(
						"Bibliographic")) {
					type = "b";
				} else {
					type = "p";
				}

				recordListManager.retrieveDataRecordList(recordListID, RecordData);
				System.out.println("RecordListData1=" + RecordData.size());

				recordListManager.compareData(type, recordListID, recordListData);
				System.out.println("RecordListData2=" + recordListData.size());

				/*
				 * If the number detected in the current record list is different
				 * from the actual number, then Message Dialog is shown and
				 * record List table is updated.
				 */
				if (recordListData.size() != RecordData.size()) {
					Messenger.info(mainComp.getShell(),
							appLang.getString("RECLIST_EDITOR_MSG_UPDATE"),
							appLang.getString("RECLIST_EDITOR_UPDATE"));

					// Collect record IDs that are missing from the compared data
					for (int i = 0; i < RecordData.size(); i++) {
						String fData = RecordData.get(i).toString();
						dup = Boolean.FALSE;
						for (int j = 0; j < recordListData.size(); j++) {
							String Data2 = recordListData.get(j).toString();
							if (fData.equals(Data2)) {
								dup = Boolean.TRUE;
								break;
							}
						}
						if (!dup) {
							recordListId.add(fData);
							System.out.println("RecordListId=" + fData);
						}
					}
					System.out.println("notin=" + recordListId.size());

					// Update the record list with the collected IDs
					recordListManager.updateRecordList(recordListID, recordListId);

					currentRecordsDlg = CurrentRecordDlg.getInstance(mainComp.getShell(),
							SWT.APPLICATION_MODAL);
					// Open a dialog of Current Records with contents.
					currentRecordsDlg.open();
					return;
				}

				currentRecordsDlg = CurrentRecordDlg.getInstance(mainComp.getShell(),
						SWT.APPLICATION_MODAL);
				// Open a dialog of Current Records with contents.
				currentRecordsDlg.open();
			}
		});

		// Action event for insert button
		mainComp.insertButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				initializeLanguage();

				int response = Messenger.ask(mainComp.getShell(),
						appLang.getString("RECLIST_EDITOR_MSG_UPDATE"),
						appLang.getString("RECLIST_EDITOR_MSG_INSERT"));
				if (response == SWT.NO) {
					return;
				}

				// A null typeSearch means no search has been saved yet, so any type is accepted.
				// Otherwise the insert runs only if the type text still matches the type saved
				// with the search.
				if (typeSearch == null) {
					mainComp.recordListTypeTxt.setText(recordListManager
							.ConRecToReadable(recordListType));
					// The wait cursor is reset after the sync and date update, even when an
					// exception occurs in between.
					mainComp.getShell().setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_WAIT));
					try {

					// Column 2 holds the ID written by fillDataByRecType.
					int idCol = 2;
					recordListManager.insertIntoDB(tableUtil.normalizeID(
							50, mainComp.resultsetTable, idCol),
							recordListID);

					// Sync the recordlistXXX table with the record list table
					recordListManager.syncRecordListXXXWithRecordListTable(recordListID);

					// Set current date on the record list table
					recordListManager.setNowDateRecordListTable(recordListID);
					} finally {
						mainComp.getShell().setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
					}

					Messenger.info(mainComp.getShell(),
							appLang.getString("RECLIST_EDITOR_MSG_UPDATE"),
							appLang.getString("RECLIST_EDITOR_MSG_INSERT1"));
				} else if (typeSearch.trim().equals(mainComp.recordListTypeTxt.getText().trim())) {
					mainComp.recordListTypeTxt.setText(recordListManager
							.ConRecToReadable(recordListType));
					mainComp.getShell().setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_WAIT));
					try {

					int idCol = 2;
					recordListManager.insertIntoDB(tableUtil.normalizeID(
							50, mainComp.resultsetTable, idCol),
							recordListID);

					// Sync the recordlistXXX table with the record list table
					recordListManager.syncRecordListXXXWithRecordListTable(recordListID);

					// Set current date on the record list table
					recordListManager.setNowDateRecordListTable(recordListID);
					} finally {
						mainComp.getShell().setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
					}

					Messenger.info(mainComp.getShell(),
							appLang.getString("RECLIST_EDITOR_MSG_UPDATE"),
							appLang.getString("RECLIST_EDITOR_MSG_INSERT1"));
				} else {
					Messenger.info(mainComp.getShell(),
							appLang.getString("RECLIST_EDITOR_ERROR_MSG"),
							appLang.getString("RECLIST_EDITOR_MSG_ERROR1"));
				}
			}
		});

		// Action event for substract button
		mainComp.substractButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				initializeLanguage();

				int response = Messenger.ask(mainComp.getShell(),
						appLang.getString("RECLIST_EDITOR_MSG_UPDATE"),
						appLang.getString("RECLIST_EDITOR_MSG_SUBSTRACT"));
				if (response == SWT.NO) {
					return;
				}

				if (typeSearch == null) {
					mainComp.getShell().setCursor(
							Display.getCurrent().getSystemCursor(SWT.CURSOR_WAIT));
					try {

					// With an empty table nothing is subtracted, synced or re-dated, but the
					// success message is still shown.
					if (mainComp.resultsetTable.getItemCount() > 0) {
						int idCol = 2;

						recordListManager.substractWithDB(tableUtil.normalizeID(
								50, mainComp.resultsetTable, idCol),
								recordListID);

						// Sync the recordlistXXX table with the record list table
						recordListManager.syncRecordListXXXWithRecordListTable(recordListID);

						// Set current date on the record list table
						recordListManager.setNowDateRecordListTable(recordListID);
					}
					} finally {
						mainComp.getShell().setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
					}

					Messenger.info(mainComp.getShell(),
							appLang.getString("RECLIST_EDITOR_MSG_UPDATE"),
							appLang.getString("RECLIST_EDITOR_MSG_SUBSTRACT1"));
				} else if (typeSearch.trim().equals(mainComp.recordListTypeTxt.getText().trim())) {
					mainComp.getShell().setCursor(
							Display.getCurrent().getSystemCursor(SWT.CURSOR_WAIT));
					try {

					if (mainComp.resultsetTable.getItemCount() > 0) {
						int idCol = 2;

						recordListManager.substractWithDB(tableUtil.normalizeID(
								50, mainComp.resultsetTable, idCol),
								recordListID);

						// Sync the recordlistXXX table with the record list table
						recordListManager.syncRecordListXXXWithRecordListTable(recordListID);

						// Set current date on the record list table
						recordListManager.setNowDateRecordListTable(recordListID);
					}
					} finally {
						mainComp.getShell().setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
					}

					Messenger.info(mainComp.getShell(),
							appLang.getString("RECLIST_EDITOR_MSG_UPDATE"),
							appLang.getString("RECLIST_EDITOR_MSG_SUBSTRACT1"));
				} else {
					Messenger.error(mainComp.getShell(),
							appLang.getString("RECLIST_EDITOR_ERROR_MSG"),
							appLang.getString("RECLIST_EDITOR_MSG_ERROR2"));
				}

			}
		});

		// Action Event for replace update button
		mainComp.replacementButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				initializeLanguage();
				int response = Messenger.ask(mainComp.getShell(),
						appLang.getString("RECLIST_EDITOR_MSG_UPDATE"),
						appLang.getString("RECLIST_EDITOR_MSG_REPLACE"));
				if (response == SWT.NO) {
					return;
				}

				if (typeSearch == null) {
					mainComp.getShell().setCursor(
							Display.getCurrent().getSystemCursor(SWT.CURSOR_WAIT));
					try {
					// The list is emptied before the row count is checked, so replacing with an
					// empty table leaves the record list empty without syncing or re-dating it.
					recordListManager.emptyRecordList(recordListID);

					if (mainComp.resultsetTable.getItemCount() > 0) {
						int idCol = 2;

						recordListManager.insertIntoDB(tableUtil.normalizeID(
								50, mainComp.resultsetTable, idCol),
								recordListID);

						// Sync the recordlistXXX table with the record list table
						recordListManager.syncRecordListXXXWithRecordListTable(recordListID);
						recordListManager.setNowDateRecordListTable(recordListID);
					}

					} finally {
						mainComp.getShell().setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
					}

					Messenger.info(mainComp.getShell(),
							appLang.getString("RECLIST_EDITOR_MSG_UPDATE"),
							appLang.getString("RECLIST_EDITOR_MSG_REPLACE1"));
				} else if (typeSearch.trim().equals(mainComp.recordListTypeTxt.getText().trim())) {
					mainComp.getShell().setCursor(
							Display.getCurrent().getSystemCursor(SWT.CURSOR_WAIT));
					try {

					recordListManager.emptyRecordList(recordListID);

					if (mainComp.resultsetTable.getItemCount() > 0) {
						int idCol = 2;
						recordListManager.insertIntoDB(tableUtil.normalizeID(
								50, mainComp.resultsetTable, idCol),
								recordListID);

						// Sync the recordlistXXX table with the record list table
						recordListManager.syncRecordListXXXWithRecordListTable(recordListID);
						recordListManager.setNowDateRecordListTable(recordListID);
					}

					} finally {
						mainComp.getShell().setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
					}

					Messenger.info(mainComp.getShell(),
							appLang.getString("RECLIST_EDITOR_MSG_UPDATE"),
							appLang.getString("RECLIST_EDITOR_MSG_REPLACE1"));
				} else {
					Messenger.error(mainComp.getShell(),
							appLang.getString("RECLIST_EDITOR_ERROR_MSG"),
							appLang.getString("RECLIST_EDITOR_MSG_ERROR3"));
				}
			}
		});

		// Action event for Save button
		mainComp.saveSearchButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				initializeLanguage();

				int response = Messenger.ask(mainComp.getShell(),
						appLang.getString("RECLIST_EDITOR_MSG_UPDATE"),
						appLang.getString("RECLIST_EDITOR_MSG_SAVESEARCH"));
				if (response == SWT.NO) {
					return;
				}

				if (typeSearch == null) {
					// Only this branch sets isSaveSearch, so the close handler keeps the table.
					// typeSearch now holds the type text at save time, and insert, subtract,
					// replace and save later require the current type text to match it after
					// trimming.
					isSaveSearch = Boolean.TRUE;
					typeSearch = mainComp.recordListTypeTxt.getText();
					mainComp.getShell().setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_WAIT));
					try {

					// Single quotes are doubled as in an SQL string literal, so "title='x'" is
					// stored as "title=''x''". The expression is static and stays "" until the
					// first search completes.
					recordListManager.saveSearchRecordList(recordListID, lastedSearchExp
							.replaceAll("'", "''"));
					recordListManager.setNowDateRecordListTable(recordListID);

					} finally {
						mainComp.getShell().setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
					}

					Messenger.info(mainComp.getShell(),
							appLang.getString("RECLIST_EDITOR_MSG_UPDATE"),
							appLang.getString("RECLIST_EDITOR_MSG_SAVESEARCH1"));

					mainComp.saveSearchButton.setEnabled(Boolean.FALSE);
				} else if (typeSearch.trim().equals(mainComp.recordListTypeTxt.getText().trim())) {
					typeSearch = mainComp.recordListTypeTxt.getText();
					mainComp.getShell().setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_WAIT));
					try {

					recordListManager.saveSearchRecordList(recordListID, lastedSearchExp
							.replaceAll("'", "''"));
					recordListManager.setNowDateRecordListTable(recordListID);

					} finally {
						mainComp.getShell().setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
					}

					Messenger.info(mainComp.getShell(),
							appLang.getString("RECLIST_EDITOR_MSG_UPDATE"),
							appLang.getString("RECLIST_EDITOR_MSG_SAVESEARCH1"));

					mainComp.saveSearchButton.setEnabled(Boolean.FALSE);
				} else {
					// With a mismatched type, nothing is saved and the button is disabled without
					// a message.
					mainComp.saveSearchButton.setEnabled(Boolean.FALSE);
				}

			}

		});

		// Action event for close button
		mainComp.closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				initializeLanguage();

				int response = Messenger.ask(mainComp.getShell(),
						appLang.getString("RECLIST_EDITOR_MSG_EXIT"),
						appLang.getString("RECLIST_EDITOR_MSG4"));
				if (response == SWT.NO) {
					return;
				}

				/*
				 * Unless the search was saved, clear all items in the table
				 */
				if (isSaveSearch == Boolean.FALSE) {
					mainComp.resultsetTable.removeAll();
					setButton();
				}

				// Unlock current record list
				unlockCurrentRecordList();

				// Occur additional RecordListEditor
				mainComp.getRecordListEditor().occurEditingRecordList();
			}
		});

		mainComp.generalSearch.addSearchListener(new ISearchListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see com.lm.common.generalsearch.ISearchListener#searchBegin(com.lm.common.generalsearch.IGeneralSearch)
			 */
			@Override
			public void searchBegin(IGeneralSearch currentGeneralSearch) {
				Logger.getLogger(this.getClass()).info("SEARCH BEGIN");
				Logger.getLogger(this.getClass()).info(
						"EXPRESSION=>" + currentGeneralSearch.getSearchExpression());
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see com.lm.common.generalsearch.ISearchListener#searchDone(com.lm.common.generalsearch.IGeneralSearch)
			 */
			@Override
			public void searchDone(IGeneralSearch currentGeneralSearch) {

				Logger.getLogger(this.getClass()).info("SEARCH DONE");
				// Stored before the result set is read, so the save button uses this expression
				// even if reading the rows fails.
				lastedSearchExp = currentGeneralSearch.getSearchExpression()
						.toString();

				int recordCount = currentGeneralSearch.getRecordCount();
				Logger.getLogger(this.getClass()).info("COUNT:>" + recordCount);

				String statusMessage = currentGeneralSearch.getSearchStatusMessage();
				Logger.getLogger(this.getClass()).info("Message:>" + statusMessage);

				if (!currentGeneralSearch.isZ39Search()) {
					ResultSet rs = currentGeneralSearch.getResultSet();

					try {
						if (rs != null) {
							// Old rows are removed only when a result set exists, so a null result
							// set leaves the previous rows in place.
							mainComp.resultsetTable.removeAll();

							ResultSetMetaData meta = rs.getMetaData();
							int totalColumn = meta.getColumnCount();

							for (int column = 1; column <= totalColumn; column++) {
								System.out.print("\t" + meta.getColumnName(column));
							}

							System.out.println();

							ArrayList<TableItem> arrayItem = new ArrayList<TableItem>();
							while (rs.next()) {
								TableItem newItem = new TableItem(mainComp.resultsetTable, SWT.NONE);

								fillDataByRecType(newItem, rs);

								arrayItem.add(newItem);
							}

							// Get Control's item from table
							mainComp.tableItem = arrayItem.toArray(new TableItem[arrayItem.size()]);
						} else {
							Logger.getLogger(this.getClass()).error("ERROR: no result set");
						}
					} catch (SQLException e) {
						Logger.getLogger(this.getClass()).error("Cannot search in record list",
								e);
					} finally {

						// Runs on success, on SQLException and when rs is null.
						DbConfig.getInstance().releaseStatement(rs);
					}
				} else { // Z39 SEARCH
					// Z39 results are only counted and are not shown in the table.
					Vector rs = currentGeneralSearch.getResultVector();

					int countZ = 0;

					if (rs != null && rs.size() != 0) {
						Enumeration elements = rs.elements();
						while (elements.hasMoreElements()) {
							elements.nextElement();

							countZ++;
						}
					} else {
						System.err.println("ERROR: no result set");
					}
				}
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see com.lm.common.generalsearch.ISearchListener#searchError(com.lm.common.generalsearch.IGeneralSearch, java.lang.String)
			 */
			@Override
			public void searchError(IGeneralSearch currentGeneralSearch, String errorMessage) {
				Logger.getLogger(this.getClass()).error(errorMessage);
			}
		});
	}

	/*
	 * Fills a table item with row number, display text and ID from the result set,
	 * depending on the record type.
	 */
	private void fillDataByRecType(TableItem item, ResultSet rs) throws SQLException {
		// Fills one row as index, display and ID columns. Column order differs by type: b and a
		// take display from column 1 and ID from 2, i takes ID from 1 and display from 4, p takes
		// ID from 1 and display from 3. Display values for b, i and a are trimmed, so those
		// columns must not be null. An unknown type, or an upper-case P, leaves all three cells
		// empty.
		recordListType = RecordListConstants.recordType;

		String row = "";
		String id = "";
		String display = "";

		if (recordListType.equalsIgnoreCase("b")) {
			// Row number is read after the new TableItem already exists, so it counts that item:
			// the first row of a fresh search gets "1", the third gets "3".
			row = String.valueOf(mainComp.resultsetTable.getItemCount());
			display = rs.getString(1).trim();
			id = rs.getString(2);

		} else if (recordListType.equalsIgnoreCase("i")) {
			row = String.valueOf(mainComp.resultsetTable.getItemCount());
			id = rs.getString(1);
			display = rs.getString(4).trim();
		} else if (recordListType.equalsIgnoreCase("a")) {
			row = String.valueOf(mainComp.resultsetTable.getItemCount());
			id = rs.getString(2);
			display = rs.getString(1).trim();
		} else if (recordListType.equals("p")) {
			row = String.valueOf(mainComp.resultsetTable.getItemCount());
			id = rs.getString(1);
			display = rs.getString(3);
		}

		item.setText(0, row);
		item.setText(1, display);
		item.setText(2, id);

		// Always true here, because the item filled above is already in the table, so every filled
		// row re-enables the action buttons.
		if (mainComp.resultsetTable.getItemCount() > 0) {
			// enable buttons for extra functionality
			mainComp.removeButton.setEnabled(Boolean.TRUE);
			mainComp.removeAllButton.setEnabled(Boolean.TRUE);
			mainComp.insertButton.setEnabled(Boolean.TRUE);
			mainComp.replacementButton.setEnabled(Boolean.TRUE);
			mainComp.saveSearchButton.setEnabled(Boolean.TRUE);
			mainComp.substractButton.setEnabled(Boolean.TRUE);
		}
	}

	/**
	 * Initialize
	 * 
	 */
	private void initialize() {
		recordListManager = RecordListManager.getInstance();
		tableUtil = TableUtil.getInstance();
	}

	/**
	 * Adjust the scale of table based on current size of table.
	 */
	private void adjustScaleOfTable() {
		// Adjusts table columns scale
		float adjustScale = mainComp.resultsetTable.getBounds().width / 100f;

		mainComp.indexTableColumn.setWidth((int) (10 * adjustScale));
		mainComp.displayTableColumn.setWidth((int) (75 * adjustScale));
		mainComp.idTableColumn.setWidth((int) (15 * adjustScale));
	}

	/**
	 * Reload data from RecordListConstants
	 * 
	 * @see com.lm.common.recordlist.RecordListConstants
	 */
	private void refreashData() {
		recordListName = RecordListConstants.recordListID;
		recordListID = RecordListConstants.recordListID;
		recordListType = RecordListConstants.recordType;

		// The fields are refreshed even when the composite is disposed; only the widget update is
		// skipped.
		if (mainComp == null || mainComp.isDisposed()) {
			return;
		}

		mainComp.recordListNameTxt.setText(recordListName);
		mainComp.recordListTypeTxt.setText(recordListManager.ConRecToReadable(recordListType));
	}

	public void setRecordListEditor(RListEditorComposite recordListEditor) {
	}

	/**
	 * Updates record type in general search composite
	 */
	private void updateGeneralSearchRecType() {
		recordListType = RecordListConstants.recordType;

		// If current record type is empty then do-nothing
		if (recordListType.length() == 0) {
			return;
		}

		if (mainComp.generalSearch.getGeneralSearchComposite().isDisposed()) {
			return;
		}

		// Only the first character of the type is passed, for example "b".
		mainComp.generalSearch.changeRecordType(recordListType.charAt(0));
	}

	/**
	 * Initializes language from application
	 */
	private void initializeLanguage() {
		// Every handler calls this before using appLang, because appLang stays null until the
		// first call.
		appLang = recordListManager
				.getEnvLanguage("com.lm.common.recordlist.editor.message.MessagesBundle");
	}

	/**
	 * Clears the table and disables the action buttons
	 */
	private void setButton() {
		// Clean all item from table
		mainComp.resultsetTable.removeAll();

		// and disable all buttons
		mainComp.removeButton.setEnabled(Boolean.FALSE);
		mainComp.removeAllButton.setEnabled(Boolean.FALSE);
		mainComp.insertButton.setEnabled(Boolean.FALSE);
		mainComp.replacementButton.setEnabled(Boolean.FALSE);
		mainComp.saveSearchButton.setEnabled(Boolean.FALSE);
		mainComp.substractButton.setEnabled(Boolean.FALSE);
	}

	/**
	 * Unlocks Current Record List
	 * 
	 * @return <code>true</code> if unlock process success; otherwise return <code>false</code>
	 */
	public boolean unlockCurrentRecordList() {
		// Returns the manager's result unchanged; the close handler ignores it.
		return recordListManager.setUnLockRecordListTable(recordListID);
	}

}
