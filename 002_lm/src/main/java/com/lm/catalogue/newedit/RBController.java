package com.lm.catalogue.newedit;

import com.lm.catalogue.import_export.common.LMImportRecord;
import com.lm.catalogue.newedit.model.RBContext;
import com.lm.catalogue.newedit.model.RBModel;
import com.lm.catalogue.newedit.model.RecordIdList;
import com.lm.catalogue.newedit.print.BrowserPrint;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.dboperator.HistoryOperator;
import com.lm.common.generalsearch.IGeneralSearch;
import com.lm.common.generalsearch.ISearchExpression;
import com.lm.common.generalsearch.ISearchListener;
import com.lm.common.misc.Messenger;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmanager.recordeditor.marcmerge.MergeBib;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.marc4j.marc.DataField;
import org.marc4j.marc.Record;
import org.marc4j.marc.Subfield;

/**
 * Controller of the record browser of New Edit. It fills the BrowserView from the general search
 * (browse mode), keeps the selected row, and hands new, edit, view, copy, delete and summary
 * requests to the caller (NEController), which opens the record editor tabs. Merge and print are
 * done here.
 */
public class RBController {

	/** permission ids of new / view / edit / delete, by record type; copy needs "new" */
	private static final int[] PERM_BIB = { 100, 101, 102, 103 };
	private static final int[] PERM_AUTH = { 105, 106, 107, 108 };
	private static final int[] PERM_ITEM = { 110, 111, 112, 113 };
	private static final int PERM_MERGE = 200;

	private IRBCaller caller;
	private RBModel model;
	private RBContext context;
	private BrowserView view;
	private IGeneralSearch generalSearch;
	private ResourceBundle messages;

	/** expression of the search whose result is shown */
	private ISearchExpression currentExpr = null;
	/** record ids of the result rows, in row order */
	private RecordIdList recIdList = new RecordIdList();
	/** marc4j records of a Z39.50 result, in row order; null for a database result */
	private Vector z39Records = null;
	/** table row selected, -1 for none */
	private int selected = -1;

	/**
	 * @param folder
	 *            folder the browser view is put in
	 * @param caller
	 *            receives the requests to open record editors
	 */
	public RBController(CTabFolder folder, IRBCaller caller) {
		this.caller = caller;
		model = new RBModel();
		view = new BrowserView(folder, SWT.NONE, model);
		messages = view.messages;
		context = model.getParamObjRecordBrowser();
		context.setTable(view.getTable());
		context.setRecordType(view.getRecType());
		generalSearch = view.getGeneralSearch();
		generalSearch.changeRecordType(view.getRecType());
		addListeners();
	}

	/**
	 * @return the browser view, to be put in a tab
	 */
	public Composite getComposite() {
		return view;
	}

	private void addListeners() {
		view.addRectypeComboSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				char recType = view.getRecType();
				generalSearch.changeRecordType(recType);
				context.setRecordType(recType);
				clearResult();
				view.setNewButtonEnable(view.chkPermissionNewRecord());
			}
		});

		view.addGeneralSearchListenner(new ISearchListener() {
			public void searchBegin(IGeneralSearch search) {
				clearResult();
			}

			public void searchDone(IGeneralSearch search) {
				showResult(search);
			}

			public void searchError(IGeneralSearch search, String message) {
				Logger.getLogger(RBController.class).error(message);
			}
		});

		view.getTable().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				selectRow(view.getTable().getSelectionIndex());
			}
		});

		view.getTable().addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				openSelectedRow();
			}
		});

		view.addNewButtonSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				caller.newRecord(view.getRecType());
			}
		});

		view.addViewButtonSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (z39Records != null) {
					caller.viewZ39_50Record(getZ39Record());
				} else if (getSelectedRecordId() > 0) {
					caller.viewRecord(context.getRecordType(), getSelectedRecordId(), getRecordIdList());
				}
			}
		});

		view.addEditButtonSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (getSelectedRecordId() > 0) {
					caller.editRecord(context.getRecordType(), getSelectedRecordId(), getRecordIdList());
				}
			}
		});

		view.addCopyButtonSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (z39Records != null) {
					caller.copyZ39_50Record(getZ39Record());
				} else if (getSelectedRecordId() > 0) {
					caller.copyRecord(context.getRecordType(), getSelectedRecordId());
				}
			}
		});

		view.addDeleteButtonSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteSelectedRecord();
			}
		});

		view.addMergeButtonSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (getSelectedRecordId() > 0
						&& new MergeBib(view.getShell()).mergeRecord(getSelectedRecordId()) == 1) {
					// the secondary record is gone, so the result is read again
					generalSearch.search();
				}
			}
		});

		view.addPrintButtonSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new BrowserPrint(context, currentExpr, recIdList).print();
			}
		});

		view.addBackSearchButtonSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (getSelectedRecordId() > 0) {
					caller.openSummary(getSelectedRecordId(), getRecordIdList());
				}
			}
		});

		view.addPreviousButtonSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				browsePreviousNext(IGeneralSearch.SEARCH_PREVIOUS);
			}
		});

		view.addNextButtonSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				browsePreviousNext(IGeneralSearch.SEARCH_NEXT);
			}
		});
	}

	/**
	 * Empties the table and the brief detail and disables the buttons that need a result.
	 */
	private void clearResult() {
		view.clearTableItem();
		context.setRowCount(0);
		recIdList = new RecordIdList();
		z39Records = null;
		selectRow(-1);
		view.setPrintButtonEnable(false);
	}

	/**
	 * Puts the result of a finished search in the table. Database results in browse mode come
	 * one row per record or per group of records under one index value: DISPLAY, ENTRY (number
	 * of records), VALUEID (the index value of a group) and the record id column
	 * (BIBID/AUTHID/ITEMID); items also have BARCODE and LOCATION.
	 */
	private void showResult(IGeneralSearch search) {
		clearResult();
		currentExpr = search.getSearchExpression();
		char recType = currentExpr.getRecordType();
		context.setRecordType(recType);

		ArrayList<String> row = new ArrayList<String>();
		ArrayList<String> display = new ArrayList<String>();
		ArrayList<String> entries = new ArrayList<String>();
		ArrayList<String> recordId = new ArrayList<String>();
		ArrayList<String> valueId = new ArrayList<String>();
		ArrayList<String> barcode = new ArrayList<String>();
		ArrayList<String> location = new ArrayList<String>();
		RecordIdList ids = new RecordIdList();
		ids.setSearchExpression(currentExpr.toString());

		if (search.isZ39Search()) {
			Vector records = search.getResultVector();
			if (records != null) {
				for (int i = 0; i < records.size(); i++) {
					row.add(Integer.toString(i + 1));
					display.add(getSubfieldData((Record) records.get(i), new String[] { "245" }));
					entries.add("1");
					recordId.add("0");
					valueId.add("0");
				}
				z39Records = records;
			}
		} else {
			ResultSet rs = search.getResultSet();
			if (rs == null || search.getRecordCount() == 0) {
				if (search.getSearchStatusMessage() != null) {
					Messenger.warn(view.getShell(), messages.getString("Information"), search.getSearchStatusMessage());
				}
				DbConfig.getInstance().releaseStatement(rs);
				return;
			}
			String idColumn = recType == 'a' ? "AUTHID" : recType == 'i' ? "ITEMID" : "BIBID";
			try {
				while (rs.next()) {
					row.add(Integer.toString(row.size() + 1));
					display.add(text(rs.getString("DISPLAY")));
					recordId.add(text(rs.getString(idColumn)));
					if (recType == 'i') {
						entries.add("1");
						valueId.add("0");
						barcode.add(text(rs.getString("BARCODE")));
						location.add(text(rs.getString("LOCATION")));
					} else {
						entries.add(text(rs.getString("ENTRY")));
						valueId.add(text(rs.getString("VALUEID")));
					}
				}
			} catch (SQLException e) {
				Logger.getLogger(RBController.class).error("Cannot read the search result", e);
				Messenger.error(view.getShell(), messages.getString("Error"), String.valueOf(e.getMessage()));
				return;
			} finally {
				DbConfig.getInstance().releaseStatement(rs);
			}
			// one id list entry per row: a record, or a group of records of a bibliographic
			// index value that RecordIdList reads on demand
			for (int i = 0; i < row.size(); i++) {
				int count = toInt(entries.get(i));
				if (count > 1 && recType == 'b') {
					ids.addRecordId(toInt(valueId.get(i)), count);
				} else {
					ids.addRecordId(count > 1 ? -1 : toInt(recordId.get(i)));
				}
			}
		}

		context.setRowCount(row.size());
		context.setRow(row);
		context.setDisplay(display);
		context.setEntries(entries);
		context.setRecordid(recordId);
		context.setValueid(valueId);
		context.setBarcode(barcode);
		context.setLocation(location);
		if (row.size() > 0) {
			if (recType == 'i') {
				view.setTableItemItem(context);
			} else if (recType == 'a') {
				view.setTableItemAuth(context);
			} else {
				view.setTableItemBib(context);
			}
		}
		recIdList = ids;
		view.setPrintButtonEnable(row.size() > 0);
	}

	/**
	 * Keeps the selected row, shows its brief detail and enables the buttons the row and the
	 * staff's permissions allow.
	 */
	private void selectRow(int index) {
		selected = index < context.getRowCount() ? index : -1;
		char recType = context.getRecordType();
		int recId = getSelectedRecordId();
		model.setRecordID(recId);
		context.setRecID(recId);

		int[] perm = recType == 'a' ? PERM_AUTH : recType == 'i' ? PERM_ITEM : PERM_BIB;
		boolean record = recId > 0;
		boolean z39 = selected >= 0 && z39Records != null;
		view.setViewButtonEnable(z39 || (record && LmSession.hasPermission(perm[1])));
		view.setEditButtonEnable(record && LmSession.hasPermission(perm[2]));
		view.setDeleteButtonEnable(record && LmSession.hasPermission(perm[3]));
		view.setCopyButtonEnable((z39 || record) && LmSession.hasPermission(perm[0]));
		view.setMergeButtonEnable(record && recType == 'b' && LmSession.hasPermission(PERM_MERGE));
		view.setBackSearchButtonEnable(record && recType == 'b');

		// paging goes beyond the rows shown, from the first or the last one
		boolean paging = selected >= 0 && z39Records == null && currentExpr != null
				&& !ISearchExpression.STRATEGY_RECORDLIST.equalsIgnoreCase(currentExpr.getStrategy().trim());
		view.setPreviousButtonEnable(paging && selected == 0);
		view.setNextButtonEnable(paging && selected == context.getRowCount() - 1);

		showBriefDetail(recType, recId);
	}

	/**
	 * Record id, author (heading), title and imprint of the selected row.
	 */
	private void showBriefDetail(char recType, int recId) {
		String id = "", detail = "", title = "", imprint = "";
		if (selected >= 0) {
			Record marc = null;
			if (z39Records != null) {
				marc = (Record) z39Records.get(selected);
			} else if (recId > 0) {
				id = Integer.toString(recId);
				if (recType == 'i') {
					detail = context.getDisplay()[selected];
				} else {
					LMRecord lmRecord = LMRecordFactory.createLMRecord(recType);
					lmRecord.setRecordId(recId);
					if (RecordOperator.loadRecord(lmRecord) != -1 && lmRecord.getMarcField() != null) {
						marc = lmRecord.getMarcField().getRecord();
					}
				}
			} else {
				// a group of records under one index value
				detail = context.getDisplay()[selected] + " (" + context.getEntries()[selected] + ")";
			}
			if (marc != null) {
				detail = getSubfieldData(marc, new String[] { "100", "110", "111", "130" });
				if (recType != 'a') {
					title = getSubfieldData(marc, new String[] { "245" });
					imprint = getSubfieldData(marc, new String[] { "260" });
				}
			}
		}
		view.setRecIdLabelText(id);
		view.setAuthorLabelText(detail);
		view.setTitleLabelText(title);
		view.setImLabelText(imprint);
		boolean bibLike = recType == 'b';
		view.setTitleLabelHeadVisible(bibLike);
		view.setImprintLabelHeadVisible(bibLike);
		view.setTitleLabelVisible(bibLike);
		view.setImLabelVisible(bibLike);
	}

	/**
	 * Double click: a group row is opened into its records (browse level 2); a bibliographic
	 * record opens its summary, other records are viewed.
	 */
	private void openSelectedRow() {
		if (selected < 0) {
			return;
		}
		char recType = context.getRecordType();
		if (z39Records != null) {
			caller.viewZ39_50Record(getZ39Record());
		} else if (getSelectedRecordId() > 0) {
			if (recType == 'b') {
				caller.openSummary(getSelectedRecordId(), getRecordIdList());
			} else if (LmSession.hasPermission(recType == 'a' ? PERM_AUTH[1] : PERM_ITEM[1])) {
				caller.viewRecord(recType, getSelectedRecordId(), getRecordIdList());
			}
		} else if ((recType == 'b' || recType == 'a') && toInt(context.getValueid()[selected]) > 0) {
			generalSearch.searchBrowseByValueID(recType, currentExpr, toInt(context.getValueid()[selected]));
		}
	}

	/**
	 * Previous/next page of the index (index strategy) or of the records (other strategies),
	 * from the selected row.
	 */
	private void browsePreviousNext(char flag) {
		if (selected < 0 || currentExpr == null) {
			return;
		}
		char recType = context.getRecordType();
		if (ISearchExpression.STRATEGY_INDEX.equalsIgnoreCase(currentExpr.getStrategy().trim())) {
			generalSearch.searchPreviousNextByIndex(recType, flag, currentExpr.getIndexType(),
					context.getDisplay()[selected]);
		} else if (getSelectedRecordId() > 0) {
			generalSearch.searchPreviousNextByRecordID(recType, flag, getSelectedRecordId());
		}
	}

	private void deleteSelectedRecord() {
		int recId = getSelectedRecordId();
		char recType = context.getRecordType();
		if (recId < 1 || Messenger.ask(view.getShell(), messages.getString("Information"),
				messages.getString("msgBoxDeleteRecord")) != SWT.YES) {
			return;
		}
		int status = caller.deleteRecord(recType, recId);
		if (status == -2) {
			Messenger.error(view.getShell(), messages.getString("Error"), messages.getString("msgBoxRecordIsLocked"));
		} else if (status == 1) {
			new HistoryOperator().insertRevisionHistory(recType, recId,
					LmSession.getCurrentStaff().getStaffId(), 'd', 0, true);
			generalSearch.search();
		} else {
			Messenger.info(view.getShell(), messages.getString("Information"), messages.getString("msgBoxCannotDelete"));
		}
	}

	/**
	 * @return record id of the selected row, or 0 when no single record is selected
	 */
	private int getSelectedRecordId() {
		if (selected < 0 || z39Records != null || toInt(context.getEntries()[selected]) > 1) {
			return 0;
		}
		return toInt(context.getRecordid()[selected]);
	}

	/**
	 * @return the id list of the result, its cursor at the selected row
	 */
	private RecordIdList getRecordIdList() {
		recIdList.resetIndex();
		if (selected >= 0) {
			recIdList.setCurrentRowIndexFromSearchResult(selected);
		}
		return recIdList;
	}

	/**
	 * @return the selected Z39.50 record as a new LM record
	 */
	private LMRecord getZ39Record() {
		return new LMImportRecord((Record) z39Records.get(selected), 0, context.getRecordType()).getLMRecord();
	}

	/**
	 * Data of all subfields of the given data field tags, joined with spaces.
	 */
	private static String getSubfieldData(Record record, String[] tags) {
		StringBuilder data = new StringBuilder();
		List fields = record.getVariableFields(tags);
		for (int i = 0; i < fields.size(); i++) {
			if (!(fields.get(i) instanceof DataField)) {
				continue;
			}
			List subfields = ((DataField) fields.get(i)).getSubfields();
			for (int j = 0; j < subfields.size(); j++) {
				if (data.length() > 0) {
					data.append(' ');
				}
				data.append(((Subfield) subfields.get(j)).getData());
			}
		}
		return data.toString();
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	private static int toInt(String s) {
		if (s == null) {
			return 0;
		}
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
