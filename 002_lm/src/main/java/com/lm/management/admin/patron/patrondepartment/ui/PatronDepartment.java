/*
 * An SWT panel that lists department codes with their English and Thai names in a three-column
 * table, beside Add, Edit and Delete buttons. The table is filled from the code list that
 * SearchRecField returns for 'p' and "DEPT". Add and Edit open EditPatronDepartmentDialog and
 * reload the table only when the dialog reports a change. Delete works on the database directly:
 * it refuses if any PATRON row still uses the code, and otherwise deletes from DEPT, commits,
 * calls MetadataRefresher.refresh() and reloads. After every reload, refreshTable restores a row
 * selection and sets the Edit and Delete buttons to match it.
 */
package com.lm.management.admin.patron.patrondepartment.ui;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmetadata.MetadataRefresher;
import com.lm.common.recordmetadata.RecFieldCodeRecord;
import com.lm.common.recordmetadata.SearchRecField;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class PatronDepartment extends Composite {
	private Table table;
	private ResourceBundle messages;
	private Button addButton;
	private Button editButton;
	private Button deleteButton;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public PatronDepartment(final Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());
		setBackground(Config.getTheme().getBgBase());
		// Column headers and all delete-related messages come from this bundle, chosen by the
		// configured language and country; a missing key makes getString throw
		// MissingResourceException during construction or inside a listener.
		messages = ResourceBundle.getBundle(
				"com.lm.management.admin.patron.patrondepartment.MessagesBundlePatronDepartment",
				new Locale(Config.getLanguage(), Config.getCountry()));
		System.out.println(Config.getLanguage() + "=" + Config.getCountry());

		table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
		FormData fd_table = new FormData();
		// The table stops 102 pixels short of the panel's right edge, leaving a strip for the
		// button column, which attaches 5 pixels right of the table.
		fd_table.right = new FormAttachment(100, -102);
		fd_table.bottom = new FormAttachment(100, -5);
		fd_table.top = new FormAttachment(0, 5);
		fd_table.left = new FormAttachment(0, 5);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		TableColumn ptnDeptCodeColumn = new TableColumn(table, SWT.NONE);
		ptnDeptCodeColumn.setWidth(100);
		ptnDeptCodeColumn.setText(messages.getString("DEPTCODE"));

		TableColumn en_nameColumn = new TableColumn(table, SWT.NONE);
		en_nameColumn.setWidth(445);
		en_nameColumn.setText(messages.getString("EN_NAME"));

		TableColumn th_nameColumn = new TableColumn(table, SWT.NONE);
		th_nameColumn.setWidth(445);
		th_nameColumn.setText(messages.getString("TH_NAME"));

		addButton = new Button(this, SWT.FLAT);
		FormData fd_addButton = new FormData();
		// Each button has a fixed bottom at 30, 60 or 90 pixels from the top and starts 5 pixels
		// below the one above, so each is 25 pixels tall; for example, Add spans 5 to 30 and Edit
		// spans 35 to 60.
		fd_addButton.bottom = new FormAttachment(0, 30);
		fd_addButton.right = new FormAttachment(100, -5);
		fd_addButton.top = new FormAttachment(table, 0, SWT.TOP);
		fd_addButton.left = new FormAttachment(table, 5, SWT.RIGHT);
		addButton.setLayoutData(fd_addButton);
		addButton.setText("&Add");

		editButton = new Button(this, SWT.FLAT);
		FormData fd_editButton = new FormData();
		fd_editButton.bottom = new FormAttachment(0, 60);
		fd_editButton.right = new FormAttachment(addButton, 0, SWT.RIGHT);
		fd_editButton.top = new FormAttachment(addButton, 5, SWT.BOTTOM);
		fd_editButton.left = new FormAttachment(addButton, 0, SWT.LEFT);
		editButton.setLayoutData(fd_editButton);
		editButton.setText("&Edit");

		deleteButton = new Button(this, SWT.FLAT);
		FormData fd_deleteButton = new FormData();
		fd_deleteButton.bottom = new FormAttachment(0, 90);
		fd_deleteButton.right = new FormAttachment(editButton, 0, SWT.RIGHT);
		fd_deleteButton.top = new FormAttachment(editButton, 5, SWT.BOTTOM);
		fd_deleteButton.left = new FormAttachment(editButton, 0, SWT.LEFT);
		deleteButton.setLayoutData(fd_deleteButton);
		deleteButton.setText("&Delete");		
		/**
		 * Set Theme
		 */
		ConfigGui.setControlProperties(this.getChildren());
		
		// The first load runs before the listeners are attached, and it enables or disables the
		// buttons itself because a programmatic setSelection does not fire the table's selection
		// listener.
		refreshTable();
		
		addButton.addSelectionListener(new SelectionAdapter() {
				
			@Override
			public void widgetSelected(SelectionEvent e) {
				EditPatronDepartmentDialog dlg = new EditPatronDepartmentDialog(parent.getShell(),SWT.NULL);					
	
				// Reload only when the dialog reports a saved change; a cancelled dialog leaves
				// the table and the selection as they are.
				if (dlg.open()) {
					refreshTable();
				}
			}
		});
		
		editButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (table.getSelectionIndex() == -1) {
					return;
				}
					
				EditPatronDepartmentDialog dlg = new EditPatronDepartmentDialog(parent.getShell(),SWT.NULL);					
								
				// Cells are copied in the order refreshTable writes them: code, English name, Thai
				// name.
				String[] inputToDlg = new String[3];
				inputToDlg[0] = table.getSelection()[0].getText(0);
				inputToDlg[1] = table.getSelection()[0].getText(1);
				inputToDlg[2] = table.getSelection()[0].getText(2);
				
				if (dlg.open(inputToDlg)) {
					refreshTable();
				}				
			}
		});
		
		deleteButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (table.getSelectionIndex() == -1) {
					return;
				}
				String idStr = table.getSelection()[0].getText(0);
				// The prompt is the bundle text followed by the code and " ?"; any answer other
				// than YES stops before the database is touched.
				int ans = Messenger.ask(parent.getShell(), messages.getString("msgBoxAskForDelete") + idStr + " ?");
				if (ans != SWT.YES) {
					return;
				}
				DbParam db = DbConfig.getInstance();
				ResultSet rs = null;
				try {
					// Refuse deletion while a patron still uses this department
					rs = db.retrieveResultSet("SELECT DEPT FROM " + Config.getSchema() + ".PATRON WHERE DEPT = '"
						+ idStr.replace("'", "''") + "'");
					if(rs.next()){
						Messenger.error(parent.getShell(), messages.getString("Error"), messages.getString("msgBoxInUseAndCannotBeDeleted"));
						return;
					}
					db.updateRecord("DELETE FROM " + Config.getSchema() + ".DEPT "
							+ "WHERE DEPTCODE = '" + idStr.replace("'", "''") + "'");
					// Without this commit the delete would not be made permanent before the
					// metadata refresh and the reload.
					db.commit();
					// A false result only shows an error box; the reload and the completion
					// message still follow.
					if (!MetadataRefresher.refresh()) {
						Messenger.error(getShell(), "management.admin",
								"SQLException on SELECT * FROM CIRCITEMSTATUS @CircItemStatus.refreshData()");
					}
					refreshTable();
				} catch (SQLException e1) {
					String msg = "SQLException on delete from DEPT @PatronDepartment.delete";
					Logger.getLogger(this.getClass()).error(msg, e1);
					Messenger.error(parent.getShell(), msg);
					return;
				} finally {
					db.releaseStatement(rs);
				}
				// Reached only when the code was not in use and the delete and commit succeeded.
				Messenger.info(parent.getShell(), messages.getString("msgBoxDeleteComplete"));
			}
		});
		
		table.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				checkEnableButton();
			}
		});
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Records the selected index before clearing, rebuilds the rows, and then restores the
	 * selection clamped to the last row. For example, with index 5 selected in six rows, deleting
	 * a row leaves indices 0 to 4, so index 4 is selected. With no previous selection, row 0 is
	 * selected.
	 */
	private void refreshTable() {
		int selectIndex = table.getSelectionIndex();
		table.removeAll();
		RecFieldCodeRecord[] rfRecords = SearchRecField.getInstance().getRecFieldCodeList('p', "DEPT");
		for (int i = 0; i < rfRecords.length; i++) {
			// Entries whose code is "-1" are left out of the table.
			if(!rfRecords[i].getCode().equals("-1")){
				TableItem item = new TableItem(table, SWT.NULL);
				item.setText(0, rfRecords[i].getCode());
				item.setText(1, rfRecords[i].getEngDesc());
				item.setText(2, rfRecords[i].getThaiDesc());
			}
		}
		if (selectIndex != -1) {
			if (selectIndex > (table.getItemCount() - 1)) {
				table.setSelection(table.getItemCount() - 1);
			} else {
				table.setSelection(selectIndex);
			}
		} else {
			table.setSelection(0);
		}
		checkEnableButton();		
	}
	
	/**
	 * Edit and Delete are enabled exactly when a row is selected; Add stays enabled throughout.
	 */
	private void checkEnableButton() {
		if (table.getSelectionIndex() == -1) {
			editButton.setEnabled(false);
			deleteButton.setEnabled(false);
		} else {
			editButton.setEnabled(true);
			deleteButton.setEnabled(true);
		}
	}
	
	public static void main(String[] args) {
		System.out.println("Hello World!");
	}
}
