/*
 * Sends a bug report through MailToTeamDialog to a local GreenMail SMTP server. The server's host
 * and port are written into LMCONFIG row 3 before Config.initial reads the configuration. An async
 * task fills the dialog's text fields and presses Report. The test then waits for the mail and
 * checks its subject, recipient and body.
 */
package com.lm.common.misc.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.lm.LmTestEnvironment;
import com.lm.common.config.Config;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;

import javax.mail.internet.MimeMessage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * Report a bug by e-mail: the report goes through the SMTP server of LMCONFIG 3.
 */
public class MailToTeamDialogTest {

	@Test(timeout = 120000)
	public void reportIsMailedToTheTeam() throws Exception {
		int port;
		// Port 0 asks the system for a free port; the socket is closed so GreenMail can bind it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		GreenMail smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		LmTestEnvironment.startDatabase();
		try (Connection c = DriverManager.getConnection(LmTestEnvironment.url, "lm", "lm")) {
			// The value has the form "host;port", e.g. "localhost;2525".
			c.createStatement().executeUpdate("UPDATE LMINST.LMCONFIG SET VALUE = 'localhost;" + port + "' WHERE CONFIGID = 3");
		}
		// Reads the configuration after the update, so the dialog sees the new SMTP port.
		Config.initial(Config.LMDAEMON);

		final Display display = Display.getDefault();
		// Runs once the dialog's event loop is running. It types into every Text field and fires
		// Selection on the Report button.
		display.asyncExec(new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if ("Report Bug".equals(shell.getText())) {
						for (Control control : shell.getChildren()) {
							if (control instanceof Text) {
								((Text) control).setText("The search screen freezes.");
							}
						}
						for (Control control : shell.getChildren()) {
							if (control instanceof Button && "Report".equals(((Button) control).getText())) {
								control.notifyListeners(SWT.Selection, null);
								return;
							}
						}
					}
				}
			}
		});
		// open blocks until the dialog closes and returns its result; SWT.YES means the report was
		// sent.
		int result = new MailToTeamDialog(new Shell(display), SWT.APPLICATION_MODAL, "lm@localhost", "support@mail.example", "Report Bug").open();
		assertEquals(SWT.YES, result);

		// Waits up to 10 seconds for one message.
		assertTrue(smtp.waitForIncomingEmail(10000, 1));
		MimeMessage mail = smtp.getReceivedMessages()[0];
		assertEquals("Report Bug", mail.getSubject());
		assertEquals("support@mail.example", mail.getAllRecipients()[0].toString());
		assertTrue(GreenMailUtil.getBody(mail).contains("The search screen freezes."));
		smtp.stop();
	}
}
