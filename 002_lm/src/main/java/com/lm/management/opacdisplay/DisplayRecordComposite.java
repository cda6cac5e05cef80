/*
 * Builds an editable table of DisplayRecord rows for one record type, with Add, Edit and Del
 * buttons and Up/Down arrows beside it. The table is a JFace TableViewer whose input is the list
 * held in data. Each button handler changes that same list in place and then refreshes the viewer,
 * so the viewer and getTableData see the same rows. Add and Edit open a DisplayRecordDlg on the
 * list, while delete and the two moves rewrite every record's order from 1. Changes set isChange
 * and clear OpacDisplayController.isSave, and checkEnableButton keeps the button states in step
 * with the selected row.
 */
package com.lm.management.opacdisplay;

import com.lm.catalogue.settings.DisplayRecordCellModifier;
import com.lm.catalogue.settings.DisplayRecordContentProvider;
import com.lm.catalogue.settings.DisplayRecordLabelProvider;
import com.lm.common.config.Config;
import com.lm.common.lmoperator.view.ImageOperator;
import com.lm.common.misc.Messenger;
import com.swtdesigner.SWTResourceManager;

import java.util.ArrayList;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Create new display record's composite
 */
public class DisplayRecordComposite extends Composite {
	/**
	 * Property names for the columns; their place in PROPS matches the column index used by the
	 * label provider and by the editors array.
	 */
	static final String ORDER = "Order";
	static final String FIELD_NAME = "Field name";
	static final String TAG =  "Tag";
	static final String SUBFIELD_LIST = "Subfield list";
	static final String INDEX = "Index";
	static final String ENG_DESC = "Eng desc";
	static final String THAI_DESC = "Thai desc";
	static final String SHOW_TYPE = "Show type";

	/**
	 * Index 0 is an empty property for the hidden leading column, so PROPS[i] names column i for i
	 * from 1 to 8.
	 */
	static final String[] PROPS = {"", ORDER, FIELD_NAME, TAG,
		SUBFIELD_LIST, INDEX, ENG_DESC, THAI_DESC, SHOW_TYPE };
	/**
	 * Record type code: 'b', 'i' and 'o' choose the group title, 'o' also disables Add, and 'b'
	 * together with dspType 0 shows the Tag and Subfield list columns.
	 */
	private final char recordType;
	
	/**
	 * Display type, passed on to each DisplayRecordDlg; only 0 with record type 'b' gives the
	 * layout where Tag and Subfield list are visible.
	 */
	private final int dspType;
	/**
	 * Backing list for the viewer; all handlers mutate this one instance before refreshing, and
	 * getTableData returns the same object.
	 */
	private ArrayList<DisplayRecord> data = new ArrayList<DisplayRecord>(0);
	private Button upButton ,downButton, delButton,editButton ;
	private TableViewer tv;
	private DisplayRecordContentProvider contentProvider;
	private DisplayRecordLabelProvider labelProvider;
	private DisplayRecordCellModifier cellModifier;
	// status for check data have change
	boolean isChange = false;

	boolean isMove = false;
	DisplayRecord dspRecord;

	/**
	 * Initialize the display record composite for the given record type and display type.
	 */
	DisplayRecordComposite(Composite parent, int style,final char recordType,final int dspType) {
   	 super(parent, style);
   	 // FillLayout makes the single group below fill the whole composite.
   	 this.setLayout(new FillLayout());
		this.recordType = recordType;
		this.dspType = dspType;
		Group displayGroup = new Group(this, SWT.NONE);
		displayGroup.setBackground(Config.getTheme().getBgBase());
		FormLayout displayGroupFormLayout = new FormLayout();
		// A FormLayout with 5 px spacing and margins; every child position below is a pixel offset
		// from the group's top, left or right edge.
		displayGroupFormLayout.spacing=5;
		displayGroupFormLayout.marginWidth=5;
		displayGroupFormLayout.marginHeight=5;
		displayGroup.setLayout(displayGroupFormLayout);
		
		displayGroup.setFont(Config.getTheme().getFontText());
		// Any record type other than 'b', 'i' or 'o' leaves the group without a title.
		if (recordType == 'b') displayGroup.setText(OpacDisplayController.messages.getString("type_biblographic"));
		else if (recordType == 'i') displayGroup.setText(OpacDisplayController.messages.getString("type_item"));
		else if (recordType == 'o') displayGroup.setText(OpacDisplayController.messages.getString("type_order"));
		// SWT.SINGLE allows one selected row at most, so the selection arrays read by the handlers
		// hold at most one index.
		tv = new TableViewer(displayGroup, SWT.CENTER | SWT.FULL_SELECTION | SWT.BORDER | SWT.SINGLE);
		final Table table = tv.getTable();
		final FormData tableFormData = new FormData();
		// FormAttachment(0,100,125) means 0% of the height plus 125 px, so the table is 125 px
		// tall. Its right edge stops 80 px short of the group, leaving a strip for the buttons.
		tableFormData.bottom = new FormAttachment(0,100,125);
		tableFormData.top = new FormAttachment(0,100,0);
		tableFormData.right = new FormAttachment(100,100,-80);
		tableFormData.left = new FormAttachment(0,100,0);
		table.setLayoutData(tableFormData);
		table.setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 10, SWT.NORMAL));
		final Button addButton = new Button(displayGroup, SWT.FLAT);
		addButton.setFont(Config.getTheme().getFontBold());
		final FormData addButtonFormData = new FormData();
		// Add takes y = 0 to 24 of the strip; Edit, Del and the arrow pair stack below at 29–53,
		// 58–82 and 87–111, each 5 px apart.
		addButtonFormData.top = new FormAttachment(0,100,0);
		addButtonFormData.bottom = new FormAttachment(0,100,24);
		addButtonFormData.left = new FormAttachment(table,0);
		addButtonFormData.right = new FormAttachment(100,100,0);
		addButton.setLayoutData(addButtonFormData);
		addButton.setText("Add");
		editButton = new Button(displayGroup, SWT.FLAT);
		editButton.setEnabled(false);
		editButton.setFont(Config.getTheme().getFontBold());
		final FormData editButtonFormData = new FormData();
		editButtonFormData.bottom = new FormAttachment(0,100,53);
		// Edit copies Add's left and right edges, so both buttons have the same width.
		editButtonFormData.right = new FormAttachment(addButton,0,SWT.RIGHT);
		editButtonFormData.top = new FormAttachment(0,100,29);
		editButtonFormData.left = new FormAttachment(addButton,0,SWT.LEFT);
		editButton.setLayoutData(editButtonFormData);
		editButton.setText("Edit");
		delButton = new Button(displayGroup, SWT.FLAT);
		delButton.setFont(Config.getTheme().getFontBold());
		final FormData delButtonFormData = new FormData();
		delButtonFormData.top = new FormAttachment(0,100,58);
		delButtonFormData.bottom = new FormAttachment(0,100,82);
		delButtonFormData.left = new FormAttachment(table,0);
		delButtonFormData.right = new FormAttachment(100,100,0);
		delButton.setLayoutData(delButtonFormData);
		delButton.setText("Del");
		delButton.setEnabled(false);
		upButton = new Button(displayGroup,SWT.FLAT);
		final FormData upButtonFormData=new FormData();
		
		upButton.setImage(ImageOperator.loadCommonImage("arrowUp", "gif"));
		upButtonFormData.bottom = new FormAttachment(0,100,111);
		upButtonFormData.top = new FormAttachment(0,100,87);
		upButtonFormData.left = new FormAttachment(table,0);
		// Up takes the left part of the strip, ending 40 px from the group's right edge, and Down
		// fills the rest starting from Up's right edge.
		upButtonFormData.right = new FormAttachment(100,100,-40);
		upButton.setLayoutData(upButtonFormData);
		upButton.setEnabled(false);
		downButton = new Button(displayGroup,SWT.FLAT);
		downButton.setImage(ImageOperator.loadCommonImage("arrowDown", "gif"));
		
		FormData downButtonFormData = new FormData();
		downButtonFormData.bottom = new FormAttachment(0,100,111);
		downButtonFormData.top = new FormAttachment(0,100,87);
		downButtonFormData.left = new FormAttachment(upButton,0);
		downButtonFormData.right = new FormAttachment(100,100,0);
		downButton.setLayoutData(downButtonFormData);
		downButton.setEnabled(false);
		CellEditor editors[] = new CellEditor[9];
		// Column 0 gets no editor, so the hidden leading column cannot be edited; columns 1 to 8
		// each get a text editor.
		editors[0] = null;
		editors[1] = new TextCellEditor(table);
		
		editors[2] = new TextCellEditor(table);
		editors[3] = new TextCellEditor(table);
		editors[4] = new TextCellEditor(table);
		editors[5] = new TextCellEditor(table);
		editors[6] = new TextCellEditor(table);
		editors[7] = new TextCellEditor(table);
		editors[8] = new TextCellEditor(table);
		// Create the content provider
		contentProvider = new DisplayRecordContentProvider();

		// Create the label provider
		labelProvider = new DisplayRecordLabelProvider();
		
		cellModifier = new DisplayRecordCellModifier(tv);
		// Editors are matched to columns by index, so this array, PROPS and the columns built
		// below must stay the same length and order.
		tv.setCellEditors(editors);
		// Set the content provider, label provider, and cell modifier
		tv.setContentProvider(contentProvider);
		tv.setLabelProvider(labelProvider);
		tv.setCellModifier(cellModifier);

		// Set the input to the display record list
		tv.setInput(data);
		
		// Set the column properties
		tv.setColumnProperties(PROPS);
		// Nine columns, to match the nine editors and PROPS entries. Column 0 has width 0 in every
		// branch, so it stays out of view.
		final TableColumn[] tableColumns=new TableColumn[9];
		// Only dspType 0 with record type 'b' shows Tag (60 px) and Subfield list (110 px). Every
		// other case sets those two widths to 0 and widens both descriptions to 200 px.
		if(dspType == 0){
			if(recordType == 'b'){
				tableColumns[0]=new TableColumn(table, SWT.LEFT);
				tableColumns[0].setWidth(0);
				tableColumns[0].setResizable(true);			
				
				tableColumns[1]=new TableColumn(table, SWT.LEFT);
				tableColumns[1].setResizable(true);
				tableColumns[1].setWidth(50);
				tableColumns[1].setText(OpacDisplayController.messages.getString("label_order"));				
				
				tableColumns[2]=new TableColumn(table, SWT.LEFT);	
				tableColumns[2].setResizable(true);
				tableColumns[2].setWidth(100);
				tableColumns[2].setText(OpacDisplayController.messages.getString("label_fieldName"));
				
				tableColumns[3]=new TableColumn(table, SWT.LEFT);
				tableColumns[3].setResizable(true);
				tableColumns[3].setWidth(60);
				tableColumns[3].setText(OpacDisplayController.messages.getString("label_tag"));
				
				tableColumns[4]=new TableColumn(table, SWT.LEFT);		
				tableColumns[4].setResizable(true);
				tableColumns[4].setWidth(110);
				tableColumns[4].setText(OpacDisplayController.messages.getString("label_subfieldList"));
				
				tableColumns[5]=new TableColumn(table, SWT.LEFT);		
				tableColumns[5].setResizable(true);
				tableColumns[5].setWidth(50);
				tableColumns[5].setText(OpacDisplayController.messages.getString("label_index"));				
				
				tableColumns[6]=new TableColumn(table, SWT.LEFT);
				tableColumns[6].setResizable(true);
				tableColumns[6].setWidth(120);
				tableColumns[6].setText(OpacDisplayController.messages.getString("label_enDescription"));								
				
				tableColumns[7]=new TableColumn(table, SWT.LEFT);
				tableColumns[7].setResizable(true);
				tableColumns[7].setWidth(120);
				tableColumns[7].setText(OpacDisplayController.messages.getString("label_thDescription"));
				
				tableColumns[8]=new TableColumn(table, SWT.LEFT);
				tableColumns[8].setResizable(true);
				tableColumns[8].setWidth(140);
				tableColumns[8].setText(OpacDisplayController.messages.getString("label_show"));				
			}
			else{
				tableColumns[0]=new TableColumn(table, SWT.LEFT);
				tableColumns[0].setWidth(0);
				tableColumns[0].setResizable(true);			
				
				tableColumns[1]=new TableColumn(table, SWT.LEFT);
				tableColumns[1].setResizable(true);
				tableColumns[1].setWidth(50);
				tableColumns[1].setText(OpacDisplayController.messages.getString("label_order"));				
				
				tableColumns[2]=new TableColumn(table, SWT.LEFT);	
				tableColumns[2].setResizable(true);
				tableColumns[2].setWidth(110);
				tableColumns[2].setText(OpacDisplayController.messages.getString("label_fieldName"));
				
				tableColumns[3]=new TableColumn(table, SWT.LEFT);
				tableColumns[3].setResizable(true);
				tableColumns[3].setWidth(0);
				tableColumns[3].setText(OpacDisplayController.messages.getString("label_tag"));
				
				tableColumns[4]=new TableColumn(table, SWT.LEFT);		
				tableColumns[4].setResizable(true);
				tableColumns[4].setWidth(0);
				tableColumns[4].setText(OpacDisplayController.messages.getString("label_subfieldList"));
				
				tableColumns[5]=new TableColumn(table, SWT.LEFT);		
				tableColumns[5].setResizable(true);
				tableColumns[5].setWidth(50);
				tableColumns[5].setText(OpacDisplayController.messages.getString("label_index"));				
				
				tableColumns[6]=new TableColumn(table, SWT.LEFT);
				tableColumns[6].setResizable(true);
				tableColumns[6].setWidth(200);
				tableColumns[6].setText(OpacDisplayController.messages.getString("label_enDescription"));								
				
				tableColumns[7]=new TableColumn(table, SWT.LEFT);
				tableColumns[7].setResizable(true);
				tableColumns[7].setWidth(200);
				tableColumns[7].setText(OpacDisplayController.messages.getString("label_thDescription"));
				
				tableColumns[8]=new TableColumn(table, SWT.LEFT);
				tableColumns[8].setResizable(true);
				tableColumns[8].setWidth(140);
				tableColumns[8].setText(OpacDisplayController.messages.getString("label_show"));	
			}
		}
		else{
			// The same widths as the non-'b' branch above, used for any dspType other than 0.
			tableColumns[0]=new TableColumn(table, SWT.LEFT);
			tableColumns[0].setWidth(0);
			tableColumns[0].setResizable(true);			
			
			tableColumns[1]=new TableColumn(table, SWT.LEFT);
			tableColumns[1].setResizable(true);
			tableColumns[1].setWidth(50);
			tableColumns[1].setText(OpacDisplayController.messages.getString("label_order"));				
			
			tableColumns[2]=new TableColumn(table, SWT.LEFT);	
			tableColumns[2].setResizable(true);
			tableColumns[2].setWidth(110);
			tableColumns[2].setText(OpacDisplayController.messages.getString("label_fieldName"));
			
			tableColumns[3]=new TableColumn(table, SWT.LEFT);
			tableColumns[3].setResizable(true);
			tableColumns[3].setWidth(0);
			tableColumns[3].setText(OpacDisplayController.messages.getString("label_tag"));
			
			tableColumns[4]=new TableColumn(table, SWT.LEFT);		
			tableColumns[4].setResizable(true);
			tableColumns[4].setWidth(0);
			tableColumns[4].setText(OpacDisplayController.messages.getString("label_subfieldList"));
			
			tableColumns[5]=new TableColumn(table, SWT.LEFT);		
			tableColumns[5].setResizable(true);
			tableColumns[5].setWidth(50);
			tableColumns[5].setText(OpacDisplayController.messages.getString("label_index"));				
			
			tableColumns[6]=new TableColumn(table, SWT.LEFT);
			tableColumns[6].setResizable(true);
			tableColumns[6].setWidth(200);
			tableColumns[6].setText(OpacDisplayController.messages.getString("label_enDescription"));								
			
			tableColumns[7]=new TableColumn(table, SWT.LEFT);
			tableColumns[7].setResizable(true);
			tableColumns[7].setWidth(200);
			tableColumns[7].setText(OpacDisplayController.messages.getString("label_thDescription"));
			
			tableColumns[8]=new TableColumn(table, SWT.LEFT);
			tableColumns[8].setResizable(true);
			tableColumns[8].setWidth(140);
			tableColumns[8].setText(OpacDisplayController.messages.getString("label_show"));	
		}
		
		
		
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// Order records ('o') cannot be added here; they can only be edited, deleted or moved.
		if(recordType == 'o')addButton.setEnabled(false);
		
		// Runs on every selection change and sets Up, Down, Edit and Del from the selected row's
		// position.
		tv.addSelectionChangedListener(new ISelectionChangedListener(){
         public void selectionChanged(SelectionChangedEvent e) {
				checkEnableButton();

         }
			
		});
		// Add button
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// addItem opens the add dialog; when the dialog reports no change, the handler
				// stops without a duplicate check or refresh.
				boolean dataHasChanged = addItem(data);
				
				if (!dataHasChanged)
					return;
				// check the new record for a duplicate field id or tag
				boolean duplicate = checkDuplicate(data);
				// On a duplicate, the last element is dropped again. This relies on the new record
				// being last, which is also the only record checkDuplicate compares.
				if (duplicate) {

					Messenger.showCustom(null,  
													SWT.ICON_ERROR | SWT.OK,
													OpacDisplayController.messages.getString("TITLE_MSG_ERROR"), 
													OpacDisplayController.messages.getString("MSG_SAVEDUPLICATE"));
					data.remove(data.size()-1);
					tv.refresh();
					checkEnableButton();
					return;
				} else {
					OpacDisplayController.isSave = false;
					tv.refresh();
					// Scrolls to and selects the new last row so it is visible; for example, with
					// 4 rows, index 3 is shown and selected.
					if (data.size() > 0) {
						
						tv.getTable().showItem(tv.getTable().getItem(data.size()-1));
						tv.getTable().setSelection(data.size()-1);
					}
					// Selecting from code does not raise SWT selection events, so the viewer
					// listeners do not run and the button states are updated by hand.
					checkEnableButton();
				}
			}
		});
		// Edit button
		editButton.addSelectionListener(new SelectionAdapter() {
         public void widgetSelected(SelectionEvent e) {
         	// The viewer input is the data list, so the dialog works on the records the table
         	// shows; the selection index tells it which row to edit.
         	ArrayList<DisplayRecord> list = (ArrayList<DisplayRecord>) tv.getInput();
				DisplayRecordDlg dlg = new DisplayRecordDlg(getShell(),
						SWT.NONE, dspType, recordType, list,table.getSelectionIndex());
				
				dlg.open();
				// The list is marked as changed and unsaved whatever the dialog did, since the
				// result of open() is not read here.
				isChange = true;
				OpacDisplayController.isSave = false;
				// Setting the same list as input again makes the viewer rebuild all its rows from
				// it.
				tv.setInput(list);
				tv.refresh();
         }
      });
		// Delete button
		delButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				OpacDisplayController.isSave = false;
				// The index is read before deleting, so a row near the same place can be
				// reselected afterwards.
				int currentIndex = tv.getTable().getSelectionIndex();
				deleteItem(data, table);
				tv.refresh();
				int itemCount = tv.getTable().getItemCount();
				// Deleting index 2 of 3 rows leaves 2 items, and 1 < 2, so index 1 is selected.
				// Deleting index 0 of 3 reselects index 0, which is now the former second row.
				if(itemCount-1 < currentIndex)tv.getTable().setSelection(itemCount-1);
				else if (itemCount>0) tv.getTable().setSelection(currentIndex);
				// The reselection above raises no selection event, so the button states are
				// recomputed here.
				checkEnableButton();
			}
		});
		// MoveUp button
		upButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Up is enabled only when the selected row is not the first, which moveUpItem
				// needs in order to read the row above it.
				moveUpItem(data, table);
				tv.refresh();
			}
		});
		// MoveDown button
		downButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				moveDownItem(data, table);
				tv.refresh();
			}
		});
		// A second selection listener that sets only Del and Edit, from whether any row is
		// selected. This gives the same result as checkEnableButton for those two buttons.
		tv.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent e) {
				
				int[] selected= tv.getTable().getSelectionIndices();
				if (selected.length !=0){
					delButton.setEnabled(true);
					editButton.setEnabled(true);
				}
			
				else {
					delButton.setEnabled(false);
					editButton.setEnabled(false);	
				}	
         }
      });
	}



	/*
	 * checkEnableButton() : for check the status of the Up, Down, Edit and Del buttons
	 */
	private void checkEnableButton() {
		// user select table item index
		int selectionIndex = tv.getTable().getSelectionIndex();

		// check in case table item is empty and user unselect a all table's row
		if ((tv.getTable().getItemCount() == 0) || (selectionIndex == -1)) {
			upButton.setEnabled(false);
			downButton.setEnabled(false);
			editButton.setEnabled(false);
			delButton.setEnabled(false);
			// if has item in the table
		} else {
			// enable all buttons first
			upButton.setEnabled(true);
			downButton.setEnabled(true);
			editButton.setEnabled(true);
			// For example, with 3 rows and index 2 selected, Up, Edit and Del stay on and Down
			// goes off; a table with a single row turns off both arrows.
			delButton.setEnabled(true);
			// if you select the first row button "Up" will not work
			if (selectionIndex == 0)
				upButton.setEnabled(false);
			// if you select the last row button "Down" will not work
			if (selectionIndex == (tv.getTable().getItemCount() - 1))
				downButton.setEnabled(false);
		}
	}




	// ***********************************************************
	// checkDuplicate() : for check duplicate "fieldID" or tag of the last item
	//
	// return true : the last item is a duplicate
	// return false : no duplicate
	// ***********************************************************
	private boolean checkDuplicate(ArrayList<DisplayRecord> data) {
		// Only the newest (last) record is compared, against each earlier one; the loop ends at
		// the first match.
		DisplayRecord lastElement;

		// if the list has one item or less there is nothing to compare
		if (data.size() <= 1)
			return false;

		// flag for set result
		boolean result = false;

		// get the last object in the list
		lastElement = data.get(data.size() - 1);

		// check for duplicate
		for (int i = 0; i < data.size() - 1 && result == false; i++) {
			// if a new fieldID have a same value of old field id
			if (lastElement.getfieldId() != -1 
					&& lastElement.getfieldId() == data.get(i).getfieldId()) {
				// A field id of -1 never counts as a match, so records without an id may repeat.
				result = true;
			}
			// An empty tag is skipped as well. For example, tags "245", "100", "245" give true at
			// i = 0, while two empty tags with different ids give false.
			if (!lastElement.getTag().equals("") && lastElement.getTag().equals(data.get(i).getTag())){
				result = true;
			}
		}
		return result;
	}

	/*
	 * addItem() : for add new item
	 */
	private boolean addItem(ArrayList<DisplayRecord> items) {
		// create DisplayRecordDialog with mode ADD
		DisplayRecordDlg dlg = new DisplayRecordDlg(getShell(), SWT.NONE,
				dspType, recordType, items);
		// get the current size of the list to check in case user cancels
		// adding
		int size = items.size();
		// get data from a user
		boolean dataHasChanged = dlg.open();
		// check for a new size, if size has changed, it's mean user
		// added/edit
		if (size != items.size())
			// set flag DataHasChange
			isChange = true;
		// isChange depends on the list size changing, while the return value is whatever open()
		// reports; the Add handler decides from the return value.
		return dataHasChanged;
	}
	/*
	 * deleteItem() : for delete the selected items and renumber the rest
	 */
	private void deleteItem(ArrayList<DisplayRecord> items, Table table) {
			// set flag DataHasChange
			isChange = true;

			int[] selected;
			selected = table.getSelectionIndices();
			// each removal shifts the later indices down by one
			for (int i = 0; i < selected.length; i++) {
				// Removal is by position, so the selection indices must refer to the list as it
				// was before any removal in this loop.
				items.remove((selected[i] - i));
			}

			// reset order number
			DisplayRecord displayRecord;
			// Orders are rewritten to match list positions; for example, orders 1, 2, 3 with the
			// middle row deleted become 1, 2.
			for (int i = 0; i < items.size(); i++) {
				displayRecord = items.get(i);
				
					// +1 because order number is start at 1
				displayRecord.setOrder(i + 1);
			}

	}

	
	
	
	
	
	
	
	/*
	 * moveUpItem() : for move the selected items 1 row up
	 */
	private void moveUpItem(ArrayList<DisplayRecord> items, Table table) {
		OpacDisplayController.isSave = false;
		isChange = true;
		DisplayRecord displayRecord;

		int[] selected;
		// Needs a selected index above 0; with index 0, get(-1) throws IndexOutOfBoundsException.
		// checkEnableButton prevents this by disabling Up on the first row.
		selected = table.getSelectionIndices();
		// store the item right before the first selected one
		displayRecord = items.get(selected[0] - 1);
		// copy each selected item one position up
		for (int i = 0; i < selected.length; i++) {
			// Example with rows A, B, C and C (index 2) selected: B is stored, index 1 becomes C
			// and the selection becomes 1. Then B goes to index 2, giving A, C, B.
			items.set((selected[i] - 1), items.get(selected[i]));

			// reset a selected status
			selected[i] = (selected[i] - 1);
		}
		// put the stored item right after the last moved one
		items.set(selected[selected.length - 1] + 1, displayRecord);
		// Button states follow the moved rows' new position: at the top Up is off, and at the
		// bottom Down is off.
		upButton.setEnabled(true);
		downButton.setEnabled(true);

		if (selected[0] == 0) {
			upButton.setEnabled(false);
			downButton.setEnabled(true);

		}
		if (selected[selected.length - 1] == items.size() - 1) {
			upButton.setEnabled(true);
			downButton.setEnabled(false);
		}

		// reset order number
		for (int i = 0; i < items.size(); i++) {
			// Renumbering after the swap makes each order equal to its new position plus one.
			displayRecord = items.get(i);
			// +1 because order number is start at 1
			displayRecord.setOrder(i + 1);
		}

	}

	/*
	 * moveDownItem() : for move the selected items 1 row down
	 */
	private void moveDownItem(ArrayList<DisplayRecord> items, Table table) {
		isChange = true;
		OpacDisplayController.isSave = false;
		DisplayRecord displayRecord;
		int[] selected;
		selected = table.getSelectionIndices();
		// store the item right after the last selected one
		displayRecord = items.get(selected[selected.length - 1] + 1);
		// move each selected item one position down, from the last to the first
		for (int i = selected.length - 1; i > -1; i--) {
			// Going from last to first keeps each copy from overwriting a selected row not yet
			// moved. Example with A, B, C and A selected: B is stored, index 1 becomes A and the
			// selection becomes 1. Then B goes to index 0, giving B, A, C.
			items.set((selected[i] + 1), items.get(selected[i]));
			// reset a selected status
			selected[i] = selected[i] + 1;

		}
		// put the stored item right before the first moved one
		items.set(selected[0] - 1, displayRecord);
		upButton.setEnabled(true);
		downButton.setEnabled(true);

		if (selected[0] == 0) {
			upButton.setEnabled(false);
			downButton.setEnabled(true);

		}
		// When called from the Down handler, items and data are the same list, so this tests
		// whether the moved row is now the bottom one.
		if (selected[selected.length - 1] == data.size() - 1) {
			upButton.setEnabled(true);
			downButton.setEnabled(false);
		}

		// reset order number
		for (int i = 0; i < items.size(); i++) {
			displayRecord = items.get(i);
			// +1 because order number is start at 1
			displayRecord.setOrder(i + 1);
		}

	}

	/**
	 * Returns the live viewer, whose input is the data list.
	 */
	public TableViewer getTableViewer(){
		return tv;
	}
	/**
	 * Returns the live list, not a copy; changes to it show in the table after a refresh.
	 */
	public ArrayList<DisplayRecord> getTableData(){
		return data;
	}
	@Override
	public void dispose() {
		super.dispose();
	}
}
