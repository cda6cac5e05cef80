/*
 * Lists, for one item-status character, the items a stored procedure returns, and shows them in an
 * SWT virtual table that fills rows on demand from an in-memory list. It also handles that table's
 * add, edit-notes and remove buttons. The setters must supply the table, shell, bundle and style
 * before showTable or any click handler runs, since those fields are used without null checks. The
 * add and remove paths end by reloading the table through showTable. The status 'n' is handled
 * differently: showTable does nothing, and remove opens a search dialog that is given this object.
 */
package com.lm.management.admin.itemstatus;

import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.HistoryOperator;
import com.lm.common.dboperator.ItemStatusOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmanager.recordeditor.RecLockHandleForRE;
import com.lm.management.admin.itemstatus.ui.EditNotesDialog;
import com.lm.management.admin.itemstatus.ui.ItemSearchForItemStatusChangeDialog;
import com.lm.management.admin.itemstatus.ui.ItemSearchForRemoveNonCirDialog;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class SubItemStatusTabImpl {

    //==========================================================================
    //  Attributes
    //==========================================================================

    private char markAsStatus;

    // For widgets from "MainTabImpl"
    private Button addButton;
    private Button removeButton;
    /**
     * Virtual table: its rows are filled by setDataListener, which reads tableDataArray by row
     * index, and the click handlers read the item id back from column 0 and the location from
     * column 4.
     */
    private Table table;

    // For resource bundle
    private ResourceBundle messages;

    // For shell instance
    private Shell shell;

    // For style
    private int style;

    // For table items
    private ArrayList<TableItem> listTableItem = new ArrayList<TableItem>();

    // Table data structure
    private ArrayList<TBBeanMarkAsModel> tableDataArray;

    // For item search dialog
    private ItemSearchForItemStatusChangeDialog itemSearchDialog;

    // For history records
    private HistoryOperator history;

    // For the SetData listener of the virtual table
    private Listener setDataListener;

    //==========================================================================
    //  Constructor
    //==========================================================================

    public SubItemStatusTabImpl (char markAsStatus) {
        // The status stays fixed for this tab's life; the HistoryOperator writes the revision row
        // for each unmark done by unmarkOperation.
        this.markAsStatus = markAsStatus;
        history = new HistoryOperator();
    }

    //==========================================================================
    //  Special Setter
    //==========================================================================

    public void setTableInstance(Table tableInstance) {
        // Must be set before showTable, which calls removeAll and setItemCount on it directly.
        table = tableInstance;
    }

    public void setAddButtonInstance(Button buttonInstance) {
        addButton = buttonInstance;
    }

    public void setRemoveButtonInstance(Button buttonInstance) {
        removeButton = buttonInstance;
    }

    public void setResourceBundleInstance(ResourceBundle bundleInstance) {
        messages = bundleInstance;
    }

    public ResourceBundle getResourceBundleInstance() {
        return messages;
    }

    public void setShellInstance(Shell shellInstance) {
        shell = shellInstance;
    }

    public void setStyleInstance(int styleInstance) {
        style = styleInstance;
    }

    //==========================================================================
    //  Methods
    //==========================================================================

    /**
     * Load data from DB and show on the corresponding table.
     */
    public void showTable() {
        // The 'n' tab has no list of its own, so it returns before clearing either the data or the
        // table.
        if (markAsStatus == 'n') return;

        // The list is reused but emptied, so a reload leaves no stale rows, and positions match
        // the table indexes the SetData listener looks up.
        if (tableDataArray == null) {
            tableDataArray = new ArrayList<TBBeanMarkAsModel>();
        } else {
            tableDataArray.clear();
        }
        // removeAll drops the cached rows, so the virtual table asks for fresh data after
        // setItemCount.
        table.removeAll();

        // Get data
        DbParam db2DbParam = DbConfig.getInstance();
        ResultSet rs = null;
        try {
            List<Object> argIn = new ArrayList<Object>();
            argIn.add(Config.getLanguage());
            // Language comes first and the status second, as a one-character string, in the order
            // the stored procedure takes them.
            argIn.add("" + markAsStatus);
            rs = db2DbParam.getSPResult("CIRADMIN.SELECT_ITEMSTATUS_CHANGE", argIn);

            // Add data to global array
            int i = 0;
            while (rs.next()) {
                TBBeanMarkAsModel row = new TBBeanMarkAsModel();

                // Put resultSet data into it
                row.setItemIdStr(rs.getString("ITEMID"));

                // Nulls become empty strings because SWT TableItem.setText rejects a null argument
                // when the row is drawn.
                String barcode = rs.getString("BARCODE");
                if (barcode == null) barcode = "";
                row.setBarcode(barcode);

                String title = rs.getString("TITLE");
                if (title == null) title = "";
                row.setTitle(title);

                String callNum = rs.getString("CALL_NUM");
                if (callNum == null) callNum = "";
                row.setCallNum(callNum);

                String fullLoc = rs.getString("FULL_LOC");
                if (fullLoc == null) fullLoc = "";
                row.setLocation(fullLoc);

                String fullStaff = rs.getString("FULL_STAFF");
                if (fullStaff == null) fullStaff = "";
                row.setStaff(fullStaff);

                tableDataArray.add(row);

                // Check if user want to load all resultSet
                if (i == 5000) {
                    // i counts the rows before this one, so the question comes once, right after
                    // the 5001st row is added. Answering No keeps those 5001 rows; any other
                    // answer reads the rest without asking again.
                    int ans = Messenger.ask(shell,
                            messages.getString("question"),
                            messages.getString("SubSubTab.msgBoxAskToLoadAll"));
                    if (ans == SWT.NO) break;       // User don't want to load all resultSet
                }
                i++;
            }
        } catch (SQLException e) {
            // Rows read before the error stay in the list and are still shown; the user gets no
            // message here.
            Logger.getLogger(getClass()).error(
                    "SQLException on SubItemStatusTabImpl.showTable()", e);
        } finally {
            db2DbParam.releaseStatement(rs);
        }

        // Show the result
        table.setItemCount(tableDataArray.size());
        // The previous listener is removed so repeated reloads don't stack several handlers
        // writing the same rows.
        if (setDataListener != null) table.removeListener(SWT.SetData, setDataListener);
        setDataListener = new Listener() {

            @Override
            public void handleEvent(Event event) {
                TableItem item = (TableItem) event.item;
                // The table was sized from tableDataArray, so a row's table index is also its
                // index in the list.
                int tableIndex = table.indexOf(item);

                TBBeanMarkAsModel mas = tableDataArray.get(tableIndex);

                // Column order is id, barcode, title, call number, location, staff; the handlers
                // below depend on columns 0 and 4.
                item.setText(0, mas.getItemIdStr());
                item.setText(1, mas.getBarcode());
                item.setText(2, mas.getTitle());
                item.setText(3, mas.getCallNum());
                item.setText(4, mas.getLocation());
                item.setText(5, mas.getStaff());
            }
        };
        table.addListener(SWT.SetData, setDataListener);
    }


    /**
     * Actions for "Add Button".
     */
    public void addButtonClick(){
        // The dialog receives this tab's status, and the table is reloaded once open returns.
        itemSearchDialog = new ItemSearchForItemStatusChangeDialog(shell, style, markAsStatus);

        itemSearchDialog.open();

        // Refresh the table
        showTable();
    }


    /**
     * Actions for "Edit Notes Button".
     */
    public void editNotesButtonClick(){
        // With no selected row the button does nothing.
        if (table.getSelectionIndex() == -1) return;

        String fullLocation = table.getSelection()[0].getText(4);
        // The first three characters of the location are used as the branch code, so anything
        // shorter after trimming is rejected.
        if (fullLocation.trim().equals("") || fullLocation.trim().length() < 3) {
            Messenger.warn(shell,
                    messages.getString("SubSubTab.error"),
                    messages.getString("SubSubTab.msgBoxInvalidLocation"));
            return;
        }

        // Permission 170 is checked against that branch code. For example, location "ABC-Main" is
        // checked as branch "ABC".
        if (! LmSession.hasPermission(170,
                (table.getSelection()[0].getText(4)).substring(0,3))) {
            Messenger.warn(shell,
                    messages.getString("SubSubTab.msgBoxNoPermissionTitle"),
                    messages.getString("SubSubTab.msgBoxNoPermission"));
            return;
        }

        int itemId = 0;
        try {
            itemId = Integer.parseInt(table.getSelection()[0].getText(0));
        } catch (NumberFormatException e) {
            String msg = "NumberFormatException on Interger.parseInt(itemId) @SubItemStatusTabImpl";
            Logger.getLogger(getClass()).error(msg, e);
            Messenger.error(shell,
                    "NumberFormatException",
                    msg);
            return;
        }

        // Load record
        LMRecord itemRecord = LMRecordFactory.createLMRecord('i');
        itemRecord.setRecordId(itemId);
        // Only a return value of 1 counts as a successful load; anything else stops with an error.
        int status = RecordOperator.loadRecord(itemRecord);
        // Check if there is any problem with the return record
        if (status != 1) {
            Messenger.error(shell,
                    messages.getString("SubSubTab.error"),
                    messages.getString("SubSubTab.msgBoxCannotLoadItemRecord"));
            return;
        }

        // Get the title information
        String titleValue = "";
        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;
        try {
            // The left join still yields a row for an item without a bib, in which case the title
            // read here is null.
            rs = db.retrieveResultSet(new StringBuilder("SELECT B.\"TITLE\" FROM ")
                    .append(Config.getSchema()).append(".ITEM I LEFT JOIN ")
                    .append(Config.getSchema()).append(".BIBBASE B ON I.\"BIBID\" = B.\"BIBID\" WHERE I.\"ITEMID\" = ")
                    .append(itemId)
                    .toString());
            if (rs.next()) {
                titleValue = rs.getString("TITLE");
            }
        } catch (SQLException e) {
            String msg = "SQLException on get title of bib that item attached to @SubItemStatusTabImpl"
                    + ".editNotesButtonClick()";
            Logger.getLogger(getClass()).error(msg, e);
            Messenger.error(shell,
                    "SQLException",
                    msg);
            return;
        } finally {
            db.releaseStatement(rs);
        }

        /** If we cannot access this record bcoz of it's belongs to branch not belongs to
         *  this WS's default branch then just show message to user that is the record we
         *  trying to access that cannot be accessed bcoz of branch. */
        if (! RecLockHandleForRE.canAccessAcrossBranch(1,       // for loading
                itemRecord.getRecordId(),
                'i')) {
            // Access across branches is checked with the loaded record's id, after the title
            // query.
            Messenger.error(
                    shell,
                    messages.getString("Error"),
                    RecLockHandleForRE.msgNoPermission104);
            return;
        }

        // Lock record check, show the warning message if the record is locking already.
        if (! RecLockHandleForRE.isRecordCanOpen(1,     // for loading
                itemRecord.getRecordId(),
                'i')) {
            // A record that is already locked stops here, before any lock is taken.
            Messenger.warn(shell,
                    messages.getString("SubSubTab.error"),
                    messages.getString("SubSubTab.msgBoxRecordIsLocked"));
            return;
        }

        // Lock record
        Timestamp lockTime = RecLockHandleForRE.lockRecord(
                1,      // for loading
                itemRecord.getRecordId(),
                'i',
                LmSession.getCurrentStaff().getStaffId());

        // Open the up dialog
        EditNotesDialog dialog = new EditNotesDialog(shell, SWT.NONE, itemRecord, titleValue);
        // The lock is held while the dialog is open. Unlocking afterwards pairs the current staff
        // id with the timestamp lockRecord returned.
        dialog.open();

        // Unlock record
        RecLockHandleForRE.unLockRecord(LmSession.getCurrentStaff().getStaffId(), lockTime);
    }


    /**
     * Actions for "Remove Button".
     */
    public void removeButtonClick(){
        // For 'n' there is no selected row to act on; the search dialog gets this object and can
        // call unmarkOperation itself.
        if (markAsStatus == 'n') {
            ItemSearchForRemoveNonCirDialog dlg = new ItemSearchForRemoveNonCirDialog(
                    shell, SWT.NONE, this);
            dlg.open();
            return;
        }

        // Check if a row is selected
        if (table.getSelectionIndex() == -1) return;

        // Get item ID
        int itemId = 0;
        try {
            // Here the id is parsed before the location is checked, the reverse of the edit-notes
            // order.
            itemId = Integer.parseInt(table.getSelection()[0].getText(0));
        } catch (NumberFormatException e) {
            String msg = "NumberFormatException on SubItemStatusTabImpl.removeButtonClick()";
            Logger.getLogger(getClass()).error(msg, e);
            Messenger.error(shell, msg);
            return;
        }

        String fullLocation = table.getSelection()[0].getText(4);
        if (fullLocation.trim().equals("") || fullLocation.trim().length() < 3) {
            Messenger.warn(shell,
                    messages.getString("SubSubTab.error"),
                    messages.getString("SubSubTab.msgBoxInvalidLocation"));
            return;
        }

        // Get branch ID from full location
        String itemBranchId = fullLocation.substring(0, 3);

        // Permission for this branch code is checked inside unmarkOperation, after the item row is
        // read again.
        unmarkOperation(itemId, itemBranchId, markAsStatus);
    }

    /**
     * if return "1", mean unmark completed, must show message for user
     *
     * @param itemId
     * @param itemBranchId
     * @param unmarkFromStatus
     */
    public int unmarkOperation(int itemId, String itemBranchId, char unmarkFromStatus) {
        // re-check item ststus
        DbParam db = DbConfig.getInstance();
        // Returns 1 after a completed unmark and -1 on every early stop. The item row is read
        // again because the table may be out of date.
        ResultSet rs = null;
        char itemStatus;
        try {
            rs = db.retrieveResultSet(new StringBuilder("SELECT \"REC_STATE\",")
                            .append("\"ITEM_STATUS\" FROM ").append(Config.getSchema())
                            .append(".ITEM WHERE \"ITEMID\" = ").append(itemId)
                            .toString());

            if (rs.next()) {
                // A REC_STATE starting with 'd' means deleted; the table is reloaded so the row
                // disappears.
                if (rs.getString("REC_STATE").charAt(0) == 'd') {
                    Messenger.warn(shell,
                            messages.getString("SubSubTab.error"),
                            messages.getString("SubSubTab.msgBoxRecordWasDeleted"));

                    // Refresh the table
                    showTable();

                    return -1;
                }
                itemStatus = rs.getString("ITEM_STATUS").charAt(0);

                // If the status changed since the list was loaded, nothing is updated and the
                // table is left as is.
                if (itemStatus != unmarkFromStatus) {
                    Messenger.warn(shell,
                            messages.getString("warning"),
                            messages.getString("SubSubTab.msgBoxItemStatusIsOther"));

                    return -1;
                }
            } else {
                // A missing item row is treated the same as a deleted one.
                Messenger.warn(shell,
                        messages.getString("SubSubTab.error"),
                        messages.getString("SubSubTab.msgBoxRecordWasDeleted"));

                // Refresh the table
                showTable();

                return -1;
            }
        } catch (SQLException e) {
            String msg = "SQLException on SubItemStatusTabImpl.removeButtonClick()";
            Logger.getLogger(getClass()).error(msg, e);
            Messenger.error(shell, msg);
            return -1;
        } finally {
            db.releaseStatement(rs);
        }

        // Check branch permission
        if (!LmSession.hasPermission(170, itemBranchId)) {
            // The permission check comes only after the database reread, so a deleted or changed
            // item is reported before permission.
            Messenger.warn(shell,
                    messages.getString("SubSubTab.msgBoxNoPermissionTitle"),
                    messages.getString("SubSubTab.msgBoxNoPermission"));
            return -1;
        }

        // Unmark this item
        try {
            // determineReturnStatus supplies the new status. The update also sets STAFFID to -1,
            // stamps UPDATED and raises REVISION by one.
            itemStatus = ItemStatusOperator.determineReturnStatus(itemId);

            StringBuilder updateItem = new StringBuilder("UPDATE ")
                    .append(Config.getSchema())
                    .append(".ITEM SET ")                            // Table name
                    .append("\"ITEM_STATUS\" = '").append(itemStatus).append("', \"STAFFID\" = -1,")
                    .append("\"UPDATED\" = CURRENT_TIMESTAMP,")
                    .append("\"REVISION\" = \"REVISION\" +1 ")
                    .append("WHERE \"ITEMID\" = ").append(itemId);

            // Execute the SQL
            db.updateRecord(updateItem.toString());

            // Insert into HISTORY
            history.insertRevisionHistory('i',
                    itemId,
                    LmSession.getCurrentStaff().getStaffId(),
                    's',
                    -1,
                    false);

            // The commit comes only after both the item update and the history insert.
            db.commit();
        } catch (SQLException e) {
            String msg = "SQLException on SubItemStatusTabImpl.removeButtonClick()";
            Logger.getLogger(getClass()).error(msg, e);
            Messenger.error(shell, msg);
            // On an error in either step, rollback is called before returning -1, and the table is
            // not reloaded.
            db.rollback();
            return -1;
        }

        // Show that the operation is complete
        Messenger.info(shell,
                messages.getString("SubSubTab.complete"),
                messages.getString("SubSubTab.msgBoxUnmarkComplete"));

        // Refresh the table after the unmark operation
        showTable();
        // Success is reported to the user and the table is reloaded before 1 is returned.
        return 1;
    }

}
