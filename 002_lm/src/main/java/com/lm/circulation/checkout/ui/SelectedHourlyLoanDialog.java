/*
 * Shows a modal dialog where the user picks an hourly loan rule for one item during checkout, and
 * hands the chosen rule back to the caller. The constructor loads every loan rule from the
 * database and checks whether any rule applies to this item and patron. If none applies, open
 * returns null at once; otherwise it builds the widgets and blocks in its own event loop until the
 * shell is disposed. Only rules of type 'h' are listed in the combo, and the proceed handler maps
 * the combo index back onto the same loaded rule set, so both places must filter the same way. The
 * result is the selected LoanRuleRow, or null on cancel, on closing the window, or when no rule
 * applies.
 */
package com.lm.circulation.checkout.ui;

import com.lm.circulation.common.impl.LoanRuleManager;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.management.admin.model.LoanRuleRow;
import com.lm.management.admin.model.LoanRuleSet;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SelectedHourlyLoanDialog extends Dialog {
	/**
	 * All loan rules, loaded once in the constructor. The combo contents and the proceed handler
	 * both read its data set, so its order must not change between createContents and the click.
	 */
	private LoanRuleSet loanSet;
	private ResourceBundle messages;
	private Combo selectLoanRuleCbo;
	private Label selectLoanRuleLabel;
	private Label hasTheFollowingLabel;
	private Text callText;
	private Label callLabel;
	private Text barcodeText;
	private Label barcodeLabel;
	private Text recordIdText;
	private Label itemLabel;
	/**
	 * Stays null unless the proceed button finds a matching rule, so closing the window through
	 * its title bar yields null, just like cancel.
	 */
	protected Object result;
	private ItemTitleRecord item;
	protected Shell shell;
	/**
	 * Set in the constructor when LoanRuleManager.getRuleID returns -1 for the item and patron;
	 * open then skips the dialog entirely.
	 */
	private boolean noRule = false;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param item
	 * @param patron
	 */
	public SelectedHourlyLoanDialog(Shell parent, ItemTitleRecord item, PatronRecord patron) {
		super(parent, SWT.NONE);
		messages = ResourceBundle.getBundle(
			"com.lm.circulation.checkout.message.MessagesBundleCheckOut",
			new Locale(Config.getLanguage(), Config.getCountry()));
		this.item = item;
		loanSet = new LoanRuleSet();
		// Loaded before the rule check so the data set is ready whenever open builds the combo.
		loanSet.refreshFromDB();
		if (LoanRuleManager.getRuleID(item, patron) == -1)
			noRule = true;
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		// With no applicable rule, the caller gets null and no window is created or shown.
		if (noRule)
			return null;
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller here, dispatching events, until one of the buttons or the window trim
		// closes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		// Fixed size; the two buttons below are attached to the bottom edge, so they stay 10
		// pixels above it at this height.
		shell.setSize(610, 210);
		shell.setText(messages.getString("SelectHourlyTitle"));
		{
			itemLabel = new Label(shell, SWT.NONE);
			FormData formData_itemLabel = new FormData();
			// Offsets are pixels from the shell's left and top, so this label spans x 10 to 90 and
			// y 10 to 34, and the rest of the row aligns to it.
			formData_itemLabel.bottom = new FormAttachment(0, 34);
			formData_itemLabel.top = new FormAttachment(0, 10);
			formData_itemLabel.right = new FormAttachment(0, 90);
			formData_itemLabel.left = new FormAttachment(0, 10);
			itemLabel.setLayoutData(formData_itemLabel);
			itemLabel.setText(messages.getString("Item"));
		}
		{
			recordIdText = new Text(shell, SWT.BORDER | SWT.READ_ONLY);
			recordIdText.setEnabled(false);
			FormData formData_recordIdText = new FormData();
			formData_recordIdText.bottom = new FormAttachment(itemLabel, 0, SWT.BOTTOM);
			formData_recordIdText.top = new FormAttachment(itemLabel, 0, SWT.TOP);
			// Each field and label in the row hangs off the right edge of the previous control:
			// with the label ending at 90, this text runs from 95 to 195, and the barcode label
			// then starts at 200.
			formData_recordIdText.right = new FormAttachment(itemLabel, 105, SWT.RIGHT);
			formData_recordIdText.left = new FormAttachment(itemLabel, 5, SWT.RIGHT);
			recordIdText.setLayoutData(formData_recordIdText);
			recordIdText.setText(String.valueOf(item.getItemid()));
		}
		{
			barcodeLabel = new Label(shell, SWT.NONE);
			FormData formData_barcodeLabel = new FormData();
			formData_barcodeLabel.bottom = new FormAttachment(recordIdText, 0, SWT.BOTTOM);
			formData_barcodeLabel.top = new FormAttachment(recordIdText, 0, SWT.TOP);
			formData_barcodeLabel.right = new FormAttachment(recordIdText, 65, SWT.RIGHT);
			formData_barcodeLabel.left = new FormAttachment(recordIdText, 5, SWT.RIGHT);
			barcodeLabel.setLayoutData(formData_barcodeLabel);
			barcodeLabel.setText(CommonMessage.getString("Text.barcode"));
		}
		{
			barcodeText = new Text(shell, SWT.BORDER | SWT.READ_ONLY);
			barcodeText.setEnabled(false);
			FormData formData_barcodeText = new FormData();
			formData_barcodeText.bottom = new FormAttachment(barcodeLabel, 0, SWT.BOTTOM);
			formData_barcodeText.top = new FormAttachment(barcodeLabel, 0, SWT.TOP);
			formData_barcodeText.right = new FormAttachment(barcodeLabel, 105, SWT.RIGHT);
			formData_barcodeText.left = new FormAttachment(barcodeLabel, 5, SWT.RIGHT);
			barcodeText.setLayoutData(formData_barcodeText);
			barcodeText.setText(item.getBarcode());
		}
		{
			callLabel = new Label(shell, SWT.NONE);
			FormData formData_callLabel = new FormData();
			formData_callLabel.bottom = new FormAttachment(barcodeText, 0, SWT.BOTTOM);
			formData_callLabel.top = new FormAttachment(barcodeText, 0, SWT.TOP);
			formData_callLabel.right = new FormAttachment(barcodeText, 85, SWT.RIGHT);
			formData_callLabel.left = new FormAttachment(barcodeText, 5, SWT.RIGHT);
			callLabel.setLayoutData(formData_callLabel);
			callLabel.setText(CommonMessage.getString("Text.callnum"));
		}
		{
			callText = new Text(shell, SWT.BORDER | SWT.READ_ONLY);
			callText.setEnabled(false);
			FormData formData_callText = new FormData();
			formData_callText.bottom = new FormAttachment(callLabel, 0, SWT.BOTTOM);
			formData_callText.top = new FormAttachment(callLabel, 0, SWT.TOP);
			// Only the last field stretches, to 10 pixels short of the shell's right edge, taking
			// whatever width the row leaves.
			formData_callText.right = new FormAttachment(100, -10);
			formData_callText.left = new FormAttachment(callLabel, 5, SWT.RIGHT);
			callText.setLayoutData(formData_callText);
			callText.setText(item.getCall_num());
		}
		{
			// SWT.WRAP in a slot 54 pixels tall lets a long message span several lines below the
			// item row.
			hasTheFollowingLabel = new Label(shell, SWT.WRAP);
			FormData formData_hasTheFollowingLabel = new FormData();
			formData_hasTheFollowingLabel.bottom = new FormAttachment(itemLabel, 64, SWT.BOTTOM);
			formData_hasTheFollowingLabel.top = new FormAttachment(itemLabel, 10, SWT.BOTTOM);
			formData_hasTheFollowingLabel.right = new FormAttachment(100, -10);
			formData_hasTheFollowingLabel.left = new FormAttachment(0, 10);
			hasTheFollowingLabel.setLayoutData(formData_hasTheFollowingLabel);
			hasTheFollowingLabel.setText(messages.getString("ItemMessage2"));
		}
		{
			selectLoanRuleLabel = new Label(shell, SWT.NONE);
			FormData formData_selectLoanRuleLabel = new FormData();
			formData_selectLoanRuleLabel.bottom = new FormAttachment(hasTheFollowingLabel, 34, SWT.BOTTOM);
			formData_selectLoanRuleLabel.top = new FormAttachment(hasTheFollowingLabel, 10, SWT.BOTTOM);
			formData_selectLoanRuleLabel.right = new FormAttachment(0, 110);
			formData_selectLoanRuleLabel.left = new FormAttachment(0, 10);
			selectLoanRuleLabel.setLayoutData(formData_selectLoanRuleLabel);
			selectLoanRuleLabel.setText(messages.getString("SelectLoanRule"));
		}

		final Button proceedToCheckButton = new Button(shell, SWT.FLAT);
		// Disabled until the combo has a selected entry; the combo listeners below turn it on.
		proceedToCheckButton.setEnabled(false);
		FormData formData_proceedToCheckButton = new FormData();
		formData_proceedToCheckButton.right = new FormAttachment(0, 183);
		formData_proceedToCheckButton.bottom = new FormAttachment(100, -10);
		formData_proceedToCheckButton.top = new FormAttachment(100, -34);
		formData_proceedToCheckButton.left = new FormAttachment(0, 10);
		proceedToCheckButton.setLayoutData(formData_proceedToCheckButton);
		proceedToCheckButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				LoanRuleRow[] records = loanSet.getDataSet();
				int hourlyIndex = selectLoanRuleCbo.getSelectionIndex();
				// the combo lists only hourly rules, so map its index back to the data set
				for (int i = 0; i < records.length; i++) {
					// The post-decrement runs only for hourly rows, because && stops early
					// otherwise. With row types d,h,d,h and combo index 1, row 1 lowers the
					// counter to 0 and row 3 matches. An index of -1 never reaches 0, so result is
					// left unchanged.
					if (records[i].getType() == 'h' && hourlyIndex-- == 0) {
						result = records[i];
						break;
					}
				}
				// Closing disposes the shell, which ends the loop in open and returns result.
				shell.close();
			}
		});
		proceedToCheckButton.setText("&Proceed to check out");

		final Button cancelCheckOutButton = new Button(shell, SWT.FLAT);
		{
			FormData formData_cancelCheckOutButton = new FormData();
			formData_cancelCheckOutButton.left = new FormAttachment(0, 460);
			formData_cancelCheckOutButton.bottom = new FormAttachment(proceedToCheckButton, 24, SWT.TOP);
			formData_cancelCheckOutButton.top = new FormAttachment(proceedToCheckButton, 0, SWT.TOP);
			formData_cancelCheckOutButton.right = new FormAttachment(hasTheFollowingLabel, 0, SWT.RIGHT);
			cancelCheckOutButton.setLayoutData(formData_cancelCheckOutButton);
		}
		cancelCheckOutButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				// Cleared explicitly so cancel yields null whatever result held before.
				result = null;
				shell.close();
			}
		});
		cancelCheckOutButton.setText("&Cancel check out");

		selectLoanRuleCbo = new Combo(shell, SWT.NONE);
		// Both selection and text changes re-check the index, so the proceed button is enabled
		// only while an entry is selected.
		selectLoanRuleCbo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				proceedToCheckButton.setEnabled(selectLoanRuleCbo.getSelectionIndex() != -1);
			}
		});
		selectLoanRuleCbo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				proceedToCheckButton.setEnabled(selectLoanRuleCbo.getSelectionIndex() != -1);
			}
		});
		FormData formData_selectLoanRuleCbo = new FormData();
		formData_selectLoanRuleCbo.bottom = new FormAttachment(selectLoanRuleLabel, 0, SWT.BOTTOM);
		formData_selectLoanRuleCbo.top = new FormAttachment(selectLoanRuleLabel, 0, SWT.TOP);
		formData_selectLoanRuleCbo.right = new FormAttachment(selectLoanRuleLabel, 125, SWT.RIGHT);
		formData_selectLoanRuleCbo.left = new FormAttachment(selectLoanRuleLabel, 5, SWT.RIGHT);
		selectLoanRuleCbo.setLayoutData(formData_selectLoanRuleCbo);

		// Names are added in data set order, filtered by the same 'h' test as the proceed handler,
		// so combo index n is the n-th hourly rule.
		LoanRuleRow[] records = loanSet.getDataSet();
		for (int i = 0; i < records.length; i++) {
			if (records[i].getType() == 'h') {
				selectLoanRuleCbo.add(records[i].getName());
			}
		}

		// Run after every widget is created, so the shell and each of its direct children receive
		// the settings.
		ConfigGui.setControlProperties(shell);
		ConfigGui.setControlProperties(shell.getChildren());
	}
}
