/*
 * A bordered group that shows a template's control fields in a three-column table: tag/position,
 * description and data. The constructor builds the table and hands it, the message bundle and the
 * editable-column list to a ConTrolTagTmplGroupImpl bound to the grandparent TemplateView. Row
 * reads, row writes and click handling go through that helper. Clicks reach it only after
 * addAllEventListener has been called.
 */
package com.lm.common.recordmanager.recordeditor.template;

import com.lm.common.config.Config;
import com.lm.common.recordmanager.recordeditor.template.impl.ConTrolTagTmplGroupImpl;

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

public class ControlTagTmplGroup extends Group {

	private Table table;
	/**
	 * Resolved during field initialisation, before the constructor body runs, using the Config
	 * locale current at construction.
	 */
	private ResourceBundle messages = ResourceBundle.getBundle(
			"com.lm.common.recordmanager.recordeditor."+"message."+"MessagesBundleREView", new Locale(Config
					.getLanguage(), Config.getCountry()));
	private ConTrolTagTmplGroupImpl myImpl;	

	/**
	 * The column constants follow the order in which the constructor creates the columns.
	 */
	public static final int COLUMN_TAG_POSITION = 0;
	public static final int COLUMN_DESC = 1;
	public static final int COLUMN_DATA = 2;
	/**
	 * Only the data column, index 2, is offered to the helper for text-box editing.
	 */
	public static final int[] TEXTBOX_COLUMNS = new int[]{ControlTagTmplGroup.COLUMN_DATA};
	
	public void dispose() {
		super.dispose();
	}

	/**
	 * This empty override is what allows the SWT Group to be subclassed; SWT's own check throws
	 * for subclasses outside its packages.
	 */
	protected void checkSubclass() {
	}

	protected Table getTable() {
		return table;
	}
	
	public ControlTagTmplGroup(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());
		setBackground(Config.getTheme().getBgBase());
		setFont(Config.getTheme().getFontText());
		setText(messages.getString("ControlField"));

		// The parent's parent must be a TemplateView, or this cast throws ClassCastException.
		myImpl = new ConTrolTagTmplGroupImpl((TemplateView)parent.getParent());
		
		table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
		FormData fd_table = new FormData();
		fd_table.bottom = new FormAttachment(100, -5);
		fd_table.top = new FormAttachment(0, 5);
		fd_table.right = new FormAttachment(100, -5);
		fd_table.left = new FormAttachment(0, 5);
		table.setLayoutData(fd_table);
		table.setToolTipText(messages.getString("ControlFieldToolTip"));
		table.setFont(Config.getTheme().getFontText());
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		// No width is set here, so this column keeps its default width while the other two are
		// sized explicitly.
		TableColumn codeColumn = new TableColumn(table, SWT.NONE);
		codeColumn.setText(messages.getString("tag,pos"));

		TableColumn descColumn = new TableColumn(table, SWT.NONE);
		descColumn.setWidth(230);
		descColumn.setText(messages.getString("RequireDataCol"));

		TableColumn dataColumn = new TableColumn(table, SWT.NONE);
		dataColumn.setWidth(510);
		dataColumn.setText(messages.getString("Data"));
		
		myImpl.setMessagesBundle(messages);
		myImpl.setAllowColumnListForCreateTextBox(ControlTagTmplGroup.TEXTBOX_COLUMNS);
		myImpl.setTable(table);
	}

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
		;
	}
	
	public void addRowOfData(String arraySizeThree[]) {
		myImpl.addRowOfData(arraySizeThree);
	}
	
	public String[] getRowOfData(int rowIndex) {
		return myImpl.getRowOfData(rowIndex);
	}
	
	public void clearData() {
		// Removes the rows directly on the table rather than through the helper.
		table.removeAll();
	}
	
	/**
	 * Returns the number of rows stored in this table.
	 */
	public int dataSize() {
		return table.getItemCount();
	}
}
