/*
 * Shows a modal dialog for renaming one record list, whose current name, ID and type are copied
 * from static fields of RecordListConstants. open() must run initialize() before createContents(),
 * because the contents code uses the shell, both buttons, the font and the manager that
 * initialize() sets up. It then runs the SWT event loop until the shell is disposed. Pressing OK
 * calls updateProfile(), which checks the name, saves it through RecordListManager, writes the
 * name and type back to RecordListConstants and closes the shell; Cancel only closes it.
 */
package com.lm.common.recordlist.editor;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.recordlist.RecordListConstants;
import com.lm.common.recordlist.RecordListManager;
import com.lm.common.recordlist.browser.RecordListCreationDlg;
import com.swtdesigner.SWTResourceManager;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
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

public class RecordListProfileDlg extends Dialog {
	
	private Combo recordTypeCombo;
	private Text recordListNameText;
	/**
	 * Snapshot of RecordListConstants taken in initialize(); recordListName is the original name
	 * that updateProfile() compares against to detect a rename.
	 */
	private String recordListName;
	private String recordListID;
	private String recordListType;
	private Object result;
	private Shell shell;
	private Display display;
	private Font font;
	private Color color;
	private Label recordTypeLabel;
	private Label recordNameLabel;
	private Group profileGroup;
	
	/**
	 * Static, so it is shared by every instance of the dialog; each initialize() call assigns it
	 * again from getInstance().
	 */
	private static RecordListManager recordListManager;
	/**
	 * Stays null until initializeLanguage() runs inside createContents(); updateProfile() reads
	 * its error messages from it.
	 */
	protected ResourceBundle appLang;

	/**
	 * Create the dialog
	 * @param parent
	 * @param style
	 */
	public RecordListProfileDlg(Shell parent, int style) {
		super(parent, style);
	}
	/**
	 * Create the dialog
	 * @param parent
	 */
	public RecordListProfileDlg(Shell parent) {
		this(parent, SWT.NONE);
	}
	

	/**
	 * Builds the modal shell, copies the current list values and creates both buttons; their
	 * selection listeners are added later in createContents().
	 */
	public void initialize() {
		shell = new Shell(getParent(), SWT.BORDER | SWT.CLOSE
				| SWT.APPLICATION_MODAL|SWT.TITLE);
		shell.setBackground(Config.getTheme().getBgBase());

		recordListName=RecordListConstants.recordListName;
		recordListID=RecordListConstants.recordListID;
		recordListType=RecordListConstants.recordType;
		color=Config.getTheme().getBgBase();
		
		font=SWTResourceManager.getFont("Microsoft Sans Serif",10,SWT.NONE);		
		cancelButton = new Button(shell, SWT.FLAT);
		cancelButton.setFont(Config.getTheme().getFontBold());
		FormData formData_cancelButton = new FormData();
		// Pins Cancel to the bottom-right corner: left at -90 and right at -10 give it a width of
		// 80 px, and top at -34 and bottom at -10 give it a height of 24 px.
		formData_cancelButton.left = new FormAttachment(100, -90);
		formData_cancelButton.bottom = new FormAttachment(100, -10);
		formData_cancelButton.right = new FormAttachment(100, -10);
		formData_cancelButton.top = new FormAttachment(100, -34);
		cancelButton.setLayoutData(formData_cancelButton);
		cancelButton.setText("&Cancel");

		okButton = new Button(shell, SWT.FLAT);
		okButton.setFont(Config.getTheme().getFontBold());
		FormData formData_okButton = new FormData();
		// OK starts at x=131 and ends 5 px left of Cancel, sharing Cancel's top edge and its 24 px
		// height.
		formData_okButton.left = new FormAttachment(0, 131);
		formData_okButton.top = new FormAttachment(cancelButton, 0, SWT.TOP);
		formData_okButton.bottom = new FormAttachment(cancelButton, 24, SWT.TOP);
		formData_okButton.right = new FormAttachment(cancelButton, -5, SWT.LEFT);
		okButton.setLayoutData(formData_okButton);
		okButton.setText("&Ok");		
		
		// Needed before createContents(), which calls ConRecToReadable() and getEnvLanguage() on
		// this manager.
		recordListManager = RecordListManager.getInstance();
					
		
	}

	/**
	 * Blocks the caller until the shell is disposed by Cancel, a successful OK or the window's
	 * close box, and then returns the result field.
	 */
	public Object open() {
		initialize();
		createContents();
		DialogOperator.placeDialogInCenter(getParent(), shell);
		shell.open();
		shell.layout();

		// Standard SWT loop: dispatch pending events and sleep when none are queued.
		display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	protected void createContents() {

		shell.setLayout(new FormLayout());
		shell.setBackground(color);
		shell.setSize(322, 161);
		// Placeholder text; setComponentsLanguage() replaces it with the localized title, and
		// likewise the group and label texts set below.
		shell.setText("Record List Setting");

		profileGroup = new Group(shell, SWT.NONE);
		profileGroup.setFont(Config.getTheme().getFontText());
		profileGroup.setBackground(Config.getTheme().getBgBase());
		profileGroup.setText("Record Setting");
		profileGroup.setBackground(color);
		FormData formData_recordsSettingGroup = new FormData();
		formData_recordsSettingGroup.bottom = new FormAttachment(0, 90);
		formData_recordsSettingGroup.right = new FormAttachment(100, -10);
		formData_recordsSettingGroup.top = new FormAttachment(0, 10);
		formData_recordsSettingGroup.left = new FormAttachment(0, 10);
		profileGroup.setLayoutData(formData_recordsSettingGroup);		
		profileGroup.setLayout(new FormLayout());
		
		recordNameLabel = new Label(profileGroup, SWT.NONE);
		recordNameLabel.setFont(Config.getTheme().getFontText());
		recordNameLabel.setBackground(Config.getTheme().getBgBase());
		FormData formData_rfNameLabel = new FormData();;
		formData_rfNameLabel.bottom = new FormAttachment(0, 28);
		formData_rfNameLabel.right = new FormAttachment(0, 50);
		formData_rfNameLabel.top = new FormAttachment(0, 5);
		formData_rfNameLabel.left = new FormAttachment(0, 5);
		recordNameLabel.setLayoutData(formData_rfNameLabel);
		recordNameLabel.setFont(font);
		recordNameLabel.setBackground(color);
		recordNameLabel.setText("Name:");

		recordListNameText = new Text(profileGroup, SWT.BORDER);
		recordListNameText.setFont(Config.getTheme().getFontText());
		recordListNameText.setText(recordListName);
		recordListNameText.setFont(font);
		// Caps the name at 16 characters; every edit also goes through the VerifyCharacter
		// listener of RecordListCreationDlg.
		recordListNameText.setTextLimit(16);
		FormData formData_recordListNameText = new FormData();
		formData_recordListNameText.left = new FormAttachment(0, 55);
		formData_recordListNameText.bottom = new FormAttachment(0, 28);
		formData_recordListNameText.right = new FormAttachment(100, -5);
		formData_recordListNameText.top = new FormAttachment(0, 5);
		recordListNameText.setLayoutData(formData_recordListNameText);
		recordListNameText.forceFocus();
		recordListNameText.addVerifyListener(new RecordListCreationDlg.VerifyCharacter());

		
		recordTypeCombo = new Combo(profileGroup, SWT.NONE);
		recordTypeCombo.setItems(RecordListConstants.RECORD_TYPES);
		recordTypeCombo.setForeground(SWTResourceManager.getColor(255, 255, 255));
		recordTypeCombo.setBackground(SWTResourceManager.getColor(255, 255, 255));
		recordTypeCombo.setFont(Config.getTheme().getFontText());
		// Shows the stored type in readable form; the combo is disabled below, so updateProfile()
		// simply converts this same text back with ConReadRecToAttr().
		recordTypeCombo.setText(recordListManager.ConRecToReadable(recordListType));		
		FormData formData_rfTypeCombo = new FormData();
		formData_rfTypeCombo.left = new FormAttachment(0, 55);
		formData_rfTypeCombo.bottom = new FormAttachment(0, 58);
		formData_rfTypeCombo.top = new FormAttachment(0, 33);
		// Aligns the combo's right edge with the name field, so both stretch together with the
		// group.
		formData_rfTypeCombo.right = new FormAttachment(recordListNameText, 0, SWT.RIGHT);
		recordTypeCombo.setLayoutData(formData_rfTypeCombo);
		recordTypeCombo.setFont(font);
		recordTypeCombo.setEnabled(false);
		
		recordTypeLabel = new Label(profileGroup, SWT.NONE);
		recordTypeLabel.setFont(Config.getTheme().getFontText());
		recordTypeLabel.setBackground(Config.getTheme().getBgBase());
		FormData formData_rrfTypeLabel = new FormData();
		formData_rrfTypeLabel.top = new FormAttachment(0, 33);
		formData_rrfTypeLabel.left = new FormAttachment(0, 5);
		formData_rrfTypeLabel.bottom = new FormAttachment(0, 57);
		// Ends the Type label at the Name label's right edge (x=50), which keeps both labels the
		// same width.
		formData_rrfTypeLabel.right = new FormAttachment(recordNameLabel, 0, SWT.RIGHT);
		recordTypeLabel.setLayoutData(formData_rrfTypeLabel);
		recordTypeLabel.setFont(font);
		recordTypeLabel.setBackground(color);
		recordTypeLabel.setText("Type:");
		
		// Loads the bundle and then applies it; this has to happen after the widgets exist, since
		// setComponentsLanguage() sets their text.
		initializeLanguage();
		setComponentsLanguage();
		
		okButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateProfile();
			}
		});
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});

	}

	/**
	 * On an empty name, or a changed name that another list has, shows an error and keeps the
	 * dialog open with focus on the name field.
	 */
	private void updateProfile() {
		
		// Only the exact empty string is rejected, so a name made only of spaces passes this
		// check.
		if (recordListNameText.getText().equals("")) {
			Messenger.error(shell, 
					appLang.getString("RECLIST_EDITOR_ERROR_MSG"),
					appLang.getString("RECLIST_EDITOR_MSG6"));
			recordListNameText.forceFocus();
		} else if (!recordListNameText.getText().equals(recordListName)
				&& recordListManager.isRecordListNameDuplicated(recordListNameText.getText())) {
			// The duplicate check runs only when the name was changed. For example, if the
			// original name is "Sales" and the field still reads "Sales", the check is skipped and
			// the list is saved, so a list never clashes with its own name.
			Messenger.error(shell, 
					appLang.getString("RECLIST_EDITOR_ERROR_MSG"),
					appLang.getString("RECLIST_EDITOR_MSG7"));
			recordListNameText.forceFocus();
		} else {			
			// Renames the list by its ID and refreshes its date through
			// setNowDateRecordListTable().
			recordListName=recordListNameText.getText();
			recordListManager.editRecordListName(recordListID,recordListName);
			recordListManager.setNowDateRecordListTable(recordListID);
			// Writes the values back to the shared static fields so that code reading
			// RecordListConstants after the dialog closes sees the new name.
			RecordListConstants.recordListName=recordListName;
			RecordListConstants.recordType=recordListManager.ConReadRecToAttr(recordTypeCombo.getText());
			shell.close();		
	    }
	}
	
	/**
	 * Each field starts out holding its own bundle key and is replaced by the bundle text in
	 * initializeLanguage().
	 */
	private String RECLIST_EDITOR_PROFILE_TITLE_DLG="RECLIST_EDITOR_PROFILE_TITLE_DLG";
	private String RECLIST_EDITOR_PROFILE_GROUP_COMPOSITE="RECLIST_EDITOR_PROFILE_GROUP_COMPOSITE";
	private String RECLIST_EDITOR_PROFILE_NAME_LABEL="RECLIST_EDITOR_PROFILE_NAME_LABEL";
	private String RECLIST_EDITOR_PROFILE_TYPE_LABEL="RECLIST_EDITOR_PROFILE_TYPE_LABEL";


	private Button okButton;
	private Button cancelButton;
	
	private void initializeLanguage() {
		
		// Loads the editor's message bundle through the manager; a missing key makes getString()
		// throw a MissingResourceException.
		appLang = recordListManager.getEnvLanguage("com.lm.common.recordlist.editor.message.MessagesBundle");
		RECLIST_EDITOR_PROFILE_TITLE_DLG = appLang.getString("RECLIST_EDITOR_PROFILE_TITLE_DLG");
		RECLIST_EDITOR_PROFILE_GROUP_COMPOSITE = appLang.getString("RECLIST_EDITOR_PROFILE_GROUP_COMPOSITE");
		RECLIST_EDITOR_PROFILE_NAME_LABEL = appLang.getString("RECLIST_EDITOR_PROFILE_NAME_LABEL");
		RECLIST_EDITOR_PROFILE_TYPE_LABEL = appLang.getString("RECLIST_EDITOR_PROFILE_TYPE_LABEL");	
	}

	/**
	 * Overwrites the hard-coded English title, group and label texts that createContents() set
	 * earlier.
	 */
	private void setComponentsLanguage() {
		
		shell.setText(RECLIST_EDITOR_PROFILE_TITLE_DLG);
		profileGroup.setText(RECLIST_EDITOR_PROFILE_GROUP_COMPOSITE);
		recordNameLabel.setText(RECLIST_EDITOR_PROFILE_NAME_LABEL);
		recordTypeLabel.setText(RECLIST_EDITOR_PROFILE_TYPE_LABEL);
		
	}

}
