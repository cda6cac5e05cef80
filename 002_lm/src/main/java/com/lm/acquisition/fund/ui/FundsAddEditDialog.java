/*
 * Shows a modal form for creating or editing one fund's title and amount, and returns the entered
 * values as a FundRecord. open() builds the widgets through createContents and then runs the event
 * loop until the shell is disposed, so it blocks the caller. createContents works out an allowed
 * amount range from the FundTreeItem given to the constructor and shows it. The OK listener checks
 * the input against that range and copies the values into result before closing, while Cancel
 * closes without touching result.
 */
package com.lm.acquisition.fund.ui;

import com.lm.acquisition.common.record.FundRecord;
import com.lm.acquisition.fund.model.FundTreeItem;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.misc.Messenger;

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

public class FundsAddEditDialog extends Dialog {

	/**
	 * Created up front, so open() returns this record even when Cancel closes the dialog; only a
	 * successful OK sets its id, name and amount.
	 */
	protected FundRecord result = new FundRecord();
	protected Shell shlAddFund;
	private Text txtTitle;
	private Text txtAmount;
	private FundTreeItem fundTreeItem;
	/**
	 * Bounds set in createContents and read by the OK listener; both ends are inclusive because
	 * the checks reject only values strictly above or below them.
	 */
	private double maxAmount;
	private double minAmount;

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param fundTreeItem
	 */
	public FundsAddEditDialog(Shell parent, FundTreeItem fundTreeItem) {
		super(parent, SWT.TITLE | SWT.APPLICATION_MODAL);
		this.fundTreeItem = fundTreeItem;
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public FundRecord open() {
		// Must run before the shell calls below, since it creates shlAddFund; each open() call
		// builds a fresh shell.
		createContents();
		shlAddFund.open();
		shlAddFund.layout();
		Display display = getParent().getDisplay();
		// Blocks here, dispatching events, until OK or Cancel closes and disposes the shell.
		while (!shlAddFund.isDisposed()) {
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
		shlAddFund = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shlAddFund.setSize(400, 150);
		shlAddFund.setLayout(new FormLayout());
		// A negative fund id selects the add title; any other id means an existing fund is being
		// edited.
		if (fundTreeItem.getFundId() < 0) {
			shlAddFund.setText("New Fund");
		} else {
			shlAddFund.setText("Edit Fund");
		}
		Label lblTitle = new Label(shlAddFund, SWT.NONE);
		FormData fd_lblTitle = new FormData();
		fd_lblTitle.top = new FormAttachment(0, 7);
		fd_lblTitle.left = new FormAttachment(0, 5);
		// The label's right edge is fixed at 60 pixels, so the title and amount fields both start
		// at the same place behind their labels.
		fd_lblTitle.right = new FormAttachment(0, 60);
		lblTitle.setLayoutData(fd_lblTitle);
		lblTitle.setText("Title:");

		txtTitle = new Text(shlAddFund, SWT.BORDER);
		FormData fd_txtTitle = new FormData();
		fd_txtTitle.top = new FormAttachment(0, 5);
		fd_txtTitle.left = new FormAttachment(lblTitle, 5);
		fd_txtTitle.right = new FormAttachment(100, -5);
		txtTitle.setLayoutData(fd_txtTitle);
		if (fundTreeItem.getName() != null) {
			txtTitle.setText(fundTreeItem.getName());
		}
		Label lblAmount = new Label(shlAddFund, SWT.NONE);
		FormData fd_lblAmount = new FormData();
		fd_lblAmount.top = new FormAttachment(txtTitle, 7);
		fd_lblAmount.left = new FormAttachment(0, 5);
		fd_lblAmount.right = new FormAttachment(0, 60);
		lblAmount.setLayoutData(fd_lblAmount);
		lblAmount.setText("Amount:");

		txtAmount = new Text(shlAddFund, SWT.BORDER | SWT.RIGHT);
		FormData fd_txtAmout = new FormData();
		fd_txtAmout.top = new FormAttachment(txtTitle, 5);
		fd_txtAmout.left = new FormAttachment(txtTitle, 0, SWT.LEFT);
		// Fixes the amount field at 200 pixels wide, measured from the title field's left edge.
		fd_txtAmout.right = new FormAttachment(txtTitle, 200, SWT.LEFT);
		txtAmount.setLayoutData(fd_txtAmout);
		txtAmount.setText(StringOperator.toDecimalString(fundTreeItem.getAmount(), true));

		Label baht = new Label(shlAddFund, SWT.NONE);
		FormData fd_baht = new FormData();
		fd_baht.top = new FormAttachment(txtTitle, 7);
		fd_baht.left = new FormAttachment(txtAmount, 5);
		fd_baht.right = new FormAttachment(100, -5);
		baht.setLayoutData(fd_baht);
		baht.setText("Baht");

		Button btnCancel = new Button(shlAddFund, SWT.NONE);
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.top = new FormAttachment(txtAmount, 10);
		fd_btnCancel.right = new FormAttachment(100, -5);
		fd_btnCancel.bottom = new FormAttachment(100, -5);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Cancel");

		Button btnOk = new Button(shlAddFund, SWT.NONE);
		FormData fd_btnOk = new FormData();
		fd_btnOk.top = new FormAttachment(txtAmount, 10);
		fd_btnOk.right = new FormAttachment(btnCancel, -5, SWT.LEFT);
		fd_btnOk.bottom = new FormAttachment(100, -5);
		btnOk.setLayoutData(fd_btnOk);
		btnOk.setText("OK");

		Label lblMin = new Label(shlAddFund, SWT.NONE);
		FormData fd_lblMin = new FormData();
		fd_lblMin.top = new FormAttachment(txtAmount, 7);
		fd_lblMin.left = new FormAttachment(txtTitle, 0, SWT.LEFT);
		lblMin.setLayoutData(fd_lblMin);
		lblMin.setText("Between: ");

		Label lblMinAmount = new Label(shlAddFund, SWT.NONE);
		FormData fd_lblMinAmount = new FormData();
		fd_lblMinAmount.left = new FormAttachment(lblMin, 5);
		fd_lblMinAmount.top = new FormAttachment(lblMin, 0, SWT.TOP);
		fd_lblMinAmount.right = new FormAttachment(txtAmount, 0, SWT.RIGHT);
		lblMinAmount.setLayoutData(fd_lblMinAmount);
		// The lowest allowed amount is the current amount minus the remain, e.g. amount 1000 with
		// remain 200 gives 800.
		minAmount = fundTreeItem.getAmount() - fundTreeItem.getRemain();

		// A fund whose parent id is -1 keeps this fixed cap of one billion. Otherwise the maximum
		// is the parent's remain plus the fund's own amount, e.g. parent remain 500 and amount
		// 1000 give 1500. The parent item must be set whenever the parent id is not -1.
		this.maxAmount = Double.valueOf(1000000000);
		if (fundTreeItem.getParentFund() != -1) {
			this.maxAmount = fundTreeItem.getParent().getRemain() + fundTreeItem.getAmount();
		}

		String maxString = StringOperator.toDecimalString(maxAmount, true);
		String minString = StringOperator.toDecimalString(minAmount, true);
		lblMinAmount.setText(minString + " - " + maxString);

		btnOk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Keeps only digits, dots and minus signs, so a grouped value such as "1,234.50"
				// parses as 1234.5 and "-20" reads as -20.
				String amountText = txtAmount.getText().replaceAll("[^\\d.-]", "");
				double amount;
				try {
					// Text stripped down to nothing, such as "abc", also fails here, and the
					// dialog stays open.
					amount = Double.parseDouble(amountText);
				} catch (NumberFormatException ex) {
					Messenger.info(getParent(), "Please fill in a valid amount.");
					return;
				}
				// Checks run in this order and stop at the first failure, leaving the dialog open
				// for correction.
				if (txtTitle.getText().equals("")) {
					Messenger.info(getParent(), "Please fill in title.");
				} else if (amount > maxAmount) {
					Messenger.info(getParent(), "Amount is more than maximum amount.");
				} else if (amount < minAmount) {
					Messenger.info(getParent(), "Amount is less than minimum amount.");
				} else {
					result.setFundId(fundTreeItem.getFundId());
					result.setName(txtTitle.getText());
					result.setAmount(Double.parseDouble(amountText));
					// Closing disposes the shell, which ends the loop in open() and hands back
					// result.
					shlAddFund.close();
				}
			}
		});

		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shlAddFund.close();
			}
		});

	}
}
