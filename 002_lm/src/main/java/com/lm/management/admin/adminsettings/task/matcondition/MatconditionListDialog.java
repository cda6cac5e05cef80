package com.lm.management.admin.adminsettings.task.matcondition;

import com.lm.common.misc.dialog.ACompositeDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal dialog that shows the list of material conditions (MatconditionListAComposite) with its Add, Edit and
 * Delete buttons.
 */
public class MatconditionListDialog extends ACompositeDialog {

	public MatconditionListDialog(Shell parent, int style) {
		super(parent, style, "Material Condition", 660, 440);
	}

	protected Composite createComposite(Shell shell) {
		return new MatconditionListAComposite(shell, SWT.NONE);
	}
}
