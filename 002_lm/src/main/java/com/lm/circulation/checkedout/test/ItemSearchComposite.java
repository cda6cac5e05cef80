/*
 * Places two fixed buttons side by side with a FormLayout and exposes them to subclasses as
 * protected final fields. Subclasses can relabel them and attach further buttons to them.
 * checkSubclass is emptied so SWT allows the subclass.
 */
package com.lm.circulation.checkedout.test;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ItemSearchComposite extends Composite {
	protected final Button firstButton ;
	protected final Button secondButton ;
	
	public ItemSearchComposite(Composite parent, int style) {
		super(parent, style);
		firstButton = new Button(this, SWT.NONE);
		secondButton = new Button(this, SWT.NONE);
		setLayout(new FormLayout());
		FormData fd_firstButton = new FormData();
		// The first button spans 45–180 px across and 265–310 px down: 135 by 45 px.
		fd_firstButton.bottom = new FormAttachment(0, 310);
		fd_firstButton.right = new FormAttachment(0, 180);
		fd_firstButton.top = new FormAttachment(0, 265);
		fd_firstButton.left = new FormAttachment(0, 45);
		firstButton.setLayoutData(fd_firstButton);
		firstButton.setText("button");

		FormData fd_secondButton = new FormData();
		// The second button shares the first's top and bottom and spans 210–345 px, which gives
		// the same width with a 30 px gap.
		fd_secondButton.bottom = new FormAttachment(firstButton, 0, SWT.BOTTOM);
		fd_secondButton.right = new FormAttachment(0, 345);
		fd_secondButton.top = new FormAttachment(firstButton, 0, SWT.TOP);
		fd_secondButton.left = new FormAttachment(0, 210);
		secondButton.setLayoutData(fd_secondButton);
		secondButton.setText("button");
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	@Override
	public void dispose() {
		super.dispose();
	}
}
