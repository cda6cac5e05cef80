/*
 * Shows order details as a fixed column of seven text labels on a bordered composite, all built in
 * the constructor.
 */
package com.lm.acquisition.order.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class Ordering_Detail1 extends Composite {

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public Ordering_Detail1(Composite parent, int style) {
		super(parent, SWT.BORDER);
		
		// The labels step down 21 px each (15 px height plus a 6 px gap), starting at y = 20.
		// Traced: 20, 41, 62 and so on up to 146.
		Label lblInvoiceDatenumber = new Label(this, SWT.NONE);
		lblInvoiceDatenumber.setBounds(20, 20, 300, 15);
		lblInvoiceDatenumber.setText("Invoice Date (Number) : 10  2554 (6754)");
		
		Label lblFirstDeliver = new Label(this, SWT.NONE);
		lblFirstDeliver.setBounds(20, 41, 300, 15);
		lblFirstDeliver.setText("1 st Deliver : 1  2554");
		
		Label lblOrderLocation = new Label(this, SWT.NONE);
		lblOrderLocation.setBounds(20, 62, 300, 15);
		lblOrderLocation.setText("Order Location : ");
		
		Label lblPayBranch = new Label(this, SWT.NONE);
		lblPayBranch.setBounds(20, 83, 300, 15);
		lblPayBranch.setText("Pay branch : ");
		
		Label lblOrderByprice = new Label(this, SWT.NONE);
		lblOrderByprice.setBounds(20, 104, 300, 15);
		lblOrderByprice.setText("Order by (Price) : Sompong (81,304.00)");
		
		// The 300 px label width bounds the visible text, because setBounds fixes the size and
		// nothing resizes the labels afterwards.
		Label lblInternalOrder = new Label(this, SWT.NONE);
		lblInternalOrder.setBounds(20, 125, 300, 15);
		lblInternalOrder.setText("Internal order# :  -");
		
		Label lblInternalNote = new Label(this, SWT.NONE);
		lblInternalNote.setBounds(20, 146, 300, 15);
		lblInternalNote.setText("Internal Note :  -");
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
