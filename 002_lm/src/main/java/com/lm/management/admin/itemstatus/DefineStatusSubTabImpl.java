/*
 * Backs a sub-tab that lists the rows of CIRCITEMSTATUS in a table, taking each code's English and
 * Thai descriptions from record-field code metadata, and drives adding, editing and deleting those
 * rows. refreshDataToTableScreen reloads the table, restores a clamped selection and then calls
 * checkEnableButton. Each button handler opens a dialog or deletes rows, then refreshes the table.
 * The setters must be called before any other method, because every method reads the table,
 * buttons, shell or messages fields. isPermitToTemper locks a fixed set of status codes against
 * edit and delete.
 */
package com.lm.management.admin.itemstatus;

import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmetadata.MetadataRefresher;
import com.lm.common.recordmetadata.RecFieldCodeRecord;
import com.lm.common.recordmetadata.RecFieldRecord;
import com.lm.common.recordmetadata.SearchRecField;
import com.lm.management.admin.itemstatus.ui.DefineItemStatusDialog;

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
 * Implementation for DefineStatusSubTab.
 * @see com.lm.management.admin.itemstatus.DefineStatusSubTab
 */
public class DefineStatusSubTabImpl {
	/**
	 * Column indexes into the table. The refresh method writes cells and editButtonClick reads
	 * them by these indexes, so the order must match the table's column layout.
	 */
	public static final int COLUMN_ITEM_STATUS	= 0;
	public static final int COLUMN_EN_DESC			= 1;
	public static final int COLUMN_TH_DESC			= 2;
	public static final int COLUMN_CHECKOUT			= 3;
	public static final int COLUMN_CHECKIN			= 4;
	public static final int COLUMN_BLKCHECKIN		= 5;
	public static final int COLUMN_RENEW				= 6;
	public static final int COLUMN_CLM_RTN			= 7;
	public static final int COLUMN_RESERVE			= 8;
	public static final int COLUMN_MISSING			= 9;
	public static final int COLUMN_LOST					= 10;
	public static final int COLUMN_RECALL				= 11;
	public static final int COLUMN_FLAG					= 12;
	
	private Table table;
	private Button addButton;
	private Button editButton;
	private Button deleteButton;
	private ResourceBundle messages;
	private Shell shell;
	
	public void setShell(Shell shell) {
		this.shell = shell;
	}
	
	/**
	 * @see DefineStatusSubTab#table
	 */
	public void setTable(Table table) {
		this.table = table;
	}

	/**
	 * @see DefineStatusSubTab#addButton
	 */
	public void setAddButton(Button addButton) {
		this.addButton = addButton;
	}
	
	/**
	 * @see DefineStatusSubTab#editButton
	 */
	public void setEditButton(Button editButton) {
		this.editButton = editButton;
	}

	/**
	 * @see DefineStatusSubTab#deleteButton
	 */
	public void setDeleteButton(Button deleteButton) {
		this.deleteButton = deleteButton;
	}

	/**
	 * @see DefineStatusSubTab#messages
	 */
	public void setMessages(ResourceBundle messages) {
		this.messages = messages;
	}
	
	/**
	 * refresh table's data from database.
	 */
	public void refreshDataToTableScreen() {
		// The selection is saved before removeAll clears the rows. For example, if row 4 was
		// selected and the reload returns 3 rows, the test at the end fails (2 >= 4 is false), so
		// the last row, index 2, is selected instead.
		int selectionInd = table.getSelectionIndex();
		table.removeAll();
		
		SearchRecField srf	 = SearchRecField.getInstance();
		DbParam db				 = DbConfig.getInstance();
		ResultSet rs			 = null;
		try {
			// Rows come back ordered by ITEM_STATUS, so the table is sorted by code.
			rs = db.retrieveResultSet("SELECT * FROM "+Config.getSchema()+".CIRCITEMSTATUS ORDER BY ITEM_STATUS");
			
			while (rs.next()) {
				TableItem item = new TableItem(table, SWT.NONE);
				String itemStatus = rs.getString("ITEM_STATUS");
				item.setText(COLUMN_ITEM_STATUS, itemStatus);
				
				// Descriptions are looked up from the metadata for record type 'i', field
				// ITEM_STATUS and this code, not from CIRCITEMSTATUS.
				RecFieldCodeRecord rfcRecord = srf.getRecFieldCodeRecord('i', "ITEM_STATUS", itemStatus);
				
				item.setText(COLUMN_EN_DESC, rfcRecord.getEngDesc());
				item.setText(COLUMN_TH_DESC, rfcRecord.getThaiDesc());
				// Flag columns show the stored strings as they are. editButtonClick later turns
				// each one back into a value by reading its first character.
				item.setText(COLUMN_CHECKOUT, rs.getString("CHECKOUT"));
				item.setText(COLUMN_CHECKIN, rs.getString("CHECKIN"));
				item.setText(COLUMN_BLKCHECKIN, rs.getString("BLKCHECKIN"));
				item.setText(COLUMN_RENEW, rs.getString("RENEW"));
				item.setText(COLUMN_CLM_RTN, rs.getString("CLM_RTN"));
				item.setText(COLUMN_RESERVE, rs.getString("RESERVE"));
				item.setText(COLUMN_MISSING, rs.getString("MISSING"));
				item.setText(COLUMN_LOST, rs.getString("LOST"));
				item.setText(COLUMN_RECALL, rs.getString("RECALL"));
				item.setText(COLUMN_FLAG, rs.getString("FLAG"));
			}
		} catch (SQLException e) {
			Messenger.error(shell, "SQLException on select * from CIRCITEMSTATUS");
			Logger.getLogger(getClass()).error("SQLException on select * from CIRCITEMSTATUS", e);
		} finally {
			// Runs on both success and failure, so the statement is always released.
			db.releaseStatement(rs);
		}
		if (table.getItemCount()-1 >= selectionInd) {
			table.setSelection(selectionInd);
		} else {
			table.setSelection(table.getItemCount()-1);
		}
		
		// Button states are recomputed for the selection restored above.
		checkEnableButton();
	}
	
	/**
	 * check whether code that will do something can be modify.
	 * @param statusCode code to check
	 * @return true if can be modify.
	 */
	private boolean isPermitToTemper(char statusCode) {
		// Returns true only when the code is none of the fourteen listed characters. For example,
		// 'a' is locked and 'x' is editable. The comparison is case-sensitive, so 'A' counts as
		// editable.
		if (statusCode != 'a' && statusCode != 'p' && statusCode != 'b' && 
				statusCode != 'o' && statusCode != 'f' && statusCode != 'i' && 
				statusCode != 'j' && statusCode != 'u' && statusCode != 'l' && 
				statusCode != 'm' && statusCode != 'n' && statusCode != 'h' &&
				statusCode != 'r' && statusCode != 's') {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * check to enable button or not.
	 */
	public void checkEnableButton() {
		// Without permission 170, all three buttons are disabled whatever the selection, and the
		// early return skips the selection test. This is the only place where addButton is
		// changed.
		if (!LmSession.getCurrentStaff().checkPermission(170)) {
			addButton.setEnabled(false);
			editButton.setEnabled(false);
			deleteButton.setEnabled(false);
			return;
		}
		
		if (table.getSelectionCount() == 0) {
			editButton.setEnabled(false);
			deleteButton.setEnabled(false);
		} else {
			// Only the first selected row decides the state, and only the first character of its
			// status text is checked.
			TableItem item					 = table.getSelection()[0];
			if (isPermitToTemper(item.getText(COLUMN_ITEM_STATUS).charAt(0))) {
				editButton.setEnabled(true);
				deleteButton.setEnabled(true);
			} else {
				editButton.setEnabled(false);
				deleteButton.setEnabled(false);
			}
		}
	}
	
	/**
	 * when Add button is click.
	 */
	public void addButtonClick() {
		DefineItemStatusDialog dialog = new DefineItemStatusDialog(shell);
		dialog.open();
		// The reload runs after open returns, so any row the dialog stored shows up in the table.
		refreshDataToTableScreen();
	}

	/**
	 * when Edit button is click.
	 */
	public void editButtonClick() {
		if (table.getSelectionCount() == 0) {
			return;
		}
		
		// The model is built from the table cell texts rather than from a fresh database read.
		DefineItemStatusModel model = new DefineItemStatusModel();
		
		TableItem item					 = table.getSelection()[0];
		model.setItemStatus(item.getText(COLUMN_ITEM_STATUS).charAt(0));
		
		// ห้ามแก้ไขสถานของ หนังสือที่กำลังถูกใช้
		if (!isPermitToTemper(model.getItemStatus())) {
			return;
		}
		
		model.setEnDesc(item.getText(COLUMN_EN_DESC));
		model.setThDesc(item.getText(COLUMN_TH_DESC));
		// Checkout is kept as its raw character. Each flag below becomes true only when its first
		// character is 'y', so 'n' or any other character gives false. An empty cell makes charAt
		// throw.
		model.setCheckOut(item.getText(COLUMN_CHECKOUT).charAt(0));
		if (item.getText(COLUMN_CHECKIN).charAt(0) == 'y') {
			model.setCheckIn(true);
		} else {
			model.setCheckIn(false);
		}
		if (item.getText(COLUMN_BLKCHECKIN).charAt(0) == 'y') {
			model.setBlkCheckIn(true);
		} else {
			model.setBlkCheckIn(false);
		}
		if (item.getText(COLUMN_RENEW).charAt(0) == 'y') {
			model.setRenew(true);
		} else {
			model.setRenew(false);
		}
		if (item.getText(COLUMN_CLM_RTN).charAt(0) == 'y') {
			model.setClmRtn(true);
		} else {
			model.setClmRtn(false);
		}
		if (item.getText(COLUMN_RESERVE).charAt(0) == 'y') {
			model.setReserve(true);
		} else {
			model.setReserve(false);
		}
		if (item.getText(COLUMN_MISSING).charAt(0) == 'y') {
			model.setMissing(true);
		} else {
			model.setMissing(false);
		}
		if (item.getText(COLUMN_LOST).charAt(0) == 'y') {
			model.setLost(true);
		} else {
			model.setLost(false);
		}
		if (item.getText(COLUMN_RECALL).charAt(0) == 'y') {
			model.setRecall(true);
		} else {
			model.setRecall(false);
		}
		// FLAG text is parsed as an int, so non-numeric text throws NumberFormatException.
		model.setFlag(Integer.parseInt(item.getText(COLUMN_FLAG)));
		
		// The constructor that takes a model opens the dialog pre-filled for editing, whereas
		// addButtonClick uses the one-argument form.
		DefineItemStatusDialog dialog = new DefineItemStatusDialog(shell, model);
		dialog.open();
		refreshDataToTableScreen();
	}

	/**
	 * when Delete button is click.
	 */
	public void deleteButtonClick() {
		if (table.getSelectionCount() == 0) {
			return;
		}
		
		TableItem item  = table.getSelection()[0];
		char statusCode = item.getText(COLUMN_ITEM_STATUS).charAt(0);
		
		// ห้าม ลบ สถานะของ หนังสือที่กำลังถูก ยืม
		if (!isPermitToTemper(statusCode)) {
			return;
		}
		
		// The code is appended to the localized prompt. Anything other than a Yes answer aborts
		// the delete.
		int ans = Messenger.ask(shell, messages.getString("DefineStatusSubTab.msgBoxSureToDelete")+statusCode+" ?");
		
		if (ans != SWT.YES) {
			return;
		}
		
		SearchRecField srf = SearchRecField.getInstance();
		// Fetches the field id of ITEM_STATUS for type 'i', so that the code's description row in
		// RECFIELDCODE can be removed.
		RecFieldRecord rfRecord = srf.getRecFieldRecord('i', "ITEM_STATUS");
		
		DbParam db				 = DbConfig.getInstance();
		try {
			// Both deletes share one transaction. The commit happens only after both succeed, and
			// on failure a rollback undoes either delete. RTRIM lets a stored code with trailing
			// spaces still match the single character.
			db.updateRecord("DELETE FROM "+Config.getSchema()+".CIRCITEMSTATUS " +
										"WHERE ITEM_STATUS = '"+statusCode+"'");
			db.updateRecord("DELETE FROM "+Config.getSchema()+".RECFIELDCODE WHERE " +
										"FIELDID = "+rfRecord.getFieldId()+" AND RTRIM(CODE) = '"+statusCode+"'");
			db.commit();
		} catch (SQLException e1) {
			Messenger.error(shell, "SQLException on DELETE from CIRCITEMSTATUS or RECFIELDCODE @DefineStatusSubTab.deleteButtonListener");
			Logger.getLogger(getClass()).error("SQLException on DELETE from CIRCITEMSTATUS or RECFIELDCODE", e1);
			db.rollback();
			return;
		}
		
		// Reloads the metadata so that lookups no longer see the removed code. A failure is only
		// reported, and the table is still refreshed.
		if (!MetadataRefresher.refresh()) {
			Messenger.error(shell, "management.admin", "SQLException on SELECT * FROM CIRCITEMSTATUS @CircItemStatus.refreshData()");
		}
		
		refreshDataToTableScreen();
		// The completion message is shown after the table already reflects the deletion.
		Messenger.info(shell, messages.getString("DefineStatusSubTab.msgBoxDeleteComplete"));
	}
}
