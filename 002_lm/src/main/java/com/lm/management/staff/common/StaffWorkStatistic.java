/*
 * Builds an SWT panel that shows how much work one staff member did over a chosen date range.
 * updateContents stores the staff and reads the begin and end dates from the date combo. It then
 * fills the header labels and runs grouped count queries for logins, catalog, circulation and
 * serials history. Each result row becomes a three-column table row (module, task, count), and the
 * table's data is replaced once all queries finish. Choosing a new date in the combo calls
 * updateContents again with the stored staff. Each loader stops at its first SQLException and logs
 * it, but rows it already added stay in the list.
 */
package com.lm.management.staff.common;

import com.lm.circulation.common.code.CircOverride;
import com.lm.circulation.common.code.CodeCircdetail;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.misc.model.StringTableItem;
import com.lm.common.misc.view.swt.LMLabel;
import com.lm.common.misc.view.swt.custom.LMDateSelectCombo;
import com.lm.common.misc.view.swt.table.LMTable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Holds the header labels, the date-range combo, the result table, the shared database access
 * object and the staff currently shown.
 */
public class StaffWorkStatistic extends Composite {
	private LMLabel lblID;
	private LMLabel lblName;
	private LMLabel lblMoreInfo;
	private LMTable table;
	/**
	 * Shared by every loader; each result set it returns is handed back through releaseStatement.
	 */
	private DbParam db;
	private LMDateSelectCombo cmbDate;
	/**
	 * Replaced on each accepted updateContents call; the date listener and loadCirculation read
	 * this field rather than taking a staff argument.
	 */
	private Staff staff;
	
	public StaffWorkStatistic(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());
		db = DbConfig.getInstance();
		// Initial staff until updateContents is called; updateContents ignores any staff whose id
		// is -1.
		staff = Staff.createInstance();
		// Runs after the FormLayout is set, since the widgets created there position themselves
		// with form attachments.
		createContents();
	}

	/**
	 * Create the panel.
	 */
	private void createContents() {
		lblID = new LMLabel(this, SWT.BORDER, "ID");
		lblID.onPosition(0, 7, 0, 29, 0, 5, 0, 50);

		lblName = new LMLabel(this, SWT.BORDER, "Name");
		// Attached to the right of lblID, so lblID must already be positioned.
		lblName.attachRightOf(lblID, 0, 0, 5, 350);

		lblMoreInfo = new LMLabel(this, SWT.BORDER, "Between DateTime");
		lblMoreInfo.onPosition(0, 34, 0, 58, 0, 5, 0, 300);

		cmbDate = new LMDateSelectCombo(this, SWT.BORDER, LmSession.getSystemDate(), 1016);
		// Attached beside lblMoreInfo; a selection here reruns updateContents with the stored
		// staff.
		cmbDate.attachRightOf(lblMoreInfo, -2, 0, 5, 100);
		cmbDate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Reload the statistics for the selected date range
				updateContents(staff);
			}
		});

		table = new LMTable(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
		// Fills the area below lblMoreInfo, so the header label must exist before the table is
		// attached.
		table.attachDetailedBottomOf(lblMoreInfo, 0, 5, null, 100, -5, null, 0, 5, null, 100, -5);
		table.addColumn("MODULE", 100, SWT.NONE);
		table.addColumn("Tasks", 220, SWT.NONE);
		// Three columns match the three-value StringTableItem rows built by every loader; the
		// count column is right-aligned.
		table.addColumn("#", 80, SWT.RIGHT);
		
		// One save format per column, in column order; the count column uses the grouped pattern
		// "#,##0".
		table.addRightClickForSave(new String[]{"text", "text", "#,##0"});
	}

	/**
	 * Empty override, so SWT's subclass check does not reject this class for extending Composite.
	 */
	protected void checkSubclass() {
	}
	
	/**
	 * Returns without touching the panel for a null staff or an id of -1; otherwise it also
	 * changes the staff that later date selections reuse.
	 */
	public void updateContents(Staff staff){
		if(staff == null || staff.getStaffId() == -1)
			return;
		
		this.staff = staff;
		Date startDate = cmbDate.getBeginDate();
		Date endDate = cmbDate.getEndDate();
		
		// The header shows a range only when the begin date is strictly before the end date. Equal
		// dates, or a begin date after the end date, show only the begin date, e.g. "at <date>".
		if(startDate.before(endDate))
			basicInfo(DateOperator.getDisplayDate(startDate), DateOperator.getDisplayDate(endDate));
		else
			basicInfo(DateOperator.getDisplayDate(startDate), null);
		
		// Set the query date time
		String startDateTime = DateOperator.toDateString(startDate, '-') + " 00:00:00";
		// The bounds cover whole days, from midnight of the begin date to the last second of the
		// end date, so BETWEEN includes both days in full.
		String endDateTime = DateOperator.toDateString(endDate, '-') + " 23:59:59";
		
		tableInfo(startDateTime, endDateTime);
	}
	
	/**
	 * Both parameters are display-formatted dates, not the query timestamps; a null end date
	 * selects the single-date wording.
	 */
	private void basicInfo(String startDateTime, String endDateTime){
		// Basic information
		lblID.setText(String.valueOf(staff.getStaffId()));
		String fullName = staff.getFullName();
		// The honorific is joined directly to the full name with no separator; an empty honorific
		// leaves the name alone.
		if(staff.getHonorific().length() > 0)
			fullName = staff.getHonorific() + fullName;
		lblName.setText(fullName + " (" + staff.getLogin() + ")");
		
		if(endDateTime != null)
			lblMoreInfo.setText("between " + startDateTime + " to " + endDateTime);
		else
			lblMoreInfo.setText("at " + startDateTime);
	}
	
	private void tableInfo(String startDateTime, String endDateTime){
		// Rows are collected in a new list, so the table keeps its old rows until every loader has
		// run. The loader order fixes the row order: Login, Catalog, Circulation, Serials.
		ArrayList<ITableFiller> data = new ArrayList<ITableFiller>();
		// Login
		loadLogin(data, staff.getStaffId(), startDateTime, endDateTime);
		
		// Catalog
		loadCatalog(data, staff.getStaffId(), startDateTime, endDateTime);
		
		// Circulation
		loadCirculation(data, startDateTime, endDateTime);
		
		// Serials
		loadSerials(data, staff.getStaffId(), startDateTime, endDateTime);
		
		// Refresh the table
		table.getData().clear();
		table.getData().addAll(data);
		table.refreshTable();
	}

	// Staff Login
	private void loadLogin(ArrayList<ITableFiller> data, int staffId, String startDateTime, String endDateTime){
		String sql = "";
		ResultSet rs = null;
		try {
			// Gives one row per distinct login IP with the number of logins from it in the range;
			// no ORDER BY, so row order is whatever the database returns.
			sql = "SELECT IP,COUNT(IP) CNT FROM " + Config.getSchema() + ".STAFFLOGIN " +
			"WHERE STAFFID = " + staffId + " " +
			"AND LOGIN " +
			"BETWEEN '" + startDateTime + "' AND '" + endDateTime + "' " +
			"GROUP BY IP";
			rs = db.retrieveResultSet(sql);
			while(rs.next()){
				StringTableItem row = new StringTableItem(3);
				row.setValue(0, "Login");
				// The IP is stored as eight hex digits
				String ip = rs.getString(1);
				row.setValue(1, "IP : " + Integer.parseInt(ip.substring(0, 2), 16) + "." + Integer.parseInt(ip.substring(2, 4), 16) + "." + Integer.parseInt(ip.substring(4, 6), 16) + "." + Integer.parseInt(ip.substring(6, 8), 16));
				row.setValue(2, StringOperator.getNumberDisplay(rs.getInt(2)));
				data.add(row);
			}
		} catch (SQLException e) {
			Logger.getLogger(getClass()).error("Exception while query : '" + sql + "'", e);
		} finally {
			// Releases the result set in use when the loop ends or a query fails.
			db.releaseStatement(rs);
		}
	}
	
	// Catalog updates
	private void loadCatalog(ArrayList<ITableFiller> data, int staffId, String startDateTime, String endDateTime){
		// Runs four queries in turn: per-action bibliographic counts, distinct bibliographic
		// records touched, per-action item counts, then distinct items touched.
		String sql = "";
		ResultSet rs = null;
		try {
			// bibliographic updates
			sql = "SELECT ACTION,COUNT(ACTION) CNT FROM " + Config.getSchema() + ".BIBUPDATEHIST " +
			"WHERE STAFFID = " + staffId + " AND DATE " +
			"BETWEEN '" + startDateTime + "' AND '" + endDateTime + "' " +
			"GROUP BY ACTION " +
			"ORDER BY CNT DESC";
			rs = db.retrieveResultSet(sql);
			while(rs.next()){
				StringTableItem row = new StringTableItem(3);
				row.setValue(0, "Catalog");
				// Only the first character of ACTION is mapped to a label. Groups are ordered by
				// count descending, so the most frequent action comes first.
				row.setValue(1, "Bibliographic " + getHistActionDesc(rs.getString(1).charAt(0)));
				row.setValue(2, StringOperator.getNumberDisplay(rs.getInt(2)));
				data.add(row);
			}
			// Released before rs is reused, because the finally block can only release the last
			// result set assigned.
			db.releaseStatement(rs);

			// Total bibliographic updated
			sql = "SELECT COUNT(DISTINCT(BIBID)) CNT FROM " + Config.getSchema() + ".BIBUPDATEHIST " +
			"WHERE STAFFID = " + staffId + " AND DATE " +
			"BETWEEN '" + startDateTime + "' AND '" + endDateTime + "'";
			rs = db.retrieveResultSet(sql);
			if(rs.next()){
				StringTableItem row = new StringTableItem(3);
				row.setValue(0, "Catalog");
				row.setValue(1, "Total BIB updated");
				// A COUNT query always returns one row, so the total row is added only when the
				// count is above zero; ranges with no updates get no total line.
				if(rs.getInt(1) > 0){
					row.setValue(2, StringOperator.getNumberDisplay(rs.getInt(1)));
					data.add(row);
				}
			}
			db.releaseStatement(rs);

			// Item updates
			sql = "SELECT ACTION,COUNT(ACTION) CNT FROM " + Config.getSchema() + ".ITEMUPDATEHIST " +
			"WHERE STAFFID = " + staffId + " AND DATE " +
			"BETWEEN '" + startDateTime + "' AND '" + endDateTime + "' " +
			"GROUP BY ACTION " +
			"ORDER BY CNT DESC";
			rs = db.retrieveResultSet(sql);
			while(rs.next()){
				StringTableItem row = new StringTableItem(3);
				row.setValue(0, "Catalog");
				row.setValue(1, "Item " + getHistActionDesc(rs.getString(1).charAt(0)));
				row.setValue(2, StringOperator.getNumberDisplay(rs.getInt(2)));
				data.add(row);
			}
			db.releaseStatement(rs);
			
			// Total items updated
			sql = "SELECT COUNT(DISTINCT(ITEMID)) CNT FROM " + Config.getSchema() + ".ITEMUPDATEHIST " +
			"WHERE STAFFID = " + staffId + " AND DATE " +
			"BETWEEN '" + startDateTime + "' AND '" + endDateTime + "'";
			rs = db.retrieveResultSet(sql);
			if(rs.next()){
				StringTableItem row = new StringTableItem(3);
				row.setValue(0, "Catalog");
				row.setValue(1, "Total ITEM updated");
				if(rs.getInt(1) > 0){
					row.setValue(2, StringOperator.getNumberDisplay(rs.getInt(1)));
					data.add(row);
				}
			}
		} catch (SQLException e) {
			Logger.getLogger(getClass()).error("Exception while query : '" + sql + "'", e);
		} finally {
			db.releaseStatement(rs);
		}
	}
	
	/**
	 * Turns a single-letter history action code into a label for the bibliographic, item, patron
	 * and holdings rows; any other character gives "Unknown".
	 */
	private String getHistActionDesc(char c){
		switch(c){
		case 'c':
			return "Create";
		case 'e':
			return "Edit";
		case 'm':
			return "Merge";
		case 'r':
			return "Clear History";
		case 'i':
			return "Import";
		case 'd':
			return "Delete";
		}
		
		return "Unknown";
	}
	
	// Circulation
	private void loadCirculation(ArrayList<ITableFiller> data, String startDateTime, String endDateTime){
		// Uses this.staff for every query instead of an id parameter, so it depends on
		// updateContents having set the field first.
		String sql = "";
		ResultSet rs = null;
		try {
			// Patron information updated
			sql = "SELECT ACTION,COUNT(ACTION) CNT FROM " + Config.getSchema() + ".PTNUPDATEHIST " +
			"WHERE STAFFID = " + staff.getStaffId() + " AND DATE " +
			"BETWEEN '" + startDateTime + "' AND '" + endDateTime + "' " +
			"GROUP BY ACTION " +
			"ORDER BY CNT DESC";
			rs = db.retrieveResultSet(sql);
			while(rs.next()){
				StringTableItem row = new StringTableItem(3);
				row.setValue(0, "Circulation");
				row.setValue(1, "Patron " + getHistActionDesc(rs.getString(1).charAt(0)));
				row.setValue(2, StringOperator.getNumberDisplay(rs.getInt(2)));
				data.add(row);
			}
			db.releaseStatement(rs);
			
			// Total patron updated
			sql = "SELECT COUNT(DISTINCT(PTNID)) CNT FROM " + Config.getSchema() + ".PTNUPDATEHIST " +
			"WHERE STAFFID = " + staff.getStaffId() + " AND DATE " +
			"BETWEEN '" + startDateTime + "' AND '" + endDateTime + "'";
			rs = db.retrieveResultSet(sql);
			if(rs.next()){
				StringTableItem row = new StringTableItem(3);
				row.setValue(0, "Circulation");
				row.setValue(1, "Total PTN updated");
				if(rs.getInt(1) > 0){
					row.setValue(2, StringOperator.getNumberDisplay(rs.getInt(1)));
					data.add(row);
				}
			}
			db.releaseStatement(rs);

			// Circulation Actions
			sql = "WITH CSTAT AS (" +
				"SELECT CD.CIRCID,CD.CIRC_TYPE,CD.DATE FROM " + Config.getSchema() + ".CIRCDETAIL CD JOIN " + Config.getSchema() + ".CIRCTRAN CT ON CD.CIRCID = CT.CIRCID " +
				"WHERE CD.STAFFID = " + staff.getStaffId() +
				" AND CD.DATE BETWEEN '" + startDateTime + "' AND '" + endDateTime + "'" +
				" UNION " +
				" SELECT OCD.CIRCID,OCD.CIRC_TYPE,OCD.DATE FROM " + Config.getSchema() + ".OLDCIRCDETAIL OCD JOIN " + Config.getSchema() + ".OLDCIRCTRAN OCT ON OCD.CIRCID = OCT.CIRCID " +
				"WHERE OCD.STAFFID = " + staff.getStaffId() +
				" AND OCD.DATE BETWEEN '" + startDateTime + "' AND '" + endDateTime + "')"+
			" SELECT CIRC_TYPE,COUNT(CIRC_TYPE) CNT FROM CSTAT GROUP BY CIRC_TYPE ORDER BY CIRC_TYPE";
			// The CTE merges current and old circulation detail rows, each joined to its
			// transaction table. UNION drops rows with the same CIRCID, type and date, so each
			// detail is counted once per CIRC_TYPE, and results are ordered by type code.
			rs = db.retrieveResultSet(sql);
			while(rs.next()){
				StringTableItem row = new StringTableItem(3);
				row.setValue(0, "Circulation");
				// The type code's first character is turned into a label by CodeCircdetail through
				// getCircDetailDesc.
				row.setValue(1, "TRAN - " + getCircDetailDesc(rs.getString(1).charAt(0)));
				row.setValue(2, StringOperator.getNumberDisplay(rs.getInt(2)));
				data.add(row);
			}
			db.releaseStatement(rs);

			// Only staff with fine payment permission can see the fine data
			if(staff.checkPermission(307)){
				// Total fine
				sql = "WITH FINE AS (" +
				"SELECT FINEID,PAY_DATE,AMT FROM " + Config.getSchema() + ".OLDFINEPAIDTRAN " +
				"WHERE PAY_TYPE != 'a' AND STAFFID = " + staff.getStaffId() +
				" AND PAY_DATE BETWEEN '" + startDateTime + "' AND '" + endDateTime + "'" +
				" UNION " +
				"SELECT FINEID,PAY_DATE,AMT FROM " + Config.getSchema() + ".FINEPAIDTRAN " +
				"WHERE PAY_TYPE != 'a' AND STAFFID = " + staff.getStaffId() +
				" AND PAY_DATE BETWEEN '" + startDateTime + "' AND '" + endDateTime + "')" +
			" SELECT COUNT(PAY_DATE),SUM(AMT) FROM FINE";
				// Reached only when checkPermission(307) passes for the staff shown. It unions old
				// and current paid-fine rows that exclude PAY_TYPE 'a', then counts the payments
				// and sums their amounts.
				rs = db.retrieveResultSet(sql);
				if(rs.next()){
					StringTableItem row = new StringTableItem(3);
					row.setValue(0, "Circulation");
					row.setValue(1, "Fine Collected");
					// The row is added only when at least one payment was counted; the third
					// column holds the summed amount as a decimal string, not a count.
					if(rs.getInt(1) > 0){
						row.setValue(2, StringOperator.toDecimalString(rs.getDouble(2), true));
						data.add(row);
					}
				}
				db.releaseStatement(rs);
			}
			
			staff.checkPermission(354);
			// Override information
			sql = "SELECT ORIDE_CODE,COUNT(ORIDE_CODE) CNT FROM " + Config.getSchema() + ".CIRCOVERRIDE " +
			"WHERE STAFFID = " + staff.getStaffId() + " AND DATE " +
			"BETWEEN '" + startDateTime + "' AND '" + endDateTime + "' " +
			"GROUP BY ORIDE_CODE";
			// Counts overrides per code, labelled through CircOverride; there is no ORDER BY, so
			// row order follows the database.
			rs = db.retrieveResultSet(sql);
			while(rs.next()){
				StringTableItem row = new StringTableItem(3);
				row.setValue(0, "Circulation");
				row.setValue(1, "Override - " + CircOverride.getOverrideDescription(rs.getString(1).charAt(0)));
				row.setValue(2, StringOperator.getNumberDisplay(rs.getInt(2)));
				data.add(row);
			}
		} catch (SQLException e) {
			Logger.getLogger(getClass()).error("Exception while query : '" + sql + "'", e);
		} finally {
			db.releaseStatement(rs);
		}	
	}
	
	private String getCircDetailDesc(char ch){
		// Delegates to CodeCircdetail.getFullDesc with fixed false and null arguments.
		return CodeCircdetail.getFullDesc(ch, false, null);
	}
	
	// Serials
	private void loadSerials(ArrayList<ITableFiller> data, int staffId, String startDateTime, String endDateTime){
		String sql = "";
		ResultSet rs = null;
		try {
			// Holdings history follows the catalog pattern: per-action counts by frequency, then a
			// distinct-HOLDID total.
			sql = "SELECT ACTION,COUNT(ACTION) CNT FROM " + Config.getSchema() + ".HOLDUPDATEHIST " +
			"WHERE STAFFID = " + staffId + " AND DATE " +
			"BETWEEN '" + startDateTime + "' AND '" + endDateTime + "' " +
			"GROUP BY ACTION " +
			"ORDER BY CNT DESC";
			rs = db.retrieveResultSet(sql);
			while(rs.next()){
				StringTableItem row = new StringTableItem(3);
				row.setValue(0, "Serials");
				row.setValue(1, "Holdings " + getHistActionDesc(rs.getString(1).charAt(0)));
				row.setValue(2, StringOperator.getNumberDisplay(rs.getInt(2)));
				data.add(row);
			}
			db.releaseStatement(rs);

			// Total HOLD updated
			sql = "SELECT COUNT(DISTINCT(HOLDID)) CNT FROM " + Config.getSchema() + ".HOLDUPDATEHIST " +
			"WHERE STAFFID = " + staffId + " AND DATE " +
			"BETWEEN '" + startDateTime + "' AND '" + endDateTime + "'";
			rs = db.retrieveResultSet(sql);
			if(rs.next()){
				StringTableItem row = new StringTableItem(3);
				row.setValue(0, "Serials");
				row.setValue(1, "Total HOLD updated");
				if(rs.getInt(1) > 0){
					row.setValue(2, StringOperator.getNumberDisplay(rs.getInt(1)));
					data.add(row);
				}
			}
			db.releaseStatement(rs);

			// Issue Received
			sql = "SELECT RECEIVED,COUNT(RECEIVED) CNT FROM " + Config.getSchema() + ".ISSUECOPY " +
			"WHERE RECEIVED_BY = " + staffId + " AND RECEIVED " +
			"BETWEEN '" + startDateTime + "' AND '" + endDateTime  + "' " +
			"GROUP BY RECEIVED " +
			"ORDER BY RECEIVED";
			rs = db.retrieveResultSet(sql);
			while(rs.next()){
				StringTableItem row = new StringTableItem(3);
				row.setValue(0, "Serials");
				// The grouped RECEIVED value is read as a date and formatted for display in the
				// task text.
				row.setValue(1, "ISSUECopy Received : " + DateOperator.getDisplayDate(rs.getDate(1)));
				row.setValue(2, StringOperator.getNumberDisplay(rs.getInt(2)));
				data.add(row);
			}
		} catch (SQLException e) {
			Logger.getLogger(getClass()).error("Exception while query : '" + sql + "'", e);
		} finally {
			db.releaseStatement(rs);
		}
	}
}
