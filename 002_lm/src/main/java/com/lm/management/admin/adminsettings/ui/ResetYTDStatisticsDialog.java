/*
 * Builds a modal dialog that offers a choice between resetting year-to-date statistics for all
 * branches or only the configured branch, with OK and Cancel buttons. open() builds the widgets,
 * centres the shell and runs a local event loop until the shell is disposed. The decision logic
 * lives in ResetYTDStatisticsDialogImpl: createContents hands it the shell, the message bundle and
 * both radio buttons, and then routes both button clicks to it.
 */
package com.lm.management.admin.adminsettings.ui;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.management.admin.adminsettings.ResetYTDStatisticsDialogImpl;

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

/**********************
 * Class Description: Class is to reset the YTD statistics for Current Branch or All branch. 
 * 
 * Dependencies:
 * Locale
 * Bundle
 * 
 **********************/
public class ResetYTDStatisticsDialog extends Dialog {
	protected Object result;
	protected Shell shell;
	private static final String TITLE = "Reset YTD Statistics Dialog";
	/**
	 * Created in createContents, so it is null until open() has run; the OK and Cancel listeners
	 * call into it.
	 */
	private ResetYTDStatisticsDialogImpl myImpl;
	private ResourceBundle messages;

	public ResetYTDStatisticsDialog(Shell parent, int style) {
		super(parent, style);
	}
	
	public ResetYTDStatisticsDialog(Shell parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Blocks the caller until the shell is disposed, then returns result; createContents has to
	 * run first because it creates the shell that the loop watches.
	 */
	public Object open() {
		createContents();
		DialogOperator.setCenterOnDisplay(shell);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			// readAndDispatch returns false when no event is waiting, so sleep lets the thread
			// idle instead of spinning.
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	protected void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setSize(397, 135);
		shell.setText(TITLE);
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setFont(Config.getTheme().getFontText());
		
		// The bundle is picked from Config's language and country, and every label text below is
		// looked up in it by key.
		messages = ResourceBundle.getBundle(
				"com.lm.management.admin.adminsettings.message.MessagesBundleAdminAndSettingsTab", new Locale(
						Config.getLanguage(), Config.getCountry()));
		
		Label label = new Label(shell, SWT.NONE);
		FormData fd_label = new FormData();
		// The label sits at y 5 to 30 and ends at x 240; its left edge is set further down, once
		// okButton exists to anchor it.
		fd_label.right = new FormAttachment(0, 240);
		fd_label.bottom = new FormAttachment(0, 30);
		fd_label.top = new FormAttachment(0, 5);
		label.setLayoutData(fd_label);
		label.setBackground(Config.getTheme().getBgBase());
		label.setFont(Config.getTheme().getFontText());
		label.setText(messages.getString("ResetYTDStatisticsDialog.label"));

		// Both radio buttons share the shell as parent, so SWT treats them as one group and keeps
		// only one selected.
		final Button allBranchesOption = new Button(shell, SWT.RADIO);
		FormData fd_allBranchesCombo = new FormData();
		fd_allBranchesCombo.bottom = new FormAttachment(label, 0, SWT.BOTTOM);
		fd_allBranchesCombo.top = new FormAttachment(label, 0, SWT.TOP);
		fd_allBranchesCombo.left = new FormAttachment(0, 255);
		allBranchesOption.setLayoutData(fd_allBranchesCombo);
		allBranchesOption.setBackground(Config.getTheme().getBgBase());
		allBranchesOption.setFont(Config.getTheme().getFontText());
		allBranchesOption.setText(messages.getString("ResetYTDStatisticsDialog.allBranches"));
		
		final Button currentBranchOption = new Button(shell, SWT.RADIO);
		FormData fd_currentBranchCombo = new FormData();
		// Places the current-branch option 5 to 30 pixels below the all-branches option, with the
		// same left edge.
		fd_currentBranchCombo.bottom = new FormAttachment(allBranchesOption, 30, SWT.BOTTOM);
		fd_currentBranchCombo.top = new FormAttachment(allBranchesOption, 5, SWT.BOTTOM);
		fd_currentBranchCombo.left = new FormAttachment(allBranchesOption, 0, SWT.LEFT);
		currentBranchOption.setLayoutData(fd_currentBranchCombo);
		currentBranchOption.setBackground(Config.getTheme().getBgBase());
		currentBranchOption.setFont(Config.getTheme().getFontText());
		// In Thai the bundle word comes before the quoted branch name; otherwise the name comes
		// first, as in 'X' followed by the bundle text for branch X.
		if (Config.getLanguage().equals("th"))
			currentBranchOption.setText(messages.getString("ResetYTDStatisticsDialog.branch") +
					" '" + Config.getBranch() + "'");
		else
			currentBranchOption.setText("'" + Config.getBranch() + "' " +
					messages.getString("ResetYTDStatisticsDialog.branch"));

		Button okButton = new Button(shell, SWT.FLAT);
		// Lines up the label's left edge with the OK button, which is pinned at x 10.
		fd_label.left = new FormAttachment(okButton, 0, SWT.LEFT);
		FormData fd_okButton = new FormData();
		fd_okButton.right = new FormAttachment(0, 85);
		// The OK button spans 35 to 10 pixels above the bottom edge and x 10 to 85, so it stays at
		// the bottom if the shell is resized.
		fd_okButton.bottom = new FormAttachment(100, -10);
		fd_okButton.top = new FormAttachment(100, -35);
		fd_okButton.left = new FormAttachment(0, 10);
		okButton.setLayoutData(fd_okButton);
		okButton.setText("&OK");
		okButton.setBackground(Config.getTheme().getBgBase());
		okButton.setFont(Config.getTheme().getFontBold());

		Button cancelButton = new Button(shell, SWT.FLAT);
		// Both radio buttons stretch right to the Cancel button's right edge, which is 14 pixels
		// in from the shell's right side.
		fd_currentBranchCombo.right = new FormAttachment(cancelButton, 0, SWT.RIGHT);
		fd_allBranchesCombo.right = new FormAttachment(cancelButton, 0, SWT.RIGHT);
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.left = new FormAttachment(100, -104);
		fd_cancelButton.right = new FormAttachment(100, -14);
		fd_cancelButton.top = new FormAttachment(okButton, 0, SWT.TOP);
		fd_cancelButton.bottom = new FormAttachment(okButton, 0, SWT.BOTTOM);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText("&Cancel");
		cancelButton.setBackground(Config.getTheme().getBgBase());
		cancelButton.setFont(Config.getTheme().getFontBold());
		
		// The impl receives the bundle and both options before any listener is attached, so a
		// click always finds them already set.
		myImpl = new ResetYTDStatisticsDialogImpl(shell);
		myImpl.setMessages(messages);
		myImpl.setAllBranchesOption(allBranchesOption);
		myImpl.setCurrentBranchOption(currentBranchOption);
		
		// Selects the all-branches option so that one option is already chosen when the dialog
		// opens.
		allBranchesOption.setSelection(true);
		
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				myImpl.okButtonClick();
			}
		});
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				myImpl.cancelButtonClick();
			}	
		});
	}
}
