package com.lm.management.admin.adminsettings.task.handling;

import com.lm.common.misc.dialog.ACompositeDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal dialog that shows the list of handling codes (HandlingListAComposite) with its Add, Edit and
 * Delete buttons.
 */
public class HandlingListDialog extends ACompositeDialog {

	public HandlingListDialog(Shell parent, int style) {
		super(parent, style, "Handling", 660, 440);
	}

	protected Composite createComposite(Shell shell) {
		return new HandlingListAComposite(shell, SWT.NONE);
	}
}
