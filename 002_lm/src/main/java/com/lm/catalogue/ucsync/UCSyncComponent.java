/*
 * Wraps a UCSyncComposite as an LmComponent. The constructor builds the composite and installs it
 * as the control of the context's parent tab, and show selects that tab in its parent. Close marks
 * the component closed, then disposes the tab and then the composite.
 */
package com.lm.catalogue.ucsync;

import com.lm.LmComponent;
import com.lm.LmComponentContext;
import com.lm.common.dboperator.bean.Staff;
import com.lm.unioncatalogue.UCSyncComposite;

import org.eclipse.swt.widgets.Composite;

public class UCSyncComponent implements LmComponent {
	private boolean closed = false;
	private Composite parent;
	private LmComponentContext context;
	private UCSyncComposite ucSyncComposite = null;

	public UCSyncComponent(Composite parentInit, LmComponentContext contextInit) {
		this.context = contextInit;
		this.parent = parentInit;
		ucSyncComposite = new UCSyncComposite(parent);
		context.getParentTab().setControl(ucSyncComposite);
	}

	public void show() {
		context.getParentTab().getParent().setSelection(context.getParentTab());
		context.getParentTab().getParent().showSelection();
	}

	/**
	 * Always returns 1. Each dispose is guarded by isDisposed, so a repeated call does not dispose
	 * anything twice.
	 */
	public int close() {
		int closeconfirm = 0;
		closed = true;
		closeconfirm = 1;
		if (!context.getParentTab().isDisposed()) {
			context.getParentTab().dispose();
		}
		if (!ucSyncComposite.isDisposed()) {
			ucSyncComposite.dispose();
		}
		return closeconfirm;
	}

	public boolean isClosed() {
		return closed;
	}

	@Override
	public void updatePermission(Staff staff) {
	}

	/**
	 * Always reports no unsaved changes.
	 */
	public boolean checkDirty() {
		return false;
	}
}
