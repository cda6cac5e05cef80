/*
 * Asks the user whether a claim should be sent by email or printed, and returns that choice as a
 * character: 'e' for email, 'p' for print, and a space when the dialog is cancelled or closed.
 * open builds the widgets and then blocks in an event loop until the shell is disposed, so the
 * choice is read only after the user has answered.
 */
package com.lm.serials.claim;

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
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SendSelectionDialog extends Dialog {
	private Shell shell;	
	/**
	 * Stays a space unless OK is pressed, so closing by the title bar reads the same as Cancel.
	 */
	private char result = ' ';
	
	private ResourceBundle messages = ResourceBundle.getBundle(
			"com.lm.serials.claim.message.MessageClaimResources",
			new Locale(Config.getLanguage(), Config.getCountry()));
	
	public SendSelectionDialog(Shell parent) {
		super(parent, SWT.NONE);
	}

	public SendSelectionDialog(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Blocks on the parent's display until the shell is disposed, then returns the stored choice.
	 */
	public char open() {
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

	private void createContents() {
		shell = new Shell();
		shell.setSize(320, 150);
		shell.setText(getText());
		
		shell.setLayout(new FormLayout());
		shell.setBackground(Config.getTheme().getBgBase());
		
		// The title from the message bundle replaces the dialog text set above.
		shell.setText(messages.getString("ClaimSelection"));
		
		final Label lbChoose = new Label(shell,SWT.NONE);
		lbChoose.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbChoose = new FormData();
		fd_lbChoose.top = new FormAttachment(0,20);
		fd_lbChoose.left = new FormAttachment(0,20);
		lbChoose.setLayoutData(fd_lbChoose);
		lbChoose.setText(new StringBuilder(messages.getString("SendBy")).append(":").toString());
		
		final Button btEmail = new Button(shell, SWT.RADIO);
		btEmail.setBackground(Config.getTheme().getBgBase());
		FormData fd_btEmail = new FormData();
		fd_btEmail.top = new FormAttachment(0,20);
		fd_btEmail.left = new FormAttachment(lbChoose,15);
		btEmail.setLayoutData(fd_btEmail);
		// Email is selected from the start and the two radio buttons exclude each other, so OK
		// yields 'e' unless Print was picked.
		btEmail.setSelection(true);
		btEmail.setText(messages.getString("Email"));
		
		final Button btPrint = new Button(shell, SWT.RADIO);
		btPrint.setBackground(Config.getTheme().getBgBase());
		FormData fd_btPrint = new FormData();
		// Print sits below Email, and both line up to the right of the prompt label.
		fd_btPrint.top = new FormAttachment(btEmail,15);
		fd_btPrint.left = new FormAttachment(lbChoose,15);
		btPrint.setLayoutData(fd_btPrint);
		btPrint.setText(messages.getString("Print"));
		
		Button btOk = new Button(shell, SWT.NONE);
		btOk.setFont(Config.getTheme().getFontBold());
		FormData fd_btOk = new FormData();
		fd_btOk.bottom = new FormAttachment(100,-10);
		fd_btOk.right = new FormAttachment(50,-10);
		fd_btOk.width = 80;
		btOk.setLayoutData(fd_btOk);
		btOk.setText("&Ok");
		
		Button btCancel = new Button(shell, SWT.NONE);
		btCancel.setFont(Config.getTheme().getFontBold());
		FormData fd_btCancel = new FormData();
		fd_btCancel.bottom = new FormAttachment(100,-10);
		fd_btCancel.left = new FormAttachment(50,10);
		fd_btCancel.width = 80;
		btCancel.setLayoutData(fd_btCancel);
		btCancel.setText("&Cancel");
		
		btOk.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// Reads the radio state at the moment OK is pressed.
				if (btEmail.getSelection())
					result = 'e';
				else if (btPrint.getSelection())
					result = 'p';
				shell.close();
			}	
		});
		
		btCancel.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// Resetting to a space marks the dialog as cancelled.
				result = ' ';
				shell.close();
			}
		});
	}
}
