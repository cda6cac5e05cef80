/*
 * Provides an SWT dialog with two composites stacked one above the other. The upper one holds a
 * file path field with a Browse button above a wide table of offered titles. Each title has
 * bibliographic columns and two sets of full, discount and net prices. The lower one is a strip
 * holding a vendor button, Save and Cancel. The caller passes a parent shell and a style, then
 * calls open. open builds everything in createContents, runs a nested event loop on the parent's
 * display until the dialog shell is disposed, and returns the result field. Most positions are
 * fixed pixel offsets given through FormLayout attachments.
 */
package com.lm.acquisition.request.quotation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class Import_Offered_Request extends Dialog {

	/**
	 * Value handed back by open after the dialog shell has been disposed.
	 */
	protected Object result;
	protected Shell shell;
	/**
	 * These three widgets are held in fields and assigned only in createContents, so they stay
	 * null until open has been called.
	 */
	private Text txtFile;
	private Button btnBrowse;
	private Table table;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public Import_Offered_Request(Shell parent, int style) {
		super(parent, style);
		setText("Import Offered Request");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		createContents();
		shell.open();
		shell.layout();
		// The display is taken from the parent, so a parent shell must be supplied, and the loop
		// runs on its UI thread.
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
		// The child shell uses the constructor's style, so the caller decides modality and trim.
		shell = new Shell(getParent(), getStyle());
		shell.setSize(1100, 600);
		shell.setText(getText());
		shell.setLayout(new FormLayout());
		
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayout(new FormLayout());
		FormData fd_composite = new FormData();
		fd_composite.top = new FormAttachment(0, 10);
		fd_composite.left = new FormAttachment(0, 10);
		// Fixed offsets make this composite 1074 px wide (x 10 to 1084) and 500 px tall (y 10 to
		// 510). It is sized to the 1100 by 600 shell rather than stretching with it.
		fd_composite.bottom = new FormAttachment(0, 510);
		fd_composite.right = new FormAttachment(0, 1084);
		composite.setLayoutData(fd_composite);
		
		Label lblFile = new Label(composite, SWT.NONE);
		FormData fd_lblFile = new FormData();
		fd_lblFile.top = new FormAttachment(0, 13);
		lblFile.setLayoutData(fd_lblFile);
		lblFile.setText("File : ");
		
		txtFile = new Text(composite, SWT.BORDER);
		txtFile.setText("C:\\Users\\admin\\Uploads");
		// Attaching to 100% with -1037 puts the label's right edge 1037 px in from the composite's
		// right side, which is x 37 in the 1074 px composite. This FormData is already set on the
		// label, yet the later change is honoured because layout runs only when open calls
		// shell.layout.
		fd_lblFile.right = new FormAttachment(100, -1037);
		FormData fd_txtFile = new FormData();
		// The field's left edge sits 6 px after the label, at x 43. Its right edge is 396 px past
		// the label's right edge, at x 433, so the field is 390 px wide.
		fd_txtFile.right = new FormAttachment(lblFile, 396, SWT.RIGHT);
		fd_txtFile.top = new FormAttachment(0, 10);
		fd_txtFile.left = new FormAttachment(lblFile, 6);
		txtFile.setLayoutData(fd_txtFile);
		
		btnBrowse = new Button(composite, SWT.NONE);
		FormData fd_btnBrowse = new FormData();
		fd_btnBrowse.left = new FormAttachment(txtFile, 6);
		// With SWT.TOP and -5, the button's top sits 5 px above the label's top, at y 8 against
		// the label's 13.
		fd_btnBrowse.top = new FormAttachment(lblFile, -5, SWT.TOP);
		btnBrowse.setLayoutData(fd_btnBrowse);
		btnBrowse.setText("Browse");
		
		table = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION);
		FormData fd_table = new FormData();
		// The table starts 12 px below the Browse button and ends 457 px below that button's
		// bottom edge. Its height is therefore 445 px, whatever height the button gets.
		fd_table.bottom = new FormAttachment(btnBrowse, 457, SWT.BOTTOM);
		fd_table.right = new FormAttachment(0, 1064);
		fd_table.top = new FormAttachment(btnBrowse, 12);
		fd_table.left = new FormAttachment(0, 10);
		table.setLayoutData(fd_table);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		TableColumn tblclmnTitle = new TableColumn(table, SWT.NONE);
		tblclmnTitle.setWidth(130);
		tblclmnTitle.setText("Title");
		
		TableColumn tblclmnAuthor = new TableColumn(table, SWT.NONE);
		tblclmnAuthor.setWidth(130);
		tblclmnAuthor.setText("Author");
		
		TableColumn tblclmnIsbnIssn = new TableColumn(table, SWT.NONE);
		tblclmnIsbnIssn.setWidth(117);
		tblclmnIsbnIssn.setText("ISBN / ISSN");
		
		TableColumn tblclmnPublisher = new TableColumn(table, SWT.NONE);
		tblclmnPublisher.setWidth(120);
		tblclmnPublisher.setText("Publisher");
		
		TableColumn tblclmnYear = new TableColumn(table, SWT.NONE);
		tblclmnYear.setWidth(50);
		tblclmnYear.setText("Year");
		
		TableColumn tblclmnPatron = new TableColumn(table, SWT.NONE);
		tblclmnPatron.setWidth(80);
		tblclmnPatron.setText("Patron");
		
		// The Full, Discount and Net columns appear twice, with suffixes 1 and 2. Together with
		// the six descriptive columns this gives twelve columns, filled by index in creation
		// order.
		TableColumn tblclmnFull = new TableColumn(table, SWT.NONE);
		tblclmnFull.setWidth(70);
		tblclmnFull.setText("Full1");
		
		TableColumn tblclmnDiscount = new TableColumn(table, SWT.NONE);
		tblclmnDiscount.setWidth(70);
		tblclmnDiscount.setText("Discount1");
		
		TableColumn tblclmnNet = new TableColumn(table, SWT.NONE);
		tblclmnNet.setWidth(70);
		tblclmnNet.setText("Net1");
		
		TableColumn tblclmnFull_1 = new TableColumn(table, SWT.NONE);
		tblclmnFull_1.setWidth(70);
		tblclmnFull_1.setText("Full2");
		
		TableColumn tblclmnDiscount_1 = new TableColumn(table, SWT.NONE);
		tblclmnDiscount_1.setWidth(70);
		tblclmnDiscount_1.setText("Discount2");
		
		TableColumn tblclmnNet_1 = new TableColumn(table, SWT.NONE);
		tblclmnNet_1.setWidth(70);
		tblclmnNet_1.setText("Net2");
		
		// setText with an array fills columns starting at index 0, so each array must list its
		// twelve strings in column order. In every sample row Net equals Full minus Discount, for
		// example 1400 - 140 = 1260 and 800 - 80 = 720. The table only displays these strings and
		// computes nothing.
		TableItem tableItem = new TableItem(table, SWT.NONE);
		tableItem.setText(new String[] {"Harry Potter and the Deathly Hallows", "J. K. Rowling", "0-5450-1022-5", "Bloomsbury", "2007", "Patron A", "1400", "140", "1260", "800", "80", "720"});
		
		TableItem tableItem_1 = new TableItem(table, SWT.NONE);
		tableItem_1.setText(new String[] {"Not Just Java (2nd Edition)", "Peter Van Der Linden", "0-1307-9660-3", "Prentice Hall PTR", "1998", "Patron B", "450", "45", "405", "250", "25", "225"});
		
		TableItem tableItem_2 = new TableItem(table, SWT.NONE);
		tableItem_2.setText(new String[] {"Start Here! Learn HTML5", "Faithe Wempen", "0-7356-6982-1", "Microsoft Press", "2012", "Patron C", "500", "50", "450", "300", "30", "270"});
		
		TableItem tableItem_3 = new TableItem(table, SWT.NONE);
		tableItem_3.setText(new String[] {"Divergent", "Veronica Roth", "978-0-0620-2403-9", "Katherine Tegen Books", "2014", "Patron D", "1100", "110", "990", "560", "56", "504"});
		
		
		Composite buttonComposite = new Composite(shell, SWT.NONE);
		buttonComposite.setLayout(new FormLayout());
		FormData fd_buttonComposite = new FormData();
		// Both the top (+6) and the bottom (+51) are attached to the content composite's bottom
		// edge. The button strip is therefore 45 px tall and sits just below that composite.
		fd_buttonComposite.bottom = new FormAttachment(composite, 51, SWT.BOTTOM);
		fd_buttonComposite.right = new FormAttachment(0, 1084);
		fd_buttonComposite.top = new FormAttachment(composite, 6);
		fd_buttonComposite.left = new FormAttachment(0, 10);
		buttonComposite.setLayoutData(fd_buttonComposite);
		
		Button btnVendor = new Button(buttonComposite, SWT.NONE);
		FormData fd_btnVendor = new FormData();
		fd_btnVendor.top = new FormAttachment(0, 10);
		fd_btnVendor.left = new FormAttachment(0, 10);
		btnVendor.setLayoutData(fd_btnVendor);
		btnVendor.setText("Vendor : 15 - Chulabook");
		
		Button btnCancel = new Button(buttonComposite, SWT.NONE);
		FormData fd_btnCancel = new FormData();
		// Cancel and Save share the vendor button's top edge, keeping all three on one row. Cancel
		// sits 10 px from the strip's right side, and Save sits 6 px to the left of Cancel.
		fd_btnCancel.top = new FormAttachment(btnVendor, 0, SWT.TOP);
		fd_btnCancel.right = new FormAttachment(100, -10);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Cancel");
		
		Button btnSave = new Button(buttonComposite, SWT.NONE);
		FormData fd_btnSave = new FormData();
		fd_btnSave.top = new FormAttachment(btnVendor, 0, SWT.TOP);
		fd_btnSave.right = new FormAttachment(btnCancel, -6);
		btnSave.setLayoutData(fd_btnSave);
		btnSave.setText("Save");

	}
}
