/*
 * Modal dialog that shows an item's id, barcode, call number and circulation message code with its
 * description, and asks whether to go on with a check out or a renewal. open() builds the shell
 * through createContents, centres it and spins a local event loop until the shell is disposed,
 * then returns result. Only the two buttons write result: Proceed sets true, Cancel sets false,
 * and closing from the title bar keeps the field's current value. createContents fills the widgets
 * from the item through setMessage as its last step.
 */
package com.lm.circulation.checkout.ui;

import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.recordmetadata.RecFieldCodeRecord;
import com.lm.common.recordmetadata.SearchRecField;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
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

public class ItemMessageDialog extends Dialog {

	/**
	 * Loaded once per instance using Config's language and country. ResourceBundle.getString
	 * throws MissingResourceException for any key the bundle lacks.
	 */
	private ResourceBundle messages = ResourceBundle.getBundle(
			"com.lm.circulation.checkout.message.MessagesBundleCheckOut", new Locale(
					Config.getLanguage(), Config.getCountry()));
	private StyledText descriptionText;
	private Label descriptionLabel;
	private StyledText messageCodeText;
	private Label codeLabel;
	private Label hasTheFollowingLabel;
	private StyledText callText;
	private Label callLabel;
	private StyledText barcodeText;
	private Label barcodeLabel;
	private StyledText itemIdText;
	private Label itemIdLabel;
	/**
	 * Field default is false. It is not reset when open() is called again on the same instance.
	 */
	protected boolean result;
	protected Shell shell;
	private ItemTitleRecord item;
	private String modeMsgAppending;// appended to the button labels: "check out" or "renew"

	/**
	 * Mode 0 gives "check out"; any other value gives "renew". So mode 1 labels the buttons
	 * "Proceed to renew" and "Cancel renew".
	 */
	public ItemMessageDialog(Shell parent, ItemTitleRecord item,
			int circulationMode) {
		super(parent, SWT.NONE);
		this.item = item;
		if (circulationMode == 0) {
			modeMsgAppending = "check out";
		} else {
			modeMsgAppending = "renew";
		}
	}

	/**
	 * Blocks the caller. Shell.close from either button disposes the shell by default, which ends
	 * the loop and returns the result that button set.
	 */
	public boolean open() {
		createContents();
		DialogOperator.placeDialogInCenter(getParent(), shell);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	protected void createContents() {
		// APPLICATION_MODAL blocks input to the other windows of the application while the dialog
		// is up.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setSize(682, 227);
		shell.setText(messages.getString("ItemMessageTitle"));

		itemIdLabel = new Label(shell, SWT.NONE);
		FormData formData_itemIdLabel = new FormData();
		// The top row puts the id, barcode and call number pairs at fixed x offsets (10, 95, 220,
		// 285, 420, 515). Labels span y 12..34 and fields span 10..34.
		formData_itemIdLabel.bottom = new FormAttachment(0, 34);
		formData_itemIdLabel.top = new FormAttachment(0, 12);
		formData_itemIdLabel.right = new FormAttachment(0, 95);
		formData_itemIdLabel.left = new FormAttachment(0, 10);
		itemIdLabel.setLayoutData(formData_itemIdLabel);
		itemIdLabel.setText(messages.getString("Item"));

		itemIdText = new StyledText(shell, SWT.BORDER | SWT.READ_ONLY);
		// Read-only and disabled, so the user can neither edit nor focus these fields.
		itemIdText.setEnabled(false);
		FormData formData_recordIdText = new FormData();
		formData_recordIdText.left = new FormAttachment(0, 95);
		formData_recordIdText.bottom = new FormAttachment(0, 34);
		formData_recordIdText.top = new FormAttachment(0, 10);
		formData_recordIdText.right = new FormAttachment(0, 215);
		itemIdText.setLayoutData(formData_recordIdText);

		barcodeLabel = new Label(shell, SWT.NONE);
		FormData formData_barcodeLabel = new FormData();
		formData_barcodeLabel.left = new FormAttachment(0, 220);
		formData_barcodeLabel.bottom = new FormAttachment(0, 34);
		formData_barcodeLabel.top = new FormAttachment(0, 12);
		formData_barcodeLabel.right = new FormAttachment(0, 280);
		barcodeLabel.setLayoutData(formData_barcodeLabel);
		barcodeLabel.setText(CommonMessage.getString("Text.barcode"));

		barcodeText = new StyledText(shell, SWT.BORDER | SWT.READ_ONLY);
		barcodeText.setEnabled(false);
		FormData formData_barcodeText = new FormData();
		formData_barcodeText.left = new FormAttachment(0, 285);
		formData_barcodeText.right = new FormAttachment(0, 415);
		formData_barcodeText.bottom = new FormAttachment(0, 34);
		formData_barcodeText.top = new FormAttachment(0, 10);
		barcodeText.setLayoutData(formData_barcodeText);

		callLabel = new Label(shell, SWT.NONE);
		FormData formData_callLabel = new FormData();
		formData_callLabel.left = new FormAttachment(0, 420);
		formData_callLabel.right = new FormAttachment(0, 515);
		formData_callLabel.bottom = new FormAttachment(0, 34);
		formData_callLabel.top = new FormAttachment(0, 12);
		callLabel.setLayoutData(formData_callLabel);
		callLabel.setText(CommonMessage.getString("Text.callnum"));

		callText = new StyledText(shell, SWT.BORDER | SWT.READ_ONLY);
		callText.setEnabled(false);
		FormData formData_callText = new FormData();
		formData_callText.left = new FormAttachment(0, 515);
		formData_callText.bottom = new FormAttachment(0, 34);
		formData_callText.top = new FormAttachment(0, 10);
		// Only the call-number field stretches, up to 10 px from the right edge.
		formData_callText.right = new FormAttachment(100, -10);
		callText.setLayoutData(formData_callText);

		hasTheFollowingLabel = new Label(shell, SWT.NONE);
		FormData formData_hasTheFollowingLabel = new FormData();
		formData_hasTheFollowingLabel.bottom = new FormAttachment(itemIdLabel, 29, SWT.BOTTOM);
		formData_hasTheFollowingLabel.top = new FormAttachment(itemIdLabel, 7, SWT.BOTTOM);
		formData_hasTheFollowingLabel.right = new FormAttachment(100, -10);
		formData_hasTheFollowingLabel.left = new FormAttachment(0, 10);
		hasTheFollowingLabel.setLayoutData(formData_hasTheFollowingLabel);
		hasTheFollowingLabel.setText(messages.getString("ItemMessage1"));

		codeLabel = new Label(shell, SWT.NONE);
		FormData formData_codeLabel = new FormData();
		formData_codeLabel.bottom = new FormAttachment(hasTheFollowingLabel, 29, SWT.BOTTOM);
		formData_codeLabel.top = new FormAttachment(hasTheFollowingLabel, 7, SWT.BOTTOM);
		formData_codeLabel.right = new FormAttachment(0, 60);
		formData_codeLabel.left = new FormAttachment(0, 10);
		codeLabel.setLayoutData(formData_codeLabel);
		codeLabel.setText(CommonMessage.getString("Text.code"));

		messageCodeText = new StyledText(shell, SWT.BORDER | SWT.READ_ONLY);
		messageCodeText.setEnabled(false);
		FormData formData_messageCodeText = new FormData();
		// The code field runs from the item-id field's left edge to the barcode field's right
		// edge, i.e. x 95 to 415.
		formData_messageCodeText.left = new FormAttachment(itemIdText, 0, SWT.LEFT);
		formData_messageCodeText.bottom = new FormAttachment(hasTheFollowingLabel, 29, SWT.BOTTOM);
		formData_messageCodeText.top = new FormAttachment(hasTheFollowingLabel, 5, SWT.BOTTOM);
		formData_messageCodeText.right = new FormAttachment(barcodeText, 0, SWT.RIGHT);
		messageCodeText.setLayoutData(formData_messageCodeText);

		descriptionLabel = new Label(shell, SWT.NONE);
		FormData formData_descriptionLabel = new FormData();
		formData_descriptionLabel.bottom = new FormAttachment(codeLabel, 34, SWT.BOTTOM);
		formData_descriptionLabel.top = new FormAttachment(codeLabel, 10, SWT.BOTTOM);
		formData_descriptionLabel.right = new FormAttachment(0, 85);
		formData_descriptionLabel.left = new FormAttachment(0, 10);
		descriptionLabel.setLayoutData(formData_descriptionLabel);
		descriptionLabel.setText(CommonMessage.getString("Text.description"));

		descriptionText = new StyledText(shell, SWT.BORDER | SWT.READ_ONLY | SWT.WRAP);
		descriptionText.setEnabled(false);
		FormData formData_txt = new FormData();
		// A wrapping description box 53 px tall (5 to 58) under the code field, stretched to the
		// same right edge as the header label.
		formData_txt.bottom = new FormAttachment(messageCodeText, 58, SWT.BOTTOM);
		formData_txt.top = new FormAttachment(messageCodeText, 5, SWT.BOTTOM);
		formData_txt.right = new FormAttachment(hasTheFollowingLabel, 0, SWT.RIGHT);
		formData_txt.left = new FormAttachment(messageCodeText, 0, SWT.LEFT);
		descriptionText.setLayoutData(formData_txt);

		Button cancelButton = new Button(shell, SWT.FLAT);
		FormData fd_cancelButton = new FormData();
		// Cancel runs from width-152 to the description box's right edge (width-10), making it 142
		// px wide and 24 px tall at the bottom.
		fd_cancelButton.left = new FormAttachment(100, -152);
		fd_cancelButton.top = new FormAttachment(100, -34);
		fd_cancelButton.bottom = new FormAttachment(100, -10);
		fd_cancelButton.right = new FormAttachment(descriptionText, 0, SWT.RIGHT);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				result = false;
				shell.close();
			}
		});
		cancelButton.setText("&Cancel " + modeMsgAppending);

		Button proceedButton = new Button(shell, SWT.FLAT);
		FormData fd_proceedButton = new FormData();
		// Proceed fills from x 350 up to 5 px before Cancel.
		fd_proceedButton.left = new FormAttachment(0, 350);
		fd_proceedButton.right = new FormAttachment(cancelButton, -5, SWT.LEFT);
		fd_proceedButton.bottom = new FormAttachment(100, -10);
		fd_proceedButton.top = new FormAttachment(100, -34);
		proceedButton.setLayoutData(fd_proceedButton);
		proceedButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				result = true;
				shell.close();
			}
		});
		proceedButton.setText("&Proceed to " + modeMsgAppending);
		proceedButton.setFocus();

		ConfigGui.setControlProperties(shell);
		ConfigGui.setControlProperties(shell.getChildren());
		// Filled last, after ConfigGui has set the control properties.
		setMessage();
	}

	private void setMessage() {
		itemIdText.setText(String.valueOf(item.getItemid()));
		barcodeText.setText(String.valueOf(item.getBarcode()));

		// A null or blank call number is shown as " - ".
		if (item.getCall_num() == null || item.getCall_num().trim().equals("")) {
			callText.setText(" - ");
		} else {
			callText.setText(item.getCall_num());
		}

		// A space code means the item has no circulation message, and both the code and
		// description fields then show " - ".
		if (item.getCirc_msg() != ' ') {
			messageCodeText.setText(String.valueOf(item.getCirc_msg()));

			/* Get description from CIRC_MSG code */
			RecFieldCodeRecord rfCodeRecords[] = SearchRecField.getInstance()
					.getRecFieldCodeList('i', "CIRC_MSG");
			// Matches on the first character of each code under record type 'i', field CIRC_MSG. A
			// later match overwrites an earlier one, and with no match the description stays
			// empty.
			for (int i = 0; i < rfCodeRecords.length; i++) {
				if (rfCodeRecords[i].getCode().charAt(0) == item.getCirc_msg())
					descriptionText.setText(rfCodeRecords[i].getDefaultDesc());
			}
		} else {
			messageCodeText.setText(" - ");
			descriptionText.setText(" - ");
		}
	}

}
