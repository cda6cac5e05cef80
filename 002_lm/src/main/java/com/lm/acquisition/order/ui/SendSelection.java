/*
 * Asks the user to choose between printing and emailing in a small modal dialog and hands the
 * choice back as a char. open() builds the shell and its two buttons, blocks in an event loop
 * until the shell is disposed, then returns result. Each button's listener stores its constant in
 * result before closing the shell; any other close leaves the value as it was.
 */
package com.lm.acquisition.order.ui;

import com.lm.common.config.ConfigGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SendSelection extends Dialog {

	/**
	 * ' ' is returned when the shell closes without either button; open() does not reset it, so a
	 * reused instance keeps its last choice.
	 */
	protected char result = ' ';
	protected Shell shell;
	private Button btnPrint;
	private Button btnEmail;

	public static final char SEND_SELECTION_PRINT = 'p';
	public static final char SEND_SELECTION_EMAIL = 'e';

	public SendSelection(Shell parent) {
		super(parent, SWT.TITLE | SWT.APPLICATION_MODAL);
		setText("Send Selection");
	}

	public char open() {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	protected void createContents() {
		shell = new Shell(getParent(), SWT.TITLE | SWT.APPLICATION_MODAL);
		shell.setSize(180, 100);
		shell.setText(getText());
		shell.setLayout(new FormLayout());

		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayout(new FormLayout());
		FormData fd_composite = new FormData();
		fd_composite.top = new FormAttachment(0, 10);
		fd_composite.left = new FormAttachment(0, 10);
		fd_composite.bottom = new FormAttachment(0, 60);
		fd_composite.right = new FormAttachment(0, 160);
		composite.setLayoutData(fd_composite);

		btnPrint = new Button(composite, SWT.NONE);
		FormData fd_btnPrint = new FormData();
		fd_btnPrint.right = new FormAttachment(0, 70);
		fd_btnPrint.top = new FormAttachment(0, 10);
		fd_btnPrint.left = new FormAttachment(0, 10);
		btnPrint.setLayoutData(fd_btnPrint);
		btnPrint.setText("Print");

		btnEmail = new Button(composite, SWT.NONE);
		FormData fd_btnEmail = new FormData();
		// Attached to Print's right edge: Print spans x=10..70, so Email spans 76..136, the same
		// 60 px width.
		fd_btnEmail.right = new FormAttachment(btnPrint, 66, SWT.RIGHT);
		fd_btnEmail.top = new FormAttachment(0, 10);
		fd_btnEmail.left = new FormAttachment(btnPrint, 6);
		btnEmail.setLayoutData(fd_btnEmail);
		btnEmail.setText("Email");
		// Listeners are registered only after both buttons exist, since registerEvent dereferences
		// them.
		registerEvent();
		ConfigGui.setControlProperties(shell);
	}

	private void registerEvent() {
		btnPrint.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// result is set before close() so it is already in place when the loop in open()
				// ends.
				result = SEND_SELECTION_PRINT;
				shell.close();
			}
		});

		btnEmail.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				result = SEND_SELECTION_EMAIL;
				shell.close();
			}
		});
	}

}
