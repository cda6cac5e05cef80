/*
 * Backs a window that sets one searched item to a chosen status (statusToMark), optionally
 * recording a staff member. The caller passes the shell to the constructor, then supplies the
 * status, table, selected row, bundle, combo and button. The status must be set before
 * fillStaffCombo, which filters on it. checkEnableMarkButton gates the button from cached row
 * data. markButtonClick re-checks the item, the staff member and the location permission against
 * the database, then commits the item update and its revision history together and closes the
 * shell.
 */
package com.lm.management.admin.itemstatus;

import com.lm.circulation.common.ui.CommonSearch;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.HistoryOperator;
import com.lm.common.dboperator.ItemStatusOperator;
import com.lm.common.misc.Messenger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * Implementation of ItemSearchForItemStatusChangeComposite.
 * @see ItemSearchForItemStatusChangeComposite
 */
public class ItemSearchForItemStatusChangeCompositeImpl {
	private static String SP_FULLSTAFFDISPLAY = "CIRADMIN.FULL_STAFF_DISPLAY";
	
	private Shell shell;
	private Table table;
	/**
	 * Column texts of the selected search row, indexed by CommonSearch constants. It is read at
	 * click time, so it must hold the current selection.
	 */
	private String[] itemSelect;
	private ResourceBundle messages;
	private Combo staffCombo;
	private char statusToMark;
	private Button markButton;
	private HistoryOperator history;
	
	public ItemSearchForItemStatusChangeCompositeImpl(Shell shell) {
		this.shell = shell;
		// One history writer is created per instance and used for every mark.
		history = new HistoryOperator();
	}
	public void setStatusToMark (char status) {
		this.statusToMark = status;
	}

	
	/**
	 * @see ItemSearchForItemStatusChangeComposite#markButton
	 */
	public void setMarkButton (Button b) {
		this.markButton = b;
	}
	
	/**
	 * @see ItemSearchForItemStatusChangeComposite#table
	 */
	public void setTableInstance (Table table) {
		this.table = table;
	}
	
	/**
	 * @see ItemSearchForItemStatusChangeComposite#itemSelect
	 */
	public void setItemSelectInstance (String[] i) {
		this.itemSelect = i;
	}
	
	/**
	 * @see ItemSearchForItemStatusChangeComposite#messages
	 */
	public void setResourceBundleInstance (ResourceBundle r) {
		this.messages = r;
	}
	
	/**
	 * @see ItemSearchForItemStatusChangeComposite#staffCombo
	 */
	public void setStaffComboInstance (Combo c) {
		this.staffCombo = c;
	}
	
	/**
	 * fill all staff that can be set in staff combo.
	 */
	public void fillStaffCombo() {
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			// With no filter, every staff row is listed.
			String whereSql = "";
			// for these statuses only the current staff may be chosen
			if (statusToMark == 'n' || statusToMark == 'm' || statusToMark == 'l') {
				whereSql = " WHERE \"STAFFID\" = "+LmSession.getCurrentStaff().getStaffId();
			}

			rs = db.retrieveResultSet("SELECT \"STAFFID\", \"FNAME\",\"LNAME\" FROM "+Config.getSchema()+".STAFF "+whereSql);
			
			while(rs.next()) {
				// Entries take the form "12 - First Last". markButtonClick splits on " - " to get
				// the id back, so this format must stay in step with that split.
				staffCombo.add(rs.getInt("STAFFID")+" - "+rs.getString("FNAME")+" "+rs.getString("LNAME"));
			}
		} catch (SQLException e) {
			String msg = "SQLException on fill staff combo @ItemSearchForItemStatusChangeCompositeImpl.fillStaffCombo()";
			Logger.getLogger(getClass()).error(msg, e);
			Messenger.error(shell, msg);
		} finally {
			db.releaseStatement(rs);
		}
	}
	
	/**
	 * check to enable or disable Mark Button.
	 */
	public void checkEnableMarkButton() {
		if (table.getSelectionCount() == 0) {
			markButton.setEnabled(false);
			return;
		}
		
		// The status comes from the cached row text, not the database. markButtonClick reads it
		// again before updating.
		char itemStatus = ItemStatusOperator.getItemStatusChar(itemSelect[CommonSearch.ITEM_COLUMN_FULL_STATUS]);
		
		// item status is only available or on shelf 
		if ( (itemStatus == 'a' || itemStatus == 'b') && 
				!staffCombo.getText().equals("") && staffCombo.getSelectionIndex() != -1) {
			markButton.setEnabled(true);
		} else {
			markButton.setEnabled(false);
		}
	}
	
	/**
	 * when Mark Button is click.
	 */
	public void markButtonClick() {
		String itemID = itemSelect[CommonSearch.ITEM_COLUMN_ITEMID];
		
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			// check deleted item
			rs = db.retrieveResultSet("SELECT \"REC_STATE\",\"ITEM_STATUS\" FROM "+Config.getSchema()+".ITEM WHERE \"ITEMID\" = "+itemID);
			if (rs.next()) {
				if (rs.getString("REC_STATE").charAt(0) == 'd') {
					Messenger.warn(shell, messages.getString("SubSubTab.error"), messages.getString("SubSubTab.msgBoxRecordWasDeleted"));
					return;
				}
				char itemStatus = rs.getString("ITEM_STATUS").charAt(0);
				if (itemStatus != 'a' && itemStatus != 'b') {
					Messenger.warn(shell, messages.getString("warning"), messages.getString("ItemSearchForItemStatusChange.msgBoxItemStatusIsNotAvailableOrBeingShelf"));
					return;
				}
			} else {
				Messenger.warn(shell, messages.getString("SubSubTab.error"), messages.getString("SubSubTab.msgBoxRecordWasDeleted"));
				return;
			}
		} catch (SQLException e) {
			String msg = "SQLException on check seleted item is not be deleted @ItemSearchForItemStatusChangeCompositeImpl.markButtonClick()";
			Logger.getLogger(getClass()).error(msg, e);
			Messenger.error(shell, msg);
			return;
		} finally {
			db.releaseStatement(rs);
		}
		
		// staff
		String staffIdStr = staffCombo.getText().split(" - ")[0];
		try {
			staffIdStr = String.valueOf(Integer.parseInt(staffIdStr.trim()));
		} catch (NumberFormatException e) {
			Messenger.warn(shell, messages.getString("SubSubTab.error"), messages.getString("msgBoxStaffWasDeleted"));
			return;
		}
		try {
			// check deleted staff
			rs = db.retrieveResultSet("SELECT * FROM "+Config.getSchema()+".STAFF WHERE \"STAFFID\" = "+staffIdStr);
			if (!rs.next()) {
				Messenger.warn(shell, messages.getString("SubSubTab.error"), messages.getString("msgBoxStaffWasDeleted"));
				return;
			} 
		} catch (SQLException e) {
			String msg = "SQLException on check selected staff is not be deleted @ItemSearchForItemStatusChangeCompositeImpl.markButtonClick()";
			Logger.getLogger(getClass()).error(msg, e);
			Messenger.error(shell, msg);
			return;
		} finally {
			db.releaseStatement(rs);
		}
		
		// permission
		if (!LmSession.hasPermission(170, itemSelect[CommonSearch.ITEM_COLUMN_LOCID].substring(0, 3))) {
			Messenger.warn(shell, messages.getString("SubSubTab.msgBoxNoPermissionTitle"), messages.getString("SubSubTab.msgBoxNoPermission"));
			return;
		}
		
		// The chosen staff id is stored only for status 'u' or 'p'; any other status writes -1.
		if (statusToMark != 'u' && statusToMark != 'p') {
			staffIdStr = "-1";
		}
		
		try {
			// Sets the status and staff, stamps UPDATED and increments REVISION. The update and
			// the history insert commit together, or both are rolled back.
			db.updateRecord("UPDATE "+Config.getSchema()+".ITEM SET " +
											"\"ITEM_STATUS\" = '"+statusToMark+"', " +
											"\"STAFFID\" = "+staffIdStr+", " +
											"\"UPDATED\" = CURRENT_TIMESTAMP, "+ 
											" \"REVISION\" = \"REVISION\"+1 "+ 
											"WHERE \"ITEMID\" = "+itemID);
			
			// insert item history
			history.insertRevisionHistory
				('i', Integer.parseInt(itemID), LmSession.getCurrentStaff().getStaffId(), 's', -1, false);
			
			db.commit();
			
		} catch (SQLException e) {
			String msg = "SQLException on update item table @ItemSearchForLibUseCompositeImpl.markButtonClick()";
			Logger.getLogger(getClass()).error(msg, e);
			Messenger.error(shell, msg);
			db.rollback();
			return;
		}
		
		Messenger.info(shell, messages.getString("ItemSearchForItemStatusChange.msgBoxCompleteTitle"), 
				messages.getString("ItemSearchForItemStatusChange.msgBoxComplete"));
		// Only a successful mark closes the window. Every failure path returns and leaves it open.
		shell.close(); // by default close window
	}
}
