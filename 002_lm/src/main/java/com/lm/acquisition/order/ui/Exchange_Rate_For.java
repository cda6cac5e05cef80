/*
 * Modal dialog that shows one currency's exchange rate in a text field and returns the rate,
 * edited or unchanged. open keeps the passed rate in ExchangeRate, builds the controls and blocks
 * until the shell is disposed. Update parses the field into ExchangeRate before closing, while
 * Cancel closes without touching it, so the caller then gets the original rate back. A focus-lost
 * check puts the stored rate back into the field whenever the typed text is not a plain
 * non-negative decimal below 100.
 */
package com.lm.acquisition.order.ui;

import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.view.DialogOperator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class Exchange_Rate_For extends Dialog {
	protected Object result;
	protected Shell shell;
	private Text text;
	/**
	 * Both fallback and result: set from the argument of open and replaced only by a successful
	 * parse in Update.
	 */
	private double ExchangeRate;
	private String currencyCode;
	
	/**
	 * Create the dialog.
	 * @param parent
	 */
	public Exchange_Rate_For(Shell parent) {
		super(parent, SWT.APPLICATION_MODAL | SWT.TITLE);
		setText("Delete this CONSTRUCTOR!!!");
	}
	
	public Exchange_Rate_For(Shell parent,String currencyCode) {
		super(parent, SWT.APPLICATION_MODAL | SWT.TITLE);
		// The code is also shown as the label beside the rate field.
		setText("Exchange Rate For "+currencyCode);
		this.currencyCode=currencyCode;
	}

	public double open(double exchangeRate) {
		ExchangeRate=exchangeRate;
		createContents();
		// createContents must run first, since it creates the text field filled here.
		text.setText(String.valueOf(exchangeRate));
		DialogOperator.setCenterOnDisplay(shell);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return ExchangeRate;
	}

	private void createContents() {
		shell = new Shell(getParent(), getStyle());
		shell.setSize(230, 140);
		shell.setText(getText());
		shell.setLayout(new FormLayout());
		
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayout(new FormLayout());
		FormData fd_composite = new FormData();
		fd_composite.top = new FormAttachment(0, 4);
		fd_composite.left = new FormAttachment(0, 10);
		fd_composite.bottom = new FormAttachment(0, 95);
		fd_composite.right = new FormAttachment(0, 210);
		composite.setLayoutData(fd_composite);
		
		Label lblUsd = new Label(composite, SWT.NONE);
		FormData fd_lblUsd = new FormData();
		fd_lblUsd.top = new FormAttachment(0, 16);
		fd_lblUsd.left = new FormAttachment(0, 10);
		lblUsd.setLayoutData(fd_lblUsd);
		lblUsd.setText(currencyCode);
		
		text = new Text(composite, SWT.BORDER);
		text.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// The pattern needs leading digits with an optional point and fraction, e.g.
				// "1.25" and "12." pass while ".5", "-1" or "1,5" are reset to the stored rate.
				if (!text.getText().matches("\\d+\\.?\\d*")) {
					text.setText(String.valueOf(ExchangeRate));
				} else if (Float.parseFloat(text.getText()) >= 100) {
					text.setText(String.valueOf(ExchangeRate));
				}
			}
		});
		FormData fd_text = new FormData();
		fd_text.right = new FormAttachment(100, -40);
		fd_text.left = new FormAttachment(lblUsd, 28);
		fd_text.top = new FormAttachment(lblUsd, -3, SWT.TOP);
		text.setLayoutData(fd_text);
		
		Button btnUpdate = new Button(composite, SWT.NONE);
		btnUpdate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					ExchangeRate=Float.parseFloat(text.getText());
				} catch (NumberFormatException ex) {
					// Invalid or empty text keeps the stored rate.
				}
				// Update closes the dialog whether or not the parse succeeded.
				shell.close();
			}
		});
		FormData fd_btnUpdate = new FormData();
		btnUpdate.setLayoutData(fd_btnUpdate);
		btnUpdate.setText("Update");
		
		Button btnCancel = new Button(composite, SWT.NONE);
		fd_btnUpdate.top = new FormAttachment(btnCancel, 0, SWT.TOP);
		fd_btnUpdate.right = new FormAttachment(btnCancel, -6);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.top = new FormAttachment(text, 22);
		fd_btnCancel.right = new FormAttachment(text, 0, SWT.RIGHT);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Cancel");
		
		ConfigGui.setControlProperties(shell);
	}
}
