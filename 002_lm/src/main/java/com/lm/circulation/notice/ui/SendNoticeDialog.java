/*
 * Modal SWT dialog that shows a patron's details and a notice's subject and body, lets the
 * operator add a note, and reports the choice as a bit set. A caller supplies either a
 * PatronNotice or a NoticeRecord through an open overload; open() then builds the widgets, fills
 * them in loadDataToScreen, and runs the event loop until the shell is disposed. The listeners
 * change the shared result field: bit 0 (value 1) means show the next dialog and bit 1 (value 2)
 * means submit, reached by the action button or by printing a letter. The typed note is copied
 * into the notice's last note on action or print.
 */
package com.lm.circulation.notice.ui;

import com.lm.circulation.common.model.NoticeRecord;
import com.lm.circulation.notice.CircNoticeOperator;
import com.lm.circulation.notice.PatronNotice;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.report.ReportBuilder;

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

public class SendNoticeDialog extends Dialog {
	public SendNoticeDialog(Shell parent, int style) {
		super(parent, style);
	}

	public SendNoticeDialog(Shell parent) {
		this(parent, SWT.NONE);
	}

	public int open(PatronNotice ptnNotice) {
		this.ptnNotice = ptnNotice;
		return open();
	}

	@Deprecated
	public int open(NoticeRecord notice) {
		// No button text is set here, so the default label is used, and the show-next box is
		// hidden.
		this.notice = notice;
		this.multiDialog = false;
		return open();
	}

	public int open(NoticeRecord notice, String actionButtonText, boolean isFirstSend) {
		this.notice = notice;
		this.actionButtonText = actionButtonText;
		// When this is not the first send, multiDialog keeps its current value (true by default),
		// so the show-next checkbox is shown.
		if (isFirstSend)
			this.multiDialog = false;
		return open();
	}

	protected int open() {
		if (actionButtonText == null)
			actionButtonText = "Action";
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Standard SWT modal loop: blocks here dispatching events until a listener closes the
		// shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// Printing a letter does not close the dialog, so its submit bit is added on exit; for
		// example a result of 1 after printing is returned as 3.
		if (alreadyPrint) {
			result = result | 1 << 1;
		}
		return result;
	}

	protected void createContents() {
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setSize(754, 800);
		// Label texts come from a bundle chosen by the configured language and country.
		this.messages = ResourceBundle.getBundle("com.lm.circulation.notice.message.MessagesBundleNotice",
				new Locale(Config.getLanguage(), Config.getCountry()));

		shell.setText(messages.getString("LowTechSendNoticeDialog.title"));

		txtAddr = new Text(shell, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		// fd_txtAddr is created now but its attachments are filled in further down, once
		// txtUnivId, lblAddr and txtBarcode exist to attach to.
		FormData fd_txtAddr = new FormData();
		txtAddr.setLayoutData(fd_txtAddr);

		Label lblPatron = new Label(shell, SWT.NONE);

		FormData fd_lblPatron = new FormData();
		// FormAttachment(0, n) is an offset of n pixels from the top or left edge; (100, -n), used
		// further down, is n pixels in from the bottom or right edge.
		fd_lblPatron.bottom = new FormAttachment(0, 35);
		fd_lblPatron.top = new FormAttachment(0, 10);
		fd_lblPatron.right = new FormAttachment(0, 125);
		fd_lblPatron.left = new FormAttachment(0, 10);
		lblPatron.setLayoutData(fd_lblPatron);

		Label lblUnivId = new Label(shell, SWT.NONE);
		FormData fd_lblUnivId = new FormData();
		fd_lblUnivId.right = new FormAttachment(lblPatron, 0, SWT.RIGHT);
		fd_lblUnivId.bottom = new FormAttachment(lblPatron, 30, SWT.BOTTOM);
		fd_lblUnivId.top = new FormAttachment(lblPatron, 5, SWT.BOTTOM);
		fd_lblUnivId.left = new FormAttachment(lblPatron, 0, SWT.LEFT);

		lblUnivId.setLayoutData(fd_lblUnivId);

		txtPatron = new Text(shell, SWT.BORDER);
		FormData fd_txtPatron = new FormData();
		fd_txtPatron.right = new FormAttachment(0, 380);
		fd_txtPatron.bottom = new FormAttachment(lblPatron, 0, SWT.BOTTOM);
		fd_txtPatron.top = new FormAttachment(lblPatron, 0, SWT.TOP);
		fd_txtPatron.left = new FormAttachment(lblPatron, 5, SWT.RIGHT);
		txtPatron.setLayoutData(fd_txtPatron);

		txtUnivId = new Text(shell, SWT.BORDER);
		fd_txtAddr.bottom = new FormAttachment(txtUnivId, 180, SWT.BOTTOM);
		fd_txtAddr.top = new FormAttachment(txtUnivId, 5, SWT.BOTTOM);
		FormData fd_txtUnivId = new FormData();
		fd_txtUnivId.bottom = new FormAttachment(lblUnivId, 0, SWT.BOTTOM);
		fd_txtUnivId.right = new FormAttachment(txtPatron, 0, SWT.RIGHT);
		fd_txtUnivId.top = new FormAttachment(txtPatron, 5, SWT.BOTTOM);
		fd_txtUnivId.left = new FormAttachment(lblUnivId, 5, SWT.RIGHT);
		txtUnivId.setLayoutData(fd_txtUnivId);

		Label lblAddr = new Label(shell, SWT.NONE);
		fd_txtAddr.left = new FormAttachment(lblAddr, 5, SWT.RIGHT);
		FormData fd_lblAddr = new FormData();
		fd_lblAddr.bottom = new FormAttachment(0, 95);
		fd_lblAddr.right = new FormAttachment(lblUnivId, 0, SWT.RIGHT);
		fd_lblAddr.top = new FormAttachment(lblUnivId, 5, SWT.BOTTOM);
		fd_lblAddr.left = new FormAttachment(lblUnivId, 0, SWT.LEFT);

		lblAddr.setLayoutData(fd_lblAddr);

		Label lblRFId = new Label(shell, SWT.NONE);
		lblRFId.setText("RFID");
		FormData fd_lblRFId = new FormData();
		fd_lblRFId.right = new FormAttachment(0, 495);
		fd_lblRFId.left = new FormAttachment(txtUnivId, 5, SWT.RIGHT);
		fd_lblRFId.bottom = new FormAttachment(txtPatron, 0, SWT.BOTTOM);
		fd_lblRFId.top = new FormAttachment(txtPatron, 0, SWT.TOP);
		lblRFId.setLayoutData(fd_lblRFId);

		Label lblBarcode = new Label(shell, SWT.NONE);
		FormData fd_lblBarcode = new FormData();
		fd_lblBarcode.bottom = new FormAttachment(txtUnivId, 0, SWT.BOTTOM);
		fd_lblBarcode.right = new FormAttachment(lblRFId, 0, SWT.RIGHT);
		fd_lblBarcode.top = new FormAttachment(lblRFId, 5, SWT.BOTTOM);
		fd_lblBarcode.left = new FormAttachment(lblRFId, 0, SWT.LEFT);
		lblBarcode.setLayoutData(fd_lblBarcode);

		txtRFId = new Text(shell, SWT.BORDER);
		FormData fd_txtRFId = new FormData();
		fd_txtRFId.right = new FormAttachment(100, -10);
		fd_txtRFId.bottom = new FormAttachment(lblRFId, 0, SWT.BOTTOM);
		fd_txtRFId.top = new FormAttachment(lblRFId, 0, SWT.TOP);
		fd_txtRFId.left = new FormAttachment(lblRFId, 5, SWT.RIGHT);
		txtRFId.setLayoutData(fd_txtRFId);

		txtBarcode = new Text(shell, SWT.BORDER);
		fd_txtAddr.right = new FormAttachment(txtBarcode, 0, SWT.RIGHT);
		FormData fd_txtBarcode = new FormData();
		fd_txtBarcode.right = new FormAttachment(txtRFId, 0, SWT.RIGHT);
		// The top is 25 pixels above lblBarcode's bottom, so the field gets the same 25-pixel
		// height as the labels.
		fd_txtBarcode.top = new FormAttachment(lblBarcode, -25, SWT.BOTTOM);
		fd_txtBarcode.bottom = new FormAttachment(lblBarcode, 0, SWT.BOTTOM);
		fd_txtBarcode.left = new FormAttachment(lblBarcode, 5, SWT.RIGHT);
		txtBarcode.setLayoutData(fd_txtBarcode);

		Label lblPhone = new Label(shell, SWT.NONE);
		FormData fd_lblPhone = new FormData();
		fd_lblPhone.bottom = new FormAttachment(txtAddr, 30, SWT.BOTTOM);
		fd_lblPhone.right = new FormAttachment(txtAddr, -5, SWT.LEFT);
		fd_lblPhone.top = new FormAttachment(txtAddr, 5, SWT.BOTTOM);
		fd_lblPhone.left = new FormAttachment(0, 5);
		lblPhone.setLayoutData(fd_lblPhone);

		txtPhone = new Text(shell, SWT.BORDER);
		FormData fd_txtPhone = new FormData();
		fd_txtPhone.bottom = new FormAttachment(lblPhone, 0, SWT.BOTTOM);
		fd_txtPhone.right = new FormAttachment(0, 440);
		fd_txtPhone.top = new FormAttachment(txtAddr, 5, SWT.BOTTOM);
		fd_txtPhone.left = new FormAttachment(lblPhone, 5, SWT.RIGHT);
		txtPhone.setLayoutData(fd_txtPhone);

		Button btnClose = new Button(shell, SWT.FLAT);

		FormData fd_btnClose = new FormData();
		// Close sits in the bottom-right corner, 88 pixels from the right edge and 35 from the
		// bottom.
		fd_btnClose.left = new FormAttachment(100, -88);
		fd_btnClose.top = new FormAttachment(100, -35);
		fd_btnClose.bottom = new FormAttachment(100, -10);
		fd_btnClose.right = new FormAttachment(txtAddr, 0, SWT.RIGHT);

		btnClose.setLayoutData(fd_btnClose);
		btnClose.setText("&Close");

		Label lblMessage = new Label(shell, SWT.NONE);

		FormData fd_lblMessage = new FormData();
		fd_lblMessage.left = new FormAttachment(lblAddr, 0, SWT.LEFT);
		fd_lblMessage.bottom = new FormAttachment(lblPhone, 30, SWT.BOTTOM);
		fd_lblMessage.top = new FormAttachment(lblPhone, 5, SWT.BOTTOM);
		fd_lblMessage.right = new FormAttachment(lblPhone, 120, SWT.LEFT);
		lblMessage.setLayoutData(fd_lblMessage);

		txtMessage = new Text(shell, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		FormData fd_txtMessage = new FormData();
		fd_txtMessage.top = new FormAttachment(lblMessage, 5, SWT.BOTTOM);
		fd_txtMessage.bottom = new FormAttachment(lblMessage, 300, SWT.BOTTOM);
		fd_txtMessage.left = new FormAttachment(lblMessage, 0, SWT.LEFT);
		fd_txtMessage.right = new FormAttachment(btnClose, 0, SWT.RIGHT);
		txtMessage.setLayoutData(fd_txtMessage);

		Label lblAdditionalMsg = new Label(shell, SWT.NONE);
		FormData fd_lblAdditionalMsg = new FormData();
		fd_lblAdditionalMsg.top = new FormAttachment(txtMessage, 10, SWT.BOTTOM);
		fd_lblAdditionalMsg.bottom = new FormAttachment(txtMessage, 30, SWT.BOTTOM);
		fd_lblAdditionalMsg.left = new FormAttachment(lblAddr, 0, SWT.LEFT);
		fd_lblAdditionalMsg.right = new FormAttachment(lblPhone, 130, SWT.LEFT);
		lblAdditionalMsg.setLayoutData(fd_lblAdditionalMsg);

		txtAdditionalMsg = new Text(shell, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);

		FormData fd_txtAdditionalMsg = new FormData();
		fd_txtAdditionalMsg.top = new FormAttachment(lblAdditionalMsg, 5, SWT.BOTTOM);
		fd_txtAdditionalMsg.bottom = new FormAttachment(lblAdditionalMsg, 70, SWT.BOTTOM);
		fd_txtAdditionalMsg.left = new FormAttachment(lblAdditionalMsg, 0, SWT.LEFT);
		fd_txtAdditionalMsg.right = new FormAttachment(btnClose, 0, SWT.RIGHT);
		txtAdditionalMsg.setLayoutData(fd_txtAdditionalMsg);

		showNextButton = new Button(shell, SWT.CHECK);
		FormData fd_showNextButton = new FormData();
		fd_showNextButton.top = new FormAttachment(txtAdditionalMsg, 10, SWT.BOTTOM);
		fd_showNextButton.bottom = new FormAttachment(txtAdditionalMsg, 20, SWT.BOTTOM);
		fd_showNextButton.left = new FormAttachment(txtAdditionalMsg, 0, SWT.LEFT);
		fd_showNextButton.right = new FormAttachment(txtAdditionalMsg, 200, SWT.LEFT);
		showNextButton.setLayoutData(fd_showNextButton);
		// Ticked by default, matching bit 0, which is already set in the initial result of 1.
		showNextButton.setSelection(true);
		// Hidden unless multiDialog is true, that is, except on the repeat-send path of the
		// three-argument open.
		showNextButton.setVisible(multiDialog);

		printLetterButton = new Button(shell, SWT.FLAT);
		FormData fd_btnPrintLetter = new FormData();
		// Print Letter and the action button occupy the same spot. loadDataToScreen shows at most
		// one, chosen by the notice's method (or the patron's comm preference) 'l' or 'e'. With any
		// other value both stay hidden and only Close is left.
		fd_btnPrintLetter.left = new FormAttachment(100, -213);
		fd_btnPrintLetter.bottom = new FormAttachment(btnClose, 0, SWT.BOTTOM);
		fd_btnPrintLetter.right = new FormAttachment(btnClose, -5, SWT.LEFT);
		fd_btnPrintLetter.top = new FormAttachment(btnClose, 0, SWT.TOP);
		printLetterButton.setLayoutData(fd_btnPrintLetter);
		printLetterButton.setText("&Print Letter");
		printLetterButton.setVisible(false);

		actionButton = new Button(shell, SWT.FLAT);

		FormData fd_sendEmailButton = new FormData();
		fd_sendEmailButton.left = new FormAttachment(100, -213);
		fd_sendEmailButton.bottom = new FormAttachment(btnClose, 0, SWT.BOTTOM);
		fd_sendEmailButton.right = new FormAttachment(btnClose, -5, SWT.LEFT);
		fd_sendEmailButton.top = new FormAttachment(btnClose, 0, SWT.TOP);

		actionButton.setLayoutData(fd_sendEmailButton);
		actionButton.setText(actionButtonText);
		actionButton.setVisible(false);

		lblBarcode.setText(messages.getString("LowTechSendNoticeDialog.lblBarcode"));
		lblMessage.setText(messages.getString("LowTechSendNoticeDialog.lblMessage"));
		lblAdditionalMsg.setText(messages.getString("LowTechSendNoticeDialog.lblAdditionalMsg"));
		lblPatron.setText(messages.getString("LowTechSendNoticeDialog.lblPatron"));
		lblPhone.setText(messages.getString("LowTechSendNoticeDialog.lblPhone"));
		lblUnivId.setText(messages.getString("LowTechSendNoticeDialog.lblUnivId"));
		lblAddr.setText(messages.getString("LowTechSendNoticeDialog.lblAddr"));
		showNextButton.setText(messages.getString("LowTechSendNoticeDialog.showNextButton"));

		// The shared control properties are applied after the labels have their texts.
		ConfigGui.setControlProperties(shell.getChildren());
		ConfigGui.setControlProperties(shell);

		// Every text field except txtAdditionalMsg is read-only, so the additional note is the
		// only input the operator can change.
		this.txtBarcode.setEditable(false);
		this.txtMessage.setEditable(false);
		this.txtPatron.setEditable(false);
		this.txtPhone.setEditable(false);
		this.txtUnivId.setEditable(false);
		this.txtAddr.setEditable(false);
		this.txtRFId.setEditable(false);
		// Fills the fields before the listeners are attached; the button visibility chosen there
		// decides which action the operator can take.
		loadDataToScreen();

		showNextButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Ticking sets bit 0; unticking masks the result down to bit 1, so a submit
				// already recorded is kept. For example, 3 becomes 2.
				if (showNextButton.getSelection()) {
					result = result | 1;
				} else {
					result = result & (1 << 1);
				}
			}
		});

		printLetterButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Builds a letter from the NoticeLetter template: the first array holds the name,
				// the address lines and a phone line, and the second holds the notice text plus
				// the note from getMessage.
				ReportBuilder rptBuilder = new ReportBuilder();
				rptBuilder.setJasperFile("./reporttemplate/circulation/NoticeLetter.jrxml");
				rptBuilder.setTemplateParam("FullName", txtPatron.getText());
				rptBuilder.generateJPReport(new String[] {
						txtPatron.getText() + "\n" + txtAddr.getText() + "\n"
								+ messages.getString("LowTechSendNoticeDialog.lblPhone") + " : " + txtPhone.getText() }

						, new String[] { getMessage() });
				rptBuilder.showReportDlg(shell);
				// Marks the notice as handled without closing; open() turns this into the submit
				// bit.
				alreadyPrint = true;
				if (notice != null)
					notice.setLastNote(txtAdditionalMsg.getText());
			}
		});

		actionButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Records submit, keeps the note and closes; what submitting does is left to the
				// caller.
				result = result | (1 << 1);
				if (notice != null)
					notice.setLastNote(txtAdditionalMsg.getText());
				shell.close();
			}
		});

		btnClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Closes without touching result, so only the show-next bit comes back, plus
				// submit if a letter was printed.
				shell.close();
			}
		});

		// Hook for subclasses; it is empty here.
		controlContents();
	}

	private String getMessage() {
		// The notice text and the operator's note are separated by a blank line; the result is the
		// body of the printed letter.
		StringBuffer sb = new StringBuffer();
		sb.append(txtMessage.getText());
		sb.append("\n\n");
		sb.append(txtAdditionalMsg.getText());
		return sb.toString();
	}

	private void loadDataToScreen() {
		// A PatronNotice set through open(PatronNotice) takes priority; otherwise the notice's
		// patron record is read, so one of the two must be set before the dialog opens.
		if (ptnNotice != null) {
			txtPatron.setText(ptnNotice.getTitle() + " " + ptnNotice.getFname() + " " + ptnNotice.getLname());
			txtRFId.setText(ptnNotice.getRfid());
			txtUnivId.setText(ptnNotice.getUnivid());
			txtBarcode.setText(ptnNotice.getBarcode());
			// The address lines are stacked one per line, and the two phone numbers are joined
			// with a comma.
			txtAddr.setText(ptnNotice.getAddress1() + "\n" + ptnNotice.getAddress2() + "\n" + ptnNotice.getAddress3());
			txtPhone.setText(ptnNotice.getPhone1() + ", " + ptnNotice.getPhone2());
			txtMessage.setText(ptnNotice.getSubject() + "\n" + ptnNotice.getMessage());
			// Only 'e' shows the action button and only 'l' shows Print Letter.
			if (ptnNotice.getCommPref() == 'e') {
				actionButton.setVisible(true);
			} else if (ptnNotice.getCommPref() == 'l') {
				printLetterButton.setVisible(true);
				printLetterButton.setEnabled(true);
			}
		} else {
			// The subject and body are rebuilt from the message code and the notice rather than
			// read from stored text.
			CircNoticeOperator noticeCommon = new CircNoticeOperator();
			txtPatron.setText(notice.getPatron().getTitle() + " " + notice.getPatron().getFname() + " "
					+ notice.getPatron().getLname());
			txtRFId.setText(notice.getPatron().getRfid());
			txtUnivId.setText(notice.getPatron().getUnivid());
			txtBarcode.setText(notice.getPatron().getBarcode());
			txtAddr.setText(notice.getPatron().getAddress1() + "\n" + notice.getPatron().getAddress2() + "\n"
					+ notice.getPatron().getAddress3());
			txtPhone.setText(notice.getPatron().getPhone1() + ", " + notice.getPatron().getPhone2());
			txtMessage.setText(
					noticeCommon.prepareSubject(notice.getMsgCode()) + "\n" + noticeCommon.prepareBodyMessage(notice));
			// A saved note from an earlier send is reloaded so the operator can edit it.
			if (notice.getLastNote() != null && notice.getLastNote().length() > 0) {
				txtAdditionalMsg.setText(notice.getLastNote());
			}
			if (notice.getMethod() == 'e') {
				actionButton.setVisible(true);
			} else if (notice.getMethod() == 'l' || notice.getPatron().getCommPref() == 'l') {
				printLetterButton.setVisible(true);
				printLetterButton.setEnabled(true);
			}
		}
	}

	protected void controlContents() {

	}

	protected Shell shell;
	private String actionButtonText;
	/**
	 * True by default; only the single-NoticeRecord open and a first send clear it.
	 */
	private boolean multiDialog = true;
	protected boolean alreadyPrint = false;
	private ResourceBundle messages;
	private PatronNotice ptnNotice;
	protected NoticeRecord notice;
	/**
	 * Starts at 1: show-next set, submit clear.
	 */
	private int result = 1;

	private Text txtAdditionalMsg;
	private Text txtMessage;

	private Text txtPhone;

	private Text txtBarcode;
	private Text txtRFId;
	private Text txtUnivId;
	private Text txtPatron;

	private Text txtAddr;

	protected Button printLetterButton;
	protected Button actionButton;
	private Button showNextButton;
}
