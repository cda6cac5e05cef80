/*
 * Shows one vendor's quoted prices for a price request as a modal SWT summary and can turn those
 * rows into a purchase order. The constructor only stores the request id, vendor id and price
 * rows. open() calls createContents, which lays out the widgets, fills the branch combo, attaches
 * listeners and loads the vendor data and totals through stub(), then runs the event loop until
 * the shell is disposed. The branch selection decides the fiscal year kept in the shared year
 * field, and createOrder later sends both to OrderOperator.createPO. open() returns result, which
 * stays 0 unless createOrder makes a PO.
 */
package com.lm.acquisition.request.quotation;

import com.lm.acquisition.common.FundOperator;
import com.lm.acquisition.common.OrderOperator;
import com.lm.acquisition.common.ResourceTypeOperator;
import com.lm.acquisition.common.record.AcqOrderRecord;
import com.lm.acquisition.common.record.PriceTableRecord;
import com.lm.acquisition.common.record.PriceVendorRecord;
import com.lm.acquisition.common.record.VendorRecord;
import com.lm.acquisition.order.controller.OrderManagementWorkFlow;
import com.lm.acquisition.request.model.PriceRequestModel;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.dboperator.bean.BranchRecord;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.misc.Messenger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ComparePriceSummaryDialog extends Dialog {

	/**
	 * Price rows from the caller, read directly by both stub and createOrder; each row becomes one
	 * table line and, if a bibliographic match is found, one order line.
	 */
	private ArrayList<PriceTableRecord> input;
	
	private int priceReqId;

	protected Shell shell;

	private Text txtExchangeRate;

	private Text txtProcessingTime;

	private Table table;

	private Text txtTotalFullPrice;

	private Text txtTotalNetPrice;

	private Text txtNotePO;

	private Button btnCreateOrder;

	private Button btnCancel;

	private PriceRequestModel priceReqModel = new PriceRequestModel();
	
	private Combo cmbBranch;
	
	private Label lblCurrency1;
	
	private Label lblCurrency2;	
	
	private ResourceBundle messages;
	private ResourceBundle msgOrder;
	private Label lblBranch;	
	private Text txtFiscalYear;
	/**
	 * Open fiscal year of the selected branch, set only by getYear; createOrder sends it unchanged
	 * to createPO, so it must match the branch currently in cmbBranch.
	 */
	private String year;
	
	/**
	 * Number of purchase orders created while the dialog was open; createOrder raises it by one on
	 * success, so 0 tells the caller that nothing was ordered.
	 */
	private int result = 0;
	private int venId = 0;
	private VendorRecord venRecord;
	private Label lblVendorName;

	public ComparePriceSummaryDialog(Shell parent, int priceReqId, ArrayList<PriceTableRecord> pricesList, int venId) {
		// The style is kept by the Dialog superclass and read back through getStyle() when
		// createContents builds the shell, so the summary blocks input to the rest of the
		// application.
		super(parent, SWT.APPLICATION_MODAL | SWT.TITLE);
		this.input = pricesList;
		this.priceReqId = priceReqId;
		this.venId = venId;
	}
	

	/**
	 * Blocks the caller by dispatching display events until the shell is disposed, either by
	 * Cancel or after a confirmed create; only then is result returned.
	 */
	public int open() {
		Display display = Display.getDefault();
		createContents();
		shell.open();
		shell.layout();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	protected void createContents() {
		// Both bundles follow Config.getLocale(): messages supplies the column headers, labels and
		// confirm prompt, and msgOrder supplies the PO success and error texts.
		messages = ResourceBundle.getBundle("com.lm.acquisition.request.quotation.message.QuotationRequest", Config.getLocale());
		msgOrder = ResourceBundle.getBundle("com.lm.acquisition.order.message.OrderResourceBundle", Config.getLocale());
		
		shell = new Shell(getParent(), getStyle());
		shell.setSize(750, 440);
		shell.setText("Summary");
		shell.setLayout(new FormLayout());

		Label lblVendor = new Label(shell, SWT.NONE);
		FormData fd_lblVendor = new FormData();
		fd_lblVendor.top = new FormAttachment(0, 7);
		fd_lblVendor.left = new FormAttachment(0, 5);
		lblVendor.setLayoutData(fd_lblVendor);
		lblVendor.setText("Vendor");

		lblVendorName = new Label(shell, SWT.NONE);
		FormData fd_cmbVendor = new FormData();
		fd_cmbVendor.top = new FormAttachment(0, 7);
		fd_cmbVendor.left = new FormAttachment(lblVendor, 5);
		lblVendorName.setLayoutData(fd_cmbVendor);

		Label lblExchangeRate = new Label(shell, SWT.NONE);
		FormData fd_lblExchangeRate = new FormData();
		fd_lblExchangeRate.top = new FormAttachment(lblVendor, 0, SWT.TOP);
		fd_lblExchangeRate.right = new FormAttachment(50, 0);
		lblExchangeRate.setLayoutData(fd_lblExchangeRate);
		lblExchangeRate.setText("Exchange Rate");

		txtExchangeRate = new Text(shell, SWT.BORDER);
		FormData fd_txtExchangeRate = new FormData();
		fd_txtExchangeRate.right = new FormAttachment(lblExchangeRate, 40, SWT.RIGHT);
		fd_txtExchangeRate.top = new FormAttachment(0, 5);
		fd_txtExchangeRate.left = new FormAttachment(lblExchangeRate, 5);
		txtExchangeRate.setLayoutData(fd_txtExchangeRate);

		Label lblProcessingTime = new Label(shell, SWT.NONE);
		FormData fd_lblProcessingTime = new FormData();
		fd_lblProcessingTime.top = new FormAttachment(lblVendor, 0, SWT.TOP);
		lblProcessingTime.setLayoutData(fd_lblProcessingTime);
		lblProcessingTime.setText("Processing time (Day)");

		txtProcessingTime = new Text(shell, SWT.BORDER | SWT.READ_ONLY);
		// This attachment can only be set once txtProcessingTime exists, so the label's right edge
		// is fixed here, 5 pixels left of the text box pinned 40 pixels from the shell's right
		// edge.
		fd_lblProcessingTime.right = new FormAttachment(txtProcessingTime, -5);
		FormData fd_txtProcessingTime = new FormData();
		fd_txtProcessingTime.right = new FormAttachment(100, -5);
		fd_txtProcessingTime.top = new FormAttachment(txtExchangeRate, 0, SWT.TOP);
		fd_txtProcessingTime.left = new FormAttachment(100, -40);
		txtProcessingTime.setLayoutData(fd_txtProcessingTime);

		table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION);
		FormData fd_table = new FormData();
		fd_table.top = new FormAttachment(lblVendorName, 7);
		fd_table.right = new FormAttachment(100, -5);
		fd_table.left = new FormAttachment(0, 5);
		table.setLayoutData(fd_table);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		// Add column
		TableColumn tblclmnTitle = new TableColumn(table, SWT.NONE);
		tblclmnTitle.setWidth(250);
		tblclmnTitle.setText(messages.getString("ComparePrice.TableHead.Title"));

		TableColumn tblclmnResourceType = new TableColumn(table, SWT.NONE);
		tblclmnResourceType.setWidth(120);
		tblclmnResourceType.setText(messages.getString("ComparePrice.TableHead.ResourceType"));

		TableColumn tblclmnFullPrice = new TableColumn(table, SWT.RIGHT);
		tblclmnFullPrice.setWidth(100);
		tblclmnFullPrice.setText(messages.getString("ComparePrice.TableHead.FullPrice"));

		TableColumn tblclmnDiscount = new TableColumn(table, SWT.RIGHT);
		tblclmnDiscount.setWidth(100);
		tblclmnDiscount.setText(messages.getString("ComparePrice.TableHead.Discount"));

		TableColumn tblclmnNetPrice = new TableColumn(table, SWT.RIGHT);
		tblclmnNetPrice.setWidth(100);
		tblclmnNetPrice.setText(messages.getString("ComparePrice.TableHead.NetPrice"));

		Label lblTotalFullPrice = new Label(shell, SWT.NONE);
		// The table's bottom depends on the total label, which is pinned at 248 pixels from the
		// top, so the table's height is fixed and does not grow with the shell.
		fd_table.bottom = new FormAttachment(lblTotalFullPrice, -15);
		FormData fd_lblTotalFullPrice = new FormData();
		fd_lblTotalFullPrice.top = new FormAttachment(0, 248);
		fd_lblTotalFullPrice.right = new FormAttachment(0, 100);
		fd_lblTotalFullPrice.left = new FormAttachment(lblVendor, 0, SWT.LEFT);
		lblTotalFullPrice.setLayoutData(fd_lblTotalFullPrice);
		lblTotalFullPrice.setText(messages.getString("ComparePrice.Label.TotalFullPrice"));

		txtTotalFullPrice = new Text(shell, SWT.BORDER | SWT.RIGHT | SWT.READ_ONLY);
		FormData fd_txtTotalFullPrice = new FormData();
		fd_txtTotalFullPrice.right = new FormAttachment(0, 250);
		fd_txtTotalFullPrice.left = new FormAttachment(lblTotalFullPrice, 20);
		fd_txtTotalFullPrice.top = new FormAttachment(lblTotalFullPrice, -3, SWT.TOP);
		txtTotalFullPrice.setLayoutData(fd_txtTotalFullPrice);

		Label lblTotalNetPrice = new Label(shell, SWT.NONE);
		FormData fd_lblTotalNetPrice = new FormData();
		fd_lblTotalNetPrice.left = new FormAttachment(lblVendor, 0, SWT.LEFT);
		fd_lblTotalNetPrice.right = new FormAttachment(0, 100);
		lblTotalNetPrice.setLayoutData(fd_lblTotalNetPrice);
		lblTotalNetPrice.setText(messages.getString("ComparePrice.Label.TotalNetPrice"));

		txtTotalNetPrice = new Text(shell, SWT.BORDER | SWT.RIGHT | SWT.READ_ONLY);
		// The label is aligned 3 pixels below its text box's top, the reverse of the full price
		// pair, where the text box sits 3 pixels above its label, so each caption lines up with
		// its field.
		fd_lblTotalNetPrice.top = new FormAttachment(txtTotalNetPrice, 3, SWT.TOP);
		FormData fd_txtTotalNetPrice = new FormData();
		fd_txtTotalNetPrice.right = new FormAttachment(0, 250);
		fd_txtTotalNetPrice.top = new FormAttachment(txtTotalFullPrice, 6);
		fd_txtTotalNetPrice.left = new FormAttachment(txtTotalFullPrice, 0, SWT.LEFT);
		txtTotalNetPrice.setLayoutData(fd_txtTotalNetPrice);

		Label lblNotePO = new Label(shell, SWT.NONE);
		FormData fd_lblNotePO = new FormData();
		fd_lblNotePO.top = new FormAttachment(lblTotalNetPrice, 12);
		fd_lblNotePO.left = new FormAttachment(lblVendor, 0, SWT.LEFT);
		fd_lblNotePO.right = new FormAttachment(0, 100);
		lblNotePO.setLayoutData(fd_lblNotePO);
		lblNotePO.setText(messages.getString("ComparePrice.Label.Note"));

		txtNotePO = new Text(shell, SWT.BORDER);
		FormData fd_txtNotePO = new FormData();
		fd_txtNotePO.right = new FormAttachment(0, 250);
		fd_txtNotePO.bottom = new FormAttachment(lblNotePO, 5, SWT.BOTTOM);
		fd_txtNotePO.top = new FormAttachment(txtTotalNetPrice, 6);
		fd_txtNotePO.left = new FormAttachment(lblNotePO, 20);
		txtNotePO.setLayoutData(fd_txtNotePO);

		btnCancel = new Button(shell, SWT.NONE);
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.right = new FormAttachment(100, -5);
		fd_btnCancel.bottom = new FormAttachment(100, -5);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Cancel");

		btnCreateOrder = new Button(shell, SWT.NONE);
		FormData fd_btnCreateOrder = new FormData();
		fd_btnCreateOrder.top = new FormAttachment(btnCancel, 0, SWT.TOP);
		fd_btnCreateOrder.right = new FormAttachment(btnCancel, -6);
		btnCreateOrder.setLayoutData(fd_btnCreateOrder);
		btnCreateOrder.setText("Create Order");
		
        
        Label lblFiscalYear = new Label(shell, SWT.NONE);
        FormData fd_lblFiscalYear = new FormData();
        fd_lblFiscalYear.right = new FormAttachment(lblTotalFullPrice, 0, SWT.RIGHT);
        fd_lblFiscalYear.left = new FormAttachment(lblVendor, 0, SWT.LEFT);
        lblFiscalYear.setLayoutData(fd_lblFiscalYear);
        lblFiscalYear.setText(messages.getString("ComparePrice.Label.FiscalYear"));
        
        
        cmbBranch = new Combo(shell, SWT.READ_ONLY);
        FormData fd_cmbBranch = new FormData();
        fd_cmbBranch.top = new FormAttachment(txtNotePO, 8);
        fd_cmbBranch.left = new FormAttachment(txtTotalFullPrice, 0, SWT.LEFT);
        cmbBranch.setLayoutData(fd_cmbBranch);
        
        lblCurrency1 = new Label(shell, SWT.NONE);
        FormData fd_lblCurrency1 = new FormData();
        fd_lblCurrency1.top = new FormAttachment(lblTotalFullPrice, 0, SWT.TOP);
        fd_lblCurrency1.left = new FormAttachment(txtTotalFullPrice, 6);
        lblCurrency1.setLayoutData(fd_lblCurrency1);
        
        lblCurrency2 = new Label(shell, SWT.NONE);
        FormData fd_lblCurrency2 = new FormData();
        fd_lblCurrency2.top = new FormAttachment(lblTotalNetPrice, 0, SWT.TOP);
        fd_lblCurrency2.left = new FormAttachment(txtTotalNetPrice, 6);
        lblCurrency2.setLayoutData(fd_lblCurrency2);
        
        lblBranch = new Label(shell, SWT.NONE);
        // Set after lblBranch is created because the attachment needs that control; it places the
        // fiscal year caption 14 pixels under the branch caption.
        fd_lblFiscalYear.top = new FormAttachment(lblBranch, 14);
        FormData fd_lblBranch = new FormData();
        fd_lblBranch.top = new FormAttachment(cmbBranch, 3, SWT.TOP);
        fd_lblBranch.left = new FormAttachment(lblVendor, 0, SWT.LEFT);
        lblBranch.setLayoutData(fd_lblBranch);
        lblBranch.setText(messages.getString("ComparePrice.Label.BranchId"));
        
        txtFiscalYear = new Text(shell, SWT.BORDER);
        // Disabled because the year is never typed; getYear fills it whenever a branch is chosen.
        txtFiscalYear.setEnabled(false);
        FormData fd_txtFiscalYear = new FormData();
        fd_txtFiscalYear.right = new FormAttachment(0, 200);
        fd_txtFiscalYear.bottom = new FormAttachment(cmbBranch, 29, SWT.BOTTOM);
        fd_txtFiscalYear.top = new FormAttachment(cmbBranch, 6);
        fd_txtFiscalYear.left = new FormAttachment(lblFiscalYear, 20);
        txtFiscalYear.setLayoutData(fd_txtFiscalYear);

		ConfigGui.setControlProperties(shell);
		// add listener
		prepareComboBranch();
		addListener();
		stub();

	}

	private void addListener() {
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		btnCreateOrder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only a YES answer creates the order; the shell then closes whether createPO
				// succeeded or not, with the outcome already reported by createOrder's message.
				int confirmCreate = Messenger.ask(shell, "Confirm create order", messages
						.getString("ComparePrice.Ask.CreateOrder"));
				if (confirmCreate == SWT.YES) {
					createOrder();
					shell.close();
				}

			}
		});
		
		cmbBranch.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	// The combo text is used as the key into the data stored by prepareComboBranch,
            	// giving back the branch id without parsing the "id - name" label.
            	getYear(cmbBranch.getData(cmbBranch.getText()).toString());

            }
        });
	}

	/**
	 * Builds one entry per branch returned for the staff member and uses its display text as the
	 * data key, e.g. id "01" with Thai name "X" becomes "01 - X" mapped to "01".
	 */
	private void prepareComboBranch(){
		ArrayList<BranchRecord> branchList = OrderOperator.getBranchByStaff();
		for(int i = 0;i<branchList.size();i++){
			String item = branchList.get(i).getBranchId()+" - "+branchList.get(i).getTh_Name();
			cmbBranch.add(item);
			cmbBranch.setData(item, branchList.get(i).getBranchId());
			
		}
		// With no branches nothing is selected and year stays unset, so Create Order is disabled,
		// which keeps createOrder from reading an empty combo.
		if (!branchList.isEmpty()) {
			cmbBranch.select(0);
			getYear(cmbBranch.getData(cmbBranch.getText()).toString());
		} else {
			btnCreateOrder.setEnabled(false);
		}
	}
	
	/**
	 * Looks up the branch's open fiscal year and stores it both in the field used by createOrder
	 * and in the read-only text box, so the two never differ.
	 */
	private void getYear(String branchId){
		year = FundOperator.getOpenYearByBranchId(branchId);
		txtFiscalYear.setText(year);
	}
	/**
	 * Fills the header from the vendor record and the vendor's quote for this request, then adds
	 * one table row per price record and sums full and net prices into the totals. Both totals are
	 * in the vendor's quoted currency shown by the two currency labels, not converted by the
	 * exchange rate.
	 */
	private void stub() {
		table.removeAll();
		venRecord = ModelDbConnector.retrieveVendorRecord(venId);
		PriceVendorRecord priceVen = priceReqModel.getPriceVendorRecord(priceReqId, venId);
		ArrayList<PriceTableRecord> priceTables = input;
		txtExchangeRate.setText(String.valueOf(priceVen.getExchangeRate()));
		txtProcessingTime.setText(String.valueOf(venRecord.getDeliver_len()));
		lblCurrency1.setText(priceVen.getCurrencyType());
		lblCurrency2.setText(priceVen.getCurrencyType());
		lblVendorName.setText(venRecord.getName());
		// Running sums kept as float; e.g. net prices 100.50 and 49.50 give a total net of 150.00
		// after decimal formatting.
		float total_full = 0;
		float total_net = 0;
		for (int i = 0; i < priceTables.size(); i++) {
			PriceTableRecord priceTable = priceTables.get(i);
			// The title column is looked up per row from the request id, so each row costs a
			// separate model call.
			String title = priceReqModel.getRequestTitle(priceTable.getReqId());
			TableItem tblItem = new TableItem(table, SWT.NONE);
			tblItem.setText(0, title);
			ResourceTypeOperator.initial();
			String resType="";
			// The English description is used only when the locale equals Locale.US; any other
			// locale, including other English ones, gets the Thai description.
			if(Config.getLocale().equals(Locale.US)){
				 resType = ResourceTypeOperator.getEn_desc(priceTable.getResType());
			}else{
				 resType = ResourceTypeOperator.getTh_desc(priceTable.getResType());
			}
			
			tblItem.setText(1, resType);
			tblItem.setText(2, StringOperator.toDecimalString(priceTable.getFull_price(),false));
			tblItem.setText(3, StringOperator.toDecimalString(priceTable.getDiscount(),false));
			tblItem.setText(4, StringOperator.toDecimalString(priceTable.getNet_price(),false));
			total_full += priceTable.getFull_price();
			total_net += priceTable.getNet_price();
		}
		txtTotalFullPrice.setText(StringOperator.toDecimalString(total_full,false));
		txtTotalNetPrice.setText(StringOperator.toDecimalString(total_net,false));
		
	}

	/**
	 * Builds one AcqOrderRecord per price row, copying the quoted prices, the PO note and the
	 * resource type, and adds a net amount converted to THB. Rows with no bibliographic match are
	 * dropped. All kept rows then go into a single createPO call for the selected branch and year.
	 */
	private void createOrder() {
		ArrayList<Integer> reqIds = new ArrayList<Integer>();
		ArrayList<Integer> POIDList = new ArrayList<Integer>();
		PriceVendorRecord priceVen = priceReqModel.getPriceVendorRecord(priceReqId, venId);
		ArrayList<PriceTableRecord> priceTables = input;
		ArrayList<AcqOrderRecord> acqOrders = new ArrayList<AcqOrderRecord>();
		for (int i = 0; i < priceTables.size(); i++) {

			PriceTableRecord priceTable = priceTables.get(i);
			// Converts the row's net price with the vendor's exchange rate, e.g. net 20.0 at rate
			// 35.0 gives a THB net of 700.0.
			double thbNet = priceTable.getNet_price() * priceVen.getExchangeRate();

			AcqOrderRecord newOrder = new AcqOrderRecord(2);

			newOrder.setDiscount(priceTable.getDiscount());
			newOrder.setFull_Price(priceTable.getFull_price());
			newOrder.setNet_Price(priceTable.getNet_price());
			newOrder.setNote(txtNotePO.getText());
			newOrder.setResType(priceTable.getResType());
			newOrder.setTHB_Net(thbNet);
			newOrder.setReqId(priceTable.getReqId());
			newOrder.setStatus(OrderOperator.ORDER_ACTION_CREATE);
			// A result of 0 means no bibliographic record was found for the request, so the row is
			// left out of the PO and its request id is not passed to completePriceRequest.
			int bibId = OrderManagementWorkFlow.searchByCompare(priceTable.getReqId(), priceTable.getResType(), shell, false);
			if(bibId!=0){
				newOrder.setBibId(bibId);
				acqOrders.add(newOrder);	
				reqIds.add(priceTable.getReqId());
			}
			
		}

		// Expected delivery is today plus the vendor's delivery length in days, e.g. 14 days gives
		// a date two weeks from now.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE,venRecord.getDeliver_len());

		// The branch id comes from the combo's stored data, and createPO signals failure by
		// returning -1.
		int POId = OrderOperator.createPO(acqOrders, priceVen,cmbBranch.getData(cmbBranch.getText()).toString(),year,cal.getTime(),priceReqId);
		// On success the request is marked complete only for the request ids that actually went
		// into the PO; on failure nothing is completed and result stays unchanged.
		if (POId != -1) {
			POIDList.add(POId);
			result = result+1;
			// POIDList holds the single new PO id here; each id is put on its own line under the
			// success message.
			StringBuffer poids = new StringBuffer();
			for(int i=0;i<POIDList.size();i++){
				poids.append("\n"+POIDList.get(i));
			}
			Messenger.info(shell, msgOrder.getString("Info.CreatePO") + "\n" + poids.toString());	
			priceReqModel.completePriceRequest(priceReqId, reqIds);
		}else{
			Messenger.error(shell, msgOrder.getString("Error.CreatePO"));
		}
		
	}

}
