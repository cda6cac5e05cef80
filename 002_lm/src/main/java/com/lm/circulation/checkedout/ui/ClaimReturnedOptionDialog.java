/*
 * Shows a small modal SWT dialog with two radio choices and hands the user's pick back from open()
 * as a single char. open() builds the shell through createContents, centers it on the parent and
 * runs the event loop until the shell is disposed. The Proceed and Cancel listeners write the
 * shared result field and then close the shell, which ends that loop. Proceed yields 'm' when the
 * first radio is checked and 'a' otherwise, and Cancel yields ' '. Closing through the title-bar
 * box sets nothing, so a fresh dialog then returns the char default of zero.
 */
package com.lm.circulation.checkedout.ui;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.view.DialogOperator;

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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ClaimReturnedOptionDialog extends Dialog {
	
	/**
	 * Resolved once per instance from the configured language and country; getString throws
	 * MissingResourceException if a key used below is absent.
	 */
	private ResourceBundle messages = ResourceBundle.getBundle("com.lm.circulation.checkedout.message.MessagesBundleCheckedOut", new Locale(Config.getLanguage(), Config.getCountry()));
	
	private Label optionLabel;
	/**
	 * Written only by the two button listeners and read by open after the loop exits.
	 */
	protected char result;
	protected Shell shell;
	
	public ClaimReturnedOptionDialog(Shell parent, int style) {
		super(parent, style);
	}
	
	public ClaimReturnedOptionDialog(Shell parent){
		this(parent, SWT.NONE);
	}
	
	public char open() {
		createContents();
		DialogOperator.placeDialogInCenter(getParent(), shell);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller here; the loop ends only when a listener or the close box disposes the
		// shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	protected void createContents() {
		// APPLICATION_MODAL keeps the user from interacting with other windows of the application
		// while this one is open.
		shell = new Shell(getParent(), SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL);
		FormLayout formLayout = new FormLayout();
		shell.setLayout(formLayout);
		shell.setSize(310, 150);
		shell.setText(messages.getString("ClaimReturnedOptionTitle"));
		
		optionLabel = new Label(shell, SWT.NONE);
		FormData fd_optionLabel = new FormData();
		fd_optionLabel.right = new FormAttachment(0, 70);
		fd_optionLabel.bottom = new FormAttachment(0, 34);
		fd_optionLabel.top = new FormAttachment(0, 10);
		fd_optionLabel.left = new FormAttachment(0, 10);
		optionLabel.setLayoutData(fd_optionLabel);
		optionLabel.setText(messages.getString("Option"));
		
		final Button changeStatusToButton = new Button(shell, SWT.RADIO);
		FormData fd_changeStatusToButton = new FormData();
		fd_changeStatusToButton.bottom = new FormAttachment(0, 34);
		fd_changeStatusToButton.right = new FormAttachment(0, 285);
		fd_changeStatusToButton.top = new FormAttachment(0, 10);
		fd_changeStatusToButton.left = new FormAttachment(0, 105);
		changeStatusToButton.setLayoutData(fd_changeStatusToButton);
		changeStatusToButton.setText(messages.getString("ChangeToMissing"));
		// Preselecting the first radio means Proceed always finds exactly one option checked,
		// since sibling SWT radios in one parent are mutually exclusive.
		changeStatusToButton.setSelection(true);
		
		Button changeStatusToAvailableButton = new Button(shell, SWT.RADIO);
		FormData fd_changeStatusToAvailableButton = new FormData();
		// Anchored to the first radio's bottom: a top 10 px below it and a bottom 34 px below it
		// give a 24 px row.
		fd_changeStatusToAvailableButton.bottom = new FormAttachment(changeStatusToButton, 34, SWT.BOTTOM);
		fd_changeStatusToAvailableButton.right = new FormAttachment(0, 285);
		fd_changeStatusToAvailableButton.top = new FormAttachment(changeStatusToButton, 10, SWT.BOTTOM);
		fd_changeStatusToAvailableButton.left = new FormAttachment(0, 105);
		changeStatusToAvailableButton.setLayoutData(fd_changeStatusToAvailableButton);
		changeStatusToAvailableButton.setText(messages.getString("ChangeToAvailable"));
		
		final Button proceedButton = new Button(shell, SWT.FLAT);
		proceedButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(changeStatusToButton.getSelection()){
					result = 'm';
				}
				else{
					result = 'a';
				}
				shell.close();
			}
		});
		FormData fd_proceedButton = new FormData();
		// Offsets from 100% keep the button 35 to 10 px above the bottom edge whatever the shell
		// height, left-aligned with the label and 100 px wide.
		fd_proceedButton.bottom = new FormAttachment(100, -10);
		fd_proceedButton.right = new FormAttachment(optionLabel, 100, SWT.LEFT);
		fd_proceedButton.top = new FormAttachment(100, -35);
		fd_proceedButton.left = new FormAttachment(optionLabel, 0, SWT.LEFT);
		proceedButton.setLayoutData(fd_proceedButton);
		proceedButton.setText("&Proceed");
		
		final Button cancelButton = new Button(shell, SWT.FLAT);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				result = ' ';
				shell.close();
			}
		});
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.bottom = new FormAttachment(proceedButton, 0, SWT.BOTTOM);
		fd_cancelButton.right = new FormAttachment(100, -10);
		fd_cancelButton.top = new FormAttachment(proceedButton, 0, SWT.TOP);
		// 100 px wide, ending 10 px from the right edge, and vertically tied to Proceed so both
		// share one row.
		fd_cancelButton.left = new FormAttachment(100, -110);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText("&Cancel");
		
		// Runs after every control exists, because getChildren returns only the children created
		// so far.
		ConfigGui.setControlProperties(shell);
		ConfigGui.setControlProperties(shell.getChildren());
	}

}
