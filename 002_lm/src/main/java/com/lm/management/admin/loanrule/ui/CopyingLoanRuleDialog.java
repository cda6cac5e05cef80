/*
 * Runs a modal dialog where the user picks an existing loan rule to copy and types a name for the
 * new rule. The constructor reloads the shared loan rule set from the database. open builds the
 * widgets, fills the combo from that set, then pumps events until the shell is disposed. Listeners
 * on the combo and the text field turn the select button on and off. The select handler stores a
 * two-element result and closes the shell. Cancel or the window's close box leaves the result
 * null.
 */
package com.lm.management.admin.loanrule.ui;

import com.lm.circulation.common.impl.CircSession;
import com.lm.common.config.Config;
import com.lm.common.lmoperator.view.TextAndStyledTextOperator;
import com.lm.common.misc.Messenger;
import com.lm.management.admin.model.LoanRuleRow;
import com.lm.management.admin.model.LoanRuleSet;
import com.swtdesigner.SWTResourceManager;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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
import org.eclipse.swt.widgets.Text;

public class CopyingLoanRuleDialog extends Dialog {
	/**
	 * This set comes from the circulation session and is refreshed per instance, so the combo
	 * lists rows current when the dialog was built.
	 */
	private LoanRuleSet loanSet;
	private Combo comboLoanRuleName;
	private Text txtLoanRuleName;
	protected Shell shell;
	private Button cancelButton;
	private Button selectButton;
	private Label sourceLoanRuleLabel;
	private Label newLoanRuleLabel;
	public ResourceBundle messages = ResourceBundle.getBundle(
			"com.lm.management.admin.loanrule.message.MessagesBundleCopyingLoanRuleDialog",
			new Locale(Config.getLanguage(), Config.getCountry()));
	
	/**
	 * If the user presses the cancel button, then it will be null. The indices of the array: 
	 * [0]: Source Loan Rule Id
	 * [1]: New Loan Rule Name
	 */
	protected String[] result;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public CopyingLoanRuleDialog(Shell parent, int style) {
		super(parent, style);
		
		// Load all loan rules.
		loanSet = CircSession.getLoanRuleSet();
		loanSet.refreshFromDB();
	}
	
	public CopyingLoanRuleDialog(Shell parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public String[] open() {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// This loop blocks the caller until a button handler or the window trim closes the shell.
		// The method then returns whatever result holds at that point.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create the contents of the dialog.
	 */
	protected void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setSize(404, 132);
		shell.setText(messages.getString("title"));

		sourceLoanRuleLabel = new Label(shell, SWT.NONE);

		FormData sourceLoanRuleLabelData = new FormData();
		sourceLoanRuleLabelData.bottom = new FormAttachment(0, 35);
		sourceLoanRuleLabelData.top = new FormAttachment(0, 10);
		sourceLoanRuleLabelData.right = new FormAttachment(0, 133);
		sourceLoanRuleLabelData.left = new FormAttachment(0, 10);
		sourceLoanRuleLabel.setLayoutData(sourceLoanRuleLabelData);
		sourceLoanRuleLabel.setBackground(Config.getTheme().getBgBase());
		sourceLoanRuleLabel.setFont(SWTResourceManager.getFont("", 10, SWT.NORMAL));

		newLoanRuleLabel = new Label(shell, SWT.NONE);

		FormData newLoanRuleLabelData = new FormData();
		// The new-rule label hangs 5 pixels below the source label's bottom edge and is 25 pixels
		// tall. Both input fields and the select button are attached to these labels, so moving
		// the source label moves the whole form.
		newLoanRuleLabelData.bottom = new FormAttachment(sourceLoanRuleLabel, 30, SWT.BOTTOM);
		newLoanRuleLabelData.top = new FormAttachment(sourceLoanRuleLabel, 5, SWT.BOTTOM);
		newLoanRuleLabelData.right = new FormAttachment(sourceLoanRuleLabel, 125, SWT.LEFT);
		newLoanRuleLabelData.left = new FormAttachment(sourceLoanRuleLabel, 0, SWT.LEFT);
		newLoanRuleLabel.setLayoutData(newLoanRuleLabelData);
		newLoanRuleLabel.setBackground(Config.getTheme().getBgBase());
		newLoanRuleLabel.setFont(Config.getTheme().getFontText());

		txtLoanRuleName = new Text(shell, SWT.BORDER);

		FormData txtLoanRuleNameData = new FormData();
		txtLoanRuleNameData.right = new FormAttachment(100, -8);
		txtLoanRuleNameData.bottom = new FormAttachment(newLoanRuleLabel, 25,
				SWT.TOP);
		txtLoanRuleNameData.top = new FormAttachment(newLoanRuleLabel, 0,
				SWT.TOP);
		txtLoanRuleNameData.left = new FormAttachment(newLoanRuleLabel, 5,
				SWT.RIGHT);
		txtLoanRuleName.setLayoutData(txtLoanRuleNameData);
		txtLoanRuleName.setFont(SWTResourceManager.getFont("", 10, SWT.NORMAL));

		comboLoanRuleName = new Combo(shell, SWT.READ_ONLY);

		FormData comboLoanRuleNameData = new FormData();
		comboLoanRuleNameData.right = new FormAttachment(100, -8);
		comboLoanRuleNameData.bottom = new FormAttachment(sourceLoanRuleLabel,
				24, SWT.TOP);
		comboLoanRuleNameData.top = new FormAttachment(sourceLoanRuleLabel, 0,
				SWT.TOP);
		comboLoanRuleNameData.left = new FormAttachment(sourceLoanRuleLabel, 5,
				SWT.RIGHT);
		comboLoanRuleName.setLayoutData(comboLoanRuleNameData);
		comboLoanRuleName.setFont(SWTResourceManager.getFont("", 10, SWT.NORMAL));

		selectButton = new Button(shell, SWT.FLAT);

		FormData selectButtonData = new FormData();
		selectButtonData.bottom = new FormAttachment(100, -10);
		selectButtonData.top = new FormAttachment(100, -34);
		selectButtonData.right = new FormAttachment(newLoanRuleLabel, 75, SWT.LEFT);
		selectButtonData.left = new FormAttachment(newLoanRuleLabel, 0, SWT.LEFT);
		selectButton.setLayoutData(selectButtonData);
		selectButton.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		// The button starts disabled. Only the combo and text listeners enable it, once a name is
		// typed and a rule is chosen.
		selectButton.setEnabled(false);

		cancelButton = new Button(shell, SWT.FLAT);

		FormData cancelButtonData = new FormData();
		cancelButtonData.bottom = new FormAttachment(selectButton, 0, SWT.BOTTOM);
		cancelButtonData.top = new FormAttachment(selectButton, -24, SWT.BOTTOM);
		cancelButtonData.right = new FormAttachment(100, -10);
		// The left edge is a fixed 307 pixels from the shell's left side, while the right edge
		// sits 10 pixels in from its right side. The button's width therefore depends on the shell
		// width set above.
		cancelButtonData.left = new FormAttachment(0, 307);
		cancelButton.setLayoutData(cancelButtonData);
		cancelButton.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		
		sourceLoanRuleLabel.setText(messages.getString("sourceLoanRuleLabel"));
		newLoanRuleLabel.setText(messages.getString("newLoanRuleLabel"));
		selectButton.setText(messages.getString("selectButton"));
		cancelButton.setText(messages.getString("cancelButton"));
		
		// Input limits...
		TextAndStyledTextOperator.setTextLimit(txtLoanRuleName, 64);
		
		
		// Add loan names to the combo.
		LoanRuleRow[] records = loanSet.getDataSet();
		// Rows with an empty name are skipped. Each entry is written as "ruleid - name", and the
		// select handler splits that text to get the id back.
		for (int i = 0; i < records.length; i++)
			if( !records[i].getName().equals("") )
				comboLoanRuleName.add(records[i].getRuleid() + " - " + records[i].getName());

		selectButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String[] tempStringArray = new String[2];
				// This keeps only the text before the first " - ". For example, "12 - Standard"
				// gives "12", even when the rule name itself contains " - ". With nothing chosen
				// the text is empty, but the button is only enabled once the combo has a selection
				// or text.
				tempStringArray[0] = comboLoanRuleName.getText().split(" - ")[0];
				tempStringArray[1] = txtLoanRuleName.getText();
				
				// This repeats the 64-character limit set on the field. A longer name brings up a
				// warning and selects all the text for retyping, and the dialog stays open with
				// result unchanged.
				if (tempStringArray[1].length() > 64) {
					Messenger.warn(shell, messages.getString("messageBoxNameExceedTitle"), messages.getString("messageBoxNameExceed"));
					txtLoanRuleName.setFocus();
					txtLoanRuleName.setSelection(0, txtLoanRuleName.getText().length());
				} else {
					result = tempStringArray;
					shell.close();
				}
			}
		});
		
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		
		comboLoanRuleName.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A selection enables the button only if a name is already typed. This handler
				// never disables the button.
				if(txtLoanRuleName.getText().length() > 0)
					selectButton.setEnabled(true);
			}
		});
		
		txtLoanRuleName.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				// The check runs on every key release, so deleting the whole name disables the
				// button again. The combo counts as chosen if it has a selection index or
				// non-empty text.
				if(   (txtLoanRuleName.getText().length() > 0) &&
						( (comboLoanRuleName.getSelectionIndex() > -1) || (!comboLoanRuleName.getText().equals("")) )
					)
					selectButton.setEnabled(true);
				else
					selectButton.setEnabled(false);
					
			}
		});

	}
}
