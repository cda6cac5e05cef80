/*
 * Shows a modal SWT dialog that mails a text summary of the record lists held by the
 * RecordListManager. createContents loads the message bundle for the configured language and
 * country, then lays out recipient and subject fields with OK and Cancel buttons. OK builds the
 * body in sentEmail from getRecordListData, one numbered line per row, and sends it through
 * MailClient when a recipient is entered; Cancel just closes. The bundle and the manager are
 * static, so all instances share them and each createContents reloads the bundle.
 */
package com.lm.common.recordlist.browser;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.notice.MailClient;
import com.lm.common.recordlist.RecordListManager;

import java.util.ArrayList;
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

public class EmailDlg extends Dialog {
	
	private Text txtSubject;
	private Text txtTo;
	private Label lblTo;
	private Label lblSubject;
	
	protected Object result;
	
	/**
	 * Static and reassigned by each createContents call, so it holds the bundle for the language
	 * configured when the latest dialog was built.
	 */
	private  static ResourceBundle messages;
	/**
	 * Obtained once when the class loads and shared by all instances.
	 */
	private static RecordListManager recordListFileManager = RecordListManager.getInstance();	
	protected Shell shell;
	
	/**
	 * Create the dialog
	 */
	
	public EmailDlg(Shell parent, int style) {
		super(parent, style);
	}
	
	public EmailDlg(Shell parent) {
		this(parent, SWT.NONE);
	}
	
	/**
	 * Blocks in the event loop until Cancel or a sent mail disposes the shell, then returns
	 * result.
	 */
	public Object open() {
		createContents();
		DialogOperator.placeDialogInCenter(getParent(), shell);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}
	
	/**
	 * Create this dialog contents.
	 */
	protected void createContents() {
		
			
		// Must run before any label text is set, because the labels read their text from messages.
		setEnvironment();
		
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setSize(407, 161);
		shell.setText("Send Email");
		shell.setBackground(Config.getTheme().getBgBase());
	{
		lblTo = new Label(shell, SWT.NONE);
			lblTo.setFont(Config.getTheme().getFontText());
			lblTo.setBackground(Config.getTheme().getBgBase());
			final FormData frm_lblTo = new FormData();
			frm_lblTo.bottom = new FormAttachment(0, 34);
			frm_lblTo.top = new FormAttachment(0, 10);
			frm_lblTo.right = new FormAttachment(0, 90);
			frm_lblTo.left = new FormAttachment(0, 10);
			lblTo.setLayoutData(frm_lblTo);
			lblTo.setText(messages.getString("RECLIST_BROWSER_EMAIL_TO"));
		}
	{
		lblSubject = new Label(shell, SWT.NONE);
			lblSubject.setFont(Config.getTheme().getFontText());
			lblSubject.setBackground(Config.getTheme().getBgBase());
			final FormData frm_lblSubject = new FormData();
			frm_lblSubject.bottom = new FormAttachment(0, 63);
			frm_lblSubject.top = new FormAttachment(0, 39);
			// The subject label's right edge follows the To label's, so both labels are 80 pixels
			// wide (from 10 to 90).
			frm_lblSubject.right = new FormAttachment(lblTo, 0, SWT.RIGHT);
			frm_lblSubject.left = new FormAttachment(0, 10);
			lblSubject.setLayoutData(frm_lblSubject);
			lblSubject.setText(messages.getString("RECLIST_BROWSER_EMAIL_SUBJECT"));
		}
	{
		txtTo = new Text(shell, SWT.BORDER);
			txtTo.setFont(Config.getTheme().getFontText());
			final FormData frm_txtTo = new FormData();
			frm_txtTo.bottom = new FormAttachment(0, 34);
			frm_txtTo.top = new FormAttachment(0, 10);
			frm_txtTo.right = new FormAttachment(100, -10);
			frm_txtTo.left = new FormAttachment(0, 95);
			txtTo.setLayoutData(frm_txtTo);
		}
	{
		// MULTI lets the subject span several lines in its 48-pixel-tall box (from 39 to 87).
		txtSubject = new Text(shell, SWT.BORDER | SWT.MULTI);
		txtSubject.setFont(Config.getTheme().getFontText());
			final FormData frm_txtSubject = new FormData();
			frm_txtSubject.bottom = new FormAttachment(0, 87);
			frm_txtSubject.top = new FormAttachment(0, 39);
			frm_txtSubject.right = new FormAttachment(100, -10);
			frm_txtSubject.left = new FormAttachment(0, 95);
			txtSubject.setLayoutData(frm_txtSubject);
		}
		
	{
		// Cancel is declared in the outer block so that the nested OK block can attach to it and
		// register its listener.
		Button btnCancel = new Button(shell, SWT.FLAT);
		btnCancel.setFont(Config.getTheme().getFontBold());
		final FormData frm_btnCancel = new FormData();
		frm_btnCancel.bottom = new FormAttachment(100, -10);
		frm_btnCancel.right = new FormAttachment(100, -10);
		frm_btnCancel.top = new FormAttachment(100, -34);
		frm_btnCancel.left = new FormAttachment(100, -90);
		btnCancel.setLayoutData(frm_btnCancel);
		btnCancel.setText("&Cancel");
	{
		Button btnOk = new Button(shell, SWT.FLAT);
			btnOk.setFont(Config.getTheme().getFontBold());
			final FormData frm_btnOk = new FormData();
			// OK takes Cancel's top and bottom, which keeps both buttons on one row.
			frm_btnOk.bottom = new FormAttachment(btnCancel, 0, SWT.BOTTOM);
			frm_btnOk.right = new FormAttachment(100, -95);
			frm_btnOk.top = new FormAttachment(btnCancel, 0, SWT.TOP);
			frm_btnOk.left = new FormAttachment(0, 226);
			btnOk.setLayoutData(frm_btnOk);
			btnOk.setText("&Ok");

			btnCancel.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					shell.dispose();
				}
			});
			
			btnOk.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// The data is read from the manager when OK is clicked, not when the dialog
					// opens.
					sentEmail(recordListFileManager.getRecordListData());
				}
			});
	}
	}
	
	}
	
	private static void setEnvironment() {
		messages = ResourceBundle.getBundle("com.lm.common.recordlist.browser.message.MessagesBundle", new Locale(Config.getLanguage(), Config.getCountry()));
	}
	
	/**
	 * Create email data to send.
	 */
	private void sentEmail(ArrayList<String[]> dataList) {
		// The body starts with the bundle's header text and grows by one line for each row.
		String strMail = messages.getString("RECLIST_BROWSER_EMAIL");
		String strType = null;
		
		// An empty list leaves only the header as the body.
		for (int i = 0; i<dataList.size() ;i++) {
			String[] data = dataList.get(i);
			
			// Columns: 0 type, 1 owner, 2 update time, 3 list name, 4 record count
			String recType = data[0];
			// 'a' maps to Authority, 'b' to Bibliographic, and any other code, upper case
			// included, to Item.
			if (recType.equals("a")) {
				strType = "Authority";
			} else if (recType.equals("b")) {
				strType = "Bibliographic";
			} else {
				strType = "Item";
			}
			
			String strStaffId = data[1];
			// The owner column holds a staff ID; the mail shows the name the manager returns for
			// that ID.
			String ownerName = recordListFileManager.getStaffName(strStaffId);
			String strUpdate = data[2];
			String strRecListName = data[3];
			String strNumRec = data[4];
			
			// Rows are numbered from 1: the third row (i = 2) starts its line with a newline, a
			// space and "3", followed by the name label and the list name.
			int no = i+1;
			strMail = strMail + "\n "+Integer.toString(no)+" "+messages.getString("RECLIST_BROWSER_NAME_COLUMN") + " " + strRecListName + "," +
				messages.getString("RECLIST_BROWSER_TYPE_COLUMN") + " " + strType+ ", " +
				messages.getString("RECLIST_BROWSER_CREATOR_COLUMN")  + " " +ownerName + "," +
				messages.getString("RECLIST_BROWSER_DATED_COLUMN") + " " + strUpdate + "," +
				messages.getString("RECLIST_BROWSER_NUMC_COLUMN") + " " + strNumRec;
		}
		
		System.out.println(strMail);
		
		// Sending needs only a non-empty To field; the subject may be blank. With an empty
		// recipient a warning is shown and the dialog stays open.
		if(!txtTo.getText().equals("")) {
			MailClient.SendText(txtSubject.getText(),2,txtTo.getText(),strMail);
			
			// After SendText returns, a completion notice is shown and the dialog closes.
			Messenger.info(shell, messages.getString("RECLIST_BROWSER_MSG_TITLE"), messages.getString("RECLIST_BROWSER_EMAIL_SENTMAIL_COMPLETE"));
			shell.dispose();
		} else {
			Messenger.warn(shell, messages.getString("RECLIST_BROWSER_WARNNING_MSG"), messages.getString("RECLIST_BROWSER_EMAIL_MSG"));
		}
	}
}
