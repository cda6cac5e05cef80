package com.lm.catalogue.settings.substituteword;

import com.lm.common.config.Config;
import com.lm.common.misc.Messenger;

import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * This is an action class of the substitute word catalog. This class is used to instantiate
 * the SubstituteWordView, SubstituteWordDlg and SubstituteWordDBConnector class.
 * It has two constructors: one without arguments, the other accepts the SWT
 * table widgets and the list of items shown in the table.
 * It is a refreshView method that is used to refresh the table,
 * editRecord method is used to instantiate SubstituteWordDlg class
 * to accommodate parameters containing selected data to the dialog, and the
 * deleteRecord is a method to remove data in the table.
 */
public class SubstituteWordController {
	//private var
    private ArrayList itemsList;
    private SubstituteWordView view;
    private SubstituteWordDBConnector db;
    
    // to store return status of the modal view
    private ArrayList result = new ArrayList(0);
    
    private ResourceBundle messages;

    //private final var
    final static String TRUE = "true";
    
	/**
	 * init constructor
	 */
    public SubstituteWordController() {
    	// Like the other constructor but without a view or item list, so only editRecord and
    	// deleteRecord may be used on such an instance.
    	messages = ResourceBundle.getBundle("com.lm.catalogue.settings.substituteword.message.MessagesBundle", new Locale(Config.getLanguage(), Config.getCountry()));
    	
        db = new SubstituteWordDBConnector(); 
    }

	/**
	 * init constructor
	 * @param (Table) table
	 * 			table
     * @param (TableViewer) tv
     *          tableViewer
     * @param (ArrayList) itemsList
     *          list of records shown in the table
	 */
    public SubstituteWordController(Table table, TableViewer tv, ArrayList itemsList) {
    	// The caller's list is refilled in place and becomes the viewer input, so the same object
    	// must stay in use.
    	this.itemsList = itemsList;
    	
        messages = ResourceBundle.getBundle("com.lm.catalogue.settings.substituteword.message.MessagesBundle", new Locale(Config.getLanguage(), Config.getCountry()));
        db = new SubstituteWordDBConnector();

        // clear the list before loading the records
        itemsList.clear();

        view = new SubstituteWordView(tv, table, messages);

    	// refreshView sets the content provider through createContents, which JFace requires
    	// before setInput below.
    	refreshView();  // init records to the ArrayList
		tv.setInput(itemsList);
    }
    
    /**
     * view.createContents() - to initialize the TableViewer,
     * then reload the records into the list
     */
    public void refreshView() {
        itemsList.clear();
        view.createContents();
        db.loadRecords(itemsList);
    }
    
    /**
     * instantiate SubstituteWordDlg class to edit records from the table
     */
    public boolean editRecord(Shell parent, ArrayList selectedRecord) {
        // show msg dialog to edit a record
        result.clear();
        SubstituteWordDlg window = new SubstituteWordDlg(parent, selectedRecord, messages, result);
        // open runs its own event loop and returns only after the dialog shell is disposed by Save
        // or Cancel, so result is filled by the time it is read.
        window.open();
        //-----------------------------------------------------------
        // return status of the action
        if(result.size() > 0 && result.get(0).equals(TRUE)) // action of Save
            return true;
        else 
            return false;
        
    }

    /**
     * clear the phrase of the selected record through the
     * SubstituteWordDBConnector instead of deleting it
     * @param selectedRecord
     *      the selected table record object
     */
    public boolean deleteRecord(ArrayList selectedRecord) {
        try {
        	// the record is not deleted from the database;
        	// its phrase is replaced with an empty string instead
        	SubstituteWordRecord record = new SubstituteWordRecord();
        	// The first element of selectedRecord must be a SubstituteWordRecord; an empty list or
        	// another type throws, which is reported below and returns false.
        	record.setSubID( ((SubstituteWordRecord) selectedRecord.get(0)).getSubID() );
        	record.setPhrase("");
        	
            // save the emptied phrase
            db.editRecord(record);
        } catch (Exception e) {
            // The exception text is appended to the localized message so the cause is shown to the
            // user.
            Messenger.showCustom(null, SWT.ICON_ERROR | SWT.OK, messages.getString("TITLE_MSG_ERROR"),
                    messages.getString("MSG_ERROR_DELETE") + e);
            return false;            
        }
        
        return true;
    }
}
