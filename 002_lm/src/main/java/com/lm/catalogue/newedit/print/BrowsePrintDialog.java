/*
 * Asks the user how to print a browse result, as a summary report or as barcodes, and returns
 * BrowserPrint.PRINT_SUMMARY, PRINT_BARCODE or PRINT_NONE. Its labels come from the bundle that
 * BrowserPrint loads into a static field, so a BrowserPrint must be constructed first; otherwise
 * every getString call meets a null bundle. For MARC record types open returns PRINT_SUMMARY
 * without showing anything. Otherwise the radios set result, and result is returned only after the
 * print button clears the cancel flag.
 */
package com.lm.catalogue.newedit.print;

import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmSession;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.recordmanager.RecordOperator;

import java.util.ResourceBundle;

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
import org.eclipse.swt.widgets.Shell;

public class BrowsePrintDialog extends Dialog {
	private Button printButton;
	private Button btnSummary;
	private Button btnBarcode;
	protected Shell shell;

	private ResourceBundle messages;
	private char recordType;
	/**
	 * Overwritten with PRINT_SUMMARY in the constructor, to match the summary radio that
	 * createContents preselects.
	 */
	private int result = BrowserPrint.PRINT_NONE;
	/**
	 * Stays true unless the print button is pressed, so closing through the title bar returns
	 * PRINT_NONE whichever radio is set.
	 */
	private boolean cancel = true;

	public BrowsePrintDialog(Shell parent, char recordType) {
		super(parent, SWT.NONE);
		this.recordType = recordType;
		result = BrowserPrint.PRINT_SUMMARY;
		messages = BrowserPrint.getMessages();

	}

	public int open() {
		
		if (RecordOperator.isMarcRecord(recordType))
		    return BrowserPrint.PRINT_SUMMARY;

		// Read again at open time, so the dialog uses the bundle as it is now and not only as it
		// was at construction.
		messages = BrowserPrint.getMessages();

		createContents();
	
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// The print listener runs inside readAndDispatch, so cancel is already false by the time
		// this loop sees the disposed shell and reaches the check below.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		if (!cancel) {
			return result;
		} else {
			return BrowserPrint.PRINT_NONE;
		}
	}

	protected void createContents() {

		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		FormLayout fl_shell = new FormLayout();
		shell.setLayout(fl_shell);

		Group printOptionsGroup = new Group(shell, SWT.NONE);
		printOptionsGroup.setLayout(new FormLayout());
		FormData formData_printOptionsGroup = new FormData();
		// The group fills the shell except for a 34-pixel strip at the bottom, which holds the
		// print button.
		formData_printOptionsGroup.bottom = new FormAttachment(100, -34);
		formData_printOptionsGroup.top = new FormAttachment(0, 5);
		formData_printOptionsGroup.right = new FormAttachment(100, -5);
		formData_printOptionsGroup.left = new FormAttachment(0, 5);
		printOptionsGroup.setLayoutData(formData_printOptionsGroup);

		printButton = new Button(shell, SWT.PUSH);
		printButton.setSelection(true);
		FormData formData_printButton = new FormData();
		// The print button sits under the group, right-aligned with it, 115 pixels wide and 24
		// tall (5 to 29 below the group).
		formData_printButton.left = new FormAttachment(printOptionsGroup, -115, SWT.RIGHT);
		formData_printButton.top = new FormAttachment(printOptionsGroup, 5, SWT.BOTTOM);
		formData_printButton.bottom = new FormAttachment(printOptionsGroup,29,SWT.BOTTOM);
		formData_printButton.right = new FormAttachment(printOptionsGroup, 0, SWT.RIGHT);
		printButton.setLayoutData(formData_printButton);

		printButton.setText(messages.getString("PrintButton"));

		btnSummary = new Button(printOptionsGroup, SWT.RADIO);
		FormData fd_btnSummary = new FormData();
		fd_btnSummary.left = new FormAttachment(0, 5);
		fd_btnSummary.top = new FormAttachment(0, 5);
		fd_btnSummary.bottom = new FormAttachment(0,29);
		fd_btnSummary.right = new FormAttachment(100,-5);
		btnSummary.setLayoutData(fd_btnSummary);

		btnBarcode = new Button(printOptionsGroup, SWT.RADIO);
		FormData fd_btnBarcode = new FormData();
		// Stacked under the summary radio, with the same left and right edges and a height of 24
		// pixels.
		fd_btnBarcode.left = new FormAttachment(btnSummary,0, SWT.LEFT);
		fd_btnBarcode.top = new FormAttachment(btnSummary, 5, SWT.BOTTOM);
		fd_btnBarcode.bottom = new FormAttachment(btnSummary,29,SWT.BOTTOM);
		fd_btnBarcode.right = new FormAttachment(btnSummary,0, SWT.RIGHT);
		btnBarcode.setLayoutData(fd_btnBarcode);

		ConfigGui.setControlProperties(shell);
		shell.setText(messages.getString("PrintHead"));
		printOptionsGroup.setText(messages.getString("PrintOptions"));

		btnSummary.setText(messages.getString("Summary1"));
		btnBarcode.setText(messages.getString("Summary2"));
		// pack sizes the shell from the texts set just above; centring follows because it needs
		// that final size.
		shell.pack();
		DialogOperator.setCenterOnDisplay(shell);

		// some controls should only be used/enabled for specific record types or
		// when the user has the needed permission
		btnSummary.setSelection(true);
		if (RecordOperator.isMarcRecord(recordType)) {
			btnBarcode.setVisible(false);
		} else {
			// For record type 'i' the second radio becomes the barcode option and is enabled only
			// when the session has permission 204. Other non-MARC types keep the Summary2 text on
			// it, yet selecting it still gives PRINT_BARCODE.
			if (recordType == 'i') {
				btnBarcode.setText(messages.getString("Barcode"));
				btnBarcode.setEnabled(LmSession.hasPermission(204));
			}
		}

		addListener();

	}

	/**
	 * Each radio writes its constant into result as soon as it is selected; the print button
	 * closes the shell and marks the choice as confirmed.
	 */
	private void addListener() {

		btnSummary.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				result = BrowserPrint.PRINT_SUMMARY;
			}
		});

		btnBarcode.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				result = BrowserPrint.PRINT_BARCODE;
			}
		});

		printButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
				cancel = false;
			}
		});
	}
}
