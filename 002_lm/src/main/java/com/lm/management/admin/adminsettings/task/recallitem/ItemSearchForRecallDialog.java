package com.lm.management.admin.adminsettings.task.recallitem;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.view.DialogOperator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal dialog to search an item on loan and recall it (ItemSearchForRecall).
 */
public class ItemSearchForRecallDialog extends Dialog {

	protected Object result;
	protected Shell shell;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public ItemSearchForRecallDialog(Shell parent, int style) {
		super(parent, style);
		setText("Item Search for Recall");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		// Blocks in its own event loop until the shell is disposed, by the Cancel button of the
		// search or by the close box.
		createContents();
		DialogOperator.placeDialogInCenter(getParent(), shell);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setLayout(new FormLayout());
		shell.setSize(800, 427);
		shell.setText(getText());

		// The search composite fills the whole shell except for a 5-pixel margin on the right.
		ItemSearchForRecall search = new ItemSearchForRecall(shell, SWT.NONE);
		FormData formData = new FormData();
		formData.bottom = new FormAttachment(100, 0);
		formData.top = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, -5);
		formData.left = new FormAttachment(0, 0);
		search.setLayoutData(formData);
	}
}
