/*
 * Circulation tab that hosts a rapid-update panel for record type 'p', configured from an XML
 * resource. The constructor places the panel into the context's parent tab and routes the panel's
 * close button to close. close marks the component closed and disposes both the tab and the panel.
 */
package com.lm.circulation.rapidupdate;

import com.lm.LmComponent;
import com.lm.LmComponentContext;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.rapidupdate.ui.RapidUpdateComposite;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

public class RapidUpdateCirculation implements LmComponent {


	private boolean closed = false;
	private Composite parent;
	private LmComponentContext context;
	private RapidUpdateComposite rapidUpdateComposite = null;
	
	public RapidUpdateCirculation(Composite parentInit, LmComponentContext contextInit) {

		context = contextInit;
		parent = parentInit;
		rapidUpdateComposite = new RapidUpdateComposite(parent, new char[]{'p'}, 
				"com/lm/circulation/rapidupdate/rapidUpdate.xml");
		rapidUpdateComposite.closeButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				close();
			}
		});
		
		context.getParentTab().setControl(rapidUpdateComposite);
	}

	public void show() {
		context.getParentTab().getParent().setSelection(context.getParentTab());
		context.getParentTab().getParent().showSelection();		
	}

	/**
	 * Each dispose is guarded by isDisposed, so a second call, or a call after the tab was already
	 * removed, disposes nothing more; the method always returns 1.
	 */
	public int close() {
		int closeconfirm = 0;
		closed = true;
		
		closeconfirm = 1;
		

		if(!context.getParentTab().isDisposed()){
			context.getParentTab().dispose();
		}
		
		if(!rapidUpdateComposite.isDisposed()){
			rapidUpdateComposite.dispose();
		}
		
		return closeconfirm;
	}

	public boolean isClosed() {
		return closed;
	}

	@Override
	public void updatePermission(Staff staff) {
	}

	@Override
	public boolean checkDirty() {
		// Always reports that there are no unsaved changes.
		return false;
	}

}
