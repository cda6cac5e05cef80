/*
 * A JFace cell modifier for a viewer of DisplayRecord rows. getValue maps a column property label
 * to the matching getter on the record. canModify refuses every edit, and modify only unwraps the
 * SWT item and refreshes the viewer.
 */
package com.lm.catalogue.settings;

import com.lm.management.opacdisplay.DisplayRecord;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Item;

public class DisplayRecordCellModifier implements ICellModifier {

    /**
     * Viewer that modify refreshes; it is supplied once by the constructor.
     */
    private Viewer viewer;
    
    public DisplayRecordCellModifier(Viewer viewer){
    	this.viewer = viewer;
    }
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ICellModifier#canModify(java.lang.Object, java.lang.String)
	 */
	@Override
	public boolean canModify(Object element, String property) {
		// Returning false for every element and column stops the viewer from opening a cell
		// editor, so in-place editing never reaches modify.
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ICellModifier#getValue(java.lang.Object, java.lang.String)
	 */
	@Override
	public Object getValue(Object element, String property) {
		// The cast requires the viewer's content to hold DisplayRecord elements; any other element
		// type throws ClassCastException.
		DisplayRecord record = (DisplayRecord) element;
		
		// Property labels must match the viewer's column properties exactly, including case, or
		// the method falls through to null; Order is returned as text, so an order of 3 becomes
		// "3".
		if("Order".equals(property))
			return Integer.toString(record.getOrder());
		else if("Field name".equals(property))
			return record.getFieldName();
		else if("Tag".equals(property))
			return record.getTag();
		else if("Subfield list".equals(property))
			return record.getSubfieldList();
		else if("Index".equals(property))
			return record.getIndex();
		else if ("Eng desc".equals(property))
			return record.getEngDesc();
		else if("Thai desc".equals(property))
			return record.getThaiDesc();
		else if ("Show type".equals(property))
			return record.getDspShow();
		else
			return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ICellModifier#modify(java.lang.Object, java.lang.String, java.lang.Object)
	 */
	@Override
	public void modify(Object element, String property, Object value) {
		// JFace may pass the table Item rather than the model element, so the element is replaced
		// by the item's data.
		if (element instanceof Item)
		    element = ((Item) element).getData();
		
		viewer.refresh();
	}

}
