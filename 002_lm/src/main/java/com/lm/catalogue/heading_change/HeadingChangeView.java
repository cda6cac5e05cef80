/*
 * Builds a report form for heading changes and runs the report queries. The user picks report
 * kinds, entry-date options and four filters (branch, change type, function, staff), each shown as
 * a pair of Available and Used lists. The constructor fills the code maps and calls
 * createContents, which lays out the widgets, runs setDefault to load fixed choices and call
 * refresh for branches and staff, and only then attaches listeners. Every filter map is keyed by
 * the exact text shown in its lists, so createReport turns each Used item back into a database
 * code through it. createReport validates the form, runs one heading query per chosen heading type
 * and one record query per heading row, and passes the collected records to HeadingChangeDialog.
 */
package com.lm.catalogue.heading_change;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.HeadingChangeOperator;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmetadata.BranchAndLocation;
import com.lm.management.admin.model.BranchRow;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

class HeadingChangeView extends Composite
{
	/**
	 * Localised text taken from HeadingChangeController. setDefault uses the same strings both as
	 * list items and as filter-map keys.
	 */
	private ResourceBundle messages;
	/**
	 * Static, so one DbParam from DbConfig serves every instance. refresh and createReport run all
	 * their SQL through it and release each ResultSet through it.
	 */
	private static DbParam db=DbConfig.getInstance();
	/**
	 * Maps each branch name shown in the branch lists to its branch id. refresh fills it in the
	 * current language, and createReport reads it for the BRANCHID IN clause.
	 */
	private Map<String,String> filterBranch = new HashMap<String,String>();
	/**
	 * Maps each change-type label to a heading code a, s or t, the same codes used as headType
	 * keys. setDefault fills it once, and refresh never clears it.
	 */
	private Map 			filterChangeType = new HashMap();
	/**
	 * Maps each function label to the string form of a HeadingChangeOperator change-source
	 * constant, which is compared against CHG_BY. setDefault fills it once.
	 */
	private Map				filterFunction = new HashMap();
	/**
	 * Maps "FNAME LNAME", as shown in the staff lists, to STAFFID. Each refresh rebuilds it.
	 */
	private Map<String,String> filterStaff = new HashMap<String,String>();
	/**
	 * Each filter has an Available list on the left and a Used list on the right. createReport
	 * reads only the Used lists, and moving items never touches the maps, so an item keeps its key
	 * in whichever list it sits.
	 */
	private List	lstBranchAvailable;
	private List	lstBranchUsed;
	private List	lstChangeTypeAvailable;
	private List	lstChangeTypeUsed;
	private List	lstFunctionAvailable;
	private List	lstFunctionUsed;
	private List	lstStaffAvailable;
	private List	lstStaffUsed;
	/**
	 * Each filter has four buttons labelled <<, <, > and >>: remove all, remove selected, add
	 * selected and add all.
	 */
	private Button btnBranchRemoveAll;
	private Button	btnBranchRemove;
	private Button	btnBranchAdd;
	private Button	btnBranchAddAll;
	private Button	btnChangeTypeRemoveAll;
	private Button	btnChangeTypeRemove;
	private Button	btnChangeTypeAdd;
	private Button	btnChangeTypeAddAll;
	private Button	btnFunctionRemoveAll;
	private Button	btnFunctionRemove;
	private Button	btnFunctionAdd;
	private Button	btnFunctionAddAll;
	private Button	btnStaffRemoveAll;
	private Button	btnStaffRemove;
	private Button	btnStaffAdd;
	private Button	btnStaffAddAll;

	private Button btnCreateReport;
	private Button btnRefresh;

	/**
	 * chkHeadFirst alone keeps rows with COUNT above zero, and chkBlindRef alone keeps rows with
	 * COUNT zero. Checking both adds no COUNT condition, and checking neither blocks the report.
	 */
	private Button chkHeadFirst;
	private Button chkBlindRef;
	/**
	 * chkLimitDate enables the two date boxes and adds a catalogue-date range to each record
	 * query.
	 */
	private Button chkLimitDate;
	
	/**
	 * Selectors passed to the four move methods. Any other value falls through to the staff lists.
	 */
	private static final char LIST_BRANCH		='b';
	private static final char LIST_CHANGE_TYPE	='c';
	private static final char LIST_FUNCTION		='f';
	private static final char LIST_STAFF		='s';
	
	/**
	 * Maps heading code to heading name. The name is both the suffix of the COUNT and IDX table
	 * names and the text shown in each entry, and the keys drive the per-type loop in
	 * createReport.
	 */
	private Map	headType=new HashMap();
	/**
	 * Maps REC_TYPE code to record kind. The kind prefixes the BASE and TAG table names and picks
	 * the date column: UPDATED for AUTH, CAT_DATE for BIB.
	 */
	private Map	recType=new HashMap();
	/**
	 * Maps the CHG_BY value, as a string, to the module name written into each record.
	 */
	private Map	chgBy=new HashMap();
	
	/**
	 * When checked, records whose catalogue date column is null are dropped. When unchecked under
	 * a date limit, null-dated records still pass the range.
	 */
	private Button chkExcludeNoCat;;
	/**
	 * Entry-date bounds, parsed with pattern yyyy-MM-dd. They stay disabled until chkLimitDate is
	 * checked.
	 */
	private Text txtEntryDateStart;
	private Text txtEntryDateEnd;
	
	/**
	 * Create the composite
	 * @param parent
	 * @param hcController
	 */
	HeadingChangeView(Composite parent, HeadingChangeController hcController)
	{
		super (parent, SWT.NONE);
		// messages must be set before createContents, which reads every label and list choice from
		// it.
		messages = HeadingChangeController.getMessages();
		this.headType.put("a", "AUTHOR");
		this.headType.put("s", "SUBJECT");
		this.headType.put("t", "TITLE");
		
		this.recType.put("a","AUTH");
		this.recType.put("b","BIB");
		
		// Keys are the constants turned into strings, so lookups with rs1.getString("CHG_BY") in
		// createReport can find them.
		this.chgBy.put(""+HeadingChangeOperator.CHANGE_FROM_CREATE,"Create Record");
		this.chgBy.put(""+HeadingChangeOperator.CHANGE_FROM_EDIT,"Edit Record");
		this.chgBy.put(""+HeadingChangeOperator.CHANGE_FROM_GLOBAL,"Global Update");
		this.chgBy.put(""+HeadingChangeOperator.CHANGE_FROM_IMPORT,"Import");
		// createContents ends by loading branches and staff from the database, so a connection
		// must be available when the view is built.
		createContents();
		
	}
	/**
	 * Create contents of the window
	 */
	private void createContents()
	{

		DialogOperator.resetObjectCount();
		setBackground(Config.getTheme().getBgBase());
		// Every child is placed by FormData attachments, each a percentage of the parent plus a
		// pixel offset, with 5-pixel spacing and margins.
		final FormLayout formLayout = new FormLayout();
		formLayout.spacing = 5;
		formLayout.marginWidth = 5;
		formLayout.marginHeight = 5;
		setLayout(formLayout);
		
		
		
		
		final Group grpReportType = new Group(this, SWT.NONE);
		final FormData fd_grpReportType = new FormData();
		fd_grpReportType.left = new FormAttachment(0, 5);
		// The report-type group ends 25 px short of the middle, and the options group starts 25 px
		// past it, leaving a 50 px gap between them.
		fd_grpReportType.right = new FormAttachment(50,-25);
		fd_grpReportType.top = new FormAttachment(0, 5);

		grpReportType.setLayoutData(fd_grpReportType);
		grpReportType.setLayout(new FormLayout());
		
		chkHeadFirst=new Button(grpReportType,SWT.CHECK);
		final FormData fd_headFirst = new FormData();
		fd_headFirst.top = new FormAttachment(0, 5);
		fd_headFirst.left = new FormAttachment(0, 5);
		fd_headFirst.right = new FormAttachment(100, -5);
		chkHeadFirst.setLayoutData(fd_headFirst);
			
		chkBlindRef=new Button(grpReportType,SWT.CHECK);
		final FormData fd_blindRef = new FormData();
		fd_blindRef.top = new FormAttachment(chkHeadFirst, 5, SWT.BOTTOM);
		fd_blindRef.left = new FormAttachment(0, 5);
		fd_blindRef.right = new FormAttachment(100, -5);
		chkBlindRef.setLayoutData(fd_blindRef);
			
		
		final Group grpReportOption = new Group(this, SWT.NONE);
		final FormData fd_grpReportOption = new FormData();
		fd_grpReportOption.right = new FormAttachment(100, -5);
		// Top-aligned with the report-type group so both groups sit on one row.
		fd_grpReportOption.top = new FormAttachment(grpReportType, 0, SWT.TOP);
		fd_grpReportOption.left = new FormAttachment(50, 25);
		grpReportOption.setLayoutData(fd_grpReportOption);
		grpReportOption.setLayout(new FormLayout());
		
			chkExcludeNoCat = new Button(grpReportOption, SWT.CHECK);
			final FormData fd_chkExcludeNoCat = new FormData();
			// The right edge stops 189 px short of the group's right side, leaving room for
			// chkLimitDate, which attaches to its right.
			fd_chkExcludeNoCat.right = new FormAttachment(100, -189);
			fd_chkExcludeNoCat.top = new FormAttachment(0, 5);
			fd_chkExcludeNoCat.left = new FormAttachment(0, 5);
			chkExcludeNoCat.setLayoutData(fd_chkExcludeNoCat);
			
			chkLimitDate = new Button(grpReportOption, SWT.CHECK);
			final FormData fd_chkLimitDate = new FormData();
			fd_chkLimitDate.top = new FormAttachment(0, 5);
			fd_chkLimitDate.left = new FormAttachment(chkExcludeNoCat, 5, SWT.RIGHT);
			chkLimitDate.setLayoutData(fd_chkLimitDate);
			
			// Date labels run from 5 to 100 px and text boxes from 105 px to the right edge, so
			// labels and boxes line up in two columns.
			final Label labEntryDateStart = new Label(grpReportOption, SWT.NONE);
			final FormData fd_labEntryDateStart = new FormData();
			fd_labEntryDateStart.top = new FormAttachment(chkLimitDate, 5, SWT.BOTTOM);
			fd_labEntryDateStart.left = new FormAttachment(0, 5);
			fd_labEntryDateStart.right = new FormAttachment(0, 100);
			labEntryDateStart.setLayoutData(fd_labEntryDateStart);
			
			txtEntryDateStart = new Text(grpReportOption, SWT.BORDER);
			final FormData fd_txtEntryDateStart = new FormData();
			fd_txtEntryDateStart.top = new FormAttachment(chkLimitDate, 5, SWT.BOTTOM);
			fd_txtEntryDateStart.left = new FormAttachment(0, 105);
			fd_txtEntryDateStart.right = new FormAttachment(100, -5);
			txtEntryDateStart.setLayoutData(fd_txtEntryDateStart);
				
			final Label labEntryDateEnd = new Label(grpReportOption, SWT.NONE);
			final FormData fd_labEntryDateEnd = new FormData();
			fd_labEntryDateEnd.top = new FormAttachment(txtEntryDateStart, 5, SWT.BOTTOM);
			fd_labEntryDateEnd.left = new FormAttachment(0, 5);
			fd_labEntryDateEnd.right = new FormAttachment(0, 100);
			labEntryDateEnd.setLayoutData(fd_labEntryDateEnd);
			
			txtEntryDateEnd = new Text(grpReportOption, SWT.BORDER);
			final FormData fd_txtEntryDateEnd = new FormData();
			fd_txtEntryDateEnd.top = new FormAttachment(txtEntryDateStart, 5, SWT.BOTTOM);
			fd_txtEntryDateEnd.left = new FormAttachment(0, 105);
			fd_txtEntryDateEnd.right = new FormAttachment(100, -5);
			txtEntryDateEnd.setLayoutData(fd_txtEntryDateEnd);
			

		final Group grpFilterOption = new Group(this, SWT.NONE);
			FormData fd_grpFilterOption = new FormData();
			fd_grpFilterOption.left = new FormAttachment(0, 5);
			fd_grpFilterOption.top = new FormAttachment(grpReportOption, 5, SWT.BOTTOM);
			// Top is 5 px and bottom 520 px below the options group, so the filter group is a
			// fixed 515 px tall whatever the window size.
			fd_grpFilterOption.bottom = new FormAttachment(grpReportOption, 520, SWT.BOTTOM);
			fd_grpFilterOption.right = new FormAttachment(100, -5);
			grpFilterOption.setLayoutData(fd_grpFilterOption);
			grpFilterOption.setLayout(new FormLayout());
			
			btnCreateReport = new Button(this, SWT.FLAT);

			final FormData fd_btnCreateReport = new FormData();
			// 150 by 24 px, anchored 5 px from the composite's bottom-right corner, independent of
			// the groups above.
			fd_btnCreateReport.top = new FormAttachment(100, -29);
			fd_btnCreateReport.left = new FormAttachment(100, -155);
			fd_btnCreateReport.right = new FormAttachment(100, -5);
			fd_btnCreateReport.bottom = new FormAttachment(100, -5);
			btnCreateReport.setLayoutData(fd_btnCreateReport);
			
			btnRefresh = new Button(this, SWT.FLAT);
			final FormData fd_btnRefresh = new FormData();
			fd_btnRefresh.top = new FormAttachment(100, -29);
			// Same 150 by 24 px size, placed 5 px left of the Create Report button.
			fd_btnRefresh.left = new FormAttachment(btnCreateReport, -155, SWT.LEFT);
			fd_btnRefresh.right = new FormAttachment(btnCreateReport, -5, SWT.LEFT);
			fd_btnRefresh.bottom = new FormAttachment(100, -5);
			btnRefresh.setLayoutData(fd_btnRefresh);
				
			final Label labBranch = new Label(grpFilterOption, SWT.NONE);
			final FormData fd_labBranch = new FormData();
			fd_labBranch.top = new FormAttachment(0, 5);
			fd_labBranch.left = new FormAttachment(0, 5);
			fd_labBranch.right = new FormAttachment(100, -5);
			labBranch.setLayoutData(fd_labBranch);
			
			
			
			// Each picker repeats one pattern: a 40 px wide column (50% plus or minus 20 px) of
			// four 24 px buttons, the first starting 5 px under the label.
			btnBranchRemoveAll = new Button(grpFilterOption, SWT.FLAT);
			FormData fd_btnBranchRemoveAll = new FormData();
			fd_btnBranchRemoveAll.top = new FormAttachment(labBranch, 5, SWT.BOTTOM);
			fd_btnBranchRemoveAll.bottom = new FormAttachment(labBranch, 29, SWT.BOTTOM);
			fd_btnBranchRemoveAll.left = new FormAttachment(50, -20);
			fd_btnBranchRemoveAll.right = new FormAttachment(50, 20);
			btnBranchRemoveAll.setLayoutData(fd_btnBranchRemoveAll);
			
			btnBranchRemove = new Button(grpFilterOption, SWT.FLAT);
			FormData fd_btnBranchRemove = new FormData();
			fd_btnBranchRemove.top = new FormAttachment(btnBranchRemoveAll, 0, SWT.BOTTOM);
			fd_btnBranchRemove.bottom = new FormAttachment(btnBranchRemoveAll, 24, SWT.BOTTOM);
			fd_btnBranchRemove.left = new FormAttachment(50, -20);
			fd_btnBranchRemove.right = new FormAttachment(50, 20);
			btnBranchRemove.setLayoutData(fd_btnBranchRemove);
			
			btnBranchAdd = new Button(grpFilterOption, SWT.FLAT);
			FormData fd_btnBranchAdd = new FormData();
			fd_btnBranchAdd.top = new FormAttachment(btnBranchRemove, 0, SWT.BOTTOM);
			fd_btnBranchAdd.bottom = new FormAttachment(btnBranchRemove, 24, SWT.BOTTOM);
			fd_btnBranchAdd.left = new FormAttachment(50, -20);
			fd_btnBranchAdd.right = new FormAttachment(50, 20);
			btnBranchAdd.setLayoutData(fd_btnBranchAdd);
			
			btnBranchAddAll = new Button(grpFilterOption, SWT.FLAT);
			FormData fd_btnBranchAddAll = new FormData();
			fd_btnBranchAddAll.top = new FormAttachment(btnBranchAdd, 0, SWT.BOTTOM);
			fd_btnBranchAddAll.bottom = new FormAttachment(btnBranchAdd, 24, SWT.BOTTOM);
			fd_btnBranchAddAll.left = new FormAttachment(50, -20);
			fd_btnBranchAddAll.right = new FormAttachment(50, 20);
			btnBranchAddAll.setLayoutData(fd_btnBranchAddAll);
			
			
			// Lists span from the first button's top to the fourth button's bottom, so each is 4 ×
			// 24 = 96 px tall. Their inner edges at 50% ∓ 25 px leave 5 px between each list and
			// the button column.
			lstBranchAvailable = new List(grpFilterOption, SWT.V_SCROLL|SWT.BORDER);
			FormData fd_lstBranchAvailable = new FormData();
			fd_lstBranchAvailable.top = new FormAttachment(btnBranchRemoveAll, 0, SWT.TOP);
			fd_lstBranchAvailable.left = new FormAttachment(0, 5);
			fd_lstBranchAvailable.right = new FormAttachment(50, -25);
			fd_lstBranchAvailable.bottom = new FormAttachment(btnBranchAddAll, 0, SWT.BOTTOM);
			lstBranchAvailable.setLayoutData(fd_lstBranchAvailable);
			
			lstBranchUsed = new List(grpFilterOption, SWT.V_SCROLL|SWT.BORDER);
			FormData fd_lstBranchUsed = new FormData();
			fd_lstBranchUsed.top = new FormAttachment(btnBranchRemoveAll, 0, SWT.TOP);
			fd_lstBranchUsed.left = new FormAttachment(50, 25);
			fd_lstBranchUsed.right = new FormAttachment(100, -5);
			fd_lstBranchUsed.bottom = new FormAttachment(btnBranchAddAll, 0, SWT.BOTTOM);
			lstBranchUsed.setLayoutData(fd_lstBranchUsed);


			
			final Label labChangeType = new Label(grpFilterOption, SWT.NONE);
			final FormData fd_labChangeType = new FormData();
			// Each following label attaches 5 px below the previous Used list, which stacks the
			// four pickers vertically.
			fd_labChangeType.top = new FormAttachment(lstBranchUsed, 5, SWT.BOTTOM);
			fd_labChangeType.left = new FormAttachment(0, 5);
			fd_labChangeType.right = new FormAttachment(100, -5);
			labChangeType.setLayoutData(fd_labChangeType);
			
			
			
			btnChangeTypeRemoveAll = new Button(grpFilterOption, SWT.FLAT);
			FormData fd_btnChangeTypeRemoveAll = new FormData();
			fd_btnChangeTypeRemoveAll.top = new FormAttachment(labChangeType, 5, SWT.BOTTOM);
			fd_btnChangeTypeRemoveAll.bottom = new FormAttachment(labChangeType, 29, SWT.BOTTOM);
			fd_btnChangeTypeRemoveAll.left = new FormAttachment(50, -20);
			fd_btnChangeTypeRemoveAll.right = new FormAttachment(50, 20);
			btnChangeTypeRemoveAll.setLayoutData(fd_btnChangeTypeRemoveAll);
			
			btnChangeTypeRemove = new Button(grpFilterOption, SWT.FLAT);
			FormData fd_btnChangeTypeRemove = new FormData();
			fd_btnChangeTypeRemove.top = new FormAttachment(btnChangeTypeRemoveAll, 0, SWT.BOTTOM);
			fd_btnChangeTypeRemove.bottom = new FormAttachment(btnChangeTypeRemoveAll, 24, SWT.BOTTOM);
			fd_btnChangeTypeRemove.left = new FormAttachment(50, -20);
			fd_btnChangeTypeRemove.right = new FormAttachment(50, 20);
			btnChangeTypeRemove.setLayoutData(fd_btnChangeTypeRemove);
			
			btnChangeTypeAdd = new Button(grpFilterOption, SWT.FLAT);
			FormData fd_btnChangeTypeAdd = new FormData();
			fd_btnChangeTypeAdd.top = new FormAttachment(btnChangeTypeRemove, 0, SWT.BOTTOM);
			fd_btnChangeTypeAdd.bottom = new FormAttachment(btnChangeTypeRemove, 24, SWT.BOTTOM);
			fd_btnChangeTypeAdd.left = new FormAttachment(50, -20);
			fd_btnChangeTypeAdd.right = new FormAttachment(50, 20);
			btnChangeTypeAdd.setLayoutData(fd_btnChangeTypeAdd);

			
			btnChangeTypeAddAll = new Button(grpFilterOption, SWT.FLAT);
			FormData fd_btnChangeTypeAddAll = new FormData();
			fd_btnChangeTypeAddAll.top = new FormAttachment(btnChangeTypeAdd, 0, SWT.BOTTOM);
			fd_btnChangeTypeAddAll.bottom = new FormAttachment(btnChangeTypeAdd, 24, SWT.BOTTOM);
			fd_btnChangeTypeAddAll.left = new FormAttachment(50, -20);
			fd_btnChangeTypeAddAll.right = new FormAttachment(50, 20);
			btnChangeTypeAddAll.setLayoutData(fd_btnChangeTypeAddAll);
			
			
			lstChangeTypeAvailable = new List(grpFilterOption, SWT.V_SCROLL|SWT.BORDER);
			FormData fd_lstChangeTypeAvailable = new FormData();
			fd_lstChangeTypeAvailable.top = new FormAttachment(btnChangeTypeRemoveAll, 0, SWT.TOP);
			fd_lstChangeTypeAvailable.left = new FormAttachment(0, 5);
			fd_lstChangeTypeAvailable.right = new FormAttachment(50, -25);
			fd_lstChangeTypeAvailable.bottom = new FormAttachment(btnChangeTypeAddAll, 0, SWT.BOTTOM);
			lstChangeTypeAvailable.setLayoutData(fd_lstChangeTypeAvailable);
			
			lstChangeTypeUsed = new List(grpFilterOption, SWT.V_SCROLL|SWT.BORDER);
			FormData fd_lstChangeTypeUsed = new FormData();
			fd_lstChangeTypeUsed.top = new FormAttachment(btnChangeTypeRemoveAll, 0, SWT.TOP);
			fd_lstChangeTypeUsed.left = new FormAttachment(50, 25);
			fd_lstChangeTypeUsed.right = new FormAttachment(100, -5);
			fd_lstChangeTypeUsed.bottom = new FormAttachment(btnChangeTypeAddAll, 0, SWT.BOTTOM);
			lstChangeTypeUsed.setLayoutData(fd_lstChangeTypeUsed);
			
			
			
			final Label labFunction = new Label(grpFilterOption, SWT.NONE);
			final FormData fd_labFunction = new FormData();
			fd_labFunction.top = new FormAttachment(lstChangeTypeUsed, 5, SWT.BOTTOM);
			fd_labFunction.left = new FormAttachment(0, 5);
			fd_labFunction.right = new FormAttachment(100, -5);
			labFunction.setLayoutData(fd_labFunction);
			
			
			
			btnFunctionRemoveAll = new Button(grpFilterOption, SWT.FLAT);
			FormData fd_btnFunctionRemoveAll = new FormData();
			fd_btnFunctionRemoveAll.top = new FormAttachment(labFunction, 5, SWT.BOTTOM);
			fd_btnFunctionRemoveAll.bottom = new FormAttachment(labFunction, 29, SWT.BOTTOM);
			fd_btnFunctionRemoveAll.left = new FormAttachment(50, -20);
			fd_btnFunctionRemoveAll.right = new FormAttachment(50, 20);
			btnFunctionRemoveAll.setLayoutData(fd_btnFunctionRemoveAll);
			
			btnFunctionRemove = new Button(grpFilterOption, SWT.FLAT);
			FormData fd_btnFunctionRemove = new FormData();
			fd_btnFunctionRemove.top = new FormAttachment(btnFunctionRemoveAll, 0, SWT.BOTTOM);
			fd_btnFunctionRemove.bottom = new FormAttachment(btnFunctionRemoveAll, 24, SWT.BOTTOM);
			fd_btnFunctionRemove.left = new FormAttachment(50, -20);
			fd_btnFunctionRemove.right = new FormAttachment(50, 20);
			btnFunctionRemove.setLayoutData(fd_btnFunctionRemove);
			
			btnFunctionAdd = new Button(grpFilterOption, SWT.FLAT);
			FormData fd_btnFunctionAdd = new FormData();
			fd_btnFunctionAdd.top = new FormAttachment(btnFunctionRemove, 0, SWT.BOTTOM);
			fd_btnFunctionAdd.bottom = new FormAttachment(btnFunctionRemove, 24, SWT.BOTTOM);
			fd_btnFunctionAdd.left = new FormAttachment(50, -20);
			fd_btnFunctionAdd.right = new FormAttachment(50, 20);
			btnFunctionAdd.setLayoutData(fd_btnFunctionAdd);
			
			btnFunctionAddAll = new Button(grpFilterOption, SWT.FLAT);
			FormData fd_btnFunctionAddAll = new FormData();
			fd_btnFunctionAddAll.top = new FormAttachment(btnFunctionAdd, 0, SWT.BOTTOM);
			fd_btnFunctionAddAll.bottom = new FormAttachment(btnFunctionAdd, 24, SWT.BOTTOM);
			fd_btnFunctionAddAll.left = new FormAttachment(50, -20);
			fd_btnFunctionAddAll.right = new FormAttachment(50, 20);
			btnFunctionAddAll.setLayoutData(fd_btnFunctionAddAll);
			
			
			lstFunctionAvailable = new List(grpFilterOption, SWT.V_SCROLL|SWT.BORDER);
			FormData fd_lstFunctionAvailable = new FormData();
			fd_lstFunctionAvailable.top = new FormAttachment(btnFunctionRemoveAll, 0, SWT.TOP);
			fd_lstFunctionAvailable.left = new FormAttachment(0, 5);
			fd_lstFunctionAvailable.right = new FormAttachment(50, -25);
			fd_lstFunctionAvailable.bottom = new FormAttachment(btnFunctionAddAll, 0, SWT.BOTTOM);
			lstFunctionAvailable.setLayoutData(fd_lstFunctionAvailable);
			
			lstFunctionUsed = new List(grpFilterOption, SWT.V_SCROLL|SWT.BORDER);
			FormData fd_lstFunctionUsed = new FormData();
			fd_lstFunctionUsed.top = new FormAttachment(btnFunctionRemoveAll, 0, SWT.TOP);
			fd_lstFunctionUsed.left = new FormAttachment(50, 25);
			fd_lstFunctionUsed.right = new FormAttachment(100, -5);
			fd_lstFunctionUsed.bottom = new FormAttachment(btnFunctionAddAll, 0, SWT.BOTTOM);
			lstFunctionUsed.setLayoutData(fd_lstFunctionUsed);
			
			
			final Label labStaff = new Label(grpFilterOption, SWT.NONE);
			final FormData fd_labStaff = new FormData();
			fd_labStaff.top = new FormAttachment(lstFunctionUsed, 5, SWT.BOTTOM);
			fd_labStaff.left = new FormAttachment(0, 5);
			fd_labStaff.right = new FormAttachment(100, -5);
			labStaff.setLayoutData(fd_labStaff);
			
			
			
			btnStaffRemoveAll = new Button(grpFilterOption, SWT.FLAT);
			FormData fd_btnStaffRemoveAll = new FormData();
			fd_btnStaffRemoveAll.top = new FormAttachment(labStaff, 5, SWT.BOTTOM);
			fd_btnStaffRemoveAll.bottom = new FormAttachment(labStaff, 29, SWT.BOTTOM);
			fd_btnStaffRemoveAll.left = new FormAttachment(50, -20);
			fd_btnStaffRemoveAll.right = new FormAttachment(50, 20);
			btnStaffRemoveAll.setLayoutData(fd_btnStaffRemoveAll);
			
			btnStaffRemove = new Button(grpFilterOption, SWT.FLAT);
			FormData fd_btnStaffRemove = new FormData();
			fd_btnStaffRemove.top = new FormAttachment(btnStaffRemoveAll, 0, SWT.BOTTOM);
			fd_btnStaffRemove.bottom = new FormAttachment(btnStaffRemoveAll, 24, SWT.BOTTOM);
			fd_btnStaffRemove.left = new FormAttachment(50, -20);
			fd_btnStaffRemove.right = new FormAttachment(50, 20);
			btnStaffRemove.setLayoutData(fd_btnStaffRemove);
			
			btnStaffAdd = new Button(grpFilterOption, SWT.FLAT);
			FormData fd_btnStaffAdd = new FormData();
			fd_btnStaffAdd.top = new FormAttachment(btnStaffRemove, 0, SWT.BOTTOM);
			fd_btnStaffAdd.bottom = new FormAttachment(btnStaffRemove, 24, SWT.BOTTOM);
			fd_btnStaffAdd.left = new FormAttachment(50, -20);
			fd_btnStaffAdd.right = new FormAttachment(50, 20);
			btnStaffAdd.setLayoutData(fd_btnStaffAdd);
			
			btnStaffAddAll = new Button(grpFilterOption, SWT.FLAT);
			FormData fd_btnStaffAddAll = new FormData();
			fd_btnStaffAddAll.top = new FormAttachment(btnStaffAdd, 0, SWT.BOTTOM);
			fd_btnStaffAddAll.bottom = new FormAttachment(btnStaffAdd, 24, SWT.BOTTOM);
			fd_btnStaffAddAll.left = new FormAttachment(50, -20);
			fd_btnStaffAddAll.right = new FormAttachment(50, 20);
			btnStaffAddAll.setLayoutData(fd_btnStaffAddAll);
			
			
			lstStaffAvailable = new List(grpFilterOption, SWT.V_SCROLL|SWT.BORDER);
			FormData fd_lstStaffAvailable = new FormData();
			fd_lstStaffAvailable.top = new FormAttachment(btnStaffRemoveAll, 0, SWT.TOP);
			fd_lstStaffAvailable.left = new FormAttachment(0, 5);
			fd_lstStaffAvailable.right = new FormAttachment(50, -25);
			fd_lstStaffAvailable.bottom = new FormAttachment(btnStaffAddAll, 0, SWT.BOTTOM);
			lstStaffAvailable.setLayoutData(fd_lstStaffAvailable);
			
			lstStaffUsed = new List(grpFilterOption, SWT.V_SCROLL|SWT.BORDER);
			FormData fd_lstStaffUsed = new FormData();
			fd_lstStaffUsed.top = new FormAttachment(btnStaffRemoveAll, 0, SWT.TOP);
			fd_lstStaffUsed.left = new FormAttachment(50, 25);
			fd_lstStaffUsed.right = new FormAttachment(100, -5);
			fd_lstStaffUsed.bottom = new FormAttachment(btnStaffAddAll, 0, SWT.BOTTOM);
			lstStaffUsed.setLayoutData(fd_lstStaffUsed);
			
		// Texts are set after layout. Group, check box and label texts come from the bundle, while
		// the button captions are fixed strings.
		grpReportType.setText(messages.getString("REPORT_TYPE"));
		grpReportOption.setText(messages.getString("REPORT_OPTION"));
		chkHeadFirst.setText(messages.getString("HEAD_FIRST"));
		chkBlindRef.setText(messages.getString("BLIND_REF"));
		chkExcludeNoCat.setText(messages.getString("EXCLUDE_NO_CAT"));
		labEntryDateStart.setText(messages.getString("ENTRY_DATE_START"));
		// Both date boxes start with the system date string. createReport parses them with pattern
		// yyyy-MM-dd even when Limit Date is off, so this default text has to parse under that
		// pattern.
		txtEntryDateStart.setText(DateOperator.getSystemDateString());
		labEntryDateEnd.setText(messages.getString("ENTRY_DATE_END"));
		txtEntryDateEnd.setText(DateOperator.getSystemDateString());
		grpFilterOption.setText(messages.getString("REPORT_FILTER"));
		// In SWT the & marks the following letter as the button's mnemonic.
		btnCreateReport.setText("&Create Report");
		btnRefresh.setText("&Refresh");
		chkLimitDate.setText(messages.getString("LIMIT_DATE"));
		btnBranchAdd.setText(">");
		btnBranchAddAll.setText(">>");
		btnBranchRemove.setText("<");
		btnBranchRemoveAll.setText("<<");
		btnChangeTypeAdd.setText(">");
		btnChangeTypeAddAll.setText(">>");
		btnChangeTypeRemove.setText("<");
		btnChangeTypeRemoveAll.setText("<<");
		btnFunctionAdd.setText(">");
		btnFunctionAddAll.setText(">>");
		btnFunctionRemove.setText("<");
		btnFunctionRemoveAll.setText("<<");
		btnStaffAdd.setText(">");
		btnStaffAddAll.setText(">>");
		btnStaffRemove.setText("<");
		btnStaffRemoveAll.setText("<<");
		labBranch.setText(messages.getString("FILTER_BRANCH"));
		labChangeType.setText(messages.getString("FILTER_CHANGE_TYPE"));
		labFunction.setText(messages.getString("FILTER_FUNCTION"));
		labStaff.setText(messages.getString("FILTER_STAFF"));
		// Runs before the Used-list backgrounds below are set, so those four colours are the last
		// ones applied.
		ConfigGui.setControlProperties(this);
		lstBranchUsed.setBackground(Config.getTheme().getBgTextInfo());
		lstChangeTypeUsed.setBackground(Config.getTheme().getBgTextInfo());
		lstFunctionUsed.setBackground(Config.getTheme().getBgTextInfo());
		lstStaffUsed.setBackground(Config.getTheme().getBgTextInfo());
		
		// setDefault loads every list, including branches and staff through refresh, before any
		// listener is attached.
		setDefault();
		addListener();
		}
	
	/**
	 * Single moves run only when the source list has a selection, since the move methods pass
	 * getSelectionIndex straight to getItem and remove, which do not accept -1. The move-all
	 * handlers need no guard because an empty source simply ends their loop.
	 */
	private void addListener()
	{
		this.btnBranchAdd.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e)
			{
				if (lstBranchAvailable.getSelectionIndex()>=0)
					HeadingChangeView.this.moveAvailToUsed(LIST_BRANCH);
			}
		});
		
		this.btnBranchRemove.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e)
			{
				if (lstBranchUsed.getSelectionIndex()>=0)
					HeadingChangeView.this.moveUsedToAvail(LIST_BRANCH);
			}
		});
		

		this.btnChangeTypeAdd.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e)
			{
				if (lstChangeTypeAvailable.getSelectionIndex()>=0)
					HeadingChangeView.this.moveAvailToUsed(LIST_CHANGE_TYPE);
			}
		});
		
		this.btnChangeTypeRemove.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e)
			{
				if (lstChangeTypeUsed.getSelectionIndex()>=0)
					HeadingChangeView.this.moveUsedToAvail(LIST_CHANGE_TYPE);
			}
		});
		
		this.btnFunctionAdd.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e)
			{
				if (lstFunctionAvailable.getSelectionIndex()>=0)
					HeadingChangeView.this.moveAvailToUsed(LIST_FUNCTION);
			}
		});
		
		this.btnFunctionRemove.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e)
			{
				if (lstFunctionUsed.getSelectionIndex()>=0)
					HeadingChangeView.this.moveUsedToAvail(LIST_FUNCTION);
			}
		});
		
		this.btnStaffAdd.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e)
			{
				if (lstStaffAvailable.getSelectionIndex()>=0)
					HeadingChangeView.this.moveAvailToUsed(LIST_STAFF);
			}
		});
		
		this.btnStaffRemove.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e)
			{
				if (lstStaffUsed.getSelectionIndex()>=0)
					HeadingChangeView.this.moveUsedToAvail(LIST_STAFF);
			}
		});

		this.btnBranchAddAll.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e)
			{
				HeadingChangeView.this.moveAllAvailToUsed(LIST_BRANCH);
			}
		});
		
		this.btnBranchRemoveAll.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e)
			{
				HeadingChangeView.this.moveAllUsedToAvail(LIST_BRANCH);
			}
		});

		this.btnChangeTypeAddAll.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e)
			{
				HeadingChangeView.this.moveAllAvailToUsed(LIST_CHANGE_TYPE);
			}
		});
		
		this.btnChangeTypeRemoveAll.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e)
			{
				HeadingChangeView.this.moveAllUsedToAvail(LIST_CHANGE_TYPE);
			}
		});
		
		this.btnFunctionAddAll.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e)
			{
				HeadingChangeView.this.moveAllAvailToUsed(LIST_FUNCTION);
			}
		});
		
		this.btnFunctionRemoveAll.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e)
			{
				HeadingChangeView.this.moveAllUsedToAvail(LIST_FUNCTION);
			}
		});
		
		this.btnStaffAddAll.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e)
			{
				HeadingChangeView.this.moveAllAvailToUsed(LIST_STAFF);
			}
		});
		
		this.btnStaffRemoveAll.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e)
			{
				HeadingChangeView.this.moveAllUsedToAvail(LIST_STAFF);
			}
		});
		// createReport does all its own validation, so this button is never disabled.
		this.btnCreateReport.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e)
			{
				HeadingChangeView.this.createReport();
			}
		});
		
		
		// Mirrors the check box onto both date boxes. The enabled state only controls typing;
		// createReport still parses the text either way.
		this.chkLimitDate.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e)
			{
				if (chkLimitDate.getSelection())
				{
					txtEntryDateEnd.setEnabled(true);
					txtEntryDateStart.setEnabled(true);
				}
				else
				{
					txtEntryDateEnd.setEnabled(false);
					txtEntryDateStart.setEnabled(false);
				}
			}
		});
		
		// Reloads only branches and staff. The change-type and function lists keep their current
		// Available and Used split.
		this.btnRefresh.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e)
			{
				HeadingChangeView.this.refresh();
			}
		});
		
		ConfigGui.setControlProperties(this);
	}
	
	/**
	 * Rebuilds the branch and staff choices from scratch. Both maps and all four of their lists
	 * are cleared, so any branch or staff member previously in a Used list ends up back in
	 * Available.
	 */
	protected void refresh()
	{
		this.filterBranch.clear();
		this.lstBranchAvailable.removeAll();
		this.lstBranchUsed.removeAll();

		this.filterStaff.clear();
		this.lstStaffAvailable.removeAll();
		this.lstStaffUsed.removeAll();
		
		// Declared before the try so the catch block can log the statement that was being run.
		String sql="";
		
		ResultSet rs2 = null;

		try
		{
			BranchRow[] branches = BranchAndLocation.getBranchSet().getDataSet();

			for (int i=0; i<branches.length; i++)
			{
				// A language code of "en", in any case, shows English branch names, and every
				// other language shows the Thai names. The shown name is also the map key.
				if (Config.getLocale().getLanguage().toLowerCase().equals("en"))
				{
					this.filterBranch.put(branches[i].getEn_Name(),branches[i].getBranchId());
					this.lstBranchAvailable.add(branches[i].getEn_Name());
				}
				else
				{
					this.filterBranch.put(branches[i].getTh_Name(),branches[i].getBranchId());
					this.lstBranchAvailable.add(branches[i].getTh_Name());
				}
			}
			
			// Ordered by STAFFID, so the Available staff list starts in id order. The shown text
			// is first name, a space, then last name.
			sql="SELECT B.STAFFID,B.FNAME,B.LNAME FROM "+Config.getSchema()+".STAFF B ORDER BY B.STAFFID";
			rs2=db.retrieveResultSet(sql);
			
			while(rs2.next())
			{
			
				filterStaff.put(rs2.getString("FNAME")+" "+rs2.getString("LNAME"),rs2.getString("STAFFID"));
				this.lstStaffAvailable.add(rs2.getString("FNAME")+" "+rs2.getString("LNAME"));
			}
		}
		catch (SQLException e)
		{
			Logger.getLogger(getClass()).error(CommonMessage.getMessageSQLException(sql),e);
		}

		finally
		{ 	
			// Released in finally so the statement is freed on both success and failure.
			db.releaseStatement(rs2);
		}
			
	}

	/**
	 * Validates the form, builds the SQL, collects records and opens the dialog. Each failed check
	 * warns the user and returns before any query runs.
	 */
	protected void createReport()
	{
		// With neither kind checked there is no COUNT condition to choose, so the report is
		// refused.
		if (! this.chkBlindRef.getSelection() && ! this.chkHeadFirst.getSelection())
		{
			Messenger.warn(this.getShell(), "You must check at least one report");
			return;
		}
		// Each Used list must hold at least one item. The IN-clause builders below rely on this,
		// since they always read the last item at index count minus one.
		if (this.lstBranchUsed.getItemCount()==0 || this.lstChangeTypeUsed.getItemCount() ==0 || this.lstFunctionUsed.getItemCount() ==0 || this.lstStaffUsed.getItemCount()==0)
		{
			Messenger.warn(this.getShell(), "You must add some filter in right panel");	
			return;
		}
		// With Limit Date on, both boxes must be non-empty. With it off, the boxes are still
		// parsed below.
		if (this.chkLimitDate.getSelection() && (this.txtEntryDateEnd.getText().length()==0 || this.txtEntryDateStart.getText().length()==0))
		{
			Messenger.warn(this.getShell(), "You must type date in both box");	
			return;
		}
		ResultSet rs1 = null;
		// Parsing happens whatever the Limit Date state, and a null result from convertToDate is
		// treated as a wrong format.
		java.sql.Date startDate=DateOperator.convertToDate(this.txtEntryDateStart.getText(), "yyyy-MM-dd");
		java.sql.Date endDate=DateOperator.convertToDate(this.txtEntryDateEnd.getText(), "yyyy-MM-dd");
		if (startDate ==null)
		{
			Messenger.warn(this.getShell(), "Wrong date format in start date, please enter in 20yy-mm-dd format");
			return;
		}
		if (endDate ==null)
		{
			Messenger.warn(this.getShell(), "Wrong date format in end date, please enter in 20yy-mm-dd format");
			return;
		}
		// Equal dates pass, giving a one-day range.
		if (startDate.after(endDate))
		{
			Messenger.warn(this.getShell(), "Start Date must less than End Date");	
			return;
		}
		
		// java.sql.Date prints as yyyy-mm-dd. The start bound is midnight of the start day and the
		// end bound is midnight of the day after the end day, so the whole end day is included.
		String strStartDate = startDate+" 00:00:00";
		// Adding one day through Calendar rolls over month and year ends, so an end date on a
		// month's last day gives an upper bound on the first of the next month.
		java.util.Calendar endCal = java.util.Calendar.getInstance();
		endCal.setTime(endDate);
		endCal.add(java.util.Calendar.DATE, 1);
		String strEndDate = new java.sql.Date(endCal.getTimeInMillis())+" 00:00:00";
		
		// Collects HeadingChangeRecord objects from all heading types in processing order. The
		// list is passed to the dialog even when it is empty.
		ArrayList data=new ArrayList(0);
		
		String sql="";
		ResultSet rs2=null;
		try {

				// Visits heading codes a, s and t in HashMap iteration order, which need not match
				// insertion order, so the report groups types in whatever order that gives.
				Set key=headType.keySet();
				Iterator It=key.iterator();
				boolean isok=false;
				String keyMap="";
				while(It.hasNext())
				{
					keyMap=(String)It.next();
					isok=false;
					// A heading code is processed only when some Used change-type label maps to it
					// through filterChangeType.
					for(int h=0;h<this.lstChangeTypeUsed.getItemCount();h++)
					{
						if (((String)filterChangeType.get(lstChangeTypeUsed.getItem(h))).equals(keyMap))
						{
							isok=true;
							break;
						}	
					}
			
					if(isok)
					{					
						String wBranch=" AND A.BRANCHID IN (";
						String wFunction=" AND CHG_BY IN (";
						String wStaff=" AND A.STAFFID IN (";				
						int loop=0;
					
						// Appends each item but the last with a trailing comma, then the last with
						// the closing bracket. Used branches with ids 01 and 02 give " AND
						// A.BRANCHID IN ('01','02')". A single item skips the loop and gives " IN
						// ('01')".
						for (loop=0;loop<lstBranchUsed.getItemCount()-1;loop++)
							wBranch+=quoteLiteral(filterBranch.get(lstBranchUsed.getItem(loop)))+",";
						wBranch+=quoteLiteral(filterBranch.get(lstBranchUsed.getItem(loop)))+")";
						
						// Same pattern for the change-source codes, which are matched against the
						// unqualified CHG_BY column.
						for (loop=0;loop<lstFunctionUsed.getItemCount()-1;loop++)
							wFunction+=quoteLiteral(filterFunction.get(lstFunctionUsed.getItem(loop)))+",";
						wFunction+=quoteLiteral(filterFunction.get(lstFunctionUsed.getItem(loop)))+")";
						
					
						// Staff ids are looked up by the full name shown in the Used staff list.
						for (loop=0;loop<lstStaffUsed.getItemCount()-1;loop++)
							wStaff+=quoteLiteral(filterStaff.get(lstStaffUsed.getItem(loop)))+",";
						wStaff+=quoteLiteral(filterStaff.get(lstStaffUsed.getItem(loop)))+")";
						
						String addition="";
						String id="";
						// Title headings join the index on BIBID alone. Author and subject
						// headings use column ID and also require the same REC_TYPE in the change
						// row and the index row.
						if (this.headType.get(keyMap).equals("TITLE"))
							id="BIBID";
						else
						{
							addition=" AND A.REC_TYPE =E.REC_TYPE";
							id="ID";
						}
						
						// A COUNT condition is added only when exactly one report kind is checked.
						// Both checked adds nothing, and neither checked never reaches here.
						String addition2="";
						if (!this.chkBlindRef.getSelection() && this.chkHeadFirst.getSelection())
							addition2=" AND \"COUNT\" > 0";
						else if (this.chkBlindRef.getSelection() && !this.chkHeadFirst.getSelection())
							addition2=" AND \"COUNT\" = 0";
						
						
						// For code a this joins HEADINGCHG with BRANCH, STAFF, COUNTAUTHOR and
						// IDXAUTHOR. The branch name column comes from Config.getLanguage, giving
						// EN_NAME for "en". Rows are ordered by change date, record type, record
						// id and value id.
						sql="SELECT E."+id+",TAG,DISPLAY,C.FNAME,C.LNAME,B."+Config.getLanguage().toUpperCase()+"_NAME,A.VALUEID,A.REC_TYPE,"
								+"HEAD_TYPE,CHG_BY,\"COUNT\",\"DATE\" FROM "
								+Config.getSchema()+".HEADINGCHG A JOIN "+
								Config.getSchema()+".BRANCH B ON A.BRANCHID=B.BRANCHID JOIN "+
								Config.getSchema()+".STAFF C ON A.STAFFID=C.STAFFID JOIN "+
								Config.getSchema()+".COUNT"+this.headType.get(keyMap)+" D ON A.VALUEID=D.VALUEID JOIN "+
								Config.getSchema()+".IDX"+this.headType.get(keyMap)+" E ON D.VALUEID=E.VALUEID"+addition+
								" WHERE HEAD_TYPE='"+keyMap+"'"+addition2+wBranch+wFunction+wStaff+
								" ORDER BY \"DATE\",A.REC_TYPE,RECID,VALUEID";
						
						rs1=db.retrieveResultSet(sql);
		
						// Runs one record query per heading-change row; each query is opened and
						// released inside this loop.
						while (rs1.next())
						{
						
							// Maps REC_TYPE a or b to AUTH or BIB, which names the tables and
							// selects the date column.
							String bibOrAuth=(String)this.recType.get(rs1.getString("REC_TYPE"));
							String catDate = "CAT_DATE";
							if (bibOrAuth.equals("AUTH"))
								catDate = "UPDATED";

							// Builds the null part of the date condition. With exclude on, a row
							// needs a date and a date in range; with it off, a row passes if its
							// date is null or in range.
							String excDate = "";
							if (this.chkExcludeNoCat.getSelection())
								excDate = " "+catDate+" IS NOT NULL AND";
							else
								excDate = " "+catDate+" IS NULL OR";
							
							// With Limit Date and exclude both on, wDate becomes " AND ( CAT_DATE
							// IS NOT NULL AND (CAT_DATE >= 'start' AND CAT_DATE < 'day after
							// end'))". The upper bound is exclusive, matching the day-after end
							// bound built earlier.
							String wDate = "";
							if (this.chkLimitDate.getSelection())
								wDate = " AND ("+excDate+" ("+catDate+" >= '"+strStartDate+"' AND "+catDate+" < '"+strEndDate+"'))";
							else
							{
								// Without a date limit, exclude on keeps only rows with a non-null
								// date; otherwise no date condition is added.
								if (this.chkExcludeNoCat.getSelection())
									wDate = " AND "+catDate+" IS NOT NULL";
								else
									wDate = "";
							}

							// Reads field data for the record id taken from rs1 and the heading
							// row's TAG. For a BIB row this joins BIBBASE and BIBTAG on BIBID.
							sql="SELECT DATA,"+catDate+",POSITION FROM "+Config.getSchema()+"."+bibOrAuth+"BASE A JOIN "+
								Config.getSchema()+"."+bibOrAuth+"TAG B ON A."+bibOrAuth+"ID=B."+bibOrAuth+
								"ID WHERE A."+bibOrAuth+"ID="+rs1.getLong(id)+
								" AND TAG="+quoteLiteral(rs1.getString("TAG"))+wDate;
							
							rs2=db.retrieveResultSet(sql);
						
							
							// A record is built for every heading row but added to data only when
							// the record query returns a row.
							HeadingChangeRecord record=new HeadingChangeRecord();
							record.setEntryDate(rs1.getString("DATE"));
							record.setModule((String)this.chgBy.get(rs1.getString("CHG_BY")));
							record.setStaff(rs1.getString("FNAME")+" "+rs1.getString("LNAME"));
							// COUNT above zero is reported as a new heading, and zero as a blind
							// reference.
							if (rs1.getInt("COUNT")>0)
								record.setType("New Heading");
							else
								record.setType("Blind Ref");
							// Only the first matching field row is used. When the date or exclude
							// condition removes every row, the heading row is left out of the
							// report.
							if (rs2.next())
							{
								// The entry text has three lines: record type, heading type, tag
								// and position; the indexed display form; and the record id with
								// the field data.
								record.setEntry("Record Type: "+bibOrAuth+", Type: "+this.headType.get(rs1.getString("HEAD_TYPE"))+", Field: "+rs1.getString("TAG")+" "+rs2.getString("POSITION")+"\nIndexed as: "+rs1.getString("DISPLAY")
							  						+"\nFrom: "+rs1.getString(id)+" "+rs2.getString("DATA"));
								record.setCatDate(rs2.getString(catDate));
								data.add(record);
							}
							// Released for each row, so at most one record statement is open at a
							// time.
							db.releaseStatement(rs2);
						}
						
						db.releaseStatement(rs1);
					}
				}
				
		} catch (SQLException e) {
			// On a SQL error the user is warned and the dialog is not opened.
			Logger.getLogger(getClass()).error(CommonMessage.getMessageSQLException(sql),e);
			Messenger.warn(this.getShell(), "The report could not be completed because of a database error");
			return;
		}
		finally{
			db.releaseStatement(rs1);
			db.releaseStatement(rs2);
		}
		// Opens the dialog with whatever records were collected, including none.
		HeadingChangeDialog hc=new HeadingChangeDialog(getShell(),data);
		hc.open();
	}
	
	/**
	 * Wraps the value in single quotes and doubles any quote inside it, so ab'c becomes 'ab''c'. A
	 * null value becomes the text 'null' through String.valueOf.
	 */
	private static String quoteLiteral(Object value)
	{
		return "'"+String.valueOf(value).replace("'", "''")+"'";
	}
	
	/**
	 * Disables the date boxes to match the unchecked Limit Date box, fills the fixed change-type
	 * and function choices, then loads branches and staff. Each label serves as both the list item
	 * and the map key, so later lookups by item text succeed.
	 */
	private void setDefault()
	{
		this.txtEntryDateEnd.setEnabled(false);
		this.txtEntryDateStart.setEnabled(false);
		filterChangeType.put(messages.getString("AUTHORITY"),"a");
		this.lstChangeTypeAvailable.add(messages.getString("AUTHORITY"));

		filterChangeType.put(messages.getString("SUBJECT"),"s");
		this.lstChangeTypeAvailable.add(messages.getString("SUBJECT"));

		filterChangeType.put(messages.getString("TITLE"),"t");
		this.lstChangeTypeAvailable.add(messages.getString("TITLE"));

		// Function values are the change-source constants as strings, so they match both CHG_BY in
		// the SQL and the chgBy keys.
		filterFunction.put(messages.getString("CREATE_RECORD"), ""+HeadingChangeOperator.CHANGE_FROM_CREATE);
		this.lstFunctionAvailable.add(messages.getString("CREATE_RECORD"));

		filterFunction.put(messages.getString("EDIT_RECORD"),""+HeadingChangeOperator.CHANGE_FROM_EDIT);
		this.lstFunctionAvailable.add(messages.getString("EDIT_RECORD"));

		filterFunction.put(messages.getString("GLOBAL_UPDATE"),""+HeadingChangeOperator.CHANGE_FROM_GLOBAL);
		this.lstFunctionAvailable.add(messages.getString("GLOBAL_UPDATE"));
		
		filterFunction.put(messages.getString("IMPORT"), ""+HeadingChangeOperator.CHANGE_FROM_IMPORT);
		this.lstFunctionAvailable.add(messages.getString("IMPORT"));
		
		this.refresh();
	}
	
	/**
	 * Moves the single selected item to the end of its Used list; callers check the selection
	 * first. The item's text is unchanged, so its filter-map lookup still works.
	 */
	private void moveAvailToUsed(char type)
	{
		switch(type)
		{
		case LIST_BRANCH:
			String temp=this.lstBranchAvailable.getItem(this.lstBranchAvailable.getSelectionIndex());
			this.lstBranchAvailable.remove(this.lstBranchAvailable.getSelectionIndex());
			this.lstBranchUsed.add(temp);
		break;
		case LIST_CHANGE_TYPE:
			temp=this.lstChangeTypeAvailable.getItem(this.lstChangeTypeAvailable.getSelectionIndex());
			this.lstChangeTypeAvailable.remove(this.lstChangeTypeAvailable.getSelectionIndex());
			this.lstChangeTypeUsed.add(temp);
		break;
		case LIST_FUNCTION:
			temp=this.lstFunctionAvailable.getItem(this.lstFunctionAvailable.getSelectionIndex());
			this.lstFunctionAvailable.remove(this.lstFunctionAvailable.getSelectionIndex());
			this.lstFunctionUsed.add(temp);
		break;
		// Any selector other than branch, change type or function moves a staff item.
		default:
			temp=this.lstStaffAvailable.getItem(this.lstStaffAvailable.getSelectionIndex());
			this.lstStaffAvailable.remove(this.lstStaffAvailable.getSelectionIndex());
			this.lstStaffUsed.add(temp);
			
		}	
	}
	
	/**
	 * Moves the selected Used item to the end of its Available list, so the Available order
	 * reflects the move history rather than the order it was loaded in.
	 */
	private void moveUsedToAvail(char type)
	{
		switch(type)
		{
		case LIST_BRANCH:
			String temp=this.lstBranchUsed.getItem(this.lstBranchUsed.getSelectionIndex());
			this.lstBranchUsed.remove(this.lstBranchUsed.getSelectionIndex());
			this.lstBranchAvailable.add(temp);
		break;
		case LIST_CHANGE_TYPE:
			temp=this.lstChangeTypeUsed.getItem(this.lstChangeTypeUsed.getSelectionIndex());
			this.lstChangeTypeUsed.remove(this.lstChangeTypeUsed.getSelectionIndex());
			this.lstChangeTypeAvailable.add(temp);
		break;
		case LIST_FUNCTION:
			temp=this.lstFunctionUsed.getItem(this.lstFunctionUsed.getSelectionIndex());
			this.lstFunctionUsed.remove(this.lstFunctionUsed.getSelectionIndex());
			this.lstFunctionAvailable.add(temp);
		break;
		default:
			temp=this.lstStaffUsed.getItem(this.lstStaffUsed.getSelectionIndex());
			this.lstStaffUsed.remove(this.lstStaffUsed.getSelectionIndex());
			this.lstStaffAvailable.add(temp);
			
		}	
	}
	
	/**
	 * Picks the list pair by selector, then moves items from Available to the end of Used. Taking
	 * from the front keeps their relative order: Available [A, B] onto Used [C] gives [C, A, B].
	 */
	private void moveAllAvailToUsed(char type)
	{
		List avail;
		List used;
		switch (type)
		{
			case LIST_BRANCH		:avail=this.lstBranchAvailable;
									used=this.lstBranchUsed;
									break;
			case LIST_CHANGE_TYPE	:avail = this.lstChangeTypeAvailable;
									used = this.lstChangeTypeUsed;
									break;
			case LIST_FUNCTION		:avail = this.lstFunctionAvailable;
	                                used = this.lstFunctionUsed;
	                                break;
			default					:avail = this.lstStaffAvailable;
	                                used = this.lstStaffUsed;
		}
	
		String tempString;

		// Stops once the source is empty, so an empty Available list changes nothing.
		while (avail.getItems().length > 0)
		{
			tempString = avail.getItem(0);
			avail.remove(0);
			used.add(tempString);
		}
		
	}
	
	/**
	 * Moves every Used item back to the end of its Available list, keeping their relative order.
	 */
	private void moveAllUsedToAvail(char type)
	{
		List avail;
		List used;
		switch (type)
		{
		case LIST_BRANCH		:avail=this.lstBranchAvailable;
								used=this.lstBranchUsed;
								break;
		case LIST_CHANGE_TYPE	:avail = this.lstChangeTypeAvailable;
								used = this.lstChangeTypeUsed;
								break;
		case LIST_FUNCTION		:avail = this.lstFunctionAvailable;
                                used = this.lstFunctionUsed;
                                break;
		default					:avail = this.lstStaffAvailable;
                                used = this.lstStaffUsed;
		}

		String tempString;

		// Stops once the source is empty, so an empty Used list changes nothing.
		while (used.getItems().length > 0)
		{
			tempString = used.getItem(0);
			used.remove(0);
			avail.add(tempString);
		}
	}
	
	/**
	 * Only delegates to Composite.dispose, which in SWT also disposes every child widget built in
	 * createContents.
	 */
	public void dispose()
	{
		super.dispose();
	}
	// Disables the check that prevents subclassing of SWT components
	@Override
	protected void checkSubclass() {
	}
}
