/*
 * Shows one saved statistics query: it reads the query's settings from the CATSTAT table, lists
 * them, runs the query's general search, keeps the ids of the records found in a session table,
 * and calls one CATSTAT stored procedure per report to fill a table of counts. The constructor
 * does all of this loading in order while a small progress window is open. The list on the left
 * picks which of the stacked tables is visible, so list index i and table i must stay in step.
 * Buttons export tables to CSV, close the window, or open a chart window, where sorted table rows
 * are grouped and handed to bar, pie or time-series viewers. The public fields hold the query
 * settings and are read by the load and chart code after construction.
 */
package com.lm.catalogue.statreport;

import com.lm.catalogue.statreport.graph.BarChartViewer;
import com.lm.catalogue.statreport.graph.ChartViewer;
import com.lm.catalogue.statreport.graph.PieChartViewer;
import com.lm.catalogue.statreport.graph.TimeSeriesChartViewer;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.generalsearch.impl.GeneralSearchConfig;
import com.lm.common.generalsearch.impl.SearchEngine;
import com.lm.common.generalsearch.impl.common.SearchExpression;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmetadata.RecFieldRecord;
import com.lm.common.recordmetadata.SearchRecField;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Widgets are placed with FormAttachment(0, n) offsets, which are fixed pixel distances from the
 * top-left corner, so the layout needs a window roughly 900 by 630 pixels to show the button row,
 * whose right edge is at x 895 and bottom at y 625.
 */
public class ReportViewComp extends Composite {
	/**
	 * Report names; item i of this list names the report shown by statTables[i], and the selection
	 * and graph listeners rely on that match.
	 */
	private List selectReportList;
	private List topInfoList;
	private Table statTables[];//This is an array of Table, not just one table.
	/**
	 * Key of the CATSTAT row to show; it must parse as a long, otherwise the settings query
	 * throws, the catch logs it and every setting below keeps its default.
	 */
	public String catstatID;
	public String csname;
	public Date updated;
	public String staffID;
	/**
	 * One-letter record type read from REC_TYPE; it picks the "Report On" text, the report names
	 * and which stored procedure fills the tables.
	 */
	public char rec_type;
	/**
	 * 'p' marks a periodic query and 'f' a field statistic; the load methods and the chart choice
	 * branch on it.
	 */
	public char query_type;
	public String date_field;
	/**
	 * Time resolution of a periodic query: 'y', 'm' or 'd'; the load methods treat 'm' specially
	 * by joining the first two result values into one period cell.
	 */
	public char time_res;
	public Date date_from;
	public Date date_to;
	public String search;
	/**
	 * Grouping of a periodic query: 'a', 's' or 'l'; the graph button branches on it to decide how
	 * rows are split into charts.
	 */
	public char groupMode;
	public int numRec;
	protected DbParam dbConn;
	protected CallableStatement cstmt;
	/**
	 * Label bundle chosen by the configured language and country; a key missing from it makes
	 * getString throw MissingResourceException while the constructor builds the widgets.
	 */
	public ResourceBundle myLang;

	/**
	 * Builds the widgets, then loads everything in a fixed order: settings row, info list, report
	 * names, empty tables, general search, found ids into the session table, one procedure call
	 * per report, and finally the listeners; each step needs the fields set by the ones before it.
	 */
	public ReportViewComp(Composite parent, int style, String ID) {
		super(parent, style);
		setLayout(new FormLayout());
		myLang = ResourceBundle.getBundle("com.lm.catalogue.statreport.message.StatReportLang",
				new Locale(Config.getLanguage(), Config.getCountry()));
		dbConn = DbConfig.getInstance();
		//=========For Progress bar===========	
		//using a shell to show progress bar while waiting for loading records.
		Shell progressBarShell=new Shell();
		progressBarShell.setText("Please Wait");
		ProgressBar bar= new ProgressBar (progressBarShell, SWT.NONE);
		bar.setSize (200, 32);
		progressBarShell.setSize(200,70);
		//Set the location of progressBarShell...
		progressBarShell.setLocation(
				this.getShell().getLocation().x+this.getShell().getSize().x/3,
				this.getShell().getLocation().y+this.getShell().getSize().y/3);
		// The progress window sits one third into the parent shell, so a shell at (100, 50) sized
		// 900 by 660 puts it at (400, 270); it is opened before the long loading work and disposed
		// at the end of the constructor.
		progressBarShell.open();
		//=========For Progress bar===========
		Group reportViewGroup = new Group(this, SWT.NONE);
		reportViewGroup.setText(myLang.getString("reportViewGroupText"));
		FormData fd_reportViewGroup = new FormData();
		fd_reportViewGroup.bottom = new FormAttachment(100, -5);
		fd_reportViewGroup.right = new FormAttachment(100, -5);
		fd_reportViewGroup.top = new FormAttachment(0, 5);
		fd_reportViewGroup.left = new FormAttachment(0, 5);
		reportViewGroup.setLayoutData(fd_reportViewGroup);
		reportViewGroup.setLayout(new FormLayout());

		// The info list runs from x 270 to 5 pixels short of the right edge and from y 5 to y 140;
		// the table group below and the report group to its left are attached to it.
		topInfoList = new List(reportViewGroup, SWT.BORDER);
		FormData fd_topInfoList = new FormData();
		fd_topInfoList.bottom = new FormAttachment(0, 140);
		fd_topInfoList.right = new FormAttachment(100, -5);
		fd_topInfoList.top = new FormAttachment(0, 5);
		fd_topInfoList.left = new FormAttachment(0, 270);
		topInfoList.setLayoutData(fd_topInfoList);
		topInfoList.setCapture(false);

		// The table group shares the info list's left and right edges, starts 5 pixels below it
		// and ends at y 590; every report table is stacked inside it.
		Group statTableGroup = new Group(reportViewGroup, SWT.NONE);
		FormData fd_statTableGroup = new FormData();
		fd_statTableGroup.bottom = new FormAttachment(0, 590);
		fd_statTableGroup.right = new FormAttachment(topInfoList, 0, SWT.RIGHT);
		fd_statTableGroup.top = new FormAttachment(topInfoList, 5, SWT.DEFAULT);
		fd_statTableGroup.left = new FormAttachment(topInfoList, 0, SWT.LEFT);
		statTableGroup.setLayoutData(fd_statTableGroup);
		statTableGroup.setLayout(new FormLayout());

		// The report group fills the space left of the info list, from x 5 to 5 pixels before the
		// list, and its bottom is tied to the table group's bottom.
		Group selectReportGroup = new Group(reportViewGroup, SWT.NONE);
		selectReportGroup.setText(myLang.getString("selectReportGroupText"));
		FormData fd_selectReportGroup = new FormData();
		fd_selectReportGroup.right = new FormAttachment(topInfoList, -5, SWT.DEFAULT);
		fd_selectReportGroup.bottom = new FormAttachment(statTableGroup, 0, SWT.BOTTOM);
		fd_selectReportGroup.top = new FormAttachment(0, 0);
		fd_selectReportGroup.left = new FormAttachment(0, 5);
		selectReportGroup.setLayoutData(fd_selectReportGroup);
		selectReportGroup.setLayout(new FormLayout());

		selectReportList = new List(selectReportGroup, SWT.BORDER);
		FormData fd_selectReportList = new FormData();
		fd_selectReportList.bottom = new FormAttachment(100, -5);
		fd_selectReportList.right = new FormAttachment(100, -5);
		fd_selectReportList.top = new FormAttachment(0, 5);
		fd_selectReportList.left = new FormAttachment(0, 5);
		selectReportList.setLayoutData(fd_selectReportList);

		// The six buttons share the row from y 600 to y 625; from left to right: print selected (5
		// to 185), print all (190 to 330), export selected (336 to 516), export all (520 to 660),
		// view graph (665 to 820) and close (825 to 895).
		Button printSelectedReportButton = new Button(reportViewGroup,SWT.FLAT);
		FormData fd_printSelectedReportButton = new FormData();
		fd_printSelectedReportButton.top = new FormAttachment(0, 600);
		fd_printSelectedReportButton.left = new FormAttachment(0, 5);
		fd_printSelectedReportButton.bottom = new FormAttachment(0, 625);
		fd_printSelectedReportButton.right = new FormAttachment(0, 185);
		printSelectedReportButton.setLayoutData(fd_printSelectedReportButton);
		printSelectedReportButton.setText(myLang.getString("printSelectedReportButtonText"));

		Button closeButton = new Button(reportViewGroup,SWT.FLAT);
		FormData fd_closeButton = new FormData();
		fd_closeButton.top = new FormAttachment(0, 600);
		fd_closeButton.bottom = new FormAttachment(0, 625);
		fd_closeButton.right = new FormAttachment(0, 895);
		fd_closeButton.left = new FormAttachment(0, 825);
		closeButton.setLayoutData(fd_closeButton);
		closeButton.setText(myLang.getString("closeButtonText"));

		Button exportAllReportButton = new Button(reportViewGroup,SWT.FLAT);
		FormData fd_exportAllReportButton = new FormData();
		fd_exportAllReportButton.top = new FormAttachment(0, 600);
		fd_exportAllReportButton.left = new FormAttachment(0, 520);
		fd_exportAllReportButton.bottom = new FormAttachment(0, 625);
		fd_exportAllReportButton.right = new FormAttachment(0, 660);
		exportAllReportButton.setLayoutData(fd_exportAllReportButton);
		exportAllReportButton.setText(myLang.getString("exportAllReportButtonText"));

		Button exportSelectedReportButton = new Button(reportViewGroup,SWT.FLAT);
		FormData fd_exportSelectedReportButton = new FormData();
		fd_exportSelectedReportButton.top = new FormAttachment(0, 600);
		fd_exportSelectedReportButton.bottom = new FormAttachment(0, 625);
		fd_exportSelectedReportButton.right = new FormAttachment(0, 516);
		fd_exportSelectedReportButton.left = new FormAttachment(0, 336);
		exportSelectedReportButton.setLayoutData(fd_exportSelectedReportButton);
		exportSelectedReportButton.setText(myLang.getString("exportSelectedReportButtonText"));

		Button printAllReportButton = new Button(reportViewGroup,SWT.FLAT);
		FormData fd_printAllReportButton = new FormData();
		fd_printAllReportButton.top = new FormAttachment(0, 600);
		fd_printAllReportButton.left = new FormAttachment(0, 190);
		fd_printAllReportButton.right = new FormAttachment(0, 330);
		fd_printAllReportButton.bottom = new FormAttachment(0, 625);
		printAllReportButton.setLayoutData(fd_printAllReportButton);
		printAllReportButton.setText(myLang.getString("printAllReportButtonText"));

		Button viewSelectedGraphButton = new Button(reportViewGroup,SWT.FLAT);
		FormData fd_viewSelectedGraphButton = new FormData();
		fd_viewSelectedGraphButton.top = new FormAttachment(0, 600);
		fd_viewSelectedGraphButton.bottom = new FormAttachment(0, 625);
		fd_viewSelectedGraphButton.right = new FormAttachment(0, 820);
		fd_viewSelectedGraphButton.left = new FormAttachment(0, 665);
		viewSelectedGraphButton.setLayoutData(fd_viewSelectedGraphButton);
		viewSelectedGraphButton.setText(myLang.getString("viewSelectedGraphButtonText"));
		// Must be set before the settings query, which parses it into the WHERE clause.
		catstatID = ID;
		ResultSet rs=null;
		try {
			String column ="CSNAME,UPDATED,STAFFID,REC_TYPE,QUERY_TYPE,DATE_FIELD,TIME_RES,DATE_FROM,DATE_TO,SEARCH,GROUP_MODE";
			// the id is parsed as a number so that it cannot alter the statement
			String sql =
					"SELECT "+column+" FROM "+Config.getSchema()+".CATSTAT WHERE CATSTATID="+Long.parseLong(catstatID);
			rs=dbConn.retrieveResultSet(sql);
			// Copies the row into the public fields; with no matching row they keep their defaults
			// (null strings and dates, '\0' chars), and a null REC_TYPE, QUERY_TYPE, TIME_RES or
			// GROUP_MODE makes charAt throw, which the catch logs, leaving the later fields unset.
			while (rs.next()) {
				csname = rs.getString("CSNAME");
				updated = rs.getDate("UPDATED");
				staffID = rs.getString("STAFFID");
				rec_type = rs.getString("REC_TYPE").charAt((0));
				query_type = rs.getString("QUERY_TYPE").charAt(0);
				date_field = rs.getString("DATE_FIELD");
				time_res = rs.getString("TIME_RES").charAt(0);
				date_from = rs.getDate("DATE_FROM");
				date_to = rs.getDate("DATE_TO");
				search = rs.getString("SEARCH");
				groupMode = rs.getString("GROUP_MODE").charAt(0);
			}
		} catch (Exception e) {
			Logger.getLogger(this.getClass()).error("An error occur.",e);
		}finally {
			// Releases the statement of the settings query whether the read succeeded or failed.
			dbConn.releaseStatement(rs);
		}//end try...catch...

		topInfoList.add("Query Name: " + csname);
		// Record types other than the eight listed add no "Report On" line.
		if (rec_type=='b')
			topInfoList.add("Report On: Bibliographic");
		else if (rec_type=='a')
			topInfoList.add("Report On: Authority");
		else if (rec_type=='p')
			topInfoList.add("Report On: Patron");
		else if (rec_type=='h')
			topInfoList.add("Report On: Holding");
		else if (rec_type=='i')
			topInfoList.add("Report On: Item");
		else if (rec_type=='o')
			topInfoList.add("Report On: Order");
		else if (rec_type=='r')
			topInfoList.add("Report On: Course");
		else if (rec_type=='v')
			topInfoList.add("Report On: Vendor");

		// A periodic query lists its date field, resolution, range and grouping; a field statistic
		// lists only its type, and any other query type lists neither before the search criteria.
		if (query_type=='p') {
			topInfoList.add("Query Type: Periodic");
			topInfoList.add("Date Field: " + date_field);
			if (time_res =='y'){
				topInfoList.add("Time Resolution: Year");
				topInfoList.add("From: "+DateOperator.year(date_from)+" To: "+DateOperator.year(date_to));
			}
			else if (time_res == 'm'){
				topInfoList.add("Time Resolution: Month");
				topInfoList.add("From: "+DateOperator.month(date_from)+"/"+DateOperator.year(date_from)+
						" To: "+DateOperator.month(date_to)+"/"+DateOperator.year(date_to));
			}
			else if (time_res == 'd'){
				topInfoList.add("Time Resolution: date");
				// The daily range is shown as day/month/year for both ends.
				topInfoList.add("From: "+DateOperator.dayOfMonth(date_from)+"/"+DateOperator.month(date_from)
						+"/"+DateOperator.year(date_from)+" To: "+DateOperator.dayOfMonth(date_to)+"/"
						+DateOperator.month(date_to)+"/"+DateOperator.year(date_to));
			}
			//Note: By doing so, we take it for granted that only one of these options will be
			//used at a time...
			if (groupMode =='a')
				topInfoList.add("Use all records");
			else if( groupMode == 's')
				topInfoList.add("Group By staff");
			else if (groupMode == 'l')
				topInfoList.add("Group By location");
		}
		else if (query_type=='f') {
			topInfoList.add("Query Type: Field Statistic");
		}
		topInfoList.add("Search Criteria: " + search);

		SearchRecField srcRec = SearchRecField.getInstance();
		// Field records of the record type with data type 'e' become the report names, in the
		// order returned; these names are sent to the stored procedure as the report to compute.
		RecFieldRecord[] myRecField = srcRec.getRecFieldRecordsWithDataType(rec_type,'e');
		for (int i=0;i<myRecField.length;i++) {
			selectReportList.add(myRecField[i].getRFName());
		}
		//add LC-call, year and history stat for bibliographic records.
		if (rec_type=='b') {
			selectReportList.add("LC_CALL");
			selectReportList.add("YEAR");
			selectReportList.add("HISTORY");
		}

		//=================Progress bar===========
		bar.setSelection(10);
		//=================Progress bar===========

		//create Table for each item in selectReportList...
		statTables = new Table[selectReportList.getItemCount()];
		for (int i=0;i<selectReportList.getItemCount();i++) {
			statTables[i] = new Table(statTableGroup, SWT.BORDER);
			FormData fd_statTable = new FormData();
			fd_statTable.bottom = new FormAttachment(100, -5);
			fd_statTable.right = new FormAttachment(100, -5);
			fd_statTable.top = new FormAttachment(0, 0);
			fd_statTable.left = new FormAttachment(0, 5);
			statTables[i].setLayoutData(fd_statTable);
			statTables[i].setLinesVisible(true);
			statTables[i].setHeaderVisible(true);
			statTables[i].setVisible(false);
		}
		statTables[0].setVisible(true);

		// start of GS stuff.
		GeneralSearchConfig gsConfig = new GeneralSearchConfig("com/lm/catalogue/statreport/statreport_gs_conf.xml");
		SearchEngine searchEg = SearchEngine.createSearchEngine(gsConfig);
		searchEg.setResultMode("NORMAL");
		// The rewritten search string is stored back into the search field, while the info list
		// above already shows the string as it was read.
		search= returnAnySearch(search);
		com.lm.common.generalsearch.ISearchExpression expression = SearchExpression.createSearchExpression(search);
		// the words are normalized as the general search does before it searches
		if ("INDEX".equals(expression.getStrategy())) {
			String value = com.lm.common.generalsearch.impl.common.FormatSearchValue.normalizeSearchValue(
					expression.getSearchValue(), expression.getIndexType(), expression.getAnyOrExact(), true);
			if (value != null) {
				expression.setValueSearch(value);
			}
		}
		ResultSet gsResult = searchEg.search(expression);
		// the CATSTAT procedures count only the records found, which they read from
		// SESSION.SEARCHRESULT; then the result set is closed
		keepFound(gsResult, rec_type);
		// The result is closed only after keepFound has read all its rows; a failure to close is
		// printed and loading carries on.
		try {
			 gsResult.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Bibliographic reports pass nine values with the record type first, while authority and
		// item reports pass eight without it; any other record type runs no procedure, so its
		// tables stay empty and the graph button does nothing for them.
		if (rec_type == 'b'){
			for (int i=0;i<selectReportList.getItemCount();i++) {
				java.util.List spInputList = new ArrayList();
				spInputList.add(rec_type+"");
				spInputList.add(query_type+"");
				spInputList.add(time_res+"");
				spInputList.add(date_field);
				spInputList.add(selectReportList.getItem(i));
				spInputList.add(date_from);
				spInputList.add(date_to);
				spInputList.add(groupMode+"");
				// The language is sent upper-cased, so a configured "en" is passed as "EN".
				spInputList.add(Config.getLanguage().toUpperCase());
				try {
					rs = dbConn.getSPResult("CATSTAT.BIBCATSTAT", spInputList);
				} catch (SQLException e1) {
					// A failed call leaves the table with no columns and no rows; sorting an empty
					// table below does nothing.
					rs = null;
				}
				if (rs!=null)
					loadStatToTable(statTables[i],rs);
				// The column number is 1-based, so this sorts by the table's first column.
				sortingTable(statTables[i],1);
				// The bar moves 7 steps per report from 40, so the fourth report (i = 3) sets it
				// to 61.
				bar.setSelection(40+i*7);
			}

		}
		else if (rec_type == 'a'){
			for (int i=0;i<selectReportList.getItemCount();i++) {
				java.util.List spInputList = new ArrayList();
				spInputList.add(query_type+"");
				spInputList.add(time_res+"");
				spInputList.add(date_field);
				spInputList.add(selectReportList.getItem(i));
				spInputList.add(date_from);
				spInputList.add(date_to);
				spInputList.add(groupMode+"");
				spInputList.add(Config.getLanguage().toUpperCase());
				try {
					rs = dbConn.getSPResult("CATSTAT.AUTHCATSTAT", spInputList);
				} catch (SQLException e1) {
					rs = null;
				}
				if (rs!=null)
					loadStatToTable(statTables[i],rs);
				sortingTable(statTables[i],1);
				bar.setSelection(40+i*7);
			}

		}else if (rec_type == 'i'){
			for (int i=0;i<selectReportList.getItemCount();i++) {
				java.util.List spInputList = new ArrayList();
				spInputList.add(query_type+"");
				spInputList.add(time_res+"");
				spInputList.add(date_field);
				spInputList.add(selectReportList.getItem(i));
				spInputList.add(date_from);
				spInputList.add(date_to);
				spInputList.add(groupMode+"");
				spInputList.add(Config.getLanguage().toUpperCase());
				try {
					rs = dbConn.getSPResult("CATSTAT.ITEMCATSTAT", spInputList);
				} catch (SQLException e1) {
					rs = null;
				}
				if (rs!=null)
					loadStatToTable(statTables[i],rs);
				sortingTable(statTables[i],1);
				bar.setSelection(40+i*7);
			}

		}
		printSelectedReportButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				
			}
		});
		printAllReportButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				
			}
		});
		// Closes the whole shell holding this composite, not just the composite.
		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				getShell().close();
			}
		});
		exportAllReportButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Exports every table, including the hidden ones, into one file.
				exportTablesToCSV(statTables);
			}
		});
		exportSelectedReportButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Uses the list's selected index, which matches the visible table because the
				// selection listener keeps them in step.
				exportTableToCSV(statTables[selectReportList.getSelectionIndex()]);
			}
		});
		viewSelectedGraphButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A chart window opens only for a table with rows; it is a modal child of this
				// shell, built here and shown by showGraph once its tabs exist.
				if (statTables[selectReportList.getSelectionIndex()].getItems().length>0){
					Shell shell = new Shell(getShell(), SWT.APPLICATION_MODAL|SWT.BORDER|SWT.TITLE|SWT.MAX|SWT.CLOSE);
					shell.setLayout(new FormLayout());

					ArrayList chartCollection = new ArrayList();
					chartCollection.clear();
					String headerTitle;
					// A field statistic always gets a single bar chart of the whole table;
					// periodic queries choose pie or time-series charts from the grouping and the
					// data.
					if (query_type=='f'){
						//non periodic report == bar chart
						BarChartViewer barChart = new BarChartViewer("Bar Chart for "+selectReportList.getSelection()[0],
							statTables[selectReportList.getSelectionIndex()].getItems(),
							selectReportList.getSelection()[0]);
						chartCollection.add(barChart);
						
					}else if (groupMode =='a'){
						//periodic report with group mode == all staff
						sortingTable(statTables[selectReportList.getSelectionIndex()],1);
						TableItem myItems[] = statTables[selectReportList.getSelectionIndex()].getItems();
						String tmpStr = myItems[0].getText(0);
						//This boolean value check whether only data for one period is used.
						boolean multiPeriod=false;
						for (int i = 0;i < myItems.length;i++) {
							if (!tmpStr.equals(myItems[i].getText(0))) {
								multiPeriod=true;
								break;
							}
							multiPeriod=false;
						}//end for
						if (multiPeriod==true) {
						TimeSeriesChartViewer timeSeriesGraph = new TimeSeriesChartViewer(
								"Time series Chart for "+selectReportList.getSelection()[0],
								statTables[selectReportList.getSelectionIndex()].getItems(),groupMode,
								selectReportList.getSelection()[0]);
						chartCollection.add(timeSeriesGraph);
						}else if (multiPeriod==false) {
							PieChartViewer pieChartGraph = new PieChartViewer(
									"Pie Chart for "+selectReportList.getSelection()[0],
									statTables[selectReportList.getSelectionIndex()].getItems(),groupMode,
									selectReportList.getSelection()[0]);
							chartCollection.add(pieChartGraph);
							}

					} // periodic report grouped by staff
					else if (groupMode =='s') {
					// Two checks pick the chart: whether every row has the same key in column 0,
					// and then whether every row has the same period in column 1; one key and one
					// period give a pie chart, one key over several periods a time series.
					sortingTable(statTables[selectReportList.getSelectionIndex()],1);
					TableItem myItems[] = statTables[selectReportList.getSelectionIndex()].getItems();
						String tmpString = myItems[0].getText(0);
						String tmpPeriodString = "";
						//This boolean value check whether only data for one key is used.
						boolean singleStaff=true;
						//This boolean value check whether only data for one period is used.
						boolean singlePeriod=true;
						//check if group by staff is really group by one staff.
						for (int i = 0;i < myItems.length;i++) {
							if (!tmpString.equals(myItems[i].getText(0))) {
								singleStaff=false;
								break;
							}//end if
							singleStaff=true;
						}//end for
						if (singleStaff) {
							tmpPeriodString = myItems[0].getText(1);
							//check how many periods are used.
							for (int i = 0;i < myItems.length;i++) {
								if (!tmpPeriodString.equals(myItems[i].getText(1))) {
									singlePeriod=false;
									break;
								}else
									singlePeriod=true;
							}//end for
							if (singlePeriod){
								PieChartViewer pieChartGraph = new PieChartViewer(
										"Pie Chart for "+selectReportList.getSelection()[0],
										statTables[selectReportList.getSelectionIndex()].getItems(),
										groupMode,
										selectReportList.getSelection()[0]);
								chartCollection.add(pieChartGraph);
							}else {
							TimeSeriesChartViewer timeSeriesGraph = new TimeSeriesChartViewer(
									"Time series Chart for "+selectReportList.getSelection()[0],
									statTables[selectReportList.getSelectionIndex()].getItems(),
									groupMode,
									selectReportList.getSelection()[0]);
									chartCollection.add(timeSeriesGraph);
							}
						}else {
						//group by staff not indicate that there just one person in a group.
							//get staff code.
							String tmpStaff = "";
							// With several keys, one chart is added per key, each becoming its own
							// tab in the chart window.
							ArrayList staffList = new ArrayList();
							//get staff code and store in staffList.
							tmpStaff = myItems[0].getText(0);
							// Keys are collected whenever column 0 differs from the previous row,
							// so they are distinct only when equal keys sit next to each other.
							// Column 0 values A, A, B, A give the list [A, B, A]. Rows are sorted
							// by column 0 above, so a header click that re-sorted by another
							// column does not split the groups.
							headerTitle =
								selectReportList.getSelection()[0];
							staffList.add(tmpStaff);
							for (int i=0;i<myItems.length;i++) {
								if (!tmpStaff.equals(myItems[i].getText(0))) {
									tmpStaff = myItems[i].getText(0);
									staffList.add(tmpStaff);
									}//end if
							}//end for
							System.out.println("staffList.size = "+staffList.size());
							for (int i=0;i<staffList.size();i++) {
								System.out.println("staffList.get("+i+").toString() = "+
										staffList.get(i).toString());
								//check how many periods are used.
								for (int j = 0;j < myItems.length;j++) {
									if (staffList.get(i).toString().equals(
											myItems[j].getText(0))) {
										tmpPeriodString = myItems[j].getText(1);
										int k = 0;
										for (k = j;k<myItems.length;k++) {
										if (staffList.get(i).toString().equals(
												myItems[k].getText(0))) {
											if (!tmpPeriodString.equals(
													myItems[k].getText(1))) {
												singlePeriod=false;
												break;
												}else
													singlePeriod=true;
											}else
											break;
											}//end for(int k =j;k<myItems.length;k++)
										// Counts the key's rows over the whole table so the array
										// below is sized exactly for them.
										int sizeTable = 0;
										TableItem titem[]=
											statTables[selectReportList.
											           	getSelectionIndex()].getItems();
										for (int ite=0;ite<titem.length;ite++) {
											if (titem[ite].getText(0).equals(
													staffList.get(i).toString())) {
												sizeTable++;
											}
										}
										// Copies columns 0 to 5 of each of the key's rows, in
										// table order, into a six-column array for the pie viewer.
										String[][] staffGroup = new String[sizeTable][6];
										for (int ite=0,tmpSize=0;ite<titem.length;ite++) {
											if (titem[ite].getText(0).equals(
													staffList.get(i).toString())) {
												staffGroup[tmpSize][0] = titem[ite].getText(0).
												toString();
												staffGroup[tmpSize][1] = titem[ite].getText(1).
												toString();
												staffGroup[tmpSize][2] = titem[ite].getText(2).
												toString();
												staffGroup[tmpSize][3] = titem[ite].getText(3).
												toString();
												staffGroup[tmpSize][4] = titem[ite].getText(4).
												toString();
												staffGroup[tmpSize][5] = titem[ite].getText(5).
												toString();
												tmpSize++;
											}
										}
										// A pie chart gets only the key's rows and the report name
										// as its header; the time-series viewer is given every row
										// of the table, key column included.
										if (singlePeriod) {
											PieChartViewer pieChartGraph = new PieChartViewer(
													"Pie Chart for "+
													selectReportList.getSelection()[0],
													staffGroup,groupMode,
													headerTitle);
											chartCollection.add(pieChartGraph);
										}else {
											TimeSeriesChartViewer timeSeriesGraph = new TimeSeriesChartViewer(
													"Time series Chart for "+
													selectReportList.getSelection()[0],
													statTables[selectReportList.getSelectionIndex()].getItems(),
													groupMode,
													selectReportList.getSelection()[0]);
											chartCollection.add(timeSeriesGraph);
												}
										// Skips past the key's rows: with rows A, A, B and key A
										// found at j = 0, sizeTable is 2, so j becomes 1 and the
										// loop's increment moves on to row 2.
										j = j+sizeTable-1;
									}//end if
								}//end for
							}//end for
						}//end else 
					} // periodic report grouped by location
					else if (groupMode =='l') {
					// Follows the same steps as the staff grouping, with locations as the keys in
					// column 0 and periods in column 1.
					System.out.println("group by location");
					sortingTable(statTables[selectReportList.getSelectionIndex()],1);
						TableItem myItems[] = statTables[selectReportList.getSelectionIndex()].getItems();
						String tmpString = myItems[0].getText(0);
						String tmpPeriodString = "";
						//This boolean value check whether only data for one key is used.
						boolean singleLoc=true;
						//This boolean value check whether only data for one period is used.
						boolean singlePeriod=true;
						//check if group by location is really group by one location.
						for (int i = 0;i < myItems.length;i++) {
							if (!tmpString.equals(myItems[i].getText(0))) {
								singleLoc=false;
								break;
							}//end if
							singleLoc=true;
						}//end for
						if (singleLoc) {
							tmpPeriodString = myItems[0].getText(1);
							//check how many periods are used.
							for (int i = 0;i < myItems.length;i++) {
								if (!tmpPeriodString.equals(myItems[i].getText(1))) {
									singlePeriod=false;
									break;
								}else
									singlePeriod=true;
							}//end for
							if (singlePeriod){
								PieChartViewer pieChartGraph = new PieChartViewer(
										"Pie Chart for "+selectReportList.getSelection()[0],
										statTables[selectReportList.getSelectionIndex()].getItems(),
										groupMode,
										selectReportList.getSelection()[0]);
								chartCollection.add(pieChartGraph);
							}else {
							TimeSeriesChartViewer timeSeriesGraph = new TimeSeriesChartViewer(
									"Time series Chart for "+selectReportList.getSelection()[0],
									statTables[selectReportList.getSelectionIndex()].getItems(),
									groupMode,
									selectReportList.getSelection()[0]);
									chartCollection.add(timeSeriesGraph);
							}
						}else {
						//group by location not indicate that there just one location in a group.
							//get location code.
							String tmpLoc = "";
							ArrayList locList = new ArrayList();
							//get location code and store in locList.
							tmpLoc = myItems[0].getText(0);
							headerTitle = 
								selectReportList.getSelection()[0];
							locList.add(tmpLoc);
							for (int i=0;i<myItems.length;i++) {
								if (!tmpLoc.equals(myItems[i].getText(0))) {
									tmpLoc = myItems[i].getText(0);
									locList.add(tmpLoc);
									}//end if
							}//end for
							for (int i=0;i<locList.size();i++) {
								//check how many periods are used.
								for (int j = 0;j < myItems.length;j++) {
									if (locList.get(i).toString().equals(
											myItems[j].getText(0))) {
										tmpPeriodString = myItems[j].getText(1);
										int k = 0;
										for (k = j;k<myItems.length;k++) {
										if (locList.get(i).toString().equals(
												myItems[k].getText(0))) {
											if (!tmpPeriodString.equals(
													myItems[k].getText(1))) {
												singlePeriod=false;
												break;
												}else
													singlePeriod=true;
											}else
											break;
											}//end for(int k =j;k<myItems.length;k++)
										int sizeTable = 0;
										TableItem titem[]=
											statTables[selectReportList.
											           	getSelectionIndex()].getItems();
										for (int ite=0;ite<titem.length;ite++) {
											if (titem[ite].getText(0).equals(
													locList.get(i).toString())) {
												sizeTable++;
											}
										}
										String[][] locGroup = new String[sizeTable][6];
										for (int ite=0,tmpSize=0;ite<titem.length;ite++) {
											if (titem[ite].getText(0).equals(
													locList.get(i).toString())) {
												locGroup[tmpSize][0] = titem[ite].getText(0).
												toString();
												locGroup[tmpSize][1] = titem[ite].getText(1).
												toString();
												locGroup[tmpSize][2] = titem[ite].getText(2).
												toString();
												locGroup[tmpSize][3] = titem[ite].getText(3).
												toString();
												locGroup[tmpSize][4] = titem[ite].getText(4).
												toString();
												locGroup[tmpSize][5] = titem[ite].getText(5).
												toString();
												tmpSize++;
											}
										}
										if (singlePeriod) {
											PieChartViewer pieChartGraph = new PieChartViewer(
													"Pie Chart for "+
													selectReportList.getSelection()[0],
													locGroup,groupMode,
													headerTitle);
											chartCollection.add(pieChartGraph);
										}else {
											TimeSeriesChartViewer timeSeriesGraph = new TimeSeriesChartViewer(
													"Time series Chart for "+
													selectReportList.getSelection()[0],
													statTables[selectReportList.getSelectionIndex()].getItems(),
													groupMode,
													selectReportList.getSelection()[0]);
											chartCollection.add(timeSeriesGraph);
												}
										j = j+sizeTable-1;
									}//end if
								}//end for
							}//end for
						}//end else 
					}
					// The window is shown even when no chart was added, such as for a periodic
					// grouping other than 'a', 's' or 'l'; prepareGraph then adds no tab and the
					// window opens empty.
					prepareGraph(chartCollection,shell);
					showGraph(shell);
				} 
			}
		});
		selectReportList.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Hides every table, then shows the one at the selected index, so exactly one
				// table is visible after each selection.
				for (int i=0;i<selectReportList.getItemCount();i++) {
					statTables[i].setVisible(false);
				}
				statTables[selectReportList.getSelectionIndex()].setVisible(true);
			}
		});
		// setSelection does not fire the Selection event, which is why the first table was made
		// visible when the tables were created.
		selectReportList.setSelection(0);
// ============= progress bar =============
		bar.dispose();
		// Disposing the progress window ends the wait display once all tables are filled and
		// listeners attached.
		progressBarShell.dispose();
		// Runs after every child widget exists, so the settings it applies reach all of them.
		ConfigGui.setControlProperties(this);
    }

	/**
	 * Writes the table's rows without a header row, each cell in double quotes and cells separated
	 * by commas: a row 001, Books, 12 becomes "001","Books","12". A cancelled dialog returns null
	 * and writes nothing, and a failure while writing is logged and reported.
	 */
	public void exportTableToCSV(Table table){
		Shell shell = new Shell();
		FileDialog myFileDialog = new FileDialog(shell, SWT.SAVE);

		myFileDialog.setText(myLang.getString("myFileDialogText"));
		myFileDialog.setFilterExtensions(new String[] { "*.csv" });

		String path = myFileDialog.open();
		if (path != null)
			try (FileWriter fout = new FileWriter(new File(path));
					PrintWriter pout = new PrintWriter(fout)) {

				TableItem[] items = table.getItems();
				for (int row = 0; row < items.length; row++) {
					for (int column = 0; column < table.getColumnCount(); column++) {
						// Every cell but the last in a row ends with a comma, and the last ends
						// the line; double quotes inside a cell are doubled, so He said "hi" is
						// written as "He said ""hi""".
						if (column!=table.getColumnCount()-1)
							pout.print("\""+items[row].getText(column).replace("\"","\"\"")+"\",");
						else
							pout.println("\""+items[row].getText(column).replace("\"","\"\"")+"\"");
					}
				}
				// Closing here flushes the text to the file before the completion message is
				// shown; the later close by the try block does nothing more.
				pout.close();
				fout.close();
				Messenger.info(shell, myLang.getString("dialogInformationText"), "Export Selected report to " + path + " complete!");
				forceFocus();
			} catch (Exception e) {
				Logger.getLogger(this.getClass()).error("Export failed.", e);
				Messenger.info(shell, myLang.getString("dialogInformationText"), "Export Selected report to " + path + " failed!");
			}
		// The dialog's parent shell is disposed on every path, including a cancelled dialog.
		shell.dispose();
	}

	/**
	 * Writes the tables in array order into one CSV file, each cell quoted with inner quotes
	 * doubled, and a blank line after each table; there is no header row, so tables are told apart
	 * only by those blank lines, and a table with no rows adds just a blank line.
	 */
	public void exportTablesToCSV(Table table[]){
		Shell shell = new Shell();
		FileDialog myFileDialog = new FileDialog(shell, SWT.SAVE);

		myFileDialog.setText(myLang.getString("myFileDialogText"));
		myFileDialog.setFilterExtensions(new String[] { "*.csv" });

		String path = myFileDialog.open();
		if (path != null)
			try (FileWriter fout = new FileWriter(new File(path));
					PrintWriter pout = new PrintWriter(fout)) {

				for (int i=0;i<table.length;i++){
					TableItem[] items = table[i].getItems();
					for (int row = 0; row < items.length; row++) {
						for (int column = 0; column < table[i].getColumnCount(); column++) {
							if (column!=table[i].getColumnCount()-1)
								pout.print("\""+items[row].getText(column).replace("\"","\"\"")+"\",");
							else
								pout.println("\""+items[row].getText(column).replace("\"","\"\"")+"\"");
						}
					}
					pout.println("");
				}
				pout.close();
				fout.close();
				Messenger.info(shell, myLang.getString("dialogInformationText"), "Export all reports to " + path + " complete!");
				forceFocus();
			} catch (Exception e) {
				Logger.getLogger(this.getClass()).error("Export failed.", e);
				Messenger.info(shell, myLang.getString("dialogInformationText"), "Export all reports to " + path + " failed!");
			}
		shell.dispose();
	}

	/**
	 * Adds titled columns for bibliographic, item and authority tables in field or periodic mode;
	 * the widths in each set add up to 621 pixels (bibliographic field: 100 + 321 + 100 + 100).
	 * Any other pair of types leaves a single untitled column.
	 */
	public void initializeTableColumn(Table table, char rec_type, char query_type) {
		TableColumn col1 = new TableColumn(table, SWT.LEFT);
		if (rec_type=='b') {
			if (query_type=='f') {
				col1.setText("Field Code");
				col1.setWidth(100);
				col1 = new TableColumn(table, SWT.LEFT);
				col1.setText("Description");
				col1.setWidth(321);
				col1 = new TableColumn(table, SWT.LEFT);
				col1.setText("Record Count");
				col1.setWidth(100);
				col1 = new TableColumn(table, SWT.LEFT);
				col1.setText("Copies");
				col1.setWidth(100);
			} else if (query_type=='p'){
				col1.setText("Period");
				col1.setWidth(80);
				col1 = new TableColumn(table, SWT.LEFT);
				col1.setText("Field Code");
				col1.setWidth(80);
				col1 = new TableColumn(table, SWT.LEFT);
				col1.setText("Description");
				col1.setWidth(301);
				col1 = new TableColumn(table, SWT.LEFT);
				col1.setText("Record Count");
				col1.setWidth(80);
				col1 = new TableColumn(table, SWT.LEFT);
				col1.setText("Copies");
				col1.setWidth(80);
			}
		} else if (rec_type=='i') {
			if (query_type=='f') {
				col1.setText("Field Code");
				col1.setWidth(100);
				col1 = new TableColumn(table, SWT.LEFT);
				col1.setText("Description");
				col1.setWidth(421);
				col1 = new TableColumn(table, SWT.LEFT);
				col1.setText("Record Count");
				col1.setWidth(100);
			} else if (query_type=='p') {
				col1.setText("Period");
				col1.setWidth(100);
				col1 = new TableColumn(table, SWT.LEFT);
				col1.setText("Field Code");
				col1.setWidth(100);
				col1 = new TableColumn(table, SWT.LEFT);
				col1.setText("Description");
				col1.setWidth(321);
				col1 = new TableColumn(table, SWT.LEFT);
				col1.setText("#RECORD");
				col1.setWidth(100);
			}
		} else if (rec_type=='a') {
			if (query_type=='f') {
				col1.setText("Field Code");
				col1.setWidth(100);
				col1 = new TableColumn(table, SWT.LEFT);
				col1.setText("Description");
				col1.setWidth(421);
				col1 = new TableColumn(table, SWT.LEFT);
				col1.setText("Record Count");
				col1.setWidth(100);
			} else if (query_type=='p') {
				col1.setText("Period");
				col1.setWidth(100);
				col1 = new TableColumn(table, SWT.LEFT);
				col1.setText("Field Code");
				col1.setWidth(100);
				col1 = new TableColumn(table, SWT.LEFT);
				col1.setText("Description");
				col1.setWidth(321);
				col1 = new TableColumn(table, SWT.LEFT);
				col1.setText("#RECORD");
				col1.setWidth(100);
			}
		}
	}

	/**
	 * Builds the parameter list in the order the procedure takes them: search, record type, query
	 * type, resolution, date field, report, the two dates and index type. Chars are sent as
	 * one-letter strings and dates are converted by their milliseconds, so null dates throw before
	 * the call; an SQLException yields null.
	 */
	public ResultSet getStat(String gsStmt,char rec_type,char query_type,char time_res,String date_field,String reportType,Date date_from,Date date_to,char indexType) {
		java.util.List l = new ArrayList();
		l.add(gsStmt);
		l.add(rec_type+"");
		l.add(query_type+"");
		l.add(time_res+"");
		l.add(date_field);
		l.add(reportType);
		l.add(new java.sql.Date(date_from.getTime()));
		l.add(new java.sql.Date(date_to.getTime()));
		l.add(indexType+"");
		ResultSet rs;
		try {
			rs = dbConn.getSPResult("CATSTAT.GETSTAT", l);
		} catch (SQLException e) {
			rs = null;
		}
		return rs;
	}

	/**
	 * Same as getStat for the call-number report, without record type and report name: seven
	 * values, null on SQLException.
	 */
	public ResultSet getStatLCcall(String gsStmt,char query_type,char time_res,String date_field,Date date_from,Date date_to,char indexType) {
		java.util.List l = new ArrayList();
		l.add(gsStmt);
		l.add(query_type+"");
		l.add(time_res+"");
		l.add(date_field);
		l.add(new java.sql.Date(date_from.getTime()));
		l.add(new java.sql.Date(date_to.getTime()));
		l.add(indexType+"");
		ResultSet rs;
		try {
			rs = dbConn.getSPResult("CATSTAT.GETSTATLCCALL", l);
		} catch (SQLException e) {
			rs = null;
		}
		return rs;
	}

	/**
	 * Same as getStat for the year report, without the report name: eight values, null on
	 * SQLException.
	 */
	public ResultSet getStatYear(String gsStmt,char rec_type,char query_type,char time_res,String date_field,Date date_from,Date date_to,char indexType) {
		java.util.List l = new ArrayList();
		l.add(gsStmt);
		l.add(rec_type+"");
		l.add(query_type+"");
		l.add(time_res+"");
		l.add(date_field);
		l.add(new java.sql.Date(date_from.getTime()));
		l.add(new java.sql.Date(date_to.getTime()));
		l.add(indexType+"");
		ResultSet rs;
		try {
			rs = dbConn.getSPResult("CATSTAT.GETSTATYEAR", l);
		} catch (SQLException e) {
			rs = null;
		}
		return rs;
	}

	/**
	 * Sends search, record type, query type, resolution, the two dates and index type, with no
	 * date field or report name; an SQLException yields null.
	 */
	public ResultSet getStatStaff(String gsStmt,char rec_type,char query_type,char time_res,String date_field,Date date_from,Date date_to,char indexType) {
		java.util.List l = new ArrayList();
		l.add(gsStmt);
		l.add(rec_type+"");
		l.add(query_type+"");
		l.add(time_res+"");
		l.add(new java.sql.Date(date_from.getTime()));
		l.add(new java.sql.Date(date_to.getTime()));
		l.add(indexType+"");
		ResultSet rs;
		try {
			rs = dbConn.getSPResult("CATSTAT.GETSTATSTAFF", l);
		} catch (SQLException e) {
			rs = null;
		}
		return rs;
	}

	/**
	 * Same as getStat without the record type, for the item procedure: eight values, null on
	 * SQLException.
	 */
	public ResultSet getStatItem(String gsStmt,char query_type,char time_res,String date_field,String reportType,Date date_from,Date date_to,char indextype) {
		java.util.List l = new ArrayList();
		l.add(gsStmt);
		l.add(query_type+"");
		l.add(time_res+"");
		l.add(date_field);
		l.add(reportType);
		l.add(new java.sql.Date(date_from.getTime()));
		l.add(new java.sql.Date(date_to.getTime()));
		l.add(indextype+"");
		ResultSet rs;
		try {
			rs = dbConn.getSPResult("CATSTAT.GETSTATITEM", l);
		} catch (SQLException e) {
			rs = null;
		}
		return rs;
	}

	/**
	 * Same as getStat without record type or index type, for the authority procedure: seven
	 * values, null on SQLException.
	 */
	public ResultSet getStatAuth(String gsStmt,char query_type,char time_res,String date_field,String reportType,Date date_from,Date date_to) {
		java.util.List l = new ArrayList();
		l.add(gsStmt);
		l.add(query_type+"");
		l.add(time_res+"");
		l.add(date_field);
		l.add(reportType);
		l.add(new java.sql.Date(date_from.getTime()));
		l.add(new java.sql.Date(date_to.getTime()));
		ResultSet rs;
		try {
			rs = dbConn.getSPResult("CATSTAT.GETSTATAUTH", l);
		} catch (SQLException e) {
			rs = null;
		}
		return rs;
	}

	/**
	 * Fills an existing table whose columns are already made; column 1's header takes the name of
	 * result column 2, or of column 3 for monthly data. Monthly, with 5 columns, cells 0 to 3 get
	 * the joined period and result columns 3 to 5, and cell 4 gets "copies"; otherwise, with 5
	 * columns, cells 0 to 3 get result columns 1 to 4 and cell 4 gets "copies".
	 */
	public void loadStatToTable2(Table table, ResultSet rs){
		try {
			table.removeAll();
			table.getColumn(1).setText(rs.getMetaData().getColumnName(2));
			int columnCount;
			if (query_type=='p'&&time_res=='m') {
				table.getColumn(1).setText(rs.getMetaData().getColumnName(3));
				columnCount = table.getColumnCount();
			}
			else columnCount = table.getColumnCount()-1;

			while (rs.next()) {
				TableItem item = new TableItem(table, SWT.NONE);
				for (int column = 0;column < columnCount;column++){
					if (query_type=='p'&&time_res=='m'&&column==0) {
						// One-digit first values are zero-padded, so 3 and 2020 become "03/2020"
						// and 11 and 2020 become "11/2020".
						if (rs.getInt(1)<10)
							item.setText(0,"0"+rs.getString(1)+"/"+rs.getString(2));
						else
							item.setText(0,rs.getString(1)+"/"+rs.getString(2));
					}
					else if (query_type=='p'&&time_res=='m'&&column==1)
					{
						if (rs.getInt(1)<10)
							item.setText(0,"0"+rs.getString(1)+"/"+rs.getString(2));
						else
							item.setText(0,rs.getString(1)+"/"+rs.getString(2));
					}
					else if (query_type=='p'&&time_res=='m'&&(column!=0||column!=1))
						item.setText(column-1,rs.getString(column+1));
					else
						item.setText(column,rs.getString(column+1));
				}
				if (query_type=='p'&&time_res=='m')
					item.setText(columnCount-1,rs.getString("copies"));
				else
					item.setText(columnCount,rs.getString("copies"));
			}
			// An SQLException is ignored and any other exception is logged at debug level, so a
			// failed load leaves the rows added before it.
			rs.close();
			cstmt.close();
		} catch (SQLException e1) {
			// do nothing for now.
		} catch (Exception e1) {
			Logger.getLogger(this.getClass()).debug(CommonMessage.getMessageException(),e1);
		}
	}// end method loadStatToTable2

	/**
	 * Clears the rows, then adds one column per result column, 100 pixels wide and titled with the
	 * column name, and one row per result row. removeAll clears rows only, so columns are added to
	 * any already present; the result is released in every case.
	 */
	public void loadStatToTable(Table table, ResultSet rs){
		try {
			table.removeAll();
			System.out.println("rs = "+rs);
			System.out.println("rs = "+rs.getMetaData().getColumnCount());
			for (int i=0;i<rs.getMetaData().getColumnCount();i++){
				TableColumn col = new TableColumn(table, SWT.LEFT);
				col.setWidth(100);
				col.setText(rs.getMetaData().getColumnName((i+1)));
			}//end for
			while (rs.next()) {
				TableItem item = new TableItem(table, SWT.NONE);
	
				for(int i=0;i<table.getColumnCount();i++) {
					// A null value is shown as an empty cell.
					item.setText(i,rs.getString(i+1)==null?"":rs.getString(i+1));
					System.out.println("rs.getString("+(i+1)+") = "+rs.getString(i+1));
				}

			}
		} catch (SQLException e1) {
			Logger.getLogger(this.getClass()).error(CommonMessage.getMessageException(),e1);
		} catch (Exception e1) {
			Logger.getLogger(this.getClass()).debug(CommonMessage.getMessageException(),e1);
		} finally {
			dbConn.releaseStatement(rs);
		}
		// Clicking one of the first three headers re-sorts by that column, passing its 1-based
		// number; the table needs at least three columns here, and each call adds another set of
		// listeners.
		final Table tmptable = table;
			table.getColumn(0).addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				sortingTable(tmptable, 1);
			}
		});

		table.getColumn(1).addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				sortingTable(tmptable, 2);
			}
		});

		table.getColumn(2).addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				sortingTable(tmptable, 3);
			}
		});
	}// end method loadStatToTable

	/**
	 * Fills an existing call-number table; the description cell is filled with "-". Monthly rows
	 * put the joined first two values in cell 0, field rows put the call number in cell 0, and
	 * other periodic rows put period and call number in cells 0 and 1.
	 */
	public void loadStatLCcallToTable(Table table, ResultSet rs){
		try {
			table.removeAll();
			if (query_type=='f')
				table.getColumn(0).setText(rs.getMetaData().getColumnName(1));
			else
				table.getColumn(1).setText(rs.getMetaData().getColumnName(2));

			if (query_type=='p'&&time_res=='m')
				table.getColumn(1).setText(rs.getMetaData().getColumnName(3));

			while (rs.next()) {
				if (query_type=='p'&&time_res=='m'){
					TableItem item=new TableItem(table, SWT.NONE);
					item.setText(0,rs.getString(1)+"/"+rs.getString(2));
					item.setText(1,rs.getString(3));
					item.setText(2,"-");
					item.setText(3,rs.getString(4));
					item.setText(4,rs.getString(5));
				}else if (query_type=='f'){
					TableItem item=new TableItem(table, SWT.NONE);
					item.setText(0,rs.getString(1));
					item.setText(1,"-");
					item.setText(2,rs.getString(2));
					item.setText(3,rs.getString(3));
				}else{
					TableItem item=new TableItem(table, SWT.NONE);
					item.setText(0,rs.getString(1));
					item.setText(1,rs.getString(2));
					item.setText(2,"-");
					item.setText(3,rs.getString(3));
					item.setText(4,rs.getString(4));
				}
			}
			rs.close();
			cstmt.close();
		} catch (SQLException e1) {
			// do nothing for now.
		} catch (Exception e1) {
			Logger.getLogger(this.getClass()).debug(CommonMessage.getMessageException(),e1);
		}
	}// end method loadStatLCcallToTable

	/**
	 * Fills an existing staff table by the same three row layouts as the call-number load, without
	 * the "-" cell, then renames the headers after the key columns to "Action" and "#Records" and
	 * blanks the next one, so the table needs four columns for field data and five otherwise.
	 */
	public void loadStatStaffToTable(Table table, ResultSet rs){
		try {
			table.removeAll();
			if (query_type=='f')
				table.getColumn(0).setText(rs.getMetaData().getColumnName(1));
			else
				table.getColumn(1).setText(rs.getMetaData().getColumnName(2));

			if (query_type=='p'&&time_res=='m')
				table.getColumn(1).setText(rs.getMetaData().getColumnName(3));

			while (rs.next()) {
				if (query_type=='p'&&time_res=='m'){
					TableItem item=new TableItem(table, SWT.NONE);
					item.setText(0,rs.getString(1)+"/"+rs.getString(2));
					item.setText(1,rs.getString(3));
					item.setText(2,rs.getString(4));
					item.setText(3,rs.getString(5));
				}else if (query_type=='f'){
					TableItem item=new TableItem(table, SWT.NONE);
					item.setText(0,rs.getString(1));
					item.setText(1,rs.getString(2));
					item.setText(2,rs.getString(3));
				}else{
					TableItem item=new TableItem(table, SWT.NONE);
					item.setText(0,rs.getString(1));
					item.setText(1,rs.getString(2));
					item.setText(2,rs.getString(3));
					item.setText(3,rs.getString(4));
				}
			}
			if (query_type=='f'){
				table.getColumn(1).setText("Action");
				table.getColumn(2).setText("#Records");
				table.getColumn(3).setText("");
			}else{
				table.getColumn(2).setText("Action");
				table.getColumn(3).setText("#Records");
				table.getColumn(4).setText("");
			}
			rs.close();
			cstmt.close();
		} catch (SQLException e1) {
			// do nothing for now.
		} catch (Exception e1) {
			Logger.getLogger(this.getClass()).debug(CommonMessage.getMessageException(),e1);
		}
	}// end method loadStatStaffToTable


	/**
	 * Fills an existing year table by the same row layouts as the staff load, then titles the
	 * count headers "#Records" and "#Copies" and blanks the next one; field data needs four
	 * columns and periodic data five.
	 */
	public void loadStatYearToTable(Table table, ResultSet rs){
		try {
			table.removeAll();
			if (query_type=='f')
				table.getColumn(0).setText(rs.getMetaData().getColumnName(1));
			else
				table.getColumn(1).setText(rs.getMetaData().getColumnName(2));

			if (query_type=='p'&&time_res=='m')
				table.getColumn(1).setText(rs.getMetaData().getColumnName(3));

			while (rs.next()) {
				if (query_type=='p'&&time_res=='m'){
					TableItem item=new TableItem(table, SWT.NONE);
					item.setText(0,rs.getString(1)+"/"+rs.getString(2));
					item.setText(1,rs.getString(3));
					item.setText(2,rs.getString(4));
					item.setText(3,rs.getString(5));
				}else if (query_type=='f'){
					TableItem item=new TableItem(table, SWT.NONE);
					item.setText(0,rs.getString(1));
					item.setText(1,rs.getString(2));
					item.setText(2,rs.getString(3));
				}else{
					TableItem item=new TableItem(table, SWT.NONE);
					item.setText(0,rs.getString(1));
					item.setText(1,rs.getString(2));
					item.setText(2,rs.getString(3));
					item.setText(3,rs.getString(4));
				}
			}
			if (query_type=='f'){
				table.getColumn(1).setText("#Records");
				table.getColumn(2).setText("#Copies");
				table.getColumn(3).setText("");
			}else{
				table.getColumn(2).setText("#Records");
				table.getColumn(3).setText("#Copies");
				table.getColumn(4).setText("");
			}
			rs.close();
			cstmt.close();
		} catch (SQLException e1) {
			// do nothing for now.
		} catch (Exception e1) {
			Logger.getLogger(this.getClass()).debug(CommonMessage.getMessageException(),e1);
		}
	}// end method loadStatYearToTable

	/**
	 * Fills an existing item table by the same three row layouts as the staff load, leaving the
	 * headers as they are.
	 */
	public void loadStatItemToTable(Table table, ResultSet rs){
		try {
			table.removeAll();
			while (rs.next()) {
				if (query_type=='p'&&time_res=='m'){
					TableItem item=new TableItem(table, SWT.NONE);
					item.setText(0,rs.getString(1)+"/"+rs.getString(2));
					item.setText(1,rs.getString(3));
					item.setText(2,rs.getString(4));
					item.setText(3,rs.getString(5));
				}else if (query_type=='f'){
					TableItem item=new TableItem(table, SWT.NONE);
					item.setText(0,rs.getString(1));
					item.setText(1,rs.getString(2));
					item.setText(2,rs.getString(3));
				}else{
					TableItem item=new TableItem(table, SWT.NONE);
					item.setText(0,rs.getString(1));
					item.setText(1,rs.getString(2));
					item.setText(2,rs.getString(3));
					item.setText(3,rs.getString(4));
				}
			}

			rs.close();
			cstmt.close();
		} catch (SQLException e1) {
			// do nothing for now.
		} catch (Exception e1) {
			Logger.getLogger(this.getClass()).debug(CommonMessage.getMessageException(),e1);
		}
	}// end method loadStatItemToTable

	/**
	 * Fills an existing authority table by the same row layouts as the item load, leaving the
	 * headers as they are.
	 */
	public void loadStatAuthToTable(Table table, ResultSet rs){
		try {
			table.removeAll();
			while (rs.next()) {
				if (query_type=='p'&&time_res=='m'){
					TableItem item=new TableItem(table, SWT.NONE);
					item.setText(0,rs.getString(1)+"/"+rs.getString(2));
					item.setText(1,rs.getString(3));
					item.setText(2,rs.getString(4));
					item.setText(3,rs.getString(5));
				}else if (query_type=='f'){
					TableItem item=new TableItem(table, SWT.NONE);
					item.setText(0,rs.getString(1));
					item.setText(1,rs.getString(2));
					item.setText(2,rs.getString(3));
				}else{
					TableItem item=new TableItem(table, SWT.NONE);
					item.setText(0,rs.getString(1));
					item.setText(1,rs.getString(2));
					item.setText(2,rs.getString(3));
					item.setText(3,rs.getString(4));
				}
			}

			rs.close();
			cstmt.close();
		} catch (SQLException e1) {
			// do nothing for now.
		} catch (Exception e1) {
			Logger.getLogger(this.getClass()).debug(CommonMessage.getMessageException(),e1);
		}
	}// end method loadStatAuthToTable

	/**
	 * Insertion sort on a 1-based column, compared with the default locale's Collator: each row
	 * moves before the first earlier row that sorts after it, so equal values keep their order.
	 * Values B, A, C become A, B, C after one move.
	 */
	public void sortingTable(Table table, int column) {
		TableItem[] items = table.getItems();
		Collator collator = Collator.getInstance(Locale.getDefault());
		for (int i = 1; i < items.length; i++) {
			String value1 = items[i].getText(column-1);
			for (int j = 0; j < i; j++) {
				String value2 = items[j].getText(column-1);
				if (collator.compare(value1, value2) < 0) {
					String values[] = new String[table.getColumnCount()];
					for (int k=0;k<table.getColumnCount();k++)
						values[k] = items[i].getText(k);
					// SWT items cannot be moved, so the row's texts are copied, the item disposed
					// and a new one made at index j; only the texts survive the move.
					items[i].dispose();
					TableItem item = new TableItem(table, SWT.NONE, j);
					item.setText(values);
					// Indices shifted after the move, so the array is read again before the next
					// row.
					items = table.getItems();
					break;
				}
			} //j loop [compare each item]
		} // i loop [for all items]
	} // sortingTable

	/**
	 * Returns the distinct texts of column 1 in first-seen order, so values X, Y, X, Z give X, Y,
	 * Z.
	 */
	public String[] returnCode(TableItem myItems[]){
		String tempCode[]=new String[myItems.length];
		for (int i=0;i<myItems.length;i++)
			tempCode[i]="";

		int count = 0;
		for (int i=0;i<myItems.length;i++){
			int flag = 0;
			for (int j=0;j<count;j++){
				if (myItems[i].getText(1).equals(tempCode[j]))
					flag = 1;
			}
			if (flag!=1){
				tempCode[count]=myItems[i].getText(1);
				count++;
			}
		}
		String code[] = new String[count];
		for (int i=0;i<count;i++)
			code[i] = tempCode[i];
		return code;
	}
	
	/**
	 * Sizes the chart window to 564 by 437 pixels, centres it on the display, applies the
	 * configured control settings and opens it.
	 */
	private void showGraph(Shell shell){
		int width = 564;
		int height = 437;
		shell.setSize(width, height);
		DialogOperator.setCenterOnDisplay(shell);
		ConfigGui.setControlProperties(shell);
		shell.open();
	}// end method showGraph
	/**
	 * Creates one tab per chart in collection order; each viewer is told its tab before it builds
	 * its controls in the folder, and the first tab is selected. An empty collection adds nothing
	 * and leaves the window title unset.
	 */
	private void prepareGraph(ArrayList graphs, Shell shell){
		if (graphs.size()>0) {
			shell.setText("Chart for "+ selectReportList.getSelection()[0]);
			//create tab to store charts.
			CTabFolder tabFolder= new CTabFolder(shell, SWT.FLAT | SWT.BORDER | SWT.MULTI);
			tabFolder.setUnselectedImageVisible(false);
			tabFolder.setUnselectedCloseVisible(false);
			ConfigGui.setCTabFolderOption(tabFolder, 1);
			FormData fd_tab = new FormData();
			fd_tab.right = new FormAttachment(100, -5);
			fd_tab.bottom = new FormAttachment(100, -5);
			fd_tab.top = new FormAttachment(0, 5);
			fd_tab.left = new FormAttachment(0, 5);
			tabFolder.setLayoutData(fd_tab);
			Iterator i = graphs.iterator();
			while(i.hasNext()){
				CTabItem item= new CTabItem(tabFolder, SWT.NULL);
				ChartViewer v = (ChartViewer) i.next();
				v.setCurrentTab(item);
				v.createPartControl(tabFolder);
			}
			tabFolder.setSelection(0);
		} // end if
	}// end method prepareGraph

	/**
	 * Puts everything after the first ":ANY:" in one pair of double quotes after removing quotes
	 * already there: TI:ANY:war and peace becomes TI:ANY:"war and peace". A string that starts
	 * with ":ANY:" or lacks it is returned as it is.
	 */
	public String returnAnySearch(String searchword){
		int index = searchword.indexOf(":ANY:");
		String searchword1 = "";
		String searchword2 = "";
		if (index>0){
			index = index + 5;
			searchword1 = searchword.substring(0,index);
			searchword2 = searchword.substring(index);
			searchword2 = searchword2.replace("\"","");
			searchword2 = '"'+searchword2+ '"';
			searchword1 += searchword2;
			searchword = searchword1;
		}//endif
		return searchword;
	}

	/**
	 * Empty on purpose: the Composite version refuses subclasses outside SWT's own package by
	 * throwing, so this override lets the class extend Composite.
	 */
	protected void checkSubclass () {
	}

	/**
	 * Puts the ids of the records found into the session table SESSION.SEARCHRESULT (ID) that the
	 * CATSTAT procedures count from. Without a result (a search that failed) the table is dropped,
	 * so that every record counts, as before.
	 */
	private static void keepFound(ResultSet found, char recType) {
		// Uses the shared connection without closing it; the temporary table belongs to this
		// connection's session, so only work done on that session sees it.
		java.sql.Connection conn = DbConfig.getInstance().getConnection();
		try (java.sql.Statement st = conn.createStatement()) {
			try {
				// A declared temporary table exists only for the session; ON COMMIT PRESERVE ROWS
				// keeps its rows across commits.
				st.execute("DECLARE GLOBAL TEMPORARY TABLE SESSION.SEARCHRESULT (ID INTEGER) ON COMMIT PRESERVE ROWS NOT LOGGED");
			} catch (SQLException e) {
				if (e.getErrorCode() != -601) { // -601: declared already in this session
					throw e;
				}
			}
			if (found == null) {
				st.execute("DROP TABLE SESSION.SEARCHRESULT");
				return;
			}
			// Empties rows left by an earlier report in the same session before the new ids go in.
			st.executeUpdate("DELETE FROM SESSION.SEARCHRESULT");
			// The id column name is the record type's prefix followed by "ID".
			String column = com.lm.common.misc.RecordType.getPrefixId(recType) + "ID";
			try (java.sql.PreparedStatement insert = conn.prepareStatement("INSERT INTO SESSION.SEARCHRESULT (ID) VALUES (?)")) {
				int count = 0;
				// Inserts one row per found record, one executeUpdate each, so 250 records found
				// mean 250 inserts, and the count is logged at debug level.
				while (found.next()) {
					insert.setInt(1, found.getInt(column));
					insert.executeUpdate();
					count++;
				}
				Logger.getLogger(ReportViewComp.class).debug(count + " records found for the statistics");
			}
		} catch (SQLException e) {
			Logger.getLogger(ReportViewComp.class).error("The records found could not be kept for the statistics", e);
		}
	}
}
