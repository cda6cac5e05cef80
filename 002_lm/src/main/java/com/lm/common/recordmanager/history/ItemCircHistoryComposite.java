/*
 * Shows the circulation history of one item in a three-part SWT panel. The top group lets the user
 * tick circulation types and pick a date range, the middle table lists matching events, and the
 * bottom table totals them per type. Clicking Show builds the argument list from the ticked rows
 * and the two date labels, calls one stored procedure, and reads two result sets from it: the
 * first fills the history table, the second gives the per-type counts. Show also stores the ticked
 * codes and displayed date bounds in fields, which both Print buttons read, so a report reflects
 * the last Show run rather than ticks changed since.
 */
package com.lm.common.recordmanager.history;

import com.lm.circulation.common.code.CodeCircdetail;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.LmCalendar;
import com.lm.common.report.ReportBuilder;
import com.swtdesigner.SWTResourceManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ItemCircHistoryComposite extends Composite {

	/**
	 * Filled by Show with one row per ticked code, plus a final row holding the overall count.
	 */
	private Table tableConclude;
	/**
	 * Rows are copied column by column from the procedure's first result set.
	 */
	private Table tableHist;
	/**
	 * Check table whose column 1 text starts with a type code followed by SEPARATOR; Show reads
	 * that prefix from every ticked row.
	 */
	private Table tableSelectCircType;
	/**
	 * Filled only from the calendar dialog; empty text means no lower bound, and endDateClbl
	 * follows the same rule for the upper bound.
	 */
	private final CLabel startDateClbl;
	private final CLabel endDateClbl;
	/**
	 * Joins code and description in the type rows, and code and count in the totals list;
	 * splitting on it and taking element 0 gives the text before its first occurrence.
	 */
	private final static String SEPARATOR = " - ";
	/**
	 * Twenty-one type rows created in a fixed order; the fields are used only to set each row's
	 * text, since Show scans the table by index.
	 */
	private final TableItem tbItemChkOut;
	private final TableItem tbItemChangeDue;
	private final TableItem tbItemChkIn;
	private final TableItem tbItemRenew;
	private final TableItem tbItemRenewOnline;
	private final TableItem tbItemClaimRtn;
	private final TableItem tbItemMrkMiss;
	private final TableItem tbItemMrkLost;
	private final TableItem tbItemFoundMiss;
	private final TableItem tbItemShortenDue;
	private final TableItem tbItemRecall;
	private final TableItem tbItem1OverDue;
	private final TableItem tbItem2OverDue;
	private final TableItem tbItem3OverDue;
	private final TableItem tbItem4OverDue;
	private final TableItem tbItem5OverDue;
	private final TableItem tbItem6OverDue;
	private final TableItem tbItemWarnNearDue;
	private final TableItem tbItemMakeHold;
	private final TableItem tbItemCancelHoldPtn;
	private final TableItem tbItemCancelHoldSys;
	/**
	 * Looked up for the locale built from Config language and country; each getString below throws
	 * MissingResourceException if the key is absent.
	 */
	private ResourceBundle messages;
	/**
	 * Background of both date labels, taken from SWTResourceManager and not disposed in this
	 * class.
	 */
	private Color alphaBlueColor = SWTResourceManager.getColor(128, 255, 255);
	/**
	 * Codes ticked at the last Show, in table order; drives the totals rows and the report's
	 * CircTypeList parameter.
	 */
	private List<String> currentCircTypeDisplay = new ArrayList<String>();
	/**
	 * Text shown as the report's start bound; Show replaces an empty date with the bundle's "past"
	 * text, and currentEndDateStr with "present".
	 */
	private String currentStartDateStr = new String();
	private String currentEndDateStr = new String();
	private int itemId; // used when generating the report
	/**
	 * Kept so warnings and the report dialog open on the parent's shell.
	 */
	private Composite parent;
	
	/**
	 * recordId is final because the Show listener captures it and passes it to the procedure;
	 * itemId holds the same value for reports.
	 */
	public ItemCircHistoryComposite(Composite parent, int style, final int recordId) {
		super(parent, style);
		setLayout(new FormLayout());
		setBackground(Config.getTheme().getBgBase());
		setFont(Config.getTheme().getFontText());
		messages = ResourceBundle.getBundle(
				"com.lm.common.recordmanager.history.message.MessagesBundle",
				new Locale(Config.getLanguage(), Config.getCountry()));
		
		this.parent = parent;
		this.itemId = recordId; // using in generating report
		
		//= Upper Group
		final Group groupSelectCircType = new Group(this, SWT.NONE);
		// Upper group is pinned 5 px from the top and ends 230 px from the top, so it keeps a
		// fixed height while the window resizes.
		final FormData fd_groupSelectCircType = new FormData();
		fd_groupSelectCircType.right = new FormAttachment(100, -5);
		fd_groupSelectCircType.bottom = new FormAttachment(0, 230);
		fd_groupSelectCircType.top = new FormAttachment(0, 5);
		fd_groupSelectCircType.left = new FormAttachment(0, 5);
		groupSelectCircType.setLayoutData(fd_groupSelectCircType);
		groupSelectCircType.setLayout(new FormLayout());
		groupSelectCircType.setFont(Config.getTheme().getFontText());
		groupSelectCircType.setBackground(Config.getTheme().getBgBase());
		groupSelectCircType.setText(messages.getString("ItemCircHistory.selectCircTypeAndDateRangeGroup"));
		
		tableSelectCircType = new Table(groupSelectCircType, SWT.CHECK | SWT.HIDE_SELECTION | SWT.BORDER);		
		final FormData fd_tableSelectCircType = new FormData();
		fd_tableSelectCircType.bottom = new FormAttachment(100, -5);
		fd_tableSelectCircType.top = new FormAttachment(0, 5);
		fd_tableSelectCircType.left = new FormAttachment(0, 5);
		tableSelectCircType.setLayoutData(fd_tableSelectCircType);
		tableSelectCircType.setLinesVisible(true);
		tableSelectCircType.setHeaderVisible(true);
		tableSelectCircType.setFont(Config.getTheme().getFontText());
		tableSelectCircType.setBackground(Config.getTheme().getBgTable());
		
		TableOperator.addTableRightClickSelectionMenu(tableSelectCircType, null);
		
		// With SWT.CHECK the checkbox sits in the first column, which is why descriptions go in
		// column 1 and Show reads getText(1).
		TableColumn checkboxCol = new TableColumn(tableSelectCircType, SWT.NONE);
		checkboxCol.setWidth(100);
		checkboxCol.setText("");
		TableColumn circulationTypeCol = new TableColumn(tableSelectCircType, SWT.NONE);
		circulationTypeCol.setWidth(282);
		circulationTypeCol.setText(messages.getString("ItemCircHistory.circulationTypeColumn"));
		
		final Label startDateLabel = new Label(groupSelectCircType, SWT.NONE);
		final FormData fd_startDateLabel = new FormData();
		// Left and right edges are set later, once startDateClbl exists, because FormData is only
		// read at layout time and can be finished after construction.
		fd_startDateLabel.bottom = new FormAttachment(tableSelectCircType, 25, SWT.TOP);
		fd_startDateLabel.top = new FormAttachment(tableSelectCircType, 0, SWT.TOP);
		startDateLabel.setLayoutData(fd_startDateLabel);
		startDateLabel.setBackground(Config.getTheme().getBgBase());
		startDateLabel.setFont(Config.getTheme().getFontText());
		startDateLabel.setText(messages.getString("From"));
		
		final Label endDateLabel = new Label(groupSelectCircType, SWT.NONE);
		// The check table's right edge follows the date labels, so the table takes whatever width
		// the date controls leave.
		fd_tableSelectCircType.right = new FormAttachment(endDateLabel, -5, SWT.LEFT);
		final FormData fd_endDateLabel = new FormData();
		fd_endDateLabel.right = new FormAttachment(startDateLabel, 0, SWT.RIGHT);
		fd_endDateLabel.bottom = new FormAttachment(startDateLabel, 30, SWT.BOTTOM);
		fd_endDateLabel.top = new FormAttachment(startDateLabel, 5, SWT.BOTTOM);
		fd_endDateLabel.left = new FormAttachment(startDateLabel, 0, SWT.LEFT);
		endDateLabel.setLayoutData(fd_endDateLabel);
		endDateLabel.setBackground(Config.getTheme().getBgBase());
		endDateLabel.setFont(Config.getTheme().getFontText());
		endDateLabel.setText(messages.getString("To"));
		
		final Button browseCalButton1 = new Button(groupSelectCircType, SWT.FLAT);		
		final FormData fd_browseCalButton1 = new FormData();
		browseCalButton1.setLayoutData(fd_browseCalButton1);
		browseCalButton1.setText("...");
		
		final Button browseCalButton2 = new Button(groupSelectCircType, SWT.FLAT);
		// Button 1 sits 5 px above button 2, and button 2 is aligned below with endDateClbl,
		// chaining the two date rows vertically.
		fd_browseCalButton1.top = new FormAttachment(browseCalButton2, -30, SWT.TOP);
		fd_browseCalButton1.bottom = new FormAttachment(browseCalButton2, -5, SWT.TOP);
		final FormData fd_browseCalButton2 = new FormData();
		fd_browseCalButton2.right = new FormAttachment(browseCalButton1, 0, SWT.RIGHT);
		browseCalButton2.setLayoutData(fd_browseCalButton2);
		browseCalButton2.setText("...");
		
		startDateClbl = new CLabel(groupSelectCircType, SWT.BORDER);
		fd_startDateLabel.left = new FormAttachment(startDateClbl, -85, SWT.LEFT);
		fd_startDateLabel.right = new FormAttachment(startDateClbl, -5, SWT.LEFT);
		final FormData fd_startDateClbl = new FormData();
		fd_startDateClbl.left = new FormAttachment(browseCalButton1, -120, SWT.LEFT);
		fd_startDateClbl.right = new FormAttachment(browseCalButton1, -5, SWT.LEFT);
		startDateClbl.setLayoutData(fd_startDateClbl);
		startDateClbl.setFont(Config.getTheme().getFontText());
		startDateClbl.setBackground(alphaBlueColor);
		startDateClbl.setText("");
		
		endDateClbl = new CLabel(groupSelectCircType, SWT.BORDER);
		fd_startDateClbl.top = new FormAttachment(endDateClbl, -30, SWT.TOP);
		fd_startDateClbl.bottom = new FormAttachment(endDateClbl, -5, SWT.TOP);
		fd_browseCalButton2.bottom = new FormAttachment(endDateClbl, 25, SWT.TOP);
		fd_browseCalButton2.top = new FormAttachment(endDateClbl, 0, SWT.TOP);
		fd_browseCalButton2.left = new FormAttachment(endDateClbl, 5, SWT.RIGHT);
		final FormData fd_endDateClbl = new FormData();
		fd_endDateClbl.left = new FormAttachment(startDateClbl, 0, SWT.LEFT);
		fd_endDateClbl.right = new FormAttachment(browseCalButton1, -5, SWT.LEFT);
		fd_endDateClbl.bottom = new FormAttachment(endDateLabel, 0, SWT.BOTTOM);
		fd_endDateClbl.top = new FormAttachment(endDateLabel, 0, SWT.TOP);
		endDateClbl.setLayoutData(fd_endDateClbl);
		endDateClbl.setFont(Config.getTheme().getFontText());
		endDateClbl.setBackground(alphaBlueColor);
		endDateClbl.setText("");
		
		final Button showButton = new Button(groupSelectCircType, SWT.FLAT);
		// Button 1 is 27 px wide, right-aligned with Show, which is anchored 97 px from the
		// group's right edge; this pins the date column to the right.
		fd_browseCalButton1.left = new FormAttachment(showButton, -27, SWT.RIGHT);
		fd_browseCalButton1.right = new FormAttachment(showButton, 0, SWT.RIGHT);
		final FormData fd_showButton = new FormData();
		// Show's bottom lines up with the check table's bottom.
		fd_showButton.top = new FormAttachment(tableSelectCircType, -25, SWT.BOTTOM);
		fd_showButton.bottom = new FormAttachment(tableSelectCircType, 0, SWT.BOTTOM);
		fd_showButton.left = new FormAttachment(100, -97);
		fd_showButton.right = new FormAttachment(100, -5);
		showButton.setLayoutData(fd_showButton);
		showButton.setText("&Show");
		showButton.setBackground(Config.getTheme().getBgBase());
		showButton.setFont(Config.getTheme().getFontBold());
		//= End of Upper Group
		
		//= Middle Group
		final Group groupHist = new Group(this, SWT.NONE);
		final FormData fd_groupHist = new FormData();
		// Middle group ends 215 px above the bottom; the totals group fills that band, so only the
		// history table grows with the window.
		fd_groupHist.bottom = new FormAttachment(100, -215);
		fd_groupHist.right = new FormAttachment(groupSelectCircType, 0, SWT.RIGHT);
		fd_groupHist.top = new FormAttachment(groupSelectCircType, 5, SWT.BOTTOM);
		fd_groupHist.left = new FormAttachment(groupSelectCircType, 0, SWT.LEFT);
		groupHist.setLayoutData(fd_groupHist);
		groupHist.setLayout(new FormLayout());
		groupHist.setBackground(Config.getTheme().getBgBase());
		groupHist.setFont(Config.getTheme().getFontText());
		groupHist.setText(messages.getString("ItemCircHistory.historyResultGroup"));
		
		tableHist = new Table(groupHist, SWT.BORDER);
		final FormData fd_tableHist = new FormData();
		// Leaves 92 px on the right for the Print button beside the table.
		fd_tableHist.right = new FormAttachment(100, -92);
		fd_tableHist.bottom = new FormAttachment(100, -5);
		fd_tableHist.top = new FormAttachment(0, 5);
		fd_tableHist.left = new FormAttachment(0, 5);
		tableHist.setLayoutData(fd_tableHist);
		tableHist.setLinesVisible(true);
		tableHist.setHeaderVisible(true);
		tableHist.setBackground(Config.getTheme().getBgTable());
		tableHist.setFont(Config.getTheme().getFontText());
		
		// Show copies result columns by position, so the first result set must return id, patron,
		// date, circulation, staff and branch in this order.
		TableColumn tableHistColCircId = new TableColumn(tableHist, SWT.NONE);
		tableHistColCircId.setWidth(74);
		tableHistColCircId.setText(messages.getString("ItemCircHistory.tableHistColCircId"));
		TableColumn tableHistColPatron = new TableColumn(tableHist, SWT.NONE);
		tableHistColPatron.setWidth(175);
		tableHistColPatron.setText(messages.getString("ItemCircHistory.tableHistColPatron"));
		TableColumn tableHistColDate = new TableColumn(tableHist, SWT.NONE);
		tableHistColDate.setWidth(103);
		tableHistColDate.setText(messages.getString("ItemCircHistory.tableHistColDate"));
		TableColumn tableHistColCirc = new TableColumn(tableHist, SWT.NONE);
		tableHistColCirc.setWidth(108);
		tableHistColCirc.setText(messages.getString("ItemCircHistory.tableHistColCirculation"));
		TableColumn tableHistColStaff = new TableColumn(tableHist, SWT.NONE);
		tableHistColStaff.setWidth(100);
		tableHistColStaff.setText(messages.getString("ItemCircHistory.tableHistColStaff"));
		TableColumn tableHistColBranch = new TableColumn(tableHist, SWT.NONE);
		tableHistColBranch.setWidth(100);
		tableHistColBranch.setText(messages.getString("ItemCircHistory.tableHistColBranch"));
		
		final Button printHistButton = new Button(groupHist, SWT.FLAT);		
		final FormData fd_printHistButton = new FormData();
		fd_printHistButton.bottom = new FormAttachment(0, 30);
		fd_printHistButton.right = new FormAttachment(100, -5);
		fd_printHistButton.top = new FormAttachment(tableHist, 0, SWT.TOP);
		fd_printHistButton.left = new FormAttachment(tableHist, 5, SWT.RIGHT);
		printHistButton.setLayoutData(fd_printHistButton);
		printHistButton.setText("&Print");
		printHistButton.setBackground(Config.getTheme().getBgBase());
		printHistButton.setFont(Config.getTheme().getFontBold());
		//= End of Middle Group
		
		
		//= Bottom Group
		final Group groupConclude = new Group(this, SWT.NONE);
		final FormData fd_groupConclude = new FormData();
		fd_groupConclude.right = new FormAttachment(groupHist, 0, SWT.RIGHT);
		fd_groupConclude.bottom = new FormAttachment(100, -5);
		fd_groupConclude.top = new FormAttachment(groupHist, 5, SWT.BOTTOM);
		fd_groupConclude.left = new FormAttachment(groupHist, 0, SWT.LEFT);
		groupConclude.setLayoutData(fd_groupConclude);
		groupConclude.setLayout(new FormLayout());
		groupConclude.setBackground(Config.getTheme().getBgBase());
		groupConclude.setFont(Config.getTheme().getFontText());
		groupConclude.setText(messages.getString("ItemCircHistory.concludeGroup"));

		tableConclude = new Table(groupConclude, SWT.BORDER);
		final FormData fd_tableConclude = new FormData();
		fd_tableConclude.right = new FormAttachment(100, -92);
		fd_tableConclude.bottom = new FormAttachment(100, -5);
		fd_tableConclude.top = new FormAttachment(0, 5);
		fd_tableConclude.left = new FormAttachment(0, 5);
		tableConclude.setLayoutData(fd_tableConclude);
		tableConclude.setLinesVisible(true);
		tableConclude.setHeaderVisible(true);
		tableConclude.setBackground(Config.getTheme().getBgTable());
		tableConclude.setFont(Config.getTheme().getFontText());
		
		TableColumn tableConcludeColTotalTag = new TableColumn(tableConclude, SWT.NONE);
		tableConcludeColTotalTag.setWidth(300);
		tableConcludeColTotalTag.setText(messages.getString("ItemCircHistory.tableConcludeColTotalTag"));
		TableColumn tableConcludeColTotalValue = new TableColumn(tableConclude, SWT.NONE);
		tableConcludeColTotalValue.setWidth(100);
		tableConcludeColTotalValue.setText(messages.getString("ItemCircHistory.tableConcludeColTotalValue"));
		
		
		final Button printConcludeButton = new Button(groupConclude, SWT.FLAT);		
		final FormData fd_printConcludeButton = new FormData();
		fd_printConcludeButton.bottom = new FormAttachment(0, 30);
		fd_printConcludeButton.right = new FormAttachment(100, -5);
		fd_printConcludeButton.top = new FormAttachment(tableConclude, 0, SWT.TOP);
		fd_printConcludeButton.left = new FormAttachment(tableConclude, 5, SWT.RIGHT);
		printConcludeButton.setLayoutData(fd_printConcludeButton);
		printConcludeButton.setText("P&rint");
		printConcludeButton.setBackground(Config.getTheme().getBgBase());
		printConcludeButton.setFont(Config.getTheme().getFontBold());
		//= End of Bottom Group

		tbItemChkOut = createTableItemInstance(tableSelectCircType);
		tbItemChangeDue = createTableItemInstance(tableSelectCircType);
		tbItemChkIn = createTableItemInstance(tableSelectCircType);
		tbItemRenew = createTableItemInstance(tableSelectCircType);
		tbItemRenewOnline = createTableItemInstance(tableSelectCircType);
		tbItemClaimRtn = createTableItemInstance(tableSelectCircType);
		tbItemMrkMiss = createTableItemInstance(tableSelectCircType);
		tbItemMrkLost = createTableItemInstance(tableSelectCircType);
		tbItemFoundMiss = createTableItemInstance(tableSelectCircType);
		tbItemShortenDue = createTableItemInstance(tableSelectCircType);
		tbItemRecall = createTableItemInstance(tableSelectCircType);
		tbItem1OverDue = createTableItemInstance(tableSelectCircType);
		tbItem2OverDue = createTableItemInstance(tableSelectCircType);
		tbItem3OverDue = createTableItemInstance(tableSelectCircType);
		tbItem4OverDue = createTableItemInstance(tableSelectCircType);
		tbItem5OverDue = createTableItemInstance(tableSelectCircType);
		tbItem6OverDue = createTableItemInstance(tableSelectCircType);
		tbItemWarnNearDue = createTableItemInstance(tableSelectCircType);
		tbItemMakeHold = createTableItemInstance(tableSelectCircType);
		tbItemCancelHoldPtn = createTableItemInstance(tableSelectCircType);
		tbItemCancelHoldSys = createTableItemInstance(tableSelectCircType);
		
		// Show takes the text before the first SEPARATOR in this description as the type code, so
		// it relies on getFullDesc with these arguments starting with the code.
		tbItemChkOut.setText(1, CodeCircdetail.getFullDesc('o', true, SEPARATOR));
		tbItemChangeDue.setText(1, CodeCircdetail.getFullDesc('d', true, SEPARATOR));
		tbItemChkIn.setText(1, CodeCircdetail.getFullDesc('i', true, SEPARATOR));
		tbItemRenew.setText(1, CodeCircdetail.getFullDesc('r', true, SEPARATOR));
		tbItemRenewOnline.setText(1, CodeCircdetail.getFullDesc('n', true, SEPARATOR));
		tbItemClaimRtn.setText(1, CodeCircdetail.getFullDesc('c', true, SEPARATOR));
		tbItemMrkMiss.setText(1, CodeCircdetail.getFullDesc('m', true, SEPARATOR));
		tbItemMrkLost.setText(1, CodeCircdetail.getFullDesc('l', true, SEPARATOR));
		tbItemFoundMiss.setText(1, CodeCircdetail.getFullDesc('f', true, SEPARATOR));
		tbItemShortenDue.setText(1, CodeCircdetail.getFullDesc('a', true, SEPARATOR));
		tbItemRecall.setText(1, CodeCircdetail.getFullDesc('e', true, SEPARATOR));
		tbItem1OverDue.setText(1, CodeCircdetail.getFullDesc('1', true, SEPARATOR));
		tbItem2OverDue.setText(1, CodeCircdetail.getFullDesc('2', true, SEPARATOR));
		tbItem3OverDue.setText(1, CodeCircdetail.getFullDesc('3', true, SEPARATOR));
		tbItem4OverDue.setText(1, CodeCircdetail.getFullDesc('4', true, SEPARATOR));
		tbItem5OverDue.setText(1, CodeCircdetail.getFullDesc('5', true, SEPARATOR));
		tbItem6OverDue.setText(1, CodeCircdetail.getFullDesc('6', true, SEPARATOR));
		tbItemWarnNearDue.setText(1, CodeCircdetail.getFullDesc('u', true, SEPARATOR));
		tbItemMakeHold.setText(1, CodeCircdetail.getFullDesc('v', true, SEPARATOR));
		tbItemCancelHoldPtn.setText(1, CodeCircdetail.getFullDesc('w', true, SEPARATOR));
		tbItemCancelHoldSys.setText(1, CodeCircdetail.getFullDesc('y', true, SEPARATOR));
		
		browseCalButton1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The dialog's return value replaces the label text directly, without checking it.
				startDateClbl.setText(openCalendarDialog());
			}
		});
		
		browseCalButton2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				endDateClbl.setText(openCalendarDialog());
			}
		});
		
		printHistButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Both print buttons share one method, which picks the template according to the
				// table passed in.
				printReportFromTable(tableHist);
			}
		});
		
		printConcludeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				printReportFromTable(tableConclude);
			}
		});
		
		showButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Tables and the code list are cleared before validation, so after the no-tick
				// warning both tables stay empty and printing warns that there is nothing to
				// print.
				tableHist.removeAll();
				tableConclude.removeAll();
				currentCircTypeDisplay.clear();
				boolean haveTicked = false;
				//= Check for selected circtype item & prepare final list
				StringBuffer circTypeListBf = new StringBuffer();
				// Codes are appended with no delimiter: ticked prefixes A and B send "AB" to the
				// procedure and leave [A, B] in currentCircTypeDisplay.
				for (int i = 0 ; i < tableSelectCircType.getItemCount() ; i++) {
					TableItem item = tableSelectCircType.getItem(i);
					if (item.getChecked()) {
						if (!haveTicked) {
							haveTicked = true;
						}
						String circTypeStr = item.getText(1).split(SEPARATOR)[0];
						circTypeListBf.append(circTypeStr);
						currentCircTypeDisplay.add(circTypeStr);
					}
				}
				if (!haveTicked) {
					Messenger.warn(parent.getShell(), messages.getString("ItemCircHistory.warn"),
							messages.getString("ItemCircHistory.msgBoxPleaseTickCircType"));
					return;
				}
				// Display strings and procedure arguments differ: a missing bound becomes the
				// bundle's "past" or "present" text for reports, but "" for the procedure.
				currentStartDateStr = startDateClbl.getText();
				if (currentStartDateStr.equals("")) {
					currentStartDateStr = messages.getString("ItemCircHistory.past");
				}
				currentEndDateStr = endDateClbl.getText();
				if (currentEndDateStr.equals("")) {
					currentEndDateStr = messages.getString("ItemCircHistory.present");
				}				
				
				// Argument order must match the procedure's parameter order: item id, language,
				// concatenated codes, start, end.
				List<Object> inputList = new ArrayList<Object>();
				inputList.add(new Integer(recordId));
				inputList.add(Config.getLanguage());
				inputList.add(circTypeListBf.toString());
				if (!startDateClbl.getText().equals("")) {
					// Appending 00:00:00 and 23:59:59 makes both end days count in full; when
					// start and end are the same day, the range covers that one day.
					inputList.add(startDateClbl.getText() + " 00:00:00");	
				} else {
					inputList.add("");
				}
				if (!endDateClbl.getText().equals("")) {
					inputList.add(endDateClbl.getText() + " 23:59:59");	
				} else {
					inputList.add("");
				}
				DbParam db = DbConfig.getInstance();
				try {
					ResultSet rs = db.getSPResult("CATRCEDT.ITEMCIRCHIST", inputList);					
					while(rs.next()) {
						TableItem item = createTableItemInstance(tableHist);
						// JDBC columns are 1-based while SWT column indexes are 0-based, hence i +
						// 1.
						for (int i = 0 ; i < rs.getMetaData().getColumnCount() ; i++) {
							item.setText(i, rs.getString(i + 1));
						}
					}
					rs.close();
					db.hasMoreResult(rs);				
					rs = db.getNextResultSet(rs);
					// The second result set becomes strings like "A - 3": the first character of
					// CIRC_TYPE, SEPARATOR, then TOTAL.
					List<String> countFromDB = new ArrayList<String>();
					while(rs.next()) {
						countFromDB.add(rs.getString("CIRC_TYPE").charAt(0) + SEPARATOR + rs.getString("TOTAL"));
					}
					
					// For each ticked code, the counts list is scanned and a later match
					// overwrites an earlier one; a match needs the whole ticked prefix to equal
					// that single character. With ticked [A, B] and counts ["A - 3"], the rows are
					// A with 3 and B with 0.
					for (int i = 0 ; i < currentCircTypeDisplay.size() ; i++) {
						String countValueStr = null;
						for (int j = 0 ; j < countFromDB.size() ; j++) {
							String[] typeAndCount = countFromDB.get(j).split(SEPARATOR);
							if ((currentCircTypeDisplay.get(i)).equals(typeAndCount[0])) {
								countValueStr = typeAndCount[1];
							}
						}
						TableItem item = createTableItemInstance(tableConclude);
						item.setText(0, messages.getString("ItemCircHistory.total") + " " + 
								CodeCircdetail.getFullDesc(currentCircTypeDisplay.get(i).charAt(0), true, SEPARATOR));
						if (countValueStr != null) {
							item.setText(1, countValueStr);
						} else {
							item.setText(1, "0");
						}
					}
					// The overall row counts rows in tableHist instead of summing the second
					// result set.
					TableItem item = createTableItemInstance(tableConclude);
					item.setText(0, messages.getString("ItemCircHistory.totalAll"));
					item.setText(1, tableHist.getItemCount()+"");
					rs.close();					
				} catch (SQLException e1) {
					String msg = "SQLException @ItemCircHistoryComposite:showButton.addSelectionListener"; //$NON-NLS-1$
					Logger.getLogger(getClass()).error(msg, e1);
					Messenger.error(getShell(), msg);
				}
				return;
			}
		});

	}

	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * Left empty so SWT's subclass check does nothing for this class.
	 */
	protected void checkSubclass() {

	}
	
	/**
	 * Shared by all three tables so every row gets the theme's table background, text font and
	 * normal text colour.
	 */
	private TableItem createTableItemInstance(Table parentTable) {
		TableItem item = new TableItem(parentTable, SWT.NONE);
		item.setBackground(Config.getTheme().getBgTable());
		item.setFont(Config.getTheme().getFontText());
		item.setForeground(Config.getTheme().getColorTextNorm());		
		return item;
	}
	
	private void printReportFromTable(Table table) {
		// Only the history and totals tables have report templates; any other table is ignored.
		if ( !(table.equals(tableHist)) && !(table.equals(tableConclude)) )
			return;
		
		if (table.getItemCount() == 0) {
			Messenger.warn(parent.getShell(), messages.getString("ItemCircHistory.warn"),
					messages.getString("ItemCircHistory.msgBoxNoResultToPrint"));
			return;
		}
		
		// Joins the codes from the last Show with ", ": [A, B] gives "A, B", unlike the
		// undelimited form sent to the procedure.
		StringBuffer circTypeListBf = new StringBuffer();
		for (int i = 0 ; i < currentCircTypeDisplay.size() ; i++) {
			if (i > 0) {
				circTypeListBf.append(", ");
			}
			circTypeListBf.append(currentCircTypeDisplay.get(i));
		}
		ReportBuilder rptBuilder = new ReportBuilder();
		if (table.equals(tableHist)) {
			rptBuilder.setJasperFile("./reporttemplate/common/ItemCircHistory.jrxml");
		} else {
			rptBuilder.setJasperFile("./reporttemplate/common/ConcludeItemCircHistory.jrxml");
		}
		// All parameters are strings; the date parameters may hold the localized past and present
		// texts rather than dates.
		rptBuilder.setTemplateParam("ItemId", this.itemId+"");
		rptBuilder.setTemplateParam("CircTypeList", circTypeListBf.toString());
		rptBuilder.setTemplateParam("startDate", currentStartDateStr);
		rptBuilder.setTemplateParam("endDate", currentEndDateStr);
		// The table itself is handed to the builder, so the report's rows come from what is
		// currently on screen.
		rptBuilder.generateJPReport(table);
		rptBuilder.showReportDlg(parent.getShell());		
	}
	
	/**
	 * Opens an LmCalendar with "-" as date separator, time entry off and future dates locked, and
	 * returns what open() returns; Show later appends a time to this text before sending it to the
	 * procedure.
	 */
	private String openCalendarDialog() {
		LmCalendar calendar = new LmCalendar(getParent().getShell());
		calendar.setType(4);
		calendar.setDate_separator("-");
		calendar.setLockFuture(true);
		calendar.setTimeEnable(false);
		return calendar.open();
	}

}
