/*
 * Opens the inventory checking screen inside a tab. The constructor builds a fresh
 * InventoryResult, a view bound to it and a controller for that view, then sets the view as the
 * tab's control; close and show act on that same tab.
 */
package com.lm.inventory.v1;

import com.lm.LmComponent;
import com.lm.LmComponentContext;
import com.lm.common.dboperator.bean.Staff;
import com.lm.inventory.InventoryResult;

import org.eclipse.swt.widgets.Composite;

public class InventoryChecking implements LmComponent {
	private InventoryResult result;
	private LmComponentContext context = null;

	private boolean closed = false;

	public InventoryChecking( Composite parent, LmComponentContext context ){
		this.context = context;
		this.result = new InventoryResult();
		InventoryCheckingComposite view = new InventoryCheckingComposite( parent, this.result );
		new InventoryCheckingController( view );
		this.context.getParentTab().setControl( view );
	}
	
	@Override
	public int close() {
		// Close always succeeds: it marks the component closed, disposes the tab if it still
		// exists, and returns 1.
		this.closed = true;
		if( closed ){
			if( ! this.context.getParentTab().isDisposed() )
				this.context.getParentTab().dispose();
			return 1;
		} else 
			return -1;
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	@Override
	public void show() {
		// Selects this tab in its parent and scrolls it into view.
		context.getParentTab().getParent().setSelection( context.getParentTab() );
		context.getParentTab().getParent().showSelection();
	}

	@Override
	public boolean checkDirty() {
		return false;
	}

	@Override
	public void updatePermission(Staff grantedPermissionOf) {
		
	}
	
}
