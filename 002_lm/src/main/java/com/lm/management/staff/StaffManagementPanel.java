/*
 * Bottom button strip of the staff view: five action buttons chained left to right, a save button
 * anchored at the horizontal centre and a toggle Customize button at the right edge. getButton
 * maps StaffManagement BUTTON_ codes to these buttons, so callers reach them by code instead of by
 * field.
 */
package com.lm.management.staff;

import com.lm.common.config.ConfigGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class StaffManagementPanel extends Composite {

	private Button btnCustomize;
	private Button btnSave;
	private Button btnDelete;
	private Button btnEdit;
	private Button btnAdd;
	private Button btnView;
	private Button btnRefresh;
	
	public StaffManagementPanel(Composite parent) {
		super(parent, SWT.NONE);
		
		FormLayout fl_stfPanel = new FormLayout();
		setLayout(fl_stfPanel);
		
		btnRefresh = new Button(this, SWT.FLAT);
		
		FormData form_btnRefresh = new FormData();
		// Refresh fills the panel height with 5 pixel margins and spans x 5 to 85.
		form_btnRefresh.bottom = new FormAttachment(100, -5);
		form_btnRefresh.top = new FormAttachment(0, 5);
		form_btnRefresh.right = new FormAttachment(0, 85);
		form_btnRefresh.left = new FormAttachment(0, 5);
		btnRefresh.setLayoutData(form_btnRefresh);
		btnRefresh.setText("&Refresh");
		
		btnAdd = new Button(this, SWT.FLAT);
		
		FormData form_btnAdd = new FormData();
		form_btnAdd.bottom = new FormAttachment(100, -5);
		// Each later button starts 5 pixels right of its predecessor and ends 85 past that edge,
		// so all are 80 wide: Add 90 to 170, Edit 175 to 255, View 260 to 340, Delete 345 to 425.
		form_btnAdd.right = new FormAttachment(btnRefresh, 85, SWT.RIGHT);
		form_btnAdd.top = new FormAttachment(btnRefresh, 0, SWT.TOP);
		form_btnAdd.left = new FormAttachment(btnRefresh, 5, SWT.RIGHT);
		btnAdd.setLayoutData(form_btnAdd);
		btnAdd.setText("&Add");
		
		btnEdit = new Button(this, SWT.FLAT);
		
		FormData form_btnEdit = new FormData();
		form_btnEdit.bottom = new FormAttachment(100, -5);
		form_btnEdit.right = new FormAttachment(btnAdd, 85, SWT.RIGHT);
		form_btnEdit.top = new FormAttachment(btnAdd, 0, SWT.TOP);
		form_btnEdit.left = new FormAttachment(btnAdd, 5, SWT.RIGHT);
		btnEdit.setLayoutData(form_btnEdit);
		btnEdit.setText("&Edit");
		
		btnView = new Button(this, SWT.FLAT);
		
		FormData form_btnView = new FormData();
		form_btnView.bottom = new FormAttachment(100, -5);
		form_btnView.right = new FormAttachment(btnEdit, 85, SWT.RIGHT);
		form_btnView.top = new FormAttachment(btnEdit, 0, SWT.TOP);
		form_btnView.left = new FormAttachment(btnEdit, 5, SWT.RIGHT);
		btnView.setLayoutData(form_btnView);
		btnView.setText("&View");
		
		btnDelete = new Button(this, SWT.FLAT);
		
		FormData form_btnDelete = new FormData();
		form_btnDelete.bottom = new FormAttachment(100, -5);
		form_btnDelete.right = new FormAttachment(btnView, 85, SWT.RIGHT);
		form_btnDelete.top = new FormAttachment(btnView, 0, SWT.TOP);
		form_btnDelete.left = new FormAttachment(btnView, 5, SWT.RIGHT);
		btnDelete.setLayoutData(form_btnDelete);
		btnDelete.setText("&Delete");
		
		btnSave = new Button(this, SWT.FLAT);
		
		FormData form_btnSave = new FormData();
		form_btnSave.bottom = new FormAttachment(100, -5);
		// Save starts at half the panel width and is 205 pixels wide, so its position follows the
		// panel width rather than the Delete button.
		form_btnSave.right = new FormAttachment(50, 205);
		form_btnSave.top = new FormAttachment(btnDelete, 0, SWT.TOP);
		form_btnSave.left = new FormAttachment(50, 0);
		btnSave.setLayoutData(form_btnSave);
		btnSave.setText("&Save permission for staff");
		
		// SWT.TOGGLE keeps Customize pressed or released between clicks, so getSelection reports
		// its state.
		btnCustomize = new Button(this, SWT.FLAT | SWT.TOGGLE);
		
		FormData form_btnCustomize = new FormData();
		form_btnCustomize.bottom = new FormAttachment(100, -5);
		form_btnCustomize.right = new FormAttachment(100, -5);
		form_btnCustomize.top = new FormAttachment(0, 5);
		// 80 wide, ending 5 pixels in from the right edge.
		form_btnCustomize.left = new FormAttachment(100, -85);
		btnCustomize.setLayoutData(form_btnCustomize);
		btnCustomize.setText("&Customize");
		
		ConfigGui.setControlProperties(this);
		
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * Empty override turns off SWT's check that rejects subclassing this widget.
	 */
	protected void checkSubclass() {
	}
	
	/**
	 * Codes are matched exactly, not as bit flags, so a combined value such as BUTTON_ADD |
	 * BUTTON_EDIT (12) falls to the default.
	 */
	Button getButton(int buttonIndicator) {
		switch(buttonIndicator) {
		case StaffManagement.BUTTON_ADD: return btnAdd;
		case StaffManagement.BUTTON_EDIT: return btnEdit;
		case StaffManagement.BUTTON_VIEW: return btnView;
		case StaffManagement.BUTTON_DELETE: return btnDelete;
		case StaffManagement.BUTTON_SAVE: return btnSave;
		case StaffManagement.BUTTON_CUSTOMIZE: return btnCustomize;
		case StaffManagement.BUTTON_REFRESH: return btnRefresh;
		// Any other code, NONE included, returns Add rather than null.
		default: return btnAdd;
		}
	}
}
