/*
 * Builds an SWT panel for browsing serial records: a record-type combo, a row of record actions,
 * an embedded general search, a lazily filled result table, and a per-type information panel. The
 * IBrowser objects passed in are stored in order and keyed by record type, and the selected one
 * supplies the table columns, the information panel and the record type of each row. When a search
 * finishes, its result set is copied into dataList and the table is re-bound to that list.
 * Previous/Next buttons re-run the search relative to a record chosen by the caller. The
 * constructor's call order matters, because later steps use widgets and the current browser set up
 * by earlier ones.
 */
package com.lm.serials.checkin;

import com.lm.catalogue.newedit.model.RecordIdList;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.generalsearch.IGeneralSearch;
import com.lm.common.generalsearch.ISearchExpression;
import com.lm.common.generalsearch.ISearchListener;
import com.lm.common.generalsearch.impl.GeneralSearch;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmanager.recordbrowser.BrowserTableItem;
import com.lm.common.recordmanager.recordeditor.lite.RELiteOperator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * This class is respond for
 * - Browser record
 */
public class SerBrowserComposite extends Composite {

	// COMPONENT
	private Label recordTypeLabel;
	/**
	 * Read-only combo; each title's data slot holds the record type as a Character, so the
	 * selection listener can find the matching IBrowser in map.
	 */
	private Combo recordTypeCombo;

	// VARIABLE
	private char currentRecordType;
	/**
	 * Browser for the record type selected in the combo; null until initialRecordCombo runs, and
	 * every table, info panel and row-building step depends on it.
	 */
	private IBrowser eventRegister = null;

	private IGeneralSearch generalSearch;
	/**
	 * Expression from the last finished search; null until the first searchDone, which makes
	 * browseLevel2 do nothing before any search.
	 */
	private ISearchExpression currentExpr;
	/**
	 * Starts empty, so before any search the Previous/Next listeners take the record-id branch
	 * rather than the "Index" branch.
	 */
	private String searchStrategy = "";
	/**
	 * Index type from the last search expression; null until a search finishes, and passed as is
	 * to index-based previous/next searches.
	 */
	private String indexType;
	// Registered browsers
	private ArrayList<IBrowser> register = new ArrayList<IBrowser>();
	// Registered browsers keyed by record type
	private Map<Character, IBrowser> map;

	// COMPONENT
	private Composite infoComposite = null;
	/**
	 * Holds the result table, which fills it; placed between the search area and the bottom button
	 * row.
	 */
	private Composite resultHolder;

	// Browser Button
	private Button previousButton, nextButton;
	/**
	 * Kept so addListenerPreviousNextBtn can remove the listener it added last time before adding
	 * a new one.
	 */
	private SelectionAdapter previousListener, nextListener;
	private Button printButton, relinkButton, summaryButton;
	private Button newButton, viewButton, editButton, deleteButton, copyButton, mergeButton;

	// RESULT TABLE
	private Table table;

	// VARIABLE
	private ArrayList<BrowserTableItem> dataList = new ArrayList<BrowserTableItem>();
	/**
	 * Parent's shell, used as the owner of warning dialogs and of the record editor operator.
	 */
	private Shell shell;

	/**
	 * Static, so it is shared by every instance: set to 1 when a search begins and to 2 by
	 * browseLevel2.
	 */
	private static int stateLevel = 1;
	/**
	 * Static record id used by the Copy and View buttons; set through setSelectedId and reset to
	 * -1 each time the table is re-bound.
	 */
	private static int selectedId = 0;

	/**
	 * Localized strings for the label, loaded for the language and country from Config.
	 */
	private ResourceBundle message;

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            Parent Composite
	 * @param style
	 *            Style
	 * @param eventsRegister
	 *            IBrowser interface
	 */
	public SerBrowserComposite(Composite parent, int style, ArrayList<IBrowser> eventsRegister) {

		// The Composite constructor must run first; the shell and layout are then taken from the
		// parent before any child widget is created.
		super(parent, style);
		this.shell = parent.getShell();
		setLayout(new FormLayout());
		setBackground(Config.getTheme().getBgBase());

		// MESSAGE BUNDLE
		message = ResourceBundle.getBundle("com.lm.serials.checkin.message.MessagesSerBrowser",
				new Locale(Config.getLanguage(), Config.getCountry()));

		// Copies the caller's list, so later changes to eventsRegister do not affect the combo
		// order used here.
		register.addAll(eventsRegister);
		map = new HashMap<Character, IBrowser>();
		for (int i = 0; i < register.size(); i++) {
			// When two browsers report the same record type, the later one replaces the earlier in
			// map, while register still keeps both.
			map.put(new Character(register.get(i).getRecordType()), register.get(i));
		}

		// Widgets must exist before the combo listener is attached, and initialRecordCombo needs
		// resultHolder and the combo to build the table and select the first type.
		createContents();
		addListenerRecordCombo();
		initialRecordCombo();
	}

	/**
	 * Create the components.
	 */
	private void createContents() {

		// One record editor operator, shared by the Copy, View and New listeners below.
		final RELiteOperator reOperator = new RELiteOperator(shell);

		recordTypeLabel = new Label(this, SWT.RIGHT);
		recordTypeLabel.setBackground(Config.getTheme().getBgBase());
		FormData formDataRecordTypeLabel = new FormData();
		formDataRecordTypeLabel.bottom = new FormAttachment(0, 29);
		formDataRecordTypeLabel.top = new FormAttachment(0, 7);
		formDataRecordTypeLabel.right = new FormAttachment(0, 90);
		formDataRecordTypeLabel.left = new FormAttachment(0, 5);
		recordTypeLabel.setLayoutData(formDataRecordTypeLabel);
		recordTypeLabel.setFont(Config.getTheme().getFontText());
		recordTypeLabel.setBackground(Config.getTheme().getBgBase());
		recordTypeLabel.setText(message.getString("RecordType"));

		// The combo sits 5 pixels right of the label and is 165 pixels wide, measured from the
		// label's right edge (offsets 5 and 170).
		recordTypeCombo = new Combo(this, SWT.READ_ONLY);
		FormData formDataRecordTypeCombo = new FormData();
		formDataRecordTypeCombo.bottom = new FormAttachment(0, 29);
		formDataRecordTypeCombo.top = new FormAttachment(0, 5);
		formDataRecordTypeCombo.right = new FormAttachment(recordTypeLabel, 170, SWT.RIGHT);
		formDataRecordTypeCombo.left = new FormAttachment(recordTypeLabel, 5, SWT.RIGHT);
		recordTypeCombo.setLayoutData(formDataRecordTypeCombo);
		recordTypeCombo.setFont(Config.getTheme().getFontText());
		recordTypeCombo.setBackground(Config.getTheme().getBgTable());
		recordTypeCombo.setVisibleItemCount(20);

		// The top-row buttons are chained from right to left: Merge spans width-75 to width-5, and
		// each following button ends 5 pixels left of its neighbour and is 70 pixels wide. For
		// example, Copy spans width-150 to width-80.
		mergeButton = new Button(this, SWT.FLAT);
		FormData formMergeBtn = new FormData();
		formMergeBtn.bottom = new FormAttachment(0, 29);
		formMergeBtn.top = new FormAttachment(0, 5);
		formMergeBtn.right = new FormAttachment(100, -5);
		formMergeBtn.left = new FormAttachment(100, -75);
		mergeButton.setLayoutData(formMergeBtn);
		mergeButton.setFont(Config.getTheme().getFontBold());
		mergeButton.setText("Merge");
		mergeButton.setEnabled(false);

		copyButton = new Button(this, SWT.FLAT);
		copyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Copies the record whose id is in the static selectedId, always as record type
				// 'b', whatever type the combo shows.
				reOperator.copyRecord('b', SerBrowserComposite.selectedId);
			}
		});
		FormData formCopyBtn = new FormData();
		formCopyBtn.bottom = new FormAttachment(0, 29);
		formCopyBtn.top = new FormAttachment(0, 5);
		formCopyBtn.right = new FormAttachment(mergeButton, -5, SWT.LEFT);
		formCopyBtn.left = new FormAttachment(mergeButton, -75, SWT.LEFT);
		copyButton.setLayoutData(formCopyBtn);
		copyButton.setFont(Config.getTheme().getFontBold());
		copyButton.setText("Copy");
		copyButton.setEnabled(false);

		deleteButton = new Button(this, SWT.FLAT);
		FormData formDeleteBtn = new FormData();
		formDeleteBtn.bottom = new FormAttachment(0, 29);
		formDeleteBtn.top = new FormAttachment(0, 5);
		formDeleteBtn.right = new FormAttachment(copyButton, -5, SWT.LEFT);
		formDeleteBtn.left = new FormAttachment(copyButton, -75, SWT.LEFT);
		deleteButton.setLayoutData(formDeleteBtn);
		deleteButton.setFont(Config.getTheme().getFontBold());
		deleteButton.setText("Delete");
		deleteButton.setEnabled(false);

		editButton = new Button(this, SWT.FLAT);
		FormData formEditBtn = new FormData();
		formEditBtn.bottom = new FormAttachment(0, 29);
		formEditBtn.top = new FormAttachment(0, 5);
		formEditBtn.right = new FormAttachment(deleteButton, -5, SWT.LEFT);
		formEditBtn.left = new FormAttachment(deleteButton, -75, SWT.LEFT);
		editButton.setLayoutData(formEditBtn);
		editButton.setFont(Config.getTheme().getFontBold());
		editButton.setText("Edit");
		editButton.setEnabled(false);

		viewButton = new Button(this, SWT.FLAT);
		viewButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// View receives a one-element id list, so the viewer is given only the selected
				// record.
				RecordIdList list = new RecordIdList();
				list.addRecordId(SerBrowserComposite.selectedId);
				reOperator.viewRecord('b', SerBrowserComposite.selectedId,
						list);
			}
		});
		FormData formViewBtn = new FormData();
		formViewBtn.bottom = new FormAttachment(0, 29);
		formViewBtn.top = new FormAttachment(0, 5);
		formViewBtn.right = new FormAttachment(editButton, -5, SWT.LEFT);
		formViewBtn.left = new FormAttachment(editButton, -75, SWT.LEFT);
		viewButton.setLayoutData(formViewBtn);
		viewButton.setFont(Config.getTheme().getFontBold());
		viewButton.setText("View");
		viewButton.setEnabled(false);

		newButton = new Button(this, SWT.FLAT);
		newButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// New always creates a 'b' record; the combo listener enables this button only
				// while type 'b' is selected, and it starts enabled.
				reOperator.newRecord('b');
			}
		});
		FormData formNewBtn = new FormData();
		formNewBtn.bottom = new FormAttachment(0, 29);
		formNewBtn.top = new FormAttachment(0, 5);
		formNewBtn.right = new FormAttachment(viewButton, -5, SWT.LEFT);
		formNewBtn.left = new FormAttachment(viewButton, -75, SWT.LEFT);
		newButton.setLayoutData(formNewBtn);
		newButton.setFont(Config.getTheme().getFontBold());
		newButton.setText("New");
		// Merge, Delete, Edit, Summary, Re-link and Print get no handlers in this class; they are
		// reachable through the getters below.
		newButton.setVisible(true);

		// Search area fixed between 125 and 160 pixels from the top, spanning the width with
		// 5-pixel margins.
		Composite searchHolder = new Composite(this, SWT.NONE);
		searchHolder.setLayout(new FormLayout());
		FormData formsearchHolder = new FormData();
		formsearchHolder.right = new FormAttachment(100, -5);
		formsearchHolder.bottom = new FormAttachment(0, 160);
		formsearchHolder.top = new FormAttachment(0, 125);
		formsearchHolder.left = new FormAttachment(0, 5);
		searchHolder.setLayoutData(formsearchHolder);
		searchHolder.setBackground(Config.getTheme().getBgBase());

		// GeneralSearch
		generalSearch = GeneralSearch.createGeneralSearch(searchHolder,
				SWT.NONE,
				"com/lm/serials/checkin/gen_config.xml");
		// BROWSE result mode is set before the listener is added, so results come back as a result
		// set that searchDone reads.
		generalSearch.setResultMode("BROWSE");
		generalSearch.addSearchListener(new ISearchListener() {
			public void searchBegin(IGeneralSearch currentGeneralSearch) {
				// State 1
				SerBrowserComposite.stateLevel = 1;
			}

			// Stores the expression, strategy and index type first, so Previous/Next and
			// browseLevel2 use the settings of the latest search even when it found nothing.
			public void searchDone(IGeneralSearch currentGeneralSearch) {
				Logger.getLogger(this.getClass()).info("SEARCH DONE");

				currentExpr = currentGeneralSearch.getSearchExpression();
				searchStrategy = currentExpr.getStrategy();
				indexType = currentExpr.getIndexType();

				// Result handling applies only to non-Z39 searches; for Z39 searches only the
				// Previous/Next buttons are disabled at the end.
				if (!currentGeneralSearch.isZ39Search()) {
					ResultSet rs = generalSearch.getResultSet();

					// No result set or a zero count counts as "not found". A set with no rows is
					// still released so its statement is freed.
					if (rs == null || generalSearch.getRecordCount() == 0) {
						if (rs != null) {
							DbConfig.getInstance().releaseStatement(rs);
						}
						String message = currentGeneralSearch.getSearchStatusMessage();
						if (generalSearch.getSearchStatusMessage() != null) {
							Messenger.warn(shell, "Not found", message);
						}
					} else {
						int recordCount = currentGeneralSearch.getRecordCount();
						Logger.getLogger(this.getClass()).info("COUNT:>" + recordCount);

						try {
							// i counts rows read, so the first value stored in each item is a
							// 1-based row number. For example, the third row with two columns
							// becomes ["3", col1, col2].
							int i = 0;
							dataList.clear();
							while (rs.next()) {
								// Each row is tagged with the current browser's record type, so
								// rows from a search reflect the type selected when the search
								// finished.
								BrowserTableItem info = new BrowserTableItem(eventRegister.getRecordType());
								info.addData(Integer.toString(i + 1));
								// JDBC columns are 1-based, so j runs from 1 to the column count
								// inclusive and appends every column as a string, in order.
								for (int j = 1; j < rs.getMetaData().getColumnCount() + 1; j++) {
									info.addData(rs.getString(j));
								}
								dataList.add(info);
								i++;
							}
						} catch (SQLException e) {
							Logger
							.getLogger(this.getClass())
									.error(
											"Result set error from SerBrowserComposite",
											e);
						} finally {
							// Release runs in finally, so the statement is freed even when reading
							// rows throws. Rows read before an SQLException stay in dataList and
							// are still shown.
							DbConfig.getInstance().releaseStatement(rs);
						}
						// The table must be re-bound before setEnablePrintButton runs, because
						// that method checks the table's item count, not dataList.
						refreshTableItem();
						// ENABLE PRINT BUTTON
						setEnablePrintButton();
					}
				}
				// Each finished search disables both navigation buttons until
				// setEnablePreviousNext enables one again.
				previousButton.setEnabled(false);
				nextButton.setEnabled(false);
			}

			public void searchError(IGeneralSearch currentGeneralSearch,
					String errorMessage) {
				Logger.getLogger(this.getClass()).error(errorMessage);
			}
		});

		// Result area runs from 5 pixels below the search area to 50 pixels above the bottom,
		// leaving room for the bottom button row.
		resultHolder = new Composite(this, SWT.NONE);
		resultHolder.setLayout(new FormLayout());
		FormData formResultHolder = new FormData();
		formResultHolder.top = new FormAttachment(searchHolder, 5, SWT.BOTTOM);
		formResultHolder.right = new FormAttachment(100, -5);
		formResultHolder.bottom = new FormAttachment(100, -50);
		formResultHolder.left = new FormAttachment(searchHolder, 0, SWT.LEFT);
		resultHolder.setLayoutData(formResultHolder);

		// The bottom row runs left to right: Summary from x=5 to 85, then Re-link, Previous and
		// Next, each 80 pixels wide with 5-pixel gaps. Print is pinned to the right edge.
		summaryButton = new Button(this, SWT.FLAT);
		FormData formSummaryBtn = new FormData();
		formSummaryBtn.right = new FormAttachment(0, 85);
		formSummaryBtn.bottom = new FormAttachment(100, -5);
		formSummaryBtn.top = new FormAttachment(100, -30);
		formSummaryBtn.left = new FormAttachment(0, 5);
		summaryButton.setLayoutData(formSummaryBtn);
		summaryButton.setFont(Config.getTheme().getFontBold());
		summaryButton.setText("Summary");
		summaryButton.setEnabled(false);

		relinkButton = new Button(this, SWT.FLAT);
		FormData formRelinkBtn = new FormData();
		formRelinkBtn.top = new FormAttachment(100, -30);
		formRelinkBtn.bottom = new FormAttachment(100, -5);
		formRelinkBtn.left = new FormAttachment(summaryButton, 5, SWT.RIGHT);
		formRelinkBtn.right = new FormAttachment(summaryButton, 85, SWT.RIGHT);
		relinkButton.setLayoutData(formRelinkBtn);
		relinkButton.setFont(Config.getTheme().getFontBold());
		relinkButton.setText("Re-link");
		relinkButton.setEnabled(false);

		previousButton = new Button(this, SWT.FLAT);
		FormData formPreviousBtn = new FormData();
		formPreviousBtn.top = new FormAttachment(100, -30);
		formPreviousBtn.bottom = new FormAttachment(100, -5);
		formPreviousBtn.left = new FormAttachment(relinkButton, 5, SWT.RIGHT);
		formPreviousBtn.right = new FormAttachment(relinkButton, 85, SWT.RIGHT);
		previousButton.setLayoutData(formPreviousBtn);
		previousButton.setFont(Config.getTheme().getFontBold());
		previousButton.setText("Previous");
		previousButton.setEnabled(false);

		nextButton = new Button(this, SWT.FLAT);
		FormData formNextBtn = new FormData();
		formNextBtn.left = new FormAttachment(previousButton, 5, SWT.RIGHT);
		formNextBtn.right = new FormAttachment(previousButton, 85, SWT.RIGHT);
		formNextBtn.bottom = new FormAttachment(100, -5);
		formNextBtn.top = new FormAttachment(100, -30);
		nextButton.setLayoutData(formNextBtn);
		nextButton.setFont(Config.getTheme().getFontBold());
		nextButton.setText("Next");
		nextButton.setEnabled(false);

		printButton = new Button(this, SWT.FLAT);
		FormData formPrintBtn = new FormData();
		formPrintBtn.bottom = new FormAttachment(100, -5);
		formPrintBtn.right = new FormAttachment(100, -5);
		formPrintBtn.top = new FormAttachment(100, -30);
		formPrintBtn.left = new FormAttachment(100, -85);
		printButton.setLayoutData(formPrintBtn);
		printButton.setFont(Config.getTheme().getFontBold());
		printButton.setText("Print");
		printButton.setEnabled(false);
	}

	/****************************************************************************************************************
	 * Initial Record combo
	 */
	private void initialRecordCombo() {

		// Titles are added in register order, and each title's data slot is keyed by the title
		// text, so two identical titles share one stored record type.
		for (int i = 0; i < register.size(); i++) {
			recordTypeCombo.add(register.get(i).getTitleCombo());
			recordTypeCombo.setData(register.get(i).getTitleCombo(), register
					.get(i).getRecordType());
		}
		// Selects the first entry and its browser. An empty register makes get(0) throw
		// IndexOutOfBoundsException here.
		recordTypeCombo.select(0);
		eventRegister = map.get(register.get(0).getRecordType());

		// Builds the table with the first browser's columns and its information panel for record
		// id "0".
		createTableColumn();
		createInfoComposite("0");
	}

	/*************************************************************************************************************
	 * Add record combo listener
	 */
	private void addListenerRecordCombo() {

		recordTypeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				currentRecordType = (Character) recordTypeCombo
						.getData(recordTypeCombo.getText());

				eventRegister = map.get(currentRecordType);

				// The search component is switched to the new type before the table is rebuilt, so
				// the next search runs against the selected type.
				generalSearch.changeRecordType(eventRegister.getRecordType());

				// Clears the old rows first, so createTableColumn re-binds an empty list and the
				// Print check below disables Print.
				dataList.clear();
				newButton.setEnabled(currentRecordType == 'b');
				createTableColumn();
				createInfoComposite("0");
				setEnablePrintButton();
			}
		});
	}

	/****************************************************************************************************************
	 * Create layout information
	 * 
	 * @param recordid
	 */
	public void createInfoComposite(String recordid) {
		// Disposes the previous panel, if there is one, so only one information panel exists at a
		// time; the disposed check avoids disposing a widget twice.
		if ((infoComposite != null)) {
			if (!infoComposite.isDisposed()) {
				infoComposite.dispose();
			}
		}
		
		// The current browser builds the new panel with this composite as its parent, using
		// recordid as passed in.
		infoComposite = eventRegister
				.browserInfocomposite(this, recordid);

	}

	/*********************************************************************************************************
	 * Create result table columns
	 */
	private void createTableColumn() {

		// The first call creates the table and later calls reuse it, so its layout data and theme
		// settings are applied only once.
		if (table != null) {
			// Rebuild the columns for the selected record type
			// Columns are disposed from last to first, so the remaining indices stay valid
			// while the loop runs.
			for (int i = table.getColumnCount() - 1; i >= 0; i--) {
				table.getColumn(i).dispose();
			}
			// After every old column is removed, the current browser adds its own columns to the
			// existing table.
			eventRegister.createTableColumn(table);
		} else {
			// SWT.VIRTUAL makes the table create row contents on demand, which is why rows come
			// from dataList through refreshTableItem rather than being added one by one.
			table = new Table(resultHolder, SWT.VIRTUAL | SWT.FULL_SELECTION
					| SWT.BORDER);

			FormData formTable = new FormData();
			formTable.top = new FormAttachment(0, 0);
			formTable.right = new FormAttachment(100, 0);
			formTable.left = new FormAttachment(0, 0);
			formTable.bottom = new FormAttachment(100, 0);
			table.setLayoutData(formTable);
			table.setLinesVisible(true);
			table.setHeaderVisible(true);
			table.setForeground(Config.getTheme().getColorTextNorm());
			table.setBackground(Config.getTheme().getBgTable());
			table.setFont(Config.getTheme().getFontText());
			eventRegister.createTableColumn(table);
		}

		// Re-binds the rows after the columns change; relayout and redraw then show the new
		// columns.
		refreshTableItem();

		resultHolder.layout();
		table.redraw();

	}

	/**
	 * Refresh table
	 */
	private void refreshTableItem() {
		// Clear the existing items before binding the data again
		table.setItemCount(0);
		// Binds dataList to the table through TableOperator before the count is set, so the rows
		// created by setItemCount can be filled from it.
		TableOperator.addListenerSetData(table, dataList);
		// Row count follows dataList, so an empty list leaves the table empty and disables Print
		// in setEnablePrintButton.
		table.setItemCount(dataList.size());
		// Resetting to -1 means Copy and View do not act on a row from the previous contents until
		// setSelectedId is called again.
		SerBrowserComposite.selectedId = -1;
	}

	/*****************************************************************************************************************
	 * Listener for next and previous button
	 * 
	 * @param record
	 *            Selected item
	 */
	public void addListenerPreviousNextBtn(final BrowserTableItem record) {
		// Record id column depends on the current type: value 3 for 'b', value 5 for 'i', and "-1"
		// for any other type, which leads to the warning below.
		final String recordid;

		if (eventRegister.getRecordType() == 'b') {
			recordid = record.getValue(3);
		} else if (eventRegister.getRecordType() == 'i') {
			recordid = record.getValue(5);
		} else {
			recordid = "-1";
		}

		// Shows a warning and keeps the old listeners when there is no usable id or value 1 is
		// null or empty; otherwise it replaces both listeners.
		if (recordid.equals("-1") || record.getValue(1) == null
				|| record.getValue(1).equals("")) {
			Messenger.warn(shell, "Warning", "Error Recordid = " + recordid);
		} else {

			// The listeners from the previous call are replaced. Each one captures the record
			// passed in at that time.
			if (previousListener != null) {
				// Removing before adding keeps one listener per button. Without it, each call
				// would add another listener, and one click would run several searches.
				previousButton.removeSelectionListener(previousListener);
			}
			if (nextListener != null) {
				nextButton.removeSelectionListener(nextListener);
			}
			// record and recordid are captured when the listener is created, but searchStrategy
			// and indexType are read at click time, so they follow the latest search.
			previousButton.addSelectionListener(previousListener = new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Clears the visible rows before the search runs again; the search listener
					// refills them when it receives results.
					table.removeAll();

					// With strategy "Index" (any case) the search goes backward ('p') from the
					// record's index value; otherwise it goes from the numeric record id, and a
					// non-numeric id throws NumberFormatException on click.
					if (searchStrategy.equalsIgnoreCase("Index")) {
						// SEARCH ON INDEX
						if (!record.getValue(1).equals("")) {
							generalSearch.searchPreviousNextByIndex(eventRegister.getRecordType(),
									'p', indexType, record.getValue(1));
						}
					} else {
						// SEARCH ON RECORDID
						generalSearch.searchPreviousNextByRecordID(eventRegister.getRecordType(),
								'p', Integer.parseInt(recordid));
					}
				}
			});

			// Same as Previous, but with direction 'n'.
			nextButton.addSelectionListener(nextListener = new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					table.removeAll();
					if (searchStrategy.equalsIgnoreCase("Index")) {
						// SEARCH ON INDEX
						if (!record.getValue(1).equals("")) {
							generalSearch.searchPreviousNextByIndex(
									eventRegister.getRecordType(),
									'n', indexType, record.getValue(1));
						}
					} else {
						// SEARCH ON RECORDID
						generalSearch.searchPreviousNextByRecordID(
								eventRegister.getRecordType(),
								'n', Integer.parseInt(recordid));
					}
				}
			});
		}
	}

	/*****************************************************************************************************************
	 * Enable or disable Next and Previous button
	 * 
	 * @param selected
	 *            Selected index
	 */
	public void setEnablePreviousNext(int selected) {
		// Index 0 enables only Previous and the last index enables only Next, with index 0 checked
		// first. So a table with one row (last index 0) enables Previous, and any index in between
		// disables both.
		if (selected == 0) {
			previousButton.setEnabled(true);
			nextButton.setEnabled(false);
		} else if (selected == table.getItemCount() - 1) {
			previousButton.setEnabled(false);
			nextButton.setEnabled(true);
		} else {
			previousButton.setEnabled(false);
			nextButton.setEnabled(false);
		}
	}

	/*****************************************************************************************************************
	 * Browse search level 2
	 * 
	 * @param valueID
	 */
	public void browseLevel2(String valueID) {
		// Level 2 is recorded even when no search runs below.
		stateLevel = 2;

		// Runs only after a search has produced an expression whose record type is 'b' or 'a';
		// otherwise nothing is searched.
		if(currentExpr != null && (currentExpr.getRecordType() == 'b' || currentExpr.getRecordType() == 'a')) {
			System.out.println("Search Browser Level 2");
			System.out.println("currentExpr.getRecordType() = " + currentExpr.getRecordType());			
			System.out.println("currentExpr = " + currentExpr.toString());
			System.out.println("Integer.parseInt(paramObj.getValueid():" + valueID);
			// An empty valueID is only printed; a non-numeric valueID makes parseInt throw
			// NumberFormatException, and a null one throws NullPointerException at equals.
			if (!valueID.equals("")) {
				// SEARCH
				generalSearch.searchBrowseByValueID(currentExpr.getRecordType(), currentExpr, Integer.parseInt(valueID));
			} else {
				System.out.println("ValueID: " + valueID);
			}
		}
	}

	/*****************************************************************************************************************
	 * Set Print Button Enable when Table Items > 0
	 */
	public void setEnablePrintButton() {
		// Relies on the item count set by refreshTableItem, so call it after the table has been
		// re-bound.
		if (table.getItemCount() != 0) {
			printButton.setEnabled(true);
		} else {
			printButton.setEnabled(false);
		}
	}

	/*****************************************************************************************************************
	 * Getter and Setter
	 */
	public Button getNewButton() {
		return newButton;
	}

	public Button getViewButton() {
		return viewButton;
	}

	public Button getEditButton() {
		return editButton;
	}

	public Button getDeleteButton() {
		return deleteButton;
	}

	public Button getCopyButton() {
		return copyButton;
	}

	public Button getMergeButton() {
		return mergeButton;
	}

	public Button getSummaryButton() {
		return summaryButton;
	}

	public Button getRelinkButton() {
		return relinkButton;
	}

	public Button getPrintButton() {
		return printButton;
	}

	public Table getTable() {
		return table;
	}

	/**
	 * Returns the current browser's type rather than currentRecordType, so the answer is correct
	 * even before the user changes the combo.
	 */
	public char getCurrentRecordType() {
		return eventRegister.getRecordType();
	}

	/**
	 * Returns the live list that the table is bound to; changes made through it are seen by the
	 * table the next time it asks for row contents.
	 */
	public ArrayList<BrowserTableItem> getDataList() {
		return dataList;
	}

	public IGeneralSearch getGeneralSearch() {
		return generalSearch;
	}

	public ISearchExpression getISearchExpression() {
		return currentExpr;
	}

	/**
	 * Writes the shared static id used by the Copy and View buttons of every instance.
	 */
	public void setSelectedId (int selectedId) {
		SerBrowserComposite.selectedId = selectedId;
	}
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

}
