/*
 * Modal dialog that lists the records produced by clearing the hold shelf, filters them by current
 * status, and prints them as a report. The constructor copies the given records into input and
 * builds the widgets. open fills the view and runs its own event loop until the shell is disposed.
 * The combo index maps to a bit mask, and listAgregate adds matching records from input to
 * showList for each bit. setTableData then resets the item count so the virtual table's set-data
 * listener refills its rows from showList. Print passes the table to a Jasper template.
 */
package com.lm.circulation.reservation.main;

import com.lm.circulation.common.record.ClearReserveShelfRecord;
import com.lm.circulation.reservation.common.ReservationMessages;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.TableSortColumn;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.report.ReportBuilder;
import com.swtdesigner.SWTResourceManager;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * For display and manage list of clear hold shelf record. The user can select
 * filter list to get list of all, particular status and print out them.
 * 
 * 
 */
public class ClearReserveShelfDlg extends Dialog {

	protected Shell shell;
	private Table table;
	/**
	 * Holds the rows currently shown. The sorter and the set-data listener are both given this
	 * same list object, so it must be cleared and refilled in place, never reassigned.
	 */
	private ArrayList<ClearReserveShelfRecord> showList = new ArrayList<ClearReserveShelfRecord>();
	/**
	 * The full, unfiltered copy of the records; filtering only ever reads it.
	 */
	private ArrayList<ClearReserveShelfRecord> input = new ArrayList<ClearReserveShelfRecord>();
	private TableColumn tcTitle;
	private TableColumn tcCallnum;
	private TableColumn tcAccession;
	private TableColumn tcBarcode;
	private TableColumn tcPatron;
	private TableColumn tcBranch;
	private TableColumn tcStatus;
	private Button printButton;
	private Combo selectCombo;
	private Label selectLabel;

	public ClearReserveShelfDlg(Shell parent,
			ArrayList<ClearReserveShelfRecord> clearRecords) {
		super(parent, SWT.NONE);
		// addAll copies the element references, so later changes to the caller's list do not alter
		// the dialog; a null list throws NullPointerException.
		input.addAll(clearRecords);
		createContents();
	}

	/**
	 * Open the dialog.
	 */
	public void open() {
		// Starts with all three statuses, matching the combo's default index 0. refreshList then
		// recomputes the mask from the combo and sets the table's item count.
		listAgregate(CONST_LIST_ALL);
		refreshList();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Standard SWT modal loop; open returns only after the shell is disposed, for example by
		// Close.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		// APPLICATION_MODAL blocks input to the other windows of the application while this dialog
		// is open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setSize(800, 600);
		shell.setText(ReservationMessages.getString("Text.ClearReserveShelf")
				+ " : " + CommonMessage.getString("Text.result"));

		final Label titleLabel = new Label(shell, SWT.NONE);
		final FormData titleLabelFormData = new FormData();
		titleLabelFormData.left = new FormAttachment(0, 10);
		titleLabelFormData.top = new FormAttachment(0, 10);
		// Attaching the bottom to the label's own top plus 24 gives it a fixed height of 24
		// pixels.
		titleLabelFormData.bottom = new FormAttachment(titleLabel, 24, SWT.TOP);
		titleLabel.setLayoutData(titleLabelFormData);
		titleLabel.setText(ReservationMessages.getString("Text.Cleared"));

		printButton = new Button(shell, SWT.FLAT);
		printButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				print();
			}
		});
		printButton.setFont(SWTResourceManager.getFont("", 10, SWT.NONE));
		final FormData printButtonFormData = new FormData();
		printButtonFormData.top = new FormAttachment(100, -34);
		printButtonFormData.bottom = new FormAttachment(100, -10);
		printButtonFormData.left = new FormAttachment(titleLabel, 0, SWT.LEFT);
		// The right edge is 50 pixels past the button's own left edge, giving it a fixed width.
		printButtonFormData.right = new FormAttachment(printButton, 50, SWT.LEFT);
		printButton.setLayoutData(printButtonFormData);
		printButton.setText("&Print");


		// select for print with criteria
		selectLabel = new Label(shell, SWT.NONE);
		selectLabel.setFont(Config.getTheme().getFontText());

		final FormData selectLabelFormData = new FormData();
		selectLabelFormData.top = new FormAttachment(100, -30);
		selectLabelFormData.bottom = new FormAttachment(100, -10);
		selectLabelFormData.right = new FormAttachment(0, 125);
		selectLabelFormData.left = new FormAttachment(0, 90);
		selectLabel.setLayoutData(selectLabelFormData);
		selectLabel.setBackground(Config.getTheme().getBgBase());
		selectLabel.setText("Filter:");

		selectCombo = new Combo(shell, SWT.NONE);
		// The order of these items must match CONST_SELECT_ALL through
		// CONST_SELECT_TRANSIT_RESERVE_SHELF, indices 0 to 3, which refreshList compares against.
		selectCombo.setItems(new String[] {"All", "To Library Shelf", "In transit", "In transit to hold shelf"});
		selectCombo.select(0);

		final FormData selectComboFormData = new FormData();
		// FormAttachment(100, 100, -34) means 100/100 of the height minus 34, the same position as
		// the print button's top.
		selectComboFormData.top = new FormAttachment(100, 100, -34);
		selectComboFormData.bottom = new FormAttachment(100, 100, -10);
		selectComboFormData.right = new FormAttachment(0, 300);
		selectComboFormData.left = new FormAttachment(0, 130);
		selectCombo.setLayoutData(selectComboFormData);
		selectCombo.setFont(Config.getTheme().getFontText());
		selectCombo.setVisibleItemCount(7);
		// end part select

		final Button closeButton = new Button(shell, SWT.FLAT);
		final FormData closeButtonFormData = new FormData();
		closeButtonFormData.bottom = new FormAttachment(printButton, 0, SWT.BOTTOM);
		closeButtonFormData.top = new FormAttachment(printButton, 0, SWT.TOP);
		closeButtonFormData.left = new FormAttachment(100, 100, -60);
		closeButtonFormData.right = new FormAttachment(100, 100, -10);
		closeButton.setLayoutData(closeButtonFormData);
		closeButton.setText("&Close");

		// With SWT.VIRTUAL, rows are filled on demand by the listener added through TableOperator,
		// so the table shows showList only after its item count is set.
		table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		final FormData tableFormData = new FormData();
		tableFormData.top = new FormAttachment(titleLabel, 5);
		tableFormData.bottom = new FormAttachment(printButton, -5, SWT.TOP);
		tableFormData.left = new FormAttachment(titleLabel, 0, SWT.LEFT);
		tableFormData.right = new FormAttachment(100, 100, -10);
		table.setLayoutData(tableFormData);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		TableColumn rowNum = new TableColumn(table, SWT.NONE);
		rowNum.setWidth(40);
		rowNum.setText("#");

		tcTitle = new TableColumn(table, SWT.NONE);
		tcTitle.setWidth(150);
		tcTitle.setText(CommonMessage.getString("Text.title"));

		tcCallnum = new TableColumn(table, SWT.NONE);
		tcCallnum.setWidth(120);
		tcCallnum.setText(CommonMessage.getString("Text.callnum"));

		tcAccession = new TableColumn(table, SWT.NONE);
		tcAccession.setWidth(120);
		tcAccession.setText(CommonMessage.getString("Text.accession"));

		tcBarcode = new TableColumn(table, SWT.NONE);
		tcBarcode.setWidth(120);
		tcBarcode.setText(CommonMessage.getString("Text.barcode"));
		
		tcBranch = new TableColumn(table, SWT.NONE);
		tcBranch.setWidth(100);
		tcBranch.setText(CommonMessage.getString("Text.branch"));
		
		tcPatron = new TableColumn(table, SWT.NONE);
		tcPatron.setWidth(150);
		tcPatron.setText(CommonMessage.getString("Text.patron"));

		tcStatus = new TableColumn(table, SWT.NONE);
		tcStatus.setWidth(100);
		tcStatus.setText(CommonMessage.getString("Text.status"));
		
		// Sorting is prepared over showList, so it acts on the filtered rows and not on input.
		TableSortColumn sorter = TableSortColumn
				.prepareSortTableReorderData(table, tcBarcode, showList, true);
		sorter.setColumnText(tcTitle);
		sorter.setColumnText(tcCallnum);
		sorter.setColumnText(tcAccession);
		sorter.setColumnText(tcBarcode);
		sorter.setColumnText(tcBranch);
		sorter.setColumnText(tcPatron);
		sorter.setColumnText(tcStatus);
		ConfigGui.setControlProperties(shell);
		TableOperator.addListenerSetData(table, showList);

		selectCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				refreshList();
			}
		});

		closeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				close();
			}
		});
	}

	/**
	 * Combo indices, compared with getSelectionIndex in refreshList.
	 */
	private static int CONST_SELECT_ALL = 0;
	private static int CONST_SELECT_BEING_SHELF = 1;
	private static int CONST_SELECT_TRANSIT = 2;
	private static int CONST_SELECT_TRANSIT_RESERVE_SHELF = 3;

	private void refreshList() {
		int selection = CONST_SELECT_ALL;
		// Index 0 becomes 2 + 1 + 4 = 7 and index 2 becomes 2. If the editable combo has no
		// selected index (-1), selection keeps its initial value of 0 and the table shows no rows.
		if (selectCombo.getSelectionIndex() == CONST_SELECT_ALL) {
			selection = CONST_LIST_TRANSIT + CONST_LIST_TRANSIT_RESERVE_SHELF
					+ CONST_LIST_BEING_SHELF;
		} else if (selectCombo.getSelectionIndex() == CONST_SELECT_BEING_SHELF) {
			selection = CONST_LIST_BEING_SHELF;
		} else if (selectCombo.getSelectionIndex() == CONST_SELECT_TRANSIT) {
			selection = CONST_LIST_TRANSIT;
		} else if (selectCombo.getSelectionIndex() == CONST_SELECT_TRANSIT_RESERVE_SHELF) {
			selection = CONST_LIST_TRANSIT_RESERVE_SHELF;
		}

		listAgregate(selection);
		setTableData();

	}

	public void close() {
		shell.close();
	}

	private void setTableData() {
		// Setting the count to 0 first makes the virtual table discard its rows, so they are
		// requested again even when the new count equals the old one.
		table.setItemCount(0);
		table.setItemCount(showList.size());
		// Print depends on the size of input, not showList, so a filter that shows no rows leaves
		// Print enabled.
		printButton.setEnabled(input.size() > 0);
	}

	/**
	 * Bit values for listAgregate: 4, 2 and 1, with ALL equal to their sum of 7.
	 */
	private static int CONST_LIST_ALL = 7;
	private static int CONST_LIST_BEING_SHELF = 4;
	private static int CONST_LIST_TRANSIT = 2;
	private static int CONST_LIST_TRANSIT_RESERVE_SHELF = 1;

	private void listAgregate(int selection) {
		showList.clear();

		// Bits are taken from the highest down. For example, 7 adds 'e' records, leaves 3, adds
		// 'q' records, leaves 1, and adds 't' records, so showList is grouped by status in that
		// order; 5 gives 'e' then 't'.
		if (selection >= CONST_LIST_BEING_SHELF) {
			selection -= CONST_LIST_BEING_SHELF;
			prepareList('e', true);
		}

		if (selection >= CONST_LIST_TRANSIT) {
			selection -= CONST_LIST_TRANSIT;
			prepareList('q', true);
		}

		if (selection >= CONST_LIST_TRANSIT_RESERVE_SHELF) {
			selection -= CONST_LIST_TRANSIT_RESERVE_SHELF;
			prepareList('t', false);

		}

	}

	/**
	 * Only the first character of the current status is compared, and null or empty statuses never
	 * match. Because each record has one first character, a single call to listAgregate adds a
	 * record at most once.
	 */
	private void prepareList(char rentry_status, boolean no_queue) {
		for (int i = 0; i < input.size(); i++) {
			ClearReserveShelfRecord record = input
					.get(i);

			if (record.getCur_Status() != null && record.getCur_Status().length() > 0
					&& record.getCur_Status().charAt(0) == rentry_status) {
				showList.add(record);
			}

		}

	}

	/**
	 * 
	 * @return table
	 */
	public Table getTable() {
		return table;
	}

	private void print() {
		ReportBuilder rptBuilder = new ReportBuilder();
		// Relative path, resolved against the process's working directory.
		rptBuilder.setJasperFile("./reporttemplate/circulation/ReserveClearHoldshelf.jrxml");
		// The report is built from the table widget, not from input.
		rptBuilder.generateJPReport(table);
		rptBuilder.showReportDlg(shell);
	}

}
