/*
 * Shows a modal dialog for editing the public and internal notes of one item record, with the
 * record id and a caller-supplied title shown read-only. The two note boxes are filled from the
 * record's NOTE and INT_NOTE values. Each box is limited to the data size that SearchRecField
 * reports, or to 256 characters when no size is found. Save clones the record, writes the texts
 * into the caller's record and passes the old and new versions to RecordOperator.saveRecord,
 * retrying while the user asks to. If the save fails, the two fields are put back from the clone.
 * If it succeeds, a revision-history entry is written and the dialog closes.
 */
package com.lm.management.admin.itemstatus.ui;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmSession;
import com.lm.common.dboperator.HeadingChangeOperator;
import com.lm.common.dboperator.HistoryOperator;
import com.lm.common.lmoperator.view.TextAndStyledTextOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.record.LMRecord;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmetadata.SearchRecField;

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

public class EditNotesDialog extends Dialog {
	private Text intNoteText;
	private Text noteText;
	private Text titleText;
	private Text itemIdText;
	protected Object result;
	protected Shell shell;
	private ResourceBundle messages;
	/**
	 * This is the caller's own record. Save changes its NOTE and INT_NOTE values in place, so
	 * after a successful save the caller's object already holds the new notes.
	 */
	private LMRecord itemRecord;
	private String titleValue;
	private HistoryOperator history;
	
	public EditNotesDialog(Shell parent, int style,LMRecord itemRecord,String titleValue) {
		super(parent, style);
		this.itemRecord = itemRecord;
		this.titleValue = titleValue;
		
		// A single HistoryOperator is made per dialog and used only by the Save handler.
		history = new HistoryOperator();
	}

	/**
	 * Blocks the caller. The loop dispatches events until Save, Cancel or the title-bar close
	 * button disposes the shell, and only then returns the result field.
	 */
	public Object open() {
		createContents();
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

	protected void createContents() {
		// APPLICATION_MODAL blocks input to the application's other windows while this dialog is
		// open.
		shell = new Shell(getParent(), SWT.CLOSE | SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setSize(491, 399);
		shell.setText("Edit notes");
		
		messages = ResourceBundle.getBundle("com.lm.management.admin.itemstatus.message.MessagesBundleItemStatus",new Locale(Config.getLanguage(),Config.getCountry()));
		
		Label itemIdLabel = new Label(shell, SWT.NONE);
		FormData fd_itemIdLabel = new FormData();
		// The item id label spans x 5 to 80 and y 5 to 30. The other rows are positioned relative
		// to it.
		fd_itemIdLabel.right = new FormAttachment(0, 80);
		fd_itemIdLabel.bottom = new FormAttachment(0, 30);
		fd_itemIdLabel.top = new FormAttachment(0, 5);
		fd_itemIdLabel.left = new FormAttachment(0, 5);
		itemIdLabel.setLayoutData(fd_itemIdLabel);
		itemIdLabel.setText(messages.getString("EditNotesDialog.itemId"));
		itemIdLabel.setFont(Config.getTheme().getFontText());
		itemIdLabel.setBackground(Config.getTheme().getBgBase());
		
		itemIdText = new Text(shell, SWT.BORDER);
		FormData fd_itemIdText = new FormData();
		fd_itemIdText.bottom = new FormAttachment(itemIdLabel, 0, SWT.BOTTOM);
		fd_itemIdText.right = new FormAttachment(0, 200);
		fd_itemIdText.top = new FormAttachment(itemIdLabel, 0, SWT.TOP);
		itemIdText.setLayoutData(fd_itemIdText);
		itemIdText.setFont(Config.getTheme().getFontText());
		itemIdText.setBackground(Config.getTheme().getBgText());
		
		Label titleLabel = new Label(shell, SWT.NONE);
		FormData fd_titleLabel = new FormData();
		// The title label is 25 px tall from the top of the id box and sits 5 to 90 px right of
		// it. With the id box ending at x 200, that is x 205 to 290.
		fd_titleLabel.bottom = new FormAttachment(itemIdText, 25, SWT.TOP);
		fd_titleLabel.top = new FormAttachment(itemIdText, 0, SWT.TOP);
		fd_titleLabel.right = new FormAttachment(itemIdText, 90, SWT.RIGHT);
		fd_titleLabel.left = new FormAttachment(itemIdText, 5, SWT.RIGHT);
		titleLabel.setLayoutData(fd_titleLabel);
		titleLabel.setText(messages.getString("EditNotesDialog.title"));
		titleLabel.setFont(Config.getTheme().getFontText());
		titleLabel.setBackground(Config.getTheme().getBgBase());
		
		titleText = new Text(shell, SWT.BORDER);
		FormData fd_titleText = new FormData();
		fd_titleText.right = new FormAttachment(100, -5);
		fd_titleText.bottom = new FormAttachment(titleLabel, 0, SWT.BOTTOM);
		fd_titleText.top = new FormAttachment(titleLabel, 0, SWT.TOP);
		fd_titleText.left = new FormAttachment(titleLabel, 5, SWT.RIGHT);
		titleText.setLayoutData(fd_titleText);
		titleText.setFont(Config.getTheme().getFontText());
		titleText.setBackground(Config.getTheme().getBgText());
		
		Label noteLabel = new Label(shell, SWT.NONE);
		// The id box's left edge is set here, after noteLabel exists, because it attaches to
		// noteLabel's right side. noteLabel ends at 5 + 75 = 80, so the id box runs from x 85 to
		// 200.
		fd_itemIdText.left = new FormAttachment(noteLabel, 5, SWT.RIGHT);
		FormData fd_noteLabel = new FormData();
		fd_noteLabel.bottom = new FormAttachment(0, 75);
		fd_noteLabel.top = new FormAttachment(0, 50);
		fd_noteLabel.right = new FormAttachment(itemIdLabel, 75, SWT.LEFT);
		fd_noteLabel.left = new FormAttachment(itemIdLabel, 0, SWT.LEFT);
		noteLabel.setLayoutData(fd_noteLabel);
		noteLabel.setText(messages.getString("EditNotesDialog.note"));
		noteLabel.setFont(Config.getTheme().getFontText());
		noteLabel.setBackground(Config.getTheme().getBgBase());
		
		Label intNoteLabel = new Label(shell, SWT.NONE);
		FormData fd_intNoteLabel = new FormData();
		fd_intNoteLabel.right = new FormAttachment(noteLabel, 75, SWT.LEFT);
		fd_intNoteLabel.left = new FormAttachment(noteLabel, 0, SWT.LEFT);
		intNoteLabel.setLayoutData(fd_intNoteLabel);
		intNoteLabel.setText(messages.getString("EditNotesDialog.intNote"));
		intNoteLabel.setFont(Config.getTheme().getFontText());
		intNoteLabel.setBackground(Config.getTheme().getBgBase());
		
		noteText = new Text(shell, SWT.MULTI | SWT.BORDER);
		// The internal-note label is placed only once noteText exists, because it hangs below it.
		// The note box ends at y 190, so the label spans y 195 to 220.
		fd_intNoteLabel.bottom = new FormAttachment(noteText, 30, SWT.BOTTOM);
		fd_intNoteLabel.top = new FormAttachment(noteText, 5, SWT.BOTTOM);
		FormData fd_noteText = new FormData();
		fd_noteText.bottom = new FormAttachment(0, 190);
		fd_noteText.right = new FormAttachment(titleText, 0, SWT.RIGHT);
		fd_noteText.top = new FormAttachment(noteLabel, 0, SWT.TOP);
		fd_noteText.left = new FormAttachment(noteLabel, 5, SWT.RIGHT);
		noteText.setLayoutData(fd_noteText);
		noteText.setFont(Config.getTheme().getFontText());
		noteText.setBackground(Config.getTheme().getBgText());
		
		intNoteText = new Text(shell, SWT.MULTI | SWT.BORDER);
		FormData fd_intNoteText = new FormData();
		// The internal-note box runs from its label's top (y 195) down to y 320. This leaves the
		// bottom of the 399 px shell for the button row, which sits 30 to 5 px above the bottom
		// edge.
		fd_intNoteText.bottom = new FormAttachment(0, 320);
		fd_intNoteText.right = new FormAttachment(noteText, 0, SWT.RIGHT);
		fd_intNoteText.top = new FormAttachment(intNoteLabel, 0, SWT.TOP);
		fd_intNoteText.left = new FormAttachment(intNoteLabel, 5, SWT.RIGHT);
		intNoteText.setLayoutData(fd_intNoteText);
		intNoteText.setFont(Config.getTheme().getFontText());
		intNoteText.setBackground(Config.getTheme().getBgText());
		
		Button cancelButton = new Button(shell, SWT.FLAT);
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.left = new FormAttachment(0, 400);
		fd_cancelButton.top = new FormAttachment(100, -30);
		fd_cancelButton.bottom = new FormAttachment(100, -5);
		fd_cancelButton.right = new FormAttachment(intNoteText, 0, SWT.RIGHT);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText("&Cancel");
		cancelButton.setFont(Config.getTheme().getFontBold());
		cancelButton.setBackground(Config.getTheme().getBgBase());
		
		Button saveButton = new Button(shell, SWT.FLAT);
		FormData fd_saveButton = new FormData();
		fd_saveButton.bottom = new FormAttachment(cancelButton, 0, SWT.BOTTOM);
		fd_saveButton.right = new FormAttachment(cancelButton, -5, SWT.LEFT);
		fd_saveButton.top = new FormAttachment(cancelButton, 0, SWT.TOP);
		fd_saveButton.left = new FormAttachment(0, 315);
		saveButton.setLayoutData(fd_saveButton);
		saveButton.setText("&Save");
		saveButton.setFont(Config.getTheme().getFontBold());
		saveButton.setBackground(Config.getTheme().getBgBase());
		
		ConfigGui.setControlProperties(shell);
		ConfigGui.setControlProperties(shell.getChildren());
		
		// Concatenating with an empty string turns the record id into the String that setText
		// requires.
		itemIdText.setText(itemRecord.getRecordId()+"");
		titleText.setText(titleValue);
		// SWT's Text.setText rejects null with IllegalArgumentException, so these lookups must
		// return a non-null string for the dialog to open.
		noteText.setText(itemRecord.getVarNonMARCField().getValue("NOTE"));
		intNoteText.setText(itemRecord.getVarNonMARCField().getValue("INT_NOTE"));
		
		// Only the two note boxes stay editable, and those are the only values the Save handler
		// reads.
		itemIdText.setEnabled(false);
		titleText.setEnabled(false);
		
		SearchRecField srf = SearchRecField.getInstance();
		int sizeLimit = srf.getDataSize('i', "NOTE");
		// A size of -1 is treated as "no field definition found". The limit falls back to 256
		// characters and an error is logged, so the box still gets a cap.
		if(sizeLimit == -1) {
			sizeLimit = 256;
			Logger.getLogger(getClass()).error("Get null on retrieve RecFieldRecord for recordType = 'i'(item) and rfname = \"NOTE\" @EditNotesDialog.createContents()");
		}
		TextAndStyledTextOperator.setTextLimit(noteText, sizeLimit);
		
		sizeLimit = srf.getDataSize('i', "INT_NOTE");
		if(sizeLimit == -1) {
			sizeLimit = 256;
			Logger.getLogger(getClass()).error("Get null on retrieve RecFieldRecord for recordType = 'i'(item) and rfname = \"INT_NOTE\" @EditNotesDialog.createContents()");
		}
		TextAndStyledTextOperator.setTextLimit(intNoteText, sizeLimit);
		
		saveButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The record is cloned before the edits below. This lets saveRecord receive the
				// unchanged record as the old version, and lets the fields be restored if the save
				// fails.
				LMRecord oldItemRecord = (LMRecord)itemRecord.clone();
				
				itemRecord.getVarNonMARCField().setValue("NOTE", noteText.getText());
				itemRecord.getVarNonMARCField().setValue("INT_NOTE", intNoteText.getText());
				
				// The prompt sets retrySave whenever saveResult is -1, so the loop condition never
				// reads this initial value.
				int saveResult = -1, retrySave = SWT.YES;
				do {
					saveResult = RecordOperator.saveRecord(
							oldItemRecord, 
							itemRecord, 
							false, 
							HeadingChangeOperator.CHANGE_FROM_EDIT).getStatus();
					// Statuses 1 and 0 both count as saved. Example: -1 followed by the user
					// choosing retry runs saveRecord again. Any other failing status, such as -2,
					// shows the prompt once but ends the loop, because only -1 repeats.
					if(saveResult != 1 && saveResult != 0)
						retrySave = Messenger.errorWithCancel(shell, messages.getString("SubSubTab.error"), messages.getString("SubSubTab.msgBoxCannotSave"));
				} while(saveResult == -1 && retrySave == SWT.RETRY);
				
				// Nothing was saved, so no history entry and no success message
				if(saveResult != 1 && saveResult != 0) {
					// This puts the caller's record back to its stored notes, so it does not hold
					// unsaved text. The dialog stays open with the edited text, so the user can
					// press Save again or cancel.
					itemRecord.getVarNonMARCField().setValue("NOTE", oldItemRecord.getVarNonMARCField().getValue("NOTE"));
					itemRecord.getVarNonMARCField().setValue("INT_NOTE", oldItemRecord.getVarNonMARCField().getValue("INT_NOTE"));
					return;
				}
				
				// The history entry is written only after a save reports 0 or 1. The staff id is
				// taken from the current session.
				history.insertRevisionHistory('i',itemRecord.getRecordId(),LmSession.getCurrentStaff().getStaffId(),'e',-1, true);
				
				Messenger.info(shell, messages.getString("EditNotesDialog.msgBoxSaveCompleteTitle"), messages.getString("EditNotesDialog.msgBoxSaveComplete"));
				// Closing disposes the shell, which ends the event loop in open().
				shell.close();
			}
		});
		
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Cancel leaves itemRecord untouched, because its fields are written only inside
				// the Save handler.
				shell.close();
			}
		});
	}
	
}
