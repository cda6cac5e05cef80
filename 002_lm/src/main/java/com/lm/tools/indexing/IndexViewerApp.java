/*
 * A desktop tool that runs a record search, shows the hits, and for a chosen record lays the index
 * rows now stored in the database beside the rows that would be built from the record's current
 * content. Search results flow through setBibResult into the static searchResult list behind
 * resultTable. Selecting a row calls load, which fills the record text, seven "DB Index" tables
 * through Indexing.loadIndex and seven "New Index" tables through prepareNewIndex. The R button
 * then calls reindex, which reads its input from those fourteen tables, so load must have run for
 * selectedRecordId before reindex is called.
 */
package com.lm.tools.indexing;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.AccesspointOperator;
import com.lm.common.dboperator.bean.AccesspointRecord;
import com.lm.common.generalsearch.IGeneralSearch;
import com.lm.common.generalsearch.ISearchExpression;
import com.lm.common.generalsearch.ISearchListener;
import com.lm.common.generalsearch.impl.GeneralSearch;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.model.StringTableItem;
import com.lm.common.misc.view.swt.LMButton;
import com.lm.common.misc.view.swt.LMMARCText;
import com.lm.common.misc.view.swt.LMTabFolder;
import com.lm.common.misc.view.swt.table.LMTable;
import com.lm.common.record.IndexUpdateRecord;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.record.Tag008;
import com.lm.common.recordmanager.IndexOperator;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmanager.StatementCache;
import com.lm.common.recordmanager.savespecific.UpdateCallNumber;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.marc4j.marc.DataField;
import org.marc4j.marc.Record;
import org.marc4j.marc.VariableField;

public class IndexViewerApp {

	/**
	 * Column positions inside each StringTableItem of searchResult, filled from result set columns
	 * 1 to 4 in setBibResult.
	 */
	private final static int OBJ_DISPLAY = 0;
	private final static int OBJ_ENTRIES = 1;
	private final static int OBJ_RECID = 2;
	private final static int OBJ_VALUEID = 3;
	/**
	 * Static list backing resultTable; its positions match the table's selection index, so it is
	 * emptied before each new result is appended.
	 */
	private static ArrayList<ITableFiller> searchResult;

	protected Shell shlIndexViewerApplication;
	private static LMTable resultTable;
	private LMMARCText marcText;
	private ISearchExpression currentExpr;

	private LMTable idxTitle;
	private LMTable idxAuthor;
	private LMTable idxIsn;
	private LMTable idxLc;
	private LMTable idxOt;
	private LMTable idxSubject;
	private LMTable idxWord;

	private LMTable idxNewTitle;
	private LMTable idxNewAuthor;
	private LMTable idxNewIsn;
	private LMTable idxNewLc;
	private LMTable idxNewOt;
	private LMTable idxNewSubject;
	private LMTable idxNewWord;
	private LMButton btnReindex;

	/**
	 * -1 means no record is chosen, and the R button is kept disabled in that state.
	 */
	private int selectedRecordId = -1;
	private UpdateCallNumber callNum;
	/**
	 * Holds the prepared statements used to read the stored index, created once in the
	 * constructor.
	 */
	private Indexing indexing;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			// These initialisers run before the window is built, because the constructor's
			// Indexing reads Config.getSchema and DbConfig, and prepareNewIndex uses
			// AccesspointOperator.
			Config.initial('a');
			RecordOperator.initial();
			StringOperator.initial();
			DateOperator.initial();
			AccesspointOperator.initial();
			IndexViewerApp window = new IndexViewerApp();
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public IndexViewerApp() {
		searchResult = new ArrayList<ITableFiller>();
		// Indexing is built first, so if its constructor throws SQLException, neither indexing nor
		// callNum is assigned and both stay null.
		try {
			indexing = new Indexing();	
			callNum = new UpdateCallNumber();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open the window.
	 */
	public void open() {
		// The SWT loop below keeps dispatching events until the shell is disposed, so open returns
		// only when the window closes.
		final Display display = Display.getDefault();
		createContents();
		DialogOperator.setCenterOnDisplay(shlIndexViewerApplication);
		shlIndexViewerApplication.open();
		shlIndexViewerApplication.layout();
		while (!shlIndexViewerApplication.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		shlIndexViewerApplication = new Shell();
		shlIndexViewerApplication.setSize(800, 1000);
		shlIndexViewerApplication.setText("Index Viewer Application");
		shlIndexViewerApplication.setLayout(new FormLayout());

		Composite generalSearchHolder = new Composite(shlIndexViewerApplication, SWT.NONE);
		generalSearchHolder.setLayout(new FormLayout());
		FormData fd_generalSearchHolder = new FormData();
		// The search strip is 40 pixels tall and stops 45 pixels short of the right edge, leaving
		// room for the R button.
		fd_generalSearchHolder.top = new FormAttachment(0, 5);
		fd_generalSearchHolder.bottom = new FormAttachment(0, 45);
		fd_generalSearchHolder.left = new FormAttachment(0, 5);
		fd_generalSearchHolder.right = new FormAttachment(100, -45);
		generalSearchHolder.setLayoutData(fd_generalSearchHolder);

		btnReindex = new LMButton(shlIndexViewerApplication, SWT.FLAT, "R", null);
		// The button's offsets mirror the strip's: 5 to 45 pixels from the top, 45 to 5 pixels
		// from the right edge.
		btnReindex.onPosition(0, 5, 0, 45, 100, -45, 100, -5);
		// Enabled only once a result row with a usable record id is selected.
		btnReindex.setEnabled(false);
		btnReindex.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The reindex reads the index tables, so clear() may only run after it returns. On
				// success the record is reloaded to show the rebuilt index; after a failure, to
				// show the index as it stands again, which a further R reads.
				if (reindex('b', selectedRecordId)) {
					clear();
					Messenger.info(shlIndexViewerApplication, "Complete");
					load(selectedRecordId, 'b');
				} else {
					clear();
					Messenger.error(shlIndexViewerApplication, "Fail");
					load(selectedRecordId, 'b');
				}
			}
		});

		final IGeneralSearch generalSearch = GeneralSearch.createGeneralSearch(generalSearchHolder, SWT.NONE, "com/lm/tools/searchconfig/local_b.xml");
		generalSearch.setResultMode("BROWSE");
		generalSearch.addSearchListener(new ISearchListener() {

			public void searchDone(IGeneralSearch currentGeneralSearch) {
				// setBibResult appends to searchResult, so the old rows are removed first or the
				// new hits would follow the previous ones.
				searchResult.clear();
				resultTable.setData(null);
				resultTable.refreshTable();
				clear();

				currentExpr = currentGeneralSearch.getSearchExpression();

				ResultSet rs = currentGeneralSearch.getResultSet();
				setBibResult(rs);

				// A new result invalidates any earlier selection, so reindex cannot run against a
				// record that is no longer shown.
				selectedRecordId = -1;
				btnReindex.setEnabled(false);
			}

			public void searchError(IGeneralSearch currentGeneralSearch, String errorMessage) {
				searchResult.clear();
				resultTable.setData(null);
				resultTable.refreshTable();
				clear();
				btnReindex.setEnabled(false);
			}

			public void searchBegin(IGeneralSearch currentGeneralSearch) {
			}

		});

		resultTable = new LMTable(shlIndexViewerApplication, SWT.FULL_SELECTION | SWT.SINGLE | SWT.BORDER);
		resultTable.onPosition(0, 50, 0, 150, 0, 5, 100, -5);
		resultTable.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
				// Rows from a Z39 search are not loaded into the panes.
				if (!generalSearch.isZ39Search()) {
					int index = resultTable.getSelectionIndex();
					// With no selection (-1), or with a record id of "0", the panes are emptied
					// and R is disabled instead of loading a record.
					if (index == -1 || searchResult.get(index).getValue(OBJ_RECID).equals("0")) {
						selectedRecordId = -1;
						clear();
						btnReindex.setEnabled(false);
					} else {
						// parseInt throws NumberFormatException if the record id column is not
						// numeric.
						selectedRecordId = Integer.parseInt(searchResult.get(index).getValue(OBJ_RECID));
						load(selectedRecordId, 'b');
						btnReindex.setEnabled(true);
					}
				}
			}
		});

		resultTable.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				// Before the first search there is no expression and nothing to browse.
				if (currentExpr == null || currentExpr.getStrategy().equals("Z3950")) {
					return;
				}
				int tableindex = resultTable.getSelectionIndex();
				if (tableindex == -1) {
					return;
				}
				// A row whose entry count is "1" does nothing on double-click; any other row
				// starts a browse on the value id stored in column OBJ_VALUEID.
				if (searchResult.get(tableindex).getValue(OBJ_ENTRIES).equals("1")) {
				} else {
					generalSearch.searchBrowseByValueID('b', currentExpr, Integer.parseInt(searchResult.get(tableindex).getValue(OBJ_VALUEID)));
				}
			}
		});
		ConfigGui.setControlProperties(shlIndexViewerApplication);

		LMTabFolder folder = new LMTabFolder(shlIndexViewerApplication, SWT.MULTI, false);
		// The tab folder is attached below resultTable and fills the rest of the shell.
		folder.attachDetailedBottomOf(resultTable, 0, 5, null, 100, -5, resultTable, 0, 0, resultTable, 0, 0);

		Composite comLMRecord = new Composite(folder.getComposite(), SWT.NONE);
		comLMRecord.setLayout(new FillLayout());
		folder.createTab("LMRecord", SWT.NONE, comLMRecord);
		folder.select(0);
		ConfigGui.setControlProperties(comLMRecord);
		marcText = new LMMARCText(comLMRecord, SWT.WRAP | SWT.V_SCROLL | SWT.BORDER | SWT.MULTI);

		Composite comIndex = new Composite(folder.getComposite(), SWT.NONE);
		comIndex.setLayout(new FormLayout());
		folder.createTab("DB Index", SWT.NONE, comIndex);
		int tableGap = -5;
		// Widths for the five columns ValueId, Tag, type, Value and #; colStyles stays all zero.
		int[] widths = new int[] { 70, 50, 300, 300, 40 };
		int[] colStyles = new int[5];

		int tableStyle = SWT.FULL_SELECTION | SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER;
		idxTitle = new LMTable(comIndex, tableStyle, new String[] { "ValueId", "Tag", "TITLE", "Value", "#" }, widths, colStyles);
		// The seven tables share the tab in vertical percentage bands (0-14, 14-28, 28-42, 42-57,
		// 57-71, 71-85, 85-100), each ending 5 pixels early as a gap.
		idxTitle.onPosition(0, 0, 14, tableGap, 0, 0, 100, 0);

		idxAuthor = new LMTable(comIndex, tableStyle, new String[] { "ValueId", "Tag", "AUTHOR", "Value", "#" }, widths, colStyles);
		idxAuthor.onPosition(14, 0, 28, tableGap, 0, 0, 100, 0);

		idxIsn = new LMTable(comIndex, tableStyle, new String[] { "ValueId", "Tag", "ISN", "Value", "#" }, widths, colStyles);
		idxIsn.onPosition(28, 0, 42, tableGap, 0, 0, 100, 0);

		idxLc = new LMTable(comIndex, tableStyle, new String[] { "ValueId", "Tag", "LC", "Value", "#" }, widths, colStyles);
		idxLc.onPosition(42, 0, 57, tableGap, 0, 0, 100, 0);

		idxOt = new LMTable(comIndex, tableStyle, new String[] { "ValueId", "Tag", "OT", "Value", "#" }, widths, colStyles);
		// OT ends at 71% minus 55 pixels (tableGap - 50) and SUBJECT starts at 71% minus 50, so OT
		// gives up 50 pixels to SUBJECT.
		idxOt.onPosition(57, 0, 71, tableGap - 50, 0, 0, 100, 0);

		idxSubject = new LMTable(comIndex, tableStyle, new String[] { "ValueId", "Tag", "SUBJECT", "Value", "#" }, widths, colStyles);
		idxSubject.onPosition(71, -50, 85, tableGap, 0, 0, 100, 0);
		
		idxWord = new LMTable(comIndex, tableStyle, new String[] { "ValueId", "Tag", "WORD", "Value", "#" }, widths, colStyles);
		idxWord.onPosition(85, 0, 100, 0, 0, 0, 100, 0);
		ConfigGui.setControlProperties(comIndex);

		Composite comNewIndex = new Composite(folder.getComposite(), SWT.NONE);
		comNewIndex.setLayout(new FormLayout());
		folder.createTab("New Index", SWT.NONE, comNewIndex);

		idxNewTitle = new LMTable(comNewIndex, tableStyle, new String[] { "ValueId", "Tag", "TITLE", "Value", "#" }, widths, colStyles);
		idxNewTitle.onPosition(0, 0, 14, tableGap, 0, 0, 100, 0);

		idxNewAuthor = new LMTable(comNewIndex, tableStyle, new String[] { "ValueId", "Tag", "AUTHOR", "Value", "#" }, widths, colStyles);
		idxNewAuthor.onPosition(14, 0, 28, tableGap, 0, 0, 100, 0);

		idxNewIsn = new LMTable(comNewIndex, tableStyle, new String[] { "ValueId", "Tag", "ISN", "Value", "#" }, widths, colStyles);
		idxNewIsn.onPosition(28, 0, 42, tableGap, 0, 0, 100, 0);

		idxNewLc = new LMTable(comNewIndex, tableStyle, new String[] { "ValueId", "Tag", "LC", "Value", "#" }, widths, colStyles);
		idxNewLc.onPosition(42, 0, 57, tableGap, 0, 0, 100, 0);

		idxNewOt = new LMTable(comNewIndex, tableStyle, new String[] { "ValueId", "Tag", "OT", "Value", "#" }, widths, colStyles);
		idxNewOt.onPosition(57, 0, 71, tableGap - 50, 0, 0, 100, 0);

		idxNewSubject = new LMTable(comNewIndex, tableStyle, new String[] { "ValueId", "Tag", "SUBJECT", "Value", "#" }, widths, colStyles);
		idxNewSubject.onPosition(71, -50, 85, tableGap, 0, 0, 100, 0);
		
		idxNewWord = new LMTable(comNewIndex, tableStyle, new String[] { "ValueId", "Tag", "WORD", "Value", "#" }, widths, colStyles);
		idxNewWord.onPosition(85, 0, 100, 0, 0, 0, 100, 0);
		ConfigGui.setControlProperties(comNewIndex);
	}

	/**
	 * Rebuilds resultTable's columns from the result set metadata, with a leading "#" column, and
	 * copies columns 1 to 4 of each row into searchResult. An empty result leaves the table as
	 * searchDone set it, with no data.
	 */
	private static void setBibResult(ResultSet rs) {

		try {

			// Calling next before rebuilding the columns detects an empty result; the do-while
			// then uses the row already fetched before advancing.
			if (rs.next()) {
				resultTable.clearColumns();
				ResultSetMetaData rsmd = rs.getMetaData();
				resultTable.addColumn("#", 50, SWT.NONE);
				for (int i = 1; i <= rsmd.getColumnCount(); i++) {
					resultTable.addColumn(rsmd.getColumnLabel(i), 100, SWT.NONE);
				}

				do {
					StringTableItem item = new StringTableItem(rsmd.getColumnCount());
					item.setValue(OBJ_DISPLAY, rs.getString(1));
					item.setValue(OBJ_ENTRIES, rs.getString(2));
					item.setValue(OBJ_RECID, rs.getString(3));
					item.setValue(OBJ_VALUEID, rs.getString(4));
					searchResult.add(item);
				} while (rs.next());

				resultTable.setData(searchResult);
				resultTable.refreshTable();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including after an SQLException, so the statement behind rs is
			// handed back in all cases.
			DbConfig.getInstance().releaseStatement(rs);
		}
	}

	/**
	 * Empties the record text and sets every index table's data to null and hides it. reindex
	 * reads these tables, so it must not run after clear until load has refilled them.
	 */
	private void clear() {
		marcText.setText("");
		prepareTable(idxTitle, null, false);
		prepareTable(idxIsn, null, false);
		prepareTable(idxWord, null, false);
		prepareTable(idxAuthor, null, false);
		prepareTable(idxLc, null, false);
		prepareTable(idxOt, null, false);
		prepareTable(idxSubject, null, false);

		prepareTable(idxNewTitle, null, false);
		prepareTable(idxNewIsn, null, false);
		prepareTable(idxNewWord, null, false);
		prepareTable(idxNewAuthor, null, false);
		prepareTable(idxNewLc, null, false);
		prepareTable(idxNewOt, null, false);
		prepareTable(idxNewSubject, null, false);
	}

	/**
	 * Fills the panes for one record in three stages: the record text, then the stored index for
	 * each search type, then the index rebuilt from the loaded record. The second and third stages
	 * feed reindex's delete, count and insert steps.
	 */
	private void load(int recordId, char recType) {

		// LMRecord
		LMRecord lmRecord = LMRecordFactory.createLMRecord('b');
		lmRecord.setRecordId(recordId);
		// The record is loaded first because prepareNewIndex builds the new index from its MARC
		// content.
		RecordOperator.loadRecord(lmRecord);
		marcText.setText(lmRecord.toString());

		// Current DB Index
		prepareIdxTable(idxTitle, indexing.loadIndex('t', 'b', recordId));
		prepareIdxTable(idxIsn, indexing.loadIndex('i', 'b', recordId));
		prepareIdxTable(idxWord, indexing.loadIndex('w', 'b', recordId));
		prepareIdxTable(idxAuthor, indexing.loadIndex('a', 'b', recordId));
		prepareIdxTable(idxLc, indexing.loadIndex('l', 'b', recordId));
		prepareIdxTable(idxOt, indexing.loadIndex('o', 'b', recordId));
		prepareIdxTable(idxSubject, indexing.loadIndex('s', 'b', recordId));

		// New Index
		HashMap<String, ArrayList<ITableFiller>> newIndex = prepareNewIndex(lmRecord);
		prepareTable(idxNewTitle, newIndex.get("t"), true);
		prepareTable(idxNewIsn, newIndex.get("i"), true);
		prepareTable(idxNewWord, newIndex.get("w"), true);
		prepareTable(idxNewAuthor, newIndex.get("a"), true);
		prepareTable(idxNewLc, newIndex.get("l"), true);
		prepareTable(idxNewOt, newIndex.get("o"), true);
		prepareTable(idxNewSubject, newIndex.get("s"), true);
	}

	/**
	 * Copies the list because ArrayList<IndexingRecord> cannot be passed where
	 * ArrayList<ITableFiller> is expected. A null list leaves the table untouched and hidden.
	 */
	private void prepareIdxTable(LMTable table, ArrayList<IndexingRecord> data) {
		if (data != null) {
			ArrayList<ITableFiller> temp = new ArrayList<ITableFiller>();
			for (int i = 0; i < data.size(); i++) {
				temp.add(data.get(i));
			}
			table.setData(temp);
			table.refreshTable();
			table.setVisible(true);
		}
	}
	/**
	 * Builds the index rows the record would get now: for each data field, every access point
	 * defined for the record type and tag is turned into an IndexingRecord through
	 * RecordOperator.prepareIdxUpdate and filed under its search type letter. Control fields are
	 * skipped, and a null update produces no row.
	 */
	private HashMap<String, ArrayList<ITableFiller>> prepareNewIndex(LMRecord lmRecord) {
		HashMap<String, ArrayList<ITableFiller>> newIndex = new HashMap<String, ArrayList<ITableFiller>>();
		// An empty list is created for each known search type up front, so each add below can look
		// its list up by letter.
		char[] searchTypeAll = AccesspointOperator.getAccessPointSearchType();
		for (int i = 0; i < searchTypeAll.length; i++) {
			newIndex.put(String.valueOf(searchTypeAll[i]), new ArrayList<ITableFiller>());
		}

		Record marc = lmRecord.getMarcField().getRecord();
		// The 008 field is parsed once and passed to every prepareIdxUpdate call for this record.
		Tag008 tag008 = new Tag008(marc.getVariableField("008"));
		ArrayList<VariableField> vars = new ArrayList<VariableField>();
		vars.addAll(marc.getVariableFields());
		for (int i = 0; i < vars.size(); i++) {
			VariableField field = vars.get(i);
			if (field instanceof org.marc4j.marc.DataField) {
				DataField df = (DataField) field;
				AccesspointRecord[] acps = AccesspointOperator.getAccesspoint(lmRecord.getRecordType(), df.getTag());
				IndexUpdateRecord idxUpdate;
				for (int j = 0; j < acps.length; j++) {
					idxUpdate = RecordOperator.prepareIdxUpdate(acps[j], lmRecord.getRecordId(), df, tag008);
					if (idxUpdate != null) {
						IndexingRecord item;
						// Word entries get an empty display, matching the '' DISPLAY that the word
						// query returns, so the two word tables hold comparable values.
						if (acps[j].getSearchType() == 'w') {
							item = new IndexingRecord(lmRecord.getRecordType(), lmRecord.getRecordId(), acps[j].getSearchType(), idxUpdate.getTag(), idxUpdate.getValue(), "", 0);
						} else {
							item = new IndexingRecord(lmRecord.getRecordType(), lmRecord.getRecordId(), acps[j].getSearchType(), idxUpdate.getTag(), idxUpdate.getValue(), idxUpdate.getDisplay(), 0);
						}
						newIndex.get(String.valueOf(acps[j].getSearchType())).add(item);
					}
				}
			}
		}
		return newIndex;
	}

	/**
	 * Used both to clear tables (null data, hidden) and to show new-index lists (visible).
	 */
	private void prepareTable(LMTable table, ArrayList<ITableFiller> data, boolean visible) {
		table.setData(data);
		table.refreshTable();
		table.setVisible(visible);
	}

	/**
	 * Rebuilds the index rows of one record inside a single transaction. The old rows are deleted
	 * first, then the counts of the values they pointed to are updated, then BIBBASE gets the new
	 * title and call number, and last the new rows are inserted. Commit happens only after every
	 * step succeeds; each failure path rolls the work back and returns false.
	 */
	public boolean reindex(char recordType, int recordId) {
		// Records the last stage reached, so the error log shows how far the transaction got
		// before an SQLException.
		int step = 0;
		try {
			// 1. Delete everything for that record
			IndexOperator.deleteIndexForRecord(recordType, recordId);

			// 2. Update count
			step = 1;
			// Runs after the delete, so each count update sees the stored rows already removed;
			// the value ids come from the DB Index tables that load filled.
			updateCount(recordType, 't', idxTitle);
			step = 2;
			updateCount(recordType, 'i', idxIsn);
			step = 3;
			updateCount(recordType, 'w', idxWord);
			step = 4;
			updateCount(recordType, 'a', idxAuthor);
			step = 5;
			updateCount(recordType, 'l', idxLc);
			step = 6;
			updateCount(recordType, 'o', idxOt);
			step = 7;
			updateCount(recordType, 's', idxSubject);

			// 3. Update table title on bibbase
			step = 8;
			IndexingRecord titleIdx = null;
			IndexingRecord callnumIdx = null;

			// The title is the display of the first new title entry tagged 245. If there is none,
			// TITLE is set to an empty string.
			if (idxNewTitle.getData().size() > 0) {
				for (int i = 0; i < idxNewTitle.getData().size(); i++) {
					IndexingRecord item = (IndexingRecord) idxNewTitle.getData().get(i);
					String tag = item.getTag();
					if (titleIdx == null && tag.equals("245")) {
						titleIdx = item;
						break;
					}
				}
			}

			// The call number comes from the first LC entry, or from the first OT entry when there
			// is no LC entry.
			if (idxNewLc.getData().size() > 0) {
				for (int i = 0; i < idxNewLc.getData().size(); i++) {
					IndexingRecord item = (IndexingRecord) idxNewLc.getData().get(i);
					if (callnumIdx == null && item.getSearchType() == 'l') {
						callnumIdx = item;
						break;
					}
				}
			}

			if (callnumIdx == null) {
				if (idxNewOt.getData().size() > 0) {
					for (int i = 0; i < idxNewOt.getData().size(); i++) {
						IndexingRecord item = (IndexingRecord) idxNewOt.getData().get(i);
						if (callnumIdx == null && item.getSearchType() == 'o') {
							callnumIdx = item;
							break;
						}
					}
				}
			}

			String title;
			if (titleIdx == null) {
				title = "";
			} else {
				title = titleIdx.getDisplay();
			}

			// Each single quote is doubled, so O'Brien is written as O''Brien.
			DbConfig.getInstance().updateRecord(
			        "UPDATE " + Config.getSchema() + ".BIBBASE" + " SET TITLE = '" + title.replace("'", "''") + "'" + " WHERE BIBID = " + recordId);

			// BIBBASE's call number is changed only when one was found; with no LC or OT entry,
			// the existing value is left as it is.
			if (callnumIdx != null) {
				callNum.updateBibCallUnknownGroup(recordId, callnumIdx.getSearchType(), callnumIdx.getDisplay());
			}

			// 4. Insert new index
			step = 9;
			// An insert can fail after earlier steps have written rows, so the rollback also
			// undoes the delete, the count updates and the BIBBASE updates.
			if (!insertIndex(recordType, 't', recordId, idxNewTitle)) {
				DbConfig.getInstance().rollback();
				return false;
			}
			step = 10;
			if (!insertIndex(recordType, 'i', recordId, idxNewIsn)) {
				DbConfig.getInstance().rollback();
				return false;
			}
			step = 11;
			if (!insertIndex(recordType, 'w', recordId, idxNewWord)) {
				DbConfig.getInstance().rollback();
				return false;
			}			
			step = 11;
			if (!insertIndex(recordType, 'a', recordId, idxNewAuthor)) {
				DbConfig.getInstance().rollback();
				return false;
			}
			step = 12;
			if (!insertIndex(recordType, 'l', recordId, idxNewLc)) {
				DbConfig.getInstance().rollback();
				return false;
			}
			step = 13;
			if (!insertIndex(recordType, 'o', recordId, idxNewOt)) {
				DbConfig.getInstance().rollback();
				return false;
			}
			step = 14;
			if (!insertIndex(recordType, 's', recordId, idxNewSubject)) {
				DbConfig.getInstance().rollback();
				return false;
			}
			// 5. Commit
			step = 15;
			DbConfig.getInstance().commit();
		} catch (SQLException e) {
			// Any SQLException from steps 0 to 15 is logged with the step number, rolled back, and
			// reported to the caller as false.
			Logger.getLogger(this.getClass()).error("Process until step " + step, e);
			DbConfig.getInstance().rollback();
			return false;
		}
		return true;
	}

	/**
	 * For each row shown in the given stored-index table, asks StatementCache to update the count
	 * of the row's value id; rows whose value id is -1 are skipped.
	 */
	private void updateCount(char recordType, char searchType, LMTable indexToUpdate) throws NumberFormatException, SQLException {
		for (int i = 0; i < indexToUpdate.getData().size(); i++) {
			ITableFiller item = indexToUpdate.getData().get(i);
			int valueid = ((IndexingRecord) item).getValueId();
			if (valueid != -1) {
				StatementCache.updateCount(recordType, searchType, ((IndexingRecord) item).getValueId());
			}
		}
	}

	/**
	 * Writes one index row per entry: it reuses the value id found for the same value and display,
	 * or inserts a new count row and reads its VALUEID. It then inserts the index row and updates
	 * that value's count. For example, if a value already has id 42, no count row is added, the
	 * index row points at 42, and count 42 is updated. If the count insert returns no row, false
	 * is returned and the caller rolls back.
	 */
	private boolean insertIndex(char recordType, char searchType, int recordId, LMTable table) throws NumberFormatException, SQLException {
		for (int i = 0; i < table.getData().size(); i++) {
			IndexingRecord data = (IndexingRecord) table.getData().get(i);
			int valueid = IndexOperator.selectValueId(searchType, recordType, data.getValue(), data.getDisplay());
			ResultSet rs = null;
			if (valueid == -1) {
				rs = StatementCache.insertCountSet(recordType, searchType, data.getValue(), data.getDisplay()).executeQuery();
				if (rs.next()) {
					valueid = rs.getInt("VALUEID");
				} else {
					return false;
				}
			}
			StatementCache.insertIdxSet(recordType, searchType, valueid, recordId, data.getTag(), recordType).executeUpdate();
			StatementCache.updateCount(recordType, searchType, valueid);
		}
		return true;
	}

	/**
	 * Prepares one SELECT per index type, each joining the index table to its count table.
	 * Statements are keyed by record type letter plus search type letter. Title, ISN and word
	 * exist only under 'b' and filter on bibid; author, LC, DD, NLM, OT and subject exist under
	 * both 'a' and 'b' and filter on REC_TYPE and id.
	 */
	public class Indexing {

		private final HashMap<String, PreparedStatement> sqlIdxMap = new HashMap<String, PreparedStatement>();
		private DbParam db;

		public Indexing() throws SQLException {
			db = DbConfig.getInstance();
			// sqlIdxMap is a new instance field, so each Indexing prepares its own statements once
			// here and loadIndex reuses them.
			if (sqlIdxMap.size() == 0) {
				sqlIdxMap.put("bt",
				        db.prepareStatement("select idx.*,cnt.display,cnt.value,cnt.count from " + Config.getSchema() + ".IDXTITLE idx join " + Config.getSchema()
				                + ".COUNTTITLE cnt on idx.VALUEID = cnt.valueid where bibid = ?"));
				sqlIdxMap.put("bi",
				        db.prepareStatement("select idx.*,cnt.display,cnt.value,cnt.count from " + Config.getSchema() + ".IDXISN idx join " + Config.getSchema()
				                + ".COUNTISN cnt on idx.VALUEID = cnt.valueid where bibid = ?"));
				// The word query supplies a constant empty DISPLAY and a zero COUNT, so loadIndex
				// can read the same column names from every statement.
				sqlIdxMap.put("bw",
				        db.prepareStatement("select idx.*,'' DISPLAY,cnt.value,0 COUNT from " + Config.getSchema() + ".IDXWORD idx join " + Config.getSchema()
				                + ".COUNTWORD cnt on idx.VALUEID = cnt.valueid where bibid = ?"));

				char[] recType = new char[] { 'a', 'b' };
				for (int i = 0; i < recType.length; i++) {
					// The record type letter is part of the SQL text, so each letter needs its own
					// statement; only the record id is a bound parameter.
					sqlIdxMap.put(recType[i] + "a",
					        db.prepareStatement("select idx.*,cnt.display,cnt.value,cnt.count from " + Config.getSchema() + ".IDXAUTHOR idx join " + Config.getSchema()
					                + ".COUNTAUTHOR cnt on idx.VALUEID = cnt.valueid where REC_TYPE = '" + recType[i] + "' and id = ?"));
					sqlIdxMap.put(recType[i] + "l",
					        db.prepareStatement("select idx.*,cnt.display,cnt.value,cnt.count from " + Config.getSchema() + ".IDXLCCALL idx join " + Config.getSchema()
					                + ".COUNTLCCALL cnt on idx.VALUEID = cnt.valueid where REC_TYPE = '" + recType[i] + "' and id = ?"));
					sqlIdxMap.put(recType[i] + "d",
					        db.prepareStatement("select idx.*,cnt.display,cnt.value,cnt.count from " + Config.getSchema() + ".IDXDDCALL idx join " + Config.getSchema()
					                + ".COUNTDDCALL cnt on idx.VALUEID = cnt.valueid where REC_TYPE = '" + recType[i] + "' and id = ?"));
					sqlIdxMap.put(recType[i] + "n",
					        db.prepareStatement("select idx.*,cnt.display,cnt.value,cnt.count from " + Config.getSchema() + ".IDXNLMCALL idx join " + Config.getSchema()
					                + ".COUNTNLMCALL cnt on idx.VALUEID = cnt.valueid where REC_TYPE = '" + recType[i] + "' and id = ?"));
					sqlIdxMap.put(recType[i] + "o",
					        db.prepareStatement("select idx.*,cnt.display,cnt.value,cnt.count from " + Config.getSchema() + ".IDXOTCALL idx join " + Config.getSchema()
					                + ".COUNTOTCALL cnt on idx.VALUEID = cnt.valueid where REC_TYPE = '" + recType[i] + "' and id = ?"));
					sqlIdxMap.put(recType[i] + "s",
					        db.prepareStatement("select idx.*,cnt.display,cnt.value,cnt.count from " + Config.getSchema() + ".IDXSUBJECT idx join " + Config.getSchema()
					                + ".COUNTSUBJECT cnt on idx.VALUEID = cnt.valueid where REC_TYPE = '" + recType[i] + "' and id = ?"));
				}
			}
		}

		/**
		 * Runs the statement for the record type and search type with recordId bound, and turns
		 * each row into an IndexingRecord with its TAG, VALUE, DISPLAY, COUNT and VALUEID. Returns
		 * null on SQLException, which prepareIdxTable treats as "leave the table unchanged".
		 */
		public ArrayList<IndexingRecord> loadIndex(char searchType, char recType, int recordId) {
			ArrayList<IndexingRecord> data = new ArrayList<IndexingRecord>();
			PreparedStatement st;
			ResultSet rs;
			try {
				st = sqlIdxMap.get(String.valueOf(recType) + String.valueOf(searchType));
				// The statement is shared between calls, so binding parameter 1 here replaces the
				// record id from the previous call.
				st.setInt(1, recordId);
				rs = st.executeQuery();
				while (rs.next()) {
					IndexingRecord item = new IndexingRecord(recType, recordId, searchType, rs.getString("TAG"), rs.getString("VALUE"), rs.getString("DISPLAY"), rs.getInt("COUNT"));
					// The stored value id is kept on each row so that reindex's updateCount can
					// update the counts of the values this record used.
					item.setValueId(rs.getInt("VALUEID"));
					data.add(item);
				}
			} catch (SQLException e) {
				e.printStackTrace();
				return null;
			}
			return data;
		}
	}
}
