/*
 * Wraps the circulation information screen as an application component. The constructor builds a
 * CirculationInfoComposite, attaches a CirculationInfoEvent to handle its search results, and
 * installs the view as the control of the parent tab that the context supplies. show selects that
 * tab in its folder and scrolls to it, and close disposes the tab.
 */
package com.lm.circulation.info;

import com.lm.LmComponent;
import com.lm.LmComponentContext;
import com.lm.circulation.info.impl.CirculationInfoEvent;
import com.lm.circulation.info.ui.CirculationInfoComposite;
import com.lm.common.dboperator.bean.Staff;

import org.eclipse.swt.widgets.Composite;

public class CirculationInfo implements LmComponent {
	private CirculationInfoComposite view;
	private boolean closed = false;
	private LmComponentContext context = null;
	
	public CirculationInfo(Composite parent, LmComponentContext context) {
		this.context = context;
		view = new CirculationInfoComposite(parent);
		new CirculationInfoEvent(view);
		createContents();
	}

	private void createContents() {
		context.getParentTab().setControl(view);
	}

	/**
	 * Always returns 1. The isDisposed guard means a tab that is already gone is not disposed a
	 * second time.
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
