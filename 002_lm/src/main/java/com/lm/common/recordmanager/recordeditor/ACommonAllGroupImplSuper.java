package com.lm.common.recordmanager.recordeditor;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.MarcFieldOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmanager.recordeditor.impl.Substitution;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Common in-cell text editing handling for record editor tables.
 * 
 */
public abstract class ACommonAllGroupImplSuper {

	protected IREView reView;
	protected Table table;
	protected TableEditor editor;

	// Text widget most recently created for editing a cell
	protected StyledText focusTextWidget;
	protected ResourceBundle messages;

	/**
	 * Column indexes that may be edited, kept in ascending order. The first and last entries bound
	 * Tab and Return navigation. This must be set before any cell click or traversal.
	 */
	private int[] allowColumnIndexList;

	/**
	 * Abstract method for control event when mouse double click on the text
	 * box created in a cell
	 * 
	 */
	public abstract void rowDoubleClick();

	/**
	 * Abstract method for check validation after finish entering new data into
	 * edited cell
	 * 
	 * @param rowIndex
	 *            Row index that position of edited cell
	 * @param columnIndex
	 *            Column index that position of edited cell
	 * @param oldTextData
	 *            Data the cell held before editing
	 */
	protected abstract void checkDataAfterEnterData(int rowIndex,
			int columnIndex, String oldTextData);

	/**
	 * Abstract method for add listener of text box when it's created by cell
	 * click
	 * 
	 * @param text
	 *            Input text box that's created
	 * @param rowIndex
	 *            Row index of cell that's click
	 * @param columnIndex
	 *            Column index of cell that's click
	 */
	protected abstract void addMoreTextListener(StyledText text, int rowIndex,
			int columnIndex);

	protected abstract void addCheckInputLimitSize(StyledText text,
			int rowIndex, int columnIndex);

	/**
	 * Set the REView to only view mode. No user modification is allowed
	 */
	public abstract void setToViewMode();

	public ACommonAllGroupImplSuper(IREView reView) {
		this.reView = reView;
	}

	/**
	 * Method createTextOnCellTable
	 * 
	 * @param rowIndex
	 *            Table item's row index to create a text box in it
	 * @param columnIndex
	 *            Table's column index to create a text box in it
	 * @return StyledText : The text widget that created
	 */
	protected StyledText createTextOnCellTable(int rowIndex, int columnIndex) {
		// Returns null when the row is past the last item or the column is negative.
		if (rowIndex > table.getItemCount() - 1 || columnIndex < 0)
			return null;

		final TableItem item = table.getItem(rowIndex);
		// The cell text is captured before editing so that checkDataAfterEnterData receives the
		// pre-edit value. Escape relies on this, because it never writes the typed text back.
		final String oldTextData = item.getText(columnIndex);
		final StyledText text = new StyledText(table, SWT.NONE);

		focusTextWidget = text;

		text.setFont(Config.getTheme().getFontText());
		addListenerForTextBoxInTable(text, rowIndex, columnIndex, oldTextData);
		editor.setEditor(text, item, columnIndex);
		text.setText(item.getText(columnIndex));
		text.selectAll();
		text.setFocus();
		return text;
	}

	/**
	 * Control event occurred for text created in REdetailTable
	 * 
	 * @param text
	 *            Input text box that's created
	 * @param rowIndex
	 *            Row index of cell that's click
	 * @param columnIndex
	 *            Column index of cell that's click
	 * @param oldTextData
	 *            Old data so that we can retrieve data when use ESC
	 * @return TableItem item
	 */
	protected TableItem addListenerForTextBoxInTable(final StyledText text,
			final int rowIndex, final int columnIndex, final String oldTextData) {
		final TableItem item = table.getItem(rowIndex);
		// Disposing the row also disposes its editor, so no text widget is left over the table.
		item.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				text.dispose();
			}
		});

		text.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent arg0) {
				item.setText(columnIndex, text.getText());
				rowDoubleClick();
			}
		});
		text.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// The scroll position is saved because committing and validating can move the
				// table. It is restored only if the table still exists afterwards.
				int topIndex = table.getTopIndex();
				item.setText(columnIndex, text.getText());
				text.dispose();
				checkDataAfterEnterData(rowIndex, columnIndex, oldTextData);
				if (!table.isDisposed())
					table.setTopIndex(topIndex);
			}
		});

		text.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Arrow and modifier keys skip the caret reset below, so Shift+arrow selections
				// are not collapsed.
				if (e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN
						|| e.keyCode == SWT.ARROW_LEFT
						|| e.keyCode == SWT.ARROW_RIGHT
						|| e.keyCode == SWT.SHIFT || e.keyCode == SWT.CTRL
						|| e.keyCode == SWT.ALT)
					return;

				// keyPressed runs before the pressed character is inserted, so substitution
				// applies to the text as it was before this key.
				int currentCursor = text.getCaretOffset();
				// Convert old char into new char in case it's the case
				String afterConvert = Substitution.getInstance()
						.convertTextWithSubstitute(text.getText());

				// When substitution changes the text, the caret goes to the end because the old
				// offset may no longer fit. Otherwise the caret is restored to its old offset,
				// which drops any selection.
				if (!text.getText().equals(afterConvert)) {
					text.setText(afterConvert);
					text.setSelection(afterConvert.length());
				} else
					text.setSelection(currentCursor);
			}
		});
		addTextTraverseListener(text, rowIndex, columnIndex, oldTextData);
		addMoreTextListener(text, rowIndex, columnIndex);
		addCheckInputLimitSize(text, rowIndex, columnIndex);
		return item;
	}

	protected void addTextTraverseListener(final StyledText text,
			final int rowIndex, final int columnIndex, final String oldTextData) {
		final TableItem item = table.getItem(rowIndex);
		text.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				// Tab, Shift+Tab and Return write the text back to the cell. Escape only disposes
				// the editor, so the cell keeps its old value. Both paths then run validation.
				if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS
						|| e.detail == SWT.TRAVERSE_RETURN
						|| e.detail == SWT.TRAVERSE_TAB_NEXT) {
					item.setText(columnIndex, text.getText());
					text.dispose();
					checkDataAfterEnterData(rowIndex, columnIndex, oldTextData);
				} else if (e.detail == SWT.TRAVERSE_ESCAPE) {
					text.dispose();
					checkDataAfterEnterData(rowIndex, columnIndex, oldTextData);
				}
				// Validation may have disposed the table, so navigation stops here in that case.
				if (table.isDisposed())
					return;
				// Tab, or Return with no modifier, opens columnIndex + 1 until the last allowed
				// column is reached. It then wraps to the first allowed column of the next row. On
				// the last row nothing opens.
				if (e.detail == SWT.TRAVERSE_TAB_NEXT
						|| (e.detail == SWT.TRAVERSE_RETURN && e.stateMask == 0)) {
					if (columnIndex < allowColumnIndexList[allowColumnIndexList.length - 1]) {
						createTextOnCellTable(rowIndex, columnIndex + 1);
					} else if (rowIndex < table.getItemCount() - 1) {
						table.setSelection(rowIndex + 1);
						createTextOnCellTable(rowIndex + 1,
								allowColumnIndexList[0]);
					}
				} else if ((e.detail == SWT.TRAVERSE_TAB_PREVIOUS)) {
					// Shift+Tab mirrors this. At row 0 in the first allowed column, no editor
					// opens.
					if (columnIndex > allowColumnIndexList[0]) {
						createTextOnCellTable(rowIndex, columnIndex - 1);
					} else if (rowIndex != 0) {
						table.setSelection(rowIndex - 1);
						createTextOnCellTable(rowIndex - 1,
								allowColumnIndexList[allowColumnIndexList.length - 1]);
					}

				}

			}// void keyTraversed(TraverseEvent e)

		}); // text.addTraverseListener(.....
	}

	/**
	 * Walks rows from the top visible one to find the cell under the click. A click on a column
	 * outside the allowed list is ignored. The scan stops at the first row where no column
	 * intersects the client area.
	 */
	public void cellOfTableClick(MouseEvent event) {
		Rectangle clientArea = table.getClientArea();
		Point pt = new Point(event.x, event.y);
		int index = table.getTopIndex();
		while (index < table.getItemCount()) {
			boolean visible = false;
			final TableItem item = table.getItem(index);
			for (int i = 0; i < table.getColumnCount(); i++) {
				Rectangle rect = item.getBounds(i);
				if (rect.contains(pt)) {

					boolean found = false;
					for (int j = 0; j < allowColumnIndexList.length; j++) {
						if (i == allowColumnIndexList[j]) {
							found = true;
							break;
						}
					}
					if (!found)
						return;

					createTextOnCellTable(index, i);
					return;
				}
				if (!visible && rect.intersects(clientArea)) {
					visible = true;
				}
			}
			if (!visible)
				return;
			index++;
		}
	}

	/**
	 * Method setMessagesBundle.
	 * 
	 * @param messages
	 */
	public void setMessagesBundle(ResourceBundle messages) {
		this.messages = messages;
	}

	public void setAllowColumnListForCreateTextBox(int[] allowColumnIndexList) {
		this.allowColumnIndexList = allowColumnIndexList;
		// Sorts the caller's array in place, so the caller sees it reordered. For example, {5, 2,
		// 3} becomes {2, 3, 5}.
		sortIntArray(this.allowColumnIndexList);
	}

	private void sortIntArray(int[] inputList) {
		int temp;
		for (int j = inputList.length - 1; j > -1; j--)
			for (int i = 0; i < j; i++)
				if (inputList[i] > inputList[i + 1]) {
					temp = inputList[i + 1];
					inputList[i + 1] = inputList[i];
					inputList[i] = temp;
				}
	}

	public void setTable(Table table) {
		this.table = table;
		// A new editor is made for each table. The text box fills the cell width and is at least
		// 50 pixels wide.
		editor = new TableEditor(table);
		editor.horizontalAlignment = SWT.LEFT;
		editor.grabHorizontal = true;
		editor.minimumWidth = 50;
	}

	/**
	 * Right-click shows call numbers that begin with the text of subfield a. A blank subfield a
	 * shows no menu.
	 */
	public static void addRightClickForCallNumField(final StyledText text,
			final boolean withSubfield) {
		text.addMenuDetectListener(new MenuDetectListener() {
			public void menuDetected(MenuDetectEvent e) {
				String inputData = MarcFieldOperator
						.getSubfieldDataFromREDetailPattern(text.getText(),
								'a');
				if (inputData.trim().equals(""))
					return;
				Menu menu = new Menu(text.getShell(), SWT.POP_UP);

				List arg_in = new ArrayList();
				// The trailing "%" makes the procedure argument a prefix pattern.
				arg_in.add(inputData + "%");

				DbParam db = DbConfig.getInstance();
				ResultSet rs = null;
				try {
					rs = db.getSPResult(
							"CATRCEDT.BROWSE_CALL_NUM", arg_in);
					while (rs.next()) {
						final String display = rs.getString("DISPLAY");
						final MenuItem item = new MenuItem(menu, SWT.PUSH);
						item.setText(display);
						item.setData("DATA", rs.getString("DATA"));
						item.setData("POSITION", rs.getString("POSITION"));
						item.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {
								text.setText("");
								String positionColumnData = (String) item
										.getData("POSITION");
								// With withSubfield and a non-empty POSITION, the text is rebuilt
								// subfield by subfield. Subfield a data has no marker, and every
								// other subfield is prefixed with "|" and its code. For example,
								// codes a, b with data "QA76", "M3" give "QA76|bM3". The two
								// decoded arrays are read by the same index.
								if (!positionColumnData.equals("")
										&& withSubfield) {
									char[] subfieldList = MarcFieldOperator
											.decodeSubfieldFromPositionColumn((String) item
													.getData("POSITION"));
									String[] dataList = MarcFieldOperator
											.getDataInEachSubfield(
													(String) item
															.getData("POSITION"),
													(String) item
															.getData("DATA"));
									StringBuffer dataToPutBf = new StringBuffer();
									for (int i = 0; i < subfieldList.length; i++) {
										if (subfieldList[i] != 'a') {
											dataToPutBf.append("|");
											dataToPutBf.append(subfieldList[i]);
										}
										dataToPutBf.append(dataList[i]);
									}
									text.setText(dataToPutBf.toString());
									text.setSelection(dataToPutBf.toString()
											.length());
									return;
								}
								String dataToPut = (String) item
										.getData("DATA");
								text.setText(dataToPut);
								text.setSelection(dataToPut.length());
							}
						});
					}
					menu.setLocation(e.x, e.y);
					menu.setVisible(true);
				} catch (SQLException ee) {
					String msg = "SQLException on try to get nearly call number value @ACommonAllGroupImplSuper.addRightClickForCallNumField()";
					Logger.getLogger(getClass()).error(msg, ee);
					Messenger.error(text.getShell(), msg);
				} catch (Exception ee) {
					menu.setLocation(e.x, e.y);
					menu.setVisible(true);
				} finally {
					db.releaseStatement(rs);
				}

			}
		});
	}

}
