/*
 * Shows a modal dialog that lists holds on items for the configured branch, built from a join of
 * the item, bib, reserve entry, reserve queue, patron, branch and location tables. open builds the
 * widgets, fills the table once through refresh, then runs its own event loop until the shell is
 * disposed. refresh clears the table, reads every matching row into seven parallel lists, and
 * turns them into numbered table rows. The Refresh button repeats that query, and the Print button
 * passes the filled table to ReportBuilder with a fixed report template.
 */
package com.lm.circulation.reservation.main;

import com.lm.circulation.reservation.common.ReservationMessages;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.TableSortColumn;
import com.lm.common.misc.Messenger;
import com.lm.common.report.ReportBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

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
import org.eclipse.swt.widgets.TableItem;

/**
 * SWT Dialog subclass whose shell and table exist only after createContents has run, so refresh
 * and the button handlers depend on open having called it first.
 */
public class ViewReservationDlg extends Dialog {

	private Shell		shell;
	private Table		table;
	private Display		display;

	public ViewReservationDlg(Shell parent) {
		super(parent, SWT.NONE);

		// Kept so open can pump this display's events while the dialog is showing.
		display = getParent().getDisplay();
	}

	/**
	 * Blocks the caller until the user closes the shell. createContents must come before refresh
	 * because refresh writes into the table it creates.
	 */
	public void open() {
		createContents();
		refresh();

		shell.open();
		shell.layout();
		// A standard SWT modal loop: dispatch any pending event, and sleep when none is queued so
		// the thread does not spin.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	protected void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(ReservationMessages.getString("View reservations on available item"));
		shell.setLayout(new FormLayout());
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setFont(Config.getTheme().getFontText());

		Label lbTable = new Label(shell, SWT.NONE);
		lbTable.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbTable = new FormData();
		fd_lbTable.top = new FormAttachment(0, 7);
		fd_lbTable.left = new FormAttachment(0, 10);
		lbTable.setLayoutData(fd_lbTable);
		lbTable.setText(ReservationMessages.getString("View reservations on available item"));

		table = new Table(shell, SWT.FULL_SELECTION);
		FormData fd_table = new FormData();
		fd_table.top = new FormAttachment(lbTable, 10);
		fd_table.left = new FormAttachment(0, 10);
		// The table stops 55 pixels above the shell bottom, which leaves the strip where the two
		// buttons sit, each attached 10 pixels below the table.
		fd_table.bottom = new FormAttachment(100, -55);
		fd_table.right = new FormAttachment(100, -10);
		table.setLayoutData(fd_table);
		table.setLayout(new FormLayout());
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		TableColumn COLUMN_NUM = new TableColumn(table, SWT.NONE);
		COLUMN_NUM.setText("#");
		COLUMN_NUM.setWidth(35);

		TableColumn COLUMN_TITLE = new TableColumn(table, SWT.NONE);
		COLUMN_TITLE.setText("Title");
		COLUMN_TITLE.setWidth(300);

		TableColumn COLUMN_LCCALL = new TableColumn(table, SWT.NONE);
		COLUMN_LCCALL.setText("LC CALL#");
		COLUMN_LCCALL.setWidth(150);

		TableColumn COLUMN_ACCESSION = new TableColumn(table, SWT.NONE);
		COLUMN_ACCESSION.setText("Accession");
		COLUMN_ACCESSION.setWidth(100);

		TableColumn COLUMN_PTN = new TableColumn(table, SWT.NONE);
		COLUMN_PTN.setText("Patron Name");
		COLUMN_PTN.setWidth(180);

		TableColumn COLUMN_PICKUP = new TableColumn(table, SWT.NONE);
		COLUMN_PICKUP.setText("Pickup Branch");
		COLUMN_PICKUP.setWidth(100);

		TableColumn COLUMN_ITEMLOC = new TableColumn(table, SWT.NONE);
		COLUMN_ITEMLOC.setText("Item Location");
		COLUMN_ITEMLOC.setWidth(150);

		// The row-number column goes to prepareSortTable itself, and the other six columns are
		// registered as text columns.
		TableSortColumn sorter = TableSortColumn.prepareSortTable(table, COLUMN_NUM);
		sorter.setColumnText(COLUMN_TITLE);
		sorter.setColumnText(COLUMN_LCCALL);
		sorter.setColumnText(COLUMN_ACCESSION);
		sorter.setColumnText(COLUMN_PTN);
		sorter.setColumnText(COLUMN_PICKUP);
		sorter.setColumnText(COLUMN_ITEMLOC);

		final Button btRefresh = new Button(shell, SWT.FLAT);
		btRefresh.setFont(Config.getTheme().getFontBold());
		FormData fd_btnRefresh = new FormData();
		fd_btnRefresh.top = new FormAttachment(table, 10);
		// Print's right edge is 10 pixels from the border and Refresh's is 120. With both 100
		// wide, that leaves a 10 pixel gap between them.
		fd_btnRefresh.right = new FormAttachment(100, - 120);
		fd_btnRefresh.width = 100;
		btRefresh.setLayoutData(fd_btnRefresh);
		btRefresh.setText("&Refresh");

		final Button btPrint = new Button(shell, SWT.FLAT);
		btPrint.setFont(Config.getTheme().getFontBold());
		FormData fd_btnPrint = new FormData();
		fd_btnPrint.top = new FormAttachment(table, 10);
		fd_btnPrint.right = new FormAttachment(100, - 10);
		fd_btnPrint.width = 100;
		btPrint.setLayoutData(fd_btnPrint);
		btPrint.setText("&Print");

		btRefresh.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				refresh();
			}
		});

		btPrint.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// An empty table shows an error message instead of building a report.
				if (table.getItemCount() > 0) {
					ReportBuilder rptBuilder = new ReportBuilder();
					rptBuilder.setJasperFile("./reporttemplate/circulation/Reserve.jrxml");
					rptBuilder.generateJPReport(table);
					rptBuilder.showReportDlg(shell);
				} else {
					Messenger.error(shell, "circulation.reservation", "No hold on available item!");
				}
			}
		});

	}

	/**
	 * Clears existing rows first, so each refresh replaces the list instead of appending to it.
	 * Rows are buffered in lists and the table is filled only after the result set is released.
	 */
	private void refresh() {
		table.removeAll();
		DbParam db = DbConfig.getInstance();
		List<String> titleList = new ArrayList<String>();
		List<String> callNumList = new ArrayList<String>();
		List<String> accessionList = new ArrayList<String>();
		List<String> fNameList = new ArrayList<String>();
		List<String> lNameList = new ArrayList<String>();
		List<String> pickupList = new ArrayList<String>();
		List<String> locList = new ArrayList<String>();

		// The same schema prefix is put before every table name. The WHERE clause keeps items with
		// status 's' and reserve entries with status 'l' whose bib record belongs to
		// Config.getBranch().
		String sql = new StringBuilder("SELECT B.TITLE, B.CALL_NUM, I.ACCESSION, P.FNAME, P.LNAME, BR.EN_NAME AS BRANCH, L.EN_NAME AS LOC FROM ").append(Config.getSchema())
				.append(".ITEM I ").append("JOIN ").append(Config.getSchema()).append(".BIBBASE B ON I.BIBID = B.BIBID ").append("JOIN ").append(Config.getSchema())
				.append(".RESERVEDENTRY R ON R.ITEMID = I.ITEMID ").append("JOIN ").append(Config.getSchema()).append(".RESERVEQ Q ON R.RENTRYID = Q.RENTRYID ").append("JOIN ")
				.append(Config.getSchema()).append(".PATRON P ON P.PTNID = Q.PTNID ").append("JOIN ").append(Config.getSchema())
				.append(".BRANCH BR ON Q.PICKUPBRANCHID = BR.BRANCHID ").append("JOIN ").append(Config.getSchema()).append(".LOCATION L ON L.LOCID = I.LOCID ").append("WHERE I.ITEM_STATUS = 's' AND RENTRY_STATUS = 'l' AND B.BRANCHID = '").append(Config.getBranch()).append("'").toString();

		// Declared outside the try so the finally block can hand it to releaseStatement whether or
		// not reading succeeded.
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				titleList.add(rs.getString("TITLE"));
				callNumList.add(rs.getString("CALL_NUM"));
				accessionList.add(rs.getString("ACCESSION"));
				fNameList.add(rs.getString("FNAME"));
				lNameList.add(rs.getString("LNAME"));
				pickupList.add(rs.getString("BRANCH"));
				locList.add(rs.getString("LOC"));
			}
		} catch (SQLException e) {
			// Rows read before the failure stay in the lists and are still shown by the loop
			// below.
			e.printStackTrace();
			Messenger.error(shell, "circulation.reservation", "Unable to load holds on available items!");
		} finally {
			db.releaseStatement(rs);
		}
		// Column 0 numbers rows from 1, so list index 0 becomes "1" and index 4 becomes "5".
		for (int i = 0; i < titleList.size(); i++) {
			int num;
			TableItem tableItem = new TableItem(table, SWT.NONE);
			num = i + 1;
			tableItem.setText(0, String.valueOf(num));
			tableItem.setText(1, nullToEmpty(titleList.get(i)));
			tableItem.setText(2, nullToEmpty(callNumList.get(i)));
			tableItem.setText(3, nullToEmpty(accessionList.get(i)));
			// First and last name are joined with a single space. Unlike the other cells, they are
			// not passed through nullToEmpty.
			tableItem.setText(4, new StringBuilder().append(fNameList.get(i)).append(" ").append(lNameList.get(i)).toString());
			tableItem.setText(5, nullToEmpty(pickupList.get(i)));
			tableItem.setText(6, nullToEmpty(locList.get(i)));
		}
	}

	/**
	 * Maps a null column value to an empty string before it reaches TableItem.setText.
	 */
	private static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}
}
