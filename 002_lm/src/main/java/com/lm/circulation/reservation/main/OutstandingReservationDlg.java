/*
 * Shows outstanding hold reserves for one branch in a modal dialog, with a sortable virtual table
 * and a print button that builds a report from that table. The constructor builds all widgets at
 * once; open() loads the row count and branch text, then runs its own event loop until the shell
 * is disposed. The input list is shared by the sorter, the virtual-table data listener and
 * setTableData(), so all three read the same rows. The dialog's width is derived from its column
 * widths once they are all created.
 */
package com.lm.circulation.reservation.main;

import com.lm.circulation.common.CirculationMessage;
import com.lm.circulation.reservation.common.OutstandingReserveRecord;
import com.lm.circulation.reservation.common.ReservationMessages;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmConfig;
import com.lm.common.lmoperator.TableSortColumn;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.view.TableOperator;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * report of outstanding hold reserves.
 *
 */
public class OutstandingReservationDlg extends Dialog {
	private Table table;
	private Text branchText;
	protected Object result;
	protected Shell shell;
	/**
	 * Same list object is handed to the sorter and to the data listener, so sorting reorders the
	 * rows the table draws.
	 */
	private ArrayList<OutstandingReserveRecord> input;
	private String branch;
	private String title;
	private Button printButton;
	
	/**
	 * Constructor
	 * @param parent
	 * @param input rows shown in the table
	 * @param branch : branch shown in the dialog
	 * @param title : dialog title
	 */
	public OutstandingReservationDlg(Shell parent, ArrayList<OutstandingReserveRecord> input, String branch, String title) {
		super(parent, SWT.NONE);
		this.input = input;
		this.branch = branch;
		this.title = title;
		createContents();
	}

	/**
	 * Blocks the caller until the shell is disposed, either by the close button or by the window
	 * trim.
	 */
	public Object open() {
		// Must run after createContents(), which the constructor has already called, because it
		// uses table and printButton.
		setTableData();
		branchText.setText(branch);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		// APPLICATION_MODAL blocks input to other windows of the application while the report is
		// open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.MAX | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		// Provisional size; the width is recalculated at the end of this method.
		shell.setSize(800, 600);
		shell.setText(title);

		Label branchLabel = new Label(shell, SWT.NONE);
		FormData branchlLabelFormData = new FormData();
		branchlLabelFormData.top = new FormAttachment(0, 10);
		branchlLabelFormData.bottom = new FormAttachment(branchLabel, 24, SWT.TOP);
		branchlLabelFormData.left = new FormAttachment(0, 10);
		branchLabel.setLayoutData(branchlLabelFormData);
		branchLabel.setText(CommonMessage.getString("Text.branch")+" :");
		
		branchText = new Text(shell, SWT.BORDER);
		FormData branchTextFormData = new FormData();
		branchTextFormData.top = new FormAttachment(branchLabel, 0, SWT.TOP);
		branchTextFormData.bottom = new FormAttachment(branchLabel, 0, SWT.BOTTOM);
		// Attached to its own left edge, which fixes the field at 100 px wide whatever the shell's
		// width.
		branchTextFormData.right = new FormAttachment(branchText, 100, SWT.LEFT);
		branchTextFormData.left = new FormAttachment(branchLabel, 5);
		branchText.setLayoutData(branchTextFormData);
		branchText.setEnabled(false);
		
		printButton = new Button(shell, SWT.FLAT);
		printButton.addSelectionListener(new SelectionAdapter() {
			@Override
			@SuppressWarnings("synthetic-access")
			public void widgetSelected(SelectionEvent e) {
				print();
			}
		});		
		FormData printButtonFormData = new FormData();
		// Both offsets are from the shell's bottom, giving a 24 px high button 10 px above the
		// bottom edge; the close button and the table hang off this position.
		printButtonFormData.top = new FormAttachment(100, 100, -34);
		printButtonFormData.bottom = new FormAttachment(100, 100, -10);
		printButtonFormData.left = new FormAttachment(0, 10);
		printButtonFormData.right = new FormAttachment(printButton, 50, SWT.LEFT);
		printButton.setLayoutData(printButtonFormData);
		printButton.setText("&Print");		

		Button closeButton = new Button(shell, SWT.FLAT);
		FormData closeButtomFormData = new FormData();
		closeButtomFormData.bottom = new FormAttachment(printButton, 0, SWT.BOTTOM);
		closeButtomFormData.top = new FormAttachment(printButton, 0, SWT.TOP);
		// Pinned 10 px from the right edge and 50 px wide, so it follows the shell's right side
		// when the window is resized.
		closeButtomFormData.left = new FormAttachment(100, 100, -60);
		closeButtomFormData.right = new FormAttachment(100, 100, -10);
		closeButton.setLayoutData(closeButtomFormData);
		closeButton.setText("&Close");

		// VIRTUAL means rows are only created when shown, which is why the item count is set on
		// its own in setTableData().
		table = new Table(shell, SWT.VIRTUAL | SWT.BORDER | SWT.FULL_SELECTION);
		FormData tableFormData = new FormData();
		tableFormData.top = new FormAttachment(branchText, 5);
		// The table stretches between the branch row and the buttons, so resizing the shell grows
		// the table alone.
		tableFormData.bottom = new FormAttachment(printButton, -5, SWT.TOP);
		tableFormData.left = new FormAttachment(0, 10);
		tableFormData.right = new FormAttachment(100, 100, -10);
		table.setLayoutData(tableFormData);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		TableColumn rowNum = new TableColumn(table, SWT.NONE);
		rowNum.setWidth(40);
		rowNum.setText("#");

		TableColumn titleTC = new TableColumn(table, SWT.NONE);
		titleTC.setWidth(150);
		titleTC.setText(CommonMessage.getString("Text.title"));

		TableColumn callnumTC = new TableColumn(table, SWT.NONE);
		callnumTC.setWidth(100);
		callnumTC.setText(CirculationMessage.getCommonMessage("Text.callnum"));

		TableColumn accessionTC = new TableColumn(table, SWT.NONE);		
		// accession column is only visible when the configuration lists ITEM.ACCESSION
		if (LmConfig.getValue(12).indexOf("ITEM.ACCESSION") != -1) { //$NON-NLS-1$	
			accessionTC.setWidth(100);
		} else {
			accessionTC.setResizable(false);
			// Width 0 with resizing off hides the column but keeps the column count and order
			// unchanged for the rows and the sorter.
			accessionTC.setWidth(0);
		}
		accessionTC.setText(CommonMessage.getString("Text.accession"));
		
		TableColumn branchTC = new TableColumn(table, SWT.NONE);
		branchTC.setWidth(75);
		branchTC.setText(CommonMessage.getString("Text.branch") + " (Home)");

		TableColumn branchPickTC = new TableColumn(table, SWT.NONE);
		branchPickTC.setWidth(75);
		branchPickTC.setText(CommonMessage.getString("Text.branch") + " (Pickup)");
		
		TableColumn levelTC = new TableColumn(table, SWT.NONE);
		levelTC.setWidth(60);
		levelTC.setText(ReservationMessages.getString("Text.Level"));

		TableColumn patronTC = new TableColumn(table, SWT.NONE);
		patronTC.setWidth(100);
		patronTC.setText(CirculationMessage.getCommonMessage("Text.patron"));

		TableColumn qorderTC = new TableColumn(table, SWT.NONE);
		qorderTC.setWidth(60);
		qorderTC.setText(CirculationMessage.getCommonMessage("Text.qorder"));

		TableColumn reserveDateTC = new TableColumn(table, SWT.NONE);
		reserveDateTC.setWidth(100);
		reserveDateTC.setText(ReservationMessages.getString("ReserveDate"));

		TableColumn notWantAfterTC = new TableColumn(table, SWT.NONE);
		notWantAfterTC.setWidth(100);
		notWantAfterTC.setText(ReservationMessages.getString("Not want after"));

		TableColumn cutoffTC = new TableColumn(table, SWT.NONE);
		cutoffTC.setWidth(100);
		cutoffTC.setText(CirculationMessage.getCommonMessage("Text.cutoff"));

		TableColumn lastPickupTC = new TableColumn(table, SWT.NONE);
		lastPickupTC.setWidth(100);
		lastPickupTC.setText(CirculationMessage.getCommonMessage("Text.lastpickup"));

		// Sorting starts on the reserve-date column and reorders the input list.
		TableSortColumn sorter = TableSortColumn.prepareSortTableReorderData(table, reserveDateTC, input, true);

		ConfigGui.setControlProperties(shell);
		// set setData method
		TableOperator.addListenerSetData(table, input);

		closeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			@SuppressWarnings("synthetic-access")
			public void widgetSelected(SelectionEvent e) {
				close();
			}
		});

		// Widths are read after ConfigGui.setControlProperties, so any width it changes is
		// counted.
		TableColumn[] columns = table.getColumns();
		// Starts from 40 px of extra space plus the row-number column. With the widths set above
		// the total is 40 + 1160 = 1200 px, or 1100 px when the accession column is hidden.
		int width = 40 + columns[0].getWidth();
		for (int i = 1; i < columns.length; i++) {
			// Index 0, the row-number column, gets no text sort.
			sorter.setColumnText(i);
			width += columns[i].getWidth();
		}
		
		shell.setSize(width, 600);
	}

	public void close() {
		shell.close();
	}

	private void setTableData() {
		// Dropping to 0 first makes the virtual table discard its cached rows and ask for every
		// row again, even if the size is unchanged.
		table.setItemCount(0);
		table.setItemCount(input.size());
		// An empty list leaves nothing to print, so the button is disabled.
		printButton.setEnabled(input.size()>0);
	}

	public Table getTable() {
		return table;
	}

	/**
	 * The report is built from the table's rows, so it follows the current sort order.
	 */
	private void print() {
		ReportBuilder rptBuilder = new ReportBuilder();  		
		// A relative path, resolved against the process working directory.
		String report_template = "./reporttemplate/circulation/ReserveOutstanding.jrxml"; //$NON-NLS-1$
		rptBuilder.setJasperFile(report_template);
		rptBuilder.generateJPReport(table);
		rptBuilder.showReportDlg(shell);
	}
}
