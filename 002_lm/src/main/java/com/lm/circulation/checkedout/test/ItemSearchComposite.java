package com.lm.circulation.checkedout.test;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Two buttons placed with FormLayout. They are protected final so subclasses can attach further
 * controls to them.
 */
public class ItemSearchComposite extends Composite {
	protected final Button button ;
	protected final Button button_1 ;
	
	public ItemSearchComposite(Composite parent, int style) {
		super(parent, style);
		button = new Button(this, SWT.NONE);
		button_1 = new Button(this, SWT.NONE);
		setLayout(new FormLayout());
		FormData formData = new FormData();
		// With numerator 0 these are pixel offsets from the parent's edges: x 45–180 and y
		// 265–310, so 135×45 px.
		formData.bottom = new FormAttachment(0, 310);
		formData.right = new FormAttachment(0, 180);
		formData.top = new FormAttachment(0, 265);
		formData.left = new FormAttachment(0, 45);
		button.setLayoutData(formData);
		button.setText("button");

		FormData formData_1 = new FormData();
		// Matches the first button's top and bottom, spanning x 210–345.
		formData_1.bottom = new FormAttachment(button, 0, SWT.BOTTOM);
		formData_1.right = new FormAttachment(0, 345);
		formData_1.top = new FormAttachment(button, 0, SWT.TOP);
		formData_1.left = new FormAttachment(0, 210);
		button_1.setLayoutData(formData_1);
		button_1.setText("button");
	}

	/**
	 * The empty override allows this class to extend Composite.
	 */
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	@Override
	public void dispose() {
		super.dispose();
	}
}
