/*
 * Builds a modal form with message code, description, English message and Thai message fields, and
 * blocks until the user closes it. It returns the four trimmed field values as a String array, or
 * null when the form is cancelled. `open(CircNoticeSet)` is the add path: it keeps the set so OK
 * can reject a code that is already used. `open(String[])` is the edit path: it fills the fields
 * from an existing row, locks the code field and leaves `noticeSet` null, so the duplicate check
 * is skipped. Both paths call `createContents` first; only the OK listener ever assigns `result`.
 */
package com.lm.management.admin.noticeeditor.ui;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.view.TextAndStyledTextOperator;
import com.lm.common.misc.Messenger;
import com.lm.management.admin.model.CircNoticeRow;
import com.lm.management.admin.model.CircNoticeSet;
import com.swtdesigner.SWTResourceManager;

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

/**
 * A new instance is expected per use, because `result` and `noticeSet` are never reset and `open`
 * builds a fresh shell each time.
 */
public class NoticeMessageEditorDialog extends Dialog {

	/**
	 * Assigned only by `open(CircNoticeSet)`, so it stays null in edit mode; the OK listener
	 * relies on that null to tell add from edit.
	 */
	private CircNoticeSet noticeSet;
	private Text txtMsgThai;
	private Text txtMsgEnglish;
	private Text txtDescription;
	private Text txtMsgCode;

	/**
	 * Stays null unless OK passes validation, so Cancel and the title-bar close both make `open`
	 * return null, which callers treat as a cancel.
	 */
	protected Object result;
	protected Shell shell;
	private ResourceBundle messages;

	public NoticeMessageEditorDialog(Shell parent, int style) {
		super(parent, style);
	}

	public NoticeMessageEditorDialog(Shell parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Add mode: stores the set for the duplicate check, builds the widgets, then runs its own
	 * event loop, so the call does not return until the shell is disposed.
	 */
	public Object open(CircNoticeSet noticeSet) {
		this.noticeSet = noticeSet;
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// `readAndDispatch` returns false when no event is pending, and the thread then sleeps;
		// the loop ends once OK or Cancel closes, and so disposes, the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Edit mode: `oldData` must hold at least four entries in the order code, description,
	 * English, Thai, which is the same order the OK listener returns, and entry 0 must not be
	 * null.
	 */
	public Object open(String oldData[]) {
		createContents();
		
		final int msgCode;
		//turn off editing MsgCode 0-15 due to it is define rule, anything else is able to edit
		try {
			// Codes 0 to 15 get a read-only description: "7" disables the field, while "16" or
			// "120" leave it editable; text that fails to parse also locks it.
			msgCode = Integer.parseInt(oldData[0].trim());
			if (msgCode >= 0 && msgCode <= 15) {
				txtDescription.setEnabled(false);
			} 
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Logger.getLogger(getClass()).error("This NumberFormatException should never occurred since MsgCode is smallint", e);
			txtDescription.setEnabled(false);
		}
		
		txtMsgCode.setText(oldData[0]);
		// The code is never editable here, so `result[0]` still names the edited row when the
		// caller passes it to `updateRow`.
		txtMsgCode.setEnabled(false);
		txtDescription.setText(oldData[1]);
		txtMsgEnglish.setText(oldData[2]);
		txtMsgThai.setText(oldData[3]);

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
	 * Must run before any field is touched, since it creates the shell and every Text widget; it
	 * reloads the bundle for the configured language and country on each call.
	 */
	protected void createContents() {
		this.messages = ResourceBundle.getBundle("com.lm.management.admin.noticeeditor.message.MessagesBundleNoticeMessageEditorDialog", 
				new Locale(Config.getLanguage(), Config.getCountry()));
			
		// `APPLICATION_MODAL` blocks input to the application's other windows while the event loop
		// in `open` runs.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.TITLE);
		shell.setLayout(new FormLayout());
		shell.setBackground(Config.getTheme().getBgBase());
		// Fixed pixel size; the English box, Thai box and buttons below are placed by percentages
		// of this height.
		shell.setSize(598, 393);
		shell.setText(messages.getString("title"));
		
		Label messageCodeLabel = new Label(shell, SWT.NONE);
		final FormData fd_messageCodeLabel = new FormData();
		fd_messageCodeLabel.bottom = new FormAttachment(0, 35);
		fd_messageCodeLabel.top = new FormAttachment(0, 10);
		fd_messageCodeLabel.right = new FormAttachment(0, 106);
		fd_messageCodeLabel.left = new FormAttachment(0, 10);
		messageCodeLabel.setLayoutData(fd_messageCodeLabel);
		messageCodeLabel.setForeground(SWTResourceManager.getColor(0, 0, 0));
		messageCodeLabel.setFont(Config.getTheme().getFontText());
		messageCodeLabel.setBackground((Config.getTheme().getBgBase()));
		messageCodeLabel.setText(messages.getString("messageCodeLabel"));
		
		Label descriptionLabel = new Label(shell, SWT.NONE);
		final FormData fd_descriptionLabel = new FormData();
		// Offsets 0 and 27 from the code label's top keep the description label on the same row as
		// the code label.
		fd_descriptionLabel.bottom = new FormAttachment(messageCodeLabel, 27, SWT.TOP);
		fd_descriptionLabel.top = new FormAttachment(messageCodeLabel, 0, SWT.TOP);
		fd_descriptionLabel.right = new FormAttachment(0, 330);
		fd_descriptionLabel.left = new FormAttachment(0, 235);
		descriptionLabel.setLayoutData(fd_descriptionLabel);
		descriptionLabel.setFont(Config.getTheme().getFontText());
		descriptionLabel.setBackground((Config.getTheme().getBgBase()));
		descriptionLabel.setText(messages.getString("descriptionLabel"));
		
		Label messageenglishLabel = new Label(shell, SWT.NONE);
		final FormData fd_messageenglishLabel = new FormData();
		fd_messageenglishLabel.bottom = new FormAttachment(messageCodeLabel, 35, SWT.BOTTOM);
		fd_messageenglishLabel.top = new FormAttachment(messageCodeLabel, 5, SWT.BOTTOM);
		fd_messageenglishLabel.right = new FormAttachment(messageCodeLabel, 113, SWT.LEFT);
		fd_messageenglishLabel.left = new FormAttachment(messageCodeLabel, 0, SWT.LEFT);
		messageenglishLabel.setLayoutData(fd_messageenglishLabel);
		messageenglishLabel.setFont(Config.getTheme().getFontText());
		messageenglishLabel.setBackground((Config.getTheme().getBgBase()));
		messageenglishLabel.setText(messages.getString("messageEnglishLabel"));
		
		Label messagethaiLabel = new Label(shell, SWT.NONE);
		final FormData fd_messagethaiLabel = new FormData();
		fd_messagethaiLabel.bottom = new FormAttachment(0, 220);
		fd_messagethaiLabel.top = new FormAttachment(0, 190);
		fd_messagethaiLabel.right = new FormAttachment(messageenglishLabel, 0, SWT.RIGHT);
		// The Thai label is right-aligned with the English label and given the same 113-pixel
		// width, but its vertical position is absolute (190 to 220).
		fd_messagethaiLabel.left = new FormAttachment(messageenglishLabel, -113, SWT.RIGHT);
		messagethaiLabel.setLayoutData(fd_messagethaiLabel);
		messagethaiLabel.setFont(Config.getTheme().getFontText());
		messagethaiLabel.setBackground((Config.getTheme().getBgBase()));
		messagethaiLabel.setText(messages.getString("messageThaiLabel"));
		
		txtMsgCode = new Text(shell, SWT.BORDER);
		txtMsgCode.setTextLimit(5);
		final FormData formDataMsgCode = new FormData();
		formDataMsgCode.bottom = new FormAttachment(messageCodeLabel, 25, SWT.TOP);
		formDataMsgCode.top = new FormAttachment(messageCodeLabel, 0, SWT.TOP);
		formDataMsgCode.right = new FormAttachment(messageCodeLabel, 124, SWT.RIGHT);
		formDataMsgCode.left = new FormAttachment(messageCodeLabel, 5, SWT.RIGHT);
		txtMsgCode.setLayoutData (formDataMsgCode);
		txtMsgCode.setFont(Config.getTheme().getFontText());
		
		txtDescription = new Text(shell, SWT.BORDER);
		final FormData formData_txtDescription = new FormData();
		formData_txtDescription.bottom = new FormAttachment(descriptionLabel, 25, SWT.TOP);
		formData_txtDescription.top = new FormAttachment(descriptionLabel, 0, SWT.TOP);
		formData_txtDescription.right = new FormAttachment(100, -10);
		formData_txtDescription.left = new FormAttachment(descriptionLabel, 5, SWT.RIGHT);
		txtDescription.setLayoutData (formData_txtDescription);
		txtDescription.setFont(Config.getTheme().getFontText());
		
		txtMsgEnglish = new Text(shell, SWT.H_SCROLL | SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		final FormData formData_txtMsgEnglish = new FormData();
		// The English box runs from its label down to 50% of the shell height, and the Thai box
		// fills from 5 px below it to 90%, leaving the bottom strip for the buttons.
		formData_txtMsgEnglish.bottom = new FormAttachment(50, 0);
		formData_txtMsgEnglish.top = new FormAttachment(messageenglishLabel, 0, SWT.TOP);
		formData_txtMsgEnglish.right = new FormAttachment(100, -10);
		formData_txtMsgEnglish.left = new FormAttachment(messageenglishLabel, 5, SWT.RIGHT);
		txtMsgEnglish.setLayoutData (formData_txtMsgEnglish);
		txtMsgEnglish.setFont(Config.getTheme().getFontText());
		
		txtMsgThai = new Text(shell, SWT.H_SCROLL | SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		final FormData formData_txtMsgThai = new FormData();
		formData_txtMsgThai.bottom = new FormAttachment(90, 0);
		formData_txtMsgThai.top = new FormAttachment(txtMsgEnglish, 5, SWT.BOTTOM);
		formData_txtMsgThai.right = new FormAttachment(100, -10);
		formData_txtMsgThai.left = new FormAttachment(txtMsgEnglish, 0, SWT.LEFT);
		txtMsgThai.setLayoutData (formData_txtMsgThai);
		txtMsgThai.setFont(Config.getTheme().getFontText());
		
		
		final Button okButton = new Button(shell, SWT.FLAT);
		final FormData formData_okButton = new FormData();
		okButton.setLayoutData(formData_okButton);
		okButton.setBackground((Config.getTheme().getBgBase()));
		okButton.setFont(Config.getTheme().getFontBold());
		okButton.setText(messages.getString("okButton"));
		
		final Button cancelButton = new Button(shell, SWT.FLAT);
		// The OK layout refers to `cancelButton`, so Cancel is created before these attachments
		// are set: OK is 85 px wide, ends 5 px left of Cancel and shares its top.
		formData_okButton.left = new FormAttachment(cancelButton, -90, SWT.LEFT);
		formData_okButton.right = new FormAttachment(cancelButton, -5, SWT.LEFT);
		formData_okButton.bottom = new FormAttachment(cancelButton, 25, SWT.TOP);
		formData_okButton.top = new FormAttachment(cancelButton, 0, SWT.TOP);
		final FormData formData_cancelButton = new FormData();
		// Cancel is 82 px wide, right-aligned with the Thai box and placed 5 to 30 px below it.
		formData_cancelButton.left = new FormAttachment(txtMsgThai, -82, SWT.RIGHT);
		formData_cancelButton.right = new FormAttachment(txtMsgThai, 0, SWT.RIGHT);
		formData_cancelButton.bottom = new FormAttachment(txtMsgThai, 30, SWT.BOTTOM);
		formData_cancelButton.top = new FormAttachment(txtMsgThai, 5, SWT.BOTTOM);
		cancelButton.setLayoutData(formData_cancelButton);
		cancelButton.setBackground((Config.getTheme().getBgBase()));
		cancelButton.setFont(Config.getTheme().getFontBold());
		cancelButton.setText(messages.getString("cancelButton"));

		//Set to positive small int text box
		TextAndStyledTextOperator.setAsPositiveSmallIntTextBox(txtMsgCode);
		// Caps the description at 64 characters, Thai at 1024 and English at 512; the code field
		// already has a 5-character limit from `setTextLimit` above.
		TextAndStyledTextOperator.setTextLimit(txtDescription, 64);
		TextAndStyledTextOperator.setTextLimit(txtMsgThai, 1024);
		TextAndStyledTextOperator.setTextLimit(txtMsgEnglish, 512);
		
		//
		//"OK" Button to add user's input description into noticeSet and database
		//
		okButton.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
				 
				// Same index order as `oldData` in `open(String[])`, so callers can read add and
				// edit results the same way.
				String temp[] = new String[4];
				temp[0] = txtMsgCode.getText().trim();
				temp[1] = txtDescription.getText().trim();
				temp[2] = txtMsgEnglish.getText().trim();
				temp[3] = txtMsgThai.getText().trim();
				
				//check if MsgCode or Description is empty or not
				if (temp[0].equals("") || temp[1].equals("")) {
					Messenger.warn(shell, messages.getString("msgBoxMissingDataTitle"), messages.getString("msgBoxMissingData"));
					return;
				}
				
				//check if temp[0](MsgCode) is a duplicate or not
				//when open for "Add" not "Edit" noticeSet will not equal to null otherwise it equals to null
				if (noticeSet != null) {
					CircNoticeRow[] noticeRows = noticeSet.getDataSet();
					
					for (int i = 0; i < noticeRows.length; i++) {
						// Matches the typed text against each existing code rendered as a decimal
						// string; a match warns and keeps the dialog open.
						if (temp[0].equals(noticeRows[i].getMsgCode() + "")) {
							Messenger.warn(shell, messages.getString("msgBoxDuplicateMsgCodeTitle"), messages.getString("msgBoxDuplicateMsgCode"));
							return;
						}
					}
				}
				
				// `result` is set before `close`, because closing disposes the shell and ends the
				// loop that returns it.
				result = temp;
				shell.close();
			}
		});
		cancelButton.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
				// Closes without touching `result`, so `open` returns null.
				shell.close();
			}
		});
	}
}
