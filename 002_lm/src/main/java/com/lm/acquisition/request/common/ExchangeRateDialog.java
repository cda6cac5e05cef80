/*
 * Shows a modal dialog that lists vendor price records in an editable two-column table and returns
 * them with rates read back from the second column. open indexes the vendors by id, builds the
 * widgets, fills the shared input list from that map and then runs the event loop until the shell
 * is disposed. The virtual table draws its rows from input through TableOperator's set-data
 * listener, so input must stay the same list object that listener was given. OK copies the parsed
 * rate cells into the records before closing, while Cancel sets input to null, so open returns
 * null.
 */
package com.lm.acquisition.request.common;

import com.lm.acquisition.common.record.PriceVendorRecord;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.BasicTableEditingControlFactory;
import com.lm.common.lmoperator.view.TableOperator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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

public class ExchangeRateDialog extends Dialog {
	/**
	 * Shared by the table's data listener, prepareData and the return value of open; refreshTable
	 * clears and refills this list rather than replacing it.
	 */
	private ArrayList<PriceVendorRecord> input = new ArrayList<PriceVendorRecord>();
	protected Shell shlExchangeRate;
	private Table table;
	private Button btnCancel;
	private Button btnOk;
	/**
	 * Vendor records keyed by vendor id. open sets this before createContents, which reads it
	 * through loadCurrency.
	 */
	private Map<Integer, PriceVendorRecord> vendors;
	/**
	 * Create the dialog.
	 * @param parent
	 */
	public ExchangeRateDialog(Shell parent) {
		super(parent, SWT.APPLICATION_MODAL | SWT.TITLE);
	}
	
	/**
	 * Records sharing a vendor id collapse to the last one, so the result can be shorter than the
	 * argument. Its order follows the HashMap's iteration, not the argument's order.
	 */
	public ArrayList<PriceVendorRecord> open(ArrayList<PriceVendorRecord> vendors) {

		Map<Integer,PriceVendorRecord> inputVendors = new HashMap<Integer, PriceVendorRecord>();
		for(int i=0; i<vendors.size(); i++) {
			inputVendors.put(vendors.get(i).getVenId(), vendors.get(i));
		}
		return open(inputVendors);
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public ArrayList<PriceVendorRecord> open(Map<Integer, PriceVendorRecord> vendors) {
		Display display = Display.getDefault();
		this.vendors = vendors;
		
		// createContents must run here, before the shell opens, because it also fills input and
		// the table from this.vendors.
		createContents();
		shlExchangeRate.open();
		shlExchangeRate.layout();
		// Blocks until OK or Cancel closes the shell, so the return below sees the final state of
		// input.
		while (!shlExchangeRate.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return input;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		shlExchangeRate = new Shell(getParent(), getStyle());
		shlExchangeRate.setSize(450, 300);
		shlExchangeRate.setText("Exchange Rate");
		shlExchangeRate.setLayout(new FormLayout());
		
		// With SWT.VIRTUAL, rows are requested on demand by the set-data listener, up to the item
		// count set in refreshTable.
		table = new Table(shlExchangeRate, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		FormData fd_table = new FormData();
		// Leaves 50 pixels under the table for the buttons, which sit 5 pixels above the bottom
		// edge.
		fd_table.bottom = new FormAttachment(100, -50);
		fd_table.right = new FormAttachment(100, -5);
		fd_table.top = new FormAttachment(0, 5);
		fd_table.left = new FormAttachment(0, 5);
		table.setLayoutData(fd_table);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		TableColumn tblclmnCurrencyType = new TableColumn(table, SWT.NONE);
		tblclmnCurrencyType.setWidth(287);
		tblclmnCurrencyType.setText("Currency Type");
		
			TableColumn tblclmnExchangeRate = new TableColumn(table, SWT.NONE);
			tblclmnExchangeRate.setWidth(100);
			tblclmnExchangeRate.setText("Exchange Rate");
		
		btnCancel = new Button(shlExchangeRate, SWT.NONE);
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.bottom = new FormAttachment(100, -5);
		fd_btnCancel.right = new FormAttachment(100, -5);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Cancel");
		
		btnOk = new Button(shlExchangeRate, SWT.NONE);
		FormData fd_btnOk = new FormData();
		fd_btnOk.bottom = new FormAttachment(100, -5);
		// OK is attached 5 pixels left of Cancel, so Cancel has to be created first.
		fd_btnOk.right = new FormAttachment(btnCancel, -5);
		btnOk.setLayoutData(fd_btnOk);
		btnOk.setText("OK");
		
		TableOperator.addListenerSetData(table, input);
		// prepareData reads each rate from the item text of column 1, not from the records.
		TableOperator.addTableEditing(table, new int[]{0, 1}, new BasicTableEditingControlFactory());
		addListener();
		
		ConfigGui.setControlProperties(shlExchangeRate);
		
		refreshTable();
	}

	private void refreshTable() {
		// The count drops to 0 before input is refilled, then is set to the new size so each row
		// index maps to an element of the refilled list.
		table.setItemCount(0);
		input.clear();
		input.addAll(loadCurrency());
		table.setItemCount(input.size());
	}
	
	private ArrayList<PriceVendorRecord> loadCurrency() {
		ArrayList<PriceVendorRecord> list = new ArrayList<PriceVendorRecord>();
		// The row order is the order of the map's key iteration.
		Iterator<Integer> vens = vendors.keySet().iterator();
		while(vens.hasNext()) {
			PriceVendorRecord priceVen = vendors.get(vens.next());
			list.add(priceVen);
		}
		
		return list;
	}
	
	private void addListener() {
		btnCancel.addSelectionListener(new SelectionAdapter() { 
			@Override 
			public void widgetSelected(SelectionEvent e) { 
				// prepareData does not run on this path, so the records keep their earlier rates
				// and open returns null.
				input = null;
				shlExchangeRate.close();
			} 
		}); 
		btnOk.addSelectionListener(new SelectionAdapter() { 
			@Override 
			public void widgetSelected(SelectionEvent e) { 
				prepareData();
				shlExchangeRate.close();
			} 
		}); 
	}

	private void prepareData() {
		// Table row i is paired with input element i, matching how the virtual rows were filled.
		for(int i=0; i<input.size(); i++) {
			String rateStr = table.getItem(i).getText(1);
			// Only plain non-negative decimals such as "35", "35." or "35.50" pass. Text like
			// "-1", ".5", "1e3" or "1,000" leaves that record's existing rate unchanged.
			if(rateStr.matches("\\d+\\.?\\d*")) {
				double rate = Double.parseDouble(rateStr);
				input.get(i).setExchangeRate(rate);
			}
		}
	}
}
