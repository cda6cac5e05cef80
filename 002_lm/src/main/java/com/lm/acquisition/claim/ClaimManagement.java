/*
 * Component that puts a ClaimManagementComposite into the tab supplied by its context. show
 * selects that tab and scrolls to it, and close disposes it. Permission updates do nothing, and
 * isClosed and checkDirty always return false.
 */
package com.lm.acquisition.claim;

import com.lm.LmComponent;
import com.lm.LmComponentContext;
import com.lm.acquisition.claim.ui.ClaimManagementComposite;
import com.lm.common.dboperator.bean.Staff;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ClaimManagement implements LmComponent {

	private boolean closed = false;
	private LmComponentContext context;
	private Composite view;

	public ClaimManagement(Composite parent, LmComponentContext context) {
		this.context = context;
		view = new ClaimManagementComposite(parent, SWT.NONE);
		// The tab displays the view only once setControl attaches it.
		context.getParentTab().setControl(view);
	}
	
	
	@Override
	public void show() {
		context.getParentTab().getParent().setSelection(context.getParentTab());
		// Selecting the tab does not by itself scroll the folder to it, so showSelection follows.
		context.getParentTab().getParent().showSelection();
	}

	@Override
	public int close() {
		closed = true;
		if (closed) {
			// The tab is disposed only if it is still alive, and close returns 1 either way.
			if (!context.getParentTab().isDisposed()) {
				context.getParentTab().dispose();
			}
			return 1;
		} else {
			return -1;
		}
	}

	@Override
	public boolean isClosed() {
		return false;
	}

	@Override
	public void updatePermission(Staff staff) {
	}

	@Override
	public boolean checkDirty() {
		return false;
	}

}
