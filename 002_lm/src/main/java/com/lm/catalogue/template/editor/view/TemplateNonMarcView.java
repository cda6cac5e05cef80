/*
 * Shows a template's non-MARC fields in an SWT panel: a virtual table with order, tag,
 * description, default value and a mandatory checkbox per row, plus Up, Down, Add and Delete
 * buttons. The buttons and checkboxes change the TemplateEditorModel, and refresh and
 * refreshNonMarcField bring the table back in line with it. Rows are filled lazily by the SetData
 * listener, which also creates the per-row checkbox and stores it in checkBoxs, the map that the
 * refresh methods read. currentSection carries the wanted selection from a button or checkbox
 * handler into the next refreshNonMarcField. A change in row count is passed to the registered
 * UpdateLayoutAdapter observers so the parent can resize.
 */
package com.lm.catalogue.template.editor.view;

import com.lm.catalogue.template.common.ITemplateEditorView;
import com.lm.catalogue.template.common.event.UpdateLayoutAdapter;
import com.lm.catalogue.template.editor.TemplateEditorModel;
import com.lm.catalogue.template.editor.dialog.AddNonMarcFieldDialog;
import com.lm.catalogue.template.messagehandler.TemplateMessageHandler;
import com.lm.common.config.Config;
import com.lm.common.recordmetadata.SearchRecField;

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
 * This class is an editor view. It is only used to construct
 * the panel of non-marc field in template
 */
public class TemplateNonMarcView extends Composite implements ITemplateEditorView {

	// --------------------------------------------------------------------
	// define widget
	// Composite include other composite
	// Group draw the border of editor view
	// --------------------------------------------------------------------
	private SearchRecField searchRecField = SearchRecField.getInstance();
	/**
	 * Source of every row: table row i always shows model.getNonMarcField(i).
	 */
	private TemplateEditorModel model;
	private Group group;
	private Table table;
	private Button upButton, downButton, addButton, deleteButton;
	/**
	 * Maps a row index written as a decimal string ("0", "1", …) to that row's mandatory checkbox.
	 * Entries are added only when SetData first fills a row and removed when that row's TableItem
	 * is disposed.
	 */
	private Map checkBoxs = new Hashtable();

	// --------------------------------------------------------------------
	// define view state
	// --------------------------------------------------------------------
	private int currentSection = -1, currentItemNum = -1;

	/**
	 * Constructor for TemplateNonMarcView.
	 * 
	 * @param parent
	 * @param model
	 */
	public TemplateNonMarcView(Composite parent, TemplateEditorModel model) {
		super(parent, SWT.NONE);
		this.model = model;
		// Widgets must exist before addController attaches listeners to them.
		createContends();
		addController();
	}

	/**
	 * This method initializes this
	 */
	private void createContends() {

		setLayout(new FormLayout());
		setBackground(Config.getTheme().getBgBase());

		/*
		 * Group creation
		 */
		group = new Group(this, SWT.NONE);
		group.setBackground(Config.getTheme().getBgBase());

		FormData fdGroup = new FormData();
		fdGroup.top = new FormAttachment(0, 5);
		fdGroup.bottom = new FormAttachment(100, -5);
		// Group is inset 5 px on every side of this composite.
		fdGroup.left = new FormAttachment(0, 5);
		fdGroup.right = new FormAttachment(100, -5);
		group.setLayoutData(fdGroup);

		group.setLayout(new FormLayout());
		group.setText("Non-Marc Field");

		/*
		 * Table Creation
		 */
		table = new Table(group, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER);

		FormData formDataTemplateDetailTable = new FormData();
		formDataTemplateDetailTable.top = new FormAttachment(0, 5);
		formDataTemplateDetailTable.bottom = new FormAttachment(100, -5);
		formDataTemplateDetailTable.left = new FormAttachment(0, 5);
		// Right edge stops 100 px short of the group, leaving a strip for the buttons, which span
		// -95 to -5.
		formDataTemplateDetailTable.right = new FormAttachment(100, -100);
		table.setLayoutData(formDataTemplateDetailTable);

		table.setForeground(Config.getTheme().getColorTextNorm());
		table.setBackground(Config.getTheme().getBgTable());
		table.setFont(Config.getTheme().getFontText());
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		// order
		TableColumn orderColumn = new TableColumn(table, SWT.NONE);
		// Column indexes matter: 0 to 3 take the texts set in SetData and refreshNonMarcField, and
		// index 4 holds the checkbox editor.
		orderColumn.setWidth(50);
		orderColumn.setText(TemplateMessageHandler.editor().getMessage(305));
		// Non-Marc Tag
		TableColumn fieldColumn = new TableColumn(table, SWT.NONE);
		fieldColumn.setWidth(120);
		fieldColumn.setText(TemplateMessageHandler.editor().getMessage(309));
		// Description
		TableColumn descriptionColumn = new TableColumn(table, SWT.NONE);
		descriptionColumn.setWidth(300);
		descriptionColumn.setText(TemplateMessageHandler.editor().getMessage(303));
		// default value
		TableColumn defaultValueColumn = new TableColumn(table, SWT.NONE);
		defaultValueColumn.setWidth(110);
		defaultValueColumn.setText(TemplateMessageHandler.editor().getMessage(307));
		// Mandatory
		TableColumn mandatoryColumn = new TableColumn(table, SWT.NONE);
		mandatoryColumn.setWidth(90);
		mandatoryColumn.setText(TemplateMessageHandler.editor().getMessage(308));

		/*
		 * Up Button
		 */
		upButton = new Button(group, SWT.FLAT);
		FormData formDataUpButton = new FormData();
		formDataUpButton.top = new FormAttachment(0, 5);
		// Each button is 24 px tall: top at 5, bottom at 29.
		formDataUpButton.bottom = new FormAttachment(0, 29);
		formDataUpButton.left = new FormAttachment(100, -95);
		formDataUpButton.right = new FormAttachment(100, -5);
		upButton.setLayoutData(formDataUpButton);

		upButton.setForeground(Config.getTheme().getColorTextNorm());
		upButton.setBackground(Config.getTheme().getBgBase());
		upButton.setFont(Config.getTheme().getFontBold());
		upButton.setText("Up");

		/*
		 * Down Button
		 */
		downButton = new Button(group, SWT.FLAT);
		FormData formDataDownButton = new FormData();
		// Stacked 5 px under the Up button with the same 24 px height; Add follows the same
		// pattern under Down.
		formDataDownButton.top = new FormAttachment(upButton, 5, SWT.BOTTOM);
		formDataDownButton.bottom = new FormAttachment(upButton, 29, SWT.BOTTOM);
		formDataDownButton.left = new FormAttachment(100, -95);
		formDataDownButton.right = new FormAttachment(100, -5);
		downButton.setLayoutData(formDataDownButton);

		downButton.setForeground(Config.getTheme().getColorTextNorm());
		downButton.setBackground(Config.getTheme().getBgBase());
		downButton.setFont(Config.getTheme().getFontBold());
		downButton.setText("Down");

		/*
		 * Add Button
		 */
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

		/*
		 * Delete Button
		 */
		deleteButton = new Button(group, SWT.FLAT);
		FormData formDataDeleteButton = new FormData();
		// A 15 px gap instead of 5 sets Delete apart from the other buttons.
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

	/**
	 * This method makes connection between this and ModelEditor
	 */
	private void addController() {

		//
		// Table listener for whole table
		//
		table.addListener(SWT.SetData, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// The table is SWT.VIRTUAL, so this runs when a row first needs data or after
				// table.clear. The row index comes from the item's position.
				final TableItem item = (TableItem) event.item;
				final int index = table.indexOf(item);

				String[] text = new String[4];
				text[0] = String.valueOf(model.getNonMarcField(index).getOrder());
				text[1] = searchRecField.getRFName(model.getNonMarcField(index).getFieldId());
				text[2] = searchRecField.getEngDesc(model.getNonMarcField(index).getFieldId());
				text[3] = model.getNonMarcField(index).getDefaultValue();

				for (int i = 0; i < text.length; i++) {
					item.setText(i, text[i]);
				}

				final Button madatoryCheckbox;
				boolean isNewCheckbox = false;
				// Reusing the stored checkbox for this index keeps a cleared and refilled row from
				// getting a second checkbox widget.
				if (checkBoxs.get(String.valueOf(index)) != null) {
					madatoryCheckbox = (Button) checkBoxs.get(String.valueOf(index));
				}
				else {
					madatoryCheckbox = new Button(table, SWT.CENTER | SWT.CHECK);
					isNewCheckbox = true;
					checkBoxs.put(String.valueOf(index), madatoryCheckbox);

					madatoryCheckbox.addSelectionListener(new SelectionAdapter() {
						// Captures the row position, not the field. After rows move, the toggle
						// writes to whichever field now sits at position i.
						int i = index;

						public void widgetSelected(SelectionEvent arg0) {
							// Makes the next refresh reselect the row whose box was toggled.
							currentSection = i;
							model.setNonMarcFieldMandatory(i, madatoryCheckbox.getSelection());
						}

					});
				}

				// Only the char 'y' counts as mandatory; any other value leaves the box unchecked.
				if (model.getNonMarcField(index).getMandatory() == 'y') {
					madatoryCheckbox.setSelection(true);
				}
				else {
					madatoryCheckbox.setSelection(false);
				}
				madatoryCheckbox.setBackground(Config.getTheme().getBgTable());

				// A reused checkbox already has its editor and dispose listener on this row.
				if (!isNewCheckbox) {
					return;
				}

				// Pins the new checkbox over column 4 of this item. The height is reduced by the
				// grid line width so it fits between the row lines.
				final TableEditor madatoryEditor = new TableEditor(table);
				madatoryEditor.grabHorizontal = true;
				madatoryEditor.horizontalAlignment = SWT.CENTER;
				madatoryEditor.minimumHeight = table.getItemHeight() - table.getGridLineWidth();
				madatoryEditor.setEditor(madatoryCheckbox, item, 4);

				// When the item is disposed, for example when setItemCount shrinks the table, the
				// map entry, editor and checkbox go too, so a later row at this index gets a fresh
				// checkbox.
				item.addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent arg0) {
						checkBoxs.remove(String.valueOf(index));
						madatoryEditor.dispose();
						madatoryCheckbox.dispose();
					}
				});

			}
		});

		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Delete is enabled by default and disabled only when the selected row's field is
				// not editable.
				deleteButton.setEnabled(true);
				int selectIndex = table.getSelectionIndex();
				if (selectIndex != -1 && !model.getNonMarcField(selectIndex).getEditable()) {
					deleteButton.setEnabled(false);
				}
			}
		});

		upButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				// Selection follows the moved row. Moving row 3 up sets currentSection to 2. With
				// no selection it becomes -1, and refresh then selects row 0.
				currentSection = table.getSelectionIndex();
				if (table.getSelectionIndex() != -1) {
					currentSection--;
					model.upNonMarcField(table.getSelectionIndex());
				}
			}
		});
		downButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				// Mirrors Up. If the last row is selected, currentSection passes the end, and
				// refreshNonMarcField clamps it to the last row.
				currentSection = table.getSelectionIndex();
				if (table.getSelectionIndex() != -1) {
					currentSection++;
					model.downNonMarcField(table.getSelectionIndex());
				}
			}
		});
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				// The dialog gets the model; the table picks up any field it adds on the next
				// refresh.
				AddNonMarcFieldDialog dlg = new AddNonMarcFieldDialog(TemplateNonMarcView.this.getShell(), model);
				dlg.open();
			}
		});
		deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				// Keeps the deleted index so the next refresh selects the row that moves into that
				// position. If the last row was deleted, it selects the new last row.
				currentSection = table.getSelectionIndex();
				if (table.getSelectionIndex() != -1 && model.getNonMarcField(table.getSelectionIndex()).getEditable()) {
					model.removeNonMarcField(table.getSelectionIndex());
				}
			}
		});
	}

	public Composite getComposite() {
		return this;
	}

	/**
	 * This method will refresh the composite
	 */
	public void refresh() {
		// Rows are rebuilt first; the loops below then skip rows that have no checkbox in
		// checkBoxs yet.
		refreshNonMarcField();
		// mode 102: read-only
		if (model.getMode() == 102) {
			// Every button and every existing checkbox is disabled in this mode.
			upButton.setEnabled(false);
			downButton.setEnabled(false);
			addButton.setEnabled(false);
			deleteButton.setEnabled(false);

			for (int i = 0; i < model.sizeOfNonMarcField(); i++) {
				if (checkBoxs.get(String.valueOf(i)) != null) {
					((Button) checkBoxs.get(String.valueOf(i))).setEnabled(false);
				}
			}
		}
		else {
			// Editable mode: enable all, then disable Delete for a non-editable selected field and
			// disable the checkbox of each non-editable field.
			upButton.setEnabled(true);
			downButton.setEnabled(true);
			addButton.setEnabled(true);
			deleteButton.setEnabled(true);
			int selectIndex = table.getSelectionIndex();
			if (selectIndex != -1 && !model.getNonMarcField(selectIndex).getEditable())
				deleteButton.setEnabled(false);

			for (int i = 0; i < model.sizeOfNonMarcField(); i++) {
				if (checkBoxs.get(String.valueOf(i)) != null) {
					((Button) checkBoxs.get(String.valueOf(i))).setEnabled(true);
					if (!model.getNonMarcField(i).getEditable()) {
						((Button) checkBoxs.get(String.valueOf(i))).setEnabled(false);
					}
				}
			}
		}
	}

	/**
	 * These section refreshes do nothing here; this view shows only non-MARC fields.
	 */
	public void refreshHead() {
	}

	public void refreshFixField() {
	}

	public void refresh008Field() {
	}

	public void refreshControlField() {
	}

	public void refreshMarcField() {
	}

	public void refreshNonMarcField() {
		// Growing adds empty virtual items. Shrinking disposes the surplus items, which fires
		// their dispose listeners.
		table.setItemCount(model.sizeOfNonMarcField());
		// Each row's shown texts and checkbox state are compared with the model. Only rows that
		// differ are cleared, so SetData refills just those.
		for (int i = 0; i < model.sizeOfNonMarcField(); i++) {
			boolean clearItem = false;

			TableItem item = table.getItem(i);
			String[] text = new String[4];
			text[0] = String.valueOf(model.getNonMarcField(i).getOrder());
			text[1] = searchRecField.getRFName(model.getNonMarcField(i).getFieldId());
			text[2] = searchRecField.getEngDesc(model.getNonMarcField(i).getFieldId());
			text[3] = model.getNonMarcField(i).getDefaultValue();

			for (int j = 0; j < text.length; j++) {
				if (!item.getText(j).equals(text[j])) {
					clearItem = true;
					break;
				}
			}

			if (model.getNonMarcField(i).getMandatory() == 'y') {
				if (!((Button) checkBoxs.get(String.valueOf(i))).getSelection())
					clearItem = true;
			}
			else {
				if (((Button) checkBoxs.get(String.valueOf(i))).getSelection())
					clearItem = true;
			}

			if (clearItem)
				table.clear(i);
		}

		// set table select
		if (currentSection > -1 && currentSection < model.sizeOfNonMarcField()) {
			// Selection is clamped to the rows: with 5 rows, currentSection 5 selects row 4 and -1
			// selects row 0. An empty table keeps no selection.
			table.setSelection(currentSection);
			table.select(currentSection);
		}
		else if (currentSection >= model.sizeOfNonMarcField() && model.sizeOfNonMarcField() > 0) {
			table.setSelection(model.sizeOfNonMarcField() - 1);
			table.select(model.sizeOfNonMarcField() - 1);
		}
		else if (currentSection < 0 && model.sizeOfNonMarcField() > 0) {
			table.setSelection(0);
			table.select(0);
		}

		// Row count drives getHeight, so the parent is told to lay out again only when the count
		// changes.
		if (currentItemNum != model.sizeOfNonMarcField()) {
			currentItemNum = model.sizeOfNonMarcField();
			this.notifyUpdataParentLayout();
		}
	}

	public int getHeight() {
		int height = 0;
		// Example: 3 rows of 20 px, a 22 px header and a 1 px border give 60 + 22 + 2 = 84 before
		// the scrollbar and the allowance below.
		height += model.sizeOfNonMarcField() * table.getItemHeight() + table.getHeaderHeight() + 2 * table.getBorderWidth();
		height += table.getHorizontalBar().getSize().y;

		// Fixed 45 px allowance added on top of the table height.
		height += 45;

		// Floor of 160 px. The example above, with a zero-height scrollbar, gives 129 and is
		// raised to 160.
		if (height < 160) {
			return 160;
		}
		return height;
	}

	//
	// Observer design pattern
	//
	private List updateAdapters = new ArrayList();

	public void addUpdateParentLayout(UpdateLayoutAdapter e) {
		// Observers are kept in the order added, and notifyUpdataParentLayout calls update on each
		// in that order.
		updateAdapters.add(e);
	}

	public void notifyUpdataParentLayout() {
		Iterator i = updateAdapters.iterator();
		while (i.hasNext()) {
			((UpdateLayoutAdapter) i.next()).update();
		}
	}

	public int showMessage(int mode, List messages) {
		// Messages are not shown by this view; both overloads return 0.
		return 0;
	}

	public int showMessage(int mode, String message) {
		return 0;
	}

}
