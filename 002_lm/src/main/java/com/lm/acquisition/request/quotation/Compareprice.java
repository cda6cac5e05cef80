/*
 * Builds and runs a standalone window with a fixed quotation table above a row holding a
 * price-basis combo and action buttons. The table has one title row and one cell per vendor. main
 * constructs the object and calls open. open builds the widgets through createContents and then
 * runs the event loop until the shell is disposed. The shell and table fields are set only inside
 * createContents, so open relies on that call coming before shell.open.
 */
package com.lm.acquisition.request.quotation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class Compareprice {

	protected Shell shell;
	private Table table;

	/**
	 * Launch the application.
	 * @param args
	 */
	public static void main(String[] args) {
		// Any exception thrown while building the widgets or during the event loop is printed, and
		// main then returns.
		try {
			Compareprice window = new Compareprice();
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open the window.
	 */
	public void open() {
		// getDefault returns the existing default display or creates one, and the shell built next
		// attaches to it.
		Display display = Display.getDefault();
		createContents();
		shell.open();
		shell.layout();
		// Reading and dispatching events keeps the window responsive, and sleep parks the thread
		// while nothing is pending. The loop ends once the user closes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		shell = new Shell();
		shell.setSize(600, 400);
		shell.setText("Compare price");
		shell.setLayout(new FormLayout());
		
		table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION);
		FormData fd_table = new FormData();
		// Offset 260 from the 0% position pins the table's bottom at a fixed 260 px. Resizing the
		// shell therefore widens the table through its right attachment but never changes its
		// height.
		fd_table.bottom = new FormAttachment(0, 260);
		fd_table.right = new FormAttachment(100, -5);
		fd_table.top = new FormAttachment(0, 5);
		fd_table.left = new FormAttachment(0, 5);
		table.setLayoutData(fd_table);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		TableColumn tblclmnTitle = new TableColumn(table, SWT.NONE);
		tblclmnTitle.setWidth(200);
		tblclmnTitle.setText("Title");
		
		TableColumn tblclmnVendor = new TableColumn(table, SWT.NONE);
		tblclmnVendor.setWidth(120);
		tblclmnVendor.setText("Vendor1");
		
		TableColumn tblclmnVendor_1 = new TableColumn(table, SWT.NONE);
		tblclmnVendor_1.setWidth(120);
		tblclmnVendor_1.setText("Vendor2");
		
		TableColumn tblclmnVendor_2 = new TableColumn(table, SWT.NONE);
		tblclmnVendor_2.setWidth(120);
		tblclmnVendor_2.setText("Vendor3");
		
		// Column indexes 0 to 3 map to the four columns created above, in order. The cell strings
		// are shown exactly as written, and nothing reads them back.
		TableItem tableItem = new TableItem(table, SWT.NONE);
		tableItem.setText(0, "book A");
		tableItem.setText(1, "100/50*");
		tableItem.setText(2, "100/-");
		tableItem.setText(3, "90*/60");
		
		Label lblChooseLowestPrice = new Label(shell, SWT.NONE);
		FormData fd_lblChooseLowestPrice = new FormData();
		// Attaching to the table places the label 10 px below the table's bottom edge, so the
		// whole control row follows the table.
		fd_lblChooseLowestPrice.top = new FormAttachment(table, 10);
		fd_lblChooseLowestPrice.left = new FormAttachment(0, 5);
		lblChooseLowestPrice.setLayoutData(fd_lblChooseLowestPrice);
		lblChooseLowestPrice.setText("choose lowest price from");
		
		// SWT.NONE gives an editable drop-down, and select(0) shows the first entry until the user
		// picks another.
		Combo combo = new Combo(shell, SWT.NONE);
		combo.setItems(new String[] {"book", "e-book", "total books price", "total e-books price", "total price"});
		FormData fd_combo = new FormData();
		fd_combo.top = new FormAttachment(table, 5);
		fd_combo.left = new FormAttachment(lblChooseLowestPrice, 5);
		combo.setLayoutData(fd_combo);
		combo.select(0);
		
		Button btnSelect = new Button(shell, SWT.NONE);
		FormData fd_btnSelect = new FormData();
		fd_btnSelect.top = new FormAttachment(table, 5);
		fd_btnSelect.left = new FormAttachment(combo, 5);
		btnSelect.setLayoutData(fd_btnSelect);
		btnSelect.setText("update order price");
		
		Button btnSetExchangeRate = new Button(shell, SWT.NONE);
		FormData fd_btnSetExchangeRate = new FormData();
		fd_btnSetExchangeRate.top = new FormAttachment(table, 6);
		// With SWT.RIGHT, this button's right edge lines up with the table's right edge, which is
		// 5 px in from the shell's client area.
		fd_btnSetExchangeRate.right = new FormAttachment(table, 0, SWT.RIGHT);
		btnSetExchangeRate.setLayoutData(fd_btnSetExchangeRate);
		btnSetExchangeRate.setText("Set Exchange Rate");
		
		Button btnCancel = new Button(shell, SWT.NONE);
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.bottom = new FormAttachment(100, -5);
		fd_btnCancel.right = new FormAttachment(100, -5);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Cancel");
		
		Button btnSummary = new Button(shell, SWT.NONE);
		FormData fd_btnSummary = new FormData();
		fd_btnSummary.bottom = new FormAttachment(100, -5);
		// Attaching to Cancel with -5 keeps Summary 5 px to the left of Cancel, and both sit 5 px
		// above the bottom edge.
		fd_btnSummary.right = new FormAttachment(btnCancel, -5);
		btnSummary.setLayoutData(fd_btnSummary);
		btnSummary.setText("Summary");

	}
}
