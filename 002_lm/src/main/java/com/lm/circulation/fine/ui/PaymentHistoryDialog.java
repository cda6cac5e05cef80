/*
 * A modal SWT dialog lists a patron's fine transactions in an upper table and, for the selected
 * fine, its payment rows in a lower table. The constructor loads the fines for the patron id from
 * the current and old fine tables, and open builds the widgets and then blocks in the event loop
 * until the shell is disposed. Selecting a fine reruns the payment query and refills the shared
 * finePaids list in place, because that same list object was handed to TableOperator when the
 * lower table was built. When the fine has no payment rows, the waive box is also filled. The two
 * print buttons pass a table and a report template to ReportBuilder.
 */
package com.lm.circulation.fine.ui;

import com.lm.circulation.common.CirculationMessage;
import com.lm.circulation.common.impl.PatronSession;
import com.lm.circulation.common.model.FinePaidTranRecord;
import com.lm.circulation.common.model.FineTranRecord;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.report.ReportBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class PaymentHistoryDialog extends Dialog {
	
	protected Object result;
	protected Shell shell;

	/**
	 * Patron id fixed at construction and used only for the fine query.
	 */
	private int ptnid = 0;
	/**
	 * Loaded once in the constructor, newest first; its index order matches the fine table's row
	 * order, so a selection index is used directly as a list index.
	 */
	private ArrayList<FineTranRecord> fineTran ;
	/**
	 * The lower table reads from this one list instance for the dialog's whole life, so it is
	 * cleared and refilled but never reassigned.
	 */
	private ArrayList<FinePaidTranRecord> finePaids;
	/** True when the last payment query in getFinePaids failed. */
	private boolean finePaidsLoadFailed = false;
	private Table tblFineTranHistory;
	private Table tblFinePaidHistory;
	private Button printBtn_FineId ;
	private Button printBtn_PaidHistory ;
	private Text txtWaive;
	
	/**
	 * Create the dialog.
	 * @param parent
	 * @param patronid
	 */
	public PaymentHistoryDialog(Shell parent, int patronid) {
		super(parent, SWT.NONE);
		ptnid = patronid ;
		// The query runs here, before any widget exists. A failed query only logs and leaves an
		// empty or partial list, so the dialog still opens.
		fineTran = getFineTran(ptnid);
		// Created here so a list object exists when createContents passes it to TableOperator.
		finePaids = new ArrayList<FinePaidTranRecord>();
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		// Widgets are built on each call, and this method does not return until the shell is
		// closed.
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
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
	protected void createContents() {
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setLayout(new FormLayout());
		// Most FormAttachments below use fixed pixel offsets from the top or left edge, so the
		// layout assumes roughly this size.
		shell.setSize(825, 577);
		shell.setText(CirculationMessage.getFineMessage("PaymentHistory"));
		
		Label fineIdLabel = new Label(shell, SWT.NONE);
		FormData fd_fineIdLabel = new FormData();
		fd_fineIdLabel.bottom = new FormAttachment(0, 34);
		fd_fineIdLabel.top = new FormAttachment(0, 10);
		fd_fineIdLabel.right = new FormAttachment(0, 85);
		fd_fineIdLabel.left = new FormAttachment(0, 10);
		fineIdLabel.setLayoutData(fd_fineIdLabel);
		fineIdLabel.setText(CirculationMessage.getFineMessage("FineIdTxt"));
		
		Button closeButton = new Button(shell, SWT.FLAT);
		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		FormData fd_closeButton = new FormData();
		fd_closeButton.bottom = new FormAttachment(0, 535);
		fd_closeButton.top = new FormAttachment(0, 511);
		fd_closeButton.right = new FormAttachment(100, -10);
		fd_closeButton.left = new FormAttachment(100, -90);
		closeButton.setLayoutData(fd_closeButton);
		closeButton.setText("&Close");
		
		printBtn_PaidHistory = new Button(shell, SWT.FLAT);
		FormData fd_printBtn_PaidHistory = new FormData();
		fd_printBtn_PaidHistory.right = new FormAttachment(0, 100);
		// Aligned to the close button's top and 24 pixels tall, so both bottom buttons share one
		// row.
		fd_printBtn_PaidHistory.top = new FormAttachment(closeButton, 0, SWT.TOP);
		fd_printBtn_PaidHistory.left = new FormAttachment(0, 10);
		fd_printBtn_PaidHistory.bottom = new FormAttachment(closeButton, 24, SWT.TOP);
		printBtn_PaidHistory.setLayoutData(fd_printBtn_PaidHistory);
		printBtn_PaidHistory.setText("Print &history");
		
		printBtn_FineId = new Button(shell, SWT.FLAT);
		FormData fd_printBtn_FineId = new FormData();
		// Shares the close button's left and right edges, so Print sits in the same column, level
		// with the bottom of the fine table.
		fd_printBtn_FineId.right = new FormAttachment(closeButton, 0, SWT.RIGHT);
		fd_printBtn_FineId.bottom = new FormAttachment(0, 244);
		fd_printBtn_FineId.top = new FormAttachment(0, 220);
		fd_printBtn_FineId.left = new FormAttachment(closeButton, 0, SWT.LEFT);
		printBtn_FineId.setLayoutData(fd_printBtn_FineId);
		printBtn_FineId.setText("&Print");		
		
		Label paidHistoryLabel = new Label(shell, SWT.NONE);
		FormData fd_paidHistoryLabel = new FormData();
		fd_paidHistoryLabel.top = new FormAttachment(0, 255);
		fd_paidHistoryLabel.bottom = new FormAttachment(0, 275);
		fd_paidHistoryLabel.right = new FormAttachment(fineIdLabel, 0, SWT.RIGHT);
		// Ends at the fine-id label's right edge and starts 75 pixels left of it, so both labels
		// are the same width: 85 - 10 = 75.
		fd_paidHistoryLabel.left = new FormAttachment(fineIdLabel, -75, SWT.RIGHT);
		paidHistoryLabel.setLayoutData(fd_paidHistoryLabel);
		paidHistoryLabel.setText(CirculationMessage.getFineMessage("PaidhistoryTxt"));
		
		Label lblWaive = new Label(shell, SWT.RIGHT);
		FormData fd_lblWaive = new FormData();
		fd_lblWaive.top = new FormAttachment(paidHistoryLabel, 0, SWT.TOP);
		fd_lblWaive.bottom = new FormAttachment(paidHistoryLabel, 0, SWT.BOTTOM);
		// The label spans from 250 to 190 pixels in from the right edge (60 wide), and the text
		// box runs from 5 pixels past it to 100 in from the right.
		fd_lblWaive.left = new FormAttachment(100, -250);
		fd_lblWaive.right = new FormAttachment(100, -190);
		lblWaive.setLayoutData(fd_lblWaive);
		lblWaive.setText(CirculationMessage.getFineMessage("Wavie"));
		
		txtWaive = new Text(shell, SWT.BORDER | SWT.RIGHT);
		FormData fd_txtWaive = new FormData();
		fd_txtWaive.top = new FormAttachment(paidHistoryLabel, -2, SWT.TOP);
		fd_txtWaive.bottom = new FormAttachment(paidHistoryLabel, 0, SWT.BOTTOM);
		fd_txtWaive.left = new FormAttachment(lblWaive, 5, SWT.RIGHT);
		fd_txtWaive.right = new FormAttachment(100, -100);
		txtWaive.setLayoutData(fd_txtWaive);
		
		
		Composite compositeTFine = new Composite(shell, SWT.NONE);
		compositeTFine.setLayout(new FillLayout());
		FormData fd_compositeTFine = new FormData();
		fd_compositeTFine.bottom = new FormAttachment(0, 245);
		fd_compositeTFine.right = new FormAttachment(0, 720);
		fd_compositeTFine.top = new FormAttachment(0, 39);
		fd_compositeTFine.left = new FormAttachment(fineIdLabel, 0, SWT.LEFT);
		compositeTFine.setLayoutData(fd_compositeTFine);
		
		Composite compositeTPaid = new Composite(shell, SWT.NONE);
		compositeTPaid.setLayout(new FillLayout());
		FormData fd_compositeTPaid = new FormData();
		fd_compositeTPaid.bottom = new FormAttachment(0, 505);
		fd_compositeTPaid.top = new FormAttachment(0, 285);
		fd_compositeTPaid.right = new FormAttachment(100, -10);
		fd_compositeTPaid.left = new FormAttachment(compositeTFine, 0, SWT.LEFT);
		compositeTPaid.setLayoutData(fd_compositeTPaid);
		
		// A VIRTUAL table creates rows on demand when they are shown, so elsewhere only the item
		// count is set for this table, never the rows themselves.
		tblFineTranHistory = new Table(compositeTFine, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.SINGLE);
		// Each selection change reloads the payment rows for the newly selected fine.
		tblFineTranHistory.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				evenTableFineId();
			}
		});
		tblFineTranHistory.setLinesVisible(true);
		tblFineTranHistory.setHeaderVisible(true);
		
		TableColumn fineIdColumn = new TableColumn(tblFineTranHistory, SWT.NONE);
		fineIdColumn.setResizable(false);
		fineIdColumn.setWidth(100);
		fineIdColumn.setText(CirculationMessage.getFineMessage("FineIdColumnTxt"));
		
		TableColumn chargeTypeColumn = new TableColumn(tblFineTranHistory, SWT.NONE);
		chargeTypeColumn.setResizable(false);
		chargeTypeColumn.setWidth(305);
		chargeTypeColumn.setText(CirculationMessage.getFineMessage("ChargeTypeColumnTxt"));
		
		TableColumn amountColumn = new TableColumn(tblFineTranHistory, SWT.NONE);
		amountColumn.setResizable(false);
		amountColumn.setWidth(150);
		amountColumn.setText(CirculationMessage.getFineMessage("AmountColumnTxt"));
		
		TableColumn remainUnpaidColumn = new TableColumn(tblFineTranHistory, SWT.NONE);
		remainUnpaidColumn.setResizable(false);
		remainUnpaidColumn.setWidth(150);
		remainUnpaidColumn.setText(CirculationMessage.getFineMessage("RemainunpaidColumnTxt"));
		
		// Without FULL_SELECTION and with READ_ONLY, this table is for display only.
		tblFinePaidHistory = new Table(compositeTPaid, SWT.VIRTUAL | SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY);
		
		tblFinePaidHistory.setLinesVisible(true);
		tblFinePaidHistory.setHeaderVisible(true);
		
		TableColumn paymentTypeColumn = new TableColumn(tblFinePaidHistory, SWT.NONE);
		paymentTypeColumn.setResizable(false);
		paymentTypeColumn.setWidth(350);
		paymentTypeColumn.setText(CirculationMessage.getFineMessage("PaymentTypeColumnTxt"));
		
		TableColumn amountPaidColumn = new TableColumn(tblFinePaidHistory, SWT.NONE);
		amountPaidColumn.setResizable(false);
		amountPaidColumn.setWidth(150);
		amountPaidColumn.setText(CirculationMessage.getFineMessage("AmountPaidColumnTxt"));
		
		TableColumn datePaidColumn = new TableColumn(tblFinePaidHistory, SWT.NONE);
		datePaidColumn.setResizable(false);
		datePaidColumn.setWidth(200);
		datePaidColumn.setText(CirculationMessage.getFineMessage("DatePaidColumnTxt"));
		
		TableColumn staffIdColumn = new TableColumn(tblFinePaidHistory, SWT.NONE);
		staffIdColumn.setResizable(false);
		staffIdColumn.setWidth(95);
		staffIdColumn.setText(CirculationMessage.getFineMessage("StaffIdColumnTxt"));
		
		printBtn_FineId.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				printFine();
			}
		});
		printBtn_PaidHistory.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				printPaid();
			}
		});
		
		tblFinePaidHistory.setBackground(Config.getTheme().getBgRowAlert());
		ConfigGui.setControlProperties(shell.getChildren());
		// The lists are attached before initTable sets the item counts that make the tables ask
		// for row data.
		TableOperator.addListenerSetData(tblFineTranHistory, fineTran);
		TableOperator.addListenerSetData(tblFinePaidHistory, finePaids);

		// Both buttons start disabled and are re-enabled by initTable and evenTableFineId from the
		// list sizes.
		printBtn_FineId.setEnabled(false);
		printBtn_PaidHistory.setEnabled(false);
		initTable();
	}
	
	private void initTable(){

		// Setting the count to 0 first drops any rows already built, so all rows are requested
		// again from the current list contents.
		tblFineTranHistory.setItemCount(0);
		tblFineTranHistory.setItemCount(fineTran.size());
		// Print is enabled only when at least one fine was loaded.
		printBtn_FineId.setEnabled(fineTran.size()>0?true:false);
		
		// No row is selected yet at this point, so this empties the payment table and disables the
		// print-history button.
		evenTableFineId();
	}
	
	private void evenTableFineId(){
		// Cleared first, so that with no selection, or a failed query, nothing from the previous
		// fine is left on screen.
		finePaids.clear();
		txtWaive.setText("");
		if(tblFineTranHistory.getSelectionIndex()!=-1){
			// getFinePaids resets and may set finePaidsLoadFailed, so the flag is read only after
			// this call.
			finePaids.addAll(getFinePaids(fineTran.get(tblFineTranHistory.getSelectionIndex()).getFineid()));
			// The waive box is filled only when the payment query succeeded and the fine has no
			// payment rows. It then shows the
			// part of the amount that is no longer unpaid. For example, AMT 50.0 and UNPAID 20.0
			// show "30.0".
			if (finePaids.size()==0 && !finePaidsLoadFailed){
				double waive = 0; 
				waive = fineTran.get(tblFineTranHistory.getSelectionIndex()).getAmt() - fineTran.get(tblFineTranHistory.getSelectionIndex()).getUnpaid();
				txtWaive.setText(Double.toString(waive));
			}
		}
		
		// The same zero-then-size reset as in initTable, so the virtual payment rows are rebuilt
		// from the refilled list.
		tblFinePaidHistory.setItemCount(0);
		tblFinePaidHistory.setItemCount(finePaids.size());
		// Enabled only when the selected fine has payments, which can happen only when a row is
		// selected.
		printBtn_PaidHistory.setEnabled(finePaids.size()>0?true:false);
	}
	
	/**
	 * 
	 * get fine tran from db
	 * 
	 * @param ptnid : 	patron Id
	 * @return	ArrayList caontain fineTran
	 */
	public ArrayList<FineTranRecord> getFineTran(int ptnid) {
		// UNION merges the current and old fine tables and drops rows that are identical in both.
		// ORDER BY DATE DESC puts the newest fine first.
		ArrayList<FineTranRecord> list = new ArrayList<FineTranRecord>();
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		
		try {
						rs = db
									.retrieveResultSet(new StringBuilder(
												"SELECT FINEID,CHARGE_TYPE,AMT,UNPAID,DATE FROM ")
												.append(Config.getSchema()).append(".FINETRAN WHERE PTNID=")
												.append(ptnid)
												.append(" UNION SELECT FINEID,")
												.append("CHARGE_TYPE,AMT,UNPAID,DATE FROM ")
												.append(Config.getSchema())
												.append(".OLDFINETRAN ")
												.append("WHERE PTNID=")
												.append(ptnid)
												.append(" ORDER BY DATE DESC")
												.toString());
						
						
						while(rs.next()){
							FineTranRecord fineinfo = new FineTranRecord();
							fineinfo.setFineid(rs.getInt("FINEID"));
							// Only the first character of CHARGE_TYPE is kept. A null or empty
							// value would throw an unchecked exception, which the SQLException
							// handler below does not catch.
							fineinfo.setCharge_type(rs.getString("CHARGE_TYPE").charAt(0));
							fineinfo.setAmt(rs.getDouble("AMT"));
							fineinfo.setUnpaid(rs.getDouble("UNPAID"));
							// JDBC matches column labels without regard to case, so "Date" reads
							// the DATE column.
							fineinfo.setDate(rs.getTimestamp("Date"));
							list.add(fineinfo);
						}
		} catch (SQLException e) {
			// Failure is logged at debug level only, and the rows read before the error are still
			// returned.
			Logger.getLogger(this.getClass()).debug("Can't get fine tran",e);
		}finally{
			// Runs on success and on failure; rs is still null here if retrieveResultSet itself
			// threw.
			db.releaseStatement(rs);
		}
		return list;
	}

	
	/**
	 * 
	 * get fine paid tran from db
	 * 
	 * @param fineid : 	fine Id
	 * @return	ArrayList contain finepaidTran
	 */
	public ArrayList<FinePaidTranRecord> getFinePaids(int fineid) {
		ArrayList<FinePaidTranRecord> list = new ArrayList<FinePaidTranRecord>();
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		// Reset on every call so that a failure for an earlier fine does not block the waive box
		// for the next one.
		finePaidsLoadFailed = false;
		
		try {
			// The same UNION pattern as getFineTran, over the current and old payment tables,
			// newest payment first.
			rs = db.retrieveResultSet(new StringBuilder(
					"SELECT PAY_TYPE,AMT,PAY_DATE,STAFFID FROM ").append(Config.getSchema())
					.append(".FINEPAIDTRAN WHERE FINEID=").append(fineid)
					.append(" UNION SELECT PAY_TYPE,").append("AMT,PAY_DATE,STAFFID FROM ")
					.append(Config.getSchema()).append(".OLDFINEPAIDTRAN ").append("WHERE FINEID=")
					.append(fineid).append(" ORDER BY PAY_DATE DESC")
					.toString());
						
						
						while(rs.next()){
							FinePaidTranRecord finepaidinfo = new FinePaidTranRecord();
							// As with CHARGE_TYPE, only the first character of PAY_TYPE is stored.
							finepaidinfo.setPay_type(rs.getString("PAY_TYPE").charAt(0));
							finepaidinfo.setAmt(rs.getDouble("AMT"));
							finepaidinfo.setPay_date(rs.getTimestamp("PAY_DATE"));
							finepaidinfo.setStaffid(rs.getInt("STAFFID"));
							list.add(finepaidinfo);
						}
		} catch (SQLException e) {
			// Setting the flag stops evenTableFineId from showing a waive amount computed from an
			// empty or partial list.
			finePaidsLoadFailed = true;
			Logger.getLogger(this.getClass()).error("Can't get fine paids",e);
		}finally{
			db.releaseStatement(rs);
		}
		return list;
	}
	
	/** print report */
	private void printFine(){
		// The template path is relative to the process working directory, and the report is built
		// from the fine table.
		ReportBuilder rptBuilder = new ReportBuilder();
		rptBuilder.setJasperFile("./reporttemplate/circulation/FineHistory.jrxml");
		rptBuilder.generateJPReport(tblFineTranHistory);
		rptBuilder.showReportDlg(shell);
	}
	
	private void printPaid(){
		ReportBuilder rptBuilder = new ReportBuilder();
		rptBuilder.setJasperFile("./reporttemplate/circulation/FinePaidHistory.jrxml");
		// The selection index is not -1 here, because this button is enabled only while finePaids
		// is non-empty, and that requires a selected fine.
		rptBuilder.setTemplateParam("FineId", String.valueOf(fineTran.get(tblFineTranHistory.getSelectionIndex()).getFineid()));
		// Built from the patron in the current PatronSession as title, first name, last name and
		// university id. For example, "Dr", "A", "B" and 123 give "Dr A B (123)".
		rptBuilder.setTemplateParam("PatronName", new StringBuilder()
				.append(PatronSession.getSession().getPatronRecord().getTitle())
				.append(" ")
				.append(PatronSession.getSession().getPatronRecord().getFname())
				.append(" ")
				.append(PatronSession.getSession().getPatronRecord().getLname())
				.append(" (")
				.append(PatronSession.getSession().getPatronRecord().getUnivid())
				.append(")")
				.toString());
		// The report body comes from the payment table, which at this point shows the selected
		// fine's payments.
		rptBuilder.generateJPReport(tblFinePaidHistory);
		rptBuilder.showReportDlg(shell);
	}
	
	
}
