/*
 * Shows the orders of one purchase order in a checkable virtual table, collects an invoice number
 * and date, and lets the user adjust the exchange rate or edit an order before moving to the
 * receive report. All state lives in the shared ProcessInvoiceSession: widgets read from it in
 * setData, rows are drawn from its processing list, and edits write back into it. Next runs
 * prepareReceive, then checks fund, selection and invoice number in that order, and on success
 * hides this composite and shows the one given to setNextComposite. setNextComposite must
 * therefore be called before Next is pressed.
 */
package com.lm.acquisition.order.ui;

import com.lm.acquisition.common.OrderOperator;
import com.lm.acquisition.common.ProcessInvoiceSession;
import com.lm.acquisition.common.record.AcqOrderRecord;
import com.lm.acquisition.common.record.AcqPORecord;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmSession;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.LmCalendar;

import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class ProcessInvoiceComposite extends Composite {
	/**
	 * Resolved once per instance from the configured language and country; supplies the Label.*
	 * and Table.* texts used below.
	 */
	private ResourceBundle messages = ResourceBundle.getBundle("com.lm.acquisition.order.message.OrderResourceBundle", new Locale(Config.getLanguage(),Config.getCountry()));
	private Text txtInvNo;
	private Table table;
	/**
	 * Screen shown after a successful Next; it is refreshed only after the invoice number has been
	 * stored in the session.
	 */
	private ReceiveReportComposite nextComposite;
	private Label txtPOPrice;
	private Label txtFundUsed;

	private Button btnExchangeRate;

	private Text txtInvDate;
	private Button btnInvDate;
	private ProcessInvoiceSession session;
	
	/**
	 * Widgets are built in a fixed order because each FormAttachment points at a control created
	 * earlier. setData and reset run last, once every widget exists.
	 */
	public ProcessInvoiceComposite(Composite parent, int style, ProcessInvoiceSession inSession) {
		super(parent, style);
		this.setLayout(new FormLayout());
		/**
		 * Initial Field
		 */
		this.session = inSession;
		
		/**
		 * Build on screen
		 */
		btnExchangeRate = new Button(this, SWT.FLAT);
		// The dialog opens on the current rate for the PO's currency. The session and the button
		// label change only when the returned rate differs from the stored one, so returning the
		// same value leaves both as they were.
		btnExchangeRate.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				//get recent exchange rate for this order
				Exchange_Rate_For exchangeRateFor = new Exchange_Rate_For(getShell(),session.getProcessPO().getCurrencyType());
				double newExchangeRate = exchangeRateFor.open(session.getProcessPO().getExchangeRate());
				if(newExchangeRate!=session.getProcessPO().getExchangeRate()){
					session.setExchangeRate(newExchangeRate);
					btnExchangeRate.setText("Exchange Rate : "+session.getProcessPO().getExchangeRate());
				}
			}
		});
		FormData fd_btnExchangeRate = new FormData();
		fd_btnExchangeRate.left = new FormAttachment(0, 5);
		// With offsets -29 and -5 from the bottom edge, the button is 24 px tall; the Cancel, Next
		// and hidden CalculatePrice buttons copy its top and bottom.
		fd_btnExchangeRate.top = new FormAttachment(100, -29);
		fd_btnExchangeRate.bottom = new FormAttachment(100, -5);
		btnExchangeRate.setLayoutData(fd_btnExchangeRate);

		Button btnCancel = new Button(this, SWT.NONE);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				getShell().close();
			}
		});
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.top = new FormAttachment(btnExchangeRate, 0, SWT.TOP);
		fd_btnCancel.bottom = new FormAttachment(btnExchangeRate, 0, SWT.BOTTOM);
		fd_btnCancel.right = new FormAttachment(100, -5);
		btnCancel.setLayoutData(fd_btnCancel);

		Button btnNext = new Button(this, SWT.NONE);
		btnNext.addSelectionListener(new SelectionAdapter() {
			// prepareReceive runs first, so the checks below see the receive counts and totals
			// that match the current check marks. Its return value is ignored, and only the first
			// failing check is reported.
			public void widgetSelected(SelectionEvent e) {
				prepareReceive();
				if(isFundOk() == true){
					if(isSelectedOk() == true){
						if(isInvOk() == true){
							setVisible(false);
							// The invoice number is copied into the session here, before refresh,
							// so the next screen can read it. The invoice date is stored earlier,
							// when the calendar closes.
							session.setInvoiceNum(txtInvNo.getText());
							nextComposite.refresh();
							nextComposite.setVisible(true);
						}else{
							Messenger.error(getShell(), "Please ENTER Invoice#");
						}
					}else{
						Messenger.error(getShell(), "Please select at least 1 order");
					}
				}else{
					Messenger.error(getShell(), "Please adjust fund equal to PO Price");
				}
			}

		});
		FormData fd_btnNext = new FormData();
		fd_btnNext.top = new FormAttachment(btnCancel, 0, SWT.TOP);
		fd_btnNext.bottom = new FormAttachment(btnCancel, 0, SWT.BOTTOM);
		fd_btnNext.right = new FormAttachment(btnCancel, -5);
		btnNext.setLayoutData(fd_btnNext);

		Label lblInvoiceDate = new Label(this, SWT.NONE);
		FormData fd_lblInvoiceDate = new FormData();
		// The label sits 5 px above the exchange-rate button and is 22 px tall (offsets -27 to
		// -5); the invoice-number row repeats this spacing above it.
		fd_lblInvoiceDate.top = new FormAttachment(btnExchangeRate, -27, SWT.TOP);
		fd_lblInvoiceDate.bottom = new FormAttachment(btnExchangeRate, -5, SWT.TOP);
		fd_lblInvoiceDate.left = new FormAttachment(btnExchangeRate, 0, SWT.LEFT);
		lblInvoiceDate.setLayoutData(fd_lblInvoiceDate);

		txtInvDate = new Text(this, SWT.BORDER);
		FormData fd_txtInvDate = new FormData();
		fd_txtInvDate.top = new FormAttachment(lblInvoiceDate, -2, SWT.TOP);
		fd_txtInvDate.bottom = new FormAttachment(lblInvoiceDate, 0, SWT.BOTTOM);
		fd_txtInvDate.left = new FormAttachment(lblInvoiceDate, 5, SWT.RIGHT);
		// The right edge is 85 px past the label against a 5 px gap on the left, which makes the
		// date box 80 px wide.
		fd_txtInvDate.right = new FormAttachment(lblInvoiceDate, 85, SWT.RIGHT);
		txtInvDate.setLayoutData(fd_txtInvDate);

		btnInvDate = new Button(this, SWT.NONE);
		btnInvDate.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
		        LmCalendar cal = new LmCalendar(getShell());
		        cal.setUseLibClose(true);
		        cal.setTimeEnable(false);
		        cal.setLockPast(false);
		        cal.setType(2);
		        // An empty text box means no date has been chosen yet, so the calendar starts from
		        // the system date rather than from the session's invoice date.
		        if(!txtInvDate.getText().equals("")){
		        	cal.setDate(session.getInvoiceDate());
		        }else{
		        	cal.setToday(LmSession.getSystemDate(), 0);
		        }
		        cal.setDate_separator("/");
		        String selectedDate = cal.open();
		        // The session date and the box change only when the dialog returns a non-empty
		        // string; an empty result leaves both as they were.
		        if(selectedDate.length() > 0 ){
		        	session.setInvoiceDate(cal.getDate());
		        	txtInvDate.setText(DateOperator.getDisplayDate(session.getInvoiceDate()));
		        }
			}
			
		});
		FormData fd_btnInvDate = new FormData();
		fd_btnInvDate.top = new FormAttachment(txtInvDate, 0, SWT.TOP);
		fd_btnInvDate.bottom = new FormAttachment(txtInvDate, 0, SWT.BOTTOM);
		fd_btnInvDate.left = new FormAttachment(txtInvDate, 5, SWT.RIGHT);
		fd_btnInvDate.right = new FormAttachment(txtInvDate, 25, SWT.RIGHT);
		btnInvDate.setLayoutData(fd_btnInvDate);
		
		Label lblInvoiceNumber = new Label(this, SWT.NONE);
		FormData fd_lblInvoiceNumber = new FormData();
		fd_lblInvoiceNumber.top = new FormAttachment(lblInvoiceDate, -27, SWT.TOP);
		fd_lblInvoiceNumber.bottom = new FormAttachment(lblInvoiceDate, -5, SWT.TOP);
		fd_lblInvoiceNumber.left = new FormAttachment(lblInvoiceDate, 0, SWT.LEFT);
		fd_lblInvoiceNumber.right = new FormAttachment(lblInvoiceDate, 0, SWT.RIGHT);
		lblInvoiceNumber.setLayoutData(fd_lblInvoiceNumber);

		txtInvNo = new Text(this, SWT.BORDER);
		txtInvNo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// This runs on every change, including setText from setData. The duplicate lookup
				// starts at four characters: "INV1" is checked against the session, while "INV"
				// always resets to the normal colour. A duplicate only recolours the text and does
				// not block Next.
				String invText = txtInvNo.getText();
				if(invText.length() > 3){
					boolean isDupInv = session.checkDupInvoice(invText);
					if(isDupInv){
						txtInvNo.setForeground(Config.getTheme().getColorTextAlert());
					}else{
						txtInvNo.setForeground(Config.getTheme().getColorTextNorm());
					}
				}else{
					txtInvNo.setForeground(Config.getTheme().getColorTextNorm());
				}
				
			}
		});
		FormData fd_txtInvNo = new FormData();
		fd_txtInvNo.top = new FormAttachment(lblInvoiceNumber, -2, SWT.TOP);
		fd_txtInvNo.bottom = new FormAttachment(txtInvDate, -5, SWT.TOP);
		fd_txtInvNo.right = new FormAttachment(btnInvDate, 0, SWT.RIGHT);
		fd_txtInvNo.left = new FormAttachment(txtInvDate, 0, SWT.LEFT);
		txtInvNo.setLayoutData(fd_txtInvNo);

		txtFundUsed = new Label(this, SWT.BORDER);
		FormData fd_txtFundUsed = new FormData();
		// The fund-used box is 24 px tall, 100 px wide and pinned 5 px from the right edge,
		// directly above the Next button.
		fd_txtFundUsed.top = new FormAttachment(btnNext, -29, SWT.TOP);
		fd_txtFundUsed.bottom = new FormAttachment(btnNext, -5, SWT.TOP);
		fd_txtFundUsed.left = new FormAttachment(100, -105);
		fd_txtFundUsed.right = new FormAttachment(100, -5);
		txtFundUsed.setLayoutData(fd_txtFundUsed);

		Label lblFundUsed = new Label(this, SWT.NONE);
		FormData fd_lblFundUsed = new FormData();
		fd_lblFundUsed.top = new FormAttachment(txtFundUsed, 2, SWT.TOP);
		fd_lblFundUsed.bottom = new FormAttachment(txtFundUsed, 0, SWT.BOTTOM);
		// Each caption takes the 100 px to the left of its value box, with a 5 px gap.
		fd_lblFundUsed.left = new FormAttachment(txtFundUsed, -105, SWT.LEFT);
		fd_lblFundUsed.right = new FormAttachment(txtFundUsed, -5, SWT.LEFT);
		lblFundUsed.setLayoutData(fd_lblFundUsed);

		
		txtPOPrice = new Label(this, SWT.BORDER);
		FormData fd_txtPOPrice = new FormData();
		// Stacked above the fund-used box with the same width, so the PO price and fund used line
		// up for comparison.
		fd_txtPOPrice.top = new FormAttachment(txtFundUsed, -29, SWT.TOP);
		fd_txtPOPrice.bottom = new FormAttachment(txtFundUsed, -5, SWT.BOTTOM);
		fd_txtPOPrice.left = new FormAttachment(100, -105);
		fd_txtPOPrice.right = new FormAttachment(100, -5);
		txtPOPrice.setLayoutData(fd_txtPOPrice);

		Label lblPOPrice = new Label(this, SWT.NONE);
		FormData fd_lblPOPrice = new FormData();
		fd_lblPOPrice.top = new FormAttachment(txtPOPrice, 2, SWT.TOP);
		fd_lblPOPrice.bottom = new FormAttachment(txtPOPrice, 0, SWT.BOTTOM);
		fd_lblPOPrice.left = new FormAttachment(txtPOPrice, -105, SWT.LEFT);
		fd_lblPOPrice.right = new FormAttachment(txtPOPrice, -5, SWT.LEFT);
		lblPOPrice.setLayoutData(fd_lblPOPrice);
		
		
		// VIRTUAL means row text is filled on demand by the listener that addListenerSetData
		// attaches; CHECK supplies the marks that prepareReceive turns into receive counts.
		table = new Table(this, SWT.BORDER | SWT.CHECK | SWT.FULL_SELECTION | SWT.VIRTUAL);
		FormData fd_table = new FormData();
		fd_table.bottom = new FormAttachment(lblInvoiceNumber, -5, SWT.TOP);
		fd_table.right = new FormAttachment(100, -5);
		fd_table.top = new FormAttachment(0, 5);
		fd_table.left = new FormAttachment(0, 5);
		table.setLayoutData(fd_table);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		
		btnCancel.setText("Cancel");
		btnNext.setText("&Next");
		lblInvoiceDate.setText(messages.getString("Label.InvoiceDate"));
		btnInvDate.setText("...");
		lblInvoiceNumber.setText(messages.getString("Label.InvoiceNumber"));
		lblFundUsed.setText(messages.getString("Label.FundUse"));
		lblPOPrice.setText(messages.getString("Label.POPrice"));
		
		TableColumn tcNum0 = new TableColumn(table, SWT.NONE);
		tcNum0.setWidth(70);
		tcNum0.setText("#");
		
		TableColumn tcTitle1 = new TableColumn(table, SWT.NONE);
		tcTitle1.setWidth(160);
		tcTitle1.setText(messages.getString("Table.Title"));
		
		TableColumn tcLocation2 = new TableColumn(table, SWT.NONE);
		tcLocation2.setWidth(80);
		tcLocation2.setText(messages.getString("Table.Location"));

		TableColumn tcPubType3 = new TableColumn(table, SWT.NONE);
		tcPubType3.setWidth(90);
		tcPubType3.setText(messages.getString("Table.PubType"));

		TableColumn tcFullPrice4 = new TableColumn(table, SWT.RIGHT);
		tcFullPrice4.setWidth(70);
		tcFullPrice4.setText(messages.getString("Table.FullPrice"));

		TableColumn tcDiscount5 = new TableColumn(table, SWT.RIGHT);
		tcDiscount5.setWidth(100);
		tcDiscount5.setText(messages.getString("Table.Discount"));

		TableColumn tcNetPrice6 = new TableColumn(table, SWT.RIGHT);
		tcNetPrice6.setWidth(80);
		tcNetPrice6.setText(messages.getString("Table.Net"));

		// Column index 7 is the receive count. prepareReceive reads it with getText(7) and the
		// editing mask below targets it, so the column order must not change.
		TableColumn tcReceive7 = new TableColumn(table, SWT.RIGHT);
		tcReceive7.setWidth(80);
		tcReceive7.setText(messages.getString("Table.Receive"));

		TableColumn tcCopy8 = new TableColumn(table, SWT.RIGHT);
		tcCopy8.setWidth(80);
		tcCopy8.setText(messages.getString("Table.Copy"));

		TableColumn tcNetTotal9 = new TableColumn(table, SWT.RIGHT);
		tcNetTotal9.setWidth(80);
		tcNetTotal9.setText(messages.getString("Table.NetTotal"));

		// Only refreshes the price labels. The button is hidden near the end of the constructor.
		Button btnCalculatePrice = new Button(this, SWT.FLAT);
		btnCalculatePrice.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				refreshFundUsed();
			}
		});
		FormData fd_btnCalculatePrice = new FormData();
		fd_btnCalculatePrice.top = new FormAttachment(btnNext, 0, SWT.TOP);
		fd_btnCalculatePrice.bottom = new FormAttachment(btnNext, 0, SWT.BOTTOM);
		// Centred horizontally and 200 px wide.
		fd_btnCalculatePrice.left = new FormAttachment(50,-100);
		fd_btnCalculatePrice.right = new FormAttachment(50,100);
		btnCalculatePrice.setLayoutData(fd_btnCalculatePrice);
		btnCalculatePrice.setText("CalculatePrice");
		
		Menu menu = new Menu(table);
		table.setMenu(menu);
		
		// Select all, deselect all and invert all differ only in the last two boolean flags passed
		// to TableOperator.
		MenuItem menuSelect = new MenuItem(menu, SWT.NONE);
		menuSelect.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TableOperator.setAllTableItemSelection(table,null,false,true,false);
			}
		});
		menuSelect.setText(CommonMessage.getString("MENU_SELECT_ALL"));
		
		MenuItem menuDeselect = new MenuItem(menu, SWT.NONE);
		menuDeselect.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TableOperator.setAllTableItemSelection(table,null,false,false,false);
			}
		});
		menuDeselect.setText(CommonMessage.getString("MENU_DESELECT_ALL"));
		
		MenuItem menuInvert = new MenuItem(menu, SWT.NONE);
		menuInvert.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TableOperator.setAllTableItemSelection(table,null,false,true,true);
			}
		});
		menuInvert.setText(CommonMessage.getString("MENU_INVERT_ALL"));
		
		MenuItem menuEditOrder = new MenuItem(menu, SWT.NONE);
		menuEditOrder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(table.getSelectionIndex()!=-1){
					// The row's order comes from the processing list, then the matching order is
					// found by id in the original PO, because EditOrder takes an index into that
					// PO's order list. A miss (null) does nothing.
					AcqOrderRecord order = session.getProcessing().get(table.getSelectionIndex()).getOrder();
					order = session.getOriginalPO().findOrderFromOrderId(order.getOrderId());
					if(order!=null){
							EditOrder editOrder = new EditOrder(getShell(),session.getOriginalPO(),session.getOriginalPO().getOrderList().indexOf(order),2,false);
							AcqPORecord newPO = editOrder.open();
							// A non-null PO from the editor means a change was saved, so the PO is
							// reloaded from storage into the session and the labels and rows are
							// redrawn.
							if(newPO!=null){
								session.resetDataSet(OrderOperator.loadPO(session.getProcessPO().getPOId(),5));
								setData();
								reset();
							}
					}
				}
			}
		});
		menuEditOrder.setText("Edit &Order");
		
		MenuItem menuEditOrderLoc = new MenuItem(menu, SWT.NONE);
		menuEditOrderLoc.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(table.getSelectionIndex()!=-1){
					AcqOrderRecord order = session.getProcessing().get(table.getSelectionIndex()).getOrder();
					EditReceiveLocationFund LocFund = new EditReceiveLocationFund(getShell(),order,2,session.getProcessPO().getPOYear());
					LocFund.open();
					// Unlike Edit Order, this reload happens whatever the dialog returns, so any
					// saved location or fund change is always picked up.
					session.resetDataSet(OrderOperator.loadPO(session.getProcessPO().getPOId(),5)); 
					setData();
					reset();
				}
			}
		});
		menuEditOrderLoc.setText("Edit Location & &Fund");		
		
		TableOperator.addListenerSetData(table, session.getProcessing());
		// only the receive column (7) gets an editor
		TableOperator.addTableEditing(table,new int[] {0,0,0,0,0,0,0,2,0,0},new InvTableEditing(session));
		
		// The button stays in the layout so the other attachments are unchanged; it is only
		// hidden.
		btnCalculatePrice.setVisible(false);
		ConfigGui.setControlProperties(this);
		setData();
		reset();

	}
	
	/**
	 * Walks the session's receive numbers by index and assumes row i of the table is entry i, so
	 * the table must hold at least that many rows. An unchecked row stores 0 whatever its text. A
	 * checked row stores its column-7 text as an int, so "3" gives 3, and non-numeric text throws
	 * NumberFormatException. The result of session.process() is returned.
	 */
	protected double prepareReceive(){
		for(int i=0;i<session.getReceiveNumbers().size();i++){
			if(table.getItem(i).getChecked()==false){
				session.setReceiveNumber(i, 0);
			}else{
				session.setReceiveNumber(i, Integer.parseInt(table.getItem(i).getText(7)));
			}
		}
		return session.process();
	}
	/**
	 * Any non-empty text passes, including spaces only. Duplicate numbers are not rejected here.
	 */
	protected boolean isInvOk(){
		if(txtInvNo.getText().length()>0){
			return true;
		}
		return false;
	}
	/**
	 * Passes once the session counts at least one received order, that is, a checked row with a
	 * count above zero after prepareReceive.
	 */
	protected boolean isSelectedOk(){
		if(session.countReceive()>0){
			return true;
		}
		return false;
	}
	
	/**
	 * The original PO's price and fund use are compared with exact double equality, with no
	 * tolerance, so 100.0 against 99.999 fails.
	 */
	protected boolean isFundOk(){
		if(session.getOriginalPO().getPO_Price()==session.getOriginalPO().getPOFundUse()){
			return true;
		}
		return false;
	}
	/**
	 * Left empty to switch off SWT's subclass check for this Composite subclass.
	 */
	protected void checkSubclass() {
	}
	
	public void setNextComposite(ReceiveReportComposite nextComposite){
		this.nextComposite = nextComposite;
	}
	
	/**
	 * Dropping the count to zero first makes the virtual table discard its cached rows, so every
	 * row is requested again from the session, even if the size is unchanged.
	 */
	public void reset(){
		table.setItemCount(0);
		table.setItemCount(session.getProcessing().size());
	}
	/**
	 * Copies the session's invoice number, date and exchange rate into the widgets; the invoice
	 * setText also re-runs the duplicate colouring.
	 */
	private void setData(){
		txtInvNo.setText(session.getInvoiceNum());
		txtInvDate.setText(DateOperator.getDisplayDate(session.getInvoiceDate()));
		btnExchangeRate.setText(messages.getString("Label.ExchangeRate")+session.getProcessPO().getExchangeRate());
		refreshFundUsed();
	}
	
	/**
	 * Both colours are static, so they are read from the theme when the class is first loaded; the
	 * theme must be configured before then.
	 */
	private static final Color okColor = Config.getTheme().getColorTextInfo();
	private static final Color alertColor = Config.getTheme().getColorTextAlert();
	
	private void refreshFundUsed(){
		// The displayed totals come from the original PO. Equal values colour both labels with the
		// info colour, and any difference colours both with the alert colour.
		double poPrice	= session.getOriginalPO().getPO_Price();
		double fundUsed	= session.getOriginalPO().getPOFundUse();
		boolean priceOk	= (poPrice==fundUsed);
		
		txtPOPrice.setText(StringOperator.toDecimalString(poPrice,true) + " THB");
		txtFundUsed.setText(StringOperator.toDecimalString(fundUsed,true) + " THB");
		
		if(priceOk){
			txtPOPrice.setForeground(okColor);
			txtFundUsed.setForeground(okColor);
		}else{
			txtPOPrice.setForeground(alertColor);
			txtFundUsed.setForeground(alertColor);
		}
		
		// A second total is built from the processing PO: net THB price times total copies, summed
		// over orders. For example, 100 × 2 plus 50 × 1 gives 250, compared against the summed
		// fund use.
		ArrayList<AcqOrderRecord> orders = session.getProcessPO().getOrderList();
		double po = 0d;
		double fund = 0d;
		for(int i=0;i<orders.size();i++){
			po = po + orders.get(i).getTHB_Net()*orders.get(i).getTotalCopy();
			fund = fund + orders.get(i).getTotalFundUse();
		}
		// This comparison is only printed to standard output and does not affect the labels or
		// colours.
		System.out.println(StringOperator.toDecimalString(po,true)+" vs "+StringOperator.toDecimalString(fund,true));
	}
	
}
