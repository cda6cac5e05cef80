package com.lm.management.admin.adminsettings.task.resourcetype;

import com.lm.common.misc.dialog.ACompositeDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal dialog that shows the list of resource types (ResourceTypeListAComposite) with its Add, Edit and
 * Delete buttons.
 */
public class ResourceTypeListDialog extends ACompositeDialog {

	public ResourceTypeListDialog(Shell parent, int style) {
		super(parent, style, "Resource Type", 660, 440);
	}

	protected Composite createComposite(Shell shell) {
		return new ResourceTypeListAComposite(shell, SWT.NONE);
	}
}
