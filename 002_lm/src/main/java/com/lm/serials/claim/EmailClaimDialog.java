/*
 * Lets the user review and send a claim email to one vendor, with the name and address filled in
 * from a ClaimVendorRecord and a blank subject. The body is built once while the dialog opens: for
 * each issue on the record it adds the claim rule's text, the bibliographic title, the enumeration
 * and the chronology. Send passes the edited subject, address and body to MailClient.SendText,
 * reports success or failure, and closes. "Remind me later" closes without sending. open runs the
 * SWT event loop on the parent's display until the shell is disposed.
 */
package com.lm.serials.claim;

import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.misc.Messenger;
import com.lm.common.notice.MailClient;
import com.lm.serials.common.ClaimVendorRecord;
import com.lm.serials.common.IssueRecord;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EmailClaimDialog extends Dialog {

	public EmailClaimDialog(Shell parent) {
		super(parent, SWT.NONE);
	}

	public EmailClaimDialog(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Returned by open; the handlers here never assign it.
	 */
	protected int result;
	protected Shell shell;
	private ResourceBundle messages = ResourceBundle.getBundle("com.lm.serials.claim.message.MessageClaimResources",
			new Locale(Config.getLanguage(), Config.getCountry()));

	public int open(final ClaimVendorRecord vendor) {
		createContents(vendor);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	private void createContents(final ClaimVendorRecord vendor) {
		Color bg = Config.getTheme().getBgBase();
		Font font = Config.getTheme().getFontBold();
		
		// Created without the parent as owner, so this shell is top-level and not modal to the
		// caller's window.
		shell = new Shell();
		shell.setSize(450, 340);
		shell.setText(messages.getString("ClaimEmail"));
		shell.setLayout(new FormLayout());
		shell.setBackground(bg);
		
		Label lblVendor = new Label(shell, SWT.NONE);
		FormData fd_lblVendor = new FormData();
		fd_lblVendor.top = new FormAttachment(0, 10);
		fd_lblVendor.left = new FormAttachment(0, 10);
		lblVendor.setLayoutData(fd_lblVendor);
		lblVendor.setText(messages.getString("Vendor")+":");
		lblVendor.setBackground(bg);

		final Text txVendor = new Text(shell, SWT.BORDER);
		FormData fd_txVendor = new FormData();
		fd_txVendor.left = new FormAttachment(0, 60);
		// Tied to the label's top with a -2 offset so the text box lines up with the label text.
		fd_txVendor.top = new FormAttachment(lblVendor, -2, SWT.TOP);
		fd_txVendor.width = 150;
		txVendor.setLayoutData(fd_txVendor);
		txVendor.setText(vendor.getName());
		
		Label lblEmail = new Label(shell, SWT.NONE);
		FormData fd_lblEmail = new FormData();
		fd_lblEmail.top = new FormAttachment(lblVendor, 10);
		fd_lblEmail.left = new FormAttachment(0, 10);
		lblEmail.setLayoutData(fd_lblEmail);
		lblEmail.setText(messages.getString("Email")+":");
		lblEmail.setBackground(bg);
		
		final Text txEmail = new Text(shell, SWT.BORDER);
		FormData fd_txEmail = new FormData();
		fd_txEmail.right = new FormAttachment(100, -10);
		fd_txEmail.left = new FormAttachment(0, 60);
		fd_txEmail.top = new FormAttachment(lblEmail, -2, SWT.TOP);
		txEmail.setLayoutData(fd_txEmail);
		txEmail.setText(vendor.getEmail());
		
		Label lblSubject = new Label(shell, SWT.NONE);
		FormData fd_lblSubject = new FormData();
		fd_lblSubject.top = new FormAttachment(lblEmail, 10);
		fd_lblSubject.left = new FormAttachment(0, 10);
		lblSubject.setLayoutData(fd_lblSubject);
		lblSubject.setText(messages.getString("Subject")+":");
		lblSubject.setBackground(bg);
		
		final Text txSubject = new Text(shell, SWT.BORDER);
		FormData fd_txSubject = new FormData();
		fd_txSubject.left = new FormAttachment(0, 60);
		fd_txSubject.right = new FormAttachment(100, -10);
		fd_txSubject.top = new FormAttachment(lblSubject, -2, SWT.TOP);
		txSubject.setLayoutData(fd_txSubject);

		final Text txDetail = new Text(shell, SWT.BORDER | SWT.WRAP | SWT.MULTI);
		FormData fd_txDetail = new FormData();
		fd_txDetail.bottom = new FormAttachment(100, -50);
		fd_txDetail.top = new FormAttachment(lblSubject, 15);
		fd_txDetail.left = new FormAttachment(0, 10);
		fd_txDetail.right = new FormAttachment(100, -10);
		txDetail.setLayoutData(fd_txDetail);
		String sql;
		StringBuilder text = new StringBuilder();
		// Per issue the body gets "<rule text>\n- <title> / <enumeration> / <chronology>\n"; the
		// rule text and title parts are left out when their query returns no row.
		for ( int i=0 ; i<vendor.getIssues().size() ; i++ ) {
			DbParam db = DbConfig.getInstance();
			ResultSet rs = null;
			// Loaded outside the try, so the enumeration and chronology are added even if the SQL
			// lookups below fail.
			IssueRecord issue = ModelDbConnector.retrieveIssue(vendor.getIssues().get(i).getIssueid());
			try {
				sql = "SELECT I.CLAIM_SENT,R.EN_FIRST_TEXT,R.TH_FIRST_TEXT,R.EN_REPEAT_TEXT,R.TH_REPEAT_TEXT FROM "
						+ Config.getSchema() + ".CLAIMISSUE I JOIN "
						+ Config.getSchema() + ".CLAIMRULE R ON I.CLAIMRULEID = R.CLAIMRULEID "
						+ "WHERE I.CLMISSUEID = " + vendor.getIssues().get(i).getClmissueid();
				rs = db.retrieveResultSet(sql);
				if ( rs.next() ) {
					String temp = "";
					// Only 'e' picks the EN_ columns; any other language code uses the TH_
					// columns.
					if ( vendor.getLang() == 'e' ) {
						// CLAIM_SENT is read as a string and parsed; a value of 2 or more selects
						// the repeat text, 0 or 1 the first text.
						if ( Integer.parseInt(rs.getString("CLAIM_SENT")) > 1 )
							temp = rs.getString("EN_REPEAT_TEXT");
						else
							temp = rs.getString("EN_FIRST_TEXT");
					} else {
						if ( Integer.parseInt(rs.getString("CLAIM_SENT")) > 1 )
							temp = rs.getString("TH_REPEAT_TEXT");
						else
							temp = rs.getString("TH_FIRST_TEXT");
					}
					text.append(temp);
				}
				// The first result set is released here because rs is reused for the title query,
				// which the finally block then releases.
				db.releaseStatement(rs);
				sql = "SELECT TITLE FROM "
						+ Config.getSchema() + ".BIBBASE "
						+ "WHERE BIBID = " + vendor.getIssues().get(i).getBibid();
				rs = db.retrieveResultSet(sql);
				if ( rs.next() ) {
					text.append("\n- ");
					String temp = rs.getString("TITLE");
					// Titles under 100 characters go in whole; a title of 100 or more becomes its
					// first 100 characters plus "...", so a 150-character title is shown as 100
					// characters followed by "...".
					if ( temp.length() < 100 )
						text.append(temp);
					else
						text.append(temp.substring(0,100)+"...");
				}
			} catch (SQLException e) {
				// Failures are only logged; the dialog still opens with whatever text was built so
				// far.
				Logger.getLogger(EmailClaimDialog.class).error(
						"Error in email claim process.", e);
			} finally {
				db.releaseStatement(rs);
			}
			text.append(" / ");
			text.append(issue.getNormEnum());
			text.append(" / ");
			text.append(issue.getChrono());
			text.append("\n");
		}
		txDetail.setText(text.toString());
		
		Button btnCancel = new Button(shell, SWT.NONE);
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.bottom = new FormAttachment(100, -10);
		fd_btnCancel.right = new FormAttachment(100, -10);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("&Remind me later");
		btnCancel.setFont(font);
		
		Button btnSend = new Button(shell, SWT.NONE);
		FormData fd_btnSend = new FormData();
		// Send is placed just left of "Remind me later" and shares its bottom edge.
		fd_btnSend.bottom = new FormAttachment(btnCancel, 0, SWT.BOTTOM);
		fd_btnSend.right = new FormAttachment(btnCancel, -5, SWT.LEFT);
		btnSend.setLayoutData(fd_btnSend);
		btnSend.setText("&Send");
		btnSend.setFont(font);
		
		btnSend.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Uses the current text of the fields, so any edits to the address, subject or
				// body are what gets sent.
				if ( MailClient.SendText(txSubject.getText(), 4, txEmail.getText(), txDetail.getText()) ) {
					Messenger.info(shell, "Claim", messages.getString("EmailDone"));
				} else {
					Messenger.error(shell, "Claim", messages.getString("EmailFail"));
				}
				// The dialog closes after either message, so a failed send cannot be retried from
				// this window.
				shell.close();
			}
		});
		
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Closes without sending; nothing is written to the database by this dialog.
				shell.close();
			}
		});
		
	}
}
