package com.lm.catalogue.settings;

import com.lm.catalogue.settings.accesspoint.AccessPointController;
import com.lm.catalogue.settings.localtag.LocalTagController;
import com.lm.catalogue.settings.substituteword.SubstituteWordController;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.dboperator.AccesspointOperator;
import com.lm.common.misc.Messenger;

import java.util.ArrayList;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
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

// Display all the widget instances
class SettingsView extends Composite {

	// Declare SWT components
	private Combo comboChooser;
	private Combo comboType;
	private Button addButton;
	private Button editButton;
	private Button deleteButton;
	private TableViewer tableViewer;
	/**
	 * These are both the item positions in comboChooser and the case labels in createTable and
	 * SettingsController. They must stay contiguous from 0 because each is used as the insert
	 * index in comboChooser.add.
	 */
	static final int ACCESS_POINT = 0;
	static final int LOCAL_TAG_A = 1;
	static final int LOCAL_TAG_B = 2;
	static final int LOCAL_TAG_H = 3;
	static final int SUBSTITUTE_WORD = 4;

	// Declare SWT instance for table configuration.
	private Table table = null;

	// Declare instance which help to use to operate with data table.
	private SubstituteWordController substituteView;

	// Declare instance which help to use to operate with data table.
	private LocalTagController authLocalTagView;
	private LocalTagController bibLocalTagView;
	private LocalTagController holdLocalTagView;

	// Declare instance which help to use to operate with combo box
	private AccessPointController accessPointView = null;

	/**
	 * Static and reset by each constructor. checkPermission sets it to 2 when the access point
	 * list is denied while it was also the previous choice, and counts it up to 2 when the list it
	 * rolls back to is denied too; the next createTable call then takes the default branch.
	 */
	private static int countAccess = 0;
	// Declare ArrayList instance which help to keep dataTable in order to
	// 1. add, edit data, 2. for initialize table header.
	private ArrayList dataArray = new ArrayList(0);

	private FormData tableFormData;

	// Constructor
	SettingsView(Composite parent, int style) {		
		super(parent, style);
		countAccess = 0;
		createContents();
	}

	// Initialize Layout, Widget and Data
	private void createContents() {

		// Default background color of content panel
		this.setBackground(Config.getTheme().getBgBase());

		// Define Layout
		FormLayout formLayout = new FormLayout();
		formLayout.spacing = 5;
		formLayout.marginWidth = 5;
		formLayout.marginHeight = 5;

		// Attach Layout
		this.setLayout(formLayout);

		// Create 1st button (Add Button)
		addButton = new Button(this, SWT.FLAT);
		addButton.setFont(Config.getTheme().getFontBold());
		addButton.setText("&Add");

		// Create right constraint for show alignment of 1st button
		FormData leftButtonFormData = new FormData();
		// Offsets are from the right edge: Add spans 300 to 205 px, Edit 200 to 105 and Delete 100
		// to 5. Each button is 95 px wide with 5 px between them.
		leftButtonFormData.left = new FormAttachment(100, -300);
		leftButtonFormData.right = new FormAttachment(100, -205);
		leftButtonFormData.bottom = new FormAttachment(100, -5);

		// Attach constraint
		addButton.setLayoutData(leftButtonFormData);

		// Create 2nd button (Edit Button)
		editButton = new Button(this, SWT.FLAT);
		editButton.setFont(Config.getTheme().getFontBold());
		editButton.setText("&Edit");

		// Create right constraint for show alignment of 2nd button
		FormData centerButtonFormData = new FormData();
		centerButtonFormData.left = new FormAttachment(100, -200);
		centerButtonFormData.right = new FormAttachment(100, -105);
		centerButtonFormData.bottom = new FormAttachment(100, -5);

		// Attach constraint
		editButton.setLayoutData(centerButtonFormData);

		// Create 3rd button ( Delete Button )
		deleteButton = new Button(this, SWT.FLAT);
		deleteButton.setFont(Config.getTheme().getFontBold());
		deleteButton.setText("&Delete");

		// Create right constraint for show alignment of 3rd button
		FormData rightButtonFormData = new FormData();
		rightButtonFormData.left = new FormAttachment(100, -100);
		rightButtonFormData.right = new FormAttachment(100, -5);
		rightButtonFormData.bottom = new FormAttachment(100, -5);

		// Attach constraint
		deleteButton.setLayoutData(rightButtonFormData);

		// Create combo box that can select data type
		comboChooser = new Combo(this, SWT.READ_ONLY);

		// Create right constraint for show alignment of combo box
		FormData comboFormData = new FormData();
		comboFormData.right = new FormAttachment(100, -5);
		comboFormData.top = new FormAttachment(0, 10);
		comboFormData.left = new FormAttachment(100,-300);
		// The chooser is 300 px wide and 24 px high (top 10, bottom 34); comboType sits at 39 to
		// 63 just below it.
		comboFormData.bottom = new FormAttachment(0, 34);

		// Attach constraint
		comboChooser.setLayoutData(comboFormData);

		// Add data to combo box
		comboChooser.add(SettingsController.messages.getString("combo_accesspoint"), ACCESS_POINT);
		// Each item is inserted at the index of its constant, so the selection index equals the
		// constant. An insert index past the current item count throws, so the order of these
		// calls matters.
		comboChooser.add(SettingsController.messages.getString("combo_localtag_a"), LOCAL_TAG_A);
		comboChooser.add(SettingsController.messages.getString("combo_localtag_b"), LOCAL_TAG_B);
		comboChooser.add(SettingsController.messages.getString("combo_localtag_h"), LOCAL_TAG_H);
		comboChooser.add(SettingsController.messages.getString("combo_substitute_word"), SUBSTITUTE_WORD);
		
		// Create label which is show right corner of combo box
		comboChooser.select( SettingsController.comboBoxChooserIndex );	
		Label label = new Label(this, SWT.NONE);

		// Create constraint for label
		FormData labelFormData = new FormData();
		labelFormData.right = new FormAttachment(comboChooser, -10, SWT.DEFAULT);
		labelFormData.top = new FormAttachment(0, 13);

		// Attach label
		label.setLayoutData(labelFormData);
		label.setBackground(Config.getTheme().getBgBase());
		label.setText(SettingsController.messages.getString("label_chooser"));
		
		// Create Table composition
		// Create constraint for table
		tableFormData = new FormData();
		tableFormData.bottom = new FormAttachment(100, -50);
		tableFormData.right = new FormAttachment(100, -5);
		tableFormData.left = new FormAttachment(0, 5);
		// Top 70 leaves room for both combo boxes, and bottom -50 leaves room for the button row.
		tableFormData.top = new FormAttachment(0, 70);

		tableViewer = new TableViewer(this, 16844804);
		table = tableViewer.getTable();
		
		table.setLayoutData(tableFormData);
		table.setFont(Config.getTheme().getFontText());
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		// This runs inside the constructor, so comboType and the access point controller exist
		// before SettingsController registers its listeners.
		createTable();
	}

	/******************************************************************************
	 * All Functions
	 ******************************************************************************/
	// Common Functions

	// Remove all the columns of the table and clear its data
	void clearData() {
		// Always disposes column 0, since the remaining columns shift down after each dispose.
		while (table.getColumnCount() > 0) {
			TableColumn column = table.getColumn(0);
			column.dispose();
		}
		table.redraw();

		// Remove all elements from the Table View's data array
		dataArray.clear();
	}

	// permission check
	private boolean checkPermission(int permissionId, String permissionMsg){
		// When the session lacks the permission, this shows a warning, disables all three buttons
		// and returns false.
		if (! LmSession.hasPermission(permissionId)) {
			Messenger.showCustom(null,SWT.ICON_WARNING  | SWT.OK			,	SettingsController.messages.getString("TITLE_MSG_WARNING"), 				SettingsController.messages.getString(permissionMsg));			
			// Denied while the previous choice was also the access point list, there is nothing to
			// roll back to. countAccess is set to 2, so the next createTable call falls to the
			// default branch.
			if ( SettingsController.comboBoxChooserIndex == ACCESS_POINT && 	SettingsController.comboBoxChooserIndexPrev == ACCESS_POINT ){
				countAccess = 2;
				addButton.setEnabled(false);
				editButton.setEnabled(false);
				deleteButton.setEnabled(false);
				return false;
			}					
			countAccess ++;			
			// Both indexes end equal to the previous choice; for example, index 1 with previous 0
			// leaves both at 0. The combo is then reselected and the table rebuilt for that
			// choice, which may itself be denied.
			SettingsController.comboBoxChooserIndex 	= SettingsController.comboBoxChooserIndexPrev;
			SettingsController.comboBoxChooserIndexPrev = SettingsController.comboBoxChooserIndex;
			comboChooser.select(SettingsController.comboBoxChooserIndex);
			createTable();
			addButton.setEnabled(false);
			editButton.setEnabled(false);
			deleteButton.setEnabled(false);
			return false;
		}
		return true;
	}
	// Create Table
	public void createTable() {	
		// 999 matches no case, so the switch takes the default branch. That branch resets both
		// indexes to 0 and leaves the table empty with Add disabled.
		if (countAccess >= 2) {
			SettingsController.comboBoxChooserIndex = 999;
			countAccess =0;
		}	
		// Buttons are re-enabled here; each branch and the empty-data check below may disable them
		// again.
		addButton.setVisible(true);
		addButton.setEnabled(true);
		editButton.setEnabled(true);
		deleteButton.setEnabled(true);
		deleteButton.setText("&Delete");

		//create combo type select box
		if ( comboType == null ) {
			//instance of access point controller					
			ArrayList menu = new ArrayList(0);	
			// Built once, on the first call. menu is filled by createSelectBox and its entries
			// become comboType's items; the controller keeps the shared table, viewer and
			// dataArray.
			accessPointView = new AccessPointController(table,tableViewer,dataArray);
			accessPointView.createSelectBox(menu);
			comboType = new Combo(this, SWT.READ_ONLY);
			
			FormData comboTypeData = new FormData();
			comboTypeData.right = new FormAttachment(100, -5);
			comboTypeData.top = new FormAttachment(0, 39);
			comboTypeData.left = new FormAttachment(100,-300);
			comboTypeData.bottom = new FormAttachment(0, 63);
							
			comboType.setLayoutData(comboTypeData);
			for (int i = 0; i < menu.size(); i++) {
				comboType.add(menu.get(i).toString());
			}
			// Preselects the second entry, because getSelectSearchTypeCombo needs an entry
			// selected and getItem(-1) throws.
			comboType.select(1);
		}
		// Hidden for every list except the access point one.
		comboType.setVisible(false);		
		switch (SettingsController.comboBoxChooserIndex) {
		case ACCESS_POINT:
			// Each branch resets countAccess only after its permission check passes, so a second
			// denial in a row brings it to 2 and the next createTable call ends the fallback.
			if (!checkPermission(23, "PERMISSION_ACCESSPOINT_DENIED"))		return;					
			countAccess = 0;
			// Clear all the records
			clearData();					
			if (accessPointView == null) {		
				comboType.setVisible(true);
			}			
			else {	
				comboType.setVisible(true);
				accessPointView.refreshView();
			}
			break;			
		case LOCAL_TAG_A:
			if (!checkPermission(211, "PERMISSION_LOCALTAG_DENIED"))		return;	
			countAccess = 0;
			// Clear all the records
			clearData();					
			if (authLocalTagView == null) {
				// If item 'Local tag A' is selected for the first time,
				// Create a Item 'Local tag A' class
				authLocalTagView = new LocalTagController(table, tableViewer,dataArray, 'a');
			}else {
				// Item 'Local tag A' was selected before,
				// just refresh the view
				authLocalTagView.refreshView();
			}
			break;			
		case LOCAL_TAG_B:
			if (!checkPermission(211, "PERMISSION_LOCALTAG_DENIED"))		return;	
			countAccess = 0;
			// Clear all the records
			clearData();					
			if (bibLocalTagView == null) {
				// If item 'Local tag B' is selected for the first time,
				// Create a Item 'Local tag B' class
				bibLocalTagView = new LocalTagController(table, tableViewer,dataArray, 'b');
			}else {
				// Item 'Local tag B' was selected before,
				// just refresh the view
				bibLocalTagView.refreshView();
			}
			break;			
		case LOCAL_TAG_H:
			if (!checkPermission(211, "PERMISSION_LOCALTAG_DENIED"))		return;	
			countAccess = 0;
			// Clear all the records
			clearData();					
			if (holdLocalTagView == null) {
				holdLocalTagView = new LocalTagController(table, tableViewer,dataArray, 'h');
			}else {
				holdLocalTagView.refreshView();
			}
			break;
		case SUBSTITUTE_WORD:
			if (!checkPermission(22, "PERMISSION_SUBWORD_DENIED"))		return;	
			countAccess = 0;
			// Clear all the records
			clearData();					
			if (substituteView == null) {
				substituteView = new SubstituteWordController(table, tableViewer,dataArray);
			}else {
				substituteView.refreshView();
			}
			// Substitute words cannot be added from here, since SettingsController.addData has no
			// case for them, and Delete is relabelled Clear.
			addButton.setVisible(false);
			deleteButton.setText("&Clear");
			break;			
		default:
			countAccess = 0;
			SettingsController.comboBoxChooserIndex = 0;
			SettingsController.comboBoxChooserIndexPrev = 0;
			addButton.setEnabled(false);
			clearData();
			break;
		}

		// The controllers fill the shared dataArray; with no rows there is nothing to edit or
		// delete.
		if (dataArray.isEmpty()) {
			editButton.setEnabled(false);
			deleteButton.setEnabled(false);
		}	
		tableViewer.refresh();
		
	}

	public AccessPointController getAccessPointController() {
		return accessPointView;
	}

	public int getSelectTypeComboBoxChooser(){
		return comboChooser.getSelectionIndex();
	}
	
	public String getSelectSearchTypeCombo() {
		// Throws if comboType has no selection.
		return comboType.getItem(comboType.getSelectionIndex());
	}
	
	public void addComboBoxType( SelectionListener a_seleListener ) {
		// comboType is created by the first createTable call; a listener passed before that is
		// dropped.
		if ( comboType == null) return;
		comboType.addSelectionListener( a_seleListener);
	}
	
	public void setAccessPointParameter(String str) {
		if (accessPointView != null) {
			// Clear all the records
			clearData();		
			// When setType rejects the chosen type, the next entry is selected and tried once.
			// Combo.select ignores an index past the last item, so on the last entry the same type
			// is tried again.
			if ( !accessPointView.setType(AccesspointOperator.getRecSearchType(str))) {
				comboType.select(comboType.getSelectionIndex()+1);
				accessPointView.setType(AccesspointOperator.getRecSearchType(comboType.getItem(comboType.getSelectionIndex())));
			}
			accessPointView.refreshView();
			tableViewer.refresh();
		}
	}
	
	// return selected table index
	public int getSelectTableRow(){
		return table.getSelectionIndex();
	}

	public ArrayList getDataTableRow(){
		ArrayList a_data = new ArrayList(0);
		// Wraps only the selected row. Callers check the selection first, because index -1 would
		// throw.
		a_data.add( dataArray.get( getSelectTableRow()) );
		return a_data;
	}
	// Add listener which event is selecting from combo box
	public void addComboBoxChooser( SelectionListener a_seleListener) {
		comboChooser.addSelectionListener( a_seleListener);
	}
	@Override
	public void dispose() {		
		super.dispose();
	}
	@Override
	protected void checkSubclass () {
	}

	void addAddSelectionListenner(SelectionListener listener){
		addButton.addSelectionListener(listener);
	}
	void addEditSelectionListener(SelectionListener listener){
		editButton.addSelectionListener(listener);
	}
	void addDeleteSelectionListener(SelectionListener listener){
		deleteButton.addSelectionListener(listener);
	}	
	void addTableSelectionListener(SelectionListener listener){
		table.addSelectionListener(listener);
	}
}
