/*
 * Lets the user type a free-text report and email it over SMTP from the sender to the recipient
 * given to the constructor. The constructor only stores the addresses and the title. open builds
 * the widgets, centers the shell on its parent, runs the event loop until the shell is disposed
 * and then returns result. The Report button calls send, which reads the SMTP host and port from
 * configuration and sends a plain-text mail. On success the dialog closes; on failure an error
 * message appears and the dialog stays open for a retry.
 */
package com.lm.common.misc.dialog;

import com.lm.common.config.LmConfig;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.misc.Messenger;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class MailToTeamDialog extends Dialog {
	
	private Text reportMessage;
	/**
	 * SWT.YES after a successful send, SWT.NO after a failed one and SWT.NONE after Cancel. If the
	 * shell is closed another way, open returns the last value stored here, which starts at 0.
	 */
	protected int result;
	protected Shell shell;
	protected String title;
	protected String to;
	protected String from;
	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param style
	 */
	public MailToTeamDialog(Shell parent, final int style, String from, String to, String title) {
		super(parent, style);
		this.from = from;
		this.to = to;
		this.title = title;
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

		//Center the dialog
		DialogOperator.placeDialogInCenter(getParent(), shell);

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
	protected void createContents() {
		shell = new Shell(getParent(), SWT.BORDER | SWT.CLOSE | SWT.TITLE
				| SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setSize(500, 375);
		
		// The default title is written back into the field, so send also uses it as the mail
		// subject.
		if (title == null || title.length() == 0)
			title = "Report to ITS-DS";
		
		shell.setText(title);

		final Button reportButton = new Button(shell, SWT.NONE);
		reportButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				result = send (from, to, reportMessage.getText());
				// Only a successful send closes the shell. After SWT.NO the typed text stays in
				// place, so the user can try again or cancel.
				if (result != SWT.NO) shell.close();
			}
		});
		// The Report button is 100 px wide and ends 5 px left of the center line (50% -105 to 50%
		// -5). It is 24 px high and ends 5 px above the bottom edge.
		FormData fd_reportButton = new FormData();
		fd_reportButton.bottom = new FormAttachment(100, -5);
		fd_reportButton.right = new FormAttachment(50, -5);
		fd_reportButton.left = new FormAttachment(50, -105);
		fd_reportButton.top = new FormAttachment(100, -29);
		reportButton.setLayoutData(fd_reportButton);
		reportButton.setText("Report");

		Button cancelButton = new Button(shell, SWT.NONE);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				result = SWT.NONE;	
				shell.close();
			}
		});
		// Cancel mirrors Report on the other side of the center line, from 5 to 105 px right of
		// center, at the same height.
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.bottom = new FormAttachment(100, -5);
		fd_cancelButton.right = new FormAttachment(50, 105);
		fd_cancelButton.left = new FormAttachment(50, 5);
		fd_cancelButton.top = new FormAttachment(100, -29);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText("Cancel");

		reportMessage = new Text(shell, SWT.BORDER | SWT.MULTI);
		FormData fd_reportMessage = new FormData();
		// The message area fills the shell with 5 px margins and ends 5 px above the top of the
		// Report button.
		fd_reportMessage.bottom = new FormAttachment(reportButton, -5, SWT.TOP);
		fd_reportMessage.right = new FormAttachment(100, -5);
		fd_reportMessage.top = new FormAttachment(0, 5);
		fd_reportMessage.left = new FormAttachment(0, 5);
		reportMessage.setLayoutData(fd_reportMessage);

	}
	private int send(String from, String to, String message) {
		try {
			// System.getProperties returns the JVM's own properties object, so the host and port
			// put into it are set for the whole process.
			Properties props = System.getProperties();
			// config entry 3 holds the SMTP server as host;port, as MailClient reads it
			String SMTPIpWithPort [] = LmConfig.getValue(3)
					.split(";");
			// The config value must contain ';', otherwise index 1 is out of range.
			props.put("mail.smtp.host", SMTPIpWithPort[0]);
			props.put("mail.smtp.port", SMTPIpWithPort[1]);
			Session session = Session.getDefaultInstance(props, null);
			
			MimeMessage msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(from));
			msg.setRecipient(javax.mail.Message.RecipientType.TO,
					new InternetAddress(to));
			// The subject becomes a UTF-8 Base64 encoded word, so non-ASCII titles survive the
			// mail header. The body is declared with the TIS-620 charset instead.
			msg.setSubject(MimeUtility.encodeText(title, "UTF-8", "B"));
			msg.setContent(message, "text/plain;charset=TIS-620");
			msg.setSentDate(new Date());
			Transport.send(msg);
			return SWT.YES;
		} catch (UnsupportedEncodingException e) {
			Logger.getLogger(getClass()).error(
					"UnsupportedException @MailClient", e);
		} catch (AddressException e) {
			Logger.getLogger(getClass()).error("AddressException @MailClient",
					e);
		} catch (MessagingException e) {
			Logger.getLogger(getClass()).error("MessagingException @MailClient",
					e);
		} finally {
			// The finally block logs the server and the recipient at debug level, whether or not
			// the send succeeded.
			Logger.getLogger(getClass()).debug(
					new StringBuilder().append("Information").append("\n")
							.append("Server : ")
							.append(LmConfig.getValue(3))
							.append("\n").append("Recipient : ").append(to)
							.toString());
		}
		// Reached only after one of the caught exceptions, since the success path returns inside
		// the try block.
		Messenger.error(shell, "Cannot be sent, please try again or cancel.");
		return SWT.NO;
	}
}
