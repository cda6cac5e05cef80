/*
 * Modal dialog that changes a patron's DEBIT by a signed amount. createContents first reads the
 * current DEBIT for ptnid into curMoney. If that read fails, it warns and disposes the shell
 * before any widgets exist, and open then skips showing it. Save accepts input of the form sign
 * plus non-negative number and computes the new balance. It refuses a result below zero, asks for
 * confirmation, then updates and commits only when exactly one row changes. Cancel closes without
 * writing.
 */
package com.lm.circulation.maincirc.ui;

import com.lm.circulation.maincirc.Circulation;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.misc.Messenger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SetDebitDialog extends Dialog {
	private Label currentDebitText;
	private Text newDebitText;
	private Label currentDebitLabel;
	private Label newDebitLabel;
	private Label messageLabel;

	/**
	 * The id of patron to operate the very specific dialog
	 */
	private int ptnid;

	private ResourceBundle messages;

	/**
	 * Current money
	 */
	private float curMoney = 0;
	/**
	 * One instance serves both the initial read and the update and commit done by Save.
	 */
	private DbParam db = DbConfig.getInstance();
	protected Shell shell;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param ptnid
	 */
	public SetDebitDialog(Shell parent, int ptnid) {
		super(parent, SWT.NONE);
		this.ptnid = ptnid;
	}

	/**
	 * Open the dialog.
	 */
	public void open() {
		createContents();
		// createContents disposes the shell when DEBIT cannot be read, so the dialog is not opened
		// in that case.
		if (shell.isDisposed()) {
			return;
		}
		DialogOperator.placeDialogInCenter(getParent(), shell);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		messages = Circulation.getResourceBundle();
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize(365, 180);
		shell.setText(messages.getString("setDebit"));
		String sql = "SELECT \"DEBIT\" FROM " + Config.getSchema()
		+ ".PATRON WHERE \"PTNID\"=" + ptnid;
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			// When no row matches ptnid, curMoney keeps its initial 0 and the dialog still opens
			// showing 0.
			if (rs.next()) {
				curMoney = rs.getFloat("DEBIT");
			}
		} catch (SQLException e) {
			Logger.getLogger(getClass()).error("Excute : " + sql, e);
			Messenger.warn(getParent(), messages.getString("titleError"),
					messages.getString("debitFail"));
			shell.dispose();
			return;
		} finally {
			// Runs on success and also after the early return in the catch block.
			db.releaseStatement(rs);
		}

		currentDebitLabel = new Label(shell, SWT.NONE);
		currentDebitLabel.setBounds(5, 12, 80, 22);
		currentDebitLabel.setText(messages.getString("currentDebit"));

		currentDebitText = new Label(shell, SWT.BORDER);
		currentDebitText.setBounds(100, 12, 200, 22);
		currentDebitText.setText(curMoney+"");

		newDebitLabel = new Label(shell, SWT.NONE);
		newDebitLabel.setBounds(5, 41, 80, 22);
		newDebitLabel.setText(messages.getString("newDebit"));

		newDebitText = new Text(shell, SWT.BORDER);
		newDebitText.setBounds(100, 39, 200, 24);
		// The 10-character limit includes the leading sign.
		newDebitText.setTextLimit(10);

		messageLabel = new Label(shell, SWT.NONE);
		messageLabel.setBounds(5, 68, 330, 35);
		messageLabel.setText(messages.getString("msgDebit"));

		Button saveButton = new Button(shell, SWT.FLAT);
		saveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (newDebitText.getText().length() == 0) {
					Messenger.warn(shell,
							messages.getString("titleWarning"),
							messages.getString("debitEmpty"));
					return;
				}

				float temp = 0;
				char sign = '+';
				try {
					// The first character must be the sign, so a bare "5" is rejected. For
					// example, "+12.5" gives sign '+' and temp 12.5.
					sign = newDebitText.getText().charAt(0);
					if (sign != '+' && sign != '-') {
						//error
						Messenger.warn(shell,
								messages.getString("titleWarning"),
								messages.getString("msgDebit"));
						return;
					}
					// A lone "-" leaves an empty string, which throws and reaches the catch below.
					// "+-3" parses to -3 and "+NaN" parses to NaN; the next check rejects both.
					temp = Float.parseFloat(newDebitText.getText().substring(1,
							newDebitText.getText().length()));
					if (temp < 0 || Float.isNaN(temp) || Float.isInfinite(temp)) {
						Messenger.warn(shell,
								messages.getString("titleWarning"),
								messages.getString("msgDebit"));
						return;
					}
				} catch (Exception ex) {
					Messenger.warn(shell,
							messages.getString("titleWarning"),
							messages.getString("msgDebit"));
					return;
				}

				try {
					// Example: curMoney 5 and input "-7" would give -2, so the invalidDebit
					// warning is shown and nothing is written.
					if (sign == '-' && curMoney - temp < 0) {
						Messenger.warn(shell, messages
								.getString("titleWarning"), messages
								.getString("invalidDebit"));
						return;
					}

					float newMoney;
					if (sign == '-') {
						newMoney = curMoney - temp;
						System.out.println("remove debit: " + temp + ", cur: " + newMoney);
					} else {
						newMoney = curMoney + temp;
						System.out.println("add debit: " + temp + ", cur: " + newMoney);
					}
					
					// Confirmation comes after validation but before any write, so answering No
					// leaves the database and curMoney unchanged.
					if (Messenger.ask(shell, messages.getString("titleQuestion"),
							messages.getString("confirmDebit")) == SWT.NO) {
						return;
					}
					
					int result = db.updateRecord("UPDATE " + Config.getSchema()
							+ ".PATRON SET \"DEBIT\" = " + newMoney
							+ " WHERE \"PTNID\"=" + ptnid);

					// Any count other than one row counts as failure. No commit is made and the
					// dialog stays open.
					if (result != 1) {
						Messenger.warn(shell,
								messages.getString("titleError"), messages
								.getString("debitFail"));
						return;
					}
					db.commit();
					// curMoney is updated only after the commit succeeds.
					curMoney = newMoney;

				} catch (SQLException e1) {
					Logger.getLogger(getClass()).error(
							messages.getString("debitFail"), e1);
					Messenger.warn(shell, messages.getString("titleError"),
							messages.getString("debitFail"));
					return;
				}
				shell.close();

			}
		});
		saveButton.setText("&Save");
		saveButton.setBounds(72, 112, 90, 24);

		Button closeButton = new Button(shell, SWT.FLAT);
		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		closeButton.setText("&Cancel");
		closeButton.setBounds(172, 112, 90, 24);
	}
}
