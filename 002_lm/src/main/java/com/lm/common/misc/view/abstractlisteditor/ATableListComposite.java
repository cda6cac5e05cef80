/*
 * Provides an SWT panel with a virtual table and Add, Edit and Delete buttons, and subclasses
 * supply columns, data loading, deletion and the editor. Each button or double-click sets mode,
 * runs the subclass hook, then reloads rows with refreshTable and updates the buttons with
 * checkEnableWidgets. The dataList instance is handed to TableOperator along with the table, so
 * refreshTable refills that same list instead of replacing it. A non-negative emptyColumn switches
 * to slot mode, where rows showing "-Empty-" in that column are filled with Add and other rows are
 * edited or deleted.
 */
package com.lm.common.misc.view.abstractlisteditor;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.view.TableOperator;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

public abstract class ATableListComposite extends Composite {

	// === Declare variables
	protected Table table;
	protected Button btnDelete;
	protected Button btnEdit;
	protected Button btnAdd;

	// list of table filler to fill table
	private ArrayList<ITableFiller> dataList;

	/**
	 * Compared ignoring case with the selected row's cell in emptyColumn; an emptyColumn of -1
	 * turns slot mode off.
	 */
	private String emptyText = "-Empty-";
	private int emptyColumn = -1;

	// Constant
	protected final String editorMode = "edit";
	protected final String addMode = "add";

	/**
	 * Set by each handler just before the hook runs, so openEditor can read whether it was started
	 * by Add or by Edit/double-click.
	 */
	protected String mode = editorMode;

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	protected ATableListComposite(Composite parent, int style) {
		this(parent, style, -1);
	}

	/**
	 * Constructor with column alway has a empty
	 * 
	 * @param parent
	 * @param style
	 * @param emptyColumn
	 *            = -1 : does not have a column that always has a empty item
	 */
	protected ATableListComposite(Composite parent, int style, int emptyColumn) {
		super(parent, style);
		parent.getShell().setBackground(Config.getTheme().getBgBase());
		this.setBackground(Config.getTheme().getBgBase());
		// The panel gets fixed bounds, 630 x 393 at (10, 10), on its parent.
		this.setBounds(10, 10, 630, 393);

		this.setLayout(new FormLayout());

		this.setVisible(true);

		// The list must exist before createContents, which hands it to TableOperator and fills it
		// through refreshTable.
		this.dataList = new ArrayList<ITableFiller>();
		this.emptyColumn = emptyColumn;

		createContents();
	}

	// === Create contents of the composite.
	private void createContents() {
		table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		FormData fd_table = new FormData();
		fd_table.top = new FormAttachment(0, 10);
		fd_table.bottom = new FormAttachment(100, -50);
		fd_table.left = new FormAttachment(0, 10);
		fd_table.right = new FormAttachment(100, -10);
		table.setLayoutData(fd_table);
		/*
		 * ----------------- Table columns are created by the subclass
		 */

		btnDelete = new Button(this, SWT.NONE);
		btnDelete.setText("&Delete");
		btnDelete.setFont(Config.getTheme().getFontBold());
		btnDelete.setEnabled(false);
		FormData fd_btnDelete = new FormData();
		// The table ends 50 px above the bottom, and the button row sits 15 px below it with a 10
		// px bottom margin; each button is 60 px wide with 10 px between them.
		fd_btnDelete.top = new FormAttachment(table, 15, SWT.BOTTOM);
		fd_btnDelete.bottom = new FormAttachment(100, -10);
		fd_btnDelete.left = new FormAttachment(100, -70);
		fd_btnDelete.right = new FormAttachment(100, -10);
		btnDelete.setLayoutData(fd_btnDelete);

		btnEdit = new Button(this, SWT.NONE);
		btnEdit.setText("&Edit");
		btnEdit.setFont(Config.getTheme().getFontBold());
		btnEdit.setEnabled(false);
		FormData fd_btnEdit = new FormData();
		fd_btnEdit.top = new FormAttachment(btnDelete, 0, SWT.TOP);
		fd_btnEdit.bottom = new FormAttachment(btnDelete, 0, SWT.BOTTOM);
		fd_btnEdit.left = new FormAttachment(btnDelete, -70, SWT.LEFT);
		fd_btnEdit.right = new FormAttachment(btnDelete, -10, SWT.LEFT);
		btnEdit.setLayoutData(fd_btnEdit);

		btnAdd = new Button(this, SWT.NONE);
		btnAdd.setText("&Add");
		btnAdd.setFont(Config.getTheme().getFontBold());
		btnAdd.setEnabled(false);
		FormData fd_btnAdd = new FormData();
		fd_btnAdd.top = new FormAttachment(btnEdit, 0, SWT.TOP);
		fd_btnAdd.bottom = new FormAttachment(btnEdit, 0, SWT.BOTTOM);
		fd_btnAdd.left = new FormAttachment(btnEdit, -70, SWT.LEFT);
		fd_btnAdd.right = new FormAttachment(btnEdit, -10, SWT.LEFT);
		btnAdd.setLayoutData(fd_btnAdd);

		// set data to create table
		table.setVisible(true);
		// The list passed here is the one refreshTable refills.
		TableOperator.addListenerSetData(table, dataList);

		// refresh every time this list opened
		refreshTable();
		checkEnableWidgets();

		/*
		 * ----------------- Add selection event to table
		 */
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				checkEnableWidgets();
			}
		});

		/*
		 * ----------------- Add mouse double click event to table
		 */
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Double-click always opens the editor in edit mode.
				mode = editorMode;
				editorClick();
			}
		});

		/*
		 * ----------------- Add selection event to addButton
		 */
		btnAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				mode = addMode;
				// In slot mode Add goes through editorClick, so the selected empty slot is
				// restored after the reload; otherwise addClick opens the editor without a
				// selection.
				if (emptyColumn < 0) {
					addClick();
				} else {
					editorClick();
				}
			}
		});

		/*
		 * ----------------- Add selection event to editButton
		 */
		btnEdit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				mode = editorMode;
				editorClick();
			}
		});

		/*
		 * ----------------- Add selection event to deleteButton
		 */
		btnDelete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				deleteClick();
			}
		});
	}

	protected void checkSubclass() {

	};

	// === Methods
	public void checkEnableWidgets() {
		// Enable buttons based on the current selection
		int row = table.getSelectionIndex();
		if (emptyColumn > -1) {
			if (row < 0) {
				btnAdd.setEnabled(false);
				btnEdit.setEnabled(false);
				btnDelete.setEnabled(false);
			} else {
				// The table has no SWT.MULTI style, so the first selected item is the single
				// selected row.
				String field = table.getSelection()[0].getText(emptyColumn);
				boolean isempty = field.equalsIgnoreCase(emptyText);
				btnAdd.setEnabled(isempty);
				btnEdit.setEnabled(!isempty);
				btnDelete.setEnabled(!isempty);
			}
		} else {
			if (row < 0) {
				btnAdd.setEnabled(true);
				btnEdit.setEnabled(false);
				btnDelete.setEnabled(false);
			} else {
				btnAdd.setEnabled(true);
				btnEdit.setEnabled(true);
				btnDelete.setEnabled(true);
			}
		}
	}

	private void refreshTable() {
		// create columns if the table has none yet
		if (table.getColumnCount() == 0) {
			createColumn();
		}
		// loadDataList's result is copied into the shared list, so it must return a list, even an
		// empty one.
		dataList.clear();
		dataList.addAll(loadDataList());
		// Dropping the count to zero first discards the existing items, so rows at unchanged
		// indexes are built again from the new data.
		table.setItemCount(0);
		table.setItemCount(dataList.size());
	}

	public void addClick() {
		openEditor();
		refreshTable();
		checkEnableWidgets();
	}

	public void editorClick() {
		// The index is saved before the reload and selected again after it; if the reload reorders
		// rows, a different record may end up selected.
		int currentSelect = table.getSelectionIndex();
		openEditor();
		refreshTable();
		if (currentSelect >= 0) {
			table.setSelection(currentSelect);
		}
		checkEnableWidgets();
	}

	public void deleteClick() {
		deleteRecord();
		refreshTable();
		checkEnableWidgets();
	}

	/**
	 * Returns the live list used by the table, not a copy.
	 */
	public ArrayList<ITableFiller> getDataList() {
		return dataList;
	}

	protected abstract ArrayList<ITableFiller> loadDataList(); // load data to
																// refresh
																// table

	protected abstract void createColumn(); // create columns on table

	/**
	 * Runs while the selection is still in place; the table is reloaded afterwards.
	 */
	protected abstract void deleteRecord(); // delete current selected
											// record

	protected abstract void openEditor(); // editor record
}
