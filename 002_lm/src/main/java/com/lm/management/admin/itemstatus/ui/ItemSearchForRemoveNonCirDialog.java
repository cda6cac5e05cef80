package com.lm.management.admin.itemstatus.ui;

import com.lm.management.admin.itemstatus.SubItemStatusTabImpl;
import com.lm.common.misc.dialog.ACompositeDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal dialog to search an item and clear its non-circulating status (ItemSearchForRemoveNonCir).
 * The unmarking is done by the SubItemStatusTabImpl given to the constructor.
 */
public class ItemSearchForRemoveNonCirDialog extends ACompositeDialog {

	private SubItemStatusTabImpl impl;

	/**
	 * @param impl the item status tab that unmarks the chosen item
	 */
	public ItemSearchForRemoveNonCirDialog(Shell parent, int style, SubItemStatusTabImpl impl) {
		super(parent, style, "Item Search for Removing Non-Circulation", 800, 427);
		this.impl = impl;
	}

	protected Composite createComposite(Shell shell) {
		return new ItemSearchForRemoveNonCir(shell, SWT.NONE, impl);
	}
}
