package com.lm.management.admin.loanrule;

import com.lm.circulation.common.impl.CircSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmetadata.BranchAndLocation;
import com.lm.management.admin.model.BranchSet;
import com.lm.management.admin.model.ItemClassRow;
import com.lm.management.admin.model.ItemClassSet;
import com.lm.management.admin.model.LoanRuleRow;
import com.lm.management.admin.model.LoanRuleSet;
import com.lm.management.admin.model.LocationSet;
import com.lm.management.admin.model.PatronClassRow;
import com.lm.management.admin.model.PatronClassSet;
import com.lm.management.admin.model.RuleAssignRow;
import com.lm.management.admin.model.RuleAssignSet;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * The combo, table, style, rule assignments, loan rules and item and patron classes are static, so
 * the latest instance's constructor and setters replace them for every instance, and the static
 * showTable and setLoanRuleComboData read those values.
 */
public class LoanRuleAssignerImpl {

	private static LoanRuleSet loanRuleSet;
	private static PatronClassSet patronClassSet; 
	private LocationSet locationSet;
	private BranchSet branchSet;
	private static ItemClassSet itemClassSet;
	private static RuleAssignSet ruleAssignSet;
	private static Combo comboLoanRule;
	private List branchLocationList;
	private List patronClassList;
	private List itemClassList;
	private static Table ruleAssignTable;
	private Button upButton;
	private Button downButton;
	private Button deleteButton;
	private Button addButton;
	private Button editButton;
	private Button clearButton;
	private Shell shell;
	private static int style;
	private ResourceBundle messages;
	private static ArrayList<TableItem> tableItemList;
	
	/**
	 * The rule assignment set is not refreshed here; showTable refreshes it together with the loan
	 * rules each time the table is drawn.
	 */
	public LoanRuleAssignerImpl() {
		ruleAssignSet = CircSession.getRuleAssignSet();
		branchSet = CircSession.getBranchSet();
		locationSet = CircSession.getLocationSet();
		patronClassSet = CircSession.getPatronClassSet(); //Get patron class set from session instance
		itemClassSet = CircSession.getItemClassSet(); //Get item class set from session instance
		loanRuleSet = CircSession.getLoanRuleSet(); //Get loan rule set from session instance
		//Before anything, refresh the data sets.
		patronClassSet.refreshFromDB();
		itemClassSet.refreshFromDB();
		branchSet.refreshFromDB();
		locationSet.refreshFromDB();
		loanRuleSet.refreshFromDB();		
	}
	
	public void setResourceBundleInstance(ResourceBundle bundle) {
		this.messages = bundle;
	}
	
	public void setComboLoanRuleObject(Combo combo) {
		LoanRuleAssignerImpl.comboLoanRule = combo;
	}

	public void setClearButtonObject(Button button) {
		this.clearButton = button;
	}
	
	public void setUpButtonObject(Button button) {
		this.upButton = button;
	}
	
	public void setDownButtonObject(Button button) {
		this.downButton = button;
	}
	
	public void setDeleteButtonObject(Button button) {
		this.deleteButton = button;
	}
	
	public void setAddButtonObject(Button button) {
		this.addButton = button;
	}
	
	public void setEditButtonObject(Button button) {
		this.editButton = button;
	}
	
	public void setBranchLocationListObject(List list) {
		this.branchLocationList = list;
	}
	
	public void setPatronClassListObject(List list) {
		this.patronClassList = list;
	}
	
	public void setItemClassListObject(List list) {
		this.itemClassList = list;
	}
	
	public void setRuleAssignTableObject(Table table) {
		LoanRuleAssignerImpl.ruleAssignTable = table;
	}
	
	public void setStyleObject(int style) {
		LoanRuleAssignerImpl.style = style;
	}
	
	public void setShellObject(Shell shell) {
		this.shell = shell;
	}
	
	public void setItemClassListData() {
		itemClassList.removeAll();//DELETE PREVIOUS LISTING
		ItemClassRow[] iRecords = itemClassSet.getDataSet(); //ARRAY OF AVAILABLE ITEM CLASSES
		//LOAD ENTIRE TABLE RECORDS INTO THE LIST
		for (int i = 0; i < iRecords.length; i++) {
			// Every list and combo entry is "id - name", and the click handlers recover the id
			// with split(" - ")[0]. Rows with an empty name are left out.
			if (!iRecords[i].getIcName().equals("")) {
				itemClassList.add(iRecords[i].getItemClassId() + " - " + iRecords[i].getIcName());
			}
		} //end for (int i=0; i < iRecords.length; i++)
		
	}
	
	public void setPatronClassListData() {
		patronClassList.removeAll();//DELETE PREVIOUS LISTING
		PatronClassRow[] pRecords = patronClassSet.getDataSet(); //ARRAY OF AVAILABLE PATRON CLASSES
		//Before I put the patron class list I want to add additional 'All classes' at the very begining - '0'
		patronClassList.add("0 - All classes");
		//LOAD ENTIRE TABLE RECORDS INTO THE LIST
		for (int i = 0; i < pRecords.length; i++) {
			if (!pRecords[i].getName().equals("")) {
				patronClassList.add(pRecords[i].getPtnClassId() + " - " + pRecords[i].getName());
			}
		} //end for (int i=0; i < pRecords.length; i++)
		
	}
	
	public void setBranchLocationListData() {
		branchLocationList.removeAll();//DELETE PREVIOUS LISTING
		BranchAndLocation.fillBranchLocationToListWidget(branchLocationList);
	}
	
	public static void setLoanRuleComboData() {
		comboLoanRule.removeAll();//DELETE PREVIOUS LISTING
		LoanRuleRow[] lRecords = loanRuleSet.getDataSet(); //ARRAY OF AVAILABLE DATA
		//LOAD ENTIRE TABLE RECORDS INTO THE COMBO
		for (int i = 0; i < lRecords.length; i++) {
			if (!lRecords[i].getName().equals("")) {
				comboLoanRule.add(lRecords[i].getRuleid() + " - " + lRecords[i].getName());
			}
		} //end for (int i=0; i < lRecords.length; i++)
		
	}
	
	public void checkToEnableWidgets() {
		//Delte and edit buttons should be enabled always
		deleteButton.setEnabled(true);
		editButton.setEnabled(true);
		//Now, based on selected order, enable or disable up and down buttons
		if (ruleAssignTable.getSelectionIndex()+1 == ruleAssignTable.getItemCount()) {
			downButton.setEnabled(false);
			upButton.setEnabled(true);
		} else if (ruleAssignTable.getSelectionIndex()==0) {
			downButton.setEnabled(true);
			upButton.setEnabled(false);
		} else {
			downButton.setEnabled(true);
			upButton.setEnabled(true);
		} //end if..then..else if
		//Let's check if there is combo, item class, patron class and location branch selected and enable Add button accordingly
		if (!comboLoanRule.getText().equals("") && itemClassList.getSelectionIndex()>=0 && patronClassList.getSelectionIndex()>=0 && branchLocationList.getSelectionIndex()>=0) {
			addButton.setEnabled(true);//SETUP BUTTONS
		} else {
			addButton.setEnabled(false);
		} //endif..then..else
	} // end public void checkToEnableWidgets() {
	
	public static void showTable() {
		tableItemList = new ArrayList<TableItem>(0);
		// DISPLAY RECORDS
		ruleAssignTable.removeAll(); // RESET TABLE
		ruleAssignSet.refreshFromDB(); //GET FRESH DATA FROM THE DB
		loanRuleSet.refreshFromDB();
		RuleAssignRow[] records = ruleAssignSet.getDataSet(); // Get table records

		for (int i = 0; i < records.length; i++) {
			// Column 0 holds the order number as text. The up, down, delete, edit and add handlers
			// parse it back with Integer.parseInt, so it must stay a bare integer.
			TableItem item = new TableItem(ruleAssignTable, style);
			item.setText(0, records[i].getOrder()+""); // ORDER
			item.setText(2, records[i].getItemClassId()+" - " +itemClassSet.getRow(records[i].getItemClassId()+"").getIcName()); // ITEM CLASS NAME
			if (records[i].getPtnClassId() == 0) {//If it's 0 - All classes
				item.setText(1, records[i].getPtnClassId()+" - " +"All classes"); //Let's load 'All classes' to the table
			} else { //Go get pulled from patron class set.
				item.setText(1, records[i].getPtnClassId()+" - " +patronClassSet.getRow(records[i].getPtnClassId()+"").getName()); // PATRON CLASS NAME
			} // end if..then..else
			item.setText(3, BranchAndLocation.convertBranchOrLocIdToFullDesc(records[i].getLocId())); // BRANCH/LOCATION NAME
			item.setText(4, records[i].getRuleId()+" - " +loanRuleSet.getRow(records[i].getRuleId()+"").getName() ); // RULE ID
			tableItemList.add(item);
		}
		// Callers that need a different selection set it after this call, because this always
		// resets it to the first row.
		ruleAssignTable.setSelection(0);//In any case, we want first selected item to be selected
	}//end showTable
	
	public void upButtonClick() {
		if (ruleAssignTable.getSelectionCount()==0) return;
		// Declare and initialize variables
		int currentIndex = -1;
		//save the current index
		currentIndex = ruleAssignTable.getSelectionIndex();
		//Move up in order. However, the problem is that if I have 1,2,5,6, when I move up "6", then "5" stays as "5"
		try {
			
			// Get the connection object
			DbParam db2Dbms = DbConfig.getInstance();
			
			int[] temp = new int[2];

			// The stored order comes from column 0, not from the row index. For order 5 the
			// procedure gets "5" and "4".
			temp[0] = Integer.parseInt(ruleAssignTable.getSelection()[0].getText(0));
			temp[1] = Integer.parseInt(ruleAssignTable.getSelection()[0].getText(0))-1;

			ArrayList<Object> params = new ArrayList<Object>(0);
			for (int h=0; h< temp.length; h++) {
				params.add(temp[h]+"");
			} //end for (int h=0; h< temp.length; h++) {
			
			db2Dbms.executeSP("CIRLOANR.UPDATEORDERRULEASSIGN", params);
			db2Dbms.commit();
			
		} catch (SQLException e) {
			String msg = "SQLException on LoanRuleAssignerImpl.upButtonClick(), call SP CIRCLOANR.UPDATEORDERRULEASSIGN, so an attempt will not complete";
			Logger.getLogger(getClass()).error(msg, e);
			Messenger.error(shell, msg);
		} // end try
		//Let's show the table
		showTable();
		//Let's tell the table what we want to have selected
		ruleAssignTable.setSelection(currentIndex-1);
		//Let's enable widgets accordingly
		checkToEnableWidgets();
	} //end upButtonClick
	
	public void downButtonClick() {
		// Declare and initialize variables
		int currentIndex = -1;
		//save the current index
		currentIndex = ruleAssignTable.getSelectionIndex();
		//Move down in order. However, the problem is that if I have 1,2,5,6, when I move down "5", then "6" stays as "6"
		try {
			
			// Get the connection object
			DbParam db2Dbms = DbConfig.getInstance();
			
			int[] temp = new int[2];

			temp[0] = Integer.parseInt(ruleAssignTable.getSelection()[0].getText(0));
			// For order 5 the procedure gets "5" and "6".
			temp[1] = Integer.parseInt(ruleAssignTable.getSelection()[0].getText(0))+1;

			ArrayList<Object> params = new ArrayList<Object>(0);
			for (int h=0; h< temp.length; h++) {
				params.add(temp[h]+"");
			} //end for (int h=0; h< temp.length; h++) {
			
			db2Dbms.executeSP("CIRLOANR.UPDATEORDERRULEASSIGN", params);
			db2Dbms.commit();
			
		} catch (SQLException e) {
			String msg = "SQLException on LoanRuleAssignerImpl.downButtonClick(), call SP CIRCLOANR.UPDATEORDERRULEASSIGN, so an attempt will not complete";
			Logger.getLogger(getClass()).error(msg, e);
			Messenger.error(shell, msg);
		} // end try
		//Let's show the table
		showTable();
		//Let's tell the table what we want to have selected
		ruleAssignTable.setSelection(currentIndex+1);
		//Let's enable widgets accordingly
		checkToEnableWidgets();
	}
	
	public void deleteButtonClick() {
		int tableItemCount = ruleAssignTable.getItemCount();
		// Reading getSelection()[0] requires a selected row.
		if (ruleAssignTable.getSelectionCount()==0) return;
		int currentIndex = ruleAssignTable.getSelectionIndex();
		int currentOrder = Integer.parseInt(ruleAssignTable.getSelection()[0].getText(0));
		int buttonID = Messenger.ask(shell, messages.getString("messageBoxDeleteTitle"), messages.getString("messageBoxDelete")+currentOrder);
		switch(buttonID) {
		case SWT.YES:
			//The delete assumes index, so we will pass the current order as index
			ruleAssignSet.deleteRow(currentOrder+"");
			//save changes to DB
			ruleAssignSet.saveToDB();
			break;
		default:
			// Any answer other than Yes leaves without touching the data or the table.
			return;
		} // end switch(buttonID)
		// SHOW TABLE
		showTable();
		// Customize the selection so it looks neat.
		//First, we want to check if we have deleted actually the last element.
		if (currentIndex==tableItemCount-1) {
			//Okay, we have deleted the last element
			ruleAssignTable.setSelection(currentIndex-1);
		} else {
			ruleAssignTable.setSelection(currentIndex);
		} //end if...then..else 1
		// Let's check what to enable depending on number of items in the table
		checkToEnableWidgets();
	} //end deleteButtonClick
	
	public void addButtonClick() {
		if ((comboLoanRule.getSelectionIndex()>=0&&!comboLoanRule.getText().equalsIgnoreCase("")) && itemClassList.getSelectionIndex()>=0 && patronClassList.getSelectionIndex()>=0 && branchLocationList.getSelectionIndex()>=0) {
			//First, I want to get a confirmation and if No is selected, we do nothing, so we will return
			int buttonID = Messenger.ask(shell, messages.getString("messageBoxAddTitle"), messages.getString("messageBoxAdd"));
			if (buttonID == SWT.NO) return;
			String[] list = new String[5];
			int newOrderNumber = 1;
			if (ruleAssignTable.getItemCount()>0) {
				//Select last record first
				ruleAssignTable.setSelection(ruleAssignTable.getItemCount()-1);
				//Now get newOrderNumber
				newOrderNumber = Integer.parseInt(ruleAssignTable.getSelection()[0].getText(0))+1;
			} //end if (ruleAssignTable.getItemCount()>0)
			//Before doing anything, I want to filter out item class selected. If rule from selected items will not match existing rule,
			// that items should be removed from selection.
			String[] saveItemClassFit = filterItemClass();
			//Now, we set selection for filtered array
			itemClassList.setSelection(saveItemClassFit);
			//Before adding into database, we have to check if user have selected more than one for each item class list or patron class list or branch/location list.
			//If so or all, we have to create adequate number of new rules.
			for (int i = 0; i < saveItemClassFit.length; i++) { //Loop thru ICs
				// One row is added for each item class, patron class and branch/location
				// combination, with consecutive orders. Two item classes, one patron class and
				// three locations add six rows, numbered n+1 to n+6.
				for (int j = 0; j < patronClassList.getSelectionCount(); j++) { //Loob thru PCs
					for (int k = 0; k < branchLocationList.getSelectionCount(); k++) {//Loop thru BLs
						//order
						list[0] = newOrderNumber+"";
						//Now, get item class id according to selected data.
						list[1] = saveItemClassFit[i].split(" - ")[0];
						//Now, get patron class id according to selected data.
						list[2] = patronClassList.getSelection()[j].split(" - ")[0];
						//Now, get branch/location id according to selected data.
						String tempStr = branchLocationList.getSelection()[k].split(" - ")[0];
						//If branch/location code is 3 character long, then it's a branch and we have to add extra 3 characters
						if (tempStr.length()==3) {
							// A three-character code is treated as a branch and padded to six
							// characters before it is stored.
							tempStr += "???";
						} //endif..then
						// Add the value fo the array
						list[3] = tempStr;
						//Now, get rule id according to selected data.
						list[4] = comboLoanRule.getText().split(" - ")[0];
						ruleAssignSet.addRow(list);
						//Increase newOrderNumber by 1
						newOrderNumber += 1;
					} // end for (int k=0; k < branchLocationList.getSelectionCount(); k++)
				} // end for (int j=0; j < patronClassList.getSelectionCount(); j++)
			} // end for (int i=0; i < saveItemClassFit.length; i++)

			//finally, we are done, and can send it to database.
			ruleAssignSet.saveToDB();

			//print rule assign table
			showTable();
			ruleAssignTable.setSelection(ruleAssignTable.getItemCount()-1); //always select last entry 
			//Let's check what to enable depending on the number of items in the table
			checkToEnableWidgets();
			
		} // end if ((comboLoanRule.getSelectionIndex()>=0&&!comboLoanRule.getText().equalsIgnoreCase("")) ... 	
	}
	
	/**
	 * The selection is filtered only when exactly one item class and one patron class are chosen.
	 * The result then has zero or one entry; otherwise every selected item class is returned.
	 */
	private String[] filterItemClass() {
		RuleAssignRow[] assignedRule = ruleAssignSet.getDataSet();
		String[] itemClassSelected = itemClassList.getSelection();
		//Save temporary item class with item class id matching(filtered items)
		//Even if all item classes are selected, that is size of all items - worst case, all items will match rule. So, getting the size of itemClassSelected is good way.
		String[] saveItemClass = new String[itemClassSelected.length];
		//Data to filter: Item class ID, Pat Class, Rule ID. patron class rule ID and item class having same type will do also.
		boolean match = false;
		boolean ignore = false;
		boolean skip = false;
		int counter = 0;
		String[] patronClassSelected = patronClassList.getSelection();
		//NOTE  -Filter data only when Item class and Patron class is one value.
		// Selection more then one value would not be able to match item class id and patron class.
		// Otherwise, move all into filter array
		if(itemClassSelected.length == 1 && patronClassSelected.length == 1){
			//Step0: Create parts
			int selectedItemClassId = Integer.parseInt(itemClassSelected[0].split(" - ")[0]);
			int selectedPatronClassId = Integer.parseInt(patronClassList.getSelection()[0].split(" - ")[0]);
			String selectedRuleId = comboLoanRule.getText().split(" - ")[0];
			LoanRuleRow assigned;
			LoanRuleRow selected;
			//MOST IMPORTANT! Both classes should be selected (not One for all)
			//Step1: Check Item id and Patron class.
			match = false;
			skip = false;
			for(int i=0; i<assignedRule.length; i++){
				// Every existing assignment with the same item class and patron class is checked.
				// One whose loan rule type differs from the selected rule's type is enough to drop
				// the item class, and skip stays set for the later rows.
				if(assignedRule[i].getItemClassId() == selectedItemClassId 
						&& assignedRule[i].getPtnClassId() == selectedPatronClassId){
					//Step2:Check Loan Rule by ruleid
					assigned = loanRuleSet.getRow(String.valueOf(assignedRule[i].getRuleId()));
					//Have a match. This match is the one that should be checked
					selected = loanRuleSet.getRow(selectedRuleId);
					if(assigned.getType() != selected.getType()){//Step: Compare by rule type
						ignore = true;//Step4 - set flag
						skip = true; //do not save this item class
					}
					match = true;
				}//end if(assignedRule[i].getItemClassId() == selectedItemClassId
			}
			// An item class is kept when no assignment matched, or when every matching one has the
			// same rule type.
			if(!(match && skip)){
				//Step 5- save item.
				//Save item classes into array
				saveItemClass[counter] = itemClassSelected[0];
				counter++;
			}
		} else {
			//Several classes selected, keep all selected item classes
			for(int i=0; i<itemClassSelected.length; i++){
				saveItemClass[counter] = itemClassSelected[i];
				counter++;
			}
		}
		
		// The warning is shown once per call, only when an item class was dropped.
		if(ignore){//Final check if equal rules set
			Messenger.warn(shell, messages.getString("ignoreItemClassTitle"), messages.getString("ignoreItemClass"));
		}
		//On the end, create filtered array with equal items
		String[] saveItemClassFit = new String[counter];
		for(int i=0; i<counter; i++){
			saveItemClassFit[i] = saveItemClass[i];
		}
		return saveItemClassFit;
	}
	
	public void editButtonClick() {
		int currentSelect = ruleAssignTable.getSelectionIndex();
		if ((comboLoanRule.getSelectionIndex()>=0&&!comboLoanRule.getText().equalsIgnoreCase("")) && ruleAssignTable.getSelectionIndex()>=0) {
			int buttonID = Messenger.ask(shell, messages.getString("messageBoxEditTitle"), messages.getString("messageBoxEdit1")+ruleAssignTable.getSelection()[0].getText(0)+" "+messages.getString("messageBoxEdit2")+comboLoanRule.getText());
			switch(buttonID) {
			case SWT.YES: 
				// The row is looked up by the order text in column 0, and list[0] is the key
				// passed back to updateRow.
				String[] list = ruleAssignSet.getRowAsStringList(ruleAssignTable.getSelection()[0].getText(0));
				String temp = comboLoanRule.getText().split(" - ")[0];
				// Only the rule id (index 4) can change, and only to a rule of the same type. On a
				// mismatch the warning is shown and the table is still redrawn with the selection
				// kept.
				if(loanRuleSet.getRow(list[4]).getType() != loanRuleSet.getRow(temp).getType()){
					Messenger.warn(shell, messages.getString("ignoreItemClassTitle"), messages.getString("ignoreItemClass"));
					break;
				}
				list[4] = temp;
				ruleAssignSet.updateRow(list[0], list);
				//save to DB
				ruleAssignSet.saveToDB();
				break;
			// Answers other than Yes and No fall through to the redraw without saving.
			case SWT.NO: 
				return;
			} // end switch (buttonID)
			//RELOAD TABLE
			showTable();
			ruleAssignTable.setSelection(currentSelect);
		}				
	}
	
	public void clearButtonClick() {
		ruleAssignTable.setSelection(0);
		// An index of -1 is out of range, so SWT clears the list selection. With the combo text
		// also empty, checkToEnableWidgets then turns Add off.
		itemClassList.setSelection(-1);
		patronClassList.setSelection(-1);
		branchLocationList.setSelection(-1);
		comboLoanRule.setText("");
		//Let's check what to enable depending on the number of items in the table
		checkToEnableWidgets();		
	}
}
