/*
 * Hosts a report view inside a tab supplied by the component context. The constructor builds the
 * view and installs it as that tab's control, show() brings the tab forward, and close() disposes
 * it.
 */
package com.lm.acquisition.report;

import com.lm.LmComponent;
import com.lm.LmComponentContext;
import com.lm.common.config.ConfigGui;
import com.lm.common.dboperator.bean.Staff;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class AcqReport implements LmComponent{

	private boolean closed = false;
	private LmComponentContext context;
	private Composite view;
	
	public AcqReport(Composite parent, LmComponentContext context){
		this.context = context;
		view = new AcqReportComposite(parent, SWT.NONE);
		ConfigGui.setControlProperties(view);
		context.getParentTab().setControl(view);				
	}	
	
	@Override
	public void show() {
		context.getParentTab().getParent().setSelection(context.getParentTab());	
		context.getParentTab().getParent().showSelection();		
	}
	
	@Override
	public int close() {
		closed = true;
		if (closed == true){
			if (context.getParentTab().isDisposed() == false) {
				context.getParentTab().dispose();
			}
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
		return false;
	}	

	@Override
	public void updatePermission(Staff staff) {
	}	
	
}
