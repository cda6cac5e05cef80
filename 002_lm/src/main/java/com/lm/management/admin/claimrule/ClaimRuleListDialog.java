package com.lm.management.admin.claimrule;

import com.lm.common.misc.dialog.ACompositeDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal dialog that shows the list of claim rules (ClaimRuleListAComposite) with its Add, Edit and
 * Delete buttons.
 */
public class ClaimRuleListDialog extends ACompositeDialog {

	public ClaimRuleListDialog(Shell parent, int style) {
		super(parent, style, "Claim Rule", 660, 440);
	}

	protected Composite createComposite(Shell shell) {
		return new ClaimRuleListAComposite(shell, SWT.NONE);
	}
}
