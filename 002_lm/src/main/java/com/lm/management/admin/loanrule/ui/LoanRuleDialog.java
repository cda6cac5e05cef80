/*
 * Shows a modal dialog holding a two-tab folder: a loan-rule list and the loan-rule assigner. Each
 * tab gets its real composite only when the session has permission 361; otherwise it gets a
 * BlankComposite in the theme background. open builds the contents, centers and shows the shell,
 * then runs the event loop until the shell is disposed. It therefore returns only after the dialog
 * closes.
 */
package com.lm.management.admin.loanrule.ui;

import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.lmoperator.view.DialogOperator;
import com.swtdesigner.SWTResourceManager;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class LoanRuleDialog extends Dialog {

	protected Shell shell;

	private LoanRuleListComposite myLoanRulelist;
	
	private LoanRuleAssigner myLoanRuleAssigner;

	/**
	 * Stays null until createContents loads it, so it is only usable after open has been called.
	 */
	public ResourceBundle messages;


	public LoanRuleDialog(Shell parent, int style) {
		super(parent, style);
	}

	public LoanRuleDialog(Shell parent) {
		this(parent, SWT.NONE);
	}

	public void open() {
		// The shell must exist before it can be centered and opened, so the contents are built
		// first.
		createContents();

	    DialogOperator.setCenterOnDisplay(shell);
	    shell.open();	    
	    shell.layout();
		Display display = getParent().getDisplay();
		// Standard SWT modal loop: dispatch pending events and sleep when none are queued, exiting
		// once the shell is closed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	protected void createContents() {

		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// open. The fixed 911x674 size is what open then centers on the display.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setSize(911, 674);
		shell.setText("Loan Rule");
		
		
		messages = ResourceBundle.getBundle("com.lm.management.admin.loanrule.message.MessagesBundleLoanRuleDialog", new Locale(Config.getLanguage(), Config.getCountry()));

		CTabFolder tabFolder = new CTabFolder(shell, SWT.FLAT | SWT.BORDER);
		{
			FormData fd_tabFolder = new FormData();
			fd_tabFolder.bottom = new FormAttachment(100, -10);
			fd_tabFolder.top = new FormAttachment(0, 10);
			fd_tabFolder.right = new FormAttachment(100, -10);
			fd_tabFolder.left = new FormAttachment(0, 10);
			tabFolder.setLayoutData(fd_tabFolder);
		}

		// The selected tab is painted as a gradient from the first color to the second over 100%
		// of its extent; the final true makes the gradient vertical.
		tabFolder.setSelectionBackground(
				new Color[] { SWTResourceManager.getColor(128, 255, 255), SWTResourceManager.getColor(0, 128, 255) }, new int[] { 100 }, true);
		tabFolder.setBackground(Config.getTheme().getBgBase());
		tabFolder.setFont(Config.getTheme().getFontText());
		CTabItem loanRuleListTabItem = new CTabItem(tabFolder, SWT.NONE);
		loanRuleListTabItem.setText(messages.getString("loanRuleListTabItem"));
		
		// Both tabs use the same permission check, so a user sees either both composites or two
		// blank tabs.
		if (LmSession.hasPermission(361)) {
			myLoanRulelist = new LoanRuleListComposite(tabFolder, SWT.NONE);
			myLoanRulelist.setBackground(Config.getTheme().getBgBase());
			loanRuleListTabItem.setControl(myLoanRulelist);
		}
		else {
			BlankComposite blank = new BlankComposite(tabFolder, SWT.NONE);
			blank.setBackground(Config.getTheme().getBgBase());
			loanRuleListTabItem.setControl(blank);
		}

		CTabItem loanRuleAssignerTabItem = new CTabItem(tabFolder, SWT.NONE);
		loanRuleAssignerTabItem.setText(messages.getString("loanRuleAssignerTabItem"));
		
		if (LmSession.hasPermission(361)) {
			myLoanRuleAssigner = new LoanRuleAssigner(tabFolder, SWT.NONE);
			myLoanRuleAssigner.setBackground(Config.getTheme().getBgBase());			
			loanRuleAssignerTabItem.setControl(myLoanRuleAssigner);
		}
		else {
			BlankComposite blank = new BlankComposite(tabFolder, SWT.NONE);
			blank.setBackground(Config.getTheme().getBgBase());
			loanRuleAssignerTabItem.setControl(blank);
		}

	}
}
