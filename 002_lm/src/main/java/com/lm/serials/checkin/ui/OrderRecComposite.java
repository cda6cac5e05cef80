/*
 * Shows the check-in order records for one bibId in a four-column table inside an "Order Record"
 * group, with Add, Edit and Delete buttons. The orderRec list holds the data and the table mirrors
 * it row for row, so list index and table row index always match. Add and Edit change the list and
 * then rebuild the whole table through refreshOrderRecord. Delete removes the same index from both
 * the list and the table. getOrder hands the same list back to the caller.
 */
package com.lm.serials.checkin.ui;

import com.lm.common.config.Config;
import com.lm.serials.common.CheckInOrderRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class OrderRecComposite extends Composite {

	/**
	 * Used only to construct each OrderRecDialog that Add and Edit open.
	 */
	private int bibId = 0;
	/**
	 * Starts with an empty list, so the table stays empty until Add is used.
	 */
	public OrderRecComposite(Composite parent, int bibId, int style) {
		super(parent, style);
		this.shell = parent.getShell();
		this.bibId = bibId;
		createContents();
	}

	/**
	 * Keeps the caller's list itself, so the buttons later change that list. createContents must
	 * run before refreshOrderRecord, because the refresh fills the table that createContents
	 * builds.
	 */
	public OrderRecComposite(Composite parent, int bibId, List<CheckInOrderRecord> orderRec, int style) {
		super(parent, style);
		this.shell = parent.getShell();
		this.bibId = bibId;
		this.orderRec = orderRec;
		createContents();
		refreshOrderRecord(this.orderRec);
	}

	/**
	 * Field initializers run right after super(), so the second constructor's assignment replaces
	 * this empty list.
	 */
	private List<CheckInOrderRecord> orderRec = new ArrayList<>();
	private Shell shell;
	protected Table table;
	protected void createContents() {
		this.setLayout(new FormLayout());
		Group orderGroup = new Group(this, SWT.SHADOW_IN);
		orderGroup.setBackground(Config.getTheme().getBgBase());
		FormData fd_grOrder = new FormData();
		fd_grOrder.top = new FormAttachment(0, 0);
		fd_grOrder.left = new FormAttachment(0, 0);
		fd_grOrder.right = new FormAttachment(100, 0);
		fd_grOrder.height = 120;
		orderGroup.setLayoutData(fd_grOrder);
		orderGroup.setLayout(new FormLayout());
		orderGroup.setText("Order Record");

		table = new Table(orderGroup, SWT.BORDER | SWT.FULL_SELECTION);
		FormData fd_table = new FormData();
		fd_table.top = new FormAttachment(0, 10);
		fd_table.left = new FormAttachment(0, 10);
		fd_table.right = new FormAttachment(100, -10);
		// The table bottom sits 80 px from the group top inside a 120 px tall group, leaving the
		// lower strip for the buttons.
		fd_table.bottom = new FormAttachment(0, 80);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		TableColumn colId = new TableColumn(table, SWT.NONE);
		TableColumn colStart = new TableColumn(table, SWT.NONE);
		TableColumn colEnd = new TableColumn(table, SWT.NONE);
		TableColumn colNum = new TableColumn(table, SWT.NONE);
		
		colId.setWidth(100);
		colStart.setWidth(150);
		colEnd.setWidth(150);
		colNum.setWidth(80);
		
		colId.setText("Order ID");
		colStart.setText("Start");
		colEnd.setText("End");
		colNum.setText("No. of Copy");
		
		Button btAdd = new Button(orderGroup, SWT.PUSH);
		btAdd.setFont(Config.getTheme().getFontBold());
		FormData fd_btAdd = new FormData();
		fd_btAdd.bottom = new FormAttachment(100, -10);
		// Button left edges sit at centre -120, -30 and +60, and each button is 60 wide, so the
		// three buttons are separated by 30 px gaps.
		fd_btAdd.left = new FormAttachment(50, -120);
		fd_btAdd.width = 60;
		btAdd.setLayoutData(fd_btAdd);
		btAdd.setText("&Add");

		Button btEdit = new Button(orderGroup, SWT.PUSH);
		btEdit.setFont(Config.getTheme().getFontBold());
		FormData fd_btEdit = new FormData();
		fd_btEdit.bottom = new FormAttachment(100, -10);
		fd_btEdit.left = new FormAttachment(50, -30);
		fd_btEdit.width = 60;
		btEdit.setLayoutData(fd_btEdit);
		// Edit and Delete are enabled on the first row selection and never disabled again, so
		// their handlers re-check for a selection before acting.
		btEdit.setEnabled(false);
		btEdit.setText("&Edit");

		Button btDel = new Button(orderGroup, SWT.PUSH);
		btDel.setFont(Config.getTheme().getFontBold());
		FormData fd_btDel = new FormData();
		fd_btDel.bottom = new FormAttachment(100, -10);
		fd_btDel.left = new FormAttachment(50, 60);
		fd_btDel.width = 60;
		btDel.setLayoutData(fd_btDel);
		btDel.setEnabled(false);
		btDel.setText("&Delete");

		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				btEdit.setEnabled(true);
				btDel.setEnabled(true);
			}
		});

		/*
		 * Add Data
		 */

		btAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				OrderRecDialog order = new OrderRecDialog(shell, bibId);
				order.open();
				// A null result leaves the list and table unchanged.
				CheckInOrderRecord newOrder = order.getOrder();

				if (newOrder != null) {
					orderRec.add(newOrder);
					refreshOrderRecord(orderRec);
				}
			}
		});

		btEdit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (table.getSelectionIndex() != -1) {
					OrderRecDialog order = new OrderRecDialog(shell, bibId);
					// This open overload is given the selected record and returns the edited one,
					// or null to leave things as they are.
					CheckInOrderRecord newOrder = order.open(orderRec
							.get(table.getSelectionIndex()));

					// replace the edited record in place
					if (newOrder != null) {
						// Removing and re-inserting at the same index keeps the order. For
						// example, editing row 2 replaces list element 2, then the table is
						// rebuilt. The selection index is still valid here because the table has
						// not been rebuilt yet.
						orderRec.remove(table.getSelectionIndex());
						orderRec.add(table.getSelectionIndex(), newOrder);
						refreshOrderRecord(orderRec);
					}

				}
			}
		});

		btDel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (table.getSelectionIndex() != -1) {
					// The list element is removed before the table row, and both use the same
					// selection index, so the list and the table stay aligned without a full
					// refresh.
					orderRec.remove(table.getSelectionIndex());
					table.remove(table.getSelectionIndex());
				}
			}
		});

	}

	/**
	 * Clears every row, then adds one row per record in list order.
	 */
	private void refreshOrderRecord(List<CheckInOrderRecord> order) {
		table.removeAll();
		for (int i = 0; i < order.size(); i++) {
			TableItem ti = new TableItem(table, SWT.NONE);
			ti.setText(0, String.valueOf(order.get(i).getOrderid()));
			ti.setText(1, getStrDate(order.get(i).getStart_date()));
			ti.setText(2, getStrDate(order.get(i).getEnd_date()));
			ti.setText(3, String.valueOf(order.get(i).getNum_copy()));
		}
	}
	
	private String getStrDate(Date date){
		// Formats the date as year-month-day digits in US locale.
		SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		return simple.format(date.getTime());
	}

	/**
	 * Returns the live list rather than a copy, including all edits made in this composite.
	 */
	public List<CheckInOrderRecord> getOrder() {
		return orderRec;
	}
}
