package com.lm.management.admin.adminsettings.task.shelf;

import com.lm.common.misc.dialog.ACompositeDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal dialog that shows the list of shelves (ShelfListAComposite) with its Add, Edit and
 * Delete buttons.
 */
public class ShelfListDialog extends ACompositeDialog {

	public ShelfListDialog(Shell parent, int style) {
		super(parent, style, "Shelf", 660, 440);
	}

	protected Composite createComposite(Shell shell) {
		return new ShelfListAComposite(shell, SWT.NONE);
	}
}
