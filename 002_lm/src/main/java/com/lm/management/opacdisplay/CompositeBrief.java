/*
 * Stacks three DisplayRecordComposite panels for 'b', 'i' and 'o' in mode 0, from top to bottom in
 * a FormLayout. It then loads the brief ("b") display settings into the bib and item tables only.
 * isChange reports unsaved edits in those two panels.
 */
package com.lm.management.opacdisplay;

import com.lm.common.config.ConfigGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

class CompositeBrief extends Composite {
    public DisplayRecordComposite bibComposite;
    public DisplayRecordComposite itemComposite;
    public DisplayRecordComposite orderComposite;
    
	/**
	 * Create the composite.
	 */
	CompositeBrief(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());
		
		// The third argument selects the panel's kind and the fourth, 0 here, its mode; the full
		// view uses 1.
		bibComposite = new DisplayRecordComposite(this, SWT.NONE, 'b' , 0);
		FormData bibDspCompositeFormData = new FormData();
		bibDspCompositeFormData.right = new FormAttachment(100, 0);
		bibDspCompositeFormData.top = new FormAttachment(0, 5);
		bibDspCompositeFormData.left = new FormAttachment(0,3);
		bibComposite.setLayoutData(bibDspCompositeFormData);
		
		itemComposite = new DisplayRecordComposite(this, SWT.NONE, 'i',0);
		FormData itemDspCompositeFormData = new FormData();
		itemDspCompositeFormData.right = new FormAttachment(100, 0);
		// Attaching the top 5 pixels below the bib panel chains the panels vertically, so each
		// target panel must be created first.
		itemDspCompositeFormData.top = new FormAttachment(bibComposite, 5);
		itemDspCompositeFormData.left = new FormAttachment(0,3);
		itemComposite.setLayoutData(itemDspCompositeFormData);
		
		// The order panel is laid out under the item panel but receives no loaded data here.
		DisplayRecordComposite orderDspComposite = new DisplayRecordComposite(this, SWT.NONE, 'o', 0);
		FormData orderDspCompositeFormData = new FormData();
		orderDspCompositeFormData.right = new FormAttachment(100, 0);
		orderDspCompositeFormData.top = new FormAttachment(itemComposite, 5);
		orderDspCompositeFormData.left = new FormAttachment(0, 3);
		orderDspComposite.setLayoutData(orderDspCompositeFormData);
		
		ConfigGui.setControlProperties(this);
		// The two panels' table data are passed in to be loaded for brief mode, and the viewers
		// are then refreshed so the rows appear.
		DBConnector.loadOpacDisplay("b",bibComposite.getTableData(), itemComposite.getTableData());
		bibComposite.getTableViewer().refresh();
		itemComposite.getTableViewer().refresh();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * True when the bib or item panel flags a change; the order panel is not consulted.
	 */
	boolean isChange() {
		if(bibComposite.isChange || itemComposite.isChange){
			return true;
		}else{
			return false;
		}	
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Control#checkSubclass()
	 */
	@Override
	protected void checkSubclass() {
	}
}
