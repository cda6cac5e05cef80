package com.lm.management.admin.itemclass;

import com.lm.circulation.common.impl.CircSession;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmetadata.MetadataRefresher;
import com.lm.management.admin.itemclass.ui.EditItemClassDialog;
import com.lm.management.admin.model.ItemClassSet;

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
 * <p>
 * This is an Implementation class for ItemClassEditor
 * </p>
 * 
 */

public class ItemClassEditorImpl
{
    /* get buttons instance and pass to this class*/
    private Button editButton;
    private Button deleteButton;
    private Button saveButton;
    private Button resetButton;
    
    /* get table instance */
    private Table itemClassTable;
    
    /* item instances */
    private TableItem[] items = new TableItem[255];
    
    /* itemClass Instance */
    private ItemClassSet itemClassSet;
    
    /* check modification */
    private boolean modification = false;    
    
    /* shell for messenger */
    private Shell shell; 
    
    /* style for table */
    private int style;
    
    /* messages bundle */
    public ResourceBundle messages;
    
    /* SQL to check whether an item class is still in use before delete */
    private final String SQL_ITEM_CHK = 
        "SELECT DISTINCT \"ITEMCLASSID\" FROM " + Config.getSchema() + ".ITEM " +
        "WHERE \"REC_STATE\" <> 'd' " +
        "ORDER BY \"ITEMCLASSID\""; 
    /**
     * Unlike SQL_ITEM_CHK this has no REC_STATE filter, so any RULEASSIGN row blocks clearing.
     * Both lists are scanned in Java for the ID.
     */
    private final String SQL_RULEASSIGN_CHK = 
        "SELECT DISTINCT \"ITEMCLASSID\" FROM " + Config.getSchema() + ".RULEASSIGN " +
    	"ORDER BY \"ITEMCLASSID\""; 
    
    /**
     * Constructor
     */
    public ItemClassEditorImpl()
    {
        super();
        itemClassSet = CircSession.getItemClassSet();
    }
    
    /**
     * This method set edit button instance to this class
     * @param edit is Button instance to be edited
     */
    public void setEditButtonInstance(Button edit)
    {
        this.editButton = edit;
    }
    
    /**
     * This method set delete button instance to this class
     * @param delete is Button instance to be deleted
     */
    public void setDeleteButtonInstance(Button delete)
    {
        this.deleteButton = delete;
    }
    
    /**
     * This method set save button instance to this class
     * @param save is Button instance to be saved
     */
    public void setSaveButtonInstance(Button save)
    {
        this.saveButton = save;
    }
    
    /**
     * This method set reset button instance to this class
     * @param reset is Button instance to be reset
     */
    public void setResetButtonInstance(Button reset)
    {
       this. resetButton = reset;
    }
    
    /**
     * This method set table instance to this class
     * @param table is Table instance to be showed
     */
    public void setTableInstance(Table table)
    {
        this.itemClassTable = table;
    }
    
    /**
     * This method set shell instance to this class
     * @param shell is Shell instance
     */
    public void setShell(Shell shell)
    {
        this.shell = shell;
    }
    
    /**
     * This method set style to this class
     * @param style for table to display
     */
    public void setStyle(int style)
    {
        this.style = style;
    }
    
    public void setResourceBundleInstance(ResourceBundle resource)
    {
        this.messages = resource;
    }
    
    /**
     * This method reset table to origin state
     */
    public void resetButtonClick()
    {   
        // Unsaved edits live only in itemClassSet, so reset drops them by reloading from the
        // database.
        showItemClassTable();
        modification = false;
        editButton.setEnabled(false);
        deleteButton.setEnabled(false);
        saveButton.setEnabled(false);
        resetButton.setEnabled(false);
    }
    
    /**
     * This method check button enable when mouse was clicked in table
     */
    public void checkButtonEnable()
    {
        // A row must be selected: getSelection()[0] throws on an empty selection. The table has no
        // SWT.MULTI, so index 0 is the only selected row.
        TableItem tableRow = itemClassTable.getSelection()[0]; 
        String name = tableRow.getText(1);
        // A row showing the placeholder has no name to clear, so only Edit is offered. The match
        // ignores case, so a real name equal to the placeholder in any case counts as empty.
        if (name.equalsIgnoreCase(messages.getString("emptyMessage")))
        {
            editButton.setEnabled(true);
            deleteButton.setEnabled(false);
        }
        else
        {
            editButton.setEnabled(true);
            deleteButton.setEnabled(true);
        }
        // Save and Reset follow the unsaved-changes flag, not the selected row.
        if (modification)
        {
            resetButton.setEnabled(true);
            saveButton.setEnabled(true);
        }
        else
        {
            resetButton.setEnabled(false);
            saveButton.setEnabled(false);
        }
    }
    
    /**
     * This method edit table
     */
    public void editButtonClick()
    {     
        TableItem[] tempItem = itemClassTable.getSelection();
        // Column 0 holds the numeric ID. parseInt throws if it is not a number.
        int tempID = Integer.parseInt(tempItem[0].getText(0));
        String tempName = tempItem[0].getText(1);
        // Convert the placeholder back to "" so the dialog opens blank.
        if (tempName.equalsIgnoreCase(messages.getString("emptyMessage")))
        {
            tempName = "";
        }
        
        EditItemClassDialog editDialog = new EditItemClassDialog(shell,style);
        tempName = (String) editDialog.open(tempID + "",tempName);
        
        // null means the dialog closed without OK, so nothing changes.
        if (tempName == null)
        {
            return;
        }
        
        // The key is the ID text, matching the i+"" keys used when filling the table.
        String key = itemClassTable.getSelection()[0].getText(0);
        String[] temp = itemClassSet.getRowAsStringList(key);
        temp[1] = tempName; 
        itemClassSet.updateRow(key,temp);
        // Valid because showItemClassTable fills items in table order.
        items[itemClassTable.getSelectionIndex()].setText(1, tempName);
        modification = true;
        checkButtonEnable();
    }
    
    /**
     * This method clears the name of the selected item class
     */
    public void deleteButtonClick()
    {
        TableItem[] tempItem = itemClassTable.getSelection();
        int tempID = Integer.parseInt(tempItem[0].getText(0));
        String tempName = tempItem[0].getText(1);
        if (tempName.equalsIgnoreCase(messages.getString("emptyMessage")))
        {
            return;
        }
        
        String idText = tempID + "";
        String nameText = tempItem[0].getText(1);
        int buttonID = 
            Messenger.ask(
                shell, 
                messages.getString("messageBoxDeleteTitle"), 
                messages.getString("messageBoxDelete") + "\n" + 
                    "\"" + idText + " : " + nameText + "\"");
        if (buttonID == SWT.YES)
        {
            
            //Can't delete if ID ITEM
            DbParam dbParam = DbConfig.getInstance();
            ResultSet rs = null;
			try
			{
			    // A class still used by an ITEM row whose REC_STATE is not 'd' cannot be cleared.
			    rs = dbParam.retrieveResultSet(SQL_ITEM_CHK);
				int i = 0; //counter for nothing.    
				while (rs.next())
				{
				    if ( rs.getInt(1) == tempID )
				    {
			             Messenger.warn(
			                         shell,
			                         messages.getString("msgBoxCantDelete_ItemTitle"),
			                         messages.getString("msgBoxCantDelete_Item")
			             );		            
			             // Returning here still runs the finally block, so the statement is
			             // released.
			             return;
				    }
				    i++;
				}

			    //Can't delete if ID RULEASSIGN
			    dbParam.releaseStatement(rs);    
				rs = dbParam.retrieveResultSet(SQL_RULEASSIGN_CHK);
				i = 0; //counter for nothing.    
				while (rs.next())
				{
				    if ( rs.getInt(1) == tempID )
				    {
			             Messenger.warn(
			                         shell,
			                         messages.getString("msgBoxCantDelete_RAssignTitle"),
			                         messages.getString("msgBoxCantDelete_RAssign")
			             );		            
			             return;
				    }
				    i++;
				}
			}
		    catch (SQLException e)
			{
		        // The error is only logged. Execution then continues to the clearing step below.
		        String msg = 
		        	"SQLException on ItemClassEditorImpl, check ITEM and RULEASSIGN table before delete" ;
		        Logger.getLogger(this.getClass()).error(msg, e);
			}
			finally
			{
			    dbParam.releaseStatement(rs);
			}
            

            // The set receives "" while the table row shows the placeholder. The ID stays, so the
            // row stays in the table.
            String key = itemClassTable.getSelection()[0].getText(0);
            String[] temp = itemClassSet.getRowAsStringList(key);
            temp[1] = "";
            itemClassSet.updateRow(key,temp);
            temp[1] = messages.getString("emptyMessage");
            items[itemClassTable.getSelectionIndex()].setText(temp);
            modification = true;
        }
        // Runs for both Yes and No so the buttons match the current state.
        checkButtonEnable();
    }
    
    /**
     * This method save table to database
     */
    public void saveButtonClick()
    {        
        int buttonID = 
            Messenger.ask(
                    shell, 
                    messages.getString("messageBoxSaveTitle"), 
                    messages.getString("messageBoxSave"));
        if (buttonID == SWT.YES)
        {
            itemClassSet.saveToDB();
            saveButton.setEnabled(false);
            modification = false;
            // A failed metadata refresh is only reported. The saved data stays written.
            if(!MetadataRefresher.refresh())
            {
            	Messenger.error(shell, "management.admin", 
            			"SQLException on SELECT * FROM CIRCITEMSTATUS @CircItemStatus.refreshData()");
            }
        }
        checkButtonEnable();
    }
    
    /**
     * This method show itemClassTable
     */
    public void showItemClassTable()
    {
        itemClassTable.removeAll();
        itemClassSet.refreshFromDB();                                                
        // Always builds exactly 255 rows. Row i goes into items[i-1] with key "i" (i=1 ->
        // items[0], key "1"), so the table index equals the items index.
        for (int i = 1; i <= 255; i++)
        {
            items[i-1] = new TableItem(this.itemClassTable, style);                        
                    String[] temp = itemClassSet.getRowAsStringList(i+"");	
                    if (temp[1].equalsIgnoreCase(""))
                    {
                        temp[1] = messages.getString("emptyMessage");
                    }
                    items[i-1].setText(temp);
        }
    }
}
