/*
 * Builds the notice list tab: a two-column table of code and description, with Add, Edit and
 * Delete buttons stacked to its right. All data work is delegated to a `NoticeTabImpl`, which
 * receives the table, delete button, shell, style and message bundle and then fills the table.
 * Button clicks, row selection and double-click each forward to one of its methods. Users without
 * permission 305 still see the filled table, but the table and all three buttons are disabled.
 */
package com.lm.management.admin.noticeeditor.ui;

import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.management.admin.noticeeditor.NoticeTabImpl;

import java.util.Locale;
import java.util.ResourceBundle;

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
import org.eclipse.swt.widgets.TableColumn;

/**
 * The software component of Noticeeditor's UI
 */
public class NoticeTab extends Composite {
	/**
	 * Owns the notice set and performs every load, add, edit and delete; this class only lays out
	 * widgets and forwards events.
	 */
	private NoticeTabImpl myImpl;
	private Table noticeTable;
	private ResourceBundle messages;
		
	public NoticeTab(Composite parent, int style) {
		super(parent, style);
		setBackground(Config.getTheme().getBgBase());
		
		final FormLayout form = new FormLayout();
		setLayout(form);

		//load resource bundle messages
		messages = ResourceBundle.getBundle("com.lm.management.admin.noticeeditor.message.MessagesBundleNoticeTab", 
			new Locale(Config.getLanguage(), Config.getCountry()));
		
		/*
		 * Initial Table
		 */
		noticeTable = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
		noticeTable.setFont(Config.getTheme().getFontText());
		
		final FormData formDataTable = new FormData();
		// The table keeps 5 px margins but stops 95 px short of the right edge, which leaves space
		// for the 85-px button column placed at -90 to -5.
		formDataTable.bottom = new FormAttachment(100, -5);
		formDataTable.top = new FormAttachment(0, 5);
		formDataTable.right = new FormAttachment(100, -95);
		formDataTable.left = new FormAttachment(0, 5);
		noticeTable.setLayoutData(formDataTable);
		noticeTable.setLinesVisible (true);
		noticeTable.setHeaderVisible (true);
		
		TableColumn codeTableColumn = new TableColumn(noticeTable, SWT.NONE);
		codeTableColumn.setWidth(108);
		codeTableColumn.setText(messages.getString("codeCol"));
		
		TableColumn descriptionTableColumn = new TableColumn(noticeTable, SWT.NONE);
		descriptionTableColumn.setWidth(400);
		descriptionTableColumn.setText(messages.getString("descriptionCol"));
		
		/*
		 * Initial button
		 * addButton
		 * editButton
		 * deleteButton
		 */
		final Button addButton = new Button(this, SWT.FLAT);
		final FormData fd_addButton = new FormData();
		// Add is top-aligned with the table and 24 px tall; Edit and Delete each sit 5 px below
		// the previous button with the same width.
		fd_addButton.bottom = new FormAttachment(noticeTable, 24, SWT.TOP);
		fd_addButton.top = new FormAttachment(noticeTable, 0, SWT.TOP);
		fd_addButton.right = new FormAttachment(100, -5);
		fd_addButton.left = new FormAttachment(100, -90);
		addButton.setLayoutData(fd_addButton);
		addButton.setBackground(Config.getTheme().getBgBase());
		addButton.setFont(Config.getTheme().getFontBold());
		addButton.setText(messages.getString("addButton"));
		
		final Button editButton = new Button(this, SWT.FLAT);
		final FormData fd_editButton = new FormData();
		fd_editButton.bottom = new FormAttachment(addButton, 29, SWT.BOTTOM);
		fd_editButton.top = new FormAttachment(addButton, 5, SWT.BOTTOM);
		fd_editButton.right = new FormAttachment(100, -5);
		fd_editButton.left = new FormAttachment(100, -90);
		editButton.setLayoutData(fd_editButton);
		editButton.setBackground(Config.getTheme().getBgBase());
		editButton.setFont(Config.getTheme().getFontBold());
		editButton.setText(messages.getString("editButton"));
		
		final Button deleteButton = new Button(this, SWT.FLAT);
		final FormData fd_deleteButton = new FormData();
		fd_deleteButton.bottom = new FormAttachment(editButton, 29, SWT.BOTTOM);
		fd_deleteButton.top = new FormAttachment(editButton, 5, SWT.BOTTOM);
		fd_deleteButton.right = new FormAttachment(editButton, 0, SWT.RIGHT);
		fd_deleteButton.left = new FormAttachment(editButton, -85, SWT.RIGHT);
		deleteButton.setLayoutData(fd_deleteButton);
		deleteButton.setFont(Config.getTheme().getFontBold());
		deleteButton.setBackground(Config.getTheme().getBgBase());
		deleteButton.setText(messages.getString("deleteButton"));
		
		// The setters must run before `showTable`, which clears and fills `noticeTable` and
		// creates rows with the stored style; here that style is this composite's own style.
		myImpl = new NoticeTabImpl();
		myImpl.setResourceBundleInstance(messages);
		myImpl.setDeleteButtonInstance(deleteButton);
		myImpl.setNoticeTableInstance(noticeTable);
		myImpl.setShell(parent.getShell());
		myImpl.setStyle(style);
		myImpl.showTable();
		
		/*
		 * Setting event handler and ActionListener for each button
		 */
		//
		//Add Button
		//
		addButton.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(final SelectionEvent e) {
				myImpl.addButtonClick();
			}
			
		});
		//
		//Edit Button
		//
		editButton.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(final SelectionEvent e) {
				myImpl.editButtonClick();
			}
			
		});
		//
		//Delete Button
		//
		deleteButton.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(final SelectionEvent e) {
				myImpl.deleteButtonClick();
			}
			
		});
		
		//
		// Event when some row is selected on the table
		//
		noticeTable.addSelectionListener(new SelectionAdapter() {
		
			// Each selection re-evaluates Delete: `tableSelect` disables it for codes 0 to 15 and
			// enables it otherwise.
			public void widgetSelected(SelectionEvent e) {
				myImpl.tableSelect();
			}
		
		});
		
		//
		// MouseEvent when <code>noticeTable</code> is double-clicked it will perform the same action as pressing editButton
		//
		noticeTable.addMouseListener(new MouseAdapter() {
		
			public void mouseDoubleClick(MouseEvent e) {
				// Requires a selected row and permission 305, so a double-click opens the editor
				// only under the same conditions as the Edit button.
				if (noticeTable.getSelectionIndex() > -1 && LmSession.hasPermission(305)) {
					myImpl.editButtonClick();
				}
			}
		
		});
		
		//check for permission to enable the "modify" function
		//but still allow to view the table
		if (!LmSession.hasPermission(305)) {
			noticeTable.setEnabled(false);
			addButton.setEnabled(false);
			editButton.setEnabled(false);
			deleteButton.setEnabled(false);
		}
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * Left empty so that SWT's subclass check does not reject this subclass of `Composite`.
	 */
	@Override
	protected void checkSubclass() {}
	
}
