/*
 * Shows a modal dialog holding a SerialCopySearch panel and returns the record id chosen in it.
 * open builds the shell, centres it on the parent and runs the event loop until the shell is
 * disposed. A shell-close listener copies the panel's record id and unit type into fields, which
 * open and getUnitType then return. Subclasses can supply a different panel by overriding
 * createSearch.
 */
package com.lm.serials.checkin.ui;

import com.lm.common.lmoperator.view.DialogOperator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class CopySearchDialog extends Dialog {
	
	/**
	 * Zero means no record was chosen; it changes only when the panel reports a non-zero id at
	 * close.
	 */
	protected int result = 0;
	protected Shell shell;
	
	private String dlgTitle = "";
	private String actionText = "Se&lect";
	private char recType = 'c';
	private char unitType = 'b';
	
	/**
	 * A null title or action text keeps the defaults. The "&" in "Se&lect" marks the button's
	 * mnemonic letter.
	 */
	public CopySearchDialog(Shell parent, String dlgTitle, String actionText, char recType) {
		super(parent, SWT.NONE);
		this.recType = recType;
		if (dlgTitle != null){
			this.dlgTitle = dlgTitle;
		}
		if(actionText != null){
			this.actionText = actionText;
		}			
	}	
	
	/**
	 * Blocks until the dialog shell is disposed, then returns the id captured by the close
	 * listener.
	 */
	public int open() {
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
	
	protected void createContents() {
		shell = new Shell(getParent(), SWT.TITLE
				| SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		final FormLayout formLayout = new FormLayout();
		shell.setLayout(formLayout);
		shell.setSize(709, 442);
		shell.setText(dlgTitle);
		
		final SerialCopySearch  serialCopySearch = createSearch(shell, recType);
		serialCopySearch.setActionButtonText(actionText);
		// The action button starts disabled; enabling it is left to the search panel.
		serialCopySearch.enableAction(false);
		final FormData fd_serialCopySearch = new FormData();
		fd_serialCopySearch.bottom = new FormAttachment(100, 0);
		fd_serialCopySearch.right = new FormAttachment(100, 0);
		fd_serialCopySearch.top = new FormAttachment(0, 0);
		fd_serialCopySearch.left = new FormAttachment(0, 0);
		serialCopySearch.setLayoutData(fd_serialCopySearch);
		
		shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				// Only a non-zero id is copied, so closing without a choice leaves the result at 0
				// and the unit type at 'b'.
				if(serialCopySearch.getRecordId() != 0){
					result = serialCopySearch.getRecordId();
					unitType = serialCopySearch.getUnitType();
				}
			}
		});
	}

	/**
	 * The search panel the dialog shows; the bindery's dialog shows its own.
	 */
	protected SerialCopySearch createSearch(Shell shell, char recType) {
		return new SerialCopySearch(shell, SWT.NONE, "", recType);
	}

	/**
	 * Meaningful only after open has returned with a non-zero result; otherwise it is the default
	 * 'b'.
	 */
	public char getUnitType() {
		return unitType;
	}

}
