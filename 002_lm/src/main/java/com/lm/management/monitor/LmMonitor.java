/*
 * Wraps the lock monitor as an LmComponent. The constructor creates one record list shared by
 * LockMonitorComposite and LockMonitorController, applies the current staff's permissions, and
 * installs the view as the control of the context's parent tab.
 */
package com.lm.management.monitor;

import com.lm.LmComponent;
import com.lm.LmComponentContext;
import com.lm.common.config.LmSession;
import com.lm.common.dboperator.bean.Staff;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Composite;

public class LmMonitor implements LmComponent {
	
	private LockMonitorComposite view;
	private ArrayList<LockMonitorRecord> input;
	private LmComponentContext context;
	private boolean closed = false;
	
	static final String LOCKSCOPE_RECORD = "Record";
	static final String LOCKSCOPE_RECORDLIST = "Record List";
	static final String LOCKSCOPE_TEMPLATE = "Template";
	
	public LmMonitor(Composite parent, LmComponentContext context) {
		super();
		this.context = context;
		
		input = new ArrayList<LockMonitorRecord>();
		view = new LockMonitorComposite(parent, input);
		new LockMonitorController(view, input);
		view.updatePermission(LmSession.getCurrentStaff());
		
		context.getParentTab().setControl(view);
	}

	public int close() {
		// closed is set before the test, so each call disposes the tab if it is still alive and
		// returns 1.
		closed = true;
		if(closed) {
			if(!context.getParentTab().isDisposed()){
				context.getParentTab().dispose();
			}
			return 1;
		}
		else return -1;
	}

	public boolean isClosed() {
		return closed;
	}

	public void show() {
		context.getParentTab().getParent().setSelection(context.getParentTab());
		context.getParentTab().getParent().showSelection();
	}
	
	public void updatePermission(Staff staff) {
		view.updatePermission(staff);
	}

	/**
	 * Always false; nothing here tracks unsaved changes.
	 */
	public boolean checkDirty() {
		return false;
	}
}
