/*
 * Shows a small modal dialog with one text box, titled with the given title and pre-filled with
 * the given input. open() blocks until the shell is closed, then returns the text confirmed with
 * Enter, or the original input if the dialog was left any other way.
 */
package com.lm.common.recordmanager.recordbrowser.print.impl;

import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.view.DialogOperator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class BarcodeTableEditDialog extends Dialog {

	private String title;
	private Text text;

	protected String input;
	protected Shell shell;

	public BarcodeTableEditDialog(Shell parent, String title, String input) {
		super(parent, SWT.NULL);
		this.title = title;
		this.input = input;
	}

	public String open() {
		createContents();
		DialogOperator.placeDialogInCenter(getParent(), shell);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Running the event loop here keeps open() from returning until the shell is disposed by a
		// key handler or the window's close button.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return input;
	}

	protected void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setSize(285, 133);
		shell.setText(title);

		text = new Text(shell, SWT.BORDER);
		FormData fd_text = new FormData();
		fd_text.bottom = new FormAttachment(100, -5);
		fd_text.right = new FormAttachment(100, -5);
		fd_text.top = new FormAttachment(0, 5);
		fd_text.left = new FormAttachment(0, 5);
		text.setLayoutData(fd_text);
		// SWT's Text.setText rejects null, so the input passed to the constructor must not be
		// null.
		text.setText(input);
		ConfigGui.setControlProperties(shell);
		text.addKeyListener(new CustomKeyAdapter());
	}

	/**
	 * Escape closes without touching input; Enter or keypad Enter first copies the typed text into
	 * input, which open() then returns.
	 */
	class CustomKeyAdapter extends KeyAdapter {
		public void keyReleased(KeyEvent e) {
			if (e.keyCode == SWT.ESC) {
				shell.close();
			} else if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
				input = text.getText();
				shell.close();
			}
		}
	}
}
