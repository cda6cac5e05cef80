package com.lm.catalogue.settings.localtag;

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
 * This is an action class of the local tag catalog. This class is used to instantiate
 * the LocalTagView, LocalTagDlg and LocalTagDBConnector class.
 * It has two constructors: one accepts only the record type, the other also
 * accepts the SWT table widgets and the list of items shown in the table.
 * It is a refreshView method that is used to refresh the table. addRecord
 * method is used to instantiate LocalTagDlg class to add data,
 * editRecord method is used to instantiate LocalTagDlg class
 * to accommodate parameters containing selected data to the dialog, and the
 * deleteRecord is a method to remove data in the table.
 */
public class LocalTagController {
	//private var
    private ArrayList itemsList;
    private LocalTagView view;
    private LocalTagDBConnector db;
    private char recType;  // used to identify record type loaded
    
    // to store return status of the modal view
    private ArrayList result = new ArrayList(0);
    
    private ResourceBundle messages;

    //private final var
    final static String TRUE = "true";
    
	/**
	 * init constructor
	 * @param (char) recType
	 * 			record type to be loaded
	 */
    public LocalTagController(char recType){
    	// The bundle locale comes from Config's language and country; getBundle throws
    	// MissingResourceException if no bundle of this base name exists.
    	messages = ResourceBundle.getBundle("com.lm.catalogue.settings.localtag.message.MessagesBundle", new Locale(Config.getLanguage(), Config.getCountry()));
    	
        // This constructor sets no view and no item list, so refreshView must not be called on an
        // instance built with it.
        this.recType = recType;
        db = new LocalTagDBConnector(); 
    }

	/**
	 * init constructor
	 * @param (Table) table
	 * 			table
     * @param (TableViewer) tv
     *          tableViewer
     * @param (ArrayList) itemsList
     *          list of records shown in the table
     * @param (char) recType
     *          record type to be loaded
	 */
    public LocalTagController(Table table, TableViewer tv, ArrayList itemsList, char recType){
    	// The caller's list is kept and refilled in place, and this same object becomes the viewer
    	// input, so it must not be swapped for another list later.
    	this.itemsList = itemsList;
    	
        messages = ResourceBundle.getBundle("com.lm.catalogue.settings.localtag.message.MessagesBundle", new Locale(Config.getLanguage(), Config.getCountry()));
        db = new LocalTagDBConnector();

        // clear the list before loading the records
        itemsList.clear();

        this.recType = recType;
        // The view has to exist before refreshView runs, because refreshView calls
        // view.createContents.
        view = new LocalTagView(tv, table, messages);

    	refreshView();  // init records to the ArrayList
		// JFace requires a content provider before setInput; it was set by createContents inside
		// refreshView above, so these two calls must stay in this order.
		tv.setInput(itemsList);
    }
    
    /**
     * view.createContents() - to initialize the TableViewer,
     * then reload the records into the list
     */
    public void refreshView(){
        itemsList.clear();
        view.createContents();
        // recType decides which records are loaded; the add dialog gets it too, the edit dialog
        // does not.
        db.loadRecords(itemsList, recType);
    }
    
    /**
     * instantiate LocalTagDlg to add record to the table
     */
    public boolean addRecord(Shell parent){
        // show message dialog to add record
        result.clear();
        LocalTagDlg window = new LocalTagDlg(parent, messages, result, recType);
        window.open();
        //-----------------------------------------------------------
        // return status of the action
        if(result.size() > 0){
            // The dialog reports through the shared result list: only a first element equal to
            // "true" counts as saved, and an empty list counts as not saved.
            if(result.get(0).equals(TRUE)){  // action of Save
                return true;
            } else {
                return false;   // action of Cancel
            }
        } else 
            return false;
    }

    /**
     * instantiate LocalTagDlg class to edit records from the table
     */
    public boolean editRecord(Shell parent, ArrayList selectedRecord){
        // show msg dialog to edit a record
        result.clear();
        LocalTagDlg window = new LocalTagDlg(parent, selectedRecord, messages, result);
        window.open();
        //-----------------------------------------------------------
        // return status of the action
        if(result.size() > 0){
            // Same status rule as addRecord: "true" at index 0 means saved, anything else or an
            // empty list means cancelled.
            if(result.get(0).equals(TRUE)){  // action of Save
                return true;
            } else {
                return false;   // action of Cancel
            }
        } else 
            return false;
    }

    /**
     * call the deleteRecord method at the
     * LocalTagDBConnector to delete the selected record
     * @param selectedRecord
     *      the selected table record object
     */
    public boolean deleteRecord(ArrayList selectedRecord){
        try {
            // remove the entry from the database
            if (!db.deleteRecord(selectedRecord)) {
	            Messenger.error(view.getShell(), messages.getString("TITLE_MSG_ERROR"),
	                  messages.getString("MSG_ERROR_DELETE"));
	            return false;
            } 
        } catch (Exception e) {
            // Any exception from the delete is shown to the user and reported to the caller as
            // false.
            e.printStackTrace();
            Messenger.showCustom(null, SWT.ICON_ERROR | SWT.OK, messages.getString("TITLE_MSG_ERROR"),
                    messages.getString("MSG_ERROR_DELETE") + " ");
            return false;
        }
        return true;
    }
}
