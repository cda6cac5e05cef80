/*
 * Builds and runs a dialog for assembling an order from two tables of entries, the upper one
 * headed "Suggested Entries" and the lower one "Prepared Entries". Each table is filled with fixed
 * rows. Tool buttons sit above the tables, and order-level and OK/Cancel buttons sit below them.
 * open() first calls createContents() to build the whole widget tree on a new shell. It then shows
 * the shell and pumps the parent display's events until that shell is disposed, and only then
 * returns the result field. Every widget is placed with absolute setBounds coordinates and no
 * layout manager, so moving one block means shifting the blocks below it by hand.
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

public class Ordering_Add_Entry extends Dialog {

	/**
	 * Value handed back by open(), read only after the dialog's shell has been disposed.
	 */
	protected Object result;
	/**
	 * Replaced by a new shell on every createContents() call; open() dereferences it straight
	 * afterwards, so createContents() must run first.
	 */
	protected Shell shell;
	/**
	 * Kept as fields, unlike the buttons, so the two tables stay reachable after createContents()
	 * returns.
	 */
	private Table suggestedTable;
	private Table preparedTable;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public Ordering_Add_Entry(Shell parent, int style) {
		super(parent, style);
		// The title is stored on the Dialog and copied onto the shell by getText() in
		// createContents(), so it must be set before open() is called.
		setText("Create / Edit Order");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		// The contents are built before the shell is shown, so the window never appears empty;
		// layout() runs after opening.
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// This loop blocks the caller until the shell is disposed, for example by closing its
		// window. When readAndDispatch() finds no queued event it returns false, and sleep() then
		// waits for the next event instead of spinning the CPU.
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
		// The shell is a child of the parent shell and carries the style bits given to the
		// constructor. The 1024x768 size includes the window trim.
		shell = new Shell(getParent(), getStyle());
		shell.setSize(1024, 768);
		shell.setText(getText());
		
		// Blocks stack down the shell at y = previous y + height + 6. Traced: 10, then 10+45+6 =
		// 61, then 61+270+6 = 337, then 337+270+6 = 613, then 613+45+6 = 664.
		Composite toolBlockComposite = new Composite(shell, SWT.NONE);
		toolBlockComposite.setBounds(10, 10, 998, 45);
		
		// The tool buttons are 150 px wide with a 6 px gap between them, giving x = 10, 166, 322.
		Button btnLoadSuggestedList = new Button(toolBlockComposite, SWT.NONE);
		btnLoadSuggestedList.setBounds(10, 10, 150, 25);
		btnLoadSuggestedList.setText("Load Suggested List");
		
		Button btnAddBibliographic = new Button(toolBlockComposite, SWT.NONE);
		btnAddBibliographic.setBounds(166, 10, 150, 25);
		btnAddBibliographic.setText("Add Bibliographic");
		
		Button btnCreateBibliographic = new Button(toolBlockComposite, SWT.NONE);
		btnCreateBibliographic.setBounds(322, 10, 150, 25);
		btnCreateBibliographic.setText("Create Bibliographic");
		
		Composite leftBlockComposite2 = new Composite(shell, SWT.BORDER);
		leftBlockComposite2.setBounds(10, 61, 998, 270);
		
		Label lblSuggestedEntries = new Label(leftBlockComposite2, SWT.NONE);
		lblSuggestedEntries.setBounds(10, 10, 150, 15);
		lblSuggestedEntries.setText("Suggested Entries");
		
		// FULL_SELECTION highlights the whole row rather than only the first cell.
		suggestedTable = new Table(leftBlockComposite2, SWT.BORDER | SWT.FULL_SELECTION);
		suggestedTable.setBounds(10, 31, 800, 209);
		suggestedTable.setHeaderVisible(true);
		suggestedTable.setLinesVisible(true);
		
		// The column widths 250+100+120+100+200 add up to 770, which fits inside the 800 px table
		// without a horizontal scroll.
		TableColumn tableColumn8 = new TableColumn(suggestedTable, SWT.NONE);
		tableColumn8.setWidth(250);
		tableColumn8.setText("Title");
		
		TableColumn tableColumn9 = new TableColumn(suggestedTable, SWT.NONE);
		tableColumn9.setWidth(100);
		tableColumn9.setText("Author");
		
		TableColumn tableColumn10 = new TableColumn(suggestedTable, SWT.NONE);
		tableColumn10.setWidth(120);
		tableColumn10.setText("ISBN / ISSN");
		
		TableColumn tableColumn11 = new TableColumn(suggestedTable, SWT.NONE);
		tableColumn11.setWidth(100);
		tableColumn11.setText("#Suggest");
		
		TableColumn tableColumn12 = new TableColumn(suggestedTable, SWT.NONE);
		tableColumn12.setWidth(200);
		tableColumn12.setText("Status");
		
		// setText(String[]) fills the cells in column order, so the five strings map to Title,
		// Author, ISBN / ISSN, #Suggest and Status.
		TableItem tableItem8 = new TableItem(suggestedTable, SWT.NONE);
		tableItem8.setText(new String[] {"Ant", "Bee", "0-59-600-609-8", "10", "n-new request"});
		
		TableItem tableItem9 = new TableItem(suggestedTable, SWT.NONE);
		tableItem9.setText(new String[] {"Naruto", "Jay", "1-42-154942-5", "1", "n-new request"});
		
		TableItem tableItem10 = new TableItem(suggestedTable, SWT.NONE);
		tableItem10.setText(new String[] {"CS 1.6 Guide", "Noon", "0-68-808777-9", "58", "r-read but not processed"});
		
		// x = 816 is the table's right edge (10+800) plus a 6 px gap. y = 200 with height 40 ends
		// at 240, which lines up with the table's bottom edge at 31+209.
		Button btnAddButton = new Button(leftBlockComposite2, SWT.NONE);
		btnAddButton.setBounds(816, 200, 40, 40);
		btnAddButton.setText("+");
		
		Composite leftBlockComposite = new Composite(shell, SWT.BORDER);
		leftBlockComposite.setBounds(10, 337, 998, 270);
		
		Label lblPreparedEntries = new Label(leftBlockComposite, SWT.NONE);
		lblPreparedEntries.setBounds(10, 10, 150, 15);
		lblPreparedEntries.setText("Prepared Entries");
		
		preparedTable = new Table(leftBlockComposite, SWT.BORDER | SWT.FULL_SELECTION);
		preparedTable.setBounds(10, 31, 800, 209);
		preparedTable.setHeaderVisible(true);
		preparedTable.setLinesVisible(true);
		
		// The seven widths add up to 60+200+100+100+80+150+100 = 790, within the 800 px table.
		TableColumn tableColumn = new TableColumn(preparedTable, SWT.NONE);
		tableColumn.setWidth(60);
		tableColumn.setText("Biblid");
		
		TableColumn tableColumn1 = new TableColumn(preparedTable, SWT.NONE);
		tableColumn1.setWidth(200);
		tableColumn1.setText("Title");
		
		TableColumn tableColumn2 = new TableColumn(preparedTable, SWT.NONE);
		tableColumn2.setWidth(100);
		tableColumn2.setText("Author");
		
		TableColumn tableColumn3 = new TableColumn(preparedTable, SWT.NONE);
		tableColumn3.setWidth(100);
		tableColumn3.setText("ISBN / ISSN");
		
		TableColumn tableColumn4 = new TableColumn(preparedTable, SWT.NONE);
		tableColumn4.setWidth(80);
		tableColumn4.setText("#Suggest");
		
		TableColumn tableColumn5 = new TableColumn(preparedTable, SWT.NONE);
		tableColumn5.setWidth(150);
		tableColumn5.setText("Status");
		
		TableColumn tableColumn6 = new TableColumn(preparedTable, SWT.NONE);
		tableColumn6.setWidth(100);
		tableColumn6.setText("Note");
		
		// Only six strings are given for seven columns, so they fill Biblid through Status and the
		// Note cell is left blank.
		TableItem tableItem = new TableItem(preparedTable, SWT.NONE);
		tableItem.setText(new String[] {"-", "Go slim!", "Pim", "7777-7777", "2", "r-read but not processed"});
		
		Button btnRemoveButton = new Button(leftBlockComposite, SWT.NONE);
		btnRemoveButton.setBounds(816, 200, 40, 40);
		btnRemoveButton.setText("-");
		
		Composite toolBlockComposite2 = new Composite(shell, SWT.NONE);
		toolBlockComposite2.setBounds(10, 613, 998, 45);
		
		// This row is right-aligned inside the 998 px block: 868+120 = 988 leaves a 10 px margin,
		// and each earlier button sits 126 px (120 width plus a 6 gap) further left.
		Button btnCalcel = new Button(toolBlockComposite2, SWT.NONE);
		btnCalcel.setBounds(868, 10, 120, 25);
		btnCalcel.setText("Calcel");
		
		Button btnMergeOrder = new Button(toolBlockComposite2, SWT.NONE);
		btnMergeOrder.setBounds(742, 10, 120, 25);
		btnMergeOrder.setText("Merge Order");
		
		Button btnSeparateOrder = new Button(toolBlockComposite2, SWT.NONE);
		btnSeparateOrder.setBounds(616, 10, 120, 25);
		btnSeparateOrder.setText("Separate Order");
		
		Button btnCreateOrder = new Button(toolBlockComposite2, SWT.NONE);
		btnCreateOrder.setBounds(490, 10, 120, 25);
		btnCreateOrder.setText("Create Order");
		
		Button btnCreateOfferList = new Button(toolBlockComposite2, SWT.NONE);
		btnCreateOfferList.setBounds(364, 10, 120, 25);
		btnCreateOfferList.setText("Create Offer List");
		
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setBounds(10, 664, 998, 45);
		
		// Cancel ends at 913+75 = 988, the same 10 px right margin as the row above. OK sits one
		// 81 px step to its left, at x = 832.
		Button cancelButton = new Button(composite, SWT.NONE);
		cancelButton.setBounds(913, 10, 75, 25);
		cancelButton.setText("Cancel");
		
		Button okButton = new Button(composite, SWT.NONE);
		okButton.setBounds(832, 10, 75, 25);
		okButton.setText("OK");

	}
}
