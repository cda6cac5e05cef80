/*
 * Static helpers that wire behaviour onto SWT tables. They cover a right-click menu that checks,
 * unchecks or inverts every row of a check-style table, optionally mirrored into a boolean array.
 * They also add in-place cell editing through a TableEditor, with controls from a factory and
 * column groups that blank their siblings on commit, and open an item's own editor from a clicked
 * cell. The rest fill permission rows, feed a virtual table from a list of ITableFiller rows with
 * check state written back, and map a mouse position to a (column, row) pair. Each add method
 * registers listeners, so calling one twice on a table stacks its handlers.
 */
package com.lm.common.lmoperator.view;

import com.lm.common.config.Config;
import com.lm.common.dboperator.PermissionOperator;
import com.lm.common.dboperator.bean.Permission;
import com.lm.common.lmoperator.BasicTableEditingControlFactory;
import com.lm.common.lmoperator.ITableEditor;
import com.lm.common.lmoperator.ITableEditorGUI;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.misc.view.FilterText;

import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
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
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Only static members; the private constructor keeps it from being instantiated.
 */
public class TableOperator {
	
	/*
	 * Methods for general table operations
	 */
	private TableOperator() {
	}
	
	/**
	 * Does nothing unless the table has the SWT.CHECK style. The choices array is kept in step
	 * with the checkboxes only if its length matched the item count when this was called.
	 */
	public static void addTableRightClickSelectionMenu(final Table table, boolean[] choices) {
		// if it doesn't support selectable
		if(!isSelectable(table)) return;
		// Evaluated once at registration, so rows added or removed later do not change whether
		// choices is updated.
		final boolean hasObject = (null != choices && choices.length == table.getItemCount()); 
		
		table.addListener(SWT.MenuDetect, new Listener() {
			// Per-listener holder for the last pop-up, so each new right click can dispose the
			// previous menu before building another.
			private Menu menu;
			public void handleEvent(Event event) {
				// A new pop-up menu is built for every menu-detect event; the previous one is disposed.
				if (menu != null && !menu.isDisposed()) menu.dispose();
				menu = new Menu(table.getShell(), SWT.POP_UP);
				MenuItem item = new MenuItem(menu, SWT.PUSH);
				
				item.setText(CommonMessage.getString("MENU_SELECT_ALL"));
				item.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// select all
						setAllTableItemSelection(table, choices, hasObject, true, false);
					}
				});
				item = new MenuItem(menu, SWT.PUSH);
				item.setText(CommonMessage.getString("MENU_DESELECT_ALL"));
				item.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// deselect all
						setAllTableItemSelection(table, choices, hasObject, false, false);
					}
				});
				item = new MenuItem(menu, SWT.PUSH);
				item.setText(CommonMessage.getString("MENU_INVERT_ALL"));
				item.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// invert the selection
						setAllTableItemSelection(table, choices, hasObject, true, true);
					}
				});
				// MenuDetect reports display coordinates, which is what Menu.setLocation expects.
				menu.setLocation(event.x, event.y);
				menu.setVisible(true);
			}
		});
	}

	/**
	 * With toggle set, each checkbox is inverted and selection is ignored: a checked row gives
	 * true ^ true = false. Otherwise every row is set to selection. When hasObject is true,
	 * choices must have at least getItemCount() entries, since each row's new state is also stored
	 * at the same index.
	 */
	public static void setAllTableItemSelection(Table table, boolean[] choices, boolean hasObject, boolean selection, boolean toggle) {
		if (hasObject) {
			if(toggle){
				for(int i=0; i<table.getItemCount(); i++){
					// toggle is always true in this branch, so the XOR flips the current state.
					choices[i]=table.getItem(i).getChecked() ^ toggle;
					table.getItem(i).setChecked(choices[i]);
				}
			} else {
				for(int i=0; i<table.getItemCount(); i++){
					choices[i]=selection;
					table.getItem(i).setChecked(choices[i]);
				}
			}
		} else {
			if(toggle){
				for(int i=0; i<table.getItemCount(); i++){
					boolean checked = table.getItem(i).getChecked() ^ toggle;
					table.getItem(i).setChecked(checked);
				}
			} else {
				for(int i=0; i<table.getItemCount(); i++){
					table.getItem(i).setChecked(selection);
				}
			}
		}
		// Forces any pending repaint so the new check marks show at once.
		table.update();
	}

	/**
	 * Gives column i the value i + 1, so every column is its own group of text editors. The tenth
	 * column (index 9) gets 10, a multiple of 10, so it uses a pattern-filtered text while the
	 * others use plain text.
	 */
	public static void addTableEditing(Table table) {
		int[] custom = new int[table.getColumnCount()];
		for(int cIndex=0; cIndex<custom.length; cIndex++){
			custom[cIndex] = cIndex+1;
		}
		addTableEditing(table, custom, new BasicTableEditingControlFactory());
	}
	
	/**
	 * Builds a map from each custom value to the concatenated indices of the columns sharing it.
	 * For custom {1, -2, 1, 0} this gives 1 -> "02", -2 -> "1", 0 -> "3", and the second pass
	 * empties the single-member entries. Group members are read back one character per column, so
	 * grouping expects column indices 0 to 9. Each left click on a cell replaces the previous
	 * editor control with a new one for that cell.
	 */
	public static TableEditor addTableEditing(final Table table, final int[] custom, final BasicTableEditingControlFactory controlFactory) {
		// custom[i] sets the editor of column i:
		// 0 -> not editable, > 0 -> text (multiple of 10 -> pattern filtered text), < 0 -> combo
		// columns sharing the same custom value form a group; editing one clears the others
		final HashMap<Integer, StringBuffer> customMapping = new HashMap<Integer, StringBuffer>();
		for(int cIndex=0; cIndex<custom.length; cIndex++){
			if(!customMapping.containsKey(custom[cIndex])){
				customMapping.put(custom[cIndex], new StringBuffer());
			}
			customMapping.get(custom[cIndex]).append(String.valueOf(cIndex));
		}
		// A group with a single member has nothing else to clear.
		for(int cIndex=0; cIndex<custom.length; cIndex++){
			// A value used by one column holds just that column's index, so its buffer is emptied
			// and later has length 0.
			if(customMapping.get(custom[cIndex]).toString().equals(String.valueOf(cIndex))){
				customMapping.get(custom[cIndex]).setLength(0);
			}
		}
		final TableEditor editor = new TableEditor(table);
		editor.grabHorizontal = true;
		// grabHorizontal makes the control fill the cell width.
		editor.horizontalAlignment = SWT.CENTER;

		// make sure no extra row is added
		editor.minimumHeight = table.getItemHeight() - table.getGridLineWidth();
		// Every left click on a row opens a fresh editor; clicks below the last row or on other
		// buttons do nothing.
		table.addMouseListener(new MouseAdapter() {

			public void mouseDown(MouseEvent e) {
				// only receives left key
				if (e.button != 1)
					return;
				Point pt = new Point(e.x, e.y);
				final TableItem item = table.getItem(pt);
				if (item == null)
					return;

				final int row = table.indexOf(item);
				table.setSelection(item);

				// Disposing the previous control keeps at most one editor open on the table.
				Control old = editor.getEditor();
				if (old != null) {
					old.dispose();
				}

				// automatically detect which column the cursor is in
				int column = -1;
				int n = table.getColumnCount();

				for (int i = 0; i < n; i++) {
					Rectangle rect = item.getBounds(i);
					if (rect.contains(pt)) {
						column = i;
						break;
					}
				}
				final int col = column;
				// Returns when the click is outside every cell, beyond the custom array, or on a
				// column marked 0.
				if(custom!=null && (custom==null || col>=custom.length || col<=-1 || custom[col]==0))
					return;
								
				// custom[i]>0 : TextEditor
				if(custom[col] > 0){
					Text txt = null;
					final FilterText fText;
					FilterText filteredText = null;
					// Multiples of 10 such as 10 or 20 get a pattern-filtered text; 21 gets a
					// plain text.
					if(custom[col]%10 == 0){
						// pattern filtered text
						filteredText = controlFactory.createFilterText(table, SWT.NONE, row, col);
						txt = filteredText.getTextControl();
					} else {
						txt = controlFactory.createText(table, SWT.NONE, row, col);
					}
					// Final copy for the listeners below; it stays null for a plain text editor.
					fText = filteredText;
					txt.setForeground(item.getForeground());
					txt.setFont(item.getFont());
					txt.setText(item.getText(col));
					txt.selectAll();
					txt.setFocus();
					editor.minimumWidth = txt.getBounds().width;
					editor.setEditor(txt, item, col);

					// Enter, Tab, arrow down and arrow up commit; Escape disposes the control
					// without writing the cell.
					txt.addKeyListener(new KeyAdapter() {
						public void keyReleased(KeyEvent e) {
							Text text = (Text) e.getSource();
							if ((e.character == SWT.CR) || e.keyCode == SWT.TAB
									|| e.keyCode == SWT.ARROW_DOWN
									|| (e.keyCode == SWT.ARROW_UP)) {
								item.setText(col, text.getText());
								if(custom!=null && custom[col]!=0){
									// Works on a copy so the shared group string survives. For
									// group "02" and col 2, deleting '2' leaves "0", so column 0
									// is blanked.
									StringBuffer buffer = new StringBuffer(customMapping.get(custom[col]).toString());
									// Only groups of two or more columns have anything to clear.
									if(buffer!=null && buffer.length()>1){
										buffer.deleteCharAt(buffer.indexOf(String.valueOf(col)));
										for(int i=0;i<buffer.length();i++){
											item.setText(Integer.parseInt(buffer.substring(i, i+1)), "");
										}
									}
								}
								text.dispose();
							} else if (e.keyCode == SWT.ESC) {
								// cancel
								text.dispose();
							}
						}
					});
					// Writes the cell and clears the group only if the text changed, so leaving an
					// unchanged editor keeps the sibling columns.
					txt.addFocusListener(new FocusAdapter() {
						public void focusLost(FocusEvent e) {
							Text text = (Text) e.getSource();
							String before = item.getText(col);
							String after = text.getText();
							if(!before.equals(after)){
								item.setText(col, text.getText());
								if(custom!=null && custom[col]!=0){
									StringBuffer buffer = new StringBuffer(customMapping.get(custom[col]).toString());
									if(buffer!=null && buffer.length()>1){
										buffer.deleteCharAt(buffer.indexOf(String.valueOf(col)));
										for(int i=0;i<buffer.length();i++){
											item.setText(Integer.parseInt(buffer.substring(i, i+1)), "");
										}
									}
								}
							}
							// A filtered text whose pattern list is not null stays open after
							// losing focus; a plain text is always disposed.
							if(fText==null || 
									(fText!=null && fText.getPatternList()==null))
								text.dispose();
						}
					});
				} else {
					// A null combo from the factory means the column gets no editor for this row.
					Combo combo = controlFactory.createCombo(table, SWT.NONE, row, col);
					if(combo==null)
						return;
					combo.setForeground(item.getForeground());
					combo.setFont(item.getFont());
					// process table item text
					combo.setText(item.getText(col));
					// process combo editor 
					combo.setFocus();
					editor.minimumWidth = combo.getBounds().width;
					editor.setEditor(combo, item, col);

					// Only the default selection (Enter in the combo) commits here; choosing from
					// the list is written when focus is lost.
					combo.addSelectionListener(new SelectionAdapter() {
						public void widgetDefaultSelected(SelectionEvent e) {
							selected(e);
						}

						private void selected(SelectionEvent e) {
							Combo combo = (Combo) e.getSource();
							item.setText(col, combo.getText());
							if(custom!=null && custom[col]!=0){
								StringBuffer buffer = new StringBuffer(customMapping.get(custom[col]).toString());
								if(buffer!=null && buffer.length()>1){
									buffer.deleteCharAt(buffer.indexOf(String.valueOf(col)));
									for(int i=0;i<buffer.length();i++){
										item.setText(Integer.parseInt(buffer.substring(i, i+1)), "");
									}
								}
							}
							combo.dispose();
						}
					});
					// Unlike the text editor, the combo is always disposed on focus loss, changed
					// or not.
					combo.addFocusListener(new FocusAdapter() {
						public void focusLost(FocusEvent e) {
							Combo combo = (Combo) e.getSource();
							String before = item.getText(col);
							String after = combo.getText();
							if(!before.equals(after)){
								item.setText(col, combo.getText());
								if(custom!=null && custom[col]!=0){
									StringBuffer buffer = new StringBuffer(customMapping.get(custom[col]).toString());
									if(buffer!=null && buffer.length()>1){
										buffer.deleteCharAt(buffer.indexOf(String.valueOf(col)));
										for(int i=0;i<buffer.length();i++){
											item.setText(Integer.parseInt(buffer.substring(i, i+1)), "");
										}
									}
								}
							}
							combo.dispose();
						}
					});
				}
			}

		});
		return editor;
	}
	
	/**
	 * The row index in the table is used as the index into input, so both must be in the same
	 * order. A left click in columnIndex opens the GUI the row object supplies, if it is an
	 * ITableEditor.
	 */
	public static void addTableEditing(final Table table, final int columnIndex, final List input){
		if(input==null) return;
		table.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				// only receives left key
				if (e.button != 1) return;
				// An empty list has no row to edit.
				if(input.size()<=0) return;
				final Point pt = getPosition(table, e);
				// getPosition returns (column, row), with -1 for a point outside the columns or
				// rows.
				if(pt.y==-1 || pt.x!=columnIndex) return;
				Object selected = input.get(pt.y);
				if(selected instanceof ITableEditor){
					final ITableEditor selectedItem = (ITableEditor)selected;
					ITableEditorGUI uiEditor = selectedItem.getEditor(table.getShell());
					if(uiEditor!=null){
						if(uiEditor.edit(selectedItem)){
							// Resetting the count to 0 and then to the list size drops every row,
							// so a virtual table asks for all rows again and shows the edited
							// data.
							table.setItemCount(0);
							table.setItemCount(input.size());
						}
					} else {
						Logger.getLogger(TableOperator.class).debug("Not implement ITableEditorGUI for "+selectedItem.getClass());
					}
				} else {
					Logger.getLogger(TableOperator.class).debug("Not implement ITableEditor for "+selected.getClass());
				}
			}

		});
	}

	public static boolean isSelectable(Table table) {
		// The SWT.CHECK style bit marks a table whose rows carry checkboxes.
		if((table.getStyle() & SWT.CHECK) == SWT.CHECK){
			return true;
		}
		return false;
	}
	
	/**
	 * Returns false for fewer than two columns. A check table lists every known permission and
	 * checks those held; any other table lists only the permission's own entries. Ids are parsed
	 * as integers, so they must be numeric.
	 */
	public static boolean setItems(Table table, Permission permission){
		// Column 2 carries the scope only when there are exactly three columns.
		boolean hasScope = (table.getColumnCount() == 3);
		if(table.getColumnCount()<2) return false;
		if(isSelectable(table)){
			Permission allPermission = PermissionOperator.getAll();
			// Rebuilds only when the table has fewer rows than known permissions; otherwise rows
			// are updated in place.
			if(table.getItemCount()<allPermission.size()){
				table.removeAll();

				for (int i = 0; i < allPermission.size(); i++) {
					TableItem item = new TableItem(table, SWT.NONE);
					item.setText(0, allPermission.getId(i));
					item.setText(1, allPermission.getDescription(i));
					item.setBackground(Config.getTheme().getBgRowMultiColor(PermissionOperator.getGroupIndex(allPermission.getId(i))));
					boolean isContained = permission.containIds(allPermission.getId(i), true);
					item.setChecked(isContained);
					// An id absent from the permission has index -1 and shows the scope "-".
					int index = permission.indexOf(Integer.parseInt(allPermission.getId(i)));
					String scope = "-";
					if(index>-1)
						scope = permission.getScope(index);
					if(hasScope)
						item.setText(2, PermissionOperator.getScopeDescription(scope));
				}
			} else {
				// Assumes row i still holds permission i of getAll(); the check uses the row text,
				// while the scope uses the getAll() id.
				for (int i = 0; i < allPermission.size(); i++) {
					TableItem item = table.getItem(i);
					item.setChecked(permission.containIds(item.getText(0), true));
					int index = permission.indexOf(Integer.parseInt(allPermission.getId(i)));
					String scope = "-";
					if(index>-1)
						scope = permission.getScope(index);
					if(hasScope)
						item.setText(2, PermissionOperator.getScopeDescription(scope));
				}
			}
		} else {
			// Rows are always rebuilt here, and an empty permission leaves the table empty.
			table.removeAll();
			if(permission.size()>0){
				for (int i = 0; i < permission.size(); i++) {
					TableItem item = new TableItem(table, SWT.NONE);
					item.setText(0, permission.getId(i));
					item.setText(1, PermissionOperator.getDescription(Integer.parseInt(permission.getId(i))));
					item.setBackground(Config.getTheme().getBgRowMultiColor(PermissionOperator.getGroupIndex(permission.getId(i))));
					String scope = permission.getScope(i);
					item.setText(2, PermissionOperator.getScopeDescription(scope));
				}
			}
		}
		return true;
	}
	
	/**
	 * Fills each row of a virtual table on demand from input.get(index), which must be an
	 * ITableFiller. On a check table, toggling a checkbox is written back to that row's filler.
	 */
	public static void addListenerSetData(final Table table, final List input) {
		// handle virtual table data retrieval
		table.addListener (SWT.SetData, new Listener() {
			public void handleEvent (Event e) {
				TableItem item = (TableItem) e.item;
				int index = e.index;
				// GTK asks for the rows it drops while the item count is reset (e.index = indexOf = -1): nothing to fill
				if (index < 0) return;
				// A null element is logged and the row is left blank.
				ITableFiller filler = (ITableFiller)input.get(index);
				// compatibility to selectable
				int shiftColumn = 0;
				if(filler==null){
					Logger.getLogger(TableOperator.class).error("null filler");
					return;
				}
				// An extra leading column holds the 1-based row number. With four columns and
				// getMaxColumn() 3, row index 4 shows "5" in column 0 and values in columns 1 to
				// 3.
				if(table.getColumnCount()>filler.getMaxColumn()){
					shiftColumn = 1;
					item.setText(String.valueOf(index+1));
				}
				for(int i=0; i<filler.getMaxColumn(); i++){
					String colData = filler.getValue(i);
					// A null value is shown as the text "null" rather than left empty.
					if(colData==null) colData = "null";
					item.setText(i+shiftColumn, colData);
				}
				if(isSelectable(table)){
					item.setChecked(filler.isChecked());
				}
				// A row-wide background wins; per-cell colours are applied only when it is null,
				// skipping null entries.
				Color bg = filler.getBackground(index);
				if(bg!=null){
					item.setBackground(bg);
				} else {
					Color[] bgs = filler.getBackgrounds();
					if(bgs!=null){
						for(int c=0;c<bgs.length;c++){
							if(bgs[c]!=null){
								item.setBackground(c, bgs[c]);
							}
						}
					}
				}
			}
		});
		if(isSelectable(table)){
			table.addListener(SWT.Selection, new Listener() {

				@Override
				public void handleEvent(Event e) {
					// detail CHECK means the checkbox was toggled, not that the row was selected.
					if(e.detail==SWT.CHECK){
						TableItem item = (TableItem) e.item;
						int index = table.indexOf(item);
						ITableFiller filler = (ITableFiller)input.get(index);
						filler.setChecked(item.getChecked());
					}
				}
				
			});
		}
	}
	
	/**
	 * Returns (column, row). Requires at least one column. For example, with widths 50, 80, 60 and
	 * x = 100, the sum 50 is less than 100 and 130 is at least 100, so the column is 1. The row is
	 * the index of the item under the pointer.
	 */
	public static Point getPosition(Table table, MouseEvent e){
		// Identify the clicked column and row
		int col = 0;
		TableColumn[] columns = table.getColumns();
		int sum = columns[col].getWidth();
		// Adds each next column's width until the sum reaches e.x, stopping at the last column.
		// With widths 50 and 80 and x = 200 it ends at column 1 with sum 130.
		for (; col < table.getColumnCount()-1; col++, sum += columns[col].getWidth()) {
			if(sum >= e.x){
				break;
			}
		}
		// The row under the pointer as the platform reports it (GTK gives y below the header).
		TableItem hit = table.getItem(new Point(e.x, e.y));
		// No item under the pointer gives the item count, which the check below turns into -1.
		int row = hit == null ? table.getItemCount() : table.indexOf(hit);
		// A point right of every column, as in the 130 < 200 case, gets column -1.
		if(sum < e.x)
			col = -1;
		// With five items and no hit, row 5 fails 5 + 1 <= 5 and becomes -1.
		if(row + 1 > table.getItemCount())
			row = -1;
		return new Point(col, row);
	}

}
