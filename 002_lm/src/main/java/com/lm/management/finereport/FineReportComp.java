/*
 * Builds a fine-report tab: it loads patron classes, staff and branches into filter combos, then
 * lists matching fines in a sortable table and can export them as CSV. Clicking View hands the
 * date range and chosen filters to a FineReportImpl, runs the SQL it builds, refills the table and
 * shows a summed total. The two date pickers share one Calendar field, and the two save buttons
 * share the encoding field, which each sets just before calling save(). Selecting a table row
 * opens a detail dialog keyed by that row's fine ID.
 */
package com.lm.management.finereport;

import com.lm.LmComponent;
import com.lm.LmComponentContext;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.lmoperator.TableSortColumn;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.LmCalendar;
import com.lm.management.finereport.impl.FineReportImpl;
import com.lm.management.finereport.impl.FineType;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class FineReportComp extends Composite implements LmComponent {

	// message
	private ResourceBundle messages = ResourceBundle.getBundle("com.lm.management.finereport.message.MessageFineReport", new Locale(Config.getLanguage(), Config.getCountry()));

	// calendar set date
	private Calendar cal = Calendar.getInstance(Locale.US);
	// type set charge type
	private FineType type = new FineType();

	// table
	private Table table;
	/**
	 * Nine columns, in display order: row number, fine ID, date, location, staff, patron, amount,
	 * unpaid, charge type; queryToTable and save address cells by these positions.
	 */
	private TableColumn[] tc_col;

	/**
	 * Branch IDs and names are parallel lists with no leading "All" entry, so a combo index maps
	 * straight to branchId at the same index.
	 */
	List<String> branchId = new ArrayList<String>();
	List<String> branchName = new ArrayList<String>();
	/**
	 * classId has no "All" entry but className starts with "All Patron", so className index n
	 * pairs with classId index n-1.
	 */
	List<String> classId = new ArrayList<String>();
	List<String> className = new ArrayList<String>();
	/**
	 * Same offset as the class lists: staffName starts with "All Staff", so staffName index n
	 * pairs with staffId index n-1.
	 */
	List<String> staffId = new ArrayList<String>();
	List<String> staffName = new ArrayList<String>();

	private LmComponentContext context = null;
	private Shell shell;

	/**
	 * Read by save() when it encodes each row; set by whichever save button was pressed
	 * immediately before the call.
	 */
	private String encoding;
	/**
	 * Sum of the AMT column from the most recent query, reset to zero at the start of each
	 * queryToTable run.
	 */
	private double totalAmt;

	/**
	 * Set only by close() and reported by isClosed().
	 */
	private boolean closed = false;

	/**
	 * Makes this composite the control of the context's tab before building any widgets, and keeps
	 * the parent shell for the dialogs the listeners open.
	 */
	public FineReportComp(Composite parent, LmComponentContext context) {
		super(parent, SWT.NONE);
		this.context = context;
		this.context.getParentTab().setControl(this);
		shell = parent.getShell();

		createContent();
	}

	/**
	 * Fills the lookup lists from the database first, because the combos are filled from those
	 * lists later in this method. A SQLException stops the loading, so some lists may be empty or
	 * shorter than others, and the widgets are still built.
	 */
	private void createContent() {
		setLayout(new FormLayout());

		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;

		try{
			// The "All" labels go in before the query results so they take index 0, which the
			// offset arithmetic in the View listener relies on.
			className.add("All Patron");
			staffName.add("All Staff");
			rs = db.retrieveResultSet("SELECT PTNCLASSID,NAME FROM " + Config.getSchema() + ".PATRONCLASS WHERE " +
					"NAME != '' ORDER BY PTNCLASSID");
			while (rs.next()) {
				if (rs.getString("NAME").length() > 0) {
					classId.add(rs.getString("PTNCLASSID"));
				}
				className.add(rs.getString("NAME"));
			}
			// The first statement is released before rs is reused for the staff query; the last
			// one is released in the finally block.
			db.releaseStatement(rs);

			rs = db.retrieveResultSet("SELECT STAFFID,FNAME FROM " + Config.getSchema() + ".STAFF");
			while (rs.next()) {
				staffId.add(rs.getString("STAFFID"));
				staffName.add(rs.getString("FNAME"));
			}
			db.releaseStatement(rs);

			rs = db.retrieveResultSet("SELECT BRANCHID,EN_NAME FROM " + Config.getSchema() + ".BRANCH");
			while (rs.next()) {
				branchId.add(rs.getString("BRANCHID"));
				branchName.add(rs.getString("EN_NAME"));
			}
		} catch (SQLException e) {
			Logger.getLogger(getClass()).error("An error occur.", e);
		} finally {
			db.releaseStatement(rs);
		}

		Composite composite = new Composite(this, SWT.NONE);
		composite.setBackground(Config.getTheme().getBgBase());
		FormData fd_composite = new FormData();
		fd_composite.bottom = new FormAttachment(100, 0);
		fd_composite.right = new FormAttachment(100, 0);
		fd_composite.top = new FormAttachment(0, 0);
		fd_composite.left = new FormAttachment(0, 0);
		composite.setLayoutData(fd_composite);
		composite.setLayout(new FormLayout());

		Label lbFrom = new Label(composite, SWT.NONE);
		lbFrom.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbFrom = new FormData();
		fd_lbFrom.top = new FormAttachment(0, 10);
		fd_lbFrom.left = new FormAttachment(0, 10);
		fd_lbFrom.width = 70;
		lbFrom.setLayoutData(fd_lbFrom);
		lbFrom.setText(messages.getString("Date") + messages.getString("From"));

		Text txFrom = new Text(composite, SWT.CENTER | SWT.BORDER);
		FormData fd_txFrom = new FormData();
		fd_txFrom.top = new FormAttachment(0, 7);
		fd_txFrom.left = new FormAttachment(lbFrom, 5);
		fd_txFrom.width = 160;
		txFrom.setLayoutData(fd_txFrom);
		txFrom.setText(getStrDate());

		Button btFrom = new Button(composite, SWT.FLAT);
		btFrom.setFont(Config.getTheme().getFontBold());
		FormData fd_btFrom = new FormData();
		fd_btFrom.top = new FormAttachment(0, 4);
		fd_btFrom.left = new FormAttachment(txFrom, 5);
		fd_btFrom.width = 20;
		btFrom.setLayoutData(fd_btFrom);
		btFrom.setText("...");

		Label lbTo = new Label(composite, SWT.NONE);
		lbTo.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbTo = new FormData();
		fd_lbTo.top = new FormAttachment(0, 10);
		fd_lbTo.left = new FormAttachment(btFrom, 10);
		fd_lbTo.width = 20;
		lbTo.setLayoutData(fd_lbTo);
		lbTo.setText(messages.getString("To"));

		Text txTo = new Text(composite, SWT.CENTER | SWT.BORDER);
		FormData fd_txTo = new FormData();
		fd_txTo.top = new FormAttachment(0, 7);
		fd_txTo.left = new FormAttachment(lbTo, 5);
		fd_txTo.width = 160;
		txTo.setLayoutData(fd_txTo);
		txTo.setText(getStrDate());

		Button btTo = new Button(composite, SWT.FLAT);
		btTo.setFont(Config.getTheme().getFontBold());
		FormData fd_btTo = new FormData();
		fd_btTo.top = new FormAttachment(0, 4);
		fd_btTo.left = new FormAttachment(txTo, 5);
		fd_btTo.width = 20;
		btTo.setLayoutData(fd_btTo);
		btTo.setText("...");

		Label lbPtn = new Label(composite, SWT.NONE);
		lbPtn.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbPtn = new FormData();
		fd_lbPtn.top = new FormAttachment(lbFrom, 10);
		fd_lbPtn.left = new FormAttachment(0, 10);
		fd_lbPtn.width = 70;
		lbPtn.setLayoutData(fd_lbPtn);
		lbPtn.setText(messages.getString("PtnClass"));

		Combo cbClass = new Combo(composite, SWT.NONE);
		FormData fd_cbPtn = new FormData();
		fd_cbPtn.top = new FormAttachment(lbFrom, 7);
		fd_cbPtn.left = new FormAttachment(lbPtn, 5);
		fd_cbPtn.width = 80;
		cbClass.setLayoutData(fd_cbPtn);
		// The combos show names only; the matching IDs are found later by selection index in the
		// parallel lists.
		String[] ptn = className.toArray(new String[className.size()]);
		cbClass.setItems(ptn);
		cbClass.setText("All Patron");

		Label lbStaff = new Label(composite, SWT.NONE);
		lbStaff.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbStaff = new FormData();
		fd_lbStaff.top = new FormAttachment(lbPtn, 10);
		fd_lbStaff.left = new FormAttachment(0, 10);
		fd_lbStaff.width = 70;
		lbStaff.setLayoutData(fd_lbStaff);
		lbStaff.setText(messages.getString("Staff"));

		Combo cbStaff = new Combo(composite, SWT.NONE);
		FormData fd_cbStaff = new FormData();
		fd_cbStaff.top = new FormAttachment(lbPtn, 7);
		fd_cbStaff.left = new FormAttachment(lbStaff, 5);
		fd_cbStaff.width = 80;
		cbStaff.setLayoutData(fd_cbStaff);
		String[] stf = staffName.toArray(new String[staffName.size()]);
		cbStaff.setItems(stf);
		cbStaff.setText("All Staff");

		Label lbBranch = new Label(composite, SWT.NONE);
		lbBranch.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbBranch = new FormData();
		fd_lbBranch.top = new FormAttachment(lbStaff, 10);
		fd_lbBranch.left = new FormAttachment(0, 10);
		fd_lbBranch.width = 70;
		lbBranch.setLayoutData(fd_lbBranch);
		lbBranch.setText(messages.getString("Branch"));

		Combo cbBranch = new Combo(composite, SWT.NONE);
		FormData fd_txBranch = new FormData();
		fd_txBranch.top = new FormAttachment(lbStaff, 7);
		fd_txBranch.left = new FormAttachment(lbBranch, 5);
		fd_txBranch.width = 100;
		cbBranch.setLayoutData(fd_txBranch);
		String[] brh = branchName.toArray(new String[branchName.size()]);
		cbBranch.setItems(brh);
		// "All Branches" is only set as the displayed text and is not one of the combo's items.
		cbBranch.setText("All Branches");

		Button btView = new Button(composite, SWT.FLAT);
		btView.setFont(Config.getTheme().getFontBold());
		FormData fd_btView = new FormData();
		fd_btView.top = new FormAttachment(lbStaff, 4);
		fd_btView.left = new FormAttachment(cbBranch, 50);
		fd_btView.width = 80;
		btView.setLayoutData(fd_btView);
		btView.setText("&View");

		final Label lbReport = new Label(composite, SWT.NONE);
		lbReport.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbReport = new FormData();
		fd_lbReport.top = new FormAttachment(0, 10);
		fd_lbReport.left = new FormAttachment(50, 10);
		fd_lbReport.right = new FormAttachment(100, -5);
		fd_lbReport.height = 30;
		lbReport.setLayoutData(fd_lbReport);

		table = new Table(composite, SWT.FULL_SELECTION);
		FormData fd_table = new FormData();
		fd_table.top = new FormAttachment(lbBranch, 10);
		fd_table.left = new FormAttachment(0, 5);
		fd_table.bottom = new FormAttachment(100, -55);
		fd_table.right = new FormAttachment(100, -5);
		table.setLayoutData(fd_table);
		table.setLayout(new FormLayout());
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		// The column count fixed here is the one save() reads back through getColumnCount to build
		// each CSV row.
		tc_col = new TableColumn[9];
		for (int j = 0; j < tc_col.length; j++) {
			tc_col[j] = new TableColumn(table, SWT.NONE);
		}
		tc_col[0].setText("#");
		tc_col[0].setWidth(35);
		tc_col[1].setText("Fine ID");
		tc_col[1].setWidth(50);
		tc_col[2].setText("Date");
		tc_col[2].setWidth(130);
		tc_col[3].setText("Location");
		tc_col[3].setWidth(60);
		tc_col[4].setText("Staff");
		tc_col[4].setWidth(80);
		tc_col[5].setText("Patron");
		tc_col[5].setWidth(130);
		tc_col[6].setText("Amount");
		tc_col[6].setWidth(80);
		tc_col[7].setText("Unpaid");
		tc_col[7].setWidth(80);
		tc_col[8].setText("Charge Type");
		tc_col[8].setWidth(100);

		Button btSaveUTF8 = new Button(composite, SWT.PUSH);
		btSaveUTF8.setFont(Config.getTheme().getFontBold());
		FormData fd_btnSave = new FormData();
		fd_btnSave.bottom = new FormAttachment(100, -15);
		fd_btnSave.left = new FormAttachment(0, 5);
		fd_btnSave.width = 100;
		btSaveUTF8.setLayoutData(fd_btnSave);
		btSaveUTF8.setText("Save &UTF-8");

		Button btSaveTH = new Button(composite, SWT.PUSH);
		btSaveTH.setFont(Config.getTheme().getFontBold());
		FormData fd_btnSaveTh = new FormData();
		fd_btnSaveTh.bottom = new FormAttachment(100, -15);
		fd_btnSaveTh.left = new FormAttachment(btSaveUTF8, 5);
		fd_btnSaveTh.width = 100;
		btSaveTH.setLayoutData(fd_btnSaveTh);
		btSaveTH.setText("Save &TIS620");

		// The From and To pickers both open on the shared cal and both write the chosen date back
		// into it, so each picker starts from the last date picked in either one.
		btFrom.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				LmCalendar lmcal = new LmCalendar(shell);
				lmcal.setType(4);
				lmcal.setDate_separator("-");
				lmcal.setToday(cal.getTime(), 0);
				lmcal.setTimeEnable(true);
				lmcal.setTime_separator(":");
				String result = lmcal.open();
				// A null or empty result is treated as a cancel: the text field and cal stay as
				// they were.
				if(result!=null&&result.length()>0){
					txFrom.setText(result);
					cal.setTime(lmcal.getDate());
				}
			}
		});

		btTo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				LmCalendar lmcal = new LmCalendar(shell);
				lmcal.setType(4);
				lmcal.setDate_separator("-");
				lmcal.setToday(cal.getTime(), 0);
				lmcal.setTimeEnable(true);
				lmcal.setTime_separator(":");
				String result = lmcal.open();
				if(result!=null&&result.length()>0){
					txTo.setText(result);
					cal.setTime(lmcal.getDate());
				}
			}
		});

		btView.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FineReportImpl impl = new FineReportImpl();
				// The date bounds are passed as the raw text of the two fields, whether picked or
				// typed by hand.
				impl.setSqlDate(txFrom.getText(), txTo.getText());

				// index 0 of the class and staff combos is the "All" entry
				if (cbClass.getSelectionIndex() != -1 && cbClass.getSelectionIndex() != 0) {
					// Subtracting one skips the "All Patron" entry; for example, combo index 3
					// selects classId.get(2).
					impl.setSqlClass(classId.get(cbClass.getSelectionIndex()-1));
				}

				// A selection index of -1 means nothing was picked from the list, so as with index
				// 0 no staff filter is set.
				if (cbStaff.getSelectionIndex() != -1 && cbStaff.getSelectionIndex() != 0) {
					impl.setSqlStaff(staffId.get(cbStaff.getSelectionIndex()-1));
				}

				if (cbBranch.getSelectionIndex() != -1 && cbBranch.getSelectionIndex() != 0) {
					// Branch index is used without an offset because branchName has no leading
					// "All" entry.
					impl.setSqlBranch(branchId.get(cbBranch.getSelectionIndex()));
				}


				// fineQuery must run before getSql so the SQL reflects the date, class, staff and
				// branch values set above.
				impl.fineQuery();
				queryToTable(impl.getSql());

				// Written after queryToTable so totalAmt holds the sum for the rows now in the
				// table.
				lbReport.setText(messages.getString("Report")+
						messages.getString("From") + " " + txFrom.getText() + " " +
						messages.getString("To") + " " + txTo.getText() + "\n" +
						messages.getString("Total")+ " " + totalAmt + " " + messages.getString("Baht"));
			}
		});


		btSaveUTF8.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e){
				// The encoding must be set before save(), since save reads the field when
				// converting each line to bytes.
				encoding = "UTF-8";
				save();
			}
		});

		btSaveTH.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				encoding = "TIS620";
				save();
			}
		});

		// Columns 6 and 7 (amount, unpaid) are registered as numeric and the others as text; the
		// row-number column 0 is not registered.
		final TableSortColumn sort = TableSortColumn.prepareSortTable(table, tc_col[1]);
		sort.setColumnText(tc_col[1]);
		sort.setColumnText(tc_col[2]);
		sort.setColumnText(tc_col[3]);
		sort.setColumnText(tc_col[4]);
		sort.setColumnText(tc_col[5]);
		sort.setColumnDigit(tc_col[6]);
		sort.setColumnDigit(tc_col[7]);
		sort.setColumnText(tc_col[8]);

		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The detail dialog is opened with column 1 of the selected row, which holds the
				// fine ID.
				FineDetailDialog dlg = new FineDetailDialog(shell);
				dlg.open(table.getItem(table.getSelectionIndex()).getText(1));
			}
		});

	}

	/**
	 * Builds the calendar's year, then a hyphen, two-digit month and two-digit day; for example,
	 * month 3 and day 5 give the year followed by "-03-05".
	 */
	private String getStrDate(){
		SimpleDateFormat sdf = new SimpleDateFormat("-MM-dd",Locale.US);
		return (cal.get(Calendar.YEAR)+sdf.format(cal.getTime()));
	}

	/**
	 * Clears the table and total, then adds one row per result record in result order, numbering
	 * rows from 1. A SQLException is logged and leaves whatever rows were added before it.
	 */
	private void queryToTable(String sql){
		totalAmt = 0;
		table.removeAll();

		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;

		try {
			rs = db.retrieveResultSet(sql);
			int i=0;
			while (rs.next()) {
				TableItem ti = new TableItem(table, SWT.NONE);
				i++;
				ti.setText(0, String.valueOf(i));
				ti.setText(1, rs.getString("FINEID"));
				// Keeps the PAY_DATE text before its first '.', so a value ending in "10:15:30.0"
				// is shown ending in "10:15:30".
				ti.setText(2, rs.getString("PAY_DATE").substring(0, rs.getString("PAY_DATE").indexOf(".")));
				ti.setText(3, rs.getString("LOCID"));
				ti.setText(4, rs.getString("STAFF"));
				ti.setText(5, rs.getString("FNAME") + " " + rs.getString("LNAME"));
				ti.setText(6, rs.getString("AMT"));
				ti.setText(7, rs.getString("UNPAID"));
				// The stored charge-type code is shown as the text that FineType.ChargeType
				// returns for it.
				ti.setText(8, type.ChargeType(rs.getString("CHARGE_TYPE")));

				// The amount text is parsed again here so that the total adds numbers rather than
				// table strings.
				totalAmt += Double.parseDouble(rs.getString("AMT"));
			}
		} catch (SQLException e) {
			Logger.getLogger(getClass()).error("An error occur.", e);
		} finally {
			db.releaseStatement(rs);
		}

	}

	/**
	 * Does nothing when the table is empty or the file dialog is cancelled. Otherwise it writes
	 * every row in the table's current order, including the row-number column, as one comma-joined
	 * line ending in "\n".
	 */
	private void save() {
		if (table.getItemCount() > 0) {
			FileDialog fd = new FileDialog(shell, SWT.SAVE | SWT.SINGLE);
			fd.setFilterExtensions(new String[]{"*.csv"});
			String file = fd.open();
			if (file != null) {
				// ".csv" is appended only if it appears nowhere in the path; for example, "report"
				// becomes "report.csv", while "report.csv" is left as is.
				if (file.indexOf(".csv") == -1) {
					file += ".csv";
				}
				// Backslashes in the chosen path are turned into forward slashes before the File
				// is built.
				file = file.replaceAll("\\\\", "/");

				// All rows are collected as strings before the file is opened, so the file is
				// written only from this snapshot of the table.
				ArrayList<String> collection = new ArrayList<String>();
				int columnCount = table.getColumnCount();
				for (int i = 0; i < table.getItemCount(); i++) {
					StringBuffer row = new StringBuffer();
					TableItem it = table.getItem(i);
					for (int c = 0; c < columnCount; c++) {
						if (c > 0)
							row.append(",");
						row.append(it.getText(c));
					}
					collection.add(row.toString());
				}

				File newfile = new File(file);
				try {
					if(!newfile.exists()){
						System.out.println("Create new file " + file);
						// A missing file is created first; an existing file is truncated by
						// opening the stream with append set to false.
						newfile.createNewFile();
					}
					DataOutputStream dos = new DataOutputStream(new FileOutputStream(newfile,false));
					String dataLine;
					try {
						for(int r=0;r<collection.size();r++){
							dataLine = collection.get(r) + "\n";
							// getBytes(encoding) throws UnsupportedEncodingException, an
							// IOException, if the platform lacks the charset; the catch below
							// reports that like any other write failure.
							dos.write(dataLine.getBytes(encoding));
						}
					} finally {
						// The stream is closed in finally so the file handle is released even when
						// a write fails partway through.
						dos.close();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
					// Besides the stack trace, the user is shown the path and the exception
					// message in an error dialog.
					Messenger.error(shell, "Cannot save file " + file + "\n" + e1.getMessage());
				}
			}
		}
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	public int close() {
		closed = true;
		dispose();
		if (!context.getParentTab().isDisposed()) {
			context.getParentTab().dispose();
		}
		return 1;
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	@Override
	public void show() {
		// Brings this component's tab to the front of its folder and scrolls the folder so the tab
		// is visible.
		context.getParentTab().getParent().setSelection(context.getParentTab());
		context.getParentTab().getParent().showSelection();
	}

	@Override
	public boolean checkDirty() {
		return false;
	}

	@Override
	public void updatePermission(Staff staff) {
	}

}
