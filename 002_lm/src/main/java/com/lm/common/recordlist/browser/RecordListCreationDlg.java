/*
 * A modal SWT dialog that collects a new record list's name and type, shows the logged-in user as
 * owner, and asks RecordListManager to create the list's profile. open() builds the widgets
 * through createContents, centres the shell and runs the event loop until the shell is disposed,
 * then returns result. The OK button, Enter in the name field and default selection on the type
 * combo all call submit. submit either warns and keeps the dialog open or closes it. Localised
 * texts are fetched after the widgets exist and replace the hard-coded English labels.
 */
package com.lm.common.recordlist.browser;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.recordlist.RecordListConstants;
import com.lm.common.recordlist.RecordListManager;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class RecordListCreationDlg extends Dialog{

	private Text recordListOwnerText;
	private Combo recordListTypeCombo;
	private Text recordListNameText;

	/**
	 * Stays "cancel" unless submit gets a successful create, so closing through Cancel, the window
	 * trim or a failed create all report "cancel" to the caller of open().
	 */
	protected Object result = "cancel";
	protected Shell shell;
	private Button okButton;
	private Button cancelButton;

	/**
	 * Static, so it is shared by every instance of this dialog; it is assigned from getInstance()
	 * each time createContents runs.
	 */
	private static RecordListManager recordListManager;
	/**
	 * Read once from RecordListConstants when the contents are built and passed unchanged to
	 * createRecordListProfile in submit.
	 */
	private String RecordListID;
	protected ResourceBundle appLang;


	public RecordListCreationDlg(Shell parent, int style) {
		super(parent, style);
	}

	public RecordListCreationDlg(Shell parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Blocks the caller until the shell is disposed and returns "ok" or "cancel" from result.
	 */
	public Object open() {
		createContents();

		DialogOperator.placeDialogInCenter(getParent(), shell);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Any path that closes the shell ends this loop: submit after a create attempt, the Cancel
		// button, or the title-bar close.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	protected void createContents() {

		this.RecordListID = RecordListConstants.recordListID;

		// APPLICATION_MODAL blocks input to the application's other windows while this dialog is
		// open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setLayout(new FormLayout());
		shell.setSize(407, 169);
		shell.setText("Record List Creation");

		defineRecordListGroup = new Group(shell, SWT.NONE);
		defineRecordListGroup.setBackground(Config.getTheme().getBgBase());
		defineRecordListGroup.setFont(Config.getTheme().getFontText());
		defineRecordListGroup.setLayout(new FormLayout());
		defineRecordListGroup.setText("Record List's information");
		FormData fd_defineRecordListGroup = new FormData();
		fd_defineRecordListGroup.bottom = new FormAttachment(0, 95);
		// Right edge sits 11 pixels inside the shell's right edge; the group spans from 10 to 95
		// pixels down from the top.
		fd_defineRecordListGroup.right = new FormAttachment(100, -10 - 1);
		fd_defineRecordListGroup.top = new FormAttachment(0, 10);
		fd_defineRecordListGroup.left = new FormAttachment(0, 10);
		defineRecordListGroup.setLayoutData(fd_defineRecordListGroup);

		this.nameLabel = new Label(defineRecordListGroup, SWT.NONE);
		nameLabel.setFont(Config.getTheme().getFontText());
		nameLabel.setBackground(Config.getTheme().getBgBase());
		final FormData fd_l_NameLabel = new FormData();
		fd_l_NameLabel.bottom = new FormAttachment(0, 29);
		fd_l_NameLabel.right = new FormAttachment(0, 64);
		fd_l_NameLabel.top = new FormAttachment(0, 5);
		fd_l_NameLabel.left = new FormAttachment(0, 5);
		nameLabel.setLayoutData(fd_l_NameLabel);
		nameLabel.setText("Name:");

		recordListNameText = new Text(defineRecordListGroup, SWT.BORDER);
		recordListNameText.setFont(Config.getTheme().getFontText());
		FormData fd_recordlistNameText = new FormData();
		fd_recordlistNameText.top = new FormAttachment(0, 5);
		fd_recordlistNameText.left = new FormAttachment(0, 69);
		fd_recordlistNameText.right = new FormAttachment(100, -9);
		recordListNameText.setLayoutData(fd_recordlistNameText);
		// Together with VerifyCharacter this keeps names to at most 16 ASCII letters and digits.
		recordListNameText.setTextLimit(16);
		recordListNameText.addVerifyListener(new VerifyCharacter());

		this.typeLabel = new Label(defineRecordListGroup, SWT.NONE);
		typeLabel.setBackground(Config.getTheme().getBgBase());
		FormData fd_l_TypeLabel = new FormData();
		fd_l_TypeLabel.top = new FormAttachment(0, 34);
		fd_l_TypeLabel.left = new FormAttachment(0, 5);
		fd_l_TypeLabel.bottom = new FormAttachment(0, 58);
		fd_l_TypeLabel.right = new FormAttachment(0, 64);
		typeLabel.setLayoutData(fd_l_TypeLabel);
		typeLabel.setFont(Config.getTheme().getFontText());
		typeLabel.setText("Type:");

		recordListTypeCombo = new Combo(defineRecordListGroup, SWT.READ_ONLY);
		recordListTypeCombo.setItems(RecordListConstants.RECORD_TYPES);
		recordListTypeCombo.setFont(Config.getTheme().getFontText());
		// Preselecting the first entry means getText() in submit returns a type rather than an
		// empty string, provided RECORD_TYPES is not empty.
		recordListTypeCombo.select(0);
		final FormData formData_recordlistTypeCombo = new FormData();
		formData_recordlistTypeCombo.top = new FormAttachment(0, 34);
		formData_recordlistTypeCombo.left = new FormAttachment(0, 69);
		formData_recordlistTypeCombo.right = new FormAttachment(0, 175);
		formData_recordlistTypeCombo.bottom = new FormAttachment(0, 58);
		recordListTypeCombo.setLayoutData(formData_recordlistTypeCombo);

		recordListOwnerText = new Text(defineRecordListGroup, SWT.BORDER);
		recordListOwnerText.setFont(Config.getTheme().getFontText());
		// Display only: submit sends getLoginUserID(), not this field's text, as the owner.
		recordListOwnerText.setEnabled(false);
		FormData fd_recordlistOwnerText = new FormData();
		fd_recordlistOwnerText.top = new FormAttachment(0, 34);
		fd_recordlistOwnerText.left = new FormAttachment(0, 239);
		fd_recordlistOwnerText.bottom = new FormAttachment(0, 58);
		// Right edge is tied to the name field's right edge so both fields end at the same column.
		fd_recordlistOwnerText.right = new FormAttachment(recordListNameText, 0, SWT.RIGHT);
		recordListOwnerText.setLayoutData(fd_recordlistOwnerText);

		this.ownerLabel = new Label(defineRecordListGroup, SWT.NONE);
		ownerLabel.setBackground(Config.getTheme().getBgBase());
		FormData fd_l_OwnerLabel = new FormData();
		fd_l_OwnerLabel.top = new FormAttachment(0, 34);
		fd_l_OwnerLabel.left = new FormAttachment(0, 179);
		fd_l_OwnerLabel.bottom = new FormAttachment(0, 58);
		fd_l_OwnerLabel.right = new FormAttachment(0, 234);
		ownerLabel.setLayoutData(fd_l_OwnerLabel);
		ownerLabel.setFont(Config.getTheme().getFontText());
		ownerLabel.setText("Owner:");

		okButton = new Button(shell, SWT.FLAT);
		okButton.setFont(Config.getTheme().getFontBold());
		FormData formData_okButton = new FormData();
		// The button runs from 34 to 10 pixels above the shell's bottom and from 186 to 101 pixels
		// left of its right edge, giving an 85-pixel width.
		formData_okButton.top = new FormAttachment(100, -22 - 12);
		formData_okButton.bottom = new FormAttachment(100, -9 - 1);
		formData_okButton.right = new FormAttachment(100, -101);
		formData_okButton.left = new FormAttachment(100, -76 - 110);
		okButton.setLayoutData(formData_okButton);
		okButton.setText("&OK");

		cancelButton = new Button(shell, SWT.FLAT);
		cancelButton.setFont(Config.getTheme().getFontBold());
		FormData formData_cancelButton = new FormData();
		formData_cancelButton.top = new FormAttachment(100, -22 - 12);
		formData_cancelButton.bottom = new FormAttachment(100, -9 - 1);
		formData_cancelButton.left = new FormAttachment(0, 296 + 10);
		formData_cancelButton.right = new FormAttachment(100, -10);
		cancelButton.setLayoutData(formData_cancelButton);
		cancelButton.setText("&Cancel");

		// The manager must be set before initializeLanguage, which loads the bundle through it,
		// and setComponentsLanguage must follow both so the widgets and strings exist.
		recordListManager = RecordListManager.getInstance();
		recordListOwnerText.setText(recordListManager.getLoginUserName());
		initializeLanguage();
		setComponentsLanguage();

		okButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				submit();
			}
		});

		// On a single-line Text, default selection fires when Enter is pressed, so Enter submits
		// without clicking OK.
		recordListNameText.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
				submit();
			}
		});
		recordListTypeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
				submit();
			}
		});

		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
	}

	/**
	 * Three outcomes: an empty name warns and refocuses; a duplicate name warns and leaves the
	 * dialog open; otherwise creation is attempted and the dialog closes whatever the result.
	 */
	private void submit() {
		// Only the exact empty string is caught; whitespace-only names cannot occur because
		// VerifyCharacter rejects spaces.
		if (recordListNameText.getText().equals("")) {
			Messenger.warn(
					shell,
					appLang.getString("RECLIST_BROWSER_WARNNING_MSG"),
					appLang.getString("RECLIST_BROWSER_MSG_CREATE"));
			recordListNameText.forceFocus();
		} else if (recordListManager.isRecordListNameDuplicated(recordListNameText.getText())) {
			Messenger.warn(shell,
					appLang.getString("RECLIST_BROWSER_WARNNING_MSG"),
					appLang.getString("RECLIST_BROWSER_MSG_CREATE1"));
			// Returning without closing lets the user edit the name and try again.
			return;
		} else {
			// Index 0 is the name, index 1 the combo text converted by ConReadRecToAttr, index 2
			// the login user ID as text.
			String[] RecordListInfo = new String[3];
			RecordListInfo[0] = recordListNameText.getText();
			RecordListInfo[1] = recordListManager.ConReadRecToAttr(recordListTypeCombo.getText());
			RecordListInfo[2] = String.valueOf(recordListManager.getLoginUserID());
			// On failure the warning is shown, result stays "cancel", and the shell still closes
			// below.
			if (!recordListManager.createRecordListProfile(this.RecordListID,RecordListInfo)) {
				Messenger.warn(shell,
						appLang.getString("RECLIST_BROWSER_WARNNING_MSG"),
						appLang.getString("RECLIST_BROWSER_MSG_CMD_CREATE_FAIL"));
			} else {
				result = "ok";
			}
			shell.close();
		}
	}

	/**
	 * Default to their own key names and are replaced with bundle strings in initializeLanguage.
	 */
	private String RECLIST_BROWSER_CREATE_DLG_TITLE = "RECLIST_BROWSER_CREATE_DLG_TITLE";
    private String RECLIST_BROWSER_CREATE_DLG_BOX_SETTING = "RECLIST_BROWSER_CREATE_DLG_BOX_SETTING";
    private String RECLIST_BROWSER_CREATE_DLG_NAME = "RECLIST_BROWSER_CREATE_DLG_NAME";
    private String RECLIST_BROWSER_CREATE_DLG_TYPE = "RECLIST_BROWSER_CREATE_DLG_TYPE";
    private String RECLIST_BROWSER_CREATE_DLG_OWNER = "RECLIST_BROWSER_CREATE_DLG_OWNER";
    private Group defineRecordListGroup;
	private Label nameLabel;
	private Label typeLabel;
	private Label ownerLabel;

    private void initializeLanguage(){
        // Requires recordListManager to be assigned already, since a static field that is still
        // null here would throw.
        appLang = recordListManager.getEnvLanguage("com.lm.common.recordlist.browser.message.MessagesBundle");
        RECLIST_BROWSER_CREATE_DLG_TITLE = appLang.getString("RECLIST_BROWSER_CREATE_DLG_TITLE");
        RECLIST_BROWSER_CREATE_DLG_BOX_SETTING = appLang.getString("RECLIST_BROWSER_CREATE_DLG_BOX_SETTING");
    	RECLIST_BROWSER_CREATE_DLG_NAME = appLang.getString("RECLIST_BROWSER_CREATE_DLG_NAME");
        RECLIST_BROWSER_CREATE_DLG_TYPE = appLang.getString("RECLIST_BROWSER_CREATE_DLG_TYPE");
        RECLIST_BROWSER_CREATE_DLG_OWNER = appLang.getString("RECLIST_BROWSER_CREATE_DLG_OWNER");
    }

	/**
	 * Overwrites the English texts set in createContents, so it must run after every labelled
	 * widget has been created.
	 */
	private void setComponentsLanguage() {
		shell.setText(RECLIST_BROWSER_CREATE_DLG_TITLE);
		defineRecordListGroup.setText(RECLIST_BROWSER_CREATE_DLG_BOX_SETTING);
		nameLabel.setText(RECLIST_BROWSER_CREATE_DLG_NAME);
		typeLabel.setText(RECLIST_BROWSER_CREATE_DLG_TYPE);
		ownerLabel.setText(RECLIST_BROWSER_CREATE_DLG_OWNER);
	}


	/**
	 * Accepts a typed character only if it is an ASCII letter or digit. Events whose character is
	 * a control code, such as Backspace, Delete or a paste where character is 0, pass only when
	 * the inserted text is all letters and digits. An empty insertion matches the pattern, so
	 * deletions always pass. Example: typing '-' is rejected, pasting "ab1" is accepted, and
	 * pasting "a b" is rejected.
	 */
	public static class VerifyCharacter implements VerifyListener {
		public void verifyText(VerifyEvent e) {
			if (('A' <= e.character && e.character <= 'Z')
				|| ('a' <= e.character && e.character <= 'z')
				|| ('0' <= e.character && e.character <= '9')
				|| (Character.isISOControl(e.character) && e.text.matches("[A-Za-z0-9]*"))) {
				e.doit = true;
			} else {
				e.doit = false;
			}
		}
	}

}
