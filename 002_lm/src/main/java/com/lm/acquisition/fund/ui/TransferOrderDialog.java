/*
 * Lists the purchase orders that FundManagementWorkFlow returns for a fund and fiscal year, lets
 * the user tick any of them, and returns the ticked PO ids. open builds the shell, which loads the
 * rows, then runs the SWT event loop until the shell is disposed and returns result. Each row
 * carries its PO id as text in column 1. OK reads the ids back from that text, not from the
 * records.
 */
package com.lm.acquisition.fund.ui;

import com.lm.acquisition.common.VendorOperator;
import com.lm.acquisition.common.record.PORecord;
import com.lm.acquisition.common.record.VendorRecord;
import com.lm.acquisition.fund.FundManagementWorkFlow;
import com.lm.common.config.ConfigGui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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

public class TransferOrderDialog extends Dialog {

	/**
	 * Empty unless OK is pressed. OK then adds the ticked PO ids in table order, so Cancel,
	 * closing the window, or OK with nothing ticked all give an empty list.
	 */
	protected ArrayList<Integer> result = new ArrayList<Integer>();
	protected Shell shell;
	private Table tbl;
	/**
	 * Both ids are passed unchanged to retrievePORecord in load.
	 */
	private int fundId = -1;
	private int fiscalId = -1;

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param style
	 */
	public TransferOrderDialog(Shell parent, int style, int fundId, int fiscalId) {
		super(parent, style);
		this.fundId = fundId;
		this.fiscalId = fiscalId;
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public ArrayList<Integer> open() {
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
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize(600, 400);
		shell.setText("Order list");
		shell.setLayout(new FormLayout());

		// CHECK puts a tick box in the first column of every row, which is why the Select column
		// gets no text. Rows are still created up front in fillerTable rather than on demand.
		tbl = new Table(shell, SWT.BORDER | SWT.CHECK | SWT.FULL_SELECTION | SWT.SINGLE | SWT.VIRTUAL);
		FormData fd_tbl = new FormData();
		fd_tbl.top = new FormAttachment(0, 5);
		fd_tbl.left = new FormAttachment(0, 5);
		fd_tbl.right = new FormAttachment(100, -5);
		fd_tbl.bottom = new FormAttachment(100, -34);
		tbl.setLayoutData(fd_tbl);
		tbl.setLinesVisible(true);
		tbl.setHeaderVisible(true);

		TableColumn select = new TableColumn(tbl, SWT.NONE);
		select.setAlignment(SWT.CENTER);
		select.setWidth(50);
		select.setText("Select");

		TableColumn orderid = new TableColumn(tbl, SWT.NONE);
		orderid.setWidth(120);
		orderid.setText("PO Id");

		TableColumn vendorName = new TableColumn(tbl, SWT.NONE);
		vendorName.setWidth(400);
		vendorName.setText("Vendor Name");

		Button btnAll = new Button(shell, SWT.NONE);
		FormData fd_btnAll = new FormData();
		fd_btnAll.top = new FormAttachment(tbl, 5);
		fd_btnAll.left = new FormAttachment(0, 5);
		fd_btnAll.bottom = new FormAttachment(100, -5);
		btnAll.setLayoutData(fd_btnAll);
		btnAll.setText("Select All");

		Button btnDeselect = new Button(shell, SWT.NONE);
		FormData fd_btnDeselect = new FormData();
		fd_btnDeselect.top = new FormAttachment(tbl, 5);
		fd_btnDeselect.left = new FormAttachment(btnAll, 5, SWT.RIGHT);
		fd_btnDeselect.bottom = new FormAttachment(100, -5);
		btnDeselect.setLayoutData(fd_btnDeselect);
		btnDeselect.setText("Deselect All");

		Button btnCancel = new Button(shell, SWT.NONE);
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.top = new FormAttachment(tbl, 5);
		fd_btnCancel.right = new FormAttachment(100, -5);
		fd_btnCancel.bottom = new FormAttachment(100, -5);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Cancel");

		Button btnOk = new Button(shell, SWT.NONE);
		FormData fd_btnOk = new FormData();
		fd_btnOk.top = new FormAttachment(tbl, 5);
		fd_btnOk.right = new FormAttachment(btnCancel, -5, SWT.LEFT);
		fd_btnOk.bottom = new FormAttachment(100, -5);
		btnOk.setLayoutData(fd_btnOk);
		btnOk.setText("OK");

		// LISTENER
		btnAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only the tick boxes change; the row selection is left as it was.
				for (int i = 0; i < tbl.getItemCount(); i++) {
					tbl.getItem(i).setChecked(true);
				}
			}
		});

		btnDeselect.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				for (int i = 0; i < tbl.getItemCount(); i++) {
					tbl.getItem(i).setChecked(false);
				}
			}
		});

		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});

		btnOk.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				for (int i = 0; i < tbl.getItemCount(); i++) {
					// Column 1 holds String.valueOf of the PO id, so parsing it returns the same
					// number. For example, a row showing 1024 adds 1024.
					if (tbl.getItem(i).getChecked() == true) {
						result.add(Integer.parseInt(tbl.getItem(i).getText(1)));
					}
				}
				shell.close();
			}
		});

		// Rows are loaded only after the table and its columns exist, since each TableItem is
		// created in tbl.
		load();
		ConfigGui.setControlProperties(shell);
	}

	/**
	 * Fetches the records for fundId and fiscalId and hands them to fillerTable.
	 */
	private void load() {
		FundManagementWorkFlow fundMngWorkFlow = new FundManagementWorkFlow();
		ArrayList<PORecord> poRecords = fundMngWorkFlow
				.retrievePORecord(fundId, fiscalId);
		fillerTable(poRecords);
	}

	private void fillerTable(
			ArrayList<PORecord> poRecords) {
		// Each record adds its own row. The map entry is read straight after it is put, so a
		// repeated PO id still gets its own texts, and only the map keeps the later item.
		Map<String, TableItem> tableItemName = new HashMap<String, TableItem>();
		for (int i = 0; i < poRecords.size(); i++) {
			String itemName = String.valueOf(poRecords.get(i).getPOId());
			tableItemName.put(itemName, new TableItem(tbl, SWT.NONE));
			tableItemName.get(itemName).setText(1, itemName);
			// Looks up one vendor per order by the record's vendor id; column 2 shows that
			// vendor's name.
			VendorRecord venRec = VendorOperator.getVendor(poRecords.get(i)
					.getVenId());
			tableItemName.get(itemName).setText(2, venRec.getName());
		}
	}
}
