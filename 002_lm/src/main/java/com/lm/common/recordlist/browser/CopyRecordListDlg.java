/*
 * Shows a modal SWT dialog that copies the contents of one record list into another. open loads
 * from the database the names of record lists with status 'n' and fills both combos with them. It
 * then centres the shell and runs the event loop until the shell is disposed. OK calls
 * performCopy, which turns both names into IDs through the shared RecordListManager, locks both
 * lists, checks that they differ and share a type, copies, stamps the target's date and unlocks.
 * Titles and labels come from a resource bundle that is reached through the manager fetched in
 * open.
 */
package com.lm.common.recordlist.browser;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.recordlist.RecordListManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class CopyRecordListDlg extends Dialog {
	
	/**
	 * Target list selector; it starts on the first name in recordListItems.
	 */
	private Combo toRecordListCombo;
	private Combo fromRecordListCombo;
	
	protected Object result;
	/**
	 * Names of record lists whose status is 'n', filled by refreshRecordListItems; both combos
	 * take their items from this one array.
	 */
	private String[] recordListItems;
	/**
	 * Name preset by setFromRecordListItem before open; when it is null the source combo starts
	 * with no text.
	 */
	private String fromRecordListItem;
	/**
	 * Set in open and used for the bundle lookup and every copy step, so createContents and
	 * performCopy rely on open having run first.
	 */
	private RecordListManager recordListManager;
	protected Shell shell;
	
	/**
	 * Loaded in initializeLanguage; performCopy also reads its warning titles and texts from it.
	 */
	protected ResourceBundle appLang;
	
	public CopyRecordListDlg(Shell parent, int style) {
		super(parent, style);
	}
	
	public CopyRecordListDlg(Shell parent) {
		this(parent, SWT.NONE);
	}
	
	/**
	 * Order matters: the manager is fetched and the names loaded before createContents, because
	 * the combos are filled from recordListItems and initializeLanguage reads the bundle through
	 * the manager. The loop pumps events until OK or Cancel disposes the shell, so the call blocks
	 * until then.
	 */
	public Object open() {				
		recordListManager =  RecordListManager.getInstance();
		refreshRecordListItems();
		
		createContents();
		DialogOperator.placeDialogInCenter(getParent(), shell);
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
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setLayout(new FormLayout());
		shell.setSize(327, 164);
		// setComponentsLanguage later overwrites this title, the group text and both label texts
		// with bundle strings; only the two button captions keep the literals set here.
		shell.setText("Copying a record list");
		
		selectingDesGroup = new Group(shell, SWT.NONE);
		selectingDesGroup.setFont(Config.getTheme().getFontText());
		selectingDesGroup.setBackground(Config.getTheme().getBgBase());
		selectingDesGroup.setText("Select copy from and to record lists");
		FormData fd_selectingDesGroup = new FormData();
		fd_selectingDesGroup.bottom = new FormAttachment(0, 93);
		fd_selectingDesGroup.right = new FormAttachment(100, -10);
		fd_selectingDesGroup.top = new FormAttachment(0, 10);
		fd_selectingDesGroup.left = new FormAttachment(0, 10);
		selectingDesGroup.setLayoutData(fd_selectingDesGroup);
		selectingDesGroup.setLayout(new FormLayout());
		
		fromRecordListCombo = new Combo(selectingDesGroup, 13);
		FormData fd_fromRecordListCombo = new FormData();
		fd_fromRecordListCombo.bottom = new FormAttachment(0, 39);
		fd_fromRecordListCombo.right = new FormAttachment(100, -5);
		fd_fromRecordListCombo.top = new FormAttachment(0, 5);
		fd_fromRecordListCombo.left = new FormAttachment(0, 60);
		fromRecordListCombo.setLayoutData(fd_fromRecordListCombo);
		fromRecordListCombo.setItems(recordListItems);
		fromRecordListCombo.setFont(Config.getTheme().getFontText());
		// With no preset name the source combo text stays empty until the user picks a list.
		if (fromRecordListItem != null) {
			fromRecordListCombo.setText(fromRecordListItem);
		}
		
		fromRecordListLabel = new Label(selectingDesGroup, SWT.NONE);
		fromRecordListLabel.setFont(Config.getTheme().getFontText());
		fromRecordListLabel.setBackground(Config.getTheme().getBgBase());
		FormData fd_fromRecordListLabel = new FormData();
		fd_fromRecordListLabel.top = new FormAttachment(0, 5);
		fd_fromRecordListLabel.bottom = new FormAttachment(0, 29);
		fd_fromRecordListLabel.right = new FormAttachment(0, 55);
		fd_fromRecordListLabel.left = new FormAttachment(0, 5);
		fromRecordListLabel.setLayoutData(fd_fromRecordListLabel);
		fromRecordListLabel.setText("From:");
		
		toRecordListLabel = new Label(selectingDesGroup, SWT.NONE);
		toRecordListLabel.setFont(Config.getTheme().getFontText());
		toRecordListLabel.setBackground(Config.getTheme().getBgBase());
		FormData fd_toRecordListLabel = new FormData();
		fd_toRecordListLabel.left = new FormAttachment(0, 5);
		fd_toRecordListLabel.bottom = new FormAttachment(0, 58);
		fd_toRecordListLabel.top = new FormAttachment(0, 34);
		fd_toRecordListLabel.right = new FormAttachment(0, 55);
		toRecordListLabel.setLayoutData(fd_toRecordListLabel);
		toRecordListLabel.setText("To:");
		
		toRecordListCombo = new Combo(selectingDesGroup, 13);
		FormData fd_toRecordListCombo = new FormData();
		fd_toRecordListCombo.left = new FormAttachment(0, 60);
		fd_toRecordListCombo.top = new FormAttachment(0, 34);
		fd_toRecordListCombo.bottom = new FormAttachment(0, 58);
		// Both combos start at x = 60 and this ties the right edge to the source combo's, so the
		// two selectors have the same width.
		fd_toRecordListCombo.right = new FormAttachment(fromRecordListCombo, 0, SWT.RIGHT);
		toRecordListCombo.setLayoutData(fd_toRecordListCombo);
		toRecordListCombo.setItems(recordListItems);
		toRecordListCombo.setFont(Config.getTheme().getFontText());
		// The target always starts on the first name the query returned.
		toRecordListCombo.setText(recordListItems[0]);
		
		commitButton = new Button(shell, SWT.FLAT);
		commitButton.setFont(Config.getTheme().getFontBold());
		FormData fd_commitButton = new FormData();
		// Offsets from 100 place both buttons 5 pixels above the shell's bottom edge, 24 pixels
		// tall (from -29 to -5).
		fd_commitButton.top = new FormAttachment(100, -29);
		fd_commitButton.bottom = new FormAttachment(100, -5);
		fd_commitButton.right = new FormAttachment(0, 215);
		fd_commitButton.left = new FormAttachment(0, 125);
		commitButton.setLayoutData(fd_commitButton);
		commitButton.setBackground(Config.getTheme().getBgBase());
		commitButton.setText("&OK");
		
		cancelButton = new Button(shell, SWT.FLAT);
		cancelButton.setFont(Config.getTheme().getFontBold());
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.top = new FormAttachment(100, -29);
		fd_cancelButton.left = new FormAttachment(0, 221);
		fd_cancelButton.bottom = new FormAttachment(100, -5);
		// Cancel's right edge follows the group's right edge, which sits 10 pixels in from the
		// shell.
		fd_cancelButton.right = new FormAttachment(selectingDesGroup, 0, SWT.RIGHT);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setBackground(Config.getTheme().getBgBase());
		cancelButton.setText("&Cancel");
		
		// Must follow widget creation, because setComponentsLanguage writes into the shell, group
		// and labels built above.
		this.initializeLanguage();
		this.setComponentsLanguage();
		
		commitButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// performCopy closes the dialog itself after a copy or a lock failure; after a
				// validation warning it returns early and the dialog stays open.
				performCopy();
			}
		});
		
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});
	}
	
	/**
	 * Lists only rows whose STATUS is 'n', in the order the database returns them. On SQLException
	 * the error is logged and recordListItems keeps its previous value; the finally block hands
	 * the result set back to DbParam in every case.
	 */
	public void refreshRecordListItems() {
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			List id = new ArrayList();
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT \"RECLISTNAME\"  FROM ").append(Config.getSchema()).append(".RECORDLIST WHERE \"STATUS\" = 'n'");
			
			rs = db.retrieveResultSet(sql.toString());
			while (rs.next()) {
				id.add(rs.getString("RECLISTNAME"));
			}
			// Passing a sized String array makes toArray return String[], which the raw List needs
			// the cast for.
			recordListItems = (String[])id.toArray(new String[id.size()]);
		} catch (SQLException e) {
			Logger.getLogger(getClass()).error(e.getMessage(), e);
		} finally {
			db.releaseStatement(rs);
		}
	}
	
	public String[] getRecordListItems() {
		return recordListItems;
	}
	
	/* LANGUAGE */
	private String RECLIST_BROWSER_COPY_DLG_TITLE = "RECLIST_BROWSER_COPY_DLG_TITLE";
	/**
	 * Each key field starts as its own key name; initializeLanguage replaces it with the bundle
	 * text for that key before setComponentsLanguage applies it.
	 */
	private String RECLIST_BROWSER_COPY_DLG_BOX_SETTING = "RECLIST_BROWSER_COPY_DLG_BOX_SETTING";
	private String RECLIST_BROWSER_COPY_DLG_FROM_LABEL = "RECLIST_BROWSER_COPY_DLG_FROM_LABEL";
	private String RECLIST_BROWSER_COPY_DLG_TO_LABEL = "RECLIST_BROWSER_COPY_DLG_TO_LABEL";
	
	/**
	 * Kept as fields, not locals, so setComponentsLanguage can relabel them after createContents
	 * builds them.
	 */
	private Group selectingDesGroup;
	private Label fromRecordListLabel;
	private Label toRecordListLabel;
	private Button commitButton;
	private Button cancelButton;
	
	private void initializeLanguage() {
		// recordListManager must already be set here, which open ensures by fetching it before
		// createContents.
		appLang = recordListManager.getEnvLanguage("com.lm.common.recordlist.browser.message.MessagesBundle");
		
		RECLIST_BROWSER_COPY_DLG_TITLE =            appLang.getString("RECLIST_BROWSER_COPY_DLG_TITLE");
		RECLIST_BROWSER_COPY_DLG_BOX_SETTING =      appLang.getString("RECLIST_BROWSER_COPY_DLG_BOX_SETTING");
		RECLIST_BROWSER_COPY_DLG_FROM_LABEL =       appLang.getString("RECLIST_BROWSER_COPY_DLG_FROM_LABEL");
		RECLIST_BROWSER_COPY_DLG_TO_LABEL =         appLang.getString("RECLIST_BROWSER_COPY_DLG_TO_LABEL");
	}
	
	private void setComponentsLanguage() {
		shell.setText(RECLIST_BROWSER_COPY_DLG_TITLE);
		selectingDesGroup.setText(RECLIST_BROWSER_COPY_DLG_BOX_SETTING);
		fromRecordListLabel.setText(RECLIST_BROWSER_COPY_DLG_FROM_LABEL);
		toRecordListLabel.setText(RECLIST_BROWSER_COPY_DLG_TO_LABEL);
	}
	
	/**
	 * Do copy records between two record lists.
	 */
	public void performCopy() {
		// Names become IDs through the manager; every later lock, type and copy call uses these
		// IDs.
		String fromRecordID = recordListManager.getRecordListIdWithName(fromRecordListCombo.getText());
		String toRecordID = recordListManager.getRecordListIdWithName(toRecordListCombo.getText());
		
		// Both locks are requested before any check, and every exit path below releases the ones
		// that were granted.
		boolean fromTableLock = recordListManager.setLockRecordListTable(fromRecordID);
		boolean toTableLock = recordListManager.setLockRecordListTable(toRecordID);
		
		if (fromTableLock && toTableLock) {
			// Same name on both sides: both locks are released and a warning shown, and the early
			// return leaves the dialog open for a new choice.
			if (fromRecordListCombo.getText().equals(toRecordListCombo.getText())) {
				recordListManager.setUnLockRecordListTable(fromRecordID);
				recordListManager.setUnLockRecordListTable(toRecordID);
				Messenger.warn(shell, appLang.getString("RECLIST_BROWSER_WARNNING_MSG"), appLang.getString("RECLIST_BROWSER_MSG_COPY"));
				return;
			}
			
			String fromRecordType = recordListManager.getRecordListType(fromRecordID);
			String toRecordType = recordListManager.getRecordListType(toRecordID);
			
			// Types are compared ignoring case, so 'B' and 'b' match; a mismatch unlocks both
			// lists and warns without closing the dialog.
			if (!fromRecordType.equalsIgnoreCase(toRecordType)) {
				recordListManager.setUnLockRecordListTable(fromRecordID);
				recordListManager.setUnLockRecordListTable(toRecordID);
				Messenger.warn(shell, appLang.getString("RECLIST_BROWSER_WARNNING_MSG"), appLang.getString("RECLIST_BROWSER_MSG_COPY1"));
				return;
			}
			
			// The copy uses the normalized form of each ID from getNormalizedRecordListID, not the
			// raw ID from the name lookup.
			String selectedFromRecordListXXX = recordListManager.getNormalizedRecordListID(String.valueOf(fromRecordID));
			String selectedToRecordListXXX = recordListManager.getNormalizedRecordListID(String.valueOf(toRecordID));
			
			recordListManager.copyRecordListXXX(selectedFromRecordListXXX, selectedToRecordListXXX);
			// Only the target list gets the current date; the source list is not stamped.
			recordListManager.setNowDateRecordListTable(toRecordID);
			
			recordListManager.setUnLockRecordListTable(fromRecordID);
			recordListManager.setUnLockRecordListTable(toRecordID);
		} else {
			// Only a lock that was granted is released. For example, if the source lock is granted
			// and the target lock refused (true, false), only the source is unlocked before the
			// warning.
			if (fromTableLock) {
				recordListManager.setUnLockRecordListTable(fromRecordID);
			}
			
			if (toTableLock) {
				recordListManager.setUnLockRecordListTable(toRecordID);
			}
			Messenger.warn(shell, appLang.getString("RECLIST_BROWSER_WARNNING_MSG"), appLang.getString("RECLIST_BROWSER_MSG_CMD_COPY_LOCKFAIL"));
		}
		
		// Reached after a finished copy or a lock failure, so the dialog closes in both cases.
		shell.dispose();
	}
	
	/**
	 * Call before open; createContents reads this value once to preselect the source combo.
	 */
	public void setFromRecordListItem(String fromRecordListItem) {
		this.fromRecordListItem = fromRecordListItem;
	}
	
	public String getFromRecordListItem() {
		return fromRecordListItem;
	}
	
}
