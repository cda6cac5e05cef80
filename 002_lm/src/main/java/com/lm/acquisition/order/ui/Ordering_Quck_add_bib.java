/*
 * Runs a small dialog for entering one bibliographic record. Each of three rows pairs a short code
 * field with a value field, all prefilled. open() builds the widgets with createContents(), shows
 * the shell, and blocks on the parent display's event loop until the shell is disposed, then
 * returns result. Widgets use absolute bounds inside two stacked composites.
 */
package com.lm.acquisition.order.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class Ordering_Quck_add_bib extends Dialog {

	protected Object result;
	protected Shell shell;
	/**
	 * These text and button fields are assigned only in createContents(), so they stay null until
	 * open() has run.
	 */
	private Text biblidText;
	private Text isbnText;
	private Label lblAuthor;
	private Text authorCodeText;
	private Text authorText;
	private Label titleLabel;
	private Text titleCodeText;
	private Text titleText;
	private Composite buttonComposite;
	private Button btnClose;
	private Button btnCreateAdd;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public Ordering_Quck_add_bib(Shell parent, int style) {
		super(parent, style);
		setText("Quick add bibliographic");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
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

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		// The 620x200 size includes the trim. The button block, at y 116 with height 45, ends at
		// 161.
		shell = new Shell(getParent(), getStyle());
		shell.setSize(620, 200);
		shell.setText(getText());
		
		Composite fieldsComposite = new Composite(shell, SWT.NONE);
		fieldsComposite.setBounds(10, 10, 594, 100);
		
		// Each label sits at y = 15 beside a 21 px text box at y = 10, which roughly centres the
		// 15 px label against the box.
		Label lblIsbnIs = new Label(fieldsComposite, SWT.NONE);
		lblIsbnIs.setBounds(15, 15, 55, 15);
		lblIsbnIs.setText("ISBN / IS ");
		
		// The code field spans 76 to 152 px, and the value field starts at 158 after a 6 px gap.
		// All three rows repeat this pattern.
		biblidText = new Text(fieldsComposite, SWT.BORDER);
		biblidText.setText("020");
		biblidText.setBounds(76, 10, 76, 21);
		
		isbnText = new Text(fieldsComposite, SWT.BORDER);
		isbnText.setText("1-23-456789-0");
		isbnText.setBounds(158, 10, 140, 21);
		
		lblAuthor = new Label(fieldsComposite, SWT.NONE);
		lblAuthor.setBounds(15, 40, 55, 15);
		lblAuthor.setText("Author");
		
		authorCodeText = new Text(fieldsComposite, SWT.BORDER);
		authorCodeText.setText("100");
		authorCodeText.setBounds(76, 37, 76, 21);
		
		authorText = new Text(fieldsComposite, SWT.BORDER);
		authorText.setText("Minako, Inoochy");
		authorText.setBounds(158, 37, 140, 21);
		
		titleLabel = new Label(fieldsComposite, SWT.NONE);
		titleLabel.setBounds(15, 67, 55, 15);
		titleLabel.setText("Title");
		
		titleCodeText = new Text(fieldsComposite, SWT.BORDER);
		titleCodeText.setText("245");
		titleCodeText.setBounds(76, 64, 76, 21);
		
		// The title value box is widened to 350 px, so it ends at 508, still within the 594 px
		// block.
		titleText = new Text(fieldsComposite, SWT.BORDER);
		titleText.setText("|aFlying Rabbit : |bThe Turtle is Sleeping");
		titleText.setBounds(158, 64, 350, 21);
		
		// y = 116 is the fields block's bottom edge (10+100) plus a 6 px gap.
		buttonComposite = new Composite(shell, SWT.NONE);
		buttonComposite.setBounds(10, 116, 594, 45);
		
		// Close ends at 509+75 = 584, which leaves a 10 px right margin in the 594 px block. Add
		// sits one 81 px step to its left.
		btnClose = new Button(buttonComposite, SWT.NONE);
		btnClose.setBounds(509, 10, 75, 25);
		btnClose.setText("Close");
		
		btnCreateAdd = new Button(buttonComposite, SWT.NONE);
		btnCreateAdd.setBounds(428, 10, 75, 25);
		btnCreateAdd.setText("Add");

	}
}
