/*
 * Puts the ordering screen into a tab in the application's tab area and lets the framework show or
 * close that tab. The constructor builds the view inside the given composite, applies the
 * configured control properties and makes it the content of the context's parent tab. show()
 * brings that tab forward and close() disposes it.
 */
package com.lm.acquisition.order;

import com.lm.LmComponent;
import com.lm.LmComponentContext;
import com.lm.acquisition.order.ui.OrderingManagementComposite;
import com.lm.common.config.ConfigGui;
import com.lm.common.dboperator.bean.Staff;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class OrderManagement implements LmComponent{	
	private OrderingManagementComposite view;
	private LmComponentContext context;
	private boolean closed=false;
	
	public OrderManagement(Composite rootComposite, LmComponentContext context) {
		this.context=context;
		view = new OrderingManagementComposite(rootComposite, SWT.NONE);
		ConfigGui.setControlProperties(view);
		context.getParentTab().setControl(view);
	}

	@Override
	public void show() {
		// The tab is selected in its parent folder, then showSelection scrolls the folder so the
		// tab is visible even when many tabs are open.
		context.getParentTab().getParent().setSelection(context.getParentTab());
		context.getParentTab().getParent().showSelection();
	}

	@Override
	public int close() {
		closed=true;
		if(closed)
		{
			// Dispose runs only while the tab still exists, so a repeated close still returns 1
			// without touching a disposed tab.
			if (!context.getParentTab().isDisposed()) {
				context.getParentTab().dispose();
			}
			return 1;
		}
		return -1;
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	@Override
	public void updatePermission(Staff staff) {
		//do nothing
	}

	@Override
	public boolean checkDirty() {
		//always false
		return false;
	}

}
