package com.lm.acquisition.order.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class Ordering_Separating_Create extends Dialog {

	protected Object result;
	protected Shell shell;
	private Table table;
	private Text text;
	private Text text_1;
	private Text text_2;
	private Text text_3;
	private Text text_4;
	private Text text_5;

	/**
	 * Create the dialog.
	 */
	public Ordering_Separating_Create(Shell parent, int style) {
		super(parent, style);
		setText("Create / Edit Order");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		// This must run before the shell is used, because the shell field is created in
		// createContents.
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller until the shell is disposed, so the result is read only after the
		// dialog closes.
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
		// The style given to the constructor, including any modality flag, is applied to this
		// shell.
		shell = new Shell(getParent(), getStyle());
		// Children are placed with absolute bounds and no layout, so resizing the shell never
		// moves them. Both panels must fit this size: the second ends at 266 + 230 = 496, inside
		// the 540 height.
		shell.setSize(900, 540);
		// Uses the title set in the constructor, so the window shows "Create / Edit Order".
		shell.setText(getText());
		
		Composite composite = new Composite(shell, SWT.BORDER);
		composite.setBounds(10, 10, 874, 250);
		
		Label lblCurrentEntries = new Label(composite, SWT.NONE);
		lblCurrentEntries.setBounds(10, 10, 100, 15);
		lblCurrentEntries.setText("Current Entries");
		
		table = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION);
		table.setBounds(10, 31, 850, 209);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		// Column order sets the array index each TableItem.setText entry fills. The widths add up
		// to 840, which fits in the 850-wide table.
		TableColumn tblclmnTitle = new TableColumn(table, SWT.NONE);
		tblclmnTitle.setWidth(200);
		tblclmnTitle.setText("Title");
		
		TableColumn tblclmnAuthor = new TableColumn(table, SWT.NONE);
		tblclmnAuthor.setWidth(150);
		tblclmnAuthor.setText("Author");
		
		TableColumn tblclmnIsbnIssn = new TableColumn(table, SWT.NONE);
		tblclmnIsbnIssn.setWidth(100);
		tblclmnIsbnIssn.setText("ISBN / ISSN");
		
		TableColumn tblclmnsuggest = new TableColumn(table, SWT.NONE);
		tblclmnsuggest.setWidth(100);
		tblclmnsuggest.setText("#Suggest");
		
		TableColumn tblclmnStatus = new TableColumn(table, SWT.NONE);
		tblclmnStatus.setWidth(150);
		tblclmnStatus.setText("Status");
		
		TableColumn tblclmnNote = new TableColumn(table, SWT.NONE);
		tblclmnNote.setWidth(140);
		tblclmnNote.setText("Note");
		
		TableItem tableItem = new TableItem(table, SWT.NONE);
		// Five values fill the first five columns, so the Note column stays empty.
		tableItem.setText(new String[] {"Naruto", "Sam", "3333-3333", "1", "n-new request"});
		
		TableItem tableItem_1 = new TableItem(table, SWT.NONE);
		tableItem_1.setText(new String[] {"CS 1.6 Guide", "Pat", "4444-4444", "58", "r-read but not processed"});
		
		Composite composite_1 = new Composite(shell, SWT.NONE);
		composite_1.setBounds(10, 266, 874, 230);
		
		Label lblOrder = new Label(composite_1, SWT.NONE);
		lblOrder.setBounds(15, 15, 70, 15);
		lblOrder.setText("Order #");
		
		text = new Text(composite_1, SWT.BORDER);
		text.setText("1111");
		text.setBounds(91, 12, 76, 21);
		
		Label lblVendor = new Label(composite_1, SWT.NONE);
		lblVendor.setBounds(15, 45, 70, 15);
		lblVendor.setText("Vendor");
		
		Combo combo = new Combo(composite_1, SWT.NONE);
		combo.setBounds(91, 42, 91, 23);
		combo.setText(".");
		
		Button button_1 = new Button(composite_1, SWT.NONE);
		button_1.setBounds(188, 40, 25, 25);
		button_1.setText("+");
		
		Label lblInvoice = new Label(composite_1, SWT.NONE);
		lblInvoice.setBounds(15, 81, 70, 15);
		lblInvoice.setText("Invoice #");
		
		text_1 = new Text(composite_1, SWT.BORDER);
		text_1.setText("7006");
		text_1.setBounds(91, 78, 76, 21);
		
		Label lblInvoiceDate = new Label(composite_1, SWT.NONE);
		lblInvoiceDate.setBounds(188, 81, 70, 15);
		lblInvoiceDate.setText("Invoice Date");
		
		text_2 = new Text(composite_1, SWT.BORDER);
		text_2.setText("2012-12-01");
		text_2.setBounds(264, 78, 90, 21);
		
		Label lblDeliverexpected = new Label(composite_1, SWT.NONE);
		lblDeliverexpected.setBounds(15, 117, 100, 15);
		lblDeliverexpected.setText("Deliver (Expected)");
		
		text_3 = new Text(composite_1, SWT.BORDER);
		text_3.setText("2012-12-01");
		text_3.setBounds(123, 114, 90, 21);
		
		Label lblPayBranch = new Label(composite_1, SWT.NONE);
		lblPayBranch.setBounds(15, 151, 70, 15);
		lblPayBranch.setText("Pay branch");
		
		Combo combo_1 = new Combo(composite_1, SWT.NONE);
		combo_1.setBounds(91, 148, 91, 23);
		
		Label lblNote = new Label(composite_1, SWT.NONE);
		lblNote.setBounds(15, 183, 70, 15);
		lblNote.setText("Note ");
		
		text_4 = new Text(composite_1, SWT.BORDER);
		text_4.setBounds(91, 180, 76, 21);
		
		Button btnNewButton = new Button(composite_1, SWT.NONE);
		btnNewButton.setBounds(173, 177, 30, 25);
		btnNewButton.setText("...");
		
		Label lblIntNote = new Label(composite_1, SWT.NONE);
		lblIntNote.setBounds(209, 183, 55, 15);
		lblIntNote.setText("Int. Note");
		
		text_5 = new Text(composite_1, SWT.BORDER);
		text_5.setBounds(264, 180, 76, 21);
		
		Button button = new Button(composite_1, SWT.NONE);
		button.setBounds(346, 178, 30, 25);
		button.setText("...");
		
		// These bounds are relative to composite_1, not to the shell.
		Composite composite_2 = new Composite(composite_1, SWT.BORDER);
		composite_2.setBounds(422, 26, 207, 139);
		
		Label lblOrderStatus = new Label(composite_2, SWT.NONE);
		lblOrderStatus.setBounds(10, 10, 55, 15);
		lblOrderStatus.setText("Order");
		
		Label lblType = new Label(composite_2, SWT.NONE);
		lblType.setBounds(10, 52, 50, 15);
		lblType.setText("Type");
		
		Combo combo_2 = new Combo(composite_2, SWT.NONE);
		combo_2.setBounds(66, 49, 91, 23);
		
		Label lblLocation = new Label(composite_2, SWT.NONE);
		lblLocation.setBounds(10, 81, 50, 15);
		lblLocation.setText("Location");
		
		Combo combo_3 = new Combo(composite_2, SWT.NONE);
		combo_3.setBounds(66, 78, 91, 23);
		
		// Create sits at 706 and Cancel at 706 + 75 + 6 = 787, so both keep a 6-pixel gap and end
		// at 862.
		Button btnCreateSave = new Button(composite_1, SWT.NONE);
		btnCreateSave.setBounds(706, 178, 75, 25);
		btnCreateSave.setText("Create");
		
		Button btnCancel = new Button(composite_1, SWT.NONE);
		btnCancel.setBounds(787, 178, 75, 25);
		btnCancel.setText("Cancel");

	}
}
