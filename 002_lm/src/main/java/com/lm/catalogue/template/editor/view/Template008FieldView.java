/*
 * Shows a template's 008 field entries from a TemplateEditorModel in a virtual SWT table, with a
 * mandatory check box on each row and Up, Down, Add and Delete buttons that call the model. The
 * SetData listener fills row text lazily from the model and from SearchRecMarcSubfield lookups by
 * record MARC id. refresh008Field compares visible rows with the model and clears only the rows
 * that differ, so SetData repaints them. currentSection carries the wanted selection from a
 * handler into the next refresh008Field. A change in row count is passed to registered
 * UpdateLayoutAdapters, which can size the parent from getHeight.
 */
package com.lm.catalogue.template.editor.view;

import com.lm.catalogue.template.common.ITemplateEditorView;
import com.lm.catalogue.template.common.event.UpdateLayoutAdapter;
import com.lm.catalogue.template.editor.TemplateEditorModel;
import com.lm.catalogue.template.editor.dialog.Add008FieldDialog;
import com.lm.catalogue.template.messagehandler.TemplateMessageHandler;
import com.lm.common.config.Config;
import com.lm.common.recordmetadata.SearchRecMarcSubfield;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class Template008FieldView extends Composite implements ITemplateEditorView{
	private SearchRecMarcSubfield searchRecMarcSubfield = SearchRecMarcSubfield.getInstance();
	private TemplateEditorModel model;
	private Group group;
	private Table table;
	private Button upButton;
	private Button downButton;
	private Button addButton;
	private Button deleteButton;
	//keep all checkbuttons, the key is the row index
	private Map checkBoxs = new Hashtable();//<String, Button>
	/** keep locate current selected section */
	private int currentSection = - 1;
	/** keep locate number of current 008 field */
	private int currentItemNum = - 1;
	public Template008FieldView(Composite parent, TemplateEditorModel model){
		super(parent, SWT.NONE);
		this.model = model;
		// Widgets must exist before addController runs, because its listeners are attached to
		// table and the buttons.
		createContends();
		addController();
	}
	private void createContends() {
		setLayout(new FormLayout());		
		setBackground(Config.getTheme().getBgBase());
		//holding group
		group = new Group(this, SWT.NONE);
		group.setBackground(Config.getTheme().getBgBase());
		FormData fdGroup = new FormData();
		fdGroup.top = new FormAttachment(0, 5);
		fdGroup.bottom = new FormAttachment(100, -5);
		fdGroup.left = new FormAttachment(0, 5);
		fdGroup.right = new FormAttachment(100, -5); 
		group.setLayoutData(fdGroup);
		group.setLayout(new FormLayout());
		group.setText("008 Field");		
		//detail of template table
		table = new Table (group, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER);
		FormData formDataTemplateDetailTable = new FormData();
		formDataTemplateDetailTable.top = new FormAttachment(0, 5);
		formDataTemplateDetailTable.bottom = new FormAttachment(100, -5);
		formDataTemplateDetailTable.left = new FormAttachment(0, 5);
		// The table stops 100 px from the right edge, leaving a strip for the buttons, which sit
		// from -95 to -5.
		formDataTemplateDetailTable.right = new FormAttachment(100, -100);
		table.setLayoutData(formDataTemplateDetailTable);
		table.setForeground(Config.getTheme().getColorTextNorm());
		table.setBackground(Config.getTheme().getBgTable());
		table.setFont(Config.getTheme().getFontText());
		table.setLinesVisible (true);
		table.setHeaderVisible (true);		
		TableColumn orderColumn = new TableColumn(table, SWT.NONE);
		orderColumn.setWidth(50);
		orderColumn.setText(TemplateMessageHandler.editor().getMessage(305));
		TableColumn positionColumn = new TableColumn(table, SWT.NONE);
		positionColumn.setWidth(70);
		positionColumn.setText(TemplateMessageHandler.editor().getMessage(306));
		TableColumn descriptionColumn = new TableColumn(table, SWT.NONE);
		descriptionColumn.setWidth(350);
		descriptionColumn.setText(TemplateMessageHandler.editor().getMessage(303));
		TableColumn defaultValueColumn = new TableColumn(table, SWT.NONE);
		defaultValueColumn.setWidth(110);
		defaultValueColumn.setText(TemplateMessageHandler.editor().getMessage(307));
		TableColumn mandatoryColumn = new TableColumn(table, SWT.NONE);
		mandatoryColumn.setWidth(90);
		mandatoryColumn.setText(TemplateMessageHandler.editor().getMessage(308));
		/**
		 * Button composite:
		 * Up: order up one
		 * Down: order down one
		 * add: add new 008 field
		 * remove: remove selected 008 fields
		 */
		//up button
		upButton = new Button(group, SWT.FLAT);
		FormData formDataUpButton = new FormData();
		formDataUpButton.top = new FormAttachment(0, 5);
		// Top 5 and bottom 29 make each button 24 px tall; each later button hangs 5 px below the
		// one above it.
		formDataUpButton.bottom = new FormAttachment(0, 29);
		formDataUpButton.left = new FormAttachment(100, -95);
		formDataUpButton.right = new FormAttachment(100, -5);
		upButton.setLayoutData(formDataUpButton);
		upButton.setForeground(Config.getTheme().getColorTextNorm());
		upButton.setBackground(Config.getTheme().getBgBase());
		upButton.setFont(Config.getTheme().getFontBold());
		upButton.setText("Up");
		//down button
		downButton = new Button(group, SWT.FLAT);
		FormData formDataDownButton = new FormData();
		formDataDownButton.top = new FormAttachment(upButton, 5, SWT.BOTTOM);
		formDataDownButton.bottom = new FormAttachment(upButton, 29, SWT.BOTTOM);
		formDataDownButton.left = new FormAttachment(100, -95);
		formDataDownButton.right = new FormAttachment(100, -5);
		downButton.setLayoutData(formDataDownButton);
		downButton.setForeground(Config.getTheme().getColorTextNorm());
		downButton.setBackground(Config.getTheme().getBgBase());
		downButton.setFont(Config.getTheme().getFontBold());
		downButton.setText("Down");
		//add button
		addButton = new Button(group, SWT.FLAT);
		FormData formDataAddButton = new FormData();
		formDataAddButton.top = new FormAttachment(downButton, 5, SWT.BOTTOM);
		formDataAddButton.bottom = new FormAttachment(downButton, 29, SWT.BOTTOM);
		formDataAddButton.left = new FormAttachment(100, -95);
		formDataAddButton.right = new FormAttachment(100, -5);
		addButton.setLayoutData(formDataAddButton);
		addButton.setForeground(Config.getTheme().getColorTextNorm());
		addButton.setBackground(Config.getTheme().getBgBase());
		addButton.setFont(Config.getTheme().getFontBold());
		addButton.setText("Add");
		//delete button
		deleteButton = new Button(group, SWT.FLAT);
		FormData formDataDeleteButton = new FormData();
		// The larger 15 px offset sets Delete apart from the other three buttons.
		formDataDeleteButton.top = new FormAttachment(addButton, 15, SWT.BOTTOM);
		formDataDeleteButton.bottom = new FormAttachment(addButton, 39, SWT.BOTTOM);
		formDataDeleteButton.left = new FormAttachment(100, -95);
		formDataDeleteButton.right = new FormAttachment(100, -5);
		deleteButton.setLayoutData(formDataDeleteButton);
		deleteButton.setForeground(Config.getTheme().getColorTextNorm());
		deleteButton.setBackground(Config.getTheme().getBgBase());
		deleteButton.setFont(Config.getTheme().getFontBold());
		deleteButton.setText("Delete");		
	}

	private void addController() {
		table.addListener (SWT.SetData, new Listener(){
			public void handleEvent(Event event) {
				TableItem item = (TableItem) event.item;
				// The row's table index is also its model index, so row i always shows the i-th
				// 008 field.
				final int index = table.indexOf(item);
				// Only columns 0 to 3 hold text; column 4 holds the check box placed by a
				// TableEditor further down.
				String text [] = new String [4];
				text[0] = String.valueOf(model.get008Field(index).getOrder());
				// A subfield longer than one character is shown as a range; position 7 with length
				// 2 gives "7-8" (7 + 2 - 1), and length 1 gives just "7".
				if(searchRecMarcSubfield.getLength(model.get008Field(index).getRecordMarcId()) > 1){
					text[1] = searchRecMarcSubfield.getPosition(model.get008Field(index).getRecordMarcId())+
					"-"+(searchRecMarcSubfield.getLength(model.get008Field(index).getRecordMarcId())+
							searchRecMarcSubfield.getPosition(model.get008Field(index).getRecordMarcId())-1);
				}else{
					text[1] = searchRecMarcSubfield.getPosition(model.get008Field(index).getRecordMarcId())+"";
				}
				text[2] = searchRecMarcSubfield.getEngDesc(model.get008Field(index).getRecordMarcId());
				text[3] = model.get008Field(index).getDefaultValue();
				// Spaces in the default value are shown as '#' so they stay visible; "a  b" is
				// shown as "a##b".
				StringBuffer dfValueBuffForShow = new StringBuffer();
				for(int j = 0; j<text[3].length(); j++){
					if(text[3].charAt(j) == ' '){
						dfValueBuffForShow.append('#');
					}else{
						dfValueBuffForShow.append(text[3].charAt(j));
					}
				}
				text[3] = dfValueBuffForShow.toString();
				for (int column = 0; column < text.length; column++) {
					item.setText (column, text[column]);
				}		
				//set madatory checkbox
				Button madatoryCheckbox;
				boolean newCheckbox = false;
				// Check boxes are keyed by the row index as a String, so a row repainted after
				// table.clear gets its existing box back.
				if(checkBoxs.get(String.valueOf(index)) != null){
					//if this checkbox has created before, then fetch it
					madatoryCheckbox = (Button)checkBoxs.get(String.valueOf(index));
				}else{
					//if this is first time
					madatoryCheckbox = new Button(table, SWT.CHECK | SWT.CENTER);
					newCheckbox = true;
					checkBoxs.put(String.valueOf(index), madatoryCheckbox);
					madatoryCheckbox.addSelectionListener(new SelectionAdapter(){
						// The listener keeps the index of the row it was made for, and model
						// updates go to that row.
						int i = index;
						public void widgetSelected(SelectionEvent arg0) {
							// Recording the row lets refresh008Field keep it selected after the
							// model changes.
							currentSection = i;
							model.set008FieldMandatory(i, madatoryCheckbox.getSelection());
						}
					});
				}
				//set mandatory for this checkbox
				if(model.get008Field(index).getMandatory() == 'y'){
					madatoryCheckbox.setSelection(true);
				}else{
					madatoryCheckbox.setSelection(false);
				}
				madatoryCheckbox.setBackground(Config.getTheme().getBgTable());
				// A reused check box already has its editor and dispose listener on this row.
				if(!newCheckbox){
					return;
				}
				// Editor setup runs only once per check box; the early return above stops a second
				// editor on the same cell.
				final TableEditor madatoryEditor = new TableEditor(table);
				madatoryEditor.grabHorizontal = true;
				madatoryEditor.horizontalAlignment = SWT.CENTER;
				// Taking off the grid line width keeps the check box inside the cell's borders.
				madatoryEditor.minimumHeight = table.getItemHeight() - table.getGridLineWidth();
				madatoryEditor.setEditor(madatoryCheckbox, item, 4);
				// When the row item is disposed, its map entry, editor and check box are dropped
				// together, so a later row with the same index builds fresh ones.
				item.addDisposeListener(new DisposeListener(){
					public void widgetDisposed(DisposeEvent arg0) {
						checkBoxs.remove(String.valueOf(index));
						madatoryEditor.dispose();
						madatoryCheckbox.dispose();
					}
				});
			}
		});		
		//up button listener
		upButton.addSelectionListener(new SelectionAdapter (){
			public void widgetSelected(SelectionEvent arg0) {
				// With no selection currentSection becomes -1, and refresh008Field then selects
				// the first row if there is one.
				currentSection = table.getSelectionIndex();
				if(table.getSelectionIndex() != - 1){
					// The selection follows the moved row: moving row 3 up sets currentSection to
					// 2.
					currentSection --;
					model.up008Field(table.getSelectionIndex());
				}									
			}			
		});
		//down button listener
		downButton.addSelectionListener(new SelectionAdapter (){
			public void widgetSelected(SelectionEvent arg0) {
				currentSection = table.getSelectionIndex();
				if(table.getSelectionIndex() != - 1){
					// Moving row 3 down sets currentSection to 4, so the selection stays on the
					// moved entry.
					currentSection ++;
					model.down008Field(table.getSelectionIndex());
				}				
			}			
		});
		//add button listener
		addButton.addSelectionListener(new SelectionAdapter (){
			public void widgetSelected(SelectionEvent arg0) {
				// The dialog receives the model itself; adding entries is left to the dialog.
				Add008FieldDialog dlg = new Add008FieldDialog(getShell(), model);
				dlg.open();			
			}			
		});
		//delete button listener
		deleteButton.addSelectionListener(new SelectionAdapter (){
			public void widgetSelected(SelectionEvent arg0) {
				// After a delete, currentSection keeps the removed index; if that is now past the
				// end, refresh008Field selects the last row instead.
				currentSection = table.getSelectionIndex();
				if(table.getSelectionIndex() != - 1){
					model.remove008Field(table.getSelectionIndex());
				}				
			}			
		});		
	}
	public Composite getComposite() {
		return this;
	}
	public void refresh() {
		refresh008Field();
		// In model mode 102 every button and every check box made so far is disabled; in any other
		// mode they are all enabled.
		if(model.getMode() == 102){
			upButton.setEnabled(false);
			downButton.setEnabled(false);
			addButton.setEnabled(false);
			deleteButton.setEnabled(false);
			for(int i = 0; i< model.sizeOf008Field(); i++){
				if(checkBoxs.get(String.valueOf(i)) != null){
					((Button)checkBoxs.get(String.valueOf(i))).setEnabled(false);
				}
			}
		}else{
			upButton.setEnabled(true);
			downButton.setEnabled(true);
			addButton.setEnabled(true);
			deleteButton.setEnabled(true);
			for(int i = 0; i< model.sizeOf008Field(); i++){
				if(checkBoxs.get(String.valueOf(i)) != null){
					((Button)checkBoxs.get(String.valueOf(i))).setEnabled(true);
				}
			}
		}		
	}	
	/**
	 * Left empty because this view only responds to 008 field changes.
	 */
	public void refreshHead() {
	}
	public void refreshFixField() {
	}
	public void refresh008Field() {
		// setItemCount adds or drops virtual rows to match the model before the rows are compared.
		table.setItemCount(model.sizeOf008Field());
		for (int i=0; i<model.sizeOf008Field (); i++) {
			boolean clearItem = false;
			TableItem item = table.getItem (i);
			String text [] = new String [4];
			text[0] = String.valueOf(model.get008Field(i).getOrder());
			if(searchRecMarcSubfield.getLength(model.get008Field(i).getRecordMarcId()) > 1){
				text[1] = searchRecMarcSubfield.getPosition(model.get008Field(i).getRecordMarcId())+
				"-"+(searchRecMarcSubfield.getLength(model.get008Field(i).getRecordMarcId())+
						searchRecMarcSubfield.getPosition(model.get008Field(i).getRecordMarcId())-1);
			}else{
				text[1] = searchRecMarcSubfield.getPosition(model.get008Field(i).getRecordMarcId())+"";
			}
			text[2] = searchRecMarcSubfield.getEngDesc(model.get008Field(i).getRecordMarcId());
			text[3] = model.get008Field(i).getDefaultValue();
			StringBuffer dfValueBuffForShow = new StringBuffer();
			for(int j = 0; j<text[3].length(); j++){
				if(text[3].charAt(j) == ' '){
					dfValueBuffForShow.append('#');
				}else{
					dfValueBuffForShow.append(text[3].charAt(j));
				}
			}
			text[3] = dfValueBuffForShow.toString();
			// The loop stops at the first column whose text differs from the model; one mismatch
			// is enough to clear the row.
			for (int column = 0; column < text.length && !clearItem; column++) {
				if(!item.getText (column).equals(text[column])){
					clearItem = true;
				}
			}
			//mandatory field
			if(model.get008Field(i).getMandatory() == 'y'){
				if(!((Button)checkBoxs.get(String.valueOf(i))).getSelection()){
					clearItem = true;
				}
			}else{
				if(((Button)checkBoxs.get(String.valueOf(i))).getSelection()){
					clearItem = true;
				}
			}			
			if(clearItem){
				// Clearing the row makes SetData fill it again from the model the next time it is
				// shown.
				table.clear(i);
			}
		}
		// The selection is clamped to the rows that exist; with 4 rows, currentSection 4 selects
		// row 3 and -1 selects row 0. With no rows nothing is selected.
		if(currentSection > - 1 && currentSection < model.sizeOf008Field()){
			table.setSelection(currentSection);
			table.select(currentSection);
		}else if(currentSection >= model.sizeOf008Field() && model.sizeOf008Field() > 0){
			table.setSelection(model.sizeOf008Field() - 1);
			table.select(model.sizeOf008Field() - 1);
		}else if(currentSection <0 && model.sizeOf008Field() > 0){
			table.setSelection(0 );
			table.select(0);
		}
		// currentItemNum starts at -1, so the first refresh always notifies the parent; after
		// that, notification happens only when the row count changes.
		if(currentItemNum != model.sizeOf008Field()){
			currentItemNum = model.sizeOf008Field();
			//notify update the parent layout
			notifyUpdataParentLayout();			
		}
	}	
	public void refreshControlField() {
	}
	public void refreshMarcField() {
	}
	public void refreshNonMarcField() {
	}
	public int getHeight() {
		// Only record types 'a', 'b' and 'h' take up space; for any other type the height is 0.
		if(model.getTemplateRecordType() != (int)'a' && model.getTemplateRecordType() != (int)'b'
				&& model.getTemplateRecordType() != (int)'h'){
			return 0;
		}
		int height = 0;
		// The height fits every row with no scrolling: 10 rows of 18 px, a 20 px header and a 1 px
		// border give 180 + 20 + 2 = 202, before the scroll bar and a 45 px margin are added.
		height += model.sizeOf008Field() * table.getItemHeight() + table.getHeaderHeight() + 2 * table.getBorderWidth();
		height += table.getHorizontalBar().getSize().y;
		height += 45;
		// Below 160 px the height is raised to 160, so a short list still leaves room for the
		// button column.
		if(height < 160){
			return 160;
		}
		return height;
	}	
	//parent layout update adapters which is handling parent layout
	private List updateAdapters = new ArrayList();
	/**
	 * Adapters are kept in the order they were added, and notifyUpdataParentLayout calls them in
	 * that order.
	 */
	public void addUpdateParentLayout(UpdateLayoutAdapter e){
		updateAdapters.add(e);
	}
	public void notifyUpdataParentLayout(){
		Iterator i = updateAdapters.iterator();
		while(i.hasNext()){
			((UpdateLayoutAdapter)i.next()).update();
		}
	}	
	/**
	 * Returns 0 without showing anything; this view displays no messages.
	 */
	public int showMessage(int mode, List messages) {
		return 0;
	}
	public int showMessage(int mode, String message) {
		return 0;
	}	
}
