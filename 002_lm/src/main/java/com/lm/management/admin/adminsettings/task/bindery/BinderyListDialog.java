package com.lm.management.admin.adminsettings.task.bindery;

import com.lm.common.misc.dialog.ACompositeDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal dialog that shows the list of binderies (BinderyListAComposite) with its Add, Edit and
 * Delete buttons.
 */
public class BinderyListDialog extends ACompositeDialog {

	public BinderyListDialog(Shell parent, int style) {
		super(parent, style, "Bindery", 660, 440);
	}

	protected Composite createComposite(Shell shell) {
		return new BinderyListAComposite(shell, SWT.NONE);
	}
}
