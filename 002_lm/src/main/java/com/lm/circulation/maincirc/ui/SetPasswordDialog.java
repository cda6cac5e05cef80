/*
 * Modal dialog that sets a patron's password. The two masked fields must be non-empty and equal.
 * The value is hashed with Crypto.sha1 and written to PASSWORD for the record's ptnid. When
 * exactly one row changes, the change is committed. Then, if the record's email looks like an
 * address, the username and the typed password are mailed through MailClient; otherwise the new
 * password is shown in a message. Any other row count rolls back and keeps the dialog open.
 */
package com.lm.circulation.maincirc.ui;

import com.lm.circulation.common.model.PatronRecord;
import com.lm.circulation.maincirc.Circulation;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.Crypto;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.notice.MailClient;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SetPasswordDialog extends Dialog {
	private Text text1;			// password
	private Text text2;			// password retype
	private Label label1;
	private Label label2;
	private PatronRecord patronRecord;
	protected Object result;
	public ResourceBundle messages;
	protected Shell shell;

	public SetPasswordDialog(Shell parent, PatronRecord patronRecord) {
		super(parent, SWT.NONE);
		this.patronRecord = patronRecord;
	}

	public Object open() {
		createContents();
		DialogOperator.placeDialogInCenter(getParent(), shell);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	protected void createContents() {
		messages = Circulation.getResourceBundle();
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setSize(365, 180);
		shell.setText(messages.getString("setPassword")+" (SHA1)");

		label1 = new Label(shell, SWT.NONE);
		label1.setFont(Config.getTheme().getFontText());
		label1.setBounds(5, 12, 80, 22);
		label1.setText("Password");
		label1.setBackground(Config.getTheme().getBgBase());

		text1 = new Text(shell, SWT.BORDER);
		text1.setFont(Config.getTheme().getFontText());
		text1.setBounds(100, 10, 200, 24);
		// Both fields accept up to 200 characters.
		text1.setTextLimit(200);
		text1.setEchoChar('*');

		label2 = new Label(shell, SWT.NONE);
		label2.setFont(Config.getTheme().getFontText());
		label2.setBounds(5, 41, 80, 22);
		label2.setText("Retype");
		label2.setBackground(Config.getTheme().getBgBase());

		text2 = new Text(shell, SWT.BORDER);
		text2.setFont(Config.getTheme().getFontText());
		text2.setBounds(100, 39, 200, 24);
		text2.setTextLimit(200);
		text2.setEchoChar('*');

		Button saveButton = new Button(shell, SWT.FLAT);
		saveButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checking only the first field is enough, because the next check requires the
				// second field to match it.
				if (text1.getText().length() == 0) {
					Messenger.warn(shell, messages.getString("titleWarning"),
							messages.getString("passwordEmpty"));
					return;
				}
				if (!text1.getText().equals(text2.getText())) {
					Messenger.warn(shell, messages.getString("titleWarning"),
							messages.getString("passNotEqual"));
					return;
				}

				// Either hashing exception sets encrypt to null. That path shows the passFail
				// warning without touching the database.
				String encrypt = "";
				try {
					encrypt = Crypto.sha1(text1.getText());
				} catch (UnsupportedEncodingException e1) {
					encrypt = null;
				} catch (NoSuchAlgorithmException e1) {
					encrypt = null;
				}

				if (encrypt != null) {
					DbParam db = DbConfig.getInstance();
					try {
						int result = db.updateRecord("UPDATE " + Config.getSchema()
								+ ".PATRON SET \"PASSWORD\" = '" + encrypt
								+ "' WHERE \"PTNID\"=" + patronRecord.getPtnid());

						// Commit happens only for exactly one updated row. Mail is attempted after
						// the commit, so a failed send still leaves the password changed.
						if (result == 1) {
							db.commit();
							
							String to = patronRecord.getEmail();
							if (to != null && to.matches(".+@.+\\..+")) {
								String subject = "Login account for hold and renew book from Example University's library.";
								int type = 3;
								// The message carries the typed password, not the stored hash.
								String content = "Username : " + patronRecord.getUnivid() + "\n" +
									"Password : " + text1.getText() + "\n\n" +
									"* You can login OPAC via http://opac.library.example:8080/opac/login.jsp";
								if (!MailClient.SendText(subject, type, to, content)) {
									Messenger.error(shell, "circulation.maincirc", messages.getString("msgBoxExceptionEmailCannotSend"));
								} else {
									Messenger.info(shell, "New password was sent to " + to);
								}
							} else {
								Messenger.info(shell, "No email : password was changed to " + text1.getText());
							}
						} else {
							db.rollback();
							Messenger.showCustom(
									shell,
									SWT.ICON_WARNING | SWT.OK,
									messages.getString("titleError"),
									messages.getString("passFail"));
							return;
						}
					} catch (SQLException e1) {
						Messenger.warn(shell, messages.getString("titleError"),
								messages.getString("passFail"));
						e1.printStackTrace();
						return;
					}
					// Reached after a committed update, whatever the mail outcome. The SQL error
					// and rollback paths return earlier and leave the dialog open.
					shell.close();
				} else {
					Messenger.warn(shell, messages.getString("titleError"),
							messages.getString("passFail"));
				}

			}
		});
		saveButton.setFont(Config.getTheme().getFontBold());
		saveButton.setText("&Save");
		saveButton.setBounds(72, 112, 90, 24);

		Button closeButton = new Button(shell, SWT.FLAT);
		closeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		closeButton.setFont(Config.getTheme().getFontBold());
		closeButton.setText("&Cancel");
		closeButton.setBounds(172, 112, 90, 24);
	}

	/**
	 * Builds a run of num asterisks, for example 3 gives "***". Zero or a negative num gives "".
	 */
	protected String getPass(int num) {
		String temp = "";
		for (int i = 0; i < num; i++) {
			temp += "*";
		}
		return temp;
	}
}
