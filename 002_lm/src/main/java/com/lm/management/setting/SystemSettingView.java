/*
 * Builds the system settings screen: a tab folder with one field-setting tab holding a record-type
 * combo, a record-field combo, a single-selection table shown through a TableViewer, and Add, Edit
 * and Delete buttons. Data flows through static lists shared with DBConnector. The chosen record
 * type fills RecFieldList, which fills the record-field combo, and the field ID stored behind the
 * chosen entry fills FieldSettingList, which becomes the table's input. The controller attaches
 * its handlers through the add...Listener methods and calls createRFNameCombo and createTable to
 * reload. SystemSettingController must have loaded its ResourceBundle before construction.
 */
package com.lm.management.setting;

import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.TableSortColumn;
import com.lm.common.misc.Messenger;

import java.util.ArrayList;
import java.util.ResourceBundle;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class SystemSettingView extends Composite
{
	
	private 	ResourceBundle messages;

	// GUI control components
	private Combo comboRecType = null;
	private Combo comboRFName = null;
	
	private Button addButton;
	private Button editButton;
	private Button deleteButton;
	
	private TableViewer tableViewer;
	private Table table = null;
	private FormData tableFormData;
	
	// Content - Label - Cell Modifier for tableViewer
    private SystemSettingRecordContentProvider   contentProvider;
    private SystemSettingRecordLabelProvider	labelProvider;
    private SystemSettingRecordCellModifier     cellModifier;

    private Composite fieldComposite;
    private Composite systemComposite;
    
	public SystemSettingView(Composite parent, int style) 
	{
		super(parent, style);
		setLayout(new FormLayout());

		// Taken from the controller's static field, so a SystemSettingController must have set it
		// first, or the first getString in createContent throws.
		messages = SystemSettingController.messages;
		
		createContent();

	}

	private void createContent() 
	{
		// Create the tab folder
		CTabFolder tabFolder = new CTabFolder(this, SWT.FLAT | SWT.BORDER);
		tabFolder.setSimple(false);
		FormData tabFormData = new FormData();
		// The folder fills the view with a 5 pixel margin on every side.
		tabFormData.bottom = new FormAttachment(100, -5);
		tabFormData.top = new FormAttachment(0, 5);
		tabFormData.right = new FormAttachment(100, -5);
		tabFormData.left = new FormAttachment(0, 5);
		tabFolder.setLayoutData( tabFormData);	
		
		//Create the field setting tab
		CTabItem fieldTabItem = new CTabItem(tabFolder, SWT.NULL);
		fieldTabItem.setText(messages.getString("FieldSetting"));
		
		fieldComposite = new Composite(tabFolder, SWT.NULL);
		fieldComposite.setLayout( new FormLayout());
		fieldTabItem.setControl(fieldComposite);
		tabFolder.setSelection(0);
		
		//Table
		tableViewer = new TableViewer( fieldComposite, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER | SWT.EMBEDDED );
		table = tableViewer.getTable();
		//create layout of the table
		table.setLayoutData( tableFormData);
		table.setHeaderVisible(true);//display header
		table.setLinesVisible(true);//display table's line
		tableFormData = new FormData();
        // The table spans the tab width less 5 pixels per side. It starts 70 pixels down to leave
        // room for the two combos and ends 50 pixels above the bottom for the button row.
        tableFormData.bottom = new FormAttachment(100, -50);
        tableFormData.right = new FormAttachment(100, -5);
        tableFormData.left = new FormAttachment(0, 5);
        tableFormData.top = new FormAttachment(0, 70);
		table.setLayoutData( tableFormData);
		
		// Add button
		addButton = new Button(fieldComposite, SWT.FLAT);
		FormData leftButtonFormData = new FormData();
		// Add sits 270 to 185 pixels from the right edge (85 wide) and 5 to 29 pixels below the
		// table (24 high). Edit and Delete chain to its right with a 5 pixel gap and the same
		// size, which puts Delete's right edge 5 pixels from the tab's edge.
		leftButtonFormData.left = new FormAttachment(100, -270);
		leftButtonFormData.right = new FormAttachment(100, -185);
		leftButtonFormData.top = new FormAttachment(table, 5, SWT.BOTTOM);
		leftButtonFormData.bottom = new FormAttachment(table, 29, SWT.BOTTOM);
		addButton.setLayoutData( leftButtonFormData);
		
		// Edit button
		editButton = new Button(fieldComposite, SWT.FLAT);
		FormData centerButtonFormData = new FormData();
		centerButtonFormData.left = new FormAttachment(addButton, 5, SWT.RIGHT);
		centerButtonFormData.right = new FormAttachment(addButton, 90, SWT.RIGHT);
		centerButtonFormData.top = new FormAttachment(addButton, 0, SWT.TOP);
		centerButtonFormData.bottom = new FormAttachment(addButton, 0, SWT.BOTTOM);		
		editButton.setLayoutData( centerButtonFormData);
		
		// Delete button
		deleteButton = new Button(fieldComposite, SWT.FLAT);
		FormData rightButtonFormData = new FormData();
		rightButtonFormData.left = new FormAttachment(editButton, 5, SWT.RIGHT);
		rightButtonFormData.right = new FormAttachment(editButton, 90, SWT.RIGHT);
		rightButtonFormData.top = new FormAttachment(editButton, 0, SWT.TOP);
		rightButtonFormData.bottom = new FormAttachment(editButton, 0, SWT.BOTTOM);		
		deleteButton.setLayoutData( rightButtonFormData);
		
		//record type combo and record name type combo
		comboRecType = new Combo(fieldComposite, SWT.READ_ONLY);
        FormData comboFormData = new FormData();
        comboFormData.right = new FormAttachment(100, -5);
        // The record-type combo is 295 pixels wide, 5 from the right edge, in the 10 to 34 pixel
        // band. The record-field combo below takes 39 to 63, just above the table at 70.
        comboFormData.top = new FormAttachment(0, 10);
        comboFormData.left = new FormAttachment(100, -300);
        comboFormData.bottom = new FormAttachment(0, 34);
        comboRecType.setLayoutData( comboFormData);
        comboRecType.add(messages.getString("recTypeA"));	
        // Each localized label is the key for its one-letter type code, so getSelectRecTypeCombo
        // can turn the displayed text back into the code.
        comboRecType.setData(messages.getString("recTypeA"),"a");
        comboRecType.add(messages.getString("recTypeB"));	
        comboRecType.setData(messages.getString("recTypeB"),"b");
        comboRecType.add(messages.getString("recTypeH"));	
        comboRecType.setData(messages.getString("recTypeH"),"h");
        comboRecType.add(messages.getString("recTypeI"));	
        comboRecType.setData(messages.getString("recTypeI"),"i");
        comboRecType.add(messages.getString("recTypeP"));	
        comboRecType.setData(messages.getString("recTypeP"),"p");
        // Preselecting the first type lets createRFNameCombo at the end of this method load fields
        // before the user chooses anything.
        comboRecType.select(0);
		
        Label label = new Label(fieldComposite, SWT.NULL);
        FormData labelFormData = new FormData();
        // The label ends 10 pixels left of the record-type combo and sits 13 pixels down to line
        // up with its text.
        labelFormData.right = new FormAttachment(comboRecType, -10, SWT.DEFAULT);
        labelFormData.top = new FormAttachment(0, 13);
        label.setLayoutData( labelFormData);
        label.setText(messages.getString("textRecType"));
        
        //set up table

        //initialize providers
        contentProvider = new SystemSettingRecordContentProvider();
        labelProvider = new SystemSettingRecordLabelProvider();
        cellModifier = new SystemSettingRecordCellModifier(tableViewer);
        
		TableColumn[] tableColumns = new TableColumn[5];
		
		// Columns 0 and 1 (field ID) start at zero width, so only code, description and editable
		// are visible at first; every column stays resizable.
		tableColumns[0] = new TableColumn(table, SWT.LEFT);
		tableColumns[0].setWidth(0);
		tableColumns[0].setResizable(true);
		
		tableColumns[1] = new TableColumn(table, SWT.LEFT);
		tableColumns[1].setResizable(true);
		tableColumns[1].setWidth(0);
		tableColumns[1].setText(messages.getString("fieldID"));
		
		tableColumns[2] = new TableColumn(table, SWT.LEFT);
		tableColumns[2].setResizable(true);
		tableColumns[2].setWidth(250);
		tableColumns[2].setText(messages.getString("code"));
		
		tableColumns[3] = new TableColumn(table, SWT.LEFT);
		tableColumns[3].setResizable(true);
		tableColumns[3].setWidth(250);
		tableColumns[3].setText(messages.getString("description"));
		
		tableColumns[4] = new TableColumn(table, SWT.LEFT);
		tableColumns[4].setResizable(true);
		tableColumns[4].setWidth(250);
		tableColumns[4].setText(messages.getString("editable"));
		
		// Editor slots match column indexes, and PROPS supplies the property name per column that
		// the viewer passes to the cell modifier.
		tableViewer.setCellEditors(getEditors());
	    tableViewer.setContentProvider(contentProvider);
	    tableViewer.setLabelProvider(labelProvider);
	    tableViewer.setCellModifier(cellModifier);
	    tableViewer.setColumnProperties(FieldSettingRecord.PROPS);
	    
		//record name combo box
		comboRFName = new Combo(fieldComposite, SWT.READ_ONLY);
        FormData comboRFNameData = new FormData();
        comboRFNameData.right = new FormAttachment(100, -5);
        comboRFNameData.top = new FormAttachment(0, 39);
        comboRFNameData.left = new FormAttachment(100, -300);
        comboRFNameData.bottom = new FormAttachment(0, 63);
        comboRFName.setLayoutData( comboRFNameData);
        
        ConfigGui.setControlProperties(this);
        ConfigGui.setCTabFolderOption(tabFolder, 1);
		
        // Only the code, description and editable columns are handed to the sorter; the hidden
        // columns 0 and 1 are not.
        TableSortColumn sort = TableSortColumn.prepareSortTable(table, tableColumns[2]);
		sort.setColumnText(tableColumns[2]);
		sort.setColumnText(tableColumns[3]);
		sort.setColumnText(tableColumns[4]);
		
		// Fills the field combo for the preselected type, then the table for its first field, so
		// the screen opens populated.
		createRFNameCombo();
		createTable();
		
		// The ampersand marks the following letter as the button's keyboard mnemonic.
		addButton.setText("&Add");
		editButton.setText("&Edit");
		deleteButton.setText("&Delete");
	}
	
	//get editors for each table cell
    private CellEditor[] getEditors()
    {
        // Slot 0 is null so the hidden first column cannot be edited in place; the other four
        // columns use text editors.
        CellEditor[] editors = new CellEditor[5];
        editors[0] = null;
        editors[1] = new TextCellEditor(table);
        editors[2] = new TextCellEditor(table);
        editors[3] = new TextCellEditor(table);
        editors[4] = new TextCellEditor(table);
        return editors;
    }
    
	void clearData() 
	{
		// FieldSettingList is a shared static list, so it is emptied before every reload of the
		// table.
		table.redraw();
		FieldSettingList.clear();
	}
    
	public void createRFNameCombo()
	{
		// Both the combo and RecFieldList are cleared before loadRecField fills the list for the
		// chosen type, so entries from the previous type do not remain.
		comboRFName.removeAll();
		RecFieldList.clear();
		DBConnector.loadRecField(getSelectRecTypeCombo());
		for (int i = 0; i < RecFieldList.count(); i++) {
			// Each entry shows "name - description" and stores the field ID as a String under that
			// text. For a field with ID 7 named CODE and described as Status, "CODE - Status" maps
			// to "7", which getSelectRFNameCombo returns.
			comboRFName.add(RecFieldList.get(i).getRfName()
					+ " - " + RecFieldList.get(i).getDescription());
			comboRFName.setData(RecFieldList.get(i).getRfName()
					+ " - " + RecFieldList.get(i).getDescription(),
					RecFieldList.get(i).getFieldID() + "");
		}
		// With no fields loaded this selects nothing and no data stands behind the combo text, so
		// getSelectRFNameCombo returns null and createTable disables Add.
		comboRFName.select(0);
	}
	
	/**
	 * All buttons are re-enabled first (Add only when the record type has a field), then Edit
	 * and Delete are disabled below if the reload leaves no rows. Button state thus always
	 * follows the current contents.
	 */
	public void createTable() 
	{
		// Holds the field ID string stored behind the chosen combo entry; null when none is
		// chosen.
		String rfName = this.getSelectRFNameCombo();
		addButton.setVisible(true);
		addButton.setEnabled(rfName != null);
		editButton.setEnabled(true);
		deleteButton.setEnabled(true);
		
		this.clearData();

		// load the field setting array
		if (rfName != null && DBConnector.loadRecFieldCode(
				rfName) == false) {
			Messenger.error(getShell(), "management.setting",
					"SQLException on " +
					"SELECT * FROM CIRCITEMSTATUS @CircItemStatus.refreshData()");
		}
		tableViewer.setInput(FieldSettingList.list());
		
		// Edit and Delete act on a selected row, so they are disabled when there is no row to
		// select; Add keeps the state set above.
		if(FieldSettingList.count() == 0) {
			editButton.setEnabled(false);
			deleteButton.setEnabled(false);
		}

		tableViewer.refresh();
		table.redraw();
	}
	
	public char getSelectRecTypeCombo() 
	{
		// Looks up the code stored under the displayed label: choosing the recTypeB text yields
		// "b" and so 'b'.
		return comboRecType.getData(comboRecType.getText()).toString().charAt(0);
	}
	public String getSelectRFNameCombo() 
	{
		Object data = comboRFName.getData(comboRFName.getText());
		// Null when no data is stored under the current text, as when the combo has no entries.
		return data == null ? null : data.toString();
	}
	public void addComboBoxRFNameListener( SelectionListener e ) 
	{
		if (comboRFName == null)
			return;
		comboRFName.addSelectionListener(e);
	}
	public int getSelectTableRow() 
	{
		// -1 when no row is selected.
		return table.getSelectionIndex();
	}
    /**
     * Precondition: a row must be selected, since the selection index is used directly as the
     * FieldSettingList index. The record is wrapped in a one-element list, which the controller
     * reads at element 0 and passes to FieldSettingDlg.
     */
    public ArrayList<FieldSettingRecord> getDataTableRow() 
    {
    	ArrayList<FieldSettingRecord> result = new ArrayList<FieldSettingRecord>(0);    	
    	result.add( FieldSettingList.get(getSelectTableRow()));
    	return result;
    }   
	public void addComboBoxRecTypeListener( SelectionListener e ) 
	{
		comboRecType.addSelectionListener(e);
	}
	/**
	 * These registration methods let the controller attach its handlers without reaching the
	 * widgets directly.
	 */
	void addAddSelectionListenner(SelectionListener listener){
		addButton.addSelectionListener(listener);
	}
	void addEditSelectionListener(SelectionListener listener) {
		editButton.addSelectionListener(listener);
	}
	void addDeleteSelectionListener(SelectionListener listener) {
		deleteButton.addSelectionListener(listener); 
	}
	void addTableSelectionListener(SelectionListener listener){
		table.addSelectionListener(listener);
	}
}
