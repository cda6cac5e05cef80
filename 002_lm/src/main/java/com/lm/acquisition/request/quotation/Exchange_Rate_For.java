/*
 * Provides an SWT dialog holding a USD label, a text field and three buttons, all inside one
 * fixed-size composite. The caller constructs it with a parent shell and a style, then calls open.
 * open builds a child shell, runs a nested event loop on the parent's display until that shell is
 * disposed, and then returns the result field.
 */
package com.lm.acquisition.request.quotation;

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

public class Exchange_Rate_For extends Dialog {

	/**
	 * Value handed back by open after the dialog shell has been disposed.
	 */
	protected Object result;
	protected Shell shell;
	private Text text;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public Exchange_Rate_For(Shell parent, int style) {
		super(parent, style);
		// This title is copied onto the shell in createContents through getText.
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
		// The display comes from the parent shell, so the dialog needs a non-null parent and runs
		// on that parent's UI thread.
		Display display = getParent().getDisplay();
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
		// The child shell takes the style passed to the constructor, so the caller chooses
		// modality and trim.
		shell = new Shell(getParent(), getStyle());
		shell.setSize(270, 140);
		shell.setText(getText());
		shell.setLayout(new FormLayout());
		
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayout(new FormLayout());
		FormData fd_composite = new FormData();
		fd_composite.top = new FormAttachment(0, 4);
		fd_composite.left = new FormAttachment(0, 10);
		// Absolute offsets make the composite a fixed box from x 10 to 250 and y 4 to 95 inside
		// the 270 by 140 shell, so it does not grow when the shell is resized.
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
		// Offset -3 from the label's top edge starts the field 3 px higher than the label. Its
		// left edge sits 28 px to the right of the label.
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
		// The field's right edge is attached to the Update button's right edge, so it can only be
		// set once that button exists. The change still takes effect because FormLayout reads the
		// FormData when the composite is laid out, not when setLayoutData is called.
		fd_text.right = new FormAttachment(btnUpdate, 0, SWT.RIGHT);
		
		FormData fd_btnUpdate = new FormData();
		fd_btnUpdate.top = new FormAttachment(text, 22);
		fd_btnUpdate.left = new FormAttachment(btnUpdateAllOrder, 6);
		btnUpdate.setLayoutData(fd_btnUpdate);
		btnUpdate.setText("Update");
		
		Button btnCancel = new Button(composite, SWT.NONE);
		FormData fd_btnCancel = new FormData();
		// Cancel uses a fixed top of 56 px inside the composite, while the other two buttons
		// attach 22 px below the text field.
		fd_btnCancel.top = new FormAttachment(0, 56);
		fd_btnCancel.left = new FormAttachment(btnUpdate, 6);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Cancel");
		
	}

}
