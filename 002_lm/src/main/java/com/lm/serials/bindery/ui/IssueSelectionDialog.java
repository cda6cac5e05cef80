/*
 * Loads the issues of one check-in record that are received and have an available copy, shows them
 * in a virtual table, and lets the user pick several of them to bind into one unit. Constructors
 * store the check-in id, unit type and a filter list. open() calls loadData, which fills records
 * and the parallel checked list. It then builds the widgets, may pre-check rows from a suggested
 * bind treatment, and runs the event loop until the shell is disposed. The scale checks the first
 * N rows. The OK button bundles the checked issues into one BindTreatmentTableRecord and hands it
 * to BindingContactInfoDialog.
 */
package com.lm.serials.bindery.ui;

import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.impl.ModelInitializer;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.recordmanager.MarcTagDb;
import com.lm.serials.bindery.impl.BindingWorkflow;
import com.lm.serials.common.BindTreatmentTableRecord;
import com.lm.serials.common.BindingIssueSelectRecord;
import com.lm.serials.common.IssueRecord;
import com.lm.serials.common.SerialUtility;
import com.lm.serials.common.operator.IssueOperator;
import com.lm.serials.holdings.common.IssuePattern;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.marc4j.marc.DataField;

public class IssueSelectionDialog extends Dialog {
	protected Object result;
	protected Shell shell;
	Scale scale;
	Table table;
	Button okButton, cancelButton;
	/**
	 * The first element selects the query in loadData: 0 means no filter, 1 means complete first
	 * levels, 2 means received at least N days ago with N in the second element, and 3 means
	 * matched to received index issues.
	 */
	ArrayList<Integer> filters;
	/**
	 * Index-aligned with checked and with the table rows; addItemToTable always appends to both
	 * together, so row i's check state is checked.get(i).
	 */
	ArrayList<BindingIssueSelectRecord> records;
	ArrayList<Boolean> checked;
	BindTreatmentTableRecord bindTreatRecord = null;
	private int chkinid = -1;
	private char unitType = 'b';
	/**
	 * Stays -1 until addItemToTable finds the check-in row; the OK handler copies it into the new
	 * bind treatment.
	 */
	private int bibid = -1;
	private final IssueOperator issOpt = new IssueOperator(DbConfig.getInstance());
	/**
	 * Kept so the previous enumeration popup can be disposed before a new one is shown.
	 */
	private Menu enumMenu = null;
	private ResourceBundle messages = ResourceBundle.getBundle(
			"com.lm.serials.bindery.message.MessageBindingResources",
			new Locale(Config.getLanguage(), Config.getCountry()));

	/**
	 * Create the dialog.
	 */
	public IssueSelectionDialog(Shell parent, int chkinid, char unitType,
			ArrayList<Integer> filters) {
		// Filters must hold at least one element, and a second one (a day count) when the first is
		// 2; otherwise loadData fails on filters.get.
		super(parent, SWT.APPLICATION_MODAL | SWT.CLOSE);
		setText(messages.getString("dlg.SerialListTitle"));
		this.chkinid = chkinid;
		this.unitType = unitType;
		this.filters = filters;
		records = new ArrayList<BindingIssueSelectRecord>();
		checked = new ArrayList<Boolean>();
		issOpt.setViewmode(1);
	}

	/**
	 * The suggested record supplies the check-in id; the filter is fixed to 0 (no filter), and its
	 * issue ids later pre-check matching rows.
	 */
	public IssueSelectionDialog(Shell parent,
			BindTreatmentTableRecord bindTreatRecord, char unitType) {
		super(parent, SWT.APPLICATION_MODAL | SWT.CLOSE);
		setText(messages.getString("dlg.SerialListTitle"));
		this.chkinid = bindTreatRecord.getChkinid();
		this.unitType = unitType;
		this.bindTreatRecord = bindTreatRecord;
		this.filters = new ArrayList<Integer>();
		filters.add(0);
		records = new ArrayList<BindingIssueSelectRecord>();
		checked = new ArrayList<Boolean>();
		issOpt.setViewmode(1);
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		// loadData must come first because createContents sizes the scale range and the table item
		// count from records.size().
		loadData();
		createContents();
		shell.open();
		shell.layout();
		// Needs the table items created in createContents, so it runs after the widgets exist; it
		// only adds checks and never clears them.
		if (bindTreatRecord != null) {
			updateCheckedBySuggest();
		}

		// Evaluated after any suggested pre-check so OK starts enabled when two or more rows are
		// already checked.
		setElementEnabled();
		Display display = getParent().getDisplay();
		// Standard SWT loop; it ends when the shell closes through Cancel, the window close box,
		// or the contact dialog asking to close.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shell = new Shell(getParent(), getStyle());
		shell.setSize(450, 550);
		shell.setText(getText());
		shell.setLayout(new FormLayout());
		shell.setBackground(Config.getTheme().getBgBase());

		// initial the color and font resource for future use
		Color bg = Config.getTheme().getBgBase();
		Font font = Config.getTheme().getFontText();

		Label amountScaleLabel = new Label(shell, SWT.NONE);
		FormData fd_amountScaleLabel = new FormData();
		fd_amountScaleLabel.top = new FormAttachment(0, 20);
		fd_amountScaleLabel.bottom = new FormAttachment(0, 40);
		fd_amountScaleLabel.left = new FormAttachment(50, -50);
		fd_amountScaleLabel.right = new FormAttachment(50, 50);
		amountScaleLabel.setLayoutData(fd_amountScaleLabel);
		amountScaleLabel.setFont(font);
		amountScaleLabel.setBackground(bg);
		amountScaleLabel.setText(messages.getString("dlg.IssueAmount"));

		scale = new Scale(shell, SWT.NONE);
		FormData fd_slider = new FormData();
		// Attaches the scale to the right of the amount label and stretches it to 10 pixels short
		// of the right edge.
		fd_slider.top = new FormAttachment(amountScaleLabel, -12, SWT.TOP);
		fd_slider.bottom = new FormAttachment(amountScaleLabel, 10, SWT.BOTTOM);
		fd_slider.left = new FormAttachment(amountScaleLabel, 5, SWT.RIGHT);
		fd_slider.right = new FormAttachment(100, -10);
		scale.setLayoutData(fd_slider);
		scale.setFont(font);
		scale.setBackground(bg);
		// The scale value is the number of leading rows to check. For example, with 5 records the
		// range is 1..5, and moving to 3 checks rows 0, 1 and 2. With 0 or 1 record no pair can be
		// formed, so the scale is shown as 0..1 and disabled.
		if (records.size() > 1) {
			scale.setMinimum(1);
			scale.setMaximum(records.size());
		} else {
			// in case there is no or only one record
			scale.setMinimum(0);
			scale.setMaximum(1);
			scale.setEnabled(false);
		}
		scale.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				refresh();
			}
		});

		Label minLabel = new Label(shell, SWT.NONE);
		FormData fd_minLabel = new FormData();
		fd_minLabel.top = new FormAttachment(scale, 2, SWT.BOTTOM);
		fd_minLabel.bottom = new FormAttachment(scale, 17, SWT.BOTTOM);
		fd_minLabel.left = new FormAttachment(scale, 10, SWT.LEFT);
		fd_minLabel.right = new FormAttachment(scale, 25, SWT.LEFT);
		minLabel.setLayoutData(fd_minLabel);
		minLabel.setFont(font);
		minLabel.setBackground(bg);
		// Read back from the scale after its range is set, so the labels match whichever branch
		// above ran.
		minLabel.setText(String.valueOf(scale.getMinimum()));

		Label maxLabel = new Label(shell, SWT.NONE);
		FormData fd_maxLabel = new FormData();
		fd_maxLabel.top = new FormAttachment(scale, 2, SWT.BOTTOM);
		fd_maxLabel.bottom = new FormAttachment(scale, 17, SWT.BOTTOM);
		fd_maxLabel.left = new FormAttachment(scale, -17, SWT.RIGHT);
		fd_maxLabel.right = new FormAttachment(scale, -2, SWT.RIGHT);
		maxLabel.setLayoutData(fd_maxLabel);
		maxLabel.setFont(font);
		maxLabel.setBackground(bg);
		maxLabel.setText(String.valueOf(scale.getMaximum()));

		// VIRTUAL means rows are filled on demand by the set-data listener registered below from
		// the shared records list.
		table = new Table(shell, SWT.READ_ONLY | SWT.VIRTUAL | SWT.FULL_SELECTION
				| SWT.BORDER);
		FormData fd_table = new FormData();
		fd_table.top = new FormAttachment(maxLabel, 10, SWT.BOTTOM);
		fd_table.bottom = new FormAttachment(100, -40);
		fd_table.left = new FormAttachment(0, 10);
		fd_table.right = new FormAttachment(100, -10);
		table.setLayoutData(fd_table);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setFont(font);
		table.setForeground(Config.getTheme().getColorTextNorm());
		table.setBackground(Config.getTheme().getBgTable());
		// Selecting a row does not change checked; it only re-runs the OK enable check.
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setElementEnabled();
			}
		});

		// context menu: shown when right click the table
		final Point mousePos = new Point(0, 0);
		table.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				Point pos = TableOperator.getPosition(table, e);
				mousePos.x = pos.x;
				mousePos.y = pos.y;
			}
		});
		table.addListener(SWT.MenuDetect, new Listener() {
			public void handleEvent(Event event) {
				int selectedIndex = mousePos.y;

				// Only for the enumeration column and a real row: it fetches the full IssueRecord
				// by id and shows its display string as a single popup item at the click point.
				if (mousePos.x == 1 && selectedIndex != -1) {
					// enumeration column should be no.1 column
					IssueRecord issue = ModelDbConnector
							.retrieveIssue(records.get(selectedIndex).getIssueId());
					// Disposing the previous popup keeps repeated right-clicks from leaving stale
					// menus on the shell.
					if (enumMenu != null && !enumMenu.isDisposed()) {
						enumMenu.dispose();
					}
					Menu menu = new Menu(table.getShell(), SWT.POP_UP);
					enumMenu = menu;
					MenuItem item = new MenuItem(menu, SWT.PUSH);
					item.setText(issOpt.getIssueDisplay("", issue, null, null));
					menu.setLocation(event.x, event.y);
					menu.setVisible(true);
				}

			}
		});

		// supply row data to the virtual table
		TableOperator.addListenerSetData(table, records);

		// The column order matters: the menu handler treats column index 1 as the enumeration
		// column.
		TableColumn colTitle = new TableColumn(table, SWT.NONE);
		colTitle.setWidth(120);
		colTitle.setText(messages.getString("Table.Title"));

		TableColumn colEnum = new TableColumn(table, SWT.NONE);
		colEnum.setWidth(150);
		colEnum.setText(messages.getString("Table.Enum"));

		TableColumn colCopyNum = new TableColumn(table, SWT.NONE);
		colCopyNum.setWidth(40);
		colCopyNum.setText(messages.getString("Table.NumCopy"));

		TableColumn colStatus = new TableColumn(table, SWT.CENTER);
		colStatus.setWidth(80);
		colStatus.setText(messages.getString("Table.Status"));

		cancelButton = new Button(shell, SWT.NONE);
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.top = new FormAttachment(100, -30);
		fd_cancelButton.bottom = new FormAttachment(100, -10);
		fd_cancelButton.left = new FormAttachment(100, -70);
		fd_cancelButton.right = new FormAttachment(100, -10);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setFont(font);
		cancelButton.setBackground(bg);
		cancelButton.setText("&Cancel");

		okButton = new Button(shell, SWT.NONE);
		FormData fd_okButton = new FormData();
		fd_okButton.top = new FormAttachment(cancelButton, 0, SWT.TOP);
		fd_okButton.bottom = new FormAttachment(cancelButton, 0, SWT.BOTTOM);
		fd_okButton.left = new FormAttachment(cancelButton, -45, SWT.LEFT);
		fd_okButton.right = new FormAttachment(cancelButton, -5, SWT.LEFT);
		okButton.setLayoutData(fd_okButton);
		okButton.setFont(font);
		okButton.setBackground(bg);
		okButton.setText("&OK");
		okButton.setEnabled(false);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// at least two issues are needed to bind
				if (getTableCheckedCount() > 1) {
					// This local shadows the field, so a suggested record passed to the
					// constructor is never modified. The bundle has one copy, the bibid found in
					// addItemToTable, and the first row's title; every row carries the same title.
					BindTreatmentTableRecord bindTreatRecord = new BindTreatmentTableRecord();
					bindTreatRecord.setBibid(bibid);
					bindTreatRecord.setNum_copy(1);
					bindTreatRecord.setTitle(records.get(0).getTitle());
					ArrayList<Integer> issueids = new ArrayList<Integer>();
					StringBuffer allEnum = new StringBuffer();
					// Collects the ids of checked rows in table order and joins their
					// enumerations, each followed by a space. For example, two rows "v.1" and
					// "v.2" give "v.1 v.2 ".
					for (int i = 0; i < records.size(); i++) {
						if (checked.get(i)) {
							issueids.add(records.get(i).getIssueId());
							allEnum.append(records.get(i).getEnum_chrono() + " ");
						}
					}
					bindTreatRecord.setIssueids(issueids);
					bindTreatRecord.setEnum_chrono(allEnum.toString());
					ArrayList<BindTreatmentTableRecord> bindTreatRecords = new ArrayList<BindTreatmentTableRecord>();
					bindTreatRecords.add(bindTreatRecord);
					// link to next nav button - contact information dialog
					BindingContactInfoDialog dialog = new BindingContactInfoDialog(
							shell);
					// The returned flag decides whether this dialog closes as well; if false, the
					// user stays here and can change the selection.
					boolean neddsToCloseShell = dialog.open(bindTreatRecords,
							2, 'b');
					if (neddsToCloseShell) {
						shell.close();
					}
				}
			}
		});
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});

		// Clearing the count to 0 first drops any existing items, so the table is rebuilt to
		// exactly records.size() rows.
		table.setItemCount(0);
		table.setItemCount(records.size());
	}

	private void refresh() {
		// Re-checks rows from the current scale value, which overrides any earlier suggested or
		// slider checks.
		updateCheckedBySlider(scale.getSelection());
		setElementEnabled();
	}

	/**
	 * Uses List.contains on boxed Integers, so the match is by value; rows whose ids are not in
	 * the suggestion keep their current state.
	 */
	private void updateCheckedBySuggest() {
		ArrayList<Integer> issueids = bindTreatRecord.getIssueids();
		for (int i = 0; i < records.size(); i++) {
			if (issueids.contains(records.get(i).getIssueId())) {
				checked.set(i, true);
				table.getItem(i).setBackground(IssueOperator.colorTOBIND);
			}
		}
	}

	/**
	 * Checks and highlights rows 0..checkCount-1 and clears the rest back to the plain row colour.
	 * For example, with 4 rows and a count of 2, rows 0 and 1 become checked and rows 2 and 3 are
	 * cleared. The scale's maximum equals records.size(), so checkCount never exceeds the row
	 * count.
	 */
	private void updateCheckedBySlider(int checkCount) {
		for (int i = 0; i < checkCount; i++) {
			checked.set(i, true);
			table.getItem(i).setBackground(IssueOperator.colorTOBIND);
		}
		for (int i = checkCount; i < table.getItemCount(); i++) {
			checked.set(i, false);
			table.getItem(i).setBackground(Config.getTheme().getBgRowPlain());
		}
	}

	private void setElementEnabled() {
		// The same "more than one" rule as the OK handler, so the button is enabled only when the
		// handler would act.
		if (getTableCheckedCount() > 1) {
			okButton.setEnabled(true); // enable the OK button
		} else {
			okButton.setEnabled(false); // disable the OK button
		}
	}

	/**
	 * Walks the table item count, which equals checked.size() once createContents has set the
	 * count.
	 */
	private int getTableCheckedCount() {
		int count = 0;
		for (int i = 0; i < table.getItemCount(); i++) {
			if (checked.get(i) == true) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Each filter branch produces a list of IssueRecord that is handed to addItemToTable. A filter
	 * value outside 0–3, or a failed query, leaves the list null or short, and the table then
	 * shows fewer or no rows.
	 */
	private void loadData() {
		// get all issues for the subscription, which has numbers received
		int filter_type = filters.get(0);

		DbParam db = DbConfig.getInstance();
		ArrayList<IssueRecord> issues = null;
		ResultSet rs = null;
		String sql = "";

		// Selects distinct issues of this check-in and unit type that have been received and have
		// at least one copy with status 'a', in issue order.
		if (filter_type == 0) {// no filter
			// get item to bind based on sql
			sql = "select DISTINCT is.* from " + Config.getSchema() + ".checkin ci "
					+ "join " + Config.getSchema() + ".issue is on ci.CHKINID = is.CHKINID "
					+ "AND ci.UNIT_TYPE = is.UNIT_TYPE " 
					+ "join " + Config.getSchema() + ".ISSUECOPY ic on is.ISSUEID = ic.ISSUEID "					
					+ "where ci.CHKINID = " + this.chkinid
					+ " AND ci.UNIT_TYPE = '"
					+ this.unitType
					+ "' AND IS.NUM_RECEIVED > 0 AND ic.STATUS = 'a' order by is.ORDER";
			try {
				rs = db.retrieveResultSet(sql);
				issues = ModelInitializer.setModel(rs,
						IssueRecord.class);
			} catch (Exception e) {
				Logger.getLogger(this.getClass()).error(
						"Error occur while retrieve issues.", e);
			} finally {
				db.releaseStatement(rs);
			}
		} else if (filter_type == 1) {
			// only complete first levels: get marc 853 based on chkinid
			sql = "select MARC_85X from " + Config.getSchema() + ".CHECKIN WHERE CHKINID = "
					+ this.chkinid + " AND UNIT_TYPE = 'b'";
			try {
				rs = db.retrieveResultSet(sql);
				if (rs.next()) {
					String marc853 = rs.getString("MARC_85X");
					// Released early because rs is reassigned to the second query below; the
					// finally block releases that second one.
					db.releaseStatement(rs);

					// extract the first level units.
					IssuePattern pattern = IssuePattern
							.parseIssuePatternFromString(marc853);
					int[] units = pattern.getUnitsPerHigherLevel();
					int firstLvlNum = units[1];

					if (firstLvlNum == 0) {
						// 0, no unit
						issues = null;
					}

					// get item to bind based on sql
					sql = "select DISTINCT is.* from " + Config.getSchema() + ".checkin ci "
							+ "join " + Config.getSchema() + ".issue is on ci.CHKINID = is.CHKINID "
							+ "AND ci.UNIT_TYPE = is.UNIT_TYPE "
							+ "join " + Config.getSchema() + ".ISSUECOPY ic on is.ISSUEID = ic.ISSUEID "
							+ "where ci.CHKINID = " + this.chkinid
							+ " AND ci.UNIT_TYPE = '"
							+ this.unitType
							+ "' AND IS.NUM_RECEIVED > 0 AND ic.STATUS = 'a' order by is.ORDER";
					rs = db.retrieveResultSet(sql);
					issues = ModelInitializer
							.setModel(rs, IssueRecord.class);

					// filter all issue for complete level
					issues = filterForCompleteLevel(issues, firstLvlNum);
				}
			} catch (Exception e) {
				Logger.getLogger(this.getClass()).error(
						"Error occur while retrieve issue data.", e);
			} finally {
				db.releaseStatement(rs);
			}
		} else if (filter_type == 2) {
			// received at least filter_day days ago
			int filter_day = filters.get(1);
			sql = "SELECT DISTINCT IS.* FROM " + Config.getSchema() + ".CHECKIN CI JOIN "
					+ Config.getSchema() + ".ISSUE IS ON CI.CHKINID = IS.CHKINID AND "
					+ "CI.UNIT_TYPE = IS.UNIT_TYPE JOIN " + Config.getSchema()
					+ ".ISSUECOPY IC ON IS.ISSUEID = IC.ISSUEID "
					+ "WHERE CI.UNIT_TYPE = 'b' AND IS.NUM_RECEIVED > 0 AND IC.STATUS = 'a' "
					+ "AND CI.CHKINID = " + this.chkinid + " AND IC.RECEIVED <= (CURRENT_DATE- "
					+ filter_day + " DAY)" + " ORDER BY ORDER";

			try {
				rs = db.retrieveResultSet(sql);
				issues = ModelInitializer.setModel(rs,
						IssueRecord.class);
			} catch (Exception e) {
				Logger.getLogger(this.getClass()).error(
						"Error occur while retrieve issues.", e);
			} finally {
				db.releaseStatement(rs);
			}
		} else if (filter_type == 3) {
			// by index: must match with a index issue.
			ArrayList<IssueRecord> listIssIndex = new ArrayList<IssueRecord>();
			ArrayList<IssueRecord> listIss = new ArrayList<IssueRecord>();
			String sqlIndex = "";

			sql = "SELECT DISTINCT IS.* FROM " + Config.getSchema() + ".CHECKIN CI JOIN "
					+ Config.getSchema() + ".ISSUE IS ON CI.CHKINID = IS.CHKINID AND "
					+ "CI.UNIT_TYPE = IS.UNIT_TYPE JOIN " + Config.getSchema()
					+ ".ISSUECOPY IC ON IS.ISSUEID = IC.ISSUEID "
					+ "WHERE CI.UNIT_TYPE = 'b' AND IS.NUM_RECEIVED > 0 AND IC.STATUS = 'a' "
					+ "AND CI.CHKINID = " + this.chkinid + " ORDER BY ORDER";

			try {
				rs = db.retrieveResultSet(sql);
				listIss = ModelInitializer.setModel(rs,
						IssueRecord.class);
			} catch (Exception e) {
				Logger.getLogger(this.getClass()).error(
						"Error occur while retrieve issues.", e);
			} finally {
				db.releaseStatement(rs);
			}

			// Get Received index items
			sqlIndex = "SELECT * FROM " + Config.getSchema()
					+ ".ISSUE WHERE UNIT_TYPE='i' " + "AND CHKINID="
					+ this.chkinid + " AND NUM_RECEIVED > 0 ORDER BY ORDER";

			try {
				rs = db.retrieveResultSet(sqlIndex);
				listIssIndex = ModelInitializer
						.setModel(rs, IssueRecord.class);
			} catch (Exception e) {
				Logger.getLogger(this.getClass()).error(
						"Error occur while retrieve issues.", e);
			} finally {
				db.releaseStatement(rs);
			}

			// build issue list, the subfiled_a in issue table match with the
			// index
			issues = new ArrayList<IssueRecord>();
			for (int i = 0; i < listIssIndex.size(); i++) {
				String sfaIndex = getSubfieldAFromIndex(listIssIndex.get(i));

				// find item from issue list according to subfiled_a
				for (int j = 0; j < listIss.size(); j++) {
					String sfaIss = getSubfieldAFromIndex(listIss.get(j));

					if (sfaIss.equals(sfaIndex)) {
						issues.add(listIss.get(j));
					}
				}
			}
		}

		addItemToTable(issues);
	}

	/**
	 * Builds the 86x field with the tag that SerialUtility picks for the issue's unit type, using
	 * the stored 86x data, and returns its subfield a. loadData calls it for both index and
	 * regular issues.
	 */
	private String getSubfieldAFromIndex(IssueRecord issue) {
		String sfa = "";
		DataField df = MarcTagDb.prepareDataField(
				SerialUtility.getTag86xByUnitType(issue.getUnit_type()), ' ',
				' ', issue.getMarc_86x());
		MarcTagDb marc = new MarcTagDb(df);
		sfa = marc.getData("a");
		return sfa;
	}

	/**
	 * Groups adjacent issues that share the same 863 subfield a, relying on the input already
	 * being in issue order, and keeps only groups of exactly firstLvlNum issues. For example, with
	 * firstLvlNum 4, groups of sizes 4, 3 and 4 yield the first and third groups. Equal values
	 * that are not adjacent form separate groups.
	 */
	private ArrayList<IssueRecord> filterForCompleteLevel(
			ArrayList<IssueRecord> issues, int firstLvlNum) {
		ArrayList<IssueRecord> filtered = new ArrayList<IssueRecord>();
		ArrayList<ArrayList<IssueRecord>> groups = new ArrayList<ArrayList<IssueRecord>>();
		String cur_firstLvl = "";
		int groupIndex = -1;

		// seperate all the items into groups by first level value
		for (int i = 0; i < issues.size(); i++) {
			DataField df = MarcTagDb.prepareDataField("863", ' ', ' ',
					issues.get(i).getMarc_86x());
			MarcTagDb marc = new MarcTagDb(df);
			String firstLvl = marc.getData("a");
			if (!cur_firstLvl.equals(firstLvl)) {
				// add a new group
				ArrayList<IssueRecord> group = new ArrayList<IssueRecord>();
				groups.add(group);
				cur_firstLvl = firstLvl;
				groupIndex++;
			}
			groups.get(groupIndex).add(issues.get(i));
		}

		for (int i = 0; i < groups.size(); i++) {
			if (groups.get(i).size() == firstLvlNum) {
				filtered.addAll(groups.get(i));
			}
		}

		return filtered;
	}

	/**
	 * A null list adds nothing. Otherwise it looks up the check-in's BIBID once, stores it in
	 * bibid for the OK handler, and fetches the title only if a BIBID was found.
	 */
	private void addItemToTable(ArrayList<IssueRecord> issues) {
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		if (issues != null) {
			try {
				String sql = "select BIBID from " + Config.getSchema()
						+ ".CHECKIN where CHKINID = " + chkinid
						+ " AND UNIT_TYPE = '" + unitType + "'";
				rs = db.retrieveResultSet(sql);
				String title = "";
				if (rs.next()) {
					bibid = rs.getInt("BIBID");
				}
				db.releaseStatement(rs);

				if (bibid != -1) {
					title = BindingWorkflow.retrieveTitle(bibid);
				}

				// For each issue it counts copies with status 'a' and appends a row record
				// together with a false checked entry. An exception part-way through keeps the
				// rows added so far, still paired with their checked entries.
				for (int i = 0; i < issues.size(); i++) {
					sql = "select count(ISSUECOPYID) NUMPOCY from " + Config.getSchema()
							+ ".ISSUECOPY where ISSUEID = "
							+ issues.get(i).getIssueid() + " AND STATUS = 'a'";
					rs = db.retrieveResultSet(sql);
					// Stays -1 if the count query returns no row.
					int num_copy = -1;
					if (rs.next()) {
						num_copy = rs.getInt("NUMPOCY");
					}
					db.releaseStatement(rs);

					BindingIssueSelectRecord rec = new BindingIssueSelectRecord();
					rec.setIssueId(issues.get(i).getIssueid());
					rec.setTitle(title);
					rec.setEnum_chrono(issues.get(i).getNormEnum());
					rec.setStatus('a');
					rec.setNum_copy(num_copy);
					records.add(rec);
					checked.add(false);
				}
			} catch (Exception e) {
				Logger.getLogger(this.getClass()).error(
						"Error occur while retrieve issuecopy.", e);
			} finally {
				db.releaseStatement(rs);
			}
		}
	}
}
