/*
 * Shows one patron message in a modal SWT dialog and, in reply mode, lets staff write and save a
 * reply to it. open builds the widgets through createContents, which lays them out with form
 * attachments, calls firstLoad to read the record for msgId and fill the fields for the chosen
 * mode, and only then wires the OK and Cancel listeners. In detail mode the reply area is disabled
 * and shows the stored reply, plus a fee read back from the fine table. In reply mode it shows the
 * current staff member and the system date. Saving writes the reply, records an optional fee for
 * photocopy requests, commits, and sends a notice to the patron.
 */
package com.lm.management.admin.patroncommn.ui;

import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.common.model.PatronCommnRecord;
import com.lm.circulation.fine.impl.FineAction;
import com.lm.circulation.notice.NoticeOperator;
import com.lm.circulation.notice.PatronMsgNoticeModel;
import com.lm.circulation.notice.TextSubstituteNoticeModel;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.StaffOperator;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.lmoperator.view.TextAndStyledTextOperator;
import com.lm.common.misc.Messenger;
import com.lm.management.admin.patroncommn.impl.DBConnectorForPatronCommn;
import com.lm.management.admin.patroncommn.impl.PatronCommnConstant;
import com.lm.management.admin.patroncommn.impl.PatronCommnLogic;
import com.swtdesigner.SWTResourceManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for reply message, question or function request about book, library service etc.
 */
public class ReplyPatronDialog extends Dialog {

	/**
	 * Kept as a field, unlike the patron group, so firstLoad can disable the whole reply area in
	 * detail mode.
	 */
	private Group replyMessageGroup;
	/**
	 * Fee entry, enabled in reply mode only for photocopy and inter-loan messages; it is parsed
	 * with Double.parseDouble on save.
	 */
	private Text txtPrice;
	/**
	 * Shows the sender as "id - full name" or just "-1"; the OK listener stores the text before "
	 * - " as the staff ID.
	 */
	private Text txtStaff;
	private Text txtDateReply;
	private Text txtMsgReply;
	private Text txtSubjectReply;
	private Text txtSubjectRecv;
	private Text txtDateRecv;
	/**
	 * Shows the patron as "id - full name"; the OK listener parses the part before " - " back into
	 * an integer patron ID for the fee.
	 */
	private Text txtPatron;
	private Text txtMsgRecv;
	private Button okButton;
	private Button cancelButton;

	protected Shell shell;
	protected Object result;

	// Mode of this dialog
	public static char MODE_DETAIL = 'd';
	public static char MODE_REPLY = 'r';

	private char operationMode; // the dialog mode: view detail or reply
	private int msgId; // the ID of the message corresponding to the current patron
	
	/**
	 * Stays null until firstLoad succeeds; the OK listener reads its message type and patron ID,
	 * so it relies on firstLoad having run first.
	 */
	private PatronCommnRecord patronCommn = null; // content of the tuple of msgId
	
	/** Language resource bundle. */
	private ResourceBundle messages;

	/**
	 * Create the dialog.
	 * @param parent Parent shell
	 * @param style SWT style
	 * @param msgId ID of the patron message
	 * @param operationMode Dialog mode, MODE_DETAIL or MODE_REPLY
	 */
	public ReplyPatronDialog(Shell parent, int style, int msgId, char operationMode) {
		super(parent, style);
		this.msgId = msgId;
		this.operationMode = operationMode;
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		createContents();
		if (shell.isDisposed()) {
			// If firstLoad closed the shell after a load error, the dialog returns at once without
			// opening.
			return result;
		}
		shell.open();
		shell.layout();

		Display display = getParent().getDisplay();
		// Standard SWT modal loop: it blocks the caller, dispatching events until the shell is
		// disposed by Cancel, the window close box or a load error.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		return result;
	}

	protected void createContents() {
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// open.
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		shell.setLayout(new FormLayout());
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setSize(616, 489);
		// The bundle must be loaded before any getString call below, since every label text is
		// looked up through it.
		messages = PatronCommnLogic.getResourceBundle();
		shell.setText(messages.getString("ReplyPatronDialog.title"));


		final Group patronMessageGroup = new Group(shell, SWT.NONE);
		patronMessageGroup.setLayout(new FormLayout());
		FormData fd_patronMessageGroup = new FormData();
		// Offsets against 0 are absolute pixels, so this group spans y=10 to y=205; the right edge
		// uses (100, -10), which keeps it 10 pixels from the shell's right side.
		fd_patronMessageGroup.bottom = new FormAttachment(0, 205);
		fd_patronMessageGroup.top = new FormAttachment(0, 10);
		fd_patronMessageGroup.right = new FormAttachment(100, -10);
		fd_patronMessageGroup.left = new FormAttachment(0, 10);
		patronMessageGroup.setLayoutData(fd_patronMessageGroup);
		patronMessageGroup.setBackground(Config.getTheme().getBgBase());
		patronMessageGroup.setFont(Config.getTheme().getFontBold());
		patronMessageGroup.setText("Patron message");

		final Label lblPatron = new Label(patronMessageGroup, SWT.NONE);
		final FormData fd_lblPatron = new FormData();
		fd_lblPatron.bottom = new FormAttachment(0, 33);
		fd_lblPatron.top = new FormAttachment(0, 9);
		fd_lblPatron.right = new FormAttachment(0, 89);
		fd_lblPatron.left = new FormAttachment(0, 12);
		lblPatron.setLayoutData(fd_lblPatron);
		lblPatron.setBackground(Config.getTheme().getBgBase());
		lblPatron.setFont(Config.getTheme().getFontText());
		lblPatron.setText(messages.getString("PtnId"));
		
		final Label lblDateRecv = new Label(patronMessageGroup, SWT.NONE);
		final FormData fd_lblDateRecv = new FormData();
		fd_lblDateRecv.bottom = new FormAttachment(0, 63);
		fd_lblDateRecv.top = new FormAttachment(0, 39);
		fd_lblDateRecv.right = new FormAttachment(0, 88);
		fd_lblDateRecv.left = new FormAttachment(0, 12);
		lblDateRecv.setLayoutData(fd_lblDateRecv);
		lblDateRecv.setBackground(Config.getTheme().getBgBase());
		lblDateRecv.setFont(Config.getTheme().getFontText());
		lblDateRecv.setText(messages.getString("Sent"));
	
		final Label lblSubjectRecv = new Label(patronMessageGroup, SWT.NONE);
		final FormData fd_lblSubjectRecv = new FormData();
		fd_lblSubjectRecv.bottom = new FormAttachment(0, 92);
		fd_lblSubjectRecv.top = new FormAttachment(0, 68);
		fd_lblSubjectRecv.right = new FormAttachment(0, 88);
		fd_lblSubjectRecv.left = new FormAttachment(0, 12);
		lblSubjectRecv.setLayoutData(fd_lblSubjectRecv);
		lblSubjectRecv.setBackground(Config.getTheme().getBgBase());
		lblSubjectRecv.setFont(Config.getTheme().getFontText());
		lblSubjectRecv.setText(messages.getString("Subject"));
	
		final Label lblMsgRecv = new Label(patronMessageGroup, SWT.NONE);
		final FormData fd_lblMsgRecv = new FormData();
		fd_lblMsgRecv.bottom = new FormAttachment(0, 121);
		fd_lblMsgRecv.top = new FormAttachment(0, 97);
		fd_lblMsgRecv.right = new FormAttachment(0, 79);
		fd_lblMsgRecv.left = new FormAttachment(0, 12);
		lblMsgRecv.setLayoutData(fd_lblMsgRecv);
		lblMsgRecv.setBackground(Config.getTheme().getBgBase());
		lblMsgRecv.setFont(Config.getTheme().getFontText());
		lblMsgRecv.setText(messages.getString("Content"));
	
		txtMsgRecv = new Text(patronMessageGroup, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.READ_ONLY | SWT.WRAP);
		final FormData fd_txtMsgRecv = new FormData();
		fd_txtMsgRecv.bottom = new FormAttachment(0, 167);
		fd_txtMsgRecv.top = new FormAttachment(0, 97);
		fd_txtMsgRecv.right = new FormAttachment(0, 577);
		fd_txtMsgRecv.left = new FormAttachment(0, 92);
		txtMsgRecv.setLayoutData(fd_txtMsgRecv);
		txtMsgRecv.setBackground(Config.getTheme().getBgBase());
		txtMsgRecv.setFont(Config.getTheme().getFontText());
	
		txtPatron = new Text(patronMessageGroup, SWT.READ_ONLY | SWT.BORDER);
		txtPatron.setForeground(SWTResourceManager.getColor(0, 0, 0));
		final FormData fd_txtPatron = new FormData();
		fd_txtPatron.bottom = new FormAttachment(0, 33);
		fd_txtPatron.top = new FormAttachment(0, 9);
		fd_txtPatron.right = new FormAttachment(0, 577);
		fd_txtPatron.left = new FormAttachment(0, 92);
		txtPatron.setLayoutData(fd_txtPatron);
		txtPatron.setBackground(Config.getTheme().getBgBase());
		txtPatron.setFont(Config.getTheme().getFontText());
		
		txtDateRecv = new Text(patronMessageGroup, SWT.READ_ONLY | SWT.BORDER);
		final FormData fd_txtDateRecv = new FormData();
		fd_txtDateRecv.bottom = new FormAttachment(0, 62);
		fd_txtDateRecv.top = new FormAttachment(0, 38);
		fd_txtDateRecv.right = new FormAttachment(0, 577);
		fd_txtDateRecv.left = new FormAttachment(0, 92);
		txtDateRecv.setLayoutData(fd_txtDateRecv);
		txtDateRecv.setBackground(Config.getTheme().getBgBase());
		txtDateRecv.setFont(Config.getTheme().getFontText());
	
		txtSubjectRecv = new Text(patronMessageGroup, SWT.READ_ONLY | SWT.BORDER);
		final FormData fd_txtSubjectRecv = new FormData();
		fd_txtSubjectRecv.bottom = new FormAttachment(0, 91);
		fd_txtSubjectRecv.top = new FormAttachment(0, 67);
		fd_txtSubjectRecv.right = new FormAttachment(0, 577);
		fd_txtSubjectRecv.left = new FormAttachment(0, 92);
		txtSubjectRecv.setLayoutData(fd_txtSubjectRecv);
		txtSubjectRecv.setBackground(Config.getTheme().getBgBase());
		txtSubjectRecv.setFont(Config.getTheme().getFontText());
	
		replyMessageGroup = new Group(shell, SWT.NONE);
		replyMessageGroup.setLayout(new FormLayout());
		final FormData formReplyMsgGroup = new FormData();
		// Attached to the patron group's bottom edge: it starts 5 pixels below it and ends 220
		// below it, giving a height of 215 pixels.
		formReplyMsgGroup.bottom = new FormAttachment(patronMessageGroup, 220, SWT.BOTTOM);
		formReplyMsgGroup.top = new FormAttachment(patronMessageGroup, 5, SWT.BOTTOM);
		formReplyMsgGroup.right = new FormAttachment(patronMessageGroup, 0, SWT.RIGHT);
		formReplyMsgGroup.left = new FormAttachment(0, 10);
		replyMessageGroup.setLayoutData(formReplyMsgGroup);
		replyMessageGroup.setBackground(Config.getTheme().getBgBase());
		replyMessageGroup.setFont(Config.getTheme().getFontBold());
		replyMessageGroup.setText("Reply message");
		
		final Label lblSubjectReply = new Label(replyMessageGroup, SWT.NONE);
		final FormData fd_lblSubjectReply = new FormData();
		// This FormData is registered while still empty; its attachments are filled in after
		// lblDateReply exists. FormLayout reads the data when the layout runs, so the later
		// assignments still take effect.
		lblSubjectReply.setLayoutData(fd_lblSubjectReply);
		lblSubjectReply.setBackground(Config.getTheme().getBgBase());
		lblSubjectReply.setFont(Config.getTheme().getFontText());
		lblSubjectReply.setText(messages.getString("Subject"));
	
		txtSubjectReply = new Text(replyMessageGroup, SWT.BORDER);
		txtSubjectReply.setBackground(Config.getTheme().getBgTable());
		txtSubjectReply.forceFocus();
		final FormData fd_txtSubjectReply = new FormData();
		fd_txtSubjectReply.left = new FormAttachment(lblSubjectReply, 5, SWT.RIGHT);
		txtSubjectReply.setLayoutData(fd_txtSubjectReply);
		txtSubjectReply.setFont(Config.getTheme().getFontText());
		// Typing stops at 42 characters; the message body below is capped at 341.
		txtSubjectReply.setTextLimit(42);
		
		final Label lblMsgReply = new Label(replyMessageGroup, SWT.NONE);
		final FormData fd_lblMsgReply = new FormData();
		fd_lblMsgReply.bottom = new FormAttachment(lblSubjectReply, 29, SWT.BOTTOM);
		fd_lblMsgReply.top = new FormAttachment(lblSubjectReply, 5, SWT.BOTTOM);
		fd_lblMsgReply.right = new FormAttachment(lblSubjectReply, 0, SWT.RIGHT);
		fd_lblMsgReply.left = new FormAttachment(lblSubjectReply, 0, SWT.LEFT);
		lblMsgReply.setLayoutData(fd_lblMsgReply);
		lblMsgReply.setBackground(Config.getTheme().getBgBase());
		lblMsgReply.setFont(Config.getTheme().getFontText());
		lblMsgReply.setText(messages.getString("Content"));
	
		txtMsgReply = new Text(replyMessageGroup, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		txtMsgReply.setBackground(Config.getTheme().getBgTable());
		final FormData fd_txtMsgReply = new FormData();
		fd_txtMsgReply.right = new FormAttachment(txtSubjectReply, 0, SWT.RIGHT);
		fd_txtMsgReply.bottom = new FormAttachment(txtSubjectReply, 75, SWT.BOTTOM);
		fd_txtMsgReply.top = new FormAttachment(txtSubjectReply, 5, SWT.BOTTOM);
		fd_txtMsgReply.left = new FormAttachment(lblMsgReply, 5, SWT.RIGHT);
		txtMsgReply.setLayoutData(fd_txtMsgReply);
		txtMsgReply.setFont(Config.getTheme().getFontText());
		txtMsgReply.setTextLimit(341);

		txtDateReply = new Text(replyMessageGroup, SWT.READ_ONLY | SWT.BORDER);
		// The subject field's vertical position and right edge depend on txtDateReply, so these
		// attachments can only be set once that control exists. The reply rows chain downward from
		// the top: staff, then date, then subject, then message.
		fd_txtSubjectReply.right = new FormAttachment(txtDateReply, 0, SWT.RIGHT);
		fd_txtSubjectReply.bottom = new FormAttachment(txtDateReply, 29, SWT.BOTTOM);
		fd_txtSubjectReply.top = new FormAttachment(txtDateReply, 5, SWT.BOTTOM);
		final FormData fd_txtDateReply = new FormData();
		txtDateReply.setLayoutData(fd_txtDateReply);
		txtDateReply.setBackground(Config.getTheme().getBgBase());
		txtDateReply.setFont(Config.getTheme().getFontText());

		txtStaff = new Text(replyMessageGroup, SWT.BORDER);
		fd_txtDateReply.right = new FormAttachment(txtStaff, 0, SWT.RIGHT);
		fd_txtDateReply.bottom = new FormAttachment(txtStaff, 29, SWT.BOTTOM);
		fd_txtDateReply.top = new FormAttachment(txtStaff, 5, SWT.BOTTOM);
		final FormData fd_txtStaff = new FormData();
		fd_txtStaff.right = new FormAttachment(100, -5);
		// Staff row sits at the top of the reply group, 5 to 29 pixels, with its right edge 5
		// pixels inside the group.
		fd_txtStaff.bottom = new FormAttachment(0, 29);
		fd_txtStaff.top = new FormAttachment(0, 5);
		txtStaff.setLayoutData(fd_txtStaff);
		txtStaff.setFont(Config.getTheme().getFontText());
		txtStaff.setBackground(Config.getTheme().getBgBase());

		final Label lblStaff = new Label(replyMessageGroup, SWT.NONE);
		fd_txtStaff.left = new FormAttachment(lblStaff, 5, SWT.RIGHT);
		final FormData fd_lblStaff = new FormData();
		fd_lblStaff.right = new FormAttachment(0, 80);
		fd_lblStaff.bottom = new FormAttachment(0, 29);
		fd_lblStaff.top = new FormAttachment(0, 5);
		fd_lblStaff.left = new FormAttachment(0, 5);
		lblStaff.setLayoutData(fd_lblStaff);
		lblStaff.setFont(Config.getTheme().getFontText());
		lblStaff.setBackground(Config.getTheme().getBgBase());
		lblStaff.setText(messages.getString("Sender"));

		final Label lblDateReply = new Label(replyMessageGroup, SWT.NONE);
		// The subject label is placed one 24-pixel row below the date label, at the same left and
		// right edges, so all reply labels share one column.
		fd_lblSubjectReply.bottom = new FormAttachment(lblDateReply, 29, SWT.BOTTOM);
		fd_lblSubjectReply.top = new FormAttachment(lblDateReply, 5, SWT.BOTTOM);
		fd_lblSubjectReply.right = new FormAttachment(lblDateReply, 0, SWT.RIGHT);
		fd_lblSubjectReply.left = new FormAttachment(lblDateReply, 0, SWT.LEFT);
		fd_txtDateReply.left = new FormAttachment(lblDateReply, 5, SWT.RIGHT);
		final FormData fd_lblDateReply = new FormData();
		fd_lblDateReply.bottom = new FormAttachment(lblStaff, 29, SWT.BOTTOM);
		fd_lblDateReply.top = new FormAttachment(lblStaff, 5, SWT.BOTTOM);
		fd_lblDateReply.right = new FormAttachment(lblStaff, 0, SWT.RIGHT);
		fd_lblDateReply.left = new FormAttachment(lblStaff, 0, SWT.LEFT);
		lblDateReply.setLayoutData(fd_lblDateReply);
		lblDateReply.setFont(Config.getTheme().getFontText());
		lblDateReply.setBackground(Config.getTheme().getBgBase());
		lblDateReply.setText(messages.getString("Sent"));

		txtPrice = new Text(replyMessageGroup, SWT.RIGHT | SWT.BORDER);
		final FormData formData_txtPrice = new FormData();
		// The fee row sits 5 pixels below the reply message box, and its label is aligned to the
		// message label's column.
		formData_txtPrice.bottom = new FormAttachment(txtMsgReply, 29, SWT.BOTTOM);
		formData_txtPrice.top = new FormAttachment(txtMsgReply, 5, SWT.BOTTOM);		
		txtPrice.setLayoutData(formData_txtPrice);
		txtPrice.setFont(Config.getTheme().getFontText());
		txtPrice.setText("");

		final Label lblMoney = new Label(replyMessageGroup, SWT.NONE);
		formData_txtPrice.right = new FormAttachment(lblMoney, 160, SWT.RIGHT);
		formData_txtPrice.left = new FormAttachment(lblMoney, 5, SWT.RIGHT);		
		lblMoney.setBackground(Config.getTheme().getBgBase());
		lblMoney.setFont(Config.getTheme().getFontText());
		
		final FormData formData_lblMoney = new FormData();
		formData_lblMoney.right = new FormAttachment(lblMsgReply, 0, SWT.RIGHT);
		formData_lblMoney.bottom = new FormAttachment(txtMsgReply, 29, SWT.BOTTOM);
		formData_lblMoney.top = new FormAttachment(txtMsgReply, 5, SWT.BOTTOM);
		formData_lblMoney.left = new FormAttachment(lblMsgReply, 0, SWT.LEFT);		
		lblMoney.setLayoutData(formData_lblMoney);
		lblMoney.setText(messages.getString("Total_fee"));
		
		final Label lblBath = new Label(replyMessageGroup, SWT.NONE);
		lblBath.setFont(Config.getTheme().getFontText());

		final FormData fd_lblBath = new FormData();
		// The currency label is aligned with the price field's top and placed 5 to 89 pixels right
		// of the price field.
		fd_lblBath.bottom = new FormAttachment(txtPrice, 24, SWT.TOP);
		fd_lblBath.top = new FormAttachment(txtPrice, 0, SWT.TOP);
		fd_lblBath.right = new FormAttachment(txtPrice, 89, SWT.RIGHT);
		fd_lblBath.left = new FormAttachment(txtPrice, 5, SWT.RIGHT);
		lblBath.setLayoutData(fd_lblBath);
		lblBath.setBackground(Config.getTheme().getBgBase());
		lblBath.setText(messages.getString("Money_Baht"));
	
		okButton = new Button(shell, SWT.FLAT);
		final FormData formOkBtn = new FormData();
		formOkBtn.bottom = new FormAttachment(100, -10);
		formOkBtn.top = new FormAttachment(100, -34);
		// The right edge is the reply group's left edge (x=10) plus 90, so with the left edge at
		// 10 the button is 80 pixels wide, pinned 10 to 34 pixels above the bottom.
		formOkBtn.right = new FormAttachment(replyMessageGroup, 90, SWT.LEFT);
		formOkBtn.left = new FormAttachment(0, 10);
		okButton.setLayoutData(formOkBtn);
		okButton.setFont(Config.getTheme().getFontBold());
		okButton.setText("&Ok");
	
		cancelButton = new Button(shell, SWT.FLAT);
		final FormData formCancelBtn = new FormData();
		formCancelBtn.bottom = new FormAttachment(100, -10);
		formCancelBtn.top = new FormAttachment(100, -34);
		formCancelBtn.right = new FormAttachment(100, -10);
		// Starts at x=522 and ends 10 pixels from the right; with the shell 616 wide that gives
		// about the same width as OK.
		formCancelBtn.left = new FormAttachment(0, 522);
		cancelButton.setLayoutData(formCancelBtn);
		cancelButton.setFont(Config.getTheme().getFontBold());
		cancelButton.setText("&Cancel");
	
		// first load data depend on type of dialog mode
		firstLoad();
		if (shell.isDisposed()) {
			return;
		}
		
		// add listener for save button
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The message body is checked before the subject, and focus goes to whichever
				// field is empty first, so the user fixes one at a time.
				if (txtMsgReply.getText().equals("")){
					Messenger.warn(shell, messages.getString("Msg_Warning_Head"),
							messages.getString("Msg_input_msg"));
					txtMsgReply.forceFocus();
					return;
				}
				if (txtSubjectReply.getText().equals("")){
					Messenger.warn(shell, messages.getString("Msg_Warning_Head"),
							messages.getString("Msg_Subject_Reply_Missing"));
					txtSubjectReply.forceFocus();
					return;
				}
				
				// Order expected by updateMsgComment: message ID, staff ID, reply subject, reply
				// body, reply status code, all as strings.
				String[] dataReply = new String[5];
				dataReply[0] = msgId + "";
				// For "12 - Name" this gives "12". For the plain "-1" case there is no separator,
				// so split returns the whole text "-1".
				dataReply[1] = txtStaff.getText().split(" - ")[0];
				dataReply[2] = txtSubjectReply.getText();
				dataReply[3] = txtMsgReply.getText();
				dataReply[4] = PatronCommnConstant.STATUS_REPLY + "";
				Date replyDate = null;
				try {
					// The returned reply date is reused both as the fee's date and in the patron
					// notice, so the same value links the three.
					replyDate = DBConnectorForPatronCommn.updateMsgComment(dataReply, false);
					// A fee is charged only for photocopy requests and only when a price was
					// entered; an empty price saves the reply with no fine.
					if (patronCommn.getMsgType() == PatronCommnConstant.MSG_PHOTOCOPY_REQ){
						String feeStr = txtPrice.getText();
						int ptnId = Integer.parseInt(txtPatron.getText().split(" - ")[0]);
						if (!feeStr.equals("")){
							FineAction.addFinePhoto(Double.parseDouble(feeStr), ptnId,
									"PhotoCopy", replyDate);
						}				
					} else if (patronCommn.getMsgType() == PatronCommnConstant.MSG_INTER_LOAN_REQ){
						
					}
					// The commit is reached only when neither the update nor the fee call threw;
					// on SQLException control jumps to the catch with nothing committed here.
					DbConfig.getInstance().commit();
					// Disabling OK after a successful save keeps this dialog from writing the same
					// reply a second time.
					okButton.setEnabled(false);
					Messenger.info(
							shell, messages.getString("Msg_Save_Confirm")
							, messages.getString("Msg_Save"));
					// The notice is sent only after the commit and the confirmation message, and
					// only for photocopy requests.
					if (patronCommn.getMsgType() == PatronCommnConstant.MSG_PHOTOCOPY_REQ){						
						// Fill value about fee and reply date
						TextSubstituteNoticeModel subModel = new TextSubstituteNoticeModel();
						subModel.addPercentC(txtPrice.getText()); // fee
						// Timestamp.toString yields the form yyyy-mm-dd hh:mm:ss.f..., so
						// characters 0 to 10 are the date part and 11 to 19 are the hh:mm:ss part.
						Timestamp replyDateTime = new Timestamp(replyDate.getTime());
						subModel.addPercentD(replyDateTime.toString().substring(0, 10)); // date
						subModel.addPercentT(replyDateTime.toString().substring(11, 19)); // time
						PatronMsgNoticeModel ptnMsgNotice = new PatronMsgNoticeModel();
						ptnMsgNotice.setPatronId(patronCommn.getPtnId());
						ptnMsgNotice.setItemId(-1);
						ptnMsgNotice.setMsgCode(3);
						ptnMsgNotice.setSubstituteModel(subModel);
						// The typed reply body travels with the notice as extra text after the
						// substituted fee, date and time.
						ptnMsgNotice.setAdditionMsg(txtMsgReply.getText());
						NoticeOperator notice = new NoticeOperator(shell);
						notice.sendNotice(ptnMsgNotice);
					}
				} catch (SQLException ex) {
					String msg = "SQLException @ReplyReqAndQuestionDialog.addSaveButtonListener";
					Logger.getLogger(this.getClass()).error(msg, ex);
					// The error is logged with its stack trace and shown to the user; the dialog
					// stays open with OK enabled, so the save can be retried.
					Messenger.error(shell, msg);
				}
			}
		});
		
		// add listener for cancel button
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Closing the shell disposes it, which ends the event loop in open.
				shell.close();
			}
		});
	}

	/**
	 * Call first loading of data for this dialog.
	 */
	private void firstLoad (){
		// Sender and reply date are always display-only; in reply mode they are filled from the
		// session rather than typed.
		txtStaff.setEnabled(false);
		txtStaff.setBackground(Config.getTheme().getBgBase());
		txtDateReply.setEnabled(false);
		txtDateReply.setBackground(Config.getTheme().getBgBase());
		// Price input is configured through the shared helper before any text is put into it.
		TextAndStyledTextOperator.setAsPositiveDecimalTextBox(txtPrice);
		// Load data
		try {
			// On failure the error is reported and the shell is closed, leaving patronCommn null;
			// createContents then stops before adding listeners.
			patronCommn = DBConnectorForPatronCommn.loadPatronCommnMsg(msgId);
		} catch (SQLException e) {
			String msg = "SQLException on call loadPatronCommnMsg() @ReplyReqAndQuestionDialog";
			Logger.getLogger(this.getClass()).error(msg, e);
			Messenger.error(this.shell, msg);
			shell.close();
			return;
		}
		
		try {
			// Even if the name lookup fails, the fallback text still starts with the patron ID and
			// " - ", so the OK listener can parse the ID either way.
			txtPatron.setText(new StringBuilder().append(patronCommn.getPtnId())
					.append(" - ")
					.append(DBConnectorForPatronCommn.loadPatronFullName(patronCommn.getPtnId())).toString());
		} catch (SQLException e) {
			e.printStackTrace();
			txtPatron.setText(new StringBuilder().append(patronCommn.getPtnId()).append(" - Error on get patron full name").toString());
		}
				
		txtDateRecv.setText(patronCommn.getDateRecv().toString());

		txtSubjectRecv.setText(patronCommn.getSubjectRecv());

		txtMsgRecv.setText(patronCommn.getMsgRecv());

		// In detail mode the stored reply is shown read-only: the OK button and the reply group
		// are disabled, and focus goes to Cancel.
		if (operationMode == MODE_DETAIL) {
			okButton.setEnabled(false);
			replyMessageGroup.setEnabled(false);
			txtSubjectReply.setBackground(Config.getTheme().getBgBase());
			txtMsgReply.setBackground(Config.getTheme().getBgBase());
			txtPrice.setBackground(Config.getTheme().getBgBase());
			cancelButton.forceFocus();

			int staffId = patronCommn.getStaffId();

			// A staff ID of -1 means there is no staff member to look up, and it is shown as the
			// bare "-1".
			if (staffId != -1) {
				Staff staffRec = Staff.createInstance();
				staffRec.setStaffId(staffId);
				int loadStatus = StaffOperator.loadStaff(staffRec);
				// Only a status of 1 counts as a successful load; any other value shows the ID
				// with an error note instead of a name.
				if (loadStatus != 1) {
					txtStaff.setText(new StringBuilder()
							.append(staffId).append(" - Error on get staff full name").toString());
				} else {
					txtStaff.setText(new StringBuilder()
							.append(staffId).append(" - ").append(staffRec.getFullName()).toString());
				}
			} else {
				txtStaff.setText("-1");
			}
			
			Timestamp dReply = patronCommn.getDateReply();
			// A null reply date skips the fee lookup, leaving the reply date and price fields
			// empty.
			if (dReply != null){
				txtDateReply.setText(patronCommn.getDateReply().toString());
				DbParam db = DbConfig.getInstance();
				ResultSet rs = null;
				try {
					// The fee is found by patron, charge type 'p' and a date equal to the stored
					// reply timestamp; "DATE" is quoted as a column name. Only the first matching
					// row is shown.
					rs =
						db.retrieveResultSet(new StringBuilder()
								.append("SELECT AMT FROM ").append(Config.getSchema()).append(".FINETRAN ")
								.append("WHERE PTNID = ").append(patronCommn.getPtnId())
								.append(" AND CHARGE_TYPE = 'p' ")
								.append("AND \"DATE\" = '").append(patronCommn.getDateReply().toString()).append("'").toString());
					if (rs.next()){
						txtPrice.setText(new StringBuilder().append(rs.getDouble("AMT")).toString());
					}
				} catch (SQLException e) {
					String msg = "SQLException on get amount of process fee @ReplyReqAndQuestionDialog";
					Logger.getLogger(this.getClass()).error(msg, e);
					Messenger.error(this.shell, msg);				
				} finally {
					// Runs after both success and failure, so the statement is released even when
					// the query threw.
					db.releaseStatement(rs);
				}
			}	
			
			txtSubjectReply.setText(patronCommn.getSubjectReply());

			txtMsgReply.setText(patronCommn.getMsgReply());
		} else {
			okButton.setEnabled(true);

			// In reply mode the sender is whoever is logged in, shown in the same "id - name" form
			// parsed on save.
			int staffId = LmSession.getCurrentStaff().getStaffId();

			if (staffId != -1) {
				Staff staffRec = Staff.createInstance();
				staffRec.setStaffId(staffId);
				int loadStatus = StaffOperator.loadStaff(staffRec);
				if (loadStatus != 1) {
					txtStaff.setText(new StringBuilder()
							.append(staffId).append(" - Error on get staff full name").toString());
				} else {
					txtStaff.setText(new StringBuilder()
							.append(staffId).append(" - ").append(staffRec.getFullName()).toString());
				}
			} else {
				txtStaff.setText("-1");
			}

			// Display only: the reply date actually stored is the one returned by updateMsgComment
			// when saving.
			txtDateReply.setText(CircSession.getSystemDate().toString());
			// Only photocopy and inter-loan messages keep the price field enabled; all other types
			// get it disabled and greyed.
			if (patronCommn.getMsgType() != PatronCommnConstant.MSG_PHOTOCOPY_REQ 
					&& patronCommn.getMsgType() != PatronCommnConstant.MSG_INTER_LOAN_REQ){
				txtPrice.setEnabled(false);
				txtPrice.setBackground(Config.getTheme().getBgBase());
			}
		}
	}
}
