/*
 * Panel for editing the ordered list of GCommand objects used by a global update: a button row
 * above a virtual table, where add, edit, delete, clear and move actions change the list taken
 * from the update's essence. Each change goes through updateTable, which re-sorts the list with
 * GcommandComparator, raises the essence's update-new flag and resets the table's item count so
 * every row is requested again. Table row indexes are used directly as list indexes, so list order
 * and table order must stay the same. Changing the record type clears every command, since the
 * type is handed to the command wizard.
 */
package com.lm.catalogue.globalupdate.ui;

import com.lm.catalogue.globalupdate.GlobalUpdate;
import com.lm.catalogue.globalupdate.IGlobalUpdate;
import com.lm.catalogue.globalupdate.comparator.GcommandComparator;
import com.lm.catalogue.globalupdate.model.GCommand;
import com.lm.catalogue.globalupdate.wizard.GCommandWizard;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.view.ImageOperator;
import com.lm.common.lmoperator.view.TableOperator;

import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

class CommandRecordComposite extends Composite {
	private Table commandTable;

	private ResourceBundle messages = GlobalUpdate.messages;

	private IGlobalUpdate globalupdate;

	/**
	 * Obtained from the essence once, in the constructor; every edit here changes this list object
	 * in place, and getList returns the same reference.
	 */
	private List commands;

	/**
	 * Handed to GCommandWizard on add and edit; starts as a blank and changes only through
	 * changeRecordType.
	 */
	private char recordType = ' ';

	private Button buttonClear;

	private Button buttonDelete;

	private Button buttonEdit;

	private Button buttonAdd;

	/**
	 * Shared by all instances and used only to sort the commands.
	 */
	private static GcommandComparator comparator = new GcommandComparator();

	public CommandRecordComposite(Composite parent, IGlobalUpdate globalupdate) {
		super(parent, SWT.BORDER);
		setLayout(new FormLayout());
		Color bg = Config.getTheme().getBgBase();
		setBackground(bg);

		this.globalupdate = globalupdate;
		commands = globalupdate.getEssence().getListOfCommand();

		// This invisible group's bottom sits at the top edge, so it only anchors the button row,
		// placing the buttons 5 to 29 pixels from the top.
		Group group = new Group(this, SWT.NONE);
		FormData group_formData = new FormData();
		group_formData.bottom = new FormAttachment(0, 0);
		group.setLayoutData(group_formData);
		group.setVisible(false);

		buttonAdd = new Button(this, SWT.FLAT);
		buttonAdd.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				add();
			}
		});
		FormData form_buttonAdd = new FormData();
		form_buttonAdd.top = new FormAttachment(group, 5, SWT.BOTTOM);
		form_buttonAdd.bottom = new FormAttachment(group, 29, SWT.BOTTOM);
		form_buttonAdd.left = new FormAttachment(0, 5);
		// Add, Edit, Delete and Clear end at fixed x positions 85, 170, 250 and 330, each starting
		// 5 pixels right of its neighbour and sharing Add's top and bottom.
		form_buttonAdd.right = new FormAttachment(0, 85);

		buttonAdd.setLayoutData(form_buttonAdd);
		buttonAdd.setText("&Add"); //$NON-NLS-1$

		buttonEdit = new Button(this, SWT.FLAT);
		buttonEdit.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				edit();
			}
		});
		FormData form_buttonEdit = new FormData();
		form_buttonEdit.bottom = new FormAttachment(buttonAdd, 0, SWT.BOTTOM);
		form_buttonEdit.right = new FormAttachment(0, 170);
		form_buttonEdit.top = new FormAttachment(buttonAdd, 0, SWT.TOP);
		form_buttonEdit.left = new FormAttachment(buttonAdd, 5,
				SWT.RIGHT);
		buttonEdit.setLayoutData(form_buttonEdit);
		buttonEdit.setText("&Edit"); //$NON-NLS-1$

		buttonDelete = new Button(this, SWT.FLAT);
		buttonDelete.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				delete();
			}
		});
		FormData form_buttonDelete = new FormData();
		form_buttonDelete.bottom = new FormAttachment(buttonAdd, 0,
				SWT.BOTTOM);
		form_buttonDelete.right = new FormAttachment(0, 250);
		form_buttonDelete.top = new FormAttachment(buttonAdd, 0, SWT.TOP);
		form_buttonDelete.left = new FormAttachment(buttonEdit, 5,
				SWT.RIGHT);
		buttonDelete.setLayoutData(form_buttonDelete);
		buttonDelete.setText("&Delete"); //$NON-NLS-1$

		buttonClear = new Button(this, SWT.FLAT);
		buttonClear.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeAllCommand();
			}
		});
		FormData form_buttonClear = new FormData();
		form_buttonClear.top = new FormAttachment(buttonAdd, 0, SWT.TOP);
		form_buttonClear.bottom = new FormAttachment(buttonAdd, 0, SWT.BOTTOM);
		form_buttonClear.left = new FormAttachment(buttonDelete, 5,
				SWT.RIGHT);
		form_buttonClear.right = new FormAttachment(0, 330);
		buttonClear.setLayoutData(form_buttonClear);
		buttonClear.setText("&Clear"); //$NON-NLS-1$

		Button buttonDown = new Button(this, SWT.FLAT);
		buttonDown.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				moveDown();
			}
		});
		FormData form_buttonDown = new FormData();
		// Down spans 5 to 29 pixels in from the right edge and Up 34 to 58, both level with Add.
		form_buttonDown.left = new FormAttachment(100, -29);
		form_buttonDown.right = new FormAttachment(100, -5);
		form_buttonDown.bottom = new FormAttachment(buttonAdd, 0,
				SWT.BOTTOM);
		form_buttonDown.top = new FormAttachment(buttonAdd, 0, SWT.TOP);
		buttonDown.setLayoutData(form_buttonDown);

		Button buttonUp = new Button(this, SWT.FLAT);
		buttonUp.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				moveUp();
			}
		});
		FormData form_buttonUp = new FormData();
		form_buttonUp.left = new FormAttachment(100, -58);
		form_buttonUp.right = new FormAttachment(100, -34);
		form_buttonUp.bottom = new FormAttachment(buttonAdd, 0,
				SWT.BOTTOM);
		form_buttonUp.top = new FormAttachment(buttonAdd, 0, SWT.TOP);
		buttonUp.setLayoutData(form_buttonUp);

		// Rows are not created here; an SWT.VIRTUAL table asks for row content when rows are
		// shown, and the listener added below is given the commands list for that.
		commandTable = new Table(this, SWT.FULL_SELECTION | SWT.VIRTUAL
				| SWT.BORDER);
		commandTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				checkButton();
			}
		});
		TableOperator.addListenerSetData(commandTable, commands);

		FormData form_commandTable = new FormData();
		// On a top attachment to another control, SWT.DEFAULT means that control's bottom edge, so
		// the table starts 5 pixels under the buttons.
		form_commandTable.top = new FormAttachment(buttonAdd, 5, SWT.DEFAULT);
		form_commandTable.bottom = new FormAttachment(100, -5);
		form_commandTable.right = new FormAttachment(100, -5);
		form_commandTable.left = new FormAttachment(0, 5);
		commandTable.setLayoutData(form_commandTable);
		commandTable.setLinesVisible(true);
		commandTable.setHeaderVisible(true);

		TableColumn typeColumn = new TableColumn(commandTable, SWT.NO_REDRAW_RESIZE);
		typeColumn.setText(messages.getString("COMMAND_TYPE_COLUMN")); //$NON-NLS-1$
		typeColumn.setWidth(100);

		TableColumn parameterColumn = new TableColumn(commandTable, SWT.NO_REDRAW_RESIZE);
		parameterColumn.setText(messages.getString("COMMAND_PARAMETER_COLUMN")); //$NON-NLS-1$
		parameterColumn.setWidth(500);

		TableColumn optionColumn = new TableColumn(commandTable, SWT.NO_REDRAW_RESIZE);
		optionColumn.setText(messages.getString("COMMAND_OPTION_COLUMN")); //$NON-NLS-1$
		optionColumn.setWidth(120);

		ConfigGui.setControlProperties(getChildren());

		buttonDown.setImage(ImageOperator.loadCommonImage("arrowDown", //$NON-NLS-1$
				"gif")); //$NON-NLS-1$
		buttonDown.setToolTipText(messages.getString("COMMAND_TOOLTIP_DOWN")); //$NON-NLS-1$
		buttonUp.setImage(ImageOperator.loadCommonImage("arrowUp", "gif")); //$NON-NLS-1$ //$NON-NLS-2$
		buttonUp.setToolTipText(messages.getString("COMMAND_TOOLTIP_UP")); //$NON-NLS-1$
		// Run once so Edit and Delete start disabled and Clear reflects whether the list already
		// holds commands.
		checkButton();
	}

	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
	}

	/**
	 * Return the Array List (of GCommand) that was entered through Gui
	 * 
	 * @return The Array List (of GCommand)
	 */
	public List getList() {
		return commands;
	}

	/**
	 * Add a new GCommand to commands List
	 */
	private void add() {
		// The selection is read before the wizard opens. With none (-1) the command is appended,
		// otherwise inserted at that row. updateTable then re-sorts, and Arrays.sort on objects is
		// stable, so that position only decides order among commands the comparator ranks equal.
		int selected = commandTable.getSelectionIndex();

		GCommandWizard w = new GCommandWizard(getShell(), recordType);
		GCommand command = w.open();
		if (command != null) {
			if (selected == -1) {
				commands.add(command);
			} else {
				commands.add(selected, command);
			}
			updateTable();
		}
		// Clear is refreshed even when the wizard is cancelled and returns null.
		buttonClear.setEnabled(commandTable.getItemCount() > 0);
	}

	/**
	 * Edit the command that is selected on Table
	 */
	private void edit() {
		int selected = commandTable.getSelectionIndex();
		if (selected > -1) {
			// The wizard's result is copied into the existing command with set, so the list keeps
			// the same object at that index.
			GCommand load = (GCommand) commands.get(selected);
			GCommandWizard w = new GCommandWizard(getShell(), load, recordType);
			GCommand open = w.open();
			if (open != null) {
				load.set(open);
				updateTable();
			}
		}
	}

	/**
	 * Delete the command that is selected on Table
	 */
	private void delete() {
		int selected = commandTable.getSelectionIndex();
		// Removal treats the table row index as the list index, which holds because the table
		// shows the list in order.
		if (selected >= 0) {
			commands.remove(selected);
			updateTable();
			checkButton();
		}
	}

	private void moveUp() {
		int selected = commandTable.getSelectionIndex();
		// Row 0 has nothing above it and is ignored; selected 2 swaps list entries 1 and 2.
		// updateTable re-sorts afterwards, so the swap lasts only when the comparator ranks both
		// commands equal.
		if (selected > 0) {
			Object upper = commands.get(selected - 1);
			Object lower = commands.get(selected);

			commands.set(selected, upper);
			commands.set(selected - 1, lower);

			commandTable.setItemCount(0);
			commandTable.setItemCount(commands.size());
			updateTable();
		}
	}

	private void moveDown() {
		int selected = commandTable.getSelectionIndex();
		// Needs a selection that is not the last row: with 3 commands, selected 0 or 1 swaps with
		// the next entry and selected 2 does nothing.
		if (selected >= 0 && selected < commands.size() - 1) {
			Object upper = commands.get(selected);
			Object lower = commands.get(selected + 1);

			commands.set(selected, lower);
			commands.set(selected + 1, upper);

			commandTable.setItemCount(0);
			commandTable.setItemCount(commands.size());
			updateTable();
		}
	}

	void changeRecordType(char recordType) {
		// Passing the current type keeps every command; only a real change clears the list.
		if (this.recordType != recordType) {
			this.recordType = recordType;
			removeAllCommand();
		}
	}

	private void removeAllCommand() {
		commandTable.removeAll();
		// Even with the list now empty, updateTable still raises the update-new flag.
		commands.clear();
		updateTable();
		checkButton();
	}

	private void checkButton() {
		// Edit and Delete need a selected row; Clear needs at least one row.
		boolean hasSelection = commandTable.getSelectionCount() > 0;
		buttonEdit.setEnabled(hasSelection);
		buttonDelete.setEnabled(hasSelection);
		buttonClear.setEnabled(commandTable.getItemCount() > 0);
	}
	
	private void updateTable() {
		// Sorting first makes the list order match the rows the table will request. Setting the
		// count to 0 and back to the size makes the virtual table drop its items and ask for every
		// row again. The flag tells GlobalUpdateComposite that the preview must be rebuilt.
		sortCommandType();
		globalupdate.getEssence().setUpdateNew(true);
		commandTable.setItemCount(0);
		commandTable.setItemCount(commands.size());
	}
	
	private void sortCommandType() {
		// Sorts an array copy, then refills the same list object, so holders of the list reference
		// see the new order.
		Object[] array = commands.toArray();
		Arrays.sort(array, comparator);
		
		commands.clear();
		commands.addAll(Arrays.asList(array));	
	}
}
