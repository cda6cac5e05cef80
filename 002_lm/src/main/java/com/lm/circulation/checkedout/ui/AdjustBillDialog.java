/*
 * A modal SWT dialog that lets a user edit the fee parts and note of a lost item's fine and writes
 * the edits back into the LostItemRecord it was given. open() shows a window only when the record
 * has both a fine and an item, then blocks in an event loop until the shell is disposed and
 * returns result. createContents builds a two-column FormLayout, fills the fields from the record,
 * and wires focus listeners that refresh the total through sumTotal and verify listeners that
 * limit what can be typed. Adjust parses all four fees and stores them with their sum as amount
 * and unpaid; Not Adjust closes with result false.
 */
package com.lm.circulation.checkedout.ui;

import com.lm.circulation.checkedout.impl.LostItemRecord;
import com.lm.circulation.utility.UtilityMethod;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.text.CommonMessage;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The widgets, input and result are shared between createContents, its anonymous listeners and
 * sumTotal, so createContents must run before any listener or sumTotal can touch a field.
 */
public class AdjustBillDialog extends Dialog {

	private Text txtTotal;
	private Label totalLabel;
	private Text txtProcessFee;
	private Label processFeeLabel;
	private Text txtCallNumber;
	private Label callLabel;
	private Text txtNote;
	private Label noteLabel;
	private Text txtBillFee;
	private Label billingFeeLabel;
	private Text txtItemCost;
	private Label itemCostLabel;
	private Text txtBarcode;
	private Label barcodeLabel;
	/**
	 * The listeners write the edited fees through input.getFine(), so the caller reads the outcome
	 * from the record it passed in rather than from a return value.
	 */
	protected LostItemRecord input;
	/**
	 * Stays false unless Adjust parses every fee; closing the window from its title bar leaves it
	 * false as well.
	 */
	protected boolean result;
	protected Shell shell;
	
	/**
	 * Create the dialog.
	 * @param parent
	 * @param fineToAdjust
	 */
	public AdjustBillDialog(Shell parent,LostItemRecord fineToAdjust) {
		// SWT.NONE is only the Dialog style; the visible window's style is chosen when the shell
		// is created in createContents.
		super(parent, SWT.NONE);
		input = fineToAdjust;
		result= false;
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public boolean open() {
		// createContents reads from both getFine() and getItem() while filling the fields, so when
		// either is null no window is built and open() returns false at once.
		if(input.getFine()!=null&&input.getItem()!=null)
		{
		createContents();	
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// This loop blocks the caller until one of the buttons or the title bar closes and
		// disposes the shell, so result is final when it returns.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		// The bundle is chosen by the language and country from Config; a key missing from it
		// makes getString throw MissingResourceException before the shell is shown.
		ResourceBundle messages = ResourceBundle.getBundle("com.lm.circulation.checkedout.message.MessagesBundleAdjustBillDialog", new Locale(Config.getLanguage(),Config.getCountry()));
		// APPLICATION_MODAL blocks input to the application's other windows while this one is
		// open.
		shell = new Shell(getParent(), SWT.TITLE | SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.BORDER);
		shell.setLayout(new FormLayout());
		shell.setSize(564, 236);
		shell.setText(messages.getString("AdjustBillTitle"));
		
		// The left column is pinned to absolute offsets: this label spans x 10 to 110 and y 10 to
		// 34, and each lower row attaches 5 pixels below the row above with a height of 24, so the
		// item cost row spans y 39 to 63.
		barcodeLabel = new Label(shell, SWT.NONE);
		FormData fd_barcodeLabel = new FormData();
		fd_barcodeLabel.bottom = new FormAttachment(0, 34);
		fd_barcodeLabel.right = new FormAttachment(0, 110);
		fd_barcodeLabel.top = new FormAttachment(0, 10);
		fd_barcodeLabel.left = new FormAttachment(0, 10);
		barcodeLabel.setLayoutData(fd_barcodeLabel);
		barcodeLabel.setText(CommonMessage.getString("Text.barcode"));
		
		txtBarcode = new Text(shell, SWT.BORDER | SWT.READ_ONLY);
		FormData fd_txtBarcode = new FormData();
		// The field takes the label's top and a height of 24 and runs from 5 to 155 pixels past
		// the label's right edge, so x 115 to 265.
		fd_txtBarcode.bottom = new FormAttachment(barcodeLabel, 24, SWT.TOP);
		fd_txtBarcode.right = new FormAttachment(barcodeLabel, 155, SWT.RIGHT);
		fd_txtBarcode.top = new FormAttachment(barcodeLabel, 0, SWT.TOP);
		fd_txtBarcode.left = new FormAttachment(barcodeLabel, 5, SWT.RIGHT);
		txtBarcode.setLayoutData(fd_txtBarcode);
		
		itemCostLabel = new Label(shell, SWT.NONE);
		FormData fd_itemCostLabel = new FormData();
		fd_itemCostLabel.bottom = new FormAttachment(barcodeLabel, 29, SWT.BOTTOM);
		fd_itemCostLabel.right = new FormAttachment(barcodeLabel, 0, SWT.RIGHT);
		fd_itemCostLabel.top = new FormAttachment(barcodeLabel, 5, SWT.BOTTOM);
		// A left edge 100 pixels before the barcode label's right edge gives this label the same
		// 100-pixel width, x 10 to 110.
		fd_itemCostLabel.left = new FormAttachment(barcodeLabel, -100, SWT.RIGHT);
		itemCostLabel.setLayoutData(fd_itemCostLabel);
		itemCostLabel.setText(messages.getString("ItemCost"));
		
		txtItemCost = new Text(shell, SWT.BORDER);
		txtItemCost.setFont(Config.getTheme().getFontText());
		FormData fd_txtItemCost = new FormData();
		fd_txtItemCost.bottom = new FormAttachment(txtBarcode, 29, SWT.BOTTOM);
		fd_txtItemCost.right = new FormAttachment(barcodeLabel, 155, SWT.RIGHT);
		fd_txtItemCost.top = new FormAttachment(txtBarcode, 5, SWT.BOTTOM);
		fd_txtItemCost.left = new FormAttachment(barcodeLabel, 5, SWT.RIGHT);
		txtItemCost.setLayoutData(fd_txtItemCost);
		
		billingFeeLabel = new Label(shell, SWT.NONE);
		FormData fd_billingFeeLabel = new FormData();
		fd_billingFeeLabel.bottom = new FormAttachment(itemCostLabel, 29, SWT.BOTTOM);
		fd_billingFeeLabel.right = new FormAttachment(itemCostLabel, 0, SWT.RIGHT);
		fd_billingFeeLabel.top = new FormAttachment(itemCostLabel, 5, SWT.BOTTOM);
		fd_billingFeeLabel.left = new FormAttachment(itemCostLabel, -100, SWT.RIGHT);
		billingFeeLabel.setLayoutData(fd_billingFeeLabel);
		billingFeeLabel.setText(messages.getString("BillingFee"));
		
		txtBillFee = new Text(shell, SWT.BORDER);
		FormData fd_txtBillFee = new FormData();
		fd_txtBillFee.bottom = new FormAttachment(txtItemCost, 29, SWT.BOTTOM);
		fd_txtBillFee.right = new FormAttachment(itemCostLabel, 155, SWT.RIGHT);
		fd_txtBillFee.top = new FormAttachment(txtItemCost, 5, SWT.BOTTOM);
		fd_txtBillFee.left = new FormAttachment(itemCostLabel, 5, SWT.RIGHT);
		txtBillFee.setLayoutData(fd_txtBillFee);
		
		noteLabel = new Label(shell, SWT.NONE);
		FormData fd_noteLabel = new FormData();
		fd_noteLabel.bottom = new FormAttachment(billingFeeLabel, 29, SWT.BOTTOM);
		fd_noteLabel.right = new FormAttachment(billingFeeLabel, 0, SWT.RIGHT);
		fd_noteLabel.top = new FormAttachment(billingFeeLabel, 5, SWT.BOTTOM);
		fd_noteLabel.left = new FormAttachment(billingFeeLabel, -100, SWT.RIGHT);
		noteLabel.setLayoutData(fd_noteLabel);
		noteLabel.setText(CommonMessage.getString("Text.note"));
		
		txtNote = new Text(shell, SWT.BORDER);
		FormData fd_txtNote = new FormData();
		fd_txtNote.bottom = new FormAttachment(txtBillFee, 29, SWT.BOTTOM);
		// Stretching 439 pixels past the label column's right edge (110) ends the note field at x
		// 549, so it spans both columns.
		fd_txtNote.right = new FormAttachment(billingFeeLabel, 439, SWT.RIGHT);
		fd_txtNote.top = new FormAttachment(txtBillFee, 5, SWT.BOTTOM);
		fd_txtNote.left = new FormAttachment(billingFeeLabel, 5, SWT.RIGHT);
		txtNote.setLayoutData(fd_txtNote);
		
		// The right column is pinned at x 295 to 390 and shares its top with the barcode field, so
		// both columns start on the same row.
		callLabel = new Label(shell, SWT.NONE);
		FormData fd_callLabel = new FormData();
		fd_callLabel.bottom = new FormAttachment(txtBarcode, 24, SWT.TOP);
		fd_callLabel.right = new FormAttachment(0, 390);
		fd_callLabel.top = new FormAttachment(txtBarcode, 0, SWT.TOP);
		fd_callLabel.left = new FormAttachment(0, 295);
		callLabel.setLayoutData(fd_callLabel);
		callLabel.setText(CommonMessage.getString("Text.callnum"));
		
		txtCallNumber = new Text(shell, SWT.BORDER | SWT.READ_ONLY);
		FormData fd_txtCallNumber = new FormData();
		fd_txtCallNumber.bottom = new FormAttachment(callLabel, 24, SWT.TOP);
		// Attached to the note field's right edge, so the call number and note fields end at the
		// same x.
		fd_txtCallNumber.right = new FormAttachment(txtNote, 0, SWT.RIGHT);
		fd_txtCallNumber.top = new FormAttachment(callLabel, 0, SWT.TOP);
		fd_txtCallNumber.left = new FormAttachment(callLabel, 5, SWT.RIGHT);
		txtCallNumber.setLayoutData(fd_txtCallNumber);
		
		processFeeLabel = new Label(shell, SWT.NONE);
		FormData fd_processFeeLabel = new FormData();
		fd_processFeeLabel.bottom = new FormAttachment(callLabel, 29, SWT.BOTTOM);
		// Labels in the right column are 95 pixels wide, measured from the call label's left edge.
		fd_processFeeLabel.right = new FormAttachment(callLabel, 95, SWT.LEFT);
		fd_processFeeLabel.top = new FormAttachment(callLabel, 5, SWT.BOTTOM);
		fd_processFeeLabel.left = new FormAttachment(callLabel, 0, SWT.LEFT);
		processFeeLabel.setLayoutData(fd_processFeeLabel);
		processFeeLabel.setText(messages.getString("ProcessFee"));
		
		txtProcessFee = new Text(shell, SWT.BORDER);
		FormData fd_txtProcessFee = new FormData();
		fd_txtProcessFee.bottom = new FormAttachment(txtCallNumber, 29, SWT.BOTTOM);
		// The process fee label ends at 295 + 95 = 390, so this field spans x 395 to 549, lining
		// up with the call number field above.
		fd_txtProcessFee.right = new FormAttachment(processFeeLabel, 159, SWT.RIGHT);
		fd_txtProcessFee.top = new FormAttachment(txtCallNumber, 5, SWT.BOTTOM);
		fd_txtProcessFee.left = new FormAttachment(processFeeLabel, 5, SWT.RIGHT);
		txtProcessFee.setLayoutData(fd_txtProcessFee);
		
		otherFeeLabel = new Label(shell, SWT.NONE);
		FormData fd_otherFeeLabel = new FormData();
		fd_otherFeeLabel.bottom = new FormAttachment(processFeeLabel, 29, SWT.BOTTOM);
		fd_otherFeeLabel.right = new FormAttachment(processFeeLabel, 95, SWT.LEFT);
		fd_otherFeeLabel.top = new FormAttachment(processFeeLabel, 5, SWT.BOTTOM);
		fd_otherFeeLabel.left = new FormAttachment(processFeeLabel, 0, SWT.LEFT);
		otherFeeLabel.setLayoutData(fd_otherFeeLabel);
		otherFeeLabel.setText(messages.getString("OtherFee"));
		
		txtOtherFee = new Text(shell, SWT.BORDER);
		FormData fd_txtOtherFee = new FormData();
		fd_txtOtherFee.bottom = new FormAttachment(txtProcessFee, 29, SWT.BOTTOM);
		fd_txtOtherFee.right = new FormAttachment(processFeeLabel, 159, SWT.RIGHT);
		fd_txtOtherFee.top = new FormAttachment(txtProcessFee, 5, SWT.BOTTOM);
		// The other fee label's right edge equals the process fee label's, so this field lines up
		// with the one above it.
		fd_txtOtherFee.left = new FormAttachment(otherFeeLabel, 5, SWT.RIGHT);
		txtOtherFee.setLayoutData(fd_txtOtherFee);

		totalLabel = new Label(shell, SWT.NONE);
		FormData fd_totalLabel = new FormData();
		fd_totalLabel.bottom = new FormAttachment(otherFeeLabel, 29, SWT.BOTTOM);
		fd_totalLabel.right = new FormAttachment(otherFeeLabel, 95, SWT.LEFT);
		fd_totalLabel.top = new FormAttachment(otherFeeLabel, 5, SWT.BOTTOM);
		fd_totalLabel.left = new FormAttachment(otherFeeLabel, 0, SWT.LEFT);
		totalLabel.setLayoutData(fd_totalLabel);
		totalLabel.setText(CommonMessage.getString("Text.total"));
		
		txtTotal = new Text(shell, SWT.BORDER);
		FormData fd_txtTotal = new FormData();
		fd_txtTotal.bottom = new FormAttachment(txtOtherFee, 29, SWT.BOTTOM);
		fd_txtTotal.right = new FormAttachment(otherFeeLabel, 159, SWT.RIGHT);
		fd_txtTotal.top = new FormAttachment(txtOtherFee, 5, SWT.BOTTOM);
		fd_txtTotal.left = new FormAttachment(otherFeeLabel, 5, SWT.RIGHT);
		txtTotal.setLayoutData(fd_txtTotal);
		
		Button adjustButton = new Button(shell, SWT.FLAT);
		FormData fd_adjustButton = new FormData();
		fd_adjustButton.right = new FormAttachment(noteLabel, 105, SWT.LEFT);
		// The button is pinned 34 to 10 pixels above the shell's bottom edge, 202 to 226 in a
		// 236-pixel-tall shell, and starts at the note label's left edge with a width of 105.
		fd_adjustButton.bottom = new FormAttachment(100, -10);
		fd_adjustButton.top = new FormAttachment(100, -34);
		fd_adjustButton.left = new FormAttachment(noteLabel, 0, SWT.LEFT);
		adjustButton.setLayoutData(fd_adjustButton);
		// The ampersand makes the next letter the button's keyboard mnemonic rather than showing
		// it.
		adjustButton.setText("&Adjust");
		
		Button cancelButton = new Button(shell, SWT.FLAT);
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.bottom = new FormAttachment(adjustButton, 0, SWT.BOTTOM);
		fd_cancelButton.right = new FormAttachment(100, -9);
		fd_cancelButton.top = new FormAttachment(adjustButton, -24, SWT.BOTTOM);
		// Starts at x 465 and stops 9 pixels short of the right edge, on the same row as the
		// Adjust button.
		fd_cancelButton.left = new FormAttachment(0, 465);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText("&Not Adjust");

		// Runs after every control is created, so getChildren() returns all of them; every control
		// above is a direct child of the shell.
		ConfigGui.setControlProperties(shell);
		ConfigGui.setControlProperties(shell.getChildren());
		
		// SWT's Text.setText throws IllegalArgumentException on null, so the barcode, call number
		// and note values must be non-null here.
		txtBarcode.setText(input.getItem().getBarcode());
		txtCallNumber.setText(input.getItem().getCall_num());
		txtItemCost.setText(String.valueOf(input.getFine().getFine()));
		txtProcessFee.setText(String.valueOf(input.getFine().getProc_fee()));
		txtBillFee.setText(String.valueOf(input.getFine().getBill_fee()));
		txtOtherFee.setText(String.valueOf(input.getFine().getOther_fee()));
		txtNote.setText(input.getFine().getNote());
		// Fills the total from the loaded values at once, before any focus change.
		sumTotal();
		// Each fee field recomputes the total when focus leaves it.
		txtItemCost.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				sumTotal();
			}
		});
		txtProcessFee.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
			sumTotal();
			}
		});
		txtBillFee.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				sumTotal();
			}
		});
		adjustButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// All four fields are parsed before any setter runs. If a field is empty or holds
				// only ".", the fine is left unchanged and the dialog stays open.
				double fine, proc, bill, other;
				// If any one field fails to parse, the return happens before a single setter runs,
				// so the fine is never partly updated.
				try {
					fine=Double.parseDouble(txtItemCost.getText());
					proc=Double.parseDouble(txtProcessFee.getText());
					bill=Double.parseDouble(txtBillFee.getText());
					other=Double.parseDouble(txtOtherFee.getText());
				} catch (NumberFormatException ex) {
					return;
				}
				input.getFine().setFine(fine);
				input.getFine().setProc_fee(proc);
				input.getFine().setBill_fee(bill);
				input.getFine().setOther_fee(other);
				input.getFine().setNote(txtNote.getText());
				// The sum is taken from the parsed values, not read from txtTotal, so an edited or
				// stale total box has no effect; e.g. 12.5, 3, 0 and 1 store 16.5 as both amount
				// and unpaid.
				double total=fine+proc+bill+other;
				input.getFine().setAmt(total);
				// Unpaid is overwritten with the full new total, replacing whatever value it held
				// before.
				input.getFine().setUnpaid(total);
				result=true;
				// Closing disposes the shell, which ends the loop in open() and makes it return
				// true.
				shell.close(); 
			}
		});
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			 	// Leaves the fine as it was and makes open() return false.
			 	result= false;
			 	shell.close();
			}
		});
		// Accepts a digit, an ISO control character such as backspace, or '.'; typing "a" into
		// "12" is refused and the field stays "12". A '.' is also refused when
		// UtilityMethod.isInPermitListHard(".", current text) returns true. Only event.character
		// is inspected, not event.text.
		txtItemCost.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent event) {
			      // The event occurs BEFORE the character is added into the text
				  String temp=event.character+"";
			      // reject anything other than digits, control keys and '.'
			      if ((Character.isDigit(event.character) ||
			           Character.isISOControl(event.character))!=true&&
			           temp.equalsIgnoreCase(".")!=true) {
			        // Setting doit to false discards the pending change before it reaches the
			        // field.
			        event.doit = false; 
			      }
			      if(temp.equalsIgnoreCase(".")&&UtilityMethod.isInPermitListHard(".",txtItemCost.getText()))
			      {
			    	  event.doit = false;  
			      }
			  }
			});
		// The same keystroke rules as the item cost field, checked against the process fee field's
		// own text.
		txtProcessFee.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent event) {
			      // The event occurs BEFORE the character is added into the text
				  String temp=event.character+"";
			      // reject anything other than digits, control keys and '.'
			      if ((Character.isDigit(event.character) ||
			           Character.isISOControl(event.character))!=true&&
			           temp.equalsIgnoreCase(".")!=true) {
			        event.doit = false; 
			      }
			      if(temp.equalsIgnoreCase(".")&&UtilityMethod.isInPermitListHard(".",txtProcessFee.getText()))
			      {
			    	  event.doit = false;  
			      }
			   }
			});
		// The same keystroke rules, checked against the billing fee field's current text.
		txtBillFee.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent event) {
			      // The event occurs BEFORE the character is added into the text
				  String temp=event.character+"";
			      // reject anything other than digits, control keys and '.'
			      if ((Character.isDigit(event.character) ||
			           Character.isISOControl(event.character))!=true&&
			           temp.equalsIgnoreCase(".")!=true) {
			        event.doit = false; 
			      }
			      if(temp.equalsIgnoreCase(".")&&UtilityMethod.isInPermitListHard(".",txtBillFee.getText()))
			      {
			    	  event.doit = false;  
			      }
			   }
			});
		// The same keystroke rules, checked against the other fee field's current text.
		txtOtherFee.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent event) {
			      // The event occurs BEFORE the character is added into the text
				  String temp=event.character+"";
			      // reject anything other than digits, control keys and '.'
			      if ((Character.isDigit(event.character) ||
			           Character.isISOControl(event.character))!=true&&
			           temp.equalsIgnoreCase(".")!=true) {
			        event.doit = false; 
			      }
			      if(temp.equalsIgnoreCase(".")&&UtilityMethod.isInPermitListHard(".",txtOtherFee.getText()))
			      {
			    	  event.doit = false;  
			      }
			   }
			});
	}
	/**
	 * Declared after createContents but still instance fields; createContents assigns them, and
	 * the Adjust listener and sumTotal read them.
	 */
	private Label otherFeeLabel;
	private Text txtOtherFee;

	/**
	 * Example: 20.0, 5.0, 0.0 and 2.5 give "27.5". While a fee field holds no number (empty or a
	 * lone "."), the total shown is kept.
	 */
	public void sumTotal() 
	{
		try {
			// The sum is a double turned to text by string concatenation, so whole sums show a
			// trailing ".0", for example "25.0".
			txtTotal.setText((Double.parseDouble(txtItemCost.getText())
						+ Double.parseDouble(txtProcessFee.getText())
						+ Double.parseDouble(txtOtherFee.getText())
						+ Double.parseDouble(txtBillFee.getText())) + "");
		} catch (NumberFormatException e) {
		}
	}	
}
