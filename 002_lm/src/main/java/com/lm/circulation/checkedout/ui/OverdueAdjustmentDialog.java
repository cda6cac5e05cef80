/*
 * A modal SWT dialog shows an item's id, barcode and call number next to a proposed fine, and lets
 * the operator edit that fine before renewing. The constructor stores the item and the fine in
 * result. open() builds the widgets through createContents, then runs the event loop until the
 * shell is disposed and returns result. Renew parses the edited text into result and closes the
 * dialog. "Do not renew" sets result to -1 and closes it. Closing through the title bar leaves
 * result at the fine passed in.
 */
package com.lm.circulation.checkedout.ui;

import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.misc.Messenger;

import java.util.Locale;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class OverdueAdjustmentDialog extends Dialog {
	/**
	 * The bundle is resolved once per instance from the configured language and country; every key
	 * read below must exist in it, or getString throws MissingResourceException.
	 */
	private ResourceBundle messages = ResourceBundle.getBundle("com.lm.circulation.checkedout.message.MessagesBundleCheckedOut", 
		new Locale(Config.getLanguage(), Config.getCountry()));
	private Text adjustedFineText;
	private Label adjustToLabel;
	private Text overdueFineText;
	private Label isOverdueLabel;
	private Text callText;
	private Label callLabel;
	private Text barcodeText;
	private Label barcodeLabel;
	private Text recordIdText;
	private Label itemLabel;
	
	/**
	 * Holds the constructor's fine until a button handler replaces it. Typing -1 and pressing
	 * Renew returns the same value as "Do not renew".
	 */
	protected double result;
	private ItemTitleRecord item;
	/**
	 * Assigned only by createContents, so it is null until open() runs.
	 */
	protected Shell shell;

	/**
	 * OverdueAdjustmentDialog constructor comment.
	 * @param parent the parent.
	 * @param item ItemTitleRecord as a item.
	 * @param fine the potential fine.
	 */
	public OverdueAdjustmentDialog(Shell parent, ItemTitleRecord item, double fine) {
		super(parent, SWT.NONE);
		this.item = item;
		this.result = fine;
	}
	
	/**
	 * Open as a modal dialog and wait until it is closed.
	 * @return the adjusted fine, or -1 if the item is not to be renewed.
	 */
	public double open() {
		// Must come before shell.open(), because createContents is what assigns shell.
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
    		// Blocks the caller while events are dispatched, including the button handlers that
    		// change result. The loop ends once the shell is disposed, whether by a button's
    		// close() or by the window trim.
    		while (!shell.isDisposed()) {
    			if (!display.readAndDispatch()) display.sleep();
    		}
    		return result;
	}

	protected void createContents() {
		// APPLICATION_MODAL blocks input to the application's other windows while this dialog is
		// open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		// The size is fixed, and every attachment below is a pixel offset from an edge or a
		// sibling, so two rows and the buttons must fit in 620x150.
		shell.setSize(620, 150);
		shell.setText(messages.getString("OverdueWarningTitle"));
		
		itemLabel = new Label(shell, SWT.NONE);
		FormData itemLabelData = new FormData();
		// FormAttachment(0, n) means 0% of the parent plus n px, so this label spans 10..34 px
		// vertically and 10..85 px horizontally.
		itemLabelData.bottom = new FormAttachment(0, 34);
		itemLabelData.top = new FormAttachment(0, 10);
		itemLabelData.right = new FormAttachment(0, 85);
		itemLabelData.left = new FormAttachment(0, 10);
		itemLabel.setLayoutData(itemLabelData);
		itemLabel.setText(messages.getString("Item"));
		
		// Read-only and disabled, so the field can be neither edited nor focused.
		recordIdText = new Text(shell, SWT.BORDER | SWT.READ_ONLY);
		recordIdText.setEnabled(false);
		FormData recordIdData = new FormData();
		// Each control in the first row copies the top and bottom of the previous control and
		// starts 5 px to its right. Here that gives itemLabel.right+5 to itemLabel.right+105, a
		// width of 100 px.
		recordIdData.bottom = new FormAttachment(itemLabel, 0, SWT.BOTTOM);
		recordIdData.top = new FormAttachment(itemLabel, 0, SWT.TOP);
		recordIdData.right = new FormAttachment(itemLabel, 105, SWT.RIGHT);
		recordIdData.left = new FormAttachment(itemLabel, 5, SWT.RIGHT);
		recordIdText.setLayoutData(recordIdData);
		recordIdText.setText(String.valueOf(item.getItemid()));
		
		barcodeLabel = new Label(shell, SWT.NONE);
		FormData barcodeLabelData = new FormData();
		barcodeLabelData.bottom = new FormAttachment(recordIdText, 0, SWT.BOTTOM);
		barcodeLabelData.top = new FormAttachment(recordIdText, 0, SWT.TOP);
		barcodeLabelData.right = new FormAttachment(recordIdText, 65, SWT.RIGHT);
		barcodeLabelData.left = new FormAttachment(recordIdText, 5, SWT.RIGHT);
		barcodeLabel.setLayoutData(barcodeLabelData);
		barcodeLabel.setText(CommonMessage.getString("Text.barcode"));
		
		barcodeText = new Text(shell, SWT.BORDER | SWT.READ_ONLY);
		barcodeText.setEnabled(false);
		FormData barcodeData = new FormData();
		barcodeData.bottom = new FormAttachment(barcodeLabel, 0, SWT.BOTTOM);
		barcodeData.top = new FormAttachment(barcodeLabel, 0, SWT.TOP);
		barcodeData.right = new FormAttachment(barcodeLabel, 105, SWT.RIGHT);
		barcodeData.left = new FormAttachment(barcodeLabel, 5, SWT.RIGHT);
		barcodeText.setLayoutData(barcodeData);
		barcodeText.setText(String.valueOf(item.getBarcode()));

		callLabel = new Label(shell, SWT.NONE);
		FormData callLabelData = new FormData();
		callLabelData.bottom = new FormAttachment(barcodeText, 0, SWT.BOTTOM);
		callLabelData.top = new FormAttachment(barcodeText, 0, SWT.TOP);
		callLabelData.right = new FormAttachment(barcodeText, 85, SWT.RIGHT);
		callLabelData.left = new FormAttachment(barcodeText, 5, SWT.RIGHT);
		callLabel.setLayoutData(callLabelData);
		callLabel.setText(CommonMessage.getString("Text.callnum"));
		
		callText = new Text(shell, SWT.BORDER | SWT.READ_ONLY);
		callText.setEnabled(false);
		FormData callData = new FormData();
		callData.bottom = new FormAttachment(callLabel, 0, SWT.BOTTOM);
		callData.top = new FormAttachment(callLabel, 0, SWT.TOP);
		// Only this last field is tied to the right edge, 10 px in, so it absorbs whatever width
		// remains.
		callData.right = new FormAttachment(100, -10);
		callData.left = new FormAttachment(callLabel, 5, SWT.RIGHT);
		callText.setLayoutData(callData);
		callText.setText(String.valueOf(item.getCall_num()));

		isOverdueLabel = new Label(shell, SWT.NONE);
		FormData isOverdueLabelData = new FormData();
		// The second row sits 10 to 34 px below itemLabel's bottom, which is 44..68 px from the
		// top.
		isOverdueLabelData.bottom = new FormAttachment(itemLabel, 34, SWT.BOTTOM);
		isOverdueLabelData.top = new FormAttachment(itemLabel, 10, SWT.BOTTOM);
		isOverdueLabelData.right = new FormAttachment(0, 90);
		isOverdueLabelData.left = new FormAttachment(0, 10);
		isOverdueLabel.setLayoutData(isOverdueLabelData);
		isOverdueLabel.setText(messages.getString("IsOverdue"));

		overdueFineText = new Text(shell, SWT.BORDER | SWT.READ_ONLY);
		overdueFineText.setEnabled(false);
		FormData overdueFineData = new FormData();
		overdueFineData.bottom = new FormAttachment(isOverdueLabel, 0, SWT.BOTTOM);
		overdueFineData.top = new FormAttachment(isOverdueLabel, 0, SWT.TOP);
		overdueFineData.right = new FormAttachment(isOverdueLabel, 155, SWT.RIGHT);
		overdueFineData.left = new FormAttachment(isOverdueLabel, 5, SWT.RIGHT);
		overdueFineText.setLayoutData(overdueFineData);
		// Shows the original fine, which stays fixed. adjustedFineText starts from the same value
		// and is the only editable field.
		overdueFineText.setText(String.valueOf(result));

		adjustToLabel = new Label(shell, SWT.NONE);
		FormData adjustToLabelData = new FormData();
		adjustToLabelData.bottom = new FormAttachment(overdueFineText, 0, SWT.BOTTOM);
		adjustToLabelData.top = new FormAttachment(overdueFineText, 0, SWT.TOP);
		adjustToLabelData.right = new FormAttachment(overdueFineText, 85, SWT.RIGHT);
		adjustToLabelData.left = new FormAttachment(overdueFineText, 5, SWT.RIGHT);
		adjustToLabel.setLayoutData(adjustToLabelData);
		adjustToLabel.setText(messages.getString("AdjustTo"));

		adjustedFineText = new Text(shell, SWT.BORDER);
		FormData adjustedFineData = new FormData();
		adjustedFineData.bottom = new FormAttachment(adjustToLabel, 0, SWT.BOTTOM);
		adjustedFineData.top = new FormAttachment(adjustToLabel, 0, SWT.TOP);
		adjustedFineData.right = new FormAttachment(100, -10);
		adjustedFineData.left = new FormAttachment(adjustToLabel, 5, SWT.RIGHT);
		adjustedFineText.setLayoutData(adjustedFineData);
		adjustedFineText.setText(String.valueOf(result));

		Button renewButton = new Button(shell, SWT.FLAT);
		renewButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					// parseDouble trims surrounding whitespace and accepts signed values such as
					// "2.5" or "-3". It throws on "" or "abc", and the catch then keeps the dialog
					// open with result unchanged.
					double adjfine = Double.parseDouble(adjustedFineText.getText());
					result = adjfine;
					// result is assigned before close(), so open() returns the new value once its
					// loop exits.
					shell.close();
				} catch (Exception ex) {
					Messenger.warn(shell, messages.getString("RetypeAdjustFine"));
				}
			}
		});
		FormData renewButtonData = new FormData();
		// The button is 24 px tall, with its bottom 10 px above the shell's bottom edge, and 100
		// px wide from the left.
		renewButtonData.bottom = new FormAttachment(100, -10);
		renewButtonData.top = new FormAttachment(100, -34);
		renewButtonData.right = new FormAttachment(0, 110);
		renewButtonData.left = new FormAttachment(0, 10);
		renewButton.setLayoutData(renewButtonData);
		renewButton.setText("&Renew");

		Button cancelRenewButton = new Button(shell, SWT.FLAT);
		cancelRenewButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// -1 is the "not renewed" sentinel documented on open().
				result = -1;
				shell.close();
			}
		});
		FormData cancelRenewButtonData = new FormData();
		// Pinned bottom-right at 140 px wide, level with renewButton's top.
		cancelRenewButtonData.left = new FormAttachment(100, -150);
		cancelRenewButtonData.top = new FormAttachment(renewButton, 0, SWT.TOP);
		cancelRenewButtonData.bottom = new FormAttachment(100, -10);
		cancelRenewButtonData.right = new FormAttachment(100, -10);
		cancelRenewButton.setLayoutData(cancelRenewButtonData);
		cancelRenewButton.setText("Do &not renew");
		
		// Runs after every control exists, so the settings reach all direct children of the shell.
		ConfigGui.setControlProperties(shell);
		ConfigGui.setControlProperties(shell.getChildren());

	}

}
