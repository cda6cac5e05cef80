/*
 * A modal dialog that lets staff reply by email to the patrons behind an acquisition request. open
 * stores the request, builds the widgets and runs the event loop until the shell is disposed, then
 * returns result. createContents lays out the widgets and calls setData, which looks up each
 * requesting patron and fills the emails and patrons lists and the three text fields. Send runs
 * doSend, which inserts a reply row through insertReply, mails the editable title and message to
 * the collected addresses, then commits or rolls back the shared DbConfig connection. Both buttons
 * close the shell.
 */
package com.lm.acquisition.request.requested;

import com.lm.acquisition.common.record.AcqRequestRecord;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.misc.Messenger;
import com.lm.common.notice.MailClient;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class RequestReplyDialog extends Dialog {
	
	/**
	 * Built once per dialog from the configured language and country; each label text below comes
	 * from a key in this bundle.
	 */
	private ResourceBundle messages = 
		ResourceBundle.getBundle("com.lm.acquisition.request.message.ResourceBundle", 
				new Locale(Config.getLanguage(), Config.getCountry()));

	/**
	 * Stays -1 unless Send is pressed. The Send listener sets it to 1 before doSend runs, so 1
	 * means Send was clicked, whatever doSend returned.
	 */
	protected int result = -1;
	protected Shell shlRequestReply;
	private Text txtName;
	private Text txtTitle;
	private Text txtMessage;
	
	private AcqRequestRecord request;
	/**
	 * Recipient addresses, filled by setData in the same order as patrons, one entry per patron
	 * found.
	 */
	private ArrayList<String> emails;
	private ArrayList<String> patrons;
	
	/**
	 * Create the dialog.
	 * @param parent
	 */
	public RequestReplyDialog(Shell parent) {
		super(parent, SWT.TITLE | SWT.APPLICATION_MODAL);
		setText("Request Reply");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public int open(AcqRequestRecord request) {
		// The request must be stored before createContents, because setData reads it while the
		// widgets are being filled.
		this.request = request;
		createContents();
		shlRequestReply.open();
		shlRequestReply.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller here until one of the buttons closes and disposes the shell.
		while (!shlRequestReply.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shlRequestReply = new Shell(getParent(), getStyle());
		shlRequestReply.setSize(561, 209);
		shlRequestReply.setText("Request Reply");
		shlRequestReply.setLayout(new FormLayout());
		
		Label lblName = new Label(shlRequestReply, SWT.NONE);
		FormData fd_lblName = new FormData();
		fd_lblName.top = new FormAttachment(0, 6);
		fd_lblName.bottom = new FormAttachment(0, 29);
		fd_lblName.left = new FormAttachment(0, 5);
		fd_lblName.right = new FormAttachment(0, 85);
		lblName.setLayoutData(fd_lblName);
		lblName.setText(messages.getString("Label.Name"));
		
		Label lblTitle = new Label(shlRequestReply, SWT.NONE);
		FormData fd_lblTitle = new FormData();
		fd_lblTitle.top = new FormAttachment(lblName, 6, SWT.BOTTOM);
		fd_lblTitle.bottom = new FormAttachment(lblName, 29, SWT.BOTTOM);
		fd_lblTitle.left = new FormAttachment(lblName, 0, SWT.LEFT);
		fd_lblTitle.right = new FormAttachment(lblName, 0, SWT.RIGHT);
		lblTitle.setLayoutData(fd_lblTitle);
		lblTitle.setText(messages.getString("Label.Title"));
		
		Label lblMessage = new Label(shlRequestReply, SWT.NONE);
		FormData fd_lblMessage = new FormData();
		fd_lblMessage.top = new FormAttachment(lblTitle, 6, SWT.BOTTOM);
		fd_lblMessage.bottom = new FormAttachment(lblTitle, 29, SWT.BOTTOM);
		fd_lblMessage.left = new FormAttachment(lblName, 0, SWT.LEFT);
		fd_lblMessage.right = new FormAttachment(lblName, 0, SWT.RIGHT);
		lblMessage.setLayoutData(fd_lblMessage);
		lblMessage.setText(messages.getString("Label.Message"));
		
		// Read-only: it only shows the patron count and names built by setData.
		txtName = new Text(shlRequestReply, SWT.BORDER | SWT.READ_ONLY);
		FormData fd_txtName = new FormData();
		fd_txtName.top = new FormAttachment(0, 5);
		fd_txtName.bottom = new FormAttachment(0, 29);
		fd_txtName.left = new FormAttachment(lblName, 5, SWT.RIGHT);
		// The 50-pixel inset leaves a right-hand column for Send and Cancel, whose left edge is
		// attached to the title field.
		fd_txtName.right = new FormAttachment(100, -50);
		txtName.setLayoutData(fd_txtName);
		
		txtTitle = new Text(shlRequestReply, SWT.BORDER);
		FormData fd_txtTitle = new FormData();
		fd_txtTitle.top = new FormAttachment(txtName, 5, SWT.BOTTOM);
		fd_txtTitle.bottom = new FormAttachment(txtName, 29, SWT.BOTTOM);
		fd_txtTitle.left = new FormAttachment(lblTitle, 5);
		fd_txtTitle.right = new FormAttachment(txtName, 0, SWT.RIGHT);
		txtTitle.setLayoutData(fd_txtTitle);
		
		txtMessage = new Text(shlRequestReply, SWT.BORDER | SWT.MULTI);
		FormData fd_txtMessage = new FormData();
		fd_txtMessage.top = new FormAttachment(txtTitle, 5, SWT.BOTTOM);
		fd_txtMessage.bottom = new FormAttachment(100, -5);
		fd_txtMessage.left = new FormAttachment(lblMessage, 5, SWT.RIGHT);
		fd_txtMessage.right = new FormAttachment(txtName, 0, SWT.RIGHT);
		txtMessage.setLayoutData(fd_txtMessage);
		
		Button btnSend = new Button(shlRequestReply, SWT.NONE);
		btnSend.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// doSend reports success or failure to the user itself, and the shell closes
				// either way. Its return value is ignored.
				result = 1;
				doSend();
				shlRequestReply.close();
			}
		});
		FormData fd_btnSend = new FormData();
		// Send sits level with the title row, and Cancel is stacked under it with the same left
		// and right edges.
		fd_btnSend.top = new FormAttachment(txtTitle, 0, SWT.TOP);
		fd_btnSend.bottom = new FormAttachment(txtTitle, 0, SWT.BOTTOM);
		fd_btnSend.left = new FormAttachment(txtTitle, 5, SWT.RIGHT);
		fd_btnSend.right = new FormAttachment(100, -5);
		
		btnSend.setLayoutData(fd_btnSend);
		btnSend.setText("Send");
		
		Button btnCancel = new Button(shlRequestReply, SWT.NONE);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shlRequestReply.close();
			}
		});
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.top = new FormAttachment(btnSend, 5, SWT.BOTTOM);
		fd_btnCancel.bottom = new FormAttachment(btnSend, 29, SWT.BOTTOM);
		fd_btnCancel.left = new FormAttachment(btnSend, 0, SWT.LEFT);
		fd_btnCancel.right = new FormAttachment(btnSend, 0, SWT.RIGHT);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Cancel");

		// Runs last, because it writes into txtName, txtTitle and txtMessage, which must already
		// exist.
		setData();
	}
	
	protected int doSend() {
		int result = -1;
		// The reply row is inserted first and committed only after the mail send succeeds; a
		// failed send rolls it back. A failed commit is only logged, and success is still reported.
		if (insertReply() == 1) {
			// Sends to every address in emails. The body is the same txtMessage text that
			// insertReply stored in CONTENTS.
			if (MailClient.SendText(
					5, null, null, 
					emails, txtTitle.getText(), txtMessage.getText())) {

				try {
					DbConfig.getInstance().commit();
				} catch (SQLException e) {
					Logger.getLogger(getClass()).error("Error on commit DB.", e);
				}
				result = 1;
				Messenger.info(shlRequestReply, "Send email complete.");
			} else {
				DbConfig.getInstance().rollback();
				Messenger.error(shlRequestReply, "Cannot send email(s), please try again.");
			}
		} else {
			Messenger.error(shlRequestReply, "An error occur, please try again.");
		}
		return result;
	}
	/**
	 * Returns 1 when the insert changes at least one row. It returns -1 when no row changes, or on
	 * SQLException, which is logged. It never commits, so doSend decides whether the row is kept.
	 */
	private int insertReply() {
		int result = -1;
		String sql = "INSERT INTO LMINST.REQUESTREPLY(REQID, STAFFID, SENDTIME, CONTENTS) "
				+ "VALUES(?, ?, CURRENT_TIMESTAMP, ?)";
		DbParam db = DbConfig.getInstance();
		try (PreparedStatement ps = db.prepareStatement(sql)) {
			ps.setInt(1, request.getReqId());
			// The sending staff member comes from the current session, and SENDTIME is set by the
			// database.
			ps.setInt(2, LmSession.getCurrentStaff().getStaffId());
			ps.setString(3, txtMessage.getText());
			if (ps.executeUpdate() > 0) {
				result = 1;
			}
		} catch (SQLException e) {
			Logger.getLogger(getClass()).error("Error occur while insert RequestReply. Sql:" + sql, e);
		}
		return result;
	}
	/**
	 * Rebuilds both lists from scratch, so they hold only the patrons of the current request.
	 */
	private void setData() {
		emails = new ArrayList<>();
		patrons = new ArrayList<>();
		
		StringBuffer names = new StringBuffer();
		for (int i = 0; i < request.getPatronList().size(); i++) {
			// Entries with patron id -1 are skipped, and so are ids the lookup returns null for.
			// Only patrons that are found count toward the total and get an email. Example: three
			// entries with ids -1, 7 and 9, where only 7 is found, give "1 patron(s) : <first>
			// <last>,", with a trailing comma.
			if (request.getPatronRequest(i).getPtnId() != -1) {
				PatronRecord patron = ModelDbConnector.retrievePatron(request.getPatronRequest(i).getPtnId());
				if (patron != null) {
					String name = patron.getFname() + " " + patron.getLname();
					names.append(name + ",");
					patrons.add(name);
					emails.add(patron.getEmail());
				}
			}
		}
		txtName.setText(patrons.size() + " patron(s) : " + names.toString());
		
		// The title and message are defaults that staff may edit before sending. Only the message
		// is stored in the database.
		txtTitle.setText("Reply message for request : " + request.getTitle());
		txtMessage.setText("Reply message.");
	}
}
