package com.lm.circulation.checkedout.test;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Adds a third button to the right of button_1.
 */
public class ItemExtendComposite extends ItemSearchComposite {
	public ItemExtendComposite(Composite parent, int style) {
		super(parent, style);
		button.setText("new button");
		
		Button button_2 = new Button(this, SWT.NONE);
		button_2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clicking it relabels the inherited first button.
				button.setText("action3 ");
			}
		});
		FormData formData_1 = new FormData();
		// Shares button_1's top and bottom. The left edge is 20 px and the right edge 110 px past
		// button_1's right edge, giving a width of 90 px.
		formData_1.bottom = new FormAttachment(button_1, 0, SWT.BOTTOM);
		formData_1.right = new FormAttachment(button_1, 110, SWT.RIGHT);
		formData_1.top = new FormAttachment(button_1, 0, SWT.TOP);
		formData_1.left = new FormAttachment(button_1, 20, SWT.RIGHT);
		button_2.setLayoutData(formData_1);
		button_2.setText("button3");
	}

}
