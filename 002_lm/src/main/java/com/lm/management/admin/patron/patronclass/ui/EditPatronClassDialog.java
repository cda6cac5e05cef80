/*
 * Shows one patron class's settings in a modal SWT dialog so they can be edited, and leaves
 * checking and saving to EditPatronClassDialogImpl. open stores the PatronClassSet, builds the
 * widgets through createContents, fills them with the given strings, then runs the event loop
 * until the shell is disposed and returns result. createContents lays out every control, restricts
 * what can be typed, and hands the shell, the set and the text boxes to the impl. OK stores
 * whatever okButtonPress returns and closes only when that value is non-null. The read-only combo
 * writes its selected index into a disabled text box, and the impl reads that box.
 */
package com.lm.management.admin.patron.patronclass.ui;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.view.TextAndStyledTextOperator;
import com.lm.management.admin.model.PatronClassSet;
import com.lm.management.admin.patron.patronclass.EditPatronClassDialogImpl;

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
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EditPatronClassDialog extends Dialog {
	/**
	 * Created by the constructor; createContents gives it references to the live widgets, and
	 * okButtonPress decides the dialog's result.
	 */
	private EditPatronClassDialogImpl myImpl;
	private Text txtAcqScore;
	/**
	 * The combo's selected index and txtMaxOdueBlock's text stay equal: the listener on the combo
	 * copies the index into the text box, and only the text box is passed to the impl.
	 */
	private Combo comboMaxOdueBlock;
	private Text txtMaxOdueBlock;
	private Text txtMaxFineBlock;
	private Text txtMaxHold;
	private Text txtMaxAllLoan;
	private Text txtBlockLength;
	private Text txtID;
	private Text txtName;

	// instance variables
	protected Object result;
	/**
	 * A new shell is built each time createContents runs, so each call to open gets fresh widgets.
	 */
	protected Shell shell;
	MessageBox msgBox;
    private PatronClassSet patronClassSet;
    /**
     * Field initializers run before the constructor body, so the bundle for the configured
     * language and country already exists when the constructor passes it to the impl.
     */
    public ResourceBundle messages = ResourceBundle.getBundle("com.lm.management.admin.patron.patronclass.message.MessagesBundleEditPatronClassDialog", new Locale(Config.getLanguage(), Config.getCountry())); 
	/* ================================================================================================= */
	
	public EditPatronClassDialog(Shell parent, int style) {

		super(parent, style); // passes style information to parent
		// The impl needs the bundle before any widget exists, which is why it is given here and
		// not in createContents.
		myImpl = new EditPatronClassDialogImpl();
		myImpl.setResourceBundleInstance(messages);
	}

	public EditPatronClassDialog(Shell parent) {
		
		// Falls back to SWT.NONE as the dialog style.
		this(parent, SWT.NONE);
		
	}
	/* ================================================================================================= */
	
	public Object open(
			String ID,
			String name,
			String blockLength,
			String maxAllLoan,
			String maxHold,
			String maxFineBlock,
			String maxOdueBlock,
			String acqScore,
			PatronClassSet patronClassSet) {

		// Must be assigned before createContents, because createContents passes this field to the
		// impl.
		this.patronClassSet = patronClassSet;
		
        // Widgets only exist after this call, so every setText below depends on it running first.
        createContents();
        
        // fill in the fields with the given values
        txtID.setText(ID);
        txtName.setText(name);
        txtBlockLength.setText(blockLength);
        txtMaxAllLoan.setText(maxAllLoan);
        txtMaxHold.setText(maxHold);
        txtMaxFineBlock.setText(maxFineBlock);
        txtMaxOdueBlock.setText(maxOdueBlock);
        // The numeric string is used as an index into the seven combo items, 0 to 6. For example
        // "3" picks "3 - ..." and shows it. A non-numeric value makes parseInt throw
        // NumberFormatException, and an index outside 0..6 makes getItem throw.
        comboMaxOdueBlock.setText(comboMaxOdueBlock.getItem(Integer.parseInt(maxOdueBlock)));
        txtAcqScore.setText(acqScore);
 
        shell.open();
        shell.layout();
        Display display = getParent().getDisplay();
        
        // when the dialog opens, select all text in the NAME field
        txtName.setSelection(0,txtName.getText().length());
        
        // Blocks the caller until OK with a non-null result, Cancel, or the window close button
        // disposes the shell.
        while (!shell.isDisposed()) {
                if (!display.readAndDispatch()) {
                        display.sleep();
                }
        }
        // Stays null if the dialog was only cancelled or closed. Otherwise it holds what
        // okButtonPress returned.
        return result;
	}
	/* ================================================================================================= */

	/**
	* Creates the dialog's contents
	*/
	protected void createContents() {
		
		// APPLICATION_MODAL blocks input to the application's other windows while this dialog is
		// open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setFont(Config.getTheme().getFontText());
		// Fixed size in pixels. Most attachments below use FormAttachment(0, n), which is n pixels
		// from the top or left edge, so they assume this size.
		shell.setSize(523, 373);
		shell.setText(messages.getString("title"));
			
		// NAME TEXT BOX
		txtName = new Text(shell, SWT.BORDER);
		FormData txtNameFD = new FormData();
		txtNameFD.bottom = new FormAttachment(0, 65);
		txtNameFD.top = new FormAttachment(0, 40);
		txtNameFD.right = new FormAttachment(0, 511);
		txtNameFD.left = new FormAttachment(0, 215);
		txtName.setLayoutData(txtNameFD);
		
		// ID TEXT BOX
		txtID = new Text(shell, SWT.BORDER);
		FormData txtIDFD = new FormData();
		txtIDFD.bottom = new FormAttachment(0, 35);
		txtIDFD.top = new FormAttachment(0, 10);
		txtIDFD.right = new FormAttachment(0, 285);
		txtIDFD.left = new FormAttachment(0, 215);
		txtID.setLayoutData(txtIDFD);
		// Disabled so the ID cannot be changed, yet it is still handed to the impl for reading.
		txtID.setEnabled(false);
		
		// ID LABEL
		Label lblID = new Label(shell, SWT.NONE);
		FormData lblIDFD = new FormData();
		lblIDFD.bottom = new FormAttachment(0, 37);
		lblIDFD.top = new FormAttachment(0, 10);
		// The label ends 5 pixels left of the name box. The box's left edge is at 215, so the
		// label column ends at 210.
		lblIDFD.right = new FormAttachment(txtName, -5, SWT.LEFT);
		lblIDFD.left = new FormAttachment(0, 10);
		lblID.setLayoutData(lblIDFD);
		lblID.setText(messages.getString("idLabel"));
		
		// NAME LABEL
		Label lblName = new Label(shell, SWT.NONE);
		FormData lblNameFD = new FormData();
		// Placed 5 pixels below the ID label and as tall as 30 pixels, sharing its left edge.
		lblNameFD.bottom = new FormAttachment(lblID, 35, SWT.BOTTOM);
		lblNameFD.top = new FormAttachment(lblID, 5, SWT.BOTTOM);
		lblNameFD.right = new FormAttachment(lblID, 199, SWT.LEFT);
		lblNameFD.left = new FormAttachment(lblID, 0, SWT.LEFT);
		lblName.setLayoutData(lblNameFD);
		lblName.setText(messages.getString("nameLabel"));
		
		// BLOCK LENGTH TEXT BOX
		txtBlockLength = new Text(shell, SWT.BORDER);
		FormData txtBlockLengthFD = new FormData();
		// Top is 5 pixels below the name label's bottom, and left is 5 pixels past its right edge,
		// so this box starts the value column.
		txtBlockLengthFD.bottom = new FormAttachment(lblName, 30, SWT.BOTTOM);
		txtBlockLengthFD.top = new FormAttachment(lblName, 5, SWT.BOTTOM);
		txtBlockLengthFD.right = new FormAttachment(lblName, 77, SWT.RIGHT);
		txtBlockLengthFD.left = new FormAttachment(lblName, 5, SWT.RIGHT);
		txtBlockLength.setLayoutData(txtBlockLengthFD);
		
		// MAX ALL LOAN TEXT BOX
		txtMaxAllLoan = new Text(shell, SWT.BORDER);
		FormData txtMaxAllLoanFD = new FormData();
		txtMaxAllLoanFD.bottom = new FormAttachment(0, 140);
		txtMaxAllLoanFD.top = new FormAttachment(0, 115);
		// Vertical position is absolute, while the left edge follows txtBlockLength, so the
		// 72-pixel-wide boxes line up in one column.
		txtMaxAllLoanFD.right = new FormAttachment(txtBlockLength, 72, SWT.LEFT);
		txtMaxAllLoanFD.left = new FormAttachment(txtBlockLength, 0, SWT.LEFT);
		txtMaxAllLoan.setLayoutData(txtMaxAllLoanFD);
				
		// MAX HOLD TEXT BOX
		txtMaxHold = new Text(shell, SWT.BORDER);
		FormData txtMaxHoldFD = new FormData();
		txtMaxHoldFD.bottom = new FormAttachment(0, 180);
		txtMaxHoldFD.top = new FormAttachment(0, 155);
		txtMaxHoldFD.right = new FormAttachment(txtMaxAllLoan, 72, SWT.LEFT);
		txtMaxHoldFD.left = new FormAttachment(txtMaxAllLoan, 0, SWT.LEFT);
		txtMaxHold.setLayoutData(txtMaxHoldFD);
				
		// MAX FINE BLOCK TEXT BOX
		txtMaxFineBlock = new Text(shell, SWT.BORDER);
		FormData txtMaxFineBlockFD = new FormData();
		txtMaxFineBlockFD.top = new FormAttachment(0, 195);
		txtMaxFineBlockFD.bottom = new FormAttachment(0, 220);
		txtMaxFineBlockFD.right = new FormAttachment(txtMaxHold, 72, SWT.LEFT);
		txtMaxFineBlockFD.left = new FormAttachment(txtMaxHold, 0, SWT.LEFT);
		txtMaxFineBlock.setLayoutData(txtMaxFineBlockFD);
						
		// MAX ODUE BLOCK TEXT BOX
		txtMaxOdueBlock = new Text(shell, SWT.BORDER);
		FormData txtMaxOdueBlockFD = new FormData();
		txtMaxOdueBlockFD.bottom = new FormAttachment(0, 260);
		txtMaxOdueBlockFD.top = new FormAttachment(0, 235);
		// Only 26 pixels wide because it shows just the single digit written by the combo
		// listener. It is disabled, so typing cannot change it.
		txtMaxOdueBlockFD.right = new FormAttachment(txtMaxFineBlock, 26, SWT.LEFT);
		txtMaxOdueBlockFD.left = new FormAttachment(txtMaxFineBlock, 0, SWT.LEFT);
		txtMaxOdueBlock.setLayoutData(txtMaxOdueBlockFD);
		txtMaxOdueBlock.setEnabled(false);

		// ACQSCORE TEXT BOX
		txtAcqScore = new Text(shell, SWT.BORDER);
		FormData fd_txtAcqScore = new FormData();
		fd_txtAcqScore.bottom = new FormAttachment(txtMaxOdueBlock, 40, SWT.BOTTOM);
		fd_txtAcqScore.top = new FormAttachment(txtMaxOdueBlock, 15, SWT.BOTTOM);
		// Spans from the left edge of the odue box to the right edge of the max hold box.
		fd_txtAcqScore.right = new FormAttachment(txtMaxHold, 0, SWT.RIGHT);
		fd_txtAcqScore.left = new FormAttachment(txtMaxOdueBlock, 0, SWT.LEFT);
		txtAcqScore.setLayoutData(fd_txtAcqScore);
		
		// COMBO MaxOdueBlock
		comboMaxOdueBlock = new Combo(shell, SWT.READ_ONLY);
		FormData comboFD = new FormData();
		// Same top as txtMaxOdueBlock and 5 pixels to its right, so the digit and the combo read
		// as one field.
		comboFD.bottom = new FormAttachment(txtMaxOdueBlock, 24, SWT.TOP);
		comboFD.top = new FormAttachment(txtMaxOdueBlock, 0, SWT.TOP);
		comboFD.right = new FormAttachment(txtMaxOdueBlock, 268, SWT.RIGHT);
		comboFD.left = new FormAttachment(txtMaxOdueBlock, 5, SWT.RIGHT);
		comboMaxOdueBlock.setLayoutData(comboFD);	
		comboMaxOdueBlock.setFont(Config.getTheme().getFontText());
		// Each item is added at index i with prefix "i - ", so the index equals the number shown.
		// Both open and the combo listener depend on this.
		comboMaxOdueBlock.add("0 - " + messages.getString("comboMaxOdueBlock0"), 0);
		comboMaxOdueBlock.add("1 - " + messages.getString("comboMaxOdueBlock1"), 1);
		comboMaxOdueBlock.add("2 - " + messages.getString("comboMaxOdueBlock2"), 2);
		comboMaxOdueBlock.add("3 - " + messages.getString("comboMaxOdueBlock3"), 3);
		comboMaxOdueBlock.add("4 - " + messages.getString("comboMaxOdueBlock4"), 4);
		comboMaxOdueBlock.add("5 - " + messages.getString("comboMaxOdueBlock5"), 5);
		comboMaxOdueBlock.add("6 - " + messages.getString("comboMaxOdueBlock6"), 6);

		// OK BUTTON
		Button btnOk = new Button(shell, SWT.FLAT);
		FormData btnOkFD = new FormData();
		// An offset from 100 percent counts back from the bottom edge, so the button sits 9 to 34
		// pixels above it.
		btnOkFD.bottom = new FormAttachment(100, -9);
		btnOkFD.top = new FormAttachment(100, -34);
		btnOkFD.right = new FormAttachment(lblName, 70, SWT.LEFT);
		btnOkFD.left = new FormAttachment(0, 10);
		btnOk.setLayoutData(btnOkFD);
		btnOk.setText(messages.getString("okButton"));

		// CANCEL BUTTON
		Button btnCancel = new Button(shell, SWT.FLAT);
		FormData btnCancelFD = new FormData();
		btnCancelFD.bottom = new FormAttachment(100, -9);
		// Top is 24 pixels above OK's bottom and the bottom is the same as OK's, so both buttons
		// share one row and height.
		btnCancelFD.top = new FormAttachment(btnOk, -24, SWT.BOTTOM);
		btnCancelFD.right = new FormAttachment(100, -6);
		btnCancelFD.left = new FormAttachment(txtName, -75, SWT.RIGHT);
		btnCancel.setLayoutData(btnCancelFD);
		btnCancel.setText(messages.getString("cancelButton"));

		// BLOCK_LENGTH LABEL
		Label lblBlockLength = new Label(shell, SWT.NONE);
		FormData lblBlockLengthFD = new FormData();
		lblBlockLengthFD.bottom = new FormAttachment(lblName, 40, SWT.BOTTOM);
		lblBlockLengthFD.top = new FormAttachment(lblName, 5, SWT.BOTTOM);
		lblBlockLengthFD.right = new FormAttachment(lblName, 199, SWT.LEFT);
		lblBlockLengthFD.left = new FormAttachment(lblName, 0, SWT.LEFT);
		lblBlockLength.setLayoutData(lblBlockLengthFD);
		// The visible text is fixed English. The localized string from the bundle is shown only as
		// the tooltip.
		lblBlockLength.setText("Block Length");
		lblBlockLength.setToolTipText(messages.getString("block_lengthLabel"));
		
		// MAX_ALL_LOAN LABEL
		Label lblMaxAllLoan = new Label(shell, SWT.NONE);
		FormData lblMaxAllLoanFD = new FormData();
		lblMaxAllLoanFD.bottom = new FormAttachment(lblBlockLength, 40, SWT.BOTTOM);
		lblMaxAllLoanFD.top = new FormAttachment(lblBlockLength, 5, SWT.BOTTOM);
		lblMaxAllLoanFD.right = new FormAttachment(lblBlockLength, 198, SWT.LEFT);
		lblMaxAllLoanFD.left = new FormAttachment(lblBlockLength, 0, SWT.LEFT);
		lblMaxAllLoan.setLayoutData(lblMaxAllLoanFD);
		lblMaxAllLoan.setText("Max All Loan");
		lblMaxAllLoan.setToolTipText(messages.getString("max_all_loanLabel"));

		// MAX_HOLD LABEL
		Label lblMaxHold = new Label(shell, SWT.NONE);
		FormData lblMaxHoldFD = new FormData();
		lblMaxHoldFD.bottom = new FormAttachment(lblMaxAllLoan, 40, SWT.BOTTOM);
		lblMaxHoldFD.top = new FormAttachment(lblMaxAllLoan, 5, SWT.BOTTOM);
		lblMaxHoldFD.right = new FormAttachment(lblMaxAllLoan, 200, SWT.LEFT);
		lblMaxHoldFD.left = new FormAttachment(lblMaxAllLoan, 0, SWT.LEFT);
		lblMaxHold.setLayoutData(lblMaxHoldFD);
		lblMaxHold.setText("Max Hold");
		lblMaxHold.setToolTipText(messages.getString("max_holdLabel"));
		
		// MAX_FINE_BLOCK LABEL
		Label lblMaxFineBlock = new Label(shell, SWT.NONE);
		FormData lblMaxFineBlockFD = new FormData();
		lblMaxFineBlockFD.bottom = new FormAttachment(lblMaxHold, 40, SWT.BOTTOM);
		lblMaxFineBlockFD.top = new FormAttachment(lblMaxHold, 5, SWT.BOTTOM);
		lblMaxFineBlockFD.right = new FormAttachment(lblMaxHold, 201, SWT.LEFT);
		lblMaxFineBlockFD.left = new FormAttachment(lblMaxHold, 0, SWT.LEFT);
		lblMaxFineBlock.setLayoutData(lblMaxFineBlockFD);
		lblMaxFineBlock.setText("Max Fine Block");
		lblMaxFineBlock.setToolTipText(messages.getString("max_fine_blockLabel"));

		// MAX_ODUE_BLOCK LABEL
		Label lblMaxOdueBlock = new Label(shell, SWT.NONE);
		FormData lblMaxOdueBlockFD = new FormData();
		lblMaxOdueBlockFD.bottom = new FormAttachment(lblMaxFineBlock, 40, SWT.BOTTOM);
		lblMaxOdueBlockFD.top = new FormAttachment(lblMaxFineBlock, 5, SWT.BOTTOM);
		lblMaxOdueBlockFD.right = new FormAttachment(lblMaxFineBlock, 202, SWT.LEFT);
		lblMaxOdueBlockFD.left = new FormAttachment(lblMaxFineBlock, 0, SWT.LEFT);
		lblMaxOdueBlock.setLayoutData(lblMaxOdueBlockFD);
		lblMaxOdueBlock.setText("Max Odue Block");
		lblMaxOdueBlock.setToolTipText(messages.getString("max_odue_blockLabel"));

		// ACQSCORE LABEL
		Label lblAcqScore = new Label(shell, SWT.NONE);
		FormData fd_lblAcqScore = new FormData();
		fd_lblAcqScore.bottom = new FormAttachment(lblMaxOdueBlock, 40, SWT.BOTTOM);
		fd_lblAcqScore.top = new FormAttachment(lblMaxOdueBlock, 5, SWT.BOTTOM);
		fd_lblAcqScore.right = new FormAttachment(lblMaxOdueBlock, 202, SWT.LEFT);
		fd_lblAcqScore.left = new FormAttachment(lblMaxOdueBlock, 0, SWT.LEFT);
		lblAcqScore.setLayoutData(fd_lblAcqScore);
		lblAcqScore.setText("Acq Score");
		lblAcqScore.setToolTipText(messages.getString("acqscoreLabel"));

		ConfigGui.setControlProperties(shell);
		
		// set text fields to only allow certain kinds of entries;
		TextAndStyledTextOperator.setAsPositiveSmallIntTextBox(txtBlockLength);
		TextAndStyledTextOperator.setAsPositiveSmallIntTextBox(txtMaxAllLoan);
		TextAndStyledTextOperator.setAsPositiveSmallIntTextBox(txtMaxHold);
		TextAndStyledTextOperator.setAsPositiveDecimalTextBox(txtMaxFineBlock);
		TextAndStyledTextOperator.setSelectAllWhenFocus(txtBlockLength);
		TextAndStyledTextOperator.setSelectAllWhenFocus(txtMaxAllLoan);
		TextAndStyledTextOperator.setSelectAllWhenFocus(txtMaxHold);
		TextAndStyledTextOperator.setSelectAllWhenFocus(txtMaxFineBlock);
		TextAndStyledTextOperator.setTextLimit(txtName, 64);
		
		// pass objects to module
		// with these objects the module is able to perform operations using the objects from the dialog
		myImpl.setShell(shell);
		myImpl.setPatronClassSetInstance(patronClassSet);
		myImpl.setTextNameInstance(txtName); 
		myImpl.setTextIDInstance(txtID);
		myImpl.setTextMaxAllLoanInstance(txtMaxAllLoan);
		myImpl.setTextBlockLengthInstance(txtBlockLength);
		myImpl.setTextMaxFineBlockInstance(txtMaxFineBlock);
		myImpl.setTextMaxHoldInstance(txtMaxHold);
		myImpl.setTextMaxOdueBlockInstance(txtMaxOdueBlock);
		myImpl.setTextAcqScoreInstance(txtAcqScore);
				
		// ============== listeners ============== 
		
		// ok button
		// when pressed, let the module process the entered data; close only if it returns a result.
		btnOk.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
					// A null result means okButtonPress did not accept the input. The dialog stays
					// open so the user can correct it.
					result=myImpl.okButtonPress();
					if(result == null) {
							return;
					}
					shell.close();
			}
		});
		
		// cancel button
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Closes without touching result, so open returns the value result held before.
				shell.close();
			}
		});
		
		// combo box
		comboMaxOdueBlock.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// Writes the index as text, e.g. choosing the fourth item writes "3"; this is how
				// the chosen value reaches the impl.
				txtMaxOdueBlock.setText(Integer.toString(comboMaxOdueBlock.getSelectionIndex()));
			}
		});
	}
}
