/*
 * Runs a dialog that splits an order. A bordered upper block holds a "Current Order" table, a
 * lower block holds a "New Order" table, and each table is prefilled with fixed rows and paired
 * with a "+" or "-" button. OK and Cancel sit at the bottom. open() calls createContents() to
 * build everything on a fresh shell, shows it, and then blocks on the parent display's event loop
 * until that shell is disposed before returning result. All widgets use absolute bounds, and the
 * blocks are stacked at y = 10, 266 and 522, each 6 px below the previous block's bottom.
 */
package com.lm.acquisition.order.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class Ordering_Separating extends Dialog {

	protected Object result;
	protected Shell shell;
	/**
	 * Both tables are kept as fields, so they remain reachable after createContents() finishes;
	 * they are null before open().
	 */
	private Table currentTable;
	private Table newTable;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public Ordering_Separating(Shell parent, int style) {
		super(parent, style);
		// getText() copies this title onto the shell in createContents(), so it appears only if it
		// is set before open().
		setText("Separate Order (For non-paid order)");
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
		// The 1024x620 size includes the trim. The last block ends at 522+45 = 567.
		shell = new Shell(getParent(), getStyle());
		shell.setSize(1024, 620);
		shell.setText(getText());
		
		// Each bordered block is 998x250. The next block starts at 10+250+6 = 266.
		Composite currentComposite = new Composite(shell, SWT.BORDER);
		currentComposite.setBounds(10, 10, 998, 250);
		
		Label lblCurrentOrder = new Label(currentComposite, SWT.NONE);
		lblCurrentOrder.setBounds(10, 10, 150, 15);
		lblCurrentOrder.setText("Current Order - 2555 (118)");
		
		// This table is 205 px tall, so it ends at 31+205 = 236, which is 4 px higher than the
		// lower table.
		currentTable = new Table(currentComposite, SWT.BORDER | SWT.FULL_SELECTION);
		currentTable.setBounds(10, 31, 800, 205);
		currentTable.setHeaderVisible(true);
		currentTable.setLinesVisible(true);
		
		// The six widths add up to 200+150+100+100+150+80 = 780, within the 800 px table.
		TableColumn tableColumn8 = new TableColumn(currentTable, SWT.NONE);
		tableColumn8.setWidth(200);
		tableColumn8.setText("Title");
		
		TableColumn tableColumn9 = new TableColumn(currentTable, SWT.NONE);
		tableColumn9.setWidth(150);
		tableColumn9.setText("Author");
		
		TableColumn tableColumn10 = new TableColumn(currentTable, SWT.NONE);
		tableColumn10.setWidth(100);
		tableColumn10.setText("ISBN / ISSN");
		
		TableColumn tableColumn11 = new TableColumn(currentTable, SWT.NONE);
		tableColumn11.setWidth(100);
		tableColumn11.setText("#Suggest");
		
		TableColumn tableColumn12 = new TableColumn(currentTable, SWT.NONE);
		tableColumn12.setWidth(150);
		tableColumn12.setText("Status");
		
		TableColumn tableColumn13 = new TableColumn(currentTable, SWT.NONE);
		tableColumn13.setWidth(80);
		tableColumn13.setText("Note");
		
		// Five strings are given for six columns, so Title through Status are filled and Note
		// stays blank; the same holds for every row in this dialog.
		TableItem tableItem8 = new TableItem(currentTable, SWT.NONE);
		tableItem8.setText(new String[] {"Go Slim!", "Pim", "7777-7777", "2", "r-read but not processed"});
		
		TableItem tableItem9 = new TableItem(currentTable, SWT.NONE);
		tableItem9.setText(new String[] {"Ant", "Bee", "2222-2222", "10", "n-new request"});
		
		// y = 196 with height 40 ends at 236, level with this table's bottom edge. x = 816 is the
		// table's right edge (810) plus 6.
		Button removeButton = new Button(currentComposite, SWT.NONE);
		removeButton.setBounds(816, 196, 40, 40);
		removeButton.setText("+");
		
		Composite newComposite = new Composite(shell, SWT.BORDER);
		newComposite.setBounds(10, 266, 998, 250);
		
		Label lblNewOrder = new Label(newComposite, SWT.NONE);
		lblNewOrder.setBounds(10, 10, 100, 15);
		lblNewOrder.setText("New Order");
		
		// This table is 209 px tall, ending at 31+209 = 240 inside the 250 px block.
		newTable = new Table(newComposite, SWT.BORDER | SWT.FULL_SELECTION);
		newTable.setBounds(10, 31, 800, 209);
		newTable.setHeaderVisible(true);
		newTable.setLinesVisible(true);
		
		TableColumn tableColumn = new TableColumn(newTable, SWT.NONE);
		tableColumn.setWidth(200);
		tableColumn.setText("Title");
		
		TableColumn tableColumn1 = new TableColumn(newTable, SWT.NONE);
		tableColumn1.setWidth(150);
		tableColumn1.setText("Author");
		
		TableColumn tableColumn2 = new TableColumn(newTable, SWT.NONE);
		tableColumn2.setWidth(100);
		tableColumn2.setText("ISBN / ISSN");
		
		TableColumn tableColumn3 = new TableColumn(newTable, SWT.NONE);
		tableColumn3.setWidth(100);
		tableColumn3.setText("#Suggest");
		
		TableColumn tableColumn4 = new TableColumn(newTable, SWT.NONE);
		tableColumn4.setWidth(150);
		tableColumn4.setText("Status");
		
		TableColumn tableColumn5 = new TableColumn(newTable, SWT.NONE);
		tableColumn5.setWidth(80);
		tableColumn5.setText("Note");
		
		TableItem tableItem = new TableItem(newTable, SWT.NONE);
		tableItem.setText(new String[] {"Naruto", "Jay", "3333-4444", "1", "n-new request"});
		
		TableItem tableItem1 = new TableItem(newTable, SWT.NONE);
		tableItem1.setText(new String[] {"CS 1.6 Guid", "Noon", "4444-4444", "58", "r-read but not processed"});
		
		// y = 200 with height 40 ends at 240, which matches the lower table's 209 px height rather
		// than the upper one's.
		Button btnRemoveButton = new Button(newComposite, SWT.NONE);
		btnRemoveButton.setBounds(816, 200, 40, 40);
		btnRemoveButton.setText("-");
		
		Composite buttonComposite = new Composite(shell, SWT.NONE);
		buttonComposite.setBounds(10, 522, 998, 45);
		
		// Cancel ends at 913+75 = 988, which leaves a 10 px right margin in the 998 px block. OK
		// sits at 832, one 81 px step to the left.
		Button btnCancel = new Button(buttonComposite, SWT.NONE);
		btnCancel.setBounds(913, 10, 75, 25);
		btnCancel.setText("Cancel");
		
		Button okButton = new Button(buttonComposite, SWT.NONE);
		okButton.setBounds(832, 10, 75, 25);
		okButton.setText("OK");

	}
}
