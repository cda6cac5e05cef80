/*
 * Shows a small modal dialog that prints transit slips and hold slips for items handled at
 * check-in. open() stores the two record lists, builds the widgets in createContents() and runs
 * the event loop until the shell is disposed. Each print button is enabled only when its list has
 * records. When clicked, it rebuilds a hidden table from its list and passes that table to
 * printSlip(). printSlip() sends the table through ReportBuilder with a template that matches that
 * slip type.
 */
package com.lm.circulation.checkin.ui;

import com.lm.circulation.report.ReserveSlipRecord;
import com.lm.circulation.report.SlipRecord;
import com.lm.common.config.Config;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.report.ReportBuilder;

import java.util.ArrayList;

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

public class PrintSlipDialog extends Dialog {

	protected Object result;
	protected Shell shell;
	/**
	 * Records for the hold slip. open() replaces this reference, and the hold button casts every
	 * element to ReserveSlipRecord, so each element must be of that type.
	 */
	private ArrayList<SlipRecord> reserveSlip = new ArrayList<SlipRecord>(0);
	private ArrayList<SlipRecord> transitSlip = new ArrayList<SlipRecord>(0);

	private Button btnPrintReverseSlip;
	private Button btnPrintTransitSlip;
	/** hidden table used as the data source of the slip report */
	private Table table1;
	/**
	 * Custom label for the transit button, read once in createContents(). setSecondButtonTitle()
	 * must be called before open() to take effect. An empty value keeps the default label.
	 */
	private String btnPrintTransitSlipText = "";

	public PrintSlipDialog(Shell parent, int style) {
		super(parent, style);
	}

	public PrintSlipDialog(Shell parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Blocks the caller until the dialog closes, because it runs the SWT dispatch loop here. Both
	 * lists are kept by reference and must not be null, since createContents() calls size() on
	 * each.
	 */
	public Object open(ArrayList<SlipRecord> reserveSlip,
			ArrayList<SlipRecord> transitSlip) {
		// save reference to object
		this.reserveSlip = reserveSlip;
		this.transitSlip = transitSlip;
		// open dialog
		createContents();
		DialogOperator.placeDialogInCenter(getParent(), shell);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	protected void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM
				| SWT.APPLICATION_MODAL);
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setLayout(new FormLayout());
		shell.setSize(150, 165);
		shell.setText("Slip print");
		// The counter is reset before any button is placed and incremented after each print
		// button. As a result, each button reads getButtonTop/getButtonBottom at a different
		// count, while its left and right edges stay 5 px inside the shell.
		DialogOperator.resetObjectCount();

		btnPrintTransitSlip = new Button(shell, SWT.FLAT);
		FormData fd_btnPrintTransitSlip = new FormData();
		fd_btnPrintTransitSlip.top = new FormAttachment(0,
				DialogOperator.getButtonTop());
		fd_btnPrintTransitSlip.bottom = new FormAttachment(0,
				DialogOperator.getButtonBottom());
		fd_btnPrintTransitSlip.left = new FormAttachment(0, 5);
		fd_btnPrintTransitSlip.right = new FormAttachment(100, -5);
		btnPrintTransitSlip.setLayoutData(fd_btnPrintTransitSlip);
		// Falls back to the built-in "Print &Transit Slip" label when no custom title was set.
		if (btnPrintTransitSlipText.length() > 0) {
			btnPrintTransitSlip.setText(btnPrintTransitSlipText);
		} else {
			btnPrintTransitSlip.setText("Print &Transit Slip");
		}
		btnPrintTransitSlip.setFont(Config.getTheme().getFontBold());
		DialogOperator.addObjectCount();

		btnPrintReverseSlip = new Button(shell, SWT.FLAT);
		FormData fd_btnPrintReverseSlip = new FormData();
		fd_btnPrintReverseSlip.bottom = new FormAttachment(0,
				DialogOperator.getButtonBottom());
		fd_btnPrintReverseSlip.top = new FormAttachment(0,
				DialogOperator.getButtonTop());
		fd_btnPrintReverseSlip.left = new FormAttachment(0, 5);
		fd_btnPrintReverseSlip.right = new FormAttachment(100, -5);
		btnPrintReverseSlip.setLayoutData(fd_btnPrintReverseSlip);
		btnPrintReverseSlip.setText("Print &Hold Slip");
		btnPrintReverseSlip.setFont(Config.getTheme().getFontBold());
		DialogOperator.addObjectCount();

		final Button closeButton = new Button(shell, SWT.FLAT);
		FormData fd_closeButton = new FormData();
		fd_closeButton.right = new FormAttachment(100, -5);
		fd_closeButton.bottom = new FormAttachment(0,
				DialogOperator.getButtonBottom());
		fd_closeButton.top = new FormAttachment(0, DialogOperator.getButtonTop());
		fd_closeButton.left = new FormAttachment(0, 5);
		closeButton.setLayoutData(fd_closeButton);
		closeButton.setText("&Close");
		closeButton.setFont(Config.getTheme().getFontBold());

		// A button with nothing to print is disabled, so its handler never runs on an empty list.
		if (transitSlip.size() > 0) {
			btnPrintTransitSlip.setEnabled(true);
		} else {
			btnPrintTransitSlip.setEnabled(false);
		}

		if (reserveSlip.size() > 0) {
			btnPrintReverseSlip.setEnabled(true);
		} else {
			btnPrintReverseSlip.setEnabled(false);
		}

		// The table is never shown; it only carries rows into the report builder. It is created
		// once and reused by both print buttons.
		table1 = new Table(shell, SWT.BORDER);
		table1.setVisible(false);

		btnPrintTransitSlip.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Columns are disposed and rebuilt on every click, because the two slip types use
				// different column sets (6 and 8). For example, printing a hold slip and then a
				// transit slip must not leave patron_id and patron_name behind.
				clearTableInfo();
				TableColumn tcTitle = new TableColumn(table1, SWT.NONE);
				tcTitle.setText("title");

				TableColumn tcCurrentDate = new TableColumn(table1, SWT.NONE);
				tcCurrentDate.setText("current_date");

				TableColumn tcItemTitle = new TableColumn(table1, SWT.NONE);
				tcItemTitle.setText("item_title");

				TableColumn tcItemBarcode = new TableColumn(table1, SWT.NONE);
				tcItemBarcode.setText("item_barcode");

				TableColumn tcItemLocation = new TableColumn(table1, SWT.NONE);
				tcItemLocation.setText("item_location");

				TableColumn tcCheckinBranch = new TableColumn(table1, SWT.NONE);
				tcCheckinBranch.setText("checkin_branch");

				// One table row is added per record. For example, two transit records give two
				// rows across the six named columns, in the same order as the list.
				for (int i = 0; i < transitSlip.size(); i++) {
					TableItem tableItem = new TableItem(table1, SWT.NONE);
					tableItem.setText(0, transitSlip.get(i).getTitle());
					// Every row gets the date taken at the moment of the click, not a date stored
					// in the record.
					tableItem.setText(1, DateOperator.getSystemDateString());
					tableItem.setText(2, transitSlip.get(i).getItem_title());
					tableItem.setText(3, transitSlip.get(i).getItem_barcode());
					tableItem.setText(4, transitSlip.get(i).getItem_location());
					tableItem.setText(5, transitSlip.get(i)
							.getCheckin_branch());
				}
				printSlip("./reporttemplate/circulation/TransitSlip.jrxml");
			}
		});

		btnPrintReverseSlip.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Same first six columns as the transit slip, plus the patron id and patron name
				// that only ReserveSlipRecord supplies.
				clearTableInfo();
				TableColumn tcTitle = new TableColumn(table1, SWT.NONE);
				tcTitle.setText("title");

				TableColumn tcCurrentDate = new TableColumn(table1, SWT.NONE);
				tcCurrentDate.setText("current_date");

				TableColumn tcItemTitle = new TableColumn(table1, SWT.NONE);
				tcItemTitle.setText("item_title");

				TableColumn tcItemBarcode = new TableColumn(table1, SWT.NONE);
				tcItemBarcode.setText("item_barcode");

				TableColumn tcItemLocation = new TableColumn(table1, SWT.NONE);
				tcItemLocation.setText("item_location");

				TableColumn tcCheckinBranch = new TableColumn(table1, SWT.NONE);
				tcCheckinBranch.setText("checkin_branch");

				TableColumn tcPatronId = new TableColumn(table1, SWT.NONE);
				tcPatronId.setText("patron_id");

				TableColumn tcPatronName = new TableColumn(table1, SWT.NONE);
				tcPatronName.setText("patron_name");

				for (int i = 0; i < reserveSlip.size(); i++) {
					TableItem tableItem = new TableItem(table1, SWT.NONE);
					tableItem.setText(0, ((ReserveSlipRecord) reserveSlip.get(i)).getTitle());
					tableItem.setText(1, DateOperator.getSystemDateString());
					tableItem.setText(2, ((ReserveSlipRecord) reserveSlip.get(i)).getItem_title());
					tableItem.setText(3, ((ReserveSlipRecord) reserveSlip.get(i)).getItem_barcode());
					tableItem.setText(4, ((ReserveSlipRecord) reserveSlip.get(i)).getItem_location());
					tableItem
							.setText(5, ((ReserveSlipRecord) reserveSlip.get(i)).getCheckin_branch());
					tableItem.setText(6, ((ReserveSlipRecord) reserveSlip.get(i)).getPatron_id());
					tableItem.setText(7, ((ReserveSlipRecord) reserveSlip.get(i)).getPatron_name());
				}
				// The template path is relative, so it resolves against the process working
				// directory.
				printSlip("./reporttemplate/circulation/ReserveSlip.jrxml");
			}
		});

		// when clicking on "close button"
		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Closing disposes the shell, which ends the dispatch loop in open() and returns
				// control to its caller.
				shell.close();
			}
		});
	}

	/**
	 * clear all information on table
	 */
	private void clearTableInfo() {
		// Removing rows alone would keep the old columns, so every column is also disposed to
		// leave an empty table.
		table1.removeAll();
		TableColumn[] columns = table1.getColumns();
		for (int i = 0; i < columns.length; i++) {
			columns[i].dispose();
		}
	}

	/**
	 * Despite its name, this sets the label of the transit button. It only matters before open(),
	 * because the label is applied while the contents are built.
	 */
	public void setSecondButtonTitle(String title) {
		btnPrintTransitSlipText = title;
	}

	protected void printSlip(String file) {
		ReportBuilder rptBuilder = new ReportBuilder();
		rptBuilder.setJasperFile(file);
		rptBuilder.generateJPReportWithName(table1);
		// The report dialog gets a new top-level shell rather than this dialog's shell as its
		// parent.
		rptBuilder.showReportDlg(new Shell());
	}

}
