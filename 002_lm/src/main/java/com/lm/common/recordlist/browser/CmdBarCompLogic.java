package com.lm.common.recordlist.browser;

import com.lm.common.config.LmSession;
import com.lm.common.misc.Messenger;
import com.lm.common.recordlist.RecordListConstants;
import com.lm.common.recordlist.RecordListManager;
import com.lm.common.report.ReportBuilder;

import java.text.DecimalFormat;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

/**
 * This class is used for implementing the command composite logic.
 * 
 */
public class CmdBarCompLogic
{
  /** Store the CmdBarComp composite information. */
  private CmdBarComp cmdBarComp;

  /** Store the RecordListBrowser composite information. */
  private RListBrowserComposite browserComposite;

  /** Store the main composite information. */
  private MainComposite mainComposite;

  /** Define the record list manager. */
  private static RecordListManager recordListManager;

  /** Define the default shell class. */
  private static Shell shell = new Shell();

  /** Define the default String of application message language. */
  protected ResourceBundle appLang;

  /**
   * Create the command bar logic object.
   * <p>
   * Also add listeners to all children widgets in the command bar composite.
   * 
   */
  public CmdBarCompLogic(CmdBarComp composite)
  {
    // Initialize variables.
    cmdBarComp = composite;
    // The manager must be set before any handler can run, since every permission check goes
    // through it.
    initialize();

    // Revoke the "refreshByDisplayFilter ()" when clicking the "refreshButton" button.
    cmdBarComp.refreshButton.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        refreshByDisplayFilter();
      }
    });

    // Revoke the "refreshByDisplayFilter ()" when clicking the "filterCombo" button.
    cmdBarComp.filterCombo.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        refreshByDisplayFilter();
      }
    });

    // Revoke the "initialRecListXXX ()" when clicking the "createButton" button.
    cmdBarComp.createButton.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        initializeLanguage();

        // Judge if do not select a record list, a warning information will be shown.
        if(mainComposite.recordListTable.getSelectionIndex() == -1)
        {
          Messenger.warn(shell, appLang.getString("RECLIST_BROWSER_WARNNING_MSG"), appLang.getString("RECLIST_BROWSER_MSG_CMD_CREATE"));
          return;
        }

        // Judge if do not have permission for creating a record list, a warning information will be shown.
        if(!recordListManager.hasCreatingPermission(getSelectedRecordListOwnerID()))
        {
          Messenger.warn(shell, appLang.getString("RECLIST_BROWSER_WARNNING_MSG"), appLang.getString("RECLIST_BROWSER_MSG_CMD_CREATE1"));
          return;
        }

        initialRecListXXX();
        
        // Set the selected record list as the current record list.
        RecordListConstants.recordListName = getSelectedRecordListName();
        // recordListID is stored in the zero-padded form from getSelectedRecordListID, not as the
        // raw column text.
        RecordListConstants.recordListID = getSelectedRecordListID();
        RecordListConstants.recordType = getSelectedRecordListType();

        // Open the record list creation dialog.
        RecordListCreationDlg dlg = new RecordListCreationDlg(cmdBarComp.getShell());
        // The table is refreshed only after open() returns.
        dlg.open();

        // Refresh experimental record list table.
        browserComposite.refresh();
      }
    });

    // Revoke "occurEditingRecordList ()" when clicking the "editButton" button.
    cmdBarComp.editButton.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // The language is loaded before the first check, since every warning below reads appLang.
        initializeLanguage();

        // Judge if do not select a record list, a warning information will be shown.
        if(mainComposite.recordListTable.getSelectionIndex() == -1)
        {
          Messenger.warn(shell, appLang.getString("RECLIST_BROWSER_WARNNING_MSG"), appLang.getString("RECLIST_BROWSER_MSG_CMD_EDIT"));
          return;
        }

        // Judge if do not have permission for editing a record list, a warning information will be shown.
        if(!recordListManager.hasEditPermission(getSelectedRecordListOwnerID()))
        {
          Messenger.warn(shell, appLang.getString("RECLIST_BROWSER_WARNNING_MSG"), appLang.getString("RECLIST_BROWSER_MSG_CMD_CREATE1"));
          return;
        }

        // Judge if the record list be lock, a warning information will be shown.
        if(!recordListManager.setLockRecordListTable(getSelectedRecordListID()))
        {
          // The lock is taken before initialRecListXXX, so a list that cannot be locked is never
          // initialized or marked current; the table is refreshed so it shows the list's present
          // state.
          Messenger.warn(shell, appLang.getString("RECLIST_BROWSER_WARNNING_MSG"), appLang.getString("RECLIST_BROWSER_MSG_LOCKED"));

          // Refresh experimental record list table.
          refreshByDisplayFilter();
          return;
        }

        // If the experimental record list is lock, the method "occurEditingRecordList ()" cannot be revoked.
        initialRecListXXX();

        // Set the selected record list as the current record list.
        RecordListConstants.recordListName = getSelectedRecordListName();
        RecordListConstants.recordListID = getSelectedRecordListID();
        RecordListConstants.recordType = getSelectedRecordListType();

        // Refresh the main composite after editing experimental record list table.
        browserComposite.occurEditingRecordList();
      }
    });

    // Revoke the "getSelectedRecordListID ()" when clicking the "emptyButton" button.
    cmdBarComp.emptyButton.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        initializeLanguage();

        // Judge if do not select a record list, a warning information will be shown.
        if(mainComposite.recordListTable.getSelectionIndex() == -1)
        {
          Messenger.warn(shell, appLang.getString("RECLIST_BROWSER_WARNNING_MSG"), appLang.getString("RECLIST_BROWSER_MSG_CMD_EMPTY"));
          return;
        }

        // Judge if do not have permission for emptying a record list, a warning information will be shown.
        if(!recordListManager.hasEmptyPermission(getSelectedRecordListOwnerID()))
        {
          Messenger.warn(shell, appLang.getString("RECLIST_BROWSER_WARNNING_MSG"), appLang.getString("RECLIST_BROWSER_MSG_CMD_CREATE1"));
          return;
        }

        // Get the confirming empty answer.
        int response = Messenger.ask(shell, appLang.getString("RECLIST_BROWSER_MSG_CONFIRM"), appLang.getString("RECLIST_BROWSER_MSG_CMD_CONFIRM_EMPTY"));
        // Only a no answer stops here; any other answer goes on to empty the list.
        if(response == SWT.NO)
        {
          return;
        }

        // Make sure a record list is still selected.
        if(!isHasRecordListDSelection())
        {
          return;
        }

        // The ID is read after the confirmation, from the selection as it stands then.
        String recordID = getSelectedRecordListID();

        // If the experimental record list is lock, the method "emptyRecordListProfile (recordID)" cannot be revoked.
        if(!recordListManager.emptyRecordListProfile(recordID))
        {
          Messenger.warn(shell, appLang.getString("RECLIST_BROWSER_WARNNING_MSG"), appLang.getString("RECLIST_BROWSER_MSG_LOCKED"));
        }

        // Refresh experimental record list table.
        refreshByDisplayFilter();
      }
    });

    // Revoke the "initialRecListXXX ()" when clicking the "copyButton" button.
    cmdBarComp.copyButton.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        initializeLanguage();

        // If do not select a record list, a warning information will be shown.
        if(mainComposite.recordListTable.getSelectionIndex() == -1)
        {
          Messenger.warn(shell, appLang.getString("RECLIST_BROWSER_WARNNING_MSG"), appLang.getString("RECLIST_BROWSER_MSG_CMD_COPY"));

          // Refresh experimental record list table.
          refreshByDisplayFilter();
          return;
        }

        // Copying needs both the open permission and edit permission on the owner of the selected
        // list.
        if(recordListManager.hasOpenPermission() && recordListManager.hasEditPermission(getSelectedRecordListOwnerID()))
        {
          // Open the record list copying dialog.
          CopyRecordListDlg copyListDlg = new CopyRecordListDlg(cmdBarComp.getShell());
          copyListDlg.setFromRecordListItem(getSelectedRecordListNameWithID());
          copyListDlg.open();

          // Synchronize the selected experimental record list table and corresponding recordlistxxx.
          recordListManager.syncRecordListXXXWithRecordListTable(getSelectedRecordListID());

          // Refresh experimental record list table.
          refreshByDisplayFilter();
        }
        else
        {
          Messenger.warn(shell, appLang.getString("RECLIST_BROWSER_WARNNING_MSG"), appLang.getString("RECLIST_BROWSER_MSG_CMD_CREATE1"));

          // Refresh experimental record list table.
          refreshByDisplayFilter();
        }
      }
    });

    // Revoke the "printReport ()" when clicking the "printButton" button.
    cmdBarComp.printButton.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // With an empty table, nothing happens and no warning is shown.
        if(mainComposite.recordListTable.getItemCount() > 0)
        {
          // Print RecListBrowse report.
          printReport();
        }
      }
    });

    // Add listeners to email button.
    cmdBarComp.sentEmailButton.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        initializeLanguage();

        // Get the permissions of sending a mail.
        if(!LmSession.hasPermission(15) && !LmSession.hasPermission(16) && !LmSession.hasPermission(17) || !LmSession.hasPermission(226))
        {
          // In this case, you do not have permission for sending the mail.
          Messenger.warn(shell, appLang.getString("RECLIST_BROWSER_WARNNING_MSG"), appLang.getString("RECLIST_BROWSER_MSG_CMD_CREATE1"));
          return;
        }

        // Input the mail information in the email dialog.
        EmailDlg dlg = new EmailDlg(cmdBarComp.getShell());
        dlg.open();
      }
    });

    /**
     * "autoGenButton" Listener
     */
    cmdBarComp.autoGenButton.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // Judge if do not select a record list, a warning information will be shown.
        initializeLanguage();
        if(mainComposite.recordListTable.getSelectionIndex() == -1)
        {
          Messenger.warn(shell, appLang.getString("RECLIST_BROWSER_WARNNING_MSG"), appLang.getString("RECLIST_BROWSER_MSG_CMD_AUTOGEN"));
          return;
        }

        // Judge if do not have permission for auto generating the record(s), a warning information will be shown.
        if(LmSession.hasPermission(112))
        {
          // Open the AutoGenDlg dialog.
          AutoGenDlg dlg = new AutoGenDlg(cmdBarComp.getShell());

          // Set the selected record list as the current record list.
          RecordListConstants.recordListName = getSelectedRecordListName();
          RecordListConstants.recordListID = getSelectedRecordListID();
          RecordListConstants.recordType = getSelectedRecordListType();

          // The current record list is set before open(), so it is already in place for the
          // dialog.
          dlg.open();
        }
        else
        {
          Messenger.warn(shell, appLang.getString("RECLIST_BROWSER_WARNNING_MSG"), appLang.getString("RECLIST_BROWSER_MSG_CMD_CREATE1"));
        }
      }
    });
  }

  /**
   * Initialize variables.
   * 
   */
  private void initialize()
  {
    // recordListManager is static, so every instance shares it and each constructor call assigns
    // it again from getInstance().
    recordListManager = RecordListManager.getInstance();
  }

  /**
   * Set the record list browser composite.
   * 
   * @param browserComposite the experimental record list browser composite information.
   */
  public void setRecordListBrowser(RListBrowserComposite browserComposite)
  {
    this.browserComposite = browserComposite;

    // mainComposite is set only here, and every handler that reads the selection dereferences it,
    // so this must be called before any button is pressed.
    mainComposite = cmdBarComp.mainCompLogic.mainComposite;
  }

  /**
   * Get the selected record list name text.
   * 
   * @return the string of selected record list name text.
   */
  private String getSelectedRecordListName()
  {
    int selectIndex = mainComposite.recordListTable.getSelectionIndex();
    // Column 1 holds the name. Like the other getters, this assumes a selection exists and that
    // tableItem is in the same order as the table rows; with no selection the index is -1 and the
    // array access throws.
    String selectRecordListName = mainComposite.tableItem[selectIndex].getText(1);
    return selectRecordListName;
  }

  /**
   * Check whether a record list is selected in the table.
   * 
   * @return true if a record list is selected.
   */
  private boolean isHasRecordListDSelection()
  {
    boolean result = mainComposite.recordListTable.getSelectionIndex() != -1;

    return result;
  }

  /**
   * Get the selected record list ID.
   * 
   * @return the string of selected record list ID.
   */
  private String getSelectedRecordListID()
  {
    int selectIndex = mainComposite.recordListTable.getSelectionIndex();
    String selectRecordListID = mainComposite.tableItem[selectIndex].getText(7);

    String pattern = "000";
    // The ID column is parsed as an int and zero-padded to at least three digits, e.g. "7" gives
    // "007", "42" gives "042" and "1234" stays "1234". Text that is empty or not a whole number
    // throws NumberFormatException.
    int value = Integer.parseInt(selectRecordListID);
    DecimalFormat myFormatter = new DecimalFormat(pattern);
    String output = myFormatter.format(value);
    return output;
  }

  /**
   * Initialize the specified recordlistXXX.
   */
  private void initialRecListXXX()
  {
    String recordListID = getSelectedRecordListID();

    recordListManager.initialRecordListID(recordListID);
  }

  /**
   * Print the RecordListBrowse report.
   */
  private void printReport()
  {
    ReportBuilder rptBuilder = new ReportBuilder();

    // Assign the report data source and the report template.
    rptBuilder.setJasperFile("./reporttemplate/common/RecListBrowse.jrxml");
    rptBuilder.generateJPReport(mainComposite.recordListTable);

    //show report dialog
    rptBuilder.showReportDlg(shell);
  }

  /**
   * Refresh records table using filter in display combo box.
   * 
   */
  private void refreshByDisplayFilter()
  {
    String filterDisplay = cmdBarComp.filterCombo.getText();
    // The refresh button and the filter combo both take this path, so the current combo text
    // always decides what is shown.
    cmdBarComp.mainCompLogic.refreshByDisplayFilter(filterDisplay);
  }

  /**
   * Get the selected name of rocord list name and record list ID.
   * 
   * @return name the string of selected record list name text.
   */
  private String getSelectedRecordListNameWithID()
  {
    int selectIndex = mainComposite.recordListTable.getSelectionIndex();

    // Reads column 1 through the table itself rather than through tableItem, so it follows the
    // table rows even if tableItem does not.
    return mainComposite.recordListTable.getItem(selectIndex).getText(1);
  }

  /**
   * Get the selected record list type.
   * 
   * @return the string of selected record list type.
   */
  public String getSelectedRecordListType()
  {
    // Get recordType and convert "record" to "attr"
    int selectIndex = mainComposite.recordListTable.getSelectionIndex();
    // Column 2 holds the type, which is converted before it is returned.
    String recType = mainComposite.tableItem[selectIndex].getText(2);

    return recordListManager.ConReadRecToAttr(recType);
  }

  /**
   * Get the selected record list state.
   * 
   * @return the string of selected record list state.
   */
  public String getSelectedRecordListState()
  {
    int selectIndex = mainComposite.recordListTable.getSelectionIndex();
    // Column 5 holds the state, returned as shown in the table.
    String recState = mainComposite.tableItem[selectIndex].getText(5);

    return recState;
  }

  /**
   * Get the selected record list owner ID.
   * 
   * @return the selected record list owner ID.
   */
  private int getSelectedRecordListOwnerID()
  {
    int selectIndex = mainComposite.recordListTable.getSelectionIndex();
    // Column 8 holds the owner ID, which is used in every permission check.
    String ownerID = mainComposite.tableItem[selectIndex].getText(8);

    // Empty or non-numeric owner text throws NumberFormatException.
    return Integer.parseInt(ownerID);
  }

  /**
   * Initialize and read the messages bundle.
   * 
   */
  public void initializeLanguage()
  {
    // The bundle is loaded again on each click, so the messages follow the environment language in
    // force at that moment.
    appLang = recordListManager.getEnvLanguage("com.lm.common.recordlist.browser.message.MessagesBundle");
  }
}
