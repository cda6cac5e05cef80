/*
 * Modal SWT dialog that adds, shows or edits a union catalogue rule and its list of fixed-field
 * conditions, each a pair of field id and code. open builds the controls, fills them for the mode
 * given to the constructor, then runs the event loop until the shell is disposed. The in-memory
 * ucRuleAssignRecordList drives the table: each change to it is followed by
 * setDataToFixFieldTable. Cell edits go through a read-only Combo placed by createEditor, whose
 * focus-out handler writes the choice back to the list. On Save, the list is compared with the
 * rows read at open in edit mode to decide which rows to insert, reorder or delete before one
 * commit.
 */
package com.lm.unioncatalogue;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.model.StringTableItem;
import com.lm.common.misc.view.swt.LMButton;
import com.lm.common.misc.view.swt.LMComposite;
import com.lm.common.misc.view.swt.LMLabel;
import com.lm.common.misc.view.swt.LMText;
import com.lm.common.misc.view.swt.table.LMTable;
import com.lm.common.recordmetadata.RecFieldCodeRecord;
import com.lm.common.recordmetadata.RecFieldRecord;
import com.lm.common.recordmetadata.SearchRecField;

import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

public class UCRuleAssignDialog extends Dialog {

	protected Shell shell;
	
	// dialog mode
	private int dialogMode;
	/**
	 * Mode values for the constructor; prepareView enables or hides controls for each one, and any
	 * other value is only logged.
	 */
	public static final int MODE_ADD = 1;
	public static final int MODE_VIEW = 2;
	public static final int MODE_EDIT = 3;
	
	// variable
	private LMText txtUCRuleId;
	private LMButton chkBtnActive;
	private LMText txtName;
	private LMButton radioImmediate;
	private LMButton radioWaitList;
	private LMButton radioNotSync;
	private LMButton btnCancel;
	private LMButton btnSave;
	private LMButton btnadd;
	
	private LMTable tblFixField;
	private UCRuleRecord ucRuleRecord;
	/**
	 * Row i of the table always shows element i of this list, because the table is rebuilt from it
	 * in order.
	 */
	private ArrayList<UCRuleAssignRecord> ucRuleAssignRecordList = new ArrayList<UCRuleAssignRecord>();
	/**
	 * Conditions as stored when the dialog opened in edit mode. saveDataToDB removes each matched
	 * entry, so the ones left afterwards are the rows to delete. It stays empty in add mode, so
	 * every condition there is inserted.
	 */
	private ArrayList<UCRuleAssignRecord> oldUcRuleAssignRecordList = new ArrayList<UCRuleAssignRecord>();
	
	private SearchRecField searchRecField = SearchRecField.getInstance();
	/**
	 * Fields offered in the first column, fetched once when the dialog object is created.
	 */
	private RecFieldRecord[] recFieldRecords = searchRecField.getRecFieldRecordsForFixedField('b');
	/**
	 * Codes of the field last picked in the field combo; setupOperatorComboValue lists these, so a
	 * field must be picked before the value editor opens.
	 */
	private RecFieldCodeRecord[] recFieldCodeRecords;
	
	// messages
	private ResourceBundle messages =
			ResourceBundle.getBundle("com.lm.unioncatalogue.message.UCResourceBundle", new Locale(Config.getLanguage(), Config.getCountry()));
	
	/**
	 * Create the dialog.
	 * @param parent
	 * @param inputDialogMode
	 * @param inputUCRuleRecord
	 */
	public UCRuleAssignDialog(Shell parent, int inputDialogMode, UCRuleRecord inputUCRuleRecord) {
		super(parent, SWT.SYSTEM_MODAL | SWT.CLOSE | SWT.TITLE);
		dialogMode = inputDialogMode;
		ucRuleRecord = inputUCRuleRecord;
	}

	/**
	 * Open the dialog.
	 */
	public void open() {
		// The order matters: prepareView fills controls that createContents makes. The loop then
		// blocks the caller until Save, Cancel or the close box disposes the shell.
		createContents();
		prepareView();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shell = new Shell(getParent(), getStyle());
		shell.setSize(560, 440);
		shell.setText("UC Rule Assign");
		shell.setLayout(new FormLayout());
		
		LMComposite comUCRuleManager = new LMComposite(shell, SWT.NONE);
		comUCRuleManager.onPosition(0, 5, 100, -5, 0, 5, 100, -5);
		
		LMLabel lblUCRuleId = new LMLabel(comUCRuleManager.getComposite(), SWT.NONE, messages.getString("Label.UCRuleId"));
		lblUCRuleId.onPosition(0, 5, 0, 29, 0, 5, 0, 100);
		txtUCRuleId = new LMText(comUCRuleManager.getComposite(), SWT.BORDER);
		txtUCRuleId.attachRightOf(lblUCRuleId, 0, 0, 5, 45);
		// The rule id comes from the passed record and can't be edited in any mode.
		txtUCRuleId.setEnabled(false);
		
		LMLabel lblActive = new LMLabel(comUCRuleManager.getComposite(), SWT.NONE, messages.getString("Label.Active"));
		lblActive.onPosition(0, 5, 0, 29, 100, -55, 100, -5);
		chkBtnActive = new LMButton(comUCRuleManager.getComposite(), SWT.CHECK, null, null);
		chkBtnActive.attachLeftOf(lblActive, 0, 0, -15, 0);
		
		LMLabel lblName = new LMLabel(comUCRuleManager.getComposite(), SWT.NONE, messages.getString("Label.UCRuleName"));
		lblName.attachBottomOf(lblUCRuleId, 5, 29, 0, 0);
		txtName = new LMText(comUCRuleManager.getComposite(), SWT.BORDER);
		txtName.attachDetailedBottomOf(txtUCRuleId, 0, 5, txtUCRuleId, 0, 29, txtUCRuleId, 0, 0, null, 100, -5);

		LMLabel lblType = new LMLabel(comUCRuleManager.getComposite(), SWT.NONE, messages.getString("Label.UCRuleType"));
		lblType.attachBottomOf(lblName, 5, 29, 0, 0);
		
		radioImmediate = new LMButton(comUCRuleManager.getComposite(), SWT.RADIO, "Immediate", null);
		radioImmediate.attachRightOf(lblType, 0, 0, 5, 100);
		radioWaitList = new LMButton(comUCRuleManager.getComposite(), SWT.RADIO, "Wait List", null);
		radioWaitList.attachRightOf(radioImmediate, 0, 0, 5, 100);
		radioNotSync = new LMButton(comUCRuleManager.getComposite(), SWT.RADIO, "Not Sync", null);
		radioNotSync.attachRightOf(radioWaitList, 0, 0, 5, 100);
		
		btnCancel = new LMButton(comUCRuleManager.getComposite(), SWT.NONE, "Cancel", null);
		btnCancel.onPosition(100, -29 , 100, -5, -1, 0, 100, -5);
		
		btnSave = new LMButton(comUCRuleManager.getComposite(), SWT.NONE, "Save && Close", null);
		btnSave.attachDetailedLeftOf(btnCancel, 0, 0, btnCancel, 0, 0, null, -1, 0, btnCancel, 0, -5);
		
		btnadd = new LMButton(comUCRuleManager.getComposite(), SWT.NONE, "Add", null);
		btnadd.attachDetailedLeftOf(btnSave, 0, 0, btnSave, 0, 0, null, -1, 0, btnSave, 0, -5);
		
		tblFixField = new LMTable(comUCRuleManager.getComposite(), SWT.MULTI | SWT.BORDER);
		tblFixField.attachDetailedBottomOf(lblType, 0, 5, btnCancel, 0, -29, lblType, 0, 0, null, 100, -5);
		tblFixField.addColumn(messages.getString("Table.Field"), 120, SWT.NONE);
		tblFixField.addColumn(messages.getString("Table.Value"), 120, SWT.NONE);
		
		// Listeners are attached before prepareView fills the controls.
		registerEvent();
		ConfigGui.setControlProperties(shell);
	}
	
	/**
	 * Register event.
	 */
	private void registerEvent() {
		btnadd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// hasEmptyRow shows its own error and blocks the add while any row lacks a field
				// or a code, so a new row is added only when all existing rows are complete.
				if(!hasEmptyRow()){
					// condOrder is 1-based; with 3 rows the new one gets 4.
					int condOrder = ucRuleAssignRecordList.size() + 1;
					UCRuleAssignRecord ucRuleAssignRecord = new UCRuleAssignRecord(ucRuleRecord.getUcRuleId(), condOrder);
					ucRuleAssignRecordList.add(ucRuleAssignRecord);
					setDataToFixFieldTable();
					
					int lastIndex = ucRuleAssignRecordList.size() - 1;
					// Opens the field combo on the new last row; choosing a field then opens the
					// value combo for the same row.
					createEditor(lastIndex, 0);
				}
			}
		});
		
		btnSave.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Saving needs a non-blank name, at least one condition and no incomplete row.
				if(checkInputData()){
					int answer = Messenger.ask(getParent(), messages.getString("Ask.Save"));
					if(answer == SWT.YES){
						// The record is changed in memory before the database write; if the write
						// fails, the dialog stays open with these values.
						setDataToUCRuleRecord();
						try {
							saveDataToDB();
						}catch(RuntimeException ex){
							Messenger.error(getParent(), "Error while commit.");
							return;
						}
						Messenger.info(getParent(), messages.getString("Info.SaveComplete"));
						shell.close();
					}
				}
			}
		});
		
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int answer = Messenger.ask(getParent(), messages.getString("Ask.Cancel"));
				if(answer == SWT.YES){
					shell.close();
				}
			}
		});
		
		tblFixField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Delete removes the selected row and shifts the later rows down by one. For
				// example, removing index 1 from orders 1,2,3 calls reOrderCondition(2), which
				// turns the last row's 3 into 2, giving 1,2.
				if (e.keyCode == SWT.DEL) {
					int selectedIndex = tblFixField.getSelectionIndex();
					if(selectedIndex != -1){
						// Guards against a selection that has no matching list entry before
						// removing.
						if(selectedIndex < ucRuleAssignRecordList.size()){
							ucRuleAssignRecordList.remove(selectedIndex);
							reOrderCondition(selectedIndex+1);
							setDataToFixFieldTable();
						}
					}
				}
			}
		});
	}
	
	/**
	 * Prepare view.
	 */
	private void prepareView() {
		// The id is shown in every mode, including add, so the passed record must already carry
		// it.
		int ucRuleRecordId = ucRuleRecord.getUcRuleId();
		txtUCRuleId.setText(String.valueOf(ucRuleRecordId));
		if(dialogMode == MODE_ADD){
			chkBtnActive.setSelection(true);
		}else if(dialogMode == MODE_VIEW){
			chkBtnActive.setEnabled(false);
			txtName.setEnabled(false);
			radioImmediate.setEnabled(false);
			radioWaitList.setEnabled(false);
			radioNotSync.setEnabled(false);
			// View mode hides all three buttons, so the dialog can only be closed with the shell's
			// close box.
			btnSave.setVisible(false);
			btnadd.setVisible(false);
			btnCancel.setVisible(false);
			
			loadDataToDialog();
			tblFixField.setEnabled(false);
		}else if(dialogMode == MODE_EDIT){
			loadDataToDialog();
			// A second read from the database, kept as the baseline that saveDataToDB compares
			// against.
			oldUcRuleAssignRecordList = UCDbConnector.getUCRuleAssignRecordListFromDB(ucRuleRecordId);
		}else{
			Logger.getLogger(UCRuleAssignDialog.class).error("Not Support this dialog mode. mode = "+dialogMode);
		}
		// Runs in every mode; with no conditions the filler list handed to the table is null.
		setDataToFixFieldTable();
	}
	
	/**
	 * Load data to dialog.
	 */
	private void loadDataToDialog() {
		// UC rule name
		txtName.setText(ucRuleRecord.getUCRuleName());
		
		// UC rule status
		if(ucRuleRecord.getStatus() == 'a'){
			// Status 'a' checks the active box and 'i' clears it; any other value is only logged,
			// and the box keeps its current state.
			chkBtnActive.setSelection(true);
		}else if(ucRuleRecord.getStatus() == 'i'){
			chkBtnActive.setSelection(false);
		}else{
			Logger.getLogger(UCRuleAssignDialog.class).error("Noy support this UC rule status. status = "+ucRuleRecord.getStatus());
		}
		
		// UC rule type
		if(ucRuleRecord.getUcRuleType() == 'i'){
			// The stored type letter picks one radio; an unknown letter leaves all three
			// unselected.
			radioImmediate.setSelection(true);
		}else if(ucRuleRecord.getUcRuleType() == 'n'){
			radioNotSync.setSelection(true);
		}else if(ucRuleRecord.getUcRuleType() == 'w'){
			radioWaitList.setSelection(true);
		}else{
			Logger.getLogger(UCRuleAssignDialog.class).error("Noy support this UC rule type. type = "+ucRuleRecord.getUcRuleType());
		}
		
		// condition
		int ucRuleRecordId = ucRuleRecord.getUcRuleId();
		// Replaces the list object itself, so it holds whatever the database returns for this rule
		// id.
		ucRuleAssignRecordList = UCDbConnector.getUCRuleAssignRecordListFromDB(ucRuleRecordId);
	}
	
	/**
	 * Set data to fix field table.
	 */
	private void setDataToFixFieldTable() {
		// The whole table is rebuilt on every change: the old data is cleared, a fresh list is
		// set, and the table is redrawn.
		tblFixField.getData().clear();
		ArrayList<ITableFiller> ucRuleITableFillerList = getUCRuleAssignITableFillerList();
		tblFixField.setData(ucRuleITableFillerList);
		tblFixField.refreshTable();
	}
	
	/**
	 * Get UC rule assign ITable Filler list.
	 * @return
	 */
	private ArrayList<ITableFiller> getUCRuleAssignITableFillerList(){
		ArrayList<ITableFiller> returnList = new ArrayList<ITableFiller>();
		// Returns null, not an empty list, when there are no conditions.
		if(ucRuleAssignRecordList.size() == 0){
			return null;
		}
		
		for (int i = 0; i < ucRuleAssignRecordList.size(); i++) {
			UCRuleAssignRecord ucRuleAssignRecord = ucRuleAssignRecordList.get(i);
			// Each row copies the record's first two values into the Field and Value columns.
			StringTableItem item = new StringTableItem(ucRuleAssignRecord.getMaxColumn());
			item.setValue(0, ucRuleAssignRecord.getValue(0));
			item.setValue(1, ucRuleAssignRecord.getValue(1));
			returnList.add(item);
		}
		return returnList;
	}
	
	/**
	 * Create editor.
	 * @param row
	 * @param column
	 */
	public void createEditor(int row, int column){
		// Returns quietly when the row is missing or the column is out of range; the column bound
		// comes from the rule record's getMaxColumn.
		TableItem item = tblFixField.getItem(row);
	    if (item == null) {
	    	return;
	    } 
	    if (column < 0 || column >= ucRuleRecord.getMaxColumn()) {
	    	return;
	    }
	    
	    TableEditor tblEditor = tblFixField.getTableEditor();
	    // Only one editor exists at a time: any previous combo is disposed before the new one is
	    // placed.
	    if(tblEditor.getEditor() != null){
	    	tblEditor.getEditor().dispose();
	    }
	    
	    Control currentEditor = null;
	    switch (column) {
	    	case 0: {
	    		currentEditor = setupOperatorComboField(row);
	    		break;
	    	}
	    	case 1: {
	    		currentEditor = setupOperatorComboValue(row);
	    		break;
	    	}
	    	default : {
	    		return;
	    	}
	    }
	    
	    if(currentEditor == null){
	    	return;
	    }
	    // Focus goes to the combo first, so leaving it fires the FocusOut handler that commits or
	    // discards the choice.
	    currentEditor.setFocus();
	    tblEditor.setEditor(currentEditor, item, column);
	}
	
	/**
	 * Setup operator combo for select field.
	 * @param row
	 * @return
	 */
	public Control setupOperatorComboField(int row){
		final Combo operatorComboField = new Combo(tblFixField.getTable(), SWT.READ_ONLY);
		Combo operatorCombo = operatorComboField;
		// Index 0 is a placeholder; leaving the combo on it removes the whole row.
		operatorCombo.add("Please select");
		
		for (int i = 0; i < recFieldRecords.length; i += 1) {
			String recFieldName = recFieldRecords[i].getRFName();
			int recFieldId = recFieldRecords[i].getFieldId();
			// A field is hidden once as many rows use it as it has codes, since no unused code
			// would be left for another row.
			if(!alreadyHasRecField(recFieldId)){
				operatorCombo.add(recFieldName);
				// The field id is stored under its display name so the handler can map the chosen
				// text back to an id; two fields with the same name would share one entry.
				operatorCombo.setData(recFieldName, recFieldId);
			}
		}
	    operatorCombo.select(0);
	    operatorCombo.addListener(SWT.FocusOut, new Listener() {
	      public void handleEvent(Event event) {
	        // GTK takes the focus away while the drop-down list is open: no choice made yet
	        if (operatorComboField.getListVisible()) return;
	        int selectedIndex = operatorComboField.getSelectionIndex();
	        if(selectedIndex == 0){
	        	// row is the index captured when createEditor built this combo.
	        	ucRuleAssignRecordList.remove(row);
	        	setDataToFixFieldTable();
	        }else{
		        UCRuleAssignRecord ucRuleAssignRecord = ucRuleAssignRecordList.get(row);
		        int selectedFieldId = ((Integer) operatorComboField.getData(operatorComboField.getText())).intValue();
		        ucRuleAssignRecord.setFieldId(selectedFieldId);
		        // Loads the chosen field's codes into recFieldCodeRecords, which the value combo
		        // opened just below reads.
		        recFieldCodeRecords = searchRecField.getRecFieldCodeList(selectedFieldId);
		        setDataToFixFieldTable();
		        createEditor(row, 1);
	        }
	        // The combo is disposed after handling, so each editor serves a single choice.
	        event.widget.dispose();
	      }
	    });
	    return operatorCombo;
	}
	
	/**
	 * Setup operator combo for select value.
	 * @param row
	 * @return
	 */
	public Control setupOperatorComboValue(int row){
		final Combo operatorComboValue = new Combo(tblFixField.getTable(), SWT.READ_ONLY);
		Combo operatorCombo = operatorComboValue;
		operatorCombo.add("Please select");
		
		int fieldId = ucRuleAssignRecordList.get(row).getFieldId();
		// Codes already paired with this field in another row are left out, so no field and code
		// pair can be chosen twice.
		for (int i = 0; i < recFieldCodeRecords.length; i += 1) {
			// Codes are trimmed here, so the trimmed text is what gets compared and stored.
			String code = recFieldCodeRecords[i].getCode().trim();
			if(!alreadyHasRecFieldCode(fieldId, code)){
				operatorCombo.add(code);
			}
		}
		operatorCombo.select(0);
		operatorCombo.addListener(SWT.FocusOut, new Listener() {
	      public void handleEvent(Event event) {
	        // GTK takes the focus away while the drop-down list is open: no choice made yet
	        if (operatorComboValue.getListVisible()) return;
	        int selectedIndex = operatorComboValue.getSelectionIndex();
	        if(selectedIndex == 0){
	        	// Leaving on the placeholder drops the row, even though its field was already
	        	// chosen.
	        	ucRuleAssignRecordList.remove(row);
	        	setDataToFixFieldTable();
	        }else{
	        	String code = operatorComboValue.getText();	        	
		        UCRuleAssignRecord ucRuleAssignRecord = ucRuleAssignRecordList.get(row);
		        ucRuleAssignRecord.setCode(code);
		        setDataToFixFieldTable();
	        }
	        event.widget.dispose();
	      }
	    });
	    return operatorCombo;
	}
	
	/**
	 * Check has this field already show in table or not.
	 * @param recFieldId
	 * @return boolean
	 */
	private boolean alreadyHasRecField(int recFieldId){
		int sameFieldCount = 0;
		for (int i = 0; i < ucRuleAssignRecordList.size(); i++) {
			UCRuleAssignRecord ucRuleAssignRecord = ucRuleAssignRecordList.get(i);
			if(ucRuleAssignRecord.getFieldId() == recFieldId){
				sameFieldCount += 1;
			}
		}
		RecFieldCodeRecord[] recFieldCodeRecords = searchRecField.getRecFieldCodeList(recFieldId);
		// For example, a field with 3 codes used in 3 rows is hidden, but if it is used in 2 rows
		// it is still offered. A field with no codes matches a count of 0 and is never offered.
		if(recFieldCodeRecords.length == sameFieldCount){
			return true;
		}
		return false;
	}
	
	/**
	 * Has empty row.
	 * @return
	 */
	private boolean hasEmptyRow(){
		for (int i = 0; i < ucRuleAssignRecordList.size(); i++) {
			UCRuleAssignRecord ucRuleAssignRecord = ucRuleAssignRecordList.get(i);
			int fixFieldId = ucRuleAssignRecord.getFieldId();
			String code = ucRuleAssignRecord.getCode();
			if(fixFieldId == 0 || code == null){
				// The error is shown here, so callers only need to stop.
				Messenger.error(this.getParent(), messages.getString("Error.UnselectData"));
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Check input data.
	 * @return
	 */
	private boolean checkInputData(){
		String ucRuleName = txtName.getText();
		// Stripping all whitespace rejects names made only of spaces, tabs or newlines.
		if(ucRuleName.replaceAll("\\s", "").equals("")){
			Messenger.error(this.getParent(), messages.getString("Error.EmptyUCRuleName"));
			return false;
		}
		
		if(ucRuleAssignRecordList.size() == 0){
			Messenger.error(this.getParent(), messages.getString("Error.EmptyCondition"));
			return false;
		}
		
		if(hasEmptyRow()){
			return false;
		}
		return true;
	}
	
	/**
	 * Set data to UC rule record.
	 */
	private void setDataToUCRuleRecord(){
		// name
		ucRuleRecord.setUCRuleName(txtName.getText());
		
		// status
		if(chkBtnActive.getSelection()){
			ucRuleRecord.setStatus('a');
		}else{
			ucRuleRecord.setStatus('i');
		}
		
		// type
		if(radioImmediate.getSelection()){
			ucRuleRecord.setUcRuleType('i');
		}else if(radioNotSync.getSelection()){
			ucRuleRecord.setUcRuleType('n');
		}else if(radioWaitList.getSelection()){
			ucRuleRecord.setUcRuleType('w');
		}else{
			Logger.getLogger(UCRuleAssignDialog.class).error("Not support other UC rule type.");
		}
	}
	
	/**
	 * Check has this RecFieldCode under the given field or not.
	 * @param fieldId
	 * @param code
	 * @return
	 */
	private boolean alreadyHasRecFieldCode(int fieldId, String code){
		for (int i = 0; i < ucRuleAssignRecordList.size(); i++) {
			UCRuleAssignRecord ucRuleAssignRecord = ucRuleAssignRecordList.get(i);
			// equals is called on the candidate code, so a row whose code is still null never
			// matches.
			if(ucRuleAssignRecord.getFieldId() == fieldId && code.equals(ucRuleAssignRecord.getCode())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Re order condition.
	 * @param startIndex
	 */
	private void reOrderCondition(int startIndex){
		
		// Every row at 1-based position startIndex or later gets its condOrder reduced by one.
		// Callers pass the removed index plus one, which is the position the following row now
		// holds.
		for (int i = 0; i < ucRuleAssignRecordList.size(); i++) {
			UCRuleAssignRecord ucRuleAssignRecord = ucRuleAssignRecordList.get(i);
			int currentOrder = ucRuleAssignRecord.getCondOrder();
			if((i + 1) >= startIndex){
				ucRuleAssignRecord.setCondOrder(currentOrder - 1);
			}
		}
	}
	
	/**
	 * Save datas to database.
	 */
	private void saveDataToDB(){
		// Compares each current row with the old rows by field id and code. A match keeps the
		// stored row and at most updates its order. No match means an insert. Old rows left
		// unmatched are deleted.
		int ucRuleAssignSize = ucRuleAssignRecordList.size();
		int oldUCRuleAssignSize = oldUcRuleAssignRecordList.size();
		for (int i = 0; i < ucRuleAssignSize; i++) {
			UCRuleAssignRecord ucRuleAssignRecord = ucRuleAssignRecordList.get(i);
			boolean insertRecord = true;
			for (int j = 0; j < oldUCRuleAssignSize; j++) {
				UCRuleAssignRecord oldUCRuleAssignRecord = oldUcRuleAssignRecordList.get(j);
				// Rows are matched by content, not by position, so a row that only moved gets an
				// order update rather than a delete and insert.
				if(oldUCRuleAssignRecord.getFieldId() == ucRuleAssignRecord.getFieldId()
					&& oldUCRuleAssignRecord.getCode().equals(ucRuleAssignRecord.getCode())){
					if(oldUCRuleAssignRecord.getCondOrder() != ucRuleAssignRecord.getCondOrder()){
						UCDbConnector.updateUCRuleAssignCondOrder(ucRuleAssignRecord);
					}
					insertRecord =false;
					// Removing the match stops it from pairing with a later row. The size is
					// refreshed because both the inner loop and the delete pass below use it as
					// their bound.
					oldUcRuleAssignRecordList.remove(j);
					oldUCRuleAssignSize = oldUcRuleAssignRecordList.size();
					break;
				}
			}
			if(insertRecord){
				UCDbConnector.insertUCRuleAssignRecord(ucRuleAssignRecord);
			}
		}
		
		// old records left unmatched are no longer assigned
		if(oldUCRuleAssignSize != 0){
			for (int i = 0; i < oldUCRuleAssignSize; i++) {
				UCRuleAssignRecord oldUCRuleAssignRecord = oldUcRuleAssignRecordList.get(i);
				UCDbConnector.deleteUCRuleAssignRecord(oldUCRuleAssignRecord);
			}
		}
		// The rule record is written after all condition changes, inside the same pending
		// transaction.
		UCDbConnector.updateUCRuleRecord(ucRuleRecord);
		// All writes go through this one commit. A failing commit is logged, rolled back and
		// rethrown, so the caller does not show the save-complete message. The rows matched above
		// were taken out of the old list, so it is read again for the next Save.
		try {
			DbParam db = DbConfig.getInstance();
			db.commit();
		}catch(Exception e1){
			Logger.getLogger(UCRuleAssignDialog.class).error("Error while commit.", e1);
			DbConfig.getInstance().rollback();
			oldUcRuleAssignRecordList = UCDbConnector.getUCRuleAssignRecordListFromDB(ucRuleRecord.getUcRuleId());
			throw new RuntimeException(e1);
		}
	}
}
