/*
 * A standalone program that times how long a virtual SWT table takes to accept 10000 rows. Row
 * text is produced lazily by a SetData listener rather than stored up front. column1 is handed to
 * TableSortColumn, with messages printed when a sort begins and ends. A button sets the item count
 * and reports the elapsed milliseconds in a label.
 */
package com.lm.common.recordmanager.recordeditor.summary.common.test;

import com.lm.common.lmoperator.TableSortColumn;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class TestVirtualTable {

	/**
	 * The number of rows the button requests.
	 */
	static final int COUNT = 10000;

	public static void main(String[] args) {
		Display display = new Display();
		final Shell shell = new Shell(display);
		shell.setLayout(new RowLayout(SWT.VERTICAL));
		final Table table = new Table(shell, SWT.VIRTUAL | SWT.BORDER);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		TableColumn column1 = new TableColumn(table, SWT.NONE);
		column1.setWidth(200);
		column1.setText("column1");
		TableColumn column2 = new TableColumn(table, SWT.NONE);
		column2.setWidth(200);
		column2.setText("column2");
		
		TableSortColumn tableSortColumn = TableSortColumn.prepareSortTable(
				table, column1);
		tableSortColumn.setColumnDigit(column1);
		tableSortColumn
				.addSortListener(new TableSortColumn.TableSortColumnAdapter() {

					public void sortBegin() {
						System.out.println("begin sort");
					}

					public void sortDone() {
						System.out.println("end sort");
					}
				});
		
		// Because the table is SWT.VIRTUAL, SetData fires only when a row first needs its content,
		// and the text is derived from the row's position. For example, row index 0 shows "1" and
		// "Item 1".
		table.addListener(SWT.SetData, new Listener() {
			public void handleEvent(Event event) {
				TableItem item = (TableItem) event.item;
				int index = table.indexOf(item);
				item.setText(0, "" + (index+1));
				item.setText(1, "Item " + (index+1));
			}
		});
		table.setLayoutData(new RowData(600, 200));
		
		final Button button = new Button(shell, SWT.PUSH);
		button.setText("Add Items");
		final Label label = new Label(shell, SWT.NONE);
		button.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				long t1 = System.currentTimeMillis();
				// The timing covers only setting the count; the SetData calls made later while
				// rows are painted fall outside t1..t2.
				table.setItemCount(COUNT);
				long t2 = System.currentTimeMillis();
				label.setText("Items: " + COUNT + ", Time: " + (t2 - t1)
						+ " (ms)");
				// Relayout so the label is resized to fit its new text.
				shell.layout();
			}
		});
		shell.pack();
		shell.open();
		// The event loop runs until the window is closed, and only then is the display disposed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}

}
