package com.lm.management.admin.loanrule.ui;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.management.admin.model.LoanRuleRow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal dialog that shows one loan rule in the LoanRuleEditor. Its Save button writes the rule, its
 * Close button (or the close box) closes the dialog.
 */
public class LoanRuleEditorDialog extends Dialog {

	protected Shell shell;

	private LoanRuleEditor editor;

	/**
	 * Room the editor needs: its groups end 516 px from the left and its note label 870 px from the
	 * top, with the note box and the button row below it.
	 */
	private static final int EDITOR_WIDTH = 530;
	private static final int EDITOR_HEIGHT = 940;

	public LoanRuleEditorDialog(Shell parent, int style) {
		super(parent, style);
		setText("Loan Rule Editor");
	}

	public LoanRuleEditorDialog(Shell parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Shows a rule and blocks until the dialog is closed.
	 * 
	 * @param record the rule to show
	 * @param mode LoanRuleEditor.EDIT_MODE to edit it, LoanRuleEditor.ADD_MODE to fill an unused rule
	 */
	public void open(LoanRuleRow record, int mode) {
		createContents();
		editor.showDataToTextbox(record, mode);
		run();
	}

	/**
	 * Shows the settings of one rule to be saved under another rule, with a new name, and blocks
	 * until the dialog is closed.
	 * 
	 * @param recordCopyFrom the rule copied from
	 * @param recordPasteTo the rule saved to
	 * @param overwriteName the name of the new rule
	 */
	public void open(LoanRuleRow recordCopyFrom, LoanRuleRow recordPasteTo, String overwriteName) {
		createContents();
		editor.showDataToTextbox(recordCopyFrom, recordPasteTo, overwriteName);
		run();
	}

	/**
	 * Opens the shell and keeps dispatching events until it is disposed.
	 */
	private void run() {
		DialogOperator.setCenterOnDisplay(shell);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setText(getText());

		// The editor is taller than a 768-line screen, so it scrolls when the shell is smaller.
		ScrolledComposite scroll = new ScrolledComposite(shell, SWT.V_SCROLL);
		FormData fd_scroll = new FormData();
		fd_scroll.top = new FormAttachment(0, 0);
		fd_scroll.bottom = new FormAttachment(100, 0);
		fd_scroll.left = new FormAttachment(0, 0);
		fd_scroll.right = new FormAttachment(100, 0);
		scroll.setLayoutData(fd_scroll);
		scroll.setBackground(Config.getTheme().getBgBase());

		editor = new LoanRuleEditor(scroll, SWT.NONE);
		scroll.setContent(editor);
		scroll.setExpandHorizontal(true);
		scroll.setExpandVertical(true);
		scroll.setMinSize(EDITOR_WIDTH, EDITOR_HEIGHT);

		int screenHeight = getParent().getDisplay().getClientArea().height;
		shell.setSize(EDITOR_WIDTH + 40, Math.min(EDITOR_HEIGHT + 40, screenHeight - 40));
	}
}
