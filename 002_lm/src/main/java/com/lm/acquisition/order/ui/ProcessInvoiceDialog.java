/*
 * Shows a modal invoice-processing window for one purchase order and blocks the caller until that
 * window is closed. open loads the PO and wraps it in a ProcessInvoiceSession before building the
 * shell, so createContents relies on the session already being set. Both composites share that
 * session and sit on the same shell. The invoice composite fills the shell, while the
 * receive-report composite sits hidden over it, is linked as the invoice composite's next step,
 * and points back to it as the previous one.
 */
package com.lm.acquisition.order.ui;

import com.lm.acquisition.common.OrderOperator;
import com.lm.acquisition.common.ProcessInvoiceSession;
import com.lm.acquisition.common.record.AcqPORecord;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.view.DialogOperator;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ProcessInvoiceDialog extends Dialog
{
	protected ArrayList<AcqPORecord> result;
	protected Shell shlProcessInvoice;
	private ProcessInvoiceComposite processInvoiceComp;
	private ReceiveReportComposite RCC;
	
	private ProcessInvoiceSession session;
	/**
	 * Create the dialog.
	 * @param parent
	 */
	public ProcessInvoiceDialog(Shell parent)
	{
		super(parent, SWT.APPLICATION_MODAL | SWT.TITLE);
		setText("Process Invoice");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public ArrayList<AcqPORecord> open(int POId)
	{
		Display display = Display.getDefault();
		
		session = new ProcessInvoiceSession(OrderOperator.loadPO(POId, 5));
		
		createContents();
		
		DialogOperator.placeDialogInCenter(getParent(), shlProcessInvoice);
		
		shlProcessInvoice.open();
		shlProcessInvoice.layout();
		
		// Dispatches events until the shell is disposed; only then does control return to the
		// caller with result.
		while (!shlProcessInvoice.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents()
	{
		shlProcessInvoice = new Shell(getParent(), getStyle());
		shlProcessInvoice.setSize(900, 500);
		shlProcessInvoice.setText(getText());
		shlProcessInvoice.setLayout(new FormLayout());
		
		ConfigGui.setControlProperties(shlProcessInvoice);
		
		processInvoiceComp = new ProcessInvoiceComposite(shlProcessInvoice, SWT.NONE, session);
		FormData fd_invoice = new FormData();
		fd_invoice.top = new FormAttachment(0);
		fd_invoice.left = new FormAttachment(0);
		fd_invoice.right = new FormAttachment(100);
		fd_invoice.bottom = new FormAttachment(100);
		processInvoiceComp.setLayoutData(fd_invoice);
		
		RCC = new ReceiveReportComposite(shlProcessInvoice, SWT.NONE, session);
		FormData fd_RCC = new FormData();
		// Fixed pixel offsets from the top-left corner give a 10 px margin inside the 900 x 500
		// shell, for example a right edge at 884.
		fd_RCC.bottom = new FormAttachment(0,461);
		fd_RCC.right = new FormAttachment(0,884);
		fd_RCC.top = new FormAttachment(0,10);
		fd_RCC.left = new FormAttachment(0,10);
		RCC.setLayoutData(fd_RCC);
		// Starts hidden, so the invoice composite that fills the shell is what shows first.
		RCC.setVisible(false);
		
		
		processInvoiceComp.setNextComposite(RCC);
		RCC.setPreviousComposite(processInvoiceComp);
	}
}
