/*
 * Lists expired patrons, filtered by patron class and by whether they still have circulation
 * transactions or money owed, and deletes the patrons the user ticks. The constructor lays out a
 * row of filters, a check table and the Print and Purge buttons, fills the combos, and attaches
 * listeners. generateButtonClick builds and runs the query, refills the table, records the class
 * id and show type it used in two fields, and then calls checkEnableButton. The print and purge
 * handlers work from those recorded fields and the table rows, not from the live combo text. Purge
 * commits once after all deletes and then regenerates the list.
 */
package com.lm.management.admin.purge.expiredpatron.ui;

import com.lm.circulation.common.impl.PatronClassAndItemClass;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.misc.Messenger;
import com.lm.common.report.ReportBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class PurgeExpiredPatronTab extends Composite
{
	//	Constants
	final static private int	SHOWTYPE_ALL					=	0;
	/**
	 * These values equal the number before " - " in each comboShowType item, which
	 * generateButtonClick parses back; SHOWTYPE_ALL (0) has no branch of its own and falls to the
	 * final else there.
	 */
	final static private int	SHOWTYPE_WITHOUT_PROBLEM		=	1;
	final static private int	SHOWTYPE_WITH_PROBLEM			=	2;
	
	/**
	 * Indices must follow the order the TableColumns are created in the constructor; the purge
	 * handler reads COLUMN_PTNID back to build each DELETE.
	 */
	final static private int	COLUMN_PTNID                    =   0;
	final static private int	COLUMN_FULLNAME				    = 	1;  // Title Fname Lname
	final static private int	COLUMN_DEPT						= 	2;
	final static private int	COLUMN_UNIVID					= 	3;
	final static private int	COLUMN_PTNCLASS					= 	4;
	final static private int	COLUMN_PHONE					=	5;  // Phone1 + Phone2
	final static private int	COLUMN_EXP_DATE					=   6;
	
	//	Table
	private Table table;

	//	Controls
	private Combo comboShowType;
	private Combo comboPtnClass;
	private Button printButton;
	private Button purgeButton;
	
	//	Others
	private Shell shell;
	private ResourceBundle messages;
	
	//	Input & output variables
	private int	currentShow_patronClassId	= 0;
	/**
	 * Both hold the values the last Generate run used, not what the combos show now. Both are 0
	 * until the first Generate.
	 */
	private int	currentShow_showType 		= 0;

	/**
	 * Create the composite.
	 */
	public PurgeExpiredPatronTab(Composite parent, int style)
	{
		super(parent, style);
		setLayout(new FormLayout());
		
		//	Get some object handle
		shell		= getShell();
		// The bundle follows Config's language and country; ResourceBundle.getString throws
		// MissingResourceException if a key below is absent, which would stop construction.
		messages 	= ResourceBundle.getBundle("com.lm.management.admin.purge.message.MessagesBundlePurgeModule", new Locale(Config.getLanguage(), Config.getCountry()));
		
		//	Controls Generation
		Label lblPtnClass = new Label(this, SWT.NONE);
		FormData fd_lblPtnClass = new FormData();
		// The label spans 5 to 155 pixels from the left and 5 to 30 from the top; the other filter
		// controls attach to its top and bottom, so the whole row shares its height.
		fd_lblPtnClass.right = new FormAttachment(0, 155);
		fd_lblPtnClass.bottom = new FormAttachment(0, 30);
		fd_lblPtnClass.top = new FormAttachment(0, 5);
		fd_lblPtnClass.left = new FormAttachment(0, 5);
		lblPtnClass.setLayoutData(fd_lblPtnClass);
		lblPtnClass.setText(messages.getString("PurgeExpiredPatron.lblPtnClass"));
		
		comboPtnClass = new Combo(this, SWT.READ_ONLY);
		FormData fd_comboPtnClass = new FormData();
		fd_comboPtnClass.right = new FormAttachment(0, 390);
		fd_comboPtnClass.bottom = new FormAttachment(lblPtnClass, 0, SWT.BOTTOM);
		fd_comboPtnClass.top = new FormAttachment(lblPtnClass, 0, SWT.TOP);
		fd_comboPtnClass.left = new FormAttachment(lblPtnClass, 5, SWT.RIGHT);
		comboPtnClass.setLayoutData(fd_comboPtnClass);
		
		Label lblShowType = new Label(this, SWT.NONE);
		FormData fd_lblShowType = new FormData();
		fd_lblShowType.right = new FormAttachment(0, 530);
		fd_lblShowType.bottom = new FormAttachment(lblPtnClass, 0, SWT.BOTTOM);
		fd_lblShowType.top = new FormAttachment(comboPtnClass, 0, SWT.TOP);
		fd_lblShowType.left = new FormAttachment(comboPtnClass, 5, SWT.RIGHT);
		lblShowType.setLayoutData(fd_lblShowType);
		lblShowType.setText(messages.getString("PurgeExpiredPatron.lblShowType"));
		
		comboShowType = new Combo(this, SWT.READ_ONLY);
		FormData fd_comboShowType = new FormData();
		fd_comboShowType.right = new FormAttachment(0, 731);
		fd_comboShowType.bottom = new FormAttachment(lblShowType, 0, SWT.BOTTOM);
		fd_comboShowType.top = new FormAttachment(lblShowType, 0, SWT.TOP);
		fd_comboShowType.left = new FormAttachment(lblShowType, 5, SWT.RIGHT);
		comboShowType.setLayoutData(fd_comboShowType);
		
		Button generateButton = new Button(this, SWT.FLAT);
		FormData fd_generateButton = new FormData();
		// Generate is pinned to the right edge, 109 pixels wide (-114 to -5); the Purge button's
		// left edge attaches to it so the two line up.
		fd_generateButton.left = new FormAttachment(100, -114);
		fd_generateButton.bottom = new FormAttachment(lblShowType, 0, SWT.BOTTOM);
		fd_generateButton.right = new FormAttachment(100, -5);
		fd_generateButton.top = new FormAttachment(comboShowType, 0, SWT.TOP);
		generateButton.setLayoutData(fd_generateButton);
		generateButton.setText("&Generate");
		
		// SWT.CHECK gives every row a checkbox whose state drives purging; the table stops 35
		// pixels above the bottom to leave room for the Print and Purge buttons.
		table = new Table(this, SWT.FULL_SELECTION | SWT.BORDER | SWT.CHECK);
		FormData fd_table = new FormData();
		fd_table.bottom = new FormAttachment(100, -35);
		fd_table.right = new FormAttachment(100, -5);
		fd_table.top = new FormAttachment(lblPtnClass, 5, SWT.BOTTOM);
		fd_table.left = new FormAttachment(lblPtnClass,0, SWT.LEFT);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		TableColumn colPtnId 			= new TableColumn(table, SWT.NONE);
		colPtnId.setWidth(100);
		colPtnId.setText(messages.getString("PurgeExpiredPatron.colPtnId")); //$NON-NLS-1$

		TableColumn colPtnFullName 		= new TableColumn(table, SWT.NONE);
		colPtnFullName.setWidth(100);
		colPtnFullName.setText(messages.getString("PurgeExpiredPatron.colPtnFullName")); //$NON-NLS-1$

		TableColumn colDept 			= new TableColumn(table, SWT.NONE);
		colDept.setWidth(100);
		colDept.setText(messages.getString("PurgeExpiredPatron.colDept")); //$NON-NLS-1$
		
		TableColumn colUnivId 			= new TableColumn(table, SWT.NONE);
		colUnivId.setWidth(100);
		colUnivId.setText(messages.getString("PurgeExpiredPatron.colUnivId")); //$NON-NLS-1$

		TableColumn colPtnClass 		= new TableColumn(table, SWT.NONE);
		colPtnClass.setWidth(100);
		colPtnClass.setText(messages.getString("PurgeExpiredPatron.colPtnClass")); //$NON-NLS-1$

		TableColumn colPhone 			= new TableColumn(table, SWT.NONE);
		colPhone.setWidth(100);
		colPhone.setText(messages.getString("PurgeExpiredPatron.colPhone")); //$NON-NLS-1$

		TableColumn colExpired 			= new TableColumn(table, SWT.NONE);
		colExpired.setWidth(100);
		colExpired.setText(messages.getString("PurgeExpiredPatron.colExpired")); //$NON-NLS-1$

		printButton = new Button(this, SWT.FLAT);
		FormData fd_printButton = new FormData();
		fd_printButton.left = new FormAttachment(100, -214);
		printButton.setLayoutData(fd_printButton);
		printButton.setText("P&rint");
		
		purgeButton = new Button(this, SWT.FLAT);
		// The print layout data is finished only here because its attachments refer to
		// purgeButton, placing Print 5 pixels left of Purge at the same height.
		fd_printButton.top = new FormAttachment(purgeButton, 0, SWT.TOP);
		fd_printButton.bottom = new FormAttachment(purgeButton, 0, SWT.BOTTOM);
		fd_printButton.right = new FormAttachment(purgeButton, -5, SWT.LEFT);
		FormData fd_purgeButton = new FormData();
		fd_purgeButton.left = new FormAttachment(generateButton, 0, SWT.LEFT);
		fd_purgeButton.top = new FormAttachment(100, -30);
		fd_purgeButton.bottom = new FormAttachment(100, -5);
		fd_purgeButton.right = new FormAttachment(table, 0, SWT.RIGHT);
		purgeButton.setLayoutData(fd_purgeButton);
		purgeButton.setText("&Purge Them!!!");

		//	Set standard properties to all components
		ConfigGui.setControlProperties(this);
		ConfigGui.setControlProperties(getChildren());

		//	Fill Data into Controls on first load
		firstLoad();

		//	Register event handler
		generateButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				generateButtonClick();
			}
		});
		
		printButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ReportBuilder rptBuilder = new ReportBuilder();
				rptBuilder.setJasperFile("./reporttemplate/management/ExpiredPatronList.jrxml");
				
				// Looks for the class item whose leading number equals the id from the last
				// Generate and passes its full text to the report; if none matches, the parameter
				// is left unset. Integer.parseInt throws if an item has no numeric prefix.
				for (int i = 0; i < comboPtnClass.getItemCount(); i++)
				{
					if (Integer.parseInt(comboPtnClass.getItem(i).split(" - ")[0]) == currentShow_patronClassId)
					{
						rptBuilder.setTemplateParam("patronClass", comboPtnClass.getItem(i));
						break;
					}
				}

				for (int i = 0; i < comboShowType.getItemCount(); i++)
				{
					if (Integer.parseInt(comboShowType.getItem(i).split(" - ")[0]) == currentShow_showType)
					{
						rptBuilder.setTemplateParam("showType", comboShowType.getItem(i));
						break;
					}
				}
				
				// The report is built from the rows currently in the table, so it matches what the
				// last Generate displayed.
				rptBuilder.generateJPReport(table);
				rptBuilder.showReportDlg(shell);
			}
		});

		purgeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				//	Ask if sure to delete
				int ans = Messenger.ask(shell, messages.getString("msgBoxAreYouSureToPurge"));
				// Any answer other than SWT.YES leaves the database untouched.
				if (ans != SWT.YES)
				{
					return;
				}
				
				//	Execute delete all table item that is checked.
				DbParam db = DbConfig.getInstance();
				try
				{
					// Each checked row deletes one PATRON row by the id text in COLUMN_PTNID, and
					// a single commit follows the loop. If a delete throws, the loop stops, the
					// commit is skipped, the error is shown and the table is not refreshed.
					for (int i = 0; i < table.getItemCount(); i++)
					{
						if (table.getItem(i).getChecked())
						{
							db.updateRecord(	"DELETE FROM " + Config.getSchema() + ".PATRON WHERE PTNID = " + table.getItem(i).getText(COLUMN_PTNID));
						}
					}
					
					db.commit();
				}
				catch (SQLException e1)
				{
					Messenger.error(shell, "SQLException on run delete from patron");
					Logger.getLogger(this.getClass()).error("SQLException on run delete from patron");
					return;
				}
				
				//	Inform user that delete complete
				Messenger.info(shell, messages.getString("msgBoxPurgeComplete"));
				
				//	Refresh table display.
				generateButtonClick();
			}
		});

		// checkEnableButton reads currentShow_showType rather than this combo, so the Purge state
		// only changes after Generate is clicked again.
		comboShowType.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				checkEnableButton();
			}
		});
		
		// In a check table, ticking a box fires a selection event, so every tick re-evaluates
		// whether Purge can be enabled.
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				checkEnableButton();
			}
		});
	}

	@Override
	protected void checkSubclass()
	{
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public void dispose()
	{
		super.dispose();
	}

	/**
	 * Purge is enabled only when the session has permission 128, the last Generate used
	 * SHOWTYPE_WITHOUT_PROBLEM, and at least one row is checked. Print is enabled when the table
	 * has rows. Without the permission the method returns early, so Print keeps its previous
	 * state.
	 */
	private void checkEnableButton()
	{
		boolean foundChecked = false;

		//	Check Permission before enable purgeButton
		if (LmSession.hasPermission(128) == false)
		{
			purgeButton.setEnabled(false);
			return;
		}
		
		//	Check Show Type
		if (currentShow_showType == SHOWTYPE_WITHOUT_PROBLEM)
		{
			//	Enable only when found any one checked.
			for (int i = 0; i < table.getItemCount(); i++)
				if (table.getItem(i).getChecked())
				{
					purgeButton.setEnabled(true);
					foundChecked = true;
					break;
				}

			if (foundChecked == false)
				purgeButton.setEnabled(false);
		}
		else
		{
			purgeButton.setEnabled(false);
		}
		
		//	Check Table (if not has data, disable print Button)
		if (table.getItemCount() == 0)
		{
			printButton.setEnabled(false);
		}
		else
		{
			printButton.setEnabled(true);
		}
	}
	
	/**
	 * Show type items are written as "N - text" so that generateButtonClick and the print handler
	 * can parse N back; both buttons start disabled because the table is empty until Generate
	 * runs.
	 */
	private void firstLoad()
	{
		//	Fill comboPatronClass
		PatronClassAndItemClass.fillPatronClassToCombo(comboPtnClass, true);
		
		//	Fill comboShowType
		comboShowType.add("0 - " + messages.getString("PurgeExpiredPatron.showType_allExpired")); 			//	0
		comboShowType.add("1 - " + messages.getString("PurgeExpiredPatron.showType_expiredWithoutProblem"));	//	1
		comboShowType.add("2 - " + messages.getString("PurgeExpiredPatron.showType_expiredWithProblem"));	//	2
		
		printButton.setEnabled(false);
		purgeButton.setEnabled(false);
		
		//	Set default to the second item (expired without problem)
		comboShowType.select(1);
	}
	
	private void generateButtonClick()
	{
		// Department names come from TH_NAME when the language is "th" and from EN_NAME otherwise.
		String deptNameColumn = "EN_NAME";
		if (Config.getLanguage().equals("th"))
			deptNameColumn = "TH_NAME";
		
		// The LEFT JOIN on CIRCTRAN gives one row per transaction, and DISTINCT collapses them: a
		// patron with 3 transactions yields 3 identical selected rows and shows once. The CASE
		// expressions fall back to the bare code when the lookup row is missing: dept 12 with no
		// DEPT row shows "12", otherwise "12 - name".
		String sql = 
			"SELECT DISTINCT" +
			" A.PTNID, TITLE||' '||FNAME||' '||LNAME AS FULLNAME," +
			" CASE WHEN D.DEPTCODE IS NULL THEN RTRIM(CHAR(A.DEPT)) ELSE RTRIM(CHAR(A.DEPT)) || ' - ' || D." + deptNameColumn + " END AS DEPTFULL, UNIVID," +
			" CASE WHEN B.NAME IS NULL THEN RTRIM(CHAR(A.PTNCLASSID)) ELSE RTRIM(CHAR(A.PTNCLASSID)) || ' - ' || B.NAME END AS PTNCLASS," +
			" PHONE1 || ', ' || PHONE2 AS PHONE," +
			" EXP_DATE" +
			" FROM " + Config.getSchema() + ".PATRON A" +
			" LEFT JOIN " + Config.getSchema() + ".PATRONCLASS B ON A.PTNCLASSID = B.PTNCLASSID" +
			" LEFT JOIN " + Config.getSchema() + ".CIRCTRAN C ON A.PTNID = C.PTNID" +
			" LEFT JOIN " + Config.getSchema() + ".DEPT D ON A.DEPT = D.DEPTCODE" +
			" WHERE ";

		//	Add Parameter, execute and update display
		//	1st: Add PatronClass
		currentShow_patronClassId = Integer.parseInt(comboPtnClass.getText().split(" - ")[0]);
		// A class id of 0 adds no class filter, so " AND " is appended below only when this clause
		// exists. For example, class 3 with show type 1 gives "WHERE A.PTNCLASSID = 3 AND C.CIRCID
		// IS NULL AND A.OWED = 0 AND EXP_DATE < CURRENT_DATE".
		if (currentShow_patronClassId != 0)
		{
			sql += " A.PTNCLASSID = " + currentShow_patronClassId; 
		}
		
		//	2nd: Add Part of Patron with Transaction
		currentShow_showType = Integer.parseInt(comboShowType.getText().split(" - ")[0]);
		// "Without problem" means no joined CIRCTRAN row and nothing owed. Every branch ends with
		// EXP_DATE < CURRENT_DATE, so only patrons whose expiry date is before today are listed.
		if (currentShow_showType == SHOWTYPE_WITHOUT_PROBLEM)
		{
			if (currentShow_patronClassId != 0)
				sql += " AND ";
			
			sql += "  C.CIRCID IS NULL" +
					" AND A.OWED = 0" +
					" AND EXP_DATE < CURRENT_DATE";
		}
		else if (currentShow_showType == SHOWTYPE_WITH_PROBLEM)
		{
			if (currentShow_patronClassId != 0)
				sql += " AND ";

			// "With problem" is the complement within expired patrons: any joined transaction or a
			// positive OWED.
			sql += "  (C.CIRCID IS NOT NULL OR A.OWED > 0)" +
					" AND EXP_DATE < CURRENT_DATE";
			
		}
		else
		{
			if (currentShow_patronClassId != 0)
				sql += " AND ";

			sql += "  EXP_DATE < CURRENT_DATE";
		}
		
		//	Clear old data to null table
		table.removeAll();
		
		//	Prepare to fill data into table
		DbParam db = DbConfig.getInstance();
		// rs starts as null so that the finally block can release it even when retrieveResultSet
		// throws.
		ResultSet rs = null;
		try
		{
			rs = db.retrieveResultSet(sql);
			
			while (rs.next())
			{
				TableItem item = new TableItem(table, SWT.NONE);
				// The id is stored as text, and the purge handler pastes that text directly into
				// its DELETE.
				item.setText(COLUMN_PTNID,		(rs.getInt("PTNID") + ""));
				item.setText(COLUMN_FULLNAME,	rs.getString("FULLNAME"));
				item.setText(COLUMN_DEPT,		rs.getString("DEPTFULL"));
				item.setText(COLUMN_UNIVID,		rs.getString("UNIVID"));
				item.setText(COLUMN_PTNCLASS,	rs.getString("PTNCLASS"));
				item.setText(COLUMN_PHONE,		rs.getString("PHONE"));
				// The WHERE clause always requires EXP_DATE < CURRENT_DATE, which is never true
				// for null, so getDate returns a date here; java.sql.Date.toString formats it as
				// yyyy-mm-dd.
				item.setText(COLUMN_EXP_DATE,	rs.getDate("EXP_DATE").toString());
			}
		}
		catch (SQLException e)
		{
			// The full statement is shown and logged on failure; any rows added before the error
			// stay in the table.
			Messenger.error(getShell(), "SQLException on sql : " + sql);
			Logger.getLogger(this.getClass()).error("SQLException on sql : " + sql);
		}
		finally
		{
			// checkEnableButton runs after this block on success and on failure alike, so the
			// buttons always match the table's final contents.
			db.releaseStatement(rs);
		}
		
		//	Check to Enable Button
		checkEnableButton();
	}
}
