/*
 * Builds an SWT form for creating or editing one saved statistics query, a row of the schema's
 * CATSTAT table, and writes it back with a hand-built INSERT or UPDATE. The constructor lays out
 * the widgets and fills the combos. When the ID parses above zero, it also reads the row through
 * setGlobalVariable into the fields and copies those fields onto the widgets. presetEvent attaches
 * listeners that keep rec_type, query_type, time_res and date_field in step with the user's
 * choices. The save listener reads the remaining widgets, turns the chosen resolution into a
 * date_from/date_to range, validates it, writes the row and closes the shell. The private fields
 * are the state shared by loading, the listeners and saving; widget values reach them only on user
 * events or at save time.
 */
package com.lm.catalogue.statreport;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.generalsearch.IGeneralSearch;
import com.lm.common.generalsearch.impl.GeneralSearch;
import com.lm.common.generalsearch.impl.common.SearchExpression;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.LmCalendar;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Extends Composite directly, which SWT permits only because checkSubclass is overridden near the
 * end of the class.
 */
public class QueryEditorComp extends Composite {

	/**
	 * Resolved once from the configured language and country; presetText takes every caption and
	 * dialog message from it, so a missing key throws at that point.
	 */
	private ResourceBundle myLang;
	private Combo cmbToYearYMD;
	private Combo cmbToMonthYMD;
	private Combo cmbToDayYMD;
	private Combo cmbFromDayYMD;
	private Combo cmbFromYearYMD;
	private Combo cmbFromMonthYMD;
	private Combo cmbToYearYM;
	private Combo cmbFromYearYM;
	private Combo cmbToYearY;
	private Combo cmbFromYearY;
	private Combo cmbToMonthYM;
	private Combo cmbFromMonthYM;
	private Combo cmbDateField;
	/**
	 * Shows the display names from recTypes, not the one-letter codes; its text is what
	 * changeRecordType receives and what the location rule tests.
	 */
	private Combo cmbRecType;
	private Button allButton;
	private Button byStaffButton;
	private Button byLocationButton;
	private Text txtCatStatName;
	/**
	 * Owns the search-criteria widgets inside generalSearchContainer; its expression is turned
	 * into the SEARCH column at save time and rebuilt from that column on load.
	 */
	private IGeneralSearch generalSearch;
	
	/**
	 * Decimal row ID passed to the constructor; a value above zero means the editor loads and
	 * updates that row, and zero or below means it inserts a new one.
	 */
	private String catstatID;
	/**
	 * Query name; filled from the loaded row or from the name field at save time, and only the
	 * INSERT writes it.
	 */
	private String csname = "";
	/**
	 * Staff ID as set by the last load or save; the save listener overwrites it with the session's
	 * current staff before building the SQL.
	 */
	private int staffID;
	/**
	 * One of the codes in recTypes ('a', 'b' or 'i'), stored as REC_TYPE; it changes only on load
	 * or when cmbRecType fires.
	 */
	private char rec_type = 'b'; //Record Type
	/**
	 * 'f' for field statistics, 'p' for a periodic report; the two radio listeners set it, and 'f'
	 * makes the save store NULL for both dates.
	 */
	private char query_type = 'f';
	/**
	 * Either of the two items added to cmbDateField; it is written into the SQL as typed.
	 */
	private String date_field = "CREATED";
	/**
	 * Must agree with the selected resolution radio. The listeners set it on click, and on load it
	 * decides which date row is shown.
	 */
	private char time_res = 'y'; //y = Year, m = Month, d = Day
	/**
	 * Both calendars keep the current time of day, because the save path sets only year, month and
	 * day fields on them.
	 */
	private Calendar date_from = Calendar.getInstance(Locale.US);
	private Calendar date_to = Calendar.getInstance(Locale.US);
	/**
	 * Text form of the general-search expression as stored in SEARCH; it stays "" for a new query
	 * until the search widget yields a non-null expression.
	 */
	private String search = "";
	/**
	 * Stored as GROUP_MODE; the save listener sets it from whichever of the three grouping radios
	 * is selected.
	 */
	private char groupMode = 'a'; //a = All, s = By Staff, l = by location
	
	protected DbParam db2Conn;
	protected CallableStatement cstmt;
	
	/**
	 * The day, month and year rows are placed in identical bounds inside dateRangeGroup, and
	 * toggleVisibilityForDateRange shows one of them at a time.
	 */
	private Composite cmpsDaySetting;
	private Composite cmpsMonthSetting;
	private Composite cmpsYearSetting;
	private Composite cmpsPeriodic;
	
	private Group periodicQueryGroup;
	private Group timeResolutionGroup;
	private Group dateRangeGroup;

	private Button fromButton;
	private Label yearsToLabel;
	private Button saveButton;
	private Button monthsButton;
	private Button yearsButton;
	private Button daysButton;
	private Label yearsFromLabel;
	private Label monthsFromLabel;
	private Label monthsToLabel;
	private Button toButton;
	private Label datesFromLabel;
	private Label chooseADateLabel;
	private Button closeButton;
	private Button fieldStatisticsButton;
	private Button periodicReportButton;
	private Label queryNameLabel;
	private Group nameGroup;
	private Group queryEditorGroup;
	private Group reportOnGroup;
	private Composite searchGroup;
	
	/**
	 * Pairs of stored code and display name; column 0 matches REC_TYPE and column 1 is what
	 * cmbRecType lists.
	 */
	private String [][] recTypes;
	private Composite generalSearchContainer;

	/**
	 * Create the composite
	 * @param parent
	 * @param style
	 */
	public QueryEditorComp(Composite parent, int style, String ID) {
		// ID must parse as an int. A null or non-numeric ID makes the parse in the load check
		// further down throw NumberFormatException out of the constructor.
		super(parent, style);		
		
		setLayout(new FormLayout());

		// ResourceBundle.getBundle throws MissingResourceException when no bundle resolves for
		// this base name.
		myLang = ResourceBundle.getBundle(
			"com.lm.catalogue.statreport.message.StatReportLang",
			new Locale(
				Config.getLanguage(),
				Config.getCountry()
			)
		);
		
		// Connection helper used for the load query, the save statement and the commit.
		db2Conn = DbConfig.getInstance();
		
		catstatID=ID;

		//Initialize current date for ComboBox Year, Month and Day
	    GregorianCalendar rightNow = new GregorianCalendar();

		// Fills this composite with 5 px margins on three sides and 17 px at the bottom; every
		// other control nests inside it.
		queryEditorGroup = new Group(this, SWT.NONE);
		final FormData formData_queryEditorGroup = new FormData();
		formData_queryEditorGroup.bottom = new FormAttachment(100, -17);
		formData_queryEditorGroup.right = new FormAttachment(100, -5);
		formData_queryEditorGroup.top = new FormAttachment(0, 5);
		formData_queryEditorGroup.left = new FormAttachment(0, 5);
		queryEditorGroup.setLayoutData(formData_queryEditorGroup);
		queryEditorGroup.setLayout(new FormLayout());

		nameGroup = new Group(queryEditorGroup, SWT.NONE);
		final FormData formData_nameGroup = new FormData();
		// Bottom 65 and top 5 give the name row a fixed height of 60 px.
		formData_nameGroup.bottom = new FormAttachment(0, 65);
		formData_nameGroup.right = new FormAttachment(100, -5);
		formData_nameGroup.top = new FormAttachment(0, 5);
		formData_nameGroup.left = new FormAttachment(0, 5);
		nameGroup.setLayoutData(formData_nameGroup);
		nameGroup.setLayout(new FormLayout());

		queryNameLabel = new Label(nameGroup, SWT.NONE);
		final FormData formData_queryNameLabel = new FormData();
		formData_queryNameLabel.bottom = new FormAttachment(0, 26);
		formData_queryNameLabel.right = new FormAttachment(0, 85);
		formData_queryNameLabel.top = new FormAttachment(0, 11);
		formData_queryNameLabel.left = new FormAttachment(0, 5);
		queryNameLabel.setLayoutData(formData_queryNameLabel);

		txtCatStatName = new Text(nameGroup, SWT.BORDER);
		final FormData formData_txtCatStatName = new FormData();
		formData_txtCatStatName.bottom = new FormAttachment(0, 30);
		formData_txtCatStatName.right = new FormAttachment(100, -5);
		formData_txtCatStatName.top = new FormAttachment(0, 5);
		// SWT.DEFAULT attaches to the nearest side of the control, here 5
		// px right of the label.
		formData_txtCatStatName.left = new FormAttachment(queryNameLabel, 5, SWT.DEFAULT);
		formData_txtCatStatName.height = 15;
		txtCatStatName.setLayoutData(formData_txtCatStatName);
		
		// For general search
		searchGroup = new Composite(queryEditorGroup, SWT.NONE);
		// Spans from 5 px below nameGroup down to y = 130 in queryEditorGroup.
		FormData formData_searchGroup = new FormData();
		formData_searchGroup.bottom = new FormAttachment(0, 130);
		formData_searchGroup.right = new FormAttachment(100, -5);
		formData_searchGroup.top = new FormAttachment(nameGroup, 5, SWT.DEFAULT);
		formData_searchGroup.left = new FormAttachment(0, 5);
		searchGroup.setLayoutData(formData_searchGroup);
		searchGroup.setLayout(new FormLayout());
		
		//Begin General Search
		generalSearchContainer = new Composite(searchGroup, SWT.NONE);
		FormData generalSearchFormData = new FormData();
		generalSearchFormData.bottom = new FormAttachment(60, 0);
		// The positive right offset lets the container run 8 px past searchGroup's right edge.
		generalSearchFormData.right = new FormAttachment(100, 8);
		generalSearchFormData.top = new FormAttachment(0, 0);
		generalSearchFormData.left = new FormAttachment(0, 0);
		generalSearchContainer.setLayoutData(generalSearchFormData);
		// FillLayout makes the general-search widget, created later into this container, take all
		// of its area.
		generalSearchContainer.setLayout(new FillLayout());
		
		//End General Search

		reportOnGroup = new Group(queryEditorGroup, SWT.NONE);
		final FormData formData_reportOnGroup = new FormData();
		// Both edges hang off searchGroup: top at its top + 60 and bottom at its bottom + 50. With
		// searchGroup spanning roughly y 70 to 130, that gives about 130 to 180.
		formData_reportOnGroup.bottom = new FormAttachment(searchGroup, 50, SWT.BOTTOM);
		formData_reportOnGroup.right = new FormAttachment(nameGroup, 0, SWT.RIGHT);
		formData_reportOnGroup.top = new FormAttachment(searchGroup, 60, SWT.TOP);
		formData_reportOnGroup.left = new FormAttachment(nameGroup, 0, SWT.LEFT);
		reportOnGroup.setLayoutData(formData_reportOnGroup);
		reportOnGroup.setLayout(new FormLayout());

		// Read-only, so setText only selects an item whose text matches exactly; this is why the
		// items are added before any setText.
		cmbRecType = new Combo(reportOnGroup, SWT.READ_ONLY);
		final FormData formData_cmbRecType = new FormData();
		formData_cmbRecType.bottom = new FormAttachment(0, 45);
		formData_cmbRecType.right = new FormAttachment(0, 155);
		formData_cmbRecType.top = new FormAttachment(0, 5);
		formData_cmbRecType.left = new FormAttachment(0, 5);
		cmbRecType.setLayoutData(formData_cmbRecType);

		fieldStatisticsButton = new Button(reportOnGroup, SWT.RADIO);
		final FormData formData_fieldStatisticsButton = new FormData();
		formData_fieldStatisticsButton.bottom = new FormAttachment(0, 30);
		formData_fieldStatisticsButton.right = new FormAttachment(0, 300);
		formData_fieldStatisticsButton.top = new FormAttachment(0, 5);
		formData_fieldStatisticsButton.left = new FormAttachment(cmbRecType, 5, SWT.DEFAULT);
		fieldStatisticsButton.setLayoutData(formData_fieldStatisticsButton);

		periodicReportButton = new Button(reportOnGroup, SWT.RADIO);
		final FormData formData_periodicReportButton = new FormData();
		formData_periodicReportButton.bottom = new FormAttachment(fieldStatisticsButton, 0, SWT.BOTTOM);
		formData_periodicReportButton.right = new FormAttachment(0, 450);
		formData_periodicReportButton.top = new FormAttachment(fieldStatisticsButton, 0, SWT.TOP);
		formData_periodicReportButton.left = new FormAttachment(fieldStatisticsButton, 5, SWT.DEFAULT);
		periodicReportButton.setLayoutData(formData_periodicReportButton);

		cmpsPeriodic = new Composite(queryEditorGroup, SWT.NONE);
		final FormData formData_cmpsPeriodic = new FormData();
		// Fixed bottom at 370, so the periodic section does not grow with the window; the save and
		// close row hangs below it.
		formData_cmpsPeriodic.bottom = new FormAttachment(0, 370);
		formData_cmpsPeriodic.right = new FormAttachment(100, -5);
		formData_cmpsPeriodic.top = new FormAttachment(reportOnGroup, 5, SWT.DEFAULT);
		formData_cmpsPeriodic.left = new FormAttachment(0, 5);
		cmpsPeriodic.setLayoutData(formData_cmpsPeriodic);
		cmpsPeriodic.setLayout(new FormLayout());
		cmpsPeriodic.setEnabled(true);

		periodicQueryGroup = new Group(cmpsPeriodic, SWT.NONE);
		final FormData formData_periodicQueryGroup = new FormData();
		formData_periodicQueryGroup.bottom = new FormAttachment(100, -5);
		formData_periodicQueryGroup.right = new FormAttachment(100, 0);
		formData_periodicQueryGroup.top = new FormAttachment(0, 0);
		formData_periodicQueryGroup.left = new FormAttachment(0, 0);
		periodicQueryGroup.setLayoutData(formData_periodicQueryGroup);
		periodicQueryGroup.setLayout(new FormLayout());

		// Created here so the radios can be its children, but its layout data is set further down
		// because it attaches to chooseADateLabel, which does not exist yet.
		timeResolutionGroup = new Group(periodicQueryGroup, SWT.NONE);

		yearsButton = new Button(timeResolutionGroup, SWT.RADIO);
		final FormData formData_yearsButton = new FormData();
		formData_yearsButton.left = new FormAttachment(0, 13);
		formData_yearsButton.bottom = new FormAttachment(0, 30);
		formData_yearsButton.right = new FormAttachment(0, 115);
		formData_yearsButton.top = new FormAttachment(0, 5);
		yearsButton.setLayoutData(formData_yearsButton);

		monthsButton = new Button(timeResolutionGroup, SWT.RADIO);
		final FormData formData_monthsButton = new FormData();
		formData_monthsButton.top = new FormAttachment(yearsButton, 5, SWT.DEFAULT);
		formData_monthsButton.left = new FormAttachment(0, 13);
		formData_monthsButton.bottom = new FormAttachment(yearsButton, 30, SWT.BOTTOM);
		formData_monthsButton.right = new FormAttachment(0, 125);
		monthsButton.setLayoutData(formData_monthsButton);

		daysButton = new Button(timeResolutionGroup, SWT.RADIO);
		final FormData formData_daysButton = new FormData();
		formData_daysButton.top = new FormAttachment(monthsButton, 5, SWT.DEFAULT);
		formData_daysButton.left = new FormAttachment(0, 13);
		formData_daysButton.bottom = new FormAttachment(monthsButton, 30, SWT.BOTTOM);
		formData_daysButton.right = new FormAttachment(0, 125);
		daysButton.setLayoutData(formData_daysButton);

		saveButton = new Button(queryEditorGroup, SWT.NONE);
		final FormData formData_saveButton = new FormData();
		formData_saveButton.top = new FormAttachment(cmpsPeriodic, 5, SWT.DEFAULT);
		formData_saveButton.left = new FormAttachment(0, 5);
		formData_saveButton.bottom = new FormAttachment(cmpsPeriodic, 30, SWT.BOTTOM);
		formData_saveButton.right = new FormAttachment(0, 110);
		saveButton.setLayoutData(formData_saveButton);

		closeButton = new Button(queryEditorGroup, SWT.NONE);
		final FormData formData_closeButton = new FormData();
		formData_closeButton.top = new FormAttachment(cmpsPeriodic, 5, SWT.DEFAULT);
		formData_closeButton.bottom = new FormAttachment(cmpsPeriodic, 30, SWT.BOTTOM);
		formData_closeButton.right = new FormAttachment(cmpsPeriodic, 0, SWT.RIGHT);
		// Left is 95 px before cmpsPeriodic's right edge and right is on that edge, so Close is 95
		// px wide and flush right.
		formData_closeButton.left = new FormAttachment(cmpsPeriodic, -95, SWT.RIGHT);
		closeButton.setLayoutData(formData_closeButton);

		chooseADateLabel = new Label(periodicQueryGroup, SWT.NONE);
		final FormData formData_chooseADateLabel = new FormData();
		formData_chooseADateLabel.bottom = new FormAttachment(0, 30);
		formData_chooseADateLabel.right = new FormAttachment(0, 105);
		formData_chooseADateLabel.top = new FormAttachment(0, 5);
		formData_chooseADateLabel.left = new FormAttachment(0, 10);
		chooseADateLabel.setLayoutData(formData_chooseADateLabel);

		cmbDateField = new Combo(periodicQueryGroup, SWT.READ_ONLY);
		final FormData formData_cmbDateField = new FormData();
		formData_cmbDateField.bottom = new FormAttachment(0, 40);
		formData_cmbDateField.right = new FormAttachment(0, 240);
		formData_cmbDateField.top = new FormAttachment(0, 5);
		formData_cmbDateField.left = new FormAttachment(chooseADateLabel, 5, SWT.DEFAULT);
		cmbDateField.setLayoutData(formData_cmbDateField);

		allButton = new Button(periodicQueryGroup, SWT.RADIO);
		final FormData formData_allButton = new FormData();
		formData_allButton.bottom = new FormAttachment(0, 30);
		formData_allButton.right = new FormAttachment(cmbDateField, 280, SWT.DEFAULT);
		formData_allButton.top = new FormAttachment(0, 5);
		formData_allButton.left = new FormAttachment(cmbDateField, 20, SWT.DEFAULT);
		allButton.setLayoutData(formData_allButton);

		byStaffButton = new Button(periodicQueryGroup, SWT.RADIO);
		final FormData formData_byStaffButton = new FormData();
		formData_byStaffButton.bottom = new FormAttachment(0, 30);
		formData_byStaffButton.right = new FormAttachment(allButton, 280, SWT.DEFAULT);
		formData_byStaffButton.top = new FormAttachment(0, 5);
		formData_byStaffButton.left = new FormAttachment(allButton, 20, SWT.DEFAULT);
		byStaffButton.setLayoutData(formData_byStaffButton);

		byLocationButton = new Button(periodicQueryGroup, SWT.RADIO);
		final FormData formData_byLocationButton = new FormData();
		formData_byLocationButton.bottom = new FormAttachment(0, 30);
		formData_byLocationButton.right = new FormAttachment(byStaffButton, 280, SWT.DEFAULT);
		formData_byLocationButton.top = new FormAttachment(0, 5);
		formData_byLocationButton.left = new FormAttachment(byStaffButton, 20, SWT.DEFAULT);
		byLocationButton.setLayoutData(formData_byLocationButton);

		final FormData formData_timeResolutionGroup = new FormData();
		formData_timeResolutionGroup.bottom = new FormAttachment(0, 145);
		formData_timeResolutionGroup.right = new FormAttachment(0, 160);
		formData_timeResolutionGroup.top = new FormAttachment(0, 35);
		formData_timeResolutionGroup.left = new FormAttachment(chooseADateLabel, 0, SWT.LEFT);
		timeResolutionGroup.setLayoutData(formData_timeResolutionGroup);
		timeResolutionGroup.setLayout(new FormLayout());

		dateRangeGroup = new Group(periodicQueryGroup, SWT.NONE);
		final FormData formData_dateRangeGroup = new FormData();
		formData_dateRangeGroup.bottom = new FormAttachment(timeResolutionGroup, 0, SWT.BOTTOM);
		formData_dateRangeGroup.right = new FormAttachment(100, -5);
		formData_dateRangeGroup.top = new FormAttachment(timeResolutionGroup, 0, SWT.TOP);
		// Starts at x = 170, just right of timeResolutionGroup (x 10 to 160), and copies that
		// group's top and bottom.
		formData_dateRangeGroup.left = new FormAttachment(0, 170);
		dateRangeGroup.setLayoutData(formData_dateRangeGroup);
		dateRangeGroup.setLayout(new FormLayout());

		cmpsYearSetting = new Composite(dateRangeGroup, SWT.NONE);
		final FormData formData_cmpsYearSetting = new FormData();
		formData_cmpsYearSetting.bottom = new FormAttachment(100, 0);
		formData_cmpsYearSetting.right = new FormAttachment(100, -5);
		formData_cmpsYearSetting.top = new FormAttachment(0, 0);
		formData_cmpsYearSetting.left = new FormAttachment(0, 5);
		cmpsYearSetting.setLayoutData(formData_cmpsYearSetting);
		cmpsYearSetting.setLayout(new FormLayout());

		cmpsMonthSetting = new Composite(dateRangeGroup, SWT.NONE);
		final FormData formData_cmpsMonthSetting = new FormData();
		// Attached to all four edges of cmpsYearSetting so the month row sits exactly over the
		// year row; the day row below does the same.
		formData_cmpsMonthSetting.bottom = new FormAttachment(cmpsYearSetting, 0, SWT.BOTTOM);
		formData_cmpsMonthSetting.right = new FormAttachment(cmpsYearSetting, 0, SWT.RIGHT);
		formData_cmpsMonthSetting.top = new FormAttachment(cmpsYearSetting, 0, SWT.TOP);
		formData_cmpsMonthSetting.left = new FormAttachment(cmpsYearSetting, 0, SWT.LEFT);
		cmpsMonthSetting.setLayoutData(formData_cmpsMonthSetting);
		cmpsMonthSetting.setLayout(new FormLayout());

		cmpsDaySetting = new Composite(dateRangeGroup, SWT.NONE);
		final FormData formData_cmpsDaySetting = new FormData();
		formData_cmpsDaySetting.bottom = new FormAttachment(cmpsYearSetting, 0, SWT.BOTTOM);
		formData_cmpsDaySetting.right = new FormAttachment(cmpsYearSetting, 0, SWT.RIGHT);
		formData_cmpsDaySetting.top = new FormAttachment(cmpsYearSetting, 0, SWT.TOP);
		formData_cmpsDaySetting.left = new FormAttachment(cmpsYearSetting, 0, SWT.LEFT);
		cmpsDaySetting.setLayoutData(formData_cmpsDaySetting);
		cmpsDaySetting.setLayout(new FormLayout());

		// Children of each date row are created in display order, because flow later chains them
		// left to right in the order getChildren returns them.
		datesFromLabel = new Label(cmpsDaySetting, SWT.NONE);
		final FormData formData_datesFromLabel = new FormData();
		formData_datesFromLabel.bottom = new FormAttachment(0, 58);
		formData_datesFromLabel.top = new FormAttachment(0, 38);
		formData_datesFromLabel.right = new FormAttachment(0, 135);
		formData_datesFromLabel.left = new FormAttachment(0, 105);
		datesFromLabel.setLayoutData(formData_datesFromLabel);

		fromButton = new Button(cmpsDaySetting, SWT.NONE);
		final FormData formData_fromButton = new FormData();
		formData_fromButton.bottom = new FormAttachment(0, 55);
		formData_fromButton.right = new FormAttachment(0, 170);
		formData_fromButton.top = new FormAttachment(0, 35);
		formData_fromButton.left = new FormAttachment(0, 140);
		fromButton.setLayoutData(formData_fromButton);

		cmbFromDayYMD = new Combo(cmpsDaySetting, SWT.READ_ONLY);
		final FormData formData_cmbFromDayYMD = new FormData();
		formData_cmbFromDayYMD.bottom = new FormAttachment(100, -5);
		formData_cmbFromDayYMD.top = new FormAttachment(0, 35);
		formData_cmbFromDayYMD.right = new FormAttachment(0, 210);
		formData_cmbFromDayYMD.left = new FormAttachment(0, 175);
		cmbFromDayYMD.setLayoutData(formData_cmbFromDayYMD);

		cmbFromMonthYMD = new Combo(cmpsDaySetting, SWT.READ_ONLY);
		final FormData formData_cmbFromMonthYMD = new FormData();
		formData_cmbFromMonthYMD.bottom = new FormAttachment(100, -5);
		formData_cmbFromMonthYMD.top = new FormAttachment(0, 35);
		formData_cmbFromMonthYMD.right = new FormAttachment(0, 246);
		formData_cmbFromMonthYMD.left = new FormAttachment(0, 211);
		cmbFromMonthYMD.setLayoutData(formData_cmbFromMonthYMD);

		cmbFromYearYMD = new Combo(cmpsDaySetting, SWT.READ_ONLY);
		final FormData formData_cmbFromYearYMD = new FormData();
		formData_cmbFromYearYMD.bottom = new FormAttachment(0, 26);
		formData_cmbFromYearYMD.top = new FormAttachment(0, 35);
		formData_cmbFromYearYMD.right = new FormAttachment(0, 312);
		formData_cmbFromYearYMD.left = new FormAttachment(0, 247);
		cmbFromYearYMD.setLayoutData(formData_cmbFromYearYMD);

		toButton = new Button(cmpsDaySetting, SWT.NONE);
		final FormData formData_toButton = new FormData();
		formData_toButton.bottom = new FormAttachment(0, 55);
		formData_toButton.right = new FormAttachment(0, 352);
		formData_toButton.top = new FormAttachment(0, 35);
		formData_toButton.left = new FormAttachment(0, 317);
		toButton.setLayoutData(formData_toButton);

		cmbToDayYMD = new Combo(cmpsDaySetting, SWT.READ_ONLY);
		final FormData formData_cmbToDayYMD = new FormData();
		formData_cmbToDayYMD.bottom = new FormAttachment(100, -5);
		formData_cmbToDayYMD.top = new FormAttachment(0, 35);
		formData_cmbToDayYMD.right = new FormAttachment(0, 388);
		formData_cmbToDayYMD.left = new FormAttachment(0, 353);
		cmbToDayYMD.setLayoutData(formData_cmbToDayYMD);

		cmbToMonthYMD = new Combo(cmpsDaySetting, SWT.READ_ONLY);
		final FormData formData_cmbToMonthYMD = new FormData();
		formData_cmbToMonthYMD.bottom = new FormAttachment(100, -5);
		formData_cmbToMonthYMD.top = new FormAttachment(0, 35);
		formData_cmbToMonthYMD.right = new FormAttachment(0, 424);
		formData_cmbToMonthYMD.left = new FormAttachment(0, 389);
		cmbToMonthYMD.setLayoutData(formData_cmbToMonthYMD);

		cmbToYearYMD = new Combo(cmpsDaySetting, SWT.READ_ONLY);
		final FormData formData_cmbToYearYMD = new FormData();
		formData_cmbToYearYMD.bottom = new FormAttachment(100, -5);
		formData_cmbToYearYMD.top = new FormAttachment(0, 35);
		formData_cmbToYearYMD.right = new FormAttachment(0, 490);
		formData_cmbToYearYMD.left = new FormAttachment(0, 425);
		cmbToYearYMD.setLayoutData(formData_cmbToYearYMD);

		yearsFromLabel = new Label(cmpsYearSetting, SWT.NONE);
		final FormData formData_yearsFromLabel = new FormData();
		formData_yearsFromLabel.bottom = new FormAttachment(0, 53);
		formData_yearsFromLabel.right = new FormAttachment(0, 240);
		formData_yearsFromLabel.top = new FormAttachment(0, 38);
		formData_yearsFromLabel.left = new FormAttachment(0, 180);
		yearsFromLabel.setLayoutData(formData_yearsFromLabel);

		monthsFromLabel = new Label(cmpsMonthSetting, SWT.NONE);
		final FormData formData_monthsFromLabel = new FormData();
		formData_monthsFromLabel.bottom = new FormAttachment(0, 53);
		formData_monthsFromLabel.right = new FormAttachment(0, 210);
		formData_monthsFromLabel.top = new FormAttachment(0, 38);
		formData_monthsFromLabel.left = new FormAttachment(0, 145);
		monthsFromLabel.setLayoutData(formData_monthsFromLabel);

		// Unlike the other date combos this one is editable, so any text can be typed; the save
		// listener checks it with isMonth before parsing.
		cmbFromMonthYM = new Combo(cmpsMonthSetting, SWT.NONE);
		final FormData formData_cmbFromMonthYM = new FormData();
		formData_cmbFromMonthYM.bottom = new FormAttachment(100, -5);
		formData_cmbFromMonthYM.right = new FormAttachment(0, 255);
		formData_cmbFromMonthYM.top = new FormAttachment(0, 35);
		formData_cmbFromMonthYM.left = new FormAttachment(0, 215);
		cmbFromMonthYM.setLayoutData(formData_cmbFromMonthYM);

		cmbFromYearYM = new Combo(cmpsMonthSetting, SWT.READ_ONLY);
		final FormData formData_cmbFromYearYM = new FormData();
		formData_cmbFromYearYM.bottom = new FormAttachment(100, -5);
		formData_cmbFromYearYM.top = new FormAttachment(0, 35);
		formData_cmbFromYearYM.right = new FormAttachment(0, 321);
		formData_cmbFromYearYM.left = new FormAttachment(0, 256);
		cmbFromYearYM.setLayoutData(formData_cmbFromYearYM);

		monthsToLabel = new Label(cmpsMonthSetting, SWT.NONE);
		final FormData formData_monthsToLabel = new FormData();
		formData_monthsToLabel.bottom = new FormAttachment(0, 53);
		formData_monthsToLabel.right = new FormAttachment(0, 338);
		formData_monthsToLabel.top = new FormAttachment(0, 38);
		formData_monthsToLabel.left = new FormAttachment(0, 326);
		monthsToLabel.setLayoutData(formData_monthsToLabel);

		cmbToMonthYM = new Combo(cmpsMonthSetting, SWT.NONE);
		final FormData formData_cmbToMonthYM = new FormData();
		formData_cmbToMonthYM.bottom = new FormAttachment(0, 26);
		formData_cmbToMonthYM.right = new FormAttachment(0, 389);
		formData_cmbToMonthYM.top = new FormAttachment(0, 35);
		formData_cmbToMonthYM.left = new FormAttachment(0, 349);
		cmbToMonthYM.setLayoutData(formData_cmbToMonthYM);

		cmbToYearYM = new Combo(cmpsMonthSetting, SWT.READ_ONLY);
		final FormData formData_cmbToYearYM = new FormData();
		formData_cmbToYearYM.bottom = new FormAttachment(100, -5);
		formData_cmbToYearYM.top = new FormAttachment(0, 35);
		formData_cmbToYearYM.right = new FormAttachment(0, 455);
		formData_cmbToYearYM.left = new FormAttachment(0, 390);
		cmbToYearYM.setLayoutData(formData_cmbToYearYM);

		cmbFromYearY = new Combo(cmpsYearSetting, SWT.READ_ONLY);
		final FormData formData_cmbFromYearY = new FormData();
		formData_cmbFromYearY.bottom = new FormAttachment(100, -5);
		formData_cmbFromYearY.top = new FormAttachment(0, 35);
		formData_cmbFromYearY.right = new FormAttachment(0, 310);
		formData_cmbFromYearY.left = new FormAttachment(0, 245);
		cmbFromYearY.setLayoutData(formData_cmbFromYearY);

		yearsToLabel = new Label(cmpsYearSetting, SWT.NONE);
		final FormData formData_yearsToLabel = new FormData();
		formData_yearsToLabel.bottom = new FormAttachment(0, 58);
		formData_yearsToLabel.right = new FormAttachment(0, 340);
		formData_yearsToLabel.top = new FormAttachment(0, 38);
		formData_yearsToLabel.left = new FormAttachment(0, 315);
		yearsToLabel.setLayoutData(formData_yearsToLabel);

		cmbToYearY = new Combo(cmpsYearSetting, SWT.READ_ONLY);
		final FormData formData_cmbToYearY = new FormData();
		formData_cmbToYearY.bottom = new FormAttachment(0, 26);
		formData_cmbToYearY.right = new FormAttachment(0, 405);
		formData_cmbToYearY.top = new FormAttachment(0, 35);
		formData_cmbToYearY.left = new FormAttachment(0, 345);
		cmbToYearY.setLayoutData(formData_cmbToYearY);
		// the fixed positions above leave the date combos too narrow to show a year
		flow(cmpsDaySetting);
		// flow replaces each child's FormData outright, so none of the fixed coordinates given
		// above to controls in the three date rows stay in effect; row layout changes belong in
		// flow.
		flow(cmpsMonthSetting);
		flow(cmpsYearSetting);

		//Begin general search
		generalSearch = GeneralSearch.createGeneralSearch(
				generalSearchContainer,
				SWT.NONE,
				"com/lm/catalogue/statreport/statreport_gs_conf.xml");
		
		generalSearch.setResultMode("BROWSE");
		//End General Search
		
		//Fill recTypes
		recTypes = new String[3][2];
		// The codes here are the values stored in REC_TYPE, so changing them changes how existing
		// rows load.
		recTypes[0][0] = "a"; recTypes[0][1] = "Authority";
		recTypes[1][0] = "b"; recTypes[1][1] = "Bibliographic";
		recTypes[2][0] = "i"; recTypes[2][1] = "Item";
		
		// Adds every name and selects the one whose code equals rec_type. With the default 'b'
		// this selects "Bibliographic"; the add must come before the setText for the read-only
		// combo.
		for (int i = 0; i < recTypes.length; i++) {
			cmbRecType.add(recTypes[i][1]);
			if (recTypes[i][0].charAt(0) == rec_type) {
				cmbRecType.setText(recTypes[i][1]);
			}
		}
		
		//Default combobox Date Field
		cmbDateField.add("CREATED");
		cmbDateField.add("UPDATED");
			
		//Default Other Button on group PeriodicReport - This are for inserting new data
		if(groupMode == 'a') allButton.setSelection(true); else allButton.setSelection(false); 
		if(groupMode == 's') byStaffButton.setSelection(true); else byStaffButton.setSelection(false);
		
		//Default Chose A Date button on group PeriodicReport
		yearsButton.setSelection(true); //Default report for each Year
		
		//Default "By Location" button on group PeriodicReport disable if record = Authority
		if(groupMode == 'l') byLocationButton.setSelection(true);
		else {
			// Tests the lower-cased first letter of the shown name, so "Authority" gives 'a' and
			// disables grouping by location.
			if(cmbRecType.getText().toLowerCase().charAt(0) == 'a') byLocationButton.setEnabled(false);
			else {
				byLocationButton.setEnabled(true);
				byLocationButton.setSelection(false);
			}
		}
							
		// Months are added as unpadded strings "1" to "12".
		for(int i = 1; i <= 12; i++){
			String tmp = String.valueOf(i);
			cmbFromMonthYM.add(tmp);
			cmbToMonthYM.add(tmp);
		}
			        
        // Only 1980 to 2030 are listed, and a read-only combo ignores setText for anything else. A
        // loaded year outside that range therefore leaves the year combos on today's year.
        for(int i = 1980; i <= 2030; i++){
			String tmp = String.valueOf(i);
        	cmbFromYearYM.add(tmp);
        	cmbToYearYM.add(tmp);
        	cmbFromYearY.add(tmp);
        	cmbToYearY.add(tmp);
        }

        // Defaults every month and year combo to today; for example, in March Calendar.MONTH is 2,
        // so the month combos show "3".
        cmbFromMonthYM.setText(String.valueOf(rightNow.get(Calendar.MONTH) + 1)); // 0 to 11 
		cmbFromYearYM.setText(String.valueOf(rightNow.get(Calendar.YEAR)));
		cmbToMonthYM.setText(String.valueOf(rightNow.get(Calendar.MONTH) + 1)); // 0 to 11 
		cmbToYearYM.setText(String.valueOf(rightNow.get(Calendar.YEAR)));
		cmbFromYearY.setText(String.valueOf(rightNow.get(Calendar.YEAR)));
        cmbToYearY.setText(String.valueOf(rightNow.get(Calendar.YEAR)));

		// Edit mode: load the row, show it, and lock the name.
		if(Integer.parseInt(catstatID)>0) {
			//Retrieving data
			java.sql.ResultSet rs = null;
			try {
				rs = db2Conn.retrieveResultSet("SELECT "+
						"CSNAME,STAFFID,REC_TYPE,QUERY_TYPE,"+
						"DATE_FIELD,TIME_RES,DATE_FROM,DATE_TO,"+
						"SEARCH,GROUP_MODE "+
						"FROM " + Config.getSchema() + ".CATSTAT "+
						"WHERE CATSTATID=" + catstatID);
				// Copies the row into the fields; any widget it does not cover keeps the defaults
				// set above.
				setGlobalVariable(rs);
			} catch (Exception e) {
				// Any failure is logged and construction continues, so the form still opens with
				// defaults for whatever was not read.
				Logger.getLogger(getClass()).error("An error occur.", e);
			} finally {
				// Runs even when retrieveResultSet threw and rs is still null.
				db2Conn.releaseStatement(rs);
			}

			txtCatStatName.setText(csname);
			// The name is fixed when editing because the UPDATE built at save time never writes
			// CSNAME.
			txtCatStatName.setEditable(false);

			// Reselects the record type now that rec_type comes from the row.
			for (int i = 0; i < recTypes.length; i++) {
				if (recTypes[i][0].charAt(0) == rec_type) cmbRecType.setText(recTypes[i][1]);
			}
			// Passes the first letter of the display name, e.g. 'B' for "Bibliographic", not the
			// stored code.
			generalSearch.changeRecordType(cmbRecType.getText().charAt(0));
			// Grouping by location is unavailable for authority records, matching the rule the
			// listeners apply.
			byLocationButton.setEnabled(rec_type != 'a');
			allButton.setSelection(groupMode == 'a');
			byStaffButton.setSelection(groupMode == 's');
			byLocationButton.setSelection(groupMode == 'l');

			//Initiate field if update
			SearchExpression expr = SearchExpression.createSearchExpression(search);
			// Rebuilds the search widgets from the stored SEARCH text.
			generalSearch.setSearchExpression(expr);
			
			//Default Chose A Date button
			if(time_res == 'y') {
				// Radios are set by hand, and the loaded time_res stays as read, because
				// setSelection does not fire the selection listeners.
				yearsButton.setSelection(true);
				monthsButton.setSelection(false);
				daysButton.setSelection(false);
				
				// Shows only the year row for a yearly report; the same call with MONTH or DAY is
				// used below.
				toggleVisibilityForDateRange("YEAR");
				cmbFromYearY.setText(String.valueOf(DateOperator.year(date_from.getTime())));
				cmbToYearY.setText(String.valueOf(DateOperator.year(date_to.getTime())));	
			} 
			else if(time_res == 'm') {
				monthsButton.setSelection(true);
				daysButton.setSelection(false);
				yearsButton.setSelection(false);
				
				toggleVisibilityForDateRange("MONTH");
				cmbFromMonthYM.setText(String.valueOf(DateOperator.month(date_from.getTime())));
				cmbFromYearYM.setText(String.valueOf(DateOperator.year(date_from.getTime())));
				cmbToMonthYM.setText(String.valueOf(DateOperator.month(date_to.getTime())));
				cmbToYearYM.setText(String.valueOf(DateOperator.year(date_to.getTime())));
			}
			else if(time_res == 'd') {
				daysButton.setSelection(true);
				monthsButton.setSelection(false);
				yearsButton.setSelection(false);
				
				// The read-only day-row combos start empty, so each value is added as an item
				// first; otherwise the setText calls below would be ignored.
				toggleVisibilityForDateRange("DAY");
				cmbFromDayYMD.add(String.valueOf(DateOperator.dayOfMonth(date_from.getTime())));
				cmbFromMonthYMD.add(String.valueOf(DateOperator.month(date_from.getTime())));
				cmbFromYearYMD.add(String.valueOf(DateOperator.year(date_from.getTime())));
				cmbToDayYMD.add(String.valueOf(DateOperator.dayOfMonth(date_to.getTime())));
				cmbToMonthYMD.add(String.valueOf(DateOperator.month(date_to.getTime())));
				cmbToYearYMD.add(String.valueOf(DateOperator.year(date_to.getTime())));
				cmbFromDayYMD.setText(String.valueOf(DateOperator.dayOfMonth(date_from.getTime())));
				cmbFromMonthYMD.setText(String.valueOf(DateOperator.month(date_from.getTime())));
				cmbFromYearYMD.setText(String.valueOf(DateOperator.year(date_from.getTime())));
				cmbToDayYMD.setText(String.valueOf(DateOperator.dayOfMonth(date_to.getTime())));
				cmbToMonthYMD.setText(String.valueOf(DateOperator.month(date_to.getTime())));
				cmbToYearYMD.setText(String.valueOf(DateOperator.year(date_to.getTime())));
			}

			// A field-statistics query leaves the whole periodic section disabled. A periodic
			// query keeps it enabled, with the location rule applied above.
			if(query_type == 'f') {
				fieldStatisticsButton.setSelection(true);
				massiveEnablingForm(false); //massive set Enable to false
			}
			else periodicReportButton.setSelection(true);
		} 
		else {
			// New query: field statistics is the default mode, so the periodic section starts
			// disabled.
			fieldStatisticsButton.setSelection(true);
			massiveEnablingForm(false); //massive set Enable to false
		}
		
		// Styling runs first, then the listeners are attached, and captions are set last.
		// presetText must follow loading because it shows date_field.
		ConfigGui.setControlProperties(this);
		presetEvent();
		presetText();
		
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	public void dispose() {
		super.dispose();
	}
	
	/**
	 * Enables and shows only the row named by dateRange ("YEAR", "MONTH" or "DAY"); any other
	 * string hides all three.
	 */
	private void toggleVisibilityForDateRange(String dateRange) {
		cmpsYearSetting.setEnabled(dateRange.equals("YEAR"));
		cmpsYearSetting.setVisible(dateRange.equals("YEAR"));
		
		cmpsMonthSetting.setEnabled(dateRange.equals("MONTH"));
		cmpsMonthSetting.setVisible(dateRange.equals("MONTH"));
		
		cmpsDaySetting.setEnabled(dateRange.equals("DAY"));
		cmpsDaySetting.setVisible(dateRange.equals("DAY"));
	}
	
	/**
	 * Sets every caption from myLang. It also selects date_field in cmbDateField, which works only
	 * because date_field matches one of its two items.
	 */
	private void presetText() {
		queryEditorGroup.setText(myLang.getString("queryEditorGroupText"));
		nameGroup.setText(myLang.getString("nameGroupText"));
		reportOnGroup.setText(myLang.getString("reportOnGroupText"));
		periodicQueryGroup.setText(myLang.getString("periodicQueryGroupText"));
		queryNameLabel.setText(myLang.getString("queryNameLabelText"));
		monthsToLabel.setText(myLang.getString("monthsToLabelText"));
		chooseADateLabel.setText(myLang.getString("chosseADateLabelText"));
		datesFromLabel.setText(myLang.getString("datesFromLabelText"));
		yearsFromLabel.setText(myLang.getString("yearsFromLabelText"));
		monthsFromLabel.setText(myLang.getString("monthsFromLabelText"));
		yearsToLabel.setText(myLang.getString("yearsToLabelText"));
		fieldStatisticsButton.setText(myLang.getString("fieldStatisticsButtonText"));
		periodicReportButton.setText(myLang.getString("periodicReportButtonText"));
		yearsButton.setText(myLang.getString("yearsButtonText"));
		monthsButton.setText(myLang.getString("monthsButton_1Text"));
		daysButton.setText(myLang.getString("daysButtonText"));
		saveButton.setText(myLang.getString("saveButtonText"));
		closeButton.setText(myLang.getString("closeButtonText"));
		allButton.setText(myLang.getString("periodicQueryGroupAllButton"));
		byStaffButton.setText(myLang.getString("periodicQueryGroupEachStaff"));
		byLocationButton.setText(myLang.getString("periodicQueryGroupEachLocation"));
		fromButton.setText(myLang.getString("fromButtonText"));
		toButton.setText(myLang.getString("toButtonText"));
		cmbDateField.setText(date_field);
		timeResolutionGroup.setText(myLang.getString("timeResolutionGroupText"));
		dateRangeGroup.setText(myLang.getString("dateRangeGroupText"));
	}
	
	/**
	 * Attaches every listener. From then on, user clicks are the only way rec_type, date_field,
	 * time_res and query_type change before save.
	 */
	private void presetEvent()	{
		
		cmbRecType.addSelectionListener(
				new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						for (int i = 0; i < recTypes.length; i++) {
							// Matches the shown name against each display name. The three names do
							// not contain one another, so one code wins; e.g. "Item" sets 'i'.
							if (recTypes[i][1].indexOf(cmbRecType.getText()) != -1) rec_type = recTypes[i][0].charAt(0);
						}
						
						//Do action when record type is changed
						generalSearch.changeRecordType(cmbRecType.getText().charAt(0));
						
						// The location rule only acts while the periodic mode is selected; in
						// field-statistics mode massiveEnablingForm has already disabled the
						// button.
						if(periodicReportButton.getSelection() && cmbRecType.getText().toLowerCase().charAt(0) == 'a') {
							byLocationButton.setEnabled(false);
						}
						else if(periodicReportButton.getSelection() && cmbRecType.getText().toLowerCase().charAt(0) != 'a') {
							byLocationButton.setEnabled(true);
						}
					}
				}
		);
	
		cmbDateField.addSelectionListener(
				new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// Copied on selection only, so a value loaded from the row stays until the
						// user picks another.
						date_field = cmbDateField.getText();
					}
				}
		);
		
		saveButton.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {

					// Reads the widgets into the fields first, derives the date range, then
					// validates, and only then builds and runs the SQL.
					csname = txtCatStatName.getText();
					// Takes the staff of the current session, so an edit records whoever saved it
					// rather than the loaded STAFFID.
					staffID = LmSession.getCurrentStaff().getStaffId();

					// If none of the three grouping radios is selected, groupMode keeps its loaded
					// or default value.
					if (allButton.getSelection()) groupMode = 'a';
					else if (byStaffButton.getSelection()) groupMode = 's';
					else if (byLocationButton.getSelection()) groupMode = 'l';

					// The date range is derived for whichever resolution radio is selected, even
					// in field-statistics mode; the SQL later stores NULL dates when query_type is
					// 'f'.
					if(daysButton.getSelection()) {						
						// All six day-row values are required to build the range; otherwise both
						// dates fall back to now, and the completeness check below then rejects a
						// periodic save.
						if((cmbFromDayYMD.getText().length()>0 && cmbFromMonthYMD.getText().length()>0 && cmbFromYearYMD.getText().length()>0) && (cmbToDayYMD.getText().length()>0 && cmbToMonthYMD.getText().length()>0 && cmbToYearYMD.getText().length()>0)) {
							// Calendar months are zero-based, hence the -1. set changes only year,
							// month and day, so the time of day set earlier is kept.
							date_from.set(Integer.parseInt(cmbFromYearYMD.getText()), Integer.parseInt(cmbFromMonthYMD.getText())-1, Integer.parseInt(cmbFromDayYMD.getText()));
							date_to.set(Integer.parseInt(cmbToYearYMD.getText()), Integer.parseInt(cmbToMonthYMD.getText())-1, Integer.parseInt(cmbToDayYMD.getText()));
						}
						else {
							date_from.setTime(new Date());
							date_to.setTime(new Date());
						}
					}
					else if(monthsButton.getSelection()) {
						// The month combos are editable, so text such as "13" or "" fails here.
						// The user is warned and nothing is saved or changed further.
						if(!isMonth(cmbFromMonthYM.getText()) || !isMonth(cmbToMonthYM.getText())) {
							Messenger.warn(getShell(), myLang.getString("dialogMessage4Text"));
							return;
						}
						// Each month range runs from the first of the start month to the last day
						// of the end month. For example, a 2024 end month of 2 gives set(2024, 1,
						// 1), then getActualMaximum sets day 29.
						date_from.set(Integer.parseInt(cmbFromYearYM.getText()), Integer.parseInt(cmbFromMonthYM.getText())-1, 1);
						date_to.set(Integer.parseInt(cmbToYearYM.getText()), Integer.parseInt(cmbToMonthYM.getText())-1, 1);
						date_to.set(Calendar.DAY_OF_MONTH, date_to.getActualMaximum(Calendar.DAY_OF_MONTH));
					}
					else if(yearsButton.getSelection()) {
						// Yearly ranges cover whole years: from 1 January of the start year to 31
						// December of the end year.
						date_from.set(Integer.parseInt(cmbFromYearY.getText()), 0, 1);
						date_to.set(Integer.parseInt(cmbToYearY.getText()), 11, 31);
					}

					// search is replaced only when the widget yields an expression, so a null
					// result keeps the loaded or previous text.
					if(generalSearch.getSearchExpression() != null) 
						search = generalSearch.getSearchExpression().toString();

					// An empty name is rejected with dialogMessage5Text before any other check.
					if(txtCatStatName.getText().length()>0) {
						// Field statistics always passes. A periodic report needs every combo of
						// the selected resolution to be non-empty; otherwise dialogMessage4Text is
						// shown.
						if(fieldStatisticsButton.getSelection() || (periodicReportButton.getSelection() && yearsButton.getSelection() && cmbFromYearY.getText().length() > 0 && cmbToYearY.getText().length() > 0) || (periodicReportButton.getSelection() && monthsButton.getSelection() && cmbFromMonthYM.getText().length()>0 && cmbToMonthYM.getText().length()>0 && cmbFromYearYM.getText().length()>0 && cmbToYearYM.getText().length()>0) || (periodicReportButton.getSelection() && daysButton.getSelection() && cmbFromDayYMD.getText().length()>0 && cmbToDayYMD.getText().length()>0 && cmbFromMonthYMD.getText().length()>0 && cmbToMonthYMD.getText().length()>0 && cmbFromYearYMD.getText().length()>0 && cmbToYearYMD.getText().length()>0)) {
							// Checks run from coarse to fine: a later start year fails first, then
							// the same year with a later start month, then the same year and month
							// with a later start day. For example, from 3/2024 to 1/2024 gives
							// dialogMessage2Text.
							if(yearsButton.getSelection() && (Integer.parseInt(cmbFromYearY.getText()) > Integer.parseInt(cmbToYearY.getText())) )
								Messenger.warn(getShell(), myLang.getString("dialogMessage1Text"));
							else if(monthsButton.getSelection() && (Integer.parseInt(cmbFromYearYM.getText()) > Integer.parseInt(cmbToYearYM.getText())) )
								Messenger.warn(getShell(), myLang.getString("dialogMessage1Text"));
							else if(monthsButton.getSelection() && (Integer.parseInt(cmbFromYearYM.getText()) == Integer.parseInt(cmbToYearYM.getText())) && (Integer.parseInt(cmbFromMonthYM.getText()) > Integer.parseInt(cmbToMonthYM.getText())))
								Messenger.warn(getShell(), myLang.getString("dialogMessage2Text"));
							else if(daysButton.getSelection() && (Integer.parseInt(cmbFromYearYMD.getText()) > Integer.parseInt(cmbToYearYMD.getText())) )
								Messenger.warn(getShell(), myLang.getString("dialogMessage1Text"));
							else if(daysButton.getSelection() && (Integer.parseInt(cmbFromYearYMD.getText()) == Integer.parseInt(cmbToYearYMD.getText())) && (Integer.parseInt(cmbFromMonthYMD.getText()) > Integer.parseInt(cmbToMonthYMD.getText())))
								Messenger.warn(getShell(), myLang.getString("dialogMessage2Text"));
							else if(daysButton.getSelection() && (Integer.parseInt(cmbFromYearYMD.getText()) == Integer.parseInt(cmbToYearYMD.getText())) && (Integer.parseInt(cmbFromMonthYMD.getText()) == Integer.parseInt(cmbToMonthYMD.getText())) && (Integer.parseInt(cmbFromDayYMD.getText()) > Integer.parseInt(cmbToDayYMD.getText())))
								Messenger.warn(getShell(), myLang.getString("dialogMessage3Text"));
							else if(SearchExpression.createSearchExpression(search) == null) {
								// Rejects a stored search text that cannot be parsed back into an
								// expression.
								Messenger.warn(getShell(), myLang.getString("dialogMessage7Text"));
							}
							else {
								//Determine SQL Script
								String sql = "";
								// A positive ID updates the existing row; otherwise a new row is
								// inserted.
								if(Integer.parseInt(catstatID) > 0) { //SQL Script for edit data
									sql = "UPDATE " + Config.getSchema() + ".CATSTAT CATSTAT";
									// UPDATED is set by the database clock. CSNAME is not touched,
									// which matches the locked name field.
									sql += " SET UPDATED = CURRENT_TIMESTAMP, STAFFID = " + staffID + ", REC_TYPE = '" + rec_type + "', QUERY_TYPE = '" + query_type + "'";
									sql += ", DATE_FIELD = '" + date_field + "', TIME_RES = '" + time_res + "'";
									// Field-statistics queries store no date range.
									if(query_type == 'f') {
										sql += ",DATE_FROM = NULL";
										sql += ",DATE_TO = NULL";
									}
									else { 
										sql += ",DATE_FROM = '" + DateOperator.toDateString(date_from.getTime()) + "'";
										sql += ",DATE_TO = '" + DateOperator.toDateString(date_to.getTime()) + "'";
									}
									// Single quotes are doubled so the values stay inside their SQL literals
									sql += ", SEARCH = '" + String.valueOf(search).replace("'", "''") + "', GROUP_MODE = '" + groupMode  + "'";
									sql += " WHERE CATSTAT.CATSTATID = " + catstatID;
								} else { //SQL Script for save new data
									// New rows take every column from the fields, with UPDATED
									// again from CURRENT_TIMESTAMP.
									sql = "INSERT INTO " + Config.getSchema() + ".CATSTAT";
									sql += " (CSNAME, UPDATED, STAFFID, REC_TYPE, QUERY_TYPE";
									sql += ", DATE_FIELD, TIME_RES, DATE_FROM, DATE_TO, SEARCH";
									// Doubling single quotes keeps a name such as O'Hara inside
									// its SQL literal.
									sql += ", GROUP_MODE) VALUES ('" + csname.replace("'", "''") + "', CURRENT_TIMESTAMP";
									sql += ", " + staffID + ", '" + rec_type + "', '" + query_type + "'";
									sql += ", '" + date_field + "', '" + time_res + "'";
									if(query_type == 'f') {
										sql += ",NULL";
										sql += ",NULL";
									}
									else {
										sql += ",'" + DateOperator.toDateString(date_from.getTime()) + "'";
										sql += ",'" + DateOperator.toDateString(date_to.getTime()) + "'";
									}
									sql += ", '" + String.valueOf(search).replace("'", "''") + "', '" + groupMode  + "')";
								}	
								
								// Insert and check insertion failed or success
								try {
									// The statement is committed, confirmed to the user, and the
									// dialog closed. Closing the shell disposes this composite
									// with it.
									db2Conn.updateRecord(sql);
									db2Conn.commit();
									Messenger.info(getShell(), CommonMessage.getString("Title.Save"), CommonMessage.getString("Info.SaveComplete"));
									Shell shell = getShell();
									shell.close();
								} catch(SQLException e1) {
									// The log message includes the full SQL text; the shell stays
									// open so the user can change the form and save again.
									Logger.getLogger(getClass()).error(
										CommonMessage.getMessageSQLException(
											"Cannot complete save.\n" + sql
										),
										e1
									);
									Messenger.error(getShell(),
										CommonMessage.getString("Title.Save"),
										CommonMessage.getString("Error.SaveInComplete")
									);
								}
							}
						} else Messenger.warn(getShell(), myLang.getString("dialogMessage4Text"));
					} else Messenger.warn(getShell(), myLang.getString("dialogMessage5Text"));
				}
			}
		);

		closeButton.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Shell shell = getShell();
					shell.close();
				}
			}
		);
		
		fromButton.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Opens the calendar dialog for the start date.
					LmCalendar calendar = new LmCalendar(getShell());
					String cdate = "";
					calendar.setType(5);
					cdate = calendar.open().toString();		

					// Reads the result by fixed offsets: characters 0–3 as year, 4–5 as month and
					// 6–7 as day. For example, "20240315" gives "2024", "03" and "15", and
					// parseInt later accepts the leading zero.
					if(cdate.length()>0) {
						// Each read-only combo is cleared and given the picked value as its only
						// item, which is what lets setText select it.
						cmbFromDayYMD.removeAll();
						cmbFromDayYMD.add(cdate.substring(6, 8));
						cmbFromDayYMD.setText(cdate.substring(6, 8));
						cmbFromMonthYMD.removeAll();
						cmbFromMonthYMD.add(cdate.substring(4, 6));
						cmbFromMonthYMD.setText(cdate.substring(4, 6));
						cmbFromYearYMD.removeAll();
						cmbFromYearYMD.add(cdate.substring(0, 4));
						cmbFromYearYMD.setText(cdate.substring(0, 4));
					}
			      }
			}
		);
		
		// Mirrors the start-date button for the end date.
		toButton.addSelectionListener(
				new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						LmCalendar calendar = new LmCalendar(getShell());
						String cdate = "";
						calendar.setType(5);
						cdate = calendar.open().toString();		

						if(cdate.length()>0) {
							cmbToDayYMD.removeAll();
							cmbToDayYMD.add(cdate.substring(6, 8));
							cmbToDayYMD.setText(cdate.substring(6, 8));
							cmbToMonthYMD.removeAll();
							cmbToMonthYMD.add(cdate.substring(4, 6));
							cmbToMonthYMD.setText(cdate.substring(4, 6));
							cmbToYearYMD.removeAll();
							cmbToYearYMD.add(cdate.substring(0, 4));
							cmbToYearYMD.setText(cdate.substring(0, 4));
						}
				      }
				}
		);

		yearsButton.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Shows the year row and records yearly resolution for the save.
					toggleVisibilityForDateRange("YEAR");
					time_res = 'y'; //Year
				}
			}
		);

		monthsButton.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Shows the month row and records monthly resolution.
					toggleVisibilityForDateRange("MONTH");
					time_res = 'm'; //Month
				}
			}
		);

		daysButton.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Shows the day row and records daily resolution; its combos stay empty until
					// a date is picked or loaded.
					toggleVisibilityForDateRange("DAY");
					time_res = 'd'; //Day
				}
			}
		);

		periodicReportButton.addSelectionListener(
				new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// Enables everything first, which unconditionally enables the location
						// button, so the authority rule must be reapplied right after.
						massiveEnablingForm(true); //default set enable to true
						
						if(cmbRecType.getText().toLowerCase().charAt(0) == 'a') byLocationButton.setEnabled(false);
						else byLocationButton.setEnabled(true);
						
						// Switches the save to periodic mode, so the SQL stores the derived date
						// range.
						query_type = 'p';
					}
				}
		);
		
		fieldStatisticsButton.addSelectionListener(
				new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// Switches the save to field-statistics mode, which stores NULL dates.
						massiveEnablingForm(false); //massive set Enable to false
						query_type = 'f';
					}
				}
		);
	}
	
	/**
	 * Enables or disables every control of the periodic section without changing visibility. The
	 * name, record type, search and Save/Close controls stay usable in both modes.
	 */
	private void massiveEnablingForm(boolean enabled) {
		cmpsPeriodic.setEnabled(enabled);
		cmpsYearSetting.setEnabled(enabled);
		cmpsMonthSetting.setEnabled(enabled);
		cmpsDaySetting.setEnabled(enabled);
		periodicQueryGroup.setEnabled(enabled);
		yearsButton.setEnabled(enabled);
		monthsButton.setEnabled(enabled);
		daysButton.setEnabled(enabled);
		chooseADateLabel.setEnabled(enabled);
		allButton.setEnabled(enabled);
		byStaffButton.setEnabled(enabled);
		byLocationButton.setEnabled(enabled);
		cmbDateField.setEnabled(enabled);
		yearsFromLabel.setEnabled(enabled);
		yearsToLabel.setEnabled(enabled);
		cmbFromYearY.setEnabled(enabled);
		cmbToYearY.setEnabled(enabled);
		cmbFromMonthYM.setEnabled(enabled);
		cmbFromYearYM.setEnabled(enabled);
		cmbToMonthYM.setEnabled(enabled);
		cmbToYearYM.setEnabled(enabled);
		cmbFromDayYMD.setEnabled(enabled);
		cmbFromMonthYMD.setEnabled(enabled);
		cmbFromYearYMD.setEnabled(enabled);
		cmbToDayYMD.setEnabled(enabled);
		cmbToMonthYMD.setEnabled(enabled);
		cmbToYearYMD.setEnabled(enabled);
		fromButton.setEnabled(enabled);
		toButton.setEnabled(enabled);
		monthsFromLabel.setEnabled(enabled);
		monthsToLabel.setEnabled(enabled);
		datesFromLabel.setEnabled(enabled);
		yearsToLabel.setEnabled(enabled);
		timeResolutionGroup.setEnabled(enabled);
		dateRangeGroup.setEnabled(enabled);
	}

	/**
	 * Copies one CATSTAT row into the fields. The single-letter columns must be non-null and
	 * non-empty, or charAt throws and the constructor's catch logs it.
	 */
	private void setGlobalVariable(ResultSet rs) throws SQLException {
		// If several rows come back the last one wins; with none, every field keeps its default.
		while (rs.next()) {
			this.csname = rs.getString("CSNAME");
			this.staffID = rs.getInt("STAFFID");
			this.rec_type = rs.getString("REC_TYPE").charAt(0);
			this.query_type = rs.getString("QUERY_TYPE").charAt(0);
			this.date_field = rs.getString("DATE_FIELD");
			this.time_res = rs.getString("TIME_RES").charAt(0);

			// NULL dates, as stored for field-statistics queries, leave the calendars at the
			// current time.
			if (rs.getDate("DATE_FROM") != null) {
				date_from.setTime(rs.getDate("DATE_FROM"));
			}

			if (rs.getDate("DATE_TO") != null) {
				date_to.setTime(rs.getDate("DATE_TO"));
			}

			this.search = rs.getString("SEARCH");
			this.groupMode = rs.getString("GROUP_MODE").charAt(0);
		}
	}
	
	/**
	 * Empty override so that SWT allows this class to subclass Composite.
	 */
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * True only for integer text from 1 to 12; empty or non-numeric text returns false instead of
	 * throwing.
	 */
	private static boolean isMonth(String text) {
		try {
			int m = Integer.parseInt(text);
			return m >= 1 && m <= 12;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** Lays a date row's labels and combos out one after another, each at its own width. */
	private static void flow(Composite row) {
		// Runs once per row after all its children exist; each child gets a new FormData chained
		// to the one before.
		org.eclipse.swt.widgets.Control previous = null;
		for (org.eclipse.swt.widgets.Control c : row.getChildren()) {
			FormData fd = new FormData();
			// Labels sit 5 px lower than buttons and combos so their text lines up with the
			// controls beside them.
			fd.top = new FormAttachment(0, c instanceof Label ? 38 : 33);
			// The first child starts at x = 60, and each following child starts 5 px right of the
			// previous one.
			fd.left = previous == null ? new FormAttachment(0, 60) : new FormAttachment(previous, 5);
			// Only editable combos get a fixed width; every other control takes its own preferred
			// size.
			if (c instanceof Combo && (c.getStyle() & SWT.READ_ONLY) == 0) {
				fd.width = 45; // an editable combo asks for room for some twenty characters
			}
			c.setLayoutData(fd);
			previous = c;
		}
	}
}
