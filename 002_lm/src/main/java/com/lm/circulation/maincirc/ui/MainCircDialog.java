package com.lm.circulation.maincirc.ui;

import com.lm.circulation.common.model.PatronSessionRecord;
import com.lm.common.lmoperator.view.DialogOperator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Base of the modal dialogs that work on the checked-out items of the loaded patron (renew,
 * change due date, claim returned). open() makes the shell with a FormLayout, lets the subclass
 * fill it in createContents(), and runs the event loop until the shell is closed.
 */
public abstract class MainCircDialog extends Dialog {

	protected Shell shell;

	/** value handed back by open(); set by the subclass before it closes the shell */
	protected Object result;

	/** the patron session the dialog works on */
	protected PatronSessionRecord patronSession;

	public MainCircDialog(Shell parent, PatronSessionRecord patronSession) {
		super(parent, SWT.NONE);
		this.patronSession = patronSession;
	}

	/**
	 * Open the dialog and wait until it is closed.
	 * @return the result set by the subclass, null if none
	 */
	public Object open() {
		shell = new Shell(getParent(), SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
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
	 * Create the controls of the dialog on <code>shell</code>.
	 */
	protected abstract void createContents();

	/**
	 * Update the controls from the current state of <code>patronSession</code>.
	 */
	protected abstract void refresh();

	public Shell getShell() {
		return shell;
	}

	public PatronSessionRecord getPatronSession() {
		return patronSession;
	}
}
