/*
 * Asks a yes/no question, with its text taken from the msgWarnDiffBranch message key, in a shell
 * styled from the configured theme. open() returns SWT.YES or SWT.NO, or 0 if the shell closes
 * without either button. Constructing the dialog starts the sound that Messenger picks for the
 * style bits. No has the focus and is the default button, so pressing Enter answers No.
 */
package com.lm.common.misc.dialog;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.misc.Messenger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DialogWithDefault extends Dialog {
	protected int result;
	protected Shell shell;

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param style
	 */
	public DialogWithDefault(Shell parent, int style) {
		super(parent, style);
		// The sound starts when the dialog is constructed, not when it opens.
		Messenger.checkSoundCode(style).start();
		// This dialog text becomes the shell title in createContents().
		setText("circulation.maincirc");
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public int open() {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks until a button handler closes the shell.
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
	private int createContents() {
		// The shell takes the style passed to the constructor.
		shell = new Shell(getParent(), getStyle());
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setSize(400, 150);
		shell.setFont(Config.getTheme().getFontText());
		shell.setText(getText());
		shell.setLayout(new FormLayout());

		Label lblText = new Label(shell, SWT.NONE);
		FormData fd_lblText = new FormData();
		fd_lblText.top = new FormAttachment(0, 30);
		fd_lblText.left = new FormAttachment(0, 50);
		lblText.setLayoutData(fd_lblText);
		lblText.setBackground(Config.getTheme().getBgBase());
		lblText.setText(CommonMessage.getString("msgWarnDiffBranch"));

		Button btnYes = new Button(shell, SWT.NONE);
		FormData fd_btnYes = new FormData();
		fd_btnYes.top = new FormAttachment(lblText, 25);
		// Yes spans x 105 to 175. No starts 40 pixels right of Yes, at 215, and ends at 285, so
		// both buttons are 70 pixels wide.
		fd_btnYes.left = new FormAttachment(0, 105);
		fd_btnYes.right = new FormAttachment(0, 175);
		btnYes.setLayoutData(fd_btnYes);
		btnYes.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				result = SWT.YES;
				shell.close();
			}
		});
		btnYes.setText("Yes");

		Button btnNo = new Button(shell, SWT.NONE);
		FormData fd_btnNo = new FormData();
		fd_btnNo.top = new FormAttachment(lblText, 25);
		fd_btnNo.left = new FormAttachment(btnYes, 40);
		fd_btnNo.right = new FormAttachment(0,285);
		btnNo.setLayoutData(fd_btnNo);
		btnNo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				result = SWT.NO;
				shell.close();
			}
		});
		btnNo.setText("No");
		// Focus and the default button both go to No, so Enter or an immediate keypress answers
		// No.
		btnNo.setFocus();
		shell.setDefaultButton(btnNo);
		return result;
	}
}
