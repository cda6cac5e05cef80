/*
 * Shows a modal dialog for adding or editing one field-setting record, which has a code, an
 * English description and a Thai description. The constructor that is called fixes the mode: the
 * list constructor copies an existing record into oldRecord for editing, and the id constructor
 * adds a new record under that field id. open builds the shell and runs the event loop until the
 * shell is disposed. Save writes through DBConnector, Cancel writes nothing, and both report the
 * outcome by replacing the contents of the caller's resultStatus list with TRUE or FALSE before
 * disposing the shell.
 */
package com.lm.management.setting;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.misc.Messenger;

import java.util.ArrayList;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

class FieldSettingDlg extends Dialog {

	/**
	 * String flags stored in resultStatus: TRUE after Save and FALSE after Cancel.
	 */
	static final String FALSE = "false";
	static final String TRUE = "true";
	private String[] dataEdit;
	private Object result;
	/**
	 * Both constructors replace this with the caller's list, so the caller reads the outcome from
	 * its own list after open returns.
	 */
	private ArrayList resultStatus = new ArrayList(0);
	private Shell shell;

	/**
	 *  RESOURCE BUNDLE
	 */
	private ResourceBundle messages;
	/**
	 * 'e' for edit, set by the list constructor, or 'a' for add, set by the id constructor;
	 * createContents and the Save handler branch on it.
	 */
	private char mode;
	private String title;
	private FieldSettingRecord record = new FieldSettingRecord();
	/**
	 * Copy of the record being edited; it is filled only in edit mode, where it supplies the
	 * values shown and is passed to editRecord with the new record.
	 */
	private FieldSettingRecord oldRecord = new FieldSettingRecord();
	private String fieldID;

	/**
	 * getData must hold a FieldSettingRecord at index 0, and only that first element is read; its
	 * fields are copied one by one into oldRecord.
	 */
	FieldSettingDlg(final Shell parent, final ArrayList getData,
			final ArrayList resultStatus) {
		super(parent, SWT.APPLICATION_MODAL);
		this.oldRecord.setEngDescription(((FieldSettingRecord) getData.get(0))
				.getEngDescription());
		this.oldRecord.setThaiDescription(((FieldSettingRecord) getData.get(0))
				.getThaiDescription());
		this.oldRecord.setCode(((FieldSettingRecord) getData.get(0)).getCode());
		this.oldRecord.setEditable(((FieldSettingRecord) getData.get(0))
				.getEditable());
		this.oldRecord.setFieldID(((FieldSettingRecord) getData.get(0))
				.getFieldID());
		this.mode = 'e';
		// The numeric id is turned into text for the read-only id label.
		this.fieldID = oldRecord.getFieldID() + "";
		// SystemSettingController.messages must already be loaded, because getString is called on
		// it right away.
		messages = SystemSettingController.messages;
		this.title = new String(messages.getString("EDIT_DLG_TITLE"));
		this.resultStatus = resultStatus;
	}

	public FieldSettingDlg(final Shell parent, final String fieldID,
			final ArrayList resultStatus) {
		super(parent, SWT.APPLICATION_MODAL);
		this.mode = 'a';
		this.fieldID = fieldID;
		messages = SystemSettingController.messages;
		this.title = new String(messages.getString("ADD_DLG_TITLE"));
		this.resultStatus = resultStatus;

	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	Object open() {
		createContents();

		// set dialog to the middle of the parent
		DialogOperator.placeDialogInCenter(getParent(), shell);
		shell.open();
		shell.layout();
		final Display display = getParent().getDisplay();
		// Standard SWT modal loop that dispatches pending events and sleeps when there are none;
		// open returns only after a button handler or a close disposes the shell.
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
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.TITLE);
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setLayout(new FormLayout());
		shell.setSize(441, 352);
		shell.setText(title);

		// open returns whatever this listener stores in result.
		shell.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(final ShellEvent arg0) {
				result = dataEdit;
			}
		});

		// Rows use fixed pixel attachments from the top left: labels start at x 50, values at x
		// 180, and the rows start at y 52, 81, 110 and 137.
		final Label fieldIDLabel = new Label(shell, SWT.NONE);
		final FormData fieldIDLabelFormData = new FormData();
		fieldIDLabelFormData.left = new FormAttachment(0, 50);
		fieldIDLabelFormData.right = new FormAttachment(0, 100);
		fieldIDLabelFormData.top = new FormAttachment(0, 52);
		fieldIDLabelFormData.bottom = new FormAttachment(0, 74);
		fieldIDLabel.setLayoutData(fieldIDLabelFormData);
		fieldIDLabel.setBackground(Config.getTheme().getBgBase());
		fieldIDLabel.setFont(Config.getTheme().getFontText());
		fieldIDLabel.setText(messages.getString("fieldID"));

		final Label fieldIDLabelValue = new Label(shell, SWT.NONE);
		final FormData valueLabelFormData1 = new FormData();
		valueLabelFormData1.left = new FormAttachment(0, 180);
		valueLabelFormData1.right = new FormAttachment(0, 350);
		valueLabelFormData1.top = new FormAttachment(0, 52);
		valueLabelFormData1.bottom = new FormAttachment(0, 74);
		fieldIDLabelValue.setLayoutData(valueLabelFormData1);
		fieldIDLabelValue.setBackground(Config.getTheme().getBgBase());
		fieldIDLabelValue.setFont(Config.getTheme().getFontText());
		fieldIDLabelValue.setText(fieldID);

		final Label codeLabel = new Label(shell, SWT.NONE);
		final FormData codeLabelFormData = new FormData();
		codeLabelFormData.left = new FormAttachment(0, 50);
		codeLabelFormData.right = new FormAttachment(0, 100);
		codeLabelFormData.top = new FormAttachment(0, 81);
		codeLabelFormData.bottom = new FormAttachment(0, 103);
		codeLabel.setLayoutData(codeLabelFormData);
		codeLabel.setBackground(Config.getTheme().getBgBase());
		codeLabel.setFont(Config.getTheme().getFontText());
		codeLabel.setText(messages.getString("code"));

		final Label codeLabelValue = new Label(shell, SWT.NONE);
		final Text codeTextValue = new Text(shell, SWT.BORDER);
		// In edit mode the code cannot change, so it appears as a label and the text field is
		// hidden; in add mode the label is hidden and the code is typed into a field limited to 3
		// characters.
		if (mode == 'e') {
			codeTextValue.setVisible(false);
			final FormData valueLabelFormData = new FormData();
			valueLabelFormData.left = new FormAttachment(0, 180);
			valueLabelFormData.right = new FormAttachment(0, 350);
			valueLabelFormData.top = new FormAttachment(0, 81);
			valueLabelFormData.bottom = new FormAttachment(0, 103);
			codeLabelValue.setLayoutData(valueLabelFormData);
			codeLabelValue.setBackground(Config.getTheme().getBgBase());
			codeLabelValue.setFont(Config.getTheme().getFontText());
			codeLabelValue.setText(oldRecord.getCode() + "");
		} else {
			codeLabelValue.setVisible(false);
			codeTextValue.setFont(Config.getTheme().getFontText());
			final FormData valueLabelFormData = new FormData();
			valueLabelFormData.left = new FormAttachment(0, 180);
			valueLabelFormData.right = new FormAttachment(0, 400);
			valueLabelFormData.top = new FormAttachment(0, 79);
			valueLabelFormData.bottom = new FormAttachment(0, 103);
			codeTextValue.setLayoutData(valueLabelFormData);
			codeTextValue.setTextLimit(3);
		}

		final Label descLabel = new Label(shell, SWT.NONE);
		final FormData desclabelFormData = new FormData();
		desclabelFormData.left = new FormAttachment(0, 50);
		desclabelFormData.right = new FormAttachment(0, 170);
		desclabelFormData.top = new FormAttachment(0, 110);
		desclabelFormData.bottom = new FormAttachment(0, 132);
		descLabel.setLayoutData(desclabelFormData);
		descLabel.setBackground(Config.getTheme().getBgBase());
		descLabel.setFont(Config.getTheme().getFontText());
		descLabel.setText(messages.getString("description"));

		final Text txtDescription = new Text(shell, SWT.BORDER);
		txtDescription.setFont(Config.getTheme().getFontText());
		final FormData txtDescriptionForm = new FormData();
		txtDescriptionForm.left = new FormAttachment(0, 180);
		txtDescriptionForm.right = new FormAttachment(0, 400);
		txtDescriptionForm.top = new FormAttachment(0, 108);
		txtDescriptionForm.bottom = new FormAttachment(0, 132);
		txtDescription.setLayoutData(txtDescriptionForm);
		// Both description fields accept at most 64 characters.
		txtDescription.setTextLimit(64);
		// Edit mode fills in the current English text, while add mode starts empty.
		if (mode == 'e') {
			txtDescription.setText(oldRecord.getEngDescription());
		}

		final Label descThaiLabel = new Label(shell, SWT.NONE);
		final FormData descThailabelFormData = new FormData();
		descThailabelFormData.left = new FormAttachment(0, 50);
		descThailabelFormData.right = new FormAttachment(0, 180);
		descThailabelFormData.top = new FormAttachment(0, 137);
		descThailabelFormData.bottom = new FormAttachment(0, 159);
		descThaiLabel.setLayoutData(descThailabelFormData);
		descThaiLabel.setBackground(Config.getTheme().getBgBase());
		descThaiLabel.setFont(Config.getTheme().getFontText());
		descThaiLabel.setText(messages.getString("descriptionThai"));

		final Text txtThaiDescription = new Text(shell, SWT.BORDER);
		txtThaiDescription.setFont(Config.getTheme().getFontText());
		final FormData txtThaiDescriptionForm = new FormData();
		txtThaiDescriptionForm.left = new FormAttachment(0, 180);
		txtThaiDescriptionForm.right = new FormAttachment(0, 400);
		txtThaiDescriptionForm.top = new FormAttachment(0, 135);
		txtThaiDescriptionForm.bottom = new FormAttachment(0, 159);
		txtThaiDescription.setLayoutData(txtThaiDescriptionForm);
		txtThaiDescription.setTextLimit(64);
		if (mode == 'e') {
			txtThaiDescription.setText(oldRecord.getThaiDescription());
		}

		final Button saveButton = new Button(shell, SWT.FLAT);
		saveButton.setFont(Config.getTheme().getFontBold());
		saveButton.setText("&Save");

		final FormData leftButtonFormData = new FormData();
		leftButtonFormData.left = new FormAttachment(0, 130);
		leftButtonFormData.right = new FormAttachment(0, 200);
		// Both buttons sit 50 px above the shell's bottom edge, with Save at x 130 to 200 and
		// Cancel at x 210 to 280.
		leftButtonFormData.bottom = new FormAttachment(100, -50);
		saveButton.setLayoutData(leftButtonFormData);

		final Button cancelButton = new Button(shell, SWT.FLAT);
		cancelButton.setFont(Config.getTheme().getFontBold());
		cancelButton.setText("&Cancel");

		final FormData rightButtonFormData = new FormData();
		rightButtonFormData.left = new FormAttachment(0, 210);
		rightButtonFormData.right = new FormAttachment(0, 280);
		rightButtonFormData.bottom = new FormAttachment(100, -50);
		cancelButton.setLayoutData(rightButtonFormData);

		saveButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Both modes take the descriptions from the text fields; when editing, the code
				// and field id are copied from oldRecord, so the dialog cannot change them.
				record.setEngDescription(txtDescription.getText());
				record.setThaiDescription(txtThaiDescription.getText());
				if (mode == 'e') {
					record.setCode(oldRecord.getCode());
					record.setFieldID(oldRecord.getFieldID());
					try {
						DBConnector.editRecord(record, oldRecord);
					} catch (final Exception e1) {
						Messenger.showCustom(null, SWT.ICON_ERROR | SWT.OK, messages.getString("TITLE_MSG_ERROR"),
								messages.getString("MSG_ERROR_EDIT"));
					}
				} else {
					// fieldID must be a decimal integer string here, or Integer.parseInt throws
					// NumberFormatException.
					record.setFieldID(Integer.parseInt(fieldID));
					// New records are always marked editable with 'y'.
					record.setEditable('y');
					record.setCode(codeTextValue.getText());
					try {
						DBConnector.addRecord(record);
					} catch (final Exception e1) {
						Messenger.showCustom(null, SWT.ICON_ERROR | SWT.OK, messages.getString("TITLE_MSG_ERROR"),
								messages.getString("MSG_ERROR_ADD"));
					}
				}
				// This is reached whether or not the database call threw, because that exception
				// is caught and only shown, so the caller sees TRUE in both cases.
				resultStatus.clear();
				resultStatus.add(TRUE);
				shell.dispose();
			}
		});

		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Cancel writes nothing and reports FALSE.
				resultStatus.clear();
				resultStatus.add(FieldSettingDlg.FALSE);
				shell.dispose();
			}
		});
		// Called last, so every control created above already exists when the shared styling is
		// applied.
		ConfigGui.setControlProperties(shell);
	}
}
