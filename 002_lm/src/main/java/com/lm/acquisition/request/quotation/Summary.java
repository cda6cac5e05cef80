/*
 * Builds and runs a standalone window summarising an order from one vendor. At the top are a
 * vendor choice, an exchange rate and a processing time. Below them are a six-column table of
 * titles with full, discount and net prices, then a block of total price fields, a note field and
 * Create Order and Cancel buttons. Every value is a fixed literal set once in createContents;
 * nothing is computed and no listeners are attached. Calling open builds the widgets and then
 * blocks in the event loop until the shell is closed.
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
import org.eclipse.swt.widgets.Text;

public class Summary {

	/**
	 * Assigned only in createContents, so it stays null until that has run; open relies on this
	 * order.
	 */
	protected Shell shell;
	/**
	 * The editable text boxes are kept in fields so they stay reachable after createContents
	 * returns; labels, the combo and buttons stay local.
	 */
	private Text txtExchangeRate;
	private Text txtProcessingTime;
	private Table table;
	private Text txtTotalBookPrice;
	private Text txtTotalEbookPrice;
	private Text txtTotalDbPrice;
	private Text txtTotalPrice;
	private Text txtNoteOrder;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Any exception while building or running the window is printed rather than propagated,
		// and main then returns.
		try {
			Summary window = new Summary();
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open the window.
	 */
	public void open() {
		// Gets the default display, which is created on first use; the parentless shell built next
		// belongs to it.
		Display display = Display.getDefault();
		// Must come before shell.open, because the shell only exists once createContents has
		// assigned it.
		createContents();
		shell.open();
		shell.layout();
		// Dispatches pending events and sleeps while the queue is empty, leaving only once the
		// shell is disposed, so open blocks its caller until the window closes.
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
		// FormLayout places every child only by its FormData attachments, so each widget below
		// needs its own FormData.
		shell = new Shell();
		shell.setSize(750, 400);
		shell.setText("Summary");
		shell.setLayout(new FormLayout());
		
		Label lblVendor = new Label(shell, SWT.NONE);
		FormData fd_lblVendor = new FormData();
		// A numeric FormAttachment is a percentage of the shell plus a pixel offset: 0 percent
		// plus 10 puts the label 10 px from the top, 5 px below the combo's top at 5 px.
		fd_lblVendor.top = new FormAttachment(0,10);
		fd_lblVendor.left = new FormAttachment(0,5);
		
		lblVendor.setLayoutData(fd_lblVendor);
		lblVendor.setText("Vendor");
		
		Combo cmbVendor = new Combo(shell, SWT.NONE);
		cmbVendor.setItems(new String[] { "Vendor1", "Vendor2", "Vendor3" });
		FormData fd_cmbVendor = new FormData();

		fd_cmbVendor.top = new FormAttachment(0,5);
		// Attaching to a control puts this left edge 5 px past the label's right edge, so the
		// combo moves with the label's width.
		fd_cmbVendor.left = new FormAttachment(lblVendor, 5);


		cmbVendor.setLayoutData(fd_cmbVendor);
		// Shows the first of the three items; without SWT.READ_ONLY the combo also accepts typed
		// text.
		cmbVendor.select(0);
		
		Label lblExchangeRate = new Label(shell, SWT.NONE);
		FormData fd_lblExchangeRate = new FormData();
		fd_lblExchangeRate.top = new FormAttachment(0,10);
		// Right edge at 50 percent of the shell width, so this label ends at the centre whatever
		// the window size.
		fd_lblExchangeRate.right = new FormAttachment(50,0);
		
		lblExchangeRate.setLayoutData(fd_lblExchangeRate);
		lblExchangeRate.setText("Exchange Rate");
		
		txtExchangeRate = new Text(shell, SWT.BORDER);
		txtExchangeRate.setText("1");
		


		FormData fd_txtExchangeRate = new FormData();
		// With SWT.RIGHT the box's right edge is the label's right edge plus 40 px; the left edge
		// is 5 px past the label, leaving a box about 35 px wide.
		fd_txtExchangeRate.right = new FormAttachment(lblExchangeRate,40,SWT.RIGHT);
		fd_txtExchangeRate.top = new FormAttachment(0,5);
		fd_txtExchangeRate.left = new FormAttachment(lblExchangeRate, 5);
		txtExchangeRate.setLayoutData(fd_txtExchangeRate);
		
		Label lblProcessingTime = new Label(shell, SWT.NONE);
		FormData fd_lblProcessingTime = new FormData();
		// Top aligned to the Vendor label's top, 77 px to the right of the exchange rate box.
		fd_lblProcessingTime.top = new FormAttachment(lblVendor,0,SWT.TOP);
		fd_lblProcessingTime.left = new FormAttachment(txtExchangeRate,77);
		lblProcessingTime.setLayoutData(fd_lblProcessingTime);
		lblProcessingTime.setText("Processing time");
		
		txtProcessingTime = new Text(shell, SWT.BORDER);
		txtProcessingTime.setText("10 Day");
		FormData fd_txtProcessingTime = new FormData();
		// Top aligned with the combo's top, so this box shares the first row with the exchange
		// rate box.
		fd_txtProcessingTime.top = new FormAttachment(cmbVendor,0,SWT.TOP);
		fd_txtProcessingTime.left = new FormAttachment(lblProcessingTime, 5);
	
		txtProcessingTime.setLayoutData(fd_txtProcessingTime);
		
		

		
		table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION);
		FormData fd_table = new FormData();

		// Bottom sits 180 px above the shell's bottom, reserving room for the totals, note and
		// buttons; the top is 5 px below the combo, so the table stretches with the window height.
		fd_table.bottom = new FormAttachment(100,-180);
		fd_table.right = new FormAttachment(100,-5);
		fd_table.top = new FormAttachment(cmbVendor,5);
		fd_table.left = new FormAttachment(0,5);
		
		table.setLayoutData(fd_table);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		TableColumn tblclmnTitle = new TableColumn(table, SWT.NONE);
		tblclmnTitle.setWidth(200);
		tblclmnTitle.setText("Title");
		
		TableColumn tblclmnType = new TableColumn(table, SWT.NONE);
		tblclmnType.setWidth(110);
		tblclmnType.setText("Publication Type");
		
		TableColumn tblclmnResourceType = new TableColumn(table, SWT.NONE);
		tblclmnResourceType.setWidth(110);
		tblclmnResourceType.setText("Resource Type");
		
		// SWT.RIGHT right-aligns the cell text of this column and the two price columns after it.
		TableColumn tblclmnFullPrice = new TableColumn(table, SWT.RIGHT);
		tblclmnFullPrice.setWidth(75);
		tblclmnFullPrice.setText("Full Price");
		
		TableColumn tblclmnDiscount = new TableColumn(table, SWT.RIGHT);
		tblclmnDiscount.setWidth(100);
		tblclmnDiscount.setText("Discount");
		
		TableColumn tblclmnNetPrice = new TableColumn(table, SWT.RIGHT);
		tblclmnNetPrice.setWidth(100);
		tblclmnNetPrice.setText("Net Price");
		
		// Each row fills columns 0 to 5 in header order; net price equals full price less the
		// discount percentage, e.g. 170.00 less 10 percent is 153.00.
		TableItem item1 = new TableItem(table, SWT.NONE);
		item1.setText(0,"\ufffd\ufffd\u04a8\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04a7\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0379\ufffd\ufffd\ufffd\ufffd 20");
		item1.setText(1, "Monograph");
		item1.setText(2, "Printed");
		item1.setText(3, "170.00");
		item1.setText(4, "10");
		item1.setText(5, "153.00");
		
		TableItem item2 = new TableItem(table, SWT.NONE);
		item2.setText(0, "\ufffd\u0367\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd(PDF)");
		item2.setText(1, "Monograph");
		item2.setText(2, "Electronic");
		item2.setText(3, "185.00");
		item2.setText(4, "10");
		item2.setText(5, "166.50");
	
		TableItem item3 = new TableItem(table, SWT.NONE);
		item3.setText(0, "\ufffd\u0575\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u8e67\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd + VCD");
		item3.setText(1, "Monograph");
		item3.setText(2, "Printed");
		item3.setText(3, "99.00");
		item3.setText(4, "10");
		item3.setText(5, "89.10");
	
		TableItem item4 = new TableItem(table, SWT.NONE);
		item4.setText(0, "\ufffd\ufffd\u00f7\u00e7\ufffd\u04b9\ufffd\u0367\ufffd\ufffd\ufffd \u3e64\ufffd\ufffd\ufffd\ufffd\u00e7\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd2");
		item4.setText(1, "Monograph");
		item4.setText(2, "Printed");
		item4.setText(3, "100.00");
		item4.setText(4, "10");
		item4.setText(5, "90.00");
	
		TableItem item5 = new TableItem(table, SWT.NONE);
		item5.setText(0, "IEEE");
		item5.setText(1, "DB");
		item5.setText(2, "Electronic");
		item5.setText(3, "10000.00");
		item5.setText(4, "10");
		item5.setText(5, "9000.00");
		
		TableItem item6 = new TableItem(table, SWT.NONE);
		item6.setText(0, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00b9(PDF)");
		item6.setText(1, "Monograph");
		item6.setText(2, "Electronic");
		item6.setText(3, "89.00");
		item6.setText(4, "10");
		item6.setText(5, "80.10");
		
		Label lblTotalBookPrice = new Label(shell, SWT.NONE);
		FormData fd_lblTotalBookPrice = new FormData();
		// Attaching top to the table puts this label 10 px below the table's bottom; each later
		// label chains 10 px below the one above.
		fd_lblTotalBookPrice.top=new FormAttachment(table,10);
		fd_lblTotalBookPrice.left=new FormAttachment(0,5);
		lblTotalBookPrice.setLayoutData(fd_lblTotalBookPrice);
		lblTotalBookPrice.setText("Total Book Price :");
		
		txtTotalBookPrice = new Text(shell, SWT.BORDER | SWT.RIGHT);
		// Agrees with the printed monograph rows: 153.00 + 89.10 + 90.00 = 332.10.
		txtTotalBookPrice.setText("332.10");
		FormData fd_txtTotalBookPrice = new FormData();
		// Spans from 150 px left of the horizontal centre to the centre, so the box is 150 px wide
		// and ends at mid-window.
		fd_txtTotalBookPrice.right=new FormAttachment(50,0);
		fd_txtTotalBookPrice.top=new FormAttachment(table,5);
		fd_txtTotalBookPrice.left=new FormAttachment(50,-150);
		
		txtTotalBookPrice.setLayoutData(fd_txtTotalBookPrice);
		
		Label lblTotalEbookPrice = new Label(shell, SWT.NONE);
		FormData fd_lblTotalEbookPrice = new FormData();
		fd_lblTotalEbookPrice.top=new FormAttachment(lblTotalBookPrice,10);
		fd_lblTotalEbookPrice.left=new FormAttachment(lblVendor,0,SWT.LEFT);
		
		lblTotalEbookPrice.setLayoutData(fd_lblTotalEbookPrice);
		lblTotalEbookPrice.setText("Total E-Book Price :");
		
		txtTotalEbookPrice = new Text(shell, SWT.BORDER | SWT.RIGHT);
		// Agrees with the electronic monograph rows: 166.50 + 80.10 = 246.60, written with one
		// decimal.
		txtTotalEbookPrice.setText("246.6");
		FormData fd_txtTotalEbookPrice = new FormData();
		fd_txtTotalEbookPrice.top=new FormAttachment(txtTotalBookPrice,5);
		fd_txtTotalEbookPrice.left=new FormAttachment(50,-150);
		fd_txtTotalEbookPrice.right=new FormAttachment(50,0);
		txtTotalEbookPrice.setLayoutData(fd_txtTotalEbookPrice);
		
		Label lblTotalDbPrice = new Label(shell, SWT.NONE);
		FormData fd_lblTotalDbPrice = new FormData();
		fd_lblTotalDbPrice.top=new FormAttachment(lblTotalEbookPrice,10);
		fd_lblTotalDbPrice.left=new FormAttachment(lblVendor,0,SWT.LEFT);
		lblTotalDbPrice.setLayoutData(fd_lblTotalDbPrice);
		lblTotalDbPrice.setText("Total DB Price :");
		
		txtTotalDbPrice = new Text(shell, SWT.BORDER | SWT.RIGHT);
		// Equals the net price of the single DB row.
		txtTotalDbPrice.setText("9000.00");
		FormData fd_txtTotalDbPrice = new FormData();
		fd_txtTotalDbPrice.top=new FormAttachment(txtTotalEbookPrice,5);
		// Aligning to the book total box's left edge gives the same position as 50 percent minus
		// 150.
		fd_txtTotalDbPrice.left=new FormAttachment(txtTotalBookPrice,0,SWT.LEFT);
		fd_txtTotalDbPrice.right=new FormAttachment(50,0);
		
		txtTotalDbPrice.setLayoutData(fd_txtTotalDbPrice);
		

		Label lblTotalPrice = new Label(shell, SWT.NONE);
		FormData fd_lblTotalPrice = new FormData();
		fd_lblTotalPrice.top=new FormAttachment(lblTotalDbPrice,10);
		fd_lblTotalPrice.left=new FormAttachment(lblVendor,0,SWT.LEFT);

		lblTotalPrice.setLayoutData(fd_lblTotalPrice);
		lblTotalPrice.setText("Total Price :");
		
		txtTotalPrice = new Text(shell, SWT.BORDER | SWT.RIGHT);
		// Sum of the three totals, 332.10 + 246.60 + 9000.00 = 9578.70; only this value carries a
		// thousands separator.
		txtTotalPrice.setText("9,578.70");
		FormData fd_txtTotalPrice = new FormData();
		fd_txtTotalPrice.top=new FormAttachment(txtTotalDbPrice,5);
		fd_txtTotalPrice.left=new FormAttachment(txtTotalBookPrice,0,SWT.LEFT);
		fd_txtTotalPrice.right=new FormAttachment(50,0);
		
		txtTotalPrice.setLayoutData(fd_txtTotalPrice);
		
		Label lblNoteorder = new Label(shell, SWT.NONE);
		FormData fd_lblNoteorder = new FormData();
		fd_lblNoteorder.top=new FormAttachment(lblTotalPrice,10);
		fd_lblNoteorder.left=new FormAttachment(lblVendor,0,SWT.LEFT);
		
		lblNoteorder.setLayoutData(fd_lblNoteorder);
		lblNoteorder.setText("Note(order) :");
		
		txtNoteOrder = new Text(shell, SWT.BORDER);
		FormData fd_txtNoteOrder = new FormData();
		// Right edge 100 px left of the centre, so the note box runs from its label to 100 px
		// short of mid-window.
		fd_txtNoteOrder.right=new FormAttachment(50,-100);
		fd_txtNoteOrder.top=new FormAttachment(txtTotalPrice,5);
		fd_txtNoteOrder.left=new FormAttachment(lblNoteorder,5);
		
		txtNoteOrder.setLayoutData(fd_txtNoteOrder);
		
		Button btnCancel = new Button(shell, SWT.NONE);
		FormData fd_btnCancel = new FormData();
		// Anchored 10 px above the shell's bottom and right-aligned with the table, so Cancel
		// stays at the lower right when the window is resized.
		fd_btnCancel.bottom=new FormAttachment(100,-10);
		fd_btnCancel.right=new FormAttachment(table,0,SWT.RIGHT);
		
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Cancel");
		
		Button btnCreateOrder = new Button(shell, SWT.NONE);
		FormData fd_btnCreateOrder = new FormData();
		// Top aligned with Cancel and right edge 6 px left of it, so the two buttons sit side by
		// side.
		fd_btnCreateOrder.top=new FormAttachment(btnCancel,0,SWT.TOP);
		
		fd_btnCreateOrder.right=new FormAttachment(btnCancel,-6);
		btnCreateOrder.setLayoutData(fd_btnCreateOrder);
		
		btnCreateOrder.setText("Create Order");
	}
}
