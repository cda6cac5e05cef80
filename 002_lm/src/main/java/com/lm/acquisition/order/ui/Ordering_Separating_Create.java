/*
 * A dialog that builds a fixed-position order form. The top half is a bordered table of current
 * entries, pre-filled with two sample rows. The bottom half holds order fields, combos, a nested
 * status panel, and Create/Cancel buttons. open() first builds every widget through
 * createContents(), then blocks in the SWT event loop until the shell is disposed, and then
 * returns the result field.
 */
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

	/**
	 * Returned by open() after the shell has been disposed.
	 */
	protected Object result;
	/**
	 * Created anew on each createContents() call, so it is null until open() runs.
	 */
	protected Shell shell;
	/**
	 * Widgets that other methods may need are kept in fields, while the combos and buttons exist
	 * only as locals inside createContents().
	 */
	private Table entryTable;
	private Text txtOrderNo;
	private Text txtInvoiceNo;
	private Text txtInvoiceDate;
	private Text txtDeliverExpected;
	private Text txtNote;
	private Text txtIntNote;

	/**
	 * Create the dialog.
	 */
	public Ordering_Separating_Create(Shell parent, int style) {
		// This style is stored by Dialog and reused through getStyle() when the shell is created.
		super(parent, style);
		// Stored on the Dialog and copied to the shell title in createContents().
		setText("Create / Edit Order");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		// Must run before shell.open(), because it is what assigns the shell field.
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller until the window is closed; when readAndDispatch() finds no pending
		// event, it returns false and the thread sleeps until one arrives.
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
		// The shell is a child of the parent passed to the constructor and uses the style given
		// there.
		shell = new Shell(getParent(), getStyle());
		// Every child widget is placed with absolute setBounds coordinates, so these sizes must
		// fit inside 900 by 540.
		shell.setSize(900, 540);
		shell.setText(getText());
		
		Composite entriesComposite = new Composite(shell, SWT.BORDER);
		// Starting at x 10 and spanning 874 pixels, the panel ends at 884, which leaves margin
		// inside the 900-pixel shell.
		entriesComposite.setBounds(10, 10, 874, 250);
		
		Label lblCurrentEntries = new Label(entriesComposite, SWT.NONE);
		lblCurrentEntries.setBounds(10, 10, 100, 15);
		lblCurrentEntries.setText("Current Entries");
		
		// FULL_SELECTION makes a click highlight the whole row rather than only the first cell.
		entryTable = new Table(entriesComposite, SWT.BORDER | SWT.FULL_SELECTION);
		entryTable.setBounds(10, 31, 850, 209);
		entryTable.setHeaderVisible(true);
		entryTable.setLinesVisible(true);
		
		// The column widths 200+150+100+100+150+140 add up to 840, which fits within the table's
		// 850-pixel width.
		TableColumn tblclmnTitle = new TableColumn(entryTable, SWT.NONE);
		tblclmnTitle.setWidth(200);
		tblclmnTitle.setText("Title");
		
		TableColumn tblclmnAuthor = new TableColumn(entryTable, SWT.NONE);
		tblclmnAuthor.setWidth(150);
		tblclmnAuthor.setText("Author");
		
		TableColumn tblclmnIsbnIssn = new TableColumn(entryTable, SWT.NONE);
		tblclmnIsbnIssn.setWidth(100);
		tblclmnIsbnIssn.setText("ISBN / ISSN");
		
		TableColumn tblclmnsuggest = new TableColumn(entryTable, SWT.NONE);
		tblclmnsuggest.setWidth(100);
		tblclmnsuggest.setText("#Suggest");
		
		TableColumn tblclmnStatus = new TableColumn(entryTable, SWT.NONE);
		tblclmnStatus.setWidth(150);
		tblclmnStatus.setText("Status");
		
		TableColumn tblclmnNote = new TableColumn(entryTable, SWT.NONE);
		tblclmnNote.setWidth(140);
		tblclmnNote.setText("Note");
		
		TableItem tableItem = new TableItem(entryTable, SWT.NONE);
		// Strings fill columns by index, so these five values land in Title through Status and the
		// Note column stays blank.
		tableItem.setText(new String[] {"Naruto", "Sam", "3333-3333", "1", "n-new request"});
		
		TableItem tableItem_1 = new TableItem(entryTable, SWT.NONE);
		tableItem_1.setText(new String[] {"CS 1.6 Guide", "Pat", "4444-4444", "58", "r-read but not processed"});
		
		Composite orderComposite = new Composite(shell, SWT.NONE);
		// y 266 is 10 + 250 + 6, which places this panel just below the entries panel.
		orderComposite.setBounds(10, 266, 874, 230);
		
		Label lblOrder = new Label(orderComposite, SWT.NONE);
		lblOrder.setBounds(15, 15, 70, 15);
		lblOrder.setText("Order #");
		
		// The text fields start with sample values that the user can overwrite.
		txtOrderNo = new Text(orderComposite, SWT.BORDER);
		txtOrderNo.setText("1111");
		txtOrderNo.setBounds(91, 12, 76, 21);
		
		Label lblVendor = new Label(orderComposite, SWT.NONE);
		lblVendor.setBounds(15, 45, 70, 15);
		lblVendor.setText("Vendor");
		
		Combo cmbVendor = new Combo(orderComposite, SWT.NONE);
		cmbVendor.setBounds(91, 42, 91, 23);
		cmbVendor.setText(".");
		
		Button btnAddVendor = new Button(orderComposite, SWT.NONE);
		btnAddVendor.setBounds(188, 40, 25, 25);
		btnAddVendor.setText("+");
		
		Label lblInvoice = new Label(orderComposite, SWT.NONE);
		lblInvoice.setBounds(15, 81, 70, 15);
		lblInvoice.setText("Invoice #");
		
		txtInvoiceNo = new Text(orderComposite, SWT.BORDER);
		txtInvoiceNo.setText("7006");
		txtInvoiceNo.setBounds(91, 78, 76, 21);
		
		Label lblInvoiceDate = new Label(orderComposite, SWT.NONE);
		lblInvoiceDate.setBounds(188, 81, 70, 15);
		lblInvoiceDate.setText("Invoice Date");
		
		txtInvoiceDate = new Text(orderComposite, SWT.BORDER);
		txtInvoiceDate.setText("2012-12-01");
		txtInvoiceDate.setBounds(264, 78, 90, 21);
		
		Label lblDeliverexpected = new Label(orderComposite, SWT.NONE);
		lblDeliverexpected.setBounds(15, 117, 100, 15);
		lblDeliverexpected.setText("Deliver (Expected)");
		
		txtDeliverExpected = new Text(orderComposite, SWT.BORDER);
		txtDeliverExpected.setText("2012-12-01");
		txtDeliverExpected.setBounds(123, 114, 90, 21);
		
		Label lblPayBranch = new Label(orderComposite, SWT.NONE);
		lblPayBranch.setBounds(15, 151, 70, 15);
		lblPayBranch.setText("Pay branch");
		
		Combo cmbPayBranch = new Combo(orderComposite, SWT.NONE);
		cmbPayBranch.setBounds(91, 148, 91, 23);
		
		Label lblNote = new Label(orderComposite, SWT.NONE);
		lblNote.setBounds(15, 183, 70, 15);
		lblNote.setText("Note ");
		
		txtNote = new Text(orderComposite, SWT.BORDER);
		txtNote.setBounds(91, 180, 76, 21);
		
		Button btnNote = new Button(orderComposite, SWT.NONE);
		btnNote.setBounds(173, 177, 30, 25);
		btnNote.setText("...");
		
		Label lblIntNote = new Label(orderComposite, SWT.NONE);
		lblIntNote.setBounds(209, 183, 55, 15);
		lblIntNote.setText("Int. Note");
		
		txtIntNote = new Text(orderComposite, SWT.BORDER);
		txtIntNote.setBounds(264, 180, 76, 21);
		
		Button btnIntNote = new Button(orderComposite, SWT.NONE);
		btnIntNote.setBounds(346, 178, 30, 25);
		btnIntNote.setText("...");
		
		// These bounds are relative to orderComposite, not to the shell.
		Composite statusComposite = new Composite(orderComposite, SWT.BORDER);
		// In shell coordinates, this panel starts at x 432 and y 292, and the type and location
		// combos inside it are positioned relative to it.
		statusComposite.setBounds(422, 26, 207, 139);
		
		Label lblOrderStatus = new Label(statusComposite, SWT.NONE);
		lblOrderStatus.setBounds(10, 10, 55, 15);
		lblOrderStatus.setText("Order");
		
		Label lblType = new Label(statusComposite, SWT.NONE);
		lblType.setBounds(10, 52, 50, 15);
		lblType.setText("Type");
		
		Combo cmbType = new Combo(statusComposite, SWT.NONE);
		cmbType.setBounds(66, 49, 91, 23);
		
		Label lblLocation = new Label(statusComposite, SWT.NONE);
		lblLocation.setBounds(10, 81, 50, 15);
		lblLocation.setText("Location");
		
		Combo cmbLocation = new Combo(statusComposite, SWT.NONE);
		cmbLocation.setBounds(66, 78, 91, 23);
		
		Button btnCreateSave = new Button(orderComposite, SWT.NONE);
		// 706 + 75 plus a 6-pixel gap gives 787 for Cancel, and 787 + 75 = 862 keeps both buttons
		// inside the 874-wide order panel.
		btnCreateSave.setBounds(706, 178, 75, 25);
		btnCreateSave.setText("Create");
		
		Button btnCancel = new Button(orderComposite, SWT.NONE);
		btnCancel.setBounds(787, 178, 75, 25);
		btnCancel.setText("Cancel");

	}
}
