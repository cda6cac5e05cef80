/*
 * Shows the purchase orders of one branch and fiscal year in an upper table and the orders of the
 * selected PO in a lower table, with a toolbar to create, edit, view, cancel, invoice, receive and
 * print. The constructor builds the widgets and then loads branches. loadBranchList picks the
 * first branch and calls loadPO, which stores the branch's open year in the shared year field and
 * refills the PO table through loadPOTable. Both tables are virtual and are drawn from POTableList
 * and orderTableList, so a refresh clears a list and resets the row count. Selecting a PO row runs
 * tableSelect, which fills the order table and enables buttons by status; most actions then reload
 * the PO list, empty the order table and disable the buttons, so the user must select a row again.
 */
package com.lm.acquisition.order.ui;

import com.lm.acquisition.common.FundOperator;
import com.lm.acquisition.common.OrderOperator;
import com.lm.acquisition.common.record.AcqOrderRecord;
import com.lm.acquisition.common.record.AcqPORecord;
import com.lm.acquisition.common.ui.FundPaidDialog;
import com.lm.acquisition.order.PrintPO;
import com.lm.acquisition.order.controller.OrderManagementWorkFlow;
import com.lm.acquisition.order.ui.history.POHistoryDialog;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmSession;
import com.lm.common.dboperator.bean.BranchRecord;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;

import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * Purpose: UI class for Order Management part shows list of orders.
 * 			Allows user to create,edit,view,cancel and process orders .
 */
public class OrderingManagementComposite extends Composite {

	/**
	 * Localised labels and messages, looked up with the language and country from Config when the
	 * composite is constructed.
	 */
	private ResourceBundle messages = ResourceBundle.getBundle
	("com.lm.acquisition.order.message.OrderResourceBundle", new Locale(Config.getLanguage(), Config.getCountry()));
	private Table POTable;
	private Table orderTable;
	/**
	 * Read-only branch combo; each item text is mapped by setData to its branch id, which handlers
	 * read back with getData(getText()).
	 */
	private Combo cmbBranch;
	/**
	 * Backing lists for the virtual tables: row i shows element i, and handlers index POTableList
	 * with POTable's selection index. They are registered once with TableOperator, so they are
	 * cleared and refilled in place, never replaced.
	 */
	private ArrayList<AcqPORecord> POTableList = new ArrayList<AcqPORecord>();
	private ArrayList<AcqOrderRecord> orderTableList = new ArrayList<AcqOrderRecord>();
	/**
	 * Every button except Create starts disabled and is switched by setButton and tableSelect;
	 * Create depends only on whether the branch has an open year.
	 */
	private Button btnCreate;
	private Button btnEdit;
	private Button btnView;
	private Button btnProcessInvoice;
	private Button btnCancel;
	private Button btnReceive;
	private Button btnPrint;
	private Text txtFiscalYear;
	/**
	 * Open fiscal year of the current branch, set by loadPO and used when creating POs, reloading
	 * the table and opening history; it may be empty.
	 */
	private String year;
	

	/**
	 * Create the composite
	 * <p>
	 * UI for Order Management
	 * 
	 * @param parent
	 * @param style
	 */
	public OrderingManagementComposite(Composite parent, int style) {
		super(parent, style);
		// createContents must run first because loadBranchList fills cmbBranch and the PO table it
		// creates.
		createContents();
		loadBranchList();
	}	

	/**
	 * Create contents of the composite.
	 */
	private void createContents() {

		// The form layout stacks the toolbar, the PO table and the order table from top to bottom.
		this.setLayout(new FormLayout());

		Composite toolbarComposite = new Composite(this, SWT.NONE);
		final Composite poTableComposite = new Composite(this, SWT.NONE);
		final Composite orderTableComposite = new Composite(this, SWT.NONE);
		
		FormData fd_toolbarComposite = new FormData();
		fd_toolbarComposite.bottom = new FormAttachment(toolbarComposite, 45);
		fd_toolbarComposite.top = new FormAttachment(0, 10);
		fd_toolbarComposite.left = new FormAttachment(0, 10);
		fd_toolbarComposite.right = new FormAttachment(100, -10);
		toolbarComposite.setLayoutData(fd_toolbarComposite);
		toolbarComposite.setLayout(new FormLayout());

		poTableComposite.setLayout(new FillLayout(SWT.HORIZONTAL));
		FormData fd_poTableComposite = new FormData();
		// The PO table runs from 5 px below the toolbar to 300 px above the bottom edge, and the
		// order table takes the rest. For an 800 px high composite the PO table ends at 500 and
		// the order table runs from 510 to 770.
		fd_poTableComposite.bottom = new FormAttachment(100, -300);
		fd_poTableComposite.top = new FormAttachment(toolbarComposite, 5);
		fd_poTableComposite.left = new FormAttachment(0, 10);
		fd_poTableComposite.right = new FormAttachment(100, -10);
		poTableComposite.setLayoutData(fd_poTableComposite);

		// Buttons are placed right to left: Print sits 5 px from the right edge, and each later
		// button's right side is 5 px left of the button before it, so the row reads Create, Edit,
		// View, Cancel, Process Invoice, Receive, Print.
		btnPrint = new Button(toolbarComposite, SWT.NONE);
		btnPrint.setEnabled(false);
		FormData fd_btnPrint = new FormData();
		fd_btnPrint.top = new FormAttachment(0, 10);
		fd_btnPrint.right = new FormAttachment(100, -5);
		btnPrint.setLayoutData(fd_btnPrint);
		btnPrint.setText("&Print");

		btnReceive = new Button(toolbarComposite, SWT.NONE);
		btnReceive.setEnabled(false);
		FormData fd_btnReceive = new FormData();
		fd_btnReceive.top = new FormAttachment(0, 10);
		fd_btnReceive.right = new FormAttachment(btnPrint, -5, SWT.LEFT);
		btnReceive.setLayoutData(fd_btnReceive);
		btnReceive.setText("&Receive Order");

		btnProcessInvoice = new Button(toolbarComposite, SWT.NONE);
		btnProcessInvoice.setEnabled(false);
		FormData fd_btnProcessInvoice = new FormData();
		fd_btnProcessInvoice.top = new FormAttachment(0, 10);
		fd_btnProcessInvoice.right = new FormAttachment(btnReceive, -5, SWT.LEFT);
		btnProcessInvoice.setLayoutData(fd_btnProcessInvoice);
		btnProcessInvoice.setText("Process &Invoice");

		btnCancel = new Button(toolbarComposite, SWT.NONE);
		btnCancel.setEnabled(false);
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.top = new FormAttachment(0, 10);
		fd_btnCancel.right = new FormAttachment(btnProcessInvoice, -5, SWT.LEFT);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Cance&l Order");

		btnView = new Button(toolbarComposite, SWT.NONE);
		btnView.setEnabled(false);
		FormData fd_btnView = new FormData();
		fd_btnView.top = new FormAttachment(0, 10);
		fd_btnView.right = new FormAttachment(btnCancel, -5, SWT.LEFT);
		btnView.setLayoutData(fd_btnView);
		btnView.setText("&View");

		btnEdit = new Button(toolbarComposite, SWT.NONE);
		btnEdit.setEnabled(false);
		FormData fd_btnEdit = new FormData();
		fd_btnEdit.top = new FormAttachment(0, 10);
		fd_btnEdit.right = new FormAttachment(btnView, -5, SWT.LEFT);
		btnEdit.setLayoutData(fd_btnEdit);
		btnEdit.setText("&Edit");

		btnCreate = new Button(toolbarComposite, SWT.NONE);
		FormData fd_btnCreate = new FormData();
		fd_btnCreate.top = new FormAttachment(0, 10);
		fd_btnCreate.right = new FormAttachment(btnEdit, -5, SWT.LEFT);
		btnCreate.setLayoutData(fd_btnCreate);
		btnCreate.setText("&Create");

		// Branch Combo for display branch list
		Label lblBranch = new Label(toolbarComposite, SWT.NONE);
		FormData fd_lblBranch = new FormData();
		fd_lblBranch.right = new FormAttachment(0, 70);
		fd_lblBranch.top = new FormAttachment(0, 15);
		fd_lblBranch.left = new FormAttachment(0, 5);
		lblBranch.setLayoutData(fd_lblBranch);
		lblBranch.setText(messages.getString("Label.Branch"));

		// Read-only, so the text can only be one of the added items, which are exactly the keys
		// stored with setData.
		cmbBranch = new Combo(toolbarComposite, SWT.READ_ONLY);
		FormData fd_cmbBranch = new FormData();
		fd_cmbBranch.top = new FormAttachment(btnCreate, 0, SWT.TOP);
		fd_cmbBranch.left = new FormAttachment(lblBranch, 5, SWT.RIGHT);
		cmbBranch.setLayoutData(fd_cmbBranch);
		
		//Fiscal Year
		Label lblFiscalYear = new Label(toolbarComposite, SWT.NONE);
		FormData fd_lblFiscalYear = new FormData();
		fd_lblFiscalYear.bottom = new FormAttachment(lblBranch, 0, SWT.BOTTOM);
		fd_lblFiscalYear.left = new FormAttachment(cmbBranch, 5, SWT.RIGHT);
		lblFiscalYear.setLayoutData(fd_lblFiscalYear);
		lblFiscalYear.setText(messages.getString("Label.FiscalYear"));
		
		txtFiscalYear = new Text(toolbarComposite, SWT.BORDER);
		// Display only; the value comes from loadPO.
		txtFiscalYear.setEnabled(false);
		FormData fd_txtFiscalYear = new FormData();
		fd_txtFiscalYear.top = new FormAttachment(btnCreate, 0, SWT.TOP);
		fd_txtFiscalYear.left = new FormAttachment(lblFiscalYear, 5, SWT.RIGHT);
		txtFiscalYear.setLayoutData(fd_txtFiscalYear);

		// Order table container
		orderTableComposite.setLayout(new FillLayout(SWT.HORIZONTAL));
		FormData fd_orderTableComposite = new FormData();
		fd_orderTableComposite.top = new FormAttachment(poTableComposite, 10);
		fd_orderTableComposite.bottom = new FormAttachment(100, -30);
		fd_orderTableComposite.left = new FormAttachment(0, 10);
		fd_orderTableComposite.right = new FormAttachment(100, -10);
		orderTableComposite.setLayoutData(fd_orderTableComposite);

		// PO Table
		POTable = new Table(poTableComposite, SWT.BORDER | SWT.VIRTUAL | SWT.FULL_SELECTION);
		POTable.setHeaderVisible(true);
		POTable.setLinesVisible(true);

		TableColumn tblclmnPOId = new TableColumn(POTable, SWT.CENTER);
		tblclmnPOId.setWidth(160);
		tblclmnPOId.setText(messages.getString("Table.POID"));

		TableColumn tblclmnVendorid = new TableColumn(POTable, SWT.NONE);
		tblclmnVendorid.setWidth(160);
		tblclmnVendorid.setText(messages.getString("Table.VendorID"));

		TableColumn tblclmnOrderCount = new TableColumn(POTable, SWT.NONE);
		tblclmnOrderCount.setWidth(86);
		tblclmnOrderCount.setAlignment(SWT.RIGHT);
		tblclmnOrderCount.setText(messages.getString("Table.OrderCount"));

		TableColumn tblclmnPO_Price = new TableColumn(POTable, SWT.NONE);
		tblclmnPO_Price.setWidth(105);
		tblclmnPO_Price.setAlignment(SWT.RIGHT);
		tblclmnPO_Price.setText(messages.getString("Table.POPrice"));

		TableColumn tblclmnOrderBy = new TableColumn(POTable, SWT.NONE);
		tblclmnOrderBy.setWidth(171);
		tblclmnOrderBy.setText(messages.getString("Table.OrderBy"));

		TableColumn tblclmnPostatus = new TableColumn(POTable, SWT.NONE);
		tblclmnPostatus.setWidth(100);
		tblclmnPostatus.setText(messages.getString("Table.POStatus"));

		// Order table
		orderTable = new Table(orderTableComposite, SWT.BORDER | SWT.VIRTUAL | SWT.FULL_SELECTION);
		orderTable.setHeaderVisible(true);
		orderTable.setLinesVisible(true);

		TableColumn tblclmnOrderID = new TableColumn(orderTable, SWT.NONE);
		tblclmnOrderID.setWidth(80);
		tblclmnOrderID.setText(messages.getString("Table.OrderID"));

		TableColumn tblclmnTitleAuthor = new TableColumn(orderTable, SWT.NONE);
		tblclmnTitleAuthor.setWidth(300);
		tblclmnTitleAuthor.setText(messages.getString("Table.TitleAuthor"));

		TableColumn tblclmnIsbnIssn = new TableColumn(orderTable, SWT.NONE);
		tblclmnIsbnIssn.setWidth(122);
		tblclmnIsbnIssn.setText(messages.getString("Table.ISN"));

		TableColumn tblclmnResType = new TableColumn(orderTable, SWT.NONE);
		tblclmnResType.setWidth(110);
		tblclmnResType.setText(messages.getString("Table.ResType"));

		TableColumn tblclmnNetPrice = new TableColumn(orderTable, SWT.NONE);
		tblclmnNetPrice.setWidth(110);
		tblclmnNetPrice.setAlignment(SWT.RIGHT);
		tblclmnNetPrice.setText(messages.getString("Table.Net"));

		TableColumn tblclmnCopy = new TableColumn(orderTable, SWT.NONE);
		tblclmnCopy.setWidth(110);
		tblclmnCopy.setAlignment(SWT.RIGHT);
		tblclmnCopy.setText(messages.getString("Table.Copy"));

		TableColumn tblclmnNote_1 = new TableColumn(orderTable, SWT.NONE);
		tblclmnNote_1.setWidth(137);
		tblclmnNote_1.setText(messages.getString("Table.Note"));

		// Links each table to its backing list, so after setItemCount the rows are drawn from the
		// list contents.
		TableOperator.addListenerSetData(POTable, POTableList);
		TableOperator.addListenerSetData(orderTable, orderTableList);
		
		// Menu
		Menu menu = new Menu(POTable);
		POTable.setMenu(menu);

		final MenuItem menuSelect = new MenuItem(menu, SWT.NONE);
		menuSelect.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// show fund paid dialog
				int index = POTable.getSelectionIndex();
				// A selection index of -1 means no row is selected.
				if(index != -1){
					FundPaidDialog dlg = new FundPaidDialog(getShell());
					dlg.open(POTableList.get(index).getPOId());
				}			
			}
		});
		menuSelect.setText("View Fund Paid");
		
		//View PO History
		MenuItem menuHistory = new MenuItem(menu, SWT.NONE);
		menuHistory.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				//open PO history window
				POHistoryDialog dlg = new POHistoryDialog(getShell(), cmbBranch.getData(cmbBranch.getText()).toString(), year);
				dlg.open();
			}
		});
		menuHistory.setText("View History");
		
		menu.addMenuListener(new MenuListener() {

			@Override
			public void menuHidden(MenuEvent event) {
			}

			@Override
			public void menuShown(MenuEvent event) {
				// The enabled state is recomputed each time the menu opens: View Fund Paid is
				// enabled only when the selected PO has status 'p', and it is disabled when
				// nothing is selected.
				int index = POTable.getSelectionIndex();
				boolean enabled = false;
				if (index != -1) {
					enabled = (POTableList.get(index).getPO_Status() == 'p');
				}
				menuSelect.setEnabled(enabled);
			}

		});
				
		// Events are registered only after every widget exists, because the listeners refer to
		// them; ConfigGui runs last so it reaches all child controls.
		registerEvents();
		ConfigGui.setControlProperties(this);
	}
	
	/*
	 * Events handler
	 */
	private void registerEvents() {
		
		//Selected change
		cmbBranch.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A new branch means a new open year and PO list; the old row selection no longer
				// applies, so the order table is emptied and the action buttons are disabled.
				loadPO(cmbBranch.getData(cmbBranch.getText()).toString());
				orderTable.setItemCount(0);
				setButton(false);		
			}	
		});
		
		POTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tableSelect();

			}
		});

		btnCreate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// create new PO record
				AcqPORecord poRecord = new AcqPORecord();
				// A new PO is marked as manually created and gets the current staff, the open year
				// and the selected branch before the editor opens.
				poRecord.setManualCreate(); //set manual create
				poRecord.setOrder_By(LmSession.getCurrentStaff().getStaffId());
				poRecord.setPOYear(year);
				poRecord.setBranchID(cmbBranch.getData(cmbBranch.getText()).toString());		
				// The integer passed to EditPurchaseOrder picks the mode; this file passes 3 to
				// create, 2 to edit and 1 to view.
				EditPurchaseOrder editPurchaseOrder = new EditPurchaseOrder(getShell(), poRecord,
						3 );       			
        		editPurchaseOrder.open();	
        		// The reload runs after open returns, so the table shows what the dialog saved;
        		// rebuilding the rows drops the selection, so the order table and buttons are
        		// reset too.
        		loadPOTable(year); //after create
        		orderTable.setItemCount(0);
        		setButton(false);	
			}
		});

		btnEdit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// clicked edit button
				if(POTable.getSelectionIndex()!= -1){
					EditPurchaseOrder editPO = new EditPurchaseOrder(
							getShell(), POTableList.get(POTable.getSelectionIndex()),
							2 );
					editPO.open();
					loadPOTable(year); //after edit
				}
				orderTable.setItemCount(0);
				setButton(false);
				
			}
		});

		btnView.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// clicked view button
				if(POTable.getSelectionIndex()!= -1){
					EditPurchaseOrder editPO = new EditPurchaseOrder(
							getShell(), POTableList.get(POTable.getSelectionIndex()),
							1 );
					editPO.open();	
									
				}
				// Viewing does not reload the PO list, but the order table and buttons are still
				// reset, so the row must be selected again.
				orderTable.setItemCount(0);
				setButton(false);		
			}
		});
		
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (POTable.getSelectionIndex() != -1) {
					// The user confirms first and then picks a reason; a reason id of -1 stops the
					// cancellation with nothing changed.
					int ans = Messenger.ask(getShell(), messages.getString("Ask.CancelPO"));
					if (ans == SWT.YES) {
						ReasonDailog reasonUI = new ReasonDailog(getShell());
						int reasonId = reasonUI.open();				
						if (reasonId != -1) {
							// cancel PO
							AcqPORecord poRecord = POTableList.get(POTable.getSelectionIndex());
							// set reason id to selected order
							for (int i = 0; i < poRecord.countOrder(); i++) {
								poRecord.getOrderRecord(i).setReasonId(reasonId);
							}
							// A result of -1 from deletePO is shown as an error; the reload below
							// runs on every path, including when nothing was selected.
							if (OrderManagementWorkFlow.deletePO(poRecord, getShell()) == -1) {
								Messenger.error(getShell(),
										messages.getString("Error.CancelPO"));
							}				
						}
					}
				}
				loadPOTable(year); //after cancel
				orderTable.setItemCount(0);
				setButton(false);						
			}
		});
		
		btnProcessInvoice.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// show process invoice dialog
				int selectedIndex = POTable.getSelectionIndex();
				if (selectedIndex != -1) {
					ProcessInvoiceDialog PI = new ProcessInvoiceDialog(
							getShell());
					// The invoice dialog gets only the PO id, while the receive dialog below gets
					// the whole record.
					PI.open(POTableList.get(selectedIndex).getPOId());
					loadPOTable(year); //after process invoice
					orderTable.setItemCount(0);
					setButton(false);		
				}
			}
		});
		
		btnReceive.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int selectedIndex = POTable.getSelectionIndex();
				if (selectedIndex != -1) {
					//show receive order dialog
					ReceiveOrderDialog dlg = new ReceiveOrderDialog(
							getShell(), SWT.APPLICATION_MODAL | SWT.TITLE | SWT.CLOSE);
					dlg.open(POTableList.get(selectedIndex));
					loadPOTable(year); // after receive order 
					orderTable.setItemCount(0);
					setButton(false);		
				}
			}
		});

		btnPrint.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// print PO
				PrintPO print = new PrintPO();
				// This handler uses the selection index without checking it; Print is enabled only
				// through tableSelect, which runs when a row is selected.
				print.printPO(getShell(),POTableList.get(POTable.getSelectionIndex()).getPOId());
			}
		});
		
		POTable.addListener(SWT.MouseUp, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Button 2 is the middle mouse button.
				if(event.button == 2) {
					// open PO history window on middle click
					POHistoryDialog dlg = new POHistoryDialog(getShell(), cmbBranch.getData(cmbBranch.getText()).toString(), year);
					dlg.open();
				}
			}
		});		
	}
		
	// refresh PO table
	private void loadPOTable(String year) {
		ArrayList<AcqPORecord> POList = new ArrayList<AcqPORecord>();
		// Fetches the POs for the given year and the selected branch, filtered by
		// OrderOperator.PO_STATUS.
		POList = OrderOperator.loadPOList(OrderOperator.PO_STATUS,year, 
				3, cmbBranch.getData(cmbBranch.getText()).toString());	
		 // Late POs are checked on the fetched list before it is shown; a -1 result is only
		 // logged, and the list is still displayed.
		 if (OrderManagementWorkFlow.checkPOLate(POList) ==-1) {
		 						//can't update late
		 						Logger.getLogger(this.getClass()).error("Cannot update late PO");
		 			 	}
		// Refilled in place because the virtual-table listener holds this list object.
		POTableList.clear();
		POTableList.addAll(POList);
		// Setting the count to 0 first drops cached rows, so every row is redrawn from the new
		// data even when the count does not change; with 5 POs before and after, setItemCount(5)
		// alone would keep the old text.
		POTable.setItemCount(0);
		POTable.setItemCount(POTableList.size());
	}

	// refresh order table
	private void loadOrderTable() {
		orderTableList.clear();
		// Copies the selected PO's orders, so it needs a selected row.
		orderTableList.addAll(
				POTableList.get(POTable.getSelectionIndex()).getOrderList());
		orderTable.setItemCount(0);
		// The row count comes from countOrder, which must match the size of the copied order list.
		orderTable.setItemCount(POTableList.get(POTable.getSelectionIndex()).countOrder());
	}
	
	//load branch list
	private void loadBranchList(){
		// item text is the branch id, " - " and getTh_Name; for id B01 this gives "B01 - "
		// followed by that name.
		ArrayList<BranchRecord> branchList = OrderOperator.getBranchByStaff();
		String item;
		// Cleared first so that repeated calls from updatePermission do not add duplicate items.
		cmbBranch.removeAll();
		for(int i = 0; i < branchList.size(); i++){
			item = branchList.get(i).getBranchId() + " - " + branchList.get(i).getTh_Name();
			cmbBranch.add(item);
			cmbBranch.setData(item, branchList.get(i).getBranchId());
		}
		// The first branch is selected by default and its POs are loaded at once.
		cmbBranch.select(0);
		
		// display PO for first branch
		loadPO(cmbBranch.getData(cmbBranch.getText()).toString());
		
	}

	/**
	 * All action buttons are enabled first and then switched off by status: 'l' or 'o' disables
	 * Edit and Receive, 'c' disables Process Invoice, Receive and Print, and 'p' disables Edit,
	 * Process Invoice and Print. View and Cancel stay enabled for every status; for a 'c' PO,
	 * Edit, View and Cancel remain.
	 */
	private void tableSelect() {
		//load order
		loadOrderTable();
		setButton(true);
		
		//disable some button
		AcqPORecord PORecordSelected = POTableList.get(POTable.getSelectionIndex());
		//disable if late
		if(PORecordSelected.getPO_Status() == 'l'|| PORecordSelected.getPO_Status() == 'o'){
			btnEdit.setEnabled(false);
			btnReceive.setEnabled(false);
		}
		//disable if close
		if(PORecordSelected.getPO_Status() == 'c'){
			btnProcessInvoice.setEnabled(false);
			btnReceive.setEnabled(false);
			btnPrint.setEnabled(false);
		}
		//disable if pending
		if(PORecordSelected.getPO_Status() == 'p'){
			btnEdit.setEnabled(false);
			btnProcessInvoice.setEnabled(false);
			btnPrint.setEnabled(false);
		}
	}
	
	/**
	 * Create is not touched here; it follows the open year through setCreateEnable.
	 */
	private void setButton(boolean setting) {
		btnEdit.setEnabled(setting);
		btnView.setEnabled(setting);
		btnCancel.setEnabled(setting);
		btnProcessInvoice.setEnabled(setting);
		btnReceive.setEnabled(setting);
		btnPrint.setEnabled(setting);
	}
	
	private void loadPO(String branchId){
		year = FundOperator.getOpenYearByBranchId(branchId);
		// An empty or blank year means the branch has no open year, so Create is disabled, though
		// the PO table is still loaded with that year.
		if(year.trim().length() == 0){
			setCreateEnable(false);
		}
		else{
			setCreateEnable(true);
		}
		txtFiscalYear.setText(year);
		loadPOTable(year);
	}
	
	private void setCreateEnable(boolean enabled){
		btnCreate.setEnabled(enabled);
	}
	/**
	 * Rebuilds the branch list, which reloads the year and POs for the first branch, and clears
	 * the order table and action buttons.
	 */
	public void updatePermission(){
		loadBranchList();
		orderTable.setItemCount(0);
		setButton(false);
	}
}
