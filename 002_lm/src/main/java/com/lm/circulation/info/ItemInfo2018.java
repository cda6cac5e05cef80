/*
 * Works the same way as the circulation info component but holds an ItemInfoComposite. The
 * constructor builds the view under the given parent and makes it the parent tab's control, show
 * brings that tab to the front, and close disposes it when needed.
 */
package com.lm.circulation.info;

import com.lm.LmComponent;
import com.lm.LmComponentContext;
import com.lm.circulation.info.ui.ItemInfoComposite;
import com.lm.common.dboperator.bean.Staff;

import org.eclipse.swt.widgets.Composite;

public class ItemInfo2018 implements LmComponent {
	private ItemInfoComposite view;
	private boolean closed = false;
	private LmComponentContext context = null;
	
	public ItemInfo2018(Composite parent, LmComponentContext context) {
		this.context = context;
		view = new ItemInfoComposite(parent);
		new ItemInfoComposite(view);
		createContents();
	}

	private void createContents() {
		context.getParentTab().setControl(view);
	}

	/**
	 * Marks the component closed and returns 1. A tab that is already disposed is skipped.
	 */
	public int close() {
		closed = true;
		if (closed) {
			if (!context.getParentTab().isDisposed()) {
				context.getParentTab().dispose();
			}
			return 1;
		}
		return -1;
	}

	public boolean isClosed() {
		return closed;
	}

	public void show() {
		context.getParentTab().getParent().setSelection(context.getParentTab());
		context.getParentTab().getParent().showSelection();
	}
	@Override
	public void updatePermission(Staff staff) {
	}
	public boolean checkDirty(){
		return false;
	}

}
