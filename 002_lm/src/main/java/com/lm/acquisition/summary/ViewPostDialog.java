/*
 * Shows the caller's purchase orders in an SWT dialog, lets the user inspect each one's orders,
 * details and per-fund totals, and returns the list once the user finishes. open copies the
 * incoming POs into POList, createContents builds the widgets, and an event loop runs until the
 * shell is disposed. Selecting a PO row stores its index in selectedPO, and loadOrder then refills
 * OrderList, the info composite and the fund table from that record. A double-click swaps the top
 * half from the PO list to the info panel, and Back swaps it again. Finish stays disabled until
 * Print or a confirmed Email enables it, and only Finish sets the returned list.
 */
package com.lm.acquisition.summary;

import com.lm.acquisition.common.record.AcqOrderLocFundRecord;
import com.lm.acquisition.common.record.AcqOrderRecord;
import com.lm.acquisition.common.record.AcqPORecord;
import com.lm.acquisition.common.ui.LMOrderTable;
import com.lm.acquisition.common.ui.LMPOTable;
import com.lm.acquisition.common.ui.POInfoComposite;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.DialogSimpleText;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ViewPostDialog extends Dialog {
	/**
	 * Stays null unless Finish runs, so closing the shell any other way makes open return null.
	 */
	protected ArrayList<AcqPORecord> result=null;
	protected Shell shlPost;
	private Table tablePO;
	private Table tableFund;
	private Table tableOrder;
	private Button btnEmail;
	private Button btnPrint;
	private Button btnFinish;
	private POInfoComposite poComposite;
	private Composite comMainPO;
	private Composite comMainPOInfo;
	private Button btnBack;
	/**
	 * Created once in the constructor and only appended to, so the same list object given to
	 * TableOperator stays the one the PO table reads.
	 */
	private ArrayList<AcqPORecord> POList=null;
	/**
	 * Holds the orders of the selected PO; loadOrder clears and refills it in place rather than
	 * reassigning it, keeping the reference handed to TableOperator valid.
	 */
	private ArrayList<AcqOrderRecord> OrderList;

	private String selectedBranchId=null;
	/**
	 * Stays -1 until a row is selected; the double-click handler checks it, so double-clicking
	 * before any selection leaves the view unchanged.
	 */
	private int selectedPO=-1;
	
	/**
	 * The lists are built here so that open can addAll into them before any widget exists.
	 */
	public ViewPostDialog(Shell parent, int style) {

		
		super(parent, style);
		setText("View");
		POList=new ArrayList<AcqPORecord>();
		OrderList=new ArrayList<AcqOrderRecord>();
	}
	
	/**
	 * Blocks until the shell is disposed. For example, passing three POs gives the PO table three
	 * rows, and after Finish the result is a new list holding those same three records.
	 */
	public ArrayList<AcqPORecord> open(ArrayList<AcqPORecord> POList) {
		// The caller's POs (with their orders) are taken before createContents runs initial(),
		// which sets the PO table's row count from them.
		this.POList.addAll(POList);
		createContents();
		shlPost.open();
		shlPost.layout();
		Display display = getParent().getDisplay();
		while (!shlPost.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
		
	}
	
	private void createContents() {
		shlPost = new Shell(getParent(), getStyle());
		shlPost.setSize(650, 600);
		shlPost.setText("Post");
		shlPost.setLayout(new FormLayout());
		
		// Both the PO composite and the info composite end at 50% and the order label and table
		// start there, so the two composites stack in the same top half with only one visible at a
		// time.
		int topLayoutPercent=50;
		// Ends the order table 34 px above the bottom, leaving room for the button row that sits
		// between -29 and -5.
		int bottomLayoutOffset=-34;
		
		comMainPO = new Composite(shlPost, SWT.BORDER);
		comMainPO.setLayout(new FormLayout());
		FormData fd_comMainPO = new FormData();
		fd_comMainPO.top = new FormAttachment(0, 0);
		fd_comMainPO.bottom = new FormAttachment(topLayoutPercent, 0);
		fd_comMainPO.left = new FormAttachment(0, 0);
		fd_comMainPO.right = new FormAttachment(100, 0);
		comMainPO.setLayoutData(fd_comMainPO);
		
		Label lblFund = new Label(comMainPO, SWT.NONE);
		FormData fd_lblFund = new FormData();
		fd_lblFund.left = new FormAttachment(0, 5);
		fd_lblFund.right = new FormAttachment(0, 91);
		fd_lblFund.top = new FormAttachment(0, 7);
		fd_lblFund.bottom = new FormAttachment(0, 29);
		lblFund.setLayoutData(fd_lblFund);
		tablePO = new LMPOTable(comMainPO, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL,1).getTable();
		tablePO.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// getSelectionIndex gives -1 when no row is selected, so loadOrder only runs for a
				// real row.
				selectedPO=tablePO.getSelectionIndex();
				if(selectedPO!=-1)
					loadOrder();	
			}
		});
		tablePO.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Uses the index stored by an earlier selection event rather than reading the
				// table here.
				if(selectedPO!=-1)
				{
					comMainPO.setVisible(false);
					comMainPOInfo.setVisible(true);	
					btnBack.setFocus();	
								
				}
			}
		});
		FormData fd_tablePO = new FormData();
		fd_tablePO.top = new FormAttachment(0, 34);
		fd_tablePO.bottom = new FormAttachment(100, -5);
		fd_tablePO.left = new FormAttachment(0, 5);
		fd_tablePO.right = new FormAttachment(100, -5);
		tablePO.setLayoutData(fd_tablePO);
		tablePO.setHeaderVisible(true);
		tablePO.setLinesVisible(true);

		lblFund.setText("Purchase Order");
		
		// Gets the same FormData bounds as comMainPO; initial hides it so the dialog opens on the
		// PO list.
		comMainPOInfo = new Composite(shlPost, SWT.BORDER);
		comMainPOInfo.setLayout(new FormLayout());
		FormData fd_comMainPOInfo = new FormData();
		fd_comMainPOInfo.top = new FormAttachment(0, 0);
		fd_comMainPOInfo.bottom = new FormAttachment(topLayoutPercent, 0);
		fd_comMainPOInfo.left = new FormAttachment(0, 0);
		fd_comMainPOInfo.right = new FormAttachment(100, 0);
		comMainPOInfo.setLayoutData(fd_comMainPOInfo);
		
		// Splits the info panel: the group fills the top 60%, the Back button and Fund label sit 7
		// to 29 px below that line, and the fund table runs from 34 px below it to the bottom.
		int infoLayoutRation=60;
		Group grpPurchaseOrderInfo = new Group(comMainPOInfo, SWT.NONE);
		grpPurchaseOrderInfo.setLayout(new FillLayout(SWT.HORIZONTAL));
		FormData fd_grpPurchaseOrderInfo = new FormData();
		fd_grpPurchaseOrderInfo.top = new FormAttachment(0, 5);
		fd_grpPurchaseOrderInfo.bottom = new FormAttachment(infoLayoutRation, 0);
		fd_grpPurchaseOrderInfo.left = new FormAttachment(0, 5);
		fd_grpPurchaseOrderInfo.right = new FormAttachment(100, -5);
		grpPurchaseOrderInfo.setLayoutData(fd_grpPurchaseOrderInfo);
		
		btnBack = new Button(comMainPOInfo, SWT.FLAT);
		btnBack.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				comMainPO.setVisible(true);
				comMainPOInfo.setVisible(false);
			}
		});
		FormData fd_btnBack = new FormData();
		fd_btnBack.left = new FormAttachment(0, 5);
		fd_btnBack.right = new FormAttachment(0, 40);
		fd_btnBack.top = new FormAttachment(infoLayoutRation, 7);
		fd_btnBack.bottom = new FormAttachment(infoLayoutRation, 29);
		btnBack.setLayoutData(fd_btnBack);
		
		Label lblFund1 = new Label(comMainPOInfo, SWT.NONE);
		FormData fd_lblFund1 = new FormData();
		fd_lblFund1.left = new FormAttachment(0, 45);
		fd_lblFund1.right = new FormAttachment(0, 131);
		fd_lblFund1.top = new FormAttachment(infoLayoutRation, 7);
		fd_lblFund1.bottom = new FormAttachment(infoLayoutRation, 29);
		lblFund1.setLayoutData(fd_lblFund1);
		tableFund = new Table(comMainPOInfo, SWT.BORDER | SWT.FULL_SELECTION);
		FormData fd_tableFund = new FormData();
		fd_tableFund.top = new FormAttachment(infoLayoutRation, 34);
		fd_tableFund.bottom = new FormAttachment(100, -5);
		fd_tableFund.left = new FormAttachment(0, 5);
		fd_tableFund.right = new FormAttachment(100, -5);
		tableFund.setLayoutData(fd_tableFund);
		tableFund.setHeaderVisible(true);
		tableFund.setLinesVisible(true);
		
		TableColumn tblclmnFundname = new TableColumn(tableFund, SWT.NONE);
		tblclmnFundname.setWidth(150);
		tblclmnFundname.setText("FundName");
		
		TableColumn tblclmnFundid = new TableColumn(tableFund, SWT.NONE);
		// Width 0 hides the fund id column, while loadOrder still writes the id into it as text at
		// index 1.
		tblclmnFundid.setWidth(0);
		tblclmnFundid.setText("FundId");
		
		TableColumn tblclmnAmount = new TableColumn(tableFund, SWT.NONE);
		tblclmnAmount.setWidth(100);
		tblclmnAmount.setText("Amount (THB)");
		
		poComposite = new POInfoComposite(grpPurchaseOrderInfo,SWT.NONE);

		lblFund1.setText("Fund");
		grpPurchaseOrderInfo.setText("Purchase Order Info.");

		
		Label lblOrder = new Label(shlPost, SWT.NONE);
		FormData fd_lblOrder = new FormData();
		fd_lblOrder.top = new FormAttachment(topLayoutPercent, 7);
		fd_lblOrder.bottom = new FormAttachment(topLayoutPercent, 29);
		fd_lblOrder.left = new FormAttachment(0, 5);
		fd_lblOrder.right = new FormAttachment(100, -5);
		lblOrder.setLayoutData(fd_lblOrder);
		tableOrder = new LMOrderTable(shlPost, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL,1).getTable();
		FormData fd_tableOrder = new FormData();
		fd_tableOrder.top = new FormAttachment(topLayoutPercent, 34);
		fd_tableOrder.bottom = new FormAttachment(100, bottomLayoutOffset);
		fd_tableOrder.left = new FormAttachment(0, 5);
		fd_tableOrder.right = new FormAttachment(100, -5);
		tableOrder.setLayoutData(fd_tableOrder);
		tableOrder.setHeaderVisible(true);
		tableOrder.setLinesVisible(true);
		
		btnFinish = new Button(shlPost, SWT.NONE);
		btnFinish.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Copies into a new list, so the caller receives a different list object holding
				// the same records as POList.
				result=new ArrayList<AcqPORecord>(POList);
				shlPost.close();
				
			}
		});
		FormData fd_btnFinish = new FormData();
		fd_btnFinish.top = new FormAttachment(100, -29);
		fd_btnFinish.bottom = new FormAttachment(100, -5);
		fd_btnFinish.left = new FormAttachment(100, -85);
		fd_btnFinish.right = new FormAttachment(100, -5);
		btnFinish.setLayoutData(fd_btnFinish);
		
		
		
		btnPrint = new Button(shlPost, SWT.NONE);
		btnPrint.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// This handler only disables Print and enables Finish.
				btnPrint.setEnabled(false);
				btnFinish.setEnabled(true);
				
			}
		});
		FormData fd_btnprint = new FormData();
		fd_btnprint.top = new FormAttachment(100, -29);
		fd_btnprint.bottom = new FormAttachment(100, -5);
		fd_btnprint.left = new FormAttachment(btnFinish, -85, SWT.LEFT);
		fd_btnprint.right = new FormAttachment(btnFinish, -5, SWT.LEFT);
		btnPrint.setLayoutData(fd_btnprint);
		
		btnEmail = new Button(shlPost, SWT.NONE);
		btnEmail.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				DialogSimpleText text = new DialogSimpleText(shlPost,SWT.TITLE| SWT.APPLICATION_MODAL);
				text.setTitle("Please Enter an Email");
				// Finish is enabled only when the text dialog returns non-null; a null result
				// leaves Email enabled so it can be tried again.
				if(text.open()!=null)
				{
					btnEmail.setEnabled(false);
					btnFinish.setEnabled(true);
				}
			}
		});
		FormData fd_btnEmail = new FormData();
		fd_btnEmail.top = new FormAttachment(100, -29);
		fd_btnEmail.bottom = new FormAttachment(100, -5);
		fd_btnEmail.left = new FormAttachment(btnPrint, -85, SWT.LEFT);
		fd_btnEmail.right = new FormAttachment(btnPrint, -5, SWT.LEFT);
		btnEmail.setLayoutData(fd_btnEmail);
		btnBack.setText("<<");

		lblOrder.setText("Order");
		btnFinish.setText("&Finish");
		btnPrint.setText("&Print");
		btnEmail.setText("&Email");
		
		// Disabled at start so the user must use Print or Email at least once before Finish can
		// close the dialog with a result.
		btnFinish.setEnabled(false);
		
		// Passes the list objects themselves, which is why both lists are later refilled in place.
		TableOperator.addListenerSetData(tablePO, POList);
		TableOperator.addListenerSetData(tableOrder, OrderList);
		initial();
	}
	
	private void initial()
	{
		comMainPOInfo.setVisible(false);
		// Dropping the count to 0 before setting the real size discards any existing items, so the
		// virtual table asks for every row afresh.
		tablePO.setItemCount(0);
		tablePO.setItemCount(POList.size());

	}
	
	/**
	 * Fills the lower order table, the info composite and the fund table from the PO at
	 * selectedPO, so it must only be called after selectedPO is checked against -1.
	 */
	private void loadOrder()
	{
		// The index is in range because the PO table's row count was set from POList.size().
		AcqPORecord selectedPORecord=POList.get(selectedPO);
		
		OrderList.clear();
		OrderList.addAll(selectedPORecord.getOrderList());
		
		tableOrder.setItemCount(0);
		tableOrder.setItemCount(OrderList.size());
		
		poComposite.setTextPOId(String.valueOf(selectedPORecord.getPOId()));
		poComposite.setTextACQMethod(String.valueOf(selectedPORecord.getAcqMthId()));
		poComposite.setTextPaymentType(String.valueOf(selectedPORecord.getPayTypeId()));
		// The publication type field is cleared rather than filled from the record.
		poComposite.setTextPubType("");
		poComposite.setTextTotalPrice(String.valueOf(selectedPORecord.getPO_Price()));
		// The title count is the number of orders in the PO; the copy count comes from
		// getTotalCopy.
		poComposite.setTextNumTitle(String.valueOf(selectedPORecord.getOrderList().size()));
		poComposite.setTextNumCopy(String.valueOf(getTotalCopy(selectedPORecord)));
		
		// One row per fund the PO's order lines take from, with the sum of their amounts.
		tableFund.removeAll();
		// Maps fund id to its row so repeated funds add to one row. The running total lives in the
		// row's data as a Double; for example, two lines from fund 7 with 100.0 and 250.5 move the
		// data 0.0 to 100.0 to 350.5, and the amount text is rewritten after each step.
		HashMap<Integer, TableItem> fundRows = new HashMap<Integer, TableItem>();
		for (AcqOrderRecord order : selectedPORecord.getOrderList()) {
			for (int i = 0; i < order.countOrderLoc(); i++) {
				for (int j = 0; j < order.getOrderLoc(i).countOrderLocFund(); j++) {
					AcqOrderLocFundRecord fund = order.getOrderLoc(i).getOrderLocFund(j);
					TableItem row = fundRows.get(fund.getFundId());
					if (row == null) {
						row = new TableItem(tableFund, SWT.NONE);
						row.setText(new String[] { fund.getName(), String.valueOf(fund.getFundId()), "" });
						row.setData(0.0);
						fundRows.put(fund.getFundId(), row);
					}
					// The data was seeded with 0.0 when the row was made, so the cast and the
					// addition also work for a fund's first line.
					row.setData((Double) row.getData() + fund.getAmount());
					row.setText(2, StringOperator.toDecimalString((Double) row.getData(), true));
				}
			}
		}
		
		
		
	}
	/**
	 * Adds up getTotalCopy over the PO's orders; an empty order list gives 0, and orders with 2
	 * and 3 copies give 5.
	 */
	private int getTotalCopy(AcqPORecord PORecord)
	{
		int copies = 0;
		for (AcqOrderRecord order : PORecord.getOrderList()) {
			copies += order.getTotalCopy();
		}
		return copies;
	}
}
