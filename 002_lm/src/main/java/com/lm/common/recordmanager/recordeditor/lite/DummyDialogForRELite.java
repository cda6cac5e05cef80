package com.lm.common.recordmanager.recordeditor.lite;

import com.lm.common.lmoperator.view.DialogOperator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * when normal RE open, form layout root will be placed in a shell,
 * This class is a dummy for RE that use in window "lite"
 * 
 */
public class DummyDialogForRELite extends Dialog {
	
	protected Object result;
	protected Shell shell;

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param style
	 */
	public DummyDialogForRELite(Shell parent, int style) {
		super(parent, style);
		createContents();
	}
	
	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 */
	public DummyDialogForRELite(Shell parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		// The shell is built in the constructor, so getShell() can return it before open().
		// RELiteController builds the editor into this shell.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MAX | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setSize(900, 700);
		shell.setText("Record Editor Lite Dialog");
	}
	
	public Shell getShell(){
		return shell;
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		DialogOperator.placeDialogInCenter(getParent(), shell);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller until the shell is disposed. Code after open() runs only once the
		// editor window is closed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

}
