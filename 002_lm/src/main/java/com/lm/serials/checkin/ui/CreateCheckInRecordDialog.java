/*
 * Asks which branch and holdings record a new serial check-in should use, then hands over to
 * CreateCheckInDialog. When the dialog opens, it reads the branches and this bib's non-deleted
 * holdings at the configured branch from the database and loads them into two read-only combos.
 * Choosing another branch reloads the holdings list. Continue either creates a new holdings record
 * with a tag row and revision history, or takes the chosen holding and checks it for an active
 * check-in, going through DuplicateActiveCheckInDialog when one exists. The bibID and dup fields
 * carry state from open into the Continue handler.
 */
package com.lm.serials.checkin.ui;

import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.HeadingChangeOperator;
import com.lm.common.dboperator.HistoryOperator;
import com.lm.common.record.HoldingsRecord;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.serials.common.HoldTagRecord;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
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

/**
 * Create Checkin Record
 */

public class CreateCheckInRecordDialog extends Dialog
{
	/**
	 * Label texts come from this bundle, chosen by the configured language and country.
	 */
	private ResourceBundle messages = ResourceBundle.getBundle(
			"com.lm.serials.checkin.message.MessageCheckinResources",
			new Locale(Config.getLanguage(), Config.getCountry()));
	protected int result;
	protected Shell shell;
	/**
	 * Set by open before createContents runs. It is used in every holdings query and in any new
	 * holdings record.
	 */
	private int bibID;
	/**
	 * Set only in the existing-holding path of Continue. It is true when an active check-in was
	 * found on the chosen holding.
	 */
	private boolean dup = false;
	private Combo cmbBranch;
	private Combo cmbHolding;
	private Button btnCreatHoldingRecord;

	public CreateCheckInRecordDialog(Shell parent) {
		super(parent, SWT.NONE);
	}

	public CreateCheckInRecordDialog(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Stores the bib id before building the widgets, because createContents queries holdings by
	 * it. It then runs the SWT event loop until the shell is disposed and returns result.
	 */
	public int open(int bibID) {
		this.bibID = bibID;
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	private void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setSize(300, 180);
		shell.setText("Create Checkin Record");
		shell.setBackground(Config.getTheme().getBgBase());
		ArrayList<String> list = new ArrayList<String>();
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			// Branch ids '???' and 'zzz' are left out. Each entry is built as 'ID - name', and
			// later code takes its first three characters as the branch id, so ids are expected to
			// be three characters long.
			String sql = "SELECT BRANCHID,EN_NAME FROM "
					+ Config.getSchema()
					+ ".BRANCH WHERE BRANCHID != '???'" + " AND BRANCHID != 'zzz'";
			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				list.add(rs.getString("BRANCHID") + " - "
						+ rs.getString("EN_NAME"));
			}
		} catch (SQLException e) {
			Logger.getLogger(getClass()).error("An error occur.", e);
		} finally {
			// The release is in finally, so the statement is freed whether or not reading fails.
			// On SQLException the list keeps whatever rows were read before the error.
			db.releaseStatement(rs);
		}
		String branch[] = new String[list.size()];
		String thisBranch = new String();
		for (int i = 0; i < list.size(); i++) {
			branch[i] = list.get(i);
			// Finds the entry whose three-character prefix equals the configured branch. For
			// entries 'ABC - Main' and 'XYZ - East' with configured branch XYZ, thisBranch becomes
			// 'XYZ - East'. If nothing matches, it stays empty.
			if (Config.getBranch().equals(list.get(i).substring(0, 3))) {
				thisBranch = list.get(i);
			}
		}

		ArrayList<String> holdList = new ArrayList<String>();
		try {
			// On open, holdings are listed for the configured branch, not for whatever the branch
			// combo shows. Rows with REC_STATE 'd' are excluded.
			String sql = "SELECT HOLDID FROM " + Config.getSchema()
					+ ".HOLDBASE WHERE BIBID = " + this.bibID
					+ " AND BRANCHID = '" + Config.getBranch()
					+ "' AND REC_STATE != 'd'";
			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				holdList.add(rs.getString("HOLDID"));
			}
		} catch (SQLException e) {
			Logger.getLogger(getClass()).error("An error occur.", e);
		} finally {
			db.releaseStatement(rs);
		}
		String hold[] = new String[holdList.size()];
		for (int i = 0; i < holdList.size(); i++) {
			hold[i] = holdList.get(i);
		}

		Label lblBranch = new Label(shell, SWT.NONE);
		lblBranch.setBackground(Config.getTheme().getBgBase());
		FormData fd_lblBranch = new FormData();
		fd_lblBranch.top = new FormAttachment(0, 20);
		fd_lblBranch.left = new FormAttachment(0, 30);
		lblBranch.setLayoutData(fd_lblBranch);
		lblBranch.setText(messages.getString("Branch"));

		cmbBranch = new Combo(shell, SWT.READ_ONLY);
		FormData fd_cmbBranch = new FormData();
		fd_cmbBranch.top = new FormAttachment(lblBranch, -3, SWT.TOP);
		fd_cmbBranch.left = new FormAttachment(lblBranch, 28);
		fd_cmbBranch.right = new FormAttachment(100, -38);
		cmbBranch.setLayoutData(fd_cmbBranch);
		cmbBranch.setItems(branch);
		cmbBranch.setText(thisBranch);

		Label lblHolding = new Label(shell, SWT.NONE);
		lblHolding.setBackground(Config.getTheme().getBgBase());
		FormData fd_lblHolding = new FormData();
		fd_lblHolding.top = new FormAttachment(lblBranch, 11);
		fd_lblHolding.right = new FormAttachment(lblBranch, 0, SWT.RIGHT);
		lblHolding.setLayoutData(fd_lblHolding);
		lblHolding.setText(messages.getString("Holding"));

		cmbHolding = new Combo(shell, SWT.READ_ONLY);
		FormData fd_cmbHolding = new FormData();
		fd_cmbHolding.top = new FormAttachment(cmbBranch, 6);
		fd_cmbHolding.right = new FormAttachment(100, -38);
		fd_cmbHolding.left = new FormAttachment(lblHolding, 28);
		cmbHolding.setLayoutData(fd_cmbHolding);
		cmbHolding.setItems(hold);

		btnCreatHoldingRecord = new Button(shell, SWT.CHECK);
		btnCreatHoldingRecord.setBackground(Config.getTheme().getBgBase());
		FormData fd_btnCreatHoldingRecord = new FormData();
		fd_btnCreatHoldingRecord.top = new FormAttachment(cmbHolding, 10);
		fd_btnCreatHoldingRecord.left = new FormAttachment(0, 42);
		btnCreatHoldingRecord.setLayoutData(fd_btnCreatHoldingRecord);
		btnCreatHoldingRecord.setText("Create holdings record");
		// With at least one holding, the first one is preselected and the create checkbox is
		// unchecked and disabled, so an existing holding is used. With none, the holding combo is
		// disabled and the create checkbox starts checked.
		if (holdList.size() > 0) {
			cmbHolding.setEnabled(true);
			cmbHolding.select(0);
			btnCreatHoldingRecord.setSelection(false);
			btnCreatHoldingRecord.setEnabled(false);
		} else {
			cmbHolding.setEnabled(false);
			cmbHolding.setText("");
			btnCreatHoldingRecord.setSelection(true);
			btnCreatHoldingRecord.setEnabled(true);
		}

		Button btContinue = new Button(shell, SWT.NONE);
		btContinue.setFont(Config.getTheme().getFontBold());
		FormData fd_btContinue = new FormData();
		fd_btContinue.top = new FormAttachment(btnCreatHoldingRecord, 15);
		fd_btContinue.right = new FormAttachment(50, -10);
		fd_btContinue.width = 80;
		btContinue.setLayoutData(fd_btContinue);
		btContinue.setText("&Continue");
		
		Button btCancel = new Button(shell, SWT.NONE);
		btCancel.setFont(Config.getTheme().getFontBold());
		// fd_btContinue is already attached to the Continue button, so replacing its right
		// attachment here moves that button. It now ends 157 pixels from the shell's right edge.
		fd_btContinue.right = new FormAttachment(100, -157);
		FormData fd_btCancel = new FormData();
		fd_btCancel.top = new FormAttachment(btContinue, 0, SWT.TOP);
		fd_btCancel.left = new FormAttachment(50, 10);
		fd_btCancel.width = 80;
		btCancel.setLayoutData(fd_btCancel);
		btCancel.setText("C&ancel");

		cmbBranch.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reloads holdings for the branch now selected, using the first three characters
				// of its entry as BRANCHID. It then applies the same select and enable rules used
				// on open.
				btnCreatHoldingRecord.setEnabled(true);
				DbParam db = DbConfig.getInstance();
				ArrayList<String> holdList = new ArrayList<String>();
				ResultSet rs = null;
				try {
					String sql = "SELECT HOLDID FROM "
							+ Config.getSchema()
							+ ".HOLDBASE WHERE BIBID = "
							+ bibID
							+ " AND BRANCHID = '"
							+ cmbBranch.getText().substring(0, 3)
							+ "' AND REC_STATE != 'd'";
					rs = db.retrieveResultSet(sql);
					while (rs.next()) {
						holdList.add(rs.getString("HOLDID"));
					}
				} catch (SQLException e1) {
					Logger.getLogger(getClass()).error("An error occur.", e1);
				} finally {
					db.releaseStatement(rs);
				}
				String hold[] = new String[holdList.size()];
				for (int i = 0; i < holdList.size(); i++) {
					hold[i] = holdList.get(i);
				}
				cmbHolding.setItems(hold);

				if (holdList.size() > 0) {
					cmbHolding.setEnabled(true);
					cmbHolding.select(0);
					btnCreatHoldingRecord.setSelection(false);
					btnCreatHoldingRecord.setEnabled(false);
				} else {
					cmbHolding.setEnabled(false);
					cmbHolding.setText("");
					btnCreatHoldingRecord.setSelection(true);
					btnCreatHoldingRecord.setEnabled(true);
				}
			}
		});

		btContinue.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DbParam db = DbConfig.getInstance();
				int chkinid = 0;
				int holdid = 0;
				// With no branch selected, the configured branch is used, as for the holdings
				// listed on open.
				String branch = cmbBranch.getText().equals("") ? Config
						.getBranch() : cmbBranch.getText().substring(0, 3);

				// A new holdings record is saved first, so that getRecordId returns its new id.
				// The tag row and the revision history both use that id. This path leaves dup
				// unchanged.
				if (btnCreatHoldingRecord.getSelection()) {
					HoldingsRecord hold = new HoldingsRecord(branch, bibID);
					RecordOperator.saveRecord(hold, false,
							HeadingChangeOperator.CHANGE_FROM_CREATE);
					holdid = hold.getRecordId();

					// Adds a tag 004 row at order 1 whose data is the bib id. It is inserted using
					// the listed columns.
					HoldTagRecord holding = new HoldTagRecord();
					holding.setHoldid(holdid);
					holding.setTag("004");
					holding.setOrder(1);
					holding.setData(String.valueOf(bibID));
					ModelDbConnector.insertHOLDTAG(holding,
							"HOLDID,TAG,ORDER,POSITION,IND1,IND2,DATA", db);
					// Records a revision of type 'c' for the new holdings record under the current
					// staff id.
					HistoryOperator history = new HistoryOperator();
					history.insertRevisionHistory(hold.getRecordType(), holdid,
							LmSession.getCurrentStaff().getStaffId(), 'c', 0,
							false);
				} else {
					// With no holding selected and no new one requested, the dialog closes without
					// opening the check-in dialog.
					if (cmbHolding.getText().equals("")) {
						shell.close();
						return;
					}
					holdid = Integer.parseInt(cmbHolding.getText());
					ResultSet rs = null;
					try {
						// Looks for a check-in on this holding with STATUS 'a'. If several rows
						// match, chkinid keeps the last one read. If none match, it stays 0.
						String sql = "SELECT CHKINID FROM "
								+ Config.getSchema()
								+ ".CHECKIN WHERE HOLDID = " + cmbHolding.getText() + " AND STATUS = '"
								+ 'a' + "'";
						rs = db.retrieveResultSet(sql);
						while (rs.next()) {
							chkinid = rs.getInt("CHKINID");
						}
					} catch (SQLException e1) {
						Logger.getLogger(getClass())
								.error("An error occur.", e1);
					} finally {
						db.releaseStatement(rs);
					}
					if (chkinid == 0)
						dup = false;
					else
						dup = true;
				}

				// With an active check-in, the user decides first. Any result other than -1 from
				// DuplicateActiveCheckInDialog goes on to CreateCheckInDialog, while -1 just
				// closes this dialog.
				if (dup == true) {
					DuplicateActiveCheckInDialog duplicate = new DuplicateActiveCheckInDialog(
							shell);
					int check = duplicate.open(chkinid);
					if (check != -1) {
						CreateCheckInDialog checkin = new CreateCheckInDialog(
								shell);
						checkin.open(bibID, holdid, branch);
						shell.close();
					} else {
						shell.close();
					}
				} else {
					CreateCheckInDialog checkin = new CreateCheckInDialog(shell);
					checkin.open(bibID, holdid, branch);
					shell.close();
				}
			}
		});
		
		btCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Cancel closes the shell, which ends the event loop in open.
				shell.close();
			}
		});
	}
}
