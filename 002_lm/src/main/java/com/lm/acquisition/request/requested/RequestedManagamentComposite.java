/*
 * Builds an SWT panel that lists acquisition requests in the requested mode, filtered by a request
 * type chosen in a combo, and lets the user add, view, edit, duplicate-check, cancel, reply to or
 * import requests. The rows live in dataList, which refreshTable refills from RequestOperator;
 * every refresh disables the selection-bound buttons until a row is picked again. Cancel, status
 * change and merge write through RequestWorkflow and RequestOperator, then end either in commit,
 * which reloads the table, or in an explicit rollback on the DbConfig instance with an error
 * message. Cancelling also notifies each linked patron by e-mail or letter, in English or Thai,
 * and the cancel is committed only if every notice succeeds.
 */
package com.lm.acquisition.request.requested;

import com.lm.acquisition.common.AcqCodes;
import com.lm.acquisition.common.AcqPrintLetter;
import com.lm.acquisition.common.RequestOperator;
import com.lm.acquisition.common.record.AcqOrderRecord;
import com.lm.acquisition.common.record.AcqRequestRecord;
import com.lm.acquisition.common.record.PatronRequestRecord;
import com.lm.acquisition.notice.AcqNoticeOperator;
import com.lm.acquisition.order.ui.ReasonDailog;
import com.lm.acquisition.request.RequestWorkflow;
import com.lm.acquisition.request.common.RequestEditor;
import com.lm.acquisition.request.common.ResourceDuplicationDialog;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmConfig;
import com.lm.common.db.DbConfig;
import com.lm.common.lmoperator.TableSortColumn;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.notice.NoticeMsgParams;
import com.lm.managesuggestion.ManageSuggestionDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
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

public class RequestedManagamentComposite extends Composite {
	/**
	 * Labels, column headers and dialog texts follow the configured language and country;
	 * notifyPatron loads its own bundles, so patron notices do not depend on this locale.
	 */
	private ResourceBundle messages = ResourceBundle.getBundle(
			"com.lm.acquisition.request.message.ResourceBundle",
			new Locale(Config.getLanguage(), Config.getCountry()));
	private Combo filterCombo;
	private Table table;
	private Button btnRefresh;
	private Button btnRequestReply;
	private Button btnRequest;
	private Button btnEdit;
	private Button btnCheck;
	private Button btnCancelRequest;
	/**
	 * Rows behind the table, in display order. The same list object is handed to TableOperator and
	 * TableSortColumn, so it is refilled in place and never reassigned.
	 */
	private ArrayList<AcqRequestRecord> dataList;
	private Button btnImportFromMobile;

	public RequestedManagamentComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());

		dataList = new ArrayList<AcqRequestRecord>();

		Label filterLbl = new Label(this, SWT.NONE);
		FormData fd_filterLbl = new FormData();
		fd_filterLbl.right = new FormAttachment(0, 70);
		fd_filterLbl.top = new FormAttachment(0, 15);
		fd_filterLbl.left = new FormAttachment(0, 5);
		fd_filterLbl.right = new FormAttachment(0, 55);
		filterLbl.setLayoutData(fd_filterLbl);
		filterLbl.setText(messages.getString("Label.Type"));

		filterCombo = new Combo(this, SWT.READ_ONLY);
		FormData fd_filterCombo = new FormData();
		fd_filterCombo.top = new FormAttachment(filterLbl, -3, SWT.TOP);
		fd_filterCombo.left = new FormAttachment(filterLbl, 5, SWT.RIGHT);
		filterCombo.setLayoutData(fd_filterCombo);
		// Each display text is stored as a key whose data is the request type code at the same
		// index, so both arrays must be the same length; loadDataList reads the code back from the
		// selected text.
		for (int i = 0; i < AcqRequestRecord.reqTypeText_list.length; i++) {
			String item = AcqRequestRecord.reqTypeText_list[i];
			filterCombo.add(item);
			filterCombo.setData(item, AcqRequestRecord.reqTypeCode_list[i]);
		}
		// Preselecting the first entry gives getText a value before the first refreshTable call in
		// the constructor.
		filterCombo.select(0);

		// SWT.VIRTUAL means items are created only when shown, through SetData events, so the
		// table is driven by its item count rather than by added items.
		table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		FormData fd_table = new FormData();
		fd_table.top = new FormAttachment(filterLbl, 15, SWT.BOTTOM);
		fd_table.left = new FormAttachment(0, 5);
		fd_table.bottom = new FormAttachment(100, -34);
		fd_table.right = new FormAttachment(100, -5);
		table.setLayoutData(fd_table);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		btnRefresh = new Button(this, SWT.FLAT);
		FormData fd_btnRefresh = new FormData();
		fd_btnRefresh.top = new FormAttachment(table, 5);
		fd_btnRefresh.left = new FormAttachment(table, 0, SWT.LEFT);
		fd_btnRefresh.right = new FormAttachment(table, 80, SWT.LEFT);
		btnRefresh.setLayoutData(fd_btnRefresh);
		btnRefresh.setText("Re&fresh");

		// Action buttons line up from the right: Cancel Request is anchored to the table's right
		// edge, and Check, Edit, Request, Request Reply and Import From Mobile each attach 5
		// pixels to the left of the one before.
		btnCancelRequest = new Button(this, SWT.FLAT);
		FormData fd_btnCancelRequest = new FormData();
		fd_btnCancelRequest.top = new FormAttachment(table, 5);
		fd_btnCancelRequest.right = new FormAttachment(table, 0, SWT.RIGHT);
		fd_btnCancelRequest.left = new FormAttachment(100, -150);
		btnCancelRequest.setLayoutData(fd_btnCancelRequest);
		btnCancelRequest.setText("&Cancel Request");

		btnCheck = new Button(this, SWT.FLAT);
		FormData fd_btnCheck = new FormData();
		fd_btnCheck.bottom = new FormAttachment(btnCancelRequest, 0,
				SWT.BOTTOM);
		fd_btnCheck.right = new FormAttachment(btnCancelRequest, -5);
		btnCheck.setLayoutData(fd_btnCheck);
		btnCheck.setText("Chec&k");

		btnEdit = new Button(this, SWT.FLAT);
		FormData fd_btnEdit = new FormData();
		fd_btnEdit.bottom = new FormAttachment(btnCancelRequest, 0,
				SWT.BOTTOM);
		fd_btnEdit.right = new FormAttachment(btnCheck, -5);
		btnEdit.setLayoutData(fd_btnEdit);
		btnEdit.setText("&Edit Request");

		btnRequest = new Button(this, SWT.FLAT);
		FormData fd_btnRequest = new FormData();
		fd_btnRequest.bottom = new FormAttachment(btnCancelRequest, 0,
				SWT.BOTTOM);
		fd_btnRequest.right = new FormAttachment(btnEdit, -5);
		btnRequest.setLayoutData(fd_btnRequest);
		btnRequest.setText("&Request");

		btnRequestReply = new Button(this, SWT.FLAT);
		FormData fd_btnRequestReply = new FormData();
		fd_btnRequestReply.top = new FormAttachment(table, 5);
		fd_btnRequestReply.right = new FormAttachment(btnRequest, -5);
		btnRequestReply.setLayoutData(fd_btnRequestReply);
		btnRequestReply.setText("Request Repl&y");
		
		btnImportFromMobile = new Button(this, SWT.FLAT);
		FormData fd_btnImportFromMobile = new FormData();
		fd_btnImportFromMobile.top = new FormAttachment(table, 5);
		fd_btnImportFromMobile.right = new FormAttachment(btnRequestReply, -5);
		btnImportFromMobile.setLayoutData(fd_btnImportFromMobile);
		btnImportFromMobile.setText("Import From Mobile");

		// Order matters: the data listener and control properties are set before the columns and
		// the first load, and listeners are added last.
		TableOperator.addListenerSetData(table, dataList);
		ConfigGui.setControlProperties(this);

		createColumn();
		refreshTable();

		addListener();
	}

	protected void createColumn() {
		TableColumn tblclmnTitle = new TableColumn(table, SWT.NONE);
		tblclmnTitle.setWidth(250);
		tblclmnTitle.setText(messages.getString("Table.Title"));

		TableColumn tblclmnAuthor = new TableColumn(table, SWT.NONE);
		tblclmnAuthor.setWidth(150);
		tblclmnAuthor.setText(messages.getString("Table.Author"));

		TableColumn tblclmnIsbnIssn = new TableColumn(table, SWT.NONE);
		tblclmnIsbnIssn.setWidth(120);
		tblclmnIsbnIssn.setText(messages.getString("Table.Isn"));

		TableColumn tblclmnYear = new TableColumn(table, SWT.NONE);
		tblclmnYear.setWidth(60);
		tblclmnYear.setAlignment(SWT.CENTER);
		tblclmnYear.setText(messages.getString("Table.Year"));

		TableColumn tblclmnNoOfRequest = new TableColumn(table, SWT.NONE);
		tblclmnNoOfRequest.setWidth(110);
		tblclmnNoOfRequest.setAlignment(SWT.RIGHT);
		tblclmnNoOfRequest.setText(messages.getString("Table.NoOfRequest"));

		TableColumn tblclmnScore = new TableColumn(table, SWT.NONE);
		tblclmnScore.setWidth(65);
		tblclmnScore.setAlignment(SWT.RIGHT);
		tblclmnScore.setText(messages.getString("Table.Score"));

		TableColumn tblclmnFromPatron = new TableColumn(table, SWT.NONE);
		tblclmnFromPatron.setWidth(150);
		tblclmnFromPatron.setText(messages.getString("Table.FromPatron"));

		TableColumn tblclmnCreateDate = new TableColumn(table, SWT.NONE);
		tblclmnCreateDate.setWidth(120);
		tblclmnCreateDate.setText(messages.getString("Table.RequestDate"));

		TableColumn tblclmnType = new TableColumn(table, SWT.NONE);
		tblclmnType.setWidth(120);
		tblclmnType.setText(messages.getString("Table.Type"));
		// The sorter gets the request date column as its initial column and the same dataList; the
		// request count and score columns are registered as digit columns, the rest as text.
		TableSortColumn sorter = TableSortColumn.prepareSortTableReorderData(
				table, tblclmnCreateDate, dataList, false);
		sorter.setColumnText(tblclmnTitle);
		sorter.setColumnText(tblclmnAuthor);
		sorter.setColumnText(tblclmnIsbnIssn);
		sorter.setColumnText(tblclmnYear);
		sorter.setColumnDigit(tblclmnNoOfRequest);
		sorter.setColumnDigit(tblclmnScore);
		sorter.setColumnText(tblclmnFromPatron);
		sorter.setColumnText(tblclmnCreateDate);
		sorter.setColumnText(tblclmnType);
	}

	public void refreshTable() {
		// Refilling in place keeps the list object already passed to TableOperator and
		// TableSortColumn.
		dataList.clear();
		dataList.addAll(loadDataList());

		// Dropping the count to zero first discards existing virtual items, so every row is
		// requested again even when the new count equals the old one.
		table.setItemCount(0);// clear all
		table.setItemCount(dataList.size());
		// An old selection index may now point at a different row, so the row buttons stay
		// disabled until the user selects again.
		enableButtonSet(false);
	}

	protected ArrayList<AcqRequestRecord> loadDataList() {
		// Maps the selected text back to the code stored on it; selecting entry i yields
		// reqTypeCode_list[i] as a string.
		String filter = filterCombo.getData(filterCombo.getText()).toString();
		return RequestOperator.loadRequests('r', filter,
				AcqRequestRecord.MODE_REQUESTED);
	}

	private void addListener() {
		filterCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				refreshTable();
			}
		});

		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A non-empty selection enables the row buttons; enableButtonSet also decides
				// Request Reply from the selected record.
				boolean enabled = table.getSelectionCount() > 0;
				enableButtonSet(enabled);
			}
		});

		btnRefresh.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				refreshTable();
			}
		});

		table.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				int index = table.getSelectionIndex();
				// -1 means no row is selected; otherwise the record opens view-only and the table
				// is not reloaded afterwards.
				if (index != -1) {
					RequestEditor requestEditor = new RequestEditor(getShell());
					AcqRequestRecord request = dataList.get(index);
					// mode 2: view only
					requestEditor.open(2, request);
				}
			}
		});

		btnRequestReply.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				RequestReplyDialog dialog = new RequestReplyDialog(getShell());
				// No index check: this button is enabled only by enableButtonSet while a row is
				// selected, as are Check and Edit.
				dialog.open(dataList.get(table.getSelectionIndex()));
			}
		});

		btnRequest.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				RequestEditor dialog = new RequestEditor(
						getShell());
				// mode 0: add
				int result = dialog.open(0, null);
				// Only a result of 1 reloads the table; any other result leaves it as it was.
				if (result == 1) {
					refreshTable();
				}
			}
		});

		btnCheck.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				checkDup(dataList.get(table.getSelectionIndex()));
			}
		});

		btnEdit.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = table.getSelectionIndex();
				RequestEditor dialog = new RequestEditor(
						getShell());

				// mode 1: edit
				int result = dialog.open(1,
						dataList.get(index));

				if (result == 1) {
					refreshTable();
				}

			}
		});

		btnCancelRequest.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				tryCancel();
			}
		});
		
		btnImportFromMobile.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ManageSuggestionDialog manageSuggestionDialog = new ManageSuggestionDialog(getShell());
				manageSuggestionDialog.open();
				// Reloaded unconditionally once the dialog closes, unlike the editor buttons,
				// which reload only on result 1.
				refreshTable();
			}
		});

	}

	/**
	 * Edit, Check and Cancel Request follow the flag directly; Request and Import From Mobile are
	 * never touched here, so they stay usable without a selection.
	 */
	protected void enableButtonSet(boolean enabled) {
		btnEdit.setEnabled(enabled);
		btnCheck.setEnabled(enabled);
		btnCancelRequest.setEnabled(enabled);
		if (enabled) {
			AcqRequestRecord request = dataList.get(table.getSelectionIndex());
			// Enabled when there is at least one patron entry and getFirstPatron() is not -1, or
			// at least two entries and getFirstPatron() is -1. Example: one entry with
			// getFirstPatron() == -1 disables it; two such entries enable it; one entry with
			// getFirstPatron() == 7 enables it.
			btnRequestReply
					.setEnabled((request.getPatronList().size() > 0 && request
							.getFirstPatron() != -1)
							|| (request.getPatronList().size() > 1 && request
									.getFirstPatron() == -1));
		} else {
			btnRequestReply.setEnabled(enabled);
		}
	}

	private void tryCancel() {
		// The index is read before the confirmation dialog, so the record cancelled is the one
		// selected when the button was pressed.
		int index = table.getSelectionIndex();
		int ans = Messenger.ask(getShell(),
				messages.getString("AskTitle.ConfirmCancelRequest"),
				messages.getString("Ask.ConfirmCancelRequest"));
		if (ans == SWT.YES) {
			doCancel(dataList.get(index));
		}
	}

	private void doCancel(AcqRequestRecord req){
		ReasonDailog dialog = new ReasonDailog(getShell());
		int reasonId = dialog.open();
		// A reason id of -1 ends the cancel before any database call, so nothing needs rolling
		// back.
		if(reasonId == -1){
			return;
		}
		
		int result = RequestWorkflow
				.cancelRequest(req.getReqId());
		// The change is committed only when the cancel succeeded and every patron notice returned
		// 0. A failed cancel or notice is rolled back.
		if (result > 0) {
			// Notices are sent only after a positive cancel result; notifyPatron returns 1 or -1,
			// which then picks commit or rollback.
			result = notifyPatron(req,reasonId);
		}
		if (result == 1) {
			commit();
		} else {
			// Reached on a non-positive cancel result or any failed notice; the $ in the error
			// text is replaced by the request id.
			DbConfig.getInstance().rollback();
			Messenger.error(
					getShell(),
					messages.getString("Error.CancelRequest").replace(
							"$", String.valueOf(req.getReqId())));
		}
	}
	
	/**
	 * Returns 1 when no notice failed and -1 otherwise. Entries with patron id -1 are skipped, so
	 * an empty list, or one holding only such entries, yields 1 and lets the cancel commit.
	 */
	private int notifyPatron(AcqRequestRecord req, int reasonId) {
		int result = -1;
		int error_count = 0;
		String lib_name = "Acme Library";
		for(int i=0;i<req.getPatronList().size();i++){
			PatronRequestRecord patron = req.getPatronList().get(i);
			if(patron.getPtnId()!=-1){
				AcqNoticeOperator notice = new AcqNoticeOperator();
				PatronRecord ptn = ModelDbConnector.retrievePatron(patron.getPtnId());
				
				String reason = "";
				// The reason is built from the en_US bundle and English description, then rebuilt
				// from th_TH and the Thai description when the patron's language code is 't'; any
				// other code keeps English.
				ResourceBundle bundlePtnLocale = ResourceBundle.getBundle(
						"com.lm.acquisition.request.message.ResourceBundle",
						new Locale("en", "US"));
				reason = bundlePtnLocale.getString("ForReason");
				reason += " ";
				reason += AcqCodes.getReason(reasonId).getEn_desc();
				
				if(ptn.getLang()=='t'){
					bundlePtnLocale = ResourceBundle.getBundle(
							"com.lm.acquisition.request.message.ResourceBundle",
							new Locale("th", "TH"));
					reason = bundlePtnLocale.getString("ForReason");
					reason += " ";
					reason += AcqCodes.getReason(reasonId).getTh_desc();
				}
				
				// Parameters are positional: request title, the status text for code 'c' followed
				// by the reason, then the library name.
				NoticeMsgParams msgParams = new NoticeMsgParams();
				msgParams.add(req.getTitle());
				msgParams.add(AcqCodes.getRequestStatus('c')+" "+reason);
				msgParams.add(lib_name);
				int noticeStatus = -2;
				// Preference 'e' gets notifyPatron; every other preference gets a letter notice
				// plus a printed request status letter carrying the same reason.
				if(ptn.getCommPref()=='e'){
					noticeStatus = notice
							.notifyPatron(
									patron.getPtnId(),
									2,
									'r', msgParams, req.getReqId(), -1,false);
				}else{
					noticeStatus = notice
							.notifyPatronByLetter(
									patron.getPtnId(),
									2,
									'r', msgParams, req.getReqId(), -1,false);
					// request status letter with cancel reason
					AcqPrintLetter printLetter = new AcqPrintLetter(getShell());
					printLetter.printRequestStatus(patron.getPtnId(), "Acme-Lib Acquisition "+LmConfig.getValue(18), req, reason);
					
				}
				// Only the notice status counts, 0 meaning success; the printed letter does not.
				// One failing patron among several makes the method return -1.
				if(noticeStatus!=0){error_count++;}
			}

		}
		if(error_count==0){result = 1;}
		return result;
	}
	
	private void checkDup(AcqRequestRecord req) {
		// retrieve complete record
		AcqRequestRecord searchData = new AcqRequestRecord();
		searchData.setReqId(req.getReqId());
		RequestOperator.loadRequestRecord(searchData);

		// Matches are sought among existing resources and among other requests, and both lists go
		// to the dialog with the bib id and request id.
		ArrayList<AcqOrderRecord> foundBib = RequestOperator.searchResource(
				searchData, -1, getShell(), true);
		ArrayList<AcqOrderRecord> foundRequest = RequestOperator
				.searchRequest(searchData);

		ResourceDuplicationDialog dialog = new ResourceDuplicationDialog(
				getShell(), searchData.getBibId(), searchData.getReqId(),
				foundBib, foundRequest);
		int status = dialog.open();
		// Dialog result: 0 does nothing, 1 sets status 'a' and commits, 2 runs the same
		// reason-and-notice cancel as Cancel Request, and any other value is the id of the request
		// to merge into. Since 0, 1 and 2 are tested first, only other values reach the merge.
		if (status == 1) {
			RequestOperator.changeStatus(req.getReqId(),
					'a');
			commit();
		} else if (status == 2) {
			// cancel request
			doCancel(req);
		} else if (status != 0) {
			// MERGE: status holds the target request id
			int result = RequestOperator.mergeRequestRecord(
					searchData.getReqId(), status);
			// -1 is a failed merge, rolled back and reported with both request ids; any other
			// result commits.
			if (result != -1) {
				commit();
			} else {
				DbConfig.getInstance().rollback();
				Messenger
						.error(getShell(),
								"An error occurs while merge request #"
										+ searchData.getReqId() + " to #"
										+ status);
			}
		}
	}

	/**
	 * A failed commit is logged, rolled back and reported. The table is reloaded either way, so
	 * it shows what the database now holds.
	 */
	private void commit() {
		try {
			DbConfig.getInstance().commit();
		} catch (SQLException e1) {
			Logger.getLogger(getClass()).error("Commit error", e1);
			DbConfig.getInstance().rollback();
			Messenger.error(getShell(), "An error occurs while saving changes");
		}
		refreshTable();
	}

	/**
	 * Empty override of SWT's subclass check, so it raises no error for this Composite subclass.
	 */
	protected void checkSubclass() {

	}

}
