/*
 * Builds the control-field panel of the record editor. The panel is a two-column table of tag and
 * data, with Add, Del, undo and redo buttons stacked on its right. The constructor creates and
 * lays out every widget, then hands the table, buttons, message bundle and text-box column list to
 * a ControlTagDetailGroupImpl built from the grandparent DetailView. The public methods mostly
 * forward to that impl. The constructor attaches only the tooltip listener, so addAllEventListener
 * must be called after construction before selection, clicks and button presses reach the impl.
 */
package com.lm.common.recordmanager.recordeditor.detail;

import com.lm.common.config.Config;
import com.lm.common.recordmanager.recordeditor.detail.impl.ControlTagDetailGroupImpl;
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

/**
 * Control Tag detail group
 *
 */
public class ControlTagDetailGroup extends Group {
	/** Column 'Tag' of table */
	public static final int COLUMN_TAG = 0;
	/** Column 'Data' of table */
	public static final int COLUMN_DATA = 1;
	/** Columns to allow create text box cell */
	public static final int[] TEXTBOX_COLUMNS = new int[] {COLUMN_DATA};
	
	/**
	 * The same table is handed to the impl, which reads and changes it, while clearData and
	 * dataSize act on it directly.
	 */
	private Table table;
	private Button addButton;
	private Button delButton;
	/**
	 * Undo and redo show only images and start disabled; both buttons are handed to the impl along
	 * with the rest.
	 */
	private Button undoButton;
	private Button redoButton;
	
	private ResourceBundle messages;
	/**
	 * Created in the constructor from the grandparent DetailView; every listener added in
	 * addAllEventListener calls into it.
	 */
	private ControlTagDetailGroupImpl myImpl;
	
	/**
	 * Constructor
	 * @param parent group's parent
	 * @param style group style
	 */
	public ControlTagDetailGroup(final Composite parent, int style) {
		super(parent, style);
		
		setLayout(new FormLayout());
		setBackground(Config.getTheme().getBgBase());
		setFont(Config.getTheme().getFontText());
		
		// The parent's parent must be a DetailView, or this cast throws ClassCastException and
		// construction fails; the mouse-move listener repeats the same cast each time it looks up
		// a description.
		myImpl = new ControlTagDetailGroupImpl((DetailView)parent.getParent());
		// Labels come from the editor's message bundle for the configured language and country;
		// getString throws MissingResourceException if a key such as ControlField is absent.
		messages = ResourceBundle.getBundle("com.lm.common.recordmanager.recordeditor.message.MessagesBundleREView", new Locale(Config.getLanguage(), Config.getCountry())); //$NON-NLS-1$
		setText(messages.getString("ControlField")); //$NON-NLS-1$
		
		table = new Table(this, SWT.FULL_SELECTION | SWT.BORDER);
		// Keeps the table tooltip set to the description of the tag in the row under the pointer,
		// looked up for the record type currently on screen.
		table.addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(MouseEvent e) {
				Rectangle clientArea = table.getClientArea();
				Point pt = new Point(e.x, e.y);
				// Scans from the first visible row downward; with top index 4 it tests rows 4, 5
				// and on, and returns at the first row none of whose cells overlaps the client
				// area, so rows below the view are never tested.
				int index = table.getTopIndex();
				while (index < table.getItemCount()) {
					boolean visible = false;
					TableItem item = table.getItem(index);
					for (int i = 0; i < table.getColumnCount(); i++) {
						Rectangle rect = item.getBounds(i);
						if (rect.contains(pt)) {
							// A row whose tag reads ??? gets an empty tooltip instead of a lookup.
							if (item.getText(COLUMN_TAG).equals("???")) { //$NON-NLS-1$
								table.setToolTipText(""); //$NON-NLS-1$
							} else {
								// A language setting of th, in any letter case, selects the Thai
								// description; any other language gets the English one.
								if (Config.getLanguage().equalsIgnoreCase("th")) { //$NON-NLS-1$
									table.setToolTipText(SearchRecMarcTag.getInstance().getThaiDesc(((DetailView)parent.getParent()).getFromScreenRecordType(), item.getText(COLUMN_TAG)));
								} else {
									table.setToolTipText(SearchRecMarcTag.getInstance().getEngDesc(((DetailView)parent.getParent()).getFromScreenRecordType(), item.getText(COLUMN_TAG)));
								}
							}
						}
						// A row counts as visible when at least one of its cells overlaps the
						// client area; this flag, not whether the pointer was hit, decides whether
						// the scan goes on.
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
		tableFormData.top = new FormAttachment(0, 5);
		tableFormData.left = new FormAttachment(0, 5);
		tableFormData.bottom = new FormAttachment(100, -5);
		// The right edge stops 82 pixels short of the group, leaving room for the 74-pixel button
		// column that is placed from the right edge below.
		tableFormData.right = new FormAttachment(100, -82);
		table.setLayoutData(tableFormData);
		table.setFont(Config.getTheme().getFontText());
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		TableColumn tableColumn = new TableColumn(table, SWT.NONE);
		// The Tag column is fixed at 70 pixels and cannot be resized; the Data column starts at
		// 700 and stays resizable.
		tableColumn.setWidth(70);
		tableColumn.setText(messages.getString("Tag")); //$NON-NLS-1$
		tableColumn.setResizable(false);
		
		tableColumn = new TableColumn(table, SWT.NONE);
		tableColumn.setWidth(700);
		tableColumn.setText(messages.getString("Data")); //$NON-NLS-1$
		
		addButton = new Button(this, SWT.FLAT);
		FormData addButtonFormData = new FormData();
		// Add is level with the table top and 25 pixels high, spanning from 79 to 5 pixels before
		// the right edge, which makes it 74 wide; Del and, through it, undo and redo are placed
		// relative to it.
		addButtonFormData.top = new FormAttachment(table, 0, SWT.TOP);
		addButtonFormData.left = new FormAttachment(100, -79);
		addButtonFormData.bottom = new FormAttachment(table, 25, SWT.TOP);
		addButtonFormData.right = new FormAttachment(100, -5);
		addButton.setLayoutData(addButtonFormData);
		addButton.setFont(Config.getTheme().getFontBold());
		addButton.setText("Add"); //$NON-NLS-1$
		
		delButton = new Button(this, SWT.FLAT);
		FormData delButtonFormData = new FormData();
		// Del sits 5 pixels below Add with the same left and right edges; its bottom is 30 pixels
		// under Add's bottom, giving a height of 25.
		delButtonFormData.top = new FormAttachment(addButton, 5, SWT.BOTTOM);
		delButtonFormData.left = new FormAttachment(addButton, 0, SWT.LEFT);
		delButtonFormData.bottom = new FormAttachment(addButton, 30, SWT.BOTTOM);
		delButtonFormData.right = new FormAttachment(addButton, 0, SWT.RIGHT);
		delButton.setLayoutData(delButtonFormData);
		delButton.setFont(Config.getTheme().getFontBold());
		// Del starts disabled; the button goes to the impl, whose checkEnableButton runs on each
		// table selection.
		delButton.setEnabled(false);
		delButton.setText("Del"); //$NON-NLS-1$
		
		undoButton = new Button(this, SWT.FLAT);
		FormData undoButtonFormData = new FormData();
		FormData td_undoButton = undoButtonFormData;
		// Undo takes the left 35 pixels of Del's width on the row below it, and redo takes the
		// right 35, so within Del's 74 pixels the two leave a 4-pixel gap.
		td_undoButton.right = new FormAttachment(delButton, 35, SWT.LEFT);
		td_undoButton.left = new FormAttachment(delButton, 0, SWT.LEFT);
		td_undoButton.bottom = new FormAttachment(delButton, 30, SWT.BOTTOM);
		td_undoButton.top = new FormAttachment(delButton, 5, SWT.BOTTOM);
		undoButton.setLayoutData(undoButtonFormData);
		undoButton.setEnabled(false);
		undoButton.setImage(SWTResourceManager.getImage(ControlTagDetailGroup.class, "images/undo.gif")); //$NON-NLS-1$
		
		redoButton = new Button(this, SWT.FLAT);
		FormData redoButtonFormData = new FormData();
		// Redo is pinned to undo's top with a 25-pixel height, so both share one row of equal
		// height.
		redoButtonFormData.bottom = new FormAttachment(undoButton, 25, SWT.TOP);
		redoButtonFormData.top = new FormAttachment(undoButton, 0, SWT.TOP);
		redoButtonFormData.right = new FormAttachment(delButton, 0, SWT.RIGHT);
		redoButtonFormData.left = new FormAttachment(delButton, -35, SWT.RIGHT);
		redoButton.setLayoutData(redoButtonFormData);
		redoButton.setEnabled(false);
		redoButton.setImage(SWTResourceManager.getImage(ControlTagDetailGroup.class, "images/redo.gif")); //$NON-NLS-1$
		
		// The impl gets every widget it works on before the constructor returns, so these
		// references are in place before addAllEventListener can attach any handler.
		myImpl.setAddButton(addButton);
		myImpl.setDelButton(delButton);
		myImpl.setMessagesBundle(messages);
		// Only the Data column index is passed as allowed to create a text box cell; the Tag
		// column is left out.
		myImpl.setAllowColumnListForCreateTextBox(TEXTBOX_COLUMNS);
		myImpl.setRedoButton(redoButton);
		myImpl.setTable(table);
		myImpl.setUndoButton(undoButton);
	}
	
	/**
	 * Adding all event listeners
	 */
	public void addAllEventListener() {
		
		// Each call adds a fresh set of listeners, so calling this twice makes every event reach
		// the impl twice.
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
	 * Set Control Tags group to view mode
	 */
	public void setToViewMode() {
		myImpl.setToViewMode();
	}
	
	/**
	 * Add a row of data to a table
	 * @param arraySizeTwo data, array size two
	 * @param groupNumberFromTemplate group number from record template
	 */
	public void addRowOfData(String[] arraySizeTwo, int groupNumberFromTemplate) {
		myImpl.addRowOfData(arraySizeTwo, groupNumberFromTemplate);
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
	 * @return a row of data, array size two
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
