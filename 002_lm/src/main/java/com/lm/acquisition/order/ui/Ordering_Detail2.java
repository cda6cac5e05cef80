/*
 * Shows receiving and shelving details for an order as five fixed text labels, built in the
 * constructor on a composite that uses the caller's style.
 */
package com.lm.acquisition.order.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class Ordering_Detail2 extends Composite {

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public Ordering_Detail2(Composite parent, int style) {
		super(parent, style);
		
		// The labels are stacked with the same 21 px step used in the other detail panel: y = 20,
		// 41, 62, 83, 104.
		Label lblReceiveLocation = new Label(this, SWT.NONE);
		lblReceiveLocation.setBounds(20, 20, 300, 15);
		lblReceiveLocation.setText("Receive Location : ");
		
		Label lblCopyPrice = new Label(this, SWT.NONE);
		lblCopyPrice.setBounds(20, 41, 300, 15);
		lblCopyPrice.setText("Copy price : 350.00");
		
		Label lblPermanentShelf = new Label(this, SWT.NONE);
		lblPermanentShelf.setBounds(20, 62, 300, 15);
		lblPermanentShelf.setText("Permanent shelf : ");
		
		Label lblTemporaryShelf = new Label(this, SWT.NONE);
		lblTemporaryShelf.setBounds(20, 83, 300, 15);
		lblTemporaryShelf.setText("Temporary shelf : ");
		
		Label lblStartEnd = new Label(this, SWT.NONE);
		lblStartEnd.setBounds(20, 104, 300, 15);
		lblStartEnd.setText("Start - End date : ");

	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
