/*
 * Backs a dialog that edits pairings between a current branch and the other branches, where each
 * pairing is a return-branch row holding an item branch id and a return branch id. The dialog sets
 * its tables, groups and messages through the setters, then calls one of the two option methods,
 * which shows one group and fills its table with one checkable row per other branch. Filling also
 * stores the session's return-branch set in a field. Saving compares the visible checkboxes with
 * that stored set, writes the differences to a freshly loaded set, notifies the daemon service and
 * reloads the session before closing.
 */
package com.lm.management.admin.locationeditor;

import com.lm.ControlCenter;
import com.lm.circulation.common.impl.CircSession;
import com.lm.common.config.Config;
import com.lm.common.daemon.rmi.Services;
import com.lm.common.misc.Messenger;
import com.lm.management.admin.model.BranchRow;
import com.lm.management.admin.model.BranchSet;
import com.lm.management.admin.model.ReturnBranchRow;
import com.lm.management.admin.model.ReturnBranchSet;

import java.rmi.RemoteException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class ReturnBranchDialogImpl {

    private Shell shell;
    private Table sendBranchTable;
    private Table receiveBranchTable;
    private Group receiveBranchGroup;
    private Group sendBranchGroup;
    private ResourceBundle messages;
    private String currentBranchId;
    private ReturnBranchSet returnBranchSet;

    /**
     * Text column holding the branch id; column 0 gets no text, and columns 2 to 5 hold the
     * English name, Thai name, address and email.
     */
    private final int COLUMN_BRANCHID = 1;

    /**
     * Rebuilds the table from the database; defineReceive picks which side of a return-branch row
     * the current branch must be on for a listed branch to show as checked.
     */
    public void fillBranchTable(Table table, boolean defineReceive) {
	BranchSet branchSet = CircSession.getBranchSet();
	table.removeAll();
	branchSet.refreshFromDB();
	BranchRow[] records = branchSet.getDataSet();
	for (int i = 0; i < records.length; i++) {
	    // Ids "???" and "zzz" and the current branch itself are never listed, so a branch can
	    // never be paired with itself.
	    if (records[i].getBranchId().equals("???")
		    || records[i].getBranchId().equals("zzz")
		    || records[i].getBranchId().equals(currentBranchId))
		continue;
	    TableItem item = new TableItem(table, SWT.NULL);
	    item.setText(COLUMN_BRANCHID, records[i].getBranchId());
	    item.setText(2, records[i].getEn_Name());
	    item.setText(3, records[i].getTh_Name());
	    item.setText(4, records[i].getAddress());
	    item.setText(5, records[i].getEmail());
	    // The set assigned here is the snapshot that saveButtonClick later compares against, so
	    // some fill must run before a save.
	    returnBranchSet = CircSession.getReturnBranchSet();
	    returnBranchSet.refreshFromDB();
	    ReturnBranchRow[] rbRows = returnBranchSet.getDataSet();
	    // Receive mode checks a listed branch X when a row has return branch X and item branch
	    // current; send mode needs item branch X and return branch current. For example, with
	    // current "b01", the row (item "b01", return "b02") checks "b02" in receive mode only.
	    for (int j = 0; j < rbRows.length; j++) {
		if (defineReceive) {
		    if (records[i].getBranchId().equals(rbRows[j].getReturnBranchId())
			    && rbRows[j].getItemBranchId().equals(currentBranchId)) {
			item.setChecked(true);
			break;
		    }
		} else {
		    if (records[i].getBranchId().equals(rbRows[j].getItemBranchId())
			    && rbRows[j].getReturnBranchId().equals(currentBranchId)) {
			item.setChecked(true);
			break;
		    }
		}
	    }

	}
    }

    /**
     * Only stores the shell and branch id; every handler below dereferences the tables, groups and
     * messages, so those setters must be called first.
     */
    public ReturnBranchDialogImpl(Shell shell, String currentBranchId) {
	this.shell = shell;
	this.currentBranchId = currentBranchId;
    }

    public Table getSendBranchTable() {
	return sendBranchTable;
    }

    public void setSendBranchTable(Table sendBranchTable) {
	this.sendBranchTable = sendBranchTable;
    }

    public Table getReceiveBranchTable() {
	return receiveBranchTable;
    }

    public void setReceiveBranchTable(Table receiveBranchTable) {
	this.receiveBranchTable = receiveBranchTable;
    }

    public Group getReceiveBranchGroup() {
	return receiveBranchGroup;
    }

    public void setReceiveBranchGroup(Group receiveBranchGroup) {
	this.receiveBranchGroup = receiveBranchGroup;
    }

    public Group getSendBranchGroup() {
	return sendBranchGroup;
    }

    public void setSendBranchGroup(Group sendBranchGroup) {
	this.sendBranchGroup = sendBranchGroup;
    }

    public ResourceBundle getMessages() {
	return messages;
    }

    public void setMessages(ResourceBundle messages) {
	this.messages = messages;
    }

    public void defineReceiveOptionSelect() {
	receiveBranchGroup.setVisible(true);
	sendBranchGroup.setVisible(false);
	fillBranchTable(receiveBranchTable, true);
    }

    public void defineSendOptionSelect() {
	receiveBranchGroup.setVisible(false);
	sendBranchGroup.setVisible(true);
	fillBranchTable(sendBranchTable, false);
    }

    public void resetButtonClick() {
	// Reloads from the database and drops unsaved checkbox changes; the visible group decides
	// which mode to refill.
	if (receiveBranchGroup.getVisible()) {
	    receiveBranchTable.removeAll();
	    fillBranchTable(receiveBranchTable, true);
	} else {
	    sendBranchTable.removeAll();
	    fillBranchTable(sendBranchTable, false);
	}
    }

    public void saveButtonClick() {
	int ans = Messenger.ask(shell, messages.getString("ReturnBranchDialog.msgBoxSureToSaveTitle"), messages
		.getString("ReturnBranchDialog.msgBoxSureToSave"));
	if (ans != SWT.YES)
	    return;
	ReturnBranchSet setToSave = new ReturnBranchSet();
	setToSave.refreshFromDB();
	// In receive mode each listed branch is the sender and the current branch the receiver; send
	// mode swaps the two.
	Table visibleTable = receiveBranchGroup.getVisible() ? receiveBranchTable : sendBranchTable;
	for (int i = 0; i < visibleTable.getItemCount(); i++) {
	    TableItem item;
	    String senderBranchId;
	    String receiverBranchId;
	    if (receiveBranchGroup.getVisible()) {
		item = receiveBranchTable.getItem(i);
		String branchIdIndexI = item.getText(COLUMN_BRANCHID);
		senderBranchId = branchIdIndexI;
		receiverBranchId = currentBranchId;
	    } else {
		item = sendBranchTable.getItem(i);
		String branchIdIndexI = item.getText(COLUMN_BRANCHID);
		senderBranchId = currentBranchId;
		receiverBranchId = branchIdIndexI;
	    }
	    ReturnBranchRow[] rbRows = returnBranchSet.getDataSet();
	    boolean hasInDb = false;
	    for (int j = 0; j < rbRows.length; j++) {
		if (rbRows[j].getItemBranchId().equals(receiverBranchId)
			&& rbRows[j].getReturnBranchId().equals(senderBranchId)) {
		    hasInDb = true;
		    break;
		}
	    }
	    // Only differences are written. In receive mode with current "b01", an unchecked "b02"
	    // that has a stored row deletes key "b01b02", and a checked "b03" without one adds the row
	    // {"b01", "b03"}.
	    if (hasInDb && !item.getChecked()) {
		setToSave.deleteRow(receiverBranchId + senderBranchId);
	    } else if (!hasInDb && item.getChecked()) {
		String[] oneRow = { receiverBranchId, senderBranchId };
		setToSave.addRow(oneRow);
	    }
	}
	setToSave.saveToDB();
	CircSession.getReturnBranchSet().refreshFromDB();
	// Daemon problems are only logged; the database save has already happened and the dialog still
	// reloads the session and closes.
	try {
	    Services service = ControlCenter.getDaemonService();
	    if (service == null) {
		Logger.getLogger(ControlCenter.class).error("Cannot found daemon service.");
	    } else {
		long notifyTimestamp = service.notifyConfigChange(Config.getClientIp(), 6);
		// A result of -1 leaves the stored timestamp for slot 6 unchanged.
		if (notifyTimestamp != -1) {
		    ControlCenter.getDaemonTimestamps().setUpdateTimestamp(6, notifyTimestamp);
		}
	    }
	} catch (RemoteException e) {
	    Logger.getLogger(ControlCenter.class).error("Cannot send location change event to daemon service.", e);
	}
	CircSession.LoadSession();
	shell.close();
    }

    public void cancelButtonClick() {
	shell.close();
    }
}
