package com.lm.management.admin.adminsettings.task.recallitem;

import com.lm.common.misc.dialog.ACompositeDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal dialog to search an item on loan and recall it (ItemSearchForRecall).
 */
public class ItemSearchForRecallDialog extends ACompositeDialog {

	public ItemSearchForRecallDialog(Shell parent, int style) {
		super(parent, style, "Item Search for Recall", 800, 427);
	}

	protected Composite createComposite(Shell shell) {
		return new ItemSearchForRecall(shell, SWT.NONE);
	}
}
