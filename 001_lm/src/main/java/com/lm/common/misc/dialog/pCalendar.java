/*
 * Shows a modal SWT calendar dialog and returns the picked date, and optionally a time of day, as
 * a digit string in one of several day/month/year orders. A single `Calendar` field holds all the
 * state. `setInput` or `setDate` seed it before `open()`, the year and month buttons add to it, a
 * day button sets its day, and OK or Enter copy the edited time text into it. `open()` builds the
 * widgets through `createContents` and runs the event loop until the shell is disposed; the
 * dispose listener then fixes `result`. Subclasses supply `isOpen`, `controlNavigation` and
 * `controlButton`, and `isDayOpen` combines them with the weekend flags and an open date range to
 * enable or disable each day.
 */
package com.lm.common.misc.dialog;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.text.StringOperator;
import com.swtdesigner.SWTResourceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Show Calendar and selected day when user click on button.<br>
 * <b>Type:</b>	DATE_FORMAT_SHORTDATE1<br>
 * <b>Description:</b> <br>	
 * <dl>
 *	<li>&nbsp;DATE_FORMAT_SHORTDATE1 == 1	[TYPE][STRING]dd/mm/yy<br>
 *	<li>&nbsp;DATE_FORMAT_SHORTDATE2 == 2&nbsp;&nbsp;&nbsp;&nbsp;[TYPE][STRING]dd/mm/yyyy<br>
 *	<li>&nbsp;DATE_FORMAT_SHORTDATE3 == 3&nbsp;&nbsp;&nbsp;&nbsp;[TYPE][STRING]yy/mm/dd<br>
 *	<li>&nbsp;DATE_FORMAT_SHORTDATE4 == 4&nbsp;&nbsp;&nbsp;&nbsp;[TYPE][STRING]yyyy/mm/dd<br>
 *	<li>&nbsp;DATE_FORMAT_SHORTDATE5 == 5&nbsp;&nbsp;&nbsp;&nbsp;[TYPE][STRING]mm/dd/yyyy<br>
 *  </dl>
 * 
 * <b>DayCloseType</b><br>
 * Flags of closed days, they can be combined.<br>
 * <b>Description:</b><br>
 * <dl>
 * <li>&nbsp;DAY_CLOSE_NONE == 0, No day is closed.<br>
 * <li>&nbsp;DAY_CLOSE_SUNDAY == 1, Sunday is closed.<br>
 * <li>&nbsp;DAY_CLOSE_SATURDAY == 2, Saturday is closed.<br>
 * <li>&nbsp;DAY_CLOSE_WEEKEND == 3, Saturday and Sunday are closed.<br>
 * <li>&nbsp;DAY_CLOSE_RANGEOPEN == 8, only the specified range is open.<br>
 * <li>&nbsp;DAY_CLOSE_EXTEND == 16, days are also checked by <code>isOpen</code>.<br>
 *  </dl>
 */
public abstract class pCalendar extends Dialog{
	/**
	 * Theme colour and fonts are read once, when the class is loaded, and shared by every dialog
	 * instance.
	 */
	private static final Color bgColor = Config.getTheme().getBgBase();
	
	private static final Font fontBoldSm = Config.getTheme().getFontBold();
	private static final Font fontRegular = Config.getTheme().getFontText();
	
	private Text textTime;
	private Group groupOuter;
	private Group groupInner;
	/**
	 * Day buttons for the shown month; slot i holds day i+1, and `setButton` disposes and
	 * recreates them whenever the month changes.
	 */
	protected Button[] button;
	
	private Label lblMonth;

	/**
	 * Codes passed to `TimeControl` to choose whether a navigation click moves the calendar by a
	 * month or by a year.
	 */
	private static final int CHANGING_MONTH	= 2;
	private static final int CHANGING_YEAR	= 1;
	private static final boolean increasing = true;
	private static final boolean decreasing = false;
	/**
	 * Shell sizes for the two views; the time view is twice as wide so the time group, attached to
	 * the right of the 190-pixel-wide outer group, becomes visible.
	 */
	private static final int SHELL_NOTIME_WIDTH = 200;
	private static final int SHELL_NOTIME_HEIGHT = 284;
	private static final int SHELL_TIME_WIDTH = 400;
	private static final int SHELL_TIME_HEIGHT = 284;
	
	public static final int DATE_FORMAT_SHORTDATE1	= 1;
	public static final int DATE_FORMAT_SHORTDATE2	= 2;
	public static final int DATE_FORMAT_SHORTDATE3	= 3;
	public static final int DATE_FORMAT_SHORTDATE4	= 4;
	public static final int DATE_FORMAT_SHORTDATE5	= 5;

	/**
	 * The era only changes how `setMonthLabel` formats the header; the stored calendar and
	 * `getResult` stay in the Christian year.
	 */
	private static final int YEAR_FORMAT_CHRISTIAN	= 1;
	private static final int YEAR_FORMAT_BUDDHIST	= 2;
	
	 /**
	  * Flags of closed days, they can be combined.
	  * 
	  * @field	DAY_CLOSE_NONE	No day is closed.
	  * @field	DAY_CLOSE_SUNDAY	Sunday is closed.
	  * @field	DAY_CLOSE_SATURDAY	Saturday is closed.
	  * @field	DAY_CLOSE_WEEKEND	Saturday and Sunday are closed.
	  * @field	DAY_CLOSE_RANGEOPEN	only the specified range is open.
	  * @field	DAY_CLOSE_EXTEND	days are also checked by isOpen.
	 */
	 public static final int DAY_CLOSE_NONE = 0;  // 0000
	 /**
	  * Single-bit flags that `isDayOpen` tests with bitwise AND, so values can be added together,
	  * e.g. 8 + 2 = 10 gives "range open and Saturday closed".
	  */
	 public static final int DAY_CLOSE_SUNDAY = 1;  // 0001
	 public static final int DAY_CLOSE_SATURDAY = 2;  // 0010
	 public static final int DAY_CLOSE_WEEKEND = 3;  // 0011
	 public static final int DAY_CLOSE_RANGEOPEN = 8;  // 1000
	 public static final int DAY_CLOSE_EXTEND = 16;  // 10000
	 
	 // Max value of this type.
	 private static final int MAX_DAY_CLOSE_TYPE = 31;  // 11111
	 
	/**
	 * Combination of the `DAY_CLOSE_*` bits that `isDayOpen` and `navigationRangeOpen` consult;
	 * set through `setDayCloseType`.
	 */
	private int dayCloseType = DAY_CLOSE_NONE;
	
	/**
	 * Digit order shared by `getResult`, `setInput(String)` and `getYear`; it must match between
	 * writing and reading back a date string.
	 */
	private int type = DATE_FORMAT_SHORTDATE1;
	private int era = YEAR_FORMAT_CHRISTIAN;
	/**
	 * `setInput(String)` uses this base year together with `BOUND_YEAR` to widen a two-digit year
	 * to four digits.
	 */
	private final int LOWER_YEAR = 1900;
	private final int BOUND_YEAR = 55; // two-digit years above this belong to the 1900s.
	private boolean useDayClose = false;
	
	/**
	 * The one date the dialog edits and returns. `Locale.US` makes weeks start on Sunday, matching
	 * the S M T W T F S header labels and the column maths in `setButton`.
	 */
	protected Calendar calendar = Calendar.getInstance(Locale.US);
	/**
	 * The open range starts as copies of the construction instant, so begin and end are equal
	 * until `setDayOpenBetween` or the setters change them.
	 */
	private Calendar dateOpenBegin = (Calendar)calendar.clone();
	private Calendar dateOpenEnd = (Calendar)calendar.clone();
	private Calendar specifiedSelection = (Calendar)calendar.clone();
	private boolean useSpecifiedSelection = false;
	
	/**
	 * Set by every input method; when it is still false, `open()` replaces the calendar with the
	 * current time.
	 */
	private boolean inputReady = false;
	/**
	 * Starts true so that closing the shell by any path other than OK or Enter yields an empty
	 * result.
	 */
	private boolean escape = true;
	private boolean selected = false;
	/**
	 * Filled by the dispose listener and returned by `open()`; it is null before the dialog has
	 * been closed.
	 */
	protected String result;
	
	/**
	 * Both separators default to empty, so `getResult` yields pure digits such as "050324", the
	 * same shape that `setInput(String)` accepts.
	 */
	private String date_separator = "";
	private String time_separator = "";
	
	/**
	 * Which part of "hh:mm:ss" the up and down arrow buttons change; set by clicking in the time
	 * text.
	 */
	protected int timeBlock = 1;		// 1 = hour, 2 = minute, 3 = second.

	protected Button btnPreviousYear;
	protected Button btnPreviousMonth;
	protected Button btnNextMonth;
	protected Button btnNextYear;
	private Button okButton;
	private Button useTimeButton;
	
	protected Shell shell;
	/**
	 * Current shell size, kept in step with the time view by `setTimeShow`; `open()` uses it to
	 * centre the dialog and the time toggle reapplies it.
	 */
	private int shellWidth = 200;
	private int shellHeight = 284;
	
	private int shellLocationX = 120;
	private int shellLocationY = 100;
	/**
	 * Divisors used by `open()` to place the shell a third of the way into the free screen space
	 * instead of at the centre.
	 */
	private final int xFactral = 3;
	private final int yFactral = 3;
	
	/**
	 * `timeShow` controls the wide layout, `timeEnable` controls whether the toggle button can be
	 * used, and `timeReturned` decides whether `getResult` appends the time.
	 */
	private boolean timeShow = false;
	private boolean timeEnable = false;
	protected boolean timeReturned = false;
	private Button timeButton;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public pCalendar(Shell parent, int style) {
		// Only stores parent and style; widgets are not created until `open()` calls
		// `createContents`.
		super(parent, style);
	}
	
	/**
	 * Create the dialog.
	 * @param parent
	 */
	public pCalendar(Shell parent) {
		// `SWT.NULL` is zero, so the dialog is created with no extra style bits.
		this(parent, SWT.NULL);
	}
	
	
	/**
	 * Opens the calendar dialog.
	 * 
	 * @return	the selected date formatted by type, or an empty string when cancelled.
	 */
	public String open() {
		// Without a prior `setInput` or `setDate` call, the dialog opens on today.
		if (!inputReady){
			calendar.setTimeInMillis(System.currentTimeMillis());
		}
		Display display = getParent().getDisplay();
		int width = display.getBounds().width;
		int height = display.getBounds().height;
		// It means 2 screens = width x 2.
		if (width > 2*height){
			width /= 2;
		}
		// Example: on a 1920x1080 screen with the narrow shell, X = (1920-200)/3 = 573 and Y =
		// (1080-284)/3 = 265. A 3840x1080 desktop is first halved to 1920 wide, because 3840 >
		// 2160.
		shellLocationX = (width - shellWidth)/xFactral;
		shellLocationY = (height - shellHeight)/yFactral;
		createContents();
		shell.open();
		shell.layout();
		
		// Blocks until the shell is disposed; `result` is set by the dispose listener, which runs
		// before this loop ends.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		// The shell is application modal, so the parent windows take no input while the calendar
		// is open.
		shell = new Shell(getParent(),SWT.APPLICATION_MODAL | SWT.TITLE);
		
		// Any configured locale other than US switches this instance to the Buddhist-era month
		// header, and nothing here switches it back.
		if (!Config.getLocale().equals(Locale.US)) {
			era = YEAR_FORMAT_BUDDHIST;		// pre-processing.
		}
		// Enter closes the dialog and accepts the selection.
		shell.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				// doit = false keeps Enter from running the default traversal. Like OK, this
				// path copies the time text into calendar.
				if (e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR) {
					e.doit = false;
					escape = false;
					// Blank digit slots left by the key editor become zeros, so the
					// `Integer.parseInt` calls in `getTextHour` and the others get plain digits.
					textTime.setText(textTime.getText().replace(' ', '0'));
					setCalHours(getTextHour());
					setCalMinute(getTextMinute());
					setCalSeconds(getTextSecond());
					shell.close();
				}
			}
		});
		// The result is decided here, after the shell is gone, so every way of closing goes
		// through the same rule: escape wins, otherwise a selected day gives `getResult()`, else
		// an empty string.
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (escape){
					result = "";
				} else if (isSelected()){
					result = getResult();
				} else {
					result = "";
				}
			}
		});
		shell.setLayout(new FormLayout());
		shell.setLocation(shellLocationX, shellLocationY);
		shell.setSize(shellWidth, shellHeight);
		shell.setText("Calendar");
		
		// The outer group is fixed at 185 pixels wide (from 5 to 190), so widening the shell
		// reveals the time group placed to its right.
		groupOuter = new Group(shell,SWT.NONE);		// Cover all.
		groupOuter.setLayout(new FormLayout());
		FormData groupOuterData = new FormData();
		groupOuterData.bottom = new FormAttachment(100, -5);
		groupOuterData.top = new FormAttachment(0, 5);
		groupOuterData.right = new FormAttachment(0, 190);
		groupOuterData.left = new FormAttachment(0, 5);
		groupOuter.setLayoutData(groupOuterData);

		// The four navigation buttons and the month label are chained left to right, each attached
		// to the right edge of the one before it.
		btnPreviousYear = new Button(groupOuter, SWT.FLAT | SWT.PUSH);
		btnPreviousYear.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TimeControl(CHANGING_YEAR,decreasing);
			}
		});
		btnPreviousYear.setToolTipText("Previous Year");
		btnPreviousYear.setFont(SWTResourceManager.getFont("MS Sans Serif", 8, SWT.BOLD));
		btnPreviousYear.setText("<<");
		
		FormData btnPreviousYearData = new FormData();
		btnPreviousYearData.bottom = new FormAttachment(0, 25);
		btnPreviousYearData.right = new FormAttachment(0, 25);
		btnPreviousYearData.top = new FormAttachment(0, 5);
		btnPreviousYearData.left = new FormAttachment(0, 5);
		btnPreviousYear.setLayoutData(btnPreviousYearData);
 
		btnPreviousMonth = new Button(groupOuter, SWT.FLAT | SWT.PUSH);
		btnPreviousMonth.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TimeControl(CHANGING_MONTH,decreasing);
			}
		});
		btnPreviousMonth.setToolTipText("Previous Month");
		
		FormData btnPreviousMonthData = new FormData();
		btnPreviousMonthData.right = new FormAttachment(0, 40);
		// Attaching top and bottom to the top of the previous-year button keeps this button on the
		// same 20-pixel row.
		btnPreviousMonthData.top = new FormAttachment(btnPreviousYear, 0, SWT.TOP);
		btnPreviousMonthData.bottom = new FormAttachment(btnPreviousYear, 20, SWT.TOP);
		btnPreviousMonthData.left = new FormAttachment(btnPreviousYear, 0, SWT.RIGHT);
		btnPreviousMonth.setLayoutData(btnPreviousMonthData);
		btnPreviousMonth.setFont(SWTResourceManager.getFont("MS Sans Serif", 8, SWT.BOLD));
		btnPreviousMonth.setText("<");
		
		// Filled by `setMonthLabel` with the month name and year of the calendar.
		lblMonth = new Label(groupOuter, SWT.CENTER);
		lblMonth.setFont(SWTResourceManager.getFont("MS Sans Serif", 8, SWT.BOLD));
		FormData lblMonthData = new FormData();
		lblMonthData.top = new FormAttachment(0,10);
		lblMonthData.right = new FormAttachment(0,140);
		lblMonthData.bottom = new FormAttachment(btnPreviousMonth, 20, SWT.TOP);
		lblMonthData.left = new FormAttachment(btnPreviousMonth, 0, SWT.RIGHT);
		lblMonth.setLayoutData(lblMonthData);
		
		btnNextMonth = new Button(groupOuter, SWT.FLAT | SWT.PUSH);
		btnNextMonth.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TimeControl(CHANGING_MONTH,increasing);
			}
		});
		btnNextMonth.setToolTipText("Next Month");
		
		FormData btnNextMonthData = new FormData();
		btnNextMonthData.right = new FormAttachment(0, 155);
		btnNextMonthData.bottom = new FormAttachment(btnPreviousMonth, 20, SWT.TOP);
		btnNextMonthData.top = new FormAttachment(btnPreviousMonth, 0, SWT.TOP);
		btnNextMonthData.left = new FormAttachment(lblMonth, 0, SWT.RIGHT);
		btnNextMonth.setLayoutData(btnNextMonthData);
		
		btnNextMonth.setFont(SWTResourceManager.getFont("MS Sans Serif", 8, SWT.BOLD));
		btnNextMonth.setText(">");
		
		btnNextYear = new Button(groupOuter, SWT.FLAT | SWT.PUSH);
		btnNextYear.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TimeControl(CHANGING_YEAR,increasing);
			}
		});
		btnNextYear.setToolTipText("Next Year");

		FormData btnNextYearData = new FormData();
		btnNextYearData.right = new FormAttachment(btnNextMonth, 20, SWT.RIGHT);
		btnNextYearData.bottom = new FormAttachment(btnNextMonth, 0, SWT.BOTTOM);
		btnNextYearData.top = new FormAttachment(btnNextMonth, -20, SWT.BOTTOM);
		btnNextYearData.left = new FormAttachment(btnNextMonth, 0, SWT.RIGHT);
		btnNextYear.setLayoutData(btnNextYearData);
		btnNextYear.setFont(SWTResourceManager.getFont("MS Sans Serif", 8, SWT.BOLD));
		btnNextYear.setText(">>");

		// ----------------------
		// 7 Simple Label.
		// ----------------------
		// Sunday
		Label Sunday = new Label(groupOuter, SWT.CENTER | SWT.BORDER);
		
		FormData sundayData = new FormData();
		// The Sunday header sits at fixed offsets; the other six labels chain to its right in
		// 20-pixel cells, so the header spans seven columns.
		sundayData.top = new FormAttachment(0, 30);
		sundayData.left = new FormAttachment(0, 21);
		sundayData.bottom = new FormAttachment(0, 50);
		sundayData.right = new FormAttachment(0, 41);
		Sunday.setLayoutData(sundayData);
		Sunday.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		Sunday.setFont(SWTResourceManager.getFont("", 8, SWT.BOLD));
		Sunday.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
		Sunday.setText("S");
		//Monday
		Label Monday = new Label(groupOuter, SWT.CENTER | SWT.BORDER);
		FormData mondayData = new FormData();
		mondayData.right = new FormAttachment(Sunday, 20, SWT.RIGHT);
		mondayData.bottom = new FormAttachment(Sunday, 20, SWT.TOP);
		mondayData.top = new FormAttachment(Sunday, 0, SWT.TOP);
		mondayData.left = new FormAttachment(Sunday, 0, SWT.RIGHT);
		Monday.setLayoutData(mondayData);
		Monday.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		Monday.setFont(SWTResourceManager.getFont("", 8, SWT.BOLD));
		Monday.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_YELLOW));
		Monday.setText("M");
		//Tuesday
		Label Tuesday = new Label(groupOuter, SWT.CENTER | SWT.BORDER);
		FormData tuesdayData = new FormData();
		tuesdayData.right = new FormAttachment(Monday, 20, SWT.RIGHT);
		tuesdayData.bottom = new FormAttachment(Monday, 20, SWT.TOP);
		tuesdayData.top = new FormAttachment(Monday, 0, SWT.TOP);
		tuesdayData.left = new FormAttachment(Monday, 0, SWT.RIGHT);
		Tuesday.setLayoutData(tuesdayData);
		Tuesday.setForeground(SWTResourceManager.getColor(0, 0, 0));
		Tuesday.setFont(SWTResourceManager.getFont("", 8, SWT.BOLD));
		Tuesday.setBackground(SWTResourceManager.getColor(255, 128, 255));
		Tuesday.setText("T");
		//Wednesday
		Label Wednesday = new Label(groupOuter, SWT.CENTER | SWT.BORDER);
		FormData wednesdayData = new FormData();
		wednesdayData.right = new FormAttachment(Tuesday, 20, SWT.RIGHT);
		wednesdayData.bottom = new FormAttachment(Tuesday, 20, SWT.TOP);
		wednesdayData.top = new FormAttachment(Tuesday, 0, SWT.TOP);
		wednesdayData.left = new FormAttachment(Tuesday, 0, SWT.RIGHT);
		Wednesday.setLayoutData(wednesdayData);
		Wednesday.setForeground(SWTResourceManager.getColor(0, 0, 0));
		Wednesday.setFont(SWTResourceManager.getFont("", 8, SWT.BOLD));
		Wednesday.setBackground(SWTResourceManager.getColor(128, 255, 128));
		Wednesday.setText("W");
		//Thursday
		Label Thursday = new Label(groupOuter, SWT.CENTER | SWT.BORDER);
		FormData thursdayData = new FormData();
		thursdayData.bottom = new FormAttachment(Wednesday, 20, SWT.TOP);
		thursdayData.right = new FormAttachment(Wednesday, 20, SWT.RIGHT);
		thursdayData.top = new FormAttachment(Wednesday, 0, SWT.TOP);
		thursdayData.left = new FormAttachment(Wednesday, 0, SWT.RIGHT);
		Thursday.setLayoutData(thursdayData);
		Thursday.setForeground(SWTResourceManager.getColor(0, 0, 0));
		Thursday.setFont(SWTResourceManager.getFont("", 8, SWT.BOLD));
		Thursday.setBackground(SWTResourceManager.getColor(255, 157, 111));
		Thursday.setText("T");
		//Friday
		Label Friday = new Label(groupOuter, SWT.CENTER | SWT.BORDER);
		FormData fridayData = new FormData();
		fridayData.bottom = new FormAttachment(Thursday, 20, SWT.TOP);
		fridayData.right = new FormAttachment(Thursday, 20, SWT.RIGHT);
		fridayData.top = new FormAttachment(Thursday, 0, SWT.TOP);
		fridayData.left = new FormAttachment(Thursday, 0, SWT.RIGHT);
		Friday.setLayoutData(fridayData);
		Friday.setForeground(SWTResourceManager.getColor(0, 0, 0));
		Friday.setFont(SWTResourceManager.getFont("", 8, SWT.BOLD));
		Friday.setBackground(SWTResourceManager.getColor(128, 255, 255));
		Friday.setText("F");
		//Saturday
		Label Saturday = new Label(groupOuter, SWT.CENTER | SWT.BORDER);
		FormData saturdayData = new FormData();
		saturdayData.bottom = new FormAttachment(Friday, 20, SWT.TOP);
		saturdayData.right = new FormAttachment(Friday, 20, SWT.RIGHT);
		saturdayData.top = new FormAttachment(Friday, 0, SWT.TOP);
		saturdayData.left = new FormAttachment(Friday, 0, SWT.RIGHT);
		Saturday.setLayoutData(saturdayData);
		Saturday.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		Saturday.setFont(SWTResourceManager.getFont("", 8, SWT.BOLD));
		Saturday.setBackground(SWTResourceManager.getColor(146, 36, 255));
		Saturday.setText("S");

		// Holds the day buttons; it starts under the weekday header and stops 33 pixels above the
		// group bottom to leave room for OK and Cancel.
		groupInner = new Group(groupOuter, SWT.NONE);		// Days set.
		FormData groupInnerData = new FormData();
		groupInnerData.bottom = new FormAttachment(100, -33);
		groupInnerData.right = new FormAttachment(btnNextYear, 0, SWT.RIGHT);
		groupInnerData.top = new FormAttachment(Sunday, 0, SWT.BOTTOM);
		groupInnerData.left = new FormAttachment(btnPreviousYear, 0, SWT.LEFT);
		groupInner.setLayoutData(groupInnerData);
		groupInner.setLayout(new FormLayout());
		
		// 31 slots cover the longest month; `setButton` fills only the first `getMaxDay()` of
		// them.
		button = new Button[31];		// max number of day
		okButton = new Button(groupOuter,SWT.FLAT | SWT.PUSH);
		// Copies the time text into the calendar before closing, so the `getResult` call in the
		// dispose listener sees the edited time.
		okButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				escape = false;
				setCalHours(getTextHour());
				setCalMinute(getTextMinute());
				setCalSeconds(getTextSecond());
				shell.close();
			}
		});
		FormData okButtonData = new FormData();
		okButtonData.top = new FormAttachment(100, -29);
		// OK and Cancel share a 24-pixel strip at the bottom of the outer group; Cancel is
		// attached to OK's right edge.
		okButtonData.left = new FormAttachment(0, 5);
		okButtonData.bottom = new FormAttachment(100, -5);
		okButtonData.right = new FormAttachment(0, 80);
		okButton.setLayoutData(okButtonData);
		okButton.setFont(Config.getTheme().getFontBold());
		okButton.setText("OK");
		
		Button cancelButton = new Button(groupOuter,SWT.FLAT | SWT.PUSH);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Sets escape explicitly, so the dispose listener returns an empty string even if
				// OK-related state was set earlier.
				escape = true;
				shell.close();
			}
		});
		FormData cancelButtonData = new FormData();
		cancelButtonData.top = new FormAttachment(okButton, 0, SWT.TOP);
		cancelButtonData.bottom = new FormAttachment(okButton, 0, SWT.BOTTOM);
		cancelButtonData.right = new FormAttachment(okButton, 75, SWT.RIGHT);
		cancelButtonData.left = new FormAttachment(okButton, 0, SWT.RIGHT);
		cancelButton.setLayoutData(cancelButtonData);
		cancelButton.setFont(Config.getTheme().getFontBold());
		cancelButton.setText("Cancel");
		
		timeButton = new Button(groupOuter,SWT.FLAT);
		timeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Flipping the time view also sets `timeReturned` through `setTimeShow`, so
				// showing the time panel makes the result carry the time.
				setTimeShow(!isTimeShow());
				if(isTimeShow()){
					timeButton.setText("<-");
				}else{
					timeButton.setText("->");
				}
				// Reapplies the width that `setTimeShow` chose; 400 reveals the time group and 200
				// hides it again.
				shell.setSize(shellWidth, shellHeight);
			}
		});
		FormData timeButtonData = new FormData();
		timeButtonData.right = new FormAttachment(100, -5);
		timeButtonData.top = new FormAttachment(cancelButton, 0, SWT.TOP);
		timeButtonData.left = new FormAttachment(cancelButton, 0, SWT.RIGHT);
		timeButtonData.bottom = new FormAttachment(cancelButton, 0, SWT.BOTTOM);
		timeButton.setLayoutData(timeButtonData);
		
		// Parented to the shell rather than the outer group and attached to the outer group's
		// right edge, so it is visible only in the wide shell.
		Group groupTime = new Group(shell,SWT.NONE);
		FormData groupTimeData = new FormData();
		groupTimeData.right = new FormAttachment(100, -5);
		groupTimeData.bottom = new FormAttachment(groupOuter, 0, SWT.BOTTOM);
		groupTimeData.top = new FormAttachment(groupOuter, 0, SWT.TOP);
		groupTimeData.left = new FormAttachment(groupOuter, 5, SWT.RIGHT);
		groupTime.setLayoutData(groupTimeData);
		groupTime.setLayout(new FormLayout());
		

		// The editor code relies on the fixed 8-character "hh:mm:ss" shape, with colons at indexes
		// 2 and 5.
		textTime = new Text(groupTime,SWT.SINGLE | SWT.BORDER);
		// Select the clicked block (hour, minute or second).
		textTime.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e){
				if (textTime.getText().length() > 0) {
					int Cursor = textTime.getCaretPosition();
					System.out.println(Cursor);
					// Example: a click with the caret at 4 lies in 3..5, so the minute digits (3
					// to 5) are selected and the arrow buttons then change minutes.
					if (Cursor < 3){
						timeBlock = 1;
						textTime.setSelection(0, 2);
					}else if (Cursor < 6){
						timeBlock = 2;
						textTime.setSelection(3, 5);
					}else{
						timeBlock = 3;
						textTime.setSelection(6, 8);
					}
				}
			}
		});
		// Edits the "hh:mm:ss" text digit by digit.
		textTime.addKeyListener(new KeyAdapter() {
			// Per-keypress state captured by `keyPressed` so the helper methods below can read the
			// key, the text and the caret without parameters.
			private final int codeB = SWT.BS;
			private final int codeD = SWT.DEL;
			private final int codeL = SWT.ARROW_LEFT;
			private final int codeR = SWT.ARROW_RIGHT;
			private KeyEvent event = null;
			private String text="";
			private int Cursor = 0;
			public void keyPressed(KeyEvent e){
				// Cancelling the key by default means the widget never inserts or deletes text
				// itself; only the `setText` edits below and the arrows let through change it.
				e.doit = false;
				text = textTime.getText();
				Cursor = textTime.getCaretPosition();
				event = e;
				if ((isLeftArrow() || isRightArrow() || isBack() || isDel() || isNum())){
					// Keys are ignored when the selection contains a colon, so an edit never spans
					// two blocks.
					if (textTime.getSelectionText().indexOf(':') <= -1){
						if (isBack() || isDel() || isNum()){
							if (isBack()){
								// Backspace after the second digit (caret 2, 5, 8) erases that
								// digit and shifts the first one right. Example: "12:34:56" with
								// caret 5 becomes "12: 3:56", caret 5.
								if (posMid()) {
									eraseFirstDigit();
									textTime.setSelection(midPos());
								} else if (posRight()){
									eraseSecondDigit();
									textTime.setSelection(midPos()+1);
								}
							}else if (isDel()){
								// Delete works toward the right: at the middle it clears the
								// second digit, and at the left edge it clears the first.
								if (posMid()){
									eraseSecondDigit();
									textTime.setSelection(midPos()+1);
								}else if (posLeft()){
									eraseFirstDigit();
									textTime.setSelection(midPos());
								}
							}else if (isNum()){
								// Digits are not taken at a block's left edge (0, 3, 6);
								// `appendDigit` writes only when the block's first slot is blank.
								if (!posLeft()){
									appendDigit(e.character);
									textTime.setSelection(Cursor);
								}
							}
						} else if (isLeftArrow()){
							// Left arrow is allowed except at the start of the text or just right
							// of a colon, so the caret cannot step into a separator.
							e.doit = true;
							if (Cursor == 0){
								e.doit = false;
								textTime.setSelection(Cursor);
							} else if (text.substring(Cursor-1, Cursor).charAt(0) == ':'){
								e.doit = false;
								textTime.setSelection(Cursor);
							}
						} else if (isRightArrow()){
							// Right arrow is allowed except at the end of the text or just left of
							// a colon.
							e.doit = true;
							if (Cursor >= text.length()){
								e.doit = false;
								textTime.setSelection(Cursor);
							} else if (text.substring(Cursor, Cursor+1).charAt(0) == ':'){
								e.doit = false;
								textTime.setSelection(Cursor);
							}
						} 
					}
				}
				System.out.println(Cursor + " " + e);
			}
			
			// Replaces the first digit of the caret's block with a blank. Example: "12:34:56" with
			// caret 4 gives "12:" + " " + "4:56" = "12: 4:56".
			private final void eraseFirstDigit(){
				//Erase first digit and make new string.
				String str = text.substring(0, midPos()-1) + " ";
				str += text.substring(midPos());
				textTime.setText(str);
			}
			
			// Keeps the first digit but moves it into the second slot, leaving the first slot
			// blank, so a later digit can be typed in front.
			private final void eraseSecondDigit(){
				//Erase second digit and shift the first digit to the right.
				String str = text.substring(0, midPos()-1) + " ";
				str += text.substring(midPos()-1, midPos());
				str += text.substring(midPos() + 1);
				textTime.setText(str);
			}
			
			private final void appendDigit(char ch){
				// With a selection present, the typed digit is dropped.
				if (textTime.getSelectionCount() > 0){
					return; 
				}
				// Writes only when the block's first slot is blank, i.e. after Backspace or Delete
				// made room; a full block ignores typed digits.
				if (text.substring(midPos()-1,midPos()).charAt(0) == ' '){
					String str = text.substring(0, midPos()-1);
					if (posMid()){
						char first = ch;
						int _firstNum = Character.getNumericValue(first);
						char second = valueAt(midPos());
						int _secondNum = (second == ' ') ? 0 : Character.getNumericValue(second);
						// At the middle position the typed digit becomes the first digit and a
						// blank second slot counts as 0. Hours accept 0 or 1 freely and 2 only
						// when the second digit is below 4; minutes and seconds accept a first
						// digit from 0 to 5.
						if (posHour()){
							if ((_firstNum == 2 && _secondNum < 4) || (_firstNum == 0) || (_firstNum == 1)){
								str += String.valueOf(_firstNum) + String.valueOf(_secondNum);
								str += text.substring(midPos()+1);
								textTime.setText(str);
							}
						}else if (_firstNum >= 0 && _firstNum < 6){
							str += String.valueOf(_firstNum) + String.valueOf(_secondNum);
							str += text.substring(midPos()+1);
							textTime.setText(str);
						}
					}else if (posRight()){
						char first = valueAt(midPos());
						char second = ch;
						int _secondNum = Character.getNumericValue(second);
						
						// If the second slot is also blank, the digit goes into the second slot
						// and the first stays blank, e.g. "  " plus 7 gives " 7".
						if (first == ' ') {
							str += String.valueOf(first) + String.valueOf(_secondNum);
							str += text.substring(midPos() + 1);
							textTime.setText(str);
						} else {
							// Otherwise the existing digit moves to the front and the typed digit
							// follows. Example: "12: 3:56" at caret 5 with key 7 gives "12:37:56",
							// since 3 is a valid tens digit for minutes.
							if (posHour()){
								if ((first == '2' && _secondNum < 4) || (first == '0') || (first == '1')){
									str += String.valueOf(first) + String.valueOf(_secondNum);
									str += text.substring(midPos()+1);
									textTime.setText(str);
								}
							}else if (Character.getNumericValue(first)>= 0 && Character.getNumericValue(first) < 6){
								str += String.valueOf(first) + String.valueOf(_secondNum);
								str += text.substring(midPos()+1);
								textTime.setText(str);
							}
						}
					}
					
				}
			}
			
			// Index of the second digit of the caret's block: 1 for hours, 4 for minutes, 7 for
			// seconds; the first digit is always one to its left.
			private final int midPos(){
				if (Cursor < 3) return 1;
				if(Cursor < 6) return 4;
				return 7;
			}
			
			private final char valueAt(int pos){
				// Reads a single character, so `pos` must be below the text length.
				return text.substring(pos, pos + 1).charAt(0);
			}
			
			private final boolean posLeft(){
				if ((Cursor == 0 || Cursor == 3 || Cursor == 6)){
					return true;
				}
				return false;
			}
			
			private final boolean posMid(){
				if ((Cursor == 1 || Cursor == 4 || Cursor == 7)){
					return true;
				}
				return false;
			}
			
			private final boolean posRight(){
				if ((Cursor == 2 || Cursor == 5 || Cursor == 8)){
					return true;
				}
				return false;
			}
			
			private final boolean posHour(){
				// Caret positions 0 to 2 belong to the hour block, where the 24-hour limit applies
				// instead of 59.
				if(Cursor >= 0 && Cursor <=2){
					return true;
				}
				return false;
			}
			
			private final boolean isNum(){
				// Matches exactly one decimal digit, so keys that carry no character (arrows,
				// Delete) give false here.
				return String.valueOf(event.character).matches("\\d");
			}
			
			private final boolean isDel(){
				if (event.keyCode == codeD){
					return true;
				}
				return false;
			}
			
			private final boolean isBack(){
				if (event.keyCode == codeB){
					return true;
				}
				return false;
			}
		
			private final boolean isLeftArrow(){
				if (event.keyCode == codeL){
					return true;
				}
				return false;
			}
			
			private final boolean isRightArrow(){
				if (event.keyCode == codeR){
					return true;
				}
				return false;
			}
			
			
		});
		textTime.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Turns any blanks left by editing into zeros when the field is left, so the text
				// always parses as three numbers afterwards.
				textTime.setText(textTime.getText().replace(' ', '0'));
			}
		});
		textTime.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		FormData textTimeData = new FormData();
		textTimeData.bottom = new FormAttachment(100, -28);
		textTimeData.right = new FormAttachment(0,125);
		textTimeData.top = new FormAttachment(100, -52);
		textTimeData.left = new FormAttachment(0,50);
		textTime.setLayoutData(textTimeData);
		
		Button uptimeButton = new Button(groupTime,SWT.ARROW);
		uptimeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e){
				// Acts on the block last chosen by a mouse click, wrapping within its range, e.g.
				// hour 23 becomes 00 and minute 59 becomes 00; the caret is put back afterwards.
				int caretPos = textTime.getCaretPosition();
				if (timeBlock == 1){
					setTextHour(incrementTime(getTextHour(), 24));
				}else if (timeBlock == 2){
					setTextMinute(incrementTime(getTextMinute(), 60));
				}else{
					setTextSecond(incrementTime(getTextSecond(), 60));
				}
				textTime.setSelection(caretPos);
			}
		});
		FormData uptimeButtonData = new FormData();
		uptimeButtonData.top = new FormAttachment(textTime, 0, SWT.TOP);
		uptimeButtonData.bottom = new FormAttachment(textTime, 12, SWT.TOP);
		uptimeButtonData.right = new FormAttachment(textTime, 20, SWT.RIGHT);
		uptimeButtonData.left = new FormAttachment(textTime, 0, SWT.RIGHT);
		uptimeButton.setLayoutData(uptimeButtonData);
		uptimeButton.setText("upTime");
		
		Button downtimeButton = new Button(groupTime,SWT.ARROW | SWT.DOWN);
		downtimeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e){
				int caretPos = textTime.getCaretPosition();
				if (timeBlock == 1){
					// Counts down with wrap-around, e.g. hour 00 becomes 23 and second 00 becomes
					// 59.
					setTextHour(decrementTime(getTextHour(), 24));
				}else if (timeBlock == 2){
					setTextMinute(decrementTime(getTextMinute(),60));
				}else{
					setTextSecond(decrementTime(getTextSecond(), 60));
				}
				textTime.setSelection(caretPos);
			}
		});
		FormData downtimeButtonData = new FormData();
		downtimeButtonData.top = new FormAttachment(textTime, -12, SWT.BOTTOM);
		downtimeButtonData.bottom = new FormAttachment(textTime, 0, SWT.BOTTOM);
		downtimeButtonData.right = new FormAttachment(textTime, 20, SWT.RIGHT);
		downtimeButtonData.left = new FormAttachment(textTime, 0, SWT.RIGHT);
		downtimeButton.setLayoutData(downtimeButtonData);
		downtimeButton.setText("downTime");
		
		// The "Use Time" check box is hidden here, but its listener would tie `timeReturned` to
		// its state.
		useTimeButton = new Button(groupTime,SWT.CHECK);
		useTimeButton.setVisible(false);
		useTimeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e){
				timeReturned = useTimeButton.getSelection();
			}
		});
		FormData useTimeButtonData = new FormData();
		useTimeButtonData.right = new FormAttachment(downtimeButton, 0, SWT.RIGHT);
		useTimeButtonData.top = new FormAttachment(100,-20);
		useTimeButtonData.bottom = new FormAttachment(100,-5);
		useTimeButtonData.left = new FormAttachment(textTime, 0, SWT.LEFT);
		useTimeButton.setLayoutData(useTimeButtonData);

		// ----------------------
		// set color
		// ----------------------  
		shell.setBackground(bgColor);
		lblMonth.setBackground(bgColor);
		groupTime.setBackground(bgColor);
		groupInner.setBackground(bgColor);
		groupOuter.setBackground(bgColor);
		useTimeButton.setBackground(bgColor);
		// ----------------------
		// set font
		// ----------------------   
		textTime.setFont(fontRegular);
		timeButton.setFont(fontBoldSm);
		useTimeButton.setText("Use Time");
		timeButton.setText("->");
		// When time is enabled before `open()` (through `setTimeEnable`), the text shows the
		// calendar's own time; otherwise it starts at 00:00:00, and OK then writes that into the
		// calendar.
		if (timeReturned){
			useTimeButton.setEnabled(timeReturned);
			textTime.setText(
					StringOperator.fillFront('0', String.valueOf(getCalHours()), 2) + ":" + 
					StringOperator.fillFront('0', String.valueOf(getCalMinute()), 2) + ":" + 
					StringOperator.fillFront('0', String.valueOf(getCalSecond()), 2));
		}else{
			textTime.setText("00:00:00");
		}
		// The time toggle works only when the caller enabled time; otherwise the dialog stays in
		// the narrow date-only view.
		timeButton.setEnabled(timeEnable);
		
		// These run last because they need the shell, the inner group and the OK button; `select`
		// comes after `setButton` so a specified selection can override the day that `setButton`
		// chose.
		setMonthLabel();
		setButton();
		navigationRangeOpen();
		controlNavigation();
		select();
	}

	/**
	 * Accepts a date of 6 or 8 digits without separators, ordered as the current type,
	 * and positions the highlight on this date.
	 * 
	 * @param	input date (storage) in the string format.
	 */
	public void setInput(String input){
		// With a null input nothing changes and `inputReady` stays as it was; any other input
		// marks it ready, even when it falls back to now.
		String sDay="00",sMonth="00",sYear="00";
		int inputYear = 0;
		
		if (input != null){
			// Input that is not all digits, or whose length is not 6 or 8, resets the calendar to
			// the current time instead of throwing.
			if (!input.matches("\\d*")){
				calendar.setTimeInMillis(System.currentTimeMillis());
			} else {
				if (input.length() != 6 && input.length() != 8){
					calendar.setTimeInMillis(System.currentTimeMillis());
				} else {
					// Six digits are read as dd mm yy for type 1 and as yy mm dd for any other
					// type. Eight digits are read as dd mm yyyy for type 2, yyyy mm dd for type 4,
					// and mm dd yyyy otherwise.
					if (input.length() == 6){
						if (type == DATE_FORMAT_SHORTDATE1){
							sDay = input.substring(0, 2);
							sMonth	= input.substring(2, 4);
							sYear	= input.substring(4, 6);
						} else {	//DATE_FORMAT_SHORTDATE3
							sYear = input.substring(0, 2);
							sMonth	= input.substring(2, 4);
							sDay = input.substring(4, 6);
						}
					} else if (input.length() == 8){
						if (type == DATE_FORMAT_SHORTDATE2){
							sDay = input.substring(0, 2);
							sMonth	= input.substring(2, 4);
							sYear	= input.substring(4, 8);
						} else if (type == DATE_FORMAT_SHORTDATE4){
							sYear = input.substring(0, 4);
							sMonth	= input.substring(4, 6);
							sDay	= input.substring(6, 8);
						} else {		//DATE_FORMAT_SHORTDATE5
							sMonth = input.substring(0, 2);
							sDay = input.substring(2, 4);
							sYear = input.substring(4, 8);
						}
					}

					if (input.length() == 6){
						inputYear = Integer.parseInt(sYear);
						// Example: "99" gives 99 + 1900 = 1999, and "12" gives 12 + 2000 = 2012;
						// the split comes between 55 and 56.
						if (inputYear > BOUND_YEAR){
							inputYear += LOWER_YEAR;
						} else {
							inputYear += LOWER_YEAR + 100;
						}
					} else if (input.length() == 8){
						inputYear = Integer.parseInt(sYear);
					}

					// Year, month and day are set in that order, and the month is made zero-based;
					// with the default lenient `Calendar`, a day too large for the month rolls
					// into the next month.
					setCalYear(inputYear);
					setCalMonth(Integer.parseInt(sMonth)-1);
					setCalDate(Integer.parseInt(sDay));
				}
			}
			inputReady = true;
		}
	}
	
	public void setDate(Date date){
		// A null date is ignored and leaves `inputReady` unchanged.
		if (date != null){
			calendar.setTime(date);
			inputReady = true;
		}
	}
	
	/**
	 * Accepts date and time input. 
	 * 
	 * @param	year
	 * @param	month zero-based month.
	 * @param	date
	 * @param	hour
	 * @param	minute
	 * @param	second
	 */
	public void setInput(int year, int month, int date, int hour, int minute, int second){
		// Fields not passed here, such as milliseconds, keep their previous value in the calendar.
		calendar.set(year, month, date, hour, minute, second);
		inputReady = true;
	}
	
	public void setInput(int year,int month, int date){
		// Date only; the time is set to midnight.
		setInput(year, month, date, 0, 0, 0);
	}
	
	protected int getMaxDay(){
		// Number of days in the calendar's current month, e.g. 29 for February 2024, which
		// `setButton` uses as the count of day buttons.
		return calendar.getActualMaximum(Calendar.DATE);
	}
	
	protected String getResult(){
		// Month and day are zero-padded to two digits. Example: 5 March 2024 with separator "/"
		// gives "05/03/2024" for type 2 and "05/03/24" for type 1, where the year is cut to its
		// last two digits.
		String s = "00000000";		//default.
		String sYear = String.valueOf(getCalYear());
		String sDate = String.valueOf(getCalMonth()+1);
		String sMonth;
		
		if (sDate.length() == 1){
			sMonth = "0" + sDate;
		} else {
			sMonth = sDate;
		}
		String sDay;
		sDate = String.valueOf(getCalDate());
		if (sDate.length() == 1){
			sDay = "0" + sDate;
		} else {
			sDay = sDate;
		}
		
		switch(type){
			case DATE_FORMAT_SHORTDATE1: {
				s = sDay + date_separator + sMonth + date_separator + sYear.substring(2, 4);
				break;
			}
			case DATE_FORMAT_SHORTDATE2: {
				s = sDay + date_separator + sMonth + date_separator + sYear;
				break;
			}
			case DATE_FORMAT_SHORTDATE3: {
				s = sYear.substring(2, 4) + date_separator + sMonth + date_separator + sDay;
				break;
			}
			case DATE_FORMAT_SHORTDATE4: {
				s = sYear + date_separator + sMonth + date_separator + sDay;
				break;
			}
			case DATE_FORMAT_SHORTDATE5: {
				s = sMonth + date_separator + sDay + date_separator + sYear;
				break;
			}
			default:
				// Any type value outside 1 to 5 falls back to the two-digit-year day-first form.
				s = sDay + date_separator + sMonth + date_separator + sYear.substring(2, 4);
		}

		// When time is returned, a space and zero-padded hours, minutes and seconds are appended,
		// e.g. "05/03/24 09:07:00" with time separator ":", or "05/03/24 090700" with the default
		// empty separator.
		if (timeReturned){
			String hour = String.valueOf(getCalHours());
			String min = String.valueOf(getCalMinute());
			String sec = String.valueOf(getCalSecond());
			
			s = s + " " + StringOperator.fillFront('0', hour, 2);
			s = s + time_separator + StringOperator.fillFront('0', min, 2);
			s = s + time_separator + StringOperator.fillFront('0', sec, 2);
		}
		return s;
	}
	
	private void setButton(){
		int maxday;
		int selectedIndex = 0;
		// Clears the selection first, so a day counts as selected only if this pass or the
		// fallback below picks an open one.
		setSelected(false, 0);
		
		maxday = getMaxDay();
		// A fresh calendar set to day 1 of the shown month gives the weekday of the 1st (1 =
		// Sunday ... 7 = Saturday), which is the grid offset.
		Calendar findCal = Calendar.getInstance(Locale.US);
		findCal.set(getCalYear(),getCalMonth(), 1, getCalHours(), getCalMinute(), getCalSecond());
		int firstday = findCal.get(Calendar.DAY_OF_WEEK);
		
		// Disposes the previous month's buttons before creating new ones, so the inner group never
		// holds two sets.
		for (int i=0;i<31;i++){
			if (button[i] != null && !button[i].isDisposed()) {
				button[i].dispose();
			}
		}
		
		int row;
		int col;
		int btnDay;
		int btnLeft;
		int btnRight;
		int btnTop;
		int btnBottom;
		
		for (int i=0;i<maxday;i++){
			// Day i sits in cell i + firstday - 1, counted row by row. Example: March 2024 starts
			// on a Friday (firstday 6), so the 1st goes in row 0, column 5 (left 112), and the 3rd
			// in row 1, column 0 (left 12, top 20).
			row = (i+firstday-1)/7;
			col = (i+firstday-1) % 7;
			btnDay = i + 1;
			btnLeft = 12 + col * 20;
			btnRight = btnLeft + 20;
			btnTop = (row*20);
			btnBottom = btnTop + 20;
			// A final copy of the loop index for the listener below; it also fixes the day that
			// the listener selects.
			int index = i;
			
			// Moves `findCal` to this button's day so `isDayOpen` judges the right date and
			// weekday.
			findCal.set(Calendar.DATE, btnDay);
			
			button[i] = new Button(groupInner, SWT.TOGGLE);
			button[i].setText(String.valueOf(btnDay));
			button[i].setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 8, SWT.NORMAL));
			button[i].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Toggle buttons do not exclude each other, so the listener turns off every
					// other day to keep a single day selected, then moves the calendar to the
					// clicked day.
					for (int ini=0;ini<maxday;ini++){
						if (ini != index && button[ini].getSelection()){
							button[ini].setSelection(false);
						}
					}
					okButton.setEnabled(true);
					setSelected(true, (index + 1));
				}
			});
			FormData dayButtonData = new FormData();
			dayButtonData.bottom = new FormAttachment(0, btnBottom);// top + height.
			dayButtonData.right = new FormAttachment(0,btnRight);	 // left + width.
			dayButtonData.top = new FormAttachment(0, btnTop);		// top
			dayButtonData.left = new FormAttachment(0,  btnLeft);	// left.
			button[i].setLayoutData(dayButtonData);
			
			// Closed days stay visible but disabled, so they cannot be clicked.
			button[i].setEnabled(isDayOpen(findCal));
			
			// The calendar's current day is preselected only if it is open; `selectedIndex` still
			// records its position so the fallback search can start from there.
			if (btnDay == getCalDate()){
				selectedIndex = i;
				if (button[i].getEnabled()){
					button[i].setSelection(true);
					setSelected(true, (selectedIndex + 1));
				}
			}
		}
		
		// Subclass hook, called with the index of the calendar's day whether or not that day is
		// open.
		controlButton(selectedIndex);

		// No open day selected yet: take the nearest open day after, then before.
		if (!isSelected()){
			// Example: if the 9th is closed and the 10th open, the 10th is selected and the
			// calendar's day becomes 10; only when nothing after the 9th is open does the search
			// go backwards.
			for (int i=selectedIndex+1;i<maxday;i++){
				if (button[i].getEnabled()){
					button[i].setSelection(true);
					setSelected(true, (i + 1));
					break;
				}
			}
			if (!isSelected()){
				for (int i=selectedIndex-1;i>=0;i--){
					if (button[i].getEnabled()){
						button[i].setSelection(true);
						setSelected(true, (i + 1));
						break;
					}
				}
			}
		}
		// OK stays disabled when the month has no open day.
		okButton.setEnabled(isSelected());
		
		shell.layout();
	}	
	  
	private void setMonthLabel(){
		SimpleDateFormat formatter = null;
		if (era == YEAR_FORMAT_CHRISTIAN){
			// Same pattern for both eras; the th_TH locale gives Thai month names and a Buddhist
			// year, e.g. 2024 shows as 2567.
			formatter = new SimpleDateFormat("MMMM yyyy", Locale.US);
		} else {
			formatter = new SimpleDateFormat("MMMM yyyy", new Locale("th", "TH"));
		}

		lblMonth.setText(formatter.format(calendar.getTime()));
	}

	private void TimeControl(int TimingType, boolean increasing){
		switch (TimingType) {
			case CHANGING_YEAR: {
				if (increasing){
					// `Calendar.add` clamps the day to the new month's length, e.g. 31 January
					// plus one month gives 29 February 2024, which `setButton` then preselects.
					calendar.add(Calendar.YEAR, 1);
				} else {
					calendar.add(Calendar.YEAR, -1);
				}
				break;
			}
			case CHANGING_MONTH: {
				if (increasing){
					calendar.add(Calendar.MONTH, 1);
				} else {
					calendar.add(Calendar.MONTH, -1);
				}
				break;
			}
		}
		
		// Same refresh sequence as at the end of `createContents`, minus `select`, so a specified
		// selection is applied only when the dialog opens.
		setMonthLabel();
		setButton();
		navigationRangeOpen();
		controlNavigation();
		groupInner.layout();
	}
	/**
	 * Checks whether the given day can be selected.
	 * @param calDate
	 * @return	true if the day is open.
	 */
	private boolean isDayOpen(Calendar calDate){
		boolean open = true;
		// With no flags, every day is open and the subclass `isOpen` is not consulted.
		if (dayCloseType == DAY_CLOSE_NONE){
			return true;
		}
		// Weekend flags close a day immediately, before the range or `isOpen` are checked.
		if (((dayCloseType & DAY_CLOSE_SATURDAY) == DAY_CLOSE_SATURDAY) &&
				(calDate.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)){
			return false;
		}
		if (((dayCloseType & DAY_CLOSE_SUNDAY) == DAY_CLOSE_SUNDAY) &&
				(calDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)){
			return false;
		}
		// The range test ignores the time of day on both sides, so the begin and end days
		// themselves count as open.
		if (((dayCloseType & DAY_CLOSE_RANGEOPEN) == DAY_CLOSE_RANGEOPEN) && 
				(dateOpenBegin != null) && (dateOpenEnd != null)){
			open &= !isBeforeBegin(calDate, true);
			open &= !isAfterEnd(calDate, true);
		}
		// The subclass check is ANDed in only when `useDayClose` is on, which `setDayCloseType`
		// turns on for the extend bit.
		if (isUseDayClose()){
			open &= isOpen(calDate); 
		}
		return open;
	}

	private void select(){
		if (isUseSpecifiedSelection()){
			// Applies only when the specified selection falls in the shown month and year, and
			// only if that day's button is enabled.
			int date = specifiedSelection.get(Calendar.DATE);
			int month = specifiedSelection.get(Calendar.MONTH);
			// The month and the year are compared. The date comes from specifiedSelection,
			// which setSpecifiedSelection stores by reference.
			if (month == getCalMonth() && specifiedSelection.get(Calendar.YEAR) == getCalYear()){
				if (button[date-1].isEnabled()){
					// Leaves exactly the specified day pressed and moves the calendar's day to it,
					// overriding the day chosen by `setButton`.
					for (int i=0;i<getMaxDay();i++){
						button[i].setSelection(i == date-1);
					}
					setSelected(true, date);
				}
			}
		}
	}
	
	/**
	 * Enables or disables the year and month navigation buttons
	 * according to the open range.
	 */
	private void navigationRangeOpen(){
		// Without the range-open bit, this leaves the navigation buttons as they are and
		// `controlNavigation` decides alone.
		if ((getDayCloseType() & DAY_CLOSE_RANGEOPEN) ==  DAY_CLOSE_RANGEOPEN){
			// All three calendars are cut to midnight so the comparisons below compare dates only.
			Calendar cloneBegin = (Calendar) getDateOpenBegin().clone();
			cloneBegin.set(Calendar.HOUR_OF_DAY, 0);
			cloneBegin.set(Calendar.MINUTE, 0);
			cloneBegin.set(Calendar.SECOND, 0);
			cloneBegin.set(Calendar.MILLISECOND, 0); 
			//
			Calendar cloneEnd = (Calendar) getDateOpenEnd().clone();
			cloneEnd.set(Calendar.HOUR_OF_DAY, 0);
			cloneEnd.set(Calendar.MINUTE, 0);
			cloneEnd.set(Calendar.SECOND, 0);
			cloneEnd.set(Calendar.MILLISECOND, 0);
			//
			Calendar cloneNow = (Calendar) calendar.clone();
			cloneNow.set(Calendar.HOUR_OF_DAY, 0);
			cloneNow.set(Calendar.MINUTE, 0);
			cloneNow.set(Calendar.SECOND, 0);
			cloneNow.set(Calendar.MILLISECOND, 0);
			//
			cloneNow.add(Calendar.YEAR, -1);
			btnPreviousYear.setEnabled(!cloneNow.before(cloneBegin));
			cloneNow.add(Calendar.YEAR, 2);
			btnNextYear.setEnabled(!cloneNow.after(cloneEnd));
			cloneNow.add(Calendar.YEAR, -1);
			//
			cloneNow.add(Calendar.MONTH, -1);
			cloneNow.set(Calendar.DATE, cloneNow.getActualMaximum(Calendar.DATE));
			btnPreviousMonth.setEnabled(!cloneNow.before(cloneBegin));
			cloneNow.set(Calendar.DATE, 1);
			cloneNow.add(Calendar.MONTH, 2);
			btnNextMonth.setEnabled(!cloneNow.after(cloneEnd));
		}
	}
	
	/**
	 * Get the day close type in integer.
	 * @return	dayCloseType
	 */
	public int getDayCloseType(){
		return dayCloseType;
	}
	
	/**
	 * Set the day close type in integer.
	 * @param	type 	type of dayClose.
	 * eg.<br>
	 * <code>control.setDayCloseType(1)</code>	- Sunday closed.<br>
	 * <code>control.setDayCloseType(2)</code>	- Saturday closed.<br>
	 * <code>control.setDayCloseType(3)</code>	- Weekend closed.<br>
	 * <code>control.setDayCloseType(8)</code>	- Only Range Open.<br>
	 * <code>control.setDayCloseType(10)</code>	- Range Open & Saturday Close.<br>
	 */
	public void setDayCloseType(int type){
		// Values 0 to 31 are stored as given; anything else keeps only its lowest four bits, e.g.
		// 40 (binary 101000) becomes 8.
		if (type <= MAX_DAY_CLOSE_TYPE && type >= 0){
			dayCloseType = type;
		} else {
			// keep the lowest 4 bits.
			String strTemp = Integer.toBinaryString(type);
			int strLength = strTemp.length();
			dayCloseType = Integer.parseInt(strTemp.substring(strLength-4, strLength), 2);
		}
		
		// Turning on the extend bit (16) also turns on `useDayClose`, so `isDayOpen` then asks the
		// subclass `isOpen` too.
		if (dayCloseType == DAY_CLOSE_NONE){
			setUseDayClose(false);
		}else{
			if ((dayCloseType&DAY_CLOSE_EXTEND) == DAY_CLOSE_EXTEND){
				setUseDayClose(true);
			} else {
				setUseDayClose(false);
			}
		}
	}
	
	/**
	 * Set the open day range.<br>
	 * @param date1
	 * @param date2
	 */
	public void setDayOpenBetween(Date date1, Date date2){
		// Dates are stored in order whatever the argument order; the existing begin and end
		// `Calendar` objects are updated in place rather than replaced.
		if (date2.compareTo(date1) > 0){
			dateOpenBegin.setTime(date1);
			dateOpenEnd.setTime(date2);
		} else {
			dateOpenBegin.setTime(date2);
			dateOpenEnd.setTime(date1);
		}
	}
	
	/**
	 * Return value of format DATE of CALENDAR object
	 * @return
	 */
	public int getType() {
		return type;
	}
	
	public String getTypeString() {
		// Returns an empty string for a type that matches none of the five constants.
		String type = "";
		if (this.type == DATE_FORMAT_SHORTDATE1){
			type = "DATE_FORMAT_SHORTDATE1";
		} else if (this.type == DATE_FORMAT_SHORTDATE2){
			type = "DATE_FORMAT_SHORTDATE2";
		} else if (this.type == DATE_FORMAT_SHORTDATE3){
			type = "DATE_FORMAT_SHORTDATE3";
		} else if (this.type == DATE_FORMAT_SHORTDATE4){
			type = "DATE_FORMAT_SHORTDATE4";
		} else if (this.type == DATE_FORMAT_SHORTDATE5){
			type = "DATE_FORMAT_SHORTDATE5";
		}
		return type;
	}
	
	public void setType(int type) {
		// Values are clamped into the range 1 to 4.
		if (type < DATE_FORMAT_SHORTDATE1){
			type = DATE_FORMAT_SHORTDATE1; 
		} else if (type > DATE_FORMAT_SHORTDATE4){
			type = DATE_FORMAT_SHORTDATE4;
		}
		this.type = type;
	}

	// return day
	public String getDay(){
		// Two-digit day of the month, e.g. "05".
		return StringOperator.fillFront('0', String.valueOf(getCalDate()), 2);
	}
	
	public String getMonth(){
		
		// The calendar month is zero-based, so one is added, e.g. March gives "03".
		return StringOperator.fillFront('0', String.valueOf(getCalMonth()+1), 2);
	}
	
	public String getYear(){
		String s = "";		
		// Types 1 and 3 give the last two digits of the year, e.g. "24"; other types give the full
		// year.
		if (type == DATE_FORMAT_SHORTDATE1 || type == DATE_FORMAT_SHORTDATE3){
			s = String.valueOf(getCalYear()).substring(2, 4);
		} else {
			s = String.valueOf(getCalYear());
		}
		return s;
	}
	
	/**
	 * Return day, month, year as Christian era.
	 * @return  day
	 */
	public int getCalendarDay(){
		return calendar.get(Calendar.DAY_OF_MONTH);
	}
	
	public int getCalendarMonth(){
		// One-based month, unlike `getCalMonth`, which returns the zero-based value.
		return calendar.get(Calendar.MONTH) + 1;
	}
	
	public int getCalendarYear(){
		return calendar.get(Calendar.YEAR);
	}
	
	public Date getDate(){
		return calendar.getTime();
	}
	
	public boolean isUseDayClose() {
		return useDayClose;
	}
	
	/**
	 * Set the date separator.
	 * @param 	date_separator is String value.<br>
	 * for all date format.
	 * <br>eg. "DD/MM/YY"
	 */
	public void setDate_separator(String date_separator) {
		// Null or empty input resets to no separator.
		this.date_separator = "";
		if (date_separator != null && date_separator.length() > 0){
			this.date_separator = date_separator;
		}
	}
	
	/**
	 * Set the time separator.
	 * @param time_separator
	 */
	public void setTime_separator(String time_separator) {
		this.time_separator = "";
		if (time_separator != null && time_separator.length() > 0){
			this.time_separator = time_separator;
		}
	}
	
	public void setTimeEnable(boolean enable){
		// Enabling time also widens the shell and makes results include the time, through
		// `setTimeShow`.
		this.timeEnable = enable;
		setTimeShow(enable);
	}
	
	/**
	 * Use to disable or enable DAY close.
	 * @param	useDayClose is boolean.
	 */
	protected void setUseDayClose(boolean useDayClose) {
		// Turning this on also sets the extend bit in `dayCloseType`, which keeps the flags and
		// the boolean in agreement.
		this.useDayClose = useDayClose;
		if (isUseDayClose()){
			dayCloseType |= DAY_CLOSE_EXTEND;
		}
	}
	
	/**
	 * Used to extend the AND condition of DAY close.<br>
	 * <b>Note!</b>&nbsp;&nbsp;It's not suitable in RANGE OPEN close method.
	 * @param	calDate is Calendar containing the day to check.
	 * @return	true if the day is open.
	 */
	abstract protected boolean isOpen(Calendar calDate);

	/**
	 * Used to enable or disable the navigation buttons along the top line.<br>
	 */
	abstract protected void controlNavigation();
	
	/**
	 * Used to control each day's button.<br>
	 * @param	 dayIndex index of selected day. (if applicable)
	 */
	abstract protected void controlButton(int dayIndex);

	/**
	 * @return true if a day is selected.
	 */
	protected boolean isSelected() {
		return selected;
	}

	/**
	 * @param selected is boolean used to note that object is selected or not.
	 * @param date is day.
	 */
	protected void setSelected(boolean selected, int date) {
		// Selecting moves the calendar to the given day and shows a preview in the title, e.g.
		// "Calendar : 05/03/24"; the shell must already exist.
		this.selected = selected;
		if (isSelected()){
			setCalDate(date);
			shell.setText("Calendar : " + getResult());
		} else {
			shell.setText("Calendar : -");
		}
	}
	
	protected int getCalSecond(){
		return calendar.get(Calendar.SECOND);
	}
	
	protected int getCalMinute(){
		return calendar.get(Calendar.MINUTE);
	}
	
	protected int getCalHours(){
		return calendar.get(Calendar.HOUR_OF_DAY);
	}
	
	protected int getCalDay(){
		return calendar.get(Calendar.DAY_OF_WEEK);
	}
	
	protected int getCalDate(){
		return calendar.get(Calendar.DAY_OF_MONTH);
	}
	
	protected int getCalMonth(){
		return calendar.get(Calendar.MONTH);
	}
	
	protected int getCalYear(){
		return calendar.get(Calendar.YEAR);
	}
	
	protected void setCalSeconds(int seconds){
		calendar.set(Calendar.SECOND, seconds);
	}
	
	protected void setCalMinute(int minute){
		calendar.set(Calendar.MINUTE, minute);
	}
	
	protected void setCalHours(int hours){
		calendar.set(Calendar.HOUR_OF_DAY, hours);
	}
	
	protected void setCalDate(int date){
		calendar.set(Calendar.DAY_OF_MONTH, date);
	}
	
	protected void setCalMonth(int month){
		calendar.set(Calendar.MONTH, month);
	}
	
	protected void setCalYear(int year){
		calendar.set(Calendar.YEAR, year);
	}
	
	/**
	 * 
	 * @param calendar
	 */
	protected void setCalendar(Calendar calendar){
		// Copies the instant, not the object, so later changes to the argument do not affect the
		// dialog.
		this.calendar.setTimeInMillis(calendar.getTimeInMillis());
	}
	
	private boolean isTimeShow() {
		return timeShow;
	}

	private void setTimeShow(boolean enable) {
		this.timeShow = enable;
		// Time returned follows the view, so closing the time panel drops the time from the
		// result.
		timeReturned = enable;
		if (isTimeShow()){
			shellWidth = SHELL_TIME_WIDTH;
			shellHeight = SHELL_TIME_HEIGHT;
		}else{
			shellWidth = SHELL_NOTIME_WIDTH;
			shellHeight = SHELL_NOTIME_HEIGHT;
		}
	}
	
	private int incrementTime(int time, int max){
		// Wraps at the top of the range, e.g. hour 23 with max 24 gives 0 and minute 59 with max
		// 60 gives 0.
		if (time == max-1){
			return 0;
		} else {
			return time+1;
		}
	}

	private int decrementTime(int time, int max){
		// Wraps at the bottom of the range, e.g. 0 with max 60 gives 59.
		if (time == 0){
			return max -1;
		} else {
			return time-1;
		}
	}
	
	private int getTextHour(){
		// Reads fixed positions of "hh:mm:ss"; a blank in the slot would make `Integer.parseInt`
		// throw a `NumberFormatException`, which is why blanks are replaced with 0 first.
		return Integer.parseInt(textTime.getText().substring(0, 2));
	}
	
	private void setTextHour(int hour){
		setTextTime(hour,0,2);
	}
	
	private int getTextMinute(){
		return Integer.parseInt(textTime.getText().substring(3, 5));
	}
	
	private void setTextMinute(int minute){
		setTextTime(minute,3,5);
	}
	
	private int getTextSecond(){
		return Integer.parseInt(textTime.getText().substring(6, 8));
	}
	
	private void setTextSecond(int second){
		setTextTime(second,6,8);
	}
	
	private void setTextTime(int time,int pos1, int pos2){
		// Replaces the characters from `pos1` up to `pos2` with the zero-padded value, e.g. minute
		// 7 on "12:34:56" gives "12:07:56".
		textTime.setText(
				textTime.getText().substring(0,pos1)
				+ StringOperator.fillFront('0',String.valueOf(time), 2)
				+ textTime.getText().substring(pos2));
	} 


	protected Calendar getSpecifiedSelection() {
		return specifiedSelection;
	}

	protected void setSpecifiedSelection(Calendar specifiedSelection) {
		// Stores the caller's object, so later changes to it are seen by `select`.
		this.specifiedSelection = specifiedSelection;
	}

	protected boolean isUseSpecifiedSelection() {
		return useSpecifiedSelection;
	}

	protected void setUseSpecifiedSelection(boolean useSpecifiedSelection) {
		this.useSpecifiedSelection = useSpecifiedSelection;
	}
	
	protected Calendar getDateOpenBegin() {
		return dateOpenBegin;
	}
	
	protected void setDateOpenBegin(Calendar dateOpenBegin) {
		// Replaces the object outright, unlike `setDayOpenBetween`, which updates the existing
		// one.
		this.dateOpenBegin = dateOpenBegin;
	}
	
	protected Calendar getDateOpenEnd() {
		return dateOpenEnd;
	}
	
	protected void setDateOpenEnd(Calendar dateOpenEnd) {
		this.dateOpenEnd = dateOpenEnd;
	}
	
	/**
	 * Checks whether date is before the begin of the open range.
	 * @param date
	 * @param ignoreTime
	 * @return	boolean
	 */
	private boolean isBeforeBegin(Calendar date, boolean ignoreTime){
		// Both dates get the same time of 01:01:01 on clones, so the comparison depends on the
		// date, not on the hour, minute or second of either input.
		Calendar cloneDate = (Calendar)date.clone();
		cloneDate.set(Calendar.HOUR_OF_DAY, 1);
		cloneDate.set(Calendar.MINUTE, 1);
		cloneDate.set(Calendar.SECOND, 1);
		Calendar cloneBegin = (Calendar)dateOpenBegin.clone();
		cloneBegin.set(Calendar.HOUR_OF_DAY, 1);
		cloneBegin.set(Calendar.MINUTE, 1);
		cloneBegin.set(Calendar.SECOND, 1);
		
		long timeDate = cloneDate.getTimeInMillis();
		long timeBegin = cloneBegin.getTimeInMillis();
		String strBegin, strNow;

		if (ignoreTime){
			strBegin = String.valueOf(timeDate); 
			timeDate = Long.parseLong(strBegin.substring(0, strBegin.length() - 4) + "000"); 
			strNow = String.valueOf(timeBegin);
			timeBegin = Long.parseLong(strNow.substring(0, strNow.length() - 4) + "000"); 
		}
		if (timeDate < timeBegin){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Checks whether date is after the end of the open range.
	 * @param date
	 * @param ignoreTime
	 * @return	boolean
	 */
	private boolean isAfterEnd(Calendar date, boolean ignoreTime){
		// Mirrors `isBeforeBegin` against the range end, with the same fixed time applied to
		// clones of both dates.
		Calendar cloneDate = (Calendar)date.clone();
		cloneDate.set(Calendar.HOUR_OF_DAY, 1);
		cloneDate.set(Calendar.MINUTE, 1);
		cloneDate.set(Calendar.SECOND, 1);
		Calendar cloneEnd = (Calendar)dateOpenEnd.clone();
		cloneEnd.set(Calendar.HOUR_OF_DAY, 1);
		cloneEnd.set(Calendar.MINUTE, 1);
		cloneEnd.set(Calendar.SECOND, 1);
		
		long timeDate = cloneDate.getTimeInMillis();
		long timeEnd = cloneEnd.getTimeInMillis();
		String strBegin, strNow;
		
		
		if (ignoreTime){
			strBegin = String.valueOf(timeDate); 
			timeDate = Long.parseLong(strBegin.substring(0, strBegin.length() - 4) + "000"); 
			strNow = String.valueOf(timeEnd);
			timeEnd = Long.parseLong(strNow.substring(0, strNow.length() - 4) + "000"); 
		}
		
		if (timeDate > timeEnd){
			return true;
		}
		
		return false;
	}

}
