/*
 * Shows a modal SWT dialog for creating, editing or viewing an acquisition request, which is a
 * title record (optionally linked to a bib id) plus the patrons who asked for it. open picks the
 * working record by mode, createContents builds the widgets, prepareUI adjusts them per mode and
 * addListener wires the buttons, then the event loop runs until the shell is disposed. Resource
 * fields live in ResourceInfoComposite, and patrons show in a virtual table fed from the record's
 * patron list through dataList. Saving copies UI values into that same record, hands it to
 * RequestWorkflow and then commits or rolls back on the shared DbParam; result becomes 1 only
 * after a successful save.
 */
package com.lm.acquisition.request.common;

import com.lm.acquisition.common.record.AcqPatronRequestRecord;
import com.lm.acquisition.common.record.AcqRequestRecord;
import com.lm.acquisition.common.record.PatronRequestRecord;
import com.lm.acquisition.common.record.ResourceInfo;
import com.lm.acquisition.request.RequestWorkflow;
import com.lm.acquisition.request.requested.SearchBibliographic;
import com.lm.acquisition.request.requested.SearchPatron;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmetadata.BranchAndLocation;
import com.lm.management.admin.model.BranchRow;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * SWT Dialog subclass that creates and runs its own shell inside open, so every widget field below
 * is null until createContents has run.
 */
public class RequestEditor extends Dialog {

	/**
	 * Transaction endpoint: each save and each stored patron removal ends with commit or rollback
	 * on this object.
	 */
	private DbParam db = DbConfig.getInstance();
	private int mode; // 0 = new request ; 1 = edit pending request ; 2 = view
						// done request
	protected int result;
	protected Shell shell;

	private ResourceInfoComposite resourceInfoComposite = null;

	private Text txtClass;
	private Text txtName;
	private Text txtUnivID;

	private Button btnNoBibid;
	private Button btnUseId;
	private Button btnStatusNotify;
	private Button btnReserveOnOrder;
	private Button btnSaveRequest;
	private Button btnCheck;
	private Button btnSearchBib;
	private Button btnFromPatron;
	private Button btnAdd;

	/**
	 * The record edited in place. The workflow, the resource composite and the patron table all
	 * read this one instance, so changes made by listeners are what a save sends.
	 */
	private AcqRequestRecord localRequest = null;
	private RequestWorkflow workflow = null;
	/**
	 * Patron chosen with From Patron but not yet added. It is null after an Add or a cancelled
	 * search; in mode 0 it is the only requester and is appended at save time.
	 */
	private AcqPatronRequestRecord localSelectedPatron = null;

	static ResourceBundle appLang = null;

	private Table table;
	/**
	 * Rows for the virtual table, rebuilt from the record's patron list by refreshTable, so a
	 * table index equals a patron list index.
	 */
	private ArrayList<PatronRequestRecord> dataList = new ArrayList<PatronRequestRecord>();
	private Combo cmbForBranch;
	/**
	 * Last bib search result. It is null until a search succeeds and again after one is cancelled,
	 * and it decides which bibId a save writes.
	 */
	private ResourceInfo searchedResource;
	private Composite comBibSearch;
	private Composite comPatron;
	private Button btnCancel;

	/**
	 * Create the dialog.
	 * @param parent
	 */
	public RequestEditor(Shell parent) {
		super(parent, SWT.TITLE | SWT.APPLICATION_MODAL);
		setText("Request");
		RequestEditor.appLang = ResourceBundle.getBundle(
				"com.lm.circulation.patronmanagement.message.patronmanagement_lang",
				Config.getLocale());
	}

	/**
	 * Mode 1 or 2 works on rec as given; mode 0 ignores rec and starts from an empty record.
	 * Blocks until the dialog closes.
	 */
	public int open(int mode, AcqRequestRecord rec) {
		this.mode = mode;
		if (this.mode == 1 || this.mode == 2) {
			this.localRequest = rec;
		} else {
			this.localRequest = new AcqRequestRecord();
		}
		// Built after localRequest is chosen because the workflow is bound to that record
		// instance.
		this.workflow = new RequestWorkflow(this.localRequest);
		
		createContents();
		
		// Placed after createContents because btnCancel exists only from then on.
		if (mode == 2) { // view done request
			btnCancel.setText("&Close");
		}
		
		DialogOperator.placeDialogInCenter(this.getParent(), shell);

		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Standard SWT modal loop: dispatch events while any are queued, sleep otherwise, and stop
		// once the shell is disposed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		
		shell = new Shell(getParent(), SWT.TITLE | SWT.APPLICATION_MODAL);
		// Mode 0 gets the shortest shell because its patron table is collapsed to zero height.
		if (mode == 1) {
			shell.setSize(575, 535);
		} else if (mode == 2) {
			shell.setSize(575, 480);
		} else {
			shell.setSize(575, 390);
		}
		shell.setText(getText());
		shell.setLayout(new FormLayout());

		comBibSearch = new Composite(shell, SWT.NONE);
		FormData fd_comP = new FormData();
		fd_comP.bottom = new FormAttachment(0, 55);
		fd_comP.right = new FormAttachment(100, -5);
		fd_comP.top = new FormAttachment(0, 5);
		fd_comP.left = new FormAttachment(0, 5);
		comBibSearch.setLayoutData(fd_comP);
		comBibSearch.setLayout(new FormLayout());

		btnSearchBib = new Button(comBibSearch, SWT.NONE);
		FormData fd_btnSearchBib = new FormData();
		fd_btnSearchBib.top = new FormAttachment(0, 10);
		fd_btnSearchBib.left = new FormAttachment(0, 22);
		fd_btnSearchBib.right = new FormAttachment(0, 117);
		btnSearchBib.setLayoutData(fd_btnSearchBib);
		btnSearchBib.setText("Search Bib");

		// Both radios share comBibSearch, so SWT treats them as one group where selecting one
		// deselects the other.
		btnUseId = new Button(comBibSearch, SWT.RADIO);
		FormData fd_btnUseId = new FormData();
		fd_btnUseId.top = new FormAttachment(btnSearchBib, 4, SWT.TOP);
		fd_btnUseId.left = new FormAttachment(btnSearchBib, 6);
		btnUseId.setLayoutData(fd_btnUseId);
		btnUseId.setText("Use id : bibid .................");

		btnNoBibid = new Button(comBibSearch, SWT.RADIO);
		FormData fd_btnNoBibid = new FormData();
		fd_btnNoBibid.left = new FormAttachment(btnUseId, 6);
		fd_btnNoBibid.top = new FormAttachment(btnSearchBib, 4, SWT.TOP);
		btnNoBibid.setLayoutData(fd_btnNoBibid);
		btnNoBibid.setText("No bibid");
		btnNoBibid.setSelection(true);
		btnUseId.setSelection(false);
		
		// The composite receives the mode and the record so it can show the record's resource
		// fields.
		resourceInfoComposite = new ResourceInfoComposite(shell, mode, localRequest);

		FormData fd_cR = new FormData();
		fd_cR.top = new FormAttachment(comBibSearch, 5);
		fd_cR.right = new FormAttachment(comBibSearch, 0, SWT.RIGHT);
		fd_cR.left = new FormAttachment(0, 5);
		fd_cR.bottom = new FormAttachment(comBibSearch, 230);
		resourceInfoComposite.setLayoutData(fd_cR);

		// -------------------------- Patron -------------------------------
		comPatron = new Composite(shell, SWT.BORDER);
		FormData fd_CP = new FormData();
		fd_CP.top = new FormAttachment(resourceInfoComposite, 5, SWT.BOTTOM);
		fd_CP.bottom = new FormAttachment(100, -45);
		fd_CP.right = new FormAttachment(comBibSearch, 0, SWT.RIGHT);
		fd_CP.left = new FormAttachment(0, 5);
		comPatron.setLayoutData(fd_CP);
		comPatron.setLayout(new FormLayout());

		table = new Table(comPatron, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		FormData fd_table = new FormData();
		// In mode 0 the table has zero height, which pulls the From Patron row, attached to the
		// table's bottom, up to the top of the patron area.
		if (mode == 0) { // new request
			fd_table.top = new FormAttachment(0, 0);
			fd_table.bottom = new FormAttachment(0, 0);
		} else {
			fd_table.top = new FormAttachment(0, 5);
			fd_table.bottom = new FormAttachment(0, 150);
		}
		fd_table.left = new FormAttachment(0, 5);
		fd_table.right = new FormAttachment(100, -5);
		table.setLayoutData(fd_table);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		TableColumn tcPTNID = new TableColumn(table, SWT.NONE);
		// Zero width and no resizing keep the patron id column out of sight while it stays in the
		// table.
		tcPTNID.setWidth(0);
		tcPTNID.setText("PTNID");
		tcPTNID.setResizable(false);

		TableColumn tcUNIVID = new TableColumn(table, SWT.NONE);
		tcUNIVID.setWidth(100);
		tcUNIVID.setText("UNIVID");

		TableColumn tcName = new TableColumn(table, SWT.NONE);
		tcName.setWidth(150);
		tcName.setText("Name");

		TableColumn tcClass = new TableColumn(table, SWT.NONE);
		tcClass.setWidth(100);
		tcClass.setText("Class");

		TableColumn tcBranch = new TableColumn(table, SWT.NONE);
		tcBranch.setWidth(80);
		tcBranch.setText("Branch");

		TableColumn tcNotify = new TableColumn(table, SWT.NONE);
		tcNotify.setWidth(50);
		tcNotify.setText("");

		btnFromPatron = new Button(comPatron, SWT.NONE);
		FormData fd_btnFromPatron = new FormData();
		fd_btnFromPatron.top = new FormAttachment(table, 5, SWT.BOTTOM);
		fd_btnFromPatron.bottom = new FormAttachment(table, 29, SWT.BOTTOM);
		fd_btnFromPatron.left = new FormAttachment(0, 5);
		fd_btnFromPatron.right = new FormAttachment(0, 125);
		btnFromPatron.setLayoutData(fd_btnFromPatron);
		btnFromPatron.setText("From Patron");

		txtUnivID = new Text(comPatron, SWT.BORDER);
		// Read-only; these fields are filled only from a From Patron search and are cleared after
		// Add or a cancelled search.
		txtUnivID.setEditable(false);
		FormData fd_txtUnivID = new FormData();
		fd_txtUnivID.top = new FormAttachment(btnFromPatron, 0, SWT.TOP);
		fd_txtUnivID.bottom = new FormAttachment(btnFromPatron, 0, SWT.BOTTOM);
		fd_txtUnivID.left = new FormAttachment(btnFromPatron, 5);
		fd_txtUnivID.right = new FormAttachment(btnFromPatron, 105, SWT.RIGHT);
		txtUnivID.setLayoutData(fd_txtUnivID);

		txtName = new Text(comPatron, SWT.BORDER);
		txtName.setEditable(false);
		FormData fd_txtName = new FormData();
		fd_txtName.top = new FormAttachment(btnFromPatron, 0, SWT.TOP);
		fd_txtName.bottom = new FormAttachment(btnFromPatron, 0, SWT.BOTTOM);
		fd_txtName.left = new FormAttachment(txtUnivID, 5);
		fd_txtName.right = new FormAttachment(txtUnivID, 105, SWT.RIGHT);
		txtName.setLayoutData(fd_txtName);

		txtClass = new Text(comPatron, SWT.BORDER);
		txtClass.setEditable(false);
		FormData fd_txtClass = new FormData();
		fd_txtClass.top = new FormAttachment(btnFromPatron, 0, SWT.TOP);
		fd_txtClass.bottom = new FormAttachment(btnFromPatron, 0, SWT.BOTTOM);
		fd_txtClass.left = new FormAttachment(txtName, 5);
		fd_txtClass.right = new FormAttachment(txtName, 105, SWT.RIGHT);
		txtClass.setLayoutData(fd_txtClass);

		Label lblForBranch = new Label(comPatron, SWT.NONE);
		FormData fd_lblForBranch = new FormData();
		fd_lblForBranch.top = new FormAttachment(btnFromPatron, 7, SWT.BOTTOM);
		fd_lblForBranch.bottom = new FormAttachment(btnFromPatron, 29,
				SWT.BOTTOM);
		fd_lblForBranch.left = new FormAttachment(btnFromPatron, 0, SWT.LEFT);
		lblForBranch.setLayoutData(fd_lblForBranch);
		lblForBranch.setText("For Branch");

		// Read-only, so its text is always one of the entries added in prepareUI and works as the
		// key for getData.
		cmbForBranch = new Combo(comPatron, SWT.READ_ONLY);
		FormData fd_cmbForBranch = new FormData();
		fd_cmbForBranch.top = new FormAttachment(btnFromPatron, 5, SWT.BOTTOM);
		fd_cmbForBranch.bottom = new FormAttachment(lblForBranch, 0, SWT.BOTTOM);
		fd_cmbForBranch.left = new FormAttachment(lblForBranch, 5, SWT.RIGHT);
		cmbForBranch.setLayoutData(fd_cmbForBranch);

		btnStatusNotify = new Button(comPatron, SWT.CHECK);
		FormData fd_btnStatusNotify = new FormData();
		fd_btnStatusNotify.bottom = new FormAttachment(cmbForBranch, 0,
				SWT.BOTTOM);
		fd_btnStatusNotify.top = new FormAttachment(btnFromPatron, 7,
				SWT.BOTTOM);
		fd_btnStatusNotify.left = new FormAttachment(cmbForBranch, 5,
				SWT.RIGHT);
		btnStatusNotify.setLayoutData(fd_btnStatusNotify);
		btnStatusNotify.setText("Status Notify");

		btnReserveOnOrder = new Button(comPatron, SWT.CHECK);
		FormData fd_btnReserveOnOrder = new FormData();
		fd_btnReserveOnOrder.bottom = new FormAttachment(cmbForBranch, 0,
				SWT.BOTTOM);
		fd_btnReserveOnOrder.top = new FormAttachment(btnFromPatron, 7,
				SWT.BOTTOM);
		fd_btnReserveOnOrder.left = new FormAttachment(btnStatusNotify, 5,
				SWT.RIGHT);
		btnReserveOnOrder.setLayoutData(fd_btnReserveOnOrder);
		btnReserveOnOrder.setText("Hold On Order");

		btnAdd = new Button(comPatron, SWT.NONE);
		FormData fd_btnAdd = new FormData();
		fd_btnAdd.bottom = new FormAttachment(btnFromPatron, 0, SWT.BOTTOM);
		fd_btnAdd.left = new FormAttachment(txtClass, 6);
		btnAdd.setLayoutData(fd_btnAdd);
		btnAdd.setText("Add Patron");

		btnCancel = new Button(shell, SWT.NONE);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Closing here leaves result at 0, so the caller sees no save.
				shell.close();
			}
		});
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.bottom = new FormAttachment(100, -10);
		fd_btnCancel.right = new FormAttachment(100, -10);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Cancel");

		btnSaveRequest = new Button(shell, SWT.NONE);
		FormData fd_btnSubmit = new FormData();
		fd_btnSubmit.right = new FormAttachment(btnCancel, -10);
		fd_btnSubmit.bottom = new FormAttachment(100, -10);
		btnSaveRequest.setLayoutData(fd_btnSubmit);
		btnSaveRequest.setText("Save Request");

		btnCheck = new Button(shell, SWT.NONE);
		btnCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				AcqRequestRecord request = new AcqRequestRecord();
				ResourceInfo fromUi = resourceInfoComposite.getInfo();
				request.setTitle(fromUi.getTitle());
				request.setAuthor(fromUi.getAuthor());
				request.setIsn(fromUi.getIsn());
				request.setYear(fromUi.getYear());
				request.setPublisher(fromUi.getPublisher());
				if (btnUseId.getSelection() && searchedResource != null) {
					request.setBibId(searchedResource.getBibId());
				} else {
					request.setBibId(-1);
				}
			}
		});
		FormData fd_btnCheck = new FormData();
		fd_btnCheck.right = new FormAttachment(btnSaveRequest, -10);
		fd_btnCheck.bottom = new FormAttachment(100, -10);
		btnCheck.setLayoutData(fd_btnCheck);
		btnCheck.setText("Check");

		this.prepareUI();
		ConfigGui.setControlProperties(shell);
		// Must come after the table exists, as it binds the virtual table to dataList.
		TableOperator.addListenerSetData(table, dataList);
		this.addListener();
	}

	/**
	 * Rebuilds the table from the record's patron list and enables Save only when that list has at
	 * least one patron.
	 */
	private void refreshTable() {
		dataList.clear();
		dataList.addAll(localRequest.getPatronList());
		// Dropping the count to zero discards existing items, so the virtual table asks for every
		// row again instead of showing stale rows.
		table.setItemCount(0);
		table.setItemCount(dataList.size());
		btnSaveRequest.setEnabled(localRequest.getPatronList().size() > 0);
	}
	
	/**
	 * Fills the branch combo, then shows, hides, enables and fills widgets by mode; it runs before
	 * the listeners are attached.
	 */
	private void prepareUI() {

		BranchRow[] branchRows = BranchAndLocation.getBranchSet().getDataSet();
		
		for (int i = 0; i < branchRows.length; i++) {
			// Branch ids "???" and "zzz" are left out of the combo.
			if (branchRows[i].getBranchId().equals("???") || branchRows[i].getBranchId().equals("zzz")) {
				continue;
			}
			// Entry text is the id, " - ", then the English name; for an id ABC named Main the
			// entry is "ABC - Main", and setData maps that text back to "ABC".
			String branchDesc = new StringBuilder(branchRows[i].getBranchId()).append(" - ").append(branchRows[i].getEn_Name()).toString();
			cmbForBranch.add(branchDesc);
			cmbForBranch.setData(branchDesc, branchRows[i].getBranchId());
		}
		
		// Selects the first entry so Add and Save always find a branch id for the combo text.
		cmbForBranch.select(0);

		if (mode == 1) { // edit pending
			
			refreshTable();
			table.setVisible(true);
			btnAdd.setVisible(true);

			// A record already linked to a bib (bibId above 0) keeps its resource fields locked;
			// an unlinked one can be typed into.
			if (this.localRequest.getBibId() > 0) { 
				resourceInfoComposite.setEditable(false);
			} else {
				resourceInfoComposite.setEditable(true);
			}

			// Shows the linked bib id and selects Use id, so a save keeps the existing link even
			// when no new search was done.
			if (this.localRequest.getBibId() > 0) { // ใช้รายการเดิม
				btnUseId.setText("Use id : bibid " + this.localRequest.getBibId());
				btnUseId.setSelection(true);
				btnNoBibid.setSelection(false);
			}

			resourceInfoComposite.setInfo(this.localRequest);
			
		} else if (mode == 0) { // new request
			
			table.setVisible(false);
			btnAdd.setVisible(false);
			
		} else { // view done request
			
			this.refreshTable();

			resourceInfoComposite.setInfo(this.localRequest);
			
			comBibSearch.setEnabled(false);
			btnSearchBib.setVisible(false);
			
			// A bibId of -1 means no link, so only the radio that applies to this record stays
			// visible.
			if (localRequest.getBibId() != -1) {
				btnUseId.setText("Use id : bibid " + this.localRequest.getBibId());
				btnNoBibid.setVisible(false);
			} else {
				btnUseId.setVisible(false);
			}

			resourceInfoComposite.setEditable(false);
			
			// Disabling the patron area also stops the table's '-' key removal in view mode.
			comPatron.setEnabled(false);
			btnSaveRequest.setEnabled(false);
			
			btnSaveRequest.setVisible(false);
			btnFromPatron.setVisible(false);
			txtClass.setVisible(false);
			txtName.setVisible(false);
			txtUnivID.setVisible(false);
			
			btnAdd.setVisible(false);
			cmbForBranch.setVisible(false);
			btnStatusNotify.setVisible(false);
			btnReserveOnOrder.setVisible(false);
		}
		
		// The Check button is disabled and hidden in every mode.
		btnCheck.setEnabled(false);
		btnCheck.setVisible(false);

	}

	/**
	 * On cancel the radios return to No bibid and searchedResource becomes null. The resource
	 * fields keep their current text and editability, and saveRequest then stores the record
	 * with bibId -1.
	 */
	protected void openSearchBib() {
		SearchBibliographic dialog = new SearchBibliographic(shell,
				SWT.TITLE | SWT.APPLICATION_MODAL);
		searchedResource = dialog.open();

		if (searchedResource != null) {

			btnUseId.setText("Use id : bibid " + searchedResource.getBibId());
			btnUseId.setSelection(true);
			btnNoBibid.setSelection(false);

			resourceInfoComposite.setInfo(searchedResource);
			resourceInfoComposite.setEditable(false);

		} else {

			btnNoBibid.setSelection(true);
			btnUseId.setSelection(false);

		}
	}

	private void addListener() {
		
		// SWT fires this for a radio both when it gains and when it loses selection, so both
		// branches run as the user toggles the radios.
		btnUseId.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				if (btnUseId.getSelection()) {

					// Source order: the last search result first, then the record's own bib link,
					// and only when neither exists does it open a search.
					if (searchedResource != null) {
						resourceInfoComposite.setInfo(searchedResource);
						resourceInfoComposite.setEditable(false);
					} else if (localRequest.getBibId() > 0) {
						resourceInfoComposite.setInfo(localRequest);
						resourceInfoComposite.setEditable(false);
					} else {
						// If that search is cancelled, openSearchBib sets the radios back to No
						// bibid.
						openSearchBib();
					}

				} else {
					// Switching to No bibid unlocks the fields but keeps their current text, so
					// the searched values can be edited into a request with no link.
					resourceInfoComposite.setEditable(true);
				}
			}
		});

		btnSearchBib.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openSearchBib();
			}
		});

		btnFromPatron.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				AcqPatronRequestRecord searchedPatron = null;
				
				SearchPatron dialog = new SearchPatron(shell,
						SWT.TITLE | SWT.APPLICATION_MODAL);
				searchedPatron = dialog.open();
				if (searchedPatron != null) {

					Logger.getLogger(getClass()).debug("patron : " + searchedPatron.getName());
					txtClass.setText(searchedPatron.getPtnclass());
					txtName.setText(searchedPatron.getName());
					txtUnivID.setText(searchedPatron.getUnivid());
					
					localSelectedPatron = new AcqPatronRequestRecord();
					// A reqId of -1 marks a patron row not yet stored; the table's key listener
					// relies on it to choose between a database removal and a local one.
					localSelectedPatron.setReqId(-1);
					localSelectedPatron.setPtnId(searchedPatron.getPtnId());
					// The requesting staff member comes from the current session.
					localSelectedPatron.setStaffId(LmSession.getCurrentStaff().getStaffId());
					localSelectedPatron.setPtnclass(searchedPatron.getPtnclass());
					localSelectedPatron.setName(searchedPatron.getName());
					localSelectedPatron.setUnivid(searchedPatron.getUnivid());

				} else {
					
					localSelectedPatron = null;
					
					txtClass.setText("");
					txtName.setText("");
					txtUnivID.setText("");
					
				}
			}
		});

		btnAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Add does nothing until a patron has been picked.
				if (localSelectedPatron != null) {
					
					if (btnStatusNotify.getSelection()) {
						localSelectedPatron.setNotifyStatus('y');
					} else {
						localSelectedPatron.setNotifyStatus('n');
					}
					
					if (btnReserveOnOrder.getSelection()) {
						localSelectedPatron.setReservation('y');
					} else {
						localSelectedPatron.setReservation('n');
					}
					
					// Turns the combo text back into the bare branch id stored by prepareUI.
					localSelectedPatron.setBranchId(cmbForBranch.getData(cmbForBranch.getText()).toString());
					
					// getFirstPatron returns -1 while the record has no first patron yet.
					if (localRequest.getFirstPatron() != -1) { // มีรายชื่อผู้จองอยู่แล้ว
						
						// A patron already listed for the same staff member is refused with an
						// error instead of being added twice.
						PatronRequestRecord alreadyRequest = localRequest.findPatronRequest(localSelectedPatron.getPtnId(), LmSession.getCurrentStaff().getStaffId()); //เช็คไม่ให้ผู้ใช้คนเดิมสั่งใหม่
						if (alreadyRequest == null) {
							localRequest.getPatronList().add(localSelectedPatron);
						} else {
							Messenger.error(shell, "มีแล้ว");
						}
						
					} else { // เป็นรายชื่อผู้จองคนแรก สถานะปัจจุบันคือ new
						
						// For the first patron the list is cleared before the add, so this patron
						// ends up as its only entry.
						localRequest.getPatronList().clear();
						localRequest.getPatronList().add(localSelectedPatron);
						
					}
					
					refreshTable();

					txtClass.setText("");
					txtName.setText("");
					txtUnivID.setText("");
					
					// Clearing the selection means the next Add needs a new From Patron search.
					localSelectedPatron = null;
				}
			}
		});
		
		table.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				int index = table.getSelectionIndex();

				// Acts only on the '-' key with a row selected, and only when the record has a
				// first patron and more than one patron, so the last requester cannot be removed
				// this way.
				if (index != -1 && e.character == '-'
						&& localRequest.getFirstPatron() != -1
						&& localRequest.getPatronList().size() > 1) {
					//มี user id อยู่แล้ว & มีมากกว่า 1 คน
					PatronRequestRecord ptnRequest = localRequest.getPatronRequest(index);

					// Stored rows (reqId not -1) are removed in the database and committed before
					// the record changes; a failed removal or commit shows an error and returns
					// with the list untouched.
					if (ptnRequest.getReqId() != -1) {

						int status = RequestWorkflow.removeRequest(
								ptnRequest.getReqId(), ptnRequest.getPtnId(), -1);
						try {
							if (status != 1) {
								Messenger.error(shell,
										"An error occur while remove this patron.");
								return;
							} else {
								db.commit();
							}
						} catch (SQLException e1) {
							Messenger.error(shell,
									"An error occur while remove this patron.");
							Logger.getLogger(RequestEditor.class).error(
									"Cannot commit after remove patron", e1);
							return;
						}
						// The record drops the row only after the commit has succeeded.
						localRequest.removePatronRequest(ptnRequest.getReqId(),
								ptnRequest.getPtnId());
						// If the record's patron list ends up empty, the dialog closes.
						if (localRequest.getPatronList().size() == 0) {
							shell.close();
						}
					} else {
						// Unsaved rows are removed by position, which works because dataList
						// mirrors the patron list in order.
						localRequest.getPatronList().remove(index);
					}

					refreshTable();
				}
			}
		});

		btnSaveRequest.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// saveRequest returns 1 on success, -2 when mode 0 has no requester, and -1 for
				// other failures; a failed verifySave has already shown its own message before -1
				// adds "Save incomplete."
				int resultSave = saveRequest();
				switch (resultSave) {

				case 1:
					Messenger.info(shell, "Save complete.");
					result = 1;
					shell.close();
					break;
					
				case -1:
					Messenger.error(shell, "Save incomplete.");
					break;
					
				case -2:
					Messenger.error(shell, "Please assign requestor.");
					break;
					
				}
			}
		});
	}

	/**
	 * Passes only with a non-empty title and, in mode 0, a picked patron or, in mode 1, a
	 * non-empty patron list; any other mode always fails here.
	 */
	private boolean verifySave(ResourceInfo r) {

		if (r.getTitle().length() == 0) {
			Messenger.error(shell, "Title is required.");
			return false;
		}
		
		if (mode == 0 && localSelectedPatron != null || mode == 1 && localRequest.getPatronList().size() > 0) {
			return true;
		} else {
			Messenger.error(shell, "Patron is required.");
			return false;
		}
	}

	/**
	 * Copies the UI into the shared record, runs the workflow's new or edit path and commits on
	 * success. On any failure it undoes the patron list changes made here so a retry starts from
	 * the same list.
	 */
	private int saveRequest() {
		
		try {

			ResourceInfo r = resourceInfoComposite.getInfo();
			if (!verifySave(r)) {
				return -1;
			}

			
			//fill resource info
			this.localRequest.setTitle(r.getTitle());
			this.localRequest.setAuthor(r.getAuthor());
			this.localRequest.setIsn(r.getIsn());
			this.localRequest.setYear(r.getYear());
			this.localRequest.setPublisher(r.getPublisher());
			//link to the searched bib record
			if (this.btnUseId.getSelection() && this.searchedResource != null) {
				this.localRequest.setBibId(searchedResource.getBibId());
			} else if (this.btnNoBibid.getSelection()) {
				this.localRequest.setBibId(-1);
			}
			//fill patron
			
			if (mode == 0) { //new request
				
				if (localSelectedPatron == null) {
					return -2;
				}

				// Branch and flags are read at save time because mode 0 never goes through the Add
				// button.
				localSelectedPatron.setBranchId(cmbForBranch.getData(cmbForBranch.getText()).toString());
				if (btnStatusNotify.getSelection()) {
					localSelectedPatron.setNotifyStatus('y');
				}
				if (btnReserveOnOrder.getSelection()) {
					localSelectedPatron.setReservation('y');
				}
				
				// The only patron in mode 0 becomes the record's first patron.
				this.localRequest.setFirstPatron(this.localSelectedPatron.getPtnId());
				// The count is taken before the patron is appended to the list.
				this.localRequest.setNumRequest(this.localRequest.getPatronList().size());
				this.localRequest.getPatronList().add(this.localSelectedPatron);
				
				// A positive return is the new request id and counts as success; any other value
				// rolls back.
				int reqId = workflow.newRequest();
				if (reqId > 0) {
					this.localRequest.setReqId(reqId);
					db.commit();
					return 1;
				} else {
					db.rollback();
				}
				
			} else {
				
				// Modes other than 0 take the edit path, which likewise treats a positive return
				// as success.
				int reqId = workflow.editRequest();
				if (reqId > 0) {
					db.commit();
					return 1;
				} else {
					db.rollback();
				}
			}
		} catch (SQLException e) {
			Logger.getLogger(RequestEditor.class).error("Commit error after save request", e);
		}
		
		// Removes the patron appended above in mode 0 so a retried save does not add it twice.
		if (localSelectedPatron != null) {
			this.localRequest.getPatronList().remove(localSelectedPatron);
		}
		if (mode == 0 && this.localSelectedPatron == null) {
			this.localRequest.getPatronList().clear();
		}
		
		// Resets the count to match the list after the cleanup.
		this.localRequest.setNumRequest(this.localRequest.getPatronList().size());
		
		return -1;
	}
}
