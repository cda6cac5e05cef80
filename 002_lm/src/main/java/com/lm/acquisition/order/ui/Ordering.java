/*
 * Builds a large ordering window with an action button bar at the top right, an order table below
 * it and an entry table filling the rest. FormLayout places the three composites relative to the
 * shell and to each other. The widgets inside each composite use fixed pixel bounds, because those
 * composites have no layout of their own. Both tables are filled with fixed rows at creation.
 * open() runs the event loop until the shell is disposed and then returns the result field.
 */
package com.lm.acquisition.order.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class Ordering extends Dialog {

	protected Object result;
	protected Shell shell;
	private Table orderTable;
	private Table entryTable;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public Ordering(Shell parent, int style) {
		super(parent, style);
		// Kept on the Dialog and copied into the shell title by createContents.
		setText("Ordering");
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
		// Blocks the caller until the shell is disposed, sleeping whenever no event is pending.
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
		// The 1280 by 768 size is fixed here rather than computed from the contents.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM);
		shell.setSize(1280, 768);
		shell.setText(getText());
		shell.setLayout(new FormLayout());
		
		Composite buttonComposite = new Composite(shell, SWT.NONE);
		FormData fd_buttonComposite = new FormData();
		// Top at 10 and bottom at 55 make the bar 45 pixels tall; left at 393 pixels from the
		// right edge and right at 28 make it 365 pixels wide, so it stays in the top right corner.
		fd_buttonComposite.top = new FormAttachment(0, 10);
		fd_buttonComposite.right = new FormAttachment(100, -28);
		fd_buttonComposite.bottom = new FormAttachment(0, 55);
		fd_buttonComposite.left = new FormAttachment(100, -393);
		buttonComposite.setLayoutData(fd_buttonComposite);
		
		Button btnCreate = new Button(buttonComposite, SWT.NONE);
		// Buttons step by 81 pixels, 75 wide plus a 6-pixel gap, giving x = 10, 91, 172, 253;
		// Transfer is 102 wide and ends at 355, inside the 365-pixel bar.
		btnCreate.setBounds(10, 10, 75, 25);
		btnCreate.setText("Create");
		
		Button btnEdit = new Button(buttonComposite, SWT.NONE);
		btnEdit.setBounds(91, 10, 75, 25);
		btnEdit.setText("Edit");
		
		Button btnDelete = new Button(buttonComposite, SWT.NONE);
		btnDelete.setBounds(172, 10, 75, 25);
		btnDelete.setText("Delete");
		
		Button btnTransfer = new Button(buttonComposite, SWT.NONE);
		btnTransfer.setBounds(253, 10, 102, 25);
		btnTransfer.setText("Transfer(1.3.3)");
		
		Composite orderComposite = new Composite(shell, SWT.NONE);
		FormData fd_orderComposite = new FormData();
		fd_orderComposite.left = new FormAttachment(0, 28);
		// Shares the bar's right edge and starts 28 pixels from the left; its top is the bar's
		// bottom plus 6 and its bottom the bar's bottom plus 256, which gives a fixed height of
		// 250 pixels.
		fd_orderComposite.right = new FormAttachment(buttonComposite, 0, SWT.RIGHT);
		fd_orderComposite.bottom = new FormAttachment(buttonComposite, 256, SWT.BOTTOM);
		fd_orderComposite.top = new FormAttachment(buttonComposite, 6);
		orderComposite.setLayoutData(fd_orderComposite);
		
		Composite entryComposite = new Composite(shell, SWT.NONE);
		FormData fd_entryComposite = new FormData();
		fd_entryComposite.bottom = new FormAttachment(100, -22);
		// The entry area takes the height left between the order area's bottom plus 6 and 22
		// pixels above the shell's bottom; its left and right sides are filled in further down,
		// before the layout data is attached.
		fd_entryComposite.top = new FormAttachment(orderComposite, 6);
		
		orderTable = new Table(orderComposite, SWT.BORDER | SWT.FULL_SELECTION);
		// With fixed bounds the table does not follow the composite's size; it ends at y = 240,
		// inside the 250-pixel-high order area.
		orderTable.setBounds(10, 10, 1198, 230);
		orderTable.setHeaderVisible(true);
		orderTable.setLinesVisible(true);
		
		TableColumn tblclmnOrderid = new TableColumn(orderTable, SWT.CENTER);
		tblclmnOrderid.setWidth(160);
		tblclmnOrderid.setText("Order (ID)");
		
		TableColumn tblclmnAcqmethod = new TableColumn(orderTable, SWT.NONE);
		tblclmnAcqmethod.setWidth(160);
		tblclmnAcqmethod.setText("Acq_method");
		
		TableColumn tblclmnBibcount = new TableColumn(orderTable, SWT.NONE);
		tblclmnBibcount.setWidth(160);
		tblclmnBibcount.setText("Bib_Count");
		
		TableColumn tblclmnVenderid = new TableColumn(orderTable, SWT.NONE);
		tblclmnVenderid.setWidth(160);
		tblclmnVenderid.setText("Vender (ID)");
		
		TableColumn tblclmnFundid = new TableColumn(orderTable, SWT.NONE);
		tblclmnFundid.setWidth(160);
		tblclmnFundid.setText("Fund (ID)");
		
		TableColumn tblclmnStatus = new TableColumn(orderTable, SWT.NONE);
		tblclmnStatus.setWidth(160);
		tblclmnStatus.setText("Status");
		
		TableColumn tblclmnNote = new TableColumn(orderTable, SWT.NONE);
		// The column widths add up to six times 160 plus 233 = 1193, just under the 1198-pixel
		// table width.
		tblclmnNote.setWidth(233);
		tblclmnNote.setText("Note");
		
		TableItem tableItem = new TableItem(orderTable, SWT.NONE);
		// setText with an array fills columns from the left; these rows give six values for seven
		// columns, so Note stays empty.
		tableItem.setText(new String[] {"2554 (101)", "buy", "330", ".  (104)", "2554 (9)", "paid"});
		
		TableItem tableItem_1 = new TableItem(orderTable, SWT.NONE);
		tableItem_1.setText(new String[] {"2554 (102)", "contribute", "30", "LM (13)", "-", "finished"});
		
		TableItem tableItem_2 = new TableItem(orderTable, SWT.NONE);
		tableItem_2.setText(new String[] {"2555 (117)", "buy", "1200", ".  (56)", "2555 (10)", "ordered"});
		
		fd_entryComposite.left = new FormAttachment(0, 28);
		fd_entryComposite.right = new FormAttachment(100, -28);
		// Attached only now, once all four sides of the entry area are set; left and right repeat
		// the 28-pixel margins of the order area.
		entryComposite.setLayoutData(fd_entryComposite);
		
		entryTable = new Table(entryComposite, SWT.BORDER | SWT.FULL_SELECTION);
		// Uses the same fixed-bounds rule as the order table, at 380 pixels tall.
		entryTable.setBounds(10, 10, 1198, 380);
		entryTable.setHeaderVisible(true);
		entryTable.setLinesVisible(true);
		
		TableColumn tblclmnEntryid = new TableColumn(entryTable, SWT.NONE);
		tblclmnEntryid.setWidth(80);
		tblclmnEntryid.setText("EntryId");
		
		TableColumn tblclmnTitleAuthor = new TableColumn(entryTable, SWT.NONE);
		tblclmnTitleAuthor.setWidth(300);
		tblclmnTitleAuthor.setText("Title / Author (Bibid)");
		
		TableColumn tblclmnIsbnIssn = new TableColumn(entryTable, SWT.NONE);
		tblclmnIsbnIssn.setWidth(110);
		tblclmnIsbnIssn.setText("ISBN / ISSN");
		
		TableColumn tblclmnPubtype = new TableColumn(entryTable, SWT.NONE);
		tblclmnPubtype.setWidth(110);
		tblclmnPubtype.setText("Pub_type");
		
		TableColumn tblclmnSumprice = new TableColumn(entryTable, SWT.NONE);
		tblclmnSumprice.setWidth(110);
		tblclmnSumprice.setText("sum_price");
		
		TableColumn tblclmncpyIss = new TableColumn(entryTable, SWT.NONE);
		tblclmncpyIss.setWidth(110);
		tblclmncpyIss.setText("#cpy / iss");
		
		TableColumn tblclmnOrdertype = new TableColumn(entryTable, SWT.NONE);
		tblclmnOrdertype.setWidth(110);
		tblclmnOrdertype.setText("order_type");
		
		TableColumn tblclmnStatus_1 = new TableColumn(entryTable, SWT.NONE);
		tblclmnStatus_1.setWidth(110);
		tblclmnStatus_1.setText("Status");
		
		TableColumn tblclmnNote_1 = new TableColumn(entryTable, SWT.NONE);
		tblclmnNote_1.setWidth(153);
		// The widths sum to 80 + 300 + six times 110 + 153 = 1193, the same total as the order
		// table.
		tblclmnNote_1.setText("Note");
		
		TableItem tableItem_3 = new TableItem(entryTable, SWT.NONE);
		// Eight values for nine columns leave Note blank on the first three rows; the later rows
		// give all nine.
		tableItem_3.setText(new String[] {"1", "The Third Wheel / Jeff Kinney (1133047)", "-", "book", "210.00", "1", "", "i-inactive"});
		
		TableItem tableItem_4 = new TableItem(entryTable, SWT.NONE);
		tableItem_4.setText(new String[] {"2", "LEGO Ninjago : .. / DK Publishing", "-", "book", "1400.00", "4", "", "a-active"});
		
		TableItem tableItem_5 = new TableItem(entryTable, SWT.NONE);
		tableItem_5.setText(new String[] {"3", "National Geographic (1133048)", "-", "serials", "80.00", "12", "", "a-active"});
		
		TableItem tableItem_6 = new TableItem(entryTable, SWT.NONE);
		tableItem_6.setText(new String[] {"4", "...", "-", "...", "...", "...", "...", "...", "..."});
		
		TableItem tableItem_7 = new TableItem(entryTable, SWT.NONE);
		tableItem_7.setText(new String[] {"5", "...", "-", "...", "...", "...", "...", "...", "..."});
		
		TableItem tableItem_8 = new TableItem(entryTable, SWT.NONE);
		tableItem_8.setText(new String[] {"6", "...", "-", "...", "...", "...", "...", "...", "..."});
		
		TableItem tableItem_9 = new TableItem(entryTable, SWT.NONE);
		tableItem_9.setText(new String[] {"7", "...", "-", "...", "...", "...", "...", "...", "..."});
		
		TableItem tableItem_10 = new TableItem(entryTable, SWT.NONE);
		tableItem_10.setText(new String[] {"8", "...", "-", "...", "...", "...", "...", "...", "..."});
	}

}
