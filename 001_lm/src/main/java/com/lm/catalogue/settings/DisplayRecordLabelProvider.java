/*
 * Supplies the cell text for the display-record table. Column indexes 1 to 8 each map to one
 * DisplayRecord property, and column 0 gets no text. No images are returned, listeners are not
 * kept, and no property change forces a relabel.
 */
package com.lm.catalogue.settings;

import com.lm.management.opacdisplay.DisplayRecord;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/*
 * DisplayRecordLabelProvider : for labeling a content of the table
 */
 
public class DisplayRecordLabelProvider implements ITableLabelProvider {
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		// The cast expects the viewer input to hold only DisplayRecord rows; any other element
		// throws ClassCastException.
		DisplayRecord dspRecord = (DisplayRecord) element;
		switch (columnIndex)
		{
			// Order is an int, so it is turned into text; for example, order 3 shows as "3".
			case 1: return Integer.toString(dspRecord.getOrder());
			case 2: return dspRecord.getFieldName();
			case 3: return dspRecord.getTag();
			case 4: return dspRecord.getSubfieldList();	
			case 5: return dspRecord.getIndex();
			case 6: return dspRecord.getEngDesc();
			case 7: return dspRecord.getThaiDesc();
			case 8: return dspRecord.getDspShow();
		}
		// Column 0, the zero-width leading column, and any index above 8 fall through to null, so
		// that cell shows no text.
		return null;
	}

	public void addListener(ILabelProviderListener listener) {}

	public void dispose() {}

	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {}
}
