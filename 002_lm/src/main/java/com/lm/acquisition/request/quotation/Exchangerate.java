/*
 * Builds and runs a standalone window with a two-column table of currencies and their rates, plus
 * OK and Cancel along the bottom. main creates the object and calls open. open first builds the
 * widgets in createContents and then runs the event loop until the window is closed. The rows are
 * fixed strings, and nothing in the class parses or edits them.
 */
package com.lm.acquisition.request.quotation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class Exchangerate {

	protected Shell shlExchangeRate;
	private Table table;

	/**
	 * Launch the application.
	 * @param args
	 */
	public static void main(String[] args) {
		// Exceptions during setup or in the event loop are printed, and main then returns.
		try {
			Exchangerate window = new Exchangerate();
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open the window.
	 */
	public void open() {
		Display display = Display.getDefault();
		createContents();
		shlExchangeRate.open();
		shlExchangeRate.layout();
		// The loop runs until the shell is disposed, sleeping whenever no event is waiting.
		while (!shlExchangeRate.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		shlExchangeRate = new Shell();
		shlExchangeRate.setSize(450, 300);
		shlExchangeRate.setText("Exchange Rate");
		shlExchangeRate.setLayout(new FormLayout());
		
		table = new Table(shlExchangeRate, SWT.BORDER | SWT.FULL_SELECTION);
		FormData fd_table = new FormData();
		// The -50 offset from the 100% position stops the table 50 px above the bottom of the
		// client area. That leaves a band for the buttons, which are pinned 5 px from that edge.
		// The table grows with the shell in both directions.
		fd_table.bottom = new FormAttachment(100, -50);
		fd_table.right = new FormAttachment(100, -5);
		fd_table.top = new FormAttachment(0, 5);
		fd_table.left = new FormAttachment(0, 5);
		table.setLayoutData(fd_table);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		TableColumn tblclmnCurrencyType = new TableColumn(table, SWT.NONE);
		// Together with the 100 px rate column, the two columns take 387 px in total.
		tblclmnCurrencyType.setWidth(287);
		tblclmnCurrencyType.setText("Currency Type");
		
		TableColumn tblclmnExchangeRate = new TableColumn(table, SWT.NONE);
		tblclmnExchangeRate.setWidth(100);
		tblclmnExchangeRate.setText("Exchange Rate");
		
		// Each row holds a currency label in column 0 and a rate string in column 1. The values
		// are displayed exactly as written.
		TableItem tableItemThBaht = new TableItem(table, SWT.NONE);
		tableItemThBaht.setText(0, "t - TH BAHT");
		tableItemThBaht.setText(1, "1");
		
		TableItem tableItemUsDollar = new TableItem(table, SWT.NONE);
		tableItemUsDollar.setText(0, "u - US DOLLAR");
		tableItemUsDollar.setText(1, "30");
		
		TableItem tableItemYen = new TableItem(table, SWT.NONE);
		tableItemYen.setText(0, "y - YEN JAPAN(100)");
		tableItemYen.setText(1, "33.254");
		
		TableItem tableItemGbp = new TableItem(table, SWT.NONE);
		tableItemGbp.setText(0, "g - GBP");
		tableItemGbp.setText(1, "53.75");
		
		TableItem tableItemEur = new TableItem(table, SWT.NONE);
		tableItemEur.setText(0, "e - EUR");
		tableItemEur.setText(1, "44.50");
		
		Button btnCancel = new Button(shlExchangeRate, SWT.NONE);
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.bottom = new FormAttachment(100, -5);
		fd_btnCancel.right = new FormAttachment(100, -5);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Cancel");
		
		Button btnOk = new Button(shlExchangeRate, SWT.NONE);
		FormData fd_btnOk = new FormData();
		fd_btnOk.bottom = new FormAttachment(100, -5);
		// Attaching OK to Cancel with -5 keeps OK 5 px to the left of Cancel in the bottom-right
		// corner.
		fd_btnOk.right = new FormAttachment(btnCancel, -5);
		btnOk.setLayoutData(fd_btnOk);
		btnOk.setText("OK");

	}
}
