/*
 * Shows a modal dialog for editing one fiscal record. open builds the shell and loads the record
 * for fiscalId through FundManagementWorkFlow into a NewEditComposite. It then centres the shell
 * over its parent and runs an event loop that blocks until the shell is disposed.
 */
package com.lm.acquisition.fund.ui;

import com.lm.acquisition.fund.FundManagementWorkFlow;
import com.lm.common.lmoperator.view.DialogOperator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class EditFiscalDialog extends Dialog {

	protected Object result;
	protected Shell shlEditFiscal;
	private int fiscalId;

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param style
	 */
	public EditFiscalDialog(Shell parent, int style, int fiscalId) {
		// The style argument is not used. The dialog always gets a title bar and application-modal
		// style.
		super(parent, SWT.TITLE | SWT.APPLICATION_MODAL);
		this.fiscalId = fiscalId;
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public Object open() {
		createContents();
		// Center the dialog
		DialogOperator.placeDialogInCenter(getParent(), shlEditFiscal);
		shlEditFiscal.open();
		shlEditFiscal.layout();
		Display display = getParent().getDisplay();
		// This loop dispatches events and sleeps when idle. It ends only when the shell is
		// disposed, so open does not return to its caller before then.
		while (!shlEditFiscal.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		// The shell is built at a fixed 900 by 600 size. The record is fetched once here, when the
		// dialog opens.
		shlEditFiscal = new Shell(getParent(), SWT.TITLE
				| SWT.APPLICATION_MODAL);
		shlEditFiscal.setSize(900, 600);
		shlEditFiscal.setText("Edit Fiscal");
		shlEditFiscal.setLayout(new FormLayout());
		FundManagementWorkFlow fmng = new FundManagementWorkFlow();
		NewEditComposite editComp = new NewEditComposite(shlEditFiscal,
				fmng.retrieveFiscalRecord(fiscalId));
		// Attaching all four edges at 0 and 100 percent makes the editor fill the shell.
		FormData fd_edit = new FormData();
		fd_edit.top = new FormAttachment(0,0);
		fd_edit.left = new FormAttachment(0,0);
		fd_edit.right = new FormAttachment(100,0);
		fd_edit.bottom = new FormAttachment(100,0);
		editComp.setLayoutData(fd_edit);
	}
}
