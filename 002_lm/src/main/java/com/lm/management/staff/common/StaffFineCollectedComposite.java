/*
 * Shows the fines that one staff member collected, for a single day (today or one of the six days
 * before it) or as monthly totals for this year or last year. Each of the nine buttons sets
 * currentlySelected and calls load(). load() resets the shared calendar cal to today, shifts it
 * for the chosen range, and then calls display, which queries current and old fine payments and
 * fills the table. Selecting rows sums their Collect column into lblSumSelected. The public entry
 * point is load(int), which sets the staff and falls back to today.
 */
package com.lm.management.staff.common;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.misc.model.StringTableItem;
import com.lm.common.misc.view.swt.LMButton;
import com.lm.common.misc.view.swt.LMLabel;
import com.lm.common.misc.view.swt.table.LMTable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public class StaffFineCollectedComposite extends Composite {
	/**
	 * DAYn means n-1 days before today, so SELECT_DAY7 is six days back. THISY and LASTY choose a
	 * whole calendar year.
	 */
	private static final int																SELECT_DAY1							= 1;
	private static final int																SELECT_DAY2							= 2;
	private static final int																SELECT_DAY3							= 3;
	private static final int																SELECT_DAY4							= 4;
	private static final int																SELECT_DAY5							= 5;
	private static final int																SELECT_DAY6							= 6;
	private static final int																SELECT_DAY7							= 7;
	private static final int																SELECT_THISY						= 8;
	private static final int																SELECT_LASTY						= 9;
	private LMButton																btnDay1, btnDay2, btnDay3, btnDay4, btnDay5, btnDay6, btnDay7, btnThisYear, btnLastYear;
	/**
	 * Records which range load() shows. Each button handler sets it just before calling load().
	 */
	private int																				currentlySelected					= SELECT_DAY1;
	private LMLabel																			lblSumSelected;
	private LMTable																			table;
	private DbParam																			db;
	/**
	 * This is 0 until load(int) is called. A value of -1 makes load() leave the table empty.
	 */
	private int																				staffId								= 0;

	// Date configuration
	private Date																			today								= null;
	/**
	 * Shared working date: load() sets it back to today and shifts it, and display reads the day
	 * or year from it.
	 */
	private Calendar																		cal									= Calendar.getInstance(Locale.US);

	public StaffFineCollectedComposite(Composite parent, int style, Date today) {
		super(parent, style);
		setLayout(new FormLayout());
		db = DbConfig.getInstance();
		this.today = today;
		cal.setTime(today);
		createContents();
	}

	private void createContents() {
		// Works on a copy, so stepping back one day per button here does not move cal.
		Calendar testDay = (Calendar) cal.clone();
		testDay.setTime(today);
		btnDay1 = new LMButton(this, SWT.FLAT, "Today", null);
		btnDay1.onPosition(0, 5, 0, 29, 0, 5, 0, 105);
		testDay.add(Calendar.DAY_OF_MONTH, -1);
		// Each further button moves testDay back one more day, so its label matches the offset
		// that load() applies for the same button.
		btnDay2 = new LMButton(this, SWT.FLAT, DateOperator.toDateString(testDay.getTime()), null);
		btnDay2.attachRightOf(btnDay1, 0, 0, 5, 110);
		testDay.add(Calendar.DAY_OF_MONTH, -1);
		btnDay3 = new LMButton(this, SWT.FLAT, DateOperator.toDateString(testDay.getTime()), null);
		btnDay3.attachRightOf(btnDay2, 0, 0, 5, 110);
		testDay.add(Calendar.DAY_OF_MONTH, -1);
		btnDay4 = new LMButton(this, SWT.FLAT, DateOperator.toDateString(testDay.getTime()), null);
		btnDay4.attachRightOf(btnDay3, 0, 0, 5, 110);
		testDay.add(Calendar.DAY_OF_MONTH, -1);
		btnDay5 = new LMButton(this, SWT.FLAT, DateOperator.toDateString(testDay.getTime()), null);
		btnDay5.attachBottomOf(btnDay1, 5, 29, 0, 0);
		testDay.add(Calendar.DAY_OF_MONTH, -1);
		btnDay6 = new LMButton(this, SWT.FLAT, DateOperator.toDateString(testDay.getTime()), null);
		btnDay6.attachRightOf(btnDay5, 0, 0, 5, 110);
		testDay.add(Calendar.DAY_OF_MONTH, -1);
		btnDay7 = new LMButton(this, SWT.FLAT, DateOperator.toDateString(testDay.getTime()), null);
		btnDay7.attachRightOf(btnDay6, 0, 0, 5, 110);
		
		// Resets to today before the year buttons, so their labels use today's year and not the
		// date six days back. Early in January, six days back can fall in the previous year.
		testDay.setTime(today);
		btnThisYear = new LMButton(this, SWT.FLAT, "Year " + testDay.get(Calendar.YEAR), null);
		btnThisYear.attachBottomOf(btnDay5, 5, 29, 0, 0);
		testDay.add(Calendar.YEAR, -1);
		btnLastYear = new LMButton(this, SWT.FLAT, "Year " + testDay.get(Calendar.YEAR), null);
		btnLastYear.attachBottomOf(btnDay6, 5, 29, 0, 0);
		// Shows the sum of the Collect column over the selected rows. It starts at "0".
		lblSumSelected = new LMLabel(this, SWT.BORDER, "0");
		lblSumSelected.onPosition(0, 63, 0, 87, 100, -85, 100, -5);
		table = new LMTable(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		table.attachDetailedBottomOf(btnThisYear, 0, 5, null, 100, -5, null, 0, 5, null, 100, -5);
		table.addColumn("Datetime", 130, SWT.NONE);
		table.addColumn("Collect", 70, SWT.RIGHT);
		table.addColumn("Patron", 120, SWT.LEFT);
		table.addColumn("Item", 100, SWT.LEFT);
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Strips grouping commas before parsing. For example, selecting "1,250.0" and
				// "50.0" adds 1250.0 and 50.0 to give 1300.0. In month mode, the selected monthly
				// totals add up the same way.
				int[] selectedIndex = table.getSelectionIndices();
				double amount = 0;
				for (int i = 0; i < selectedIndex.length; i++) {
					String collected = table.getItem(selectedIndex[i]).getText(1).replaceAll(",", "");
					amount += Double.parseDouble(collected);
				}
				lblSumSelected.setText(StringOperator.toDecimalString(amount, true));
			}
		});
		
		// Listener of date range
		btnDay1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				currentlySelected = SELECT_DAY1;
				load();
			}
		});
		btnDay2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				currentlySelected = SELECT_DAY2;
				load();
			}
		});
		btnDay3.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				currentlySelected = SELECT_DAY3;
				load();
			}
		});
		btnDay4.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				currentlySelected = SELECT_DAY4;
				load();
			}
		});
		btnDay5.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				currentlySelected = SELECT_DAY5;
				load();
			}
		});
		btnDay6.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				currentlySelected = SELECT_DAY6;
				load();
			}
		});
		btnDay7.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				currentlySelected = SELECT_DAY7;
				load();
			}
		});
		btnThisYear.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				currentlySelected = SELECT_THISY;
				load();
			}
		});
		btnLastYear.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				currentlySelected = SELECT_LASTY;
				load();
			}
		});
		// Export formats per column: Collect uses a numeric pattern and the other three are saved
		// as text.
		table.addRightClickForSave(new String[] {"text", "#,##0.0", "text", "text"});
	}

	@Override
	protected void checkSubclass() {
	}

	private void load() {
		// Clears the rows first, so a staffId of -1 ends with an empty table.
		table.getData().clear();
		if (staffId != -1) {
			boolean groupByMonth = false;
			int year = 0;
			// The previous load left cal shifted, so it must start from today again before the
			// offset is applied.
			cal.setTime(today);
			switch (currentlySelected) {
				case SELECT_DAY2:
					cal.add(Calendar.DAY_OF_MONTH, -1);
					break;
				case SELECT_DAY3:
					cal.add(Calendar.DAY_OF_MONTH, -2);
					break;
				case SELECT_DAY4:
					cal.add(Calendar.DAY_OF_MONTH, -3);
					break;
				case SELECT_DAY5:
					cal.add(Calendar.DAY_OF_MONTH, -4);
					break;
				case SELECT_DAY6:
					cal.add(Calendar.DAY_OF_MONTH, -5);
					break;
				case SELECT_DAY7:
					cal.add(Calendar.DAY_OF_MONTH, -6);
					break;
				// For a today in year Y, this gives year Y-1. The fall-through then switches to
				// month grouping for that year.
				case SELECT_LASTY:
					cal.add(Calendar.YEAR, -1);
					// falls through to group the previous year by month
				case SELECT_THISY:
					groupByMonth= true;
					year = cal.get(Calendar.YEAR);
					break;
				case SELECT_DAY1:
				default:
					break;
			}
			display(groupByMonth, year);
		}
		// The table is rebuilt with no rows selected, so the sum goes back to 0.
		lblSumSelected.setText("0");
		table.refreshTable();
	}

	private void display(boolean groupByMonth, int year) {
		// AA unites current and old fine payments, each joined to its fine and circulation
		// records. It keeps only rows for this staff with PAY_TYPE 'p' or 'f'. UNION drops rows
		// that are identical in all five columns.
		String sql = "WITH AA AS (SELECT FP.PAY_DATE,FP.AMT,FT.PTNID,CT.ITEMID,FT.NOTE FROM " + Config.getSchema() + ".FINEPAIDTRAN FP JOIN " + Config.getSchema()
				+ ".FINETRAN FT ON FP.FINEID = FT.FINEID AND FP.STAFFID = " + staffId + " AND FP.PAY_TYPE IN ('p','f') JOIN " + Config.getSchema()
				+ ".CIRCTRAN CT ON FT.CIRCID = CT.CIRCID UNION SELECT OFP.PAY_DATE,OFP.AMT,OFT.PTNID,OCT.ITEMID,OFT.NOTE FROM " + Config.getSchema()
				+ ".OLDFINEPAIDTRAN OFP JOIN " + Config.getSchema() + ".OLDFINETRAN OFT ON OFP.FINEID = OFT.FINEID AND OFP.STAFFID = " + staffId
				+ " AND OFP.PAY_TYPE IN ('p','f') JOIN " + Config.getSchema() + ".OLDCIRCTRAN OCT ON OFT.CIRCID = OCT.CIRCID)";
		ResultSet rs = null;
		if (groupByMonth) {
			// Month mode returns the month number, the amount summed, the number of distinct
			// patrons and the number of distinct items for the chosen year, newest month first.
			sql += "SELECT MONTH(AA.PAY_DATE),SUM(AA.AMT),COUNT(DISTINCT(AA.PTNID)),COUNT(DISTINCT(AA.ITEMID)) FROM AA WHERE YEAR(AA.PAY_DATE) = " + year + " GROUP BY MONTH(AA.PAY_DATE) ORDER BY MONTH(AA.PAY_DATE) DESC";
		} else {
			// Day mode lists each payment whose date equals cal's day, with the patron's full
			// name. An ITEMID of -1 shows the fine's NOTE. Otherwise it shows the book title, or a
			// placeholder with the item id when no title is found.
			sql += " SELECT AA.PAY_DATE,AA.AMT,PT.FNAME || ' ' || PT.LNAME PNAME,CASE WHEN AA.ITEMID != -1 THEN " + "CASE WHEN BB.TITLE IS NOT NULL THEN BB.TITLE ELSE 'Deleted book with i'||AA.ITEMID " + "END ELSE AA.NOTE END TITLE FROM AA JOIN " + Config.getSchema() + ".PATRON PT ON AA.PTNID = PT.PTNID LEFT JOIN " + Config.getSchema() + ".ITEM IT ON AA.ITEMID = IT.ITEMID " + "LEFT JOIN " + Config.getSchema() + ".BIBBASE BB ON IT.BIBID = BB.BIBID " + " WHERE DATE(AA.PAY_DATE) = '" + DateOperator.toDateString(cal.getTime()) + "'" + " ORDER BY AA.PAY_DATE DESC";
		}
		try {
			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				// The row has four cells. In month mode, cells 2 and 3 hold the distinct counts
				// instead of the patron and item text.
				StringTableItem item = new StringTableItem(4);
				if (!groupByMonth) {
					item.setValue(0, DateOperator.toDateTimeString(rs.getTimestamp(1)));
				} else {
					item.setValue(0, "Month " + rs.getString(1));
				}
				item.setValue(1, StringOperator.toDecimalString(rs.getDouble(2), true));
				item.setValue(2, rs.getString(3));
				item.setValue(3, rs.getString(4));
				((List) table.getData()).add(item);
			}
		} catch (SQLException e) {
			// On a SQL error, the query is logged with the exception, and the table keeps any rows
			// already added.
			Logger.getLogger(getClass()).error(sql, e);
		} finally {
			// The statement behind rs is released on every path, including after an exception.
			db.releaseStatement(rs);
		}
	}

	/**
	 * Switching staff always goes back to today's view.
	 */
	public void load(int staffId) {
		this.staffId = staffId;
		currentlySelected = SELECT_DAY1;
		load();
	}
}
