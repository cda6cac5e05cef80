package com.lm.management.admin.noticeeditor;

import com.lm.circulation.common.impl.CircSession;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmetadata.MetadataRefresher;
import com.lm.management.admin.model.CircNoticeRow;
import com.lm.management.admin.model.CircNoticeSet;
import com.lm.management.admin.model.LoanRuleRow;
import com.lm.management.admin.model.LoanRuleSet;
import com.lm.management.admin.noticeeditor.ui.NoticeMessageEditorDialog;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * The implementation of {@link com.lm.management.admin.noticeeditor.ui.NoticeTab UI}
 * Accepting parameter for controlling GUI element and interact with those element
 */
public class NoticeTabImpl {
	/**
	 * Every add, edit and delete goes through this one set and then saves it, so the table always
	 * mirrors it after showTable.
	 */
	private CircNoticeSet noticeSet = new CircNoticeSet();
	private Table noticeTable;
	private Button deleteButton;
	/**
	 * showTable fills these entries from index 0 in record order; the items themselves belong to
	 * noticeTable, which disposes them on removeAll.
	 */
	private TableItem[] items = new TableItem[255];
	private Shell shell;
	private int style;
	private ResourceBundle messages;
	
	/**
	 * Init the noticeSet
	 */
	public NoticeTabImpl() {
		// Loaded once here; showTable reloads it again before every display.
		noticeSet.refreshFromDB();
	}
	
	/**
	 * Sets a reference to the Table instance on {@link com.lm.management.admin.noticeeditor.ui.NoticeTab}
	 * @param table the Table instance
	 */
	public void setNoticeTableInstance(Table table) {
		noticeTable = table;
	}
	
	/**
	 * Sets a reference to the delete Button instance on {@link com.lm.management.admin.noticeeditor.ui.NoticeTab}
	 * @param button the delete Button instance
	 */
	public void setDeleteButtonInstance(Button button) {
		deleteButton = button;
	}
	
	/**
	 * Sets a reference to the Shell instance on {@link com.lm.management.admin.noticeeditor.ui.NoticeTab}
	 * @param shell the Shell instance
	 */
	public void setShell(Shell shell) {
		this.shell = shell;
	}
	
	/**
	 * Sets style to apply to composite
	 * @param style integer value of style
	 */
	public void setStyle(int style) {
		this.style = style;
	}
	
	/**
	 * Sets a reference to the ResourceBundle of UI
	 * @param resource the ResourceBundle instance
	 */
	public void setResourceBundleInstance(ResourceBundle resource) {
		this.messages = resource;
	}
	
	/**
	 * Shows the information of {@link com.lm.management.admin.noticeeditor.ui.NoticeTab} in table
	 * and refresh new record from database before showing in table
	 */
	public void showTable() {
		// Clearing first means each call rebuilds the rows from scratch, so deleted records never
		// linger next to reloaded ones.
		noticeTable.removeAll();
		noticeSet.refreshFromDB();

		CircNoticeRow[] records = noticeSet.getDataSet();
		items = new TableItem[records.length];
		
		//add new TableItem for each record
		for (int i = 0; i < records.length; i++) {
			items[i] = new TableItem(noticeTable, style);
			// Column 0 holds the code as plain decimal text; delete, edit and tableSelect parse it
			// back from here, so it must stay a bare integer.
			items[i].setText(0, Integer.toString(records[i].getMsgCode()));
			items[i].setText(1, records[i].getDescription());
		}
	}
	
	/**
	 * Open NoticeMessageEditorDialog for user to add new {@link com.lm.management.admin.model.CircNoticeRow CircNoticeRow}
	 */
	public void addButtonClick() {

		NoticeMessageEditorDialog noticeEditorDialog = new NoticeMessageEditorDialog(shell, SWT.NONE);
		// Passing the set picks the "Add" overload, which turns on the duplicate-code check; the
		// result is {code, description, English, Thai}, or null when cancelled.
		String result[] = (String[]) noticeEditorDialog.open(noticeSet);
		
		//check if User cancels dialog action this happens when user presses "Cancel" button
		if (result == null) {
			return;
		}
		
		noticeSet.addRow(result);
		noticeSet.saveToDB();
		
		// Runs after saving so the shared metadata sees the change; a failure is reported but the
		// table is still rebuilt.
		if (!MetadataRefresher.refresh()) {
			Messenger.error(shell, "management.admin", "SQLException on SELECT * FROM CIRCITEMSTATUS @CircItemStatus.refreshData()");
		}
		showTable(); //must be last line in this method
	}
	
	/**
	 * Deletes selected {@link com.lm.management.admin.model.CircNoticeRow CircNoticeRow} in storage through CircNoticeSet's deleteRow
	 * if the <code>CircNoticeRow</code> are not in use, otherwise show error message to user.
	 */
	public void deleteButtonClick() {
		//Check if something is selected
		if (noticeTable.getSelectionIndex() == -1) {
			return;
		}
		
		//ask for confirmation
		int temp = Messenger.ask(shell, messages.getString("msgBoxConfirmDeleteTitle"), messages.getString("msgBoxConfirmDelete"), false);
		
		// Any answer other than YES leaves the data untouched.
		if (temp == SWT.YES) {
			
			//check to see if CircNoticeRow that user wants to delete are in use or not if it is show error first
			//1.) check if CircNoticeRow's msgCode  is been used in any LoanRuleRow
			LoanRuleSet loanSet = CircSession.getLoanRuleSet();
			// Reloaded so the in-use check also sees rules saved since the last load.
			loanSet.refreshFromDB();
			
			LoanRuleRow records[] = loanSet.getDataSet();
			
			// Only a placeholder: the catch returns, so the checks below never compare against -2.
			int tempMsgCode = -2;
			try {
				// getText() without an index reads column 0, the code.
				tempMsgCode = Integer.parseInt(noticeTable.getSelection()[0].getText());
			} catch (NumberFormatException e) {
				e.printStackTrace();
				Messenger.error("NumberFormatException", "NumberFormatException on NoticeTabImpl.deleteButtonClick(), this should never occurred due to MsgCode is smallint", NoticeTabImpl.class, e);
				return;
			}
			
			for (int i = 0; i < records.length; i++) {
				// A code used by any of these twelve notice fields in any loan rule blocks the
				// delete; the first match warns and stops.
				if (records[i].getWarn_due_msg() == tempMsgCode ||
					records[i].getOdue1_msg() == tempMsgCode ||
					records[i].getOdue2_msg() == tempMsgCode ||
					records[i].getOdue3_msg() == tempMsgCode ||
					records[i].getOdue4_msg() == tempMsgCode ||
					records[i].getOdue5_msg() == tempMsgCode ||
					records[i].getOdue6_msg() == tempMsgCode ||
					records[i].getReserve_msg() == tempMsgCode ||
					records[i].getRecall_msg() == tempMsgCode ||
					records[i].getPickup_msg() == tempMsgCode ||
					records[i].getPick_cncl_msg() == tempMsgCode ||
					records[i].getRsv_cncl_msg() == tempMsgCode) {				
					Messenger.warn(shell, messages.getString("msgBoxCantDeleteTitle"), messages.getString("msgBoxCantDelete_LoanRule"));
					return;
				}
			}

			//2.) check if CircNoticeRow's msgCode  is been used in any PatronRow			
			DbParam db = DbConfig.getInstance();
			ResultSet rs = null;
			
			//we got needed data so proceed
			try {
				// Only existence matters: a single patron row with this code blocks the delete.
				rs = db.retrieveResultSet("SELECT PTN_MSG FROM " + Config.getSchema() + ".PATRON WHERE PTN_MSG = " + tempMsgCode);
				
				if (rs.next()) {
					Messenger.warn(shell, messages.getString("msgBoxCantDeleteTitle"), messages.getString("msgBoxCantDelete_Patron"));
					return;
				}
			} catch (SQLException e) {
				Messenger.error(shell, "SQLException", "SQLException on try check using on PATRON.PTN_MSG @NoticeTabImpl.deleteButtonClick()", NoticeTabImpl.class, e);
				Logger.getLogger(getClass()).error("An error occur.", e);
				return;
			} finally {
				// Runs on every path, including the early return after the warning.
				db.releaseStatement(rs);
			}
			
			//if passes all condition just delete
			// delete selected on noticeSet
			noticeSet.deleteRow(noticeTable.getSelection()[0].getText());
			noticeSet.saveToDB();
			
			if (!MetadataRefresher.refresh()) {
				Messenger.error(shell, "management.admin", "SQLException on SELECT * FROM CIRCITEMSTATUS @CircItemStatus.refreshData()");
			}
			showTable(); //must be last line in this method
		}
	}
	
	/**
	 * Opens {@link com.lm.management.admin.noticeeditor.ui.NoticeMessageEditorDialog} for user to see information of
	 * the currently selected {@link com.lm.management.admin.model.CircNoticeRow CircNoticeRow},
	 * user can choose to "edit" it or "cancel" the action
	 */
	public void editButtonClick() {
		NoticeMessageEditorDialog noticeEditorDialog = new NoticeMessageEditorDialog(shell, SWT.NONE);
		String result[];
		
		//Check if something is selected
		if (noticeTable.getSelectionIndex() == -1) {
			return;
		}
		
		result = (String[]) noticeEditorDialog.open(noticeSet.getRowAsStringList(noticeTable.getSelection()[0].getText()));
		
		//check if User cancels dialog action this happens when user presses "Cancel" button
		if (result == null) {
			return;
		}
		
		// result[0] is the code, which the dialog keeps read-only in edit mode, so it always names
		// the selected row.
		noticeSet.updateRow(result[0], result);
		noticeSet.saveToDB();
		
		if (!MetadataRefresher.refresh()) {
			Messenger.error(shell, "management.admin", "SQLException on SELECT * FROM CIRCITEMSTATUS @CircItemStatus.refreshData()");
		}
		showTable(); //must be last line in this method
	}
	
	/**
	 * Checks if currently selected {@link com.lm.management.admin.model.CircNoticeRow CircNoticeRow} can be deleted,
	 * if not disable the "delete" button, otherwise enable it
	 */
	public void tableSelect() {
		//reset value at first
		deleteButton.setEnabled(true);
		
		int msgCode = -1;
		
		try {
			msgCode = Integer.parseInt(noticeTable.getSelection()[0].getText(0));
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Logger.getLogger(getClass()).error("This NumberFormatException should never occur due to MsgCode is a small int", e);
			deleteButton.setEnabled(false);
		}
	
		//range 0-15 is defined rule 
		if (msgCode >= 0 && msgCode <= 15) {
			deleteButton.setEnabled(false);
		}
	}
}
