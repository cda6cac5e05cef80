/*
 * Shows a window listing orders in a three-column table with OK and Cancel buttons beneath it.
 * open() builds the widgets, opens the shell and runs its own event loop. It returns only once the
 * shell is disposed, so the caller blocks until the window closes.
 */
package com.lm.acquisition.order.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class OrderListDialog extends Dialog {
	/**
	 * Returned by open() exactly as it stands once the shell is gone.
	 */
	protected Object result;
	protected Shell shlOrdersList;
	private Table tbl;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public OrderListDialog(Shell parent, int style) {
		super(parent, style);
		// This text does not become the window title; createContents gives the shell its own
		// title.
		setText("SWT Dialog");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		createContents();
		shlOrdersList.open();
		shlOrdersList.layout();
		Display display = getParent().getDisplay();
		// readAndDispatch handles one pending event; when none is waiting, sleep idles the thread
		// until the next one arrives, so the loop does not spin.
		while (!shlOrdersList.isDisposed()) {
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
		shlOrdersList = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.MIN);
		shlOrdersList.setSize(450, 300);
		shlOrdersList.setText("Order's list");
		shlOrdersList.setLayout(new FormLayout());
		
		// SWT.VIRTUAL tables are normally filled on demand through a SetData listener, but the
		// three rows below are created with their text set up front.
		tbl = new Table(shlOrdersList, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE | SWT.VIRTUAL);
		FormData fd_tbl = new FormData();
		fd_tbl.top = new FormAttachment(0, 5);
		fd_tbl.left = new FormAttachment(0, 5);
		fd_tbl.right = new FormAttachment(100, -5);
		// The 34 pixels left under the table hold the button row, which runs from 5 pixels below
		// the table to 5 pixels above the shell's bottom edge.
		fd_tbl.bottom = new FormAttachment(100, -34);
		tbl.setLayoutData(fd_tbl);
		tbl.setLinesVisible(true);
		tbl.setHeaderVisible(true);
		
		TableColumn orderid = new TableColumn(tbl, SWT.NONE);
		orderid.setWidth(100);
		orderid.setText("Order Id");
		
		TableColumn title = new TableColumn(tbl, SWT.NONE);
		title.setWidth(200);
		title.setText("Title");
		
		TableColumn vendor = new TableColumn(tbl, SWT.NONE);
		vendor.setWidth(110);
		vendor.setText("Vendor");
		
		TableItem a = new TableItem(tbl, SWT.NONE);
		a.setText(0, "100000");
		a.setText(1, "test1");
		a.setText(2, "A");
		
		TableItem b = new TableItem(tbl, SWT.NONE);
		b.setText(0, "100001");
		b.setText(1, "test2");
		b.setText(2, "B");
		
		TableItem c = new TableItem(tbl, SWT.NONE);
		c.setText(0, "100002");
		c.setText(1, "test3");
		c.setText(2, "C");
		
		
		Button btnCancel = new Button(shlOrdersList, SWT.NONE);
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.top = new FormAttachment(tbl, 5);
		fd_btnCancel.right = new FormAttachment(100, -5);
		fd_btnCancel.bottom = new FormAttachment(100, -5);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Cancel");
		
		Button btnOk = new Button(shlOrdersList, SWT.NONE);
		FormData fd_btnOk = new FormData();
		fd_btnOk.top = new FormAttachment(tbl, 5);
		// OK sits 5 pixels to the left of Cancel, which is pinned 5 pixels from the right edge.
		fd_btnOk.right = new FormAttachment(btnCancel, -5, SWT.LEFT);
		fd_btnOk.bottom = new FormAttachment(100, -5);
		btnOk.setLayoutData(fd_btnOk);
		btnOk.setText("OK");

	}
}
