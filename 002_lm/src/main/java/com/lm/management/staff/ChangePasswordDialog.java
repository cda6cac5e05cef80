/*
 * Collects a new password twice in a modal dialog and returns it once both entries agree and meet
 * the minimum length. The constructor clamps the length bounds, then open builds the widgets
 * through createContents and runs the event loop until the shell is disposed, returning the result
 * field. Verify listeners on both text fields reject typed or pasted text holding non-word
 * characters. The OK handler checks length, then equality, before storing the text and closing,
 * while Cancel stores null. initial fills the title, labels and both error messages from the staff
 * resource bundle after the widgets exist.
 */
package com.lm.management.staff;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.misc.Messenger;

import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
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
 * Password change dialog.
 * This dialog asks the user for a new password two times (new and confirm).
 * This component provides a verifier for allowed characters and a notification when the passwords are too short or do not match.
 */
public class ChangePasswordDialog extends Dialog
{
	/**
	 * These defaults are replaced in the constructor; MAX_LENGTH becomes the text limit of both
	 * fields and MIN_LENGTH is the shortest text OK accepts.
	 */
	private int MAX_LENGTH = 10;
	private int MIN_LENGTH = 3;
	
	private Label newLabel, confirmLabel;
	private Text confirmText, newText;
	
	/**
	 * Stays null unless OK succeeds, so open returns null after Cancel.
	 */
	protected String result;
	protected Shell shell;

	/**
	 * Filled by initial; the OK listener reads these at click time, by which point they already
	 * hold the bundle text.
	 */
	private String msgNotSamePassword="";
	private String msgLessPassword="";
	private ResourceBundle messages;

	/**
	 * @wbp.parser.constructor
	 * @wbp.eval.method.parameter parent getContents()
	 */
	public ChangePasswordDialog(Shell parent, int minLength, int maxLength)
	{
		super(parent, SWT.APPLICATION_MODAL);
		
		messages = CommonMessage.getStaffMessages();
		
		// MIN_LENGTH is clamped into 1..10 and MAX_LENGTH into MIN_LENGTH..10, so the maximum is
		// never below the minimum. For example, minLength 0 and maxLength 20 give 1 and 10, while
		// minLength 12 and maxLength 5 give 10 and 10.
		MIN_LENGTH = Math.min(Math.max(minLength, 1), 10);
		MAX_LENGTH = Math.max(Math.min(maxLength, 10), MIN_LENGTH);
	}

	/**
	 * Open staff's change password dialog.
	 */
	public String open()
	{
		// Widgets are built fresh on every call, so each open creates a new shell.
		createContents();
		shell.open();
		shell.layout();
		
		Display display = getParent().getDisplay();
		// Blocks the caller and keeps dispatching events until OK or Cancel closes the shell.
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
				{ display.sleep(); }
		}
		
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents()
	{
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.TITLE);

		shell.setLayout(new FormLayout());
		shell.setSize(279, 117);
		
		newLabel = new Label(shell, SWT.NONE);
		FormData formData_newLabel = new FormData();
		formData_newLabel.bottom = new FormAttachment(0, 29);
		formData_newLabel.top = new FormAttachment(0, 5);
		formData_newLabel.right = new FormAttachment(0, 115);
		formData_newLabel.left = new FormAttachment(0, 5);
		newLabel.setLayoutData(formData_newLabel);
		
		newText = new Text(shell, SWT.PASSWORD | SWT.BORDER);
		FormData formData_newText = new FormData();
		formData_newText.bottom = new FormAttachment(newLabel, 0, SWT.BOTTOM);
		formData_newText.top = new FormAttachment(newLabel, 0, SWT.TOP);
		formData_newText.right = new FormAttachment(newLabel, 155, SWT.RIGHT);
		formData_newText.left = new FormAttachment(newLabel, 5, SWT.RIGHT);
		newText.setLayoutData(formData_newText);
		
		confirmLabel = new Label(shell, SWT.NONE);
		FormData formData_confirmLabel = new FormData();
		formData_confirmLabel.bottom = new FormAttachment(newLabel, 29, SWT.BOTTOM);
		formData_confirmLabel.top = new FormAttachment(newLabel, 5, SWT.BOTTOM);
		formData_confirmLabel.right = new FormAttachment(newLabel, 110, SWT.LEFT);
		formData_confirmLabel.left = new FormAttachment(newLabel, 0, SWT.LEFT);
		confirmLabel.setLayoutData(formData_confirmLabel);
		
		confirmText = new Text(shell, SWT.PASSWORD | SWT.BORDER);
		FormData formData_confirmText = new FormData();
		formData_confirmText.bottom = new FormAttachment(newText, 29, SWT.BOTTOM);
		formData_confirmText.top = new FormAttachment(newText, 5, SWT.BOTTOM);
		formData_confirmText.right = new FormAttachment(confirmLabel, 155, SWT.RIGHT);
		formData_confirmText.left = new FormAttachment(confirmLabel, 5, SWT.RIGHT);
		confirmText.setLayoutData(formData_confirmText);
		
		newText.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e)
			{
				// e.text is the inserted text, whether typed or pasted. \w* accepts letters,
				// digits and underscore, and the empty string from a deletion also matches, so
				// erasing is never blocked.
				if (e.text.matches("\\w*"))
					{ e.doit = true; }
				else
				{
					Messenger.error(shell, messages.getString("MESSAGE_KEY_ALLOW"));
					e.doit = false;
				}
			}
		});
		
		confirmText.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e)
			{
				if (e.text.matches("\\w*"))
					{ e.doit = true; }
				else
				{
					Messenger.error(shell, messages.getString("MESSAGE_KEY_ALLOW"));
					e.doit = false;
				}
			}
		});
		
		Button okButton = new Button(shell, SWT.PUSH);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{
				// Length is checked before equality, so two matching but short entries get the
				// too-short message. The text limit set below keeps each entry at MAX_LENGTH or
				// fewer characters.
				if (newText.getText().length()<MIN_LENGTH || confirmText.getText().length()<MIN_LENGTH)
				{
					Logger.getLogger(getClass()).error(msgLessPassword);
					Messenger.error(shell, msgLessPassword);
				}
				else if (newText.getText().equals(confirmText.getText()))
				{
					// Only this branch sets result; closing the shell ends the loop in open.
					result = newText.getText();
					shell.close();
				}
				else
				{
					Logger.getLogger(getClass()).error(msgNotSamePassword);
					Messenger.error(shell, msgNotSamePassword);
				}
			}
		});
		FormData formData_okButton = new FormData();
		formData_okButton.right = new FormAttachment(confirmLabel, 75, SWT.RIGHT);
		formData_okButton.top = new FormAttachment(confirmText, 5, SWT.BOTTOM);
		formData_okButton.bottom = new FormAttachment(confirmText, 29, SWT.BOTTOM);
		formData_okButton.left = new FormAttachment(confirmLabel, 5, SWT.RIGHT);
		okButton.setLayoutData(formData_okButton);
		okButton.setText("&OK");

		Button cancelButton = new Button(shell, SWT.PUSH);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{
				result = null;
				shell.close();
			}
		});
		FormData formData_cancelButton = new FormData();
		formData_cancelButton.bottom = new FormAttachment(okButton, 0, SWT.BOTTOM);
		formData_cancelButton.top = new FormAttachment(okButton, -24, SWT.BOTTOM);
		formData_cancelButton.right = new FormAttachment(confirmText, 0, SWT.RIGHT);
		formData_cancelButton.left = new FormAttachment(confirmText, -70, SWT.RIGHT);
		cancelButton.setLayoutData(formData_cancelButton);
		cancelButton.setText("&Cancel");
		
		shell.setBackground(Config.getTheme().getBgBase());
		newLabel.setBackground(Config.getTheme().getBgBase());
		confirmLabel.setBackground(Config.getTheme().getBgBase());
		
		shell.setFont(Config.getTheme().getFontText());
		newLabel.setFont(Config.getTheme().getFontText());
		confirmLabel.setFont(Config.getTheme().getFontText());
		okButton.setFont(Config.getTheme().getFontBold());
		cancelButton.setFont(Config.getTheme().getFontBold());
		
		// Caps input so the upper bound quoted in the too-short message holds.
		newText.setTextLimit(MAX_LENGTH);
		confirmText.setTextLimit(MAX_LENGTH);
		
		initial();
	}
	
	private void initial()
	{
		shell.setText(messages.getString("TITLE_CHANGEPASS"));
		newLabel.setText(messages.getString("WORD_NEWPASS"));
		confirmLabel.setText(messages.getString("WORD_CONFIRM"));
		msgNotSamePassword=messages.getString("MESSAGE_DIFFPASS");
		msgLessPassword=messages.getString("MESSAGE_LESSPASS");
		// The bundle text is expected to hold two question marks: the first becomes MIN_LENGTH and
		// the second MAX_LENGTH. For example, "? to ?" becomes "3 to 10" with the defaults. Any
		// mark that is not present simply leaves the text unchanged.
		msgLessPassword=msgLessPassword.replaceFirst("\\?", String.valueOf(MIN_LENGTH));
		msgLessPassword=msgLessPassword.replaceFirst("\\?", String.valueOf(MAX_LENGTH));
	}
}
