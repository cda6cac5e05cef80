/*
 * Builds the data-field section of a template: a group holding a five-column table with
 * tag/subfield, description, data, option and non-filing headers. The constructor passes the
 * table, the messages and the editable-column list to a DataTagTmplGroupImpl bound to the
 * grandparent TemplateView. Adding rows, reading rows, view mode and clearing all delegate to that
 * helper. Mouse clicks reach the helper only once addAllEventListener has been called.
 */
package com.lm.common.recordmanager.recordeditor.template;

import com.lm.common.config.Config;
import com.lm.common.recordmanager.recordeditor.template.impl.DataTagTmplGroupImpl;
import com.swtdesigner.SWTResourceManager;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class DataTagTmplGroup extends Group {

	private Table table;
	private ResourceBundle messages;
	private DataTagTmplGroupImpl myImpl;
	
	public static final int COLUMN_TAG_SUBFIELD = 0;
	public static final int COLUMN_DESC = 1;
	public static final int COLUMN_DATA = 2;
	public static final int COLUMN_COMBO_NONFILLING = 3;
	public static final int COLUMN_BUTTON_CAL = 4;
	/**
	 * Only column index 2 is offered to the helper for text-box editing.
	 */
	public static final int[] TEXTBOX_COLUMNS = new int[]{DataTagTmplGroup.COLUMN_DATA};
	
	public DataTagTmplGroup(Composite parent, int style) {
		super(parent, style);
		// The helper is created first and needs the grandparent to be a TemplateView; any other
		// type makes the cast throw ClassCastException.
		myImpl = new DataTagTmplGroupImpl((TemplateView)parent.getParent());
		// Each instance loads its own bundle for the locale Config reports at construction; the
		// header and group texts below depend on it.
		messages = ResourceBundle.getBundle(
				"com.lm.common.recordmanager.recordeditor."+"message."+"MessagesBundleREView", new Locale(Config
						.getLanguage(), Config.getCountry()));
		setLayout(new FormLayout());
		setText(messages.getString("DataField"));
		setBackground(Config.getTheme().getBgBase());
		// Uses a fixed 10-point Microsoft Sans Serif font from SWTResourceManager instead of the
		// theme font used for the background.
		setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 10, SWT.NORMAL));

		table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
		FormData fd_table = new FormData();
		fd_table.bottom = new FormAttachment(100, -5);
		fd_table.top = new FormAttachment(0, 5);
		fd_table.right = new FormAttachment(100, -5);
		fd_table.left = new FormAttachment(0, 5);
		table.setLayoutData(fd_table);
		table.setToolTipText(messages.getString("DataFieldToolTip"));
		table.setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 10, SWT.NORMAL));
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		TableColumn codeColumn = new TableColumn(table, SWT.NONE);
		codeColumn.setWidth(60);
		codeColumn.setText(messages.getString("tag|subfield"));

		TableColumn descriptionTableColumn = new TableColumn(table, SWT.NONE);
		descriptionTableColumn.setWidth(180);
		descriptionTableColumn.setText(messages.getString("RequireDataCol"));

		TableColumn dataTableColumn = new TableColumn(table, SWT.NONE);
		dataTableColumn.setWidth(455);
		dataTableColumn.setText(messages.getString("Data"));

		TableColumn optionTableColumn = new TableColumn(table, SWT.NONE);
		optionTableColumn.setWidth(50);
		optionTableColumn.setText(messages.getString("Option"));

		TableColumn nonfilingTableColumn = new TableColumn(table, SWT.NONE);
		nonfilingTableColumn.setWidth(75);
		nonfilingTableColumn.setText(messages.getString("Non-filling"));
		
		myImpl.setMessagesBundle(messages);
		myImpl.setAllowColumnListForCreateTextBox(DataTagTmplGroup.TEXTBOX_COLUMNS);
		myImpl.setTable(table);
	}

	public void dispose() {
		super.dispose();
	}

	/**
	 * This empty override lets this subclass of the SWT Group be instantiated; without it, SWT
	 * rejects the subclass at construction.
	 */
	protected void checkSubclass() {
	}

	protected Table getTable() {
		return table;
	}
	
	/**
	 * Must be called after construction for double-clicks and presses to reach the helper; calling
	 * it twice registers the listener twice.
	 */
	public void addAllEventListener() {
		table.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				myImpl.rowDoubleClick();
			}
			public void mouseDown(MouseEvent e) {
				myImpl.cellOfTableClick(e);
			}			
		});		
	}
	
	public void setToViewMode() {
		// Unlike the control and non-MARC groups, whose view-mode methods are empty, this group
		// forwards view mode to its helper.
		myImpl.setToViewMode();		
	}
	
	public void addRowOfData(String arraySizeFour[]) {
		myImpl.addRowOfData(arraySizeFour);
	}
	
	public String[] getRowOfData(int rowIndex) {
		return myImpl.getRowOfData(rowIndex);
	}
	
	public void clearData() {
		// Clearing goes through the helper rather than calling removeAll on the table directly.
		myImpl.clearData();
	}
	
	/**
	 * Returns the number of rows stored in this table.
	 */
	public int dataSize() {
		// Counts the rows currently in the SWT table itself, not in any list held by the helper.
		return table.getItemCount();	
	}
}
