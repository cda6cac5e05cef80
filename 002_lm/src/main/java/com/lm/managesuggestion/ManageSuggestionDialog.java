/*
 * Opens a modal, resizable window that hosts ManageSuggestionComposite and runs its own event loop
 * until the shell is disposed. The title comes from the same resource bundle the composite uses,
 * resolved from Config's language and country.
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

public class ManageSuggestionDialog extends Dialog {
	protected Object result;
	protected Shell shell;
	
	private ResourceBundle messages;

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param style
	 */
	public ManageSuggestionDialog(Shell parent, int style) {
		super(parent, style);
		// Localisation
		this.messages = ResourceBundle.getBundle("com.lm.managesuggestion.message.ManageSuggestionResourceBundle", new Locale(Config.getLanguage(), Config.getCountry()));
	}

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 */
	public ManageSuggestionDialog(Shell parent) {
		this(parent, SWT.NONE);

	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public Object open() {
		// Blocks until the shell is disposed, for example by the composite's Close button; result
		// is not assigned in this class, so it stays null.
		createContents();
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
		// APPLICATION_MODAL blocks input to the application's other windows while this one is
		// open; a new shell is built on each open call.
		shell = new Shell(getParent(), SWT.CLOSE | SWT.RESIZE | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setSize(840, 810);
		shell.setText(messages.getString("Title.MSDialog"));
		// Create composite
		ManageSuggestionComposite manageSuggestionComposite = new ManageSuggestionComposite(shell);
		FormData fd_manageSuggestionComposite = new FormData();
		// Attachments at 0 and 100 percent with 5 pixel offsets make the composite fill the shell,
		// leaving a 5 pixel border on every side.
		fd_manageSuggestionComposite.bottom = new FormAttachment(100, -5);
		fd_manageSuggestionComposite.right = new FormAttachment(100, -5);
		fd_manageSuggestionComposite.top = new FormAttachment(0, 5);
		fd_manageSuggestionComposite.left = new FormAttachment(0, 5);
		manageSuggestionComposite.setLayoutData(fd_manageSuggestionComposite);
		
		//Set properties
		ConfigGui.setControlProperties(shell);
	}
}
