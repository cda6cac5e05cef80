/*
 * Shows a template's MARC data fields as rows of a virtual SWT table, with a mandatory check box
 * in the last column and Up, Down, Add and Delete buttons beside it. The table asks for row
 * contents through SetData, which reads each field from the TemplateEditorModel and looks up its
 * tag, subfield and description by record MARC id. Buttons change the model and store in
 * currentSection the row to select. refreshMarcField later clears only the rows whose shown values
 * differ from the model, then restores that selection. When the row count changes it tells the
 * registered layout adapters.
 */
package com.lm.catalogue.template.editor.view;

import com.lm.catalogue.template.common.ITemplateEditorView;
import com.lm.catalogue.template.common.event.UpdateLayoutAdapter;
import com.lm.catalogue.template.editor.TemplateEditorModel;
import com.lm.catalogue.template.editor.dialog.AddMarcFieldDialog;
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

public class TemplateMarcFieldView extends Composite implements ITemplateEditorView {
	/**
	 * Lookup that turns a field's record MARC id into the tag, subfield code and English
	 * description shown in columns 1, 5 and 6.
	 */
	private SearchRecMarcSubfield searchRecMarcSubfield = SearchRecMarcSubfield.getInstance();

	private TemplateEditorModel model;
	private Group group;
	private Table table;
	private Button upButton;
	private Button downButton;
	private Button addButton;
	private Button deleteButton;
	/**
	 * Check box buttons for the mandatory column, keyed by the row index as a String. An entry
	 * lives as long as its TableItem.
	 */
	private Map checkBoxs = new Hashtable();
	/**
	 * Row to select after the next refreshMarcField, or -1 for none. Values past the last row are
	 * clamped there.
	 */
	private int currentSection = -1;
	/**
	 * Row count last reported to the layout adapters. Starting at -1 makes the first
	 * refreshMarcField always notify.
	 */
	private int currentItemNum = -1;

	public TemplateMarcFieldView(Composite parent, TemplateEditorModel model) {
		super(parent, SWT.NONE);
		this.model = model;
		createContends();
		addController();
	}

	/**
	 * Builds a group that fills the view with a 5-pixel margin. The table takes all but the right
	 * 100 pixels, and the four buttons are stacked in that strip.
	 */
	private void createContends() {
		this.setLayout(new FormLayout());
		this.setBackground(Config.getTheme().getBgBase());

		group = new Group(this, SWT.NONE);
		group.setBackground(Config.getTheme().getBgBase());

		FormData fdGroup = new FormData();
		fdGroup.top = new FormAttachment(0, 5);
		fdGroup.bottom = new FormAttachment(100, -5);
		fdGroup.left = new FormAttachment(0, 5);
		fdGroup.right = new FormAttachment(100, -5);
		group.setLayoutData(fdGroup);
		group.setLayout(new FormLayout());

		group.setText("Data Field");

		table = new Table(group, SWT.VIRTUAL | SWT.BORDER | SWT.FULL_SELECTION);
		FormData formDataTemplateDetailTable = new FormData();
		formDataTemplateDetailTable.top = new FormAttachment(0, 5);
		formDataTemplateDetailTable.bottom = new FormAttachment(100, -5);
		formDataTemplateDetailTable.left = new FormAttachment(0, 5);
		// The -100 right offset leaves room for the 90-pixel-wide buttons, which sit from -95 to
		// -5.
		formDataTemplateDetailTable.right = new FormAttachment(100, -100);
		table.setLayoutData(formDataTemplateDetailTable);
		table.setForeground(Config.getTheme().getColorTextNorm());
		table.setBackground(Config.getTheme().getBgTable());
		table.setFont(Config.getTheme().getFontText());

		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		// Nine columns. SetData writes text into columns 0 to 7, and column 8 only hosts the
		// mandatory check box through a TableEditor.
		TableColumn orederColumn = new TableColumn(table, SWT.NONE);
		orederColumn.setWidth(50);
		orederColumn.setText(TemplateMessageHandler.editor().getMessage(305));

		TableColumn fieldColumn = new TableColumn(table, SWT.NONE);
		fieldColumn.setWidth(70);
		fieldColumn.setText(TemplateMessageHandler.editor().getMessage(309));

		TableColumn groupColumn = new TableColumn(table, SWT.NONE);
		groupColumn.setWidth(50);
		groupColumn.setText(TemplateMessageHandler.editor().getMessage(310));

		TableColumn indicator1Column = new TableColumn(table, SWT.NONE);
		indicator1Column.setWidth(50);
		indicator1Column.setText(TemplateMessageHandler.editor().getMessage(312));

		TableColumn indicator2Column = new TableColumn(table, SWT.NONE);
		indicator2Column.setWidth(50);
		indicator2Column.setText(TemplateMessageHandler.editor().getMessage(313));

		TableColumn subFieldColumn = new TableColumn(table, SWT.NONE);
		subFieldColumn.setWidth(80);
		subFieldColumn.setText(TemplateMessageHandler.editor().getMessage(311));

		TableColumn discriptionColumn = new TableColumn(table, SWT.NONE);
		discriptionColumn.setWidth(150);
		discriptionColumn.setText(TemplateMessageHandler.editor().getMessage(303));

		TableColumn defaultValueColumn = new TableColumn(table, SWT.NONE);
		defaultValueColumn.setWidth(110);
		defaultValueColumn.setText(TemplateMessageHandler.editor().getMessage(307));

		TableColumn mandatoryColumn = new TableColumn(table, SWT.NONE);
		mandatoryColumn.setWidth(90);
		mandatoryColumn.setText(TemplateMessageHandler.editor().getMessage(308));

		upButton = new Button(group, SWT.FLAT);
		FormData formDataUpButton = new FormData();
		formDataUpButton.top = new FormAttachment(0, 5);
		formDataUpButton.bottom = new FormAttachment(0, 29);
		formDataUpButton.left = new FormAttachment(100, -95);
		formDataUpButton.right = new FormAttachment(100, -5);
		upButton.setLayoutData(formDataUpButton);
		upButton.setForeground(Config.getTheme().getColorTextNorm());
		upButton.setBackground(Config.getTheme().getBgBase());
		upButton.setFont(Config.getTheme().getFontBold());
		upButton.setText("Up");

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

		deleteButton = new Button(group, SWT.FLAT);
		FormData formDataDeleteButton = new FormData();
		// Delete sits 15 pixels below Add instead of 5, which sets it apart from the other
		// buttons. Its 24-pixel height is kept by the 39 offset.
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
		// Fills a row the first time SWT needs it, or again after table.clear(index). The row's
		// index in the table is also its index in the model's MARC field list.
		table.addListener(SWT.SetData, new Listener() {
			public void handleEvent(final Event event) {
				final TableItem item = (TableItem) event.item;
				final int index = table.indexOf(item);

				String[] text = new String[8];

				text[0] = String.valueOf(model.getMarcField(index).getOrder());
				text[1] = searchRecMarcSubfield.getTag(model.getMarcField(index).getRecordMarcId());
				text[2] = String.valueOf(model.getMarcField(index).getGroup());
				// A blank indicator is shown as "#" so that it stays visible in the cell.
				if (model.getMarcField(index).getIndicator1() == ' ') {
					text[3] = "#";
				} else {
					text[3] = String.valueOf(model.getMarcField(index).getIndicator1());
				}

				if (model.getMarcField(index).getIndicator2() == ' ') {
					text[4] = "#";
				} else {
					text[4] = String.valueOf(model.getMarcField(index).getIndicator2());
				}				
				text[5] = String.valueOf(searchRecMarcSubfield.getSubfield(model.getMarcField(index)
						.getRecordMarcId()));
				text[6] = searchRecMarcSubfield.getEngDesc(model.getMarcField(index).getRecordMarcId());
				text[7] = model.getMarcField(index).getDefaultValue();

				for (int i = 0; i < text.length; i++) {
					item.setText(i, text[i]);
				}

				// Rows are banded by block, where a block is a run of rows with the same tag and
				// group. The first row of a new block takes the other colour from the row above,
				// and every other row copies the row above. Example: tags 245, 245, 260 in one
				// group give plain, plain, selectable.
				if (index == 0) {
					item.setBackground(Config.getTheme().getBgRowPlain());
				} else if (index > 0
						&& (!model.getMarcField(index).getTag().equals(model.getMarcField(index - 1).getTag()) || model
								.getMarcField(index).getGroup() != model.getMarcField(index - 1).getGroup())) {
					if (table.getItem(index - 1).getBackground().getRGB().equals(
							Config.getTheme().getBgRowPlain().getRGB())) {
						item.setBackground(Config.getTheme().getBgRowSelectable());
					} else {
						item.setBackground(Config.getTheme().getBgRowPlain());
					}
				} else {
					item.setBackground(table.getItem(index - 1).getBackground());
				}

				final Button madatoryCheckbox;
				boolean isNewCheckbox = false;
				// One check box per row index is made and then reused on later refills, so
				// clearing a row does not stack a second editor on it.
				if (checkBoxs.get(String.valueOf(index)) != null) {
					madatoryCheckbox = (Button) checkBoxs.get(String.valueOf(index));
				} else {
					madatoryCheckbox = new Button(table, SWT.CENTER | SWT.CHECK);
					isNewCheckbox = true;
					checkBoxs.put(String.valueOf(index), madatoryCheckbox);

					// Captures the row index so that the click updates that model field and keeps
					// that row as the selection.
					madatoryCheckbox.addSelectionListener(new SelectionAdapter() {
						int i = index;

						public void widgetSelected(SelectionEvent arg0) {
							currentSection = i;
							model.setMarcFieldMandatory(i, madatoryCheckbox.getSelection());
						}
					});
				}

				if (model.getMarcField(index).getMandatory() == 'y') {
					madatoryCheckbox.setSelection(true);
				} else {
					madatoryCheckbox.setSelection(false);
				}
				madatoryCheckbox.setBackground(Config.getTheme().getBgTable());
				// A reused check box already has its editor and dispose listener on this row.
				if (!isNewCheckbox) {
					return;
				}
				// The TableEditor is made on the first fill of the row. It is disposed with the
				// item, together with the check box and its map entry.
				final TableEditor madatoryEditor = new TableEditor(table);
				madatoryEditor.grabHorizontal = true;
				madatoryEditor.horizontalAlignment = SWT.CENTER;
				// Keeps the check box from covering the grid line, so the row lines stay visible.
				madatoryEditor.minimumHeight = table.getItemHeight() - table.getGridLineWidth();
				madatoryEditor.setEditor(madatoryCheckbox, item, 8);

				item.addDisposeListener(new DisposeListener() {

					public void widgetDisposed(DisposeEvent arg0) {
						checkBoxs.remove(String.valueOf(index));
						madatoryCheckbox.dispose();
						madatoryEditor.dispose();
					}
				});
			}

		});

		// A row that starts its block, and is not row 0, moves its whole tag and group block up.
		// Any other row moves alone.
		upButton.addSelectionListener(new SelectionAdapter() {
			// Tag, group and subfield are saved before the move, because the selected index no
			// longer points at the same field afterwards.
			String tag;
			int group;
			char subfield;

			public void widgetSelected(SelectionEvent arg0) {
				currentSection = table.getSelectionIndex();
				
				if (table.getSelectionIndex() != -1) {
					int index = table.getSelectionIndex();
					tag = model.getMarcField(index).getTag();
					group = model.getMarcField(index).getGroup();
					subfield = searchRecMarcSubfield.getSubfield(model
							.getMarcField(index).getRecordMarcId());
					// The block test compares the row with the one above it. The Down handler
					// makes the same test against the row below.
					if (index > 0
							&& (!model.getMarcField(index).getTag().equals(
									model.getMarcField(index - 1).getTag()) || model
									.getMarcField(index).getGroup() != model
									.getMarcField(index - 1).getGroup())) {

						model.upGroupMarcField(model.getMarcField(index)
								.getTag(), model.getMarcField(index).getGroup());

						// Finds the moved field by its saved tag, group and subfield, then selects
						// it and refreshes at once. Nothing is refreshed here if no row matches.
						for (int i = 0; i < model.sizeOfMarcField(); i++) {
							if (model.getMarcField(i).getTag().equals(tag)
									&& model.getMarcField(i).getGroup() == group
									&& searchRecMarcSubfield.getSubfield(model
											.getMarcField(i).getRecordMarcId()) == subfield) {
								currentSection = i;
								refresh();
								return;
							}
						}
						return;
					} else {
						// The selection follows the row one step up. On row 0 this gives -1, and
						// refreshMarcField then selects row 0.
						currentSection--;
						model.upMarcField(index);
					}
				}
			}
		});

		downButton.addSelectionListener(new SelectionAdapter() {
			String tag;
			int group;
			char subfield;

			public void widgetSelected(SelectionEvent event) {
				currentSection = table.getSelectionIndex();
				if (table.getSelectionIndex() != -1) {

					int index = table.getSelectionIndex();
					tag = model.getMarcField(index).getTag();
					group = model.getMarcField(index).getGroup();
					subfield = searchRecMarcSubfield.getSubfield(model
							.getMarcField(index).getRecordMarcId());

					// A row that ends its block, and is not the last row, moves its whole block
					// down with downGroupMarcField.
					if (index < (model.sizeOfMarcField() - 1)
							&& (!model.getMarcField(index).getTag().equals(
									model.getMarcField(index + 1).getTag()) || model
									.getMarcField(index).getGroup() != model
									.getMarcField(index + 1).getGroup())) {

						model.downGroupMarcField(model.getMarcField(index)
								.getTag(), model.getMarcField(index).getGroup());

						// Finds the moved field by its saved tag, group and subfield, then selects
						// it and refreshes.
						for (int i = 0; i < model.sizeOfMarcField(); i++) {
							if (model.getMarcField(i).getTag().equals(tag)
									&& model.getMarcField(i).getGroup() == group
									&& searchRecMarcSubfield.getSubfield(model
											.getMarcField(i).getRecordMarcId()) == subfield) {
								currentSection = i;
								refresh();
								return;
							}
						}
						return;
					} else {
						// The selection follows the row one step down. If that passes the end,
						// refreshMarcField clamps it to the last row.
						currentSection++;
						model.downMarcField(index);
					}
				}
			}
		});

		addButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent arg0) {
				// The dialog gets the model itself. This handler does not refresh the table
				// afterwards.
				AddMarcFieldDialog dlg = new AddMarcFieldDialog(getShell(),
						model);
				dlg.open();
			}
		});

		deleteButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent arg0) {
				// Keeps the deleted row's index as the selection. After removing the last row, the
				// clamp in refreshMarcField selects the new last row.
				currentSection = table.getSelectionIndex();
				if (table.getSelectionIndex() != -1) {
					model.removeMarcField(table.getSelectionIndex());
				}
			}
		});

	}

	public Composite getComposite() {
		return this;
	}

	/**
	 * Redraws the rows, then enables or disables every button and each existing mandatory check
	 * box. All are disabled when the model's mode is 102.
	 */
	public void refresh() {
		refreshMarcField();
		if (model.getMode() == 102) {
			upButton.setEnabled(false);
			downButton.setEnabled(false);
			addButton.setEnabled(false);
			deleteButton.setEnabled(false);

			// Only rows whose check box already exists are touched. Rows not yet filled get
			// enabled check boxes when they are made.
			for (int i = 0; i < model.sizeOfMarcField(); i++) {
				if (checkBoxs.get(String.valueOf(i)) != null) {
					((Button) checkBoxs.get(String.valueOf(i))).setEnabled(false);
				}
			}
		} else {
			upButton.setEnabled(true);
			downButton.setEnabled(true);
			addButton.setEnabled(true);
			deleteButton.setEnabled(true);

			for (int i = 0; i < model.sizeOfMarcField(); i++) {
				if (checkBoxs.get(String.valueOf(i)) != null) {
					((Button) checkBoxs.get(String.valueOf(i))).setEnabled(true);
				}
			}
		}
	}

	/**
	 * Left empty. Only refresh and refreshMarcField update this view.
	 */
	public void refreshHead() {
		
	}

	public void refreshFixField() {

	}

	public void refresh008Field() {

	}

	public void refreshControlField() {

	}

	/**
	 * Resizes the virtual table to the model. Then, for each row, it rebuilds the eight texts and
	 * checks the mandatory state. A row is cleared only when something differs, so SetData refills
	 * it and unchanged rows are not redrawn.
	 */
	public void refreshMarcField() {
		table.setItemCount(model.sizeOfMarcField());
		for (int i = 0; i < model.sizeOfMarcField(); i++) {
			boolean clearItem = false;

			TableItem item = table.getItem(i);
			String[] text = new String[8];

			text[0] = String.valueOf(model.getMarcField(i).getOrder());
			text[1] = searchRecMarcSubfield.getTag(model.getMarcField(i).getRecordMarcId());
			text[2] = String.valueOf(model.getMarcField(i).getGroup());
			if (model.getMarcField(i).getIndicator1() == ' ') {
				text[3] = "#";
			} else {
				text[3] = String.valueOf(model.getMarcField(i).getIndicator1());
			}
	
			if (model.getMarcField(i).getIndicator2() == ' ') {
				text[4] = "#";
			} else {
				text[4] = String.valueOf(model.getMarcField(i).getIndicator2());
			}
						
			text[5] = String.valueOf(searchRecMarcSubfield.getSubfield(model.getMarcField(i)
					.getRecordMarcId()));
			text[6] = searchRecMarcSubfield.getEngDesc(model.getMarcField(i).getRecordMarcId());
			text[7] = model.getMarcField(i).getDefaultValue();

			// One differing column is enough to clear the row, so the loop stops at the first
			// mismatch.
			for (int n = 0; n < text.length; n++) {
				if (!item.getText(n).equals(text[n])) {
					clearItem = true;
					break;
				}
			}

			// A mandatory value of 'y' must match a checked box. Any other value must match an
			// unchecked box, or the row is cleared.
			if (model.getMarcField(i).getMandatory() == 'y') {
				if (!((Button) checkBoxs.get(String.valueOf(i))).getSelection()) {
					clearItem = true;
				}
			} else {
				if (((Button) checkBoxs.get(String.valueOf(i))).getSelection()) {
					clearItem = true;
				}
			}

			if (clearItem) {
				table.clear(i);
			}
		}

		// A stored selection inside the range is used as it is. One past the end goes to the last
		// row, and a negative one goes to row 0. With no rows, nothing is selected.
		if (currentSection > -1 && currentSection < model.sizeOfMarcField()) {
			table.setSelection(currentSection);
			table.select(currentSection);
		} else if (currentSection >= model.sizeOfMarcField() && model.sizeOfMarcField() > 0) {
			table.setSelection(model.sizeOfMarcField() - 1);
			table.select(model.sizeOfMarcField() - 1);
		} else if (currentSection < 0 && model.sizeOfMarcField() > 0) {
			table.setSelection(0);
			table.select(0);
		}

		// The parent is told to lay out again only when the row count changes, because getHeight
		// depends on it.
		if (currentItemNum != model.sizeOfMarcField()) {
			currentItemNum = model.sizeOfMarcField();
			notifyUpdataParentLayout();
		}
	}

	public void refreshNonMarcField() {

	}

	/**
	 * Gives a height only for template record types 'a', 'b' and 'h', and 0 for any other type.
	 * The height is the rows plus header, borders, horizontal scroll bar and 45 pixels, and never
	 * less than 160. Example: 5 rows of 20, header 22, border 1 and bar 17 give 100+22+2+17+45 =
	 * 186.
	 */
	public int getHeight() {
		if (model.getTemplateRecordType() == 'a' || model.getTemplateRecordType() == 'b'
				|| model.getTemplateRecordType() == 'h') {
			int height = 0;
			height += (model.sizeOfMarcField() * table.getItemHeight() + table.getHeaderHeight()) + 2
					* table.getBorderWidth();
			height += table.getHorizontalBar().getSize().y;

			height += 45;

			// Example: 2 rows with the same sizes give 40+22+2+17+45 = 126, which is raised to
			// 160.
			if (height < 160) {
				return 160; // minimum height of group.
			}
			return height;
		}
		return 0;
	}

	/**
	 * Adapters notified by notifyUpdataParentLayout, in the order they were added.
	 */
	private List updateAdapters = new ArrayList();

	public void addUpdateParentLayout(UpdateLayoutAdapter e) {
		updateAdapters.add(e);
	}

	public void notifyUpdataParentLayout() {
		Iterator i = updateAdapters.iterator();
		while (i.hasNext()) {
			((UpdateLayoutAdapter) i.next()).update();
		}
	}

	/**
	 * Both showMessage overloads show nothing and return 0.
	 */
	public int showMessage(int mode, List messages) {
		return 0;
	}

	public int showMessage(int mode, String message) {
		return 0;
	}

}
