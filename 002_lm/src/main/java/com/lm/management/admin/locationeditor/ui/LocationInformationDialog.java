/*
 * Shows a modal SWT form that gathers a location id, an English name and a Thai name, and returns
 * them as a three-element String array, or null when the dialog is closed without a valid
 * submission. open() builds the form in add mode, and open(String[]) builds it in edit mode
 * prefilled from the array. Both run the event loop until the shell is disposed. The id is kept as
 * the chosen branch's id followed by a suffix: the combo listener and the key listener rewrite its
 * first three characters, a verify listener lowercases typed text, and the Add/Save handler
 * requires exactly six characters before setting the result.
 */
package com.lm.management.admin.locationeditor.ui;

import com.lm.circulation.common.impl.CircSession;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.view.TextAndStyledTextOperator;
import com.lm.common.misc.Messenger;
import com.lm.management.admin.model.BranchRow;
import com.lm.management.admin.model.BranchSet;
import com.lm.management.admin.model.LocationRow;

import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class LocationInformationDialog extends Dialog {

	/**
	 * Number of values exchanged with callers: index 0 is the location id, 1 the English name, 2
	 * the Thai name.
	 */
	public static int DATA_SIZE_OF_DIALOG = 3;
	private Text txtThaiName;
	public static final int OPEN_ADD = 0;
	public static final int OPEN_EDIT = 1;
	private Combo branchCombo;
	private Text txtLocId;
	private Text txtEngName;
	private Button addSaveButton;
	private Button cancelButton;
	/**
	 * Stays null unless the Add/Save handler accepts the input, so cancelling or closing the
	 * window returns null.
	 */
	protected Object result;
	protected Shell shell;
	private ResourceBundle messages;

	public LocationInformationDialog(Shell parent, int style) {
		super(parent, style);
	}

	public LocationInformationDialog(Shell parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Add mode: blocks in the display loop until the shell is disposed, then returns whatever the
	 * buttons left in result.
	 */
	public Object open() {
		createContents(OPEN_ADD);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	/**
	 * Edit mode: arrays shorter than three are logged and null is returned before any shell is
	 * built; elements beyond the third are ignored.
	 */
	public Object open(String[] oldData) {
		if (oldData.length < DATA_SIZE_OF_DIALOG) {
			Logger.getLogger(this.getClass()).error(
					"call LocationInformationDialog with incorrect input data size");
			return null;
		}
		// The id field and the branch combo are disabled in edit mode, so only the two names can
		// change.
		createContents(OPEN_EDIT);
		txtLocId.setText(oldData[0] + "");
		txtLocId.setEnabled(false);
		txtEngName.setText(oldData[1]);
		txtThaiName.setText(oldData[2]);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	/**
	 * addOrEdit is final because the anonymous listeners capture it; the message bundle is
	 * reloaded for the configured locale on every call.
	 */
	protected void createContents(final int addOrEdit) {
		this.messages = ResourceBundle
				.getBundle(
						"com.lm.management.admin.locationeditor.message.MessagesBundleLocationInformationDialog",
						new Locale(Config.getLanguage(), Config.getCountry()));
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		shell.setLayout(new FormLayout());
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setFont(Config.getTheme().getFontText());
		shell.setSize(460, 215);
		shell.setText(messages.getString("title"));

		addSaveButton = new Button(shell, SWT.FLAT);

		FormData addSaveFormData = new FormData();

		addSaveButton.setLayoutData(addSaveFormData);
		addSaveButton.setFont(Config.getTheme().getFontBold());
		addSaveButton.setBackground(Config.getTheme().getBgBase());

		cancelButton = new Button(shell, SWT.FLAT);
		// The buttons sit 9 pixels above the shell bottom and are 24 pixels tall. Cancel is 80
		// pixels wide, right-aligned with the English name field, and Add/Save is 90 pixels wide,
		// ending 5 pixels left of Cancel.
		addSaveFormData.top = new FormAttachment(cancelButton, -24, SWT.BOTTOM);
		addSaveFormData.bottom = new FormAttachment(cancelButton, 0, SWT.BOTTOM);
		addSaveFormData.left = new FormAttachment(cancelButton, -95, SWT.LEFT);
		addSaveFormData.right = new FormAttachment(cancelButton, -5, SWT.LEFT);

		FormData cancelFormData = new FormData();
		cancelFormData.bottom = new FormAttachment(100, -9);
		cancelFormData.top = new FormAttachment(100, -33);

		cancelButton.setLayoutData(cancelFormData);
		cancelButton.setFont(Config.getTheme().getFontBold());
		cancelButton.setText(messages.getString("cancelButton"));
		cancelButton.setBackground(Config.getTheme().getBgBase());

		txtEngName = new Text(shell, SWT.BORDER);
		cancelFormData.left = new FormAttachment(txtEngName, -80
				, SWT.RIGHT);
		cancelFormData.right = new FormAttachment(txtEngName, 0
				, SWT.RIGHT);

		FormData fd_txtEngName = new FormData();

		txtEngName.setLayoutData(fd_txtEngName);
		txtEngName.setFont(Config.getTheme().getFontText());

		txtLocId = new Text(shell, SWT.BORDER);
		// Each row starts 5 pixels below the previous one and is 25 pixels tall (offsets 5 and 30
		// from the previous bottom). Fields chain combo, id, English name, Thai name, and labels
		// chain branch, id, English name, Thai name.
		fd_txtEngName.bottom = new FormAttachment(txtLocId, 30, SWT.BOTTOM);
		fd_txtEngName.top = new FormAttachment(txtLocId, 5, SWT.BOTTOM);

		FormData txtLocIdFormData = new FormData();

		txtLocId.setLayoutData(txtLocIdFormData);
		txtLocId.setBackground(Config.getTheme().getBgBase());
		// Stays disabled until a branch is picked in the combo.
		txtLocId.setEnabled(false);
		txtLocId.setFont(Config.getTheme().getFontText());

		Label locationIdLabel = new Label(shell, SWT.NONE);

		FormData locationIdLabelFormData = new FormData();

		locationIdLabel.setLayoutData(locationIdLabelFormData);
		locationIdLabel.setBackground(Config.getTheme().getBgBase());
		locationIdLabel.setFont(Config.getTheme().getFontText());
		locationIdLabel.setText(messages.getString("locationIdLabel"));

		Label engNameLabel = new Label(shell, SWT.NONE);
		fd_txtEngName.right = new FormAttachment(engNameLabel, 324, SWT.RIGHT);
		fd_txtEngName.left = new FormAttachment(engNameLabel, 5, SWT.RIGHT);

		FormData fd_engNameLabel = new FormData();
		fd_engNameLabel.bottom = new FormAttachment(locationIdLabel, 30, SWT.BOTTOM);
		fd_engNameLabel.top = new FormAttachment(locationIdLabel, 5, SWT.BOTTOM);
		fd_engNameLabel.right = new FormAttachment(locationIdLabel, 111, SWT.LEFT);
		fd_engNameLabel.left = new FormAttachment(locationIdLabel, 0, SWT.LEFT);
		engNameLabel.setLayoutData(fd_engNameLabel);
		engNameLabel.setBackground(Config.getTheme().getBgBase());
		engNameLabel.setFont(Config.getTheme().getFontText());
		engNameLabel.setText(messages.getString("engNameLabel"));

		branchCombo = new Combo(shell, SWT.READ_ONLY);

		txtLocIdFormData.bottom = new FormAttachment(branchCombo, 30, SWT.BOTTOM);
		txtLocIdFormData.top = new FormAttachment(branchCombo, 5, SWT.BOTTOM);
		txtLocIdFormData.right = new FormAttachment(branchCombo, 319, SWT.LEFT);
		txtLocIdFormData.left = new FormAttachment(branchCombo, 0, SWT.LEFT);

		FormData branchComboFormData = new FormData();
		branchComboFormData.left = new FormAttachment(engNameLabel, 5, SWT.RIGHT);
		branchComboFormData.top = new FormAttachment(0, 10);
		branchComboFormData.right = new FormAttachment(100, -10);
		branchCombo.setLayoutData(branchComboFormData);

		Label selectBranchIdLabel = new Label(shell, SWT.NONE);
		locationIdLabelFormData.right = new FormAttachment(selectBranchIdLabel, 0, SWT.RIGHT);
		locationIdLabelFormData.bottom = new FormAttachment(selectBranchIdLabel, 30, SWT.BOTTOM);
		locationIdLabelFormData.top = new FormAttachment(selectBranchIdLabel, 5, SWT.BOTTOM);
		locationIdLabelFormData.left = new FormAttachment(selectBranchIdLabel, 0, SWT.LEFT);

		FormData selectBranchIdLabelFormData = new FormData();
		selectBranchIdLabelFormData.right = new FormAttachment(0, 120);
		selectBranchIdLabelFormData.bottom = new FormAttachment(0, 30);
		selectBranchIdLabelFormData.top = new FormAttachment(0, 10);
		selectBranchIdLabelFormData.left = new FormAttachment(0, 10);
		selectBranchIdLabel.setLayoutData(selectBranchIdLabelFormData);
		selectBranchIdLabel.setFont(Config.getTheme().getFontText());
		selectBranchIdLabel.setBackground(Config.getTheme().getBgBase());
		selectBranchIdLabel.setText(messages.getString("selectBranchIdLabel"));

		Label thaiNameLabel = new Label(shell, SWT.NONE);

		FormData fd_thaiNameLabel = new FormData();
		fd_thaiNameLabel.right = new FormAttachment(txtEngName, -5, SWT.LEFT);
		fd_thaiNameLabel.bottom = new FormAttachment(engNameLabel, 30, SWT.BOTTOM);
		fd_thaiNameLabel.top = new FormAttachment(engNameLabel, 5, SWT.BOTTOM);
		fd_thaiNameLabel.left = new FormAttachment(engNameLabel, 0, SWT.LEFT);
		thaiNameLabel.setLayoutData(fd_thaiNameLabel);
		thaiNameLabel.setFont(Config.getTheme().getFontText());
		thaiNameLabel.setBackground(Config.getTheme().getBgBase());
		thaiNameLabel.setText(messages.getString("thaiNameLabel"));

		txtThaiName = new Text(shell, SWT.BORDER);

		FormData fd_txtThaiName = new FormData();
		fd_txtThaiName.bottom = new FormAttachment(txtEngName, 30, SWT.BOTTOM);
		fd_txtThaiName.right = new FormAttachment(cancelButton, 0, SWT.RIGHT);
		fd_txtThaiName.top = new FormAttachment(txtEngName, 5, SWT.BOTTOM);
		fd_txtThaiName.left = new FormAttachment(thaiNameLabel, 5, SWT.RIGHT);
		txtThaiName.setLayoutData(fd_txtThaiName);
		txtThaiName.setFont(Config.getTheme().getFontText());

		BranchSet bSet = CircSession.getBranchSet();
		bSet.refreshFromDB();
		BranchRow[] records = bSet.getDataSet();
		// Starts at index 1, so the first record is never offered; ids "???" and "zzz" are also
		// skipped. Entries read "id - English name", and the listeners split on " - " to recover
		// the id.
		for (int j = 1; j < records.length; j++) {
			if (records[j].getBranchId().equals("???") || records[j].getBranchId().equals("zzz"))
				continue;
			branchCombo.add(records[j].getBranchId() + " - "
					+ records[j].getEn_Name());
		}
		if (addOrEdit == OPEN_ADD) {
			addSaveButton.setText(messages.getString("addButton"));
		} else {
			addSaveButton.setText(messages.getString("saveButton"));
			branchCombo.setEnabled(false);
			txtLocId.setEnabled(false);
		}
		ConfigGui.setControlProperties(shell);
		ConfigGui.setControlProperties(shell.getChildren());
		// Six matches the exact length the Add/Save handler demands.
		txtLocId.setTextLimit(6);
		TextAndStyledTextOperator.setTextLimit(txtEngName, 32);
		TextAndStyledTextOperator.setTextLimit(txtThaiName, 96);
		branchCombo.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// Picking a branch unlocks the id field. With an empty id and the pick "ab1 -
				// North", the id becomes "ab1".
				txtLocId.setEnabled(true);
				txtLocId.setBackground(Config.getTheme().getBgText());
				String temp = txtLocId.getText();
				if (temp.equals("")) {
					txtLocId.setText(branchCombo.getText().split(" - ")[0]);
				} else {
					// Replace the three-character branch prefix, keep the rest
					StringBuffer tempBuff = new StringBuffer(branchCombo
							.getText().split(" - ")[0]);
					// Math.min keeps short ids from throwing: old text "zz" gives substring(2, 2),
					// which is empty, so the id becomes just the new prefix, while "zz9876"
					// becomes "ab19876" only if the limit allows, otherwise the limit truncates
					// input.
					tempBuff.append(temp.substring(Math.min(3, temp.length()), temp.length()));
					txtLocId.setText(tempBuff.toString());
				}

			}

		});

		addSaveButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// All three fields must be non-blank after trimming and the trimmed id must be
				// exactly 6 characters; otherwise a warning appears and the dialog stays open.
				if (txtLocId.getText().trim().equals("")
						|| txtEngName.getText().trim().equals("")
						|| txtThaiName.getText().trim().equals("")
						|| !(txtLocId.getText().trim().length() == 6)) {
					Messenger.warn(shell, messages.getString("msgBoxMissDataTitle"), messages.getString("msgBoxMissData"));
				} else {
					// Only add mode checks for duplicates, case-insensitively, against the
					// session's location set as currently loaded; edit mode cannot change the id.
					if (addOrEdit == OPEN_ADD) {
						LocationRow[] lRows = CircSession.getLocationSet().getDataSet();
						for (int i = 0; i < lRows.length; i++) {
							if (txtLocId.getText().trim().equalsIgnoreCase("" + lRows[i].getLocId())) {
								Messenger.warn(shell, messages.getString("msgBoxDuplicateLocIdTitle"), messages.getString("msgBoxDuplicateLocId"));
								return;
							}
						}
					}
					String[] temp = new String[DATA_SIZE_OF_DIALOG];
					// The id is lowercased, but the names are returned untrimmed, even though
					// validation used trimmed text.
					temp[0] = txtLocId.getText().toLowerCase();
					temp[1] = txtEngName.getText();
					temp[2] = txtThaiName.getText();
					result = temp;
					shell.close();
				}
			}
		});

		cancelButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}

		});
		txtLocId.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				// Arrow and modifier keys are ignored so that caret movement does not rewrite the
				// text.
				if (e.keyCode != SWT.ARROW_UP && e.keyCode != SWT.ARROW_DOWN
						&& e.keyCode != SWT.ARROW_LEFT
						&& e.keyCode != SWT.ARROW_RIGHT
						&& e.keyCode != SWT.CTRL && e.keyCode != SWT.ALT
						&& e.keyCode != SWT.SHIFT) {
					String currentText = txtLocId.getText();
					int caretPos = txtLocId.getCaretPosition();
					// Forces the first three characters back to the combo's branch id: "zz1234"
					// with "ab1 - North" selected becomes "ab1234". Shorter text is rewritten
					// unchanged.
					if (currentText.length() >= 3) {
						txtLocId
								.setText(branchCombo.getText().split(" - ")[0]
										+ currentText.substring(3));
					} else {
						txtLocId.setText(currentText);
					}
					// setText moves the caret, so it is put back when within 0 to 6 and moved to
					// the end otherwise.
					if (caretPos <= 6 && caretPos >= 0) {
						txtLocId.setSelection(caretPos);
					} else {
						txtLocId.setSelection(txtLocId.getText().length());
					}
				}
			}
		});
		txtLocId.addVerifyListener(new VerifyListener() {

			public void verifyText(VerifyEvent e) {
				// Lowercases every insertion, typed or pasted, before it reaches the field.
				e.text = e.text.toLowerCase();
			}
		});
	}
}
