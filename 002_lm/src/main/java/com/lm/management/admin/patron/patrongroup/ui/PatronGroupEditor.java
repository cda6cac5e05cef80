/*
 * Shows patron groups in a two-column table and lets staff add, edit or delete them. The rows come
 * from the PTNGROUP code list held by SearchRecField, not from a direct query of PATRONGROUP. Add
 * and edit open EditPatronGroupDialog. Delete first checks PATRON for users of the group, then
 * removes the row, commits and refreshes the record metadata. Each action that succeeds ends in
 * refreshTable, which rebuilds the rows, restores a nearby selection and calls checkEnableButton
 * to set the edit and delete buttons.
 */
package com.lm.management.admin.patron.patrongroup.ui;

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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class PatronGroupEditor extends Composite {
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
	public PatronGroupEditor(Composite parent, int style) {
		super(parent, style);
		
		setLayout(new FormLayout());
		setBackground(Config.getTheme().getBgBase());
		
		// The bundle is chosen by the configured language and country, and it supplies every
		// column header and message text used below.
		messages = ResourceBundle.getBundle( "com.lm.management.admin.patron.patrongroup.message.MessagesBundlePatronGroup", new Locale( Config.getLanguage(), Config.getCountry() ) );
		
		table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
		FormData fd_table = new FormData();
		// Leaves a 102-pixel strip on the right for the buttons. The buttons start 5 pixels right
		// of the table and end 5 pixels from the edge, so each is about 92 pixels wide.
		fd_table.right = new FormAttachment(100,-102);
		fd_table.bottom = new FormAttachment(100, -5);
		fd_table.top = new FormAttachment(0,5);
		fd_table.left = new FormAttachment(0, 5);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		TableColumn ptnGroupIdColumn = new TableColumn(table, SWT.NONE);
		ptnGroupIdColumn.setWidth(100);
		ptnGroupIdColumn.setText(messages.getString("PtnGroupId"));
		
		TableColumn nameColumn = new TableColumn(table, SWT.NONE);
		nameColumn.setWidth(445);
		nameColumn.setText(messages.getString("Name"));
		
		addButton = new Button(this, SWT.FLAT);
		FormData fd_addButton = new FormData();
		// Each button has a fixed bottom of 30, 60 and 90 pixels and sits 5 pixels below the one
		// above it, so the three stack as a column beside the table top.
		fd_addButton.bottom = new FormAttachment(0, 30);
		fd_addButton.right = new FormAttachment(100,-5);
		fd_addButton.top = new FormAttachment(table,0,SWT.TOP);
		fd_addButton.left = new FormAttachment(table,5,SWT.RIGHT);
		addButton.setLayoutData(fd_addButton);
		addButton.setText("&Add");
		
		editButton = new Button(this, SWT.FLAT);
		FormData fd_editButton = new FormData();
		fd_editButton.bottom = new FormAttachment(0, 60);
		fd_editButton.right = new FormAttachment(addButton,0,SWT.RIGHT);
		fd_editButton.top = new FormAttachment(addButton,5,SWT.BOTTOM);
		fd_editButton.left = new FormAttachment(addButton,0,SWT.LEFT);
		editButton.setLayoutData(fd_editButton);
		editButton.setText("&Edit");
		
		deleteButton = new Button(this, SWT.FLAT);
		FormData fd_deleteButton = new FormData();
		fd_deleteButton.bottom = new FormAttachment(0, 90);
		fd_deleteButton.right = new FormAttachment(editButton,0,SWT.RIGHT);
		fd_deleteButton.top = new FormAttachment(editButton,5,SWT.BOTTOM);
		fd_deleteButton.left = new FormAttachment(editButton,0,SWT.LEFT);
		deleteButton.setLayoutData(fd_deleteButton);
		deleteButton.setText("&Delete");
		
		// Runs after all children are created so the shared control settings reach the table and
		// all three buttons.
		Control[] children = this.getChildren();
		ConfigGui.setControlProperties( children );
		
		// Fills the table before any listener is attached, which also sets the first enabled state
		// of the buttons.
		refreshTable();

		addButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				EditPatronGroupDialog dlg = new EditPatronGroupDialog(parent.getShell(), SWT.NONE);
				// The dialog's open returns true only when something was saved, and only then is
				// the table reloaded.
				if ( dlg.open() ) {
					refreshTable();
				}
			}

		});

		editButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The enabled state of the buttons already follows the selection, but this guard
				// keeps getSelection()[0] from failing when nothing is selected.
				if ( table.getSelectionIndex() == -1 ) {
					return;
				}

				EditPatronGroupDialog dlg = new EditPatronGroupDialog(parent.getShell(), SWT.NONE);
				// Passes the selected row's id and name as elements 0 and 1, so the dialog opens
				// already filled for editing.
				String[] inputToDlg = new String[2];
				inputToDlg[0] = table.getSelection()[0].getText(0);
				inputToDlg[1]  = table.getSelection()[0].getText(1);
				if ( dlg.open(inputToDlg) ) {
					refreshTable();
				}
			}

		});

		deleteButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e)  {
				if ( table.getSelectionIndex() == -1 ) {
					return;
				}
				// refreshTable never lists code -1, so this check only matters if such a row
				// reaches the table by another route.
				if ( Integer.parseInt(table.getSelection()[0].getText(0)) == -1 ) {
					// Group -1 cannot be deleted.
					return;
				}
				String idStr = table.getSelection()[0].getText(0);

				// Confirm message.
				int ans = Messenger.ask(parent.getShell(),
						messages.getString("msgBoxAskForDelete") + idStr + " ?");
				if ( ans != SWT.YES ) {
					return;
				}
				DbParam db = DbConfig.getInstance();
				ResultSet rs = null;
				try {
					String query = 
						"SELECT PTNGROUP FROM "+ Config.getSchema() +".PATRON WHERE PTNGROUP = "+ idStr;
					rs = db.retrieveResultSet(query);
					if (rs.next()){
						Messenger.error(parent.getShell(),
								messages.getString("Error"),
								messages.getString("msgBoxInUseAndCannotBeDeleted"));
						return;
					}		
					
					query = 
						"DELETE" +
						" FROM "+ Config.getSchema() + ".PATRONGROUP" +
						" WHERE PTNGROUPID = "+	idStr;				
					db.updateRecord(query);
					db.commit();
					// The metadata refresh runs before refreshTable because refreshTable reads its
					// rows from SearchRecField and not from PATRONGROUP.
					if ( ! MetadataRefresher.refresh() ) {
						Messenger.error(getShell(), "management.admin", "SQLException on SELECT * FROM CIRCITEMSTATUS @CircItemStatus.refreshData()");
					}
					refreshTable();

				} catch (SQLException e1) {
					String msg = "SQLException on delete from PATRONGROUP @PatronGroupEditor.delete";
					Logger.getLogger(this.getClass()).error(msg, e1);
					// The error return skips the completion message below. The finally block still
					// releases the result set on every path.
					Messenger.error(parent.getShell(), msg);
					return;

				} finally {
					db.releaseStatement(rs);
				}

				Messenger.info(parent.getShell() ,messages.getString("msgBoxDeleteComplete"));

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
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	private void refreshTable() {
		// The selection index is saved before removeAll, because removeAll clears it.
		int selectIndex = table.getSelectionIndex();
		
		table.removeAll();
		
		RecFieldCodeRecord[] rfRecords = 
			SearchRecField.getInstance().getRecFieldCodeList('p', "PTNGROUP");
		
		for ( int i = 0; i < rfRecords.length; i++ ) {
			// Code -1 is left out, so that group can never be picked for edit or delete.
			if ( rfRecords[i].getCode().equals("-1") ) {
				continue;
			}
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(0,  rfRecords[i].getCode());
			item.setText(1,  rfRecords[i].getEngDesc());
		}
		
		if ( selectIndex != -1 ) {
			// Keeps the old index when it still exists and otherwise falls back to the last row.
			// For example, if row 4 of 5 was deleted, only 4 rows remain, so index 3 is selected.
			if (selectIndex > table.getItemCount() - 1) {
				table.setSelection(table.getItemCount() - 1);
			}
			else {
				table.setSelection(selectIndex);
			}
		} else {
			// select first by default
			table.setSelection(0);
		}
		
		checkEnableButton();
	}

	/**
	 * Enable or disable buttons
	 * according to selection state of table
	 */
	private void checkEnableButton(){
		// Buttons that act on a row are enabled only while a row is selected. This runs after each
		// refresh and on each table selection.
		if (this.table.getSelectionIndex() == -1){
			this.editButton.setEnabled(false);
			this.deleteButton.setEnabled(false);
		}else{
			this.editButton.setEnabled(true);
			this.deleteButton.setEnabled(true);		
		}
	}
	
	public void dispose(){
		super.dispose();
	}

}
