package com.lm.circulation.checkedout.test;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Adds a third button to the right of secondButton.
 */
public class ItemExtendComposite extends ItemSearchComposite {
	public ItemExtendComposite(Composite parent, int style) {
		super(parent, style);
		firstButton.setText("new button");
		
		Button thirdButton = new Button(this, SWT.NONE);
		thirdButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clicking it relabels the inherited first button.
				firstButton.setText("action3 ");
			}
		});
		FormData fd_thirdButton = new FormData();
		// Shares secondButton's top and bottom. The left edge is 20 px and the right edge 110 px
		// past secondButton's right edge, giving a width of 90 px.
		fd_thirdButton.bottom = new FormAttachment(secondButton, 0, SWT.BOTTOM);
		fd_thirdButton.right = new FormAttachment(secondButton, 110, SWT.RIGHT);
		fd_thirdButton.top = new FormAttachment(secondButton, 0, SWT.TOP);
		fd_thirdButton.left = new FormAttachment(secondButton, 20, SWT.RIGHT);
		thirdButton.setLayoutData(fd_thirdButton);
		thirdButton.setText("button3");
	}

}
