package com.lm.common.misc.dialog;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.view.DialogOperator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal dialog that shows one composite (a code-table list with its Add, Edit and Delete buttons,
 * or a search with its action buttons) filling the whole shell. Subclasses create the composite.
 */
public abstract class ACompositeDialog extends Dialog {

	protected Object result;
	protected Shell shell;
	private int width;
	private int height;

	public ACompositeDialog(Shell parent, int style, String title, int width, int height) {
		super(parent, style);
		setText(title);
		this.width = width;
		this.height = height;
	}

	/**
	 * Creates the composite in the dialog's shell; it loads its data when it is created.
	 */
	protected abstract Composite createComposite(Shell shell);

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		// Blocks in its own event loop until the shell is disposed, by a button of the composite
		// or by the close box.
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

	private void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize(width, height);
		shell.setText(getText());
		shell.setLayout(new FormLayout());
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setFont(Config.getTheme().getFontText());

		Composite composite = createComposite(shell);
		FormData fd_composite = new FormData();
		fd_composite.top = new FormAttachment(0, 0);
		fd_composite.bottom = new FormAttachment(100, 0);
		fd_composite.left = new FormAttachment(0, 0);
		fd_composite.right = new FormAttachment(100, -5);
		composite.setLayoutData(fd_composite);
	}
}
