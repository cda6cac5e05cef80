/*
 * Builds the data-field panel of the record editor. The panel is a four-column table of tag, two
 * indicators and data, with a column of Add, Del, Copy and Sort buttons and two rows of image
 * buttons (up and down, then undo and redo) on its right. The constructor creates and lays out the
 * widgets, then hands every one of them, with the message bundle and text-box column list, to a
 * DataTagDetailGroupImpl built from the grandparent DetailView. The public methods mostly forward
 * to that impl. Only the tooltip listener is attached in the constructor, so addAllEventListener
 * must be called afterwards to route selection, clicks and button presses to the impl.
 */
package com.lm.common.recordmanager.recordeditor.detail;

import com.lm.common.config.Config;
import com.lm.common.recordmanager.recordeditor.detail.impl.DataTagDetailGroupImpl;
import com.lm.common.recordmetadata.SearchRecMarcTag;
import com.swtdesigner.SWTResourceManager;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class DataTagDetailGroup extends Group {
	
	/**
	 * Column indexes of the table. They are static but not final, and TEXTBOX_COLUMNS copies their
	 * values when the class initializes, so reassigning them later leaves that array unchanged.
	 */
	public static int COLUMN_TAG = 0;
	public static int COLUMN_IND1 = 1;
	public static int COLUMN_IND2 = 2;
	public static int COLUMN_DATA = 3;
	
	/**
	 * Both indicator columns and the data column may create text box cells; the tag column is not
	 * in the list.
	 */
	public static final int[] TEXTBOX_COLUMNS = new int[] {COLUMN_IND1, COLUMN_IND2, COLUMN_DATA};
	
	private Table table;
	private Button addButton;
	private Button delButton;
	private Button copyButton;
	private Button sortButton;
	private Button upButton;
	private Button downButton;
	private Button undoButton;
	private Button redoButton;
	
	private ResourceBundle messages;
	/**
	 * Created first in the constructor, before the bundle and widgets, from the grandparent
	 * DetailView; all button and table handlers forward to it.
	 */
	private DataTagDetailGroupImpl myImpl;

	public DataTagDetailGroup(Composite parent, int style) {
		super(parent, style);
		
		// The parent's parent must be a DetailView, or this cast throws ClassCastException; the
		// tooltip listener casts it again on each lookup.
		myImpl = new DataTagDetailGroupImpl((DetailView)parent.getParent());
		// getString throws MissingResourceException if the bundle for the configured locale lacks
		// a key such as DataField, Tag, Ind1, Ind2 or Data.
		messages = ResourceBundle.getBundle("com.lm.common.recordmanager.recordeditor.message.MessagesBundleREView", new Locale(Config.getLanguage(), Config.getCountry())); //$NON-NLS-1$
		setLayout(new FormLayout());
		setBackground(Config.getTheme().getBgBase());
		setText(messages.getString("DataField")); //$NON-NLS-1$
		// The group and table use a fixed 10-point face from SWTResourceManager rather than the
		// theme fonts; the text buttons use the bold variant of that face.
		setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 10, SWT.NORMAL)); //$NON-NLS-1$
		
		table = new Table(this, SWT.FULL_SELECTION | SWT.BORDER);
		// Keeps the table tooltip set to the description of the tag in the row under the pointer,
		// looked up for the record type on screen.
		table.addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(MouseEvent e) {
				Rectangle clientArea = table.getClientArea();
				Point pt = new Point(e.x, e.y);
				// Scans from the first visible row down; with top index 2 it tests rows 2, 3 and
				// on, and returns at the first row with no cell overlapping the client area, so
				// rows below the view are skipped.
				int index = table.getTopIndex();
				while (index < table.getItemCount()) {
					boolean visible = false;
					TableItem item = table.getItem(index);
					for (int i = 0; i < table.getColumnCount(); i++) {
						Rectangle rect = item.getBounds(i);
						if (rect.contains(pt)) {
							// Reads column 0, the tag column, by literal index; a tag of ??? gets
							// an empty tooltip instead of a lookup.
							if (item.getText(0).equals("???")) { //$NON-NLS-1$
								table.setToolTipText(""); //$NON-NLS-1$
							} else {
								// A language setting of th, in any letter case, picks the Thai
								// description; any other language gets the English one.
								if (Config.getLanguage().equalsIgnoreCase("th")) { //$NON-NLS-1$
									table.setToolTipText(SearchRecMarcTag.getInstance().getThaiDesc(((DetailView)parent.getParent()).getFromScreenRecordType(), item.getText(0)));
								} else {
									table.setToolTipText(SearchRecMarcTag.getInstance().getEngDesc(((DetailView)parent.getParent()).getFromScreenRecordType(), item.getText(0)));
								}
							}
						}
						// The visible flag, not the pointer hit, decides whether the scan moves on
						// to the next row.
						if (!visible && rect.intersects(clientArea)) {
							visible = true;
						}
					}
					if (!visible) {
						return;
					}
					index++;
				}
			}
		});
		FormData tableFormData = new FormData();
		tableFormData.bottom = new FormAttachment(100, -5);
		tableFormData.top = new FormAttachment(0, 5);
		// The right edge stops 84 pixels short of the group, leaving room for the 75-pixel button
		// column laid out from the right edge.
		tableFormData.right = new FormAttachment(100, -84);
		tableFormData.left = new FormAttachment(0, 5);
		table.setLayoutData(tableFormData);
		table.setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 10, SWT.NORMAL)); //$NON-NLS-1$
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		TableColumn tableColumn = new TableColumn(table, SWT.NONE);
		// Tag and both indicator columns are fixed at 60 pixels and cannot be resized; the Data
		// column starts at 590 and stays resizable.
		tableColumn.setWidth(60);
		tableColumn.setText(messages.getString("Tag")); //$NON-NLS-1$
		tableColumn.setResizable(false);
		
		tableColumn = new TableColumn(table, SWT.NONE);
		tableColumn.setWidth(60);
		tableColumn.setText(messages.getString("Ind1")); //$NON-NLS-1$
		tableColumn.setResizable(false);
		
		tableColumn = new TableColumn(table, SWT.NONE);
		tableColumn.setWidth(60);
		tableColumn.setText(messages.getString("Ind2")); //$NON-NLS-1$
		tableColumn.setResizable(false);
		
		tableColumn = new TableColumn(table, SWT.NONE);
		tableColumn.setWidth(590);
		tableColumn.setText(messages.getString("Data")); //$NON-NLS-1$
		
		addButton = new Button(this, SWT.FLAT);
		FormData addButtonFormData = new FormData();
		// Add spans from 80 to 5 pixels before the right edge, 75 wide, and from 5 to 30 pixels
		// below the top, 25 high; each button below hangs off the one above it.
		addButtonFormData.left = new FormAttachment(100, -80);
		addButtonFormData.bottom = new FormAttachment(0, 30);
		addButtonFormData.top = new FormAttachment(0, 5);
		addButtonFormData.right = new FormAttachment(100, -5);
		addButton.setLayoutData(addButtonFormData);
		addButton.setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 10, SWT.BOLD)); //$NON-NLS-1$
		addButton.setText("Add"); //$NON-NLS-1$
		
		delButton = new Button(this, SWT.FLAT);
		FormData delButtonFormData = new FormData();
		// Del sits 5 pixels under Add, 25 high, with Add's left and right edges.
		delButtonFormData.bottom = new FormAttachment(addButton, 30, SWT.BOTTOM);
		delButtonFormData.top = new FormAttachment(addButton, 5, SWT.BOTTOM);
		delButtonFormData.right = new FormAttachment(addButton, 0, SWT.RIGHT);
		delButtonFormData.left = new FormAttachment(addButton, 0, SWT.LEFT);
		delButton.setLayoutData(delButtonFormData);
		delButton.setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 10, SWT.BOLD)); //$NON-NLS-1$
		// Del, Copy, Sort and all four image buttons start disabled; only Add is active until the
		// impl, which holds every button, changes their state.
		delButton.setEnabled(false);
		delButton.setText("Del"); //$NON-NLS-1$
		
		copyButton = new Button(this, SWT.FLAT);
		FormData copyButtonFormData = new FormData();
		copyButtonFormData.bottom = new FormAttachment(delButton, 30, SWT.BOTTOM);
		copyButtonFormData.top = new FormAttachment(delButton, 5, SWT.BOTTOM);
		copyButtonFormData.right = new FormAttachment(delButton, 0, SWT.RIGHT);
		// Copy keeps the column's 75-pixel width by placing its left edge 75 pixels left of Del's
		// right edge; Sort repeats this from Copy.
		copyButtonFormData.left = new FormAttachment(delButton, -75, SWT.RIGHT);
		copyButton.setLayoutData(copyButtonFormData);
		copyButton.setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 10, SWT.BOLD)); //$NON-NLS-1$
		copyButton.setEnabled(false);
		copyButton.setText("Copy"); //$NON-NLS-1$
		
		sortButton = new Button(this, SWT.FLAT);
		FormData sortButtonFormData = new FormData();
		sortButtonFormData.bottom = new FormAttachment(copyButton, 30, SWT.BOTTOM);
		sortButtonFormData.top = new FormAttachment(copyButton, 5, SWT.BOTTOM);
		sortButtonFormData.right = new FormAttachment(copyButton, 0, SWT.RIGHT);
		sortButtonFormData.left = new FormAttachment(copyButton, -75, SWT.RIGHT);
		sortButton.setLayoutData(sortButtonFormData);
		sortButton.setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 10, SWT.BOLD)); //$NON-NLS-1$
		sortButton.setText("Sort"); //$NON-NLS-1$
		sortButton.setEnabled(false);
		
		upButton = new Button(this, SWT.FLAT);
		FormData upButtonFormData = new FormData();
		upButtonFormData.bottom = new FormAttachment(sortButton, 30, SWT.BOTTOM);
		upButtonFormData.top = new FormAttachment(sortButton, 5, SWT.BOTTOM);
		// Up takes the left 35 pixels under Sort and down the right 35, so within the 75-pixel
		// column they leave a 5-pixel gap.
		upButtonFormData.right = new FormAttachment(sortButton, 35, SWT.LEFT);
		upButtonFormData.left = new FormAttachment(sortButton, 0, SWT.LEFT);
		upButton.setLayoutData(upButtonFormData);
		upButton.setEnabled(false);
		upButton.setImage(SWTResourceManager.getImage(DataTagDetailGroup.class, "images/up.gif")); //$NON-NLS-1$
		
		downButton = new Button(this, SWT.FLAT);
		FormData downButtonFormData = new FormData();
		// Down is pinned to up's top with a 25-pixel height, so both share one row.
		downButtonFormData.bottom = new FormAttachment(upButton, 25, SWT.TOP);
		downButtonFormData.top = new FormAttachment(upButton, 0, SWT.TOP);
		downButtonFormData.right = new FormAttachment(sortButton, 0, SWT.RIGHT);
		downButtonFormData.left = new FormAttachment(sortButton, -35, SWT.RIGHT);
		downButton.setLayoutData(downButtonFormData);
		downButton.setEnabled(false);
		downButton.setImage(SWTResourceManager.getImage(DataTagDetailGroup.class, "images/down.gif")); //$NON-NLS-1$
		
		undoButton = new Button(this, SWT.FLAT);
		FormData undoButtonFormData = new FormData();
		// Undo sits 5 pixels under up and redo 5 pixels under down, repeating the same two-button
		// split on the next row.
		undoButtonFormData.bottom = new FormAttachment(upButton, 30, SWT.BOTTOM);
		undoButtonFormData.top = new FormAttachment(upButton, 5, SWT.BOTTOM);
		undoButtonFormData.right = new FormAttachment(upButton, 35, SWT.LEFT);
		undoButtonFormData.left = new FormAttachment(upButton, 0, SWT.LEFT);
		undoButton.setLayoutData(undoButtonFormData);
		undoButton.setEnabled(false);
		undoButton.setImage(SWTResourceManager.getImage(DataTagDetailGroup.class, "images/undo.gif")); //$NON-NLS-1$
		
		redoButton = new Button(this, SWT.FLAT);
		FormData redoButtonFormData = new FormData();
		redoButtonFormData.bottom = new FormAttachment(downButton, 30, SWT.BOTTOM);
		redoButtonFormData.top = new FormAttachment(downButton, 5, SWT.BOTTOM);
		redoButtonFormData.right = new FormAttachment(downButton, 0, SWT.RIGHT);
		redoButtonFormData.left = new FormAttachment(downButton, -35, SWT.RIGHT);
		redoButton.setLayoutData(redoButtonFormData);
		redoButton.setEnabled(false);
		redoButton.setImage(SWTResourceManager.getImage(DataTagDetailGroup.class, "images/redo.gif")); //$NON-NLS-1$
		
		// Every widget, the bundle and the text-box columns reach the impl before the constructor
		// returns, so all are in place before addAllEventListener can attach a handler.
		myImpl.setAddButton(addButton);
		myImpl.setCopyButton(copyButton);
		myImpl.setDelButton(delButton);
		myImpl.setDownButton(downButton);
		myImpl.setMessagesBundle(messages);
		myImpl.setAllowColumnListForCreateTextBox(TEXTBOX_COLUMNS);
		myImpl.setRedoButton(redoButton);
		myImpl.setSortButton(sortButton);
		myImpl.setTable(table);
		myImpl.setUndoButton(undoButton);
		myImpl.setUpButton(upButton);
	}

	/**
	 * Adding all event listeners
	 */
	public void addAllEventListener() {
		
		// Each call adds another full set of listeners, so calling this twice makes every event
		// reach the impl twice.
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				myImpl.checkEnableButton();
			}
		});
		
		table.addMouseListener(new MouseAdapter() {

			public void mouseDoubleClick(MouseEvent e) {
				myImpl.rowDoubleClick();
			}

			public void mouseDown(MouseEvent e) {
				// A press passes its mouse event, with pointer coordinates, to cellOfTableClick; a
				// double click also reaches rowDoubleClick.
				myImpl.cellOfTableClick(e);
			}
		});
		
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				myImpl.addButtonClick();
			}
		});
		delButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				myImpl.delButtonClick();
			}
		});
		// Copy, Sort, up and down each map to exactly one impl handler with no arguments; any
		// change to the rows is made there.
		copyButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				myImpl.copyButtonClick();
			}
		});
		sortButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				myImpl.sortButtonClick();
			}
		});
		upButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				myImpl.upButtonClick();
			}
		});
		downButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				myImpl.downButtonClick();
			}
		});
		undoButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// 0 = undo
				myImpl.undoOrRedoOperation(0);
			}
		});
		redoButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// 1 = redo
				myImpl.undoOrRedoOperation(1);
			}
		});
	}
	
	/**
	 * Set Data Tags group to view mode
	 */
	public void setToViewMode() {
		myImpl.setToViewMode();
	}
	
	/**
	 * Add a row of data to a table
	 * @param arraySizeFour data, array size four
	 * @param groupNumberFromTemplate group number from record template
	 */
	public void addRowOfData(String[] arraySizeFour, int groupNumberFromTemplate) {
		myImpl.addRowOfData(arraySizeFour, groupNumberFromTemplate);
	}
	
	/**
	 * Complete set LM record for this group<br>
	 * After use setLMRecord of record abstract class, this one will update data from screen<br>
	 * And complete set LM record for this group
	 */
	public void completeSetLMRecordForThisGroup() {
		myImpl.completeSetLMRecordForThisGroup();
	}
	
	/**
	 * Get a row of data based on row index
	 * @param index row index
	 * @return a row of data, array size four
	 */
	public String[] getRowOfData(int index) {
		return myImpl.getRowOfData(index);
	}
	
	/**
	 * Get group number based on row index
	 * @param rowIndex
	 * @return group number
	 */
	public int getGroupNumber(int rowIndex) {
		return myImpl.getGroupNumber(rowIndex);
	}
	
	/**
	 * Clear all data
	 */
	public void clearData() {
		// Removes the table rows directly without calling the impl.
		table.removeAll();
	}
	
	/**
	 * Get number of rows
	 * @return number of rows in table
	 */
	public int dataSize() {
		// Counts rows straight from the table, so it reflects any rows the impl has added or
		// removed.
		return table.getItemCount();
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * Left empty to override SWT's check, which otherwise throws when a class outside SWT
	 * subclasses a widget such as Group.
	 */
	protected void checkSubclass() {
	}

	/**
	 * Get table in this group<BR>
	 * @return table in this group.
	 */
	protected Table getTable() {
		// Returns the same table instance the impl works on.
		return table;
	}
}
