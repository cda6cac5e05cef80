/*
 * Lays out an invoice panel: a six-column table filling most of the composite, with a row of
 * buttons above it at the top right. FormLayout chains each button to its right-hand neighbour, so
 * from right to left they run History, Paid, Delete, Edit, New, each 6 pixels apart. The table
 * hangs below History and stretches down to 10 pixels from the bottom and across from 10 pixels on
 * the left.
 */
package com.lm.acquisition.order.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class InvoiceComposite extends Composite {
	private Table table;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public InvoiceComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());
		
		// Only left and bottom are set now; right and top wait until the History button exists,
		// because a FormAttachment to a control needs that control.
		table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
		FormData fd_table = new FormData();
		fd_table.left = new FormAttachment(0, 10);
		fd_table.bottom = new FormAttachment(100, -10);
		table.setLayoutData(fd_table);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		TableColumn tblclmnNo = new TableColumn(table, SWT.NONE);
		tblclmnNo.setWidth(64);
		tblclmnNo.setText("No.");
		
		TableColumn tblclmnListOf = new TableColumn(table, SWT.NONE);
		tblclmnListOf.setWidth(139);
		tblclmnListOf.setText("List of");
		
		TableColumn tblclmnDate = new TableColumn(table, SWT.NONE);
		tblclmnDate.setWidth(94);
		tblclmnDate.setText("Date");
		
		TableColumn tblclmnTotal = new TableColumn(table, SWT.NONE);
		tblclmnTotal.setWidth(85);
		tblclmnTotal.setText("Total");
		
		TableColumn tblclmnPaid = new TableColumn(table, SWT.NONE);
		tblclmnPaid.setWidth(78);
		tblclmnPaid.setText("Paid");
		
		TableColumn tblclmnBalance = new TableColumn(table, SWT.NONE);
		tblclmnBalance.setWidth(120);
		tblclmnBalance.setText("Balance");
		
		Button btnHistory = new Button(this, SWT.NONE);
		// The table's right edge lines up with History's right edge, which is 10 pixels from the
		// composite's right, and its top sits 6 pixels under History, so the table widens and
		// narrows with the composite.
		fd_table.right = new FormAttachment(btnHistory, 0, SWT.RIGHT);
		fd_table.top = new FormAttachment(btnHistory, 6);
		FormData fd_btnHistory = new FormData();
		fd_btnHistory.top = new FormAttachment(0, 10);
		fd_btnHistory.right = new FormAttachment(100, -10);
		btnHistory.setLayoutData(fd_btnHistory);
		// The ampersand makes the following letter the button's keyboard mnemonic.
		btnHistory.setText("&History");
		
		Button btnPaid = new Button(this, SWT.NONE);
		FormData fd_btnPaid = new FormData();
		fd_btnPaid.top = new FormAttachment(btnHistory, 0, SWT.TOP);
		fd_btnPaid.right = new FormAttachment(btnHistory, -6);
		btnPaid.setLayoutData(fd_btnPaid);
		btnPaid.setText("&Paid");
		
		Button btnDelete = new Button(this, SWT.NONE);
		FormData fd_btnDelete = new FormData();
		// Delete and Edit are placed by their bottom edge, 6 pixels above the table, which is
		// exactly History's bottom, while Paid and New align to History's top; both ways put every
		// button on the same row.
		fd_btnDelete.bottom = new FormAttachment(table, -6);
		fd_btnDelete.right = new FormAttachment(btnPaid, -6);
		btnDelete.setLayoutData(fd_btnDelete);
		btnDelete.setText("&Delete");
		
		Button btnEdit = new Button(this, SWT.NONE);
		FormData fd_btnEdit = new FormData();
		fd_btnEdit.bottom = new FormAttachment(table, -6);
		fd_btnEdit.right = new FormAttachment(btnDelete, -6);
		btnEdit.setLayoutData(fd_btnEdit);
		btnEdit.setText("&Edit");
		
		Button btnNew = new Button(this, SWT.NONE);
		FormData fd_btnNew = new FormData();
		fd_btnNew.top = new FormAttachment(btnHistory, 0, SWT.TOP);
		fd_btnNew.right = new FormAttachment(btnEdit, -6);
		btnNew.setLayoutData(fd_btnNew);
		btnNew.setText("&New");
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
