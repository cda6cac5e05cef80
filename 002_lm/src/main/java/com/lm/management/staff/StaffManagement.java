/*
 * Staff management tab component: it builds the staff view in the given parent, hands that view to
 * a controller, installs it as the control of the context's tab and loads the data. It also holds
 * the package's shared button, view and table codes used by the panel and both dialogs.
 */
package com.lm.management.staff;

import com.lm.LmComponent;
import com.lm.LmComponentContext;
import com.lm.common.dboperator.bean.Staff;

import org.eclipse.swt.widgets.Composite;

public class StaffManagement implements LmComponent {

	/**
	 * Button codes are distinct powers of two from 1 to 64, passed to
	 * StaffManagementPanel.getButton and to the dialogs as their action.
	 */
	static final int BUTTON_REFRESH = 64;
	static final int BUTTON_SAVE = 32;
	static final int BUTTON_VIEW = 16;
	static final int BUTTON_ADD = 8;
	static final int BUTTON_EDIT = 4;
	static final int BUTTON_DELETE = 2;
	static final int BUTTON_CUSTOMIZE = 1;
	static final int VIEW_STAFF = 0;
	static final int VIEW_RELATED = 1;
	static final int TABLE_STAFF = 0;
	static final int TABLE_PERMISSION = 1;
	static final int TABLE_CUSTOMGROUP = 2;
	static final int TABLE_CUSTOMPERMISSION = 3;
	
	private StaffManagementComposite view;
	private StaffManagementController controller;
	
	private boolean closed = false;
	private LmComponentContext context = null;
	
	public StaffManagement(Composite parent, LmComponentContext context) {
		
		this.context = context;
		
		view = new StaffManagementComposite(parent);
		// The controller gets a fully built view, the view becomes the tab's control, the staff
		// pane is shown, and only then is data refreshed.
		controller = new StaffManagementController(view);
		context.getParentTab().setControl(view);
		view.showStaff();
		controller.refresh();
	}
	
	@Override
	public void updatePermission(Staff staff) {
	}
	
	@Override
	public void show() {
		// Selects this component's tab in its parent folder and scrolls it into view.
		context.getParentTab().getParent().setSelection(context.getParentTab());
		context.getParentTab().getParent().showSelection();
	}
	
	@Override
	public int close() {
		// Marks the component closed, disposes the tab unless it is already disposed, and returns
		// 1.
		closed = true;
		if(closed) {
			if(!context.getParentTab().isDisposed())
				context.getParentTab().dispose();
			
			return 1;
		}
		return -1;
	}
	
	@Override
	public boolean checkDirty() {
		return false;
	}

	@Override
	public boolean isClosed() {
		return closed;
	}
	
	/**
	 * Matches no button in StaffManagementPanel.getButton, which then returns Add, and both
	 * dialogs treat it as view.
	 */
	static final int NONE = 0;
}
