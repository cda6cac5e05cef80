/*
 * Shows the template's control fields in an SWT virtual table with a column of Up, Down, Add and
 * Delete buttons, reading from and writing to the shared TemplateEditorModel. Row text and a check
 * box for the mandatory flag are built lazily in the SetData listener. The check boxes are kept in
 * checkBoxs, keyed by row index as a string, and dropped when their row item is disposed. The
 * buttons change the model and record the row to select next in currentSection. When
 * refreshControlField runs, it matches the item count to the model, clears only rows whose shown
 * text or check state differs so SetData refills them, restores the selection and tells the layout
 * adapters when the row count changed.
 */
package com.lm.catalogue.template.editor.view;

import com.lm.catalogue.template.common.ITemplateEditorView;
import com.lm.catalogue.template.common.event.UpdateLayoutAdapter;
import com.lm.catalogue.template.editor.TemplateEditorModel;
import com.lm.catalogue.template.editor.dialog.AddControlFieldDialog;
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

/**
 * Serves as the control-field section of the template editor; only refresh, refreshControlField,
 * getHeight and the layout-adapter methods do work, while the other refresh hooks and both
 * showMessage overloads do nothing.
 */
public class TemplateControlFieldView extends Composite implements
		ITemplateEditorView {
	private SearchRecMarcSubfield searchRecMarcSubfield = SearchRecMarcSubfield
			.getInstance();

	private TemplateEditorModel model;

	private Group group;

	private Table table;

	private Button upButton;

	private Button downButton;

	private Button addButton;

	private Button deleteButton;

	/**
	 * Keys are String.valueOf(index), not Integer; an entry exists only once SetData has filled
	 * that row, and it lasts until the row's TableItem is disposed.
	 */
	private Map checkBoxs = new Hashtable();

	/**
	 * Row to select on the next refreshControlField; -1 means none was recorded, in which case the
	 * first row is selected if there are any.
	 */
	private int currentSection = -1;

	/**
	 * Row count seen at the last refreshControlField; starting at -1 makes the first refresh
	 * always notify the layout adapters, even with zero rows.
	 */
	private int currentItemNum = -1;

	/**
	 * The widgets must exist before listeners are attached to them, so createContends runs before
	 * addController.
	 */
	public TemplateControlFieldView(final Composite parent,
			TemplateEditorModel model) {
		super(parent, SWT.NONE);

		this.model = model;

		createContends();

		addController();
	}

	private void createContends() {
		setLayout(new FormLayout());
		setBackground(Config.getTheme().getBgBase());

		group = new Group(this, SWT.NONE);
		group.setBackground(Config.getTheme().getBgBase());
		FormData fdGroup = new FormData();
		fdGroup.top = new FormAttachment(0, 5);
		fdGroup.bottom = new FormAttachment(100, -5);
		fdGroup.left = new FormAttachment(0, 5);
		fdGroup.right = new FormAttachment(100, -5);
		group.setLayoutData(fdGroup);
		group.setLayout(new FormLayout());
		group.setText("Control Field");

		// With SWT.VIRTUAL, items get their text only when SetData fires, which is why the row
		// contents are built in that listener and not here.
		this.table = new Table(group, SWT.VIRTUAL | SWT.BORDER
				| SWT.FULL_SELECTION);

		FormData formDataTemplateDetailTable = new FormData();
		formDataTemplateDetailTable.top = new FormAttachment(0, 5);
		formDataTemplateDetailTable.bottom = new FormAttachment(100, -5);
		formDataTemplateDetailTable.left = new FormAttachment(0, 5);
		// The right edge stops 100 pixels short, so the 90-pixel button column placed from -95 to
		// -5 fits beside the table.
		formDataTemplateDetailTable.right = new FormAttachment(100, -100);
		this.table.setLayoutData(formDataTemplateDetailTable);
		this.table.setForeground(Config.getTheme().getColorTextNorm());
		this.table.setBackground(Config.getTheme().getBgTable());
		this.table.setFont(Config.getTheme().getFontText());
		this.table.setLinesVisible(true);
		this.table.setHeaderVisible(true);

		// Column order matters: the SetData text array fills columns 0 to 4, and the mandatory
		// check box is placed in column 5 by its TableEditor.
		TableColumn orderColumn = new TableColumn(table, SWT.NULL);
		orderColumn.setWidth(50);
		orderColumn.setText(TemplateMessageHandler.editor()
				.getMessage(305));

		TableColumn fieldColumn = new TableColumn(table, SWT.NULL);
		fieldColumn.setWidth(70);
		fieldColumn.setText(TemplateMessageHandler.editor().getMessage(
				309));

		TableColumn groupColumn = new TableColumn(table, SWT.NULL);
		groupColumn.setWidth(50);
		groupColumn.setText(TemplateMessageHandler.editor().getMessage(
				310));

		TableColumn descriptionColumn = new TableColumn(table, SWT.NULL);
		descriptionColumn.setWidth(300);
		descriptionColumn.setText(TemplateMessageHandler.editor().getMessage(
				303));

		TableColumn defaultValueColumn = new TableColumn(table, SWT.NULL);
		defaultValueColumn.setWidth(110);
		defaultValueColumn.setText(TemplateMessageHandler.editor().getMessage(
				307));

		TableColumn mandatoryColumn = new TableColumn(table, SWT.NULL);
		mandatoryColumn.setWidth(90);
		mandatoryColumn.setText(TemplateMessageHandler.editor().getMessage(
				308));

		this.upButton = new Button(group, SWT.FLAT);
		FormData formDataUpButton = new FormData();
		formDataUpButton.top = new FormAttachment(0, 5);
		formDataUpButton.bottom = new FormAttachment(0, 29);
		formDataUpButton.left = new FormAttachment(100, -95);
		formDataUpButton.right = new FormAttachment(100, -5);
		this.upButton.setLayoutData(formDataUpButton);
		this.upButton.setForeground(Config.getTheme().getColorTextNorm());
		this.upButton.setBackground(Config.getTheme().getBgBase());
		this.upButton.setFont(Config.getTheme().getFontBold());
		this.upButton.setText("Up");

		this.downButton = new Button(group, SWT.FLAT);
		FormData formDataDownButton = new FormData();
		formDataDownButton.top = new FormAttachment(upButton, 5, SWT.BOTTOM);
		formDataDownButton.bottom = new FormAttachment(upButton, 29, SWT.BOTTOM);
		formDataDownButton.left = new FormAttachment(100, -95);
		formDataDownButton.right = new FormAttachment(100, -5);
		this.downButton.setLayoutData(formDataDownButton);
		this.downButton.setForeground(Config.getTheme().getColorTextNorm());
		this.downButton.setBackground(Config.getTheme().getBgBase());
		this.downButton.setFont(Config.getTheme().getFontBold());
		this.downButton.setText("Down");

		this.addButton = new Button(group, SWT.FLAT);
		FormData formDataAddButton = new FormData();
		formDataAddButton
				.top = new FormAttachment(downButton, 5, SWT.BOTTOM);
		formDataAddButton.bottom = new FormAttachment(downButton, 29,
				SWT.BOTTOM);
		formDataAddButton.left = new FormAttachment(100, -95);
		formDataAddButton.right = new FormAttachment(100, -5);
		this.addButton.setLayoutData(formDataAddButton);
		this.addButton.setForeground(Config.getTheme().getColorTextNorm());
		this.addButton.setBackground(Config.getTheme().getBgBase());
		this.addButton.setFont(Config.getTheme().getFontBold());
		this.addButton.setText("Add");

		this.deleteButton = new Button(group, SWT.FLAT);
		FormData formDataDeleteButton = new FormData();
		// A 15-pixel gap, where the other buttons use 5, sets Delete apart from them.
		formDataDeleteButton.top = new FormAttachment(addButton, 15,
				SWT.BOTTOM);
		formDataDeleteButton.bottom = new FormAttachment(addButton, 39,
				SWT.BOTTOM);
		formDataDeleteButton.left = new FormAttachment(100, -95);
		formDataDeleteButton.right = new FormAttachment(100, -5);
		this.deleteButton.setLayoutData(formDataDeleteButton);
		this.deleteButton.setForeground(Config.getTheme().getColorTextNorm());
		this.deleteButton.setBackground(Config.getTheme().getBgBase());
		this.deleteButton.setFont(Config.getTheme().getFontBold());
		this.deleteButton.setText("Delete");
	}

	private void addController() {
		// fills the rows of the virtual table on demand, with a check box for the mandatory column
		this.table.addListener(SWT.SetData, new Listener() {
			public void handleEvent(Event event) {
				final TableItem item = (TableItem) event.item;
				// The item's position in the table is used directly as the index into the model's
				// control-field list.
				final int index = table.indexOf(item);
				final String[] text = new String[] {
						String.valueOf(model.getControlField(index).getOrder()),
						searchRecMarcSubfield.getTag(model.getControlField(
								index).getRecordMarcId()),
						String.valueOf(model.getControlField(index).getGroup()),
						searchRecMarcSubfield.getEngDesc(model
								.getControlField(index).getRecordMarcId()),
						model.getControlField(index).getDefaultValue() };
				for (int column = 0; column < text.length; column++) {
					item.setText(column, text[column]);
				}
				// newBox is read before the map is filled, because the early return below depends
				// on whether this call created the button.
				final boolean newBox = checkBoxs.get(String.valueOf(index)) == null;
				final Button madatoryCheckbox;
				if (checkBoxs.get(String.valueOf(index)) != null) {
					madatoryCheckbox = (Button) checkBoxs.get(String
							.valueOf(index));
				} else {
					madatoryCheckbox = new Button(table, SWT.CHECK
							| SWT.CENTER);

					checkBoxs.put(String.valueOf(index), madatoryCheckbox);

					// The listener writes the flag for row i straight to the model and makes that
					// row the one selected after the next refresh.
					madatoryCheckbox.addSelectionListener(new SelectionAdapter() {
						int i = index;

						public void widgetSelected(SelectionEvent arg0) {
							currentSection = i;
							model.setControlFieldMandatory(i, madatoryCheckbox
									.getSelection());
						}
					});
				}
				// Only the char 'y' ticks the box and any other value leaves it unticked; this
				// also runs for reused boxes, so a cleared row picks up the model's current flag.
				if (model.getControlField(index).getMandatory() == 'y') {
					madatoryCheckbox.setSelection(true);
				} else {
					madatoryCheckbox.setSelection(false);
				}

				madatoryCheckbox.setBackground(Config.getTheme().getBgTable());

				// A reused check box already has its editor and dispose listener on this row.
				if (!newBox) {
					return;
				}
				final TableEditor madatoryEditor = new TableEditor(table);
				madatoryEditor.grabHorizontal = true;
				madatoryEditor.horizontalAlignment = SWT.CENTER;
				// The height is one row minus the grid line, so the check box fits inside the cell
				// borders.
				madatoryEditor.minimumHeight = table.getItemHeight()
						- table.getGridLineWidth();
				madatoryEditor.setEditor(madatoryCheckbox, item, 5);

				// When the row is disposed, for example because setItemCount shrinks the table,
				// this drops the map entry and frees the editor and button, so a row later
				// recreated at that index gets a new box.
				item.addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent arg0) {
						checkBoxs.remove(String.valueOf(index));
						madatoryEditor.dispose();
						madatoryCheckbox.dispose();
					}
				});
			}
		});
		this.upButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				// The selection index minus one becomes the row to select, so the selection
				// follows the moved row: with row 3 selected, row 2 is selected next. From row 0
				// it becomes -1, which refreshControlField turns into row 0. With nothing selected
				// it stays -1 and the model is not called.
				currentSection = table.getSelectionIndex();

				if (table.getSelectionIndex() != -1) {
					currentSection--;

					model.upControlField(table.getSelectionIndex());
				}
			}
		});

		this.downButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				// Mirror of Up: with row 3 selected, row 4 is selected next. From the last row the
				// index passes the end, and refreshControlField falls back to the last row.
				currentSection = table.getSelectionIndex();
				if (table.getSelectionIndex() != -1) {
					currentSection++;

					model.downControlField(table.getSelectionIndex());
				}
			}
		});

		this.addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				// Adding is left to the dialog, which receives the model; this listener neither
				// touches the table nor sets currentSection.
				AddControlFieldDialog dlg = new AddControlFieldDialog(getShell(), model);

				dlg.open();
			}
		});

		this.deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				// Keeping the deleted index selects the row that slides into its place, or the new
				// last row when the last one was deleted; if no rows are left, nothing is
				// selected.
				currentSection = table.getSelectionIndex();
				if (table.getSelectionIndex() != -1) {
					model.removeControlField(table.getSelectionIndex());
				}
			}
		});
	}

	public Composite getComposite() {
		return this;
	}

	/**
	 * Model mode 102 disables all four buttons and the check boxes; any other mode enables them.
	 * Only boxes already present in checkBoxs are changed.
	 */
	public void refresh() {
		refreshControlField();
		if(model.getMode() == 102){
			upButton.setEnabled(false);
			downButton.setEnabled(false);
			addButton.setEnabled(false);
			deleteButton.setEnabled(false);
			for(int i = 0; i < model.sizeOfControlField(); i++){
				if(checkBoxs.get(String.valueOf(i)) != null){
					((Button)checkBoxs.get(String.valueOf(i))).setEnabled(false);
				}
			}
		}else{
			upButton.setEnabled(true);
			downButton.setEnabled(true);
			addButton.setEnabled(true);
			deleteButton.setEnabled(true);
			for(int i = 0; i < model.sizeOfControlField(); i++){
				if(checkBoxs.get(String.valueOf(i)) != null){
					((Button)checkBoxs.get(String.valueOf(i))).setEnabled(true);
				}
			}
		}
	}
	
	public void refreshHead() {
	}

	public void refreshFixField() {
	}

	public void refresh008Field() {
	}

	public void refreshControlField() {
		// Setting the item count first keeps getItem(i) in range for every model row in the loop
		// below.
		this.table.setItemCount(model.sizeOfControlField());
		
		for(int i = 0; i < model.sizeOfControlField(); i++){
			boolean clearItem = false;
			TableItem item = this.table.getItem(i);
			
			String[] text = new String[] {
					String.valueOf(model.getControlField(i).getOrder()),
					searchRecMarcSubfield.getTag(model.getControlField(i).getRecordMarcId()),
					String.valueOf(model.getControlField(i).getGroup()),
					searchRecMarcSubfield.getEngDesc(model.getControlField(i).getRecordMarcId()),
					model.getControlField(i).getDefaultValue() };
			
			for (int column = 0; column < text.length; column++) {
				// Each shown column is compared with the model, and the first difference marks the
				// row for clearing.
				if(!item.getText(column).equals(text[column])){
					clearItem = true;
					break;
				}
			}
			
			// The check box must also agree with the mandatory flag; a ticked box on a row whose
			// flag is not 'y', or the reverse, clears the row as well.
			if(model.getControlField(i).getMandatory() == 'y'){
				if(!((Button)checkBoxs.get(String.valueOf(i))).getSelection()){
					clearItem = true;
				}
			}else{
				if(((Button)checkBoxs.get(String.valueOf(i))).getSelection()){
					clearItem = true;
				}
			}
			
			if(clearItem){
				// clear drops the row's cached data so that SetData runs again for it, rewriting
				// the text and reusing the existing check box.
				this.table.clear(i);
			}
		}
		
		// The selection is clamped: an index in range is used as is, one at or past the end
		// selects the last row, and a negative one selects the first; with no rows, nothing is
		// selected.
		if(currentSection > -1 && currentSection < model.sizeOfControlField()){
			table.setSelection(currentSection);
			table.select(currentSection);
		}else if(currentSection >= model.sizeOfControlField() && model.sizeOfControlField() > 0){
			table.setSelection(model.sizeOfControlField() - 1);
			table.select(model.sizeOfControlField() - 1);
		}else if (currentSection < 0 && model.sizeOfControlField() > 0){
			table.setSelection(0);
			table.select(0);
		}
		
		// The adapters are told only when the row count changes, because getHeight depends on it.
		if(currentItemNum != model.sizeOfControlField()){
			currentItemNum = model.sizeOfControlField();
			notifyUpdataParentLayout();
		}
	}

	public void refreshMarcField() {
	}

	public void refreshNonMarcField() {
	}

	/**
	 * Record types other than 'a', 'b' and 'h' give 0. Otherwise the height is the row count times
	 * the item height, plus the header and two borders, the horizontal bar and a fixed 45, with a
	 * floor of 160. Example: 3 rows of 20 pixels, a 25-pixel header and 1-pixel borders give 87; a
	 * 15-pixel bar makes it 102, and adding 45 gives 147, which is raised to 160.
	 */
	public int getHeight() {		
		if(model.getTemplateRecordType() != 'a' && model.getTemplateRecordType() != 'b' && model.getTemplateRecordType() != 'h' ){
			return 0;
		}else{
			int height = 0;
			height += model.sizeOfControlField() * table.getItemHeight()
					+ table.getHeaderHeight() + 2
					* table.getBorderWidth();
			height += table.getHorizontalBar().getSize().y;
			
			height += 45;
			
			if(height < 160){
				return 160;
			}else{
				return height;
			}
		}
	}

	/**
	 * notifyUpdataParentLayout calls update on each of these adapters in the order they were
	 * added.
	 */
	private List updateAdapters = new ArrayList();
	
	public void addUpdateParentLayout(UpdateLayoutAdapter e) {
		this.updateAdapters.add(e);
	}
	
	public void notifyUpdataParentLayout(){
		Iterator i = this.updateAdapters.iterator();
		
		while(i.hasNext()){
			((UpdateLayoutAdapter)i.next()).update();
		}
	}

	/**
	 * Messages are not shown by this view; both overloads return 0.
	 */
	public int showMessage(int type, List messages) {
		return 0;
	}
	
	public int showMessage(int type, String message) {
		return 0;
	}
}
