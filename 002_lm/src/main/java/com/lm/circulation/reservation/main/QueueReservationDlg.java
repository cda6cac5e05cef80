/*
 * Shows a list of queue records in a resizable, non-modal dialog with three sortable columns.
 * Unlike OutstandingReservationDlg, its widgets are built inside open() rather than in the
 * constructor, so each call to open() creates a new shell. open() then runs an event loop until
 * the shell is disposed and returns result, which the constructor sets to false.
 */
package com.lm.circulation.reservation.main;

import com.lm.common.lmoperator.TableSortColumn;
import com.lm.common.lmoperator.view.TableOperator;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class QueueReservationDlg extends Dialog {
	/**
	 * Same list is given to the sorter and to the table's data listener, so sorting reorders the
	 * rows the table draws.
	 */
	protected ArrayList<QueueReserveRecord> input;
	protected Object result;
	protected Shell shlCheckQueueReserve;
	private Table table;

	/**
	 * Create the dialog.
	 */
	public QueueReservationDlg(Shell parent, ArrayList<QueueReserveRecord> list) {
		super(parent, SWT.NONE);
		input = list;
		result = false;
	}

	/**
	 * Open the dialog.
	 */
	public Object open() {
		createContents();
		shlCheckQueueReserve.open();
		shlCheckQueueReserve.layout();
		Display display = getParent().getDisplay();
		while (!shlCheckQueueReserve.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		// Without APPLICATION_MODAL, other windows of the application still take input while this
		// dialog's loop runs.
		shlCheckQueueReserve = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.MAX | SWT.RESIZE);
		shlCheckQueueReserve.setSize(500, 362);
		shlCheckQueueReserve.setText("Check Queue Hold");
		shlCheckQueueReserve.setLayout(new FormLayout());

		table = new Table(shlCheckQueueReserve, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		FormData fd_table = new FormData();
		// Each edge is inset 5 px from the shell, so the table fills the window and grows with it.
		fd_table.top = new FormAttachment(0, 5);
		fd_table.bottom = new FormAttachment(100, -5);
		fd_table.left = new FormAttachment(0, 5);
		fd_table.right = new FormAttachment(100, -5);
		table.setLayoutData(fd_table);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		TableColumn tblclmnId = new TableColumn(table, SWT.RIGHT);
		tblclmnId.setWidth(70);
		tblclmnId.setText("ID");

		TableColumn tblclmnTitle = new TableColumn(table, SWT.LEFT);
		tblclmnTitle.setWidth(315);
		tblclmnTitle.setText("TITLE");

		TableColumn tblclmnNumberOfReserved = new TableColumn(table, SWT.RIGHT);
		tblclmnNumberOfReserved.setWidth(85);
		tblclmnNumberOfReserved.setText("# of hold");

		// Rows start sorted by the title column.
		TableSortColumn	sort = TableSortColumn.prepareSortTable(table, tblclmnTitle);
		sort.setColumnText(tblclmnTitle);
		// The count column sorts as numbers, while the title column sorts as text.
		sort.setColumnDigit(tblclmnNumberOfReserved);
		TableOperator.addListenerSetData(table,input);
		// Setting 0 before the real size makes the virtual table ask for every row from the input
		// list.
		table.setItemCount(0);
		table.setItemCount(input.size());
	}
}
