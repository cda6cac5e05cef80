/*
 * Shows a modal SWT dialog with the details of one fine, picked by its numeric id. createContents
 * first counts the fine's payments in the old and current paid-transaction tables, sizes its
 * arrays with that count, then reads the fee amounts and each payment's type and amount into
 * fields and locals. It then builds an Information group of three composites chained by the fine's
 * bib and item ids, and a Balance group listing fees, payments and the unpaid sum. The Balance
 * group and shell heights grow with the number of payments. open builds everything, then runs the
 * event loop and blocks the caller until the shell is disposed.
 */
package com.lm.management.finereport;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.ui.recordinfo.BibDetailComposite;
import com.lm.common.ui.recordinfo.FineInfoComposite;
import com.lm.common.ui.recordinfo.ItemComposite;
import com.lm.management.finereport.impl.FineType;

import java.sql.ResultSet;
import java.sql.SQLException;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class FineDetailDialog extends Dialog {
	//===========================================\\
	//                   Fields                  \\
	//===========================================\\

	//===== Message ========\\
	private ResourceBundle messages = ResourceBundle.getBundle("com.lm.management.finereport.message.MessageFineReport",new Locale(Config.getLanguage(),Config.getCountry()));
	//===== Shell ========\\
	private Shell shell;
	/**
	 * Set by the fee query in createContents and read later in the same call when the Balance
	 * labels are built; they stay null if that query returns no row.
	 */
	private String fine;
	private String proc;
	private String bill;
	private String other;
	private String total;
	private String unpaid;
	/**
	 * Running total of payment rows, summed over both count rows; it sizes the pType and amt
	 * arrays.
	 */
	private int num;
	
	/**
	 * Fixed height of the Information group's content; the shell is never shorter than this plus
	 * minShellSpare.
	 */
	private final int minInfoHeight = 250;
	/**
	 * Balance group height with no payment rows; 20 px is added per payment row, or once if there
	 * are none.
	 */
	private final int minFineHeight = 210;
	/**
	 * Extra shell height above the taller group, leaving room for the title bar and the OK button.
	 */
	private final int minShellSpare = 75; 
	private final int defaultMargin = 5;
	
	//===========================================\\
	//                 Constructor               \\
	//===========================================\\
	/**
	 * Create the dialog.
	 * @param parent
	 */
	public FineDetailDialog(Shell parent) {
		super(parent, SWT.NONE);
	}
	
	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public FineDetailDialog(Shell parent, int style) {
		super(parent, style);
	}
	
	//===========================================\\
	//                   Method                  \\
	//===========================================\\
	/**
	 * Open the dialog.
	 */
	public void open(String fineId) {

		// Contents must be built first, because shell is created inside createContents.
		createContents(fineId);
		shell.open();
		shell.layout();
		
		// This loop blocks until the OK button or the window close disposes the shell, so open
		// returns only after the dialog is gone.
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
	
	/**
	 * Create contents of the dialog.
	 */
	private void createContents(String fineId) {
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// shown.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText("Fine Detail");
		shell.setLayout(new FormLayout());
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setFont(Config.getTheme().getFontText());
		
		//============ Data ===========\\
		FineType type = new FineType();
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		// the id is concatenated into SQL, so only a plain number is let through
		fineId = String.valueOf(Integer.parseInt(fineId));
		try {
			// UNION ALL keeps both count rows even when they are equal; with UNION, counts of 1
			// and 1 would merge into one row and num would be 1 instead of 2.
			rs = db.retrieveResultSet(new StringBuilder()
												.append("SELECT COUNT(AMT) AS NUM FROM ").append(Config.getSchema()).append(".OLDFINEPAIDTRAN WHERE ")
												.append("FINEID = ").append(fineId).append(" ")
												.append("UNION ALL ")
												.append("SELECT COUNT(AMT) AS NUM FROM ").append(Config.getSchema()).append(".FINEPAIDTRAN WHERE ")
												.append("FINEID = ").append(fineId).toString());

			// Sums the per-table counts, e.g. 2 old payments and 1 current payment give num = 3.
			while(rs.next()){
				num += Integer.parseInt(rs.getString("NUM"));
			}
		} catch (SQLException e) {
			// On failure the error is only logged and num keeps whatever it reached, so the dialog
			// still opens with fewer payment rows.
			Logger.getLogger(getClass()).error("An error occur.", e);
		} finally{
			db.releaseStatement(rs);
		}
		
		// The payment loop below writes one slot per row, so it relies on the payment query
		// returning no more rows than the earlier count.
		String[] pType = new String[num];
		String[] amt = new String[num];
		try {
			// UNION drops identical rows found in both fine tables; if several rows remain, the
			// loop keeps only the last one's values.
			rs = db.retrieveResultSet(new StringBuilder("SELECT ")
												.append("FINE,PROC_FEE,BILL_FEE,OTHER_FEE,AMT,UNPAID ")
												.append("FROM ").append(Config.getSchema()).append(".OLDFINETRAN ")
												.append("WHERE ")
												.append("FINEID = ").append(fineId).append(" ")
												.append("UNION ")
												.append("SELECT ")
												.append("FINE,PROC_FEE,BILL_FEE,OTHER_FEE,AMT,UNPAID ")
												.append("FROM ").append(Config.getSchema()).append(".FINETRAN WHERE ")
												.append("FINEID = ").append(fineId).toString());

			while(rs.next()){
				fine = rs.getString("FINE");
				proc = rs.getString("PROC_FEE");
				bill = rs.getString("BILL_FEE");
				other = rs.getString("OTHER_FEE");
				total = rs.getString("AMT");
				unpaid = rs.getString("UNPAID");
			}
			
			// The first statement is released here because rs is reused; the finally block
			// releases only the last result set.
			db.releaseStatement(rs);
			
			rs = db.retrieveResultSet(new StringBuilder("SELECT ")
												.append("PAY_TYPE,PAY_DATE,AMT ")
												.append("FROM ").append(Config.getSchema()).append(".OLDFINEPAIDTRAN WHERE ")
												.append("FINEID = ").append(fineId).append(" ")
												.append("UNION ALL ")
												.append("SELECT ")
												.append("PAY_TYPE,PAY_DATE,AMT ")
												.append("FROM ").append(Config.getSchema()).append(".FINEPAIDTRAN WHERE ")
												.append("FINEID = ").append(fineId).toString());
			
			// Payments fill the arrays in result order, old-table rows first as the UNION ALL
			// lists them.
			int i = 0;
			while(rs.next()){
				pType[i] = rs.getString("PAY_TYPE");
				amt[i] = rs.getString("AMT");
				i++;
			}
		} catch (SQLException e) {
			Logger.getLogger(getClass()).error("An error occur.", e);
		} finally{
			db.releaseStatement(rs);
		}
		
		//============ Information ===========\\
		Group grInfo = new Group(shell, SWT.NULL);
		grInfo.setBackground(Config.getTheme().getBgBase());
		FormData fd_grInfo = new FormData();
		fd_grInfo.top = new FormAttachment(0, defaultMargin);
		fd_grInfo.left = new FormAttachment(0, defaultMargin);
		fd_grInfo.right = new FormAttachment(0, 400);
		fd_grInfo.bottom = new FormAttachment(0, (minInfoHeight+2*defaultMargin));
		grInfo.setLayoutData(fd_grInfo);
		grInfo.setLayout(new FormLayout());
		grInfo.setText("Information");
		
		// fineComp is built first because its bib and item ids feed the two composites below.
		FineInfoComposite fineComp =  new FineInfoComposite(grInfo,SWT.NONE,Integer.parseInt(fineId));
		fineComp.setBackground(Config.getTheme().getBgBase());
		FormData fd_fine = new FormData();
		fd_fine.top = new FormAttachment(0, defaultMargin);
		fd_fine.left = new FormAttachment(0, defaultMargin);
		fd_fine.right = new FormAttachment(100, -defaultMargin);
		fineComp.setLayoutData(fd_fine);
		
		BibDetailComposite bibComp = new BibDetailComposite(grInfo,SWT.NONE,fineComp.getBibId());
		bibComp.setBackground(Config.getTheme().getBgBase());
		FormData fd_bib = new FormData();
		// Attaching to the previous composite stacks the three vertically in creation order.
		fd_bib.top = new FormAttachment(fineComp,0);
		fd_bib.left = new FormAttachment(0, defaultMargin);
		fd_bib.right = new FormAttachment(100, -defaultMargin);
		bibComp.setLayoutData(fd_bib);
		
		ItemComposite itemComp = new ItemComposite(grInfo,SWT.NONE,fineComp.getItemId());
		itemComp.setBackground(Config.getTheme().getBgBase());
		FormData fd_item = new FormData();
		fd_item.top = new FormAttachment(bibComp,0);
		fd_item.left = new FormAttachment(0, defaultMargin);
		fd_item.right = new FormAttachment(100, -defaultMargin);
		itemComp.setLayoutData(fd_item);
		
		//============ Balance ===========\\
		Group grBal = new Group(shell, SWT.NULL);
		grBal.setBackground(Config.getTheme().getBgBase());
		FormData fd_grBalance = new FormData();
		fd_grBalance.top = new FormAttachment(0, defaultMargin);
		fd_grBalance.left = new FormAttachment(grInfo, defaultMargin);
		fd_grBalance.right = new FormAttachment(100, -defaultMargin);
		fd_grBalance.bottom = new FormAttachment(0, minInfoHeight+2*defaultMargin);
		grBal.setLayout(new FormLayout());
		grBal.setText("Balance");

		//----- Fine:xxx --------\\
		Label lbFine = new Label(grBal,SWT.NULL);
		lbFine.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbFine = new FormData(); 
		fd_lbFine.top = new FormAttachment(0,defaultMargin);
		fd_lbFine.left = new FormAttachment(0,defaultMargin);
		lbFine.setLayoutData(fd_lbFine);
		lbFine.setText(messages.getString("Fine"));
		Label lbFineB = new Label(grBal,SWT.NULL);
		lbFineB.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbFineB = new FormData(); 
		fd_lbFineB.top = new FormAttachment(0,defaultMargin);
		// Values sit in a column that starts 60 px from the group's right edge, so they line up
		// across the fee rows.
		fd_lbFineB.left = new FormAttachment(100,-60);
		lbFineB.setLayoutData(fd_lbFineB);
		// A null amount is appended by StringBuilder as the text null.
		lbFineB.setText(new StringBuilder()
									.append(fine).append(" ")
									.append(messages.getString("Baht")).toString());
		
		//----- ProcFee:xxx --------\\
		Label lbProc = new Label(grBal,SWT.NULL);
		lbProc.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbProc = new FormData(); 
		fd_lbProc.top = new FormAttachment(lbFine,defaultMargin);
		fd_lbProc.left = new FormAttachment(0,defaultMargin);
		lbProc.setLayoutData(fd_lbProc);
		lbProc.setText(messages.getString("ProcFee"));
		Label lbProcB = new Label(grBal,SWT.NULL);
		lbProcB.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbProcB = new FormData(); 
		fd_lbProcB.top = new FormAttachment(lbFine,defaultMargin);
		fd_lbProcB.left = new FormAttachment(100,-60);
		lbProcB.setLayoutData(fd_lbProcB);
		lbProcB.setText(new StringBuilder()
									.append(proc).append(" ")
									.append(messages.getString("Baht")).toString());

		//----- BillFee:xxx --------\\
		Label lbBill = new Label(grBal,SWT.NULL);
		lbBill.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbBill = new FormData(); 
		fd_lbBill.top = new FormAttachment(lbProc,defaultMargin);
		fd_lbBill.left = new FormAttachment(0,defaultMargin);
		lbBill.setLayoutData(fd_lbBill);
		lbBill.setText(messages.getString("BillFee"));
		Label lbBillB = new Label(grBal,SWT.NULL);
		lbBillB.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbBillB = new FormData(); 
		fd_lbBillB.top = new FormAttachment(lbProc,defaultMargin);
		fd_lbBillB.left = new FormAttachment(100,-60);
		lbBillB.setLayoutData(fd_lbBillB);
		lbBillB.setText(new StringBuilder()
									.append(bill).append(" ")
									.append(messages.getString("Baht")).toString());
		
		//----- OtherFee:xxx --------\\
		Label lbOther = new Label(grBal,SWT.NULL);
		lbOther.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbOther = new FormData(); 
		fd_lbOther.top = new FormAttachment(lbBill,defaultMargin);
		fd_lbOther.left = new FormAttachment(0,defaultMargin);
		lbOther.setLayoutData(fd_lbOther);
		lbOther.setText(messages.getString("OtherFee"));
		Label lbOtherB = new Label(grBal,SWT.NULL);
		lbOtherB.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbOtherB = new FormData(); 
		fd_lbOtherB.top = new FormAttachment(lbBill,defaultMargin);
		fd_lbOtherB.left = new FormAttachment(100,-60);
		lbOtherB.setLayoutData(fd_lbOtherB);
		lbOtherB.setText(new StringBuilder()
									.append(other).append(" ")
									.append(messages.getString("Baht")).toString());
		
		//----- Total:xxx --------\\
		Label lbTotal = new Label(grBal,SWT.NULL);
		lbTotal.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbTotal = new FormData(); 
		fd_lbTotal.top = new FormAttachment(lbOther,defaultMargin);
		fd_lbTotal.left = new FormAttachment(0,defaultMargin);
		lbTotal.setLayoutData(fd_lbTotal);
		lbTotal.setText(messages.getString("Total"));
		Label lbTotalB = new Label(grBal,SWT.NULL);
		lbTotalB.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbTotalB = new FormData(); 
		fd_lbTotalB.top = new FormAttachment(lbOther,defaultMargin);
		fd_lbTotalB.left = new FormAttachment(100,-60);
		lbTotalB.setLayoutData(fd_lbTotalB);
		lbTotalB.setText(new StringBuilder()
									.append(total).append(" ")
									.append(messages.getString("Baht")).toString());
		
		//===== space --------\\
		Label lbSpace = new Label(grBal,SWT.NULL);
		lbSpace.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbSpace = new FormData(); 
		fd_lbSpace.top = new FormAttachment(lbTotal,defaultMargin);
		fd_lbSpace.left = new FormAttachment(0,defaultMargin);
		lbSpace.setLayoutData(fd_lbSpace);
		lbSpace.setText("-----------------------");
			
			// One type label and one amount label per payment, each pair on its own row below the
			// dashed separator.
			Label[] lbPType = new Label[pType.length];
			Label[] lbAmt = new Label[amt.length];
			FormData[] fd_lbPType = new FormData[pType.length];
			FormData[] fd_lbAmt = new FormData[amt.length];
			int x=0;
			for(int i=0;i<pType.length;i++){
				//----- PayType:xxx --------\\
				lbPType[i] = new Label(grBal,SWT.NULL);
				lbPType[i].setBackground(Config.getTheme().getBgBase());
				fd_lbPType[i] = new FormData(); 
				// Row i sits 20*i + 5 px below lbSpace, so three payments occupy offsets 5, 25 and
				// 45.
				fd_lbPType[i].top = new FormAttachment(lbSpace,(x+defaultMargin));
				fd_lbPType[i].left = new FormAttachment(0,defaultMargin);
				lbPType[i].setLayoutData(fd_lbPType[i]);
				// The label text is whatever FineType.PayType returns for the stored code, with a
				// colon after it.
				lbPType[i].setText(new StringBuilder(String.valueOf(type.PayType(pType[i]))).append(":").toString());
				//----- Amount:xxx --------\\
				lbAmt[i] = new Label(grBal,SWT.NULL);
				lbAmt[i].setBackground(Config.getTheme().getBgBase());
				fd_lbAmt[i] = new FormData(); 
				fd_lbAmt[i].top = new FormAttachment(lbSpace,(x+defaultMargin));
				// 65 px instead of 60, so the amount with its leading minus sign starts slightly
				// left of the fee column.
				fd_lbAmt[i].left = new FormAttachment(100,-65);
				lbAmt[i].setLayoutData(fd_lbAmt[i]);
				lbAmt[i].setText(new StringBuilder()
						 .append("-").append(amt[i]).append(" ")
						 .append(messages.getString("Baht")).toString());
				
				x+=20;
			}
			
			// With no payments, 20 px is still reserved, giving the same room as one payment row.
			if(pType.length==0){
				x+=20;
			}
			
			// Example: 3 payments give x = 60, fineHeight = 270 and shell height 75 + 270 = 345;
			// no payments give x = 20, fineHeight = 230 and shell height 75 + 250 = 325, since the
			// Information height wins.
			int fineHeight = x + minFineHeight; 
			
			fd_grBalance.bottom = new FormAttachment(0, fineHeight);
			grBal.setLayoutData(fd_grBalance);
			// The size is set before DialogOperator.setCenterOnDisplay at the end, so centering
			// uses the final size.
			shell.setSize(640, minShellSpare+Math.max(fineHeight, minInfoHeight));
		//----- Unpaid:xxx --------\\
		Label lbSpace2 = new Label(grBal,SWT.NULL);
		lbSpace2.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbSpace2 = new FormData(); 
		// The double rule goes under the last payment row, or directly under the dashed separator
		// when there are none.
		if(pType.length > 0){
			fd_lbSpace2.top = new FormAttachment(lbPType[pType.length-1],defaultMargin);
		}else{
			fd_lbSpace2.top = new FormAttachment(lbSpace,defaultMargin);
		}
		fd_lbSpace2.left = new FormAttachment(0,defaultMargin);
		lbSpace2.setLayoutData(fd_lbSpace2);
		lbSpace2.setText("======================");
			
			Label lbUnPaid = new Label(grBal,SWT.NULL);
			lbUnPaid.setBackground(Config.getTheme().getBgBase());
			FormData fd_lbUnPaid = new FormData(); 
			fd_lbUnPaid.top = new FormAttachment(lbSpace2,defaultMargin);
			fd_lbUnPaid.left = new FormAttachment(0,defaultMargin);
			lbUnPaid.setLayoutData(fd_lbUnPaid);
			lbUnPaid.setText(messages.getString("Unpaid"));
			Label lbUnPaidB = new Label(grBal,SWT.NULL);
			lbUnPaidB.setBackground(Config.getTheme().getBgBase());
			FormData fd_lbUnPaidB = new FormData(); 
			fd_lbUnPaidB.top = new FormAttachment(lbSpace2,defaultMargin);
			fd_lbUnPaidB.left = new FormAttachment(100,-60);
			lbUnPaidB.setLayoutData(fd_lbUnPaidB);
			// Unpaid shows the UNPAID column as read, not a sum of the fee and payment values.
			lbUnPaidB.setText(new StringBuilder()
										.append(unpaid).append(" ")
										.append(messages.getString("Baht")).toString());
			
		//------ Space3 -------\\
		Label lbSpace3 = new Label(grBal,SWT.NULL);
		lbSpace3.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbSpace3 = new FormData(); 
		// Attached to the value label, so the closing rule sits below the Unpaid row.
		fd_lbSpace3.top = new FormAttachment(lbUnPaidB,defaultMargin);
		fd_lbSpace3.left = new FormAttachment(0,defaultMargin);
		lbSpace3.setLayoutData(fd_lbSpace3);
		lbSpace3.setText("======================");
			
			
			
		
		//============ Button ===========\\
		Button btOk = new Button(shell, SWT.FLAT);
		btOk.setFont(Config.getTheme().getFontBold());
		FormData fd_btOk = new FormData();
		// The button is 24 px tall (from -29 to -5 off the bottom) and 80 px wide around the
		// horizontal centre.
		fd_btOk.top = new FormAttachment(100, -29);
		fd_btOk.bottom = new FormAttachment(100, -defaultMargin);
		fd_btOk.left = new FormAttachment(50, -40);
		fd_btOk.right = new FormAttachment(50, 40);
		btOk.setLayoutData(fd_btOk);
		btOk.setText("&OK");
		btOk.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Closing disposes the shell, which ends the event loop in open.
				shell.close();
			}
		});
		DialogOperator.setCenterOnDisplay(shell);
	}
}
