/*
 * Builds the full-display counterpart of the brief view. It sets a themed background, then stacks
 * bib, item and order DisplayRecordComposite panels in mode 1 with each top attached 5 pixels
 * below the previous one. Only the bib and item tables are filled, using the "f" display settings,
 * and only they count toward isChange.
 */
package com.lm.management.opacdisplay;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

class CompositeFull extends Composite {
    /**
     * Bib and item panels are read by isChange and filled at construction; the order field is
     * declared alongside them.
     */
    DisplayRecordComposite bibComposite;

    DisplayRecordComposite itemComposite;

    DisplayRecordComposite orderComposite;

    /**
     * Create the composite.
     */
    CompositeFull(Composite parent, int style) {
        super(parent, style);
        // The background comes from the configured theme before the child panels are created.
        setBackground(Config.getTheme().getBgBase());
        setLayout(new FormLayout());

        // Mode 1 distinguishes these panels from the brief view's mode 0.
        bibComposite = new DisplayRecordComposite(this, SWT.NONE, 'b', 1);
        FormData bibDspCompositeFormData = new FormData();
        bibDspCompositeFormData.right = new FormAttachment(100, 0);
        bibDspCompositeFormData.top = new FormAttachment(0, 5);
        bibDspCompositeFormData.left = new FormAttachment(0, 3);
        bibComposite.setLayoutData(bibDspCompositeFormData);

        itemComposite = new DisplayRecordComposite(this, SWT.NONE, 'i', 1);
        FormData itemDspCompositeFormData = new FormData();
        itemDspCompositeFormData.right = new FormAttachment(100, 0);
        // The item panel hangs 5 pixels below the bib panel, and the order panel below the item
        // panel, so creation order must follow this chain.
        itemDspCompositeFormData.top = new FormAttachment(bibComposite, 5);
        itemDspCompositeFormData.left = new FormAttachment(0, 3);
        itemComposite.setLayoutData(itemDspCompositeFormData);

        // The order panel is kept in a local variable and receives no data from the load below.
        DisplayRecordComposite orderDspComposite = new DisplayRecordComposite(this, SWT.NONE, 'o', 1);
        FormData orderDspCompositeFormData = new FormData();
        orderDspCompositeFormData.right = new FormAttachment(100, 0);
        orderDspCompositeFormData.top = new FormAttachment(itemComposite, 5);
        orderDspCompositeFormData.left = new FormAttachment(0, 3);
        orderDspComposite.setLayoutData(orderDspCompositeFormData);

        ConfigGui.setControlProperties(this);
        // Loads full-mode settings into the bib and item tables, then refreshes both viewers so
        // the loaded rows are drawn.
        DBConnector.loadOpacDisplay("f", bibComposite.getTableData(), itemComposite.getTableData());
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
     * Reports pending edits when either the bib or item panel has its isChange flag set.
     */
    boolean isChange() {
        if (bibComposite.isChange || itemComposite.isChange) {
            return true;
        } else {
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
