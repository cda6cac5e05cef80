/*
 * Builds the system settings screen by placing a SystemSettingView in the component's parent tab
 * and wiring the view's combo, button and table events to record actions. Add and edit open a
 * FieldSettingDlg, which reports success as the string "true" at index 0 of the shared result
 * list. Delete goes straight to DBConnector. Any action that succeeds reloads the table from the
 * view. The message bundle is loaded into a static field before the view is built, because the
 * view reads it in its constructor.
 */
package com.lm.management.setting;

import com.lm.LmComponent;
import com.lm.LmComponentContext;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.misc.Messenger;

import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

public class SystemSettingController implements LmComponent {

	private boolean	closed	= false;

	private LmComponentContext context;
	
	private SystemSettingView view;
	
	/**
	 * Handed to each FieldSettingDlg and read back after open. It starts empty, so the dialog must
	 * put a String at index 0 before addRecord or editRecord read it, or get(0) throws.
	 */
	private ArrayList result = new ArrayList(0);

	private Composite parent;

	// outcome flags the dialog reports back through result
	static final String FALSE = "false";
	static final String TRUE = "true";
	
	static ResourceBundle	messages = null;
	
	public SystemSettingController(Composite parent, LmComponentContext context) {
		this.context = context;
	
		this.parent = parent;
		
		// get message resources
		messages = ResourceBundle.getBundle("com.lm.management.setting.message.MessageResources",
									new Locale(Config.getLanguage(),Config.getCountry()));
		
		view = new SystemSettingView(parent, SWT.NONE);
		
		addListener();		
		
		// The view becomes the content of this component's tab, which close later disposes.
		this.context.getParentTab().setControl(view);
		
		ConfigGui.setControlProperties(view);
	}
	
	private void addListener() {
		// A new record type changes the field list, so the record-field combo is refilled first
		// and the table reloaded after, because createTable reads the field chosen in that combo.
		view.addComboBoxRecTypeListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				view.createRFNameCombo();
				view.createTable();
			}
		});		//refresh the table every time dropdown menu has been selected
		view.addComboBoxRFNameListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				view.createTable();
			}
		});
		view.addAddSelectionListenner(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Logger.getLogger(getClass()).debug("add");
				if (addRecord())
					view.createTable();
			}
		});
		view.addEditSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// getSelectTableRow is -1 with no selection; returning here keeps editRecord from
				// asking the view for a row that does not exist.
				if (view.getSelectTableRow() < 0) {
					Messenger.showCustom(null, SWT.ICON_INFORMATION | SWT.OK,
							messages.getString("TITLE_MSG_INFO"),
							messages.getString("NOT_SELECT"));
					return;
				}
				
				Logger.getLogger(getClass()).debug("edit");
				if (editRecord())
					view.createTable();
			}
		});
		view.addTableSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Logger.getLogger(getClass()).debug("selected:"+ view.getSelectTableRow());
			}
		});
		view.addDeleteSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (view.getSelectTableRow() < 0) {
					Messenger.showCustom(null, SWT.ICON_INFORMATION | SWT.OK,
							messages.getString("TITLE_MSG_INFO"),
							messages.getString("NOT_SELECT"));
					return;
				}
				
				Logger.getLogger(getClass()).debug("delete");
				if (deleteRecord())
					view.createTable();
			}
		});
	}
	
	/**
	 * opens the dialog to add a field setting record
	 */

	public boolean addRecord() {
		FieldSettingDlg winRecord =
			new FieldSettingDlg(parent.getShell(),
								view.getSelectRFNameCombo(),
								result);
		winRecord.open();
		
		// Only the exact string "true" counts as success; "false" or any other String makes the
		// caller skip the reload.
		if (((String) result.get(0)).equals(TRUE))
			return true;
		else
			return false;
	}
	/**
	 * opens the dialog to edit the selected field setting record
	 */
	public boolean editRecord() {
		
		// A row whose editable value is 'n' is locked: the user is told, and false is returned so
		// the table is not reloaded.
		if (view.getDataTableRow().get(0).getEditable() == 'n')	{
			Messenger.showCustom(null, SWT.ICON_INFORMATION | SWT.OK, 
					messages.getString("TITLE_MSG_CANT_EDIT"),
					messages.getString("MSG_CANT_EDIT"));
			return false;
		}
		
		FieldSettingDlg winRecord = 
			new FieldSettingDlg(parent.getShell(),
								view.getDataTableRow(),
								result);
		
	
		winRecord.open();		
		if (((String) result.get(0)).equals(TRUE))
			return true;
		else
			return false;
	}
	/**
	 * deletes the selected field setting record
	 */
	public boolean deleteRecord() {
		
		// The same lock as in editRecord keeps locked rows from being deleted.
		if (view.getDataTableRow().get(0).getEditable()  == 'n') {
			Messenger.showCustom(null, SWT.ICON_INFORMATION | SWT.OK, 
					messages.getString("TITLE_MSG_CANT_EDIT"),
					messages.getString("MSG_CANT_EDIT"));
			return false;
		}
		try {
			DBConnector.deleteRecord(view.getDataTableRow().get(0));
		} 
		catch (Exception e) {
			// Any failure of the delete is reported and yields false, so the table keeps its rows
			// until a later reload.
			Messenger.showCustom(null, SWT.ICON_ERROR | SWT.OK, 
								messages.getString("TITLE_MSG_ERROR"),
								messages.getString("MSG_ERROR_DELETE"));
			return false;
		}	
			
		return true;
	}
	public void show() {

		// Brings this component's tab to the front of its folder and scrolls the folder so the tab
		// is visible.
		context.getParentTab().getParent().setSelection(context.getParentTab());
		context.getParentTab().getParent().showSelection();
	}
	
	public int close() {
		closed = true;
		// closed is set just before, so this branch always runs: the tab is disposed only if it
		// still exists, and 1 is returned either way.
		if(closed) {
			if(!context.getParentTab().isDisposed())
				context.getParentTab().dispose();
			return 1;
		}
		else
			return 0;
	}
	public boolean isClosed() {
		return this.closed;
	}
	
	public boolean checkDirty() {
		// Always reports no unsaved changes.
		return false;
	}
	public void updatePermission(Staff staff) {
		
	}	
}
