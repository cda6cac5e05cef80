/*
 * Shows the event history of one claim as a five-column table with a Close button. The constructor
 * builds the table and right away runs loadDataList through refreshTable, so the rows and the
 * tableRec count are ready as soon as construction returns. Each database row becomes a
 * ClaimEventRecord and then one table row, with the one-letter event type turned into a readable
 * description. The parent must be a Shell, because the Close button closes it.
 */
package com.lm.serials.claim.history;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.serials.common.ClaimEventRecord;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ClaimHistoryComposite extends Composite {
	
	/**
	 * Number of table rows after the last refresh; the dialog reads it to decide whether to show
	 * itself at all.
	 */
	private int tableRec = 0;
	private Table table;
	private int claimid = 0;
	private Shell shell;
	private ArrayList<ClaimEventRecord> dataList = new ArrayList<>();
	
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 * @param claimid
	 */
	public ClaimHistoryComposite(Composite parent, int style, int claimid) {
		super(parent, style);
		// The cast throws ClassCastException unless the parent is a Shell, and the Close button
		// needs that Shell.
		shell = (Shell) parent;
		this.claimid = claimid;
		setLayout(new FormLayout());
		
		// Builds the widgets and loads the data in one step, so getTableRec is already valid when
		// the constructor returns.
		createTable();
	}

	@Override
	protected void checkSubclass() {
		//to allow subclassing
	}
	
	private void createTable() {
		table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		FormData fd_table = new FormData();
		// The table is held 10 pixels from the top, left and right edges and 34 pixels above the
		// bottom, leaving a strip for the Close button.
		fd_table.top = new FormAttachment(0, 10);
		fd_table.bottom = new FormAttachment(100, -34);
		fd_table.right = new FormAttachment(100, -10);
		fd_table.left = new FormAttachment(0, 10);
		table.setLayoutData(fd_table);
		
		createColumn();
		
		Button btnClose = new Button(this, SWT.NONE);
		btnClose.setFont(Config.getTheme().getFontBold());
		btnClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		FormData fd_btnClose = new FormData();
		// The button fills the strip from 29 to 5 pixels above the bottom edge and is 50 pixels
		// wide, right-aligned with the table.
		fd_btnClose.top = new FormAttachment(100, -29);
		fd_btnClose.bottom = new FormAttachment(100, -5);
		fd_btnClose.right = new FormAttachment(table, 0, SWT.RIGHT);
		fd_btnClose.left = new FormAttachment(table, -50, SWT.RIGHT);
		btnClose.setLayoutData(fd_btnClose);
		btnClose.setText("&Close");
		
		refreshTable();
	}
	
	/**
	 * The order of columns here fixes the indexes 0 to 4 that refreshTable writes into.
	 */
	protected void createColumn() {
		TableColumn tblClaimID = new TableColumn(table, SWT.NONE);
		tblClaimID.setWidth(60);
		tblClaimID.setText("ClaimID");
		
		TableColumn tblVenID = new TableColumn(table, SWT.NONE);
		tblVenID.setWidth(150);
		tblVenID.setText("Date");
		
		TableColumn tblBranchID = new TableColumn(table, SWT.NONE);
		tblBranchID.setWidth(60);
		tblBranchID.setText("StaffID");
		
		TableColumn tblLevel = new TableColumn(table, SWT.NONE);
		tblLevel.setWidth(200);
		tblLevel.setText("Type");
		
		TableColumn tblNum_Email = new TableColumn(table, SWT.NONE);
		tblNum_Email.setWidth(200);
		tblNum_Email.setText("Info");
	}
	
	private void refreshTable() {
		// Keeps a second set of columns from being added, since createTable has already called
		// createColumn.
		if (table.getColumnCount() == 0) {
			createColumn();
		}
		
		dataList.clear();
		dataList.addAll(loadDataList());
		
		// Drops all existing rows so that a repeated refresh does not append duplicates.
		table.setItemCount(0);
		// one row per claim event
		for (int i = 0; i < dataList.size(); i++) {
			TableItem ti = new TableItem(table, SWT.NONE);
			
			ti.setText(0, String.valueOf(dataList.get(i).getClaimid()));
			ti.setText(1, String.valueOf(dataList.get(i).getDate()));
			// The staff cell joins id and names, e.g. 7 - First Last; string concatenation prints
			// null for a name that the LEFT JOIN leaves empty.
			ti.setText(2, String.valueOf(dataList.get(i).getStaffid() + " - " + dataList.get(i).getStafffname() + " " + dataList.get(i).getStafflname()));
			char type = dataList.get(i).getType();
			
			// Any code other than the six listed shows as unknow.
			switch (type) {
			case 'n':
				ti.setText(3, "create new claim record");
				break;
			case 'e':
				ti.setText(3, "email claim to vendor (considered as sending claim)");
				break;
			case 'p':
				ti.setText(3, "print claim (considered as sending claim)");
				break;
			case 'r':
				ti.setText(3, "vendor reply");
				break;
			case 'f':
				ti.setText(3, "claim completed and closed (all issues in claim delivered)");
				break;
			case 'c':
				ti.setText(3, "claim cancelled and closed");
				break;
			default:
				ti.setText(3, "unknow");
				break;
			}
			ti.setText(4, String.valueOf(dataList.get(i).getInfo()));
			
		}
		// The count includes the placeholder row added when loading fails, so tableRec is at least
		// 1 after a database error.
		setTableRec(table.getItemCount());
	}
	
	/**
	 * Runs one query for the claim's events joined with staff names and builds one
	 * ClaimEventRecord per result row.
	 */
	protected ArrayList<ClaimEventRecord> loadDataList() {
		DbParam db = DbConfig.getInstance();
		ArrayList<ClaimEventRecord> list = new ArrayList<ClaimEventRecord>();
		
		// The claim id is appended to the end of this string when the query runs; the schema name
		// from Config prefixes both tables.
		String sql = "SELECT ce.CLAIMID, ce.DATE, ce.STAFFID, st.FNAME, st.LNAME, ce.TYPE, ce.INFO FROM " + Config.getSchema() + ".CLAIMEVENT ce LEFT JOIN " + Config.getSchema() + ".STAFF st ON ce.STAFFID = st.STAFFID WHERE CLAIMID = ";
		
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql + claimid);
			while (rs.next()) {
				ClaimEventRecord record = new ClaimEventRecord();
				record.setClaimid(rs.getInt("CLAIMID"));
				record.setDate(rs.getTimestamp("DATE"));
				record.setStaffid(rs.getInt("STAFFID"));
				record.setStafffname(rs.getString("FNAME"));
				record.setStafflname(rs.getString("LNAME"));
				// Only the first character of TYPE is kept, which is the value the switch in
				// refreshTable tests.
				record.setType(rs.getString("TYPE").charAt(0));
				record.setInfo(rs.getString("INFO"));
				
				list.add(record);
			}
		} catch (SQLException e) {
			// On a SQL failure the list keeps any rows read before the error plus one record with
			// claim id -1, so the caller still gets a non-empty list.
			ClaimEventRecord record = new ClaimEventRecord();
			record.setClaimid(-1);
			
			list.add(record);
			
			Logger.getLogger(this.getClass()).error("An error occur.", e);
		} finally {
			// Called on every path, including when retrieveResultSet threw and rs is still null.
			db.releaseStatement(rs);
		}
		
		return list;
	}

	public int getTableRec() {
		return tableRec;
	}

	public void setTableRec(int tableRec) {
		this.tableRec = tableRec;
	}
}
