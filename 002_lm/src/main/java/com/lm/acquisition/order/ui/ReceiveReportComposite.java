/*
 * Shows the receiving step of invoice payment as an SWT form: two virtual tables list the
 * session's received and remaining items, and a row of totals compares the purchase-order price
 * with the amount the user types as received. Typing the received amount recomputes the
 * difference. The difference field's own listener then enables Paid only when that difference is
 * exactly zero, so the Paid button follows the difference field and not the input. Paid stores the
 * note and the Continue/Cancel choice in the shared ProcessInvoiceSession and runs
 * ProcessInvoiceWorkflow.payInvoice. On success it mails a summary, shows a report dialog and
 * commits; on any other status it rolls back and shows an error. refresh() must be called once the
 * session is filled to load the fields and row counts, and setPreviousComposite must be called
 * before Back is pressed.
 */
package com.lm.acquisition.order.ui;

import com.lm.acquisition.common.ProcessInvoiceSession;
import com.lm.acquisition.common.ProcessInvoiceWorkflow;
import com.lm.acquisition.common.VendorOperator;
import com.lm.acquisition.common.record.AcqOrderRecord;
import com.lm.acquisition.common.record.FundUsage;
import com.lm.acquisition.common.record.ProcessInvoiceReport;
import com.lm.acquisition.common.record.VendorRecord;
import com.lm.acquisition.order.controller.OrderManagementWorkFlow;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmConfig;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.notice.MailClient;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class ReceiveReportComposite extends Composite {

	/**
	 * Built once per instance from the configured language and country; it supplies every table
	 * header, label and error text below.
	 */
	private ResourceBundle messages = ResourceBundle.getBundle("com.lm.acquisition.order.message.OrderResourceBundle",
			new Locale(Config.getLanguage(), Config.getCountry()));
	private Table receiveTable;
	private Table remainTable;
	/**
	 * Set only through setPreviousComposite; Back shows it again after hiding this composite.
	 */
	private ProcessInvoiceComposite previousComposite;
	/**
	 * Last received amount parsed from txtReceivePrice, reset to 0 whenever the text does not
	 * parse; refreshFromTable subtracts it from the PO price.
	 */
	private double receiveAmt=0;
	private Text txtInvoice;
	private Text txtDifferent;
	private Text txtReceivePrice;
	private Text txtSubTotal;
	private Text txtNote;
	private Button btnExchangeRate;
	private Button btnContinueOrder;
	private Button btnCancelOrder;
	/**
	 * Shared with the caller, the report dialog and the workflow; this class reads PO, invoice and
	 * row data from it and writes the note and workflow mode into it.
	 */
	private ProcessInvoiceSession session;
	
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 * @param inSession 
	 */
	public ReceiveReportComposite(Composite parent, int style, ProcessInvoiceSession inSession) {
		super(parent, style);
		setLayout(new FormLayout());
		
		this.session=inSession;
		
		Label lblReceiveingReport = new Label(this, SWT.NONE);
		FormData fd_lblReceiveingReport = new FormData();
		fd_lblReceiveingReport.top = new FormAttachment(0, 7);
		fd_lblReceiveingReport.left = new FormAttachment(0, 5);
		lblReceiveingReport.setLayoutData(fd_lblReceiveingReport);
		
		txtInvoice = new Text(this, SWT.BORDER);
		FormData fd_txtInvoice = new FormData();
		fd_txtInvoice.top = new FormAttachment(0, 5);
		fd_txtInvoice.bottom = new FormAttachment(0, 29);
		fd_txtInvoice.right = new FormAttachment(100, -5);
		// Right edge 5 px from the border and left edge 105 px from it, so the invoice box is 100
		// px wide; the tables and the difference field reuse these right-side offsets.
		fd_txtInvoice.left = new FormAttachment(100, -105);
		txtInvoice.setLayoutData(fd_txtInvoice);
		
		Label lblInvoice = new Label(this, SWT.NONE);
		FormData fd_lblInvoice = new FormData();
		fd_lblInvoice.top = new FormAttachment(txtInvoice, 2, SWT.TOP);
		fd_lblInvoice.bottom = new FormAttachment(txtInvoice, 0, SWT.BOTTOM);
		fd_lblInvoice.right = new FormAttachment(txtInvoice, -5, SWT.LEFT);
		lblInvoice.setLayoutData(fd_lblInvoice);
		
		// VIRTUAL means rows are not built up front: the listener added through
		// TableOperator.addListenerSetData fills each row on demand, and refresh sets how many
		// rows exist.
		receiveTable = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		receiveTable.setLinesVisible(true);
		receiveTable.setHeaderVisible(true);
		FormData fd_receiveTable = new FormData();
		fd_receiveTable.top = new FormAttachment(txtInvoice, 5);
		fd_receiveTable.left = new FormAttachment(lblReceiveingReport, 0, SWT.LEFT);
		fd_receiveTable.right = new FormAttachment(txtInvoice, 0, SWT.RIGHT);
		// The receiving table stops at 45% of the height; the remaining table fills the space
		// between its label and the totals row.
		fd_receiveTable.bottom = new FormAttachment(45);
		receiveTable.setLayoutData(fd_receiveTable);
		
		TableColumn tcTitle1 = new TableColumn(receiveTable, SWT.NONE);
		tcTitle1.setWidth(160);
		tcTitle1.setText(messages.getString("Table.Title"));
		
		TableColumn tcLocation1 = new TableColumn(receiveTable, SWT.NONE);
		tcLocation1.setWidth(80);
		tcLocation1.setText(messages.getString("Table.Location"));
		
		TableColumn tcPubType1 = new TableColumn(receiveTable, SWT.NONE);
		tcPubType1.setWidth(90);
		tcPubType1.setText(messages.getString("Table.PubType"));
		
		TableColumn tcFullPrice1 = new TableColumn(receiveTable, SWT.RIGHT);
		tcFullPrice1.setWidth(70);
		tcFullPrice1.setText(messages.getString("Table.FullPrice"));
		
		TableColumn tcDiscount1 = new TableColumn(receiveTable, SWT.RIGHT);
		tcDiscount1.setWidth(100);
		tcDiscount1.setText(messages.getString("Table.Discount"));
		
		TableColumn tcNetPrice1 = new TableColumn(receiveTable, SWT.RIGHT);
		tcNetPrice1.setWidth(80);
		tcNetPrice1.setText(messages.getString("Table.Net"));
		
		
		TableColumn tcReceive1 = new TableColumn(receiveTable, SWT.RIGHT);
		tcReceive1.setWidth(80);
		tcReceive1.setText(messages.getString("Table.Receive"));
		
		TableColumn tcCopy1 = new TableColumn(receiveTable, SWT.RIGHT);
		tcCopy1.setWidth(80);
		tcCopy1.setText(messages.getString("Table.Copy"));
		
		TableColumn tcNetTotal1 = new TableColumn(receiveTable, SWT.RIGHT);
		tcNetTotal1.setWidth(80);
		tcNetTotal1.setText(messages.getString("Table.NetTotal"));
		
		Button btnPaid = new Button(this, SWT.NONE);
		btnPaid.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// paid() only runs the workflow; committing or rolling back the transaction is
				// left to the branches below, based on the returned status.
				ProcessInvoiceReport report=paid();
				
				// Status 1 is the only success path; mail and dialog come before the commit, so
				// they run even if the commit later fails.
				if (report.getStatus()==1) {
					
					//Send summary mail
					sendReport(report);

					//popup report wait close
					ProcessInvoiceReportDialog dialog = new ProcessInvoiceReportDialog(getShell(), report,session);
					dialog.open();
					
								
					//set transaction 
					if ((Config.isDebug()&&LmSession.getCurrentStaff().getStaffId()==1)) {
						DbConfig.getInstance().rollback();	
					} else {
						try {
							// A failed commit is rolled back and reported. The session is not
							// processed and the shell stays open.
							DbConfig.getInstance().commit();
						} catch (SQLException e1) {
							e1.printStackTrace();
							DbConfig.getInstance().rollback();
							Messenger.error(getShell(), messages.getString("Error.PaidFail"));
							return;
						}
					}
				} else {
					// Every non-success status rolls back first, so no partial payment stays in
					// the transaction while the error is shown.
					DbConfig.getInstance().rollback();
					
					if (report.getStatus()==-2) {
						// Status -2 gets its own message, built from the parsed LmConfig value 19
						// in decimal form; every other failure shows the generic paid-failure
						// text.
						Messenger.error(getShell(), messages.getString("Error.OverFund").replaceFirst("$", StringOperator.toDecimalString(Double.parseDouble(LmConfig.getValue(19)), true)));
					} else { 
						Messenger.error(getShell(), messages.getString("Error.PaidFail"));
					}
				}
				
				// Reached after a success with a commit or rollback, and after a failed status;
				// only the commit-failure branch returns before this.
				session.process();
				
				//close shell
				getShell().close();
			}
		});
		
				FormData fd_btnPaid = new FormData();
				fd_btnPaid.top = new FormAttachment(100, -29);
				fd_btnPaid.bottom = new FormAttachment(100, -5);
				
						fd_btnPaid.right = new FormAttachment(100, -5);
		btnPaid.setLayoutData(fd_btnPaid);
		btnPaid.setText("Paid");
		
		Button btnBack = new Button(this, SWT.NONE);
		btnBack.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Back only swaps which composite is visible; nothing in the session is changed or
				// rolled back.
				setVisible(false);
				previousComposite.setVisible(true);
			}
		});
		
		FormData fd_btnBack = new FormData();
		fd_btnBack.top = new FormAttachment(btnPaid, 0, SWT.TOP);
		fd_btnBack.bottom = new FormAttachment(btnPaid, 0, SWT.BOTTOM);
		fd_btnBack.right = new FormAttachment(btnPaid, -5);
		btnBack.setLayoutData(fd_btnBack);
		btnBack.setText("&Back");
		
		// Radio pair: Continue Order starts selected, and paid() maps Cancel Order to workflow
		// mode 2 and anything else to mode 1.
		btnContinueOrder = new Button(this, SWT.RADIO);
		btnContinueOrder.setSelection(true);
		
		FormData fd_btnContinueOrder = new FormData();
		fd_btnContinueOrder.bottom = new FormAttachment(btnBack, 0, SWT.BOTTOM);
		fd_btnContinueOrder.top = new FormAttachment(btnBack, 4, SWT.TOP);
		fd_btnContinueOrder.left = new FormAttachment(lblReceiveingReport, 0, SWT.LEFT);
		
		btnContinueOrder.setLayoutData(fd_btnContinueOrder);
		btnContinueOrder.setText("Continue Order");
		
		btnCancelOrder = new Button(this, SWT.RADIO);
		
		FormData fd_btnCancelOrder = new FormData();
		fd_btnCancelOrder.bottom = new FormAttachment(btnBack, 0, SWT.BOTTOM);
		fd_btnCancelOrder.left = new FormAttachment(btnContinueOrder, 10);
		fd_btnCancelOrder.top = new FormAttachment(btnBack, 4, SWT.TOP);
		btnCancelOrder.setLayoutData(fd_btnCancelOrder);
		btnCancelOrder.setText("Cancel Order");
		
		txtDifferent = new Text(this, SWT.BORDER | SWT.RIGHT);
		FormData fd_txtDifferent = new FormData();
		// Sits 5 px above Back and is 24 px tall (-29 to -5); the receive and subtotal boxes copy
		// its top and bottom.
		fd_txtDifferent.top = new FormAttachment(btnBack, -29, SWT.TOP);
		fd_txtDifferent.bottom = new FormAttachment(btnBack, -5, SWT.TOP);
		fd_txtDifferent.left = new FormAttachment(100, -105);
		fd_txtDifferent.right = new FormAttachment(100, -5);
		txtDifferent.setLayoutData(fd_txtDifferent);
		
		Label lblDifferent = new Label(this, SWT.NONE);
		FormData fd_lblDifferent = new FormData();
		fd_lblDifferent.top = new FormAttachment(txtDifferent, 2, SWT.TOP);
		fd_lblDifferent.bottom = new FormAttachment(txtDifferent, 0, SWT.BOTTOM);
		// Each label in the totals row spans 80 px (-85 to -5) left of its box, and each box spans
		// 100 px left of the next label, so the row is chained leftward from txtDifferent.
		fd_lblDifferent.left = new FormAttachment(txtDifferent, -85, SWT.LEFT);
		fd_lblDifferent.right = new FormAttachment(txtDifferent, -5, SWT.LEFT);
		lblDifferent.setLayoutData(fd_lblDifferent);
		
		txtReceivePrice = new Text(this, SWT.RIGHT | SWT.BORDER);
		FormData fd_txtReceivePrice = new FormData();
		fd_txtReceivePrice.top = new FormAttachment(txtDifferent, 0, SWT.TOP);
		fd_txtReceivePrice.bottom = new FormAttachment(txtDifferent, 0, SWT.BOTTOM);
		fd_txtReceivePrice.left = new FormAttachment(lblDifferent, -105, SWT.LEFT);
		fd_txtReceivePrice.right = new FormAttachment(lblDifferent, -5, SWT.LEFT);
		txtReceivePrice.setLayoutData(fd_txtReceivePrice);
		
		Label lblReceivePrice = new Label(this, SWT.NONE);
		FormData fd_lblReceivePrice = new FormData();
		fd_lblReceivePrice.top = new FormAttachment(txtDifferent, 2, SWT.TOP);
		fd_lblReceivePrice.bottom = new FormAttachment(txtDifferent, 0, SWT.BOTTOM);
		fd_lblReceivePrice.left = new FormAttachment(txtReceivePrice, -85, SWT.LEFT);
		fd_lblReceivePrice.right = new FormAttachment(txtReceivePrice, -5, SWT.LEFT);
		lblReceivePrice.setLayoutData(fd_lblReceivePrice);
		
		txtSubTotal = new Text(this, SWT.RIGHT | SWT.BORDER);
		FormData fd_txtSubTotal = new FormData();
		fd_txtSubTotal.top = new FormAttachment(txtDifferent, 0, SWT.TOP);
		fd_txtSubTotal.bottom = new FormAttachment(txtDifferent, 0, SWT.BOTTOM);
		fd_txtSubTotal.left = new FormAttachment(lblReceivePrice, -105, SWT.LEFT);
		fd_txtSubTotal.right = new FormAttachment(lblReceivePrice, -5, SWT.LEFT);
		txtSubTotal.setLayoutData(fd_txtSubTotal);
		
		Label lblSubTotal = new Label(this, SWT.NONE);
		FormData fd_lblSubTotal = new FormData();
		fd_lblSubTotal.top = new FormAttachment(txtDifferent, 2, SWT.TOP);
		fd_lblSubTotal.bottom = new FormAttachment(txtDifferent, 0, SWT.BOTTOM);
		fd_lblSubTotal.left = new FormAttachment(txtSubTotal, -85, SWT.LEFT);
		fd_lblSubTotal.right = new FormAttachment(txtSubTotal, -5, SWT.LEFT);
		lblSubTotal.setLayoutData(fd_lblSubTotal);
		
		Label lblNote = new Label(this, SWT.NONE);
		FormData fd_lblNote = new FormData();
		fd_lblNote.top = new FormAttachment(btnBack, 2, SWT.TOP);
		fd_lblNote.bottom = new FormAttachment(btnBack, 0, SWT.BOTTOM);
		fd_lblNote.left = new FormAttachment(lblSubTotal, 0, SWT.LEFT);
		fd_lblNote.right = new FormAttachment(lblSubTotal, 0, SWT.RIGHT);
		lblNote.setLayoutData(fd_lblNote);
		lblNote.setText("Note :");
		
		txtNote = new Text(this, SWT.BORDER);
		FormData fd_txtNote = new FormData();
		fd_txtNote.top = new FormAttachment(btnBack, 0, SWT.TOP);
		fd_txtNote.bottom = new FormAttachment(btnBack, 0, SWT.BOTTOM);
		fd_txtNote.left = new FormAttachment(lblNote, 5);
		fd_txtNote.right = new FormAttachment(btnBack, -5, SWT.LEFT);
		txtNote.setLayoutData(fd_txtNote);
		txtNote.setText("");
		
		Label lblRemainingReport = new Label(this, SWT.NONE);
		FormData fd_lblRemainingReport = new FormData();
		fd_lblRemainingReport.left = new FormAttachment(lblReceiveingReport, 0, SWT.LEFT);
		fd_lblRemainingReport.right = new FormAttachment(lblReceiveingReport, 0, SWT.RIGHT);
		fd_lblRemainingReport.top = new FormAttachment(receiveTable, 7, SWT.BOTTOM);
		fd_lblRemainingReport.bottom = new FormAttachment(receiveTable, 29, SWT.BOTTOM);
		lblRemainingReport.setLayoutData(fd_lblRemainingReport);
		
		remainTable = new Table(this, SWT.FULL_SELECTION | SWT.BORDER | SWT.VIRTUAL);
		remainTable.setLinesVisible(true);
		remainTable.setHeaderVisible(true);
		FormData fd_remainTable = new FormData();
		fd_remainTable.top = new FormAttachment(lblRemainingReport, 5, SWT.BOTTOM);
		// Bottom is tied to the totals row, so this table stretches to fill the space left by the
		// 45% receiving table above it.
		fd_remainTable.bottom = new FormAttachment(lblSubTotal, -7, SWT.TOP);
		fd_remainTable.left = new FormAttachment(lblReceiveingReport, 0, SWT.LEFT);
		fd_remainTable.right = new FormAttachment(txtInvoice, 0, SWT.RIGHT);
		
		remainTable.setLayoutData(fd_remainTable);
		
		TableColumn tcTitle2 = new TableColumn(remainTable, SWT.NONE);
		tcTitle2.setWidth(160);
		tcTitle2.setText(messages.getString("Table.Title"));
		
		TableColumn tcLocation2 = new TableColumn(remainTable, SWT.NONE);
		tcLocation2.setWidth(80);
		tcLocation2.setText(messages.getString("Table.Location"));
		
		TableColumn tcPubType2 = new TableColumn(remainTable, SWT.NONE);
		tcPubType2.setWidth(90);
		tcPubType2.setText(messages.getString("Table.PubType"));
		
		TableColumn tcFullPrice2 = new TableColumn(remainTable, SWT.NONE | SWT.RIGHT);
		tcFullPrice2.setWidth(70);
		tcFullPrice2.setText(messages.getString("Table.FullPrice"));
		
		TableColumn tcDiscount2 = new TableColumn(remainTable, SWT.NONE | SWT.RIGHT);
		tcDiscount2.setWidth(100);
		tcDiscount2.setText(messages.getString("Table.Discount"));
		
		TableColumn tcNetPrice2 = new TableColumn(remainTable, SWT.NONE | SWT.RIGHT);
		tcNetPrice2.setWidth(80);
		tcNetPrice2.setText(messages.getString("Table.Net"));
		
		TableColumn tcReceive2 = new TableColumn(remainTable, SWT.NONE | SWT.RIGHT);
		tcReceive2.setWidth(80);
		tcReceive2.setText(messages.getString("Table.Receive"));
	
		
		TableColumn tcCopy2 = new TableColumn(remainTable, SWT.NONE | SWT.RIGHT);
		tcCopy2.setWidth(80);
		tcCopy2.setText(messages.getString("Table.Copy"));
		
		TableColumn tcNetTotal2 = new TableColumn(remainTable, SWT.NONE | SWT.RIGHT);
		tcNetTotal2.setWidth(80);
		tcNetTotal2.setText(messages.getString("Table.NetTotal"));
		
		//globalization
		
		lblReceiveingReport.setText(messages.getString("Label.ReceiveingReport"));
		lblInvoice.setText(messages.getString("Label.InvoiceNumber"));
		lblDifferent.setText(messages.getString("Label.Different"));
		lblReceivePrice.setText(messages.getString("Label.Receive"));
		lblSubTotal.setText(messages.getString("Label.SubTotal"));
		lblRemainingReport.setText(messages.getString("Label.RemainingReport"));
		// Subtotal and difference are display-only; only the received amount is typed by the user.
		txtSubTotal.setEditable(false);
		
		
		// modify receive and calculate
		txtReceivePrice.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent arg0) {
				// Commas are stripped first so a grouped value such as "1,250.50" becomes
				// "1250.50" and passes the pattern below.
				String receiveStr=txtReceivePrice.getText().replaceAll(",", "");
				
				// regular express
				if (receiveStr.matches("\\d+\\.?\\d*")) {
					double receiveDbl = Double.parseDouble(receiveStr);
					receiveAmt = receiveDbl;			
					ReceiveReportComposite.this.refreshFromTable();
				} else {
					// Invalid input zeroes receiveAmt, refreshes the difference and disables Paid.
					receiveAmt =0;
					// Disabling comes after the refresh because refreshFromTable rewrites the
					// difference, and that field's listener could otherwise re-enable Paid (for
					// example when the PO price is 0).
					ReceiveReportComposite.this.refreshFromTable();
					btnPaid.setEnabled(false);
				}			
			}
		});
		txtDifferent.setEditable(false);
		// Paid is only enabled while the difference is zero
		txtDifferent.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent arg0) {
				String text = txtDifferent.getText().replaceAll(",", "");
		      // Also accepts one leading minus, since the difference goes negative when more is
		      // received than the PO price; text that does not parse leaves the colour and Paid
		      // unchanged.
		      if (text.matches("\\d+\\.?\\d*") || ((text.length()>0) && text.charAt(0)=='-' && text.substring(1).matches("\\d+\\.?\\d*"))) {
		    	  
			      double dbl=Double.parseDouble(text);
			      
			      // Exact comparison on the parsed text: with PO price 1,000.00 and 990 received,
			      // the difference is 10.00, shown in the alert colour with Paid disabled; typing
			      // 1000 gives 0.00 and enables it.
			      if (dbl==0) {
			    	  txtDifferent.setForeground(Config.getTheme().getColorTextInfo());
			    	  btnPaid.setEnabled(true);
			      } else {
			    	  txtDifferent.setForeground(Config.getTheme().getColorTextAlert());
			    	  btnPaid.setEnabled(false);
			      }
			      
			      
		      }
			}
		});
				

		// Flat and disabled, so it only shows the rate; refresh sets its text, and its width
		// follows that text because only left, top and bottom are attached.
		btnExchangeRate = new Button(this, SWT.FLAT);
		FormData fd_btnExchangeRate = new FormData();
		fd_btnExchangeRate.left = new FormAttachment(0, 5);
		fd_btnExchangeRate.top = new FormAttachment(remainTable, 5);
		fd_btnExchangeRate.bottom = new FormAttachment(remainTable, 29, SWT.BOTTOM);
		btnExchangeRate.setLayoutData(fd_btnExchangeRate);
		btnExchangeRate.setEnabled(false);

		// Both tables draw their rows from the session lists through these data listeners; refresh
		// sets the item counts from the same session getters.
		TableOperator.addListenerSetData(receiveTable, session.getReceives());
		
		TableOperator.addListenerSetData(remainTable, session.getRemains());
		
		//config
		ConfigGui.setControlProperties(this);

	}

	/**
	 * Builds a plain-text payment summary from the report and session and mails it to the address
	 * in LmConfig value 18; it is called only after a status-1 payment and before the commit.
	 */
	protected  void sendReport(ProcessInvoiceReport report) {
		//send report to local admin
		StringBuffer buf = new StringBuffer();
		
		//head
		buf.append("---Summary---");
		buf.append("\nPayment : "+StringOperator.toDecimalString(report.getReceivePO().getPO_Price(), true)+" THB");
		buf.append("\nVendor# : "+session.getProcessPO().getVenId());
		VendorRecord vendor = VendorOperator.getVendor(session.getProcessPO().getVenId());
		// The vendor name is added only when the lookup finds a record; otherwise the line shows
		// just the vendor id.
		if (vendor!=null) buf.append(" - "+ vendor.getName());
		
		buf.append("\nInvoice# : "+session.getInvoiceNum());
		buf.append("\nInvoice Date : "+DateOperator.getDisplayDate(session.getInvoiceDate()));
		// The workflow mode was set by paid() from the radio buttons, so mode 1 names the
		// continuing PO and mode 2 lists the returned funds; both need a remaining PO.
		if ((session.getWorkflowMode()==1) && (session.getRemainPO()!=null)) 
			buf.append("\nContinue PO# : "+session.getRemainPO().getPOId());
		if ((session.getWorkflowMode()==2) && (session.getRemainPO()!=null)) {
			// One line per entry in the fund-usage map, with the fund id and the amount in decimal
			// form.
			Iterator<Integer> its = session.getFundUses().keySet().iterator();
			while (its.hasNext()) {
				FundUsage fund = session.getFundUses().get(its.next());
				buf.append("\nCancel Order return fund# : "+fund.getFundId()+" ("+StringOperator.toDecimalString(fund.getFunduse(), true)+" THB)");
			}
			
		}
		//table 
		buf.append("\n\n\nOrderId\t#COPY\tNET Price\tDiscount\tTotal\t\tTitle");
		// One tab-separated row per order of the received PO; the total is net price times copies,
		// e.g. 250.00 with 3 copies gives 750.00.
		for (int i=0; i<report.getReceivePO().getOrderList().size(); i++) {
			AcqOrderRecord order = report.getReceivePO().getOrderList().get(i);
			buf.append("\n"+order.getOrderId()+"\t\t"+order.getTotalCopy()+"\t\t"+StringOperator.toDecimalString(order.getNet_Price(), true)+"\t\t\t"+order.getDiscount()+"%\t\t"+StringOperator.toDecimalString(order.getNet_Price()*order.getTotalCopy(), true)+"\t"+order.getRequest().getTitle());
		}
	
		// The invoice number comes from the received PO in the report, not from the session field
		// used in the body.
		String subject = "Example Library : Paid Order Inv#"+report.getReceivePO().getInvoiceNum();

			
		String toEmailAddress= LmConfig.getValue(18);
		StringBuffer body = new StringBuffer("Process Invoice Report\n"+buf.toString());
		// Logged at debug level under the OrderManagementWorkFlow logger before sending, so the
		// full body can be seen even if the mail fails.
		Logger.getLogger(OrderManagementWorkFlow.class).debug("Send mail to local admin "+toEmailAddress+"\nSubject : "+subject+"\n"+body.toString() );
		MailClient.SendText(subject, 5, toEmailAddress, body.toString());
	
	}
	/**
	 * Loads every field from the session: subtotal and received price both start at the PO price,
	 * so the difference starts at zero and Paid starts enabled.
	 */
	public void refresh() {
		//Exchange rate
		btnExchangeRate.setText("Exchange Rate : "+ StringOperator.toNumberRateString(session.getProcessPO().getExchangeRate(),false));
		
		//invoice no
		txtInvoice.setText(session.getInvoiceNum());
		
		//SubTotal
		txtSubTotal.setText(StringOperator.toDecimalString(session.getProcessPO().getPO_Price(),true));
		
		//Receive price
		txtReceivePrice.setText(StringOperator.toDecimalString(session.getProcessPO().getPO_Price(),true));

		//Refresh Different
		txtDifferent.setText(StringOperator.toDecimalString(0.00,true));
		
		// Re-lays out the composite because the exchange-rate button's width depends on the text
		// just set.
		layout();
		
		//Receive Table
		receiveTable.setItemCount(0);
		receiveTable.setItemCount(session.getReceives().size());
	
		remainTable.setItemCount(0);
		remainTable.setItemCount(session.getRemains().size());
	
	}
	/**
	 * Recomputes the difference as PO price minus receiveAmt; writing txtDifferent fires its
	 * listener, which sets the colour and the Paid state.
	 */
	private void refreshFromTable() {
		//Refresh Price subtotal
		txtSubTotal.setText(StringOperator.toDecimalString(session.getProcessPO().getPO_Price(),true));
		
		//Refresh Different
		double diff = session.getProcessPO().getPO_Price()-receiveAmt;
		txtDifferent.setText(StringOperator.toDecimalString(diff,true));
	}


	protected  void checkSubclass() {
	    // Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Must be called before Back is used, since the Back handler calls setVisible on this
	 * reference.
	 */
	public void setPreviousComposite(ProcessInvoiceComposite previousComposite) {
		this.previousComposite = previousComposite;
		
	}


	/**
	 * Copies the note and the radio choice into the session, then runs a new
	 * ProcessInvoiceWorkflow on it; the returned report's status decides commit or rollback in the
	 * Paid handler.
	 */
	protected ProcessInvoiceReport paid() {
			ProcessInvoiceReport report=null;
			
			session.setNote(txtNote.getText());
			
			int invMode = 1;
			// Only the Cancel Order radio changes the mode; with Continue Order selected, mode
			// stays 1.
			if (btnCancelOrder.getSelection()) {
				invMode=2;
			}
			
			session.setWorkflowMode(invMode);
			
			ProcessInvoiceWorkflow inv = new ProcessInvoiceWorkflow(session);
			report = inv.payInvoice();
			
		return report;
		
		
	}
	
	

}
