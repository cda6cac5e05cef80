/*
 * Shows a modal SWT form for adding or editing one item status, made of a one-character code, two
 * descriptions, a three-way check-out choice and eight yes/no options. The constructor fixes the
 * mode. open() builds the widgets through createContents() and then blocks in its own event loop
 * until the shell is disposed. In edit mode the form is pre-filled from the model. OK writes one
 * CIRCITEMSTATUS row and one matching RECFIELDCODE row in the same database session, commits after
 * both statements succeed, then refreshes cached metadata and closes the dialog.
 */
package com.lm.management.admin.itemstatus.ui;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.view.TextAndStyledTextOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmetadata.MetadataRefresher;
import com.lm.common.recordmetadata.RecFieldCodeRecord;
import com.lm.common.recordmetadata.RecFieldRecord;
import com.lm.common.recordmetadata.SearchRecField;
import com.lm.management.admin.itemstatus.DefineItemStatusModel;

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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog that keeps no state between openings; each call to open() builds a new shell from the
 * current mode and model.
 */
public class DefineItemStatusDialog extends Dialog {

	/**
	 * Read-only combo whose entries start with the stored code and " - ", so the code can be cut
	 * back out of the entry text when saving.
	 */
	private Combo comboCheckOut;
	
	/**
	 * Holds the model's flag in edit mode, but it is hidden and is never read when saving.
	 */
	private Text txtFlag;
	private Text txtThDesc;
	private Text txtEnDesc;
	/**
	 * Holds the item status code; in edit mode it is disabled because its value is the key of the
	 * rows being updated.
	 */
	private Text txtItemStatus;
	
	/**
	 * Returned by open() once the shell is disposed.
	 */
	protected Object result;
	protected Shell shell;
	private ResourceBundle messages;

	/**
	 * ADD_MODE and EDIT_MODE pick between the INSERT and UPDATE paths and decide whether the form
	 * is pre-filled.
	 */
	public static final int ADD_MODE = 0;
	public static final int EDIT_MODE = 1;
	private int operationMode = ADD_MODE;
	

	/**
	 * Holds the record being edited; it stays null in add mode and is only read when operationMode
	 * is EDIT_MODE.
	 */
	private DefineItemStatusModel model;

	/**
	 * Add-mode constructor: the form starts empty and saving inserts new rows.
	 */
	public DefineItemStatusDialog(Shell parent) {
		super(parent, SWT.NONE);
		operationMode = ADD_MODE;
	}
	
	/**
	 * Edit-mode constructor: record must not be null, because createContents() reads every field
	 * from it to fill the form.
	 */
	public DefineItemStatusDialog(Shell parent, DefineItemStatusModel record) {
		super(parent, SWT.NONE);
		operationMode = EDIT_MODE;
		model = record;
	}

	/**
	 * Blocks the caller by running a nested event loop until OK or Cancel closes the shell. It
	 * sleeps whenever no event is waiting, then returns the result field.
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

	/**
	 * Builds every widget, loads the localized strings, fills the form in edit mode and wires the
	 * two buttons. Later steps refer to widgets created earlier, so the order of creation matters.
	 */
	protected void createContents() {
		shell = new Shell(getParent(), SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setSize(509, 510);
		// The bundle is chosen from the configured language and country. Each label, title and
		// message below is looked up in it by key.
		messages = ResourceBundle.getBundle(
				"com.lm.management.admin.itemstatus.message.MessagesBundleItemStatus",
				new Locale(Config.getLanguage(), Config.getCountry()));
		shell.setText(messages.getString("DefineItemStatusDialog.title"));
		
		Label lblItemStatus = new Label(shell, SWT.NONE);
		FormData fd_lblItemStatus = new FormData();
		// FormAttachment(0, n) places an edge n pixels from the top or left of the shell. This
		// label therefore spans 10 to 35 vertically and 10 to 110 horizontally.
		fd_lblItemStatus.bottom = new FormAttachment(0, 35);
		fd_lblItemStatus.right = new FormAttachment(0, 110);
		fd_lblItemStatus.top = new FormAttachment(0, 10);
		fd_lblItemStatus.left = new FormAttachment(0, 10);
		lblItemStatus.setLayoutData(fd_lblItemStatus);
		lblItemStatus.setText(messages.getString("DefineItemStatusDialog.lblItemStatus"));
		
		txtItemStatus = new Text(shell, SWT.BORDER);
		FormData fd_txtItemStatus = new FormData();
		// The text box shares the label's top and bottom and starts 5 pixels to its right. Its
		// right edge is attached later, once the Cancel button exists.
		fd_txtItemStatus.bottom = new FormAttachment(lblItemStatus, 0, SWT.BOTTOM);
		fd_txtItemStatus.top = new FormAttachment(lblItemStatus, 0, SWT.TOP);
		fd_txtItemStatus.left = new FormAttachment(lblItemStatus, 5, SWT.RIGHT);
		txtItemStatus.setLayoutData(fd_txtItemStatus);
		
		Label lblEnDesc = new Label(shell, SWT.NONE);
		FormData fd_lblEnDesc = new FormData();
		fd_lblEnDesc.bottom = new FormAttachment(0, 65);
		fd_lblEnDesc.right = new FormAttachment(lblItemStatus, 0, SWT.RIGHT);
		fd_lblEnDesc.top = new FormAttachment(lblItemStatus, 5, SWT.BOTTOM);
		fd_lblEnDesc.left = new FormAttachment(lblItemStatus, 0, SWT.LEFT);
		lblEnDesc.setLayoutData(fd_lblEnDesc);
		lblEnDesc.setText(messages.getString("DefineItemStatusDialog.lblEnDesc"));
		
		txtEnDesc = new Text(shell, SWT.BORDER);
		FormData fd_txtEnDesc = new FormData();
		fd_txtEnDesc.bottom = new FormAttachment(lblEnDesc, 0, SWT.BOTTOM);
		fd_txtEnDesc.right = new FormAttachment(txtItemStatus, 0, SWT.RIGHT);
		fd_txtEnDesc.top = new FormAttachment(txtItemStatus, 5, SWT.BOTTOM);
		fd_txtEnDesc.left = new FormAttachment(lblEnDesc, 5, SWT.RIGHT);
		txtEnDesc.setLayoutData(fd_txtEnDesc);
		
		Label lblThDesc = new Label(shell, SWT.NONE);
		FormData fd_lblThDesc = new FormData();
		fd_lblThDesc.bottom = new FormAttachment(0, 95);
		fd_lblThDesc.right = new FormAttachment(lblEnDesc, 0, SWT.RIGHT);
		fd_lblThDesc.top = new FormAttachment(lblEnDesc, 5, SWT.BOTTOM);
		fd_lblThDesc.left = new FormAttachment(lblEnDesc, 0, SWT.LEFT);
		lblThDesc.setLayoutData(fd_lblThDesc);
		lblThDesc.setText(messages.getString("DefineItemStatusDialog.lblThDesc"));
		
		txtThDesc = new Text(shell, SWT.BORDER);
		FormData fd_txtThDesc = new FormData();
		fd_txtThDesc.bottom = new FormAttachment(lblThDesc, 0, SWT.BOTTOM);
		fd_txtThDesc.right = new FormAttachment(txtEnDesc, 0, SWT.RIGHT);
		fd_txtThDesc.top = new FormAttachment(txtEnDesc, 5, SWT.BOTTOM);
		fd_txtThDesc.left = new FormAttachment(lblThDesc, 5, SWT.RIGHT);
		txtThDesc.setLayoutData(fd_txtThDesc);
		
		Label lblCheckOut = new Label(shell, SWT.NONE);
		FormData fd_lblCheckOut = new FormData();
		fd_lblCheckOut.bottom = new FormAttachment(lblThDesc, 30, SWT.BOTTOM);
		// This label ends at x = 215, so the combo beside it is narrower than the text boxes
		// above.
		fd_lblCheckOut.right = new FormAttachment(0, 215);
		fd_lblCheckOut.top = new FormAttachment(lblThDesc, 5, SWT.BOTTOM);
		fd_lblCheckOut.left = new FormAttachment(lblThDesc, 0, SWT.LEFT);
		lblCheckOut.setLayoutData(fd_lblCheckOut);
		lblCheckOut.setText(messages.getString("DefineItemStatusDialog.lblCheckOut"));
		
	    comboCheckOut = new Combo(shell, SWT.READ_ONLY);
		FormData fd_comboCheckOut = new FormData();
		fd_comboCheckOut.left = new FormAttachment(lblCheckOut, 5, SWT.RIGHT);
		fd_comboCheckOut.right = new FormAttachment(txtThDesc, 0, SWT.RIGHT);
		fd_comboCheckOut.bottom = new FormAttachment(lblThDesc, 30, SWT.BOTTOM);
		fd_comboCheckOut.top = new FormAttachment(lblThDesc, 5, SWT.BOTTOM);
		comboCheckOut.setLayoutData(fd_comboCheckOut);
		
		Button optCheckIn = new Button(shell, SWT.CHECK);
		FormData fd_optCheckIn = new FormData();
		// The checkboxes form a column. Each one's top is 5 pixels below the previous box and its
		// bottom is fixed absolutely, 30 pixels lower each row: 155, 185, up to 365.
		fd_optCheckIn.top = new FormAttachment(0, 130);
		fd_optCheckIn.right = new FormAttachment(0, 450);
		fd_optCheckIn.left = new FormAttachment(0, 10);
		fd_optCheckIn.bottom = new FormAttachment(0, 155);
		optCheckIn.setLayoutData(fd_optCheckIn);
		optCheckIn.setText(messages.getString("DefineItemStatusDialog.optCheckIn"));
		
		Button optBlkCheckIn = new Button(shell, SWT.CHECK);
		FormData fd_optBlkCheckIn = new FormData();
		fd_optBlkCheckIn.bottom = new FormAttachment(0, 185);
		fd_optBlkCheckIn.right = new FormAttachment(optCheckIn, 0, SWT.RIGHT);
		fd_optBlkCheckIn.top = new FormAttachment(optCheckIn, 5, SWT.BOTTOM);
		fd_optBlkCheckIn.left = new FormAttachment(optCheckIn, 0, SWT.LEFT);
		optBlkCheckIn.setLayoutData(fd_optBlkCheckIn);
		optBlkCheckIn.setText(messages.getString("DefineItemStatusDialog.optBlkCheckIn"));
		
		Button optRenew = new Button(shell, SWT.CHECK);
		FormData fd_optRenew = new FormData();
		fd_optRenew.right = new FormAttachment(optBlkCheckIn, 0, SWT.RIGHT);
		fd_optRenew.bottom = new FormAttachment(0, 215);
		fd_optRenew.top = new FormAttachment(optBlkCheckIn, 5, SWT.BOTTOM);
		fd_optRenew.left = new FormAttachment(optBlkCheckIn, 0, SWT.LEFT);
		optRenew.setLayoutData(fd_optRenew);
		optRenew.setText(messages.getString("DefineItemStatusDialog.optRenew"));
		
		Button optClm_Rtn = new Button(shell, SWT.CHECK);
		FormData fd_optClm_Rtn = new FormData();
		fd_optClm_Rtn.bottom = new FormAttachment(0, 245);
		fd_optClm_Rtn.right = new FormAttachment(optRenew, 0, SWT.RIGHT);
		fd_optClm_Rtn.top = new FormAttachment(optRenew, 5, SWT.BOTTOM);
		fd_optClm_Rtn.left = new FormAttachment(optRenew, 0, SWT.LEFT);
		optClm_Rtn.setLayoutData(fd_optClm_Rtn);
		optClm_Rtn.setText(messages.getString("DefineItemStatusDialog.optClm_Rtn"));
		
		Button optReserve = new Button(shell, SWT.CHECK);
		FormData fd_optReserve = new FormData();
		fd_optReserve.right = new FormAttachment(optClm_Rtn, 0, SWT.RIGHT);
		fd_optReserve.bottom = new FormAttachment(0, 275);
		fd_optReserve.top = new FormAttachment(optClm_Rtn, 5, SWT.BOTTOM);
		fd_optReserve.left = new FormAttachment(optClm_Rtn, 0, SWT.LEFT);
		optReserve.setLayoutData(fd_optReserve);
		optReserve.setText(messages.getString("DefineItemStatusDialog.optReserve"));
		
		Button optMissing = new Button(shell, SWT.CHECK);
		FormData fd_optMissing = new FormData();
		fd_optMissing.right = new FormAttachment(optReserve, 0, SWT.RIGHT);
		fd_optMissing.bottom = new FormAttachment(0, 305);
		fd_optMissing.top = new FormAttachment(optReserve, 5, SWT.BOTTOM);
		fd_optMissing.left = new FormAttachment(optReserve, 0, SWT.LEFT);
		optMissing.setLayoutData(fd_optMissing);
		optMissing.setText(messages.getString("DefineItemStatusDialog.optMissing"));
		
		Button optLost = new Button(shell, SWT.CHECK);
		FormData fd_optLost = new FormData();
		fd_optLost.bottom = new FormAttachment(0, 335);
		fd_optLost.right = new FormAttachment(optMissing, 0, SWT.RIGHT);
		fd_optLost.top = new FormAttachment(optMissing, 5, SWT.BOTTOM);
		fd_optLost.left = new FormAttachment(optMissing, 0, SWT.LEFT);
		optLost.setLayoutData(fd_optLost);
		optLost.setText(messages.getString("DefineItemStatusDialog.optLost"));
		
		Button optRecall = new Button(shell, SWT.CHECK);
		FormData fd_optRecall = new FormData();
		fd_optRecall.bottom = new FormAttachment(0, 365);
		fd_optRecall.right = new FormAttachment(optLost, 0, SWT.RIGHT);
		fd_optRecall.top = new FormAttachment(optLost, 5, SWT.BOTTOM);
		fd_optRecall.left = new FormAttachment(optLost, 0, SWT.LEFT);
		optRecall.setLayoutData(fd_optRecall);
		optRecall.setText(messages.getString("DefineItemStatusDialog.optRecall"));
		
		Label lblFlag = new Label(shell, SWT.NONE);
		FormData fd_optFlag = new FormData();
		// The flag row sits under the last checkbox, ending at y = 395.
		fd_optFlag.bottom = new FormAttachment(0, 395);
		fd_optFlag.right = new FormAttachment(lblThDesc, 0, SWT.RIGHT);
		fd_optFlag.top = new FormAttachment(optRecall, 5, SWT.BOTTOM);
		fd_optFlag.left = new FormAttachment(optRecall, 0, SWT.LEFT);
		lblFlag.setLayoutData(fd_optFlag);
		lblFlag.setText(messages.getString("DefineItemStatusDialog.lblFlag"));
		
		txtFlag = new Text(shell, SWT.BORDER);
		FormData fd_txtFlag = new FormData();
		fd_txtFlag.bottom = new FormAttachment(lblFlag, 0, SWT.BOTTOM);
		fd_txtFlag.right = new FormAttachment(0, 210);
		fd_txtFlag.top = new FormAttachment(lblFlag, 0, SWT.TOP);
		fd_txtFlag.left = new FormAttachment(lblFlag, 5, SWT.RIGHT);
		txtFlag.setLayoutData(fd_txtFlag);
		
		Button cancelButton = new Button(shell, SWT.FLAT);
		// Attaches the code field's right edge to Cancel's right edge. The description fields and
		// the combo chain their right edges to this field, so the whole column lines up with
		// Cancel.
		fd_txtItemStatus.right = new FormAttachment(cancelButton, 0, SWT.RIGHT);
		FormData fd_cancelButton = new FormData();
		// FormAttachment(100, -n) measures from the right or bottom edge. Cancel is therefore 100
		// by 25 pixels, 10 pixels in from the bottom-right corner.
		fd_cancelButton.right = new FormAttachment(100, -10);
		fd_cancelButton.top = new FormAttachment(100, -35);
		fd_cancelButton.bottom = new FormAttachment(100, -10);
		fd_cancelButton.left = new FormAttachment(100, -110);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText("&Cancel");
		
		Button okButton = new Button(shell, SWT.FLAT);
		FormData fd_okButton = new FormData();
		// OK shares Cancel's row and ends 5 pixels left of it. Its left edge is 220 pixels from
		// the shell's right edge.
		fd_okButton.left = new FormAttachment(100, -220);
		fd_okButton.bottom = new FormAttachment(cancelButton, 0, SWT.BOTTOM);
		fd_okButton.right = new FormAttachment(cancelButton, -5, SWT.LEFT);
		fd_okButton.top = new FormAttachment(cancelButton, 0, SWT.TOP);
		okButton.setLayoutData(fd_okButton);
		okButton.setText("&OK");

		// The entry order fixes the indexes used below: 0 is y, 1 is p, 2 is n. Add mode starts on
		// n.
		comboCheckOut.add("y - " + messages.getString("DefineItemStatusDialog.choice_yes"));
		comboCheckOut.add("p - " + messages.getString("DefineItemStatusDialog.choice_partial"));
		comboCheckOut.add("n - " + messages.getString("DefineItemStatusDialog.choice_no"));
		comboCheckOut.select(2);
		
		// The code limit of 1 matches the save path, which reads only the first character of this
		// field.
		TextAndStyledTextOperator.setTextLimit(txtItemStatus, 1);
		TextAndStyledTextOperator.setTextLimit(txtEnDesc, 64);	
		TextAndStyledTextOperator.setTextLimit(txtThDesc, 192);

		if(operationMode == EDIT_MODE) {
			// Appending "" turns the model's character values into strings for setText.
			txtItemStatus.setText(model.getItemStatus()+"");
			txtEnDesc.setText(model.getEnDesc());
			txtThDesc.setText(model.getThDesc());
			// Maps the stored check-out character to a combo index. Any value other than 'y' or
			// 'p' falls back to index 2.
			if(model.getCheckOutAbility() == 'y') comboCheckOut.select(0);
			else if(model.getCheckOutAbility() == 'p') comboCheckOut.select(1);
			else comboCheckOut.select(2);
			optCheckIn.setSelection(model.isCheckIn());
			optBlkCheckIn.setSelection(model.isBlkCheckIn());
			optRenew.setSelection(model.isRenew());
			optClm_Rtn.setSelection(model.isClmRtn());
			optReserve.setSelection(model.isReserve());
			optMissing.setSelection(model.isMissing());
			optLost.setSelection(model.isLost());
			optRecall.setSelection(model.isRecall());
			txtFlag.setText(model.getFlag()+"");
			txtItemStatus.setEnabled(false);
		}
		// The flag row is hidden in both modes. Saving always writes FLAG = 0, whatever the model
		// held.
		lblFlag.setVisible(false);
		txtFlag.setVisible(false);
		
		/*
		 * Set the controls properties
		 */		
		ConfigGui.setControlProperties(shell);
		ConfigGui.setControlProperties(shell.getChildren());
		// These calls run after the general property pass, so they set the checkbox fonts last.
		optCheckIn.setFont(Config.getTheme().getFontText());
		optBlkCheckIn.setFont(Config.getTheme().getFontText());
		optRenew.setFont(Config.getTheme().getFontText());
		optClm_Rtn.setFont(Config.getTheme().getFontText());
		optReserve.setFont(Config.getTheme().getFontText());
		optMissing.setFont(Config.getTheme().getFontText());
		optLost.setFont(Config.getTheme().getFontText());
		optRecall.setFont(Config.getTheme().getFontText());
			
		/*
		 * Add the listener to react
		 */
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {				
				// All three text fields must be non-blank after trimming, otherwise an error is
				// shown and the dialog stays open. This check also guarantees that charAt(0) below
				// finds a character.
				if (txtItemStatus.getText().trim().equals("")
						|| txtEnDesc.getText().trim().equals("")
						|| txtThDesc.getText().trim().equals("")) {
					Messenger.error(shell, messages.getString("DefineItemStatusDialog.msgBoxPlzEnterAllData"));
				} else {
					String sql = new String();
					// Takes the first character of the code and doubles a single quote. For
					// example, code A gives A, and a quote character gives two quotes inside the
					// SQL literal.
					String itemStatusLiteral = String.valueOf(txtItemStatus.getText().charAt(0)).replace("'", "''");
					if (operationMode == ADD_MODE) {
						
						/**
						 * Check for duplicate item status code
						 */
						SearchRecField srf = SearchRecField.getInstance();
						// Duplicates are found by comparing exact first characters against the
						// existing code list. The test is case-sensitive, so 'a' and 'A' are
						// different codes.
						RecFieldCodeRecord[] itemStatusRecords = srf.getRecFieldCodeList('i', "ITEM_STATUS");
						for(int i = 0; i < itemStatusRecords.length; i++) {
							if(itemStatusRecords[i].getCode().charAt(0) == txtItemStatus.getText().charAt(0)) {
								Messenger.error(shell, messages.getString("DefineItemStatusDialog.msgBoxDuplicateItemStatus"));
								return;
							}
						}
						
						// Column order matches the values appended below: code, check-out, then
						// eight y/n values from CHECKIN to RECALL, then FLAG. For example, code A
						// with check-out "n - ..." and only Renew ticked produces VALUES('A','n',
						// 'n', 'n', 'y', 'n', 'n', 'n', 'n', 'n', 0).
						sql = "INSERT INTO "+Config.getSchema()+".CIRCITEMSTATUS(ITEM_STATUS, " +
								"CHECKOUT, CHECKIN, BLKCHECKIN, " +
								"RENEW, CLM_RTN, RESERVE, MISSING, LOST, " +
								"RECALL, FLAG) VALUES('"
							+ itemStatusLiteral + "','";
						// Splitting "y - <text>" on " - " gives "y" at index 0, which is the
						// single code stored in CHECKOUT.
						sql += comboCheckOut.getText().split(" - ")[0] + "', '";
						
						if(optCheckIn.getSelection()) sql += "y', '";
						else sql += "n', '";
						
						if(optBlkCheckIn.getSelection()) sql += "y', '";
						else sql += "n', '";
						
						if(optRenew.getSelection()) sql += "y', '";
						else sql += "n', '";
						
						if(optClm_Rtn.getSelection()) sql += "y', '";
						else sql += "n', '";
						
						if(optReserve.getSelection()) sql += "y', '";
						else sql += "n', '";
						
						if(optMissing.getSelection()) sql += "y', '";
						else sql += "n', '";

						if(optLost.getSelection()) sql += "y', '";
						else sql += "n', '";
						
						// The last option closes its quote without a comma-quote pair, because
						// FLAG is written as the unquoted number 0.
						if(optRecall.getSelection()) sql += "y', ";
						else sql += "n', ";

						sql += "0)";
						
						// The same db object runs both inserts, so the commit after the second
						// insert also covers the first.
						DbParam db = DbConfig.getInstance();
						try {
							db.updateRecord(sql);
						} catch (SQLException e1) {
							// When the first insert fails, the dialog shows and logs the exact
							// SQL, then returns before the RECFIELDCODE insert. The dialog stays
							// open for another try.
							Messenger.error(shell, "SQLException on insert into CIRCITEMSTATUS table");
							Logger
							.getLogger(getClass())
							.error("SQLException on insert into CIRCITEMSTATUS table, running sql is :\n" + sql, e1);
							return;
						}
						
						// Quotes in the descriptions are doubled so they stay inside the SQL literals
						sql = "INSERT INTO "+Config.getSchema()+".RECFIELDCODE(" +
								"FIELDID, CODE, " +
								"EN_DESC, "+
								"TH_DESC, "+
								"EDITABLE) VALUES(" +
								srf.getRecFieldRecord('i', "ITEM_STATUS").getFieldId()+",'"
								+ itemStatusLiteral + "','"
								+ txtEnDesc.getText().replace("'", "''") + "','"
								+ txtThDesc.getText().replace("'", "''") + "','y')";
						
						// The RECFIELDCODE row uses the field id of the ITEM_STATUS field.
						// Commit is issued only after both inserts succeed, and on either
						// failure the dialog returns before commit and stays open.
						try {
							db.updateRecord(sql);
							db.commit();
						} catch (SQLException e1) {
							db.rollback();
							Messenger.error(shell, "SQLException on insert into RECFIELDCODE table");
							Logger
									.getLogger(getClass())
									.error("SQLException on insert into RECFIELDCODE table, running sql is :\n" + sql, e1);
							return;
						}
					} else {
						// Builds SET clauses in the same column order as the insert, each y/n
						// chosen from a checkbox. FLAG is reset to 0.
						sql = "UPDATE "+Config.getSchema()+".CIRCITEMSTATUS SET CHECKOUT = '"+comboCheckOut.getText().split(" - ")[0]+"', CHECKIN = '";
						if(optCheckIn.getSelection()) sql += "y', BLKCHECKIN = '";
						else sql += "n', BLKCHECKIN = '";
						if(optBlkCheckIn.getSelection()) sql += "y', RENEW = '";
						else sql += "n', RENEW = '";
						if(optRenew.getSelection()) sql += "y', CLM_RTN = '";
						else sql += "n', CLM_RTN = '";
						if(optClm_Rtn.getSelection()) sql += "y', RESERVE = '";
						else sql += "n', RESERVE = '";
						if(optReserve.getSelection()) sql += "y', MISSING = '";
						else sql += "n', MISSING = '";
						if(optMissing.getSelection()) sql += "y', LOST = '";
						else sql += "n', LOST = '";
						if(optLost.getSelection()) sql += "y', RECALL = '";
						else sql += "n', RECALL = '";
						if(optRecall.getSelection()) sql += "y', FLAG = ";
						else sql += "n', FLAG = ";
						// The WHERE clause uses the quoted code. The code field is disabled in
						// edit mode, so this is the model's code.
						sql += "0 WHERE ITEM_STATUS = '"+itemStatusLiteral+"'";
												
						DbParam db = DbConfig.getInstance();
						try {
							db.updateRecord(sql);
						} catch (SQLException e1) {
							Messenger.error(shell, "SQLException on update CIRCITEMSTATUS table");
							Logger
							.getLogger(getClass())
							.error("SQLException on update CIRCITEMSTATUS table, running sql is :\n" + sql, e1);
							return;
						}
						
						SearchRecField srf = SearchRecField.getInstance();
						// The edit path looks up the field id directly, as the add path does.
						RecFieldRecord rfRecord = srf.getRecFieldRecord('i', "ITEM_STATUS");
						// Only the two descriptions change. The row is found by the ITEM_STATUS
						// field id together with the same code used for CIRCITEMSTATUS.
						sql = "UPDATE "+Config.getSchema()+".RECFIELDCODE SET EN_DESC = '"+txtEnDesc.getText().replace("'", "''")+"', TH_DESC = '"+txtThDesc.getText().replace("'", "''")+
							"' WHERE FIELDID = " + rfRecord.getFieldId() + " AND CODE = '" + itemStatusLiteral + "'";
						
						try {
							db.updateRecord(sql);
							db.commit();
						} catch (SQLException e1) {
							db.rollback();
							Messenger.error(shell, "SQLException on update RECFIELDCODE table");
							Logger
									.getLogger(getClass())
									.error("SQLException on update RECFIELDCODE table, running sql is :\n" + sql, e1);
							return;
						} 						
					}

					// The success message is shown before the metadata refresh, so it appears even
					// when the refresh later fails.
					Messenger.info(shell, messages.getString("DefineItemStatusDialog.msgBoxSaveComplete"));
					// Refresh RecFieldCode
					if(!MetadataRefresher.refresh()) {
						Messenger.error(shell, "management.admin", "SQLException on "+
								"SELECT * FROM CIRCITEMSTATUS @CircItemStatus.refreshData()");
					}
					// Closing disposes the shell, which ends the loop in open().
					shell.close();
				}
			}
		});
		
		// Cancel closes the shell without any database work, so nothing is written.
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
	}
	
}
