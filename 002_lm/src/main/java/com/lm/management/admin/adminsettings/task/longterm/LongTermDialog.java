package com.lm.management.admin.adminsettings.task.longterm;

import com.lm.common.misc.dialog.ACompositeDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal dialog to search an item and check it out or in as a long-term loan (LongTermSearch).
 */
public class LongTermDialog extends ACompositeDialog {

	public LongTermDialog(Shell parent, int style) {
		super(parent, style, "Long-Term Loan", 800, 427);
	}

	protected Composite createComposite(Shell shell) {
		return new LongTermSearch(shell, SWT.NONE);
	}
}
