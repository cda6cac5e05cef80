/*
 * Shows a small modal dialog that asks which status an item should return to and gives back a
 * one-letter code for the choice. open() builds the widgets, then blocks in the SWT event loop
 * until the shell is disposed, and then returns the status field. That field starts as null and is
 * set only by the OK handler, so Cancel or the window's close box yields null. The OK handler maps
 * the visible combo text to its code through widget data keyed by that same text.
 */
package com.lm.serials.bindery.ui;

import com.lm.common.config.Config;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ItemStatusSelectionDialog extends Dialog {

	/**
	 * Result of the dialog: null until OK is pressed, then the code stored under the chosen label.
	 */
	protected String status = null;
	protected Shell shell;
	private ResourceBundle messages;

	/**
	 * The dialog title is stored with setText and copied onto the shell when it is built. Message
	 * texts come from the bindery bundle for the locale given by the configured language and
	 * country.
	 */
	public ItemStatusSelectionDialog(Shell parent, int style, String dialogTitle) {
		super(parent, style);

		// get message resources
		messages = ResourceBundle.getBundle("com.lm.serials.bindery.message.MessageBindingResources",
				new Locale(Config.getLanguage(), Config.getCountry()));

		setText(dialogTitle);
	}

	public ItemStatusSelectionDialog(Shell parent, String dialogTitle) {
		// The default style gives a close box and blocks input to the rest of the application
		// while the dialog is open.
		this(parent, SWT.CLOSE | SWT.APPLICATION_MODAL, dialogTitle);
	}

	/**
	 * Not reentrant in any useful way: each call builds a new shell and overwrites the shell
	 * field.
	 */
	public String open() {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller until the shell is closed, either by the buttons or by the window
		// manager. Shell.close disposes it and ends the loop.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return status;
	}

	private void createContents() {
		shell = new Shell(getParent(), getStyle());
		shell.setSize(300, 130);
		shell.setText(getText());
		shell.setLayout(new FormLayout());

		// set the theme
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setFont(Config.getTheme().getFontText());

		// question
		Label question = new Label(shell, SWT.NONE);
		question.setBackground(Config.getTheme().getBgBase());
		FormData fd_question = new FormData();
		// The question label fills a 15-pixel row, 10 pixels in from the top and from both sides.
		fd_question.top = new FormAttachment(0, 10);
		fd_question.bottom = new FormAttachment(0, 25);
		fd_question.left = new FormAttachment(0, 10);
		fd_question.right = new FormAttachment(100, -10);
		question.setLayoutData(fd_question);
		question.setText(messages.getString("dlg.AskReturnItemStatus"));

		// status combo
		final Combo itemStatusCombo = new Combo(shell, SWT.NONE);
		FormData fd_itemStatusCombo = new FormData();
		// The combo sits 5 pixels below the question, is 15 pixels high and 130 pixels wide, and
		// is aligned with the question's left edge.
		fd_itemStatusCombo.top = new FormAttachment(question, 5, SWT.BOTTOM);
		fd_itemStatusCombo.bottom = new FormAttachment(question, 20, SWT.BOTTOM);
		fd_itemStatusCombo.left = new FormAttachment(question, 0, SWT.LEFT);
		fd_itemStatusCombo.right = new FormAttachment(question, 130, SWT.LEFT);
		itemStatusCombo.setLayoutData(fd_itemStatusCombo);
		itemStatusCombo.add("Being Shelved");
		itemStatusCombo.add("Available");
		itemStatusCombo.add("Cataloging");
		itemStatusCombo.add("Non-circulation");
		// Each label is also a data key that holds its code. The OK handler depends on these keys
		// matching the added labels exactly.
		itemStatusCombo.setData("Being Shelved", "b");
		itemStatusCombo.setData("Available", "a");
		itemStatusCombo.setData("Cataloging", "c");
		itemStatusCombo.setData("Non-circulation", "n");
		// The first entry is preselected, so pressing OK straight away returns the code stored for
		// "Being Shelved".
		itemStatusCombo.select(0);

		// OK button
		Button okButton = new Button(this.shell, SWT.FLAT);
		FormData fd_okButton = new FormData();
		// Both buttons are 60 pixels wide and centred as a pair with a 20-pixel gap. OK runs from
		// the centre minus 70 to the centre minus 10, and Cancel is the mirror image on the right.
		fd_okButton.top = new FormAttachment(100, -30);
		fd_okButton.bottom = new FormAttachment(100, -10);
		fd_okButton.left = new FormAttachment(50, -70);
		fd_okButton.right = new FormAttachment(50, -10);
		okButton.setLayoutData(fd_okButton);
		okButton.setText("OK");

		// cancel button
		Button cancelButton = new Button(this.shell, SWT.FLAT);
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.top = new FormAttachment(okButton, 0, SWT.TOP);
		fd_cancelButton.bottom = new FormAttachment(okButton, 0, SWT.BOTTOM);
		fd_cancelButton.left = new FormAttachment(50, 10);
		fd_cancelButton.right = new FormAttachment(50, 70);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText("Cancel");

		okButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// The combo is editable. If the user types text that matches no data key, getData
				// returns null, and so does the dialog.
				status = (String) itemStatusCombo.getData(itemStatusCombo.getText());
				shell.close();
			}
		});

		cancelButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
	}
}
