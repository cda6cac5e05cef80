/*
 * Builds a small dialog holding a USD label, one text field and three buttons, laid out with
 * nested FormLayouts. It then blocks in an event loop until its shell is disposed. The widgets
 * exist only after open, since createContents runs only from there. open returns the result field
 * once the loop ends.
 */
package com.lm.acquisition.request.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class Exchange_Rate_For_Dialog extends Dialog {

	/**
	 * Returned by open after the shell has been disposed.
	 */
	protected Object result;
	protected Shell shell;
	private Text text;
	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public Exchange_Rate_For_Dialog(Shell parent, int style) {
		super(parent, style);
		// This dialog text is copied into the shell title in createContents.
		setText("Exchange Rate For");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		createContents();
		shell.open();
		shell.layout();
		// The loop uses the parent's display, so open must be called on that display's UI thread.
		Display display = getParent().getDisplay();
		// Dispatches events and sleeps while the queue is empty; it returns only once the shell is
		// disposed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shell = new Shell(getParent(), getStyle());
		shell.setSize(270, 140);
		shell.setText(getText());
		shell.setLayout(new FormLayout());
		
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayout(new FormLayout());
		// The composite is pinned to absolute offsets, 10 to 250 across and 4 to 95 down, inside
		// the 270 by 140 shell, so it does not stretch when the shell is resized.
		FormData fd_composite = new FormData();
		fd_composite.top = new FormAttachment(0, 4);
		fd_composite.left = new FormAttachment(0, 10);
		fd_composite.bottom = new FormAttachment(0, 95);
		fd_composite.right = new FormAttachment(0, 250);
		composite.setLayoutData(fd_composite);
		
		Label lblUsd = new Label(composite, SWT.NONE);
		FormData fd_lblUsd = new FormData();
		fd_lblUsd.top = new FormAttachment(0, 16);
		fd_lblUsd.left = new FormAttachment(0, 10);
		lblUsd.setLayoutData(fd_lblUsd);
		lblUsd.setText("USD");
		
		text = new Text(composite, SWT.BORDER);
		FormData fd_text = new FormData();
		// The field's top edge is 3 pixels above the label's top, and its left edge is 28 pixels
		// right of the label.
		fd_text.top = new FormAttachment(lblUsd, -3, SWT.TOP);
		fd_text.left = new FormAttachment(lblUsd, 28);
		text.setLayoutData(fd_text);
		
		Button btnUpdateAllOrder = new Button(composite, SWT.NONE);
		FormData fd_btnUpdateAllOrder = new FormData();
		fd_btnUpdateAllOrder.top = new FormAttachment(text, 22);
		fd_btnUpdateAllOrder.bottom = new FormAttachment(100, -10);
		fd_btnUpdateAllOrder.left = new FormAttachment(0, 10);
		btnUpdateAllOrder.setLayoutData(fd_btnUpdateAllOrder);
		btnUpdateAllOrder.setText("Update All Order");
		
		Button btnUpdate = new Button(composite, SWT.NONE);
		// The text field's right edge is attached to the Update button's right edge. That
		// attachment needs the button to exist, so fd_text is completed here rather than where the
		// field is made.
		fd_text.right = new FormAttachment(btnUpdate, 0, SWT.RIGHT);
		FormData fd_btnUpdate = new FormData();
		fd_btnUpdate.top = new FormAttachment(text, 22);
		fd_btnUpdate.left = new FormAttachment(btnUpdateAllOrder, 6);
		btnUpdate.setLayoutData(fd_btnUpdate);
		btnUpdate.setText("Update");
		
		Button btnCancel = new Button(composite, SWT.NONE);
		FormData fd_btnCancel = new FormData();
		// Cancel uses a fixed top offset of 56, whereas the other two buttons are attached 22
		// pixels below the text field.
		fd_btnCancel.top = new FormAttachment(0, 56);
		fd_btnCancel.left = new FormAttachment(btnUpdate, 6);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Cancel");

	}
}
