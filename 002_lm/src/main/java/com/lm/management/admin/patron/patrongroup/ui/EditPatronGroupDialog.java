/*
 * A modal SWT dialog that adds or edits one PATRONGROUP row made of a numeric id and a name.
 * open(rowData) builds the shell through createContents, runs the event loop until the shell is
 * disposed, and returns the change flag. A null rowData means add; otherwise the id is filled in
 * and locked, and only the name can be edited. Save issues an INSERT or an UPDATE and commits; on
 * success it shows a message, refreshes metadata and closes, while on failure the dialog stays
 * open. Cancel clears the flag and closes.
 */
package com.lm.management.admin.patron.patrongroup.ui;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.view.TextAndStyledTextOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmetadata.MetadataRefresher;

import java.sql.SQLException;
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

public class EditPatronGroupDialog extends Dialog {

	private Text txtName;
	private Text txtPtnGroupId;
	/**
	 * The result of open: set to true only after a committed save and set back to false by Cancel.
	 */
	protected boolean change = false;
	protected Shell shell;
	private ResourceBundle messages;

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param style
	 */
	public EditPatronGroupDialog(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 */
	public EditPatronGroupDialog(Shell parent) {
		this(parent, SWT.NULL);
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public boolean open() {
		return open(null);
	}

	/**
	 * Blocks the caller by pumping events until the shell is disposed; a Save or Cancel close, or
	 * a close from the window trim, ends the loop.
	 */
	public boolean open(String[] rowData) {
		createContents(rowData);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return change;
	}

	protected void createContents(final String[] rowData) {
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);	
		shell.setLayout(new FormLayout());
		shell.setSize(544, 144);
		shell.setBackground(Config.getTheme().getBgBase());
		String title = "Edit Patron Group Dialog";
		if (rowData == null) {
			title = "Add Patron Group Dialog";			
		}
		shell.setText(title);
		messages = ResourceBundle.getBundle(
				"com.lm.management.admin.patron.patrongroup.message.MessagesBundlePatronGroup",
				new Locale(Config.getLanguage(), Config.getCountry()));		

		Button saveButton = new Button(shell, SWT.FLAT);
		FormData fd_okButton = new FormData();
		saveButton.setLayoutData(fd_okButton);
		saveButton.setText("&Save");

		Button cancelButton = new Button(shell, SWT.FLAT);
		// Save is positioned relative to Cancel, sharing its bottom edge and sitting 5 pixels to
		// its left; it spans from -90 to -5, so it is 85 pixels wide and 25 tall. Cancel is pinned
		// 5 pixels from the shell's bottom-right corner and spans -88 to -5, making it 83 pixels
		// wide.
		fd_okButton.top = new FormAttachment(cancelButton, -25, SWT.BOTTOM);
		fd_okButton.bottom = new FormAttachment(cancelButton, 0, SWT.BOTTOM);
		fd_okButton.left = new FormAttachment(cancelButton, -90, SWT.LEFT);
		fd_okButton.right = new FormAttachment(cancelButton, -5, SWT.LEFT);
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.left = new FormAttachment(100, -88);
		fd_cancelButton.top = new FormAttachment(100, -30);
		fd_cancelButton.bottom = new FormAttachment(100, -5);
		fd_cancelButton.right = new FormAttachment(100, -5);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText("&Cancel");

		Label lblPtnGroupId = new Label(shell, SWT.NONE);
		FormData fd_lblPtnGroupId = new FormData();
		fd_lblPtnGroupId.right = new FormAttachment(0, 145);
		fd_lblPtnGroupId.bottom = new FormAttachment(0, 30);
		fd_lblPtnGroupId.top = new FormAttachment(0, 5);
		fd_lblPtnGroupId.left = new FormAttachment(0, 5);
		lblPtnGroupId.setLayoutData(fd_lblPtnGroupId);
		lblPtnGroupId.setText(messages.getString("PtnGroupId"));

		txtPtnGroupId = new Text(shell, SWT.BORDER);
		FormData fd_txtPtnGroupId_1 = new FormData();
		fd_txtPtnGroupId_1.right = new FormAttachment(0, 275);
		fd_txtPtnGroupId_1.bottom = new FormAttachment(lblPtnGroupId, 0, SWT.BOTTOM);
		fd_txtPtnGroupId_1.top = new FormAttachment(lblPtnGroupId, 0, SWT.TOP);
		fd_txtPtnGroupId_1.left = new FormAttachment(lblPtnGroupId, 5, SWT.RIGHT);
		txtPtnGroupId.setLayoutData(fd_txtPtnGroupId_1);
		FormData fd_txtPtnGroupId = new FormData();
		fd_txtPtnGroupId.bottom = new FormAttachment(lblPtnGroupId, 0, SWT.BOTTOM);
		fd_txtPtnGroupId.right = new FormAttachment(0, 210);
		fd_txtPtnGroupId.top = new FormAttachment(lblPtnGroupId, 0, SWT.TOP);
		fd_txtPtnGroupId.left = new FormAttachment(lblPtnGroupId, 5, SWT.RIGHT);

		Label lblName = new Label(shell, SWT.NONE);
		FormData fd_lblName = new FormData();
		fd_lblName.bottom = new FormAttachment(0, 60);
		fd_lblName.right = new FormAttachment(lblPtnGroupId, 0, SWT.RIGHT);
		fd_lblName.top = new FormAttachment(lblPtnGroupId, 5, SWT.BOTTOM);
		fd_lblName.left = new FormAttachment(lblPtnGroupId, 0, SWT.LEFT);
		lblName.setLayoutData(fd_lblName);
		lblName.setText(messages.getString("Name"));

		txtName = new Text(shell, SWT.BORDER);
		FormData fd_txtName = new FormData();
		fd_txtName.bottom = new FormAttachment(lblName, 0, SWT.BOTTOM);
		fd_txtName.right = new FormAttachment(cancelButton, 0, SWT.RIGHT);
		// The name box hangs 5 pixels below the id box, and its right edge lines up with Cancel.
		fd_txtName.top = new FormAttachment(txtPtnGroupId, 5, SWT.BOTTOM);
		fd_txtName.left = new FormAttachment(lblName, 5, SWT.RIGHT);
		txtName.setLayoutData(fd_txtName);

		// The id is put into the SQL unquoted as a numeric literal, so only the input restriction
		// set here keeps it numeric; the name is capped at 128 characters.
		TextAndStyledTextOperator.setAsPositiveSmallIntTextBox(txtPtnGroupId);
		TextAndStyledTextOperator.setTextLimit(txtName, 128);
		TextAndStyledTextOperator.setSelectAllWhenFocus(txtPtnGroupId);
		TextAndStyledTextOperator.setSelectAllWhenFocus(txtName);
		
		ConfigGui.setControlProperties(shell.getChildren());
		// In edit mode the id box is disabled so the UPDATE's WHERE clause uses the original id;
		// rowData must hold at least two entries, the id and the name.
		if (rowData != null) {
			txtPtnGroupId.setEnabled(false);
			txtPtnGroupId.setText(rowData[0]);
			txtName.setText(rowData[1]);
		}
		
		saveButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DbParam db = DbConfig.getInstance();
				// A null rowData selects INSERT; otherwise the name is updated for the existing
				// id.
				if (rowData == null) {
					try {					
						db.updateRecord("INSERT INTO " + Config.getSchema() + ".PATRONGROUP(PTNGROUPID,NAME) VALUES(" 
								+txtPtnGroupId.getText()+",'"+txtName.getText().replace("'", "''")+"')");
						db.commit();
						change = true;
					} catch (SQLException e1) {
						// Concatenating with "" turns a null SQLState into "null" rather than
						// throwing; 23505 is the SQLSTATE for a unique-key violation, which is
						// reported as a duplicate id.
						if ((e1.getSQLState() + "").equals("23505")) {
							Messenger.error(shell, messages.getString("msgBoxDupId"));
						} else {
							String msg = "SQLException on insert into PATRONGROUP table @EditPatronGroupDialog.save";
							Logger.getLogger(this.getClass()).error(msg, e1);
							Messenger.error(shell, msg);
						}
					}
				} else {
					try {
						db.updateRecord("UPDATE " + Config.getSchema() + ".PATRONGROUP SET NAME = '" + txtName.getText().replace("'", "''") + "' WHERE PTNGROUPID = " + txtPtnGroupId.getText());
						db.commit();
						change = true;
					} catch (SQLException e1) {
						String msg = "SQLException on update PATRONGROUP table @EditPatronGroupDialog.save";
						Logger.getLogger(this.getClass()).error(msg, e1);
						Messenger.error(shell, msg);
					}
				}
				// After a failed save the flag stays false, so the dialog remains open for
				// correction. On success, the message comes first, then the metadata refresh, and
				// closing the shell ends the loop in open.
				if (change) {
					Messenger.info(shell, messages.getString("msgBoxSaveToDBComplete"));

					if (!MetadataRefresher.refresh()) {
						Messenger.error(shell, "management.admin",
								"SQLException on SELECT * FROM CIRCITEMSTATUS @CircItemStatus.refreshData()");
					}
					shell.close();
				}
			}
		});
		
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {				
				// Resetting the flag makes open return false, so the caller does not reload.
				change = false;
				shell.close();
			}
		});
	}
}
