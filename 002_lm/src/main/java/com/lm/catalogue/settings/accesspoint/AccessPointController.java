package com.lm.catalogue.settings.accesspoint;

import com.lm.common.config.Config;
import com.lm.common.dboperator.AccesspointOperator;

import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * This is the main controller of the access point menu.
 */
public class AccessPointController {

	
	/**
	 * The dialog writes this string or "false" as the first element of the shared result list, and
	 * the controller compares that element with this value.
	 */
	static final String TRUE = "true";

	//default value of recType
	private char recType = 'a';
	//default value of searchType
	private char searchType = 'a';

	//itemsList that bound to tableviewer
	private ArrayList itemsList;
	
	//the view of this menu
	private AccessPointView view;
	
	//result status
	private ArrayList result=new ArrayList(0);

	private ResourceBundle messages;

	/**
	 * Constructor of AccessPointController
	 * @param table
	 * @param tv
	 * @param itemsList
	 */
	public AccessPointController(Table table, TableViewer tv, ArrayList itemsList) {
		// The bundle's locale comes from the configured language and country, and the view and
		// every dialog share this one bundle.
		messages = ResourceBundle.getBundle(
				"com.lm.catalogue.settings.accesspoint.message.MessagesBundle",
		new Locale(Config.getLanguage(), Config.getCountry()));
		this.itemsList = itemsList;
		// The caller's list instance is kept, because the viewer is bound to it below, but any
		// rows it already holds are dropped.
		itemsList.clear();
		view = new AccessPointView(tv,table,messages);
		//loading record into table
		refreshView();
		// The input is set only after refreshView, because createContents must first install the
		// content and label providers.
		tv.setInput(itemsList);
	}

	/**
	 * Create the select box for search type
	 * @param comboList
	 */
	public void createSelectBox(ArrayList comboList) {
		AccesspointOperator.getComboList(comboList);
	}
	
	/**
	 * Set record type and search type
	 * @param recType
	 * @param searchType
	 */
	public void setType(char recType,char searchType){
		this.recType = recType;
		this.searchType = searchType;
	}
	
	/**
	 * Set record type and search type
	 * @param type array of char that represent record type and search type
	 * @return true if succeed otherwise false
	 */
	public boolean setType(char[] type){
		// A blank in either position means that type was not chosen. In that case both types keep
		// their old values and false is returned. The array must hold at least two elements.
		if(type[0]!=' '&&type[1]!=' '){
			recType = type[0];
			searchType = type[1];
			return true;
		}
		return false;
	}
	
	/**
	 * Refresh view	 
	 */
	public void refreshView() {
		// The list is cleared first so a reload does not add the records twice.
		itemsList.clear();
		view.createContents();
        //load the data from database
		AccesspointOperator.loadRecords(recType,searchType,itemsList);
	}

	/**
	 * Add record
	 * 
	 * @param parent
	 * @param param record type and search type of the new record
	 * @return true if succeed otherwise false
	 */
	public boolean addRecord(Shell parent,char[] param) {

		// open() blocks until the dialog shell is disposed, so result has been written by the time
		// it is read here.
		AccessPointDlg window =
		new AccessPointDlg(parent,messages, result,param[0],param[1]);
		window.open();
		
		// One result list serves add, edit and delete. Each dialog clears it and writes a new
		// first element.
		if(((String)result.get(0)).equals(AccessPointController.TRUE)){			
			return true;
		}else{			
			return false;
		}
	}

	/**
	 * Edit record
	 * @param parent
	 * @param selectedRecord array list of record that will be updated. Should contain only one record
	 * @return true if succeed otherwise false
	 */
	public boolean editRecord(Shell parent,ArrayList selectedRecord) {

	    AccessPointDlg window = 
	    	new AccessPointDlg(parent,selectedRecord,messages,result,'e');
	    window.open();
		
	    if(((String)result.get(0)).equals(AccessPointController.TRUE)){			
			return true;
		}else{			
			return false;
		}

	}

	/**
	 * Delete record
	 * @param parent
	 * @param selectedRecord arraylist of record that will be deleted. Should contain only one record
	 * @return true if succeed otherwise false
	 */
	public boolean deleteRecord(Shell parent,ArrayList selectedRecord) {
		
	    AccessPointDlg window = 
	    	new AccessPointDlg(parent,selectedRecord,messages,result,'d');
	    window.open();
		
	    if(((String)result.get(0)).equals(AccessPointController.TRUE)){			
			return true;
		}else{			
			return false;
		}

	}
}
