/*
 * Collects free text for a vendor's reply to a claim in a modal dialog. The claim id is shown
 * read-only, or "-" when none is given, and open returns the typed text after OK or null after
 * Cancel or closing the window. ListClaimDialog treats a null result as the user backing out and
 * applies no reply.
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
import org.eclipse.swt.widgets.Text;

public class VendorReplyDialog extends Dialog {
	private Shell shell;	
	/**
	 * Null by default, so closing through the title bar reads the same as Cancel.
	 */
	private String result = null;
	
	private ResourceBundle messages = ResourceBundle.getBundle(
			"com.lm.serials.claim.message.MessageClaimResources",
			new Locale(Config.getLanguage(), Config.getCountry()));
	
	public VendorReplyDialog(Shell parent) {
		super(parent, SWT.NONE);
	}

	public VendorReplyDialog(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Builds the widgets for the given claim id, then blocks on the parent's display until the
	 * shell is disposed.
	 */
	public String open(int claim) {
		createContents(claim);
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
	 * 
	 * @param claim 		The claim id, or 0 if none.
	 */
	private void createContents(int claim) {
		// APPLICATION_MODAL blocks input to other windows of the application until the reply is
		// given or abandoned.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize(400, 240);
		shell.setText(getText());
		
		shell.setLayout(new FormLayout());
		shell.setBackground(Config.getTheme().getBgBase());
		
		// The title from the message bundle replaces the dialog text set above.
		shell.setText(messages.getString("VendorReply"));
		
		final Label lbClaim = new Label(shell,SWT.NONE);
		lbClaim.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbClaim = new FormData();
		fd_lbClaim.top = new FormAttachment(0,20);
		fd_lbClaim.left = new FormAttachment(0,20);
		lbClaim.setLayoutData(fd_lbClaim);
		lbClaim.setText(new StringBuilder(messages.getString("ClaimID")).append(":").toString());
		
		final Text txClaim = new Text(shell,SWT.BORDER);
		FormData fd_txClaim = new FormData();
		fd_txClaim.top = new FormAttachment(0,20);
		fd_txClaim.left = new FormAttachment(0,80);
		fd_txClaim.width = 100;
		txClaim.setLayoutData(fd_txClaim);
		// A claim id of 0 shows "-", as when ListClaimDialog passes 0 because one reply covers
		// several claims; open(42) would show "42".
		if (claim != 0)
			txClaim.setText(String.valueOf(claim));
		else
			txClaim.setText("-");
		// Disabled so the id is display-only and cannot be edited.
		txClaim.setEnabled(false);
		
		final Label lbContent = new Label(shell,SWT.NONE);
		lbContent.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbContent = new FormData();
		fd_lbContent.top = new FormAttachment(lbClaim,20);
		fd_lbContent.left = new FormAttachment(0,20);
		lbContent.setLayoutData(fd_lbContent);
		lbContent.setText(new StringBuilder(messages.getString("Content")).append(":").toString());
		
		// MULTI and WRAP let the reply span several wrapped lines in the 100 pixel high box.
		final Text txContent = new Text(shell,SWT.BORDER | SWT.MULTI | SWT.WRAP);
		FormData fd_txContent = new FormData();
		fd_txContent.top = new FormAttachment(lbClaim,20);
		fd_txContent.left = new FormAttachment(0,80);
		fd_txContent.right = new FormAttachment(100,-20);
		fd_txContent.height = 100;
		txContent.setLayoutData(fd_txContent);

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
				// The text is returned as typed, so an empty box yields an empty string rather
				// than null, and the caller still applies it.
				result = txContent.getText();
				shell.close();
			}	
		});
		
		btCancel.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				result = null;
				shell.close();
			}
		});
	}
}
