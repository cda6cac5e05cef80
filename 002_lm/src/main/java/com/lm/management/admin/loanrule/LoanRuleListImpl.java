/*
 * Runs an SWT screen that lists loan rules by id and name, enables its buttons based on the
 * selected row, and handles the add, edit, copy, delete and print clicks. The widgets, style and
 * message bundle are injected through the set...Instance methods, which must all be called before
 * showTable, a click handler or tableSelect runs. The constructor loads the rule set and sizes the
 * item array. Deleting counts the CIRCTRAN and RULEASSIGN rows that use the rule, lets the user
 * pick a replacement rule, then updates, calls a stored procedure and commits or rolls back.
 * Afterwards it refreshes this table and the assigner view, notifies the daemon service and
 * reloads CircSession.
 */
package com.lm.management.admin.loanrule;

import com.lm.ControlCenter;
import com.lm.circulation.common.impl.CircSession;
import com.lm.common.config.Config;
import com.lm.common.daemon.rmi.Services;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.misc.Messenger;
import com.lm.common.report.ReportBuilder;
import com.lm.management.admin.loanrule.ui.CopyingLoanRuleDialog;
import com.lm.management.admin.loanrule.ui.LoanRuleEditorDialog;
import com.lm.management.admin.loanrule.ui.ReassignLoanRuleDialog;
import com.lm.management.admin.model.LoanRuleRow;
import com.lm.management.admin.model.LoanRuleSet;

import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class LoanRuleListImpl
{
    private int mode = 1; //1 = edit mode; 0 = add mode

    /**
     * Rule set behind the table. It is reloaded by the constructor, by showTable and after a
     * delete, and rows are looked up by the id text from column 0 rather than by table index.
     */
    private LoanRuleSet loanSet = new LoanRuleSet();
    /**
     * Fixed pool of 256 slots allocated in the constructor; showTable fills one slot per record.
     */
    private TableItem[] items;
    private Table loanRuleTable;
    private Button editButton;
    private Button deleteButton;
    private Button copyButton;
    private Button addButton;
    private Button printButton;
    private Shell shell;
    /**
     * SWT style bits passed to every TableItem and to the editor and copy dialogs.
     */
    private int style;
    /**
     * Supplies the emptyMessage placeholder and the dialog texts; showTable reads it for every row
     * whose name is empty, so it must be set first.
     */
    private ResourceBundle messages;
    
    /**
     * @param messages
     *            The messages to set.
     */
    public void setResourceBundleInstance(ResourceBundle messages)
    {
        this.messages = messages;
    }
    
    public void setAddButtonInstance(Button addButton)
    {
        this.addButton = addButton;
    }
    
    public void setCopyButtonInstance(Button copyButton)
    {
        this.copyButton = copyButton;
    }
    
    public void setEditButtonInstance(Button editButton)
    {
        this.editButton = editButton;
    }
    
    public void setDeleteButtonInstance(Button deleteButton)
    {
        this.deleteButton = deleteButton;
    }
    
    public void setLoanRuleTableInstance(Table loanRuleTable)
    {
        this.loanRuleTable = loanRuleTable;
    }
    
    public void setPrintButtonInstance(Button printButton)
    {
        this.printButton = printButton;
    }
    
    public void setStyleInstance(int style)
    {
        this.style = style;
    }
    
    public void setShellInstance(Shell shell)
    {
        this.shell = shell;
    }
    
    /**
     * Rebuilds the table from a fresh database read, putting the rule id in column 0 and the name,
     * or the placeholder when the name is empty, in column 1.
     */
    public void showTable()
    {
        int i = 0;
        
        // Clearing first stops repeated calls from appending duplicate rows.
        loanRuleTable.removeAll();
        loanSet.refreshFromDB();
        LoanRuleRow[] records = loanSet.getDataSet();
        
        for(i = 0; i < records.length && i < items.length; i++)
        {
            // One slot of items is used per record, so only as many records as the array size
            // set in the constructor are shown.
            items[i] = new TableItem(loanRuleTable, style);
            items[i].setText(0, "" + records[i].getRuleid());
            
            // The placeholder is what tableSelect later compares against to tell an unnamed rule
            // slot from a named one.
            if(records[i].getName().equalsIgnoreCase(""))
            {
                items[i].setText(1, messages.getString("emptyMessage"));
            }
            else
            {
                items[i].setText(1, records[i].getName());
            }
        }
    }
    
    /**
     * Opens the editor for the selected row in the current mode: 1 here, or 0 when called through
     * addButtonClick. A row must be selected, because getSelection()[0] is read directly.
     */
    public void editButtonClick()
    {
        int currentSelect = loanRuleTable.getSelectionIndex();
        TableItem[] tempItem = loanRuleTable.getSelection();
        String tempName = tempItem[0].getText(1);
        if(tempName.equalsIgnoreCase(messages.getString("emptyMessage"))) tempName = "";
        LoanRuleEditorDialog loanDialog = new LoanRuleEditorDialog(shell, style);
        // The row comes from loanSet, found by the id text in column 0.
        loanDialog.open(loanSet.getRow(tempItem[0].getText(0)),mode);
        showTable();
        // showTable recreates every item, so the previous selection index is set again by hand.
        loanRuleTable.setSelection(currentSelect);
        // The edit may have given an empty slot a name, or the reverse, so the button states are
        // recalculated.
        checkEnableWidgets();
    }
    
    /**
     * Copies a source rule into the selected row. The dialog returns a pair whose first element is
     * resolved with getRow and whose second is passed to the editor as the new name.
     */
    public void copyButtonClick()
    {
        int currentSelect = loanRuleTable.getSelectionIndex();

        CopyingLoanRuleDialog loanSelect = new CopyingLoanRuleDialog(shell, style);
        String[] sourceNameAndNewName = loanSelect.open();

        // A null result means the dialog was cancelled, so nothing is opened or refreshed.
        if (sourceNameAndNewName == null)
        {
            return;
        }
                    
        LoanRuleEditorDialog loanEditDialog = new LoanRuleEditorDialog(shell, style);

        // The target is the currently selected row, which tableSelect only allows for copying when
        // its name is the placeholder.
        loanEditDialog.open(loanSet.getRow(sourceNameAndNewName[0]), loanSet.getRow(loanRuleTable.getSelection()[0].getText(0)), sourceNameAndNewName[1]);
                
        showTable();
        loanRuleTable.setSelection(currentSelect);
        checkEnableWidgets();
    }
    
    /**
     * Sets mode to 0 so that editButtonClick opens the editor in add mode on the selected row,
     * then restores edit mode.
     */
    public void addButtonClick()
    {
        mode = 0;
        editButtonClick();
        mode = 1;
    }
    
    /**
     * Deletes the selected rule after confirmation, moving any transactions and assignments that
     * use it to a rule the user chooses.
     */
    public void deleteButtonClick()
    {
        /*
         * Select records for delete and display message
         */
        int currentSelect = loanRuleTable.getSelectionIndex();

        String ruleID = loanRuleTable.getSelection()[0].getText(0);
        String ruleIdText = ruleID;
        String ruleNameText = loanRuleTable.getSelection()[0].getText(1);

        // Messenger.ask returns an SWT answer code, and only SWT.NO is treated as a refusal.
        int ans = Messenger.ask(
                shell,
                messages.getString("messageBoxDeleteTitle"),
                messages.getString("messageBoxDelete") + "\n" + "\""
                        + ruleIdText + " : " + ruleNameText + "\"");

        if (ans == SWT.NO)
        {
            return;
        }

        /*
         * Ask to change if rule plan is assigned on ongoing and pending
         * transactions
         */
        int amountOngoing = 0;
        int amountPending = 0;

        // Column 0 holds the numeric rule id written by showTable from getRuleid, so it parses
        // back to an int.
        int ruleIDToDel = Integer.parseInt(loanRuleTable.getSelection()[0]
                .getText(0));

        // The rule type comes from CircSession's rule set, refreshed first, and is passed to the
        // reassign dialog.
        LoanRuleSet loanRuleSet = CircSession.getLoanRuleSet(); // get the saved
                                                                // loan rule set
                                                                // from
                                                                // CircSession
        loanRuleSet.refreshFromDB();
        char loanruleType = loanRuleSet.getRow("" + ruleIDToDel).getType(); // get
                                                                            // loan
                                                                            // rule
                                                                            // type
                                                                            // by
                                                                            // ruleid

        DbParam db2Dbms = DbConfig.getInstance();

        ResultSet rs = null;
        try
        {
            // Counts ongoing ('o') transactions on this rule; the next query counts pending ('p')
            // ones.
            rs = db2Dbms
                    .retrieveResultSet("SELECT COUNT(*) FROM "
                            + Config.getSchema()
                            + ".CIRCTRAN WHERE \"STATUS\" = 'o' AND \"RULEID\" ="
                            + ruleIDToDel);
            if (rs.next())
                amountOngoing = rs.getInt(1);
            // The first result set is released before rs is reused; the finally block releases the
            // second one.
            db2Dbms.releaseStatement(rs);

            rs = db2Dbms
                    .retrieveResultSet("SELECT COUNT(*) FROM "
                            + Config.getSchema()
                            + ".CIRCTRAN WHERE \"STATUS\" = 'p' AND \"RULEID\" ="
                            + ruleIDToDel);
            if (rs.next())
                amountPending = rs.getInt(1);
        }
        catch (SQLException ee)
        {
            // If a count query fails, the delete is abandoned with nothing written.
            Logger.getLogger(getClass()).error("An error occur.", ee);
            Messenger.error(shell, "SQLException on LoanRuleListImpl.deleteButtonClick()"
                    + " on count in DB");
            return;
        }
        finally
        {
           db2Dbms.releaseStatement(rs);
        }

        // A value of -1 means no reassignment, and it stays -1 when the counts are zero, so the
        // matching UPDATE is skipped.
        int reassignForCir = -1;
        int reassignForAss = -1;

        // One prompt covers both counts, so with ongoing 3 and pending 0 the user is still asked.
        if (amountOngoing > 0 || amountPending > 0)
        {
            // show message box
            ans = Messenger.ask(shell,
                    messages.getString("msgBoxOngoingPendingTitle"),
                    messages.getString("msgBoxOngoingPending1") + " "
                            + amountOngoing + " "
                            + messages.getString("msgBoxOngoingPending2") + " "
                            + amountPending + " "
                            + messages.getString("msgBoxOngoingPending3"));

            if (ans == SWT.NO)
            {
                return;
            }
            // call gui
            ReassignLoanRuleDialog reass = new ReassignLoanRuleDialog(shell,
                    SWT.NONE);

            // The dialog returns "-1" on cancel, which aborts with nothing written; otherwise it
            // returns the replacement id as text, for example "7" gives reassignForCir 7.
            String result = (String) reass.open(ruleIDToDel, loanruleType,
                    amountOngoing, amountPending);
            if (result.equalsIgnoreCase("-1"))
            {
                return;
            } else
            {
                reassignForCir = Integer.parseInt(result);
            }
        }

        int amountOfRuleAssignUsing = 0;

        try
        {
            // Counts rule assignments that reference the rule being deleted.
            rs = db2Dbms.retrieveResultSet("SELECT COUNT(*) FROM "
                    + Config.getSchema()
                    + ".RULEASSIGN WHERE RULEID =" + ruleIDToDel);
            if (rs.next())
                amountOfRuleAssignUsing = rs.getInt(1);

        }
        catch (SQLException ee)
        {
            Logger.getLogger(getClass()).error("An error occur.", ee);
            Messenger.error(shell, "SQLException on LoanRuleListImpl.deleteButtonClick()"
                    + " on count in DB");
            return;
        }
        finally
        {
           db2Dbms.releaseStatement(rs);
        }

        if (amountOfRuleAssignUsing > 0)
        {
            // show message box
            ans = Messenger.ask(shell,
                    messages.getString("msgBoxRuleAssignUsingTitle"),
                    messages.getString("msgBoxRuleAssignUsing1") + " "
                            + amountOfRuleAssignUsing + " "
                            + messages.getString("msgBoxRuleAssignUsing2"));

            if (ans == SWT.NO)
            {
                return;
            }
            // call gui
            ReassignLoanRuleDialog reass = new ReassignLoanRuleDialog(shell,
                    SWT.NONE);

            // This overload takes one count, for assignments instead of transactions.
            String result = (String) reass.open(ruleIDToDel, loanruleType,
                    amountOfRuleAssignUsing);
            if (result.equalsIgnoreCase("-1"))
            {
                return;
            }
            else
            {
                reassignForAss = Integer.parseInt(result);
            }
        }
        // Both reassignments and the stored procedure run before a single commit; any SQLException
        // rolls all of them back and leaves the table unrefreshed.
        try
        {
            if (reassignForCir != -1)
            {
                // Only ongoing and pending transactions are moved, while rows in any other status
                // keep the old rule id.
                db2Dbms.updateRecord("UPDATE " 
                        + Config.getSchema() + ".CIRCTRAN"
                        + " SET \"RULEID\" = " + reassignForCir
                        + " WHERE \"RULEID\" = " + ruleIDToDel
                        + " AND " + " (\"STATUS\" = 'o' OR \"STATUS\" = 'p') "
                );

            }
            
            if (reassignForAss != -1)
            {
                db2Dbms.updateRecord("UPDATE "
                        + Config.getSchema() + ".RULEASSIGN"
                        + " SET \"RULEID\" = " + reassignForAss
                        + " WHERE \"RULEID\" = " + ruleIDToDel);
            }

            // The rule id is passed as a string, the only input parameter of the stored procedure.
            List<Object> inputList = new ArrayList<Object>(0);
            inputList.add("" + ruleIDToDel);

            // call db2 stored procedure
            db2Dbms.executeSP(
                    "CIRLOANR.DELETELOANRULE",
                    inputList
            );

            db2Dbms.commit();
        } catch (SQLException e)
        {
            String msg = "SQLException on LoanRuleListImpl.deleteButtonClick()"
                    + " on update/delete in DB";
            Logger.getLogger(getClass()).debug(msg, e);
            Messenger.error(shell, msg);
            db2Dbms.rollback();
            return;
        }

        // update after delete
        loanSet.refreshFromDB();
        showTable();
        loanRuleTable.setSelection(currentSelect);
        checkEnableWidgets();

        //update rule assigner list
        LoanRuleAssignerImpl.showTable();
        LoanRuleAssignerImpl.setLoanRuleComboData();
        
        // Tells the daemon about the config change with the client IP and code 1, and stores the
        // returned timestamp under key 1 unless it is -1. Errors here are only logged, because the
        // delete is already committed.
        try {
            Services service = ControlCenter.getDaemonService();
            if (service == null) {
                Logger.getLogger(ControlCenter.class).error("Cannot found daemon service.");
            } else {
                long notifyTimestamp = service.notifyConfigChange(Config.getClientIp(), 1);
                if (notifyTimestamp != -1) {
                    ControlCenter.getDaemonTimestamps().setUpdateTimestamp(1, notifyTimestamp);
                }
            }
        } catch (RemoteException e) {
            Logger.getLogger(ControlCenter.class).error("Cannot send loan rule change event to daemon service.", e);
        }
        
        CircSession.LoadSession();
    }
    
    /**
     * Turns off all five action buttons.
     */
    public void disableButton()
    {
        editButton.setEnabled(false);
        copyButton.setEnabled(false);
        deleteButton.setEnabled(false);
        addButton.setEnabled(false);
        printButton.setEnabled(false);
    }
    
    /**
     * Builds a detail report for the selected rule, pairing each field value with a LOANRULE
     * column name by position.
     */
    public void printButtonClick()
    {
        String tempID = loanRuleTable.getSelection()[0].getText(0);
        String[] valueList = loanSet.getRow(tempID).getAllField();
        String[] labelList = new String[valueList.length];
        DbParam db = DbConfig.getInstance();

        ResultSet rs = null;
        try
        {
            // Only the metadata is needed, so a single row is enough.
            rs = db.retrieveResultSet("SELECT * FROM " + Config.getSchema() + ".LOANRULE FETCH FIRST ROW ONLY");
            ResultSetMetaData rsMeta = rs.getMetaData();

            // JDBC column numbers start at 1, so column i + 1 fills slot i of labelList.
            for (int i = 0; i < rsMeta.getColumnCount(); i++)
            {
                labelList[i] = rsMeta.getColumnName(i + 1);
            }
        }
        catch (SQLException e)
        {
            // On failure the error is logged, the unfilled labels stay null, and the report is
            // still built.
            Logger.getLogger(getClass()).error("An error occur.",e);
        }
        finally
        {
            db.releaseStatement(rs);
        }

        ReportBuilder rptBuilder = new ReportBuilder();
        rptBuilder.setJasperFile("./reporttemplate/circulation/LoanRuleDetail.jrxml");
        // The title joins the first two values, so "5" and "Standard" give "5 : Standard".
        rptBuilder.setTemplateParam("RuleId", valueList[0] + " : " + valueList[1]);
        rptBuilder.generateJPReport(labelList, valueList);
        rptBuilder.showReportDlg(shell);
    }
    
    public void checkEnableWidgets()
    {
        tableSelect();
    }
    
    /**
     * A selected row showing the placeholder name enables only add and copy; any other row enables
     * only edit, delete and print. A row must be selected, because getSelection()[0] is read.
     */
    public void tableSelect()
    {
        if (loanRuleTable.getSelection()[0].getText(1).equalsIgnoreCase(messages.getString("emptyMessage")))
        {
            addButton.setEnabled(true);
            copyButton.setEnabled(true);
            editButton.setEnabled(false);
            deleteButton.setEnabled(false);
            printButton.setEnabled(false);
        }
        else
        {
            addButton.setEnabled(false);
            copyButton.setEnabled(false);
            editButton.setEnabled(true);
            deleteButton.setEnabled(true);
            printButton.setEnabled(true);
        }
    }  
    
    /**
     * Loads the rule set and allocates 256 item slots; the widgets and bundle are still unset at
     * this point.
     */
    public LoanRuleListImpl()
    {
        loanSet.refreshFromDB();
        items = new TableItem[256];
    }
}
