/*
 * Shows purchase-order details in a panel. The constructor builds nine labelled text boxes through
 * the inherited MultiColumnTextComposite helpers, then calls setTextEnable(false). Callers fill
 * each box through its own setter.
 */
package com.lm.acquisition.common.ui;

import com.lm.common.misc.view.MultiColumnTextComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class POInfoComposite extends MultiColumnTextComposite {

	/********* Text *********/
	private Text textPOId;
	private Text textInvoiceId;
	private Text textACQMethod;
	private Text textPaymentType;
	private Text textPubType;
	private Text textTotalPrice;
	private Text textNumTitle;
	private Text textNumCopy;
	private Text textNote;

	public POInfoComposite(Composite parent, int style) {
		super(parent, style, 2);
		// The order of these labels matches the order of the createText calls below. Keep both
		// lists in step when adding or moving a field.
		String[] labels = {
				"PO Id",
				"Invoice No.",
				"ACQ Method",
				"Payment Type",
				"Publication Type",
				"Total Price",
				"# of Titles",
				"# of Copies",
				"Note"
				};
		int labelWidth = 100;
		int textWidth = 200;
		// Sized from the labels array, so there is one label slot per entry.
		allocateLabel(labels.length);
		
		// All nine boxes must exist before layout runs, so they are created first in label order.
		textPOId = createText(SWT.BORDER);
		textInvoiceId = createText(SWT.BORDER);
		textACQMethod = createText(SWT.BORDER);
		textPaymentType = createText(SWT.BORDER);
		textPubType = createText(SWT.BORDER);
		textTotalPrice = createText(SWT.BORDER);
		textNumTitle = createText(SWT.BORDER);
		textNumCopy = createText(SWT.BORDER);
		textNote = createText(SWT.BORDER);
		layout(0, labels, labelWidth, textWidth);
		setTextEnable(false);
	}

	/**
	 * SWT's default checkSubclass rejects subclasses of its widgets. This empty override lets the
	 * class extend a Composite.
	 */
	@Override
	protected void checkSubclass() {
	}
	/**
	 * Each setter writes straight into its box. SWT's Text.setText throws IllegalArgumentException
	 * for null, so pass an empty string for a missing value.
	 */
	public void setTextPOId(String textPOId) {
		this.textPOId.setText(textPOId);
	}
	public void setTextInvoiceId(String textInvoiceId) {
		this.textInvoiceId.setText(textInvoiceId);
	}
	public void setTextACQMethod(String textACQMethod) {
		this.textACQMethod.setText(textACQMethod);
	}
	public void setTextPaymentType(String textPaymentType) {
		this.textPaymentType.setText(textPaymentType);
	}
	public void setTextPubType(String textPubType) {
		this.textPubType.setText(textPubType);
	}
	public void setTextTotalPrice(String textTotalPrice) {
		this.textTotalPrice.setText(textTotalPrice);
	}
	public void setTextNumTitle(String textNumTitle) {
		this.textNumTitle.setText(textNumTitle);
	}
	public void setTextNumCopy(String textNumCopy) {
		this.textNumCopy.setText(textNumCopy);
	}
	public void setTextNote(String textNote) {
		this.textNote.setText(textNote);
	}
	
	
	

}
