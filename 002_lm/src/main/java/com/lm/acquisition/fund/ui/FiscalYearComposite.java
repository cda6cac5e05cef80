/*
 * An SWT panel that lists the fiscal-year records returned by FundManagementWorkFlow in a
 * single-selection table, with buttons to create, open, edit, view, delete, transfer and close the
 * selected year. fillerTable turns each record into a row and also stores it in fiscalMap under
 * its fiscal id. The table's selection listener reads the hidden id column, sets selectedFiscalId,
 * looks the record up in fiscalMap and enables buttons according to its status. Each button
 * handler acts on selectedFiscalId, so it depends on a row having been selected first. Most
 * handlers finish with refresh, which resets the selection and buttons and reloads the table.
 */
package com.lm.acquisition.fund.ui;

import com.ibm.icu.text.SimpleDateFormat;
import com.lm.acquisition.common.AcqCodes;
import com.lm.acquisition.common.record.FiscalYearRecord;
import com.lm.acquisition.fund.FundManagementWorkFlow;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmetadata.BranchAndLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class FiscalYearComposite extends Composite {
	private Button btnnew;
	private Button btnedit;
	private Button btnview;
	private Button btndel;
	private Button btntransfer;
	private Table tbl;
	private Button btnclose;

	/**
	 * The FormLayout must be set before createcomponent runs, because every child control it
	 * builds is positioned through FormData attachments.
	 */
	public FiscalYearComposite(Composite parent,int style) {
		super(parent, style);
		setLayout(new FormLayout());
		createcomponent();
	}

	/**
	 * SWT's Composite.checkSubclass throws when it is subclassed from outside SWT's own packages.
	 * The empty override lets this class extend Composite.
	 */
	@Override
	protected void checkSubclass() {

	}

	private FundManagementWorkFlow fundMngWorkFlow=new FundManagementWorkFlow();
	/**
	 * A value of -1 means no row is chosen. The table listener sets it from the selected row, and
	 * refresh sets it back to -1.
	 */
	private int selectedFiscalId=-1;
	private ArrayList<FiscalYearRecord> fiscalYearRecords;
	/**
	 * Maps each fiscal id to its record. The selection listener reads status and remain from it,
	 * and the close and transfer handlers read year and branch id from it.
	 */
	private Map<Integer, FiscalYearRecord> fiscalMap=new HashMap<Integer, FiscalYearRecord>();
	/**
	 * The bundle is resolved once per instance, using the language and country from Config, and it
	 * supplies every header and message key used below.
	 */
	private ResourceBundle messages=ResourceBundle.getBundle("com.lm.acquisition.fund.message.AcquisitionFundResources",new Locale(Config.getLanguage(),Config.getCountry()));
	private Button btnopen;
	private void createcomponent() {
		ConfigGui.setControlProperties( (getParent().getChildren()));
		//Create buttons
		btntransfer = new Button(this, SWT.NONE);
		btntransfer.setEnabled(false);
		btntransfer.setText("&Transfer");
		// The buttons are laid out right to left along a 5-to-29 pixel strip. Transfer is pinned
		// to the right edge, 70 pixels wide. Each following button attaches its right side 5
		// pixels left of the previous button's left side, and its left side 70 pixels left of
		// that, which makes it 65 pixels wide.
		FormData fd_btntransfer = new FormData();
		fd_btntransfer.top = new FormAttachment(0,5);
		fd_btntransfer.left = new FormAttachment(100,-75);
		fd_btntransfer.right = new FormAttachment(100, -5);
		btntransfer.setLayoutData(fd_btntransfer);
		
		btnclose = new Button(this, SWT.NONE);
		btnclose.setEnabled(false);
		btnclose.setText("Fiscal year &closing");
		FormData fd_btnclose = new FormData();
		fd_btnclose.right = new FormAttachment(btntransfer, -5, SWT.LEFT);
		// The left offset of -155 against the right offset of -5 makes this button 150 pixels
		// wide, wider than the others.
		fd_btnclose.left = new FormAttachment(btntransfer, -155, SWT.LEFT);
		fd_btnclose.top = new FormAttachment(0,5);
		fd_btnclose.bottom = new FormAttachment(0,29);
		btnclose.setLayoutData(fd_btnclose);
		
		btndel = new Button(this, SWT.NONE);
		btndel.setEnabled(false);
		btndel.setText("&Delete");
		FormData fd_btndel = new FormData();
		fd_btndel.top = new FormAttachment(0,5);
		fd_btndel.bottom = new FormAttachment(0,29);
		fd_btndel.left = new FormAttachment(btnclose, -70, SWT.LEFT);
		fd_btndel.right = new FormAttachment(btnclose, -5, SWT.LEFT);
		btndel.setLayoutData(fd_btndel);
		
		btnview = new Button(this, SWT.NONE);
		btnview.setEnabled(false);
		btnview.setText("&View");
		FormData fd_btnview = new FormData();
		fd_btnview.top = new FormAttachment(0,5);
		fd_btnview.bottom = new FormAttachment(0,29);
		fd_btnview.left = new FormAttachment(btndel, -70, SWT.LEFT);
		fd_btnview.right = new FormAttachment(btndel, -5, SWT.LEFT);
		btnview.setLayoutData(fd_btnview);
		
		btnedit = new Button(this, SWT.NONE);
		btnedit.setEnabled(false);
		btnedit.setText("&Edit");
		
		FormData fd_btnedit = new FormData();
		fd_btnedit.top = new FormAttachment(0,5);
		fd_btnedit.bottom = new FormAttachment(0,29);
		fd_btnedit.left = new FormAttachment(btnview, -70, SWT.LEFT);
		fd_btnedit.right = new FormAttachment(btnview, -5, SWT.LEFT);
		btnedit.setLayoutData(fd_btnedit);
		
		btnopen = new Button(this, SWT.NONE);
		FormData fd_btnOpen = new FormData();
		// Open and New set no top and bottom pair of their own. They align to Transfer's bottom
		// and top edges respectively.
		fd_btnOpen.bottom = new FormAttachment(btntransfer, 0, SWT.BOTTOM);
		fd_btnOpen.right = new FormAttachment(btnedit, -5, SWT.LEFT);
		fd_btnOpen.left = new FormAttachment(btnedit, -70, SWT.LEFT);
		btnopen.setLayoutData(fd_btnOpen);
		btnopen.setText("&Open");
		btnopen.setEnabled(false);
		btnnew = new Button(this, SWT.NONE);
		btnnew.setText("&New");
		FormData fd_btnnew = new FormData();
		fd_btnnew.top = new FormAttachment(btntransfer,0,SWT.TOP);
		fd_btnnew.left = new FormAttachment(btnopen, -70, SWT.LEFT);
		fd_btnnew.right = new FormAttachment(btnopen, -5, SWT.LEFT);
		btnnew.setLayoutData(fd_btnnew);
		
		//Create table
		tbl = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE | SWT.VIRTUAL);
		FormData fd_tbl = new FormData();
		// Starting the table at 34 pixels leaves a 5-pixel gap below the 29-pixel button strip.
		fd_tbl.top = new FormAttachment(0,34);
		fd_tbl.left = new FormAttachment(0,5);
		fd_tbl.right = new FormAttachment(100, -5);
		fd_tbl.bottom = new FormAttachment(100, -5);
		tbl.setLayoutData(fd_tbl);
		tbl.setLinesVisible(true);
		tbl.setHeaderVisible(true);
		TableColumn idTableColumn = new TableColumn(tbl, SWT.NONE);
		// With a width of zero this column is hidden, but it still holds the fiscal id text that
		// the selection listener parses.
		idTableColumn.setWidth(0);
		idTableColumn.setText(messages.getString("TableHead.Fiscal.ID"));
		
		TableColumn yearTableColumn = new TableColumn(tbl, SWT.NONE);
		yearTableColumn.setAlignment(SWT.CENTER);
		yearTableColumn.setWidth(120);
		yearTableColumn.setText(messages.getString("TableHead.Fiscal.FiscalYear"));
		
		TableColumn branchTableColumn = new TableColumn(tbl, SWT.CENTER);
		branchTableColumn.setWidth(150);
		branchTableColumn.setText(messages.getString("TableHead.Fiscal.Branch"));
		
		TableColumn amountTableColumn = new TableColumn(tbl, SWT.RIGHT);
		amountTableColumn.setWidth(120);
		amountTableColumn.setText(messages.getString("TableHead.Fiscal.Amount"));
		
		TableColumn startDateTableColumn = new TableColumn(tbl, SWT.NONE);
		startDateTableColumn.setAlignment(SWT.CENTER);
		startDateTableColumn.setWidth(120);
		startDateTableColumn.setText(messages.getString("TableHead.Fiscal.StartDate"));

		TableColumn endDateTableColumn = new TableColumn(tbl, SWT.NONE);
		endDateTableColumn.setAlignment(SWT.CENTER);
		endDateTableColumn.setWidth(120);
		endDateTableColumn.setText(messages.getString("TableHead.Fiscal.EndDate"));		
		
		TableColumn statusTableColumn = new TableColumn(tbl, SWT.CENTER);
		statusTableColumn.setWidth(120);
		statusTableColumn.setText(messages.getString("TableHead.Fiscal.Status"));
		// The rows are filled before the listeners are attached.
		fillerTable();
		addListener();
	}
	private void addListener() {
		tbl.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {
				TableItem [] selection=tbl.getSelection();
				// When nothing is selected there is no id to read, so all button states are left
				// as they are.
				if(selection.length==0){
					return;
				}
				selectedFiscalId=Integer.parseInt(selection[0].getText(0));
				// A status of 'o' allows edit and transfer but not open or delete. Close is
				// allowed only when remain is exactly 0, so a record with a remaining amount of
				// 150 keeps Close disabled.
				if(fiscalMap.get(selectedFiscalId).getStatus()=='o'){
					btnopen.setEnabled(false);
					btnedit.setEnabled(true);
					btntransfer.setEnabled(true);
					btndel.setEnabled(false);
					if(fiscalMap.get(selectedFiscalId).getRemain()==0){
						btnclose.setEnabled(true);
					}
					else{
						btnclose.setEnabled(false);
					}
				}
				else if(fiscalMap.get(selectedFiscalId).getStatus()=='n'){
					btntransfer.setEnabled(false);
					btnclose.setEnabled(false);
					btnopen.setEnabled(true);
					btndel.setEnabled(true);
					btnedit.setEnabled(true);
				}
				else{// not active
					btnopen.setEnabled(false);
					btnedit.setEnabled(false);
					btntransfer.setEnabled(false);
					btnclose.setEnabled(false);
					btndel.setEnabled(true);
				}
				// View is enabled for every selected row, whatever its status.
				btnview.setEnabled(true);
			}
			
		});
		
		/** new
		 */
		btnnew.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// After open returns, refresh reloads every row and clears the selection.
				NewFiscalDialog dlg=new NewFiscalDialog(getShell(),getStyle());
				dlg.open();
				refresh();
			}
		});
		/** edit
		 */
		btnedit.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				EditFiscalDialog dlg=new EditFiscalDialog(getShell(),getStyle(),selectedFiscalId);
				dlg.open();
				refresh();
			}
		});
		btnview.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e){
				ViewFiscalDialog dlg=new ViewFiscalDialog(getShell(),getStyle(),selectedFiscalId);
				dlg.open();
			}
		});	
		btnclose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e){
				// This flag stays 1 only in these cases: there is no ordered PO, the user
				// confirms, and either no created PO exists or the user agrees to the transfer and
				// a next fiscal year exists. For example, getOrderedPO returning 3 shows the
				// OnOrder warning formatted with 3 and blocks the close.
				int canCloseFiscal=1;
				int orderedPo=fundMngWorkFlow.getOrderedPO(selectedFiscalId);
				if(orderedPo>0){
					Messenger.info(getShell(), String.format(messages.getString("Warning.OnOrder"),orderedPo));
					canCloseFiscal=-1;
				}
				else{
					int confirmClose=Messenger.ask(getShell(), "Close fiscal year", messages.getString("Ask.CloseFiscal"));
					if(confirmClose==SWT.YES){
						int createdPo=fundMngWorkFlow.getCreatedPO(selectedFiscalId);
						if(createdPo>0){
							int tranferItemAns=Messenger.ask(getShell(), "Transfer order", String.format(messages.getString("Ask.TransferOrder"),createdPo));
							if(tranferItemAns==SWT.YES){
								// A return of -1 from getNextFiscalId, for this year and branch,
								// is treated as no following fiscal year, so the created orders
								// have nowhere to go and the close is blocked.
								if(fundMngWorkFlow.getNextFiscalId(fiscalMap.get(selectedFiscalId).getYear(),fiscalMap.get(selectedFiscalId).getBranchId())==-1){
									Messenger.info(getShell(), "Warning", messages.getString("Warning.CreateNextYear"));
									canCloseFiscal=-1;
								}
								else{
									TransferMethodDialog transferMth =new TransferMethodDialog(getShell(), selectedFiscalId);
									int[] result=transferMth.open();
									if(result[0]!=-1){
										// The dialog's two result values are passed in reverse
										// order, result[1] then result[0], together with a note
										// that names the year being closed.
										fundMngWorkFlow.transferAllByMethod(selectedFiscalId, result[1], result[0],"[System]Close fiscal year "+fiscalMap.get(selectedFiscalId).getYear());
									}
								}
							}
							else{
								canCloseFiscal=-1;
							}
						}
							//Call method check paid PO
						fundMngWorkFlow.getPaidPO(selectedFiscalId);
					}
					else{
						canCloseFiscal=-1;
					}
				}
				// Whether or not the close went ahead, refresh runs next, so the table shows the
				// current statuses.
				if(canCloseFiscal==1){
					fundMngWorkFlow.closeFiscalYear(selectedFiscalId);
					Messenger.info(getShell(), "Close fiscal year", messages.getString("Warning.ClosedFiscal"));
				}
				refresh();
			}
		});
		btntransfer.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e){
				// The destination is the next fiscal year for the same year and branch. Without
				// one, the user is asked to create it first.
				int destFiscalId =fundMngWorkFlow.getNextFiscalId(fiscalMap.get(selectedFiscalId).getYear(),fiscalMap.get(selectedFiscalId).getBranchId());
				if(destFiscalId!=-1){
					TransferManageDialog dlg=new TransferManageDialog(getShell(), SWT.NONE,selectedFiscalId,destFiscalId);
					dlg.open();
				}
				else{
					Messenger.info(getShell(), "Warning", messages.getString("Warning.CreateNextYear"));
				}
				refresh();
			}
		});
		btndel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e){
				int confirmDelete=Messenger.ask(getShell(), "Delete fiscal year", messages.getString("Ask.DeleteFiscal"));
				if(confirmDelete==SWT.YES){
					// A result of -2 reports the year as in use, and 0 reports it as deleted and
					// reloads the table. Any other result shows nothing and leaves the table
					// unchanged.
					int result =fundMngWorkFlow.deleteFiscalYear(selectedFiscalId,"");
					if(result==-2){
						Messenger.info(getShell(), messages.getString("Warning.UsedFiscal"));		
					}
					else if(result==0){
						Messenger.info(getShell(), messages.getString("Warning.DeletedFiscal"));
						refresh();
					}
				}
			}
		});
		btnopen.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e){
				// Only a result of 0 reloads the table. Any other result shows the CloseYearBefore
				// message and leaves the current selection and buttons as they were.
				int result =fundMngWorkFlow.openFiscalYear(selectedFiscalId);
				if(result==0){
					refresh();
				}
				else{
					Messenger.info(getShell(), messages.getString("Warning.CloseYearBefore"));
				}
			}
		});
	}
	/**
	 * Each row is inserted at index 0, so the table shows records in reverse order of the
	 * retrieved list: records returned as A, B, C appear as C, B, A. The local map exists only to
	 * reach the new item while setting its cells. Two records sharing an id would both produce
	 * rows, but only the later one stays in either map.
	 */
	public void fillerTable() {
		Map<String, TableItem> tableItemName=new HashMap<String, TableItem>();
		fiscalYearRecords=fundMngWorkFlow.retrieveAllFiscalRecord();
		for (int i = 0; i < fiscalYearRecords.size(); i++) {
			String name="tableItem"+fiscalYearRecords.get(i).getFiscalId();
			String branchName=BranchAndLocation.convertBranchOrLocIdToFullDesc(fiscalYearRecords.get(i).getBranchId()+"???");
			tableItemName.put(name,new TableItem(tbl, SWT.NONE,0));
			tableItemName.get(name).setText(0,Integer.toString(fiscalYearRecords.get(i).getFiscalId()));
			tableItemName.get(name).setText(1,fiscalYearRecords.get(i).getYear());
			tableItemName.get(name).setText(2,branchName);
			tableItemName.get(name).setText(3,StringOperator.toDecimalString(fiscalYearRecords.get(i).getAmount(),true));
			// Both dates use the same fixed yyyy-MM-dd pattern with an English locale, so the
			// format does not change with the configured language.
			tableItemName.get(name).setText(4,new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH).format(fiscalYearRecords.get(i).getStartDate()));
			tableItemName.get(name).setText(5,new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH).format(fiscalYearRecords.get(i).getEndDate()));
			tableItemName.get(name).setText(6,AcqCodes.getFiscalYearStatus(fiscalYearRecords.get(i).getStatus()));
			// Entries are added or overwritten by id but never removed here, so fiscalMap builds
			// up across calls to refresh.
			fiscalMap.put(fiscalYearRecords.get(i).getFiscalId(),fiscalYearRecords.get(i));
		}
	}
	public void refresh(){
		// The selection and buttons are reset before the rows are removed. Removing rows in code
		// does not notify the table's selection listener, so the buttons would otherwise still
		// reflect the removed row.
		selectedFiscalId=-1;
		btnopen.setEnabled(false);
		btnedit.setEnabled(false);
		btnview.setEnabled(false);
		btndel.setEnabled(false);
		btnclose.setEnabled(false);
		btntransfer.setEnabled(false);
		tbl.removeAll();
		fillerTable();
	}
}
