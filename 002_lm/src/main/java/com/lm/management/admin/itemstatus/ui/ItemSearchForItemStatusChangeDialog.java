package com.lm.management.admin.itemstatus.ui;

import com.lm.common.misc.dialog.ACompositeDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal dialog to search items and mark them with one status (ItemSearchForItemStatusChangeComposite).
 */
public class ItemSearchForItemStatusChangeDialog extends ACompositeDialog {

	/**
	 * Status the found items are marked with: 'u', 'n', 'p', 'm' or 'l'.
	 */
	private char markAsStatus;

	/**
	 * @param markAsStatus status to mark the selected items with
	 */
	public ItemSearchForItemStatusChangeDialog(Shell parent, int style, char markAsStatus) {
		super(parent, style, "Item Search for Item Status Change", 800, 427);
		this.markAsStatus = markAsStatus;
	}

	protected Composite createComposite(Shell shell) {
		ItemSearchForItemStatusChangeComposite search = new ItemSearchForItemStatusChangeComposite(shell, SWT.NONE, markAsStatus);
		// The composite keeps the status only after its contents exist, so the button label, the
		// status and the staff list are set up now.
		search.refreshMarkButtonLabel();
		return search;
	}
}
