/*
 * Modal dialog that edits one free-text column of a patron record, either the public note or the
 * internal note, and writes it to the database. open builds the shell through createContents,
 * centres it and runs the event loop until the shell is disposed. A modify listener keeps a size
 * counter and the Save button state in step with the text. Save puts the limited text into pr,
 * writes and commits it, then copies pr into the current PatronSession and refreshes the patron
 * view. On SQLException it rolls back and puts the starting value back into pr.
 */
package com.lm.circulation.maincirc.ui;

import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.impl.PatronSession;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.circulation.maincirc.Circulation;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.UTF8tool;
import com.lm.common.lmoperator.view.DialogOperator;

import java.sql.SQLException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for create/edit patron note and internal note
 */

public class PatronNoteDialog extends Dialog {

	private Text text;
	private String header;
	private ResourceBundle messages;
	protected Shell shell;
	private DbParam db;
	private PatronRecord pr;
	private String col;
	/**
	 * The limit is measured with UTF8tool.getEncodedLength rather than in characters; the counter,
	 * the Save button state and the cut made on Save all use this value.
	 */
	private final int NOTE_SIZE = 256;
	private Label sizeCount;
	private Button saveButton;
	/**
	 * Holds the note as it was when the dialog opened. It disables Save while the text is
	 * unchanged and restores pr after a failed save.
	 */
	private String startText;

	/**
	 * @param parent
	 * @param header
	 * @param pr
	 */
	public PatronNoteDialog(Shell parent, String header, PatronRecord pr) {
		super(parent, SWT.NONE);
		this.pr = pr;
		this.header = header;
	}

	/**
	 * Open the dialog.
	 * 
	 */
	public void open() {
		// A null record leaves nothing to edit, so no shell is created and the call returns at
		// once.
		if (pr == null) {
			return;
		}
		createContents();
		DialogOperator.placeDialogInCenter(getParent(), shell);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

	}

	/**
	 * Create contents of the dialog.
	 * 
	 */
	protected void createContents() {
		messages = Circulation.getResourceBundle();
		db = DbConfig.getInstance();

		// header is also the resource-bundle key for the title. "EditNote" selects the NOTE
		// column; any other value selects INT_NOTE. col is the column name passed to updatePatron.
		if (header.equals("EditNote")) {
			startText = pr.getNote();
			col = "NOTE";
		} else {
			startText = pr.getInt_note();
			col = "INT_NOTE";
		}

		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setSize(465, 355);

		sizeCount = new Label(shell, SWT.RIGHT);
		FormData fd_sizeCount = new FormData();
		fd_sizeCount.top = new FormAttachment(100, -29);
		fd_sizeCount.left = new FormAttachment(100, -95);
		fd_sizeCount.bottom = new FormAttachment(100, -5);
		fd_sizeCount.right = new FormAttachment(100, -5);
		sizeCount.setLayoutData(fd_sizeCount);

		text = new Text(shell, SWT.BORDER | SWT.CANCEL | SWT.MULTI
				| SWT.V_SCROLL);
		text.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				checkAndUpdateSize();
			}
		});
		FormData fd_text = new FormData();
		fd_text.bottom = new FormAttachment(100, -34);
		fd_text.top = new FormAttachment(0, 5);
		fd_text.right = new FormAttachment(100, -5);
		fd_text.left = new FormAttachment(0, 5);
		text.setLayoutData(fd_text);
		saveButton = new Button(shell, SWT.FLAT);
		FormData fd_saveButton = new FormData();
		fd_saveButton.bottom = new FormAttachment(100, -5);
		fd_saveButton.top = new FormAttachment(text, 5, SWT.BOTTOM);
		fd_saveButton.right = new FormAttachment(50, -5);
		fd_saveButton.left = new FormAttachment(50, -95);
		saveButton.setLayoutData(fd_saveButton);
		saveButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Save is only enabled while the counted size is within NOTE_SIZE, so this cut
				// applies the same limit the counter shows.
				String note = UTF8tool
						.getString(text.getText(), NOTE_SIZE);

				if (header.equals("EditNote")) {
					pr.setNote(note);
				} else {
					pr.setInt_note(note);
				}
				try {
					// The write and commit happen before the session record is replaced and
					// refreshed, so the session only receives a note that was committed.
					save();
					db.commit();
					PatronSession.getSession().getPatronRecord().set(pr);
					PatronSession.refreshPatronInfo();
					shell.close();
				} catch (SQLException e1) {
					Logger.getLogger(getClass()).error(
							"Can't save note/int note", e1);
					// The rollback and the restore of startText undo both the database change and
					// the in-memory change. The shell stays open so the user can try again.
					db.rollback();
					if (header.equals("EditNote")) {
						pr.setNote(startText);
					} else {
						pr.setInt_note(startText);
					}
					MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					mb.setText(messages.getString(header));
					mb.setMessage("Can't save note/int note");
					mb.open();
				}
			}
		});

		// Close mirrors Save around the horizontal centre: Save spans from 95 px to 5 px left of
		// centre, and Close from 5 px to 95 px right of it.
		Button closeButton = new Button(shell, SWT.FLAT);
		FormData fd_closeButton = new FormData();
		fd_closeButton.bottom = new FormAttachment(saveButton, 0, SWT.BOTTOM);
		fd_closeButton.top = new FormAttachment(saveButton, 0, SWT.TOP);
		fd_closeButton.right = new FormAttachment(50, 95);
		fd_closeButton.left = new FormAttachment(50, 5);
		closeButton.setLayoutData(fd_closeButton);
		closeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});

		shell.setText(messages.getString(header));
		// Fires the modify listener, which is why this comes after sizeCount and saveButton are
		// created.
		text.setText(startText);

		saveButton.setText("&Save");
		closeButton.setText("&Close");

		ConfigGui.setControlProperties(shell);
		checkAndUpdateSize();
	}

	protected void save() throws SQLException {
		ModelDbConnector.updatePatron(pr, col, db);
	}

	/**
	 * Example: an encoded size of 300 shows "300/256" in the alert colour and disables Save. A
	 * size of 10 with unchanged text shows the normal colour, but Save stays disabled.
	 */
	private void checkAndUpdateSize() {
		int size = UTF8tool.getEncodedLength(text.getText());
		sizeCount.setText(String.valueOf(size) + "/" + NOTE_SIZE);
		if (size > NOTE_SIZE) {
			sizeCount.setForeground(Config.getTheme().getColorTextAlert());
		} else {
			sizeCount.setForeground(Config.getTheme().getColorTextNorm());
		}
		saveButton.setEnabled(size <= NOTE_SIZE && !text.getText().equals(startText));
	}
	
}
