package com.lm.management.admin.adminsettings.task.handling;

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
 * Modal dialog that shows the list of handling codes (HandlingListAComposite) with its Add, Edit and
 * Delete buttons.
 */
public class HandlingListDialog extends Dialog {

	protected Object result;
	protected Shell shell;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public HandlingListDialog(Shell parent, int style) {
		super(parent, style);
		setText("Handling");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		// Blocks in its own event loop until the shell is disposed by the close box.
		createContents();
		DialogOperator.setCenterOnDisplay(shell);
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
	private void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize(660, 440);
		shell.setText(getText());
		shell.setLayout(new FormLayout());
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setFont(Config.getTheme().getFontText());

		// The list loads its data when it is created and fills the whole shell.
		HandlingListAComposite list = new HandlingListAComposite(shell, SWT.NONE);
		FormData fd_list = new FormData();
		fd_list.top = new FormAttachment(0, 0);
		fd_list.bottom = new FormAttachment(100, 0);
		fd_list.left = new FormAttachment(0, 0);
		fd_list.right = new FormAttachment(100, 0);
		list.setLayoutData(fd_list);
	}
}
