/*
 * Shows editable rows in an SWT virtual table with undo, redo, add, delete, up and down buttons,
 * and stores every change as a revision in a TableEditorSession. Each edit, whether a button press
 * or a committed cell text, builds a new list from the session's current rows and hands it to
 * addRevision. addRevision stores that list in the session and copies it into input, which the
 * table's SetData listener reads. lastSelectedRow marks the row the buttons act on, and
 * enableButton recomputes which buttons are usable after every step. Subclasses supply column
 * names and widths, decide which cells are editable and may adjust the editing Text.
 */
package com.lm.common.misc.view.tableeditor;

import com.lm.LM;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.view.TableOperator;
import com.swtdesigner.SWTResourceManager;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public abstract class TableEditorComposite extends Composite {

	/**
	 * Rows the virtual table draws from; showFromCurrentRevision refills this list from the
	 * session's current revision, so it mirrors the session rather than owning the data.
	 */
	private ArrayList<ITableFiller> input;

	private TableEditorSession session;

	protected Table table;
		
	/**
	 * Index of the row the buttons and commits act on, or -1 for none; undo and redo reset it
	 * because the restored revision may order rows differently.
	 */
	private int lastSelectedRow = -1;
	
	private int columnCount = -1;
	
	private Button btnUndo;
	private Button btnRedo;
	private Button btnAdd;
	private Button btnDel;
	private Button btnUp;
	private Button btnDn;
	
	/**
	 * Mode 2 disables add, delete, up and down and ignores mouse clicks on rows, so no cell can be
	 * edited.
	 */
	private int mode;
	
	/**
	 * Button strip geometry in pixels: six buttons 38 wide with a 2 pixel gap, 6*(38+2) = 240 in
	 * all.
	 */
	private final int btnCount = 6;
	private final int btnSize = 38;
	private final int btnGap = 2;
	
	/**
	 * Bitmask of the constants below; a button can be enabled only when its bit is set.
	 */
	private int allowButtons = 0;
	
	/**
	 * One bit per button so they can be ORed together, e.g. ADD|DELETE = 12.
	 */
	public static final int UNDO = 32;
	public static final int REDO = 16;
	public static final int ADD  = 8;
	public static final int DELETE = 4;
	public static final int UP = 2;
	public static final int DOWN = 1;
	
	/**
	 * Create the table editor composite.
	 * @param parent
	 * @param mode
	 * @param columnCount
	 * @param title
	 * @param allowButtons
	 */
	public TableEditorComposite(Composite parent, int mode, int columnCount, String title, int allowButtons) {
		super(parent, SWT.NONE);
		// These fields must be set before createContents, because its final enableButton call
		// reads allowButtons, mode and session, and the SetData listener is given input.
		this.columnCount = columnCount;
		this.mode = mode;
		this.allowButtons = allowButtons;
		input = new ArrayList<>();
		session = new TableEditorSession(columnCount);
		createContents(title);
	}

	/**
	 * Create contents of the composite.
	 */
	public void createContents(String title) {
		setLayout(new FormLayout());
		
		Label typeLabel = new Label(this, SWT.NONE);
		FormData fd_typeLabel = new FormData();
		fd_typeLabel.top = new FormAttachment(0, 2);
		fd_typeLabel.bottom = new FormAttachment(0, 24);
		fd_typeLabel.left = new FormAttachment(0, 5);
		fd_typeLabel.right = new FormAttachment(0, 90);
		typeLabel.setLayoutData(fd_typeLabel);
		typeLabel.setText(title);	
		
		Composite buttonComposite = new Composite(this, SWT.NONE);
		FormData fd_buttonComposite = new FormData();
		fd_buttonComposite.top = new FormAttachment(0, 0);
		fd_buttonComposite.bottom = new FormAttachment(0, 24);
		// The strip is pinned to the right edge, its left side 5+240 = 245 pixels in, exactly the
		// width the six buttons need.
		fd_buttonComposite.left = new FormAttachment(100, -5-(btnCount*(btnSize+btnGap)));
		fd_buttonComposite.right = new FormAttachment(100,-5);
		buttonComposite.setLayoutData(fd_buttonComposite);
		buttonComposite.setLayout(new FormLayout());
		
		final TableEditorComposite thisClass = this;
		
		btnUndo = createButton(buttonComposite, null, SWTResourceManager.getImage(LM.class, "resources/images/arrowUndo.gif"), 0, btnCount);
		btnUndo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				thisClass.undo();
			}
		});
		
		btnRedo = createButton(buttonComposite, null, SWTResourceManager.getImage(LM.class, "resources/images/arrowRedo.gif"), 1, btnCount);
		btnRedo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				thisClass.redo();
			}
		});

		btnAdd = createButton(buttonComposite, "Add", null, 2, btnCount);
		btnAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				thisClass.add();
			}
		});
		
		btnDel = createButton(buttonComposite, "Del", null, 3, btnCount);
		btnDel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				thisClass.del();
			}
		});
		
		btnUp = createButton(buttonComposite, null, SWTResourceManager.getImage(LM.class, "resources/images/arrowUp.gif"), 4, btnCount);
		btnUp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				thisClass.up();
			}
		});
		
		btnDn = createButton(buttonComposite, null, SWTResourceManager.getImage(LM.class, "resources/images/arrowDown.gif"), 5, btnCount);
		btnDn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				thisClass.down();
			}
		});
		
		// VIRTUAL means items are filled on demand by the SetData listener added below, so the
		// table only needs an item count.
		table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		FormData fd_table = new FormData();
		fd_table.top = new FormAttachment(buttonComposite, 0);
		new Label(buttonComposite, SWT.NONE);
		fd_table.bottom = new FormAttachment(100, -5);
		fd_table.left = new FormAttachment(0, 5);
		fd_table.right = new FormAttachment(100, -5);
		table.setLayoutData(fd_table);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		// enableButton reads the table's selection, so it must run after the table exists.
		createTableColumn();
		enableButton();
		TableOperator.addListenerSetData(table, input);
		addTableEdit(table);
	}
	
	/**
	 * Places a button by index: left = index*40 and right = index*2+(index+1)*38, so index 2 spans
	 * 80 to 118 (38 wide), 2 pixels after index 1 ends at 78. An image wins over text.
	 */
	private Button createButton(Composite parent, String text, Image image, int index, int max) {
		Button btn = new Button(parent, SWT.PUSH);
		FormData fd_btn = new FormData();
		fd_btn.top = new FormAttachment(0, 0);
		fd_btn.bottom = new FormAttachment(100, 0);
		fd_btn.left = new FormAttachment(0, index*(btnSize+btnGap) );
		fd_btn.right = new FormAttachment(0, index*btnGap+(index+1)*btnSize );
		btn.setLayoutData(fd_btn);
		if (image != null) btn.setImage(image);
		else if (text != null) btn.setText(text);
		else btn.setText("");
		return btn;
	}
	
	private void enableButton() {
		// Undo also needs a revision before the current one, and redo needs one after it.
		btnUndo.setEnabled( containsButton(UNDO) && (session.getCurrentRevsion() > 0) );
		btnRedo.setEnabled( containsButton(REDO) && (session.getCurrentRevsion() < session.getHighestRevision()) );
		btnAdd.setEnabled( containsButton(ADD) && (mode != 2) );
		// Delete needs a selection, up a selection below the first row, and down a selection index
		// below the last row's index.
		btnDel.setEnabled( containsButton(DELETE) && (mode != 2) && ( table.getSelectionIndex() != -1) );
		btnUp.setEnabled( containsButton(UP) && (mode != 2) && ( table.getSelectionIndex() > 0  ) );
		btnDn.setEnabled( containsButton(DOWN) && (mode != 2) &&  ( table.getSelectionIndex() < table.getItemCount()-1  ) );
	}
	
	/**
	 * SWT's Composite.checkSubclass throws for subclasses outside SWT; this empty override lets
	 * this class be extended.
	 */
	protected void checkSubclass() {
		
	}
	
	protected abstract String[] getColumnsName();

	/**
	 * Widths are matched by index to getColumnsName, so this array needs at least as many entries
	 * or createTableColumn throws ArrayIndexOutOfBoundsException.
	 */
	protected abstract int[] getColumnsWidth();

	// col start w-0@column
	protected abstract boolean editable(int col, String text);
	
	private void createTableColumn() {
		String[] columns = getColumnsName();
		int[] width = getColumnsWidth();		
		for (int i=0; i<columns.length; i++) {
			TableColumn tblclmnTag = new TableColumn(table, SWT.NONE);
			tblclmnTag.setText(columns[i]);	
			tblclmnTag.setWidth(width[i]);		
		}		
	}
	
	/**
	 * must invoke either loadData or addRevision to display the table 
	 * by now it accepts only TableEditorRecord only
	 * @param rows
	 */
	public void loadData(ArrayList<TableEditorRecord> rows) {
		session.loadObjects(rows);
		showFromCurrentRevision();
	}
	
	/**
	 * Dropping the count to 0 first discards every existing virtual item, so all rows are
	 * requested again from input instead of keeping text from the previous revision.
	 */
	private void showFromCurrentRevision() {
		input.clear();
		table.setItemCount(0);
		input.addAll(session.getRows());
		table.setItemCount(input.size());		
	}
	
	/**
	 * must invoke either loadData or addRevision to display the table 
	 * by now it accepts only TableEditorRecord only
	 * @param rows
	 * @param flag
	 */
	public void addRevision(ArrayList<TableEditorRecord> rows, int flag) {
		// The session's current list is cleared before rows are copied in, so callers pass a fresh
		// list; if rows were the list getRows() returns, clear would empty it first. Flags used: 1
		// for add, 2 for edits and moves, 3 for delete.
		session.addRevision(flag);
		session.getRows().clear();
		session.getRows().addAll(rows);
		showFromCurrentRevision();
		
	}

	private void add() {
		ArrayList<TableEditorRecord> newList = new ArrayList<>(session.getRows());
		// With no selection the new row is appended; presetValues returning false cancels before
		// any revision is made.
		if (lastSelectedRow == -1) {
			TableEditorRecord newClone = new TableEditorRecord(columnCount);
			// by default preset values as blank
			// can subclass
			if (!presetValues(newClone)) return;
			newList.add(newClone);
		} else {
			// if selected row, then clone the selected and add in front
			TableEditorRecord newClone = session.getRow(lastSelectedRow).clone();
			newList.add(lastSelectedRow, newClone);			
		}
		// When a row was selected, its copy now sits at its old index. After the increment the
		// selection follows the original row, which moved down one place. Otherwise the
		// appended row is selected.
		lastSelectedRow = (lastSelectedRow == -1) ? newList.size() - 1 : lastSelectedRow + 1;
		addRevision(newList, 1);
		table.select(lastSelectedRow);		
		enableButton();
	}
	
	/**
	 * Fills every column with an empty string because a new record's values start as null;
	 * subclasses may set other defaults or return false to cancel the add.
	 */
	protected boolean presetValues(TableEditorRecord newRow) {
		for (int i=0; i<columnCount; i++) {
			newRow.setValue(i, "");
		}
		return true;
	}

	private void update(int column, String data) {
		ArrayList<TableEditorRecord> newList = new ArrayList<>(session.getRows());
		if (lastSelectedRow > -1) {
			// The row is cloned rather than changed in place because newList holds the same record
			// objects as the current revision.
			TableEditorRecord newClone = session.getRow(lastSelectedRow).clone();
			newList.remove(lastSelectedRow);
			newClone.setValue(column, data);
			newList.add(lastSelectedRow, newClone);
			addRevision(newList, 2);						
		}
		enableButton();
	}

	private void del() {
		if (lastSelectedRow != -1) {
			ArrayList<TableEditorRecord> newList = new ArrayList<>(session.getRows());
			newList.remove(lastSelectedRow);
			// Deleting the last row moves the selection to the new last row: with 3 rows and row 2
			// deleted it becomes 1. Deleting the only row leaves -1, which clears the selection
			// below.
			if (lastSelectedRow >= newList.size()) {
				lastSelectedRow = newList.size()-1;
			}
			addRevision(newList, 3);
			if (lastSelectedRow == -1) {
				table.deselectAll();				
			} else {
				table.select(lastSelectedRow);				
			}
		}		
		enableButton();
	}

	private void undo() {
		// have to reset the selected row since need rearrange those rows
		lastSelectedRow = -1;
		session.undoRevision();
		showFromCurrentRevision();
		enableButton();
	}	
	
	private void redo() {
		// have to reset the selected row since need rearrange those rows
		lastSelectedRow = -1;
		session.redoRevision();
		showFromCurrentRevision();
		enableButton();
	}

	private void up() {
		ArrayList<TableEditorRecord> newList = new ArrayList<>(session.getRows());
		// Example: with row 2 selected, it is removed, the index becomes 1, and it is inserted
		// there, swapping it with the row previously at 1.
		if (lastSelectedRow > 0) {
			TableEditorRecord current = session.getRow(lastSelectedRow).clone();
			newList.remove(lastSelectedRow);
			lastSelectedRow--;
			newList.add(lastSelectedRow, current);
			addRevision(newList, 2);						
			table.select(lastSelectedRow);
		}
		enableButton();
	}

	private void down() {
		ArrayList<TableEditorRecord> newList = new ArrayList<>(session.getRows());
		// The last row cannot move down; otherwise the row is reinserted one index later, so 1
		// moves to 2.
		if (lastSelectedRow > -1 && lastSelectedRow < (session.getRows().size()-1)) {
			TableEditorRecord current = session.getRow(lastSelectedRow).clone();
			newList.remove(lastSelectedRow);
			lastSelectedRow++;
			newList.add(lastSelectedRow, current);
			addRevision(newList, 2);						
			table.select(lastSelectedRow);
		}
		enableButton();
	}
	
	public void saveRevision() {
		session.saveRevision();
		enableButton();
	}
		
	private TableEditor addTableEdit(Table table) {
		final TableEditor tableEditor = new TableEditor(table);
		tableEditor.grabHorizontal = true;
		tableEditor.horizontalAlignment = SWT.CENTER;
		// One row's height less the grid line, so the Text fits inside the cell.
		tableEditor.minimumHeight =table.getItemHeight() - table.getGridLineWidth();
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				if (mode == 2) return;
				Point pt = new Point(e.x, e.y);
				TableItem item = table.getItem(pt);
				if (item == null) {
					// do nothing
				} else {
					lastSelectedRow = table.indexOf(item);
					table.setSelection(item);
					// Any open editor is disposed first, so only one Text exists at a time.
					Control old = tableEditor.getEditor();
					if (old != null) old.dispose();
					// TableOperator.getPosition's x is used as the column index here, and its y as
					// the row in mouseUp.
					int col = TableOperator.getPosition(table, e).x;
					if (editable(col, item.getText(0))) {						
						Text txt = createText(item, col, tableEditor);
						prepareTextAfterCreate(txt, col, lastSelectedRow, item);
						enableButton();
					}					
				}		
			}		

			@Override
			public void mouseUp(MouseEvent e) {
				int row = TableOperator.getPosition(table, e).y;
				// A release outside any row clears the selection, so add appends and delete, up
				// and down have no target.
				if (row == -1) {
					lastSelectedRow = -1;
					table.deselectAll();
				}			
				enableButton();
			}

		});
		return tableEditor;
	}

	/**
	 * The Text covers the cell at col with its text selected and focused, and stays until a
	 * commit, Escape or loss of focus disposes it.
	 */
	private Text createText(final TableItem item, final int col,	TableEditor tableEditor) {
		Text txt = new Text(table, SWT.NONE);
		txt.setForeground(item.getForeground());
		txt.setFont(item.getFont());
		txt.setText(item.getText(col));
		txt.selectAll();
		txt.setFocus();
		tableEditor.minimumWidth = txt.getBounds().width;
		tableEditor.setEditor(txt, item, col);
		
		txt.addKeyListener(new KeyAdapter() {
			@Override
			// even ctrl+v as long as the character is just like others, it will be inside here.
			// enter, tab, down, up, esc, they are unique to be captured
			public void keyReleased(KeyEvent e) {
				Text text = (Text) e.getSource();
				if ((e.character == SWT.CR) || (e.keyCode == SWT.TAB) || (e.keyCode == SWT.ARROW_DOWN) || (e.keyCode == SWT.ARROW_UP)) {
					String str = text.getText();
					update(col,str);
					text.dispose();
				} else if (e.keyCode == SWT.ESC) {					
					text.dispose();										
				}
			}
		});
				
		txt.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				Text text = (Text) e.getSource();
				// update rebuilds the table, disposing the old items, so a focus loss after a
				// commit finds the item gone and saves nothing twice.
				if (!item.isDisposed()) {
					String before = item.getText(col);
					String after = text.getText();
					if (!before.equals(after)) {
						String str = text.getText();
						// lastSelectedRow may already point at another row, because a click on
						// another row sets it before disposing this editor. The edit therefore
						// goes to this item's own index, and the earlier value is restored
						// afterwards.
						int selected = lastSelectedRow;
						lastSelectedRow = table.indexOf(item);
						update(col, str);
						lastSelectedRow = selected;
					}					
				}
				text.dispose();
			}
		});
		return txt;
	}
	
	public ArrayList<TableEditorRecord> getTableData() {
		// Returns the record objects shown, not copies, skipping any entry in input that is not a
		// TableEditorRecord.
		ArrayList<TableEditorRecord> results = new ArrayList<>();
		for (int i=0; i<input.size(); i++) {
			ITableFiller item = input.get(i);
			if (item instanceof TableEditorRecord) {
				TableEditorRecord tableData = (TableEditorRecord) item;
				results.add(tableData);					
			} 
		}
		return results;
	}
	
	// invoked after the editing text is created, so subclasses can adjust it
	// or make use of its events outside.
	protected abstract void prepareTextAfterCreate(Text txt, int col, int row, TableItem item);
	
	protected boolean containsButton(int specificButton) {
		// True only when every bit of specificButton is set: with allowButtons 12, ADD gives 12&8
		// = 8 (true) and UNDO gives 12&32 = 0 (false).
		if ((allowButtons & specificButton) == specificButton) {
			return true;
		} else {
			return false;
		}
	}
}
