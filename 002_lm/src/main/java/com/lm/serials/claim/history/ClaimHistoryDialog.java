/*
 * Opens a modal window with a claim's history and returns how many history rows were found. open
 * stores the claim id and builds a Shell holding a ClaimHistoryComposite. It shows that Shell only
 * if the composite loaded at least one row; otherwise it disposes the Shell and returns without
 * showing anything.
 */
package com.lm.serials.claim.history;

import com.lm.common.config.Config;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ClaimHistoryDialog extends Dialog {
	
	private int result;
	private Shell shell;
	
	private int claimid;
	/**
	 * Localized strings are chosen from Config's language and country when the dialog object is
	 * created.
	 */
	private ResourceBundle messages = ResourceBundle.getBundle(
			"com.lm.serials.claim.message.MessageClaimResources", new Locale(
					Config.getLanguage(), Config.getCountry()));
	
	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param style
	 */
	public ClaimHistoryDialog(Shell parent, int style) {
		super(parent, style);
		setText("SWT Dialog");
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public int open(int claimid) {
		this.claimid = claimid;
		createContents();
		// A count of zero means no history, so the window is never shown and 0 is returned.
		if (result > 0) {
			shell.open();
			shell.layout();
			Display display = getParent().getDisplay();
			// Blocks the caller in the SWT event loop until the Close button or the window's close
			// box disposes the shell.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		} else {
			shell.dispose();
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shell = new Shell(getParent(), SWT.BORDER | SWT.RESIZE | SWT.TITLE | SWT.CLOSE | SWT.MIN | SWT.APPLICATION_MODAL);
		shell.setSize(720, 330);
		shell.setText(messages.getString("ClaimHistory"));
		shell.setLayout(new FillLayout());
		
		ClaimHistoryComposite cps = new ClaimHistoryComposite(shell, SWT.NONE, claimid);
		cps.setBackground(Config.getTheme().getBgBase());
		cps.setLayoutData(new FormData());
		
		// The composite loaded its data in its constructor, so this count is final here.
		result = cps.getTableRec();
	}
}
