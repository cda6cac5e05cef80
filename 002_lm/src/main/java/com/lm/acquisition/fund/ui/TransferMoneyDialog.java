/*
 * Asks, in a modal dialog, for an amount to transfer, shows the allowed maximum under the field,
 * and returns the amount from open once the shell is disposed. A return of 0 covers every way of
 * not getting a usable amount: Cancel, closing the window, or an amount that OK rejects.
 */
package com.lm.acquisition.fund.ui;

import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.text.StringOperator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class TransferMoneyDialog extends Dialog {

	/**
	 * Left at 0 unless OK accepts the typed amount.
	 */
	protected double result = 0;
	protected Shell shlTransferMoney;
	private Text txtAmount;
	/**
	 * Inclusive upper bound, so typing exactly this amount is accepted.
	 */
	private double maxAmount;

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param style
	 */
	public TransferMoneyDialog(Shell parent, int style, double maxAmount) {
		super(parent, style);
		this.maxAmount = maxAmount;
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public double open() {
		createContents();
		shlTransferMoney.open();
		shlTransferMoney.layout();
		Display display = getParent().getDisplay();
		while (!shlTransferMoney.isDisposed()) {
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
		shlTransferMoney = new Shell(getParent(), SWT.DIALOG_TRIM
				| SWT.APPLICATION_MODAL);
		shlTransferMoney.setSize(235, 142);
		shlTransferMoney.setText("Transfer Money");
		shlTransferMoney.setLayout(new FormLayout());

		Label lblAmount = new Label(shlTransferMoney, SWT.NONE);
		FormData fd_lblAmount = new FormData();
		fd_lblAmount.top = new FormAttachment(0, 7);
		fd_lblAmount.left = new FormAttachment(0, 5);
		fd_lblAmount.right = new FormAttachment(0, 60);
		lblAmount.setLayoutData(fd_lblAmount);
		lblAmount.setText("Amount:");

		txtAmount = new Text(shlTransferMoney, SWT.BORDER);
		FormData fd_txtAmout = new FormData();
		fd_txtAmout.top = new FormAttachment(0, 5);
		fd_txtAmout.left = new FormAttachment(lblAmount, 5);
		fd_txtAmout.right = new FormAttachment(100, -50);
		txtAmount.setLayoutData(fd_txtAmout);
		// Starts at 0, so pressing OK without editing returns 0.
		txtAmount.setText("0");

		Label baht = new Label(shlTransferMoney, SWT.NONE);
		FormData fd_baht = new FormData();
		fd_baht.top = new FormAttachment(0, 7);
		fd_baht.left = new FormAttachment(txtAmount, 5);
		fd_baht.right = new FormAttachment(100, -5);
		baht.setLayoutData(fd_baht);
		baht.setText("Baht");

		Button btnCancel = new Button(shlTransferMoney, SWT.NONE);
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.right = new FormAttachment(100, -5);
		fd_btnCancel.bottom = new FormAttachment(100, -5);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Cancel");

		Button btnOk = new Button(shlTransferMoney, SWT.NONE);
		FormData fd_btnOk = new FormData();
		fd_btnOk.right = new FormAttachment(btnCancel, -5, SWT.LEFT);
		fd_btnOk.bottom = new FormAttachment(100, -5);
		btnOk.setLayoutData(fd_btnOk);
		btnOk.setText("OK");

		Label lblMinMax = new Label(shlTransferMoney, SWT.NONE);
		FormData fd_lblMinMax = new FormData();
		fd_lblMinMax.right = new FormAttachment(txtAmount, 0, SWT.RIGHT);
		fd_lblMinMax.top = new FormAttachment(txtAmount, 7);
		fd_lblMinMax.left = new FormAttachment(txtAmount, 0, SWT.LEFT);
		lblMinMax.setLayoutData(fd_lblMinMax);
		lblMinMax.setText("Max: "
				+ StringOperator.toDecimalString(maxAmount, true));

		ConfigGui.setControlProperties(shlTransferMoney);

		// LISTENERS
		btnCancel.addSelectionListener(new SelectionAdapter() {
			// Cancel leaves result at 0, the same value OK gives for a rejected amount.
			public void widgetSelected(SelectionEvent e) {
				shlTransferMoney.close();
			}
		});

		btnOk.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					// The rules are checked in order, and each one closes the dialog. With a
					// maximum of 500, typing 600 gives 0, typing 0 gives 0, and typing 250 gives
					// 250.
					if (Double.parseDouble(txtAmount.getText()) > maxAmount) {
						result = 0;
						shlTransferMoney.close();
					} else if (Double.parseDouble(txtAmount.getText()) == 0.0) {
						result = 0;
						shlTransferMoney.close();
					} else {
						result = Double.parseDouble(txtAmount.getText());
						shlTransferMoney.close();
					}
				} catch (NumberFormatException ex) {
					result = 0;
					shlTransferMoney.close();
				}
			}
		});

	}
}
