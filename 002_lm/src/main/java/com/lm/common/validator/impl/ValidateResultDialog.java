/*
 * Modal dialog that lists validation results in a two-column table and reports whether the user
 * chose to save. open stores the results, builds the shell through createContents, then runs the
 * SWT event loop until the shell is disposed and returns the allowSave flag. That flag plays two
 * roles: before createContents it decides whether an extra Close&Save button is shown, and
 * afterwards it records which button closed the dialog.
 */
package com.lm.common.validator.impl;

import com.lm.common.config.Config;
import com.lm.common.validator.bean.ValidateResultRecord;
import com.swtdesigner.SWTResourceManager;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ValidateResultDialog extends Dialog {
    private Table table;

	protected Shell shell;
	/**
	 * Static, so every constructor call reloads it for the current Config locale and all instances
	 * share the last bundle loaded.
	 */
	private static ResourceBundle messages;

	private ValidateResultRecord[] resultList;
	/**
	 * Set from the constructor to offer saving; open then reuses it as the result, true only when
	 * the Close&Save button closed the shell.
	 */
	private boolean allowSave = false;

    public ValidateResultDialog(Shell parent, int style, boolean allowSave) {
		super(parent, style);
		this.allowSave = allowSave;
		messages = ResourceBundle.getBundle("com.lm.common.validator.message.MessagesBundleValidator", new Locale(Config.getLanguage(), Config
				.getCountry()));
	}

	public boolean open(ValidateResultRecord[] results) {
		resultList = results;
		createContents();
		// Reset only after createContents has read it to decide on the save button; from here on
		// it holds the user's choice, starting at "do not save".
		allowSave = false;
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller by pumping events until a button or the title bar closes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// Closing from the title bar runs neither button listener, so this returns false.
		return allowSave;
	}

	protected void createContents() {

		shell = new Shell(getParent(), SWT.DIALOG_TRIM);
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setFont(Config.getTheme().getFontText());
		shell.setLayout(new FormLayout());
		
		shell.setSize(650, 509);
		shell.setText(messages.getString("TitleSummaryValidateResultDialog"));
		
		table = new Table(shell, SWT.BORDER);
		table.setFont(Config.getTheme().getFontBold());
		FormData fd_table = new FormData();
		// The table fills the shell with 10 px margins except at the bottom, where 44 px are left
		// for the 25 px-high button row.
		fd_table.bottom = new FormAttachment(100, -44);
		fd_table.right = new FormAttachment(100, -10);
		fd_table.top = new FormAttachment(0, 10);
		fd_table.left = new FormAttachment(0, 10);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		Button defaultCloseButton = new Button(shell, SWT.FLAT);
		defaultCloseButton.setFont(Config.getTheme().getFontBold());
		FormData fd_defaultCloseButton = new FormData();
		fd_defaultCloseButton.bottom = new FormAttachment(100, -10);
		fd_defaultCloseButton.right = new FormAttachment(table, 0, SWT.RIGHT);
		fd_defaultCloseButton.top = new FormAttachment(100, -35);
		// The Close button spans 67 px, from 77 px before the right edge to the table's right edge
		// at 10 px.
		fd_defaultCloseButton.left = new FormAttachment(100, -77);
		defaultCloseButton.setLayoutData(fd_defaultCloseButton);
		defaultCloseButton.setText("&Close");
		defaultCloseButton.setFocus();

		if (allowSave) {
			Button closeThenSave = new Button(shell, SWT.FLAT);
			closeThenSave.setFont(Config.getTheme().getFontBold());
			FormData fd_closeThenSave = new FormData();
			// The save button is 100 px wide, ends 5 px left of Close, and shares its height and
			// bottom.
			fd_closeThenSave.top = new FormAttachment(defaultCloseButton, -25, SWT.BOTTOM);
			fd_closeThenSave.bottom = new FormAttachment(defaultCloseButton, 0, SWT.BOTTOM);
			fd_closeThenSave.left = new FormAttachment(defaultCloseButton, -105, SWT.LEFT);
			fd_closeThenSave.right = new FormAttachment(defaultCloseButton, -5, SWT.LEFT);
			closeThenSave.setLayoutData(fd_closeThenSave);
			// In SWT a doubled ampersand shows a literal one and the single one marks S as the
			// mnemonic, so the caption reads Close&Save.
			closeThenSave.setText("Close&&&Save");

			closeThenSave.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					allowSave = true;
					shell.close();
				}
			});
		}

		TableColumn codeColumn = new TableColumn(table, SWT.NONE);
		codeColumn.setWidth(200);
		codeColumn.setText(messages.getString("SVRDialogCodeColumn"));

		TableColumn detailColumn = new TableColumn(table, SWT.NONE);
		detailColumn.setWidth(397);
		detailColumn.setText(messages.getString("SVRDialogDetailColumn"));
        
		TableItem item;
		// One row per result: the code column shows the description for the error code in bold
		// red, and the detail column shows the raw error message.
		for (int i=0; i<resultList.length; i++) {
			item = new TableItem(table, SWT.NONE);
			item.setForeground(0, SWTResourceManager.getColor(255, 0, 0));
			item.setFont(0, Config.getTheme().getFontBold());
			item.setFont(1, Config.getTheme().getFontText());
			item.setText(0, ValidatorMessage.getCodeDescription(resultList[i].getErrorCode()));
			item.setText(1, resultList[i].getErrorMessage());
        }
        // With no results, a single blue OK row takes the place of errors, its detail taken from
        // ValidatorMessage message 0.
        if (resultList.length == 0) {
        	item = new TableItem(table, SWT.NONE);
			item.setForeground(SWTResourceManager.getColor(0, 0, 255));
        	item.setText(0, "OK");
        	item.setText(1, ValidatorMessage.getMessage(0, ""));
		}

		// Close leaves allowSave false, so open returns false even when saving was offered.
		defaultCloseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				allowSave = false;
				shell.close();
			}
		});
	}
}
