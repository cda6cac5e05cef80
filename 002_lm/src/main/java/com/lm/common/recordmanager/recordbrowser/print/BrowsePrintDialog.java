/*
 * A modal dialog asks whether to print a record list as a summary or as barcodes, and open()
 * returns BrowserPrint.PRINT_SUMMARY, PRINT_BARCODE or PRINT_NONE. All labels come from the static
 * bundle that the BrowserPrint constructor loads, so a BrowserPrint must have been built before
 * this dialog is used. For MARC record types, open() returns summary without building any widgets.
 * The radio listeners set result, and only the Print button clears the cancel flag, so closing the
 * dialog any other way yields PRINT_NONE.
 */
package com.lm.common.recordmanager.recordbrowser.print;

import com.lm.common.config.ConfigGui;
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

/**
 * class for print option gui dialog
 */
public class BrowsePrintDialog extends Dialog {

	private Button printButton;
	private Button btnSummary;
	private Button btnBarcode;
	protected Shell shell;
	private ResourceBundle messages;
	private char recordType;
	/**
	 * Starts as PRINT_NONE, but the constructor replaces it with PRINT_SUMMARY.
	 */
	private int result = BrowserPrint.PRINT_NONE;
	/**
	 * Stays true unless the Print button is pressed, so closing with the close box counts as
	 * cancelling.
	 */
	private boolean cancel = true;

	public BrowsePrintDialog(Shell parent, char recordType) {
		super(parent, SWT.NONE);
		this.recordType = recordType;
		// This default matches btnSummary, which createContents selects at the start.
		result = BrowserPrint.PRINT_SUMMARY;
		messages = BrowserPrint.getMessages();
	}

	public int open() {
		// config for marc
		if (RecordOperator.isMarcRecord(recordType)) {
			// MARC records offer no choice: summary is returned at once and no shell is created.
			return BrowserPrint.PRINT_SUMMARY;
		}
		// Fetched again so the dialog uses the bundle that BrowserPrint loaded most recently.
		messages = BrowserPrint.getMessages();
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// result counts only when Print was pressed; otherwise the caller sees PRINT_NONE even if
		// a radio was changed.
		if (!cancel) {
			return result;
		} else {
			return BrowserPrint.PRINT_NONE;
		}
	}

	protected void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());

		Group printOptionsGroup = new Group(shell, SWT.NONE);
		printOptionsGroup.setLayout(new FormLayout());
		final FormData formData_printOptionsGroup = new FormData();
		formData_printOptionsGroup.bottom = new FormAttachment(100, -34);
		formData_printOptionsGroup.top = new FormAttachment(0, 5);
		formData_printOptionsGroup.right = new FormAttachment(100, -5);
		formData_printOptionsGroup.left = new FormAttachment(0, 5);
		printOptionsGroup.setLayoutData(formData_printOptionsGroup);
		{
			// The button belongs to the shell, not the group, and sits just below the group's
			// bottom-right corner, 115 px wide and 24 px tall; the group's -34 bottom offset
			// leaves room for it.
			printButton = new Button(shell, SWT.PUSH);
			printButton.setSelection(true);
			final FormData formData_printButton = new FormData();
			formData_printButton.left = new FormAttachment(printOptionsGroup,
					-115, SWT.RIGHT);
			formData_printButton.top = new FormAttachment(printOptionsGroup,
					5, SWT.BOTTOM);
			formData_printButton.bottom = new FormAttachment(
					printOptionsGroup, 29, SWT.BOTTOM);
			formData_printButton.right = new FormAttachment(
					printOptionsGroup, 0, SWT.RIGHT);
			printButton.setLayoutData(formData_printButton);
			printButton.setText(messages.getString("PrintButton"));
		}
		{
			btnSummary = new Button(printOptionsGroup, SWT.RADIO);
			final FormData formData_btnSummary = new FormData();
			formData_btnSummary.left = new FormAttachment(0, 5);
			formData_btnSummary.top = new FormAttachment(0, 5);
			formData_btnSummary.bottom = new FormAttachment(0, 29);
			formData_btnSummary.right = new FormAttachment(100, -5);
			btnSummary.setLayoutData(formData_btnSummary);
		}
		{
			btnBarcode = new Button(printOptionsGroup, SWT.RADIO);
			final FormData formData_btnBarcode = new FormData();
			// The barcode radio takes the same left and right edges as the summary radio and sits
			// 5 px below it, 24 px tall.
			formData_btnBarcode.left = new FormAttachment(btnSummary, 0, SWT.LEFT);
			formData_btnBarcode.top = new FormAttachment(btnSummary, 5, SWT.BOTTOM);
			formData_btnBarcode.bottom = new FormAttachment(btnSummary, 29, SWT.BOTTOM);
			formData_btnBarcode.right = new FormAttachment(btnSummary, 0, SWT.RIGHT);
			btnBarcode.setLayoutData(formData_btnBarcode);
		}
		ConfigGui.setControlProperties(shell);
		shell.setText(messages.getString("PrintHead"));  
		printOptionsGroup.setText(messages.getString("PrintOptions"));  //printing options
		btnSummary.setText(messages.getString("Summary1"));  //print as short information
		btnBarcode.setText(messages.getString("Summary2"));  //print as barcode

		// pack() runs after all texts are set so the shell is sized to fit them, and the dialog is
		// centred only once its final size is known.
		shell.pack();
		DialogOperator.setCenterOnDisplay(shell);
		btnSummary.setSelection(true);
		// Item records ('i') relabel the barcode radio with the "Barcode" text.
		if (RecordOperator.isMarcRecord(recordType)) {
			btnBarcode.setVisible(false);
		} else if (recordType == 'i') {
			// when printing item barcode, display another message instead of copy barcode
			btnBarcode.setText(messages.getString("Barcode"));
		}
		addListener();

	}

	private void addListener() {
		btnSummary.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				result = BrowserPrint.PRINT_SUMMARY;
			}
		});
		btnBarcode.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				result = BrowserPrint.PRINT_BARCODE;
			}
		});
		// The handler runs inside readAndDispatch, so cancel is already false by the time open()
		// sees the disposed shell and reads the flag.
		printButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				shell.close();
				cancel = false;
			}
		});

	}
}
