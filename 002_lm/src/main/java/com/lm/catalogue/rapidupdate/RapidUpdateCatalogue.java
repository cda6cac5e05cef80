/*
 * Hosts a RapidUpdateComposite as the content of the tab supplied by the component context, and
 * ties its close button to close. show brings that tab to the front. close disposes both the tab
 * and the composite and sets the flag that isClosed reports. checkDirty always returns false.
 */
package com.lm.catalogue.rapidupdate;

import com.lm.LmComponent;
import com.lm.LmComponentContext;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.rapidupdate.ui.RapidUpdateComposite;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

public class RapidUpdateCatalogue implements LmComponent {
	
	private boolean closed = false;
	private Composite parent;
	private LmComponentContext context;
	
	private RapidUpdateComposite rapidUpdateComposite = null;
	
	public RapidUpdateCatalogue(Composite parentInit ,LmComponentContext contextInit){
		context = contextInit;
		parent = parentInit;
		
		// The char array and the XML resource path are passed through as given; the composite is
		// created on the parent before being set as the tab's control.
		rapidUpdateComposite = new RapidUpdateComposite(parent,new char[]{'a','b','i'},"com/lm/catalogue/rapidupdate/rapidUpdate.xml");
		
		rapidUpdateComposite.closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				close();
			}});
	
		context.getParentTab().setControl(rapidUpdateComposite);
	}
	
	@Override
	public void show() {
		context.getParentTab().getParent().setSelection(context.getParentTab());
		context.getParentTab().getParent().showSelection();		
	}

	@Override
	public int close() {
		// Always returns 1; the isDisposed guards below let a second call skip widgets that are
		// already disposed.
		int closeconfirm = 0;
	
		closed = true;
		closeconfirm = 1;
		if (!context.getParentTab().isDisposed()){
			context.getParentTab().dispose();
		}
		if (!rapidUpdateComposite.isDisposed()){
			rapidUpdateComposite.dispose();
		}
		
		//closes directly without checking the dirty state
		return closeconfirm;
		
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	@Override
	public void updatePermission(Staff staff) {
	}

	@Override
	public boolean checkDirty() {
		return false;
	}

}
