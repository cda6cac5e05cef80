package com.lm.management.admin.patron.patronclass;

import com.lm.LMSize;
import com.lm.circulation.common.impl.CircSession;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmetadata.MetadataRefresher;
import com.lm.management.admin.model.PatronClassSet;
import com.lm.management.admin.patron.patronclass.ui.EditPatronClassDialog;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class PatronClassEditorImpl {

    private final String SQL_PATRON_CHK;
    {
        StringBuilder build = new StringBuilder();
        build.append("SELECT DISTINCT \"PTNCLASSID\" FROM ");
        build.append(Config.getSchema());
        build.append(".PATRON WHERE \"EXP_DATE\" >= CURRENT_DATE AND \"REC_STATE\" <> 'd' ORDER BY \"PTNCLASSID\"");
        SQL_PATRON_CHK = build.toString();
    }

    private final String SQL_RULEASSIGN_CHK;
    {
        StringBuilder build = new StringBuilder();
        build.append("SELECT DISTINCT \"PTNCLASSID\" FROM ");
        build.append(Config.getSchema());
        build.append(".RULEASSIGN ORDER BY \"PTNCLASSID\"");
        SQL_RULEASSIGN_CHK = build.toString();
    }

    // the patron class id is appended to this query
    private final String SQL_ACQREQUEST_CHK;
    {
        StringBuilder build = new StringBuilder();
        build.append("SELECT COUNT(\"PTNCLASSID\") CNT FROM ");
        build.append(Config.getSchema());
        build.append(".PATRONREQUEST PR JOIN ");
        build.append(Config.getSchema());
        build.append(".PATRON PT ON PR.PTNID = PT.PTNID WHERE PT.PTNCLASSID = ");
        // Counts PATRONREQUEST rows whose patron belongs to the given class.
        SQL_ACQREQUEST_CHK = build.toString();
    }

    // following values be obtained from CircSession
    private PatronClassSet patronClassSet = CircSession.getPatronClassSet();
    private Table patronClassTable;
    /**
     * Fixed 255 slots, filled by showPatronClassTable. Slot i shows class ID i + 1, and the
     * table's selection index is used as the slot index.
     */
    private TableItem[] items = new TableItem[255];

    // following values be initialized by their caller.
    private Button editButton;
    private Button deleteButton;
    private Button saveButton;
    private Button resetButton;

    private boolean modification = false; // document saved or not
    public ResourceBundle messages;


    private Shell shell; // for MessageBox style
    private int style;

    public void setEditButtonInstance(Button edit) {
        this.editButton = edit;
    }

    public void setDeleteButtonInstance(Button delete) {
        this.deleteButton = delete;
    }

    public void setSaveButtonInstance(Button save) {
        this.saveButton = save;
    }

    public void setResetButtonInstance(Button reset) {
        this.resetButton = reset;
    }

    public void setTableInstance(Table table) {
        this.patronClassTable = table;
    }

    public void setShell(Shell shell) {
        this.shell = shell;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setResourceBundleInstance(ResourceBundle resource) {
        this.messages = resource;
    }


    /**********************************************************************************************
     *
     * Reset Button
     *
     *********************************************************************************************/
    public void resetButtonClick() {
        // Reloads every row from the database, dropping unsaved edits. Removing all rows also
        // clears the selection, so all four buttons are turned off.
        showPatronClassTable();
        modification = false;
        editButton.setEnabled(false);
        deleteButton.setEnabled(false);
        saveButton.setEnabled(false);
        resetButton.setEnabled(false);
    }




    /**
     * <b>checkButtonEnable() : </b>When a row is selected, check buttons
     * are enabled and disabled according to its name column.
     * <pre>
     * name == empty message : edit button only is enabled
     * name != empty message : edit and delete buttons are enabled
     * If modification is true(document is modified) after above steps,
     * save and reset buttons are enabled. else they are disable.
     * </pre>
     */
    public void checkButtonEnable() {

        // what row does user select
        TableItem tableRow = patronClassTable.getSelection()[0];

        // What value is in the name column?
        String name = tableRow.getText(1);

        // Name is empty. Delete does not make sense, so disable delete button
        if (name.equalsIgnoreCase(messages.getString("emptyMessage"))) {
            editButton.setEnabled(true);
            deleteButton.setEnabled(false);
        }

        // There seems to be a name in the table cell, so enable both edit and delete
        else {
            editButton.setEnabled(true);
            deleteButton.setEnabled(true);
        }

        // If there were changes to the doc since last save, enable both save and reset buttons.
        if (modification) {
            saveButton.setEnabled(true);
            resetButton.setEnabled(true);
        }

        // Document state is known to be "nothing changed"
        else {
            saveButton.setEnabled(false);
            resetButton.setEnabled(false);
        }

    }


    /**
     * Opens the edit dialog for the selected row and stores the entered values.
     */
    public void editButtonClick() {

        // Grab Columns
        TableItem[] tempItem = patronClassTable.getSelection();
        int tempID = Integer.parseInt(tempItem[0].getText(0));
        String tempName = tempItem[0].getText(1);
        // The placeholder is turned back into "" so the dialog shows an empty name field rather
        // than the message text.
        if (tempName.equalsIgnoreCase(messages.getString("emptyMessage"))) {
            tempName = "";
        }
        String tempBlockLength = tempItem[0].getText(2);
        String tempMaxAllLoan = tempItem[0].getText(3);
        String tempMaxReserve = tempItem[0].getText(4);
        String tempMaxFineBlock = tempItem[0].getText(5);
        String tempMaxOdueBlock = tempItem[0].getText(6);
        String tempAcqScore = tempItem[0].getText(7);

        // Create EditPatronClassDialog
        EditPatronClassDialog editDialog = new EditPatronClassDialog(shell, style);

        // dialog is opened with row values and returns seven entries, or null if cancelled
        String[] tempResult = (String[])editDialog.open(tempID + "", tempName, tempBlockLength, tempMaxAllLoan,
                tempMaxReserve, tempMaxFineBlock, tempMaxOdueBlock, tempAcqScore, patronClassSet);

        // Created EditPatronClassDialog returns null
        if (tempResult == null) {
            return;
        }

        tempName = tempResult[0];

        // Grab the record
        String key = patronClassTable.getSelection()[0].getText(0) + "";
        // Column 0 keeps the ID; columns 1 to 7 take the dialog values in the same order.
        String[] temp = patronClassSet.getRowAsStringList(key);

        // Set new values into the record
        for (int i = 0; i < 7; i++) {
            temp[i + 1] = tempResult[i];
        }

        // Update the HashMap
        patronClassSet.updateRow(key, temp);

        // Reflect this change to the table
        items[patronClassTable.getSelectionIndex()].setText(temp);

        // for check save modification
        modification = true;

        // Save and reset buttons should be enabled, and edit and delete
        // buttons should be enabled if there is a real name in the record.
        checkButtonEnable();
    }

    public void deleteButtonClick() {

        TableItem[] tempItem = patronClassTable.getSelection();
        int tempID = Integer.parseInt(tempItem[0].getText(0));


        String tempName = tempItem[0].getText(1);
        // A row showing the empty message is already deleted. It returns without asking, and
        // checkButtonEnable is not run.
        if (tempName.equalsIgnoreCase(messages.getString("emptyMessage"))) {
            return;
        }

        String idText = tempID + "";
        String nameText = tempItem[0].getText(1);

        // a message box is shown to user to confirm delete request
        int buttonID = Messenger.ask(shell,
                messages.getString("messageBoxDeleteTitle"),
                messages.getString("messageBoxDelete") + "\n" + "\"" + idText + " : " + nameText + "\"");

        switch (buttonID) {
        case SWT.YES: {
            boolean existPatron = false;
            boolean existHold = false;
            boolean existRuleAssign = false;
            DbParam dbParam = DbConfig.getInstance();
            ResultSet rs = null;
            try {
                rs = dbParam.retrieveResultSet(SQL_PATRON_CHK);
                while (rs.next()) {
                    // Scans the distinct class IDs of patrons that are neither expired nor in
                    // state 'd'. A single match blocks the delete.
                    if (rs.getInt(1) == tempID) {
                        existPatron = true;
                        break;
                    }
                }
                // Each refusal returns before the row is changed, so modification and the button
                // states stay as they were.
                if (existPatron == true) {
                    Messenger.warn(shell, messages.getString("msgBoxCantDelete_Title"),
                        messages.getString("msgBoxCantDelete_Ptn"));
                    return;
                }
                dbParam.releaseStatement(rs);
                // The int ID is appended straight onto the query, which ends in "= ".
                rs = dbParam.retrieveResultSet(SQL_ACQREQUEST_CHK + tempID);
                while (rs.next()) {
                    // A count of one or more means some patron of this class has a request row.
                    if (rs.getInt(1) >= 1) {
                        existHold = true;
                        break;
                    }
                }
                if (existHold == true) {
                    Messenger.warn(shell, messages.getString("msgBoxCantDelete_Title"),
                        messages.getString("msgBoxCantDelete_ACQ"));
                    return;
                }
                dbParam.releaseStatement(rs);
                rs = dbParam.retrieveResultSet(SQL_RULEASSIGN_CHK);
                while (rs.next()) {
                    if (rs.getInt(1) == tempID) {
                        existRuleAssign = true;
                        break;
                    }
                }
                if (existRuleAssign == true) {
                    Messenger.warn(shell, messages.getString("msgBoxCantDelete_Title"),
                        messages.getString("msgBoxCantDelete_RAssign"));
                    return;
                }
            } catch (SQLException e) {
                String msg = "SQLException on PatronClassEditorImpl, check PATRON and RULEASSIGN table before delete";
                Logger.getLogger(getClass()).error(msg, e); // TODO: Localize this
                return;
            } finally {
                dbParam.releaseStatement(rs);
            }
            // Grab the record
            String key = patronClassTable.getSelection()[0].getText(0) + "";
            String[] temp = patronClassSet.getRowAsStringList(key);

            // clear the name
            temp[1] = "";
            // start j as 2, since Id and Name are filtered from above.
            for (int j = 2; j < LMSize.PATRONCLASS_COLUMN_COUNT; j++) {
                // Column 5 is max fine block, a decimal column, so it gets "0.00"; the others get
                // "0".
                if (j == 5) {
                    temp[j] = "0.00";
                } else {
                    temp[j] = "0";
                }
            }

            // Update the HashMap
            patronClassSet.updateRow(key, temp);

            // for SQL saving, the name is kept as "" in the database;
            // only the table shows the empty message
            temp[1] = messages.getString("emptyMessage");

            // Reflect this change to the table
            items[patronClassTable.getSelectionIndex()].setText(temp);

            // for check save modification
            modification = true;
            break;
        }
        default:
            break;
        }

        // Save and reset buttons should be enabled after a delete, and edit and delete
        // buttons should be enabled if there is a real name in the record.
        checkButtonEnable();
    }


    /**********************************************************************************************
     *
     * Save Button
     *
     *********************************************************************************************/
    public void saveButtonClick() {

        int choice = Messenger.ask(shell, messages.getString("messageBoxSaveTitle"),
                                   messages.getString("messageBoxSave"));

        if (choice == SWT.YES) {
            // Writes the whole set, not just the changed rows.
            patronClassSet.saveToDB();
            saveButton.setEnabled(false);
            modification = false;

            // Refresh cached record metadata
            if (! MetadataRefresher.refresh()) {
                Messenger.error(shell, "management.admin", "SQLException on SELECT * FROM CIRCITEMSTATUS @CircItemStatus.refreshData()");
            }
        }
        // Runs even when the user declines. Once a save succeeds, modification is false, so save
        // and reset end up disabled.
        checkButtonEnable();
    }



    /**********************************************************************************************
     *
     * Show Patron Classes
     *
     *********************************************************************************************/
    public void showPatronClassTable() {
        // delete and refresh all
        patronClassTable.removeAll();
        patronClassSet.refreshFromDB();
        // Always builds exactly 255 rows, keyed by the decimal strings "1" to "255".
        for (int i = 0; i < 255; i++) {
            items[i] = new TableItem(patronClassTable, style);
            String[] temp = patronClassSet.getRowAsStringList((i + 1) + "");
            // An empty stored name marks an unused class. The placeholder shown instead is what
            // checkButtonEnable, editButtonClick and deleteButtonClick compare against.
            if (temp[1].equals("")) {
                temp[1] =  messages.getString("emptyMessage");
            }
            items[i].setText(temp);
        }
    }




}
