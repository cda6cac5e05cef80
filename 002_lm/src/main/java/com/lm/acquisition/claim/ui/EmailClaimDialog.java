/*
 * Builds and shows a claim e-mail to one vendor, with the vendor's name and address filled in and
 * a body made of one line per claimed issue. For each issue, three queries supply the claim rule's
 * first or repeat template text, the title, and the resource type, PO ID and acquisition method.
 * The vendor's language flag selects the English or Thai text. Send passes the subject, address
 * and body to `MailClient.SendText` and reports the outcome, and either button closes the shell.
 * `open` blocks in an event loop until then and returns `result`, which keeps its default 0 in
 * this class.
 */
package com.lm.acquisition.claim.ui;

import com.lm.acquisition.common.AcqCodes;
import com.lm.acquisition.common.record.AcqMethodRecord;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.misc.Messenger;
import com.lm.common.notice.MailClient;
import com.lm.serials.common.ClaimVendorRecord;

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

	//Attributes
	protected int result;
	protected Shell shell;
	/**
	 * The message bundle's locale comes from the configured language and country, and it supplies
	 * the label, title and result texts.
	 */
	private ResourceBundle messages = ResourceBundle.getBundle("com.lm.serials.claim.message.MessageClaimResources",new Locale(Config.getLanguage(), Config.getCountry()));

	//Operations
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

		// The shell is created without a parent, while `open` still uses the parent's display for
		// its event loop.
		shell = new Shell();
		shell.setSize(450, 340);
		shell.setText(messages.getString("ClaimEmail"));
		shell.setLayout(new FormLayout());
		shell.setBackground(bg);

		final Label lblVendor = new Label(shell,SWT.NONE);
		FormData fd_lblVendor = new FormData();
		fd_lblVendor.top = new FormAttachment(0,10);
		fd_lblVendor.left = new FormAttachment(0,10);
		lblVendor.setLayoutData(fd_lblVendor);
		lblVendor.setText(new StringBuilder(String.valueOf(messages.getString("Vendor"))).append(":").toString());
		lblVendor.setBackground(bg);

		final Text txVendor = new Text(shell, SWT.BORDER);
		FormData fd_txVendor = new FormData();
		fd_txVendor.left = new FormAttachment(0, 60);
		// The text box's top is set 2 pixels above the label's top, which lines the two up side by
		// side.
		fd_txVendor.top = new FormAttachment(lblVendor,-2, SWT.TOP);
		fd_txVendor.width = 150;
		txVendor.setLayoutData(fd_txVendor);
		txVendor.setText(vendor.getName());

		final Label lblEmail = new Label(shell,SWT.NONE);
		FormData fd_lblEmail = new FormData();
		fd_lblEmail.top = new FormAttachment(lblVendor,10);
		fd_lblEmail.left = new FormAttachment(0,10);
		lblEmail.setLayoutData(fd_lblEmail);
		lblEmail.setText(new StringBuilder(String.valueOf(messages.getString("Email"))).append(":").toString());
		lblEmail.setBackground(bg);

		final Text txEmail = new Text(shell, SWT.BORDER);
		FormData fd_txEmail = new FormData();
		fd_txEmail.right = new FormAttachment(100,-10);
		fd_txEmail.left = new FormAttachment(0,60);
		fd_txEmail.top = new FormAttachment(lblEmail,-2, SWT.TOP);
		txEmail.setLayoutData(fd_txEmail);
		txEmail.setText(vendor.getEmail());

		final Label lblSubject = new Label(shell,SWT.NONE);
		FormData fd_lblSubject = new FormData();
		fd_lblSubject.top = new FormAttachment(lblEmail,10);
		fd_lblSubject.left = new FormAttachment(0,10);
		lblSubject.setLayoutData(fd_lblSubject);
		lblSubject.setText(new StringBuilder(String.valueOf(messages.getString("Subject"))).append(":").toString());
		lblSubject.setBackground(bg);

		final Text txSubject = new Text(shell, SWT.BORDER);
		FormData fd_txSubject = new FormData();
		fd_txSubject.left = new FormAttachment(0,60);
		fd_txSubject.right = new FormAttachment(100,-10);
		fd_txSubject.top = new FormAttachment(lblSubject,-2, SWT.TOP);
		txSubject.setLayoutData(fd_txSubject);

		final Text txDetail = new Text(shell, SWT.MULTI | SWT.BORDER | SWT.WRAP);
		FormData fd_txDetail = new FormData();
		fd_txDetail.bottom = new FormAttachment(100,-50);
		fd_txDetail.top = new FormAttachment(lblSubject,15);
		fd_txDetail.left = new FormAttachment(0,10);
		fd_txDetail.right = new FormAttachment(100,-10);
		txDetail.setLayoutData(fd_txDetail);
		StringBuilder text = new StringBuilder();
		// Each issue adds one line to `text`; fields its queries fail to find stay empty.
		for(int i=0;i<vendor.getIssues().size();i++){
			DbParam db = DbConfig.getInstance();
			// Starting these as empty strings means a missing row or a failed query still yields
			// the fixed labels, just with blank values.
			String resTypeDesc = "";
			String poid = "";
			String acqMethod = "";
			ResultSet rs = null;
			try{
				//Find the appropriate template based on email count
				String sql = "SELECT I.CLAIM_SENT,R.EN_FIRST_TEXT,R.TH_FIRST_TEXT,R.EN_REPEAT_TEXT,R.TH_REPEAT_TEXT FROM " + Config.getSchema() + ".CLAIMISSUE I " +
						"JOIN " + Config.getSchema() + ".CLAIMRULE R ON I.CLAIMRULEID = R.CLAIMRULEID " +
						"WHERE I.CLMISSUEID = " + vendor.getIssues().get(i).getClmissueid();
				rs = db.retrieveResultSet(sql);
				if(rs.next()){
					String temp = "";
					// A language flag of 'e' picks the English columns, and anything else picks
					// Thai. `CLAIM_SENT` is read as a string and parsed: 1 gives the first-claim
					// text and 2 or more the repeat text.
					if(vendor.getLang()=='e'){
						if(Integer.parseInt(rs.getString("CLAIM_SENT"))>1)
							temp = rs.getString("EN_REPEAT_TEXT");
						else
							temp = rs.getString("EN_FIRST_TEXT");
					}else{
						if(Integer.parseInt(rs.getString("CLAIM_SENT"))>1)
							temp = rs.getString("TH_REPEAT_TEXT");
						else
							temp = rs.getString("TH_FIRST_TEXT");
					}
					// Lines are numbered from 1, so the third issue starts with "3 - ".
					text.append(i+1);
					text.append(" - ");
					text.append(temp);
				}
				// Each result set is released before `rs` is reused, and the `finally` block
				// releases the last one.
				db.releaseStatement(rs);

				//Get bibID info
				sql = "SELECT TITLE FROM " + Config.getSchema() + ".BIBBASE " +
							 "WHERE BIBID = " + vendor.getIssues().get(i).getBibid();
				rs = db.retrieveResultSet(sql);
				if(rs.next()){
					text.append(" / Title: ");
					String temp = rs.getString("TITLE");
					// Titles of 100 characters or more are cut to their first 100 followed by
					// "..."; a 150-character title becomes 100 plus "...", while a 99-character
					// one is kept whole.
					if(temp.length()<100)
						text.append(temp);
					else
						text.append(new StringBuilder(String.valueOf(temp.substring(0, 100))).append("...").toString());
				}
				db.releaseStatement(rs);

				//Get PO + Resource Type info
				String sqlResDesc = "";
				// The column name is spliced into the SELECT and aliased `RES_DESC`, so the
				// reading code works for either language.
				if(vendor.getLang() == 'e')
					sqlResDesc = " rs.EN_DESC ";
				else
					sqlResDesc = " rs.TH_DESC ";
				sql = "select "+ sqlResDesc + " RES_DESC, po.POID, po.ACQMTHID from " + Config.getSchema() + ".ORDER o " +
						"JOIN " + Config.getSchema() + ".PO po ON o.POID = po.POID " +
						"JOIN " + Config.getSchema() + ".RESOURCE_TYPE rs ON o.RESTYPE = rs.RESTYPECODE " +
						"WHERE o.ORDERID = " + vendor.getIssues().get(i).getOrderid();
				rs = db.retrieveResultSet(sql);
				if(rs.next()){
					resTypeDesc = rs.getString("RES_DESC");
					poid = String.valueOf(rs.getInt("POID"));
					// The numeric `ACQMTHID` is turned into a record by `AcqCodes`, and its
					// English or Thai description follows the vendor's language.
					AcqMethodRecord acqMethodRecord = AcqCodes.getAcqMethd(rs.getInt("ACQMTHID"));
					if(vendor.getLang()=='e')
						acqMethod = acqMethodRecord.getEn_desc();
					else
						acqMethod = acqMethodRecord.getTh_desc();
				}
			}catch(SQLException e){
				 // A failure is only logged, with no message to the user; text already appended
				 // stays, and the line is finished below.
				 Logger.getLogger(EmailClaimDialog.class).error("Error in email claim process.", e);
			}finally{
				db.releaseStatement(rs);
			}
			// These fields are appended outside the `try` block, so every issue gets them even
			// when a query fails.
			text.append(" / Resource Type: ");
			text.append(resTypeDesc);
			text.append(" / PO ID: ");
			text.append(poid);
			text.append(" / Acquisition Method: ");
			text.append(acqMethod);
			text.append("\n");
		}
		txDetail.setText(text.toString());

		final Button btnCancel = new Button(shell, SWT.NONE);
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.bottom = new FormAttachment(100,-10);
		fd_btnCancel.right = new FormAttachment(100,-10);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("&Remind me later");
		btnCancel.setFont(font);

		final Button btnSend = new Button(shell, SWT.NONE);
		FormData fd_btnSend = new FormData();
		fd_btnSend.bottom = new FormAttachment(btnCancel,0, SWT.BOTTOM);
		fd_btnSend.right = new FormAttachment(btnCancel,-5, SWT.LEFT);
		btnSend.setLayoutData(fd_btnSend);
		btnSend.setText("&Send");
		btnSend.setFont(font);

		//Listener
		btnSend.addSelectionListener(new SelectionAdapter() {
	        public void widgetSelected(final SelectionEvent e) {
	        	// `SendText` reports success as a boolean, and an info or error message is shown
	        	// accordingly; the shell closes in both cases.
	        	if(MailClient.SendText(txSubject.getText(), 5, txEmail.getText(), txDetail.getText()))
					Messenger.info(shell, "", messages.getString("EmailDone"));
				else
					Messenger.error(shell, "", messages.getString("EmailFail"));
	        	shell.close();
	        }
		});
		btnCancel.addSelectionListener(new SelectionAdapter() {
	        public void widgetSelected(final SelectionEvent e) {
	        	// "Remind me later" closes the dialog without sending anything.
	        	shell.close();
	        }
		});
		// Runs after every control has been created, as the last step of building the dialog.
		ConfigGui.setControlProperties(shell);
	}
}
