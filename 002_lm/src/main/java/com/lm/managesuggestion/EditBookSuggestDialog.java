/*
 * Hosts the edit form in its own modal window and blocks the caller until that window closes. open
 * builds the shell and places one EditBookSuggestComposite in it for the given record. It then
 * runs the SWT event loop until the shell is disposed, which the composite's buttons do, and
 * returns the result field.
 */
package com.lm.managesuggestion;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class EditBookSuggestDialog extends Dialog {

	protected Object result;
	protected Shell shell;
	private MSBookSuggestRecord bookSuggestRecord;
	private ResourceBundle messages = ResourceBundle.getBundle(
			"com.lm.managesuggestion.message.ManageSuggestionResourceBundle",
			new Locale(Config.getLanguage(), Config.getCountry()));


	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public EditBookSuggestDialog(Shell parent, MSBookSuggestRecord msBookSuggestRecord, int style) {
		super(parent, style);
		bookSuggestRecord = msBookSuggestRecord;
	}
	
	/**
	 * Create the dialog.
	 * @param parent
	 */
	public EditBookSuggestDialog(Shell parent, MSBookSuggestRecord msBookSuggestRecord) {
		this(parent, msBookSuggestRecord, SWT.NONE);
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Pumps events until the shell is disposed; sleep yields when no event is waiting, so the
		// loop does not spin.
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
		// APPLICATION_MODAL blocks input to the application's other windows while this one is
		// open.
		shell = new Shell(getParent(), SWT.CLOSE | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setSize(450, 320);
		shell.setText(messages.getString("Title.EditBookSuggestDialog"));
		
		EditBookSuggestComposite editBookSuggestComposite = new EditBookSuggestComposite(shell,bookSuggestRecord);
		FormData fd_editBookSuggestComposite = new FormData();
		// The composite fills the shell with a 5-pixel margin on each side.
		fd_editBookSuggestComposite.bottom = new FormAttachment(100, -5);
		fd_editBookSuggestComposite.right = new FormAttachment(100, -5);
		fd_editBookSuggestComposite.top = new FormAttachment(0, 5);
		fd_editBookSuggestComposite.left = new FormAttachment(0, 5);
		editBookSuggestComposite.setLayoutData(fd_editBookSuggestComposite);
		
		ConfigGui.setControlProperties(shell);
	}
}
