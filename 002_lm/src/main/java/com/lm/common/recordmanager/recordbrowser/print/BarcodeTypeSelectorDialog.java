/*
 * A modal SWT dialog asks the user to pick one of three barcode types with radio buttons, and
 * open() returns the choice as 1, 2 or 3. open() builds the shell, centres it on the parent and
 * runs the event loop until the shell is disposed. The radio listeners and a dispose listener all
 * write the shared result field, so closing with OK or with the window's close box both return the
 * type that is selected. Type 1 is the default, and its radio starts out selected.
 */
package com.lm.common.recordmanager.recordbrowser.print;

import com.lm.common.lmoperator.view.DialogOperator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class BarcodeTypeSelectorDialog extends Dialog {

	/**
	 * Holds the chosen type, 1 to 3. The radio listeners write it and the dispose listener writes
	 * it again, and open() reads it once the event loop ends.
	 */
	protected int result;
	protected Shell shell;
	private Button barcodeType1Button;
	private Button barcodeType2Button;
	private Button barcodeType3Button;

	/**
	 * Create the dialog
	 * @param parent
	 * @param style
	 */
	public BarcodeTypeSelectorDialog(Shell parent, int style) {
		super(parent, style);

	}

	/**
	 * Create the dialog
	 * @param parent
	 */
	public BarcodeTypeSelectorDialog(Shell parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Open the dialog
	 * @return the result
	 */
	public int open() {
		// Must run first, because it creates the shell used by every following line.
		createContents();
		DialogOperator.placeDialogInCenter(getParent(),shell);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// open() blocks here, dispatching events, until OK or the close box disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	/**
	 * Create contents of the dialog
	 */
	protected void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setSize(353, 202);
		shell.setText("Select barcode type");

		barcodeType1Button = new Button(shell, SWT.RADIO);
		final FormData fd_barcodeType1Button = new FormData();
		fd_barcodeType1Button.top = new FormAttachment(0, 15);
		fd_barcodeType1Button.left = new FormAttachment(0, 15);
		barcodeType1Button.setLayoutData(fd_barcodeType1Button);
		barcodeType1Button.setText("Barcode Type 1 (Codabar)");

		barcodeType2Button = new Button(shell, SWT.RADIO);
		final FormData fd_barcodeType2Button = new FormData();
		fd_barcodeType2Button.top = new FormAttachment(0, 50);
		// Lines the left edges of the lower radios up with the first radio.
		fd_barcodeType2Button.left = new FormAttachment(barcodeType1Button, 0, SWT.LEFT);
		barcodeType2Button.setLayoutData(fd_barcodeType2Button);
		barcodeType2Button.setText("Barcode Type 2 (Code39)");

		barcodeType3Button = new Button(shell, SWT.RADIO);
		final FormData fd_barcodeType3Button = new FormData();
		fd_barcodeType3Button.top = new FormAttachment(0, 90);
		fd_barcodeType3Button.left = new FormAttachment(barcodeType2Button, 0, SWT.LEFT);
		barcodeType3Button.setLayoutData(fd_barcodeType3Button);
		barcodeType3Button.setText("Barcode Type 3 (EAN128)");

		final Button okButton = new Button(shell, SWT.FLAT);
		final FormData fd_okButton = new FormData();
		// Pins the button to the bottom-right corner with offsets from 100%, giving 85 px width
		// (-92 to -7) and 27 px height (-32 to -5).
		fd_okButton.left = new FormAttachment(100, -92);
		fd_okButton.top = new FormAttachment(100, -32);
		fd_okButton.bottom = new FormAttachment(100, -5);
		fd_okButton.right = new FormAttachment(100, -7);
		okButton.setLayoutData(fd_okButton);
		okButton.setText("&OK");
		// This default matches the radio selected on the next line, so the result is valid before
		// the user clicks anything.
		result = 1;
		barcodeType1Button.setSelection(true);
		// Recomputes result from the radio states when the shell is disposed, so the value
		// returned is the one shown whatever way the dialog closes; if neither of the first two
		// radios is selected, the result is 3.
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(final DisposeEvent e) {
				if(barcodeType1Button.getSelection()) {
					result = 1;
				}
				else if(barcodeType2Button.getSelection()) {
					result = 2;
				}
				else {
					result = 3;
				}
			}
		});
		barcodeType1Button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				result = 1;
			}
		});
		barcodeType2Button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				result = 2;
			}
		});
		barcodeType3Button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				result = 3;
			}
		});
		// close() disposes the shell, which fires the dispose listener above and ends the loop in
		// open().
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				shell.close();
			}
		});
	}

}
