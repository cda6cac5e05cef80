/*
 * Shows a fixed-size 900 by 600 modal window holding a single NewEditComposite that edits a fresh
 * FiscalYearRecord, and blocks in open() until that window is disposed.
 */
package com.lm.acquisition.fund.ui;

import com.lm.acquisition.common.record.FiscalYearRecord;
import com.lm.common.lmoperator.view.DialogOperator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class NewFiscalDialog extends Dialog {

	/**
	 * @param parent
	 * @param style
	 */
	public NewFiscalDialog(Shell parent, int style) {
		super(parent, style);
	}

	protected Object result;
	protected Shell shlNewFiscal;

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		createContents();
		// Runs after createContents, so the shell exists and already has its size when it is
		// positioned.
		DialogOperator.placeDialogInCenter(getParent(), shlNewFiscal);
		shlNewFiscal.open();
		shlNewFiscal.layout();
		Display display = getParent().getDisplay();
		while (!shlNewFiscal.isDisposed()) {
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
		// The shell uses its own style flags here, not the style given to the constructor.
		shlNewFiscal = new Shell(getParent(), SWT.TITLE | SWT.APPLICATION_MODAL);
		shlNewFiscal.setSize(900, 600);
		shlNewFiscal.setText("New Fiscal");
		shlNewFiscal.setLayout(new FormLayout());

		FiscalYearRecord fiscalYearRecord = new FiscalYearRecord();

		// The composite starts from a newly constructed record each time the dialog opens.
		NewEditComposite editComp = new NewEditComposite(shlNewFiscal, fiscalYearRecord);
		FormData fd_edit = new FormData();
		fd_edit.top = new FormAttachment(0, 0);
		fd_edit.left = new FormAttachment(0, 0);
		fd_edit.right = new FormAttachment(100, 0);
		// Attaching all four sides at 0 and 100 percent makes the composite fill the whole shell.
		fd_edit.bottom = new FormAttachment(100, 0);
		editComp.setLayoutData(fd_edit);

	}

}
