/*
 * Backs a calendar editor screen for the days a branch or location is closed. It loads the
 * days-closed, location and branch sets from the database, and the view hands it SWT widgets
 * through setters before any click handler runs. showTable rebuilds the table from the days-closed
 * set. addButtonClick validates the form and rejects duplicates, then looks for open loans and
 * reservation pickups that fall on the new closed day and can move them to the next open date. It
 * inserts the row through a stored procedure and notifies the daemon service; deleteButtonClick
 * removes a row the same way, and printButtonClick passes the table to a report template.
 */
package com.lm.management.admin.calendardesigner;

import com.lm.ControlCenter;
import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.common.impl.LibOpen;
import com.lm.circulation.common.impl.ModelInitializer;
import com.lm.circulation.common.model.CircTranRecord;
import com.lm.common.config.Config;
import com.lm.common.daemon.rmi.Services;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmetadata.BranchAndLocation;
import com.lm.common.report.ReportBuilder;
import com.lm.management.admin.model.BranchRow;
import com.lm.management.admin.model.BranchSet;
import com.lm.management.admin.model.DaysClosedRow;
import com.lm.management.admin.model.DaysClosedSet;
import com.lm.management.admin.model.LocationSet;

import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Every widget setter must be called before clearInput, showTable or any click handler, because
 * those methods use the widget fields without null checks.
 */
public class DaysClosedEditorImpl {

	/* Type for code */
	private static char TYPE_DATE_CLOSED = 'd';
	/**
	 * Type codes sent with each inserted row and tested in addButtonClick to choose between the
	 * month/day checks ('d') and the weekday checks ('w').
	 */
	private static char TYPE_DOW_CLOSED = 'w';

	/* Model */
	private DaysClosedSet daySet = new DaysClosedSet();
	private LocationSet locationSet;
	private BranchSet branchSet;

	/* View */
	private Table daysClosedTable;
	private Button deleteButton;
	private Button dayOfWeekButton;
	private Button dateButton;
	private Combo comboBranches;
	private Combo comboDoW;
	private Text txtDate;
	/**
	 * Holds the TableItems currently shown; showTable clears and refills it in step with the
	 * table.
	 */
	private List<TableItem> tableItemList;
	private Shell shell;
	/**
	 * SWT style bits given to each TableItem that showTable creates.
	 */
	private int style;
	/**
	 * Supplies the localized dialog texts and the combo placeholder strings; addButtonClick
	 * compares combo text with these placeholders to detect that nothing was chosen.
	 */
	private ResourceBundle messages;

	/* Constructor */
	public DaysClosedEditorImpl() {
		// Construction already reads all three sets from the database, before any widget is
		// attached.
		daySet.refreshFromDB();

		locationSet = new LocationSet();
		locationSet.refreshFromDB();

		branchSet = new BranchSet();
		branchSet.refreshFromDB();

		tableItemList = new ArrayList<TableItem>(0);
	}

	/* Manipulating view method */
	public void setDaysClosedTableInstance(Table t) {
		// Each setter stores a widget created by the view; apart from the TableItems built in
		// showTable, this class creates no widgets of its own.
		daysClosedTable = t;
	}

	public void setTextDateInstance(Text t) {
		txtDate = t;
	}

	public void setComboBranchInstance(Combo c) {
		comboBranches = c;
	}

	public void setComboDoWInstance(Combo c) {
		comboDoW = c;
	}

	public void setDeleteButtonInstance(Button b) {
		deleteButton = b;
	}

	public void setdayOfWeekButtonInstance(Button b) {
		dayOfWeekButton = b;
	}

	public void setDateButtonInstance(Button b) {
		dateButton = b;
	}

	public void setShell(Shell shell) {
		this.shell = shell;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public void setResourceBundleInstance(ResourceBundle resource) {
		messages = resource;
	}

	private void clearInput() {
		// "DD/MM" is the exact placeholder that addButtonClick treats as a missing date.
		txtDate.setText("DD/MM"); //$NON-NLS-1$
		comboDoW.setText(messages.getString("comboSelectDoW")); //$NON-NLS-1$
		comboBranches.setText(messages.getString("comboSelectBranch")); //$NON-NLS-1$

		dayOfWeekButton.setSelection(false);
		// Date mode is the default, so the weekday combo is disabled and the date field is enabled
		// to match.
		dateButton.setSelection(true);
		comboDoW.setEnabled(false);
		txtDate.setEnabled(true);
		// Restores the themed background of the date field along with its text.
		txtDate.setBackground(Config.getTheme().getBgText());
	}

	public void showTable() {
		// Clearing both the table and tableItemList first keeps them aligned; the rows are then
		// rebuilt in the order getDataSet returns them.
		daysClosedTable.removeAll();
		tableItemList.clear();

		DaysClosedRow[] dRecords = daySet.getDataSet();
		String locString = null;
		for (int i = 0; i < dRecords.length; i++) {
			TableItem item = new TableItem(daysClosedTable, style);
			// The stored location id is turned into a full description for display only; column 0
			// keeps the raw id.
			locString = BranchAndLocation.convertBranchOrLocIdToFullDesc(dRecords[i]
					.getLocid());
			String dowString = OngDateConverter.dayOfWeekToDayName(dRecords[i].getDow());
			String dateString;
			// Weekday rows carry no date, so their date column is left blank.
			if (dRecords[i].getDate() != null) {
				// Keeps the first five characters of the converted date and swaps the
				// two-character field after the separator with the one before it; for example, a
				// prefix "12/25" becomes "25/12".
				String temp = OngDateConverter.dateToJavaDateString(dRecords[i].getDate())
						.substring(0, 5);
				dateString = temp.substring(3, 5) + "/" + temp.substring(0, 2); //$NON-NLS-1$
			} else {
				dateString = ""; //$NON-NLS-1$
			}
			// Column 0 holds the row id, which deleteButtonClick reads back to choose the row to
			// delete.
			item.setText(0, Integer.toString(dRecords[i].getDCId()));
			item.setText(1, locString);
			item.setText(2, dowString);
			item.setText(3, dateString);

			tableItemList.add(item);
		}
	}

	/**
	 * Runs the whole add flow in this order: validate the input, build the row values, reject
	 * duplicates, ask for confirmation, scan loans and then reservation pickups for dates on the
	 * new closed day, confirm a shift, insert and shift in one transaction, notify the daemon, and
	 * reload. Every return before the insert leaves no rows written.
	 */
	public void addButtonClick() {
		// check for parameters
		boolean confirmShift = false;
		Calendar calendar = Calendar.getInstance(Locale.US); // calculate
																													// date
		DbParam db2DbParam = DbConfig.getInstance();
		ResultSet rs = null;

		// Proceeds only when a branch is chosen and at least one of the weekday combo or the date
		// field holds a value. The date counts only when it is not the placeholder, is not empty
		// and is exactly five characters long, as in 25/12.
		if (!(comboBranches.getSelectionIndex() == -1
				|| comboBranches.getText().equals(messages.getString("comboSelectBranch")) //$NON-NLS-1$
				|| ((comboDoW.getSelectionIndex() == -1 || comboDoW.getText().equals(
						messages.getString("comboSelectDoW"))) && //$NON-NLS-1$
						(txtDate.getText().equals("DD/MM") || txtDate.getText().equals("") //$NON-NLS-1$ //$NON-NLS-2$
								|| txtDate.getText().length() != 5)))) {
			// Branch combo entries are read as "ID - description", and the ID is the text before
			// the first " - ".
			String rawLocID = comboBranches.getText().split(" - ")[0]; //$NON-NLS-1$
			String sType = new String();
			String sLocID, sDoW, sDate;

			// A three-character ID is padded with ??? so it compares against stored six-character
			// IDs; for example, ABC becomes ABC??? and ??? becomes ??????.
			if (rawLocID.length() == 3)
				sLocID = rawLocID + "???"; //$NON-NLS-1$
			else
				sLocID = rawLocID;

			if (dayOfWeekButton.getSelection()) {
				sType = Character.toString(TYPE_DOW_CLOSED);
				// The weekday is the first character of the combo text, so combo items must begin
				// with a single digit; later code parses it with Integer.parseInt.
				sDoW = comboDoW.getText().substring(0, 1);
				sDate = null;
			} else { // date == true
				sType = Character.toString(TYPE_DATE_CLOSED);
				// "-1" is passed as the weekday argument for date rows, and sDate stays null for
				// weekday rows.
				sDoW = "-1"; //$NON-NLS-1$
				sDate = txtDate.getText();
				// Splits DD/MM by position without checking the separator; for example, 25/12
				// gives day "25" and month "12".
				String dateString = sDate.substring(0, 2);
				String monthString = sDate.substring(3, 5);
				// Java months are zero-based
				try {
					calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateString));
					calendar.set(Calendar.MONTH, Integer.parseInt(monthString) - 1);
				} catch (NumberFormatException e) {
					Messenger.warn(shell, messages.getString("messageBoxMissInputTitle"), //$NON-NLS-1$
							messages.getString("messageBoxMissInput")); //$NON-NLS-1$
					return;
				}

				// The year is fixed at 2000, and the checks below compare only month and day;
				// 25/12 becomes "2000-12-25", and 29/02 is still valid because 2000 is a leap
				// year.
				String yearString = "2000"; //$NON-NLS-1$
				sDate = yearString + "-" + monthString + "-" + dateString; //$NON-NLS-1$ //$NON-NLS-2$
				// create a year 2000
				calendar.set(Calendar.YEAR, Integer.parseInt(yearString));
			}

			DaysClosedRow[] daysRecord = daySet.getDataSet();
			for (int i = 0; i < daysRecord.length; i++) {
				// A stored row conflicts when it is for the same location, for all locations
				// (??????), or for the whole branch of this location; a new ABC001 entry is
				// checked against ABC001, ABC??? and ??????. A new ABC??? entry is not compared
				// with rows for single locations in that branch.
				if (daysRecord[i].getLocid().equals(sLocID)
						|| daysRecord[i].getLocid().equals("??????") || //$NON-NLS-1$
						daysRecord[i].getLocid().equals(sLocID.substring(0, 3) + "???")) //$NON-NLS-1$
				{
					if (dayOfWeekButton.getSelection()) {
						// Weekday duplicates are found by comparing the stored weekday number with
						// the first digit of the combo text.
						if (daysRecord[i].getDow() == Integer.parseInt(comboDoW
								.getText().substring(0, 1))) {
							Messenger.warn(shell, messages
									.getString("msgBoxDuplicateTitle"), //$NON-NLS-1$
									messages.getString("msgBoxDuplicate")); //$NON-NLS-1$
							return;
						}
					}
					if (dateButton.getSelection()) {
						if (daysRecord[i].getDate() != null) {
							Date date = daysRecord[i].getDate();
							String strDate = txtDate.getText();
							String dateString = strDate.substring(0, 2);
							String monthString = strDate.substring(3, 5);

							String yearString = "2000"; //$NON-NLS-1$
							strDate = yearString + "-" + monthString + "-" //$NON-NLS-1$ //$NON-NLS-2$
									+ dateString;

							// Equality needs dateToSQLDateString to yield the same year-month-day
							// layout as the rebuilt string, for example "2000-12-25".
							if (OngDateConverter.dateToSQLDateString(
									daysRecord[i].getDate()).equals(strDate)) // compare
																																					// date
																																					// strings
							{
								Messenger.warn(shell, messages
										.getString("msgBoxDuplicateTitle"), //$NON-NLS-1$
										messages.getString("msgBoxDuplicate")); //$NON-NLS-1$
								return;
							}
						}
					}
				}
			}

			Logger.getLogger(this.getClass()).debug("finish compare duplicate step");

			// The confirmation shows both the weekday and the date text whichever mode is
			// selected; answering NO aborts before any database access.
			int buttonID = Messenger.ask(shell, messages
					.getString("messageBoxConfirmAddTitle"), //$NON-NLS-1$
					messages.getString("messageBoxConfirmAdd") + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
							comboBranches.getText() + " : " + comboDoW.getText() + //$NON-NLS-1$
							" : " + txtDate.getText()); //$NON-NLS-1$

			if (buttonID == SWT.NO)
			{
				return;
			}
			// Check in CIRCTRAN;
			try {
				String sql = ""; //$NON-NLS-1$
				// Picks one of three scopes from rawLocID. "???" adds no location filter; a
				// three-character ID matches item locations that start with it through LIKE 'ID%';
				// any longer ID must equal the item location. Only open ('o') loans with a due
				// time in the future are read.
				if (rawLocID.equals("???")) //$NON-NLS-1$
				{
					sql = "SELECT * FROM " + Config.getSchema() //$NON-NLS-1$
							+ ".CIRCTRAN WHERE \"DUE\" IS NOT NULL AND \"DUE\" > CURRENT_TIMESTAMP " + //$NON-NLS-1$
							"AND \"STATUS\" = 'o'"; //$NON-NLS-1$

				} else if (rawLocID.length() == 3) {
					sql = "SELECT C.* FROM " + Config.getSchema() + ".CIRCTRAN C LEFT JOIN " //$NON-NLS-1$ //$NON-NLS-2$
							+ Config.getSchema()
							+ ".ITEM I ON C.\"ITEMID\" = I.\"ITEMID\" " + //$NON-NLS-1$
							"WHERE \"DUE\" IS NOT NULL AND I.\"LOCID\" LIKE '" + //$NON-NLS-1$
							rawLocID + "%' AND \"DUE\" > CURRENT_TIMESTAMP " + //$NON-NLS-1$
							"AND C.\"STATUS\" = 'o'"; //$NON-NLS-1$

				} else {
					sql = "SELECT C.* FROM " + Config.getSchema() + ".CIRCTRAN C LEFT JOIN " //$NON-NLS-1$ //$NON-NLS-2$
							+ Config.getSchema()
							+ ".ITEM I ON C.\"ITEMID\" = I.\"ITEMID\" " + //$NON-NLS-1$
							"WHERE \"DUE\" IS NOT NULL AND I.\"LOCID\" = '" + rawLocID + "' " + //$NON-NLS-1$ //$NON-NLS-2$
							"AND \"DUE\" > CURRENT_TIMESTAMP AND C.\"STATUS\" = 'o'"; //$NON-NLS-1$
				}

				// In date mode the SQL already narrows to the chosen month and day in any year; in
				// weekday mode every future open loan in scope is fetched and filtered in Java
				// below.
				if (dateButton.getSelection()) {
					sql = sql + " AND MONTH(\"DUE\") = " + Integer.parseInt(txtDate.getText().substring(3, 5)) + //$NON-NLS-1$
							" AND DAY(\"DUE\") = " + Integer.parseInt(txtDate.getText().substring(0, 2)); //$NON-NLS-1$
				}

				rs = db2DbParam.retrieveResultSet(sql);

			} catch (SQLException e) {
				// A failed loan query ends the add with an error dialog before the confirmation to
				// shift or the insert.
				String msg = "SQLException on check CIRCTRAN for DUE whether it's on new defined closed date or not";
				Logger.getLogger(this.getClass()).error(msg, e);
				Messenger.error(shell, msg);
				return;
			}

			Logger.getLogger(this.getClass()).debug("half check CIRCTRAN step");

			// The rows are mapped to CircTranRecord objects and the result set is released at
			// once, so it can be reused for the reservation query.
			List<CircTranRecord> circTranList = ModelInitializer.setModel(rs, CircTranRecord.class);
			db2DbParam.releaseStatement(rs);

			String strDate = txtDate.getText();
			Calendar currentCalendar = Calendar.getInstance(Locale.US);
			// The current year is taken from CircSession's system date, not from the machine
			// clock.
			currentCalendar.setTime(CircSession.getSystemDate());

			if (circTranList != null) { // some date affect !!!
				CircTranRecord circTranRecord = null;
				Calendar dueCalendar = Calendar.getInstance(Locale.US);
				for (int i = 0; i < circTranList.size(); i++) {
					circTranRecord = circTranList.get(i);
					dueCalendar.setTime(circTranRecord.getDue());
					if (sType.charAt(0) == TYPE_DATE_CLOSED) {
						strDate = txtDate.getText();
						// Flags a loan when its due day and month match the typed DD/MM and its
						// due year is not before the current year.
						if ((dueCalendar.get(Calendar.DAY_OF_MONTH) == Integer.parseInt(strDate.substring(0, 2)))
								&& (dueCalendar.get(Calendar.MONTH) + 1 == Integer.parseInt(strDate
										.substring(3, 5)))
								&& dueCalendar.get(Calendar.YEAR) >= currentCalendar.get(Calendar.YEAR)) {
							confirmShift = true;
						}
					}
					// compare for DOW
					else if (sType.charAt(0) == TYPE_DOW_CLOSED) {
						// Calendar numbers Sunday 1 to Saturday 7, so subtracting one maps Monday
						// to 1 up to Saturday to 6; the second clause lets a stored 7 match
						// Sunday. For example, a due date on a Wednesday (DAY_OF_WEEK 4) matches
						// sDoW 3.
						if (Integer.parseInt(sDoW) == dueCalendar.get(Calendar.DAY_OF_WEEK) - 1
								|| ((Integer.parseInt(sDoW) == 7) && (dueCalendar
										.get(Calendar.DAY_OF_WEEK) == 1))) {
							confirmShift = true;
						}
					}
				}
			}
			Logger.getLogger(this.getClass()).debug("finish check CIRCTRAN step");

			// Reservations are checked only when no loan has already set confirmShift.
			if (!confirmShift) // compare with LAST_PICKUP of RESERVEQ
			{
				try {
					// These use the same three scopes on the pickup branch. A three-character ID
					// is used in LIKE without a wildcard, so it matches only equal text, and a
					// longer ID is cut to its first three characters.
					if (rawLocID.equals("???")) //$NON-NLS-1$
					{
						rs = db2DbParam.retrieveResultSet("SELECT \"LAST_PICKUP\" FROM " + //$NON-NLS-1$
								Config.getSchema()
								+ ".RESERVEQ WHERE \"LAST_PICKUP\" IS NOT NULL AND" + //$NON-NLS-1$
								" \"LAST_PICKUP\" > CURRENT_TIMESTAMP");
					} else if (rawLocID.length() == 3) {
						rs = db2DbParam.retrieveResultSet("SELECT \"LAST_PICKUP\" FROM " + //$NON-NLS-1$
								Config.getSchema()
								+ ".RESERVEQ WHERE \"LAST_PICKUP\" IS NOT NULL " + //$NON-NLS-1$
								"AND \"PICKUPBRANCHID\" LIKE '" + rawLocID + "' " + //$NON-NLS-1$ //$NON-NLS-2$
								"AND \"LAST_PICKUP\" > CURRENT_TIMESTAMP"); //$NON-NLS-1$
					} else {
						rs = db2DbParam.retrieveResultSet("SELECT \"LAST_PICKUP\" FROM " + //$NON-NLS-1$
								Config.getSchema()
								+ ".RESERVEQ WHERE \"LAST_PICKUP\" IS NOT NULL " + //$NON-NLS-1$
								"AND \"PICKUPBRANCHID\" = '" + rawLocID.substring(0, 3) + "' " + //$NON-NLS-1$ //$NON-NLS-2$
								"AND \"LAST_PICKUP\" > CURRENT_TIMESTAMP"); //$NON-NLS-1$
					}

					Calendar pickCalendar = Calendar.getInstance(Locale.US);
					while (rs.next()) {
						pickCalendar.setTime(rs.getTimestamp(1));
						if (sType.charAt(0) == TYPE_DATE_CLOSED) {
							// Date mode reads strDate, the DD/MM text captured above, and accepts
							// a pickup in the current year or later on that month and day.
							if (pickCalendar.get(Calendar.YEAR) >= currentCalendar
									.get(Calendar.YEAR)
									&& pickCalendar.get(Calendar.MONTH) + 1 == Integer
											.parseInt(strDate.substring(3, 5))
									&& pickCalendar.get(Calendar.DATE) == Integer
											.parseInt(strDate.substring(0, 2))) {
								confirmShift = true;
							}
						} else if (sType.charAt(0) == TYPE_DOW_CLOSED) {
							// compare for DOW
							if ((Integer.parseInt(sDoW) == pickCalendar
									.get(Calendar.DAY_OF_WEEK) - 1)
									|| ((Integer.parseInt(sDoW) == 7) && (pickCalendar
											.get(Calendar.DAY_OF_WEEK) == 1))) {
								confirmShift = true; // true if have one record
																					// that must shift
							}
						}
					}
				} catch (SQLException e) {
					String msg = "SQLException on check RESERVEQ for LAST_PICKUP whether it's on new defined closed date or not";
					Logger.getLogger(this.getClass()).error(msg, e);
					Messenger.error(shell, msg);
				} finally {
					// The result set is released whether or not the query or the loop failed.
					db2DbParam.releaseStatement(rs);
				}
			}
			Logger.getLogger(this.getClass()).debug("finish check reserveQ step");

			// A second confirmation appears only when something falls on the new closed day; NO
			// returns before any write.
			if (confirmShift) {
				int choose = Messenger
						.ask(
								shell,
								messages.getString("msgBoxShiftConfirmTitle"), //$NON-NLS-1$
								messages.getString("msgBoxShiftConfirm") + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
										comboBranches.getText() + " : " + comboDoW.getText() + //$NON-NLS-1$
										" : " + txtDate.getText()); //$NON-NLS-1$
				if (choose == SWT.NO)
					return;
			}

			// Process into database
			String optimizeText = ""; //$NON-NLS-1$
			String optimizeReserve = ""; //$NON-NLS-1$
			boolean updated = false;
			try {
				// The stored procedure takes the arguments in this order: location, type code,
				// weekday ("-1" for date rows) and date (null for weekday rows).
				List<Object> l = new ArrayList<Object>(0);
				l.add(sLocID);
				l.add(sType);
				l.add(sDoW);
				l.add(sDate);

				db2DbParam.executeSP("CIRADMIN.INSERTDAYSCLOSED", l); //$NON-NLS-1$
				// The session is reloaded right after the insert and before the shift updates,
				// which read branch data through CircSession.
				CircSession.LoadSession();

				if (confirmShift) {
					// The shift queries reuse the three scopes; the RESERVEQ filter applies to the
					// pickup branch, which for a longer ID is cut to three characters.
					if (sType.charAt(0) == TYPE_DATE_CLOSED) {
						if (rawLocID.equals("???")) //$NON-NLS-1$
						{
							optimizeText = ""; //$NON-NLS-1$
							optimizeReserve = ""; //$NON-NLS-1$
						} else if (rawLocID.length() == 3) {
							optimizeText = "AND I.\"LOCID\" LIKE '" + rawLocID + "%' "; //$NON-NLS-1$ //$NON-NLS-2$
							optimizeReserve = "AND R.\"PICKUPBRANCHID\" LIKE '" + rawLocID //$NON-NLS-1$
									+ "' "; //$NON-NLS-1$
						} else {
							optimizeText = "AND I.\"LOCID\" = '" + rawLocID + "' "; //$NON-NLS-1$ //$NON-NLS-2$
							optimizeReserve = "AND R.\"PICKUPBRANCHID\" LIKE '" //$NON-NLS-1$
									+ rawLocID.substring(0, 3) + "' "; //$NON-NLS-1$
						}

						// Re-reads the affected loans together with their loan-rule type and item
						// location; the inner join to LOANRULE drops loans that have no matching
						// rule. sDate is "2000-MM-DD" here, so substring 5–7 is the month and 8–10
						// is the day: "2000-12-25" gives 12 and 25.
						rs = db2DbParam
								.retrieveResultSet("SELECT C.\"DUE\",C.\"CIRCID\",C.\"ITEMID\",L.\"TYPE\",I.\"LOCID\" FROM (" + Config.getSchema() + ".CIRCTRAN C JOIN " //$NON-NLS-1$ //$NON-NLS-2$
										+ Config.getSchema()
										+ ".LOANRULE L ON C.\"RULEID\" = L.\"RULEID\") " + //$NON-NLS-1$ //$NON-NLS-2$
										"LEFT JOIN " + Config.getSchema() + ".ITEM I ON C.\"ITEMID\" = I.\"ITEMID\" " + //$NON-NLS-1$ //$NON-NLS-2$
										" WHERE C.\"DUE\" > CURRENT_TIMESTAMP AND C.\"STATUS\" = 'o' " + //$NON-NLS-1$
										optimizeText + "AND MONTH(C.\"DUE\") = " //$NON-NLS-1$
										+ Integer.parseInt(sDate.substring(5, 7)) + " " + //$NON-NLS-1$
										"AND DAY(C.\"DUE\") = " //$NON-NLS-1$
										+ Integer.parseInt(sDate.substring(8, 10)));
						updateAffectCircTranAndItem(rs);
						db2DbParam.releaseStatement(rs);
						// Update related reserveQ
						rs = db2DbParam
								.retrieveResultSet("SELECT R.\"CIRCID\",R.\"RENTRYID\",R.\"PICKUPBRANCHID\",R.\"LAST_PICKUP\",L.\"TYPE\" FROM (" + Config.getSchema() + ".RESERVEQ R " + //$NON-NLS-1$ //$NON-NLS-2$
										"LEFT JOIN " + Config.getSchema() //$NON-NLS-1$
										+ ".CIRCTRAN C ON C.\"CIRCID\" = R.\"CIRCID\") " + //$NON-NLS-1$
										"LEFT JOIN " + Config.getSchema() //$NON-NLS-1$
										+ ".LOANRULE L ON L.\"RULEID\" = C.\"RULEID\" " + //$NON-NLS-1$
										"WHERE \"LAST_PICKUP\" > CURRENT_TIMESTAMP  " + optimizeReserve //$NON-NLS-1$
										+ "AND MONTH(\"LAST_PICKUP\") = " //$NON-NLS-1$
										+ Integer.parseInt(sDate.substring(5, 7)) + " " + //$NON-NLS-1$
										"AND DAY(\"LAST_PICKUP\") = " //$NON-NLS-1$
										+ Integer.parseInt(sDate.substring(8, 10)));
						updateAffectReserveQ(rs);
						db2DbParam.releaseStatement(rs);
					} else
					// shift DUE date on WEEK
					{
						// -99 remains for weekday values -1 and 0, and since DAYOFWEEK yields only
						// 1 to 7, the queries then match no rows.
						int dowCompare = -99;

						// map to DAYOFWEEK numbering (1 = Sunday)
						switch (Integer.parseInt(sDoW)) {
							case -1 :
								break;
							case 0 :
								break;
							case 7 :
								dowCompare = 1;
								break;
							default :
								// For example, stored weekday 3 becomes DAYOFWEEK 4, which is
								// Wednesday.
								dowCompare = Integer.parseInt(sDoW) + 1;
								break;
						}

						if (rawLocID.equalsIgnoreCase("???")) //$NON-NLS-1$
						{
							optimizeText = ""; //$NON-NLS-1$
							optimizeReserve = ""; //$NON-NLS-1$
						} else if (rawLocID.length() == 3) {
							optimizeText = "AND I.\"LOCID\" LIKE '" + rawLocID + "%' "; //$NON-NLS-1$ //$NON-NLS-2$
							optimizeReserve = "AND R.\"PICKUPBRANCHID\" LIKE '" + rawLocID //$NON-NLS-1$
									+ "' "; //$NON-NLS-1$
						} else {
							optimizeText = "AND I.\"LOCID\" = '" + rawLocID + "' "; //$NON-NLS-1$ //$NON-NLS-2$
							optimizeReserve = "AND R.\"PICKUPBRANCHID\" LIKE '" //$NON-NLS-1$
									+ rawLocID.substring(0, 3) + "' "; //$NON-NLS-1$
						}

						rs = db2DbParam
								.retrieveResultSet("SELECT C.\"DUE\",C.\"CIRCID\",C.\"ITEMID\",L.\"TYPE\",I.\"LOCID\" FROM (" + Config.getSchema() + ".CIRCTRAN C JOIN " //$NON-NLS-1$ //$NON-NLS-2$
										+ Config.getSchema()
										+ ".LOANRULE L ON C.\"RULEID\" = L.\"RULEID\") " + //$NON-NLS-1$ //$NON-NLS-2$
										"LEFT JOIN " + Config.getSchema() + ".ITEM I ON C.\"ITEMID\" = I.\"ITEMID\" " + //$NON-NLS-1$ //$NON-NLS-2$
										" WHERE C.\"DUE\" > CURRENT_TIMESTAMP AND C.\"STATUS\" = 'o' " + //$NON-NLS-1$
										optimizeText + " AND DAYOFWEEK(C.\"DUE\") =" + dowCompare); //$NON-NLS-1$
						updateAffectCircTranAndItem(rs);
						db2DbParam.releaseStatement(rs);
						// Update related reserveQ
						rs = db2DbParam
								.retrieveResultSet("SELECT R.\"CIRCID\",R.\"RENTRYID\",R.\"PICKUPBRANCHID\",R.\"LAST_PICKUP\",L.\"TYPE\" FROM (" + Config.getSchema() + ".RESERVEQ R " + //$NON-NLS-1$ //$NON-NLS-2$
										"LEFT JOIN " + Config.getSchema() //$NON-NLS-1$
										+ ".CIRCTRAN C ON C.\"CIRCID\" = R.\"CIRCID\") " + //$NON-NLS-1$
										"LEFT JOIN " + Config.getSchema() //$NON-NLS-1$
										+ ".LOANRULE L ON L.\"RULEID\" = C.\"RULEID\" " + //$NON-NLS-1$
										"WHERE \"LAST_PICKUP\" > CURRENT_TIMESTAMP  " + optimizeReserve //$NON-NLS-1$
										+ "AND DAYOFWEEK(\"LAST_PICKUP\") = " + dowCompare); //$NON-NLS-1$
						updateAffectReserveQ(rs);
						db2DbParam.releaseStatement(rs);
					}
				}
				// updated is set only after the insert and every shift update have succeeded, so
				// the commit covers them as one unit, and any SQLException rolls back all of them.
				updated = true;
				db2DbParam.commit();

			} catch (SQLException e) {
				String msg = "SQLException on add days closed at DaysClosedEditorImpl.addButtonClick()";
				Logger.getLogger(this.getClass()).error(msg, e);
				Messenger.error(shell, msg);
				db2DbParam.rollback();
			}

			// After a successful commit the daemon is told of a configuration change; a returned
			// -1 means no update timestamp is recorded. The refresh, reset and disabling in this
			// block happen only when a service is found.
			if (updated) {
				try {
					Services service = ControlCenter.getDaemonService();
					if (service == null) {
						Logger.getLogger(ControlCenter.class).error(
								"Cannot found daemon service.");
						db2DbParam.rollback();
					} else {
						long notifyTimestamp = service.notifyConfigChange(
								Config.getClientIp(), 3);
						if (notifyTimestamp != -1L) {
							ControlCenter.getDaemonTimestamps().setUpdateTimestamp(
									3,
									notifyTimestamp);
						}
						db2DbParam.commit();

						daySet.refreshFromDB();
						clearInput();
						showTable();
						deleteButton.setEnabled(false);
					}
				} catch (RemoteException e) {
					Logger.getLogger(DaysClosedEditorImpl.class).error(
							"Cannot send calendar change event to daemon service.", e);
				} catch (ConcurrentModificationException e) {
					Logger.getLogger(DaysClosedEditorImpl.class).error(
							"How to solve this concurrent.", e);
				} catch (Exception e) {
					Logger.getLogger(DaysClosedEditorImpl.class).error(
							"An error occured, please fix this ASAP.", e);
				}
			}

			// Update data on tab;
			daySet.refreshFromDB();

			// Runs on every path that reaches the insert, whether it succeeded or failed, so the
			// table and session are rebuilt from fresh data either way.
			showTable();
			CircSession.LoadSession();

			clearInput();
		} else {
			// Reached when no branch is chosen, or when neither a weekday nor a valid
			// five-character date was given.
			Messenger.warn(shell, messages.getString("messageBoxMissInputTitle"), //$NON-NLS-1$
					messages.getString("messageBoxMissInput")); //$NON-NLS-1$
		}
	}

	// Shift LAST_PICKUP of affected reservations to the next open date
	@SuppressWarnings("boxing")
	private void updateAffectReserveQ(ResultSet rs) throws NumberFormatException, SQLException {
		// Moves each fetched reservation's LAST_PICKUP to the next open date for its pickup
		// branch. For rule types other than 'd', the time becomes the opening hour plus the
		// branch's overnight grace minutes; for 'd' or a null type, it becomes the closing hour.
		// Each row is updated by CIRCID and RENTRYID inside the caller's transaction, without a
		// commit here.
		Timestamp shiftTimestamp = null;
		DbParam db2DbParam = DbConfig.getInstance();

		while (rs.next()) {
			int oNight_Grace = -1;
			int circId = rs.getInt("CIRCID"); //$NON-NLS-1$
			int rentryId = rs.getInt("RENTRYID"); //$NON-NLS-1$
			String pickupbranchId = rs.getString("PICKUPBRANCHID"); //$NON-NLS-1$
			Timestamp last_pick = rs.getTimestamp("LAST_PICKUP"); //$NON-NLS-1$
			String ruleType = rs.getString("TYPE"); //$NON-NLS-1$

			// Converts the timestamp to a Date for the LibOpen lookup.
			Date saveDate = new Date(last_pick.getTime());

			// Auto shift pickup to 1st open time
			Date shiftDate = LibOpen.getNextOpenDate(saveDate, pickupbranchId);

			// The grace is looked up by the first three characters of the pickup branch, which
			// must be at least three characters long; -1 marks that no branch matched.
			BranchRow[] branchRecords = CircSession.getBranchSet().getDataSet();
			for (int i = 0; i < branchRecords.length; i++) {
				if (branchRecords[i].getBranchId().equals(pickupbranchId.substring(0, 3))) {
					oNight_Grace = branchRecords[i].getONight_Grace();
					break;
				}
			}
			// An unknown branch shows an error dialog for each such row and falls back to 30 grace
			// minutes.
			if (oNight_Grace == -1) {
				Messenger.error(shell, "Invalid PickupbranchId in CIRCTRAN", //$NON-NLS-1$
						"Invalid PickupbranchId in CIRCTRAN , value = " //$NON-NLS-1$
								+ pickupbranchId + "\n" + //$NON-NLS-1$
								"So use ONight_Grace = 30 minute as default"); //$NON-NLS-1$
				oNight_Grace = 30;
			}
			GregorianCalendar shiftDateCa = new GregorianCalendar();
			// Convert Date
			shiftDateCa.setTime(shiftDate);

			if (ruleType != null && !ruleType.equalsIgnoreCase(String.valueOf('d'))) {
				// The opening hour must split on ':' into hour, minute and second; for example,
				// "09:00:00" with a grace of 30 gives 09:30:00 on the shifted day.
				String[] temp = LibOpen.getOpenHourOfSpecificDate(shiftDateCa.getTime(),
						pickupbranchId).split(":"); //$NON-NLS-1$
				shiftDateCa.set(Calendar.HOUR_OF_DAY, Integer.parseInt(temp[0]));
				shiftDateCa.set(Calendar.MINUTE, Integer.parseInt(temp[1]));
				shiftDateCa.set(Calendar.SECOND, Integer.parseInt(temp[2]));
				shiftDateCa.set(Calendar.MILLISECOND, 0);
				shiftDateCa.add(Calendar.MINUTE, oNight_Grace);

				shiftTimestamp = new Timestamp(shiftDateCa.getTimeInMillis());
			}
			else // CLOSE DATE
			{
				// The closing-hour branch adds no grace minutes.
				String[] temp = LibOpen.getCloseHourOfSpecificDate(shiftDateCa.getTime(),
						pickupbranchId).split(":"); //$NON-NLS-1$
				shiftDateCa.set(Calendar.HOUR_OF_DAY, Integer.parseInt(temp[0]));
				shiftDateCa.set(Calendar.MINUTE, Integer.parseInt(temp[1]));
				shiftDateCa.set(Calendar.SECOND, Integer.parseInt(temp[2]));
				shiftDateCa.set(Calendar.MILLISECOND, 0);

				shiftTimestamp = new Timestamp(shiftDateCa.getTimeInMillis());
			}

			db2DbParam.updateRecord("UPDATE " + Config.getSchema() //$NON-NLS-1$
					+ ".RESERVEQ SET " + "\"LAST_PICKUP\" = " + //$NON-NLS-1$ //$NON-NLS-2$
					OngDateConverter.date2Timestamp(shiftTimestamp) + " " + //$NON-NLS-1$
					"WHERE \"CIRCID\" = " + circId + " AND \"RENTRYID\" = " + //$NON-NLS-1$ //$NON-NLS-2$
					rentryId);
		}
	}

	/**
	 * Moves each fetched loan's due time to the next open date for the item's location and writes
	 * the same timestamp to the loan's DUE and the item's DUE_DATE. Daily ('d') rules fall due at
	 * 23:59:59 on that date; other rule types fall due at the opening hour plus the branch's grace
	 * minutes. The writes stay uncommitted for the caller.
	 */
	@SuppressWarnings("boxing")
	private void updateAffectCircTranAndItem(ResultSet rs) throws NumberFormatException, SQLException {
		Timestamp shiftTimestamp = null;
		DbParam db2DbParam = DbConfig.getInstance();
		while (rs.next()) {
			Timestamp due = rs.getTimestamp("DUE"); //$NON-NLS-1$
			int circId = rs.getInt("CIRCID"); //$NON-NLS-1$
			int itemId = rs.getInt("ITEMID"); //$NON-NLS-1$
			// Only the first character of TYPE is used.
			char ruleType = rs.getString("TYPE").charAt(0); //$NON-NLS-1$
			// LOCID comes from an outer join to ITEM and must have at least three characters for
			// the branch lookup below.
			String locId = rs.getString("LOCID"); //$NON-NLS-1$
			int oNight_Grace = -1;

			Date saveDate = new Date(due.getTime());
			Date shiftDate = LibOpen.getNextOpenDate(saveDate, locId);

			BranchRow[] branchRecords = CircSession.getBranchSet().getDataSet();
			for (int i = 0; i < branchRecords.length; i++) {
				if (branchRecords[i].getBranchId().equals(locId.substring(0, 3))) {
					oNight_Grace = branchRecords[i].getONight_Grace();
					break;
				}
			}
			// As with reservations, an unknown branch prefix shows an error and uses 30 minutes.
			if (oNight_Grace == -1) {
				Messenger.error(shell, "Invalid LocId in ITEM", //$NON-NLS-1$
						"Invalid LocId in ITEM , value = " + locId + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
								"So use ONight_Grace = 30 minute as default"); //$NON-NLS-1$
				oNight_Grace = 30;
			}

			GregorianCalendar shiftDateCa = new GregorianCalendar();
			// Convert Date
			shiftDateCa.setTime(shiftDate);

			// For example, a 'd' loan whose next open date is a Thursday becomes due that Thursday
			// at 23:59:59.000.
			if (ruleType == 'd') {
				shiftDateCa.set(Calendar.HOUR_OF_DAY, 23);
				shiftDateCa.set(Calendar.MINUTE, 59);
				shiftDateCa.set(Calendar.SECOND, 59);
				shiftDateCa.set(Calendar.MILLISECOND, 0);

				// Convert GregorianCalendar to TimeStamp
				shiftTimestamp = new Timestamp(shiftDateCa.getTimeInMillis());
			} else {
				// For example, an opening hour of "10:00:00" with 15 grace minutes gives a due
				// time of 10:15:00.
				String[] temp = LibOpen.getOpenHourOfSpecificDate(shiftDateCa.getTime(),
						locId).split(":"); //$NON-NLS-1$
				shiftDateCa.set(Calendar.HOUR_OF_DAY, Integer.parseInt(temp[0]));
				shiftDateCa.set(Calendar.MINUTE, Integer.parseInt(temp[1]));
				shiftDateCa.set(Calendar.SECOND, Integer.parseInt(temp[2]));
				shiftDateCa.set(Calendar.MILLISECOND, 0);
				shiftDateCa.add(Calendar.MINUTE, oNight_Grace);

				shiftTimestamp = new Timestamp(shiftDateCa.getTimeInMillis());
			}

			// Update to database
			db2DbParam.updateRecord("UPDATE " + Config.getSchema() + ".CIRCTRAN " + //$NON-NLS-1$ //$NON-NLS-2$
					"SET \"DUE\" = " + OngDateConverter.date2Timestamp(shiftTimestamp) + " " + //$NON-NLS-1$ //$NON-NLS-2$
					"WHERE \"CIRCID\" = " + circId); //$NON-NLS-1$

			// The item's due date is kept equal to the loan's new due time, matched by ITEMID.
			db2DbParam.updateRecord("UPDATE " + Config.getSchema() + ".ITEM " + //$NON-NLS-1$ //$NON-NLS-2$
					"SET \"DUE_DATE\" = " + OngDateConverter.date2Timestamp(shiftTimestamp) + " " + //$NON-NLS-1$ //$NON-NLS-2$
					"WHERE \"ITEMID\" = " + itemId); //$NON-NLS-1$
		}
	}

	/**
	 * Deletes the selected row by the id in column 0, then reloads and notifies the daemon as the
	 * add flow does. Nothing happens when no row is selected or when the user answers NO.
	 */
	public void deleteButtonClick() {
		if (daysClosedTable.getSelectionIndex() == -1)
			return;

		// The confirmation shows columns 0 to 2 (id, location and weekday); the date column is not
		// included.
		TableItem currentItem = daysClosedTable.getItem(daysClosedTable.getSelectionIndex());
		String str1 = currentItem.getText(0);
		String str2 = currentItem.getText(1);
		String str3 = currentItem.getText(2);

		// Confirm for delete
		int ans = Messenger.ask(shell, messages.getString("messageBoxDeleteConfirmTitle"), //$NON-NLS-1$
				messages.getString("messageBoxDeleteConfirm") + "\n" + "\"" + str1 + " : " + str2 + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						" : " + str3 + "\""); //$NON-NLS-1$ //$NON-NLS-2$

		if (ans == SWT.NO) {
			return;
		}
		Logger.getLogger(this.getClass()).debug(
				"DCId to remove : " + daysClosedTable.getSelection()[0].getText(0).trim());

		// Delete procedure
		DbParam db = DbConfig.getInstance();
		List<Object> l = new ArrayList<Object>();
		// The trimmed id text is the procedure's only argument.
		l.add(daysClosedTable.getSelection()[0].getText(0).trim());

		try {
			// A failed delete is logged and shown, but the reload, the daemon notification and the
			// form reset still run.
			db.executeSP("CIRADMIN.DELETEDAYSCLOSED", l); //$NON-NLS-1$
			db.commit();
		} catch (SQLException e) {
			String msg = "SQLException on call CIRADMIN.DELETEDAYSCLOSED on DaysClosedEditorImpl.deleteButtonClick()";
			Logger.getLogger(this.getClass()).error(msg, e);
			Messenger.error(shell, msg);
		}
		// Reload data from database
		daySet.refreshFromDB();
		showTable();

		try {
			Services service = ControlCenter.getDaemonService();
			if (service == null) {
				Logger.getLogger(ControlCenter.class).error(
						"Cannot found daemon service.");
			} else {
				long notifyTimestamp = service.notifyConfigChange(
						Config.getClientIp(),
						3);
				if (notifyTimestamp != -1L) {
					ControlCenter.getDaemonTimestamps().setUpdateTimestamp(
							3,
							notifyTimestamp);
				}
			}
		} catch (RemoteException e) {
			Logger.getLogger(DaysClosedEditorImpl.class).error(
					"Cannot send calendar change event to daemon service.", e);
		} catch (Exception e) {
			Logger.getLogger(DaysClosedEditorImpl.class).error(
					"An error occured, please fix this ASAP.", e);
		}
		// RELOAD
		CircSession.LoadSession();

		// The table was just rebuilt with no selection, so delete stays disabled.
		deleteButton.setEnabled(false);

		clearInput();
	}

	/**
	 * Builds a report from the rows currently in the table, using a template path relative to the
	 * working directory; an empty table produces no report.
	 */
	public void printButtonClick() {
		if (daysClosedTable.getItemCount() == 0) {
			return;
		}
		ReportBuilder rptBuilder = new ReportBuilder();
		rptBuilder.setJasperFile("./reporttemplate/circulation/DaysClosedList.jrxml");
		rptBuilder.generateJPReport(daysClosedTable);
		rptBuilder.showReportDlg(shell);
	}
}
