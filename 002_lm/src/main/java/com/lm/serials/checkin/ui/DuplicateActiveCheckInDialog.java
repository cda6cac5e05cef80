/*
 * Warns that the chosen holding already has an active check-in, shows that check-in's id, and lets
 * the user either deactivate it and continue or cancel. open stores the id, builds the widgets and
 * blocks in the event loop until the shell is gone, then returns result. result starts at -1 and
 * is set from DeactivateWorkflow.deActivate only when the continue choice is taken. Closing the
 * window or picking the cancel choice leaves it at -1, which the caller reads as cancel.
 */
package com.lm.serials.checkin.ui;

import com.lm.common.config.Config;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmanager.lock.RecordLockOperator;
import com.lm.serials.impl.DeactivateWorkflow;

import java.util.Locale;
import java.util.ResourceBundle;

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
import org.eclipse.swt.widgets.Text;

/**
 * The dialog for asking user when create a duplicate active checkin
 */

public class DuplicateActiveCheckInDialog extends Dialog
{
	private ResourceBundle messages = ResourceBundle.getBundle(
			"com.lm.serials.checkin.message.MessageCheckinResources",
			new Locale(Config.getLanguage(), Config.getCountry()));
	/**
	 * -1 is the value the caller treats as cancel. Any other value lets it go on to create the
	 * check-in.
	 */
	protected int result = -1;
	protected Shell shell;
	private Text txtID;
	private int chkinid;

	public DuplicateActiveCheckInDialog(Shell parent) {
		super(parent, SWT.NONE);
	}

	public DuplicateActiveCheckInDialog(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * chkinid must be stored before createContents, which shows it in the read-only text field.
	 */
	public int open(int chkinid) {
		this.chkinid = chkinid;
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	private void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setSize(430, 210);
		shell.setText("Duplicate active Check in");
		shell.setBackground(Config.getTheme().getBgBase());

		Label lblMsg = new Label(shell, SWT.NONE);
		lblMsg.setBackground(Config.getTheme().getBgBase());
		FormData fd_lblMsg = new FormData();
		fd_lblMsg.top = new FormAttachment(0, 10);
		fd_lblMsg.left = new FormAttachment(0, 10);
		lblMsg.setLayoutData(fd_lblMsg);
		lblMsg.setText(messages.getString("Duplicate.Ask"));

		Label lblCheckInId = new Label(shell, SWT.NONE);
		lblCheckInId.setBackground(Config.getTheme().getBgBase());
		FormData fd_lblCheckInId = new FormData();
		fd_lblCheckInId.top = new FormAttachment(lblMsg, 17);
		fd_lblCheckInId.left = new FormAttachment(0, 10);
		lblCheckInId.setLayoutData(fd_lblCheckInId);
		lblCheckInId.setText(messages.getString("Duplicate.Checkin"));

		txtID = new Text(shell, SWT.BORDER | SWT.READ_ONLY);
		FormData fd_txtID = new FormData();
		fd_txtID.top = new FormAttachment(lblMsg, 14);
		fd_txtID.left = new FormAttachment(lblCheckInId, 18);
		fd_txtID.width = 80;
		txtID.setLayoutData(fd_txtID);
		txtID.setText(String.valueOf(chkinid));

		// Both radio buttons have the shell as parent, so SWT keeps only one of them selected. The
		// continue choice starts selected.
		Button btnContinueChoice = new Button(shell, SWT.RADIO);
		btnContinueChoice.setBackground(Config.getTheme().getBgBase());
		btnContinueChoice.setSelection(true);
		FormData fd_btnContinueChoice = new FormData();
		fd_btnContinueChoice.top = new FormAttachment(txtID, 20);
		fd_btnContinueChoice.left = new FormAttachment(0, 20);
		btnContinueChoice.setLayoutData(fd_btnContinueChoice);
		btnContinueChoice.setText(messages.getString("Duplicate.Continue"));

		Button btnCancelChoice = new Button(shell, SWT.RADIO);
		btnCancelChoice.setBackground(Config.getTheme().getBgBase());
		FormData fd_btnCancelChoice = new FormData();
		fd_btnCancelChoice.top = new FormAttachment(btnContinueChoice, 10);
		fd_btnCancelChoice.left = new FormAttachment(0, 20);
		btnCancelChoice.setLayoutData(fd_btnCancelChoice);
		btnCancelChoice.setText(messages.getString("Duplicate.Cancel"));

		Button btnContinue = new Button(shell, SWT.NONE);
		btnContinue.setFont(Config.getTheme().getFontBold());
		FormData fd_btnContinue = new FormData();
		fd_btnContinue.bottom = new FormAttachment(100, -15);
		fd_btnContinue.left = new FormAttachment(50, -50);
		fd_btnContinue.width = 100;
		btnContinue.setLayoutData(fd_btnContinue);
		btnContinue.setText("Continue");
		btnContinue.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnContinueChoice.getSelection()) {
					// A check-in that is locked under type 'c' is not deactivated. The error is
					// shown and the dialog stays open, so the user can pick the cancel choice
					// instead.
					if (RecordLockOperator.isRecordLock(chkinid, 'c')) {
						Messenger.error(shell, "Check-in",
								"Record has been locked, cannot activate/deactivate.");
						return;
					}
					DeactivateWorkflow de = new DeactivateWorkflow();
					// The value returned by deActivate becomes the result handed back to the
					// caller.
					result = de.deActivate(chkinid);
				} else if (btnCancelChoice.getSelection()) {
					result = -1;
				}
				// Closing the shell ends the event loop in open, which then returns result.
				shell.close();
			}
		});
	}
}
