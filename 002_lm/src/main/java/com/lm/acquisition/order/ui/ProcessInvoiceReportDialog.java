/*
 * Shows a read-only summary after an invoice is processed: a fund tree for the purchase order's
 * funds in the top half, a text summary below it, and a Close button. createContents builds the
 * widgets, then prepateFunds fills the tree from the database and prepareText writes the summary.
 * Both read the shared ProcessInvoiceSession and the report passed in. A receive table takes the
 * same area as the fund tree but is created hidden and bound to the session's receive list. open
 * runs a modal event loop and returns the report it was given once the shell is disposed.
 */
package com.lm.acquisition.order.ui;

import com.lm.acquisition.common.OrderOperator;
import com.lm.acquisition.common.ProcessInvoiceSession;
import com.lm.acquisition.common.VendorOperator;
import com.lm.acquisition.common.record.AcqOrderRecord;
import com.lm.acquisition.common.record.AcqPORecord;
import com.lm.acquisition.common.record.FundRecord;
import com.lm.acquisition.common.record.FundUsage;
import com.lm.acquisition.common.record.ProcessInvoiceReport;
import com.lm.acquisition.common.record.VendorRecord;
import com.lm.acquisition.common.ui.FundTreeComposite;
import com.lm.acquisition.fund.FundManagementWorkFlow;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.lmoperator.view.TableOperator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class ProcessInvoiceReportDialog extends Dialog
{
	/**
	 * Column headings come from the order resource bundle for the configured language and country,
	 * loaded once for each dialog instance.
	 */
	private ResourceBundle messages = ResourceBundle.getBundle ("com.lm.acquisition.order.message.OrderResourceBundle", new Locale(Config.getLanguage(), Config.getCountry()));
	protected ProcessInvoiceSession session;
	protected ProcessInvoiceReport report;
	protected Shell shlProcessinvoicereport;
	private Table receiveTable;
	private FundTreeComposite fundComposite;
	private Text text;
	
	/**
	 * Fund records that this PO's orders draw on; prepateFunds fills this list, and it holds the
	 * only funds handed to the tree.
	 */
	private ArrayList<FundRecord> focusedFunds;

	public ProcessInvoiceReportDialog(Shell parent, ProcessInvoiceReport report, ProcessInvoiceSession session)
	{
		super(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		
		this.report =  report;
		this.session = session;
		focusedFunds = new ArrayList<FundRecord>();
	}
	
	public ProcessInvoiceReport open()
	{
		createContents();
		
		DialogOperator.placeDialogInCenter(getParent(), shlProcessinvoicereport);
		
		shlProcessinvoicereport.open();
		shlProcessinvoicereport.layout();
		Display display = getParent().getDisplay();
		while (!shlProcessinvoicereport.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// Returns the same report object given to the constructor; nothing in this dialog replaces
		// it.
		return report;
	}

	private void createContents()
	{
		shlProcessinvoicereport = new Shell(getParent(), getStyle());
		shlProcessinvoicereport.setSize(591, 452);
		shlProcessinvoicereport.setLayout(new FormLayout());
		shlProcessinvoicereport.setText("Process Invoice Report");
		
		Button btnClose = new Button(shlProcessinvoicereport, SWT.NONE);
		btnClose.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				shlProcessinvoicereport.close();
			}
		});
		
		FormData fd_btnClose = new FormData();
		// Anchored 5 px from the bottom-right corner; the text area stops 34 px above the bottom
		// to leave room for the button.
		fd_btnClose.bottom = new FormAttachment(100, -5);
		fd_btnClose.right = new FormAttachment(100, -5);
		btnClose.setLayoutData(fd_btnClose);
		btnClose.setText("&Close");
		
		// VIRTUAL means rows are filled on demand by the SetData listener attached later, so the
		// item count set in prepareText decides which rows appear.
		receiveTable = new Table(shlProcessinvoicereport, SWT.FULL_SELECTION | SWT.SINGLE | SWT.VIRTUAL);
		receiveTable.setLinesVisible(true);
		receiveTable.setHeaderVisible(true);
		
		FormData fd_receiveTable = new FormData();
		fd_receiveTable.bottom = new FormAttachment(50, 0);
		fd_receiveTable.right = new FormAttachment(100, -5);
		fd_receiveTable.top = new FormAttachment(0, 5);
		fd_receiveTable.left = new FormAttachment(0, 5);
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
		// Width 0 keeps this column in the table but not visible; the discount, net and copy
		// columns are set up the same way.
		tcFullPrice1.setWidth(0);
		tcFullPrice1.setText(messages.getString("Table.FullPrice"));
		
		TableColumn tcDiscount1 = new TableColumn(receiveTable, SWT.RIGHT);
		tcDiscount1.setWidth(0);
		tcDiscount1.setText(messages.getString("Table.Discount"));
		
		TableColumn tcNetPrice1 = new TableColumn(receiveTable, SWT.RIGHT);
		tcNetPrice1.setWidth(0);
		tcNetPrice1.setText(messages.getString("Table.Net"));
		
		TableColumn tcReceive1 = new TableColumn(receiveTable, SWT.RIGHT);
		tcReceive1.setWidth(80);
		tcReceive1.setText(messages.getString("Table.Receive"));
		
		TableColumn tcCopy1 = new TableColumn(receiveTable, SWT.RIGHT);
		tcCopy1.setWidth(0);
		tcCopy1.setText(messages.getString("Table.Copy"));
		
		TableColumn tcNetTotal1 = new TableColumn(receiveTable, SWT.RIGHT);
		tcNetTotal1.setWidth(80);
		tcNetTotal1.setText(messages.getString("Table.NetTotal"));
		
		fundComposite = new FundTreeComposite(shlProcessinvoicereport, SWT.NONE, FundTreeComposite.MODE_VIEWFLAT);
		FormData fd_fundComposite = new FormData();
		// Same attachments as receiveTable, so the two overlap in the top half and only their
		// visibility decides which one shows.
		fd_fundComposite.bottom = new FormAttachment(50, 0);
		fd_fundComposite.right = new FormAttachment(100, -5);
		fd_fundComposite.top = new FormAttachment(0, 5);
		fd_fundComposite.left = new FormAttachment(0, 5);
		fundComposite.setLayoutData(fd_fundComposite);
		
		receiveTable.setVisible(false);
		fundComposite.setVisible(true);
		
		text = new Text(shlProcessinvoicereport, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		FormData fd_text = new FormData();
		// Starts just below receiveTable's bottom edge, which is the 50% line, whether or not the
		// table is visible.
		fd_text.top = new FormAttachment(receiveTable, 5, SWT.BOTTOM);
		fd_text.bottom = new FormAttachment(100, -34);
		fd_text.left = new FormAttachment(0, 5);
		fd_text.right = new FormAttachment(100, -5);
		text.setLayoutData(fd_text);
		
		TableOperator.addListenerSetData(receiveTable, session.getReceives());
		// Funds are loaded once the fund composite exists, and the text after that; prepareText
		// also resets the receive table's item count.
		prepateFunds();
		
		
		prepareText();
	}
	
	private void prepateFunds()
	{
		int poId = session.getProcessPO().getPOId();
		DbParam db = DbConfig.getInstance();
		
		AcqPORecord poRecord = OrderOperator.loadPO(poId, 1);
		// Fiscal years are matched by the PO year as text; one year may map to several FISCALID
		// rows, and all of them are collected.
		String sql = new StringBuilder("SELECT FISCALID FROM ").append(Config.getSchema()).append(".FISCAL_YEAR WHERE YEAR = '").append(poRecord.getPOYear()).append("'").toString();
		ArrayList<Integer> fiscalIds = new ArrayList<Integer>();
		ResultSet rs = null;
		
		try
		{
			rs = db.retrieveResultSet(sql);
			while(rs.next())
			{
				fiscalIds.add(rs.getInt(1));
			}
		}
		catch(SQLException e)
		{
			Logger.getLogger(this.getClass()).error("ERROR Load FiscalID, sql:"+sql, e);
		}
		finally
		{
			db.releaseStatement(rs);
		}
		
		// When no fiscal year matches, the tree is left empty and the fund query never runs.
		if(fiscalIds.size() > 0)
		{
			ArrayList<FundRecord> fundRecords = new ArrayList<FundRecord>();
			FundManagementWorkFlow fmw = new FundManagementWorkFlow();
			
			// Retrieve All Funds
			for(int i=0 ; i<fiscalIds.size() ; i++)
				fundRecords.addAll(fmw.retrieveAllFundRecord(fiscalIds.get(i)));
			
			// Paid is zeroed on every loaded fund, so only funds used by this PO carry an amount.
			for(int i=0 ; i<fundRecords.size() ; i++)
				fundRecords.get(i).setPaid(0);
			
			// Take the paid amount of each fund used by this PO's orders
			sql = new StringBuilder("select FUNDID,PARENTFUND,FISCALID,CREATED,UPDATED,STATUS,NAME,AMOUNT,PAID,RESERVE,REMAIN,DISPLAY,LEVEL from ")
			.append(Config.getSchema()).append(".FUND WHERE FUNDID IN (select distinct(orf.FUNDID) from ")
			.append(Config.getSchema()).append(".ORDERLOC_FUND orf join ")
			.append(Config.getSchema()).append(".ORDERLOC orl on orf.ORDERLOCID = orl.ORDERLOCID")
			.append(" join ").append(Config.getSchema()).append(".ORDER ord on orl.ORDERID = ord.ORDERID where ord.POID = ")
			.append(poId).append(" AND ord.STATUS != 'd') ORDER BY FUNDID").toString();
			
			try
			{
				rs = db.retrieveResultSet(sql);
				
				while(rs.next())
				{
					// The subquery yields each FUNDID once (distinct), taken from this PO's orders
					// whose STATUS is not 'd'; each row's PAID is copied onto the loaded record
					// with the same id.
					final int fundId = rs.getInt("FUNDID");
					final double paid = rs.getDouble("PAID");		
					
					for(int i=0 ; i<fundRecords.size() ; i++)
					{
						if(fundRecords.get(i).getFundId() == fundId)
						{																				
							fundRecords.get(i).setPaid(paid);
							this.focusedFunds.add(fundRecords.get(i));
							// Stops at the first match, so a fund id loaded under two fiscal years
							// is marked only once; a FUNDID not among the loaded records is
							// dropped.
							break;
						}
					}
				}
			}
			catch(SQLException e)
			{
				Logger.getLogger(this.getClass()).error("ERROR Load Fund Usage, sql:"+sql, e);
			}
			finally
			{
				db.releaseStatement(rs);
			}
			
			// Create Fund Tree
			fundComposite.createEmptyFundStructure(focusedFunds);
			// The label joins the PO year and the branch with " - ", so year Y and branch B give
			// "Y - B".
			fundComposite.fillFundData(new StringBuilder(String.valueOf(poRecord.getPOYear())).append(" - ").append(poRecord.getBranchID()).toString());
		}
	}
	
	private void prepareText()
	{
		StringBuffer buf = new StringBuffer();
		
		buf.append("---Summary---");
		// The payment line shows the received PO's price, formatted by toDecimalString and
		// followed by THB.
		buf.append(new StringBuilder("\nPayment : ").append(StringOperator.toDecimalString(report.getReceivePO().getPO_Price(), true)).append(" THB").toString());
		buf.append(new StringBuilder("\nVendor# : ").append(session.getProcessPO().getVenId()).toString());
		
		VendorRecord vendor = VendorOperator.getVendor(session.getProcessPO().getVenId());
		// The vendor name is appended only when the lookup returns a record; otherwise the line
		// shows just the vendor number.
		if (vendor != null)
		{
			buf.append(new StringBuilder(" - ").append(vendor.getName()).toString());
		}
		
		buf.append(new StringBuilder("\nInvoice# : ").append(session.getInvoiceNum()).toString());
		buf.append(new StringBuilder("\nInvoice Date : ").append(DateOperator.getDisplayDate(session.getInvoiceDate())).toString());
		// Workflow mode 1 with a remaining PO adds that PO's id; mode 2 with a remaining PO lists
		// the session's fund usages instead.
		if(session.getWorkflowMode() == 1 &&
									session.getRemainPO() != null)
		{
			buf.append(new StringBuilder("\nContinue PO# : ").append(session.getRemainPO().getPOId()).toString());
		}
		if(session.getWorkflowMode() == 2 &&
									session.getRemainPO() != null)
		{
			// Each entry of the fund-use map adds one line with its fund id and amount.
			Iterator<Integer> its = session.getFundUses().keySet().iterator();
			
			while(its.hasNext())
			{
				FundUsage fund = session.getFundUses().get(its.next());
				buf.append(new StringBuilder("\nCancel Order return fund# : ").append(fund.getFundId()).append(" (").append(StringOperator.toDecimalString(fund.getFunduse(), true)).append(" THB)").toString());
			}
		}
		
		
		buf.append("\n\n\nOrderId\t#COPY\tNET Price\tDiscount\tTotal\t\tTitle");
		// Adds one line for each order of the received PO; the total is net price times copies, so
		// 250.00 and 3 copies give 750.00.
		for(int i=0 ; i<report.getReceivePO().getOrderList().size() ; i++)
		{
			AcqOrderRecord order = report.getReceivePO().getOrderList().get(i);
			buf.append(new StringBuilder("\n")
							.append(order.getOrderId())
							.append("\t\t").append(order.getTotalCopy())
							.append("\t\t").append(StringOperator.toDecimalString(order.getNet_Price(), true))
							.append("\t\t\t").append(order.getDiscount()).append("%")
							.append("\t\t").append(StringOperator.toDecimalString((order.getNet_Price() * order.getTotalCopy()), true))
							.append("\t").append(order.getRequest().getTitle())
							.toString());
		}
		
		text.setText(buf.toString());
		// Setting the count to 0 and then back to the list size clears cached rows of the virtual
		// table, so they are requested again from the session's receive list.
		receiveTable.setItemCount(0);
		receiveTable.setItemCount(session.getReceives().size());
	}
}
